/*
 * Runs the in-game heads-up display: each frame it advances timed messages, eases displayed
 * counters toward their targets, turns touches into game actions and draws the stat panel, slot
 * buttons, target panels, battle score bar and message overlays. update() handles the per-frame
 * state. handlePointer() hit-tests every pointer index against the button boxes and calls the
 * current map object on press or release. render() draws everything, using values that update()
 * eased. initControls() must run before handlePointer() or render(), because it sets cellSize,
 * fills buttonPositions and creates the ActionButtons that both of them dereference. Much of the
 * state is static (skillMode, buttonPositions, slotPositions, the enable flags), so other classes
 * read and write the same values.
 */
package unnamed;

import com.team.supertictactoe.Config;

/**
 * Each override here works with the WidgetRenderer base: update() calls super.update() first,
 * render() calls super.render() before the message overlays, handlePointer() starts with
 * super.updatePanels(), and onPointerPress() hands every id to the base after its own switch.
 */
public final class InGameHud extends WidgetRenderer
{
    /**
     * Chat panel state, flipped between 0 and 1 by togglePanel(); at 1, update() scrolls chatPanel
     * by touch and handleTouch() ignores taps over the panel area.
     */
    public byte mode;
    /**
     * Created in initControls() and replaced in the keyboard layout by the configured chat input
     * field.
     */
    public TextEditor slider;
	public static TileSprite focusIcon;

	// status
	public static int selectedSlot = 0;
	/**
	 * When true, render() returns before drawing anything, so the whole HUD disappears; cheat menu
	 * entry 0 toggles it.
	 */
	public static boolean cheatEnabled = false;

	/**
	 * Built only by checkCheatCommand(); their action id 50 and params 0 to 3 are handled in
	 * onPointerPress().
	 */
	private static Button showUiButton;
	private static Button testSkillButton;
	private static Button sysoutButton;
	private static Button showIdButton;

	// notice
	public String noticeText;
	/**
	 * Deadline for the notice text; render() shows noticeText until it passes, and the buff icons
	 * after that.
	 */
	private long noticeUntil;
	/**
	 * Counts down from 10 to 0, one step per render, and is added to the notice x so the text
	 * slides 10 px left into place.
	 */
	private byte noticeFade;

	/**
	 * Touch-layout button positions, all set in initControls(); in keyboard mode only summonX and
	 * summonY get values there, and chatX and chatY come from the chat input row in layoutSlots().
	 */
	private static int fireX;
	private static int fireY;
	private static int skillX;
	private static int skillY;
	private static int petX;
	private static int petY;
	private static int homeX;
	private static int homeY;
	private static int hpX;
	private static int hpY;
	private static int mpX;
	private static int mpY;
	private static int summonX;
	private static int summonY;
	private static int chatX;
	private static int chatY;

	/**
	 * Grid step used by layout and hit boxes: 21 in keyboard mode and 31 in touch mode after
	 * initControls(). handlePointer() sets it to 10 in keyboard mode with pointer input.
	 */
	private static int cellSize;
	private static int iconSize;

	/**
	 * Only indices 1 and 2 are loaded by initControls(), so index 0 of both arrays stays null.
	 */
	public static TileSprite[] attackIcons = new TileSprite[3];
	public static TileSprite[] attackIconsFocus = new TileSprite[3];

	/**
	 * When both this and fireEnabled are true, handlePointer() picks skillMode 2; skillMode 1
	 * clears both and skillMode 2 sets both.
	 */
	public static boolean skillEnabled = true;
	public static boolean fireEnabled = true;
	
	/**
	 * Whether the fire toggle button is hit-tested and drawn; handlePointer() clears it when there
	 * are three or fewer items, when buttons are off and in skillMode 2.
	 */
	private static boolean skillButtonOn = true;
	/**
	 * Flipped by each tap on the fire button; selects skillMode 1 when skillEnabled and
	 * fireEnabled are not both set.
	 */
	private static boolean fireToggle = false;
	
	/**
	 * Gates all touch handling and slot painting; update() clears it while the map object is dead,
	 * and only showControls() sets it back in this class.
	 */
	public static boolean autoAttackEnabled = true;
	public static boolean buttonsEnabled = true;
	
	/**
	 * Recomputed every update(): false while BattleScene.battleEnded is set, and then the menu
	 * button is neither updated nor drawn.
	 */
	private static boolean menuVisible = true;
	private static boolean hudEnabled = true;
	
	/**
	 * Recomputed in update(); when true the special slot is drawn, hit-tested and fires
	 * useSkill(10) on release.
	 */
	public static boolean specialEnabled = false;

	/**
	 * Action buttons whose ids map to the cases in onPointerPress().
	 */
	public static Button hpBarButton;
	public static Button mpBarButton;
	public static Button expBarButton;
	public static Button menuButton;
	
	private static Button chatButton;
	private static Button summonButton;

	/**
	 * Touch buttons positioned in initControls(); pressed flags are set while a pointer holds them
	 * and cleared on release by the pointer that pressed them.
	 */
	private static ActionButton hpSlot;
	private static ActionButton mpSlot;
	private static ActionButton expSlot;
	private static ActionButton petSlot;
	private static ActionButton homeSlot;
	private static ActionButton fireSlot;
	private static ActionButton overpowerSlot;
	private static ActionButton chatButton2;

	/**
	 * Seven x,y pairs filled by layoutSlots(); Player.hotbarSlots and slotPositions get one entry
	 * per pair.
	 */
	public static int[][] buttonPositions = PairArrayFactory.create(7, 2);

	/**
	 * 0 uses the first min(3, activeSlots) hotbar slots plus the exp or pet button; 1 uses hotbar
	 * slots 3 and up; 2 shows only the home and exp buttons.
	 */
	public static byte skillMode = 0;

	/**
	 * One button per buttonPositions entry for the hotbar; slotList holds panelCount buttons used
	 * only in pet mode.
	 */
	public static ActionButton[] slotPositions;
	public static ActionButton[] slotList;

	// close button layout
	private int closeButtonX;
	/**
	 * Close button geometry set in initControls(); the chat hide button is placed from these
	 * values.
	 */
	private int closeButtonY;
	private int closeButtonSize;
	private int closeButtonGap;

	/**
	 * True while any BattleScene fighter or the side target is selected; render() then animates a
	 * marker beside the menu button.
	 */
	private static boolean hudOpen = false;

	/**
	 * Starts at -1 and is set to the pointer index that presses the pet button.
	 */
	public byte selectedIndex;
	/**
	 * Pointer index that last pressed a movement or fire button; selectedItemSlot plays the same
	 * role for skill and slot buttons. A release or move-away unpresses a button only for the
	 * pointer that pressed it, so a second finger elsewhere does not cancel the hold.
	 */
	private int selectedSkillSlot;
	private int selectedItemSlot;
	
	/**
	 * Extra gap between keyboard slots, reserved for key labels; 0 in touch layout, 14 in keyboard
	 * layout.
	 */
	private int labelSpace;
	
	/**
	 * Caps slotCount and the skillMode 0 slot loops; at 0 no hotbar slots are shown or hit-tested.
	 */
	public static int activeSlots = 0;
	/**
	 * Number of keyboard-row slots painted: itemCount in keyboard mode, 3 otherwise, capped by
	 * activeSlots in handlePointer().
	 */
	private int slotCount;
	/**
	 * Set to 4 by layoutSlots(); sizes Player.shortcutSlots and slotList.
	 */
	public static int panelCount = 0;

	/**
	 * Key labels drawn under slots when there is no pointer input; slot i uses entry i.
	 */
	private String[] slotLabels;

	// target
	private static MapObject targetPlayer = null;
	/**
	 * Deadline for the target panel; setTarget() sets it 4000 ms ahead.
	 */
	private static long targetUntil;
	/**
	 * Current x of the target panel's right edge; update() halves its distance to targetBarBaseX
	 * each frame so the panel slides in.
	 */
	private int targetBarX;
	private int targetBarBaseX;

	/**
	 * Top-left of the panel last drawn by paintTargetName().
	 */
	private int panelX;
	private int panelY;

	public static int lastW, lastH;

	// server alert
	private boolean overfication;
	private VectorList alertQueue;
	/**
	 * Current y of the ticker bar, starting below the screen; update() moves it one pixel per
	 * frame toward alertTargetY.
	 */
	private int svAlertY;
	/**
	 * Current x of the ticker text, and widthrest its pixel width.
	 */
	private int refilltest;
	private int widthrest;
	private int alertTargetY;
	/**
	 * End of the pause after the ticker text reaches its resting x.
	 */
	private long alertUntil;
	private Font alertFont;
	private String alertText;
	
	/**
	 * Wrapped lines of the scroll message, dropped when it expires in paintScroll().
	 */
	private String[] scrollLines;
	private int scrollX;
	private int scrollY;
	private int scrollAlign;

	/**
	 * Shared flag for the timed scroll message; scrollUntil is its 2000 ms deadline.
	 */
	private static boolean scrollShown;
	private long scrollUntil;

	// Notify
	private String notifyText;
	/**
	 * Notify text is drawn at notifyX, notifyStartY + notifyOffset; notifyOffset goes from
	 * -notifyStartY to 0 when the text falls in, then turns negative when it leaves upward.
	 */
	private int notifyX;
	private int notifyStartY;
	private int notifyOffset;
	/**
	 * Pixels per update for the notify text, changed by one every second frame to give an
	 * accelerating fall and rise.
	 */
	private int notifyVelocity;
	/**
	 * True while notify messages are queued or showing; cleared when the last one leaves the
	 * screen.
	 */
	private boolean overfication2;
	private long notifyUntil;
	private Font notifyFont;
	private VectorList notifyQueue;

	public static String lastText = "";

	/**
	 * Time before which no further ping is sent; update() pushes it 2000 ms ahead after each ping.
	 */
	public static long suppressUntil;
	/**
	 * When set, pings while dead are held back as long as an overlay dialog is open.
	 */
	public static boolean cheatMode;
	
	/**
	 * Scrollable chat view; the keyboard layout replaces it with one sized above the input field.
	 */
	ScrollPane chatPanel;
	
	// chat
	private boolean chatHidden;
	/**
	 * Chat panel bounds in keyboard layout; panelHeight is a third of the screen height and also
	 * sets the follow-bottom threshold in update().
	 */
	private int chatPanelHeight;
	private int chatPanelX;
	private int chatPanelY;
	private int chatPanelWidth;
	int panelHeight;
	
	/**
	 * Receives the chat panel's scroll position every update while the panel is open, and is
	 * placed at its right edge.
	 */
	private Backdrop minimap;

	/**
	 * Battle whose score bar is drawn; it counts as running only on its own map with state 1.
	 */
	public static TimedRecord activeBattle;

	static
	{
		// unused lookup tables
		int[] mapHex1 = new int[] { 1, 3, 7, 9 };
		int[] mapHex2 = new int[] { 1, 3, 5, 7, 9 };
	}

	/**
	 * Sets the defaults that render() and update() read before any message arrives.
	 */
	public InGameHud()
	{
		// unused lookup tables
		int[] order = new int[4];
		order[0] = 2;
		order[2] = 3;
		order[3] = 1;
		int[] directions = new int[] { 4, 6, 2, 8 };

		noticeText = "";
		selectedIndex = -1;
		labelSpace = 0;
		slotCount = 3;
		// Seven labels, one per buttonPositions entry, so every hotbar index has a key label.
		slotLabels = new String[] { "5", "1", "3", "9", "7", "*", "#" };
		alertQueue = new VectorList("vec_svAlert");
		// The ticker starts 5 px below the bottom edge so its first appearance slides up into
		// view.
		svAlertY = Config.screenHeight + 5;
		alertFont = Font.a;
		alertText = "";
		notifyText = "";
		notifyFont = Font.accentFont;
		notifyQueue = new VectorList("vec_Notify");
		chatPanel = new ScrollPane();
		// chat
		chatHidden = false;
		minimap = new Backdrop();
	}

