/*
 * Runs a scripted scene as a per-frame state machine. The `phase`, `subPhase` and `step` bytes
 * pick which scripted beat `update` advances each tick: phase 0 is an intro chase on one map, and
 * phase 1 is a staged battle on a second map. `onShow` must run first, because it resets the
 * shared static flags, places the intro actors through `setupBattle` and builds the name window
 * and its three buttons. `processInput`, `updatePanels` and `onPointerPress` change the chosen
 * fighter while `commandPhase` or `menuOpen` is set. `resetTimer` swaps the chosen fighter for a
 * new player object and sets `battleActive`, which the later beats of `update` rely on. `render`
 * reads the same flags and draws the scene in depth order.
 */
package unnamed;

import com.team.supertictactoe.Config;

/**
 * Scripted intro battle: a short cutscene, then a fight in which the player
 * picks one of four fighters before character creation.
 */
public final class BattleScene extends MainScreen {

    private static Player hero;
    /**
     * Fighter that beats `sideTarget` in the intro and, in phase 1, later beats both bosses and
     * all four fighters; the camera follows it during those late beats.
     */
    public static LocationFactory leftFighter;
    /**
     * Intro actor the phase 0 camera follows; in phase 1 it turns toward whichever boss is talking
     * and voices the cheer lines.
     */
    public static LocationFactory rightFighter;
    private static LocationFactory bossLeft;
    private static LocationFactory bossRight;
    /**
     * The four selectable fighters, filled only by `setupBattle` mode 1; slots 0 and 1 start on
     * the left of the map and slots 2 and 3 on the right.
     */
    private static GameScreen[] menuItems;
    /**
     * Monster that `leftFighter` attacks six times in the intro before it runs off screen and is
     * removed.
     */
    public static Monster sideTarget;
    private MapObject currentSprite;
    /**
     * Set by `onShow` and not cleared in this class; while false, `update` pins the camera to the
     * origin instead of tracking an actor.
     */
    private static boolean battleStarted = false;
    /**
     * True while the player is choosing a fighter; it enables the selection keys and pointer
     * picking and shows the confirm button.
     */
    private static boolean commandPhase = false;
    /**
     * When true, `render` draws only `message` on a plain background and hides the shared speech
     * bubble; it covers the map swap and the final hand-off.
     */
    private static boolean dialogShown = false;
    /**
     * True while the name window is open; `render` and `updatePanels` draw and update `menuWindow`
     * and `pageOne` only in this state.
     */
    private static boolean menuOpen = false;
    /**
     * Set by `resetTimer` once the player's own character exists; it lets player objects update,
     * shows the HUD and drives the scripted fighting.
     */
    public static boolean battleActive = false;
    /**
     * One-shot latch: `onShow` arms it and the last beat clears it, so the final cleanup and
     * create-confirm request run only once.
     */
    public static boolean battleEnded = false;
    private static int tickCounter = 0;
    /**
     * HUD shared by all instances; it is updated every frame but only drawn and fed input while
     * `battleActive`.
     */
    private static InGameHud effects = new InGameHud();
    /**
     * Text that `render` centres on screen while `dialogShown` is set.
     */
    private String message = "";
    /**
     * Scene state: `phase` selects intro (0) or battle (1), `subPhase` the beat inside it and
     * `step` the progress within the beat. `step` also serves as a frame counter, so as a byte its
     * counts stay below 128.
     */
    private byte phase;
    private byte subPhase;
    private byte step;
    /**
     * Four-state counter for `cycleBossTalk`: even values queue a line, odd values wait for the
     * bubble to clear.
     */
    private byte idleStep;
    /**
     * Index into `menuItems` of the highlighted fighter; -1 means none yet, and code that indexes
     * `menuItems` with it assumes a choice has been made.
     */
    private byte selectedIndex = -1;
    private Button playerPage;
    public Button pageOne;
    public Button pageTwo;
    public static TextEditor menuWindow;
    /**
     * Cleared when skill data is requested and set once `refreshSkillSlots` has run for the chosen
     * group, so the slots refresh only once per request.
     */
    private boolean turnDone = false;
    /**
     * Read positions into `playerList` and item layer 4 during the depth merge in `render`.
     */
    private int scanIndex;
    private int scanIndexB;
    /**
     * Sentinel sprite with `posY` 10000, used by the depth merge once `playerList` is exhausted so
     * the remaining tiles always draw first.
     */
    private MapObject playerSprite = new MapObject();
    private static TileObject currentHit;
    /**
     * Sentinel tile with `posY` 10000, used by the depth merge once layer 4 is exhausted so the
     * remaining sprites draw first.
     */
    private static TileObject defaultHit = new TileObject();
    /**
     * Camera target in world pixels, used whenever no actor is followed; `update` moves it between
     * the rest, home and attack points below.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Fixed camera points computed at the end of `setupBattle` mode 1 from the hero and
     * `leftFighter` positions.
     */
    private int homeX;
    private int homeY;
    private int attackX;
    private int attackY;
    private int restX;
    private int restY;
    /**
     * Tick time after which a random fighter may shout again; `startMenuAction` pushes it 3 to 5
     * seconds ahead.
     */
    private long attackTimer;
    /**
     * Enemy fighter tied to the player's pick. When its target HP reaches zero, the scene moves on
     * to the `leftFighter` finale.
     */
    private MapObject focusTarget;
    /**
     * Per-boss tick times for the next random shift of that boss's home point in `moveBosses`.
     */
    private long bossLeftTimer;
    private long bossRightTimer;
    /**
     * Tick time after which `refreshSelection` re-applies state 8 to the highlighted fighter.
     */
    private long idleTimer;
    /**
     * Index of the last fighter that shouted a random attack line, so the same one never shouts
     * twice in a row; because it starts at 0, fighter 0 cannot shout first.
     */
    private int spawnOrder;
    /**
     * Last appearance part for each of the four fighters, drawn by `pickAttacks` when the battle
     * is set up.
     */
    private short[] attackSeq;
    /**
     * Pools for `pickAttacks`: slots 1 and 2 draw from set A and slots 0 and 3 from set B.
     */
    private static short[] attackSetA = new short[]{1, 45, 54};
    private static short[] attackSetB = new short[]{2, 46, 55};

    /**
     * Resets every shared static flag, since the statics persist between shows, then rebuilds the
     * intro layout, the name window and the three buttons. `battleEnded` is armed here so the
     * final beat can fire. The ids 0, 1 and 2 given to the buttons are the cases handled in
     * `onPointerPress`. The panels are cleared so no button shows during the intro.
     */
    public final void onShow() {
        super.onShow();
        this.focusTarget = null;
        GameScreen2.playerList.clear();
        if (GameCanvas.speechBubble != null) {
            GameCanvas.speechBubble.reset();
        }
        battleEnded = true;
        dialogShown = false;
        commandPhase = false;
        battleStarted = true;
        menuOpen = false;
        battleActive = false;
        GameScreen2.setFocus(null);
        GameCanvas.clearAllStates();
        this.phase = 0;
        this.step = 0;
        this.subPhase = 0;
        this.idleStep = 0;
        tickCounter = 0;
        setupBattle(this.phase);
        int menuX = Config.halfWidth - 35;
        int menuY = Config.screenHeight - 25;
        String title = Strings.menuTitle;
        int menuHeight = 70;
        menuWindow = new TextEditor(title, menuX, menuY, 70);
        menuWindow.setText(title);
        if (!GameCanvas.isKeyboardMode()) {
            menuWindow.update();
        }
        this.playerPage = new Button(Strings.labelOk, 0, this);
        this.pageOne = new Button(Strings.labelSelect, 1, this);
        this.pageTwo = new Button(Strings.labelBack, 2, this);
        this.bottomPanel = null;
        this.topPanel = null;
        this.midPanel = null;
    }

