/*
 * Builds and paints a layered, scrolling backdrop for a numbered map type, with all state held in
 * static fields that the paint helpers share. loadBackground picks the tables for that type: which
 * image part belongs to which layer, per-layer scroll speed, base Y and X offset, band colors, sky
 * colors, sun, lights and clouds. It then loads the image parts, but only when the type changes,
 * and derives per-part X/Y offsets and per-layer repeat widths from the image sizes. update
 * advances the animation counter and the flash timer of type 12. render fills the base color and
 * calls the helpers in a fixed far-to-near order for each type, and paintBackBack adds a few more
 * layers for some types. loadBackground has to run before update, render or paintBackBack, because
 * the helpers index the arrays it fills.
 */
package unnamed;

import com.team.supertictactoe.Config;
import com.team.supertictactoe.GameMidlet;

public final class Background {

	/**
	 * -1 until a type has been loaded; compared with mapType so images and offset tables are
	 * rebuilt only when the type actually changes.
	 */
	private static byte loadedType = -1;
	private static byte mapType;
	/**
	 * Number of layer groups scanned when loading image files; 1 for every type except 50, which
	 * sets 12.
	 */
	private static byte layerCount;
	/**
	 * Capacity of the flat per-part arrays (imgLayers, imgWidth, imgHeight, ofx, ofy); loading
	 * stops once this many slots are used.
	 */
	private static byte zoneCount;
	/**
	 * Loaded image parts in flat part order; layerIndex[part] tells which layer a slot belongs to,
	 * and a slot stays null when its file was not found.
	 */
	private static GameImage[] imgLayers;
	private static GameImage imgSun;
	private static int[] imgWidth;
	private static int[] imgHeight;
	private static String path;
	private static int sunX;
	private static int sunY;
	private static int colorBg;
	/**
	 * Set true at the end of a successful load; render paints the layers only while it is true and
	 * otherwise shows the flashing fill, which flips it through toggleFlash.
	 */
	private static boolean m_bRunning;
	/**
	 * Per-layer horizontal parallax: the helpers move a layer by scroll >> speed, so a larger
	 * value means slower movement and 0 means the layer does not move horizontally.
	 */
	private static int[] speedLayer;
	/**
	 * Per-band fill colors used by paintSkyBand; indexed by band number, not by layer.
	 */
	private static int[] colorHill;
	private static VectorList vecBgRand = new VectorList("vec_randbg");
	private static VectorList vecFish = new VectorList("vec_fish");
	private static VectorList vecLightWater = new VectorList("vec_lightwater");
	/**
	 * Maps each part slot to its layer number; several slots may share a layer, and every helper
	 * finds a layer's parts by scanning this array.
	 */
	private static byte[] layerIndex;
	/**
	 * Part slots that lights may use as their head image; each light also draws the slot right
	 * after it as its repeated beam segment.
	 */
	private static byte[] cloneLayerIndex;

	/**
	 * Per-part X and Y offsets added to the layer position; these small arrays are replaced with
	 * zoneCount-sized ones when images load.
	 */
	private static int[] ofx = new int[6];
	private static int[] ofy = new int[6];
	/**
	 * Per-layer base Y that most helpers draw parts relative to.
	 */
	private static int[] bottom_Y = new int[6];
	private static int[] layerOffsetX = new int[6];
	/**
	 * Per-layer horizontal repeat distance for the tiling loops, defaulting to 20; it must be
	 * positive or those loops never reach the map width.
	 */
	private static int[] stepX_fill = new int[6];
	/**
	 * Per-band Y where paintSkyBand starts its downward fill; 0 means that band gets no downward
	 * fill.
	 */
	private static int[] stepY_paint = new int[6];
	/**
	 * Per-band Y down to which paintSkyBand fills from the view top when asked to fill the top
	 * part.
	 */
	private static int[] bandTopY = new int[6];

	/**
	 * Y where the second sky color begins in paintSkyline; also the reference for sun, cloud and
	 * light heights.
	 */
	private static int fill_startY = 0;
	private static int[] colorsky = new int[2];
	private static VectorList vecLight = new VectorList("vecLight");
	/**
	 * Reference Y from which most per-type layer positions are derived; some types recompute it
	 * before building their tables.
	 */
	private static int fill_endY;
	private static int groundY;
	/**
	 * Layers drawn as independently moving sprites by initFillSprites and paintMovingLayer; null
	 * means none, and it is reset to null on every load.
	 */
	private static int[] colorid = new int[2];
	/**
	 * Pixel step per move for each entry of colorid, in the same order.
	 */
	private static int[] speedid = new int[2];
	/**
	 * One sprite list per colorid entry, rebuilt on every load.
	 */
	private static VectorList[] vecAllSprite;
	private static VectorList vecCloud_Big = new VectorList("vecCloud_Big");
	/**
	 * Per cloud row, the layer numbers a cloud may pick from; null means the type has no clouds.
	 */
	private static int[][] cloud_indexsky;
	/**
	 * Per cloud row, the starting X and base Y.
	 */
	private static int[][] cloudStartXY;
	/**
	 * Per cloud row, {spacing step, Y range start} used by spawnClouds.
	 */
	private static int[][] cloud_startx_range;
	/**
	 * Animation counter advanced by update and kept in 0..2000; tiled layers and the wave pick
	 * their frame from it.
	 */
	private static int DISPLAY_TIME;
	/**
	 * True while the wave animation of type 3 is running.
	 */
	private static boolean LAG;
	private static int waveTick = 0;
	/**
	 * Time after which a new flash burst may start; compared with GameCanvas.lastTickTime.
	 */
	private static long k_TIME_NEW_LIGHTNING;
	/**
	 * Updates spent in the current flash; the flash stays on while this is below the frame limit
	 * in update.
	 */
	private static short K_TIME_LIGHTNING;
	/**
	 * Flashes left in the current burst; the initial -1 makes the first update schedule a burst.
	 */
	private static short K_COUNT = -1;
	/**
	 * When true, render paints the flash color over the base fill.
	 */
	private static boolean b_enable_lightning = false;
	/**
	 * GameCanvas.frameCounter at the last toggleFlash; render waits more than 5 frames after it
	 * before toggling again.
	 */
	private static long k_TIME_UPDATE_LIGHTNING;