	// update
	public final void update()
	{
		// The base update runs first, before any HUD state changes this frame.
		super.update();

		// server alert scrolling
		if(overfication) {
			// The ticker moves up one pixel per update until it reaches alertTargetY. When the
			// target is below it (after the queue ran dry), one downward step clears overfication,
			// which ends the ticker; the next showAlert() starts from that position. The text is
			// cleared while the bar moves.
			if(svAlertY > alertTargetY) {
				svAlertY = svAlertY - 1;
				alertText = "";
			} else if(svAlertY < alertTargetY) {
				svAlertY = svAlertY + 1;
				alertText = "";
				overfication = false;
			} else {
				// At rest, the next queued text starts 5 px past the right edge and its width is
				// measured once.
				if(alertQueue.size() > 0 && alertText.equals("")) {
					alertText = (String) alertQueue.get(0);
					alertQueue.removeAt(0);
					refilltest = Config.screenWidth + 5;
					widthrest = alertFont.stringWidth(alertText);
				}
				if(!alertText.equals("")) {

					// widthCheck is where the text stops scrolling in: 10 px from the left, or for
					// text wider than the screen minus 10, far enough left that its end sits 5 px
					// from the right edge. Example: screen 240, text 100 wide: x runs 245, 243,
					// ... down to 9, then waits. Text 300 wide: widthCheck = 240 - 5 - 300 = -65.
					int widthCheck = 10;
					if(widthrest > Config.screenWidth - 10) {
						widthCheck = Config.screenWidth - 5 - widthrest;
					}
					if(refilltest > widthCheck) {
						refilltest = refilltest - 2;
						// While the text is moving in, the pause deadline keeps being pushed
						// ahead, so the 1000 ms pause starts only once the text stops.
						alertUntil = GameCanvas.lastTickTime + 1000L;

					} else if((refilltest <= widthCheck) && GameCanvas.lastTickTime - alertUntil > 0L)
					{
						// After the pause the text moves 4 px per update until its right end
						// passes x 0; then it is dropped, and if nothing is queued the bar is sent
						// back below the screen.
						if(refilltest + widthrest > 0) {
							refilltest = refilltest - 4;
						} else {
							alertText = "";

							if(alertQueue.size() <= 0) {
								alertTargetY = Config.screenHeight + 5;
							}
						}
					}
				}
			}
		}

		// Notify
		if(overfication2)	{
			// A new notify message starts at y 0 (offset = -startY) and falls to startY, at least
			// 15 px, with speed 1. Example: startY 60 gives offset -60, and the speed grows by one
			// every second frame.
			if(notifyQueue.size() > 0 && notifyText.equals("")) {
				notifyText = (String) notifyQueue.get(0);
				notifyQueue.removeAt(0);
				notifyX = Config.halfWidth;
				notifyStartY = ListMenu.contentY - 50;
				if(notifyStartY < 15) {
					notifyStartY = 15;
				}
				notifyOffset = -notifyStartY;
				notifyVelocity = 1;
				notifyUntil = GameCanvas.lastTickTime + 2000L;
			}
			if(!notifyText.equals("")) {
				// Once the 2000 ms hold is over, the speed drops by one every second frame, so the
				// text accelerates upward; it is dropped when its y passes -40, and the notify
				// state ends when the queue is empty.
				if(GameCanvas.lastTickTime - notifyUntil > 0L)	{
					if((notifyStartY + notifyOffset) < -40) {
						notifyText = "";
						if(notifyQueue.size() <= 0) {
							overfication2 = false;
						}
					} else {
						if(GameCanvas.frameCounter % 2 == 0) {
							notifyVelocity--;
						}
						notifyOffset += notifyVelocity;
					}
				} else {
					// While falling, the hold deadline is pushed ahead each step, so the 2000 ms
					// hold counts from landing. The landing step clamps offset and speed to 0
					// instead of overshooting.
					if(notifyOffset != 0 && GameCanvas.frameCounter % 2 == 0) {
						notifyVelocity++;
					}
					
					if((notifyOffset + notifyVelocity) >= 0) {
						notifyOffset = 0;
						notifyVelocity = 0;
					} else {
						notifyUntil = GameCanvas.lastTickTime + 2000L;
						notifyOffset += notifyVelocity;
					}
				}
			}
		}
		
		// The menu button is hidden after a battle ends; when it is not ended, a dead map object
		// also turns off touch controls.
		if(BattleScene.battleEnded) {
			menuVisible = false;
		} else {
			menuVisible = true;
			if(GameScreen2.currentMap != null && GameScreen2.currentMap.isDead) {
				autoAttackEnabled = false;
			}
		}
		
		// keep pinging the server while dead
		if(GameCanvas.currentScreen != GameCanvas.battleScreen) {
			// While the map object is dead outside the battle screen and the map is not reloading,
			// a ping is sent at most every 2000 ms, unless the object is hidden or stunned, or
			// cheatMode is on with an overlay dialog open.
			if(!GameCanvas.tileMap.needsReload) {
				if(GameScreen2.currentMap != null && GameScreen2.currentMap.isDead) {
					if(!GameScreen2.currentMap.isHidden) {
						if(!GameScreen2.currentMap.isStunned) {
							if(!cheatMode || GameCanvas.overlayDialog == null) {
								if(GameCanvas.lastTickTime - suppressUntil > 0L) {
									ServerCommands.getInstance().sendPing();
									suppressUntil = GameCanvas.lastTickTime + 2000L;
								}
							}
						}
					}
				}
			}
		}

		RequestDialog.updateAll(GameCanvas.requestDialog.miscRequests);
		DialogQueue.update();

		// ease the displayed values towards their targets
		int gold = GameScreen2.currentMap != null ? GameScreen2.currentMap.gold : 0;
		// Each counter moves halfway to its target per update and snaps once within 2. The snap is
		// needed because integer halving stalls below the target: 99 toward 100 gives (100 + 99) /
		// 2 = 99 forever. Example from 0 to 100: 50, 75, 87, 93, 96, 98, then 100.
		Player.reserved = (gold + Player.reserved) / 2;
		Player.hpShown = (Player.premiumCurrency + Player.hpShown) / 2;
		
		if(GameUtils.abs(Player.hpShown - Player.premiumCurrency) <= 2) {
			Player.hpShown = Player.premiumCurrency;
		}
		if(GameUtils.abs(Player.reserved - gold) <= 2) {
			Player.reserved = gold;
		}

		Player.xpDisplay = (Player.xpGoal2 + Player.xpDisplay) / 2;
		Player.xpShown = (Player.xpTarget + Player.xpShown) / 2;
		if(GameUtils.abs(Player.xpShown - Player.xpTarget) <= 2) {
			Player.xpShown = Player.xpTarget;
		}
		if(GameUtils.abs(Player.xpDisplay - Player.xpGoal2) <= 2) {
			Player.xpDisplay = Player.xpGoal2;
		}
		
		// A dead target drains 150 ms from its deadline each update so its panel expires sooner;
		// an expired target is dropped, otherwise the panel keeps sliding toward its base x.
		if(targetPlayer != null) {
			if(targetPlayer.isDead) {
				targetUntil -= 150L;
			}
			if(GameCanvas.lastTickTime - targetUntil > 0L) {
				targetPlayer = null;
			} else {

				targetBarX = (targetBarBaseX + targetBarX) / 2;
				if(GameUtils.abs(targetBarX - targetBarBaseX) < 2) {
					targetBarX = targetBarBaseX;
				}
			}
		}

		// The chat panel takes touch scrolling only while it is open.
		if(mode == 1) {
			chatPanel.updateTouch();
			minimap.setScroll(chatPanel.curPos, chatPanel.maxPos);
		}

		// Scroll
		if((chatPanel.curPos > chatPanel.maxPos - panelHeight / 2))	{
			chatHidden = false;
		} else {
			chatHidden = true;
		}

		// hudOpen is recomputed from scratch each update: false unless a fighter pair or the side
		// target is selected.
		boolean hudOpen2 = false;
		if(BattleScene.leftFighter != null && BattleScene.rightFighter != null) {
			if(BattleScene.leftFighter.isSelected || BattleScene.rightFighter.isSelected) {
				hudOpen2 = true;
			}
		}
		if(BattleScene.sideTarget != null) {
			if(BattleScene.sideTarget.isSelected) {
				hudOpen2 = true;
			}
		}
		hudOpen = hudOpen2;
		
		// Outside the battle screen with a map present, the special slot is offered only when not
		// in pet mode, skillMode is 0, GameScreen2.player exists and the map object cannot attack
		// it. In the battle screen or with no map the flag keeps its last value.
		if(GameCanvas.currentScreen != GameCanvas.battleScreen && GameScreen2.currentMap != null) {
			if(!GameScreen2.currentMap.inPetMode && GameScreen2.player != null && skillMode == 0
					&& !GameScreen2.currentMap.canAttack(GameScreen2.player)) {
				specialEnabled = true;
				return;
			}
			specialEnabled = false;
		}
	}

	public final void processInput()
	{
		super.processInput();
	}

