/*
 * A modal dialog component that a caller sets up through one of several show methods. Each show
 * method sets a mode in the inherited index field (0 info, 1 text or waiting, 2 sell, 3 menu, 5
 * timed message), fills menuItems with Buttons, sizes and places the box from the wrapped text,
 * and lays the buttons out. render switches on that mode to draw the frame and text, then paints
 * the buttons, shifted by the horizontal scroll position when a row holds more than three. update
 * runs the touch, input, scroll, waiting-animation and timeout logic once per tick. Button
 * commands come back through onPointerPress.
 */
package unnamed;

import com.team.supertictactoe.Config;

public class MsgDialog extends BaseComponent {
   String label;
   /**
    * Static, so all instances share it; every show method writes 10 before use, and render reads
    * whatever value was written last.
    */
   private static int padding2;
   /**
    * Counts update calls while in mode 1: past 1200 the wait is treated as timed out, and the
    * fallback indicator uses it to choose its frame.
    */
   private int tick = 0;
   int pendingCount;
   private int durationSec;
   private byte sellType;
   VectorList menuItems = new VectorList("MsgChat cmdList");
   /**
    * Command -1 closes the overlay in onPointerPress; processInput activates this button on key 13
    * whenever the field is non-null.
    */
   Button closeButton2 = new Button(Strings.close, -1, this);
   int selectedIndex;
   Font font;
   private int itemX;
   private int itemY;
   private int itemWidth;
   private int itemHeight;
   public int gap2;
   public ScrollPane scrollBar;
   public ScrollPane sideScrollBar;
   /**
    * Index into menuItems of the button chosen by keyboard; processInput moves it, clamps it and
    * activates the button under it.
    */
   private int cursor;
   /**
    * Projectile objects that update advances and render paints; update removes an entry once its
    * active flag turns true.
    */
   private VectorList children;
   /**
    * Activated by update when a mode 5 message outlives its duration; when null, the overlay is
    * cleared instead.
    */
   private Button onTimeout;
   /**
    * Taken from GameCanvas.lastTickTime and compared against durationSec * 1000, so both are in
    * milliseconds.
    */
   private long startTime;
   private Item sellItem;
   private int leftCoinIcon;
   private int rightCoinIcon;
   /**
    * Horizontal distance each coin icon is drawn from the centre point; the waiting animation
    * moves it between 0 and 10.
    */
   private int iconOffset;
   private int animFrame;
   /**
    * -1 means no arrow frame is drawn; otherwise drawOverlay picks the arrow frame from it.
    */
   private int animPos;
   private int animA;
   private int animB;
   private boolean animForward;
   private boolean animTurned;
   /**
    * Set when sprite setup in showText throws; drawOverlay then draws the plain indicator tiles
    * instead of the coins and arrow.
    */
   private boolean spritesFailed;
   private TileSprite arrowSprite2;

   public MsgDialog() {
      new Button(Strings.cancel, 10, this);
      new Scroller();
      this.selectedIndex = 0;
      this.font = Font.normal;
      this.children = new VectorList();
   }

   /**
    * Clears key and input state first so the press that triggered this is not seen again; command
    * 0 shows the main menu, and the overlay is cleared for every command.
    */
   public final void onPointerMove(int command, int value) {
      GameCanvas.clearKeyDownStates();
      GameCanvas.clearAllInputs();
      switch(command) {
      case 0:
         GameCanvas.mainMenu.onShow();
      }

      clearCurrent();
   }

