/*
 * Animates map items whose tileY is listed in frameTable, each drawn from a vertical two-frame
 * strip image that loadFrames loads. updateBlink drives one static blink clock for all items.
 * update reads that clock to pick the frame and, for type-1 rows, to time effect 157. render then
 * draws the chosen half of the strip. Items whose tileY is not listed draw their ordinary
 * ResourceLoader sprite instead.
 */
package unnamed;

public final class AnimatedItem extends TileObject {

    /**
     * Rows are {tileY, type}, and the tileY also names the strip file that loadFrames reads.
     */
    private static int[][] frameTable = new int[][]{
        new int[]{0, 0},
        new int[]{1, 0},
        new int[]{2, 0},
        new int[]{12, 1},
        new int[]{13, 1},
        new int[]{14, 1},
        new int[]{15, 1},
        new int[]{16, 1},
        new int[]{17, 1}
    };

    private static GameImage[] frameImages;

    private static int frameCount = 2;

    private int frameCounter;
    private int frameDelay;
    private int idleDelay;
    private boolean finished;
    private static long nextBlinkTime;
    private static boolean blinking;

    public AnimatedItem(short id, short subtype, int x, int y, int[][] frames, byte count) {
        super(id, subtype, x, y, frames, count);

        GameUtils.randomInRange(3000, 10000);

        idleDelay = GameUtils.randomInRange(4, 10);
        frameDelay = GameUtils.randomInRange(10, 60);
        finished = false;
    }

    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
        homeY = y;
    }

    public static void loadFrames() {
        frameImages = new GameImage[frameTable.length];
        for (int i = 0; i < frameTable.length; i++) {
            frameImages[i] = GameImage.loadImage("/item_map/animate_" + frameTable[i][0] + ".png");
        }
    }

    /**
     * Must be called each tick: a blink phase lasts 1000 to 2000 ms and a rest phase 3000 to 5000
     * ms, both measured against GameCanvas.lastTickTime.
     */
    public static void updateBlink() {
        if (blinking) {
            if (GameCanvas.lastTickTime - nextBlinkTime > 0L) {
                nextBlinkTime = GameCanvas.lastTickTime + GameUtils.randomInRange(3000, 5000);
                blinking = false;
            }
        } else if (GameCanvas.lastTickTime - nextBlinkTime > 0L) {
            nextBlinkTime = GameCanvas.lastTickTime + GameUtils.randomInRange(1000, 2000);
            blinking = true;
        }
    }

    @Override
    public final void update() {
        boolean found = false;
        for (int i = 0; i < frameTable.length; i++) {
            if (this.tileY == frameTable[i][0]) {
                found = true;
                break;
            }
        }
        if (!found) return;

        currentFrame = 0;

        // Leaving a blink resets the counter and the finished flag, so the next blink replays the
        // effects.
        if (!blinking) {
            finished = false;
            frameCounter = 0;
            return;
        }

        int type = frameTable[findFrameIndex(this.tileY)][1];
        switch (type) {
            case 0:
            case 1:
                // The frame alternates every 7 canvas frames: GameCanvas.frameCounter 7 to 13
                // shows frame 1, and 14 to 20 shows frame 0.
                currentFrame = (GameCanvas.frameCounter / 7) % frameCount;
                // Effects start after idleDelay ticks and end at idleDelay + frameDelay; with 5
                // and 20 they fire on ticks 10 and 20, and finished is set on tick 25.
                if (type == 1 && !finished) {
                    frameCounter++;
                    if (frameCounter >= frameDelay + idleDelay) {
                        finished = true;
                        return;
                    }
                    if (frameCounter > idleDelay) {
                        if (frameCounter % 10 == 0) {
                            GameScreen2.addEffect(157, posX + GameUtils.randomInt(30), posY - GameUtils.randomInRange(5, 10), 1, 0);
                        }
                    }
                }
                break;
            default:
                return;
        }
    }

    private static int findFrameIndex(int tileY) {
        for (int i = 0; i < frameTable.length; i++) {
            if (tileY == frameTable[i][0]) {
                return i;
            }
        }
        return -1;
    }

    public final void render(ScaledGraphics g) {
        StateTimer entry = currentImageEntry();
        if (entry.sprite == null) return;

        int index = findFrameIndex(this.tileY);
        if (index < 0) {
            g.drawImage(entry.sprite, posX + drawOffsetX, posY + drawOffsetY, 0);
            return;
        }

        // frameImages is null until loadFrames runs, so loadFrames must be called before the first
        // render of a listed item or this lookup throws NullPointerException.
        if (frameImages[index] == null) return;

        // A strip 40 high gives frames 20 high, so frame 1 is read from y 20.
        int frameOffset = currentFrame * (GameImage.getScaledHeight(frameImages[findFrameIndex(this.tileY)].image) / frameCount);
        int spriteWidth = GameImage.getScaledWidth(frameImages[findFrameIndex(this.tileY)].image);
        int spriteHeight = GameImage.getScaledHeight(frameImages[findFrameIndex(this.tileY)].image) / frameCount;

        g.drawRegion(frameImages[findFrameIndex(this.tileY)], 0, frameOffset, spriteWidth, spriteHeight, 0, posX + drawOffsetX, posY + drawOffsetY, 0);
    }

    public final StateTimer currentImageEntry() {
        return ResourceLoader.load((byte) 0, this.tileY, ResourceLoader.entryTable);
    }
}
