package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.BitmapFont;

public final class GraphicsUtil
{
    private static BitmapFont fontLoader = new BitmapFont("/font.bin");

    public static final Font createFont()
    {
        Font font;
        return font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public static final void applyFont(Graphics g, Font font)
    {
        g.setFont(font);
    }

    public static final int glyphWidth()
    {
        return fontLoader.measureWidth("\u738B");
    }

    public static final int baseHeight()
    {
        return BitmapFont.charSize;
    }

    public static final int lineHeight()
    {
        return BitmapFont.charSize + 3;
    }

    public static final int measureText(String str)
    {
        return fontLoader.measureWidth(str);
    }

    public static final int measureChar(char codePoint)
    {
        return BitmapFont.charWidth(codePoint);
    }

    public static final void drawText(Graphics g, String str, int x, int y, int lineSpacing)
    {
        fontLoader.drawAligned(g, str, x, y, lineSpacing);
    }

    public static final void drawWrappedText(Graphics g, String str, int x, int y, int startIndex, int endIndex, int lineSpacing)
    {
        fontLoader.drawSubstring(g, str, x, y, startIndex, endIndex, 20);
    }

    public static final void drawImage(Graphics g, Image img, int x, int y, int anchor)
    {
        g.drawImage(img, x, y, anchor);
    }

    public static final void drawImageTransformed(Graphics g, Image img, int destX, int destY, int originX, int originY, int width, int height, int angle, int lineSpacing)
    {
        int lineSpacing2 = 0;
        switch (angle)
        {
        case 0:
            drawImage(g, img, destX, destY, lineSpacing);
            return;
        case 1:
            lineSpacing2 = 2;
            break;
        case 2:
            lineSpacing2 = 1;
            break;
        case 3:
            lineSpacing2 = 3;
            break;
        case 4:
            lineSpacing2 = 5;
            break;
        case 5:
            lineSpacing2 = 4;
            break;
        case 6:
            lineSpacing2 = 7;
            break;
        case 7:
            lineSpacing2 = 6;
            break;
        }
        g.drawRegion(img, originX, originY, width, height, lineSpacing2, destX, destY, lineSpacing);
    }

    public static final void setClip(Graphics g, int x, int y, int width, int height)
    {
        g.setClip(x, y, width, height);
    }

    public static final void setColor(Graphics g, int rgb)
    {
        g.setColor(rgb);
    }

    public static final void setColorRgb(Graphics g, int r, int gVal, int bVal)
    {
        g.setColor(r, gVal, bVal);
    }

    public static final void fillArc(Graphics g, int x, int y, int width, int height, int startAngle, int arcAngle)
    {
        g.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    public static final void fillRect(Graphics g, int x, int y, int width, int height)
    {
        g.fillRect(x, y, width, height);
    }

    public static final void drawArc(Graphics g, int x, int y, int width, int height, int startAngle, int arcAngle)
    {
        g.drawArc(x, y, width, height, startAngle, arcAngle);
    }

    public static final void drawRect(Graphics g, int x, int y, int width, int height)
    {
        g.drawRect(x, y, width, height);
    }

    /**
     * 极坐标转平面坐标: 角度以右方为0、逆时针增加(上方为90度), 返回{x, y}放大256倍的值(屏幕y轴向下).
     */
    public static final int[] polarToPoint(int angleDeg, int radius)
    {
        double radians = Math.toRadians(angleDeg);
        int[] point = new int[2];
        point[0] = (int)(Math.cos(radians) * radius * 256.0);
        point[1] = (int)(-Math.sin(radians) * radius * 256.0);
        return point;
    }

    public static final StringBuffer appendString(StringBuffer sb, String str)
    {
        sb.append(str);
        return sb;
    }

    public static final StringBuffer appendInt(StringBuffer sb, int value)
    {
        sb.append(value);
        return sb;
    }

    public static final StringBuffer appendShort(StringBuffer sb, short value)
    {
        sb.append(value);
        return sb;
    }
}