   /**
    * Mode 5 timed message: the start time and duration feed the countdown drawn by render and the
    * expiry check in update. menuItems is rebuilt, so closable decides whether the box has a Close
    * button at all.
    */
   public final void showMessage(String text, int seconds, Button timeoutButton, boolean closable) {
      this.index = 5;
      this.startTime = GameCanvas.lastTickTime;
      this.durationSec = seconds;
      this.onTimeout = timeoutButton;
      this.menuItems = new VectorList("msgdialog setinfo");
      if (closable) {
         this.closeButton2 = new Button(Strings.close, -1, this);
         this.menuItems.add(this.closeButton2);
         this.midPanel = this.closeButton2;
      }

      // Box width is the screen width less 30, capped at 200: a 176 px screen gives 146, and a 320
      // px screen gives 290, which is cut to 200.
      this.width = Config.screenWidth - 30;
      if (this.width > 200) {
         this.width = 200;
      }

      this.gap2 = 10;
      this.itemWidth = 60;
      this.itemHeight = 30;
      padding2 = 10;
      this.menuItems.size();
      // Text is wrapped 20 px narrower than the box, leaving 10 px on each side.
      this.labels = this.font.wrap(text, this.width - 20);
      // Height is the text lines plus 10 px padding above and below, with no extra row for
      // buttons: 3 lines at lineHeight 15 give 65.
      this.height = GameCanvas.lineHeight * this.labels.length + 2 * padding2;
      this.left = Config.halfWidth - this.width / 2;
      this.top = Config.halfHeight - (GameCanvas.statusBarHeight + this.height) / 2 - 5;
      // Centres a row of n buttons, each 60 wide with a 10 gap: left + width/2 + 5 - 35n. With
      // width 200 and one button this gives left + 70, so the button spans left + 70 to left +
      // 130, centred at left + 100.
      this.itemX = this.left + this.width / 2 + this.gap2 / 2 - this.menuItems.size() * ((this.itemWidth + this.gap2) / 2);
      int count;
      if ((count = this.menuItems.size()) <= 3) {
         this.itemX = this.left + this.width / 2 + this.gap2 / 2 - this.menuItems.size() * ((this.itemWidth + this.gap2) / 2);
      } else {
         // too many buttons for one row: scroll them horizontally
         this.itemX = this.left + 10;
         // Scroll range is the full row width minus the 180 px inner width when the box is 200
         // wide; 5 buttons give 5 * 70 - 180 = 170.
         count = count * (this.itemWidth + this.gap2) - (this.width - 20);
         this.scrollBar = new ScrollPane(this.left + 10, this.top, this.width - 20, this.height, 0, 0, count, true);
      }

      // The button row's bottom sits padding2 / 2 = 5 px above the box bottom.
      this.itemY = this.top + this.height - this.itemHeight - padding2 / 2;
      this.layoutItems(this.itemWidth, this.itemHeight);
   }

   /**
    * Mode 0 info box. The caller's commands list becomes menuItems itself, so an added Close
    * button lands in that same list. If the list ends up empty, the dialog is closed and no layout
    * is done.
    */
   public final void showInfo(String text, VectorList commands, boolean closable) {
      this.index = 0;
      if (commands != null) {
         this.menuItems = commands;
      } else {
         this.menuItems = new VectorList("msgdialog setinfo");
      }

      if (closable) {
         this.closeButton2 = new Button(Strings.close, -1, this);
         this.menuItems.add(this.closeButton2);
         this.midPanel = this.closeButton2;
      }

      if (this.menuItems.size() == 0) {
         GameCanvas.closeDialog("MsgDialog setinfo");
         return;
      }

      this.width = Config.screenWidth - 30;
      if (this.width > 200) {
         this.width = 200;
      }

      this.gap2 = 10;
      this.itemWidth = 60;
      this.itemHeight = 30;
      padding2 = 10;
      this.menuItems.size();
      this.labels = this.font.wrap(text, this.width - 20);
      // Unlike showMessage, one itemHeight is added so the button row does not overlap the text.
      this.height = GameCanvas.lineHeight * this.labels.length + 2 * padding2 + this.itemHeight;
      this.left = Config.halfWidth - this.width / 2;
      // Anchored to the bottom of the screen, above the status bar height, with a 5 px margin.
      this.top = Config.screenHeight - GameCanvas.statusBarHeight - this.height - 5;
      this.itemX = this.left + this.width / 2 + this.gap2 / 2 - this.menuItems.size() * ((this.itemWidth + this.gap2) / 2);
      if (this.menuItems.size() <= 3) {
         this.itemX = this.left + this.width / 2 + this.gap2 / 2 - this.menuItems.size() * ((this.itemWidth + this.gap2) / 2);
      } else {
         this.itemX = this.left + 10;
         int scrollMax = this.menuItems.size() * (this.itemWidth + this.gap2) - (this.width - 20);
         this.scrollBar = new ScrollPane(this.left + 10, this.top, this.width - 20, this.height, 0, 0, scrollMax, true);
      }

      this.itemY = this.top + this.height - this.itemHeight - padding2 / 2;
      this.layoutItems(this.itemWidth, this.itemHeight);
   }

