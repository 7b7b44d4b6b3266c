/*
 * A dropped pickup that pops out of a map spot, falls under map physics, and is claimed by
 * overlapping the object in GameScreen2.currentMap while at rest. The constructor clamps the spawn
 * point inside the map and gives a random upward launch. Each update then either runs the
 * fall-and-collide path or, once homing is set, flies toward followTarget and removes itself on
 * arrival. render chooses an animation, a loaded icon (through buildIcon) or the shared iconSheet
 * by type. After a pickup request is sent, pickedUp blocks another send for a while.
 */
package unnamed;

public final class FloatingItem extends MapObject{
    /**
     * Absolute tick time after which update marks the item removed; set 60 seconds after spawn.
     */
    private long expireTime;
    private byte kind;
    private byte variant;
    private int blinkTicks;
    private int lifeTicks;
    private TileSprite animation;
    /**
     * Shared sheet for type 3 items whose variant is not -1; it is static, so it must be assigned
     * before any such item renders.
     */
    public static TileSprite iconSheet;
    /**
     * When true, update skips falling and either chases followTarget or, with no target, counts
     * lifeTicks down while blinking.
     */
    public boolean homing;
    public GameImage customSprite;
    /**
     * During homing, stays true until velocityY has climbed back to zero, so the item finishes its
     * upward arc before chasing.
     */
    private boolean rising;
    private boolean pickedUp;

    public FloatingItem(byte event, short index, String name, int x, int y, short id, byte level, byte kind, byte variant, byte direction) {
        type = event;
        this.id = index;
        this.name = name;
        this.kind = kind;
        this.variant = variant;
        // Clamp to a 48-pixel margin inside the map, e.g. x = 10 becomes 48, and on a
        // 1000-pixel-wide map x = 980 becomes 952.
        if(x < 48)
            x = 48;
        if(x > GameCanvas.tileMap.pixelWidth - 48)
            x = GameCanvas.tileMap.pixelWidth - 48;
        if(y < 48)
            y = 48;
        if(y > GameCanvas.tileMap.pixelHeight - 48)
            y = GameCanvas.tileMap.pixelHeight - 48;
        // Jitter from GameUtils.randomNonZero(5) is added horizontally, and the item starts 10
        // pixels above the given y.
        posX = x + GameUtils.randomNonZero(5);
        posY = y - 10;
        height = 25;
        width = 25;
        classId = id;
        this.level = level;
        // Direction -1 picks a random signed speed; otherwise a speed of 1 to 3 goes left for any
        // nonzero direction and right for 0. The negative velocityY launches the item upward.
        if(direction == -1)
            velocityX = GameUtils.randomSigned(1, 3);
        else
            velocityX = GameUtils.randomInRange(1, 3) * (direction != 0 ? -1 : 1);
        velocityY = -GameUtils.randomInRange(5, 7);
        moveSpeed = 16;
        expireTime = GameCanvas.lastTickTime + 60000L;
        homing = false;
        lifeTicks = 20;
        animFrame = 0;
        rising = true;
        // Type 5 uses a 30-pixel box and an animation chosen by id; every other type uses
        // TileSprite 129.
        if(event == 5) {
            height = 30;
            width = 30;
            animation = new TileSprite(id);
        } else {
            animation = new TileSprite(129);
        }
        customSprite = null;
        jumpCount = 3;
    }

    public final void update() {
        if(removed)
            return;
        if(GameCanvas.lastTickTime - expireTime > 0L)
            removed = true;
        updateDrawOffset();
        if(map != GameCanvas.tileMap)
            map = GameCanvas.tileMap;
        if(cameraScroller != MainScreen.fontNormal)
            cameraScroller = MainScreen.fontNormal;
        animFrame++;
        if(homing) {
            if(followTarget != null) {
                // velocityY rises by 1 per update from its launch value, e.g. -6 reaches 0 after
                // six updates; only an exact zero ends this phase.
                if(rising) {
                    velocityY++;
                    if(velocityY == 0)
                        rising = false;
                } else {
                    moveTargetX = followTarget.posX;
                    // The aim point is 10 pixels below the top of the target.
                    moveTargetY = followTarget.posY - followTarget.height + 10;
                    int dx = moveTargetX - posX;
                    int dy = moveTargetY - posY;
                    // Zero offsets are forced to 1 so the step division below always has a
                    // direction to move in.
                    if(dy == 0)
                        dy = 1;
                    if(dx == 0)
                        dx = 1;
                    int steps;
                    // Steps = distance / moveSpeed, at least 1. Example: dx 64, dy 0 (forced to 1)
                    // gives distance about 64, so 4 steps and velocityX 16.
                    if((steps = MapObject.distanceOf(dx, dy) / moveSpeed) == 0)
                        steps = 1;
                    velocityX = dx / steps;
                    velocityY = dy / steps;
                    // Clamping keeps the final step from overshooting; once both velocities equal
                    // the remaining offset, the item arrives and is removed, and type 5 also shows
                    // its name at the target.
                    if(GameUtils.abs(velocityX) > GameUtils.abs(dx))
                        velocityX = dx;
                    if(GameUtils.abs(velocityY) > GameUtils.abs(dy))
                        velocityY = dy;
                    if(velocityX == dx && velocityY == dy) {
                        removed = true;
                        if(type == 5)
                            GameScreen2.showMessageWith((new StringBuffer()).append(name).toString(), followTarget.posX, followTarget.posY - followTarget.height, (byte)4, animation, 1);
                    }
                }
            } else {
                // lifeTicks starts at 20 and is decremented first, so blinkInterval is always 1
                // here and visibility flips every update until removal.
                lifeTicks--;
                if(lifeTicks <= 0)
                    removed = true;
                else {
                    int blinkInterval;
                    if((blinkInterval = lifeTicks / 10) < 1)
                        blinkInterval = 1;
                    if(GameCanvas.frameCounter % blinkInterval == 0)
                        isVisible = !isVisible;
                }
            }
        } else {
            // When the item's point or the point below it is blocked, horizontal motion stops;
            // fall, wall and ground handling follow.
            if(GameCanvas.tileMap.isBlocked(posX, posY) || GameCanvas.tileMap.isBlocked(posX, posY + 1))
                velocityX = 0;
            updateFall();
            checkWalls(posX, posY, width, height);
            checkGround();
        }
        if(velocityX >= 0)
            setDirection(0);
        else
            setDirection(2);
        // A pickup needs the item fully at rest, not already requested, not removed, overlapping,
        // and movement not locked. The drop request is skipped only for type 3 variant -1 items
        // while GameScreen2.loaded is true.
        if(velocityX == 0 && velocityY == 0 && !pickedUp && !removed && overlaps(GameScreen2.currentMap) && !GameScreen2.currentMap.isMovementLocked()) {
            if(!GameScreen2.loaded || type != 3 || variant != -1)
                ServerCommands.getInstance().sendDropItem((short)id);
            pickedUp = true;
        }
        moveBy(velocityX, velocityY);
        // pickedUp clears after 41 updates, which allows another request if the item is still
        // present.
        if(pickedUp) {
            blinkTicks++;
            if(blinkTicks > 40) {
                pickedUp = false;
                blinkTicks = 0;
            }
        }
    }

