/*
 * Represents one item: its stats, how it draws itself in an inventory cell, and the text lines
 * that describe it. draw paints a sprite or placeholder icon, an optional hover fill, a frame
 * corner, a job-mismatch strip, the count or name, and, for kind 3, animated dots running round
 * the cell border. The add methods append TextRow lines to infoList and keep height in step with
 * the row count. Those methods index the static typeTable and effectTable, so readTypes and
 * readEffects must have filled them first. Static helpers find, remove and sort Items in a
 * VectorList.
 */
package unnamed;

import java.io.DataInputStream;

public class Item {
  public byte kind;
  public byte level;
  public byte     icon;
  /**
   * Number of tiles drawStack draws before the label.
   */
  public byte slotCount;
  public byte     flags;
  /**
   * findItem matches on id, while findItemBySub and removeMatching match on subId; hotbar clearing
   * in removeMatching compares id.
   */
  public short id, subId;
  public short countDelta;
  public int   turns;
  /**
   * draw shows this number only when it is at least 2, or at least 0 when hasBonusSlot is set.
   */
  public short count;
  public short rank;
  public int bonus;
  public short attack, defense;
  public short duration;
  public short progress, maxProgress;
  public byte group;
  public byte variant;

  public String       name = "";
  public String description = "";
  public String detail      = "";
  public String label     = "";
  /**
   * Holds the TextRow lines built by the add methods; height is derived from its size.
   */
  public VectorList infoList = new VectorList("vecInfo");

  public static ValueMap typeCache  = new ValueMap();
  public static ValueMap effectCache  = new ValueMap();
  public static ValueMap lineCache  = new ValueMap();

  static {
    new ValueMap();
  }

  /**
   * Edge lengths in pixels of the six dots in each drawSegments train, leading dot first; each
   * size also sets the inset that keeps the dot inside the cell.
   */
  private int[] sizes = {2,1,1,1,1, 1};

  /**
   * Passed to ResourceLoader.load when getSprite has no context to wrap.
   */
  public short target = -1;
  public short effect;

    /**
     * Stored by setLists only; addDetails and addPlainDetails take their lists as parameters
     * instead.
     */
    public ItemEntry[]   iTypes;
    public ItemData[] iEffects;
    public ItemEntry[]    extraTypes;

  public boolean dirty;

  /**
   * Pixel height of the info list, set by updateHeight to row count times line height; it stays 40
   * until the first row is added.
   */
  public int height = 40;
  public GameImage context;
  public boolean hasBonusSlot;
    public boolean hidden;
  public boolean plainMode = false;
  public boolean locked = false;
  public int extra;
  public int reserved;
  public int spare;


  public Item() {}
  public Item(byte kind, short id, short subId) {
    this.kind = kind;
    this.id = id;
    this.subId = subId;
  }
  
  /**
   * Once this is set, getSprite wraps the context in a new StateTimer instead of loading a
   * resource.
   */
  public final void setContext(GameImage context) { this.context = context; }

  /**
   * Only kind 5 yields a sprite; every other kind returns null, so draw falls back to the
   * placeholder icon. A failed load prints its stack trace and also returns null.
   */
  public StateTimer getSprite() {
    StateTimer fSprite = null;
    if(kind ==5) {
      try {
        if(context == null) {
          fSprite = ResourceLoader.load((byte)2, target, ResourceLoader.activeSet);
        }
        else fSprite =  new StateTimer(context);
      } catch(Exception e) {e.printStackTrace();}
    }
    return fSprite;
  }

    public final void drawStack(ScaledGraphics g, int x, int y, int cellSize) {
    // Each tile is drawn one pixel narrower than its frame so neighbours overlap; with frameWidth
    // 9, tiles land at x, x+8 and x+16, and for slotCount 3 the label starts at x+25. The loop
    // counter shadows the icon field, so this.icon picks the same frame for every tile.
    int overlap = WidgetRenderer.topTiles.frameWidth-1;
    for(int icon = 0; icon < slotCount; icon++)
      WidgetRenderer.topTiles.drawFrameSimple(this.icon, x+(icon*overlap),y+1, 0, g);
    WidgetRenderer.getFont(this.icon, 1).drawString(g, label, x+1+(slotCount*overlap), y, cellSize);
  }

