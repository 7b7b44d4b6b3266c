package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Second starts of the game (a new MIDlet on the same record stores), in one test: the steps build on each other */
public class RestartTest {

    private static int[] storedDataVersions() throws Exception {
        int[] v = new int[15];
        for (int t = 0; t < 15; t++) {
            // Opening with false throws if a store is missing, so all 15 types, MAIN_data0 to
            // MAIN_data14, must exist.
            RecordStore rs = RecordStore.openRecordStore("MAIN_data" + t, false);
            // RMS raises a store's version on each change. Equal versions mean nothing was
            // written; a higher one means it was stored again.
            v[t] = rs.getVersion();
            rs.closeRecordStore();
        }
        return v;
    }

    private static boolean allLoaded() {
        // Each type has one flag, and all of them must be set.
        boolean[] loaded = (boolean[]) GameHarness.get(GameHarness.get("ServerCommands", "instance"), "loadedFlags");
        for (boolean b : loaded) {
            if (!b) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void storedDataAndLoginAreReusedAndANewDataVersionIsDownloaded() throws Exception {
        GameHarness.start();
        assertTrue(allLoaded());
        assertEquals(100, GameHarness.get("LoadingScreen", "progress"));
        int[] first = storedDataVersions();

        // quick play as a guest: the server's new guest name and password are stored
        GameHarness.tap(GameHarness.get(GameHarness.get("GameCanvas", "mainMenu"), "loginButton"), () -> GameHarness.get("GameCanvas", "overlay") != null
                || GameHarness.get("GameCanvas", "currentScreen") != GameHarness.get("GameCanvas", "mainMenu"));
        GameHarness.waitFor("the guest login", () -> GameHarness.get("GameCanvas", "currentScreen") == GameHarness.get("GameCanvas", "battleScreen"), 20);
        String guest = (String) GameHarness.get("LoginMenuScreen", "savedUser");
        String pass = (String) GameHarness.get("LoginMenuScreen", "savedPassword");
        assertTrue(guest, guest.startsWith("guest"));

        // second start, same data versions: everything is loaded from the record stores, nothing is stored again
        GameHarness.restart();
        assertTrue(allLoaded());
        assertArrayEquals(first, storedDataVersions());
        // After the second start, the data version is 3.
        assertEquals((short) 3, GameHarness.get("ServerCommands", "dataVersion0"));
        // and the login is remembered: the name button plays on with the stored guest
        Object menu = GameHarness.get("GameCanvas", "mainMenu");
        assertEquals(guest, GameHarness.get("LoginMenuScreen", "savedUser"));
        assertEquals(pass, GameHarness.get("LoginMenuScreen", "savedPassword"));
        // A saved login puts the name button in the bottom panel.
        assertSame(GameHarness.get(menu, "nameButton"), GameHarness.get(menu, "bottomPanel"));
        GameHarness.tap(GameHarness.get(menu, "nameButton"), () -> GameHarness.get("GameCanvas", "overlay") != null
                || GameHarness.get("GameCanvas", "currentScreen") != menu);
        GameHarness.waitFor("the stored guest's login", () -> GameHarness.get("GameCanvas", "currentScreen") == GameHarness.get("GameCanvas", "battleScreen"), 20);
        assertEquals(guest, GameHarness.get("LoginMenuScreen", "savedUser"));

        // a server with a new data version: every type is downloaded and stored again
        int port = GameHarness.PORT + 3;
        // With this stub, dataVersion0 is expected to read 4 after the restart.
        Process stub = GameHarness.startStub(port, 4);
        try {
            // The restarted game reads its server port from this property.
            System.setProperty("server.port", "" + port);
            // The set is filled from the watcher thread while the restart runs. A TreeSet also
            // keeps each sampled value only once.
            java.util.Set<Object> shown = java.util.Collections.synchronizedSet(new java.util.TreeSet<>());
            Thread watch = new Thread(() -> {
                while (!Thread.interrupted()) {
                    try {
                        shown.add(GameHarness.get("LoadingScreen", "progress"));
                        Thread.sleep(5);
                    } catch (Exception e) {
                        // Thread.sleep clears the interrupt flag when it throws, so the loop test
                        // would miss it; this return ends the watcher. Other exceptions are
                        // ignored and sampling goes on.
                        if (e instanceof InterruptedException) {
                            return;
                        }
                    }
                }
            });
            watch.start();
            GameHarness.restart();
            watch.interrupt();
            assertTrue(allLoaded());
            // the loading screen's percentage climbed through values between 0 and 100
            assertTrue(shown.toString(), shown.stream().anyMatch(p -> (Integer) p > 0 && (Integer) p < 100));
            int[] third = storedDataVersions();
            // Every type must be newer than after the first start, not just changed.
            for (int t = 0; t < 15; t++) {
                assertTrue("type " + t + " stored again", third[t] > first[t]);
            }
            assertEquals((short) 4, GameHarness.get("ServerCommands", "dataVersion0"));

            // an update of the game (another stored game version) wipes the stored data but keeps the saved login
            RecordStore rs = RecordStore.openRecordStore("MAIN_gameversion", false);
            // The bytes are a two-byte length 3 followed by three characters, the layout
            // DataOutputStream.writeUTF writes.
            byte[] older = {0, 3, '0', '.', '9'};
            rs.setRecord(1, older, 0, older.length);
            rs.closeRecordStore();
            GameHarness.restart();
            assertTrue(allLoaded());
            // The saved login survives the wipe of the stored data.
            assertEquals(guest, GameHarness.get("LoginMenuScreen", "savedUser"));
        } finally {
            stub.destroy();
        }
    }
}
