/*
 * Holds a task index and a target slot, both set by the constructor.
 */
package unnamed;

public final class ScoreEntry {
    int taskIndex = 0;
    int targetSlot = 0;

    public ScoreEntry(int taskIndex, int targetSlot) {
        this.taskIndex = taskIndex;
        this.targetSlot = targetSlot;
    }
}
