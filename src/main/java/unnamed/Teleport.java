/*
 * Animates a map object being carried across the screen by a moving carrier sprite. The
 * constructor hides the source object, builds a copy that is drawn in its place, and works out the
 * carrier's start edge, target, anchor point and per-tick step. Each tick, update() moves the
 * carrier with moveToward, moves or places the copy, and uses the returning flag to switch between
 * the two legs of the trip. Kind 0 flies in, picks the object up and flies off. Kind 1 flies in
 * carrying the copy, drops it at the object's start position, shows the source again and flies
 * off. Live instances sit in the static teleports list, one per owner, and the code also writes
 * shared camera and pause flags on GameScreen2 and MessageDispatcher.
 */
package unnamed;

import com.team.supertictactoe.Config;

public final class Teleport {
    /**
     * Shared list of live teleports. add() appends to it; removeForId drops any earlier entry for
     * the same owner before a new one starts.
     */
    public static VectorList teleports = new VectorList("vTeleport");
    /**
     * Edge the carrier enters from: 0 starts at the camera's left edge facing 0, 1 starts past the
     * right edge facing 2. Either way the carrier leaves by the opposite edge.
     */
    private byte side = 0;
    // 0: teleport sprite with tile, 1: animated warp sprite
    private byte remote = 0;
    /**
     * 0 means pick the object up and carry it off; 1 means carry the copy in and put it down at
     * startX/startY.
     */
    private byte kind;
    public static TileSprite teleportSprite;
    public static TileSprite portalSprite;
    public static TileSprite warpSprite;
    public static GameImage tileSet;
    /**
     * Id of the source object. removeForId matches on it.
     */
    private int ownerId;
    private int posX;
    private int posY;
    private int targetX;
    private int targetY;
    private int facing;
    private int frame;
    private int tick;
    private int stepX;
    private int stepY;
    private int speed;
    /**
     * Ground point for the carried copy. In the tile-sprite mode it is also where tileSet is drawn
     * under the copy.
     */
    private int anchorX;
    private int anchorY;
    private int frameOffset;
    /**
     * Displacement between the carrier position and the carried copy; its values depend on the
     * mode and on whether the entity is dead.
     */
    private int offsetX;
    private int offsetY;
    private int startX;
    private int startY;
    private MapObject entity;
    private MapObject sourceEntity;
    /**
     * Set once the animation is over; nothing in this class reads it.
     */
    public boolean finished = false;
    private boolean isPlayer = false;
    /**
     * Deadline: 5000 added to GameCanvas.lastTickTime. Once the current tick time passes it, kind
     * 0 finishes at once and kind 1 shows the source object again.
     */
    private long startTime;
    private int animTick;
    private int nextFrameTick;
    /**
     * True while the carrier holds the copy on its way out (kind 0) or on its way in (kind 1). The
     * constructor sets false for kind 0 and true for kind 1.
     */
    private boolean returning;
    /**
     * Ticks counted after a dead copy is dropped. The source reappears only after more than 20 of
     * them.
     */
    private int waitTicks;

