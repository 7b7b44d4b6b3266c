/*
 * Builds and draws a popup made of a bordered grid box, a column of tab rows to its left and a
 * side panel to its right that shows either a quest tooltip or an item's details. The constructor
 * works out all of the layout from the screen size and sprite sizes and stores it in static
 * fields, so every instance shares one geometry and each new instance rewrites it. drawList paints
 * the grid and tabs. drawTooltip and drawDetail paint the panel, shifted by the scroll pane
 * position and by auto-scroll counters. scrollTitle and scrollTooltip move those counters forward
 * once per call, and resetTimers restarts them. A lazily made singleton holds the timers that
 * resetTimer and tickIdle reset or delay.
 */
package unnamed;

import com.team.supertictactoe.Config;

public class ListMenu extends WidgetRenderer {

    public byte holdState;
    /**
     * Icon frame for this entry's tab; drawList shifts it left by 4, so frame 2 reads the 16-pixel
     * strip at source y 32 of sprites[5].
     */
    public byte frame = 0;
    public int selection = -1;
    /**
     * Shown in the title bar while this entry is the selected row in drawList.
     */
    public String title = "";
    /**
     * Created on first use by getInstance; resetTimer and tickIdle change its timers, not the
     * caller's.
     */
    private static ListMenu instance;
    // The border rect of the popup control
    public static int boxX;
    public static int boxY;
    public static int boxWidth;
    public static int boxHeight;
    /**
     * The grid area inside the border; the border adds the height of sprites[2] on every side.
     */
    public static int contentX;
    public static int contentY;
    public static int contentWidth;
    public static int contentHeight;
    public static int headerHeight;
    /**
     * Rectangle of the side panel that holds the scroll pane and the tooltip or detail text.
     */
    public static int innerX;
    public static int innerY;
    public static int innerWidth;
    public static int innerHeight;
    public static int iconWidth;
    /**
     * The constructor clamps this to 20..32, so the initial 16 does not survive construction.
     */
    public static int columnWidth = 16;
    public int slot;
    public Button overlay;
    /**
     * Shared button with id 0; onPointerPress treats id 0 as leaving the tab screen.
     */
    public static Button scrollbar;
    /**
     * Grid cells across: 6 when the screen is more than 20 wider than the reference width, else 5.
     */
    public static byte shortRows;
    /**
     * Grid cells down, from 4 to 8, growing with extra screen height.
     */
    public static byte tallRows;
    public static byte padding;
    /**
     * While false, both draw methods skip everything and tickIdle counts ticks towards showing the
     * panel again.
     */
    private boolean visible = true;
    /**
     * False on small screens; an undocked panel may be moved with setPosition and uses the plain
     * drawFrame border.
     */
    private boolean docked = true;
    /**
     * Marked entries get an animated rowTiles overlay on their tab.
     */
    public boolean marked = false;

    private byte idleTicks2 = 0;
    /**
     * Number of tickIdle calls a hidden panel waits before it shows again; the constructor sets it
     * to 40.
     */
    public static byte dismissDelay = 0;

    public ScrollPane listView;

    /**
     * Must be assigned before a ListMenu is built on pointer devices, because the constructor
     * reads its frame size there.
     */
    public static TileSprite cursor;
    /**
     * Static, so it keeps the last selected title when no row in the list is selected.
     */
    private static String hoverText = "";
    /**
     * downCount/upCount are negative pixel offsets for the tooltip text and the detail title;
     * strikes count calls spent at full scroll; deadlines hold scrolling back until they pass.
     */
    private int downCount;
    private int downStrikes;
    private int upStrikes;
    private int upCount;
    private long downDeadline;
    private long upDeadline;

    /**
     * 3 on large screens with pointer input, 2 otherwise.
     */
    public static int scale = !GameCanvas.smallScreen && GameCanvas.hasPointerEvents ? 3 : 2;

    //===========Static Control (Singleton)==============
    private static ListMenu getInstance() {
        if (instance == null) {
            instance = new ListMenu();
        }
        return instance;
    }

