package unnamed;

public final class Handle {
	int index = 0;

	public Handle(GameContext context, int index) {
		this.index = index;
	}
}
