/*
 * Flies a speaker sprite to a map object, or to a fixed screen point, and plays queued messages
 * one at a time before retracting upward. showText and showFace add private child instances that
 * hold only message data. The outer instance owns the sprite, the movement remainders and the
 * queue. update must run every tick: it steers the sprite with moveTo and waits until the sprite
 * is within 30 pixels of its target. It then hands the head entry's text to the sprite and
 * dequeues that entry when its bubble ends. Once the queue is empty it retracts and hides, or with
 * autoHide it only raises finished.
 */
package unnamed;

import com.team.supertictactoe.Config;

public final class SpeechBubble {
    public LocationFactory sprite;
    /**
     * Sprite type id passed to LocationFactory.create.
     */
    private short spriteId = 50;

    private int targetX;
    private int targetY;
    /**
     * accel is twice the remaining gap. frac keeps the low 4 bits left after each step, so
     * movement carries a remainder in sixteenths of a pixel.
     */
    private int accelX;
    private int accelY;
    private int fracX;
    private int fracY;

    /**
     * Point the sprite flies to while retracting, recorded when the queue empties.
     */
    private int homeX;
    private int homeY;

    /**
     * Used only on queued entries: MSG_IDLE until the entry first reaches the head, then
     * MSG_ACTIVE so its text is handed over once.
     */
    private byte state;

    private String text;

    private boolean arrived = false;
    public boolean active = false;
    private boolean retracting = true;
    /**
     * Set again by hide, so the next show call builds a new sprite.
     */
    private boolean needsSprite = true;

    private boolean autoHide = false;

    public boolean finished = false;

    public boolean visible = true;

    /**
     * Child entries in display order, capped in the show methods.
     */
    private VectorList messageQueue = new VectorList("vecMess");

    private SpeechBubble current;

    /**
     * Tick time at which retracting began; drives the 1000 ms wait.
     */
    private long hideTime;

    /**
     * Object followed while approaching; null means the fixed point in offsetX and offsetY is used
     * instead.
     */
    private MapObject anchor;

    private boolean withFace;

    private int faceIndex;

    private VectorList faceFrames = new VectorList();

    private static final byte MSG_IDLE = -1;

    private static final byte MSG_ACTIVE = 0;

    private int offsetX = 0;
    private int offsetY = 0;

    public SpeechBubble() {
    }

    /**
     * Builds a queue entry; update reads only its text, state and face fields.
     */
    private SpeechBubble(String text) {
        this.text = text;
        this.state = MSG_IDLE;
    }

    private SpeechBubble(String text, VectorList faceFrames, int faceIndex) {
        this.text = text;
        this.faceFrames = faceFrames;
        this.faceIndex = faceIndex;
        this.state = MSG_IDLE;
    }

    public final void showText(String msg, MapObject target, boolean autohide) {
        // Drops the oldest entry once more than 10 are queued, so the add below leaves at most 11.
        if (messageQueue.size() > 10) {
            messageQueue.removeAt(0);
        }

        current = new SpeechBubble(msg);
        current.withFace = false;
        if (target != null) {
            anchor = target;
        } else {
            anchor = null;
            // The fixed target is the fontNormal origin shifted by half the screen, plus 30 more
            // pixels down.
            offsetX = MainScreen.fontNormal.position + Config.halfWidth;
            offsetY = MainScreen.fontNormal.offset + Config.halfHeight + 30;
        }

        // The sprite is made once per show cycle, 20 pixels up and left of the fontNormal origin,
        // stopped and always visible.
        if (needsSprite) {
            sprite = LocationFactory.create(-1000, spriteId, MainScreen.fontNormal.position - 20, MainScreen.fontNormal.offset - 20, false);
            sprite.name = Strings.defaultName;
            sprite.alwaysVisible = true;
            needsSprite = false;
            sprite.isStopped = true;
        }

        visible = true;
        active = true;
        arrived = false;
        retracting = false;
        autoHide = autohide;
        finished = false;
        messageQueue.add(current);
    }

    public final void showFace(MapObject target, boolean autoHide, String message, VectorList faceAnimation, int index) {
        if (messageQueue.size() > 10) {
            messageQueue.removeAt(0);
        }
        // Face entries always store face index 5 and leave autoHide false.
        current = new SpeechBubble(message, faceAnimation, 5);
        current.withFace = true;
        if (target != null) {
            anchor = target;
        } else {
            anchor = null;
            offsetX = MainScreen.fontNormal.position + Config.halfWidth;
            offsetY = MainScreen.fontNormal.offset + Config.halfHeight + 30;
        }

        if (needsSprite) {
            sprite = LocationFactory.create(-1000, spriteId, MainScreen.fontNormal.position - 20, MainScreen.fontNormal.offset - 20, false);
            sprite.name = Strings.defaultName;
            sprite.alwaysVisible = true;
            needsSprite = false;
            sprite.isStopped = true;
        }

        visible = true;
        active = true;
        arrived = false;
        retracting = false;
        this.autoHide = false;
        finished = false;

        messageQueue.add(current);
    }