    /**
     * Builds the animation for source. With a null source it returns after setting only the mode,
     * deadline, side and kind, so entity and sourceEntity stay null. The caller still has to pass
     * the result to add() for it to be listed.
     */
    public Teleport(byte side, MapObject source, byte kind) {
        this.remote = 0;
        // remote picks the warp-sprite mode when the current tile map reports a special tile, and
        // the tile-sprite mode otherwise.
        if (GameCanvas.tileMap != null && GameCanvas.tileMap.isSpecialTile()) {
            this.remote = 1;
        }
        this.startTime = GameCanvas.lastTickTime + 5000;
        this.side = side;
        this.kind = kind;
        if (source == null) {
            return;
        }
        this.ownerId = source.id;
        // Clears any running teleport for this owner before this one starts. This happens before
        // the new object is added, so it never removes itself.
        removeForId(this.ownerId);
        source.isHidden = true;
        if (source.isPlayer) {
            this.isPlayer = true;
        }
        this.sourceEntity = source;
        // The copy is what gets drawn and moved. The real source stays hidden until the code shows
        // it again.
        this.entity = new GameScreen(source.id, source.name, source.group, source.subType, source.posX, source.posY);
        MapObject.copyAppearance(this.entity.name, this.entity, source);
        this.entity.isDead = this.sourceEntity.isDead;
        // A dead copy is stopped, and its facing direction overrides the side argument: facing 0
        // keeps side 0, any other facing gives side 1.
        if (this.entity.isDead) {
            this.entity.isStopped = true;
            side = (byte) (this.entity.facingDir == 0 ? 0 : 1);
            this.side = side;
        }
        if (kind == 1) {
            this.startX = source.posX;
            this.startY = source.posY;
        }
        // The carrier starts at the camera's left edge for side 0, or 10 pixels beyond the right
        // edge (position + screenWidth + 10) for side 1. It starts 10 pixels above the camera
        // offset.
        this.posX = (side == 0 ? MainScreen.fontNormal.position : MainScreen.fontNormal.position + Config.screenWidth + 10);
        this.posY = MainScreen.fontNormal.offset - 10;
        this.facing = (side == 0 ? 0 : 2);
        this.speed = 5;
        if (this.remote == 0) {
            if (this.entity.isDead) {
                this.offsetX = 0;
                this.offsetY = 15;
            } else {
                this.offsetX = (side == 0 ? 6 : -6);
                this.offsetY = GameImage.getScaledHeight(tileSet.image) - 4;
            }
            if (kind == 0) {
                this.anchorY = this.entity.posY;
                if (!this.entity.isDead) {
                    // Searches from a random 20–30 pixels ahead of the copy, in the facing
                    // direction, back toward the copy for a walkable spot. If none is walkable the
                    // loop ends after step 0, leaving anchorX equal to the copy's own x.
                    int step = GameUtils.randomInRange(20, 30);
                    while (step >= 0) {
                        this.anchorX = this.entity.posX + step * ((this.facing == 2) ? -1 : 1);
                        if (GameCanvas.tileMap.isWalkable(this.anchorX, this.anchorY)) {
                            break;
                        }
                        step--;
                    }
                    // Keeps the anchor at least 16 pixels inside the left map edge. Past the right
                    // edge it is moved to pixelWidth - 16.
                    if (this.anchorX < 16) {
                        this.anchorX = 16;
                    }
                    if (this.anchorX > GameCanvas.tileMap.pixelWidth) {
                        this.anchorX = GameCanvas.tileMap.pixelWidth - 16;
                    }
                } else {
                    this.anchorX = this.entity.posX;
                }
                // The carrier aims at a point offset from the anchor, so that the copy, drawn at
                // carrier + offset, ends up on the anchor.
                this.targetX = this.anchorX - this.offsetX;
                this.targetY = this.anchorY - this.offsetY;
                this.returning = false;
            } else if (kind == 1) {
                this.returning = true;
                if (!this.entity.isDead) {
                    this.anchorX = this.posX - this.offsetX;
                    this.anchorY = this.posY + this.offsetY + 3;
                    this.entity.posX = this.anchorX;
                    this.entity.posY = this.anchorY - 5;
                    int step = GameUtils.randomInRange(20, 30);
                    while (step >= 0) {
                        this.targetX = this.startX + this.offsetX + step * ((this.facing != 2) ? -1 : 1);
                        if (GameCanvas.tileMap.isWalkable(this.anchorX, this.anchorY)) {
                            break;
                        }
                        step--;
                    }
                } else {
                    this.anchorX = this.posX - this.offsetX;
                    this.anchorY = this.posY + this.offsetY + 3;
                    this.entity.posX = this.anchorX;
                    this.entity.posY = this.anchorY - 5;
                    this.targetX = this.startX;
                }
                this.targetY = this.startY - this.offsetY;
            }
        } else {
            // The warp mode uses a fixed 12 by 25 offset between the carrier and the copy.
            this.offsetX = 12;
            this.offsetY = 25;
            if (kind == 0) {
                if (this.entity.isDead) {
                    this.targetX = this.entity.posX + 10 * ((this.facing == 2) ? 1 : -1);
                    this.anchorX = this.entity.posX;
                } else {
                    // For a live copy the carrier stops 15 pixels ahead of it, and the anchor is
                    // 12 more pixels beyond that. With facing 0 and posX 100, targetX becomes 115
                    // and anchorX 127.
                    this.targetX = this.entity.posX + 15 * ((this.facing == 2) ? -1 : 1);
                    this.anchorX = this.targetX + this.offsetX * ((this.facing == 2) ? -1 : 1);
                }
                // The carrier's target is 30 pixels below the copy's y. The anchor keeps the
                // copy's own y.
                this.targetY = this.entity.posY + 30;
                this.anchorY = this.entity.posY;
                this.returning = false;
            } else if (kind == 1) {
                this.returning = true;
                this.entity.posX = this.posX + this.offsetX * ((this.facing == 2) ? -1 : 1);
                this.entity.posY = this.posY - this.offsetY + verticalOffset();
                this.targetX = this.startX;
                this.targetY = this.startY + 30;
            }
        }
        // Computes the per-tick step for the first leg, from the start position to the target.
        setVelocity(this.posX, this.posY, this.targetX, this.targetY, this.speed);
        boolean flag = false;
        // The animation only plays for the player, for an object whose bounding box (centred on x,
        // bottom at y) is on screen, or for an object marked alwaysVisible.
        if (source.isPlayer || GameScreen2.isOnScreen(source.posX - source.width / 2, source.posY - source.height, source.width, source.height) || source.alwaysVisible) {
            flag = true;
        }
        // When none of those hold, the teleport is marked finished right away and the source is
        // shown again with the copy's facing direction.
        if (!flag) {
            this.finished = true;
            this.stepY = 0;
            this.stepX = 0;
            this.sourceEntity.setDirection(this.entity.facingDir);
            this.sourceEntity.isHidden = false;
            this.sourceEntity.isStopped = false;
            if (this.isPlayer) {
                MessageDispatcher.paused = false;
                GameScreen2.followPlayer = true;
            }
        }
    }

