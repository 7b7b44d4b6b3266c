package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.util.Vector;

import org.junit.Test;

/** Quick menu and its entries, HUD toggles, the admin popup, settings, logging out, re-login, the disconnect notice. */
public class MenuTest {

    static Vector<?> items(Object list) { return (Vector<?>) get(list, "items"); }
    static Object screen() { return get("GameCanvas", "currentScreen"); }
    static Object world() { return get("GameCanvas", "gameWorld"); }

    /** opens the quick menu with the HUD menu button and picks the entry with that command id with the keys */
    static void quick(int entry) throws Exception {
        Object qm = get("GameCanvas", "quickMenu");
        waitFor("the quick menu closed", () -> Boolean.FALSE.equals(get(qm, "active")), 5);
        tap(get("InGameHud", "menuButton"));
        waitFor("the quick menu", () -> Boolean.TRUE.equals(get(qm, "active")), 5);
        Vector<?> entries = items(get(qm, "menuItems"));
        int i = 0;
        while (((Integer) get(entries.get(i), "commandId")) != entry) i++;
        while (((Integer) get(qm, "selectedIndex")) < i) key(-2);
        key(-5);
    }

    @Test
    public void menusSettingsLeaving() throws Exception {
        start();
        enterWorld("menuer");
        Object qm = get("GameCanvas", "quickMenu");
        tap(get("InGameHud", "menuButton"));
        waitFor("the quick menu", () -> Boolean.TRUE.equals(get(qm, "active")), 5);
        StringBuffer ids = new StringBuffer();
        for (Object b : items(get(qm, "menuItems"))) ids.append(get(b, "commandId")).append(' ');
        assertEquals("1 2 3 4 5 0 7 6 ", ids.toString());
        for (int i = 0; i < 3 && !Boolean.FALSE.equals(get(qm, "active")); i++) {
            tap(150, 100);                                  // beside the quick menu: it slides away
            frames(15);
        }
        // entries 1-4: the tab screen on inventory, skills, passive skills, quests
        Object tabs = get("GameCanvas", "tabScreen");
        int[] tabIndex = {0, 2, 3, 4};
        for (int e = 1; e <= 4; e++) {
            quick(e);
            int want = tabIndex[e - 1] + (e > 1 && Boolean.TRUE.equals(get("GameCanvas", "smallScreen")) ? 1 : 0);
            waitFor("tab " + e, () -> screen() == tabs && ((Integer) get(tabs, "selectedIndex")) == want, 5);
            tap(get("ListMenu", "scrollbar"));
            waitFor("back in the world", () -> screen() == world(), 5);
        }
        // entry 5: the chat line; the admin command opens the hidden admin popup, whose 4 buttons toggle UI, debug, hitboxes, ids
        quick(5);
        waitFor("the chat line", () -> Boolean.TRUE.equals(get("ChatScreen", "open")), 5);
        Object chat = call("ChatScreen", "getInstance");
        call(get(chat, "input"), "setText", "/taonamnamstttla");
        call(chat, "onPointerMove", 1, 0);
        Object popup = get("GameCanvas", "popupMenu");
        waitFor("the admin popup", () -> Boolean.TRUE.equals(get(popup, "active")) && items(get(popup, "menuItems")).size() == 4, 5);
        Object map = get("GameScreen2", "currentMap");
        Object[][] flags = {{"InGameHud", "cheatEnabled"}, {map, "showDebug"}, {"GameCanvas", "showHitboxes"}, {"MapObject", "debugDraw"}};
        for (int i = 0; i < 4; i++) {
            Object button = items(get(popup, "menuItems")).get(i);
            Object before = flags[i][0] instanceof String ? get((String) flags[i][0], (String) flags[i][1]) : get(flags[i][0], (String) flags[i][1]);
            call(button, "activate");
            Object after = flags[i][0] instanceof String ? get((String) flags[i][0], (String) flags[i][1]) : get(flags[i][0], (String) flags[i][1]);
            assertEquals(Boolean.FALSE.equals(before), after);
            call(button, "activate");
        }
        call(popup, "dismiss");
        // entry 0 (guests): the register dialog
        quick(0);
        waitFor("the register dialog", () -> get("GameCanvas", "overlayDialog") != null, 5);
        set("GameCanvas", "overlayDialog", null);
        // entry 7: settings; every option changed with the keys, kept in MAIN_CONFIG on close
        quick(7);
        waitFor("the settings", () -> get("GameCanvas", "overlay") != null && get("GameCanvas", "overlay").getClass().getSimpleName().equals("SettingsScreen"), 5);
        Object settings = get("GameCanvas", "overlay");
        assertEquals("Auto: Skip plain gear, Potion at HP, Potion at MP; Sound: Sound on, Vibration on; Music: Music on",
                get("Strings", "bmpMusicLabel") + ": " + String.join(", ", java.util.Arrays.copyOfRange((String[]) get("Strings", "optionIcons"), 0, 3))
                + "; " + get("Strings", "bmpSoundLabel") + ": " + String.join(", ", java.util.Arrays.copyOfRange((String[]) get("Strings", "optionIcons"), 3, 5))
                + "; " + get("Strings", "bmpVibrateLabel") + ": " + ((String[]) get("Strings", "optionIcons"))[5]);
        key(-5);
        key(-2);
        Object hpField = get(settings, "firstPercentField");
        tap((Integer) get(hpField, "x") + 8, (Integer) get(hpField, "y") + 5);        // the HP field opens its TextBox
        typeInTextBox("99");
        key(-2);
        call(get(settings, "secondPercentField"), "setText", "25");
        for (int i = 3; i < 6; i++) {
            key(-2);
            key(-5);
        }
        tap(get(settings, "closeButton2"));
        byte[] saved = (byte[]) call("GameUtils", "loadBytes", "MAIN_CONFIG");
        assertArrayEquals(new byte[]{1, 99, 25, 0, 0, 0}, saved);
        assertEquals("the HP threshold the auto-potion reads", (byte) 99, get("SettingsScreen", "firstPercent"));
        // entry 6: log out (GameScreen2 button 4) back to the login screen, then log in again with the kept account
        Object login = get("GameCanvas", "mainMenu");
        quick(6);
        waitFor("the logout dialog", () -> get("GameCanvas", "overlay") != null, 5);
        tap(get(world(), "commandSkill"));
        waitFor("the login screen", () -> screen() == login, 10);
        assertFalse((Boolean) call(call("Connection2", "getInstance"), "isConnected"));
        tap(get(login, "loginButton"));
        waitFor("the character list", () -> screen() == get("GameCanvas", "shopScreen"), 10);
        assertEquals("Back", get(get(screen(), "startButton"), "text"));     // the list's Back and Play, each where it is drawn
        tap(get(screen(), "startButton"), () -> screen() == login);
        tap(get(login, "loginButton"));
        waitFor("the character list", () -> screen() == get("GameCanvas", "shopScreen"), 10);
        tap(get(screen(), "exitButton"));
        waitFor("the world again", () -> screen() == world() && "menuer".equals(get(get("GameScreen2", "currentMap"), "name")), 10);
        // switching account (GameScreen2 button 3, offered by the connection time-out dialog): to the login screen, logging in with the typed account
        call(get(login, "nameInput"), "setText", get("LoginMenuScreen", "savedUser"));
        call(get(login, "passwordInput"), "setText", get("LoginMenuScreen", "savedPassword"));
        Object buttons = type("VectorList").getDeclaredConstructor().newInstance();
        call(buttons, "add", get(world(), "commandItems"));
        call("GameCanvas", "showDialog", "switch", buttons, false, false);
        tap(get(world(), "commandItems"));
        waitFor("the character list", () -> screen() == get("GameCanvas", "shopScreen"), 10);
        tap(get(screen(), "exitButton"));
        waitFor("the world again", () -> screen() == world() && "menuer".equals(get(get("GameScreen2", "currentMap"), "name")), 10);
        // the server goes away: the notice, and its button back to the login screen
        int[] ports = (int[]) get("GameCanvas", "serverPorts");
        Process other = startStub(PORT + 1, 1);
        quick(6);
        waitFor("the logout dialog", () -> get("GameCanvas", "overlay") != null, 5);
        tap(get(world(), "commandSkill"));
        waitFor("the login screen", () -> screen() == login, 10);
        ports[0] = PORT + 1;
        call(login, "login", true, "", "");
        waitFor("the creation scene on the other server", () -> screen() == get("GameCanvas", "battleScreen"), 20);
        other.destroy();
        waitFor("the disconnect notice", () -> get("GameCanvas", "overlay") != null && items(get(get("GameCanvas", "overlay"), "menuItems")).size() > 0, 10);
        ports[0] = PORT;
        tap(items(get(get("GameCanvas", "overlay"), "menuItems")).get(0));
        waitFor("the login screen", () -> screen() == login, 10);
        // the next start applies the kept settings
        restart();
        assertEquals(Boolean.TRUE, get("GameScreen2", "loaded"));
        assertEquals((byte) 99, get("SettingsScreen", "firstPercent"));
        assertEquals((byte) 25, get("SettingsScreen", "secondPercent"));
        assertEquals(Boolean.FALSE, get("Settings", "sfxEnabled"));
        assertEquals(Boolean.FALSE, get("Settings", "vibrateEnabled"));
        assertEquals(Boolean.FALSE, get("SettingsScreen", "musicEnabled"));
    }
}
