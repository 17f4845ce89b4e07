/*
 * Draws text using a 1-bit bitmap font loaded from a resource, falling back to the canvas font for
 * characters the font lacks. Glyph size, character set and bitmaps are static, so all instances
 * share the font loaded last. drawAligned turns an anchor into an offset using measureWidth and
 * charSize. drawText then expands each glyph into ARGB pixels and draws it as an image. Printable
 * ASCII takes half a cell and all other characters take a full cell.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    /**
     * Glyph side length in pixels, shared by all instances.
     */
    public static int charSize;
    private static String charSet;
    private static byte[][] glyphBitmaps;
    private static Font font = Font.getFont(64, 0, 8);

    public BitmapFont(String path) {
        loadFont(path);
    }

    /**
     * Builds the substring of length characters starting at start, one character at a time; the
     * range must lie within str.
     */
    public final void drawSubstring(Graphics graphics, String str, int start, int length, int x, int y, int anchor) {
        String result = "";
        for (int i = start; i < start + length; i++) {
            result = new StringBuffer(String.valueOf(result)).append(str.charAt(i)).toString();
        }
        drawAligned(graphics, result, x, y, anchor);
    }

    /**
     * Anchors are MIDP Graphics constants: 0 or TOP|LEFT draws at (x, y), HCENTER and RIGHT shift
     * left by half or all of the measured width, and BOTTOM raises the text by charSize. Any other
     * value draws nothing.
     */
    public final void drawAligned(Graphics graphics, String str, int x, int y, int anchor) {
        switch (anchor) {
            case 0:
            case 20:
                drawText(graphics, str, x, y);
                return;
            case 17:
                drawText(graphics, str, x - measureWidth(str) / 2, y);
                return;
            case 24:
                drawText(graphics, str, x - measureWidth(str), y);
                return;
            case 33:
                drawText(graphics, str, x - measureWidth(str) / 2, y - charSize);
                return;
            case 36:
                drawText(graphics, str, x, y - charSize);
                return;
            case 40:
                drawText(graphics, str, x - measureWidth(str), y - charSize);
                return;
            default:
                return;
        }
    }

    private void drawText(Graphics graphics, String str, int x, int y) {
        int offset = 0;
        int i = 0;
        while (i < str.length()) {
            char ch = str.charAt(i);
            int charX = x + offset;
            int glyphIndex = charSet.indexOf(ch);
            if (glyphIndex != -1) {
                int[] pixels = new int[(charSize * charSize)];
                int pixel = 0;
                int byteIndex = 0;
                // getColor returns 0x00RRGGBB, so adding full alpha makes set bits opaque, while
                // clear bits get 16777215, whose alpha is zero, so they draw transparent.
                int color = -16777216 + graphics.getColor();
                // Expand the 1-bit glyph into ARGB pixels, 8 pixels per byte
                for (int row = 0; row < charSize; row++) {
                    // The pixel counter runs across rows without padding, so a 12-pixel glyph is
                    // 144 bits packed into 18 bytes, most significant bit first.
                    for (int col = 0; col < charSize; col++) {
                        if ((glyphBitmaps[glyphIndex][byteIndex] & (128 >> (pixel % 8))) != 0) {
                            pixels[pixel] = color;
                        } else {
                            pixels[pixel] = 16777215;
                        }
                        pixel++;
                        if (pixel % 8 == 0) {
                            byteIndex++;
                        }
                    }
                }
                drawGlyph(graphics, pixels, charX, y);
            } else {
                // Characters missing from the font are drawn with the canvas's own font.
                graphics.drawString(new StringBuffer().append(ch).toString(), charX, y, 0);
            }
            // Advance by charWidth even for fallback characters.
            offset += charWidth(ch);
            i++;
        }
    }

    /**
     * Some platforms report 0 from available(), so the stream is read through to count its bytes
     * and then reopened to read that many. On any error the path is logged and null is returned.
     */
    private static byte[] loadFontData(String path) {
        byte[] data = null;
        try {
            InputStream stream = "".getClass().getResourceAsStream(path);
            int available = stream.available();
            if (stream != null && available == 0) {
                while (stream.read() != -1) {
                    available++;
                }
                stream.close();
                stream = "".getClass().getResourceAsStream(path);
            }
            data = new byte[available];
            new DataInputStream(stream).readFully(data);
            stream.close();
        } catch (Exception e) {
            System.out.println(new StringBuffer("!!:  ").append(path).toString());
        }
        return data;
    }

    /**
     * Font data is an int glyph size, a UTF character set, then size*size/8 bitmap bytes per
     * character in character-set order; read errors are swallowed.
     */
    private static int loadFont(String path) {
        byte[] data = loadFontData(path);
        if (data == null) {
            return font.stringWidth("进");
        }
        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
        try {
            charSize = dataInputStream.readInt();
            charSet = dataInputStream.readUTF();
            glyphBitmaps = new byte[charSet.length()][];
            for (int i = 0; i < charSet.length(); i++) {
                glyphBitmaps[i] = new byte[((charSize * charSize) / 8)];
                dataInputStream.read(glyphBitmaps[i]);
            }
        } catch (Exception e) {
        }
        return charSize;
    }

    public final int measureWidth(String str) {
        if (str == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < str.length(); i++) {
            width += charWidth(str.charAt(i));
        }
        return width;
    }

    /**
     * Characters from '!' to '~' take half a cell; spaces, control characters and everything else
     * take a full cell.
     */
    public static int charWidth(char c) {
        if (c < '!' || c > '~') {
            return charSize;
        }
        return charSize / 2;
    }

    private static void drawGlyph(Graphics graphics, int[] pixels, int x, int y) {
        try {
            graphics.drawImage(Image.createRGBImage(pixels, charSize, charSize, true), x, y, 0);
        } catch (Exception e) {
        }
    }
}
