package unnamed;

public final class Task {
	public Task(GameContext context, int index) {
	}
}
