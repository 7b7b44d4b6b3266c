/*
 * Runs the login menu as a small animated scene on a tile map, with one of three menu states drawn
 * over it. menuState 0 shows the main actions: the bottom panel, register and server. State 1
 * shows name and password editors, and state 2 shows a grid of server buttons. Every change of
 * menuState is followed by resetMenu, which rewires the top, middle and bottom panels and lays the
 * buttons out again. Button presses come back through onPointerPress by action code, and codes 0,
 * 1 and 5 can end in login. The static credentials, loginType and actor slots are shared by all
 * instances.
 */
package unnamed;

import com.team.supertictactoe.Config;
import com.team.supertictactoe.GameMidlet;

public final class LoginMenuScreen extends MainScreen {
   /**
    * 0 is the main buttons, 1 is name and password entry, 2 is the server list; render, update,
    * processInput, updatePanels and resetMenu all branch on this value.
    */
   private int menuState = 0;
   public static boolean rememberLogin = false;
   public TextEditor nameInput;
   public TextEditor passwordInput;
   /**
    * Used by action 1 when both editors are blank; login clears both fields when it is given an
    * empty user.
    */
   public static String savedUser = "";
   public static String savedPassword = "";
   /**
    * Counts up by 4 per update and stops at 20; resetMenu sets it back to 0 when state 1 is
    * entered.
    */
   private static int menuAnimTick = 0;
   /**
    * Keyboard focus in state 0: 0 is the bottom panel, 1 register and 2 server; processInput keeps
    * it between 0 and optionCount.
    */
   private static byte selectedOption = 0;
   /**
    * Passed to sendLogin. resetMenu sets it to 1 when the name editor holds text, and login resets
    * it to 0 for an empty user. While it is nonzero, action 0 logs in at once without the
    * confirmation dialog.
    */
   public static byte loginType = 0;
   private static byte optionCount = 2;
   public static GameImage logoImage;
   private int panelX;
   private int panelY;
   private int panelWidth;
   /**
    * Height of the entry frame in state 1, and also the drop from the main buttons to the row
    * holding the arrow and cancel buttons.
    */
   private int itemSpacing;
   private int rowHeight;
   private Button loginButton;
   public Button nameButton;
   private Button registerButton;
   private Button serverButton;
   private Button nextArrow;
   private Button exitButton;
   private Button cancelButton;
   private Button prevArrow;
   /**
    * Server buttons built by resetTimer; position in this list equals the server index they
    * select.
    */
   private VectorList buttons = new VectorList();
   private int columns = 2;
   private static LocationFactory slotOne;
   private static LocationFactory slotTwo;
   private static LocationFactory slotThree;
   private static LocationFactory slotFour;
   private static GameScreen[] itemSprites;
   /**
    * Filled by BattleScene.pickAttacks in onShow; its first four entries supply the last part of
    * each extra figure.
    */
   private short[] spriteIds;
   private boolean dirty = false;
   private int[][] timers;
   /**
    * Chooses in login between sending a login request (true) and an inventory request (false).
    */
   public static boolean connected;
   private int centerX = 0;
   /**
    * Zero means no speech line is scheduled; otherwise it holds the tick time after which update
    * schedules the next one.
    */
   private long nextEventTime = 0L;
   private int objectIndex;
   private int tileIndex;
   /**
    * Stands in for an actor once playerList is used up; its y of 10000 makes every remaining tile
    * draw first.
    */
   private MapObject sentinelObject = new MapObject();
   private MapObject currentObject;
   private static TileObject currentTile;
   private static TileObject sentinelEffect;
   private boolean visible = true;

