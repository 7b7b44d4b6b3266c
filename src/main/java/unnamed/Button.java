/*
 * Button is a clickable widget that holds a label, an optional icon sprite, a position and a size,
 * and it is driven once per frame by update and paint. update tests hover and release against a
 * padded rectangle and calls activate, which passes commandId and commandParam to a command
 * renderer or to the front-most overlay, chat, dialog or screen. startTimer and startStatus set a
 * deadline that paint checks on each frame, switching active and the shown text. The setup methods
 * set geometry and flags, and isPlaced decides whether the stored posX/posY or the caller's
 * coordinates are used.
 */
package unnamed;

public final class Button {


	/**
	 * Passed as the first argument to onPointerPress on whichever receiver activate picks.
	 */
	public int commandId;
	/**
	 * Stays -1 when a constructor without commandParam is used.
	 */
	public int commandParam = -1;
	public WidgetRenderer command;
	public Listener listener;
	public boolean selected = false;
	/**
	 * When set, drawFrame draws nothing while frameCounter % 20 is 16 to 19, so the label vanishes
	 * for 4 of every 20 frames.
	 */
	private boolean blinking = false;
	public String text;
	/**
	 * Wrapped label lines from setTextButton; null when the label fits on one line, so drawing
	 * falls back to text.
	 */
	private String[] lines;
	public TileSprite icon;
	private TileSprite altIcon;
	/**
	 * -1 marks an unplaced button, since isPlaced needs both coordinates above zero unless hasIcon
	 * is set.
	 */
	public int posX = -1;
	public int posY = -1;
	public int width;
	public int height;
	public int iconWidth;
	/**
	 * Subtracted from the hit rectangle origin in updateHover and isReleased, which shifts the
	 * touch area away from the drawn area.
	 */
	private int touchOffsetX;
	private int touchOffsetY;
	/**
	 * Set to 1 while the pointer is pressed inside the button and 0 otherwise, and added to
	 * baseFrame by drawIconState in mode 1.
	 */
	private int frameOffset;
	private int textWidth;
	public static int defaultWidth = 60;
	public static int defaultHeight = 20;
	private boolean visible = true;
	/**
	 * paint draws text and icon through drawFrame when true, and only the icon through
	 * drawIconState when false.
	 */
	public boolean layoutEnabled = true;
	/**
	 * Gates activate, and paint's timer and currency checks rewrite it on each frame.
	 */
	private boolean active = true;
	/**
	 * Makes isPlaced true whatever the position.
	 */
	private boolean hasIcon = false;
	public int frameCount;
	public int baseFrame;
	/**
	 * Set to 5 on activation and lowered by one on each paint.
	 */
	public int cooldown;
	/**
	 * Absolute time on the GameCanvas.lastTickTime scale; startTimer adds seconds * 1000, so it is
	 * in milliseconds.
	 */
	private long deadline;
	/**
	 * Compared in paint against Player.premiumCurrency, and only while the button is timed.
	 */
	private long delayMillis;
	private int secondsLeft;
	/**
	 * Label without the countdown suffix, restored by paint once the deadline passes.
	 */
	private String baseText;
	/**
	 * Replaces the label after the deadline when non-null.
	 */
	private String statusText;
	private boolean showTimer;
	private boolean timed = false;
	private int normalFrame;
	private int hoverFrame;
	public int offsetY = 0;
	public int mode;
	/**
	 * 2 centres text and icon, 1 puts the icon right of the text, and any other value puts it left
	 * of the text (see drawFrame).
	 */
	public int align = 2;
	private Font font;


	public Button() {
		this.font = Font.buttonFont;
	}

	public Button(String text, Listener listener) {
		this.font = Font.buttonFont;
		this.text = text;
		this.baseText = text;
		this.listener = null;
		this.width = defaultWidth;
		// Width is the larger of defaultWidth and label width plus 10: a 70 px label gives 80, a
		// 30 px label keeps 60. The other constructors size the same way.
		if (this.width < this.font.stringWidth(text) + 10) {
			this.width = this.font.stringWidth(text) + 10;
		}

		this.height = defaultHeight;
		this.hasIcon = false;
	}

	public Button(String text, int commandId) {
		this.font = Font.buttonFont;
		this.text = text;
		this.baseText = text;
		this.commandId = commandId;
		this.width = defaultWidth;
		if (this.width < this.font.stringWidth(text) + 10) {
			this.width = this.font.stringWidth(text) + 10;
		}

		this.height = defaultHeight;
		this.hasIcon = false;
	}