    /**
     * Resets this panel and stops the scroll pane, then resets both timers of the singleton and
     * sets the current screen's state to 2.
     */
    public void resetTimer() {
        this.resetState();
        this.listView.velocity = 0;
        ListMenu.getInstance().resetTimers(0);
        MainScreen.setStateForCurrent((byte) 2);
    }

    public void onEnter() {}

    public ListMenu(){
        // Example: a screen 30 wider than the reference gives 6 cells across.
        if (Config.screenWidth - GameCanvas.referenceWidth > 20) {
            shortRows = 6;
        } else {
            shortRows = 5;
        }
        if (Config.screenHeight - GameCanvas.referenceHeight > 45) {
            // Example: 105 extra pixels of height gives (105-45)/20+4 = 7 rows; the cap below
            // holds it at 8.
            tallRows = (byte) ((Config.screenHeight - GameCanvas.referenceHeight - 45) / 20 + 4);
        } else {
            tallRows = 4;
        }
        if (tallRows > 8) {
            tallRows = 8;
        }
        padding = 2; //padding between each cell.
        iconWidth =  GameImage.getScaledWidth(sprites[4].image);
        // Cells are square, so the height also uses the icon width. With 6 cells, padding 2 and a
        // 20-pixel icon this gives 7*2+120 = 134.
        contentWidth = (shortRows + 1) * padding + shortRows *GameImage.getScaledWidth(sprites[4].image);
        contentHeight = (tallRows + 1) * padding + tallRows *GameImage.getScaledWidth(sprites[4].image);
        headerHeight = GameImage.getScaledHeight(sprites[10].image) +GameImage.getScaledHeight(sprites[3].image);
        if (!GameCanvas.smallScreen) {
            // Example: 60 extra pixels of width gives a 125-pixel panel, capped at the grid width.
            innerWidth = (Config.screenWidth - GameCanvas.referenceWidth - 20) + 85;
            if(innerWidth > contentWidth){
              innerWidth = contentWidth;
            }
        } else {
            this.docked = false;
        }
        
        innerHeight = contentHeight;
        // When docked, the grid moves left by half the panel width, so grid and panel are centred
        // together.
        int offsetWidth = this.docked ? innerWidth / 2 : 0;
        contentX = Config.halfWidth - contentWidth / 2 - offsetWidth + 2;
        contentY = Config.halfHeight - contentHeight / 2 + headerHeight / 2;
        // Keeps the box below the screen top once the header offset would push it off.
        if (contentY <= 0) {
            contentY = GameImage.getScaledHeight(sprites[2].image);
        }
        
        //the boxX, boxY are the border coordinates.
        boxX = contentX - GameImage.getScaledHeight(sprites[2].image);
        boxY = contentY - GameImage.getScaledHeight(sprites[2].image);
        boxWidth = contentWidth + 2 * GameImage.getScaledHeight(sprites[2].image);
        boxHeight = contentHeight+ 2 * GameImage.getScaledHeight(sprites[2].image);
        
        // Lifts the box so its bottom clears the button bar plus 5 pixels; boxY is then worked out
        // again from the new contentY.
        if(boxY + boxHeight > Config.screenHeight - Button.defaultHeight){
          contentY = contentY - (boxY+boxHeight - (Config.screenHeight - Button.defaultHeight)) - 5;
          boxY = contentY - GameImage.getScaledHeight(sprites[2].image);
        }
        
        
        // Both branches put the panel to the right of the border with a gap the height of
        // sprites[3]; the undocked panel gets a width equal to contentHeight.
        if (this.docked) {
            innerX = contentX + contentWidth + 2 * GameImage.getScaledHeight(sprites[2].image) +  GameImage.getScaledHeight(sprites[3].image); 
            innerY = contentY;
        } else {
            innerX = contentX + contentWidth  + 2 * GameImage.getScaledHeight(sprites[2].image) +  GameImage.getScaledHeight(sprites[3].image);
            innerY = contentY;
            innerWidth = contentHeight;
            
        }
        dismissDelay = 40;
        // The pane starts one text line plus 5 pixels below the panel top, leaving room for the
        // title row that drawDetail draws.
        this.listView = new ScrollPane(innerX, innerY + GameCanvas.lineHeight + 5, innerWidth, 
                innerHeight - (GameCanvas.lineHeight + 5), 0, 0, 35, true);
        
        scrollbar = new Button(Strings.closeText, 0, this);
        if (GameCanvas.hasPointerEvents) {
            // Places the close icon at the box's top-right corner, just above the border.
            int x1 = boxX + boxWidth-cursor.frameWidth;
            int y1 = boxY -cursor.frameHeight - 1;
            scrollbar.setIconLabel(x1, y1, Strings.closeText, cursor, 2, 0);
        } else {
            midPanel = scrollbar;
        }
        overlay = new Button(Strings.moreText, 1, this);
        // Makes the tab column as wide as the left margin, keeps 5 pixels clear, then clamps to
        // 20..32. Example: boxX 40 gives 40, then 35, then 32.
        if(boxX > 16){
          columnWidth = boxX;
        }
        
        if(boxX-columnWidth < 5){
          columnWidth = boxX - 5;
        }
        if(columnWidth > 32){
          columnWidth = 32;
        }
        if(columnWidth < 20){
          columnWidth = 20;
        }
 }