   /**
    * Centres a 100-pixel panel on the screen. For example, with Config.halfWidth 120, panelX is
    * 120 - 50 = 70, and both editors start at x 75 with width 90.
    */
   public LoginMenuScreen() {
      this.centerX = Config.halfWidth;
      this.rowHeight = 24;
      this.panelWidth = 100;
      // Two text lines plus 15 pixels; with a line height of 12 this gives 39.
      this.itemSpacing = 15 + 2 * TextEditor.getLineHeight();
      this.panelX = this.centerX - this.panelWidth / 2;
      this.panelY = Config.halfHeight;
      this.nameInput = new TextEditor(Strings.f, this.panelX + 5, this.panelY + 7, this.panelWidth - 10);
      // Sits one row (24 px) below the name editor, inside the same frame.
      this.passwordInput = new TextEditor(Strings.g, this.panelX + 5, this.panelY + this.rowHeight + 7, this.panelWidth - 10, 20);
      this.nameInput.setHint(Strings.f);
      this.passwordInput.setHint(Strings.g);
      this.passwordInput.setInputMode(2);
      new Button(Strings.u + " " + Strings.cy, -1, this);
      // The integer given to each Button matches a case in onPointerPress: 0 login check, 1
      // credential login, 2 back to state 0, 3 entry state, 4 server list, 5 empty login, 7 web
      // page.
      this.loginButton = new Button(Strings.m, 0, this);
      // Shares text and action code 0 with loginButton; in state 1 it is drawn beside nextArrow
      // rather than in the main column.
      this.cancelButton = new Button(Strings.m, 0, this);
      this.nameButton = new Button(Strings.p, 1, this);
      this.nextArrow = new Button(Strings.s, 2, this);
      this.registerButton = new Button(Strings.q, 3, this);
      // The label shows the first column of the current server's entry; resetMenu rebuilds it each
      // time state 0 is entered.
      this.serverButton = new Button(Strings.t + ": " + GameCanvas.serverAddresses[GameCanvas.serverIndex][0], 4, this);
      this.exitButton = new Button(Strings.s, 5, this);
      this.prevArrow = new Button(Strings.bh, 7, this);
      // On pointer devices the action-7 button sits at the right end of the password field, square
      // with the field's height, and starts hidden.
      if (GameCanvas.hasPointerEvents) {
         this.prevArrow.setTextButton(this.passwordInput.x + this.passwordInput.width - this.passwordInput.height, this.passwordInput.y + 4, 20, 20, Strings.bh);
         this.prevArrow.setIconButton(WidgetRenderer.barTiles, 2, 0, 0, 0, 1, false);
         this.prevArrow.setVisible(false);
      }

      // Sizes depend on the button texts set above, so this must come after they are created.
      this.layoutButtons();
      this.resetTimer();
   }

