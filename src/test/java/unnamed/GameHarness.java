package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the stand-in server and the game (com.team.supertictactoe.GameMidlet) in MicroEmulator's
 * Headless mode, and reads and drives the game's own classes, which live in MicroEmulator's
 * MIDlet class loader, by reflection.
 */
public final class GameHarness {

    /**
     * Every stub and game in one JVM share this port; set -Dtest.port when 25570 is taken.
     */
    public static final int PORT = Integer.getInteger("test.port", 25570);
    private static Process server;

    /** Starts the stand-in (with extra arguments, e.g. "--level", "10") and the game */
    public static synchronized void start(String... stubArgs) throws Exception {
        // Only the first call starts anything. Later calls return at once and their stubArgs are
        // dropped, so all test classes in one JVM share one server and one game.
        if (server != null) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The stub is launched as a single source file, so the working directory must hold
        // stubs/StubServer.java.
        ProcessBuilder stub = new ProcessBuilder(java, "stubs/StubServer.java", "" + PORT, "-q");
        for (String arg : stubArgs) {
            stub.command().add(arg);
        }
        server = stub.inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
        // Polls the port up to 100 times, 200 ms apart (about 20 s). If the port never opens, the
        // loop just ends and the login wait below is what times out.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", PORT)) {
                break;
            } catch (Exception e) {
                Thread.sleep(200);
            }
        }
        // These must be set before Headless.main, which starts the game in this JVM.
        System.setProperty("server.host", "127.0.0.1");
        System.setProperty("server.port", "" + PORT);
        Headless.main(new String[]{"com.team.supertictactoe.GameMidlet"});
        waitFor("the login screen", () -> get("GameCanvas", "currentScreen") == get("GameCanvas", "mainMenu")
                && Boolean.TRUE.equals(get("LoginMenuScreen", "connected")), 60);
    }

    public static Class<?> type(String name) throws Exception {
        // Game classes must be looked up through the MIDlet's class loader. After restart this is
        // the new MIDlet's loader, so later lookups read the fresh statics.
        ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        // A bare name gets the package prefix, so "GameCanvas" becomes "unnamed.GameCanvas".
        // Initialising runs the class's static initialiser if it has not run yet.
        return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true, loader);
    }

    /** A static field of a game class, or a field of an object: get("GameScreen2", "currentMap") */
    public static Object get(String cls, String field) {
        try {
            Field f = findField(type(cls), field);
            // A null target reads only static fields; naming an instance field fails here.
            return f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A first argument whose compile-time type is String picks the static overload above.
     */
    public static Object get(Object obj, String field) {
        try {
            return findField(obj.getClass(), field).get(obj);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(Object objOrClass, String field, Object value) throws Exception {
        if (objOrClass instanceof String) {
            findField(type((String) objOrClass), field).set(null, value);
        } else {
            findField(objOrClass.getClass(), field).set(objOrClass, value);
        }
    }

    /** Calls a method by name and argument count on an object or (given a class name) a static one */
    public static Object call(Object objOrClass, String method, Object... args) throws Exception {
        Class<?> c = objOrClass instanceof String ? type((String) objOrClass) : objOrClass.getClass();
        Object target = objOrClass instanceof String ? null : objOrClass;
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                // Matches by name and argument count only, searching from the subclass up. Of two
                // overloads with the same count, whichever getDeclaredMethods lists first is
                // called. invoke unboxes boxed arguments for primitive parameters.
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return onGameThread(() -> m.invoke(target, args));
                }
            }
        }
        throw new NoSuchMethodException(c.getName() + "." + method);
    }

    /**
     * The nearest declaration wins, so a subclass field hides a superclass field of the same name.
     */
    private static Field findField(Class<?> c, String name) throws NoSuchFieldException {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(c.getName() + "." + name);
    }

    interface Action {
        Object run() throws Exception;
    }

    /** Runs an action between two frames of the game loop, as the game's own input handling does */
    static Object onGameThread(Action action) throws Exception {
        Object canvas = get("com.team.supertictactoe.GameMidlet", "canvas");
        // Monitors are reentrant, so an action that itself goes through call() does not block on
        // this lock.
        synchronized (canvas) {
            return action.run();
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, Condition c, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            try {
                if (c.holds()) {
                    return;
                }
            } catch (RuntimeException e) {
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Presses and releases a device key (Canvas key codes: '0'..'9', -1 up, -2 down, -3 left, -4 right, -5 fire) */
    public static void key(int code) throws Exception {
        Object canvas = get("com.team.supertictactoe.GameMidlet", "canvas");
        call(canvas, "keyPressed", code);
        Thread.sleep(150);
        // The key stays down across two whole frames so the game loop sees it pressed before the
        // release.
        frames(2);
        call(canvas, "keyReleased", code);
        Thread.sleep(150);
    }

    /** Waits until the game loop has run n more frames (a busy machine runs it slower than 25 a second) */
    public static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            Object before = get("GameCanvas", "frameCounter");
            // Any change of the counter counts. It is compared with equals because the value is
            // boxed, and each frame may take up to 10 s.
            waitFor("a frame", () -> !before.equals(get("GameCanvas", "frameCounter")), 10);
        }
    }

    /** Taps the canvas at (x, y) (pointer press and release) */
    public static void tap(int x, int y) throws Exception {
        Object canvas = get("com.team.supertictactoe.GameMidlet", "canvas");
        call(canvas, "pointerPressed", x, y);
        frames(2);
        call(canvas, "pointerReleased", x, y);
        frames(2);
    }

    /** Taps the middle of a placed game Button */
    public static void tap(Object button) throws Exception {
        // Uses integer halves: posX 40 and width 61 give x = 70.
        tap((Integer) get(button, "posX") + (Integer) get(button, "width") / 2,
                (Integer) get(button, "posY") + (Integer) get(button, "height") / 2);
    }

    /**
     * Taps a Button until what it does is seen: a tap released while a frame is past its input handling is cleared
     * unseen at the end of that frame (the game loop and the event thread are not synchronised), so tap again.
     */
    public static void tap(Object button, Condition done) throws Exception {
        // The condition is checked before the first tap, so nothing is tapped if it already holds.
        // There are at most three taps, each followed by up to five frames.
        for (int i = 0; i < 3 && !done.holds(); i++) {
            tap(button);
            for (int f = 0; f < 5 && !done.holds(); f++) {
                frames(1);
            }
        }
        if (!done.holds()) {
            throw new AssertionError("the tap did nothing");
        }
    }

    /** Closes the message the game shows (GameCanvas.overlay), if any, with its Close button as the player does */
    public static void closeMessage() throws Exception {
        Object dialog = get("GameCanvas", "overlay");
        if (dialog != null) {
            // Compared by identity, so another message replacing this one also ends the wait.
            tap(get(dialog, "closeButton2"), () -> get("GameCanvas", "overlay") != dialog);
        }
    }

    /** Closes the tab screen (bag, skills, shop) with its close icon until the world is shown */
    public static void closeTab() throws Exception {
        tap(get("ListMenu", "scrollbar"), () -> get("GameCanvas", "currentScreen") == get("GameCanvas", "gameWorld"));
    }

    /** Opens the quick menu with the HUD's menu button and taps its entry with that command id until done holds */
    public static void quickMenu(int command, Condition done) throws Exception {
        Object qm = get("GameCanvas", "quickMenu");
        // Waiting for the menu to close first keeps a menu still open from an earlier action from
        // being taken as the one just opened.
        waitFor("the quick menu closed", () -> Boolean.FALSE.equals(get(qm, "active")), 5);
        tap(get("InGameHud", "menuButton"), () -> Boolean.TRUE.equals(get(qm, "active")));
        java.util.Vector<?> entries = (java.util.Vector<?>) get(get(qm, "menuItems"), "items");
        int i = 0;
        while ((Integer) get(entries.get(i), "commandId") != command) i++;
        int row = (Integer) get(qm, "rowHeight");
        for (int t = 0; t < 3 && !done.holds(); t++) {
            // Rows are counted from y = 0 and tapped at the middle of the menu's width. With
            // rowHeight 20, entry 2 is tapped at y = 50.
            tap((Integer) get(qm, "width") / 2, i * row + row / 2);
            for (int f = 0; f < 5 && !done.holds(); f++) {
                frames(1);
            }
        }
        if (!done.holds()) {
            throw new AssertionError("the quick menu entry did nothing");
        }
    }

    /**
     * Taps a player, monster, NPC or object where the game draws it (its world position less the camera's, just above
     * its feet) until done holds: the first tap in reach makes it the focus, the next one acts on it (popup, attack).
     * Before each tap the player stands still for two frames, so that the game's own pick (the nearest in reach, made
     * while nothing is focused) comes first: a tap on what that pick has just focused would act on it.
     */
    public static void tapOn(Object sprite, Condition done) throws Exception {
        Object camera = get("MainScreen", "fontNormal");
        Object me = get("GameScreen2", "currentMap");
        for (int i = 0; i < 12 && !done.holds(); i++) {
            // x starts at -1 so at least one round runs. The loop ends once posX is unchanged
            // across two frames, or after 100 rounds.
            for (int x = -1, w = 0; w < 100 && x != (Integer) get(me, "posX"); w++) {
                x = (Integer) get(me, "posX");
                frames(2);
            }
            if (done.holds()) {
                break;
            }
            // Screen position is world position less the camera's: a sprite at posX 300 with
            // camera position 180 is tapped at x = 120.
            tap((Integer) get(sprite, "posX") - (Integer) get(camera, "position"), (Integer) get(sprite, "posY") - 10 - (Integer) get(camera, "offset"));
            for (int f = 0; f < 10 && !done.holds(); f++) {
                frames(1);
            }
        }
        if (!done.holds()) {
            throw new AssertionError("the taps on it did nothing");
        }
    }

    /** Another stand-in server on another port, giving every data type the version ver (-Dstub.ver) */
    public static Process startStub(int port, int ver) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // -Dstub.ver comes before the source file, so it becomes a system property of the stub's
        // JVM rather than a program argument.
        Process p = new ProcessBuilder(java, "-Dstub.ver=" + ver, "stubs/StubServer.java", "" + port, "-q").inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        // Unlike start, this fails the test if the port is not open within 30 s.
        waitFor("the stub on port " + port, () -> {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return true;
            } catch (java.io.IOException e) {
                return false;
            }
        }, 30);
        return p;
    }

    /**
     * Starts the game a second time in this JVM, as the player would by closing and opening it: the old game loop is
     * stopped and its connection closed, and MicroEmulator loads a new MIDlet (fresh statics) on the same record stores.
     */
    public static void restart() throws Exception {
        // The old connection is closed and its loop told to stop before a new MIDlet is created.
        call(call("Connection2", "getInstance"), "disconnect");
        set("com.team.supertictactoe.Config", "running", false);
        Field f = org.microemu.app.Common.class.getDeclaredField("instance");
        f.setAccessible(true);
        // Taken before initMIDlet so the wait below can tell the new MIDlet from this one.
        Object oldMidlet = MIDletBridge.getCurrentMIDlet();
        ((org.microemu.app.Common) f.get(null)).initMIDlet(true);
        waitFor("the new MIDlet", () -> MIDletBridge.getCurrentMIDlet() != oldMidlet, 30);
        waitFor("the login screen", () -> get("GameCanvas", "currentScreen") == get("GameCanvas", "mainMenu")
                && Boolean.TRUE.equals(get("LoginMenuScreen", "connected")), 60);
    }

    /** Holds a device key down for ms milliseconds (walking) */
    public static void hold(int code, int ms) throws Exception {
        Object canvas = get("com.team.supertictactoe.GameMidlet", "canvas");
        call(canvas, "keyPressed", code);
        // The key is held for wall-clock time, not frames, so the distance walked depends on how
        // fast the game loop runs.
        Thread.sleep(ms);
        call(canvas, "keyReleased", code);
        Thread.sleep(100);
    }

    /** Types text into the native TextBox a text field opened and presses its OK command, as the player does */
    public static void typeInTextBox(String text) throws Exception {
        javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        waitFor("the TextBox", () -> display.getCurrent() instanceof javax.microedition.lcdui.TextBox, 10);
        javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) display.getCurrent();
        box.setString(text);
        Method listener = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        for (Object c : (java.util.Vector<?>) call(box, "getCommands")) {
            // Only a command labelled exactly "OK" is sent. If there is none, the text is set and
            // nothing else happens.
            if (((javax.microedition.lcdui.Command) c).getLabel().equals("OK")) {
                javax.microedition.lcdui.CommandListener l = (javax.microedition.lcdui.CommandListener) listener.invoke(box);
                // The listener runs under the canvas lock, as game input does.
                onGameThread(() -> {
                    l.commandAction((javax.microedition.lcdui.Command) c, box);
                    return null;
                });
            }
        }
    }

    /**
     * From the login screen of a fresh start (no saved guest): quick play (fire), the creation scene's cut-scene, the
     * fighter under the cursor (fire = OK), the name typed in the field's TextBox (tap the field, OK = create, -126/0),
     * then the tutorial fight: walk to the marked enemy and attack it (fire) until the scene confirms (-126/1) and the
     * server's -12 opens the world. Returns when GameCanvas.currentScreen == GameCanvas.gameWorld.
     */
    public static void enterWorld(String name) throws Exception {
        key(-5);
        waitFor("the creation scene", () -> get("GameCanvas", "currentScreen") == get("GameCanvas", "battleScreen"), 30);
        waitFor("the fighter pick", () -> Boolean.TRUE.equals(get("BattleScene", "commandPhase")), 120);
        key(-5);
        waitFor("the name field", () -> Boolean.TRUE.equals(get("BattleScene", "menuOpen")), 60);
        Object field = get("BattleScene", "menuWindow");
        // The tap lands 10 px right of and 5 px below the field's corner, inside it.
        tap((Integer) get(field, "x") + 10, (Integer) get(field, "y") + 5);
        typeInTextBox(name);
        waitFor("the tutorial fight", () -> Boolean.TRUE.equals(get("BattleScene", "battleActive")), 30);
        Object scene = get("GameCanvas", "battleScreen");
        // The whole fight gets 180 s, checked once per round.
        long end = System.currentTimeMillis() + 180000;
        while (get("GameCanvas", "currentScreen") != get("GameCanvas", "gameWorld")) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the world");
            }
            Object me = get("GameScreen2", "currentMap");
            Object enemy = get(scene, "focusTarget");
            // The player acts only while this scene shows sub-phase 3 with both fighters present;
            // otherwise the loop waits 500 ms and looks again.
            if (get("GameCanvas", "currentScreen") == scene && (Byte) get(scene, "subPhase") == 3 && me != null && enemy != null) {
                int dx = (Integer) get(enemy, "posX") - (Integer) get(me, "posX");
                if (Math.abs(dx) > 30) {
                    // If the enemy is more than 30 px away, walk toward it for 400 ms (-4 when it
                    // is to the right, -3 when left); within 30 px, fire.
                    hold(dx > 0 ? -4 : -3, 400);
                } else {
                    key(-5);
                }
            } else {
                Thread.sleep(500);
            }
        }
    }
}
