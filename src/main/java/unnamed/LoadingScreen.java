/*
 * Runs a loading screen. It clears the resource caches, builds an anchor sprite and eight melee
 * monsters, and animates them each tick until it hands control to a parent screen. When enter gets
 * no next screen, the monsters run left and a progress percentage can show; the screen leaves once
 * progress has reached 100 and the tick counter is full. With a next screen, a hidden current map
 * gives a teleport animation and any other case gives a battle scene. The monsters, lanes and
 * anchor are static and shared by every instance, and enter must run before update or render
 * because it creates anchorSprite.
 */
package unnamed;

import com.team.supertictactoe.Config;

public final class LoadingScreen extends MainScreen {

    /**
     * Id base for the scene's sprites: the anchor gets this id and monster i gets baseId + i,
     * which also appear in their "pl:" and "mon:" names.
     */
    private int baseId = -999;
    private static GameScreen anchorSprite;
    /**
     * Shared by all instances; enter fills every slot with a new monster each time.
     */
    private static Monster[] monsters = new Monster[8];
    /**
     * One [x, y] pair per lane, recomputed from the anchor's position by resetTimer.
     */
    private static int[][] spawnPoints = PairArrayFactory.create(8, 2);
    /**
     * Lane each monster is steered toward; it drops by one lane whenever that monster's waitTicks
     * fills.
     */
    private int[] laneIndex = new int[8];
    /**
     * Per-monster tick counters; reaching maxTicks / 2 (22) moves that monster one lane left.
     */
    private int[] waitTicks = new int[8];
    /**
     * Screen passed to enter; when null, update waits on progress instead of auto-advancing.
     */
    private MainScreen nextScreen;
    private int labelX;
    private int labelY;
    private int tickCount;
    private int cameraX;
    /**
     * Ticks to wait before leaving; tickCount is capped here, and half of it paces the lane
     * shifts.
     */
    private int maxTicks = 44;
    /**
     * Set again on every disconnect, so the global inventory is sent once per connection.
     */
    private static boolean soundPending = true;
    /**
     * While true and connected, update requests a progress update every tick; a disconnect clears
     * it.
     */
    public static boolean musicActive = false;
    public static boolean autoAdvance;
    private static boolean interactive;
    /**
     * While true, the select key or a tap on the label leaves the screen through resetLevel.
     */
    private static boolean loading = true;
    /**
     * False shows the running monsters and the progress text; true shows the battle or teleport
     * scene.
     */
    private static boolean ready = false;
    public static byte mapType;
    private int animTimer = 0;
    private int animStep;
    private int animState;
    private int animOffset;
    /**
     * Idle ticks before the next teleport cycle; it starts at 0, so the first cycle plays at once.
     */
    private int animThreshold;
    /**
     * progress eases toward this value each tick, and reaching 100 lets the screen leave.
     */
    public static int progressTarget;
    private static int progress;

