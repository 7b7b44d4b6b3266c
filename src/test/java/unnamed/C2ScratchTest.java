package unnamed;

import static unnamed.GameHarness.*;
import org.junit.Test;

public class C2ScratchTest {
    static void st(String w) { System.out.println("C2> " + w + " items " + get("ItemSlotManager", "itemCount") + " btnOn " + get("InGameHud", "skillButtonOn") + " fire " + get("InGameHud", "fireX") + "," + get("InGameHud", "fireY") + " mode " + get("InGameHud", "skillMode") + " toggle " + get("InGameHud", "fireToggle") + " skillEn " + get("InGameHud", "skillEnabled") + " fireEn " + get("InGameHud", "fireEnabled") + " ptr " + ((int[]) get("GameCanvas", "pointerX"))[0] + "," + ((int[]) get("GameCanvas", "pointerY"))[0]); }
    @Test
    public void toggle() throws Exception {
        CombatTest.enter();
        Thread.sleep(2000);
        st("before");
        Object canvas = get("com.team.supertictactoe.GameMidlet", "canvas");
        call(canvas, "pointerPressed", 67, 157);
        for (int i = 0; i < 4; i++) { Thread.sleep(40); st("pressed"); }
        call(canvas, "pointerReleased", 67, 157);
        Thread.sleep(300);
        st("after");
    }
}
