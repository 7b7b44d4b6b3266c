/*
 * Drives the client-side behaviour and drawing of a small fixed set of boss monsters, chosen by
 * classId (6, 13, 20, 27, 34, 41, 42, 43). The constructor copies identity and hit points, then
 * initFrames installs per-class frame tables, hitbox size and loop bounds, and asks the server for
 * the boss's part data; loadBoss later parses that reply into the shared template used by render.
 * Each tick update takes one of three paths: a death sequence, a skill sequence driven by animMode
 * (useSkill sets it to 0, releaseSkill to 1, then 2, and resetSkill back to -1), or a per-class
 * attack state machine started by onAttack through the isVisible and engaged flags. render
 * composes the boss from template parts, or falls back to a single vertical sprite strip for other
 * ids.
 */
package unnamed;

import java.io.DataInputStream;

public final class BossMonster extends Monster
{

    /**
     * Number of equal-height frames stacked in the fallback sprite strip; render divides the
     * scaled image height by it to get one frame's height.
     */
    private int frameDivisor;
    /**
     * Random tick period, 50 to 150, used only by class 6 while idle: it flips facing whenever
     * GameCanvas.frameCounter is a multiple of this value.
     */
    private int attackInterval;
    /**
     * Set once the death effect has been spawned, so the dead branch of update adds it only one
     * time; cleared on every alive tick.
     */
    private boolean effectShown;
    /**
     * Counts ticks after the death effect; at exactly 50 the boss stops drawing.
     */
    private int deathTimer;
    /**
     * Ticks spent with no followTarget by classes 6 and 13; reaching 200 makes the boss settle
     * into its calm pose.
     */
    private int idleTicks3;
    /**
     * Calm bosses use alternative idle rows in frameTable; any engagement or non-idle state clears
     * the flag.
     */
    private boolean calm;
    /**
     * Set once the approach of classes 20, 27 and 34 ends and the attack animation starts; while
     * it is set the trail effect is not spawned.
     */
    private boolean retreating2;
    /**
     * X position class 34 locks when an attack begins, so the dash goes to where the target stood
     * then; -1 means nothing is locked.
     */
    private int targetX;
    /**
     * Loop bounds used while a skill runs: in animMode 0 the frame wraps from idleFrameEnd back to
     * idleFrameStart, and in animMode 1 frames past attackFrameEnd wrap back to idleFrameEnd.
     */
    private int idleFrameStart;
    private int idleFrameEnd;
    private int attackFrameEnd;
    /**
     * Same three bounds for attackAnimMode 1; initFrames sets them only for class 34, and
     * selectPhase only picks mode 1 for class 34 with skill id 123.
     */
    private int altFrameStart;
    private int altFrameEnd;
    private int altAttackEnd;
    /**
     * Sprite drawn beside class 27 while it is in the special state; created on the first such
     * render, which draws nothing.
     */
    private TileSprite auraEffect;
    /**
     * True while a skill is moving the boss along its move queue at the forced speed; seekTarget
     * clears it once the queue is empty.
     */
    private boolean skillActive;
    /**
     * moveSpeed saved before a skill forces speed 10, restored by seekTarget; -1 means no speed is
     * saved.
     */
    private int savedSpeed;
    /**
     * Destination X used by the skill id 123 dash, set by useSkill.
     */
    private int skillTargetPos;
    /**
     * Current skill id, -1 after resetSkill; ids 120 and 123 have their own handling in update.
     * skillParam is passed through to spawned attacks.
     */
    private short skillId;
    private short skillParam;
    /**
     * When true, a released skill (animMode 1) may advance to its finishing phase; useSkill clears
     * it.
     */
    public boolean interruptible;
    /**
     * Skill phase: -1 none, 0 moving or looping, 1 released, 2 finishing. Any value other than -1
     * makes update skip the per-class logic.
     */
    private byte animMode = -1;
    /**
     * render draws nothing once this is false; the death timer clears it 50 ticks after the death
     * effect.
     */
    private boolean visible = true;
    /**
     * Set by initFrames for class 41.
     */
    private boolean bossFlag;

    /**
     * Builds a boss at startX,startY; hpTarget decides whether it starts alive, for example
     * hpTarget 0 gives a boss that immediately runs the death sequence on its first update.
     */
    public BossMonster(short bossId, int uid, byte kind, byte type, String name, int startX, int startY,
            int hpMax, int hpTarget, short extraShort, short extra) {
        super(uid, startX, startY);

        frameDivisor = 4;
        attackInterval = 0;
        effectShown = false;
        deathTimer = 0;
        idleTicks3 = 0;
        calm = true;
        retreating2 = false;
        targetX = -1;
        auraEffect = null;
        skillActive = false;
        savedSpeed = -1;
        interruptible = true;

        this.classId = bossId;
        this.subKind = kind;
        this.jobType = type;
        this.name = name;
        this.rewardId = extra;

        inWater = false;
        // Generic table for the job type; initFrames replaces it for each known boss class and
        // keeps it for any other id.
        frameTable = Checks.tableFor(this.jobType);
        frameDivisor = 4;
        setDirection(0);
        height = -1;
        width = -1;
        // Category speed is the default; initFrames overrides it for every class except 6.
        moveSpeed = getCategory();
        this.hpMax = hpMax;
        this.hpTarget = hpTarget;
        moveRange = 10;
        if (hpTarget > 0) {
            isDead = false;
        } else {
            isDead = true;
        }
        isFalling = false;
        isJumping = false;
        isAttacking = false;
        // isVisible false keeps update on the idle branch of each class until onAttack sets it.
        isVisible = false;

        
        attackAnimMode = -1;
        // Picked once per boss, so separate bosses turn around at different rhythms.
        attackInterval = GameUtils.randomInRange(50, 150);
        auraEffect = null;
        
        // initFrames reads classId, so it must run after classId is assigned above; the server
        // request follows so render can start retrying from a known state.
        initFrames();
        // The reply is handled by loadBoss, which fills the template render needs; until then
        // render skips drawing and re-requests every 300 frames.
        ServerCommands.getInstance().sendGetBossData(this.classId);
    }

