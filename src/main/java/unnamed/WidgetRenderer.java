/*
 * Draws the shared interface pieces of the game screens and routes input to a small set of
 * on-screen buttons. Static helpers paint frames, bevel boxes, window and scroll borders, toggles,
 * panels, labels and badges from the static sprite arrays and tile sprites, which must be loaded
 * before any helper that reads them is called. An instance holds up to three bottom-row buttons
 * and a close button; the constructor places them, render paints them, and processInput,
 * handleCloseKey and updatePanels activate them from keys or pointer releases. drawTitledBar and
 * update share static scroll state: the bar records how far its title overflows the clip, and
 * update steps the offset the bar subtracts when it draws the text.
 */
package unnamed;

import com.team.supertictactoe.Config;

public class WidgetRenderer {
	/**
	 * Seven rows of six ints, filled once in the static block. Inside drawPanelFrame, a local
	 * array with the same name hides this field.
	 */
	public static final int[][] palette;
	
	/**
	 * Any of these buttons may be null, and every paint and input path here skips a null one.
	 * Their screen positions are kept in the static topX..bottomY fields, not in the Button
	 * itself.
	 */
	public Button topPanel;
	public Button midPanel;
	public Button bottomPanel;
	/**
	 * This button is only activated, by handleCloseKey; drawPanels never paints it.
	 */
	public Button closeButton;
	
	/**
	 * Allocated with 16 slots in the static block. The helpers here read slots 1, 2, 3, 8, 9, 10,
	 * 12, 14 and 15, so those must hold images before those helpers run.
	 */
	public static GameImage[] sprites;
	/**
	 * Five slots, all read by drawFrame: 0 tiles the top edge, 4 the bottom, 1 the right side
	 * (mirrored onto the left when pressed), and 2 and 3 are the right-hand corners.
	 */
	public static GameImage[] frameSprites;
	public static GameImage buttonSprite;
	public static GameImage arrowSprite;
	public static GameImage checkSprite;
	public static GameImage iconSprite;
	public static GameImage tabSprite;
	public static GameImage cornerSprite;
	public static GameImage frameCorner;
	public static GameImage lockSprite;
	public static GameImage cornerMarker;
	public static GameImage dropSprite;
	public static GameImage badgeSprite;
	public static TileSprite slotTiles;
	public static TileSprite barTiles;
	public static TileSprite tabTiles;
	public static TileSprite indicatorTiles;
	public static TileSprite switchOffTiles;
	public static TileSprite switchOnTiles;
	public static TileSprite labelTiles;
	public static TileSprite wideTiles;
	public static TileSprite leftTiles;
	public static TileSprite rightTiles;
	public static TileSprite topTiles;
	public static TileSprite bottomTiles;
	public static TileSprite startTiles;
	public static TileSprite endTiles;
	public static TileSprite cellTiles;
	public static TileSprite chipTiles;
	public static TileSprite gaugeTiles;
	public static TileSprite knobTiles;
	public static TileSprite pipTiles;
	public static TileSprite ribbonTiles;
	public static TileSprite stripTiles;
	public static TileSprite sideTiles;
	public static TileSprite markTiles;
	public static TileSprite nodeTiles;
	public static TileSprite rowTiles;
	public static TileSprite edgeTiles;
	public static TileSprite capTiles;
	public static TileSprite iconTiles;
	
	/**
	 * These positions are static but the constructor sets them, so every instance uses the values
	 * computed by the most recent construction.
	 */
	private static int topX;
	private static int topY;
	private static int midX;
	private static int midY;
	private static int bottomX;
	private static int bottomY;
	/**
	 * Created on demand by drawRepeatedTile.
	 */
	private TileSprite barCache;
	/**
	 * Pixel offset subtracted from the title's x in drawTitledBar. It grows by one per update once
	 * the deadline has passed.
	 */
	private static int shownCount;
	/**
	 * How far, in pixels, the last drawn title is wider than its clip (text width minus clipWidth
	 * - 2). A value of zero or less means the title fits.
	 */
	private static int lastCount;
	/**
	 * The lastCount value seen by the previous update. When it differs, the title or its width
	 * changed and the scroll restarts.
	 */
	private static int lastSeen;
	/**
	 * Updates spent with the title already scrolled to its end.
	 */
	private static int idleTicks;
	/**
	 * Scrolling may start only after GameCanvas.lastTickTime passes this value, which resetTimer
	 * sets to 1500 beyond the current tick time.
	 */
	private static long deadline;
	static {
			palette = new int[][] {
         {
            -1, -1776411, -3289393, -5066061, -7105388, 
            -8882056
         }, {
            -16715264, -16718592, -16724992, -16731392, -16738048, 
            -16744448
         }, {
            -3276545, -4718363, -6094644, -7405389, -8781671, 
            -10092416
         }, {
            -33024, -1740032, -3381760, -5023488, -6730752, 
            -8372224
         }, {
            -16740097, -16743707, -16749108, -16752717, -16756071, 
            -16759680
         }, {
            -1024, -1714176, -4142080, -5000960, -6713344, 
            -8486912
         }, {
            -65511, -1769449, -3407852, -5046254, -6750193, 
            -8388595
         }
      };
      sprites = new GameImage[16];
      frameSprites = new GameImage[5];
   }
		
		/**
		 * Puts all three buttons on one row, one pixel above the bottom edge: top at the left, mid
		 * flush right, bottom centred on Config.halfWidth. With screenWidth 240, screenHeight 320,
		 * halfWidth 120 and a default button of 80 by 30, the positions are topX 1, midX 159,
		 * bottomX 80, and every y is 289.
		 */
		public WidgetRenderer() {
			topX = 1;
         topY = Config.screenHeight - Button.defaultHeight - 1;
         midX = Config.screenWidth - Button.defaultWidth - 1;
         midY = Config.screenHeight - Button.defaultHeight - 1;
         bottomX = Config.halfWidth - Button.defaultWidth / 2;
         bottomY = Config.screenHeight - Button.defaultHeight - 1;
		}
		
