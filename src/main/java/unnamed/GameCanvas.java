/*
 * Drives a Java ME game client from a single canvas whose state lives almost entirely in static
 * fields. The constructor loads interface sprites, builds the screens and tab sets, reads saved
 * settings, the server choice and data versions, and then enters the loading screen. Each frame,
 * update advances counters, sends device info once per connection, routes input to the topmost
 * layer (overlay, popup, secondary dialog, chat, else the current screen) and updates the current
 * screen, while paint draws those layers back to front through one shared ScaledGraphics. Key and
 * pointer callbacks write static flag arrays that screens read through the query helpers and
 * consume through the clear helpers, and the dialog helpers install overlays that both update and
 * paint give precedence to.
 */
package unnamed;

import com.team.supertictactoe.Config;
import javax.microedition.lcdui.Graphics;

/**
 * The constructor stores the new canvas in instance and rebuilds the shared screens, so a second
 * construction would overwrite both for every caller.
 */
public final class GameCanvas extends Config {

    // Display
    public static int lineHeight = 12;
    /**
     * While positive, paint covers the whole screen with a dark fill, and update lowers it by a
     * tenth of the screen height per frame.
     */
    private static int fadeTimer = 0;
    public static int statusBarHeight = 21;
    public static int barOffsetY = 0;
    /**
     * Compared with Config.screenWidth in the constructor to choose the small-screen tab layout.
     */
    public static int referenceWidth = 240;
    public static int referenceHeight = 160;

    /**
     * Flag indicating if the device has a touchscreen / pointer input.
     */
    public static boolean hasPointerEvents;
    /**
     * Set only by the constructor; when true, an equipment tab is inserted into the main tab set.
     */
    public static boolean smallScreen = false;
    public static boolean showHitboxes = false;
    public static Sound sound = new Sound();
    public static byte currentState = 0;
    public static int selectedIndex = 0;
    public static String pendingMessage = "";
    public static String lastMessage = "";

    /**
     * Index of the currently selected server in serverAddresses.
     */
    public static byte serverIndex = 0;
    /**
     * Default name/host pairs; the constructor replaces this array with a single entry after the
     * saved server index has been loaded.
     */
    public static String[][] serverAddresses = {
        {"STPT", "203.0.113.10"},
        {"STPT", "server.example"},
        {"STPT", "192.168.1.123"}
    };
    /**
     * Parallel to serverAddresses by index; both arrays must keep the same length because
     * connectToServer reads both with one index.
     */
    public static int[] serverPorts = {25555, 25555, 19140};

    // Touch / mouse
    public static int[] pointerX = new int[2];
    /**
     * Latest pointer position together with pointerX; the touch handlers write only slot 0, and
     * the hit-test helpers read only slot 0.
     */
    public static int[] pointerY = new int[2];
    /**
     * Where the current press began; onDrag measures the drag threshold from this point.
     */
    private static int[] pointerDownX = new int[2];
    private static int[] pointerDownY = new int[2];

    /**
     * Incremented by update and reset to 0 on reaching 10000, so it stays within 0..9999.
     */
    public static int frameCounter;
    /**
     * Wall-clock milliseconds refreshed only on frames where frameCounter is a multiple of 5, so
     * it can lag by up to four frames.
     */
    public static long lastTickTime = 0L;
    public static long lastFrameTime = 0L;

    /**
     * Indexed by logical key slot, not raw key code: keyPressed maps each platform code to a slot,
     * e.g. digits to slots 20-29. The key callbacks set and clear keyPressedState and keyDownState
     * together, but the clear helpers reset them separately so a screen can consume one without
     * the other.
     */
    public static boolean[] keyPressedState = new boolean[55];
    private static boolean[] keyHeldState = new boolean[55];
    public static boolean[] keyDownState = new boolean[55];

    // Pointer state flags
    public static boolean[] pointerPressedState = new boolean[2];
    /**
     * Pointer flags written by onPress, onDrag and onRelease: pressed while down, released after a
     * lift, clicked on a lift with no drag, dragging past the 15-pixel threshold, and event on
     * each lift. update clears clicked and event at the end of every frame, so those two are
     * visible for exactly one update.
     */
    public static boolean[] pointerReleasedState = new boolean[2];
    public static boolean[] pointerClickedState = new boolean[2];
    public static boolean[] pointerDraggingState = new boolean[2];
    public static boolean[] pointerEventState = new boolean[2];

    /**
     * Wraps the platform Graphics handed to paint; every layer draws through this single wrapper,
     * so a translation or clip left by one layer carries into the next unless it is reset.
     */
    private ScaledGraphics screenGraphics = new ScaledGraphics();
    public static GameCanvas instance;
    /**
     * The screen that update and paint drive every frame; update calls it without a null check, so
     * it must be set before the first update, while a null in paint is swallowed by its catch.
     */
    public static MainScreen currentScreen;
    public static GameScreen2 gameWorld;
    public static LoginMenuScreen mainMenu;
    public static BattleScene battleScreen;
    public static CharSelectScreen shopScreen;
    public static LoadingScreen loadingScreen;
    public static TileMap tileMap;
    public static TileMap mapTwo;
    public static PlayerListScreen playerListScreen;
    public static ItemListPanel itemListPanel;
    public static TabScreen tabScreen;
    public static TabScreen tabScreenB;
    public static TabScreen tabScreenC;
    public static Tab tabInventory;
    public static Tab tabClanInventory;
    public static Tab tabChest;
    public static InventoryScreen inventoryScreen;
    static EquipTab equipTab;
    public static SkillListPanel skillPanel;
    public static SkillListPanel skillPanelAlt;
    public static QuestScreen questScreen;
    public static ShopPanel shopPanel;
    public static ClanHomeScreen clanPanel;
    public static ClanMemberTab clanMemberTab;
    public static ClanChatDialog clanChatDialog;
    public static ClanHistoryScreen clanHistoryScreen;
    public static WorldMap worldMap;

    public static PopupMenu popupMenu = new PopupMenu();
    public static PopupMenu popupMenu2 = new PopupMenu();
    public static QuickMenu quickMenu = new QuickMenu();
    /**
     * The popup that update and paint consult; setPopupPanel redirects it, e.g. to popupMenu2.
     */
    public static PopupMenu activePopup = popupMenu;
    public static SettingsStore settingsStore;
    /**
     * Topmost modal layer: when non-null it alone receives keys and input updates, and it is
     * painted instead of the popup or chat.
     */
    public static BaseComponent overlay;
    /**
     * Secondary layer painted straight after the current screen and beneath overlay; it gets
     * update input only when no overlay exists and no popup is active.
     */
    public static BaseComponent overlayDialog;
    public static ServerMessageHandler messageHandler;

