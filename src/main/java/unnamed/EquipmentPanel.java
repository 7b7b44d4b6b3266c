/*
 * Shows one map object's equipment as a grid of maxItems slots, with the selected slot's item
 * described in a scrolling pane beside or below it. The constructor works out the layout, fills
 * the shared slotPositions table and picks the first selection. Arrow keys in processInput and
 * pointer releases in updatePanels both move the cursor index pendingCount and then call
 * resetTimer, which picks as selected the item whose duration equals that index. Each update
 * advances the title and height scroll counters for the selected item. render draws the frame, the
 * slot backgrounds, the items, the slot borders, the owner's stats, the cursor and the buttons,
 * and last the description through drawItemInfo.
 */
package unnamed;

import com.team.supertictactoe.Config;

public final class EquipmentPanel extends MsgDialog {
    private VectorList items = new VectorList("vecEquip msg");
    /**
     * Static, so it is shared by every panel; each new panel overwrites it with its own layout.
     * Row i holds the x and y of slot i.
     */
    private static int[][] slotPositions;
    private MapObject owner;
    private Item selected;
    /**
     * Sets the number of slots, which is also the number of bands the slot background image is cut
     * into.
     */
    private static byte maxItems = 8;
    private int infoX;
    private int infoY;
    private int panelWidth;
    private int columns;
    private int rows;
    /**
     * moveFrames and scrollFrames count down from 0 by one pixel per update; the hold counters and
     * timeouts control the pause before and after each run.
     */
    private int scrollFrames;
    private int scrollHoldTicks;
    private int moveHoldTicks;
    private int moveFrames;
    private long scrollTimeout;
    private long moveTimeout;
    private int cursorX;
    private int cursorY;

    public EquipmentPanel(MapObject owner, VectorList items) {
        this.index = 4;
        this.visible = false;
        this.panelWidth = this.width = ListMenu.contentWidth;
        this.height = 90;
        // Puts the grid's right edge 2 pixels right of the screen centre and leaves the right half
        // for the description: with screenWidth 240 and width 100, left is 22 and infoX is 134.
        this.left = Config.screenWidth / 2 - this.width + 2;
        this.infoX = this.left + this.width + 12;
        // Centres the 90-pixel frame vertically and moves it 12 down: with screenHeight 320, top
        // and infoY are 127.
        this.infoY = this.top = (Config.screenHeight - this.height) / 2 + 12;
        if (GameCanvas.smallScreen) {   // no room beside the grid: the grid at the top, the item's description under it
            this.infoX = this.left = ListMenu.contentX;
            // Stacks the grid, a 5-pixel gap and an equal-height description so the description
            // ends 5 pixels above the screen bottom.
            this.top = Config.screenHeight - 2 * this.height - 10;
            this.infoY = this.top + this.height + 5;
        }
        // selectedIndex holds the slot size here: the scaled width of the slot border sprite drawn
        // by render.
        this.selectedIndex = GameImage.getScaledWidth(WidgetRenderer.sprites[4].image);
        // Integer division: a width of 100 and slots of 22 give 4 columns.
        this.columns = this.width / this.selectedIndex;
        // Rounds up so a partial last row still counts: 8 slots in 4 columns give 2 rows, in 3
        // columns 3 rows.
        this.rows = (byte) (maxItems % this.columns == 0
            ? maxItems / this.columns
            : maxItems / this.columns + 1);
        this.gap2 = 2;
        this.items = items;
        this.owner = owner;
        // Builds "[tag] name" when the owner has a clan, otherwise just the name.
        this.label = new StringBuffer(String.valueOf(owner.clan != null
                        ? new StringBuffer("[").append(owner.clan.tag).append("] ")
                                .toString()
                        : ""))
                .append(owner.name).toString();
        // sideScrollBar is still null at this point, which is why resetTimer checks it before
        // resetting its position.
        this.resetTimer();
        // Slot i goes in column i % columns and row i / columns, with the grid pushed to the
        // frame's bottom: with top 127, height 90, 2 rows, size 22 and gap 2, row 0 starts at y
        // 171 and row 1 ends at 217, the frame's bottom.
        slotPositions = PairArrayFactory.create(maxItems, 2);
        for (int i = 0; i < slotPositions.length; i++) {
            slotPositions[i][0] = this.left + this.gap2
                    + i % this.columns * (this.selectedIndex + this.gap2);
            slotPositions[i][1] = this.top + this.height - this.rows * (this.selectedIndex + this.gap2)
                    + this.gap2 + i / this.columns * (this.selectedIndex + this.gap2);
        }
        this.pendingCount = 0;
        // Places the close icon just outside the frame's top right corner.
        int i = this.left + this.width + 5 - ListMenu.cursor.frameWidth;
        int i1 = this.top - 5 - ListMenu.cursor.frameHeight - 1;
        // With pointer input or a network connection the close control is an icon at the frame
        // corner; otherwise it is a text button in the screen's bottom right corner.
        if (GameCanvas.hasPointerEvents || GameCanvas.isNetworkReady()) {
            this.closeButton2.setIconLabel(i, i1, Strings.id, ListMenu.cursor, 2, 0);
        } else {
            this.closeButton2.setTextButton(Config.screenWidth - Button.defaultWidth - 1,
                    Config.screenHeight - Button.defaultHeight - 1, Button.defaultWidth, Button.defaultHeight, Strings.id);
        }
        // The description pane scrolls below its one-line title, so it loses one line height plus
        // 5 pixels.
        this.sideScrollBar = new ScrollPane(this.infoX, this.infoY + GameCanvas.lineHeight + 5,
                this.panelWidth, this.height - (GameCanvas.lineHeight + 5), 0, 0, 35, true);
        // Only runs if resetTimer above already found an item for the current slot.
        if (this.selected != null)
            this.moveSlider(this.selected.height, this.height, 1);
    }