		/**
		 * The buttons are drawn only when no GameCanvas.overlay is showing and
		 * InGameHud.cheatEnabled is false. The graphics are reset either way.
		 */
		public void render(ScaledGraphics g) {
			GameCanvas.resetGraphics(g);
         if (GameCanvas.overlay == null && !InGameHud.cheatEnabled) {
            this.drawPanels(g);
         }

		}
		
		public void onStep(int dir) {}
		
		/**
		 * Draws nothing until cornerMarker is loaded. The four copies use transforms 0, 2, 3 and
		 * 6, and each copy is a size-by-size region whose size comes from the scaled width.
		 */
		public static void drawCorners(ScaledGraphics g, int x, int y, int width, int height) {
			if (cornerMarker == null) {
         } else {
            int offset = 1;
            // The offset is 1 for frameCounter % 20 from 0 to 10 and 2 for 11 to 19, so the
            // corners step one pixel outward and back every 20 frames.
            if (GameCanvas.frameCounter % 20 > 10) {
		      offset = 2;
            
            }

            // With x 10, width 50, size 8 and offset 2, the right-hand copies land at 10 + 50 - 8
            // + 2 + 1 = 55, and the left-hand copies at 8.
            int size = cornerMarker.getScaledWidth();
            g.drawRegion(cornerMarker, 0, 0, size, size, 0, x - offset, y - offset, 0);
            g.drawRegion(cornerMarker, 0, 0, size, size, 2, x + width - size + offset + 1, y - offset, 0);
            g.drawRegion(cornerMarker, 0, 0, size, size, 3, x + width - size + offset + 1, y + height - size + offset, 0);
            g.drawRegion(cornerMarker, 0, 0, size, size, 6, x - offset, y + height - size + offset, 0);
         }
		}
		
		/**
		 * A non-negative frame draws that fixed frame. A negative one animates, advancing one
		 * frame every two ticks and wrapping at frameCount; for example, with 4 frames and
		 * frameCounter 9, it shows frame 9 / 2 % 4 = 0.
		 */
		public static void drawIcon(ScaledGraphics g, int frame, int x, int y) {
			if (frame >= 0) {
         	indicatorTiles.drawFrameAt(frame, x, y, 0, 3, g);
         } else {
            indicatorTiles.drawFrameAt(GameCanvas.frameCounter / 2 % indicatorTiles.frameCount, x, y, 0, 3, g);
         }
		}
		
		// Advances the title scroll once the delay has passed; restarts when the text width changes or after idling at the end.
		public void update() {
			int lastBank = WidgetRenderer.lastCount;
         // A changed overflow restarts the scroll from offset 0 and sets a new deadline.
         if (lastSeen != WidgetRenderer.lastCount) {
            lastSeen = WidgetRenderer.lastCount;
            resetTimer();
         }

         // If the overflow is zero or less, the title fits, so nothing scrolls and the counters
         // are left unchanged.
         if (lastBank <= 0) {
         } else {
            // With an overflow of 30, the offset rises by one per update after the deadline until
            // it reaches 30. It then waits 51 idle updates before resetTimer returns it to 0 with
            // a new delay.
            if (shownCount >= WidgetRenderer.lastCount) {
               ++idleTicks;
               if (idleTicks > 50) {
                  resetTimer();
               }
            } else if (deadline - GameCanvas.lastTickTime < 0L) {
               shownCount++;
            }
         }
		}
		
		/**
		 * Each non-null button is painted at its static position, in the order top, mid, bottom,
		 * so a later button covers an earlier one where they overlap.
		 */
		public final void drawPanels(ScaledGraphics g) {
			if (this.topPanel != null) {
         	this.topPanel.paint(g, topX, topY);
         }

         if (this.midPanel != null) {
            this.midPanel.paint(g, midX, midY);
         }

         if (this.bottomPanel != null) {
            this.bottomPanel.paint(g, bottomX, bottomY);
         }
		}
		
		public void onPointerMove(int pX, int pY) {}
		
		public void onPointerPress(int pX, int pY) {}
		
