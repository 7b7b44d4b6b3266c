/*
 * Models one object on a tile map: its position and velocity, animation state, equipment parts,
 * speech bubbles, HP display, respawn motion, quest marker and popup menus. Each tick, update()
 * handles bubbles, effects, HP easing, follow and move goals, or a respawn sequence.
 * updateAnimation() then runs ground and wall checks, advances the frame table of the current
 * animState, applies velocity through moveBy and clamps the object to the map. render() paints
 * bars and overlays, paintMain() paints the layered body and nameplate, and paintEffectsFront/Back
 * paint effects. Every animState change goes through setState, which lockState can block; objects
 * find each other through GameScreen2.playerList.
 */
package unnamed;

import com.team.supertictactoe.Config;

/**
 * Most fields are public and written directly by other code, so state can change between ticks.
 * Positions use posX as the horizontal centre and posY as the bottom of a width by height box, as
 * the isOnScreen and overlaps() calls show.
 */
public class MapObject extends WidgetRenderer {
    // ===== Identity & Data =====
    public byte group = 0;
    public byte subType;
    public int id;
    public int level;
    public byte type;
    public byte moveMode;
    public byte attackAnimMode;
    private byte wideTileIndex;
    /**
     * -1 means no PK type. setPkType attaches a flag sprite for 0, 7 and 8, paintHealthBar colours
     * type 0 bars by it, paintNameplate animates an icon for 1 to 6, and canAttack compares two
     * objects' values.
     */
    public byte pkType = -1;
    /**
     * Below 0 no lock chip is drawn and the pk icon row is used instead; above -1 paintNameplate
     * draws the lock sprite with this chip frame; above 0 updateSortY adds extra draw-order bias.
     */
    public byte guildIconType = -1;
    public String name;

    // ===== Chat / Speech =====
    public String pendingSpeech = null;
    /**
     * Text waiting for chatBubble, which sits 40 px higher than speechBubble; update() consumes it
     * once, and the autoSpeech timer refills it from pendingChat.
     */
    private String pendingBubble = null;
    /**
     * Line repeated by the autoSpeech timer; the empty string means nothing to repeat. update()
     * calls equals on it, so it has to stay non-null.
     */
    public String pendingChat = "";
    /**
     * Cleared whenever pendingSpeech is turned into a bubble.
     */
    private GameImage cachedImage = null;

    // ===== State Flags =====
    public boolean isPlayer;
    /**
     * For type 0 objects this lowers the nameplate by 10 or 20 px and stops the name text from
     * being drawn after the icons.
     */
    public boolean showTitle;
    public boolean alwaysVisible;

    // ===== Position & Movement =====
    public int posX;
    public int posY;
    public int width;
    public int height;
    public int animFrame;
    public int velocityX;
    public int velocityY;
    public int facingDir;      // 0 = right, 2 = left
    public int moveSpeed;
    public int animState;
    public int currentFrame;
    /**
     * Vertical sink set by checkWater: 0 on land, 5 in water, 7 or 8 alternating for floating dead
     * or item objects; updateDrawOffset copies it into drawOffsetY every animation tick.
     */
    private int drawOffsetBase;
    public int drawOffsetX;
    public int drawOffsetY;
    /**
     * Depth key for draw sorting, set by updateSortY as posY plus a small bias per kind of object.
     */
    public int sortY;
    /**
     * homeX/homeY are the current destination for moveTowardHome, updateMoveQueue, wanderTo,
     * moveToPoint and respawn mode 2; resetMotion and stopMoving set them to the current position,
     * which reads as already arrived.
     */
    public int homeX;
    public int homeY;
    public int jumpCount;
    public int mpUseCount;
    public int skipMoveCount;
    /**
     * Horizontal speed handed out by computeTurnSpeed; it sinks toward 2 while tile type 0 or 3
     * lies two tiles ahead.
     */
    private int turnDelay;
    /**
     * Extra lift for bubbles, nameplate and cast bar above the head, applied through getHeadOffset
     * and the bubble anchors.
     */
    public int labelY;
    public int bodyOffsetX;
    public boolean isFalling;
    public boolean inWater;
    public boolean isJumping;
    public boolean isAttacking;
    public boolean isHidden = false;
    public boolean pendingRespawn = false;
    public int drawMode;

    // ===== Animation frame tables (indexed by animFrame per animState) =====
    private byte[] animSetA = {0, 0, 0, 0, 1, 1, 1};
    private byte[] animSetB = {2, 2, 2, 1, 1};
    private byte[] animSetC = {2, 0};
    private byte[] animSetD = {7, 7, 7, 7};
    private byte[] animSetE = {0, 0, 0, 0, 8, 8, 8, 8, 0, 0, 8, 8, 8, 8};
    private byte[] animSetF = {9};
    private byte[] animSetG = {10, 10, 10, 11, 11};
    private byte[] animSetH = {2, 2, 2, 1, 1, 1};
    private byte[] animSetI = {3, 3, 4, 4, 6, 6, 6, 6};

    /**
     * hasAura, hasShield and hitFlag each make isProtected true, and isIgnored then skips the
     * object as a target.
     */
    public boolean hasAura;
    public boolean hasShield;
    public boolean isMoving;
    public boolean isDead;
    public boolean isVisible = true;
    /**
     * While true, moveBy discards every displacement, so velocity has no effect; setState(3)
     * clears it through resetTurnLock.
     */
    public boolean turnLocked;
    public boolean jumpReady;
    public boolean showShadow;
    public boolean canPick;
    /**
     * Cooldown for the wall push-out in update(): after a push it stays false for 40 ticks before
     * the next check.
     */
    public boolean hasLanded;
    /**
     * Pending death. attackTarget sets it when a kill brings HP to 0, and markIfHit sets it again
     * for each projectile entry still naming this object. update() calls die() only once no such
     * entry is found, and die() clears the flag.
     */
    public boolean hitFlag;
    public boolean isLocked = false;
    public boolean autoSpeech = false;

    // ===== HP / Stats =====
    public int statLevel;
    public int statExp;
    public int gold;
    public int statMaxHp;
    public int statMaxMp;
    public int mpShown;
    public int hpMax;
    public int mpMax;
    public int hpTarget;
    public int mpTarget;
    public int respawnHp;
    /**
     * levelColorType compares this against GameScreen2.currentMap.statSum to pick a name colour
     * band.
     */
    public short statSum;
    public short maxHpStat = 0;
    public short armId = 0;
    public short titleId;
    public byte rankType;
    public short petId;
    public short timeLimit = 1000;
    public short lastSkill;
    public boolean animateBody = false;
    public int rankPoint;
    /**
     * wanderTo and moveToPoint choose a new destination only after this time; the constructor and
     * resetMove set it between 500 and 2000 ms ahead.
     */
    private long nextWanderTime;
    public long lastActionTime;
    public int npcId;
    public byte zone;
    int maxSpeechLines = 4;
    public byte subKind;
    public byte jobType;
    public short classId;
    public int spawnX;
    public int spawnY;
    byte[][] tiles;

    // ===== Vectors =====
    public static VectorList mainMonsterCatalog = new VectorList("MainMonster VecCatalogyMonSter");
    public VectorList skillFires = new VectorList("vecSkillFires");
    public VectorList effects = new VectorList("vecEffects_spec");
    public VectorList chatSells = new VectorList("vecChatSell");
    public Tooltip speechBubble = new Tooltip();
    public Tooltip chatBubble = new Tooltip();
    /**
     * Non-null while a skill animation plays: attackTarget creates it, updateSkillAnim pulls
     * frames until -1, and updateAnimation drops it when the object dies.
     */
    public MoveFrames moveFrames;
    public SkillInfo skillInfo;
    /**
     * Marked done when updateAnimation sees the object dead.
     */
    public SlotBinding slotBinding = null;
    /**
     * When set and not on the battle screen, moveTowardHome leaves facingDir alone; die() clears
     * it.
     */
    public MapObject targetMonster;
    public boolean isSelected = false;
    public boolean isTargeted = false;
    public String[] lines;
    public String menuTitle = "";
    public static VectorList allInfoList = new VectorList("vecAllInfo");
    public static VectorList allInfoResistList = new VectorList("vecAllInfo_Resist");

    /**
     * isStunned and isRooted, like isFollowing and hasMoveGoal, make isMovementLocked true, which
     * blocks setDirection, wandering, flying and attacks and forces body frame 7.
     */
    public boolean isRooted;
    public boolean isStunned;
    /**
     * For non-players this makes isInvisible true, hiding body, bars and effects; for anyone,
     * findPart hides head, body, back, hat and shoes and shows a fixed weapon-slot entry.
     */
    public boolean isRidden;
    public boolean isFrozen;
    public boolean hasPendingReset;
    /**
     * Replaces the back part with a fixed entry unless the object is ridden.
     */
    public boolean isMuted;
    private boolean isFollowing;
    private boolean hasMoveGoal;
    /**
     * Static sprite shared by every object for the blink overlay drawn in paintBlink.
     */
    public static TileSprite blinkSprite;
    public ItemGroup clan;
    /**
     * Any value other than -1 makes setState ignore every state except 12 and 13.
     */
    public byte lockState = -1;     // locks animState to prevent auto-reset
    public TileMap map;
    /**
     * Static and shared: each update() sets it to the same MainScreen instance for the current
     * screen, fontBold on the loading screen and fontNormal elsewhere.
     */
    public static Scroller cameraScroller;
    public long nextSpeechTime;
    /**
     * Duration passed to the next bubble; it is used once and reset to 0 after each bubble is
     * created, and setSpeechTimer ignores negatives.
     */
    private int speechTimer;
    /**
     * Next time hasPendingReset replays state 3; it starts at construction time, so the first
     * replay can come on the first update.
     */
    private long nextIdleTime = GameCanvas.lastTickTime;
    public int moveTargetX;
    public int moveTargetY;
    public MapObject followTarget = null;
    public static boolean debugDraw = false;
    private int landTicks;
    public boolean isScripted = false;
    public boolean removed;
    public boolean isFading;
    // name label overlaps another one (GameScreen2 checks every 20 frames)
    public boolean collided;
    public int fadeTicks;
    public short[] bodyFrames;

    // ===== Movement / Navigation =====
    public VectorList moveQueue = new VectorList("vecMove");
    public VectorList inventoryItems = new VectorList("vecItemSell");
    public MoveStep moveStep = new MoveStep();
    /**
     * Set when a queued step is reached, so the next idle call to updateMoveQueue removes that
     * finished head instead of targeting it again.
     */
    public boolean skipNextStep = false;
    public boolean isStopped = false;
    /**
     * -1 means no ladder-exit hold is running; walk() stamps the time on the first call and acts
     * 250 ms later.
     */
    public long nextPathTime = -1L;
    /**
     * Ticks spent moving: updateMoveQueue uses it for the 40/70 tick stuck rescue, and wanderTo
     * gives up after 400.
     */
    private int stuckTicks = 0;
    /**
     * 0 is off. update() carries out mode 1 as a single sideways nudge and then resets it to 0.
     */
    private byte chaseMode = 0;
    private MapObject chaseTarget = null;
    /**
     * bob() state: the current direction and how many ticks have been spent in it.
     */
    private boolean bobUp;
    private int bobTicks = 0;

    // [frame][part] = {slot index, x offset, y offset}
    public static int[][][] frameTable = {
        { {0, -7, -21}, {0, -10, -11}, {0, -6, -11}, {0, 4, -16}, {0, -6, -19}, {0, -9, -23}, {0, -19, -29} },
        { {0, -7, -20}, {1, -10, -10}, {1, -6, -10}, {0, 4, -15}, {0, -6, -18}, {0, -9, -22}, {0, -19, -29} },
        { {0, -7, -21}, {0, -10, -11}, {2, -8, -11}, {0, 4, -16}, {0, -6, -19}, {0, -9, -23}, {0, -19, -29} },
        { {1, -6, -20}, {0, -9, -10}, {3, -5, -10}, {1, -14, -13}, {0, -5, -18}, {0, -8, -22}, {0, -19, -29} },
        { {1, -6, -20}, {0, -9, -10}, {3, -5, -10}, {2, 3, -29}, {0, -5, -18}, {0, -8, -22}, {0, -19, -29} },
        { {1, -6, -20}, {0, -9, -10}, {4, -5, -10}, {3, 0, -15}, {0, -5, -18}, {0, -8, -22}, {0, -19, -29} },
        { {2, -5, -20}, {1, -8, -10}, {5, -7, -10}, {4, 7, -16}, {0, -4, -18}, {0, -7, -22}, {0, -19, -29} },
        { {3, -8, -20}, {0, -11, -10}, {6, -7, -10}, {0, 3, -16}, {0, -7, -18}, {0, -10, -22}, {0, -19, -29} },
        { {4, -6, -21}, {0, -9, -11}, {7, -6, -14}, {0, 8, -23}, {1, -4, -19}, {1, -8, -23}, {0, -19, -29} },
        { {5, -2, -11}, {0, -9, -7}, {8, -10, -6}, {5, -13, -13}, {0, -1, -8}, {0, -4, -12}, {0, -19, -29} },
        { {6, -7, -22}, {2, -5, -12}, {9, -7, -15}, {6, -7, -17}, {2, -6, -19}, {2, -9, -24}, {0, -19, -29} },
        { {6, -6, -22}, {3, -5, -12}, {10, -7, -14}, {6, -6, -17}, {2, -5, -19}, {2, -8, -24}, {0, -19, -29} }
    };

    /**
     * Height of the HP bar; the nameplate is raised by the same amount.
     */
    private int hpBarHeight = 3;
    /**
     * HP easing in update() starts only after this time; setStatTimer sets it 500 ms ahead.
     */
    private long hpTimer;
    private long mpTimer;
    /**
     * Chooses the HP bar colour pair for type 1 objects: values 1 to 5 select alternatives,
     * anything else keeps the default pair.
     */
    public byte colorIndex = 0;

    // ===== Effects / Flags / Status Icons =====
    private TileSprite flagSprite = null;
    /**
     * Drives the flag animation; update() wraps it to 0 after 100.
     */
    private int flagFrameTick;
    private int blinkIndex = 0;
    /**
     * Blink patterns: each entry is a blinkSprite frame and -1 draws nothing. paintBlink uses A or
     * B while hpTarget is at least half of hpMax, and C or D below that.
     */
    private int[] blinkSetA = {-1, -1, 0, 0, 1, 1, 0, 0, -1, -1, 0, 0, 1, 1, 0, 0, -1, -1};
    private int[] blinkSetB = {-1, -1, -1, -1, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, -1, -1, -1, -1};
    private int[] blinkSetC = {0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0};
    private int[] blinkSetD = {0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    private int[] blinkPattern = blinkSetB;
    private long nextBlinkTime;
    /**
     * Part draw order for the current frame, set by selectBodyOrder. The right and left orders
     * hold the same sequence; the climb order is used while isJumping.
     */
    private int[] bodyOrder = new int[0];
    private int[] bodyOrderRight = {1, 3, 2, 0, 5, 4};
    private int[] bodyOrderLeft = {1, 3, 2, 0, 5, 4};
    private int[] bodyOrderClimb = {2, 0, 5, 4, 1, 3};

    // ===== Equipment Slots =====
    public boolean showAccessory = true;
    public boolean showHelm = true;
    /**
     * -1 means the slot is empty; otherwise these are indexes into CharPartData.parts read by
     * findPart.
     */
    public short headId = -1;
    public short weaponId = -1;
    public short bodyId = -1;
    public short backId = -1;
    public short hatId = -1;
    public short shoesId = -1;

    /**
     * Gate for spawnDust, which spends it on each puff. update() re-grants it to players every
     * tick and to other non-type-1 objects once resetCounter passes 10, about every dozen ticks;
     * type 1 objects never get it back.
     */
    boolean needsAnimReset;
    private int resetCounter;
    /**
     * update() hides the HP bar 1500 ms after this time.
     */
    private long lastHitTime = 0L;
    public boolean showHpBar = false;
    public int displayHp;
    public int displayMp;
    /**
     * Distance limit used by pickNextTarget.
     */
    int pickRange = 130;
    /**
     * State that the one-shot state 3 returns to when its table runs out.
     */
    int lastAnimState = 0;

    // ===== Cast bar =====
    private int castBarX;
    /**
     * Cast bar geometry, recomputed on every render from the object's width and height.
     */
    private int castBarY;
    private int castBarWidth;
    private int castBarHeight;
    /**
     * castDuration and castEndTime are written by another object's setCastBar; render() divides by
     * castDuration, which setCastBar sets only to a positive value.
     */
    public int castDuration;
    public long castEndTime;
    /**
     * True on the object that shows the cast bar; the object that called setCastBar keeps a
     * reference to it in duelTarget.
     */
    boolean isBarVisible = false;
    public MapObject duelTarget;
    private short bodyFrameTick;
    /**
     * Created on the first render with animateBody set; drawing starts on the next frame.
     */
    private TileSprite auraSprite;

    // ===== Respawn =====
    public boolean isRespawning;
    /**
     * Respawn sequence 0 to 4, chosen in respawn() and run by update() while isRespawning.
     */
    public int respawnMode;
    /**
     * X of the vertical line render() draws during respawn mode 4.
     */
    private int respawnX;
    /**
     * Mode 1 countdown; it falls by 2 per tick and the mode ends at -height.
     */
    public int respawnCounter;
    /**
     * Mode 4 pause in ticks between drops.
     */
    private int respawnDelay;
    /**
     * Ticks since respawn(); after 40, modes 3 and 4 finish at the spawn point whatever their
     * progress.
     */
    private int respawnTicks;
    /**
     * Mode 1 growth value, raised 2 per tick and capped at height.
     */
    public int fadeHeight;

    /**
     * Rebuilt from hasFlagA to hasFlagD by updateStatusIcons.
     */
    public VectorList particles = new VectorList();
    public boolean hasFlagA = false;
    public boolean hasFlagB = false;
    public boolean hasFlagC = false;
    public boolean hasFlagD = false;

    // ===== Constructors =====
    public MapObject() {
    }

    /**
     * Spawn, home and current position all start equal, height is fixed at 16 and facing is right.
     * animFrame is randomised so objects do not cycle in step, and the first wander waits 500 to
     * 2000 ms.
     */
    public MapObject(int id, byte type, String name, byte group, byte subType, int posX, int posY, int width,
                     int actionType) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.group = group;
        this.subType = subType;
        this.posX = posX;
        this.posY = posY;
        this.spawnX = posX;
        this.spawnY = posY;
        this.width = width;
        this.height = 16;
        this.homeX = posX;
        this.homeY = posY;
        setDirection(0);
        this.isMoving = false;
        this.turnLocked = false;
        this.isPlayer = false;
        this.isDead = false;
        this.canPick = true;
        this.labelY = 0;
        this.alwaysVisible = false;
        this.animFrame = GameUtils.randomInt(5);
        this.nextWanderTime = GameCanvas.lastTickTime + GameUtils.randomInRange(500, 2000);
    }

