/*
 * resetTimer sets the scroll range and builds the command buttons, and onDetach places them.
 * update advances the scroll physics, and render draws the selection band and the text in list
 * space, shifted by the scroll offset. Keys and taps both set the inherited slot, and
 * onPointerPress handles the command ids.
 */
package unnamed;

/**
 * Clan tab listing the clan's history (ChatLine rows of clanData.history).
 * Works like ClanChatDialog without the input box: Up/Down or a tap selects
 * a line, the list scrolls with it. firstButton jumps to the first entry,
 * sortButton to the latest one and exitButton leaves the clan screen.
 */
public final class ClanHistoryScreen extends ListMenu {
   public Button firstButton;
   public Button sortButton;
   public Button exitButton;
   private ScrollPane historyScroll;
   private VectorList history = new VectorList();
   private VectorList historyCommands = new VectorList("Tab_Clan_History cmdList");

   public ClanHistoryScreen(String title, VectorList history) {
      super.frame = 8;
      super.title = title;
      this.history = history;
      // The pane copies the content rectangle as it stands when the constructor runs.
      this.historyScroll = new ScrollPane(super.contentX, super.contentY, super.contentWidth, super.contentHeight, 0, 0, 0, true);
   }

   public final void resetTimer() {
      super.resetTimer();
      this.onHistoryChanged();
      // A new list is built on each call, in the order first, sort, exit; onDetach relies on this
      // order on key-only devices.
      VectorList commands = new VectorList("Tab_Clan_History cmd");
      commands.add(this.firstButton);
      commands.add(this.sortButton);
      commands.add(this.exitButton);
      this.onDetach(commands);
   }

   public final void onHistoryChanged() {
      // The range is the height of all lines minus the visible height; for example 300 of lines in
      // a 200 high area allow 100 of scrolling.
      this.historyScroll.setMaxPos(ChatLine.countHeight(this.history.size(), this.history) - super.contentHeight);
   }

   public final void update() {
      super.update();
      this.historyScroll.stepPhysics();
   }

   public final void render(ScaledGraphics g) {
      super.render(g);
      g.setClip(super.contentX, super.contentY, super.contentWidth, super.contentHeight);
      // After this shift, line y values in list space land on screen, so selected.y below needs no
      // offset of its own.
      g.translate(0, -this.historyScroll.curPos);
      if (super.slot >= 0 && super.slot < this.history.size()) {
         ChatLine selected;
         if ((selected = (ChatLine)this.history.get(super.slot)) != null) {
            // The band is filled before the text so the text is drawn over it.
            g.setColor(-8948105);
            g.fillRect(super.contentX + 1, selected.y, super.contentWidth - 4, ChatLine.sumHeight(super.slot, this.history));
         }
      }

      // The last two arguments give the visible window in list coordinates, from contentY+curPos
      // to contentY+contentHeight+curPos.
      ChatLine.drawLines(g, this.history, super.contentX + 5, super.contentY, super.contentWidth - 10, super.contentY + this.historyScroll.curPos, super.contentY + super.contentHeight + this.historyScroll.curPos);
      // The list's clip and translation apply up to here; the buttons are painted after the reset.
      GameCanvas.resetGraphics(g);
      if (GameCanvas.hasPointerEvents && this.historyCommands != null && GameCanvas.isNoDialogOpen()) {
         for(int i = 0; i < this.historyCommands.size(); ++i) {
            Button button;
            (button = (Button)this.historyCommands.get(i)).paint(g, button.posX, button.posY);
         }
      }
   }

   public final void processInput() {
      super.processInput();
      // Direction 2 sets the current main screen state to 0, and the key is cleared so later
      // frames do not handle it again.
      if (GameCanvas.isDirectionPressed(2)) {
         MainScreen.setStateForCurrent((byte)0);
         GameCanvas.clearDirectionKey(2);
      }

      boolean moved = false;
      // Because of the else-if, at most one of directions 1 and 3 moves the selection each frame.
      if (GameCanvas.isDirectionPressed(1)) {
         super.slot = ChatLine.findLine(1, this.history, super.slot);
         moved = true;
         GameCanvas.clearDirectionKey(1);
      } else if (GameCanvas.isDirectionPressed(3)) {
         super.slot = ChatLine.findLine(0, this.history, super.slot);
         moved = true;
         GameCanvas.clearDirectionKey(3);
      }

      if (moved) {
         // The pane scrolls to the height of the lines before the slot, which is the top of the
         // selected line.
         this.historyScroll.setPosition(ChatLine.countHeight(super.slot, this.history));
      }
   }

   public final void updatePanels() {
      super.updatePanels();
      this.historyScroll.updateTouch();
      // Only a click inside the content area counts, so taps on the buttons do not change the
      // selection.
      if (GameCanvas.isPointerIn(super.contentX, super.contentY, super.contentWidth, super.contentHeight, 0) && GameCanvas.pointerClickedState[0]) {
         int hit = 0;

         // find the last line starting above the pointer
         for(int line = this.history.size(); line >= 0; --line) {
            // The pointer is first turned into list space (pointerY - contentY + curPos). The scan
            // runs downward, so the first match is the highest line index whose start is at or
            // above that point.
            if (GameCanvas.pointerY[0] - super.contentY + this.historyScroll.curPos >= ChatLine.countHeight(line, this.history)) {
               hit = line;
               break;
            }
         }

         // A hit equal to size() (below every line) is ignored.
         if (hit >= 0 && hit < this.history.size()) {
            super.slot = ChatLine.findLine(2, this.history, hit);
         }
      }

      if (this.historyCommands != null) {
         for(int i = 0; i < this.historyCommands.size(); ++i) {
            Button button;
            (button = (Button)this.historyCommands.get(i)).update();
         }
      }
   }

   public final void onDetach(VectorList commands) {
      super.onDetach(commands);
      // The old list is emptied before it is replaced; with null the screen keeps an empty list
      // and draws no buttons.
      this.historyCommands.clear();
      if (commands == null) {
         return;
      }

      this.historyCommands = commands;
      for(int i = 0; i < this.historyCommands.size(); ++i) {
         Button button = (Button)this.historyCommands.get(i);
         if (GameCanvas.hasPointerEvents) {
            // On touch devices the buttons are laid out by index and count; otherwise only the
            // first three are bound to panels.
            ListMenu.drawAligned(super.boxX, super.boxY, super.boxWidth, super.boxHeight, super.innerWidth, button, i, super.scale - 1, this.historyCommands.size());
         } else if (i == 0) {
            super.topPanel = button;
         } else if (i == 1) {
            super.bottomPanel = button;
         } else if (i == 2) {
            super.midPanel = button;
         }
      }
   }

   public final void onPointerPress(int command, int value) {
      switch (command) {
         case 2:
            super.slot = 0;
            this.historyScroll.setPosition(0);
            break;
         case 3:
            // With an empty history the slot becomes -1, which render's range check skips.
            super.slot = this.history.size() - 1;
            this.historyScroll.setPosition(this.historyScroll.maxPos);
            break;
         case 4:
            GameCanvas.tabScreenC.parent.enter(GameCanvas.tabScreenC.parent);
            break;
      }

      // The base class handles every command, including the three handled above.
      super.onPointerPress(command, value);
   }
}
