package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.util.Vector;

import org.junit.Test;

/** A guest in the world registers the account from the quick menu (entry 0), then the next start offers it */
public class RegisterTest {

    static Object screen() {
        return get("GameCanvas", "currentScreen");
    }

    static String bubble() {
        return (String) get(get(get("GameCanvas", "speechBubble"), "current"), "text");
    }

    /** Fills the register form's fields (tap, the device's text box) and presses Register */
    static void send(Object form, String user, String pass, String again) throws Exception {
        Object[] fields = (Object[]) get(form, "inputFields");
        String[] values = {user, pass, again};
        for (int i = 0; i < 3; i++) {
            // Each field is checked right after typing, so a failed text box entry shows at that
            // field.
            AccountTest.tapField(fields[i]);
            typeInTextBox(values[i]);
            assertEquals(values[i], call(fields[i], "getText"));
        }
        Object before = get(get("GameCanvas", "speechBubble"), "current");
        // The bubble is compared by identity, not text, so any new bubble or the form closing ends
        // the wait.
        tap(get("InputDialog", "registerButton"), () -> get(get("GameCanvas", "speechBubble"), "current") != before
                || get("GameCanvas", "overlayDialog") == null);
    }

    @Test
    public void guestRegistersFromTheQuickMenuAndTheNextStartOffersTheAccount() throws Exception {
        start();
        enterWorld("reggie");
        // loginType 0 is a guest here; it becomes 1 after registering.
        assertEquals((byte) 0, get("LoginMenuScreen", "loginType"));

        // the quick menu of a guest lists Register (entry 0); it opens the form with three fields
        Object qm = get("GameCanvas", "quickMenu");
        tap(get("InGameHud", "menuButton"), () -> Boolean.TRUE.equals(get(qm, "active")));
        Vector<?> entries = (Vector<?>) get(get(qm, "menuItems"), "items");
        int i = 0;
        // This loop is unbounded like MenuTest.quick: a guest's menu without entry 0 runs past the
        // end and throws.
        while ((Integer) get(entries.get(i), "commandId") != 0) {
            i++;
        }
        while ((Integer) get(qm, "selectedIndex") < i) {
            key(-2);
        }
        key(-5);
        waitFor("the register form", () -> get("GameCanvas", "overlayDialog") != null, 5);
        Object form = get("GameCanvas", "overlayDialog");
        assertEquals(3, ((Object[]) get(form, "inputFields")).length);

        // the client's own checks
        send(form, "", "", "");
        assertEquals(get("Strings", "EMPTY_USER"), bubble());
        send(form, "ann@mail.com", "", "");
        assertEquals(get("Strings", "EMPTY_PASS"), bubble());
        send(form, "ann@mail.com", "pw1", "pw9");
        assertEquals(get("Strings", "PASS_MISMATCH"), bubble());
        send(form, "12345678", "pw1", "pw1");                          // a phone number starts with 0 or 84
        assertEquals(get("Strings", "INVALID_USER"), bubble());
        send(form, "ann", "pw1", "pw1");
        assertEquals(get("Strings", "INVALID_EMAIL"), bubble());
        send(form, "12345", "pw1", "pw1");
        assertEquals(get("Strings", "INVALID_USER"), bubble());
        // None of the refused attempts closed the form.
        assertSame(form, get("GameCanvas", "overlayDialog"));

        // a valid e-mail: the server registers the guest's account under it
        send(form, "ann@mail.com", "pw1", "pw1");
        waitFor("the server's answer", () -> AccountTest.dialog().contains("registered"), 10);
        assertEquals((byte) 1, get("LoginMenuScreen", "loginType"));
        assertEquals("ann@mail.com", get("LoginMenuScreen", "savedUser"));
        assertEquals("pw1", get("LoginMenuScreen", "savedPassword"));

        // the next start offers the account by name and logs in with it
        restart();
        Object menu = get("GameCanvas", "mainMenu");
        assertEquals("ann@mail.com", get("LoginMenuScreen", "savedUser"));
        // The button shortens the 12-character name to its first 8 characters plus "....".
        assertEquals("ann@mail....", get(get(menu, "nameButton"), "text"));
        tap(get(menu, "nameButton"), () -> get("GameCanvas", "overlay") != null || screen() != menu);
        waitFor("the character list", () -> screen() == get("GameCanvas", "shopScreen"), 20);
    }
}