    /**
     * Places actors in world pixels from tile coordinates and adds each one to `playerList`. Mode
     * 0 builds the intro cast; any other mode builds the battle cast. Every actor is marked
     * scripted so the script, not its own logic, moves it. In the battle layout the bosses and the
     * four fighters start hidden at the map edges, and phase 1, sub-phase 1 reveals them and walks
     * them in. For example, with a tile size of 16 the hero sits at (320, 234), which makes the
     * rest point (340, 204) and the home point (340, 194).
     */
    private void setupBattle(byte mode) {
        if (mode == 0) {
            hero = new Player(0, "", (byte) 0, (byte) 0, 26 * TileMap.tileSize + 5,
                    18 * TileMap.tileSize - 5);
            hero.setParts((short) -1, (short) -1, (short) -1, (short) -1, (short) -1, (short) -1);
            GameScreen2.playerList.add(hero);
            leftFighter = new LocationFactory(2, 1, (byte) 1, (byte) 0, Strings.spriteNames[0],
                    (byte) 0, (byte) -1, "", null, "", 28 * TileMap.tileSize,
                    19 * TileMap.tileSize, false);
            leftFighter.setParts((short) 0, (short) 20, (short) 33, (short) 21, (short) 19,
                    (short) 18);
            leftFighter.showShadow = false;
            leftFighter.skillInfo = new SkillInfo((short) 0, 20);
            GameScreen2.playerList.add(leftFighter);
            rightFighter = LocationFactory.create(2, (short) 12,
                    31 * TileMap.tileSize, 15 * TileMap.tileSize, false);
            rightFighter.setDirection(2);
            GameScreen2.playerList.add(rightFighter);
            sideTarget = Monster.create(3, (short) 9,
                    33 * TileMap.tileSize, 19 * TileMap.tileSize, 5, 10);
            GameScreen2.playerList.add(sideTarget);
            hero.isScripted = true;
            leftFighter.isScripted = true;
            rightFighter.isScripted = true;
            sideTarget.isScripted = true;
            return;
        }
        hero = new Player(0, "", (byte) 0, (byte) 0, 20 * TileMap.tileSize,
                14 * TileMap.tileSize + 10);
        hero.setParts((short) -1, (short) -1, (short) -1, (short) -1, (short) -1, (short) -1);
        GameScreen2.playerList.add(hero);
        leftFighter = new LocationFactory(0, 2, (byte) 1, (byte) 0, Strings.spriteNames[0],
                (byte) 0, (byte) -1, "", null, "", 24 * TileMap.tileSize + TileMap.tileSize / 2 - 5,
                15 * TileMap.tileSize, false);
        leftFighter.setDirection(0);
        leftFighter.setParts((short) 0, (short) 20, (short) 33, (short) 21, (short) 19,
                (short) 18);
        leftFighter.showShadow = false;
        leftFighter.skillInfo = new SkillInfo((short) 0, 20);
        leftFighter.moveSpeed = 6;
        GameScreen2.playerList.add(leftFighter);
        rightFighter = LocationFactory.create(3, (short) 12,
                25 * TileMap.tileSize + TileMap.tileSize / 2 + 5, 15 * TileMap.tileSize, false);
        rightFighter.setDirection(2);
        GameScreen2.playerList.add(rightFighter);
        bossLeft = new LocationFactory(0, 4, (byte) 1, (byte) 0, Strings.spriteNames[2], (byte) 0,
                (byte) -1, "", null, "", 7 * TileMap.tileSize + TileMap.tileSize / 2,
                19 * TileMap.tileSize, false);
        bossLeft.setDirection(0);
        bossLeft.setParts((short) 322, (short) 32, (short) 33, (short) 35, (short) 31, (short) 30);
        bossLeft.isVisible = false;
        bossLeft.skillInfo = new SkillInfo((short) 0, 20);
        bossLeft.moveSpeed = 6;
        GameScreen2.playerList.add(bossLeft);
        bossRight = new LocationFactory(0, 5, (byte) 1, (byte) 0, Strings.spriteNames[3], (byte) 0,
                (byte) -1, "", null, "", 42 * TileMap.tileSize + TileMap.tileSize / 2,
                19 * TileMap.tileSize, false);
        bossRight.setDirection(2);
        bossRight.setParts((short) 323, (short) 38, (short) 39, (short) 41, (short) 37, (short) 36);
        bossRight.isVisible = false;
        bossRight.skillInfo = new SkillInfo((short) 2, 20);
        bossRight.moveSpeed = 6;
        GameScreen2.playerList.add(bossRight);
        // `attackSeq` must be chosen before the four fighters are built, since each one's last
        // part comes from it.
        menuItems = new GameScreen[4];
        this.attackSeq = pickAttacks();
        menuItems[0] = new GameScreen(7, "", (byte) 2, (byte) 0,
                1 * TileMap.tileSize + TileMap.tileSize / 2, 22 * TileMap.tileSize);
        menuItems[0].setParts((short) 0, (short) 57, (short) 49, (short) 52,
                (short) 56, this.attackSeq[0]);
        menuItems[0].setDirection(0);
        menuItems[0].skillInfo = new SkillInfo((short) 1, 100);
        GameScreen2.playerList.add(menuItems[0]);
        menuItems[1] = new GameScreen(6, "", (byte) 1, (byte) 0,
                3 * TileMap.tileSize + TileMap.tileSize / 2, 22 * TileMap.tileSize);
        menuItems[1].setParts((short) 0, (short) 57, (short) 49, (short) 50,
                (short) 56, this.attackSeq[1]);
        menuItems[1].setDirection(0);
        menuItems[1].skillInfo = new SkillInfo((short) 0, 20);
        GameScreen2.playerList.add(menuItems[1]);
        menuItems[2] = new GameScreen(8, "", (byte) 3, (byte) 0,
                46 * TileMap.tileSize + TileMap.tileSize / 2, 22 * TileMap.tileSize);
        menuItems[2].setParts((short) 0, (short) 183, (short) 178, (short) 59,
                (short) 182, this.attackSeq[2]);
        menuItems[2].setDirection(2);
        menuItems[2].skillInfo = new SkillInfo((short) 2, 20);
        GameScreen2.playerList.add(menuItems[2]);
        menuItems[3] = new GameScreen(9, "", (byte) 4, (byte) 0,
                48 * TileMap.tileSize + TileMap.tileSize / 2, 22 * TileMap.tileSize);
        menuItems[3].setParts((short) 0, (short) 183, (short) 178, (short) 61,
                (short) 182, this.attackSeq[3]);
        menuItems[3].setDirection(2);
        menuItems[3].skillInfo = new SkillInfo((short) 3, 100);
        GameScreen2.playerList.add(menuItems[3]);
        // Every fighter gets 150 HP and starts hidden. Slots 0 and 1 get `pkType` 3 and slots 2
        // and 3 get `pkType` 4, matching their left and right starting sides.
        for (int i = 0; i < menuItems.length; i++) {
            menuItems[i].isVisible = false;
            menuItems[i].hasLanded = false;
            GameScreen b = menuItems[i];
            int hp = 150;
            menuItems[i].hpMax = hp;
            b.hpTarget = hp;
            if (i < 2) {
                menuItems[i].pkType = 3;
            } else {
                menuItems[i].pkType = 4;
            }
            menuItems[i].isScripted = true;
        }
        hero.isScripted = true;
        leftFighter.isScripted = true;
        rightFighter.isScripted = true;
        bossLeft.isScripted = true;
        bossRight.isScripted = true;
        MapObject b = bossLeft;
        int bossHp = 2000;
        bossLeft.hpMax = 2000;
        b.hpTarget = bossHp;
        b = bossRight;
        bossHp = 2000;
        bossRight.hpMax = 2000;
        b.hpTarget = bossHp;
        this.restX = hero.posX + 20;
        this.restY = hero.posY - 30;
        this.homeX = hero.posX + 20;
        this.homeY = hero.posY - 40;
        this.attackX = leftFighter.posX + 16;
        this.attackY = leftFighter.posY + 50;
    }

