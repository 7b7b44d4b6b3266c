/*
 * Menu panel that shows Skill entries in one of two layouts chosen by mode. Mode 0 has three
 * parallel columns (left, center and right lists) joined by connector bars, and mode 1 shows one
 * list as a scrolling grid. Keys (processInput) and pointer releases (updatePanels) move slot and
 * tab, then updateSelection picks the Skill under the cursor. getInstance turns that Skill into a
 * command list, which onDetach lays out as buttons. render draws the content through the shared
 * ScrollPane and records the highlight corner in drawX/drawY, which onDismiss reuses; command
 * action 1 opens a popup and action 2 sends an upgrade request.
 */
package unnamed;

public final class SkillListPanel extends ListMenu
{
    private VectorList infoVec;
    /**
     * Skill whose detail and commands are shown; null when the cursor is off the list, on an entry
     * whose target is -1, or while state 1 is not current.
     */
    private Skill selectedItem;
    /**
     * Center column in mode 0 and the only list in mode 1.
     */
    private VectorList skillVec;
    /**
     * Side columns of mode 0; row i of each lines up with row i of the center column.
     */
    private VectorList leftVec;
    private VectorList rightVec;
    /**
     * Buttons currently offered: either the selected skill's own list or just the overflow button,
     * as set by onDetach.
     */
    private VectorList cmdVec;
    /**
     * Column the cursor is in for mode 0: 0 left, 1 center, 2 right; mode 1 ignores it.
     */
    private byte tab;
    public Button subMenu;
    /**
     * 0 selects the three-column layout and Player.hpCount, 1 selects the grid and Player.mpCount.
     */
    private byte mode;
    /**
     * Top-left corner of the highlight rectangle, one pixel outside the cell; set by render and
     * read by onDismiss and drawMarker.
     */
    private int drawX;
    private int drawY;
    private int spacing;
    private int centerX;
    private int topY2;
    private int headerHeight2;
    private int leftSlotX;
    private int rightSlotX;
    /**
     * Horizontal gap between adjacent columns in mode 0, also the length of the connector bars
     * drawn across it.
     */
    private int slotGap;
    private int columns;
    private int rows;
    /**
     * Grid gap in mode 1, used horizontally, vertically and as the left margin.
     */
    private int colSpacing;
    private int cellSize;
    /**
     * Vertical scroll of the content below the header; curPos is subtracted when drawing and added
     * to pointer Y when hit-testing.
     */
    private ScrollPane scroller;
    /**
     * Badge drawn behind each level number by drawNumber; it must be loaded before render draws
     * any badge.
     */
    public static GameImage iconImage;
    
    /**
     * Rebuilds scrolling for the current list size and puts the cursor in the center column. The
     * scroll range is content height minus visible height: 10 skills in rows of 20+5 with 140
     * visible pixels (contentHeight minus the 20 header) give 250-140=110.
     */
    public final void resetTimer() {
        super.resetTimer();
        this.cmdVec.clear();
        final int size = this.skillVec.size();
        if (this.mode == 0) {
            this.scroller = new ScrollPane(ListMenu.contentX, this.topY2, ListMenu.contentWidth, ListMenu.contentHeight - this.headerHeight2, 0, 0, size * (this.cellSize + this.spacing) - (ListMenu.contentHeight - this.headerHeight2), true);
        }
        else if (this.mode == 1 && this.mode == 1) {
            // Three columns, reduced to shortRows-1 when ListMenu.shortRows is 3 or less.
            this.columns = 3;
            if (this.columns >= ListMenu.shortRows) {
                this.columns = ListMenu.shortRows - 1;
            }
            // Ceiling division: 7 skills in 3 columns give 2 full rows plus one partial row, so 3
            // rows.
            this.rows = (byte)((size % this.columns == 0) ? (size / this.columns) : (size / this.columns + 1));
            // Splits the leftover width into columns+1 equal gaps, so there is a gap on both outer
            // edges: width 200 minus three 20-pixel cells leaves 140, giving 35.
            this.colSpacing = (ListMenu.contentWidth - this.columns * this.cellSize) / (this.columns + 1);
            this.scroller = new ScrollPane(ListMenu.contentX, this.topY2, ListMenu.contentWidth, ListMenu.contentHeight - this.headerHeight2, 0, 0, this.rows * (this.cellSize + this.colSpacing) - (ListMenu.contentHeight - this.headerHeight2), true);
        }
        this.scroller.curPos = 0;
        this.resetState();
        // Starts in the center column, the list whose size was just measured and is checked below.
        this.tab = 1;
        // When isKeyboardMode() is false, the first skill is selected at once and its commands are
        // attached; the size check keeps getInstance from reading an empty list. Otherwise the
        // cursor starts at -1 with nothing selected.
        if (!GameCanvas.isKeyboardMode()) {
            this.slot = 0;
            if (this.skillVec.size() > 0) {
                this.onDetach(this.getInstance());
            }
        }
        else {
            this.slot = -1;
            this.onDetach(null);
            this.selectedItem = null;
        }
    }
    