    /**
     * Removes every listed teleport whose ownerId matches, skipping null entries.
     */
    private static void removeForId(final int ownerId) {
        for (int i = 0; i < Teleport.teleports.size(); ++i) {
            final Teleport teleport = (Teleport) Teleport.teleports.get(i);
            if (teleport != null && teleport.ownerId == ownerId) {
                Teleport.teleports.remove(teleport);
                // Steps the index back after a removal, so the element that moves into slot i is
                // also checked.
                --i;
            }
        }
    }

    public static void add(final Teleport teleport) {
        Teleport.teleports.add(teleport);
    }

    /**
     * Vertical shift of the carried copy. In tile mode it is -2 only while returning on frame 1 or
     * 2, and 0 otherwise. In warp mode it is always -4.
     */
    private int verticalOffset() {
        int result = 0;
        if (this.remote == 0) {
            if (this.returning) {
                if (this.frame == 1) {
                    result = -2;
                } else if (this.frame == 2) {
                    result = -2;
                }
            }
        } else {
            result = -4;
        }
        return result;
    }

    /**
     * Draws the carrier first and then the copy, but only while the source is still hidden. In
     * tile mode a live copy also gets the tileSet image at its anchor, and frame 2 adds the portal
     * overlay on top.
     */
    public final void render(final ScaledGraphics graphics) {
        if (this.remote == 0) {
            teleportSprite.drawFrameAt(this.frame, this.posX, this.posY + this.frameOffset, this.facing, 33, graphics);
            if (this.entity != null && this.sourceEntity.isHidden) {
                this.entity.render(graphics);
                if (!this.entity.isDead) {
                    graphics.drawImage(tileSet, this.anchorX, this.anchorY, 33);
                }
            }
            if (this.frame == 2) {
                portalSprite.drawFrameAt(0, this.posX, this.posY + this.frameOffset, this.facing, 33, graphics);
                return;
            }
        } else {
            // The warp sprite cycles one frame every 3 ticks; with 4 frames, tick 13 shows frame
            // 13 / 3 % 4 = 0.
            warpSprite.drawFrameAt(this.tick / 3 % warpSprite.frameCount, this.posX, this.posY, this.facing, 33, graphics);
            if (this.entity != null && this.sourceEntity.isHidden) {
                this.entity.render(graphics);
            }
        }
    }

