/*
 * Value holder: one package-visible int, taskIndex, set by the constructor.
 */
package unnamed;

public final class SlotIndex {
    int taskIndex = 0;

    public SlotIndex(int taskIndex) {
        this.taskIndex = taskIndex;
    }
}