   /**
    * Mode 3 vertical menu. A Close button is added only when the device has no pointer events, so
    * keyboard users have a way out; pointer users close by tapping outside (see updatePanels).
    */
   public final void showMenu(String title, VectorList commands) {
      this.index = 3;
      if (commands != null) {
         this.menuItems = commands;
      } else {
         this.menuItems = new VectorList("msgdialog setinfo_menu");
      }

      if (!GameCanvas.hasPointerEvents) {
         this.closeButton2 = new Button(Strings.close, -1, this);
         this.menuItems.add(this.closeButton2);
         this.midPanel = this.closeButton2;
      }

      if (this.menuItems.size() == 0) {
         GameCanvas.closeDialog("MsgDialog setinfo_menu");
         return;
      }

      // Width starts from whatever this.width already holds and only grows: it must fit the title
      // plus 35 px.
      if (this.width < Font.normal.stringWidth(title) + 35) {
         this.width = Font.normal.stringWidth(title) + 35;
      }

      // widen the menu to fit the longest button label
      int minWidth = 120;
      for(int i = 0; i < this.menuItems.size(); ++i) {
         Button button = (Button)this.menuItems.get(i);
         int buttonWidth;
         if ((buttonWidth = Font.normal.stringWidth(button.text) + 35) > minWidth) {
            minWidth = buttonWidth;
         }
      }

      if (this.width < minWidth) {
         this.width = minWidth;
      }

      if (this.width > Config.screenWidth) {
         this.width = Config.screenWidth;
      }

      this.gap2 = 5;
      this.itemWidth = this.width - 10;
      this.itemHeight = GameCanvas.statusBarHeight;
      padding2 = 10;
      this.labels = this.font.wrap(title, this.width - 20);
      // One title line plus 5 px, then one slot per button: with lineHeight 15, statusBarHeight
      // 20, gap 5 and 4 buttons, 20 + 4 * 25 = 120.
      this.height = GameCanvas.lineHeight + 5 + this.menuItems.size() * (this.itemHeight + this.gap2);
      this.left = Config.halfWidth - this.width / 2;
      this.top = Config.halfHeight - this.height / 2 - 5;
      // Buttons are width - 10 wide, so centring them leaves 5 px on each side.
      this.itemX = this.left + this.width / 2 - this.itemWidth / 2;
      this.itemY = this.top + GameCanvas.lineHeight + 5;
      int buttonWidth = this.itemWidth;
      int buttonHeight = this.itemHeight;
      int count = this.menuItems.size();

      // stack the buttons vertically
      for(int i = 0; i < count; ++i) {
         Button button;
         (button = (Button)this.menuItems.get(i)).setTextButton(this.itemX, this.itemY + i * (buttonHeight + this.gap2), buttonWidth, buttonHeight, button.text);
         // In keyboard mode the first button starts highlighted so the cursor has a visible start.
         if (GameCanvas.isKeyboardMode() && i == 0) {
            button.selected = true;
         }
      }

   }