    public final void update() {
        super.update();
        this.sideScrollBar.stepPhysics();
        if (this.selected != null) {
            Item sel = this.selected;
            EquipmentPanel self = this;
            int need;
            // scroll the selected item's title sideways when it is wider than the panel
            if ((need = sel.slotCount * (WidgetRenderer.topTiles.frameWidth - 1)
                    + WidgetRenderer.getFont(sel.icon, 1).stringWidth(sel.label) + 5) > self
                    .panelWidth) {
                int over = need - self.panelWidth;
                // After moveTimeout passes, the title moves one pixel left per update until it has
                // moved by the excess; with need 150 and panelWidth 100 it stops at -50, holds for
                // 41 updates, then resetTimers(3) snaps it back and waits 2 seconds.
                if (GameUtils.abs(self.moveFrames) < over) {
                    if (self.moveTimeout - GameCanvas.lastTickTime < 0L)
                        self.moveFrames--;
                } else {
                    self.moveHoldTicks++;
                    if (self.moveHoldTicks > 40)
                        self.resetTimers(3);
                }
            }
            int height = this.selected.height;
            int limit = 25;
            int value = height;
            EquipmentPanel self2 = this;
            // Same cycle for items taller than 25, counted in scrollFrames, with a hold of 51
            // updates and resetTimers(1).
            if (value > limit) {
                if (GameUtils.abs(self2.scrollFrames) < value - limit) {
                    if (self2.scrollTimeout - GameCanvas.lastTickTime < 0L)
                        self2.scrollFrames--;
                } else {
                    self2.scrollHoldTicks++;
                    if (self2.scrollHoldTicks > 50)
                        self2.resetTimers(1);
                }
            }
        }
    }

    /**
     * Resets all scroll state and selects the item whose duration equals pendingCount, so duration
     * acts as the item's slot index. If no item matches, selected ends null; a match stops the
     * loop, so earlier non-matches don't clear it.
     */
    private void resetTimer() {
        EquipmentPanel self = this;
        if (self.sideScrollBar != null)
            self.sideScrollBar.curPos = 0;
        self.resetTimers(0);
        if (this.items == null)
            return;
        if (this.items.size() <= 0)
            this.selected = null;
        int size = this.items.size();
        for (int i = 0; i < size; i++) {
            Item item;
            if ((item = (Item) this.items.get(i)) != null) {
                if (item.duration == this.pendingCount) {
                    this.selected = item;
                    this.moveSlider(this.selected.height, this.height, 1);
                    break;
                }
                this.selected = null;
            } else
                this.selected = null;
        }
    }

