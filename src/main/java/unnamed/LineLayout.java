/*
 * Collects line top Y values in the order endLine is called. lineAt reads them back by index from
 * 0 to size()-1, and clear empties the list for the next layout.
 */
package unnamed;

import java.util.Vector;

/**
 * 页面各行的顶端 Y 坐标，滚动时按行定位。
 */
public final class LineLayout {
    private Vector lines = new Vector();

    public LineLayout() {
    }

    public final void endLine(int y) {
        // Each value is boxed as an Integer because a Vector holds only objects.
        lines.addElement(new Integer(y));
    }

    public final void clear() {
        lines.removeAllElements();
    }

    public final int size() {
        return lines.size();
    }

    public final int lineAt(int index) {
        return ((Integer) lines.elementAt(index)).intValue();
    }
}
