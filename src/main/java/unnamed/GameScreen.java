/*
 * A map character that plays skill effects one at a time and routes input either to attacking it
 * or to its interaction menu. onSkillResult cancels any pending walk and queues a SlotBinding in
 * skillFires. update takes the oldest one as slotBinding, stops movement and applies it every tick
 * until it reports done. GameScreen2.currentMap decides whether key or pointer input becomes an
 * attack.
 */
package unnamed;

public final class GameScreen extends MapObject {

    /**
     * Starts idle, facing direction 0, with no velocity or queued moves, 10 of 10 hit points and
     * homeX taken from mapIndex.
     */
    public GameScreen(int kind, String name, byte variant, byte flag, int mapIndex, int altParam) {
        super(kind, (byte) 0, name, variant, flag, mapIndex, altParam, 10, 16);
        super.moveSpeed = getCategory();
        super.setDirection(0);
        super.velocityY = 0;
        super.velocityX = 0;
        super.isFalling = false;
        super.inWater = false;
        super.isJumping = false;
        super.isAttacking = false;
        super.isMoving = false;
        super.setState(0);
        super.moveQueue.clear();
        this.hpMax = 10;
        this.hpTarget = 10;
        this.homeX = mapIndex;
        super.setParts((short) 0, (short) 4, (short) 5, (short) 6, (short) 3, (short) 1);
        super.labelY = 10;
        super.drawMode = 0;
    }

    public final void update() {
        super.update();
        this.updateMoveQueue();
        this.updateAnimation();
        if (!isDead) {
            // A new binding is taken only after the current one has been cleared, and only while
            // alive, so bindings never overlap.
            if (slotBinding == null && skillFires.size() > 0) {
                slotBinding = (SlotBinding) this.skillFires.get(0);
                stopMoving();
                this.skillFires.removeAt(0);
            }
            if (slotBinding != null) {
                if (slotBinding.done) {
                    slotBinding = null;
                } else {
                    slotBinding.apply();
                }
            }
        }
    }

    public final void render(ScaledGraphics g) {
        this.paintMain(g, this.drawMode);
        super.render(g);
    }

    public final void onEnter() {
        // The first pointer's click flag is cleared in both branches so the same click is not
        // handled twice.
        if (GameScreen2.currentMap.canAttack(this)) {
            GameCanvas.pointerClickedState[0] = false;
            GameScreen2.currentMap.setAttackMode(true);
            return;
        }
        onMenuDismiss();
        GameCanvas.pointerClickedState[0] = false;
    }

    public final void onAction(int keyCode) {
        if (GameScreen2.currentMap.canAttack(this)) {
            GameScreen2.currentMap.castSkill(keyCode);
            return;
        }
        // Key 10 opens the menu like onEnter; any other key only stamps the map's lastActionTime
        // with the current tick time.
        if (keyCode == 10) {
            onMenuDismiss();
        } else {
            GameScreen2.currentMap.lastActionTime = GameCanvas.lastTickTime;
        }
    }

    public final void onMenuDismiss() {
        if (isVisible && !skipsInteraction()) {
            // Hidden objects and those for which skipsInteraction is true open no menu; type 2
            // gets the NPC menu and every other type the player menu.
            if (type == 2) {
                openNpcMenu();
                return;
            }
            openPlayerMenu();
        }
    }

    public final void onAttack(SkillInfo origin, VectorList effects) {
        moveFrames = new MoveFrames(origin, this, effects);
        this.stopMoving();
        this.setState(2);
        isAttacking = true;
    }

    public final void onSkillResult(SkillInfo source, VectorList effects) {
        // A pending walk is cut short: home snaps to the last queued step, speed is zeroed and the
        // queue emptied. State resets to 0 only when not falling or jumping.
        if (this.moveQueue.size() > 0) {
            this.moveStep = (MoveStep) this.moveQueue.last();
            this.homeX = this.moveStep.x;
            this.homeY = this.moveStep.y;
            if (!isFalling && !isJumping) {
                this.setState(0);
            }
            this.velocityY = 0;
            this.velocityX = 0;
            this.isMoving = false;
            this.skipNextStep = true;
            this.isStopped = false;
            this.moveQueue.clear();
        }
        if (this.slotBinding != null) {
            this.slotBinding.apply();
        }
        this.skillFires.add(new SlotBinding(this, effects, source));
    }
}
