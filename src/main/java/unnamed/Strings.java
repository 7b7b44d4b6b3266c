/*
 * Holds the program's UI text as public static fields, grouped by the screen or feature that shows
 * it, plus arrays whose entries are read by position. Every value comes from a static initializer,
 * so all of them are in place once Java initializes the class, which happens on the first "new
 * Strings()" or the first read of any field. The class has no methods and no constructor body.
 * None of the fields is final, so any text can be replaced at run time, and every later reader
 * sees the replacement.
 */
package unnamed;

// The one table of UI text (labels, titles, messages). Filled here; GameCanvas runs "new Strings()" at start-up.
public final class Strings {
    // common buttons
    public static String ok = "OK";
    /**
     * okLabel, labelOk and buttonOk repeat the text of ok but are separate fields: assigning a new
     * string to one leaves the other three unchanged, so changing the word everywhere means
     * setting each of them.
     */
    public static String okLabel = "OK";
    public static String labelOk = "OK";
    public static String buttonOk = "OK";
    public static String cancel = "Cancel";
    public static String cancelLabel = "Cancel";
    public static String labelCancel = "Cancel";
    public static String back = "Back";
    public static String backLabel = "Back";
    public static String labelBack = "Back";
    public static String arrowBack = "<< Back";
    public static String close = "Close";
    public static String closeText = "Close";
    public static String closeLabel = "Close";
    public static String closeBtn = "Close";
    /**
     * id holds button text, the same "Close" as close, closeText, closeLabel and closeBtn, not an
     * identifier.
     */
    public static String id = "Close";
    public static String labelSelect = "Select";
    public static String editLabel = "Edit";
    public static String labelSubMenu = "Options";
    public static String moreText = "More";
    public static String page = "Next page";
    public static String nextLabel = "Next";
    public static String finishLabel = "Finish";
    public static String acceptLabel = "Accept";
    public static String declineLabel = "Decline";
    // CharSelectScreen: exitLabel is on the button that enters the world, startLabel on the one back to login
    public static String startLabel = "Back";
    public static String exitLabel = "Play";
    public static String goText = "Go";
    public static String apply = "Apply";
    public static String use = "Use";
    public static String useLabel = "Use";
    public static String dropLabel = "Drop";
    public static String talk = "Talk";
    public static String hide = "Hide";
    public static String menu = "Menu";
    public static String options = "Options";
    /**
     * CONFIRM, LIST, REGISTER and the other upper-case names are ordinary changeable texts like
     * the lower-case fields, not constants; CONFIRM holds "Close", and both LIST and CHAT_SELL
     * hold "Send".
     */
    public static String CONFIRM = "Close";
    public static String LIST = "Send";
    public static String REGISTER = "Register";
    public static String CHAT_SELL = "Send";
    public static String SLOGAN = "Set slogan";
    public static String DONATE = "Donate";
    public static String DONE = "Done";
    public static String chapDone = "Done";

    // waiting / connection messages
    public static String pleaseWait = "Please wait...";
    public static String waitText = "Please wait...";
    public static String waitingText = "Please wait...";
    public static String loadingMessage = "Press any key to continue";
    public static String waitingMessage = "Waiting for the server...";
    public static String readyMessage = "Loading...";
    public static String requestTimeout = "The server did not answer. Please try again";
    /**
     * connectionTimeout is worded as a yes/no question, while requestTimeout is a plain notice
     * that asks the player to try again.
     */
    public static String connectionTimeout = "Connection lost. Reconnect?";
    public static String promptText = "Please wait...";

    // login screen
    public static String f = "Username";
    public static String g = "Password";
    public static String m = "Play now";
    public static String p = "Play now";
    public static String q = "Login";
    public static String r = "Switch user";
    public static String s = "OK";
    public static String t = "Server";
    public static String u = "Version";
    public static String cy = "1.0";
    public static String bh = "Forgot password";
    public static String bg = "Connecting...";
    public static String ae = "Logging in...";
    public static String aw = "Play without an account? Your progress may be lost";
    /**
     * cR is a 4 by 3 table of four rows with three lines each, so its indexes run from [0][0] to
     * [3][2]; every row is three long at present.
     */
    public static String[][] cR = {
        {"Hello there!", "Nice weather today.", "Shall we go?"},
        {"Welcome!", "Let's go on an adventure!", "I am ready."},
        {"Watch out!", "Take this!", "Not bad!"},
        {"Ha ha!", "Is that all?", "Try again!"}
    };

