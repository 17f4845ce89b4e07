package unnamed;

public final class Slot {
	public Slot(GameContext context, int index, int count) {
	}
}