		/**
		 * Needs all five frameSprites loaded. The width and height are first raised to at least
		 * one tile, so a tiny box still gets a complete border.
		 */
		public static void drawFrame(ScaledGraphics gfx, int x, int y, int width, int height, boolean pressed) {
			if (width < frameSprites[0].getScaledWidth()) {
         	width = frameSprites[0].getScaledWidth();
         }

         if (height < frameSprites[1].getScaledHeight()) {
            height = frameSprites[1].getScaledHeight();
         }

         // Ceiling division: with width 50 and a 16-pixel tile, 50 / 16 = 3, plus 1 for the
         // remainder, gives 4 tiles.
         int hReps = width / frameSprites[0].getScaledWidth() + (width % frameSprites[0].getScaledWidth() == 0 ? 0 : 1);
         int vReps = height / frameSprites[1].getScaledHeight() + (height % frameSprites[1].getScaledHeight() == 0 ? 0 : 1);
         gfx.setColor(-11646386);
         gfx.fillRect(x, y, width - 1, height - 1);

         int i;
         // Despite its name, vi counts horizontal tiles here. The last tile is right-aligned to x
         // + width - tileWidth, so it overlaps the previous tile instead of running past the box.
         for (int vi = 0; vi < hReps; ++vi) {
            if (vi == hReps - 1) {
               gfx.drawImage(frameSprites[0], x + width - frameSprites[0].getScaledWidth(), y, 0);
               gfx.drawImage(frameSprites[4], x + width - frameSprites[4].getScaledWidth(), y + height - frameSprites[4].getScaledHeight(), 0);
            } else {
               gfx.drawImage(frameSprites[0], x + vi * frameSprites[0].getScaledWidth(), y, 0);
               gfx.drawImage(frameSprites[4], x + vi * frameSprites[4].getScaledWidth(), y + height - frameSprites[4].getScaledHeight(), 0);
            }
         }

         // The right side is always drawn. The left side appears only when pressed, as a
         // transform-2 copy of the same tile at x.
         for (int vi = 0; vi < vReps; ++vi) {
				i = frameSprites[1].getScaledWidth();
            int yy = frameSprites[1].getScaledHeight();
            int c2 = x + width - i;
            if (vi == vReps - 1) {
               gfx.drawImage(frameSprites[1], c2, y + height - yy, 0);
               if (pressed) {
                  gfx.drawRegion(frameSprites[1], 0, 0, frameSprites[1].getScaledWidth(), frameSprites[1].getScaledHeight(), 2, x, y + height - yy, 0);
               }
            } else {
               gfx.drawImage(frameSprites[1], c2, y + vi * yy, 0);
               if (pressed) {
                  gfx.drawRegion(frameSprites[1], 0, 0, frameSprites[1].getScaledWidth(), frameSprites[1].getScaledHeight(), 2, x, y + vi * yy, 0);
               }
            }
         }

         // The right-hand corners are drawn last, over the edge tiles. Their left-hand copies are
         // drawn only when pressed.
         gfx.drawImage(frameSprites[2], x + width - frameSprites[2].getScaledWidth(), y, 0);
         gfx.drawImage(frameSprites[3], x + width - frameSprites[3].getScaledWidth(), y + height - frameSprites[3].getScaledHeight(), 0);
         if (pressed) {
            gfx.drawRegion(frameSprites[2], 0, 0, frameSprites[2].getScaledWidth(), frameSprites[2].getScaledHeight(), 2, x, y, 0);
            gfx.drawRegion(frameSprites[3], 0, 0, frameSprites[3].getScaledWidth(), frameSprites[3].getScaledHeight(), 2, x, y + height - frameSprites[3].getScaledHeight(), 0);
         }
		}
		
		/**
		 * Draws a box from three colours: fill, inner outline and outer outline. A pressed box
		 * uses a second set and also gets animated corners from drawCorners on a rectangle grown
		 * by one pixel.
		 */
		public static void drawPanelFrame(ScaledGraphics g, int x, int y, int width, int height, int splitX, boolean pressed, int style) {
			int[] palette = {
            -10928849, -8300224, -13359589
         };
         if (pressed) {
            palette = new int[]{-3308998, -1400237, -9944034};
         }

         g.setColor(palette[0]);
         g.fillRect(x + 2, y + 1, width - 3, height - 3);
         g.setColor(palette[2]);
         g.drawRect(x, y, width, height - 1);
         g.setColor(palette[1]);
         g.drawRect(x + 1, y, width - 2, height - 2);
         // A splitX above zero draws a one-pixel divider in the inner outline colour, at x + 1 +
         // splitX.
         if (splitX > 0) {
            g.fillRect(x + 1 + splitX, y, 1, height - 2);
         }

         // Styles 1 and 2 tint the part left of the divider. The fill covers x + 2 up to x + 1 +
         // splitX, so it stops just before the divider line.
         if (style == 1) {
            g.setColor(-5790905);
            g.fillRect(x + 2, y + 1, splitX - 1, height - 3);
         } else if (style == 2) {
            g.setColor(-2537914);
            g.fillRect(x + 2, y + 1, splitX - 1, height - 3);
         }

         if (pressed) {
            drawCorners(g, x - 1, y - 1, width + 1, height + 2);
         }
		}
		
		/**
		 * sprites[14] is used when raised and sprites[15] otherwise. The sprite holds four
		 * c2-by-c2 corners stacked top to bottom, read in the order top-left, top-right,
		 * bottom-right, bottom-left.
		 */
		public static void drawBevelBox(ScaledGraphics g, int x, int y, int width, int height, boolean raised) {
			GameImage sb;
         if (raised) {
            sb = sprites[14];
         } else {
            sb = sprites[15];
         }

         // The scaled width is used as the corner size for both axes.
         int c2 = GameImage.getScaledWidth(sb.image);
         // Each pair of fills makes a cross (a horizontal band between the corners plus a vertical
         // band) so the corner cells stay free for the sprite. Each later layer is inset one more
         // pixel at the top and left, which builds the bevel. For example, with width 40 and c2 6,
         // the horizontal bands span x + 6 to x + 34.
         g.setColor(raised ? -14671840 : -789515);
         g.fillRect(x + c2, y, width - c2 - c2, height);
         g.fillRect(x, y + c2, width, height - c2 - c2);
         g.setColor(-11063742);
         g.fillRect(x + c2, y + 1, width - c2 - c2, height - 2);
         g.fillRect(x + 1, y + c2, width - 2, height - c2 - c2);
         g.setColor(-5281755);
         g.fillRect(x + c2, y + 1, width - c2 - c2, height - 3);
         g.fillRect(x + 1, y + c2, width - 3, height - c2 - c2);
         g.setColor(-8041424);
         g.fillRect(x + c2, y + 2, width - c2 - c2, height - 4);
         g.fillRect(x + 2, y + c2, width - 4, height - c2 - c2);
         g.drawRegion(sb, 0, 0, c2, c2, 0, x, y, 0);
         g.drawRegion(sb, 0, c2, c2, c2, 0, x + width - c2, y, 0);
         g.drawRegion(sb, 0, c2 * 2, c2, c2, 0, x + width - c2, y + height - c2, 0);
         g.drawRegion(sb, 0, c2 * 3, c2, c2, 0, x, y + height - c2, 0);
		}
		
