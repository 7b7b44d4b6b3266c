package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/** Clan (global 28): the game founds one at Elder Tam, invites a socket player, chat, roles, kick, donations, notice, history. */
public class ClanTest {

    /** A second player: a plain socket client speaking [type byte][int length][body] */
    static class Bot {
        final Socket sock; final DataOutputStream out; final List<byte[]> clan = new ArrayList<>(); int id;
        Bot(String name) throws Exception {
            sock = new Socket("127.0.0.1", PORT); out = new DataOutputStream(sock.getOutputStream());
            DataInputStream in = new DataInputStream(sock.getInputStream());
            // Reads frames until the socket fails, and the exception ends the thread quietly.
            // Frame -12 carries this player's id as its first int. Frames of type -2 whose first
            // body byte is 28 are clan messages, kept for request().
            Thread t = new Thread(() -> { try { while (true) { byte type = in.readByte(); byte[] b = new byte[in.readInt()]; in.readFully(b);
                if (type == -12) id = new DataInputStream(new java.io.ByteArrayInputStream(b)).readInt();
                // Guarded by clan because request() reads and removes entries from the test
                // thread.
                if (type == -2 && b[0] == 28) synchronized (clan) { clan.add(b); } } } catch (Exception e) { } });
            t.setDaemon(true); t.start();
            // The login sequence. The constructor returns only once a -12 frame has set a nonzero
            // id.
            send(-27); send(-122, "", ""); send(-126, (byte) 0, name, (byte) 1); send(-126, (byte) 1);
            waitFor(name + " in the world", () -> id != 0, 10);
        }
        void send(int type, Object... parts) throws Exception {
            ByteArrayOutputStream bo = new ByteArrayOutputStream(); DataOutputStream o = new DataOutputStream(bo);
            // A String goes out with writeUTF, a Byte as 1 byte and a Short as 2. Anything else
            // must be an Integer (4 bytes), or the cast throws.
            for (Object p : parts) { if (p instanceof String) o.writeUTF((String) p); else if (p instanceof Byte) o.writeByte((Byte) p); else if (p instanceof Short) o.writeShort((Short) p); else o.writeInt((Integer) p); }
            // Locked on out so frames sent from two threads are never interleaved.
            synchronized (out) { out.writeByte(type); out.writeInt(bo.size()); out.write(bo.toByteArray()); out.flush(); }
        }
        /**
         * Puts the clan global 28 in front of the given parts.
         */
        void clan(Object... parts) throws Exception { Object[] p = new Object[parts.length + 1]; p[0] = (byte) 28; System.arraycopy(parts, 0, p, 1, parts.length); send(-2, p); }
        /** the id of the next clan request (G(28)/0) this player receives */
        int request() throws Exception {
            int[] id = {-1};
            // The id is bytes 2 and 3 as an unsigned big-endian short; for example, 0x01 0x2C
            // gives 300. The entry is removed and the loop returns at once, so the iteration never
            // continues after the removal.
            waitFor("a clan request", () -> { synchronized (clan) { for (byte[] b : clan) if (b[0] == 28 && b[1] == 0) { id[0] = (b[2] & 255) << 8 | (b[3] & 255); clan.remove(b); return true; } } return false; }, 10);
            return id[0];
        }
    }

    static Object clan() { return get(get("GameScreen2", "currentMap"), "clan"); }
    /** a VectorList's elements, read directly (no call into the running game) */
    static Vector<?> items(Object list) { return (Vector<?>) get(list, "items"); }
    static int size(Object list) { return items(list).size(); }
    static Object find(Object list, String field, Object value) {
        for (Object o : items(list)) if (value.equals(get(o, field))) return o;
        return null;
    }
    static Object member(String name) { return find(get(clan(), "members"), "name", name); }
    static Object sprite(int id) { return find(get("GameScreen2", "playerList"), "id", id); }
    static boolean popupHas(Object button) {
        return find(get(get("GameCanvas", "popupMenu"), "menuItems"), "commandId", get(button, "commandId")) != null;
    }