  public void draw(ScaledGraphics g, int x, int y, int cellSize, boolean hover, boolean textOnly) {
    String text = null;
    int centerX = x + (cellSize /2);
    int centerY = y + (cellSize /2);
    StateTimer spr = getSprite();

    // The coloured hover fill applies only to kind 3 items below level 5, and leaves a one-pixel
    // border.
    if(kind == 3 && hover && level < 5)   {
     g.setColor(WidgetRenderer.colorForState(icon));
     g.fillRect(x+1,y+1,cellSize-2,cellSize-2);
    }

     if(spr != null && spr.sprite != null)
       g.drawImage(spr.sprite, centerX, centerY, 3);
     else
       WidgetRenderer.drawIcon(g, -1, centerX, centerY);


    if(!hidden)  g.drawImage(WidgetRenderer.frameCorner, x +1, y+1, 0);
    // The strip tile sits one pixel in from the bottom-right corner and marks a kind 3 item whose
    // level 1 to 4 differs from the current map's jobType.
    if(kind == 3 && level > 0 && level < 5 && GameScreen2.currentMap != null &&  GameScreen2.currentMap.jobType != level) {
      WidgetRenderer.stripTiles.drawFrameSimple(1,x+(cellSize -WidgetRenderer.stripTiles.frameWidth-1), y+(cellSize -WidgetRenderer.stripTiles.frameHeight-1), 0, g);
    }

    if(textOnly) {
      // Kind 5 shows its name, placed lineHeight minus 4 pixels above the cell bottom.
      if(kind == 5)  Font.smallFont.drawString(g, name, x + cellSize-2, y+cellSize-GameCanvas.lineHeight+4, 1);
      else if(kind != 3) {
        // itemFilter is the lowest count that gets printed: 2 normally, so a single item shows no
        // number, but 0 with a bonus slot, where an empty count also draws the corner sprite at
        // the centre.
        int itemFilter=2;
        if(hasBonusSlot) {
          itemFilter = 0;
          if(count == 0) g.drawRegion(WidgetRenderer.cornerSprite, 0, 0,16,16, 0, centerX, centerY, 3);
        }
        if(count >= itemFilter)
          Font.smallFont.drawString(g, GameUtils.formatCount(count), x + cellSize-2, y+cellSize-GameCanvas.lineHeight+4, 1);
      }
    }

    // Even effect values draw two dot trains and odd values one; effect 4 gives depth 2.
    if(effect > 0 && kind == 3)
      drawSegments(x+1, y+1, cellSize-2, effect % 2 == 0 ? 2 : 1, WidgetRenderer.toTileType(effect), g);
  }

  // x offset of a point running clockwise around the border of a square of the given size
  private static int computeX(int time, int size, int inset) {
      int speed;
      // The remainder t of time by four sides walks the perimeter: along the top x equals t mod
      // size, down the right x is size minus inset, and along the bottom x runs back. With size 20
      // and inset 2, t 25 gives 18 and t 45 gives 20-5-2 = 13.
      if( 0 <= (speed = time%(size*4)) && speed  < size) return speed %size;
      else if(size <= speed && speed < size<<1) return size - inset;
      else if(size<<1 <= speed && speed < size*3) return size - (speed % size) - inset;
      return 0;
  }

  // y offset of a point running clockwise around the border of a square of the given size
  private static int computeY(int time, int size, int inset) {
      int speed;
      // y is 0 on the top edge, climbs down the right edge, holds at size minus inset on the
      // bottom, then runs back up the left edge; with size 20 and inset 2, t 65 gives 20-5-2 = 13.
      if( 0 <= (speed = time%(size*4)) && speed  < size) return 0;
      else if(size <= speed && speed < size<<1) return speed %size;
      else if(size<<1 <= speed && speed < size*3) return size - inset;
      return size - (speed % size) - inset;
  }