   /**
    * Mode 1 text or waiting box. reset runs first and empties menuItems, so render can tell the
    * button variant from the plain one by the list size.
    */
   public final void showText(String text, boolean withButton) {
      this.reset();
      this.index = 1;
      MsgDialog dialog = this;

      // Any exception while loading the coin slots or the arrow sprite only switches drawOverlay
      // to its fallback; the dialog is still shown.
      try {
         dialog.leftCoinIcon = SlotTable.lookupSlotId(6, 10, 3);
         dialog.rightCoinIcon = SlotTable.lookupSlotId(7, 10, 3);
         dialog.animForward = true;
         dialog.animTurned = false;
         dialog.iconOffset = 0;
         dialog.animFrame = 1;
         dialog.spritesFailed = false;
         dialog.arrowSprite2 = new TileSprite(6);
         dialog.animPos = -1;
      } catch (Exception e) {
         dialog.spritesFailed = true;
      }

      if (withButton) {
         this.closeButton2 = new Button(Strings.close, -1, this);
         this.menuItems.add(this.closeButton2);
         this.midPanel = this.closeButton2;
         this.width = Config.screenWidth - 30;
         if (this.width > 200) {
            this.width = 200;
         }

         this.gap2 = 10;
         this.itemWidth = 60;
         this.itemHeight = 30;
         padding2 = 10;
         this.labels = this.font.wrap(text, this.width - 20);
         int buttonRow = 0;
         if (this.menuItems.size() > 0) {
            buttonRow = this.itemHeight;
         }

         // Height reserves a button row only when buttons exist, plus one indicator frame height
         // for the animation drawn under the text.
         this.height = GameCanvas.lineHeight * this.labels.length + 2 * padding2 + buttonRow + WidgetRenderer.indicatorTiles.frameHeight;
         this.left = Config.halfWidth - this.width / 2;
         // Sits above twice the status bar height, leaving room for that area at the bottom.
         this.top = Config.screenHeight - (GameCanvas.statusBarHeight << 1) - this.height - 5;
         this.itemX = this.left + this.width / 2 + this.gap2 / 2 - this.menuItems.size() * ((this.itemWidth + this.gap2) / 2);
         this.itemY = this.top + this.height - this.itemHeight - padding2 / 2;
         this.layoutItems(this.itemWidth, this.itemHeight);
      } else {
         // Without a button the box is a small strip in the top-right corner, 5 px from the edges,
         // as wide as the text plus one indicator frame and 10 px, plus 15 more when sprites
         // loaded.
         this.width = Font.normal.stringWidth(text) + WidgetRenderer.indicatorTiles.frameWidth + 10;
         if (!this.spritesFailed) {
            this.width += 15;
         }

         this.height = WidgetRenderer.indicatorTiles.frameHeight;
         this.left = Config.screenWidth - this.width - 5;
         this.top = 5;
         this.labels = this.font.wrap(text, this.width);
      }
   }

   /**
    * Mode 2 sell confirmation with Cancel (-1) and Sell (command 1, built with amount);
    * onPointerPress uses sellType and sellItem when Sell fires.
    */
   public final void showSellItem(String text, Item item, int amount, byte type) {
      this.index = 2;
      this.sellType = type;
      this.menuItems = new VectorList("msgdialog set_SellIem_info");
      this.menuItems.add(new Button(Strings.cancel, -1, this));
      this.menuItems.add(new Button(Strings.sell, 1, amount, this));
      this.sellItem = item;
      this.width = Config.screenWidth - 30;
      if (this.width > 200) {
         this.width = 200;
      }

      this.gap2 = 10;
      this.itemWidth = 60;
      this.itemHeight = 30;
      padding2 = 10;
      int count = this.menuItems.size();
      this.labels = this.font.wrap(text, this.width - 20);
      // Rows are (count - 1) / 2 + 1; the two buttons here give one row of itemHeight.
      this.height = GameCanvas.lineHeight * this.labels.length + 2 * padding2 + ((count - 1) / 2 + 1) * this.itemHeight;
      this.left = Config.halfWidth - this.width / 2;
      this.top = Config.screenHeight - (GameCanvas.statusBarHeight << 1) - this.height - 5;
      this.itemX = this.left + this.width / 2 + this.gap2 / 2 - this.menuItems.size() * ((this.itemWidth + this.gap2) / 2);
      this.itemY = this.top + this.height - this.itemHeight - padding2 / 2;
      this.layoutItems(this.itemWidth, this.itemHeight);
   }

   /**
    * Places button i at itemX + i * (itemWidth + gap2) on the itemY row. Size comes from the
    * arguments, but spacing always uses itemWidth.
    */
   private void layoutItems(int buttonWidth, int buttonHeight) {
      int count = this.menuItems.size();

      for(int i = 0; i < count; ++i) {
         Button button;
         (button = (Button)this.menuItems.get(i)).setTextButton(this.itemX + i * (this.itemWidth + this.gap2), this.itemY, buttonWidth, buttonHeight, button.text);
         if (GameCanvas.isKeyboardMode() && i == 0) {
            button.selected = true;
         }
      }

   }

   /**
    * Drops all three panels and the button list, then has the current TabScreen, if any, restore
    * its commands.
    */
   public final void reset() {
      this.topPanel = null;
      this.midPanel = null;
      this.bottomPanel = null;
      this.menuItems.clear();
      if (TabScreen.current != null) {
         TabScreen.current.restoreCommands();
      }

   }

