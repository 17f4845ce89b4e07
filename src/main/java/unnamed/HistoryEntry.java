/*
 * Holds an array of Hashtables as one history page, keeping the array as given.
 */
package unnamed;

import java.util.Hashtable;

/**
 * 浏览历史中的一页（前进/后退时重新排版）。
 */
public final class HistoryEntry {
    public Hashtable[] pages;

    public HistoryEntry(Hashtable[] pages) {
        this.pages = pages;
    }
}
