package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import org.junit.Test;

/** An account with characters: the character list (CharSelectScreen) on the next start */
public class CharListTest {

    @Test
    public void theNextStartListsTheCharactersAndEntersTheWorldWithThePickedOneOrGoesBack() throws Exception {
        start();
        enterWorld("ann");
        // a second character on the same account, with the creation scene's own requests (-126/0, -126/1)
        Object cmds = call("ServerCommands", "getInstance");
        // Both requests are needed: the name with class byte 3, then the confirmation. Completion
        // is seen when the local player's name turns to bob.
        call(cmds, "sendCreateChar", "bob", (byte) 3);
        call(cmds, "sendCreateCharConfirm");
        waitFor("the second character", () -> "bob".equals(get(get("GameScreen2", "currentMap"), "name")), 30);

        restart();
        Object list = get("CharSelectScreen", "charList");
        key(-5); // quick play with the saved guest login
        waitFor("the character list", () -> get("GameCanvas", "currentScreen") == get("GameCanvas", "shopScreen"), 30);
        assertEquals(2, call(list, "size"));
        assertEquals("ann", get(call(list, "get", 0), "name"));
        Object screen = get("GameCanvas", "shopScreen");
        key(-4);
        // The cursor starts at 0, and each -4 moves it down one.
        assertEquals((byte) 1, get(screen, "cursor"));
        key(-4);
        // With two characters the last index is 1, so a further -4 leaves it there.
        assertEquals("the cursor stops at the last character", (byte) 1, get(screen, "cursor"));
        key(-3);
        assertEquals((byte) 0, get(screen, "cursor"));

        // Back must return to the login screen, and quick play from there reopens the list.
        key(-7); // Back
        waitFor("the login screen", () -> get("GameCanvas", "currentScreen") == get("GameCanvas", "mainMenu"), 10);
        key(-5);
        waitFor("the character list", () -> get("GameCanvas", "currentScreen") == get("GameCanvas", "shopScreen"), 30);
        key(-4);
        key(-6); // Play with the second character (-12)
        waitFor("the world", () -> get("GameCanvas", "currentScreen") == get("GameCanvas", "gameWorld"), 30);
        assertEquals("bob", get(get("GameScreen2", "currentMap"), "name"));
    }
}
