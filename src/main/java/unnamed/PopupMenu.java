/*
 * Shows a modal popup in one of two static modes: mode 0 is a vertical, scrollable list of copied
 * buttons under a title bar, and mode 1 is a bottom-anchored dialog with wrapped text, a
 * map-object portrait and a horizontal row of buttons. Each open method first calls resetTimer,
 * lays out the buttons, then sets ready and registers the popup with GameCanvas. updateInput moves
 * the selection from keys, and updateAnimation turns released buttons into picks. A pick runs its
 * button's action two updateAnimation calls later. Actions come back through onPointerPress by
 * command id, which closes the popup, pages text or sends a server command.
 */
package unnamed;

import com.team.supertictactoe.Config;

public class PopupMenu extends WidgetRenderer {

    /**
     * Cleared by dismiss only when this popup is GameCanvas.activePopup; updateInput does nothing
     * while it is false.
     */
    public boolean active;
    private int height, scrollY, gap, contentX, contentY; // scrollY: drawn top edge, eases toward y
    private int itemWidth, itemHeight, spacing;     // item dimensions and spacing
    public VectorList menuItems = new VectorList("menuItems");
    /**
     * Index into menuItems; -1 means nothing is highlighted in pointer mode, while keyboard mode
     * starts at 0.
     */
    public int selectedIndex;
    /**
     * scrollRange is the overflow in pixels, zero when all buttons fit, and gates every use of
     * scrollBar; visibleRows counts rows in mode 0 but button slots across the box in the
     * eight-argument open.
     */
    private int scrollRange, layout, visibleRows;
    public int x, y, rowHeight;
    private String title = "";
    private String[] titleLines;
    public TextPager titleView;
    /**
     * These three are static, so every PopupMenu instance shares them; ready stays false from
     * resetTimer until an open method finishes, which keeps paint and updateAnimation idle in
     * between.
     */
    private static boolean updatesEnabled = true;
    private static boolean ready = true;
    private static byte mode;
    /**
     * Set to 5 after an item action runs and counted down once per updateInput call.
     */
    private byte cooldown = 0;
    public Button backItem;
    private int kind;
    /**
     * Sent to the server with the dialog byte for command ids 3 and 100.
     */
    public short targetId;
    private byte variant;
    byte scrollSteps = 0; // sign gives the slide direction of scrollOffset

    /**
     * Slides between 0 and width by height per updateAnimation call.
     */
    private int scrollOffset;
    /**
     * Passed to titleView.draw; both mode 1 opens reset it to 0.
     */
    private int textScroll;
    private ScrollPane scrollBar;
    /**
     * Page texts for turnPage; must be non-null before a page button (command 4 or 5) is pressed.
     */
    public String[] labels = null;
    private int pageIndex = 0;
    public int width;
    private int[] inputCounts = new int[3];
    /**
     * Calls left before a picked item's action runs; 0 means no pick is pending.
     */
    private int closeTimer;

    /**
     * Puts the popup in a blank state before every open: the shared ready flag goes false so
     * painting stops, any pending pick is dropped and menuItems is emptied. backItem is rebuilt
     * each time with command id 1, which routes to dismiss in onPointerPress.
     */
    public final void resetTimer() {
        GameScreen2.currentMap.stopMoving();
        this.backItem = new Button(Strings.ok, 1, this);
        new Button(Strings.cancel, 2, this);
        ready = false;
        closeTimer = 0;
        titleView = null;
        midPanel = null;
        if (GameCanvas.isKeyboardMode()) {
            selectedIndex = 0;
        } else {
            selectedIndex = -1;
        }
        this.menuItems.clear();
    }