	public Button(String text, int commandId, WidgetRenderer command) {
		this.font = Font.buttonFont;
		this.text = text;
		this.baseText = text;
		this.commandId = commandId;
		this.command = command;
		this.width = defaultWidth;
		if (this.width < this.font.stringWidth(text) + 10) {
			this.width = this.font.stringWidth(text) + 10;
		}

		this.height = defaultHeight;
		this.hasIcon = false;
	}

	public Button(String text, int commandId, int commandParam, WidgetRenderer command) {
		this.font = Font.buttonFont;
		this.text = text;
		this.baseText = text;
		this.commandId = commandId;
		this.commandParam = commandParam;
		this.command = command;
		this.width = defaultWidth;
		if (this.width < this.font.stringWidth(text) + 10) {
			this.width = this.font.stringWidth(text) + 10;
		}

		this.height = defaultHeight;
		this.hasIcon = false;
	}

	public Button(String text, int commandId, int commandParam) {
		this.font = Font.buttonFont;
		this.text = text;
		this.baseText = text;
		this.commandId = commandId;
		this.commandParam = commandParam;
		this.width = defaultWidth;
		if (this.width < this.font.stringWidth(text) + 10) {
			this.width = this.font.stringWidth(text) + 10;
		}

		this.height = defaultHeight;
		this.hasIcon = false;
	}

	public final void setTouchOffsetX(int x) {
		this.touchOffsetX = x;
	}

	public final void setTouchOffsetY(int y) {
		this.touchOffsetY = y;
	}

	public final void setDelay(int delay) {
		this.delayMillis = (long)delay;
	}

	/**
	 * While seconds > 0 the button starts inactive, and paint shows a countdown until the
	 * deadline. Example: lastTickTime 100000 and seconds 30 give deadline 130000; at 100500 paint
	 * shows "Label 29s", since (130000-100500)/1000 truncates to 29. With seconds 0 the button
	 * stays active.
	 */
	public final void startTimer(int seconds, String status) {
		this.timed = true;
		this.showTimer = true;
		this.deadline = GameCanvas.lastTickTime + (long)(seconds * 1000);
		this.statusText = status;
		if (seconds > 0) {
			boolean flag = false;
			Button self = this;
			self.active = flag;
		} else {
			boolean flag = true;
			Button self = this;
			self.active = flag;
		}

	}

	/**
	 * Same deadline as startTimer, but with no countdown suffix; with statusText null, the label
	 * reverts to baseText on expiry.
	 */
	public final void startStatus(int seconds) {
		this.timed = true;
		this.showTimer = false;
		this.deadline = GameCanvas.lastTickTime + (long)(seconds * 1000);
		this.statusText = null;
		boolean flag = false;
		Button self = this;
		self.active = flag;
	}

	public final void setVisible(boolean value) {
		this.visible = value;
	}

	public final void setLayoutEnabled(boolean value) {
		this.layoutEnabled = value;
	}

	/**
	 * Wraps the label at width - 8; when it takes two or more lines, height grows to lines *
	 * lineHeight + 6, so 3 lines at lineHeight 12 need at least 42. Setting hasIcon makes the
	 * button count as placed.
	 */
	public final void setTextButton(int x, int y, int w, int h, String label) {
		this.text = label;
		this.baseText = label;
		this.posX = x;
		this.posY = y;
		this.width = w;
		this.height = h;
		boolean flag = true;
		boolean flag1 = true;
		boolean flag2 = true;
		Button self = this;
		self.visible = flag;
		self = this;
		self.layoutEnabled = flag1;
		self = this;
		self.active = flag2;
		this.textWidth = WidgetRenderer.getFont(0, 0).stringWidth(label);
		this.lines = WidgetRenderer.getFont(0, 0).wrap(label, this.width - 8);
		if (this.lines.length < 2) {
			this.lines = null;
		} else if (this.height < this.lines.length * GameCanvas.lineHeight + 6) {
			this.height = this.lines.length * GameCanvas.lineHeight + 6;
		}

		this.hasIcon = true;
	}

