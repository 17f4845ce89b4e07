/*
 * Holds a title and an ordered, growable Vector of TableEntry items.
 */
package unnamed;

import java.util.Vector;

final class ElementList {
    String title;
    Vector items = new Vector(10);

    public ElementList() {
    }

    public final void addItem(TableEntry item) {
        this.items.addElement(item);
    }
}
