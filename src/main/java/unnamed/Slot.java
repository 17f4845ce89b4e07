/*
 * Holds a constructor that ignores both of its arguments.
 */
package unnamed;

public final class Slot {
	public Slot(int taskIndex, int targetSlot) {
	}
}