	/**
	 * offsetY is subtracted from the map's pixel height to get the reference Ys, so a larger
	 * offsetY raises the whole backdrop.
	 */
	public static void loadBackground(int type, int offsetY) {
		// Reset first: the particle lists are emptied so that a reload does not stack new lights
		// or clouds on the old ones, and colorid and cloud_indexsky are nulled so types that do
		// not set them get no sprites or clouds.
		b_enable_lightning = false;
		m_bRunning = false;
		vecFish.clear();
		vecLightWater.clear();
		vecBgRand.clear();
		vecLight.clear();
		vecCloud_Big.clear();
		colorid = null;
		cloud_indexsky = null;
		DISPLAY_TIME = 0;
		try {
			// Only the ambient entities added by the case below remain after a load.
			EntityList.uiEntities.clear();
			EntityList.tempEntities.clear();
			mapType = (byte) type;
			// Default speeds for any type that does not replace them.
			speedLayer = new int[] { 3, 4, 5, 6, 7, 8 };
			// Default reference Y: map height minus four tiles minus offsetY; with pixelHeight
			// 640, tileSize 24 and offsetY 0 this is 544.
			fill_endY = GameCanvas.tileMap.pixelHeight - 4 * TileMap.tileSize - offsetY;
			groundY = GameCanvas.tileMap.pixelHeight - offsetY;
			// Each type fills per-part data (layerIndex), per-layer arrays indexed by layer number
			// (speedLayer, layerOffsetX, bottom_Y), per-band arrays (colorHill, stepY_paint,
			// bandTopY) and sky, sun, light and cloud settings; a per-layer array needs an entry
			// for every layer that a paint helper looks up for that type.
			layerCount = 1;
			switch (mapType) {
			case 0:
				EntityList.uiEntities.add(new AmbientLayer((byte) 21, (byte) GameUtils.randomInt(5), 0));
				zoneCount = 26;
				layerIndex = new byte[] { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 4, 4, 5, 6, 6, 7, 8, 9, 10 };
				speedLayer = new int[] { 3, 3, 4, 4, 5, 6, 6, 6 };
				layerOffsetX = new int[] { 140, 0, 0, 285, 0, 30, 0, 0 };
				// With fill_endY 544, layer 0 sits at 524 and layer 7 at 444, so later layers sit
				// higher.
				bottom_Y = new int[] { fill_endY - 20, fill_endY, fill_endY - 25, fill_endY - 35, fill_endY - 45, fill_endY - 73, fill_endY - 60, fill_endY - 100 };
				colorHill = new int[] { -9588871, -6831470, -4533593, -2892624 };
				stepY_paint = new int[] { fill_endY, fill_endY - 25, fill_endY - 45, fill_endY - 60 };
				// The second sky color starts 100 above the reference; with fill_endY 544 that is
				// 444.
				fill_startY = fill_endY - 100;
				colorsky = new int[] { -2891349, -1774127 };
				imgSun = GameImage.loadImage("/bg/b0_sun_0.png");
				sunX = Config.screenWidth;
				sunY = fill_startY - 100;
				// Lights pick their head part from slots 20, 22 or 24 and draw slots 21, 23 or 25
				// as beams; this must be set before initLights reads it.
				cloneLayerIndex = new byte[] { 20, 22, 24 };
				initLights(fill_startY - 50);
				cloud_indexsky = new int[][] { { 8 }, { 9 }, { 10 } };
				// Three cloud rows, each starting higher than the next; row 0 is drawn 190 above
				// fill_startY.
				cloudStartXY = new int[][] { { 0, fill_startY - 190 }, { -20, fill_startY - 160 }, { -20, fill_startY - 130 } };
				cloud_startx_range = new int[][] { { 200, 10 }, { 100, 10 }, { 50, 10 } };
				colorBg = -2891349;
				break;
			case 1:
				EntityList.uiEntities.add(new AmbientLayer((byte) 4, (byte) GameUtils.randomInt(5), 0));
				zoneCount = 15;
				layerIndex = new byte[] { 0, 1, 1, 2, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 6 };
				speedLayer = new int[] { 1, 2, 3, 4, 5, 1, 1 };
				layerOffsetX = new int[] { 0, 0, 0, -80, -46, 0, 20 };
				bottom_Y = new int[] { fill_endY, fill_endY - 30, fill_endY - 70, fill_endY - 80, fill_endY - 90, fill_endY - 190, fill_endY - 260 };
				colorHill = new int[] { -12433357, -11315136, -10130350, -7696777, -5460077, -11249849 };
				// Band 5 has stepY_paint 0, so it gets only the top fill from bandTopY when render
				// asks for it.
				stepY_paint = new int[] { fill_endY, fill_endY - 30, fill_endY - 70, fill_endY - 80, fill_endY - 90, 0 };
				bandTopY = new int[] { 0, 0, fill_endY - 192, fill_endY - 160, fill_endY - 160, fill_endY - 205 };
				colorBg = -3551818;
				// Placed 15 above the base of layer 4, so bottom_Y must be built before this line.
				EntityList.tempEntities.add(new AmbientLayer((byte) 14, (byte) GameUtils.randomInRange(2, 5), bottom_Y[4] - 15));
				break;
			case 2:
				// Overridden before bottom_Y is built, so every Y below uses the new value.
				fill_endY = GameCanvas.tileMap.pixelHeight - 150 - offsetY;
				EntityList.uiEntities.add(new AmbientLayer((byte) 20, (byte) GameUtils.randomInt(5), 0));
				zoneCount = 16;
				layerIndex = new byte[] { 0, 0, 1, 2, 3, 4, 5, 6, 7, 7 };
				speedLayer = new int[] { 0, 3, 3, 4, 4, 5, 5, 0 };
				layerOffsetX = new int[] { 0, 10, 60, 0, 130, 5, 45, 0 };
				bottom_Y = new int[] { fill_endY + 15, fill_endY - 10, fill_endY - 10, fill_endY - 35, fill_endY - 35, fill_endY - 40, fill_endY - 40, fill_endY - 20 };
				// Every band starts its fill at the same reference Y.
				stepY_paint = new int[] { fill_endY, fill_endY, fill_endY, fill_endY, fill_endY, fill_endY, fill_endY, fill_endY };
				fill_startY = fill_endY - 150;
				colorsky = new int[] { -16741732, -16746859 };
				cloneLayerIndex = new byte[] { 10, 12, 14 };
				initLights(fill_startY + 10);
				colorBg = -16741732;
				break;
			case 3:
				// Type 3 sets no band colors; its render branch paints only image layers.
				zoneCount = 6;
				layerIndex = new byte[] { 0, 1, 2, 2, 3, 2 };
				speedLayer = new int[] { 1, 1, 1, 1 };
				layerOffsetX = new int[4];
				bottom_Y = new int[] { fill_endY, fill_endY - 20, fill_endY - 21, fill_endY - 21 };
				colorBg = -13750225;
				break;
			case 4:
				EntityList.uiEntities.add(new AmbientLayer((byte) 6, (byte) GameUtils.randomInt(5), 0));
				fill_endY = GameCanvas.tileMap.pixelHeight - offsetY;
				zoneCount = 24;
				layerIndex = new byte[] { 0, 0, 0, 1, 1, 1, 2, 2, 3, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
				speedLayer = new int[] { 3, 4, 5, 6, 3, 5, 6, 6, 3 };
				layerOffsetX = new int[] { 0, 0, 0, 0, 100, 50, 10, 150, 0 };
				bottom_Y = new int[] { fill_endY, fill_endY - 60, fill_endY - 80, fill_endY - 100, fill_endY - 60, fill_endY - 100, fill_endY - 115, fill_endY - 115, fill_endY - 180 };
				colorHill = new int[] { -9604945, -7167294, -5782318, -5186341 };
				stepY_paint = new int[] { fill_endY, fill_endY - 60, fill_endY - 80, fill_endY - 100 };
				fill_startY = fill_endY - 180;
				colorsky = new int[] { -5382175, -2954515 };
				imgSun = GameImage.loadImage("/bg/b4_sun_0.png");
				sunX = Config.screenWidth << 1;
				sunY = fill_startY - 100;
				cloneLayerIndex = new byte[] { 18, 20, 22 };
				initLights(fill_startY - 40);
				cloud_indexsky = new int[][] { { 9 }, { 10 }, { 11 } };
				cloudStartXY = new int[][] { { 0, fill_startY - 190 }, { -20, fill_startY - 150 }, { -10, fill_startY - 130 } };
				cloud_startx_range = new int[][] { { 200, 30 }, { 120, 30 }, { 120, 30 } };
				colorBg = -5382175;
				break;
			case 5:
				fill_endY = GameCanvas.tileMap.pixelHeight - 200 - offsetY;
				// groundY is moved to three tiles above the map bottom; layers 0 and 11 below use
				// it instead of fill_endY.
				groundY = GameCanvas.tileMap.pixelHeight - 3 * TileMap.tileSize - offsetY;
				zoneCount = 16;
				layerIndex = new byte[] { 0, 11, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13, 14, 15 };
				speedLayer = new int[] { 3, 4, 4, 4, 5, 5, 6, 6, 6, 3, 3, 3, 3 };
				layerOffsetX = new int[] { 0, 550, 300, 0, 30, 150, 20, 0, 0, 0, 0, 0, 0 };
				bottom_Y = new int[] { groundY, fill_endY + 110, fill_endY + 110, fill_endY + 115, fill_endY + 80, fill_endY + 85,
						fill_endY + 45, fill_endY + 40, fill_endY + 35, fill_endY + 143, fill_endY + 143 + 37, groundY + 22, fill_endY + 30 };
				fill_startY = fill_endY + 30;
				colorsky = new int[] { -403540, -67106 };
				imgSun = GameImage.loadImage("/bg/b5_sun_0.png");
				// The sun sits at the middle of the map width rather than at a screen-based X.
				sunX = GameCanvas.tileMap.pixelWidth / 2;
				sunY = fill_startY - 25;
				cloud_indexsky = new int[][] { { 13 }, { 14 }, { 15 } };
				cloudStartXY = new int[][] { { 0, fill_startY - 200 }, { -20, fill_startY - 150 }, { -20, fill_startY - 100 } };
				cloud_startx_range = new int[][] { { 200, 30 }, { 120, 30 }, { 120, 30 } };
				EntityList.tempEntities.add(new AmbientLayer((byte) 15, (byte) GameUtils.randomInt(5), fill_startY - 100));
				// Anchored at the base of layer 8.
				EntityList.uiEntities.add(new AmbientLayer((byte) 18, (byte) GameUtils.randomInt(5), bottom_Y[8]));
				colorBg = -403540;
				break;
			case 6:
				EntityList.uiEntities.add(new AmbientLayer((byte) 10, (byte) 1, 0));
				fill_endY = GameCanvas.tileMap.pixelHeight - 2 * TileMap.tileSize - offsetY;
				zoneCount = 33;
				// Parts of one layer are grouped together, for example slots 2 to 6 all belong to
				// layer 2.
				layerIndex = new byte[] { 0, 1, 2, 2, 2, 2, 2, 3, 3, 3, 4, 5, 5, 5, 5, 6, 6, 6, 7, 8, 8, 9, 9, 9, 10, 11, 11, 12, 12, 12, 13, 14, 15 };
				speedLayer = new int[] { 3, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 0 };
				layerOffsetX = new int[] { 0, 0, 225, 146, 0, 170, 45, 0, 22, 130, 0, 60, 15, 0 };
				bottom_Y = new int[] { fill_endY, fill_endY - 30, fill_endY - 20, fill_endY - 45, fill_endY - 50, fill_endY - 48, fill_endY - 67, fill_endY - 75, fill_endY - 85, fill_endY - 93, fill_endY - 95, fill_endY - 107,
						fill_endY - 112, fill_endY - 110 };
				colorHill = new int[] { -15197140, -14210242, -12830390, -11712165, -10922395 };
				stepY_paint = new int[] { fill_endY, fill_endY - 30, fill_endY - 50, fill_endY - 75, fill_endY - 95 };
				fill_startY = fill_endY - 110;
				colorsky = new int[] { -10658971, -9409159 };
				imgSun = GameImage.loadImage("/bg/b6_sun_0.png");
				sunX = Config.screenWidth;
				sunY = fill_startY - 170;
				cloud_indexsky = new int[][] { { 14 }, { 15 } };
				cloudStartXY = new int[][] { { 0, fill_startY - 190 }, { -20, fill_startY - 150 } };
				cloud_startx_range = new int[][] { { 200, 30 }, { 120, 30 } };
				colorBg = -10658971;
				break;
			case 7:
				zoneCount = 26;
				layerIndex = new byte[] { 0, 0, 1, 2, 2, 2, 2, 2, 3, 3, 4, 5, 6, 6, 5, 6, 5, 7, 8, 8, 9, 9, 9, 10, 11, 12 };
				speedLayer = new int[] { 3, 4, 4, 4, 5, 5, 5, 6, 6, 3, 0 };
				layerOffsetX = new int[] { 0, 0, 0, 0, 0, 20, 20, 0, 50, 0, 0 };
				// Layer 9 uses a fixed Y of 23 instead of one derived from fill_endY.
				bottom_Y = new int[] { fill_endY, fill_endY - 40, fill_endY - 43, fill_endY - 43, fill_endY - 52, fill_endY - 65, fill_endY - 65, fill_endY - 65, fill_endY - 80, 23, fill_endY - 108 };
				colorHill = new int[] { -15330542, -13489367, -12043206, -10793654 };
				stepY_paint = new int[] { fill_endY, fill_endY - 40, fill_endY - 52, fill_endY - 65 };
				fill_startY = fill_endY - 150;
				colorsky = new int[] { -10399410, -9150115 };
				imgSun = GameImage.loadImage("/bg/b7_sun_0.png");
				sunX = Config.screenWidth << 1;
				// The later assignment wins, so the sun X is Config.halfWidth.
				sunX = Config.halfWidth;
				sunY = fill_startY - 50;
				cloud_indexsky = new int[][] { { 11 }, { 12 } };
				cloudStartXY = new int[][] { { 0, fill_startY - 50 }, { -20, fill_startY - 100 } };
				cloud_startx_range = new int[][] { { 200, 30 }, { 100, 30 } };
				colorBg = -10399410;
				break;
			case 8:
				EntityList.uiEntities.add(new AmbientLayer((byte) 5, (byte) GameUtils.randomInt(5), 0));
				fill_endY = GameCanvas.tileMap.pixelHeight - offsetY;
				zoneCount = 30;
				layerIndex = new byte[] { 0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 8, 9, 10 };
				speedLayer = new int[] { 3, 3, 4, 4, 5, 5, 6, 3 };
				layerOffsetX = new int[] { 0, 70, 0, 245, 0, 6, 0, 0 };
				bottom_Y = new int[] { fill_endY, fill_endY, fill_endY - 47, fill_endY - 47, fill_endY - 63, fill_endY - 70, fill_endY - 80, fill_endY - 145 };
				colorHill = new int[] { -9592657, -7159105, -5778751, -5186373 };
				stepY_paint = new int[] { fill_endY, fill_endY - 47, fill_endY - 63, fill_endY - 80 };
				fill_startY = fill_endY - 155;
				colorsky = new int[] { -4329777, -3019301 };
				cloneLayerIndex = new byte[] { 24, 26, 28 };
				initLights(fill_startY + 10);
				cloud_indexsky = new int[][] { { 8 }, { 9 }, { 10 } };
				cloudStartXY = new int[][] { { 0, fill_startY - 170 }, { -20, fill_startY - 100 }, { 0, fill_startY - 60 } };
				cloud_startx_range = new int[][] { { 230, 30 }, { 200, 20 }, { 150, 15 } };
				colorBg = -4329777;
				break;
			case 9:
				zoneCount = 16;
				layerIndex = new byte[] { 0, 0, 0, 0, 0, 0, 1, 1, 2, 2 };
				speedLayer = new int[] { 1, 1, 1 };
				layerOffsetX = new int[] { 15, 0, 0 };
				bottom_Y = new int[] { fill_endY, fill_endY - 50, fill_endY - 10 };
				stepY_paint = new int[] { fill_endY, fill_endY, fill_endY };
				fill_startY = fill_endY - 50;
				colorsky = new int[] { -11683931, -12274526 };
				cloneLayerIndex = new byte[] { 10, 12, 14 };
				initLights(fill_startY + 10);
				EntityList.uiEntities.add(new AmbientLayer((byte) 19, (byte) GameUtils.randomInt(5), 0));
				colorBg = -11683931;
				break;
			case 10:
				EntityList.uiEntities.add(new AmbientLayer((byte) 2, (byte) GameUtils.randomInt(5), 0));
				groundY = groundY + 10 - offsetY;
				zoneCount = 31;
				layerIndex = new byte[] { 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 5, 6, 7, 7, 0, 0, 0, 8, 9, 10, 11, 12, 13 };
				speedLayer = new int[] { 3, 4, 4, 5, 6, 7, 7, 8 };
				layerOffsetX = new int[] { 0, -15, -5, -10, 0, 0, 0, 0 };
				bottom_Y = new int[] { groundY, fill_endY, fill_endY - 20, fill_endY - 50, fill_endY - 60, fill_endY - 75, fill_endY - 75, fill_endY - 45 };
				fill_startY = fill_endY - 220;
				colorsky = new int[] { -3366534, -3368296 };
				// Six cloud rows whose layers come in the order given, not in numeric order.
				cloud_indexsky = new int[][] { { 10 }, { 11 }, { 13 }, { 12 }, { 8 }, { 9 } };
				cloudStartXY = new int[][] { { 0, fill_startY - 170 }, { -20, fill_startY - 100 }, { 0, fill_startY - 60 }, { -20, fill_startY - 20 }, { 10, fill_startY + 25 }, { -10, fill_startY + 35 } };
				cloud_startx_range = new int[][] { { 230, 30 }, { 200, 30 }, { 250, 15 }, { 200, 15 }, { 30, 10 }, { 20, 5 } };
				colorBg = -3368296;
				break;
			case 11:
				zoneCount = 23;
				layerIndex = new byte[] { 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3 };
				speedLayer = new int[] { 3, 4, 5, 6 };
				layerOffsetX = new int[4];
				bottom_Y = new int[] { fill_endY, fill_endY - 35, fill_endY - 60, fill_endY - 90 };
				fill_startY = fill_endY;
				colorHill = new int[] { -14537411, -14402236, -14333368, -14003117 };
				stepY_paint = new int[] { fill_endY, fill_endY - 35, fill_endY - 60, fill_endY - 90 };
				bandTopY = new int[] { fill_endY - 257, fill_endY - 230 + 15, fill_endY - 215, fill_endY - 195 };
				colorBg = -13345457;
				EntityList.uiEntities.add(new AmbientLayer((byte) 8, (byte) GameUtils.randomInt(5), 0));
				break;
			case 12:
				fill_endY = GameCanvas.tileMap.pixelHeight - offsetY;
				groundY = groundY - 15 - offsetY;
				zoneCount = 14;
				layerIndex = new byte[] { 0, 0, 1, 1, 2, 2, 3, 4, 4, 5, 5, 6, 6, 7 };
				// Base for the far layers 4 to 7; with fill_endY 640, farY is 350 and layer 4 sits
				// at 265.
				int farY = fill_endY - 290;
				speedLayer = new int[] { 3, 4, 5, 6, 3, 4, 5, 6 };
				layerOffsetX = new int[] { 0, -20, -15, -30, -5, -10, -25, -10 };
				bottom_Y = new int[] { groundY, fill_endY + 45, fill_endY - 5, fill_endY - 60, farY - 85, farY - 80, farY - 55, farY };
				fill_startY = fill_endY;
				colorHill = new int[] { -5867374, -7379592, -9746334, -10865596, -10075305, -10798263, -11718337, -12638415 };
				// Bands 4 to 7 have stepY_paint 0, so they only get the top fill set in bandTopY.
				stepY_paint = new int[] { groundY, fill_endY + 45, fill_endY - 5, fill_endY - 60, 0, 0, 0, 0 };
				bandTopY = new int[] { 0, 0, 0, 0, farY - 85, farY - 80, farY - 55, farY };
				colorBg = -12705489;
				// Every layer of this type is drawn as moving sprites, each moving 1 pixel per
				// step.
				colorid = new int[] { 0, 1, 2, 3, 4, 5, 6, 7 };
				speedid = new int[] { 1, 1, 1, 1, 1, 1, 1, 1 };
				EntityList.uiEntities.add(new AmbientLayer((byte) 7, (byte) GameUtils.randomInRange(2, 5), bottom_Y[7]));
				break;
			case 13:
				fill_endY = GameCanvas.tileMap.pixelHeight - offsetY;
				zoneCount = 28;
				layerIndex = new byte[] { 0, 0, 1, 2, 3, 3, 3, 3, 3, 3, 3, 4, 5, 5, 5, 5, 5, 5, 6, 7, 7, 8, 8, 9, 10, 11, 12, 13 };
				speedLayer = new int[] { 3, 4, 4, 5, 5, 6, 6, 0, 0, 0, 0, 0, 0, 3 };
				layerOffsetX = new int[] { 0, -10, 0, 30, 0, 155, 20, 0, 0, 0, 0, 0, 0, 0 };
				bottom_Y = new int[] { fill_endY + 20, fill_endY - 40, fill_endY - 90, fill_endY - 100, fill_endY - 120, fill_endY - 145, fill_endY - 155, fill_endY - 190, fill_endY, fill_endY, fill_endY, fill_endY,
						fill_endY, fill_endY - 150 };
				colorHill = new int[] { -14210274, -13420505, -12235723, -11182528, -10458552 };
				stepY_paint = new int[] { fill_endY + 20, fill_endY - 40, fill_endY - 90, fill_endY - 120, fill_endY - 155 };
				fill_startY = fill_endY - 200;
				colorsky = new int[] { -9867445, -8222115 };
				imgSun = GameImage.loadImage("/bg/b13_sun_0.png");
				sunX = Config.screenWidth << 1;
				sunX = Config.halfWidth;
				sunY = fill_startY - 120;
				// Each row chooses between two cloud layers at random.
				cloud_indexsky = new int[][] { { 7, 8 }, { 9, 10 }, { 11, 12 } };
				cloudStartXY = new int[][] { { 0, fill_startY - 180 }, { -20, fill_startY - 120 }, { -30, fill_startY - 70 } };
				cloud_startx_range = new int[][] { { 200, 30 }, { 100, 20 }, { 50, 10 } };
				EntityList.uiEntities.add(new AmbientLayer((byte) 16, (byte) GameUtils.randomInRange(1, 3), fill_startY));
				colorBg = -9867445;
				break;
			case 14:
				groundY = GameCanvas.tileMap.pixelHeight - 2 * TileMap.tileSize - offsetY;
				zoneCount = 28;
				layerIndex = new byte[] { 0, 0, 1, 1, 1, 0, 0, 2, 2, 3, 3, 3, 2, 2, 4, 4, 5, 5, 5, 4, 4, 6, 6, 7, 8, 9, 10, 11 };
				speedLayer = new int[] { 3, 3, 4, 4, 5, 5, 0, 5, 5, 5, 5, 3 };
				layerOffsetX = new int[12];
				bottom_Y = new int[] { fill_endY, fill_endY, fill_endY - 26, fill_endY - 26, fill_endY - 40, fill_endY - 40, fill_endY - 62, fill_endY - 230, fill_endY - 230, fill_endY - 230, fill_endY - 230,
						groundY };
				colorHill = new int[] { -12642025, -11130574, -9226710, -563399 };
				stepY_paint = new int[] { fill_endY, fill_endY - 26, fill_endY - 40, groundY };
				bandTopY = new int[] { fill_endY - 280, fill_endY - 249, fill_endY - 241 };
				colorBg = -7318974;
				fill_startY = fill_endY - 130;
				break;
			case 15:
				fill_endY = GameCanvas.tileMap.pixelHeight - offsetY;
				zoneCount = 32;
				layerIndex = new byte[] { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 3, 3, 3, 4, 4, 4, 5, 6, 7, 7, 7, 7, 8, 8, 9, 9, 10, 2, 0, 1, 2, 3 };
				speedLayer = new int[] { 3, 3, 3, 3, 3, 4, 5, 6, 3, 3, 3 };
				// The value used below is this second assignment, map height minus five tiles,
				// with no offsetY term.
				fill_endY = GameCanvas.tileMap.pixelHeight - 5 * TileMap.tileSize;
				layerOffsetX = new int[11];
				bottom_Y = new int[] { fill_endY + 90, fill_endY + 85, fill_endY + 180, fill_endY + 95, fill_endY + 70, fill_endY + 50, fill_endY + 30, fill_endY, fill_endY + 100, fill_endY + 100,
						fill_endY - 10 };
				fill_startY = fill_endY - 80;
				colorHill = new int[] { -7881831, -6895961, -5321029, -5911598 };
				stepY_paint = new int[] { fill_endY + 70, fill_endY + 50, fill_endY + 20, fill_endY - 10 };
				colorsky = new int[] { -6895624, -4595468 };
				cloud_indexsky = new int[][] { { 8 }, { 9 } };
				cloudStartXY = new int[][] { { 0, fill_startY - 100 }, { -20, fill_startY - 70 } };
				cloud_startx_range = new int[][] { { 200, 10 }, { 100, 10 } };
				EntityList.uiEntities.add(new AmbientLayer((byte) 17, (byte) GameUtils.randomInRange(1, 3), fill_endY));
				colorBg = -6895624;
				break;
			case 16:
				fill_endY = GameCanvas.tileMap.pixelHeight - 7 * TileMap.tileSize - offsetY;
				zoneCount = 13;
				layerIndex = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
				// Layers 0 to 8 have speed 0 and do not scroll horizontally.
				speedLayer = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 3, 3, 3 };
				layerOffsetX = new int[] { 0, 0, 0, 0, 0, 0, 0, 85, 0, 0, 0, 0, 0 };
				bottom_Y = new int[] { fill_endY, fill_endY + 4, fill_endY, fill_endY + 1, fill_endY, fill_endY - 40, fill_endY - 76, fill_endY - 93, fill_endY - 93, fill_endY - 93, fill_endY - 93,
						fill_endY - 93, fill_endY - 93 };
				fill_startY = fill_endY - 100;
				colorsky = new int[] { -4531731, -2822158 };
				// Layers 8 to 12 are drawn as moving sprites.
				colorid = new int[] { 8, 9, 10, 11, 12 };
				speedid = new int[] { 1, 1, 1, 1, 1 };
				colorBg = -4531731;
				break;
			case 17:
				fill_endY = GameCanvas.tileMap.pixelHeight - offsetY;
				zoneCount = 17;
				layerIndex = new byte[] { 0, 1, 2, 3, 5, 4, 4, 4, 4, 4, 4, 4, 4, 6, 7, 8, 9 };
				speedLayer = new int[] { 3, 4, 5, 6, 4, 4 };
				layerOffsetX = new int[] { 0, 0, 0, 0, 50, 50 };
				bottom_Y = new int[] { fill_endY, fill_endY - 100, fill_endY - 70, fill_endY - 105, fill_endY - 45, fill_endY - 45 };
				fill_startY = fill_endY - 200;
				colorsky = new int[] { -16746042, -1247245 };
				colorHill = new int[] { -13470911, -13207482 };
				stepY_paint = new int[] { fill_endY, fill_endY - 100 };
				imgSun = GameImage.loadImage("/bg/b17_sun_0.png");
				sunX = Config.halfWidth;
				sunY = fill_startY - 100;
				cloud_indexsky = new int[][] { { 6 }, { 7 }, { 8 }, { 9 } };
				cloudStartXY = new int[][] { { 0, fill_startY - 190 }, { -20, fill_startY - 130 }, { -20, fill_startY - 100 }, { -20, fill_startY - 80 } };
				cloud_startx_range = new int[][] { { 200, 30 }, { 100, 25 }, { 70, 10 }, { 50, 10 } };
				EntityList.uiEntities.add(new AmbientLayer((byte) 13, (byte) GameUtils.randomInRange(2, 5), bottom_Y[5] - 30));
				colorBg = -13470911;
				break;
			case 50:
				// The loader scans twelve layer groups, so its part slots follow each other layer
				// by layer.
				layerCount = 12;
				zoneCount = 24;
				layerIndex = new byte[] { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 4, 4, 4, 5, 5, 5, 6, 7, 8, 8, 9, 10, 11, 11 };
				speedLayer = new int[] { 1, 1, 1, 3, 3, 3, 5, 5, 5, 7, 7, 7 };
				layerOffsetX = new int[] { -10, 0, 270, 180, -30, -95, -50, 100, -10, 30, 80, 0 };
				bottom_Y = new int[] { fill_endY - 20, fill_endY, fill_endY - 20, fill_endY - 40, fill_endY - 40, fill_endY - 15, fill_endY - 40, fill_endY - 40, fill_endY - 20, fill_endY - 50,
						fill_endY - 50, fill_endY - 35 };
				colorHill = new int[] { -9588871, -6831470, -4533593, -1774127 };
				stepY_paint = new int[] { fill_endY, fill_endY - 15, fill_endY - 30, fill_endY - 45 };
				// The second sky color starts a third of the way down the screen instead of
				// relative to fill_endY.
				fill_startY = Config.screenHeight / 3;
				colorsky = new int[] { -2891349, -1774127 };
				imgSun = GameImage.loadImage("/bg/b0_sun_0.png");
				sunX = Config.screenWidth << 1;
				sunY = fill_startY;
				break;
			default:
				break;
			}
			// Low devices skip image loading, sprites and clouds, and render skips the layers
			// there as well.
			if (!GameMidlet.isLowDevice) {
				// Reloading the same type keeps the images and the offset and step tables derived
				// from them.
				if (loadedType != mapType) {
					loadedType = mapType;
					imgLayers = new GameImage[zoneCount];
					imgWidth = new int[zoneCount];
					imgHeight = new int[zoneCount];
					ofx = new int[zoneCount];
					ofy = new int[zoneCount];
					// stepX_fill is sized per layer, from the per-layer offset array, not per
					// part.
					stepX_fill = new int[layerOffsetX.length];
					// images are numbered /bg/b<type>_<layer>_<part>.png; a missing part ends the layer
					int imageIndex = 0;
					// imageIndex runs across layers, so the slots of layer 1 follow those of layer
					// 0. When a file is missing the break happens before the increment, so the
					// next layer's first part reuses that empty slot; if layer 0 of type 50 has
					// parts 0 to 2, part 3 fails at slot 3 and layer 1's part 0 loads into slot 3.
					for (int layer = 0; layer < layerCount; layer++) {
						int part = 0;
						for (; part < zoneCount && imageIndex < zoneCount; imageIndex++, part++) {
							path = new StringBuffer("/bg/b").append(mapType).append("_").append(layer).append("_").append(part)
									.append(".png").toString();
							imgLayers[imageIndex] = GameImage.loadImage(path);
							if (imgLayers[imageIndex] == null) {
								break;
							}
							imgWidth[imageIndex] = imgLayers[imageIndex].getScaledWidth();
							imgHeight[imageIndex] = imgLayers[imageIndex].getScaledHeight();
						}
					}
					// All three read imgWidth or imgHeight, so they must run after the images have
					// loaded.
					loadOFsetX(mapType);
					initLayerYOffsets(mapType, 0);
					loadFillStepX(mapType);
				}
				// Sprites and clouds are rebuilt on every load, because their lists were cleared
				// above; initFillSprites reads stepX_fill and ofx, so it must follow the table
				// setup.
				initFillSprites();
				spawnClouds();
			}
			if (m_bRunning) {
				return;
			}
			// Reached only when nothing above threw; an exception leaves m_bRunning false, and
			// render then shows the flashing fill.
			m_bRunning = true;
		} catch (Exception e) {
			new StringBuffer("Err mapBg:").append(e.toString()).toString();
		}
	}