    /**
     * Drops the current selection and commands, optionally scrolls, then selects the Skill at slot
     * in the active list. With b true, the row is placed at the bottom of the visible area: slot
     * 6, rows of 25 and 140 visible pixels give 150-(140-25)=35, so the row spanning 150..175 ends
     * at 35+140. Pointer taps pass false because the tapped row is already in view.
     */
    private void updateSelection(final boolean b) {
        this.resetState();
        this.selectedItem = null;
        this.cmdVec.clear();
        if (b) {
            if (this.mode == 0) {
                this.scroller.setPosition(this.slot * (this.cellSize + this.spacing) - (ListMenu.contentHeight - this.headerHeight2 - (this.cellSize + this.spacing)));
            }
            else {
                // Grid rows are slot/columns, stepped by cellSize+colSpacing.
                this.scroller.setPosition(this.slot / this.columns * (this.cellSize + this.colSpacing) - (ListMenu.contentHeight - this.headerHeight2 - (this.cellSize + this.colSpacing)));
            }
        }
        final VectorList activeList = this.getActiveList();
        // An out-of-range slot, such as -1 or a grid cell past the last skill, leaves nothing
        // selected and no commands.
        if (this.slot >= 0 && this.slot < activeList.size()) {
            this.resetTimers(0);
            final Skill selectedItem = (Skill)activeList.get(this.slot);
            // Entries with target -1 are drawn but never become the selection or get commands.
            if (selectedItem.target == -1) {
                this.selectedItem = null;
                return;
            }
            // selectedItem was cleared above, so every selectable slot reaches this branch and
            // rebuilds the tooltip and commands.
            if (this.selectedItem == null || this.selectedItem != selectedItem) {
                this.selectedItem = selectedItem;
                if (this.selectedItem != null) {
                    this.selectedItem.drawTooltip(ListMenu.innerWidth);
                    this.onDetach(this.getInstance());
                }
            }
        }
    }
    
    /**
     * Makes the Skill at slot in the active list the selection and returns its command buttons for
     * the current mode, or returns null when its target is -1. slot must be a valid index, since
     * nothing checks the range before get. It also scrolls the detail via scrollToRow and rewinds
     * listView to the top.
     */
    private VectorList getInstance() {
        VectorList vec = null;
        final VectorList activeList;
        final Skill skill;
        if ((skill = (Skill)(activeList = this.getActiveList()).get(this.slot)).target == -1) {
            this.selectedItem = null;
            return null;
        }
        if (skill != null) {
            this.selectedItem = skill;
        }
        else {
            this.selectedItem = null;
        }
        if (this.selectedItem != null) {
            this.scrollToRow(this.selectedItem.height, 2);
            vec = this.selectedItem.getSlots(this.mode);
            this.listView.curPos = 0;
        }
        return vec;
    }
    