    /**
     * Builds the mode 0 list. On null or empty items it returns right after resetTimer, so ready
     * stays false and nothing is shown. Each input button is rebuilt as a new Button, so the
     * caller's buttons keep their own positions.
     */
    public final void open(VectorList items, int targetType, String title, boolean flag) {
        resetTimer();
        mode = 0;
        this.title = title;
        Button defItem;
        // layout is fixed at 2 here, so only the centred case of the switch below is reached and
        // updateInput uses direction keys 1 and 3.
        layout = 2;
        if (items == null || items.size() == 0) {
            return;
        }
        // Width starts at a third of the screen and grows to the widest item; the +50 below leaves
        // room for the margins around itemWidth.
        this.width = Config.screenWidth / 3;
        this.itemHeight = GameCanvas.statusBarHeight;
        for (int i = 0; i < items.size(); i++) {
            Button defItemtmp = (Button) items.get(i);
            defItem = new Button(defItemtmp.text, defItemtmp.commandId, defItemtmp.commandParam, defItemtmp.command);
            if (defItemtmp.icon != null) {
                defItem.setIconButton(defItemtmp.icon, defItemtmp.frameCount, defItemtmp.baseFrame, defItemtmp.align, defItemtmp.offsetY, defItemtmp.mode, defItemtmp.layoutEnabled);
            }
            if (this.width < defItemtmp.width) {
                this.width = defItemtmp.width;
            }
            if (this.itemHeight < defItemtmp.height) {
                this.itemHeight = defItemtmp.height;
            }
            this.menuItems.add(defItem);
        }
        this.width += 50;
        Button extraItem = null;
        // With pointer input the back button becomes a corner icon held in midPanel; without it,
        // it becomes the last list row and is reached with the keys.
        if (GameCanvas.hasPointerEvents) {
            extraItem = this.backItem;
        } else {
            this.menuItems.add(this.backItem);
        }
        this.active = true;
        this.spacing = 5;
        this.rowHeight = GameCanvas.statusBarHeight;
        // Example: screen height 320 and status bar 20 give 240 / 20 - 1 = 11 rows before
        // scrolling starts.
        this.visibleRows = (Config.screenHeight / 4 * 3) / this.rowHeight - 1;
        this.gap = GameCanvas.statusBarHeight;
        int maxx = Config.screenWidth;
        // maxx only grows past the screen width when a label plus 50 is wider, and width then gets
        // a floor of 150.
        for (int i = 0; i < this.menuItems.size(); i++) {
            defItem = (Button) this.menuItems.get(i);
            int w = Font.font.stringWidth(defItem.text);
            if (w + 50 > maxx) {
                maxx = w + 50;
            }
        }
        if (this.width > maxx) {
            this.width = maxx;
        }
        if (this.width < 150) {
            this.width = 150;
        }
        this.itemWidth = this.width - 50;
        // Height is the title band (lineHeight + 5), the rows and 2 spare pixels. Example: 14 rows
        // with 11 visible, itemHeight 20 and spacing 5 give scrollRange (14 - 11) * 25 = 75.
        if (this.menuItems.size() > this.visibleRows) {
            this.height = this.visibleRows * (this.itemHeight + this.spacing) + (GameCanvas.lineHeight + 5) + 2;
            this.scrollRange = (this.menuItems.size() - this.visibleRows) * (this.itemHeight + this.spacing);
        } else {
            this.height = GameCanvas.lineHeight + 5 + this.menuItems.size() * (this.itemHeight + this.spacing) + 2;
            this.scrollRange = 0;
        }
        switch (this.layout) {
            case 0:
                this.x = 2;
                this.y = Config.screenHeight - GameCanvas.statusBarHeight - this.height - 2;
                if (GameCanvas.hasPointerEvents) {
                    this.y += GameCanvas.statusBarHeight;
                }
                break;
            case 1:
                this.x = Config.screenWidth - this.width - 2;
                this.y = Config.screenHeight - GameCanvas.statusBarHeight - this.height - 2;
                if (GameCanvas.hasPointerEvents) {
                    this.y += GameCanvas.statusBarHeight;
                }
                break;
            case 2:
            case 4:
                this.x = Config.halfWidth - this.width / 2;
                this.y = Config.screenHeight / 2 - this.height / 2 - 2 + this.rowHeight / 2 + 6 - GameCanvas.statusBarHeight / 2;
                break;
            case 3:
                this.x = 2;
                this.y = 2;
                break;
        }
        // scrollY equals y here, so the easing in updateAnimation has nothing to do after this
        // open.
        scrollY = this.y;
        // The scroll pane covers only the area below the title band, the same band paint clips to.
        if (this.scrollRange > 0) {
            this.scrollBar = new ScrollPane(this.x, this.scrollY + GameCanvas.lineHeight + 5, this.width, this.height - GameCanvas.lineHeight - 5 - 2, 0, 0, this.scrollRange, true);
        }
        if (extraItem != null) {
            // The icon sits 11 pixels in from the right edge, offset from y by -gap +
            // statusBarHeight / 2 + 4, which is above the box top whenever the status bar is
            // taller than 8 pixels.
            extraItem.setIconLabel(this.x + this.width - 11, (this.y - this.gap) + GameCanvas.statusBarHeight / 2 + 1 + 3, "", InGameHud.focusIcon, 2, 0);
            midPanel = extraItem;
        }
        // Buttons are centred horizontally and stacked below the title band at a pitch of
        // itemHeight + spacing; updateInput later shifts their touch areas by the scroll position.
        this.contentX = this.x + this.width / 2 - this.itemWidth / 2;
        this.contentY = this.scrollY + GameCanvas.lineHeight + 5 + 2;
        int elemWidth = this.itemWidth;
        int elemHeight = this.itemHeight;
        boolean enabled = true;
        int count = this.menuItems.size();
        for (int i = 0; i < count; i++) {
            Button elem = (Button) this.menuItems.get(i);
            elem.setTextButton(this.contentX,
                    this.contentY + i * (elemHeight + this.spacing),
                    elemWidth, elemHeight, elem.text);
            elem.setVisible(enabled);
            if (GameCanvas.isKeyboardMode() && i == 0) {
                elem.selected = true;
            }
        }

        if (GameCanvas.isKeyboardMode()) {
            this.selectedIndex = 0;
        } else {
            this.selectedIndex = -1;
        }
        // ready is set only after layout, so paint never draws half-placed buttons.
        ready = true;
        this.clearInput();
        GameCanvas.setPopupPanel(GameCanvas.popupMenu);
    }

