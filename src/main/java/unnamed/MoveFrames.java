/*
 * Plays one skill animation as a sequence of timed frames. The constructor looks up the object
 * named by the first effect entry and turns it toward the target, pulls monsters for ground-type
 * levels, and maps the actor's level to a frameTable row, a hit frame and an optional shake frame.
 * Each nextFrame call advances one frame and returns its duration, or -1 when the row ends or the
 * animation times out. Along the way it adds start effects at frame 0, calls playSkill at frame 1,
 * sets the shake timer at the shake frame and spawns the attack at the hit frame.
 */
package unnamed;

public final class MoveFrames {
    /**
     * ListEntry records with id and kind; the first names the object looked up and turned, and
     * kind 1 entries are treated as monsters by applyEffect.
     */
    private VectorList effects;
    private MapObject target;
    /**
     * Object found for the first effect entry; faceTarget is applied when it differs from target.
     */
    private MapObject resolvedTarget;
    /**
     * Row of frameTable chosen from the actor's level in the constructor.
     */
    public short kind;
    private SkillInfo actor;
    /**
     * Index of the current frame; the constructor sets it to -1 so the first nextFrame call lands
     * on frame 0.
     */
    private int frameIndex;
    private int frameCount;
    /**
     * Frame on which the attack is spawned.
     */
    private int hitFrame;
    /**
     * Frame on which GameScreen2.shakeTimer is set to altParam.
     */
    private int altFrame;
    private int altParam;
    /**
     * Tick time at construction, used by the 30-second cutoff.
     */
    private long startTime;
    private boolean ready;
    // Frame durations of each animation kind
    public static short[][] frameTable = {
        new short[]{3, 3, 4, 4, 6, 6, 6, 6, 6, 6}, 
        new short[]{5, 5, 5, 5, 6, 6, 6, 6, 6, 6}, 
        new short[]{3, 3, 4, 4, 6, 6, 6, 6, 6, 6}, 
        new short[]{3, 3, 3, 3, 3, 3, 5, 5, 6, 6}, 
        new short[]{3, 3, 4, 4, 5, 5, 6, 6, 6, 6}, 
        new short[]{3, 3, 4, 4, 6, 6, 3, 4, 6, 6, 5, 5}, 
        new short[]{4, 4, 4, 4, 4, 4, 4, 4, 5, 5, 5, 6, 6, 6, 6, 6, 5, 5}, 
        new short[]{5, 5, 5, 5, 6, 6, 6, 6, 6, 6}, 
        new short[]{5, 5, 5, 5, 6, 6, 6, 6, 6, 6}, 
        new short[]{5, 5, 5, 5, 6, 6, 6, 6, 6, 6}, 
        new short[]{5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 6, 6}, 
        new short[]{3, 3, 4, 4, 6, 6, 6, 6, 6, 6}, 
        new short[]{3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4}, 
        new short[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6}, 
        new short[]{3, 3, 3, 3, 3, 3, 3, 3, 3, 5, 5, 6, 6}, 
        new short[]{3, 3, 3, 5, 5, 5, 5, 5, 5, 6, 6, 6, 6}, 
        new short[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4}, 
        new short[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 6, 6, 6, 6, 6, 6}, 
        new short[]{3, 3, 4, 4, 5, 5, 6, 6, 4, 4, 5, 5, 6, 6, 4, 4, 5, 5, 6, 6}, 
        new short[]{3, 3, 3, 3, 4, 4, 6, 6, 6, 6}, 
        new short[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4}, 
        new short[]{3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 6, 6, 6, 6, 6, 6}, 
        new short[1]
    };

