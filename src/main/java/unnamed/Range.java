package unnamed;

public final class Range {
    int min = 0;
    int max = 0;

    public Range(GameContext ctx, int minVal, int maxVal) {
        this.min = minVal;
        this.max = maxVal;
    }
}