    /**
     * Each dot d in a train is placed 4 frames behind dot d-1, which leaves a fading tail. Trains
     * start at time offsets 0, two sides, one side and three sides, so depth 2 puts them on
     * opposite sides and depth 4 spaces them one side apart. If anything throws, the stack trace
     * is printed and the rest of the drawing is skipped.
     */
    public final void drawSegments(int x, int y, int cellSize, int depth, int colorId, ScaledGraphics g) {
    try{
      int cc=0;
      for(int d = 0; d < sizes.length; d++) {
          // The inset is sizes[d]/2+1 for the 2-pixel dot and 1 for the rest, which keeps each
          // dot's far edge inside the square on the right and bottom sides.
          int j = x + computeX(GameCanvas.frameCounter - (d<<2), cellSize, sizes[d]>1? sizes[d]/2 +1:1 );
          int m = y + computeY(GameCanvas.frameCounter - (d<<2), cellSize, sizes[d]>1? sizes[d]/2 +1:1 );
          g.setColor(WidgetRenderer.palette[colorId][d]);
          g.fillRect(j, m, sizes[d], sizes[d]);
        }

      // Second train, half the perimeter behind the first.
      if(depth > 1) {
        for(int d = 0; d < sizes.length; d++) {
            int j = x + computeX(GameCanvas.frameCounter - (cellSize<<1) - (d<<2), cellSize, sizes[d]>1? sizes[d]/2 +1:1 );
            int m = y + computeY(GameCanvas.frameCounter - (cellSize<<1) - (d<<2), cellSize, sizes[d]>1? sizes[d]/2 +1:1 );
            g.setColor(WidgetRenderer.palette[colorId][d]);
            g.fillRect(j, m, sizes[d], sizes[d]);
          }
      }
      // Third train, one side behind the first.
      if(depth > 2) {
        for(int d = 0; d < sizes.length; d++) {
            int j = x + computeX(GameCanvas.frameCounter - cellSize - (d<<2), cellSize, sizes[d]>1? sizes[d]/2 +1:1   );
            int m = y + computeY(GameCanvas.frameCounter - cellSize - (d<<2), cellSize, sizes[d]>1? sizes[d]/2 +1:1   );
            g.setColor(WidgetRenderer.palette[colorId][d]);
            g.fillRect(j, m, sizes[d], sizes[d]);
          }
      }

      // Fourth train, three sides behind the first.
      if(depth > 3)  {
          for(int d = 0; d < sizes.length; d++) {
            int j = x + computeX(GameCanvas.frameCounter - (cellSize*3) - (d<<2), cellSize, sizes[d]>1? sizes[d]/2 +1:1 );
            int m = y + computeY(GameCanvas.frameCounter - (cellSize*3) - (d<<2), cellSize, sizes[d]>1? sizes[d]/2 +1:1 );
            g.setColor(WidgetRenderer.palette[colorId][d]);
            g.fillRect(j, m, sizes[d], sizes[d]);
          }
      }
    } catch(Exception e) {e.printStackTrace();}

  }

  /**
   * The button reuses the sell button's text and command, with hess as its extra argument, and the
   * new dialog replaces whatever overlayDialog held.
   */
  public final void showDescription(int hess) {
    Button view = new Button(InputDialog.sellButton.text, InputDialog.sellButton.commandId, hess);
    GameCanvas.overlayDialog = GameCanvas.createDialog(Strings.itemInfoTitle + " " + name + " (" + Strings.pressLabel + " "+ Strings.keyLabel +")", view, true,
        Strings.closeLabel, 8);
  }

  /**
   * These hooks do nothing or return null in this class.
   */
  public void onSelect(byte context) {}
  public VectorList getSlots(byte category) { return null; }
  public VectorList getChildren(int wbutton) { return null; }
  public VectorList getList(byte infoContext) { return null; }

  /**
   * The item itself is never read; a null item gives null and any other gives a new empty list.
   */
  public static VectorList createInfoList(Item item) {
    VectorList itemList = new VectorList("main item getInfoSS");
    if(item == null) return null;

    return itemList;
  }

