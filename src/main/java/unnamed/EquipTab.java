/*
 * Shows a grid of up to eight slots at the bottom of the content area, with a scrollable detail
 * view of the item in the selected slot. Key presses in processInput and pointer releases in
 * updatePanels move the inherited slot index, and both call refreshList, which runs getInstance to
 * find the equipped item whose duration equals the slot and onDetach to turn that item's commands
 * into buttons or key panels. render draws currency badges, the grid through drawFrame, the cursor
 * and the detail text, and stores the cursor position that onDismiss reads. Most behaviour is
 * gated on MainScreen state 1 for the current screen.
 */
package unnamed;

public final class EquipTab extends ListMenu {
    /**
     * Screen position of the selected slot, written by render and read by onDismiss.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Scrolls the detail view; its range is sized from MapObject.allInfoList in the constructor
     * and again in resetTimer.
     */
    private ScrollPane scrollBar;
    /**
     * Info lines of the selected item, rebuilt by getInstance and drawn by render.
     */
    private VectorList infoSet = new VectorList("Tab_Equip vecInfoSS");
    Item selectedItem;
    /**
     * Buttons currently shown; onDetach may replace this reference with the list it is given.
     */
    private VectorList commandList = new VectorList("Tab_Equip vecCmd");
    /**
     * Grid shape: columns comes from shortRows, and rows is the ceiling of maxSlots divided by
     * columns.
     */
    private byte columns;
    private byte rows;
    private int cellSize;
    /**
     * Number of slots, and the bound that processInput clamps slot to and updatePanels checks
     * against.
     */
    private static byte maxSlots = (byte)8;
    /**
     * Passed as the width of the pointer test area in updatePanels.
     */
    private int gridHeight;
    private int labelX;
    private int labelY;
    /**
     * Top-left corner of each slot cell, x in [slot][0] and y in [slot][1]; static, so every
     * construction rewrites the table for all instances.
     */
    private static int[][] slotPositions;
    private boolean pendingRefresh = false;
    private byte lastInput = 0;

    public EquipTab(String title) {
        this.holdState = (byte)6;
        this.title = title;
        this.frame = 1;
        this.cellSize = GameImage.getScaledWidth(WidgetRenderer.sprites[4].image);
        this.slot = 0;
        this.columns = shortRows;
        // Ceiling division: with 3 columns, 8 % 3 = 2 so rows = 8 / 3 + 1 = 3; with 4 columns rows
        // = 2.
        this.rows = (byte)(maxSlots % this.columns == 0 ? maxSlots / this.columns : maxSlots / this.columns + 1);
        slotPositions = PairArrayFactory.create(maxSlots, 2);

        for(int index = 0; index < slotPositions.length; ++index) {
            slotPositions[index][0] = contentX + padding + index % this.columns * (this.cellSize + padding);
            // Row offsets are measured up from the bottom edge of the content area so the grid
            // sits at its bottom; with 4 columns, slot 5 falls in column 1, row 1.
            slotPositions[index][1] = contentY + contentHeight - this.rows * (this.cellSize + padding) + padding + index / this.columns * (this.cellSize + padding);
        }

        // Total info height minus the visible height gives the maximum scroll offset; a short list
        // makes this negative.
        int scrollHeight = MapObject.allInfoList.size() * GameCanvas.lineHeight - contentHeight + padding;
        this.scrollBar = new ScrollPane(innerX, innerY, contentWidth, contentHeight, 0, 0, scrollHeight, true);
        // Spans columns cells of cellSize plus 3 each; 4 columns of 24 give 108.
        this.gridHeight = this.columns * (this.cellSize + 3);
        this.labelX = contentX + contentWidth / 2;
        // The label sits 10 above the top slot row but never below the vertical middle of the
        // content area.
        this.labelY = slotPositions[0][1] - 10;
        if (this.labelY > contentY + contentHeight / 2) {
            this.labelY = contentY + contentHeight / 2;
        }

    }

    public final void update() {
        int previousOffset = this.scrollBar.curPos;
        this.scrollBar.stepPhysics();
        // Idle ticking runs only while the scroll offset is unchanged, the pane is not being
        // touched, and an item is selected.
        if (previousOffset == this.scrollBar.curPos && !this.scrollBar.touching && selectedItem != null) {
            this.tickIdle();
        }
        // Outside state 1 the command buttons and panels are dropped on every update.
        if (!MainScreen.isStateForCurrent((byte) 1)) {
            this.onDetach((VectorList)null);
        }
        if (this.selectedItem != null && MainScreen.isStateForCurrent((byte) 1)) {
            // Scrolls the selected item's tooltip within the inner height less one text line and a
            // margin of 5.
            scrollTooltip(this.selectedItem.height, innerHeight - GameCanvas.lineHeight - 5);
            scrollTitle(this.selectedItem);
        }

        super.update();
    }

