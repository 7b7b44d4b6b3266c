/*
 * Reveals wrapped text one character pair at a time, typewriter style. start wraps the text to a
 * width capped at the screen width minus 10 and resets the position; it must run before tick, draw
 * or nextPage, since lines is only set there. tick advances the reveal, draw paints every finished
 * line whole plus the current line's revealed prefix, and nextPage either finishes the reveal at
 * once or rewinds it.
 */
package unnamed;

import com.team.supertictactoe.Config;

public final class TextPager {
   private boolean running = false;
   public String[] lines;
   private int x;
   private int y;
   private int charIndex;
   public int pageIndex;
   private int width;
   private int startX;
   private Font font;

   public final void start(String text, int alignment, int x, int y, int width, Font font) {
      this.font = font;
      this.x = x;
      this.y = y;
      this.width = width;
      if(this.width > Config.screenWidth - 10) {
         this.width = Config.screenWidth - 10;
      }

      this.lines = font.wrap(text, this.width);
      this.startX = this.x;
      this.running = true;
      this.charIndex = 0;
      this.pageIndex = 0;
   }

   /**
    * Returns false when the reveal was still running and is now jumped to the end, so draw shows
    * all lines whole; once everything is shown it rewinds to the first line and returns true.
    */
   public final boolean nextPage() {
      if(this.pageIndex < this.lines.length) {
         this.pageIndex = this.lines.length;
         this.charIndex = 0;
         return false;
      } else {
         this.pageIndex = 0;
         this.charIndex = 0;
         return true;
      }
   }

   /**
    * When charIndex reaches or passes the line length it drops back to 0 and the next line starts,
    * so charIndex always stays below the current line's length and the substring in draw stays in
    * range; a 5-character line shows 2, then 4, then moves on.
    */
   public final void tick() {
      if(this.running && this.pageIndex < this.lines.length) {
         this.charIndex += 2;
         if(this.charIndex >= this.lines[this.pageIndex].length()) {
            this.charIndex = 0;
            ++this.pageIndex;
         }
      }

   }

   public final void draw(ScaledGraphics graphics, int alignment) {
      int top = this.y;
      // Alignment 2 centres each line on startX + width / 2; any other value draws lines
      // left-aligned at startX.
      if(alignment == 2) {
         for(int index = 0; index < this.pageIndex; ++index) {
            this.font.drawString(graphics, this.lines[index], this.startX + this.width / 2, top + index * GameCanvas.lineHeight, 2);
         }

         if(this.pageIndex < this.lines.length) {
            String partial = this.lines[this.pageIndex].substring(0, this.charIndex);
            this.font.drawString(graphics, partial, this.startX + this.width / 2, top + this.pageIndex * GameCanvas.lineHeight, 2);
         }
      } else {
         for(int index = 0; index < this.pageIndex; ++index) {
            this.font.drawString(graphics, this.lines[index], this.startX, top + index * GameCanvas.lineHeight, 0);
         }

         if(this.pageIndex < this.lines.length) {
            this.font.drawString(graphics, this.lines[this.pageIndex].substring(0, this.charIndex), this.startX, top + this.pageIndex * GameCanvas.lineHeight, 0);
         }
      }

   }
}
