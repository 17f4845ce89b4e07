package unnamed;

public final class Stub {
    public Stub(GameContext ctx, int type) {
    }
}