    /** Waits for the message that holds note and closes it with its Close button */
    static void closeNote(String note) throws Exception {
        // The labels are joined with spaces, and any substring match counts.
        waitFor(note, () -> get("GameCanvas", "overlay") != null && String.join(" ", (String[]) get(get("GameCanvas", "overlay"), "labels")).indexOf(note) >= 0, 10);
        closeMessage();
    }

    @Test
    public void clanJobs() throws Exception {
        start();
        enterWorld("clanner");
        Object world = get("GameCanvas", "gameWorld");
        // bob founds a clan with Elder Tam's form (-117, event 3) and steps aside; the game asks to join from his popup: declined
        Bot bob = new Bot("bob");
        bob.send(-117, (short) 3, (byte) 1, "Owls");
        bob.send(-3, (byte) 3, (short) 124, (short) 208, (byte) 0);
        // bob must show a clan and stand at x 124 before the tap, so the tap lands on him.
        waitFor("bob's clan mark", () -> sprite(bob.id) != null && get(sprite(bob.id), "clan") != null && (Integer) get(sprite(bob.id), "posX") == 124, 10);
        tapOn(sprite(bob.id), () -> (Boolean) get(get("GameCanvas", "popupMenu"), "active"));
        // For a player in a clan, while the game has none, the popup holds commandShop and not
        // commandAttack.
        assertTrue(popupHas(get(world, "commandShop")));
        assertFalse(popupHas(get(world, "commandAttack")));
        NpcQuestTest.choose((String) get(get(world, "commandShop"), "text"));
        // Answer 2 declines the request, and answer 1 accepts it, as in the loop below.
        bob.clan((byte) 2, (byte) 1, bob.request());
        closeNote("bob declined");
        // bob invites the game: the bar's Accept (label and all on the display) tapped; then bob removes it again
        int me = (Integer) get(get("GameScreen2", "currentMap"), "id");
        bob.clan((byte) 0, me);
        waitFor("the invite", () -> size(get(get("GameCanvas", "requestDialog"), "miscRequests")) > 0, 10);
        Object accept = call(get(get("GameCanvas", "requestDialog"), "commands"), "get", 0);
        int label = (Integer) call(get("Font", "buttonFont"), "stringWidth", get(accept, "text"));
        // The label, centred on the button, must end at x 176 at most. For example, posX 100,
        // width 40 and label 30 give 100 + 35 = 135.
        assertTrue((Integer) get(accept, "posX") + ((Integer) get(accept, "width") + label) / 2 <= 176);
        tap(accept, () -> clan() != null);
        closeNote("joined Owls");
        // Clan action 14 with the game's id removes it from bob's clan.
        bob.clan((byte) 14, me, (byte) -1);
        closeNote("You were removed from Owls");
        // the game founds a clan at Elder Tam (NPC 0): a tap on him, select, "Found a clan", the name typed in the form, send
        Object tam = call("MapObject", "findObject", 0, (byte) 2);
        NpcQuestTest.talkTo(tam);
        NpcQuestTest.choose("Found a clan");
        waitFor("the form", () -> get("GameCanvas", "overlayDialog") != null, 10);
        Object field = ((Object[]) get(get("GameCanvas", "overlayDialog"), "inputFields"))[0];
        // A tap 10 px right of and 5 px below the field's corner opens the device's text box.
        tap((Integer) get(field, "x") + 10, (Integer) get(field, "y") + 5);
        typeInTextBox("Dawn Hunters");
        tap(get("InputDialog", "listSprite"), () -> get("GameCanvas", "overlayDialog") == null);
        // Founding is complete only when all three hold: the clan exists, the four tabs exist, and
        // clanner is listed.
        waitFor("the clan tabs", () -> clan() != null && size(get(get("GameCanvas", "tabScreenC"), "tabs")) == 4 && member("clanner") != null, 10);
        assertEquals("Dawn Hunters", get(clan(), "name"));
        assertEquals((byte) 0, get(member("clanner"), "rank"));
        // the leader invites carol from her popup (GameScreen2 case 6): declined, then accepted
        Bot carol = new Bot("carol");
        waitFor("carol on the map", () -> sprite(carol.id) != null, 10);
        closeMessage();                                                 // "You founded ..."
        String invite = (String) get(get(world, "commandAttack"), "text");
        // Answer 2 first (declined), then 1 (joined), so one loop covers both outcomes.
        for (int answer = 2; answer > 0; answer--) {
            tapOn(sprite(carol.id), () -> (Boolean) get(get("GameCanvas", "popupMenu"), "active"));
            assertTrue(popupHas(get(world, "commandAttack")));
            assertFalse(popupHas(get(world, "commandShop")));
            NpcQuestTest.choose(invite);
            carol.clan((byte) answer, (byte) 1, carol.request());
            closeNote(answer == 2 ? "carol declined" : "carol joined");
        }
        waitFor("carol in the member list", () -> member("carol") != null, 10);
        // clan chat both ways
        Object chat = get("GameCanvas", "clanChatDialog");
        call(get(chat, "inputBox"), "setText", "hello carol");
        call(chat, "sendChat");
        carol.clan((byte) 17, "hi clanner");
        // The message list grows by four entries per chat line, so two lines need at least 8; the
        // history check below counts the same way.
        waitFor("both chat lines", () -> size(get(clan(), "messages")) >= 2 * 4, 10);
        // members tab: promote carol to vice leader, demote her, kick her (confirm dialog)
        Object tab = get("GameCanvas", "clanMemberTab");
        set(tab, "selected", member("carol"));
        // carol's current entry is looked up and selected again before each press.
        call(tab, "onPointerPress", 4, 0);
        // Rank 1 is vice leader and rank 3 is member, as the waits show; the founder has rank 0.
        waitFor("carol vice leader", () -> ((Byte) get(member("carol"), "rank")) == 1, 10);
        set(tab, "selected", member("carol"));
        call(tab, "onPointerPress", 6, 0);
        waitFor("carol member again", () -> ((Byte) get(member("carol"), "rank")) == 3, 10);
        set(tab, "selected", member("carol"));
        call(tab, "onPointerPress", 7, 0);
        // Press 7 asks for the kick, and press 8 confirms it.
        call(tab, "onPointerPress", 8, 0);
        waitFor("carol kicked", () -> member("carol") == null, 10);
        // clan home: donate 100 gold (input dialog) and a premium coin, set the notice
        Object home = get("GameCanvas", "clanPanel");
        call(home, "onPointerPress", 3, 0);
        Object dialog = get("GameCanvas", "overlayDialog");
        call(get(dialog, "input"), "setText", "100");
        call(dialog, "onPointerPress", 5, 0);
        // The clan's size field holds the donated total: 100 gold gives 100, and the coin brings
        // it to 200.
        waitFor("the gold donation", () -> ((Integer) get(clan(), "size")) == 100, 10);
        call(home, "onPointerPress", 4, 0);
        waitFor("the coin donation", () -> ((Integer) get(clan(), "size")) == 200, 10);
        call(home, "onPointerPress", 5, 0);
        dialog = get("GameCanvas", "overlayDialog");
        call(get(dialog, "input"), "setText", "Hunt at dawn");
        call(dialog, "onPointerPress", 4, 0);
        waitFor("the notice", () -> "Hunt at dawn".equals(get(clan(), "label")), 10);
        // the history: founded, joined, two role changes, removed, two donations, the notice
        assertTrue(size(get(clan(), "history")) >= 8 * 4);
        // the four clan tabs open from the quick menu (entry 8) and draw without an error
        closeMessage();
        quickMenu(8, () -> get("GameCanvas", "currentScreen") == get("GameCanvas", "tabScreenC"));
        java.io.ByteArrayOutputStream err = new java.io.ByteArrayOutputStream();
        java.io.PrintStream old = System.err;
        System.setErr(new java.io.PrintStream(err, true));
        Object tabs = get("GameCanvas", "tabScreenC");
        for (int i = 0; i < 4; i++) {
            set(tabs, "selectedIndex", i);
            // Half a second per tab lets each one be drawn before the screen is checked.
            Thread.sleep(500);
            assertSame(get("GameCanvas", "tabScreenC"), get("GameCanvas", "currentScreen"));
        }
        System.setErr(old);
        assertFalse(err.toString(), err.toString().contains("Exception"));
    }
}
