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

    /**
     * The login screen object; the tests read its fields and tap its buttons.
     */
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

    /** Taps a text field until it has opened the device's text box (titled with the field's label) */
    static void tapField(Object editor) throws Exception {
        // At most three taps, three frames apart, stopping once the editor's submitted flag is
        // true. The wait below fails the test if the text box never appears.
        for (int i = 0; i < 3 && !Boolean.TRUE.equals(get(editor, "submitted")); i++) {
            tap((Integer) get(editor, "x") + (Integer) get(editor, "width") / 2, (Integer) get(editor, "y") + (Integer) get(editor, "height") / 2);
            frames(3);
        }
        javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(org.microemu.MIDletBridge.getCurrentMIDlet());
        // The title must equal this field's label, so a text box left open for another field does
        // not count.
        waitFor("the text box", () -> display.getCurrent() instanceof javax.microedition.lcdui.TextBox
                && ((javax.microedition.lcdui.TextBox) display.getCurrent()).getTitle().equals(get(editor, "label")), 5);
    }

    static void tapTo(String button, int menuState) throws Exception {
        tap(get(menu(), button), () -> get(menu(), "menuState").equals(menuState));
    }

    static void closeDialog() throws Exception {
        tap(get(get("GameCanvas", "overlay"), "closeButton2"), () -> get("GameCanvas", "overlay") == null);
    }

    static void tapAndWaitFor(String button, String what, Condition c) throws Exception {
        // This also stops when a dialog opens, so a refusal does not keep tap waiting on c.
        // waitFor then checks c itself, with a limit of 20.
        tap(get(menu(), button), () -> get("GameCanvas", "overlay") != null || c.holds());
        waitFor(what, c, 20);
    }

    /** Opens the account form, types name and password on the keyboard, and takes them back to the login screen with OK */
    static void fillAccountForm(String name, String password) throws Exception {
        tapTo("registerButton", 1);
        key(-1);
        type(name);
        key(-2);
        // One key 8 per character the field holds, so text left from an earlier fill is replaced
        // rather than added to. An empty field takes no key.
        for (int i = ((String) call(get(menu(), "passwordInput"), "getText")).length(); i > 0; i--) {
            key(8);
        }
        type(password);
        // Both fields must hold exactly what was typed, which shows each key sequence went into
        // the right field.
        assertEquals(name, call(get(menu(), "nameInput"), "getText"));
        assertEquals(password, call(get(menu(), "passwordInput"), "getText"));
        tapTo("nextArrow", 0);
    }

    @Test
    public void accountFormBackServerButtonAndForgotPassword() throws Exception {
        start();
        // the server button (Down, Down, Fire): GameCanvas keeps a single server, so the list does not open
        key(-2);
        key(-2);
        key(-5);
        // There is only one server, so Fire leaves the login screen in state 0.
        assertEquals(0, get(menu(), "menuState"));
        key(-1);
        key(-1);
        assertEquals(1, ((String[][]) get("GameCanvas", "serverAddresses")).length);

        // the forgot-password link of the account form asks the device to open the portal page
        Vector<String> shown = new Vector<>();
        // From here on every message text is collected; the portal request is reported through
        // Message.
        Message.addListener((level, title, text, e) -> shown.add(text));
        tapTo("registerButton", 1);
        key(-7);
        waitFor("the platform request", () -> shown.toString().contains("http://portal.example/matkhau"), 5);

        // OK goes back, and the typed name becomes the login button
        tapTo("nextArrow", 0);
        // typed on the touch screen: tapping a field opens the device's text box
        tapTo("registerButton", 1);
        tapField(get(menu(), "nameInput"));
        typeInTextBox("nobody");
        tapField(get(menu(), "passwordInput"));
        typeInTextBox("xyz");
        assertEquals("xyz", call(get(menu(), "passwordInput"), "getText"));
        tapTo("nextArrow", 0);
        // The bottom panel being the name button shows the typed name replaced the quick-play
        // button.
        assertSame(get(menu(), "nameButton"), get(menu(), "bottomPanel"));
        assertEquals("nobody", get(get(menu(), "nameButton"), "text"));
        tapAndWaitFor("nameButton", "the server's refusal", () -> dialog().contains("No account named nobody"));
        closeDialog();
    }

    @Test
    public void quickPlayThenLoginWithThatAccountAfterAWrongPassword() throws Exception {
        start();
        restart();
        // quick play: the server makes a guest account; with no character the creation scene opens
        tapAndWaitFor("loginButton", "the guest login", () -> get("GameCanvas", "currentScreen") == get("GameCanvas", "battleScreen"));
        // Quick play saves the guest credentials, and the later logins reuse them.
        String guest = (String) get("LoginMenuScreen", "savedUser");
        String pass = (String) get("LoginMenuScreen", "savedPassword");
        assertTrue(guest, guest.startsWith("guest"));

        // next start: change account, log in with the guest's name and a wrong password, then the right one
        restart();
        fillAccountForm(guest, "wrong");
        tapAndWaitFor("nameButton", "the server's refusal", () -> dialog().contains("Wrong password"));
        closeDialog();
        // A refused login keeps the login screen current, so the form can be filled again.
        assertSame(menu(), get("GameCanvas", "currentScreen"));

        fillAccountForm(guest, pass);
        tapAndWaitFor("nameButton", "the account login", () -> get("GameCanvas", "currentScreen") == get("GameCanvas", "battleScreen"));
        // loginType 1 marks an account login, and it is still 1 after the restart below.
        assertEquals((byte) 1, get("LoginMenuScreen", "loginType"));
        // the next start offers that account by name
        restart();
        assertEquals((byte) 1, get("LoginMenuScreen", "loginType"));
        assertSame(get(menu(), "nameButton"), get(menu(), "bottomPanel"));
        assertEquals(guest, get(get(menu(), "nameButton"), "text"));
    }
}