    // account dialogs
    public static String optionA = "Username";
    public static String optionB = "Password";
    public static String optionC = "Repeat password";
    public static String dialogTitle = "Register";
    public static String dialogText = "Register an account to keep your character";
    public static String dialogTitleSend = "Send";
    public static String EMPTY_USER = "Please enter a username";
    public static String EMPTY_PASS = "Please enter a password";
    public static String PASS_MISMATCH = "The passwords do not match";
    public static String INVALID_USER = "The username may contain only letters and digits";
    public static String INVALID_EMAIL = "Please enter a valid e-mail address";
    public static String INVALID_NUMBER = "Please enter a valid number";
    public static String logoutText = "Do you want to log out?";

    // time (GameUtils): "5 min", "2 h 5 min", "3 days", "just now"
    public static String bS = "days ago";
    public static String bT = "just now";
    /**
     * bU and bV start with a space so that a number can be joined straight to them: 5 + bU gives
     * "5 min ago" and 2 + bV gives "2 h"; bS and bT carry no leading space.
     */
    public static String bU = " min ago";
    public static String bV = " h";

    // world / hud
    public static String zoneLabel = "Zone";
    public static String returnHome = "Return to town";
    public static String reviveHere = "Revive here";
    public static String reviveFull = "Revive with full HP";
    public static String deathInfo = "Info";
    public static String chatHint = "Type a message";
    public static String chatLabel = "Chat";
    public static String levelShort = "Lv";
    public static String levelPrefix = "Lv";
    public static String levelAbbrev = "Lv";
    /**
     * levelShort, levelPrefix, levelAbbrev, prefix and the skill group's levelLabel all hold "Lv"
     * as five separate fields.
     */
    public static String prefix = "Lv";
    public static String clearFlag = "Remove flag";
    public static String flagTitle = "Flag";
    public static String defaultName = "Player";
    public static String defaultChatText = "...";
    public static String defaultTitle = "Notice";
    public static String npcTalkText = "Hello, traveller!";
    public static String npcReleaseText = "Thank you for setting me free!";
    public static String npcAttackText = "Leave me alone!";
    public static String noTargetMessage = "No target selected";
    public static String fullHpMessage = "HP is already full";
    public static String fullMpMessage = "MP is already full";
    public static String selectTitle = "Select a target";
    public static String chooseItem = "Choose an item";
    public static String extraItemsLabel = "More...";
    public static String hudLabel = "Take off";
    public static String listTitle = "Items";
    public static String skillTitle = "Skills";
    public static String menuTitle = "Menu";
    public static String menuTitleCommands = "Commands";
    public static String menuTitleDonate = "Role";
    public static String emptyLabel = "";
    /**
     * quickLabels has nine entries, indexes 0 to 8, from "Register" to "Clan"; reordering them
     * moves each label to another position.
     */
    public static String[] quickLabels = {"Register", "Inventory", "Skills", "Passive", "Quests", "Chat", "Logout", "Settings", "Clan"};

    // main command bar (GameScreen2)
    public static String labelHint = "Tap a place to move there";
    public static String labelMain = "Chat";
    /**
     * The command bar's labelX fields hold texts for other actions than their names: labelItems is
     * "Reconnect", labelSkill "Log out", labelMove "Duel", labelAttack "Clan invite", labelGuard
     * "Equipment", labelSpell "Shop" and labelShop "Join clan"; the text is what the player sees.
     */
    public static String labelItems = "Reconnect";
    public static String labelSkill = "Log out";
    public static String labelMove = "Duel";
    public static String labelAttack = "Clan invite";
    public static String labelGuard = "Equipment";
    public static String labelSpell = "Shop";
    public static String labelShop = "Join clan";
    public static String labelDialog = "Please wait...";
    public static String labelPrompt = "Too few PvP points for a duel";

