/*
 * A screen that lists items belonging to an owner item, with a detail pane for the selected entry
 * and a button that sends an enchant-stone request. init lays out the panel from ListMenu and
 * Config sizes, builds the two ScrollPanes and the initial selection, then enters the screen.
 * Afterwards update drives scroll physics, marquee offsets and effects; processInput and
 * updatePanels change the selection by key or touch; render draws the result. selectedIndex -1
 * means the owner in the header is selected, while 0 and up index into items. resetTimer spawns an
 * effect on the selected row and reloads the owner's matching items from GameScreen2.
 */
package unnamed;

import com.team.supertictactoe.Config;

public final class ItemListPanel extends MainScreen{
    private Item selectedItem;
    /**
     * The item the list belongs to; it is drawn in the header and its subId is the first argument
     * of enchant requests.
     */
    private Item owner;
    private int cmdX;
    private int cmdY;
    private int detailWidth;
    private int listHeight;
    private int panelWidth;
    private int panelHeight;
    private int panelX;
    private int panelY;
    private int rowHeight;
    private int iconSize;
    private int mode5;
    private int headerHeight;
    /**
     * When true, updateSelection reserves one extra text line in the detail scroll length; init
     * clears it only for layout 1.
     */
    private boolean firstOpen;
    private String title;
    /**
     * Layout 0 shows the list with a detail pane to its right; layout 1 shows a header plus the
     * owner's details only.
     */
    public byte layoutMode;
    private Button backButton;
    private ScrollPane itemScroll;
    private ScrollPane detailScroll;
    private Button cmdButton;
    /**
     * These three marquee channels each work the same way: offset decrements once the deadline
     * passes, ticks count the pause at the end, and resetCounters restarts with a 2-second hold.
     */
    private int nameScrollOffset;
    private int nameScrollTicks;
    private int useScrollTicks;
    private int useScrollOffset;
    private int alertScrollTicks;
    private int alertScrollOffset;
    private long nameScrollDeadline;
    private long useScrollDeadline;
    private long alertScrollDeadline;
    private VectorList items;
    private VectorList commands;
    /**
     * -1 selects the owner; 0 and up are rows of items.
     */
    private int selectedIndex;
    /**
     * Effects spawned by resetTimer; update advances them and renderChildren paints them.
     */
    private VectorList children;

    public ItemListPanel() {
        items = new VectorList("vecItem msg");
        firstOpen = true;
        title = "";
        backButton = new Button(Strings.back, -1, this);
        commands = new VectorList("ItemListScr cmdList");
        children = new VectorList();
    }

    /**
     * Stops the current map object's motion before this screen takes over.
     */
    public final void enter(MainScreen previous) {
        GameScreen2.currentMap.resetMotion();
        super.enter(previous);
    }

