package unnamed;

/**
 * Character info screen: a grid of equipped item slots, a scrolling list of
 * stat entries and the command buttons of the selected item.
 */
public final class InventoryScreen extends ListMenu {
   private static byte[] keyCodes = new byte[]{'\u000f', '\u0010', '\u0011', '\u0012'};
   private ScrollPane scroller;
   private byte selectedIndex;
   private Item selectedItem;
   private VectorList infoItems = new VectorList("Tab_MyInfo vecInfoSS");
   private VectorList commands = new VectorList("Tab_MyInfo vecCmd");
   private byte columns;
   private byte rows;
   static byte slotCount = 8;
   private int highlightX;
   private int highlightY;
   private int cellSize;
   private int listWidth;
   private int detailWidth;
   private int detailX;
   private int detailY;
   private int detailBottom;
   private static int[][] slotPositions;
   private static int[][] itemPositions;
   public Button hud;
   private boolean scrolling = false;
   private byte scrollTicks = 0;

   public InventoryScreen(String title) {
      this.holdState = 2;
      this.title = title;
      this.frame = 1;
      this.cellSize = GameImage.getScaledWidth(WidgetRenderer.sprites[4].image);
      this.slot = 0;
      this.rows = tallRows;
      this.columns = (byte)(slotCount % this.rows == 0?slotCount / this.rows:slotCount / this.rows + 1);
      slotPositions = PairArrayFactory.create(slotCount, 2);

      for(int index = 0; index < slotPositions.length; ++index) {
         slotPositions[index][0] = innerX + padding + index % this.columns * (this.cellSize + padding);
         slotPositions[index][1] = innerY + padding + index / this.columns * (this.cellSize + padding);
      }

      int scrollHeight = MapObject.allInfoList.size() * GameCanvas.lineHeight - innerHeight + padding;
      if(!GameCanvas.smallScreen) {
         this.scroller = new ScrollPane(contentX, contentY, innerWidth, innerHeight, 0, 0, scrollHeight, true);
      } else {
         this.scroller = new ScrollPane(innerX, innerY, innerWidth, innerHeight, 0, 0, scrollHeight, true);
      }

      this.listWidth = this.columns * (this.cellSize + 3);
      this.detailWidth = innerWidth - this.listWidth;
      itemPositions = PairArrayFactory.create(keyCodes.length, 2);
      int infoRows = keyCodes.length % 2 == 0?keyCodes.length / 2:keyCodes.length / 2 + 1;
      this.detailBottom = innerY + innerHeight - (byte)infoRows * GameCanvas.lineHeight;
      this.detailX = innerX + this.listWidth + this.detailWidth / 2;
      this.detailY = this.detailBottom - 5;
      if(this.detailY > innerY + innerHeight / 2) {
         this.detailY = innerY + innerHeight / 2;
      }

      for(int index = 0; index < itemPositions.length; ++index) {
         itemPositions[index][0] = this.detailX - this.detailWidth / 4 + index % 2 * (this.detailWidth / 2) - 3;
         itemPositions[index][1] = this.detailBottom + index / 2 * GameCanvas.lineHeight;
      }

   }

   public static boolean isValidKey(int key) {
      for(int index = 0; index < keyCodes.length; ++index) {
         if(key == keyCodes[index]) {
            return true;
         }
      }

      return false;
   }

   public static void resetInventory() {
      MapObject.allInfoResistList.clear();

      for(int index = 0; index < keyCodes.length; ++index) {
         ItemEntry entry = new ItemEntry(keyCodes[index], (short)0, (short)0, (short)0);
         MapObject.allInfoResistList.add(entry);
      }

   }

   public static void replaceSlot(ItemEntry entry) {
      for(int index = 0; index < MapObject.allInfoResistList.size(); ++index) {
         ItemEntry existing = (ItemEntry)MapObject.allInfoResistList.get(index);
         if(entry.col == existing.col) {
            MapObject.allInfoResistList.remove(existing);
            MapObject.allInfoResistList.add(entry);
         }
      }

   }

   // Selection sort of the slot entries by type id.
   public static void sortSlotEntries() {
      int count = MapObject.allInfoResistList.size();

      for(int index = 0; index < count - 1; ++index) {
         int smallest = index;

         for(int other = index + 1; other < count; ++other) {
            ItemEntry candidate = (ItemEntry)MapObject.allInfoResistList.get(other);
            if(candidate.col < ((ItemEntry)MapObject.allInfoResistList.get(smallest)).col) {
               smallest = other;
            }
         }

         if(smallest != index) {
            VectorList entries = MapObject.allInfoResistList;
            Object swapped = entries.get(smallest);
            entries.set(entries.get(index), smallest);
            entries.set(swapped, index);
         }
      }

   }