    /**
     * The switch treats `x` as a command id matching the three buttons from `onShow` (0, 1 and 2)
     * and then passes it on to the superclass. Case 0 leaves fighter choice and clears the name
     * window. Case 1 submits the typed name. Case 2 goes back from the name window to fighter
     * choice.
     */
    public final void onPointerPress(int x, int y) {
        switch (x) {
            case 0:
                GameCanvas.closeDialog("CreateChar commandPointer 0");
                // The dialog close can change the current screen, so the state is only touched if
                // this scene is still showing.
                if (GameCanvas.currentScreen == this) {
                    this.bottomPanel = null;
                    commandPhase = false;
                    GameCanvas.speechBubble.showText(Strings.chatLines[7], hero, true);
                    if (menuWindow != null) {
                        menuWindow.clear();
                    }
                    this.cursorX = this.homeX;
                    this.cursorY = this.homeY;
                }
                break;
            case 1:
                // An empty name is ignored. The name is sent lowercased together with the chosen
                // fighter's group, which relies on `selectedIndex` having been set in sub-phase 3.
                if (menuWindow != null && menuWindow.getText().length() > 0) {
                    BattleScene self = this;
                    GameCanvas.connectToServer();
                    if (menuWindow != null) {
                        menuWindow.setFocused(false);
                        ServerCommands.getInstance().sendCreateChar(
                                menuWindow.getText().toLowerCase(),
                                menuItems[self.selectedIndex].group);
                    }
                    // Skill data is requested only when the last slot reported by the server
                    // differs from this group. Clearing `turnDone` lets the battle branch of
                    // `update` refresh the skill slots once that slot matches.
                    if (ServerCommands.lastSlot != menuItems[self.selectedIndex].group) {
                        self.turnDone = false;
                        ServerCommands.getInstance().sendGetSkillData(
                                menuItems[self.selectedIndex].group);
                    }
                    GameCanvas.showTextDialog(Strings.promptText, false);
                }
                break;
            case 2:
                // Re-announces the highlighted fighter with a delay of 5 and moves the camera to
                // the attack point, as when choice first opens.
                menuOpen = false;
                commandPhase = true;
                GameCanvas.speechBubble.showText(Strings.chatLines[6], hero, true);
                startMenuAction(this.selectedIndex, Strings.menuLabels[this.selectedIndex], 5);
                this.cursorX = this.attackX;
                this.cursorY = this.attackY;
                break;
        }
        super.onPointerPress(x, y);
    }

    /**
     * Turns the chosen fighter into the player's character. A new player object at tile (10, 18)
     * takes the typed name lowercased, the appearance and group of `menuItems[selectedIndex]`, and
     * 1000 HP. The original fighter is removed and marked dead, so the script's dead checks treat
     * that slot as gone. Setting `battleActive` hands control to the battle branch of `update`.
     */
    public final void resetTimer() {
        this.bottomPanel = null;
        this.topPanel = null;
        this.midPanel = null;
        commandPhase = false;
        menuOpen = false;
        battleActive = true;
        GameScreen2.currentMap = new Player(1, "", (byte) 0, (byte) 0, 10 * TileMap.tileSize,
                18 * TileMap.tileSize);
        MapObject.copyAppearance(menuWindow.getText().toLowerCase(), GameScreen2.currentMap,
                menuItems[this.selectedIndex]);
        GameScreen2.currentMap.group = menuItems[this.selectedIndex].group;
        MapObject b = GameScreen2.currentMap;
        int hp = 1000;
        GameScreen2.currentMap.hpMax = 1000;
        b.hpTarget = hp;
        GameScreen2.removeSprite(menuItems[this.selectedIndex]);
        menuItems[this.selectedIndex].isDead = true;
        GameScreen2.playerList.add(GameScreen2.currentMap);
    }

    /**
     * Draws every tile object in one item layer that passes `isInView2`, keeping the current
     * object in the static `currentHit`.
     */
    private static void paintLayer(ScaledGraphics g, int layer) {
        for (int i = 0; i < TileMap.itemLayers[layer].size(); i++) {
            currentHit = (TileObject) TileMap.itemLayers[layer].get(i);
            if (currentHit.isInView2()) {
                currentHit.render(g);
            }
        }
    }

