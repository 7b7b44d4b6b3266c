/*
 * Shows a scrollable world map made of four tiled images, with a sprite for each entry of points,
 * a bouncing cursor and an info dialog for the selected point. cursorX and cursorY are map
 * coordinates relative to imgW and imgH. The viewport's position and offset shift the drawing. The
 * constructor loads the images and centres the view on point 0, and onShow then selects the
 * player's current point and builds the dialog. Each frame, update moves the cursor by key and
 * snaps it to nearby points through resetTimer, and updatePanels handles pointer dragging and
 * tapping. onPointerPress sends the move request for command 0 and returns to the game world for
 * command 1.
 */
package unnamed;

import com.team.supertictactoe.Config;

public final class WorldMap extends MainScreen {
	public static TileSprite pointSprite;
	/**
	 * Drawn as a 2x2 grid: image 0 top left, 1 below it, 2 to its right, 3 diagonal; every size
	 * here is taken from image 0.
	 */
	private static GameImage[] mapImages = new GameImage[4];
	public byte mode4 = (byte)-1;
	private int mapWidth;
	private int mapHeight;
	private int imgW;
	private int imgH;
	private int cursorX;
	private int cursorY;
	private int marginX = 20;
	private int marginY = 50;
	private short selectedIndex;
	private short lastIndex;
	/**
	 * Map ids that isBlocked marks, unless the player is already on that id; only these points get
	 * the go button and the cost prompt.
	 */
	public static short[] specialPoints = {0, 5, 9};
	/**
	 * A single entry, so showPointInfo prints a real cost only for index 0 and prints 0 for every
	 * other index.
	 */
	public static int[] pointCosts = new int[1];
	/**
	 * One x,y pair per map id; entries with x of -1 are skipped when drawing.
	 */
	private int[][] points = new int[][]{{24, 24}, {62, 39}, {43, 62}, {33, 90}, {42, 134}, {216, 226}, {220, 201}, {183, 213}, {137, 225}, {126, 197}
		, {63, 186}, {94, 165}, {94, 141}, {129, 131}, {102, 87}, {148, 105}, {203, 92}, {192, 124}, {223, 154}, {228, 74}
		, {223, 52}, {206, 31}, {226, 26}, {183, 44}, {149, 48}, {132, 31}, {144, 20}, {-1, -1}, {26, 181}, {-1, -1}, {-1, -1}, {-1, -1}
		, {-1, -1}};
	private Scroller viewport = new Scroller();
	private Button goButton;
	private Button closeButton;
	private int dialogX;
	private int dialogY;
	private int dialogWidth;
	private int dialogHeight;
	private VectorList buttons = new VectorList();
	private TextPager textPager;
	private String message;
	private MapObject mapObject;
	private static boolean idle = false;
	private int dragStartX;
	private int dragStartY;
	private int dragStartPosition;
	private int dragStartOffset;
	private boolean moving;

	/**
	 * Prepares the map when the screen becomes visible.
	 * <p>
	 * Selects the player's current map point, moves the cursor and the
	 * viewport target onto it, builds the info dialog and its button list
	 * and places the two buttons below the dialog.
	 * </p>
	 */
	public final void onShow() {
		super.onShow();
		// The current map id indexes points directly, so it must lie within 0..32.
		this.selectedIndex = (short)GameCanvas.tileMap.mapId;
		this.cursorX = this.points[this.selectedIndex][0];
		this.cursorY = this.points[this.selectedIndex][1];
		this.resetTimer();
		this.viewport.targetPosition = this.cursorX;
		this.viewport.targetOffset = this.cursorY;
		// A non-null mapObject turns on the dialog drawing in render and the dialog branches of
		// resetTimer.
		this.mapObject = LocationFactory.create(0, (short)36, 0, 0, false);
		this.showPointInfo((byte)0);
		this.buttons = new VectorList();
		// The go button is left out when the selected point is the current map; update relies on
		// this, pressing go only when the list holds more than one button.
		if (this.selectedIndex != (short)GameCanvas.tileMap.mapId) {
			this.buttons.add(this.goButton);
		}

		this.buttons.add(this.closeButton);
		// Both buttons sit 5 px either side of the screen centre, with their bottom edge 5 px
		// above the dialog's bottom edge.
		this.goButton.setTextButton(Config.halfWidth - Button.defaultWidth - 5, this.dialogY + this.dialogHeight - Button.defaultHeight - 5, Button.defaultWidth, Button.defaultHeight, this.goButton.text);
		this.closeButton.setTextButton(Config.halfWidth + 5, this.dialogY + this.dialogHeight - Button.defaultHeight - 5, Button.defaultWidth, Button.defaultHeight, this.closeButton.text);
	}