	// button press
	public final void handlePointer()
	{
		// Needs GameScreen2.currentMap to be non-null from here on, since it is dereferenced
		// without a check.
		super.updatePanels();

		if(GameScreen2.currentMap.isHidden) {
			return;
		}

		// skillMode is derived each call: both flags set gives 2, otherwise fireToggle picks 1 or
		// 0. Mode 1 then clears both flags and mode 2 sets them, so once both are set later calls
		// stay in mode 2 regardless of fireToggle, while three or fewer items force mode 0 and
		// hide the fire button.
		if(!buttonsEnabled) {
			skillButtonOn = false;
		} else {
			GameScreen2.currentMap.updateLadderFlags();

			if(skillEnabled && fireEnabled) {
				skillMode = 2;
			} else {
				if(fireToggle) {
					skillMode = 1;
				} else {
					skillMode = 0;
				}
			}
			
			if(ItemSlotManager.itemCount <= 3) {
				skillButtonOn = false;
				fireToggle = false;
				skillMode = 0;
			} else {
				skillButtonOn = true;
			}
			
			if(skillMode != 0)
			{
				if(skillMode == 1) {
					skillEnabled = false;
					fireEnabled = false;
				} else {
					skillEnabled = true;
					fireEnabled = true;
					skillButtonOn = false;
				}
			}
			
			// Keyboard mode shows one slot per item, touch mode three; both are capped by
			// activeSlots.
			if(GameCanvas.isKeyboardMode()) {
				slotCount = ItemSlotManager.itemCount;
			} else {
				slotCount = 3;
			}

			if(slotCount > activeSlots) {
				slotCount = activeSlots;
			}
		}
		
		if(GameCanvas.hasPointerEvents) {
			if(autoAttackEnabled) {
				if(GameCanvas.isKeyboardMode()) {
					// Shrinks the hit-box width used below; nothing in this method restores 21
					// afterward.
					cellSize = 10;
				}
				
				// Each pointer index is processed on its own: map taps first via handleTouch(),
				// then press or drag hit tests, then click (release) handling. Boxes extend 15 px
				// left and 5 px up of a button. With cellSize 31 and iconSize 21 they are 61 by 31
				// px, or 61 by 51 for the up, down and special buttons.
				for(int i1 = 0; i1 < GameCanvas.pointerPressedState.length; i1++) {
					handleTouch(i1);

					if(GameCanvas.pointerPressedState[i1] || GameCanvas.pointerDraggingState[i1]) {
						// Up and down repeat their map call on every call while held, not once per
						// press.
						if(GameCanvas.isPointerIn(hpX - 15, hpY - 5, cellSize + 30, iconSize + 10 + 20, i1)) {
							selectedSkillSlot = i1;
							hpSlot.pressed = true;
							GameScreen2.currentMap.moveUp();
						} else {
							if(i1 == selectedSkillSlot) {
								hpSlot.pressed = false;
							}
						}
						
						if(GameCanvas.isPointerIn(mpX - 15, mpY - 5, cellSize + 30, iconSize + 10 + 20, i1)) {
							selectedSkillSlot = i1;
							mpSlot.pressed = true;
							GameScreen2.currentMap.moveDown();
						} else {
							if(i1 == selectedSkillSlot) {
								mpSlot.pressed = false;
							}
						}
						
						// Pressing the special slot only marks it; the skill fires on release
						// below.
						if(specialEnabled) {
							if(GameCanvas.isPointerIn(summonX - 15, summonY - 5, cellSize + 30, iconSize + 10 + 20, i1)) {
								selectedItemSlot = i1;
								overpowerSlot.pressed = true;
							} else {
								if(i1 == selectedItemSlot) {
									overpowerSlot.pressed = false;
								}
							}
						}
						
						if(skillButtonOn) {
							// clearPointerState stops a held finger from toggling again on the
							// next call, so one tap flips fireToggle once.
							if(GameCanvas.isPointerIn(fireX - 15, fireY - 5, cellSize + 30, iconSize + 10, i1)) {
								selectedSkillSlot = i1;
								fireToggle = !fireToggle;
								GameCanvas.clearPointerState(i1);
								fireSlot.pressed = true;
							} else {
								if(i1 == selectedSkillSlot) {
									fireSlot.pressed = false;
								}
							}
						}
						
						if(buttonsEnabled) {
							// In pet mode the four slotList buttons replace the normal slots; they
							// only mark pressed here and cast on release.
							if(GameScreen2.currentMap.inPetMode) {
								for(int oi = 0; oi < panelCount; oi++) {
									if(GameCanvas.isPointerIn(slotList[oi].x - 15, slotList[oi].y - 5, cellSize + 30, iconSize + 10, i1)) {
										selectedItemSlot = i1;
										slotList[oi].pressed = true;
									} else { 
										if(i1 == selectedItemSlot) {
											slotList[oi].pressed = false;
										}
									}
								}
							} else if(skillMode == 0) {
								// The exp button shows when fireEnabled is set and the pet button
								// otherwise; both call useSkill(0) on every call while held.
								if(fireEnabled) {
									if(GameCanvas.isPointerIn(skillX - 15, skillY - 5, cellSize + 30, iconSize + 10, i1)) {
										selectedItemSlot = i1;
										expSlot.pressed = true;
										GameScreen2.currentMap.useSkill(0);
									} else {
										if(i1 == selectedItemSlot) {
											expSlot.pressed = false;
										}
									}
								} else {
									if(GameCanvas.isPointerIn(petX - 15, petY - 5, cellSize + 30, iconSize + 10, i1)) {
										selectedItemSlot = i1;
										petSlot.pressed = true;
										selectedIndex = (byte) i1;
										GameScreen2.currentMap.useSkill(0);
									} else {
										if(i1 == selectedItemSlot) {
											petSlot.pressed = false;
										}
									}
								}

								int count = 3;
								if(activeSlots < 3) {
									count = activeSlots;
								}

								// Slot 0 acts as the home button when skillEnabled is set: it
								// turns on attack mode instead of marking its own slot button.
								for(int i2 = 0; i2 < count; i2++) {
									if(GameCanvas.isPointerIn(buttonPositions[i2][0] - 15, buttonPositions[i2][1] - 5, cellSize + 30, iconSize + 10, i1)) {
										selectedItemSlot = i1;
										if(i2 == 0) {
											if(skillEnabled) {
												GameScreen2.currentMap.setAttackMode(true);
												homeSlot.pressed = true;
											} else {
												slotPositions[i2].pressed = true;
											}
										} else {
											slotPositions[i2].pressed = true;
										}
										// With no GameScreen2.player, touching a slot whose
										// template reports readyResult false first calls
										// findTarget(false).
										if(GameScreen2.player == null) {
											ItemSlotManager slot;
											if((slot = Player.hotbarSlots[i2]).template != null) {
												if(slot.template.readyResult == false) {
													GameScreen2.currentMap.findTarget(false);
												}
											}
										}
									} else {
										if(i1 == selectedItemSlot) {
											if(i2 == 0) {
												if(skillEnabled) {
													homeSlot.pressed = false;
												} else {
													slotPositions[i2].pressed = false;
												}
											} else {
												slotPositions[i2].pressed = false;
											}
										}
									}
								}

							} else if(skillMode == 1) {

								// Mode 1 covers hotbar indices 3 up to the end of
								// Player.hotbarSlots, whatever activeSlots is.
								for(int i2 = 3; i2 < Player.hotbarSlots.length; i2++) {

									if(GameCanvas.isPointerIn(buttonPositions[i2][0] - 15, buttonPositions[i2][1] - 5, cellSize + 30, iconSize + 10, i1)) {
										selectedItemSlot = i1;
										if(GameScreen2.player == null) {
											ItemSlotManager slot;
											if((slot = Player.hotbarSlots[i2]).template != null) {
												if(slot.template.readyResult == false) {
													GameScreen2.currentMap.findTarget(false);
												}
											}
										}
										slotPositions[i2].pressed = true;
									} else {
										if(i1 == selectedItemSlot) {
											slotPositions[i2].pressed = false;
										}
									}
								}
		
							} else if(skillMode == 2) {
								if(GameCanvas.isPointerIn(skillX - 15, skillY - 5, cellSize + 30, iconSize + 10, i1)) {
									
									selectedItemSlot = i1;
									expSlot.pressed = true;
									GameScreen2.currentMap.useSkill(0);
									
								} else {
									if(i1 == selectedItemSlot) {

										expSlot.pressed = false;
									}
								}
								if(GameCanvas.isPointerIn(homeX - 15, homeY - 5, cellSize + 30, iconSize + 10, i1)) {
									
									selectedItemSlot = i1;
									homeSlot.pressed = true;
									GameScreen2.currentMap.setAttackMode(true);
									
								} else {
									if(i1 == selectedItemSlot) {

										homeSlot.pressed = false;
									}
								}
							}
						}
					}
					
					// A click ends a press: buttons held by this pointer are released and slot
					// actions fire only if this same pointer pressed them.
					if(GameCanvas.pointerClickedState[i1]) {
						if(i1 == selectedSkillSlot) {
							hpSlot.pressed = false;
							mpSlot.pressed = false;
							if(skillButtonOn) {
								fireSlot.pressed = false;
							}
						}
						
						// The special skill fires only when the release lands on the button and
						// came from the pointer that pressed it.
						if(specialEnabled) {
							if(GameCanvas.isPointerIn(overpowerSlot.x - 15, overpowerSlot.y - 5, cellSize + 30, iconSize + 10, i1)) {
								if(i1 == selectedItemSlot) {
									GameScreen2.currentMap.useSkill(10);
									overpowerSlot.pressed = false;
								}
							}
						}
						
						if(buttonsEnabled) {
							if(GameScreen2.currentMap.inPetMode) {
								for(int oi = 0; oi < panelCount; oi++) {
									if(GameCanvas.isPointerIn(slotList[oi].x - 15, slotList[oi].y - 5, cellSize + 30, iconSize + 10, i1)) {
										if(i1 == selectedItemSlot) {
											GameScreen2.currentMap.castSkill(oi);
											slotList[oi].pressed = false;
										}
									}
								}
							} else if(skillMode == 0) {
								if(fireEnabled) {
									if(i1 == selectedItemSlot) {
										expSlot.pressed = false;
									}
								} else {
									if(i1 == selectedItemSlot) {
										petSlot.pressed = false;
									}
								}
								
								int count = 3;
								if(activeSlots < 3) {
									count = activeSlots;
								}

								// Walks the normal slots on release; only the pressing pointer
								// acts. Inside the box, slot 0 in home mode just unpresses
								// homeSlot, and any other slot calls useSkill(i2) and then
								// unpresses its button. Outside the box, slot 0 in home mode
								// unpresses homeSlot and other slots unpress their own button.
								for(int i2 = 0; i2 < count; i2++) {
									if(GameCanvas.isPointerIn(buttonPositions[i2][0] - 15, buttonPositions[i2][1] - 5, cellSize + 30, iconSize + 10, i1)) {
										if(GameScreen2.player == null) {
											ItemSlotManager slot;
											if((slot = Player.hotbarSlots[i2]).template != null) { 
												if(slot.template.readyResult == false) {
													GameScreen2.currentMap.findTarget(false);
												}
											}
										}
										if(i1 != selectedItemSlot) {
											continue;
										}

										if(i2 == 0) {
											if(skillEnabled) {
												homeSlot.pressed = false;
												continue;
											}
											GameScreen2.currentMap.useSkill(i2);
										} else {
											GameScreen2.currentMap.useSkill(i2);
										}
									} else {
										if(i1 != selectedItemSlot) {
											continue;
										}

										if(i2 == 0) {
											if(skillEnabled) {
												homeSlot.pressed = false;
												continue;
											}
											slotPositions[i2].pressed = false;
											continue;
										}
									}
									slotPositions[i2].pressed = false;
								}
							} else if(skillMode == 1) {
								// In mode 1, a release from the pressing pointer fires the slot
								// under it and unpresses every slot from index 3 up.
								if(i1 == selectedItemSlot) {
									for(int i2 = 3; i2 < Player.hotbarSlots.length; i2++) {
										if(GameCanvas.isPointerIn(buttonPositions[i2][0] - 15, buttonPositions[i2][1] - 5, cellSize + 30, iconSize + 10, i1)) {
											if(GameScreen2.player == null) {
												ItemSlotManager slot;
												if((slot = Player.hotbarSlots[i2]).template != null) { 
													if(slot.template.readyResult == false) {
														GameScreen2.currentMap.findTarget(false);
													}
												}
											}
											GameScreen2.currentMap.useSkill(i2);
										}

										slotPositions[i2].pressed = false;
									}
								}
							} else if(skillMode == 2) {
								// Mode 2 releases only unpress the buttons; their actions already
								// ran while held.
								if(GameCanvas.isPointerIn(skillX - 15, skillY - 5, cellSize + 30, iconSize + 10, i1)) {
									if(i1 == selectedItemSlot) {
										expSlot.pressed = false;
									}
								}
								if(GameCanvas.isPointerIn(homeX - 15, homeY - 5, cellSize + 30, iconSize + 10, i1)) {
									if(i1 == selectedItemSlot) {
										homeSlot.pressed = false;
									}
								}
							}
						}
					}
				}
			}
			
			// The summon button is updated only while energy covers its cost, so it cannot be
			// triggered below that.
			if(menuVisible) {
				menuButton.update();
			}
			if(GameScreen2.currentMap.energy >= GameScreen2.currentMap.energyCost) {
				summonButton.update();
			}
		}
	}

	/**
	 * Returns true and opens a four-entry debug popup when msg matches the fixed command string,
	 * false otherwise. The entries use action id 50 with params 0 to 3, which onPointerPress()
	 * toggles. msg must not be null, since compareTo is called on it.
	 */
	public static boolean checkCheatCommand(String msg) {
		if(msg.compareTo("/taonamnamstttla") == 0) {
			VectorList menu = new VectorList();
			showUiButton = new Button("Show UI", 50, 0, GameScreen2.effects);
			menu.add(showUiButton);
			testSkillButton = new Button("Test Skill", 50, 1, GameScreen2.effects);
			menu.add(testSkillButton);
			sysoutButton = new Button("Sysout", 50, 2, GameScreen2.effects);
			menu.add(sysoutButton);
			showIdButton = new Button("Show ID", 50, 3, GameScreen2.effects);
			menu.add(showIdButton);
			GameCanvas.popupMenu.open(menu, 2, "Admin Cheat", true);

			return true;
		} else {
			return false;
		}
	}