    /**
     * Fills the screen, then either draws only the centred message or draws the world under the
     * camera. The world draws in this order: background, item layers 0 to 2, the map, layer 3,
     * player entities, a depth merge of sprites with layer 4, enemies, bullets and the HUD. After
     * `resetGraphics` the screen-space name window is drawn. Each failure is caught and printed so
     * one frame's error does not stop the loop.
     */
    public final void render(ScaledGraphics g) {
        try {
            g.setColor(-14671840);
            g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
            if (dialogShown) {
                Font.menuFont.drawString(g, this.message, Config.halfWidth, Config.halfHeight, 2);
                if (GameCanvas.speechBubble != null) {
                    GameCanvas.speechBubble.visible = false;
                    return;
                }
                return;
            }
            if (GameCanvas.speechBubble != null) {
                GameCanvas.speechBubble.visible = true;
            }
            // Shifts by the camera position, so everything up to `resetGraphics` is drawn in world
            // pixels.
            g.translate(-MainScreen.fontNormal.position, -MainScreen.fontNormal.offset);
            Background.render(g);
            paintLayer(g, 0);
            paintLayer(g, 1);
            paintLayer(g, 2);
            GameCanvas.tileMap.drawMap(g, false);
            GameCanvas.tileMap.drawPointChanges(g);
            paintLayer(g, 3);
            EntityList.playerEntities.paintAll(g);
            try {
                // Merge sprites and layer-4 tiles by depth so they overlap correctly.
                this.scanIndex = 0;
                this.scanIndexB = 0;
                // Both lists are assumed sorted top to bottom (`update` sorts `playerList` each
                // frame). The sentinels' large `posY` makes an exhausted list lose every
                // comparison.
                playerSprite.posY = 10000;
                defaultHit.posY = 10000;
                while (this.scanIndex < GameScreen2.playerList.size() || this.scanIndexB < TileMap.itemLayers[4].size()) {
                    currentSprite = playerSprite;
                    currentHit = defaultHit;
                    if (this.scanIndex < GameScreen2.playerList.size()) {
                        currentSprite = (MapObject) GameScreen2.playerList.get(this.scanIndex);
                    }
                    if (this.scanIndexB < TileMap.itemLayers[4].size()) {
                        currentHit = (TileObject) TileMap.itemLayers[4].get(this.scanIndexB);
                    }
                    // A tile draws first when the sprite's feet are at least one tile below the
                    // tile's top. For example, with a tile at `posY` 100 and a tile size of 16, a
                    // sprite at y 116 is drawn after the tile but one at y 110 is drawn before it.
                    if (currentHit != null && currentSprite.posY >= currentHit.posY + TileMap.tileSize) {
                        if (currentHit.isInView2()) {
                            currentHit.render(g);
                        }
                        this.scanIndexB++;
                    } else {
                        if (currentSprite.isVisible) {
                            currentSprite.paintEffectsBack(g);
                            currentSprite.render(g);
                            if (currentSprite.speechBubble != null && currentSprite.speechBubble.lines != null) {
                                currentSprite.speechBubble.render(g);
                            }
                            currentSprite.paintEffectsFront(g);
                        }
                        this.scanIndex++;
                        // A null tile entry is skipped here, so the loop cannot stall on it.
                        if (currentHit == null) {
                            this.scanIndexB++;
                        }
                    }
                }
            } catch (Exception e) {
                Exception exception = e;
                e.printStackTrace();
            }
            EntityList.enemyEntities.paintAll(g);
            EntityList.bulletEntities.paintAll(g);
            if (battleActive) {
                effects.render(g);
            }
            // Bobbing marker over the highlighted fighter while choosing. `frameCounter % 6 + 5`
            // cycles the offset through 5 to 10. The frame and the last argument depend on which
            // way the fighter faces. The `phase == 1` test comes before any indexing, since
            // `menuItems` is only filled in phase 1.
            if ((commandPhase || menuOpen) && this.phase == 1 && menuItems[this.selectedIndex] != null && menuItems[this.selectedIndex].speechBubble == null) {
                int bob = GameCanvas.frameCounter % 6 + 5;
                int yOff = menuItems[this.selectedIndex].facingDir == 0 ? 40 : 36;
                int frame = menuItems[this.selectedIndex].facingDir == 0 ? 0 : 2;
                g.drawRegion(WidgetRenderer.iconSprite, 0, 0, 15, 15, frame,
                        menuItems[this.selectedIndex].posX,
                        menuItems[this.selectedIndex].posY - 40 + bob, yOff);
            }
            GameCanvas.resetGraphics(g);
            if (menuOpen) {
                menuWindow.render(g);
                this.pageOne.paint(g, this.pageOne.posX, this.pageOne.posY);
            }
            super.render(g);
        } catch (Exception e2) {
            Exception exception2 = e2;
            e2.printStackTrace();
        }
    }

