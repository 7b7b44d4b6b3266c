package unnamed;

import com.team.supertictactoe.GameMidlet;

public class Monster extends MapObject {
    public static ValueMap sharedState = new ValueMap();
    boolean retreating = false;
    boolean engaged = false;
    VectorList attackSprite = new VectorList("mainmonster vecObjBeFire");
    StateTimer sprite; //resource

    private boolean initialized = false;
    public boolean idle = false;
    private boolean turning;
    private long turnCooldownEnd = 0;
    private boolean effectActive = false;
    private GameImage effectImage;
    private short effectType;
    private short effectTick;
    private TileSprite effectSprite;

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
        this.speed = 1;
        animFrame = GameUtils.randomInt(5);
        setEffect((byte) 255, (short) -1);
    }

    public static Checks findTemplate(int templateId) {
        for (int i = 0; i < templates.size(); i++) {
            final Checks t = (Checks) templates.get(i);
            if (t.id == templateId) {
                return t;
            }
        }
        return null;
    }

    public static Monster create(int uid, short templateId, int x, int y, int hp, int maxHpOverride) {
        final Checks template = findTemplate(templateId);
        if (template == null) {
            return null;
        }

        int finalMaxHp = template.hpMax;
        if (maxHpOverride != 0) {
            finalMaxHp = maxHpOverride;
        }

        if (template.faction == 2) {
            return new BossMonster(
                (short) template.id, uid, template.faction, template.type,
                template.name, x, y, finalMaxHp, hp, (short) 10, template.rewardId);
        }
        if (Checks.isRanged(template.type)) {
            return new RangedMonster(
                (short) template.id, uid, template.faction, template.type,
                template.name, x, y, finalMaxHp, hp, (short) 10, template.rewardId);
        }
        return new MeleeMonster(
            (short) template.id, uid, template.faction, template.type,
            template.name, x, y, finalMaxHp, hp, (short) 10, template.rewardId);
    }


    @Override
    public void update() {
        super.update();
        animFrame++;
        if (animFrame > frameTable[animState].length - 1 && animState == 3) {
            setState(nextAnim);
        }
        if (binding == null) {
            if (bindings.size() > 0) {
                binding = (SlotBinding) bindings.get(0);
                target = binding.attacker;
                prepareAction();
                bindings.removeAt(0);
                handler = binding.skill;
                onAttack(handler, binding.victims);
            }
        }

        if (faction != 2 && isDead) {
            this.setState(4);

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
                velocityY++;

                if (this.turning) {
                    
                    if (canvas.map.isBlocked(posX, posY, (byte) 1)
                        || canvas.map.isBlocked(posX, posY, (byte) 2))
                    {
                        velocityY = -(velocityY / 2);
                        this.turning = false;
                        turnCooldownEnd = canvas.lastTickTime + 500L;
                    }
                } else {
                    long now = canvas.lastTickTime;

                    if (now - turnCooldownEnd > 0L) {
                        this.turning = true;
                    }
                }
            }
            int limit = 0;

            if (canvas.map.height == 0) {
                limit = GameMidlet.screenHeight + 256;
            } else {
                limit = canvas.map.height + height;
            }
            int i = limit;

            if (posY > i) {
                velocityY = 0;
                isVisible = false;
            }
        }

        if (effectActive && effectType >= 0) {

            if (!isDead) {
                int hpPercent = hp * 100 / hpMax;
                if (hpPercent < 50) {
                    if (effectImage != null) {
                        if (canvas.frameCounter % 100 == 0) {
                            showEmote(" ", effectImage, 0);
                        }
                    } else {
                        effectImage = Skill.find((byte) 4, effectType).icon;
                    }
                }
            }
        }

        resetDrawOffset();
        if (effectActive) {
            effectTick = (short) (effectTick + 1);
            if (effectTick > 100) {
                effectTick = (short) 0;
            }
        }

        applyVelocity(velocityX, velocityY);
    }

    public final void resetState() {
        attackState = -1;
        isAttacking = false;
        engaged = false;
    }

    public final void onIdle() {
    }

    public final void onDefeat() {
        if (screen.player.animState == 4) {
            return;
        }
        screen.currentMap.handleDefeat();
    }

    public final void queueAttack(SkillInfo attack, VectorList sprite) {
        if (binding != null) {
            binding.cancel();
        }

        SkillInfo attackCopy = new SkillInfo(attack.id);
        SlotBinding b = new SlotBinding(this, sprite, attackCopy);
        bindings.add(b);
    }

    public final void sendCommand(int id) {
        if (screen.player.animState == 4) {
            screen.setFocus(null);
            return;
        }
        screen.currentMap.handleCommand(id);
    }

    public void onAttack(SkillInfo attack, VectorList sprite) {
    }

    public void render(ScaledGraphics g) {
        super.render(g);

        if (!isVisible) {
            return;
        }

        Checks t = findTemplate(templateId);

        if (t == null) {
            sprite = ResourceLoader.load((byte) 1, templateId, ResourceLoader.store);
        } else {
            sprite = ResourceLoader.load((byte) 1, t.spriteId, ResourceLoader.store);
        }

        int anim = this.animState;

        if (anim > frameTable.length - 1) {
            anim = 0;
            animFrame = 0;
        }
        if (animFrame > frameTable[animState].length - 1) {
            animFrame = 0;
        }
        if (isBusy()) {
            animFrame = 0;
            anim = 3;
        }
        if (sprite.image == null) {
            return;
        }

        if (width != GameImage.getScaledWidth(sprite.image.data)) {
            width = GameImage.getScaledWidth(sprite.image.data);
        }

        if (height != GameImage.getScaledHeight(sprite.image.data) / frameScale) {
            height = GameImage.getScaledHeight(sprite.image.data) / frameScale;
        }

        if (!screen.isOnScreen(posX, posY, width, height) && !forceDraw) {
            return;
        }

        int h = height;
        int anchor = 33;
        int altOffsetY = 0;

        if (isRespawning && stateMode == 1) {
            h = altHeight;
            anchor = 17;
            altOffsetY = this.altOffsetY;
        }

        g.drawRegion(sprite.image, 0,
            frameTable[anim][animFrame] * height, width, h,
            facingDir == 2 ? 2 : 0,
            posX + drawOffsetX, posY + drawOffsetY + altOffsetY,
            anchor);

        drawStatus(g, speed);

        drawEffect(g);
    }

    private void drawEffect(ScaledGraphics g) {
        if (isHidden) {
            return;
        }
        if (!isVisible) {
            return;
        }
        if (isGhost()) {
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
        final int effectX = posX + drawOffsetX - effectSprite.tileWidth;
        final int effectY = posY + drawOffsetY - (effectSprite.tileHeight ) - (height / 2 );

        effectSprite.drawFrame(
            (effectTick / 3) % effectSprite.frameCount,
            effectX, effectY, 0, 0, g);
        effectSprite.drawFrame(
            (effectTick / 3) % effectSprite.frameCount,
            effectX + effectSprite.tileWidth, effectY, 2, 0, g);
        effectSprite.drawFrame(
            (effectTick / 3) % effectSprite.frameCount,
            effectX, effectY + effectSprite.tileHeight, 1, 0, g);
        effectSprite.drawFrame(
            (effectTick / 3) % effectSprite.frameCount,
            effectX + effectSprite.tileWidth, effectY + effectSprite.tileHeight, 3, 0, g);
    }

    public final void checkTarget(MapObject object, SkillInfo info) {
        if (target == null) {
            return;
        }
        int dx = object.posX - posX;
        int dy = object.posY - posY;
        if (attackState == -1) {
            if ((Checks.isStationary(subType) || SkillEffect.isProjectile(info.effect))) {
                attackState = 1;
                return;
            }

            int maxDy = Checks.isRanged(subType) ? 200 : 20;

            if (GameUtils.abs(dx) < 200 && GameUtils.abs(dy) < maxDy) {
                attackState = 0;
                return;
            }
            attackState = 1;
        }
    }

    public final void activate(int order) {
        super.activate(order);
        this.isVisible = true;
        clearAttackFlag();
    }

    public final void clearAttackFlag() {
        super.clearAttackFlag();
        this.idle = false;
        spawnX = originX;
        spawnY = originY;
        resetPosition();
    }

    public final void respawn() {
        super.respawn();
        if (binding != null && binding.victims != null && handler != null) {
            screen.castSkill(handler, this, binding.victims);
        }
        while (0 < bindings.size()) {
            binding = (SlotBinding) bindings.get(0);
            if (binding != null && binding.victims != null && handler != null) {
                screen.castSkill(handler, this, binding.victims);
            }
            bindings.remove(binding);
        }
        binding = null;
        initialized = false;
    }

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
