/*
 * A melee monster that either wanders around its origin or runs one attack sequence on each tick,
 * after the base Monster update has run. Monster.update takes a queued skill fire off the queue
 * and calls onAttack, which sets isAttacking and engaged and records a home position; checkTarget
 * then picks attackAnimMode. In mode 0 the monster dashes to its target, strikes on frame 3 and
 * walks back home. In mode 1 it strikes in place. The engaged, retreating, homeX/homeY, animState
 * and animFrame fields carry the sequence from one tick to the next.
 */
package unnamed;

public final class MeleeMonster extends Monster {
    /**
     * Frames between random facing flips for zero-type monsters; the constructor draws it from
     * randomInRange(50, 150).
     */
    private int attackInterval = 0;

    public MeleeMonster(short monsterId, int uid, byte status, byte type,
                String name, int x, int y, int hpMax, int hpTarget, short walkS1, short boss) {
        super(uid, x, y);
        this.classId = monsterId;
        this.subKind = status;
        jobType = type;
        this.name = name;
        rewardId = boss;
        isSelected = false;
        this.frameTable = Checks.tableFor(jobType);
        frameScale = Checks.typeCodes[jobType];
        setDirection(0);
        this.height = -1;
        this.width = -1;
        // getCategory returns 2 in Monster unless a subclass overrides it.
        moveSpeed = getCategory();
        this.hpMax = hpMax;
        this.hpTarget = hpTarget;
        this.moveRange = walkS1;
        // A monster created with hpTarget of 0 or less starts out dead.
        if (hpTarget > 0) {
            isDead = false;
        } else {
            isDead = true;
        }
        isFalling = false;
        isJumping = false;
        inWater = false;
        isAttacking = false;
        // -1 means no attack mode has been chosen yet; checkTarget assigns 0 or 1 only while the
        // mode is still -1.
        attackAnimMode = -1;
        this.attackInterval = GameUtils.randomInRange(50, 150);
    }

    public final void render(ScaledGraphics g) {
        super.render(g);
    }

    public final void update() {
        super.update();

        if (isDead) {
            return;
        }

        if (targetMonster != null) {
            MapObject.faceTarget(targetMonster, this);
        }

        if (!isAttacking && !idle) {
            if (Checks.isSolidType(jobType)) {
                wanderTo(originX, moveRange);
                checkWalls(posX, posY, width, height);
            } else if (Checks.isZeroType(jobType)) {
                // Zero-type monsters walk back toward originX once 10 or more pixels away and stop
                // within 2; between 3 and 9 pixels the current velocity is kept.
                if (GameUtils.abs(posX - originX) >= 10) {
                    wanderTo(originX, moveSpeed);
                } else if (GameUtils.abs(posX - originX) <= 2) {
                    velocityX = 0;
                }
                // With no target, facing flips whenever frameCounter is a multiple of the
                // interval; an interval of 80 flips it every 80 frames.
                if (targetMonster == null && !isMovementLocked() && GameCanvas.frameCounter % attackInterval == 0) {
                    setDirection(facingDir == 2 ? 0 : 2);
                }
            }

            updateAnimation();
            if (animState == 6) {
                updateFall();
            }
        } else if (attackAnimMode == 0) {
            if (engaged) {
                velocityX = 0;
                velocityY = 0;
                int dx = 0;

                if (targetMonster != null) {
                    dx = targetMonster.posX - posX;
                }
                // Here retreating only marks that home has been recorded during the approach; it
                // is cleared again once the hit spawns.
                if (!retreating) {
                    retreating = true;
                    homeX = posX;
                    homeY = posY;
                }

                // The monster keeps approaching until it is within 10 pixels or moveIfClear
                // returns false, then enters attack state 2 from frame 0.
                if (animState != 2) {
                    if (targetMonster != null && (GameUtils.abs(dx) < 10
                        || !moveIfClear(targetMonster.posX, posY, targetMonster.width, targetMonster.height, 100, 100, targetMonster.moveSpeed + 2, 5, true))) {
                        velocityX = 0;
                        velocityY = 0;
                        setState(2);
                        animFrame = 0;
                    }
                } else if (animFrame >= 3) {
                    GameScreen2.spawnAttack(skillInfo, this, attackSprite);

                    engaged = false;
                    retreating = false;
                }
            } else {

                // When the current animation reaches its last frame, the monster switches to state
                // 1 and begins walking back.
                if (animFrame >= frameTable[animState].length - 1) {
                    setState(1);
                    retreating = true;
                }
                int dx = homeX - posX;
                // It snaps to home when within 10 pixels or when the path is blocked, then ends
                // the attack through resetState.
                if (retreating && (GameUtils.abs(dx) < 10 ||
                    !moveIfClear(homeX, homeY, 1, 1, 100, 100, moveSpeed, 8, true))) {
                    posX = homeX;
                    posY = homeY;
                    retreating = false;

                    setState(0);
                    resetState();
                }
            }
        } else if (attackAnimMode == 1) {
            // Mode 1 does not move: it records home, plays state 2 and fires once animFrame passes
            // 1.
            if (engaged) {
                velocityX = 0;
                velocityY = 0;
                if (animState != 2) {
                    setState(2);
                    homeX = posX;
                    homeY = posY;
                }
                if (animFrame > 1) {
                    GameScreen2.spawnAttack(skillInfo, this, attackSprite);
                    engaged = false;
                }
            } else if (animFrame >= frameTable[animState].length - 1) {
                setState(0);
                resetState();
            }
        }
        updateSortY();
    }


    /**
     * If the binding is missing, or has no handler or slots, the method returns and slotBinding
     * stays set, so Monster.update dequeues nothing further.
     */
    public final void onAttack(SkillInfo attack, VectorList sprite) {
        if (slotBinding == null) {
            return;
        }
        if (slotBinding.handler == null) {
            return;
        }
        if (slotBinding.slots == null) {
            return;
        }

        animFrame = 0;
        attackSprite = slotBinding.slots;
        // checkTarget reads attackAnimMode while it is still -1, so this call fixes the mode for
        // the whole sequence.
        checkTarget(slotBinding.owner, slotBinding.handler);
        // Clearing the binding lets Monster.update dequeue the next fire on a later tick.
        slotBinding = null;
        this.isAttacking = true;
        this.engaged = true;
        this.homeX = posX;
        this.homeY = posY;
    }
}