    public final void init(MainScreen previous, byte mode, Item ownerItem, String titleText, VectorList itemList) {
        // the mode argument is not applied; the list layout is always used
        layoutMode = 0;
        owner = ownerItem;
        items = itemList;
        title = titleText;
        if(layoutMode == 1)
            firstOpen = false;
        // Fixed metrics: rows are 23 pixels tall, the header is 35, and the icon size comes from
        // the width of sprites[4].
        rowHeight = 23;
        iconSize = GameImage.getScaledWidth(WidgetRenderer.sprites[4].image);
        mode5 = 0;
        headerHeight = 35;
        panelWidth = ListMenu.contentWidth;
        panelHeight = ListMenu.contentHeight;
        panelX = Config.halfWidth - panelWidth / 2;
        panelY = (Config.halfHeight - panelHeight / 2) + 12;
        // The panel ends 2 pixels past the screen centre, and the detail pane starts 12 pixels to
        // its right with the same size. Example: halfWidth 160 and panelWidth 140 give panelX 22
        // and cmdX 174.
        if(layoutMode == 0) {
            detailWidth = panelWidth = ListMenu.contentWidth;
            listHeight = panelHeight = ListMenu.contentHeight;
            panelX = (Config.halfWidth - panelWidth) + 2;
            cmdX = panelX + panelWidth + 12;
            cmdY = panelY = (Config.halfHeight - panelHeight / 2) + 12;
        } else
            if(layoutMode == 1) {
                // The header grows to 45, the list gets the remaining height, and details are
                // placed directly below the header.
                headerHeight = 45;
                detailWidth = panelWidth = ListMenu.contentWidth;
                panelHeight = ListMenu.contentHeight;
                listHeight = panelHeight - headerHeight;
                panelX = Config.halfWidth - panelWidth / 2;
                panelY = (Config.halfHeight - panelHeight / 2) + 12;
                cmdX = panelX;
                cmdY = panelY + headerHeight;
            }
        rebuildCommands();
        backButton = new Button(Strings.back, -1, this);
        // The back button sits just outside the panel's top-right corner, offset by the cursor
        // frame size.
        int backX = panelX + panelWidth + 5 - ListMenu.cursor.frameWidth;
        int backY = (panelY - 5 - ListMenu.cursor.frameHeight) - 1;
        // It gets an icon label on pointer or network-ready devices; otherwise it is bound to the
        // midPanel soft key.
        if(GameCanvas.hasPointerEvents || GameCanvas.isNetworkReady())
            backButton.setIconLabel(backX, backY, Strings.back, ListMenu.cursor, 2, 0);
        else
            midPanel = backButton;
        if(itemList != null) {
            selectedIndex = 0;
            selectedItem = (Item)itemList.get(selectedIndex);
            // Scroll length is total row height minus the visible list area. Example: 10 rows*23 =
            // 230, minus panelHeight 200, plus 35 gives 65; the value is negative when the list
            // fits.
            int scrollLength = (itemList.size() * rowHeight - panelHeight) + headerHeight;
            itemScroll = new ScrollPane(panelX, panelY + headerHeight, panelWidth, panelHeight - headerHeight, 0, 0, scrollLength, true);
            detailScroll = new ScrollPane(cmdX, cmdY + GameCanvas.lineHeight + 5, detailWidth, panelHeight - (GameCanvas.lineHeight + 5), 0, 0, 35, true);
            if(selectedItem != null)
                updateScroll(selectedItem.height, listHeight, 1);
        } else {
            // With no list, the owner is selected at -1 and the list scroll is sized for a single
            // row.
            selectedIndex = -1;
            selectedItem = ownerItem;
            int scrollLength = (1 * rowHeight - panelHeight) + headerHeight;
            itemScroll = new ScrollPane(panelX, panelY + headerHeight, panelWidth, listHeight, 0, 0, scrollLength, true);
            detailScroll = new ScrollPane(cmdX, cmdY + GameCanvas.lineHeight + 5, detailWidth, panelHeight - (GameCanvas.lineHeight + 5), 0, 0, 35, true);
            if(selectedItem != null)
                updateScroll(selectedItem.height, listHeight, 0);
        }
        enter(previous);
    }

    private void updateScroll(int contentHeight, int viewHeight, int lines) {
        if(detailScroll != null) {
            // Example: content 100, 1 line of 15, view 80 gives 100+15+5-80 = 40; the pane then
            // returns to the top.
            int length = (contentHeight + lines * GameCanvas.lineHeight) + 5 - viewHeight;
            detailScroll.setMaxPos(length);
            ScrollPane pane = detailScroll;
            pane.curPos = 0;
        }
    }

