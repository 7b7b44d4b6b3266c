/*
 * Mutable holder of three int values with no behaviour of its own.
 */
package unnamed;

public final class RangeInfo
{
	public int low;
	public int high;
	public int count;
}