    /**
     * Advances the animation by one tick. The warp branch runs when remote is non-zero and the
     * tile-sprite branch otherwise. Each returns early if its sprite has not been set.
     */
    public final void update() {
        if (this.remote != 0) {
            if (warpSprite == null) {
                return;
            }
            ++this.tick;
            if (this.entity != null && this.sourceEntity.isHidden) {
                if (!this.returning) {
                    this.entity.updateAnimation();
                }
                if (this.entity.isDead) {
                    this.entity.currentFrame = 9;
                }
            }
            switch (this.kind) {
                case 0: {
                    // Deadline check: once it has passed, stop moving and mark finished, giving
                    // camera follow and messages back to the player.
                    if (GameCanvas.lastTickTime - this.startTime > 0L) {
                        this.stepY = 0;
                        this.stepX = 0;
                        this.finished = true;
                        if (this.isPlayer) {
                            MessageDispatcher.paused = false;
                            GameScreen2.followPlayer = true;
                        }
                    }
                    // While the player is carried, camera follow is switched off and the camera is
                    // pinned to the font position and offset.
                    if (this.isPlayer) {
                        GameScreen2.followPlayer = false;
                    }
                    GameScreen2.cameraX = MainScreen.fontNormal.position;
                    GameScreen2.cameraY = MainScreen.fontNormal.offset;
                    if (this.entity.isDead) {
                        this.entity.setDirection(this.facing);
                    }
                    // First leg: the carrier flies toward its target. After arriving, it holds
                    // still while a live copy walks toward anchorX; the copy is snapped onto the
                    // anchor once it is within 5 pixels.
                    if (!this.returning) {
                        this.moveToward(this.targetX, this.targetY);
                        if (this.posX == this.targetX && this.posY == this.targetY) {
                            boolean flag = false;
                            if (!this.entity.isDead) {
                                if (this.entity.posX != this.anchorX) {
                                    if (GameUtils.abs(this.entity.posX - this.anchorX) > 5) {
                                        this.entity.homeX = this.anchorX;
                                        this.entity.moveTowardHome();
                                        this.entity.moveBy(this.entity.velocityX, this.entity.velocityY);
                                    } else {
                                        flag = true;
                                        this.stepX = 0;
                                        this.stepY = 0;
                                        this.entity.posX = this.anchorX;
                                        this.entity.posY = this.anchorY;
                                    }
                                } else {
                                    flag = true;
                                }
                            } else {
                                flag = true;
                            }
                            // Once the copy is on its anchor, the carrier turns for the exit, 50
                            // pixels above the camera offset at the edge opposite its start. A
                            // fresh setVelocity is needed because the old step was zeroed on
                            // arrival.
                            if (flag) {
                                this.stepX = 0;
                                this.stepY = 0;
                                this.entity.posX = this.anchorX;
                                this.entity.posY = this.anchorY;
                                this.returning = true;
                                this.targetX = (this.side == 1 ? MainScreen.fontNormal.position : MainScreen.fontNormal.position + Config.screenWidth);
                                this.targetY = MainScreen.fontNormal.offset - 50;
                                this.setVelocity(this.posX, this.posY, this.targetX, this.targetY, this.speed);
                            }
                        }
                    } else {
                        // Second leg: the copy rides at the carrier's position plus the offset,
                        // and the animation finishes when the carrier reaches the exit.
                        this.moveToward(this.targetX, this.targetY);
                        if (this.posX == this.targetX && this.posY == this.targetY) {
                            this.stepX = 0;
                            this.stepY = 0;
                            this.finished = true;
                            if (this.isPlayer) {
                                MessageDispatcher.paused = false;
                                GameScreen2.followPlayer = true;
                            }
                            return;
                        }
                        this.entity.posX = this.posX + this.offsetX * ((this.facing == 2) ? -1 : 1);
                        this.entity.posY = this.posY - this.offsetY + verticalOffset();
                    }
                    return;
                }
                case 1: {
                    // After the deadline the copy is hidden and the source shown in its place,
                    // whatever stage the carrier has reached.
                    if (GameCanvas.lastTickTime - this.startTime > 0L) {
                        this.sourceEntity.setDirection(this.entity.facingDir);
                        this.entity.isHidden = true;
                        this.sourceEntity.isHidden = false;
                        this.sourceEntity.isStopped = false;
                    }
                    // Inbound leg: the copy rides the carrier. On arrival it is set to startY and
                    // the carrier turns for the exit with waitTicks reset.
                    if (this.returning) {
                        this.entity.setDirection(this.facing);
                        this.moveToward(this.targetX, this.targetY);
                        this.entity.posX = this.posX + this.offsetX * ((this.facing == 2) ? -1 : 1);
                        this.entity.posY = this.posY - this.offsetY + verticalOffset();
                        if (this.posX == this.targetX && this.posY == this.targetY) {
                            this.stepX = 0;
                            this.stepY = 0;
                            this.returning = false;
                            this.targetX = (this.side == 1 ? MainScreen.fontNormal.position : MainScreen.fontNormal.position + Config.screenWidth);
                            this.targetY = MainScreen.fontNormal.offset - 50;
                            this.setVelocity(this.posX, this.posY, this.targetX, this.targetY, this.speed);
                            this.entity.posY = this.startY;
                            this.waitTicks = 0;
                        }
                        return;
                    }
                    // Outbound leg: the animation is finished only when the carrier has reached
                    // the exit and the source is already visible again.
                    this.moveToward(this.targetX, this.targetY);
                    if (this.posX == this.targetX && this.posY == this.targetY) {
                        this.stepX = 0;
                        this.stepY = 0;
                        if (this.isPlayer) {
                            GameScreen2.followPlayer = true;
                        }
                        if (!this.sourceEntity.isHidden) {
                            this.finished = true;
                            return;
                        }
                    }
                    if (!this.sourceEntity.isHidden) {
                        return;
                    }
                    // A live copy is swapped for the source at once. A dead one is only swapped
                    // after the 20-tick wait below.
                    if (!this.entity.isDead) {
                        this.sourceEntity.setDirection(this.entity.facingDir);
                        this.entity.isHidden = true;
                        this.sourceEntity.isHidden = false;
                        this.sourceEntity.isStopped = false;
                        return;
                    }
                    ++this.waitTicks;
                    if (this.waitTicks > 20) {
                        this.sourceEntity.setDirection(this.entity.facingDir);
                        this.entity.isHidden = true;
                        this.sourceEntity.isHidden = false;
                        this.sourceEntity.isStopped = false;
                    }
                }
                // Kind 1 ends by falling through into this empty default, which does nothing.
                default: {
                }
            }
        } else {
            if (teleportSprite == null) {
                return;
            }
            ++this.tick;
            // A dead copy is held on frame 9 whenever it is drawn.
            if (this.entity != null && this.sourceEntity.isHidden && this.entity.isDead) {
                this.entity.currentFrame = 9;
            }
            switch (this.kind) {
                case 0: {
                    if (GameCanvas.lastTickTime - this.startTime > 0L) {
                        this.stepY = 0;
                        this.stepX = 0;
                        this.finished = true;
                        if (this.isPlayer) {
                            MessageDispatcher.paused = false;
                            GameScreen2.followPlayer = true;
                        }
                    }
                    if (this.isPlayer) {
                        GameScreen2.followPlayer = false;
                    }
                    GameScreen2.cameraX = MainScreen.fontNormal.position;
                    GameScreen2.cameraY = MainScreen.fontNormal.offset;
                    // Unlike the warp branch, only a live copy is turned to the carrier's facing
                    // here.
                    if (!this.entity.isDead) {
                        this.entity.setDirection(this.facing);
                    }
                    // First leg: the carrier turns for the exit as soon as it reaches its target.
                    // Meanwhile a live copy walks toward anchorX and is snapped 5 pixels above the
                    // anchor once within 5 pixels.
                    if (!this.returning) {
                        this.moveToward(this.targetX, this.targetY);
                        if (this.posX == this.targetX && this.posY == this.targetY) {
                            this.stepX = 0;
                            this.stepY = 0;
                            this.returning = true;
                            this.targetX = (this.side == 1 ? MainScreen.fontNormal.position : MainScreen.fontNormal.position + Config.screenWidth);
                            this.targetY = MainScreen.fontNormal.offset - 50;
                            this.setVelocity(this.posX, this.posY, this.targetX, this.targetY, this.speed);
                        }
                        this.updateFrameTick();
                        if (!this.entity.isDead) {
                            if (GameUtils.abs(this.entity.posX - this.anchorX) > 5) {
                                this.entity.homeX = this.anchorX;
                                this.entity.moveTowardHome();
                                this.entity.moveBy(this.entity.velocityX, this.entity.velocityY);
                            } else {
                                this.entity.posX = this.anchorX;
                                this.entity.posY = this.anchorY - 5;
                            }
                        } else {
                            this.entity.posX = this.anchorX;
                            this.entity.posY = this.anchorY;
                        }
                    } else {
                        // Second leg: the anchor follows the carrier plus the offset, so render()
                        // draws the tile under the copy as it is carried off.
                        this.moveToward(this.targetX, this.targetY);
                        if (this.posX == this.targetX && this.posY == this.targetY) {
                            this.stepX = 0;
                            this.stepY = 0;
                            this.finished = true;
                            if (this.isPlayer) {
                                MessageDispatcher.paused = false;
                                GameScreen2.followPlayer = true;
                            }
                            return;
                        }
                        this.advanceAnimation();
                        this.anchorX = this.posX + this.offsetX;
                        this.anchorY = this.posY + this.offsetY + verticalOffset();
                        this.entity.posX = this.anchorX;
                        this.entity.posY = this.anchorY - 5;
                    }
                    return;
                }
                // Kind 1 in tile mode follows the warp version, except that the copy walks to
                // startX before the source is shown again.
                case 1: {
                    if (GameCanvas.lastTickTime - this.startTime > 0L) {
                        this.sourceEntity.setDirection(this.entity.facingDir);
                        this.entity.isHidden = true;
                        this.sourceEntity.isHidden = false;
                        this.sourceEntity.isStopped = false;
                    }
                    // Inbound leg: the copy and its tile anchor ride the carrier. On arrival both
                    // are put at startY and the carrier turns for the exit.
                    if (this.returning) {
                        this.entity.setDirection(this.facing);
                        this.updateFrameTick();
                        this.moveToward(this.targetX, this.targetY);
                        this.anchorX = this.posX + this.offsetX;
                        this.anchorY = this.posY + this.offsetY + verticalOffset();
                        this.entity.posX = this.anchorX;
                        this.entity.posY = this.anchorY - 5;
                        if (this.posX == this.targetX && this.posY == this.targetY) {
                            this.stepX = 0;
                            this.stepY = 0;
                            this.returning = false;
                            this.targetX = (this.side == 1 ? MainScreen.fontNormal.position : MainScreen.fontNormal.position + Config.screenWidth);
                            this.targetY = MainScreen.fontNormal.offset - 50;
                            this.setVelocity(this.posX, this.posY, this.targetX, this.targetY, this.speed);
                            this.anchorY = this.startY;
                            this.entity.posY = this.startY;
                            this.waitTicks = 0;
                        }
                        return;
                    }
                    this.moveToward(this.targetX, this.targetY);
                    if (this.posX == this.targetX && this.posY == this.targetY) {
                        this.stepX = 0;
                        this.stepY = 0;
                        if (this.isPlayer) {
                            GameScreen2.followPlayer = true;
                        }
                        if (!this.sourceEntity.isHidden) {
                            this.finished = true;
                            return;
                        }
                    }
                    // The carrier keeps animating while it flies out, even after the source has
                    // been shown again.
                    this.advanceAnimation();
                    if (!this.sourceEntity.isHidden) {
                        return;
                    }
                    // A live copy walks until it is within 5 pixels of startX. Only then is it
                    // hidden and the source shown with the same facing direction.
                    if (!this.entity.isDead) {
                        if (GameUtils.abs(this.entity.posX - this.startX) > 5) {
                            this.entity.homeX = this.startX;
                            this.entity.moveTowardHome();
                            this.entity.moveBy(this.entity.velocityX, this.entity.velocityY);
                            return;
                        }
                        this.sourceEntity.setDirection(this.entity.facingDir);
                        this.entity.isHidden = true;
                        this.sourceEntity.isHidden = false;
                        this.sourceEntity.isStopped = false;
                        return;
                    } else {
                        // A dead copy cannot walk, so it waits more than 20 ticks before the swap.
                        ++this.waitTicks;
                        if (this.waitTicks > 20) {
                            this.sourceEntity.setDirection(this.entity.facingDir);
                            this.entity.isHidden = true;
                            this.sourceEntity.isHidden = false;
                            this.sourceEntity.isStopped = false;
                        }
                    }
                }
                default: {
                }
            }
        }
    }