    /**
     * Replaces the offered commands with add: drawAligned lays them out on pointer devices, and
     * otherwise they map to the top, bottom and mid soft-key panels. Nothing is offered for a null
     * or empty list, or when the counter of the current mode (Player.hpCount for 0, Player.mpCount
     * for 1) is zero or less.
     */
    public final void onDetach(VectorList add) {
        this.topPanel = null;
        this.bottomPanel = null;
        this.cmdVec.clear();
        if (add == null || add.size() == 0) {
            return;
        }
        if (this.mode == 0) {
            if (Player.hpCount <= 0) {
                return;
            }
        }
        else if (this.mode == 1 && Player.mpCount <= 0) {
            return;
        }
        if (add.size() > ListMenu.scale) {
            // Too many commands: only the menu button is offered
            if (!GameCanvas.hasPointerEvents) {
                this.bottomPanel = this.overlay;
                return;
            }
            this.overlay = ListMenu.drawAligned(ListMenu.boxX, ListMenu.boxY, ListMenu.boxWidth, ListMenu.boxHeight, ListMenu.innerWidth, this.overlay, 1, ListMenu.scale, 1);
            this.cmdVec.add(this.overlay);
        }
        else {
            this.cmdVec = add;
            for (int i = 0; i < this.cmdVec.size(); ++i) {
                final Button add2 = (Button)this.cmdVec.get(i);
                if (GameCanvas.hasPointerEvents) {
                    ListMenu.drawAligned(ListMenu.boxX, ListMenu.boxY, ListMenu.boxWidth, ListMenu.boxHeight, ListMenu.innerWidth, add2, i, ListMenu.scale, this.cmdVec.size());
                }
                else {
                    // Only the first three commands get a soft-key panel; further entries get
                    // none.
                    if (i == 0) {
                        this.topPanel = add2;
                    }
                    if (i == 1) {
                        this.bottomPanel = add2;
                    }
                    if (i == 2) {
                        this.midPanel = add2;
                    }
                }
            }
        }
    }
    
    /**
     * Advances scroll physics each frame. The idle timer (tickIdle) runs only while the list
     * neither moves nor is touched, and any motion resets it through resetState. A selection also
     * keeps its tooltip scrolling within innerHeight minus one line and 5 pixels, and keeps its
     * title scrolling.
     */
    @Override
	public final void update() {
        super.update();
        final int offset = this.scroller.curPos;
        this.scroller.stepPhysics();
        if (this.scroller.curPos == offset && !this.scroller.touching) {
            this.tickIdle();
        }
        else {
            this.resetState();
        }
        if (this.selectedItem != null) {
            this.scrollTooltip(this.selectedItem.height, ListMenu.innerHeight - GameCanvas.lineHeight - 5);
            this.scrollTitle(this.selectedItem);
        }
    }
    
