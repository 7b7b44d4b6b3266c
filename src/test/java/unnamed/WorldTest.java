/*
 * Drives one running game client through GameHarness, logged in as "walker", and checks walking,
 * ladder climbing, jumping, tap-to-walk, portal map changes and world-map travel by reading the
 * client's fields by name. A second player comes from Watcher, a plain socket client on PORT that
 * logs in, enters the world, records the move frames it receives and sends its own. The three
 * tests run in name order and share one game: each starts where the previous one left the player,
 * so c_ expects the player back on map 0 after b_'s return leg. Keys are held with hold and
 * released before it returns; waitFor and the asserts do the failing, because hold never fails on
 * its own.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Walking in the world, map change through a portal, the world map (one game, run in this order) */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {

    /**
     * Read once before the tests from GameScreen2.currentMap; every test reads posX, posY, gold
     * and the other fields through this same reference, including after map changes.
     */
    static Object me;

    @BeforeClass
    public static void enter() throws Exception {
        // The harness is started first; enterWorld then logs in and enters with the character name
        // "walker".
        start();
        enterWorld("walker");
        me = get("GameScreen2", "currentMap");
    }

    @Test
    public void a_walkJumpClimbAndTapAreSentAndSeenByAnotherClient() throws Exception {
        Watcher other = new Watcher("watcher");
        // other.id is filled in by the Watcher's reader thread from the -12 reply, so it is
        // already set here; findObject with type 0 is non-null once this client knows the second
        // player.
        waitFor("the other player on the map", () -> call("MapObject", "findObject", other.id, (byte) 0) != null, 10);
        // The "position" field of MainScreen.fontNormal is what this test treats as the camera's
        // horizontal offset; walking right must make it grow.
        int camBefore = num(get("MainScreen", "fontNormal"), "position");
        // Key -4 is held until posX reaches 146; with 16 px tiles, column 9 spans 144 to 159, so
        // 146 is just inside it.
        hold(-4, () -> num(me, "posX") >= 146, 5);                      // walk right to the ladder (tile column 9)
        waitFor("standing", () -> num(me, "velocityX") == 0, 5);
        assertTrue("the camera follows", num(get("MainScreen", "fontNormal"), "position") > camBefore);
        int x = num(me, "posX");
        // x is taken only after the player stands still, so the Watcher's newest M(3) for this id
        // must carry the final resting position.
        waitFor("the other client sees the move M(3)", () -> other.lastMoveX(num(me, "id")) == x, 5);
        // A one-element array lets the lambda write to it; the |= latches true once animState 7
        // has been seen, so the hold ends only after a climb and with the player standing, not
        // falling, at posY 144.
        boolean[] climbed = {false};
        hold(-1, () -> (climbed[0] |= num(me, "animState") == 7) && num(me, "posY") == 144 && !bool(me, "isFalling"), 5);
        assertTrue("climbed the ladder to its top", climbed[0] && num(me, "posY") == 144);
        hold(-3, () -> num(me, "posY") == 208 && !bool(me, "isFalling"), 5);       // off the ladder top, down to the ground
        hold(-1, () -> num(me, "posY") < 200, 2);
        assertTrue("jumps", num(me, "posY") < 200);
        waitFor("lands", () -> num(me, "posY") == 208 && !bool(me, "isFalling"), 5);
        int from = num(me, "posX"), cam = num(get("MainScreen", "fontNormal"), "position");
        // The tap is repeated at most 3 times and stops once moveToTarget is set; the screen x is
        // the world x minus the camera offset, so from - cam + 80 is 80 px right of the player on
        // screen.
        for (int t = 0; t < 3 && !bool(me, "moveToTarget"); t++) {
            tap(from - cam + 80, 120);                                       // tap the ground 80 px to the right
        }
        // Passing at from + 70 allows the walk to stop up to 10 px short of the tapped point.
        waitFor("walks to the tapped point", () -> num(me, "posX") >= from + 70, 5);
        // By send's encoding the frame type is -3 and the body is 3 as a byte, 300 and 208 as
        // shorts and 1 as a byte: 6 bytes in all.
        other.send(-3, 3, 300, 208, 1);                                       // the other client walks; this game sees it
        waitFor("the other player moves here", () -> num(call("MapObject", "findObject", other.id, (byte) 0), "posX") == 300, 5);
        other.close();
    }

    @Test
    public void b_portalAtTheMapEdgeChangesMapWithTheTeleportEffectAndBack() throws Exception {
        // Each leg is {key held, map id expected}: walk right with -4 into map 1, then left with
        // -3 back to map 0.
        for (int[] leg : new int[][]{{-4, 1}, {-3, 0}}) {
            boolean[] teleport = {false};
            // teleport[0] holds the result of the latest check, so it is true only if the hold
            // ended because MessageDispatcher was paused while Teleport.teleports was non-empty;
            // on a timeout it stays false.
            hold(leg[0], () -> teleport[0] = bool("MessageDispatcher", "paused") && size(get("Teleport", "teleports")) > 0, 15);
            assertTrue("the leaving teleport effect runs with messages paused", teleport[0]);
            waitFor("the map change M(5) after the effect", () -> num(get("GameCanvas", "tileMap"), "mapId") == leg[1], 15);
            // Waiting for the world screen, a visible player and an unpaused dispatcher keeps the
            // next leg, and the next test, from starting mid-change.
            waitFor("back in the world", () -> get("GameCanvas", "currentScreen") == get("GameCanvas", "gameWorld")
                    && !bool(me, "isHidden") && !bool("MessageDispatcher", "paused"), 15);
        }
    }

    @Test
    public void c_worldMapFromTheNpcBrowsesClosesAndTeleportsForGold() throws Exception {
        // The NPC is looked up with id 0 and type 2.
        Object npc = call("GameScreen2", "findSpriteByIdAndType", 0, 2);
        Object worldMap = get("GameCanvas", "worldMap");
        // The first pass opens the map, browses and closes it; the second pass leaves it open for
        // the travel that follows.
        for (int i = 0; i < 2; i++) {                                       // open the world map: NPC menu option 'World map'
            NpcQuestTest.talkTo(npc);                                        // a tap on the NPC, then the select key
            Object menu = get("GameCanvas", "popupMenu");
            assertTrue("the NPC menu", bool(menu, "active"));
            // Down (-2) is pressed at most 3 times and only while selectedIndex is below 1.
            for (int k = 0; k < 3 && num(menu, "selectedIndex") < 1; k++) {
                key(-2);                                                     // down to option 1 'World map'
            }
            key(-5);
            waitFor("the world map G(13)", () -> get("GameCanvas", "currentScreen") == worldMap, 5);
            assertEquals("opens on the current map", 0, num(worldMap, "selectedIndex"));
            assertEquals("no Go to the current map, only Close", 1, size(get(worldMap, "buttons")));
            if (i == 0) {
                int cx = num(worldMap, "cursorX");
                // Holding -4 must move cursorX at least 30 px right within 3 seconds.
                hold(-4, () -> num(worldMap, "cursorX") >= cx + 30, 3);        // browse with the keys
                // Key -7 presses Close; the assertSame right after it, with no wait, requires the
                // screen to switch back at once.
                key(-7);                                                     // close (button 1)
                assertSame(get("GameCanvas", "gameWorld"), get("GameCanvas", "currentScreen"));
            }
        }
        int[][] points = (int[][]) get(worldMap, "points");
        Object view = get(worldMap, "viewport");
        // Key -2 is held until the viewport's offset reaches maxOffset, then -4 until position
        // reaches maxPosition, so the view is at its far corner before the tap is computed.
        hold(-2, () -> num(view, "offset") == num(view, "maxOffset"), 3);   // scroll down and right with the keys
        hold(-4, () -> num(view, "position") == num(view, "maxPosition"), 3);
        for (int t = 0; t < 3 && num(worldMap, "selectedIndex") != 5; t++) {
            // The tap point is imgW plus the point's x minus the horizontal scroll, and imgH plus
            // its y minus the vertical scroll; it is repeated at most 3 times until point 5 is
            // selected.
            tap(num(worldMap, "imgW") + points[5][0] - num(view, "position"), num(worldMap, "imgH") + points[5][1] - num(view, "offset"));
        }
        assertEquals("a tap picks the point", 5, num(worldMap, "selectedIndex"));
        assertEquals("Go and Close", 2, size(get(worldMap, "buttons")));
        // Gold and the cost of point 5 are read before Go, so the later check measures only this
        // trip.
        int gold = num(me, "gold"), cost = ((int[]) get("WorldMap", "pointCosts"))[5];
        key(-5);                                                             // Go: G(13) map 5
        waitFor("map 5", () -> num(get("GameCanvas", "tileMap"), "mapId") == 5
                && get("GameCanvas", "currentScreen") == get("GameCanvas", "gameWorld"), 15);
        assertEquals("paid the cost in gold", gold - cost, num(me, "gold"));
        // A cost of 0 would let the gold check pass without any payment, so the cost must be
        // positive.
        assertTrue(cost > 0);
    }

    // ---- helpers

    static int num(Object o, String field) {
        // A String goes to the get(String, String) form, as with class names such as "MainScreen";
        // any other object goes to get(Object, String); a null or non-Number value makes the cast
        // or unboxing throw.
        Object v = o instanceof String ? get((String) o, field) : get(o, field);
        return ((Number) v).intValue();
    }

    static int size(Object list) throws Exception {
        // size() is called on the object by name, so any object with a size method returning a
        // Number works.
        return ((Number) call(list, "size")).intValue();
    }

    static boolean bool(Object o, String field) {
        // Boolean.TRUE.equals gives false for null and for any non-Boolean value instead of
        // throwing.
        return Boolean.TRUE.equals(o instanceof String ? get((String) o, field) : get(o, field));
    }

    /** Holds a key down until the condition holds (checked every 20 ms) or the time is up */
    static void hold(int code, Condition until, int seconds) throws Exception {
        // The key goes to the canvas held in GameMidlet.canvas; the condition is checked before
        // the first sleep, so a condition that already holds releases the key at once.
        Object canvas = get("com.team.supertictactoe.GameMidlet", "canvas");
        call(canvas, "keyPressed", code);
        long end = System.currentTimeMillis() + seconds * 1000L;
        try {
            while (System.currentTimeMillis() < end && !until.holds()) {
                Thread.sleep(20);
            }
        } finally {
            call(canvas, "keyReleased", code);
            Thread.sleep(150);
        }
    }

    /** A second player: a plain socket client speaking the frame format [type byte][int length][body] */
    static final class Watcher {
        final Socket socket;
        final DataOutputStream out;
        final List<int[]> moves = new ArrayList<>();                         // M(3): id, x, y
        /**
         * Volatile because the reader thread writes it and the test thread polls it; -1 means no
         * -12 reply has arrived yet.
         */
        volatile int id = -1;

        /**
         * The reader thread is started before anything is sent, so no reply is missed, and as a
         * daemon it does not keep the JVM running. The frames go out in order: -27 with an empty
         * body, -122 with two empty UTF strings, -126 with byte 0, the name and byte 1, then -126
         * with byte 1; the constructor then waits up to 10 seconds for the id.
         */
        Watcher(String name) throws Exception {
            socket = new Socket("127.0.0.1", PORT);
            out = new DataOutputStream(socket.getOutputStream());
            Thread reader = new Thread(this::read);
            reader.setDaemon(true);
            reader.start();
            send(-27);
            send(-122, "", "");
            send(-126, 0, name, 1);
            send(-126, 1);
            waitFor("the second client in the world", () -> id != -1, 10);
        }

        /**
         * Each frame is read whole by its length before its body is parsed, so unknown types are
         * skipped cleanly. A -12 body starts with the int id; a -3 body with sub-code 3 holds an
         * int id, one skipped byte and two shorts taken as x and y. Any exception, such as the
         * socket being closed, ends the loop silently.
         */
        void read() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    byte type = in.readByte();
                    byte[] body = new byte[in.readInt()];
                    in.readFully(body);
                    DataInputStream b = new DataInputStream(new java.io.ByteArrayInputStream(body));
                    if (type == -12) {
                        id = b.readInt();
                    } else if (type == -3 && b.readByte() == 3) {
                        int who = b.readInt();
                        b.readByte();
                        synchronized (moves) {
                            moves.add(new int[]{who, b.readShort(), b.readShort()});
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * The list is scanned from the newest entry backwards, so the latest move of that id wins;
         * -1 means none was seen.
         */
        int lastMoveX(int who) {
            synchronized (moves) {
                for (int i = moves.size() - 1; i >= 0; i--) {
                    if (moves.get(i)[0] == who) {
                        return moves.get(i)[1];
                    }
                }
            }
            return -1;
        }

        /** Sends a frame; ints after the type are written as: first one a byte, then shorts, last one a byte; strings UTF */
        void send(int type, Object... fields) throws Exception {
            // Strings are written as UTF in any position; a lone int is both first and last, so it
            // is written as a byte. Example: send(-126, 0, "watcher", 1) writes byte 0, the UTF
            // name (2 + 7 bytes) and byte 1, a 11-byte body.
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream body = new DataOutputStream(buf);
            for (int i = 0; i < fields.length; i++) {
                if (fields[i] instanceof String) {
                    body.writeUTF((String) fields[i]);
                } else if (i == 0 || i == fields.length - 1) {
                    body.writeByte((Integer) fields[i]);
                } else {
                    body.writeShort((Integer) fields[i]);
                }
            }
            // The header is the type byte and the body length as a 4-byte big-endian int, so a
            // 6-byte body makes an 11-byte frame.
            out.writeByte(type);
            out.writeInt(buf.size());
            buf.writeTo(out);
            out.flush();
        }

        void close() throws Exception {
            socket.close();
        }
    }
}
