/*
 * Eases two clamped values, position and offset, towards their targets, by one step per call.
 * setBounds and setPositionClamped jump at once and replace any pending target. setTarget only
 * records the goal for step to approach.
 */
package unnamed;

public final class Scroller {
  public int position;

  public int offset;

  public int targetPosition;

  public int targetOffset;

  public int maxPosition;

  public int maxOffset;

  private int velocityX;

  private int accelX;

  private int velocityY;

  private int accelY;

  public final void setBounds(int maxPosition, int maxOffset, int position, int offset) {
    this.maxPosition = maxPosition;
    this.maxOffset = maxOffset;
    if (this.maxOffset < 0) this.maxOffset = 0;
    if (this.maxPosition < 0) this.maxPosition = 0;
    if (position > maxPosition) position = maxPosition;
    if (position < 0) position = 0;
    if (offset > maxOffset) offset = maxOffset;
    if (offset < 0) offset = 0;
    this.position = position;
    this.offset = offset;
    this.targetPosition = position;
    this.targetOffset = offset;
  }

  public final void setPositionClamped(int position, int offset) {
    if (position < 0) position = 0;
    if (position > this.maxPosition) position = this.maxPosition;
    if (offset < 0) offset = 0;
    if (offset > this.maxOffset) offset = this.maxOffset;
    this.position = position;
    this.offset = offset;
    this.targetPosition = position;
    this.targetOffset = offset;
  }

  /**
   * Targets are not clamped; a target outside the bounds leaves the value pinned at the bound
   * while step keeps running.
   */
  public final void setTarget(int targetPosition, int targetOffset) {
    this.targetPosition = targetPosition;
    this.targetOffset = targetOffset;
  }

  // Eases towards the target, keeping the sub-step remainder in the low 4 bits.
  public final void step() {
    if (this.position != this.targetPosition) {
      // Each step moves an eighth of the remaining gap: from 0 towards 100, velocity 200 adds 12
      // to position and keeps 8 in accelX. A gap of 1 needs 8 calls before the carried remainder
      // reaches 16 and moves it.
      this.velocityX = this.targetPosition - this.position << 1;
      this.accelX += this.velocityX;
      this.position += this.accelX >> 4;
      this.accelX &= 0xF;
      if (this.position < 0) this.position = 0;
      if (this.position > this.maxPosition) this.position = this.maxPosition;
    }
    if (this.offset != this.targetOffset) {
      this.velocityY = this.targetOffset - this.offset << 1;
      this.accelY += this.velocityY;
      this.offset += this.accelY >> 4;
      this.accelY &= 0xF;
      if (this.offset < 0) this.offset = 0;
      if (this.offset > this.maxOffset) this.offset = this.maxOffset;
    }
  }
}