	/**
	 * Builds the info dialog for the selected map point.
	 * Kinds 2 and 1 give the two notice texts, any other kind the prompt
	 * that shows the point's cost.
	 * @param textKind which text to build
	 */
	private void showPointInfo(byte textKind) {
		if (this.mapObject != null) {
			// textKind 2 gives the notice for another point, 1 the notice for the player's own
			// point, and anything else the cost question.
			this.message = textKind == 2 ? (new StringBuffer()).append(Strings.mapPromptTexts[0]).append(" ").append(TileMap.getItemName(this.selectedIndex)).append(". ").append(Strings.mapPromptTexts[1]).append(".").toString()
				: (textKind == 1 ? (new StringBuffer()).append(Strings.mapPromptTexts[2]).append(", ").append(TileMap.getItemName(this.selectedIndex)).append(".").toString()
					: (new StringBuffer()).append(Strings.mapPromptTexts[3]).append(" ").append(TileMap.getItemName(this.selectedIndex)).append(" ").append(Strings.mapPromptTexts[4]).append(" ").
					append(this.selectedIndex < pointCosts.length ? pointCosts[this.selectedIndex] : 0).append(" ").append(Strings.currencyText).append("?").toString());
			this.dialogWidth = Config.halfWidth;
			// The dialog is at least half the screen wide and grows to the text width plus 20,
			// which leaves the 10 px inset the pager starts at on each side.
			if (this.dialogWidth < Font.normal.stringWidth(this.message) + 20) {
				this.dialogWidth = Font.normal.stringWidth(this.message) + 20;
			}

			this.dialogHeight = 70;
			this.dialogX = Config.halfWidth - this.dialogWidth / 2;
			// The dialog is centred horizontally and sits 5 px above the bottom of the screen.
			this.dialogY = Config.screenHeight - this.dialogHeight - 5;
			this.textPager = new TextPager();
			this.textPager.start(this.message, 0, this.dialogX + 10, this.dialogY + 10 + GameCanvas.lineHeight, this.dialogWidth, Font.normal);
		}

	}

	public WorldMap() {
		for(int i = 0; i < mapImages.length; ++i) {
			mapImages[i] = GameImage.loadImage((new StringBuffer()).append("/minimap/minimap_").append(i).append(".png").toString());
		}

		// The full map area is two images plus margins per axis; for example an image width of 200
		// with marginX 20 gives 2 * (20 + 200) = 440.
		this.mapWidth = 2 * (this.marginX + mapImages[0].getScaledWidth());
		this.mapHeight = 2 * (this.marginY + mapImages[0].getScaledHeight());
		// Centres the map, keeping at least marginX; with screenWidth 320 and mapWidth 440 this
		// gives 20 + (-120 / 2) = -40, which is raised to 20.
		this.imgW = this.marginX + (Config.screenWidth - this.mapWidth) / 2;
		this.imgH = this.marginX + (Config.screenHeight - this.mapHeight) / 2;
		if (this.imgW < this.marginX) {
			this.imgW = this.marginX;
		}

		if (this.imgH < this.marginX) {
			this.imgH = this.marginX;
		}

		// The scroll range comes from the map size minus the screen size on each axis.
		this.viewport.setBounds(this.mapWidth - Config.screenWidth, this.mapHeight - Config.screenHeight, 0, 0);
		this.cursorX = this.points[0][0];
		this.cursorY = this.points[0][1];
		// Centres the view on point 0, then clamps it into 0..maxPosition and 0..maxOffset.
		this.viewport.position = this.cursorX - Config.halfWidth;
		this.viewport.offset = this.cursorY - Config.halfHeight;
		if (this.viewport.position < 0) {
			this.viewport.position = 0;
		}

		if (this.viewport.position > this.viewport.maxPosition) {
			this.viewport.position = this.viewport.maxPosition;
		}

		if (this.viewport.offset < 0) {
			this.viewport.offset = 0;
		}

		if (this.viewport.offset > this.viewport.maxOffset) {
			this.viewport.offset = this.viewport.maxOffset;
		}

		// The targets start equal to the clamped position, so both values agree before any input.
		this.viewport.targetPosition = this.viewport.position;
		this.viewport.targetOffset = this.viewport.offset;
		this.goButton = new Button(Strings.goText, 0, this);
		this.closeButton = new Button(Strings.closeText, 1, this);
		this.resetTimer();
	}