    /**
     * Acts on direction keys only while MainScreen's current state is 1; in any other state the
     * selection is dropped. Each handled key is cleared so it is not processed again, and any move
     * calls updateSelection(true) so the cursor row scrolls into view.
     */
    public final void processInput() {
        super.processInput();
        if (MainScreen.isStateForCurrent((byte)1)) {
            if (this.mode == 0) {
                boolean b = false;
                // Direction 2 moves one column left, and leaving column 0 sets the current state
                // back to 0 while staying on column 0. Direction 0 moves right and stops at column
                // 2. A column move keeps slot, so a shorter column can leave it past the end, and
                // then nothing gets selected.
                if (GameCanvas.isDirectionPressed(2)) {
                    --this.tab;
                    if (this.tab < 0) {
                        this.tab = 0;
                        MainScreen.setStateForCurrent((byte)0);
                    }
                    GameCanvas.clearDirectionKey(2);
                    b = true;
                }
                if (GameCanvas.isDirectionPressed(0)) {
                    ++this.tab;
                    if (this.tab > 2) {
                        this.tab = 2;
                    }
                    GameCanvas.clearDirectionKey(0);
                    b = true;
                }
                final VectorList activeList = this.getActiveList();
                // Direction 1 moves to the previous row and 3 to the next, clamped to the active
                // list; on an empty list the upper clamp gives -1, which selects nothing.
                if (GameCanvas.isDirectionPressed(1)) {
                    --this.slot;
                    if (this.slot < 0) {
                        this.slot = 0;
                    }
                    GameCanvas.clearDirectionKey(1);
                    b = true;
                }
                else if (GameCanvas.isDirectionPressed(3)) {
                    ++this.slot;
                    if (this.slot > activeList.size() - 1) {
                        this.slot = (byte)(activeList.size() - 1);
                    }
                    GameCanvas.clearDirectionKey(3);
                    b = true;
                }
                if (b) {
                    this.updateSelection(true);
                }
            }
            else if (this.mode == 1) {
                boolean b2 = false;
                // Column and row of the cursor: slot 4 with 3 columns is column 1, row 1. For slot
                // -1 Java gives column -1 and row 0, so left returns to state 0, while right or
                // down go to slot 0.
                final int n = this.slot % this.columns;
                final int n2 = this.slot / this.columns;
                if (GameCanvas.isDirectionPressed(2)) {
                    if (n > 0) {
                        --this.slot;
                    }
                    else {
                        MainScreen.setStateForCurrent((byte)0);
                    }
                    GameCanvas.clearDirectionKey(2);
                    b2 = true;
                }
                else if (GameCanvas.isDirectionPressed(0)) {
                    // Right and down check only the column and row counts, so in a partly filled
                    // last row they can reach an empty cell, and updateSelection then selects
                    // nothing.
                    if (n < this.columns - 1) {
                        ++this.slot;
                    }
                    GameCanvas.clearDirectionKey(0);
                    b2 = true;
                }
                else if (GameCanvas.isDirectionPressed(1)) {
                    if (n2 > 0) {
                        this.slot -= this.columns;
                    }
                    GameCanvas.clearDirectionKey(1);
                    b2 = true;
                }
                else if (GameCanvas.isDirectionPressed(3)) {
                    if (this.slot == -1) {
                        this.slot = 0;
                    }
                    else if (n2 < this.rows - 1) {
                        this.slot += this.columns;
                    }
                    GameCanvas.clearDirectionKey(3);
                    b2 = true;
                }
                if (b2) {
                    this.updateSelection(true);
                }
            }
        }
        else {
            this.selectedItem = null;
        }
    }
    
    /**
     * List the cursor indexes into: in mode 0 the column named by tab (0 left, 2 right, anything
     * else center), and in mode 1 always skillVec.
     */
    private VectorList getActiveList() {
        final VectorList set_vecSkill = new VectorList("set_vecSkill");
        Object o = null;
        if (this.mode == 0) {
            if (this.tab == 0) {
                o = this.leftVec;
            }
            else if (this.tab == 2) {
                o = this.rightVec;
            }
            else {
                o = this.skillVec;
            }
        }
        else {
            o = this.skillVec;
        }
        return (VectorList)o;
    }
    