   public final void update() {
      int previousOffset = this.scroller.curPos;
      this.scroller.stepPhysics();
      if(this.scroller.curPos == previousOffset && !this.scroller.touching && this.selectedItem != null) {
         this.tickIdle();
      }

      if(!MainScreen.isStateForCurrent((byte)1)) {
         this.onDetach((VectorList)null);
      }

      if(this.scrolling) {
         ++this.scrollTicks;
         if(this.scrollTicks >= dismissDelay) {
            this.scrolling = false;
            this.scrollTicks = 0;
         }
      }

      if(this.selectedItem != null && MainScreen.isStateForCurrent((byte)1)) {
         this.scrollTooltip(this.selectedItem.height, contentHeight - GameCanvas.lineHeight - 5);
         this.scrollTitle(this.selectedItem);
      }

      super.update();
   }

   public final void processInput() {
      if(!GameCanvas.smallScreen) {
         boolean moved = false;
         if(MainScreen.isStateForCurrent((byte)1)) {
            int column = this.slot % this.columns;
            int row = this.slot / this.columns;
            if(GameCanvas.isDirectionPressed(2)) {
               if(column > 0) {
                  --this.slot;
               } else {
                  MainScreen.setStateForCurrent((byte)0);
               }

               GameCanvas.clearDirectionKey(2);
               moved = true;
            } else if(GameCanvas.isDirectionPressed(0)) {
               if(column < this.columns - 1) {
                  ++this.slot;
               } else {
                  MainScreen.setStateForCurrent((byte)2);
               }

               GameCanvas.clearDirectionKey(0);
               moved = true;
            } else if(GameCanvas.isDirectionPressed(1)) {
               if(row > 0) {
                  this.slot -= this.columns;
               }

               GameCanvas.clearDirectionKey(1);
               moved = true;
            } else if(GameCanvas.isDirectionPressed(3)) {
               if(row < this.rows - 1) {
                  this.slot += this.columns;
               }

               GameCanvas.clearDirectionKey(3);
               moved = true;
            }

            if(moved) {
               this.refresh();
            }
         } else if(MainScreen.isStateForCurrent((byte)2)) {
            if(GameCanvas.isDirectionPressed(2)) {
               MainScreen.setStateForCurrent((byte)1);
               GameCanvas.clearDirectionKey(2);
            }

            if(GameCanvas.isDirectionPressed(1)) {
               --this.selectedIndex;
               if(this.selectedIndex < 0) {
                  this.selectedIndex = 0;
               }

               this.scroller.setPosition(this.selectedIndex * GameCanvas.lineHeight - innerHeight / 2);
               this.scrolling = true;
               GameCanvas.clearDirectionKey(1);
            } else if(GameCanvas.isDirectionPressed(3)) {
               ++this.selectedIndex;
               if(this.selectedIndex > MapObject.allInfoList.size() - 1) {
                  this.selectedIndex = (byte)(MapObject.allInfoList.size() - 1);
               }

               this.scroller.setPosition(this.selectedIndex * GameCanvas.lineHeight - innerHeight / 2);
               this.scrolling = true;
               GameCanvas.clearDirectionKey(3);
            }
         }
      } else {
         if(GameCanvas.isDirectionPressed(2)) {
            MainScreen.setStateForCurrent((byte)0);
            GameCanvas.clearDirectionKey(2);
         }

         if(GameCanvas.isDirectionPressed(1)) {
            --this.selectedIndex;
            if(this.selectedIndex < 0) {
               this.selectedIndex = 0;
            }

            this.scroller.setPosition(this.selectedIndex * GameCanvas.lineHeight - innerHeight / 2);
            this.scrolling = true;
            GameCanvas.clearDirectionKey(1);
         } else if(GameCanvas.isDirectionPressed(3)) {
            ++this.selectedIndex;
            if(this.selectedIndex > MapObject.allInfoList.size() - 1) {
               this.selectedIndex = (byte)(MapObject.allInfoList.size() - 1);
            }

            this.scroller.setPosition(this.selectedIndex * GameCanvas.lineHeight - innerHeight / 2);
            this.scrolling = true;
            GameCanvas.clearDirectionKey(3);
         }
      }

      super.processInput();
   }

