/*
 * Manages a request bar with one or more buttons. The bar can slide in from the right, scrolls its
 * title when the title is too wide, waits, and then slides back out. One of setSellInfo,
 * setRequestInfo or setPvpRequest must run first to set the title, mode, buttons and geometry.
 * After that, update drives the slide and timing through state, and render draws everything
 * shifted by slideOffset. The static drawAll and updateAll serve a queue of these dialogs one at a
 * time. onPointerPress turns each button's command id into a server request.
 */
package unnamed;

import com.team.supertictactoe.Config;

public final class RequestDialog extends WidgetRenderer {
	/**
	 * Id passed with the server requests the buttons send; setSellInfo copies it from the item's
	 * subId.
	 */
	private short itemId;

	/**
	 * Is 2 for the sell and item setups and 0, 1 or 3 for setPvpRequest. It picks the template
	 * buttons and is matched by removeByType and the sell command.
	 */
	private byte mode;

	private byte itemType;

	private String title;

	private Font font;

	private int dialogWidth;

	private int dialogHeight;

	private int dialogX;

	private int dialogY;

	/**
	 * Width of the title's clip plus its 14 px of margins; the title scrolls only when wider than
	 * this.
	 */
	private int drawWidth;

	/**
	 * Pixels the title is shifted left while it scrolls.
	 */
	private int scrollOffset;

	private VectorList commands;

	public VectorList sellRequests;

	public VectorList miscRequests;

	private Button firstButton;

	private Button secondButton;

	private Button thirdButton;

	private Button fourthButton;

	/**
	 * Activated when the bar has slid fully out. The sell and request setups set it to null, so
	 * those bars just close.
	 */
	private Button confirmButton;

	public Button fifthButton;
	public Button sixthButton;

	private Button seventhButton;

	public Button eighthButton;
	public Button ninthButton;
	public Button tenthButton;
	private Button eleventhButton;
	private Button twelfthButton;

	/**
	 * Holds -1 until the bar is fully in, then the tick time after which it may leave.
	 */
	private long startTime;

	private Item target;

	/**
	 * Is 0 while sliding in and showing, 1 while sliding out.
	 */
	private int state = 0;

	/**
	 * Added to every drawn x; 0 means fully shown.
	 */
	private int slideOffset;

	/**
	 * Shift past which the bar is off screen: the bar's width plus every button slot.
	 */
	private int slideTarget;

	private boolean done;

	/**
	 * Ticks spent paused at the end of a scroll pass.
	 */
	private int idleCounter;

	/**
	 * Ticks waited before the title starts scrolling.
	 */
	private int growCounter;

	/**
	 * Counts finished scroll passes, or ticks when the title fits; leaving needs more than 3.
	 */
	private int failCounter;

	private int slideSpeed;

	public RequestDialog() {
		this.commands = new VectorList("vecCmd PVPrequest");
		this.sellRequests = new VectorList("vecRequest_sellItem");
		this.miscRequests = new VectorList("vecRequest_mics");
		this.firstButton = new Button(Strings.acceptLabel, 0, this);
		this.secondButton = new Button(Strings.declineLabel, 1, this);
		this.thirdButton = new Button(Strings.acceptLabel, 2, this);
		this.fourthButton = new Button(Strings.declineLabel, 3, this);
		this.seventhButton = new Button(Strings.acceptLabel, 4, this);
		this.fifthButton = new Button(Strings.acceptLabel, 5, this);
		this.sixthButton = new Button(Strings.sellLabel, 6, this);
		this.eighthButton = new Button(Strings.dropLabel, 8, this);
		this.ninthButton = new Button(Strings.useLabel, 9, this);
		this.tenthButton = new Button(Strings.declineLabel, 10, this);
		this.eleventhButton = new Button(Strings.acceptLabel, 11, this);
		this.twelfthButton = new Button(Strings.declineLabel, 12, this);
	}