    // map travel (WorldMap): "Travel to X. Are you sure." / "You are already in, X." / "Go to X for N gold?"
    public static String[] mapPromptTexts = {"Travel to", "Are you sure", "You are already in", "Go to", "for"};
    /**
     * The mapPromptTexts pieces carry no spaces or punctuation: entries 0 and 1 make the travel
     * question, 2 the already-there notice, and 3 and 4 the priced offer, so whoever joins them
     * supplies the spaces, as in "Go to" + " Cave " + "for" + " 50 " + currencyText.
     */
    public static String currencyText = "gold";
    public static String currencyName = "gold";
    /**
     * mapNames has five entries, indexes 0 to 4.
     */
    public static String[] mapNames = {"Town", "Forest", "Cave", "Desert", "Mountain"};

    // inventory tab
    public static String tabInventoryLabel = "Bag";
    public static String inventoryLabel = "Inventory";
    public static String equipTabLabel = "Equipment";
    public static String skillLabel = "Skills";
    public static String passiveLabel = "Passive";
    public static String questLabel = "Quests";
    public static String chestLabel = "Chest";
    public static String clanInventoryLabel = "Clan bag";
    public static String useText = "Use";
    public static String potionText = "Potion";
    public static String actionText = "Action";
    public static String sellText = "Sell";
    public static String autoPotionText = "Auto potion";
    /**
     * addText and removeText are the "On" and "Off" pair of a switch, not add and remove wording.
     */
    public static String addText = "On";
    public static String removeText = "Off";
    public static String slotAddText = "Add to slot";
    public static String slotRemoveText = "Remove from slot";
    public static String describeText = "Describe";
    public static String chestPutText = "Put in chest";
    public static String chestTakeText = "Take from chest";
    public static String useMenuTitle = "Use";
    public static String actionMenuTitle = "Action";
    public static String allText = "All";
    public static String quantityText = "quantity";
    public static String sell = "Sell";
    public static String sellTitle = "Sell";
    public static String sellAllTitle = "Sell all";
    public static String sellLabel = "Sell";

    // item details (Item)
    public static String itemInfoTitle = "About";
    public static String pressLabel = "press";
    public static String keyLabel = "5";
    public static String descriptionTitle = "Description";
    public static String quantityLabel = "Quantity";
    public static String durationWord = "for";
    public static String rankLabel = "Rank";
    public static String partnerPrefix = "Pet";
    public static String turnsPrefix = "Lasts";
    public static String turnsSuffix = "turns";
    public static String footnote = "Cannot be traded";
    public static String progressLabel = "Progress";
    /**
     * jobNames has five entries: index 0 allows every class, and each of indexes 1 to 4 names a
     * single class.
     */
    public static String[] jobNames = {"All classes", "Warrior only", "Mage only", "Archer only", "Priest only"};
    /**
     * statusNames has six entries, indexes 0 to 5.
     */
    public static String[] statusNames = {"", "per second", "per turn", "when hit", "when attacking", "on allies"};
    /**
     * The typeX fields hold clan ranks: typeNone is "Leader", typeHead "Vice leader", typeBody
     * "Elder", typeOther "Member" and typeUnknown "Unknown".
     */
    public static String typeNone = "Leader";
    public static String typeHead = "Vice leader";
    public static String typeBody = "Elder";
    public static String typeUnknown = "Unknown";
    public static String typeOther = "Member";

    // skills (Skill)
    public static String levelLabel = "Lv";
    public static String level2Label = "Required level";
    public static String nextLevelLabel = "Next level";
    public static String durationLabel = "Duration";
    public static String bonusALabel = "Damage";
    public static String bonusCLabel = "Cooldown";
    public static String bonusDLabel = "Mana cost";

    // shop
    public static String shopTitle = "Shop";
    public static String shopLabel = "Shop";
    public static String buyLabel = "Buy";
    public static String cmdLabel = "Close shop";
    // the own shop's buttons (ShopPanel): take the selected item back, open and close the stall; its advert dialog
    public static String takeBackLabel = "Take back";
    public static String startSellLabel = "Start selling";
    public static String stopSellLabel = "Stop selling";
    public static String advertText = "The line your shop calls out";
    public static String buyPrompt = "Buy with";
    public static String emptyShopText = "There is nothing to sell here";
    public static String emptyText = "Empty";
    public static String[] randomMessages = {"Welcome!", "Best prices in town!", "Come and have a look!", "Fresh goods today!"};