    /**
     * updateAnimation applies velocity only through here, so turnLocked freezes all velocity
     * movement; direct writes to posX or posY elsewhere bypass the lock.
     */
    public final void moveBy(int dx, int dy) {
        if (!this.turnLocked) {
            this.posX += dx;
            this.posY += dy;
        }
    }

    /**
     * Per-tick logic. The normal branch syncs map and camera, then handles bubbles, effects, HP
     * easing, timers, wall push-out, follow and move goals. While isRespawning, only the respawn
     * sequence runs. Chase nudges run after either branch.
     */
    public void update() {
        if (!this.isRespawning) {
            // The loading screen uses mapTwo and fontBold, every other screen tileMap and
            // fontNormal; the tile probes in updateAnimation read map, which this keeps current.
            if (GameCanvas.currentScreen == GameCanvas.loadingScreen) {
                if (this.map != GameCanvas.mapTwo) {
                    this.map = GameCanvas.mapTwo;
                }
                if (cameraScroller != MainScreen.fontBold) {
                    cameraScroller = MainScreen.fontBold;
                }
            } else {
                if (this.map != GameCanvas.tileMap) {
                    this.map = GameCanvas.tileMap;
                }
                if (cameraScroller != MainScreen.fontNormal) {
                    cameraScroller = MainScreen.fontNormal;
                }
            }
            // Speech queued by other code, for example openNpcMenu or animation state 8, becomes a
            // bubble here using the one-shot speechTimer, which is then cleared.
            if (this.pendingSpeech != null) {
                this.showBubble(this.pendingSpeech, null, this.speechTimer);
                this.pendingSpeech = null;
                this.cachedImage = null;
                this.setSpeechTimer(0);
            }
            // Re-anchored every tick so the bubble follows the object, 10 px higher while the HP
            // bar shows. An expired bubble is dropped, and showBubble creates a new one later.
            if (this.speechBubble != null) {
                this.speechBubble.setAnchor(this.posX + this.drawOffsetX, this.posY + this.drawOffsetY - this.height
                        - this.labelY - (this.showHpBar ? 10 : 0));
                if (this.speechBubble.checkExpired()) {
                    this.speechBubble = null;
                }
            }
            if (this.speechBubble != null && this.speechBubble.lines != null) {
                this.speechBubble.update();
            }
            // Chat bubbles sit 40 px above the head line, clear of the speech bubble, and the
            // Tooltip is recreated if expiry removed it.
            if (this.pendingBubble != null) {
                if (this.chatBubble == null) {
                    this.chatBubble = new Tooltip();
                }
                this.chatBubble.showText(this.pendingBubble, null, this.speechTimer);
                this.chatBubble.setAnchor(this.posX + this.drawOffsetX, this.posY + this.drawOffsetY - this.height
                        - this.labelY - 40);
                this.pendingBubble = null;
                this.setSpeechTimer(0);
            }
            if (this.chatBubble != null) {
                this.chatBubble.setAnchor(this.posX + this.drawOffsetX, this.posY + this.drawOffsetY - this.height
                        - this.labelY - 40);
                if (this.chatBubble.checkExpired()) {
                    this.chatBubble = null;
                }
            }
            if (this.chatBubble != null && this.chatBubble.lines != null) {
                this.chatBubble.update();
            }
            // Every 10 to 15 s, pendingChat is copied into pendingBubble unless a bubble is
            // already waiting or pendingChat is empty; setPendingChat sets the first delay to 10
            // to 20 s.
            if (this.autoSpeech && GameCanvas.lastTickTime - this.nextSpeechTime > 0L) {
                this.nextSpeechTime = GameCanvas.lastTickTime + GameUtils.randomInRange(10000, 15000);
                if (this.pendingBubble == null && !this.pendingChat.equals("")) {
                    this.pendingBubble = this.pendingChat;
                }
            }
            // Effects with active set are removed, and idx steps back so the element that moved
            // into this slot is not skipped; the removed instance still gets this tick's
            // advance().
            for (int idx = 0; idx < this.effects.size(); idx++) {
                Skill2 effect;
                if ((effect = (Skill2) this.effects.get(idx)).active) {
                    this.effects.remove(effect);
                    idx--;
                }
                if (effect != null) {
                    effect.advance();
                }
            }
            // Hides the bar 1500 ms after the last flashHpBar, except when the object is visible,
            // dead and invisible all at once.
            if ((!this.isVisible || !this.isDead || !this.isInvisible()) && this.showHpBar
                    && GameUtils.isExpired(this.lastHitTime, 1500)) {
                this.showHpBar = false;
            }
            // While hasPendingReset is set, the object stops and replays state 3 from frame 0
            // every 2 s.
            if (this.hasPendingReset && GameCanvas.lastTickTime - this.nextIdleTime >= 0L) {
                this.stopMoving();
                this.setState(3);
                this.animFrame = 0;
                this.nextIdleTime = GameCanvas.lastTickTime + 2000L;
            }
            // Hidden objects are kept stopped, which turns off wall, fall and water handling and
            // map clamping in updateAnimation.
            if (this.isHidden) {
                this.isStopped = true;
            }
            // Re-arms the spawnDust gate: players every tick, other non-type-1 objects after more
            // than 10 ticks, and spawnDust resets the counter when it spends the gate.
            if (!this.isPlayer) {
                if (this.type != 1) {
                    if (this.resetCounter <= 10) {
                        this.resetCounter++;
                    } else if (!this.needsAnimReset) {
                        this.needsAnimReset = true;
                    }
                }
            } else {
                this.needsAnimReset = true;
            }
            if (this.flagSprite != null) {
                this.flagFrameTick++;
                if (this.flagFrameTick > 100) {
                    this.flagFrameTick = 0;
                }
            }
            // A queued respawn waits until the object is no longer hidden.
            if (!this.isHidden && this.pendingRespawn) {
                this.respawn(this.respawnHp);
            }
            // Eases displayHp toward hpTarget by halving the gap each tick and snapping once the
            // gap is under 2: from 0 toward 100 it reads 50, 75, 87, 93, 96, 98, 99, then 100.
            if (GameCanvas.lastTickTime - this.hpTimer > 0L) {
                this.displayHp = (this.hpTarget + this.displayHp) / 2;
                if (GameUtils.abs(this.displayHp - this.hpTarget) < 2) {
                    this.displayHp = this.hpTarget;
                }
            }
            // Same halving for MP, gated by mpTimer.
            if (GameCanvas.lastTickTime - this.mpTimer > 0L) {
                this.displayMp = (this.mpTarget + this.displayMp) / 2;
                if (GameUtils.abs(this.displayMp - this.mpTarget) < 2) {
                    this.displayMp = this.mpTarget;
                }
            }
            // Outside the loading screen, a kill recorded in hitFlag becomes death only when
            // markIfHit finds no projectile entry still naming this object; while entries remain,
            // they are marked activated and the flag stays set.
            if (this.hitFlag && GameCanvas.currentScreen != GameCanvas.loadingScreen && !this.markIfHit()) {
                this.die();
            }
            if (this.animateBody) {
                this.bodyFrameTick++;
                if (this.bodyFrameTick > 100) {
                    this.bodyFrameTick = 0;
                }
            }
            // push the local player out of a wall it got stuck in
            if (this.isPlayer && this.posX + this.width / 2 + 10 < GameCanvas.tileMap.pixelWidth
                    && this.posX - this.width / 2 - 10 >= 0 && !this.isDead) {
                // Runs only for a live player at least 10 px inside the map's side edges.
                // hasLanded is a 40-tick cooldown after a push. Once it is set, in state 6 a 4x10
                // probe just ahead, 2 px further left when facing left, and two 20x5 probes above
                // the feet decide whether the player is snapped back onto the tile grid.
                if (!this.hasLanded) {
                    this.landTicks++;
                    if (this.landTicks > 40) {
                        this.hasLanded = true;
                        this.landTicks = 0;
                    }
                } else if (this.animState == 6) {
                    int hitW = 0;
                    if (this.facingDir == 2) {
                        hitW = 2;
                    }
                    if (GameCanvas.tileMap.getCollisionSide(0, this.posX + this.velocityX - hitW,
                            this.posY + this.velocityY - 5, 4, 10) != 0) {
                        int hit1 = GameCanvas.tileMap.getCollisionSide(2, this.posX - 10, this.posY - 10, 20, 5);
                        int hit2 = GameCanvas.tileMap.getCollisionSide(1, this.posX - 10, this.posY - 10, 20, 5);
                        if (hit1 != 0 || hit2 != 0) {
                            // If the tile 10 px left of the feet is type 0, x aligns to the tile
                            // boundary found from posX+10; otherwise to 15 px past the boundary
                            // found from posX-10. posY also snaps to its tile boundary, and
                            // GameScreen2.currentMap gets code 0.
                            if (this.map.getTileAt(this.posX - 10, this.posY) == 0) {
                                this.posX = TileMap.toTileCoord(this.posX + 10) * TileMap.tileSize;
                            } else {
                                this.posX = TileMap.toTileCoord(this.posX - 10) * TileMap.tileSize + 15;
                            }
                            this.posY = TileMap.toTileCoord(this.posY) * TileMap.tileSize;
                            GameScreen2.currentMap.setDirection((byte) 0);
                            this.hasLanded = false;
                        }
                    }
                }
            }
            // Following tracks x only, at 2 px per tick while more than 4 px apart: a gap of 10
            // closes to 4 in three ticks. Dust is spawned every fourth frame.
            if (this.isFollowing && this.followTarget != null) {
                if (GameUtils.abs(this.posX - this.followTarget.posX) > 4) {
                    if (this.posX > this.followTarget.posX) {
                        this.posX -= 2;
                    }
                    if (this.posX < this.followTarget.posX) {
                        this.posX += 2;
                    }
                }
                if (GameCanvas.frameCounter % 4 == 0) {
                    this.spawnDust((byte) 0);
                }
            }
            // A moveTo glide at speed 10, facing by the sign of dx. It ends within 3 px
            // horizontally, whatever the y gap, and clears isStopped so collisions apply again.
            if (this.hasMoveGoal) {
                int dxMove = this.moveTargetX - this.posX;
                int dyMove = this.moveTargetY - this.posY;
                if (dxMove > 0) {
                    this.setDirection(0);
                } else {
                    this.setDirection(2);
                }
                this.setVelocityToward(dxMove, dyMove, 10);
                if (GameUtils.abs(dxMove) < 3) {
                    this.hasMoveGoal = false;
                    this.moveTargetX = -1;
                    this.moveTargetY = -1;
                    this.isStopped = false;
                }
            }
        } else {
            // Respawn branch: once respawnTicks passes 40, forceDone is set, and only modes 3 and
            // 4 read it.
            this.respawnTicks++;
            boolean forceDone = false;
            if (this.respawnTicks > 40) {
                forceDone = true;
            }
            // Mode 0 spawns an appear effect, none for type 1 with subKind 2, and ends at once,
            // because respawn() has already placed the object.
            if (this.respawnMode == 0) {
                if (this.type != 1) {
                    GameScreen2.addEffect(88, this.posX + this.drawOffsetX, this.posY + this.drawOffsetY, 0,
                            this.facingDir);
                } else if (this.subKind != 2) {
                    GameScreen2.addEffect(39, this.posX, this.posY, 0, this.facingDir);
                }
                this.isRespawning = false;
            } else if (this.respawnMode == 1) {
                // Mode 1 pins x to spawnX. respawnCounter falls by 2 per tick, and once it is at
                // or below 0, fadeHeight grows by 2 up to height. With height 16 and a start of
                // 20, it reaches 0 after 10 ticks and -16 after 8 more, ending in state 0.
                this.posX = this.spawnX;
                this.respawnCounter -= 2;
                if (this.respawnCounter <= 0) {
                    this.fadeHeight += 2;
                    if (this.fadeHeight > this.height) {
                        this.fadeHeight = this.height;
                    }
                }
                if (GameCanvas.frameCounter % 10 == 0) {
                    GameScreen2.addEffect(29, this.spawnX, this.spawnY, 0, 0);
                }
                if (this.respawnCounter <= -this.height) {
                    this.setState(0);
                    this.isRespawning = false;
                }
            } else if (this.respawnMode == 2) {
                // Mode 2 flies toward home at moveSpeed in state 2 and lands exactly on home once
                // both axes are within moveSpeed.
                if (GameUtils.abs(this.homeX - this.posX) <= this.moveSpeed
                        && GameUtils.abs(this.homeY - this.posY) <= this.moveSpeed) {
                    this.posX = this.homeX;
                    this.posY = this.homeY;
                    this.velocityX = 0;
                    this.velocityY = 0;
                    this.setState(0);
                    this.isStopped = false;
                    this.isRespawning = false;
                } else {
                    this.setState(2);
                    int rdx = this.homeX - this.posX;
                    int rdy = this.homeY - this.posY;
                    if (rdx > 0) {
                        this.setDirection(2);
                    } else {
                        this.setDirection(0);
                    }
                    this.setVelocityToward(rdx, rdy, this.moveSpeed);
                }
            } else if (this.respawnMode == 3) {
                // Mode 3 falls with gravity 2: velocity 2, 4, 6, ... so posY grows by 2, 6, 12,
                // ... It lands when past spawnY or forced, clamps to spawnY, puffs dust and lifts
                // nearby objects.
                this.velocityY += 2;
                this.posY += this.velocityY;
                if (this.posY > this.spawnY || forceDone) {
                    this.isStopped = false;
                    this.posY = this.spawnY;
                    this.velocityY = 0;
                    this.setState(0);
                    this.isRespawning = false;
                    this.isFalling = false;
                    this.spawnDust((byte) 1);
                    // bounce nearby ground objects on landing
                    VectorList nearby = this.findNearby(this.width << 1);
                    // Objects within twice this width that pass no Checks.isFlyingType test and
                    // are not already falling are raised 3 to 6 px, or 6 to 10 when this object is
                    // wider than 16, and set falling, so their own animation ticks drop them back.
                    for (int ni = 0; ni < nearby.size(); ni++) {
                        MapObject other;
                        if ((other = (MapObject) nearby.get(ni)) != null
                                && !Checks.isFlyingType(other.jobType)
                                && !other.isFalling) {
                            int minDrop = 3;
                            int maxDrop = 6;
                            if (this.width > 16) {
                                minDrop = 6;
                                maxDrop = 10;
                            }
                            other.posY -= GameUtils.randomInRange(minDrop, maxDrop);
                            other.isFalling = true;
                        }
                    }
                }
            } else if (this.respawnMode == 4) {
                // Mode 4 falls with gravity 2, but when velocityY exceeds 6 it is zeroed and a 5
                // to 10 tick pause begins, so each burst covers 2+4+6+8 = 20 px. It finishes
                // within 4 px of spawnY or when forced.
                if (this.respawnDelay <= 0) {
                    this.velocityY += 2;
                    this.posY += this.velocityY;
                } else {
                    this.respawnDelay--;
                    if (this.respawnDelay < 0) {
                        this.respawnDelay = 0;
                    }
                }
                if (this.velocityY > 6) {
                    this.velocityY = 0;
                    this.respawnDelay = GameUtils.randomInRange(5, 10);
                }
                if (GameUtils.abs(this.posY - this.spawnY) <= 4 || forceDone) {
                    this.isStopped = false;
                    this.posX = this.spawnX;
                    this.posY = this.spawnY;
                    this.velocityY = 0;
                    this.setState(0);
                    this.isRespawning = false;
                }
            }
        }
        // The chase is cancelled outside the game world, for type 1 objects with subKind 2, while
        // movement is locked, and on a ladder.
        if (this.chaseMode != 0) {
            boolean stopChase = false;
            if (GameCanvas.currentScreen != GameCanvas.gameWorld) {
                stopChase = true;
            }
            if (this.type == 1 && this.subKind == 2) {
                stopChase = true;
            }
            if (this.isMovementLocked()) {
                stopChase = true;
            }
            if (this.isJumping) {
                stopChase = true;
            }
            if (!stopChase && this.chaseMode == 1) {
                // Mode 1 nudges once: in a random direction by default, or away from chaseTarget
                // when there is one (a target to the right gives -1). The nudge is 10 px instead
                // of 1 when the target is closer than 10 px horizontally.
                int dir = GameUtils.randomInt(4) % 2 == 0 ? -1 : 1;
                int step = 1;
                if (this.chaseTarget != null) {
                    if (this.chaseTarget.posX > this.posX) {
                        dir = -1;
                    } else if (this.chaseTarget.posX < this.posX) {
                        dir = 1;
                    }
                    if (GameUtils.abs(this.chaseTarget.posX - this.posX) < 10) {
                        step = 10;
                    }
                }
                if (this.type == 1) {
                    if (!Checks.isFlyingType(this.jobType)) {
                        // Non-flying type 1 objects shorten the step at the first non-walkable
                        // pixel and then move only if the spot 3 px above the feet at the
                        // destination is not blocked; flying ones move without checks.
                        for (int i = 0; i < step; i++) {
                            if (!GameCanvas.tileMap.isWalkable(this.posX + i * dir, this.posY)) {
                                step = i - 1;
                                break;
                            }
                        }
                        if (!GameCanvas.tileMap.isBlocked(this.posX + step * dir, this.posY - 3)) {
                            this.posX += step * dir;
                        }
                    } else {
                        this.posX += step * dir;
                    }
                } else if (!GameCanvas.tileMap.isBlocked(this.posX + step * dir, this.posY - 3)) {
                    this.posX += step * dir;
                }
                // Mode 1 always ends after this single nudge.
                stopChase = true;
            }
            if (stopChase) {
                this.setChaseMode((byte) 0, null);
            }
        }
    }