    /**
     * Installs the per-class frameTable rows (one row per animState, each entry a frame index),
     * the hitbox size, the skill loop bounds and, for most classes, moveRange and moveSpeed; an
     * unknown classId changes nothing.
     */
    private void initFrames() {
        switch (classId) {
            // Class 13 has 13 rows: row 2 is the normal attack, row 9 the second attack, row 4
            // death and row 12 the skill loop chosen by chooseAnimation.
            case 13:
            {
                width = 60;
                height = 40;
                byte[][] frames = new byte[13][];

                // Arrays start zero-filled, so this 20-entry row plays frame 0 five times, then 1,
                // 2 and 1 five times each.
                byte[] seq2 = new byte[20];

                seq2[5] = 1;
                seq2[6] = 1;
                seq2[7] = 1;
                seq2[8] = 1;
                seq2[9] = 1;

                seq2[10] = 2;
                seq2[11] = 2;
                seq2[12] = 2;
                seq2[13] = 2;
                seq2[14] = 2;

                seq2[15] = 1;
                seq2[16] = 1;
                seq2[17] = 1;
                seq2[18] = 1;
                seq2[19] = 1;
                frames[0] = seq2;

                frames[1] = new byte[]{3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4};
                // Attack row for attackAnimMode 0; update fires the class 13 attack once animFrame
                // passes 8.
                frames[2] = new byte[]{6, 6, 6, 4, 4, 4, 10, 10, 11, 11, 10, 10};
                frames[3] = new byte[]{14, 14, 15, 15, 16, 16, 15};
                frames[4] = new byte[]{17, 18, 19, 18};
                byte[] seq3 = new byte[6];

                seq3[3] = 1;
                seq3[4] = 1;

                seq3[5] = 1;

                frames[5] = seq3;

                byte[] seq4 = new byte[6];

                seq4[3] = 1;
                seq4[4] = 1;
                seq4[5] = 1;
                frames[6] = seq4;

                byte[] seq5 = new byte[2];
                seq5[1] = 1;
                frames[7] = seq5;
                byte[] seq6 = new byte[2];
                seq6[1] = 1;
                frames[8] = seq6;
                // Second attack row for attackAnimMode 1 (state 9); the shot fires once animFrame
                // passes 6.
                frames[9] = new byte[]{6, 6, 4, 4, 10, 10, 11, 11, 12, 12, 11, 11, 10, 10, 11, 11, 12, 12, 11, 11, 13, 13, 13};
                byte[] seq7 = new byte[2];
                seq7[1] = 1;
                frames[10] = seq7;
                byte[] seq8 = new byte[2];
                seq8[1] = 1;
                frames[11] = seq8;
                // Skill loop row: with bounds 4 and 11, animMode 0 loops entries 4 to 10 (values
                // 10,10,11,11,12,12,11), and animMode 1 wraps from 13 back to 11.
                frames[12] = new byte[]{6, 6, 4, 4, 10, 10, 11, 11, 12, 12, 11, 11, 13, 13, 13};
                frameTable = frames;
                idleFrameStart = 4;
                idleFrameEnd = 11;
                attackFrameEnd = 13;
                // One tile of roaming range and the slowest speed of these classes.
                moveRange = 1 * TileMap.tileSize;
                moveSpeed = 1;
                return;
            }
            // Class 6 sets no moveRange or moveSpeed, so it keeps the constructor's 10 and
            // category speed.
            case 6:
            {
                width = 70;
                height = 85;
                byte[][] frames = new byte[13][];

                byte[] seq2 = new byte[20];

                seq2[5] = 1;
                seq2[6] = 1;
                seq2[7] = 1;
                seq2[8] = 1;
                seq2[9] = 1;

                seq2[10] = 2;
                seq2[11] = 2;
                seq2[12] = 2;
                seq2[13] = 2;
                seq2[14] = 2;

                seq2[15] = 1;
                seq2[16] = 1;
                seq2[17] = 1;
                seq2[18] = 1;
                seq2[19] = 1;
                frames[0] = seq2;

                frames[1] = new byte[]{3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4};
                frames[2] = new byte[]{6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 11, 11, 10, 10, 11, 11, 12, 12, 11,
                    11, 10, 10, 9, 9, 8, 8};
                frames[3] = new byte[]{23, 24, 25, 24, 24, 24, 23, 23, 23, 26, 26, 26, 27, 27};
                frames[4] = new byte[]{13, 13, 13, 14, 14, 14, 15, 15, 15, 14, 14, 14};
                byte[] seq3 = new byte[6];

                seq3[3] = 1;
                seq3[4] = 1;

                seq3[5] = 1;

                frames[5] = seq3;

                byte[] seq4 = new byte[6];

                seq4[3] = 1;
                seq4[4] = 1;
                seq4[5] = 1;
                frames[6] = seq4;

                byte[] seq5 = new byte[2];
                seq5[1] = 1;
                frames[7] = seq5;
                byte[] seq6 = new byte[2];
                seq6[1] = 1;
                frames[8] = seq6;
                // Row 9 is long because update fires class 6's second attack three times, at
                // frames 4, 10 and 16.
                frames[9] = new byte[]{16, 17, 18, 19, 20, 20, 21, 22, 22, 21, 20, 20, 21, 22, 22, 21, 20, 20, 21, 22, 22, 21, 21,
                    19, 19, 18, 18, 17, 17};
                byte[] seq7 = new byte[2];
                seq7[1] = 1;
                frames[10] = seq7;
                byte[] seq8 = new byte[2];
                seq8[1] = 1;
                frames[11] = seq8;
                frames[12] = new byte[]{6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 11, 11, 10, 10, 9, 9, 8, 8};
                frameTable = frames;
                // Row 12 has 22 entries; animMode 0 cycles entries 8 to 14, and animMode 1 wraps
                // from 20 back to 15.
                idleFrameStart = 8;
                idleFrameEnd = 15;
                attackFrameEnd = 20;
                return;
            }
            // Class 34 needs 14 rows because attackAnimMode 1 selects state 13 in chooseAnimation.
            case 34:
            {
                width = 70;
                height = 55;
                byte[][] frames = new byte[14][];

                byte[] seq2 = new byte[20];

                seq2[5] = 1;
                seq2[6] = 1;
                seq2[7] = 1;
                seq2[8] = 1;
                seq2[9] = 1;

                seq2[10] = 2;
                seq2[11] = 2;
                seq2[12] = 2;
                seq2[13] = 2;
                seq2[14] = 2;

                seq2[15] = 1;
                seq2[16] = 1;
                seq2[17] = 1;
                seq2[18] = 1;
                seq2[19] = 1;
                frames[0] = seq2;

                // Zero-filled gaps hold frame 0: entries 0 to 2 and 7 to 9 stay 0 between runs of
                // frames 3 and 4.
                byte[] seq3 = new byte[14];

                seq3[3] = 3;
                seq3[4] = 3;
                seq3[5] = 3;
                seq3[6] = 3;

                seq3[10] = 4;
                seq3[11] = 4;
                seq3[12] = 4;
                seq3[13] = 4;

                frames[1] = seq3;

                byte[] seq4 = new byte[16];

                seq4[3] = 12;
                seq4[4] = 13;
                seq4[5] = 14;
                seq4[6] = 15;

                seq4[7] = 13;
                seq4[8] = 12;

                seq4[9] = 16;
                seq4[10] = 16;
                seq4[11] = 17;
                seq4[12] = 17;
                frames[2] = seq4;

                frames[3] = new byte[]{18, 18, 19, 19, 20, 20, 19, 19};
                frames[4] = new byte[]{18, 18, 21, 22, 22, 21};

                byte[] seq5 = new byte[14];

                seq5[3] = 3;
                seq5[4] = 3;
                seq5[5] = 3;
                seq5[6] = 3;

                seq5[10] = 4;
                seq5[11] = 4;
                seq5[12] = 4;
                seq5[13] = 4;

                frames[5] = seq5;

                byte[] seq6 = new byte[14];

                seq6[3] = 3;
                seq6[4] = 3;
                seq6[5] = 3;
                seq6[6] = 3;

                seq6[10] = 4;
                seq6[11] = 4;
                seq6[12] = 4;
                seq6[13] = 4;

                frames[6] = seq6;

                byte[] seq7 = new byte[14];

                seq7[3] = 3;
                seq7[4] = 3;
                seq7[5] = 3;
                seq7[6] = 3;

                seq7[10] = 4;
                seq7[11] = 4;
                seq7[12] = 4;
                seq7[13] = 4;

                frames[7] = seq7;

                byte[] seq8 = new byte[18];

                seq8[3] = 12;
                seq8[4] = 13;
                seq8[5] = 14;

                seq8[6] = 14;
                seq8[7] = 14;
                seq8[8] = 15;
                seq8[9] = 15;
                seq8[10] = 15;

                seq8[11] = 13;
                seq8[12] = 13;

                seq8[13] = 12;
                frames[8] = seq8;

                frames[9] = new byte[]{5, 5, 6, 6, 7, 7, 8, 8};
                byte[] seq9 = new byte[2];
                seq9[1] = 1;
                frames[10] = seq9;

                byte[] seq10 = new byte[2];
                seq10[1] = 1;
                frames[11] = seq10;

                // 43-entry skill row for attackAnimMode 0; indices 13 to 41 form the loop region
                // given by the bounds below, zero entries hold frame 0.
                byte[] seq11 = new byte[43];
                seq11[2] = 12;
                seq11[3] = 13;
                seq11[4] = 14;
                seq11[5] = 14;
                seq11[6] = 14;
                seq11[7] = 15;
                seq11[8] = 15;
                seq11[9] = 15;
                seq11[10] = 13;
                seq11[11] = 13;
                seq11[12] = 12;

                seq11[15] = 12;
                seq11[16] = 13;
                seq11[17] = 14;
                seq11[18] = 15;
                seq11[19] = 13;
                seq11[20] = 12;
                seq11[21] = 16;
                seq11[22] = 16;
                seq11[23] = 17;
                seq11[24] = 17;

                seq11[28] = 12;
                seq11[29] = 13;
                seq11[30] = 14;
                seq11[31] = 14;
                seq11[32] = 14;
                seq11[33] = 15;
                seq11[34] = 15;
                seq11[35] = 15;
                seq11[36] = 13;
                seq11[37] = 13;
                seq11[38] = 12;

                frames[12] = seq11;
                // Row 13 has 31 entries for attackAnimMode 1; the alt bounds loop it from 4 to 21
                // and wrap entries past 30 back to 22.
                frames[13] = new byte[]{9, 9, 9, 9, 10, 10, 10, 10, 11, 11, 11, 11, 10, 10, 10, 10, 11, 11, 11, 11, 10, 10, 10,
                    5, 5, 6, 6, 7, 7, 8, 8};
                frameTable = frames;
                moveRange = 1 * TileMap.tileSize;
                moveSpeed = 2;
                // Example for mode 0: animFrame reaching 24 in animMode 0 jumps back to 13; after
                // release, reaching 42 wraps to 24.
                idleFrameStart = 13;
                idleFrameEnd = 24;
                attackFrameEnd = 42;
                altFrameStart = 4;
                altFrameEnd = 22;
                altAttackEnd = 30;
                return;
            }
            // Class 27 reuses one walking row for states 1, 5, 6 and 7.
            case 27:
            {
                width = 70;
                height = 55;
                byte[][] frames = new byte[13][];

                byte[] seq2 = new byte[20];

                seq2[5] = 1;
                seq2[6] = 1;
                seq2[7] = 1;
                seq2[8] = 1;
                seq2[9] = 1;

                seq2[10] = 2;
                seq2[11] = 2;
                seq2[12] = 2;
                seq2[13] = 2;
                seq2[14] = 2;

                seq2[15] = 1;
                seq2[16] = 1;
                seq2[17] = 1;
                seq2[18] = 1;
                seq2[19] = 1;
                frames[0] = seq2;

                frames[1] = new byte[]{2, 2, 3, 4, 3, 2, 2, 5, 6, 5};
                frames[2] = new byte[]{7, 7, 8, 8, 9, 9, 8, 8, 9, 9, 8, 8, 9, 9, 8, 8};
                // Row 3 ends on frames 22 to 24, the same frames row 4 loops on.
                frames[3] = new byte[]{14, 14, 21, 22, 23, 24, 23, 22, 23, 24};
                frames[4] = new byte[]{22, 23, 24, 23};
                frames[5] = new byte[]{2, 2, 3, 4, 3, 2, 2, 5, 6, 5};
                frames[6] = new byte[]{2, 2, 3, 4, 3, 2, 2, 5, 6, 5};
                frames[7] = new byte[]{2, 2, 3, 4, 3, 2, 2, 5, 6, 5};
                frames[8] = new byte[]{8, 8, 10, 10, 10, 11, 11, 12, 12, 11, 11, 13, 13, 11, 11, 12, 12, 11, 11, 13, 13, 11, 11,
                    12, 12};
                // Row 9 is defined, but onAttack never selects state 9 for class 27.
                frames[9] = new byte[]{14, 14, 15, 16, 17, 18, 19, 19, 20, 20, 19, 19, 18, 18, 19, 19, 20, 20, 19, 19, 18, 18, 17,
                    16, 15};
                byte[] seq3 = new byte[2];
                seq3[1] = 1;
                frames[10] = seq3;

                byte[] seq4 = new byte[2];
                seq4[1] = 1;
                frames[11] = seq4;
                frames[12] = new byte[]{14, 14, 15, 16, 17, 18, 19, 19, 20, 20, 19, 19, 18, 18, 18, 19, 19, 20, 20, 19, 19, 18,
                    18, 17, 16, 15};
                frameTable = frames;
                moveRange = 1 * TileMap.tileSize;
                moveSpeed = 2;
                idleFrameStart = 5;
                idleFrameEnd = 13;
                attackFrameEnd = 22;
                return;
            }
            // Classes 42 and 43 share one layout; their fallback strip has three frames, so
            // frameDivisor is 3.
            case 42:
            case 43:
            {
                frameDivisor = 3;
                width = 50;
                height = 70;
                byte[][] frames = new byte[13][];

                // 32-entry idle row: frames 0,1,2,1 in runs of four, then four zero entries, then
                // 3,4,3 in runs of four.
                byte[] seq2 = new byte[32];

                seq2[4] = 1;
                seq2[5] = 1;
                seq2[6] = 1;
                seq2[7] = 1;

                seq2[8] = 2;
                seq2[9] = 2;
                seq2[10] = 2;
                seq2[11] = 2;

                seq2[12] = 1;
                seq2[13] = 1;
                seq2[14] = 1;
                seq2[15] = 1;

                seq2[20] = 3;
                seq2[21] = 3;
                seq2[22] = 3;
                seq2[23] = 3;

                seq2[24] = 4;
                seq2[25] = 4;
                seq2[26] = 4;
                seq2[27] = 4;

                seq2[28] = 3;
                seq2[29] = 3;
                seq2[30] = 3;
                seq2[31] = 3;

                frames[0] = seq2;

                byte[] seq3 = new byte[32];

                seq3[4] = 1;
                seq3[5] = 1;
                seq3[6] = 1;
                seq3[7] = 1;

                seq3[8] = 2;
                seq3[9] = 2;
                seq3[10] = 2;
                seq3[11] = 2;

                seq3[12] = 1;
                seq3[13] = 1;
                seq3[14] = 1;
                seq3[15] = 1;

                seq3[20] = 3;
                seq3[21] = 3;
                seq3[22] = 3;
                seq3[23] = 3;

                seq3[24] = 4;
                seq3[25] = 4;
                seq3[26] = 4;
                seq3[27] = 4;

                seq3[28] = 3;
                seq3[29] = 3;
                seq3[30] = 3;
                seq3[31] = 3;

                frames[1] = seq3;

                frames[2] = new byte[]{5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 12, 13, 14, 13, 14, 13, 14, 13, 14, 15};
                frames[3] = new byte[]{27, 27, 27, 28, 28, 29, 29, 30, 30, 31, 31, 30, 30, 29, 29, 28, 28, 27, 27, 27};
                frames[4] = new byte[]{28, 28, 29, 29, 30, 30, 31, 31, 32, 32, 33, 33, 34, 34, 35, 35, 36, 36, 35, 35, 34, 34,
                    33, 33, 32, 32, 33, 33, 34, 34, 35, 35, 36, 36, 35, 35, 34, 34};
                // Single-entry rows show frame 0 for states these classes do not animate.
                frames[5] = new byte[1];

                frames[6] = new byte[1];

                frames[7] = new byte[1];

                byte[] seq4 = new byte[2];
                seq4[1] = 1;
                frames[8] = seq4;

                frames[9] = new byte[1];

                byte[] seq5 = new byte[2];
                seq5[1] = 1;
                frames[10] = seq5;

                byte[] seq6 = new byte[2];
                seq6[1] = 1;
                frames[11] = seq6;

                frames[12] = new byte[]{5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 9, 9, 10, 10, 10, 10, 11, 12, 13, 14, 13, 14, 13, 14, 13, 14, 15};
                frameTable = frames;
                moveRange = 1 * TileMap.tileSize;
                moveSpeed = 2;
                idleFrameStart = 8;
                idleFrameEnd = 15;
                attackFrameEnd = 21;
                // break and return are equivalent here, since nothing follows the switch.
                break;
            }
            // Class 20 walks fastest of these classes, moveSpeed 3.
            case 20:
            {
                width = 70;
                height = 56;
                byte[][] frames = new byte[13][];

                byte[] seq2 = new byte[20];

                seq2[5] = 1;
                seq2[6] = 1;
                seq2[7] = 1;
                seq2[8] = 1;
                seq2[9] = 1;

                seq2[10] = 2;
                seq2[11] = 2;
                seq2[12] = 2;
                seq2[13] = 2;
                seq2[14] = 2;

                seq2[15] = 1;
                seq2[16] = 1;
                seq2[17] = 1;
                seq2[18] = 1;
                seq2[19] = 1;
                frames[0] = seq2;

                frames[1] = new byte[]{4, 4, 4, 5, 5, 6, 6, 5, 5, 3, 3, 3, 7, 7, 8, 8, 7, 7};
                // Attack row of 18 entries; update fires class 20's attack once animFrame reaches
                // 5.
                byte[] seq3 = new byte[18];

                seq3[3] = 11;
                seq3[4] = 11;

                seq3[5] = 10;
                seq3[6] = 9;
                seq3[7] = 9;
                seq3[8] = 10;

                seq3[9] = 11;
                seq3[10] = 11;

                seq3[11] = 12;
                seq3[12] = 12;

                seq3[13] = 13;
                seq3[14] = 13;
                seq3[15] = 13;

                seq3[16] = 12;
                seq3[17] = 12;
                frames[2] = seq3;

                frames[3] = new byte[]{23, 23, 24, 24, 25, 25, 24, 24};
                frames[4] = new byte[]{23, 23, 26, 26, 23, 23, 27, 27};
                frames[5] = new byte[]{4, 4, 4, 5, 5, 6, 6, 5, 5, 3, 3, 3, 7, 7, 8, 8, 7, 7};
                frames[6] = new byte[]{4, 4, 4, 5, 5, 6, 6, 5, 5, 3, 3, 3, 7, 7, 8, 8, 7, 7};
                frames[7] = new byte[]{4, 4, 4, 5, 5, 6, 6, 5, 5, 3, 3, 3, 7, 7, 8, 8, 7, 7};
                byte[] seq4 = new byte[30];

                seq4[3] = 22;
                seq4[4] = 22;

                seq4[5] = 21;
                seq4[6] = 21;

                seq4[7] = 20;
                seq4[8] = 20;

                seq4[9] = 19;
                seq4[10] = 19;

                seq4[11] = 20;
                seq4[12] = 20;

                seq4[13] = 19;
                seq4[14] = 19;

                seq4[15] = 20;
                seq4[16] = 20;

                seq4[17] = 19;
                seq4[18] = 19;

                seq4[19] = 20;
                seq4[20] = 20;

                seq4[21] = 21;
                seq4[22] = 21;

                seq4[23] = 22;
                seq4[24] = 22;

                seq4[27] = 1;
                seq4[28] = 1;
                seq4[29] = 1;
                frames[8] = seq4;
                frames[9] = new byte[]{17, 16, 15, 14, 14, 15, 16, 17, 17, 18, 18, 17, 17, 18, 18};
                byte[] seq5 = new byte[2];
                seq5[1] = 1;
                frames[10] = seq5;
                byte[] seq6 = new byte[2];
                seq6[1] = 1;
                frames[11] = seq6;

                // 33-entry skill row; animMode 0 loops entries 7 to 18, and after release frames
                // past 32 wrap to 19.
                byte[] seq7 = new byte[33];

                seq7[3] = 11;
                seq7[4] = 11;

                seq7[5] = 10;
                seq7[6] = 10;

                seq7[7] = 15;
                seq7[8] = 14;
                seq7[9] = 14;
                seq7[10] = 15;

                seq7[11] = 16;

                seq7[12] = 17;
                seq7[13] = 17;
                seq7[14] = 18;
                seq7[15] = 18;

                seq7[16] = 17;
                seq7[17] = 17;
                seq7[18] = 18;
                seq7[19] = 18;

                seq7[20] = 10;
                seq7[21] = 9;
                seq7[22] = 9;
                seq7[23] = 10;

                seq7[24] = 11;
                seq7[25] = 11;

                seq7[26] = 12;
                seq7[27] = 12;
                seq7[28] = 13;
                seq7[29] = 13;
                seq7[30] = 13;
                seq7[31] = 12;
                seq7[32] = 12;
                frames[12] = seq7;
                frameTable = frames;
                moveRange = 1 * TileMap.tileSize;
                moveSpeed = 3;
                idleFrameStart = 7;
                idleFrameEnd = 19;
                attackFrameEnd = 32;
                return;
            }
            // Class 41 is the tallest hitbox (180), and update aims its shots relative to that
            // height.
            case 41:
            {
                frameDivisor = 3;
                // Set only in this branch of initFrames.
                bossFlag = true;
                width = 50;
                height = 180;
                byte[][] frames = new byte[13][];

                byte[] seq2 = new byte[32];

                seq2[4] = 1;
                seq2[5] = 1;
                seq2[6] = 1;
                seq2[7] = 1;

                seq2[8] = 2;
                seq2[9] = 2;
                seq2[10] = 2;
                seq2[11] = 2;

                seq2[12] = 1;
                seq2[13] = 1;
                seq2[14] = 1;
                seq2[15] = 1;

                seq2[20] = 3;
                seq2[21] = 3;
                seq2[22] = 3;
                seq2[23] = 3;

                seq2[24] = 4;
                seq2[25] = 4;
                seq2[26] = 4;
                seq2[27] = 4;

                seq2[28] = 3;
                seq2[29] = 3;
                seq2[30] = 3;
                seq2[31] = 3;
                frames[0] = seq2;

                byte[] seq3 = new byte[32];

                seq3[4] = 1;
                seq3[5] = 1;
                seq3[6] = 1;
                seq3[7] = 1;

                seq3[8] = 2;
                seq3[9] = 2;
                seq3[10] = 2;
                seq3[11] = 2;

                seq3[12] = 1;
                seq3[13] = 1;
                seq3[14] = 1;
                seq3[15] = 1;

                seq3[20] = 3;
                seq3[21] = 3;
                seq3[22] = 3;
                seq3[23] = 3;

                seq3[24] = 4;
                seq3[25] = 4;
                seq3[26] = 4;
                seq3[27] = 4;

                seq3[28] = 3;
                seq3[29] = 3;
                seq3[30] = 3;
                seq3[31] = 3;
                frames[1] = seq3;

                frames[2] = new byte[]{16, 16, 16, 17, 17, 17, 18, 18, 19, 19, 20, 20, 21, 21, 22, 22, 23, 23, 24, 24, 25, 25,
                    26, 26, 27, 27, 22, 22, 23, 23, 21, 21, 20, 20, 21, 21};
                frames[3] = new byte[]{27, 27, 27, 28, 28, 29, 29, 30, 30, 31, 31, 30, 30, 29, 29, 28, 28, 27, 27, 27};
                frames[4] = new byte[]{37, 37, 38, 38, 39, 39, 40, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 51, 51, 52,
                    52, 52, 52, 52};
                frames[5] = new byte[1];

                frames[6] = new byte[1];

                frames[7] = new byte[1];

                byte[] seq4 = new byte[2];
                seq4[1] = 1;
                frames[8] = seq4;

                frames[9] = new byte[1];

                byte[] seq5 = new byte[2];
                seq5[1] = 1;
                frames[10] = seq5;
                byte[] seq6 = new byte[2];
                seq6[1] = 1;
                frames[11] = seq6;
                frames[12] = new byte[]{14, 14, 15, 16, 17, 18, 19, 19, 20, 20, 19, 19, 18, 18, 18, 19, 19, 20, 20, 19, 19, 18,
                    18, 17, 16, 15};
                frameTable = frames;
                moveRange = 1 * TileMap.tileSize;
                moveSpeed = 2;
                idleFrameStart = 5;
                idleFrameEnd = 13;
                attackFrameEnd = 21;
                return;
            }
            // Unknown class ids keep the generic table from the constructor.
            default:
                break;
        }
    }