	/**
	 * Lights are spread about 100 pixels apart, each with a random extra offset, all at height
	 * posY; cloneLayerIndex must be set before this is called.
	 */
	private static void initLights(int posY) {
		int count;
		// A count above the map's width in tiles is cut to half that width.
		if ((count = GameUtils.randomInRange(20, 50)) > GameCanvas.tileMap.width) {
			count = GameCanvas.tileMap.width / 2;
		}
		for (int i = 0; i < count; i++) {
			Particle light = new Particle();
			// Light i starts at i*100 plus a random extra; light 3 with an extra of 50 sits at X
			// 350.
			light.x = i * 100 + GameUtils.randomInRange(30, 200);
			light.y = posY;
			light.layerIndex = cloneLayerIndex[GameUtils.randomInRange(0, cloneLayerIndex.length)];
			vecLight.add(light);
		}
	}

	/**
	 * Each cloud row gets a random number of clouds; a row stops early once a cloud would start
	 * past the map's pixel width.
	 */
	private static void spawnClouds() {
		if (cloud_indexsky != null) {
			int rowCount = cloud_indexsky.length;
			for (int row = 0; row < rowCount; row++) {
				int count = GameUtils.randomInRange(20, 30);
				int stepX = cloud_startx_range[row][0];
				int rangeY = cloud_startx_range[row][1];
				for (int i = 0; i < count; i++) {
					Particle cloud = new Particle();
					// The random step is multiplied by i, so positions are not cumulative; in row
					// 0 with step 200, cloud 3 with a random step of 220 starts at 660.
					cloud.x = cloudStartXY[row][0] + i * GameUtils.randomInRange(stepX, stepX + 50);
					if (cloud.x > GameCanvas.tileMap.pixelWidth) {
						break;
					}
					cloud.y = cloudStartXY[row][1] + GameUtils.randomInRange(rangeY, rangeY + 50);
					cloud.layerIndex = cloud_indexsky[row][GameUtils.randomInRange(0, cloud_indexsky[row].length)];
					// Used by paintClouds as a frame divisor: row 0 moves every frame, row 1 every
					// 16th frame, row 2 every 31st.
					cloud.m_nVelocX = 1 + row * 15;
					vecCloud_Big.add(cloud);
				}
			}
			return;
		}
	}