	/**
	 * With withText, width is icon frame + text width + 14 and layoutEnabled is true; without it,
	 * width equals the icon frame and paint draws only the icon. Height is raised to at least
	 * frameHeight + 6. The icon must be non-null, because frameWidth is read first.
	 */
	public final void setIconButton(TileSprite icon, int frames, int baseFrame, int align, int offsetY, int mode, boolean withText) {
		this.textWidth = this.font.stringWidth(this.text);
		this.icon = icon;
		this.iconWidth = this.icon.frameWidth;
		if (withText) {
			this.width = this.icon.frameWidth + this.textWidth + 10 + 4;
		} else {
			this.width = this.icon.frameWidth;
		}

		if (this.icon != null && this.height < this.icon.frameHeight + 6) {
			this.height = this.icon.frameHeight + 6;
		}

		this.frameCount = frames;
		this.baseFrame = baseFrame;
		this.align = align;
		this.offsetY = offsetY;
		this.mode = mode;
		boolean flag = true;
		boolean flag1 = withText;
		boolean flag2 = true;
		Button self = this;
		self.visible = flag;
		self = this;
		self.layoutEnabled = flag1;
		self = this;
		self.active = flag2;
		this.hasIcon = true;
	}

	/**
	 * Sizes the button to one icon frame and fixes a two-frame cycle starting at frame 0.
	 */
	public final void setIconLabel(int x, int y, String label, TileSprite icon, int frames, int baseFrame) {
		this.text = label;
		this.baseText = label;
		this.posX = x;
		this.posY = y;
		this.icon = icon;
		this.width = this.iconWidth = this.icon.frameWidth;
		this.height = this.icon.frameHeight;
		this.frameCount = 2;
		this.baseFrame = 0;
		this.textWidth = Font.mainFont.stringWidth(label);
		boolean flag = true;
		Button self = this;
		self.visible = flag;
		this.hasIcon = true;
	}

	/**
	 * Both sprites draw frame 2, and mode 1 makes drawCursorIcon pick altIcon while the button is
	 * selected.
	 */
	public final void setDualIconButton(int x, int y, int w, int h, TileSprite icon, int frames, TileSprite altIcon, int altFrames, byte unused) {
		this.text = "";
		this.baseText = "";
		this.posX = x;
		this.posY = y;
		this.icon = icon;
		this.normalFrame = 2;
		this.altIcon = altIcon;
		this.hoverFrame = 2;
		this.iconWidth = w;
		this.width = w;
		this.height = h;
		boolean flag = true;
		boolean flag1 = true;
		Button self = this;
		self.visible = flag;
		self = this;
		self.active = flag1;
		this.mode = 1;
		this.hasIcon = true;
	}

	/**
	 * The click sound plays only when no clip exists or the current clip has played to its end, so
	 * clicks don't cut off a playing sound.
	 */
	public final void activate() {
		if (Settings.sfxEnabled) {
			if (GameCanvas.sound.clip == null || GameCanvas.sound.clip.position >= GameCanvas.sound.clip.data.length) {
				GameCanvas.sound.playClick();
			}
		}

		if (active) {
			cooldown = 5;
			// Dispatch order: a set listener dispatches nothing here, then the command renderer,
			// then overlay, open chat, overlayDialog and finally currentScreen.
			if (this.listener == null) {
				if (this.command == null) {
					if (GameCanvas.overlay != null) {
						GameCanvas.overlay.onPointerPress(this.commandId, this.commandParam);
						GameCanvas.pointerClickedState[0] = false;
						GameCanvas.clearAllStates();
						GameCanvas.clearAllInputs();
					} else if (ChatScreen.open) {
						ChatScreen.getInstance().onPointerMove(this.commandId, this.commandParam);
					} else if (GameCanvas.overlayDialog != null) {
						GameCanvas.overlayDialog.onPointerPress(this.commandId, this.commandParam);
					} else {
						GameCanvas.currentScreen.onPointerPress(this.commandId, this.commandParam);
					}

					// This return skips the input clearing below, so only the overlay route clears
					// input itself.
					return;
				}

				this.command.onPointerPress(this.commandId, this.commandParam);
			}

			// Clearing the click and input state keeps the same release from firing another
			// activation on the next frame.
			GameCanvas.pointerClickedState[0] = false;
			GameCanvas.clearAllStates();
			GameCanvas.clearAllInputs();
		}

	}