    /**
     * Routes pointer input. Touches over the content columns feed the scroller, and a release
     * inside the content picks a cell, makes state 1 current and selects it without auto-scroll.
     * Command buttons are updated last.
     */
    public final void updatePanels() {
        super.updatePanels();
        if (GameCanvas.isPointerIn(ListMenu.contentX, 0, ListMenu.contentWidth, com.team.supertictactoe.Config.screenHeight, 0)) {
            this.scroller.updateTouch();
        }
        if (this.mode == 0) {
            if (GameCanvas.isReleasedIn(ListMenu.contentX, ListMenu.contentY, ListMenu.contentWidth, ListMenu.contentHeight, 0)) {
                // Content row under the pointer in scrolled coordinates: pointerY 60 below topY2
                // with curPos 40 gives (60+40)/25 = 4.
                int slot = (GameCanvas.pointerY[0] - this.topY2 + this.scroller.curPos) / (this.cellSize + this.spacing);
                // Hit bands reach 5 pixels left and 10 right of each side cell's left edge plus
                // cellSize; any other X, margins included, picks the center column. The tab
                // changes even when the row turns out to be out of range.
                if (GameCanvas.pointerX[0] > this.leftSlotX - 5 && GameCanvas.pointerX[0] < this.leftSlotX + this.cellSize + 10) {
                    this.tab = 0;
                }
                else if (GameCanvas.pointerX[0] > this.rightSlotX - 5 && GameCanvas.pointerX[0] < this.rightSlotX + this.cellSize + 10) {
                    this.tab = 2;
                }
                else {
                    this.tab = 1;
                }
                final VectorList activeList;
                final int size = (activeList = this.getActiveList()).size();
                if (slot >= 0 && slot < size) {
                    if (slot != this.slot) {
                        this.slot = (byte)slot;
                    }
                    if (!MainScreen.isStateForCurrent((byte)1)) {
                        MainScreen.setStateForCurrent((byte)1);
                    }
                    this.updateSelection(false);
                }
            }
        }
        else if (this.mode == 1 && GameCanvas.isReleasedIn(ListMenu.contentX, ListMenu.contentY, ListMenu.contentWidth, ListMenu.contentHeight, 0)) {
            // Column plus row times columns, with colSpacing as both margin and gap. With
            // colSpacing 35 and cellSize 20, a tap 100 right of contentX and 60 below topY2 after
            // scrolling gives column (100-35)/55=1 and row 60/55=1, so slot 4. Integer division
            // truncates toward zero, so taps in the left margin count as column 0.
            int slot = (GameCanvas.pointerX[0] - (ListMenu.contentX + this.colSpacing)) / (this.cellSize + this.colSpacing) + (GameCanvas.pointerY[0] - this.topY2 + this.scroller.curPos) / (this.cellSize + this.colSpacing) * this.columns;
            final int size = this.skillVec.size();
            if (slot >= 0 && slot < size) {
                if (slot != this.slot) {
                    this.slot = (byte)slot;
                }
                if (!MainScreen.isStateForCurrent((byte)1)) {
                    MainScreen.setStateForCurrent((byte)1);
                }
                this.updateSelection(false);
            }
        }
        if (this.cmdVec == null) {
            return;
        }
        for (int i = 0; i < this.cmdVec.size(); ++i) {
            ((Button)this.cmdVec.get(i)).update();
        }
    }
    
    /**
     * Re-runs selection for the current slot so the tooltip, commands and scroll follow changed
     * data.
     */
    @Override
	public final void onRefresh() {
        super.onRefresh();
        this.updateSelection(true);
    }
    
    /**
     * Re-scrolls the selected skill's detail and passes setPosition a point one and a half cells
     * right of and below the last highlight corner, moved down by the tab sprite's scaled height.
     * drawX/drawY are whatever the last render left.
     */
    @Override
	public final void onDismiss() {
        super.onDismiss();
        if (this.selectedItem != null) {
            this.scrollToRow(this.selectedItem.height, 2);
        }
        this.setPosition(this.drawX + this.cellSize + this.cellSize / 2, this.drawY + GameImage.getScaledHeight(WidgetRenderer.tabSprite.image) + this.cellSize + this.cellSize / 2);
    }
    