    public final void resetTimer() {
        boolean refreshed = false;
        if(selectedItem != null) {
            int scrollOffset = 0;
            if(itemScroll != null)
                scrollOffset = itemScroll.curPos;
            int effectX = (panelX + 2) + iconSize / 2;
            // The effect is centred on the selected row's icon and adjusted by the list's current
            // scroll.
            int effectY = ((panelY + headerHeight) + 3 + selectedIndex * rowHeight + iconSize / 2) - scrollOffset;
            SkillEffect2 effect = new SkillEffect2(155, 2, effectX, effectY, 0, 0);
            children.add(effect);
        }
        if(owner != null) {
            int oldCount = items.size();
            // The owner is looked up again by kind and id; if it is not found, the old owner's
            // matching items are used instead.
            Item current = GameScreen2.findItem(owner.kind, owner.id);
            VectorList matching;
            if(current != null)
                matching = current.getMatchingItems();
            else
                matching = owner.getMatchingItems();
            // The list is replaced only when matching is non-empty. A new ScrollPane is built only
            // if the count changed; otherwise the existing one's maximum is updated.
            if(matching.size() > 0) {
                owner = current;
                items = matching;
                selectedItem = (Item)items.get(selectedIndex);
                int scrollLength = (items.size() * rowHeight - panelHeight) + headerHeight;
                if(oldCount != items.size())
                    itemScroll = new ScrollPane(panelX, panelY + headerHeight, panelWidth, panelHeight - headerHeight, 0, 0, scrollLength, true);
                else
                if(itemScroll != null)
                    itemScroll.setMaxPos(scrollLength);
                updateSelection(true);
                rebuildCommands();
                refreshed = true;
            }
        }
        // The back button is updated only when no refresh took place.
        if(!refreshed)
            backButton.update();
    }

    private void updateSelection(boolean moved) {
        // A new selection resets the detail scroll and all marquee channels (any argument other
        // than 1–3 resets every channel).
        if(detailScroll != null)
            detailScroll.curPos = 0;
        resetCounters(0);
        int rowTop = headerHeight + selectedIndex * rowHeight;
        boolean outOfView;
        // rowTop counts the header. Example: index 8 gives 35+184 = 219; with panelHeight 200 and
        // curPos 0, 219 > 177, so the list scrolls to 184.
        if(rowTop > (panelHeight + itemScroll.curPos) - rowHeight || rowTop - headerHeight < itemScroll.curPos)
            outOfView = true;
        else
            outOfView = false;
        if(outOfView)
            itemScroll.setPosition(selectedIndex * rowHeight);
        if(selectedIndex < 0) {
            // At -1 the owner becomes the selection; if there is no owner, the previous item stays
            // selected.
            if(owner != null)
                selectedItem = owner;
        } else {
            selectedItem = (Item)items.get(selectedIndex);
        }
        if(selectedItem != null) {
            int lines = 0;
            if(firstOpen)
                lines = 1;
            updateScroll(selectedItem.height, listHeight, lines);
        }
    }

    private VectorList buildButtons() {
        VectorList buttons = new VectorList();
        // Layout 0 offers Apply (action 2) and layout 1 offers Use (action 3), each only when an
        // owner exists, so the list holds at most one button.
        switch(layoutMode) {
        case 0:
            Button applyButton = new Button(Strings.apply, 2, this);
            if(owner != null)
                buttons.add(applyButton);
            break;

        case 1:
            Button useButton = new Button(Strings.use, 3, this);
            if(owner != null)
                buttons.add(useButton);
            break;
        }
        return buttons;
    }

    private void rebuildCommands() {
        // Soft keys are cleared first so buttons from an earlier build do not linger.
        topPanel = null;
        bottomPanel = null;
        commands.clear();
        commands = buildButtons();
        // More than two commands collapse into a single menu button, whose action 1 opens them in
        // popupMenu. Otherwise, on pointer devices, each command is aligned along the panel (first
        // at align 0, the rest at 2); on other devices they map by index to the top, bottom and
        // mid soft keys.
        if(commands.size() > 2) {
            if(GameCanvas.hasPointerEvents) {
                cmdButton = ListMenu.drawAligned(panelX - 5, panelY + 5, panelWidth + 10, panelHeight, -2, cmdButton, 1, 2, 1);
                commands.add(cmdButton);
            } else {
                bottomPanel = cmdButton;
            }
        } else {
            for(int index = 0; index < commands.size(); index++) {
                Button button = (Button)commands.get(index);
                int align = 0;
                if(index > 0)
                    align = 2;
                if(GameCanvas.hasPointerEvents) {
                    ListMenu.drawAligned(panelX - 5, panelY + 5, panelWidth + 10, panelHeight, -2, button, align, 2, commands.size());
                    continue;
                }
                if(index == 0)
                    topPanel = button;
                if(index == 1)
                    bottomPanel = button;
                if(index == 2)
                    midPanel = button;
            }

        }
    }