    // clan
    public static String clanHomeTitle = "Clan";
    public static String clanMenuTitle = "Clan";
    public static String leaderLabel = "Leader";
    public static String noticeTitle = "Notice";
    public static String noticePrompt = "Enter the clan notice";
    public static String donateTitle = "Donate";
    public static String donatePrompt = "How much gold do you want to donate?";
    public static String cannotDonateMessage = "You cannot donate now";
    public static String cannotDonateOtherMessage = "You cannot donate to another clan";
    public static String clanOneLabel = "Donate";
    public static String clanTwoLabel = "Gold";
    public static String clanThreeLabel = "coin";
    public static String clanFourLabel = "Notice";
    public static String clanMembersLabel = "Members";
    /**
     * The member menu texts sit under names for other actions: memberInviteLabel is "Hand over",
     * memberKickLabel "Role", memberTradeLabel "Vice leader", memberOptionLabel "Elder",
     * memberPromoteLabel "Demote" and memberDemoteLabel "Kick".
     */
    public static String memberInviteLabel = "Hand over";
    public static String memberKickLabel = "Role";
    public static String memberTradeLabel = "Vice leader";
    public static String memberOptionLabel = "Elder";
    public static String memberPromoteLabel = "Demote";
    public static String memberDemoteLabel = "Kick";
    public static String confirmKickPrompt = "Do you want to kick";
    public static String clanChatTitle = "Clan chat";
    public static String clanHistoryTitle = "Clan history";
    public static String historyFirstLabel = "First";
    public static String historySecondLabel = "Last";

    // quests
    public static String questCommandLabel = "Quest";
    public static String questMenuTitle = "Quest";
    public static String questDialogText = "Please wait...";
    public static String questOptionTitle = "Quest reward";
    public static String receivableTitleStart = "Quests";
    public static String receivableTitleEnd = "available";

    // the NPC/player menu's quest entry and the quest states' tags (MapObject)
    public static String resMenu = "Quest";
    /**
     * resLabelA to resLabelD are the four quest-state tags, while resMenu holds the same "Quest"
     * as questCommandLabel and questMenuTitle.
     */
    public static String resLabelA = "Free";
    public static String resLabelB = "Gold";
    public static String resLabelC = "Item";
    public static String resLabelD = "Full";

    // settings
    public static String bmpSettings = "Settings";
    // the section titles over rows 0, 3 and 5 of SettingsScreen
    public static String bmpMusicLabel = "Auto";
    /**
     * By the rows named above, bmpMusicLabel ("Auto") heads rows 0 to 2 of optionIcons, the
     * pick-up filter and the two potion thresholds; bmpSoundLabel heads rows 3 and 4, sound and
     * vibration; and bmpVibrateLabel ("Music") heads row 5.
     */
    public static String bmpSoundLabel = "Sound";
    public static String bmpVibrateLabel = "Music";
    // rows: the pick-up filter (GameScreen2.loaded), the auto-potion HP and MP thresholds, sfx, vibration, music
    public static String[] optionIcons = {"Skip plain gear", "Potion at HP", "Potion at MP", "Sound on", "Vibration on", "Music on"};

    // battle scene (intro)
    public static String[] spriteNames = {"Hero", "Friend", "Dark Lord", "Shadow"};
    /**
     * menuLabels holds the four battle commands, indexes 0 to 3, and attackLabels below also has
     * four names.
     */
    public static String[] menuLabels = {"Attack", "Defend", "Skill", "Run"};
    /**
     * chatLines has eight lines, indexes 0 to 7.
     */
    public static String[] chatLines = {"Where am I?", "I must find the way home.", "You will not pass!",
        "Help, monsters!", "Stay behind me!", "We did it!", "My turn!", "Let's fight!"};
    public static String[] cheerLabels = {"Go, hero!", "Well done!", "Victory!"};
    public static String[] emoteLabels = {"Hmm...", "Ouch!", "Ha!", "?!", "Yes!"};
    public static String[] bossTalkLeft = {"Who dares to enter?", "You will regret this!"};
    public static String[] bossTalkRight = {"Destroy them!", "No mercy!"};
    public static String[] attackLabels = {"Slash", "Strike", "Fireball", "Thunder"};
    /**
     * cheerLabels and idleLabels have three entries each, emoteLabels has five, and bossTalkLeft
     * and bossTalkRight have two each; an index past the end throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String[] idleLabels = {"Come on!", "Is that all?", "Hurry up!"};
    /**
     * endingText is a single line, not an array like the other texts of this scene.
     */
    public static String endingText = "And so the adventure begins...";
}
