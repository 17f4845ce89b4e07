/*
 * Wraps one entry index in a package-visible integer field.
 */
package unnamed;

public final class Level {
    int entryIndex = 0;

    public Level(int entryIndex) {
        this.entryIndex = entryIndex;
    }
}