    static {
        // Instantiated for its initialisation side effects
        new Strings();
    }

    /**
     * Painted by paint in camera space and advanced by update at the end of each frame.
     */
    public static SpeechBubble speechBubble = new SpeechBubble();
    public static EffectLayer effectManager = new EffectLayer();
    /**
     * Text for the next global dialog; showGlobalDialog uses it only when it is longer than 10
     * characters, and connectToServer clears it.
     */
    public static String pendingDialogText = "";
    /**
     * Most recent RequestDialog built by the show helpers; each call replaces it.
     */
    public static RequestDialog requestDialog;
    /**
     * Strings painted every frame, stacked upward from the bottom edge.
     */
    private static VectorList debugLines = new VectorList();
    public static boolean pendingFlag = false;
    /**
     * Gates device-info sending despite its name: true while disconnected, cleared after the first
     * connected update sends the info, so the info goes out once per connection.
     */
    private boolean pointerReady = true;

    private static boolean networkReady = false;

    /**
     * Runs in a fixed sequence: static sprite fields are filled first, then the screens and tab
     * sets are built, then saved settings, the server choice and data versions are read, and the
     * loading screen is entered last.
     */
    public GameCanvas() {
        // Published before anything else is built, so instance is already set even if a later step
        // throws.
        instance = this;
        currentState = 0;
        lastMessage = "";
        pendingMessage = "";
        selectedIndex = 0;
        TextEditor.reset(0);
        // Copies the canvas's pointer capability once into the static flag that isKeyboardMode
        // reads.
        hasPointerEvents = this.hasPointerEvents();
        Font.init();
        requestDialog = new RequestDialog();

        // Detect small-screen layout
        if (Config.screenWidth - referenceWidth < -1) {
            // Reached only for widths below 239: 176 - 240 = -64 selects the small layout, while a
            // width of 239 gives -1 and 240 gives 0, and neither does.
            smallScreen = true;
        }

        if (hasPointerEvents) {
            new VectorList("GameCanvas listPoint");
        }

        GameUtils.initTables();
        Settings.load();

        // Renderer and sprite statics are assigned here, before any of the screens below are
        // constructed.
        WidgetRenderer.rowTiles = new TileSprite(GameImage.loadImage("/interface/i_noti.png"), 8, 13);
        WidgetRenderer.nodeTiles = new TileSprite(GameImage.loadImage("/misc/m_dot.png"), 7, 7);
        WidgetRenderer.badgeSprite = GameImage.loadImage("/interface/i_vs.png");
        WidgetRenderer.sideTiles = new TileSprite(GameImage.loadImage("/interface/i_pve_bar_0.png"), 6, 15);
        WidgetRenderer.markTiles = new TileSprite(GameImage.loadImage("/interface/i_pve_bar_1.png"), 34, 21);
        WidgetRenderer.stripTiles = new TileSprite(GameImage.loadImage("/interface/i_corner.png"), 6, 6);
        WidgetRenderer.dropSprite = GameImage.loadImage("/interface/i_corner_main.png");
        WidgetRenderer.cornerMarker = GameImage.loadImage("/interface/i_corner_bg.png");
        WidgetRenderer.lockSprite = GameImage.loadImage("/interface/iconnpc_board.png");
        WidgetRenderer.ribbonTiles = new TileSprite(GameImage.loadImage("/interface/i_rank.png"), 14, 14);
        WidgetRenderer.pipTiles = new TileSprite(GameImage.loadImage("/interface/i_smallarrow.png"), 5, 6);
        WidgetRenderer.knobTiles = new TileSprite(GameImage.loadImage("/interface/i_auraicon.png"), 12, 12);
        WidgetRenderer.gaugeTiles = new TileSprite(GameImage.loadImage("/interface/i_resist.png"), 7, 8);
        WidgetRenderer.chipTiles = new TileSprite(GameImage.loadImage("/interface/i_plus.png"), 10, 10);
        WidgetRenderer.cellTiles = new TileSprite(GameImage.loadImage("/interface/iconnpc.png"), 23, 18);
        WidgetRenderer.iconTiles = new TileSprite(GameImage.loadImage("/interface/i_hoatdongpoint.png"), 19, 17);
        WidgetRenderer.capTiles = new TileSprite(GameImage.loadImage("/interface/i_skull.png"), 13, 13);
        WidgetRenderer.startTiles = new TileSprite(GameImage.loadImage("/interface/i_hp_boss_1.png"), 10, 10);
        WidgetRenderer.endTiles = new TileSprite(GameImage.loadImage("/interface/i_hp_mon.png"), 60, 7);
        WidgetRenderer.bottomTiles = new TileSprite(GameImage.loadImage("/interface/i_hp_boss.png"), 10, 10);
        WidgetRenderer.frameCorner = GameImage.loadImage("/misc/item_bound.png");
        WidgetRenderer.topTiles = new TileSprite(GameImage.loadImage("/misc/star_icon.png"), 9, 9);
        WidgetRenderer.leftTiles = new TileSprite(GameImage.loadImage("/interface/i_delayskill2.png"), 32, 32);
        WidgetRenderer.rightTiles = new TileSprite(GameImage.loadImage("/interface/i_delayskill3.png"), 24, 24);
        FloatingItem.iconSheet = new TileSprite(GameImage.loadImage("/misc/m_item_drop.png"), 16, 10);
        WidgetRenderer.slotTiles = new TileSprite(GameImage.loadImage("/interface/i_iconpk.png"), 12, 12);
        WidgetRenderer.wideTiles = new TileSprite(GameImage.loadImage("/interface/i_quest.png"), 23, 18);
        GameImage.loadImage("/misc/m_bgname.png");

        ListMenu.cursor = new TileSprite(GameImage.loadImage("/interface/i_close_tab.png"), 24, 24);
        SkillListPanel.iconImage = GameImage.loadImage("/interface/i_skill_dot.png");
        WidgetRenderer.labelTiles = new TileSprite(GameImage.loadImage("/interface/i_money_tab.png"), 8, 8);
        Teleport.warpSprite = new TileSprite(GameImage.loadImage("/misc/m_thuxaphu_tt.png"), 107, 44);
        Teleport.teleportSprite = new TileSprite(GameImage.loadImage("/misc/m_thuxaphu.png"), 42, 42);
        Teleport.portalSprite = new TileSprite(GameImage.loadImage("/misc/m_thuxaphu_truoc.png"), 42, 42);
        Teleport.tileSet = GameImage.loadImage("/misc/m_thuxaphu_gio.png");
        WidgetRenderer.switchOffTiles = new TileSprite(GameImage.loadImage("/interface/btn_cmd_0.png"), 10, 10);
        WidgetRenderer.switchOnTiles = new TileSprite(GameImage.loadImage("/interface/btn_cmd_1.png"), 10, 10);
        WidgetRenderer.cornerSprite = GameImage.loadImage("/interface/i_delayskill.png");
        WidgetRenderer.indicatorTiles = new TileSprite(GameImage.loadImage("/interface/i_loadimg.png"), 16, 16);
        WidgetRenderer.buttonSprite = GameImage.loadImage("/interface/i_hp_bar_0.png");
        WidgetRenderer.arrowSprite = GameImage.loadImage("/interface/i_hp_bar_1.png");
        WidgetRenderer.checkSprite = GameImage.loadImage("/interface/i_hp_bar_2.png");
        WidgetRenderer.tabTiles = new TileSprite(GameImage.loadImage("/interface/tf_0.png"), 4, 8);
        InGameHud.focusIcon = new TileSprite(GameImage.loadImage("/interface/i_close.png"), 14, 14);
        WidgetRenderer.barTiles = new TileSprite(GameImage.loadImage("/interface/i_fgpass.png"), 14, 14);
        LoginMenuScreen.logoImage = GameImage.loadImage("/interface/i_logo.png");
        GameImage.loadImage("/interface/select_hand.png");

        // Load numbered sprite arrays
        for (int i = 0; i < Tooltip.borderTiles.length; i++) {
            // Loads one numbered image per array slot, so the resources must run from chatpopup0
            // up to the array length minus one; the same pattern applies to the tab_ and
            // quickmenu_ loops below.
            Tooltip.borderTiles[i] = GameImage.loadImage("/interface/chatpopup" + i + ".png");
        }

        GameImage.loadImage("/interface/i_plus12.png");

        for (int i = 0; i < WidgetRenderer.sprites.length; i++) {
            WidgetRenderer.sprites[i] = GameImage.loadImage("/interface/tab_" + i + ".png");
        }

        for (int i = 0; i < WidgetRenderer.frameSprites.length; i++) {
            WidgetRenderer.frameSprites[i] = GameImage.loadImage("/interface/quickmenu/quickmenu_" + i + ".png");
        }

        WorldMap.pointSprite = new TileSprite(GameImage.loadImage("/minimap/minimap_pointer.png"), 6, 6);

        WidgetRenderer.iconSprite = GameImage.loadImage("/interface/select.png");
        WidgetRenderer.tabSprite = GameImage.loadImage("/interface/select_rec.png");

        ActionButton.normalImage = GameImage.loadImage("/interface/btn_icon/btn_0.png");
        ActionButton.hoverImage = GameImage.loadImage("/interface/btn_icon/btn_focus_0.png");
        ActionButton.pressedImage = GameImage.loadImage("/interface/btn_icon/btn_cooldown_0.png");

        GameScreen2.effects.initControls();

        TileMap.pointSprite = new TileSprite(GameImage.loadImage("/misc/m_portal.png"), 26, 27);
        MapObject.blinkSprite = new TileSprite(GameImage.loadImage("/misc/m_chopmat.png"), 7, 3);

        AmbientLayer.loadSprites();

        // Load animated item frames
        AnimatedItem.loadFrames();

        MainScreen.fontNormal = new Scroller();
        new Scroller();

        // Initialize screens
        messageHandler = new ServerMessageHandler();
        // Screens are created here and kept in static fields that update, paint and the helpers
        // below reach by name.
        gameWorld = new GameScreen2();
        mainMenu = new LoginMenuScreen();
        tileMap = new TileMap();
        mapTwo = new TileMap();
        battleScreen = new BattleScene();
        shopScreen = new CharSelectScreen();
        tabScreen = new TabScreen();
        tabScreenB = new TabScreen();
        tabScreenC = new TabScreen();
        worldMap = new WorldMap();
        loadingScreen = new LoadingScreen();
        playerListScreen = new PlayerListScreen();
        itemListPanel = new ItemListPanel();

        // Create main game tab screen with multiple tabs
        tabScreen = new TabScreen();
        // tabScreen is replaced by a fresh instance that receives the main tabs in list order:
        // inventory, the optional equipment tab, the inventory screen, active skills, passive
        // skills and quests.
        VectorList tabs = new VectorList("addTabStart");

        // Inventory tab
        tabInventory = new Tab(Strings.tabInventoryLabel, Player.inventory, (byte) 0);
        tabInventory.createButtons();
        tabs.add(tabInventory);

        // On small screens an equipment tab is placed before the inventory screen; apart from
        // that, both branches add the same inventory screen.
        if (smallScreen) {
            equipTab = new EquipTab(Strings.equipTabLabel);
            tabs.add(equipTab);
            inventoryScreen = new InventoryScreen(Strings.inventoryLabel);
            inventoryScreen.createHud();
            tabs.add(inventoryScreen);
        } else {
            inventoryScreen = new InventoryScreen(Strings.inventoryLabel);
            inventoryScreen.createHud();
            tabs.add(inventoryScreen);
        }

        // Active skill tab
        skillPanel = new SkillListPanel(Strings.skillLabel, Skill.paintActive, Skill.paintActiveLeft, Skill.paintActiveRight, (byte) 0);
        tabs.add(skillPanel);

        // Passive skill tab
        skillPanelAlt = new SkillListPanel(Strings.passiveLabel, Skill.paintPassive, null, null, (byte) 1);
        tabs.add(skillPanelAlt);

        // Quest tab
        questScreen = new QuestScreen(Strings.questLabel);
        tabs.add(questScreen);

        tabScreen.setTabs(tabs);

        // Clan inventory tab
        tabClanInventory = new Tab(Strings.clanInventoryLabel, Player.clanInventory, (byte) 1);
        // The clan inventory tab is built and given its buttons here, but it is not added to any
        // tab list in this method.
        tabClanInventory.createButtons();
        tabChest = new Tab(Strings.chestLabel, Player.chest, (byte) 4);
        tabChest.createButtons();
        tabs.add(tabChest);   // Tab.onEnter expects the chest tab on tabScreen; nothing else showed it

        // Load saved settings
        settingsStore = new SettingsStore();
        // Stored settings are read only after the tab sets exist; checkGameVersion runs before the
        // credentials and the server index are loaded.
        SettingsStore settings = settingsStore;
        settings.checkGameVersion();
        SettingsStore.loadCredentials();
        SettingsStore.loadServerIndex();

        // Runs after loadServerIndex, so a saved index above 0 no longer fits the one-entry list
        // and connectToServer clamps it to 0.
        serverAddresses = new String[][]{{"STPT", "203.0.113.10"}};
        serverPorts = new int[]{25555};
        // The server setting (system properties server.host, server.port) points the client at another server
        if (System.getProperty("server.host") != null) {
            serverAddresses[0][1] = System.getProperty("server.host");
            // When server.host is set, server.port must also be set to a decimal integer: parseInt
            // throws on a null or non-numeric value, and that aborts the constructor.
            serverPorts[0] = Integer.parseInt(System.getProperty("server.port"));
        }
        mainMenu.resetTimer();

        // Load stored data versions
        ServerCommands.dataVersion0 = SettingsStore.loadShort("verdataItem");
        // Each stored data version is read into ServerCommands under its own storage key; the
        // skill version uses the combined short-and-byte reader.
        ServerCommands.dataVersion1 = SettingsStore.loadShort("verdataPotion");
        ServerCommands.dataVersion2 = SettingsStore.loadShort("verdataNameAttribute");
        ServerCommands.dataVersion3 = SettingsStore.loadShortAndByte("verdataSkill");
        ServerCommands.dataVersion4 = SettingsStore.loadShort("verdataMon");
        ServerCommands.dataVersion5 = SettingsStore.loadShort("verdataNpc");
        ServerCommands.dataVersion6 = SettingsStore.loadShort("verdataQuestItem");
        ServerCommands.dataVersion7 = SettingsStore.loadShort("vercharPart");
        ServerCommands.dataVersion8 = SettingsStore.loadShort("vertablemap");
        ServerCommands.dataVersion9 = SettingsStore.loadShort("verdataObjQuest");
        ServerCommands.dataVersion10 = SettingsStore.loadShort("verdataEff");
        ServerCommands.dataVersion11 = SettingsStore.loadShort("verdataSkill_default");
        ServerCommands.dataVersion12 = SettingsStore.loadShort("verdataSkill_passive");
        ServerCommands.dataVersion13 = SettingsStore.loadShort("verdatacharImage");
        ServerCommands.miscDataVersion = SettingsStore.loadShort("verdatamisc");

        InputDialog.resetTimer();
        // Entered with no previous screen as the final start-up step, before the settings screen
        // applies its stored values.
        loadingScreen.enter((MainScreen) null);
        SettingsScreen.loadSettings();
    }

