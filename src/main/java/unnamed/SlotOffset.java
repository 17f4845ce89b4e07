/*
 * Value holder: one package-visible int, taskId, set by the constructor.
 */
package unnamed;

public final class SlotOffset {
    int taskId = 0;

    public SlotOffset(int taskId) {
        this.taskId = taskId;
    }
}
