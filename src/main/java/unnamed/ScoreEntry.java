package unnamed;

public final class ScoreEntry {
    int id = 0;
    int value = 0;

    public ScoreEntry(GameContext ctx, int taskRef, int targetSlot) {
        this.id = taskRef;
        this.value = targetSlot;
    }
}
