/*
 * Tracks a one-axis scroll offset driven by pointer drags with fling and easing. Each frame the
 * caller runs updateTouch, which follows pointerY, or updateTouchLegacy, which follows pointerX,
 * and then stepPhysics. A drag moves both targetPos and curPos by the pointer's change. A quick
 * release sets velocity, and a short still tap stops motion. stepPhysics spends velocity on
 * targetPos with decay, then eases curPos toward targetPos in fixed point. Both update methods
 * read and clear GameCanvas pointer flags for pointer 0.
 */
package unnamed;

public final class ScrollPane {

    /**
     * targetPos is where the pane is heading and curPos is the drawn position; stepPhysics moves
     * curPos toward targetPos.
     */
    public int targetPos;
    public int curPos;
    public int maxPos;
    private int regionW;
    private int regionH;
    private int regionX;
    private int regionY;
    private int lastDirection;
    /**
     * The last three pointer coordinates, newest first, all filled with the press position when a
     * touch starts.
     */
    private int[] history = new int[3];
    private int delta;
    /**
     * Scaled by 100: each physics step adds velocity / 100 pixels to targetPos.
     */
    int velocity;
    /**
     * Carries the fractional sixteenths of easing movement from one step to the next.
     */
    private int residual;
    /**
     * Pointer coordinate at press time; -1000 marks it cleared, which makes the release's
     * near-anchor test fail for any pointer position above -980.
     */
    private int anchorValue;
    private int holdFrames;
    /**
     * True when the press arrived while a fling was still moving. That press stops the fling, and
     * its release neither counts as a tap nor starts a new fling.
     */
    private boolean wasAnchored;

    public boolean touching;

    public ScrollPane() {
    }

    /**
     * A negative maximum becomes 0, and both positions are pulled back inside the new range.
     */
    public final void setMaxPos(int value) {
        if (value < 0) {
            value = 0;
        }

        this.maxPos = value;
        if (this.curPos > this.maxPos) {
            this.curPos = this.maxPos;
        }

        if (this.targetPos > this.maxPos) {
            this.targetPos = this.maxPos;
        }

    }

    /**
     * Stores the touch region passed to GameCanvas.isTapped and clamps a negative maxPos to 0.
     */
    public ScrollPane(int w, int h, int x, int y, int f1, int f2, int maxPos, boolean horizontal) {
        this.regionW = w;
        this.regionH = h;
        this.regionX = x;
        this.regionY = y;
        this.maxPos = maxPos;
        if (this.maxPos < 0) {
            this.maxPos = 0;
        }

    }