    /**
     * Steps through labels as pages: direction 1 moves forward and dismisses after the last page,
     * any other value moves back and does nothing at page 0. Each step rebuilds menuItems with a
     * next button (command 4, labelled ok on the last page) and, after the first page, a back
     * button (command 5) to its left, then restarts titleView on the new text.
     */
    private void turnPage(int direction) {
        if (direction == 1) {
            this.pageIndex++;
            if (this.pageIndex > this.labels.length - 1) {
                this.dismiss();
                return;
            }
        } else {
            this.pageIndex--;
            if (this.pageIndex < 0) {
                this.pageIndex = 0;
                return;
            }
        }
        this.title = this.labels[this.pageIndex];
        this.menuItems = new VectorList();
        String nextTitle = Strings.page + " >>";
        if (this.pageIndex == this.labels.length - 1) {
            nextTitle = Strings.ok;
        }
        Button nextButton = new Button(nextTitle, 4, (PopupMenu) this);
        nextButton.setTextButton(this.x + this.width - Button.defaultWidth - 10, this.y + this.height - Button.defaultHeight - 10, Button.defaultWidth, Button.defaultHeight, nextButton.text);
        nextButton.setVisible(true);
        this.menuItems.add(nextButton);
        if (this.pageIndex > 0) {
            Button prevButton = new Button("<<" + Strings.back, 5, (PopupMenu) this);
            prevButton.setTextButton(this.x + this.width - 2 * (Button.defaultWidth + 10), this.y + this.height - Button.defaultHeight - 10, Button.defaultWidth, Button.defaultHeight, prevButton.text);
            prevButton.setVisible(true);
            this.menuItems.add(prevButton);
        }
        this.titleView = new TextPager();
        this.titleView.start(title, 0, this.x + 10, this.y + 10 + GameCanvas.lineHeight, this.width - 20, Font.font);
    }

