/*
 * Scans reply text in one pass. Each opening or self-closing tag becomes an ElementList of its
 * name and attributes, appended in document order and read back through count and getElement.
 * Attribute values may be quoted with " or ', or left bare, and unescape decodes five basic
 * entities in them. Repeated parse calls keep adding to the same list.
 */
package unnamed;

import java.util.Vector;

/**
 * 把服务器应答的标记解析成标签表。
 * 应答是一串标签：&lt;a value="文字" href="页面"/&gt;&lt;br/&gt;……，
 * 每个标签得到一个 ElementList（title = 标签名，items = 各属性的 TableEntry）。
 * 结束标签和标签之间的文字都不计。
 */
public final class TableParser {
    private Vector tags = new Vector();

    public TableParser() {
    }

    public final void parse(String text) {
        int len = text.length();
        int pos = 0;
        while (pos < len) {
            int open = text.indexOf('<', pos);
            if (open < 0) {
                break;
            }
            pos = open + 1;
            // Closing tags, processing instructions and declarations are skipped up to the next
            // '>', or to the end of the text if there is none.
            if (pos < len && (text.charAt(pos) == '/' || text.charAt(pos) == '?' || text.charAt(pos) == '!')) {
                int close = text.indexOf('>', pos);
                pos = close < 0 ? len : close + 1;
                continue;
            }
            int start = pos;
            // The tag name ends at whitespace, '/' or '>', so "<br/>" gives the title "br".
            while (pos < len && !isSpace(text.charAt(pos)) && text.charAt(pos) != '/' && text.charAt(pos) != '>') {
                pos++;
            }
            ElementList list = new ElementList();
            list.title = text.substring(start, pos);
            // Attributes are read until '>' or the end of text; a '/' is stepped over, so "<a
            // x='1'/>" closes at its '>'.
            while (pos < len) {
                while (pos < len && isSpace(text.charAt(pos))) {
                    pos++;
                }
                if (pos >= len) {
                    break;
                }
                char c = text.charAt(pos);
                if (c == '>') {
                    pos++;
                    break;
                }
                if (c == '/') {
                    pos++;
                    continue;
                }
                int keyStart = pos;
                // A key stops at '=', whitespace, '>' or '/'; a key with no '=' keeps the value
                // "".
                while (pos < len && text.charAt(pos) != '=' && !isSpace(text.charAt(pos)) && text.charAt(pos) != '>' && text.charAt(pos) != '/') {
                    pos++;
                }
                String key = text.substring(keyStart, pos);
                String value = "";
                while (pos < len && isSpace(text.charAt(pos))) {
                    pos++;
                }
                if (pos < len && text.charAt(pos) == '=') {
                    pos++;
                    while (pos < len && isSpace(text.charAt(pos))) {
                        pos++;
                    }
                    if (pos < len && (text.charAt(pos) == '"' || text.charAt(pos) == '\'')) {
                        char quote = text.charAt(pos++);
                        // With no closing quote, the rest of the text becomes the value, and pos
                        // moves past len, which ends both loops.
                        int end = text.indexOf(quote, pos);
                        if (end < 0) {
                            end = len;
                        }
                        value = unescape(text.substring(pos, end));
                        pos = end + 1;
                    } else {
                        int valueStart = pos;
                        // A bare value ends only at whitespace or '>', so <a x=1/> gives the value
                        // "1/".
                        while (pos < len && !isSpace(text.charAt(pos)) && text.charAt(pos) != '>') {
                            pos++;
                        }
                        value = unescape(text.substring(valueStart, pos));
                    }
                }
                // Empty keys are dropped, so a stray '=' adds no entry.
                if (key.length() > 0) {
                    list.addItem(new TableEntry(key, value));
                }
            }
            // A tag is added even when it has no attributes.
            tags.addElement(list);
        }
    }

    public final int count() {
        return tags.size();
    }

    public final ElementList getElement(int index) {
        return (ElementList) tags.elementAt(index);
    }

    private static boolean isSpace(char c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }

    /** 还原 &amp;lt; &amp;gt; &amp;quot; &amp;apos; &amp;amp; */
    private static String unescape(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuffer sb = new StringBuffer(s.length());
        int len = s.length();
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (c == '&') {
                int semi = s.indexOf(';', i);
                // Only a known name between '&' and the next ';' is replaced, and i jumps to the
                // semicolon so the decoded character is not rescanned. Example: "&amp;lt;" becomes
                // "&lt;", while "&nbsp;" is copied as is.
                if (semi > i) {
                    String name = s.substring(i + 1, semi);
                    char r = 0;
                    if (name.equals("lt")) {
                        r = '<';
                    } else if (name.equals("gt")) {
                        r = '>';
                    } else if (name.equals("quot")) {
                        r = '"';
                    } else if (name.equals("apos")) {
                        r = '\'';
                    } else if (name.equals("amp")) {
                        r = '&';
                    }
                    if (r != 0) {
                        sb.append(r);
                        i = semi;
                        continue;
                    }
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
