package unnamed;

import java.util.Vector;
import org.junit.Test;

public class C2ScratchTest {
    static void p(Object o) { System.out.println("C2> " + o); }
    static Vector v(Object vl) { return (Vector) GameHarness.get(vl, "items"); }

    static void dump() {
        Object me = GameHarness.get("GameScreen2", "currentMap");
        p("me x " + GameHarness.get(me, "posX") + " hp " + GameHarness.get(me, "hpTarget") + " mp " + GameHarness.get(me, "mpTarget") + " dead " + GameHarness.get(me, "isDead") + " state " + GameHarness.get(me, "animState") + " target " + GameHarness.get("GameScreen2", "player") + " screen " + GameHarness.get("GameCanvas", "currentScreen").getClass().getSimpleName() + " overlay " + GameHarness.get("GameCanvas", "overlay"));
        for (Object o : v(GameHarness.get("GameScreen2", "playerList"))) {
            p("  " + o.getClass().getSimpleName() + " id " + GameHarness.get(o, "id") + " type " + GameHarness.get(o, "type") + " x " + GameHarness.get(o, "posX") + "," + GameHarness.get(o, "posY") + " hp " + GameHarness.get(o, "hpTarget") + " dead " + GameHarness.get(o, "isDead") + " vis " + GameHarness.get(o, "isVisible"));
        }
    }

    @Test
    public void explore() throws Exception {
        GameHarness.start();
        GameHarness.call(GameHarness.get("GameCanvas", "mainMenu"), "login", true, "", "");
        GameHarness.waitFor("creation", () -> GameHarness.get("GameCanvas", "currentScreen") == GameHarness.get("GameCanvas", "battleScreen"), 30);
        Object sc = GameHarness.call("ServerCommands", "getInstance");
        GameHarness.call(sc, "sendCreateChar", "c2hero", (byte) 1);
        Thread.sleep(1000);
        GameHarness.call(sc, "sendCreateCharConfirm");
        GameHarness.waitFor("world", () -> GameHarness.get("GameCanvas", "currentScreen") == GameHarness.get("GameCanvas", "gameWorld")
            && !Boolean.TRUE.equals(GameHarness.get(GameHarness.get("GameCanvas", "tileMap"), "needsReload")), 60);
        GameHarness.set("BattleScene", "battleEnded", false);
        Thread.sleep(2000);
        Object me = GameHarness.get("GameScreen2", "currentMap");
        Object[] slots = (Object[]) GameHarness.get("Player", "hotbarSlots");
        for (int i = 0; i < slots.length; i++) { Object t = GameHarness.get(slots[i], "template"); p("slot " + i + " tpl " + (t == null ? null : GameHarness.get(t, "skillId")) + " item " + GameHarness.get(slots[i], "item")); }
        p("active " + v(GameHarness.get("Player", "activeSkills")).size() + " group " + GameHarness.get(me, "group"));
        dump();
        for (int k = 0; k < 20 && !(GameHarness.get("GameScreen2", "player") instanceof Object && GameHarness.get("GameScreen2", "player") != null && GameHarness.get("GameScreen2", "player").getClass().getSimpleName().equals("MeleeMonster")); k++) {
            GameHarness.key(-4);
            p("walk x " + GameHarness.get(me, "posX") + " target " + GameHarness.get("GameScreen2", "player"));
        }
        p("locked " + GameHarness.get(me, "isLocked") + " resp " + GameHarness.get(me, "isRespawning") + " mvlock " + GameHarness.call(me, "isMovementLocked") + " falling " + GameHarness.get(me, "isFalling") + " inprog " + GameHarness.get(me, "skillInProgress") + " canAttack " + GameHarness.call(me, "canAttack", GameHarness.get("GameScreen2", "player")));
        GameHarness.call(me, "castSkill", 0);
        p("binding " + GameHarness.get(me, "slotBinding") + " frames " + GameHarness.get(me, "moveFrames"));
        for (int q = 0; q < 15; q++) { Object mf = GameHarness.get(me, "moveFrames"); p("st " + GameHarness.get(me, "animState") + " mf " + (mf == null ? null : GameHarness.get(mf, "frameIndex") + "/" + GameHarness.get(mf, "frameCount") + " hit " + GameHarness.get(mf, "hitFrame") + " kind " + GameHarness.get(mf, "kind"))); Thread.sleep(40); }
        p("binding " + GameHarness.get(me, "slotBinding") + " frames " + GameHarness.get(me, "moveFrames"));
        for (int k = 0; k < 4; k++) {
            GameHarness.key(-5);
            Thread.sleep(1200);
            dump();
        }
    }
}
