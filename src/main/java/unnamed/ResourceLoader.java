/*
 * Reads a jar resource into one byte array through loadBytes, then decodes it as an image, UTF-8
 * text, text lines, or big-endian short and int tables. When the resource is absent, every loader
 * returns null. The two stream helpers work on a caller's stream instead: readShort throws at end
 * of stream, and readFully reports how many bytes it got.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 资源读取（jar 内路径，以 "/" 开头）。资源不存在或读不出时返回 null。
 *
 * 数据文件格式（数字一律大端，即 DataInputStream 的写法）：
 * <ul>
 * <li>图片 (.png)：Image.createImage。</li>
 * <li>文本 (.t, loadText)：整个文件为 UTF-8 文本（无 BOM），原样返回。</li>
 * <li>文本行 (.t, loadStrings)：UTF-8 文本，按 '\n' 分行，去掉行尾 '\r'，空行不计。</li>
 * <li>short 表 (loadShortMatrix, /story_data/script*.bin)：short 行数, short 列数, 行数*列数 个 short（逐行）。
 *     剧情脚本每行列数相同（指令, 参数1-5, 本步行数, 状态）。</li>
 * <li>int 表 (loadIntMatrix, /triggerScript_data/*.bin)：short 行数, 每行 short 个数 + 该个数的 int。
 *     触发表的行长短不一（类型 4 读到行尾）。</li>
 * <li>short 数组 (loadShortArray, /s_date, /m_s_date, /door_date)：整个文件为连续的 short，个数 = 文件长度 / 2。</li>
 * <li>readShort：从流读 2 字节大端 short（地图文件头）。</li>
 * </ul>
 */
public final class ResourceLoader {

    /** 读图片；失败返回 null */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            // The failing path is printed to standard output before null is returned.
            System.out.println(new StringBuffer("Image_err: ").append(path).toString());
            return null;
        }
    }

    /** 读整个 UTF-8 文本；不存在返回 null */
    public static String loadText(String path) {
        byte[] data = loadBytes(path);
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** 读 UTF-8 文本并按行拆开；不存在返回 null */
    public static String[] loadStrings(String path) {
        String text = loadText(path);
        if (text == null) {
            return null;
        }
        Vector lines = new Vector();
        int start = 0;
        // The <= lets a last segment with no trailing newline be taken. Example: "a\r\nb" gives
        // "a" (its '\r' trimmed), then "b", and start reaches 5 to end the loop.
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            if (line.length() > 0 && line.charAt(line.length() - 1) == '\r') {
                line = line.substring(0, line.length() - 1);
            }
            // Empty lines, including the one produced after a final '\n', are dropped.
            if (line.length() > 0) {
                lines.addElement(line);
            }
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** 读 short 表：short 行数, short 列数, 数据；不存在返回 null */
    public static short[][] loadShortMatrix(String path) {
        byte[] data = loadBytes(path);
        if (data == null) {
            return null;
        }
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            int rows = dis.readShort();
            int cols = dis.readShort();
            // Every row has the header's column count and is filled row by row. Example: a header
            // of 2 rows and 3 columns takes six shorts, so table[0] holds the first three and
            // table[1] the next three.
            short[][] table = new short[rows][cols];
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {
                    table[i][j] = dis.readShort();
                }
            }
            dis.close();
            return table;
        } catch (IOException e) {
            return null;
        }
    }

    /** 读 int 表：short 行数, 每行 short 个数 + int 数据；不存在返回 null */
    public static int[][] loadIntMatrix(String path) {
        byte[] data = loadBytes(path);
        if (data == null) {
            return null;
        }
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            int rows = dis.readShort();
            // Rows are jagged: each row reads its own short length, then that many ints. Example:
            // one row of length 2 uses 2 + 2 + 8 = 12 bytes.
            int[][] table = new int[rows][];
            for (int i = 0; i < rows; i++) {
                table[i] = new int[dis.readShort()];
                for (int j = 0; j < table[i].length; j++) {
                    table[i][j] = dis.readInt();
                }
            }
            dis.close();
            return table;
        } catch (IOException e) {
            return null;
        }
    }

    /** 读 short 数组：整个文件为连续的 short；不存在返回 null */
    public static short[] loadShortArray(String path) {
        byte[] data = loadBytes(path);
        if (data == null) {
            return null;
        }
        // Integer division drops an odd trailing byte.
        short[] values = new short[data.length / 2];
        for (int i = 0; i < values.length; i++) {
            // The high byte keeps its sign and the low byte is masked to 0..255. Example: bytes
            // 0x01, 0x02 give 258, and 0xFF, 0xFE give -2.
            values[i] = (short) ((data[i << 1] << 8) | (data[(i << 1) + 1] & 0xFF));
        }
        return values;
    }

    /** 从流读一个大端 short */
    public static int readShort(InputStream is) throws IOException {
        int high = is.read();
        int low = is.read();
        // read returns -1 at end of stream, and OR-ing both results catches either byte being
        // missing.
        if ((high | low) < 0) {
            throw new IOException();
        }
        // The cast to short sign-extends, so bytes 0xFF, 0xFE give -2 rather than 65534.
        return (short) ((high << 8) | low);
    }

    /** 读满 len 字节或读到流尾，返回实际读到的字节数 */
    public static int readFully(InputStream is, byte[] buf, int off, int len) throws IOException {
        int total = 0;
        while (total < len) {
            // A read may return fewer bytes than asked, so the loop advances the offset by what
            // has been read. A -1 stops it early and the partial count is returned.
            int n = is.read(buf, off + total, len - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    /** 读出整个资源；不存在返回 null */
    private static byte[] loadBytes(String path) {
        // String's Class resolves a path starting with "/" from the jar root.
        InputStream is = "".getClass().getResourceAsStream(path);
        if (is == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = is.read(buf, 0, buf.length)) > 0) {
                bos.write(buf, 0, n);
            }
            is.close();
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
