package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class NpcQuestTest {

    static Object me() {
        return GameHarness.get("GameScreen2", "currentMap");
    }

    static void enter() throws Exception {
        GameHarness.start();
        Object sc = GameHarness.call("ServerCommands", "getInstance");
        GameHarness.call(sc, "sendLogin", (byte) 0, "", "");
        GameHarness.waitFor("creation", () -> GameHarness.get("GameCanvas", "currentScreen") == GameHarness.get("GameCanvas", "battleScreen"), 20);
        GameHarness.call(sc, "sendCreateChar", "npcq", (byte) 1);
        GameHarness.call(sc, "sendCreateCharConfirm");
        GameHarness.waitFor("world", () -> me() != null && GameHarness.get("GameCanvas", "currentScreen") == GameHarness.get("GameCanvas", "gameWorld"), 30);
        GameHarness.set("BattleScene", "battleEnded", false);
    }

    @Test
    public void explore() throws Exception {
        enter();
        Thread.sleep(3000);
        Object list = GameHarness.get("GameScreen2", "playerList");
        int n = (Integer) GameHarness.call(list, "size");
        for (int i = 0; i < n; i++) {
            Object o = GameHarness.call(list, "get", i);
            System.out.println("OBJ " + o.getClass().getSimpleName() + " id=" + GameHarness.get(o, "id") + " type=" + GameHarness.get(o, "type") + " x=" + GameHarness.get(o, "posX") + " y=" + GameHarness.get(o, "posY"));
        }
        System.out.println("FOCUS " + GameHarness.get("GameScreen2", "player") + " tile=" + GameHarness.get("TileMap", "tileSize") + " hasPointer=" + GameHarness.get("GameCanvas", "hasPointerEvents"));
        Object cam = GameHarness.get("MainScreen", "fontNormal");
        int cx = (Integer) GameHarness.get(cam, "position"), cy = (Integer) GameHarness.get(cam, "offset");
        System.out.println("CAM " + cx + "," + cy + " scale=" + GameHarness.get("ScaledGraphics", "scale"));
        GameHarness.tap(52 - cx, 178 - cy);
        Thread.sleep(500);
        System.out.println("FOCUS2 " + GameHarness.get("GameScreen2", "player"));
        GameHarness.tap(52 - cx, 178 - cy);
        Thread.sleep(1000);
        System.out.println("POPUP0 active=" + GameHarness.get(GameHarness.get("GameCanvas", "popupMenu"), "active"));
        GameHarness.call(GameHarness.get("GameScreen2", "player"), "onEnter");
        Object pm = GameHarness.get("GameCanvas", "popupMenu");
        GameHarness.waitFor("menu", () -> Boolean.TRUE.equals(GameHarness.get(pm, "active")), 5);
        System.out.println("SEL0 " + GameHarness.get(pm, "selectedIndex"));
        while ((Integer) GameHarness.get(pm, "selectedIndex") < 2) GameHarness.key(-4);
        System.out.println("SEL " + GameHarness.get(pm, "selectedIndex"));
        GameHarness.key(-5);
        System.out.println("SCREEN " + GameHarness.get("GameCanvas", "currentScreen"));
        Thread.sleep(1500);
        System.out.println("POPUP active=" + GameHarness.get(pm, "active") + " title=" + GameHarness.get(pm, "title"));
        Object items = GameHarness.get(pm, "menuItems");
        for (int i = 0; i < (Integer) GameHarness.call(items, "size"); i++) System.out.println("ITEM " + GameHarness.get(GameHarness.call(items, "get", i), "text"));
        GameHarness.key(-5);
        Thread.sleep(1500);
        System.out.println("POPUP active=" + GameHarness.get(pm, "active") + " title=" + GameHarness.get(pm, "title"));
        Object qs = GameHarness.get("Player", "quests");
        for (int i = 0; i < (Integer) GameHarness.call(qs, "size"); i++) { Object q = GameHarness.call(qs, "get", i); System.out.println("QUEST " + GameHarness.get(q, "questId") + " st=" + GameHarness.get(q, "stateType") + " qt=" + GameHarness.get(q, "questType")); }
    }
}