  /**
   * Removes every element whose kind and subId match, stepping d back after each removal so the
   * element shifted into slot d is still checked. With categoryF 0 it also resets the auto-potion
   * timer and zeroes the count on each hotbar slot holding an item of the same kind and id, then
   * retargets that HUD slot and marks the item dirty.
   */
  public static void removeMatching(byte obj, short id, VectorList objectList, byte categoryF) {
    Item match;
    for(int d = 0; d < objectList.size(); d++) {
      match =  (Item)objectList.get(d);
      if(match != null && match.kind == obj && match.subId == id) {
        if(categoryF == 0) {
         Player.resetAutoPotionTimer(match);
          Item item = match;

          if(item != null) {
            for(int k = 0; k < Player.hotbarSlots.length; k++) {
              if(Player.hotbarSlots[k].item != null && Player.hotbarSlots[k].item.kind == item.kind &&
                  Player.hotbarSlots[k].item.id == item.id) {
                Player.hotbarSlots[k].item.count = 0;
                InGameHud.slotPositions[k].setTarget(Player.hotbarSlots[k]);
                item.dirty = true;
              }
            } }
        }

        objectList.remove(match);
        d--;
      }
    }
  }


    /**
     * Returns the first element with matching kind and id, or null; a null element in the list
     * would throw.
     */
    public static Item findItem(byte obj, short id, VectorList objectList) {
    Item match;
    for(int v = 0; v < objectList.size(); v++) {
      match =  (Item)objectList.get(v);
      if(match.kind == obj && match.id == id) return match;
    }
      return null;
  }

  /**
   * Same as findItem but matches subId.
   */
  public static Item findItemBySub(byte kind, short subId, VectorList objectList) {
    Item match;
    for(int list = 0; list < objectList.size(); list++) {
      match =  (Item)objectList.get(list);
      if(match.kind == kind && match.subId == subId) return match;
    }
    return null;
  }

    /**
     * Indexed by addTypeLine's power and addTypes' entry col, so those values must be valid
     * indices.
     */
    public static ItemEntry[] typeTable;
  /**
   * A null reader only requests data set 2 from the server and returns, so this is called again
   * with the reply stream. The stream holds a short count followed by, per entry, a byte, two UTF
   * strings and two bytes. Success sets loadedFlags[2], and dataLoaded also saves the data
   * version. Any read error is swallowed, which can leave the table part-filled and the flag
   * unset.
   */
  public static void readTypes(DataInputStream lReader, boolean dataLoaded) {
    int d;
    if(lReader == null) {
      ServerCommands.getInstance().sendGetData((byte)2);
      return;
    }

    try {
      typeTable = new ItemEntry[lReader.readShort()];
      byte g;
      String s;
      String s2;
      byte b2;
      byte b3;
      for(d = 0; d < typeTable.length; d++) {
         g   = lReader.readByte();
         s  = lReader.readUTF();
         s2 = lReader.readUTF();
         b2 = lReader.readByte();
         b3 = lReader.readByte();
         typeTable[d] = new ItemEntry(g, s, s2, b2, b3);
      }
      ServerCommands.getInstance().loadedFlags[2] = true;
     if(dataLoaded) SettingsStore.saveShort(ServerCommands.dataVersion2, "verdataNameAttribute");
    } catch (Exception e) {}
  }

    public static ItemData[] effectTable;
  /**
   * Same scheme as readTypes for data set 10: a short count, then per entry a short id, a UTF
   * name, a level byte and a rank byte.
   */
  public static void readEffects( DataInputStream lReader, boolean dataLoaded) {
    int d;
    if(lReader == null) {
      ServerCommands.getInstance().sendGetData((byte)10);
      return;
    }

    try {
      effectTable = new ItemData[lReader.readShort()];
      short x;
      String name;
      byte level;
      byte rank;
      for(d= 0; d < effectTable.length; d++) {
        x = lReader.readShort();
        name = lReader.readUTF();
        level = lReader.readByte();
        rank = lReader.readByte();
        effectTable[d] = new ItemData(x, name, level, rank);
      }
      ServerCommands.getInstance().loadedFlags[10] = true;
      if(dataLoaded) SettingsStore.saveShort(ServerCommands.dataVersion10, "verdataEff");
    } catch (Exception Ex) {  }

  }

