/*
 * Drives one game session through combat by reflection. enter() starts the game once and keeps the
 * player's own sprite in `me`. Tests run in name order and build on each other: the kill in a_
 * leaves the energy gauge that e_ reads, c_ kills and revives the player, and f_ spends the skill
 * points the earlier kills earned. Helpers find monsters (type 1, not dead), drops and the current
 * target in GameScreen2.playerList. Each check polls with waitFor because the game and the server
 * answer over several frames.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Targeting, attacks and skills, kills and drops, death and respawn, PK flag, overpower, skill upgrades. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest {

    /**
     * The player's own sprite (GameScreen2.currentMap, not GameScreen2.player, which holds the
     * target). It is read once the map has loaded and is used for positions, HP, energy and stats.
     */
    static Object me;

    @BeforeClass
    public static void enter() throws Exception {
        // start() returns at once if the server is already running, so a class that runs later in
        // the same JVM reuses the started game.
        start();
        enterWorld("fighter");
        // Positions are meaningless while the tile map reloads. A RuntimeException thrown while
        // reading the flag is swallowed by waitFor, which then tries again.
        waitFor("the map", () -> !(Boolean) get(get("GameCanvas", "tileMap"), "needsReload"), 30);
        me = get("GameScreen2", "currentMap");
    }

    static Vector items(Object vectorList) {
        return (Vector) get(vectorList, "items");
    }

    static Object target() {
        return get("GameScreen2", "player");
    }

    /**
     * Skips dead entries with the same id, so after a kill it finds only the respawned monster, or
     * null until that monster appears.
     */
    static Object monster(int uid) {
        for (Object o : items(get("GameScreen2", "playerList"))) {
            if ((Integer) get(o, "id") == uid && (Byte) get(o, "type") == 1 && !(Boolean) get(o, "isDead")) {
                return o;
            }
        }
        return null;
    }

    /** Walks right (key 6 / right) until the nearest live monster becomes the target */
    static Object walkToMonster() throws Exception {
        // Up to 60 presses of the right key, each at least 300 ms plus two frames. It stops once
        // the target is a live monster less than 30 px away, e.g. target at 140 and player at 115
        // gives 25, which is close enough.
        for (int i = 0; i < 60; i++) {
            Object t = target();
            if (t != null && (Byte) get(t, "type") == 1 && !(Boolean) get(t, "isDead")
                    && Math.abs((Integer) get(t, "posX") - (Integer) get(me, "posX")) < 30) {
                return t;
            }
            key(-4);
        }
        throw new AssertionError("no monster became the target");
    }

    /**
     * Matches on the simple class name, which needs no lookup through the game's class loader; the
     * first match wins and the result is null when nothing lies on the ground.
     */
    static Object drop() {
        for (Object o : items(get("GameScreen2", "playerList"))) {
            if (o.getClass().getSimpleName().equals("FloatingItem")) {
                return o;
            }
        }
        return null;
    }

    /** No other live monster within a tap's reach (16 px) */
    static boolean alone(Object mob) {
        // The gap is strict: a monster exactly 16 px away does not count as near.
        for (Object o : items(get("GameScreen2", "playerList"))) {
            if (o != mob && (Byte) get(o, "type") == 1 && !(Boolean) get(o, "isDead")
                    && Math.abs((Integer) get(o, "posX") - (Integer) get(mob, "posX")) < 16) {
                return false;
            }
        }
        return true;
    }

    static int hp(Object o) {
        // Every HP check in this class reads hpTarget.
        return (Integer) get(o, "hpTarget");
    }

    @Test
    public void a_selectKeyTargetsAttacksAndKillsAMonsterWhichDropsAnItem() throws Exception {
        Object mob = walkToMonster();
        int uid = (Integer) get(mob, "id");
        // HP before the first hit; the wait below passes on any drop from this value.
        int full = hp(mob);
        key(-5);
        waitFor("the server's damage (M 6)", () -> hp(mob) < full, 5);
        assertTrue("its HP bar is shown", (Boolean) get(mob, "showHpBar"));
        // Hotbar slot 0 holds the skill that the select key fires; its cooldown is looked up by
        // skill id.
        Object skill = get(((Object[]) get("Player", "hotbarSlots"))[0], "template");
        assertFalse("the skill is cooling down", (Boolean) call(call("Cooldown", "getCooldown", ((Short) get(skill, "skillId")).intValue()), "isReady"));
        // At most 40 attacks 900 ms apart (over 36 s). The loop ends early once the monster is
        // dead.
        for (int i = 0; i < 40 && !(Boolean) get(mob, "isDead"); i++) {
            key(-5);
            Thread.sleep(900);
        }
        assertTrue("the monster died (M 8)", (Boolean) get(mob, "isDead"));
        waitFor("the HUD's Lv.1+20.00% (G 1: 20 of 100 xp)", () -> (Integer) get(me, "statExp") == 2000, 5);
        InventoryTest.openInventory();                          // the bag: its panel shows the gold (500 + 5 a kill) and the premium coins
        waitFor("the bag's panel", () -> (Integer) get("Player", "xpDisplay") == 505 && (Integer) get("Player", "xpShown") == 5, 5);
        closeTab();
        // The dead sprite must disappear before the respawn check, so that monster(uid) cannot
        // match a stale entry.
        waitFor("the dead monster to fall off the map", () -> !(Boolean) get(mob, "isVisible"), 10);
        waitFor("the monster to respawn (M 34) in place of the dead one", () -> monster(uid) != null, 15);
        Object drop = null;
        // Polls up to 5 s (50 × 100 ms) for a FloatingItem.
        for (int i = 0; i < 50 && (drop = drop()) == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull("its drop lies on the ground (M 12)", drop);
        // A separate final copy for the lambdas, because `drop` is reassigned in the loop above.
        Object item = drop;
        // the drop slides along the ground until it meets a wall; then walk onto it (keys left/right)
        waitFor("the drop to come to rest", () -> (Integer) get(item, "velocityX") == 0, 20);
        // Walks toward the drop (left key -3 if it lies to the left, else right -4) until drop()
        // stops returning this item, at most 60 presses.
        for (int i = 0; i < 60 && drop() == item; i++) {
            key((Integer) get(item, "posX") < (Integer) get(me, "posX") ? -3 : -4);
        }
        assertNull("picked up (M 12/0) and removed (M 4)", drop());
        assertEquals("the energy gauge grew (G 1)", 25, ((Short) get(me, "energy")).intValue());
    }

    @Test
    public void b_eachHotbarSkillHitsTheTarget() throws Exception {
        int[] keys = {'1', '3', '9', '7'};                      // hotbar slots 2..5 (slot 1 is the select key)
        for (int k : keys) {
            // Walks to a monster again for each key, since the last one may have died or moved.
            Object mob = walkToMonster();
            int before = hp(mob);
            key(k);
            waitFor("the skill on key " + (char) k + " to hit (M 6)", () -> hp(mob) < before, 5);
        }
    }

    @Test
    public void c_deathOpensTheRespawnDialogAndReviveHereRespawns() throws Exception {
        call(call("ServerCommands", "getInstance"), "sendChat", "/die");   // the stand-in server's test hook
        waitFor("death (M 8)", () -> (Boolean) get(me, "isDead"), 5);
        // The death dialog counts as open once the overlay's menu holds the HUD's hpBarButton,
        // which is also the button tapped to revive.
        waitFor("the death dialog (M 30)", () -> get("GameCanvas", "overlay") != null
                && items(get(get("GameCanvas", "overlay"), "menuItems")).contains(get("InGameHud", "hpBarButton")), 5);
        // suppressUntil is sampled so the wait can see it grow, which marks the keep-alive while
        // the player is dead.
        long ping = (Long) get("InGameHud", "suppressUntil");
        waitFor("the keep-alive (P -10) while dead", () -> (Long) get("InGameHud", "suppressUntil") > ping, 5);
        tap(get("InGameHud", "hpBarButton"));
        waitFor("the respawn (M 23)", () -> !(Boolean) get(me, "isDead"), 5);
        // Integer division: hpMax 151 expects 75.
        assertEquals("revived here with half HP", (Integer) get(me, "hpMax") / 2, hp(me));
        assertTrue("the touch controls are back", (Boolean) get("InGameHud", "autoAttackEnabled"));
    }

    @Test
    public void d_pkFlagMenuSetsTheFlag() throws Exception {
        // This pointer press on the effects object opens GameCanvas.popupMenu. Its first entry
        // carries the flag value in commandParam.
        call(get("GameScreen2", "effects"), "onPointerPress", 6, 0);
        Object flag = items(get(get("GameCanvas", "popupMenu"), "menuItems")).get(0);
        int chosen = (Integer) get(flag, "commandParam");
        call(flag, "activate");
        waitFor("the flag (M 25)", () -> ((Byte) get(me, "pkType")).intValue() == chosen, 5);
    }

    @Test
    public void e_overpowerKeyAsksTheServerOnlyWhenTheGaugeIsFull() throws Exception {
        // Read before the gauge is forced full, so the wait below can tell the server's reply from
        // the local value.
        short gauge = (Short) get(me, "energy");   // 25 per kill, below the cost (100)
        assertTrue(gauge < (Integer) get(me, "energyCost"));
        set(me, "energy", (short) 100);
        key('0');
        // Passes only when the gauge returns to the value read before it was forced full, i.e. the
        // server's answer has replaced the forced 100.
        waitFor("the server's answer (G 30, then G 1 with its own gauge)", () -> (Short) get(me, "energy") == gauge, 5);
    }

    @Test
    public void f_skillListUpgradesAnActiveAndAPassiveSkillWithSkillPoints() throws Exception {
        // Tab 2 spends the points counted in Player.hpCount; tab 3 spends those in Player.mpCount.
        for (int tab = 2; tab <= 3; tab++) {                  // quick menu: 2 skills, 3 passive skills
            quickMenu(tab, () -> get("GameCanvas", "currentScreen") == get("GameCanvas", "tabScreen"));
            Object panel = get("GameCanvas", tab == 2 ? "skillPanel" : "skillPanelAlt");
            // Waits both for a preselected skill and for the Options entry (subMenu) to sit in the
            // panel's command list; only then can it be tapped.
            waitFor("the skill list", () -> get(panel, "selectedItem") != null
                    && items(get(panel, "cmdVec")).contains(get(panel, "subMenu")), 10);
            Object skill = get(panel, "selectedItem");
            String points = tab == 2 ? "hpCount" : "mpCount";
            int left = (Integer) get("Player", points);
            tap(get(panel, "subMenu"), () -> (Integer) get("Player", points) == left - 1);   // the list's Options: upgrade (G 8 -> G 7, G 1)
            assertEquals("the level the server sent", 2, ((Number) get(skill, "level")).intValue());
            assertTrue(items(get("Player", tab == 2 ? "activeSkills" : "passiveSkills")).contains(skill));
            closeTab();
            // Checked after closeTab, so closing the tab must not change the points.
            assertEquals("upgraded once", left - 1, (int) (Integer) get("Player", points));
        }
    }

    @Test
    public void g_tapOnAMonsterMakesItTheTargetAndTheNextTapAttacksIt() throws Exception {
        Object mob = null;
        // Monsters 1000 px or more away are never chosen.
        int best = 1000;
        for (Object o : items(get("GameScreen2", "playerList"))) {   // the nearest live monster other than the target
            // alone() leaves out monsters with a neighbour within 16 px, so each tap lands on the
            // chosen one only.
            if ((Byte) get(o, "type") == 1 && !(Boolean) get(o, "isDead") && o != target() && alone(o)) {
                int d = Math.abs((Integer) get(o, "posX") - (Integer) get(me, "posX"));
                if (d < best) {
                    best = d;
                    mob = o;
                }
            }
        }
        assertNotNull(mob);
        // Final copy for the lambdas, because `mob` is assigned in the loop.
        Object m = mob;
        int full = hp(m);
        tapOn(m, () -> target() == m);                        // out of reach the tap walks there first
        tapOn(m, () -> hp(m) < full);                         // the tap on the target attacks it
    }

    @Test
    public void h_fireSlotTogglesTheSkillPage() throws Exception {
        // With three skills or fewer the second page would not hold a skill, so the toggle would
        // show nothing new.
        assertTrue("more skills than one page holds", (Integer) get("ItemSlotManager", "itemCount") > 3);
        // Taps 5 px inside the fire slot's corner; the second tap at the same point must flip
        // skillMode back.
        tap((Integer) get("InGameHud", "fireX") + 5, (Integer) get("InGameHud", "fireY") + 5);
        waitFor("the second skill page", () -> (Byte) get("InGameHud", "skillMode") == 1, 3);
        tap((Integer) get("InGameHud", "fireX") + 5, (Integer) get("InGameHud", "fireY") + 5);
        waitFor("the first skill page", () -> (Byte) get("InGameHud", "skillMode") == 0, 3);
    }

    /** The number a hit shows over the monster (a ChatBubble from SkillEffect.applyAllTargets) is its damage */
    @Test
    public void i_aHitShowsItsDamageOverTheMonster() throws Exception {
        Object mob = walkToMonster();
        int full = hp(mob);
        // A one-slot array lets the lambda hand the bubble's text out.
        Object[] shown = new Object[1];
        key(-5);
        waitFor("a number over the monster", () -> {
            // Scans every bubble on each poll; the last matching one in the list wins.
            for (Object o : items(get("EntityList", "bulletEntities"))) {
                if (o.getClass().getSimpleName().equals("ChatBubble") && (Integer) get(o, "iconType") == 1
                        && Math.abs((Integer) get(o, "posX") - (Integer) get(mob, "posX")) <= 30) {   // drawn up to 10 px aside (ChatBubble.offsets); the monster walks on
                    shown[0] = get(o, "text");
                }
            }
            return shown[0] != null;
        }, 5);
        // Clamped at zero: full 40 and a bubble showing "55" expect HP 0. parseInt throws if the
        // bubble text is not a number.
        assertEquals("its HP after the hit", Math.max(0, full - Integer.parseInt((String) shown[0])), hp(mob));
        assertTrue("its HP bar flashes", (Boolean) get(mob, "showHpBar"));
    }
}
