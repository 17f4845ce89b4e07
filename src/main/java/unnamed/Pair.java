/*
 * Pairs an entry index with a sprite id as package-visible integers.
 */
package unnamed;

public final class Pair {
    int entryIndex = 0;
    int spriteId = 0;

    public Pair(int entryIndex, int spriteId) {
        this.entryIndex = entryIndex;
        this.spriteId = spriteId;
    }
}
