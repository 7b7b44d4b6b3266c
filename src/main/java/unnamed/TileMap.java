/*
 * Loads a tile map from a binary stream (width byte, height byte, tileset byte, then one byte per
 * cell) and turns each cell byte into a small type code used by collision queries such as
 * getTileAt, isWalkable and getCollisionSide. Loading also fetches the tileset, water and per-tile
 * animation images, and drawMap draws only the cells near the scroll position held by
 * MainScreen.fontNormal. Item placements come from a separate stream: each entry is matched
 * against the static itemTable, stamps type 2 onto the cells it covers and is sorted into one of
 * the static itemLayers by its type. itemTable must be filled by loadTableMap or loadItemTable
 * before loadMap or loadItemMap, or every placement is skipped. updateTiming advances the frame
 * counter and toggles the static wave flag that drawAnimTile reads.
 */
package unnamed;

import com.team.supertictactoe.Config;
import com.team.supertictactoe.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class TileMap {
   public int mapId;
   public int previousMapId;
   public int width;
   private int height;
   /**
    * Largest horizontal scroll in pixels, pixelWidth minus the screen width; getTileAt adds the
    * screen width back to get the map's right edge.
    */
   public int drawX;
   /**
    * Largest vertical scroll in pixels, used like drawX for the bottom edge.
    */
   private int drawY;
   private int tileCount;
   private int visibleColumns;
   private int visibleRows;
   public int pixelWidth;
   public int pixelHeight;
   public int tilesetId;
   public int pendingTilesetId;
   public String label;
   public static String[] itemNames;
   private GameImage tileImage;
   private GameImage waterImage;
   /**
    * Raw cell bytes row by row (index row * width + col); drawMap subtracts one, so 0 is an empty
    * cell and 1 selects the first tile in the sheet.
    */
   private int[] tileIndices;
   /**
    * Type code per cell from the byte thresholds in readMapData, later set to 2 under placed items
    * by markBlocked.
    */
   private int[] tileTypes;
   public static int tileSize;
   public static VectorList pointChanges;
   /**
    * Lowest byte value classed as type 1; thresholdB, thresholdC and thresholdD start types 2, 3
    * and 4, and thresholdE..thresholdF is the range for type 5.
    */
   private int thresholdA;
   private int thresholdB;
   private int thresholdC;
   private int thresholdD;
   private int thresholdE;
   private int thresholdF;
   private int[] animTileIds;
   /**
    * Draw mode per entry of animTileIds, passed to drawAnimTile as its mode argument.
    */
   private int[] animFrameCounts;
   private GameImage[] animImages;
   private static short[] specialTileIds;
   public static short[] scrollTileIds;
   public static short[] altTileIds;
   /**
    * Tick value at which waveActive next flips, compared with GameCanvas.lastTickTime in
    * updateTiming.
    */
   private static long nextWaveTime;
   private static boolean waveActive;
   public boolean needsReload;
   /**
    * Shift equal to multiplying by tileSize; 4 matches the tile size of 16 set in the static
    * block, and the two must change together.
    */
   private int tileShift;
   public static TileSprite pointSprite;
   private int frameCounter;
   private static VectorList itemTable;
   /**
    * One list per item type 0..5; an item's type is used directly as the index, so types above 5
    * fail the array lookup, and type 6 is left out explicitly.
    */
   public static VectorList[] itemLayers;

    public TileMap() {
        this.mapId = -1;
        this.previousMapId = -1;
        this.needsReload = true;
        this.tileShift = 4;
        this.tilesetId = -1;
        this.label = "";
        // One extra column and row cover a partly visible tile; for example a 240-pixel-wide
        // screen gives 240 / 16 + 1 = 16 columns.
        this.visibleColumns = Config.screenWidth / tileSize + 1;
        this.visibleRows = Config.screenHeight / tileSize + 1;

        // The static layer array is refilled with fresh lists on every construction, so creating
        // another TileMap drops the items held by the previous lists.
        for(int i = 0; i < itemLayers.length; ++i) {
            itemLayers[i] = new VectorList("mItemMap");
        }

    }

    /**
     * Maps ids 0..17 through a fixed table, for example 3 and 12 both give 10 and 14 and 15 both
     * give 7; any other id, negative included, gives 0.
     */
    public static int remapTileId(int id) {
        int result = 0;
        if (id == 0) {
            result = 0;
        }

        if (id == 1) {
            result = 1;
        }

        if (id == 2) {
            result = 2;
        }

        if (id == 3) {
            result = 10;
        }

        if (id == 4) {
            result = 8;
        }

        if (id == 5) {
            result = 5;
        }

        if (id == 6) {
            result = 9;
        }

        if (id == 7) {
            result = 11;
        }

        if (id == 8) {
            result = 1;
        }

        if (id == 9) {
            result = 3;
        }

        if (id == 10) {
            result = 4;
        }

        if (id == 11) {
            result = 6;
        }

        if (id == 12) {
            result = 10;
        }

        if (id == 13) {
            result = 1;
        }

        if (id == 14) {
            result = 7;
        }

        if (id == 15) {
            result = 7;
        }

        if (id == 16) {
            result = 4;
        }

        if (id == 17) {
            result = 4;
        }

        return result;
    }

    /**
     * Tests the map id, not a cell, against the static id lists; the same pattern is used by
     * isScrollTile and isAltTile.
     */
    public final boolean isSpecialTile() {
        for(int i = 0; i < specialTileIds.length; ++i) {
            if (this.mapId == specialTileIds[i]) {
                return true;
            }
        }

        return false;
    }

    public final boolean isScrollTile() {
        for(int i = 0; i < scrollTileIds.length; ++i) {
            if (this.mapId == scrollTileIds[i]) {
                return true;
            }
        }

        return false;
    }

    public final boolean isBridgeTile() {
        return this.mapId == 27 || this.mapId == 28;
    }

    /**
     * altTileIds is a one-element array left at its default of 0, so this is true only for map id
     * 0 unless the array is replaced.
     */
    public final boolean isAltTile() {
        for(int i = 0; i < altTileIds.length; ++i) {
            if (this.mapId == altTileIds[i]) {
                return true;
            }
        }

        return false;
    }

    public final boolean isLadderTile() {
        return this.mapId == 26;
    }

    /**
     * Returns the first matching position in animTileIds or -1; the -1 placeholder used by
     * tilesets without animations never matches because drawMap only passes tiles above -1.
     */
    private int findAnimIndex(int tile) {
        int found = -1;

        for(int i = 0; i < this.animTileIds.length; ++i) {
            if (tile == this.animTileIds[i]) {
                found = i;
                break;
            }
        }

        return found;
    }

    /**
     * Any exception stops the load partway and is only printed, leaving needsReload true and the
     * arrays possibly half filled.
     */
    private void readMapData(DataInputStream stream, int forcedTileset) {
        try {
            // readByte is signed, so width and height above 127 come out negative; valid maps stay
            // within 0..127.
            this.width = stream.readByte();
            this.height = stream.readByte();
            int tileset = stream.readByte();
            if (forcedTileset != -1) {
                tileset = forcedTileset;
            }

            // Images are reloaded only when the tileset changes or the previous tile image failed
            // to load, so repeated loads of maps sharing a tileset reuse the loaded sheets.
            if (this.tilesetId != tileset) {
                this.tilesetId = tileset;
                this.tileImage = null;
                this.tileImage = GameImage.loadImage(new StringBuffer("/tile/tile").append(this.tilesetId).append(".png").toString());
                this.waterImage = null;
                this.waterImage = GameImage.loadImage(new StringBuffer("/tile/water_").append(this.tilesetId).append(".png").toString());
            } else if (this.tileImage == null || this.tileImage.image == null) {
                this.tileImage = null;
                this.tileImage = GameImage.loadImage(new StringBuffer("/tile/tile").append(this.tilesetId).append(".png").toString());
                this.waterImage = null;
                this.waterImage = GameImage.loadImage(new StringBuffer("/tile/water_").append(this.tilesetId).append(".png").toString());
            }

            // For example a 30 by 20 map gives 480 by 320 pixels, and with a 240-pixel-wide screen
            // drawX becomes 240.
            this.pixelWidth = this.width * tileSize;
            this.pixelHeight = this.height * tileSize;
            this.drawX = this.pixelWidth - Config.screenWidth;
            this.drawY = this.pixelHeight - Config.screenHeight;
            // Hands the scroll limits to MainScreen.fontNormal, with a start position half a
            // screen before the current map's posX and posY, or half a screen before the origin
            // when there is no current map.
            if (GameScreen2.currentMap != null) {
                MainScreen.fontNormal.setBounds(this.drawX, this.drawY, GameScreen2.currentMap.posX - Config.halfWidth, GameScreen2.currentMap.posY - Config.halfHeight);
            } else {
                MainScreen.fontNormal.setBounds(this.drawX, this.drawY, -Config.halfWidth, -Config.halfHeight);
            }

            // Both arrays are rebuilt on every load, so tile data from the previous map never
            // carries over.
            this.tileIndices = new int[this.width * this.height];
            this.tileTypes = new int[this.width * this.height];
            this.tileCount = this.width * this.height;
            this.thresholdE = 7;
            this.thresholdF = 10;
            this.thresholdA = 28;
            this.thresholdB = 37;
            this.thresholdC = 43;
            this.thresholdD = 45;
            // Per animated tile: 0 = alternating frames, 1 = fixed second frame, 2 = fixed second frame with effects
            switch(this.tilesetId) {
                case 0:
                    // Arrays created with a length only hold zeros, so those tiles use mode 0.
                    this.animTileIds = new int[]{15, 16};
                    this.animFrameCounts = new int[2];
                    break;
                case 1:
                    this.animTileIds = new int[]{17};
                    this.animFrameCounts = new int[1];
                    break;
                case 2:
                    this.animTileIds = new int[]{18, 23};
                    this.animFrameCounts = new int[]{2, 0};
                    break;
                case 3:
                    this.animTileIds = new int[]{17};
                    this.animFrameCounts = new int[1];
                    break;
                case 4:
                case 5:
                default:
                    this.animTileIds = new int[]{-1};
                    this.animFrameCounts = new int[1];
                    break;
                case 6:
                    this.animTileIds = new int[]{16, 17, 18, 19, 21};
                    this.animFrameCounts = new int[]{1, 1, 1, 1, 0};
                    break;
                case 7:
                    this.animTileIds = new int[]{23};
                    this.animFrameCounts = new int[1];
                    break;
                case 8:
                    this.animTileIds = new int[]{15};
                    this.animFrameCounts = new int[1];
                    break;
                case 11:
                    this.animTileIds = new int[]{24, 25};
                    this.animFrameCounts = new int[2];
            }

            // Slots for the -1 placeholder stay null; drawAnimTile skips a null image.
            this.animImages = new GameImage[this.animTileIds.length];

            for(int i = 0; i < this.animTileIds.length; ++i) {
                if (this.animTileIds[i] != -1) {
                    this.animImages[i] = GameImage.loadImage(new StringBuffer("/tile/animate_").append(this.tilesetId).append("_").append(this.animTileIds[i]).append(".png").toString());
                }
            }

            for(int i = 0; i < this.width * this.height; ++i) {
                // read() returns 0..255 and the byte cast makes 128..255 negative, so those values
                // fall through every threshold to type 0; at end of stream read() gives -1, which
                // is stored and also typed 0.
                byte tile = (byte)stream.read();
                this.tileIndices[i] = tile;
                // Checked from the highest threshold down, so each byte gets exactly one type: 45
                // and up gives 4, 43..44 gives 3, 37..42 gives 2, 28..36 gives 1, 7..10 gives 5
                // and everything else 0; for example 40 gives 2.
                if (tile >= this.thresholdD) {
                    this.tileTypes[i] = 4;
                } else if (tile >= this.thresholdC) {
                    this.tileTypes[i] = 3;
                } else if (tile >= this.thresholdB) {
                    this.tileTypes[i] = 2;
                } else if (tile >= this.thresholdA) {
                    this.tileTypes[i] = 1;
                } else if (tile >= this.thresholdE && tile <= this.thresholdF) {
                    this.tileTypes[i] = 5;
                } else {
                    this.tileTypes[i] = 0;
                }
            }

            this.needsReload = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Indexes past the end of itemNames give an empty string; a negative index still reaches the
     * array lookup.
     */
    public static String getItemName(int index) {
        return index < itemNames.length ? itemNames[index] : "";
    }

    public final void loadFromBytes(byte[] data) {
        try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream stream = new DataInputStream(byteStream);
            this.readMapData(stream, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Blocked cells are written through GameCanvas.tileMap, while the grid is read into this
     * object, so the two match only when this object is that shared instance.
     */
    public final void loadMap(int mapNumber, int tileset) {
        TileMap map = GameCanvas.tileMap;

        DataInputStream stream;
        String path = new StringBuffer("/map/map").append(mapNumber).toString();

        try {
            stream = GameImage.openResource(path);
            this.readMapData(stream, tileset);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Layers are cleared even when the grid load above failed, so a failed map still loses its
        // old items.
        for(int i = 0; i < itemLayers.length; ++i) {
            itemLayers[i].clear();
        }

        try {
            stream = GameImage.openResource(new StringBuffer("/map/itemmap/item_map_").append(mapNumber).toString());
            short itemCount = stream.readShort();

            // Each record is an item id followed by the tile x and y as shorts.
            for(int i = 0; i < itemCount; ++i) {
                short itemId = stream.readShort();
                TileObject item = findItemById(itemId);
                if (item == null) {
                    // Unknown ids still consume their two coordinates so the following records
                    // stay aligned.
                    stream.readShort();
                    stream.readShort();
                } else {
                    AnimatedItem animated = new AnimatedItem(item.tileX, item.tileY, item.drawOffsetX, item.drawOffsetY, item.tileGrid, item.tileType);
                    short tileX = stream.readShort();
                    short tileY = stream.readShort();
                    // On low devices only items of types 2 and 3 are placed; others neither block
                    // cells nor get drawn.
                    if (!GameMidlet.isLowDevice || item.tileType == 2 || item.tileType == 3) {
                        map.markBlocked(tileX, tileY, item.tileGrid);
                        // Tile coordinates become pixels, for example tile (5, 3) becomes (80,
                        // 48).
                        animated.setPosition(tileX * tileSize, tileY * tileSize);
                        animated.currentImageEntry();
                        // Type 6 items still block their cells but are not added to any layer.
                        if (item.tileType != 6) {
                            itemLayers[item.tileType].add(animated);
                        }
                    }
                }
            }

            short extraCount;
            // This trailing section is read only on devices that are not low; each record holds
            // two length-prefixed byte strings and adds one null entry to layer 3.
            if (!GameMidlet.isLowDevice && (extraCount = stream.readShort()) > 0 && !GameMidlet.isLowDevice) {
                for(int i = 0; i < extraCount; ++i) {
                    byte firstLength = stream.readByte();
                    String first = "";

                    for(int j = 0; j < firstLength; ++j) {
                        first = new StringBuffer(String.valueOf(first)).append((char)stream.readByte()).toString();
                    }

                    byte secondLength = stream.readByte();
                    String second = "";

                    for(int j = 0; j < secondLength; ++j) {
                        second = new StringBuffer(String.valueOf(second)).append((char)stream.readByte()).toString();
                    }

                    itemLayers[3].add((Object)null);
                }
            }

            // Every layer is sorted after loading, so later additions must be sorted again to keep
            // that order.
            for(int i = 0; i < itemLayers.length; ++i) {
                GameUtils.sortList(itemLayers[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the fixed resource /map/map_0 with the tileset stored in that file, and leaves the
     * item layers as they are.
     */
    public final void loadDefaultMap(int mapNumber, int tileset) {
        String path = new StringBuffer("/map/map_").append(0).toString();

        try {
            DataInputStream stream = GameImage.openResource(path);
            this.readMapData(stream, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void drawMap(ScaledGraphics graphics, boolean flag) {
        try {
            // Starts one tile before the scroll position and ends two tiles past the visible
            // count, clamped to the map; for example a scroll of 100 pixels gives columns 5 up to
            // 5 + 16 + 2 = 23.
            int startCol = MainScreen.fontNormal.position / tileSize - 1;
            int startRow = MainScreen.fontNormal.offset / tileSize - 1;
            if (startCol < 0) {
                startCol = 0;
            }

            if (startRow < 0) {
                startRow = 0;
            }

            int endCol = startCol + this.visibleColumns + 2;
            int endRow = startRow + this.visibleRows + 2;
            if (endCol > this.width) {
                endCol = this.width;
            }

            if (endRow > this.height) {
                endRow = this.height;
            }

            for(int col = startCol; col < endCol; ++col) {
                for(int row = startRow; row < endRow && this.tileIndices != null; ++row) {
                    // The stored byte is reduced by one, so 0 becomes -1 and is skipped as empty.
                    int tile = this.tileIndices[row * this.width + col] - 1;
                    if (tile > -1) {
                        // The tile sheet is eight tiles wide; for example tile 19 comes from
                        // column 3, row 2, that is source (48, 32).
                        int srcX = tile % 8 << this.tileShift;
                        int srcY = tile / 8 << this.tileShift;
                        if (GameScreen2.isOnScreen((col << this.tileShift) + tileSize, (row << this.tileShift) + tileSize, tileSize, tileSize)) {
                            boolean animated = false;
                            int index = 0;

                            // Same search as findAnimIndex, used here only to decide whether the
                            // tile is animated.
                            while(true) {
                                if (index >= this.animTileIds.length) {
                                    break;
                                }

                                if (tile == this.animTileIds[index]) {
                                    animated = true;
                                    break;
                                }

                                ++index;
                            }

                            if (animated) {
                                if (this.findAnimIndex(tile) > -1) {
                                    GameImage image = this.animImages[this.findAnimIndex(tile)];
                                    int x = col << this.tileShift;
                                    int y = row << this.tileShift;
                                    int mode = this.animFrameCounts[this.findAnimIndex(tile)];
                                    this.drawAnimTile(graphics, image, x, y, mode);
                                }
                            } else if (tile >= this.thresholdC - 1 && tile < this.thresholdD - 1) {
                                if (this.waterImage != null && this.waterImage.image != null) {
                                    // Water alternates between two frames on even and odd columns
                                    if (GameCanvas.frameCounter % 14 < 7 && col % 2 == 0 || GameCanvas.frameCounter % 14 > 7 && col % 2 != 0) {
                                        // Draws frame row 2k+1, so for stored byte 44 (k = 1) the
                                        // source y is 3 * 16 = 48; the continue skips the even
                                        // frame below.
                                        graphics.drawRegion(this.waterImage, 0, (tile - (this.thresholdC - 1) << 1) + 1 << this.tileShift, tileSize, tileSize, 0, col << this.tileShift, row << this.tileShift, 0);
                                        continue;
                                    }

                                    // Draws frame row 2k, for example y 32 for k = 1; when
                                    // frameCounter % 14 is exactly 7 every column lands here.
                                    graphics.drawRegion(this.waterImage, 0, tile - (this.thresholdC - 1) << 1 << this.tileShift, tileSize, tileSize, 0, col << this.tileShift, row << this.tileShift, 0);
                                }
                            } else if (tile > -1) {
                                if (this.tileImage != null && this.tileImage.image != null) {
                                    graphics.drawRegion(this.tileImage, srcX, srcY, tileSize, tileSize, 0, col << this.tileShift, row << this.tileShift, 0);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Animation sheets hold frames stacked vertically, one tile high each, and the frame index
     * picks the source row.
     */
    private void drawAnimTile(ScaledGraphics graphics, GameImage image, int x, int y, int mode) {
        try {
            if (image != null && image.image != null) {
                int frame = 0;
                // While waves are inactive every animated tile shows frame 0.
                if (waveActive) {
                    switch(mode) {
                        case 1:
                        case 2:
                            frame = 1;
                            // Mode 2 also spawns effect 157 once every 100 frames, at a random x
                            // within the middle half of the image and slightly above the image's
                            // vertical centre.
                            if (mode == 2 && GameCanvas.frameCounter % 100 == 0) {
                                GameScreen2.addEffect(157, x + GameUtils.randomInRange(image.getScaledWidth() / 4, image.getScaledWidth() - image.getScaledWidth() / 4), y + image.getScaledHeight() / 2 - GameUtils.randomInt(5), 1, 0);
                            }
                            break;
                        default:
                            // Mode 0 swaps between frames 0 and 1 every four frames.
                            frame = GameCanvas.frameCounter / 4 % 2;
                    }
                }

                graphics.drawRegion(image, 0, frame * tileSize, tileSize, tileSize, 0, x, y, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws only while the game world screen is current; each entry of pointChanges is a Particle
     * whose label may be drawn beside the sprite.
     */
    public final void drawPointChanges(ScaledGraphics graphics) {
        if (GameCanvas.currentScreen != GameCanvas.gameWorld) {
            return;
        }

        for(int i = 0; i < pointChanges.size(); ++i) {
            Particle particle = (Particle)pointChanges.get(i);
            int align = 0;
            int textX = particle.x;
            int textY = particle.y - pointSprite.frameHeight + GameCanvas.lineHeight;
            int textWidth = Font.defaultFont.stringWidth(particle.label);
            // Keeps the label within the map: near the left edge it is pinned at x 10 with align
            // 0, near the right edge at pixelWidth - 10 with align 1, and otherwise centred on the
            // particle with align 2.
            if (textX - textWidth / 2 < 10) {
                textX = 10;
                align = 0;
            } else if (textX + textWidth / 2 > GameCanvas.tileMap.pixelWidth) {
                textX = GameCanvas.tileMap.pixelWidth - 10;
                align = 1;
            } else {
                align = 2;
            }

            // When the label would sit above the top, it is moved below the particle instead.
            if (textY < pointSprite.frameHeight) {
                textY = particle.y + pointSprite.frameHeight;
            }

            // Uses this object's counter, which wraps after 100, so the sprite frame index is
            // frameCounter / 8 modulo the sprite's frame count.
            pointSprite.drawFrameAt(this.frameCounter / 8 % pointSprite.frameCount, particle.x - pointSprite.frameWidth / 2, particle.y, 0, 0, graphics);
            if (InGameHud.cheatEnabled) {
                Font.defaultFont.drawString(graphics, particle.label, textX, textY + GameCanvas.frameCounter % 6, align, Font.textStyle);
            }
        }

    }

    /**
     * Needs one call per game tick; the counter runs 0..100 and the wave state alternates between
     * active and inactive periods.
     */
    public final void updateTiming() {
        ++this.frameCounter;
        if (this.frameCounter > 100) {
            this.frameCounter = 0;
        }

        if (waveActive) {
            // An active period ends once lastTickTime passes nextWaveTime, and the next quiet
            // period lasts between 2000 and 3000 ticks of lastTickTime.
            if (GameCanvas.lastTickTime - nextWaveTime > 0L) {
                nextWaveTime = GameCanvas.lastTickTime + (long)GameUtils.randomInRange(2000, 3000);
                waveActive = false;
            }
        } else if (GameCanvas.lastTickTime - nextWaveTime > 0L) {
            // A quiet period ends the same way, and the wave stays active for between 1000 and
            // 3000.
            nextWaveTime = GameCanvas.lastTickTime + (long)GameUtils.randomInRange(1000, 3000);
            waveActive = true;
        }

    }

    /**
     * Takes pixel coordinates; for example (40, 20) gives column 2, row 1, index width + 2.
     */
    public final int getTileAt(int x, int y) {
        int col = x / tileSize;
        int row = y / tileSize;
        int index = row * this.width + col;
        // Points above the map read as type 0, while points left of it, right of pixelWidth or
        // below pixelHeight read as type 2.
        if (y < 0) {
            return 0;
        } else if (index <= this.tileCount && x >= 0 && x < this.drawX + Config.screenWidth && y < this.drawY + Config.screenHeight) {
            return this.tileTypes != null ? this.tileTypes[index] : 0;
        } else {
            return 2;
        }
    }

    /**
     * Grid rows are (dx, dy) offsets from the item's tile; cells falling outside the map are
     * skipped, so for example (5, 3) with offsets (0, 0) and (1, 0) sets cells (5, 3) and (6, 3)
     * to type 2.
     */
    private void markBlocked(int tileX, int tileY, int[][] grid) {
        try {
            for(int i = 0; i < grid.length; ++i) {
                if (tileX + grid[i][0] >= 0
                        && tileX + grid[i][0] < this.width
                        && tileY + grid[i][1] >= 0
                        && tileY + grid[i][1] < this.height) {
                    this.tileTypes[(tileY + grid[i][1]) * this.width + (tileX + grid[i][0])] = 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null stream asks the server for data set 8; otherwise all available bytes are passed to
     * loadItemTable, set 8 is flagged as loaded, and when save is set the data version is stored.
     */
    public static void loadTableMap(DataInputStream stream, boolean save) {
        if (stream == null) {
            ServerCommands.getInstance().sendGetData((byte)8);
        } else {
            try {
                int available = stream.available();

                try {
                    byte[] data = null;
                    // With no bytes available, data stays null and loadItemTable reads the bundled
                    // table resource instead.
                    if (available > 0) {
                        data = new byte[available];
                        stream.read(data);
                    }

                    loadItemTable(data);
                } catch (Exception e) {
                   new StringBuffer("err load_Table_Map:").append(e.toString()).toString();
                }

                ServerCommands.getInstance().loadedFlags[8] = true;
                if (!save) {
                    return;
                }

                SettingsStore.saveShort(ServerCommands.dataVersion8, "vertablemap");
                return;
            } catch (Exception e) {
                new StringBuffer("err LoadDataTableMap:").append(e.toString()).toString();
            }
        }
    }

    /**
     * The table is cleared first and exceptions are swallowed, so a short or broken stream leaves
     * only the entries read before the error.
     */
    private static void loadItemTable(byte[] data) {
        try {
            itemTable.clear();
            DataInputStream stream;
            if (data != null) {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                stream = new DataInputStream(byteStream);
            } else {
                stream = GameImage.openResource("/map/item_Table_sttt_data");
            }

            short count = stream.readShort();

            // Each record is id (short), type (byte), width and height (shorts), cell count
            // (byte), then that many signed (dx, dy) byte pairs.
            for(short index = 0; index < count; ++index) {
                short itemId = stream.readShort();
                byte type = stream.readByte();
                short spriteWidth = stream.readShort();
                short spriteHeight = stream.readShort();
                byte cellCount = stream.readByte();
                int[][] grid = PairArrayFactory.create(cellCount, 2);

                for(int i = 0; i < cellCount; ++i) {
                    grid[i][0] = stream.readByte();
                    grid[i][1] = stream.readByte();
                }

                itemTable.add(new TileObject(index, itemId, spriteWidth, spriteHeight, grid, type));
            }
        } catch (Exception e) {
        }

    }

    /**
     * Does the same item loading as loadMap but blocks cells on this object, and takes its bytes
     * from data or, when data is null, from the item map resource named by mapId.
     */
    public final void loadItemMap(byte[] data) {
        for(int i = 0; i < itemLayers.length; ++i) {
            itemLayers[i].clear();
        }

        try {
            DataInputStream stream;
            if (data != null) {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                stream = new DataInputStream(byteStream);
            } else {
                stream = GameImage.openResource(new StringBuffer("/map/itemmap/item_map_").append(this.mapId).toString());
            }

            short itemCount = stream.readShort();

            for(int i = 0; i < itemCount; ++i) {
                short itemId = stream.readShort();
                TileObject item = findItemById(itemId);
                if (item == null) {
                    stream.readShort();
                    stream.readShort();
                } else {
                    AnimatedItem animated = new AnimatedItem(item.tileX, item.tileY, item.drawOffsetX, item.drawOffsetY, item.tileGrid, item.tileType);
                    short tileX = stream.readShort();
                    short tileY = stream.readShort();
                    if (!GameMidlet.isLowDevice || item.tileType == 2 || item.tileType == 3) {
                        this.markBlocked(tileX, tileY, item.tileGrid);
                        animated.setPosition(tileX * tileSize, tileY * tileSize);
                        animated.currentImageEntry();
                        if (item.tileType != 6) {
                            itemLayers[item.tileType].add(animated);
                        }
                    }
                }
            }

            short extraCount;
            if (!GameMidlet.isLowDevice && (extraCount = stream.readShort()) > 0 && !GameMidlet.isLowDevice) {
                for(int i = 0; i < extraCount; ++i) {
                    byte firstLength = stream.readByte();
                    String first = "";

                    for(int j = 0; j < firstLength; ++j) {
                        first = new StringBuffer(String.valueOf(first)).append((char)stream.readByte()).toString();
                    }

                    byte secondLength = stream.readByte();
                    String second = "";

                    for(int j = 0; j < secondLength; ++j) {
                        second = new StringBuffer(String.valueOf(second)).append((char)stream.readByte()).toString();
                    }

                    itemLayers[3].add((Object)null);
                }
            }

            for(int i = 0; i < itemLayers.length; ++i) {
                GameUtils.sortList(itemLayers[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Empties every layer without touching the item table or the blocked cells in tileTypes.
     */
    public static void updateItemLayers() {
        for(int i = 0; i < itemLayers.length; ++i) {
            itemLayers[i].clear();
        }

    }

    /**
     * Linear search by the entry's tileX field; returns the first match, or null when no entry
     * matches.
     */
    private static TileObject findItemById(int id) {
        TileObject found = null;

        for(int i = 0; i < itemTable.size(); ++i) {
            TileObject item = (TileObject)itemTable.get(i);
            if (item.tileX == id) {
                found = item;
                break;
            }
        }

        return found;
    }

    /**
     * Looks up the tile at the offset pixel point and compares its type code with the given value.
     */
    public final boolean isTileAtOffset(int x, int y, int offsetX, int offsetY, byte type) {
        boolean result = false;
        int tile = this.getTileAt(x + offsetX, y + offsetY);
        if (tile == type) {
            result = true;
        }

        return result;
    }

    public final boolean isTileType(int x, int y, byte type) {
        boolean result = false;
        int tile = this.getTileAt(x, y);
        if (tile == type) {
            result = true;
        }

        return result;
    }

    public final boolean isBlocked(int x, int y) {
        if (this.getTileAt(x, y) == 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for type codes 1, 2, 4 and 5, including the type 2 returned for points off the map's
     * left, right and bottom; each test calls getTileAt again.
     */
    public final boolean isWalkable(int x, int y) {
        if (this.getTileAt(x, y) != 1 && this.getTileAt(x, y) != 2 && this.getTileAt(x, y) != 4 && this.getTileAt(x, y) != 5) {
            return false;
        } else {
            return true;
        }
    }

    public final boolean contains(int x, int y) {
        return x >= 0 && y >= 0 && x < this.pixelWidth && y < this.pixelHeight;
    }

    /**
     * True only for type code 1; isBlocked checks type 3 the same way.
     */
    public final boolean isSolid(int x, int y) {
        if (this.getTileAt(x, y) == 1) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSolidType(int type) {
        return type == 1;
    }

    /**
     * Tests the four corners of the box, with right and bottom edges at x + w and y + h, and
     * returns 1, 3, 2 or 4 for the first corner with the type in the order top-left, bottom-right,
     * top-right, bottom-left, or 0 when none matches.
     */
    public final int getCollisionSide(int type, int x, int y, int w, int h) {
        int topLeft = this.getTileAt(x, y);
        int topRight = this.getTileAt(x + w, y);
        int bottomRight = this.getTileAt(x + w, y + h);
        int bottomLeft = this.getTileAt(x, y + h);
        if (topLeft == type) {
            return 1;
        } else if (bottomRight == type) {
            return 3;
        } else if (topRight == type) {
            return 2;
        } else {
            return bottomLeft == type ? 4 : 0;
        }
    }

    /**
     * Integer division truncates toward zero, so pixels -15..15 all map to tile 0.
     */
    public static int toTileCoord(int value) {
        return value / tileSize;
    }

    public static void sleepBriefly() {
        try {
            GameUtils.randomInt(10);
        } catch (Exception e) {
        }

    }

   static {
      itemNames = Strings.mapNames;
      // Must stay equal to 1 << tileShift, because drawMap mixes shifts and tileSize when placing
      // tiles.
      tileSize = 16;
      pointChanges = new VectorList("LoadMap vecPointChange");
      specialTileIds = new short[]{5, 6, 7, 8, 9};
      scrollTileIds = new short[]{4};
      altTileIds = new short[1];
      nextWaveTime = 0L;
      waveActive = false;
      itemTable = new VectorList("vecMapItem");
      // Only the array is created here; its six lists are made by the constructor, so layer
      // methods need a TileMap built first.
      itemLayers = new VectorList[6];
   }
}
