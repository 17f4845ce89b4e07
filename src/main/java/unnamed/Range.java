/*
 * Carries a task index and a target slot as package-visible integer fields.
 */
package unnamed;

public final class Range {
    int taskIndex = 0;
    int targetSlot = 0;

    public Range(int taskIndex, int targetSlot) {
        this.taskIndex = taskIndex;
        this.targetSlot = targetSlot;
    }
}
