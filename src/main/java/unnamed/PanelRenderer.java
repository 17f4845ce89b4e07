/*
 * Draws images cut into a 3x3 or 1x3 grid of equal cells, stretched to any size by repeating the
 * middle cells; it also keeps a frame counter for paging. drawTile sets the clip to one
 * destination cell and draws the whole image shifted so the wanted cell lands there. It leaves
 * that clip set, so each public drawer resets it at the end.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 用切片图绘制面板(九宫格)和横条(三段), 以及文本自动翻页的计时.
 */
public final class PanelRenderer {
	/** 自动翻页计时已走过的帧数 */
	private static int timerTicks = 0;

	/**
	 * 九宫格面板: 图片按宽高各分三等份, 四角原样, 四边与中间平铺到width x height.
	 */
	public static final void drawPanel(Graphics g, Image image, int x, int y, int width, int height) {
		drawSlices(g, image, x, y, width, height, true);
		GfxUtil.resetClip(g);
	}

	/**
	 * 带底色的面板: 先用fillColor填满内缩pad像素的区域, 再画九宫格的四角和四边.
	 */
	public static final void drawFilledPanel(Graphics g, Image image, int x, int y, int width, int height, int fillColor, int pad) {
		GraphicsUtil.drawBox(g, x + pad, y + pad, width - (pad << 1), height - (pad << 1), fillColor);
		drawSlices(g, image, x, y, width, height, false);
		GfxUtil.resetClip(g);
	}

	/**
	 * 三段横条: 图片按宽分三等份, 左端、平铺的中段、右端, 总宽width, 高为图片高度.
	 */
	public static final void drawBar(Graphics g, Image image, int x, int y, int width) {
		if(image == null) {
			return;
		}

		int capWidth = image.getWidth() / 3;
		int height = image.getHeight();
		if(capWidth <= 0) {
			return;
		}

		// A bar is never narrower than its two caps. A smaller width is raised to 2 * capWidth,
		// and then no middle is drawn.
		if(width < capWidth << 1) {
			width = capWidth << 1;
		}

		drawTile(g, image, x, y, capWidth, height, 0, 0);
		for(int tx = x + capWidth; tx < x + width - capWidth; tx += capWidth) {
			// The last middle tile is cut to what remains before the right cap. With cap 8 and
			// width 30, middles go at +8 (8 wide) and +16 (6 wide), then the right cap at +22.
			int w = x + width - capWidth - tx;
			drawTile(g, image, tx, y, w < capWidth ? w : capWidth, height, capWidth, 0);
		}
		drawTile(g, image, x + width - capWidth, y, capWidth, height, capWidth << 1, 0);
		GfxUtil.resetClip(g);
	}

	/**
	 * 文本自动翻页计时: 每调用ticks次返回一次true.
	 * 调用方在当前页的文字全部显示后每帧调用一次, 到时翻到下一页.
	 */
	public static final boolean isTimerDue(int ticks) {
		// One counter is shared by all callers. With ticks 3, the third call returns true and
		// restarts the count, and ticks of 1 or less fires on every call.
		if(++timerTicks >= ticks) {
			timerTicks = 0;
			return true;
		}

		return false;
	}

	private static void drawSlices(Graphics g, Image image, int x, int y, int width, int height, boolean drawCenter) {
		if(image == null) {
			return;
		}

		int cw = image.getWidth() / 3;
		int ch = image.getHeight() / 3;
		if(cw <= 0 || ch <= 0) {
			return;
		}

		if(width < cw << 1) {
			width = cw << 1;
		}
		if(height < ch << 1) {
			height = ch << 1;
		}

		// right and bottom are where the right column and the bottom row of cells begin.
		int right = x + width - cw;
		int bottom = y + height - ch;

		// 四边与中间
		for(int ty = y + ch; ty < bottom; ty += ch) {
			// Partial last rows and columns are cut as in drawBar, so the edges meet the corners
			// exactly.
			int h = bottom - ty < ch ? bottom - ty : ch;
			drawTile(g, image, x, ty, cw, h, 0, ch);
			drawTile(g, image, right, ty, cw, h, cw << 1, ch);
			if(drawCenter) {
				for(int tx = x + cw; tx < right; tx += cw) {
					drawTile(g, image, tx, ty, right - tx < cw ? right - tx : cw, h, cw, ch);
				}
			}
		}
		for(int tx = x + cw; tx < right; tx += cw) {
			int w = right - tx < cw ? right - tx : cw;
			drawTile(g, image, tx, y, w, ch, cw, 0);
			drawTile(g, image, tx, bottom, w, ch, cw, ch << 1);
		}

		// 四角
		drawTile(g, image, x, y, cw, ch, 0, 0);
		drawTile(g, image, right, y, cw, ch, cw << 1, 0);
		drawTile(g, image, x, bottom, cw, ch, 0, ch << 1);
		drawTile(g, image, right, bottom, cw, ch, cw << 1, ch << 1);
	}

	/**
	 * 把图片中(srcX, srcY)起的一块画到(x, y), 大小width x height.
	 */
	private static void drawTile(Graphics g, Image image, int x, int y, int width, int height, int srcX, int srcY) {
		GraphicsUtil.setClip(g, x, y, width, height);
		GraphicsUtil.drawImage(g, image, x - srcX, y - srcY, 20);
	}
}