	public final void setSellInfo(String title, Item item, int invId, byte p) {
		this.mode = 2;
		this.font = Font.defaultFont;
		this.title = title;
		this.target = item;
		// Reads target without a null check, so item must be non-null here, unlike in
		// onPointerPress.
		this.itemId = this.target.subId;
		this.itemType = p;
		this.confirmButton = null;
		// Replaces any earlier list with one sell button whose parameter is invId, later passed to
		// sendSellItem.
		this.commands = new VectorList("msgdialog set_SellIem_info");
		this.commands.add(new Button(this.seventhButton.text, this.seventhButton.commandId, invId, this));
		int buttonWidth;
		int buttonHeight = Button.defaultHeight;
        buttonWidth = Button.defaultWidth;
		this.dialogWidth = this.commands.size() * (buttonWidth + 2);
		// The buttons take their slots from the bar's width. With boxWidth 200, innerWidth 40 and
		// 60 px buttons, that gives 200 + 40 + 12 - 62 = 190.
		this.dialogWidth = ListMenu.boxWidth + ListMenu.innerWidth + 12 - this.dialogWidth;
		this.drawWidth = this.dialogWidth;
		this.dialogHeight = buttonHeight;
		this.dialogX = ListMenu.boxX;
		this.dialogY = ListMenu.boxY + ListMenu.boxHeight;
		// Button i sits right of the bar at dialogX + dialogWidth + 2 + i * (buttonWidth + 2).
		for (int i = this.commands.size() - 1; i >= 0; i--) {
			Button b;
			(b = (Button) this.commands.get(i)).setTextButton(this.dialogX + this.dialogWidth + 2 + i
					* (buttonWidth + 2), this.dialogY, buttonWidth, this.dialogHeight, b.text);
		}
		this.startTime = -1L;
		this.state = 0;
		this.slideOffset = this.slideTarget = this.dialogWidth + this.commands.size()
				* (buttonWidth + 2);
		// Starts fully shown with no slide-in, while slideTarget keeps the distance for the later
		// exit.
		this.slideOffset = 0;
		this.slideSpeed = 0;
	}

	public final void setRequestInfo(String title, Item item, short itemId,
			VectorList buttons) {
		this.mode = 2;
		this.font = Font.defaultFont;
		this.title = title;
		this.target = item;
		this.itemId = itemId;
		this.confirmButton = null;
		this.commands = new VectorList();
		if (buttons != null) {
			for (int i = 0; i < buttons.size(); i++) {
				Button button2 = (Button) buttons.get(i);
				// Builds new buttons from the given ones so this dialog owns its own list.
				Button tempButton = new Button(button2.text, button2.commandId,
						button2.commandParam, this);
				this.commands.add(tempButton);
			}
		}
		int buttonWidth;
		int buttonHeight = Button.defaultHeight;
		buttonWidth = Button.defaultWidth;
		this.dialogWidth = this.commands.size() * (buttonWidth + 2);
		this.dialogWidth = ListMenu.boxWidth + ListMenu.innerWidth + 12 - this.dialogWidth;
		if (GameCanvas.smallScreen) {
			this.dialogWidth -= ListMenu.innerWidth;   // a small screen has no side panel docked beside the box
		}
		this.drawWidth = this.dialogWidth;
		this.dialogHeight = buttonHeight;
		this.dialogX = ListMenu.boxX;
		this.dialogY = ListMenu.boxY + ListMenu.boxHeight;
		for (int i = this.commands.size() - 1; i >= 0; i--) {
			Button b = (Button) this.commands.get(i);
			b.setTextButton(this.dialogX + this.dialogWidth + 2 + i * (buttonWidth + 2), this.dialogY, buttonWidth, this.dialogHeight, b.text);
		}
		this.startTime = -1L;
		this.state = 0;
		this.slideOffset = this.slideTarget = this.dialogWidth + this.commands.size() * (buttonWidth + 2);
		this.slideOffset = 0;
		this.slideSpeed = 0;
	}

	public final void setPvpRequest(short itemId, byte type, String title) {

		this.done = false;
		this.failCounter = 0;

		this.font = Font.defaultFont;
		this.itemId = itemId;
		this.mode = type;
		this.title = title;
		// A non-empty list is kept, and the new button is appended to it.
		if ((this.commands == null) || (this.commands.size() == 0)) {
			this.commands = new VectorList("vecCmd PVPrequest");
		}
		this.confirmButton = null;
		
		if (this.mode == 0) {
			this.commands.add(new Button(this.firstButton.text,
					this.firstButton.commandId, this));
			this.confirmButton = new Button(this.secondButton.text,
					this.secondButton.commandId, this);
		} else if (this.mode == 1) {
			this.commands.add(new Button(this.thirdButton.text,
					this.thirdButton.commandId, this));
			this.confirmButton = new Button(this.fourthButton.text,
					this.fourthButton.commandId, this);
		} else if (this.mode == 3) {
			this.commands.add(new Button(this.eleventhButton.text,
					this.eleventhButton.commandId, this));
			this.confirmButton = new Button(this.twelfthButton.text,
					this.twelfthButton.commandId, this);
		}

		// The title width less 26 px per button, capped at half the screen. A 120 px title with
		// one button on a 240 px screen gives 94, and dialogX is then 240 - 94 - 26 - 1 = 119.
		this.dialogWidth = this.font.stringWidth(this.title);
		this.dialogWidth -= this.commands.size() * 26;
		if (this.dialogWidth > Config.halfWidth) {
			this.dialogWidth = Config.halfWidth;
		}
		this.drawWidth = this.dialogWidth;
		this.dialogHeight = 24;
		this.dialogX = Config.screenWidth - this.dialogWidth
				- this.commands.size() * 26 - 1;
		this.dialogY = 0;
		if (GameCanvas.smallScreen) {   // the label, wider than its 24 px button, would run off the display's edge
			this.dialogX -= (Font.buttonFont.stringWidth(((Button) this.commands.get(0)).text) - 24) / 2;
		}
		for (int i = this.commands.size() - 1; i >= 0; i--) {
			Button b;
			(b = (Button) this.commands.get(i)).setTextButton(this.dialogX
					+ this.dialogWidth + 2 + i * 26, this.dialogY, 24,
					this.dialogHeight, b.text);
		}
		this.startTime = -1L;
		this.state = 0;
		// Unlike the other setups, this one starts a full slideTarget to the right, so the bar
		// slides in.
		this.slideOffset = this.slideTarget = this.dialogWidth
				+ this.commands.size() * 26;
		this.slideSpeed = 0;
	}