	public final void render(ScaledGraphics gfx) {
		if(cheatEnabled) {
			return;
		}

		// Graphics state is reset before drawing; like handlePointer, this needs a non-null
		// current map.
		GameCanvas.resetGraphics(gfx);

		if(GameScreen2.currentMap.isHidden) {
			return;
		}

		// When the quick menu is open, left-edge panels shift right past its right edge.
		int offsetX = 0;
		if(GameCanvas.quickMenu.active) {
			offsetX += GameCanvas.quickMenu.x + GameCanvas.quickMenu.width;
		}
		
		// The stat panel is hidden while the current map's battle is running.
		if(!isBattleActive() && hudEnabled) {
			Font font = Font.statFont;

			// skill charge gauge
			gfx.setColor(-2982612);
			// 27 by 17 gauge box. The fill grows from the bottom, drawn at y 18 - fill.
			gfx.fillRect(offsetX + 1, 1, 27, 17);
			
			int fill;
			if(GameScreen2.currentMap.isBarVisible)	{
				gfx.setColor(-1685698);
				// While casting, the fill is secondsLeft * 17 / (castDuration / 10), clamped to
				// 0..17. Example: castDuration 100, 5 s left gives 5 * 17 / 10 = 8.
				int secondsLeft = GameUtils.abs((int) ((GameScreen2.currentMap.castEndTime - GameCanvas.lastTickTime) / 1000L));
				fill = secondsLeft * 17 / (GameScreen2.currentMap.castDuration / 10);
				if(fill <= 0) {
					fill = 0;
				} else if(fill > 17) {
					fill = 17;
				}
			} else {
				// Otherwise the fill shows energy: smoothX * 17 / energyCost, blinking between two
				// colours (7 of every 15 frames) once energy covers the cost. Example: 50 of 100
				// gives 8.
				if(GameScreen2.currentMap.smoothX >= GameScreen2.currentMap.energyCost) {
					if(GameCanvas.frameCounter % 15 < 7) {
						gfx.setColor(-1685698);
					} else {
						gfx.setColor(-2436002);
					}
				} else {
					gfx.setColor(-2436002);
				}
				fill = GameScreen2.currentMap.smoothX * 17 / GameScreen2.currentMap.energyCost;
				if(fill <= 0) {
					fill = 0;
				} else if(fill > 17) {
					fill = 17;
				}
			}

			gfx.fillRect(offsetX + 1, 1 + 17 - fill, 27, fill);

			// exp bar
			gfx.setColor(-13990400);
			gfx.fillRect(offsetX + 10, 21, 48, 9);
			// statExp holds hundredths of a percent: /100 is the whole percent and %100 the
			// fraction. Example: 4567 gives a bar of 45 * 48 / 100 = 21 px and a label built from
			// "Lv.", the level, "+45", the two-digit fraction and "%".
			if((GameScreen2.currentMap.statExp / 100) > 0) {
				int expWidth = (GameScreen2.currentMap.statExp / 100) * 48 / 100;
				if(expWidth <= 0) {
					expWidth = 1;
				} else if(expWidth > 48) {
					expWidth = 48;
				}

				gfx.setColor(-8329666);
				gfx.fillRect(offsetX + 10, 21, expWidth, 9);
			}

			String expFraction = Player.formatTwoDigits((byte) (GameScreen2.currentMap.statExp % 100));

			// hp mp
			int barWidth = GameImage.getScaledWidth(WidgetRenderer.arrowSprite.image);
			int barHeight = GameImage.getScaledHeight(WidgetRenderer.arrowSprite.image) / 2;
			gfx.drawImage(WidgetRenderer.buttonSprite, offsetX, 0, 0);
			
			// Two layers per bar: the checkSprite layer at displayHp width, then the arrowSprite
			// layer at hpTarget width drawn over it. Each is clamped to 1..barWidth. Example:
			// barWidth 60, hpMax 200, displayHp 150 gives 45 px.
			if(GameScreen2.currentMap.displayHp > 0) {
				int delayed = 0;
				// A zero max leaves the width at 0, which the clamp raises to 1.
				if(GameScreen2.currentMap.hpMax > 0) {
					delayed = GameScreen2.currentMap.displayHp * barWidth / GameScreen2.currentMap.hpMax;
				}
				if(delayed <= 0) {
					delayed = 1;
				} else if(delayed > barWidth) {
					delayed = barWidth;
				}
				gfx.drawRegion(WidgetRenderer.checkSprite, 0, 0, delayed, barHeight, 0, offsetX + 29, 3, 0);

				int current = 0;
				if(GameScreen2.currentMap.hpMax > 0) {
					current = GameScreen2.currentMap.hpTarget * barWidth / GameScreen2.currentMap.hpMax;
				}
				if(current <= 0) {
					current = 1;
				} else if(current > barWidth) {
					current = barWidth;
				}
				gfx.drawRegion(WidgetRenderer.arrowSprite, 0, 0, current, barHeight, 0, offsetX + 29, 3, 0);
			}

			if(GameScreen2.currentMap.displayMp > 0) {
				int delayed = 0;
				if(GameScreen2.currentMap.mpMax > 0) {
					delayed = GameScreen2.currentMap.displayMp * barWidth / GameScreen2.currentMap.mpMax;
				}
				if(delayed <= 0) {
					delayed = 1;
				} else if(delayed > barWidth) {
					delayed = barWidth;
				}
				gfx.drawRegion(WidgetRenderer.checkSprite, 0, barHeight, delayed, barHeight, 0, offsetX + 29, 3 + 3 + barHeight, 0);

				int current = 0;
				if(GameScreen2.currentMap.mpMax > 0) {
					current = GameScreen2.currentMap.mpTarget * barWidth / GameScreen2.currentMap.mpMax;
				}
				if(current <= 0) {
					current = 1;
				} else if(current > barWidth) {
					current = barWidth;
				}
				gfx.drawRegion(WidgetRenderer.arrowSprite, 0, barHeight, current, barHeight, 0, offsetX + 29, 3 + 3 + barHeight, 0);
			}

			font.drawString(gfx, new StringBuffer().append(GameScreen2.currentMap.hpTarget).toString(), offsetX + 15, 2, 2);
			font.drawString(gfx, new StringBuffer().append(GameScreen2.currentMap.mpTarget).toString(), offsetX + 15, 10, 2);
			font.drawString(gfx, new StringBuffer("Lv.").append(GameScreen2.currentMap.level).append((GameScreen2.currentMap.statExp / 100) >= 0 ? "+" : "")
					.append((GameScreen2.currentMap.statExp / 100)).append(expFraction).append("%").toString(), offsetX + 34, 22, 2);

			// notice text, or the buff icons when there is none
			if(GameCanvas.lastTickTime - noticeUntil <= 0L) {
				// Within the notice time the text slides in; otherwise the hp and mp buff icons
				// blink between frame pairs 0/1 and 2/3, switching when frameCounter % 17 passes
				// 10.
				if(noticeFade > 0) {
					noticeFade -= 1;
				} else {
					noticeFade = 0;
				}
				font.drawString(gfx, noticeText, offsetX + 65 + noticeFade, 22, 0);
			} else {
				int iconY = 21;
				if(Player.buffHpTotal > 0) {
					int frame = GameCanvas.frameCounter % 17 > 10 ? 0 : 1;
					WidgetRenderer.chipTiles.drawFrameSimple(frame, offsetX + 65, iconY, 0, gfx);
				}

				if(Player.buffMpTotal > 0) {
					int frame = GameCanvas.frameCounter % 17 > 10 ? 2 : 3;
					WidgetRenderer.chipTiles.drawFrameSimple(frame, offsetX + 65 + 11, iconY, 0, gfx);
				}
			}

			// One icon per map particle in a row under the exp bar, each frameWidth + 1 apart,
			// with an overlay animation that advances every 4 frames.
			for(int i = 0; i < GameScreen2.currentMap.particles.size(); i++) {
				Particle effect = (Particle) GameScreen2.currentMap.particles.get(i);
				int x = offsetX + 10 + i * (WidgetRenderer.knobTiles.frameWidth + 1);
				int y = 20 + WidgetRenderer.knobTiles.frameHeight;
				WidgetRenderer.knobTiles.drawFrameSimple(effect.type, x, y, 0, gfx);
				WidgetRenderer.pipTiles.drawFrameSimple(GameCanvas.frameCounter / 4 % WidgetRenderer.pipTiles.frameCount, x, y, 0, gfx);
			}

			// With the quick menu open the zone label reads map name, zone label and zone number.
			// With no map name it falls back to zone label and number, or to nothing for a
			// negative zone.
			if(GameCanvas.quickMenu.active) {
				String zoneText = new StringBuffer(String.valueOf(TileMap.getItemName(GameCanvas.tileMap.mapId))).append(" - ").append(Strings.zoneLabel).append(" ").append(GameScreen2.currentMap.zone).toString();
				if(TileMap.getItemName(GameCanvas.tileMap.mapId) == null || TileMap.getItemName(GameCanvas.tileMap.mapId).equals("")) {
					if(GameScreen2.currentMap.zone >= 0) {
						zoneText = new StringBuffer(String.valueOf(Strings.zoneLabel)).append(" ").append(GameScreen2.currentMap.zone).toString();
					} else {
						zoneText = "";
					}
				}

				if(GameCanvas.gameWorld.topPanel == null) {
					int boxWidth = Font.zoneFont.stringWidth(zoneText) + 4 + 10;
					int boxHeight = Font.zoneFont.getHeight() + 4 + 10;
					int boxX = offsetX;
					// The zone box sits on the bottom edge, raised above the ticker bar while the
					// ticker is active.
					int boxY = Config.screenHeight - boxHeight - (overfication ? alertFont.getHeight() + 2 : 0);
					WidgetRenderer.drawFrame(gfx, boxX, boxY, boxWidth, boxHeight, true);
					Font.titleFont.drawString(gfx, zoneText, boxX + boxWidth / 2, boxY + 8, 2);
				}
			}
		}

		// Preferred score bar width; paintBattleBar() raises it to its minimum.
		int battleWidth = 250;
		if(GameCanvas.smallScreen) {
			battleWidth = 100;
		}

		paintBattleBar(gfx, offsetX + Config.screenWidth / 2, 0, battleWidth);
		// Slot controls need visible controls and touch controls enabled; the up, down and fire
		// buttons exist only in the touch layout.
		if(isControlsVisible() && autoAttackEnabled) {
			paintSkillSlots(gfx);

			if(!GameCanvas.isKeyboardMode() || GameCanvas.currentScreen != GameCanvas.gameWorld) {
				if(!GameCanvas.isKeyboardMode()) {
					hpSlot.paint(gfx);
					mpSlot.paint(gfx);
					if(skillMode != 2 && skillButtonOn && !GameScreen2.currentMap.inPetMode) {
						fireSlot.paint(gfx);
					}
				}
			}

			if(specialEnabled) {
				overpowerSlot.paint(gfx);
				// Key label "0" for the special slot appears only without pointer input: 22 px
				// below the button in keyboard mode, 8 px above it otherwise.
				int labelOffset = GameCanvas.isKeyboardMode() ? 22 : -8;
				if(!GameCanvas.hasPointerEvents) {
					Font.keyLabelFont.drawString(gfx, "0", overpowerSlot.x + overpowerSlot.width / 2, overpowerSlot.y + labelOffset, 2);
				}
			}
		}

		// Pet-mode slots are drawn outside the visibility check above; paintItemSlots() checks its
		// own flags.
		paintItemSlots(gfx);
		if(isControlsVisible() && menuVisible) {
			menuButton.drawIconState(gfx, menuButton.posX, menuButton.posY, 1);
			if(hudOpen) {
				WidgetRenderer.rowTiles.drawFrameAt(GameCanvas.frameCounter / 6 % WidgetRenderer.rowTiles.frameCount, menuButton.posX + QuickMenu.triangleIcon.frameWidth - 2, menuButton.posY + QuickMenu.triangleIcon.frameHeight / 2, 0, 17, gfx);
			}
		}

		// The top-right area shows one thing, first match wins: the scroll message, then request
		// dialogs, the dialog queue, the selected-object bar, the target panel, and finally the
		// counter panel. The selected bar moves down 20 px when a dialog is also shown.
		if(!isBattleActive()) {
			if(scrollShown) {
				paintScroll(gfx);
			} else if(GameCanvas.currentScreen == GameCanvas.gameWorld) {
				if(GameCanvas.requestDialog.miscRequests.size() > 0) {
					RequestDialog.drawAll(gfx, GameCanvas.requestDialog.miscRequests);
					if(GameCanvas.tileMap.isSpecialTile()) {
						paintSelectedHp(gfx, 20);
					}
				} else if(DialogQueue.queue.size() > 0) {
					DialogQueue.drawQueue(gfx);
					if(GameCanvas.tileMap.isSpecialTile()) {
						paintSelectedHp(gfx, 20);
					}
				} else if(GameCanvas.tileMap.isSpecialTile()) {
					paintSelectedHp(gfx, 0);
				} else if(targetPlayer != null) {
					// target name and hp bar
					if(targetPlayer != null && GameCanvas.currentScreen == GameCanvas.gameWorld) {
						// Target panel: endTiles frame 1 is the frame and frame 0 the fill,
						// clipped from the right so the bar shrinks toward the right edge. Width
						// is at least 5 px.
						int frameWidth = WidgetRenderer.endTiles.frameWidth;
						int barX = targetBarX - frameWidth;
						int frameHeight = WidgetRenderer.endTiles.frameHeight;
						int barY = frameHeight + 10;
						WidgetRenderer.endTiles.drawFrameAt(1, barX, barY, 0, 0, gfx);
						if(targetPlayer.displayHp > 0) {
							int hpWidth = targetPlayer.displayHp * frameWidth / targetPlayer.hpMax;
							if(hpWidth <= 5) {
								hpWidth = 5;
							} else if(hpWidth > frameWidth) {
								hpWidth = frameWidth;
							}

							int hpPercent = targetPlayer.displayHp * 100 / targetPlayer.hpMax;
							gfx.setClip(barX + frameWidth - hpWidth, barY, hpWidth, frameHeight);
							boolean visible = true;
							// blink when low
							if(hpPercent < 30) {
								// Below 30% hp the fill shows 10 of every 17 frames. Example: 250
								// of 1000 hp, frame 80 wide: 20 px, 25%, blinking.
								visible = GameCanvas.frameCounter % 17 < 10;
							}
							if(visible) {
								WidgetRenderer.endTiles.drawFrameAt(0, barX, barY, 0, 0, gfx);
							}

							GameCanvas.resetGraphics(gfx);
						}
						
						// A name narrower than the frame is drawn with anchor 2 at the frame's
						// middle; a wider one with anchor 1 at targetBarX.
						int nameX = targetBarX;
						int anchor = 1;
						if(WidgetRenderer.getFont(targetPlayer.levelColorType(), 0).stringWidth(targetPlayer.name) < WidgetRenderer.endTiles.frameWidth) {
							nameX = barX + WidgetRenderer.endTiles.frameWidth / 2;
							anchor = 2;
						}
						
						WidgetRenderer.getFont(targetPlayer.levelColorType(), 0).drawString(gfx, targetPlayer.name, nameX, 2, anchor, Font.defaultFont);
						paintTargetBars(gfx, targetPlayer, targetBarX - 2, 22);
					}
				} else {
					paintTargetName(gfx, Font.statFont);
				}
			} else {
				paintTargetName(gfx, Font.statFont);
			}

			HudStrip.draw(gfx, WidgetRenderer.buttonSprite.getScaledWidth() + 3 + offsetX, 0);
		}

		// Base widgets draw after the HUD panels; the scroll, ticker and notify overlays then draw
		// after them, on top.
		super.render(gfx);

		if(scrollShown) {
			paintScroll(gfx);
		} 
		
		// The ticker bar spans the full width at svAlertY, one font height plus 2 tall, with the
		// text at its scrolling x.
		if(overfication) {
			gfx.setColor(-14671840);
			gfx.fillRect(0, svAlertY, Config.screenWidth, alertFont.getHeight() + 2);
			alertFont.drawString(gfx, new StringBuffer().append(alertText).toString(), refilltest, svAlertY + 1, 0);
		}

		if(overfication2) {
			notifyFont.drawString(gfx, new StringBuffer().append(notifyText).toString(), notifyX, notifyStartY + notifyOffset, 2);
		}
	}