    public MoveFrames(SkillInfo actor, MapObject target, VectorList effects) {
        this.actor = actor;
        this.effects = effects;
        this.target = target;
        this.ready = true;
        this.startTime = GameCanvas.lastTickTime;
        // If the first entry's object is not found the constructor returns here, leaving kind,
        // hitFrame, frameCount and frameIndex at 0, so the first nextFrame call raises frameIndex
        // to 1 and ends at once with -1.
        if (effects != null && effects.size() > 0) {
            ListEntry first;
            MapObject found = MapObject.findObject((first = (ListEntry)this.effects.get(0)).id, first.kind);
            if ((this.resolvedTarget = found) == null) {
                return;
            }

            if (this.target != this.resolvedTarget) {
                MapObject.faceTarget(this.resolvedTarget, this.target);
            }
        }

        // Ground-type levels move monster entries toward the target's y plus a per-level offset
        // before the animation starts.
        if (SkillEffect.isGroundType(actor.level)) {
            this.applyEffect(SkillEffect.groundOffsetFor(actor.level), this.effects);
        }

        this.altFrame = 0;
        this.altParam = 0;
        // Levels fall into groups, usually a base id plus two higher ids, that share a kind and
        // hit frame. Levels not listed keep kind 0 and hitFrame 0, so they use row 0 and spawn the
        // attack on frame 0.
        switch(actor.level) {
            case 0:
            case 83:
            case 84:
                this.kind = 0;
                this.hitFrame = 5;
                break;
            case 1:
            case 52:
            case 53:
                this.kind = 1;
                this.hitFrame = 1;
                break;
            case 2:
            case 62:
            case 63:
                this.kind = 2;
                this.hitFrame = 5;
                break;
            case 3:
            case 73:
            case 74:
                this.kind = 3;
                this.hitFrame = 6;
                break;
            case 4:
            case 87:
            case 88:
            case 93:
                this.kind = 4;
                this.hitFrame = 5;
                break;
            case 5:
                this.kind = 5;
                this.hitFrame = 1;
                break;
            case 6:
                this.kind = 6;
                this.hitFrame = 7;
                break;
            case 7:
            case 54:
            case 55:
                this.kind = 7;
                this.hitFrame = 1;
                break;
            case 8:
            case 56:
            case 57:
                this.kind = 8;
                this.hitFrame = 1;
                break;
            case 9:
            case 58:
            case 59:
                this.kind = 9;
                this.hitFrame = 1;
                break;
            case 10:
            case 60:
            case 61:
                this.kind = 10;
                this.hitFrame = 1;
                break;
            case 11:
            case 85:
            case 86:
                this.kind = 11;
                this.hitFrame = 5;
                // The shake and the attack share frame 5 here, with shake value 105.
                this.altFrame = 5;
                this.altParam = 105;
                break;
            case 12:
            case 89:
            case 90:
                this.kind = 12;
                this.hitFrame = 3;
                this.altFrame = 2;
                this.altParam = 110;
                break;
            case 13:
            case 91:
            case 92:
                this.kind = 13;
                this.hitFrame = 1;
                this.altFrame = 15;
                this.altParam = 110;
                break;
            case 14:
            case 75:
            case 76:
                this.kind = 14;
                this.hitFrame = 10;
                break;
            case 15:
            case 77:
            case 78:
                this.kind = 15;
                this.hitFrame = 4;
                break;
            case 16:
            case 79:
            case 80:
                this.kind = 16;
                this.hitFrame = 7;
                break;
            case 17:
            case 81:
            case 82:
                this.kind = 17;
                this.hitFrame = 1;
                this.altFrame = 21;
                this.altParam = 105;
                break;
            case 18:
            case 64:
            case 65:
                this.kind = 19;
                this.hitFrame = 2;
                break;
            case 19:
            case 66:
            case 67:
                this.kind = 18;
                this.hitFrame = 7;
                break;
            case 20:
            case 68:
            case 69:
                this.kind = 20;
                this.hitFrame = 1;
                break;
            case 21:
            case 70:
            case 72:
                this.kind = 21;
                this.hitFrame = 1;
                this.altFrame = 14;
                this.altParam = 110;
                break;
            // Kind 22 is the one-entry row whose duration is 0; hitFrame 0 spawns the attack on
            // that only frame, and the next call returns -1.
            case 98:
                this.kind = 22;
                this.hitFrame = 0;
                break;
            default:
                break;
        }

        // frameCount is the row length; kind 6 has 18 frames with the attack on frame 7.
        this.frameIndex = -1;
        this.frameCount = frameTable[this.kind].length;
        if (target != null) {
            // nextFrame sets this back to 0 once the last frame has passed.
            target.skipMoveCount = GameUtils.randomInRange(2, 4);
        }
    }