	/**
	 * Snaps the cursor to the first map point that lies less than 10 pixels
	 * away from it on both axes and selects that point.
	 * <p>
	 * When the selection changes and the info dialog exists, the dialog text
	 * and its buttons are rebuilt; without the dialog only the focused
	 * button is set.
	 * </p>
	 */
	private void resetTimer() {
		// The first point within 9 px on both axes wins; when none is near, the cursor and
		// selection stay as they are. For example, cursor (60,40) against point 1 at (62,39) gives
		// differences of 2 and 1, so it snaps to (62,39) and selects index 1.
		for(int i = 0; i < this.points.length; ++i) {
			if (GameUtils.abs(this.cursorX - this.points[i][0]) < 10 && GameUtils.abs(this.cursorY - this.points[i][1]) < 10) {
				this.cursorX = this.points[i][0];
				this.cursorY = this.points[i][1];
				this.selectedIndex = (short)i;
				// With the dialog, the text and buttons are rebuilt only when the index differs
				// from lastIndex, so staying on one point does not restart the pager each frame.
				if (isBlocked(this.selectedIndex)) {
					if (this.mapObject != null) {
						if (this.selectedIndex != this.lastIndex) {
							this.showPointInfo((byte)0);
							this.buttons = new VectorList();
							if (this.selectedIndex != (short)GameCanvas.tileMap.mapId) {
								this.buttons.add(this.goButton);
							}

							this.buttons.add(this.closeButton);
							this.lastIndex = this.selectedIndex;
						}

						return;
					}

					if (this.selectedIndex != (short)GameCanvas.tileMap.mapId) {
						this.bottomPanel = this.goButton;
						return;
					}
				} else {
					// Unblocked points offer only the close button, with notice kind 1 or 2
					// depending on whether the point is the player's own map.
					if (this.mapObject == null) {
						this.bottomPanel = null;
						return;
					}

					if (this.selectedIndex != this.lastIndex) {
						if (GameCanvas.tileMap.mapId != i) {
							this.showPointInfo((byte)2);
						} else {
							this.showPointInfo((byte)1);
						}

						this.buttons = new VectorList();
						this.buttons.add(this.closeButton);
						this.lastIndex = this.selectedIndex;
					}

					return;
				}
				break;
			}
		}

	}

	public final void render(ScaledGraphics graphics) {
		graphics.setColor(-14671840);
		graphics.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
		// The map, the points and the cursor are drawn in map space shifted by the viewport; the
		// dialog below is drawn after resetGraphics at screen coordinates.
		graphics.translate(-this.viewport.position, -this.viewport.offset);
		graphics.drawImage(mapImages[0], this.imgW, this.imgH, 0);
		graphics.drawImage(mapImages[1], this.imgW, this.imgH + mapImages[0].getScaledHeight(), 0);
		graphics.drawImage(mapImages[2], this.imgW + mapImages[0].getScaledWidth(), this.imgH, 0);
		graphics.drawImage(mapImages[3], this.imgW + mapImages[0].getScaledWidth(), this.imgH + mapImages[0].getScaledHeight(), 0);

		for(int i = 0; i < this.points.length; ++i) {
			int frame;
			// Blocked points use frame 0 and others frame 2, while the player's own point shows
			// frame 1 for 12 of every 14 frames and frame 0 for the other 2.
			if (isBlocked(i)) {
				frame = 0;
			} else {
				frame = 2;
			}

			// the player's own point blinks
			if (GameCanvas.tileMap.mapId == i) {
				if (GameCanvas.frameCounter % 14 < 12) {
					frame = 1;
				} else {
					frame = 0;
				}
			}

			if (this.points[i][0] != -1) {
				pointSprite.drawFrameSimple(frame, this.imgW + this.points[i][0], this.imgH + this.points[i][1], 3, graphics);
			}
		}

		// frameCounter % 6 runs 0..5, so bounce runs -5..0 and lifts the cursor icon by up to 5
		// px.
		int bounce = GameCanvas.frameCounter % 6 - 5;
		graphics.drawImage(WidgetRenderer.iconSprite, this.imgW + this.cursorX, this.imgH + this.cursorY + bounce, 40);
		if (this.selectedIndex > -1) {
			int labelX = this.imgW + this.points[this.selectedIndex][0];
			int labelY = this.imgH + this.points[this.selectedIndex][1] + 3;
			Font.small.stringWidth(TileMap.getItemName(this.selectedIndex));
			// The name is drawn centred under the selected point, half a sprite frame below it.
			Font.small.drawString(graphics, TileMap.getItemName(this.selectedIndex), labelX, labelY + pointSprite.frameHeight / 2, 2, Font.shadow);
		}

		super.render(graphics);
		if (this.mapObject != null) {
			GameCanvas.resetGraphics(graphics);
			int boxX = this.dialogX;
			int boxY = this.dialogY;
			WidgetRenderer.drawBevelBox(graphics, boxX, boxY, this.dialogWidth, this.dialogHeight, true);
			this.mapObject.paintOverlay(graphics, boxX, boxY);
			WidgetRenderer.drawShadowText(graphics, this.mapObject.name, boxX + 5, boxY + GameCanvas.lineHeight, 0);
			if (this.textPager != null) {
				this.textPager.draw(graphics, 0);
			}

			GameCanvas.resetGraphics(graphics);

			// Each button paints at the posX and posY it was given in onShow.
			for(int i = 0; i < this.buttons.size(); ++i) {
				Button button;
				(button = (Button)this.buttons.get(i)).paint(graphics, button.posX, button.posY);
			}

		}
	}