    /**
     * Stores the line for automatic repetition and schedules the first repeat 10 to 20 s out.
     */
    public final void setPendingChat(String text) {
        this.nextSpeechTime = GameCanvas.lastTickTime + GameUtils.randomInRange(10000, 20000);
        this.pendingChat = text;
    }

    public final void setSpeechTimer(int timer) {
        if (timer >= 0) {
            this.speechTimer = timer;
        }
    }

    /**
     * Starts a glide that update() finishes; isStopped is set so collision and clamping steps skip
     * the object until it arrives.
     */
    public final void moveTo(int targetX, int targetY) {
        this.hasMoveGoal = true;
        this.moveTargetX = targetX;
        this.moveTargetY = targetY;
        this.isStopped = true;
    }

    /**
     * Also makes isMovementLocked true until stopFollow.
     */
    public final void follow(MapObject followTarget) {
        this.followTarget = followTarget;
        this.isFollowing = true;
    }

    public final void stopFollow() {
        this.followTarget = null;
        this.isFollowing = false;
    }

    /**
     * True if the object is stunned, rooted, following, or gliding to a moveTo goal.
     */
    public final boolean isMovementLocked() {
        if (!this.isStunned && !this.isRooted && !this.isFollowing && !this.hasMoveGoal) {
            return false;
        }
        return true;
    }

    /**
     * Creates the Tooltip if expiry removed it, then anchors it exactly as update() does, 10 px
     * higher while the HP bar shows.
     */
    public final void showBubble(String text, GameImage image, int speechTimer) {
        if (this.speechBubble == null) {
            this.speechBubble = new Tooltip();
        }
        this.speechBubble.showText(text, image, speechTimer);
        this.speechBubble.setAnchor(this.posX + this.drawOffsetX, this.posY + this.drawOffsetY - this.height
                - this.labelY - (this.showHpBar ? 10 : 0));
    }

    /**
     * Same as showBubble, but the bubble lists items under the text.
     */
    public final void showBubbleItems(String text, VectorList items, int speechTimer) {
        if (this.speechBubble == null) {
            this.speechBubble = new Tooltip();
        }
        this.speechBubble.showItems(text, items, speechTimer);
        this.speechBubble.setAnchor(this.posX + this.drawOffsetX, this.posY + this.drawOffsetY - this.height
                - this.labelY - (this.showHpBar ? 10 : 0));
    }

    /**
     * Culls against the object's box unless alwaysVisible, then paints the HP bar, the cast bar,
     * the aura, the respawn mode 4 line and, with debugDraw, the id. The body itself is drawn by
     * paintMain.
     */
    public void render(ScaledGraphics g) {
        if (GameScreen2.isOnScreen(this.posX - this.width / 2, this.posY - this.height, this.width, this.height)
                || this.alwaysVisible) {
            this.paintHealthBar(g);
            if (this.isBarVisible && !this.isInvisible() && GameCanvas.currentScreen == GameCanvas.gameWorld) {
                if (this.isDead) {
                    // A dead object drops its cast bar instead of drawing it.
                    this.clearCastBar(false, this.duelTarget);
                } else {
                    // A 20x3 bar, or half the width and 5 px tall for objects over 50 px. Fill is
                    // remaining time scaled to the width: 750 ms left of 1500 on a 20 px bar gives
                    // 10, drawn 8 px wide inside the frame. At expiry the bar clears and
                    // onTimer(1) fires.
                    this.castBarWidth = 20;
                    this.castBarHeight = 3;
                    if (this.width > 50 || this.height > 50) {
                        this.castBarWidth = this.width / 2;
                        this.castBarHeight = 5;
                    }
                    this.castBarX = this.posX - this.castBarWidth / 2 + this.drawOffsetX;
                    this.castBarY = this.posY + this.getHeadOffset() + GameCanvas.barOffsetY - this.castBarHeight - 5;
                    g.setColor(-14671840);
                    g.fillRect(this.castBarX, this.castBarY, this.castBarWidth, this.castBarHeight);
                    int remaining;
                    if ((remaining = (int) (this.castEndTime - GameCanvas.lastTickTime)) >= 0) {
                        int fill;
                        if ((fill = remaining * this.castBarWidth / this.castDuration) > this.castBarWidth) {
                            fill = this.castBarWidth;
                        }
                        g.setColor(-5281755);
                        g.fillRect(this.castBarX + 1, this.castBarY + 1, fill - 2, this.castBarHeight - 2);
                    } else {
                        this.clearCastBar(false, this.duelTarget);
                        this.onTimer((byte) 1);
                    }
                }
            }
            // The aura is painted four times as a two-by-two block around the object with
            // different transform arguments, moving to the next frame every 3 ticks of
            // bodyFrameTick.
            if (!this.isHidden && this.isVisible && !this.isInvisible() && this.animateBody) {
                if (this.auraSprite != null) {
                    int x0 = this.posX + this.drawOffsetX - this.auraSprite.frameWidth;
                    int y0 = this.posY + this.drawOffsetY - this.auraSprite.frameHeight - this.height / 2 - 5;
                    int frame = this.bodyFrameTick / 3 % this.auraSprite.frameCount;
                    this.auraSprite.drawFrameAt(frame, x0, y0, 0, 0, g);
                    this.auraSprite.drawFrameAt(frame, x0 + this.auraSprite.frameWidth, y0, 2, 0, g);
                    this.auraSprite.drawFrameAt(frame, x0, y0 + this.auraSprite.frameHeight, 1, 0, g);
                    this.auraSprite.drawFrameAt(frame, x0 + this.auraSprite.frameWidth,
                            y0 + this.auraSprite.frameHeight, 3, 0, g);
                } else {
                    this.auraSprite = new TileSprite(193);
                }
            }
            if (this.isRespawning && this.respawnMode == 4) {
                // Vertical line from 5 px above the camera's top offset down to the object while
                // it descends in mode 4.
                g.setColor(-789515);
                g.fillRect(this.respawnX, MainScreen.fontNormal.offset - 5, 1,
                        this.posY + this.drawOffsetY - MainScreen.fontNormal.offset);
            }
            if (debugDraw) {
                Font.textPainter.drawString(g, new StringBuffer().append(this.id).toString(), this.posX,
                        this.posY + 10, 2, Font.outlineColor);
            }
        }
    }

    /**
     * Draws the idle cycle frame chosen by the global frameCounter, facing right.
     */
    public final void paintFrameAt(ScaledGraphics g, int x, int y, int animState, boolean flipped) {
        this.drawBodyFrame(g, x, y, this.animSetA[GameCanvas.frameCounter % this.animSetA.length], 0);
    }

    /**
     * Empty here and not final, so subclasses can fill these hooks in.
     */
    public void paintOverlay(ScaledGraphics g, int x, int y) {
    }

    public void onEnter() {
    }

    public void onAction(int action) {
    }

    /**
     * Animation and physics tick. Ground and wall checks run first so velocities are corrected
     * before moveBy. The current state's table then sets currentFrame, velocity is applied, an
     * idle fallback runs, water and map bounds are handled, and death overrides the state last.
     */
    public final void updateAnimation() {
        this.checkGround();
        this.checkWalls(this.posX, this.posY, this.width, this.height);
        switch (this.animState) {
            // Idle loops animSetA, one entry per tick.
            case 0:
                this.animFrame++;
                if (this.animFrame > this.animSetA.length - 1) {
                    this.animFrame = 0;
                }
                this.currentFrame = this.animSetA[this.animFrame];
                break;
            // State 1 loops animSetB and puffs dust each time the loop restarts.
            case 1:
                this.animFrame++;
                if (this.animFrame > this.animSetB.length - 1) {
                    this.animFrame = 0;
                }
                if (this.animFrame == 0) {
                    this.spawnDust((byte) 0);
                }
                this.currentFrame = this.animSetB[this.animFrame];
                break;
            case 2:
                this.updateSkillAnim();
                break;
            // One-shot: when the table runs out, the state returns to lastAnimState as recorded by
            // setState(3).
            case 3:
                this.animFrame++;
                if (this.animFrame >= this.animSetD.length) {
                    this.setState(this.lastAnimState);
                    break;
                }
                this.currentFrame = this.animSetD[this.animFrame];
                break;
            // Frozen frame; velocity is cleared unless movement is locked.
            case 4:
                if (!this.isMovementLocked()) {
                    this.velocityX = 0;
                    this.velocityY = 0;
                }
                this.currentFrame = this.animSetF[0];
                break;
            // Rising: the frame advances every 3 frames and isFalling stays true. Without a queued
            // move, gravity adds 1 per tick, and at the apex (velocityY 0) the state turns to 6.
            // Non-type-1 objects also stop rising when any foot point is on tile 5.
            case 5:
                if (!this.isStopped) {
                    if (GameCanvas.frameCounter % 3 == 0) {
                        this.animFrame++;
                    }
                    if (this.animFrame > this.animSetC.length - 1) {
                        this.animFrame = 0;
                    }
                    this.currentFrame = this.animSetC[this.animFrame];
                    this.isFalling = true;
                    if (!this.isMoving) {
                        this.velocityY++;
                        if (this.velocityY >= 0) {
                            this.velocityY = 0;
                            if (this.animState != 6) {
                                this.setState(6);
                            }
                        }
                    }
                    if (this.type != 1) {
                        int t1 = this.map.getTileAt(this.posX - this.width / 2 + 1, this.posY);
                        int t2 = this.map.getTileAt(this.posX, this.posY);
                        int t3 = this.map.getTileAt(this.posX + this.width / 2 - 1, this.posY);
                        if (t1 != 5 && t2 != 5 && t3 != 5) {
                            break;
                        }
                        this.velocityY = 0;
                        this.currentFrame = this.animSetC[0];
                        if (this.animState != 6) {
                            this.setState(6);
                        }
                    }
                }
                break;
            case 6:
                this.updateFall();
                break;
            // Ladder: the frame index is only wrapped here; updateMoveQueue advances it on each
            // ladder step.
            case 7:
                if (this.animFrame > this.animSetG.length - 1) {
                    this.animFrame = 0;
                }
                this.currentFrame = this.animSetG[this.animFrame];
                break;
            // One-shot that queues a short speech at frame 2 if no bubble is showing, then returns
            // to idle.
            case 8:
                this.animFrame++;
                if (this.animFrame == 2 && this.speechBubble == null) {
                    this.pendingSpeech = "Ye!!!";
                }
                if (this.animFrame >= this.animSetE.length) {
                    this.setState(0);
                    break;
                }
                this.currentFrame = this.animSetE[this.animFrame];
                break;
            case 9:
                this.updateSkillAnim();
                break;
            case 10:
                this.animFrame++;
                if (this.animFrame > this.animSetH.length - 1) {
                    this.animFrame = 0;
                }
                this.currentFrame = this.animSetH[this.animFrame];
                break;
            // At the end the state returns to 0 and this tick still shows the first entry.
            case 11:
                this.animFrame++;
                if (this.animFrame > this.animSetI.length - 1) {
                    this.animFrame = 0;
                    this.setState(0);
                }
                this.currentFrame = this.animSetI[this.animFrame];
                break;
            default:
                break;
        }
        // Applies velocity, then falls back to idle if nothing moves the object and no one-shot
        // state (3, 8 or 11) is playing.
        this.moveBy(this.velocityX, this.velocityY);
        if (this.velocityX == 0 && this.velocityY == 0 && !this.isJumping && !this.isFalling && !this.isAttacking
                && this.animState != 3 && this.animState != 8 && this.animState != 11) {
            this.setState(0);
        }
        this.checkWater();
        // Keeps the box inside the map: with width 16 on a 320 px map, posX is held within 9..311.
        // At the bottom, posY is clamped using drawOffsetY and falling stops.
        if (this.map != null && !this.isStopped) {
            if (this.posX - this.width / 2 < 1) {
                this.posX = this.width / 2 + 1;
            }
            if (this.posX + this.width / 2 + 1 > this.map.pixelWidth) {
                this.posX = this.map.pixelWidth - this.width / 2 - 1;
            }
            if (this.posY + this.drawOffsetY > this.map.pixelHeight) {
                if (this.isFalling) {
                    this.isFalling = false;
                }
                this.posY = this.map.pixelHeight + this.drawOffsetY;
            }
        }
        this.updateDrawOffset();
        // Death overrides the state set above: 6 while still falling, otherwise 4; any skill
        // animation is dropped.
        if (this.isDead) {
            if (this.isFalling) {
                this.setState(6);
            } else {
                this.setState(4);
            }
            if (this.moveFrames != null) {
                this.moveFrames = null;
            }
            if (this.slotBinding != null) {
                this.slotBinding.done = true;
            }
        }
    }

    /**
     * Probes the leading edge at head height, mid-height and one pixel above the feet, shifted by
     * velocityX. Tile types 2 and 5 stop horizontal motion; only type 2 also snaps the object
     * against the tile. Facing right with the edge in column 3, posX becomes 3*tileSize - width/2.
     */
    public final void checkWalls(int x, int y, int w, int h) {
        if (this.map == null) {
            return;
        }
        if (this.isStopped) {
            return;
        }
        if (this.facingDir == 2) {
            int t1 = this.map.getTileAt(x - w / 2 + this.velocityX, y - h);
            int t2 = this.map.getTileAt(x - w / 2 + this.velocityX, y - h / 2);
            int t3 = this.map.getTileAt(x - w / 2 + this.velocityX, y - 1);
            if (t1 == 2 || t2 == 2 || t3 == 2 || t1 == 5 || t2 == 5 || t3 == 5) {
                int xx = (x - w / 2 + this.velocityX) / TileMap.tileSize;
                this.velocityX = 0;
                // horizontal block
                if (t1 == 2 || t2 == 2 || t3 == 2) {
                    // Column 0 is not moved up to 1, so at the map's left edge the object ends up
                    // width/2 from x 0.
                    this.posX = (xx == 0 ? xx : xx + 1) * TileMap.tileSize + this.width / 2;
                    return;
                }
            }
        } else if (this.facingDir == 0) {
            int t1 = this.map.getTileAt(x + w / 2 + this.velocityX, y - h);
            int t2 = this.map.getTileAt(x + w / 2 + this.velocityX, y - h / 2);
            int t3 = this.map.getTileAt(x + w / 2 + this.velocityX, y - 1);
            if (t1 == 2 || t2 == 2 || t3 == 2 || t1 == 5 || t2 == 5 || t3 == 5) {
                int xx = (x + w / 2 + this.velocityX) / TileMap.tileSize;
                this.velocityX = 0;
                // horizontal block
                if (t1 == 2 || t2 == 2 || t3 == 2) {
                    this.posX = xx * TileMap.tileSize - this.width / 2;
                }
            }
        }
    }

    /**
     * Enters state 7, which also sets isJumping, when the tile 5 px above the feet is type 4.
     */
    public final void checkLadder() {
        int tileType;
        if (GameCanvas.tileMap != null && (tileType = GameCanvas.tileMap.getTileAt(this.posX, this.posY - 5)) == 4) {
            this.setState(7);
        }
    }

    /**
     * Landing logic for state 6, skipped while stopped or on a ladder. A foot point on tile 2
     * lands at once. Solid or type 3 tiles land only when posY lies exactly on a tile boundary,
     * otherwise the fall goes on one more step. Anything else goes to fallStep.
     */
    public final void updateFall() {
        if (this.isStopped) {
            return;
        }
        this.currentFrame = this.animSetC[0];
        int t1 = this.map.getTileAt(this.posX - this.width / 2 + 1, this.posY);
        int t2 = this.map.getTileAt(this.posX, this.posY);
        int t3 = this.map.getTileAt(this.posX + this.width / 2 - 1, this.posY);
        if (!this.isJumping) {
            if (t1 != 2 && t2 != 2 && t3 != 2) {
                if (!TileMap.isSolidType(t1) && !TileMap.isSolidType(t2) && !TileMap.isSolidType(t3)
                        && t1 != 3 && t2 != 3 && t3 != 3) {
                    this.fallStep(this.posX, this.posY, this.width);
                    return;
                }
                // tileTop floors posY to its tile's top edge; any remainder means the feet are
                // still inside the tile.
                int tileTop = this.posY / TileMap.tileSize * TileMap.tileSize;
                if (this.posY > tileTop) {
                    this.fallStep(this.posX, this.posY, this.width);
                    return;
                }
                this.velocityY = 0;
                this.isFalling = false;
                if (this.animState != 0) {
                    this.setState(0);
                    this.spawnDust((byte) 1);
                    return;
                }
            } else {
                this.velocityY = 0;
                this.isFalling = false;
                if (this.animState != 0) {
                    this.setState(0);
                    this.spawnDust((byte) 1);
                }
            }
        }
    }

    /**
     * Snaps posY to the next tile boundary below; if tileSize were 24, posY 50 would become 72.
     * Players also pass code 2 to GameScreen2.currentMap.
     */
    private void land() {
        this.isFalling = false;
        this.velocityY = 0;
        this.posY = (this.posY / TileMap.tileSize + 1) * TileMap.tileSize;
        this.setState(0);
        if (this.isPlayer) {
            GameScreen2.currentMap.setDirection((byte) 2);
        }
        this.spawnDust((byte) 1);
    }