	/**
	 * Fills per-part X offsets for the loaded type after clearing them. Chains such as ofx[4] =
	 * imgWidth[3] place a layer's parts side by side so that one repeat forms a seamless strip,
	 * and negative values put a part left of its layer's start.
	 */
	private static void loadOFsetX(byte type) {
		for (int i = 0; i < ofx.length; i++) {
			ofx[i] = 0;
		}
		switch (type) {
		case 0:
			ofx[0] = 0;
			ofx[1] = ofx[0] + 500;
			ofx[2] = ofx[1] + 14;
			ofx[3] = 0;
			ofx[4] = imgWidth[3];
			ofx[5] = imgWidth[3] + imgWidth[4];
			ofx[6] = 0;
			ofx[7] = imgWidth[6];
			ofx[8] = imgWidth[6] + imgWidth[7];
			ofx[9] = 0;
			ofx[10] = ofx[9] + 222;
			ofx[11] = 0;
			ofx[12] = imgWidth[11];
			ofx[14] = 0;
			ofx[14] = imgWidth[15];
			// Offsets of the light parts: the even slot's value shifts where the beam starts and
			// the odd slot's value is the X step per beam segment in paintLights.
			ofx[20] = 10;
			ofx[21] = 5;
			ofx[22] = 10;
			ofx[23] = 5;
			ofx[24] = 10;
			ofx[25] = 5;
			break;
		case 1:
			ofx[1] = 0;
			ofx[2] = ofx[1] + imgWidth[1];
			ofx[3] = 0;
			ofx[4] = ofx[3] + imgWidth[3];
			ofx[5] = ofx[4] + imgWidth[4];
			ofx[6] = 0;
			ofx[7] = ofx[6] + imgWidth[6];
			ofx[8] = 0;
			ofx[9] = ofx[8] + imgWidth[8];
			ofx[10] = 0;
			ofx[11] = ofx[10] + imgWidth[10];
			ofx[12] = 0;
			ofx[13] = ofx[12] + 50;
			ofx[14] = ofx[12] + 120;
			break;
		case 2:
			ofx[0] = 0;
			ofx[1] = imgWidth[0];
			ofx[10] = 10;
			ofx[11] = 5;
			ofx[12] = 10;
			ofx[13] = 5;
			ofx[14] = 10;
			ofx[15] = 5;
			break;
		case 3:
			ofx[2] = 0;
			ofx[3] = ofx[2] - 55;
			ofx[4] = ofx[2] - 39;
			ofx[5] = ofx[2] - 27;
			break;
		case 4:
			ofx[0] = 0;
			ofx[1] = imgWidth[0];
			ofx[2] = imgWidth[0] + imgWidth[1];
			ofx[3] = 0;
			ofx[4] = imgWidth[3];
			// Parts 3, 4 and 5 lie end to end; loadFillStepX repeats this strip every imgWidth[3]
			// + imgWidth[4] + imgWidth[5] pixels, so the copies touch without a gap.
			ofx[5] = imgWidth[3] + imgWidth[4];
			ofx[6] = 0;
			ofx[7] = imgWidth[6];
			ofx[8] = 0;
			ofx[9] = imgWidth[8];
			ofx[18] = 10;
			ofx[19] = 5;
			ofx[20] = 10;
			ofx[21] = 5;
			ofx[22] = 10;
			ofx[23] = 5;
			break;
		case 5:
			break;
		case 6:
			ofx[2] = 0;
			ofx[3] = ofx[2] - 28;
			ofx[4] = ofx[2] + 219;
			ofx[5] = ofx[4] - 53;
			ofx[6] = ofx[4] + 42;
			ofx[7] = 0;
			ofx[8] = ofx[7] + 192;
			ofx[9] = ofx[7] + 298;
			ofx[11] = 0;
			ofx[12] = ofx[11] - 18;
			ofx[13] = ofx[11] + 158;
			ofx[14] = ofx[13] - 36;
			ofx[15] = 0;
			ofx[16] = ofx[15] + 197;
			ofx[17] = ofx[15] + 377;
			ofx[19] = 0;
			ofx[20] = ofx[19] + 124;
			ofx[21] = 0;
			ofx[22] = ofx[21] + 92;
			ofx[23] = ofx[21] + 219;
			ofx[25] = 0;
			ofx[26] = ofx[25] - 90;
			ofx[27] = 0;
			ofx[28] = ofx[27] + 110;
			ofx[29] = ofx[27] + 197;
			break;
		case 7:
			ofx[0] = 0;
			ofx[1] = imgWidth[0];
			ofx[3] = 0;
			ofx[4] = ofx[3] + 64;
			ofx[5] = ofx[3] + 400;
			ofx[6] = ofx[3] + 200;
			ofx[7] = ofx[3] + 275;
			ofx[8] = ofx[3] + 230;
			ofx[9] = ofx[3] + 420;
			ofx[11] = 0;
			ofx[12] = ofx[11] + 24;
			ofx[13] = ofx[11] + 168;
			ofx[14] = ofx[11] + 137;
			ofx[15] = ofx[11] + 55;
			ofx[16] = ofx[11] + 98;
			ofx[18] = 0;
			ofx[19] = ofx[18] + 145;
			ofx[20] = 0;
			ofx[21] = ofx[20] + imgWidth[20];
			ofx[22] = ofx[21] + imgWidth[21];
			break;
		case 8:
			ofx[0] = 0;
			ofx[1] = ofx[0] + imgWidth[0];
			ofx[2] = ofx[0] + imgWidth[0] + imgWidth[1];
			ofx[3] = 0;
			ofx[4] = ofx[3] + 2;
			ofx[5] = ofx[3] + 89;
			ofx[6] = ofx[3] + 365;
			ofx[7] = ofx[6] - 10;
			ofx[8] = ofx[7] + imgWidth[7];
			ofx[9] = 0;
			ofx[10] = ofx[9] + imgWidth[10];
			ofx[11] = ofx[9] + imgWidth[10] + imgWidth[11];
			ofx[12] = 0;
			ofx[13] = ofx[12] + 363;
			ofx[14] = 0;
			ofx[15] = ofx[14] + imgWidth[14];
			ofx[16] = 0;
			ofx[17] = ofx[16] + 260;
			ofx[18] = 0;
			ofx[19] = ofx[18] + imgWidth[18];
			ofx[24] = 10;
			ofx[25] = 5;
			ofx[26] = 10;
			ofx[27] = 5;
			ofx[28] = 10;
			ofx[29] = 5;
			break;
		case 9:
			ofx[0] = 0;
			ofx[1] = ofx[0] + 25;
			ofx[2] = ofx[0] + 170;
			ofx[3] = ofx[0] + 115;
			ofx[4] = ofx[0] + 172;
			ofx[5] = ofx[0] + 65;
			ofx[6] = 0;
			ofx[7] = ofx[6] + imgWidth[6];
			ofx[10] = 10;
			ofx[11] = 5;
			ofx[12] = 10;
			ofx[13] = 5;
			ofx[14] = 10;
			ofx[15] = 5;
			break;
		case 10:
			ofx[0] = 0;
			ofx[1] = ofx[0] + 160;
			ofx[2] = ofx[0] + 240;
			ofx[3] = ofx[0] + 97;
			ofx[4] = ofx[0] + 293;
			ofx[5] = 0;
			ofx[6] = ofx[5] - 94;
			ofx[7] = ofx[5] + 113;
			ofx[8] = ofx[5] + 66;
			ofx[9] = ofx[5] - 47;
			ofx[10] = 0;
			ofx[11] = ofx[10] + 58;
			ofx[12] = ofx[10] + 87;
			ofx[13] = ofx[10] + 127;
			ofx[14] = ofx[10] + 121;
			ofx[15] = 0;
			ofx[16] = ofx[15] - 22;
			ofx[17] = ofx[15] + 35;
			ofx[22] = 0;
			ofx[23] = ofx[22] + 50;
			ofx[24] = ofx[22] - 85;
			break;
		case 11:
			ofx[0] = 0;
			ofx[1] = ofx[0] + imgWidth[0];
			ofx[2] = ofx[1] + imgWidth[1];
			ofx[3] = ofx[2] + 20;
			ofx[4] = ofx[2] + 1;
			// Parts 6 and 5 are laid out leftwards from part 4 by subtracting their widths.
			ofx[6] = ofx[4] - imgWidth[6];
			ofx[5] = ofx[6] - imgWidth[5];
			ofx[7] = 0;
			ofx[8] = ofx[7] + imgWidth[7];
			ofx[9] = ofx[8] + imgWidth[8];
			ofx[10] = ofx[8] + 26;
			ofx[11] = ofx[10] - 38;
			ofx[12] = ofx[11] + imgWidth[11] + 20;
			ofx[13] = 0;
			ofx[16] = ofx[13] - imgWidth[16];
			ofx[15] = ofx[16] + 16;
			ofx[14] = ofx[16] - 16;
			ofx[17] = ofx[14] + imgWidth[14];
			ofx[18] = 0;
			ofx[21] = ofx[18] + imgWidth[18];
			ofx[18] = 0;
			ofx[21] = ofx[18] + imgWidth[18];
			ofx[20] = ofx[21] + 14;
			ofx[19] = ofx[20] - 32;
			ofx[22] = ofx[19] - imgWidth[22];
			break;
		case 12:
			ofx[0] = 0;
			ofx[1] = ofx[0] + imgWidth[0];
			ofx[2] = 0;
			ofx[3] = ofx[2] + imgWidth[2];
			ofx[4] = 0;
			ofx[5] = ofx[4] + imgWidth[4];
			ofx[7] = 0;
			ofx[8] = ofx[7] + imgWidth[7];
			ofx[9] = 0;
			ofx[10] = ofx[9] + imgWidth[9];
			ofx[11] = 0;
			ofx[12] = ofx[11] + imgWidth[11];
			break;
		case 13:
			ofx[0] = 0;
			ofx[1] = ofx[0] + imgWidth[0];
			ofx[4] = 0;
			ofx[5] = ofx[4] + 86;
			ofx[6] = ofx[4] + 144;
			ofx[7] = ofx[4] + 229;
			ofx[8] = ofx[4] + 274;
			ofx[9] = ofx[4] + 428;
			ofx[10] = ofx[4] + 500;
			ofx[12] = 0;
			ofx[13] = ofx[12] + 42;
			ofx[14] = ofx[12] + 80;
			ofx[15] = ofx[12] + 113;
			ofx[16] = ofx[12] + 160;
			ofx[17] = ofx[12] + 248;
			ofx[19] = 0;
			ofx[20] = ofx[19] + imgWidth[19];
			ofx[21] = 0;
			ofx[22] = ofx[21] + imgWidth[21];
			break;
		case 14:
			ofx[0] = 0;
			ofx[1] = ofx[0] + imgWidth[0];
			ofx[5] = ofx[0];
			ofx[6] = ofx[5] + imgWidth[5];
			ofx[2] = 0;
			ofx[3] = ofx[2] + 18;
			ofx[4] = ofx[2] + 58;
			ofx[7] = 0;
			ofx[8] = ofx[7] + imgWidth[8];
			ofx[12] = ofx[7];
			ofx[13] = ofx[12] + imgWidth[12];
			ofx[9] = 0;
			ofx[10] = ofx[9] + 11;
			ofx[11] = ofx[9] + 9;
			ofx[14] = 0;
			ofx[15] = ofx[14] + imgWidth[14];
			ofx[19] = ofx[14];
			ofx[20] = ofx[19] + imgWidth[19];
			ofx[16] = 0;
			ofx[17] = ofx[16] + 11;
			ofx[18] = ofx[16] + 5;
			break;
		case 15:
			ofx[0] = 0;
			ofx[1] = ofx[0] + imgWidth[0];
			ofx[2] = ofx[1] + imgWidth[1];
			ofx[3] = ofx[2] + 28;
			ofx[28] = ofx[3] - 13;
			// Parts 6, 5 and 4 are chained leftwards from 0, each one its own width further left.
			ofx[6] = -imgWidth[6];
			ofx[5] = ofx[6] - imgWidth[5];
			ofx[4] = ofx[5] - imgWidth[4];
			ofx[7] = ofx[4] + 9;
			ofx[29] = ofx[7] + 5;
			ofx[8] = ofx[6] - 250;
			ofx[9] = ofx[8] + 14;
			ofx[27] = ofx[8] + imgWidth[8];
			ofx[30] = ofx[9] + 13;
			ofx[12] = ofx[0] + 285;
			// Slots 10 and 11 share one X right after part 12.
			ofx[10] = ofx[11] = ofx[12] + imgWidth[12];
			ofx[31] = ofx[11];
			ofx[13] = 0;
			ofx[14] = ofx[13] + imgWidth[13];
			ofx[15] = ofx[13] + imgWidth[13] + imgWidth[14];
			ofx[18] = 0;
			ofx[19] = ofx[18] + imgWidth[18];
			ofx[20] = ofx[18] + imgWidth[18] + imgWidth[19];
			ofx[21] = ofx[18] + imgWidth[18] + imgWidth[19] + imgWidth[20];
			break;
		case 16:
			ofx[2] = 0;
			ofx[3] = ofx[2] + imgWidth[2];
			ofx[4] = ofx[3] + 11;
			break;
		case 17:
			ofx[4] = 0;
			ofx[5] = ofx[4] - 157;
			ofx[6] = ofx[4] - 111;
			ofx[7] = ofx[4] - 96;
			ofx[8] = ofx[4] - 18;
			ofx[9] = ofx[4] - 157;
			ofx[10] = ofx[4] - 77;
			ofx[11] = ofx[4] - 35;
			ofx[12] = ofx[4] + 35;
			break;
		case 50:
			ofx[0] = 0;
			ofx[1] = imgWidth[0];
			ofx[2] = imgWidth[0] + 1;
			ofx[3] = 0;
			ofx[4] = imgWidth[3];
			ofx[5] = imgWidth[3] + imgWidth[4];
			ofx[6] = 0;
			ofx[7] = imgWidth[6];
			ofx[8] = imgWidth[6] - imgWidth[8] - 2;
			ofx[9] = 0;
			ofx[10] = 0;
			ofx[11] = imgWidth[10];
			ofx[12] = imgWidth[10] - 15;
			ofx[13] = 0;
			ofx[14] = imgWidth[13];
			ofx[15] = imgWidth[13] + imgWidth[14];
			ofx[16] = 0;
			ofx[17] = 0;
			ofx[18] = 0;
			ofx[19] = imgWidth[18];
			ofx[20] = 0;
			ofx[21] = 0;
			ofx[22] = 0;
			ofx[23] = imgWidth[22];
			break;
		default:
			break;
		}
	}

	/**
	 * Sets each layer's horizontal repeat distance, starting from a default of 20. Layers made of
	 * adjoining parts repeat every sum of their part widths, while scattered props use fixed
	 * spacings; the tiling loops step by these values and initFillSprites uses them as sprite
	 * spacing.
	 */
	private static void loadFillStepX(byte type) {
		for (int i = 0; i < stepX_fill.length; i++) {
			stepX_fill[i] = 20;
		}
		switch (type) {
		case 0:
			stepX_fill[0] = 960;
			// Layer 1 is built from parts 3, 4 and 5, so it repeats after their total width.
			stepX_fill[1] = imgWidth[3] + imgWidth[4] + imgWidth[5];
			stepX_fill[2] = imgWidth[6] + imgWidth[7] + imgWidth[8];
			stepX_fill[3] = 960;
			stepX_fill[4] = imgWidth[11] + imgWidth[12];
			stepX_fill[5] = 400;
			stepX_fill[6] = imgWidth[14] + imgWidth[15];
			stepX_fill[7] = imgWidth[16];
			break;
		case 1:
			stepX_fill[0] = imgWidth[0];
			stepX_fill[1] = imgWidth[1] + imgWidth[2];
			stepX_fill[2] = imgWidth[3] + imgWidth[4] + imgWidth[5];
			stepX_fill[3] = imgWidth[6] + imgWidth[7];
			stepX_fill[4] = imgWidth[8] + imgWidth[9];
			stepX_fill[5] = imgWidth[10] + imgWidth[11];
			stepX_fill[6] = 250;
			break;
		case 2:
			stepX_fill[1] = 350;
			stepX_fill[2] = 500;
			stepX_fill[3] = 200;
			stepX_fill[4] = 150;
			stepX_fill[5] = 50;
			stepX_fill[6] = 80;
			stepX_fill[7] = imgWidth[9];
			break;
		case 3:
			stepX_fill[0] = imgWidth[0];
			stepX_fill[1] = imgWidth[1];
			stepX_fill[2] = 70;
			stepX_fill[3] = 70;
			break;
		case 4:
			stepX_fill[0] = imgWidth[0] + imgWidth[1] + imgWidth[2];
			stepX_fill[1] = imgWidth[3] + imgWidth[4] + imgWidth[5];
			stepX_fill[2] = imgWidth[6] + imgWidth[7];
			stepX_fill[3] = imgWidth[8] + imgWidth[9];
			stepX_fill[4] = 500;
			stepX_fill[5] = 350;
			stepX_fill[6] = 200;
			stepX_fill[7] = 150;
			stepX_fill[8] = imgWidth[14];
			break;
		case 5:
			stepX_fill[0] = imgWidth[0];
			stepX_fill[1] = 500;
			stepX_fill[2] = 600;
			stepX_fill[3] = 900;
			stepX_fill[4] = 350;
			stepX_fill[5] = 700;
			stepX_fill[6] = 350;
			stepX_fill[7] = 200;
			stepX_fill[8] = 100;
			stepX_fill[9] = imgWidth[10];
			stepX_fill[10] = imgWidth[11];
			stepX_fill[11] = imgWidth[1];
			stepX_fill[12] = imgWidth[12];
			break;
		case 6:
			stepX_fill[0] = imgWidth[0];
			stepX_fill[1] = imgWidth[1];
			stepX_fill[2] = 420;
			stepX_fill[3] = 430;
			stepX_fill[4] = imgWidth[10];
			stepX_fill[5] = 390;
			stepX_fill[6] = 450;
			stepX_fill[7] = imgWidth[18];
			stepX_fill[8] = 280;
			stepX_fill[9] = 350;
			stepX_fill[10] = imgWidth[24];
			stepX_fill[11] = 380;
			stepX_fill[12] = 280;
			break;
		case 7:
			stepX_fill[0] = imgWidth[0] + imgWidth[1];
			stepX_fill[1] = imgWidth[2];
			stepX_fill[2] = 624;
			stepX_fill[3] = 624;
			stepX_fill[4] = imgWidth[10];
			stepX_fill[5] = 300;
			stepX_fill[6] = 300;
			stepX_fill[7] = imgWidth[17];
			stepX_fill[8] = 200;
			stepX_fill[9] = imgWidth[20] + imgWidth[21] + imgWidth[22];
			stepX_fill[10] = imgWidth[23];
			break;
		case 8:
			stepX_fill[0] = imgWidth[0] + imgWidth[1] + imgWidth[2];
			stepX_fill[1] = 720;
			stepX_fill[2] = imgWidth[9] + imgWidth[10] + imgWidth[11] - 1;
			stepX_fill[3] = 800;
			stepX_fill[4] = imgWidth[14] + imgWidth[15];
			stepX_fill[5] = 550;
			stepX_fill[6] = imgWidth[18] + imgWidth[19];
			stepX_fill[7] = imgWidth[20];
			break;
		case 9:
			stepX_fill[0] = 300;
			stepX_fill[1] = imgWidth[6] + imgWidth[7];
			stepX_fill[2] = imgWidth[8];
			break;
		case 10:
			stepX_fill[0] = 190;
			stepX_fill[1] = 200;
			stepX_fill[2] = 160;
			stepX_fill[3] = 150;
			stepX_fill[4] = 82;
			stepX_fill[6] = imgWidth[19];
			stepX_fill[7] = imgWidth[20];
			break;
		case 11:
			stepX_fill[0] = imgWidth[4] + imgWidth[5] + imgWidth[6];
			stepX_fill[1] = imgWidth[7] + imgWidth[8] + imgWidth[9];
			stepX_fill[2] = imgWidth[13] + imgWidth[16];
			stepX_fill[3] = imgWidth[18] + imgWidth[21];
			break;
		case 12:
			stepX_fill[0] = imgWidth[0] + imgWidth[1];
			stepX_fill[1] = imgWidth[2] + imgWidth[3];
			stepX_fill[2] = imgWidth[4] + imgWidth[5];
			stepX_fill[3] = imgWidth[6];
			stepX_fill[4] = imgWidth[7] + imgWidth[8];
			stepX_fill[5] = imgWidth[9] + imgWidth[10];
			stepX_fill[6] = imgWidth[11] + imgWidth[12];
			stepX_fill[7] = imgWidth[13];
			break;
		case 13:
			stepX_fill[0] = imgWidth[0] + imgWidth[1];
			stepX_fill[1] = imgWidth[2];
			stepX_fill[2] = imgWidth[3];
			stepX_fill[3] = 700;
			stepX_fill[4] = imgWidth[11];
			stepX_fill[5] = 620;
			stepX_fill[6] = 282;
			stepX_fill[13] = imgWidth[27];
			break;
		case 14:
			stepX_fill[0] = imgWidth[0] + imgWidth[1];
			stepX_fill[1] = 400;
			stepX_fill[2] = imgWidth[7] + imgWidth[8];
			stepX_fill[3] = 320;
			stepX_fill[4] = imgWidth[14] + imgWidth[15];
			stepX_fill[5] = 300;
			stepX_fill[6] = imgWidth[21];
			stepX_fill[7] = 230;
			stepX_fill[8] = 500;
			stepX_fill[9] = 300;
			stepX_fill[10] = 400;
			stepX_fill[11] = imgWidth[27];
			break;
		case 15:
			stepX_fill[4] = imgWidth[13] + imgWidth[14] + imgWidth[15];
			stepX_fill[5] = imgWidth[16];
			stepX_fill[6] = imgWidth[17];
			stepX_fill[7] = imgWidth[18] + imgWidth[19] + imgWidth[20] + imgWidth[21];
			stepX_fill[10] = imgWidth[26];
			break;
		case 16:
			stepX_fill[2] = imgWidth[2];
			stepX_fill[3] = 312;
			stepX_fill[4] = stepX_fill[3];
			stepX_fill[5] = imgWidth[5];
			stepX_fill[6] = imgWidth[6];
			stepX_fill[7] = 350;
			// Layers 8 to 12 all repeat every imgWidth[8], which also sets the wrap distance of
			// their moving sprites.
			stepX_fill[12] = stepX_fill[11] = stepX_fill[10] = stepX_fill[9] = stepX_fill[8] = imgWidth[8];
			break;
		case 17:
			stepX_fill[0] = imgWidth[0];
			stepX_fill[1] = imgWidth[1];
			stepX_fill[2] = imgWidth[2];
			stepX_fill[3] = imgWidth[3];
			stepX_fill[4] = 300;
			break;
		case 50:
			stepX_fill[0] = 550;
			stepX_fill[1] = imgWidth[3] + imgWidth[4] + imgWidth[5];
			stepX_fill[2] = 900;
			stepX_fill[3] = 310;
			stepX_fill[4] = 300;
			stepX_fill[5] = imgWidth[13] + imgWidth[14] + imgWidth[15];
			stepX_fill[6] = 350;
			stepX_fill[7] = 200;
			stepX_fill[8] = imgWidth[18] + imgWidth[19];
			stepX_fill[9] = 100;
			stepX_fill[10] = 80;
			stepX_fill[11] = imgWidth[22] + imgWidth[23];
			break;
		default:
			break;
		}
	}