   @Override
	public final void onShow() {
      // Each show rebuilds the scene from nothing: the game is reset, the menu returns to state 0,
      // map 29 is loaded with a random background, and the figures are added to playerList.
      try {
         GameScreen2.resetGame();
         this.menuState = 0;
         this.resetMenu();
         int startIndex = 0;
         int background = GameUtils.randomInt(15);
         int musicId = TileMap.remapTileId(background);
         GameCanvas.tileMap.loadMap(29, musicId);
         Background.loadBackground(background, 60);
         // Places the camera, which update then moves toward a target near slotOne.
         fontNormal.setPositionClamped(860, 120);
         try {
            // Centres of tile columns 63 and 65. With a tileSize of 24, 63 * 24 + 12 = 1524 and 65
            // * 24 + 12 = 1572.
            int topLeftX = 63 * TileMap.tileSize + TileMap.tileSize / 2;
            int topRightX = 65 * TileMap.tileSize + TileMap.tileSize / 2;
            int bottomLeftX = 63 * TileMap.tileSize + TileMap.tileSize / 2;
            int bottomRightX = 65 * TileMap.tileSize + TileMap.tileSize / 2;
            // Two actors stand on row 13 and two on row 16. Those on column 63 face direction 0,
            // and those on column 65 face direction 2.
            slotOne = new LocationFactory(0, 2, (byte)1, (byte)0, "", (byte)0, (byte)-1, "", null, "", topLeftX, 13 * TileMap.tileSize, false);
            slotOne.setDirection(0);
            slotOne.setParts((short)0, (short)20, (short)33, (short)21, (short)19, (short)18);
            slotOne.canPick = false;
            slotOne.skillInfo = new SkillInfo((short)0, 20);
            GameScreen2.playerList.add(slotOne);
            slotTwo = LocationFactory.create(1, (short)12, topRightX, 13 * TileMap.tileSize, false);
            slotTwo.menuTitle = "";
            slotTwo.setDirection(2);
            GameScreen2.playerList.add(slotTwo);
            slotThree = new LocationFactory(2, 4, (byte)1, (byte)0, "", (byte)0, (byte)-1, "", null, "", bottomLeftX, 16 * TileMap.tileSize, false);
            slotThree.setDirection(0);
            slotThree.setParts((short)322, (short)32, (short)33, (short)35, (short)31, (short)30);
            slotThree.skillInfo = new SkillInfo((short)0, 50);
            GameScreen2.playerList.add(slotThree);
            slotFour = new LocationFactory(3, 5, (byte)1, (byte)0, "", (byte)0, (byte)-1, "", null, "", bottomRightX, 16 * TileMap.tileSize, false);
            slotFour.setDirection(2);
            slotFour.setParts((short)323, (short)38, (short)39, (short)41, (short)37, (short)36);
            slotFour.skillInfo = new SkillInfo((short)2, 50);
            GameScreen2.playerList.add(slotFour);
            // The four extra figures flank the lower pair, 48 and 78 pixels outside it on each
            // side.
            itemSprites = new GameScreen[4];
            this.spriteIds = BattleScene.pickAttacks();
            itemSprites[0] = new GameScreen(7, "", (byte)2, (byte)0, bottomLeftX - 48, 16 * TileMap.tileSize);
            itemSprites[0].setParts((short)0, (short)57, (short)-1, (short)52, (short)-1, this.spriteIds[0]);
            itemSprites[0].setDirection(0);
            itemSprites[0].skillInfo = new SkillInfo((short)1, 100);
            GameScreen2.playerList.add(itemSprites[0]);
            itemSprites[1] = new GameScreen(6, "", (byte)1, (byte)0, bottomLeftX - 78, 16 * TileMap.tileSize);
            itemSprites[1].setParts((short)0, (short)57, (short)-1, (short)50, (short)-1, this.spriteIds[1]);
            itemSprites[1].setDirection(0);
            itemSprites[1].skillInfo = new SkillInfo((short)0, 20);
            GameScreen2.playerList.add(itemSprites[1]);
            itemSprites[2] = new GameScreen(8, "", (byte)3, (byte)0, bottomRightX + 78, 16 * TileMap.tileSize);
            itemSprites[2].setParts((short)0, (short)183, (short)-1, (short)59, (short)-1, this.spriteIds[2]);
            itemSprites[2].setDirection(2);
            itemSprites[2].skillInfo = new SkillInfo((short)2, 20);
            GameScreen2.playerList.add(itemSprites[2]);
            itemSprites[3] = new GameScreen(9, "", (byte)4, (byte)0, bottomRightX + 48, 16 * TileMap.tileSize);
            itemSprites[3].setParts((short)0, (short)183, (short)-1, (short)61, (short)-1, this.spriteIds[3]);
            itemSprites[3].setDirection(2);
            itemSprites[3].skillInfo = new SkillInfo((short)3, 100);
            GameScreen2.playerList.add(itemSprites[3]);
         } catch (Exception ignored) {
         }

         // Called only after the scene is built; the outer catch turns any failure into a
         // discarded message.
         super.onShow();
      } catch (Exception e) {
         (new StringBuffer("---err login show:")).append(e.toString()).toString();
      }
   }

   /**
    * Connects, sends device info, then clears stored credentials if the user is empty. It requests
    * data only while lastFrameTime is 0. Last, it sends a login or an inventory request, depending
    * on connected, and shows the matching text dialog.
    */
   public final void login(boolean requestData, String user, String password) {
      GameCanvas.connectToServer();
      (new StringBuffer("Login name:")).append(user).append(":").append(password).toString();
      ServerCommands.getInstance().sendDeviceInfo();
      // An empty user wipes the saved and typed credentials and resets loginType. The next
      // resetMenu then shows the default labels.
      if (user.equals("")) {
         savedUser = "";
         savedPassword = "";
         this.nameInput.setText("");
         this.passwordInput.setText("");
         loginType = 0;
      }

      if (requestData && GameCanvas.lastFrameTime == 0L) {
         ServerCommands.getInstance().sendGetData((byte)21);
      }

      if (!connected) {
         ServerCommands.getInstance().sendGlobalInventory();
         GameCanvas.showTextDialog(Strings.bg, false);
      } else {
         ServerCommands.getInstance().sendLogin(loginType, user, password);
         GameCanvas.showTextDialog(Strings.ae, false);
      }

   }

   /**
    * Rebuilds the server grid from GameCanvas.serverAddresses and fixes it at two columns.
    */
   public final void resetTimer() {
      this.columns = 2;
      this.buttons = new VectorList();

      // one button per server, laid out in two columns around the center
      for(int index = 0; index < GameCanvas.serverAddresses.length; ++index) {
         // Action 6 carries the index, which onPointerPress stores in serverIndex.
         Button serverEntry = new Button(new StringBuffer().append(GameCanvas.serverAddresses[index][0]).toString(), 6, index, this);
         int width = Button.defaultWidth;
         int height = Button.defaultHeight;
         int left = this.centerX + 5;
         // Even indexes go left of centre and odd ones right, and each pair shares a row. For
         // example, index 3 sits on the right in row 1, at panelY + (defaultHeight + 5).
         int top = this.panelY + index / 2 * (Button.defaultHeight + 5);
         if (index % 2 == 0) {
            left = this.centerX - width - 5;
         }

         serverEntry.setTextButton(left, top, width, height, serverEntry.text);
         this.buttons.add(serverEntry);
      }

   }

