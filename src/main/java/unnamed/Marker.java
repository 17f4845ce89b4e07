package unnamed;

public final class Marker {
    int index = 0;

    public Marker(GameContext ctx, int type) {
        this.index = type;
    }
}