		/**
		 * sprites[1] supplies the four corners, drawn with different transforms. sprites[2] is the
		 * edge tile and sprites[12] the inner corner ornament. The active flag does not change the
		 * drawing.
		 */
		public static void drawWindowFrame(ScaledGraphics g, int x, int y, int width, int height, boolean active) {
			int cw = GameImage.getScaledWidth(sprites[1].image);
         int cch = GameImage.getScaledHeight(sprites[1].image);
         int sw = GameImage.getScaledWidth(sprites[2].image);
         int sh = GameImage.getScaledHeight(sprites[2].image);
         g.drawRegion(sprites[1], 0, 0, cw, cch, 0, x, y, 0);
         g.drawRegion(sprites[1], 0, 0, cw, cch, 2, x + width - cw, y, 0);
         g.drawRegion(sprites[1], 0, 0, cw, cch, 3, x + width - cw, y + height - cch, 0);
         g.drawRegion(sprites[1], 0, 0, cw, cch, 1, x, y + height - cch, 0);
         int sbw = width - cw * 2;
			int sbh = height - cch * 2;
			// This counts whole edge tiles between the corners. The side tiles are placed in steps
			// of sw, so the vertical count also divides by sw.
			int numSW = sbw / sw;
			int numSH = sbh / sw;

         // These four extra tiles are aligned against the far corner and cover any remainder the
         // loops leave. With width 100, cw 10 and sw 16, the loop fills x + 10 to x + 90 and the
         // extra top tile sits at x + 74.
         g.drawRegion(sprites[2], 0, 0, sw, sh, 0, x + width - sw - cw, y, 0);
			g.drawRegion(sprites[2], 0, 0, sw, sh, 0, x + width - sw - cw, y + height - sh, 0);
			g.drawRegion(sprites[2], 0, 0, sw, sh, 4, x, y + height - sw - cw, 0);
			g.drawRegion(sprites[2], 0, 0, sw, sh, 5, x + width - sh, y + height - sw - cw, 0);
         int rL;

         for (rL = 0; rL < numSW; ++rL) {
				g.drawRegion(sprites[2], 0, 0, sw, sh, 0, x + cw + rL * sw, y, 0);
				g.drawRegion(sprites[2], 0, 0, sw, sh, 0, x + cw + rL * sw, y + height - sh, 0);
			}

			for (rL = 0; rL < numSH; ++rL) {
				g.drawRegion(sprites[2], 0, 0, sw, sh, 4, x, y + cch + rL * sw, 0);
				g.drawRegion(sprites[2], 0, 0, sw, sh, 5, x + width - sh, y + cch + rL * sw, 0);
			}

         // The interior fill comes after the edges, so it paints over any edge pixels more than
         // three pixels inside the box.
         g.setColor(-2982612);
			g.fillRect(x + 3, y + 3, width - 6, height - 6);
			int scw = GameImage.getScaledWidth(sprites[12].image);
			int sch = GameImage.getScaledHeight(sprites[12].image);
			g.drawRegion(sprites[12], 0, 0, scw, sch, 0, x + 2, y + 2, 0);
			g.drawRegion(sprites[12], 0, 0, scw, sch, 2, x + width - 2 - scw, y + 2, 0);
			g.drawRegion(sprites[12], 0, 0, scw, sch, 3, x + width - 2 - scw, y + height - 2 - sch, 0);
			g.drawRegion(sprites[12], 0, 0, scw, sch, 1, x + 2, y + height - 2 - sch, 0);
		}
		
		/**
		 * Unlike drawWindowFrame, this draws its border outside the given rectangle: bands sit sh
		 * pixels beyond each side, and the corner sprites overlap the rectangle by 2 pixels. x_sb
		 * is the number of slots passed to drawSlots.
		 */
		public static void drawScrollFrame(ScaledGraphics g, int x, int y, int width, int height, byte sides, int x_sb, int slotSize, boolean color) {
			int c2w = GameImage.getScaledWidth(sprites[1].image);
			int c2h = GameImage.getScaledHeight(sprites[1].image);
			int sw = GameImage.getScaledWidth(sprites[2].image);
			int sh = GameImage.getScaledHeight(sprites[2].image);

			g.setColor(-14671840);
         // A 5-pixel dark band with a 3-pixel lighter stripe inside it is drawn on each side, then
         // the body, then a fill inset by one pixel.
         g.fillRect(x, y - sh, width, 5);
         g.fillRect(x, y + height, width, 5);
         g.fillRect(x - sh, y, 5, height);
         g.fillRect(x + width, y, 5, height);
         g.setColor(-2982612);
         g.fillRect(x, y - sh + 1, width, 3);
         g.fillRect(x, y + height + 1, width, 3);
         g.fillRect(x - sh + 1, y, 3, height);
         g.fillRect(x + width + 1, y, 3, height);
         g.setColor(-12311500);
         g.fillRect(x, y, width, height);

         g.setColor(-11646386);
         g.fillRect(x + 1, y + 1, width - 1, height - 1);
         g.drawRegion(sprites[1], 0, 0, c2w, c2h, 0, x - c2w + 2, y - c2h + 2, 0);
         g.drawRegion(sprites[1], 0, 0, c2w, c2h, 2, x + width - 2, y - c2h + 2, 0);
         g.drawRegion(sprites[1], 0, 0, c2w, c2h, 3, x + width - 2, y + height - 2, 0);
         g.drawRegion(sprites[1], 0, 0, c2w, c2h, 1, x - c2w + 2, y + height - 2, 0);
         int sbw = width - 4;
			int sbh = height - 4;
			// Tiles start at x + 2 and step by sw. The four tiles drawn just before the loops are
			// aligned with the far end and cover the remainder.
			int numSW = sbw / sw;
			int numSH = sbh / sw;

         g.drawRegion(sprites[2], 0, 0, sw, sh, 0, x + width - sw, y - sh, 0);
			g.drawRegion(sprites[2], 0, 0, sw, sh, 1, x + width - sw, y + height, 0);
			g.drawRegion(sprites[2], 0, 0, sw, sh, 4, x - sh, y + height - sw, 0);
			g.drawRegion(sprites[2], 0, 0, sw, sh, 5, x + width, y + height - sw, 0);

         int i;
         for (i = 0; i < numSW; ++i) {
				g.drawRegion(sprites[2], 0, 0, sw, sh, 0, x + 2 + i * sw, y - sh, 0);
				g.drawRegion(sprites[2], 0, 0, sw, sh, 1, x + 2 + i * sw, y + height, 0);
			}

         for (i = 0; i < numSH; ++i) {
				g.drawRegion(sprites[2], 0, 0, sw, sh, 4, x - sh, y + 2 + i * sw, 0);
				g.drawRegion(sprites[2], 0, 0, sw, sh, 5, x + width, y + 2 + i * sw, 0);
			}

         // With sides 0, a row of slots is drawn above the top edge, starting slotSize / 2 - 1 in
         // from x. With sides 1, a column is drawn left of the left edge. Any other value draws no
         // slots.
         if (sides == 0) {
         	drawSlots(g, x + slotSize / 2 - 1, y - sh - GameImage.getScaledHeight(sprites[3].image), slotSize, sides, x_sb);
         } else if (sides == 1) {
            drawSlots(g, x - sh - GameImage.getScaledHeight(sprites[3].image), y + slotSize / 2 - 1, slotSize, sides, x_sb);
         }
		}
		
