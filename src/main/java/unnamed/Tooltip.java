/*
 * Pops up a bubble above an anchor point that shows one newline-separated source line at a time,
 * wrapped to a width, with either an icon or a row of item pictures below it. showText and
 * showItems fill the text, size and expiry; showText leaves the wrapping to layout, while
 * showItems does its own. update shrinks ticksLeft, which render adds to the top edge, so the
 * bubble slides up 20 pixels over ten updates. The caller polls checkExpired, which moves to the
 * next source line when its time runs out and returns true after the last.
 */
package unnamed;

import com.team.supertictactoe.Config;

public final class Tooltip extends WidgetRenderer {
   public int anchorX = Config.halfWidth;
   public int anchorY = Config.halfHeight;
   /**
    * Slide-in offset in pixels: set to 20 whenever a line is shown, lowered by 2 per update down
    * to 0.
    */
   private int ticksLeft;
   public int height;
   public int width;
   private int extraOffset = 0;
   public String[] lines;
   private String[] sourceLines;
   public static GameImage[] borderTiles = new GameImage[2];
   /**
    * Absolute time in the same milliseconds as GameCanvas.lastTickTime; checkExpired compares
    * against it.
    */
   private long expireTime;
   private GameImage icon;
   /**
    * 0 picks a default lifetime from the wrapped line count; -1 stops checkExpired from ever
    * reporting expiry.
    */
   private int durationSec;
   private boolean hasItems = false;
   private VectorList items = new VectorList();
   private int maxWidth = 100;
   /**
    * Per item, an x offset from anchorX and a y offset from the box top.
    */
   private int[][] itemOffsets;
   public int lineIndex = 0;
   private int[] colors = new int[]{-14671840, -789515};

   /**
    * Width is measured over the whole trimmed text, all lines included, and clamped to 20..100: a
    * 150-pixel string gives 100, a 5-pixel one 20.
    */
   public final void showText(String text, GameImage icon, int durationSec) {
      this.hasItems = false;
      this.durationSec = durationSec;
      text = text.trim();
      this.width = Font.measurer.stringWidth(text);
      if(this.width > 100) {
         this.width = 100;
      } else if(this.width < 20) {
         this.width = 20;
      }

      this.ticksLeft = 20;
      this.sourceLines = Font.splitLines(text, "\n");
      this.lineIndex = 0;
      this.icon = icon;
      this.layout();
   }

   /**
    * Width is clamped to maxWidth rather than a fixed 100, and no icon is used; each item takes 20
    * pixels of width and 20 of extra height under the text.
    */
   public final void showItems(String text, VectorList items, int durationSec) {
      this.hasItems = true;
      this.items = items;
      this.durationSec = durationSec;
      text = text.trim();
      this.width = Font.measurer.stringWidth(text);
      if(this.width > this.maxWidth) {
         this.width = this.maxWidth;
      } else if(this.width < 20) {
         this.width = 20;
      }

      this.ticksLeft = 20;
      this.sourceLines = Font.splitLines(text, "\n");
      this.lineIndex = 0;
      this.lines = Font.measurer.wrap(this.sourceLines[this.lineIndex], this.width);
      this.height = this.lines.length * GameCanvas.lineHeight;
      if(this.items.size() > 0) {
         this.height = this.lines.length * GameCanvas.lineHeight + 20;
         int itemsWidth;
         // Items may widen the box past maxWidth: 6 items need 120 pixels, so width becomes 120,
         // but never more than the screen width minus 10.
         if((itemsWidth = 20 * this.items.size()) > this.width) {
            this.width = itemsWidth;
         }

         if(this.width > Config.screenWidth - 10) {
            this.width = Config.screenWidth - 10;
         }

         this.itemOffsets = PairArrayFactory.create(this.items.size(), 2);

         for(int index = 0; index < this.items.size(); ++index) {
            Item item;
            if((item = (Item)this.items.get(index)) != null) {
               // The row is centred on anchorX: with 3 items the offsets are -30, -10 and 10,
               // since 3 * 20 / 2 = 30.
               this.itemOffsets[index][0] = index * 20 - this.items.size() * 20 / 2;
               this.itemOffsets[index][1] = this.lines.length * GameCanvas.lineHeight + 2;
            }
         }
      }

      // Lifetimes here are 3 s for up to two wrapped lines and 6 s for more, longer than layout's
      // 2 s and 4 s.
      if(this.durationSec == 0) {
         if(this.lines.length <= 2) {
            this.expireTime = GameCanvas.lastTickTime + 3000L;
         } else {
            this.expireTime = GameCanvas.lastTickTime + 6000L;
         }
      } else {
         this.expireTime = GameCanvas.lastTickTime + (long)(this.durationSec * 1000);
      }
   }

