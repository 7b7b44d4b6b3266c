/*
 * Allocates count rows of two ints each, such as a slot's x and y.
 */
package unnamed;

public final class PairArrayFactory {
    public static int[][] create(int count, int size) {
        int[][] result;
        return result = new int[count][2];
    }
}