    public final void update() {
        GameCanvas.gameWorld.update();
        super.update();
        itemScroll.stepPhysics();
        detailScroll.stepPhysics();
        if(selectedItem != null) {
            Item item = selectedItem;
            int textWidth;
            // Label width = slotCount*(topTiles frame width - 1) + text width + 5. When it exceeds
            // the panel minus the icon, useScrollOffset moves left by 1 per update after the
            // deadline. Example: 150 wide in 120 gives 30 steps, then a 41-update hold before
            // restarting.
            if((textWidth = item.slotCount * (WidgetRenderer.topTiles.frameWidth - 1) + WidgetRenderer.getFont(item.icon, 1).stringWidth(item.label) + 5) > panelWidth - iconSize) {
                int overflow = textWidth - (panelWidth - iconSize);
                if(GameUtils.abs(useScrollOffset) < overflow) {
                    if(useScrollDeadline - GameCanvas.lastTickTime < 0L)
                        useScrollOffset--;
                } else {
                    useScrollTicks++;
                    if(useScrollTicks > 40)
                        resetCounters(2);
                }
            }
            Item detailItem = selectedItem;
            int detailTextWidth;
            // The same width test against detailWidth drives alertScrollOffset, which shifts the
            // title in the detail pane.
            if((detailTextWidth = detailItem.slotCount * (WidgetRenderer.topTiles.frameWidth - 1) + WidgetRenderer.getFont(detailItem.icon, 1).stringWidth(detailItem.label) + 5) > detailWidth) {
                int overflow = detailTextWidth - detailWidth;
                if(GameUtils.abs(alertScrollOffset) < overflow) {
                    if(alertScrollDeadline - GameCanvas.lastTickTime < 0L)
                        alertScrollOffset--;
                } else {
                    alertScrollTicks++;
                    if(alertScrollTicks > 40)
                        resetCounters(3);
                }
            }
            // This channel compares the item's height with 25 and holds for 51 updates before
            // restarting.
            int itemHeight = selectedItem.height;
            int visibleHeight = 25;
            if(itemHeight > visibleHeight)
                if(GameUtils.abs(nameScrollOffset) < itemHeight - visibleHeight) {
                    if(nameScrollDeadline - GameCanvas.lastTickTime < 0L)
                        nameScrollOffset--;
                } else {
                    nameScrollTicks++;
                    if(nameScrollTicks > 50)
                        resetCounters(1);
                }
        }
        for(int index = 0; index < children.size(); index++) {
            Projectile child;
            (child = (Projectile)children.get(index)).advance();
            // Effects are dropped once their active flag is set, and the index steps back so the
            // next one is not skipped.
            if(child.active) {
                children.remove(child);
                index--;
            }
        }

    }

    public final void processInput() {
        super.processInput();
        boolean moved = false;
        if(items != null) {
            // Key 1 moves up and stops at -1 (the owner); key 3 moves down and stops at the last
            // row. Clearing the key makes one press move one row.
            if(GameCanvas.isDirectionPressed(1)) {
                selectedIndex--;
                if(selectedIndex < -1)
                    selectedIndex = -1;
                moved = true;
                GameCanvas.clearDirectionKey(1);
            } else
            if(GameCanvas.isDirectionPressed(3)) {
                selectedIndex++;
                if(selectedIndex > items.size() - 1)
                    selectedIndex = items.size() - 1;
                moved = true;
                GameCanvas.clearDirectionKey(3);
            }
        }
        if(moved)
            updateSelection(true);
    }