    /**
     * Builds the four clan tabs (home, members, chat, history) for tabScreenC from the current
     * map's clan. Each call creates new panels and buttons and replaces the previous static
     * references.
     */
    public static void addClanTabs() {
        VectorList tabs = new VectorList("addTab_Clan");
        // When no map is loaded nothing is rebuilt, and tabScreenC keeps whatever tabs it had.
        if (GameScreen2.currentMap != null) {
            clanPanel = new ClanHomeScreen(GameScreen2.currentMap.clan);
            // Each panel's buttons are numbered upward from 2 and are constructed with the panel
            // they belong to.
            ClanHomeScreen.primaryButton = new Button(Strings.clanOneLabel, 2, clanPanel);
            ClanHomeScreen.secondaryButton = new Button(Strings.clanTwoLabel, 3, clanPanel);
            ClanHomeScreen.donateButton = new Button("1 " + Strings.clanThreeLabel, 4, clanPanel);
            ClanHomeScreen.manageButton = new Button(Strings.clanFourLabel, 5, clanPanel);
            tabs.add(clanPanel);
            // The member tab is built over the clan's members list; its buttons use ids 2 to 7 and
            // 10.
            ClanMemberTab memberTab = clanMemberTab = new ClanMemberTab(Strings.clanMembersLabel, GameScreen2.currentMap.clan.members);
            new Button(Strings.memberInviteLabel, 2, memberTab);
            ClanMemberTab.cmdInfo = new Button(Strings.memberKickLabel, 3, memberTab);
            ClanMemberTab.cmdDonateLow = new Button(Strings.memberTradeLabel, 4, memberTab);
            ClanMemberTab.cmdDonateHigh = new Button(Strings.memberOptionLabel, 5, memberTab);
            ClanMemberTab.cmdDemote = new Button(Strings.memberPromoteLabel, 6, memberTab);
            ClanMemberTab.cmdPromote = new Button(Strings.memberDemoteLabel, 7, memberTab);
            ClanMemberTab.cmdRemove = new Button(Strings.labelGuard, 10, memberTab);
            tabs.add(clanMemberTab);
            clanChatDialog = new ClanChatDialog(Strings.clanChatTitle, GameScreen2.currentMap.clan.messages);
            tabs.add(clanChatDialog);
            ClanHistoryScreen historyScreen = new ClanHistoryScreen(Strings.clanHistoryTitle, GameScreen2.currentMap.clan.history);
            clanHistoryScreen = historyScreen;
            clanHistoryScreen.firstButton = new Button(Strings.historyFirstLabel, 2, historyScreen);
            clanHistoryScreen.sortButton = new Button(Strings.historySecondLabel, 3, historyScreen);
            clanHistoryScreen.exitButton = new Button(Strings.closeLabel, 4, historyScreen);
            tabs.add(clanHistoryScreen);
            tabScreenC.setTabs(tabs);
        }
    }

