package unnamed;

import static unnamed.GameHarness.*;
import org.junit.Test;

public class KProbeTest {
    static String st() throws Exception {
        Object bs = get("GameCanvas", "battleScreen");
        return "scr=" + get("GameCanvas", "currentScreen").getClass().getSimpleName()
            + " ph=" + get(bs, "phase") + " sub=" + get(bs, "subPhase") + " step=" + get(bs, "step")
            + " cmd=" + get("BattleScene", "commandPhase") + " menu=" + get("BattleScene", "menuOpen")
            + " dlg=" + get("BattleScene", "dialogShown") + " act=" + get("BattleScene", "battleActive")
            + " sel=" + get(bs, "selectedIndex") + " bubbleFin=" + get(get("GameCanvas", "speechBubble"), "finished")
            + " cur=" + get("GameScreen2", "currentMap") + " " + obj(get("BattleScene", "leftFighter")) + " side=" + obj(get("BattleScene", "sideTarget"));
    }
    static String obj(Object o) {
        if (o == null) return "null";
        return "[x=" + get(o, "posX") + " y=" + get(o, "posY") + " hx=" + get(o, "homeX") + " vx=" + get(o, "velocityX") + " fall=" + get(o, "isFalling") + " jump=" + get(o, "isJumping") + " spd=" + get(o, "moveSpeed") + " st=" + get(o, "animState") + "]";
    }
    @Test
    public void probe() throws Exception {
        start();
        key(-5);
        for (int i = 0; i < 120; i++) {
            System.out.println(i + " " + st());
            Thread.sleep(1000);
        }
    }
}