    public final void updatePanels() {
        super.updatePanels();
        if(items != null) {
            // A touch anywhere in the panel's column drags the list scroll.
            if(GameCanvas.isPointerIn(panelX, 0, panelWidth, Config.screenHeight, 0))
                itemScroll.updateTouch();
            if(GameCanvas.isReleasedIn(panelX, panelY + headerHeight, panelWidth, panelHeight - headerHeight, 0)) {
                // Row = (pointerY - panelY - header + scroll) / rowHeight. Example: pointerY 120,
                // panelY 30, header 35, scroll 23 gives 78/23 = 3. Rows outside the list are
                // ignored.
                int row = (((GameCanvas.pointerY[0] - panelY) - headerHeight) + itemScroll.curPos) / rowHeight;
                int count = items.size();
                if(row >= 0 && row < count) {
                    if(row != selectedIndex)
                        selectedIndex = row;
                    updateSelection(false);
                }
            }
        }
        if(GameCanvas.isPointerIn(cmdX, 0, detailWidth, Config.screenHeight, 0))
            detailScroll.updateTouch();
        // Releasing on the header selects the owner (-1).
        if(GameCanvas.isReleasedIn(panelX, panelY, panelWidth, headerHeight, 0)) {
            selectedIndex = -1;
            updateSelection(false);
        }
        if(commands != null) {
            for(int index = 0; index < commands.size(); index++) {
                Button button;
                (button = (Button)commands.get(index)).update();
            }

        }
        backButton.update();
    }

    private void resetCounters(int which) {
        // 3 is the detail title, 1 the height channel and 2 the row label; any other value
        // restarts all three with a shared deadline.
        if(which == 3) {
            alertScrollOffset = 0;
            alertScrollTicks = 0;
            alertScrollDeadline = GameCanvas.lastTickTime + 2000L;
        } else
            if(which == 1) {
                nameScrollOffset = 0;
                nameScrollTicks = 0;
                nameScrollDeadline = GameCanvas.lastTickTime + 2000L;
            } else
                if(which == 2) {
                    useScrollOffset = 0;
                    useScrollTicks = 0;
                    useScrollDeadline = GameCanvas.lastTickTime + 2000L;
                } else {
                    nameScrollOffset = 0;
                    useScrollOffset = 0;
                    alertScrollOffset = 0;
                    nameScrollTicks = 0;
                    useScrollTicks = 0;
                    alertScrollTicks = 0;
                    long deadline = GameCanvas.lastTickTime + 2000L;
                    nameScrollDeadline = deadline;
                    useScrollDeadline = deadline;
                    alertScrollDeadline = deadline;
                }
    }

