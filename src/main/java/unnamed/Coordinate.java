/*
 * Carries a task index and a target slot as package-visible integer fields.
 */
package unnamed;

public final class Coordinate {
    int taskIndex = 0;
    int targetSlot = 0;

    public Coordinate(int taskIndex, int targetSlot) {
        this.taskIndex = taskIndex;
        this.targetSlot = targetSlot;
    }
}