    public final void scrollToRow(int x, int y) {
        // Example: x 0, y 10 and lineHeight 14 give 145; with contentHeight 134 the pane moves to
        // 11.
        int index = x + y * GameCanvas.lineHeight + 5;
        index -= contentHeight;
        this.listView.setPosition(index);
        this.listView.velocity = 0;
    }

    public void onStep(int x){}

    //==============ListMenu Control Rendering Phase=============
   public  static void drawList(ScaledGraphics g2, VectorList rows,int selectIdx, int h2){  
        // Paints the grid, then the tabs, each 15 pixels below the last from boxY+5, scrolled up
        // by h2 and clipped to the tab column.
        WidgetRenderer.drawScrollFrame(g2,contentX, contentY, contentWidth, contentHeight, (byte) 0, shortRows, iconWidth + padding, true);
        // clip to the tab column left of the box
        g2.setClip(boxX-columnWidth, contentY, columnWidth+2, contentHeight);
        
        g2.translate(0, -h2);
        //render rows;
        int maxExtendIdx = (columnWidth - 8 -4)%5 == 0 ? (columnWidth - 8 -4)/5 : (columnWidth - 8 -4)/5 + 1;
       for(int rowIdx = 0; rowIdx < rows.size(); rowIdx++){
           
          ListMenu listItem = (ListMenu) rows.get(rowIdx);
          // The selected tab uses the top half of sprites[0] and ends 2 pixels further right, into
          // the box; other tabs use source y 16.
          if(selectIdx ==rowIdx){
              for(int i = 0; i < maxExtendIdx; i++){
                 // The last slice is drawn at a fixed place beside the box, so tabs end flush
                 // whatever the column width.
                 if(i == maxExtendIdx-1){
                   g2.drawRegion(sprites[0], 8, 0, 7, 16, 0, boxX - 4-5, boxY + rowIdx*15+5, 0);
                     continue;
                 }
                 g2.drawRegion(sprites[0], 8, 0, 5, 16, 0, boxX - columnWidth+8 + i*5, boxY + rowIdx*15+5, 0);
              }   
           //draw the left border.
           g2.drawRegion(sprites[0], 0, 0, 8, 16, 0, boxX - columnWidth, boxY + rowIdx*15+5, 0);
           g2.drawRegion(sprites[0], 13, 0, 4, 16, 0, boxX - 4 + 2, boxY + rowIdx*15+5, 0);
           hoverText = listItem.title; 
          }else{
                for(int i = 0; i < maxExtendIdx; i++){
                 if(i == maxExtendIdx-1){
                   g2.drawRegion(sprites[0], 8, 16, 5, 16, 0, boxX - 4-5, boxY + rowIdx*15+5, 0);
                     continue;
                 }
                 g2.drawRegion(sprites[0], 8, 16, 5, 16, 0, boxX - columnWidth+8 + i*5, boxY + rowIdx*15+5, 0);
              }   
           
            
           //draw the left border.
           g2.drawRegion(sprites[0], 0, 16, 8, 16, 0, boxX - columnWidth, boxY + rowIdx*15+5, 0);
           g2.drawRegion(sprites[0], 13, 16, 4, 16, 0, boxX - 4, boxY + rowIdx*15+5, 0);
          }
          // The tab icon is centred in the column and sits 1 pixel right of the centre.
          g2.drawRegion(sprites[5], 0, listItem.frame << 4, 14, 16, 0, boxX - columnWidth/2 + 1, boxY+rowIdx*15+5, 17);
          if(listItem.marked){
                // Moves to the next animation frame every 6 frames and wraps at frameCount.
                WidgetRenderer.rowTiles.drawFrameAt(GameCanvas.frameCounter / 6 % WidgetRenderer.rowTiles.frameCount, boxX - 5, boxY + rowIdx * 15+7, 0, 17, g2);
          }
       }
        // Clears the tab clip and translation so the title bar and close icon draw across the full
        // box.
        GameCanvas.resetGraphics(g2);
        // draw the title box
        
        WidgetRenderer.drawTitledBar(g2, boxX, boxY, boxWidth, ListMenu.hoverText, 0);
        if (GameCanvas.hasPointerEvents) {
            ListMenu.scrollbar.drawIconState(g2, ListMenu.scrollbar.posX, ListMenu.scrollbar.posY, 1);
        }
      
}

    
    public void onRefresh() {
    }

