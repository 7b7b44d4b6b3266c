/*
 * Wraps a MIDP Graphics so callers draw in logical coordinates: every position and size is
 * multiplied by the static scale before it reaches the device. Outline primitives are redrawn
 * scale times with one-pixel shifts, so stroke thickness grows with the scale, while fills, text
 * and images are drawn once. The graphics field must be set before any drawing call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScaledGraphics {
  public Graphics graphics;

  public static int scale = 1;

  /**
   * The clip fields hold the last clip set through setClip, in device pixels rather than logical
   * units.
   */
  public int clipX;

  public int clipY;

  public int clipWidth;

  public int clipHeight;

  public final void drawImage(GameImage image, int x, int y, int anchor) {
    int scaledX = x * scale;
    int scaledY = y * scale;

    this.graphics.drawImage(image.image, scaledX, scaledY, anchor);
  }

  public final void drawLine(int x1, int y1, int x2, int y2) {
    int sx1 = x1 * scale;
    int sy1 = y1 * scale;
    int sx2 = x2 * scale;
    int sy2 = y2 * scale;

    // Thickens the line: with scale 2, step 1 adds copies shifted right, down and diagonally by
    // one pixel, giving a two-pixel stroke.
    for (int step = 0; step < scale; step++) {
      this.graphics.drawLine(sx1 + step, sy1 + step, sx2 + step, sy2 + step);
      if (step > 0) {
        this.graphics.drawLine(sx1 + step, sy1, sx2 + step, sy2);
        this.graphics.drawLine(sx1, sy1 + step, sx2, sy2 + step);
      }
    }
  }

  public final void drawRect(int x, int y, int width, int height) {
    int sx = x * scale;
    int sy = y * scale;
    int sw = width * scale;
    int sh = height * scale;

    // Each pass insets by one pixel on every side; with scale 2, a 10 by 5 rect becomes a 20 by 10
    // outline plus an 18 by 8 one at offset 1, giving a border two pixels thick.
    for (int step = 0; step < scale; step++) {
      this.graphics.drawRect(sx + step, sy + step, sw - (step << 1), sh - (step << 1));
    }
  }

  public final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    int sx = x * scale;
    int sy = y * scale;
    int sw = width * scale;
    int sh = height * scale;

    for (int step = 0; step < scale; step++) {
      this.graphics.drawRoundRect(sx + step, sy + step, sw - (step << 1), sh - (step << 1), arcWidth * scale, arcHeight * scale);
    }
  }

  public final void drawRegion(GameImage image, int x, int y, int width, int height, int transform, int destX, int destY, int anchor) {
    int sdestX = destX * scale;
    int sdestY = destY * scale;
    // The source rectangle is scaled too, so it is given in logical units of the image.
    int sx = x * scale;
    int sy = y * scale;
    int sw = width * scale;
    int sh = height * scale;

    this.graphics.drawRegion(image.image, sx, sy, sw, sh, transform, sdestX, sdestY, anchor);
  }

  public final void drawString(String text, int x, int y, int anchor) {
    int sx = x * scale;
    int sy = y * scale;

    this.graphics.drawString(text, sx, sy, anchor);
  }

  public final void fillRect(int x, int y, int width, int height) {
    int sx = x * scale;
    int sy = y * scale;
    int sw = width * scale;
    int sh = height * scale;

    this.graphics.fillRect(sx, sy, sw, sh);
  }

  public final void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    int sx = x * scale;
    int sy = y * scale;
    int sw = width * scale;
    int sh = height * scale;

    this.graphics.fillArc(sx, sy, sw, sh, startAngle, arcAngle);
  }

  public final void fillColorRect(int x, int y, int width, int height, int color, int unusedA) {
    int sx = x * scale;
    int sy = y * scale;
    int sw = width * scale;
    int sh = height * scale;

    this.graphics.setColor(color);
    this.graphics.fillRect(sx, sy, sw, sh);
  }

  public final void fillRoundRect(int x, int y, int width, int height, int unusedA, int unusedB) {
    int sx = x * scale;
    int sy = y * scale;
    int sw = width * scale;
    int sh = height * scale;
    // The corner arc is fixed at 4 logical units.
    int arc = 4 * scale;
    int arcH = 4 * scale;

    this.graphics.fillRoundRect(sx, sy, sw, sh, arc, arcH);
  }

  public final int getTranslateX() {
    // Integer division turns device offsets back into logical units; an offset that is not a
    // multiple of scale, such as 5 at scale 2, reads back as 2.
    return this.graphics.getTranslateX() / scale;
  }

  public final int getTranslateY() {
    return this.graphics.getTranslateY() / scale;
  }

  public final void setClip(int x, int y, int width, int height) {
    int sx = x * scale;
    int sy = y * scale;
    int sw = width * scale;
    int sh = height * scale;

    this.clipX = sx;
    this.clipY = sy;
    this.clipWidth = sw;
    this.clipHeight = sh;

    this.graphics.setClip(sx, sy, sw, sh);
  }

  public final void setColor(int color) {
    this.graphics.setColor(color);
  }

  public final void translate(int x, int y) {
    int sx = x * scale;
    int sy = y * scale;

    this.graphics.translate(sx, sy);
  }
}