    /**
     * Opens a mode 1 text notice at the bottom of the screen. The caller's list becomes menuItems
     * itself rather than a copy, and items must not be null. kind and variant select the MapObject
     * that paint draws as a portrait; when none is found paint shows only the empty box.
     */
    public final void openNotice(VectorList items, String title, int kind, byte variant, boolean flag, int extra) {
        this.resetTimer();
        mode = 1;
        this.title = title;
        this.kind = kind;
        this.variant = variant;
        this.textScroll = 0;
        if (items.size() == 0) {
            menuItems = new VectorList("menuItems");
        } else {
            menuItems = items;
        }
        this.active = true;
        this.rowHeight = GameCanvas.statusBarHeight;
        if (GameCanvas.hasPointerEvents) {
            this.rowHeight = 32;
        }
        this.visibleRows = 0;
        this.width = Config.screenWidth - 10;
        if (this.width > 300) {
            this.width = 300;
        }
        // Wrapped lines size the box, counting at least two. Example: 3 lines, lineHeight 15 and
        // Button.defaultHeight 30 give (3 + 2) * 15 + 30 + 10 = 115 pixels.
        this.titleLines = Font.font.wrap(title, this.width - 20);
        this.gap = GameCanvas.statusBarHeight;
        int lineCount;
        if ((lineCount = this.titleLines.length) < 2) {
            lineCount = 2;
        }
        this.height = (lineCount + 2) * GameCanvas.lineHeight + Button.defaultHeight + 10;
        this.scrollRange = 0;
        this.x = Config.halfWidth - this.width / 2;
        this.y = Config.screenHeight - this.height - 10;
        this.scrollY = this.y;
        this.titleView = new TextPager();
        this.titleView.start(title, 0, this.x + 10, this.y + 10 + GameCanvas.lineHeight, this.width - 20, Font.font);
        // Every item gets the same bottom-right rectangle, 10 pixels in from the box corner.
        for (int i = 0; i < items.size(); i++) {
            Button item = (Button) items.get(i);
            item.setTextButton(this.x + this.width - Button.defaultWidth - 10, this.y + this.height - Button.defaultHeight - 10, Button.defaultWidth, Button.defaultHeight, item.text);
            item.setVisible(true);
        }
        if (GameCanvas.isKeyboardMode()) {
            this.selectedIndex = 0;
        } else {
            this.selectedIndex = -1;
        }
        ready = true;
        this.clearInput();
        GameCanvas.setPopupPanel(GameCanvas.popupMenu);
    }