	// notice
	public final void showNotice(String message)	{
		// Shows the text for 2000 ms, sliding 10 px in from the right as render() counts
		// noticeFade down.
		noticeText = message;
		noticeUntil = GameCanvas.lastTickTime + 2000L;
		noticeFade = 10;
	}

	/**
	 * The order matters: cellSize must be set before layoutSlots(), which places buttons from it,
	 * and buttonPositions must be filled before the touch positions below are read from it.
	 */
	public final void initControls() {
		slider = new TextEditor();
		if(GameCanvas.isKeyboardMode()) {
			cellSize = 21;
		} else {
			cellSize = 31;
		}
		iconSize = 21;

		// Starts at 1: only icon sets 1 and 2 are loaded.
		for(int i = 1; i < attackIcons.length; ++i) {
			attackIcons[i] = new TileSprite(GameImage.loadImage(new StringBuffer("/interface/btn_icon/btn_").append(i).append(".png").toString()), 21, 21);
			attackIconsFocus[i] = new TileSprite(GameImage.loadImage(new StringBuffer("/interface/btn_icon/btn_focus_").append(i).append(".png").toString()), 21, 21);
		}
		
		layoutSlots();
		// The summon (special) slot defaults to two cells left of slot 0; in keyboard mode
		// createOverpowerSlot() recomputes its x.
		summonX = buttonPositions[0][0] - 2 * cellSize;
		summonY = buttonPositions[0][1];
		// Touch layout example (320 by 240, cellSize 31): slot 0 at (206,204) gives hp at
		// (31,204), mp at (93,204), fire between them at (62,172), pet and skill sharing
		// (268,204), home on slot 0 and summon at (144,204).
		if(!GameCanvas.isKeyboardMode()) {
			summonX = buttonPositions[0][0] - 2 * cellSize;
			summonY = buttonPositions[0][1];
			hpX = cellSize;
			hpY = buttonPositions[0][1];
			mpX = hpX + 2 * cellSize;
			mpY = hpY;
			fireX = hpX + cellSize;
			fireY = buttonPositions[1][1];
			petX = buttonPositions[5][0];
			petY = buttonPositions[5][1];
			skillX = petX;
			skillY = petY;
			homeX = buttonPositions[0][0];
			homeY = buttonPositions[0][1];
		}
		hpSlot = new ActionButton(hpX, hpY, (byte) 0, attackIcons[1], attackIconsFocus[1], true);
		mpSlot = new ActionButton(mpX, mpY, (byte) 1, attackIcons[1], attackIconsFocus[1], true);
		fireSlot = new ActionButton(fireX, fireY, (byte) 2, attackIcons[1], attackIconsFocus[1], true);
		expSlot = new ActionButton(skillX, skillY, (byte) 3, attackIcons[1], attackIconsFocus[1], true);
		petSlot =  new ActionButton(petX, petY, (byte) 4, attackIcons[1], attackIconsFocus[1], true);
		homeSlot = new ActionButton(homeX, homeY, (byte) 0, attackIcons[2], attackIconsFocus[2], true);
		createOverpowerSlot();
		// Button ids match onPointerPress() cases: 4, 5 and 12 request respawn types 0, 1 and 2;
		// 11 opens the quick menu; 15 requests death info; 13 calls onEnter on the focused object;
		// 14 toggles the chat panel.
		expBarButton = new Button(Strings.returnHome, 4, this);
		hpBarButton = new Button(Strings.reviveHere, 5, this);
		mpBarButton = new Button(Strings.reviveFull, 12, this);
		menuButton = new Button(Strings.menu, 11, this);
		summonButton = new Button(Strings.deathInfo, 15, this);
		new Button(Strings.talk, 13, this);
		chatButton = new Button(Strings.hide, 14, this);
		closeButtonSize = 21;
		closeButtonGap = 2;
		// The close button sits 2 px from the right edge; the chat hide button goes to
		// closeButtonX + gap, flush with the edge.
		closeButtonX = Config.screenWidth - closeButtonSize - closeButtonGap;
		closeButtonY = 1;
		chatButton.setDualIconButton(closeButtonX + closeButtonGap, closeButtonY, closeButtonSize, closeButtonSize, attackIcons[1], 2, attackIconsFocus[1], 2, (byte) 1);

		GameCanvas.quickMenu.loadIcons();

		if(GameCanvas.hasPointerEvents) {
			// With pointer input the menu button goes under the top-left button sprite, half an
			// icon plus 10 px lower, and the summon button becomes a 30 by 20 text button.
			int menuY = GameImage.getScaledHeight(WidgetRenderer.buttonSprite.image) + QuickMenu.triangleIcon.frameHeight / 2 + 10;
			menuButton.setIconLabel(0, menuY, "", QuickMenu.triangleIcon, 2, 0);
			summonButton.setTextButton(0, 1, 30, 20, summonButton.text);
		}
	}

	/**
	 * In keyboard mode the special slot goes just left of the item row, so it must run after
	 * layoutSlots() set labelSpace. Example: screen 240, 5 items, cellSize 21, labelSpace 14: 235
	 * - 5 * 35 - 21 = 39. summonY keeps the value set before the call.
	 */
	public final void createOverpowerSlot() {
		if(GameCanvas.isKeyboardMode()) {
			int right = Config.screenWidth - 5;
			summonX = right - ItemSlotManager.itemCount * (cellSize + labelSpace) - cellSize;
			overpowerSlot = new ActionButton(summonX, summonY, (byte) 4, attackIcons[2], attackIconsFocus[2], true);
		} else {
			overpowerSlot = new ActionButton(summonX, summonY, (byte) 4, attackIcons[2], attackIconsFocus[2], true);
		}
	}

