package unnamed;

import static unnamed.GameHarness.*;
import org.junit.Test;

public class C2ScratchTest {
    @Test
    public void dbg() throws Exception {
        CombatTest.enter();
        Thread.sleep(2000);
        Object me = CombatTest.me;
        System.out.println("C2> group " + get(me, "group") + " level " + get(me, "level") + " items " + get("ItemSlotManager", "itemCount") + " auto " + get("InGameHud", "autoAttackEnabled") + " btnOn " + get("InGameHud", "skillButtonOn") + " hp/mpCount " + get("Player", "hpCount") + "/" + get("Player", "mpCount") + " battleEnded " + get("BattleScene", "battleEnded") + " lastSlot " + get("ServerCommands", "lastSlot"));
        for (Object sk : CombatTest.items(get("Skill", "paintActive"))) System.out.println("C2> paint " + get(sk, "id") + " grp " + get(sk, "groupId") + " lvl " + get(sk, "level") + " eff " + get(sk, "effect") + " rank " + get(sk, "rank") + " en " + get(sk, "enabled") + " tgt " + get(sk, "target"));
        for (Object sk : CombatTest.items(get("Player", "activeSkills"))) System.out.println("C2> act " + get(sk, "id"));
        for (Object o : CombatTest.items(get("GameScreen2", "playerList"))) System.out.println("C2> obj " + o.getClass().getSimpleName() + " " + get(o, "id") + " x " + get(o, "posX") + "," + get(o, "posY") + " dead " + get(o, "isDead"));
    }
}
