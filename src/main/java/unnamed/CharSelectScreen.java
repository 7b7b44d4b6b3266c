/*
 * Character-select screen: onShow loads map 30 and background 0, places each Player in the shared
 * static charList at a fixed slot and sets the two buttons as panels. processInput moves a byte
 * cursor along the list, update stores the Player at the cursor in selectedChar and steers
 * fontNormal toward it, and render draws the map, each Player and a bobbing marker, shifted by
 * fontNormal's position and offset. Command 0, given to exitButton, sends the selected id to the
 * server; command 1, given to startButton, shows the main menu.
 */
package unnamed;

import com.team.supertictactoe.Config;

// Screen: character select

public final class CharSelectScreen extends MainScreen
{
	public CharSelectScreen()
	{
		startButton = new Button(Strings.startLabel, 1, this);

		// Precalculated character slot positions
		rowCount = 3;
		cursor = 0;
		// slotPositions is static, so each construction overwrites the three x,y rows shared by
		// every instance: tile columns 3, 20 and 27, all on tile row 10.
		this.slotPositions = PairArrayFactory.create
						(rowCount, 2);

		slotPositions[0][0] = 3 * TileMap.tileSize;
		slotPositions[0][1] = 10 * TileMap.tileSize;
		slotPositions[1][0] = 20 * TileMap.tileSize;
		slotPositions[1][1] = 10 * TileMap.tileSize;
		slotPositions[2][0] = 27 * TileMap.tileSize;
		slotPositions[2][1] = 10 * TileMap.tileSize;
	}

	public final void onPointerPress(int command, int index)
	{
		CharSelectScreen charSelect = this;		
		switch (command)
		{
		case 0:
			if (charSelect.selectedChar != null)
			{
				ServerCommands.getInstance().sendCharList(charSelect.selectedChar.id);
			}
			break;
			
		case 1:
			GameCanvas.mainMenu.onShow();
			break;
			
		default:
			break;
		}

		// The base handler runs after the switch for every command, including unmatched ones.
		super.onPointerPress(command, index);
	}

	public final void update()
	{
		super.update();

		selectedChar = (Player) charList.
				get(cursor);
		if (selectedChar != null)
		{
			// Subtracting half the screen size makes the target the top-left corner that centres
			// the selected character.
			fontNormal.setTarget
					(
					selectedChar.posX -
					Config.halfWidth,
					
					selectedChar.posY -
					Config.halfHeight);

		}
		fontNormal.step();
	}

	public final void render(ScaledGraphics g2)
	{
		// Clear the screen
		g2.setColor(0xFF202020);
		g2.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
		g2.translate(-fontNormal.position,
				-fontNormal.offset);

		Background.render(g2);

		GameCanvas.tileMap.drawMap(g2, false);

		// ------------------------------------------------------------
		// Render: character list
		//

		for (int i = 0; i < charList.size(); i++)
		{
			Player player = (Player) charList.get(i);
			if (player != null)
			{
				player.update();
				player.render(g2);
			}
		}

		// ------------------------------------------------------------
		// Render: selection marker
		//

		if ((selectedChar != null) &&
				(selectedChar.speechBubble == null))
		{
			// Cycles 5 to 10 with the frame counter; at frame 13, 13 % 6 = 1 gives 6, so the
			// marker is drawn at posY - 49.
			int verticalOffset =
					(GameCanvas.frameCounter % 6) + 5;
			// Facing direction 0 selects 40 here and 0 below; any other direction selects 36 and
			// 2.
			int baseXOffset =
					(selectedChar.facingDir ==
					0) ? 40 : 36;
			int flipOffset =
					(selectedChar.facingDir ==
					0) ? 0 : 2;

			g2.drawRegion(
					WidgetRenderer.iconSprite,
					0, 0, 15, 15, flipOffset,
					selectedChar.posX,
					selectedChar.posY -
					55 + verticalOffset, baseXOffset);

		}

		super.render(g2);
	}

	public final void processInput()
	{
		super.processInput();

		if (GameCanvas.isDirectionPressed(2))
		{
			--cursor;

			// Clamping keeps the cursor at the first entry instead of going negative.
			if (cursor < 0)
			{
				cursor = 0;
			}

			// Clearing the key means a held key moves the cursor one step per press.
			GameCanvas.clearDirectionKey(2);
		}
		else if (GameCanvas.isDirectionPressed(0))
		{
			++cursor;
			// With three characters the cursor stops at index 2.
			if (cursor > charList.size() - 1)
			{
				cursor = (byte) (charList.size() - 1);
			}

			GameCanvas.clearDirectionKey(0);
		}

	}

	public final void updatePanels()
	{
		super.updatePanels();
	}

	public final void onShow()
	{
		super.onShow();

		CharSelectScreen charSelect = this;

		// Set canvas panel
		charSelect.exitButton.setTextButton(0, 10, Button.defaultWidth,
				Button.defaultHeight, charSelect.exitButton.text);

		charSelect.startButton.setTextButton(Config.screenWidth - Button.defaultWidth, 10, Button.defaultWidth,
				Button.defaultHeight, charSelect.startButton.text);

		charSelect.topPanel = charSelect.exitButton;
		charSelect.midPanel = charSelect.startButton;

		GameCanvas.tileMap.loadMap(
				30, -1);

		Background.loadBackground(0, 0);

		// Arrange characters at their slot positions
		for (int i = 0; i < charList.size(); i++)
		{
			Player player = (Player) charList.get(i);
			if (player != null)
			{
				// Entry i takes slot row i, so charList is expected to hold at most three entries.
				player.posX = slotPositions[i][0];
				player.posY = slotPositions[i][1];
			}

		}
	}

	private Button exitButton = new Button(Strings.exitLabel,
			0, this);

	private Button startButton;

	private Player selectedChar;

	static public VectorList charList =
					new VectorList("SelectCharScreen vecChar");

	private byte rowCount;

	private byte cursor;

	private static int[][] slotPositions =
			PairArrayFactory.create(3, 2);
}