    /**
     * Adds a shop tab to tabScreen only when a map is loaded, its level is at least 10, and either
     * Player.tradeCount is positive or the map has chat sells; e.g. level 12 with tradeCount 0 and
     * two chat sells qualifies, while level 9 does not.
     */
    public static void addShopTab() {
        if (GameScreen2.currentMap != null && GameScreen2.currentMap.level >= 10 && (Player.tradeCount > 0 || GameScreen2.currentMap != null && GameScreen2.currentMap.chatSells.size() > 0)) {
            VectorList tabList = tabScreen.tabs;

            // Entries whose holdState is 7 are removed from the tab list before the new ShopPanel
            // is appended.
            for (int i = 0; i < tabScreen.tabs.size(); ++i) {
                ListMenu listMenu;
                if ((listMenu = (ListMenu) tabScreen.tabs.get(i)) != null && listMenu.holdState == 7) {
                    tabScreen.tabs.remove(listMenu);
                }
            }

            // Map id handed to the panel; it stays -1 only without a map, a case the guard above
            // already excludes.
            int i = -1;
            if (GameScreen2.currentMap != null) {
                i = GameScreen2.currentMap.id;
            }

            shopPanel = new ShopPanel(Strings.shopTitle, i);
            shopPanel.initButtons();
            tabList.add(shopPanel);
            tabScreen.setTabs(tabList);
        }
    }

