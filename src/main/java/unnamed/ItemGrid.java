/*
 * Shows a scrollable grid of items in frame cells, with a cursor, a detail panel and command
 * buttons for the selected cell. Layout comes from ListMenu's static metrics, and scrollBar holds
 * the scroll position that drawing, hit testing and refreshView all offset by. Keys in
 * processInput and taps in updatePanels both change slot and call refreshView, which rebuilds the
 * buttons through getInstance and onDetach. rowCount and the scroll range are recomputed only in
 * resetTimer, so it must run again after shop changes size.
 */
package unnamed;

import com.team.supertictactoe.Config;

public class ItemGrid extends ListMenu {
    public VectorList shop = new VectorList("vecShop");
    public VectorList infoItems = new VectorList("vecInfoSS");
    /**
     * Buttons for the selected item; onDetach may replace this with the list it is given, after
     * which both refer to the same list object.
     */
    private VectorList commands = new VectorList("vecCmd");
    public Item selected;
    public byte mode = 0;
    public byte effectState = 0;
    public short timer = 0;
    // 1: mark the cells beyond the player's capacity (inventory tabs)
    public byte displayMode = 0;
    ScrollPane scrollBar;
    /**
     * Columns used for all slot arithmetic; resetTimer sets it to ListMenu.shortRows.
     */
    int columnCount;
    /**
     * Rows holding items, never below 1; it bounds downward cursor moves.
     */
    private int rowCount;
    /**
     * Side of a square cell in pixels, from the scaled width of the cell frame sprite.
     */
    private int cellSize;
    private int cursorX;
    private int cursorY;
    /**
     * Size of the frame grid, taken from capacity rather than from the number of items.
     */
    private int pageColumns;
    private int pageRows;
    /**
     * Pixels trimmed from the bottom of the visible content area; subtracted from its height when
     * clipping, hit testing and computing scroll limits.
     */
    int scrollOffset = 0;
    /**
     * Shared character drawer painted when effectState is 4; restoreState fills its part ids.
     */
    private static MapObject iconDrawer = new MapObject();

    public ItemGrid(String title, VectorList shop, int capacity) {
        new Backdrop();
        this.title = title;
        this.shop = shop;
        this.slot = 0;
        this.cellSize = GameImage.getScaledWidth(WidgetRenderer.sprites[4].image);
        // always show at least one full page of cells
        if (capacity < ListMenu.shortRows * ListMenu.tallRows) {
            capacity = ListMenu.shortRows * ListMenu.tallRows;
        }

        this.pageColumns = ListMenu.shortRows;
        // Rounds capacity up to whole rows: with 4 columns and capacity 10, 10 % 4 is 2, so 10 / 4
        // + 1 gives 3 rows.
        this.pageRows = capacity % this.pageColumns == 0 ? capacity / this.pageColumns : capacity / this.pageColumns + 1;
        // Runs last because it sizes the scroll range from shop and cellSize, which must already
        // be set.
        this.resetTimer();
    }

    public final void resetTimer() {
        super.resetTimer();
        this.commands.clear();
        this.resetState();
        // With keys the first cell is selected at once and its buttons are built; with a pointer
        // nothing is selected (slot -1) until a tap.
        if (GameCanvas.isKeyboardMode()) {
            this.slot = 0;
            if (this.shop.size() > 0) {
                this.onDetach(this.getInstance());
            }
        } else {
            this.slot = -1;
            this.onDetach((VectorList) null);
            this.selected = null;
        }

        int size = this.shop.size();
        int offset = this.scrollOffset;
        this.columnCount = ListMenu.shortRows;
        // Example: 9 items in 4 columns give 3 rows; an empty shop gives 0, which is clamped to 1.
        this.rowCount = size % this.columnCount == 0 ? size / this.columnCount : size / this.columnCount + 1;
        this.rowCount = this.rowCount < 1 ? 1 : this.rowCount;
        // Scroll range is total row height minus visible height: 3 rows of 44 px make 132, so with
        // 100 px visible it can scroll 32 px; when all rows fit, the value is 0 or below.
        int scrollDiff = this.rowCount * (this.cellSize + ListMenu.padding) - ListMenu.contentHeight + offset;
        this.scrollBar = new ScrollPane(ListMenu.contentX, ListMenu.contentY, ListMenu.contentWidth, ListMenu.contentHeight - offset, 0, 0, scrollDiff, true);
    }

