/*
 * Pairs an item index with a row, both mutable package-visible fields.
 */
package unnamed;

public final class Point {
	int itemIndex = 0;
	int row = 0;

	public Point(int itemIndex, int row) {
		this.itemIndex = itemIndex;
		this.row = row;
	}
}