    /**
     * Draws the counter for the mode at the top right, then the scrolled content clipped below the
     * header, the highlight, level badges, the detail area, the marker and, on pointer devices
     * with no dialog open, the command buttons.
     */
    public final void render(final ScaledGraphics scaledGraphics) {
        super.render(scaledGraphics);
        // The counter text ends 2 pixels left of the chip icon, which is right-aligned with the
        // right column's cells.
        final int x = this.rightSlotX + this.cellSize - WidgetRenderer.chipTiles.frameWidth - 2;
        final int y = ListMenu.contentY + 2;
        if (this.mode == 0) {
            final String string = "" + Player.hpCount;
            Font.normal.drawString(scaledGraphics, string, x, y, 1);
            WidgetRenderer.chipTiles.drawFrameSimple(0, this.rightSlotX + this.cellSize - WidgetRenderer.chipTiles.frameWidth, y + 1, 0, scaledGraphics);
            // The clip starts one pixel above the first row so the top border of an edge cell
            // stays visible; translating by -curPos lets rows draw at unscrolled positions.
            scaledGraphics.setClip(ListMenu.contentX, ListMenu.contentY + this.headerHeight2 - 1, ListMenu.contentWidth, ListMenu.contentHeight - this.headerHeight2 + 1);
            scaledGraphics.translate(0, -this.scroller.curPos);
            this.drawColumn(scaledGraphics, this.leftVec, this.leftSlotX, this.topY2, 1, false);
            this.drawColumn(scaledGraphics, this.rightVec, this.rightSlotX, this.topY2, 2, false);
            // The center column is drawn after the side columns and with filled backgrounds.
            this.drawColumn(scaledGraphics, this.skillVec, this.centerX, this.topY2, 0, true);
        }
        else if (this.mode == 1) {
            final String string2 = "" + Player.mpCount;
            Font.normal.drawString(scaledGraphics, string2, x, y, 1);
            WidgetRenderer.chipTiles.drawFrameSimple(2, this.rightSlotX + this.cellSize - WidgetRenderer.chipTiles.frameWidth, y + 1, 0, scaledGraphics);
            scaledGraphics.setClip(ListMenu.contentX, ListMenu.contentY + this.headerHeight2 - 1, ListMenu.contentWidth, ListMenu.contentHeight - this.headerHeight2 + 1);
            scaledGraphics.translate(0, -this.scroller.curPos);
            this.drawGrid(scaledGraphics, ListMenu.contentX, this.topY2);
        }
        // The highlight is drawn only while state 1 is current and a slot is chosen; the drawX and
        // drawY set here are also used by drawMarker and onDismiss.
        if (MainScreen.isStateForCurrent((byte)1) && this.slot >= 0) {
            if (this.mode == 0) {
                if (this.tab == 0) {
                    this.drawX = this.leftSlotX - 1;
                }
                else if (this.tab == 2) {
                    this.drawX = this.rightSlotX - 1;
                }
                else {
                    this.drawX = this.centerX - 1;
                }
                this.drawY = this.topY2 + this.slot * (this.cellSize + this.spacing) - 1;
            }
            else if (this.mode == 1) {
                final int slot = this.slot % this.columns;
                final int slot2 = this.slot / this.columns;
                this.drawX = ListMenu.contentX + this.colSpacing + slot * (this.cellSize + this.colSpacing) - 1;
                this.drawY = this.topY2 + slot2 * (this.cellSize + this.colSpacing) - 1;
            }
            scaledGraphics.setColor(-789515);
            scaledGraphics.drawRect(this.drawX, this.drawY, this.cellSize + 1, this.cellSize + 1);
        }
        if (this.mode == 0) {
            this.drawSlotIcons(scaledGraphics, this.leftVec, this.leftSlotX, this.topY2);
            this.drawSlotIcons(scaledGraphics, this.rightVec, this.rightSlotX, this.topY2);
            this.drawSlotIcons(scaledGraphics, this.skillVec, this.centerX, this.topY2);
        }
        else if (this.mode == 1) {
            this.drawSlotIcons(scaledGraphics, this.skillVec, ListMenu.contentX, this.topY2);
        }
        this.drawDetail(scaledGraphics, this.selectedItem, this.infoVec, ListMenu.innerX, ListMenu.innerY);
        if (MainScreen.isStateForCurrent((byte)1)) {
            ListMenu.drawMarker(scaledGraphics, this.slot, this.drawX, this.drawY, this.topY2, ListMenu.contentHeight - this.headerHeight2, this.cellSize, this.scroller.curPos - 2);
        }
        if (GameCanvas.hasPointerEvents && this.cmdVec != null && GameCanvas.isNoDialogOpen()) {
            for (int i = 0; i < this.cmdVec.size(); ++i) {
                final Button button = (Button)this.cmdVec.get(i);
                button.paint(scaledGraphics, button.posX, button.posY);
            }
        }
    }
    