	public final void render(ScaledGraphics g) {
		// Publishes the bar's size to InGameHud on every draw.
		InGameHud.lastW = this.dialogWidth;
		InGameHud.lastH = this.dialogHeight;
		WidgetRenderer.drawToggle(g, 0, this.dialogX + this.slideOffset,
				this.dialogY, this.dialogWidth, this.dialogHeight);
		// Clips the title to the bar minus 7 px margins so a scrolling title stays inside it.
		g.setClip(this.dialogX + 7 + this.slideOffset, this.dialogY, this.drawWidth - 14, this.dialogHeight);
		Font.textPainter.drawString(g, this.title, this.dialogX + 7 - this.scrollOffset
				+ this.slideOffset, this.dialogY + 4, 0);
		GameCanvas.resetGraphics(g);
		for (int i = this.commands.size() - 1; i >= 0; i--) {
			Button b;
			(b = (Button) this.commands.get(i)).drawTextAligned(g, b.posX
					+ this.slideOffset, b.posY, 0, 2);
		}

	}

	public final void update() {
		// Slide-in halves the remaining distance each tick, with a floor of 2. Starting at 120
		// with speed 0, the offset runs 120, 60, 30, 15, 8, 4, 2, 0.
		if (this.state == 0) {
			if (this.slideOffset > 0) {
				this.slideOffset -= this.slideSpeed;
				if (this.slideOffset < 0) {
					this.slideOffset = 0;
				}
			}
			this.slideSpeed = this.slideOffset / 2;
			if (this.slideSpeed < 2) {
				this.slideSpeed = 2;
			}
			if (this.slideOffset == 0) {
				if (this.startTime == -1L) {
					// The waiting time starts only once the bar is fully in, so the slide-in does
					// not count toward it.
					this.startTime = 10000L + GameCanvas.lastTickTime;
				}
				for (int i = 0; i < this.commands.size(); i++) {
					Button b;
					(b = (Button) this.commands.get(i)).update();
				}

				// scroll a title that is wider than the dialog
				if (this.font.stringWidth(new StringBuffer(String
						.valueOf(this.title)).append(10).toString()) > this.drawWidth) {
					// Measures the title with "10" appended, giving a little extra travel. It
					// waits 20 ticks, scrolls 1 px per tick to the end, pauses 20 ticks, then
					// starts again from 0.
					if (this.scrollOffset < this.font
							.stringWidth(new StringBuffer(
									String.valueOf(this.title))
									.append(10).toString())
							- this.drawWidth) {
						this.growCounter++;
						if (this.growCounter > 20) {
							this.scrollOffset++;
							this.idleCounter = 0;
						}
					} else {
						this.idleCounter++;
						if (this.idleCounter > 20) {
							// One more finished pass; four passes are needed before leaving.
							this.failCounter++;
							this.growCounter = 0;
							this.scrollOffset = 0;
						}
					}
				} else {
					this.failCounter++;   // a title that fits has nothing to scroll: the bar leaves when its time is up
				}
				// Leaving needs both the 10000 wait since full entry and more than 3 counted
				// passes or ticks.
				if (GameCanvas.lastTickTime - this.startTime >= 0L && this.failCounter > 3) {
					this.state = 1;
					this.slideSpeed = 5;
				}

			}
		}
		if (this.state == 1) {
			// Slide-out accelerates: 5, 7, 9 and so on per tick until the bar passes slideTarget.
			this.slideOffset += this.slideSpeed;
			this.slideSpeed += 2;
			if (this.slideOffset > this.slideTarget) {
				this.done = true;
				// Activates the decline-labelled button built by setPvpRequest, so a request left
				// unanswered takes that button's action.
				if (this.confirmButton != null) {
					this.confirmButton.activate();
				}
			}
		}
		super.update();
	}