   /**
    * The shared width is the largest of 80 and each label's width plus 15. For example, labels of
    * 70 and 100 px give 85 and 115, so width is 115 and left is centerX - 57.
    */
   private void layoutButtons() {
      int width = 80;
      int nameWidth = Font.regular.stringWidth(this.nameButton.text) + 15;
      int serverWidth = Font.regular.stringWidth(this.serverButton.text) + 15;
      if (nameWidth > 80) {
         width = nameWidth;
      }

      if (serverWidth > width) {
         width = serverWidth;
      }

      int left = this.centerX - width / 2;
      int top = this.panelY + 6;
      this.nameButton.setTextButton(left, top, width, Button.defaultHeight, this.nameButton.text);
      // Uses the same spot as nameButton; resetMenu makes only one of them the bottom panel.
      this.loginButton.setTextButton(left, top, width, Button.defaultHeight, this.loginButton.text);
      this.registerButton.setTextButton(left, top + this.rowHeight, width, Button.defaultHeight, this.registerButton.text);
      this.serverButton.setTextButton(left, top + 2 * this.rowHeight, width, Button.defaultHeight, this.serverButton.text);
      // The arrow row sits one entry-frame height below the main column, on either side of the
      // panel centre.
      top += this.itemSpacing;
      int middle = this.panelX + this.panelWidth / 2;
      this.nextArrow.setTextButton(middle + 1, top, Button.defaultWidth, Button.defaultHeight, this.nextArrow.text);
      this.cancelButton.setTextButton(middle - Button.defaultWidth - 1, top, Button.defaultWidth, Button.defaultHeight, this.loginButton.text);
   }

