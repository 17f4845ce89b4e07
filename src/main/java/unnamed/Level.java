package unnamed;

public final class Level {
    int index = 0;

    public Level(GameContext ctx, int type) {
        this.index = type;
    }
}
