/*
 * Draws a string with a vertical nudge chosen from a size given to the constructor.
 */
package unnamed;

public final class TextPainter {
  private float scale;

  public TextPainter(int size) {
    // Sizes up to 7 and size 24 give 3.0, sizes 8 to 15 and 25 give 1.5, and all others give 1.0;
    // drawText truncates y + scale, so y 10 at 1.5 draws at 11.
    if (size > 7 && size != 24) {
      if ((size > 7 && size <= 15) || size == 25) {
        this.scale = 1.5F;
        return;
      }
      this.scale = 1.0F;
      return;
    }
    this.scale = 3.0F;
  }

  public final int getHeight() {
    return 0;
  }

  public final void drawText(ScaledGraphics g, String text, int x, int y) {
    text.trim();

    g.drawString(text, x, (int)(y + this.scale), 2);
  }
}