   public final void updatePanels() {
      if(!GameCanvas.smallScreen) {
         if(GameCanvas.isReleasedIn(innerX, innerY, this.listWidth, innerHeight, 0) && GameCanvas.pointerClickedState[0]) {
            for(int index = 0; index < slotPositions.length; ++index) {
               if(GameCanvas.isReleasedIn(slotPositions[index][0], slotPositions[index][1], iconWidth, iconWidth, 0)) {
                  int tapped = index;
                  if(index >= 0 && tapped < slotCount) {
                     if(tapped != this.slot) {
                        this.slot = tapped;
                     }

                     if(!MainScreen.isStateForCurrent((byte)1)) {
                        MainScreen.setStateForCurrent((byte)1);
                        this.onDetach(this.buildItemList());
                     }

                     this.refresh();
                  }
               }
            }
         }

         if(GameCanvas.isTapped(innerX + this.listWidth, innerY, innerWidth - this.listWidth, innerHeight, 0) && (GameCanvas.pointerClickedState[0] || GameCanvas.pointerDraggingState[0]) && !MainScreen.isStateForCurrent((byte)2)) {
            MainScreen.setStateForCurrent((byte)2);
            this.selectedItem = null;
         }

         if(this.selectedItem == null && GameCanvas.isTapped(contentX, contentY, innerWidth, innerHeight, 0) && (GameCanvas.pointerClickedState[0] || GameCanvas.pointerDraggingState[0])) {
            if(!MainScreen.isStateForCurrent((byte)2)) {
               MainScreen.setStateForCurrent((byte)2);
            }

            if(GameCanvas.pointerClickedState[0]) {
               int row = (GameCanvas.pointerY[0] - contentY + this.scroller.curPos) / GameCanvas.lineHeight;
               int entryCount = MapObject.allInfoList.size();
               if(row >= 0 && row < entryCount && this.selectedIndex != row) {
                  this.selectedIndex = (byte)row;
               }
            }

            this.scrolling = true;
         }

         if(MainScreen.isStateForCurrent((byte)2)) {
            this.scroller.updateTouch();
         }
      } else {
         if(GameCanvas.isTapped(innerX, innerY, innerWidth, innerHeight, 0) && (GameCanvas.pointerClickedState[0] || GameCanvas.pointerDraggingState[0])) {
            if(!MainScreen.isStateForCurrent((byte)2)) {
               MainScreen.setStateForCurrent((byte)2);
            }

            if(GameCanvas.pointerClickedState[0]) {
               int row = (GameCanvas.pointerY[0] - innerY + this.scroller.curPos) / GameCanvas.lineHeight;
               int entryCount = MapObject.allInfoList.size();
               if(row >= 0 && row < entryCount && this.selectedIndex != row) {
                  this.selectedIndex = (byte)row;
               }
            }

            this.scrolling = true;
         }

         if(MainScreen.isStateForCurrent((byte)2)) {
            this.scroller.updateTouch();
         }
      }

      if(this.commands != null) {
         for(int index = 0; index < this.commands.size(); ++index) {
            Button button = (Button)this.commands.get(index);
            button.update();
         }
      }

      super.updatePanels();
   }

   // Draws the slot backgrounds, the equipped items and then the slot frames on top.
   private void drawFrame(ScaledGraphics graphics, int left, int top, int columnCount, int rowCount) {
      for(int row = 0; row < rowCount; ++row) {
         for(int column = 0; column < columnCount; ++column) {
            if(row * columnCount + column < slotCount) {
               int cellX = left + padding + column * (this.cellSize + padding);
               int cellY = top + padding + row * (this.cellSize + padding);
               graphics.drawRegion(WidgetRenderer.sprites[6], 0, (row * columnCount + column) * (GameImage.getScaledHeight(WidgetRenderer.sprites[6].image) / slotCount), GameImage.getScaledWidth(WidgetRenderer.sprites[6].image), GameImage.getScaledHeight(WidgetRenderer.sprites[6].image) / slotCount, 0, cellX + this.cellSize / 2, cellY + this.cellSize / 2, 3);
            }
         }
      }

      for(int index = 0; index < slotPositions.length; ++index) {
         Item item;
         if((item = (Item)Player.equipment.get(index)) != null) {
            item.draw(graphics, slotPositions[item.duration][0], slotPositions[item.duration][1], this.cellSize, true, true);
         }
      }

      for(int row = 0; row < rowCount; ++row) {
         for(int column = 0; column < columnCount; ++column) {
            if(row * columnCount + column < slotCount) {
               int cellX = left + padding + column * (this.cellSize + padding);
               int cellY = top + padding + row * (this.cellSize + padding);
               graphics.drawRegion(WidgetRenderer.sprites[4], 0, 0, GameImage.getScaledWidth(WidgetRenderer.sprites[4].image), GameImage.getScaledHeight(WidgetRenderer.sprites[4].image), 0, cellX, cellY, 0);
            }
         }
      }

   }