  /**
   * Format 0 prints the plain value; 1 and 10 treat it as tenths, 2 as hundredths, and append a
   * comma fraction only when it is non-zero. For example, 125 with format 1 gives 12,5%, -15 gives
   * -1,5%, 1200 with format 2 gives 12%, and 25 with format 10 gives 2,5s. Any other format gives
   * an empty string.
   */
  public static String formatValue(int value, byte format) {
    String s = "";
    if(format == 0)  s += value;
    else if(format == 1)
      s += (value/10) + (GameUtils.abs(value)%10 > 0? ("," + GameUtils.abs(value)%10) : "") +"%";
    else if(format == 2)  s += (value/100) + (GameUtils.abs(value)%100 > 0? ("," + GameUtils.abs(value)%100) : "") +"%";
    else if(format == 10) s += (value/10) + (GameUtils.abs(value)%10 > 0? ("," + GameUtils.abs(value)%10) : "") +"s";
    return s;
  }

  private static String getStatusName(byte status) {
      String s = "";
      // An out-of-range status gives an empty name, because the exception is swallowed.
      try{   s = Strings.statusNames[status]; } catch(Exception e) {}
      return s;
  }

  public final void addTypeLine(short power, int minLevel, int flag) {
    String prefix = "";
    String sPower = typeTable[power].name;

    prefix = sPower +" ";
    infoList.add(new TextRow(power, minLevel, prefix, typeTable[power].rank, 3));
    updateHeight();
  }

  /**
   * Looks up the effect by linear search, and an unknown id adds nothing. The value is formatted
   * with the entry's rank as the format code and the duration in tenths of a second, so value 50,
   * rank 1 and duration 30 read as 5%, the name, the duration word and 3s. The line is wrapped to
   * minLevel minus 2 and each piece uses the entry's level as its style.
   */
  public final void addEffectLine(short id, short value, short duration, int minLevel, int flag) {
    int index = -1;
    short sign = id;

    for(int d = 0; d < effectTable.length; d++) {
      if(effectTable[d].id == sign) {
        index = d;
        break;
      }
    }
      if(index == -1) return;

    String v = formatValue(value, effectTable[index].rank);
    String d = formatValue(duration, (byte)10);
    String lineDefinition = v + " "+ effectTable[index].name + (duration > 0? (" " + Strings.durationWord +" "+ d) : "");
    String lines[] = Font.textFont.wrap(lineDefinition, minLevel-2);

    for(int l = 0; l < lines.length; l++)
      addText(lines[l], effectTable[index].level, 0);
    updateHeight();
  }

  public final void addLine(int index, String text, String suffix, byte category, int itemIndex) {
    infoList.add(new TextRow(-1, index, text, suffix, (byte)0, 3, null, 1,0));
    updateHeight();
 }

  public final void addText(String text, byte item, int fill) {
    infoList.add(new TextRow(-1, 0, text, item, fill));
    updateHeight();
  }

  /**
   * Inserts at the top, and the rank row goes at index 1 directly beneath it, so both come before
   * any rows already added.
   */
  public final void addItemRow(byte icon, String count, byte levelTile, int maxWidth, byte levelReq, int rank) {
    infoList.insert(new TextRow(icon, count, levelTile,  1, WidgetRenderer.labelTiles, 1, levelReq), 0);
    if(rank > 0) {
      infoList.insert(new TextRow(-1, rank, Strings.rankLabel, "", levelTile, 3,  WidgetRenderer.labelTiles, 1, levelReq), 1);
    }
    updateHeight();
  }

  public final void removeMarkers() {
    TextRow currentLine;
    for(int x = 0; x < infoList.size(); x++) {
     currentLine  = (TextRow)infoList.get(x);
      // Rows tagged with itemIndex -10 are markers and get removed here.
      if(currentLine != null && currentLine.itemIndex == -10) {
        infoList.remove(currentLine);
      }
    }
  }

 private void updateHeight() {
    this.height = infoList.size() * GameCanvas.lineHeight;
  }