    public final void update() {
        if (active) {
            if (!retracting) {
                int x = offsetX;
                int y = offsetY;
                int xAdj = 0;
                int yAdj = 0;
                if (anchor != null) {
                    // Shifts the target so the sprite's own bubble stays on screen; e.g. anchorY
                    // 100, height 80 and fontNormal.offset 0 give 100 - 80 - 50 = -30, so yAdj =
                    // 30 moves it down.
                    if (sprite.speechBubble != null) {
                        if (sprite.speechBubble.anchorY - sprite.speechBubble.height - 50 < MainScreen.fontNormal.offset) {
                            yAdj = GameUtils.abs(sprite.speechBubble.anchorY - sprite.speechBubble.height - 50 - MainScreen.fontNormal.offset);
                        }
                        if (sprite.speechBubble.anchorX - (sprite.speechBubble.width / 2) < MainScreen.fontNormal.position) {
                            // Left overflow gives a positive shift with a 10 pixel margin; the
                            // right-edge branch yields a negative shift.
                            xAdj = GameUtils.abs(sprite.speechBubble.anchorX - (sprite.speechBubble.width / 2) - 10 - MainScreen.fontNormal.position);
                        } else if (sprite.speechBubble.anchorX + (sprite.speechBubble.width / 2) > MainScreen.fontNormal.position + Config.screenWidth) {
                            xAdj = MainScreen.fontNormal.position + Config.screenWidth - (sprite.speechBubble.anchorX + (sprite.speechBubble.width / 2) + 10);
                        }
                    }
                    x = anchor.posX + xAdj;
                    y = anchor.posY + yAdj;
                }

                moveTo(x, y - 5);
                lookAtTarget();

                if (messageQueue.size() > 0) {
                    if (!arrived) {
                        // Messages start only once the sprite is within 30 pixels on both axes.
                        if (GameUtils.abs(sprite.posX - x) < 30 && GameUtils.abs(sprite.posY - y) < 30) {
                            arrived = true;
                        }
                    } else if (arrived) {
                        // next message
                        current = (SpeechBubble) messageQueue.first();
                        // Hands the text to the sprite only on the first tick an entry sits at the
                        // head; later ticks just wait for it to end.
                        if (current.state == MSG_IDLE) {
                            current.state = MSG_ACTIVE;
                            if (!current.withFace) {
                                sprite.pendingSpeech = current.text;
                            } else {
                                sprite.showBubbleItems(current.text, current.faceFrames, current.faceIndex);
                            }
                        }

                        // An entry ends when the sprite has no bubble lines and nothing pending,
                        // or when its bubble reports expiry; clearing arrived repeats the distance
                        // check before the next entry.
                        if (sprite.speechBubble == null || sprite.speechBubble.lines == null) {
                            if (sprite.pendingSpeech == null) {
                                arrived = false;
                                messageQueue.removeAt(0);
                            }
                        } else if (sprite.speechBubble.checkExpired()) {
                            arrived = false;
                            messageQueue.removeAt(0);
                        }
                    }
                } else if (messageQueue.size() <= 0) {
                    // Retracts straight up from the current x to 60 pixels above
                    // fontNormal.offset.
                    retracting = true;
                    homeX = sprite.posX;
                    homeY = MainScreen.fontNormal.offset - 60;
                    hideTime = GameCanvas.lastTickTime;
                }
            } else if (retracting) {
                lookAtTarget();
                // Waits 1000 ms; without autoHide the sprite flies to the home point and hides on
                // reaching it, and with autoHide it stays in place and only finished is raised.
                if (GameCanvas.lastTickTime - hideTime > 1000L) {
                    if (!autoHide) {
                        moveTo(homeX, homeY);
                        if (sprite.posY <= homeY) {
                            hide();
                        }
                    } else {
                        if (!finished) {
                            finished = true;
                        }
                    }
                }
            }
        }

        // The sprite keeps updating while it exists, even after hide has made the bubble inactive.
        if (sprite != null) {
            sprite.update();
            sprite.animState = 2;
        }
    }

    /**
     * Every fifth frame it re-aims: the x target sits 20 pixels short of x on the sprite's side,
     * and the facing is set. Each tick the sprite moves (2 * gap + frac) >> 4 pixels, about an
     * eighth of the gap; e.g. a gap of 40 with frac 0 gives accel 80, a step of 5 and frac 0.
     */
    private void moveTo(int x, int y) {
        if (GameCanvas.frameCounter % 5 == 0) {
            if (sprite.posX > x) {
                sprite.setDirection(2);
                targetX = x + 20;
            } else if (sprite.posX < x) {
                sprite.setDirection(0);
                targetX = x - 20;
            }
        }
        if (GameCanvas.frameCounter % 5 == 0) {
            targetY = y;
        }
        if (sprite.posY != targetY) {
            accelY = targetY - sprite.posY << 1;
            fracY += accelY;
            sprite.posY += fracY >> 4;
            fracY &= 0xf;
        }
        if (sprite.posX != targetX) {
            accelX = targetX - sprite.posX << 1;
            fracX += accelX;
            sprite.posX += fracX >> 4;
            fracX &= 0xf;
        }
    }

    private void lookAtTarget() {
        // distance check has no effect; only the animation state is set
        if (GameUtils.abs(sprite.posX - targetX) < 30) {
            GameUtils.abs(sprite.posY - targetY);
        }
        sprite.animState = 2;
    }

    /**
     * needsSprite makes the next show call create a fresh sprite.
     */
    public final void hide() {
        reset();
        active = false;
        needsSprite = true;
    }

    /**
     * Empties the queue without deactivating, so an active bubble starts retracting on its next
     * update.
     */
    public final void reset() {
        arrived = false;
        messageQueue.clear();
    }
}