    /**
     * Runs every tick after the base update; the dead path, the skill path (animMode not -1) and
     * the per-class state machine are mutually exclusive per tick.
     */
    public final void update() {
        // Base movement and animation run first, so the checks below see this tick's animFrame.
        super.update();
        if (!isDead) {
            // A living boss resets the death bookkeeping, so a boss that dies again replays its
            // effect and timer.
            deathTimer = 0;
            effectShown = false;

            // While a skill phase is active, none of the per-class logic below runs.
            if (animMode != -1) {
                if (animMode == 0) {
                    // While skillActive, the boss walks its move queue at the forced speed; once
                    // the queue empties, seekTarget restores the speed and ends the dash.
                    if (skillActive) {
                        updateMoveQueue();
                        // Save only the first time, so later ticks do not overwrite the real speed
                        // with the forced 10.
                        if (savedSpeed == -1) {
                            savedSpeed = moveSpeed;
                        }
                        moveSpeed = 10;
                        if (moveQueue.size() <= 0) {
                            seekTarget();
                        }
                    } else {
                        // chooseAnimation sets state 12 or 13, then the frame is kept inside the
                        // loop region. Example for class 13: animFrame 11 becomes 4.
                        chooseAnimation();
                        int loopEnd = idleFrameEnd;
                        int loopStart = idleFrameStart;
                        if (attackAnimMode == 1) {
                            loopEnd = altFrameEnd;
                            loopStart = altFrameStart;
                        }
                        if (animFrame >= loopEnd) {
                            animFrame = loopStart;
                        }
                    }
                    // Skill 120 leaves two effects every 12th frame, 10 px either side of a point
                    // 20 px ahead of the boss; the early return skips the later phase checks.
                    if (skillId == 120) {
                        BossMonster base = this;
                        if (animFrame % 12 == 0) {
                            // facingDir 2 points toward smaller X, which matches seekTarget
                            // choosing 2 when the player is left of the boss.
                            int effectX = base.facingDir == 2 ? base.posX - 20 : base.posX + 20;
                            GameScreen2.addEffect(5, effectX - 10, base.posY, 0, 2);
                            GameScreen2.addEffect(5, effectX + 10, base.posY, 0, 0);
                        }
                        return;
                    }
                } else if (animMode == 1) {
                    // Released phase: the frame plays on past the loop and wraps back to the loop
                    // end, and the phase advances to 2 once interruptible allows it.
                    chooseAnimation();
                    int attackEnd = attackFrameEnd;
                    int loopEnd = idleFrameEnd;
                    if (attackAnimMode == 1) {
                        attackEnd = altAttackEnd;
                        loopEnd = altFrameEnd;
                    }
                    if (animFrame >= attackEnd) {
                        animFrame = loopEnd;
                    }
                    BossMonster boss = this;
                    // For skill 123 the finish waits until the dash is within 5 px of
                    // skillTargetPos; every other skill finishes on the first interruptible tick.
                    if (interruptible && (boss.skillId != 123 || GameUtils.abs(boss.skillTargetPos - boss.posX) <= 5)) {
                        boss.animMode = 2;
                    }
                    // Skill 123 dash: velocity is cleared and stepToward moves the boss toward
                    // skillTargetPos, dropping trail effects on even frames.
                    if (skillId == 123) {
                        BossMonster other = this;
                        velocityX = 0;
                        other.velocityY = 0;
                        int distance = other.skillTargetPos - other.posX;
                        if (other.animFrame % 2 == 0) {
                            if (other.facingDir == 2) {
                                GameScreen2.addEffect(5, other.posX, other.posY, 0, 0);
                            } else if (other.facingDir == 0) {
                                GameScreen2.addEffect(5, other.posX, other.posY, 0, 2);
                            }
                        }
                        // distance was measured before this step, so the stop test below uses the
                        // pre-step gap; a gap of 3 stops this tick.
                        other.stepToward(other.skillTargetPos, other.posY, 5, 50, 50, other.moveSpeed);
                        if (GameUtils.abs(distance) >= 5) {
                            return;
                        }
                        other.velocityX = 0;
                        other.velocityY = 0;
                        // On arrival the boss faces the target position: 0 if it is at or right of
                        // the boss, 2 otherwise.
                        if (other.skillTargetPos >= other.posX) {
                            other.setDirection(0);
                            return;
                        }
                        other.setDirection(2);
                    }
                } else if (animMode == 2) {
                    // Finishing phase: three frames before the end, classes 42 and 43 shake the
                    // screen and leave three ground effects 10 px apart; resetSkill sets animMode
                    // to -1, so this runs once.
                    if (animFrame >= frameTable[animState].length - 3) {
                        if (classId == 43 || classId == 42) {

                            GameScreen2.shakeTimer = 130;

                            GameScreen2.addEffect(52, posX - 10, posY, 0, 0);
                            GameScreen2.addEffect(52, posX, posY, 0, 0);
                            GameScreen2.addEffect(52, posX + 10, posY, 0, 0);
                        }
                        resetSkill();
                    }
                    // Any class without the 42/43 ending leaves the skill here, on its last frame.
                    if (animFrame >= frameTable[animState].length - 1) {
                        resetSkill();
                    }
                }
                // The skill path owns the whole tick.
                return;
            }

            // Per-class state machine. isVisible false is the idle branch; true with engaged means
            // an attack is in progress; true without engaged plays out the attack and returns to
            // rest.
            switch (classId) {

                // Class 41 does not move while idle; it only keeps its ground contact.
                case 41:
                {
                    BossMonster self = this;
                    if (!isVisible) {
                        self.checkGround();
                        break;
                    }
                    BossMonster boss = self;
                    // Attack: the boss freezes in state 2 and, from frame 9, fires on even frames,
                    // one queued target per shot.
                    if (self.engaged) {
                        boss.velocityX = 0;
                        boss.velocityY = 0;
                        if (boss.animState != 2) {
                            boss.setState(2);
                        }
                        if (boss.animFrame > 8) {
                            // one target per shot, every other frame
                            if (boss.animFrame % 2 == 0) {
                                // A one-entry list makes spawnAttackAt hit only the head of
                                // attackSprite; that entry is removed afterwards, so each target
                                // is shot once.
                                VectorList single = new VectorList();
                                single.add((ListEntry) boss.attackSprite.get(0));
                                // Shots start height-90 px above posY; with height 180 that is 90
                                // px above the feet.
                                GameScreen2.spawnAttackAt(-1, boss.skillInfo, boss, single, boss.posX,
                                        boss.posY - boss.height + 90, boss.skillParam);
                                boss.attackSprite.remove(0);
                            }
                            // Once every target has been shot, engaged clears and the next ticks
                            // wait for the animation to end.
                            if (boss.attackSprite.size() <= 0) {
                                boss.engaged = false;
                                break;
                            }
                        }
                    } else if (boss.animFrame >= boss.frameTable[boss.animState].length - 1) {
                        // After the attack, the last frame of the current row returns the boss to
                        // state 0.
                        boss.setState(0);
                        boss.resetState();
                    }
                    return;
                }

                // Classes 42 and 43 hit all queued targets in a single volley once animFrame
                // passes 10, with a screen shake and three ground effects.
                case 42:
                case 43:
                {
                    BossMonster self = this;
                    if (!isVisible) {
                        self.checkGround();
                        break;
                    }
                    BossMonster boss = self;
                    if (self.engaged) {
                        boss.velocityX = 0;
                        boss.velocityY = 0;
                        if (boss.animState != 2) {
                            boss.setState(2);
                        }
                        if (boss.animFrame > 10) {
                            GameScreen2.shakeTimer = 130;
                            GameScreen2.spawnAttackAt(-1, boss.skillInfo, boss, boss.attackSprite, boss.posX,
                                    boss.posY - boss.height + 90, boss.skillParam);
                            GameScreen2.addEffect(52, boss.posX - 10, boss.posY, 0, 0);
                            GameScreen2.addEffect(52, boss.posX, boss.posY, 0, 0);
                            GameScreen2.addEffect(52, boss.posX + 10, boss.posY, 0, 0);
                            boss.engaged = false;
                            break;
                        }
                    } else if (boss.animFrame >= boss.frameTable[boss.animState].length - 1) {
                        boss.setState(0);
                        boss.resetState();
                    }
                    return;
                }

                // Class 6 idles in place, switching its rest row between calm and alert and
                // turning to watch targets.
                case 6:
                {
                    BossMonster self = this;
                    if (!isVisible) {
                        BossMonster boss = self;
                        // Row 0 is rebuilt every idle tick: calm plays frames 0,1,2,1 in runs of
                        // five, alert plays 3,4,5,4.
                        if (self.calm) {
                            byte[][] sequences = boss.frameTable;
                            byte[] seq1 = new byte[20];

                            seq1[5] = 1;
                            seq1[6] = 1;
                            seq1[7] = 1;
                            seq1[8] = 1;
                            seq1[9] = 1;

                            seq1[10] = 2;
                            seq1[11] = 2;
                            seq1[12] = 2;
                            seq1[13] = 2;
                            seq1[14] = 2;

                            seq1[15] = 1;
                            seq1[16] = 1;
                            seq1[17] = 1;
                            seq1[18] = 1;
                            seq1[19] = 1;

                            sequences[0] = seq1;
                        } else {
                            boss.frameTable[0] = new byte[]{3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4};
                        }
                        // Seeing a target ends calm and turns the boss toward it.
                        if (boss.followTarget != null) {
                            MapObject.faceTarget(boss.followTarget, boss);
                            boss.calm = false;
                        }
                        if (boss.followTarget == null) {
                            boss.idleTicks3++;
                            // From 200 ticks without a target the boss is calm again and its
                            // movement is reset; this repeats each tick while no target appears.
                            if (boss.idleTicks3 >= 200) {
                                boss.animFrame = 0;
                                boss.calm = true;
                                boss.resetMove();

                            } else if (boss.idleTicks3 < 200 && GameCanvas.frameCounter % boss.attackInterval == 0) {
                                // Below 200 ticks, the boss flips between facing 0 and 2 every
                                // attackInterval frames, for example every 100 ticks when
                                // attackInterval is 100.
                                boss.setDirection(boss.facingDir == 2 ? 0 : 2);
                            }
                        } else {
                            MapObject.faceTarget(boss.followTarget, boss);
                        }
                        // Dead targets are dropped after ground handling, so the next tick counts
                        // idle ticks again.
                        boss.checkGround();
                        if (boss.followTarget != null) {
                            if (boss.followTarget.isDead) {
                                boss.followTarget = null;

                            }
                        }
                    } else {
                        BossMonster boss = self;
                        // Attack: the boss freezes and loses calm; attackAnimMode, chosen in
                        // onAttack, picks a single hit (state 2) or a triple hit (state 9).
                        if (self.engaged) {
                            boss.calm = false;
                            boss.velocityX = 0;
                            boss.velocityY = 0;
                            if (boss.attackAnimMode == 0) {
                                if (boss.animState != 2) {
                                    boss.setState(2);
                                }
                                // Single hit fires once animFrame passes 3, then engaged clears.
                                if (boss.animFrame > 3) {
                                    GameScreen2.spawnAttack(boss.skillInfo, boss, boss.attackSprite);
                                    boss.engaged = false;
                                }

                            } else {
                                if (boss.animState != 9) {
                                    boss.setState(9);
                                }
                                // Triple hit fires on exact frames 4, 10 and 16; clearing engaged
                                // at 16 stops further hits.
                                if (boss.animFrame == 4) {
                                    GameScreen2.spawnAttack(boss.skillInfo, boss, boss.attackSprite);
                                }
                                if (boss.animFrame == 10) {
                                    GameScreen2.spawnAttack(boss.skillInfo, boss, boss.attackSprite);
                                }
                                if (boss.animFrame == 16) {
                                    GameScreen2.spawnAttack(boss.skillInfo, boss, boss.attackSprite);
                                    boss.engaged = false;
                                }
                            }

                        } else {
                            // When the attack row finishes, the boss returns to rest.
                            if (boss.animFrame >= boss.frameTable[boss.animState].length - 1) {
                                boss.setState(0);
                                boss.resetState();
                            }
                        }
                    }
                    break;
                }

                // Class 20 walks while idle, charges its target while attacking, then walks back
                // to where the charge began.
                case 20:
                {
                    BossMonster self = this;
                    if (!isVisible) {
                        BossMonster base = this;
                        if (!self.isVisible) {
                            base.updateMoveQueue();
                        }
                        // Walls, ground and falls are resolved every idle tick; state 6 is the
                        // falling state.
                        base.checkWalls(base.posX, base.posY, base.width, base.height);
                        base.checkGround();
                        if (base.animState == 6) {
                            base.updateFall();
                        }
                        // A dead target is dropped; a living one is faced.
                        if (base.followTarget != null) {
                            if (base.followTarget.isDead) {
                                base.followTarget = null;

                            } else {
                                MapObject.faceTarget(base.followTarget, base);
                            }
                        }
                    } else {
                        BossMonster boss = self;
                        // Charge: on its first tick the start point is saved as homeX/homeY, and
                        // the retreating flag marks that a home exists.
                        if (self.engaged) {
                            boss.velocityX = 0;
                            boss.velocityY = 0;
                            int distance = 0;
                            if (boss.followTarget != null) {
                                distance = boss.followTarget.posX - boss.posX;
                            }
                            if (!boss.retreating) {
                                boss.retreating = true;
                                boss.homeX = boss.posX;
                                boss.homeY = boss.posY;
                            }
                            if (boss.animState != 2) {
                                // The charge ends, and the attack animation starts from frame 0,
                                // when the target is within 20 px or moveIfClear returns false;
                                // the charge speed is the target's speed plus 2.
                                if (boss.followTarget != null && (GameUtils.abs(distance) < 20 || !boss.moveIfClear(boss.followTarget.posX, boss.posY, boss.followTarget.width,
                                        boss.followTarget.height, 100, 100, boss.followTarget.moveSpeed + 2, 5, true))) {
                                    boss.retreating2 = true;
                                    boss.velocityX = 0;
                                    boss.velocityY = 0;
                                    boss.setState(2);
                                    boss.animFrame = 0;
                                }
                            } else {
                                // The hit lands 35 px ahead of the boss in its facing direction
                                // and 5 px above its feet.
                                int attackX = boss.posX + (boss.facingDir == 0 ? 35 : -35);
                                int attackY = boss.posY - 5;
                                if (boss.animFrame >= 5) {
                                    GameScreen2.spawnAttackAt(-1, boss.skillInfo, boss, boss.attackSprite, attackX, attackY, boss.skillParam);
                                    // The attack fires on frame 5; clearing retreating here lets
                                    // the return phase set it again when the row ends.
                                    boss.engaged = false;
                                    boss.retreating = false;
                                }
                            }
                            // During the approach (retreating2 false) a trail effect spawns on
                            // even frames, with its variant chosen by facing.
                            if (!boss.retreating2 && boss.animFrame % 2 == 0) {
                                if (boss.facingDir == 2) {
                                    GameScreen2.addEffect(5, boss.posX, boss.posY, 0, 0);
                                } else if (boss.facingDir == 0) {
                                    GameScreen2.addEffect(5, boss.posX, boss.posY, 0, 2);
                                }
                            }
                        } else {
                            // Return phase: when the attack row ends the boss switches to state 1
                            // and walks back home.
                            boss.retreating2 = false;
                            if (boss.animFrame >= boss.frameTable[boss.animState].length - 1) {
                                boss.setState(1);
                                boss.retreating = true;
                            }
                            int distance = boss.homeX - boss.posX;
                            // Within 20 px of home, or when moveIfClear returns false, the boss
                            // snaps to home and rests in state 0; example: 15 px away snaps at
                            // once.
                            if (boss.retreating && (GameUtils.abs(distance) < 20 || !boss.moveIfClear(boss.homeX, boss.homeY, 1, 1, 100, 100, (boss.followTarget != null ? boss.followTarget.moveSpeed : boss.moveSpeed) + 2, 5, true))) {
                                boss.posX = boss.homeX;
                                boss.posY = boss.homeY;
                                boss.retreating = false;
                                boss.setState(0);
                                boss.resetState();
                            }
                        }
                    }
                    // Sort depth is refreshed after any movement this tick.
                    self.updateSortY();
                    break;
                }

                // Class 27 follows the same charge, attack and return cycle as class 20, differing
                // only in when the hit fires.
                case 27:
                {
                    BossMonster self = this;
                    if (!isVisible) {
                        BossMonster base = this;
                        if (!self.isVisible) {
                            base.updateMoveQueue();
                        }
                        base.checkWalls(base.posX, base.posY, base.width, base.height);
                        base.checkGround();
                        if (base.animState == 6) {
                            base.updateFall();
                        }
                        if (base.followTarget != null) {
                            if (base.followTarget.isDead) {
                                base.followTarget = null;
                            } else {
                                MapObject.faceTarget(base.followTarget, base);
                            }
                        }
                    } else {
                        BossMonster boss = self;
                        if (self.engaged) {
                            boss.velocityX = 0;
                            boss.velocityY = 0;
                            int distance = 0;
                            if (boss.followTarget != null) {
                                distance = boss.followTarget.posX - boss.posX;
                            }
                            if (!boss.retreating) {
                                boss.retreating = true;
                                boss.homeX = boss.posX;
                                boss.homeY = boss.posY;
                            }
                            if (boss.animState != 2) {
                                if (boss.followTarget != null && (GameUtils.abs(distance) < 20 || !boss.moveIfClear(boss.followTarget.posX, boss.posY, boss.followTarget.width,
                                        boss.followTarget.height, 100, 100, boss.followTarget.moveSpeed + 2, 5, true))) {
                                    boss.retreating2 = true;
                                    boss.velocityX = 0;
                                    boss.velocityY = 0;
                                    boss.setState(2);
                                    boss.animFrame = 0;
                                }
                            } else {
                                int attackX = boss.posX + (boss.facingDir == 0 ? 35 : -35);
                                int attackY = boss.posY - 5;
                                // Fires four frames before the row ends; class 27's row 2 has 16
                                // entries, so the hit comes at frame 12.
                                if (boss.animFrame >= boss.frameTable[boss.animState].length - 4) {
                                    GameScreen2.spawnAttackAt(-1, boss.skillInfo, boss, boss.attackSprite, attackX, attackY, boss.skillParam);
                                    boss.engaged = false;
                                    boss.retreating = false;
                                }
                            }
                            if (!boss.retreating2 && boss.animFrame % 2 == 0) {
                                if (boss.facingDir == 2) {
                                    GameScreen2.addEffect(5, boss.posX, boss.posY, 0, 0);
                                } else if (boss.facingDir == 0) {
                                    GameScreen2.addEffect(5, boss.posX, boss.posY, 0, 2);
                                }
                            }
                        } else {
                            boss.retreating2 = false;
                            if (boss.animFrame >= boss.frameTable[boss.animState].length - 1) {
                                boss.setState(1);
                                boss.retreating = true;
                            }
                            // Home distance is measured before the move; the same 20 px snap rule
                            // as class 20 applies.
                            int distance = boss.homeX - boss.posX;
                            if (boss.retreating && (GameUtils.abs(distance) < 20 || !boss.moveIfClear(boss.homeX, boss.homeY, 1, 1, 100, 100, (boss.followTarget != null ? boss.followTarget.moveSpeed : boss.moveSpeed) + 2, 5, true))) {
                                boss.posX = boss.homeX;
                                boss.posY = boss.homeY;
                                boss.retreating = false;
                                boss.setState(0);
                                boss.resetState();
                            }
                        }
                    }
                    self.updateSortY();
                    break;
                }

                // Class 34 charges to a target position locked at the start of the attack, not to
                // the target's live position.
                case 34:
                {
                    BossMonster self = this;
                    if (!isVisible) {
                        BossMonster base = this;
                        if (!self.isVisible) {
                            base.updateMoveQueue();
                        }
                        base.checkWalls(base.posX, base.posY, base.width, base.height);
                        base.checkGround();
                        if (base.animState == 6) {
                            base.updateFall();
                        }
                        if (base.followTarget != null) {
                            if (base.followTarget.isDead) {
                                base.followTarget = null;
                            } else {
                                MapObject.faceTarget(base.followTarget, base);
                            }
                        }
                    } else {
                        BossMonster boss = self;
                        if (self.engaged) {
                            boss.velocityX = 0;
                            boss.velocityY = 0;
                            int distance = 0;
                            // the target position is fixed once per attack
                            if (boss.followTarget != null && boss.targetX == -1) {
                                boss.targetX = boss.followTarget.posX;
                            }
                            // With no target at the start, targetX stays -1 and no charge or
                            // attack runs until one appears.
                            if (boss.targetX != -1) {
                                distance = boss.targetX - boss.posX;
                            }
                            if (!boss.retreating) {
                                boss.retreating = true;
                                boss.homeX = boss.posX;
                                boss.homeY = boss.posY;
                            }
                            if (boss.targetX != -1) {
                                if (boss.animState != 2) {
                                    // Same stop rule as the other chargers, measured to the locked
                                    // X.
                                    if (boss.followTarget != null && (GameUtils.abs(distance) < 20 || !boss.moveIfClear(boss.targetX, boss.posY, boss.followTarget.width,
                                            boss.followTarget.height, 100, 100, boss.followTarget.moveSpeed + 2, 5, true))) {
                                        boss.retreating2 = true;
                                        boss.velocityX = 0;
                                        boss.velocityY = 0;
                                        boss.setState(2);
                                        boss.animFrame = 0;
                                    }
                                } else {
                                    int attackX = boss.posX + (boss.facingDir == 0 ? 35 : -35);
                                    int attackY = boss.posY - 5;
                                    // During the attack the boss turns according to which side of
                                    // it the target stands on.
                                    if (boss.followTarget != null) {
                                        if (boss.followTarget.posX < boss.posX) {
                                            boss.setDirection(0);
                                        } else {
                                            boss.setDirection(2);
                                        }
                                    }
                                    // Class 34's row 2 has 16 entries, so the hit fires at frame
                                    // 12.
                                    if (boss.animFrame >= boss.frameTable[boss.animState].length - 4) {
                                        GameScreen2.spawnAttackAt(-1, boss.skillInfo, boss, boss.attackSprite, attackX, attackY, boss.skillParam);
                                        boss.engaged = false;
                                        boss.retreating = false;
                                    }
                                }
                            }
                            if (!boss.retreating2 && boss.animFrame % 2 == 0) {
                                if (boss.facingDir == 2) {
                                    GameScreen2.addEffect(5, boss.posX, boss.posY, 0, 0);
                                } else if (boss.facingDir == 0) {
                                    GameScreen2.addEffect(5, boss.posX, boss.posY, 0, 2);
                                }
                            }
                        } else {
                            boss.retreating2 = false;
                            // If the attack was cut off outside state 2, the boss heads home at
                            // once instead of waiting for the row to end.
                            if (boss.animState == 2) {
                                if (boss.animFrame >= boss.frameTable[boss.animState].length - 1) {
                                    boss.setState(1);
                                    boss.retreating = true;
                                }
                            } else {
                                boss.retreating = true;
                            }
                            if (boss.retreating && (GameUtils.abs(boss.homeX - boss.posX) < 20 || !boss.moveIfClear(boss.homeX, boss.homeY, 1, 1, 100, 100, (boss.followTarget != null ? boss.followTarget.moveSpeed : boss.moveSpeed) + 2, 5, true))) {
                                boss.posX = boss.homeX;
                                boss.posY = boss.homeY;
                                boss.retreating = false;
                                // Clearing the locked X lets the next attack lock a fresh target
                                // position.
                                boss.targetX = -1;
                                boss.setState(0);
                                boss.resetState();
                            }
                        }
                    }
                    self.updateSortY();
                    break;
                }

                // Class 13 walks while idle and, after 200 target-free ticks, settles into a calm
                // pose that changes its rest and attack rows.
                case 13:
                {
                    BossMonster self = this;
                    if (!isVisible) {
                        BossMonster boss = self;

                        self.updateMoveQueue();
                        boss.checkWalls(boss.posX, boss.posY, boss.width, boss.height);
                        boss.checkGround();
                        if (boss.animState == 6) {
                            boss.updateFall();
                        }
                        // While calm with no target, rows 0, 2, 3 and 9 are replaced so the boss
                        // rests on frame 9 and its attacks open by rising from frame 9 down to 4.
                        if (boss.calm && boss.followTarget == null) {
                            boss.frameTable[0] = new byte[]{9};

                            boss.frameTable[3] = new byte[]{9};

                            boss.frameTable[2] = new byte[]{9, 9, 8, 8, 7, 7, 7, 6, 6, 6, 4, 4, 4, 5, 5, 5, 10, 10, 11, 11,
                                10, 10};
                            boss.frameTable[9] = new byte[]{9, 9, 8, 8, 7, 7, 7, 6, 6, 6, 4, 4, 4, 5, 5, 5, 10, 10, 11, 11,
                                12, 12, 11, 11, 10, 10, 11, 11, 12, 12, 11, 11, 13, 13, 13};
                        }
                        // Any state other than rest ends calm and restores the normal row 0.
                        if (boss.animState != 0) {
                            boss.calm = false;
                            boss.idleTicks3 = 0;
                            byte[][] sequences = boss.frameTable;
                            byte[] seq1 = new byte[20];

                            seq1[5] = 1;
                            seq1[6] = 1;
                            seq1[7] = 1;
                            seq1[8] = 1;
                            seq1[9] = 1;

                            seq1[10] = 2;
                            seq1[11] = 2;
                            seq1[12] = 2;
                            seq1[13] = 2;
                            seq1[14] = 2;

                            seq1[15] = 1;
                            seq1[16] = 1;
                            seq1[17] = 1;
                            seq1[18] = 1;
                            seq1[19] = 1;

                            sequences[0] = seq1;
                        }
                        if (boss.followTarget != null) {
                            if (boss.followTarget.isDead) {
                                boss.followTarget = null;
                            } else {
                                MapObject.faceTarget(boss.followTarget, boss);
                            }
                        } else {
                            // Counts target-free ticks; the calm transition starts exactly at tick
                            // 200.
                            boss.idleTicks3++;
                            if (boss.idleTicks3 >= 200) {
                                // At tick 200 the frame restarts and row 0 becomes the 12-entry
                                // settling sequence.
                                if (boss.idleTicks3 == 200) {
                                    boss.animFrame = 0;
                                    boss.frameTable[0] = new byte[]{4, 4, 6, 6, 6, 7, 7, 7, 8, 8, 9, 9};
                                }
                                // When the settling row finishes, the single-frame rest row is
                                // installed and movement is reset.
                                if (boss.animFrame >= boss.frameTable[0].length - 1) {
                                    boss.frameTable[0] = new byte[]{9};
                                    boss.calm = true;
                                    boss.resetMove();
                                }
                            }
                        }
                    } else {
                        BossMonster other = self;
                        // Attack: calm ends and the boss freezes; attackAnimMode picks row 2 or
                        // row 9.
                        if (self.engaged) {
                            other.calm = false;
                            other.velocityX = 0;
                            other.velocityY = 0;
                            if (other.attackAnimMode == 0) {
                                if (other.animState != 2) {
                                    other.setState(2);
                                }
                                // The shot fires once, on the first tick animFrame passes
                                // fireFrame.
                                int fireFrame = 8;
                                if (other.calm) {
                                    fireFrame = 18;
                                }
                                if (other.animFrame > fireFrame) {
                                    GameScreen2.spawnAttack(other.skillInfo, other, other.attackSprite);
                                    other.engaged = false;
                                }
                            } else {
                                // Second attack uses state 9 and an earlier threshold.
                                if (other.animState != 9) {
                                    other.setState(9);
                                }
                                int fireFrame = 6;
                                if (other.calm) {
                                    fireFrame = 18;
                                }
                                if (other.animFrame > fireFrame) {
                                    GameScreen2.spawnAttack(other.skillInfo, other, other.attackSprite);
                                    other.engaged = false;
                                }
                            }

                        } else {
                            // Back to rest when the row ends.
                            if (other.animFrame >= other.frameTable[other.animState].length - 1) {
                                other.setState(0);
                                other.resetState();
                                if (other.calm) {
                                    other.calm = false;
                                    other.initFrames();
                                }
                            }
                        }
                    }
                    self.updateSortY();
                    break;
                }

                // Other classes get only the base update.
                default:
                    return;
            }
        } else {
            // Death: state 4 plays each tick; the first tick adds the death effect, with variant 1
            // for classes 42 and 43.
            setState(4);
            if (!effectShown) {
                int variant = 0;
                if (classId == 42 || classId == 43) {
                    variant = 1;
                }
                GameScreen2.addEffectOn(120, 0, posX, posY, this, 0, variant, 0);
                effectShown = true;

            } else {
                // Counts ticks after the effect; at exactly 50 the boss stops drawing, and
                // counting goes on afterwards.
                deathTimer++;
                if (deathTimer == 50) {
                    visible = false;
                }
            }
        }
    }