    public final void render(ScaledGraphics graphics) {
        // Clip and translate so the cells scroll inside the content box; GameCanvas.resetGraphics
        // below undoes both.
        graphics.setClip(ListMenu.contentX, ListMenu.contentY, ListMenu.contentWidth, ListMenu.contentHeight - this.scrollOffset);
        graphics.translate(0, -this.scrollBar.curPos);
        int startX = ListMenu.contentX;
        int startY = ListMenu.contentY;
        int columns = this.columnCount;

        for (int index = 0; index < this.shop.size(); ++index) {
            Item item;
            if ((item = (Item) this.shop.get(index)) != null) {
                int itemX = ListMenu.contentX + ListMenu.padding;
                int itemY = ListMenu.contentY + ListMenu.padding;
                // A list index maps to a cell by index % columns and index / columns: with 4
                // columns, item 6 sits at column 2, row 1.
                item.draw(graphics, itemX + index % columns * (this.cellSize + ListMenu.padding), itemY + index / columns * (this.cellSize + ListMenu.padding), this.cellSize, true, true);
            }
        }

        // Frames are drawn after the items and over the whole capacity grid, so empty cells up to
        // capacity also show a frame.
        for (int i = 0; i < this.pageRows; ++i) {
            for (int index = 0; index < this.pageColumns; ++index) {
                int col = startX + ListMenu.padding + index * (this.cellSize + ListMenu.padding);
                int row = startY + ListMenu.padding + i * (this.cellSize + ListMenu.padding);
                graphics.drawRegion(WidgetRenderer.sprites[4], 0, 0, this.cellSize, this.cellSize, 0, col, row, 0);
                if (this.displayMode == 1) {
                    // The limit is Player.maxHpBase, or Player.maxMpBase when mode is 4.
                    int rows = Player.maxHpBase;
                    if (this.mode == 4) {
                        rows = Player.maxMpBase;
                    }

                    // mark cells beyond the available count
                    int pos = index + i * this.pageColumns;
                    if (pos >= rows) {
                        graphics.drawRegion(WidgetRenderer.cornerSprite, 0, 0, 16, 16, 0, col + this.cellSize / 2, row + this.cellSize / 2, 3);
                        graphics.drawImage(WidgetRenderer.frameCorner, col + this.cellSize / 2, row + this.cellSize / 2, 3);
                    }
                }
            }
        }

        if (MainScreen.isStateForCurrent((byte) 1)) {
            int selectedSlot = this.slot;
            int slotColumns = this.columnCount;
            if (selectedSlot >= 0) {
                int column = selectedSlot % slotColumns;
                int row = selectedSlot / slotColumns;
                // cursorX and cursorY are set only here and are read later by drawMarker and
                // onDismiss.
                this.cursorX = ListMenu.contentX + ListMenu.padding + column * (this.cellSize + ListMenu.padding);
                this.cursorY = ListMenu.contentY + ListMenu.padding + row * (this.cellSize + ListMenu.padding);
                graphics.drawImage(WidgetRenderer.tabSprite, this.cursorX, this.cursorY, 0);
            }
        }

        this.drawDetail(graphics, this.selected, this.infoItems, ListMenu.innerX, ListMenu.innerY);
        GameCanvas.resetGraphics(graphics);
        if (MainScreen.isStateForCurrent((byte) 1)) {
            // Drawn after the graphics reset, in screen coordinates, so the scroll position is
            // passed in explicitly.
            ListMenu.drawMarker(graphics, this.slot, this.cursorX, this.cursorY, ListMenu.contentY, ListMenu.contentHeight - this.scrollOffset, this.cellSize, this.scrollBar.curPos);
        }

        if (this.effectState == 4) {
            iconDrawer.paintFrameAt(graphics, ListMenu.contentX + ListMenu.contentWidth / 2, ListMenu.contentY + ListMenu.contentHeight - 5, 0, true);
        }

        super.render(graphics);
        // Buttons are painted only with pointer input, no dialog open and no pending sell
        // requests; updatePanels uses the same sell check before updating them.
        if (GameCanvas.hasPointerEvents && this.commands != null && GameCanvas.isNoDialogOpen() && GameCanvas.requestDialog.sellRequests.size() <= 0) {
            for (int i = 0; i < this.commands.size(); ++i) {
                Button button;
                (button = (Button) this.commands.get(i)).paint(graphics, button.posX, button.posY);
            }

        }
    }

