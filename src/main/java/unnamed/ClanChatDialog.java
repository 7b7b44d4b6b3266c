package unnamed;

/**
 * Chat tab: the content area is split into a scrolling message list on top and a strip of
 * inputHeight pixels at the bottom for the input box and send button. The list viewport height is
 * always contentHeight - inputHeight.
 */
public final class ClanChatDialog extends ListMenu {
   private ScrollPane chatScroll;
   private Backdrop background = new Backdrop();
   private VectorList messages = new VectorList();
   private VectorList chatCommands = new VectorList("Tab_Clan_Chat cmdList");
   private int inputHeight;
   private int buttonSize;
   private int sendX;
   private int sendY;
   public TextEditor inputBox;
   private ActionButton sendButton;
   private boolean scrolledUp;
   private boolean unreadActive;
   private int unread = 0;

   public ClanChatDialog(String title, VectorList messages) {
      super.frame = 8;
      super.title = title;
      this.messages = messages;
      this.inputHeight = TextEditor.getLineHeight();
      this.buttonSize = 30;
      int inputX = super.contentX + 2;
      int inputY = super.contentY + (super.contentHeight - this.inputHeight);
      // Leaves room for the send button (buttonSize wide) plus a 2 px margin on each side of the
      // input box.
      int inputWidth = super.contentWidth - 4 - this.buttonSize;
      this.inputBox = new TextEditor();
      this.inputBox.label = Strings.chatLabel;
      this.inputBox.bordered = false;
      this.inputBox.setFocused(false);
      this.inputBox.width = inputWidth;
      this.inputBox.x = inputX;
      this.inputBox.y = inputY;
      this.inputBox.setMaxLength(70);
      this.inputBox.setHint(Strings.chatLabel);
      this.chatScroll = new ScrollPane(super.contentX, super.contentY, super.contentWidth, super.contentHeight - this.inputHeight, 0, 0, 0, true);
      this.background.init(super.contentX + super.contentWidth, super.contentY, super.contentHeight - this.inputHeight, -8948105);
      this.sendX = super.contentX + 2 + this.inputBox.width + 2;
      this.sendY = super.contentY + (super.contentHeight - this.inputHeight);
      this.sendButton = new ActionButton(this.sendX, this.sendY, (byte)1, InGameHud.attackIcons[1], InGameHud.attackIconsFocus[1], false);
      this.scrolledUp = false;
      this.setUnread(false);
   }

   public final void resetTimer() {
      super.resetTimer();
      this.getInstance();
   }

   public final void onMessagesChanged() {
      int totalHeight;
      // Scroll limit is total message height minus viewport height. For example, 300 px of lines
      // with contentHeight 200 and inputHeight 20 gives 120. Content shorter than the viewport
      // gives a negative limit.
      int limit = (totalHeight = ChatLine.countHeight(this.messages.size(), this.messages)) - (super.contentHeight - this.inputHeight);
      this.chatScroll.setMaxPos(limit);
      // follow new messages unless the list was scrolled up; then count them as unread
      if (!this.scrolledUp) {
         this.setUnread(false);
         super.slot = this.messages.size() - 1;
         this.selectMessage(true);
      } else {
         this.setUnread(true);
      }

      if (GameCanvas.isKeyboardMode()) {
         int tabLimit = totalHeight - ListMenu.innerHeight;
         super.listView.setMaxPos(tabLimit);
         super.resetState();
      }

   }

   public final void update() {
      super.update();
      this.chatScroll.stepPhysics();
      this.background.setScroll(this.chatScroll.curPos, this.chatScroll.maxPos);
      this.getInstance();
      // Reaching within 5 px of the bottom also clears the marked flag.
      if (this.chatScroll.curPos > this.chatScroll.maxPos - 5 && super.marked) {
         super.marked = false;
      }

   }

   private void getInstance() {
      // Within 5 px of the bottom counts as read and clears the unread counter.
      if (this.chatScroll.curPos > this.chatScroll.maxPos - 5) {
         this.setUnread(false);
      }

      // Within half a viewport of the bottom still counts as following new messages. With a 180 px
      // viewport that is the last 90 px.
      if (this.chatScroll.curPos > this.chatScroll.maxPos - (super.contentHeight - this.inputHeight) / 2) {
         this.scrolledUp = false;
      } else {
         this.scrolledUp = true;
      }

   }