   public void render(ScaledGraphics g) {
      GameCanvas.resetGraphics(g);
      int line;
      switch(this.index) {
      case 0:
         WidgetRenderer.drawScrollFrame(g, this.left, this.top, this.width, this.height, (byte)-1, 0, 0, true);

         for(line = 0; line < this.labels.length; ++line) {
            this.font.drawString(g, this.labels[line], Config.screenWidth / 2, this.top + padding2 / 2 + line * GameCanvas.lineHeight, 2);
         }
         break;
      case 1:
         WidgetRenderer.drawScrollFrame(g, this.left, this.top, this.width, this.height, (byte)-1, 0, 0, true);
         // A non-empty list means the button variant of showText: centred text with the animation
         // below it. Otherwise the text is left-aligned, with the animation at the right end of
         // the strip.
         if (this.menuItems.size() > 0) {
            for(line = 0; line < this.labels.length; ++line) {
               this.font.drawString(g, this.labels[line], Config.screenWidth / 2, this.top + padding2 / 2 + line * GameCanvas.lineHeight, 2);
            }

            this.drawOverlay(g, Config.halfWidth, this.top + 20 + this.labels.length * GameCanvas.lineHeight);
         } else {
            for(line = 0; line < this.labels.length; ++line) {
               this.font.drawString(g, this.labels[line], this.left + 2, this.top + 3 + line * GameCanvas.lineHeight, 0);
            }

            this.drawOverlay(g, this.left + this.width - WidgetRenderer.indicatorTiles.frameWidth + 7, this.top + 8);
         }
         break;
      case 2:
         WidgetRenderer.drawScrollFrame(g, this.left, this.top, this.width, this.height, (byte)-1, 0, 0, true);

         for(line = 0; line < this.labels.length; ++line) {
            this.font.drawString(g, this.labels[line], Config.screenWidth / 2, this.top + padding2 / 2 + line * GameCanvas.lineHeight, 2);
         }
         break;
      case 3:
         WidgetRenderer.drawBevelBox(g, this.left, this.top, this.width, this.height, false);

         for(line = 0; line < this.labels.length; ++line) {
            this.font.drawString(g, this.labels[line], this.left + this.width / 2, this.top + 2 + line * GameCanvas.lineHeight, 2);
         }
         break;
      default:
         break;
      case 5:
         WidgetRenderer.drawScrollFrame(g, this.left, this.top, this.width, this.height, (byte)-1, 0, 0, true);

         for(line = 0; line < this.labels.length; ++line) {
            this.font.drawString(g, this.labels[line], Config.screenWidth / 2, this.top + padding2 / 2 + line * GameCanvas.lineHeight, 2);
         }

         // The remaining-time line is drawn just under the text, only when a positive duration was
         // given.
         if (this.durationSec > 0) {
            String remaining = GameUtils.formatRemaining(this.startTime, this.durationSec, false);
            this.font.drawString(g, remaining, Config.screenWidth / 2, this.top + padding2 / 2 + this.labels.length * GameCanvas.lineHeight, 2);
         }
      }

      GameCanvas.resetGraphics(g);
      // This condition matches the one under which showMessage and showInfo create scrollBar. The
      // buttons are clipped to the inner area and moved left by the scroll position.
      if (this.menuItems.size() > 3 && this.index != 3) {
         g.setClip(this.left + 10, this.top, this.width - 20, this.height);
         g.translate(-this.scrollBar.curPos, 0);
      }

      if (this.menuItems != null) {
         for(line = 0; line < this.menuItems.size(); ++line) {
            Button button;
            (button = (Button)this.menuItems.get(line)).paint(g, button.posX, button.posY);
         }
      }

      MsgDialog dialog = this;

      // Only projectiles whose hitCount is zero are painted.
      for(line = 0; line < dialog.children.size(); ++line) {
         Projectile child;
         if ((child = (Projectile)dialog.children.get(line)).hitCount == 0) {
            child.paint(g);
         }
      }

   }