    /**
     * One fall step: gravity adds 1 per tick unless a queued move drives it, capped at twice
     * moveSpeed, so moveSpeed 3 caps at 6. Tiles are sampled at the next position, the current one
     * and one tile lower; while rising, no landing is checked.
     */
    private void fallStep(int x, int y, int w) {
        if (!this.isMoving) {
            this.velocityY++;
            if (this.velocityY > this.moveSpeed << 1) {
                this.velocityY = this.moveSpeed << 1;
            }
        }
        int t1 = this.map.getTileAt(x - w / 2 + 1, y + this.velocityY);
        int t2 = this.map.getTileAt(x, y + this.velocityY);
        int t3 = this.map.getTileAt(x + w / 2 - 1, y + this.velocityY);
        int t4 = this.map.getTileAt(x - w / 2 + 1, y);
        int t5 = this.map.getTileAt(x, y);
        int t6 = this.map.getTileAt(x + w / 2 - 1, y);
        int t7 = this.map.getTileAt(x - w / 2 + 1, y + TileMap.tileSize);
        int t8 = this.map.getTileAt(x, y + TileMap.tileSize);
        int t9 = this.map.getTileAt(x + w / 2 - 1, y + TileMap.tileSize);
        if (this.velocityY < 0) {
            return;
        }
        // No tile 2 ahead. If the next row is not solid, a landing happens only on a full row of
        // type 3, or on a full row of type 4 with type 0 at the current centre. If it is solid,
        // the object lands when the current row is clear or the row one tile lower is solid.
        if (t1 != 2 && t2 != 2 && t3 != 2) {
            if (!TileMap.isSolidType(t1) && !TileMap.isSolidType(t2) && !TileMap.isSolidType(t3)) {
                // water
                if (t1 == 3 && t2 == 3 && t3 == 3) {
                    this.land();
                    return;
                }
                int below;
                if (t1 == 4 && t2 == 4 && t3 == 4 && (below = this.map.getTileAt(x, y)) == 0) {
                    this.land();
                }
            } else {
                if (!TileMap.isSolidType(t4) && !TileMap.isSolidType(t5) && !TileMap.isSolidType(t6)) {
                    this.land();
                    return;
                }
                if (TileMap.isSolidType(t7) || TileMap.isSolidType(t8) || TileMap.isSolidType(t9)) {
                    this.land();
                    return;
                }
            }
            return;
        }
        // legs collide solid
        this.land();
    }

    /**
     * Horizontal walk input. A type 4 tile h-1 px below the feet with a solid side probe drops the
     * object into state 6. On a ladder the direction must be held for 250 ms, then the object hops
     * off sideways a third of a tile with upward speed moveSpeed. Otherwise the speed comes from
     * computeTurnSpeed.
     */
    public final void walk(int x, int y, int w, int h, int direction) {
        if (this.isStopped) {
            return;
        }
        if (this.map == null) {
            return;
        }
        int t1 = this.map.getTileAt(x - w / 2, y - 1);
        int t2 = this.map.getTileAt(x, y + h - 1);
        int t3 = this.map.getTileAt(x + w / 2 + 1, y - 1);
        if (t2 == 4 && (TileMap.isSolidType(t1) || TileMap.isSolidType(t3))) {
            this.isFalling = true;
            this.setState(6);
            return;
        }
        this.setDirection(direction);
        if (this.isJumping) {
            // jump off the ladder after holding the direction for a moment
            if (this.nextPathTime == -1L) {
                this.nextPathTime = GameCanvas.lastTickTime;
                return;
            }
            if (GameCanvas.lastTickTime - this.nextPathTime >= 250L) {
                this.nextPathTime = -1L;
                this.isFalling = true;
                this.isJumping = false;
                this.setState(5);
                this.velocityY = -this.moveSpeed;
                if (this.facingDir == 2) {
                    this.posX -= TileMap.tileSize / 3;
                } else {
                    this.posX += TileMap.tileSize / 3;
                }
                if (this.facingDir == 2) {
                    this.velocityX = -this.moveSpeed;
                    return;
                }
                this.velocityX = this.moveSpeed;
            }
        } else {
            if (this.facingDir == 2) {
                this.velocityX = -this.computeTurnSpeed();
                return;
            }
            this.velocityX = this.computeTurnSpeed();
        }
    }

    /**
     * Slows near tile types 0 or 3 two tiles ahead: turnDelay drops by 1 on even frames and resets
     * to moveSpeed when below 2. With moveSpeed 4 the returned speeds run 3, 3, 2, 2, 4 and so on.
     * Falling, or clear tiles ahead, keep full moveSpeed.
     */
    public final int computeTurnSpeed() {
        int dir = this.facingDir == 2 ? -1 : 1;
        // front tiles
        if (this.map.isTileAtOffset(this.posX, this.posY, 2 * TileMap.tileSize * dir, 0, (byte) 0)
                || this.map.isTileAtOffset(this.posX, this.posY, 2 * TileMap.tileSize * dir, 0, (byte) 3)) {
            if (this.isFalling) {
                this.turnDelay = this.moveSpeed;
            } else {
                if (GameCanvas.frameCounter % 2 == 0) {
                    this.turnDelay--;
                }
                if (this.turnDelay < 2) {
                    this.turnDelay = this.moveSpeed;
                }
            }
        } else {
            this.turnDelay = this.moveSpeed;
        }
        return this.turnDelay;
    }

    /**
     * Water means all three foot points are on tile 3; the sprite then sinks 5 px. A living type 0
     * object splashes, and a player is also bounced up with getJumpSpeed. Dead objects float at 7
     * or 8 px, 8 on one frame in 15, and item objects use 8 on one frame in 10. Leaving water
     * resets the sink.
     */
    public final void checkWater() {
        if (this.isStopped) {
            return;
        }
        if (this.map == null) {
            return;
        }
        int t1 = this.map.getTileAt(this.posX - this.width / 2 + 1, this.posY);
        int t2 = this.map.getTileAt(this.posX, this.posY);
        int t3 = this.map.getTileAt(this.posX + this.width / 2 - 1, this.posY);
        if (t1 == 3 && t2 == 3 && t3 == 3) {
            this.inWater = true;
            this.drawOffsetBase = 5;
            if (!this.isDead) {
                if (this.type == 0) {
                    this.spawnDust((byte) 1);
                    if (this.isPlayer) {
                        this.velocityY = getJumpSpeed();
                        this.setState(5);
                        this.jumpReady = false;
                        this.isFalling = true;
                    }
                }
            } else {
                this.isFalling = false;
                if (GameCanvas.frameCounter % 15 == 0) {
                    this.drawOffsetBase = 8;
                } else {
                    this.drawOffsetBase = 7;
                }
            }
            if (this.isItemObject()) {
                if (GameCanvas.frameCounter % 10 == 0) {
                    this.drawOffsetBase = 8;
                } else {
                    this.drawOffsetBase = 7;
                }
            }
            if (this.isPlayer && GameScreen2.currentMap != null) {
                GameScreen2.currentMap.setDirection((byte) 4);
            }
        } else {
            this.drawOffsetBase = 0;
            this.inWater = false;
        }
    }

    /**
     * A fall starts when all three foot points are type 0 or 4 and the object is not on a ladder.
     * A stationary falling object with type 0 at head height and type 4 underfoot stops falling;
     * otherwise it enters state 6 unless state 2, 3, 6 or 10 is playing. A ladder ends when the
     * tile 1 px below is not type 4.
     */
    public final void checkGround() {
        if (this.map == null) {
            return;
        }
        int t1 = this.map.getTileAt(this.posX, this.posY - this.height);
        int t2 = this.map.getTileAt(this.posX - this.width / 2, this.posY);
        int t3 = this.map.getTileAt(this.posX, this.posY);
        int t4 = this.map.getTileAt(this.posX + this.width / 2, this.posY);
        if ((t2 == 0 || t2 == 4)
                && (t3 == 0 || t3 == 4)
                && (t4 == 0 || t4 == 4)
                && !this.isJumping) {
            this.isFalling = true;
        }
        if (this.isFalling && this.velocityY == 0 && !this.isMoving) {
            if (t1 == 0 && t3 == 4) {
                this.isFalling = false;
            } else if (this.animState != 6
                    && this.animState != 3
                    && this.animState != 2
                    && this.animState != 10) {
                this.setState(6);
            }
        }
        int tDown;
        if (this.isJumping && (tDown = this.map.getTileAt(this.posX, this.posY + 1)) != 4) {
            this.isJumping = false;
            this.setState(0);
        }
        // Only type 1 keeps isAttacking set outside state 2.
        if (this.type != 1 && this.animState != 2) {
            this.isAttacking = false;
        }
    }

    ///// ACTION /////
    public void resetMotion() {
        // Zeroes motion and the frame and sets home to the current spot, so movement routines
        // treat the destination as reached.
        this.animFrame = 0;
        this.velocityY = 0;
        this.velocityX = 0;
        this.homeX = this.posX;
        this.homeY = this.posY;
    }

    /**
     * If death interrupts a respawn, the object is first placed at its spawn point. hpTarget goes
     * to 0 so the bar eases down, and hitFlag is cleared so update() does not call die() again.
     */
    public void die() {
        if (this.isRespawning) {
            this.posX = this.spawnX;
            this.posY = this.spawnY;
            this.isRespawning = false;
            this.isStopped = false;
        }
        this.resetMotion();
        this.hpTarget = 0;
        this.isDead = true;
        this.hitFlag = false;
        if (this.isRidden) {
            this.isRidden = false;
        }
        if (this.targetMonster != null) {
            this.targetMonster = null;
        }
    }