   public final void render(ScaledGraphics g) {
      super.render(g);
      g.setClip(super.contentX, super.contentY, super.contentWidth, super.contentHeight - this.inputHeight);
      // The scroll backdrop is drawn only when the content overflows the viewport.
      if (this.chatScroll.maxPos > 0) {
         this.background.paint(g);
      }

      // Lines are drawn in content coordinates, so the visible range passed to drawLines is curPos
      // to curPos plus the viewport height.
      g.translate(0, -this.chatScroll.curPos);
      if (super.slot >= 0) {
         int highlightHeight = ChatLine.sumHeight(super.slot, this.messages);
         ChatLine selected;
         if ((selected = (ChatLine)this.messages.get(super.slot)) != null) {
            g.setColor(-8948105);
            g.fillRect(super.contentX + 1, selected.y, super.contentWidth - 4, highlightHeight);
         }
      }

      ChatLine.drawLines(g, this.messages, super.contentX + 5, super.contentY, super.contentWidth - 10, super.contentY + this.chatScroll.curPos, super.contentY + (super.contentHeight - this.inputHeight) + this.chatScroll.curPos);
      // Undo the clip and translation so the button, counter and input box are drawn unshifted.
      GameCanvas.resetGraphics(g);
      this.sendButton.paint(g);
      // The unread count sits at the right edge, just below the message viewport.
      if (this.unread > 0) {
         Font.small.drawString(g, this.unread + "", super.contentX + super.contentWidth, super.contentY + (super.contentHeight - this.inputHeight) + 5, 1);
      }

      if (this.inputBox != null) {
         this.inputBox.render(g);
      }

      if (GameCanvas.hasPointerEvents && this.chatCommands != null && GameCanvas.isNoDialogOpen()) {
         for(int i = 0; i < this.chatCommands.size(); ++i) {
            Button button;
            (button = (Button)this.chatCommands.get(i)).paint(g, button.posX, button.posY);
         }
      }

   }

   public final void onStep(int key) {
      if (this.inputBox != null && this.inputBox.isFocused()) {
         this.inputBox.handleKey(key);
      }

      super.onStep(key);
   }

   /**
    * Direction 0 focuses the input box. Direction 2 unfocuses it, or reports state 0 if it was
    * already unfocused.
    */
   public final void processInput() {
      if (GameCanvas.isDirectionPressed(0)) {
         if (!this.inputBox.isFocused()) {
            this.inputBox.setFocused(true);
            MainScreen.setStateForCurrent((byte)1);
         }

         GameCanvas.clearDirectionKey(0);
      } else if (GameCanvas.isDirectionPressed(2)) {
         if (this.inputBox.isFocused()) {
            this.inputBox.setFocused(false);
            MainScreen.setStateForCurrent((byte)1);
         } else {
            MainScreen.setStateForCurrent((byte)0);
         }

         GameCanvas.clearDirectionKey(2);
      }

      // While the input box has focus, keys go to the editor and the list cannot be navigated.
      if (this.inputBox != null && this.inputBox.isFocused()) {
         this.inputBox.update();
      } else {
         super.processInput();
         boolean moved = false;
         if (GameCanvas.isDirectionPressed(1)) {
            super.slot = ChatLine.findLine(1, this.messages, super.slot);
            moved = true;
            GameCanvas.clearDirectionKey(1);
         } else if (GameCanvas.isDirectionPressed(3)) {
            super.slot = ChatLine.findLine(0, this.messages, super.slot);
            moved = true;
            GameCanvas.clearDirectionKey(3);
         }

         if (moved) {
            this.selectMessage(true);
         }
      }

      // Select sends the typed text whether or not the input box has focus.
      if (GameCanvas.isSelectPressed()) {
         this.sendChat();
         GameCanvas.clearSelectKey();
      }

   }