	/**
	 * Replaces Player.hotbarSlots (seven entries) and Player.shortcutSlots (four) with fresh
	 * managers, dropping whatever they held.
	 */
	private void layoutSlots() {
		panelCount = 4;

		// hotbar
		Player.hotbarSlots = new ItemSlotManager[buttonPositions.length];
		for(int i = 0; i < Player.hotbarSlots.length; ++i) {
			Player.hotbarSlots[i] = new ItemSlotManager();
		}

		Player.shortcutSlots = new ItemSlotManager[panelCount];
		for(int i = 0; i < Player.shortcutSlots.length; ++i) {
			Player.shortcutSlots[i] = new ItemSlotManager();
		}
		
		// Touch layout is a two-row cluster at the bottom right where several indices share a
		// spot. Example (320 by 240, cellSize 31, iconSize 21): left 206, right 268, top 204,
		// bottom 172 gives 0 and 6 at (206,204), 1 and 3 at (206,172), 2 and 4 at (268,172), and 5
		// at (268,204).
		if(!GameCanvas.isKeyboardMode()) {// touch
			int left = Config.screenWidth - iconSize - 3 * cellSize;
			int top = Config.screenHeight - iconSize - iconSize / 2 - 5;
			int right = Config.screenWidth - iconSize - cellSize;
			int bottom = Config.screenHeight - iconSize - 2 * iconSize - 5;
			int blx = left;
			int bly = top;
			int brx = left;
			int bry = bottom;
			int ttx = right;
			int tty = bottom;
			int tlx = left;
			int tly = bottom;
			int trx = right;
			int trY = bottom;
			int track = left;
			int tracky = top;
			int braclex = right;
			int braccley = top;

			buttonPositions[0][0] = blx;
			buttonPositions[0][1] = bly;
			buttonPositions[1][0] = brx;
			buttonPositions[1][1] = bry;
			buttonPositions[2][0] = ttx;
			buttonPositions[2][1] = tty;
			buttonPositions[3][0] = tlx;
			buttonPositions[3][1] = tly;
			buttonPositions[4][0] = trx;
			buttonPositions[4][1] = trY;
			buttonPositions[5][0] = braclex;
			buttonPositions[5][1] = braccley;
			buttonPositions[6][0] = track;
			buttonPositions[6][1] = tracky;
			slotPositions = new ActionButton[buttonPositions.length];
			for(int i = 0; i < slotPositions.length; ++i) {
				slotPositions[i] = new ActionButton(buttonPositions[i][0], buttonPositions[i][1], (byte) 0, null, null, true);
			}

			slotList = new ActionButton[panelCount];
			for(int i = 0; i < slotList.length; ++i) {
				// Pet slots 0 to 2 reuse hotbar positions 0 to 2, and pet slot 3 takes position 5.
				if(i == 3) {
					slotList[i] = new ActionButton(buttonPositions[5][0], buttonPositions[5][1], (byte) 0, null, null, true);
				} else {
					slotList[i] = new ActionButton(buttonPositions[i][0], buttonPositions[i][1], (byte) 0, null, null, true);
				}
			}

		} else {
			// Keyboard layout is one row growing leftward from 5 px off the right edge, cellSize +
			// labelSpace apart. Example at width 240: x = 214, 179, 144, and so on, at y =
			// screenHeight - 35.
			labelSpace = 14;
			int right = Config.screenWidth - 5;
			int rowY = Config.screenHeight - iconSize - labelSpace;
			slotPositions = new ActionButton[buttonPositions.length];

			for(int i = 0; i < slotPositions.length; ++i) {
				buttonPositions[i][0] = right - i * (cellSize + labelSpace) - cellSize;
				buttonPositions[i][1] = rowY;
				slotPositions[i] = new ActionButton(buttonPositions[i][0], buttonPositions[i][1], (byte) 0, null, null, true);
			}

			slotList = new ActionButton[panelCount];

			for(int i = 0; i < slotList.length; ++i) {
				// Writes the same values as the loop above for indices 0 to 3, since the formula
				// is the same.
				buttonPositions[i][0] = right - i * (cellSize + labelSpace) - cellSize;
				buttonPositions[i][1] = rowY;
				slotList[i] = new ActionButton(buttonPositions[i][0], buttonPositions[i][1], (byte) 0, null, null, true);
			}

			// chat input row
			int inputWidth = right - 10;
			// The chat input spans from x 5 up to a quarter of the screen width; the chat panel
			// sits directly above it, a third of the screen tall.
			int inputY = rowY;
			if(inputWidth > Config.quarterWidth) {
				inputWidth = Config.quarterWidth;
			}

			slider = new TextEditor();
			slider.placeholder = Strings.chatHint;
			slider.visible = false;
			slider.width = inputWidth;
			slider.x = 5;
			slider.y = inputY;
			slider.setFocused(false);
			slider.setMaxLength(70);
			slider.setText(Strings.chatHint);
			chatX = slider.x + slider.width + 2;
			chatY = slider.y;
			chatButton2 = new ActionButton(chatX, chatY, (byte) 2, attackIcons[1], attackIconsFocus[1], false);
			chatPanelWidth = slider.width - 4;
			panelHeight = Config.screenHeight / 3;
			chatPanelX = slider.x + 2;
			chatPanelY = slider.y - panelHeight;
			chatPanelHeight = panelHeight;
			chatPanel = new ScrollPane(chatPanelX, chatPanelY, chatPanelWidth, panelHeight, 0, 0, 0, true);
			minimap.init(chatPanelX + chatPanelWidth, chatPanelY, panelHeight, -8948105);
		}
	}

	// taps outside the controls pick a target or move the player
	private void handleTouch(int index) {
		// Taps inside control areas are left to the buttons: in touch mode the up/down/fire
		// cluster and the slot cluster; in keyboard mode the whole bottom strip and, while chat is
		// open, the chat panel. Everywhere, the top-left menu strip, the 100 by 30 stat area and
		// the top strip as tall as the close button are excluded too.
		if(!GameCanvas.isKeyboardMode()) {
			if(GameCanvas.isPointerIn(hpX - 30, fireY - 15, 3 * cellSize + 60, 4 * iconSize + 30 + 20, index)) {
				return;
			}

			if(GameCanvas.isPointerIn(buttonPositions[0][0] - 30, buttonPositions[1][1] - 15, 4 * cellSize + 60, 4 * iconSize + 30, index)) {
				return;
			}
		} else {
			if(GameCanvas.isPointerIn(0, buttonPositions[1][1] - 15, Config.screenWidth, 4 * iconSize + 30, index)) {
				return;
			}

			if(mode == 1 && GameCanvas.isPointerIn(0, chatPanelY, chatPanelWidth, panelHeight + 30, index)) {
				return;
			}
		}

		if(GameCanvas.isPointerIn(0, 0, 20, menuButton.posY + 40, index)) {
			return;
		}

		if(GameCanvas.isPointerIn(0, 0, 100, 30, index)) {
			return;
		}

		if(GameCanvas.isPointerIn(0, 0, Config.screenWidth, closeButtonSize + 5, index)) {
			return;
		}

		// Acts on release only, and not while movement is locked; the tap point is offset by
		// MainScreen.fontNormal.position and offset before testing objects.
		if(GameCanvas.pointerClickedState[index]) {
			if(GameScreen2.currentMap.isMovementLocked()) {
				return;
			}

			int tx = GameCanvas.pointerX[index] + MainScreen.fontNormal.position;
			int ty = GameCanvas.pointerY[index] + MainScreen.fontNormal.offset;
			GameScreen2.addEffect(146, tx, ty, 0, 0);

			MapObject obj = null;
			VectorList piles = new VectorList();

			// Candidates are visible, non-item objects other than the player's own, where the tap
			// falls within 8 px either side of posX and from posY up to height + 20 above it (+40
			// with a guild icon).
			for(int i = 0; i < GameScreen2.playerList.size(); ++i) {
				MapObject candidate;
				if((candidate = (MapObject) GameScreen2.playerList.get(i)) != null) {
					if(!candidate.isInvisible() && !candidate.isItemObject() && candidate != GameScreen2.currentMap) {
						int hitHeight = candidate.height + 20;

						if(candidate.guildIconType > -1) {
							hitHeight = candidate.height + 40;
						}

						if(tx >= candidate.posX - 8 && tx <= candidate.posX + 8 && ty <= candidate.posY && ty >= candidate.posY - hitHeight) {
							piles.add(candidate);
						}
					}
				}
			}

			// Picks the candidate with the highest attack type. Values of 0 or below are skipped
			// since the maximum starts at 0, and ties keep the earlier one.
			if(piles.size() > 0) {
				int maxValue = 0;
				for(int i = 0; i < piles.size(); ++i) {
					MapObject target;
					int value;
					if((target = (MapObject) piles.get(i)) != null && (value = Player.getAttackType(target)) > maxValue) {
						obj = target;
						maxValue = value;
					}
				}
			}
			
			if(obj != null) {
				// A pick within the default skill's range on both axes is focused, or entered if
				// already focused; otherwise the player walks to the tap. Example: range 60, dx
				// 40, dy 70 means walk.
				int dx = GameUtils.abs(GameScreen2.currentMap.posX - obj.posX);
				int dy = GameUtils.abs(GameScreen2.currentMap.posY - obj.posY);
				short range = Skill.findById(Skill.defaultIds[GameScreen2.currentMap.group][0], Skill.activeSkills).getBonusC();
				boolean inRange = false;
				if(dx < range && dy < range) {
					inRange = true;
				}

				if(inRange) {
					if(GameScreen2.player != obj) {
						GameScreen2.setFocus(obj);
						return;
					}
					GameScreen2.player.onEnter();
					return;
				}
				GameScreen2.currentMap.setMoveTarget(tx, ty);
				return;
			}
			GameScreen2.currentMap.setMoveTarget(tx, ty);
		}
	}

	/**
	 * Draws nothing in pet mode or with buttons off; otherwise the buttons drawn follow the same
	 * skillMode rules as handlePointer().
	 */
	private void paintSkillSlots(ScaledGraphics gfx) {
		if(!buttonsEnabled) {
			return;
		}

		if(GameScreen2.currentMap.inPetMode) {
			return;
		}

		if(GameCanvas.isKeyboardMode()) {
			// Keyboard row: without pointer input the selected slot gets a box 2 px larger on
			// every side. Labels are numbers from 1 with pointer input and slotLabels keys
			// without; yo is 22 in this branch.
			for(int i = 0; i < slotCount; ++i) {

				if(!GameCanvas.hasPointerEvents && selectedSlot == i) {
					gfx.setColor(-789515);
					gfx.fillRect(slotPositions[i].x - 2, slotPositions[i].y - 2, slotPositions[i].width + 4, slotPositions[i].height + 4);
				}
				slotPositions[i].paint(gfx);
				int yo = GameCanvas.isKeyboardMode() ? 22 : -8;

				String lab = new StringBuffer(String.valueOf(i + 1)).toString();
				Font f = Font.slotNumberFont;
				if(!GameCanvas.hasPointerEvents && i < slotLabels.length) {
					lab = slotLabels[i];
					f = Font.keyLabelFont;
				}

				f.drawString(gfx, lab, slotPositions[i].x + slotPositions[i].width / 2, slotPositions[i].y + yo, 2);
			}
		} else if(skillMode == 0) {
			for(int i = 0; i < slotCount; ++i) {
				if(i == 0) {
					if(skillEnabled) {
						homeSlot.paint(gfx);
					} else {
						slotPositions[i].paint(gfx);
					}
				} else {
					slotPositions[i].paint(gfx);
				}
				
			}
			if(fireEnabled) {
				expSlot.paint(gfx);
			} else {
				petSlot.paint(gfx);
			}
			
		} else if(skillMode == 1) {
			// Mode 1 draws slots 3 up to activeSlots.
			for(int i = 3; i < activeSlots; ++i) {
				slotPositions[i].paint(gfx);
			}
		} else if(skillMode == 2) {
			homeSlot.paint(gfx);
			expSlot.paint(gfx);
		}
	}

	/**
	 * Pet-mode counterpart of the keyboard slot row, drawing all panelCount buttons with the same
	 * highlight and label rules.
	 */
	private void paintItemSlots(ScaledGraphics gfx) {
		if(!buttonsEnabled) {
			return;
		}

		if(!GameScreen2.currentMap.inPetMode) {
			return;
		}

		for(int i = 0; i < panelCount; ++i) {
			if(!GameCanvas.hasPointerEvents && selectedSlot == i) {
				gfx.setColor(-789515);
				gfx.fillRect(slotList[i].x - 2, slotList[i].y - 2, slotList[i].width + 4, slotList[i].height + 4);
			}

			slotList[i].paint(gfx);
			int yo = GameCanvas.isKeyboardMode() ? 22 : -8;

			String lab = new StringBuffer(String.valueOf(i + 1)).toString();
			Font f = Font.slotNumberFont;
			if(!GameCanvas.hasPointerEvents && i < slotLabels.length) {
				lab = slotLabels[i];
				f = Font.keyLabelFont;
			}

			f.drawString(gfx, lab, slotList[i].x + slotList[i].width / 2, slotList[i].y + yo, 2);
		}
	}

	/**
	 * At most one cast per call, checked in this order: key 21 casts 0, key 23 casts 1, select
	 * casts selectedSlot (0 with pointer input), key 29 casts 2 and key 27 casts 3.
	 */
	public static void handlePetKeys() {
		if(!buttonsEnabled) {
			return;
		}

		if(!GameScreen2.currentMap.inPetMode) {
			return;
		}

		if(GameCanvas.keyDownState[21]) {
			GameScreen2.currentMap.castSkill(0);
		} else if(GameCanvas.keyDownState[23]) {
			GameScreen2.currentMap.castSkill(1);
		} else if(GameCanvas.isSelectPressed()) {
			if(!GameCanvas.hasPointerEvents) {
				GameScreen2.currentMap.castSkill(selectedSlot);
			} else {
				GameScreen2.currentMap.castSkill(0);
			}
		} else if(GameCanvas.keyDownState[29]) {
			GameScreen2.currentMap.castSkill(2);
		} else if(GameCanvas.keyDownState[27]) {
			GameScreen2.currentMap.castSkill(3);
		}
	}
	