    public final void processInput() {
        // Set on any direction press, even one blocked at an edge, so the list is rebuilt anyway.
        int moved = 0;
        // Row-major grid, slot = row * columns + column. After resetTimer sets slot to -1, column
        // is -1 and row is 0, so direction 0 moves to slot 0.
        int column = this.slot % this.columns;
        int row = this.slot / this.columns;
        if (GameCanvas.isDirectionPressed(2)) {
            if (column > 0) {
                --this.slot;
            } else {
                // In the first column, direction 2 leaves the grid by switching the current state
                // to 0 instead of moving.
                MainScreen.setStateForCurrent((byte) 0);
            }

            // Clearing the key makes each press move only one cell.
            GameCanvas.clearDirectionKey(2);
            moved = 1;
        } else if (GameCanvas.isDirectionPressed(0)) {
            if (column < this.columns - 1) {
                ++this.slot;
            }

            GameCanvas.clearDirectionKey(0);
            moved = 1;
        } else if (GameCanvas.isDirectionPressed(1)) {
            if (row > 0) {
                this.slot -= this.columns;
            }

            GameCanvas.clearDirectionKey(1);
            moved = 1;
        } else if (GameCanvas.isDirectionPressed(3)) {
            if (row < this.rows - 1) {
                this.slot += this.columns;
            }

            GameCanvas.clearDirectionKey(3);
            moved = 1;
        }

        // A row step can pass the last slot when the last row is partial: with 3 columns, slot 5
        // moves to 8 and is clamped to 7.
        if (this.slot > maxSlots - 1) {
            this.slot = maxSlots - 1;
        }

        if (moved != 0) {
            this.refreshList();
        }

        super.processInput();
    }

    public final void updatePanels() {
        int index;
        // Only a completed click released inside the grid area while state 1 is current is tested
        // against the cells.
        if (MainScreen.isStateForCurrent((byte) 1) && GameCanvas.isReleasedIn(contentX, contentY, this.gridHeight, contentHeight, 0) && GameCanvas.pointerClickedState[0]) {
            for(index = 0; index < slotPositions.length; ++index) {
                // Each cell's hit box is an iconWidth square at the slot's top-left corner.
                if (GameCanvas.isReleasedIn(slotPositions[index][0], slotPositions[index][1], iconWidth, iconWidth, 0)) {
                    if (index >= 0 && index < maxSlots) {
                        if (index != this.slot) {
                            this.slot = index;
                        }

                        if (!MainScreen.isStateForCurrent((byte) 1)) {
                            MainScreen.setStateForCurrent((byte) 1);
                            this.onDetach(this.getInstance());
                        }

                        // Rebuilds even when the tapped slot was already selected.
                        this.refreshList();
                    }
                }
            }
        }

        // Buttons are updated whatever the current state.
        if (this.commandList != null) {
            for(index = 0; index < this.commandList.size(); ++index) {
                ((Button)this.commandList.get(index)).update();
            }
        }

        super.updatePanels();
    }