    /**
     * Direction 2 moves one column left, 0 one column right, 1 one row up and 3 one row down, each
     * only if not already at that edge. The key is cleared so a press moves only once.
     */
    public final void processInput() {
        super.processInput();
        boolean moved = false;
        int col = this.pendingCount % this.columns;
        int row = this.pendingCount / this.columns;
        if (GameCanvas.isDirectionPressed(2)) {
            if (col > 0)
                this.pendingCount--;
            GameCanvas.clearDirectionKey(2);
            moved = true;
        } else if (GameCanvas.isDirectionPressed(0)) {
            if (col < this.columns - 1)
                this.pendingCount++;
            GameCanvas.clearDirectionKey(0);
            moved = true;
        } else if (GameCanvas.isDirectionPressed(1)) {
            if (row > 0)
                this.pendingCount -= this.columns;
            GameCanvas.clearDirectionKey(1);
            moved = true;
        } else if (GameCanvas.isDirectionPressed(3)) {
            if (row < this.rows - 1)
                this.pendingCount += this.columns;
            GameCanvas.clearDirectionKey(3);
            moved = true;
        }
        // Moving down into a partial last row can pass the last slot: with 3 columns, slot 5 plus
        // 3 gives 8, clamped to 7.
        if (this.pendingCount > maxItems - 1)
            this.pendingCount = maxItems - 1;
        // Reached on any handled key press, even one blocked at an edge.
        if (moved)
            this.resetTimer();
    }

    public final void updatePanels() {
        super.updatePanels();
        if (this.menuItems != null) {
            for (int i = 0; i < this.menuItems.size(); i++) {
                Button button;
                (button = (Button) this.menuItems.get(i)).update();
            }
        }
        // Drags anywhere in the description column's full-height strip drive the scroll pane.
        if (GameCanvas.isPointerIn(this.infoX, 0, this.panelWidth, Config.screenHeight, 0))
            this.sideScrollBar.updateTouch();
        // A click released inside the grid is hit-tested against each slot; the slot hit becomes
        // the cursor and the selection is looked up again.
        if (GameCanvas.isReleasedIn(this.left, this.top, this.width, this.height, 0)
                && GameCanvas.pointerClickedState[0]) {
            for (int i = 0; i < slotPositions.length; i++) {
                if (GameCanvas.isReleasedIn(slotPositions[i][0], slotPositions[i][1], this.selectedIndex,
                        this.selectedIndex, 0)) {
                    int i1 = i;
                    if (i >= 0 && i1 < maxItems) {
                        if (i1 != this.pendingCount)
                            this.pendingCount = i1;
                        this.resetTimer();
                    }
                }
            }
        }
        this.closeButton2.update();
    }

    /**
     * Mode 3 resets the title scroll, mode 1 the vertical scroll, and any other value both; each
     * waits 2000 ms from the last tick before moving again.
     */
    private void resetTimers(int i) {
        if (i == 3) {
            this.moveFrames = 0;
            this.moveHoldTicks = 0;
            this.moveTimeout = GameCanvas.lastTickTime + 2000L;
        } else if (i == 1) {
            this.scrollFrames = 0;
            this.scrollHoldTicks = 0;
            this.scrollTimeout = GameCanvas.lastTickTime + 2000L;
        } else {
            this.scrollFrames = 0;
            this.moveFrames = 0;
            this.scrollHoldTicks = 0;
            this.moveHoldTicks = 0;
            this.moveTimeout = this.scrollTimeout = GameCanvas.lastTickTime + 2000L;
        }
    }