    /**
     * Draws back to front: the current screen, overlayDialog, then one of overlay, active popup or
     * chat, then the speech bubble in camera space, and finally the fade fill and the queued text
     * lines. Any exception silently ends the frame, so a failing layer hides everything that would
     * have been drawn after it.
     */
    public final void paint(Graphics g) {
        try {
            screenGraphics.graphics = g;
            currentScreen.render(screenGraphics);

            // overlayDialog is painted whenever it is set, even beneath an overlay.
            if (overlayDialog != null) {
                overlayDialog.render(screenGraphics);
            }

            // Only one of overlay, popup or chat is drawn, in that order of priority.
            if (overlay != null) {
                overlay.render(screenGraphics);
            } else if (activePopup.active) {
                activePopup.paint(screenGraphics);
            } else if (ChatScreen.open) {
                ChatScreen.getInstance().render(screenGraphics);
            }

            // bubble and bubbleLocal alias speechBubble, and g2 aliases screenGraphics; the camera
            // offset is applied before the visibility check, so it must be undone below whether or
            // not the bubble draws.
            SpeechBubble bubble = speechBubble;
            ScaledGraphics g2 = screenGraphics;
            SpeechBubble bubbleLocal = bubble;
            // Shifts the origin by the negative scroller position and offset, so the bubble sprite
            // draws in world coordinates.
            g2.translate(-MainScreen.fontNormal.position, -MainScreen.fontNormal.offset);
            if (bubbleLocal.visible && bubbleLocal.active) {
                bubbleLocal.sprite.paintEffectsBack(g2);
                bubbleLocal.sprite.render(g2);
                if (bubbleLocal.sprite.speechBubble != null && bubbleLocal.sprite.speechBubble.lines != null) {
                    bubbleLocal.sprite.speechBubble.render(g2);
                }
                bubbleLocal.sprite.paintEffectsFront(g2);
            }

            // Both calls act on the same object; the reset restores the origin and the full-screen
            // clip for the fade and the text.
            resetGraphics(g2);
            resetGraphics(screenGraphics);

            // Screen fade overlay
            if (fadeTimer > 0) {
                // Covers the full screen while fadeTimer is positive; because update shrinks the
                // timer, the cover lasts only a limited number of frames.
                screenGraphics.setColor(0xFF202020);
                screenGraphics.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
            }

            // Draw queued text lines at the bottom of the screen
            for (int i = 0; i < debugLines.size(); i++) {
                String line = (String) debugLines.get(i);
                Font.fontMain.drawString(screenGraphics, line, Config.screenWidth, Config.screenHeight - lineHeight - i * lineHeight, 1);
                Font.fontShadow.drawString(screenGraphics, line, Config.screenWidth - 1, Config.screenHeight - lineHeight - i * lineHeight - 1, 1);
            }

        } catch (Exception e) {
            // Rendering exceptions are ignored
        }
    }

    /**
     * Called once per frame in this order: counters, fade, connection check, message handling,
     * input for one layer, screen update, the follow countdown, then clearing the one-frame
     * pointer flags.
     */
    public final void update() {
        // Wraps after 9999: the step from 9999 to 10000 resets it to 0.
        if (++frameCounter > 9999) {
            frameCounter = 0;
        }

        // Refresh timestamp every 5 frames
        if (frameCounter % 5 == 0) {
            lastTickTime = System.currentTimeMillis();
        }

        // Screen transition fade logic
        if (fadeTimer > 0) {
            // Falls by a tenth of the screen height each frame, e.g. 32 per frame on a 320-pixel
            // screen, so a timer of 320 clears in ten updates; it may end below zero, which paint
            // treats as off.
            fadeTimer -= Config.screenHeight / 10;
        }

        // Runs once each time a connection is established
        if (Connection2.getInstance().isConnected()) {
            // Sends the device info on the first connected frame and re-arms once the connection
            // drops, so every reconnect sends it again.
            if (pointerReady) {
                ServerCommands.getInstance().sendDeviceInfo();
                pointerReady = false;
            }
        } else {
            pointerReady = true;
        }

        messageHandler.resetTimer();

        // Flush pending dispatched messages
        MessageDispatcher.getInstance().flushQueue();

        // Handle input in order: overlay > popup > secondary dialog > chat > main screen
        if (overlay != null) {
            // With an overlay present only the overlay updates; the popup, overlayDialog, chat and
            // the screen's input handling are all skipped for the frame.
            overlay.update();
        } else if (activePopup.active) {
            // The popup animates and reads input only here; keyPressed does not forward raw key
            // codes to popups.
            activePopup.updateAnimation();
            activePopup.updateInput();
        } else if (overlayDialog != null) {
            overlayDialog.update();
        } else if (ChatScreen.open) {
            // Chat screen is open: process input and update panels
            ChatScreen.getInstance().processInput();
            ChatScreen.getInstance().updatePanels();
        } else {
            // Reached only when no overlay, active popup, secondary dialog or chat is present; the
            // screen's own update after this chain runs on every frame regardless.
            currentScreen.processInput();
            currentScreen.updatePanels();
        }

        // Update the current screen
        currentScreen.update();

        // Count down and raise the flag when it reaches 0
        if (GameScreen2.frameCounter > 0 && --GameScreen2.frameCounter == 0) {
            // Fires once, on the update where the counter steps from 1 to 0; a counter that is
            // already 0 is left unchanged.
            GameScreen2.followPlayer = true;
        }

        // Clear per-frame pointer events
        for (int i = 0; i < pointerEventState.length; i++) {
            // Cleared only after the screen has updated, so a lift recorded by onRelease is seen
            // by exactly one update.
            pointerEventState[i] = false;
        }

        // Clear pointer clicked flags
        for (int i = 0; i < pointerClickedState.length; i++) {
            pointerClickedState[i] = false;
        }

        // The speech bubble and background advance every frame, after the input flags are cleared.
        speechBubble.update();
        Background.update();
    }

    public static void setPopupPanel(PopupMenu popup) {
        activePopup = popup;
    }

    // Graphics clipping helpers

    public static void resetGraphics(ScaledGraphics g) {
        // Subtracting the current translation returns the origin to (0,0) whatever was applied
        // before; the clip is then reset to the full screen.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.translate(0, 0);
        g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
    }

    /**
     * Performs the same reset as resetGraphics, then applies the scroller's camera offset,
     * matching the translation paint uses for the speech bubble.
     */
    public static void applyCamera(ScaledGraphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.translate(0, 0);
        g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
        g.translate(-MainScreen.fontNormal.position, -MainScreen.fontNormal.offset);
    }

    // Key event handlers

