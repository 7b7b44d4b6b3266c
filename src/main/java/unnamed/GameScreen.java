package unnamed;

public final class GameScreen extends MapObject {

    public GameScreen(int kind, String name, byte variant, byte flag, int mapIndex, int altParam) {
        super(kind, (byte) 0, name, variant, flag, mapIndex, altParam, 10, 16);
        super.hitBox = createHitBox();
        super.setFrame(0);
        super.velocityY = 0;
        super.velocityX = 0;
        super.isFalling = false;
        super.inWater = false;
        super.isJumping = false;
        super.isAttacking = false;
        super.isMoving = false;
        super.setState(0);
        super.moveQueue.clear();
        this.topY = 10;
        this.botY = 10;
        this.textOffsetX = mapIndex;
        super.setFrames((short) 0, (short) 4, (short) 5, (short) 6, (short) 3, (short) 1);
        super.textOffsetY = 10;
        super.stepCounter = 0;
    }

    public final void update() {
        super.update();
        this.updateState();
        this.updateLogic();
        if (!isDead) {
            if (slotBinding == null && bindings.size() > 0) {
                slotBinding = (SlotBinding) this.bindings.get(0);
                clearPath();
                this.bindings.removeAt(0);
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
        this.paintStep(g, this.stepCounter);
        super.render(g);
    }

    public final void confirm() {
        if (GameScreen2.currentMap.isOnScreen(this)) {
            GameCanvas.pointerClickedState[0] = false;
            GameScreen2.currentMap.removeSprite();
            return;
        }
        onDestroy();
        GameCanvas.pointerClickedState[0] = false;
    }

    public final void handleKey(int keyCode) {
        if (GameScreen2.currentMap.isOnScreen(this)) {
            GameScreen2.currentMap.handleCloseKey(keyCode);
            return;
        }
        if (keyCode == 10) {
            onDestroy();
        } else {
            GameScreen2.currentMap.markIdleTime();
        }
    }

    public final void onDestroy() {
        if (isPlayerVisible && !GameCanvas.networkBusy.isBusy()) {
            if (actionType == 2) {
                performSpecialAction();
                return;
            }
            performDefaultAction();
        }
    }

    public final void startDialog(SkillInfo origin, VectorList effects) {
        moveFrames = new MoveFrames(origin, this, effects);
        this.clearPath();
        this.setState(2);
        isAttacking = true;
    }

    public final void enter(SkillInfo source, VectorList effects) {
        if (this.moveQueue.size() > 0) {
            this.currentMove = (MoveStep) this.moveQueue.last();
            this.mapX = this.currentMove.x;
            this.mapY = this.currentMove.y;
            if (!isFalling && !isJumping) {
                this.setState(0);
            }
            this.velocityY = 0;
            this.velocityX = 0;
            this.isStepping = false;
            this.arrived = true;
            this.isStopped = false;
            this.moveQueue.clear();
        }
        if (this.slotBinding != null) {
            this.slotBinding.apply();
        }
        this.bindings.add(new SlotBinding(this, effects, source));
    }
}