	public final void paint(ScaledGraphics g, int x, int y) {
		Button self = this;
		// Timer state is kept only here, so a timed button that is never painted stays as
		// startTimer left it.
		if (self.timed) {
			if (GameCanvas.lastTickTime - self.deadline < 0L) {
				boolean flag = false;
				Button s = self;
				self.active = flag;
				self.secondsLeft = (int)((self.deadline - GameCanvas.lastTickTime) / 1000L);
				if (self.showTimer) {
					self.text = (new StringBuffer()).append(self.baseText).append(" ").append(self.secondsLeft).append("s").toString();
				}
				self.selected = true;
			} else {
				self.text = self.baseText;
				if (self.statusText != null) {
					self.text = self.statusText;
				}
				boolean flag = true;
				Button s = self;
				self.active = flag;
			}
			// Runs after the deadline check and decides active itself: with enough premiumCurrency
			// the button is active even before the deadline.
			if (self.delayMillis > 0L) {
				if (Player.premiumCurrency < self.delayMillis) {
					boolean flag = false;
					Button s = self;
					self.active = flag;
					self.selected = true;
				} else {
					boolean flag = true;
					Button s = self;
					self.active = flag;
				}
			}
		}

		if (this.cooldown > 0) {
			--this.cooldown;
		}

		// A placed button ignores x and y and draws at posX/posY.
		if (this.isPlaced()) {
			if (this.visible) {
				this.drawButtonFrame(g, this.posX, this.posY);
			}

			if (!this.layoutEnabled) {
				this.drawIconState(g, this.posX, this.posY, this.mode);
			} else {
				this.drawFrame(g, this.posX, this.posY);
			}
		} else {
			if (this.visible) {
				this.drawButtonFrame(g, x, y);
			}

			if (!this.layoutEnabled) {
				this.drawIconState(g, x, y, this.mode);
			} else {
				this.drawFrame(g, x, y);
			}
		}

	}

	public final void setBlinking(boolean value) {
		this.blinking = true;
	}

	public final void setFont(Font font) {
		this.font = font;
	}

	private void drawFrame(ScaledGraphics g, int x, int y) {
		// A pressed (selected) button shifts its text and icon by 1 px right and down. Example
		// with x=0, width=80, iconWidth=16 and a 40 px label: align 2 gives textX 40 and iconX 32;
		// the default gives textX 50 and iconX 50-20-20=10.
		if (!this.blinking || GameCanvas.frameCounter % 20 <= 15) {
			int shift = this.selected ? 1 : 0;
			int shiftY = this.selected ? 1 : 0;
			int textX;
			int iconX;
			textX = x + this.width / 2 + (this.iconWidth + 4) / 2 + shift;
			iconX = x + this.width / 2 + (this.iconWidth + 4) / 2 + shift - this.font.stringWidth(this.text) / 2 - (this.iconWidth + 4);
			if (this.align == 2) {
				textX = x + this.width / 2 + shift;
				iconX = x + this.width / 2 + shift - this.iconWidth / 2;
			} else if (this.align == 1) {
				textX = x + this.width / 2 - (this.iconWidth + 4) / 2 + shift;
				iconX = x + this.width / 2 - (this.iconWidth + 4) / 2 + shift + (this.font.stringWidth(this.text) + 4) / 2;
			}

			if (this.icon != null) {
				// Vertical centring uses iconWidth as the icon's height.
				this.drawIconState(g, iconX, y + this.height / 2 - this.iconWidth / 2 + this.offsetY + shiftY, this.mode);
			}

			if (this.lines != null) {
				for (int i = 0; i < this.lines.length; ++i) {
					// Wrapped lines start 3 px below the top and step by lineHeight.
					this.font.drawString(g, this.lines[i], textX, y + 3 + i * GameCanvas.lineHeight + shiftY, 2);
				}
			} else if (this.text != null) {
				this.font.drawString(g, this.text, textX, y + this.height / 2 - GameCanvas.lineHeight / 2 + shiftY, 2);
			}

		}
	}

	public final void drawTextAligned(ScaledGraphics g, int x, int y, int dy, int align) {
		if (this.visible) {
			this.drawButtonFrame(g, x, y);
		}

		// y is centred by font height; x is the middle for align 2, 4 px from the right edge for
		// 1, and 4 px from the left otherwise.
		y += this.height / 2 - this.font.getHeight() / 2;
		if (align == 2) {
			x += this.width / 2;
		} else if (align == 1) {
			x = x + this.width - 4;
		} else {
			x += 4;
		}

		if (this.selected) {
			++x;
			++y;
		}

		if (this.lines != null) {
			for (int i = 0; i < this.lines.length; ++i) {
				this.font.drawString(g, this.lines[i], x + dy, y, align);
			}
		} else if (this.text != null) {
			this.font.drawString(g, this.text, x + dy, y, align);
		}
	}

	public final void drawIconFrame(ScaledGraphics g, int x, int y, int dy, byte unused) {
		this.icon.drawFrameAt(this.baseFrame + 0 % this.frameCount, x, y, 0, 3, g);
	}