 // selection sort by id, in place
 public static VectorList sortByWeight(VectorList vector) {
  Item lFirst = null;
  Item lSecond = null;

  int startScan = 0, moveItem  = 0;
  int sRemainingN = vector.size();
  int sSmallestNdx = 0;

  for(startScan = 0; startScan < (sRemainingN-1); startScan++) {
    sSmallestNdx = startScan;
    for(moveItem = sRemainingN-1; moveItem > startScan; moveItem--) {
      lFirst = (Item)vector.get(sSmallestNdx);
      lSecond = (Item)vector.get(moveItem);
      if(lFirst != null && lSecond != null && lSecond.id < lFirst.id) {
        sSmallestNdx = moveItem;
      }
    }
    if(sSmallestNdx != startScan)  {
    GameUtils.swapElements(vector, startScan, sSmallestNdx);
    }
  }
  return vector;
}


  /**
   * Adds a style-6 header, the description wrapped to the menu's inner width minus 2, then a
   * quantity row.
   */
  public final void addDescription(String description, boolean setItemCount) {
    Button dialog = null;
    String descL[] = Font.textFont.wrap(description, ListMenu.innerWidth-2);
    addText(Strings.descriptionTitle,(byte)6,1);
    for(int b = 0; b <descL.length; b++) {
      addText(descL[b], (byte)0, 0);
    }
    addText(Strings.quantityLabel+ ": " + count, (byte)0, 0);
  }

    public final void setLists(ItemEntry[] typeList, ItemData[] effectList, ItemEntry[] extraTypes) {
    this.iTypes = typeList;
    this.iEffects = effectList;
        this.extraTypes =extraTypes;
    }

    /**
     * Builds rows in this order: a bonus row inserted at the top, the job name on a mismatch, the
     * wrapped description, and the quantity, which plainMode hides unless count exceeds 1. Only
     * when typeList is non-null does it add the job name again, the level requirement, turns, type
     * lines, effects, extra types and the footnote.
     */
    public final void addDetails(String description, ItemEntry[] typeList, ItemData[] effectList, ItemEntry[] extraTypes) {
    Button dialog = null;
    if(bonus > 0) {
      addItemRow((byte)-11, bonus+"", (byte)5, 1, (byte)0, 0);
    }
    if(level < 5 && level > 0 && !Player.isJobMatch(level)) {
              addText(Strings.jobNames[level],(byte)6, 0);
    }

    String descL[] = Font.textFont.wrap(description, ListMenu.innerWidth-2);
    for(int b = 0; b <descL.length; b++) {
      addText(descL[b], (byte)0, 0);
    }

    if(!plainMode || count > 1) addText(Strings.quantityLabel+ ": " + count, (byte)0, 0);
    if(typeList != null)  {
      if(level < 5 && level > 0 && !Player.isJobMatch(level)) {
        addText(Strings.jobNames[level],(byte)6, 0);
      }

      if(rank > 0) {
        String prefix = "";
        // Style 4 means the requirement is met by the current map's level, otherwise 6; variant 2
        // checks the pet's level instead, and uses 6 when there is no pet. currentMap must be
        // non-null here.
        int freak = rank <= GameScreen2.currentMap.level? 4: 6;
        if(variant == 2) {
          prefix = Strings.partnerPrefix + " ";
          freak = GameScreen2.currentMap.pet != null ?(rank <= GameScreen2.currentMap.pet.level? 4 : 6): 6;
        }
        addText(prefix + Strings.levelAbbrev +"." + rank, (byte)freak, 0);
      }
      if(PotionItem.isSpecialType(group))
                addText(Strings.turnsPrefix +" "+ turns +" "+ Strings.turnsSuffix +".", (byte)6,0);

      if(typeList != null) {
        for(int b = 0; b <typeList.length; b++) {
          // Each entry's col indexes typeTable and its row is passed on as the TextRow's second
          // value.
          addTypeLine(typeList[b].col, typeList[b].row, 3);
        }
      }
      addEffects(effectList);
   addTypes(extraTypes);
      if(!hidden )  addText("("+ Strings.footnote +")", (byte)6, 1);
    }
  }

