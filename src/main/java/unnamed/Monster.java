/*
 * Base class for map monsters, built by create from catalog templates found by findTemplate.
 * onSkillResult queues skill fires into skillFires. update takes them off one at a time and passes
 * each to onAttack, which subclasses override to run their attack. update also advances animation,
 * runs death knockback with tile bounces and shows a low-HP icon. render cuts the current frame
 * out of a vertical sprite strip using frameTable and frameScale, then draws a four-tile effect
 * overlay that setEffect configures. respawn fires any pending attacks and resets the death
 * launch.
 */
package unnamed;

import com.team.supertictactoe.GameMidlet;

public class Monster extends MapObject {
    public static ValueMap sharedState = new ValueMap();
    /**
     * Attack-sequence flags driven by subclasses; resetState clears engaged.
     */
    boolean retreating = false;
    boolean engaged = false;
    VectorList attackSprite = new VectorList("mainmonster vecObjBeFire");
    StateTimer sprite; //resource

    /**
     * Set once the death knockback has been launched; respawn clears it so the next death launches
     * again.
     */
    private boolean initialized = false;
    public boolean idle = false;
    /**
     * True while a dead monster can bounce off tiles; false during the 500 ms cooldown after a
     * bounce.
     */
    private boolean turning;
    private long turnCooldownEnd = 0;
    private boolean effectActive = false;
    private GameImage effectImage;
    private short effectType;
    private short effectTick;
    private TileSprite effectSprite;
    public int originX;
    public int originY;
    /**
     * Divisor applied to the sprite image height to get one frame's height.
     */
    public int frameScale;
    /**
     * frameTable[anim][i] is the strip row drawn for frame i of animation anim.
     */
    public byte[][] frameTable;
    public short rewardId;
    public int moveRange;

    public byte getCategory() {
        return 2;
    }

    public Monster(int uid, int x, int y) {
        this.type = 1;
        this.id = uid;
        this.originX = x;
        this.originY = y;
        this.posX = x;
        this.posY = y;
        this.spawnX = x;
        this.spawnY = y;
        homeX = x;
        homeY = y;
        this.drawMode = 1;
        // Monsters start on staggered animation frames.
        animFrame = GameUtils.randomInt(5);
        // 255 is the clear code: it resets every effect field.
        setEffect((byte) 255, (short) -1);
    }

    /**
     * Linear scan of the catalog; returns null when no template has the id.
     */
    public static Checks findTemplate(int classId) {
        for (int i = 0; i < mainMonsterCatalog.size(); i++) {
            final Checks t = (Checks) mainMonsterCatalog.get(i);
            if (t.id == classId) {
                return t;
            }
        }
        return null;
    }

    /**
     * Returns null for an unknown classId. A maxHpOverride of 0 keeps the template's hitPoints.
     * Faction 2 builds a BossMonster and every other case a MeleeMonster, always with a moveRange
     * of 10.
     */
    public static Monster create(int uid, short classId, int x, int y, int hpTarget, int maxHpOverride) {
        final Checks template = findTemplate(classId);
        if (template == null) {
            return null;
        }

        int finalMaxHp = template.hitPoints;
        if (maxHpOverride != 0) {
            finalMaxHp = maxHpOverride;
        }

        if (template.faction == 2) {
            return new BossMonster(
                (short) template.id, uid, template.faction, template.type,
                template.name, x, y, finalMaxHp, hpTarget, (short) 10, template.rewardValue);
        }
        if (Checks.isFlyingType(template.type)) {
            return new MeleeMonster(
                (short) template.id, uid, template.faction, template.type,
                template.name, x, y, finalMaxHp, hpTarget, (short) 10, template.rewardValue);
        }
        return new MeleeMonster(
            (short) template.id, uid, template.faction, template.type,
            template.name, x, y, finalMaxHp, hpTarget, (short) 10, template.rewardValue);
    }