    public void update() {
        super.update();
        int previousOffset = this.scrollBar.curPos;
        this.scrollBar.stepPhysics();
        // While the list is moving or touched the hover state is reset; the idle tick runs only
        // when it is still and an item is selected.
        if (this.scrollBar.curPos == previousOffset && !this.scrollBar.touching) {
            if (this.selected != null) {
                this.tickIdle();
            }
        } else {
            this.resetState();
        }

        if (this.selected != null) {
            this.scrollTooltip(this.selected.height, ListMenu.innerHeight - GameCanvas.lineHeight - 5);
            this.scrollTitle(this.selected);
        }

    }

    public final void processInput() {
        super.processInput();
        boolean moved = false;
        if (MainScreen.isStateForCurrent((byte) 1)) {
            int column = this.slot % this.columnCount;
            int row = this.slot / this.columnCount;
            // Direction 2 moves left and, from the first column, hands focus out of the grid by
            // setting the screen state to 0. Direction 0 moves right, 1 moves up a row and 3 moves
            // down a row, or from no selection to slot 0. Moves stay within columnCount columns
            // and rowCount rows.
            if (GameCanvas.isDirectionPressed(2)) {
                if (column > 0) {
                    --this.slot;
                } else {
                    MainScreen.setStateForCurrent((byte) 0);
                }

                GameCanvas.clearDirectionKey(2);
                moved = true;
            } else if (GameCanvas.isDirectionPressed(0)) {
                if (column < this.columnCount - 1) {
                    ++this.slot;
                }

                GameCanvas.clearDirectionKey(0);
                moved = true;
            } else if (GameCanvas.isDirectionPressed(1)) {
                if (row > 0) {
                    this.slot -= this.columnCount;
                }

                GameCanvas.clearDirectionKey(1);
                moved = true;
            } else if (GameCanvas.isDirectionPressed(3)) {
                if (this.slot == -1) {
                    this.slot = 0;
                } else if (row < this.rowCount - 1) {
                    this.slot += this.columnCount;
                }

                GameCanvas.clearDirectionKey(3);
                moved = true;
            }

            if (moved) {
                this.refreshView(true);
            }
        }

    }

    public final void updatePanels() {
        // A release anywhere in the content column steps the scroll physics once more.
        if (GameCanvas.isReleasedIn(ListMenu.contentX, 0, ListMenu.contentWidth, Config.screenHeight, 0)) {
            this.scrollBar.stepPhysics();
        }

        if (GameCanvas.isPointerIn(ListMenu.contentX, ListMenu.contentY, ListMenu.contentWidth, ListMenu.contentHeight - this.scrollOffset, 0)) {
            // Column from x, row from y plus the scroll offset, and slot = column + row ×
            // columnCount. With 44 px per cell, an x offset of 100, a y offset of 50 and 4
            // columns: column 2, row 1, slot 6.
            int slotIndex = (GameCanvas.pointerX[0] - ListMenu.contentX) / (this.cellSize + ListMenu.padding) + (GameCanvas.pointerY[0] - ListMenu.contentY + this.scrollBar.curPos) / (this.cellSize + ListMenu.padding) * this.columnCount;
            int listSize = this.shop.size();
            // Taps past the last item are ignored and keep the current selection.
            if (slotIndex >= 0 && slotIndex < listSize) {
                if (slotIndex != this.slot) {
                    this.slot = slotIndex;
                }

                if (!MainScreen.isStateForCurrent((byte) 1)) {
                    MainScreen.setStateForCurrent((byte) 1);
                }

                // false so that a tapped cell, already on screen, is not scrolled.
                this.refreshView(false);
            }
        }

        if (GameCanvas.requestDialog.sellRequests.size() <= 0 && this.commands != null) {
            for (int i = 0; i < this.commands.size(); ++i) {
                Button button;
                (button = (Button) this.commands.get(i)).update();
            }
        }

        super.updatePanels();
    }

