/*
 * Drives many kinds of short visual skill effects from one class, choosing the behaviour by the
 * number stored in the inherited frameCount field. A constructor records position, facing and an
 * optional owner or target, then initByType picks sprites, lifetimes and frame sequences for that
 * type and spawns its starting particles or bolts. Each game step, update advances tick, moves
 * particles, may start follow-up effects through GameScreen2, and sets active once the effect has
 * run its course. paint switches on the same type and draws nothing once active is set or while
 * tick is still negative. The particles and bolts lists are shared by initByType, update and
 * paint, and for a given type all three must agree on whether the entries are Particle or Bolt and
 * whether their coordinates are pixels or thousandths of a pixel.
 */
package unnamed;

import com.team.supertictactoe.Config;

public final class SkillEffect2 extends Projectile {
    /**
     * Frame indices played one entry per tick: many types copy frameSequence[tick] into frameIndex
     * during update and end once tick passes the last index. The default of ten zero entries stays
     * in place for types that never replace it, so for such types the length check still ends them
     * after ten ticks.
     */
    private byte[] frameSequence = new byte[10];
    /**
     * Particle list for the particle-driven types. Most types store pixel coordinates here, but
     * type 43 builds its entries at posX * 1000 and paint divides by 1000 again, so a type's spawn
     * code and paint case must use the same scale.
     */
    private VectorList particles = new VectorList("EffectEnd VecEffEnd");
    private int pulseTimer = 0;
    /**
     * Passed to drawFrameOffset by type 61; update sets it to 0 while the target is dropping and
     * to 10 once it is grounded or not of a flying subtype.
     */
    private int alphaLevel = 0;
    /**
     * Extra number whose meaning depends on the type: palette row for 122, 141 and 156, sprite
     * choice for 155 through spawnSparks, and the number drawn above types 109 to 112 when it is
     * positive.
     */
    private int variant = 0;
    /**
     * Timestamp taken from GameCanvas.lastTickTime. Timed types compare lastTickTime minus
     * startTime against lifeFrames or duration; type 147 stores a future deadline here instead,
     * and type 200 keeps pushing it 500 ahead of the current time while its gauge is still
     * travelling.
     */
    private long startTime;
    /**
     * Lifetime measured in lastTickTime units for types 34, 61, 122, 141 and 156, which compare it
     * with an elapsed lastTickTime difference. Type 147 multiplies it by 1000 before adding it to
     * lastTickTime and divides the remaining difference by 1000 when drawing the countdown.
     */
    private int duration;
    /**
     * Set by type 61 while the target is being pulled down through a non-walkable position;
     * cleared on the tick it reaches a walkable one, which also snaps it to a tile edge.
     */
    private boolean falling;
    /**
     * Visibility switch for type 91: update turns it off on even ticks from 6 to 13 so the column
     * blinks, and paint skips drawing while it is off.
     */
    private boolean blinkOn;
    /**
     * Half the sprite's frame width, set only by the first constructor; subtracted when
     * positioning the effect relative to its owner. Types 200 reuse it as the horizontal travel
     * distance of the gauge.
     */
    private int offsetX3;
    /**
     * Half the sprite's frame height from the first constructor. Types 109 to 112, 154 and 200
     * reuse it as a vertical offset counter, so those types reset it in initByType or update
     * before use.
     */
    private int offsetY3;
    /**
     * Three colour triples chosen by paletteIndex; spawnBolts takes each bolt colour either from a
     * random entry of the chosen triple or from its third entry.
     */
    private static int[][] palettes = {{-466912, -479160, -1}, {-9732096, -4133256, -1}, {-14369793, -4790017, -1}};
    /**
     * One colour per quarter sector of bolts, filled by spawnBolts; drawBolts and drawShards look
     * it up with the bolt index divided by 2, because each sector adds a bolt and its opposite
     * partner.
     */
    private int[] boltColors;
    /**
     * Row of palettes used for bolt colours, copied from variant; it must be 0, 1 or 2 since it
     * indexes the three-row palettes table directly.
     */
    private int paletteIndex;
    /**
     * Shortest bolt length passed to spawnBolts and spawnRing; the spawners raise the maximum to
     * this plus one when the maximum is not larger, so the random range is never empty.
     */
    private int minRadius;
    private int maxRadius;
    /**
     * Frame cycle for ring orbs of type 141; spawnRing gives it to about one bolt in four and
     * frameSetB to the rest, and drawOrbs steps through the chosen array by the bolt's tick.
     */
    private int[] frameSetA;
    private int[] frameSetB;
    /**
     * Second list, holding Particle entries for the radial types (33, 34, 95, 129, 130, 135, 137,
     * 148) and Bolt entries for 122, 141 and 156. The casts in update and paint rely on each type
     * only ever putting one kind of object here.
     */
    private VectorList bolts = new VectorList();
    /**
     * Number of radial pieces spawned for the spoke types; the angle between neighbours is 360 /
     * spokeCount in integer degrees, so 3 gives 120 and 10 gives 36.
     */
    private int spokeCount;
    /**
     * Sprite used by type 141 for thin ring bolts, while thick bolts use sprite.
     */
    private TileSprite altSprite;
    /**
     * One-shot guard for type 147 so effect 150 is started only the first time the closing halves
     * come within 5 pixels.
     */
    private boolean warned;
    /**
     * Image slot ids for the two halves drawn by type 147 through BigImageLoader once its
     * countdown reaches zero.
     */
    private int leftImage;
    private int rightImage;

    /**
     * Creates an effect bound to a source object: its position starts at the source, and
     * owner-following types keep tracking it in update. A null source returns before tick, type or
     * position are set, leaving only the field defaults.
     */
    public SkillEffect2(int skillType, MapObject source, int hitCount, int facing) {
        byte[] spareFrames = {0, 0, 5, 5, 3, 3, 6, 6};
        byte[] spareOrder = {2, 2, 4, 4, 1, 1, 7, 7};
        this.falling = false;
        this.blinkOn = true;
        this.paletteIndex = 0;
        this.frameSetA = new int[]{1, 1, 1, 2, 2, 2};
        this.frameSetB = new int[]{3, 3, 3, 4, 4, 4};
        if (source == null) {
            return;
        }
        // Starting tick at -1 means paint draws nothing until the first update raises it to 0, and
        // the tick == 0 triggers in update fire on that first step.
        this.tick = -1;
        this.frameCount = skillType;
        this.owner = source;
        this.posX = this.owner.posX;
        this.posY = this.owner.posY;
        this.hitCount = hitCount;
        this.facingA = facing;
        // facingB is the mirrored facing used by some paint cases: facing 0 gives 2, and any other
        // facing gives 0.
        this.facingB = (facing == 0) ? 2 : 0;
        this.initByType();
        // The half sizes are taken after initByType because that is where the sprite is created;
        // types that create no sprite leave both offsets at zero.
        if (this.sprite != null) {
            this.offsetX3 = this.sprite.frameWidth / 2;
            this.offsetY3 = this.sprite.frameHeight / 2;
        }
    }

    /**
     * Creates an effect at a fixed point with a variant value and records the start time. Unlike
     * the other constructors tick starts at 0, so paint may draw before the first update and that
     * update sees tick 1, meaning tick == 0 triggers in update are not reached on this path.
     */
    public SkillEffect2(int skillType, int variant, int x, int y, int hitCount, int facing) {
        byte[] spareFrames = {0, 0, 5, 5, 3, 3, 6, 6};
        byte[] spareOrder = {2, 2, 4, 4, 1, 1, 7, 7};
        this.falling = false;
        this.blinkOn = true;
        this.paletteIndex = 0;
        this.frameSetA = new int[]{1, 1, 1, 2, 2, 2};
        this.frameSetB = new int[]{3, 3, 3, 4, 4, 4};
        this.tick = 0;
        this.frameCount = skillType;
        this.variant = variant;
        this.posX = x;
        this.posY = y;
        this.hitCount = hitCount;
        this.facingA = facing;
        this.facingB = (facing == 0) ? 2 : 0;
        this.startTime = GameCanvas.lastTickTime;
        this.initByType();
    }

    /**
     * Creates an effect at a fixed point with no owner or target. Types that read owner during
     * setup or update, such as 19, 20, 44, 45, 200 and those built by buildFrameSequence, need the
     * first constructor instead.
     */
    public SkillEffect2(int skillType, int x, int y, int hitCount, int facing) {
        byte[] spareFrames = {0, 0, 5, 5, 3, 3, 6, 6};
        byte[] spareOrder = {2, 2, 4, 4, 1, 1, 7, 7};
        this.falling = false;
        this.blinkOn = true;
        this.paletteIndex = 0;
        this.frameSetA = new int[]{1, 1, 1, 2, 2, 2};
        this.frameSetB = new int[]{3, 3, 3, 4, 4, 4};
        this.tick = -1;
        this.frameCount = skillType;
        this.posX = x;
        this.posY = y;
        this.hitCount = hitCount;
        this.facingA = facing;
        this.facingB = (facing == 0) ? 2 : 0;
        this.initByType();
    }

    /**
     * Creates an effect tied to a target object with an explicit duration; types such as 27, 34,
     * 61, 120 and 154 read target or duration. The startTime is recorded before initByType so
     * timed types measure from construction.
     */
    public SkillEffect2(int skillType, int variant, int x, int y, final MapObject source, int hitCount, int facing, int duration) {
        byte[] spareFrames = {0, 0, 5, 5, 3, 3, 6, 6};
        byte[] spareOrder = {2, 2, 4, 4, 1, 1, 7, 7};
        this.falling = false;
        this.blinkOn = true;
        this.paletteIndex = 0;
        this.frameSetA = new int[]{1, 1, 1, 2, 2, 2};
        this.frameSetB = new int[]{3, 3, 3, 4, 4, 4};
        this.tick = -1;
        this.frameCount = skillType;
        this.variant = variant;
        this.posX = x;
        this.posY = y;
        this.hitCount = hitCount;
        this.facingA = facing;
        this.facingB = (facing == 0) ? 2 : 0;
        this.duration = duration;
        this.startTime = GameCanvas.lastTickTime;
        // target must be assigned before initByType because type 27 aims its particles at the
        // target during setup.
        this.target = source;
        this.initByType();
    }

