/*
 * Holds a short id and two byte values, state and flags.
 */
package unnamed;

public final class Slot {
  public short id;

  public byte state;

  public byte flags;
}
