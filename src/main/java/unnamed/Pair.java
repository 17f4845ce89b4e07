package unnamed;

public final class Pair {
    int width = 0;
    int height = 0;

    public Pair(GameContext ctx, int w, int h) {
        this.width = w;
        this.height = h;
    }
}