    /**
     * Opens a mode 1 dialog with a horizontal row of buttons under wrapped title text. positionRef
     * and mode become kind and variant for the portrait lookup in paint, and targetId is what
     * commands 3 and 100 send. With flag1 every item is rewired to command 3 on this popup, so
     * pressing one sends its commandParam as the dialog byte; hasLayout appends backItem, which
     * dismisses.
     */
    public final void open(VectorList items, String title, short targetId, int positionRef, byte mode, int type, boolean flag1, boolean hasLayout) {
        this.resetTimer();
        Button defItem;
        // this.mode resolves to the static field, not the mode parameter, which goes into variant.
        this.mode = 1;
        this.title = title;
        this.kind = positionRef;
        this.targetId = targetId;
        this.variant = mode;
        this.textScroll = 0;
        if (items.size() == 0) {
            menuItems = new VectorList("menuItems");
        } else {
            menuItems = items;
        }
        for (int i = 0; i < menuItems.size(); i++) {
            defItem = (Button) menuItems.get(i);
            if (flag1) {
                defItem.commandId = 3;
                defItem.command = this;
            }
            if (i == 0 && !GameCanvas.hasPointerEvents) {
                defItem.selected = true;
            }
        }
        this.active = true;
        this.rowHeight = 30;
        this.visibleRows = 0;
        this.width = Config.screenWidth - 5;
        if (this.width > 240) {
            this.width = 240;
        }
        this.titleLines = Font.font.wrap(title, this.width - 10);
        this.gap = 10;
        int lineCount = this.titleLines.length;
        if (hasLayout) {
            Button btn = this.backItem;
            menuItems.add(btn);
        }
        this.height = (lineCount + 2) * GameCanvas.lineHeight + Button.defaultHeight + 20;
        this.x = Config.halfWidth - this.width / 2;
        if (this.x < 1) {
            this.x = 1;
        }
        this.y = Config.screenHeight - this.height;
        this.itemWidth = 60;
        this.itemHeight = 30;
        this.spacing = 10;
        // visibleRows here counts 70-pixel button slots across the box; width 240 gives 3.
        this.visibleRows = this.width / (this.itemWidth + this.spacing);
        // The fit test uses the caller's item count, not menuItems with backItem added. When they
        // fit the row is centred: x 0, width 240 and 3 buttons give contentX = 120 + 5 - 3 * 35 =
        // 20, so buttons sit at 20, 90 and 160 and end at 220.
        if (items.size() <= this.visibleRows) {
            this.contentX = this.x + this.width / 2 + this.spacing / 2 - this.menuItems.size() * ((this.itemWidth + this.spacing) / 2);
            this.scrollRange = 0;
        } else {
            this.contentX = this.x + 10;
            // Otherwise the row starts 10 pixels in and scrolls sideways; 5 items in a 240 box
            // give 5 * 70 - 220 = 130 pixels of scroll.
            this.scrollRange = items.size() * (itemWidth + spacing) - (width - 20);
            this.scrollBar = new ScrollPane(x + 10,y,width - 20,height,0,0,scrollRange,true);
        }
        // The button row sits gap pixels above the bottom edge.
        this.contentY = this.y + this.height - this.itemHeight - this.gap;
        this.scrollY = this.y;
        this.titleView = new TextPager();
        this.titleView.start(this.title, 0, this.x + 5, this.y + 5 + GameCanvas.lineHeight, this.width - 10, Font.font);
        int elemWidth = this.itemWidth;
        int elemHeight = this.itemHeight;
        int count = this.menuItems.size();
        for (int i = 0; i < count; i++) {
            defItem = (Button) this.menuItems.get(i);
            defItem.setTextButton(this.contentX + i * (this.itemWidth + this.spacing), this.contentY, elemWidth, elemHeight, defItem.text);
            if (GameCanvas.isKeyboardMode() && i == 0) {
                defItem.selected = true;
            }
        }

        if (GameCanvas.isKeyboardMode()) {
            this.selectedIndex = 0;
        } else {
            this.selectedIndex = -1;
        }
        ready = true;
        this.clearInput();
        GameCanvas.setPopupPanel(GameCanvas.popupMenu);
    }

    /**
     * Drops pending input after a popup opens: a queued pick, the slide animation and the counters
     * all reset, and the map stops moving if one is loaded.
     */
    public final void clearInput() {
        for (int i = 0; i < inputCounts.length; i++) {
            inputCounts[i] = 0;
        }
        closeTimer = 0;
        scrollSteps = 0;
        if (GameScreen2.currentMap != null) {
            GameScreen2.currentMap.stopMoving();
        }
    }