    @Override
    public void update() {
        super.update();
        animFrame++;
        // State 3 plays once: after its last frame the animation reverts to lastAnimState.
        if (animState == 3 && animFrame > frameTable[animState].length - 1) {
            setState(lastAnimState);
        }
        // Only one fire is handled at a time; the next waits until onAttack or respawn clears
        // slotBinding.
        if (slotBinding == null) {
            if (skillFires.size() > 0) {
                slotBinding = (SlotBinding) skillFires.get(0);
                targetMonster = slotBinding.owner;
                stopMoving();
                skillFires.removeAt(0);
                skillInfo = slotBinding.handler;
                onAttack(skillInfo, slotBinding.slots);
            }
        }

        // Monsters with subKind 2 skip the death animation and physics.
        if (subKind != 2 && isDead) {
            this.setState(4);

            // The first dead tick launches the body away from its facing: facingDir 2 gives +3..5
            // horizontally, otherwise -3..-5, with -5..-10 vertically.
            if (!this.initialized) {
                this.setEffect((byte) 255, (short) -1);
                
                if (facingDir == 2) {
                    velocityX = GameUtils.randomInRange(3, 5);
                } else {
                    velocityX = -GameUtils.randomInRange(3, 5);
                }
                velocityY = -GameUtils.randomInRange(5, 10);
                initialized = true;
                this.turning = true;
            } else {
                // Gravity adds 1 to vertical speed each tick.
                velocityY++;

                if (this.turning) {
                    
                    // On tile type 1 or 2 the fall reverses at half speed, so 12 becomes -6, and
                    // further bounces wait 500 ms of tick time.
                    if (GameCanvas.tileMap.isTileType(posX, posY, (byte) 1)
                        || GameCanvas.tileMap.isTileType(posX, posY, (byte) 2))
                    {
                        velocityY = -(velocityY / 2);
                        this.turning = false;
                        turnCooldownEnd = GameCanvas.lastTickTime + 500L;
                    }
                } else {
                    long now = GameCanvas.lastTickTime;

                    if (now - turnCooldownEnd > 0L) {
                        this.turning = true;
                    }
                }
            }
            // Below this depth the body stops and hides; without a map height the screen height
            // plus 256 is used.
            int limit = 0;

            if (GameCanvas.tileMap.pixelHeight == 0) {
                limit = GameMidlet.screenHeight + 256;
            } else {
                limit = GameCanvas.tileMap.pixelHeight + height;
            }
            int i = limit;

            if (posY > i) {
                velocityY = 0;
                isVisible = false;
            }
        }

        if (effectActive && effectType >= 0) {

            if (!isDead) {
                // Below 50% HP, for example 40 of 100 giving 40, the first tick only loads the
                // icon and later ticks show it every 100 frames.
                int hpPercent = hpTarget * 100 / hpMax;
                if (hpPercent < 50) {
                    if (effectImage != null) {
                        if (GameCanvas.frameCounter % 100 == 0) {
                            showBubble(" ", effectImage, 0);
                        }
                    } else {
                        effectImage = Skill.loadIcon((byte) 4, effectType).sprite;
                    }
                }
            }
        }

        updateDrawOffset();
        if (effectActive) {
            // effectTick cycles through 0..100 and drives the overlay frame.
            effectTick = (short) (effectTick + 1);
            if (effectTick > 100) {
                effectTick = (short) 0;
            }
        }

        // Velocity is applied last, after death physics has adjusted it.
        moveBy(velocityX, velocityY);
    }

    public final void resetState() {
        attackAnimMode = -1;
        isAttacking = false;
        engaged = false;
    }

    public final void onMenuDismiss() {
    }

    public final void onEnter() {
        if (GameScreen2.player.animState == 4) {
            return;
        }
        GameScreen2.currentMap.setAttackMode(true);
    }

    /**
     * Marks the binding in progress as done and queues a new binding with a fresh SkillInfo built
     * from the attack's skillId.
     */
    public final void onSkillResult(SkillInfo attack, VectorList sprite) {
        if (slotBinding != null) {
            slotBinding.done = true;
        }

        SkillInfo attackCopy = new SkillInfo(attack.skillId);
        SlotBinding b = new SlotBinding(this, sprite, attackCopy);
        skillFires.add(b);
    }

    public final void onAction(int id) {
        if (GameScreen2.player.animState == 4) {
            GameScreen2.setFocus(null);
            return;
        }
        GameScreen2.currentMap.castSkill(id);
    }

    public void onAttack(SkillInfo attack, VectorList sprite) {
    }

    public void render(ScaledGraphics g) {
        super.render(g);

        if (!isVisible) {
            return;
        }

        // The sprite resource id comes from the template's firstValue, or from classId when no
        // template matches.
        Checks t = findTemplate(classId);

        if (t == null) {
            sprite = ResourceLoader.load((byte) 1, classId, ResourceLoader.store);
        } else {
            sprite = ResourceLoader.load((byte) 1, t.firstValue, ResourceLoader.store);
        }

        int anim = this.animState;

        // Out-of-range animation or frame indexes fall back to 0 so the frameTable lookup below
        // stays in bounds.
        if (anim > frameTable.length - 1) {
            anim = 0;
            animFrame = 0;
        }
        if (animFrame > frameTable[anim].length - 1) {
            animFrame = 0;
        }
        // While movement is locked, frame 0 of animation 3 is drawn.
        if (isMovementLocked()) {
            animFrame = 0;
            anim = 3;
        }
        if (sprite.sprite == null) {
            return;
        }

        if (width != GameImage.getScaledWidth(sprite.sprite.image)) {
            width = GameImage.getScaledWidth(sprite.sprite.image);
        }

        // Frame height is image height over frameScale; a 240-pixel strip with scale 4 gives 60.
        if (height != GameImage.getScaledHeight(sprite.sprite.image) / frameScale) {
            height = GameImage.getScaledHeight(sprite.sprite.image) / frameScale;
        }

        if (!GameScreen2.isOnScreen(posX, posY, width, height) && !alwaysVisible) {
            return;
        }

        int h = height;
        int anchor = 33;
        int altOffsetY = 0;

        // During respawn mode 1 a shorter fadeHeight is drawn, offset by respawnCounter.
        if (isRespawning && respawnMode == 1) {
            h = fadeHeight;
            anchor = 17;
            altOffsetY = this.respawnCounter;
        }

        // The source y is the table row times frame height; transform 2 is used when facing
        // direction 2.
        g.drawRegion(sprite.sprite, 0,
            frameTable[anim][animFrame] * height, width, h,
            facingDir == 2 ? 2 : 0,
            posX + drawOffsetX, posY + drawOffsetY + altOffsetY,
            anchor);

        paintMain(g, drawMode);

        drawEffect(g);
    }