    public final void render(ScaledGraphics graphics) {
        // The game world is drawn first so that the panel overlays it.
        GameCanvas.gameWorld.render(graphics);
        WidgetRenderer.drawScrollFrame(graphics, panelX, panelY, panelWidth, panelHeight, (byte)0, 5, 25, true);
        WidgetRenderer.drawTitledBar(graphics, panelX - 5, panelY - 5, panelWidth + 10, title, 0);
        backButton.drawIconState(graphics, backButton.posX, backButton.posY, 1);
        if(layoutMode == 0) {
            ScaledGraphics g = graphics;
            ItemListPanel panel = this;
            int iconX = (panel.panelX + panel.panelWidth / 2) - panel.iconSize / 2;
            int iconY = panel.panelY + 2;
            if(panel.owner != null) {
                panel.owner.drawStack(g, iconX + panel.iconSize / 2, iconY + panel.iconSize, 2);
                panel.owner.draw(g, iconX, iconY, panel.iconSize, true, true);
            }
            g.drawRegion(WidgetRenderer.sprites[4], 0, 0, GameImage.getScaledWidth(WidgetRenderer.sprites[4].image), GameImage.getScaledHeight(WidgetRenderer.sprites[4].image), 0, iconX, iconY, 0);
            g.setColor(-11063742);
            g.fillRect(panel.panelX + 1, (panel.panelY + panel.headerHeight) - 2, panel.panelWidth - 2, 2);
            if(panel.selectedIndex == -1)
                g.drawImage(WidgetRenderer.tabSprite, iconX, iconY, 0);
            int listTop = panel.panelY + panel.headerHeight;
            // The list is clipped below the header and shifted up by the scroll position, so row
            // coordinates stay in list space.
            g.setClip(panel.panelX, listTop, panel.panelWidth, panel.panelHeight - panel.headerHeight);
            g.translate(0, -panel.itemScroll.curPos);
            if(panel.selectedIndex >= 0) {
                g.setColor(-12502207);
                g.fillRect(panel.panelX + 1, listTop + panel.selectedIndex * panel.rowHeight, panel.panelWidth, panel.rowHeight);
            }
            for(int row = 0; row < panel.items.size(); row++) {
                Item item;
                if((item = (Item)panel.items.get(row)) != null) {
                    int rowX = panel.panelX + 2;
                    int rowY = listTop + 3 + row * panel.rowHeight;
                    int textShift = 0;
                    // Only the selected row's label is shifted by the marquee offset.
                    if(row == panel.selectedIndex)
                        textShift = panel.useScrollOffset;
                    item.drawStack(g, rowX + panel.iconSize + textShift, rowY, 0);
                    g.drawRegion(WidgetRenderer.sprites[4], 0, 0, GameImage.getScaledWidth(WidgetRenderer.sprites[4].image), GameImage.getScaledHeight(WidgetRenderer.sprites[4].image), 0, rowX, rowY, 0);
                    item.draw(g, rowX, rowY, panel.iconSize, true, true);
                    // Progress is shown as "progress/max" and switches to the highlight font once
                    // complete.
                    if(item.maxProgress > 0) {
                        Font font = Font.normal;
                        if(item.progress >= item.maxProgress)
                            font = Font.highlight;
                        font.drawString(g, (new StringBuffer()).append(item.progress).append("/").append(item.maxProgress).toString(), rowX + panel.iconSize, (rowY + panel.iconSize) - Font.normal.getHeight(), 0);
                    }
                    if(panel.selectedIndex == row)
                        g.drawImage(WidgetRenderer.tabSprite, rowX, rowY, 0);
                }
            }

            panel.renderItemPanel(g, panel.selectedItem, panel.cmdX, panel.cmdY, panel.detailWidth, panel.panelHeight, true);
        } else
        if(layoutMode == 1) {
            ScaledGraphics g = graphics;
            ItemListPanel panel = this;
            int iconX = (panel.panelX + panel.panelWidth / 2) - panel.iconSize / 2;
            int iconY = panel.panelY + 2;
            if(panel.owner != null) {
                panel.owner.drawStack(g, iconX + panel.iconSize / 2, iconY + panel.iconSize, 2);
                panel.owner.draw(g, iconX, iconY, panel.iconSize, true, true);
                int labelX = iconX;
                int labelY = iconY + panel.iconSize + 10;
                // Layout 1 shows the owner's bonus under its icon and fills the area below the
                // header with its details, unframed.
                WidgetRenderer.drawShadowText(g, (new StringBuffer()).append(panel.owner.bonus).toString(), labelX, labelY, 0);
            }
            g.drawRegion(WidgetRenderer.sprites[4], 0, 0, GameImage.getScaledWidth(WidgetRenderer.sprites[4].image), GameImage.getScaledHeight(WidgetRenderer.sprites[4].image), 0, iconX, iconY, 0);
            g.setColor(-11063742);
            g.fillRect(panel.panelX + 1, (panel.panelY + panel.headerHeight) - 2, panel.panelWidth, 2);
            if(panel.selectedIndex == -1)
                g.drawImage(WidgetRenderer.tabSprite, iconX, iconY, 0);
            panel.renderItemPanel(g, panel.owner, panel.cmdX, panel.cmdY, panel.detailWidth, panel.listHeight, false);
        }
        renderChildren(graphics, 0);
        GameCanvas.resetGraphics(graphics);
        // On pointer devices the command and back buttons are drawn again after a graphics reset,
        // so they sit above everything else.
        if(GameCanvas.hasPointerEvents) {
            if(commands != null) {
                for(int index = 0; index < commands.size(); index++) {
                    Button button;
                    (button = (Button)commands.get(index)).paint(graphics, button.posX, button.posY);
                }

            }
            backButton.drawIconState(graphics, backButton.posX, backButton.posY, 1);
        }
        super.render(graphics);
    }

