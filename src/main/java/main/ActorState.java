package main;

public final class ActorState {
    int posX;
    int posY;
    int hp = 0;
    int timer = 0;
    int kind = 0;
    String label;

    public ActorState(MainScreen mainScreen, String label, int kind) {
        this.posX = 0;
        this.posY = 0;
        this.label = label;
        this.hp = 0;
        this.timer = 0;
        this.kind = kind;
    }
}
