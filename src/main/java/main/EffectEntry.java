/*
 * A plain record for one queued effect: it holds screen position, kind, count, colour and
 * attribute slot, and starts its phase and level at zero.
 */
package main;

public final class EffectEntry {
    int posX;
    int posY;
    int type = 0;
    int count = 0;
    int color = 0;
    int phase = 0;
    int timer = 0;
    int level = 0;
    int attrSlot = 0;

    public EffectEntry(MainScreen mainScreen, int x, int y, int type, int count, int color, int stopY, int attrSlot) {
        this.posX = x;
        this.posY = y;
        this.type = type;
        this.count = count;
        this.color = color;
        this.phase = 0;
        // The stopY argument becomes the starting timer value, not a position.
        this.timer = stopY;
        this.level = 0;
        this.attrSlot = attrSlot;
    }
}
