/*
 * Tests one game session entered as "inv", run in name order, each building on the state the last
 * one left. The server's sword is unequipped in c_, enchanted in d_, equipped again in e_, then
 * taken off and put on again in j_. The HP potion (kind 4, id 0) is drunk in b_, f_ and i_ until
 * none is left. Helpers find items by kind and template id and work out where a cell, tab or
 * button lies from the game's own layout fields. They tap again while what a tap should do is not
 * yet seen, because a tap can be lost between frames.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import unnamed.GameHarness.Condition;

/** The inventory and equipment tabs and what a player does with an item there. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InventoryTest {

    @BeforeClass
    public static void enter() throws Exception {
        // Also used by other classes, as CombatTest's a_ uses openInventory.
        enterAs("inv");
    }

    /** A new guest creates a character and enters the world (the server gives it a sword, potions and two stones) */
    static void enterAs(String name) throws Exception {
        start();
        enterWorld(name);
        // The items arrive after the world opens; tests read the inventory right away, so it must
        // not be empty.
        waitFor("the inventory", () -> size(get("Player", "inventory")) > 0, 10);
    }

    static int size(Object vectorList) throws Exception {
        // Through call, so the list is read on the game thread under the canvas lock.
        return (Integer) call(vectorList, "size");
    }

    static Object at(Object vectorList, int i) throws Exception {
        return call(vectorList, "get", i);
    }

    static Object me() {
        return get("GameScreen2", "currentMap");
    }

    /** The item of the given kind and template id in a list (Player.inventory, ...) */
    static Object item(String list, int kind, int id) throws Exception {
        Object l = get("Player", list);
        for (int i = 0; i < size(l); i++) {
            Object it = at(l, i);
            // Kind and id are compared through Number, so the fields match whatever numeric type
            // they are stored as.
            if (((Number) get(it, "kind")).intValue() == kind && ((Number) get(it, "id")).intValue() == id) {
                return it;
            }
        }
        return null;
    }

    static int count(Object item) {
        // A used-up item is removed from its list, so null counts as 0 and checks like "== 0" need
        // no null test.
        return item == null ? 0 : ((Number) get(item, "count")).intValue();
    }

    /** Taps a Button until what it does is seen (a tap can be lost between two frames) */
    static void tapUntil(Object button, Condition done) throws Exception {
        // Up to three taps, each followed by up to 2 s of polling (20 × 100 ms); it fails the test
        // if what it waits for is still not seen.
        for (int i = 0; i < 3 && !holds(done); i++) {
            tap(button);
            for (int t = 0; t < 20 && !holds(done); t++) {
                Thread.sleep(100);
            }
        }
        assertTrue("the tap did what it should", holds(done));
    }

    static boolean holds(Condition c) throws Exception {
        try {
            // A RuntimeException from a reflective read during the check counts as "not yet", as
            // waitFor does.
            return c.holds();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Taps the button with the given command among a tab's buttons, or in the menu of its "more" button */
    static void press(Object buttons, int command, Condition done) throws Exception {
        for (int i = 0; i < size(buttons); i++) {
            Object b = at(buttons, i);
            if ((Integer) get(b, "commandId") == command) {
                tapUntil(b, done);
                return;
            }
        }
        // If no tab button has the command, the tab must offer exactly one button, with command 1
        // (the "more" button); its popup menu is opened and searched the same way. A command found
        // in neither fails the assertion.
        assertTrue("no button " + command, size(buttons) == 1 && (Integer) get(at(buttons, 0), "commandId") == 1);
        tapUntil(at(buttons, 0), () -> Boolean.TRUE.equals(get(get("GameCanvas", "popupMenu"), "active")));
        press(get(get("GameCanvas", "popupMenu"), "menuItems"), command, done);
        // A pick made in the popup must also close it.
        assertFalse("the pick closed the menu", (Boolean) get(get("GameCanvas", "popupMenu"), "active"));
    }

    /** Taps the button with the given label among a tab's buttons */
    static void press(Object buttons, String label, Condition done) throws Exception {
        int i = 0;
        while (i < size(buttons) && !label.equals(get(at(buttons, i), "text"))) i++;
        assertTrue("no button " + label, i < size(buttons));
        tapUntil(at(buttons, i), done);
    }

    /** Taps the cell of an item in a tab's grid; answers the buttons the tab then offers for it */
    static Object select(Object tab, Object item) throws Exception {
        // The grid is laid out in the order of the tab's `shop` list, so the item's index gives
        // its cell.
        int index = (Integer) call(get(tab, "shop"), "indexOf", item);
        // Cell pitch: with cellSize 30, padding 2, 4 columns and index 7, the cell lies in column
        // 3, row 1, and the tap goes to contentX + 2 + 96 + 16, contentY + 2 + 32 + 16.
        int cell = (Integer) get(tab, "cellSize") + ((Number) get("ListMenu", "padding")).intValue();
        int columns = (Integer) get(tab, "columnCount");
        int x = ((Number) get("ListMenu", "contentX")).intValue() + 2 + index % columns * cell + cell / 2;
        int y = ((Number) get("ListMenu", "contentY")).intValue() + 2 + index / columns * cell + cell / 2;
        java.util.List<Object> shown = new java.util.ArrayList<>();    // copied between frames: a refresh (a server update) empties the grid's list
        // The selection and its command list are read together on the game thread. While another
        // item is selected, tapAgain taps the cell and returns false, so the wait goes on.
        waitFor("the item selected", () -> Boolean.TRUE.equals(onGameThread(() -> {
            shown.clear();
            if (get(tab, "selected") == item) {
                shown.addAll((java.util.Vector<?>) get(get(tab, "commands"), "items"));
            }
            return !shown.isEmpty();
        })) || tapAgain(x, y), 5);
        return shown;
    }

    /** Opens the inventory through the quick menu's first item */
    static Object openInventory() throws Exception {
        Object ts = get("GameCanvas", "tabScreen");
        // The quick menu is used only when the tab screen is not shown yet; the first tab is then
        // chosen in any case.
        if (get("GameCanvas", "currentScreen") != ts) {
            quickMenu(1, () -> get("GameCanvas", "currentScreen") == ts);
        }
        openTab(ts, 0);
        return get("GameCanvas", "tabInventory");
    }

    @Test
    public void a_inventoryTabShowsWhatTheServerHolds() throws Exception {
        Object tab = openInventory();
        // The same list object, not a copy, so server updates to the inventory show in the tab.
        assertSame(get("Player", "inventory"), get(tab, "shop"));
        assertEquals(5, count(item("inventory", 4, 0)));
        assertEquals("Small HP Potion", get(item("inventory", 4, 0), "name"));
        assertEquals(3, count(item("inventory", 4, 1)));
        Object sword = item("equipment", 3, 0);
        assertEquals("Wooden Sword", get(sword, "name"));
        assertEquals(0, ((Number) get(sword, "duration")).intValue());
    }

    static int hp() {
        return ((Number) get(me(), "hpTarget")).intValue();
    }

    /** Attacks the village monsters until one of them hits back (or the condition holds) */
    static void getHurt(Condition done) throws Exception {
        // Up to 120 attacks, 250 ms apart, with skill 101 on the ids 5001 to 5004 in turn (i % 4).
        // Each target is wrapped in a ListEntry with type byte 1. The game's list types are built
        // through type(), since they live in the MIDlet's class loader.
        Object sc = call("ServerCommands", "getInstance");
        for (int i = 0; i < 120 && !done.holds(); i++) {
            Object targets = type("VectorList").getConstructor().newInstance();
            call(targets, "add", type("ListEntry").getConstructor(int.class, byte.class).newInstance(5001 + i % 4, (byte) 1));
            call(sc, "sendPlayerAttack", (short) 101, targets);
            Thread.sleep(250);
        }
        assertTrue("hurt", done.holds());
    }

    @Test
    public void b_usingAPotionHealsUsesOneAndStartsTheCooldown() throws Exception {
        int full = ((Number) get(me(), "hpMax")).intValue();
        getHurt(() -> hp() < full);
        int hurt = hp();
        // Command 6 on the potion; a cooldown index above 0 for slot 0 shows the use was accepted.
        press(select(openInventory(), item("inventory", 4, 0)), 6, () -> (Integer) get(call("Cooldown", "getCooldown", 0), "index") > 0);
        // One of the five potions is gone.
        waitFor("the potion used", () -> count(item("inventory", 4, 0)) == 4, 5);
        waitFor("hp up", () -> hp() > hurt, 5);
    }

    /** Taps a tab's name in the tab list on the left of a tab screen */
    static void openTab(Object tabScreen, int index) throws Exception {
        Object spr = java.lang.reflect.Array.get(get("WidgetRenderer", "sprites"), 0);
        // Tab row height is half the scaled height of the first widget sprite, less 1. With a
        // height of 40, h is 19 and tab 1 is tapped at boxY + 5 + 19 + 9.
        int h = (Integer) call("GameImage", "getScaledHeight", get(spr, "image")) / 2 - 1;
        int x = ((Number) get("ListMenu", "boxX")).intValue() - ((Number) get("ListMenu", "columnWidth")).intValue() / 2;
        int y = ((Number) get("ListMenu", "boxY")).intValue() + 5 + index * h + h / 2;
        // Retaps until the screen reports this tab as selected.
        waitFor("tab " + index, () -> (Integer) get(tabScreen, "selectedIndex") == index || tapAgain(x, y), 5);
    }

    @Test
    public void c_unequipInTheEquipmentTabPutsTheSwordInTheBag() throws Exception {
        unequipSword();
    }

    static void unequipSword() throws Exception {
        openInventory();
        openTab(get("GameCanvas", "tabScreen"), 1);
        boolean small = Boolean.TRUE.equals(get("GameCanvas", "smallScreen"));   // EquipTab, else InventoryScreen
        Object screen = get("GameCanvas", small ? "equipTab" : "inventoryScreen");
        // A static slot table of the class that is showing; slot 0 is where the sword is worn.
        int[][] slots = (int[][]) get(small ? "EquipTab" : "InventoryScreen", "slotPositions");
        int cell = (Integer) get(screen, "cellSize");
        tap(slots[0][0] + cell / 2, slots[0][1] + cell / 2);                 // the first tap gives the tab the focus
        // Retaps the slot until something is selected; the assertion below checks that it is the
        // sword.
        waitFor("the sword selected", () -> get(screen, "selectedItem") != null || tapAgain(slots[0][0] + cell / 2, slots[0][1] + cell / 2), 5);
        assertSame(item("equipment", 3, 0), get(screen, "selectedItem"));
        // Done when the sword has left the equipment and is in the bag.
        press(get(screen, small ? "commandList" : "commands"), "Take off", () -> item("inventory", 3, 0) != null && item("equipment", 3, 0) == null);
    }

    @Test
    public void d_enchantingWithAStoneRaisesTheItemAndUsesTheStone() throws Exception {
        Object tab = openInventory();
        // Two stones to begin with; one is used below.
        assertEquals(2, count(item("inventory", 4, 3)));
        Object panel = get("GameCanvas", "itemListPanel");
        // Command 6 on a stone opens the item list panel as the current screen, with the bag's
        // sword already selected.
        press(select(tab, item("inventory", 4, 3)), 6, () -> get("GameCanvas", "currentScreen") == panel);
        assertSame(item("inventory", 3, 0), get(panel, "selectedItem"));
        // Command 2 enchants the sword; its effect field goes to 1.
        press(get(panel, "commands"), 2, () -> ((Number) get(item("inventory", 3, 0), "effect")).intValue() == 1);
        waitFor("a stone used", () -> count(item("inventory", 4, 3)) == 1, 5);
        call(panel, "onPointerPress", -1, 0);
    }

    static String description(Object item) throws Exception {
        // Joins each info row's text with a trailing space, so the checks below can search the
        // whole description.
        StringBuffer text = new StringBuffer();
        Object rows = get(item, "infoList");
        for (int i = 0; i < size(rows); i++) {
            text.append(get(at(rows, i), "text")).append(' ');
        }
        return text.toString();
    }

    @Test
    public void e_equippingFromTheBagAndTheItemDescription() throws Exception {
        Object tab = openInventory();
        Object sword = item("inventory", 3, 0);
        Object buttons = select(tab, sword);
        assertTrue(description(sword), description(sword).contains("A Wooden Sword. Attack +5."));
        assertTrue(description(item("inventory", 4, 0)).contains("Restores 50 HP."));
        press(buttons, 11, () -> get("GameCanvas", "overlayDialog") != null);     // button 11: the price dialog (InputDialog case 2)
        Object price = get(get("GameCanvas", "overlayDialog"), "topPanel");
        // The price dialog's top panel carries command 2 and, as its parameter, the sword's subId.
        assertEquals(2, ((Number) get(price, "commandId")).intValue());
        assertEquals(((Number) get(sword, "subId")).intValue(), ((Number) get(price, "commandParam")).intValue());
        call(get("GameCanvas", "overlayDialog"), "onPointerPress", -1, 0);      // closed, its text box unfocused
        // Command 2 in the bag puts the sword on; done when it has moved from the bag to the
        // equipment.
        press(buttons, 2, () -> item("equipment", 3, 0) != null && item("inventory", 3, 0) == null);
        // The enchant from d_ stays with the sword.
        assertEquals(1, ((Number) get(item("equipment", 3, 0), "effect")).intValue());
    }

    static short[] record(String key) throws Exception {
        byte[] data = (byte[]) call("GameUtils", "loadBytes", key);
        // Reads the first two big-endian shorts of the stored record; a record shorter than four
        // bytes throws EOFException.
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(data));
        return new short[]{in.readShort(), in.readShort()};
    }

    @Test
    public void f_autoPotionDrinksBelowTheThresholdUntilTurnedOff() throws Exception {
        // A test that failed earlier may have left the tab screen open, and the quick menu is
        // reached from the world.
        if (get("GameCanvas", "currentScreen") != get("GameCanvas", "gameWorld")) {
            closeTab();
        }
        MenuTest.quick(7);                                         // the settings: "Potion at HP" typed as 99
        waitFor("the settings", () -> get("GameCanvas", "overlay") != null, 5);
        Object settings = get("GameCanvas", "overlay");
        // Taps just inside the first percent field, which opens the native TextBox that
        // typeInTextBox fills in.
        tap((Integer) get(get(settings, "firstPercentField"), "x") + 8, (Integer) get(get(settings, "firstPercentField"), "y") + 5);
        typeInTextBox("99");
        tap(get(settings, "closeButton2"), () -> get("GameCanvas", "overlay") == null);
        Object tab = openInventory();
        // Command 7 marks this potion as the automatic HP potion.
        press(select(tab, item("inventory", 4, 0)), 7, () -> get("Player", "autoHpPotion") != null);
        assertSame(item("inventory", 4, 0), get("Player", "autoHpPotion"));
        assertEquals(0, record("PLAYER_AUTO_HPMP")[0]);
        int before = count(item("inventory", 4, 0));
        // With the threshold at 99, any hit should set off a drink, so losing a potion proves the
        // automatic use.
        getHurt(() -> count(item("inventory", 4, 0)) < before);
        assertSame("follows the new list", item("inventory", 4, 0), get("Player", "autoHpPotion"));
        // Command 8 clears the automatic potion.
        press(select(tab, item("inventory", 4, 0)), 8, () -> get("Player", "autoHpPotion") == null);
    }

    @Test
    public void g_aPotionOnTheHotbarIsKeptInTheRecordStore() throws Exception {
        Object tab = openInventory();
        Object mp = item("inventory", 4, 1);
        Object[] slots = (Object[]) get("Player", "hotbarSlots");
        // Command 9 puts the potion on a hotbar slot; done when any slot holds this very object.
        press(select(tab, mp), 9, () -> java.util.Arrays.stream(slots).anyMatch(slot -> get(slot, "item") == mp));
        assertEquals(1, record("PLAYER_HOTKEY_POTION")[0]);
        // Command 10 takes it off again, and the stored record changes with it.
        press(select(tab, mp), 10, () -> !java.util.Arrays.stream(slots).anyMatch(slot -> get(slot, "item") == mp));
        assertEquals(-1, record("PLAYER_HOTKEY_POTION")[0]);
    }

    @Test
    public void h_chestTakeAndPutAndDroppingAnItem() throws Exception {
        Object tab = openInventory();
        Object ts = get("GameCanvas", "tabScreen");
        Object chest = get("GameCanvas", "tabChest");
        // The chest tab is found by its place in the tab screen's own list, not by a fixed index.
        openTab(ts, (Integer) call(get(ts, "tabs"), "indexOf", chest));
        assertEquals(2, count(item("chest", 4, 2)));
        // Command 13 takes both items out of the chest at once.
        press(select(chest, item("chest", 4, 2)), 13, () -> item("chest", 4, 2) == null && count(item("inventory", 4, 2)) == 2);
        openInventory();
        select(tab, item("inventory", 4, 2));
        call(tab, "onPointerPress", 12, 0);                     // no item menu offers "put in the chest" (12)
        waitFor("put back", () -> item("inventory", 4, 2) == null && count(item("chest", 4, 2)) == 2, 5);
        select(tab, item("inventory", 4, 1));
        call(tab, "onPointerPress", 3, 0);                      // "action" (3) is offered only in modes 1 and 2; a tradeable item goes at once
        waitFor("dropped", () -> item("inventory", 4, 1) == null, 5);
    }

    /** A potion put on the hotbar (bag > potion > More > Add to slot) and used by a tap on its icon */
    @Test
    public void i_aHotbarPotionHoldsTheBagsCountAndIsEmptiedByTheLastUse() throws Exception {
        // The HP potions left after b_ and f_.
        Object hp = item("inventory", 4, 0);
        Object[] slots = (Object[]) get("Player", "hotbarSlots");
        press(select(openInventory(), hp), 9, () -> java.util.Arrays.stream(slots).anyMatch(slot -> get(slot, "item") == hp));
        closeTab();
        int k = 0;
        while (get(slots[k], "item") != hp) k++;
        Object icon = ((Object[]) get("InGameHud", "slotPositions"))[k];
        int x = (Integer) get(icon, "x") + 10, y = (Integer) get(icon, "y") + 10;
        boolean firstPage = k < 3;
        Object toggle = get("InGameHud", "fireSlot");                 // slots 3 and on show on the HUD's second page
        // On the first page nothing is tapped; otherwise the toggle is retapped until the second
        // page shows.
        waitFor("the second page", () -> firstPage || (Byte) get("InGameHud", "skillMode") == 1 || tapAgain((Integer) get(toggle, "x") + 10, (Integer) get(toggle, "y") + 10), 5);
        // Drinks the potions down one at a time: with 3 left, the loop expects 2, 1 and then 0
        // left.
        for (int left = count(hp) - 1; left >= 0; left--) {
            int full = ((Number) get(me(), "hpMax")).intValue(), want = left;
            // The player is hurt first, so every use has HP to restore.
            getHurt(() -> hp() < full);
            // Retaps the icon until the bag's count drops; after the last use the item is gone and
            // count gives 0.
            waitFor("a potion used", () -> count(item("inventory", 4, 0)) == want || tapAgain(x, y), 10);
            // The icon keeps the bag's object, so its count follows the bag's.
            assertEquals("the icon's count", want, count(get(icon, "item")));
        }
        assertNull(item("inventory", 4, 0));
    }

    /** Opens the third tab of the bag (InventoryScreen); answers its rows of attributes as drawn: "name value" */
    static java.util.List<String> attributes() throws Exception {
        openInventory();
        Object ts = get("GameCanvas", "tabScreen");
        openTab(ts, (Integer) call(get(ts, "tabs"), "indexOf", get("GameCanvas", "inventoryScreen")));
        return rows();
    }

    static java.util.List<String> rows() throws Exception {
        java.util.List<String> rows = new java.util.ArrayList<>();
        // Each entry's col picks a type from Item.typeTable. Its row value is formatted with that
        // type's count, as the tab draws it.
        Object list = get("MapObject", "allInfoList");
        for (int i = 0; i < size(list); i++) {
            Object type = ((Object[]) get("Item", "typeTable"))[((Number) get(at(list, i), "col")).intValue()];
            rows.add(get(type, "name") + " " + call("Item", "formatValue", get(at(list, i), "row"), get(type, "count")));
        }
        return rows;
    }

    @Test
    public void j_theAttributesTabShowsTheWornSwordsAttack() throws Exception {
        // Starts from the unequipped sword, so the first reading has no sword bonus.
        unequipSword();
        java.util.List<String> before = attributes();
        assertEquals(before.toString(), 5, before.size());
        // Five rows, with Attack first and Critical last.
        assertTrue(before.toString(), before.get(0).startsWith("Attack ") && before.get(4).startsWith("Critical "));
        press(select(openInventory(), item("inventory", 3, 0)), 2, () -> item("equipment", 3, 0) != null);
        // substring(7) skips "Attack ": "Attack 12" expects "Attack 19".
        String attack = "Attack " + (Integer.parseInt(before.get(0).substring(7)) + 5 + 2);   // the Wooden Sword +5, +2 for its enchant
        // Reopening the tab redraws the rows; rows() alone rereads the list without opening it.
        attributes();
        waitFor(attack, () -> rows().get(0).equals(attack), 5);
        // Only the attack row may change.
        assertEquals(before.subList(1, 5), rows().subList(1, 5));
    }

    /** Taps (x, y) and answers false: the tap of a waitFor that taps until what it waits for is seen */
    static boolean tapAgain(int x, int y) throws Exception {
        // Returning false keeps a `cond || tapAgain(...)` wait polling. Each poll that fails taps
        // once more, then pauses 200 ms before waitFor's own 100 ms.
        tap(x, y);
        Thread.sleep(200);
        return false;
    }
}
