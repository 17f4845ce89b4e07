package unnamed;

public final class Vec3 {
	int x = 0;
	int y = 0;
	int z = 0;

	public Vec3(GameContext context, int x, int y, int z) {
		this.x = x;
		this.z = z;
		this.y = y;
	}
}