    /**
     * Draws the grid in three layers, each over the one before: a per-cell background strip, the
     * equipped item icons, then the cell frame sprite. Cells whose index reaches
     * InventoryScreen.slotCount are skipped.
     */
    private void drawFrame(ScaledGraphics graphics, int left, int top, int columnCount, int rowCount) {
        for(int row = 0; row < rowCount; ++row) {
            for(int column = 0; column < columnCount; ++column) {
                if (row * columnCount + column < InventoryScreen.slotCount) {
                    int x = left + padding + column * (this.cellSize + padding);
                    int y = top + padding + row * (this.cellSize + padding);
                    // Sprite 6 is cut into slotCount equal strips stacked vertically, and cell n
                    // draws strip n centred in the cell (anchor 3); with slotCount 8 and a sprite
                    // 160 high, cell 5 draws rows 100 to 119.
                    graphics.drawRegion(WidgetRenderer.sprites[6], 0, (row * columnCount + column) * (GameImage.getScaledHeight(WidgetRenderer.sprites[6].image) / InventoryScreen.slotCount), GameImage.getScaledWidth(WidgetRenderer.sprites[6].image), GameImage.getScaledHeight(WidgetRenderer.sprites[6].image) / InventoryScreen.slotCount, 0, x + this.cellSize / 2, y + this.cellSize / 2, 3);
                }
            }
        }

        for(int index = 0; index < slotPositions.length; ++index) {
            Item item;
            if ((item = (Item)Player.equipment.get(index)) != null) {
                // An item is placed by its duration value, used as a slot index, not by its
                // position in the equipment list.
                item.draw(graphics, slotPositions[item.duration][0], slotPositions[item.duration][1], this.cellSize, true, true);
            }
        }

        for(int row = 0; row < rowCount; ++row) {
            for(int column = 0; column < columnCount; ++column) {
                if (row * columnCount + column < InventoryScreen.slotCount) {
                    int x = left + padding + column * (this.cellSize + padding);
                    int y = top + padding + row * (this.cellSize + padding);
                    // The frame sprite is drawn at the cell's top-left with anchor 0, over the
                    // icon.
                    graphics.drawRegion(WidgetRenderer.sprites[4], 0, 0, GameImage.getScaledWidth(WidgetRenderer.sprites[4].image), GameImage.getScaledHeight(WidgetRenderer.sprites[4].image), 0, x, y, 0);
                }
            }
        }

    }

    public final void render(ScaledGraphics graphics) {
        super.render(graphics);
        String goldText = (new StringBuffer()).append(GameScreen2.currentMap.gold).toString();
        int x;
        // The gold badge is anchored at the content's right edge; x then moves left past the gold
        // text, the cap icon and a gap of 10 so the premium currency badge sits beside it.
        WidgetRenderer.drawBadge(graphics, goldText, Font.normal, WidgetRenderer.capTiles, 1, 0, x = contentX + contentWidth - 2, contentY + 2, 1, false);
        String gemText = (new StringBuffer()).append(Player.premiumCurrency).toString();
        x -= Font.normal.stringWidth(goldText) + WidgetRenderer.capTiles.frameWidth + 10;
        WidgetRenderer.drawBadge(graphics, gemText, Font.normal, WidgetRenderer.iconTiles, 1, 0, x, contentY + 2, 1, false);
        // Buttons are painted only on pointer devices and while no dialog is open.
        if (GameCanvas.hasPointerEvents && this.commandList != null && GameCanvas.isNoDialogOpen()) {
            for(int index = 0; index < this.commandList.size(); ++index) {
                Button button = (Button)this.commandList.get(index);
                button.paint(graphics, button.posX, button.posY);
            }
        }

        if (WidgetRenderer.edgeTiles != null) {
            // Clips to the content area for the edge frame above the label; resetGraphics drops
            // the clip afterwards.
            graphics.setClip(contentX, contentY, contentWidth, contentHeight);
            WidgetRenderer.edgeTiles.drawFrameAt(0, this.labelX, this.labelY - 10, 0, 3, graphics);
            GameCanvas.resetGraphics(graphics);
        }

        // The grid origin is 2 up and left of slot 0's corner.
        this.drawFrame(graphics, slotPositions[0][0] - 2, slotPositions[0][1] - 2, this.columns, this.rows);
        GameScreen2.currentMap.paintFrameAt(graphics, this.labelX, this.labelY, 0, true);
        if (MainScreen.isStateForCurrent((byte) 1)) {
            // Indexes slotPositions, so slot must be within 0 to maxSlots - 1 whenever state 1 is
            // current.
            int selected = this.slot;
            graphics.setClip(contentX, contentY, contentWidth, contentHeight);
            this.cursorX = slotPositions[selected][0];
            this.cursorY = slotPositions[selected][1];
            graphics.drawImage(WidgetRenderer.tabSprite, this.cursorX, this.cursorY, 0);
            drawMarker(graphics, selected, this.cursorX, this.cursorY, contentY, contentHeight, this.cellSize, 0);
            GameCanvas.resetGraphics(graphics);
        }

        // Detail text is clipped 2 inside the inner area and shifted up by the scroll offset.
        graphics.setClip(innerX + 2, innerY + 2, contentWidth - 4, contentHeight - 4);
        graphics.translate(0, -this.scrollBar.curPos);
        if (this.selectedItem != null && MainScreen.isStateForCurrent((byte) 1)) {
            this.drawDetail(graphics, this.selectedItem, this.infoSet, innerX, innerY);
        }

    }

