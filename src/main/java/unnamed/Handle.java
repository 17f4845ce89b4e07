/*
 * Holds one task index in a mutable field visible within the package.
 */
package unnamed;

public final class Handle {
	int taskIndex = 0;

	public Handle(int taskIndex) {
		this.taskIndex = taskIndex;
	}
}
