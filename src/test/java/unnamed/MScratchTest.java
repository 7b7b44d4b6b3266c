package unnamed;

import static unnamed.GameHarness.*;
import org.junit.Test;

public class MScratchTest {
    static String st() throws Exception {
        Object p = get("GameScreen2", "currentMap");
        return "scr=" + get("GameCanvas", "currentScreen").getClass().getSimpleName()
            + " map=" + get(get("GameCanvas", "tileMap"), "mapId")
            + (p == null ? "" : " pos=" + get(p, "posX") + "," + get(p, "posY") + " hid=" + get(p, "isHidden") + " st=" + get(p, "animState") + " gold=" + get(p, "gold"))
            + " paused=" + get("MessageDispatcher", "paused") + " tp=" + call(get("Teleport", "teleports"), "size")
            + " cam=" + get(get("MainScreen", "fontNormal"), "position") + "," + get(get("MainScreen", "fontNormal"), "offset");
    }
    interface VectorListSize {}
    static void hold(int key, String what, Condition c, int sec) throws Exception {
        Object canvas = get("com.team.supertictactoe.GameMidlet", "canvas");
        call(canvas, "keyPressed", key);
        long end = System.currentTimeMillis() + sec * 1000L;
        while (System.currentTimeMillis() < end) { System.out.println(what + " " + st()); if (c.holds()) break; Thread.sleep(300); }
        call(canvas, "keyReleased", key);
    }
    static void watch(String what, int n, int ms) throws Exception { for (int i = 0; i < n; i++) { System.out.println(what + i + " " + st()); Thread.sleep(ms); } }
    static int mapId() { return ((Number) get(get("GameCanvas", "tileMap"), "mapId")).intValue(); }
    @Test
    public void probe() throws Exception {
        start();
        key(-5);
        Thread.sleep(4000);
        Object sc = get("ServerCommands", "instance");
        call(sc, "sendCreateChar", "mtest", (byte) 1);
        Thread.sleep(1500);
        call(sc, "sendCreateCharConfirm");
        set("BattleScene", "battleEnded", false);
        watch("E", 5, 1000);
        hold(-4, "R", () -> mapId() == 1, 20);
        watch("A", 30, 300);
        hold(-3, "L", () -> mapId() == 0, 20);
        watch("B", 30, 300);
    }
}