	/**
	 * Icons are anchored at the right edge and vertical middle, and drawn only when both icons
	 * exist. Mode 0 alternates sprites every 10 frames, mode 1 follows selected, mode 3 shows
	 * baseFrame only on frames 16 to 19 of 20, and other modes show normalFrame.
	 */
	public final void drawCursorIcon(ScaledGraphics g, int x, int y, boolean hovered, int dy) {
		if (this.visible) {
			this.drawButtonFrame(g, x, y);
		}

		int midY = y + this.height / 2;
		int rightX = x + this.width;
		if (this.icon != null && this.altIcon != null) {
			if (this.mode == 0) {
				if (GameCanvas.frameCounter % 20 < 10) {
					this.altIcon.drawFrameAt(this.hoverFrame, rightX, midY, 0, 10, g);
					return;
				}

				this.icon.drawFrameAt(this.normalFrame, rightX, midY, 0, 10, g);
			} else {
				if (this.mode == 1) {
					if (this.selected) {
						this.altIcon.drawFrameAt(this.hoverFrame, rightX, midY, 0, 10, g);
						return;
					}

					this.icon.drawFrameAt(this.normalFrame, rightX, midY, 0, 10, g);
					return;
				}

				if (this.mode == 3) {
					if (GameCanvas.frameCounter % 20 > 15) {
						this.icon.drawFrameAt(this.baseFrame, rightX, midY, 0, 10, g);
						return;
					}
				} else {
					this.icon.drawFrameAt(this.normalFrame, rightX, midY, 0, 10, g);
				}
			}

		}
	}

	public final void drawIconState(ScaledGraphics g, int x, int y, int mode) {
		if (this.icon != null) {
			if (mode == 0) {
				// Advances one frame every 3 ticks, cycling through frameCount: with baseFrame 4
				// and frameCount 2, counter 7 gives 4+2%2=4 and counter 9 gives 4+3%2=5.
				// frameCount must be nonzero here.
				this.icon.drawFrameAt(this.baseFrame + GameCanvas.frameCounter / 3 % this.frameCount, x, y, 0, 0, g);
			} else if (mode == 1) {
				int index;
				// When the pressed frame would pass frameCount, baseFrame - 1 is drawn instead.
				if ((index = this.baseFrame + this.frameOffset) > this.frameCount) {
					index = this.baseFrame - 1;
				}

				this.icon.drawFrameAt(index, x, y, 0, 0, g);
			} else if (mode == 3) {
				if (GameCanvas.frameCounter % 20 > 15) {
					this.icon.drawFrameAt(this.baseFrame, x, y, 0, 0, g);
				}
			} else {
				this.icon.drawFrameAt(this.baseFrame, x, y, 0, 0, g);
			}

		}
	}

	public final void updateHover(int x, int y, int w, int h) {
		// selected is true only while the pointer is held or dragged inside the rectangle, shifted
		// by the touch offsets.
		if (!GameCanvas.pointerPressedState[0] && !GameCanvas.pointerDraggingState[0]) {
			this.frameOffset = 0;
			this.selected = false;
		} else if (GameCanvas.isPointerIn(x - this.touchOffsetX, y - this.touchOffsetY, w, h, 0)) {
			this.selected = true;
			this.frameOffset = 1;
		} else {
			this.frameOffset = 0;
			this.selected = false;
		}

	}

	public final void update() {
		if (this.isPlaced()) {
			// The hit area is padded by 3 px on each side; isReleased uses the same padding.
			this.updateHover(this.posX - 3, this.posY - 3, this.width + 6, this.height + 6);
			if (this.isReleased()) {
				this.activate();
				// Resets the click and pressed look right after activation so the button does not
				// stay highlighted.
				GameCanvas.pointerClickedState[0] = false;
				this.frameOffset = 0;
				this.selected = false;
			}
		}
	}

	public final boolean isReleased() {
		return this.isPlaced() && GameCanvas.isReleasedIn(this.posX - 3 - this.touchOffsetX, this.posY - 3 - this.touchOffsetY, this.width + 6, this.height + 6, 0);
	}

	private void drawButtonFrame(ScaledGraphics g, int x, int y) {
		WidgetRenderer.drawButton(g, x, y, this.width, this.height, this.selected ? 1 : 0);
	}

	public final boolean isPlaced() {
		// && binds tighter than ||: the button is placed when both coordinates are positive, or
		// when hasIcon is set.
		return this.posX > 0 && this.posY > 0 || this.hasIcon;
	}
}
