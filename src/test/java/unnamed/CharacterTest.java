/*
 * Checks that a new character is created and enters the first map, with every test sharing one
 * game session set up once for the class. The setup runs enterWorld on the test thread while a
 * second thread watches the tutorial fight. Once BattleScene reports the fight active, that thread
 * captures System.err into fightErrors and polls the painted display for white HUD pixels until
 * the battle screen is left. The later tests read the game's fields through GameHarness, and one
 * opens a raw socket as a second player to see it arrive on the map and leave it.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

/** A fresh guest creates a character in the creation scene (BattleScene) and enters the world's first map */
public class CharacterTest {

    /**
     * The fight thread fills this; if it is still empty afterwards, the fight printed nothing to
     * System.err.
     */
    static ByteArrayOutputStream fightErrors = new ByteArrayOutputStream();
    /**
     * Set by the first poll that finds white in the HUD corner, and the |= keeps it true after
     * that.
     */
    static boolean hudNumbers;

    @BeforeClass
    public static void createACharacterAndEnterTheWorld() throws Exception {
        start();
        PrintStream err = System.err;
        Thread fight = new Thread(() -> {                    // the tutorial fight: the game's System.err, the HUD drawn
            try {
                waitFor("the tutorial fight", () -> Boolean.TRUE.equals(get("BattleScene", "battleActive")), 300);
                // System.err is redirected only after the fight starts, so output from login and
                // creation does not count; autoflush puts each line into the buffer at once.
                System.setErr(new PrintStream(fightErrors, true));
                while (get("GameCanvas", "currentScreen") == get("GameCanvas", "battleScreen")) {
                    // Checks x 1..28 and y 1..18, both inclusive, which is 504 pixels where the HP
                    // and MP numbers are drawn.
                    hudNumbers |= whiteIn(1, 1, 28, 18);
                    Thread.sleep(200);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                // The original stream is restored even if the wait or the polling throws, so later
                // tests write to the real System.err.
                System.setErr(err);
            }
        });
        fight.start();
        enterWorld("kira");
        // Waits at most 10 s for the thread to see the battle screen end.
        fight.join(10000);
    }

    /** The HUD's HP and MP numbers (white, beside their bars) are drawn in the tutorial fight, which prints no error */
    @Test
    public void theTutorialFightDrawsTheHudAndPrintsNoError() {
        assertEquals("", fightErrors.toString());
        assertTrue(hudNumbers);
    }

    /** A white pixel in the rectangle of the display as last painted */
    static boolean whiteIn(int x0, int y0, int x1, int y1) {
        java.awt.image.BufferedImage shown = (java.awt.image.BufferedImage) ((org.microemu.device.j2se.J2SEMutableImage)
                org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                // The mask drops the alpha byte, so only pure white RGB counts.
                if ((shown.getRGB(x, y) & 0xFFFFFF) == 0xFFFFFF) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theCreatedCharacterIsTheLocalPlayerWithTheNameAndFighterPicked() throws Exception {
        Object me = get("GameScreen2", "currentMap");
        assertEquals("kira", get(me, "name"));
        // the server made the class of the fighter picked in the scene (sent with -126/0)
        Object[] fighters = (Object[]) get("BattleScene", "menuItems");
        // The scene's selected index picks the fighter entry, and the created character must share
        // that entry's group.
        byte picked = (Byte) get(get("GameCanvas", "battleScreen"), "selectedIndex");
        assertEquals(get(fighters[picked], "group"), get(me, "group"));
        assertEquals(200, get(me, "hpMax"));
        assertTrue((Integer) call(get("GameScreen2", "playerList"), "indexOf", me) >= 0);
    }

    @Test
    public void theMapShowsTheServersMonstersAndOtherPlayersWhoComeAndGo() throws Exception {
        Object map = get("GameCanvas", "tileMap");
        assertEquals((short) 0, ((Number) get(map, "mapId")).shortValue());
        assertEquals("Green Village", get(map, "label"));
        assertEquals(4, monsters());

        // The socket closes at the end of this block, and that is what makes zed leave the map,
        // which is checked after it.
        try (Socket other = new Socket("127.0.0.1", PORT)) {
            // These are the same login frames as ClanTest's Bot: -27, then -122 with two empty
            // strings, then -126/0 with a name and byte 1, then -126/1.
            send(other, -27);
            send(other, -122, "", "");
            send(other, -126, (byte) 0, "zed", (byte) 1);
            send(other, -126, (byte) 1);
            waitFor("the other player on the map (M(1))", () -> player("zed") != null, 15);
        }
        waitFor("the other player leaving (M(4))", () -> player("zed") == null, 15);
    }

    static int monsters() throws Exception {
        Object list = get("GameScreen2", "playerList");
        int n = 0;
        for (int i = 0; i < (Integer) call(list, "size"); i++) {
            Object o = call(list, "get", i);
            // Counts the entries whose type is 1 and whose id is above 5000.
            if (o != null && (Byte) get(o, "type") == 1 && (Integer) get(o, "id") > 5000) {
                n++;
            }
        }
        return n;
    }

    static Object player(String name) throws Exception {
        Object list = get("GameScreen2", "playerList");
        for (int i = 0; i < (Integer) call(list, "size"); i++) {
            Object o = call(list, "get", i);
            if (o != null && name.equals(get(o, "name"))) {
                return o;
            }
        }
        return null;
    }

    /** One frame to the stand-in server as the game's Connection2 writes it: type, int length, body */
    static void send(Socket s, int type, Object... body) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // Strings go out with writeUTF, a 2-byte length followed by the bytes, and any other part
        // must be a Byte. For -122 with two empty strings the body is 4 bytes and the whole frame
        // is 9.
        for (Object o : body) {
            if (o instanceof String) {
                d.writeUTF((String) o);
            } else {
                d.writeByte((Byte) o);
            }
        }
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        out.writeByte(type);
        out.writeInt(b.size());
        out.write(b.toByteArray());
        out.flush();
        InputStream in = s.getInputStream();
        // Replies are never parsed: after a pause, whatever has arrived is skipped so that unread
        // data does not pile up.
        Thread.sleep(300);
        in.skip(in.available());
    }
}