    /**
     * Draws back effects, then the body if its box is on screen or alwaysVisible is set, then the
     * main overlay and, for class 27 in the special state, the aura.
     */
    public final void render(ScaledGraphics g) {
        if (visible) {
            paintEffectsBack(g);
            // The box is width wide, centred on posX, and rises height px above posY.
            if (GameScreen2.isOnScreen(posX - width / 2, posY - height, width, height) || alwaysVisible) {
                switch (this.classId) {
                    case 6:
                    case 13:
                    case 20:
                    case 27:
                    case 34:
                    case 41:
                    case 42:
                    case 43:
                    {
                        BossMonster base = this;
                        Checks template;
                        // Template-based drawing needs attackList, filled by loadBoss; without it
                        // nothing is drawn and the data is requested again.
                        if ((template = Monster.findTemplate(this.classId)).attackList != null) {
                            int state;
                            // An animState beyond the table falls back to row 0 from frame 0.
                            if ((state = base.animState) > base.frameTable.length - 1) {
                                state = 0;
                                base.animFrame = 0;
                            }
                            // A dead class 41 holds its last frame; other dead bosses loop their
                            // row.
                            if (base.isDead) {
                                if (base.classId != 41) {
                                    if (base.animFrame >= base.frameTable[base.animState].length - 1) {
                                        base.animFrame = 0;
                                    }
                                } else if (base.animFrame >= base.frameTable[base.animState].length - 1) {
                                    base.animFrame = base.frameTable[base.animState].length - 1;
                                }
                            } else if (base.animFrame >= base.frameTable[base.animState].length - 1) {
                                // Alive bosses loop, and the one-shot state 3 drops back to rest
                                // when it finishes.
                                base.animFrame = 0;
                                if (base.animState == 3) {
                                    base.setState(0);
                                }
                            }
                            // The frameTable entry selects a composed frame in attackList; each
                            // element i places part flags[i] at x offset indices[i] and y offset
                            // values[i].
                            PackedTable table = template.attackList[base.frameTable[state][base.animFrame]];
                            for (int i = 0; i < table.indices.length; i++) {
                                RangeInfo range = template.getPart(table.flags[i]);
                                int transform = 0;
                                int direction = 1;
                                // Facing 2 mirrors the part, negates its x offset and changes the
                                // anchor. Example: posX 100, offset 12 draws at x 88 instead of
                                // 112.
                                int anchor = 20;
                                if (base.facingDir == 2) {
                                    transform = 2;
                                    direction = -1;
                                    anchor = 24;
                                }
                                if (template.frameParts[table.flags[i]] != null) {
                                    // The part's high and count give the source region's width and
                                    // height.
                                    g.drawRegion(template.frameParts[table.flags[i]], 0, 0, range.high, range.count, transform,
                                            base.posX + table.indices[i] * direction + base.drawOffsetX,
                                            base.posY + table.values[i] + base.drawOffsetY, anchor);
                                } else {
                                    // part image not loaded yet: fetch it into the template
                                    GameImage[] images = template.frameParts;
                                    byte index = table.flags[i];
                                    short id = base.classId;
                                    byte part = table.flags[i];
                                    StateTimer cached;
                                    if (part < 0) {
                                        cached = null;
                                    } else {
                                        // Cache key is classId, underscore and part number, for
                                        // example 41_3; part numbers below 0 get no key.
                                        String key = new StringBuffer(String.valueOf(id)).append("_").append(part)
                                                .toString();
                                        cached = ResourceLoader.load((byte) 11, key, ResourceLoader.bossPartCache);
                                    }
                                    // Stored into the shared template, so later frames and other
                                    // bosses of the same class draw it directly.
                                    images[index] = cached.sprite;
                                }
                            }
                            break;
                        }
                        new StringBuffer("infoMonster.frameBoss =null :").append(base.name).toString();
                        // Re-requests boss data every 300 frames while the template lacks
                        // attackList.
                        if (GameCanvas.frameCounter % 300 == 0) {
                            ServerCommands.getInstance().sendGetBossData(base.classId);
                        }
                        break;
                    }
                    default:
                    {
                        Checks template;
                        // Fallback: one sprite strip, looked up by classId when no template
                        // exists, otherwise by the template's firstValue.
                        if ((template = Monster.findTemplate(this.classId)) == null) {
                            sprite = ResourceLoader.load((byte) 1, classId, ResourceLoader.monsterCache);
                        } else {
                            sprite = ResourceLoader.load((byte) 1, template.firstValue, ResourceLoader.monsterCache);
                        }
                        int state;
                        if ((state = animState) > frameTable.length - 1) {
                            state = 0;
                            animFrame = 0;
                        }
                        // An animFrame past the row's end restarts at 0.
                        if (animFrame > frameTable[state].length - 1) {
                            animFrame = 0;
                        }
                        if (sprite.sprite != null) {
                            // The frame box follows the loaded image: full scaled width, and
                            // scaled height split into frameDivisor frames.
                            if (width != GameImage.getScaledWidth(sprite.sprite.image)) {
                                width = GameImage.getScaledWidth(sprite.sprite.image);
                            }
                            // Example: a scaled height of 200 with frameDivisor 4 gives 50 px
                            // frames.
                            if (height != GameImage.getScaledHeight(sprite.sprite.image) / frameDivisor) {
                                height = GameImage.getScaledHeight(sprite.sprite.image) / frameDivisor;
                            }
                            updateDrawOffset();
                            // The source y is frame index times frame height, so frame 3 of 50 px
                            // frames starts at y 150.
                            g.drawRegion(sprite.sprite, 0, frameTable[state][animFrame] * height, width, height, facingDir,
                                    posX + drawOffsetX, posY + drawOffsetY, 33);
                        }
                        break;
                    }
                }
                paintMain(g, drawMode);
                // Classes 6, 13 and 20 draw no extra overlay in the special state; class 27 draws
                // its aura.
                if (isInSpecialState()) {
                    switch (classId) {
                        case 6:
                            return;
                        case 13:
                            return;
                        case 20:
                            return;
                        case 27:
                        {
                            // The aura is created on the first special-state frame and drawn from
                            // the next.
                            if (auraEffect == null) {
                                auraEffect = new TileSprite(70);
                                return;
                            }
                            // The aura sits 35 px ahead of the boss, 2 px below mid-height.
                            int auraX = posX + 35;
                            if (facingDir == 2) {
                                auraX = posX - 35;
                            }
                            int auraY = posY - height / 2 + drawOffsetY + 2;
                            // Alternates aura frames every three ticks: animFrame mod 6 of 0 to 2
                            // shows frame 1, 3 to 5 shows frame 2.
                            auraEffect.drawFrameAt(animFrame % 6 > 2 ? 2 : 1, auraX, auraY, 0, 3, g);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Starts an attack from the pending slotBinding: its slots become the target list, the class
     * decides the attack row and attackAnimMode, and the flags set at the end switch update into
     * the attack branch.
     */
    public final void onAttack(SkillInfo source, VectorList targets) {
        // Without a complete binding the call does nothing.
        if (this.slotBinding != null && slotBinding.handler != null && slotBinding.slots != null) {
            attackSprite = slotBinding.slots;
            SlotBinding use = slotBinding;
            switch (classId) {
                case 6:
                    // Classes 6, 13 and 20 use the same rule: handler skill 0 gives the single
                    // attack (state 2, mode 0), any other the second attack (state 9, mode 1).
                    animFrame = 0;
                    if (use.handler.skillId == 0) {
                        setState(2);
                        attackAnimMode = 0;
                        break;
                    }
                    setState(9);
                    attackAnimMode = 1;
                    break;
                case 13:
                    animFrame = 0;
                    if (use.handler.skillId == 0) {
                        setState(2);
                        attackAnimMode = 0;
                        break;
                    }
                    setState(9);
                    attackAnimMode = 1;
                    break;
                case 20:
                    animFrame = 0;
                    if (use.handler.skillId == 0) {
                        setState(2);
                        attackAnimMode = 0;
                        break;
                    }
                    setState(9);
                    attackAnimMode = 1;
                    break;
                // Class 27 always uses mode 0 and leaves the state for update to set.
                case 27:
                    animFrame = 0;
                    attackAnimMode = 0;
                    break;
                // Class 34 only picks the mode; update sets state 2 when the charge ends.
                case 34:
                    animFrame = 0;
                    if (use.handler.skillId == 0) {
                        attackAnimMode = 0;
                        break;
                    }
                    attackAnimMode = 1;
                    break;
                case 41:
                case 42:
                case 43:
                    animFrame = 0;
                    attackAnimMode = 0;
                    break;
                default:
                    break;
            }
            // Clearing the binding stops the same binding from starting a second attack.
            slotBinding = null;
            // isVisible and engaged together select the attack branch of each class in update;
            // retreating2 is cleared so the new approach shows its trail.
            isVisible = true;
            engaged = true;
            retreating2 = false;
        }
    }

    /**
     * attackAnimMode is 0 by default; only class 34 with skill id 123 gets mode 1, which selects
     * row 13 and the alt bounds.
     */
    private void selectPhase(short id) {
        attackAnimMode = 0;
        switch (classId) {
            case 34:
                if (id == 123) {
                    attackAnimMode = 1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Picks the skill row from attackAnimMode: state 12 for mode 0, 13 for mode 1; in the special
     * state nothing changes.
     */
    private void chooseAnimation() {
        if (!isInSpecialState()) {
            selectPhase(skillId);
            if (attackAnimMode == 0) {
                setState(12);
                return;
            }
            if (attackAnimMode == 1) {
                setState(13);
            }
        }
    }

    /**
     * Starts a skill: resetSkill runs first so the old phase and skillId are gone before the new
     * ones are set, then animMode 0 begins the move or loop phase.
     */
    public final void useSkill(short id, int targetPos, short param) {
        calm = false;
        // Cleared until something sets interruptible again, so a released skill cannot finish
        // before then.
        interruptible = false;
        resetSkill();
        skillActive = true;
        skillId = id;
        selectPhase(id);
        skillTargetPos = targetPos;
        skillParam = param;
        animMode = 0;
        // With no queued movement there is nothing to walk, so the skill goes straight to its loop
        // animation.
        if (moveQueue.size() <= 0) {
            seekTarget();
        }
    }

    /**
     * Stops the boss and turns it toward GameScreen2.currentMap, except classes 42 and 43; outside
     * the special state it also ends the dash and restores the saved speed.
     */
    private void seekTarget() {
        velocityX = 0;
        velocityY = 0;
        Player player = GameScreen2.currentMap;
        // Equal X leaves the facing unchanged.
        if (classId != 42 && classId != 43 && player != null) {
            if (posX > player.posX) {
                setDirection(2);
            } else if (posX < player.posX) {
                setDirection(0);
            }
        }
        if (!isInSpecialState()) {
            chooseAnimation();
            skillActive = false;
            // Only a positive saved speed is restored; -1 means none was saved.
            if (savedSpeed > 0) {
                moveSpeed = savedSpeed;
            }
            savedSpeed = -1;
        }
    }

    /**
     * Ends any movement, then moves the skill to its released phase.
     */
    public final void releaseSkill() {
        seekTarget();
        animMode = 1;
    }

    /**
     * Leaves the skill system: phase and id cleared, boss back at rest.
     */
    private void resetSkill() {
        animMode = -1;
        skillId = -1;
        setState(0);
        resetState();
    }

    /**
     * Parses one boss-data reply: a short boss id, then part records, composed frames and trailing
     * fields that are read and skipped, storing parts and frames in the template found by that id.
     */
    public static void loadBoss(DataInputStream stream, boolean flag) {
        try {
            short id = stream.readShort();
            DataInputStream reader = stream;
            try {
                // Counts are signed bytes, so one boss has at most 127 parts.
                byte count = reader.readByte();
                Checks template;
                (template = Monster.findTemplate(id)).frameParts = new GameImage[count];
                template.partList = new RangeInfo[count];
                for (int i = 0; i < template.frameParts.length; i++) {
                    template.partList[i] = new RangeInfo();
                    // Each part record: a byte, two skipped shorts, then two shorts that render
                    // uses as the part region's width and height.
                    template.partList[i].low = reader.readByte();
                    reader.readShort();
                    reader.readShort();
                    template.partList[i].high = reader.readShort();
                    template.partList[i].count = reader.readShort();
                    // The path is built from the id and the part's first byte; frameParts ends
                    // each iteration holding null, so render fetches parts through the cache on
                    // first draw.
                    template.frameParts[i] = GameImage.loadImage(new StringBuffer("/mon/boss/").append(id).append("/").append(id)
                            .append("_small").append(template.partList[i].low).append(".png").toString());
                    template.frameParts[i] = null;
                }
                // Composed frame count is a short; each frame lists its parts as x offset, y
                // offset and part index.
                template.attackList = new PackedTable[reader.readShort()];
                for (int i = 0; i < template.attackList.length; i++) {
                    template.attackList[i] = new PackedTable();
                    byte subCount = reader.readByte();
                    template.attackList[i].indices = new short[subCount];
                    template.attackList[i].values = new short[subCount];
                    template.attackList[i].flags = new byte[subCount];
                    for (int j = 0; j < subCount; j++) {
                        template.attackList[i].indices[j] = reader.readShort();
                        template.attackList[i].values[j] = reader.readShort();
                        template.attackList[i].flags[j] = reader.readByte();
                    }
                }
                // Trailing shorts and two bytes are consumed so the stream is read through to the
                // end of the record.
                short extraCount = reader.readShort();
                for (int i = 0; i < extraCount; i++) {
                    reader.readShort();
                }
                reader.readByte();
                reader.readByte();
                return;
            } catch (Exception e) {
                new StringBuffer("Err load tool boss:").append(e.toString()).toString();
                // Any exception during parsing stops it; the template keeps whatever was assigned
                // before the failure.
                return;
            }
        } catch (Exception e) {
            new StringBuffer("Err LoadBoss:").append(e.toString()).toString();
        }
    }
}
