package unnamed;

public final class MeleeMonster extends Monster {
    private int attackInterval = 0;

    public MeleeMonster(short monsterId, int uid, byte status, byte type,
                String name, int x, int y, int hpMax, int hp, short walkS1, short boss) {
        super(uid, x, y);
        this.templateId = monsterId;
        this.faction = status;
        subType = type;
        this.name = name;
        rewardId = boss;
        isSelected = false;
        this.frameTable = Checks.getFrameTable(subType);
        frameScale = Checks.frameScales[subType];
        setDirection(0);
        this.height = -1;
        this.width = -1;
        moveSpeed = getCategory();
        this.hpMax = hpMax;
        this.hp = hp;
        this.moveRange = walkS1;
        if (hp > 0) {
            isDead = false;
        } else {
            isDead = true;
        }
        isFalling = false;
        isJumping = false;
        inWater = false;
        isAttacking = false;
        attackState = -1;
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

        if (target != null) {
            MapObject.turnToward(target, this);
        }

        if (!isAttacking && !isHeld) {
            if (Checks.isWandering(subType)) {
                moveTowards(originX, moveRange);
                setTarget(posX, posY, width, height);
            } else if (Checks.isStationary(subType)) {
                if (GameUtils.abs(posX - originX) >= 10) {
                    moveTowards(originX, moveSpeed);
                } else if (GameUtils.abs(posX - originX) <= 2) {
                    velocityX = 0;
                }
                if (target == null && !isBusy() && canvas.frameCounter % attackInterval == 0) {
                    setDirection(facingDir == 2 ? 0 : 2);
                }
            }

            updatePanels();
            if (animState == 6) {
                updateWalk();
            }
        } else if (attackState == 0) {
            if (engaged) {
                velocityX = 0;
                velocityY = 0;
                int dx = 0;

                if (target != null) {
                    dx = target.posX - posX;
                }
                if (!retreating) {
                    retreating = true;
                    homeX = posX;
                    homeY = posY;
                }

                if (animState != 2) {
                    if (target != null && (GameUtils.abs(dx) < 10
                        || !approach(target.posX, posY, target.width, target.height, 100, 100, target.moveSpeed + 2, 5, true))) {
                        velocityX = 0;
                        velocityY = 0;
                        setState(2);
                        animFrame = 0;
                    }
                } else if (animFrame >= 3) {
                    screen.castSkill(handler, this, attackSprite);

                    engaged = false;
                    retreating = false;
                }
            } else {

                if (animFrame >= frameTable[animState].length - 1) {
                    setState(1);
                    retreating = true;
                }
                int dx = homeX - posX;
                if (retreating && (GameUtils.abs(dx) < 10 ||
                    !approach(homeX, homeY, 1, 1, 100, 100, moveSpeed, 8, true))) {
                    posX = homeX;
                    posY = homeY;
                    retreating = false;

                    setState(0);
                    resetState();
                }
            }
        } else if (attackState == 1) {
            if (engaged) {
                velocityX = 0;
                velocityY = 0;
                if (animState != 2) {
                    setState(2);
                    homeX = posX;
                    homeY = posY;
                }
                if (animFrame > 1) {
                    screen.castSkill(handler, this, attackSprite);
                    engaged = false;
                }
            } else if (animFrame >= frameTable[animState].length - 1) {
                setState(0);
                resetState();
            }
        }
        pulse();
    }


    public final void onAttack(SkillInfo attack, VectorList sprite) {
        if (binding == null) {
            return;
        }
        if (binding.skill == null) {
            return;
        }
        if (binding.victims == null) {
            return;
        }

        animFrame = 0;
        attackSprite = binding.victims;
        checkTarget(binding.attacker, binding.skill);
        binding = null;
        this.isAttacking = true;
        this.engaged = true;
        this.homeX = posX;
        this.homeY = posY;
    }
}