    /**
     * Draws the panel border, then, when there is a tab and the state is not 0, its corner icon,
     * text lines, item grid and extra item grid, all moved by listView.curPos and downCount.
     */
    public final void drawTooltip(ScaledGraphics g, Quest tab, int x, int y) {
        if (this.visible) {
            int width = innerWidth;
            int height = innerHeight;
            GameCanvas.resetGraphics(g);
            if (!this.docked) {  
                drawFrame(g, x - 1, y - 2, width + 2, height + 4);
            } else {
                drawScrollFrame(g, x, y, width, height, (byte) 1, tallRows, iconWidth + padding, true);
            }

            if (tab != null && !MainScreen.isStateForCurrent((byte) 0)) {
                g.setClip(x, y, width, height);
                if (tab.questType == 1) {
                    g.drawRegion(dropSprite, 0, 0, dropSprite.getScaledWidth(), dropSprite.getScaledHeight(), 1, x + width - dropSprite.getScaledWidth(), y + 1, 0);
                } else {
                    stripTiles.drawFrameSimple(tab.resetTimer(), x + width - stripTiles.frameWidth, y + 1, 1, g);
                }

                int top = y + 2;
                g.setClip(x, top, width, height - 2);
                // Clip first, then translate, so scrolled content stays within the panel.
                g.translate(0, -this.listView.curPos);

                for (int line = 0; line < tab.lines.length; ++line) {
                    getFont(0, 0).drawString(g, tab.lines[line], x + 2, top + line * GameCanvas.lineHeight + this.downCount, 0);
                }

                if (tab.vecItem != null && tab.vecItem.size() > 0) {
                    // The item grid starts 5 pixels below the last text line and scrolls with it
                    // through downCount.
                    int itemsY = top + tab.lines.length * GameCanvas.lineHeight + 5 + this.downCount;
                    
                    int[][] cells = null;
                    if (tab.vecItem.size() > 0) {
                        int cellSize = sprites[4].getScaledWidth() + 5;
                        // Cells are icon width plus 5 wide, at least one per row. Example: width
                        // 125 and cell 25 give 5 columns, so cell 7 sits at column 2, row 1.
                        int columns = width / cellSize;
                        if (columns <= 0) {
                            columns = 1;
                        }

                        cells = PairArrayFactory.create(tab.vecItem.size(), 2);

                        for (int cell = 0; cell < cells.length; ++cell) {
                            cells[cell][0] = x + 2 + cell % columns * cellSize;
                            cells[cell][1] = itemsY + cell / columns * cellSize;
                        }
                    }

                    for (int idx = 0; idx < tab.vecItem.size(); ++idx) {
                        Item item;
                        // Null items are skipped but keep their cells, so later items do not move
                        // up.
                        if ((item = (Item) tab.vecItem.get(idx)) != null) {
                            int cellX = cells[idx][0];
                            int cellY = cells[idx][1];
                            item.draw(g, cellX, cellY, GameImage.getScaledWidth(sprites[4].image), true, false);
                            g.drawImage(sprites[4], cellX, cellY, 0);
                        }
                    }
                }

                if (tab.vecMaybeItem != null && tab.vecMaybeItem.size() > 0) {
                    // The extra items label goes below the first grid, using the grid height from
                    // tab.calcListHeight.
                    int labelY = top + tab.lines.length * GameCanvas.lineHeight + 5 + this.downCount + tab.calcListHeight( innerWidth, false);
                    getFont(0, 0).drawString(g, Strings.extraItemsLabel, x + 2, labelY, 0);
                    int extrasY = labelY + GameCanvas.lineHeight + 5;
                    int[][] cells = null;
                    if (tab.vecMaybeItem.size() > 0) {
                        int cellSize = sprites[4].getScaledWidth() + 5;
                        int columns = width / cellSize;
                        if (columns <= 0) {
                            columns = 1;
                        }

                        cells = PairArrayFactory.create(tab.vecMaybeItem.size(), 2);

                        for (int cell = 0; cell < cells.length; ++cell) {
                            cells[cell][0] = x + 2 + cell % columns * cellSize;
                            cells[cell][1] = extrasY + cell / columns * cellSize;
                        }
                    }

                    for (int idx = 0; idx < tab.vecMaybeItem.size(); ++idx) {
                        Item extra;
                        if ((extra = (Item) tab.vecMaybeItem.get(idx)) != null) {
                            int cellX = cells[idx][0];
                            int cellY = cells[idx][1];
                            extra.draw(g, cellX, cellY, GameImage.getScaledWidth(sprites[4].image), true, false);

                            g.drawImage(sprites[4], cellX, cellY, 0);

                        }
                    }
                }

                // Clears the clip and translation set for the content.
                GameCanvas.resetGraphics(g);
            }
        }
    }