		/**
		 * Tiles cw-wide cells upward from y - 1 across the width, then draws the title clipped to
		 * the inner text box. The box starts at x + 5 and y - sh + 6 and is sh - 12 tall. splitW
		 * does not affect the drawing.
		 */
		public static void drawTitledBar(ScaledGraphics g, int x, int y, int width, String text, int splitW) {
			int cw = GameImage.getScaledWidth(sprites[9].image);
			int ch = GameImage.getScaledHeight(sprites[9].image);
			int sw = GameImage.getScaledWidth(sprites[8].image);
			int sh = GameImage.getScaledHeight(sprites[8].image);
			// emptyX is the number of whole cells and spacerX the leftover pixels. With width 100
			// and cw 10, these are 10 and 0.
			int emptyX = width / cw;
			int spacerX = width % cw;
			// When pointer events are available, the last two cells are replaced by sprites[10],
			// so the text area loses one more cell.
			int spacerT = GameCanvas.hasPointerEvents ? emptyX - 3 : emptyX - 2;
			int v1boxx = x + 5;
			int v1boxy = y - sh + 6;
			int v1bh = sh - 12;

         int clipWidth;
         if (GameCanvas.hasPointerEvents) {
            // clipWidth is the text area width. Without pointer events, with sw 12, cw 10, emptyX
            // 10 and spacerX 0, it is 2 * 7 + 8 * 10 + 0 = 94.
            clipWidth = sw - 5 + (emptyX - 3) * cw + (GameImage.getScaledWidth(sprites[10].image) - 25) + spacerX;
         } else {
            clipWidth = 2 * (sw - 5) + (emptyX - 2) * cw + spacerX;
         }

         g.drawRegion(sprites[9], 0, 0, cw, ch, 0, x + spacerX + spacerT * cw, y - ch - 1, 0);

         int cellIndex;
         GameImage frame;
         int cellX;
         int cellY;
         // The first and last cells use sprites[8]. The last one is drawn with transform 2 and,
         // when there is a remainder, right-aligned to the bar's end.
         for (cellIndex = 0; cellIndex < emptyX; ++cellIndex) {
            frame = sprites[9];
            if (cellIndex == 0 || cellIndex == emptyX - 1) {
               frame = sprites[8];
            }

            int alo = 0;
            if (cellIndex == emptyX - 1) {
               alo = 2;
            }

            if (GameCanvas.hasPointerEvents) {
               g.drawRegion(sprites[10], 0, 0, GameImage.getScaledWidth(sprites[10].image), GameImage.getScaledHeight(sprites[10].image), 0, x + width - GameImage.getScaledWidth(sprites[10].image), y - GameImage.getScaledHeight(sprites[10].image) - 1, 0);
               if (cellIndex == emptyX - 1 || cellIndex == emptyX - 2) {
                  continue;
               }
            }

            cellX = x + cellIndex * GameImage.getScaledWidth(frame.image);
            cellY = y - GameImage.getScaledHeight(frame.image) - 1;
            if (spacerX > 0 && cellIndex == emptyX - 1) {
               cellX = x + width - GameImage.getScaledWidth(frame.image);
            }

            g.drawRegion(frame, 0, 0, GameImage.getScaledWidth(frame.image), GameImage.getScaledHeight(frame.image), alo, cellX, cellY, 0);
         }

         // Both variables are reused here. getFont(0, 1) selects fontJ, because colour 1 falls
         // through to the third font family.
         cellIndex = 0;
         frame = null;
         Font font = getFont(cellIndex, 1);
         g.setClip(v1boxx + 1, v1boxy, clipWidth - 1, v1bh);
         int anchor = 2;
         int textX = v1boxx + clipWidth / 2;
         // This is the overflow that update scrolls through. A 120-pixel title in a 94-pixel clip
         // gives 120 - 92 = 28. Any positive overflow switches from centred (anchor 2) to
         // left-aligned text at v1boxx + 1, shifted left by shownCount.
         lastCount = font.stringWidth(text) - (clipWidth - 2);
         if (lastCount > 0) {
            anchor = 0;
            textX = v1boxx + 1;
         }

         if (text != null && !text.equals("")) {
            font.drawString(g, text, textX - shownCount, v1boxy + v1bh / 2 - GameCanvas.lineHeight / 2 - 1, anchor);
         }

         GameCanvas.resetGraphics(g);
		}
		
