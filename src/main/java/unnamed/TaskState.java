/*
 * Holds a task's id, progress, status and targets. The constructor keeps the passed array itself,
 * not a copy.
 */
package unnamed;

public final class TaskState {
    int id = 0;
    int progress = 0;
    int status = 0;
    int[] targets;

    public TaskState(int id, int progress, int status, int[] targets) {
        this.id = id;
        this.progress = progress;
        this.status = status;
        this.targets = targets;
    }
}