    public final void keyPressed(int keyCode) {
        // Forwards the raw code to exactly one layer (overlay, overlayDialog, chat, else the
        // current screen), then records it in both keyDownState and keyPressedState at a logical
        // slot; unlisted codes are forwarded but recorded nowhere.
        int key = keyCode;

        // Forward keystroke to the top-most active UI layer
        if (overlay != null) {
            overlay.onStep(key);
        } else if (overlayDialog != null) {
            overlayDialog.onStep(key);
        } else if (ChatScreen.open) {
            ChatScreen.getInstance().onStep(key);
        } else {
            currentScreen.onKeyPressed(key);
        }

        switch (key) {
            case -26:
                keyDownState[19] = true;
                keyPressedState[19] = true;
                return;
            case -7: // Right Soft Key
                keyDownState[13] = true;
                keyPressedState[13] = true;
                return;
            case -6: // Left Soft Key
                keyDownState[12] = true;
                keyPressedState[12] = true;
                return;
            case -5: // Select Key
            // The select key and Enter (10) share slot 5.
            case 10:
                keyDownState[5] = true;
                keyPressedState[5] = true;
                return;
            case -4: // Right (Directional)
                keyDownState[6] = true;
                keyPressedState[6] = true;
                return;
            case -3: // Left (Directional)
                keyDownState[4] = true;
                keyPressedState[4] = true;
                return;
            case -2: // Down (Directional)
                keyDownState[8] = true;
                keyPressedState[8] = true;
                return;
            case -1: // Up (Directional)
                keyDownState[2] = true;
                keyPressedState[2] = true;
                return;
            case 8: // Backspace / Clear
                keyDownState[16] = true;
                keyPressedState[16] = true;
                return;
            case 35: // #
                keyDownState[11] = true;
                keyPressedState[11] = true;
                return;
            case 42: // *
                keyDownState[10] = true;
                keyPressedState[10] = true;
                return;
            case 45: // -
                keyDownState[31] = true;
                keyPressedState[31] = true;
                return;
            case 48: // 0-9
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                // Digits map by subtracting 28: '0' (48) goes to slot 20 and '5' (53) to slot 25,
                // which is why isSelectPressed checks slot 25 and the direction helpers check 22,
                // 24, 26 and 28.
                keyDownState[key - 28] = true;
                keyPressedState[key - 28] = true;
                return;
            case 97: // a
                keyDownState[18] = true;
                keyPressedState[18] = true;
                return;
            case 100: // d
                keyDownState[17] = true;
                keyPressedState[17] = true;
                return;
            case 113: // q
                keyDownState[30] = true;
                keyPressedState[30] = true;
                return;
            case 115: // s
                keyDownState[14] = true;
                keyPressedState[14] = true;
                return;
            case 119: // w
                keyDownState[15] = true;
                keyPressedState[15] = true;
                return;
            case 32: // Space bar
                keyDownState[21] = true;
                keyPressedState[21] = true;
                break;
            default:
                break;
        }
    }

    /**
     * Clears the same slots keyPressed sets, so both arrays drop to false on release even if a
     * screen has not yet consumed the press.
     */
    public final void keyReleased(int keyCode) {
        int key = keyCode;

        switch (keyCode) {
            case -26:
                keyDownState[19] = false;
                keyPressedState[19] = false;
                return;
            case -7: // Right Soft Key
                keyDownState[13] = false;
                keyPressedState[13] = false;
                return;
            case -6: // Left Soft Key
                keyDownState[12] = false;
                keyPressedState[12] = false;
                return;
            case -5: // Select Key
            case 10:
                keyDownState[5] = false;
                keyPressedState[5] = false;
                return;
            case -4: // Right (Directional)
                keyDownState[6] = false;
                keyPressedState[6] = false;
                return;
            case -3: // Left (Directional)
                keyDownState[4] = false;
                keyPressedState[4] = false;
                return;
            case -2: // Down (Directional)
                keyDownState[8] = false;
                keyPressedState[8] = false;
                return;
            case -1: // Up (Directional)
                keyDownState[2] = false;
                keyPressedState[2] = false;
                return;
            case 8: // Backspace / Clear
                keyDownState[16] = false;
                keyPressedState[16] = false;
                return;
            case 35: // #
                keyDownState[11] = false;
                keyPressedState[11] = false;
                return;
            case 42: // *
                keyDownState[10] = false;
                keyPressedState[10] = false;
                return;
            case 48: // 0-9
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                keyDownState[key - 28] = false;
                keyPressedState[key - 28] = false;
                return;
            case 97: // a
                keyDownState[18] = false;
                keyPressedState[18] = false;
                return;
            case 100: // d
                keyDownState[17] = false;
                keyPressedState[17] = false;
                return;
            case 113: // q
                keyDownState[30] = false;
                keyPressedState[30] = false;
                return;
            case 115: // s
                keyDownState[14] = false;
                keyPressedState[14] = false;
                return;
            case 119: // w
                keyDownState[15] = false;
                keyPressedState[15] = false;
                return;
            case 32: // Space bar
                keyDownState[21] = false;
                keyPressedState[21] = false;
                break;
            default:
                break;
        }
    }

    // Input state helpers

    public static void clearPointerState(int index) {
        // Negative indexes are ignored, and an index of 2 or more throws because the arrays hold
        // two pointers; the clicked flag is left as it is.
        if (index < 0) {
            return;
        }
        pointerReleasedState[index] = false;
        pointerPressedState[index] = false;
        pointerDraggingState[index] = false;
        pointerEventState[index] = false;
    }

    /**
     * Clears pointer pressed and released for every slot and every keyPressedState entry, leaving
     * keyDownState untouched.
     */
    public static void clearAllInputs() {
        for (int i = 0; i < pointerReleasedState.length; i++) {
            pointerReleasedState[i] = false;
            pointerPressedState[i] = false;
        }
        for (int i = 0; i < keyPressedState.length; i++) {
            keyPressedState[i] = false;
        }
    }

    /**
     * Performs the same pointer reset as clearAllInputs but consumes only one key slot; key must
     * lie within 0..54 or the array access throws.
     */
    public static void clearKeyPressed(int key) {
        for (int i = 0; i < pointerReleasedState.length; i++) {
            pointerReleasedState[i] = false;
            pointerPressedState[i] = false;
        }
        keyPressedState[key] = false;
    }

    /**
     * Clears pointer press and release and every keyDownState entry, while keeping
     * keyPressedState.
     */
    public static void clearKeyDownStates() {
        for (int i = 0; i < pointerReleasedState.length; i++) {
            pointerReleasedState[i] = false;
            pointerPressedState[i] = false;
        }
        for (int i = 0; i < keyDownState.length; i++) {
            keyDownState[i] = false;
        }
    }

    /**
     * Consumes a single keyDownState slot after clearing pointer press and release.
     */
    public static void clearKeyDown(int key) {
        for (int i = 0; i < pointerReleasedState.length; i++) {
            pointerReleasedState[i] = false;
            pointerPressedState[i] = false;
        }
        keyDownState[key] = false;
    }