    public final void onDismiss() {
        super.onDismiss();
        if (this.selected != null) {
            this.scrollToRow(this.selected.height, 2);
        }

        // The position comes from the cursor cell, so render must have run with a selection for
        // cursorX and cursorY to hold the selected cell.
        this.setPosition(this.cursorX + ListMenu.iconWidth + ListMenu.iconWidth / 2, this.cursorY + GameImage.getScaledHeight(WidgetRenderer.tabSprite.image) - 5 + GameImage.getScaledWidth(WidgetRenderer.sprites[4].image) + this.cellSize / 2);
    }

    public final void onRefresh() {
        super.onRefresh();
        // Clamps slot after items are removed; an empty shop leaves slot at -1.
        if (this.slot >= this.shop.size()) {
            this.slot = this.shop.size() - 1;
        }

        this.refreshView(true);
    }

    public VectorList getInstance() {
        // Returns null here, so onDetach only clears the panels and action 1 opens no popup.
        return null;
    }

    public void onPointerPress(int action, int value) {
        super.onPointerPress(action, value);
        switch (action) {
            case 1:
                VectorList options;
                if ((options = this.getInstance()) != null) {
                    GameCanvas.popupMenu.open(options, 2, Strings.chooseItem, true);
                }
            default:
        }
    }

    public void refreshView(boolean scroll) {
        // State and panels are cleared before new buttons are built, so buttons of the previous
        // slot never remain.
        MainScreen.setStateForCurrent((byte) 1);
        this.resetState();
        this.onDetach((VectorList) null);
        if (scroll) {
            // Puts the selected row at the bottom of the visible area: row 5 at 44 px per row is
            // 220, a visible height of 200 leaves 200 - 44 = 156, so the position is 64.
            this.scrollBar.setPosition(this.slot / this.columnCount * (ListMenu.iconWidth + ListMenu.padding) - (ListMenu.contentHeight - this.scrollOffset - (ListMenu.iconWidth + ListMenu.padding)));
        }

        if (this.slot >= 0) {
            this.onDetach(this.getInstance());
        }

    }

    public final void onDetach(VectorList buttons) {
        this.topPanel = null;
        this.bottomPanel = null;
        this.midPanel = null;
        this.commands.clear();
        if (buttons == null) {
            return;
        }

        // More buttons than ListMenu.scale collapse into overlay: with a pointer it is laid out as
        // one button and becomes the only command; with keys it becomes the bottom panel.
        if (buttons.size() > ListMenu.scale) {
            if (GameCanvas.hasPointerEvents) {
                this.overlay = ListMenu.drawAligned(ListMenu.boxX, ListMenu.boxY, ListMenu.boxWidth, ListMenu.boxHeight, ListMenu.innerWidth, this.overlay, 1, ListMenu.scale, 1);
                this.commands.add(this.overlay);
                return;
            }

            this.bottomPanel = this.overlay;
            return;
        }

        this.commands = buttons;

        for (int i = 0; i < this.commands.size(); ++i) {
            Button button = (Button) this.commands.get(i);
            // With keys only the first three buttons get a panel (top, bottom, mid); any further
            // ones get none.
            if (GameCanvas.hasPointerEvents) {
                ListMenu.drawAligned(ListMenu.boxX, ListMenu.boxY, ListMenu.boxWidth, ListMenu.boxHeight, ListMenu.innerWidth, button, i, ListMenu.scale, this.commands.size());
            } else {
                if (i == 0) {
                    this.topPanel = button;
                }

                if (i == 1) {
                    this.bottomPanel = button;
                }

                if (i == 2) {
                    this.midPanel = button;
                }
            }
        }
    }

    /**
     * Copies the current map's part ids into iconDrawer when a map is loaded, then sets shoesId
     * from flag in every case, replacing the copied value.
     */
    public static void restoreState(int index, int flag) {
        if (GameScreen2.currentMap != null) {
            iconDrawer.headId = GameScreen2.currentMap.headId;
            iconDrawer.weaponId = GameScreen2.currentMap.weaponId;
            iconDrawer.bodyId = GameScreen2.currentMap.bodyId;
            iconDrawer.backId = GameScreen2.currentMap.backId;
            iconDrawer.hatId = GameScreen2.currentMap.hatId;
            iconDrawer.shoesId = GameScreen2.currentMap.shoesId;
        }

        iconDrawer.shoesId = (short) flag;
    }
}