    public final void render(ScaledGraphics g) {
        WidgetRenderer.drawScrollFrame(g, this.left, this.top, this.width, this.height, (byte) 0, 5, 25, true);
        WidgetRenderer.drawTitledBar(g, this.left - 5, this.top - 5, this.width + 10, this.label, 0);
        // The 2 subtracted here is added back as gap2, so each x and y below equals that slot's
        // slotPositions entry.
        int startX = EquipmentPanel.slotPositions[0][0] - 2;
        int startY = EquipmentPanel.slotPositions[0][1] - 2;
        int cols = this.columns;
        int rowCount = this.rows;
        int cols2 = cols;
        int startY2 = startY;
        int startX2 = startX;
        ScaledGraphics g2 = g;
        EquipmentPanel self = this;
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < cols2; col++) {
                if (row * cols2 + col < maxItems) {
                    int x = startX2 + self.gap2 + col * (self.selectedIndex + self.gap2);
                    int y = startY2 + self.gap2 + row * (self.selectedIndex + self.gap2);
                    // The background image is a vertical strip cut into maxItems equal bands, band
                    // k for slot k, drawn centred on the slot: an image 160 high gives 20-pixel
                    // bands, and slot 5 uses rows 100 to 120.
                    g2.drawRegion(WidgetRenderer.sprites[6], 0,
                            (row * cols2 + col) * (GameImage.getScaledHeight(WidgetRenderer.sprites[6].image)
                                    / maxItems),
                            GameImage.getScaledWidth(WidgetRenderer.sprites[6].image),
                            GameImage.getScaledHeight(WidgetRenderer.sprites[6].image) / maxItems,
                            0, x + self.selectedIndex / 2, y + self.selectedIndex / 2, 3);
                }
            }
        }
        // Items are placed by their duration, not by their list position.
        for (int row = 0; row < EquipmentPanel.slotPositions.length; row++) {
            Item item;
            if ((item = (Item) self.items
                    .get(row)) != null) {
                item.draw(g2,
                        EquipmentPanel.slotPositions[item.duration][0],
                        EquipmentPanel.slotPositions[item.duration][1], self.selectedIndex, true,
                        true);
            }
        }
        // Borders are drawn after the items so they frame the item icons.
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < cols2; col++) {
                if (row * cols2 + col < maxItems) {
                    int x = startX2 + self.gap2 + col * (self.selectedIndex + self.gap2);
                    int y = startY2 + self.gap2 + row * (self.selectedIndex + self.gap2);
                    g2.drawRegion(WidgetRenderer.sprites[4], 0, 0,
                            GameImage.getScaledWidth(WidgetRenderer.sprites[4].image),
                            GameImage.getScaledHeight(WidgetRenderer.sprites[4].image), 0, x, y, 0);
                }
            }
        }
        // The owner's health bar, health numbers and level go in the frame's top right area; the
        // owner's figure goes at the left above the first slot row.
        if (this.owner != null) {
            ScaledGraphics g3 = g;
            EquipmentPanel self2 = this;
            int endWidth = WidgetRenderer.endTiles.frameWidth;
            int endX = self2.left + self2.width - endWidth - 2;
            int endHeight = WidgetRenderer.endTiles.frameHeight;
            int endY = self2.top + endHeight - 3;
            WidgetRenderer.endTiles.drawFrame(1, endX, endY, 0, 0, g3);
            if (self2.owner.hpMax > 0) {
                int barWidth;
                // Bar width is proportional to hpTarget and kept between 5 and the tile width:
                // hpTarget 30 of hpMax 120 with a 40-pixel tile gives 10.
                if ((barWidth = self2.owner.hpTarget * endWidth / self2.owner.hpMax) <= 5)
                    barWidth = 5;
                else if (barWidth > endWidth)
                    barWidth = endWidth;
                int percent = self2.owner.hpTarget * 100 / self2.owner.hpMax;
                // The clip starts at the right, so a lower value leaves the bar's left part
                // uncovered.
                g3.setClip(endX + endWidth - barWidth, endY, barWidth, endHeight);
                boolean blink = true;
                // Below 30 percent the bar shows on 10 of every 17 frames, so it blinks.
                if (percent < 30)
                    blink = GameCanvas.frameCounter % 17 < 10;
                if (blink)
                    WidgetRenderer.endTiles.drawFrame(0, endX, endY, 0, 0, g3);
                GameCanvas.resetGraphics(g3);
                Font.defaultFont.drawString(g3, new StringBuffer(String.valueOf(self2.owner.hpTarget)).append("/")
                        .append(self2.owner.hpMax).toString(), self2.left + self2.width - 2,
                        self2.top + 10, 1);
            }
            Font.defaultFont.drawString(g3, new StringBuffer(String.valueOf(Strings.prefix)).append(".")
                    .append(self2.owner.level).toString(), self2.left + self2.width - 2,
                    self2.top + 20, 1);
            this.owner.paintFrameAt(g, this.left + 20,
                    EquipmentPanel.slotPositions[0][1] - 15, 0, true);
        }
        int cursor = this.pendingCount;
        ScaledGraphics g3 = g;
        EquipmentPanel self3 = this;
        // Clipped to the grid frame so the cursor is cut off at its edges.
        g3.setClip(self3.left, self3.top, self3.width, self3.height);
        self3.cursorX = EquipmentPanel.slotPositions[cursor][0];
        self3.cursorY = EquipmentPanel.slotPositions[cursor][1];
        g3.drawImage(WidgetRenderer.tabSprite, self3.cursorX, self3.cursorY, 0);
        int cx = self3.cursorX;
        int cy = self3.cursorY;
        int fTop = self3.top;
        int fHeight = self3.height;
        int icon = self3.selectedIndex;
        int zero = 0;
        int iconPadding = icon;
        int fullHeight = fHeight;
        int fullTop = fTop;
        int cyCopy = cy;
        int cxCopy = cx;
        int cursorCopy = cursor;
        ScaledGraphics g4 = g3;
        if (cursorCopy >= 0) {
            GameCanvas.resetGraphics(g4);
            if (cyCopy >= fullTop && cyCopy <= fullTop + fullHeight) {
                // Offset cycles through 5 to 10 over 6 frames, so the pointer icon bobs diagonally
                // toward the slot.
                int pulse = GameCanvas.frameCounter % 6 + 5;
                g4.drawImage(WidgetRenderer.iconSprite,
                        cxCopy - iconPadding + pulse, cyCopy - iconPadding + pulse, 0);
            }
        }
        GameCanvas.resetGraphics(g3);
        if (this.menuItems != null) {
            for (int i = 0; i < this.menuItems.size(); i++) {
                Button button;
                (button = (Button) this.menuItems.get(i)).paint(g, button.posX, button.posY);
            }
        }
        // Uses the same choice as the constructor, so the close control is drawn in the form it
        // was set up in.
        if (GameCanvas.hasPointerEvents || GameCanvas.isNetworkReady()) {
            this.closeButton2.drawIconState(g, this.closeButton2.posX, this.closeButton2.posY, 1);
        } else
            this.closeButton2.paint(g, this.closeButton2.posX, this.closeButton2.posY);
        this.drawItemInfo(g, this.selected, this.infoX, this.infoY, this.panelWidth, this.height);
        GameCanvas.resetGraphics(g);
        // Called last so the base dialog draws above the panel.
        super.render(g);
    }

    /**
     * The pane frame is drawn even with no item. The title is clipped to the pane and shifted by
     * moveFrames; the rows below it are clipped under the title and shifted up by the scroll pane
     * position.
     */
    private void drawItemInfo(ScaledGraphics g, Item item, int x, int y, int w, int h) {
        GameCanvas.resetGraphics(g);
        WidgetRenderer.drawScrollFrame(g, x, y, w, h, (byte) 1,
                this.height / this.selectedIndex - 1, this.selectedIndex + this.gap2, true);
        if (item == null)
            return;
        g.setClip(x, y, w, h);
        item.drawStack(g, x + 2 + this.moveFrames, y + 2, 0);
        int yEnd = y + GameCanvas.lineHeight + 5;
        g.setClip(x, yEnd, w, h - GameCanvas.lineHeight - 5);
        g.translate(0, -this.sideScrollBar.curPos);
        for (int i = 0; i < item.infoList.size(); i++) {
            TextRow row = (TextRow) item.infoList.get(i);
            int rowX = x;
            // Mode 1 rows carry an icon: align 1 anchors at the right edge and 2 at the centre,
            // and the row advances by the taller of the line and the icon.
            if (row.mode == 1) {
                if (row.align == 1)
                    rowX = x + w;
                else if (row.align == 2)
                    rowX = x + w / 2;
                row.drawWithIcon(g, rowX, yEnd);
                int lh;
                if ((lh = GameCanvas.lineHeight) < row.sprite.frameHeight) {
                    lh = row.sprite.frameHeight;
                }
                yEnd += lh;
            } else {
                int col2;
                // Other rows are anchored at the right edge for align 1 and 2 pixels in from the
                // left otherwise, one line each.
                if (row.align == 1)
                    col2 = x + w;
                else
                    col2 = x + 2;
                row.drawRow(g, col2, yEnd, w);
                yEnd += GameCanvas.lineHeight;
            }
        }
        GameCanvas.resetGraphics(g);
    }

    public final void onPointerPress(int x, int y) {
        super.onPointerPress(x, y);
    }
}
