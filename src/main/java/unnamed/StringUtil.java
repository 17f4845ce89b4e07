/*
 * Splits strings on a character and fits text to pixel widths using a Font. wrapText breaks lines
 * at '\n' and wherever the next character would overflow the width. clipText keeps the longest
 * prefix that fits and stops at the first '\n'.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * 门户页面用的字符串工具：按字符拆分、按像素宽度折行与截取。
 */
public final class StringUtil {

    /** 按分隔符拆分，空段不计；空串得到空数组。 */
    public static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int len = text.length();
        // Letting i reach len treats the end of the string as a final separator. Example: "a,,b,"
        // gives {"a", "b"}.
        for (int i = 0; i <= len; i++) {
            if (i == len || text.charAt(i) == separator) {
                if (i > start) {
                    parts.addElement(text.substring(start, i));
                }
                start = i + 1;
            }
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** 按字体把文本折成不超过 width 像素的行，'\n' 强制换行。 */
    public static String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        int len = text.length();
        int start = 0;
        int end = 0;
        while (end < len) {
            if (text.charAt(end) == '\n') {
                // A '\n' emits the current line even when it is empty, so blank lines survive
                // here, unlike in split.
                lines.addElement(text.substring(start, end));
                end++;
                start = end;
                continue;
            }
            // The width test includes the character at end; if that overflows, the line ends
            // before it and the character starts the next line. The end > start guard gives a
            // single over-wide character its own line instead of looping forever.
            if (end > start && font.substringWidth(text, start, end + 1 - start) > width) {
                lines.addElement(text.substring(start, end));
                start = end;
                continue;
            }
            end++;
        }
        if (end > start) {
            lines.addElement(text.substring(start, end));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** 取文本开头能放进 width 像素的最长一段。 */
    public static String clipText(String text, int width, Font font) {
        int len = text.length();
        int end = 0;
        // The prefix grows one character at a time, remeasured from 0. If even the first character
        // is too wide, the result is "".
        while (end < len && text.charAt(end) != '\n' && font.substringWidth(text, 0, end + 1) <= width) {
            end++;
        }
        return text.substring(0, end);
    }
}