    /**
     * Per frame: ages and prunes actors, updates and depth-sorts them, updates the bubble, groups
     * and HUD, and aims the camera. It then advances one beat of the script selected by `phase`
     * and `subPhase`. Beats wait on conditions such as `speechBubble.finished`, a null actor
     * bubble (the queued line is gone) or a frame count in `step`.
     */
    public final void update() {
        try {
            MapObject mapObject;
            for (int i = 0; i < GameScreen2.playerList.size(); i++) {
                mapObject = (MapObject) GameScreen2.playerList.get(i);
                // A fading object counts five ticks before it is flagged as removed; the next pass
                // then drops it from the list, and stepping `i` back keeps the following entry
                // from being skipped.
                if (mapObject.isFading && !mapObject.removed) {
                    mapObject.fadeTicks++;
                    if (mapObject.fadeTicks >= 5) {
                        mapObject.removed = true;
                    }
                } else if (mapObject == null || mapObject.removed) {
                    GameScreen2.playerList.removeAt(i);
                    i--;
                } else {
                    // Player objects stay frozen until `battleActive`; all other actors update
                    // every frame.
                    if (!mapObject.isPlayer || battleActive) {
                        mapObject.update();
                    }
                    // The player character sorts one pixel lower than its real `posY`, so it never
                    // ties with an actor on the same row.
                    if (mapObject == GameScreen2.currentMap) {
                        mapObject.sortY = mapObject.posY + 1;
                    } else {
                        mapObject.sortY = mapObject.posY;
                    }
                }
            }
            GameUtils.sortList(GameScreen2.playerList);
            GameCanvas.speechBubble.update();
            EntityList.updateGroups();
            effects.update();
            // Camera choice: phase 0 tracks `rightFighter`. In phase 1 during the battle, it
            // tracks `leftFighter` from sub-phase 4, step 2 onward, and the player character in
            // sub-phase 3. In every other case it uses the cursor point.
            if (battleStarted) {
                if (this.phase == 0) {
                    MainScreen.fontNormal.setTarget(rightFighter.posX - Config.halfWidth,
                            rightFighter.posY - Config.halfHeight);
                } else if (this.phase == 1) {
                    if (battleActive) {
                        if (this.subPhase > 4 || (this.subPhase == 4 && this.step > 1)) {
                            MainScreen.fontNormal.setTarget(leftFighter.posX - Config.halfWidth,
                                    leftFighter.posY - Config.halfHeight);
                        } else if (this.subPhase == 3) {
                            MainScreen.fontNormal.setTarget(GameScreen2.currentMap.posX - Config.halfWidth,
                                    GameScreen2.currentMap.posY - Config.halfHeight);
                        } else {
                            MainScreen.fontNormal.setTarget(this.cursorX - Config.halfWidth,
                                    this.cursorY - Config.halfHeight);
                        }
                    } else {
                        MainScreen.fontNormal.setTarget(this.cursorX - Config.halfWidth,
                                this.cursorY - Config.halfHeight);
                    }
                }
            } else {
                MainScreen.fontNormal.setPositionClamped(0, 0);
            }
            MainScreen.fontNormal.step();
            GameCanvas.tileMap.updateTiming();
            BattleScene self = this;
            // Re-applied every frame so these two never move by input or their own update.
            if (hero != null) {
                hero.isLocked = true;
            }
            if (GameScreen2.currentMap != null) {
                GameScreen2.currentMap.isStopped = true;
            }
            // Intro, sub-phase 0: the opening line plays while `leftFighter` wanders, then its
            // home point is set 20 px left of the monster.
            if (self.phase == 0) {
                menuOpen = false;
                MapObject.faceTarget(leftFighter, rightFighter);
                if (self.subPhase == 0) {
                    leftFighter.targetMonster = null;
                    if (self.step == 0) {
                        GameCanvas.speechBubble.showText(Strings.chatLines[0], hero, true);
                        self.step = (byte) 1;
                    }
                    if (self.step == 1) {
                        leftFighter.wanderTo(leftFighter.homeX, 15);
                        if (GameCanvas.speechBubble.finished) {
                            GameCanvas.speechBubble.showText(Strings.chatLines[1], hero, true);
                            leftFighter.homeX = sideTarget.homeX - 20;
                            self.subPhase = (byte) 1;
                            self.step = (byte) 0;
                        }
                    }
                } else if (self.subPhase == 1) {
                    if (GameCanvas.speechBubble.finished) {
                        leftFighter.moveTowardHome();
                        MapObject.faceTarget(sideTarget, leftFighter);
                        if (self.step == 0) {
                            tickCounter++;
                            if (tickCounter == 30) {
                                leftFighter.pendingSpeech = Strings.emoteLabels[3];
                            }
                            if (tickCounter >= 40 && leftFighter.speechBubble == null) {
                                tickCounter = 0;
                                self.step = (byte) 1;
                            }
                        }
                    }
                    if (self.step == 1 && leftFighter.posX > leftFighter.homeX - 5 * TileMap.tileSize) {
                        GameCanvas.speechBubble.hide();
                        MapObject.faceTarget(leftFighter, sideTarget);
                        sideTarget.homeX = sideTarget.homeX;
                        self.step = (byte) 2;
                    }
                    if (self.step == 2 && leftFighter.posX > leftFighter.homeX - 3 * TileMap.tileSize) {
                        self.step = (byte) 3;
                    }
                    if (self.step == 3 && leftFighter.posX > leftFighter.homeX - 2 * TileMap.tileSize) {
                        self.step = (byte) 0;
                        self.subPhase = (byte) 2;
                    }
                } else if (self.subPhase == 2) {
                    MapObject.faceTarget(sideTarget, leftFighter);
                    MapObject.faceTarget(leftFighter, sideTarget);
                    if (GameUtils.abs(leftFighter.posX - leftFighter.homeX) > 10) {
                        leftFighter.moveTowardHome();
                    } else {
                        leftFighter.velocityX = 0;
                        leftFighter.showShadow = true;
                    }
                    if (GameUtils.abs(sideTarget.posX - sideTarget.homeX) > 5) {
                        sideTarget.moveTowardHome();
                    } else {
                        sideTarget.velocityX = 0;
                        sideTarget.isLocked = true;
                    }
                    if (leftFighter.animState == 0) {
                        leftFighter.attackTarget(sideTarget, 0, 15, false);
                        self.step = (byte) (self.step + 1);
                        if (self.step == 6) {
                            self.step = (byte) 0;
                            sideTarget.isLocked = false;
                            self.subPhase = (byte) 3;
                        }
                    }
                } else if (self.subPhase == 3) {
                    sideTarget.homeX = MainScreen.fontNormal.position + Config.screenWidth;
                    sideTarget.moveSpeed = 8;
                    sideTarget.retreating = true;
                    if (GameUtils.abs(sideTarget.posX - sideTarget.homeX) > 10) {
                        sideTarget.moveTowardHome();
                    } else {
                        GameScreen2.removeSprite(sideTarget);
                        self.step = (byte) (self.step + 1);
                        if (self.step == 20) {
                            MapObject.faceTarget(rightFighter, leftFighter);
                            leftFighter.pendingSpeech = Strings.emoteLabels[0];
                        }
                        if (self.step == 40) {
                            rightFighter.pendingSpeech = Strings.chatLines[2];
                            GameCanvas.speechBubble.showText(Strings.cheerLabels[0], hero, true);
                        }
                        if (self.step == 100) {
                            self.step = (byte) 0;
                            self.phase = (byte) 1;
                            self.subPhase = (byte) 0;
                            dialogShown = true;
                            self.message = Strings.endingText;
                        }
                    }
                }
            } else if (self.phase == 1) {
                // Phase 1: keeps the game's focus on the enemy fighter tied to the player's pick
                // once one is set.
                if (self.focusTarget != null) {
                    GameScreen2.setFocus(self.focusTarget);
                }
                // Sub-phase 0 counts frames under the message: at 20 the intro map is unloaded and
                // the battle map loaded. At 30 the battle cast is built, but only if the map no
                // longer needs a reload. After 50 the dialogue starts.
                if (self.subPhase == 0) {
                    self.step = (byte) (self.step + 1);
                    if (self.step == 20) {
                        GameScreen2.unloadMap();
                        GameCanvas.speechBubble.reset();
                        TileMap.updateItemLayers();
                        GameCanvas.tileMap.loadMap(32, -1);
                        Background.loadBackground(10, 0);
                    }
                    if (self.step == 30 && !GameCanvas.tileMap.needsReload) {
                        self.setupBattle((byte) 1);
                        dialogShown = false;
                    }
                    if (self.step > 50) {
                        self.step = (byte) 0;
                        self.subPhase = (byte) 1;
                        self.cursorX = self.restX;
                        self.cursorY = self.restY;
                        GameCanvas.speechBubble.showText(Strings.chatLines[3], hero, true);
                    }
                } else if (self.subPhase == 1) {
                    // Sub-phase 1, step 0: after the line, the bosses and fighters are revealed
                    // and given their walk-in home points.
                    if (self.step == 0 && GameCanvas.speechBubble.finished) {
                        GameCanvas.speechBubble.showText(Strings.chatLines[4], hero, true);
                        bossLeft.isVisible = true;
                        bossRight.isVisible = true;
                        for (int i = 0; i < menuItems.length; i++) {
                            menuItems[i].isVisible = true;
                        }
                        bossLeft.homeX = 22 * TileMap.tileSize + TileMap.tileSize / 2;
                        bossLeft.homeX = bossLeft.homeX;
                        bossRight.homeX = 27 * TileMap.tileSize + TileMap.tileSize / 2;
                        bossRight.homeX = bossRight.homeX;
                        menuItems[0].homeX = 19 * TileMap.tileSize + TileMap.tileSize / 2;
                        menuItems[1].homeX = 21 * TileMap.tileSize + TileMap.tileSize / 2;
                        menuItems[2].homeX = 28 * TileMap.tileSize + TileMap.tileSize / 2;
                        menuItems[3].homeX = 30 * TileMap.tileSize + TileMap.tileSize / 2;
                        self.step = (byte) 1;
                    }
                    // From step 1 onward, everyone keeps walking home while the bosses trade two
                    // lines each. Each step waits for the previous speaker's bubble to clear, and
                    // both fighters turn toward the speaker (direction 2 for `bossLeft`, 0 for
                    // `bossRight`).
                    if (self.step > 0 && GameCanvas.speechBubble.finished) {
                        self.cursorX = self.attackX;
                        self.cursorY = self.attackY;
                        bossLeft.moveTowardHome();
                        bossRight.moveTowardHome();
                        for (int i = 0; i < menuItems.length; i++) {
                            menuItems[i].moveTowardHome();
                        }
                        if (self.step == 1) {
                            // Exact equality is used, so this waits until both bosses stand
                            // exactly on their home x.
                            if (bossLeft.posX == bossLeft.homeX && bossRight.posX == bossRight.homeX) {
                                bossLeft.pendingSpeech = Strings.bossTalkLeft[0];
                                rightFighter.setDirection(2);
                                leftFighter.setDirection(2);
                                self.step = (byte) 2;
                            }
                        } else if (self.step == 2) {
                            if (bossLeft.speechBubble == null) {
                                bossRight.pendingSpeech = Strings.bossTalkRight[0];
                                rightFighter.setDirection(0);
                                leftFighter.setDirection(0);
                                self.step = (byte) 3;
                            }
                        } else if (self.step == 3) {
                            if (bossRight.speechBubble == null) {
                                bossLeft.pendingSpeech = Strings.bossTalkLeft[1];
                                rightFighter.setDirection(2);
                                leftFighter.setDirection(2);
                                self.step = (byte) 4;
                            }
                        } else if (self.step == 4) {
                            if (bossLeft.speechBubble == null) {
                                bossRight.pendingSpeech = Strings.bossTalkRight[1];
                                rightFighter.setDirection(0);
                                leftFighter.setDirection(0);
                                self.step = (byte) 5;
                            }
                        } else if (self.step == 5) {
                            if (bossRight.speechBubble == null) {
                                GameCanvas.speechBubble.showText(Strings.chatLines[5], hero, true);
                                rightFighter.setDirection(2);
                                leftFighter.setDirection(0);
                                self.step = (byte) 6;
                                self.cursorX = self.homeX;
                                self.cursorY = self.homeY;
                            }
                        } else if (self.step == 6 && GameCanvas.speechBubble.finished) {
                            self.cursorX = self.attackX;
                            self.cursorY = self.attackY - 40;
                            rightFighter.pendingSpeech = Strings.cheerLabels[1];
                            self.subPhase = (byte) 2;
                            self.step = (byte) 0;
                        }
                    }
                } else if (self.subPhase == 2) {
                    // Sub-phase 2: the bosses bicker for at least 80 frames, and the scene moves
                    // on only once `rightFighter` has finished its cheer.
                    if (self.step >= 0) {
                        self.cycleBossTalk();
                        self.step = (byte) (self.step + 1);
                        if (rightFighter.speechBubble == null && self.step >= 80) {
                            self.cursorX = self.homeX;
                            self.cursorY = self.homeY;
                            GameCanvas.speechBubble.showText(Strings.chatLines[6], hero, true);
                            self.step = (byte) 0;
                            self.subPhase = (byte) 3;
                        }
                    }
                } else if (self.subPhase == 3) {
                    // Sub-phase 3: the player chooses a fighter and names it while the bosses keep
                    // bickering; once `battleActive` is set, the chosen fighter's script runs.
                    self.cycleBossTalk();
                    if (!battleActive) {
                        BattleScene self2 = self;
                        // Buttons follow the mode: choosing shows OK once a fighter is
                        // highlighted. Naming shows `pageTwo`, plus `pageOne` as a panel on
                        // keyboard devices or placed right of the name window on pointer devices.
                        if (commandPhase) {
                            if (self2.selectedIndex >= 0) {
                                self2.bottomPanel = self2.playerPage;
                            } else {
                                self2.bottomPanel = null;
                            }
                            self2.topPanel = null;
                            self2.midPanel = null;
                        }
                        if (menuOpen) {
                            self2.bottomPanel = null;
                            if (!GameCanvas.hasPointerEvents) {
                                self2.topPanel = self2.pageOne;
                            } else if (menuWindow != null) {
                                self2.pageOne.setTextButton(menuWindow.x + menuWindow.width, menuWindow.y,
                                        Button.defaultWidth, Button.defaultHeight, self2.pageOne.text);
                            }
                            self2.midPanel = self2.pageTwo;
                        }
                        // The first entry picks a random fighter to highlight and opens fighter
                        // choice.
                        if (self.step == 0 && GameCanvas.speechBubble.finished) {
                            self.cursorX = self.attackX;
                            self.cursorY = self.attackY;
                            commandPhase = true;
                            menuOpen = false;
                            self.step = (byte) 1;
                            self.selectedIndex = (byte) GameUtils.randomInt(menuItems.length);
                            self.startMenuAction(self.selectedIndex,
                                    Strings.menuLabels[self.selectedIndex], 5);
                        }
                        if (self.step == 1) {
                            // The name window opens only once neither mode is active and the
                            // hero's line has been read, that is after case 2 of `onPointerPress`
                            // has run.
                            if (!commandPhase && !menuOpen && GameCanvas.speechBubble.finished) {
                                self.cursorX = self.attackX;
                                self.cursorY = self.attackY;
                                menuOpen = true;
                            }
                            // While choosing, a random fighter other than the highlighted one and
                            // the last shouter calls out an attack line once `attackTimer` has
                            // passed. A draw that hits either excluded index does nothing, and the
                            // next frame tries again.
                            if (commandPhase && !menuOpen && menuItems[self.selectedIndex].speechBubble == null
                                    && GameCanvas.lastTickTime - self.attackTimer > 0) {
                                byte target = (byte) GameUtils.randomInt(menuItems.length);
                                int labelIndex = GameUtils.randomInt(Strings.attackLabels.length);
                                if (target != self.selectedIndex && self.spawnOrder != target) {
                                    self.spawnOrder = target;
                                    self.startMenuAction(target, Strings.attackLabels[labelIndex], 0);
                                }
                            }
                        }
                        // Every 4 to 5 seconds the highlighted fighter is refreshed through
                        // `refreshSelection`.
                        if (GameCanvas.lastTickTime - self.idleTimer > 0) {
                            self.refreshSelection();
                        }
                    } else if (battleActive) {
                        // Runs once per skill request: when the server's last slot matches the
                        // chosen group, the player's skill slots are refreshed.
                        if (!self.turnDone && ServerCommands.lastSlot == menuItems[self.selectedIndex].group) {
                            GameScreen2.currentMap.refreshSkillSlots();
                            self.turnDone = true;
                        }
                        BattleScene self2 = self;
                        GameScreen2.currentMap.moveSpeed = GameScreen2.currentMap.computeTurnSpeed();
                        // Scripted fight per pick: two of the remaining fighters attack each
                        // other, and the third attacks the player and becomes `focusTarget`. For
                        // pick 0 that is fighter 3, for pick 1 fighter 2, for pick 2 fighter 1 and
                        // for pick 3 fighter 0.
                        if (self2.selectedIndex == 0) {
                            self2.focusTarget = menuItems[3];
                            menuItems[1].attackTarget(menuItems[2], 30, 9, true);
                            menuItems[2].attackTarget(menuItems[1], 40, 9, true);
                            menuItems[3].attackTarget(GameScreen2.currentMap, 60, 9, false);
                        } else if (self2.selectedIndex == 1) {
                            menuItems[0].attackTarget(menuItems[3], 30, 9, true);
                            self2.focusTarget = menuItems[2];
                            menuItems[2].attackTarget(GameScreen2.currentMap, 40, 9, false);
                            menuItems[3].attackTarget(menuItems[0], 60, 9, true);
                        } else if (self2.selectedIndex == 2) {
                            menuItems[0].attackTarget(menuItems[3], 30, 9, true);
                            menuItems[1].attackTarget(GameScreen2.currentMap, 40, 9, true);
                            self2.focusTarget = menuItems[1];
                            menuItems[3].attackTarget(menuItems[0], 60, 9, false);
                        } else if (self2.selectedIndex == 3) {
                            menuItems[0].attackTarget(GameScreen2.currentMap, 30, 9, false);
                            menuItems[1].attackTarget(menuItems[2], 40, 9, true);
                            menuItems[2].attackTarget(menuItems[1], 60, 9, true);
                            self2.focusTarget = menuItems[0];
                        }
                        if (self2.focusTarget != null) {
                            GameScreen2.setFocus(self2.focusTarget);
                        }
                    }
                    if (self.focusTarget != null) {
                        // When the focus enemy's target HP reaches zero, it is respawned at full
                        // HP and the finale begins; until then it is published as
                        // `GameScreen2.player`.
                        if (self.focusTarget.hpTarget <= 0) {
                            self.focusTarget.respawn(self.focusTarget.hpMax);
                            self.subPhase = (byte) 4;
                            self.step = (byte) 0;
                        } else {
                            GameScreen2.player = self.focusTarget;
                        }
                    }
                } else if (self.subPhase == 4) {
                    // Sub-phase 4, step 0: HUD buttons are disabled, the bosses are halted and
                    // silenced, and a cheer is queued. The step advances on the frame the cheer's
                    // bubble appears.
                    if (self.step == 0) {
                        self.cursorX = self.attackX;
                        self.cursorY = self.attackY - 40;
                        InGameHud.buttonsEnabled = false;
                        bossLeft.velocityX = 0;
                        if (bossLeft.speechBubble != null) {
                            bossLeft.speechBubble = null;
                        }
                        bossRight.velocityX = 0;
                        if (bossRight.speechBubble != null) {
                            bossRight.speechBubble = null;
                        }
                        rightFighter.pendingSpeech = Strings.cheerLabels[2];
                        if (rightFighter.speechBubble != null) {
                            self.step = (byte) 1;
                        }
                    }
                    // Once the cheer ends, each boss's home point moves 10 px outward and they
                    // square off.
                    if (self.step == 1 && rightFighter.speechBubble == null) {
                        bossLeft.homeX = bossLeft.homeX - 10;
                        bossRight.homeX = bossRight.homeX + 10;
                        self.step = (byte) 2;
                    }
                    if (self.step == 2) {
                        bossLeft.moveTowardHome();
                        bossRight.moveTowardHome();
                        MapObject.faceTarget(bossLeft, bossRight);
                        MapObject.faceTarget(bossRight, bossLeft);
                        // When both bosses stand on their new points, `leftFighter` emotes and
                        // targets a point 10 px right of `bossLeft`. Step 3 starts once that emote
                        // shows.
                        if (bossLeft.posX == bossLeft.homeX && bossRight.posX == bossRight.homeX) {
                            leftFighter.pendingSpeech = Strings.emoteLabels[1];
                            leftFighter.homeX = bossLeft.posX + 10;
                            if (leftFighter.speechBubble != null) {
                                self.step = (byte) 3;
                            }
                        }
                    }
                    // When the emote clears, `leftFighter` drops in with a one-pixel nudge and the
                    // falling flag, and both bosses react.
                    if (self.step == 3) {
                        if (leftFighter.speechBubble == null) {
                            leftFighter.posY++;
                            bossLeft.pendingSpeech = "?!?";
                            bossRight.pendingSpeech = "?!?";
                            leftFighter.showShadow = true;
                            leftFighter.isFalling = true;
                            self.step = (byte) 4;
                        } else {
                            leftFighter.moveTowardHome();
                        }
                    }
                    // The bosses keep fighting each other while `leftFighter` attacks `bossLeft`,
                    // then `bossRight`; with both dead it falls again and sub-phase 5 begins.
                    if (self.step >= 4) {
                        self.moveBosses(2000);
                        if (!bossLeft.isDead) {
                            leftFighter.attackTarget(bossLeft, 0, 400, true);
                        } else {
                            if (!bossRight.isDead) {
                                leftFighter.attackTarget(bossRight, 0, 400, true);
                            } else {
                                leftFighter.posY++;
                                leftFighter.isFalling = true;
                                self.subPhase = (byte) 5;
                                self.step = (byte) 0;
                            }
                        }
                    }
                } else if (self.subPhase == 5) {
                    // Sub-phase 5: `leftFighter` attacks each living fighter, then, once all four
                    // are dead, the player character until it is dead.
                    for (int i2 = 0; i2 < menuItems.length; i2++) {
                        if (!menuItems[i2].isDead) {
                            leftFighter.attackTarget(menuItems[i2], 0, 200, true);
                        }
                    }
                    if (menuItems[0].isDead && menuItems[1].isDead && menuItems[2].isDead && menuItems[3].isDead) {
                        if (!GameScreen2.currentMap.isDead) {
                            self.step = (byte) (self.step + 1);
                            if (self.step > 500) {
                                GameScreen2.currentMap.isDead = true;
                            }
                            leftFighter.attackTarget(GameScreen2.currentMap, 0, 500, true);
                            if (GameCanvas.lastTickTime - self.attackTimer > 0) {
                                leftFighter.pendingSpeech = Strings.emoteLabels[4];
                            }
                            // Re-armed every frame, this keeps `attackTimer` 3 to 5 seconds ahead
                            // while the player is being attacked.
                            self.attackTimer = GameCanvas.lastTickTime + GameUtils.randomInRange(3000, 5000);
                        } else {
                            // With the player dead, `leftFighter` stops, emotes, and the closing
                            // sub-phase begins.
                            leftFighter.resetMove();
                            leftFighter.pendingSpeech = Strings.emoteLabels[2];
                            self.subPhase = (byte) 6;
                            self.step = (byte) 0;
                        }
                    }
                } else if (self.subPhase == 6) {
                    self.step = (byte) (self.step + 1);
                    GameCanvas.connectToServer();
                    // Runs once, guarded by `battleEnded`, after the last emote clears. It covers
                    // the screen with the message, revives and resets the player character,
                    // unloads the map, shows the controls and sends the create-confirm request.
                    if (battleEnded && leftFighter.speechBubble == null) {
                        dialogShown = true;
                        GameCanvas.speechBubble.reset();
                        GameScreen2.currentMap.isDead = false;
                        GameScreen2.currentMap.effects.clear();
                        GameScreen2.currentMap.moveSpeed = GameScreen2.currentMap.computeTurnSpeed();
                        GameScreen2.unloadMap();
                        InGameHud.showControls(true);
                        ServerCommands.getInstance().sendCreateCharConfirm();
                        battleEnded = false;
                    }
                }
            }
            // The name window is updated here once per frame while open; `updatePanels` also
            // updates it.
            if (menuOpen && menuWindow != null) {
                menuWindow.update();
            }
        } catch (Exception e) {
            Exception exception = e;
            e.printStackTrace();
        }
    }

