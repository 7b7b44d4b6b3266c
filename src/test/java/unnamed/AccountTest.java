package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

/** The login screen as a player uses it (a touch device with a keyboard): the account form, quick play, account login */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {

    static Object menu() {
        return get("GameCanvas", "mainMenu");
    }

    static void type(String text) throws Exception {
        for (int i = 0; i < text.length(); i++) {
            key(text.charAt(i));
        }
    }

    /** The text of the dialog on screen, "" when there is none */
    static String dialog() {
        Object d = get("GameCanvas", "overlay");
        return d == null || get(d, "labels") == null ? "" : String.join(" ", (String[]) get(d, "labels"));
    }

    /** Opens the account form, types name and password, and takes them back to the login screen with OK */
    static void fillAccountForm(String name, String password) throws Exception {
        tap(get(menu(), "registerButton"));
        assertEquals(1, get(menu(), "menuState"));
        key(-1);
        type(name);
        key(-2);
        for (int i = ((String) call(get(menu(), "passwordInput"), "getText")).length(); i > 0; i--) {
            key(8);
        }
        type(password);
        assertEquals(name, call(get(menu(), "nameInput"), "getText"));
        assertEquals(password, call(get(menu(), "passwordInput"), "getText"));
        tap(get(menu(), "nextArrow"));
        assertEquals(0, get(menu(), "menuState"));
    }

    @Test
    public void accountFormBackServerButtonAndForgotPassword() throws Exception {
        start();
        // the server button: GameCanvas keeps a single server, so the list does not open
        tap(get(menu(), "serverButton"));
        assertEquals(0, get(menu(), "menuState"));
        assertEquals(1, ((String[][]) get("GameCanvas", "serverAddresses")).length);

        // the forgot-password link of the account form asks the device to open the portal page
        Vector<String> shown = new Vector<>();
        Message.addListener((level, title, text, e) -> shown.add(text));
        tap(get(menu(), "registerButton"));
        assertEquals(1, get(menu(), "menuState"));
        key(-7);
        waitFor("the platform request", () -> shown.toString().contains("http://portal.example/matkhau"), 5);

        // OK goes back, and the typed name becomes the login button
        tap(get(menu(), "nextArrow"));
        assertEquals(0, get(menu(), "menuState"));
        fillAccountForm("nobody", "xyz");
        assertSame(get(menu(), "nameButton"), get(menu(), "bottomPanel"));
        assertEquals("nobody", get(get(menu(), "nameButton"), "text"));
        tap(get(menu(), "nameButton"));
        waitFor("the server's refusal", () -> dialog().contains("No account named nobody"), 10);
        tap(get(get("GameCanvas", "overlay"), "closeButton2"));
        assertNull(get("GameCanvas", "overlay"));
    }

    @Test
    public void quickPlayThenLoginWithThatAccountAfterAWrongPassword() throws Exception {
        start();
        restart();
        // quick play: the server makes a guest account; with no character the creation scene opens
        tap(get(menu(), "loginButton"));
        waitFor("the guest login", () -> get("GameCanvas", "currentScreen") == get("GameCanvas", "battleScreen"), 20);
        String guest = (String) get("LoginMenuScreen", "savedUser");
        String pass = (String) get("LoginMenuScreen", "savedPassword");
        assertTrue(guest, guest.startsWith("guest"));

        // next start: change account, log in with the guest's name and a wrong password, then the right one
        restart();
        fillAccountForm(guest, "wrong");
        tap(get(menu(), "nameButton"));
        waitFor("the server's refusal", () -> dialog().contains("Wrong password"), 10);
        tap(get(get("GameCanvas", "overlay"), "closeButton2"));
        assertSame(menu(), get("GameCanvas", "currentScreen"));

        fillAccountForm(guest, pass);
        tap(get(menu(), "nameButton"));
        waitFor("the account login", () -> get("GameCanvas", "currentScreen") == get("GameCanvas", "battleScreen"), 20);
        assertEquals((byte) 1, get("LoginMenuScreen", "loginType"));
        assertEquals(guest, get("LoginMenuScreen", "savedUser"));
    }
}