    /**
     * Shows the resting carrier frame with no vertical shift.
     */
    private void resetFrame() {
        this.frame = 0;
        this.frameOffset = 0;
    }

    /**
     * Plays the carrier frames once, 3 ticks per frame, and returns false when they are used up.
     * With 3 frames, animTick 1–2 gives frame 0, 3–5 frame 1, 6–8 frame 2, and 9 returns false.
     */
    private boolean advanceFrame() {
        ++this.animTick;
        if (this.animTick / 3 < teleportSprite.frameCount) {
            this.frame = this.animTick / 3 % teleportSprite.frameCount;
            // Per-frame downward shift of the carrier: 0, 5, then 14 pixels for frame 2 and
            // beyond.
            this.frameOffset = ((this.frame == 0) ? 0 : ((this.frame == 1) ? 5 : 14));
            return true;
        }
        return false;
    }

    /**
     * Holds the resting frame until tick reaches nextFrameTick, then plays the frames once. It
     * then picks a new pause from randomInRange(5, 10) and restarts tick and animTick.
     * nextFrameTick starts at 0, so the first call plays at once.
     */
    private void updateFrameTick() {
        if (this.tick >= this.nextFrameTick) {
            if (!this.advanceFrame()) {
                this.nextFrameTick = GameUtils.randomInRange(5, 10);
                this.animTick = 0;
                this.tick = 0;
            }
        } else {
            // During the pause the carrier stays on frame 0 with no shift.
            this.resetFrame();
        }
    }