    /**
     * Moves each living boss independently. When a boss's timer has passed, its home point shifts
     * by a random signed amount and the timer is rescheduled 2 to 3 seconds ahead. A boss standing
     * exactly on its home point attacks the other one; otherwise it walks toward that point.
     */
    private void moveBosses(int period) {
        if (!bossLeft.isDead) {
            if (GameCanvas.lastTickTime - this.bossLeftTimer > 0) {
                bossLeft.homeX = bossLeft.homeX + GameUtils.randomSigned(20, 32);
                this.bossLeftTimer = GameCanvas.lastTickTime + GameUtils.randomInRange(2000, 3000);
            }
            if (bossLeft.homeX == bossLeft.posX) {
                bossLeft.attackTarget(bossRight, 0, 15, false);
            } else {
                bossLeft.moveTowardHome();
            }
        }
        if (!bossRight.isDead) {
            if (GameCanvas.lastTickTime - this.bossRightTimer > 0) {
                bossRight.homeX = bossRight.homeX + GameUtils.randomSigned(20, 32);
                this.bossRightTimer = GameCanvas.lastTickTime + GameUtils.randomInRange(2000, 3000);
            }
            if (bossRight.homeX == bossRight.posX) {
                bossRight.attackTarget(bossLeft, 15, 15, false);
            } else {
                bossRight.moveTowardHome();
            }
        }
    }

