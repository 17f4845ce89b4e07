/*
 * Holds one attribute as a key/value pair fixed in the constructor; TableParser gives it an empty
 * value when the attribute has no '='.
 */
package unnamed;

/**
 * 应答标记里一个标签的一条属性（键=值）。
 */
public final class TableEntry {
    private String key;
    private String value;

    public TableEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getValue() {
        return this.value;
    }
}