		/**
		 * Restarts the title scroll at offset zero with a fresh delay. Only update calls it.
		 */
		private static void resetTimer() {
			shownCount = 0;
         idleTicks = 0;
         deadline = GameCanvas.lastTickTime + 1500L;
		}
		
		/**
		 * With dir 0, the count sprites are laid out in a horizontal row size pixels apart. With
		 * dir 1, they form a vertical column drawn with transform 4.
		 */
		private static void drawSlots(ScaledGraphics g, int x, int y, int size, byte dir, int count) {
			g.setColor(-14671840);

         for (int i = 0; i < count; ++i) {
            int xx = dir == 0 ? x + i * size : x;
            int yy = dir == 0 ? y : y + i * size;
            int alo = dir == 0 ? 0 : 4;
            g.drawRegion(sprites[3], 0, 0, GameImage.getScaledWidth(sprites[3].image), GameImage.getScaledHeight(sprites[3].image), alo, xx, yy, 0);
         }
		}
		
		/**
		 * The color argument is passed on as drawToggle's state: 0 selects the off tiles and any
		 * other value the on tiles.
		 */
		public static void drawButton(ScaledGraphics g, int x, int y, int width, int height, int color) {
			drawToggle(g, color, x, y, width, height);
		}

		public static void drawToggle(ScaledGraphics g, int state, int x, int y, int width, int height) {
			TileSprite ts;
			if (state == 0) {
        		ts = switchOffTiles;
      } else {
         	ts = switchOnTiles;
      }

         // Only innerWidth decides the layout. If the width cannot fit two corner frames, the four
         // corners are drawn packed together at their own size, and the width and height are
         // ignored.
         int innerWidth = width - (ts.frameWidth << 1);
			int innerHeight = height - (ts.frameHeight << 1);

			if (innerWidth < 0) {
            ts.drawFrameSimple(0, x, y, 0, g);
            ts.drawFrameSimple(1, x + ts.frameWidth, y, 0, g);
            ts.drawFrameSimple(2, x + ts.frameWidth, y + ts.frameHeight, 0, g);
            ts.drawFrameSimple(3, x, y + ts.frameHeight, 0, g);
			} else {
            // Draws a one-pixel outline between the corners and fills the inside. Then, on the
            // second lines in from the right/bottom and from the top/left, the highlight and
            // shadow colours trade places between the off and on states. The corners are drawn
            // last, over the lines.
            g.setColor(-14671840);
            g.fillRect(x + ts.frameWidth, y, innerWidth, 1);
            g.fillRect(x, y + ts.frameHeight, 1, innerHeight);
            g.fillRect(x + width - 1, y + ts.frameHeight, 1, innerHeight);
            g.fillRect(x + ts.frameWidth, y + height - 1, innerWidth, 1);
            g.setColor(-2982612);
            g.fillRect(x + 2, y + 2, width - 4, height - 4);

				if (state == 0) {
            	g.setColor(-8041424);
            } else {
               g.setColor(-2982612);
            }

            g.fillRect(x + width - 2, y + ts.frameHeight, 1, innerHeight);
            g.fillRect(x + ts.frameWidth, y + height - 2, innerWidth, 1);

            if (state == 0) {
            	g.setColor(-2436002);
            } else {
               g.setColor(-8041424);
            }

            g.fillRect(x + ts.frameWidth, y + 1, innerWidth, 1);
            g.fillRect(x + 1, y + ts.frameHeight, 1, innerHeight);
            ts.drawFrameSimple(0, x, y, 0, g);
            ts.drawFrameSimple(1, x + width - ts.frameWidth, y, 0, g);
            ts.drawFrameSimple(2, x + width - ts.frameWidth, y + height - ts.frameHeight, 0, g);
            ts.drawFrameSimple(3, x, y + height - ts.frameHeight, 0, g);
			}
		}
		
		/**
		 * Uses the same layered fills as drawBevelBox, with each pair leaving the corners free.
		 * The four corner frames come from tabTiles, so its frame size sets the corner size.
		 */
		public static void drawPanel(ScaledGraphics g, int x, int y, int width, int height) {
			int w = tabTiles.frameWidth;
			int h = tabTiles.frameHeight;
         g.setColor(-6924746);
         g.fillRect(x + w, y, width - 2 * w, height);
         g.fillRect(x + 2, y + h, width - 2, height - 2 * h);
         g.setColor(-14671840);
         g.fillRect(x + w, y, width - 2 * w, height - 1);
         g.fillRect(x, y + h, width - 1, height - 2 * h);
         g.setColor(-12311500);
         g.fillRect(x + w, y + 1, width - 2 * w, 1);
         g.fillRect(x + 1, y + h, width - 3, height - 2 * h);
         g.setColor(-8041424);
         g.fillRect(x + w, y + 2, width - 2 * w, height - 4);
         g.fillRect(x + 2, y + h, width - 4, height - 2 * h);
         tabTiles.drawFrameSimple(0, x, y, 0, g);
         tabTiles.drawFrameSimple(1, x + width - w, y, 0, g);
         tabTiles.drawFrameSimple(2, x + width - w, y + height - h, 0, g);
         tabTiles.drawFrameSimple(3, x, y + height - h, 0, g);
		}
		