    /**
     * Draws the panel border and, when there is an item and the state is not 0, its name stack
     * moved by upCount, then its infoList rows under a clip that leaves the title row fixed.
     */
    public final void drawDetail(ScaledGraphics g, Item item, VectorList list, int x, int y) {
        if (this.visible) {
            int width = innerWidth;
            int height = innerHeight;
            GameCanvas.resetGraphics(g);
            if (!this.docked) {
                drawFrame(g, x - 1, y - 2, width + 2, height + 4);
            } else {
                drawScrollFrame(g, x, y, width, height, (byte) 1, tallRows, iconWidth + padding, true);
            }

            if (item != null && !MainScreen.isStateForCurrent((byte) 0)) {
                g.setClip(x + 1, y, width - 2, height);
                item.drawStack(g, x + 2 + this.upCount, y + 2, 0);
                int rowY = y + GameCanvas.lineHeight + 5;
                g.setClip(x, rowY, width, height - GameCanvas.lineHeight - 5);
                g.translate(0, -this.listView.curPos);

                for (int idx = 0; idx < item.infoList.size(); ++idx) {
                    TextRow info = (TextRow) item.infoList.get(idx);
                    int lineX = x;
                    // Mode 1 rows have an icon: align 1 sets the right edge, 2 the centre,
                    // anything else the left edge, and the row height grows to the icon's frame
                    // height when that is taller.
                    if (info.mode == 1) {
                        if (info.align == 1) {
                            lineX = x + width - 1;
                        } else if (info.align == 2) {
                            lineX = x + width / 2;
                        }

                        info.drawWithIcon(g, lineX, rowY + this.downCount);
                        int rowHeight = GameCanvas.lineHeight;
                        if (rowHeight < info.sprite.frameHeight) {
                            rowHeight = info.sprite.frameHeight;
                        }

                        rowY = rowY + rowHeight;
                    } else {
                        // Text rows: align 1 anchors at the right edge, anything else 2 pixels in
                        // from the left; each row takes one lineHeight.
                        if (info.align == 1) {
                            lineX = x + width - 1;
                        } else {
                            lineX = x + 2;
                        }

                        info.drawRow(g, lineX, rowY + this.downCount, width);
                        rowY = rowY + GameCanvas.lineHeight;
                    }
                }
            }
        }
    }