    private void renderItemPanel(ScaledGraphics graphics, Item item, int x, int y, int width, int height, 
            boolean framed) {
        GameCanvas.resetGraphics(graphics);
        if(!framed) {
            int fillHeight = height;
            int fillWidth = width;
            int fillY = y;
            int fillX = x;
            ScaledGraphics fillGraphics = graphics;
            graphics.setColor(-11646386);
            fillGraphics.fillRect(fillX, fillY, fillWidth, fillHeight);
        } else {
            // The framed style draws a scroll frame; the unframed style uses a flat fill. A null
            // item leaves the pane empty.
            WidgetRenderer.drawScrollFrame(graphics, x, y, width, height, (byte)1, panelHeight / iconSize, iconSize, true);
        }
        if(item == null) {
            return;
        }
        graphics.setClip(x, y, width, height);
        int textOffset = 0;
        // Layouts other than 1 draw the item's title at the top, shifted by alertScrollOffset, and
        // start the rows one line plus 5 pixels lower.
        if(layoutMode != 1) {
            item.drawStack(graphics, x + 2 + alertScrollOffset, y + 2, 0);
            textOffset = GameCanvas.lineHeight + 5;
        }
        int rowY = y + textOffset;
        graphics.setClip(x, rowY, width, height - textOffset);
        graphics.translate(0, -detailScroll.curPos);
        for(int index = 0; index < item.infoList.size(); index++) {
            TextRow row = (TextRow)item.infoList.get(index);
            int rowX = x;
            // Icon rows anchor at the right edge for align 1, the centre for align 2, or the left
            // otherwise, and advance by the taller of the line height and the sprite frame height.
            if(row.mode == 1) {
                if(row.align == 1)
                    rowX = x + width;
                else
                if(row.align == 2)
                    rowX = x + width / 2;
                row.drawWithIcon(graphics, rowX, rowY);
                int lineHeight;
                if((lineHeight = GameCanvas.lineHeight) < row.sprite.frameHeight)
                    lineHeight = row.sprite.frameHeight;
                rowY += lineHeight;
            } else {
                int textX;
                if(row.align == 1)
                    textX = x + width;
                else
                    textX = x + 2;
                row.drawRow(graphics, textX, rowY, width);
                rowY += GameCanvas.lineHeight;
            }
        }

        GameCanvas.resetGraphics(graphics);
    }

    private void renderChildren(ScaledGraphics graphics, int layer) {
        for(int index = 0; index < children.size(); index++) {
            Projectile child;
            // Only effects whose hitCount is 0 are painted.
            if((child = (Projectile)children.get(index)).hitCount == 0)
                child.paint(graphics);
        }

    }

    public final void onPointerPress(int action, int param) {
        VectorList options;
        switch(action) {
        case -1: 
            // Returns to the parent screen by entering it with itself as the previous screen.
            GameCanvas.currentScreen.parent.enter(GameCanvas.currentScreen.parent);
            break;

        case 1:
            options = buildButtons();
            GameCanvas.popupMenu.open(options, 2, Strings.options, true);
            break;

        // Apply requires both a selection and an owner, while Use checks only the selection; both
        // send the owner's subId followed by the selected item's subId.
        case 2:
            if(selectedItem != null && owner != null)
                ServerCommands.getInstance().sendEnchantStone(owner.subId, selectedItem.subId);
            break;

        case 3:
            if(selectedItem != null)
                ServerCommands.getInstance().sendEnchantStone(owner.subId, selectedItem.subId);
            break;
        }
        super.onPointerPress(action, param);
    }
}