	public final void resetTimer() {
		// Only without pointer input does the select key press the first button, in every mode.
		if (!GameCanvas.hasPointerEvents) {
			boolean commandInput = false;
			if (this.mode != 2) {
				if (GameCanvas.isSelectPressed()) {
					commandInput = true;
				}
			} else if (GameCanvas.isSelectPressed()) {
				commandInput = true;
			}
			if (commandInput) {
				Button b;
				(b = (Button) this.commands.get(0)).activate();
				GameCanvas.clearSelectKey();
			}
		}
	}

	/**
	 * Draws only the head of the queue; the others wait their turn.
	 */
	public static void drawAll(ScaledGraphics g, VectorList vec) {
		if (vec.size() > 0) {
			RequestDialog w;
			(w = (RequestDialog) vec.get(0)).render(g);
		}
	}

	public static void updateAll(VectorList vec) {
		if (vec.size() > 0) {
			RequestDialog w;
			(w = (RequestDialog) vec.get(0)).update();
			// Removes a finished head right after its update, so the next dialog shows on the
			// following tick.
			if (w.done) {
				vec.remove(w);
			}
		}
		
	}

	public final void removeByType(byte type) {
		VectorList requests = this.miscRequests;
		// Type 2 searches sellRequests; every other type searches miscRequests.
		if (type == 2) {
			requests = this.sellRequests;
		}
		if (requests.size() > 0) {
			for (int i = 0; i < requests.size(); i++) {
				RequestDialog request;
				if ((request = (RequestDialog) requests.get(i)).mode == type) {
					if (type != 2) {
						// Non-sell matches are not removed here but sent into slide-out, and they
						// leave when done is set.
						request.state = 1;
					} else {
						requests.remove(request);
						// Steps back after a removal so the entry that moved into slot i is not
						// skipped.
						i--;
					}
				}
			}
		}
	}

	/**
	 * Most cases send one server request and set done. Case 4 does not set done and instead clears
	 * sell dialogs from sellRequests.
	 */
	public final void onPointerPress(int commandId, int p) {
		switch (commandId) {
			case 0 :
				ServerCommands.getInstance().sendAcceptPvp(this.itemId);
				this.done = true;
				break;
			case 1 :
				ServerCommands.getInstance().sendCancelPvp(this.itemId);
				this.done = true;
				break;
			case 3 :
				ServerCommands.getInstance().sendClanCommand((byte) 2, "", this.itemId, (byte) 1);
				this.done = true;
				break;
			case 2 :
				ServerCommands.getInstance().sendClanCommand((byte) 1, "", this.itemId, (byte) 1);
				this.done = true;
				break;
			case 4 :
				if (this.target != null) {
					ServerCommands.getInstance().sendSellItem(this.itemType, this.target.kind, this.target.subId, p);
				}
				// Drops every queued sell dialog for the same itemId, so a sold item's other sell
				// dialogs close too.
				VectorList m = this.sellRequests;
				short l = this.itemId;
				byte l2 = 2;
				VectorList v = m;
				if (v.size() > 0) {
					for (int i = 0; i < v.size(); i++) {
						RequestDialog r;
						if ((r = (RequestDialog) v.get(i)).mode == l2 && r.itemId == l) {
							v.remove(r);
							i--;
						}
					}
				}
				break;
			case 5 :
				this.done = true;
				if (this.target != null) {
					ServerCommands.getInstance().sendOpenShop(this.itemId, this.target.id);
				}
				break;
			case 6 :
				this.done = true;
				if (this.target != null) {
					ServerCommands.getInstance().sendOpenShopByte(this.itemId, this.target.id, (byte) 12);
				}
				break;
			case 7 :
				this.done = true;
				if (this.target != null) {
					ServerCommands.getInstance().sendOpenShopByte(this.itemId, this.target.id, (byte) 11);
				}
				break;
			case 8 :
				this.done = true;
				if (this.target != null) {
					// itemId is narrowed to a byte, so only its low 8 bits are sent.
					ServerCommands.getInstance().sendInventoryRemove((byte) this.itemId, this.target.kind, this.target.subId);
				}
				break;
			case 9 :
				this.done = true;
				if (this.target != null) {
					ServerCommands.getInstance().sendUseItem((byte) this.itemId, this.target.kind, this.target.subId);
				}
				break;
			case 10 :
				this.done = true;
				ServerCommands.getInstance().sendQuest((byte) 4, this.itemId);
				break;
			case 11 :
				ServerCommands.getInstance().sendSkillRequest((byte) 6, this.itemId, (byte) 0);
				this.done = true;
				break;
			case 12 :
				ServerCommands.getInstance().sendSkillRequest((byte) 6, this.itemId, (byte) 1);
				this.done = true;
				break;
			default :
				break;
		}
		// The base class still gets every press, including ids not handled here.
		super.onPointerPress(commandId, p);
	}
}