    /**
     * Does nothing while maxPos is 0, so content that fits the region never scrolls.
     */
    public final void updateTouch() {
        if (this.maxPos > 0) {
            if (GameCanvas.pointerPressedState[0]) {
                // A touch starts only on a press inside the region while not already touching;
                // later frames of the same press take the drag branch.
                if (!this.touching && GameCanvas.isTapped(this.regionW, this.regionH, this.regionX, this.regionY, 0)) {
                    for (int i = 0; i < this.history.length; ++i) {
                        this.history[i] = GameCanvas.pointerY[0];
                    }

                    this.anchorValue = GameCanvas.pointerY[0];
                    this.touching = true;
                    this.wasAnchored = this.velocity != 0;
                    this.velocity = 0;
                } else if (this.touching) {
                    ++this.holdFrames;
                    // Holding still on the anchor for more than five frames clears the anchor, so
                    // that release cannot count as a tap.
                    if (this.holdFrames > 5 && this.anchorValue == GameCanvas.pointerY[0] && !this.wasAnchored) {
                        this.anchorValue = -1000;
                    }

                    // Movement is measured against the previous frame's sample, and targetPos is
                    // clamped to 0..maxPos at once.
                    int deltaY = GameCanvas.pointerY[0] - this.history[0];
                    if (deltaY != 0 && this.lastDirection != -1) {
                        this.lastDirection = -1;
                    }

                    int idx;
                    for (idx = this.history.length - 1; idx > 0; --idx) {
                        this.history[idx] = this.history[idx - 1];
                    }

                    this.history[0] = GameCanvas.pointerY[0];
                    this.targetPos -= deltaY;
                    if (this.targetPos < 0) {
                        this.targetPos = 0;
                    }

                    if (this.targetPos > this.maxPos) {
                        this.targetPos = this.maxPos;
                    }

                    if (this.curPos < 0 || this.curPos > this.maxPos) {
                        deltaY /= 2;
                    }

                    this.curPos -= deltaY;
                }
            }

            // Release is handled once: pointerEventState is cleared, and touching, holdFrames and
            // the flags are reset whichever branch runs.
            if (GameCanvas.pointerEventState[0] && this.touching) {
                int deltaY = GameCanvas.pointerY[0] - this.history[0];
                GameCanvas.pointerEventState[0] = false;
                // A tap is a release within 20 pixels of both the last sample and the anchor, with
                // a click flag set, that did not interrupt a fling; it freezes the pane where it
                // is.
                if (GameUtils.abs(deltaY) < 20 && GameUtils.abs(GameCanvas.pointerY[0] - this.anchorValue) < 20 && !this.wasAnchored && GameCanvas.pointerClickedState[0]) {
                    this.velocity = 0;
                    this.targetPos = this.curPos;
                    this.anchorValue = -1000;
                    this.holdFrames = 0;
                } else if (this.lastDirection == -1 || this.holdFrames <= 5) {
                    if (this.lastDirection == -1 && !this.wasAnchored) {
                        if (this.curPos < 0) {
                            this.targetPos = 0;
                        } else if (this.curPos > this.maxPos) {
                            this.targetPos = this.maxPos;
                        } else {
                            // The three differences telescope to pointer minus history[2]. Only a
                            // move of more than 10 pixels flings, always at full speed: a 30-pixel
                            // upward swipe gives -10 and velocity 1000.
                            int accel = GameCanvas.pointerY[0] - this.history[0] + (this.history[0] - this.history[1]) + (this.history[1] - this.history[2]);
                            if (accel > 10) {
                                accel = 10;
                            } else if (accel < -10) {
                                accel = -10;
                            } else {
                                accel = 0;
                            }

                            this.velocity = -accel * 100;
                        }
                    }
                } else {
                    this.holdFrames = 0;
                }

                this.touching = false;
                this.holdFrames = 0;
                GameCanvas.pointerEventState[0] = false;
            }

            // curPos is clamped every frame, so in this variant a drag can never carry it past
            // either end.
            if (this.curPos <= 0) {
                this.curPos = 0;
            }

            if (this.curPos >= this.maxPos) {
                this.curPos = this.maxPos;
            }

        }
    }