    public final void resetTimer() {
        super.resetTimer();
        this.commandList.clear();
        int objectCount = MapObject.allInfoList.size();
        // Same scroll range formula as the constructor, recomputed from the current list size.
        int scrollHeight = objectCount * GameCanvas.lineHeight - contentHeight + padding;
        this.scrollBar.setMaxPos(scrollHeight);
        this.resetState();
        // Keyboard mode starts on slot 0 and shows its commands when anything is equipped; pointer
        // mode sets slot to -1, which matches no slot position, and clears the commands and the
        // selection.
        if (GameCanvas.isKeyboardMode()) {
            this.slot = 0;
            if (Player.equipment.size() > 0) {
                this.onDetach(this.getInstance());
                return;
            }
        } else {
            this.slot = -1;
            this.onDetach((VectorList)null);
            this.selectedItem = null;
        }

    }

    // Selects the equipped item in the current slot and returns its commands
    private VectorList getInstance() {
        // Returns null without touching the selection unless a screen is shown and state 1 is
        // current.
        if (GameCanvas.currentScreen == null || !MainScreen.isStateForCurrent((byte) 1)) {
            return null;
        } else {
            if (Player.equipment.size() <= 0) {
                this.selectedItem = null;
            }

            int count = Player.equipment.size();
            // Each non-matching entry clears selectedItem, so it ends null unless a match is
            // found; for slot 3 with items whose duration is 0 and 3, the first clears it and the
            // second is selected.
            for(int index = 0; index < count; ++index) {
                Item item;
                if ((item = (Item)Player.equipment.get(index)) != null) {
                    if (item.duration == this.slot) {
                        this.selectedItem = item;
                        // On a match the detail view scrolls to the item, and its commands and
                        // info lines are built before returning.
                        this.scrollToRow(this.selectedItem.height, 2);
                        VectorList commands = this.selectedItem.getChildren(this.selectedItem.variant);
                        this.infoSet = Item.createInfoList(this.selectedItem);
                        return commands;
                    }

                    this.selectedItem = null;
                } else {
                    this.selectedItem = null;
                }
            }

            return null;
        }
    }

    private void refreshList() {
        // Clears inherited state first, then rebuilds the selection and buttons for the current
        // slot.
        this.resetState();
        this.onDetach(this.getInstance());
    }

    public final void onRefresh() {
        super.onRefresh();
        // Clamps a slot beyond the grid to the last cell; a negative slot is left as is.
        if (this.slot >= slotPositions.length) {
            this.slot = slotPositions.length - 1;
        }

        this.refreshList();
    }

    /**
     * Rebuilds controls from a command list; null only clears them. With more commands than scale,
     * one overlay control stands in for them, laid out as a button on pointer devices or set as
     * the middle panel for keys. Otherwise the list becomes commandList; on pointer devices
     * drawAligned lays out each button by index and count, and for keys the first three fill the
     * top, middle and bottom panels and the rest get none.
     */
    public final void onDetach(VectorList commands) {
        this.topPanel = null;
        this.midPanel = null;
        this.commandList.clear();
        if (commands == null) {
            return;
        } else {
            if (commands.size() > scale) {
                if (GameCanvas.hasPointerEvents) {
                    this.overlay = drawAligned(boxX, boxY, boxWidth, boxHeight, innerWidth, this.overlay, 1, scale, 1);
                    this.commandList.add(this.overlay);
                } else {
                    this.midPanel = this.overlay;
                }
            } else {
                this.commandList = commands;

                for(int index = 0; index < this.commandList.size(); ++index) {
                    Button button = (Button)this.commandList.get(index);
                    if (GameCanvas.hasPointerEvents) {
                        drawAligned(boxX, boxY, boxWidth, boxHeight, innerWidth, button, index, scale, this.commandList.size());
                    } else {
                        if (index == 0) {
                            this.topPanel = button;
                        }

                        if (index == 1) {
                            this.midPanel = button;
                        }

                        if (index == 2) {
                            this.bottomPanel = button;
                        }
                    }
                }

            }
        }
    }

    public final void onDismiss() {
        super.onDismiss();
        // Scrolls back to the selected item, then calls setPosition 1.5 icon widths right of the
        // cursor and 1.5 icon widths below the tab sprite; with iconWidth 15 that offset is 15 + 7
        // = 22.
        if (this.selectedItem != null) {
            this.scrollToRow(this.selectedItem.height, 2);
        }

        this.setPosition(this.cursorX + iconWidth + iconWidth / 2, this.cursorY + GameImage.getScaledHeight(WidgetRenderer.tabSprite.image) + iconWidth + iconWidth / 2);
    }
}