   public final void render(ScaledGraphics graphics) {
      super.render(graphics);
      if(!GameCanvas.smallScreen) {
         String primaryText = new StringBuffer().append(GameScreen2.currentMap.gold).toString();
         int primaryX = innerX + innerWidth - 2;
         WidgetRenderer.drawBadge(graphics, primaryText, Font.defaultFont, WidgetRenderer.capTiles, 1, 0, primaryX, innerY + 2, 1, false);
         String secondaryText = new StringBuffer().append(Player.premiumCurrency).toString();
         int secondaryX = primaryX - Font.defaultFont.stringWidth(primaryText) - WidgetRenderer.capTiles.frameWidth - 10;
         WidgetRenderer.drawBadge(graphics, secondaryText, Font.defaultFont, WidgetRenderer.iconTiles, 1, 0, secondaryX, innerY + 2, 1, false);
      }

      if(GameCanvas.hasPointerEvents && this.commands != null && GameCanvas.isNoDialogOpen()) {
         for(int index = 0; index < this.commands.size(); ++index) {
            Button button = (Button)this.commands.get(index);
            button.paint(graphics, button.posX, button.posY);
         }
      }

      if(!GameCanvas.smallScreen) {
         if(WidgetRenderer.edgeTiles != null) {
            graphics.setClip(innerX, innerY, innerWidth, innerHeight);
            WidgetRenderer.edgeTiles.drawFrameAt(0, this.detailX, this.detailY - 10, 0, 3, graphics);
            GameCanvas.resetGraphics(graphics);
         }

         this.drawFrame(graphics, slotPositions[0][0] - 2, slotPositions[0][1] - 2, this.columns, this.rows);
         WidgetRenderer.drawScrollFrame(graphics, contentX, contentY, contentWidth, contentHeight, (byte)1, tallRows, iconWidth + padding, true);
         GameScreen2.currentMap.paintFrameAt(graphics, this.detailX, this.detailY, 0, true);
         graphics.setClip(innerX, innerY + 2, innerWidth, innerHeight - 4);
         drawItemInfo(graphics);
         GameCanvas.resetGraphics(graphics);
         if(MainScreen.isStateForCurrent((byte)1)) {
            int selected = this.slot;
            if(selected >= 0) {
               graphics.setClip(innerX, innerY, innerWidth, innerHeight);
               this.highlightX = slotPositions[selected][0];
               this.highlightY = slotPositions[selected][1];
               graphics.drawImage(WidgetRenderer.tabSprite, this.highlightX, this.highlightY, 0);
               drawMarker(graphics, selected, this.highlightX, this.highlightY, innerY, innerHeight, this.cellSize, 0);
               GameCanvas.resetGraphics(graphics);
            }
         }

         graphics.setClip(contentX, contentY + 2, contentWidth, innerHeight - 4);
         graphics.translate(0, -this.scroller.curPos);
         this.drawList(graphics, contentX + 2, contentY + 2, contentWidth - 1);
         if(this.selectedItem != null && MainScreen.isStateForCurrent((byte)1)) {
            drawDetail(graphics, this.selectedItem, this.infoItems, contentX, contentY);
         }

         if(MainScreen.isStateForCurrent((byte)2)) {
            GameCanvas.resetGraphics(graphics);
         }
      } else {
         graphics.setClip(contentX + 1, contentY + 2, contentWidth - 2, innerHeight - 4);
         graphics.translate(0, -this.scroller.curPos);
         this.drawList(graphics, contentX + 2, contentY + 2, contentWidth - 4);
         GameCanvas.resetGraphics(graphics);
      }
   }

   private static void drawItemInfo(ScaledGraphics graphics) {
      int count = MapObject.allInfoResistList.size();

      for(int index = 0; index < count; ++index) {
         ItemEntry entry = (ItemEntry)MapObject.allInfoResistList.get(index);
         int x = itemPositions[index][0];
         int y = itemPositions[index][1];
         WidgetRenderer.gaugeTiles.drawFrameSimple(index, x - 10, y + 2, 0, graphics);
         Font font = WidgetRenderer.getFont(0, entry.rank);
         String value = Item.formatValue(entry.row, Item.typeTable[entry.col].count);
         font.drawString(graphics, value, x + 2, y, 0);
      }

   }