    /**
     * Same as updateTouch on the x axis, but it also runs when maxPos is 0 and does not clamp
     * curPos afterwards.
     */
    public final void updateTouchLegacy() {
        if (GameCanvas.pointerPressedState[0]) {
            if (!this.touching && GameCanvas.isTapped(this.regionW, this.regionH, this.regionX, this.regionY, 0)) {
                for (int i = 0; i < this.history.length; ++i) {
                    this.history[i] = GameCanvas.pointerX[0];
                }

                this.anchorValue = GameCanvas.pointerX[0];
                this.touching = true;
                this.wasAnchored = this.velocity != 0;
                this.velocity = 0;
            } else if (this.touching) {
                ++this.holdFrames;
                if (this.holdFrames > 5 && this.anchorValue == GameCanvas.pointerX[0] && !this.wasAnchored) {
                    this.anchorValue = -1000;
                }

                int deltaX = GameCanvas.pointerX[0] - this.history[0];
                if (deltaX != 0 && this.lastDirection != -1) {
                    this.lastDirection = -1;
                }

                int idx;
                for (idx = this.history.length - 1; idx > 0; --idx) {
                    this.history[idx] = this.history[idx - 1];
                }

                this.history[0] = GameCanvas.pointerX[0];
                this.targetPos -= deltaX;
                if (this.targetPos < 0) {
                    this.targetPos = 0;
                }

                if (this.targetPos > this.maxPos) {
                    this.targetPos = this.maxPos;
                }

                // Because curPos is not clamped here, a drag past either end moves it at half
                // speed. stepPhysics later eases it back to the clamped targetPos.
                if (this.curPos < 0 || this.curPos > this.maxPos) {
                    deltaX /= 2;
                }

                this.curPos -= deltaX;
            }
        }

        if (GameCanvas.pointerEventState[0] && this.touching) {
            int deltaX = GameCanvas.pointerX[0] - this.history[0];
            GameCanvas.pointerEventState[0] = false;
            if (GameUtils.abs(deltaX) < 20 && GameUtils.abs(GameCanvas.pointerX[0] - this.anchorValue) < 20 && !this.wasAnchored && GameCanvas.pointerClickedState[0]) {
                this.velocity = 0;
                this.targetPos = this.curPos;
                this.anchorValue = -1000;
                this.holdFrames = 0;
            } else if (this.lastDirection == -1 || this.holdFrames <= 5) {
                if (this.lastDirection == -1 && !this.wasAnchored) {
                    if (this.curPos < 0) {
                        this.targetPos = 0;
                    } else if (this.curPos > this.maxPos) {
                        this.targetPos = this.maxPos;
                    } else {
                        int accel = GameCanvas.pointerX[0] - this.history[0] + (this.history[0] - this.history[1]) + (this.history[1] - this.history[2]);
                        if (accel > 10) {
                            accel = 10;
                        } else if (accel < -10) {
                            accel = -10;
                        } else {
                            accel = 0;
                        }

                        this.velocity = -accel * 100;
                    }
                }
            } else {
                this.holdFrames = 0;
            }

            this.touching = false;
            this.holdFrames = 0;
            GameCanvas.pointerEventState[0] = false;
        }

    }

    /**
     * Velocity 1000 moves targetPos by 10, 9, 8, 7 and so on per step, since integer division and
     * the 9/10 decay act on each step.
     */
    public final void stepPhysics() {
        if (this.velocity != 0 && !this.touching) {
            this.targetPos += this.velocity / 100;
            if (this.targetPos < 0) {
                this.targetPos = 0;
            } else if (this.targetPos > this.maxPos) {
                this.targetPos = this.maxPos;
            } else {
                // curPos jumps with targetPos only while the fling stays in range; at an edge, the
                // easing below brings curPos over.
                this.curPos = this.targetPos;
            }

            // Once the magnitude falls below 100, which is less than one pixel per step, the fling
            // stops.
            this.velocity = this.velocity * 9 / 10;
            if (this.velocity < 100 && this.velocity > -100) {
                this.velocity = 0;
            }
        }

        if (this.curPos != this.targetPos && !this.touching) {
            // Each step moves curPos by a quarter of the remaining gap, kept in sixteenths. From 0
            // toward 100, the first step adds 400 >> 4 = 25; a gap of 1 adds 4 per step and moves
            // the last pixel on the fourth step, so curPos ends exactly on targetPos.
            this.delta = this.targetPos - this.curPos << 2;
            this.residual += this.delta;
            this.curPos += this.residual >> 4;
            this.residual &= 15;
        }

    }

    /**
     * Only targetPos is set, clamped to 0..maxPos, so the visible move happens over later
     * stepPhysics calls.
     */
    public final void setPosition(int value) {
        if (value < 0) {
            value = 0;
        }

        if (value > this.maxPos) {
            value = this.maxPos;
        }

        this.targetPos = value;
    }
}
