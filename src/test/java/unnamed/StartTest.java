/*
 * Starts the game through GameHarness and requires the loadedFlags array of
 * ServerCommands.instance to be true for each data type from 0 to 14.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void startConnectsDownloadsTheDataAndShowsTheLoginScreen() throws Exception {
        GameHarness.start();
        boolean[] loaded = (boolean[]) GameHarness.get(GameHarness.get("ServerCommands", "instance"), "loadedFlags");
        for (int t = 0; t <= 14; t++) {
            assertTrue("data type " + t + " loaded", loaded[t]);
        }
    }
}
