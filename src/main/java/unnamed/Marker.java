/*
 * Wraps one entry index in a package-visible integer field.
 */
package unnamed;

public final class Marker {
    int entryIndex = 0;

    public Marker(int entryIndex) {
        this.entryIndex = entryIndex;
    }
}