    /**
     * Resets every key array and every pointer flag, including the held state and the drag, click
     * and event flags that the narrower helpers leave alone.
     */
    public static void clearAllStates() {
        clearKeyDownStates();
        clearAllInputs();

        for (int i = 0; i < pointerReleasedState.length; i++) {
            pointerReleasedState[i] = false;
            pointerPressedState[i] = false;
        }
        for (int i = 0; i < keyHeldState.length; i++) {
            keyHeldState[i] = false;
        }
        for (int i = 0; i < pointerReleasedState.length; i++) {
            pointerPressedState[i] = false;
            pointerClickedState[i] = false;
            pointerDraggingState[i] = false;
            pointerEventState[i] = false;
        }
    }

    /**
     * Does nothing while connected. Otherwise it clamps the index to the last entry and connects
     * to that host and port; with the one-entry list set by the constructor, a saved index of 2
     * becomes 0.
     */
    public static void connectToServer() {
        if (!Connection2.getInstance().isConnected()) {
            if (serverIndex > serverAddresses.length - 1) {
                serverIndex = (byte) (serverAddresses.length - 1);
            }
            String host = serverAddresses[serverIndex][1];
            int port = serverPorts[serverIndex];
            Connection2.getInstance().connect(host, port);
            // Cleared so a later showGlobalDialog falls back to the default title.
            pendingDialogText = "";
        }
    }

    /**
     * Whole seconds since the epoch, truncated to int.
     */
    public static int getTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    // Touch input helpers

    public static boolean isTapped(int x, int y, int w, int h, int index) {
        // True while the pointer is down, or after it has lifted, if its latest position lies
        // inside the box; the test uses pointer slot 0.
        if (!pointerPressedState[0] && !pointerReleasedState[0]) {
            return false;
        }
        return isPointerIn(x, y, w, h, 0);
    }

    /**
     * Unlike isTapped, this requires a click (a lift with no drag) that update has not yet
     * cleared.
     */
    public static boolean isReleasedIn(int x, int y, int w, int h, int index) {
        if (!pointerClickedState[0]) {
            return false;
        }
        return isPointerIn(x, y, w, h, 0);
    }

    /**
     * Edges are inclusive on both sides, so the box spans w + 1 by h + 1 pixels: with x 10 and w
     * 20, positions 10 through 30 hit.
     */
    public static boolean isPointerIn(int x, int y, int w, int h, int index) {
        if (pointerX[index] >= x && pointerX[index] <= x + w && pointerY[index] >= y && pointerY[index] <= y + h) {
            return true;
        }
        return false;
    }

    /**
     * Select counts from either the select/Enter slot 5 or the digit-5 slot 25.
     */
    public static boolean isSelectPressed() {
        if (!keyDownState[5] && !keyDownState[25]) {
            return false;
        }
        return true;
    }

    /**
     * dir values 0..3 mean right, up, left and down; each checks its arrow slot and the matching
     * keypad-digit slot (arrow slot plus 20). Any other dir returns false.
     */
    public static boolean isDirectionPressed(int dir) {
        switch (dir) {
            case 0: // Right
                if (!keyDownState[6] && !keyDownState[26]) {
                    break;
                }
                return true;
            case 1: // Up
                if (!keyDownState[2] && !keyDownState[22]) {
                    break;
                }
                return true;
            case 2: // Left
                if (!keyDownState[4] && !keyDownState[24]) {
                    break;
                }
                return true;
            case 3: // Down
                if (!keyDownState[8] && !keyDownState[28]) {
                    break;
                }
                return true;
            default:
                break;
        }
        return false;
    }

    public static void clearMenuKey() {
        // Consumes slot 16, which keyPressed sets for code 8.
        keyDownState[16] = false;
    }

    public static void clearSelectKey() {
        // Both select sources are consumed so that neither one retriggers isSelectPressed.
        keyDownState[5] = false;
        keyDownState[25] = false;
    }

    /**
     * Clears the same slot pair that isDirectionPressed reads for dir; any other value does
     * nothing.
     */
    public static void clearDirectionKey(int dir) {
        switch (dir) {
            case 0: // Right
                keyDownState[6] = false;
                keyDownState[26] = false;
                break;
            case 1: // Up
                keyDownState[2] = false;
                keyDownState[22] = false;
                return;
            case 2: // Left
                keyDownState[4] = false;
                keyDownState[24] = false;
                return;
            case 3: // Down
                keyDownState[8] = false;
                keyDownState[28] = false;
                return;
            default:
                break;
        }
    }

    /**
     * The loop matches only when i equals key, so it acts as a bounds-checked lookup: a key
     * outside 0..54 returns false instead of throwing. It is true when the slot is either down or
     * pressed.
     */
    public static boolean isKeyActive(int key) {
        for (int i = 0; i < keyDownState.length; i++) {
            if (i == key && (keyDownState[i] || keyPressedState[i])) {
                return true;
            }
        }
        return false;
    }

    // UI dialog helpers

    public static void setOverlay(BaseComponent value) {
        // Replacing overlay discards whatever overlay was showing; null hands input back to the
        // layers beneath.
        overlay = value;
    }

    /**
     * The stack stops growing at two entries: once it holds two, the top is removed before the new
     * entry is added, so sizes go 0, 1, 2, 2.
     */
    public static void pushScreen(MapObject screen) {
        ScreenEntry entry = new ScreenEntry();
        entry.setScreen(screen);
        if (ScreenEntry.screenStack.size() > 1) {
            ScreenEntry.screenStack.removeAt(ScreenEntry.screenStack.size() - 1);
        }
        ScreenEntry.screenStack.add(entry);
    }

    /**
     * Builds a PvP request dialog, stores it as requestDialog and queues it in the miscRequests
     * list reached through it.
     */
    public static void showMessage(short x, byte y, String text) {
        RequestDialog dialog = new RequestDialog();
        dialog.setPvpRequest(x, y, text);
        requestDialog = dialog;
        requestDialog.miscRequests.add(dialog);
    }

    /**
     * flag is not used, and the message dialog always receives false; the new dialog replaces any
     * current overlay.
     */
    public static void showMessage(String text, int i, Button button, boolean flag) {
        MsgDialog msg = new MsgDialog();
        msg.showMessage(text, i, button, false);
        overlay = msg;
    }

    /**
     * focused is copied onto the dialog, and closeDialog leaves a focused overlay in place.
     */
    public static void showDialog(String text, VectorList list, boolean flag, boolean focused) {
        MsgDialog msg = new MsgDialog();
        BaseComponent overlayLocal = msg;
        msg.showInfo(text, list, flag);
        overlayLocal.focused = focused;
        overlay = overlayLocal;
    }