   /**
    * Order per tick: touch and button updates, then key input, then scroll physics, then
    * mode-specific timers and the projectile list.
    */
   public void update() {
      this.updatePanels();
      this.processInput();
      if (this.menuItems.size() > 3 && this.index != 3) {
         this.scrollBar.stepPhysics();
      }

      if (this.index == 1) {
         ++this.tick;
         // At about 1200 ticks of waiting, the overlay is cleared. While connected and away from
         // the main menu, a request-timeout message is shown; otherwise a connection-timeout
         // dialog with the game world commands is shown.
         if (this.tick > 1200) {
            clearCurrent();
            if (Connection2.getInstance().isConnected() && GameCanvas.currentScreen != GameCanvas.mainMenu) {
               GameCanvas.showSimpleDialog(Strings.requestTimeout, false);
            } else {
               VectorList commands = new VectorList("msgdialog update");
               if (GameCanvas.currentScreen != GameCanvas.mainMenu) {
                  commands.add(GameCanvas.gameWorld.commandItems);
               }

               commands.add(GameCanvas.gameWorld.commandSkill);
               GameCanvas.showDialog(Strings.connectionTimeout, commands, false, false);
            }
         }

         // waiting animation: the two icons slide apart, then back together
         MsgDialog dialog = this;
         if (dialog.animForward) {
            ++dialog.animFrame;
            ++dialog.iconOffset;
            if (dialog.iconOffset > 10) {
               dialog.iconOffset = 10;
               dialog.animFrame = 1;
               dialog.animForward = false;
            }

            dialog.animPos = -1;
         } else {
            ++dialog.animFrame;
            --dialog.iconOffset;
            if (dialog.iconOffset <= 6 && !dialog.animTurned && !dialog.animTurned) {
               dialog.animTurned = true;
               dialog.animA = dialog.iconOffset;
               dialog.animB = -dialog.iconOffset;
            }

            if (dialog.animTurned) {
               dialog.animPos = dialog.animA + dialog.animB;
               dialog.animB += 2;
               --dialog.animA;
            }

            if (dialog.iconOffset < 0) {
               dialog.iconOffset = 0;
               dialog.animFrame = 1;
               dialog.animForward = true;
               dialog.animTurned = false;
               dialog.animPos = -1;
            }
         }
      }

      // Fires once lastTickTime passes startTime + durationSec * 1000 ms; the check repeats each
      // tick while mode 5 stays in place.
      if (this.index == 5 && GameCanvas.lastTickTime - (this.startTime + this.durationSec * 1000) > 0L) {
         if (this.onTimeout != null) {
            this.onTimeout.activate();
         } else {
            clearCurrent();
         }
      }

      MsgDialog dialog = this;

      for(int i = 0; i < dialog.children.size(); ++i) {
         Projectile child;
         (child = (Projectile)dialog.children.get(i)).advance();
         if (child.active) {
            // Removing shifts later entries down, so --i re-examines the slot that now holds the
            // next projectile.
            dialog.children.remove(child);
            --i;
         }
      }

   }

   public void processInput() {
      int count;
      // Arrow keys only move the cursor on devices without pointer events: keys 4 and 6 for
      // horizontal rows, and keys 2 and 8 in menu mode 3, whose buttons are stacked.
      if (this.menuItems != null && !GameCanvas.hasPointerEvents && (count = this.menuItems.size()) > 0) {
         if (this.index != 3) {
            if (GameCanvas.keyDownState[4]) {
               --this.cursor;
               GameCanvas.clearKeyDown(4);
            } else if (GameCanvas.keyDownState[6]) {
               ++this.cursor;
               GameCanvas.clearKeyDown(6);
            }
         } else if (GameCanvas.keyDownState[2]) {
            --this.cursor;
            GameCanvas.clearKeyDown(2);
         } else if (GameCanvas.keyDownState[8]) {
            ++this.cursor;
            GameCanvas.clearKeyDown(8);
         }

         // WidgetRenderer.clamp bounds the cursor with count - 1 as the upper limit before it is
         // used to index the list.
         this.cursor = WidgetRenderer.clamp(this.cursor, count - 1, false);
         if (!GameCanvas.hasPointerEvents && this.cursor < this.menuItems.size() && this.cursor >= 0) {
            ((Button)this.menuItems.get(this.cursor)).selected = true;
         }
      }

      // Key 5 activates the button under the cursor on any device, guarded by the size check.
      if (GameCanvas.keyDownState[5]) {
         GameCanvas.clearKeyDown(5);
         if (this.menuItems != null && this.cursor < this.menuItems.size()) {
            ((Button)this.menuItems.get(this.cursor)).activate();
         }
      }

      // Key 13 triggers the Close button directly, whatever the cursor position.
      if (this.closeButton2 != null && GameCanvas.keyDownState[13]) {
         this.closeButton2.activate();
         GameCanvas.clearKeyDown(13);
      }

      super.processInput();
   }