    /**
     * Sets the sprite, lifetime, frame sequence and starting particles for the type in frameCount,
     * and for some types starts companion effects through GameScreen2. Each constructor calls it
     * once after position, facing and owner or target are in place. At the end it ends the effect
     * immediately when its owner is off screen and not the current map object.
     */
    private void initByType() {
        final int type = this.frameCount;
        try {
            int soundId = -1;
            final int pick = GameUtils.randomInt(3);
            switch (type) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 150:
                    if (pick == 0) {
                        soundId = 10;
                        break;
                    }
                    if (pick == 1) {
                        soundId = 11;
                        break;
                    }
                    soundId = 12;
                    break;
                case 114:
                    if (pick == 0) {
                        soundId = 19;
                        break;
                    }
                    soundId = 20;
                    break;
                case 133:
                case 134:
                    soundId = 27;
                    break;
                case 138:
                case 139:
                    soundId = 37;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            new StringBuffer("err PlaySkill: ").append(type).toString();
        }
        // Main setup switch. lifeFrames is counted in ticks for most types, but types 34 and 61
        // copy duration into it and compare it with elapsed time instead of tick.
        switch (this.frameCount) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 150:
                if (this.frameCount == 0) {
                    this.sprite = new TileSprite(6);
                } else if (this.frameCount == 1) {
                    this.sprite = new TileSprite(13);
                } else if (this.frameCount == 2) {
                    this.sprite = new TileSprite(15);
                } else if (this.frameCount == 3) {
                    this.sprite = new TileSprite(21);
                } else if (this.frameCount == 150) {
                    this.sprite = new TileSprite(31);
                }
                // Two ticks per sprite frame, matching paint's tick / 2: a 6-frame sprite gives
                // lifeFrames 12, and update ends the effect when tick reaches 12.
                this.lifeFrames = this.sprite.frameCount << 1;
                break;
            case 5:
            case 21:
            case 23:
            case 37:
            case 38:
            case 40:
            case 46:
            case 48:
            case 55:
            case 59:
            case 88:
            case 89:
            case 92:
            case 94:
            case 95:
            case 100:
            case 102:
            case 105:
            case 106:
            case 108:
            case 140:
            case 151:
            case 152:
                // These four checks have no break; none of the single-type checks below match 152,
                // 151, 150 or 140, so control runs through them to the break at the end of the
                // group.
                if (this.frameCount == 152) {
                    this.sprite = new TileSprite(144);
                    this.lifeFrames = this.sprite.frameCount << 1;
                } else if (this.frameCount == 151) {
                    this.sprite = new TileSprite(75);
                    this.lifeFrames = this.sprite.frameCount << 1;
                } else if (this.frameCount == 150) {
                    this.sprite = new TileSprite(31);
                    this.frameSequence = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                } else if (this.frameCount == 140) {
                    this.sprite = new TileSprite(30);
                    // Three ticks per frame, matching paint's tick / 3 for type 140: a 5-frame
                    // sprite lasts 15 ticks.
                    this.lifeFrames = this.sprite.frameCount * 3;
                }
                if (this.frameCount == 40) {
                    this.sprite = new TileSprite(28);
                    this.lifeFrames = 10;
                    break;
                }
                if (this.frameCount == 5) {
                    this.sprite = new TileSprite(24);
                    this.lifeFrames = this.sprite.frameCount << 1;
                    break;
                }
                if (this.frameCount == 21) {
                    this.sprite = new TileSprite(36);
                    this.frameSequence = new byte[]{0, 0, 1, 1, 2, 2};
                    break;
                }
                if (this.frameCount == 23) {
                    this.sprite = new TileSprite(32);
                    this.frameSequence = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
                    break;
                }
                if (this.frameCount == 37) {
                    this.sprite = new TileSprite(35);
                    // Type 37 plays the second half of the same sheet as 38 and 59, frames 4 to 7
                    // for two ticks each, while those play frames 0 to 3.
                    this.frameSequence = new byte[]{4, 4, 5, 5, 6, 6, 7, 7};
                    this.delayFrames = 2;
                    this.lifeFrames = 8;
                    break;
                }
                if (this.frameCount == 38) {
                    this.sprite = new TileSprite(35);
                    this.frameSequence = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                    this.lifeFrames = 8;
                    break;
                }
                if (this.frameCount == 46) {
                    this.sprite = new TileSprite(18);
                    this.frameSequence = new byte[]{3, 3, 2, 2, 1, 1, 0, 0};
                    break;
                }
                if (this.frameCount == 48) {
                    this.sprite = new TileSprite(56);
                    this.frameSequence = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
                    break;
                }
                if (this.frameCount == 59) {
                    this.sprite = new TileSprite(35);
                    this.frameSequence = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                    break;
                }
                if (this.frameCount == 55) {
                    // sprite and trailAnim point at the same TileSprite; paint draws frameIndex
                    // and frameIndex + 3 from it, so sequence entry 2 shows frames 2 and 5
                    // together.
                    this.sprite = this.trailAnim = new TileSprite(15);
                    this.frameSequence = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3};
                    break;
                }
                // Type 88 creates no sprite of its own and starts effects 91, 89 and 90 at its
                // position; its update runs through the default ten-entry frameSequence, so it
                // ends after ten ticks.
                if (this.frameCount == 88) {
                    GameScreen2.addEffect(91, this.posX, this.posY, 0, this.facingA);
                    GameScreen2.addEffect(89, this.posX, this.posY, 0, this.facingA);
                    GameScreen2.addEffect(90, this.posX, this.posY, 0, this.facingA);
                    break;
                }
                if (this.frameCount == 92) {
                    this.sprite = new TileSprite(39);
                    this.frameSequence = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3};
                    break;
                }
                if (this.frameCount == 94) {
                    this.sprite = new TileSprite(26);
                    // The loop bound calls randomInRange again on every pass, so the particle
                    // count comes from comparing the index with a fresh draw each time.
                    for (int i = 0; i < GameUtils.randomInRange(7, 10); i++) {
                        final Particle particle = new Particle();
                        particle.x = this.posX + GameUtils.randomNonZero(5);
                        particle.y = this.posY + GameUtils.randomNonZero(13);
                        particle.frame = GameUtils.randomInRange(0, 4);
                        particle.startFrame = GameUtils.randomInt(2);
                        particle.velocityY = -GameUtils.randomInRange(6, 9);
                        particle.velocityX = GameUtils.randomInRange(1, 5);
                        // Negating x speed on even indices sends alternate particles left and
                        // right, so the burst spreads to both sides.
                        if (i % 2 == 0) {
                            particle.velocityX = -particle.velocityX;
                        }
                        this.particles.add(particle);
                    }
                    break;
                }
                if (this.frameCount == 95) {
                    this.lifeFrames = 11;
                    this.sprite = new TileSprite(26);
                    for (int i = 0; i < GameUtils.randomInRange(10, 15); i++) {
                        final int angle = GameUtils.randomInRange(0, 360);
                        // Type 95 particles start 70 cosine and sine units out from the centre in
                        // thousandths and move inward; update speeds them up when they reach the
                        // 50 mark, starts effect 93 at 20, and removes them at the centre pixel.
                        final Particle particle = new Particle(this.posX * 1000 + GameUtils.cos(angle) * 70, this.posY * 1000 + GameUtils.sin(angle) * 70, angle);
                        particle.frame = GameUtils.randomInRange(0, 4);
                        particle.velocityX = -GameUtils.cos(angle);
                        particle.velocityY = -GameUtils.sin(angle);
                        this.bolts.add(particle);
                    }
                    break;
                }
                if (this.frameCount == 89) {
                    this.sprite = new TileSprite(33);
                    this.lifeFrames = 5;
                    this.frameSequence = new byte[]{5, 5, 6, 6, 7, 7, 8, 8, 9, 9};
                    break;
                }
                if (this.frameCount == 100) {
                    this.sprite = new TileSprite(71);
                    this.lifeFrames = 50;
                    break;
                }
                if (this.frameCount == 102) {
                    this.sprite = new TileSprite(76);
                    this.frameSequence = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
                    break;
                }
                if (this.frameCount == 105) {
                    this.sprite = new TileSprite(74);
                    this.frameSequence = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                    break;
                }
                if (this.frameCount == 106) {
                    this.sprite = new TileSprite(77);
                    this.lifeFrames = 30;
                    break;
                }
                if (this.frameCount == 108) {
                    this.sprite = new TileSprite(53);
                    this.trailAnim = new TileSprite(54);
                    this.lifeFrames = 5;
                    // Type 108 also writes pendingTilesetId on the shared tile map, so starting
                    // this effect changes map state outside the effect.
                    GameCanvas.tileMap.pendingTilesetId = 100;
                }
                break;
            case 6:
            case 7:
            case 8:
            case 36:
            case 63:
                // Types 6, 7, 8, 36 and 63 differ only in sprite and start delay; all of them then
                // derive their frames from the owner's body frames, so they need a non-null owner.
                if (this.frameCount == 6) {
                    this.sprite = new TileSprite(1);
                } else if (this.frameCount != 7 && this.frameCount != 63) {
                    if (this.frameCount == 8) {
                        this.sprite = new TileSprite(55);
                    } else if (this.frameCount == 36) {
                        this.sprite = new TileSprite(1);
                        this.delayFrames = 11;
                    }
                } else {
                    this.sprite = new TileSprite(14);
                    this.delayFrames = 10;
                }
                this.buildFrameSequence();
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 24:
            case 25:
            case 35:
            case 49:
            case 50:
            case 60:
            case 62:
                if (this.frameCount == 9) {
                    this.sprite = new TileSprite(18);
                    this.frameSequence = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
                    break;
                }
                if (this.frameCount == 10) {
                    this.sprite = new TileSprite(22);
                    this.frameSequence = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
                    break;
                }
                if (this.frameCount == 11) {
                    this.sprite = new TileSprite(9);
                    this.frameSequence = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
                    break;
                }
                if (this.frameCount == 12) {
                    this.sprite = new TileSprite(12);
                    this.frameSequence = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
                    break;
                }
                if (this.frameCount == 24) {
                    this.sprite = new TileSprite(28);
                    this.frameSequence = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
                    break;
                }
                if (this.frameCount == 50) {
                    this.sprite = new TileSprite(28);
                    this.frameSequence = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
                    break;
                }
                if (this.frameCount == 25) {
                    this.sprite = new TileSprite(12);
                    // Type 25 plays frames 0 to 4 twice at two ticks each and finishes on frame 5
                    // for three ticks, 23 ticks in all.
                    this.frameSequence = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 5};
                    break;
                }
                if (this.frameCount == 49) {
                    this.sprite = new TileSprite(22);
                    // Three ticks per frame after a four-tick delay; update reads
                    // frameSequence[tick - delayFrames], so tick 6 shows entry 2, which is frame
                    // 0.
                    this.frameSequence = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5};
                    this.delayFrames = 4;
                    break;
                }
                if (this.frameCount == 60) {
                    this.sprite = new TileSprite(29);
                    // Type 60 plays the five frames in reverse order, two ticks each, and update
                    // also starts the full-screen effect 51 on its first tick.
                    this.frameSequence = new byte[]{4, 4, 3, 3, 2, 2, 1, 1, 0, 0};
                    break;
                }
                if (this.frameCount == 62) {
                    this.sprite = new TileSprite(29);
                    this.frameSequence = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
                    break;
                }
                // Type 35 has no sequence; update computes its frame from tick and keeps it above
                // the owner until tick exceeds 12.
                if (this.frameCount == 35) {
                    this.sprite = new TileSprite(23);
                    this.lifeFrames = 12;
                }
                break;
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 22:
            case 26:
            case 28:
            case 47:
            case 54:
            case 56:
            case 90:
            case 91:
            case 93:
            case 99:
            case 101:
            case 103:
            case 104:
            case 107:
            case 142:
            case 143:
            case 144:
            case 149:
                if (this.frameCount == 13) {
                    this.sprite = new TileSprite(3);
                    this.lifeFrames = 4;
                    break;
                }
                if (this.frameCount == 14) {
                    this.sprite = new TileSprite(8);
                    this.lifeFrames = 4;
                    break;
                }
                if (this.frameCount == 15) {
                    this.sprite = new TileSprite(17);
                    this.lifeFrames = 3;
                    break;
                }
                if (this.frameCount == 16) {
                    this.sprite = new TileSprite(20);
                    this.lifeFrames = 4;
                    break;
                }
                if (this.frameCount == 17) {
                    this.sprite = new TileSprite(5);
                    this.lifeFrames = 4;
                    break;
                }
                if (this.frameCount == 18) {
                    this.sprite = new TileSprite(11);
                    this.lifeFrames = 4;
                    break;
                }
                if (this.frameCount == 22) {
                    this.sprite = new TileSprite(49);
                    this.lifeFrames = 6;
                    break;
                }
                if (this.frameCount == 26) {
                    this.sprite = new TileSprite(51);
                    this.lifeFrames = 4;
                    break;
                }
                if (this.frameCount == 28) {
                    this.sprite = new TileSprite(43);
                    this.lifeFrames = 10;
                    break;
                }
                if (this.frameCount == 47) {
                    this.sprite = new TileSprite(54);
                    this.lifeFrames = 8;
                    break;
                }
                if (this.frameCount == 149) {
                    this.sprite = new TileSprite(192);
                    this.lifeFrames = 8;
                    break;
                }
                if (this.frameCount == 54) {
                    this.sprite = new TileSprite(39);
                    this.lifeFrames = 7;
                    break;
                }
                if (this.frameCount == 56) {
                    this.sprite = new TileSprite(28);
                    this.lifeFrames = 9;
                    break;
                }
                if (this.frameCount == 93) {
                    this.sprite = new TileSprite(28);
                    this.frameSequence = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3};
                    break;
                }
                if (this.frameCount == 90) {
                    this.sprite = new TileSprite(27);
                    // Type 90 embers rise one pixel per tick; each lives 40 to 45 ticks and update
                    // removes it after that, ending the effect once the list is empty.
                    for (int i = 0; i < GameUtils.randomInRange(5, 7); i++) {
                        final Particle particle = new Particle();
                        particle.x = GameUtils.randomInRange(this.posX - 15, this.posX + 15);
                        particle.y = GameUtils.randomInRange(this.posY - 15, this.posY);
                        particle.frame = GameUtils.randomInRange(0, 4);
                        particle.velocityY = -1;
                        particle.lifeLength = GameUtils.randomInRange(40, 45);
                        this.particles.add(particle);
                    }
                    break;
                }
                if (this.frameCount == 91) {
                    this.sprite = new TileSprite(39);
                    this.lifeFrames = 23;
                    break;
                }
                if (this.frameCount == 99) {
                    this.sprite = new TileSprite(70);
                    // Type 99 shows frame 0 then alternates frames 1 and 2, three ticks each, 21
                    // entries; update starts effect 100 when tick reaches the last index, 20, and
                    // ends the effect after tick 71.
                    this.frameSequence = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1, 2, 2, 2, 1, 1, 1, 2, 2, 2};
                    this.lifeFrames = 71;
                    break;
                }
                if (this.frameCount == 101) {
                    this.sprite = new TileSprite(75);
                    this.frameSequence = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
                    break;
                }
                if (this.frameCount == 103) {
                    this.sprite = new TileSprite(72);
                    this.frameSequence = new byte[]{0, 0, 1, 1, 2, 2};
                    break;
                }
                if (this.frameCount == 104) {
                    this.sprite = new TileSprite(73);
                    this.frameSequence = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                    break;
                }
                if (this.frameCount == 107) {
                    this.sprite = new TileSprite(42);
                    this.lifeFrames = 20;
                    for (int i = 0; i < GameUtils.randomInRange(1, 3); i++) {
                        final Particle particle = new Particle();
                        particle.x = this.posX + GameUtils.randomNonZero(10);
                        particle.y = this.posY + GameUtils.randomNonZero(13);
                        particle.frame = 3;
                        particle.startFrame = GameUtils.randomInt(2);
                        particle.velocityY = -GameUtils.randomInRange(2, 3);
                        this.particles.add(particle);
                    }
                    break;
                }
                if (this.frameCount == 142) {
                    this.sprite = new TileSprite(186);
                    this.lifeFrames = 6;
                    break;
                }
                if (this.frameCount == 143) {
                    this.sprite = new TileSprite(188);
                    this.lifeFrames = 4;
                    break;
                }
                if (this.frameCount == 144) {
                    this.sprite = new TileSprite(190);
                    this.lifeFrames = 5;
                }
                break;
            case 19:
            case 20:
                if (this.frameCount == 19) {
                    this.sprite = new TileSprite(2);
                } else {
                    this.sprite = new TileSprite(4);
                }
                // The lifetime equals the owner's body frame count, so types 19 and 20 need a
                // non-null owner and last as long as its body animation.
                this.lifeFrames = this.owner.bodyFrames.length;
                break;
            // Type 27 scatters particles beside the source and pulls them toward the target after
            // an 18-tick delay. Each particle's state is a random countdown from 0 to 6: update
            // lowers it during the delay, paint starts effect 1 on the tick it equals 0, and draws
            // the particle once it is negative.
            case 27: {
                this.lifeFrames = 60;
                this.sprite = new TileSprite(10);
                this.delayFrames = 18;
                final int count = GameUtils.randomInRange(10, 15);
                for (int i = 0; i < count; i++) {
                    final Particle particle = new Particle();
                    // Particles gather about 50 pixels to the facing side: with posX 100 and
                    // facing 0 the centre of the cloud is x 50, otherwise x 150, with up to 25
                    // pixels of spread either way.
                    particle.x = this.posX + ((this.facingA == 0) ? -50 : 50) + GameUtils.randomInRange(-25, 25);
                    particle.y = this.posY + GameUtils.randomInRange(-50, 50);
                    particle.state = GameUtils.randomInt(7);
                    this.aimParticle(10, this.target, true, particle);
                    this.particles.add(particle);
                }
                break;
            }
            case 29:
            case 30:
            case 117: {
                // Types 29, 30 and 117 throw small bouncing chunks; 29 picks frames from the low
                // end of the sheet, 30 from frame 2 upward, and 117 from the whole sheet of its
                // own sprite.
                if (this.frameCount == 29 || this.frameCount == 30) {
                    this.sprite = new TileSprite(42);
                }
                if (this.frameCount == 117) {
                    this.sprite = new TileSprite(170);
                }
                this.lifeFrames = GameUtils.randomInRange(25, 35);
                final int count = GameUtils.randomInRange(3, 6);
                for (int i = 0; i < count; i++) {
                    final Particle particle = new Particle();
                    particle.x = this.posX + GameUtils.randomNonZero(5);
                    particle.y = this.posY + GameUtils.randomNonZero(13);
                    if (this.frameCount == 29) {
                        particle.frame = GameUtils.randomInRange(0, this.sprite.frameCount - 2);
                    } else if (this.frameCount == 30) {
                        particle.frame = GameUtils.randomInRange(2, this.sprite.frameCount);
                    } else {
                        particle.frame = GameUtils.randomInRange(0, this.sprite.frameCount);
                    }
                    particle.startFrame = GameUtils.randomInt(2);
                    particle.velocityY = -GameUtils.randomInRange(6, 9);
                    particle.velocityX = GameUtils.randomInRange(1, 3);
                    particle.lifeLength = GameUtils.randomInRange(10, 25);
                    if (i % 2 == 0) {
                        particle.velocityX = -particle.velocityX;
                    }
                    this.particles.add(particle);
                }
                break;
            }
            case 31:
            case 32: {
                if (this.frameCount == 31 || this.frameCount == 32) {
                    this.sprite = new TileSprite(42);
                }
                this.lifeFrames = GameUtils.randomInRange(23, 27);
                final int count = GameUtils.randomInRange(1, 3);
                this.targetY = this.posY - 50;
                for (int i = 0; i < count; i++) {
                    final Particle particle = new Particle();
                    particle.x = this.posX + GameUtils.randomNonZero(20);
                    particle.y = this.posY + GameUtils.randomNonZero(7);
                    if (this.frameCount == 31) {
                        particle.frame = GameUtils.randomInRange(0, this.sprite.frameCount - 2);
                    } else if (this.frameCount == 32) {
                        particle.frame = GameUtils.randomInRange(2, this.sprite.frameCount);
                    } else {
                        particle.frame = GameUtils.randomInRange(0, this.sprite.frameCount);
                    }
                    particle.startFrame = GameUtils.randomInt(2);
                    particle.velocityY = -GameUtils.randomInRange(1, 4);
                    this.particles.add(particle);
                }
                break;
            }
            case 33:
                this.sprite = new TileSprite(49);
                this.lifeFrames = 12;
                // Type 33 spawns its three spokes on the first update, 120 degrees apart; paint
                // shows frame 0 until a spoke's age exceeds delayFrames, which equals the sprite's
                // frame count.
                this.delayFrames = this.sprite.frameCount;
                this.speedScale = 1;
                this.spokeCount = 3;
                break;
            case 34:
                this.sprite = new TileSprite(49);
                // lifeFrames here holds a duration in lastTickTime units; update ends type 34 once
                // lastTickTime - startTime exceeds it, not when tick reaches it.
                this.lifeFrames = this.duration;
                this.delayFrames = this.sprite.frameCount;
                this.speedScale = 5;
                this.spokeCount = 10;
                this.startTime = GameCanvas.lastTickTime;
                break;
            case 39:
                this.sprite = new TileSprite(27);
                for (int i = 0; i < GameUtils.randomInRange(5, 7); i++) {
                    final Particle particle = new Particle();
                    particle.x = GameUtils.randomInRange(this.posX - 10, this.posX + 10);
                    particle.y = GameUtils.randomInRange(this.posY - 15, this.posY);
                    particle.frame = GameUtils.randomInRange(0, 4);
                    particle.velocityY = -1;
                    particle.lifeLength = GameUtils.randomInRange(20, 25);
                    this.particles.add(particle);
                }
                break;
            case 43:
                this.sprite = new TileSprite(52);
                this.lifeFrames = 16;
                this.speedScale = 3;
                this.spokeCount = 4;
                break;
            case 44:
                this.sprite = new TileSprite(52);
                this.lifeFrames = 7;
                this.speedScale = 3;
                this.spokeCount = 4;
                break;
            case 45:
                this.sprite = new TileSprite(52);
                this.lifeFrames = GameUtils.randomInRange(13, 15);
                // Each particle's frame follows its quadrant around the owner: frame 2 for lower
                // right and upper left, 0 for upper right and lower left, 4 when level with the
                // owner and 6 when directly above or below.
                for (int i = 0; i < GameUtils.randomInRange(5, 10); i++) {
                    final Particle particle = new Particle();
                    particle.x = this.owner.posX + GameUtils.randomNonZero(10);
                    particle.y = this.owner.posY + GameUtils.randomNonZero(10);
                    if (particle.x > this.owner.posX) {
                        if (particle.y > this.owner.posY) {
                            particle.frame = 2;
                        } else if (particle.y < this.owner.posY) {
                            particle.frame = 0;
                        } else {
                            particle.frame = 4;
                        }
                    } else if (particle.x < this.owner.posX) {
                        if (particle.y > this.owner.posY) {
                            particle.frame = 0;
                        } else if (particle.y < this.owner.posY) {
                            particle.frame = 2;
                        } else {
                            particle.frame = 4;
                        }
                    } else {
                        particle.frame = 6;
                    }
                    particle.velocityX = GameUtils.randomInRange(1, 3);
                    particle.velocityY = GameUtils.randomInRange(1, 3);
                    // Speeds point away from the owner horizontally, and particles below the owner
                    // get an upward speed; only particles below the owner are kept, so the kept
                    // ones all rise.
                    if (particle.x < this.owner.posX) {
                        particle.velocityX = -particle.velocityX;
                    }
                    if (particle.y > this.owner.posY) {
                        particle.velocityY = -particle.velocityY;
                    }
                    if (particle.y > this.owner.posY) {
                        this.particles.add(particle);
                    }
                    // While fewer than five particles have been kept the index goes back to 0, so
                    // generation continues until at least five below-owner particles exist.
                    if (this.particles.size() < 5) {
                        i = 0;
                    }
                }
                break;
            case 51:
                // Type 51 has no sprite: paint fills a screen-sized rectangle while tick is below
                // 2, and update ends it at tick 2.
                this.lifeFrames = 2;
                break;
            case 52:
            case 53:
                this.sprite = new TileSprite(33);
                this.lifeFrames = 5;
                if (this.frameCount == 52) {
                    this.frameSequence = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
                    break;
                }
                if (this.frameCount == 53) {
                    this.frameSequence = new byte[]{5, 5, 6, 6, 7, 7, 8, 8, 9, 9};
                }
                break;
            case 57:
                this.sprite = new TileSprite(27);
                this.lifeFrames = GameUtils.randomInRange(15, 17);
                for (int i = 0; i < GameUtils.randomInRange(5, 7); i++) {
                    final Particle particle = new Particle();
                    particle.x = this.posX + GameUtils.randomNonZero(5);
                    particle.y = this.posY + GameUtils.randomNonZero(13);
                    particle.frame = 3;
                    particle.startFrame = GameUtils.randomInt(2);
                    particle.velocityY = -GameUtils.randomInRange(3, 6);
                    particle.velocityX = GameUtils.randomInRange(1, 3);
                    if (i % 2 == 0) {
                        particle.velocityX = -particle.velocityX;
                    }
                    this.particles.add(particle);
                }
                break;
            case 61:
                this.sprite = new TileSprite(44);
                this.lifeFrames = this.duration;
                this.delayFrames = 10;
                this.startTime = GameCanvas.lastTickTime;
                break;
            case 64:
            case 65:
                this.sprite = new TileSprite(42);
                this.lifeFrames = GameUtils.randomInRange(35, 45);
                for (int i = 0; i < GameUtils.randomInRange(3, 5); i++) {
                    final Particle particle = new Particle();
                    particle.x = this.posX + GameUtils.randomNonZero(10);
                    particle.y = this.posY + GameUtils.randomNonZero(7);
                    if (this.frameCount == 64) {
                        particle.frame = GameUtils.randomInRange(0, this.sprite.frameCount - 2);
                    } else if (this.frameCount == 65) {
                        particle.frame = GameUtils.randomInRange(2, this.sprite.frameCount);
                    } else {
                        particle.frame = GameUtils.randomInRange(0, this.sprite.frameCount);
                    }
                    particle.startFrame = GameUtils.randomInt(2);
                    particle.velocityY = -GameUtils.randomInRange(10, 15);
                    this.particles.add(particle);
                }
                break;
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
                // Each of these types uses sprite id type minus 9, so 66 gets 57 and 76 gets 67; x
                // speed follows the facing, and facing 2 sends particles left.
                if (this.frameCount == 73) {
                    this.sprite = new TileSprite(64);
                } else if (this.frameCount == 70) {
                    this.sprite = new TileSprite(61);
                } else if (this.frameCount == 68) {
                    this.sprite = new TileSprite(59);
                } else if (this.frameCount == 67) {
                    this.sprite = new TileSprite(58);
                } else if (this.frameCount == 76) {
                    this.sprite = new TileSprite(67);
                } else if (this.frameCount == 72) {
                    this.sprite = new TileSprite(63);
                } else if (this.frameCount == 75) {
                    this.sprite = new TileSprite(66);
                } else if (this.frameCount == 74) {
                    this.sprite = new TileSprite(65);
                } else if (this.frameCount == 69) {
                    this.sprite = new TileSprite(60);
                } else if (this.frameCount == 66) {
                    this.sprite = new TileSprite(57);
                } else if (this.frameCount == 71) {
                    this.sprite = new TileSprite(62);
                }
                this.lifeFrames = GameUtils.randomInRange(20, 27);
                for (int i = 0; i < GameUtils.randomInRange(5, 10); i++) {
                    final Particle particle = new Particle();
                    particle.x = this.posX + GameUtils.randomNonZero(5);
                    particle.y = this.posY + GameUtils.randomNonZero(13);
                    particle.frame = GameUtils.randomInRange(0, 8);
                    particle.velocityY = GameUtils.randomInRange(-10, 0);
                    particle.velocityX = GameUtils.randomInRange(3, 5);
                    if (this.facingA == 2) {
                        particle.velocityX = -particle.velocityX;
                    }
                    this.particles.add(particle);
                }
                break;
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
                // Same sprite set as the group above with sprite id type minus 20, so 77 gets 57
                // and 87 gets 67; here x speed is random in both directions instead of following
                // facing.
                if (this.frameCount == 84) {
                    this.sprite = new TileSprite(64);
                } else if (this.frameCount == 81) {
                    this.sprite = new TileSprite(61);
                } else if (this.frameCount == 79) {
                    this.sprite = new TileSprite(59);
                } else if (this.frameCount == 78) {
                    this.sprite = new TileSprite(58);
                } else if (this.frameCount == 87) {
                    this.sprite = new TileSprite(67);
                } else if (this.frameCount == 83) {
                    this.sprite = new TileSprite(63);
                } else if (this.frameCount == 86) {
                    this.sprite = new TileSprite(66);
                } else if (this.frameCount == 85) {
                    this.sprite = new TileSprite(65);
                } else if (this.frameCount == 80) {
                    this.sprite = new TileSprite(60);
                } else if (this.frameCount == 77) {
                    this.sprite = new TileSprite(57);
                } else if (this.frameCount == 82) {
                    this.sprite = new TileSprite(62);
                }
                this.lifeFrames = GameUtils.randomInRange(20, 27);
                for (int i = 0; i < GameUtils.randomInRange(5, 10); i++) {
                    final Particle particle = new Particle();
                    particle.x = this.posX + GameUtils.randomNonZero(5);
                    particle.y = this.posY + GameUtils.randomNonZero(13);
                    particle.frame = GameUtils.randomInRange(0, 8);
                    particle.velocityY = GameUtils.randomInRange(-10, 0);
                    particle.velocityX = GameUtils.randomInRange(-5, 5);
                    this.particles.add(particle);
                }
                break;
            case 96:
                this.sprite = new TileSprite(68);
                for (int i = 0; i < GameUtils.randomInRange(2, 5); i++) {
                    final Particle particle = new Particle();
                    particle.x = this.posX + GameUtils.randomNonZero(5);
                    particle.y = this.posY + GameUtils.randomNonZero(13);
                    particle.frame = GameUtils.randomInRange(0, 8);
                    // When the spawn point tests walkable, y is rounded down to a multiple of
                    // TileMap.tileSize; with a tile size of 16, y 37 becomes 32.
                    if (GameCanvas.tileMap.isWalkable(particle.x, particle.y)) {
                        particle.y = particle.y / TileMap.tileSize * TileMap.tileSize;
                    }
                    particle.velocityY = GameUtils.randomInRange(-10, 0);
                    // Facing 0 sends particles right and any other facing sends them left, at 3 to
                    // 5 pixels per tick.
                    particle.velocityX = GameUtils.randomInRange(3, 5) * (this.facingA == 0 ? 1 : -1);
                    this.particles.add(particle);
                }
                break;
            case 98:
                this.sprite = new TileSprite(68);
                for (int i = 0; i < GameUtils.randomInRange(10, 15); i++) {
                    final Particle particle = new Particle();
                    particle.x = this.posX + GameUtils.randomNonZero(5);
                    particle.y = this.posY + GameUtils.randomNonZero(13);
                    particle.frame = GameUtils.randomInRange(0, 8);
                    if (GameCanvas.tileMap.isWalkable(particle.x, particle.y)) {
                        particle.y = particle.y / TileMap.tileSize * TileMap.tileSize;
                    }
                    particle.velocityY = GameUtils.randomInRange(-10, 0);
                    particle.velocityX = GameUtils.randomInRange(-5, 5);
                    this.particles.add(particle);
                }
                break;
            case 109:
            case 110:
            case 111:
            case 112:
                if (this.frameCount == 109) {
                    this.sprite = new TileSprite(80);
                } else if (this.frameCount == 110) {
                    this.sprite = new TileSprite(81);
                } else if (this.frameCount == 111) {
                    this.sprite = new TileSprite(82);
                } else if (this.frameCount == 112) {
                    this.sprite = new TileSprite(83);
                }
                this.lifeFrames = GameUtils.randomInRange(15, 20);
                break;
            case 113:
                this.sprite = new TileSprite(84);
                this.lifeFrames = 10;
                break;
            case 114:
                this.sprite = new TileSprite(98);
                this.lifeFrames = this.sprite.frameCount << 1;
                break;
            case 115:
                this.sprite = new TileSprite(100);
                this.lifeFrames = this.sprite.frameCount << 1;
                GameScreen2.addEffect(29, this.posX, this.posY, 0, 0);
                break;
            case 116:
                this.sprite = new TileSprite(43);
                // Frame 1 for 8 ticks, frame 2 for 16, then frames 3 and 4 for 3 each: 30 entries,
                // so lifeFrames is 30 and update ends the effect as tick reaches 30.
                this.frameSequence = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 4, 4,
                        4};
                this.delayFrames = 0;
                this.lifeFrames = this.frameSequence.length + this.delayFrames;
                break;
            case 118:
            case 119:
                if (this.frameCount == 118) {
                    this.sprite = new TileSprite(110);
                } else if (this.frameCount == 119) {
                    this.sprite = new TileSprite(111);
                }
                this.lifeFrames = this.sprite.frameCount * 3;
                break;
            case 120:
                this.lifeFrames = 50;
                break;
            case 121: {
                // Type 121 grows a circle until it covers the map from this point: farX and farY
                // are the larger distances to the map edges. With a 480-wide map, posX 100, a
                // 320-high map and posY 200, farX is 380, farY 200 and speedScale 380, reached by
                // the 20-per-tick radius after 19 updates.
                final int mapWidth = GameCanvas.tileMap.pixelWidth;
                final int mapHeight = GameCanvas.tileMap.pixelHeight;
                int farX = this.posX;
                if (this.posX < mapWidth - this.posX) {
                    farX = mapWidth - this.posX;
                }
                int farY = this.posY;
                if (this.posY < mapHeight - this.posY) {
                    farY = mapHeight - this.posY;
                }
                this.speedScale = farY;
                if (farX > farY) {
                    this.speedScale = farX;
                }
                this.velX = 1;
                break;
            }
            case 122:
                // Bolt types keep their origin in thousandths in offsetY (x) and zOrder (y),
                // because spawnBolts builds bolt endpoints from these two fields rather than from
                // posX and posY.
                this.paletteIndex = this.variant;
                this.offsetY = this.posX * 1000;
                this.zOrder = this.posY * 1000;
                this.lifeFrames = GameUtils.randomInRange(4, 6);
                this.speedScale = 5;
                this.minRadius = 10;
                this.maxRadius = 20;
                this.spawnBolts(this.speedScale, this.minRadius, this.maxRadius, 0);
                break;
            case 123: {
                this.delayFrames = 4;
                this.trailAnim = new TileSprite(77);
                this.sprite = new TileSprite(77);
                this.lifeFrames = GameUtils.randomInRange(25, 35);
                final int count = GameUtils.randomInRange(3, 7);
                for (int i = 0; i < count; i++) {
                    final Particle particle = new Particle();
                    particle.x = this.posX + GameUtils.randomNonZero(5);
                    particle.y = this.posY + GameUtils.randomNonZero(5);
                    particle.frame = GameUtils.randomInRange(1, this.sprite.frameCount);
                    particle.startFrame = GameUtils.randomInt(2);
                    particle.velocityY = -GameUtils.randomInRange(6, 9);
                    particle.velocityX = GameUtils.randomInRange(1, 3);
                    if (i % 2 == 0) {
                        particle.velocityX = -particle.velocityX;
                    }
                    this.particles.add(particle);
                }
                break;
            }
            case 124: {
                this.sprite = new TileSprite(155);
                this.trailAnim = new TileSprite(153);
                this.lifeFrames = 13;
                final int diagWidth = this.sprite.frameWidth;
                final int sideWidth = this.trailAnim.frameWidth;
                final int sideHeight = this.trailAnim.frameHeight;
                this.speedScale = 2;
                // eight pieces flying outwards: sides use the second sprite, corners the first
                for (int i = 0; i < 8; i++) {
                    final Particle particle = new Particle();
                    if (i == 0) {
                        particle.effect = this.trailAnim;
                        particle.x = this.posX + sideWidth / 2;
                        particle.y = this.posY - sideHeight / 2;
                        particle.angle = 0;
                        // Side pieces move at speedScale + 1, here 3 pixels per tick, and corner
                        // pieces at speedScale on both axes; angle is passed to drawFrame as the
                        // piece's transform.
                        particle.velocityX = this.speedScale + 1;
                        particle.velocityY = 0;
                    } else if (i == 1) {
                        particle.effect = this.sprite;
                        particle.x = this.posX;
                        particle.y = this.posY - diagWidth;
                        particle.angle = 0;
                        particle.velocityX = this.speedScale;
                        particle.velocityY = -this.speedScale;
                    } else if (i == 2) {
                        particle.effect = this.trailAnim;
                        particle.x = this.posX - sideHeight / 2;
                        particle.y = this.posY + sideWidth / 2;
                        particle.angle = 4;
                        particle.velocityX = 0;
                        particle.velocityY = this.speedScale + 1;
                    } else if (i == 3) {
                        particle.effect = this.sprite;
                        particle.x = this.posX;
                        particle.y = this.posY;
                        particle.angle = 1;
                        particle.velocityX = this.speedScale;
                        particle.velocityY = this.speedScale;
                    } else if (i == 4) {
                        particle.effect = this.trailAnim;
                        particle.x = this.posX - sideWidth - sideWidth / 2;
                        particle.y = this.posY - sideHeight / 2;
                        particle.angle = 3;
                        particle.velocityX = -(this.speedScale + 1);
                        particle.velocityY = 0;
                    } else if (i == 5) {
                        particle.effect = this.sprite;
                        particle.x = this.posX - diagWidth;
                        particle.y = this.posY;
                        particle.angle = 3;
                        particle.velocityX = -this.speedScale;
                        particle.velocityY = this.speedScale;
                    } else if (i == 6) {
                        particle.effect = this.trailAnim;
                        particle.x = this.posX - sideHeight / 2;
                        particle.y = this.posY - sideWidth - sideWidth / 2;
                        particle.angle = 6;
                        particle.velocityX = 0;
                        particle.velocityY = -(this.speedScale + 1);
                    } else if (i == 7) {
                        particle.effect = this.sprite;
                        particle.x = this.posX - diagWidth;
                        particle.y = this.posY - diagWidth;
                        particle.angle = 2;
                        particle.velocityX = -this.speedScale;
                        particle.velocityY = -this.speedScale;
                    }
                    this.particles.add(particle);
                }
                break;
            }
            case 125:
                this.sprite = new TileSprite(130);
                this.lifeFrames = this.sprite.frameCount << 1;
                break;
            case 126:
                this.sprite = new TileSprite(131);
                this.lifeFrames = this.sprite.frameCount << 1;
                break;
            case 127:
                this.sprite = new TileSprite(115);
                this.lifeFrames = this.sprite.frameCount << 1;
                break;
            case 128:
                this.sprite = new TileSprite(39);
                this.lifeFrames = this.sprite.frameCount << 1;
                break;
            case 129:
            case 130: {
                this.sprite = new TileSprite(138);
                if (this.frameCount == 130) {
                    this.sprite = new TileSprite(139);
                }
                this.lifeFrames = 40;
                this.delayFrames = this.sprite.frameCount;
                this.speedScale = 5;
                this.spokeCount = 10;
                int angle = 0;
                // Ten spokes at 0, 36, 72 up to 324 degrees, each with a random speed of 6 to 8;
                // angleToFrame picks the sheet frame for the direction, and paint adds state * 3
                // to its column as the spoke fades.
                for (int i = 0; i < this.spokeCount; i++) {
                    final int spokeAngle = angle % 360;
                    final Particle particle = new Particle(this.posX * 1000, this.posY * 1000, spokeAngle);
                    particle.speed = GameUtils.randomInRange(6, 8);
                    particle.velocityX = GameUtils.cos(particle.angle) * particle.speed;
                    particle.velocityY = GameUtils.sin(particle.angle) * particle.speed;
                    particle.lifeLength = this.lifeFrames;
                    particle.frame = this.angleToFrame(particle.angle);
                    particle.state = 0;
                    this.bolts.add(particle);
                    angle = spokeAngle + 360 / this.spokeCount;
                }
                break;
            }
            case 131:
                this.sprite = new TileSprite(56);
                this.lifeFrames = this.sprite.frameCount << 1;
                break;
            case 132:
            case 136: {
                this.delayFrames = 4;
                this.sprite = new TileSprite(159);
                if (this.frameCount == 136) {
                    this.sprite = new TileSprite(180);
                }
                this.lifeFrames = GameUtils.randomInRange(25, 35);
                final int count = GameUtils.randomInRange(5, 10);
                for (int i = 0; i < count; i++) {
                    final Particle particle = new Particle();
                    particle.x = this.posX + GameUtils.randomNonZero(5);
                    particle.y = this.posY + GameUtils.randomNonZero(5);
                    particle.frame = GameUtils.randomInRange(1, this.sprite.frameCount);
                    particle.startFrame = GameUtils.randomInt(2);
                    particle.velocityY = -GameUtils.randomInRange(6, 9);
                    particle.velocityX = GameUtils.randomInRange(1, 3);
                    if (i % 2 == 0) {
                        particle.velocityX = -particle.velocityX;
                    }
                    this.particles.add(particle);
                }
                break;
            }
            case 133:
                this.sprite = new TileSprite(143);
                this.lifeFrames = this.sprite.frameCount << 1;
                break;
            case 134:
                this.sprite = new TileSprite(150);
                this.lifeFrames = this.sprite.frameCount << 1;
                break;
            case 135: {
                this.sprite = new TileSprite(138);
                this.lifeFrames = 40;
                this.delayFrames = this.sprite.frameCount;
                this.speedScale = 5;
                this.spokeCount = 5;
                // Type 135 fires a fan of five spokes 15 degrees apart: facing 0 gives 180, 195,
                // 210, 225 and 240, any other facing gives 359, 344, 329, 314 and 299.
                int angle = 359;
                if (this.facingA == 0) {
                    angle = 180;
                }
                for (int i = 0; i < this.spokeCount; i++) {
                    angle %= 360;
                    final Particle particle = new Particle(this.posX * 1000, this.posY * 1000, angle);
                    particle.speed = 5;
                    particle.velocityX = GameUtils.cos(particle.angle) * particle.speed;
                    particle.velocityY = GameUtils.sin(particle.angle) * particle.speed;
                    particle.lifeLength = this.lifeFrames;
                    particle.frame = this.angleToFrame(particle.angle);
                    particle.state = 0;
                    this.bolts.add(particle);
                    if (this.facingA == 0) {
                        angle += 15;
                    } else {
                        angle -= 15;
                    }
                }
                break;
            }
            case 137:
                this.sprite = new TileSprite(52);
                this.delayFrames = 4;
                // Three ticks per frame plus the delay: a 6-frame sprite with delayFrames 4 lasts
                // 22 ticks.
                this.lifeFrames = 3 * this.sprite.frameCount + this.delayFrames;
                this.speedScale = 3;
                this.spokeCount = 10;
                break;
            case 138:
            case 139:
                // Types 138 and 139 are also the effect ids returned by pickSpriteId, started
                // where thrown particles hit a blocked tile; they sit 3 pixels lower than the
                // given point.
                this.posY += 3;
                this.sprite = new TileSprite(171);
                if (this.frameCount == 139) {
                    this.sprite = new TileSprite(172);
                }
                this.lifeFrames = 8;
                break;
            case 141:
                // With an owner present the ring origin is raised 10 pixels before being stored in
                // thousandths below.
                if (this.owner != null) {
                    this.posY -= 10;
                }
                this.paletteIndex = this.variant;
                this.offsetY = this.posX * 1000;
                this.zOrder = this.posY * 1000;
                this.lifeFrames = GameUtils.randomInRange(100, 150);
                this.speedScale = 2;
                this.minRadius = 20;
                this.maxRadius = 20;
                this.sprite = new TileSprite(181);
                this.altSprite = new TileSprite(183);
                this.spawnRing(this.speedScale, this.minRadius, this.maxRadius);
                break;
            case 145:
                GameScreen2.addEffect(23, this.posX, this.posY, 0, 0);
                // Type 145 only starts two other effects, type 23 at this point and a type 34
                // burst with duration 300; it creates no sprite of its own.
                GameScreen2.addEffectOn(34, 0, this.posX, this.posY, null, 0, 0, 300);
                break;
            case 146:
                this.sprite = new TileSprite(28);
                this.tick = 5;
                // Starting tick at 5 skips the first frames of the sheet; with a 5-frame sprite
                // lifeFrames is 12, and paint shows tick / 3, so frames 1 to 4 play.
                this.lifeFrames = (this.sprite.frameCount - 1) * 3;
                break;
            case 147:
                this.leftImage = SlotTable.lookupSlotId(35, 10, 3);
                this.rightImage = SlotTable.lookupSlotId(41, 10, 3);
                // Type 147 stores a deadline: duration is multiplied by 1000 before being added to
                // lastTickTime, and paint shows the remaining difference divided by 1000 as a
                // countdown.
                this.startTime = GameCanvas.lastTickTime + this.duration * 1000;
                this.spriteIndex = 0;
                this.exploded = true;
                this.speedScale = 5;
                break;
            case 148: {
                this.sprite = new TileSprite(73);
                this.lifeFrames = 40;
                this.delayFrames = this.sprite.frameCount;
                this.speedScale = 5;
                this.spokeCount = 10;
                int angle = 0;
                for (int i = 0; i < this.spokeCount; i++) {
                    final int spokeAngle = angle % 360;
                    final Particle particle = new Particle(this.posX * 1000, this.posY * 1000, spokeAngle);
                    particle.speed = GameUtils.randomInRange(6, 8);
                    particle.velocityX = GameUtils.cos(particle.angle) * particle.speed;
                    particle.velocityY = GameUtils.sin(particle.angle) * particle.speed;
                    particle.lifeLength = this.lifeFrames;
                    particle.frame = GameUtils.randomInt(this.sprite.frameCount - 1);
                    particle.state = 0;
                    this.bolts.add(particle);
                    angle = spokeAngle + 360 / this.spokeCount;
                }
                break;
            }
            case 154:
                if (this.frameCount == 154) {
                    this.sprite = new TileSprite(197);
                }
                this.lifeFrames = 50;
                this.offsetY3 = 0;
                // Type 154 rises above its target: update adds a shrinking velY to offsetY3 each
                // tick, starting from 7, and paint subtracts offsetY3 from the drawing height.
                this.speedScale = 10;
                this.spriteIndex = 0;
                this.velY = 7;
                break;
            case 155:
                this.spawnSparks();
                break;
            case 156:
                this.paletteIndex = this.variant;
                this.offsetY = this.posX * 1000;
                this.zOrder = this.posY * 1000;
                this.lifeFrames = GameUtils.randomInRange(4, 6);
                this.speedScale = 5;
                this.minRadius = 10;
                this.maxRadius = 20;
                this.spawnBolts(this.speedScale, this.minRadius, this.maxRadius, 10);
                this.sprite = new TileSprite(26);
                this.trailAnim = new TileSprite(27);
                break;
            case 157:
                this.sprite = new TileSprite(198);
                this.lifeFrames = GameUtils.randomInRange(20, 50);
                // For type 157 spriteIndex holds the length of the closing animation, two ticks
                // per frame, and delayFrames counts up to it once the rising phase ends.
                this.spriteIndex = 2 * this.sprite.frameCount;
                this.delayFrames = 0;
                break;
            case 200:
                // Type 200 reuses the shared gauge tiles and travels from 10 pixels left of the
                // owner to targetX, 10 pixels right; it needs a non-null owner.
                this.sprite = WidgetRenderer.gaugeTiles;
                this.posX = this.owner.posX - 10;
                this.targetX = this.owner.posX + 10;
                this.posY = this.owner.posY - 10;
                this.offsetY3 = 0;
                this.offsetX3 = 0;
                this.exploded = true;
                this.delayFrames = 0;
                this.speedScale = 5;
                break;
            case 201:
                this.sprite = new TileSprite(201);
                this.lifeFrames = 80;
                // Types 201 to 204 drop from the top of the view and settle at cycleC, a third of
                // the screen height plus 10; zOrder holds the current drop distance and velY its
                // speed.
                this.cycleC = Config.screenHeight / 3 + 10;
                this.velY = 10;
                this.zOrder = 0;
                break;
            case 202:
                this.sprite = new TileSprite(202);
                this.lifeFrames = 80;
                this.cycleC = Config.screenHeight / 3 + 10;
                this.velY = 10;
                this.zOrder = 0;
                break;
            case 203:
                this.sprite = new TileSprite(203);
                this.lifeFrames = 80;
                this.cycleC = Config.screenHeight / 3 + 10;
                this.velY = 10;
                this.zOrder = 0;
                break;
            case 204:
                this.sprite = new TileSprite(204);
                // Type 204 lives up to 200 ticks; hopIndex counts the ticks it rests at the
                // landing line before it flies back up.
                this.lifeFrames = 200;
                this.cycleC = Config.screenHeight / 3 + 10;
                this.velY = 10;
                this.zOrder = 0;
                this.exploded = false;
                this.hopIndex = 0;
                break;
            case 205:
                this.spawnDebris();
                break;
            default:
                break;
        }
        // hide effects of characters that are neither the current one nor on screen
        boolean visible = true;
        MapObject holder;
        // The owner is looked up again by id and type, and the test uses a box anchored at its
        // bottom centre: posX - width / 2 and posY - height give the top-left corner. Any of the
        // four conditions failing leaves the effect running.
        if (this.owner != null && (holder = GameScreen2.findSpriteByIdAndType(this.owner.id, this.owner.type)) != null && GameScreen2.currentMap != null
                && holder != GameScreen2.currentMap
                && !GameScreen2.isOnScreen(holder.posX - holder.width / 2, holder.posY - holder.height, holder.width, holder.height)
                && !holder.alwaysVisible) {
            visible = false;
        }
        if (!visible) {
            // Setting active here ends the effect before its first update, so paint never draws
            // it.
            this.active = true;
        }
    }

    /**
     * Draws the current frame for the type in frameCount, reading the state update last produced.
     * Nothing is drawn once active is set or while tick is negative; exceptions thrown by a case
     * are caught so one bad effect does not stop the caller's drawing loop.
     */
    public final void paint(final ScaledGraphics g) {
        try {
            if (this.active || this.tick < 0) {
                return;
            }
            switch (this.frameCount) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 150:
                    if (this.sprite != null) {
                        // Frames advance every second tick and wrap: at tick 7 with a 4-frame
                        // sprite frame 3 is drawn.
                        this.sprite.drawFrame(this.tick / 2 % this.sprite.frameCount, this.posX, this.posY, this.facingA, 3, g);
                        return;
                    }
                    break;
                case 5:
                    if (this.sprite != null) {
                        // Type 5 drifts as it plays: it moves one pixel per tick toward the facing
                        // side and one pixel up every two ticks.
                        this.sprite.drawFrame(this.tick / 2 % this.sprite.frameCount, this.posX + (this.facingA == 0 ? this.tick : -this.tick), this.posY - this.tick / 2, this.facingA, 3, g);
                        return;
                    }
                    break;
                case 6:
                case 7:
                case 8:
                    if (this.sprite != null) {
                        this.sprite.drawFrame(this.frameIndex, this.posX, this.posY, this.facingA, 33, g);
                        return;
                    }
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                case 24:
                case 25:
                case 35:
                case 50:
                    if (this.sprite != null) {
                        this.sprite.drawFrame(this.frameIndex, this.posX, this.posY, this.facingA, 0, g);
                        return;
                    }
                    break;
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 22:
                case 26:
                case 142:
                case 143:
                case 144:
                    if (this.sprite != null) {
                        this.sprite.drawFrame(this.tick % this.sprite.frameCount, this.posX, this.posY, this.facingA, 3, g);
                        return;
                    }
                    break;
                case 19:
                case 20:
                case 56:
                    if (this.sprite != null) {
                        this.sprite.drawFrame(this.tick / 2 % this.sprite.frameCount, this.posX, this.posY, this.facingA, 3, g);
                        return;
                    }
                    break;
                case 21:
                case 23:
                case 93:
                    if (this.sprite != null) {
                        this.sprite.drawFrame(this.frameIndex, this.posX, this.posY, this.facingA, 3, g);
                        return;
                    }
                    break;
                case 27:
                    for (int i = 0; i < this.particles.size(); i++) {
                        final Particle particle = (Particle) this.particles.get(i);
                        // Each particle's countdown passes 0 on a single tick, which starts one
                        // effect 1 at its spot; from then on its state stays at -1 and it is drawn
                        // through paintAnimation.
                        if (particle.state == 0) {
                            GameScreen2.addEffect(1, particle.x, particle.y, 0, 0);
                        }
                        if (particle.state < 0) {
                            this.paintAnimation(g, this.sprite, particle.frame, particle.x, particle.y);
                        }
                    }
                    return;
                case 28:
                case 40:
                    if (this.sprite != null) {
                        this.sprite.drawFrame(this.tick / 2 % this.sprite.frameCount, this.posX, this.posY, this.facingA, 3, g);
                        return;
                    }
                    break;
                case 29:
                case 30:
                case 31:
                case 32:
                case 57:
                case 64:
                case 65:
                case 117:
                    for (int i = 0; i < this.particles.size(); i++) {
                        final Particle particle = (Particle) this.particles.get(i);
                        if (this.sprite != null) {
                            this.sprite.drawFrame(particle.frame, particle.x, particle.y, 0, 33, g);
                        }
                    }
                    return;
                case 33:
                    for (int i = 0; i < this.bolts.size(); i++) {
                        final Particle particle = (Particle) this.bolts.get(i);
                        if (this.sprite != null) {
                            // Spokes show frame 0 while young and then animate at two ticks per
                            // frame once their age exceeds delayFrames.
                            if (particle.age <= this.delayFrames) {
                                this.sprite.drawFrame(0, particle.x / 1000, particle.y / 1000, 0, 3, g);
                            } else {
                                this.sprite.drawFrame(particle.age / 2 % this.sprite.frameCount, particle.x / 1000, particle.y / 1000, 0, 3, g);
                            }
                        }
                    }
                    return;
                case 34:
                case 137:
                    for (int i = 0; i < this.bolts.size(); i++) {
                        final Particle particle = (Particle) this.bolts.get(i);
                        if (this.sprite != null) {
                            if (particle.age <= this.delayFrames) {
                                this.sprite.drawFrame(0, particle.x / 1000, particle.y / 1000, 0, 3, g);
                            } else {
                                // Types 34 and 137 draw the frame stored on each spoke, which
                                // update for type 34 changes every tick, instead of deriving it
                                // from age.
                                this.sprite.drawFrame(particle.frame, particle.x / 1000, particle.y / 1000, 0, 3, g);
                            }
                        }
                    }
                    return;
                case 36:
                case 63:
                    // Types 36 and 63 stay hidden until tick passes their start delay of 11 or 10
                    // ticks, although update already runs their sequence from tick 0.
                    if (this.sprite != null && this.tick > this.delayFrames) {
                        this.sprite.drawFrame(this.frameIndex, this.posX, this.posY, this.facingA, 33, g);
                        return;
                    }
                    break;
                case 37:
                case 38:
                case 46:
                case 48:
                case 59:
                case 88:
                    if (this.sprite != null) {
                        this.sprite.drawFrame(this.frameIndex, this.posX, this.posY, this.facingA, 3, g);
                        return;
                    }
                    break;
                case 39:
                case 45:
                    for (int i = 0; i < this.particles.size(); i++) {
                        final Particle particle = (Particle) this.particles.get(i);
                        if (this.sprite != null) {
                            this.sprite.drawFrame(particle.frame, particle.x, particle.y, 0, 3, g);
                        }
                    }
                    return;
                case 43:
                    for (int i = 0; i < this.particles.size(); i++) {
                        final Particle particle = (Particle) this.particles.get(i);
                        if (this.sprite != null) {
                            this.sprite.drawFrame(particle.frame, particle.x / 1000, particle.y / 1000, 0, 3, g);
                        }
                    }
                    return;
                case 44:
                    for (int i = 0; i < this.particles.size(); i++) {
                        final Particle particle = (Particle) this.particles.get(i);
                        if (this.sprite != null) {
                            this.sprite.drawFrame(particle.frame, particle.x, particle.y, 0, 3, g);
                        }
                    }
                    return;
                case 47:
                case 149:
                    if (this.sprite != null) {
                        // Types 47 and 149 are drawn with their bottom centre at the effect
                        // position, one frame per two ticks without wrapping.
                        this.sprite.drawFrame(this.tick / 2, this.posX - this.sprite.frameWidth / 2, this.posY - this.sprite.frameHeight, this.facingA, 0, g);
                        return;
                    }
                    break;
                case 49:
                    if (this.sprite != null && this.tick > this.delayFrames) {
                        this.sprite.drawFrame(this.frameIndex, this.posX, this.posY, this.facingA, 0, g);
                        return;
                    }
                    break;
                case 51:
                    if (this.tick < this.lifeFrames) {
                        g.fillColorRect(MainScreen.fontNormal.position, MainScreen.fontNormal.offset, Config.screenWidth, Config.screenHeight, 16777215, 0);
                        return;
                    }
                    break;
                case 52:
                case 53:
                case 89:
                    if (this.sprite != null) {
                        this.sprite.drawFrame(this.frameIndex, this.posX, this.posY, this.facingA, 33, g);
                        return;
                    }
                    break;
                case 54:
                    if (this.sprite != null) {
                        // Copies are tiled from the left side of the view across its width: with
                        // position 0, a 240-pixel screen and 32-pixel frames, eight copies are
                        // drawn.
                        for (int i = 0; i < (MainScreen.fontNormal.position + Config.screenWidth) / this.sprite.frameWidth + 1; i++) {
                            this.sprite.drawFrame(this.tick / 2 % this.sprite.frameCount, MainScreen.fontNormal.position + this.sprite.frameWidth * i, this.posY, this.facingA, 3, g);
                        }
                        return;
                    }
                    break;
                case 55: {
                    final int firstFrame = this.frameIndex;
                    final int secondFrame = this.frameIndex + 3;
                    if (this.sprite != null && this.trailAnim != null) {
                        this.sprite.drawFrame(firstFrame, this.posX, this.posY, 0, 3, g);
                        this.trailAnim.drawFrame(secondFrame, this.posX, this.posY, 0, 3, g);
                        return;
                    }
                    break;
                }
                case 60:
                case 62:
                    if (this.sprite != null) {
                        this.sprite.drawFrame(this.frameIndex, this.posX, this.posY, this.facingA, 33, g);
                        return;
                    }
                    break;
                case 61:
                    // Type 61 flickers frame 0 on even frame counts during its first delayFrames -
                    // 3 ticks, then alternates frames 1 and 2 every four frame counts, and
                    // flickers frame 0 again for its last 300 units of time.
                    if (this.tick < this.delayFrames - 3) {
                        if (GameCanvas.frameCounter % 2 == 0) {
                            this.sprite.drawFrameOffset(0, this.posX, this.posY, 0, this.alphaLevel, 0, 33, g);
                            return;
                        }
                        break;
                    }
                    if (GameCanvas.lastTickTime - this.startTime < this.lifeFrames - 300) {
                        this.sprite.drawFrameOffset(GameCanvas.frameCounter / 4 % 2 == 0 ? 1 : 2, this.posX, this.posY, 0, this.alphaLevel, 0, 33, g);
                        return;
                    }
                    if (GameCanvas.frameCounter % 2 == 0) {
                        this.sprite.drawFrameOffset(0, this.posX, this.posY, 0, this.alphaLevel, 0, 33, g);
                        return;
                    }
                    break;
                case 66:
                case 67:
                case 68:
                case 69:
                case 70:
                case 71:
                case 72:
                case 73:
                case 74:
                case 75:
                case 76:
                    for (int i = 0; i < this.particles.size(); i++) {
                        final Particle particle = (Particle) this.particles.get(i);
                        if (this.sprite != null) {
                            this.sprite.drawFrame(particle.frame, particle.x, particle.y, 0, 33, g);
                        }
                    }
                    return;
                case 77:
                case 78:
                case 79:
                case 80:
                case 81:
                case 82:
                case 83:
                case 84:
                case 85:
                case 86:
                case 87:
                case 94:
                    for (int i = 0; i < this.particles.size(); i++) {
                        final Particle particle = (Particle) this.particles.get(i);
                        if (this.sprite != null) {
                            this.sprite.drawFrame(particle.frame, particle.x, particle.y, 0, 33, g);
                        }
                    }
                    return;
                case 90:
                    for (int i = 0; i < this.particles.size(); i++) {
                        final Particle particle = (Particle) this.particles.get(i);
                        if (this.sprite != null) {
                            this.sprite.drawFrame(particle.frame, particle.x, particle.y, 0, 3, g);
                        }
                    }
                    return;
                case 91:
                    if (this.sprite != null && this.blinkOn) {
                        // The column is stacked from the effect's height upward, one copy per
                        // frameWidth step, with posY / frameWidth + 1 copies.
                        for (int i = 0; i < this.posY / this.sprite.frameWidth + 1; i++) {
                            this.sprite.drawFrame(this.frameIndex, this.posX - this.sprite.frameHeight / 2, this.posY - this.sprite.frameWidth - this.sprite.frameWidth * i, 5, 0, g);
                        }
                        return;
                    }
                    break;
                case 92:
                    if (this.sprite != null) {
                        for (int i = 0; i < this.posY / this.sprite.frameWidth + 1; i++) {
                            this.sprite.drawFrame(this.frameIndex, this.posX - this.sprite.frameHeight / 2, this.posY - this.sprite.frameWidth - this.sprite.frameWidth * i, 5, 0, g);
                        }
                        return;
                    }
                    break;
                case 95:
                    for (int i = 0; i < this.bolts.size(); i++) {
                        final Particle particle = (Particle) this.bolts.get(i);
                        if (this.sprite != null) {
                            this.sprite.drawFrame(particle.frame, particle.x / 1000, particle.y / 1000, 0, 3, g);
                        }
                        if (particle.launched) {
                            g.setColor(-789515);
                            // Launched particles trail a short line along their angle, drawn twice
                            // one pixel apart so it appears two pixels thick.
                            g.drawLine(particle.x / 1000, particle.y / 1000, (particle.x + GameUtils.cos(particle.angle) * 20) / 1000,
                                    (particle.y + GameUtils.sin(particle.angle) * 20) / 1000);
                            g.drawLine(particle.x / 1000, particle.y / 1000 + 1, (particle.x + GameUtils.cos(particle.angle) * 20) / 1000,
                                    (particle.y + GameUtils.sin(particle.angle) * 20) / 1000 + 1);
                        }
                    }
                    return;
                case 96:
                case 98:
                    for (int i = 0; i < this.particles.size(); i++) {
                        final Particle particle = (Particle) this.particles.get(i);
                        if (this.sprite != null) {
                            this.sprite.drawFrame(particle.frame, particle.x, particle.y, 0, 33, g);
                        }
                    }
                    return;
                case 97:
                    return;
                case 99:
                case 101:
                case 102:
                case 103:
                case 105:
                    if (this.sprite != null) {
                        this.sprite.drawFrame(this.frameIndex, this.posX, this.posY, this.facingB, 33, g);
                        return;
                    }
                    break;
                case 100:
                    // The copy count is taken from the map's pixel width when facingB is 0 and
                    // from posY otherwise; copies run right from posX for facingB 0 and left for
                    // any other value.
                    for (int i = 0; i < (this.facingB == 0 ? GameCanvas.tileMap.pixelWidth : this.posY) / this.sprite.frameWidth + 1; i++) {
                        this.sprite.drawFrame(this.tick / 2 % this.sprite.frameCount, this.posX + (this.facingB == 0 ? this.sprite.frameWidth * i + this.sprite.frameWidth / 2 : -this.sprite.frameWidth * i - this.sprite.frameWidth / 2), this.posY, this.facingB, 33, g);
                    }
                    return;
                case 104:
                    if (this.sprite != null) {
                        this.sprite.drawFrame(this.frameIndex, this.posX, this.posY, this.facingB, 33, g);
                        return;
                    }
                    break;
                case 106:
                    if (this.sprite != null) {
                        this.sprite.drawFrame(0, this.posX, this.posY, this.facingA, 33, g);
                        return;
                    }
                    break;
                case 107:
                    for (int i = 0; i < this.particles.size(); i++) {
                        final Particle particle = (Particle) this.particles.get(i);
                        this.sprite.drawFrame(3, particle.x, particle.y, this.facingA, 33, g);
                    }
                    return;
                case 108:
                    if (this.sprite != null) {
                        for (int i = 0; i < this.posY / this.sprite.frameHeight + 1; i++) {
                            this.sprite.drawFrame(0, this.posX, this.posY - this.sprite.frameHeight / 2 - this.sprite.frameHeight * i, 0, 3, g);
                        }
                    }
                    if (this.trailAnim != null) {
                        this.trailAnim.drawFrame(this.tick / 2, this.posX, this.posY, 0, 33, g);
                        return;
                    }
                    break;
                case 109:
                case 110:
                case 111:
                case 112:
                    // The sprite rises through its life: at tick 0 it sits lifeFrames / 2 pixels
                    // below posY and at the last tick the same distance above; with lifeFrames 16
                    // it moves from +8 to -8.
                    this.sprite.drawFrame(this.tick % this.sprite.frameCount, this.posX, this.posY - (this.tick - this.lifeFrames / 2), 0, 3, g);
                    if (this.variant > 0) {
                        Font.small.drawString(g, String.valueOf(this.variant), this.posX, this.posY - this.offsetY3, 2);
                        return;
                    }
                    break;
                case 113:
                    if (this.sprite != null) {
                        this.sprite.drawFrame(this.tick / 2 % this.sprite.frameCount, this.posX, this.posY, this.facingA, 3, g);
                        return;
                    }
                    break;
                case 114:
                case 115:
                    if (this.sprite != null) {
                        this.sprite.drawFrame(this.tick / 2 % this.sprite.frameCount, this.posX, this.posY, this.facingA, 33, g);
                        return;
                    }
                    break;
                case 116:
                    if (this.sprite != null) {
                        int step = 1;
                        // step stays 1 until tick reaches delayFrames; type 116 sets the delay to
                        // 0, so it indexes the sequence directly by tick.
                        if (this.tick >= this.delayFrames) {
                            step = this.tick - this.delayFrames;
                        }
                        this.sprite.drawFrame(this.frameSequence[step], this.posX, this.posY, this.facingA, 33, g);
                        return;
                    }
                    break;
                case 118:
                case 119:
                    if (this.sprite != null) {
                        this.sprite.drawFrame(this.tick / 3 % this.sprite.frameCount, this.posX, this.posY, this.facingA, 3, g);
                        return;
                    }
                    break;
                case 121:
                    g.setColor(-789515);
                    // The ring is drawn around the effect position with velX as its half size, so
                    // it grows by 20 pixels each update.
                    g.drawRoundRect(this.posX - this.velX, this.posY - this.velX, this.velX << 1, this.velX << 1, 100, 100);
                    return;
                case 122:
                    this.drawBolts(g);
                    return;
                case 123:
                case 132:
                case 136:
                    // Before the delay only trailAnim frame 0 is drawn at the centre; from the
                    // delay on, only the particles are drawn.
                    if (this.tick >= this.delayFrames) {
                        for (int i = 0; i < this.particles.size(); i++) {
                            final Particle particle = (Particle) this.particles.get(i);
                            if (this.sprite != null) {
                                this.sprite.drawFrame(particle.frame, particle.x, particle.y, 0, 3, g);
                            }
                        }
                    }
                    if (this.tick < this.delayFrames && this.trailAnim != null) {
                        this.trailAnim.drawFrame(0, this.posX, this.posY, 0, 3, g);
                        return;
                    }
                    break;
                case 124:
                    for (int i = 0; i < this.particles.size(); i++) {
                        final Particle particle = (Particle) this.particles.get(i);
                        if (particle.effect != null) {
                            particle.effect.drawFrame(particle.frame, particle.x, particle.y, particle.angle, 0, g);
                        }
                    }
                    return;
                case 125:
                case 126:
                case 127:
                case 131:
                    if (this.sprite != null) {
                        this.sprite.drawFrame(this.tick / 2 % this.sprite.frameCount, this.posX, this.posY, this.facingA, 3, g);
                        return;
                    }
                    break;
                case 128:
                    if (this.sprite != null) {
                        final int count = (this.posY - MainScreen.fontNormal.offset) / this.sprite.frameWidth + 1;
                        for (int i = 0; i < count; i++) {
                            this.sprite.drawFrame(this.tick / 2, this.posX - this.sprite.frameHeight / 2, this.posY - this.sprite.frameWidth - this.sprite.frameWidth * i, 5, 0, g);
                        }
                        return;
                    }
                    break;
                case 129:
                case 130:
                case 135:
                    for (int i = 0; i < this.bolts.size(); i++) {
                        final Particle particle = (Particle) this.bolts.get(i);
                        if (this.sprite != null) {
                            // frameColumns and frameTransforms map a spoke's direction frame to a
                            // sheet column and transform; each state step moves three columns on,
                            // so state 2 draws six columns past the first.
                            this.sprite.drawFrame(this.frameColumns[particle.frame] + particle.state * 3, particle.x / 1000, particle.y / 1000, this.frameTransforms[particle.frame], 3, g);
                        }
                    }
                    return;
                case 133:
                case 134:
                case 138:
                case 139:
                    if (this.sprite != null) {
                        this.sprite.drawFrame(this.tick / 2 % this.sprite.frameCount, this.posX, this.posY, this.facingA, 33, g);
                        return;
                    }
                    break;
                case 140:
                    if (this.sprite != null) {
                        this.sprite.drawFrame(this.tick / 3 % this.sprite.frameCount, this.posX, this.posY, this.facingA, 33, g);
                        return;
                    }
                    break;
                case 141:
                    this.drawOrbs(g);
                    return;
                case 146:
                    if (this.sprite != null) {
                        this.sprite.drawFrame(this.tick / 3 % this.sprite.frameCount, this.posX, this.posY, this.facingA, 3, g);
                        return;
                    }
                    break;
                case 147: {
                    WidgetRenderer.drawScrollFrame(g, this.posX - 25, this.posY - 5, 50, 30, (byte) 0, 0, 0, true);
                    // While the deadline lies ahead the remaining whole seconds are printed;
                    // afterwards the two images are drawn spriteIndex pixels either side of a
                    // point 10 pixels left of centre, the second mirrored.
                    final long secondsLeft = (this.startTime - GameCanvas.lastTickTime) / 1000L;
                    if (secondsLeft > 0L) {
                        Font.small.drawString(g, String.valueOf(secondsLeft), this.posX, this.posY + 3, 2);
                        return;
                    }
                    final int centerX = this.posX - 10;
                    BigImageLoader.drawFrame(g, this.leftImage, centerX - this.spriteIndex, this.posY, 0, 0);
                    BigImageLoader.drawFrame(g, this.rightImage, centerX + this.spriteIndex, this.posY, 1, 0);
                    return;
                }
                case 148:
                    for (int i = 0; i < this.bolts.size(); i++) {
                        final Particle particle = (Particle) this.bolts.get(i);
                        if (this.sprite != null) {
                            // Adding the random starting frame to age keeps the spokes out of step
                            // with each other, two ticks per frame.
                            this.sprite.drawFrame((particle.frame + particle.age) / 2 % this.sprite.frameCount, particle.x / 1000, particle.y / 1000, 0, 3, g);
                        }
                    }
                    return;
                case 151:
                case 152:
                    if (this.sprite != null) {
                        this.sprite.drawFrame(this.tick / 2 % this.sprite.frameCount, this.posX, this.posY, this.facingA, 33, g);
                        return;
                    }
                    break;
                case 154:
                    this.sprite.drawFrame(this.tick % this.sprite.frameCount, this.posX, this.posY - this.offsetY3, 0, 3, g);
                    return;
                case 155:
                    this.drawParticles(g);
                    return;
                case 156:
                    this.drawShards(g);
                    return;
                case 157:
                    this.sprite.drawFrameAt(this.frameIndex, this.posX, this.posY, 0, 3, g);
                    return;
                case 200:
                    // The gauge frame is drawn only while its travelling x is still left of
                    // targetX; on the tick it arrives nothing is drawn.
                    if (this.posX + this.offsetX3 < this.targetX) {
                        this.sprite.drawFrameAt(this.delayFrames, this.posX + this.offsetX3, this.posY + this.offsetY3, 0, 33, g);
                    }
                    return;
                case 201:
                case 202:
                case 203:
                case 204:
                    if (this.sprite != null) {
                        this.sprite.drawFrameAt(this.tick / 2 % this.sprite.frameCount, this.posX, this.posY, 0, 33, g);
                    }
                    return;
                case 205:
                    this.drawSprites(g);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            new StringBuffer("Err eff_end:").append(this.frameCount).append(e.toString()).toString();
        }
    }

    /**
     * Advances the effect by one step: raises tick first, then runs the type's movement, spawning
     * and ending rules. Types whose sequence ends at frameSequence.length mark active before they
     * index it, so frameSequence[tick] is never read past its last entry.
     */
    public final void update() {
        this.tick++;
        switch (this.frameCount) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 150:
                if (this.tick >= this.lifeFrames) {
                    this.active = true;
                    return;
                }
                break;
            case 5:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 22:
            case 26:
            case 28:
            case 40:
            case 51:
            case 54:
            case 113:
            case 138:
            case 139:
            case 140:
            case 142:
            case 143:
            case 144:
            case 151:
            case 152:
                if (this.tick >= this.lifeFrames) {
                    this.active = true;
                    return;
                }
                break;
            case 6:
            case 7:
            case 8:
            case 36:
            case 63:
                // The length check comes before the index read so tick can never step past the
                // sequence; the position then follows the owner, or stays fixed when there is
                // none.
                if (this.tick > this.frameSequence.length - 1) {
                    this.active = true;
                    return;
                }
                this.frameIndex = this.frameSequence[this.tick];
                if (this.owner != null) {
                    this.posX = this.owner.posX;
                    this.posY = this.owner.posY;
                }
                return;
            case 9:
            case 10:
            case 25:
            case 50:
            case 60:
            case 62:
                if (this.tick > this.frameSequence.length - 1) {
                    this.active = true;
                } else {
                    this.frameIndex = this.frameSequence[this.tick];
                    this.attachTo(this.owner);
                }
                // Type 60 also starts the full-screen effect 51 on its first update, facing the
                // same way.
                if (this.tick == 0 && this.frameCount == 60) {
                    GameScreen2.addEffectFor(51, this.owner, 0, this.facingA);
                    return;
                }
                break;
            case 11:
            case 12:
            case 24:
                if (this.tick > this.frameSequence.length - 1) {
                    this.active = true;
                    return;
                }
                this.frameIndex = this.frameSequence[this.tick];
                if (this.owner != null) {
                    if (this.facingA == 0) {
                        // Hand offsets differ by facing: facing 0 places the sprite 14 pixels
                        // right of the owner's adjusted centre, other facings 15 pixels left; type
                        // 24 then overrides both with a centred position 7 pixels up.
                        this.posX = this.owner.posX - this.offsetX3 + 14;
                        this.posY = this.owner.posY - this.offsetY3 - 8;
                    } else {
                        this.posX = this.owner.posX - this.offsetX3 - 15;
                        this.posY = this.owner.posY - this.offsetY3 - 8;
                    }
                    if (this.frameCount == 24) {
                        this.posX = this.owner.posX - this.offsetX3;
                        this.posY = this.owner.posY - this.offsetY3 - 7;
                    }
                }
                return;
            case 21:
            case 23:
            case 55:
            case 92:
            case 93:
                if (this.tick > this.frameSequence.length - 1) {
                    this.active = true;
                    return;
                }
                this.frameIndex = this.frameSequence[this.tick];
                return;
            case 27:
                for (int i = 0; i < this.particles.size(); i++) {
                    final Particle particle = (Particle) this.particles.get(i);
                    if (this.tick >= this.delayFrames) {
                        particle.advance();
                        // On each axis a particle that is closer to its end point than one step
                        // snaps onto it and stops, which keeps it from overshooting.
                        if (GameUtils.abs(particle.x - particle.endX) < GameUtils.abs(particle.velocityX)) {
                            particle.x = particle.endX;
                            particle.velocityX = 0;
                        } else {
                            particle.x += particle.velocityX;
                        }
                        if (GameUtils.abs(particle.y - particle.endY) < GameUtils.abs(particle.velocityY)) {
                            particle.y = particle.endY;
                            particle.velocityY = 0;
                        } else {
                            particle.y += particle.velocityY;
                        }
                        // Within 15 pixels of the end point on both axes the particle locks onto
                        // the target at mid height and then waits 15 more ticks, counted in
                        // lifeLength, before it is removed; the effect ends once none remain.
                        if (GameUtils.abs(particle.x - particle.endX) < GameUtils.abs(15) && GameUtils.abs(particle.y - particle.endY) < GameUtils.abs(15)) {
                            particle.velocityX = 0;
                            particle.velocityY = 0;
                            if (this.target != null) {
                                particle.x = particle.endX = this.target.posX;
                                particle.y = particle.endY = this.target.posY - this.target.height / 2;
                            }
                            particle.lifeLength++;
                            if (particle.lifeLength > 15) {
                                this.particles.remove(particle);
                                i--;
                            }
                            if (this.particles.size() <= 0) {
                                this.active = true;
                            }
                        }
                    } else {
                        // Before the delay each particle's countdown drops by one and stays at -1
                        // once below 0; paint uses 0 and negative values as its triggers.
                        particle.state--;
                        if (particle.state < 0) {
                            particle.state = -1;
                        }
                    }
                }
                if (this.tick > this.lifeFrames) {
                    this.active = true;
                    return;
                }
                break;
            case 29:
            case 30:
            case 117:
                for (int i = 0; i < this.particles.size(); i++) {
                    final Particle particle = (Particle) this.particles.get(i);
                    particle.advance();
                    particle.velocityY++;
                    // A particle inside a blocked tile starts the effect chosen by pickSpriteId
                    // and is removed.
                    if (GameCanvas.tileMap.isBlocked(particle.x, particle.y)) {
                        GameScreen2.addEffect(pickSpriteId(), particle.x, particle.y, 0, this.facingA);
                        this.particles.removeAt(i);
                        i--;
                    }
                    // Falling onto a walkable tile bounces the particle at half speed and snaps it
                    // to the tile edge: velocityY 9 becomes -4, and a landing at 5 becomes -2,
                    // which is within 3 and so drops to 0.
                    if (GameCanvas.tileMap.isWalkable(particle.x, particle.y) && particle.velocityY > 0) {
                        particle.velocityY = -(particle.velocityY / 2);
                        if (GameUtils.abs(particle.velocityY) <= 3) {
                            particle.velocityY = 0;
                        }
                        particle.y = particle.y / TileMap.tileSize * TileMap.tileSize;
                    }
                    // Two probes half a frame width either side at mid height reverse the x speed
                    // when they test walkable; when both do, the two reversals cancel.
                    if (GameCanvas.tileMap.isWalkable(particle.x - this.sprite.frameWidth / 2, particle.y - this.sprite.frameHeight / 2)) {
                        particle.velocityX = -particle.velocityX;
                    }
                    if (GameCanvas.tileMap.isWalkable(particle.x + this.sprite.frameWidth / 2, particle.y - this.sprite.frameHeight / 2)) {
                        particle.velocityX = -particle.velocityX;
                    }
                    // Particles are cleared only when their own life is over and they rest on a
                    // walkable tile, so a particle still in the air keeps moving.
                    if (particle.age >= particle.lifeLength && GameCanvas.tileMap.isWalkable(particle.x, particle.y)) {
                        this.particles.removeAt(i);
                        i--;
                    }
                }
                if (this.particles.size() == 0) {
                    this.active = true;
                    return;
                }
                break;
            case 31:
            case 32:
                for (int i = 0; i < this.particles.size(); i++) {
                    final Particle particle = (Particle) this.particles.get(i);
                    particle.advance();
                    if (particle.y < this.targetY) {
                        this.particles.removeAt(i);
                        i--;
                    }
                    if (this.tick == this.lifeFrames && GameCanvas.tileMap.isBlocked(particle.x, particle.y)) {
                        GameScreen2.addEffect(pickSpriteId(), particle.x, particle.y, 0, this.facingA);
                    }
                }
                if (this.tick >= this.lifeFrames) {
                    this.active = true;
                    return;
                }
                break;
            case 33:
            case 137:
                // From delayFrames - 2 on, the shared speed drops by one per tick but not below 1,
                // and each older spoke's speed is recomputed from its angle, so the burst slows to
                // a crawl.
                if (this.tick > this.delayFrames - 2) {
                    this.speedScale--;
                    if (this.speedScale < 1) {
                        this.speedScale = 1;
                    }
                }
                for (int i = 0; i < this.bolts.size(); i++) {
                    final Particle particle = (Particle) this.bolts.get(i);
                    if (particle.age >= this.delayFrames - 2) {
                        particle.velocityX = GameUtils.cos(particle.angle) * this.speedScale;
                        particle.velocityY = GameUtils.sin(particle.angle) * this.speedScale;
                    }
                    particle.advance();
                    if (particle.age >= particle.lifeLength) {
                        this.bolts.remove(particle);
                        i--;
                    }
                }
                // Spokes are created after the movement loop, so they first move on the next
                // update; type 33 gets three spokes 120 degrees apart and 137 ten spokes 36
                // degrees apart.
                if (this.tick == 0) {
                    int angle = 0;
                    for (int i = 0; i < this.spokeCount; i++) {
                        final int spokeAngle = angle % 360;
                        final Particle particle = new Particle(this.posX * 1000, this.posY * 1000, spokeAngle);
                        particle.velocityX = GameUtils.cos(particle.angle) * this.speedScale;
                        particle.velocityY = GameUtils.sin(particle.angle) * this.speedScale;
                        particle.lifeLength = this.lifeFrames;
                        particle.frame = GameUtils.randomInt(this.sprite.frameCount);
                        this.bolts.add(particle);
                        angle = spokeAngle + 360 / this.spokeCount;
                    }
                }
                if (this.tick >= this.lifeFrames) {
                    this.active = true;
                    return;
                }
                break;
            case 34:
                // Type 34 slows to a full stop at speed 0. Once stopped, each spoke cycles frames
                // 2, 3, 4, 5 every four ticks and its x speed flips between plus and minus twice
                // the cosine of its angle each tick, so it jitters in place.
                if (this.tick > this.delayFrames - 2) {
                    this.speedScale--;
                    if (this.speedScale < 0) {
                        this.speedScale = 0;
                    }
                }
                for (int i = 0; i < this.bolts.size(); i++) {
                    final Particle particle = (Particle) this.bolts.get(i);
                    if (particle.age >= this.delayFrames - 2 && this.speedScale != 0) {
                        particle.velocityX = GameUtils.cos(particle.angle) * this.speedScale;
                        particle.velocityY = GameUtils.sin(particle.angle) * this.speedScale;
                    }
                    particle.advance();
                    if (particle.age >= particle.lifeLength) {
                        this.bolts.remove(particle);
                        i--;
                    }
                    if (this.speedScale != 0) {
                        particle.frame = particle.age % this.sprite.frameCount;
                    } else if (particle.age % 4 == 0) {
                        particle.frame = particle.frame == 2 ? 3 : particle.frame == 3 ? 4 : particle.frame == 4 ? 5 : 2;
                    }
                    if (this.speedScale == 0) {
                        particle.velocityX = particle.velocityX == GameUtils.cos(particle.angle) << 1 ? -GameUtils.cos(particle.angle) << 1 : GameUtils.cos(particle.angle) << 1;
                        particle.velocityY = 0;
                    }
                }
                if (this.tick == 0) {
                    int angle = 0;
                    for (int i = 0; i < this.spokeCount; i++) {
                        final int spokeAngle = angle % 360;
                        final Particle particle = new Particle(this.posX * 1000, this.posY * 1000, spokeAngle);
                        particle.velocityX = GameUtils.cos(particle.angle) * this.speedScale;
                        particle.velocityY = GameUtils.sin(particle.angle) * this.speedScale;
                        particle.lifeLength = this.lifeFrames;
                        particle.frame = 0;
                        this.bolts.add(particle);
                        angle = spokeAngle + 360 / this.spokeCount;
                    }
                }
                // The effect ends on elapsed time rather than tick count, since lifeFrames holds
                // the duration for this type.
                if (GameCanvas.lastTickTime - this.startTime > this.lifeFrames) {
                    this.active = true;
                    return;
                }
                break;
            case 35:
                if (this.tick > this.lifeFrames) {
                    this.active = true;
                    return;
                }
                // Frames 4 onward of the sheet are used, three ticks each: tick 7 with a 4-frame
                // sprite gives frame 2 + 4 = 6.
                this.frameIndex = this.tick / 3 % this.sprite.frameCount + 4;
                if (this.owner != null) {
                    if (this.facingA == 0) {
                        this.posX = this.owner.posX - this.offsetX3 + 7;
                    } else {
                        this.posX = this.owner.posX - this.offsetX3 - 8;
                    }
                    this.posY = this.owner.posY - this.offsetY3 - 25;
                }
                return;
            case 37:
            case 38:
            case 59:
            case 88:
                if (this.tick > this.frameSequence.length - 1) {
                    this.active = true;
                    return;
                }
                this.frameIndex = this.frameSequence[this.tick];
                return;
            case 39:
                if (this.particles.size() == 0) {
                    this.active = true;
                }
                for (int i = 0; i < this.particles.size(); i++) {
                    final Particle particle = (Particle) this.particles.get(i);
                    particle.advance();
                    // Four ticks before its end a particle switches to the second-to-last frame;
                    // before that every second age it toggles between the two frames of a pair, 0
                    // and 1 or 2 and 3.
                    if (particle.age == particle.lifeLength - 4) {
                        particle.frame = this.sprite.frameCount - 2;
                    } else if (particle.age % 2 == 0) {
                        particle.frame = particle.frame % 2 == 0 ? particle.frame + 1 : particle.frame - 1;
                    }
                    if (particle.age > particle.lifeLength) {
                        this.particles.removeAt(i);
                        i--;
                    }
                }
                return;
            case 43:
                if (this.owner != null) {
                    if (this.facingA == 0) {
                        this.posX = this.owner.posX - this.offsetX3 + 14;
                        this.posY = this.owner.posY - this.offsetY3 - 20;
                    } else {
                        this.posX = this.owner.posX - this.offsetX3 - 2;
                        this.posY = this.owner.posY - this.offsetY3 - 20;
                    }
                }
                for (int i = 0; i < this.particles.size(); i++) {
                    final Particle particle = (Particle) this.particles.get(i);
                    particle.advance();
                    // Flipping between an even frame and the next odd one gives every particle a
                    // two-frame flicker, so 2 becomes 3 and back.
                    if (particle.frame % 2 == 0) {
                        particle.frame++;
                    } else {
                        particle.frame--;
                    }
                }
                if (this.tick >= this.lifeFrames) {
                    this.active = true;
                }
                // Type 43 spawns its four spokes on the first update at 45, 135, 225 and 315
                // degrees, 50 units out in thousandths, moving inward; the angle ranges give frame
                // 0 for 45 and 225 and frame 2 for 135 and 315.
                if (this.tick == 0) {
                    int angle = 45;
                    for (int i = 0; i < this.spokeCount; i++) {
                        final int spokeAngle = angle % 360;
                        final Particle particle = new Particle(this.posX * 1000 + GameUtils.cos(spokeAngle) * 50, this.posY * 1000 + GameUtils.sin(spokeAngle) * 50, spokeAngle);
                        particle.velocityX = -GameUtils.cos(spokeAngle) * this.speedScale;
                        particle.velocityY = -GameUtils.sin(spokeAngle) * this.speedScale;
                        particle.lifeLength = this.lifeFrames;
                        particle.frame = spokeAngle > 15 && spokeAngle < 85 || spokeAngle > 195 && spokeAngle < 255 ? 0
                                : spokeAngle > 115 && spokeAngle < 165 || spokeAngle > 285 && spokeAngle < 345 ? 2
                                : spokeAngle >= 85 && spokeAngle <= 115 || spokeAngle >= 255 && spokeAngle <= 285 ? 6 : 4;
                        this.particles.add(particle);
                        angle = spokeAngle + 360 / this.spokeCount;
                    }
                    return;
                }
                break;
            case 44:
                for (int i = 0; i < this.particles.size(); i++) {
                    final Particle particle = (Particle) this.particles.get(i);
                    particle.advance();
                    if (particle.frame % 2 == 0) {
                        particle.frame++;
                    } else {
                        particle.frame--;
                    }
                    if (particle.age >= particle.lifeLength) {
                        this.particles.remove(particle);
                        i--;
                    }
                }
                if (this.particles.size() == 0 && this.tick >= this.lifeFrames) {
                    this.active = true;
                }
                if (this.tick == 0) {
                    final Particle particle = new Particle();
                    // Type 44 places one particle at random inside a half-screen box around the
                    // owner, clamped so it does not start left of or above 0, and replaces
                    // lifeFrames with a random 20 to 50.
                    int left = this.owner.posX - Config.halfWidth / 2;
                    if (left < 0) {
                        left = 0;
                    }
                    final int right = left + Config.halfWidth;
                    int top = this.owner.posY - Config.halfHeight / 2;
                    if (top < 0) {
                        top = 0;
                    }
                    final int bottom = top + Config.halfHeight;
                    particle.x = GameUtils.randomInRange(left, right);
                    particle.y = GameUtils.randomInRange(top, bottom);
                    this.lifeFrames = GameUtils.randomInRange(20, 50);
                    particle.lifeLength = this.lifeFrames;
                    particle.frame = GameUtils.randomInRange(0, 6);
                    this.particles.add(particle);
                    return;
                }
                break;
            case 45:
                for (int i = 0; i < this.particles.size(); i++) {
                    final Particle particle = (Particle) this.particles.get(i);
                    particle.advance();
                    if (particle.frame % 2 == 0) {
                        particle.frame++;
                    } else {
                        particle.frame--;
                    }
                }
                if (this.tick >= this.lifeFrames) {
                    this.active = true;
                    return;
                }
                break;
            case 46:
            case 48:
                if (this.tick > this.frameSequence.length - 1) {
                    this.active = true;
                    return;
                }
                this.frameIndex = this.frameSequence[this.tick];
                return;
            case 47:
            case 149:
                if (this.tick > this.lifeFrames) {
                    this.active = true;
                }
                // On tick 1 a new MapObject at this position is made the owner so effect 45 can be
                // started around it with addEffectFor.
                if (this.tick == 1) {
                    this.owner = new MapObject();
                    this.owner.posX = this.posX;
                    this.owner.posY = this.posY;
                    GameScreen2.addEffectFor(45, this.owner, 0, this.facingA);
                    return;
                }
                break;
            case 49:
                if (this.tick > this.delayFrames) {
                    // The sequence is read delayFrames behind tick, so tick 5 with delay 4 shows
                    // entry 1; the effect still follows the owner's hand through attachTo.
                    if (this.tick + this.delayFrames > this.frameSequence.length - 1 + this.delayFrames) {
                        this.active = true;
                    } else {
                        this.frameIndex = this.frameSequence[this.tick - this.delayFrames];
                    }
                    this.attachTo(this.owner);
                    return;
                }
                break;
            case 52:
            case 53:
                if (this.tick > this.frameSequence.length - 1) {
                    this.active = true;
                    return;
                }
                this.frameIndex = this.frameSequence[this.tick];
                return;
            case 56:
                if (this.tick > this.lifeFrames) {
                    this.active = true;
                }
                if (this.tick == 0) {
                    // Type 56 starts effect 57 at its position on the first update and ends once
                    // tick passes 9.
                    GameScreen2.addEffect(57, this.posX, this.posY, 0, this.facingA);
                    return;
                }
                break;
            case 57:
                if (this.tick >= this.lifeFrames) {
                    this.active = true;
                }
                for (int i = 0; i < this.particles.size(); i++) {
                    final Particle particle = (Particle) this.particles.get(i);
                    particle.advance();
                    particle.velocityY++;
                }
                return;
            case 61:
                // When the duration has elapsed type 61 ends and starts two type 30 bursts at its
                // spot.
                if (GameCanvas.lastTickTime - this.startTime > this.lifeFrames) {
                    this.active = true;
                    GameScreen2.addEffect(30, this.posX, this.posY, 0, this.facingA);
                    GameScreen2.addEffect(30, this.posX, this.posY, 0, this.facingA);
                }
                // During the last 700 units of its life the effect shakes sideways by 2 pixels
                // each tick.
                if (GameCanvas.lastTickTime - this.startTime > this.lifeFrames - 700) {
                    this.posX += this.tick % 2 == 0 ? 2 : -2;
                }
                // For a target of a flying subtype, the effect and target sink 5 pixels per tick
                // through non-walkable space; on reaching a walkable spot they snap to the tile
                // edge and a type 30 burst is started.
                if (this.tick > this.delayFrames && Checks.isFlyingType(this.target.subType) && GameCanvas.lastTickTime - this.startTime < this.lifeFrames - 700) {
                    if (!GameCanvas.tileMap.isWalkable(this.posX, this.posY)) {
                        this.posY += 5;
                        this.target.posY = this.posY;
                        this.falling = true;
                        this.pulseTimer = 0;
                        this.alphaLevel = 0;
                    } else if (this.falling) {
                        this.falling = false;
                        this.posY = this.posY / TileMap.tileSize * TileMap.tileSize;
                        this.target.posY = this.posY;
                        GameScreen2.addEffect(30, this.posX, this.posY, 0, this.facingA);
                        this.pulseTimer = 0;
                        this.alphaLevel = 10;
                    }
                }
                // The condition reduces to a flying target at a non-walkable spot; in every other
                // case the effect is drawn with alphaLevel 10.
                if (Checks.isFlyingType(this.target.subType) && (!Checks.isFlyingType(this.target.subType) || !GameCanvas.tileMap.isWalkable(this.posX, this.posY))) {
                    break;
                }
                this.alphaLevel = 10;
                this.pulseTimer = 0;
                return;
            case 64:
            case 65:
                for (int i = 0; i < this.particles.size(); i++) {
                    final Particle particle = (Particle) this.particles.get(i);
                    particle.advance();
                    particle.velocityY++;
                    if (GameCanvas.tileMap.isBlocked(particle.x, particle.y)) {
                        GameScreen2.addEffect(pickSpriteId(), particle.x, particle.y, 0, this.facingA);
                        this.particles.removeAt(i);
                        i--;
                    }
                    // Bounces happen only at or below the starting height, and each bounce gives a
                    // new random x speed from -3 to 3.
                    if (particle.y >= this.posY && GameCanvas.tileMap.isWalkable(particle.x, particle.y) && particle.velocityY > 0) {
                        particle.velocityY = -(particle.velocityY / 2);
                        particle.velocityX = GameUtils.randomInRange(-3, 3);
                    }
                    if (this.tick >= this.lifeFrames && GameCanvas.tileMap.isWalkable(particle.x, particle.y)) {
                        this.particles.removeAt(i);
                        i--;
                    }
                }
                if (this.particles.size() == 0) {
                    this.active = true;
                    return;
                }
                break;
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
                for (int i = 0; i < this.particles.size(); i++) {
                    final Particle particle = (Particle) this.particles.get(i);
                    particle.advance();
                    // Same bounce and wall physics as types 29 and 30, plus a two-frame flicker;
                    // the particles are cleared after the effect's lifetime once they rest on a
                    // walkable tile.
                    if (particle.frame % 2 == 0) {
                        particle.frame++;
                    } else {
                        particle.frame--;
                    }
                    particle.velocityY++;
                    if (GameCanvas.tileMap.isBlocked(particle.x, particle.y)) {
                        GameScreen2.addEffect(pickSpriteId(), particle.x, particle.y, 0, this.facingA);
                        this.particles.removeAt(i);
                        i--;
                    }
                    if (GameCanvas.tileMap.isWalkable(particle.x, particle.y) && particle.velocityY > 0) {
                        particle.velocityY = -(particle.velocityY / 2);
                        if (GameUtils.abs(particle.velocityY) <= 3) {
                            particle.velocityY = 0;
                        }
                        particle.y = particle.y / TileMap.tileSize * TileMap.tileSize;
                    }
                    if (GameCanvas.tileMap.isWalkable(particle.x - this.sprite.frameWidth / 2, particle.y - this.sprite.frameHeight / 2)) {
                        particle.velocityX = -particle.velocityX;
                    }
                    if (GameCanvas.tileMap.isWalkable(particle.x + this.sprite.frameWidth / 2, particle.y - this.sprite.frameHeight / 2)) {
                        particle.velocityX = -particle.velocityX;
                    }
                    if (this.tick >= this.lifeFrames && GameCanvas.tileMap.isWalkable(particle.x, particle.y)) {
                        this.particles.removeAt(i);
                        i--;
                    }
                }
                if (this.particles.size() == 0) {
                    this.active = true;
                    return;
                }
                break;
            case 89:
                // The sequence plays twice: with ten entries the effect ends once tick exceeds 18,
                // and from tick 10 the index wraps back, so tick 10 shows entry 0 again.
                if (this.tick > this.frameSequence.length - 1 << 1) {
                    this.active = true;
                    return;
                }
                this.frameIndex = this.frameSequence[this.tick > this.frameSequence.length - 1 ? this.tick - this.frameSequence.length : this.tick];
                return;
            case 90:
                if (this.particles.size() == 0) {
                    this.active = true;
                }
                for (int i = 0; i < this.particles.size(); i++) {
                    final Particle particle = (Particle) this.particles.get(i);
                    particle.advance();
                    if (particle.age == particle.lifeLength - 4) {
                        particle.frame = this.sprite.frameCount - 2;
                    } else if (particle.age % 2 == 0) {
                        // Embers cycle frames 0 up to frameCount - 3 every second age and then
                        // wrap to 0, keeping the last two frames for the fade.
                        particle.frame = particle.frame != this.sprite.frameCount - 3 ? particle.frame + 1 : 0;
                    }
                    if (particle.age > particle.lifeLength) {
                        this.particles.removeAt(i);
                        i--;
                    }
                }
                return;
            case 91:
                if (this.tick > this.lifeFrames) {
                    this.active = true;
                }
                // Type 91 holds frame 0 for six ticks, blinks on odd ticks from 6 to 13, then
                // advances one frame every third tick.
                if (this.tick < 6) {
                    this.frameIndex = 0;
                    return;
                }
                if (this.tick < 14) {
                    if (this.tick % 2 == 0) {
                        this.blinkOn = false;
                        return;
                    }
                    this.blinkOn = true;
                    return;
                }
                if (!this.blinkOn) {
                    this.blinkOn = true;
                }
                this.frameIndex = this.tick % 3 == 0 ? this.frameIndex + 1 : this.frameIndex;
                return;
            case 94:
                for (int i = 0; i < this.particles.size(); i++) {
                    final Particle particle = (Particle) this.particles.get(i);
                    particle.advance();
                    if (particle.frame % 2 == 0) {
                        particle.frame++;
                    } else {
                        particle.frame--;
                    }
                    particle.velocityY++;
                    // Particles are dropped once they leave the view on the left, right or bottom
                    // edge; the effect does not end itself when the list empties.
                    if (particle.x > MainScreen.fontNormal.position + Config.screenWidth || particle.x < MainScreen.fontNormal.position || particle.y > MainScreen.fontNormal.offset + Config.screenHeight) {
                        this.particles.removeAt(i);
                        i--;
                    }
                }
                return;
            case 95:
                for (int i = 0; i < this.bolts.size(); i++) {
                    final Particle particle = (Particle) this.bolts.get(i);
                    particle.advance();
                    if (particle.frame % 2 == 0) {
                        particle.frame++;
                    } else {
                        particle.frame--;
                    }
                    // The exact-position tests pick out the tick a particle sits at 50 units from
                    // the centre, where it speeds up to ten times its approach rate and starts its
                    // trail, and at 20 units, where effect 93 is started.
                    if (particle.x == this.posX * 1000 + GameUtils.cos(particle.angle) * 50 && particle.y == this.posY * 1000 + GameUtils.sin(particle.angle) * 50) {
                        particle.velocityX = -GameUtils.cos(particle.angle) * 10;
                        particle.velocityY = -GameUtils.sin(particle.angle) * 10;
                        particle.launched = true;
                    }
                    if (particle.x == this.posX * 1000 + GameUtils.cos(particle.angle) * 20 && particle.y == this.posY * 1000 + GameUtils.sin(particle.angle) * 20) {
                        GameScreen2.addEffect(93, this.posX, this.posY, 0, this.facingA);
                    }
                    // A particle is removed when its pixel position matches the centre; the last
                    // removal ends the effect and starts effect 94.
                    if (particle.x / 1000 == this.posX && particle.y / 1000 == this.posY) {
                        this.bolts.removeAt(i);
                        i--;
                    }
                }
                if (this.bolts.size() == 0) {
                    this.active = true;
                    GameScreen2.addEffect(94, this.posX, this.posY, 0, this.facingA);
                    return;
                }
                break;
            case 96:
            case 98:
                for (int i = 0; i < this.particles.size(); i++) {
                    final Particle particle = (Particle) this.particles.get(i);
                    particle.advance();
                    if (particle.age % 2 == 0) {
                        particle.frame = particle.frame != this.sprite.frameCount - 1 ? particle.frame + 1 : 0;
                    }
                    particle.velocityY++;
                    // Every tenth age the x speed moves one step toward 0, so sideways drift dies
                    // out while the particle keeps bouncing.
                    if (particle.age % 10 == 0) {
                        particle.velocityX = particle.velocityX != 0 ? particle.velocityX > 0 ? particle.velocityX - 1 : particle.velocityX + 1 : 0;
                    }
                    if (GameCanvas.tileMap.isWalkable(particle.x, particle.y) && particle.velocityY > 0) {
                        particle.velocityY = -(particle.velocityY / 2);
                        if (GameUtils.abs(particle.velocityY) <= 3) {
                            particle.velocityY = 0;
                        }
                        particle.y = particle.y / TileMap.tileSize * TileMap.tileSize;
                    }
                    if (GameCanvas.tileMap.isWalkable(particle.x - this.sprite.frameWidth / 2, particle.y - this.sprite.frameHeight / 2)) {
                        particle.velocityX = -particle.velocityX;
                    }
                    if (GameCanvas.tileMap.isWalkable(particle.x + this.sprite.frameWidth / 2, particle.y - this.sprite.frameHeight / 2)) {
                        particle.velocityX = -particle.velocityX;
                    }
                    // Overlap test against GameScreen2.currentMap: the particle's left or right
                    // edge must fall inside the object's width and its bottom or top inside its
                    // height, with the object anchored at its bottom centre. A hit removes the
                    // particle and starts effect 97 there.
                    final MapObject player = GameScreen2.currentMap;
                    if ((particle.x - this.sprite.frameWidth / 2 >= player.posX - player.width / 2 && particle.x - this.sprite.frameWidth / 2 <= player.posX + player.width / 2
                            || particle.x + this.sprite.frameWidth / 2 <= player.posX + player.width / 2 && particle.x + this.sprite.frameWidth / 2 >= player.posX - player.width / 2) && (particle.y
                            <= player.posY && particle.y >= player.posY - player.height || particle.y - this.sprite.frameHeight >= player.posY - player.height && particle.y - this.sprite.frameHeight <= player.posY)) {
                        this.particles.removeAt(i);
                        i--;
                        GameScreen2.addEffect(97, particle.x, particle.y, 0, this.facingA);
                    }
                }
                if (this.particles.size() == 0) {
                    this.active = true;
                    return;
                }
                break;
            case 97:
                // Type 97 ends on its first update and paint draws nothing for it.
                this.active = true;
                return;
            case 99:
                if (this.tick > this.lifeFrames) {
                    this.active = true;
                }
                // On tick 20, the last sequence index, type 99 starts effect 100 and keeps the
                // previous frame for that tick.
                if (this.tick == this.frameSequence.length - 1) {
                    GameScreen2.addEffect(100, this.posX, this.posY, 0, this.facingA);
                    return;
                }
                this.frameIndex = this.frameSequence[this.tick % this.frameSequence.length];
                return;
            case 100:
                if (this.tick > this.lifeFrames) {
                    this.active = true;
                    return;
                }
                break;
            case 101:
            case 102:
            case 103:
            case 105:
                if (this.tick > this.frameSequence.length - 1) {
                    this.active = true;
                    // When type 103's sequence ends it chains to type 104 at the same position.
                    if (this.frameCount == 103) {
                        GameScreen2.addEffect(104, this.posX, this.posY, 0, this.facingA);
                        return;
                    }
                    break;
                }
                this.frameIndex = this.frameSequence[this.tick];
                return;
            case 104:
                // Type 104 loops its frames until its position tests walkable, then ends and
                // starts type 105 one frame width behind it relative to facing.
                if (GameCanvas.tileMap.isWalkable(this.posX, this.posY)) {
                    this.active = true;
                    GameScreen2.addEffect(105, this.posX + (this.facingA == 0 ? -this.sprite.frameWidth : this.sprite.frameWidth), this.posY, 0, this.facingA);
                    return;
                }
                this.frameIndex = this.frameSequence[this.tick % this.frameSequence.length];
                return;
            case 106:
                if (this.tick > this.lifeFrames) {
                    this.active = true;
                    return;
                }
                break;
            case 107:
                if (this.tick > this.lifeFrames) {
                    this.active = true;
                }
                for (int i = 0; i < this.particles.size(); i++) {
                    final Particle particle = (Particle) this.particles.get(i);
                    particle.advance();
                }
                return;
            case 108:
                if (this.tick > this.lifeFrames) {
                    this.active = true;
                    return;
                }
                break;
            case 109:
            case 110:
            case 111:
            case 112:
                if (this.tick >= this.lifeFrames) {
                    this.active = true;
                }
                // The number rises two pixels on even frame counts until offsetY3 reaches
                // speedScale.
                if (this.offsetY3 < this.speedScale && GameCanvas.frameCounter % 2 == 0) {
                    this.offsetY3 += 2;
                    return;
                }
                break;
            case 114:
                if (this.tick >= this.lifeFrames) {
                    this.active = true;
                    return;
                }
                break;
            case 115:
                // Before exploded is set, type 115 holds on its last frame for 40 extra updates by
                // pinning tick at lifeFrames - 1. After that tick loses 2 per update on top of the
                // increment, so the frames play backward one per update until tick reaches 0.
                if (!this.exploded) {
                    if (this.tick >= this.lifeFrames) {
                        this.tick = this.lifeFrames - 1;
                        this.spriteIndex++;
                        if (this.spriteIndex >= 40) {
                            this.exploded = true;
                            return;
                        }
                    }
                    break;
                }
                this.tick -= 2;
                if (this.tick <= 0) {
                    this.active = true;
                    return;
                }
                break;
            case 116:
            case 118:
            case 119:
                if (this.tick >= this.lifeFrames) {
                    this.active = true;
                    return;
                }
                break;
            case 120: {
                if (this.tick >= this.lifeFrames) {
                    this.active = true;
                }
                // Type 120 reads the target's size, so it needs the target-taking constructor; it
                // starts a fixed timeline of effects 118 and 119 around the target and writes
                // pendingTilesetId 5 on several of those ticks.
                final int width = this.target.width;
                final int height = this.target.height;
                if (this.tick == 0) {
                    GameScreen2.addEffect(119, this.posX + width / 2, this.posY - height / 2, 0, 0);
                    GameCanvas.tileMap.pendingTilesetId = 5;
                }
                if (this.tick == 2) {
                    GameScreen2.addEffect(118, this.posX + width / 2, this.posY - height / 2, 0, 0);
                }
                if (this.tick == 8) {
                    GameScreen2.addEffect(119, this.posX - width / 2, this.posY, 0, 0);
                    GameCanvas.tileMap.pendingTilesetId = 5;
                }
                if (this.tick == 10) {
                    GameScreen2.addEffect(118, this.posX - width / 2, this.posY, 0, 0);
                }
                if (this.tick == 15) {
                    GameScreen2.addEffect(119, this.posX, this.posY - height / 4, 0, 0);
                    GameCanvas.tileMap.pendingTilesetId = 5;
                }
                if (this.tick == 18) {
                    GameScreen2.addEffect(119, this.posX - width / 2, this.posY - height, 0, 0);
                    GameCanvas.tileMap.pendingTilesetId = 5;
                }
                if (this.tick == 23) {
                    GameScreen2.addEffect(119, this.posX + width / 2, this.posY, 0, 0);
                    GameCanvas.tileMap.pendingTilesetId = 5;
                }
                if (this.tick == 30) {
                    GameScreen2.addEffect(119, this.posX + width / 2, this.posY - height * 3 / 4, 0, 0);
                    GameCanvas.tileMap.pendingTilesetId = 5;
                }
                if (this.tick == 32) {
                    GameScreen2.addEffect(118, this.posX + width / 2, this.posY - height * 3 / 4, 0, 0);
                }
                if (this.tick == 34) {
                    GameScreen2.addEffect(119, this.posX - width / 2, this.posY - height / 4, 0, 0);
                    GameCanvas.tileMap.pendingTilesetId = 5;
                }
                if (this.tick == 38) {
                    GameScreen2.addEffect(118, this.posX, this.posY - height / 2, 0, 0);
                }
                if (this.tick == 38) {
                    GameScreen2.addEffect(119, this.posX - width / 4, this.posY - height * 3 / 4, 0, 0);
                    GameScreen2.addEffect(119, this.posX + width / 4, this.posY - height * 5 / 6, 0, 0);
                }
                if (this.tick == 45) {
                    GameScreen2.addEffect(119, this.posX + width / 4, this.posY - height / 5, 0, 0);
                }
                if (this.tick == 45) {
                    GameScreen2.addEffect(118, this.posX + width / 4, this.posY - height / 5, 0, 0);
                    GameCanvas.tileMap.pendingTilesetId = 5;
                }
                if (this.tick == 47) {
                    GameScreen2.addEffect(119, this.posX, this.posY - 5, 0, 0);
                }
                if (this.facingA == 0 && this.tick == 50) {
                    GameCanvas.tileMap.pendingTilesetId = 5;
                    return;
                }
                break;
            }
            case 121:
                // The radius grows by 20 per update and the effect ends once it reaches the
                // distance computed at setup.
                this.velX += 20;
                if (this.velX >= this.speedScale) {
                    this.active = true;
                    return;
                }
                break;
            case 122:
                // Bolts move for 4 to 6 ticks and are then removed; while the duration has not
                // elapsed a fresh set is spawned with tick reset to 0, so the crackle repeats
                // until time runs out.
                for (int i = 0; i < this.bolts.size(); i++) {
                    final Bolt bolt = (Bolt) this.bolts.get(i);
                    bolt.advance();
                    if (this.tick >= this.lifeFrames) {
                        this.bolts.remove(bolt);
                        i--;
                    }
                }
                if (this.tick >= this.lifeFrames) {
                    if (GameCanvas.lastTickTime - this.startTime >= this.duration) {
                        this.bolts.clear();
                        this.active = true;
                        break;
                    }
                    this.lifeFrames = GameUtils.randomInRange(4, 6);
                    this.tick = 0;
                    this.spawnBolts(this.speedScale, this.minRadius, this.maxRadius, 0);
                }
                return;
            case 123:
            case 132:
            case 136:
                if (this.tick > this.delayFrames) {
                    for (int i = 0; i < this.particles.size(); i++) {
                        final Particle particle = (Particle) this.particles.get(i);
                        particle.advance();
                        particle.velocityY++;
                        if (GameCanvas.tileMap.isBlocked(particle.x, particle.y)) {
                            GameScreen2.addEffect(pickSpriteId(), particle.x, particle.y, 0, this.facingA);
                            this.particles.removeAt(i);
                            i--;
                        }
                        if (GameCanvas.tileMap.isWalkable(particle.x, particle.y) && particle.velocityY > 0) {
                            particle.velocityY = -(particle.velocityY / 2);
                            if (GameUtils.abs(particle.velocityY) <= 3) {
                                particle.velocityY = 0;
                            }
                            particle.y = particle.y / TileMap.tileSize * TileMap.tileSize;
                        }
                        if (GameCanvas.tileMap.isWalkable(particle.x - this.sprite.frameWidth / 2, particle.y - this.sprite.frameHeight / 2)) {
                            particle.velocityX = -particle.velocityX;
                        }
                        if (GameCanvas.tileMap.isWalkable(particle.x + this.sprite.frameWidth / 2, particle.y - this.sprite.frameHeight / 2)) {
                            particle.velocityX = -particle.velocityX;
                        }
                        if (this.tick >= this.lifeFrames && GameCanvas.tileMap.isWalkable(particle.x, particle.y)) {
                            this.particles.removeAt(i);
                            i--;
                        }
                    }
                    if (this.particles.size() == 0) {
                        this.active = true;
                        return;
                    }
                }
                break;
            case 124:
                for (int i = 0; i < this.particles.size(); i++) {
                    final Particle particle = (Particle) this.particles.get(i);
                    particle.advance();
                    if (GameCanvas.frameCounter % 4 == 0) {
                        particle.frame++;
                    }
                    if (particle.frame > particle.effect.frameCount) {
                        particle.frame = particle.effect.frameCount;
                    }
                }
                if (this.tick > this.lifeFrames) {
                    this.active = true;
                    return;
                }
                break;
            case 125:
            case 127:
                if (this.tick >= this.lifeFrames) {
                    this.active = true;
                    return;
                }
                break;
            case 126:
                if (this.tick >= this.lifeFrames) {
                    this.active = true;
                    GameScreen2.addEffect(127, this.posX, this.posY, 0, 0);
                    return;
                }
                break;
            case 128:
                if (this.tick >= this.lifeFrames) {
                    this.active = true;
                    return;
                }
                break;
            case 129:
            case 130:
            case 135:
            case 148:
                for (int i = 0; i < this.bolts.size(); i++) {
                    final Particle particle = (Particle) this.bolts.get(i);
                    // Every third frame count a spoke loses one speed unit, down to 1; below 3 it
                    // advances its fade state every fourth frame count and is removed after state
                    // 2. A spoke on a walkable tile has its age set to its lifeLength.
                    if (GameCanvas.frameCounter % 3 == 0) {
                        particle.speed--;
                        if (particle.speed < 1) {
                            particle.speed = 1;
                        }
                    }
                    if (particle.speed < 3 && GameCanvas.frameCounter % 4 == 0) {
                        particle.state++;
                        if (particle.state > 2) {
                            this.bolts.remove(particle);
                            i--;
                        }
                    }
                    particle.velocityX = GameUtils.cos(particle.angle) * particle.speed;
                    particle.velocityY = GameUtils.sin(particle.angle) * particle.speed;
                    if (GameCanvas.tileMap.isWalkable(particle.x, particle.y)) {
                        particle.age = particle.lifeLength;
                    }
                    particle.advance();
                }
                if (this.bolts.size() == 0) {
                    this.active = true;
                    return;
                }
                break;
            case 131:
            case 133:
            case 134:
                if (this.tick >= this.lifeFrames) {
                    this.active = true;
                    return;
                }
                break;
            case 141:
                for (int i = 0; i < this.bolts.size(); i++) {
                    final Bolt bolt = (Bolt) this.bolts.get(i);
                    // Ring bolts wait for their own random life before moving, then shift both
                    // endpoints by their step each update and are removed within 2 pixels of the
                    // centre.
                    bolt.tick++;
                    if (bolt.tick > bolt.life) {
                        bolt.x1 += bolt.dx;
                        bolt.x2 += bolt.dx;
                        bolt.y1 += bolt.dy;
                        bolt.y2 += bolt.dy;
                        if (GameUtils.abs(bolt.x1 / 1000 - this.posX) <= 2 && GameUtils.abs(bolt.y1 / 1000 - this.posY) <= 2) {
                            this.bolts.remove(bolt);
                            i--;
                        }
                    }
                }
                // Every 100 to 150 ticks a new ring is spawned until the duration has elapsed, at
                // which point the bolts are cleared and the effect ends.
                if (this.tick >= this.lifeFrames) {
                    if (GameCanvas.lastTickTime - this.startTime >= this.duration) {
                        this.bolts.clear();
                        this.active = true;
                        break;
                    }
                    this.lifeFrames = GameUtils.randomInRange(100, 150);
                    this.tick = 0;
                    this.spawnRing(this.speedScale, this.minRadius, this.maxRadius);
                }
                return;
            case 146:
                if (this.tick > this.lifeFrames) {
                    this.active = true;
                    return;
                }
                break;
            case 147: {
                // The countdown stays pinned to a point centred horizontally and a third down the
                // view. After the deadline the halves open and then close: from spriteIndex 0 with
                // speedScale 5 the gap grows 6, 13, then clamps at 15; closing from speed 2 it
                // goes 12, 8, 3, which starts effect 150, then below 0, which starts effect 204
                // and ends.
                this.posX = MainScreen.fontNormal.position + Config.halfWidth;
                this.posY = MainScreen.fontNormal.offset + Config.screenHeight / 3;
                final long secondsLeft = (this.startTime - GameCanvas.lastTickTime) / 1000L;
                if (secondsLeft <= 0L) {
                    if (this.exploded) {
                        this.speedScale++;
                        this.spriteIndex += this.speedScale;
                        if (this.spriteIndex > 15) {
                            this.spriteIndex = 15;
                            this.speedScale = 2;
                            this.exploded = false;
                            return;
                        }
                        break;
                    }
                    this.speedScale++;
                    this.spriteIndex -= this.speedScale;
                    if (this.spriteIndex < 5 && !this.warned) {
                        this.warned = true;
                        GameScreen2.addEffect(150, this.posX, this.posY + 10, 0, 0);
                    }
                    if (this.spriteIndex < 0) {
                        this.spriteIndex = 0;
                        GameScreen2.addEffect(204, MainScreen.fontNormal.position + Config.halfWidth, MainScreen.fontNormal.offset + Config.halfHeight, 0, 0);
                        this.active = true;
                        return;
                    }
                }
                break;
            }
            case 154:
                // Type 154 follows its target 20 pixels above its head. velY counts down from 7,
                // lifting the sprite 6 + 5 + 4 + 3 + 2 + 1 = 21 pixels, after which spriteIndex
                // counts 50 more updates before the effect ends.
                this.posX = this.target.posX;
                this.posY = this.target.posY - this.target.height - 20;
                if (this.velY > 1) {
                    this.velY--;
                    this.offsetY3 += this.velY;
                } else {
                    this.spriteIndex++;
                    if (this.spriteIndex >= 50) {
                        this.active = true;
                    }
                }
                if (this.tick % 10 == 0) {
                    // Every tenth tick a type 155 spark burst with variant 3 is started at a
                    // random point over the sprite.
                    GameScreen2.addEffectDefault(155, 3, this.posX + GameUtils.randomNonZero(this.sprite.frameWidth / 2), this.posY - this.offsetY3 / 2 - GameUtils.randomInRange(0, this.sprite.frameHeight / 2), this.hitCount, 0);
                    return;
                }
                break;
            case 155:
                // Sparks fall under gravity, one unit of y speed per tick; the effect ends on
                // lifeFrames, set by spawnSparks.
                for (int i = 0; i < this.particles.size(); i++) {
                    final Particle particle = (Particle) this.particles.get(i);
                    particle.advance();
                    particle.velocityY++;
                }
                if (this.tick >= this.lifeFrames) {
                    this.active = true;
                }
                return;
            case 156:
                // Same respawn cycle as type 122, but the bolts are drawn by drawShards and carry
                // a random kind from 0 to 9.
                for (int i = 0; i < this.bolts.size(); i++) {
                    final Bolt bolt = (Bolt) this.bolts.get(i);
                    bolt.advance();
                    if (this.tick >= this.lifeFrames) {
                        this.bolts.remove(bolt);
                        i--;
                    }
                }
                if (this.tick >= this.lifeFrames) {
                    if (GameCanvas.lastTickTime - this.startTime >= this.duration) {
                        this.bolts.clear();
                        this.active = true;
                        break;
                    }
                    this.lifeFrames = GameUtils.randomInRange(4, 6);
                    this.tick = 0;
                    this.spawnBolts(this.speedScale, this.minRadius, this.maxRadius, 10);
                }
                return;
            case 157:
                // During its life type 157 rises one pixel per tick with a random sideways jitter;
                // afterwards delayFrames runs the sheet at two ticks per frame and the effect ends
                // after spriteIndex ticks, one pass through the frames.
                if (this.tick < this.lifeFrames) {
                    this.posX += GameUtils.randomInRange(-1, 1);
                    this.posY--;
                    this.frameIndex = 0;
                    break;
                }
                this.delayFrames++;
                this.frameIndex = this.delayFrames / 2 % this.sprite.frameCount;
                if (this.delayFrames > this.spriteIndex - 1) {
                    this.active = true;
                }
                return;
            case 200:
                // The gauge segment slides right with a speed that drops by 2 every other tick,
                // down to 1, and arcs upward until it is halfway across, then back down.
                this.posX = this.owner.posX - 10;
                this.targetX = this.owner.posX + 10;
                this.posY = this.owner.posY;
                if (this.tick % 2 == 0) {
                    this.speedScale -= 2;
                }
                if (this.speedScale < 1) {
                    this.speedScale = 1;
                }
                this.offsetX3 += this.speedScale;
                if (this.exploded) {
                    if (this.tick % 2 == 0) {
                        this.offsetY3++;
                    }
                    if (this.offsetX3 >= GameUtils.abs(this.posX - this.targetX) / 2) {
                        this.exploded = false;
                    }
                }
                if (!this.exploded && this.tick % 2 == 0) {
                    this.offsetY3--;
                }
                // On arrival the segment waits until startTime has passed, which is 500 after the
                // last travelling tick, then restarts from the left with a random gauge frame and
                // tick -1.
                if (this.posX + this.offsetX3 >= this.targetX) {
                    if (GameCanvas.lastTickTime - this.startTime > 0L) {
                        this.offsetY3 = 0;
                        this.offsetX3 = 0;
                        this.exploded = true;
                        this.delayFrames = GameUtils.randomInt(this.sprite.frameCount);
                        this.speedScale = 6;
                        this.tick = -1;
                        break;
                    }
                } else {
                    this.startTime = GameCanvas.lastTickTime + 500L;
                }
                return;
            case 201:
                // Types 201 to 204 stay centred horizontally in the view and drop with speed
                // rising by one per tick, capped at 15, until they reach cycleC.
                this.posX = MainScreen.fontNormal.position + Config.halfWidth;
                this.posY = MainScreen.fontNormal.offset + this.zOrder;
                if (this.tick > this.lifeFrames) {
                    this.active = true;
                }
                this.velY++;
                if (this.velY > 15) {
                    this.velY = 15;
                }
                if (this.zOrder + this.velY < this.cycleC) {
                    this.zOrder += this.velY;
                    break;
                }
                this.zOrder = this.cycleC;
                // Once landed, type 201 starts a type 155 spark burst every tenth tick at a random
                // point over the sprite.
                if (this.tick % 10 == 0) {
                    GameScreen2.addEffectDefault(155, 0, this.posX + GameUtils.randomNonZero(this.sprite.frameWidth / 2), this.posY - GameUtils.randomInRange(0, this.sprite.frameHeight / 2), this.hitCount, 0);
                }
                return;
            case 202:
                this.posX = MainScreen.fontNormal.position + Config.halfWidth;
                this.posY = MainScreen.fontNormal.offset + this.zOrder;
                if (this.tick > this.lifeFrames) {
                    this.active = true;
                }
                this.velY++;
                if (this.velY > 15) {
                    this.velY = 15;
                }
                if (this.zOrder + this.velY < this.cycleC) {
                    this.zOrder += this.velY;
                    break;
                }
                this.zOrder = this.cycleC;
                // Once landed, type 202 starts a type 119 effect every tenth tick at a random
                // point over the sprite.
                if (this.tick % 10 == 0) {
                    GameScreen2.addEffect(119, this.posX + GameUtils.randomNonZero(this.sprite.frameWidth / 2), this.posY - GameUtils.randomInRange(0, this.sprite.frameHeight / 2), this.hitCount, 0);
                }
                return;
            case 203:
                this.posX = MainScreen.fontNormal.position + Config.halfWidth;
                this.posY = MainScreen.fontNormal.offset + this.zOrder;
                if (this.tick > this.lifeFrames) {
                    this.active = true;
                }
                this.velY++;
                if (this.velY > 15) {
                    this.velY = 15;
                }
                if (this.zOrder + this.velY < this.cycleC) {
                    this.zOrder += this.velY;
                    break;
                }
                this.zOrder = this.cycleC;
                return;
            case 204:
                this.posX = MainScreen.fontNormal.position + Config.halfWidth;
                this.posY = MainScreen.fontNormal.offset + this.zOrder;
                if (this.tick > this.lifeFrames) {
                    this.active = true;
                }
                // Type 204 rests on the landing line for 20 updates, then flies upward from speed
                // -5 to -15 and ends once it is above y -10.
                if (!this.exploded) {
                    this.velY++;
                    if (this.velY > 15) {
                        this.velY = 15;
                    }
                    if (this.zOrder + this.velY < this.cycleC) {
                        this.zOrder += this.velY;
                        break;
                    }
                    this.zOrder = this.cycleC;
                    this.hopIndex++;
                    if (this.hopIndex > 20) {
                        this.exploded = true;
                        this.velY = -5;
                        break;
                    }
                } else {
                    this.velY--;
                    if (this.velY < -15) {
                        this.velY = -15;
                    }
                    this.zOrder += this.velY;
                    if (this.posY < -10) {
                        this.active = true;
                    }
                }
                return;
            case 205:
                for (int i = 0; i < this.particles.size(); i++) {
                    final Particle particle = (Particle) this.particles.get(i);
                    particle.advance();
                    if (particle.y < this.targetY) {
                        this.particles.removeAt(i);
                        i--;
                    }
                }
                if (this.tick >= this.lifeFrames) {
                    this.active = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps the owner's body animation onto this sprite's five frames. The last two entries get
     * frame 4 and the two before them frame 3; earlier body frames 3, 4 and 5 or 6 become frames
     * 0, 1 and 2, and others stay 0. With eight body frames, indexes 6 and 7 get 4 and indexes 4
     * and 5 get 3.
     */
    private void buildFrameSequence() {
        this.frameSequence = null;
        if (this.frameSequence == null) {
            this.frameSequence = new byte[this.owner.bodyFrames.length];
            if (this.owner.bodyFrames != null) {
                for (int i = 0; i < this.owner.bodyFrames.length; ++i) {
                    if (i > this.owner.bodyFrames.length - 3) {
                        this.frameSequence[i] = 4;
                    } else if (i > this.owner.bodyFrames.length - 5) {
                        this.frameSequence[i] = 3;
                    } else if (this.owner.bodyFrames[i] == 3) {
                        this.frameSequence[i] = 0;
                    } else if (this.owner.bodyFrames[i] == 4) {
                        this.frameSequence[i] = 1;
                    } else if (this.owner.bodyFrames[i] == 5 || this.owner.bodyFrames[i] == 6) {
                        this.frameSequence[i] = 2;
                    }
                }
            }
        }
    }

    /**
     * Moves the effect onto the holder's hand for body frames 3 to 6, using a separate offset pair
     * for facing 0 and for other facings; any other body frame or a null holder leaves the
     * position unchanged.
     */
    private void attachTo(final MapObject holder) {
        if (holder != null) {
            if (holder.currentFrame == 3) {
                if (this.facingA == 0) {
                    this.posX = holder.posX - this.offsetX3 - 13;
                    this.posY = holder.posY - this.offsetY3 - 14;
                    return;
                }
                this.posX = holder.posX - this.offsetX3 + 13;
                this.posY = holder.posY - this.offsetY3 - 14;
                return;
            }
            if (holder.currentFrame == 4) {
                if (this.facingA == 0) {
                    this.posX = holder.posX - this.offsetX3 + 7;
                    this.posY = holder.posY - this.offsetY3 - 28;
                    return;
                }
                this.posX = holder.posX - this.offsetX3 - 8;
                this.posY = holder.posY - this.offsetY3 - 28;
                return;
            }
            if (holder.currentFrame == 5) {
                if (this.facingA == 0) {
                    this.posX = holder.posX - this.offsetX3 + 17;
                    this.posY = holder.posY - this.offsetY3 - 6;
                    return;
                }
                this.posX = holder.posX - this.offsetX3 - 18;
                this.posY = holder.posY - this.offsetY3 - 6;
                return;
            }
            if (holder.currentFrame == 6) {
                if (this.facingA == 0) {
                    this.posX = holder.posX - this.offsetX3 + 19;
                    this.posY = holder.posY - this.offsetY3 - 5;
                    return;
                }
                this.posX = holder.posX - this.offsetX3 - 20;
                this.posY = holder.posY - this.offsetY3 - 5;
            }
        }
    }

    /**
     * A hit ends the effect at once by setting active.
     */
    @Override
    public final void onHit() {
        this.active = true;
    }

    /**
     * Spawns eight line bolts around the origin held in offsetY and zOrder. The four sectors run 5
     * to 40, 50 to 85, 95 to 130 and 140 to 175 degrees, and each sector's bolt gets a partner
     * pointing roughly the opposite way with the same length, step and thickness. Both endpoints
     * lie on the bolt's ray, the far one length plus gap units out and the near one gap units out.
     */
    private void spawnBolts(final int speed, final int minLength, int maxLength, final int kindRange) {
        // Clearing only on tick -1 covers the call from initByType; respawns from update run after
        // the update loop has already removed every bolt.
        if (this.tick == -1) {
            this.bolts.clear();
        }
        this.boltColors = new int[4];
        if (maxLength <= minLength) {
            maxLength = minLength + 1;
        }
        for (int i = 0; i < 4; ++i) {
            // Each sector colour comes from a random entry of the chosen palette half the time,
            // otherwise from its third entry.
            if (GameUtils.randomInt(2) == 0) {
                this.boltColors[i] = SkillEffect2.palettes[this.paletteIndex][GameUtils.randomInt(3)];
            } else {
                this.boltColors[i] = SkillEffect2.palettes[this.paletteIndex][2];
            }
        }
        // each quarter gets a bolt and a second one pointing the opposite way
        for (int i = 0; i < 4; ++i) {
            Bolt bolt = new Bolt();
            final int fromAngle = 5 + i * 45;
            int toAngle = 45 + i * 45 - 5;
            if (toAngle <= fromAngle) {
                toAngle = fromAngle + 1;
            }
            final int length = GameUtils.randomInRange(minLength, maxLength);
            final int step = GameUtils.randomInRange(speed, speed + 3);
            final int rawAngle = GameUtils.randomInRange(fromAngle, toAngle);
            final int gap = GameUtils.randomInRange(13, 23);
            final boolean thick = GameUtils.randomInt(4) == 0;
            final int angle = GameUtils.normalizeAngle(rawAngle % 360);
            bolt.setup(this.offsetY - GameUtils.sin(angle) * (length + gap), this.zOrder - GameUtils.cos(angle) * (length + gap), this.offsetY - GameUtils.sin(angle) * gap, this.zOrder - GameUtils.cos(angle) * gap, GameUtils.sin(angle) * step,
                    GameUtils.cos(angle) * step, thick);
            // With kindRange above zero each bolt carries a random kind from 0 to kindRange - 1,
            // which drawShards uses to pick between sprites and a line.
            if (kindRange > 0) {
                bolt.colorIndex = GameUtils.randomInt(kindRange);
            }
            this.bolts.add(bolt);
            bolt = new Bolt();
            final int opposite = GameUtils.normalizeAngle((angle + (180 + GameUtils.randomSigned(2, 5))) % 360);
            bolt.setup(this.offsetY - GameUtils.sin(opposite) * (length + gap), this.zOrder - GameUtils.cos(opposite) * (length + gap), this.offsetY - GameUtils.sin(opposite) * gap, this.zOrder - GameUtils.cos(opposite) * gap,
                    GameUtils.sin(opposite) * step, GameUtils.cos(opposite) * step, thick);
            if (kindRange > 0) {
                bolt.colorIndex = GameUtils.randomInt(kindRange);
            }
            this.bolts.add(bolt);
        }
    }

    /**
     * Draws each bolt as a line in thousandths converted to pixels, coloured by its sector; thick
     * bolts get a second line one pixel to the right.
     */
    private void drawBolts(final ScaledGraphics g) {
        for (int i = 0; i < this.bolts.size(); ++i) {
            final Bolt bolt = (Bolt) this.bolts.get(i);
            if (bolt != null) {
                int color = 0;
                if (i / 2 < this.boltColors.length) {
                    color = this.boltColors[i / 2];
                }
                g.setColor(color);
                g.drawLine(bolt.x1 / 1000, bolt.y1 / 1000, bolt.x2 / 1000, bolt.y2 / 1000);
                if (bolt.doubleLine) {
                    g.drawLine(bolt.x1 / 1000 + 1, bolt.y1 / 1000, bolt.x2 / 1000 + 1, bolt.y2 / 1000);
                }
            }
        }
    }

    /**
     * Spawns ten ring bolts, a bolt and its opposite partner in each of five 36-degree sectors
     * such as 5 to 31 and 41 to 67. Thick bolts use sprite and thin ones altSprite, each waits a
     * random 0 to 9 ticks before moving, and about one in four uses frameSetA.
     */
    private void spawnRing(final int speed, final int minLength, int maxLength) {
        if (this.tick == -1) {
            this.bolts.clear();
        }
        if (maxLength <= minLength) {
            maxLength = minLength + 1;
        }
        for (int i = 0; i < 5; ++i) {
            Bolt bolt = new Bolt();
            final int fromAngle = 5 + i * 36;
            int toAngle = 36 + i * 36 - 5;
            if (toAngle <= fromAngle) {
                toAngle = fromAngle + 1;
            }
            final int length = GameUtils.randomInRange(minLength, maxLength);
            final int step = GameUtils.randomInRange(speed, speed + 3);
            final int rawAngle = GameUtils.randomInRange(fromAngle, toAngle);
            final int gap = GameUtils.randomInRange(13, 23);
            final boolean thick = GameUtils.randomInt(4) == 0;
            final int angle = GameUtils.normalizeAngle(rawAngle % 360);
            bolt.setup(this.offsetY - GameUtils.sin(angle) * (length + gap), this.zOrder - GameUtils.cos(angle) * (length + gap), this.offsetY - GameUtils.sin(angle) * gap, this.zOrder - GameUtils.cos(angle) * gap, GameUtils.sin(angle) * step,
                    GameUtils.cos(angle) * step, thick);
            if (thick) {
                bolt.sprite = this.sprite;
            } else {
                bolt.sprite = this.altSprite;
            }
            bolt.life = GameUtils.randomInt(10);
            bolt.frames = GameUtils.randomInt(4) == 0 ? this.frameSetA : this.frameSetB;
            this.bolts.add(bolt);
            bolt = new Bolt();
            final int opposite = GameUtils.normalizeAngle((angle + (180 + GameUtils.randomSigned(2, 5))) % 360);
            bolt.setup(this.offsetY - GameUtils.sin(opposite) * (length + gap), this.zOrder - GameUtils.cos(opposite) * (length + gap), this.offsetY - GameUtils.sin(opposite) * gap, this.zOrder - GameUtils.cos(opposite) * gap,
                    GameUtils.sin(opposite) * step, GameUtils.cos(opposite) * step, thick);
            if (thick) {
                bolt.sprite = this.sprite;
            } else {
                bolt.sprite = this.altSprite;
            }
            bolt.life = GameUtils.randomInt(10);
            bolt.frames = GameUtils.randomInt(4) == 0 ? this.frameSetA : this.frameSetB;
            this.bolts.add(bolt);
        }
    }

    /**
     * Draws each ring bolt's sprite at its far endpoint once it has waited past its own life,
     * cycling through its frame array by the bolt's tick.
     */
    private void drawOrbs(final ScaledGraphics g) {
        for (int i = 0; i < this.bolts.size(); ++i) {
            final Bolt bolt = (Bolt) this.bolts.get(i);
            if (bolt != null && bolt.tick > bolt.life && bolt.sprite != null) {
                bolt.sprite.drawFrame(bolt.frames[bolt.tick % bolt.frames.length], bolt.x1 / 1000, bolt.y1 / 1000, this.facingA, 3, g);
            }
        }
    }

    /**
     * Returns the effect id started where a thrown particle hits a blocked tile: 139 on tileset 7
     * and 138 otherwise.
     */
    public static short pickSpriteId() {
        int spriteId = 138;
        if (GameCanvas.tileMap.tilesetId == 7) {
            spriteId = 139;
        }
        return (short) spriteId;
    }

    /**
     * Spawns 7 to 15 sparks with their own sprites; variant 1, 2 or 3 picks one sprite, and
     * variant 0 mixes them. variant must be 0 to 3, since the sprite is read right after the
     * choice.
     */
    private void spawnSparks() {
        final int count = GameUtils.randomInRange(7, 15);
        this.lifeFrames = GameUtils.randomInRange(15, 20);
        for (int i = 0; i < count; ++i) {
            final Particle particle = new Particle();
            particle.x = this.posX + GameUtils.randomNonZero(4);
            particle.y = this.posY + GameUtils.randomNonZero(5);
            if (this.variant == 0) {
                final int roll = GameUtils.randomInt(20);
                // Of the rolls 0 to 19, the seven multiples of 3 give sprite 183, 4, 8 and 16 give
                // 182, and the other ten give 181.
                if (roll % 3 == 0) {
                    particle.effect = new TileSprite(183);
                } else if (roll % 4 == 0) {
                    particle.effect = new TileSprite(182);
                } else {
                    particle.effect = new TileSprite(181);
                }
            } else if (this.variant == 1) {
                particle.effect = new TileSprite(181);
            } else if (this.variant == 2) {
                particle.effect = new TileSprite(182);
            } else if (this.variant == 3) {
                particle.effect = new TileSprite(183);
            }
            particle.frame = GameUtils.randomInt(particle.effect.frameCount);
            particle.velocityY = -GameUtils.randomInRange(5, 7);
            particle.velocityX = GameUtils.randomNonZero(3);
            if (i % 2 == 0) {
                particle.velocityX = -particle.velocityX;
            }
            this.particles.add(particle);
        }
    }

    /**
     * Draws each spark with its own sprite; in the last third of the life, measured from
     * (lifeFrames / 3) * 2, a spark on frame 0 switches to frame 3. With lifeFrames 18 the switch
     * happens from tick 12.
     */
    private void drawParticles(final ScaledGraphics g) {
        for (int i = 0; i < this.particles.size(); ++i) {
            final Particle particle = (Particle) this.particles.get(i);
            TileSprite effect;
            int frame;
            if (this.tick < this.lifeFrames / 3 << 1) {
                if (particle.effect == null) {
                    continue;
                }
                effect = particle.effect;
                frame = particle.frame;
            } else {
                if (particle.effect == null) {
                    continue;
                }
                effect = particle.effect;
                if (particle.frame == 0) {
                    frame = 3;
                } else {
                    frame = particle.frame;
                }
            }
            effect.drawFrame(frame, particle.x, particle.y, 0, 3, g);
        }
    }

    /**
     * Draws type 156 bolts by kind: kinds 0 to 3 use sprite, 4 to 7 use trailAnim, and 8 and 9 are
     * drawn as coloured lines like drawBolts.
     */
    private void drawShards(final ScaledGraphics g) {
        for (int i = 0; i < this.bolts.size(); ++i) {
            final Bolt bolt = (Bolt) this.bolts.get(i);
            if (bolt != null) {
                if (bolt.colorIndex < 4) {
                    this.sprite.drawFrameAt(bolt.tick % this.sprite.frameCount, bolt.x1 / 1000, bolt.y1 / 1000, 0, 3, g);
                } else if (bolt.colorIndex < 8) {
                    this.trailAnim.drawFrameAt(bolt.tick % this.trailAnim.frameCount, bolt.x1 / 1000, bolt.y1 / 1000, 0, 3, g);
                } else {
                    int color = 0;
                    if (i / 2 < this.boltColors.length) {
                        color = this.boltColors[i / 2];
                    }
                    g.setColor(color);
                    g.drawLine(bolt.x1 / 1000, bolt.y1 / 1000, bolt.x2 / 1000, bolt.y2 / 1000);
                    if (bolt.doubleLine) {
                        g.drawLine(bolt.x1 / 1000 + 1, bolt.y1 / 1000, bolt.x2 / 1000 + 1, bolt.y2 / 1000);
                    }
                }
            }
        }
    }

    /**
     * Spawns one to three rising debris particles with one of two sprites chosen at random; update
     * removes them once they pass targetY, 50 pixels above the start.
     */
    private void spawnDebris() {
        this.lifeFrames = GameUtils.randomInRange(23, 27);
        final int count = GameUtils.randomInRange(1, 3);
        this.targetY = this.posY - 50;
        for (int i = 0; i < count; ++i) {
            final Particle particle = new Particle();
            particle.x = this.posX + GameUtils.randomNonZero(15);
            particle.y = this.posY + GameUtils.randomNonZero(8);
            if (GameUtils.randomInt(10) % 2 == 0) {
                particle.effect = new TileSprite(157);
            } else {
                particle.effect = new TileSprite(158);
            }
            particle.startFrame = GameUtils.randomInt(2);
            particle.velocityY = -GameUtils.randomInRange(1, 3);
            this.particles.add(particle);
        }
    }

    /**
     * Draws each debris particle with its own sprite at three ticks per frame based on its age.
     */
    private void drawSprites(final ScaledGraphics g) {
        for (int i = 0; i < this.particles.size(); ++i) {
            final Particle particle = (Particle) this.particles.get(i);
            if (particle.effect != null) {
                particle.effect.drawFrame(particle.age / 3 % particle.effect.frameCount, particle.x, particle.y, 0, 33, g);
            }
        }
    }

    /**
     * Looks up a sprite id for an index from 0 to 61; any other index returns 73.
     */
    public static short spriteIdFor(final int index) {
        if (index == 0) {
            return 74;
        }
        if (index == 1) {
            return 73;
        }
        if (index == 2) {
            return 74;
        }
        if (index == 3) {
            return 74;
        }
        if (index == 4) {
            return 75;
        }
        if (index == 5) {
            return 72;
        }
        if (index == 6) {
            return 67;
        }
        if (index == 7) {
            return 67;
        }
        if (index == 8) {
            return 72;
        }
        if (index == 9) {
            return 70;
        }
        if (index == 10) {
            return 69;
        }
        if (index == 11) {
            return 69;
        }
        if (index == 12) {
            return 69;
        }
        if (index == 13) {
            return 69;
        }
        if (index == 14) {
            return 71;
        }
        if (index == 15) {
            return 71;
        }
        if (index == 16) {
            return 75;
        }
        if (index == 17) {
            return 74;
        }
        if (index == 18) {
            return 71;
        }
        if (index == 19) {
            return 70;
        }
        if (index == 20) {
            return 73;
        }
        if (index == 21) {
            return 66;
        }
        if (index == 22) {
            return 66;
        }
        if (index == 23) {
            return 71;
        }
        if (index == 24) {
            return 67;
        }
        if (index == 25) {
            return 69;
        }
        if (index == 26) {
            return 66;
        }
        if (index == 27) {
            return 73;
        }
        if (index == 28) {
            return 70;
        }
        if (index == 29) {
            return 74;
        }
        if (index == 30) {
            return 73;
        }
        if (index == 31) {
            return 74;
        }
        if (index == 32) {
            return 73;
        }
        if (index == 33) {
            return 66;
        }
        if (index == 34) {
            return 73;
        }
        if (index == 35) {
            return 73;
        }
        if (index == 36) {
            return 73;
        }
        if (index == 37) {
            return 69;
        }
        if (index == 38) {
            return 68;
        }
        if (index == 39) {
            return 76;
        }
        if (index == 40) {
            return 67;
        }
        if (index == 41) {
            return 87;
        }
        if (index == 42) {
            return 87;
        }
        if (index == 43) {
            return 87;
        }
        if (index == 44) {
            return 82;
        }
        if (index == 45) {
            return 84;
        }
        if (index == 46) {
            return 78;
        }
        if (index == 47) {
            return 80;
        }
        if (index == 48) {
            return 77;
        }
        if (index == 49) {
            return 77;
        }
        if (index == 50) {
            return 86;
        }
        if (index == 51) {
            return 77;
        }
        if (index == 52) {
            return 78;
        }
        if (index == 53) {
            return 82;
        }
        if (index == 54) {
            return 82;
        }
        if (index == 55) {
            return 79;
        }
        if (index == 56) {
            return 82;
        }
        if (index == 57) {
            return 80;
        }
        if (index == 58) {
            return 78;
        }
        if (index == 59) {
            return 77;
        }
        if (index == 60) {
            return 87;
        }
        if (index == 61) {
            return 82;
        }
        return 73;
    }
}