	/**
	 * Fills per-part Y offsets for the loaded type after clearing them. Negative values raise a
	 * part above its layer's base, and chains such as ofy[2] = ofy[1] - imgHeight[1] set part 2
	 * directly on top of part 1.
	 */
	private static void initLayerYOffsets(byte type, int mode) {
		for (int i = 0; i < ofy.length; i++) {
			ofy[i] = 0;
		}
		switch (type) {
		case 0:
			ofy[1] = 0;
			ofy[2] = ofy[1] - imgHeight[1];
			break;
		case 1:
			ofy[14] = 0;
			ofy[13] = ofy[14] - 13;
			ofy[12] = ofy[14] - 20;
			break;
		case 2:
			ofy[9] = 0;
			ofy[8] = ofy[9] - imgHeight[9];
			break;
		case 3:
			ofy[2] = 0;
			ofy[3] = ofy[2];
			ofy[4] = ofy[2] - 36;
			ofy[5] = ofy[2] - imgHeight[2];
			break;
		case 4:
			break;
		case 5:
			break;
		case 6:
			ofy[2] = 0;
			ofy[3] = ofy[2] - imgHeight[2];
			ofy[4] = ofy[2] - 21;
			ofy[5] = ofy[4] - imgHeight[4];
			ofy[6] = ofy[4] - imgHeight[4];
			ofy[7] = 0;
			ofy[8] = ofy[7] + 4;
			ofy[9] = ofy[7];
			ofy[11] = 0;
			ofy[12] = ofy[11] - imgHeight[11];
			ofy[13] = ofy[11] - 14;
			ofy[14] = ofy[13] - imgHeight[13];
			ofy[19] = 0;
			ofy[20] = ofy[19] - 5;
			ofy[21] = 0;
			ofy[22] = ofy[21] + 1;
			ofy[23] = ofy[21] + 1;
			ofy[25] = 0;
			ofy[26] = ofy[25] - 5;
			ofy[27] = 0;
			ofy[28] = ofy[27] + 1;
			ofy[29] = ofy[27];
			break;
		case 7:
			ofy[3] = 0;
			ofy[4] = ofy[3] + 11;
			ofy[5] = ofy[3] + 17;
			ofy[6] = ofy[3] + 2;
			ofy[7] = ofy[3] - 3;
			ofy[8] = ofy[3] - 2;
			ofy[9] = ofy[3] - 7;
			ofy[11] = 0;
			ofy[12] = ofy[11] + 4;
			ofy[13] = ofy[11];
			ofy[14] = ofy[11];
			ofy[15] = ofy[11];
			ofy[16] = ofy[11] - 4;
			ofy[18] = 0;
			ofy[19] = ofy[18] - 3;
			ofy[20] = 0;
			ofy[21] = ofy[20] + 9;
			ofy[22] = ofy[20] + 12;
			break;
		case 8:
			ofy[3] = 0;
			ofy[4] = ofy[3] - imgHeight[3] / 2 + 1;
			ofy[5] = ofy[3] - imgHeight[3] / 2 + 24;
			ofy[6] = ofy[3] - 7;
			ofy[7] = ofy[3] - imgHeight[3] / 2;
			ofy[8] = ofy[7];
			ofy[16] = 0;
			ofy[17] = ofy[16] - 5;
			break;
		case 9:
			ofy[0] = 0;
			ofy[1] = ofy[0] - 26;
			ofy[2] = ofy[0] - 30;
			ofy[3] = ofy[0] + 7;
			ofy[4] = ofy[0] - 11;
			ofy[5] = ofy[0] - 28;
			ofy[9] = 0;
			ofy[8] = ofy[9] - imgHeight[9];
			break;
		case 10:
			ofy[0] = 0;
			ofy[1] = ofy[0];
			ofy[2] = ofy[0] - 15;
			ofy[3] = ofy[0];
			ofy[4] = ofy[0] - 5;
			ofy[5] = 0;
			ofy[6] = ofy[5] - 24;
			ofy[7] = ofy[5] - 36;
			ofy[8] = ofy[5] + 5;
			ofy[9] = ofy[5] - 6;
			ofy[10] = 0;
			ofy[11] = ofy[10];
			ofy[12] = ofy[10] + 6;
			ofy[13] = ofy[10] + 8;
			ofy[14] = ofy[10] - 8;
			ofy[15] = 0;
			ofy[16] = ofy[15] - 6;
			ofy[17] = ofy[15] - 2;
			ofy[21] = 0;
			ofy[20] = ofy[21] - imgHeight[21];
			ofy[22] = 0;
			ofy[23] = ofy[22] - 12;
			ofy[24] = ofy[22] + 5;
			break;
		case 11:
			ofy[0] = ofy[1] = ofy[2] = 0;
			// Parts 2, 3 and 4 are stacked upward, each raised by the height of the one below.
			ofy[3] = ofy[2] - imgHeight[2];
			ofy[4] = ofy[3] - imgHeight[3];
			// Part 5 ends where part 4's top is, adjusted by part 5's own height.
			ofy[5] = ofy[4] - imgHeight[4] + imgHeight[5];
			ofy[6] = ofy[4] - imgHeight[4] + imgHeight[6];
			ofy[7] = ofy[8] = ofy[9] = 0;
			ofy[10] = ofy[8] - imgHeight[8];
			ofy[11] = ofy[10] - imgHeight[10];
			ofy[12] = ofy[11] - imgHeight[11] + imgHeight[12];
			ofy[13] = ofy[16] = 0;
			ofy[15] = ofy[16] - imgHeight[16];
			ofy[14] = ofy[15] - imgHeight[15];
			ofy[17] = ofy[14] - imgHeight[14] + imgHeight[17];
			ofy[18] = ofy[21] = 0;
			ofy[20] = ofy[21] - imgHeight[21];
			ofy[19] = ofy[20] - imgHeight[20];
			ofy[22] = ofy[19] - imgHeight[19] + imgHeight[22];
			break;
		case 12:
			break;
		case 13:
			ofy[4] = 0;
			ofy[5] = ofy[4] - 2;
			ofy[6] = ofy[4] - 14;
			ofy[7] = ofy[4] - 14;
			ofy[8] = ofy[4] - 8;
			ofy[9] = ofy[4] - 11;
			ofy[10] = ofy[4] - 8;
			ofy[12] = 0;
			ofy[13] = ofy[12];
			ofy[14] = ofy[12] - 6;
			ofy[15] = ofy[12] - 7;
			ofy[16] = ofy[12] - 3;
			ofy[17] = ofy[12] - 3;
			ofy[19] = 0;
			ofy[20] = ofy[19] - 12;
			ofy[21] = 0;
			ofy[22] = ofy[22] - 9;
			break;
		case 14:
			ofy[0] = ofy[1] = 0;
			ofy[5] = ofy[0] - 205;
			ofy[6] = ofy[5] - imgHeight[5] + imgHeight[6];
			ofy[2] = 0;
			ofy[3] = ofy[2] - imgHeight[2];
			ofy[4] = ofy[3] - imgHeight[3];
			ofy[7] = ofy[8] = 0;
			ofy[12] = ofy[7] - 169;
			ofy[13] = ofy[12] - imgHeight[12] + imgHeight[13];
			ofy[9] = 0;
			ofy[10] = ofy[9] - imgHeight[9];
			ofy[11] = ofy[10] - imgHeight[10];
			ofy[14] = ofy[15] = 0;
			ofy[19] = ofy[14] - 169;
			ofy[20] = ofy[19] - imgHeight[19] + imgHeight[20];
			ofy[16] = 0;
			ofy[17] = ofy[16] - imgHeight[16];
			ofy[18] = ofy[17] - imgHeight[17];
			ofy[22] = 0;
			ofy[21] = ofy[22] - imgHeight[22];
			break;
		case 15:
			ofy[28] = 0;
			ofy[3] = ofy[28] - imgHeight[28];
			ofy[2] = ofy[3] - imgHeight[3];
			ofy[1] = ofy[2] - 15;
			ofy[0] = ofy[2] - 8;
			ofy[29] = 0;
			ofy[7] = ofy[29] - imgHeight[29];
			ofy[4] = ofy[5] = ofy[7] - imgHeight[7];
			ofy[6] = ofy[5] + 5;
			ofy[30] = 0;
			ofy[9] = ofy[30] - imgHeight[30];
			ofy[8] = ofy[9] - imgHeight[9];
			ofy[27] = ofy[9] - 151;
			ofy[31] = 0;
			ofy[11] = ofy[31] - imgHeight[31];
			ofy[10] = ofy[11] - imgHeight[11];
			ofy[12] = ofy[11] - 116;
			break;
		case 16:
			// ofy[3] is still 0 here from the clearing loop, so part 4 is raised by part 3's
			// height.
			ofy[4] = ofy[3] - imgHeight[3];
			ofy[12] = 0;
			ofy[11] = ofy[12] - imgHeight[12];
			ofy[10] = ofy[11] - imgHeight[11];
			ofy[9] = ofy[10] - imgHeight[10];
			ofy[8] = ofy[9] - imgHeight[9];
			break;
		case 17:
			ofy[4] = 0;
			ofy[5] = ofy[4] - 37;
			ofy[6] = ofy[4] - 40;
			ofy[7] = ofy[4] - 32;
			ofy[8] = ofy[4] - 30;
			ofy[9] = ofy[4] - 40;
			ofy[10] = ofy[4] - 30;
			ofy[11] = ofy[4] - 60;
			ofy[12] = ofy[4] - 60;
			break;
		case 50:
			ofy[2] = 0;
			ofy[1] = ofy[2] - imgHeight[2];
			ofy[0] = ofy[1] + 7;
			ofy[3] = ofy[4] = ofy[5] = 0;
			ofy[8] = 0;
			ofy[7] = ofy[8] - imgHeight[8] + 22;
			ofy[6] = ofy[8] - imgHeight[8];
			ofy[9] = 0;
			ofy[12] = 0;
			ofy[11] = ofy[12] - imgHeight[12] + 10;
			ofy[10] = ofy[12] - imgHeight[12];
			ofy[13] = ofy[14] = ofy[15] = 0;
			ofy[16] = 0;
			ofy[17] = 0;
			ofy[18] = ofy[19] = 0;
			ofy[20] = 0;
			ofy[21] = 0;
			ofy[22] = ofy[23] = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Tiles each part of a layer across the map width but draws only half of the image: the image
	 * holds two frames stacked vertically and the source Y toggles between them every frameDiv
	 * ticks of DISPLAY_TIME. With frameDiv 20, ticks 0 to 19 show the top half and ticks 20 to 39
	 * the bottom half. A non-zero fixedX draws one copy at fixedX and fixedY instead.
	 */
	private static void paintTiledLayer(ScaledGraphics g, int layer, int unused, int frameDiv, int parallax, int fixedX, int fixedY, boolean fillDown) {
		try {
			int scrollX = MainScreen.fontNormal.position;
			int shift = getParallaxShift(parallax);
			// Slots are visited from last to first, so earlier slots are drawn later and end up on
			// top.
			for (int idx = layerIndex.length - 1; idx >= 0; idx--) {
				if (layerIndex[idx] == layer) {
					if (fixedX == 0) {
						// With scroll 320 and speed 3 the layer moves 40 pixels; speed 0 keeps it
						// still.
						int move = speedLayer[layer] > 0 ? scrollX >> speedLayer[layer] : 0;
						// Starts one scroll shift left of the layer's start X and repeats every
						// stepX_fill[layer] pixels until it passes the map's pixel width.
						for (int x = -move + layerOffsetX[layer]; x < GameCanvas.tileMap.pixelWidth; x += stepX_fill[layer]) {
							int drawX = x + ofx[idx];
							int drawY = bottom_Y[layer] + ofy[idx] - shift;
							// A positive fixedY replaces the layer's base Y while keeping the
							// per-part offset.
							if (fixedY > 0) {
								drawY = fixedY + ofy[idx] - shift;
							}
							if (fillDown) {
								int rows;
								// Repeats the half-image rows down to the map bottom: with
								// pixelHeight 640, drawY 500 and image height 40 this gives (640 -
								// 500 + 40) / 20 + 1 = 10 rows; the count is never below 1.
								if ((rows = (GameCanvas.tileMap.pixelHeight - drawY + imgHeight[idx]) / (imgHeight[idx] / 2) + 1) < 1) {
									rows = 1;
								}
								for (int row = 0; row < rows; row++) {
									// The on-screen test uses the raw image size, while the draw
									// uses the scaled width and half of the scaled height.
									if (GameScreen2.isOnScreen(drawX, drawY, imgLayers[idx].image.getWidth(), imgLayers[idx].image.getHeight())) {
										g.drawRegion(imgLayers[idx], 0, DISPLAY_TIME / frameDiv % 2 * imgHeight[idx] / 2, imgWidth[idx], imgHeight[idx] / 2, 0, drawX,
												drawY + row * (imgHeight[idx] / 2), 36);
									}
								}
							} else if (GameScreen2.isOnScreen(drawX, drawY, imgLayers[idx].image.getWidth(), imgLayers[idx].image.getHeight())) {
								g.drawRegion(imgLayers[idx], 0, DISPLAY_TIME / frameDiv % 2 * imgHeight[idx] / 2, imgWidth[idx], imgHeight[idx] / 2, 0, drawX, drawY, 36);
							}
						}
					} else {
						int drawX = fixedX;
						int drawY = fixedY - shift;
						if (GameScreen2.isOnScreen(drawX, drawY, imgLayers[idx].image.getWidth(), imgLayers[idx].image.getHeight())) {
							g.drawRegion(imgLayers[idx], 0, DISPLAY_TIME / frameDiv % 2 * imgHeight[idx] / 2, imgWidth[idx], imgHeight[idx] / 2, 0, drawX, drawY, 36);
						}
					}
				}
			}
		} catch (Exception e) {
			new StringBuffer("Err paintBgLayer_new:").append(e.toString()).toString();
		}
	}

	/**
	 * Builds the moving sprites for every layer in colorid: each part of such a layer gets count =
	 * mapWidth / step + 1 copies spaced one step apart. With a map width of 960 and a step of 300
	 * that is 4 sprites at 0, 300, 600 and 900 plus offsets, with a wrap distance of 1200.
	 */
	private static void initFillSprites() {
		if (colorid == null) {
			return;
		}
		vecAllSprite = new VectorList[colorid.length];
		for (int i = 0; i < colorid.length; i++) {
			vecAllSprite[i] = new VectorList();
			for (int idx = 0; idx < layerIndex.length; idx++) {
				if (layerIndex[idx] == colorid[i]) {
					int count;
					// The wrap distance is the whole strip length, so a sprite sent back by it
					// lands exactly one step behind the last one and the spacing stays even.
					int wrap = (count = GameCanvas.tileMap.pixelWidth / stepX_fill[colorid[i]] + 1) * stepX_fill[colorid[i]];
					for (int k = 0; k < count; k++) {
						Particle sprite = new Particle();
						sprite.m_nVelocX = speedid[i];
						sprite.x = layerOffsetX[colorid[i]] + ofx[idx] + k * stepX_fill[colorid[i]];
						sprite.y = bottom_Y[colorid[i]] + ofy[idx];
						// layerIndex holds the part slot to draw, while tag holds the layer number
						// that paintMovingLayer filters on.
						sprite.layerIndex = idx;
						sprite.wrapDistance = wrap;
						sprite.tag = colorid[i];
						vecAllSprite[i].add(sprite);
					}
				}
			}
		}
	}

	/**
	 * Moves and draws the sprites whose tag equals layer. Each call ages a sprite; the age goes
	 * from 1 to 100 and then restarts at 0, and the sprite moves left by its velocity whenever the
	 * age is a multiple of speedDiv. With speedDiv 40 it moves at ages 40, 80 and 0, three times
	 * every 101 calls. An anchorMode of -1 draws with anchor 0 instead of 36.
	 */
	private static void paintMovingLayer(ScaledGraphics g, int layer, int parallax, int anchorMode, int speedDiv) {
		try {
			int scrollX = MainScreen.fontNormal.position;
			int shift = getParallaxShift(parallax);
			for (int i = 0; i < vecAllSprite.length; i++) {
				if (vecAllSprite[i] != null) {
					for (int j = 0; j < vecAllSprite[i].size(); j++) {
						Particle sprite = (Particle) vecAllSprite[i].get(j);
						if (sprite.tag == layer) {
							sprite.age++;
							if (sprite.age > 100) {
								sprite.age = 0;
							}
							if (sprite.age % speedDiv == 0) {
								sprite.x -= sprite.m_nVelocX;
							}
							// The shifted scroll is added to the sprite's own X, and a speed of 0
							// adds nothing.
							int drawX = sprite.x + (speedLayer[sprite.tag] > 0 ? scrollX >> speedLayer[sprite.tag] : 0);
							int drawY = sprite.y - shift;
							int anchor = 36;
							if (anchorMode == -1) {
								anchor = 0;
							}
							if (GameScreen2.isOnScreen(drawX, drawY, imgLayers[sprite.layerIndex].image.getWidth(), imgLayers[sprite.layerIndex].image.getHeight())) {
								g.drawImage(imgLayers[sprite.layerIndex], drawX, drawY, anchor);
							}
							// Once a sprite is fully left of X 0 it jumps right by the wrap
							// distance and rejoins the end of the strip.
							if (drawX + imgWidth[sprite.layerIndex] < 0) {
								sprite.x += sprite.wrapDistance;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			new StringBuffer("Err paintBgLayer_move:").append(e.toString()).toString();
		}
	}

	/**
	 * Same horizontal tiling as paintFixedLayer with the parallax fixed at 3, but offsetY raises
	 * every copy; type 3 calls it once per 122-pixel row to stack the layer vertically.
	 */
	private static void paintLoopLayerY(ScaledGraphics g, int layer, int unused, int unusedMode, int offsetY) {
		try {
			int scrollX = MainScreen.fontNormal.position;
			int shift = getParallaxShift(3);
			for (int idx = layerIndex.length - 1; idx >= 0; idx--) {
				if (layerIndex[idx] == layer) {
					int move = speedLayer[layer] > 0 ? scrollX >> speedLayer[layer] : 0;
					for (int x = -move + layerOffsetX[layer]; x < GameCanvas.tileMap.pixelWidth; x += stepX_fill[layer]) {
						int drawX = x + ofx[idx];
						int drawY = bottom_Y[layer] + ofy[idx] - shift - offsetY;
						if (GameScreen2.isOnScreen(drawX, drawY, imgLayers[idx].image.getWidth(), imgLayers[idx].image.getHeight())) {
							g.drawImage(imgLayers[idx], drawX, drawY, 36);
						}
					}
				}
			}
		} catch (Exception e) {
			new StringBuffer("Err paintBgLayer_loopY:").append(e.toString()).toString();
		}
	}

	/**
	 * The main helper: each part of the layer is tiled across the map every stepX_fill[layer]
	 * pixels, at the layer base plus the part offset, minus the vertical parallax shift.
	 */
	private static void paintFixedLayer(ScaledGraphics g, int layer, int parallax, int unused) {
		try {
			int scrollX = MainScreen.fontNormal.position;
			int shift = getParallaxShift(parallax);
			for (int idx = layerIndex.length - 1; idx >= 0; idx--) {
				if (layerIndex[idx] == layer) {
					int move = speedLayer[layer] > 0 ? scrollX >> speedLayer[layer] : 0;
					for (int x = -move + layerOffsetX[layer]; x < GameCanvas.tileMap.pixelWidth; x += stepX_fill[layer]) {
						int drawX = x + ofx[idx];
						int drawY = bottom_Y[layer] + ofy[idx] - shift;
						if (GameScreen2.isOnScreen(drawX, drawY, imgLayers[idx].image.getWidth(), imgLayers[idx].image.getHeight())) {
							g.drawImage(imgLayers[idx], drawX, drawY, 36);
						}
					}
				}
			}
		} catch (Exception e) {
			new StringBuffer("Err paintBgLayer_new:").append(e.toString()).toString();
		}
	}

	// repeats the layer downwards until fillHeight is covered
	private static void paintFillLayer(ScaledGraphics g, int layer, int parallax, int fixedY, int fillHeight) {
		try {
			int scrollX = MainScreen.fontNormal.position;
			int shift = getParallaxShift(parallax);
			for (int idx = layerIndex.length - 1; idx >= 0; idx--) {
				if (layerIndex[idx] == layer) {
					// Rows are the rounded-up quotient of fillHeight and the part height: a
					// fillHeight of 250 with a height of 100 gives 3 rows.
					int rows = fillHeight % imgHeight[idx] == 0 ? fillHeight / imgHeight[idx] : fillHeight / imgHeight[idx] + 1;
					int move = speedLayer[layer] > 0 ? scrollX >> speedLayer[layer] : 0;
					for (int x = -move + layerOffsetX[layer]; x < GameCanvas.tileMap.pixelWidth; x += stepX_fill[layer]) {
						int drawX = x + ofx[idx];
						int drawY = bottom_Y[layer] + ofy[idx] - shift;
						// For 0 and -1 the layer's base Y is kept; any other value, after taking
						// its absolute value, becomes the base Y. -1 also switches the anchor to 0
						// below.
						if (fixedY != -1 && fixedY != 0) {
							drawY = (fixedY = GameUtils.abs(fixedY)) + ofy[idx] - shift;
						}
						int anchor = 36;
						if (fixedY == -1) {
							anchor = 0;
						}
						for (int row = 0; row < rows; row++) {
							int rowY = drawY + row * imgHeight[idx];
							if (GameScreen2.isOnScreen(drawX, rowY, imgLayers[idx].image.getWidth(), imgLayers[idx].image.getHeight())) {
								g.drawImage(imgLayers[idx], drawX, rowY, anchor);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			new StringBuffer("Err paintBgLayer_fill:").append(e.toString()).toString();
		}
	}

	/**
	 * Draws image slot 12 as a grid starting at startX and startY, with the parallax-4 shift
	 * subtracted from both X and Y, so the grid drifts diagonally as the view moves vertically.
	 */
	private static void paintFillWithImage(ScaledGraphics g, int unused, int startX, int startY, int width, int height, int parallax, int mode) {
		try {
			int shift = getParallaxShift(4);
			// Column count is the rounded-up quotient of 280 and the part width; a width of 64
			// gives 5 columns.
			int cols = 280 % imgWidth[12] == 0 ? 280 / imgWidth[12] : 280 / imgWidth[12] + 1;
			// For any part height above 10 the remainder is non-zero and the result is 10 / height
			// + 1, which is 1 row.
			int rows = 10 % imgHeight[12] == 0 ? 280 / imgHeight[12] : 10 / imgHeight[12] + 1;
			if (cols < 1) {
				cols = 1;
			}
			if (rows < 1) {
				rows = 1;
			}
			for (int row = 0; row < rows; row++) {
				int drawY = startY + row * imgHeight[12] - shift;
				for (int col = 0; col < cols; col++) {
					int drawX;
					if (GameScreen2.isOnScreen(drawX = startX + col * imgWidth[12] - shift, drawY, imgWidth[12], imgHeight[12])) {
						g.drawImage(imgLayers[12], drawX, drawY, 36);
					}
				}
			}
		} catch (Exception e) {
			new StringBuffer("Err paintBgLayer_fill_with_img:").append(e.toString()).toString();
		}
	}

	/**
	 * Draws each part of the layer once at the given X, with no horizontal scroll and no repeat,
	 * passing the transform to drawRegion over the whole image.
	 */
	private static void paintHorizontalLayer(ScaledGraphics g, int layer, int parallax, int x, int transform) {
		try {
			int shift = getParallaxShift(parallax);
			for (int idx = layerIndex.length - 1; idx >= 0; idx--) {
				if (layerIndex[idx] == layer) {
					int drawX = x + ofx[idx];
					int drawY = bottom_Y[layer] + ofy[idx] - shift;
					if (GameScreen2.isOnScreen(drawX, drawY, imgLayers[idx].image.getWidth(), imgLayers[idx].image.getHeight())) {
						g.drawRegion(imgLayers[idx], 0, 0, imgWidth[idx], imgHeight[idx], transform, drawX, drawY, 36);
					}
				}
			}
		} catch (Exception e) {
			new StringBuffer("Err paintBgLayer_Hard_X:").append(e.toString()).toString();
		}
	}

	/**
	 * Paints the sky as two rectangles at the view's X: colorsky[0] over the full map height, then
	 * colorsky[1] from fill_startY, moved by the parallax-5 shift, down one screen height.
	 */
	private static void paintSkyline(ScaledGraphics g, int unused) {
		try {
			int shift = getParallaxShift(5);
			int scrollX = MainScreen.fontNormal.position;
			int skyY = fill_startY - shift;
			if (GameScreen2.isOnScreen(scrollX, 0, Config.screenWidth, GameCanvas.tileMap.pixelHeight)) {
				g.setColor(colorsky[0]);
				g.fillRect(scrollX, 0, Config.screenWidth, GameCanvas.tileMap.pixelHeight);
			}
			if (!GameScreen2.isOnScreen(scrollX, skyY, Config.screenWidth, Config.screenHeight)) {
				return;
			}
			g.setColor(colorsky[1]);
			g.fillRect(scrollX, skyY, Config.screenWidth, Config.screenHeight);
		} catch (Exception e) {
			new StringBuffer("Err paintSkyLine:").append(e.toString()).toString();
		}
	}

	/**
	 * Each light is a head part plus a column of beam segments drawn from the next slot, and tag
	 * is reused to hold the segment count. Mode 0 hangs the beam downward to the map bottom,
	 * starting 3 pixels above the head's lower edge and moving right by ofx of the beam slot per
	 * segment; a light at Y 400 on a 640-pixel map with 30-pixel beams gets 240 / 30 + 1 = 9
	 * segments. Mode 1 runs the beam up toward the view top, moving left by ofx per segment and
	 * ignoring the parallax shift.
	 */
	private static void paintLights(ScaledGraphics g, int mode, int parallax) {
		try {
			int shift = getParallaxShift(parallax);
			for (int i = 0; i < vecLight.size(); i++) {
				Particle light = (Particle) vecLight.get(i);
				if (mode == 0) {
					light.tag = GameUtils.abs(light.y - GameCanvas.tileMap.pixelHeight) / imgHeight[light.layerIndex + 1] + 1;
					if (light.tag < 1) {
						light.tag = 1;
					}
					for (int k = 0; k < light.tag; k++) {
						if (GameScreen2.isOnScreen(light.x + ofx[light.layerIndex] + k * ofx[light.layerIndex + 1], light.y + imgHeight[light.layerIndex] + k * imgHeight[light.layerIndex + 1] - 3 - shift,
								imgLayers[light.layerIndex + 1].image.getWidth(), imgLayers[light.layerIndex + 1].image.getHeight())) {
							g.drawImage(imgLayers[light.layerIndex + 1], light.x + ofx[light.layerIndex] + k * ofx[light.layerIndex + 1],
									light.y + imgHeight[light.layerIndex] + k * imgHeight[light.layerIndex + 1] - 3 - shift, 0);
						}
					}
					if (GameScreen2.isOnScreen(light.x, light.y - shift, imgLayers[light.layerIndex].image.getWidth(), imgLayers[light.layerIndex].image.getHeight())) {
						g.drawImage(imgLayers[light.layerIndex], light.x, light.y - shift, 0);
					}
				} else if (mode == 1) {
					light.tag = GameUtils.abs(light.y - MainScreen.fontNormal.offset) / imgHeight[light.layerIndex + 1] + 1;
					if (light.tag < 1) {
						light.tag = 1;
					}
					for (int k = 0; k < light.tag; k++) {
						if (GameScreen2.isOnScreen(light.x - (k + 1) * ofx[light.layerIndex + 1], light.y - k * imgHeight[light.layerIndex + 1], imgLayers[light.layerIndex + 1].image.getWidth(),
								imgLayers[light.layerIndex + 1].image.getHeight())) {
							g.drawImage(imgLayers[light.layerIndex + 1], light.x - (k + 1) * ofx[light.layerIndex + 1], light.y - k * imgHeight[light.layerIndex + 1], 36);
						}
					}
					if (GameScreen2.isOnScreen(light.x, light.y, imgLayers[light.layerIndex].image.getWidth(), imgLayers[light.layerIndex].image.getHeight())) {
						g.drawImage(imgLayers[light.layerIndex], light.x, light.y, 0);
					}
				}
			}
		} catch (Exception e) {
			new StringBuffer("Err paintLight:").append(e.toString()).toString();
		}
	}

	/**
	 * Clouds drift left 1 pixel on frames where frameCounter is a multiple of their divisor, and
	 * follow the horizontal scroll at 1/32; every part whose layer equals the cloud's layer is
	 * drawn at the cloud's position plus that part's offsets.
	 */
	private static void paintClouds(ScaledGraphics g, int unused, int unusedParallax, int unusedMode) {
		try {
			int scrollX = MainScreen.fontNormal.position;
			int shift = getParallaxShift(5);
			for (int i = 0; i < vecCloud_Big.size(); i++) {
				Particle cloud = (Particle) vecCloud_Big.get(i);
				if (GameCanvas.frameCounter % cloud.m_nVelocX == 0) {
					cloud.x--;
				}
				int drawX = cloud.x + (scrollX >> 5);
				int drawY = cloud.y - shift;
				for (int idx = layerIndex.length - 1; idx >= 0; idx--) {
					if (layerIndex[idx] == cloud.layerIndex && GameScreen2.isOnScreen(drawX + ofx[idx], drawY + ofy[idx], imgWidth[idx], imgHeight[idx])) {
						g.drawImage(imgLayers[idx], drawX + ofx[idx], drawY + ofy[idx], 36);
					}
				}
				// A cloud that has left on the left side restarts at the map's right edge.
				if (drawX + imgWidth[cloud.layerIndex] < 0) {
					cloud.x = GameCanvas.tileMap.pixelWidth;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Paints extra layers for types 5, 7, 12 and 14 through a separate entry point; the other
	 * types draw nothing here, and type 14 skips it on map 25.
	 */
	public static void paintBackBack(ScaledGraphics g) {
		switch (mapType) {
		case 5:
			paintFixedLayer(g, 0, 0, 0);
			// The fill height reaches from layer 11's base to 22 pixels below the map bottom, so
			// the repeated tiles cover the ground.
			paintFillLayer(g, 11, 0, 0, GameCanvas.tileMap.pixelHeight - bottom_Y[11] + 22);
			break;
		case 7:
			paintFixedLayer(g, 9, 1, 0);
			break;
		case 10:
			break;
		case 12:
			paintSkyBand(g, 0, 5, false);
			paintMovingLayer(g, 0, 5, 0, 1);
			break;
		case 14:
			if (GameCanvas.tileMap.mapId != 25) {
				paintSkyBand(g, 3, 0, false);
				paintTiledLayer(g, 11, 2, 14, 0, 0, 0, false);
			}
			break;
		default:
			break;
		}
	}

	public static void update() {
		// Counts up to 2000 and then restarts at 0, so values stay in 0..2000.
		if (++DISPLAY_TIME > 2000) {
			DISPLAY_TIME = 0;
		}
		if (!GameMidlet.isLowDevice) {
			EntityList.uiEntities.updateAll();
			EntityList.tempEntities.updateAll();
		}
		switch (mapType) {
		// Flash bursts: once lastTickTime passes the scheduled time, each flash stays on for 4
		// updates and then turns off for one update while K_COUNT drops; a burst of 3 therefore
		// lasts 15 updates. When K_COUNT reaches 0, the next burst is scheduled 2000 to 5000 past
		// lastTickTime with at least 3 flashes.
		case 12: {
			int flashFrames = 5;
			if (GameCanvas.lastTickTime - k_TIME_NEW_LIGHTNING > 0L) {
				if (K_COUNT > 0) {
					if (++K_TIME_LIGHTNING < flashFrames) {
						b_enable_lightning = true;
						return;
					}
					b_enable_lightning = false;
					K_TIME_LIGHTNING = 0;
					K_COUNT--;
					return;
				}
				k_TIME_NEW_LIGHTNING = GameCanvas.lastTickTime + GameUtils.randomInRange(2000, 5000);
				// randomInt(5) values below 3 are raised to 3, so a burst has at least three
				// flashes.
				if ((K_COUNT = (short) GameUtils.randomInt(5)) < 3) {
					K_COUNT = 3;
				}
				K_TIME_LIGHTNING = 0;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Fills the screen-sized rect at the view origin with colorBg, plus the flash color on top
	 * while a flash is on. Each type's branch then draws from far to near, so later calls cover
	 * earlier ones, with entities placed between depth levels.
	 */
	public static void render(ScaledGraphics g) {
		if (colorBg != -1) {
			g.setColor(colorBg);
			g.fillRect(MainScreen.fontNormal.position, MainScreen.fontNormal.offset, Config.screenWidth, Config.screenHeight);
			if (b_enable_lightning) {
				int flashColor = -789515;
				g.setColor(flashColor);
				g.fillRect(MainScreen.fontNormal.position, MainScreen.fontNormal.offset, Config.screenWidth, Config.screenHeight);
			}
		}
		if (m_bRunning) {
			if (!GameMidlet.isLowDevice) {
				switch (mapType) {
				case 0:
					paintSkyline(g, 5);
					paintFixedLayer(g, 7, 5, 0);
					paintSun(g, 5, 0);
					paintLights(g, 0, 2);
					paintClouds(g, 1, 5, 5);
					paintSkyBand(g, 3, 5, false);
					paintFixedLayer(g, 5, 5, 0);
					paintFixedLayer(g, 6, 5, 0);
					EntityList.uiEntities.paintAllWithAlpha(g, (byte) -1);
					paintSkyBand(g, 2, 5, false);
					paintFixedLayer(g, 4, 5, 0);
					paintSkyBand(g, 1, 4, false);
					paintFixedLayer(g, 3, 4, 0);
					paintFixedLayer(g, 2, 4, 0);
					paintSkyBand(g, 0, 3, false);
					paintFixedLayer(g, 0, 3, 0);
					paintFixedLayer(g, 1, 3, 0);
					break;
				case 1:
					paintSkyBand(g, 4, 5, true);
					paintFixedLayer(g, 4, 5, 0);
					paintSkyBand(g, 3, 5, true);
					paintFixedLayer(g, 3, 5, 0);
					EntityList.uiEntities.paintAllWithAlpha(g, (byte) -1);
					EntityList.tempEntities.paintAllWithAlpha(g, (byte) -1);
					paintSkyBand(g, 2, 4, true);
					paintFixedLayer(g, 2, 4, 0);
					paintSkyBand(g, 5, 2, true);
					paintTiledLayer(g, 5, 2, 20, 2, 0, 0, false);
					paintTiledLayer(g, 6, 2, 14, 2, 0, 0, false);
					paintSkyBand(g, 1, 3, false);
					paintFixedLayer(g, 1, 3, 0);
					paintSkyBand(g, 0, 2, false);
					paintFixedLayer(g, 0, 2, 0);
					break;
				case 2:
					paintSkyline(g, 5);
					paintFixedLayer(g, 7, 5, 0);
					paintLights(g, 1, 5);
					paintFixedLayer(g, 6, 5, 0);
					paintFixedLayer(g, 4, 5, 0);
					paintFixedLayer(g, 3, 5, 0);
					paintFixedLayer(g, 2, 5, 0);
					paintFixedLayer(g, 1, 5, 0);
					paintHorizontalLayer(g, 0, 5, 20 * TileMap.tileSize, 0);
					EntityList.uiEntities.paintAllWithAlpha(g, (byte) -1);
					break;
				case 3: {
					// Row count is the map height divided by 122, rounded up; a 640-pixel map
					// gives 5 rows plus a remainder of 30, so 6 rows.
					int rowCount = GameCanvas.tileMap.pixelHeight % 122 == 0 ? GameCanvas.tileMap.pixelHeight / 122 : GameCanvas.tileMap.pixelHeight / 122 + 1;
					paintFillLayer(g, 1, 3, 1, GameCanvas.tileMap.pixelHeight);
					for (int row = 0; row < rowCount; row++) {
						int rowOffset = row * 122;
						paintLoopLayerY(g, 2, 3, 0, rowOffset);
						// The animated layer 3 is drawn between rows but not after the last one.
						if (row < rowCount - 1) {
							int fillY = fill_endY + imgHeight[4];
							try {
								// wave animation: starts every 50 ticks and runs for 35 ticks
								if (DISPLAY_TIME % 50 == 0) {
									LAG = true;
									waveTick = 0;
								}
								if (LAG && ++waveTick >= 35) {
									waveTick = 0;
									LAG = false;
								}
								int scrollX = MainScreen.fontNormal.position;
								int shift = getParallaxShift(3);
								for (int idx = layerIndex.length - 1; idx >= 0; idx--) {
									if (layerIndex[idx] == 3) {
										int move = speedLayer[3] > 0 ? scrollX >> speedLayer[3] : 0;
										for (int x = -move + layerOffsetX[3]; x < GameCanvas.tileMap.pixelWidth; x += stepX_fill[3]) {
											int drawX = x + ofx[idx];
											int drawY = bottom_Y[3] + ofy[idx] - shift - rowOffset;
											// fillY replaces bottom_Y[3] as the base whenever it
											// is neither -1 nor 0.
											if (fillY != -1 && fillY != 0) {
												drawY = (fillY = GameUtils.abs(fillY)) + ofy[idx] - shift - rowOffset;
											}
											if (GameScreen2.isOnScreen(drawX, drawY, imgLayers[idx].image.getWidth(), imgLayers[idx].image.getHeight())) {
												// The image holds three frames stacked vertically;
												// waveTick / 4 % 3 picks one, so tick 9 shows the
												// third frame, and while no wave is running the tick
												// stays at 0 and the first frame shows.
												g.drawRegion(imgLayers[idx], 0, waveTick / 4 % 3 * imgHeight[idx] / 3, imgWidth[idx], imgHeight[idx] / 3,
														0, drawX, drawY, 36);
											}
										}
									}
								}
							} catch (Exception e) {
								new StringBuffer("Err paintBgLayer_new:").append(e.toString()).toString();
							}
						}
						paintLoopLayerY(g, 0, 3, 0, rowOffset);
					}
					break;
				}
				case 4:
					paintSkyline(g, 5);
					paintFixedLayer(g, 8, 5, 0);
					paintSun(g, 2, 2);
					paintLights(g, 0, 2);
					paintClouds(g, 0, 5, 5);
					paintSkyBand(g, 3, 5, false);
					paintSkyBand(g, 2, 4, false);
					paintSkyBand(g, 1, 3, false);
					paintFixedLayer(g, 7, 5, 0);
					paintFixedLayer(g, 6, 5, 0);
					paintFixedLayer(g, 3, 5, 0);
					paintFixedLayer(g, 5, 4, 0);
					paintFixedLayer(g, 2, 4, 0);
					paintFixedLayer(g, 1, 3, 0);
					paintFixedLayer(g, 4, 2, 0);
					EntityList.uiEntities.paintAllWithAlpha(g, (byte) -1);
					paintSkyBand(g, 0, 2, false);
					paintFixedLayer(g, 0, 2, 0);
					break;
				case 5:
					paintSkyline(g, 5);
					paintFixedLayer(g, 12, 5, 0);
					EntityList.tempEntities.paintAllWithAlpha(g, (byte) -1);
					paintClouds(g, 0, 5, 5);
					paintTiledLayer(g, 9, 2, 20, 5, 0, 0, false);
					paintTiledLayer(g, 10, 2, 20, 5, 0, 0, true);
					paintSun(g, 2, 5);
					paintFixedLayer(g, 6, 5, 0);
					paintFixedLayer(g, 7, 5, 0);
					paintFixedLayer(g, 8, 5, 0);
					paintFixedLayer(g, 4, 5, 0);
					paintFixedLayer(g, 5, 5, 0);
					paintFixedLayer(g, 1, 5, 0);
					paintFixedLayer(g, 2, 5, 0);
					paintFixedLayer(g, 3, 5, 0);
					EntityList.uiEntities.paintAllWithAlpha(g, (byte) -1);
					break;
				case 6:
					paintSkyline(g, 5);
					paintFixedLayer(g, 13, 5, 0);
					paintSun(g, 2, 5);
					paintClouds(g, 0, 5, 5);
					paintSkyBand(g, 4, 4, false);
					paintFixedLayer(g, 12, 4, 0);
					paintFixedLayer(g, 11, 4, 0);
					paintTiledLayer(g, 10, 2, 25, 4, 0, 0, false);
					EntityList.uiEntities.paintAllWithAlpha(g, (byte) 1);
					paintSkyBand(g, 3, 3, false);
					paintFixedLayer(g, 9, 3, 0);
					paintFixedLayer(g, 8, 3, 0);
					paintSkyBand(g, 2, 2, false);
					paintTiledLayer(g, 7, 2, 20, 3, 0, 0, false);
					paintFixedLayer(g, 6, 2, 0);
					paintFixedLayer(g, 5, 2, 0);
					paintTiledLayer(g, 4, 2, 15, 2, 0, 0, false);
					paintSkyBand(g, 1, 1, false);
					paintFixedLayer(g, 3, 1, 0);
					paintFixedLayer(g, 2, 1, 0);
					paintTiledLayer(g, 1, 2, 10, 1, 0, 0, false);
					EntityList.uiEntities.paintAllWithAlpha(g, (byte) 0);
					paintSkyBand(g, 0, 1, false);
					paintFixedLayer(g, 0, 1, 0);
					break;
				case 7:
					paintSkyline(g, 5);
					paintFixedLayer(g, 10, 4, 0);
					paintSun(g, 2, 5);
					paintClouds(g, 0, 5, 5);
					paintSkyBand(g, 3, 4, false);
					paintTiledLayer(g, 7, 2, 25, 4, 0, 0, false);
					paintTiledLayer(g, 8, 2, 15, 4, 0, 0, false);
					paintSkyBand(g, 2, 3, false);
					paintTiledLayer(g, 4, 2, 20, 3, 0, 0, false);
					paintTiledLayer(g, 5, 2, 13, 3, 0, 0, false);
					paintFixedLayer(g, 6, 3, 0);
					paintSkyBand(g, 1, 2, false);
					paintTiledLayer(g, 1, 2, 15, 2, 0, 0, false);
					paintTiledLayer(g, 3, 2, 10, 2, 0, 0, false);
					paintFixedLayer(g, 2, 2, 0);
					paintSkyBand(g, 0, 1, false);
					paintFixedLayer(g, 0, 1, 0);
					break;
				case 8:
					paintSkyline(g, 5);
					paintFixedLayer(g, 7, 5, 0);
					paintClouds(g, 0, 5, 5);
					paintLights(g, 0, 2);
					paintSkyBand(g, 3, 5, false);
					paintSkyBand(g, 2, 4, false);
					paintSkyBand(g, 1, 3, false);
					paintFixedLayer(g, 6, 5, 0);
					paintTiledLayer(g, 5, 2, 17, 4, 0, 0, false);
					paintFixedLayer(g, 4, 4, 0);
					paintTiledLayer(g, 3, 2, 15, 3, 0, 0, false);
					paintFixedLayer(g, 2, 3, 0);
					EntityList.uiEntities.paintAllWithAlpha(g, (byte) -1);
					paintSkyBand(g, 0, 2, false);
					paintTiledLayer(g, 1, 2, 10, 2, 0, 0, false);
					paintFixedLayer(g, 0, 2, 0);
					break;
				case 9:
					paintSkyline(g, 5);
					paintFixedLayer(g, 2, 5, 0);
					paintLights(g, 1, 2);
					paintFixedLayer(g, 1, 5, 0);
					paintFixedLayer(g, 0, 5, 0);
					EntityList.uiEntities.paintAllWithAlpha(g, (byte) -1);
					break;
				case 10:
					paintSkyline(g, 5);
					paintFixedLayer(g, 7, 5, 0);
					paintClouds(g, 0, 5, 5);
					paintFixedLayer(g, 6, 0, 0);
					paintHorizontalLayer(g, 5, 0, 675, 0);
					// The second copy sits one part-18 width to the right of the first and is
					// drawn with transform 2.
					paintHorizontalLayer(g, 5, 0, 675 + imgWidth[18], 2);
					paintFixedLayer(g, 4, 0, 0);
					paintFixedLayer(g, 3, 0, 0);
					paintFixedLayer(g, 2, 0, 0);
					paintFixedLayer(g, 1, 0, 0);
					EntityList.uiEntities.paintAllWithAlpha(g, (byte) -1);
					break;
				case 11:
					paintSkyBand(g, 3, 4, true);
					paintFixedLayer(g, 3, 4, 0);
					paintSkyBand(g, 2, 3, true);
					paintFixedLayer(g, 2, 3, 0);
					paintSkyBand(g, 1, 2, true);
					paintFixedLayer(g, 1, 2, 0);
					EntityList.uiEntities.paintAllWithAlpha(g, (byte) -1);
					paintSkyBand(g, 0, 1, true);
					paintFixedLayer(g, 0, 1, 0);
					break;
				case 12:
					paintSkyBand(g, 4, 4, true);
					paintMovingLayer(g, 7, 1, -1, 40);
					paintMovingLayer(g, 6, 2, -1, 20);
					EntityList.uiEntities.paintAllWithAlpha(g, (byte) -1);
					paintMovingLayer(g, 5, 3, -1, 2);
					paintMovingLayer(g, 4, 4, -1, 1);
					paintSkyBand(g, 3, 3, false);
					paintMovingLayer(g, 3, 3, 0, 30);
					paintSkyBand(g, 2, 2, false);
					paintMovingLayer(g, 2, 2, 0, 20);
					paintSkyBand(g, 1, 1, false);
					paintMovingLayer(g, 1, 1, 0, 2);
					break;
				case 13:
					paintSkyline(g, 5);
					paintFixedLayer(g, 13, 5, 0);
					paintSun(g, 2, 5);
					paintClouds(g, 1, 5, 5);
					paintSkyBand(g, 4, 5, false);
					paintFixedLayer(g, 6, 5, 0);
					paintSkyBand(g, 3, 4, false);
					paintTiledLayer(g, 4, 2, 20, 4, 0, 0, true);
					paintFixedLayer(g, 5, 4, 0);
					paintSkyBand(g, 2, 3, false);
					paintTiledLayer(g, 2, 2, 15, 3, 0, 0, true);
					paintFixedLayer(g, 3, 3, 0);
					paintSkyBand(g, 1, 2, false);
					paintTiledLayer(g, 1, 2, 10, 2, 0, 0, true);
					paintSkyBand(g, 0, 1, false);
					paintFixedLayer(g, 0, 1, 0);
					EntityList.uiEntities.paintAllWithAlpha(g, (byte) -1);
					break;
				case 14:
					paintFixedLayer(g, 9, 4, 0);
					paintFixedLayer(g, 6, 4, 0);
					paintTiledLayer(g, 10, 2, 8, 3, 0, 0, true);
					paintTiledLayer(g, 9, 2, 5, 3, 0, 0, true);
					paintSkyBand(g, 2, 3, true);
					paintFixedLayer(g, 4, 3, 0);
					paintFixedLayer(g, 5, 3, 0);
					paintTiledLayer(g, 8, 2, 6, 2, 0, 0, true);
					paintTiledLayer(g, 7, 2, 4, 2, 0, 0, true);
					paintSkyBand(g, 1, 2, true);
					paintFixedLayer(g, 2, 2, 0);
					paintFixedLayer(g, 3, 2, 0);
					paintSkyBand(g, 0, 1, true);
					paintFixedLayer(g, 1, 1, 0);
					paintFixedLayer(g, 0, 1, 0);
					break;
				case 15: {
					paintSkyline(g, 5);
					paintFixedLayer(g, 10, 2, 0);
					paintSkyBand(g, 3, 3, false);
					paintFixedLayer(g, 7, 3, 0);
					paintSkyBand(g, 2, 3, false);
					paintFixedLayer(g, 6, 3, 0);
					paintClouds(g, 0, 5, 5);
					paintSkyBand(g, 1, 3, false);
					paintFixedLayer(g, 5, 3, 0);
					paintSkyBand(g, 0, 3, false);
					paintFixedLayer(g, 4, 3, 0);
					EntityList.uiEntities.paintAllWithAlpha(g, (byte) -1);
					int viewWidth = GameCanvas.tileMap.pixelWidth;
					g.setColor(5655107);
					// Solid pillars are drawn behind the side layers: their tops sit relative to
					// those layers' bases and rise with the vertical view at 1/16 or 1/32, and
					// their heights run past the map bottom.
					g.fillRect(viewWidth - 310, bottom_Y[2] - 290 - (MainScreen.fontNormal.offset >> 4), 310, GameCanvas.tileMap.pixelHeight + 5);
					paintFillWithImage(g, 12, viewWidth - 270, bottom_Y[2] - 270, 280, 10, 4, 0);
					paintHorizontalLayer(g, 2, 4, viewWidth, 0);
					g.fillRect(-150, bottom_Y[3] - 200 - (MainScreen.fontNormal.offset >> 4), 320, GameCanvas.tileMap.pixelHeight + 5);
					paintFillWithImage(g, 12, -150, bottom_Y[3] - 185, 280, 10, 4, 0);
					paintHorizontalLayer(g, 3, 4, -150, 0);
					g.setColor(5391163);
					g.fillRect(-150, bottom_Y[0] - 250 - (MainScreen.fontNormal.offset >> 5), 270, GameCanvas.tileMap.pixelHeight + 5);
					paintHorizontalLayer(g, 0, 5, -150, 0);
					g.fillRect(viewWidth - 270, bottom_Y[1] - 240 - (MainScreen.fontNormal.offset >> 5), 270, GameCanvas.tileMap.pixelHeight + 5);
					paintHorizontalLayer(g, 1, 5, viewWidth, 0);
					break;
				}
				case 16: {
					paintSkyline(g, 5);
					paintMovingLayer(g, 8, 2, 0, 20);
					paintMovingLayer(g, 9, 2, 0, 5);
					paintMovingLayer(g, 10, 2, 0, 15);
					paintMovingLayer(g, 11, 2, 0, 5);
					paintMovingLayer(g, 12, 2, 0, 10);
					paintFillLayer(g, 0, 2, 0, GameCanvas.tileMap.pixelHeight - bottom_Y[0] + 50);
					paintFixedLayer(g, 7, 2, 0);
					paintFixedLayer(g, 6, 2, 0);
					paintFixedLayer(g, 5, 2, 0);
					paintFixedLayer(g, 2, 2, 0);
					paintFixedLayer(g, 3, 2, 0);
					paintTiledLayer(g, 4, 2, 8, 2, 0, 0, false);
					// Top of part 1 (its base minus its height); two more copies of layer 4 are
					// placed there at X 170 and 248.
					int tileY = bottom_Y[1] + ofy[1] - imgHeight[1];
					paintTiledLayer(g, 4, 2, 8, 2, 170, tileY, false);
					paintTiledLayer(g, 4, 2, 8, 2, 248, tileY, false);
					paintHorizontalLayer(g, 1, 2, 160, 0);
					break;
				}
				case 17:
					paintSkyline(g, 5);
					paintFixedLayer(g, 3, 2, 0);
					paintSun(g, 2, 1);
					paintClouds(g, 1, 5, 5);
					paintSkyBand(g, 1, 2, false);
					paintFixedLayer(g, 1, 2, 0);
					paintSkyBand(g, 0, 1, false);
					paintFixedLayer(g, 0, 1, 0);
					paintFixedLayer(g, 4, 2, 0);
					EntityList.uiEntities.paintAllWithAlpha(g, (byte) -1);
					break;
				case 50:
					paintSkyline(g, 5);
					paintSun(g, 2, 5);
					paintFixedLayer(g, 9, 3, 0);
					paintFixedLayer(g, 10, 3, 0);
					paintFixedLayer(g, 11, 3, 0);
					paintSkyBand(g, 3, 3, false);
					paintFixedLayer(g, 6, 3, 0);
					paintFixedLayer(g, 7, 3, 0);
					paintFixedLayer(g, 8, 3, 0);
					paintSkyBand(g, 2, 3, false);
					paintFixedLayer(g, 3, 4, 0);
					paintFixedLayer(g, 4, 4, 0);
					paintFixedLayer(g, 5, 4, 0);
					paintSkyBand(g, 1, 4, false);
					paintFixedLayer(g, 2, 5, 0);
					paintFixedLayer(g, 0, 5, 0);
					paintFixedLayer(g, 1, 5, 0);
					paintSkyBand(g, 0, 5, false);
					break;
				default:
					break;
				}
			}
		} else {
			// Without a running backdrop this paints the flash color and, once more than 5 frames
			// have passed since the last toggle, flips m_bRunning through toggleFlash.
			g.setColor(-789515);
			g.fillRect(MainScreen.fontNormal.position, MainScreen.fontNormal.offset, Config.screenWidth, Config.screenHeight);
			if (GameCanvas.frameCounter - k_TIME_UPDATE_LIGHTNING > 5L && !m_bRunning) {
				toggleFlash();
			}
		}
	}

	/**
	 * The sun follows the horizontal scroll at 1/2^shiftBits and rises with the vertical parallax
	 * shift; nothing is drawn when no sun image is loaded.
	 */
	private static void paintSun(ScaledGraphics g, int shiftBits, int parallax) {
		if (imgSun != null) {
			int scrollX = MainScreen.fontNormal.position;
			int shift = getParallaxShift(parallax);
			g.drawImage(imgSun, sunX + (shiftBits > 0 ? scrollX >> shiftBits : 0), sunY - shift, 0);
		}
	}

	/**
	 * Fills colorHill[band] from stepY_paint[band] down one screen height. When fillTop is set it
	 * also fills from the view top down to bandTopY[band]: a bandTopY of 300 with a view offset of
	 * 100 fills 200 pixels.
	 */
	private static void paintSkyBand(ScaledGraphics g, int band, int parallax, boolean fillTop) {
		int shift = getParallaxShift(parallax);
		g.setColor(colorHill[band]);
		int topHeight;
		if (fillTop && (topHeight = bandTopY[band] - MainScreen.fontNormal.offset) > 0) {
			g.fillRect(MainScreen.fontNormal.position, MainScreen.fontNormal.offset - shift, Config.screenWidth, topHeight);
		}
		if (stepY_paint[band] != 0) {
			g.fillRect(MainScreen.fontNormal.position, stepY_paint[band] - shift, Config.screenWidth, Config.screenHeight);
		}
	}

	/**
	 * Flips whether render paints the layers and records the frame, so render's 5-frame wait
	 * counts from this call.
	 */
	public static void toggleFlash() {
		m_bRunning = !m_bRunning;
		k_TIME_UPDATE_LIGHTNING = GameCanvas.frameCounter;
	}

	// camera y shifted right by the given bits, capped at 20
	private static int getParallaxShift(int bits) {
		int scrollY = MainScreen.fontNormal.offset;
		int shift;
		// Offset 400 with bits 3 gives 50, which is capped to 20, while bits 5 gives 12; bits of 0
		// or less give 0, and a negative offset yields a negative shift with no lower bound.
		if ((shift = bits > 0 ? scrollY >> bits : 0) > 20) {
			shift = 20;
		}
		return shift;
	}
}
