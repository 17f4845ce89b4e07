package unnamed;

public final class Point {
	int x = 0;
	int y = 0;

	public Point(ShopMenu menu, int x, int y) {
		this.x = x;
		this.y = y;
	}
}
