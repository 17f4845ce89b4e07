/*
 * Holds a constructor that ignores its index argument.
 */
package unnamed;

public final class Task {
	public Task(int index) {
	}
}