	// hp bar of the selected object at the top right
	private static void paintSelectedHp(ScaledGraphics gfx, int top) {
		// Draws nothing off the game world, or when the selected object is dead or has a guild
		// icon.
		MapObject selected = MapObject.findSpecialPlayer();
		if(selected != null) {
			if(GameCanvas.currentScreen != GameCanvas.gameWorld) {
				return;
			}

			if(selected.isDead) {
				return;
			}

			if(selected.guildIconType > -1) {
				return;
			}

			// The bar is half the screen wide, capped at 100 px, placed 5 px from the right edge.
			int barWidth = Config.halfWidth;
			if(barWidth > 100) {
				barWidth = 100;
			}

			int y = top + 2;
			int x = Config.screenWidth - barWidth - 5;
			int tileHeight = WidgetRenderer.bottomTiles.frameHeight;
			int tileWidth = WidgetRenderer.bottomTiles.frameWidth;
			WidgetRenderer.bottomTiles.drawFrameAt(0, x, y, 2, 0, gfx);
			WidgetRenderer.bottomTiles.drawFrameAt(0, x + barWidth - tileWidth, y, 0, 0, gfx);
			// Middle tiles fill the bar between the two end caps, rounded up. Example: barWidth
			// 100, tile 12: 100 / 12 - 2 = 6, plus 1 for the remainder gives 7; the last one is
			// snapped to x + 76 so it meets the right cap.
			int barUnits = barWidth / tileWidth - 2;
			if(barWidth % WidgetRenderer.bottomTiles.frameWidth != 0) {
				++barUnits;
			}

			for(int i = 0; i < barUnits; ++i) {
				int tileX = x + 10 + i * tileWidth;
				if(i == barUnits - 1) {
					tileX = x + barWidth - tileWidth * 2;
				}

				WidgetRenderer.bottomTiles.drawFrameAt(1, tileX, y, 0, 0, gfx);
			}

			// Three layers: background, a displayHp layer and an hpTarget layer on top. Each is
			// clipped from the right, so it shrinks toward the right edge, and is at least 5 px
			// wide.
			if(selected.displayHp > 0) {
				int scaledWidth = selected.displayHp * barWidth / selected.hpMax;
				if(scaledWidth <= 5) {
					scaledWidth = 5;
				} else if(scaledWidth > barWidth) {
					scaledWidth = barWidth;
				}

				gfx.setClip(x + barWidth - scaledWidth, y, scaledWidth, tileHeight);
				WidgetRenderer.startTiles.drawFrameAt(0, x, y, 2, 0, gfx);
				WidgetRenderer.startTiles.drawFrameAt(0, x + barWidth - tileWidth, y, 0, 0, gfx);
				for(int i = 0; i < barUnits; ++i) {
					int tileX = x + 10 + i * tileWidth;
					if(i == barUnits - 1) {
						tileX = x + barWidth - tileWidth * 2;
					}

					WidgetRenderer.startTiles.drawFrameAt(1, tileX, y, 0, 0, gfx);
				}

				GameCanvas.resetGraphics(gfx);
			}

			int scaledWidth = selected.hpTarget * barWidth / selected.hpMax;
			if(scaledWidth <= 5) {
				scaledWidth = 5;
			} else if(scaledWidth > barWidth) {
				scaledWidth = barWidth;
			}

			gfx.setClip(x + barWidth - scaledWidth, y, scaledWidth, tileHeight);
			WidgetRenderer.bottomTiles.drawFrameAt(2, x, y, 2, 0, gfx);
			WidgetRenderer.bottomTiles.drawFrameAt(2, x + barWidth - tileWidth, y, 0, 0, gfx);
			for(int i = 0; i < barUnits; ++i) {
				int tileX = x + 10 + i * tileWidth;
				if(i == barUnits - 1) {
					tileX = x + barWidth - tileWidth * 2;
				}

				WidgetRenderer.bottomTiles.drawFrameAt(3, tileX, y, 0, 0, gfx);
			}

			GameCanvas.resetGraphics(gfx);

			// Name under the bar, then an icon left of it, hp/max inside the bar, and level and
			// effect icons below.
			WidgetRenderer.getFont(selected.levelColorType(), 0).drawString(gfx, selected.name, x + barWidth, y + tileHeight + 1, 1, Font.defaultFont);
			WidgetRenderer.capTiles.drawFrameSimple(0, x - WidgetRenderer.capTiles.frameWidth + 3, y - 1, 0, gfx);
			Font.statFont.drawString(gfx, new StringBuffer(String.valueOf(selected.hpTarget)).append("/").append(selected.hpMax).toString(), x + barWidth - 2, y + 2, 1);
			paintTargetBars(gfx, selected, x + barWidth, y + tileHeight + 12);
		}
	}

	// target
	public final void setTarget(MapObject target) {
		// target must not be null. Re-targeting the same id keeps the panel in place; a new target
		// starts off the right edge by its name width or the frame width, whichever is larger, and
		// update() slides it in. Either way the panel lasts 4000 ms.
		boolean isNewTarget = true;
		if(targetPlayer != null && target.id == targetPlayer.id) {
			isNewTarget = false;
		}

		targetPlayer = target;
		targetUntil = GameCanvas.lastTickTime + 4000L;
		targetBarBaseX = Config.screenWidth - 10;
		if(isNewTarget) {
			// slide in from the right
			if(WidgetRenderer.getFont(targetPlayer.levelColorType(), 0).stringWidth(targetPlayer.name) < WidgetRenderer.endTiles.frameWidth) {
				targetBarX = targetBarBaseX + WidgetRenderer.endTiles.frameWidth;
				return;
			}
			targetBarX = targetBarBaseX + WidgetRenderer.getFont(targetPlayer.levelColorType(), 0).stringWidth(targetPlayer.name);
			return;
		}
		targetBarX = targetBarBaseX;
	}

	/**
	 * Draws the template's effect icons right to left ending at the given x, then the level text
	 * right-aligned left of them. Example: 3 effects, icon 9 wide: icons 10 px apart ending at x,
	 * text at x - 32.
	 */
	private static void paintTargetBars(ScaledGraphics gfx, MapObject target, int earRightX, int earRightY) {
		if(target == null)
			return;

		Checks templ;
		if((templ = Monster.findTemplate(target.id)) != null && templ.itemList.size() > 0) {
			int skip = WidgetRenderer.gaugeTiles.frameWidth + 1;

			for(int i = templ.itemList.size() - 1; i >= 0; --i) {
				Particle effect = (Particle) templ.itemList.get(i);
				WidgetRenderer.gaugeTiles.drawFrameSimple(effect.kind, earRightX - (i + 1) * skip, earRightY + 3, 0, gfx);
			}

			earRightX = earRightX - skip * templ.itemList.size() - 2;
		}

		WidgetRenderer.getFont(target.levelColorType(), 0).drawString(gfx, new StringBuffer(String.valueOf(Strings.levelShort)).append(".").append(target.level).toString(), earRightX, earRightY, 1, Font.defaultFont);
	}

	/**
	 * Top-right pair of counters: the eased Player.reserved and hpShown values, or the xp pair on
	 * the world map or a screen in mode 1. The width fits the wider of the two measured strings; a
	 * button background is drawn only off the game world.
	 */
	private void paintTargetName(ScaledGraphics gfx, Font font) {
		if(GameCanvas.currentScreen == GameCanvas.battleScreen) {
			return;
		}

		int healthMin = Player.reserved;
		int healthMax = Player.hpShown;

		boolean browseInfo = false;
		if(GameCanvas.currentScreen == GameCanvas.worldMap || GameCanvas.currentScreen.mode == 1) {
			browseInfo = true;
		}

		if(browseInfo) {
			healthMin = Player.xpDisplay;
			healthMax = Player.xpShown;
		}

		int minWidth = 14 + font.stringWidth(new StringBuffer(String.valueOf(WidgetRenderer.labelTiles.frameWidth)).append(" ").append(healthMin).append(" ").toString());
		int maxWidth = 14 + font.stringWidth(new StringBuffer(String.valueOf(WidgetRenderer.labelTiles.frameWidth)).append(" ").append(healthMax).append(" ").toString());
		int width = minWidth > maxWidth ? minWidth : maxWidth;

		panelY = 0;
		panelX = Config.screenWidth - width;
		if(GameCanvas.currentScreen != GameCanvas.gameWorld) {
			WidgetRenderer.drawButton(gfx, 0, panelX, 0, width, 25);
		}

		WidgetRenderer.labelTiles.drawFrameSimple(0, panelX + 7 + WidgetRenderer.labelTiles.frameWidth / 2 - WidgetRenderer.labelTiles.frameWidth / 2 - 1, 3, 0, gfx);
		WidgetRenderer.labelTiles.drawFrameSimple(1, panelX + 7, 25 - WidgetRenderer.labelTiles.frameHeight - 3, 0, gfx);
		int textX = panelX + 7 + WidgetRenderer.labelTiles.frameWidth;
		font.drawString(gfx, new StringBuffer().append(healthMin).toString(), textX, 3, 0);
		font.drawString(gfx, new StringBuffer().append(healthMax).toString(), textX, 14, 0);
	}

	/**
	 * Dispatches button actions by id. Cases 1 and 2 shift the map object along its facing
	 * (facingDir 0 is +x) and send each position as shorts. Case 6 lists one flag per group of
	 * three slotTiles frames, skipping the current pkType, and case 7 sends the chosen one. Case
	 * 50 toggles debug flags from the cheat menu.
	 */
	public final void onPointerPress(int id, int param) {
		switch(id) {
			case 0:
				GameScreen2.currentMap.showHpBar = !GameScreen2.currentMap.showHpBar;
				break;
			case 1:
				for(int i = 0; i < 10; ++i) {
					if(GameScreen2.currentMap.facingDir == 0) {
						GameScreen2.currentMap.posX += 50;
					} else {
						GameScreen2.currentMap.posX -= 50;
					}

					ServerCommands.getInstance().sendObjMove((short) GameScreen2.currentMap.posX, (short) GameScreen2.currentMap.posY, (byte) 5);
				}
				break;
			case 2:
				if(GameScreen2.currentMap.facingDir == 0) {
					GameScreen2.currentMap.posX += 200;
				} else {
					GameScreen2.currentMap.posX -= 200;
				}

				ServerCommands.getInstance().sendObjMove((short) GameScreen2.currentMap.posX, (short) GameScreen2.currentMap.posY, (byte) 5);
				break;
			case 3:
				GameCanvas.tabInventory.mode = 0;
				GameCanvas.tabScreen.enter(GameCanvas.gameWorld);
				break;
			case 4:
				GameCanvas.showTextDialog(Strings.pleaseWait, false);
				ServerCommands.getInstance().sendNotifyRespawn((byte) 0);
				GameCanvas.closeDialog("PaintInfoGameScreen commandPointer 4");
				break;
			case 5:
				GameCanvas.showTextDialog(Strings.pleaseWait, false);
				ServerCommands.getInstance().sendNotifyRespawn((byte) 1);
				GameCanvas.closeDialog("PaintInfoGameScreen commandPointer 5");
				break;
			case 6:
				VectorList menu = new VectorList("setMenuP");
				int flagCount = WidgetRenderer.slotTiles.frameCount / 3;

				for(int i = 0; i < flagCount; ++i) {
					if(GameScreen2.currentMap.pkType != i) {
						Button flag;
						(flag = new Button("", 7, i, this)).setIconButton(WidgetRenderer.slotTiles, 3, i * 3, 1, 0, 0, true);
						menu.add(flag);
					}
				}

				if(GameScreen2.currentMap.pkType != -1) {
					menu.add(new Button(Strings.clearFlag, 7, -1, this));
				}

				GameCanvas.popupMenu.open(menu, 2, Strings.flagTitle, true);
				break;
			case 7:
				ServerCommands.getInstance().sendPlayerFlag((byte) param);
				GameCanvas.popupMenu.active = false;
				break;
			case 8:
				GameCanvas.popupMenu.active = false;
				break;
			case 11:
				GameCanvas.quickMenu.showMenu();
				break;
			case 12:
				GameCanvas.showTextDialog(Strings.pleaseWait, false);
				ServerCommands.getInstance().sendNotifyRespawn((byte) 2);
				GameCanvas.closeDialog("PaintInfoGameScreen commandPointer 12");
				break;
			case 13:
				if(GameScreen2.player != null) {
					GameScreen2.player.onEnter();
				}
				break;
			case 14:
				if(GameScreen2.currentMap != null) {
					togglePanel();
				}
				break;
			case 15:
				ServerCommands.getInstance().sendRequestDeathInfo();
				break;
			case 50:
				switch(param) {
				case 0:
					cheatEnabled = !cheatEnabled;
					break;
				case 1:
					GameScreen2.currentMap.showDebug = !GameScreen2.currentMap.showDebug;
					break;
				case 2:
					GameCanvas.showHitboxes = !GameCanvas.showHitboxes;
					break;
				case 3:
					MapObject.debugDraw = !MapObject.debugDraw;
					break;
				default:
					break;
				}
				break;
			default:
				break;
		}
		super.onPointerPress(id, param);
	}

