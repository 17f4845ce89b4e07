package unnamed;

public final class SlotIndex {
    int index = 0;

    public SlotIndex(GameContext context, int index) {
        this.index = index;
    }
}