    /**
     * The timeout is checked only when frameCounter is a multiple of 25, and the whole seconds
     * must exceed 30, so an age of 30999 ms still passes and 31000 ms is the first that ends it.
     */
    public final int nextFrame() {
        // Give up on animations that have run for more than 30 seconds
        if (GameCanvas.frameCounter % 25 == 0 && (GameCanvas.lastTickTime - this.startTime) / 1000L > 30L) {
            return -1;
        } else {
            if (this.ready) {
                ++this.frameIndex;
                // The end check runs before any per-frame event, so no event fires on the call
                // that returns -1.
                if (this.frameIndex >= this.frameCount) {
                    if (this.target != null) {
                        this.target.skipMoveCount = 0;
                    }

                    return -1;
                }

                // Levels without a shake frame keep altFrame and altParam at 0, so they set the
                // shake timer to 0 on frame 0.
                if (this.frameIndex == this.altFrame) {
                    GameScreen2.shakeTimer = this.altParam;
                }

                // playSkill runs on frame 1 only when the attack comes after frame 1.
                if (this.hitFrame > 1 && this.frameIndex == 1) {
                    SkillEffect.playSkill(this.target, this.actor.level);
                }

                // The hit frame and the frame-0 start effects exclude each other: when hitFrame is
                // 0 the start effects are skipped.
                if (this.frameIndex == this.hitFrame) {
                    GameScreen2.spawnAttack(this.actor, this.target, this.effects);
                    // When the target is currentMap and it is not dead, stat timer 1 gets mpTarget
                    // minus the actor's slot, and setAutoHpBuff is called with the actor's skill
                    // id and duration.
                    if (GameScreen2.currentMap != null && !GameScreen2.currentMap.isDead) {
                        if (this.target == GameScreen2.currentMap) {
                            GameScreen2.currentMap.setStatTimer((byte)1, GameScreen2.currentMap.mpTarget - this.actor.slot);
                            Player.setAutoHpBuff(this.actor.skillId, this.actor.duration);
                        }
                    }
                } else if (this.frameIndex == 0) {
                    // Start effects by level group; each reads target.facingDir, so these levels
                    // need a non-null target. Some groups add two effects, and unlisted levels add
                    // none.
                    switch(this.actor.level) {
                        case 0:
                        case 11:
                        case 83:
                        case 84:
                        case 85:
                        case 86:
                            GameScreen2.addEffectFor(6, this.target, 1, this.target.facingDir);
                            break;
                        case 2:
                        case 5:
                        case 19:
                        case 62:
                        case 63:
                        case 66:
                        case 67:
                            GameScreen2.addEffectFor(7, this.target, 1, this.target.facingDir);
                            break;
                        case 3:
                        case 6:
                        case 73:
                        case 74:
                            GameScreen2.addEffectFor(9, this.target, 0, this.target.facingDir);
                            break;
                        case 4:
                        case 87:
                        case 88:
                        case 93:
                            GameScreen2.addEffectFor(8, this.target, 1, this.target.facingDir);
                            break;
                        case 7:
                        case 54:
                        case 55:
                            GameScreen2.addEffectFor(11, this.target, 0, this.target.facingDir);
                            break;
                        case 8:
                        case 56:
                        case 57:
                            GameScreen2.addEffectFor(12, this.target, 0, this.target.facingDir);
                            break;
                        case 9:
                        case 58:
                        case 59:
                            GameScreen2.addEffectFor(24, this.target, 0, this.target.facingDir);
                            break;
                        case 10:
                        case 60:
                        case 61:
                            GameScreen2.addEffectFor(25, this.target, 0, this.target.facingDir);
                            break;
                        case 13:
                        case 91:
                        case 92:
                            GameScreen2.addEffectFor(36, this.target, 1, this.target.facingDir);
                            break;
                        case 14:
                        case 75:
                        case 76:
                            GameScreen2.addEffectFor(10, this.target, 0, this.target.facingDir);
                            break;
                        case 15:
                        case 77:
                        case 78:
                            GameScreen2.addEffectFor(50, this.target, 0, this.target.facingDir);
                            break;
                        case 16:
                        case 79:
                        case 80:
                            GameScreen2.addEffectFor(50, this.target, 0, this.target.facingDir);
                            break;
                        case 17:
                        case 81:
                        case 82:
                            GameScreen2.addEffectFor(49, this.target, 0, this.target.facingDir);
                            GameScreen2.addEffectFor(43, this.target, 0, this.target.facingDir);
                            break;
                        case 20:
                        case 68:
                        case 69:
                            GameScreen2.addEffectFor(60, this.target, 0, this.target.facingDir);
                            break;
                        case 21:
                        case 70:
                        case 72:
                            GameScreen2.addEffectFor(62, this.target, 0, this.target.facingDir);
                            GameScreen2.addEffectFor(63, this.target, 1, this.target.facingDir);
                            break;
                        default:
                            break;
                    }
                }

                return frameTable[this.kind][this.frameIndex];
            } else {
                return frameTable[this.kind][this.frameIndex];
            }
        }
    }

    public final void setReady(boolean value) {
        this.ready = true;
    }

    /**
     * For each monster entry that is found: a flying monster not in anim state 4 is stopped and
     * homed at its own x and the target's y plus offset, unless it already lies between those two
     * heights; with target y 100 and offset -30, a monster at 80 is skipped and one at 120 is
     * homed to 70. A non-flying monster not in state 4 only gets its target set.
     */
    private void applyEffect(int offset, VectorList entries) {
        if (entries != null) {
            if (entries.size() >= 0) {
                for(int index = 0; index < entries.size(); ++index) {
                    ListEntry entry;
                    if ((entry = (ListEntry)this.effects.get(index)).kind == 1) {
                        Monster monster;
                        if ((monster = (Monster)MapObject.findObject(entry.id, entry.kind)) != null) {
                            if (Checks.isFlyingType(monster.jobType)) {
                                if (monster.animState == 4) {
                                    continue;
                                }

                                if (monster.posY <= this.target.posY && monster.posY >= this.target.posY + offset) {
                                    continue;
                                }

                                monster.idle = true;
                                monster.homeX = monster.posX;
                                monster.homeY = this.target.posY + offset;
                                monster.targetMonster = this.target;
                                monster.isMoving = false;
                            } else if (monster.animState != 4) {
                                monster.targetMonster = this.target;
                            }
                        }
                    }
                }

            }
        }
    }
}
