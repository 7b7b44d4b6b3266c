package unnamed;

public final class GameScreen extends MapObject {

    public GameScreen(int kind, String name, byte variant, byte flag, int mapIndex, int altParam) {
        super(kind, (byte) 0, name, variant, flag, mapIndex, altParam, 10, 16);
        super.hitBox = createHitBox();
        super.setFrame(0);
        super.velocityY = 0;
        super.velocityX = 0;
        super.isFalling = false;
        super.isClimbing = false;
        super.isJumping = false;
        super.isAttacking = false;
        super.isMoving = false;
        super.setStance(0);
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
            if (pendingBinding == null && bindings.size() > 0) {
                pendingBinding = (SlotBinding) this.bindings.get(0);
                clearPath();
                this.bindings.removeAt(0);
            }
            if (pendingBinding != null) {
                if (pendingBinding.done) {
                    pendingBinding = null;
                } else {
                    pendingBinding.apply();
                }
            }
        }
    }

    public final void render(Graphics2 g) {
        this.paintStep(g, this.stepCounter);
        super.render(g);
    }

    public final void confirm() {
        if (Camera.gameWorld.isOnScreen(this)) {
            Game.clickedFlags[0] = false;
            Camera.gameWorld.removeSprite();
            return;
        }
        onDestroy();
        Game.clickedFlags[0] = false;
    }

    public final void handleKey(int keyCode) {
        if (Camera.gameWorld.isOnScreen(this)) {
            Camera.gameWorld.handleCloseKey(keyCode);
            return;
        }
        if (keyCode == 10) {
            onDestroy();
        } else {
            Camera.gameWorld.markIdleTime();
        }
    }

    public final void onDestroy() {
        if (isPlayerVisible && !Game.networkBusy.isBusy()) {
            if (actionType == 2) {
                performSpecialAction();
                return;
            }
            performDefaultAction();
        }
    }

    public final void startDialog(Actor origin, VectorList effects) {
        moveFrames = new MoveFrames(origin, this, effects);
        this.clearPath();
        this.setStance(2);
        isAttacking = true;
    }

    public final void enter(Actor source, VectorList effects) {
        if (this.moveQueue.size() > 0) {
            this.currentMove = (Move) this.moveQueue.last();
            this.mapX = this.currentMove.x;
            this.mapY = this.currentMove.y;
            if (!isFalling && !isJumping) {
                this.setStance(0);
            }
            this.velocityY = 0;
            this.velocityX = 0;
            this.isStepping = false;
            this.arrived = true;
            this.isStopped = false;
            this.moveQueue.clear();
        }
        if (this.pendingBinding != null) {
            this.pendingBinding.apply();
        }
        this.bindings.add(new SlotBinding(this, effects, source));
    }
}