    // Scrolls the detail title left while it is wider than the panel.
    public final void scrollTitle(Item item) {
        int titleWidth;
        // The title width is the badge widths (each less 1) plus the name width plus 5.
        if (this.visible && (titleWidth = item.slotCount * (badgeSprite.getScaledWidth() - 1) + getFont(item.icon, 1).stringWidth(item.name) + 5) > innerWidth) {
            // Example: a 150-pixel title in a 125-pixel panel scrolls 25 pixels, one per call once
            // upDeadline has passed, then holds for 41 calls before resetTimers(2) jumps back and
            // pauses again.
            int overflow = GameUtils.abs(titleWidth - innerWidth);
            if (GameUtils.abs(this.upCount) < overflow) {
                if (this.upDeadline - GameCanvas.lastTickTime < 0L) {
                    this.upCount--;
                    return;
                }
            } else {
                this.upStrikes++;
                if (this.upStrikes > 40) {
                    this.resetTimers(2);
                }
            }
        }
    }

    // Scrolls the tooltip text up while it is taller than the view.
    public final void scrollTooltip(int textHeight, int viewHeight) {
        // Runs only without pointer input or when undocked; otherwise the scroll pane is dragged
        // instead. It holds for 51 calls at the end before restarting.
        if (this.visible && (!GameCanvas.hasPointerEvents || !this.docked) && textHeight > viewHeight) {
            int overflow = GameUtils.abs(textHeight - viewHeight);
            if (GameUtils.abs(this.downCount) < overflow) {
                if (this.downDeadline - GameCanvas.lastTickTime < 0L) {
                    this.downCount--;
                    return;
                }
            } else {
                this.downStrikes++;
                if (this.downStrikes > 50) {
                    this.resetTimers(1);
                }
            }
        }
    }

    // 1 resets the tooltip scroll, 2 the title scroll, anything else both.
    public final void resetTimers(int which) {
        // The new deadline is 2000 past lastTickTime, so scrolling pauses at the start before it
        // moves.
        if (which == 1) {
            this.downCount = 0;
            this.downStrikes = 0;
            this.downDeadline = GameCanvas.lastTickTime + 2000L;
            return;
        }
        if (which == 2) {
            this.upCount = 0;
            this.upStrikes = 0;
            this.upDeadline = GameCanvas.lastTickTime + 2000L;
            return;
        }
        this.downCount = 0;
        this.upCount = 0;
        this.downStrikes = 0;
        this.upStrikes = 0;
        this.upDeadline = this.downDeadline = GameCanvas.lastTickTime + 2000L;
    }

    public void onUpdate() {
    }