		public void processInput() {
			RequestDialog dia;
			// Only one key is handled per call, and key 5 is checked first. While miscRequests
			// holds entries, key 5 only resets the first request's timer and returns, without
			// activating any button.
			if (GameCanvas.keyDownState[5]) {
         	if (GameCanvas.requestDialog.miscRequests.size() > 0) {
            	VectorList dialogs;

					if ((dialogs = GameCanvas.requestDialog.miscRequests).size() > 0) {
						dia = (RequestDialog) dialogs.get(0);
						dia.resetTimer();
                }
                return;
            }

            // Key state is cleared before activation so that the same press is not handled again.
            // If bottomPanel is null, key 5 does nothing and the other keys are not checked in
            // this call.
            if (this.bottomPanel != null) {
            	GameCanvas.clearKeyPressed(5);
               GameCanvas.clearKeyDown(5);
               this.bottomPanel.activate();
            	return;
            }
         } else if (GameCanvas.keyDownState[12]) {
         	if (this.topPanel != null) {
            	GameCanvas.clearKeyPressed(12);
               GameCanvas.clearKeyDown(12);
               this.topPanel.activate();
            	return;
            }
         } else if (GameCanvas.keyDownState[13] && this.midPanel != null) {
			GameCanvas.clearKeyPressed(13);
            GameCanvas.clearKeyDown(13);
            this.midPanel.activate();
         }
		}
		
		public final void handleCloseKey() {
			// The close button reacts to key 41 or, when pointer events are available, key 13.
			// Only key 41's state is cleared, even when key 13 triggered it. Nothing is cleared
			// when closeButton is null.
			if (GameCanvas.isKeyActive(41) || GameCanvas.hasPointerEvents && GameCanvas.isKeyActive(13)) {
            if (this.closeButton != null) {
               GameCanvas.clearKeyPressed(41);
               GameCanvas.clearKeyDown(41);
               this.closeButton.activate();
            }
         }
		}
		
		/**
		 * Does nothing without pointer events. For each button, its hover is refreshed against its
		 * own rectangle. Then a placed button is updated, and any other button is activated when a
		 * release falls inside its rectangle.
		 */
		public void updatePanels() {
			if (GameCanvas.hasPointerEvents) {
         	if (this.topPanel != null) {
            	this.topPanel.updateHover(topX, topY, this.topPanel.width, this.topPanel.height);
               if (this.topPanel.isPlaced()) {
               	this.topPanel.update();
               } else if (GameCanvas.isReleasedIn(topX, topY, this.topPanel.width, this.topPanel.height, 0)) {
               	this.topPanel.activate();
               }
            }

            if (this.midPanel != null) {
            	this.midPanel.updateHover(midX, midY, this.midPanel.width, this.midPanel.height);
               if (this.midPanel.isPlaced()) {
               	this.midPanel.update();
               } else if (GameCanvas.isReleasedIn(midX, midY, this.midPanel.width, this.midPanel.height, 0)) {
               	this.midPanel.activate();
               }
            }

            if (this.bottomPanel != null) {
            	this.bottomPanel.updateHover(bottomX, bottomY, this.bottomPanel.width, this.bottomPanel.height);
               if (this.bottomPanel.isPlaced()) {
               	this.bottomPanel.update();
               } else if (GameCanvas.isReleasedIn(bottomX, bottomY, this.bottomPanel.width, this.bottomPanel.height, 0)) {
               	this.bottomPanel.activate();
               }
            }
         }
		}
		
		/**
		 * Draws fontQ one pixel down and right as a shadow, then fontJ on top. Subtracting half
		 * the font height makes y the vertical centre of the text.
		 */
		public static void drawShadowText(ScaledGraphics g, String text, int x, int y, int flags) {
			Font f = Font.fontQ;
			f.drawString(g, text, x + 1, y + 1 - f.getHeight() / 2, 0);
			f = Font.fontJ;
			f.drawString(g, text, x, y - f.getHeight() / 2, 0);
		}
		
		/**
		 * Maps -1 to 6, 0 to 3, 1 to 2 and 2 to 1. Every other input, such as 5, gives 0.
		 */
		public static int mapIndex(int i) {
			switch(i) {
			case -1:
				return 6;
			case 0:
				return 3;
			case 1:
				return 2;
			case 2:
				return 1;
			default:
				return 0;
			}
		}
		
		/**
		 * States 1, 2, 3 and 5 each have their own colour. State 4 and any unlisted state share
		 * the default, the same value drawFrame and drawScrollFrame use as their fill.
		 */
		public static int colorForState(int state) {
			switch (state) {
			case 1:
				return -13990400;
			case 2:
				return -6597485;
			case 3:
				return -3898817;
			case 4:
			default:
				return -11646386;
			case 5:
				return -5790905;
			}
		}
		
		/**
		 * Maps pairs of input codes to one type: 0-2 give 0, 3-4 give 4, 5-6 give 5, 7-8 give 2,
		 * 9-10 give 3, and anything else, including negatives, gives 6. No input returns 1.
		 */
		public static byte toTileType(short type) {
			switch(type) {
			case 0:
			case 1:
			case 2:
				return 0;
			case 3:
			case 4:
				return 4;
			case 5:
			case 6:
				return 5;
			case 7:
			case 8:
				return 2;
			case 9:
			case 10:
				return 3;
			default:
				return 6;
			}
		}
		