    /**
     * Handles command ids from this popup's own buttons, reached through runItemAction. Id 0 runs
     * the selected item's action and needs selectedIndex to be a valid index. Ids 3 and 100 send
     * extra as a byte with targetId; 3 only clears active and the click flag, while 100 goes
     * through dismiss. Every id, handled or not, is also passed to the superclass.
     */
    public void onPointerPress(int id, int extra) {
        switch (id) {
            case 0:
                this.active = false;
                Button chosen = (Button) this.menuItems.get(this.selectedIndex);
                PopupMenu.runItemAction(chosen);
                break;
            case 1:
                this.dismiss();
                break;

            case 2:
                dismiss();
                VectorList filtered = new VectorList("menuItems");
                for (int i = 0; i < Player.quests.size(); i++) {
                    Quest entry = (Quest) Player.quests.get(i);
                    if (entry.stateType == kind || entry.questType == kind) {
                        filtered.add(entry);
                    }
                }
                break;

            case 3:
                ServerCommands.getInstance().sendNpcDialogByte(this.targetId, (byte) extra);
                this.active = false;
                GameCanvas.pointerClickedState[0] = false;
                break;
            case 4:
                this.turnPage(1);
                break;
            case 5:
                this.turnPage(0);
                break;
            case 100:
                ServerCommands.getInstance().sendChoiceDialog(this.targetId, (byte) extra);
                dismiss();
                break;
        }
        super.onPointerPress(id, extra);
    }