    // ==============ListMenu Control Rendering Phase (end)==============
    private static void drawFrame(ScaledGraphics g, int x, int y, int w, int h) {
        // Fills the inside, then draws four corners from sprites[13], whose quarters stacked top
        // to bottom are top-left, top-right, bottom-right and bottom-left.
        g.setColor(-11646386);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
        g.drawRegion(sprites[13], 0, 0, GameImage.getScaledWidth(sprites[13].image), GameImage.getScaledHeight(sprites[13].image)/4, 0, x, y, 0);
        g.drawRegion(sprites[13], 0, 1 * GameImage.getScaledHeight(sprites[13].image)/4, GameImage.getScaledWidth(sprites[13].image), 
             GameImage.getScaledHeight(sprites[13].image)/4, 0, x + w - GameImage.getScaledWidth(sprites[13].image), y, 0);
        g.drawRegion(sprites[13], 0, 2 * GameImage.getScaledHeight(sprites[13].image)/4, GameImage.getScaledWidth(sprites[13].image), 
             GameImage.getScaledHeight(sprites[13].image)/4, 0, x + w - GameImage.getScaledWidth(sprites[13].image), y + h - GameImage.getScaledHeight(sprites[13].image)/4, 0);
        g.drawRegion(sprites[13], 0, 3 * GameImage.getScaledHeight(sprites[13].image)/4, GameImage.getScaledWidth(sprites[13].image), 
             GameImage.getScaledHeight(sprites[13].image)/4, 0, x, y + h - GameImage.getScaledHeight(sprites[13].image)/4, 0);
        
        // Outer edge lines stop 2 pixels short of each corner; then a lighter top-left inner line
        // and a darker bottom-right inner line give a bevel.
        g.setColor(-14671840);
        g.fillRect(x + 2, y, w - 4, 1);
        g.fillRect(x + 2, y + h - 1, w - 4, 1);
        g.fillRect(x, y + 2, 1, h - 4);
        g.fillRect(x + w - 1, y + 2, 1, h - 4);
        g.setColor(-8948105);
        g.fillRect(x + 4, y + 1, w - 8, 1);
        g.fillRect(x + 1, y + 4, 1, h - 8);
        g.setColor(-12311500);
        g.fillRect(x + 4, y + h - 2, w - 8, 1);
        g.fillRect(x + w - 2, y + 4, 1, h - 8);
    }
    
    public void render(ScaledGraphics g){
      super.render(g);
    }
    
    public void update(){
      super.update();
     // Moves the scroll pane's position by its velocity once per update.
     listView.stepPhysics();
    }

    
 
    public void processInput(){
      super.processInput();
    }
    
    public void updatePanels(){
        super.updatePanels();
        // Drags anywhere in the panel's column, at any height, scroll the pane.
        if (GameCanvas.isPointerIn(innerX, 0, innerWidth, Config.screenHeight, 0)) {
            this.listView.updateTouch();
        }
        ListMenu.scrollbar.update();
        
    }

    public final void resetState() {
        // Undocked panels start hidden until tickIdle has waited dismissDelay ticks.
        if (this.docked) {
            this.visible = true;
        } else {
            this.visible = false;
        }
        this.idleTicks2 = 0;
        this.listView.curPos = 0;
        // Puts the scroll position and both auto-scroll timers back to the start.
        this.resetTimers(0); 
        this.onUpdate();
        
    }

    public final void tickIdle() {
        
        if (!this.visible) {
            // While hidden, the singleton's tooltip deadline keeps moving forward, so text does
            // not scroll until 2000 after the panel shows.
            this.idleTicks2++;
            if (this.idleTicks2 >= dismissDelay) {
                this.visible = true;
                this.onDismiss();
            }
            ((ListMenu) ListMenu.getInstance()).downDeadline = GameCanvas.lastTickTime + 2000L;
            return;
        }
        idleTicks2 = 0;
    }

   
    public void onDetach(VectorList list){
        this.topPanel = null;
        this.bottomPanel = null;
        this.midPanel = null;
    }
    public void onDismiss() { }