    /**
     * Draws one mode-0 column at x n, with row i at n2+i*(cellSize+spacing). n3 names the column
     * (0 center, 1 left, 2 right), and b fills cell backgrounds, which only the center column
     * uses. Borders get one color for selected or enabled skills of type 5 or 6, another color for
     * other selected or enabled skills, and grey otherwise.
     */
    private void drawColumn(final ScaledGraphics scaledGraphics, final VectorList vectorList, final int n, final int n2, final int n3, final boolean b) {
        for (int i = 0; i < vectorList.size(); ++i) {
            final Skill skill;
            if ((skill = (Skill)vectorList.get(i)) != null) {
                if (n3 != 0) {
                    // Side columns get a 2-pixel connector of length slotGap at mid-cell height,
                    // starting at the right edge of the pair's left cell: left column to center
                    // for 1, center to right column for 2. It is coloured when the skill is
                    // enabled or its level is 2 or more.
                    int n4 = (n3 == 1) ? this.leftSlotX : this.centerX;
                    int n5 = this.topY2 + i * (this.cellSize + this.spacing) + this.cellSize / 2 - 1;
                    if (skill.enabled || skill.level >= 2) {
                        scaledGraphics.setColor(-2436002);
                    }
                    else {
                        scaledGraphics.setColor(-8948105);
                    }
                    scaledGraphics.fillRect(n4 + this.cellSize, n5, this.slotGap, 2);
                }
                int n6 = n;
                int n7 = n2;
                if (b) {
                    if (skill.selected) {
                        scaledGraphics.setColor(-2982612);
                    }
                    else {
                        scaledGraphics.setColor(-8948105);
                    }
                    scaledGraphics.fillRect(n6, n7 + i * (this.cellSize + this.spacing), this.cellSize, this.cellSize);
                }
                skill.drawIcon(scaledGraphics, (byte)4, n6, n7 + i * (this.cellSize + this.spacing), this.cellSize);
                if (skill.selected || skill.enabled) {
                    if (skill.type == 5 || skill.type == 6) {
                        scaledGraphics.setColor(-13990400);
                    }
                    else {
                        scaledGraphics.setColor(-1392637);
                    }
                }
                else {
                    scaledGraphics.setColor(-8948105);
                }
                scaledGraphics.drawRect(n6 - 1, n7 + i * (this.cellSize + this.spacing) - 1, this.cellSize + 1, this.cellSize + 1);
            }
        }
    }
    
    /**
     * Cell i sits at column i%columns and row i/columns, offset by colSpacing: with columns 3,
     * colSpacing 35 and cellSize 20, i=4 lands at n+90, n2+55.
     */
    private void drawGrid(final ScaledGraphics scaledGraphics, final int n, final int n2) {
        for (int i = 0; i < this.skillVec.size(); ++i) {
            final Skill skill;
            if ((skill = (Skill)this.skillVec.get(i)) != null) {
                skill.drawIcon(scaledGraphics, (byte)6, n + this.colSpacing + i % this.columns * (this.cellSize + this.colSpacing), n2 + i / this.columns * (this.cellSize + this.colSpacing), this.cellSize);
                scaledGraphics.setColor(-13990400);
                scaledGraphics.drawRect(n + this.colSpacing + i % this.columns * (this.cellSize + this.colSpacing) - 1, n2 + i / this.columns * (this.cellSize + this.colSpacing) - 1, this.cellSize + 1, this.cellSize + 1);
            }
        }
    }
    
    /**
     * Puts a level badge on each skill whose selected flag is set, at the cell center for the
     * current mode's layout; null entries and unflagged skills get none.
     */
    private void drawSlotIcons(final ScaledGraphics scaledGraphics, final VectorList vectorList, final int n, final int n2) {
        if (this.mode == 0) {
            for (int i = 0; i < vectorList.size(); ++i) {
                final Skill skill;
                if ((skill = (Skill)vectorList.get(i)) != null && skill.selected) {
                    this.drawNumber(scaledGraphics, skill.level, (byte)0, n + this.cellSize / 2, n2 + i * (this.cellSize + this.spacing) + this.cellSize / 2);
                }
            }
        }
        else if (this.mode == 1) {
            for (int j = 0; j < vectorList.size(); ++j) {
                final Skill skillSlot3;
                if ((skillSlot3 = (Skill)vectorList.get(j)) != null && skillSlot3.selected) {
                    this.drawNumber(scaledGraphics, skillSlot3.level, (byte)0, n + this.colSpacing + j % this.columns * (this.cellSize + this.colSpacing) + this.cellSize / 2, n2 + j / this.columns * (this.cellSize + this.colSpacing) + this.cellSize / 2);
                }
            }
        }
    }
    
