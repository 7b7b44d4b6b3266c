package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Chat, the player popup, PvP requests and the player shop, with a second player speaking the protocol over a socket */
public class SocialTest {

    /** A second player: frames are [type byte][int length][body] */
    static final class Peer {
        /**
         * The frame list is shared with the reader thread and guarded by synchronizing on it.
         */
        final Socket sock;
        final DataOutputStream out;
        final List<Object[]> frames = new ArrayList<>();
        int id;
        String name;

        Peer(String wanted) throws Exception {
            sock = new Socket("127.0.0.1", PORT);
            out = new DataOutputStream(sock.getOutputStream());
            DataInputStream in = new DataInputStream(sock.getInputStream());
            // The reader stores each whole frame and stops on the first IOException, for example
            // when the socket closes.
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        byte type = in.readByte();
                        byte[] body = new byte[in.readInt()];
                        in.readFully(body);
                        synchronized (frames) {
                            frames.add(new Object[]{type, body});
                        }
                    }
                } catch (IOException e) {
                }
            });
            // A daemon thread, so a reader left blocked does not keep the JVM alive.
            reader.setDaemon(true);
            reader.start();
            // Handshake, each step waiting for its reply: -122 with two empty strings, then -126
            // sub 0 with the name, then -126 sub 1.
            send(-122, w -> { w.writeUTF(""); w.writeUTF(""); });
            next(-122, -1);
            send(-126, w -> { w.writeByte(0); w.writeUTF(wanted); w.writeByte(1); });
            next(-126, -1);
            send(-126, w -> w.writeByte(1));
            // The -12 frame starts with the peer's id and name.
            DataInputStream me = next(-12, -1);
            id = me.readInt();
            name = me.readUTF();
        }

        interface Body {
            void write(DataOutputStream w) throws IOException;
        }

        /**
         * The body is built first so its length can be written ahead of it. The lock on out keeps
         * frames from different threads from interleaving.
         */
        void send(int type, Body body) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            body.write(new DataOutputStream(b));
            synchronized (out) {
                out.writeByte(type);
                out.writeInt(b.size());
                out.write(b.toByteArray());
                out.flush();
            }
        }

        /** Waits for (and takes) the next frame of a type (and, for -2/-3, a sub-code); the body after the sub-code */
        DataInputStream next(int type, int sub) throws Exception {
            return next(type, sub, 20);
        }

        /**
         * Polls every 50 ms and removes the earliest matching frame, so a later call cannot match
         * it again. Throws an AssertionError once the time is up.
         */
        DataInputStream next(int type, int sub, int seconds) throws Exception {
            long end = System.currentTimeMillis() + seconds * 1000L;
            while (System.currentTimeMillis() < end) {
                synchronized (frames) {
                    for (int i = 0; i < frames.size(); i++) {
                        Object[] f = frames.get(i);
                        byte[] body = (byte[]) f[1];
                        // The length check keeps an empty body from being indexed when a sub-code
                        // is asked for.
                        if ((Byte) f[0] == type && (sub < 0 || body.length > 0 && body[0] == sub)) {
                            frames.remove(i);
                            DataInputStream d = new DataInputStream(new java.io.ByteArrayInputStream(body));
                            if (sub >= 0) {
                                // Skips the sub-code byte so the caller reads the fields after it.
                                d.readByte();
                            }
                            return d;
                        }
                    }
                }
                Thread.sleep(50);
            }
            throw new AssertionError("peer " + name + " got no frame " + type + "/" + sub);
        }

        /**
         * Drops old frames so the next wait cannot match a frame sent before the step under test.
         */
        void clear() {
            synchronized (frames) {
                frames.clear();
            }
        }
    }

    static Object me;
    static Peer bob;

    @BeforeClass
    public static void enterWithAPeer() throws Exception {
        start("--level", "10");                                                   // the player shop opens at level 10
        enterWorld("anna");
        me = get("GameScreen2", "currentMap");
        bob = new Peer("bob");
        // Null until bob's sprite is on anna's map.
        waitFor("bob on the map", () -> other(bob) != null, 20);
    }

    @Before
    public void backInTheWorld() throws Exception {
        // Each test starts in the world, with no dialog or popup open and no stale frames at bob.
        closeMessage();
        waitFor("the world, nothing open over it", () -> get("GameCanvas", "currentScreen") == get("GameCanvas", "gameWorld")
                && get("GameCanvas", "overlayDialog") == null && Boolean.FALSE.equals(get(get("GameCanvas", "popupMenu"), "active")), 5);
        bob.clear();
    }

    static Object other(Peer p) throws Exception {
        return call("GameScreen2", "findSpriteByIdAndType", p.id, 0);
    }

    /** Chat: the text typed in the chat screen reaches the other player; the other player's line shows in a bubble */
    @Test
    public void chatIsSentAndTheOtherPlayersLineIsShown() throws Exception {
        quickMenu(5, () -> Boolean.TRUE.equals(get("ChatScreen", "open")));    // the HUD's menu button, Chat
        typeInTextBox("hello bob");
        // The chat frame bob receives holds the sender's id, one byte, then the text.
        DataInputStream chat = bob.next(-3, 7);
        assertEquals(get(me, "id"), chat.readInt());
        chat.readByte();
        assertEquals("hello bob", chat.readUTF());

        // The peer sends only the text after the sub-code.
        bob.send(-3, w -> { w.writeByte(7); w.writeUTF("hi anna"); });
        waitFor("bob's bubble", () -> {
            Object bubble = get(other(bob), "speechBubble");
            return bubble != null && String.join(" ", (String[]) get(bubble, "sourceLines")).equals("hi anna");
        }, 10);
    }

    /** The popup on a player (a tap on him focuses him, the next opens it), then a button of it pressed */
    static void popupOn(Peer p, String label) throws Exception {
        // tapOn repeats the tap until the popup is active: the first tap only focuses the player.
        tapOn(other(p), () -> (Boolean) get(get("GameCanvas", "popupMenu"), "active"));
        Object popup = get("GameCanvas", "popupMenu");
        assertTrue("the popup is open", (Boolean) get(popup, "active"));
        assertEquals(p.name, get(popup, "title"));
        NpcQuestTest.choose(label);
    }

    static void press(Object button) throws Exception {
        call(button, "activate");
    }

    static int size(Object vectorList) {
        return ((java.util.Vector<?>) get(vectorList, "items")).size();
    }

    static String label(String button) {
        return (String) get(get(get("GameCanvas", "gameWorld"), button), "text");
    }

    /** Player popup -> Equipment: bob's equipment list opens in the equipment panel; its close icon gives the world the keys back */
    @Test
    public void popupShowsTheOtherPlayersEquipment() throws Exception {
        popupOn(bob, "Equipment");
        waitFor("bob's equipment", () -> get("GameCanvas", "overlay") != null
                && get("GameCanvas", "overlay").getClass().getSimpleName().equals("EquipmentPanel"), 10);
        Object panel = get("GameCanvas", "overlay");
        assertSame(other(bob), get(panel, "owner"));
        assertEquals("the wooden sword bob wears", 1, size(get(panel, "items")));
        Object sword = call(get(panel, "items"), "get", 0);
        int[][] slots = (int[][]) get("EquipmentPanel", "slotPositions");
        int cell = (Integer) get(panel, "selectedIndex");
        // Slot 1 is empty. The sword's slot index is read from its duration field.
        for (int slot : new int[]{1, ((Number) get(sword, "duration")).intValue()}) {   // an empty slot, then the sword's
            // The centre of the slot cell, which must fit the 176 x 220 display.
            int x = slots[slot][0] + cell / 2, y = slots[slot][1] + cell / 2;
            assertTrue("drawn on the display", x + cell / 2 <= 176 && y + cell / 2 <= 220);
            // Taps again until the selection matches: null for the empty slot, the sword for its
            // own slot.
            waitFor("the slot picked", () -> get(panel, "selected") == (slot == 1 ? null : sword) || InventoryTest.tapAgain(x, y), 5);
        }
        assertTrue(InventoryTest.description(sword).contains("A Wooden Sword."));
        assertTrue("its description on the display", (Integer) get(panel, "infoX") + (Integer) get(panel, "panelWidth") <= 176
                && (Integer) get(panel, "infoY") + (Integer) get(panel, "height") <= 220);
        // After the panel closes, holding key -4 must move anna, which shows the world has the
        // keys again.
        tap(get(panel, "closeButton2"), () -> get("GameCanvas", "overlay") == null);
        int x = (Integer) get(me, "posX");
        hold(-4, 500);
        waitFor("the world walks me", () -> (Integer) get(me, "posX") != x, 5);
    }

    /** PvP: a challenge with a stake from the popup; bob accepts and the duel starts; bob's challenge is declined on timeout */
    @Test
    public void pvpChallengeAcceptedStartsTheDuelAndAnUnansweredOneTimesOut() throws Exception {
        popupOn(bob, "Duel");
        assertEquals("Duel", get(get("GameCanvas", "popupMenu"), "title"));
        NpcQuestTest.choose("100");                           // the stake
        // The challenge reaches bob as -2/25: a 0 byte, a short key, then text containing the
        // stake.
        DataInputStream req = bob.next(-2, 25);
        assertEquals(0, req.readByte());
        short pk = req.readShort();
        assertTrue(req.readUTF().indexOf("100") >= 0);
        // Bob answers with byte 1 and echoes the key. With byte 2 (below) he declines.
        bob.send(-2, w -> { w.writeByte(25); w.writeByte(0); w.writeByte(1); w.writeShort(pk); });
        waitFor("the duel", () -> get(me, "duelTarget") == other(bob), 10);

        bob.clear();
        // The popup entry is matched by the text of the world's commandMove button.
        popupOn(bob, label("commandMove"));                                        // again: bob declines
        NpcQuestTest.choose("1000");
        DataInputStream req2 = bob.next(-2, 25);
        req2.readByte();
        short pk2 = req2.readShort();
        bob.send(-2, w -> { w.writeByte(25); w.writeByte(0); w.writeByte(2); w.writeShort(pk2); });
        waitFor("the refusal", () -> get("GameCanvas", "overlay") != null
                && String.join(" ", (String[]) get(get("GameCanvas", "overlay"), "labels")).indexOf("declined") >= 0, 10);
        closeMessage();

        bob.clear();
        // Bob challenges anna: anna's id, then a stake of 100 as a short.
        bob.send(-2, w -> { w.writeByte(25); w.writeByte(0); w.writeByte(0); w.writeInt((Integer) get(me, "id")); w.writeShort(100); });
        waitFor("the request", () -> size(get(get("GameCanvas", "requestDialog"), "miscRequests")) == 1, 10);
        // Nobody answers, so this waits up to 90 s for the -2/35 frame reporting the decline.
        assertTrue(bob.next(-2, 35, 90).readUTF().indexOf("declined") >= 0);          // nobody answered: timed decline
    }

    /** A type-3 request: its accept button answers G(6) id,0 and the server's reply is shown */
    @Test
    public void typeThreeRequestIsAnswered() throws Exception {
        // Type 3 builds a request dialog. Its first command is the accept button.
        call("GameCanvas", "showMessage", (short) 7, (byte) 3, "bob asks you to follow him");
        Object request = get("GameCanvas", "requestDialog");
        press(((java.util.Vector<?>) get(get(request, "commands"), "items")).get(0));
        waitFor("the answer", () -> get("GameCanvas", "overlay") != null
                && String.join(" ", (String[]) get(get("GameCanvas", "overlay"), "labels")).indexOf("Request 7 accepted") >= 0, 10);
        closeMessage();
    }

    /** The bag's shop button for a potion, where the bag draws it; the price typed in the price dialog's field (its TextBox), Send */
    static void putInShop(int potion, String price) throws Exception {
        InventoryTest.press(InventoryTest.select(InventoryTest.openInventory(), InventoryTest.item("inventory", 4, potion)), 14,
                () -> get("GameCanvas", "overlayDialog") != null);
        Object dialog = get("GameCanvas", "overlayDialog");
        // A tap 10 by 5 px into the input field focuses it before typing.
        tap((Integer) get(get(dialog, "input"), "x") + 10, (Integer) get(get(dialog, "input"), "y") + 5);
        typeInTextBox(price);
        // The top panel acts as Send. The wait ends once the dialog is replaced or gone.
        tap(get(dialog, "topPanel"), () -> get("GameCanvas", "overlayDialog") != dialog);
    }

    /** The starter sword is bound: in the bag it offers no shop button and says it cannot be traded */
    @Test
    public void boundGearOffersNoShopButton() throws Exception {
        InventoryTest.unequipSword();
        Object sword = InventoryTest.item("inventory", 3, 0);
        String commands = "";
        for (Object b : (java.util.List<?>) InventoryTest.select(InventoryTest.openInventory(), sword)) {
            commands += get(b, "commandId") + " ";
        }
        // Command 14, the shop button that putInShop presses, must be absent.
        assertEquals("Use and Describe, no Shop", "2 11 ", commands);
        assertTrue(InventoryTest.description(sword).contains("(Cannot be traded)"));
        closeTab();
    }

    /** A button of the player shop, its label read first */
    static Object shopButton(String field, String label) {
        Object button = get("ShopPanel", field);
        assertEquals(label, get(button, "text"));
        return button;
    }

    /** Player shop, seller: the enchant stones priced, taken back, priced again, selling with an advert, bob buys, stop, the money is collected */
    @Test
    public void shopSellerPricesRemovesSellsStopsAndCollects() throws Exception {
        int gold = (Integer) get(me, "gold");
        putInShop(3, "70");
        waitFor("1 item for sale", () -> size(get(me, "chatSells")) == 1 && get("GameCanvas", "shopPanel") != null, 10);
        // The row's price is held in its bonus field.
        assertEquals("the price typed is the row's", 70, ((Number) get(InventoryTest.at(get(me, "chatSells"), 0), "bonus")).intValue());
        Object shop = get("GameCanvas", "shopPanel");
        set(shop, "slot", 0);
        call(shop, "refreshItems", true);
        press(shopButton("shopButton", "Take back"));
        waitFor("none for sale, none in the tab", () -> size(get(shop, "items")) == 0, 10);
        putInShop(3, "50");
        waitFor("1 item for sale", () -> size(get(me, "chatSells")) == 1, 10);

        press(get("ShopPanel", "chatButton"));                          // the advert line
        call(get(get("GameCanvas", "overlayDialog"), "input"), "setText", "cheap potions");
        press(get(get("GameCanvas", "overlayDialog"), "topPanel"));
        assertEquals("cheap potions", get(me, "pendingChat"));
        bob.clear();
        press(shopButton("buyButton", "Start selling"));               // start selling
        waitFor("selling", () -> Boolean.TRUE.equals(get(me, "autoSpeech")), 10);
        DataInputStream ad = bob.next(-3, 7);
        ad.readInt();
        ad.readByte();
        assertEquals("[Shop] cheap potions", ad.readUTF());

        // Bob buys from anna: sub 1, anna's id, then a byte 1 and item id 3.
        bob.send(-2, w -> { w.writeByte(34); w.writeByte(1); w.writeInt((Integer) get(me, "id")); w.writeByte(1); w.writeShort(3); });
        // The reply carries bob's gold: he started with 500 and paid 50.
        assertEquals(500 - 50, bob.next(-2, 3).readInt());
        waitFor("sold: the shop tab lists nothing", () -> size(get(get("GameCanvas", "shopPanel"), "items")) == 0, 10);
        press(shopButton("sellButton", "Stop selling"));               // stop selling
        waitFor("not selling", () -> Boolean.FALSE.equals(get(me, "autoSpeech")), 10);
        closeTab();
        quickMenu(1, () -> get("GameCanvas", "currentScreen") != get("GameCanvas", "gameWorld"));   // opening the bag collects
        // Only the 50 sale counts: the 70 listing was taken back unsold.
        waitFor("the money", () -> (Integer) get(me, "gold") == gold + 50, 10);
        closeTab();
    }

    /** The shop open in tabScreenB: its first row tapped where the panel draws it, then its Buy button; answers the price on the row */
    static int buyFirstRow(int rows) throws Exception {
        waitFor("the shop, " + rows + " rows", () -> get("GameCanvas", "currentScreen") == get("GameCanvas", "tabScreenB")
                && size(get(get(get("GameCanvas", "tabScreenB"), "selectedTab"), "items")) == rows, 10);
        Object shop = get(get("GameCanvas", "tabScreenB"), "selectedTab");
        // The centre of the first row, in the list's content area.
        int x = (Integer) get("ListMenu", "contentX") + (Integer) get("ListMenu", "contentWidth") / 2;
        int y = (Integer) get("ListMenu", "contentY") + (Integer) get(shop, "marginLeft") + (Integer) get(shop, "rowHeight") / 2;
        // Taps again until row 0 is selected.
        waitFor("the row selected", () -> (Integer) get(shop, "slot") == 0 || InventoryTest.tapAgain(x, y), 5);
        int price = ((Number) get(InventoryTest.at(get(shop, "items"), 0), "bonus")).intValue();    // drawn beside the gold icon
        int gold = (Integer) get(me, "gold");
        Object buy = shopButton("closeButton4", "Buy");
        assertSame("the button drawn under the box", buy, InventoryTest.at(get(shop, "cmdItems"), 0));
        // Only returns once the gold has dropped by exactly the row's price.
        tap(buy, () -> (Integer) get(me, "gold") == gold - price);
        return price;
    }

    /** Player shop, buyer: cara sells stones and boots; the popup on cara opens her shop; each row shows its price and buying moves the item and the gold */
    @Test
    public void shopBuyerOpensTheShopFromThePopupAndBuys() throws Exception {
        Peer cara = new Peer("cara");
        waitFor("cara on the map", () -> other(cara) != null, 20);
        // Bob's x plus 24 px.
        int beside = (Integer) get(other(bob), "posX") + 24;                        // cara steps beside bob, so a tap can tell them apart
        // A move frame: x, y 208, then a byte 0.
        cara.send(-3, w -> { w.writeByte(3); w.writeShort(beside); w.writeShort(208); w.writeByte(0); });
        waitFor("cara beside bob", () -> (Integer) get(other(cara), "posX") == beside, 10);
        // Waiting for cara's -2/3 reply ensures she owns the boots before she lists them.
        cara.send(-2, w -> { w.writeByte(11); w.writeShort(0); w.writeShort(4); });   // cara buys Traveller Boots (40)
        cara.next(-2, 3);
        // Each 34/7 frame lists an item id with its price. The 34/4 frame with the advert text
        // starts selling.
        cara.send(-2, w -> { w.writeByte(34); w.writeByte(7); w.writeShort(3); w.writeInt(60); });   // her 2 stones (id 3), then the boots
        cara.send(-2, w -> { w.writeByte(34); w.writeByte(7); w.writeShort(4); w.writeInt(25); });
        cara.send(-2, w -> { w.writeByte(34); w.writeByte(4); w.writeUTF("boots"); });
        waitFor("cara selling", () -> Boolean.TRUE.equals(get(other(cara), "autoSpeech")), 10);
        int stones = InventoryTest.count(InventoryTest.item("inventory", 4, 3));
        popupOn(cara, "Shop");
        // Two rows: the stones at 60 come first.
        assertEquals(60, buyFirstRow(2));
        // The row holds both stones, so the count rises by 2.
        waitFor("the stones in the bag", () -> InventoryTest.count(InventoryTest.item("inventory", 4, 3)) == stones + 2, 10);
        // Only the boots row is left after the stones are bought.
        assertEquals(25, buyFirstRow(1));
        boolean boots = false;
        for (Object it : ((java.util.Vector<?>) get(get("Player", "inventory"), "items")).toArray()) {
            // equals on boxed values needs the same type, hence Byte for kind and Short for subId.
            boots |= get(it, "kind").equals((byte) 3) && get(it, "subId").equals((short) 4);
        }
        assertTrue("the boots are in the bag", boots);
        closeTab();                                                             // closing goes back to the world
        // Closing the socket ends cara's reader thread.
        cara.sock.close();
    }
}