    private void drawEffect(ScaledGraphics g) {
        if (isHidden) {
            return;
        }
        if (!isVisible) {
            return;
        }
        if (isInvisible()) {
            return;
        }
        if (isRespawning) {
            return;
        }
        if (!effectActive) {
            return;
        }
        if (effectSprite == null) {
            return;
        }
        // The overlay is drawn as a 2x2 block above the sprite with transforms 0, 2, 1 and 3. It
        // advances one frame every 3 ticks, so tick 7 with 4 frames shows frame 2.
        final int effectX = posX + drawOffsetX - effectSprite.frameWidth;
        final int effectY = posY + drawOffsetY - (effectSprite.frameHeight ) - (height / 2 );

        effectSprite.drawFrameAt(
            (effectTick / 3) % effectSprite.frameCount,
            effectX, effectY, 0, 0, g);
        effectSprite.drawFrameAt(
            (effectTick / 3) % effectSprite.frameCount,
            effectX + effectSprite.frameWidth, effectY, 2, 0, g);
        effectSprite.drawFrameAt(
            (effectTick / 3) % effectSprite.frameCount,
            effectX, effectY + effectSprite.frameHeight, 1, 0, g);
        effectSprite.drawFrameAt(
            (effectTick / 3) % effectSprite.frameCount,
            effectX + effectSprite.frameWidth, effectY + effectSprite.frameHeight, 3, 0, g);
    }

    /**
     * Does nothing without a target or once a mode is set. Zero-type monsters and bolt skills use
     * mode 1. Otherwise a target within 200 pixels horizontally and 20 vertically (200 for flying
     * types) gets the mode 0 dash; anything farther uses mode 1.
     */
    public final void checkTarget(MapObject object, SkillInfo info) {
        if (targetMonster == null) {
            return;
        }
        int dx = object.posX - posX;
        int dy = object.posY - posY;
        if (attackAnimMode == -1) {
            if ((Checks.isZeroType(jobType) || SkillEffect.isBoltType(info.level))) {
                attackAnimMode = 1;
                return;
            }

            int maxDy = Checks.isFlyingType(jobType) ? 200 : 20;

            if (GameUtils.abs(dx) < 200 && GameUtils.abs(dy) < maxDy) {
                attackAnimMode = 0;
                return;
            }
            attackAnimMode = 1;
        }
    }

    public final void activate(int order) {
        super.onAction(order);
        this.isVisible = true;
        clearAttackFlag();
    }

    public final void clearAttackFlag() {
        super.resetTurnLock();
        this.idle = false;
        spawnX = originX;
        spawnY = originY;
        resetMotion();
    }

    /**
     * The binding in progress and every queued fire are spawned with the last skillInfo before the
     * queue is emptied; skipped entries are still removed.
     */
    public final void respawn(int newHp) {
        super.respawn(newHp);
        if (slotBinding != null && slotBinding.slots != null && skillInfo != null) {
            GameScreen2.spawnAttack(skillInfo, this, slotBinding.slots);
        }
        while (0 < skillFires.size()) {
            slotBinding = (SlotBinding) skillFires.get(0);
            if (slotBinding != null && slotBinding.slots != null && skillInfo != null) {
                GameScreen2.spawnAttack(skillInfo, this, slotBinding.slots);
            }
            skillFires.remove(slotBinding);
        }
        slotBinding = null;
        initialized = false;
    }

    /**
     * Code 255 clears the effect; 2 sets the type without activating it. Codes 0 and 1 pick an
     * overlay sprite by whether width is under 50; other codes activate the effect but keep the
     * old sprite.
     */
    public final void setEffect(byte steps, short templ) {
        this.effectTick = (short) GameUtils.randomInt(2);

        if (steps == (byte) 255) {
            speechBubble = null;
            effectActive = false;
            effectType = (short) -1;
            effectImage = null;
            effectSprite = null;
            return;
        }
        if (steps != 2) {
            effectActive = true;
        }
        effectType = templ;

        if (steps == 0) {
            if (width < 50) {
                effectSprite = new TileSprite(179);
            } else {
                effectSprite = new TileSprite(177);
            }
        } else if (steps == 1) {
            if (width < 50) {
                effectSprite = new TileSprite(178);
            } else {
                effectSprite = new TileSprite(176);
            }
        }
    }


}
