/*
 * Accepts an index in its constructor but keeps no state.
 */
package unnamed;

public final class Stub {
    public Stub(int index) {
    }
}