    /**
     * Ignored when docked. The left clamp comes after the right one, so a panel wider than the
     * screen less 16 is pinned at x 8. Example: screen 240, panel 134, x 200 gives 98.
     */
    public final void setPosition(int x, int y) {
       if(docked){
         return;
       }
       innerX = x;
       if(innerX+innerWidth > Config.screenWidth-8){
         innerX = (Config.screenWidth -innerWidth) - 8;
       }
       
       if(innerX < 8){
          innerX = 8;
       }
     
       innerY = y;
       
       // The top stays below the status bar; the bottom check runs second, so it wins when the
       // panel is too tall for both.
       if(innerY < GameCanvas.statusBarHeight){
          innerY = GameCanvas.statusBarHeight;
       }
       
       if(innerY + innerHeight > Config.screenHeight - GameCanvas.statusBarHeight-20){
          innerY = (Config.screenHeight - GameCanvas.statusBarHeight-20) - innerHeight ;
       }
    }

   
    public static void drawMarker(ScaledGraphics g1, int index, int x, int y, int clipTop, int clipHeight, int inset, int scrollY) {
        // A negative index means there is no marker.
        if (index < 0) {
            return;
        }

        GameCanvas.resetGraphics(g1);
        
        // Skips a marker whose scrolled y lies outside the clip band from clipTop to
        // clipTop+clipHeight.
        if(y - scrollY < clipTop){
          return;
        }
        
        if(y - scrollY > clipTop + clipHeight){
          return;
        }
        
        byte bounce;
        // Shifts the icon 1 pixel down and right on one frame in seven (frameCounter % 7 == 6).
        bounce = (byte) (GameCanvas.frameCounter % 7 > 5 ? 1 : 0);
        g1.drawImage(iconSprite, x - inset + bounce + 5, y - inset + bounce + 5 - scrollY, 0);
    }

   

    @Override
    public void onPointerPress(int id, int value) {
        // Id 0 is the close button: it returns from whichever tab screen is current to its parent,
        // sets state 2, then lets the base class handle the press.
        switch (id) {
            case 0:
                if (GameCanvas.currentScreen == GameCanvas.tabScreen) {
                    GameCanvas.tabScreen.parent.enter(GameCanvas.tabScreen.parent);
                }

                if (GameCanvas.currentScreen == GameCanvas.tabScreenB) {
                    GameCanvas.tabScreenB.parent.enter(GameCanvas.tabScreenB.parent);
                }

                if (GameCanvas.currentScreen == GameCanvas.tabScreenC) {
                    GameCanvas.tabScreenC.parent.enter(GameCanvas.tabScreenC.parent);
                }

                MainScreen.setStateForCurrent((byte) 2);
                break;
        }

        super.onPointerPress(id, value);
    }

    public static Button drawAligned(int x, int y, int width, int offsetY, int extraWidth, Button button, int align, int count, int mode) {
        int top = y + offsetY;
        boolean small = GameCanvas.smallScreen;
        // With fewer than 3 buttons on a small screen, and mode not 1, buttons sit in fixed slots
        // (defaultWidth+3) apart: the shift binds after the addition, so a 40-pixel width puts
        // align 2 at x+86.
        if(count < 3){
          if (align == 0) {
            button.setTextButton(x, top, Button.defaultWidth, Button.defaultHeight, button.text);
          } else if (align == 2) {
            int left = small && mode != 1 ? x + (Button.defaultWidth + 3 << 1) : x + width - Button.defaultWidth;
            button.setTextButton(left, top, Button.defaultWidth, Button.defaultHeight, button.text);
          } else if (align == 1) {
            int left = small && mode != 1 ? x + Button.defaultWidth + 3 : x + (width - Button.defaultWidth) / 2;
            button.setTextButton(left, top, Button.defaultWidth, Button.defaultHeight, button.text);
          }
        }else {
          // With 3 or more buttons, right alignment uses width plus extraWidth plus 12, and
          // centring uses half that offset; other align values leave the button unchanged.
          if(align == 0){
            button.setTextButton(x, top, Button.defaultWidth, Button.defaultHeight, button.text);
          }else if(align == 2){
             button.setTextButton(x+width+extraWidth-Button.defaultWidth+12, top, Button.defaultWidth, Button.defaultHeight, button.text);
          }else if(align == 1){
            button.setTextButton(x+(width+extraWidth-Button.defaultWidth+12)/2, top, Button.defaultWidth, Button.defaultHeight, button.text);
          }
          
        }
        return button;
    }


    
}
