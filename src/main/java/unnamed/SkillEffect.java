/*
 * Runs one skill animation from creation to impact. The constructor takes an effect type, places
 * the effect relative to its caster or an explicit start point, and picks a target from the victim
 * or the first list entry. It then prepares sprites and particles for that type. advance moves the
 * effect one tick at a time and paint draws the same state. onHit ends it and applies damage and
 * hit effects through damageTarget and applyEffectList, unless the shot missed or the damage was
 * already dealt. The field frameCount holds the effect type in every one of these passes.
 */
package unnamed;

import com.team.supertictactoe.Config;
import com.team.supertictactoe.GameMidlet;

/**
 * Extends Projectile and reuses its inherited fields with meanings that change by type. For
 * example, offsetY and zOrder hold a path end point for type 6, an owner landing spot for type 18,
 * and a thousandths x plus a plain y for type 100. spriteIndex can hold an impact effect id, a
 * landing tick, or a count of landed particles. Before changing one type's use of a field, check
 * every other case that reads it.
 */
public final class SkillEffect
        extends Projectile {
    /**
     * Public static table of short triples, one row per index. Row 0 is an empty array, so code
     * that reads three values from a row must use an index of at least 1.
     */
    public static short[][] frameSizes = new short[][]{{},
            {50, 36, 5},
            {22, 22, 4},
            {14, 14, 4},
            {29, 27, 4},
            {15, 14, 4},
            {26, 26, 4},
            {17, 17, 3},
            {13, 13, 4},
            {28, 24, 6},
            {17, 17, 3},
            {13, 13, 4},
            {28, 24, 6},
            {26, 26, 4},
            {50, 36, 5},
            {26, 26, 4},
            {19, 19, 6},
            {13, 13, 4},
            {27, 27, 6},
            {19, 19, 6},
            {13, 13, 4},
            {26, 26, 4},
            {27, 27, 6},
            {32, 32, 8},
            {8, 8, 6},
            {25, 25, 5},
            {11, 11, 6},
            {11, 11, 6},
            {27, 27, 5},
            {27, 27, 5},
            {22, 22, 5},
            {26, 26, 4},
            {25, 25, 5},
            {32, 32, 10},
            {32, 32, 3},
            {32, 32, 8},
            {30, 30, 3},
            {38, 49, 2},
            {36, 39, 2},
            {64, 11, 4},
            {45, 45, 3},
            {27, 55, 2},
            {10, 10, 4},
            {24, 22, 5},
            {32, 42, 3},
            {34, 34, 4},
            {17, 17, 3},
            {17, 17, 3},
            {17, 17, 1},
            {8, 8, 6},
            {16, 16, 5},
            {15, 15, 4},
            {12, 12, 8},
            {20, 77, 1},
            {25, 14, 2},
            {42, 30, 5},
            {45, 45, 6},
            {9, 9, 8},
            {9, 9, 8},
            {9, 9, 8},
            {9, 9, 8},
            {9, 9, 8},
            {9, 9, 8},
            {9, 9, 8},
            {9, 9, 8},
            {9, 9, 8},
            {9, 9, 8},
            {9, 9, 8},
            {9, 9, 8},
            {11, 14, 8},
            {9, 11, 8},
            {20, 20, 3},
            {32, 23, 2},
            {12, 12, 3},
            {16, 16, 4},
            {31, 28, 4},
            {40, 30, 6},
            {32, 29, 6},
            {16, 20, 6},
            {36, 28, 5},
            {58, 15, 1},
            {74, 18, 1},
            {23, 15, 1},
            {76, 15, 1},
            {87, 18, 1},
            {25, 25, 5},
            {19, 19, 6},
            {19, 19, 6},
            {19, 19, 6},
            {19, 19, 6},
            {16, 16, 4},
            {16, 16, 4},
            {17, 23, 4},
            {17, 23, 4},
            {19, 16, 4},
            {19, 16, 4},
            {23, 35, 3},
            {34, 17, 2},
            {25, 24, 2},
            {36, 24, 3},
            {18, 28, 3},
            {24, 38, 6},
            {7, 7, 2},
            {7, 7, 4},
            {7, 7, 4},
            {32, 28, 4},
            {13, 13, 4},
            {16, 32, 5},
            {16, 32, 4},
            {16, 32, 4},
            {32, 32, 2},
            {32, 32, 4},
            {32, 32, 5},
            {32, 32, 2},
            {32, 32, 2},
            {13, 13, 4},
            {26, 21, 3},
            {34, 28, 4},
            {17, 17, 3},
            {23, 37, 4},
            {22, 26, 5},
            {22, 19, 4},
            {40, 40, 4},
            {42, 51, 5},
            {13, 13, 4},
            {8, 7, 6},
            {8, 7, 6},
            {8, 7, 6},
            {24, 31, 9},
            {22, 16, 6},
            {23, 35, 6},
            {12, 27, 4},
            {27, 27, 3},
            {33, 33, 2},
            {42, 30, 5},
            {13, 13, 4},
            {13, 13, 4},
            {13, 13, 4},
            {13, 13, 4},
            {22, 22, 9},
            {22, 22, 9},
            {27, 27, 4},
            {18, 15, 3},
            {18, 15, 3},
            {15, 32, 4},
            {14, 14, 4},
            {34, 34, 4},
            {29, 29, 8},
            {34, 34, 4},
            {17, 17, 6},
            {45, 32, 5},
            {45, 45, 4},
            {52, 33, 7},
            {46, 54, 4},
            {14, 26, 4},
            {16, 26, 4},
            {21, 21, 4},
            {24, 10, 2},
            {3, 16, 5},
            {3, 15, 3},
            {12, 16, 4},
            {26, 30, 1},
            {4, 18, 2},
            {24, 15, 4},
            {30, 25, 3},
            {21, 16, 4},
            {26, 13, 4},
            {26, 15, 4},
            {20, 10, 4},
            {25, 16, 4},
            {10, 30, 1},
            {4, 6, 2},
            {20, 25, 4},
            {20, 25, 4},
            {40, 40, 4},
            {40, 40, 4},
            {40, 40, 4},
            {35, 35, 2},
            {35, 35, 2},
            {25, 25, 2},
            {25, 25, 2},
            {13, 16, 6},
            {9, 9, 5},
            {9, 9, 5},
            {9, 9, 5},
            {16, 16, 2},
            {20, 19, 2},
            {8, 8, 6},
            {26, 19, 6},
            {20, 20, 4},
            {20, 20, 2},
            {12, 12, 5},
            {20, 77, 1},
            {19, 12, 2},
            {25, 25, 2},
            {12, 12, 2},
            {16, 12, 5},
            {21, 34, 8},
            {65, 19, 1},
            {11, 11, 4},
            {11, 15, 3},
            {17, 5, 2},
            {106, 30, 1},
            {77, 28, 1},
            {38, 24, 1},
            {71, 28, 1},
            {24, 10, 2},
            {12, 27, 4},
            {19, 19, 6},
            {19, 19, 6}};
    /**
     * Age-to-frame lookup. initWave and initFollower replace this default ten-byte array with
     * their own sequences, and drawWave reads it by particle age to choose the frame for each wave
     * particle.
     */
    private byte[] frameIndices = new byte[10];
    /**
     * Ticks per animation frame for the types that divide tick or age by it. It starts at 1 and
     * many types set it to 2, 3 or 4. Example: with 3 and a 5-frame sprite, tick 7 shows frame 7 /
     * 3 % 5 = 2, and tick 15 wraps back to frame 0.
     */
    private int frameInterval;
    /**
     * Ground line found by type 21: the y of the first walkable position below the target. It
     * stays -1 if the downward search finds none within a screen height. paint clips type 21 to
     * the area above this line, so the sprite appears to rise out of it.
     */
    private int groundY = -1;
    /**
     * Per-type displacement from the caster, chosen and mirrored by facing in the constructor and
     * added once to the start position. Types 46, 47 and 116 also add it to the position on every
     * tick before their delay ends, so there it also works as a drift velocity. Type 35 uses it to
     * mirror its path through the start point.
     */
    private int offsetX2;
    private int offsetY2;
    /**
     * Shared cursor into spreadOffsets. applyEffectList resets it to 0 on every call and moves it
     * on once per slot. The fifth slot therefore uses the zero pair, and a sixth wraps back to
     * (-10, -15).
     */
    private static int spreadIndex = 0;
    /**
     * Offsets from the victim's x and top (posY minus height) where each status slot's effect
     * appears. The last row is created by new int[2] and so is {0, 0}.
     */
    private static int[][] spreadOffsets = new int[][]{{-10, -15}, {10, -5}, {-10, -5}, {10, -10}, new int[2]};
    /**
     * Deadline for the follower type, in the same units as GameCanvas.lastTickTime. While
     * restarting is true, it is pushed to the current time plus 500 on every tick. Once restarting
     * is cleared, its distance from the current time picks the shake, idle or expiry phase.
     */
    private long expireTime;
    /**
     * Monster that the follower type updates and renders in place of a sprite. It starts offsetY2
     * below the effect and climbs 2 pixels per tick until it is level with it.
     */
    private Monster attachedSprite;
    /**
     * When true, the next onHit call only rewinds tick to 0 and clears this flag; it does not end
     * the effect. The follower, wisp and orbiter types set it at init, so they survive the first
     * onHit and end only on a later one or by their own rules.
     */
    private boolean restarting = false;
    /**
     * Id passed by the creator. If it is -1 and the owner is null, setup is skipped entirely.
     * updateFlash also ends a flash whose id is -1 once ten ticks have passed.
     */
    private int effectId;
    /**
     * Width in pixels over which the wave and wisp types lay out their particles. It comes from
     * the spread argument and is clamped to 0 when that is not positive.
     */
    private int spawnGap;
    /**
     * Direction multiplier, +1 or -1, derived from facingA or facingB. Particles are laid out by
     * multiplying their spacing by it, so all of them fall on one side of the effect.
     */
    private int sign;
    /**
     * Reveal state for type 96, kept together with revealTimer. advance moves only particles up to
     * index visibleCount and paint draws only up to that index. Because revealTimer counts calls,
     * visibleCount grows by one on every fifth call that reaches the hidden part of the list.
     */
    private int visibleCount;
    private int revealTimer;
    private int originX;
    /**
     * When true, onHit applies no damage. The constructor sets it only when the source is
     * GameScreen2.currentMap while the world screen is showing. Types 14, 75, 76 and 66 set it
     * after damaging target by target, so onHit does not damage everyone a second time.
     */
    private boolean damageDone;
    /**
     * True when the constructor found no target or an empty target list. onHit then neither
     * damages nor notifies anyone. updateSpawn checks it to decide how to end.
     */
    private boolean missed;
    private boolean attached;

    /**
     * Builds an effect of the given type. range seeds shootY and spread seeds spawnGap. startX and
     * startY replace the caster's position when startX is non-zero, and targetList supplies the
     * entries to damage. Any exception thrown during setup is caught inside the constructor, so
     * the object is still created with whatever fields were set before the exception.
     */
    public SkillEffect(int effectId, int type, int range, MapObject caster, MapObject victim, VectorList targetList, int startX, int startY, int spread) {
        // The effect starts inactive, unexploded and visible. paint draws nothing while tick is
        // -1, which the setup below assigns; advance then raises it to 0 on its first call.
        this.active = false;
        this.exploded = false;
        this.visible = true;
        this.restarting = false;
        try {
            this.effectId = effectId;
            MapObject source = caster;
            // The type argument is stored in frameCount. Every switch in this class dispatches on
            // that field, not on the sprite's own frame count.
            this.frameCount = type;
            this.owner = source;
            this.fireList = targetList;
            // With no effect id and no owner, nothing below runs: position, target, facing and
            // type state all stay at their defaults.
            if (this.effectId != -1 || this.owner != null) {
                if (source != null) {
                    // facingDir 0 selects the first value of each pair below, and any other value
                    // mirrors x. Example: type 4 with facingDir 0 starts 10 right of and 10 above
                    // the caster; otherwise it starts 15 left and 10 above. Types not listed keep
                    // offsets of 0.
                    byte by = (byte) source.facingDir;
                    switch (this.frameCount) {
                        case 0:
                        case 2:
                        case 62:
                        case 63:
                        case 83:
                        case 84: {
                            this.offsetX2 = 0;
                            this.offsetY2 = 0;
                            break;
                        }
                        case 1:
                        case 7:
                        case 52:
                        case 53:
                        case 54:
                        case 55: {
                            if (by == 0) {
                                this.offsetX2 = 7;
                                this.offsetY2 = -7;
                                break;
                            }
                            this.offsetX2 = -8;
                            this.offsetY2 = -7;
                            break;
                        }
                        case 3:
                        case 14:
                        case 73:
                        case 74:
                        case 75:
                        case 76: {
                            if (by == 0) {
                                this.offsetX2 = 5;
                            } else {
                                this.offsetX2 = -5;
                            }
                            this.offsetY2 = -7;
                            break;
                        }
                        case 4: {
                            if (by == 0) {
                                this.offsetX2 = 10;
                                this.offsetY2 = -10;
                                break;
                            }
                            this.offsetX2 = -15;
                            this.offsetY2 = -10;
                            break;
                        }
                        case 5: {
                            if (by == 0) {
                                this.offsetX2 = 16;
                                this.offsetY2 = -7;
                                break;
                            }
                            this.offsetX2 = -17;
                            this.offsetY2 = -7;
                            break;
                        }
                        case 6: {
                            if (by == 0) {
                                this.offsetX2 = 20;
                                this.offsetY2 = -7;
                                break;
                            }
                            this.offsetX2 = -20;
                            this.offsetY2 = -7;
                            break;
                        }
                        case 8:
                        case 56:
                        case 57: {
                            if (by == 0) {
                                this.offsetX2 = 8;
                                this.offsetY2 = -8;
                                break;
                            }
                            this.offsetX2 = -9;
                            this.offsetY2 = -8;
                            break;
                        }
                        case 9:
                        case 58:
                        case 59: {
                            this.offsetX2 = 0;
                            this.offsetY2 = -7;
                            break;
                        }
                        case 10:
                        case 60:
                        case 61: {
                            if (by == 0) {
                                this.offsetX2 = 8;
                                this.offsetY2 = -6;
                                break;
                            }
                            this.offsetX2 = -9;
                            this.offsetY2 = -6;
                            break;
                        }
                        case 11:
                        case 85:
                        case 86: {
                            if (by == 0) {
                                this.offsetX2 = 20;
                                this.offsetY2 = -10;
                                break;
                            }
                            this.offsetX2 = -20;
                            this.offsetY2 = -10;
                            break;
                        }
                        case 12:
                        case 89:
                        case 90: {
                            this.offsetX2 = 0;
                            this.offsetY2 = 4;
                            break;
                        }
                        // Types 18, 64 and 65 set only the vertical offset. offsetX2 keeps its
                        // default of 0, so the effect starts directly above the caster's x
                        // whichever way the caster faces.
                        case 18:
                        case 64:
                        case 65: {
                            this.offsetY2 = -6;
                            break;
                        }
                        case 19:
                        case 66:
                        case 67: {
                            if (by == 0) {
                                this.offsetX2 = 9;
                            } else {
                                this.offsetX2 = -9;
                            }
                            this.offsetY2 = -10;
                            break;
                        }
                        case 24:
                        case 25:
                        case 26:
                        case 27:
                        case 101:
                        case 102:
                        case 103:
                        case 104: {
                            if (by == 0) {
                                this.offsetX2 = 5;
                                this.offsetY2 = -5;
                                break;
                            }
                            this.offsetX2 = -5;
                            this.offsetY2 = -5;
                            break;
                        }
                        case 28: {
                            if (by == 0) {
                                this.offsetX2 = 10;
                                this.offsetY2 = 5;
                                break;
                            }
                            this.offsetX2 = -10;
                            this.offsetY2 = 5;
                            break;
                        }
                        case 113:
                        case 114:
                        case 117: {
                            if (by == 0) {
                                this.offsetX2 = 10;
                                this.offsetY2 = 5;
                                break;
                            }
                            this.offsetX2 = -10;
                            this.offsetY2 = 5;
                            break;
                        }
                        case 29: {
                            if (by == 0) {
                                this.offsetX2 = 10;
                                this.offsetY2 = 5;
                                break;
                            }
                            this.offsetX2 = -10;
                            this.offsetY2 = 5;
                            break;
                        }
                        case 30: {
                            if (by == 0) {
                                this.offsetX2 = 10;
                                this.offsetY2 = 5;
                                break;
                            }
                            this.offsetX2 = -10;
                            this.offsetY2 = 5;
                            break;
                        }
                        case 31: {
                            if (by == 0) {
                                this.offsetX2 = 10;
                                this.offsetY2 = 5;
                                break;
                            }
                            this.offsetX2 = -10;
                            this.offsetY2 = 5;
                            break;
                        }
                        case 32: {
                            if (by == 0) {
                                this.offsetX2 = 10;
                                this.offsetY2 = 5;
                                break;
                            }
                            this.offsetX2 = -10;
                            this.offsetY2 = 5;
                            break;
                        }
                        case 33: {
                            if (by == 0) {
                                this.offsetX2 = 10;
                                this.offsetY2 = 5;
                                break;
                            }
                            this.offsetX2 = -10;
                            this.offsetY2 = 5;
                            break;
                        }
                        case 37: {
                            if (by == 0) {
                                this.offsetX2 = 10;
                                this.offsetY2 = 5;
                                break;
                            }
                            this.offsetX2 = -10;
                            this.offsetY2 = 5;
                            break;
                        }
                        case 39: {
                            if (by == 0) {
                                this.offsetX2 = 10;
                                this.offsetY2 = 5;
                                break;
                            }
                            this.offsetX2 = -10;
                            this.offsetY2 = 5;
                            break;
                        }
                        case 44: {
                            if (by == 0) {
                                this.offsetX2 = 10;
                                this.offsetY2 = 5;
                                break;
                            }
                            this.offsetX2 = -10;
                            this.offsetY2 = 5;
                            break;
                        }
                        case 45: {
                            if (by == 0) {
                                this.offsetX2 = 10;
                                this.offsetY2 = 5;
                                break;
                            }
                            this.offsetX2 = -10;
                            this.offsetY2 = 5;
                            break;
                        }
                        case 34: {
                            if (by == 0) {
                                this.offsetX2 = 25;
                                this.offsetY2 = -30;
                                break;
                            }
                            this.offsetX2 = -25;
                            this.offsetY2 = -30;
                            break;
                        }
                        case 35: {
                            if (by == 0) {
                                this.offsetX2 = 40;
                                this.offsetY2 = -20;
                                break;
                            }
                            this.offsetX2 = -40;
                            this.offsetY2 = -20;
                            break;
                        }
                        case 46:
                        case 47:
                        case 116: {
                            if (by == 0) {
                                this.offsetX2 = 7;
                                this.offsetY2 = -7;
                                break;
                            }
                            this.offsetX2 = -7;
                            this.offsetY2 = -7;
                            break;
                        }
                        case 50:
                        case 118: {
                            if (by == 0) {
                                this.offsetX2 = 10;
                                this.offsetY2 = -5;
                                break;
                            }
                            this.offsetX2 = -10;
                            this.offsetY2 = -5;
                            break;
                        }
                        case 87:
                        case 88:
                        case 93: {
                            if (by == 0) {
                                this.offsetX2 = 9;
                            } else {
                                this.offsetX2 = -9;
                            }
                            this.offsetY2 = -5;
                            break;
                        }
                        // Type 111 reverses the usual mirroring: facingDir 0 puts the start point
                        // 15 pixels left of the caster, not right.
                        case 111: {
                            if (by == 0) {
                                this.offsetX2 = -15;
                                this.offsetY2 = -15;
                                break;
                            }
                            this.offsetX2 = 15;
                            this.offsetY2 = -15;
                            break;
                        }
                        case 115: {
                            if (by == 0) {
                                this.offsetX2 = 20;
                                this.offsetY2 = -5;
                                break;
                            }
                            this.offsetX2 = -20;
                            this.offsetY2 = -5;
                            break;
                        }
                        default:
                            break;
                    }
                }
                // tick -1 means the effect has not been advanced yet. paint skips drawing in that
                // state, and the first advance call makes it 0.
                this.tick = -1;
                this.frameInterval = 1;
                this.hitCount = 0;
                // shootY carries the range argument. Types 18, 19 and 66 fall back to a skill
                // bonus only when it is not positive, while type 8 always replaces it.
                this.shootY = range;
                // A non-zero startX creates a hidden MapObject at the start point and makes it the
                // source. The position, facing and damageDone logic below then use that point
                // instead of the caster. This object is also kept as lastTarget.
                if (startX != 0) {
                    this.lastTarget = new MapObject();
                    this.lastTarget.posX = startX;
                    this.lastTarget.posY = startY;
                    source = this.lastTarget;
                    this.lastTarget.isVisible = false;
                }
                // Each axis takes its start argument when that value is non-zero and the source's
                // coordinate otherwise. So startX 0 with startY 50 puts the effect at the caster's
                // x and at y 50 plus offsetY2.
                if (startX == 0) {
                    this.posX = source.posX + this.offsetX2;
                } else {
                    this.posX = startX + this.offsetX2;
                }
                if (startY == 0) {
                    this.posY = source.posY + this.offsetY2;
                } else {
                    this.posY = startY + this.offsetY2;
                }
                if (spread <= 0) {
                    this.spawnGap = 0;
                } else {
                    this.spawnGap = spread;
                }
                this.delayFrames = 0;
                // pivotX divides the damage that damageTarget shows and applies, and it is passed
                // to entry.onEvent. 1 leaves amounts unchanged; types 34, 111 and 15 raise it to
                // 3, and 112 and the barrage to 4.
                this.pivotX = 1;
                // damageDone is true only when the source is currentMap and the world screen is
                // showing, so onHit applies no damage for such an effect. When a start point was
                // given, source is the new hidden object, which is never currentMap, so damageDone
                // ends up false.
                if (source != null) {
                    if (source == GameScreen2.currentMap) {
                        if (GameCanvas.currentScreen == GameCanvas.gameWorld) {
                            this.damageDone = true;
                        } else {
                            this.damageDone = false;
                        }
                    } else {
                        this.damageDone = false;
                    }
                }
                // Without an explicit victim, the target is the object for the first list entry,
                // looked up by id and kind. Later entries are looked up but not kept. If the first
                // lookup fails, target stays null and setup falls through to the miss branch.
                if (victim == null) {
                    if (this.fireList != null && this.fireList.size() != 0) {
                        for (int i = 0; i < this.fireList.size(); i++) {
                            ListEntry entry = (ListEntry) this.fireList.get(i);
                            MapObject found = MapObject.findObject(entry.id, entry.kind);
                            if (found != null && i == 0) {
                                this.target = found;
                            }
                        }
                    }
                } else {
                    this.target = victim;
                }
                // facingA is 2 when the source faces 0 and 0 otherwise. With an explicit start
                // point and a target, it depends instead on which side the target lies. Example: a
                // start x of 100 and a target at x 140 give 2, and a target at x 60 gives 0.
                if (startX == 0) {
                    if (source != null) {
                        this.facingA = source.facingDir == 0 ? 2 : 0;
                    }
                } else if (this.target != null) {
                    this.facingA = this.posX <= this.target.posX ? 2 : 0;
                } else if (source != null) {
                    this.facingA = source.facingDir == 0 ? 2 : 0;
                }
                // facingB is always the opposite of facingA, so it is 2 exactly when facingA is 0.
                // Many types use facingB to pick the sign of horizontal travel and facingA as the
                // draw transform.
                this.facingB = this.facingA == 0 ? 2 : 0;
                // Full per-type setup runs only when there is a target and the list is non-empty.
                // Otherwise the else branch sets missed and prepares a harmless fly-off or ends at
                // once.
                if (this.target != null && this.fireList != null && this.fireList.size() != 0) {
                    this.missed = false;
                    switch (this.frameCount) {
                        case 0:
                        case 2:
                        case 62:
                        case 63:
                        case 83:
                        case 84: {
                            // Instant hit: a hit effect appears at the target's middle right away,
                            // and advance ends the effect on the first tick above 6. paint draws
                            // nothing for these types.
                            this.lifeFrames = 6;
                            GameScreen2.addEffect(150, this.target.posX, this.target.posY - this.target.height / 2, 0, this.facingA);
                            break;
                        }
                        case 1:
                        case 52:
                        case 53: {
                            // Type 53 uses speed 23 and a different sprite from types 1 and 52,
                            // which use 150. advance passes moveSpeed to moveTowards on every
                            // tick.
                            if (this.frameCount == 53) {
                                this.moveSpeed = 23;
                                this.sprite = new TileSprite(10);
                            } else {
                                this.moveSpeed = 150;
                                this.sprite = new TileSprite(7);
                            }
                            this.aimAt(15, this.target);
                            this.delayFrames = 4;
                            break;
                        }
                        case 3:
                        case 73:
                        case 74: {
                            // Homing bolt: frameIndex starts from the initial aim angle. advance
                            // refreshes it from aimAngle on every tick while homing.
                            this.lifeFrames = 60;
                            this.sprite = new TileSprite(19);
                            this.trailAnim = new TileSprite(20);
                            this.speedScale = 30;
                            this.initAim(false, this.owner);
                            this.frameIndex = this.angleToFrame(this.aimAngle);
                            break;
                        }
                        case 4: {
                            // spanX holds an icon id from the owner, which paint hands to
                            // BigImageLoader.drawFrame and skips when it is -1. phaseA indexes the
                            // hop tables for the main body. phaseB 0 means the effect is still
                            // travelling to the first target and 1 means secondary shots are out.
                            this.spanX = this.owner.getBackIcon(2, 3);
                            this.trailAnim = new TileSprite(4);
                            ListEntry entry = (ListEntry) this.fireList.get(0);
                            MapObject first = MapObject.findObject(entry.id, entry.kind);
                            this.aimAt(15, first);
                            this.target = first;
                            this.phaseA = 2;
                            this.phaseB = 0;
                            break;
                        }
                        case 5: {
                            this.sprite = new TileSprite(16);
                            this.trailAnim = new TileSprite(17);
                            this.aimAt(15, this.target);
                            this.delayFrames = 8;
                            break;
                        }
                        case 6: {
                            this.targetX = this.target.posX;
                            this.targetY = this.target.posY;
                            // Derives an end point at the same angle as the target and at its
                            // absolute distance, stored with x in offsetY and y in zOrder.
                            // Dividing by 1000 treats the cos and sin results as thousandths.
                            // generatePath fills the path from the start to that point, and paint
                            // draws it with paintPath.
                            int angle = GameUtils.angleOf(this.targetX - this.posX, this.targetY - this.posY);
                            int dist = GameUtils.abs(MapObject.distanceBetween(this.posX, this.posY, this.targetX, this.targetY));
                            this.offsetY = this.posX + GameUtils.cos(angle) * dist / 1000;
                            this.zOrder = this.posY + GameUtils.sin(angle) * dist / 1000;
                            this.lifeFrames = 10;
                            this.generatePath(this.posX, this.posY, this.offsetY, this.zOrder, true, 40);
                            GameScreen2.addEffect(3, this.offsetY, this.zOrder, 0, this.facingA);
                            break;
                        }
                        case 7:
                        case 54:
                        case 55: {
                            this.hopIndex = 0;
                            if (this.frameCount == 55) {
                                this.moveSpeed = 23;
                                this.sprite = new TileSprite(10);
                            } else {
                                this.moveSpeed = 21;
                                this.sprite = new TileSprite(47);
                            }
                            this.retargetNext(15);
                            this.delayFrames = 7;
                            break;
                        }
                        case 8:
                        case 56:
                        case 57: {
                            if (this.frameCount == 56) {
                                this.sprite = new TileSprite(141);
                            } else if (this.frameCount == 57) {
                                this.sprite = new TileSprite(142);
                            } else {
                                this.sprite = new TileSprite(10);
                            }
                            // Type 8 ignores the range argument and always takes its reach from
                            // the bonus of the skill at slot 2 of the owner's job default ids.
                            this.shootY = Skill.findByGroup(Skill.defaultIds[this.owner.jobType][2], Skill.activeSkills).getBonusD();
                            if (this.target != null) {
                                // Aims a fixed horizontal reach along the slope toward the
                                // target's middle. rise is shootY times tan(angle), divided by
                                // 1000, and is applied up or down depending on which side the
                                // target's aim point lies. Example: shootY 100 and a tangent value
                                // of 500 give a rise of 50.
                                int aimY = this.target.posY + this.offsetY2;
                                int angle = GameUtils.normalizeAngle(GameUtils.angleOf(this.target.posX - this.posX, aimY - this.target.height / 2 - this.posY) % 360);
                                int rise = GameUtils.abs(this.shootY * GameUtils.tan(angle) / 1000);
                                if (this.target != null) {
                                    if (this.posY > aimY) {
                                        this.targetY = this.posY - rise;
                                    } else if (this.posY < aimY) {
                                        this.targetY = this.posY + rise;
                                    } else {
                                        this.targetY = this.posY;
                                    }
                                }
                                // The end x lies shootY to one side of the effect, left when
                                // facingB is 2 and right otherwise, wherever the target's x is.
                                // The shot therefore always travels the full reach.
                                this.targetX = this.posX + (this.facingB == 2 ? -this.shootY : this.shootY);
                            }
                            this.aimAt(15, null);
                            this.delayFrames = 7;
                            break;
                        }
                        case 9:
                        case 58:
                        case 59: {
                            this.delayFrames = 5;
                            break;
                        }
                        case 10:
                        case 60:
                        case 61: {
                            this.sprite = new TileSprite(46);
                            this.aimAt(15, this.target);
                            GameScreen2.addEffectOn(27, 0, this.posX, this.posY, this.target, 0, this.facingA, 0);
                            this.delayFrames = 16;
                            break;
                        }
                        case 11:
                        case 85:
                        case 86: {
                            // The wave runs at the target's height unless Checks reports the
                            // target's subtype as flying. Three particles are laid 10 pixels apart
                            // in the sign direction, and each lives twice the sprite's frame
                            // count, so every particle plays the animation once at two ticks per
                            // frame.
                            if (!Checks.isFlyingType(this.target.subType)) {
                                this.posY = this.target.posY + this.offsetY2;
                            }
                            this.sprite = new TileSprite(43);
                            this.sign = this.facingA == 2 ? 1 : -1;
                            for (int i = 0; i < 3; i++) {
                                Particle particle = new Particle();
                                particle.x = this.posX + i * 10 * this.sign;
                                particle.y = this.posY;
                                particle.maxAge = 2 * this.sprite.frameCount;
                                this.pathPoints.add(particle);
                            }
                            // The shift binds looser than the addition, so with 3 particles this
                            // is (3 + 1) << 1 plus 5, giving lifeFrames 13.
                            this.lifeFrames = (this.pathPoints.size() + 1 << 1) + 5;
                            break;
                        }
                        case 12:
                        case 89:
                        case 90: {
                            this.lifeFrames = 10;
                            this.sprite = new TileSprite(37);
                            break;
                        }
                        case 13:
                        case 91:
                        case 92: {
                            this.lifeFrames = 30;
                            // spriteIndex is seeded with lifeFrames and later overwritten with the
                            // landing tick, which paint and advance measure from.
                            this.spriteIndex = this.lifeFrames;
                            this.delayFrames = 10;
                            this.sprite = new TileSprite(38);
                            this.posX = this.target.posX;
                            // fontNormal.offset is used throughout this class, together with
                            // screen sizes, as the top edge of the visible area. The weight
                            // therefore starts 35 pixels below the top of the view.
                            this.posY = MainScreen.fontNormal.offset + 35;
                            this.targetX = this.target.posX;
                            // Searches downward one tile at a time for the first walkable tile at
                            // the target's x and snaps that y down to a tile multiple. Example:
                            // with a 24-pixel tile, y 100 becomes 96. If nothing is found within a
                            // screen height, targetY keeps its previous value.
                            for (int i = 0; i < Config.screenHeight; i += TileMap.tileSize) {
                                if (GameCanvas.tileMap.isWalkable(this.target.posX, this.target.posY + i)) {
                                    this.targetY = (this.target.posY + i) / TileMap.tileSize * TileMap.tileSize;
                                    break;
                                }
                            }
                            this.setVelocity(7, this.targetX, this.targetY);
                            break;
                        }
                        case 14:
                        case 75:
                        case 76: {
                            // Types 14 and 76 release two homing particles and type 75 releases
                            // three. Each particle is given the object for list entry i % size, so
                            // with one target every particle chases it. Type 76 draws the first
                            // particle with one sprite and the rest with another.
                            int count = 2;
                            if (this.frameCount == 75) {
                                count = 3;
                            }
                            this.trailAnim = new TileSprite(20);
                            this.sprite = new TileSprite(19);
                            this.hitAnim = new TileSprite(207);
                            new TileSprite(208);
                            for (int i = 0; i < count; i++) {
                                Particle particle = new Particle();
                                particle.x = this.posX + GameUtils.randomInt(15);
                                particle.y = this.posY + GameUtils.randomInt(15);
                                particle.homingSpeed = 30;
                                particle.maxAge = 60;
                                Projectile.initParticle(true, 0, particle);
                                particle.stepIndex = this.angleToFrame(particle.heading);
                                particle.owner = ListEntry.createEntry(this.fireList, i % this.fireList.size());
                                particle.effect = new TileSprite(19);
                                if (this.frameCount == 76) {
                                    if (i == 0) {
                                        particle.effect = new TileSprite(207);
                                    } else {
                                        particle.effect = new TileSprite(208);
                                    }
                                }
                                this.pathPoints.add(particle);
                            }
                            break;
                        }
                        case 15:
                        case 77:
                        case 78: {
                            this.sprite = new TileSprite(45);
                            if (this.frameCount == 77) {
                                this.sprite = new TileSprite(147);
                            }
                            this.trailAnim = new TileSprite(39);
                            this.lifeFrames = 100;
                            this.delayFrames = 7;
                            this.spriteIndex = 0;
                            this.baseFrame = 0;
                            this.pivotX = 3;
                            // Starts above the first target and is then lifted to clear every
                            // listed target: posY becomes the smallest value of (posY minus height
                            // minus frame height) among them. Example: targets whose posY minus
                            // height are 80 and 60, with a 20-pixel frame, give posY 40.
                            this.posX = this.target.posX;
                            this.posY = this.target.posY - this.target.height - this.sprite.frameHeight;
                            for (int i = 0; i < this.fireList.size(); i++) {
                                ListEntry entry = (ListEntry) this.fireList.get(i);
                                MapObject obj = MapObject.findObject(entry.id, entry.kind);
                                int top = obj.posY - obj.height - this.sprite.frameHeight;
                                if (this.posY > top) {
                                    this.posY = top;
                                }
                            }
                            GameScreen2.addEffect(40, this.posX, this.posY, 0, this.facingA);
                            GameScreen2.addEffect(128, this.target.posX, this.target.posY, 0, this.facingA);
                            // Here exploded means the column is still working through the list.
                            // advance clears it after the last entry, and then the column runs out
                            // its remaining life.
                            this.exploded = true;
                            break;
                        }
                        case 16:
                        case 79:
                        case 80: {
                            this.lifeFrames = 5;
                            break;
                        }
                        case 17:
                        case 81:
                        case 82: {
                            this.sprite = new TileSprite(53);
                            this.delayFrames = 18;
                            // Lasts a random 15 to 20 ticks past the 18-tick delay. advance ends
                            // it on the first tick above lifeFrames.
                            this.lifeFrames = GameUtils.randomInRange(15, 20) + this.delayFrames;
                            break;
                        }
                        case 18:
                        case 64:
                        case 65: {
                            this.sprite = new TileSprite(40);
                            // When the range argument is not positive, reach comes from the bonus
                            // of the skill at slot 2 of the owner's job defaults, as it does for
                            // type 8.
                            if (this.shootY <= 0) {
                                this.shootY = Skill.findByGroup(Skill.defaultIds[this.owner.jobType][2], Skill.activeSkills).getBonusD();
                            }
                            if (this.target != null) {
                                int aimY = this.target.posY + this.offsetY2;
                                int angle = GameUtils.normalizeAngle(GameUtils.angleOf(this.target.posX - this.posX, aimY - this.target.height / 2 - this.posY) % 360);
                                int rise = GameUtils.abs(this.shootY * GameUtils.tan(angle) / 1000);
                                if (this.target != null) {
                                    if (this.posY > aimY) {
                                        this.targetY = this.posY - rise;
                                    } else if (this.posY < aimY) {
                                        this.targetY = this.posY + rise;
                                    } else {
                                        this.targetY = this.posY;
                                    }
                                }
                                // Unlike type 8, the end point is offset by half the target's
                                // height and its x is measured from the target rather than from
                                // the effect, so the dash ends shootY beyond the target.
                                this.targetY -= this.target.height / 2;
                                this.targetX = this.target.posX + (this.facingB == 2 ? -this.shootY : this.shootY);
                            }
                            this.aimAt(15, null);
                            this.delayFrames = 2;
                            // The landing spot for the hidden owner is just beyond the target on
                            // the side given by facingA. If that spot tests walkable, the owner
                            // lands on the target's x instead, and a target of type 1 supplies its
                            // spawnY as the y.
                            if (this.facingA == 0) {
                                this.offsetY = this.target.posX - this.target.width;
                            } else {
                                this.offsetY = this.target.posX + this.target.width + 5;
                            }
                            this.zOrder = this.target.posY;
                            if (GameCanvas.tileMap.isWalkable(this.offsetY, this.zOrder)) {
                                this.offsetY = this.target.posX;
                                if (this.target.type == 1) {
                                    this.zOrder = this.target.spawnY;
                                }
                            }
                            // The owner is hidden and moved at once. It is shown again when the
                            // dash overlaps the target, when it reaches its end point, or when
                            // onHit ends a dash type whose owner is still hidden.
                            this.owner.isVisible = false;
                            GameScreen2.addEffect(62, this.posX, this.posY - 6, 0, this.facingA);
                            this.owner.posX = this.offsetY;
                            this.owner.posY = this.zOrder;
                            break;
                        }
                        case 19:
                        case 67: {
                            this.lifeFrames = 30;
                            this.sprite = new TileSprite(145);
                            if (this.shootY <= 0) {
                                this.shootY = Skill.findByGroup(Skill.defaultIds[this.owner.jobType][1], Skill.activeSkills).getBonusD();
                            }
                            // Three particles share one start point and a horizontal end shootY
                            // away. The second and third wait until ages 5 and 11 and drift up and
                            // down, so the three fan out instead of overlapping.
                            for (int i = 0; i < 3; i++) {
                                Particle particle = new Particle();
                                particle.x = this.posX;
                                particle.y = this.posY;
                                particle.targetX = particle.x + (this.facingB == 0 ? this.shootY : -this.shootY);
                                particle.targetY = particle.y;
                                particle.speed = 15;
                                this.aimParticle(particle.speed, null, true, particle);
                                if (i == 1) {
                                    particle.phase = 5;
                                    particle.velocityY = -1;
                                } else if (i == 2) {
                                    particle.phase = 11;
                                    particle.velocityY = 1;
                                } else {
                                    particle.phase = 0;
                                }
                                particle.direction = this.facingB;
                                particle.moving = true;
                                particle.visible = true;
                                particle.step = 0;
                                this.pathPoints.add(particle);
                            }
                            break;
                        }
                        case 20:
                        case 68:
                        case 69: {
                            this.delayFrames = 5;
                            break;
                        }
                        case 21:
                        case 70:
                        case 72: {
                            this.sprite = new TileSprite(41);
                            this.lifeFrames = 40;
                            this.delayFrames = 5;
                            this.posX = this.target.posX;
                            // Searches down one pixel at a time for the first walkable y below the
                            // target. The pillar starts 50 pixels below that ground line and rises
                            // until its top reaches a point set by the target's top and the frame
                            // height. Because advance adds 2 to speedScale every tick, the rise
                            // accelerates.
                            for (int i = 0; i < Config.screenHeight; i++) {
                                if (GameCanvas.tileMap.isWalkable(this.target.posX, this.target.posY + i)) {
                                    this.groundY = this.target.posY + i;
                                    break;
                                }
                            }
                            this.posY = this.groundY + 50;
                            this.targetY = this.target.posY - this.target.height + this.sprite.frameHeight - 20;
                            this.speedScale = 5;
                            this.exploded = true;
                            break;
                        }
                        case 22: {
                            this.lifeFrames = 21;
                            GameScreen2.addEffect(99, this.owner.posX, this.owner.posY, 0, this.facingA);
                            break;
                        }
                        case 23: {
                            this.sprite = new TileSprite(72);
                            this.trailAnim = new TileSprite(73);
                            this.lifeFrames = 70;
                            this.delayFrames = 10;
                            break;
                        }
                        case 24:
                        case 25:
                        case 26:
                        case 27: {
                            this.lifeFrames = 60;
                            if (this.frameCount == 24) {
                                this.sprite = new TileSprite(85);
                                GameScreen2.addEffect(113, this.posX, this.posY, 0, this.facingA);
                            } else if (this.frameCount == 25) {
                                this.sprite = new TileSprite(86);
                            } else if (this.frameCount == 26) {
                                this.sprite = new TileSprite(87);
                            } else if (this.frameCount == 27) {
                                this.sprite = new TileSprite(88);
                            }
                            this.speedScale = 30;
                            this.initAim(false, this.owner);
                            this.frameIndex = this.angleToFrame(this.aimAngle);
                            break;
                        }
                        case 28: {
                            this.sprite = new TileSprite(89);
                            this.frameInterval = 3;
                            // Fixed-length animation at three ticks per frame. A 5-frame sprite
                            // lasts 15 ticks, and advance ends it at tick 15. spriteIndex 150 and
                            // a delay equal to the length are set alongside it.
                            this.lifeFrames = this.sprite.frameCount * this.frameInterval;
                            this.spriteIndex = 150;
                            this.delayFrames = this.lifeFrames;
                            break;
                        }
                        case 29: {
                            this.sprite = new TileSprite(90);
                            this.frameInterval = 3;
                            this.lifeFrames = this.sprite.frameCount * this.frameInterval;
                            this.spriteIndex = 150;
                            this.delayFrames = this.lifeFrames;
                            break;
                        }
                        case 30: {
                            this.sprite = new TileSprite(91);
                            this.frameInterval = 3;
                            this.lifeFrames = this.sprite.frameCount * this.frameInterval;
                            this.spriteIndex = 150;
                            this.delayFrames = this.lifeFrames;
                            break;
                        }
                        case 31: {
                            this.sprite = new TileSprite(92);
                            this.frameInterval = 3;
                            this.lifeFrames = this.sprite.frameCount * this.frameInterval;
                            this.spriteIndex = 150;
                            this.delayFrames = this.lifeFrames;
                            break;
                        }
                        case 32: {
                            this.sprite = new TileSprite(93);
                            this.frameInterval = 3;
                            this.lifeFrames = this.sprite.frameCount * this.frameInterval;
                            this.spriteIndex = 150;
                            this.delayFrames = this.lifeFrames;
                            break;
                        }
                        case 33: {
                            this.lifeFrames = 15;
                            this.sprite = new TileSprite(93);
                            this.trailAnim = new TileSprite(93);
                            // Two extra copies sit 10 pixels to the sign side, one 10 pixels above
                            // the effect and one 3 above. When the last copy reaches its maxAge,
                            // advance ends the effect.
                            this.sign = this.facingB == 2 ? 1 : -1;
                            for (int i = 0; i < 2; i++) {
                                Particle particle = new Particle();
                                if (i == 0) {
                                    particle.x = this.posX + 10 * this.sign;
                                    particle.y = this.posY - 10;
                                } else {
                                    particle.x = this.posX + 10 * this.sign;
                                    particle.y = this.posY - 3;
                                }
                                particle.maxAge = 2 * this.sprite.frameCount;
                                this.pathPoints.add(particle);
                            }
                            break;
                        }
                        case 34: {
                            this.pivotX = 3;
                            this.targetX = this.target.posX;
                            this.targetY = this.target.posY;
                            this.sprite = new TileSprite(102);
                            // buildCircle fills circleXs and circleYs from the effect position and
                            // the target. Each particle starts at the last circle point, on a ring
                            // of size 20 built there, at ring positions 0, 4 and 7. advance then
                            // walks both indices backwards until the circle index passes 0.
                            this.buildCircle(this.posX, this.posY, this.targetX, this.targetY);
                            this.sign = this.facingB == 2 ? -1 : 1;
                            for (int i = 0; i < 3; i++) {
                                Particle particle = new Particle();
                                particle.age = i;
                                particle.angleIndex = this.circleXs.length - 1;
                                this.buildRing(20, this.circleXs[particle.angleIndex], this.circleYs[particle.angleIndex], 3, 0);
                                if (i == 1) {
                                    particle.ringIndex = 4;
                                } else if (i == 2) {
                                    particle.ringIndex = 7;
                                } else {
                                    particle.ringIndex = 0;
                                }
                                particle.x = this.ringXs[particle.ringIndex];
                                particle.y = this.ringYs[particle.ringIndex];
                                particle.maxAge = this.speedScale * 3;
                                this.pathPoints.add(particle);
                            }
                            break;
                        }
                        case 35: {
                            // Sets a path mirrored through the start point: it begins at the
                            // position plus the offset and ends at the position minus the offset.
                            // updateSpawn then shakes the screen and plays an effect at the end
                            // point once.
                            this.setPath(this.posX + this.offsetX2, this.posY + this.offsetY2, this.posX - this.offsetX2, this.posY - this.offsetY2);
                            break;
                        }
                        case 36: {
                            this.sprite = new TileSprite(96);
                            this.frameInterval = 2;
                            // lifeFrames is four times the frame count while frameInterval is 2,
                            // so the animation plays through twice before advance ends it.
                            this.lifeFrames = this.sprite.frameCount << 2;
                            break;
                        }
                        case 37: {
                            this.sprite = new TileSprite(97);
                            this.frameInterval = 3;
                            this.lifeFrames = this.sprite.frameCount * this.frameInterval;
                            this.spriteIndex = 150;
                            this.delayFrames = this.lifeFrames;
                            break;
                        }
                        case 38: {
                            this.sprite = new TileSprite(98);
                            this.frameInterval = 2;
                            this.lifeFrames = this.sprite.frameCount << 2;
                            break;
                        }
                        case 39: {
                            this.sprite = new TileSprite(99);
                            this.frameInterval = 3;
                            this.lifeFrames = this.sprite.frameCount * this.frameInterval;
                            this.spriteIndex = 150;
                            this.delayFrames = this.lifeFrames;
                            break;
                        }
                        case 40: {
                            this.sprite = new TileSprite(124);
                            this.lifeFrames = 30;
                            this.delayFrames = this.sprite.frameCount;
                            this.speedScale = 5;
                            // Five particles in thousandths of a pixel start at 0, 45, 90, 135 and
                            // 180 degrees with speedScale 5. velocityY takes the negated sine, and
                            // advance slows them until speedScale reaches 0.
                            int angle = 0;
                            for (int i = 0; i < 5; i++) {
                                Particle particle = new Particle(this.posX * 1000, this.posY * 1000, angle);
                                particle.velocityX = GameUtils.cos(particle.angleDeg) * this.speedScale;
                                particle.velocityY = -(GameUtils.sin(particle.angleDeg) * this.speedScale);
                                particle.maxAge = this.lifeFrames;
                                particle.stepIndex = 0;
                                this.pathPoints.add(particle);
                                angle += 45;
                            }
                            break;
                        }
                        case 41: {
                            this.sprite = new TileSprite(125);
                            this.lifeFrames = 30;
                            this.delayFrames = this.sprite.frameCount;
                            this.speedScale = 5;
                            int angle = 0;
                            for (int i = 0; i < 5; i++) {
                                Particle particle = new Particle(this.posX * 1000, this.posY * 1000, angle);
                                particle.velocityX = GameUtils.cos(particle.angleDeg) * this.speedScale;
                                particle.velocityY = -(GameUtils.sin(particle.angleDeg) * this.speedScale);
                                particle.maxAge = this.lifeFrames;
                                particle.stepIndex = 0;
                                this.pathPoints.add(particle);
                                angle += 45;
                            }
                            break;
                        }
                        case 42: {
                            this.sprite = new TileSprite(49);
                            this.lifeFrames = 30;
                            this.delayFrames = this.sprite.frameCount;
                            this.speedScale = 5;
                            int angle = 0;
                            for (int i = 0; i < 5; i++) {
                                Particle particle = new Particle(this.posX * 1000, this.posY * 1000, angle);
                                particle.velocityX = GameUtils.cos(particle.angleDeg) * this.speedScale;
                                particle.velocityY = -(GameUtils.sin(particle.angleDeg) * this.speedScale);
                                particle.maxAge = this.lifeFrames;
                                particle.stepIndex = 0;
                                this.pathPoints.add(particle);
                                angle += 45;
                            }
                            break;
                        }
                        case 43: {
                            this.sprite = new TileSprite(126);
                            this.lifeFrames = 30;
                            this.delayFrames = this.sprite.frameCount;
                            this.speedScale = 5;
                            int angle = 0;
                            for (int i = 0; i < 5; i++) {
                                Particle particle = new Particle(this.posX * 1000, this.posY * 1000, angle);
                                particle.velocityX = GameUtils.cos(particle.angleDeg) * this.speedScale;
                                particle.velocityY = -(GameUtils.sin(particle.angleDeg) * this.speedScale);
                                particle.maxAge = this.lifeFrames;
                                particle.stepIndex = 0;
                                this.pathPoints.add(particle);
                                angle += 45;
                            }
                            break;
                        }
                        case 44: {
                            this.sprite = new TileSprite(104);
                            this.frameInterval = 3;
                            this.lifeFrames = this.sprite.frameCount * this.frameInterval;
                            this.spriteIndex = 150;
                            this.delayFrames = this.lifeFrames;
                            break;
                        }
                        case 45: {
                            this.sprite = new TileSprite(94);
                            this.frameInterval = 3;
                            this.lifeFrames = this.sprite.frameCount * this.frameInterval;
                            this.spriteIndex = 150;
                            this.delayFrames = this.lifeFrames;
                            break;
                        }
                        case 46:
                        case 47: {
                            // spriteIndex stores the effect id that advance plays at the target
                            // when the bolt ends: 23 for type 46 and 118 for type 47.
                            if (this.frameCount == 46) {
                                this.sprite = new TileSprite(101);
                                this.spriteIndex = 23;
                            } else if (this.frameCount == 47) {
                                this.sprite = new TileSprite(103);
                                this.spriteIndex = 118;
                            }
                            this.lifeFrames = 60;
                            this.speedScale = 40;
                            this.initAim(false, this.owner);
                            this.frameIndex = 0;
                            // delayFrames 1 gives one tick of drift by offsetX2 and offsetY2
                            // before homing starts. advance also cycles frameIndex every 4 ticks.
                            this.delayFrames = 1;
                            this.frameInterval = 4;
                            break;
                        }
                        case 48: {
                            this.sprite = new TileSprite(109);
                            this.frameInterval = 3;
                            this.lifeFrames = this.sprite.frameCount * this.frameInterval;
                            this.spriteIndex = 150;
                            this.delayFrames = this.lifeFrames;
                            break;
                        }
                        case 49: {
                            this.sprite = new TileSprite(115);
                            this.frameInterval = 3;
                            this.lifeFrames = this.sprite.frameCount * this.frameInterval;
                            this.spriteIndex = 150;
                            this.delayFrames = this.lifeFrames;
                            break;
                        }
                        case 50:
                        case 118: {
                            this.targetX = this.target.posX;
                            this.targetY = this.target.posY;
                            if (this.frameCount == 50) {
                                this.sprite = new TileSprite(102);
                                this.spriteIndex = 3;
                            } else {
                                this.sprite = new TileSprite(114);
                                this.spriteIndex = 119;
                            }
                            // One particle on a ring of size 5 follows the same backward circle
                            // walk as type 34. spriteIndex holds the impact effect id played at
                            // the target when the walk ends.
                            this.buildCircle(this.posX, this.posY, this.targetX, this.targetY);
                            this.sign = this.facingB == 2 ? -1 : 1;
                            for (int i = 0; i < 1; i++) {
                                Particle particle = new Particle();
                                particle.age = 0;
                                particle.angleIndex = this.circleXs.length - 1;
                                this.buildRing(5, this.circleXs[particle.angleIndex], this.circleYs[particle.angleIndex], 3, 0);
                                particle.ringIndex = 0;
                                particle.x = this.ringXs[particle.ringIndex];
                                particle.y = this.ringYs[particle.ringIndex];
                                particle.maxAge = this.speedScale << 2;
                                this.pathPoints.add(particle);
                            }
                            break;
                        }
                        case 51: {
                            this.delayFrames = 10;
                            this.sprite = new TileSprite(169);
                            this.spriteIndex = 2;
                            this.speedScale = 15;
                            for (int i = 0; i < 5; i++) {
                                Particle particle = new Particle();
                                // spriteIndex 2 marks the centre particle. Particles are spread
                                // one frame width plus up to 10 pixels apart around the target,
                                // and those farther from the centre start higher. Example:
                                // particle 0 starts at least 20 pixels above the centre one, so
                                // the centre lands first.
                                particle.x = this.target.posX + (i - this.spriteIndex) * (this.sprite.frameWidth + GameUtils.randomInt(10));
                                if (i < this.spriteIndex) {
                                    particle.y = MainScreen.fontNormal.offset + 10 + (i - this.spriteIndex) * (10 + GameUtils.randomInt(10));
                                } else {
                                    particle.y = MainScreen.fontNormal.offset + 10 - (i - this.spriteIndex) * (10 + GameUtils.randomInt(10));
                                }
                                particle.maxAge = 30;
                                // The landing x omits the random spacing, so particles also close
                                // in sideways as they fall.
                                particle.targetX = this.target.posX + (i - this.spriteIndex) * this.sprite.frameWidth;
                                for (int j = 0; j < Config.screenHeight; j += TileMap.tileSize) {
                                    if (GameCanvas.tileMap.isWalkable(particle.x, this.target.posY + j)) {
                                        particle.targetY = (this.target.posY + j) / TileMap.tileSize * TileMap.tileSize;
                                        break;
                                    }
                                }
                                particle.velocityY = 10;
                                particle.visible = true;
                                this.pathPoints.add(particle);
                            }
                            // Reset here so advance can reuse spriteIndex as the count of
                            // particles that have landed.
                            this.spriteIndex = 0;
                            break;
                        }
                        case 66: {
                            this.pivotX = 3;
                            this.lifeFrames = 200;
                            this.sprite = new TileSprite(117);
                            if (this.shootY <= 0) {
                                // When the range argument is not positive, reach comes from the
                                // bonus of the skill at slot 1 of the owner's job defaults.
                                this.shootY = Skill.findByGroup(Skill.defaultIds[this.owner.jobType][1], Skill.activeSkills).getBonusD();
                            }
                            for (int i = 0; i < 3; i++) {
                                Particle particle = new Particle();
                                particle.x = this.posX;
                                particle.y = this.posY;
                                // The end x is shootY to the left when facingB is 0 and to the
                                // right otherwise. The second and third particles aim 20 pixels
                                // above and below and wait until ages 5 and 11.
                                particle.targetX = particle.x + (this.facingB == 0 ? -this.shootY : this.shootY);
                                if (i == 1) {
                                    particle.phase = 5;
                                    particle.targetY = particle.y - 20;
                                } else if (i == 2) {
                                    particle.phase = 11;
                                    particle.targetY = particle.y + 20;
                                } else {
                                    particle.phase = 0;
                                    particle.targetY = particle.y;
                                }
                                particle.speed = 14;
                                this.aimParticle(particle.speed, null, true, particle);
                                particle.direction = this.facingB;
                                particle.moving = true;
                                particle.visible = true;
                                // homing stays true until advance has slowed velocityX to 0. The
                                // particle then switches to chasing the target with homeParticle.
                                particle.homing = true;
                                this.pathPoints.add(particle);
                            }
                            break;
                        }
                        case 87:
                        case 88:
                        case 93: {
                            this.lifeFrames = 7;
                            GameScreen2.addEffect(135, this.posX, this.posY, 0, this.facingA);
                            break;
                        }
                        case 94: {
                            if (this.frameCount == 94) {
                                this.sprite = new TileSprite(78);
                                this.delayFrames = 4;
                            }
                            this.frameInterval = 3;
                            this.lifeFrames = this.sprite.frameCount * this.frameInterval;
                            this.spriteIndex = 150;
                            break;
                        }
                        case 95: {
                            this.lifeFrames = 100;
                            // A single marker particle at the target. advance reads it with get(0)
                            // on every tick, so it must stay in the list until the effect ends.
                            Particle particle = new Particle(this.target.posX, this.target.posY);
                            this.pathPoints.add(particle);
                            GameScreen2.addEffect(107, particle.x, particle.y, 0, this.facingA);
                            break;
                        }
                        case 96: {
                            this.sprite = new TileSprite(50);
                            this.lifeFrames = 50;
                            MapObject emitter = this.owner;
                            // Sprays particles in thousandths of a pixel from the owner, at an
                            // angle range chosen by facingDir. Here sin drives x and cos drives y,
                            // so the angles are measured from the vertical axis, unlike types 40
                            // to 43.
                            for (int i = 0; i < GameUtils.randomInRange(25, 30); i++) {
                                Particle particle = new Particle();
                                particle.x = emitter.posX * 1000;
                                particle.y = emitter.posY * 1000;
                                particle.angleDeg = emitter.facingDir == 0 ? GameUtils.randomInRange(90, 120) : GameUtils.randomInRange(240, 270);
                                particle.speed = 10;
                                particle.velocityX = GameUtils.sin(particle.angleDeg) * particle.speed;
                                particle.velocityY = GameUtils.cos(particle.angleDeg) * particle.speed;
                                particle.maxAge = GameUtils.randomInRange(30, 50);
                                this.pathPoints.add(particle);
                            }
                            break;
                        }
                        case 97: {
                            this.sprite = new TileSprite(78);
                            this.lifeFrames = 10;
                            break;
                        }
                        case 98: {
                            GameScreen2.addEffect(103, this.owner.posX, this.owner.posY, 0, this.facingA);
                            this.onHit();
                            break;
                        }
                        case 100: {
                            this.hitCount = 1;
                            this.pathStep = 4;
                            this.arcStep = 6;
                            int drop = 0;
                            // drop is -(1 + 2 + ... + 6) * 4 = -84, the first part of the height
                            // budget for the arc.
                            for (int i = 1; i <= this.arcStep; i++) {
                                drop -= i * this.pathStep;
                            }
                            this.sprite = new TileSprite(102);
                            this.trailAnim = new TileSprite(102);
                            this.hitAnim = new TileSprite(102);
                            this.offsetY = this.posX * 1000;
                            this.zOrder = this.posY;
                            this.targetX = this.target.posX;
                            this.targetY = this.target.posY;
                            // Adds further triangular steps until the fall covers the remaining
                            // height, then uses the total as lifeFrames. Example: a target 20
                            // pixels lower gives remaining -104. Adding 4, 8, ..., 28 first
                            // reaches 8 at i = 7, so steps = 5 + 7 = 12, and dirX spreads the
                            // horizontal gap over 12 ticks in thousandths.
                            int remaining = drop - (this.targetY - this.posY);
                            int steps = this.arcStep - 1;
                            if (remaining < 0) {
                                for (int i = 1; i < 60; i++) {
                                    if ((remaining += i * this.pathStep) >= 0) {
                                        steps += i;
                                        break;
                                    }
                                }
                            }
                            // Vertical speed starts at -24, and advance adds pathStep 4 each tick
                            // before moving, so the first moves are -20, -16 and so on.
                            this.dirY = -(this.pathStep * this.arcStep);
                            this.dirX = (this.targetX - this.posX) * 1000 / steps;
                            this.lifeFrames = steps;
                            break;
                        }
                        case 101:
                        case 102:
                        case 103:
                        case 104: {
                            this.lifeFrames = 60;
                            if (this.frameCount == 101) {
                                this.sprite = new TileSprite(134);
                            } else if (this.frameCount == 102) {
                                this.sprite = new TileSprite(135);
                            } else if (this.frameCount == 103) {
                                this.sprite = new TileSprite(136);
                            } else if (this.frameCount == 104) {
                                this.sprite = new TileSprite(137);
                            }
                            this.speedScale = 30;
                            this.initAim(false, this.owner);
                            this.frameIndex = this.angleToFrame(this.aimAngle);
                            break;
                        }
                        case 105:
                        case 106: {
                            if (this.frameCount == 105) {
                                this.sprite = new TileSprite(107);
                            } else if (this.frameCount == 106) {
                                this.sprite = new TileSprite(108);
                            }
                            this.frameInterval = 3;
                            this.lifeFrames = this.sprite.frameCount * this.frameInterval;
                            break;
                        }
                        case 107:
                        case 108:
                        case 109:
                        case 110: {
                            if (this.frameCount == 107) {
                                this.sprite = new TileSprite(24);
                            } else if (this.frameCount == 108) {
                                this.sprite = new TileSprite(124);
                            } else if (this.frameCount == 109) {
                                this.sprite = new TileSprite(125);
                            } else if (this.frameCount == 110) {
                                this.sprite = new TileSprite(126);
                            }
                            this.frameInterval = 3;
                            // Ten particles scatter with a random sideways speed of 2 to 4 in the
                            // facingB direction and a random non-positive vertical speed. phase
                            // ends up as i << 1, so particle i starts moving at tick 2i (0, 2,
                            // ..., 18).
                            for (int i = 0; i < 10; i++) {
                                Particle particle = new Particle();
                                particle.velocityX = GameUtils.randomInRange(2, 4) * (this.facingB == 2 ? -1 : 1);
                                particle.velocityY = -GameUtils.randomInt(3);
                                particle.x = this.posX;
                                particle.y = this.posY;
                                particle.phase = GameUtils.randomInt(10);
                                particle.phase = i << 1;
                                particle.maxAge = this.sprite.frameCount * this.frameInterval;
                                this.pathPoints.add(particle);
                            }
                            break;
                        }
                        case 111: {
                            this.pivotX = 3;
                            this.frameInterval = 3;
                            // pivotX 3 sets the particle count and also divides displayed damage.
                            // Particles start 4 ticks apart. Their direction comes from the
                            // owner's facing, and the middle particle gets a different direction
                            // from the other two.
                            for (int i = 0; i < this.pivotX; i++) {
                                Particle particle = new Particle();
                                if (i == 0) {
                                    particle.effect = new TileSprite(94);
                                } else {
                                    particle.effect = new TileSprite(93);
                                }
                                particle.x = this.posX;
                                particle.y = this.posY;
                                particle.maxAge = particle.effect.frameCount;
                                if (this.owner.facingDir == 0) {
                                    if (i == 1) {
                                        particle.direction = 1;
                                    } else {
                                        particle.direction = 0;
                                    }
                                } else if (i == 1) {
                                    particle.direction = 3;
                                } else {
                                    particle.direction = 2;
                                }
                                particle.step = i * 4;
                                this.pathPoints.add(particle);
                            }
                            break;
                        }
                        case 112: {
                            this.exploded = false;
                            this.frameInterval = 3;
                            this.pivotX = 4;
                            this.sprite = new TileSprite(71);
                            this.trailAnim = new TileSprite(70);
                            // offsetY is the distance from the effect to the map edge on the
                            // facing side, and count is how many segments fit in it. Example: posX
                            // 100 with facingA 0 and a 40-pixel frame give spacing 29 and count
                            // 100 / 29 = 3.
                            int spacing = this.sprite.frameWidth - 11;
                            this.offsetY = this.facingA == 2 ? GameCanvas.tileMap.pixelWidth - this.posX : this.posX;
                            int count = this.offsetY / spacing;
                            for (int i = 0; i < count; i++) {
                                Particle particle = new Particle();
                                if (this.facingA == 0) {
                                    particle.velocityX = -20;
                                    particle.x = this.posX + i * spacing;
                                } else {
                                    particle.velocityX = 20;
                                    particle.x = this.posX - this.sprite.frameWidth - i * spacing;
                                }
                                particle.y = this.posY;
                                particle.step = 4;
                                particle.maxAge = 16;
                                particle.effect = this.sprite;
                                this.pathPoints.add(particle);
                            }
                            break;
                        }
                        case 113: {
                            this.sprite = new TileSprite(118);
                            this.frameInterval = 3;
                            this.lifeFrames = this.sprite.frameCount * this.frameInterval;
                            this.spriteIndex = 150;
                            this.delayFrames = this.lifeFrames;
                            break;
                        }
                        case 114: {
                            this.sprite = new TileSprite(119);
                            this.frameInterval = 3;
                            this.lifeFrames = this.sprite.frameCount * this.frameInterval;
                            this.spriteIndex = 150;
                            this.delayFrames = this.lifeFrames;
                            break;
                        }
                        case 115: {
                            this.sprite = new TileSprite(127);
                            this.moveSpeed = 21;
                            this.aimAt(5, this.target);
                            this.delayFrames = 4;
                            break;
                        }
                        case 116: {
                            this.lifeFrames = 60;
                            this.sprite = new TileSprite(120);
                            this.speedScale = 30;
                            this.initAim(false, this.owner);
                            this.frameIndex = 0;
                            this.delayFrames = 15;
                            this.frameInterval = 4;
                            break;
                        }
                        case 117: {
                            this.sprite = new TileSprite(112);
                            this.frameInterval = 3;
                            this.lifeFrames = this.sprite.frameCount * this.frameInterval;
                            this.spriteIndex = 150;
                            this.delayFrames = this.lifeFrames;
                            break;
                        }
                        case 119: {
                            // Types 119 to 129, except 126, are built by helper methods. The same
                            // helpers are also called in the miss branch, so these effects run
                            // whether or not a target was found.
                            this.initFollower();
                            break;
                        }
                        case 120: {
                            this.initWave();
                            break;
                        }
                        case 121: {
                            this.initBarrage();
                            break;
                        }
                        case 122: {
                            this.initBurst();
                            break;
                        }
                        case 123: {
                            this.initRow();
                            break;
                        }
                        case 124: {
                            this.initTimedEffect();
                            break;
                        }
                        case 125: {
                            this.initFlash();
                            break;
                        }
                        case 126: {
                            this.sprite = new TileSprite(113);
                            this.trailAnim = new TileSprite(73);
                            this.spriteIndex = 118;
                            this.lifeFrames = 60;
                            this.speedScale = 65;
                            this.initAim(false, this.owner);
                            this.frameIndex = 0;
                            this.delayFrames = 14;
                            this.frameInterval = 4;
                            break;
                        }
                        case 127: {
                            this.initWisps();
                            break;
                        }
                        case 128: {
                            this.initOrbiter();
                            break;
                        }
                        case 129: {
                            this.initRain();
                            break;
                        }
                        default:
                            break;
                    }
                } else {
                    // No target: the effect flies off in its facing direction
                    this.missed = true;
                    switch (this.frameCount) {
                        case 0:
                        case 4:
                        case 11:
                        case 13:
                        case 83:
                        case 84:
                        case 85:
                        case 86:
                        case 87:
                        case 88:
                        case 91:
                        case 92:
                        case 93: {
                            // With no target, these instant types move 15 pixels forward and end
                            // at once. Because missed is set, onHit neither damages nor notifies
                            // anyone.
                            this.posX = this.facingB == 0 ? this.posX + 15 : this.posX - 15;
                            this.onHit();
                            break;
                        }
                        case 1:
                        case 7:
                        case 8:
                        case 10:
                        case 52:
                        case 53:
                        case 54:
                        case 55:
                        case 56:
                        case 57:
                        case 60:
                        case 61: {
                            // Projectile types become a falling dud: a sprite is chosen by type,
                            // then the dud gets a random forward velX of 2 to 4 and an upward velY
                            // of -3 to -7. advance's target-less branch then arcs it until it
                            // lands.
                            this.sprite = new TileSprite(7);
                            if (this.frameCount == 7 || this.frameCount == 54) {
                                this.sprite = new TileSprite(47);
                            }
                            if (this.frameCount == 8 || this.frameCount == 53 || this.frameCount == 55) {
                                this.sprite = new TileSprite(10);
                            }
                            if (this.frameCount == 10) {
                                this.sprite = new TileSprite(46);
                            }
                            if (this.frameCount == 56) {
                                this.sprite = new TileSprite(141);
                            }
                            if (this.frameCount == 57) {
                                this.sprite = new TileSprite(142);
                            }
                            this.delayFrames = 4;
                            if (this.facingB == 0) {
                                this.frameIndex = this.angleToFrame(0);
                                // baseFrame is the frame shown once the dud starts falling or has
                                // landed: the 45-degree frame when facingB is 0, the 130-degree
                                // frame otherwise.
                                this.baseFrame = this.angleToFrame(45);
                                this.velX = GameUtils.randomInRange(2, 4);
                            } else {
                                this.frameIndex = this.angleToFrame(180);
                                this.baseFrame = this.angleToFrame(130);
                                this.velX = -GameUtils.randomInRange(2, 4);
                            }
                            this.velY = -GameUtils.randomInRange(3, 7);
                            break;
                        }
                        case 2:
                        case 18:
                        case 19:
                        case 21:
                        case 62:
                        case 63:
                        case 64:
                        case 65:
                        case 70:
                        case 72: {
                            this.posX = this.facingB == 0 ? this.posX + 15 : this.posX - 15;
                            this.onHit();
                            break;
                        }
                        case 3:
                        case 14:
                        case 15:
                        case 17:
                        case 73:
                        case 74:
                        case 75:
                        case 76:
                        case 77:
                        case 78:
                        case 81:
                        case 82: {
                            this.posX = this.facingB == 0 ? this.posX + 15 : this.posX - 15;
                            this.onHit();
                            break;
                        }
                        case 35: {
                            this.setPath(this.posX + this.offsetX2, this.posY + this.offsetY2, this.posX - this.offsetX2, this.posY - this.offsetY2);
                            break;
                        }
                        case 119: {
                            this.initFollower();
                            break;
                        }
                        case 120: {
                            this.initWave();
                            break;
                        }
                        case 121: {
                            this.initBarrage();
                            break;
                        }
                        case 122: {
                            this.initBurst();
                            break;
                        }
                        case 123: {
                            this.initRow();
                            break;
                        }
                        case 124: {
                            this.initTimedEffect();
                            break;
                        }
                        case 125: {
                            this.initFlash();
                            break;
                        }
                        case 127: {
                            this.initWisps();
                            break;
                        }
                        case 128: {
                            this.initOrbiter();
                            break;
                        }
                        case 129: {
                            this.initRain();
                            break;
                        }
                        default:
                            break;
                    }
                }
                // Except for persistent types, an effect whose caster sprite or explicit start
                // point is off-screen ends at once. onHit still applies damage unless missed or
                // damageDone is set, so only the animation is skipped.
                if (!SkillEffect.isPersistentType(this.frameCount)) {
                    boolean onScreen = true;
                    MapObject shown;
                    // The caster counts as off-screen only if its on-map sprite exists, is not
                    // currentMap, is not hidden, and its box fails isOnScreen. The box is centred
                    // on posX and extends height pixels up from posY.
                    if (source != null && (shown = GameScreen2.findSpriteByIdAndType(source.id, source.type)) != null && GameScreen2.currentMap != null && shown != GameScreen2.currentMap
                            && !GameScreen2.isOnScreen(shown.posX - shown.width / 2, shown.posY - shown.height, shown.width, shown.height) && !shown.isHidden) {
                        onScreen = false;
                    }
                    // Checked only when both start coordinates are non-zero. It uses a 20-by-20
                    // box centred on the effect's position.
                    if (startX != 0 && startY != 0 && !GameScreen2.isOnScreen(this.posX - 10, this.posY - 10, 20, 20)) {
                        onScreen = false;
                    }
                    if (!onScreen) {
                        this.onHit();
                    }
                }
            }
        } catch (Exception exception) {
            new StringBuffer(" create Effect_Skill: set_New_Effect:").append(exception.toString()).toString();
            new StringBuffer(" create Effect_Skill: set_New_Effect: ").append(type).append(": ").append(startX).append(":").append(startY).append(":").append(spread).toString();
        }
    }

    /**
     * Steps the effect by one tick. With no target, only the dud projectiles, type 35 and the
     * helper-driven types move. With a target, each type runs its own rules and usually calls
     * onHit once its animation or particles are spent.
     */
    public final void advance() {
        ++this.tick;
        if (this.target == null) {
            switch (this.frameCount) {
                case 1:
                case 7:
                case 8:
                case 10:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                case 60:
                case 61: {
                    // Before delayFrames the dud shows its level frame for its direction and does
                    // not move.
                    if (this.tick < this.delayFrames) {
                        if (this.facingB == 0) {
                            this.frameIndex = this.angleToFrame(0);
                            break;
                        }
                        this.frameIndex = this.angleToFrame(180);
                        return;
                    }
                    // The dud stops when the position tests walkable. spriteIndex holds the last
                    // airborne tick, so the dud ends 41 ticks after landing. Otherwise gravity
                    // adds 1 to velY before each move: a start velY of -5 rises 4, 3, 2, 1 and 0
                    // pixels and then falls.
                    if (GameCanvas.tileMap.isWalkable(this.posX, this.posY)) {
                        this.frameIndex = this.baseFrame;
                        this.velX = 0;
                        this.velY = 0;
                        if (this.tick - this.spriteIndex > 40) {
                            this.onHit();
                            return;
                        }
                        break;
                    }
                    this.spriteIndex = this.tick;
                    // Once the dud is falling (velY positive), its frame switches to baseFrame.
                    if (this.velY > 0) {
                        this.frameIndex = this.baseFrame;
                    }
                    ++this.velY;
                    this.posX += this.velX;
                    this.posY += this.velY;
                    return;
                }
                case 35: {
                    this.updateSpawn();
                    return;
                }
                case 119: {
                    this.updateFollower();
                    return;
                }
                case 120: {
                    this.updateWave();
                    return;
                }
                case 121: {
                    this.updateBarrage();
                    return;
                }
                case 122: {
                    this.updateBurst();
                    return;
                }
                case 123: {
                    this.updateRow();
                    return;
                }
                case 124: {
                    this.updateTimedEffect();
                    return;
                }
                case 125: {
                    this.updateFlash();
                    return;
                }
                case 127: {
                    this.updateWisps();
                    return;
                }
                case 128: {
                    this.updateOrbiter();
                    return;
                }
                case 129: {
                    this.updateRain();
                    break;
                }
                default:
                    break;
            }
            return;
        }
        switch (this.frameCount) {
            case 0:
            case 2:
            case 62:
            case 63:
            case 83:
            case 84: {
                // These compare tick > lifeFrames, so with lifeFrames 6 the effect ends at tick 7.
                if (this.tick > this.lifeFrames) {
                    this.onHit();
                    return;
                }
                break;
            }
            case 1:
            case 52:
            case 53: {
                this.moveTowards(this.targetX, this.targetY, this.delayFrames, this.moveSpeed);
                return;
            }
            case 3:
            case 73:
            case 74: {
                // Homes only while tick is below lifeFrames. After that it ends once pathPoints is
                // empty, playing the impact at the target's x but at the bolt's own y. The trail
                // effect is emitted on every tick, including after homing stops.
                if (this.tick < this.lifeFrames) {
                    this.homeToTarget(this.delayFrames);
                    this.frameIndex = this.angleToFrame(this.aimAngle);
                }
                if (this.pathPoints.size() == 0 && this.tick > this.lifeFrames) {
                    GameScreen2.addEffect(150, this.target.posX, this.posY, 0, this.facingA);
                    this.onHit();
                }
                this.emitEffect(16, this.posX, this.posY, 4, 1, this.facingA);
                return;
            }
            case 4: {
                int slots = this.spanX;
                // The owner is locked during the delay, and unlocked on every tick after it.
                if (this.tick < this.delayFrames) {
                    this.owner.isLocked = true;
                    break;
                }
                this.owner.isLocked = false;
                // Second phase: each secondary shot moves toward its own end point. A shot that
                // arrives plays an impact, is removed and ends the loop for this tick, so at most
                // one shot is removed per tick.
                if (this.phaseB != 0) {
                    for (int i = 0; i < this.pathPoints.size(); i++) {
                        Particle particle = (Particle) this.pathPoints.get(i);
                        particle.moveToward(particle.targetX, particle.targetY);
                        if (particle.x == particle.targetX && particle.y == particle.targetY) {
                            GameScreen2.addEffect(0, particle.x, particle.y, 0, this.facingA);
                            this.pathPoints.removeAt(i);
                            break;
                        }
                        // Each shot cycles through the hop tables, chosen by the owner's facing,
                        // to get its frame and its jitter offset from jitterOffsets. Its stepIndex
                        // advances once every two entries.
                        if (particle.angleIndex > this.hopHeights.length - 1) {
                            particle.angleIndex = 0;
                        }
                        byte frame;
                        if (this.owner.facingDir == 0) {
                            frame = this.hopHeights[particle.angleIndex];
                        } else {
                            frame = this.hopFrames[particle.angleIndex];
                        }
                        particle.frameIndex = frame;
                        particle.offsetX = this.jitterOffsets[frame][0];
                        particle.offsetY = this.jitterOffsets[frame][1];
                        particle.ringIndex = this.owner.facingDir;
                        particle.stepIndex = particle.angleIndex / 2;
                        particle.angleIndex++;
                    }
                    this.stepTo(this.targetX, this.targetY);
                    // When the main body reaches its destination, the owner is locked again and
                    // exploded is set. The effect ends once every secondary shot is gone.
                    if (this.posX == this.targetX && this.posY == this.targetY && !this.owner.isLocked) {
                        this.owner.isLocked = true;
                        this.exploded = true;
                    }
                } else {
                    // First phase: on reaching the first target, the effect aims back at the owner
                    // and spawns one shot per remaining list entry. Each shot aims at that entry's
                    // object, or, if the object is gone, at a random height on the screen edge on
                    // the owner's facing side.
                    this.stepTo(this.targetX, this.targetY);
                    if (this.posX == this.targetX && this.posY == this.targetY) {
                        GameScreen2.addEffect(0, this.posX, this.posY, 0, this.facingA);
                        this.aimAt(15, this.owner);
                        this.pathPoints.clear();
                        for (int i = 1; i < this.fireList.size(); i++) {
                            ListEntry entry = (ListEntry) this.fireList.get(i);
                            MapObject obj = MapObject.findObject(entry.id, entry.kind);
                            Particle particle = new Particle();
                            particle.x = this.posX;
                            particle.y = this.posY;
                            Particle aimed;
                            if (obj != null) {
                                aimed = this.aimParticle(10, obj, false, particle);
                            } else {
                                if (this.owner.facingDir == 0) {
                                    particle.targetX = MainScreen.fontNormal.position + Config.screenWidth;
                                } else {
                                    particle.targetX = MainScreen.fontNormal.position;
                                }
                                particle.targetY = GameUtils.randomInRange(MainScreen.fontNormal.offset, MainScreen.fontNormal.offset + Config.screenHeight);
                                aimed = this.aimParticle(10, null, false, particle);
                            }
                            this.pathPoints.add(aimed);
                        }
                        this.phaseB = 1;
                    }
                }
                // The main body uses the same hop tables, wrapping phaseA. stepC and cycleA become
                // the icon offset, cycleB and cycleC fix the trail at (-14, -7), and cycleD
                // carries the owner's facing as the trail transform.
                if (this.phaseA > this.hopHeights.length - 1) {
                    this.phaseA = 0;
                }
                if (this.owner.facingDir == 0) {
                    this.facingA = this.hopHeights[this.phaseA];
                } else {
                    this.facingA = this.hopFrames[this.phaseA];
                }
                this.stepC = this.jitterOffsets[this.facingA][0];
                this.cycleA = this.jitterOffsets[this.facingA][1];
                this.cycleD = this.owner.facingDir;
                this.spanX = slots;
                this.frameIndex = this.phaseA / 2;
                this.cycleB = -14;
                this.cycleC = -7;
                this.phaseA++;
                if (this.exploded && this.pathPoints.size() == 0) {
                    this.onHit();
                }
                return;
            }
            case 5: {
                this.moveTowards(this.targetX, this.targetY, this.delayFrames, 2);
                this.emitEffect(15, this.posX, this.posY, 3, 1, this.facingA);
                return;
            }
            case 6: {
                if (this.tick >= this.lifeFrames) {
                    this.onHit();
                    return;
                }
                break;
            }
            case 7:
            case 54:
            case 55: {
                int destX = this.targetX;
                int destY = this.targetY;
                int delay = this.delayFrames;
                short hitEffect = this.moveSpeed;
                if (this.tick < delay) {
                    this.frameIndex = this.spriteIndex;
                    break;
                }
                this.frameIndex = this.baseFrame;
                // Each axis snaps to the hop destination once it is within speedScale of it;
                // otherwise it steps by velX or velY. On arrival, moveSpeed is played as the hit
                // effect id. The shot then hops to the next entry while hopIndex is below the list
                // size, and ends after the last one.
                if (GameUtils.abs(this.posX - destX) < this.speedScale) {
                    this.posX = destX;
                    this.velX = 0;
                } else {
                    this.posX += this.velX;
                }
                if (GameUtils.abs(this.posY - destY) < this.speedScale) {
                    this.posY = destY;
                    this.velY = 0;
                } else {
                    this.posY += this.velY;
                }
                if (this.posX == destX && this.posY == destY) {
                    if (this.target != null && hitEffect >= 0) {
                        GameScreen2.addEffect(hitEffect, this.target.posX, this.target.posY - this.target.height / 2, 0, 0);
                    }
                    if (this.hopIndex < this.fireList.size()) {
                        this.retargetNext(this.speedScale);
                        break;
                    }
                    this.onHit();
                }
                return;
            }
            case 8:
            case 56:
            case 57: {
                this.moveTowards(this.targetX, this.targetY, this.delayFrames, -1);
                // Once past the delay, every tick plays effect 23 and applies damage to each list
                // entry that has a positive amount and is not yet activated. Victims are hit while
                // the shot passes, not only at its end.
                if (this.tick >= this.delayFrames) {
                    this.playEffectOnTargets((short) 23);
                }
                if (this.posX == this.targetX && this.posY == this.targetY) {
                    GameScreen2.addEffect(23, this.posX, this.posY, 0, 0);
                    this.onHit();
                }
                return;
            }
            case 9:
            case 58:
            case 59: {
                // Spawns a Skill2 follow-up only during a battle. In either case it sets active
                // directly rather than calling onHit, so no damage or notification happens here.
                if (this.tick > this.delayFrames) {
                    if (BattleScene.battleActive) {
                        Skill2 followUp;
                        GameScreen2.spawnSprites(followUp = new Skill2(9, this.owner, this.target, (short) 50, this.fireList, -1, -1));
                    }
                    this.active = true;
                    return;
                }
                break;
            }
            case 10:
            case 60:
            case 61: {
                this.moveTowards(this.targetX, this.targetY, this.delayFrames, 21);
                this.emitEffect(26, this.posX, this.posY, 1, 1, this.facingA);
                return;
            }
            case 11:
            case 85:
            case 86: {
                // Each wave segment advances only after the segment before it is older than 2.
                // When the first segment reaches maxAge, hit effects play on every listed target.
                // Later segments past age 2 apply damage on every tick, and the last segment
                // reaching maxAge ends the effect.
                for (int i = 0; i < this.pathPoints.size(); i++) {
                    Particle particle = (Particle) this.pathPoints.get(i);
                    if (i > 0) {
                        Particle previous = (Particle) this.pathPoints.get(i - 1);
                        if (previous.age > 2) {
                            particle.advance();
                            if (particle.age > 2) {
                                this.playEffectOnTargets((short) 150);
                            }
                            if (particle.age == particle.maxAge && i == this.pathPoints.size() - 1) {
                                this.onHit();
                            }
                        }
                    } else {
                        particle.advance();
                        if (particle.age == particle.maxAge) {
                            for (int j = 0; j < this.fireList.size(); j++) {
                                ListEntry entry = (ListEntry) this.fireList.get(j);
                                MapObject obj = MapObject.findObject(entry.id, entry.kind);
                                if (obj != null) {
                                    GameScreen2.addEffect(150, obj.posX, obj.posY - obj.height / 2, 0, this.facingA);
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 12:
            case 89:
            case 90: {
                if (this.tick >= this.lifeFrames) {
                    if (BattleScene.battleActive) {
                        Skill2 followUp;
                        GameScreen2.spawnSprites(followUp = new Skill2(7, this.owner, this.target, (short) 500, this.fireList, -1, -1));
                    }
                    GameScreen2.addEffect(31, this.posX, this.posY, 0, this.facingA);
                    this.onHit();
                }
                // The opening effect plays at tick 1. At lifeFrames the closing effect, the
                // optional battle follow-up and onHit happen together.
                if (this.tick == 1) {
                    GameScreen2.addEffect(31, this.posX, this.posY, 0, this.facingA);
                }
                return;
            }
            case 13:
            case 91:
            case 92: {
                // Not yet landed: after the delay the weight falls, dragging a flying target down
                // with it. On landing it plays dust (skipped on low devices), damages the list
                // with effect 0 and records the landing tick in spriteIndex.
                if (!this.exploded) {
                    if (this.tick > this.delayFrames) {
                        this.moveTowards(this.targetX, this.targetY, this.delayFrames, -1);
                        if (Checks.isFlyingType(this.target.subType) && this.posY > this.target.posY) {
                            this.target.posY = this.posY;
                        }
                        if (this.posX == this.targetX && this.posY == this.targetY) {
                            this.exploded = true;
                            if (!GameMidlet.isLowDevice) {
                                GameScreen2.addEffect(29, this.posX - 3, this.posY, 0, 0);
                                GameScreen2.addEffect(29, this.posX + 3, this.posY, 0, 0);
                                GameScreen2.addEffect(52, this.posX - 5, this.posY, 0, 0);
                                GameScreen2.addEffect(52, this.posX + 5, this.posY, 0, 0);
                            }
                            this.playEffectOnTargets((short) 0);
                            this.spriteIndex = this.tick;
                            return;
                        }
                    }
                    break;
                }
                // After landing it stays 60 ticks, adding dust every tenth frame during the first
                // 40 unless the device is flagged as low.
                if (this.tick - this.spriteIndex >= 60) {
                    this.onHit();
                    return;
                }
                if (!GameMidlet.isLowDevice && this.tick - this.spriteIndex < 40 && GameCanvas.frameCounter % 10 == 0) {
                    GameScreen2.addEffect(52, this.posX - 5, this.posY, 0, 0);
                    GameScreen2.addEffect(52, this.posX + 5, this.posY, 0, 0);
                    return;
                }
                break;
            }
            case 14:
            case 75:
            case 76: {
                for (int i = 0; i < this.pathPoints.size(); i++) {
                    Particle particle = (Particle) this.pathPoints.get(i);
                    // Each particle homes at its assigned object until maxAge. One tick past
                    // maxAge it is removed, puts that object in state 3, applies its entry and
                    // plays an impact. i-- keeps the loop on the particle that moved into this
                    // slot.
                    particle.age++;
                    if (particle.age < particle.maxAge) {
                        Projectile.homeParticle(0, particle.owner, particle);
                        particle.stepIndex = this.angleToFrame(particle.heading);
                    }
                    if (particle.age > particle.maxAge) {
                        this.pathPoints.remove(particle);
                        i--;
                        GameScreen2.addEffect(150, particle.owner.posX, particle.y, 0, this.facingA);
                        particle.owner.setState(3);
                        this.applyToTarget(ListEntry.findEntry(this.fireList, particle.owner.id, particle.owner.type));
                    }
                    // When the last particle goes, damageDone is set so that onHit does not damage
                    // every entry again.
                    if (this.pathPoints.size() == 0) {
                        GameScreen2.addEffect(150, particle.owner.posX, particle.y, 0, this.facingA);
                        this.damageDone = true;
                        this.onHit();
                    }
                    this.emitEffect(16, particle.x, particle.y, 4, 1, this.facingA);
                }
                return;
            }
            case 15:
            case 77:
            case 78: {
                if (this.pathPoints.size() != 0) {
                    this.pathPoints.clear();
                }
                if (this.trailPoints.size() != 0) {
                    this.trailPoints.clear();
                }
                ListEntry entry;
                MapObject obj;
                // Works through the list one entry at a time, indexed by spriteIndex. While an
                // entry is not activated, a path is built to its object, and every third frame
                // baseFrame grows and the entry is hit; at 3 the entry is marked activated. The
                // count then runs on to 4 before moving to the next entry. After the last entry,
                // tick jumps to lifeFrames - 10, so the column ends 11 ticks later.
                if (this.tick > this.delayFrames && this.exploded && (obj = MapObject.findObject((entry = (ListEntry) this.fireList.get(this.spriteIndex)).id, entry.kind)) != null) {
                    if (!entry.activated) {
                        int fromX = this.posX;
                        int fromY = this.posY;
                        int angle = GameUtils.angleOf(obj.posX - fromX, obj.posY - fromY);
                        int dist = GameUtils.abs(MapObject.distanceBetween(fromX, fromY, obj.posX, obj.posY));
                        this.offsetY = fromX + GameUtils.cos(angle) * dist / 1000;
                        this.zOrder = fromY + GameUtils.sin(angle) * dist / 1000;
                        this.generatePath(fromX, fromY, this.offsetY, this.zOrder, true, 40);
                        if (GameCanvas.frameCounter % 3 == 0) {
                            this.baseFrame++;
                            obj.setState(3);
                            this.applyToTarget(entry);
                        }
                        // The hit effect plays on each tick while baseFrame is 1; type 77 uses a
                        // different effect id.
                        if (this.baseFrame == 1) {
                            if (this.frameCount != 77) {
                                GameScreen2.addEffect(126, obj.posX, obj.posY - 5, 0, 0);
                            } else {
                                GameScreen2.addEffect(131, obj.posX, obj.posY - 5, 0, 0);
                            }
                        }
                        if (this.baseFrame == 3) {
                            entry.activated = true;
                        }
                    } else {
                        if (GameCanvas.frameCounter % 3 == 0) {
                            this.baseFrame++;
                        }
                        if (this.baseFrame == 4) {
                            this.spriteIndex++;
                            this.baseFrame = 0;
                            if (this.spriteIndex > this.fireList.size() - 1) {
                                this.tick = this.lifeFrames - 10;
                                this.exploded = false;
                            }
                        }
                    }
                }
                if (this.tick > this.lifeFrames) {
                    if (this.frameCount != 78) {
                        GameScreen2.addEffect(40, this.posX, this.posY, 0, this.facingA);
                    }
                    this.onHit();
                }
                return;
            }
            case 16:
            case 79:
            case 80: {
                if (this.tick > this.delayFrames) {
                    if (BattleScene.battleActive) {
                        Skill2 followUp;
                        GameScreen2.spawnSprites(followUp = new Skill2(10, this.owner, this.target, (short) 50, this.fireList, -1, -1));
                    }
                    this.onHit();
                    return;
                }
                break;
            }
            case 17:
            case 81:
            case 82: {
                if (this.tick > this.lifeFrames) {
                    this.onHit();
                }
                // A hit effect appears at the target exactly at the end of the delay. The effect
                // ends on the first tick past lifeFrames.
                if (this.tick == this.delayFrames) {
                    GameScreen2.addEffect(47, this.target.posX, this.target.posY, 0, this.facingA);
                    return;
                }
                break;
            }
            case 18:
            case 64:
            case 65: {
                // After the delay the dash moves toward its end point and hits its target once.
                // The overlap test uses a 20-by-20 box at the effect and skips entries already
                // activated. At the hit the owner reappears, and type 64 adds its own effect.
                if (this.tick >= this.delayFrames) {
                    this.moveTowards(this.targetX, this.targetY, -1, -1);
                    ListEntry entry;
                    if (!(entry = ListEntry.findEntry(this.fireList, this.target.id, this.target.type)).activated
                            && GameUtils.rectsOverlap(this.posX, this.posY, 20, 20, this.target.posX, this.target.posY, this.target.width, this.target.height)) {
                        if (this.frameCount == 64) {
                            GameScreen2.addEffect(124, this.target.posX, this.target.posY - this.target.height / 2, 0, 0);
                        }
                        if (this.owner != null) {
                            GameScreen2.addEffect(60, this.owner.posX, this.owner.posY, 0, 0);
                            this.owner.isVisible = true;
                            if (this.owner.targetMonster != null) {
                                this.owner.targetMonster.isTargeted = true;
                            }
                        }
                        this.target.setState(3);
                        if (entry != null) {
                            this.applyToTarget(entry);
                        }
                    }
                }
                // At the end point the owner is shown again; for the player, currentMap's state is
                // also reset to 0 before the effect ends.
                if (this.posX == this.targetX && this.posY == this.targetY) {
                    if (this.owner != null) {
                        this.owner.isVisible = true;
                        if (this.owner.isPlayer) {
                            GameScreen2.currentMap.setState((byte) 0);
                        }
                    }
                    GameScreen2.addEffect(56, this.posX, this.posY, 0, 0);
                    this.onHit();
                }
                return;
            }
            case 19:
            case 67: {
                // Particles act only once their age reaches their phase. The first particle moves
                // through clampParticle and applies hits on every tick. The others step
                // horizontally by velocityX and drift vertically with a speed that grows to 2 and
                // then holds. A particle that reaches its targetX plays an impact and is removed.
                for (int i = 0; i < this.pathPoints.size(); i++) {
                    Particle particle = (Particle) this.pathPoints.get(i);
                    particle.age++;
                    if (particle.age >= particle.phase) {
                        if (GameCanvas.frameCounter % 3 == 0) {
                            particle.step++;
                        }
                        if (particle.step >= this.sprite.frameCount) {
                            particle.step = this.sprite.frameCount;
                        }
                        if (i == 0) {
                            this.clampParticle(particle.targetX, -1, -1, particle);
                            this.playEffectOnTargets((short) 2);
                        } else {
                            if (particle != null && particle.age >= particle.phase) {
                                // Snaps to targetX once the remaining gap is smaller than one
                                // step, so the x == targetX check below can succeed.
                                if (GameUtils.abs(particle.velocityX) > 0 && GameUtils.abs(particle.x - particle.targetX) >= GameUtils.abs(particle.velocityX)) {
                                    particle.x += particle.velocityX;
                                } else {
                                    particle.x = particle.targetX;
                                    particle.velocityX = 0;
                                }
                            }
                            if (particle.moving) {
                                if (particle.velocityY < 0) {
                                    particle.velocityY--;
                                    if (GameUtils.abs(particle.velocityY) > 2) {
                                        particle.velocityY = -2;
                                        particle.moving = false;
                                    }
                                } else if (particle.velocityY > 0) {
                                    particle.velocityY++;
                                    if (GameUtils.abs(particle.velocityY) > 2) {
                                        particle.velocityY = 2;
                                        particle.moving = false;
                                    }
                                }
                            }
                            particle.y += particle.velocityY;
                        }
                        if (particle.x == particle.targetX) {
                            particle.velocityY = 0;
                            GameScreen2.addEffect(2, particle.x, particle.y, 0, 0);
                            this.pathPoints.remove(particle);
                            i--;
                        }
                    }
                }
                if (this.pathPoints.size() == 0 || this.tick >= this.lifeFrames) {
                    this.onHit();
                }
                return;
            }
            case 20:
            case 68:
            case 69: {
                if (this.tick > this.delayFrames) {
                    if (BattleScene.battleActive) {
                        Skill2 followUp;
                        GameScreen2.spawnSprites(followUp = new Skill2(4, this.owner, this.target, (short) 50, this.fireList, -1, -1));
                    }
                    this.onHit();
                    return;
                }
                break;
            }
            case 21:
            case 70:
            case 72: {
                // The rise speed grows by 2 each tick: from 5 it climbs 7, 9, 11 ... pixels until
                // it is clamped at targetY. While it rests there, it applies damage to the list on
                // every tick.
                this.speedScale += 2;
                if (this.posY > this.targetY) {
                    this.posY -= this.speedScale;
                    if (this.posY < this.targetY) {
                        this.posY = this.targetY;
                    }
                }
                if (this.posY == this.targetY) {
                    this.playEffectOnTargets((short) 2);
                }
                // Ground effects appear on both sides and at the centre of the ground line when
                // the delay ends.
                if (this.tick == this.delayFrames) {
                    GameScreen2.addEffect(53, this.posX + 10, this.groundY, 0, this.facingA);
                    GameScreen2.addEffect(53, this.posX - 10, this.groundY, 0, this.facingA);
                    GameScreen2.addEffect(65, this.posX, this.groundY, 0, this.facingA);
                }
                if (this.tick == this.lifeFrames - 5) {
                    GameScreen2.addEffect(65, this.posX, this.posY, 0, this.facingA);
                }
                // During the last five ticks the pillar shakes 2 pixels left and right before
                // ending.
                if (this.tick > this.lifeFrames - 5) {
                    this.posX += this.tick % 2 == 0 ? 2 : -2;
                }
                if (this.tick > this.lifeFrames) {
                    this.onHit();
                    GameScreen2.addEffect(30, this.posX, this.posY, 0, this.facingA);
                }
                return;
            }
            case 22:
            case 97: {
                if (this.tick > this.lifeFrames) {
                    this.onHit();
                    return;
                }
                break;
            }
            case 23: {
                if (this.tick >= this.delayFrames) {
                    // After the delay, a spark is emitted from the owner every fourth tick, from
                    // the sprite's frame count up to lifeFrames, heading at 127 degrees in
                    // thousandths. Each spark loses 1 speed per tick and is removed with an effect
                    // when it touches a walkable tile. When the last spark is gone, the effect
                    // sets active directly.
                    if (this.tick % 4 == 0 && this.tick >= this.sprite.frameCount && this.tick <= this.lifeFrames) {
                        MapObject emitter = this.owner;
                        Particle particle = new Particle();
                        particle.x = emitter.posX * 1000;
                        particle.y = emitter.posY * 1000;
                        particle.speed = 7;
                        particle.velocityX = GameUtils.sin(127) * particle.speed;
                        particle.velocityY = GameUtils.cos(127) * particle.speed;
                        particle.angleDeg = 127;
                        this.pathPoints.add(particle);
                    }
                    if (this.pathPoints.size() != 0) {
                        for (int i = 0; i < this.pathPoints.size(); i++) {
                            Particle particle = (Particle) this.pathPoints.get(i);
                            particle.advance();
                            particle.speed--;
                            particle.velocityY = GameUtils.cos(particle.angleDeg) * particle.speed;
                            if (GameCanvas.tileMap.isWalkable(particle.x / 1000, particle.y / 1000)) {
                                GameScreen2.addEffect(105, particle.x / 1000, particle.y / 1000, 0, this.facingB);
                                this.pathPoints.removeAt(i);
                                i--;
                            }
                        }
                        if (this.pathPoints.size() == 0) {
                            this.active = true;
                        }
                        return;
                    }
                }
                break;
            }
            case 24:
            case 25:
            case 26:
            case 27: {
                if (this.tick < this.lifeFrames) {
                    this.homeToTarget(this.delayFrames);
                    this.frameIndex = this.angleToFrame(this.aimAngle);
                }
                if (this.pathPoints.size() == 0 && this.tick > this.lifeFrames) {
                    GameScreen2.addEffect(150, this.target.posX, this.posY, 0, this.facingA);
                    this.onHit();
                    return;
                }
                break;
            }
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 36:
            case 37:
            case 38:
            case 39:
            case 44:
            case 45:
            case 48:
            case 49:
            case 94:
            case 113:
            case 114:
            case 117: {
                // Ends when tick reaches lifeFrames. Example: a 4-frame sprite at interval 3 ends
                // on tick 12.
                if (this.tick >= this.lifeFrames) {
                    this.onHit();
                    return;
                }
                break;
            }
            case 33: {
                if (this.tick >= 1) {
                    // From tick 1 on, the two copies advance together, and the last copy reaching
                    // maxAge ends the effect.
                    for (int i = 0; i < this.pathPoints.size(); i++) {
                        Particle particle = (Particle) this.pathPoints.get(i);
                        particle.advance();
                        if (particle.age == particle.maxAge && i == this.pathPoints.size() - 1) {
                            this.onHit();
                        }
                    }
                    return;
                }
                break;
            }
            case 34: {
                // Each tick rebuilds a ring of size 10 around the particle's current circle point
                // and places the particle at ringIndex. Both indices then step back. Passing
                // circle index 0 ends the effect with an impact on the target. ringIndex wraps to
                // the ring's last index, so the particle keeps cycling around its ring while it
                // walks the path.
                for (int i = 0; i < this.pathPoints.size(); i++) {
                    Particle particle = (Particle) this.pathPoints.get(i);
                    particle.advance();
                    this.buildRing(10, this.circleXs[particle.angleIndex], this.circleYs[particle.angleIndex], 5, 0);
                    particle.x = this.ringXs[particle.ringIndex];
                    particle.y = this.ringYs[particle.ringIndex];
                    particle.angleIndex--;
                    if (particle.angleIndex < 0) {
                        particle.angleIndex = 0;
                        this.onHit();
                        GameScreen2.addEffect(150, this.target.posX, this.target.posY, 0, this.target.facingDir);
                    }
                    particle.ringIndex--;
                    if (particle.ringIndex < 0) {
                        particle.ringIndex = this.ringXs.length - 1;
                    }
                }
                return;
            }
            case 35: {
                this.updateSpawn();
                return;
            }
            case 40:
            case 41:
            case 42:
            case 43: {
                for (int i = 0; i < this.pathPoints.size(); i++) {
                    Particle particle = (Particle) this.pathPoints.get(i);
                    // While speedScale is positive, particles from age delayFrames - 2 on get
                    // their velocity rebuilt from the decaying speed, and spriteIndex records the
                    // last moving tick. Once speedScale reaches 0, the particles freeze and
                    // animate two ticks per frame from that tick. The effect ends when the frame
                    // index passes the sprite's last frame. Starting from 5, speedScale reaches 0
                    // on the fifth call.
                    if (particle.age >= this.delayFrames - 2 && this.speedScale != 0) {
                        particle.velocityX = GameUtils.cos(particle.angleDeg) * this.speedScale;
                        particle.velocityY = -(GameUtils.sin(particle.angleDeg) * this.speedScale);
                    }
                    if (this.speedScale != 0) {
                        particle.advance();
                        this.spriteIndex = this.tick;
                    } else if (this.speedScale == 0) {
                        particle.stepIndex = (this.tick - this.spriteIndex) / 2;
                        particle.velocityX = 0;
                        particle.velocityY = 0;
                        if (particle.stepIndex >= this.sprite.frameCount) {
                            this.onHit();
                        }
                    }
                }
                this.speedScale--;
                if (this.speedScale < 0) {
                    this.speedScale = 0;
                }
                return;
            }
            case 46:
            case 47: {
                // Animates every frameInterval ticks. The bolt drifts by the start offset during
                // the delay, then homes until lifeFrames. After that it ends, playing the effect
                // stored in spriteIndex.
                this.frameIndex = this.tick / this.frameInterval % this.sprite.frameCount;
                if (this.tick < this.delayFrames) {
                    this.posX += this.offsetX2;
                    this.posY += this.offsetY2;
                } else if (this.tick < this.lifeFrames) {
                    this.homeToTarget(this.delayFrames);
                }
                if (this.pathPoints.size() == 0 && this.tick > this.lifeFrames) {
                    GameScreen2.addEffect(this.spriteIndex, this.target.posX, this.posY, 0, this.facingA);
                    this.onHit();
                    return;
                }
                break;
            }
            case 50:
            case 118: {
                for (int i = 0; i < this.pathPoints.size(); i++) {
                    Particle particle = (Particle) this.pathPoints.get(i);
                    particle.advance();
                    this.buildRing(10, this.circleXs[particle.angleIndex], this.circleYs[particle.angleIndex], 5, 0);
                    particle.x = this.ringXs[particle.ringIndex];
                    particle.y = this.ringYs[particle.ringIndex];
                    particle.angleIndex--;
                    if (particle.angleIndex < 0) {
                        particle.angleIndex = 0;
                        this.onHit();
                        GameScreen2.addEffect(this.spriteIndex, this.target.posX, this.target.posY, 0, this.target.facingDir);
                    }
                    particle.ringIndex--;
                    if (particle.ringIndex < 0) {
                        particle.ringIndex = this.ringXs.length - 1;
                    }
                }
                return;
            }
            case 51: {
                if (this.tick > this.delayFrames) {
                    // Falling speed grows by 1 per tick up to speedScale 15. The first time each
                    // particle lands, the screen shakes, impacts play, the particle is hidden and
                    // spriteIndex counts it. The effect ends when every particle has landed.
                    for (int i = 0; i < this.pathPoints.size(); i++) {
                        Particle particle = (Particle) this.pathPoints.get(i);
                        particle.velocityY++;
                        if (particle.velocityY > this.speedScale) {
                            particle.velocityY = this.speedScale;
                        }
                        particle.moveToward(particle.targetX, particle.targetY);
                        if (Checks.isFlyingType(this.target.subType) && particle.y > this.target.posY) {
                            this.target.posY = particle.y;
                        }
                        if (particle.x == particle.targetX && particle.y == particle.targetY) {
                            if (particle.visible) {
                                GameScreen2.shakeTimer = 20;
                                GameScreen2.addEffect(117, particle.x - 3, particle.y, 0, 0);
                                GameScreen2.addEffect(117, particle.x + 3, particle.y, 0, 0);
                                GameScreen2.addEffect(116, particle.x, particle.y, 0, 0);
                                particle.visible = false;
                                this.spriteIndex++;
                            }
                            if (this.spriteIndex == this.pathPoints.size()) {
                                this.onHit();
                            }
                        }
                    }
                    return;
                }
                break;
            }
            case 66: {
                // Each particle flies out while moving is set; once past its phase, its horizontal
                // speed decays by 1 every second frame. When the speed reaches 0, or the particle
                // reaches targetX, it stops flying and switches to homing at the target until
                // total age 150. At that point it is removed and applies one hit, and the last
                // removal ends the effect. lifeFrames 200 is a backstop.
                for (int i = 0; i < this.pathPoints.size(); i++) {
                    Particle particle = (Particle) this.pathPoints.get(i);
                    particle.age++;
                    if (particle.moving) {
                        if (particle.age > particle.phase) {
                            if (GameCanvas.frameCounter % 2 == 0) {
                                if (particle.velocityX < 0) {
                                    particle.velocityX++;
                                } else {
                                    particle.velocityX--;
                                }
                            }
                            if (particle.velocityX == 0) {
                                particle.homing = false;
                            }
                            this.clampParticle(particle.targetX, -1, -1, particle);
                        }
                        if (!particle.homing || particle.x == particle.targetX) {
                            particle.moving = false;
                            particle.maxAge = 150;
                            particle.homingSpeed = 50;
                            Projectile.initParticle(false, i, particle);
                            particle.stepIndex = this.angleToFrame(particle.heading);
                        }
                    } else {
                        if (particle.age < particle.maxAge) {
                            Projectile.homeParticle(0, this.target, particle);
                            particle.stepIndex = this.angleToFrame(particle.heading);
                        }
                        if (particle.age > particle.maxAge) {
                            this.pathPoints.remove(particle);
                            i--;
                            GameScreen2.addEffect(2, this.target.posX, particle.y, 0, this.facingA);
                            this.target.setState(3);
                            this.applyToTarget(ListEntry.findEntry(this.fireList, this.target.id, this.target.type));
                        }
                        if (this.pathPoints.size() == 0) {
                            GameScreen2.addEffect(2, this.target.posX, particle.y, 0, this.facingA);
                            this.damageDone = true;
                            this.onHit();
                        }
                    }
                    this.emitEffect(15, particle.x, particle.y, 4, 1, this.facingA);
                }
                if (this.tick >= this.lifeFrames) {
                    this.damageDone = true;
                    this.onHit();
                }
                return;
            }
            case 87:
            case 88:
            case 93: {
                if (this.tick > this.lifeFrames) {
                    // After lifeFrames, hit effects play at the middle of every listed object that
                    // can still be resolved, then the effect ends.
                    for (int i = 0; i < this.fireList.size(); i++) {
                        MapObject obj;
                        if ((obj = ListEntry.createEntry(this.fireList, i)) != null) {
                            GameScreen2.addEffect(0, obj.posX, obj.posY - obj.height / 2, 0, this.facingA);
                        }
                    }
                    this.onHit();
                    return;
                }
                return;
            }
            case 95: {
                // Every tenth tick the marker effect replays. During the last ten ticks the
                // background flash toggles every third tick. The effect ends on the first tick
                // past lifeFrames with a closing effect.
                Particle particle = (Particle) this.pathPoints.get(0);
                if (this.tick > this.lifeFrames) {
                    GameScreen2.addEffect(108, particle.x, particle.y, 0, this.facingA);
                    this.onHit();
                }
                if (this.tick > this.lifeFrames - 10 && this.tick % 3 == 0) {
                    Background.toggleFlash();
                }
                if (this.tick % 10 == 0) {
                    GameScreen2.addEffect(107, particle.x, particle.y, 0, this.facingA);
                    return;
                }
                break;
            }
            case 96: {
                // Ends when no particles remain. Otherwise each particle loses 1 speed per tick,
                // and every fourth age its velocity is rebuilt from that speed. The loop returns
                // at the first index at or beyond visibleCount, so hidden particles wait, and
                // revealTimer adds one visible particle every fifth call.
                if (this.pathPoints.size() == 0) {
                    this.onHit();
                }
                for (int i = 0; i < this.pathPoints.size(); i++) {
                    Particle particle = (Particle) this.pathPoints.get(i);
                    particle.advance();
                    if (particle.speed > 0) {
                        particle.speed--;
                    }
                    if (particle.age % 4 == 0) {
                        particle.velocityX = GameUtils.sin(particle.angleDeg) * particle.speed;
                        particle.velocityY = GameUtils.cos(particle.angleDeg) * particle.speed;
                    }
                    if (particle.age > particle.maxAge) {
                        this.pathPoints.removeAt(i);
                        i--;
                        this.visibleCount--;
                    }
                    if (i >= this.visibleCount) {
                        if (this.revealTimer == 4) {
                            this.revealTimer = 0;
                            this.visibleCount++;
                            return;
                        }
                        this.revealTimer++;
                        return;
                    }
                }
                return;
            }
            case 100: {
                // Moves along the arc: dirY grows by pathStep each tick and shifts zOrder, while
                // dirX shifts offsetY in thousandths. At tick lifeFrames the position snaps to the
                // target and a landing effect plays.
                this.dirY += this.pathStep;
                this.offsetY += this.dirX;
                this.zOrder += this.dirY;
                if (this.tick == this.lifeFrames) {
                    this.offsetY = this.targetX * 1000;
                    this.zOrder = this.targetY;
                    GameScreen2.addEffect(29, this.targetX, this.targetY + 10, 0, this.facingA);
                }
                // While flying, each tick drops one trail particle, using the trail sprite about
                // one time in three and the hit sprite otherwise. Trail particles are removed at
                // age 8, and the effect ends once the flight is over and the trail has faded.
                if (this.tick < this.lifeFrames) {
                    for (int i = 0; i < 1; i++) {
                        Particle particle = new Particle();
                        particle.x = this.offsetY / 1000;
                        particle.y = this.zOrder;
                        if (GameUtils.randomInt(3) == 0) {
                            particle.effect = this.trailAnim;
                        } else {
                            particle.effect = this.hitAnim;
                        }
                        this.pathPoints.add(particle);
                    }
                } else if (this.pathPoints.size() == 0) {
                    this.onHit();
                }
                for (int i = 0; i < this.pathPoints.size(); i++) {
                    Particle particle = (Particle) this.pathPoints.get(i);
                    particle.age++;
                    if (particle.age >= 8) {
                        this.pathPoints.remove(particle);
                        i--;
                    }
                }
                return;
            }
            case 101:
            case 102:
            case 103:
            case 104: {
                // Same homing rule as the other bolts, but the frame stays at 0 instead of
                // following the aim angle.
                if (this.tick < this.lifeFrames) {
                    this.homeToTarget(this.delayFrames);
                    this.frameIndex = 0;
                }
                if (this.pathPoints.size() == 0 && this.tick > this.lifeFrames) {
                    GameScreen2.addEffect(150, this.target.posX, this.posY, 0, this.facingA);
                    this.onHit();
                    return;
                }
                break;
            }
            case 105:
            case 106: {
                if (this.tick >= this.lifeFrames) {
                    this.onHit();
                    return;
                }
                break;
            }
            case 107:
            case 108:
            case 109:
            case 110: {
                // Particle i starts once tick passes its phase. The effect ends when a removal
                // empties the list.
                for (int i = 0; i < this.pathPoints.size(); i++) {
                    Particle particle;
                    if ((particle = (Particle) this.pathPoints.get(i)) != null && this.tick > particle.phase) {
                        particle.advance();
                        if (particle.age > particle.maxAge) {
                            this.pathPoints.remove(particle);
                            if (this.pathPoints.size() == 0) {
                                this.onHit();
                            }
                        }
                    }
                }
                return;
            }
            case 111: {
                // Each particle starts once tick passes its step. Every expiry except the last
                // applies a hit to the target and notifies; the last expiry ends the effect
                // through onHit, which handles the final hit.
                for (int i = 0; i < this.pathPoints.size(); i++) {
                    Particle particle;
                    if ((particle = (Particle) this.pathPoints.get(i)) != null && this.tick > particle.step) {
                        particle.advance();
                        if (particle.age > particle.maxAge) {
                            this.pathPoints.remove(particle);
                            if (this.pathPoints.size() == 0) {
                                this.onHit();
                                GameScreen2.addEffect(150, this.target.posX, this.target.posY, 0, this.target.facingDir);
                            } else {
                                this.applyToTarget(ListEntry.findEntry(this.fireList, this.target.id, this.target.type));
                                this.notifyTargets();
                                GameScreen2.addEffect(150, this.target.posX, this.target.posY, 0, this.target.facingDir);
                            }
                        }
                    }
                }
                return;
            }
            case 112: {
                // The head particle (index 0) watches the map edge. Moving toward larger x, it
                // stops once its far edge passes 20 pixels beyond the map width. Moving fast the
                // other way, it stops once x drops below 0. Either case sets exploded, which
                // freezes every segment. Whenever the head's age is 3 more than a multiple of 4,
                // the target is hit again, and any segment outliving its maxAge of 16 ends the
                // effect.
                for (int i = 0; i < this.pathPoints.size(); i++) {
                    Particle particle;
                    if ((particle = (Particle) this.pathPoints.get(i)) != null && this.tick > particle.step) {
                        if (i == 0) {
                            if (particle.velocityX > 0) {
                                if (particle.x + this.sprite.frameWidth > GameCanvas.tileMap.pixelWidth + 20) {
                                    particle.velocityX = 0;
                                    this.exploded = true;
                                }
                            } else if (particle.velocityX < -10 && particle.x < 0) {
                                this.exploded = true;
                            }
                        }
                        if (this.exploded) {
                            particle.velocityX = 0;
                        }
                        particle.advance();
                        if (particle.age > particle.maxAge) {
                            this.onHit();
                        } else if (i == 0 && particle.age % 4 == 3) {
                            this.applyToTarget(ListEntry.findEntry(this.fireList, this.target.id, this.target.type));
                            this.notifyTargets();
                            GameScreen2.addEffect(0, this.target.posX, this.target.posY, 0, this.target.facingDir);
                        }
                    }
                }
                return;
            }
            case 115: {
                this.moveTowards(this.targetX, this.targetY, this.delayFrames, this.moveSpeed);
                return;
            }
            case 116: {
                // During the delay the bolt drifts and shows frames 0, 1 and 2 in
                // frameInterval-tick bands. For example, tick 9 with interval 4 is past 8 and
                // shows frame 2. After the delay it homes with frame 3.
                if (this.tick < this.delayFrames) {
                    this.posX += this.offsetX2;
                    this.posY += this.offsetY2;
                    if (this.tick > this.frameInterval << 1) {
                        this.frameIndex = 2;
                    } else if (this.tick > this.frameInterval) {
                        this.frameIndex = 1;
                    } else {
                        this.frameIndex = 0;
                    }
                } else if (this.tick < this.lifeFrames) {
                    this.homeToTarget(this.delayFrames);
                    this.frameIndex = 3;
                }
                if (this.pathPoints.size() == 0 && this.tick > this.lifeFrames) {
                    this.onHit();
                    return;
                }
                break;
            }
            case 119: {
                this.updateFollower();
                return;
            }
            case 120: {
                this.updateWave();
                return;
            }
            case 121: {
                this.updateBarrage();
                return;
            }
            case 122: {
                this.updateBurst();
                return;
            }
            case 123: {
                this.updateRow();
                return;
            }
            case 124: {
                this.updateTimedEffect();
                return;
            }
            case 125: {
                this.updateFlash();
                return;
            }
            case 126: {
                // Charge-up: until two ticks before the delay, it only spawns a charge effect
                // every third frame. After that it animates, homes, and on ending plays
                // spriteIndex as the impact effect.
                if (this.tick < this.delayFrames - 2) {
                    if (GameCanvas.frameCounter % 3 == 0) {
                        GameScreen2.addEffect(122, this.posX, this.posY, 1, 0);
                        break;
                    }
                } else {
                    this.frameIndex = this.tick / this.frameInterval % this.sprite.frameCount;
                    if (this.tick < this.lifeFrames) {
                        this.homeToTarget(this.delayFrames);
                    }
                    if (this.pathPoints.size() == 0 && this.tick > this.lifeFrames) {
                        GameScreen2.addEffect(this.spriteIndex, this.target.posX, this.posY, 0, this.facingA);
                        this.onHit();
                    }
                }
                return;
            }
            case 127: {
                this.updateWisps();
                return;
            }
            case 128: {
                this.updateOrbiter();
                return;
            }
            case 129: {
                this.updateRain();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Draws the current state. Nothing is drawn once the effect is active or before the first
     * advance (tick -1). Without a target, only the falling duds and the helper-driven types are
     * drawn.
     */
    public final void paint(ScaledGraphics g) {
        if (!this.active && this.tick != -1) {
            if (this.target == null) {
                switch (this.frameCount) {
                    case 1:
                    case 7:
                    case 8:
                    case 10:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                    case 60:
                    case 61: {
                        this.paintAnimation(g, this.sprite, this.frameIndex, this.posX, this.posY);
                        return;
                    }
                    case 35:
                    case 124: {
                        return;
                    }
                    case 119: {
                        this.drawFollower(g);
                        return;
                    }
                    case 120: {
                        this.drawWave(g);
                        return;
                    }
                    case 121: {
                        this.drawBarrage(g);
                        return;
                    }
                    case 122: {
                        this.drawBurst(g);
                        return;
                    }
                    case 123: {
                        this.drawRow(g);
                        return;
                    }
                    case 125: {
                        this.drawFlash(g);
                        return;
                    }
                    case 127: {
                        this.drawWisps(g);
                        return;
                    }
                    case 128: {
                        this.drawOrbiter(g);
                        return;
                    }
                    case 129: {
                        this.drawRain(g);
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            switch (this.frameCount) {
                case 0:
                case 2:
                case 62:
                case 63:
                case 83:
                case 84: {
                    return;
                }
                case 1:
                case 3:
                case 7:
                case 8:
                case 10:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                case 60:
                case 61:
                case 73:
                case 74: {
                    this.paintAnimation(g, this.sprite, this.frameIndex, this.posX, this.posY);
                    return;
                }
                case 4: {
                    // After the delay, the main body's icon and trail are drawn only until
                    // exploded is set. In the second phase every secondary shot also draws its
                    // icon and trail, using the frame and offsets that advance assigned.
                    if (this.tick >= this.delayFrames) {
                        if (!this.exploded && this.spanX != -1) {
                            BigImageLoader.drawFrame(g, this.spanX, this.posX + this.stepC, this.posY + this.cycleA, this.facingA, 0);
                            this.trailAnim.drawFrameSimple(this.frameIndex, this.posX + this.cycleB, this.posY + this.cycleC, this.cycleD, g);
                        }
                        if (this.phaseB == 1) {
                            for (int i = 0; i < this.pathPoints.size(); i++) {
                                Particle particle = (Particle) this.pathPoints.get(i);
                                if (this.spanX != -1) {
                                    BigImageLoader.drawFrame(g, this.spanX, particle.x + particle.offsetX, particle.y + particle.offsetY, particle.frameIndex, 0);
                                    this.trailAnim.drawFrameSimple(particle.stepIndex, particle.x + this.cycleB, particle.y + this.cycleC, particle.ringIndex, g);
                                }
                            }
                            return;
                        }
                        return;
                    }
                    break;
                }
                case 5: {
                    // The trail and the bolt appear from tick 4 on.
                    if (this.tick >= 4) {
                        if (this.trailAnim != null) {
                            for (int i = 0; i < this.trailPoints.size(); i++) {
                                Particle particle = (Particle) this.trailPoints.get(i);
                                this.trailAnim.drawFrame(particle.age / 2 % this.trailAnim.frameCount, particle.x, particle.y, 0, 3, g);
                            }
                        }
                        this.paintAnimation(g, this.sprite, this.frameIndex, this.posX, this.posY);
                        return;
                    }
                    break;
                }
                case 6: {
                    // paintPath draws the path that the constructor generated toward the derived
                    // end point.
                    this.paintPath(g, -2560, -1);
                    return;
                }
                case 11:
                case 85:
                case 86: {
                    if (this.sprite != null) {
                        for (int i = 0; i < this.pathPoints.size(); i++) {
                            Particle particle = (Particle) this.pathPoints.get(i);
                            // Each segment is drawn only while it is active: after the previous
                            // segment passes age 2 and until the segment's own maxAge.
                            if (i > 0) {
                                Particle previous = (Particle) this.pathPoints.get(i - 1);
                                if (previous.age > 2 && particle.age < particle.maxAge) {
                                    this.sprite.drawFrame(particle.age / 2 % this.sprite.frameCount, particle.x, particle.y, this.facingA, 3, g);
                                }
                            } else if (particle.age < particle.maxAge) {
                                this.sprite.drawFrame(particle.age / 2 % this.sprite.frameCount, particle.x, particle.y, this.facingA, 3, g);
                            }
                        }
                        return;
                    }
                    return;
                }
                case 13:
                case 91:
                case 92: {
                    // Before two ticks ahead of the delay, the weight blinks frame 1 on alternate
                    // frames. After that it shows frame 0 until 40 ticks past the landing tick
                    // held in spriteIndex, then blinks again until the effect ends.
                    if (this.tick < this.delayFrames - 2) {
                        if (GameCanvas.frameCounter % 2 == 0) {
                            this.sprite.drawFrameAt(1, this.posX, this.posY, 0, 33, g);
                            return;
                        }
                        break;
                    }
                    if (this.tick - this.spriteIndex < 40) {
                        this.sprite.drawFrameAt(0, this.posX, this.posY, 0, 33, g);
                        return;
                    }
                    if (GameCanvas.frameCounter % 2 == 0) {
                        this.sprite.drawFrameAt(1, this.posX, this.posY, 0, 33, g);
                        return;
                    }
                    break;
                }
                case 14:
                case 75:
                case 76: {
                    Particle particle;
                    // The loop stops at the first particle without a sprite. framesPerDir splits
                    // the sprite into three direction bands. Sprites with more than 3 frames
                    // alternate offsets 0 and 3 by age parity; others cycle within the band. Each
                    // particle is drawn three times, at (-5, +3), (0, 0) and (-5, -3), as a
                    // cluster.
                    for (int i = 0; i < this.pathPoints.size() && (particle = (Particle) this.pathPoints.get(i)).effect != null; i++) {
                        if (particle.age < particle.maxAge) {
                            int framesPerDir = particle.effect.frameCount / 3;
                            int frameOffset;
                            if (particle.effect.frameCount > 3) {
                                frameOffset = particle.age % 2 == 0 ? 0 : 3;
                            } else {
                                frameOffset = particle.age % framesPerDir;
                            }
                            for (int k = 0; k < 3; k++) {
                                particle.effect.drawFrame(framesPerDir * this.frameColumns[particle.stepIndex] + frameOffset, particle.x + (k % 2 == 0 ? -5 : 0),
                                        particle.y + (k % 2 == 0 ? k == 0 ? 3 : -3 : 0), this.frameTransforms[particle.stepIndex], 3, g);
                            }
                        }
                    }
                    return;
                }
                case 15:
                case 77:
                case 78: {
                    int color = -2560;
                    // Type 77 passes a different colour value to paintPath. The column sprite and
                    // its path are drawn from the delay on.
                    if (this.frameCount == 77) {
                        color = -296096;
                    }
                    if (this.tick >= this.delayFrames) {
                        if (this.sprite != null) {
                            this.sprite.drawFrame(this.tick / 2 % this.sprite.frameCount, this.posX, this.posY, 5, 3, g);
                        }
                        this.paintPath(g, color, -1);
                    }
                    return;
                }
                case 17:
                case 81:
                case 82: {
                    if (this.tick >= this.delayFrames) {
                        this.paintTrail(g, this.sprite, this.target.posX, this.target.posY);
                        return;
                    }
                    break;
                }
                case 18:
                case 64:
                case 65: {
                    this.paintAnimation(g, this.sprite, this.frameIndex, this.posX, this.posY);
                    return;
                }
                case 19:
                case 67: {
                    for (int i = 0; i < this.pathPoints.size(); i++) {
                        Particle particle;
                        if ((particle = (Particle) this.pathPoints.get(i)).visible && particle.age >= particle.phase) {
                            this.sprite.drawFrame(particle.step, particle.x, particle.y, particle.direction, 3, g);
                        }
                    }
                    return;
                }
                case 21:
                case 70:
                case 72: {
                    // Clips drawing to the area above the ground line so the pillar seems to rise
                    // out of it. applyCamera restores the normal clip afterwards. The pillar
                    // blinks in its first five ticks and flickers in its last five.
                    g.setClip(MainScreen.fontNormal.position, MainScreen.fontNormal.offset, Config.screenWidth, this.groundY - MainScreen.fontNormal.offset);
                    if (this.tick >= this.lifeFrames - 5) {
                        this.sprite.drawFrameAt(GameCanvas.frameCounter % 2 == 0 ? 1 : 0, this.posX, this.posY, 0, 33, g);
                    } else if (this.tick > 5) {
                        this.sprite.drawFrameAt(0, this.posX, this.posY, 0, 33, g);
                    } else if (GameCanvas.frameCounter % 2 == 0) {
                        this.sprite.drawFrameAt(1, this.posX, this.posY, 0, 33, g);
                    }
                    GameCanvas.applyCamera(g);
                    return;
                }
                case 23: {
                    // The owner-anchored sprite animates until lifeFrames. Sparks are drawn at
                    // their thousandths positions divided back to pixels.
                    if (this.sprite != null && this.tick <= this.lifeFrames) {
                        this.sprite.drawFrame(this.tick % this.sprite.frameCount, this.owner.posX, this.owner.posY, this.facingA, 33, g);
                    }
                    TileSprite spark = this.trailAnim;
                    for (int i = 0; i < this.pathPoints.size(); i++) {
                        Particle particle = (Particle) this.pathPoints.get(i);
                        spark.drawFrame(particle.age % spark.frameCount, particle.x / 1000, particle.y / 1000, 0, 33, g);
                    }
                    return;
                }
                case 24:
                case 25:
                case 26:
                case 27:
                case 101:
                case 102:
                case 103:
                case 104: {
                    this.paintAnimation(g, this.sprite, this.frameIndex, this.posX, this.posY);
                    return;
                }
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 36:
                case 37:
                case 38:
                case 39:
                case 44:
                case 45:
                case 48:
                case 49:
                case 94:
                case 113:
                case 114:
                case 117: {
                    if (this.sprite != null) {
                        // Loops the sprite every frameInterval ticks at the effect's position,
                        // mirrored by facingB.
                        this.sprite.drawFrame(this.tick / this.frameInterval % this.sprite.frameCount, this.posX, this.posY, this.facingB, 33, g);
                        return;
                    }
                    break;
                }
                case 33: {
                    if (this.sprite != null) {
                        this.sprite.drawFrame(this.tick / this.frameInterval % this.sprite.frameCount, this.posX, this.posY, this.facingB, 33, g);
                        for (int i = 0; i < this.pathPoints.size(); i++) {
                            Particle particle;
                            if ((particle = (Particle) this.pathPoints.get(i)).age < particle.maxAge) {
                                this.sprite.drawFrame(particle.age / this.frameInterval % this.sprite.frameCount, particle.x, particle.y, this.facingB, 33, g);
                            }
                        }
                        return;
                    }
                    break;
                }
                case 34:
                case 50:
                case 118: {
                    for (int i = 0; i < this.pathPoints.size(); i++) {
                        Particle particle;
                        if ((particle = (Particle) this.pathPoints.get(i)).age < particle.maxAge) {
                            this.sprite.drawFrame(particle.age % this.sprite.frameCount, particle.x, particle.y, this.facingA, 33, g);
                        }
                    }
                    return;
                }
                case 35: {
                    return;
                }
                case 40:
                case 41:
                case 42:
                case 43: {
                    for (int i = 0; i < this.pathPoints.size(); i++) {
                        Particle particle = (Particle) this.pathPoints.get(i);
                        if (this.sprite != null) {
                            // Moving particles show frame 0, and frozen ones show the stepIndex
                            // that advance counts up after speedScale reaches 0.
                            if (this.speedScale > 0) {
                                this.sprite.drawFrame(0, particle.x / 1000, particle.y / 1000, 0, 3, g);
                            } else {
                                this.sprite.drawFrame(particle.stepIndex, particle.x / 1000, particle.y / 1000, 0, 3, g);
                            }
                        }
                    }
                    return;
                }
                case 46:
                case 47:
                case 115:
                case 116: {
                    this.paintAnimation(g, this.sprite, this.frameIndex, this.posX, this.posY);
                    return;
                }
                case 51: {
                    for (int i = 0; i < this.pathPoints.size(); i++) {
                        Particle particle;
                        // Before two ticks ahead of the delay, the falling blocks blink on
                        // alternate frames. Landed blocks have visible cleared and are not drawn.
                        if ((particle = (Particle) this.pathPoints.get(i)).visible && (this.tick >= this.delayFrames - 2 || GameCanvas.frameCounter % 2 == 0)) {
                            this.sprite.drawFrameAt(0, particle.x, particle.y, 0, 33, g);
                        }
                    }
                    return;
                }
                case 66: {
                    for (int i = 0; i < this.pathPoints.size(); i++) {
                        Particle particle;
                        if ((particle = (Particle) this.pathPoints.get(i)).visible && particle.age > particle.phase) {
                            this.paintAnimation(g, this.sprite, particle.stepIndex, particle.x, particle.y);
                        }
                    }
                    return;
                }
                case 95: {
                    return;
                }
                case 96: {
                    TileSprite spark = this.sprite;
                    for (int i = 0; i < this.pathPoints.size(); i++) {
                        Particle particle = (Particle) this.pathPoints.get(i);
                        // Draws particles up to and including index visibleCount, one frame every
                        // six ages.
                        spark.drawFrame(particle.age / 6, particle.x / 1000, particle.y / 1000, 0, 33, g);
                        if (i >= this.visibleCount) {
                            break;
                        }
                    }
                    return;
                }
                case 97: {
                    if (this.sprite != null) {
                        this.sprite.drawFrame(this.tick / 2, this.posX, this.posY, this.facingB, 33, g);
                        return;
                    }
                    break;
                }
                case 100: {
                    if (this.tick <= this.lifeFrames) {
                        // The projectile is drawn at its arc position (offsetY in thousandths)
                        // until lifeFrames, and the trail particles are drawn at their own
                        // positions.
                        this.sprite.drawFrameAt(1, this.offsetY / 1000, this.zOrder, this.facingA, 3, g);
                    }
                    for (int i = 0; i < this.pathPoints.size(); i++) {
                        Particle particle = (Particle) this.pathPoints.get(i);
                        particle.effect.drawFrameAt(particle.age / 2, particle.x, particle.y, this.facingA, 3, g);
                    }
                    return;
                }
                case 105:
                case 106: {
                    if (this.tick <= this.lifeFrames) {
                        this.sprite.drawFrame(this.tick / this.frameInterval % this.sprite.frameCount, this.posX, this.posY, 0, 33, g);
                        // Draws the sprite and a mirrored copy one frame width to its right, so
                        // the pair forms a symmetric shape until lifeFrames.
                        this.sprite.drawFrame(this.tick / this.frameInterval % this.sprite.frameCount, this.posX + this.sprite.frameWidth, this.posY, 2, 33, g);
                        return;
                    }
                    break;
                }
                case 107:
                case 108:
                case 109:
                case 110: {
                    for (int i = 0; i < this.pathPoints.size(); i++) {
                        Particle particle;
                        if ((particle = (Particle) this.pathPoints.get(i)) != null && this.tick > particle.phase && particle.age < particle.maxAge) {
                            this.sprite.drawFrame(particle.age / this.frameInterval % this.sprite.frameCount, particle.x, particle.y, 0, 33, g);
                        }
                    }
                    return;
                }
                case 111: {
                    for (int i = 0; i < this.pathPoints.size(); i++) {
                        Particle particle;
                        if ((particle = (Particle) this.pathPoints.get(i)) != null && this.tick > particle.step && particle.age < particle.maxAge) {
                            particle.effect.drawFrame(particle.age / this.frameInterval % particle.effect.frameCount, particle.x, particle.y, particle.direction, 33, g);
                        }
                    }
                    return;
                }
                case 112: {
                    // For the first 6 ticks only the muzzle animation plays. After that the muzzle
                    // alternates frames 1 and 2, the head is drawn 17 pixels ahead, and the
                    // segments are clipped to a 50-pixel band covering the beam's span, offsetY
                    // wide.
                    if (this.tick < 6) {
                        this.trailAnim.drawFrame(this.tick / this.frameInterval % this.trailAnim.frameCount, this.posX, this.posY, this.facingA, 33, g);
                        return;
                    }
                    this.trailAnim.drawFrame(this.tick % 6 > 2 ? 2 : 1, this.posX, this.posY, this.facingA, 33, g);
                    int headX = this.facingA == 2 ? this.posX + 17 : this.posX - 17;
                    this.sprite.drawFrame(this.tick / this.frameInterval % this.sprite.frameCount, headX, this.posY, this.facingA, 33, g);
                    if (this.facingA == 2) {
                        g.setClip(this.posX, this.posY - 30, this.offsetY, 50);
                    } else {
                        g.setClip(0, this.posY - 30, this.offsetY, 50);
                    }
                    for (int i = 0; i < this.pathPoints.size(); i++) {
                        Particle particle;
                        if ((particle = (Particle) this.pathPoints.get(i)) != null && this.tick > particle.step && particle.age < particle.maxAge) {
                            particle.effect.drawFrame(this.tick / this.frameInterval % particle.effect.frameCount, particle.x, particle.y, this.facingA, 33, g);
                        }
                    }
                    return;
                }
                case 119: {
                    this.drawFollower(g);
                    return;
                }
                case 120: {
                    this.drawWave(g);
                    return;
                }
                case 121: {
                    this.drawBarrage(g);
                    return;
                }
                case 122: {
                    this.drawBurst(g);
                    return;
                }
                case 123: {
                    this.drawRow(g);
                    return;
                }
                case 124: {
                    return;
                }
                case 125: {
                    this.drawFlash(g);
                    return;
                }
                case 126: {
                    // During the charge-up only the trail sprite is drawn; afterwards the bolt
                    // itself is drawn.
                    if (this.tick < this.delayFrames - 2) {
                        this.trailAnim.drawFrame(this.tick / this.frameInterval % this.trailAnim.frameCount, this.posX, this.posY, this.facingA, 3, g);
                        break;
                    }
                    this.paintAnimation(g, this.sprite, this.frameIndex, this.posX, this.posY);
                    return;
                }
                case 127: {
                    this.drawWisps(g);
                    return;
                }
                case 128: {
                    this.drawOrbiter(g);
                    return;
                }
                case 129: {
                    this.drawRain(g);
                    break;
                }
                default:
                    break;
            }
            return;
        }
    }

    /**
     * Ends the effect. A restarting effect is only rewound. Otherwise particles and trail are
     * cleared, and unless the shot missed or damage was already dealt, every entry or only the
     * target's entry is damaged, depending on hitsAllTargets. Targets are then notified, active is
     * set and tick is reset to -1, so paint stops.
     */
    public final void onHit() {
        if (!this.restarting) {
            if (this.pathPoints.size() > 0) {
                this.pathPoints.clear();
            }
            if (this.trailPoints.size() > 0) {
                this.trailPoints.clear();
            }
            if (!this.missed) {
                if (!this.damageDone) {
                    VectorList entries = this.fireList;
                    if (entries != null && entries.size() != 0) {
                        if (SkillEffect.hitsAllTargets(this.frameCount)) {
                            for (int i = 0; i < entries.size(); i++) {
                                this.damageTarget((ListEntry) entries.get(i));
                            }
                        } else if (this.target != null) {
                            this.damageTarget(ListEntry.findEntry(entries, this.target.id, this.target.type));
                        }
                        if (this.damageDone) {
                            this.damageDone = false;
                        }
                    }
                }
                this.notifyTargets();
            }
            this.active = true;
            this.tick = -1;
            int cancelId = -1;
            // Only type 78 sets a cancel id; for that type every Skill2 on each listed target
            // whose frameCount equals the id is stopped.
            switch (this.frameCount) {
                case 78:
                    cancelId = 404;
                    break;
                default:
                    break;
            }
            if (cancelId != -1) {
                for (int i = 0; i < this.fireList.size(); i++) {
                    MapObject obj = ListEntry.createEntry(this.fireList, i);
                    for (int j = 0; obj != null && j < obj.effects.size(); j++) {
                        Skill2 skill = (Skill2) obj.effects.get(j);
                        if (cancelId == skill.frameCount) {
                            skill.stop();
                        }
                    }
                }
            }
            // Dash types can end while the owner is still hidden, so the owner is shown again
            // here.
            if ((this.frameCount == 18 || this.frameCount == 65 || this.frameCount == 64) && this.owner != null && !this.owner.isVisible) {
                this.owner.isVisible = true;
                return;
            }
        } else {
            // First onHit on a restarting effect: the effect keeps running from tick 0, and the
            // next onHit ends it for real.
            this.tick = 0;
            this.restarting = false;
        }
    }

    /**
     * Kills the entry's object if it still exists and is not dead. This happens unconditionally
     * when the entry is enabled, or else when hpTarget is 0 or less, hitFlag is set and animState
     * is not 4.
     */
    public static void finishTarget(ListEntry entry) {
        MapObject obj;
        if (entry != null && (obj = MapObject.findObject(entry.id, entry.kind)) != null && !obj.isDead) {
            if (entry.enabled) {
                obj.die();
                return;
            }
            if (obj.hpTarget <= 0 && obj.animState != 4 && obj.hitFlag) {
                obj.die();
            }
        }
    }

    /**
     * For multi-target types, every entry not yet activated whose object still exists is put in
     * state 3 and receives onEvent with pivotX. Other types only put the single target in state 3.
     */
    private void notifyTargets() {
        if (SkillEffect.hitsAllTargets(this.frameCount)) {
            for (int i = 0; i < this.fireList.size(); i++) {
                ListEntry entry;
                MapObject obj;
                if (!(entry = (ListEntry) this.fireList.get(i)).activated && (obj = MapObject.findObject(entry.id, entry.kind)) != null) {
                    obj.setState(3);
                    entry.onEvent(this.pivotX);
                }
            }
            return;
        }
        if (this.target != null) {
            this.target.setState(3);
        }
    }

    /**
     * Damages the entry and then forwards pivotX to entry.onEvent; used for hits that happen
     * during the animation, not at its end.
     */
    private void applyToTarget(ListEntry entry) {
        this.damageTarget(entry);
        entry.onEvent(this.pivotX);
    }

    /**
     * Applies one entry's hit unless the entry is null or activated, or its object is missing,
     * frozen or shielded. entry.posX is the amount shown, and entry.posY is the value given to
     * setStatTimer when it is below hpTarget.
     */
    private void damageTarget(ListEntry entry) {
        if (entry == null) {
            return;
        }
        if (entry.activated) {
            return;
        }
        MapObject obj;
        if ((obj = MapObject.findObject(entry.id, entry.kind)) != null && !obj.isFrozen && !obj.hasShield) {
            if (this.visible) {
                // When the player casts on the battle screen, the amount is rolled here as 10 to
                // 20 and posY becomes hpTarget minus it. Example: hpTarget 100 and a roll of 15
                // give posY 85.
                if (this.owner != null && this.owner.isPlayer && GameCanvas.currentScreen == GameCanvas.battleScreen) {
                    entry.posX = GameUtils.randomInRange(10, 20);
                    entry.posY = obj.hpTarget - entry.posX;
                }
                if (entry.posX > 0) {
                    if (entry.posY < obj.hpTarget) {
                        // With pivotX above 1, the value passed is hpTarget minus the amount
                        // divided by pivotX, ignoring posY. Example: pivotX 3 and amount 30 give
                        // hpTarget - 10, and the text shows 10.
                        if (this.pivotX > 1) {
                            obj.setStatTimer((byte) 0, obj.hpTarget - entry.posX / this.pivotX);
                        } else {
                            obj.setStatTimer((byte) 0, entry.posY);
                        }
                    }
                    obj.flashHpBar();
                }
            }
            if (entry.posX > 0) {
                obj.setChaseMode((byte) 1, this.owner);
            }
            // Runs before the number is shown, so slots 25 and 26, which set entry.posX to 0,
            // replace the plain number with their own effect.
            SkillEffect.applyEffectList(entry, obj, this.owner);
            if (entry.posX > 0) {
                int color = 1;
                if (obj.isPlayer) {
                    color = 5;
                }
                String text = new StringBuffer().append(entry.posX).toString();
                if (this.pivotX > 1) {
                    text = new StringBuffer().append(entry.posX / this.pivotX).toString();
                }
                if (entry.posX != 0) {
                    GameScreen2.showMessage(text, obj.posX, obj.posY - obj.height, (byte) color);
                }
            }
            SkillEffect.finishTarget(entry);
        }
    }

    /**
     * Plays each status slot of an entry on the victim, once per entry: entry.visible is set after
     * the first slot, and a later call returns immediately. Slot -1 spawns a stored item. Slots 25
     * and 26 show the amount through their own effect and zero it. Positions cycle through
     * spreadOffsets from the victim's top.
     */
    public static void applyEffectList(ListEntry entry, MapObject victim, MapObject attacker) {
        if (entry != null && victim != null) {
            if (entry.visible) {
                return;
            }
            spreadIndex = 0;
            for (int i = 0; i < entry.slotIds.length; i++) {
                int fxX = victim.posX + spreadOffsets[spreadIndex][0];
                int fxY = victim.posY - victim.height + spreadOffsets[spreadIndex][1];
                if (++spreadIndex > spreadOffsets.length - 1) {
                    spreadIndex = 0;
                }
                switch (entry.slotIds[i]) {
                    case -1: {
                        if (entry.items[i] != null) {
                            GameScreen2.spawnSprites(entry.items[i]);
                        }
                        break;
                    }
                    case 24: {
                        GameScreen2.addEffect(110, fxX, fxY, 0, 0);
                        break;
                    }
                    case 25: {
                        int dir = 0;
                        if (attacker != null) {
                            dir = attacker.facingDir;
                        }
                        // A victim of type 1 takes its hit sprite from SkillEffect2 by class id;
                        // any other victim uses 66.
                        short hitFx = 66;
                        if (victim.type == 1) {
                            hitFx = SkillEffect2.spriteIdFor(victim.classId);
                        }
                        GameScreen2.addEffect(hitFx, victim.posX, victim.posY - victim.height / 2, 0, dir);
                        GameScreen2.addEffectDefault(109, entry.posX, fxX, fxY, 0, 0);
                        entry.posX = 0;
                        break;
                    }
                    case 26: {
                        GameScreen2.addEffectDefault(112, entry.posX, fxX, fxY, 0, 0);
                        entry.posX = 0;
                        break;
                    }
                    case 27: {
                        GameScreen2.addEffect(114, victim.posX, victim.posY, 0, 0);
                        GameScreen2.addEffect(111, fxX, fxY, 0, 0);
                        break;
                    }
                    default:
                        break;
                }
                entry.visible = true;
            }
        }
    }

    /**
     * Shows results for every entry in the list. Entries whose object can no longer be found are
     * removed, with i-- keeping the loop on the next entry. The hp bar flashes when posY is below
     * hpTarget.
     */
    public static void applyAllTargets(VectorList list, MapObject attacker, boolean showHits) {
        for (int i = 0; i < list.size(); i++) {
            ListEntry entry;
            if ((entry = (ListEntry) list.get(i)) != null) {
                MapObject obj;
                if ((obj = MapObject.findObject(entry.id, entry.kind)) == null) {
                    list.remove(entry);
                    i--;
                } else {
                    if (entry.posY < obj.hpTarget) {
                        obj.flashHpBar();
                    }
                    if (showHits) {
                        SkillEffect.applyEffectList(entry, obj, attacker);
                        int color = 1;
                        if (obj.isPlayer) {
                            color = 5;
                        }
                        String text = new StringBuffer().append(entry.posX).toString();
                        // The number is shown when it is non-zero and the attacker or victim is
                        // currentMap, or on any device not flagged as low.
                        if ((attacker == GameScreen2.currentMap || obj == GameScreen2.currentMap || !GameMidlet.isLowDevice) && entry.posX != 0) {
                            GameScreen2.showMessage(text, obj.posX, obj.posY - obj.height, (byte) color);
                        }
                    }
                }
            }
        }
    }

    /**
     * Persistent types are exempt from the constructor's off-screen shortcut, so they run even
     * when the caster is not visible.
     */
    public static boolean isPersistentType(int type) {
        if (type != 35 && type != 119 && type != 120 && type != 121 && type != 125 && type != 123 && type != 122 && type != 127
                && type != 128 && type != 129) {
            return false;
        }
        return true;
    }

    /**
     * Type check on effect types, separate from Checks.isFlyingType, which the constructor applies
     * to a target's subType.
     */
    public static boolean isFlyingType(int type) {
        if (type != 119 && type != 127 && type != 128) {
            return false;
        }
        return true;
    }

    public static boolean isBoltType(int type) {
        if (type != 24 && type != 34 && type != 25 && type != 26 && type != 51 && type != 45 && type != 102 && type != 103 && type != 94
                && type != 27 && type != 115 && type != 116 && type != 47 && type != 118) {
            return false;
        }
        return true;
    }

    /**
     * Types listed here damage and notify every list entry in onHit and notifyTargets; all others
     * affect only the entry matching target.
     */
    public static boolean hitsAllTargets(int type) {
        if (type != 4 && type != 11 && type != 7 && type != 8 && type != 15 && type != 18 && type != 13 && type != 54 && type != 55
                && type != 57 && type != 56 && type != 65 && type != 64 && type != 19 && type != 67 && type != 21 && type != 70
                && type != 72 && type != 14 && type != 75 && type != 76 && type != 77 && type != 78 && type != 79 && type != 80
                && type != 85 && type != 86 && type != 93 && type != 87 && type != 88 && type != 91 && type != 92) {
            return false;
        }
        return true;
    }

    /**
     * Same type set as the one that makes groundOffsetFor return -10.
     */
    public static boolean isGroundType(int type) {
        if (type != 0 && type != 2 && type != 11 && type != 62 && type != 63 && type != 83 && type != 84 && type != 85 && type != 86
                && type != 93 && type != 87 && type != 88) {
            return false;
        }
        return true;
    }

    /**
     * Returns -10 for the ground-hugging types and 0 for every other type, including 17, 81 and
     * 82.
     */
    public static int groundOffsetFor(int type) {
        int offset = 0;
        if (type != 0 && type != 2 && type != 11 && type != 62 && type != 63 && type != 83 && type != 84 && type != 85 && type != 86
                && type != 93 && type != 87 && type != 88) {
            if (type == 17 || type == 81 || type == 82) {
                offset = 0;
            }
        } else {
            offset = -10;
        }
        return offset;
    }

    /**
     * Applies a hit to each entry that has a positive amount, is not activated, and still has an
     * object, playing effectId at its middle unless effectId is -1. Several types call this on
     * every tick, so each call reaches the same eligible entries again.
     */
    private void playEffectOnTargets(short effectId) {
        if (this.fireList == null) {
            return;
        }
        for (int i = 0; i < this.fireList.size(); i++) {
            ListEntry entry;
            MapObject obj;
            if ((entry = (ListEntry) this.fireList.get(i)).posX > 0 && !entry.activated && (obj = MapObject.findObject(entry.id, entry.kind)) != null) {
                if (effectId != -1) {
                    GameScreen2.addEffect(effectId, obj.posX, obj.posY - obj.height / 2, 0, 0);
                }
                this.applyToTarget(entry);
            }
        }
    }

    /**
     * Throws each listed object that is not already falling upward by a random 25 to 35 pixels,
     * moves it by that amount at once, and marks it falling so that later calls leave it alone.
     */
    private void shiftTargets(short effectId) {
        if (this.fireList == null) {
            return;
        }
        for (int i = 0; i < this.fireList.size(); i++) {
            ListEntry entry;
            MapObject obj;
            if ((obj = MapObject.findObject((entry = (ListEntry) this.fireList.get(i)).id, entry.kind)) != null && !obj.isFalling) {
                obj.velocityY = -GameUtils.randomInRange(25, 35);
                obj.posY += obj.velocityY;
                obj.isFalling = true;
            }
        }
    }

    /**
     * Sets the start and end of the spawn path. exploded makes updateSpawn shake the screen and
     * play an effect at the end point once. paused is cleared so the effect waits.
     */
    private void setPath(int fromX, int fromY, int toX, int toY) {
        this.posX = fromX;
        this.posY = fromY;
        this.targetX = toX;
        this.targetY = toY;
        this.spriteIndex = 0;
        this.sign = this.facingB == 2 ? -1 : 1;
        this.exploded = true;
        this.paused = false;
    }

    /**
     * Plays the one-time shake and end-point effect while exploded is set. Once paused becomes
     * true, the effect ends: directly if it missed, otherwise only when a target list exists.
     */
    private void updateSpawn() {
        if (this.exploded) {
            GameScreen2.shakeTimer = 30;
            GameScreen2.addEffect(115, this.targetX, this.targetY, 0, 0);
            this.exploded = false;
        }
        if (this.paused) {
            if (this.missed) {
                this.onHit();
                return;
            }
            if (this.fireList != null) {
                this.onHit();
            }
        }
    }

    /**
     * Sets up the follower: the effect restarts on the first onHit, uses a monster image and a
     * 4-byte frame sequence, and creates an idle MeleeMonster 10 pixels below that will rise into
     * place. expireTime starts 3000 ahead but is pushed back every tick while restarting.
     */
    private void initFollower() {
        this.restarting = true;
        this.hitCount = 1;
        this.sprite = new TileSprite(GameImage.loadImage("/mon/mon_9.png"), 30, 20);
        byte[] frames = new byte[4];
        frames[2] = 1;
        frames[3] = 1;
        this.frameIndices = frames;
        this.expireTime = GameCanvas.lastTickTime + 3000L;
        this.offsetY2 = 10;
        this.attachedSprite = new MeleeMonster((short) 9, 0, (byte) 0, (byte) 6, "", this.posX, this.posY + this.offsetY2, 10, 10, (short) 5, (short) 1);
        this.attachedSprite.animState = 1;
        this.cycleB = 0;
        this.attached = true;
        this.attachedSprite.idle = true;
        GameScreen2.addEffect(29, this.posX, this.posY, 0, 0);
    }

    /**
     * While restarting, the monster climbs 2 pixels per tick and then updates itself, and
     * expireTime stays 500 ahead. Afterwards the 500 splits into phases: with more than 300 left,
     * the effect shakes 2 pixels per tick and the monster shows state 3; below that it shows state
     * 2; at the deadline an effect plays and onHit ends it.
     */
    private void updateFollower() {
        if (this.restarting) {
            if (this.attachedSprite != null) {
                if (this.attachedSprite.posY > this.posY) {
                    this.attachedSprite.posY -= 2;
                    if (this.attachedSprite.posY < this.posY) {
                        this.attachedSprite.posY = this.posY;
                    }
                } else {
                    this.attachedSprite.update();
                }
            }
            this.expireTime = GameCanvas.lastTickTime + 500L;
            return;
        }
        if (GameCanvas.lastTickTime - this.expireTime < -300L) {
            this.posX += this.tick % 2 == 0 ? 2 : -2;
            if (this.attachedSprite != null) {
                this.attachedSprite.posX = this.posX;
                this.attachedSprite.setState(3);
                this.attachedSprite.animFrame = 2;
                return;
            }
        } else if (GameCanvas.lastTickTime - this.expireTime < 0L) {
            if (this.attachedSprite != null) {
                this.attachedSprite.setState(2);
                this.attachedSprite.animFrame = 2;
                return;
            }
        } else {
            GameScreen2.addEffect(118, this.posX, this.posY - 10, 0, 0);
            this.onHit();
        }
    }

    /**
     * Clips to a 40-by-30 box above the effect while the monster is still rising, so it appears to
     * emerge. After the deadline it blinks on even ticks.
     */
    private void drawFollower(ScaledGraphics g) {
        if (this.attachedSprite != null) {
            if (this.attachedSprite.posY > this.posY) {
                g.setClip(this.posX - 20, this.posY - 30, 40, 30);
            }
            if (GameCanvas.lastTickTime - this.expireTime <= 0L) {
                this.attachedSprite.render(g);
            } else if (this.tick % 2 == 0) {
                this.attachedSprite.render(g);
            }
            if (this.attachedSprite.posY > this.posY) {
                GameCanvas.applyCamera(g);
            }
        }
    }

    /**
     * Frame sequence maps particle age to frame: ages 0 to 3 show frame 0, 4 to 7 frame 1, and so
     * on up to 16, which shows frame 4. maxAge is 17 + 12 = 29, so the final frame holds for a
     * while.
     */
    private void initWave() {
        this.sprite = new TileSprite(149);
        this.lifeFrames = 60;
        byte[] frames = new byte[17];
        frames[4] = 1;
        frames[5] = 1;
        frames[6] = 1;
        frames[7] = 1;
        frames[8] = 2;
        frames[9] = 2;
        frames[10] = 2;
        frames[11] = 2;
        frames[12] = 3;
        frames[13] = 3;
        frames[14] = 3;
        frames[15] = 3;
        frames[16] = 4;
        this.frameIndices = frames;
        this.pathPoints = new VectorList();
        // Particles are spaced frame width minus 7 apart from the left edge of a spawnGap-wide
        // span, and the last one is placed exactly at the right edge. Each starts at a random tick
        // from 10 to 20.
        int spacing = this.sprite.frameWidth - 7;
        int count;
        if ((count = this.spawnGap / spacing) % spacing != 0) {
            count++;
        }
        for (int i = 0; i < count; i++) {
            Particle particle = new Particle();
            particle.step = GameUtils.randomInRange(10, 20);
            if (i != count - 1) {
                particle.x = this.posX - this.spawnGap / 2 + i * spacing;
            } else {
                particle.x = this.posX + this.spawnGap / 2;
            }
            particle.y = this.posY;
            particle.age = 0;
            particle.maxAge = this.frameIndices.length + 12;
            this.pathPoints.add(particle);
        }
    }

    /**
     * Until paused becomes true, tick is held at 0 and the ground shakes with a dust puff every
     * tenth frame. After that, from tick 6 on, the list is hit every tick. Each particle starts at
     * its step tick with a dust puff, and the effect ends when the particles are gone or tick
     * passes lifeFrames.
     */
    private void updateWave() {
        if (this.paused) {
            if (this.tick > 5) {
                this.playEffectOnTargets((short) -1);
            }
            for (int i = 0; i < this.pathPoints.size(); i++) {
                Particle particle = (Particle) this.pathPoints.get(i);
                if (this.tick > particle.step) {
                    if (particle.age == 0) {
                        GameScreen2.addEffect(29, particle.x, particle.y, 0, 0);
                    }
                    particle.advance();
                    if (particle.age > particle.maxAge) {
                        this.pathPoints.remove(particle);
                    }
                    if (this.pathPoints.size() <= 0 || this.tick > this.lifeFrames) {
                        this.onHit();
                    }
                }
            }
            return;
        }
        this.tick = 0;
        if (GameCanvas.frameCounter % 10 == 0) {
            GameScreen2.shakeTimer = 110;
            GameScreen2.addEffect(29, this.posX + GameUtils.randomNonZero(30), this.posY, 0, 0);
        }
    }

    /**
     * Past the end of the frame sequence, the last frame jitters one pixel on alternate frames.
     */
    private void drawWave(ScaledGraphics g) {
        for (int i = 0; i < this.pathPoints.size(); i++) {
            Particle particle = (Particle) this.pathPoints.get(i);
            if (this.tick > particle.step) {
                if (particle.age > this.frameIndices.length - 1) {
                    this.sprite.drawFrameAt(this.frameIndices[this.frameIndices.length - 1], particle.x + (GameCanvas.frameCounter % 2 == 0 ? 0 : 1), particle.y, 0, 33, g);
                } else {
                    this.sprite.drawFrameAt(this.frameIndices[particle.age], particle.x, particle.y, 0, 33, g);
                }
            }
        }
    }

    /**
     * The barrage starts 35 pixels in front of the owner: the x is mirrored when facingA is 2, and
     * the y is the owner's middle plus 2. Two particles form the head and the tail, each anchored
     * to the map edge it faces. spriteIndex holds the segment spacing, frame width minus 5.
     */
    private void initBarrage() {
        this.exploded = false;
        this.frameInterval = 3;
        this.pivotX = 4;
        this.sprite = new TileSprite(71);
        this.trailAnim = new TileSprite(70);
        this.facingA = this.owner.facingDir;
        this.posX = this.owner.posX + 35;
        if (this.facingA == 2) {
            this.posX = this.owner.posX - 35;
        }
        this.posY = this.owner.posY - this.owner.height / 2 + 2;
        this.spriteIndex = this.sprite.frameWidth - 5;
        for (int i = 0; i < 2; i++) {
            Particle particle = new Particle();
            if (this.facingA == 0) {
                particle.x = this.posX + i * this.spriteIndex;
                particle.anchorX = GameCanvas.tileMap.pixelWidth;
            } else {
                particle.x = this.posX - this.sprite.frameWidth - i * this.spriteIndex;
                particle.anchorX = 0;
            }
            particle.y = this.posY - this.sprite.frameHeight / 2 - 2;
            particle.effect = this.sprite;
            this.pathPoints.add(particle);
        }
    }

    /**
     * Until paused becomes true, the tail moves halfway toward its anchor every third age.
     * Example: x 100 with anchor 500 goes to 300, then 400, then 450. Once paused, the effect
     * ends.
     */
    private void updateBarrage() {
        if (!this.paused) {
            for (int i = 0; i < this.pathPoints.size(); i++) {
                Particle particle = (Particle) this.pathPoints.get(i);
                particle.advance();
                if (i != 0 && particle.age % 3 == 0) {
                    particle.x = (particle.anchorX + particle.x) / 2;
                }
            }
            return;
        }
        this.onHit();
    }

    /**
     * Fills the gap between the two particles with segments spacing spriteIndex apart. The count
     * is the gap divided by the spacing, rounded up. Example: a gap of 100 and spacing 35 give 2 +
     * 1 = 3 segments, the last placed against the second particle. It relies on both particles
     * existing.
     */
    private void drawBarrage(ScaledGraphics g) {
        this.trailAnim.drawFrame(this.tick % 6 > 2 ? 2 : 1, this.posX, this.posY, 0, 3, g);
        for (int i = 0; i < this.pathPoints.size(); i++) {
            Particle particle = (Particle) this.pathPoints.get(i);
            particle.effect.drawFrame(this.tick / this.frameInterval % particle.effect.frameCount, particle.x, particle.y, this.facingA, 0, g);
        }
        Particle first = (Particle) this.pathPoints.get(0);
        Particle second = (Particle) this.pathPoints.get(1);
        int segments = GameUtils.abs(first.x - second.x) / this.spriteIndex + (GameUtils.abs(first.x - second.x) % this.spriteIndex == 0 ? 0 : 1);
        for (int i = 0; i < segments; i++) {
            int segmentX = first.x + this.spriteIndex / 2 + i * this.spriteIndex;
            if (i == segments - 1) {
                segmentX = second.x - this.spriteIndex / 2;
            }
            if (this.facingA == 2) {
                segmentX = first.x - this.spriteIndex - i * this.spriteIndex;
                if (i == segments - 1) {
                    segmentX = second.x + this.spriteIndex;
                }
            }
            this.sprite.drawFrame(this.tick / this.frameInterval % this.sprite.frameCount, segmentX, second.y, this.facingA, 0, g);
        }
    }

    /**
     * A flash that waits a random 1 to 20 ticks, then lives 5 to 10 ticks more.
     */
    private void initFlash() {
        this.sprite = new TileSprite(121);
        this.delayFrames = GameUtils.randomInRange(1, 20);
        this.lifeFrames = GameUtils.randomInRange(5, 10) + this.delayFrames;
        this.frameInterval = 3;
    }

    /**
     * At the end of the delay it plays an effect, throws the listed objects upward and hits them.
     * Once paused, spriteIndex counts up to lifeFrames before ending. A flash with effect id -1
     * ends after tick 10.
     */
    private void updateFlash() {
        if (this.tick == this.delayFrames) {
            GameScreen2.addEffect(29, this.posX, this.posY, 0, this.facingA);
            this.shiftTargets((short) -1);
            this.playEffectOnTargets((short) -1);
        }
        if (this.paused) {
            this.spriteIndex++;
            if (this.spriteIndex > this.lifeFrames) {
                this.onHit();
            }
        }
        if (this.effectId == -1 && this.tick > 10) {
            this.onHit();
        }
    }

    /**
     * Nothing is drawn before the delay ends.
     */
    private void drawFlash(ScaledGraphics g) {
        if (this.tick < this.delayFrames) {
            return;
        }
        this.sprite.drawFrame(this.tick / this.frameInterval % this.sprite.frameCount, this.posX, this.posY, this.facingA, 33, g);
    }

    /**
     * Lays a row of particles one frame width apart from the owner toward the effect, counting
     * only whole widths, and mirrored when the owner faces 2. Only the first particle starts
     * active.
     */
    private void initRow() {
        this.sprite = new TileSprite(121);
        this.lifeFrames = 40;
        this.frameInterval = 2;
        int width = this.sprite.frameWidth;
        int count = GameUtils.abs(this.posX - this.owner.posX) / width;
        for (int i = 0; i < count; i++) {
            Particle particle = new Particle();
            particle.y = this.posY;
            particle.x = this.owner.posX + i * width;
            if (this.owner.facingDir == 2) {
                particle.x = this.owner.posX - i * width;
            }
            particle.maxAge = 10;
            particle.moving = false;
            if (i == 0) {
                particle.moving = true;
            }
            this.pathPoints.add(particle);
        }
    }

    private void updateRow() {
        if (this.owner != null || this.owner.isMoving) {
            for (int i = 0; i < this.pathPoints.size(); i++) {
                Particle particle = (Particle) this.pathPoints.get(i);
                // A particle becomes active once the owner has passed its x in the facing
                // direction. Active particles play a puff at age 2 and are removed after maxAge
                // 10.
                if (this.owner.facingDir == 2) {
                    if (particle.x > this.owner.posX) {
                        particle.moving = true;
                    }
                } else if (particle.x < this.owner.posX) {
                    particle.moving = true;
                }
                if (particle.moving) {
                    particle.advance();
                    if (particle.age == 2) {
                        GameScreen2.addEffect(29, particle.x, particle.y, 0, this.facingA);
                    }
                }
                if (particle.age > particle.maxAge) {
                    this.pathPoints.remove(particle);
                }
            }
            // The row finishes only when the owner is within 5 pixels of the effect, paused is
            // true and every particle is gone. Then targets are thrown and hit, and the effect
            // ends.
            if (GameUtils.abs(this.posX - this.owner.posX) > 5 || !this.paused || this.pathPoints.size() > 0) {
                return;
            }
        }
        this.shiftTargets((short) -1);
        this.playEffectOnTargets((short) -1);
        this.onHit();
    }

    /**
     * Particles younger than 2 are not drawn, which matches the puff that advance plays at age 2.
     */
    private void drawRow(ScaledGraphics g) {
        for (int i = 0; i < this.pathPoints.size(); i++) {
            Particle particle;
            if ((particle = (Particle) this.pathPoints.get(i)).age > 1) {
                this.sprite.drawFrame(particle.age / this.frameInterval % this.sprite.frameCount, particle.x, particle.y, this.facingA, 33, g);
            }
        }
    }

    /**
     * A burst that waits a random 1 to 10 ticks, then lives 3 to 7 ticks more.
     */
    private void initBurst() {
        this.sprite = new TileSprite(191);
        this.delayFrames = GameUtils.randomInRange(1, 10);
        this.lifeFrames = GameUtils.randomInRange(3, 7) + this.delayFrames;
    }

    /**
     * Plays its effect when the delay ends. Once paused, it ends after spriteIndex passes
     * lifeFrames, and it always ends after tick 100.
     */
    private void updateBurst() {
        if (this.tick == this.delayFrames) {
            GameScreen2.addEffect(149, this.posX, this.posY, 0, this.facingA);
        }
        if (this.paused) {
            this.spriteIndex++;
            if (this.spriteIndex > this.lifeFrames) {
                this.onHit();
            }
        }
        if (this.tick > 100) {
            this.onHit();
        }
    }

    private void drawBurst(ScaledGraphics g) {
        if (this.tick < this.delayFrames) {
            return;
        }
        this.paintTrail(g, this.sprite, this.posX, this.posY);
    }

    /**
     * Plays an effect facing facingB right away and ends a few ticks later with an impact at the
     * target's middle.
     */
    private void initTimedEffect() {
        this.lifeFrames = 2;
        GameScreen2.addEffect(151, this.posX, this.posY, 0, this.facingB);
    }

    private void updateTimedEffect() {
        if (this.tick > this.lifeFrames) {
            GameScreen2.addEffect(150, this.target.posX, this.target.posY - this.target.height / 2, 0, this.facingA);
            this.onHit();
        }
    }

    /**
     * Lays out wisps centred on the effect, one frame width apart. The count is spawnGap divided
     * by the frame width, rounded up, with at least 1. Example: spawnGap 50 and width 20 give 3
     * wisps at -20, 0 and +20. Each has a random start age and a start step of 15 to 20.
     */
    private void initWisps() {
        this.restarting = true;
        this.sprite = new TileSprite(143);
        this.frameInterval = 3;
        int count = this.spawnGap / this.sprite.frameWidth;
        if (this.spawnGap % this.sprite.frameWidth != 0) {
            count++;
        }
        if (count <= 0) {
            count = 1;
        }
        for (int i = 0; i < count; i++) {
            Particle particle = new Particle();
            particle.x = this.posX - (count - 1) * this.sprite.frameWidth / 2 + i * this.sprite.frameWidth;
            particle.y = this.posY + 5;
            particle.age = GameUtils.randomInt(14);
            particle.step = GameUtils.randomInRange(15, 20);
            this.pathPoints.add(particle);
        }
    }

    /**
     * Runs until restarting is cleared by the first onHit; the next call then ends it. Wisps past
     * their step drift, and each has a 3-in-10 chance per tick of spawning a small effect near it.
     */
    private void updateWisps() {
        if (!this.restarting) {
            this.onHit();
            return;
        }
        for (int i = 0; i < this.pathPoints.size(); i++) {
            Particle particle = (Particle) this.pathPoints.get(i);
            particle.age++;
            if (particle.age > particle.step) {
                particle.drift();
                if (GameUtils.randomInt(10) < 3) {
                    GameScreen2.addEffect(152, particle.x + GameUtils.randomNonZero(10), particle.y - 10 + GameUtils.randomNonZero(10), 0, this.facingB);
                }
            }
        }
    }

    /**
     * A wisp is drawn only after its age passes its step.
     */
    private void drawWisps(ScaledGraphics g) {
        for (int i = 0; i < this.pathPoints.size(); i++) {
            Particle particle;
            if ((particle = (Particle) this.pathPoints.get(i)).age > particle.step) {
                this.sprite.drawFrame(particle.age / this.frameInterval % this.sprite.frameCount, particle.x, particle.y, this.facingA, 33, g);
            }
        }
    }

    /**
     * The orbiter flies from a point below the owner (owner top plus 90) toward a spot near its
     * original x, at a random speed of 10 to 15. It remembers both points for repeat flights.
     */
    private void initOrbiter() {
        this.restarting = true;
        this.sprite = new TileSprite(113);
        this.trailAnim = new TileSprite(73);
        this.spriteIndex = 118;
        this.lifeFrames = 60;
        this.speedScale = GameUtils.randomInRange(10, 15);
        this.originX = this.posX;
        this.targetX = this.posX + GameUtils.randomNonZero(10);
        this.targetY = this.posY;
        this.offsetY = this.posX = this.owner.posX;
        this.zOrder = this.posY = this.owner.posY - this.owner.height + 90;
        this.aimAt(this.speedScale, null);
        this.frameIndex = 0;
        this.delayFrames = 5;
        this.frameInterval = 4;
    }

    /**
     * On arriving within one step on both axes, it plays its impact. While restarting is still
     * set, it relaunches from the remembered start toward a new random spot near originX, with a
     * new delay and speed; otherwise it ends.
     */
    private void updateOrbiter() {
        this.moveTowards(this.targetX, this.targetY, this.delayFrames, -1);
        if (GameUtils.abs(this.posX - this.targetX) < GameUtils.abs(this.speedScale) && GameUtils.abs(this.posY - this.targetY) < GameUtils.abs(this.speedScale)) {
            GameScreen2.addEffect(this.spriteIndex, this.targetX, this.targetY, 0, 0);
            if (!this.restarting) {
                this.onHit();
                return;
            }
            this.tick = 0;
            this.delayFrames = GameUtils.randomInt(5);
            this.speedScale = GameUtils.randomInRange(10, 15);
            this.posX = this.offsetY;
            this.posY = this.zOrder;
            this.targetX = this.originX + GameUtils.randomNonZero(10);
            this.aimAt(this.speedScale, null);
        }
    }

    private void drawOrbiter(ScaledGraphics g) {
        this.paintAnimation(g, this.sprite, this.frameIndex, this.posX, this.posY);
    }

    /**
     * Drops 1 to 4 stones from 10 to 40 pixels above the top of the view toward the effect's x,
     * with small random x offsets. Stones with stepIndex 0 fall faster. The screen shakes for the
     * duration.
     */
    private void initRain() {
        this.lifeFrames = 60;
        this.sprite = new TileSprite(196);
        int count = GameUtils.randomInRange(1, 4);
        for (int i = 0; i < count; i++) {
            Particle particle = new Particle();
            int offset = GameUtils.randomInt(10);
            particle.x = this.posX + offset;
            particle.y = MainScreen.fontNormal.offset - GameUtils.randomInRange(10, 40);
            particle.stepIndex = GameUtils.randomInRange(0, 3);
            particle.homingSpeed = GameUtils.randomInRange(9, 11);
            if (particle.stepIndex == 0) {
                particle.homingSpeed = GameUtils.randomInRange(12, 14);
            }
            particle.targetX = this.posX + offset;
            particle.targetY = this.posY;
            this.aimParticle(particle.homingSpeed, null, false, particle);
            particle.maxAge = this.lifeFrames;
            this.pathPoints.add(particle);
        }
        GameScreen2.shakeTimer = 130;
    }

    /**
     * A stone within 20 pixels of its target whose next step tests walkable lands snapped to a
     * tile row and splashes. Otherwise it moves, and it splashes at targetY once within one step
     * of the target or past maxAge. The effect ends when all stones are gone or tick passes
     * lifeFrames.
     */
    private void updateRain() {
        for (int i = 0; i < this.pathPoints.size(); i++) {
            Particle particle = (Particle) this.pathPoints.get(i);
            boolean inAir = true;
            if (particle != null) {
                if (GameUtils.abs(particle.x - particle.targetX) < 20 && GameUtils.abs(particle.y - particle.targetY) < 20
                        && GameCanvas.tileMap.isWalkable(particle.x + particle.velocityX, particle.y + particle.velocityY)) {
                    particle.y = (particle.y + particle.velocityY) / TileMap.tileSize * TileMap.tileSize;
                    particle.velocityY = 0;
                    particle.age = particle.maxAge;
                    inAir = false;
                    int splash = 133;
                    if (particle.stepIndex == 0) {
                        splash = 134;
                    }
                    int landY = particle.y;
                    GameScreen2.addEffect(splash, particle.x, landY, 0, 0);
                    this.pathPoints.remove(particle);
                    i--;
                    continue;
                }
                particle.advance();
                if (GameUtils.abs(particle.x - particle.targetX) < GameUtils.abs(particle.homingSpeed) && GameUtils.abs(particle.y - particle.targetY) < GameUtils.abs(particle.homingSpeed)
                        || particle.age > particle.maxAge) {
                    int splash = 133;
                    if (particle.stepIndex == 0) {
                        splash = 134;
                    }
                    int landY = inAir ? particle.targetY : particle.y;
                    GameScreen2.addEffect(splash, particle.x, landY, 0, 0);
                    this.pathPoints.remove(particle);
                    i--;
                }
            }
        }
        if (this.pathPoints.size() == 0 || this.tick > this.lifeFrames) {
            this.onHit();
        }
    }

    /**
     * The frame alternates between stepIndex and stepIndex + 4 every two ages. Example: stepIndex
     * 1 shows frame 1 at ages 0 and 1 and frame 5 at ages 2 and 3.
     */
    private void drawRain(ScaledGraphics g) {
        if (this.tick < this.lifeFrames) {
            for (int i = 0; i < this.pathPoints.size(); i++) {
                Particle particle = (Particle) this.pathPoints.get(i);
                this.sprite.drawFrameAt(particle.stepIndex + (particle.age / 2 % 2 << 2), particle.x, particle.y, particle.direction, 3, g);
            }
        }
    }

    public static void playSkill(MapObject caster, int skillId) {
        try {
            GameUtils.randomInt(10);
        } catch (Exception exception) {
            new StringBuffer("err PlaySkill: ").append(skillId).toString();
        }
    }
}