	/**
	 * Handles per-frame map interaction.
	 * <p>
	 * Direction keys move the cursor by 5 pixels and, when the map is larger
	 * than its margin, the viewport target as well; without a direction key
	 * the cursor snaps to a nearby point. Keys 12 and 5 press the go button
	 * when it is shown, key 13 presses the close button.
	 * </p>
	 */
	public final void update() {
		// The else-if chain handles at most one direction per frame; idle stays true only when
		// none was handled.
		idle = true;
		if (GameCanvas.isDirectionPressed(2)) {
			// The cursor steps by 5 before the clamp, so from x = 3 it reaches -2 for one frame
			// and then 0 on the next press.
			if (this.cursorX > 0) {
				this.cursorX -= 5;
			} else {
				this.cursorX = 0;
			}

			// The target moves 5 px only when the scroll range exceeds the margin, and it is not
			// clamped here.
			if (this.viewport.maxPosition > this.marginX) {
				--this.viewport.targetPosition;
				--this.viewport.targetPosition;
				--this.viewport.targetPosition;
				--this.viewport.targetPosition;
				--this.viewport.targetPosition;
			}

			idle = false;
		} else if (GameCanvas.isDirectionPressed(0)) {
			// The right limit is twice the image width, the same as the bottom limit set further
			// down.
			if (this.cursorX < mapImages[0].getScaledWidth() << 1) {
				this.cursorX += 5;
			} else {
				this.cursorX = mapImages[0].getScaledWidth() << 1;
			}

			if (this.viewport.maxPosition > this.marginX) {
				++this.viewport.targetPosition;
				++this.viewport.targetPosition;
				++this.viewport.targetPosition;
				++this.viewport.targetPosition;
				++this.viewport.targetPosition;
			}

			idle = false;
		} else if (GameCanvas.isDirectionPressed(1)) {
			if (this.cursorY > 0) {
				this.cursorY -= 5;
			} else {
				this.cursorY = 0;
			}

			if (this.viewport.maxOffset > this.marginY) {
				--this.viewport.targetOffset;
				--this.viewport.targetOffset;
				--this.viewport.targetOffset;
				--this.viewport.targetOffset;
				--this.viewport.targetOffset;
			}

			idle = false;
		} else if (GameCanvas.isDirectionPressed(3)) {
			if (this.cursorY < mapImages[0].getScaledHeight() << 1) {
				this.cursorY += 5;
			} else {
				this.cursorY = mapImages[0].getScaledHeight() << 1;
			}

			if (this.viewport.maxOffset > this.marginY) {
				++this.viewport.targetOffset;
				++this.viewport.targetOffset;
				++this.viewport.targetOffset;
				++this.viewport.targetOffset;
				++this.viewport.targetOffset;
			}

			idle = false;
		}

		// Snapping runs only while no direction key is held, so the cursor glides freely and then
		// settles onto a point.
		if (idle) {
			this.resetTimer();
		}

		// Keys 12 and 5 are both cleared even when the go button is absent, so a press is never
		// carried over to another screen.
		if (!GameCanvas.keyDownState[12] && !GameCanvas.keyDownState[5]) {
			if (GameCanvas.keyDownState[13]) {
				this.closeButton.activate();
				GameCanvas.clearKeyPressed(13);
				GameCanvas.clearKeyDown(13);
			}
		} else {
			if (this.buttons.size() > 1) {
				this.goButton.activate();
			}

			GameCanvas.clearKeyPressed(12);
			GameCanvas.clearKeyDown(12);
			GameCanvas.clearKeyPressed(5);
			GameCanvas.clearKeyDown(5);
		}

		super.update();
		this.viewport.step();
		// When the tile map asks for a reload, control returns to the game world screen.
		if (GameCanvas.tileMap.needsReload) {
			GameCanvas.gameWorld.onShow();
		}

		// The pager and the buttons advance only while the dialog exists, matching what render
		// draws.
		if (this.mapObject != null) {
			if (this.textPager != null) {
				this.textPager.tick();
			}

			for(int i = 0; i < this.buttons.size(); ++i) {
				Button button;
				(button = (Button)this.buttons.get(i)).update();
			}

		}
	}

