package unnamed;

import static unnamed.GameHarness.*;
import org.junit.Test;
import javax.microedition.lcdui.*;

public class KProbeTest {
    static String st() throws Exception {
        Object bs = get("GameCanvas", "battleScreen");
        return "scr=" + get("GameCanvas", "currentScreen").getClass().getSimpleName()
            + " ph=" + get(bs, "phase") + " sub=" + get(bs, "subPhase") + " step=" + get(bs, "step")
            + " cmd=" + get("BattleScene", "commandPhase") + " menu=" + get("BattleScene", "menuOpen")
            + " dlg=" + get("BattleScene", "dialogShown") + " act=" + get("BattleScene", "battleActive")
            + " sel=" + get(bs, "selectedIndex") + " bubbleFin=" + get(get("GameCanvas", "speechBubble"), "finished")
            + " cur=" + get("GameScreen2", "currentMap") + " ended=" + get("BattleScene", "battleEnded") + " hp=" + hp();
    }
    static String obj(Object o) throws Exception {
        if (o == null) return "null";
        return "[x=" + get(o, "posX") + " y=" + get(o, "posY") + " hx=" + get(o, "homeX") + " vx=" + get(o, "velocityX") + " fall=" + get(o, "isFalling") + " jump=" + get(o, "isJumping") + " atk=" + get(o, "isAttacking") + " st=" + get(o, "animState") + " hp=" + get(o, "hpTarget") + " dead=" + get(o, "isDead") + " lock=" + call(o, "isMovementLocked") + " hit=" + get(o, "hitFlag") + " fx=" + call(get(o, "effects"), "size") + " mf=" + get(o, "moveFrames") + " id=" + get(o, "id") + " ty=" + get(o, "type") + "]";
    }
    static String hp() throws Exception {
        Object[] mi = (Object[]) get("BattleScene", "menuItems");
        String r = "";
        if (mi != null) for (Object o : mi) r += get(o, "hpTarget") + (Boolean.TRUE.equals(get(o, "isDead")) ? "D " : " ");
        Object c = get("GameScreen2", "currentMap");
        if (c != null) r += " me=" + get(c, "hpTarget") + " " + get(c, "isDead");
        return r;
    }
    @Test
    public void probe() throws Exception {
        start();
        key(-5);
        waitFor("pick", () -> Boolean.TRUE.equals(get("BattleScene", "commandPhase")), 120);
        System.out.println("A " + st() + " touch=" + get("GameCanvas", "hasPointerEvents"));
        key(-4); key(-4);
        System.out.println("B " + st());
        key(-5);
        waitFor("menu", () -> Boolean.TRUE.equals(get("BattleScene", "menuOpen")), 60);
        Object mw = get("BattleScene", "menuWindow");
        Object bs = get("GameCanvas", "battleScreen");
        Object p1 = get(bs, "pageOne");
        System.out.println("C " + st() + " mw=" + get(mw, "x") + "," + get(mw, "y") + "," + get(mw, "width") + "," + get(mw, "height") + " text=" + get(mw, "text")
          + " p1=" + get(p1, "posX") + "," + get(p1, "posY") + "," + get(p1, "width") + "," + get(p1, "height") + " top=" + get(bs, "topPanel") + " mid=" + get(bs, "midPanel"));
        tap((Integer) get(mw, "x") + 10, (Integer) get(mw, "y") + 5);
        Thread.sleep(500);
        Displayable d = Display.getDisplay(org.microemu.MIDletBridge.getCurrentMIDlet()).getCurrent();
        System.out.println("D " + d + " " + st());
        TextBox box = (TextBox) d;
        box.setString("kira");
        java.lang.reflect.Method gl = Displayable.class.getDeclaredMethod("getCommandListener");
        gl.setAccessible(true);
        CommandListener l = (CommandListener) gl.invoke(box);
        java.util.Vector cmds = (java.util.Vector) call(box, "getCommands");
        for (Object c : cmds) if (((Command) c).getLabel().equals("OK")) l.commandAction((Command) c, box);
        System.out.println("E " + Display.getDisplay(org.microemu.MIDletBridge.getCurrentMIDlet()).getCurrent());
        waitFor("fight", () -> Boolean.TRUE.equals(get("BattleScene", "battleActive")), 30);
        Object canvas = get("com.team.supertictactoe.GameMidlet", "canvas");
        for (int i = 0; i < 100; i++) {
            Object me = get("GameScreen2", "currentMap");
            Object ft = get(get("GameCanvas", "battleScreen"), "focusTarget");
            System.out.println(i + " " + st() + " mex=" + (me == null ? null : get(me, "posX") + "," + get(me, "posY") + " st=" + get(me, "animState")) + " ft=" + (ft == null ? null : get(ft, "posX") + "," + get(ft, "hpTarget")) + " pl=" + get("GameScreen2", "player") + " scr=" + get("GameCanvas", "currentScreen").getClass().getSimpleName() + " EL=" + call(get("EntityList", "enemyEntities"), "size") + "," + call(get("EntityList", "playerEntities"), "size") + " LF=" + obj(get("BattleScene", "leftFighter")) + " BL=" + obj(get("BattleScene", "bossLeft")) + " BR=" + obj(get("BattleScene", "bossRight")));
            if (me != null && ft != null && Math.abs((Integer) get(me, "posX") - (Integer) get(ft, "posX")) > 30) {
                int dir = (Integer) get(me, "posX") < (Integer) get(ft, "posX") ? -4 : -3;
                call(canvas, "keyPressed", dir); Thread.sleep(700); call(canvas, "keyReleased", dir);
            } else {
                key(-5); Thread.sleep(400);
            }
        }
    }
}