    /**
     * Like addDetails but reads the description field, adds no quantity row, builds the type and
     * effect rows whether or not typeList is null, and ends with a progress row when maxProgress
     * is positive.
     */
    public final void addPlainDetails(ItemEntry[] typeList, ItemData[] effectList, ItemEntry[] extraTypes) {
   if(bonus > 0) {
      addItemRow((byte)-11, bonus+"", (byte)5, 1, (byte)0, 0);
    }
    if(level < 5 && level > 0 && !Player.isJobMatch(level)) {
              addText(Strings.jobNames[level],(byte)6, 0);
       }

    String[] descL = Font.textFont.wrap(description, ListMenu.innerWidth-2);
    for(int b = 0; b <descL.length; b++) {
            addText(descL[b], (byte)0, 0);
    }

      if(rank > 0) {
          String prefix = "";
          int freak = rank <= GameScreen2.currentMap.level ? 4: 6;
          if(variant == 2) {
            prefix = Strings.partnerPrefix +" ";
            freak = GameScreen2.currentMap.pet != null ?(rank <= GameScreen2.currentMap.pet.level ? 4: 6): 6;
          }
          addText(prefix + Strings.levelAbbrev+"." + rank, (byte)freak, 0);
        }

      if(typeList != null) {
        for(int b = 0; b <typeList.length; b++) {
          addTypeLine(typeList[b].col, typeList[b].row, 3);
            }
      }
            addEffects(effectList);
            addTypes(extraTypes);
      if(!hidden)   addText("("+ Strings.footnote +")", (byte)6, 1);
      if(maxProgress > 0) addText(Strings.progressLabel+ ":" + progress +"/" + maxProgress, (byte)5,1);
    }

  private void addEffects(ItemData[] effectList) {
    if(effectList != null) {
      for(int b = 0; b <effectList.length; b++) {
        ItemData pE = effectList[b];
        // Each effect's slot is the shown value and its quantity the duration, wrapped to the full
        // inner width.
        addEffectLine(pE.id,pE.slot, pE.quantity, ListMenu.innerWidth, 0);
      }
    }
  }

  /**
   * Each entry's kind selects a status name, its col indexes typeTable and its row is the
   * magnitude, formatted with that entry's count as the format code; row 150 with count 1 reads as
   * 15%, then the name, then the status.
   */
  private void addTypes(final ItemEntry[] effectList) {
    if(effectList != null) {
      for(int b = 0; b <effectList.length; b++) {
        ItemEntry pE = effectList[b];
        byte type = pE.kind;
        short id = pE.col;
        short quantity = pE.row;

        String mag = formatValue(quantity, typeTable[id].count);
            String sStatus = getStatusName(type);
            String lineDefinition = mag + " "+ typeTable[id].name+" "+ sStatus;
          String[] lines =  Font.textFont.wrap(lineDefinition, ListMenu.innerWidth-2);
          for(int l = 0; l < lines.length; l++)
            addText(lines[l], typeTable[id].rank, 0);
         updateHeight();
      }
    }
  }

    /**
     * Collects kind 3 inventory items with positive maxProgress, filtered by this item's group: 14
     * takes all of them, 11 variant 3, 12 variants 1 or 4, 13 variants 6 or 7; any other group
     * returns an empty list.
     */
    public final VectorList getMatchingItems() {
  Item item = null;
  VectorList matches = new VectorList();
  for(int d = 0; d < Player.inventory.size(); d++) {
    item = (Item)Player.inventory.get(d);
    if(item == null || item.kind != 3 || item.maxProgress <= 0) continue;
    if(group == 14) {
      matches.add(item);
    } else if(group == 11) {
      if(item.variant==3) matches.add(item);
    } else if(group == 12) {
      if(item.variant==1||item.variant==4) {
        matches.add(item);
              }
    } else if(group == 13) {
      if(item.variant == 6 || item.variant == 7) matches.add(item);
    }
  }
  return matches;
}

  // 0 -> 5, 3 -> 6, 2 -> 3, anything else -> 4
  public static byte mapToCode(byte earthquake) {
    byte temp = 4;
    if(earthquake == 0) temp = 5;
    else if(earthquake == 3) temp = 6;
    else if(earthquake == 2) temp = 3;
    return temp;
  }

    // inverse of mapToCode; anything else -> 1
    public static byte mapFromCode(byte col2) {
     byte temp = 4;
     if(col2 == 5) temp = 0;
     else if(col2 == 6) temp = 3;
     else if(col2 == 3) temp = 2;
     else                  temp = 1;
     return temp;
   }

}
