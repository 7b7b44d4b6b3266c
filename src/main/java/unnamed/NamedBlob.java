/*
 * Plain mutable record of a name, a short id and a byte array, with no behavior.
 */
package unnamed;

public final class NamedBlob {
	public String name;
	public short id;
	public byte[] data;
}
