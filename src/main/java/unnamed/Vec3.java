/*
 * Groups a task index, a target slot and an item id as mutable fields.
 */
package unnamed;

public final class Vec3 {
	int taskIndex = 0;
	int targetSlot = 0;
	int itemId = 0;

	public Vec3(int taskIndex, int targetSlot, int itemId) {
		this.taskIndex = taskIndex;
		this.itemId = itemId;
		this.targetSlot = targetSlot;
	}
}