   @Override
	public final void render(ScaledGraphics graphics) {
      graphics.setColor(-14671840);
      graphics.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
      // Shifts drawing by the camera position so world coordinates land on screen until
      // resetGraphics.
      graphics.translate(-fontNormal.position, -fontNormal.offset);
      Background.render(graphics);
      // Layers 0 to 2 go under the map and every actor; layer 3 is mixed with actors below.
      renderLayer(graphics, 0);
      renderLayer(graphics, 1);
      renderLayer(graphics, 2);
      GameCanvas.tileMap.drawMap(graphics, false);
      EntityList.uiEntities.paintAll(graphics);
      LoginMenuScreen screen = this;

      try {
         screen.objectIndex = 0;
         screen.tileIndex = 0;
         // Both sentinels are pushed far down so an exhausted list never wins the depth
         // comparison.
         screen.sentinelObject.posY = 10000;
         sentinelEffect.posY = 10000;

         // merge actors and layer-3 tiles by their y position so they overlap correctly
         while (screen.objectIndex < GameScreen2.playerList.size() || screen.tileIndex < TileMap.itemLayers[3].size()) {
            screen.currentObject = screen.sentinelObject;
            currentTile = sentinelEffect;
            if (screen.objectIndex < GameScreen2.playerList.size()) {
               screen.currentObject = (MapObject) GameScreen2.playerList.get(screen.objectIndex);
            }

            if (screen.tileIndex < TileMap.itemLayers[3].size()) {
               currentTile = (TileObject)TileMap.itemLayers[3].get(screen.tileIndex);
            }

            // A tile draws first when the actor stands at or below the tile's bottom edge. With a
            // tile posY of 300 and tileSize 24, an actor at 330 is drawn after the tile and an
            // actor at 310 before it.
            if (currentTile != null && screen.currentObject.posY >= currentTile.posY + TileMap.tileSize) {
               if (currentTile.isInView2()) {
                  currentTile.render(graphics);
               }

               ++screen.tileIndex;
            } else {
               boolean isLoginActor = false;
               MapObject object;
               int index;
               // Only the four slots and the four figures are painted; any other entry in
               // playerList still advances the index.
               if ((object = screen.currentObject) == slotOne || object == slotTwo || object == slotThree || object == slotFour) {
                  isLoginActor = true;
               }

               for(index = 0; index < itemSprites.length; ++index) {
                  if (object == itemSprites[index]) {
                     isLoginActor = true;
                     break;
                  }
               }

               if (isLoginActor && screen.currentObject.isVisible) {
                  screen.currentObject.paintEffectsBack(graphics);
                  screen.currentObject.render(graphics);
                  screen.currentObject.isSelected = false;
                  if (screen.currentObject.speechBubble != null && screen.currentObject.speechBubble.lines != null) {
                     screen.currentObject.speechBubble.render(graphics);
                  }

                  screen.currentObject.paintEffectsFront(graphics);
               }

               ++screen.objectIndex;
               // A null layer-3 entry is stepped over here, so the loop still ends.
               if (currentTile == null) {
                  ++screen.tileIndex;
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      EntityList.tempEntities.paintAll(graphics);
      GameCanvas.resetGraphics(graphics);
      // The logo and menu are drawn in screen space after the scene; the logo sits higher on
      // devices without pointer events.
      if (this.visible) {
         if (logoImage != null) {
            if (GameCanvas.hasPointerEvents) {
               graphics.drawImage(logoImage, this.centerX, Config.screenHeight - Config.screenHeight / 2, 3);
            } else {
               graphics.drawImage(logoImage, this.centerX, Config.screenHeight - 60 - Config.screenHeight / 8, 3);
            }
         }

         switch(this.menuState) {
         case 0:
            this.registerButton.paint(graphics, this.registerButton.posX, this.registerButton.posY);
            // The server button's font shows whether the connection is up.
            if (Connection2.getInstance().isConnected()) {
               this.serverButton.setFont(Font.highlight);
            } else {
               this.serverButton.setFont(Font.plain);
            }

            this.serverButton.paint(graphics, this.serverButton.posX, this.serverButton.posY);
            break;
         case 1:
            WidgetRenderer.drawWindowFrame(graphics, this.panelX, this.panelY, this.panelWidth, this.itemSpacing, true);
            this.nameInput.render(graphics);
            this.passwordInput.render(graphics);
            if (GameCanvas.hasPointerEvents) {
               this.nextArrow.paint(graphics, this.nextArrow.posX, this.nextArrow.posY);
               this.cancelButton.paint(graphics, this.cancelButton.posX, this.cancelButton.posY);
            }
            break;
         case 2:
            for(int index = 0; index < this.buttons.size(); ++index) {
               Button serverEntry;
               (serverEntry = (Button) this.buttons.get(index)).paint(graphics, serverEntry.posX, serverEntry.posY);
            }
         }
      }

      GameCanvas.resetGraphics(graphics);
      // Anchor 1 against screenWidth - 2 places the version text at the top right.
      Font.small.drawString(graphics, new StringBuffer().append(GameMidlet.version).toString(), Config.screenWidth - 2, 2, 1);
      super.render(graphics);
   }

   /**
    * Leaves the static currentTile pointing at the last tile read.
    */
   private static void renderLayer(ScaledGraphics graphics, int layer) {
      for(int index = 0; index < TileMap.itemLayers[layer].size(); ++index) {
         if ((currentTile = (TileObject)TileMap.itemLayers[layer].get(index)).isInView2()) {
            currentTile.render(graphics);
         }
      }

   }

   @Override
	public final void update() {
      // Runs 0, 4, 8 and so on up to 20, then holds at 20.
      if (menuAnimTick < 20 && (menuAnimTick += 4) > 20) {
         menuAnimTick = 20;
      }

      if (this.menuState == 1) {
         this.nameInput.update();
         this.passwordInput.update();
      } else if (this.menuState == 2 && GameCanvas.serverIndex < this.buttons.size() && GameCanvas.serverIndex >= 0) {
         ((Button)this.buttons.get(GameCanvas.serverIndex)).selected = true;
      }

      LoginMenuScreen screen = this;

      try {
         // Keeps the camera near column 60 and one screen height above slotOne.
         fontNormal.setTarget(60 * TileMap.tileSize - Config.halfWidth, slotOne.posY - Config.screenHeight);
         fontNormal.step();

         int index;
         MapObject object;
         for(index = 0; index < GameScreen2.playerList.size(); ++index) {
            // Fading objects live 5 more ticks before being marked removed. Removed or null
            // entries are dropped with index-- so the next element is not skipped.
            if ((object = (MapObject) GameScreen2.playerList.get(index)).isFading && !object.removed) {
               object.fadeTicks++;
               if (object.fadeTicks >= 5) {
                  object.removed = true;
               }
            } else if (object != null && !object.removed) {
               object.update();
            } else {
               GameScreen2.playerList.removeAt(index--);
            }
         }

         // Sorting here is what lets render merge actors with tiles by y.
         GameUtils.sortList(GameScreen2.playerList);
         EntityList.updateGroups();
         // The two lower actors keep attacking each other, which animates the scene.
         slotThree.attackTarget(slotFour, 0, 15, false);
         slotFour.attackTarget(slotThree, 15, 15, false);
         // every few seconds one of the four actors gets a random line to say
         if (screen.nextEventTime == 0L) {
            // The next line is scheduled randomInRange(2, 5) seconds ahead, and a random phrase is
            // given to one of the four slots.
            screen.nextEventTime = GameCanvas.lastTickTime + (long)(GameUtils.randomInRange(2, 5) * 1000);
            int speaker = GameUtils.randomInt(4);
            int phrase = GameUtils.randomInt(3);
            // The new MapObject is only a holder; randomInt(4) selects one of the four slots,
            // which replaces it before the text is set.
            object = new MapObject();
            String text = Strings.cR[speaker][phrase];
            if (speaker == 0) {
               object = slotOne;
            } else if (speaker == 1) {
               object = slotTwo;
            } else if (speaker == 2) {
               object = slotThree;
            } else if (speaker == 3) {
               object = slotFour;
            }

            object.pendingSpeech = text;
         }

         // Once the scheduled time has passed, zeroing the field makes the next update schedule
         // another line.
         if (GameCanvas.lastTickTime - screen.nextEventTime > 0L) {
            screen.nextEventTime = 0L;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // The focused button blinks: frameCounter / 10 % 2 flips every 10 frames. The other two are
      // kept unselected.
      if (selectedOption == 0) {
         // The bottom panel is left alone while an overlay is open.
         if (screen.bottomPanel != null && GameCanvas.overlay == null) {
            if (GameCanvas.frameCounter / 10 % 2 == 0) {
               screen.bottomPanel.selected = true;
            } else {
               screen.bottomPanel.selected = false;
            }
         }

         screen.registerButton.selected = false;
         screen.serverButton.selected = false;
      } else if (selectedOption == 1) {
         if (screen.bottomPanel != null && GameCanvas.overlay == null) {
            screen.bottomPanel.selected = false;
         }

         if (GameCanvas.frameCounter / 10 % 2 == 0) {
            screen.registerButton.selected = false;
         } else {
            screen.registerButton.selected = true;
         }

         screen.serverButton.selected = false;
      } else if (selectedOption == 2) {
         if (screen.bottomPanel != null && GameCanvas.overlay == null) {
            screen.bottomPanel.selected = false;
         }

         screen.registerButton.selected = false;
         if (GameCanvas.frameCounter / 10 % 2 == 0) {
            screen.serverButton.selected = false;
         } else {
            screen.serverButton.selected = true;
         }
      }

      try {
         // Each timer's third counter wraps to 0 after passing 1000.
         if (screen.timers != null) {
            for(int index = 0; index < screen.timers.length; ++index) {
               screen.timers[index][2]++;
               if (screen.timers[index][2] > 1000) {
                  screen.timers[index][2] = 0;
               }
            }

            return;
         }
      } catch (Exception e) {
         e.printStackTrace();
         return;
      }

   }

   @Override
	public final void processInput() {
      int column;
      if (this.menuState == 1) {
         // Key states 2 and 8 move focus to the name or the password editor. The key is cleared so
         // one press moves focus only once.
         if (GameCanvas.keyDownState[2]) {
            if (!this.nameInput.isFocused()) {
               this.nameInput.setFocused(true);
               this.passwordInput.setFocused(false);
            }

            GameCanvas.clearKeyDown(2);
         } else if (GameCanvas.keyDownState[8]) {
            if (!this.passwordInput.isFocused()) {
               this.nameInput.setFocused(false);
               this.passwordInput.setFocused(true);
            }

            GameCanvas.clearKeyDown(8);
         }
      } else if (this.menuState == 2) {
         // Navigates the two-column grid. For example, serverIndex 3 is column 1, row 1: left
         // gives 2, up gives 1, and down is taken only if 5 is still a valid index.
         column = GameCanvas.serverIndex % this.columns;
         int row = GameCanvas.serverIndex / this.columns;
         byte leftKey = 2;
         byte rightKey = 0;
         if (GameCanvas.isDirectionPressed(leftKey)) {
            if (column > 0) {
               --GameCanvas.serverIndex;
            }

            GameCanvas.clearDirectionKey(leftKey);
         } else if (GameCanvas.isDirectionPressed(rightKey)) {
            // Right stops at the last column or the last button.
            if (column < this.columns - 1 && GameCanvas.serverIndex + 1 < this.buttons.size()) {
               ++GameCanvas.serverIndex;
            }

            GameCanvas.clearDirectionKey(rightKey);
         } else {
            byte upKey = 1;
            byte downKey = 3;
            if (GameCanvas.isDirectionPressed(upKey)) {
               if (row > 0) {
                  GameCanvas.serverIndex -= this.columns;
               }

               GameCanvas.clearDirectionKey(upKey);
            } else if (GameCanvas.isDirectionPressed(downKey)) {
               if (GameCanvas.serverIndex + this.columns < this.buttons.size()) {
                  GameCanvas.serverIndex += this.columns;
               }

               GameCanvas.clearDirectionKey(downKey);
            }
         }
      } else if (this.menuState == 0) {
         if (GameCanvas.isDirectionPressed(1)) {
            // Keeps selectedOption within 0 to optionCount, giving three focus positions.
            if (--selectedOption < 0) {
               selectedOption = 0;
            }

            GameCanvas.clearDirectionKey(1);
         } else if (GameCanvas.isDirectionPressed(3)) {
            if (++selectedOption >= optionCount) {
               selectedOption = optionCount;
            }

            GameCanvas.clearDirectionKey(3);
         }

         // Select activates the focused button, then clears the select and menu keys so
         // super.processInput does not handle the same press again.
         if (GameCanvas.isSelectPressed()) {
            if (selectedOption == 0) {
               if (this.bottomPanel != null) {
                  this.bottomPanel.activate();
               }
            } else if (selectedOption == 1) {
               this.registerButton.activate();
            } else if (selectedOption == 2) {
               this.serverButton.activate();
            }

            GameCanvas.clearSelectKey();
            GameCanvas.clearMenuKey();
         }
      }

      super.processInput();
   }

   @Override
	public final void updatePanels() {
      if (this.menuState == 0) {
         this.registerButton.update();
         this.serverButton.update();
      } else if (this.menuState == 1) {
         this.nameInput.update();
         this.passwordInput.update();
         if (GameCanvas.hasPointerEvents) {
            this.nextArrow.update();
            this.cancelButton.update();
         }
      } else if (this.menuState == 2) {
         for(int index = 0; index < this.buttons.size(); ++index) {
            Button serverEntry;
            (serverEntry = (Button) this.buttons.get(index)).update();
         }
      }

      super.updatePanels();
   }

   @Override
	public final void onKeyPressed(int keyCode) {
      if (this.nameInput.isFocused()) {
         this.nameInput.handleKey(keyCode);
      } else if (this.passwordInput.isFocused()) {
         this.passwordInput.handleKey(keyCode);
      }

      super.onKeyPressed(keyCode);
   }

   private void resetMenu() {
      switch(this.menuState) {
      case 0:
         this.nameInput.setFocused(false);
         this.passwordInput.setFocused(false);
         // A typed name switches to loginType 1 and makes nameButton the main action; a saved name
         // alone also uses nameButton.
         if (!this.nameInput.getText().equals("")) {
            loginType = 1;
            this.bottomPanel = this.nameButton;
         } else if (!savedUser.equals("")) {
            this.bottomPanel = this.nameButton;
         } else {
            this.bottomPanel = this.loginButton;
         }

         this.topPanel = null;
         this.midPanel = null;
         LoginMenuScreen screen = this;
         // long names are cut to 9 characters on the button
         if (screen.nameInput.getText().length() > 0) {
            if (screen.registerButton.text != Strings.r) {
               screen.registerButton.text = Strings.r;
            }

            String shownName = screen.nameInput.getText();
            // Names longer than 9 characters are cut: a 12-character name shows its first 9 plus
            // "...".
            if (screen.nameInput.getText().length() > 9) {
               shownName = screen.nameInput.getText().substring(0, 9) + "...";
            }

            screen.nameButton.text = shownName;
         } else if (savedUser.length() > 0) {
            if (screen.registerButton.text != Strings.r) {
               screen.registerButton.text = Strings.r;
            }

            if (loginType == 0) {
               if (screen.nameButton.text != Strings.p) {
                  screen.nameButton.text = Strings.p;
               }
            } else {
               if (screen.registerButton.text != Strings.r) {
                  screen.registerButton.text = Strings.r;
               }

               String shownName = savedUser;
               if (savedUser.length() > 9) {
                  shownName = savedUser.substring(0, 9) + "...";
               }

               if (screen.nameButton.text != shownName) {
                  screen.nameButton.text = shownName;
               }
            }
         } else if (screen.registerButton.text != Strings.q) {
            screen.registerButton.text = Strings.q;
         }

         // Refreshes the server label because serverIndex may have changed in state 2;
         // layoutButtons then resizes for the new texts.
         this.serverButton.text = Strings.t + ": " + GameCanvas.serverAddresses[GameCanvas.serverIndex][0];
         this.layoutButtons();
         break;
      case 1:
         // Entering state 1 clears the name editor. Devices without pointer events get cancel and
         // next as soft-key panels, and pointer devices draw them on screen.
         this.nameInput.clear();
         this.passwordInput.setFocused(false);
         if (!GameCanvas.hasPointerEvents) {
            this.topPanel = this.cancelButton;
            this.bottomPanel = this.nextArrow;
         } else {
            this.topPanel = null;
            this.bottomPanel = null;
            this.layoutButtons();
         }

         this.midPanel = this.prevArrow;
         this.layoutButtons();
         menuAnimTick = 0;
         break;
      case 2:
         this.topPanel = null;
         // In state 2, nextArrow (action 2) is the way back to state 0.
         this.bottomPanel = this.nextArrow;
         this.midPanel = null;
      }

   }

   @Override
	public final void onPointerPress(int action, int index) {
      VectorList dialogButtons;
      switch(action) {
      case 0:
         // Logs in with empty credentials at once when there is no saved or typed name, or when
         // loginType is nonzero. Otherwise a dialog offers exitButton, whose action 5 does the
         // same empty login.
         if (savedUser.trim().length() <= 0 && this.nameInput.getText().trim().length() <= 0 || loginType != 0) {
            this.login(true, "", "");
            break;
         }

         (dialogButtons = new VectorList("login check")).add(this.exitButton);
         GameCanvas.showDialog(Strings.aw, dialogButtons, true, false);
         break;
      case 1:
         // Saved credentials are used only when both editors are blank after trimming.
         if (this.nameInput.getText().trim().length() <= 0 && this.passwordInput.getText().trim().length() <= 0) {
            this.login(true, savedUser, savedPassword);
         } else {
            this.login(true, this.nameInput.getText(), this.passwordInput.getText());
         }
         break;
      case 2:
         // Leaving the server list drops a running connection before returning to state 0.
         if (this.menuState == 2 && Connection2.getInstance().running) {
            Connection2.getInstance().disconnect();
         }

         GameCanvas.clearAllStates();
         this.menuState = 0;
         this.resetMenu();
         break;
      case 3:
         GameCanvas.clearAllStates();
         this.menuState = 1;
         this.resetMenu();
         break;
      case 4:
         GameCanvas.clearAllStates();
         // The server list opens only when more than one server exists.
         if (this.buttons.size() <= 1) {
        	 break;
         }

         this.menuState = 2;
         this.resetMenu();
         break;
      case 5:
         this.login(true, "", "");
         break;
      case 6:
         GameCanvas.serverIndex = (byte)index;
         break;
      case 7:
    	 // Opens a fixed web page.
    	 GameMidlet.openUrl("http://portal.example/matkhau");
         break;
      case 8:
         // Flips the low-device flag and stores it as one byte, 1 or 0, under "isLowDevice". If
         // saving fails, the trace is printed and the new value stays in memory.
         GameMidlet.isLowDevice = !GameMidlet.isLowDevice;
         // the low-device toggle is stored as a single byte
         int flag;
         if(GameMidlet.isLowDevice){
        	 flag = 1;
         }else{
        	 flag = 0;
         }
         byte[] data = new byte[]{(byte)flag};

         try {
            GameUtils.saveBytes("isLowDevice", data);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 10:
    	GameMidlet.exit();
      }

      // Runs for every action code, including those that already logged in or exited.
      super.onPointerPress(action, index);
   }

   static {
	   GameUtils.randomInt(15);
      connected = false;
      // Created here because render sets its posY before any frame can assign it.
      sentinelEffect = new TileObject();
   }
}
