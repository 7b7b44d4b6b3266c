package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Issue 15: the inventory and equipment tabs and what a player does with an item there. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InventoryTest {

    @BeforeClass
    public static void enter() throws Exception {
        start();
        Object login = get("GameCanvas", "mainMenu");
        call(login, "login", true, "", "");
        waitFor("creation", () -> get("GameCanvas", "currentScreen") == get("GameCanvas", "battleScreen"), 20);
        Object sc = call("ServerCommands", "getInstance");
        call(sc, "sendCreateChar", "inv", (byte) 1);
        Thread.sleep(500);
        call(sc, "sendCreateCharConfirm");
        waitFor("world", () -> get("GameCanvas", "currentScreen") == get("GameCanvas", "gameWorld")
                && size(get("Player", "inventory")) > 0, 30);
    }

    static int size(Object vectorList) throws Exception {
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
            if (((Number) get(it, "kind")).intValue() == kind && ((Number) get(it, "id")).intValue() == id) {
                return it;
            }
        }
        return null;
    }

    static int count(Object item) {
        return item == null ? 0 : ((Number) get(item, "count")).intValue();
    }

    /** Taps a button with the given command among a list of buttons (or the "more" button's popup menu) */
    static void press(Object buttons, int command) throws Exception {
        for (int i = 0; i < size(buttons); i++) {
            Object b = at(buttons, i);
            if ((Integer) get(b, "commandId") == command) {
                tap(b);
                return;
            }
        }
        if (size(buttons) == 1 && (Integer) get(at(buttons, 0), "commandId") == 1) {   // the "more" button
            tap(at(buttons, 0));
            Object popup = get("GameCanvas", "popupMenu");
            waitFor("the item's menu", () -> Boolean.TRUE.equals(get(popup, "active")), 5);
            Thread.sleep(600);
            press(get(popup, "menuItems"), command);
            return;
        }
        fail("no button " + command);
    }

    /** Opens the inventory (quick menu item 1) and taps the cell of the given item in the tab grid */
    static Object select(Object tabScreen, Object tab, Object item) throws Exception {
        int index = (Integer) call(get(tab, "shop"), "indexOf", item);
        int cell = (Integer) get(tab, "cellSize") + ((Number) get("ListMenu", "padding")).intValue();
        int columns = (Integer) get(tab, "columnCount");
        tap(((Number) get("ListMenu", "contentX")).intValue() + 2 + index % columns * cell + cell / 2,
                ((Number) get("ListMenu", "contentY")).intValue() + 2 + index / columns * cell + cell / 2);
        waitFor("the item selected", () -> get(tab, "selected") == item, 5);
        return get(tab, "commands");
    }

    static Object openInventory() throws Exception {
        if (get("GameCanvas", "currentScreen") != get("GameCanvas", "tabScreen")) {
            call(get("GameCanvas", "quickMenu"), "onPointerPress", 1, 0);
        }
        waitFor("the inventory", () -> get("GameCanvas", "currentScreen") == get("GameCanvas", "tabScreen"), 5);
        return get("GameCanvas", "tabInventory");
    }

    @Test
    public void a_inventoryTabShowsWhatTheServerHolds() throws Exception {
        Object tab = openInventory();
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

    /** Attacks the village monsters until one of them hits back */
    static void getHurt() throws Exception {
        Object sc = call("ServerCommands", "getInstance");
        int full = ((Number) get(me(), "hpMax")).intValue();
        for (int i = 0; i < 80 && hp() >= full; i++) {
            Object targets = type("VectorList").getConstructor().newInstance();
            call(targets, "add", type("ListEntry").getConstructor(int.class, byte.class).newInstance(5001 + i % 4, (byte) 1));
            call(sc, "sendPlayerAttack", (short) 101, targets);
            Thread.sleep(250);
        }
        assertTrue("hurt", hp() < full);
    }

    @Test
    public void b_usingAPotionHealsUsesOneAndStartsTheCooldown() throws Exception {
        getHurt();
        int hurt = hp();
        Object tab = openInventory();
        Object potion = item("inventory", 4, 0);
        press(select(get("GameCanvas", "tabScreen"), tab, potion), 6);
        waitFor("the potion used", () -> count(item("inventory", 4, 0)) == 4, 5);
        waitFor("hp up", () -> hp() > hurt, 5);
        assertFalse(((Boolean) call(call("Cooldown", "getCooldown", 0), "isReady")));
    }

    /** Taps a tab's name in the tab list on the left of a tab screen */
    static void openTab(Object tabScreen, int index) throws Exception {
        Object spr = java.lang.reflect.Array.get(get("WidgetRenderer", "sprites"), 0);
        int h = (Integer) call("GameImage", "getScaledHeight", get(spr, "image")) / 2 - 1;
        tap(((Number) get("ListMenu", "boxX")).intValue() - ((Number) get("ListMenu", "columnWidth")).intValue() / 2,
                ((Number) get("ListMenu", "boxY")).intValue() + 5 + index * h + h / 2);
        System.out.println("TAB boxX " + get("ListMenu", "boxX") + " boxY " + get("ListMenu", "boxY") + " cw " + get("ListMenu", "columnWidth") + " h " + h + " idx " + get(tabScreen, "selectedIndex") + " mode " + get(tabScreen, "mode"));
        waitFor("tab " + index, () -> (Integer) get(tabScreen, "selectedIndex") == index, 5);
    }

    @Test
    public void c_unequipInTheEquipmentTabPutsTheSwordInTheBag() throws Exception {
        openInventory();
        Object ts = get("GameCanvas", "tabScreen");
        openTab(ts, 1);
        Object screen = get("GameCanvas", "inventoryScreen");
        int[][] slots = (int[][]) get("InventoryScreen", "slotPositions");
        int cell = (Integer) get(screen, "cellSize");
        for (int i = 0; i < 2 && get(screen, "selectedItem") == null; i++) {
            tap(slots[0][0] + cell / 2, slots[0][1] + cell / 2);
        }
        assertSame(item("equipment", 3, 0), get(screen, "selectedItem"));
        press(get(screen, "commands"), 2);
        waitFor("the sword in the bag", () -> item("inventory", 3, 0) != null && item("equipment", 3, 0) == null, 5);
    }

    @Test
    public void d_enchantingWithAStoneRaisesTheItemAndUsesTheStone() throws Exception {
        Object tab = openInventory();
        Object ts = get("GameCanvas", "tabScreen");
        openTab(ts, 0);
        assertEquals(2, count(item("inventory", 4, 3)));
        press(select(ts, tab, item("inventory", 4, 3)), 6);
        Object panel = get("GameCanvas", "itemListPanel");
        waitFor("the list of items to enchant", () -> get("GameCanvas", "currentScreen") == panel, 5);
        assertSame(item("inventory", 3, 0), get(panel, "selectedItem"));
        press(get(panel, "commands"), 2);
        waitFor("the sword +1", () -> ((Number) get(item("inventory", 3, 0), "effect")).intValue() == 1, 5);
        waitFor("a stone used", () -> count(item("inventory", 4, 3)) == 1, 5);
        call(panel, "onPointerPress", -1, 0);
    }

    @Test
    public void e_equippingFromTheBagAndTheItemDescription() throws Exception {
        Object tab = openInventory();
        Object ts = get("GameCanvas", "tabScreen");
        openTab(ts, 0);
        Object sword = item("inventory", 3, 0);
        press(select(ts, tab, sword), 11);
        Object dialog = get("GameCanvas", "overlayDialog");
        assertNotNull(dialog);
        assertTrue(String.valueOf(get(dialog, "title")).contains("Wooden Sword"));
        call("GameCanvas", "closeDialog", "test");
        press(select(ts, tab, sword), 2);
        waitFor("the sword worn", () -> item("equipment", 3, 0) != null && item("inventory", 3, 0) == null, 5);
        assertEquals(1, ((Number) get(item("equipment", 3, 0), "effect")).intValue());
    }
}