    /**
     * Given the cell center (n2, n3), draws iconImage with its bottom-right corner 2 pixels past
     * the cell's bottom-right, then prints n on it; negative values draw nothing. With cellSize
     * 20, center X 110 and a 12-pixel badge, the badge spans 110..122, ending 2 past the cell's
     * right edge at 120.
     */
    private void drawNumber(final ScaledGraphics scaledGraphics, int n, final byte b, int n2, int n3) {
        if (n < 0) {
            return;
        }
        final Font numberFont = Font.numberFont;
        final int scaledWidth = GameImage.getScaledWidth(SkillListPanel.iconImage.image);
        final int scaledHeight = GameImage.getScaledHeight(SkillListPanel.iconImage.image);
        n2 += this.cellSize / 2 - scaledWidth + 2;
        n3 += this.cellSize / 2 - scaledHeight + 2;
        scaledGraphics.drawImage(SkillListPanel.iconImage, n2, n3, 0);
        n2 += scaledWidth / 2 - 1;
        ++n3;
        numberFont.drawString(scaledGraphics, "" + n, n2, n3, 2);
    }
    
    /**
     * Action 1 opens the current slot's commands in the shared popup menu under the skill title,
     * and slot must be a valid index for getInstance. Action 2, the subMenu button's action, asks
     * the server to upgrade the selected skill for this mode and does nothing without a selection.
     */
    public final void onPointerPress(final int action, final int slot) {
    	super.onPointerPress(action, slot);
        switch (action) {
            case 1: {
                final VectorList instance;
                if ((instance = this.getInstance()) != null) {
                    GameCanvas.popupMenu.open(instance, 2, Strings.skillTitle, true);
                    break;
                }
                break;
            }
            case 2: {
                if (this.selectedItem == null) {
                    break;
                }
                ServerCommands.getInstance().sendUpgradeSkill(this.mode, this.selectedItem.id);
                break;
            }
        }
    }
    
    /**
     * Keeps the three given lists by reference in place of the empty ones just made, picks frame 2
     * for mode 0 and 3 otherwise, and fixes the layout. The side columns sit symmetrically: with
     * contentWidth 200, slotGap is (100-20-10)/2=35, centerX is contentX+90, leftSlotX is
     * contentX+35 and rightSlotX is contentX+145, leaving 35 pixels on each outer side.
     */
    public SkillListPanel(final String s, final VectorList skillVec, final VectorList leftVec, final VectorList rightVec, final byte b) {
        this.infoVec = new VectorList("vecInfoSS");
        this.skillVec = new VectorList("vecSkill");
        this.leftVec = new VectorList("vecSkill_Left");
        this.rightVec = new VectorList("vecSkill_Right");
        this.cmdVec = new VectorList("vecCmd");
        this.mode = 3;
        this.mode = b;
        if (this.mode == 0) {
            this.frame = 2;
        }
        else {
            this.frame = 3;
        }
        this.title = s;
        this.skillVec = skillVec;
        this.leftVec = leftVec;
        this.rightVec = rightVec;
        final SkillListPanel subMenu;
        this.subMenu = new Button(Strings.labelSubMenu, 2, subMenu = this);
        new Button(Strings.labelCancel, 3, subMenu);
        new Button(Strings.labelBack, 4, subMenu);
        this.spacing = 5;
        this.headerHeight2 = 20;
        this.cellSize = 20;
        this.centerX = ListMenu.contentX + ListMenu.contentWidth / 2 - this.cellSize / 2;
        this.topY2 = ListMenu.contentY + this.headerHeight2;
        this.slotGap = (ListMenu.contentWidth / 2 - this.cellSize - this.cellSize / 2) / 2;
        this.leftSlotX = this.centerX - this.cellSize - this.slotGap;
        this.rightSlotX = this.centerX + this.cellSize + this.slotGap;
    }
}