    /**
     * One frame of the boss bickering used in sub-phases 2 and 3. The bosses keep moving and face
     * each other, and `idleStep` alternates random idle lines, `bossRight` first. Each line waits
     * for its bubble to clear before the other boss speaks. `idleStep` persists across frames and
     * is reset only by `onShow`.
     */
    private void cycleBossTalk() {
        moveBosses(2000);
        MapObject.faceEachOther(bossRight, bossLeft);
        if (idleStep == 0) {
            int labelIndex = GameUtils.randomInt(Strings.idleLabels.length);
            bossRight.pendingSpeech = Strings.idleLabels[labelIndex];
            idleStep = 1;
        } else if (idleStep == 1) {
            if (bossRight.speechBubble == null) {
                idleStep = 2;
            }
        } else if (idleStep == 2) {
            int labelIndex = GameUtils.randomInt(Strings.idleLabels.length);
            bossLeft.pendingSpeech = Strings.idleLabels[labelIndex];
            idleStep = 3;
        } else if (idleStep == 3) {
            if (bossLeft.speechBubble == null) {
                idleStep = 0;
            }
        }
    }

    /**
     * While choosing, direction 2 steps the highlight back and direction 0 steps it forward,
     * wrapping within 0 to 3. For example, from 0 direction 2 gives 3, and from 3 direction 0
     * gives 0. The key is cleared so one press moves one slot. Input reaches the player character
     * only once the battle is active.
     */
    public final void processInput() {
        super.processInput();
        boolean moved = false;
        if (commandPhase) {
            if (GameCanvas.isDirectionPressed(2)) {
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = 3;
                }
                moved = true;
                GameCanvas.clearDirectionKey(2);
            } else if (GameCanvas.isDirectionPressed(0)) {
                selectedIndex++;
                if (selectedIndex > 3) {
                    selectedIndex = 0;
                }
                moved = true;
                GameCanvas.clearDirectionKey(0);
            }
        }
        if (moved) {
            selectNext();
        }
        if (GameScreen2.currentMap != null && battleActive) {
            GameScreen2.currentMap.processInput();
        }
    }

    /**
     * Clears every fighter's bubble so only the newly highlighted one speaks, re-arms the idle
     * refresh, and has that fighter announce itself with a delay of 5.
     */
    private void selectNext() {
        for (int i = 0; i < menuItems.length; i++) {
            if (menuItems[i].speechBubble != null) {
                menuItems[i].speechBubble = null;
            }
        }
        refreshSelection();
        startMenuAction(this.selectedIndex, Strings.menuLabels[this.selectedIndex], 5);
    }

    /**
     * Handles per-frame panel input. The name window and `pageOne` update while naming, and the
     * HUD takes input during the battle. While choosing, a press or drag picks a fighter by
     * proximity.
     */
    public final void updatePanels() {
        super.updatePanels();
        if (menuWindow != null && menuOpen) {
            menuWindow.update();
            this.pageOne.update();
        }
        if (battleActive) {
            effects.processInput();
        }
        if (commandPhase && (GameCanvas.pointerPressedState[0] || GameCanvas.pointerDraggingState[0])) {
            // The pointer is in screen pixels, so the camera position is added to get world
            // pixels. For example, a press at (100, 50) with the camera at (300, 200) tests (400,
            // 250).
            int pointX = GameCanvas.pointerX[0] + MainScreen.fontNormal.position;
            int pointY = GameCanvas.pointerY[0] + MainScreen.fontNormal.offset;
            for (int i = 0; i < menuItems.length; i++) {
                int dist = MapObject.distanceBetween(pointX, pointY, menuItems[i].posX, menuItems[i].posY);
                // Any fighter within 20 px that is not already highlighted becomes the highlight;
                // if several qualify in one pass, the last one checked wins.
                if (dist <= 20 && this.selectedIndex != i) {
                    this.selectedIndex = (byte) i;
                    selectNext();
                }
            }
        }
    }

    public final void onKeyPressed(int key) {
        // Keys go to the name window only while it is active; the superclass always sees them too.
        if (menuWindow != null && menuWindow.isActive()) {
            menuWindow.handleKey(key);
        }
        super.onKeyPressed(key);
    }

    /**
     * Re-applies state 8 to the highlighted fighter if there is one and schedules the next refresh
     * 4 to 5 seconds ahead; with no highlight, only the timer moves.
     */
    private void refreshSelection() {
        if (selectedIndex >= 0) {
            menuItems[this.selectedIndex].setState(8);
        }
        idleTimer = GameCanvas.lastTickTime + GameUtils.randomInRange(4000, 5000);
    }

    /**
     * Queues `text` over the fighter in `slot`, sets its speech timer to `delay`, and pushes
     * `attackTimer` 3 to 5 seconds ahead. Because of that timer push, each announcement also holds
     * off the random attack shouts in `update`.
     */
    private void startMenuAction(byte slot, String text, int delay) {
        menuItems[slot].pendingSpeech = text;
        attackTimer = GameCanvas.lastTickTime + GameUtils.randomInRange(3000, 5000);
        menuItems[slot].setSpeechTimer(delay);
    }

    /**
     * Draws the last appearance part for the four fighters: slots 0 and 3 from set B and slots 1
     * and 2 from set A, with the second draw of each pair redrawn until it differs from the first.
     * Each pool has three entries, so each redraw repeats with chance 1 in 3. The cap of 1000
     * tries bounds the loop, and if every try matched, the last equal draw is kept.
     */
    public static short[] pickAttacks() {
        short[] picks = new short[4];
        picks[0] = attackSetB[GameUtils.randomInt(attackSetB.length)];
        for (int j = 0; j < 1000; j++) {
            int index = GameUtils.randomInt(attackSetB.length);
            picks[3] = attackSetB[index];
            if (picks[3] != picks[0]) {
                break;
            }
        }
        picks[1] = attackSetA[GameUtils.randomInt(attackSetA.length)];
        for (int j2 = 0; j2 < 1000; j2++) {
            int index2 = GameUtils.randomInt(attackSetA.length);
            picks[2] = attackSetA[index2];
            if (picks[2] != picks[1]) {
                break;
            }
        }
        return picks;
    }
}
