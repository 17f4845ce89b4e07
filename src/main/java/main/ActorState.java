/*
 * Holds an actor's position, phase, timer, label and color; construction zeroes everything except
 * the given label and color.
 */
package main;

public final class ActorState {
    int posX;
    int posY;
    int phase = 0;
    int timer = 0;
    int color = 0;
    String label;

    public ActorState(MainScreen mainScreen, String label, int color) {
        this.posX = 0;
        this.posY = 0;
        this.label = label;
        this.phase = 0;
        this.timer = 0;
        this.color = color;
    }
}