    /**
     * Image loading errors are only printed, so construction carries on. The label is centred 30
     * px above the bottom edge, which matches the tap band checked in updatePanels.
     */
    public LoadingScreen() {
        try {
            BigImageLoader.loadImages();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        fontBold = new Scroller();
        GameCanvas.mapTwo.loadDefaultMap(0, -1);
        labelX = Config.halfWidth;
        labelY = Config.screenHeight - 30;
    }

    /**
     * Spreads the lanes evenly across one screen width, starting 16 px right of the anchor and all
     * at its y. With 8 lanes and a 240 px screen, lane i sits at posX + 16 + 30i; the multiply
     * runs before the divide, so widths that are not divisible by 8 are rounded per lane.
     */
    private static void resetTimer() {
        for (int i = 0; i < spawnPoints.length; i++) {
            spawnPoints[i][0] = anchorSprite.posX + 16 + i * Config.screenWidth / spawnPoints.length;
            spawnPoints[i][1] = anchorSprite.posY;
        }
    }

    /**
     * Clears every resource cache and entity group before it builds the scene, so each call adds a
     * new anchor and a new monster set. A null transition screen makes the main menu the exit
     * target and starts the server connection.
     */
    public final void enter(MainScreen transitionScreen) {
        GameCanvas.closeDialog("LoadingScreen Show");
        super.enter(transitionScreen);
        ResourceLoader.resetCache(ResourceLoader.spriteCache, 0);
        ResourceLoader.resetCache(ResourceLoader.tileCache, 0);
        ResourceLoader.resetCache(ResourceLoader.itemCache, 0);
        ResourceLoader.resetCache(ResourceLoader.monsterCache, 0);
        ResourceLoader.resetCache(ResourceLoader.effectCache, 0);
        ResourceLoader.resetCache(ResourceLoader.npcCache, 0);
        ResourceLoader.resetCache(ResourceLoader.shopCache, 0);
        ResourceLoader.resetCache(ResourceLoader.soundCache, 0);
        ResourceLoader.resetCache(ResourceLoader.musicCache, 0);
        ResourceLoader.resetCache(ResourceLoader.fontCache, 0);
        ResourceLoader.resetCache(ResourceLoader.mapCache, 0);
        GameCanvas.speechBubble.reset();
        EntityList.clearGroups();
        nextScreen = transitionScreen;
        if (transitionScreen == null) {
            parent = GameCanvas.mainMenu;
            GameCanvas.connectToServer();
        }

        tickCount = 0;
        // loading stays false until the progress path in update sets it, so select and taps do
        // nothing at first.
        loading = false;

        // The anchor starts at tile (25, 16); posX and posY are in pixels, hence the tileSize
        // factor.
        anchorSprite = new GameScreen(baseId, "pl:" + baseId, (byte) 0, (byte) 0, 25 * TileMap.tileSize, 16 * TileMap.tileSize);
        anchorSprite.setParts((short) 0, (short) 4, (short) 5, (short) 6, (short) 3, (short) 1);

        anchorSprite.skillInfo = new SkillInfo((short) 0, 25);
        GameScreen2.addSprite(anchorSprite);

        // With a current map, the anchor takes the map's look and death flag, plus a skill chosen
        // by map group: groups 4, 3 and 2 give skills 3, 2 and 1, and any other group gives 0.
        // skillInfo.x later serves as the anchor's attack reach.
        if (GameScreen2.currentMap != null) {
            MapObject.copyAppearance("", anchorSprite, GameScreen2.currentMap);
            anchorSprite.resetMotion();
            anchorSprite.posX = 25 * TileMap.tileSize;
            anchorSprite.posY = 16 * TileMap.tileSize;
            anchorSprite.homeX = anchorSprite.posX;
            anchorSprite.homeY = anchorSprite.posY;
            if (GameScreen2.currentMap.group == 4) {
                anchorSprite.skillInfo = new SkillInfo((short) 3, 100);
            } else {
                if (GameScreen2.currentMap.group == 3) {
                    anchorSprite.skillInfo = new SkillInfo((short) 2, 25);
                } else {
                    if (GameScreen2.currentMap.group == 2) {
                        anchorSprite.skillInfo = new SkillInfo((short) 1, 100);
                    } else {
                        anchorSprite.skillInfo = new SkillInfo((short) 0, 25);
                    }
                }
            }
            anchorSprite.isDead = GameScreen2.currentMap.isDead;
        }
        anchorSprite.isVisible = true;
        resetTimer();
        short idx;
        // Each monster uses its slot index as its id, except slot 6, which uses 10. Slots 4, 6 and
        // 7 get 6 as their fourth constructor argument and the rest get 1. Each monster starts in
        // the lane of its own index.
        for (idx = 0; idx < monsters.length; idx++) {
            short monster_id = idx;
            byte _some_random_value = 1;
            if (idx == 6) {
                monster_id = 10;
                _some_random_value = 6;
            }
            if (idx == 4 || idx == 7) {
                _some_random_value = 6;
            }
            monsters[idx] = new MeleeMonster(monster_id, (short) (baseId + idx), (byte) 0, _some_random_value, "mon:" + (baseId + idx), spawnPoints[idx][0], spawnPoints[idx][1], 10, 10, (short) 5, (short) 1);
            monsters[idx].setState(2);
            monsters[idx].moveMode = 4;
            monsters[idx].moveRange = 10;
            monsters[idx].moveRange = 10;
            GameScreen2.addSprite(monsters[idx]);
            laneIndex[idx] = idx;
            monsters[idx].isVisible = true;
        }
        // Centres the camera halfway between the anchor and lane 1. For example, an anchor at 400
        // with lane 1 at 446 gives 400 + 23 - halfWidth.
        cameraX = anchorSprite.posX + GameUtils.abs(anchorSprite.posX - spawnPoints[1][0]) / 2 - Config.halfWidth;
        fontBold.setBounds(GameCanvas.mapTwo.pixelWidth, Config.screenHeight, cameraX, anchorSprite.posY - Config.halfHeight);
        // A hidden map selects the teleport animation with no auto-advance; any other map, or no
        // map, makes the screen leave by itself after maxTicks. interactive is static and keeps
        // its old value when there is no map.
        if (GameScreen2.currentMap != null) {
            if (GameScreen2.currentMap.isHidden) {
                animTimer = 0;
                interactive = true;
                autoAdvance = false;
            } else {
                interactive = false;
                autoAdvance = true;
                anchorSprite.setDirection(0);
            }
        } else {
            autoAdvance = true;
        }
        tickCount = 0;
    }

    /**
     * Leaves the screen: removes the anchor and the monsters from the sprite list, shows the
     * parent and zeroes tickCount.
     */
    private void resetLevel() {
        EntityList.clearGroups();
        GameScreen2.removeSprite(anchorSprite);
        short idx;
        for (idx = 0; idx < monsters.length; idx++) {
            if (monsters[idx] != null) {
                GameScreen2.removeSprite(monsters[idx]);
            }
        }
        parent.onShow();
        if (parent == GameCanvas.gameWorld) {
            TileMap.sleepBriefly();
        }
        tickCount = 0;
    }

    @Override
    public final void processInput() {
        super.processInput();
        if (GameCanvas.isSelectPressed()) {
            if (loading) {
                resetLevel();
            }
            // The select key is cleared even when not loading, so the press is consumed either
            // way.
            GameCanvas.clearSelectKey();
        }
    }

    @Override
    public final void updatePanels() {
        super.updatePanels();
        // The tap band is 30 px tall, centred on the label's y, and spans the full screen width.
        if (GameCanvas.isReleasedIn(0, labelY - 15, Config.screenWidth, 30, 0) && GameCanvas.pointerClickedState[0] && loading) {
            resetLevel();
        }
    }

    @Override
    public final void update() {
        super.update();
        if (Connection2.getInstance().isConnected()) {
            if (soundPending) {
                ServerCommands.getInstance().sendGlobalInventory();
                soundPending = false;
            }
            if (musicActive) {
                ServerCommands.getInstance().updateProgress();
            }
        } else {
            soundPending = true;
            musicActive = false;
        }
        // tickCount saturates at maxTicks, so the >= checks below stay true once it is reached.
        ++tickCount;
        if (tickCount > maxTicks) {
            tickCount = maxTicks;
        }
        // With a next screen the scene is always ready. It leaves after maxTicks only when
        // auto-advancing and messages are not paused, and for a hidden map it also applies the
        // object effect for mapType.
        if (nextScreen != null) {
            ready = true;
            if (autoAdvance && !MessageDispatcher.paused) {
                if (tickCount >= maxTicks) {
                    resetLevel();
                    if (GameScreen2.currentMap != null) {
                        if (GameScreen2.currentMap.isHidden) {
                            ServerMessageHandler.applyObjectEffect(GameScreen2.currentMap.id,
                                    mapType,
                                    (byte) 1);
                        }
                    }

                }
            }
        } else if (LoginMenuScreen.rememberLogin && tickCount >= maxTicks) {
            // Without a next screen, leaving needs rememberLogin, which is set once progress
            // reaches 100, and a full tick counter.
            resetLevel();
            loading = true;
            ready = true;
        } else {
            // Otherwise the screen stays in the waiting state, which shows the running monsters
            // and the progress text.
            loading = false;
            ready = false;
        }
        if (!interactive) {
            if (anchorSprite != null) {
                anchorSprite.update();
            }
            if (ready) {
                short m;
                for (m = 0; m < monsters.length; ++m) {
                    if (monsters[m] != null) {
                        waitTicks[m]++;
                        // Every 22 ticks (maxTicks / 2) a monster steps one lane left, clamped at
                        // lane 0, and skips its update for that tick.
                        if (waitTicks[m] >= maxTicks / 2) {
                            laneIndex[m] = laneIndex[m] - 1;
                            if (laneIndex[m] < 0) {
                                laneIndex[m] = 0;
                            }
                            waitTicks[m] = 0;
                            continue;
                        }
                        if (laneIndex[m] != -1) {
                            // Steers the monster toward its lane's x through homeX.
                            monsters[m].homeX = spawnPoints[laneIndex[m]][0];
                        }
                        monsters[m].update();

                        // A monster within skillInfo.x pixels of the anchor, measured
                        // horizontally, is attacked if it is alive, and the anchor's motion resets
                        // either way.
                        if (GameUtils.abs(anchorSprite.posX - monsters[m].posX) <= anchorSprite.skillInfo.x) {
                            if (!monsters[m].isDead) {
                                anchorSprite.attackTarget(monsters[m], 0, 20, true);
                            }
                            anchorSprite.resetMotion();
                        }
                        // respawn a gone monster at the far lane and hold the others back
                        if (!monsters[m].isVisible) {
                            // The monster reappears 50 px inside the right edge of the camera view
                            // and 10 px above its lane. Every other monster gets a waitTicks of
                            // 22, so on its next tick each of them shifts one lane.
                            laneIndex[m] = laneIndex.length - 1;
                            monsters[m].posX = fontBold.position + Config.screenWidth - 50;
                            monsters[m].posY = spawnPoints[laneIndex[m]][1] - 10;
                            monsters[m].homeX = spawnPoints[laneIndex[m]][0];
                            monsters[m].respawn(10);
                            short n;
                            for (n = 0; n < monsters.length; ++n) {
                                if (n == m) {
                                    continue;
                                }
                                waitTicks[n] = maxTicks / 2;
                            }
                        }
                    }
                }
            } else if (progress < progressTarget) {
                // Halves the gap each tick and snaps once it is under 2: from 0 toward 100,
                // progress goes 50, 75, 87, 93, 96, 98, then 99, which snaps to 100.
                progress = (progress + progressTarget) / 2;
                if (GameUtils.abs(progress - progressTarget) < 2) {
                    progress = progressTarget;
                }
                // Reaching 100 sets rememberLogin, which lets update leave once the tick counter
                // is full; any lower value clears it.
                if (progress >= 100) {
                    LoginMenuScreen.rememberLogin = true;
                } else {
                    LoginMenuScreen.rememberLogin = false;
                }
            }
        }
        if (ready && interactive) {
            if (MessageDispatcher.paused) {
                // While paused, the warp sprite loops at one frame per 3 ticks.
                animState = animTimer / 3 % Teleport.warpSprite.frameCount;
            } else {
                boolean finished = false;

                // Keeps the idle wait between 5 and 10 ticks.
                if (animThreshold > 10) {
                    animThreshold = GameUtils.randomInRange(5, 10);
                }

                // The teleport sprite holds frame 0 until animTimer reaches the threshold, then
                // advances one frame every 3 steps. Frame 1 lowers it 5 px and later frames lower
                // it 14 px.
                if (animTimer < animThreshold) {
                    animState = 0;
                    animOffset = 0;
                } else {

                    animStep++;
                    int animTick = animStep / 3;
                    if (animTick < Teleport.teleportSprite.frameCount) {
                        finished = false;
                        animState = animTick % Teleport.teleportSprite.frameCount;
                        animOffset = (animState == 0) ? (0) : ((animState == 1) ? (5) : (14));
                    } else {
                        finished = true;
                    }

                    // After the last frame, a new random wait is drawn and both counters restart,
                    // so the cycle repeats.
                    if (finished) {
                        animThreshold = GameUtils.randomInRange(5, 10);
                        animStep = 0;
                        animTimer = 0;
                    }
                }
            }
            ++animTimer;
        }
        // Before ready, monsters ignore their lanes and run toward a point 10 px left of the
        // camera position.
        if (!ready) {
            short m;
            for (m = 0; m < monsters.length; ++m) {
                if (monsters[m] == null || monsters[m].skipsInteraction()) {
                    continue;
                }
                monsters[m].moveMode = 2;
                monsters[m].homeX = fontBold.position - 10;
                monsters[m].moveTowardHome();
                monsters[m].update();
            }
        }
        // The camera eases toward cameraX each tick; render translates by fontBold's position and
        // offset.
        fontBold.setTarget(cameraX, anchorSprite.posY - Config.halfHeight);
        fontBold.step();
        EntityList.updateGroups();
    }

    /**
     * Vertical nudge for the anchor in the unpaused teleport view: 2 px up on frames 1 and 2, and
     * none otherwise.
     */
    private int getArmOffset() {
        int offset = 0;
        if (animState == 1) {
            offset = -2;
        } else if (animState == 2) {
            offset = -2;
        }
        return offset;
    }

    /**
     * Vertical nudge for the paused view: 1 px up on frames 1 and 3, 2 px up on frame 2, and none
     * otherwise.
     */
    private int getAttackOffset() {
        int offset = 0;
        if (animState == 1) {
            offset = -1;
        } else if (animState == 2) {
            offset = -2;
        } else if (animState == 3) {
            offset = -1;
        }
        return offset;
    }

    @Override
    public final void render(ScaledGraphics g) {
        super.render(g);
        // Clears the whole screen to one solid colour before any scene is drawn.
        g.setColor(-14671840);
        g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
        if (!ready) {
            g.translate(-fontBold.position, -fontBold.offset);
            for (int m = 0; m < monsters.length; ++m) {
                if (monsters[m] == null || monsters[m].skipsInteraction()) {
                    continue;
                }
                // wrap monsters that scrolled off the left edge back behind the previous one
                if (monsters[m].posX < fontBold.position) {
                    // The wrapped monster goes 48 px behind its predecessor if that one is already
                    // past the right edge; slot 0 uses the last monster as its predecessor.
                    // Otherwise it goes to the right edge. With the camera at 100, a 240 px screen
                    // and the predecessor at 320, it lands at 368.
                    if (m != 0) {
                        if (monsters[m - 1].posX + 48 >= fontBold.position + Config.screenWidth) {
                            monsters[m].posX = monsters[m - 1].posX + 48;
                        } else {
                            monsters[m].posX = fontBold.position + Config.screenWidth;
                        }
                    } else if (monsters[monsters.length - 1].posX + 48 >= fontBold.position + Config.screenWidth) {
                        monsters[m].posX = monsters[monsters.length - 1].posX + 48;
                    } else {
                        monsters[m].posX = fontBold.position + Config.screenWidth;
                    }
                }
                monsters[m].render(g);
            }
            GameCanvas.resetGraphics(g);
            // The percentage shows only once a positive target is set.
            if (progressTarget > 0) {
                Font.defaultFont.drawString(g, progress + "%", Config.halfWidth, Config.halfHeight + 19, 2);
            }
        } else if (!interactive) {
            // Battle view, drawn in camera space: players first, then the anchor, the monsters and
            // the enemy entities.
            g.translate(-fontBold.position, -fontBold.offset);
            EntityList.playerEntities.paintAll(g);
            if (anchorSprite != null) {
                anchorSprite.paintMain(g, -1);
            }
            for (int m = 0; m < monsters.length; ++m) {
                if (monsters[m] == null) {
                    continue;
                }
                monsters[m].render(g);
            }
            EntityList.enemyEntities.paintAll(g);
            GameCanvas.resetGraphics(g);
        } else if (anchorSprite != null) {
            // Teleport view, drawn in screen space. The anchor is placed 12 px right of centre
            // when facingDir is 0 and 12 px left otherwise, and a dead anchor uses frame 9.
            if (MessageDispatcher.paused) {
                if (anchorSprite.isDead) {
                    anchorSprite.currentFrame = 9;
                    anchorSprite.posX = Config.halfWidth + ((anchorSprite.facingDir == 0) ? 12 : -12);
                    anchorSprite.posY = Config.halfHeight - 27 + getAttackOffset();
                } else {
                    anchorSprite.posX = Config.halfWidth + ((anchorSprite.facingDir == 0) ? 12 : -12);
                    anchorSprite.posY = Config.halfHeight - 27 + getAttackOffset();
                }
                Teleport.warpSprite.drawFrameAt(animState, Config.halfWidth, Config.halfHeight, anchorSprite.facingDir, 33, g);
                anchorSprite.paintMain(g, -1);
            } else {
                // Outside pause, the anchor rides the teleport sprite. The tile image is drawn
                // under a living anchor, and frame 2 adds the portal overlay.
                if (anchorSprite.isDead) {
                    anchorSprite.currentFrame = 9;
                    anchorSprite.posX = Config.halfWidth;
                    anchorSprite.posY = Config.halfHeight + getArmOffset() + 10;
                } else {
                    anchorSprite.posX = Config.halfWidth + ((anchorSprite.facingDir == 0) ? 6 : -6);
                    anchorSprite.posY = Config.halfHeight + GameImage.getScaledHeight(Teleport.tileSet.image) - 4 + getArmOffset() - 5;
                }
                Teleport.teleportSprite.drawFrameAt(animState, Config.halfWidth, Config.halfHeight + animOffset, anchorSprite.facingDir, 33, g);
                anchorSprite.paintMain(g, -1);
                if (!anchorSprite.isDead) {
                    g.drawImage(Teleport.tileSet, anchorSprite.posX, anchorSprite.posY + 5, 33);
                }
                if (animState == 2) {
                    Teleport.portalSprite.drawFrameAt(0, Config.halfWidth, Config.halfHeight + animOffset, anchorSprite.facingDir, 33, g);
                }
            }
        }
        //label at the bottom of the screen
        String text = (loading ? Strings.loadingMessage : Strings.waitingMessage);
        // Before ready, the label always reads the ready message, whatever loading says.
        if (!ready) {
            text = Strings.readyMessage;
        }
        //blink the label
        if (GameCanvas.frameCounter % 35 != 0) {
            // Skipped whenever frameCounter is a multiple of 35, so the label vanishes for one
            // frame in every 35.
            Font.defaultFont.drawString(g, text, labelX, labelY, 2);
        }
        GameCanvas.resetGraphics(g);
    }
}