    /**
     * customSprite takes priority. Otherwise the icon is loaded by classId from the potion sheet
     * for type 4, the scroll sheet for type 6, and the key sheet for type 3 with variant -1. Any
     * other case gives null.
     */
    private StateTimer buildIcon() {
        if(customSprite == null) {
            if(type == 4)
                return ResourceLoader.load((byte)2, (short)classId, ResourceLoader.potionSheet);
            if(type == 6)
                return ResourceLoader.load((byte)9, (short)classId, ResourceLoader.scrollSheet);
            if(type == 3 && variant == -1)
                return ResourceLoader.load((byte)3, (short)classId, ResourceLoader.keySheet);
            else
                return null;
        }
        return new StateTimer(customSprite);
    }

    public final void render(ScaledGraphics g) {
        if(!isVisible)
            return;
        // The cull box is centred horizontally on posX and extends height pixels upward;
        // alwaysVisible bypasses it.
        if(!GameScreen2.isOnScreen(posX - width / 2, posY - height, width, height) && !alwaysVisible)
            return;
        // The frame advances once every 2 updates and wraps at frameCount.
        if(type == 5)
            animation.drawFrameAt(animFrame / 2 % animation.frameCount, posX + drawOffsetX, posY + drawOffsetY, 0, 33, g);
        if(type == 4 || type == 6) {
            StateTimer icon = null;
            icon = buildIcon();
            if(icon.sprite != null) {
                // The box is resized to the icon's scaled size whenever the height differs, so the
                // overlap tests use the icon's dimensions.
                if(height != GameImage.getScaledHeight(icon.sprite.image)) {
                    width = GameImage.getScaledWidth(icon.sprite.image);
                    height = GameImage.getScaledHeight(icon.sprite.image);
                }
                g.drawImage(icon.sprite, posX + drawOffsetX, (posY + drawOffsetY) + 2, 33);
            }
        }
        if(type == 3) {
            if(variant != -1) {
                // Frame = animFrame/2 % frameCount / 2 + offset. Kind 3 starts at frame 0 and
                // others at 4. Example: frameCount 8, animFrame 10 gives 5, then 2, then 6 for a
                // non-3 kind.
                int sheetOffset = kind != 3 ? 4 : 0;
                iconSheet.drawFrameAt(animFrame / 2 % iconSheet.frameCount / 2 + sheetOffset, posX + drawOffsetX, posY + drawOffsetY, 0, 33, g);
                // When the item sits on a blocked tile, an overlay alternates every 3 updates
                // between two frames starting at variant*2, e.g. frames 4 and 5 for variant 2.
                if((GameCanvas.tileMap.isBlocked(posX, posY) || GameCanvas.tileMap.isBlocked(posX, posY + 1)) && animation != null) {
                    int frameBase = variant << 1;
                    animation.drawFrameAt(animFrame / 3 % 2 + frameBase, (posX + drawOffsetX) - 1, posY + drawOffsetY, 0, 33, g);
                }
            } else {
                StateTimer icon = null;
                icon = buildIcon();
                if(icon.sprite != null) {
                    if(height != GameImage.getScaledHeight(icon.sprite.image)) {
                        width = GameImage.getScaledWidth(icon.sprite.image);
                        height = GameImage.getScaledHeight(icon.sprite.image);
                    }
                    g.drawImage(icon.sprite, posX + drawOffsetX, (posY + drawOffsetY) + 2, 33);
                }
            }
        }
    }

    public final void resetMotion() {
        super.resetMotion();
    }

    public final void onEvent(int i) {
    }
}