   public void onStep(int key) {
      super.onStep(key);
   }

   /**
    * Moves the touch areas of scrolled buttons by scrollBar.curPos so taps match where render drew
    * them after its translate.
    */
   public void updatePanels() {
      if (this.menuItems.size() > 3 && this.index != 3) {
         this.scrollBar.updateTouchLegacy();
      }

      if (this.menuItems != null) {
         for(int i = 0; i < this.menuItems.size(); ++i) {
            Button button;
            (button = (Button)this.menuItems.get(i)).update();
            if (this.menuItems.size() > 3 && this.index != 3) {
               button.setTouchOffsetY(this.scrollBar.curPos);
            }
         }
      }

      // In menu mode a tap outside the box, grown by 5 px on each side and by padding2 more at the
      // top, closes the dialog.
      if (this.index == 3 && GameCanvas.pointerClickedState[0] && !GameCanvas.isPointerIn(this.left - 5, this.top - 5 - padding2, this.width + 10, this.height + 10, 0)) {
         GameCanvas.closeDialog("MsgDialog updatePointer");
      }

   }

   /**
    * Static: it clears whatever is in GameCanvas.overlay, not this instance in particular.
    */
   public static void clearCurrent() {
      if (GameCanvas.overlay != null) {
         GameCanvas.overlay = null;
      }

   }

   /**
    * The base class handles the press first, then all input state is cleared so the tap cannot
    * trigger anything else.
    */
   public void onPointerPress(int command, int value) {
      super.onPointerPress(command, value);
      GameCanvas.clearAllStates();
      switch(command) {
      case -1:
         clearCurrent();
         return;
      case 0:
         GameCanvas.mainMenu.onShow();
         clearCurrent();
         return;
      case 1:
         // The sell request goes out only when showSellItem stored an item, with sellType, the
         // item's kind and subId, and the button value. The wait text is requested both before and
         // after the dialog is closed.
         GameCanvas.showTextDialog(Strings.pleaseWait, false);
         if (this.sellItem != null) {
            ServerCommands.getInstance().sendSellItem(this.sellType, this.sellItem.kind, this.sellItem.subId, value);
         }

         clearCurrent();
         GameCanvas.closeDialog("MsgDialog commandPointer CMD_SELL_ITEM");
         GameCanvas.showTextDialog(Strings.pleaseWait, false);
         break;
      default:
         break;
      }

   }

   /**
    * The coin icons move apart symmetrically by iconOffset. The arrow frame is animPos / 2 modulo
    * frameCount, so each frame shows for two ticks. Its bound reads as (frameCount - 1) * 2,
    * because subtraction binds tighter than the shift.
    */
   private void drawOverlay(ScaledGraphics g, int x, int y) {
      if (!this.spritesFailed) {
         x -= 15;
         y -= 5;
         BigImageLoader.drawFrame(g, this.leftCoinIcon, x - this.iconOffset, y, 0, 0);
         BigImageLoader.drawFrame(g, this.rightCoinIcon, x + this.iconOffset, y, 1, 0);
         if (this.arrowSprite2 != null && this.animPos != -1 && this.animPos < this.arrowSprite2.frameCount - 1 << 1) {
            this.arrowSprite2.drawFrame(this.animPos / 2 % this.arrowSprite2.frameCount, x + 7, y + 5, 0, 3, g);
         }

      } else {
         // Fallback: cycles the indicator tiles, advancing one frame every two ticks.
         WidgetRenderer.drawIcon(g, this.tick / 2 % WidgetRenderer.indicatorTiles.frameCount, x, y);
      }
   }

   /**
    * Scroll limit is the content bottom plus one line and 5 px, minus the view height: 300 + 15 +
    * 5 - 200 = 120. Velocity is zeroed so the slider stops moving.
    */
   public final void moveSlider(int contentBottom, int viewHeight, int position) {
      if (this.sideScrollBar != null) {
         int limit = contentBottom + 1 * GameCanvas.lineHeight + 5 - viewHeight;
         this.sideScrollBar.setMaxPos(limit);
         ScrollPane slider;
         (slider = this.sideScrollBar).velocity = 0;
      }
   }
}