   private void drawList(ScaledGraphics graphics, int left, int top, int width) {
      try {
         if(!GameCanvas.hasPointerEvents) {
            graphics.setColor(-8948105);
            graphics.fillRect(left - 1, top + (this.selectedIndex + 1) * GameCanvas.lineHeight, width - 1, 1);
         }

         int count = MapObject.allInfoList.size();

         for(int index = 0; index < count; ++index) {
            ItemEntry entry = (ItemEntry)MapObject.allInfoList.get(index);
            Font font = WidgetRenderer.getFont(0, entry.rank);
            font.drawString(graphics, Item.typeTable[entry.col].name, left, top + index * GameCanvas.lineHeight, 0);
            font.drawString(graphics, Item.formatValue(entry.row, Item.typeTable[entry.col].count), left + width - 2, top + index * GameCanvas.lineHeight, 1);
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void resetTimer() {
      super.resetTimer();
      this.commands.clear();
      int scrollHeight = MapObject.allInfoList.size() * GameCanvas.lineHeight - innerHeight + padding;
      this.scroller.setMaxPos(scrollHeight);
      this.resetState();
      if(GameCanvas.isKeyboardMode()) {
         this.slot = 0;
         if(Player.equipment.size() > 0) {
            this.onDetach(this.buildItemList());
         }
      } else {
         this.slot = -1;
         this.onDetach((VectorList)null);
         this.selectedItem = null;
      }

   }

   private VectorList buildItemList() {
      VectorList result = null;
      if(GameCanvas.currentScreen != null && MainScreen.isStateForCurrent((byte)1)) {
         if(Player.equipment.size() <= 0) {
            this.selectedItem = null;
         }

         int count = Player.equipment.size();

         for(int index = 0; index < count; ++index) {
            Item item;
            if((item = (Item)Player.equipment.get(index)) != null) {
               if(item.duration == this.slot) {
                  this.selectedItem = item;
                  this.scrollToRow(this.selectedItem.height, 2);
                  VectorList children = this.selectedItem.getChildren(this.selectedItem.variant);
                  this.infoItems = Item.createInfoList(this.selectedItem);
                  result = children;
                  break;
               }

               this.selectedItem = null;
            } else {
               this.selectedItem = null;
            }
         }
      }

      return result;
   }

   private void refresh() {
      this.resetState();
      this.onDetach(this.buildItemList());
   }

   public final void onDetach(VectorList buttons) {
      this.topPanel = null;
      this.bottomPanel = null;
      this.commands.clear();
      if(buttons != null) {
         if(buttons.size() > scale) {
            if(GameCanvas.hasPointerEvents) {
               this.overlay = drawAligned(boxX, boxY, boxWidth, boxHeight, contentWidth, this.overlay, 1, scale, 1);
               this.commands.add(this.overlay);
            } else {
               this.bottomPanel = this.overlay;
            }
         } else {
            this.commands = buttons;

            for(int index = 0; index < this.commands.size(); ++index) {
               Button button = (Button)this.commands.get(index);
               if(GameCanvas.hasPointerEvents) {
                  drawAligned(boxX, boxY, boxWidth, boxHeight, contentWidth, button, index, scale, this.commands.size());
               } else {
                  if(index == 0) {
                     this.topPanel = button;
                  }

                  if(index == 1) {
                     this.bottomPanel = button;
                  }

                  if(index == 2) {
                     this.midPanel = button;
                  }
               }
            }
         }

      }
   }

   public final void onDismiss() {
      super.onDismiss();
      if(this.selectedItem != null) {
         this.scrollToRow(this.selectedItem.height, 2);
      }

   }

   public final void createHud() {
      this.hud = new Button(Strings.hudLabel, 2, this);
   }

   public final void onPointerPress(int action, int value) {
      switch(action) {
      case 1:
         VectorList children;
         if((children = this.buildItemList()) != null) {
            GameCanvas.popupMenu.open(children, 2, Strings.listTitle, true);
         }
         break;
      case 2:
         // on small screens the equipment is picked in the EquipTab, whose items carry this screen's button
         ServerCommands.getInstance().sendUnequipItem((byte)(this.selectedItem != null ? this.selectedItem : GameCanvas.equipTab.selectedItem).subId);
         break;
      default:
         break;
      }

      super.onPointerPress(action, value);
   }
}