    public static void showSimpleDialog(String text, boolean flag) {
        // Shows the text with an empty command list; flag is not used.
        showDialog(text, new VectorList("Start_Normal_Only_CmdClose_DiaLog"), true, false);
    }

    /**
     * flag is not used; the text dialog replaces the current overlay.
     */
    public static void showTextDialog(String text, boolean flag) {
        MsgDialog msg = new MsgDialog();
        msg.showText(text, false);
        overlay = msg;
    }

    public static void showOptionDialog(String text, Item item, int i, byte b) {
        MsgDialog msg = new MsgDialog();
        msg.showSellItem(text, item, i, b);
        overlay = msg;
    }

    /**
     * Unlike showOptionDialog, this queues a RequestDialog in sellRequests instead of replacing
     * the overlay.
     */
    public static void showOptionPanel(String text, Item item, int i, byte b) {
        RequestDialog dialog = new RequestDialog();
        dialog.setSellInfo(text, item, i, b);
        requestDialog = dialog;
        requestDialog.sellRequests.add(dialog);
    }

    /**
     * Uses the same sellRequests queue as showOptionPanel but carries an extra command list.
     */
    public static void showOptionPanelWithMenu(String text, Item item, short s, VectorList list) {
        RequestDialog dialog = new RequestDialog();
        dialog.setRequestInfo(text, item, s, list);
        requestDialog = dialog;
        requestDialog.sellRequests.add(dialog);
    }

    public static void showPanelDialog(String text, VectorList list) {
        MsgDialog msg = new MsgDialog();
        msg.showMenu(text, list);
        overlay = msg;
    }

    /**
     * Returns the dialog without installing it as overlay or overlayDialog; the caller decides
     * where it goes.
     */
    public static InputDialog createDialog(String text, Button button, boolean flag, String title, int i) {
        InputDialog dialog = new InputDialog();
        dialog.showMessage(text, button, flag, title, i);
        return dialog;
    }

    public static InputDialog createDialogWithItems(TextEditor[] editors, String text, Button button, String title) {
        InputDialog dialog = new InputDialog();
        dialog.showChoices(editors, text, button, title);
        return dialog;
    }

    public static InputDialog createDialogFromData(String[] strings, short[] shorts, byte[] bytes, String text, short s, String title) {
        InputDialog dialog = new InputDialog();
        dialog.showListDialog(strings, shorts, bytes, text, s, title);
        return dialog;
    }

    /**
     * Does nothing in cheat mode. Otherwise it drops overlay unless that overlay is focused, and
     * it always drops overlayDialog.
     */
    public static void closeDialog(String text) {
        if (InGameHud.cheatMode) {
            return;
        }
        new StringBuffer("--end dialog:  ").append(text).toString();
        if (overlay != null && !overlay.focused) {
            overlay = null;
        }
        overlayDialog = null;
    }

    public static boolean isNoDialogOpen() {
        // Checks popupMenu itself rather than activePopup, together with both overlay layers.
        if (!popupMenu.active && overlay == null && overlayDialog == null) {
            return true;
        }
        return false;
    }

    // Touch event handlers

    public final void onDrag(int x, int y, int p) {
        // Any movement cancels a pending click; the position follows the pointer even before the
        // drag threshold is reached.
        pointerClickedState[0] = false;
        pointerX[0] = x;
        pointerY[0] = y;

        // Only detect drag after moving at least 15 pixels from press point
        if (!pointerDraggingState[0]) {
            // The threshold is 15 pixels on either axis from the press point: from a press at
            // (100,100), (110,114) is not a drag but (100,115) is. Once set, dragging stays true
            // until the next press or release.
            if (GameUtils.abs(pointerX[0] - pointerDownX[0]) >= 15 || GameUtils.abs(pointerY[0] - pointerDownY[0]) >= 15) {
                pointerDraggingState[0] = true;
            }
        }
    }

    /**
     * Starts a new gesture on slot 0, clearing release, drag and click and recording the press
     * point for onDrag; p is not used.
     */
    public final void onPress(int x, int y, int p) {
        pointerPressedState[0] = true;
        pointerReleasedState[0] = false;
        pointerDraggingState[0] = false;
        pointerClickedState[0] = false;
        pointerDownX[0] = x;
        pointerDownY[0] = y;
        pointerX[0] = x;
        pointerY[0] = y;
    }

    /**
     * A lift marks released and event for this frame; the clicked flag set here is cleared by
     * update after one frame.
     */
    public final void onRelease(int x, int y, int p) {
        // Only register a click if the pointer hasn't been dragged
        if (!pointerDraggingState[0]) {
            pointerClickedState[0] = true;
        }
        pointerPressedState[0] = false;
        pointerReleasedState[0] = true;
        pointerDraggingState[0] = false;
        pointerEventState[0] = true;
        pointerX[0] = x;
        pointerY[0] = y;
    }

    /**
     * Uses pendingDialogText only when it is longer than 10 characters, and consumes it then: a
     * 12-character text is shown and cleared, while a 5-character one is kept and the default
     * title shown instead.
     */
    public static void showGlobalDialog() {
        String text = Strings.defaultTitle;
        if (pendingDialogText != null && pendingDialogText.length() > 10) {
            text = pendingDialogText;
            pendingDialogText = "";
        }

        VectorList list = new VectorList("GlobalLogicHandler vec");
        // The game world's skill command is offered everywhere except the main menu, and OK with
        // id 0 is always added last.
        if (currentScreen != mainMenu) {
            list.add(gameWorld.commandSkill);
        }
        list.add(new Button(Strings.okLabel, 0));
        // Shown unfocused, so closeDialog can dismiss it.
        showDialog(text, list, false, false);
    }

    public static boolean isNetworkReady() {
        // Returns TextEditor.editing unchanged; no connection state is consulted.
        if (TextEditor.editing) {
            return true;
        }
        return false;
    }

    public static boolean isKeyboardMode() {
        // True when the device has no pointer input, or when a text editor is active even on a
        // touch device.
        if (hasPointerEvents && !isNetworkReady()) {
            return false;
        }
        return true;
    }

    // Sent with DEVICE_INFO (-116)
    public static int buildNumber = 1;
    /**
     * String.valueOf turns a missing platform property into the text "null" instead of a null
     * reference.
     */
    public static String deviceModel = String.valueOf(System.getProperty("microedition.platform"));
    public static String deviceName = "J2ME";

    public static boolean isDemoMode() {
        return false;
    }

    public static boolean isInMainScreens() {
        // True only while one of the three tab screens is the current screen.
        if (currentScreen != tabScreen && currentScreen != tabScreenB && currentScreen != tabScreenC) {
            return false;
        }
        return true;
    }
}