   public final void updatePanels() {
      super.updatePanels();
      this.chatScroll.updateTouch();
      if (GameCanvas.isPointerIn(super.contentX, super.contentY, super.contentWidth, super.contentHeight - this.inputHeight, 0)) {
         int hit = 0;

         // find the last line starting above the pointer
         for(int line = this.messages.size(); line >= 0; --line) {
            if (GameCanvas.pointerY[0] - super.contentY + this.chatScroll.curPos >= ChatLine.countHeight(line, this.messages)) {
               hit = line;
               break;
            }
         }

         int count = this.messages.size();
         if (hit >= 0 && hit < count) {
            super.slot = ChatLine.findLine(2, this.messages, hit);
            this.selectMessage(false);
         }
      }

      if (this.chatCommands != null) {
         for(int i = 0; i < this.chatCommands.size(); ++i) {
            Button button;
            (button = (Button)this.chatCommands.get(i)).update();
         }
      }

      if (this.inputBox != null) {
         this.inputBox.update();
         this.inputBox.update();
         if (this.inputBox.isFocused()) {
            MainScreen.setStateForCurrent((byte)1);
         }
      }

      ActionButton button = this.sendButton;
      // The button shows as pressed only while the pointer is held down over it.
      if (GameCanvas.isPointerIn(button.x, button.y, button.width, button.height, 0) && GameCanvas.pointerPressedState[0]) {
         if (GameCanvas.pointerPressedState[0]) {
            button.pressed = true;
         }
      } else {
         button.pressed = false;
      }

      if (GameCanvas.isPointerIn(this.sendX, this.sendY, this.sendButton.width, this.sendButton.height, 0) && GameCanvas.pointerClickedState[0]) {
         this.sendChat();
      }

      // A click on the area just right of the send button jumps to the newest message, but only
      // when the list is scrolled up.
      if (GameCanvas.isPointerIn(this.sendX + 2 + this.sendButton.width, this.sendY, this.sendButton.width, this.sendButton.height, 0) && GameCanvas.pointerClickedState[0]) {
         ClanChatDialog dialog = this;
         if (this.scrolledUp) {
            dialog.setUnread(false);
            dialog.slot = dialog.messages.size() - 1;
            dialog.selectMessage(true);
         }
      }

   }

   /**
    * Only scroll=true moves the view, putting the selected line's top at the top of the viewport.
    * It also drops the command buttons.
    */
   private void selectMessage(boolean scroll) {
      if (scroll) {
         super.resetTimers(0);
         this.chatScroll.setPosition(ChatLine.countHeight(super.slot, this.messages));
         this.onDetach(new VectorList());
      }

   }

   /**
    * Null commands leave no buttons. More commands than scale - 1 are collapsed into the overlay.
    * Otherwise each is laid out: on touch screens in a row, and with keys the first three go to
    * the top, bottom and mid panels while any others get no panel.
    */
   public final void onDetach(VectorList commands) {
      super.topPanel = null;
      super.bottomPanel = null;
      // chatCommands may be the caller's list (see below), so this clear empties that list too.
      this.chatCommands.clear();
      if (commands == null) {
         return;
      }

      if (commands.size() > super.scale - 1) {
         if (GameCanvas.hasPointerEvents) {
            super.overlay = ListMenu.drawAligned(super.boxX, super.boxY, super.boxWidth, super.boxHeight, super.innerWidth, super.overlay, 1, super.scale - 1, 1);
            this.chatCommands.add(super.overlay);
         } else {
            super.bottomPanel = super.overlay;
         }
      } else {
         // Keeps the caller's list itself, not a copy.
         this.chatCommands = commands;

         for(int i = 0; i < this.chatCommands.size(); ++i) {
            Button button = (Button)this.chatCommands.get(i);
            int spacing = 0;
            if (i > 0) {
               spacing = 2;
            }

            if (GameCanvas.hasPointerEvents) {
               ListMenu.drawAligned(super.boxX, super.boxY, super.boxWidth, super.boxHeight, super.innerWidth, button, spacing, super.scale - 1, this.chatCommands.size());
            } else {
               if (i == 0) {
                  super.topPanel = button;
               }

               if (i == 1) {
                  super.bottomPanel = button;
               }

               if (i == 2) {
                  super.midPanel = button;
               }
            }
         }

      }
   }

   private void sendChat() {
      // Empty input sends nothing. The text is cleared only after a send.
      if (this.inputBox.getText().length() > 0) {
         ServerCommands.getInstance().sendClanCommand((byte)17, this.inputBox.getText(), 0, (byte)0);
         this.inputBox.setText("");
      }

   }

   /**
    * Each true call adds one, so every change that arrives while scrolled up counts once. False
    * resets the count to 0.
    */
   private void setUnread(boolean active) {
      this.unreadActive = active;
      if (this.unreadActive) {
         ++this.unread;
      } else {
         this.unread = 0;
      }

   }

   public final void onPointerPress(int command, int value) {
      super.onPointerPress(command, value);
   }
}