   private void layout() {
      this.lines = Font.measurer.wrap(this.sourceLines[this.lineIndex], this.width);
      // Text that wraps into four or more lines at the measured width is wrapped again at maxWidth
      // so the box gets wider and shorter.
      if(this.lines.length >= 4) {
         this.width = this.maxWidth;
         this.lines = Font.measurer.wrap(this.sourceLines[this.lineIndex], this.width);
      }

      this.height = this.lines.length * GameCanvas.lineHeight;
      // The icon makes room for itself: a box narrower than the icon becomes icon width + 20, and
      // its height gains the icon height + 10.
      if(this.icon != null) {
         if(this.width < this.icon.getScaledWidth()) {
            this.width = this.icon.getScaledWidth() + 20;
         }

         if(this.height < this.lines.length * GameCanvas.lineHeight + this.icon.getScaledHeight()) {
            this.height = this.lines.length * GameCanvas.lineHeight + this.icon.getScaledHeight() + 10;
         }
      }

      if(this.durationSec == 0) {
         if(this.lines.length <= 2) {
            this.expireTime = GameCanvas.lastTickTime + 2000L;
         } else {
            this.expireTime = GameCanvas.lastTickTime + 4000L;
         }
      } else {
         this.expireTime = GameCanvas.lastTickTime + (long)(this.durationSec * 1000);
      }
   }

   public final void update() {
      if(this.ticksLeft > 0) {
         this.ticksLeft -= 2;
      }

   }

   public final void render(ScaledGraphics graphics) {
      if(GameScreen2.isOnScreen(this.anchorX, this.anchorY, this.width, this.height)) {
         try {
            // At ticksLeft 0 the box bottom sits 10 pixels above the anchor; right after a line is
            // shown it starts 20 pixels lower.
            int top = this.anchorY - this.height + this.ticksLeft - 10;
            int left = this.anchorX - this.width / 2;
            // Two crossed rectangles in the outer colour, inset 3 pixels, then two in the fill
            // colour, inset 2, leave a one-pixel outline with notched corners.
            graphics.setColor(this.colors[0]);
            graphics.fillRect(left - 3, top, this.width + 6, this.height);
            graphics.fillRect(left, top - 3, this.width, this.height + 6);
            graphics.setColor(this.colors[1]);
            graphics.fillRect(left, top - 2, this.width, this.height + 4);
            graphics.fillRect(left - 2, top, this.width + 4, this.height);
            // The corner cells are stacked 3x3 regions of borderTiles[0]: y 0 top-left, 3
            // top-right, 9 bottom-left, 6 bottom-right.
            graphics.drawRegion(borderTiles[0], 0, 0, 3, 3, 0, left - 3, top - 3, 0);
            graphics.drawRegion(borderTiles[0], 0, 3, 3, 3, 0, left + this.width, top - 3, 0);
            graphics.drawRegion(borderTiles[0], 0, 9, 3, 3, 0, left - 3, top + this.height, 0);
            graphics.drawRegion(borderTiles[0], 0, 6, 3, 3, 0, left + this.width, top + this.height, 0);
            graphics.drawImage(borderTiles[1], left + this.width / 2 - 3, top + this.height + 2, 0);

            for(int index = 0; index < this.lines.length; ++index) {
               Font.measurer.drawString(graphics, this.lines[index], left + this.width / 2, top + index * GameCanvas.lineHeight, 2);
            }

            if(this.icon != null) {
               graphics.drawImage(this.icon, left + this.width / 2 - this.icon.getScaledWidth() / 2, top + this.lines.length * GameCanvas.lineHeight + 5, 0);
            }

            if(this.hasItems) {
               for(int index = 0; index < this.items.size(); ++index) {
                  Item item;
                  if((item = (Item)this.items.get(index)) != null) {
                     // Item x is taken from anchorX, not from left, matching how showItems built
                     // the offsets; the slot frame sprite is drawn over each item.
                     int itemX = this.anchorX + this.itemOffsets[index][0];
                     int itemY = top + this.itemOffsets[index][1];
                     item.draw(graphics, itemX, itemY, GameImage.getScaledWidth(WidgetRenderer.sprites[4].image), true, true);
                     graphics.drawImage(WidgetRenderer.sprites[4], itemX, itemY, 0);
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   public final void setAnchor(int anchorX, int anchorY) {
      this.anchorX = anchorX;
      this.anchorY = anchorY;
   }

   public final void setLineIndex(int lineIndex) {
      // Ignored before any text has been shown or past the last source line; otherwise layout
      // re-wraps and restarts the expiry timer.
      if(this.sourceLines != null && lineIndex < this.sourceLines.length) {
         this.lineIndex = lineIndex;
         this.layout();
      }

   }

   // Moves on to the next source line when the current one has expired;
   // returns true once the last line has expired.
   public final boolean checkExpired() {
      // Subtracting and comparing with zero tests whether expireTime has been reached; durationSec
      // -1 skips expiry entirely.
      if(this.expireTime - GameCanvas.lastTickTime <= 0L && this.durationSec != -1) {
         if(this.sourceLines != null && this.lineIndex < this.sourceLines.length - 1) {
            ++this.lineIndex;
            this.layout();
            this.ticksLeft = 20;
            return false;
         } else {
            return true;
         }
      } else {
         return false;
      }
   }
}
