/*
 * Three parallel arrays: indices, values and flags.
 */
package unnamed;

public final class PackedTable {
    public short[] indices;
    public short[] values;
    public byte[] flags;
}
