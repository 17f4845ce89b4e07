package unnamed;

public final class Coordinate {
    int row = 0;
    int col = 0;

    public Coordinate(GameContext ctx, int x, int y) {
        this.row = x;
        this.col = y;
    }
}