    /**
     * Reads keys once per call. Each handled key is cleared after use, so one press is acted on
     * once. A select press only schedules the pick; the action itself runs later in
     * updateAnimation.
     */
    public void updateInput() {
        if (!updatesEnabled) {
            return;
        }
        if (!active) {
            return;
        }
        if (cooldown > 0) {
            --cooldown;
        }
        // Mode 1 clamps at both ends; direction keys 2 and 1 move back and are checked first, so
        // they win over 0 and 3 when both are held.
        if (mode == 1) {
            if (!GameCanvas.isDirectionPressed(2) && !GameCanvas.isDirectionPressed(1)) {
                if (!GameCanvas.isDirectionPressed(0) && !GameCanvas.isDirectionPressed(3)) {
                    if (GameCanvas.isSelectPressed()) {
                        if (this.selectedIndex < this.menuItems.size() && this.selectedIndex >= 0) {
                            this.pick(this.selectedIndex);
                        }
                        GameCanvas.clearSelectKey();
                    }
                } else {
                    this.selectedIndex++;
                    if (this.selectedIndex > this.menuItems.size() - 1) {
                        this.selectedIndex = this.menuItems.size() - 1;
                    }
                    GameCanvas.clearDirectionKey(0);
                    GameCanvas.clearDirectionKey(3);
                }
            } else {
                this.selectedIndex--;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = 0;
                }
                GameCanvas.clearDirectionKey(2);
                GameCanvas.clearDirectionKey(1);
            }
            // Buttons get the horizontal scroll position as their touch offset, matching the
            // sideways translate in paint.
            if (this.scrollRange > 0) {
                this.scrollBar.updateTouchLegacy();
                for (int i = 0; i < this.menuItems.size(); i++) {
                    Button elem = (Button) this.menuItems.get(i);
                    elem.setTouchOffsetX(scrollBar.curPos);
                }
            }
            this.selectedIndex = WidgetRenderer.clamp(this.selectedIndex, this.menuItems.size() - 1, false);
        } else if (mode == 0) {
            if (this.layout == -1) {
                if (GameCanvas.isDirectionPressed(2)) {
                    --this.selectedIndex;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = this.menuItems.size() - 1;
                    }
                    GameCanvas.clearDirectionKey(2);
                } else if (GameCanvas.isDirectionPressed(0)) {
                    ++this.selectedIndex;
                    if (this.selectedIndex > this.menuItems.size() - 1) {
                        this.selectedIndex = 0;
                    }
                    GameCanvas.clearDirectionKey(0);
                } else if (GameCanvas.isSelectPressed()) {
                    if (this.selectedIndex < this.menuItems.size() && this.selectedIndex >= 0) {
                        this.pick(this.selectedIndex);
                    }
                    GameCanvas.clearSelectKey();
                }
            } else {
                if (GameCanvas.isDirectionPressed(1)) {
                    --this.selectedIndex;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = this.menuItems.size() - 1;
                    }
                    GameCanvas.clearDirectionKey(1);
                } else if (GameCanvas.isDirectionPressed(3)) {
                    ++this.selectedIndex;
                    if (this.selectedIndex > this.menuItems.size() - 1) {
                        this.selectedIndex = 0;
                    }
                    GameCanvas.clearDirectionKey(3);
                } else if (GameCanvas.isSelectPressed()) {
                    if (this.selectedIndex < this.menuItems.size() && this.selectedIndex >= 0) {
                        this.pick(this.selectedIndex);
                    }
                    GameCanvas.clearSelectKey();
                }
                if (scrollRange > 0) {
                    scrollBar.updateTouch();
                    for (int i = 0; i < this.menuItems.size(); i++) {
                        Button elem = (Button) this.menuItems.get(i);
                        elem.setTouchOffsetY(scrollBar.curPos);
                    }
                }
            }
        }
        // A click outside the box closes a mode 0 list; the test area adds 5 pixels on each side
        // and the gap above, which takes in the corner back icon.
        if (mode == 0 && GameCanvas.pointerClickedState[0] && GameCanvas.activePopup == this && !GameCanvas.isPointerIn(this.x - 5, this.scrollY - 5 - this.gap, this.width + 10, this.height + 10 + this.gap, 0)) {
            this.dismiss();
        }
        // Without pointer events the highlighted button is marked selected on every call.
        if (!GameCanvas.hasPointerEvents && this.selectedIndex < this.menuItems.size() && this.selectedIndex >= 0) {
            ((Button) this.menuItems.get(this.selectedIndex)).selected = true;
        }
        super.processInput();
    }

    public void paint(ScaledGraphics g) {
        GameCanvas.resetGraphics(g);
        if (!ready) {
            return;
        }
        // Mode 1 draws its content only when MapObject.findObject finds an object for kind and
        // variant; otherwise just the box appears. The button row is clipped to the inner width
        // and shifted left by the scroll position.
        if (this.mode == 1) {
            WidgetRenderer.drawBevelBox(g, this.x, this.y, this.width, this.height, true);
            MapObject obj = MapObject.findObject(this.kind, this.variant);
            if (obj != null) {
                int cX = this.x + 5;
                int cY = this.y + GameCanvas.lineHeight;
                obj.paintFrameAt(g, cX, this.y, 0, true);
                WidgetRenderer.drawShadowText(g, obj.name, cX, cY, 0);
                if (this.titleView != null) {
                    this.titleView.draw(g, this.textScroll);
                }
                GameCanvas.resetGraphics(g);

                if (this.scrollRange > 0) {
                    g.setClip(x + 10, y, width - 20, height);
                    g.translate(-scrollBar.curPos, 0);
                }

                for (int i = 0; i < this.menuItems.size(); i++) {
                    Button elem = (Button) this.menuItems.get(i);
                    elem.paint(g, elem.posX, elem.posY);
                }
            }
        } else if (this.mode == 0) {
            // Mode 0 draws at the easing scrollY rather than y. Buttons are clipped to the band
            // below the title and shifted up by the scroll position, and graphics are reset
            // afterwards so the clip does not reach later drawing.
            WidgetRenderer.drawBevelBox(g, this.x, this.scrollY, this.width, this.height, false);
            Font.titleFont.drawString(g, this.title, this.x + this.width / 2, this.scrollY + 4, 2);
            g.setColor(-789515);
            g.fillRect(this.x, this.scrollY + 16, this.width - 1, 1);
            if (this.scrollRange > 0) {
                g.setClip(this.x, this.scrollY + (GameCanvas.lineHeight + 5), this.width, this.height - (GameCanvas.lineHeight + 5) - 2);
                g.translate(0, -this.scrollBar.curPos);
            }
            for (int i = 0; i < this.menuItems.size(); i++) {
                Button elem = (Button) this.menuItems.get(i);
                elem.paint(g, elem.posX, elem.posY);
            }
            GameCanvas.resetGraphics(g);
        }
    }

    /**
     * Only the active popup is deactivated, but the first pointer's click and press flags are
     * cleared in every case, so the press that closed the popup is not seen again by later input
     * checks.
     */
    public final void dismiss() {
        if (this == GameCanvas.activePopup) {
            this.active = false;
        }
        GameCanvas.pointerClickedState[0] = false;
        GameCanvas.pointerPressedState[0] = false;
    }

    /**
     * Runs once per frame: advances the slide, updates buttons, eases scrollY toward y and counts
     * down a pending pick. A released button only schedules its pick; the action runs when
     * closeTimer reaches 0, after the popup has closed.
     */
    public void updateAnimation() {
        int deltaY;
        // scrollOffset moves by height per call and stops at width or 0; width 200 and height 60
        // take it through 60, 120, 180 and 200. Reaching 0 on the way back dismisses the popup.
        if (scrollSteps > 0) {
            scrollSteps++;
            if (scrollOffset < width) {
                scrollOffset += height;
                if (scrollOffset >= width) {
                    scrollOffset = width;
                    scrollSteps = 0;
                }
            }
        } else if (scrollSteps < 0) {
            scrollSteps--;
            if (scrollOffset > 0) {
                scrollOffset -= height;
                if (scrollOffset <= 0) {
                    scrollOffset = 0;
                    scrollSteps = 0;
                    dismiss();
                }
            }
        }
        if (!ready) {
            return;
        }
        if (this.mode == 1) {
            if (this.titleView != null) {
                this.titleView.tick();
            }
            for (int i = 0; i < this.menuItems.size(); i++) {
                Button e = (Button) this.menuItems.get(i);
                if (e.isReleased()) {
                    this.pick(i);
                }
                e.update();
            }
            if(scrollRange > 0) {
                scrollBar.stepPhysics();
            }
        } else if (this.mode == 0) {
            for (int i = 0; i < this.menuItems.size(); i++) {
                Button e = (Button) this.menuItems.get(i);
                if (e.isReleased()) {
                    this.pick(i);
                }
                e.update();
            }

            if (scrollRange > 0) {
                scrollBar.stepPhysics();
            }
        }
        // The shift binds after the subtraction, so scrollY closes half the remaining distance
        // each call, at least 1 pixel: a distance of 10 goes 5, 3, 2, 1, 0.
        if (this.scrollY > this.y) {
            if ((deltaY = this.scrollY - this.y >> 1) < 1) {
                deltaY = 1;
            }
            this.scrollY -= deltaY;
        }
        // pick sets closeTimer to 2, so the action runs on the second call after the pick. The
        // popup is closed first, then the chosen item runs, and the 5-call cooldown plus the input
        // clears keep that press from being read again.
        if (closeTimer > 0) {
            closeTimer--;
            if (closeTimer == 0) {
                if (this == GameCanvas.activePopup) {
                    this.active = false;
                } else {
                    this.dismiss();
                }
                if (selectedIndex >= 0) {
                    Button chosen = (Button) this.menuItems.get(this.selectedIndex);
                    PopupMenu.runItemAction(chosen);
                    this.cooldown = 5;
                    GameCanvas.clearAllStates();
                    GameCanvas.clearAllInputs();
                    GameCanvas.pointerClickedState[0] = false;
                }

            }
        }
        super.update();
    }

    /**
     * Schedules an item through closeTimer instead of running it, and clears the click flag so the
     * same tap is not handled twice.
     */
    private void pick(int index) {
        this.selectedIndex = index;
        closeTimer = 2;
        GameCanvas.pointerClickedState[0] = false;
    }

    /**
     * Calls the item's command with its commandId and commandParam only when the item has a
     * command and no listener; with a listener set nothing is called here. The click flag is
     * cleared whenever an item is given.
     */
    private static void runItemAction(Button defItem) {
        if (defItem != null) {
            if (defItem.listener == null && defItem.command != null) {
                defItem.command.onPointerPress(defItem.commandId, defItem.commandParam);
            }
            GameCanvas.pointerClickedState[0] = false;
        }
    }
}
