package unnamed;

public final class SlotOffset {
    int offset = 0;

    public SlotOffset(GameContext context, int offset) {
        this.offset = offset;
    }
}
