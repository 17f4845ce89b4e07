/*
 * Wraps MIDP Graphics drawing for the game. Text goes through one shared BitmapFont loaded from a
 * resource, while shapes and images go straight to Graphics. Most higher-level helpers first
 * compute a clip rectangle from an anchor and then draw, so that only that rectangle shows, for
 * example one frame of a vertical strip image. Anchor values are sums of Graphics flags, such as
 * 20 (TOP|LEFT), 3 (HCENTER|VCENTER) or 40 (BOTTOM|RIGHT). These helpers leave their clip in
 * place, so callers must reset it before unrelated drawing.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.BitmapFont;

public final class GraphicsUtil
{
    /**
     * Loaded once when the class initializes and shared by every text method; its glyph metrics
     * also drive the width and height values below.
     */
    private static BitmapFont bitmapFont = new BitmapFont("/font.bin");

    public static final Font createFont()
    {
        return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public static final void applyFont(Graphics g, Font font)
    {
        g.setFont(font);
    }

    public static final int glyphWidth()
    {
        // Returns the bitmap-font width of one fixed reference character, not of any caller text.
        return bitmapFont.measureWidth("\u738B");
    }

    public static final int baseHeight()
    {
        return BitmapFont.charSize;
    }

    public static final int lineHeight()
    {
        // Adds 3 pixels of spacing to the bitmap glyph height; with a charSize of 12, lines would
        // sit 15 pixels apart.
        return BitmapFont.charSize + 3;
    }

    public static final int measureText(String str)
    {
        return bitmapFont.measureWidth(str);
    }

    public static final int measureChar(char codePoint)
    {
        return BitmapFont.charWidth(codePoint);
    }

    public static final void drawText(Graphics g, String str, int x, int y, int anchor)
    {
        bitmapFont.drawAligned(g, str, x, y, anchor);
    }

    public static final void drawSubstring(Graphics g, String str, int start, int length, int x, int y, int anchor)
    {
        // Always draws with anchor 20 (TOP|LEFT), because the anchor argument is not forwarded.
        bitmapFont.drawSubstring(g, str, start, length, x, y, 20);
    }

    public static final void drawImage(Graphics g, Image img, int x, int y, int anchor)
    {
        g.drawImage(img, x, y, anchor);
    }

    public static final void drawImageTransformed(Graphics g, Image img, int destX, int destY, int originX, int originY, int width, int height, int transform, int anchor)
    {
        int regionTransform = 0;
        // Transform 0 draws the whole image with plain drawImage and ignores the region arguments.
        // Values 1 to 7 are remapped to drawRegion codes by swapping 1 with 2, 4 with 5 and 6 with
        // 7, and by keeping 3. Any other value leaves regionTransform at 0, so the region is drawn
        // untransformed.
        switch (transform)
        {
        case 0:
            drawImage(g, img, destX, destY, anchor);
            return;
        case 1:
            regionTransform = 2;
            break;
        case 2:
            regionTransform = 1;
            break;
        case 3:
            regionTransform = 3;
            break;
        case 4:
            regionTransform = 5;
            break;
        case 5:
            regionTransform = 4;
            break;
        case 6:
            regionTransform = 7;
            break;
        case 7:
            regionTransform = 6;
            break;
        }
        g.drawRegion(img, originX, originY, width, height, regionTransform, destX, destY, anchor);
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
        // Example: angle 90 and radius 10 give a cosine of about 0 and a sine of 1, so the result
        // is {0, -2560}. The int casts truncate toward zero, so tiny cosine residues become 0.
        double radians = Math.toRadians(angleDeg);
        int[] point = new int[2];
        point[0] = (int)(Math.cos(radians) * radius * 256.0);
        point[1] = (int)(-Math.sin(radians) * radius * 256.0);
        return point;
    }

    /**
     * These append helpers return the same buffer they were given, so calls can be chained.
     */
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

	/**
	 * 绘制转换图片
	 * @param g 绘制句柄
	 * @param image 绘制的图片
	 * @param x 绘制的X坐标
	 * @param y 绘制的Y坐标
	 * @param transform 绘制变换 e.g., Sprite.TRANS_MIRROR
	 * @param anchor 绘制参考点 e.g., Graphics.BOTTOM|Graphics.RIGHT
	 */
	public static final void drawImageAligned(Graphics g, Image image, int x, int y, int transform, int anchor) {
		// A null image draws nothing and leaves the clip unchanged.
		if(image == null) {
			return;
		}

		// The clip covers the image footprint at the anchor, with width and height swapped for
		// transforms 4 to 7, so only that area is painted.
		setClipAligned(g, x, y, image.getWidth(), image.getHeight(), transform, anchor);
		GraphicsUtil.drawImageTransformed(g, image, x, y, 0, 0, image.getWidth(), image.getHeight(), transform, anchor);
	}

	public static void setClipAligned(Graphics g, int x, int y, int width, int height, int anchor) {
		// Delegates with transform 0, so width and height are never swapped.
		setClipAligned(g, x, y, width, height, 0, anchor);
	}

	/**
	 * 按参考点设置裁剪区域; 变换4-7时宽高互换.
	 */
	public static void setClipAligned(Graphics g, int x, int y, int width, int height, int transform, int anchor) {
		int[] offset = new int[2];
		// The offsets move the anchor point to the clip's top-left corner. Example: anchor 3 with
		// width 40 and height 30 at (100, 50) gives an offset of (-20, -15) and a clip at (80,
		// 35). Anchors 0 and 20, and any unlisted value, leave the offset at 0.
		switch(anchor) {
		case 0:
		case 20:
			offset[0] = 0;
			offset[1] = 0;
			break;
		case 3:
			offset[0] = -width / 2;
			offset[1] = -height / 2;
			break;
		case 6:
			offset[0] = 0;
			offset[1] = -height / 2;
			break;
		case 10:
			offset[0] = -width;
			offset[1] = -height / 2;
			break;
		case 17:
			offset[0] = -width / 2;
			offset[1] = 0;
			break;
		case 24:
			offset[0] = -width;
			offset[1] = 0;
			break;
		case 33:
			offset[0] = -width / 2;
			offset[1] = -height;
			break;
		case 36:
			offset[0] = 0;
			offset[1] = -height;
			break;
		case 40:
			offset[0] = -width;
			offset[1] = -height;
			break;
		default:
			break;
		}

		int clipWidth = width;
		int clipHeight = height;
		// Transforms 4 to 7 swap the clip size, but the offset above was computed from the
		// unswapped size. In the example above, transform 4 yields a 30 by 40 clip at (80, 35).
		switch(transform) {
		case 4:
		case 5:
		case 6:
		case 7:
			clipWidth = height;
			clipHeight = width;
			break;
		default:
			break;
		}

		GraphicsUtil.setClip(g, x + offset[0], y + offset[1], clipWidth, clipHeight);
	}

	/**
	 * 按参考点裁剪并绘制图片中纵向偏移frameY处的一帧.
	 */
	public static void drawAnchoredImage(Graphics g, Image image, int x, int y, int frameX, int frameY, int width, int height, int anchor) {
		// Clips to the frame's box at the anchor, then draws the whole strip TOP|LEFT, shifted up
		// by frameY, so only rows frameY to frameY+height-1 fall inside the clip. Example: anchor
		// 20 at (10, 10) with frameY 64 and height 32 puts the image top at -54 and shows rows 64
		// to 95.
		setClipAligned(g, x, y, width, height, 0, anchor);
		switch(anchor) {
		case 0:
		case 20:
			GraphicsUtil.drawImage(g, image, x, y - frameY, 20);
			return;
		case 3:
			GraphicsUtil.drawImage(g, image, x - (width >>> 1), y - frameY - (height >>> 1), 20);
			break;
		case 17:
			GraphicsUtil.drawImage(g, image, x - (width >>> 1), y - frameY, 20);
			return;
		case 24:
			GraphicsUtil.drawImage(g, image, x - width, y - frameY, 20);
			return;
		case 33:
			GraphicsUtil.drawImage(g, image, x - (width >>> 1), y - frameY - height, 20);
			return;
		case 36:
			GraphicsUtil.drawImage(g, image, x, y - frameY - height, 20);
			return;
		case 40:
			GraphicsUtil.drawImage(g, image, x - width, y - frameY - height, 20);
			return;
		default:
			break;
		}

	}

	public static final void drawFramedImage(Graphics g, Image image, int x, int y, int frameX, int frameY, int width, int height, int transform, int anchor) {
		// A nonzero transform uses drawRegion with frameX and frameY as the source origin.
		// Transform 0 instead clips and draws the whole image shifted up by frameY, in the same
		// way as drawAnchoredImage.
		if(transform != 0) {
			setClipAligned(g, x, y, width, height, transform, anchor);
			GraphicsUtil.drawImageTransformed(g, image, x, y, frameX, frameY, width, height, transform, anchor);
			return;
		}

		switch(anchor) {
		case 0:
		case 20:
			GraphicsUtil.setClip(g, x, y, width, height);
			// This overload ends in anchor 0, which Graphics treats as TOP|LEFT and which matches
			// the clip computed for each case.
			drawImage(g, image, x, y - frameY, 0, 0);
			return;
		case 3:
			GraphicsUtil.setClip(g, x - (width >>> 1), y - (height >>> 1), width, height);
			drawImage(g, image, x - (width >>> 1), y - frameY - (height >>> 1), 0, 0);
			break;
		case 17:
			GraphicsUtil.setClip(g, x - (width >>> 1), y, width, height);
			drawImage(g, image, x - (width >>> 1), y - frameY, 0, 0);
			return;
		case 24:
			GraphicsUtil.setClip(g, x - width, y, width, height);
			drawImage(g, image, x - width, y - frameY, 0, 0);
			return;
		case 33:
			GraphicsUtil.setClip(g, x - (width >>> 1), y - height, width, height);
			drawImage(g, image, x - (width >>> 1), y - frameY - height, 0, 0);
			return;
		case 36:
			GraphicsUtil.setClip(g, x, y - height, width, height);
			drawImage(g, image, x, y - frameY - height, 0, 0);
			return;
		case 40:
			GraphicsUtil.setClip(g, x - width, y - height, width, height);
			drawImage(g, image, x - width, y - frameY - height, 0, 0);
			return;
		default:
			break;
		}

	}

	public static final void drawImage(Graphics g, Image image, int x, int y, int transform, int anchor) {
		// Always draws the whole image with anchor 0, whatever anchor is passed; only the
		// transform is forwarded.
		GraphicsUtil.drawImageTransformed(g, image, x, y, 0, 0, image.getWidth(), image.getHeight(), transform, 0);
	}

	public static final void drawCircle(Graphics g, int x, int y, int width, int height, int startAngle, int arcAngle, int color) {
		GraphicsUtil.setColor(g, color);
		// Ignores startAngle and arcAngle and strokes a full 360-degree outline. The clip is 5
		// pixels larger than the box, so the stroke on the right and bottom edges stays inside it.
		GraphicsUtil.setClip(g, x, y, width + 5, height + 5);
		GraphicsUtil.drawArc(g, x, y, width, height, 0, 360);
	}

	public static final void fillCircle(Graphics g, int x, int y, int width, int height, int startAngle, int arcAngle, int color) {
		GraphicsUtil.setColor(g, color);
		// Always fills the full circle; the passed angles are not used.
		fillClippedArc(g, x, y, width, height, 0, 360);
	}

	public static final void fillClippedArc(Graphics g, int x, int y, int width, int height, int startAngle, int arcAngle) {
		// The clip is one pixel wider and taller than the shape and stays set after the call.
		GraphicsUtil.setClip(g, x, y, width + 1, height + 1);
		GraphicsUtil.fillArc(g, x, y, width, height, startAngle, arcAngle);
	}

	public static final void drawBox(Graphics g, int x, int y, int width, int height, int color) {
		GraphicsUtil.setColor(g, color);
		fillClippedRect(g, x, y, width, height);
	}

	/**
	 * 按参考点(仅支持左上、中心、顶部居中、右上)绘制填充矩形.
	 */
	public static final void drawAlignedBox(Graphics g, int x, int y, int width, int height, int color, int anchor) {
		int left = x;
		int top = y;
		// Example: anchor 3 with width 50 and height 20 at (100, 100) fills from (75, 90). Anchor
		// 24 only moves left by the width, and unlisted anchors draw from (x, y) unchanged.
		switch(anchor) {
		case 0:
		case 20:
			left = x;
			break;
		case 3:
			top -= height / 2;
			left -= width / 2;
			break;
		case 17:
			left -= width / 2;
			break;
		case 24:
			left -= width;
			break;
		default:
			break;
		}

		GraphicsUtil.setColor(g, color);
		fillClippedRect(g, left, top, width, height);
	}

	private static void fillClippedRect(Graphics g, int x, int y, int width, int height) {
		// Both box helpers route through here, so each box replaces the current clip with its own
		// area.
		GraphicsUtil.setClip(g, x, y, width + 1, height + 1);
		GraphicsUtil.fillRect(g, x, y, width, height);
	}

	public static void drawStringAligned(Graphics g, String text, int x, int y, int color, int anchor) {
		GraphicsUtil.setColor(g, color);
		GraphicsUtil.drawText(g, text, x, y, anchor);
	}

	public static void drawShadowedString(Graphics g, String text, int x, int y, int width, int height, int color, int shadowColor, int anchor) {
		// The shadow is drawn first, one pixel down and right, so the main text painted afterwards
		// covers all of it except its lower-right edge.
		GraphicsUtil.setColor(g, shadowColor);
		GraphicsUtil.drawText(g, text, x + 1, y + 1, anchor);
		GraphicsUtil.setColor(g, color);
		GraphicsUtil.drawText(g, text, x, y, anchor);
	}

	public static void drawOutlinedString(Graphics g, String text, int x, int y, int color, int outlineColor, int anchor) {
		// Four one-pixel copies in the outline color (right, left, down, up) form the border, and
		// the main text is drawn last so it sits on top.
		GraphicsUtil.setColor(g, outlineColor);
		GraphicsUtil.drawText(g, text, x + 1, y, anchor);
		GraphicsUtil.drawText(g, text, x - 1, y, anchor);
		GraphicsUtil.drawText(g, text, x, y + 1, anchor);
		GraphicsUtil.drawText(g, text, x, y - 1, anchor);
		GraphicsUtil.setColor(g, color);
		GraphicsUtil.drawText(g, text, x, y, anchor);
	}

	/**
	 * 将0xRRGGBB拆成{R, G, B}.
	 */
	public static int[] unpackRgb(int rgb) {
		int[] components = new int[3];
		// Assumes a value from 0 to 0xFFFFFF; for example, 0x12AB34 gives {18, 171, 52}. Set high
		// bits or a negative value carry into the red entry and make the remainders negative,
		// since >> is arithmetic and % keeps the sign.
		components[0] = rgb >> 16;
		components[1] = (rgb >> 8) % 256;
		components[2] = rgb % 256;
		return components;
	}
}