	/**
	 * Turns the stat panel, touch controls and slot buttons back on.
	 */
	public static void showControls(boolean b) {
		hudEnabled = true;
		autoAttackEnabled = true;
		buttonsEnabled = true;
	}
	
	/**
	 * Controls are hidden while any overlay, dialog or popup is open, on the main, loading and
	 * main-menu screens, and while chat is open.
	 */
	public static boolean isControlsVisible() {
		boolean visible = true;
		if(GameCanvas.overlayDialog != null) {
			visible = false;
		} else if(GameCanvas.popupMenu.active) {
			visible = false;
		} else if(GameCanvas.overlay != null) {
			visible = false;
		}

		if(GameCanvas.isInMainScreens()) {
			visible = false;
		}

		if(GameCanvas.currentScreen == GameCanvas.loadingScreen) {
			visible = false;
		}

		if(GameCanvas.currentScreen == GameCanvas.mainMenu) {
			visible = false;
		}

		if(ChatScreen.open) {
			visible = false;
		}

		return visible;
	}

	/**
	 * When more than 10 alerts wait, the oldest is dropped before adding, so the queue holds at
	 * most 11. The bar's rest position is one font height plus 2 above the bottom.
	 */
	public final void showAlert(String text, int mode) {
		if(alertQueue.size() > 10) {
			alertQueue.removeAt(0);
		}

		alertFont = WidgetRenderer.getFont(0, 1);
		alertTargetY = Config.screenHeight - alertFont.getHeight() - 2;
		alertQueue.add(text);
		overfication = true;
	}

	/**
	 * Text is wrapped to half the screen width. Several lines are drawn with anchor 0 from x
	 * halfWidth - 5; a single line with anchor 1 at screenWidth - 5. Lasts 2000 ms.
	 */
	public final void showScroll(String lines) {
		scrollLines = Font.a.wrap(lines, Config.halfWidth);

		if(scrollLines.length > 1) {
			scrollX = Config.halfWidth - 5;
			scrollAlign = 0;
		} else {
			scrollX = Config.screenWidth - 5;
			scrollAlign = 1;
		}
		scrollY = 2;
		scrollShown = true;
		scrollUntil = GameCanvas.lastTickTime + 2000L;
	}

	private void paintScroll(ScaledGraphics gfx) {
		// Expiry is checked only here, when painting, so the message stays flagged until the next
		// render after its deadline.
		if(GameCanvas.lastTickTime - scrollUntil > 0L) {
			scrollShown = false;
			scrollLines = null;
			return;
		}

		if(scrollLines != null) {
			for(int i = 0; i < scrollLines.length; ++i) {
				Font.a.drawString(gfx, scrollLines[i], scrollX, scrollY + i * GameCanvas.lineHeight, scrollAlign, Font.defaultFont);
			}
		}
	}

	/**
	 * Queue capped like showAlert(); update() starts the next message when the current one has
	 * left.
	 */
	public final void showNotify(String text, int type) {
		if(notifyQueue.size() > 10) {
			notifyQueue.removeAt(0);
		}

		notifyFont = WidgetRenderer.getFont(6, 1);
		notifyQueue.add(text);
		overfication2 = true;
	}

	// shows or hides the chat panel
	public final void togglePanel() {
		// Flips between 0 (closed) and 1 (open).
		mode = (byte) (mode == 1 ? 0 : 1);
	}

	/**
	 * Empties both queues and hides scroll, ticker and notify at once; svAlertY is left where it
	 * was.
	 */
	public final void clearMessages() {
		scrollLines = null;
		alertText = "";
		notifyText = "";
		scrollShown = false;
		overfication2 = false;
		overfication = false;
		notifyQueue.clear();
		alertQueue.clear();
	}

	/**
	 * Scrolls the chat to the height of all clan messages, but only while it is following the
	 * bottom.
	 */
	public final void addChatLine() {
		if(GameScreen2.currentMap.clan != null && !chatHidden) {
			chatPanel.setPosition(ChatLine.countHeight(GameScreen2.currentMap.clan.messages.size(), GameScreen2.currentMap.clan.messages));
		}
	}

	/**
	 * True only when a battle is set, is on the current map and has state 1.
	 */
	private static boolean isBattleActive()
	{
		if(activeBattle != null && GameCanvas.tileMap.mapId == activeBattle.mapId && activeBattle.state == 1) {
			return true;
		} else {
			return false;
		}
	}

	// score bar of the running battle
	private static void paintBattleBar(ScaledGraphics gfx, int centerX, int gaugeY, int width) {
		// The width is raised to fit the center mark plus four side tiles before the running
		// check.
		if(activeBattle == null) {
			return;
		}

		if(width < WidgetRenderer.markTiles.frameWidth + (WidgetRenderer.sideTiles.frameWidth << 2)) {
			width = WidgetRenderer.markTiles.frameWidth + (WidgetRenderer.sideTiles.frameWidth << 2);
		}

		if(!isBattleActive()) {
			return;
		}

		// Layout: a center mark arrowW wide with a half bar on each side. Example: width 250, mark
		// 30, tile 10: halfBar 110, leftX centerX - 125, rightX centerX + 15, fillWidth 100, 10
		// tiles, with the last one snapped against the end cap.
		int arrowW = WidgetRenderer.markTiles.frameWidth;
		int halfBar = width / 2 - arrowW / 2;
		int tileHeight = WidgetRenderer.sideTiles.frameHeight;
		int leftX = centerX - width / 2;
		int rightX = centerX + arrowW / 2;
		int fillWidth = halfBar - WidgetRenderer.sideTiles.frameWidth;
		int tileCount = fillWidth / WidgetRenderer.sideTiles.frameWidth;
		if(fillWidth % WidgetRenderer.sideTiles.frameWidth > 0) {
			tileCount++;
		}

		for(int i = 0; i < tileCount; ++i) {
			if(i < tileCount - 1) {
				WidgetRenderer.sideTiles.drawFrameSimple(1, leftX + WidgetRenderer.sideTiles.frameWidth + i * WidgetRenderer.sideTiles.frameWidth, 3, 0, gfx);
			} else {
				WidgetRenderer.sideTiles.drawFrameSimple(1, leftX + fillWidth, 3, 0, gfx);
			}

			if(i < tileCount - 1) {
				WidgetRenderer.sideTiles.drawFrameSimple(1, rightX + i * WidgetRenderer.sideTiles.frameWidth, 3, 0, gfx);
			} else {
				WidgetRenderer.sideTiles.drawFrameSimple(1, rightX + fillWidth - WidgetRenderer.sideTiles.frameWidth, 3, 0, gfx);
			}
		}

		WidgetRenderer.sideTiles.drawFrameSimple(0, leftX, 3, 0, gfx);
		WidgetRenderer.sideTiles.drawFrameSimple(0, rightX + fillWidth, 3, 2, gfx);

		// Each score fills its half in proportion to maxScore, clipped to halfBar, growing outward
		// from the center. Example: 30 of 100 gives 110 * 30 / 100 = 33 px, on the left ending at
		// the mark.
		if(activeBattle.leftScore > 0) {
			int fill = activeBattle.leftScore * halfBar / activeBattle.maxScore;
			if(fill < 0) {
				fill = 0;
			}

			if(fill > halfBar) {
				fill = halfBar;
			}

			gfx.setClip(leftX + halfBar - fill, 3, fill, tileHeight);

			for(int i = 0; i < tileCount; ++i) {
				if(i < tileCount - 1) {
					WidgetRenderer.sideTiles.drawFrameSimple(5, leftX + WidgetRenderer.sideTiles.frameWidth + i * WidgetRenderer.sideTiles.frameWidth, 3, 0, gfx);
				} else {
					WidgetRenderer.sideTiles.drawFrameSimple(5, leftX + fillWidth, 3, 0, gfx);
				}
			}

			WidgetRenderer.sideTiles.drawFrameSimple(4, leftX, 3, 0, gfx);

			GameCanvas.resetGraphics(gfx);
		}

		if(activeBattle.rightScore > 0) {
			int fill = activeBattle.rightScore * halfBar / activeBattle.maxScore;
			if(fill < 0) {
				fill = 0;
			}

			if(fill > halfBar) {
				fill = halfBar;
			}

			gfx.setClip(rightX, 3, fill, tileHeight);

			for(int i = 0; i < tileCount; ++i) {
				if(i < tileCount - 1) {
					WidgetRenderer.sideTiles.drawFrameSimple(3, rightX + i * WidgetRenderer.sideTiles.frameWidth, 3, 0, gfx);
				} else {
					WidgetRenderer.sideTiles.drawFrameSimple(3, rightX + fillWidth - WidgetRenderer.sideTiles.frameWidth, 3, 0, gfx);
				}
			}

			WidgetRenderer.sideTiles.drawFrameSimple(2, rightX + fillWidth, 3, 2, gfx);

			GameCanvas.resetGraphics(gfx);
		}

		// Timer on the center mark, team names either side of the badge, each score centered on
		// its half, and the badge below the mark.
		WidgetRenderer.markTiles.drawFrameAt(0, centerX - arrowW / 2, 0, 0, 0, gfx);
		String time = GameUtils.formatTime(activeBattle.minutes, activeBattle.seconds, true);
		Font.timerFont.drawString(gfx, time, centerX + 1, 0 + WidgetRenderer.markTiles.frameHeight / 2 - Font.titleFont.getHeight() / 2, 2);
		int nameY = tileHeight + 0 + 5;

		Font.teamFont.drawString(gfx, activeBattle.leftName, centerX - WidgetRenderer.badgeSprite.getScaledWidth(), nameY, 1, Font.teamOutlineFont);
		Font.accentFont.drawString(gfx, activeBattle.rightName, centerX + WidgetRenderer.badgeSprite.getScaledWidth(), nameY, 0, Font.teamOutlineFont);

		int scoreY = 0 + tileHeight / 2 - 1;
		Font.scoreFont.drawString(gfx, new StringBuffer().append(activeBattle.leftScore).toString(), leftX + halfBar / 2, scoreY, 2);
		Font.scoreFont.drawString(gfx, new StringBuffer().append(activeBattle.rightScore).toString(), rightX + halfBar / 2, scoreY, 2);
		gfx.drawImage(WidgetRenderer.badgeSprite, centerX, 0 + WidgetRenderer.markTiles.frameHeight + 2, 3);
	}
}