    /**
     * Looks for projectile entries naming this object with posX above 0: first in enemyEntities,
     * then playerEntities, then its own effects, moving to the next source only if nothing was
     * found. Each match marks its entry activated and sets hitFlag; each projectile contributes at
     * most one entry.
     */
    public final boolean markIfHit() {
        boolean found = false;
        for (int idx = 0; idx < EntityList.enemyEntities.size(); idx++) {
            Projectile bullet;
            if ((bullet = (Projectile) EntityList.enemyEntities.get(idx)) != null && bullet.fireList != null) {
                for (int i = 0; i < bullet.fireList.size(); i++) {
                    ListEntry info;
                    MapObject ent;
                    if ((info = (ListEntry) bullet.fireList.get(i)) != null && info.posX > 0
                            && (ent = findObject(info.id, info.kind)) != null && this.id == ent.id) {
                        found = true;
                        info.activated = true;
                        this.hitFlag = true;
                        break;
                    }
                }
            }
        }
        if (!found) {
            for (int idx = 0; idx < EntityList.playerEntities.size(); idx++) {
                Projectile bullet;
                if ((bullet = (Projectile) EntityList.playerEntities.get(idx)) != null && bullet.fireList != null) {
                    for (int i = 0; i < bullet.fireList.size(); i++) {
                        ListEntry info;
                        MapObject ent;
                        if ((info = (ListEntry) bullet.fireList.get(i)) != null && info.posX > 0
                                && (ent = findObject(info.id, info.kind)) != null && this.id == ent.id) {
                            found = true;
                            info.activated = true;
                            this.hitFlag = true;
                            break;
                        }
                    }
                }
            }
        }
        if (!found) {
            for (int idx = 0; idx < this.effects.size(); idx++) {
                Projectile bullet;
                if ((bullet = (Projectile) this.effects.get(idx)) != null && bullet.fireList != null) {
                    for (int i = 0; i < bullet.fireList.size(); i++) {
                        ListEntry info;
                        MapObject ent;
                        if ((info = (ListEntry) bullet.fireList.get(i)) != null && info.posX > 0
                                && (ent = findObject(info.id, info.kind)) != null && this.id == ent.id) {
                            found = true;
                            info.activated = true;
                            this.hitFlag = true;
                            break;
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * Scans from the end of playerList, so with a duplicate id and type the latest entry wins;
     * returns null when there is no match.
     */
    public static MapObject findObject(int id, byte type) {
        for (int idx = GameScreen2.playerList.size() - 1; idx >= 0; idx--) {
            MapObject obj;
            if ((obj = (MapObject) GameScreen2.playerList.get(idx)) != null
                    && obj.type == type
                    && obj.id == id) {
                return obj;
            }
        }
        return null;
    }

    /**
     * Returns the first type 1 object with subKind 2, scanning from the end; on maps where
     * isSpecialTile is true it must also have classId 41.
     */
    public static MapObject findSpecialPlayer() {
        for (int idx = GameScreen2.playerList.size() - 1; idx >= 0; idx--) {
            MapObject obj;
            if ((obj = (MapObject) GameScreen2.playerList.get(idx)) != null
                    && obj.type == 1
                    && obj.subKind == 2) {
                if (!GameCanvas.tileMap.isSpecialTile()) {
                    return obj;
                }
                if (obj.classId == 41) {
                    return obj;
                }
            }
        }
        return null;
    }

    public static int distanceBetween(int x1, int y1, int x2, int y2) {
        return distanceOf(x1 - x2, y1 - y2);
    }

    /**
     * Integer distance via isqrt: (3, 4) gives 5. The squares are ints, so deltas beyond about
     * 46340 overflow.
     */
    public static int distanceOf(int dx, int dy) {
        return GameUtils.isqrt(dx * dx + dy * dy);
    }

    /**
     * Horizontal homing: velocity is ±moveSpeed until within moveSpeed, then posX snaps to homeX.
     * Facing changes only on the battle screen or without a targetMonster, and never in moveMode
     * 6, which also keeps the state. On a ladder, the object jumps off toward home when home is
     * not on a type 4 tile.
     */
    public final void moveTowardHome() {
        int dx = GameUtils.abs(this.posX - this.homeX);
        if (!this.isJumping) {
            if (!this.isFalling && this.moveMode != 6) {
                this.setState(1);
            }
            if (this.posX > this.homeX) {
                if (dx > this.moveSpeed) {
                    this.velocityX = -this.moveSpeed;
                    if (this.moveMode != 6) {
                        if (GameCanvas.currentScreen == GameCanvas.battleScreen) {
                            this.setDirection(2);
                        } else if (this.targetMonster == null) {
                            this.setDirection(2);
                        }
                    }
                } else {
                    this.velocityX = 0;
                    this.posX = this.homeX;
                    if (this.moveMode != 6) {
                        if (GameCanvas.currentScreen == GameCanvas.battleScreen) {
                            this.setDirection(2);
                        } else if (this.targetMonster == null) {
                            this.setDirection(2);
                        }
                    }
                }
            } else if (this.posX < this.homeX) {
                if (dx > this.moveSpeed) {
                    this.velocityX = this.moveSpeed;
                    if (this.moveMode != 6) {
                        if (GameCanvas.currentScreen == GameCanvas.battleScreen) {
                            this.setDirection(0);
                        } else if (this.targetMonster == null) {
                            this.setDirection(0);
                        }
                    }
                } else {
                    this.velocityX = 0;
                    this.posX = this.homeX;
                    if (this.moveMode != 6) {
                        if (GameCanvas.currentScreen == GameCanvas.battleScreen) {
                            this.setDirection(0);
                        } else if (this.targetMonster == null) {
                            this.setDirection(0);
                        }
                    }
                }
            } else if (this.posX == this.homeX) {
                this.velocityX = 0;
                if (!this.isFalling && this.moveMode != 6) {
                    this.setState(0);
                }
            }
        } else {
            // leave the ladder when the destination is not on it
            int tDown;
            if ((tDown = this.map.getTileAt(this.homeX, this.homeY + 1)) != 4) {
                if (this.posX > this.homeX) {
                    this.isFalling = true;
                    this.isJumping = false;
                    if (this.moveMode != 6) {
                        this.setDirection(2);
                    }
                    this.setState(5);
                    this.velocityX = -this.moveSpeed;
                } else if (this.posX < this.homeX) {
                    this.isFalling = true;
                    this.isJumping = false;
                    if (this.moveMode != 6) {
                        this.setDirection(0);
                    }
                    this.setState(5);
                    this.velocityX = this.moveSpeed;
                }
            }
        }
    }

    /**
     * Scales (x, y) so its length is about moveSpeed: (30, 40) at speed 10 has length 50 and
     * divisor 5, giving velocity (6, 8). Zero components and a zero divisor become 1, and each
     * result is capped at its own component so short moves do not overshoot.
     */
    public final void setVelocityToward(int x, int y, int moveSpeed) {
        if (x == 0) {
            x = 1;
        }
        if (y == 0) {
            y = 1;
        }
        int distance;
        if ((distance = distanceOf(x, y) / moveSpeed) == 0) {
            distance = 1;
        }
        this.velocityX = x / distance;
        this.velocityY = y / distance;
        if (GameUtils.abs(this.velocityX) > GameUtils.abs(x)) {
            this.velocityX = x;
        }
        if (GameUtils.abs(this.velocityY) > GameUtils.abs(y)) {
            this.velocityY = y;
        }
    }

    /**
     * Follows queued MoveSteps. When idle, a backlog over 5 teleports the object to the sixth
     * step, with effects at both ends, and clears the queue. The head step is either removed (when
     * skipNextStep is set) or taken as home with its dir as moveMode, so removing one step and
     * starting the next take separate calls. Vertical motion then depends on moveMode.
     */
    public final void updateMoveQueue() {
        if (this.isAttacking) {
            return;
        }
        if (!this.isMoving) {
            // too many queued steps: jump ahead
            if (this.moveQueue.size() > 5) {
                GameScreen2.addEffect(140, this.posX, this.posY, 0, 0);
                this.moveStep = (MoveStep) this.moveQueue.get(5);
                this.posX = this.moveStep.x;
                this.posY = this.moveStep.y;
                GameScreen2.addEffect(140, this.posX, this.posY, 0, 0);
                this.moveQueue.clear();
            }
            if (this.moveQueue.size() > 0) {
                this.moveStep = (MoveStep) this.moveQueue.first();
                if (this.skipNextStep) {
                    this.moveQueue.remove(this.moveStep);
                    this.skipNextStep = false;
                } else {
                    this.homeX = this.moveStep.x;
                    this.homeY = this.moveStep.y;
                    this.moveMode = this.moveStep.dir;
                    this.isMoving = true;
                }
            }
        }
        if (this.isMoving) {
            this.moveTowardHome();
            int dy = GameUtils.abs(this.posY - this.homeY);
            if (this.posY > this.homeY) {
                // Ladder climb at half moveSpeed with x pinned to homeX; a remaining gap below
                // half speed snaps.
                if (this.moveMode == 3) {
                    this.isFalling = false;
                    this.posX = this.homeX;
                    this.setState(7);
                    this.animFrame++;
                    if (this.posX == this.homeX) {
                        if (dy >= this.moveSpeed / 2) {
                            this.velocityY = -this.moveSpeed / 2;
                        } else {
                            this.velocityY = 0;
                            this.posY = this.homeY;
                        }
                    }
                } else if (this.moveMode != 1 && this.moveMode != 4 && this.moveMode != 5) {
                    this.setState(5);
                    this.velocityY--;
                    if (dy <= GameUtils.abs(this.velocityY)) {
                        this.posY = this.homeY;
                    }
                } else {
                    // Jump up: dust on the first tick, then upward speed moveSpeed, or exactly the
                    // remaining gap when that is smaller.
                    this.isFalling = true;
                    this.isJumping = false;
                    this.setState(5);
                    if (this.velocityY == 0) {
                        this.spawnDust((byte) 1);
                    }
                    if (dy > this.moveSpeed) {
                        this.velocityY = -this.moveSpeed;
                    } else {
                        this.velocityY = -dy;
                    }
                }
            } else if (this.posY < this.homeY) {
                // Drop down with gravity, capped at twice moveSpeed.
                if (this.moveMode == 2) {
                    this.isJumping = false;
                    this.setState(6);
                    this.velocityY++;
                    if (this.velocityY > this.moveSpeed << 1) {
                        this.velocityY = this.moveSpeed << 1;
                    }
                } else if (this.moveMode == 3) {
                    this.isFalling = false;
                    this.posX = this.homeX;
                    this.setState(7);
                    this.animFrame++;
                    if (this.posX == this.homeX) {
                        if (dy >= this.moveSpeed / 2) {
                            this.velocityY = this.moveSpeed / 2;
                        } else {
                            this.velocityY = 0;
                            this.posY = this.homeY;
                        }
                    }
                } else {
                    // Other descents accelerate up to moveSpeed.
                    this.setState(6);
                    this.velocityY++;
                    if (this.velocityY > this.moveSpeed) {
                        this.velocityY = this.moveSpeed;
                    }
                }
            }
            // Stuck rescue: after 40 ticks isStopped is set and the counter restarts, which turns
            // off collisions; 71 ticks later the object is placed directly on home.
            this.stuckTicks++;
            if (this.stuckTicks > 40) {
                if (!this.isStopped) {
                    this.stuckTicks = 0;
                    this.isStopped = true;
                }
                if (this.stuckTicks > 70) {
                    this.stuckTicks = 0;
                    this.velocityX = 0;
                    this.velocityY = 0;
                    this.posX = this.homeX;
                    this.posY = this.homeY;
                }
            }
            // Arrival zeroes motion and sets skipNextStep, so the next idle call pops this step.
            if (this.posX == this.homeX && this.posY == this.homeY) {
                if (!this.isFalling && !this.isJumping) {
                    this.setState(0);
                }
                this.velocityX = 0;
                this.velocityY = 0;
                this.isMoving = false;
                this.skipNextStep = true;
                this.isStopped = false;
            }
        }
    }

    /**
     * Ignored for non-player type 0 objects. Mode 0 zeroes velocity, and type 1 objects also reset
     * their wandering; players starting a chase pass code 6 to GameScreen2.currentMap.
     */
    public final void setChaseMode(byte mode, MapObject chaseTarget) {
        if (this.type == 0 && !this.isPlayer) {
            return;
        }
        this.chaseMode = mode;
        this.chaseTarget = chaseTarget;
        if (this.chaseMode == 0) {
            this.velocityX = 0;
            this.velocityY = 0;
            if (this.type == 1) {
                this.resetMove();
            }
        } else if (this.isPlayer) {
            GameScreen2.currentMap.setDirection((byte) 6);
        }
    }

    /**
     * Paces around centerX. When idle and the wander time has passed, homeX is picked on the far
     * side: an object left of centre picks within [centerX, centerX+range]. While moving, a type 0
     * tile one width ahead at foot level, reaching home, or 400 ticks ends the walk.
     */
    public final void wanderTo(int centerX, int range) {
        if (this.isMovementLocked()) {
            return;
        }
        if (range < 0) {
            range = 1;
        }
        if (!this.isMoving) {
            if (GameCanvas.lastTickTime - this.nextWanderTime > 0L) {
                if (this.posX < centerX) {
                    this.homeX = GameUtils.randomInRange(centerX, centerX + range);
                } else {
                    this.homeX = GameUtils.randomInRange(centerX - range, centerX);
                }
                this.isMoving = true;
            }
        } else if (this.isMoving) {
            this.moveTowardHome();
            this.stuckTicks++;
            int probeX = this.posX + this.width;
            if (this.homeX < centerX) {
                probeX = this.posX - this.width;
            }
            // stop at the edge of the ground
            if (this.map.getTileAt(probeX, this.posY + this.drawOffsetY) == 0) {
                this.resetMove();
                return;
            }
            if (this.posX == this.homeX || this.stuckTicks > 400) {
                this.resetMove();
            }
        }
    }

    /**
     * Ends a wander: clears the stuck counter and motion, turns collisions back on and schedules
     * the next wander 500 to 2000 ms later.
     */
    public final void resetMove() {
        this.stuckTicks = 0;
        this.stopMoving();
        this.isMoving = false;
        this.isStopped = false;
        this.nextWanderTime = GameCanvas.lastTickTime + GameUtils.randomInRange(500, 2000);
    }

    /**
     * Flying wander: picks a point in a square of ±wrange around the target, faces it and glides
     * there with setVelocityToward, zeroing each axis once it matches.
     */
    public final void moveToPoint(int targetX, int targetY, int wrange) {
        if (this.isMovementLocked()) {
            return;
        }
        if (wrange < 0) {
            wrange = 1;
        }
        if (!this.isMoving) {
            if (GameCanvas.lastTickTime - this.nextWanderTime > 0L) {
                this.homeX = GameUtils.randomInRange(targetX - wrange, targetX + wrange);
                this.homeY = GameUtils.randomInRange(targetY - wrange, targetY + wrange);
                this.isMoving = true;
                if (this.posX > this.homeX) {
                    this.setDirection(2);
                } else {
                    this.setDirection(0);
                }
            }
        } else if (this.isMoving) {
            this.setState(1);
            this.setVelocityToward(this.homeX - this.posX, this.homeY - this.posY, this.moveSpeed);
            if (this.posX == this.homeX) {
                this.velocityX = 0;
            }
            if (this.posY == this.homeY) {
                this.velocityY = 0;
            }
            if (this.posX == this.homeX && this.posY == this.homeY) {
                this.resetMove();
            }
        }
    }

    /**
     * Acts only when more than 30 px away on either axis. It aims at the target's head (posY -
     * height) and doubles the speed beyond 100 px horizontally, overwriting moveSpeed itself.
     */
    public final void flyToward(MapObject target, int unused, int moveSpeed) {
        if (this.isMovementLocked()) {
            return;
        }
        int dx = GameUtils.abs(this.posX - target.posX);
        int dy = GameUtils.abs(this.posY - target.posY);
        if (dx > 30 || dy > 30) {
            this.homeX = target.posX;
            this.homeY = target.posY - target.height;
            this.moveSpeed = dx > 100 ? moveSpeed << 1 : moveSpeed;
            this.setState(1);
            this.setVelocityToward(this.homeX - this.posX, this.homeY - this.posY, this.moveSpeed);
        }
    }

    /**
     * Idle hover, one pixel per call, 'ticks' px up and then the same down: ticks 3 gives a 3 px
     * swing each way. Runs only in state 0.
     */
    public final void bob(int ticks) {
        if (this.isMovementLocked()) {
            return;
        }
        if (ticks < 0) {
            ticks = 1;
        }
        if (this.animState == 0) {
            if (this.bobUp) {
                this.bobTicks++;
                if (this.bobTicks >= ticks) {
                    this.bobTicks = 0;
                    this.bobUp = false;
                }
                this.posY--;
            } else {
                this.bobTicks++;
                if (this.bobTicks >= ticks) {
                    this.bobTicks = 0;
                    this.bobUp = true;
                }
                this.posY++;
            }
        }
    }

    /**
     * Returns 4 here; subclasses can override it.
     */
    public byte getCategory() {
        return 4;
    }

    /**
     * Initial upward velocity for jumps: -7 on the battle screen, -9 elsewhere.
     */
    public static byte getJumpSpeed() {
        if (GameCanvas.currentScreen == GameCanvas.battleScreen) {
            return -7;
        }
        return -9;
    }

    /**
     * No horizontal offset; the vertical offset is the water sink set by checkWater.
     */
    public final void updateDrawOffset() {
        this.drawOffsetX = 0;
        this.drawOffsetY = 0;
        this.drawOffsetY = this.drawOffsetBase;
    }

    private void selectBodyOrder(int direction) {
        if (!this.isJumping) {
            if (direction == 0) {
                this.bodyOrder = this.bodyOrderRight;
            } else {
                this.bodyOrder = this.bodyOrderLeft;
            }
        } else {
            this.bodyOrder = this.bodyOrderClimb;
        }
    }

    /**
     * Y offset from posY to just above the head: with height 16, labelY 0 and no sink, it is -31.
     */
    private int getHeadOffset() {
        return this.drawOffsetY - this.height - this.labelY - 15;
    }

    /**
     * Drawn only in the game world, for a living, visible, non-respawning object with a pkType or
     * a recent hit. The 20 px bar is centred on posX. Fill is displayHp*20/hpMax clamped to 5..20
     * and drawn 2 px narrower: 90 of 120 gives 15, drawn 13 px wide. An hpMax of 0 or below is
     * first forced to 1.
     */
    public final void paintHealthBar(ScaledGraphics g) {
        if (InGameHud.cheatEnabled) {
            return;
        }
        if (!this.isVisible) {
            return;
        }
        if (GameCanvas.currentScreen != GameCanvas.gameWorld) {
            return;
        }
        if (this.isDead) {
            return;
        }
        if (this.isRespawning) {
            return;
        }
        if (this.isInvisible()) {
            return;
        }
        if (this.pkType == -1 && !this.showHpBar) {
            return;
        }
        // fake player
        if (this.subKind == 2) {
            return;
        }
        if (this.isHidden) {
            return;
        }
        int dY = this.posY + this.getHeadOffset() + GameCanvas.barOffsetY - this.hpBarHeight;
        int dX = this.posX - 10 + this.drawOffsetX;
        int[] cols = new int[] { -8329666, -14671840 };
        // Colour pairs are {fill, background}: type 0 by pkType, type 1 by colorIndex; other types
        // keep the first pair.
        if (this.type == 0) {
            if (this.pkType == 8) {
                cols = new int[] { -12953632, -14671840 };
            } else if (this.pkType == 7) {
                cols = new int[] { -1685698, -14671840 };
            } else if (this.pkType == -1) {
                cols = new int[] { -8329666, -14671840 };
            } else if (this.pkType == 0) {
                cols = new int[] { -12698050, -789515 };
            } else if (this.pkType == 1) {
                cols = new int[] { -8329666, -14671840 };
            } else if (this.pkType == 2) {
                cols = new int[] { -6998324, -14671840 };
            } else if (this.pkType == 3) {
                cols = new int[] { -1546729, -14671840 };
            } else if (this.pkType == 4) {
                cols = new int[] { -2436002, -14671840 };
            }
        } else if (this.type == 1) {
            cols = new int[] { -16399358, -14671840 };
            if (this.colorIndex == 1) {
                cols = new int[] { -12002232, -14671840 };
            } else if (this.colorIndex == 2) {
                cols = new int[] { -10298782, -14671840 };
            } else if (this.colorIndex == 3) {
                cols = new int[] { -7675510, -14671840 };
            } else if (this.colorIndex == 4) {
                cols = new int[] { -4592711, -14671840 };
            } else if (this.colorIndex == 5) {
                cols = new int[] { -65794, -14671840 };
            }
        }
        g.setColor(cols[1]);
        g.fillRect(dX, dY, 20, this.hpBarHeight);
        if (this.displayHp > 0) {
            if (this.hpMax <= 0) {
                this.hpMax = 1;
            }
            int curHP;
            if ((curHP = this.displayHp * 20 / this.hpMax) <= 5) {
                curHP = 5;
            } else if (curHP > 20) {
                curHP = 20;
            }
            g.setColor(cols[0]);
            g.fillRect(dX + 1, dY + 1, curHP - 2, this.hpBarHeight - 2);
        }
    }

    /**
     * 1 for players and for members of the same clan (by itemId) as GameScreen2.currentMap,
     * otherwise 0.
     */
    private int nameColorType() {
        int colorType = 0;
        if (this.isPlayer) {
            colorType = 1;
        }
        if (GameScreen2.currentMap != null && GameScreen2.currentMap.clan != null && this.clan != null
                && GameScreen2.currentMap.clan.itemId == this.clan.itemId) {
            colorType = 1;
        }
        return colorType;
    }

    /**
     * Bands by how far statSum is above GameScreen2.currentMap: 3 or less gives 0, 4 to 5 gives 1,
     * 6 to 10 gives 5, over 10 gives 6. For example, 30 against 22 differs by 8, giving 5.
     */
    public final int levelColorType() {
        int lvColor = 0;
        if (GameScreen2.currentMap != null) {
            int levelDiff;
            if ((levelDiff = this.statSum - GameScreen2.currentMap.statSum) < 0) {
                lvColor = 0;
            } else if (levelDiff > 10) {
                lvColor = 6;
            } else if (levelDiff > 5) {
                lvColor = 5;
            } else if (levelDiff > 3) {
                lvColor = 1;
            }
        }
        return lvColor;
    }

    /**
     * Draws the pk icon, lock chip, quest mark, clan rank and name above the HP bar. Type 1
     * objects return early, and for type 0 the given colorType is replaced.
     */
    public final void paintNameplate(ScaledGraphics g, int colorType) {
        if (InGameHud.cheatEnabled) {
            return;
        }
        if (!this.isVisible) {
            return;
        }
        if (this.isRespawning) {
            return;
        }
        if (this.isHidden) {
            return;
        }
        if (this.isInvisible()) {
            return;
        }
        if (this.type == 1) {
            return;
        }
        String nannm = this.name;
        if (this.type == 0) {
            colorType = this.nameColorType();
        } else if (this.type == 1) {
            colorType = this.levelColorType();
        }
        Font font = WidgetRenderer.getFont(colorType, 2);
        boolean hasClanRank = false;
        if (this.clan != null && this.clan.rank < 3) {
            hasClanRank = true;
        }
        int dy = this.posY + this.getHeadOffset() - this.hpBarHeight - 1;
        // A title pushes the plate down 10 px, or 20 px when a clan rank line is shown.
        if (this.showTitle && this.type == 0) {
            dy += hasClanRank ? 20 : 10;
        }
        if (this.guildIconType < 0) {
            int iconY = dy - 5 - (hasClanRank ? 10 : 0);
            if (GameCanvas.currentScreen != GameCanvas.battleScreen) {
                // Icons animate through three frames per pkType, one step every 4 frames: pkType 2
                // cycles frames 6, 7, 8.
                if (this.pkType != 0 && this.pkType > -1 && this.pkType < 7) {
                    WidgetRenderer.slotTiles.drawFrameAt(this.pkType * 3 + GameCanvas.frameCounter / 4 % 3, this.posX,
                            iconY, 0, 3, g);
                }
                if (this.pkType == 0) {
                    WidgetRenderer.capTiles.drawFrameAt(0, this.posX, iconY - 3, 0, 3, g);
                }
            }
        }
        // For types 0, 1, 2 and 7 the rest is drawn only when neither a speech bubble nor a cast
        // bar is showing; other types always draw it.
        if (this.type != 0 && this.type != 2 && this.type != 1 && this.type != 7
                || this.speechBubble == null && !this.isBarVisible) {
            Font namefont = WidgetRenderer.getFont(colorType, 2);
            String guild = "";
            if (this.clan != null) {
                guild = new StringBuffer(String.valueOf(this.clan.tag)).append(" ").toString();
                namefont = WidgetRenderer.getFont(this.clan.slot, 2);
            }
            // One-pixel jiggle during 5 of every 30 frames for the chip and quest mark.
            int extraY = GameCanvas.frameCounter % 30 < 25 ? 0 : 1;
            if (this.guildIconType > -1) {
                int lockY = dy - 10 - (hasClanRank ? 10 : 0) + extraY;
                if (GameCanvas.currentScreen != GameCanvas.shopScreen
                        && GameCanvas.currentScreen != GameCanvas.battleScreen) {
                    g.drawImage(WidgetRenderer.lockSprite, this.posX, lockY, 3);
                    WidgetRenderer.chipTiles.drawFrameAt(this.guildIconType, this.posX, lockY, 0, 3, g);
                }
            }
            // Quest mark set by updateQuestMark, raised higher when a lock chip is drawn.
            if (this.wideTileIndex > 0) {
                int markY = dy - 10 - (hasClanRank ? 10 : 0);
                if (this.guildIconType > -1) {
                    markY = dy - 30 - (hasClanRank ? 10 : 0);
                }
                WidgetRenderer.wideTiles.drawFrameAt(this.wideTileIndex, this.posX, markY + extraY, 0, 3, g);
            }
            // Titled type 0 objects get icons only; their name is not drawn here.
            if (this.type == 0 && this.showTitle) {
                return;
            }
            if (this.type == 1) {
                if (GameScreen2.currentMap != null && GameScreen2.player != null && this.id == GameScreen2.player.id) {
                    if (this.type == 1) {
                        nannm = new StringBuffer(String.valueOf(this.statSum)).append(".").append(nannm).toString();
                    }
                    namefont.drawNamed(g, guild, nannm, font, this.posX + this.drawOffsetX, dy, 2, Font.plainStyle);
                    return;
                }
            } else {
                // Clan ranks below 3 get a rank label drawn above the name.
                if (hasClanRank) {
                    if (GameCanvas.frameCounter % 400 == 0 && this.isPlayer) {
                        new StringBuffer("clan lv--:").append(this.clan.rank).append(": ").append(GameScreen2.currentMap.clan.rank)
                                .toString();
                    }
                    WidgetRenderer.getFont(WidgetRenderer.mapIndex(this.clan.rank), 2).drawString(g,
                            ItemGroup.nameForType((byte) this.clan.rank), this.posX + this.drawOffsetX,
                            dy - WidgetRenderer.getFont(WidgetRenderer.mapIndex(this.clan.rank), 2).getHeight(), 2,
                            WidgetRenderer.getFont(7, 2));
                }
                namefont.drawNamed(g, guild, nannm, font, this.posX + this.drawOffsetX, dy, 2, Font.plainStyle);
            }
        }
    }

    /**
     * Draws the name with its guild tag at a given point with anchor 0, skipping every visibility
     * check that paintNameplate makes.
     */
    public final void paintNameAt(ScaledGraphics graphics, int x, int y, int colorType) {
        if (this.type == 0) {
            colorType = this.nameColorType();
        } else if (this.type == 1) {
            colorType = this.levelColorType();
        }
        Font font = WidgetRenderer.getFont(colorType, 2);
        Font namefont = WidgetRenderer.getFont(colorType, 2);
        String guild = "";
        if (this.clan != null) {
            guild = new StringBuffer(String.valueOf(this.clan.tag)).append(" ").toString();
            namefont = WidgetRenderer.getFont(this.clan.slot, 2);
        }
        namefont.drawNamed(graphics, guild, this.name, font, x, y, 0, Font.plainStyle);
    }

    /**
     * On screen: body, flag effect, then the nameplate unless nameColor is -1. Off screen, a
     * fellow clan member's name is pinned to the left or right screen edge, on whichever side of
     * GameScreen2.currentMap it lies, with y clamped between 20 px below the top and 50 px above
     * the bottom.
     */
    public final void paintMain(ScaledGraphics g, int nameColor) {
        if (!GameScreen2.isOnScreen(this.posX - this.width / 2, this.posY - this.height, this.width, this.height)
                && !this.alwaysVisible) {
            // off-screen clan members get their name pinned to the screen edge
            if (GameScreen2.currentMap != null && GameScreen2.currentMap.clan != null && this.clan != null && GameScreen2.currentMap.clan.itemId == this.clan.itemId) {
                if (!InGameHud.cheatEnabled && this.isVisible && !this.isRespawning && !this.isHidden
                        && !this.isInvisible() && this.type == 0 && !GameCanvas.tileMap.isLadderTile()) {
                    String nannm = this.name;
                    int colorType;
                    Font font = WidgetRenderer.getFont(colorType = this.nameColorType(), 2);
                    int dy = this.posY + this.getHeadOffset() - this.hpBarHeight - 1;
                    Font namefont = WidgetRenderer.getFont(colorType, 2);
                    String guild = "";
                    if (this.clan != null) {
                        guild = new StringBuffer(String.valueOf(this.clan.tag)).append(" ").toString();
                        namefont = WidgetRenderer.getFont(this.clan.slot, 2);
                    }
                    int anchor = 0;
                    int edgeX = MainScreen.fontNormal.position;
                    if (this.posX > GameScreen2.currentMap.posX) {
                        anchor = 1;
                        edgeX = MainScreen.fontNormal.position + Config.screenWidth;
                    }
                    int edgeY = dy;
                    if (dy < MainScreen.fontNormal.offset + 20) {
                        edgeY = MainScreen.fontNormal.offset + 20;
                    }
                    if (dy > MainScreen.fontNormal.offset + Config.screenHeight - 50) {
                        edgeY = MainScreen.fontNormal.offset + Config.screenHeight - 50;
                    }
                    namefont.drawNamed(g, guild, nannm, font, edgeX, edgeY, anchor, Font.plainStyle);
                }
            }
        } else {
            // drawOffsetY sinks the body in water; bodyOffsetX shifts only the body.
            int dy = this.posY + this.drawOffsetY - 1;
            this.drawBodyFrame(g, this.posX + this.bodyOffsetX, dy, this.currentFrame, this.facingDir);
            if (!this.isHidden && this.isVisible && !this.isInvisible()) {
                try {
                    if (this.flagSprite != null) {
                        this.flagSprite.drawFrameAt(this.flagFrameTick / 2 % this.flagSprite.frameCount,
                                this.posX + this.drawOffsetX, this.posY + this.drawOffsetY + 5, this.facingDir, 33, g);
                    }
                } catch (Exception e) {
                    new StringBuffer("Err paintFlagEffect: nanm=").append(this.name)
                            .append("  , id=")
                            .append(this.id)
                            .append("  ,  typepk:")
                            .append(this.pkType).toString();
                }
            }
            if (nameColor != -1) {
                this.paintNameplate(g, nameColor);
            }
        }
    }

    /**
     * pkType 0, 7 and 8 each get their own flag sprite; other values remove it. flagFrameTick gets
     * a random start.
     */
    public final void setPkType(byte pkType) {
        this.pkType = pkType;
        if (this.pkType == 0) {
            this.flagSprite = new TileSprite(175);
        } else if (this.pkType == 7) {
            this.flagSprite = new TileSprite(173);
        } else if (this.pkType == 8) {
            this.flagSprite = new TileSprite(174);
        } else {
            this.flagSprite = null;
        }
        this.flagFrameTick = GameUtils.randomInt(2);
    }

    /**
     * Preview drawing: always facing right with anchor 0, only parts 0, 4 and 5 (head, hat,
     * shoes), and frame 7 while movement is locked. Exceptions end the preview quietly.
     */
    public final void paintBodyPreview(ScaledGraphics g, int x, int y, int animFrame, int direction) {
        try {
            if (this.isHidden) {
                return;
            }
            if (!this.isVisible) {
                return;
            }
            if (this.isInvisible()) {
                return;
            }
            if (this.isMovementLocked()) {
                animFrame = 7;
            }
            this.selectBodyOrder(0);
            for (int i = 0; i < this.bodyOrder.length; i++) {
                int idx;
                SlotTable body;
                // only head, hat, shoes and the rest outside slots 1-3
                if ((idx = this.bodyOrder[i]) != 2 && idx != 3 && idx != 1 && (body = this.findPart(idx)) != null) {
                    int part = x + frameTable[animFrame][idx][1] + body.slots[frameTable[animFrame][idx][0]].state;
                    BigImageLoader.drawFrame(g, body.slots[frameTable[animFrame][idx][0]].id, part,
                            y + frameTable[animFrame][idx][2] + body.slots[frameTable[animFrame][idx][0]].flags,
                            0, 0);
                    if (idx == 0) {
                        this.paintBlink(g, part + 5,
                                y + frameTable[animFrame][idx][2] + body.slots[frameTable[animFrame][idx][0]].flags
                                        + 5, 0);
                    }
                }
            }
        } catch (Exception e) {
            new StringBuffer("Err paint body player:").append(this.name).append(", id:").append(this.id)
                    .append(", fr:")
                    .append(animFrame)
                    .append(", dir:")
                    .append(0)
                    .toString();
        }
    }

    /**
     * Layered body: for each part in bodyOrder, frameTable[frame][part] gives {slot, dx, dy}. The
     * slot picks an entry of the part's SlotTable, whose state and flags add to x and y. Facing
     * left negates the x offsets and passes anchor 24, and the head also gets the blink overlay 5
     * px in. Frame 7 is forced while locked and alive; any exception ends this body's drawing for
     * the frame.
     */
    private void drawBodyFrame(ScaledGraphics g, int x, int y, int animFrame, int direction) {
        try {
            if (this.isHidden) {
                return;
            }
            if (!this.isVisible) {
                return;
            }
            if (this.isInvisible()) {
                return;
            }
            if (this.isMovementLocked() && !this.isDead) {
                animFrame = 7;
            }
            int dir = direction == 2 ? 2 : 0;
            int anchor = dir == 0 ? 0 : 24;
            this.selectBodyOrder(dir);
            for (int i = 0; i < this.bodyOrder.length; i++) {
                int idx = this.bodyOrder[i];
                SlotTable body;
                if ((body = this.findPart(idx)) != null) {
                    int part = x + frameTable[animFrame][idx][1] + body.slots[frameTable[animFrame][idx][0]].state;
                    if (dir != 0) {
                        part = x - frameTable[animFrame][idx][1] - body.slots[frameTable[animFrame][idx][0]].state;
                    }
                    BigImageLoader.drawFrame(g, body.slots[frameTable[animFrame][idx][0]].id, part,
                            y + frameTable[animFrame][idx][2] + body.slots[frameTable[animFrame][idx][0]].flags,
                            dir, anchor);
                    if (idx == 0) {
                        this.paintBlink(g, part + 5,
                                y + frameTable[animFrame][idx][2] + body.slots[frameTable[animFrame][idx][0]].flags
                                        + 5, dir);
                    }
                }
            }
        } catch (Exception e) {
            new StringBuffer("Err paint body player:").append(this.name).append(", id:").append(this.id)
                    .append(", fr:")
                    .append(animFrame)
                    .append(", dir:")
                    .append(direction)
                    .toString();
        }
    }

    /**
     * Once nextBlinkTime has passed, each call advances one step of the pattern. At the end, a new
     * pattern is chosen by HP and the next blink waits 2 to 5 s, using index 0 meanwhile, so A and
     * B show nothing between blinks while C and D show frame 0. The overlay is drawn only in
     * states 0, 1, 5 and 6, 17 px further left when mirrored.
     */
    private void paintBlink(ScaledGraphics g, int x, int y, int direction) {
        if (GameCanvas.lastTickTime - this.nextBlinkTime > 0L) {
            this.blinkIndex++;
            if (this.blinkIndex > this.blinkPattern.length - 1) {
                this.blinkIndex = 0;
                this.nextBlinkTime = GameCanvas.lastTickTime + GameUtils.randomInRange(2000, 5000);
                // low HP picks the tired patterns
                if (this.hpTarget < this.hpMax / 2) {
                    this.blinkPattern = this.blinkSetC;
                    if (GameUtils.randomInt(2) == 0) {
                        this.blinkPattern = this.blinkSetD;
                    }
                } else {
                    this.blinkPattern = this.blinkSetB;
                    if (GameUtils.randomInt(2) == 0) {
                        this.blinkPattern = this.blinkSetA;
                    }
                }
            }
        } else {
            this.blinkIndex = 0;
        }
        if ((this.animState == 0 || this.animState == 1 || this.animState == 5 || this.animState == 6)
                && this.blinkPattern[this.blinkIndex] != -1) {
            int xOff = 0;
            if (direction != 0) {
                xOff = -17;
            }
            blinkSprite.drawFrameSimple(this.blinkPattern[this.blinkIndex], x + xOff, y, direction, g);
        }
    }

    /**
     * Maps parts 0 to 5 to the head, body, weapon, back, hat and shoes ids, where -1 means none.
     * Riding hides everything except the weapon slot, which shows a fixed entry. showAccessory and
     * showHelm hide back and hat, and isMuted replaces the back. Returns null before
     * CharPartData.parts is loaded.
     */
    private SlotTable findPart(int part) {
        if (CharPartData.parts == null) {
            return null;
        }
        SlotTable body = null;
        switch (part) {
            case 0:
                if (this.headId > -1 && !this.isRidden) {
                    body = CharPartData.parts[this.headId];
                }
                break;
            case 1:
                if (this.bodyId > -1 && !this.isRidden) {
                    body = CharPartData.parts[this.bodyId];
                }
                break;
            case 2:
                if (this.weaponId > -1) {
                    body = CharPartData.parts[this.weaponId];
                }
                if (this.isRidden) {
                    body = CharPartData.parts[161];
                }
                break;
            case 3:
                if (!this.isRidden) {
                    if (this.backId > -1 && this.showAccessory) {
                        body = CharPartData.parts[this.backId];
                    }
                    if (this.isMuted) {
                        body = CharPartData.parts[321];
                    }
                }
                break;
            case 4:
                if (this.hatId > -1 && this.showHelm && !this.isRidden) {
                    body = CharPartData.parts[this.hatId];
                }
                break;
            case 5:
                if (this.shoesId > -1 && !this.isRidden) {
                    body = CharPartData.parts[this.shoesId];
                }
                break;
            default:
                break;
        }
        return body;
    }

    /**
     * Argument order differs from the part numbers: weapon is part 2 and body is part 1.
     */
    public final void setParts(short headId, short weaponId, short bodyId, short backId, short hatId,
                               short shoesId) {
        this.headId = headId;
        this.weaponId = weaponId;
        this.bodyId = bodyId;
        this.backId = backId;
        this.hatId = hatId;
        this.shoesId = shoesId;
    }

    /**
     * No effect on dead objects; otherwise zeroes velocity, sets home to the current spot and
     * turns state 1 into idle.
     */
    public final void stopMoving() {
        if (!this.isDead) {
            this.velocityY = 0;
            this.velocityX = 0;
            this.homeX = this.posX;
            this.homeY = this.posY;
            if (this.animState == 1) {
                this.setState(0);
            }
        }
    }

    /**
     * Image id of the back part's slot used by frame 2, or -1 when there is no back part.
     */
    public final int getBackIcon(int a1, int a2) {
        SlotTable fullArmor;
        short icon;
        if ((fullArmor = this.findPart(3)) != null) {
            icon = fullArmor.slots[frameTable[2][3][0]].id;
        } else {
            icon = -1;
        }
        return icon;
    }

    /**
     * Dust or splash puffs at the feet; on tile 3 a splash sprite is used, and none for the dead.
     * A puff is spent only when update() has granted needsAnimReset, and never for type 1. Action
     * 0 drops one puff behind the facing direction; action 1 drops one on each side, or a single
     * one in water.
     */
    public final void spawnDust(byte action) {
        if (!this.isVisible) {
            return;
        }
        if (this.isHidden) {
            return;
        }
        short effect = 5;
        int xOff = this.width / 2;
        int yOff = 0;
        int tile;
        if ((tile = GameCanvas.tileMap.getTileAt(this.posX, this.posY)) == 3) {
            if (this.isDead) {
                return;
            }
            effect = SkillEffect2.pickSpriteId();
            xOff = 0;
            yOff = 5;
        }
        if (this.needsAnimReset) {
            this.resetCounter = 0;
            this.needsAnimReset = false;
            if (this.type != 1) {
                if (action == 0) {
                    if (this.facingDir == 2) {
                        GameScreen2.addEffect(effect, this.posX + xOff, this.posY + this.drawOffsetY + yOff, 0, 0);
                        return;
                    }
                    if (this.facingDir == 0) {
                        GameScreen2.addEffect(effect, this.posX - xOff, this.posY + this.drawOffsetY + yOff, 0, 2);
                    }
                } else if (action == 1) {
                    if (this.facingDir == 2) {
                        if (tile != 3) {
                            GameScreen2.addEffect(effect, this.posX - xOff, this.posY + this.drawOffsetY + yOff, 0, 2);
                            GameScreen2.addEffect(effect, this.posX + xOff, this.posY + this.drawOffsetY + yOff, 0, 0);
                            return;
                        }
                        GameScreen2.addEffect(effect, this.posX - xOff, this.posY + this.drawOffsetY + yOff, 0, 0);
                        return;
                    }
                    if (this.facingDir == 0) {
                        if (tile != 3) {
                            GameScreen2.addEffect(effect, this.posX - xOff, this.posY + this.drawOffsetY + yOff, 0, 2);
                            GameScreen2.addEffect(effect, this.posX + xOff, this.posY + this.drawOffsetY + yOff, 0, 0);
                            return;
                        }
                        GameScreen2.addEffect(effect, this.posX - xOff, this.posY + this.drawOffsetY + yOff, 0, 0);
                    }
                }
            }
        }
    }

    /**
     * Returns the first playerList entry, in list order, that is inside a square of range tiles,
     * alive, not ignored and not of excludeType (-1 turns that filter off). Type 7 must also be
     * within 30 px horizontally. Entries are not sorted by distance.
     */
    public final MapObject findNearestTarget(int range, byte excludeType) {
        int minX = this.posX - range * TileMap.tileSize;
        int maxX = this.posX + range * TileMap.tileSize;
        int minY = this.posY - range * TileMap.tileSize;
        int maxY = this.posY + range * TileMap.tileSize;
        int n = GameScreen2.playerList.size();
        for (int i = 0; i < n; i++) {
            MapObject obj;
            if ((obj = (MapObject) GameScreen2.playerList.get(i)) != null
                    && obj != this
                    && !isIgnored(obj)
                    && !obj.isDead
                    && (excludeType == -1 || obj.type != excludeType)
                    && (obj.type != 7 || GameUtils.abs(this.posX - obj.posX) <= 30)
                    && obj.posX > minX
                    && obj.posX < maxX
                    && obj.posY > minY
                    && obj.posY < maxY) {
                return obj;
            }
        }
        return null;
    }

    /**
     * Ignored in states 12 and 13, when dead, and while movement is locked.
     */
    public final void setDirection(int direct) {
        if (this.isInSpecialState()) {
            return;
        }
        if (!this.isDead && !this.isMovementLocked()) {
            this.facingDir = direct;
        }
    }

    /**
     * Turns targetPlayer toward thisPlayer (direction 2 when thisPlayer is to its left) unless the
     * target is attacking, hidden, in state 2 or 9, or locked.
     */
    public static void faceTarget(MapObject thisPlayer, MapObject targetPlayer) {
        if (!targetPlayer.isAttacking && !targetPlayer.isHidden && targetPlayer.animState != 2
                && targetPlayer.animState != 9 && !targetPlayer.isMovementLocked()) {
            if (thisPlayer != null && targetPlayer != null) {
                if (targetPlayer.posX > thisPlayer.posX) {
                    targetPlayer.setDirection(2);
                } else {
                    targetPlayer.setDirection(0);
                }
            }
        }
    }

    /**
     * Both objects turn to face each other; hidden targets are left alone.
     */
    public static void faceEachOther(MapObject thisPlayer, MapObject targetPlayer) {
        if (targetPlayer.isHidden) {
            return;
        }
        if (thisPlayer != null && targetPlayer != null) {
            if (targetPlayer.posX > thisPlayer.posX) {
                targetPlayer.setDirection(2);
                thisPlayer.setDirection(0);
            } else {
                targetPlayer.setDirection(0);
                thisPlayer.setDirection(2);
            }
        }
    }

    /**
     * Per axis: a far target moves step/divisor, a mid-range one moves distance/divisor but at
     * least minStep, and within minStep the object snaps and that velocity is zeroed. With divisor
     * 2, step 20 and minStep 4: dX 100 moves 10, dX 15 moves 7, dX 3 snaps. The y axis follows the
     * same rule after x.
     */
    public final void stepToward(int x, int y, int divisor, int stepX, int stepY, int minStep) {
        int dX = x - this.posX;
        int dY = y - this.posY;
        if (dX < 0) {
            stepX = -stepX;
        }
        if (dY < 0) {
            stepY = -stepY;
        }
        if (GameUtils.abs(dX) > GameUtils.abs(stepX)) {
            this.posX += stepX / divisor;
        } else if (GameUtils.abs(dX) > GameUtils.abs(minStep)) {
            int aX;
            if (GameUtils.abs(aX = dX / divisor) < minStep) {
                aX = aX < 0 ? -minStep : minStep;
            }
            this.posX += aX;
        } else {
            this.velocityX = 0;
            this.posX = x;
        }
        if (GameUtils.abs(dY) > GameUtils.abs(stepY)) {
            this.posY += stepY / divisor;
            return;
        }
        if (GameUtils.abs(dY) > GameUtils.abs(minStep)) {
            int aY;
            if (GameUtils.abs(aY = dY / divisor) < minStep) {
                aY = aY < 0 ? -minStep : minStep;
            }
            this.posY += aY;
            return;
        }
        this.velocityY = 0;
        this.posY = y;
    }

    /**
     * Returns true while still moving toward the target box, and false once there or when already
     * overlapping; this test treats posX as the left edge. With bDontMoveInBlock, the target x is
     * pulled back before the first type 0 tile scanned along the way. Each call steps like
     * stepToward, in state 1.
     */
    public final boolean moveIfClear(int targetX, int targetY, int targetW, int targetH, int stepX, int stepY,
                                     int minStep, int divisor, boolean bDontMoveInBlock) {
        if (!(this.posX <= targetX + targetW && this.posX + this.width >= targetX
                && this.posY <= targetY + targetH && this.posY + this.height >= targetY)) {
            if (bDontMoveInBlock) {
                // stop in front of the first wall between here and the target
                int scanFrom = this.posX - this.width / 2;
                int scanTo = targetX + targetW / 2;
                if (this.posX < targetX) {
                    this.setDirection(0);
                    scanFrom = this.posX + this.width / 2;
                    scanTo = targetX - targetW / 2;
                } else {
                    this.setDirection(2);
                }
                if (this.facingDir == 0) {
                    for (int px = scanFrom; px < scanTo; px++) {
                        int t;
                        if ((t = GameCanvas.tileMap.getTileAt(px, this.posY)) == 0) {
                            int xx;
                            targetX = ((xx = (px - this.width / 2) / TileMap.tileSize) == 0 ? xx : xx + 1)
                                    * TileMap.tileSize + this.width / 2;
                            break;
                        }
                    }
                } else {
                    for (int px = scanFrom; px >= scanTo; px--) {
                        int t;
                        if ((t = GameCanvas.tileMap.getTileAt(px, this.posY)) == 0) {
                            int xx;
                            targetX = (xx = (px + this.width / 2) / TileMap.tileSize) * TileMap.tileSize
                                    - this.width / 2;
                            break;
                        }
                    }
                }
            }
            int dX = targetX - this.posX;
            int dY = targetY - this.posY;
            if (dX < 0) {
                stepX = -stepX;
            }
            if (dY < 0) {
                stepY = -stepY;
            }
            this.setState(1);
            if (GameUtils.abs(dX) > GameUtils.abs(stepX)) {
                this.posX += stepX / divisor;
            } else if (GameUtils.abs(dX) > GameUtils.abs(minStep)) {
                int aX;
                if (GameUtils.abs(aX = dX / divisor) < minStep) {
                    aX = aX < 0 ? -minStep : minStep;
                }
                this.posX += aX;
            } else {
                this.velocityX = 0;
                this.posX = targetX;
            }
            if (GameUtils.abs(dY) > GameUtils.abs(stepY)) {
                this.posY += stepY / divisor;
            } else if (GameUtils.abs(dY) > GameUtils.abs(minStep)) {
                int aY;
                if (GameUtils.abs(aY = dY / divisor) < minStep) {
                    aY = aY < 0 ? -minStep : minStep;
                }
                this.posY += aY;
            } else {
                this.velocityY = 0;
                this.posY = targetY;
            }
            if (this.posX == targetX && this.posY == targetY) {
                this.velocityY = 0;
                this.velocityX = 0;
                return false;
            }
            return true;
        }
        this.velocityY = 0;
        this.velocityX = 0;
        return false;
    }

    /**
     * Approaches until within skillInfo.x (at least 15) of the target, aiming moveSpeed short of
     * its x. In reach, every interval frames (0 counts as 1) it rolls damage in [maxDamage/2,
     * maxDamage] and stores the resulting HP in a ListEntry: hpTarget 15 hit for 18 becomes 0 with
     * hitFlag when canKill, otherwise 1. The entry drives a new MoveFrames in state 2;
     * obj.hpTarget is not changed here.
     */
    public final void attackTarget(MapObject obj, int interval, int maxDamage, boolean canKill) {
        if (this.isMovementLocked()) {
            return;
        }
        if (!obj.isRidden && !obj.isDead && !this.isDead) {
            if (!this.isFalling && !this.isJumping && !this.inWater && !this.isAttacking) {
                int reach;
                if ((reach = this.skillInfo.x) <= 15) {
                    reach = 15;
                }
                if (GameUtils.abs(this.posX - obj.posX) > reach) {
                    if (this.posX < obj.posX) {
                        this.homeX = obj.posX - this.moveSpeed;
                        this.moveTowardHome();
                        return;
                    }
                    this.homeX = obj.posX + this.moveSpeed;
                    this.moveTowardHome();
                    return;
                }
                this.velocityX = 0;
                this.velocityY = 0;
                if (interval == 0) {
                    interval = 1;
                }
                if (GameCanvas.frameCounter % interval == 0) {
                    this.isAttacking = true;
                    VectorList lChar = new VectorList("setAtk_obj");
                    ListEntry user = new ListEntry(obj.id, obj.type);
                    int subHP = GameUtils.randomInRange(maxDamage / 2, maxDamage);
                    int hp = obj.hpTarget - subHP;
                    if (canKill) {
                        if (hp <= 0) {
                            hp = 0;
                            obj.hitFlag = true;
                        }
                    } else if (hp <= 1) {
                        hp = 1;
                    }
                    user.setPosition(subHP, hp);
                    lChar.add(user);
                    this.moveFrames = new MoveFrames(this.skillInfo, this, lChar);
                    this.stopMoving();
                    this.setState(2);
                }
            }
        }
    }

    /**
     * Copies position, facing, parts, pkType and maxHpStat; effects becomes the same list object
     * as the source's.
     */
    public static void copyAppearance(String nickname, MapObject main, MapObject source) {
        main.setState(0);
        main.posX = source.posX;
        main.posY = source.posY;
        main.setDirection(source.facingDir);
        main.name = nickname;
        main.setParts(source.headId, source.weaponId, source.bodyId, source.backId, source.hatId,
                source.shoesId);
        main.pkType = source.pkType;
        main.maxHpStat = source.maxHpStat;
        if (source.effects != null) {
            main.effects = source.effects;
        }
    }

    /**
     * Sends mainSkillId instead of skillId when it is not -1; nothing is sent once the battle has
     * ended.
     */
    public static void sendAttack(SkillInfo skill, VectorList targets) {
        if (BattleScene.battleEnded) {
            return;
        }
        short idSkill = skill.skillId;
        if (skill.mainSkillId != -1) {
            idSkill = skill.mainSkillId;
        }
        ServerCommands.getInstance().sendPlayerAttack(idSkill, targets);
    }

    public void onAttack(SkillInfo skill, VectorList victims) {
    }

    public final boolean isProtected() {
        if (!this.hasShield && !this.hasAura && !this.hitFlag) {
            return false;
        }
        return true;
    }

    /**
     * Shows the HP bar and restarts its 1500 ms hide timer.
     */
    public final void flashHpBar() {
        this.lastHitTime = GameCanvas.lastTickTime;
        this.showHpBar = true;
    }

    /**
     * Negative values become 0. Type 0 sets the HP target and type 1 the MP target; easing toward
     * the new value starts 500 ms later.
     */
    public final void setStatTimer(byte type, int value) {
        if (value < 0) {
            value = 0;
        }
        if (type == 0) {
            this.hpTimer = GameCanvas.lastTickTime + 500L;
            this.hpTarget = value;
        }
        if (type == 1) {
            this.mpTimer = GameCanvas.lastTickTime + 500L;
            this.mpTarget = value;
        }
    }

    /**
     * Comma list of at least six part ids in setParts order; empty items stay 0 and non-numbers
     * make parseShort throw NumberFormatException. "1,2,,4,5,6" gives body id 0.
     */
    public final void loadStatsFromString(String stats) {
        if (stats != null && !stats.equals("")) {
            String[] parts;
            short[] ds = new short[(parts = GameUtils.splitString(stats, ",", 0)).length];
            for (int i = 0; i < parts.length; i++) {
                if (!parts[i].equals("")) {
                    ds[i] = Short.parseShort(parts[i]);
                }
            }
            if (ds.length >= 6) {
                this.setParts(ds[0], ds[1], ds[2], ds[3], ds[4], ds[5]);
            }
        }
    }

    /**
     * Types 3 to 6 count as items.
     */
    public final boolean isItemObject() {
        if (this.type != 3 && this.type != 4 && this.type != 5 && this.type != 6) {
            return false;
        }
        return true;
    }

    /**
     * Task 0 opens quests: with several, it builds a chooser unless one has questType 2, which
     * runs at once; a single quest runs directly. Task 1 runs quest id option, task 2 sends NPC
     * option byte option to the server, and task 3 calls onMenuDismiss.
     */
    public final void onPointerPress(int task, int option) {
        switch (task) {
            case 0: {
                VectorList quests = this.getQuestList();
                VectorList items = new VectorList("mainobj 1");
                if (quests.size() > 1) {
                    // more than one quest: let the user choose
                    for (int i = 0; i < quests.size(); i++) {
                        Quest quest;
                        if ((quest = (Quest) quests.get(i)) != null) {
                            int nnpc = this.findSlotFor(quest);
                            if (quest.questType == 2) {
                                GameCanvas.popupMenu.active = false;
                                GameCanvas.popupMenu.titleView = null;
                                quest.onSelect(nnpc);
                                return;
                            }
                            // Label is a stateType prefix (or the isBossState label) from Strings,
                            // then the quest title; the button carries task 1 and the quest id.
                            Button menuItem = new Button(new StringBuffer(String.valueOf(quest.stateType == 1
                                    ? new StringBuffer("[").append(Strings.resLabelA).append("]").toString()
                                    : quest.stateType == 2
                                    ? new StringBuffer("[").append(Strings.resLabelB).append("]").toString()
                                    : quest.stateType == 0
                                    ? new StringBuffer("[").append(Strings.resLabelB).append("]").toString()
                                    : quest.isBossState()
                                    ? new StringBuffer("[").append(Strings.resLabelC).append("]").toString()
                                    : quest.stateType == 6
                                    ? new StringBuffer("[").append(Strings.resLabelD).append("]").toString()
                                    : ""))
                                    .append(" ")
                                    .append(quest.title).toString(),
                                    1, quest.questId, this);
                            // Quests whose boardId matches get an icon chosen by questType;
                            // questType 2 quests matching by minLevel get the fixed icon.
                            if (quest.boardId == nnpc) {
                                menuItem.setIconButton(WidgetRenderer.wideTiles, 1, quest.questType + 1, 1, 2, 0, true);
                            } else if (quest.questType == 2 && quest.minLevel == nnpc) {
                                menuItem.setIconButton(WidgetRenderer.wideTiles, 1, 2, 1, 2, 0, true);
                            }
                            items.add(menuItem);
                        }
                    }
                    GameCanvas.popupMenu.open(items, 2, Strings.resMenu, true);
                    return;
                }
                // only one quest, do it directly
                Quest quest = (Quest) quests.first();
                GameCanvas.popupMenu.active = false;
                GameCanvas.popupMenu.titleView = null;
                if (quest != null) {
                    quest.onSelect(this.findSlotFor(quest));
                    return;
                }
                break;
            }
            case 1: {
                Quest quest;
                if ((quest = Quest.findById(option)) != null) {
                    quest.onSelect(this.findSlotFor(quest));
                    return;
                }
                break;
            }
            case 2:
                ServerCommands.getInstance().sendNpcDialogByte((short) this.npcId, (byte) option);
                GameCanvas.popupMenu.active = false;
                return;
            case 3:
                this.onMenuDismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Slot used to match quests: for type 0 the id, minus previousMapId when the quest is not
     * active; for other types npcId.
     */
    private int findSlotFor(Quest task) {
        if (this.type == 0) {
            if (!task.active) {
                return this.id - GameCanvas.tileMap.previousMapId;
            }
            return this.id;
        }
        return this.npcId;
    }

    public void onMenuDismiss() {
    }

    /**
     * Builds one task 2 button per NPC option, plus a quest entry if any quest matches. With no
     * buttons, it speaks menuTitle when set (only if no bubble shows) or asks the server for the
     * NPC dialog.
     */
    public final void openNpcMenu() {
        if (BattleScene.battleEnded) {
            return;
        }
        VectorList items = new VectorList("mainobj 2");
        NpcData npc;
        if ((npc = LocationFactory.findNpcData(this.npcId)) != null) {
            for (int typeidx = 0; typeidx < npc.options.length; typeidx++) {
                items.add(new Button(npc.options[typeidx], 2, typeidx, this));
            }
        }
        if (this.getQuestList().size() > 0) {
            items.add(new Button(Strings.resMenu, 0, this));
        }
        if (items.size() > 0) {
            GameCanvas.popupMenu.open(items, this.menuTitle, (short) this.npcId, this.id, this.type, 0,
                    false, true);
            return;
        }
        if (this.menuTitle != null && !this.menuTitle.equals("")) {
            if (this.speechBubble == null) {
                this.pendingSpeech = this.menuTitle;
            }
            return;
        }
        ServerCommands.getInstance().sendNpcDialogInt((short) this.npcId, this.id);
    }

    /**
     * Options for another player: a quest entry, commandSpell for autoSpeech objects, and always
     * commandGuard. Ids below 100000000 may also get move, attack and shop commands, depending on
     * both sides' clan and autoSpeech.
     */
    public final void openPlayerMenu() {
        GameScreen2.currentMap.resetMotion();
        VectorList popupDisplay = new VectorList("mainobj GiaotiepOtherPlayer");
        if (this.getQuestList().size() > 0) {
            popupDisplay.add(new Button(Strings.resMenu, 0, this));
        }
        if (this.autoSpeech) {
            popupDisplay.add(GameCanvas.gameWorld.commandSpell);
        }
        popupDisplay.add(GameCanvas.gameWorld.commandGuard);
        if (this.id < 100000000) {
            if (!GameScreen2.currentMap.autoSpeech && !this.autoSpeech) {
                popupDisplay.add(GameCanvas.gameWorld.commandMove);
            }
            if (GameScreen2.currentMap.clan != null && Player.facingDir2 <= 2 && this.clan == null) {
                popupDisplay.add(GameCanvas.gameWorld.commandAttack);
            }
            if (GameScreen2.currentMap.clan == null && this.clan != null) {
                popupDisplay.add(GameCanvas.gameWorld.commandShop);
            }
        }
        GameCanvas.popupMenu.open(popupDisplay, 2, this.name, true);
    }

    public void onSkillResult(SkillInfo skill, VectorList target) {
    }

    /**
     * Feeds currentFrame from moveFrames; -1 ends the skill, returns to idle and resets motion.
     */
    public void updateSkillAnim() {
        if (this.moveFrames != null) {
            this.isAttacking = true;
            this.bodyFrames = MoveFrames.frameTable[this.moveFrames.kind];
            int nextFrame;
            if ((nextFrame = this.moveFrames.nextFrame()) == -1) {
                this.moveFrames = null;
                this.setState(0);
                this.resetMotion();
                return;
            }
            this.currentFrame = nextFrame;
        }
    }

    /**
     * Collects objects in a square of ±range around this one, excluding itself, items, dead type 1
     * objects and respawning objects. The result is sorted nearest first by selection sort and may
     * be empty.
     */
    public final VectorList findNearby(int range) {
        int minX = this.posX - range;
        int maxX = this.posX + range;
        int minY = this.posY - range;
        int maxY = this.posY + range;
        int n = GameScreen2.playerList.size();
        VectorList result = new VectorList("findVecNearFocus");
        for (int j = 0; j < n; j++) {
            MapObject obj;
            if ((obj = (MapObject) GameScreen2.playerList.get(j)) != null
                    && obj != this
                    && !obj.isItemObject()
                    && (obj.type != 1 || !obj.isDead)
                    && !obj.isRespawning
                    && obj.posX >= minX
                    && obj.posX <= maxX
                    && obj.posY >= minY
                    && obj.posY <= maxY) {
                result.add(obj);
            }
        }
        int count;
        if ((count = result.size()) > 0) {
            // selection sort by distance
            for (int j = 0; j < count - 1; j++) {
                int k = j;
                for (int l = j + 1; l < count; l++) {
                    MapObject candidate = (MapObject) result.get(l);
                    MapObject nearest = (MapObject) result.get(k);
                    if (distanceBetween(candidate.posX, candidate.posY, this.posX, this.posY)
                            < distanceBetween(nearest.posX, nearest.posY, this.posX, this.posY)) {
                        k = l;
                    }
                }
                if (k != j) {
                    Object swap = result.get(k);
                    result.set(result.get(j), k);
                    result.set(swap, j);
                }
            }
            return result;
        }
        return result;
    }

    /**
     * Focuses the first non-ignored object within pickRange, scanning from GameScreen2.player's
     * index to the end and then from the start; if the player is not in the list, the whole list
     * is scanned once. Does nothing during state 2.
     */
    public final void pickNextTarget() {
        if (this.animState == 2) {
            return;
        }
        int startIdx = -1;
        if (GameScreen2.player != null) {
            for (int j = 0; j < GameScreen2.playerList.size(); j++) {
                if ((MapObject) GameScreen2.playerList.get(j) == GameScreen2.player) {
                    startIdx = j;
                    break;
                }
            }
        }
        if (startIdx >= 0) {
            for (int j = startIdx; j < GameScreen2.playerList.size(); j++) {
                MapObject obj1;
                if (!isIgnored(obj1 = (MapObject) GameScreen2.playerList.get(j))
                        && distanceBetween(obj1.posX, obj1.posY, this.posX, this.posY) < this.pickRange) {
                    GameScreen2.setFocus(obj1);
                    return;
                }
            }
        } else {
            startIdx = GameScreen2.playerList.size();
        }
        for (int j = 0; j < startIdx; j++) {
            MapObject obj1;
            if (!isIgnored(obj1 = (MapObject) GameScreen2.playerList.get(j))
                    && distanceBetween(obj1.posX, obj1.posY, this.posX, this.posY) < this.pickRange) {
                GameScreen2.setFocus(obj1);
                return;
            }
        }
    }

    /**
     * Rules in order. No target, or a target in state 4, fails. In the game world, scroll-tile
     * maps forbid attacks and alt-tile maps allow them. Items and types 7 and 2 are never
     * attackable, type 1 always, and same-clan objects never. Without a pkType only pkType 0
     * targets qualify; pkType 0 may attack anyone; otherwise both values must be non-negative and
     * different.
     */
    public final boolean canAttack(MapObject obj) {
        if (obj != null && obj.animState != 4) {
            if (GameCanvas.currentScreen == GameCanvas.gameWorld) {
                if (this.map != null && this.map.isScrollTile()) {
                    return false;
                }
                if (this.map.isAltTile()) {
                    return true;
                }
            }
            if (obj.isItemObject()) {
                return false;
            }
            if (obj.type == 7) {
                return false;
            }
            if (obj.type == 2) {
                return false;
            }
            if (obj.type == 1) {
                return true;
            }
            if (this.clan != null && obj.clan != null && this.clan.itemId == obj.clan.itemId) {
                return false;
            }
            if (this.pkType == -1) {
                if (obj.pkType == 0) {
                    return true;
                }
                return false;
            }
            if (this.pkType == 0) {
                return true;
            }
            if (this.pkType > -1 && obj.pkType > -1 && obj.pkType != this.pkType) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * True when neither side has a pkType and the other object is type 0.
     */
    public final boolean isNeutralPair(MapObject other) {
        if (this.pkType == -1 && other.type == 0 && other.pkType == -1) {
            return true;
        }
        return false;
    }

    /**
     * True for GameScreen2.currentMap, GameScreen2.player, dead or state 4 objects, items, and
     * protected or respawning objects.
     */
    public static boolean isIgnored(MapObject obj) {
        if (obj != GameScreen2.currentMap && obj.animState != 4 && !obj.isDead
                && (GameScreen2.player == null || obj != GameScreen2.player)
                && !obj.isItemObject() && !obj.isProtected() && !obj.isRespawning) {
            return false;
        }
        return true;
    }

    /**
     * Box test with centred x and bottom y; touching edges count as overlap.
     */
    public final boolean overlaps(MapObject other) {
        int select1X = this.posX - this.width / 2;
        int endX = select1X + this.width;
        int select2X = other.posX - other.width / 2;
        int selectOther2X = select2X + other.width;
        int select1Y = this.posY - this.height;
        int endY = this.posY;
        int select2Y = other.posY - other.height;
        int selectOther2Y = other.posY;
        if (select1X <= selectOther2X && endX >= select2X && select1Y <= selectOther2Y && endY >= select2Y) {
            return true;
        }
        return false;
    }

    /**
     * Tests a square of ±range around the own position against the other object's box; touching
     * counts.
     */
    public final boolean isInRange(MapObject other, int range) {
        int minX = this.posX - range;
        int maxX = this.posX + range;
        int otherMinX = other.posX - other.width / 2;
        int otherMaxX = otherMinX + other.width;
        int minY = this.posY - range;
        int maxY = this.posY + range;
        int otherMinY = other.posY - other.height;
        int otherMaxY = other.posY;
        if (minX <= otherMaxX && maxX >= otherMinX && minY <= otherMaxY && maxY >= otherMinY) {
            return true;
        }
        return false;
    }

    /**
     * Marker priority is 3 over 1 over 2, with 0 meaning none. A boardId match gives 1, 2 or 3 by
     * questType; a minLevel match gives 2 only if nothing is set yet. The scan stops early at 3.
     * Type 0 objects with ids below 100000000 never get a marker.
     */
    public final void updateQuestMark() {
        this.wideTileIndex = 0;
        if (this.type == 0 && this.id < 100000000) {
            return;
        }
        for (int i = 0; i < Player.quests.size(); i++) {
            Quest quest;
            if ((quest = (Quest) Player.quests.get(i)) != null) {
                int nSlotNPC = this.findSlotFor(quest);
                if (quest.boardId == nSlotNPC) {
                    if (this.wideTileIndex == 0) {
                        if (quest.questType == 0) {
                            this.wideTileIndex = 1;
                        }
                        if (quest.questType == 1) {
                            this.wideTileIndex = 2;
                        }
                        if (quest.questType == 2) {
                            this.wideTileIndex = 3;
                        }
                    } else if (this.wideTileIndex == 1) {
                        if (quest.questType == 2) {
                            this.wideTileIndex = 3;
                        }
                    } else if (this.wideTileIndex == 2) {
                        if (quest.questType == 0) {
                            this.wideTileIndex = 1;
                        }
                        if (quest.questType == 2) {
                            this.wideTileIndex = 3;
                        }
                    }
                } else if (quest.minLevel == nSlotNPC && this.wideTileIndex == 0) {
                    this.wideTileIndex = 2;
                }
                if (this.wideTileIndex == 3) {
                    return;
                }
            }
        }
    }

    /**
     * Quests with questType other than -1 whose boardId or minLevel equals this object's slot.
     */
    private VectorList getQuestList() {
        VectorList vecTask = new VectorList("mainobj getListQuestNPC");
        for (int i = 0; i < Player.quests.size(); i++) {
            Quest quest;
            if ((quest = (Quest) Player.quests.get(i)) != null) {
                int nnpc = this.findSlotFor(quest);
                if (quest.questType != -1 && (quest.boardId == nnpc || quest.minLevel == nnpc)) {
                    vecTask.add(quest);
                }
            }
        }
        return vecTask;
    }

    /**
     * Clears statuses and queues, sets HP to newHp and starts a respawn sequence. Visible type 1
     * objects without subKind 2 pick a mode: 2 for Checks.isFlyingType, 1 for isSolidType or
     * isZeroType, 4 for classId 32; all others use 0. Each mode then places the object at its
     * spawn point, off screen, or above the camera top.
     */
    public void respawn(int newHp) {
        this.pendingRespawn = false;
        this.moveQueue.clear();
        this.effects.clear();
        this.isMuted = false;
        this.hasPendingReset = false;
        this.isFrozen = false;
        this.isRidden = false;
        this.isFollowing = false;
        this.isStunned = false;
        this.isRooted = false;
        this.hasMoveGoal = false;
        this.resetMotion();
        this.flashHpBar();
        this.hpTarget = newHp;
        this.hpMax = newHp;
        this.respawnHp = 0;
        this.isDead = false;
        this.setState(0);
        if (this.isPlayer) {
            // Players also close dialogs and set GameCanvas.pendingFlag.
            GameCanvas.closeDialog("MainObject repspawn");
            GameCanvas.pendingFlag = true;
        }
        this.isRespawning = true;
        this.respawnTicks = 0;
        this.respawnMode = 0;
        if (this.type == 1 && this.subKind != 2
                && (GameScreen2.isOnScreen(this.spawnX, this.spawnY, this.width, this.height) || this.alwaysVisible)) {
            int mode = 0;
            if (this.type == 1) {
                if (Checks.isFlyingType(this.jobType)) {
                    mode = 2;
                }
                if (Checks.isSolidType(this.jobType) || Checks.isZeroType(this.jobType)) {
                    mode = 1;
                }
                switch (this.classId) {
                    case 32:
                        mode = 4;
                        break;
                    default:
                        break;
                }
            }
            this.respawnMode = mode;
        }
        if (this.respawnMode == 0) {
            if (this.type == 1) {
                this.posX = this.spawnX;
                this.posY = this.spawnY;
            }
        } else if (this.respawnMode == 1) {
            this.fadeHeight = 0;
            if (this.type == 1) {
                this.posX = this.spawnX;
                this.respawnCounter = this.height + GameUtils.randomInt(16);
                this.posY = this.spawnY;
                return;
            }
            // Objects other than type 1 make their current spot the new spawn point.
            this.spawnX = this.posX;
            this.spawnY = this.posY;
        } else if (this.respawnMode == 2) {
            // Mode 2 starts at a random x across the screen, just above or below it; type 1 then
            // flies back to spawn, while others keep that spot as home.
            this.isStopped = true;
            if (this.type == 1) {
                this.posX = GameUtils.randomInRange(MainScreen.fontNormal.position,
                        MainScreen.fontNormal.position + Config.screenWidth);
                this.posY = GameUtils.randomInt(5) % 2 == 0
                        ? MainScreen.fontNormal.offset - 10
                        : MainScreen.fontNormal.offset + Config.screenHeight + this.height + 10;
                this.homeX = this.spawnX;
                this.homeY = this.spawnY;
                return;
            }
            this.posX = GameUtils.randomInRange(MainScreen.fontNormal.position, MainScreen.fontNormal.position + Config.screenWidth);
            this.posY = GameUtils.randomInt(5) % 2 == 0
                    ? MainScreen.fontNormal.offset - 10
                    : MainScreen.fontNormal.offset + Config.screenHeight + this.height + 10;
            this.homeX = this.posX;
            this.homeY = this.posY;
        } else if (this.respawnMode == 3) {
            // Mode 3 starts 10 px above the camera top and update() drops it to spawnY.
            if (this.type == 1) {
                this.posX = this.spawnX;
                this.posY = MainScreen.fontNormal.offset - 10;
                this.isStopped = true;
                return;
            }
            this.spawnX = this.posX;
            this.spawnY = this.posY;
            this.posY = MainScreen.fontNormal.offset - 10;
        } else if (this.respawnMode == 4) {
            // Mode 4 starts 20 px above the camera top; respawnX fixes where the guide line is
            // drawn.
            if (this.type == 1) {
                this.posX = this.spawnX;
                this.posY = this.spawnY;
                this.posY = MainScreen.fontNormal.offset - 20;
                this.isStopped = true;
            } else {
                this.spawnX = this.posX;
                this.spawnY = this.posY;
                this.posX = this.spawnX;
                this.posY = MainScreen.fontNormal.offset - 20;
            }
            this.respawnX = this.posX;
        }
    }

    /**
     * States 12 and 13 block setDirection and are the only states allowed past lockState.
     */
    public final boolean isInSpecialState() {
        if (this.animState != 12 && this.animState != 13) {
            return false;
        }
        return true;
    }

    /**
     * Single gate for animState. lockState blocks everything but 12 and 13, and entering 12 or 13
     * stops motion. State 3 restarts its one-shot, records the state to return to (never 3) and
     * becomes 4 for the dead; type 0 switches only when not falling or attacking. State 4 shows 6
     * for falling non-type-1 objects, and state 7 sets isJumping. Any state other than 0 clears
     * the cast bar.
     */
    public final void setState(int state) {
        if (state != 12 && state != 13 && this.lockState != -1) {
            return;
        }
        if ((state == 12 || state == 13) && !this.isInSpecialState()) {
            this.velocityX = 0;
            this.velocityY = 0;
        }
        if (state == 3) {
            this.animFrame = 0;
            this.resetTurnLock();
            if (!this.isDead) {
                this.lastAnimState = this.animState;
                if (this.lastAnimState == 3) {
                    this.lastAnimState = 0;
                }
            } else {
                state = 4;
                this.lastAnimState = 4;
            }
            if (this.type == 0 ? !this.isFalling && !this.isAttacking && this.animState != state
                    : this.animState != state) {
                this.animState = state;
            }
        } else if (state == 4) {
            if (this.isFalling) {
                if (this.type != 1) {
                    this.animState = 6;
                } else {
                    this.animState = 4;
                }
            } else {
                this.animState = 4;
            }
        } else {
            if (state == 7) {
                this.isJumping = true;
            }
            if (this.animState != state) {
                if (state == 11 || state == 8) {
                    this.animFrame = 0;
                }
                this.animState = state;
            }
        }
        if (state != 0) {
            this.setCastBar(false, 0, null);
        }
    }

    public void resetTurnLock() {
        this.turnLocked = false;
    }

    /**
     * Copies an effect onto this object at an offset; with more than 10 effects the oldest is
     * dropped first, so the list holds at most 11.
     */
    public final void addEffectCopy(Skill2 sourceFrame, int offsetX, int offsetY) {
        Skill2 nFire;
        (nFire = new Skill2(sourceFrame.frameCount, sourceFrame.owner, this, sourceFrame.lifetime,
                sourceFrame.fireList, sourceFrame.targetX, sourceFrame.targetY)).setOffset(offsetX, offsetY);
        if (this.effects.size() > 10) {
            this.effects.removeAt(0);
        }
        this.effects.add(nFire);
    }

    /**
     * Adds a 50-frame effect from source to this object that carries allTarget.
     */
    public final void addHitEffect(int direction, MapObject source, short skillId, int xTo, int yTo,
                                   VectorList allTarget, int pX, int pY) {
        Skill2 newFire;
        (newFire = new Skill2(50, source, this, (short) -1, allTarget, -1, -1)).setOffset(0, 0);
        this.effects.add(newFire);
    }

    /**
     * Stops every effect whose frameCount equals effectId.
     */
    public final void stopEffect(int effectId) {
        for (int i = 0; i < this.effects.size(); i++) {
            Skill2 eff;
            if ((eff = (Skill2) this.effects.get(i)).frameCount == effectId) {
                eff.stop();
            }
        }
    }

    /**
     * Paints front effects (zOrder 1) under the same culling and visibility rules as render();
     * paintEffectsBack paints zOrder 0.
     */
    public final void paintEffectsFront(ScaledGraphics g) {
        if (GameScreen2.isOnScreen(this.posX - this.width / 2, this.posY - this.height, this.width, this.height)
                || this.alwaysVisible) {
            if (this.isHidden) {
                return;
            }
            if (!this.isVisible) {
                return;
            }
            if (this.isInvisible()) {
                return;
            }
            for (int i = 0; i < this.effects.size(); i++) {
                Skill2 eff;
                if ((eff = (Skill2) this.effects.get(i)) != null && eff.zOrder == 1) {
                    eff.paint(g);
                }
            }
        }
    }

    public final void paintEffectsBack(ScaledGraphics g) {
        if (GameScreen2.isOnScreen(this.posX - this.width / 2, this.posY - this.height, this.width, this.height)
                || this.alwaysVisible) {
            if (this.isHidden) {
                return;
            }
            if (!this.isVisible) {
                return;
            }
            if (this.isInvisible()) {
                return;
            }
            for (int i = 0; i < this.effects.size(); i++) {
                Skill2 eff;
                if ((eff = (Skill2) this.effects.get(i)) != null && eff.zOrder == 0) {
                    eff.paint(g);
                }
            }
        }
    }

    /**
     * To show, both sides must be alive and duration positive; the bar then appears on target and
     * ends duration ms from now, otherwise it is cleared. Hiding clears it on the current
     * duelTarget and forgets that target.
     */
    public final void setCastBar(boolean show, int duration, MapObject target) {
        if (show) {
            if (!this.isDead && duration > 0 && target != null && !target.isDead) {
                this.duelTarget = target;
                this.duelTarget.castDuration = duration;
                this.duelTarget.castEndTime = GameCanvas.lastTickTime + duration;
                this.duelTarget.isBarVisible = true;
                return;
            }
            this.clearCastBar(false, target);
        } else {
            this.clearCastBar(false, this.duelTarget);
            this.duelTarget = null;
        }
    }

    /**
     * Hides the bar on target and on this object.
     */
    private void clearCastBar(boolean show, MapObject target) {
        if (target != null) {
            target.isBarVisible = false;
        }
        this.isBarVisible = false;
    }

    public void onTimer(byte protocolCmd) {
    }

    /**
     * Only ridden non-players are invisible.
     */
    public final boolean isInvisible() {
        if (!this.isPlayer && this.isRidden) {
            return true;
        }
        return false;
    }

    /**
     * Breaks ties at the same posY by kind: GameScreen2.currentMap +7, type 2 +6, type 7 +5, items
     * +4, type 0 +3 with a guild icon above 0 or else +2, subKind 2 +1, everything else +0.
     */
    public final void updateSortY() {
        if (this == GameScreen2.currentMap) {
            this.sortY = this.posY + 7;
            return;
        }
        if (this.type == 2) {
            this.sortY = this.posY + 6;
            return;
        }
        if (this.type == 7) {
            this.sortY = this.posY + 5;
            return;
        }
        if (this.isItemObject()) {
            this.sortY = this.posY + 4;
            return;
        }
        if (this.type == 0) {
            if (this.guildIconType > 0) {
                this.sortY = this.posY + 3;
                return;
            }
            this.sortY = this.posY + 2;
            return;
        }
        if (this.subKind == 2) {
            this.sortY = this.posY + 1;
            return;
        }
        this.sortY = this.posY;
    }

    /**
     * True when GameScreen2.currentMap has autoSpeech or is hidden, or when this object is
     * respawning or gliding to a moveTo goal.
     */
    public final boolean skipsInteraction() {
        if (GameScreen2.currentMap != null && GameScreen2.currentMap.autoSpeech) {
            return true;
        }
        if (GameScreen2.currentMap != null && GameScreen2.currentMap.isHidden) {
            return true;
        }
        if (this.isRespawning) {
            return true;
        }
        if (this.hasMoveGoal) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilt from scratch on each call: one Particle per set flag, with A to D giving types 0 to
     * 3.
     */
    public final void updateStatusIcons() {
        this.particles.clear();
        if (this.hasFlagA) {
            Particle p;
            (p = new Particle()).type = 0;
            this.particles.add(p);
        }
        if (this.hasFlagB) {
            Particle p;
            (p = new Particle()).type = 1;
            this.particles.add(p);
        }
        if (this.hasFlagC) {
            Particle p;
            (p = new Particle()).type = 2;
            this.particles.add(p);
        }
        if (this.hasFlagD) {
            Particle p;
            (p = new Particle()).type = 3;
            this.particles.add(p);
        }
    }
}