	public final void updatePanels() {
		super.updatePanels();
		// dragging the pointer scrolls the map
		if (GameCanvas.pointerDraggingState[0]) {
			// The first dragging frame records anchors; later frames set the view to the anchor
			// minus the pointer delta, so dragging right by 30 px lowers position by 30 before
			// clamping.
			if (!this.moving) {
				this.dragStartX = GameCanvas.pointerX[0];
				this.dragStartY = GameCanvas.pointerY[0];
				this.dragStartPosition = this.viewport.position;
				this.dragStartOffset = this.viewport.offset;
				this.moving = true;
			} else {
				this.viewport.position = this.dragStartPosition + (GameCanvas.pointerX[0] - this.dragStartX) * -1;
				this.viewport.offset = this.dragStartOffset + (GameCanvas.pointerY[0] - this.dragStartY) * -1;
				if (this.viewport.position < 0) {
					this.viewport.position = 0;
				}

				if (this.viewport.position > this.viewport.maxPosition) {
					this.viewport.position = this.viewport.maxPosition;
				}

				if (this.viewport.offset < 0) {
					this.viewport.offset = 0;
				}

				if (this.viewport.offset > this.viewport.maxOffset) {
					this.viewport.offset = this.viewport.maxOffset;
				}

				// The targets follow the dragged position so both values agree after a drag.
				this.viewport.targetPosition = this.viewport.position;
				this.viewport.targetOffset = this.viewport.offset;
			}
		}

		// Clearing moving means the next drag re-anchors at its own start point.
		if (GameCanvas.pointerReleasedState[0] || !GameCanvas.pointerDraggingState[0]) {
			this.moving = false;
			this.dragStartX = 0;
			this.dragStartY = 0;
		}

		// a press or drag inside the map moves the cursor there
		if (GameCanvas.pointerPressedState[0] || GameCanvas.pointerDraggingState[0]) {
			// Converts screen coordinates to map coordinates by adding the scroll and removing the
			// map's drawing offset.
			int mapX = GameCanvas.pointerX[0] + this.viewport.position - this.imgW;
			int mapY = GameCanvas.pointerY[0] + this.viewport.offset - this.imgH;
			// Both axes use marginX; with mapWidth 440, x is accepted only strictly between 20 and
			// 400. While dragging, the cursor also follows the pointer.
			boolean insideMap = mapX > this.marginX && mapX < this.mapWidth - 2 * this.marginX && mapY > this.marginX && mapY < this.mapHeight - 2 * this.marginX;
			if (insideMap) {
				this.cursorX = GameCanvas.pointerX[0] + this.viewport.position - this.imgW;
				this.cursorY = GameCanvas.pointerY[0] + this.viewport.offset - this.imgH;
				this.resetTimer();
			}
		}

	}

	// true for a special point that is not the player's current point
	private static boolean isBlocked(int index) {
		for (int i = 0; i < specialPoints.length; i++) {
			// A point is blocked only when it is a special point and the player is not standing on
			// it.
			if (index == specialPoints[i] && GameCanvas.tileMap.mapId != specialPoints[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Command 0 sends the move to the selected point, command 1 leaves the map.
	 */
	public final void onPointerPress(int command, int value) {
		super.onPointerPress(command, value);
		switch (command) {
		case 0:
			GameCanvas.showTextDialog(Strings.waitText, false);
			// Sends the selected point's index together with mode4, which defaults to -1.
			ServerCommands.getInstance().sendListMap(this.selectedIndex, this.mode4);
			GameCanvas.closeDialog("WorldMap commandPointer 0");
			break;
		case 1:
			GameCanvas.gameWorld.onShow();
		}

	}
}
