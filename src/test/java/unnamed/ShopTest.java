/*
 * Drives the NPC shop through the game's own screens: it buys equipment and potions, checks that a
 * purchase without enough gold is refused, then sells items back from the bag tab. The tests run
 * in name order and share state: enter() opens the shop once, and each test's expected gold
 * follows from the purchases and sales of the tests before it. Helpers find a ware by kind and id
 * and tap message-dialog buttons by command id and parameter.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;
import static unnamed.InventoryTest.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import unnamed.GameHarness.Condition;

/** The NPC shop and the sale of items to the NPC. Gold: 500 at the start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {

    /**
     * The shop's first tab (its ware list); the bag is tab 1 of the same screen.
     */
    static Object shop;
    static Object screen;

    @BeforeClass
    public static void enter() throws Exception {
        enterAs("shopper");
        // Elder Tam's menu option 0 "Shop" (PopupMenu case 3 sends it; the NPC itself is not placed by the server)
        call(call("ServerCommands", "getInstance"), "sendNpcDialogByte", (short) 0, (byte) 0);
        screen = get("GameCanvas", "tabScreenB");
        waitFor("the shop", () -> get("GameCanvas", "currentScreen") == screen, 5);
        shop = at(get(screen, "tabs"), 0);
    }

    static int gold() {
        return (Integer) get(me(), "gold");
    }

    /**
     * Linear search of the shop's wares; returns null when no ware matches both kind and id.
     */
    static Object ware(int kind, int id) throws Exception {
        Object wares = get(shop, "shop");
        for (int i = 0; i < size(wares); i++) {
            Object it = at(wares, i);
            if (((Number) get(it, "kind")).intValue() == kind && ((Number) get(it, "id")).intValue() == id) {
                return it;
            }
        }
        return null;
    }

    /** Taps a button of the message dialog on top (the amount menu, the price question) */
    static void answer(int command, int param, Condition done) throws Exception {
        Object dialog = get("GameCanvas", "overlay");
        Object buttons = get(dialog, "menuItems");
        for (int i = 0; i < size(buttons); i++) {
            Object b = at(buttons, i);
            if ((Integer) get(b, "commandId") == command && (param < 0 || (Integer) get(b, "commandParam") == param)) {
                tapUntil(b, done);
                return;
            }
        }
        fail("no button " + command + "/" + param);
    }

    @Test
    public void a_buyingEquipmentCostsGoldAndFetchesAMissingTemplate() throws Exception {
        assertNotNull(ware(3, 3));
        ((java.util.Hashtable) get(get("Item", "typeCache"), "values")).remove("3");   // the client has no template of the cap yet
        // Command 2 on the cap buys it; the wait ends once the inventory holds kind 3, id 3.
        press(select(shop, ware(3, 3)), 2, () -> item("inventory", 3, 3) != null);
        assertEquals(460, gold());
        // The name only shows up once the template removed above has been fetched again.
        waitFor("its template fetched", () -> "Leather Cap".equals(get(item("inventory", 3, 3), "name")), 5);
    }

    @Test
    public void b_buyingPotionsInEachAmountOfTheMenu() throws Exception {
        int[] amounts = {1, 10, 50};
        int have = count(item("inventory", 4, 0));
        for (int amount : amounts) {
            int gold = gold();
            press(select(shop, ware(4, 0)), 3, () -> get("GameCanvas", "overlay") != null);
            int want = have + amount;
            // The amount button's commandParam is the amount itself, so the wait expects the stack
            // to grow by exactly that many.
            answer(4, amount, () -> count(item("inventory", 4, 0)) == want);
            // At 5 gold each, the amounts 1, 10 and 50 cost 5, 50 and 250, so 460 drops to 155.
            assertEquals(gold - 5 * amount, gold());
            have = want;
        }
    }

    @Test
    public void c_buyingWithoutEnoughGoldIsRefused() throws Exception {
        assertEquals(155, gold());
        press(select(shop, ware(3, 1)), 2, () -> String.join(" ", (String[]) get(get("GameCanvas", "overlay"), "labels"))
                .contains("Not enough gold"));
        assertNull(item("inventory", 3, 1));
        assertEquals(155, gold());
        // Command -1 with any param is the button that closes the refusal message.
        answer(-1, -1, () -> get("GameCanvas", "overlay") == null);
    }

    @Test
    public void d_sellingEquipmentAndPotionsToTheNpc() throws Exception {
        Object bag = at(get(screen, "tabs"), 1);
        assertSame(get("GameCanvas", "tabInventory"), bag);
        InventoryTest.openTab(screen, 1);
        press(select(bag, item("inventory", 3, 3)), 4, () -> get(get("GameCanvas", "overlay"), "sellItem") != null);
        answer(1, -1, () -> item("inventory", 3, 3) == null);
        assertEquals(155 + 20, gold());
        int potions = count(item("inventory", 4, 0));
        press(select(bag, item("inventory", 4, 0)), 4, () -> get("GameCanvas", "overlay") != null);
        // Command 5 with param 10 picks 10 potions, which opens the price question that command 1
        // confirms.
        answer(5, 10, () -> get(get("GameCanvas", "overlay"), "sellItem") != null);
        answer(1, -1, () -> count(item("inventory", 4, 0)) == potions - 10);
        // Ten potions bring 20 more, so 175 becomes 195.
        assertEquals(175 + 20, gold());
    }
}
