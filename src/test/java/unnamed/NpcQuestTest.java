/*
 * Drives a running game client through GameHarness's reflective get, call, tap and key helpers:
 * NPC talk menus, server-sent choice menus and input forms, quest accept, abandon and finish, and
 * a searchable quest object. One world session is entered once before all tests, and JUnit runs
 * the methods in name order (a, b, c, d, e, f), so d runs before e even though it is declared
 * last. The quest state carries across tests: c leaves quest 0 offered again, e accepts and
 * finishes it. The helpers poll the popup menu, quest 0's state, overlay labels and speech
 * bubbles, and waitFor waits until they show the expected server answer.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** NPC talk, the server's choice menu and input form, quests and quest objects (stand-in: Elder Tam, NPC 0). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NpcQuestTest {

    /**
     * Runs once for the whole class, so every test works in the same "npcq" world and sees what
     * earlier tests left behind.
     */
    @BeforeClass
    public static void enter() throws Exception {
        start();
        enterWorld("npcq");
        // Later lookups assume these objects exist, so the setup blocks until both Elder Tam (id
        // 0, type 2) and the Old Chest (id 9001, type 7) are found.
        waitFor("Elder Tam and the Old Chest", () -> npc(0, 2) != null && npc(9001, 7) != null, 10);
    }

    /**
     * Although this reads GameScreen2.currentMap, the tests read gold, posX and animState from the
     * returned object.
     */
    static Object me() {
        return get("GameScreen2", "currentMap");
    }

    /**
     * The type is narrowed to byte for findObject, and a null result means the object is absent;
     * the chest test relies on that to see it leave.
     */
    static Object npc(int id, int type) throws Exception {
        return call("MapObject", "findObject", id, (byte) type);
    }

    static Object popup() {
        return get("GameCanvas", "popupMenu");
    }

    /**
     * Encodes quest 0 as "stateType/questType", or "none" if findById finds nothing; the
     * assertions use "0/0" for offered, "1/1" for running, "1/2" for finishable and "2/-1" for
     * done.
     */
    static String quest() throws Exception {
        Object q = call("Quest", "findById", 0);
        return q == null ? "none" : get(q, "stateType") + "/" + get(q, "questType");
    }

    static String text(Object button) {
        return (String) get(button, "text");
    }

    /** The select key on the NPC a tap focused (out of reach the tap walks there first): its menu (or the server's answer) */
    static void talkTo(Object npc) throws Exception {
        // tapOn returns only once GameScreen2.player is this NPC, so the select key acts on the
        // right target.
        tapOn(npc, () -> get("GameScreen2", "player") == npc);
        key(-5);
    }

    /** Right (Down in a vertical list) until the popup's selected entry is the one labelled label, then select */
    static void choose(String label) throws Exception {
        // The key loop is capped at 12 presses, so a label that is never selected fails the
        // assertion below instead of hanging.
        waitFor("a menu with " + label, () -> Boolean.TRUE.equals(get(popup(), "active")) && items().indexOf(label) >= 0, 10);
        for (int i = 0; i < 12 && !label.equals(selected()); i++) {
            key((Integer) get(popup(), "layout") == -1 ? -4 : -2);
        }
        assertEquals(label, selected());
        key(-5);
    }

    /**
     * A negative selectedIndex yields null, which never equals a label, so choose keeps pressing.
     */
    static String selected() throws Exception {
        int i = (Integer) get(popup(), "selectedIndex");
        return i < 0 ? null : text(call(get(popup(), "menuItems"), "get", i));
    }

    /**
     * Reads the labels through reflective size and get calls, so choose can test with indexOf
     * whether the label is present.
     */
    static java.util.List<String> items() throws Exception {
        Object v = get(popup(), "menuItems");
        java.util.List<String> l = new java.util.ArrayList<>();
        for (int i = 0; i < (Integer) call(v, "size"); i++) {
            l.add(text(call(v, "get", i)));
        }
        return l;
    }

    /** PopupMenu.paint draws a talk box's text and entries only beside the object it names (kind, variant) */
    static Object speaker() throws Exception {
        // Returns null when the popup's kind and variant name no object on the map, which is what
        // the b test checks against.
        return call("MapObject", "findObject", get(popup(), "kind"), get(popup(), "variant"));
    }

    static String dialogText() {
        Object o = get("GameCanvas", "overlay");
        // An empty string when there is no overlay or no labels keeps contains checks false, so
        // waitFor keeps polling.
        return o == null || get(o, "labels") == null ? "" : String.join(" ", (String[]) get(o, "labels"));
    }

    static String speech(Object obj) {
        Object b = get(obj, "speechBubble");
        // Same fallback as dialogText, for the object's speech bubble lines.
        return b == null || get(b, "lines") == null ? "" : String.join(" ", (String[]) get(b, "lines"));
    }

    @Test
    public void a_npcMenuOptionAnswersWithANewMenuThenWithSpeech() throws Exception {
        Object tam = npc(0, 2);
        talkTo(tam);
        choose("Talk");   // G(20) 0,2: the menu comes from NpcData (options of template 0), plus the quest entry
        waitFor("the talk menu", () -> items().contains("Not now"), 10);
        assertEquals("Monsters trouble the road east. Defeat 3 of them?", get(popup(), "title"));
        assertSame("the reply is drawn as Elder Tam's", tam, speaker());
        choose("Not now");
        waitFor("Elder Tam's answer as speech", () -> speech(tam).contains("Safe travels"), 10);
        // Answering "Not now" must not accept the quest.
        assertEquals("none answered: the quest is still on offer", "0/0", quest());

        Object lin = npc(12, 2);  // no menu options and no title: G(21), answered as speech
        talkTo(lin);
        waitFor("Guide Lin's speech", () -> speech(lin).contains("Lovely day"), 10);
        // An answer given only as speech leaves no popup open.
        assertFalse(Boolean.TRUE.equals(get(popup(), "active")));
    }

    @Test
    public void b_choiceMenuAndInputFormAnswersAreSentAndActedOn() throws Exception {
        talkTo(npc(0, 2));
        choose("Ask");    // the server sends -9: a choice menu (PopupMenu entries with id 100)
        waitFor("the choice menu", () -> "What news?".equals(get(popup(), "title")), 10);
        assertNotNull("the choice box has a speaker, so its text and entries are drawn", speaker());
        choose("Roads");  // P(-9) event 1, choice 1
        waitFor("the answer to choice 1", () -> dialogText().contains("Wolves on the east road."), 10);
        // The message must be dismissed before the next talk, or the NPC tap would not reach the
        // world.
        closeMessage();

        talkTo(npc(0, 2));
        choose("Letter"); // the server sends -117: an input form
        waitFor("the form", () -> get("GameCanvas", "overlayDialog") != null, 10);
        Object form = get("GameCanvas", "overlayDialog");
        // Field 0 is the name and field 1 the message; only the message is filled here so the name
        // check refuses the form.
        Object[] fields = (Object[]) get(form, "inputFields");
        assertEquals(2, fields.length);
        assertEquals("Letter", get(form, "title"));
        call(fields[1], "setText", "Hello");
        tap(get("InputDialog", "listSprite"), () -> dialogText().contains("The name is required."));   // name empty: refused
        closeMessage();

        talkTo(npc(0, 2));
        choose("Letter");
        waitFor("the form", () -> get("GameCanvas", "overlayDialog") != null, 10);
        fields = (Object[]) get(get("GameCanvas", "overlayDialog"), "inputFields");
        call(fields[0], "setText", "Bob");
        call(fields[1], "setText", "Hi");
        // With both fields filled, the server echoes them back in the answer text.
        tap(get("InputDialog", "listSprite"), () -> dialogText().contains("Form 2 received: Bob, Hi"));
        closeMessage();
    }

    static int size(Object screen, String list) throws Exception {
        return (Integer) call(get(screen, list), "size");
    }

    /** The rows the quest tab draws for its selected quest (ListMenu.drawTooltip), each within its box, no speaker digit */
    static String logText() throws Exception {
        Object font = call("WidgetRenderer", "getFont", 0, 0);
        int box = ((Number) get("ListMenu", "innerWidth")).intValue();
        StringBuffer text = new StringBuffer();
        for (String row : (String[]) get(get(get("GameCanvas", "questScreen"), "selectedQuest"), "lines")) {
            assertTrue(row + " fits the box", (Integer) call(font, "stringWidth", row) <= box - 2);
            assertFalse(row + ": no speaker digit", Character.isDigit(row.charAt(0)));
            text.append(text.length() > 0 ? " " : "").append(row);
        }
        return text.toString();
    }

    @Test
    public void c_questAcceptedInNpcTalkIsLoggedAndCanBeAbandoned() throws Exception {
        Object log = get("GameCanvas", "questScreen");
        // Precondition left by a and b: the quest is offered but not running.
        assertEquals("offered quest in the receivable list", 1, size(log, "receivableQuests"));
        assertEquals(0, size(log, "mainQuests"));
        Object tabs = get("GameCanvas", "tabScreen");
        quickMenu(4, () -> get("GameCanvas", "currentScreen") == tabs && get(tabs, "selectedTab") == log);
        assertEquals("Monsters trouble the road east. How can I help? Defeat 3 of them.", logText());
        closeTab();
        talkTo(npc(0, 2));
        choose("Quest");          // Quest talk: the quest's lines, the player's in between, then Accept (G(17)/3)
        java.util.List<String> said = new java.util.ArrayList<>();
        // At most 6 rounds, ending early once the state leaves "0/0"; each open popup's title is
        // recorded and confirmed with select.
        for (int i = 0; i < 6 && quest().equals("0/0"); i++) {
            waitFor("a talk line", () -> Boolean.TRUE.equals(get(popup(), "active")) || !quest().equals("0/0"), 10);
            if (Boolean.TRUE.equals(get(popup(), "active"))) {
                said.add((String) get(popup(), "title"));
                key(-5);
            }
        }
        assertEquals(java.util.Arrays.asList("Monsters trouble the road east.", "How can I help?", "Defeat 3 of them."), said);
        waitFor("the quest running", () -> quest().equals("1/1"), 10);
        assertEquals(1, size(log, "mainQuests"));
        assertEquals(0, size(log, "receivableQuests"));

        quickMenu(4, () -> get("GameCanvas", "currentScreen") == tabs && get(tabs, "selectedTab") == log);
        assertEquals("Defeated 0/3 monsters.", logText());
        // The quest tab's index is kept so the loop can return to it after visiting the bag.
        int quests = (Integer) get(tabs, "selectedIndex");
        for (int i = 0; i < 2; i++) {   // the quest's button: its bar ("Quest reward"), whose one button abandons (G(17)/4)
            // The tap waits until the request dialog holds at least one entry, the quest's bar.
            tap(get("QuestScreen", "entryButton"), () -> size(get("GameCanvas", "requestDialog"), "sellRequests") > 0);
            assertNull("no wait message: nothing was sent", get("GameCanvas", "overlay"));
            Object decline = call(get(get("GameCanvas", "requestDialog"), "commands"), "get", 0);
            // The decline button's right edge must lie within 176 pixels.
            assertTrue("on the display", (Integer) get(decline, "posX") + (Integer) get(decline, "width") <= 176);
            if (i == 0) {               // left alone, the bar leaves and the bag's buttons work again
                InventoryTest.openTab(tabs, 0);
                waitFor("the bar gone", () -> size(get("GameCanvas", "requestDialog"), "sellRequests") == 0, 20);
                // Using this bag item must produce the "HP is already full" bubble, which shows
                // that the bag's buttons respond again once the bar is gone.
                InventoryTest.press(InventoryTest.select(get("GameCanvas", "tabInventory"), InventoryTest.item("inventory", 4, 0)), 6,
                        () -> "HP is already full".equals(get(get(get("GameCanvas", "speechBubble"), "current"), "text")));
                InventoryTest.openTab(tabs, quests);
            } else {
                // On the second round the decline button is used, and the quest must return to
                // "0/0".
                tap(decline, () -> quest().equals("0/0"));
            }
        }
        waitFor("the quest offered again", () -> size(log, "receivableQuests") == 1, 10);
        // Once abandoned, the quest tab shows the offered text again, as it did before acceptance.
        assertEquals("the open tab shows the quest it lists", "Monsters trouble the road east. How can I help? Defeat 3 of them.", logText());
        closeTab();
        assertEquals(1, size(log, "receivableQuests"));
    }

    @Test
    public void e_questProgressThenFinishForTheReward() throws Exception {
        talkTo(npc(0, 2));
        choose("Talk");
        // Accept in the server's talk menu starts the quest just as the quest talk in c did.
        choose("Accept");          // the server's talk menu accepts too
        waitFor("the quest running", () -> quest().equals("1/1"), 10);
        Object sc = call("ServerCommands", "getInstance");
        Class<?> vl = type("VectorList"), le = type("ListEntry");
        // Up to 60 attack rounds, stopping as soon as the server reports the quest finishable.
        for (int hit = 0; hit < 60 && !quest().equals("1/2"); hit++) {   // defeat 3 monsters (the server counts)
            Object target = null;
            // Targets the first living monster with id 5001 to 5004 (type 1); when none is alive,
            // the hit falls back to id 5001.
            for (int id = 5001; id <= 5004 && target == null; id++) {
                Object m = npc(id, 1);
                target = m != null && !Boolean.TRUE.equals(get(m, "isDead")) ? m : null;
            }
            Object hits = vl.getConstructor(String.class).newInstance("hits");
            call(hits, "add", le.getConstructor(int.class, byte.class).newInstance(target == null ? 5001 : (Integer) get(target, "id"), (byte) 1));
            call(sc, "sendPlayerAttack", (short) 101, hits);
            // A 300 ms pause lets the server's reply arrive before the quest state is read.
            Thread.sleep(300);
            // While the quest still runs, after the first hit the description must show a kill
            // count from 0 to 3.
            if (quest().equals("1/1") && hit > 0) {
                assertTrue(((String) get(call("Quest", "findById", 0), "description")).matches("Defeated [0-3]/3 monsters."));
            }
        }
        assertEquals("finishable after 3 kills", "1/2", quest());
        // Gold is read before finishing so the reward can be checked as an increase of at least
        // 200.
        int gold = (Integer) get(me(), "gold");
        talkTo(npc(0, 2));
        choose("Quest");
        for (int i = 0; i < 6 && quest().equals("1/2"); i++) {
            waitFor("a talk line", () -> Boolean.TRUE.equals(get(popup(), "active")) || !quest().equals("1/2"), 10);
            if (Boolean.TRUE.equals(get(popup(), "active"))) {
                key(-5);              // ... "Finish >>": G(17)/5
            }
        }
        waitFor("the quest done", () -> quest().equals("2/-1"), 10);
        waitFor("the reward", () -> (Integer) get(me(), "gold") >= gold + 200, 10);
        talkTo(npc(0, 2));
        waitFor("the menu", () -> Boolean.TRUE.equals(get(popup(), "active")), 10);
        // A finished quest drops its entry from the NPC's menu; OK then closes the menu.
        assertFalse("no quest entry once done", items().contains("Quest"));
        choose("OK");
    }

    @Test
    public void f_npcMenuOpensAndAnswersATapAfterTheQuickMenuWasUsed() throws Exception {
        // Opens and closes the bag through the quick menu first, so the NPC menu is checked after
        // that path.
        quickMenu(1, () -> get("GameCanvas", "currentScreen") == get("GameCanvas", "tabScreen"));     // the bag
        closeTab();                                                                                  // its close icon
        talkTo(npc(0, 2));
        waitFor("Elder Tam's menu", () -> Boolean.TRUE.equals(get(popup(), "active")) && items().contains("World map"), 10);
        assertEquals("PopupMenu", popup().getClass().getSimpleName());
        // Taps the entry directly instead of using keys, and waits for the WorldMap screen.
        tap(call(get(popup(), "menuItems"), "get", items().indexOf("World map")),
                () -> get("GameCanvas", "currentScreen").getClass().getSimpleName().equals("WorldMap"));
        assertFalse("the pick closed the menu", (Boolean) get(popup(), "active"));
    }

    @Test
    public void d_questObjectIsSearchedAndLeavesTheMap() throws Exception {
        Object chest = npc(9001, 7);
        // Presses key -3 up to 40 times while posX is above 50, so the player ends up next to the
        // chest.
        for (int i = 0; i < 40 && (Integer) get(me(), "posX") > 50; i++) {
            key(-3);
        }
        // posX - 24 < 40 means posX below 64.
        assertTrue("walked to the chest", (Integer) get(me(), "posX") - 24 < 40);
        int gold = (Integer) get(me(), "gold");
        waitFor("standing still", () -> (Integer) get(me(), "animState") == 0, 5);   // moving cancels a search
        tapOn(chest, () -> get("GameScreen2", "player") == chest);
        key(-5);                  // M(28) 0 (search starts), the cast bar ends: M(28) 1
        waitFor("the chest gone", () -> npc(9001, 7) == null, 10);
        // The search must add exactly 30 gold.
        waitFor("what was found", () -> (Integer) get(me(), "gold") == gold + 30, 10);
    }
}