    /**
     * Same cycle as updateFrameTick, except a pause above 10 is first replaced with a new value
     * from randomInRange(5, 10).
     */
    private void advanceAnimation() {
        if (this.nextFrameTick > 10) {
            this.nextFrameTick = GameUtils.randomInRange(5, 10);
        }
        if (this.tick >= this.nextFrameTick) {
            if (!this.advanceFrame()) {
                this.nextFrameTick = GameUtils.randomInRange(5, 10);
                this.animTick = 0;
                this.tick = 0;
            }
        } else {
            this.resetFrame();
        }
    }

    // Per-tick step so the target is reached in about distance / speed ticks.
    private void setVelocity(final int posX, final int posY, final int targetX, final int targetY, final int speed) {
        // Stores speed, because moveToward uses it as the snapping distance.
        this.speed = speed;
        int distance = 0;
        int steps = 0;
        int dx = targetX - posX;
        int dy = targetY - posY;
        distance = MapObject.distanceOf(dx, dy);
        // The number of ticks is distance / speed, with a minimum of 1. If distanceOf gives 100
        // and speed is 5, that is 20 ticks, and dx = 100 gives stepX = 5.
        steps = distance / speed;
        if (steps == 0) {
            steps = 1;
        }
        int stepX = dx / steps;
        int stepY = dy / steps;
        // A small move would round to 0 and never happen, so it becomes ±1. For example, dy = 10
        // over 20 ticks gives 0, which becomes 1. dx = 0 also becomes 1 here, and the clamp below
        // sets it back to 0.
        if (stepX == 0 && dx < steps) {
            stepX = ((dx < 0) ? -1 : 1);
        }
        if (stepY == 0 && dy < steps) {
            stepY = ((dy < 0) ? -1 : 1);
        }
        // A step is never longer than the whole distance on its axis.
        if (GameUtils.abs(stepX) > GameUtils.abs(dx)) {
            stepX = dx;
        }
        if (GameUtils.abs(stepY) > GameUtils.abs(dy)) {
            stepY = dy;
        }
        this.stepX = stepX;
        this.stepY = stepY;
    }

    /**
     * Moves each axis separately. An axis within speed of the target snaps onto it and stops,
     * which is what lets the exact-equality arrival checks in update() succeed; otherwise it adds
     * its step.
     */
    private void moveToward(final int x, final int y) {
        if (GameUtils.abs(this.posX - x) < this.speed) {
            this.posX = x;
            this.stepX = 0;
        } else {
            this.posX += this.stepX;
        }
        if (GameUtils.abs(this.posY - y) < this.speed) {
            this.posY = y;
            this.stepY = 0;
        } else {
            this.posY += this.stepY;
        }
    }

}