		/**
		 * A color of 0 selects fontA..fontI and 2 selects the Alt family. Any other value,
		 * including 1, selects fontJ..fontR. A size outside 0-8 falls back to the family's first
		 * font; for example, getFont(7, 1) returns fontQ and getFont(12, 0) returns fontA.
		 */
		public static Font getFont(int size, int color) {
			Font font;
			if (color == 0) {
         	switch (size) {
				case 0:
					font = Font.fontA;
            	break;
            case 1:
            	font = Font.fontB;
               break;
            case 2:
            	font = Font.fontC;
               break;
            case 3:
            	font = Font.fontD;
               break;
            case 4:
            	font = Font.fontE;
               break;
            case 5:
            	font = Font.fontF;
               break;
            case 6:
            	font = Font.fontG;
               break;
            case 7:
            	font = Font.fontH;
               break;
            case 8:
            	font = Font.fontI;
               break;
            default:
            	font = Font.fontA;
            }
         } else if (color == 2) {
         	switch (size) {
            case 0:
				font = Font.fontAltA;
                break;
            case 1:
				font = Font.fontAltB;
                break;
            case 2:
				font = Font.fontAltC;
                break;
            case 3:
				font = Font.fontAltD;
                break;
            case 4:
				font = Font.fontAltE;
                break;
            case 5:
				font = Font.fontAltF;
                break;
            case 6:
				font = Font.fontAltG;
                break;
            case 7:
				font = Font.fontAltH;
                break;
            case 8:
				font = Font.fontAltI;
                break;
            default:
				font = Font.fontAltA;
            }
         } else {
				switch(size) {
            case 0:
					font = Font.fontJ;
					break;
            case 1:
					font = Font.fontK;
					break;
            case 2:
					font = Font.fontL;
					break;
            case 3:
					font = Font.fontM;
					break;
            case 4:
					font = Font.fontN;
					break;
            case 5:
					font = Font.fontO;
					break;
            case 6:
					font = Font.fontP;
					break;
            case 7:
					font = Font.fontQ;
					break;
            case 8:
					font = Font.fontR;
					break;
            default:
					font = Font.fontJ;
            }
         }

         return font;
		}
		
		/**
		 * Limits the value to the range 0..hi, checking the lower bound first: clamp(-3, 10) is 0
		 * and clamp(12, 10) is 10.
		 */
		public static int clamp(int value, int hi, boolean wrap) {
			if (value < 0) {
         	value = 0;
         } else if (value > hi) {
            value = hi;
         }

         return value;
		}
		
		/**
		 * The first call only creates the cached TileSprite; drawing begins with the next call.
		 * The tiles are centred on x and raised by a third of a frame's height, and all of them
		 * show the same animated frame, which advances every three ticks.
		 */
		public final void drawRepeatedTile(ScaledGraphics g, int x, int y, int width) {
			if (this.barCache == null) {
         	this.barCache = new TileSprite(195);
         } else {
            // This is a ceiling count, and the last tile is right-aligned. With width 50 and
            // frameWidth 16, there are 4 tiles at x - 25, x - 9, x + 7 and x + 9.
            int count = width / this.barCache.frameWidth;
            if (width % this.barCache.frameWidth != 0) {
            	++count;
            }

            for (int i = 0; i < count; ++i) {
            	int frame = GameCanvas.frameCounter / 3 % this.barCache.frameCount;
               int xx = x - width / 2 + i * this.barCache.frameWidth;
               int yy = y - this.barCache.frameHeight / 3;
               if (i == count - 1) {
               	xx = x - width / 2 + width - this.barCache.frameWidth;
               }

               this.barCache.drawFrameSimple(frame, xx, yy, 0, g);
            }
         }
		}
		
		/**
		 * Align 1 makes the icon and text end at x, align 2 centres them on x, and any other value
		 * starts them at x. With frameWidth 10, a 40-pixel text and align 2, the icon goes at x -
		 * 25 and the text at x - 15.
		 */
		public static void drawLabelWithIcon(ScaledGraphics g, String text, int x, int y, int align) {
			int x2 = x;
         if (align == 1) {
				x2 = x - labelTiles.frameWidth - Font.fontF.stringWidth(text);
         } else if (align == 2) {
            x2 = x - labelTiles.frameWidth / 2 - Font.fontF.stringWidth(text) / 2;
         }

         int xx = x2 + labelTiles.frameWidth;
         labelTiles.drawFrameAt(0, x2, y + Font.fontF.getHeight() / 2 + 1, 0, 6, g);
         Font.fontF.drawString(g, new StringBuffer().append(text)
               .toString(), xx, y, 0, Font.fontH);
		}
		
		/**
		 * Draws nothing when icon is null. Otherwise the icon, a 2-pixel gap and the text are
		 * right-aligned to end at bankX. Any exception thrown while drawing is swallowed, which
		 * can leave the badge partly drawn. With a 12-pixel icon and 30-pixel text, the icon
		 * starts at bankX - 44 and the text at bankX - 30.
		 */
		public static void drawBadge(ScaledGraphics g, String text, Font ft, TileSprite icon, int xShift, int yShift, int bankX, int bankY, int rows, boolean alt) {
			if (icon == null) {
         } else {
            try {
            	int cols = 0;
               int gap = 2;
               int xx = bankX - (icon.frameWidth + ft.stringWidth(text) + gap);
               int xnum = xx + icon.frameWidth + gap;
               int ynum = bankY;
               int an = GameCanvas.frameCounter / 3;
               int baseFrame = 0;
               icon.drawFrameAt(baseFrame + cols, xx, ynum + ft.getHeight() / 2 + 1, 0, 6, g);
               ft.drawString(g, new StringBuffer().append(text)
                     .toString(), xnum, ynum, 0);
            } catch (Exception e) {
					;
				}
			}
		}
		
		/**
		 * Levels 1 to 3 map to indexes 0 to 2. Any other level, including 0 and negatives, maps to
		 * 3.
		 */
		public static int levelToIndex(int level) {
			int i = 3;
         if (level > 0 && level < 4) {
            i = level - 1;
         }

         return i;
		}
}
