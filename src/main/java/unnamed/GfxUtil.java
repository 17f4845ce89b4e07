/*
 * Static drawing helpers that leave the clip at the full screen when they return, so callers need
 * not restore it. A fade is shared state: fadeOut or fadeIn picks a direction, isFadeDone moves
 * fadeLevel on each frame, and flush, called last in a frame, paints the black overlay for that
 * level. offsetX and offsetY carry drawGuide's arrow swing between frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameState;
import main.MainScreen;
import main.Sprite;

/**
 * 常用绘制工具: 整屏裁剪与清屏, 图片局部绘制, 数字图, 双色框, 半透明填充,
 * 以及场景切换的淡入淡出和新手引导的提示箭头.
 */
public final class GfxUtil {
	/** 淡入淡出的总帧数 */
	private static final int FADE_STEPS = 10;
	/** 当前黑色遮罩的浓度, 0为无遮罩, FADE_STEPS为全黑 */
	private static int fadeLevel = 0;
	/** 淡入淡出方向: 1变暗, -1变亮, 0没有进行中的淡入淡出 */
	private static int fadeStep = 0;

	/** 引导箭头的摆动偏移(脚本开始引导前清零) */
	public static int offsetX;
	public static int offsetY;

	/**
	 * 把裁剪区恢复为整个屏幕.
	 */
	public static final void resetClip(Graphics g) {
		GraphicsUtil.setClip(g, 0, 0, MainScreen.screenWidth, MainScreen.screenHeight);
	}

	/**
	 * 用color填满整个屏幕.
	 */
	public static final void clearScreen(Graphics g, int color) {
		resetClip(g);
		GraphicsUtil.setColor(g, color);
		GraphicsUtil.fillRect(g, 0, 0, MainScreen.screenWidth, MainScreen.screenHeight);
	}

	/**
	 * 在整屏裁剪下按左上角绘制图片.
	 */
	public static final void drawImage(Graphics g, Image image, int x, int y) {
		resetClip(g);
		// Anchor 20 is Graphics.TOP | Graphics.LEFT, so (x, y) is the image's top-left corner.
		GraphicsUtil.drawImage(g, image, x, y, 20);
	}

	/**
	 * 在整屏裁剪下按左上角绘制变换后的图片(1水平翻转, 2垂直翻转, 3旋转180度...).
	 */
	public static final void drawImage(Graphics g, Image image, int x, int y, int transform) {
		resetClip(g);
		GraphicsUtil.drawImageTransformed(g, image, x, y, 0, 0, image.getWidth(), image.getHeight(), transform, 20);
	}

	/**
	 * 把图片中(srcX, srcY)起的width x height一块画到(x, y).
	 */
	public static final void drawRegion(Graphics g, Image image, int x, int y, int width, int height, int srcX, int srcY) {
		// The clip trims the whole image down to the wanted piece, and shifting the draw back by
		// (srcX, srcY) puts that piece at (x, y). For example, srcX 24 at x 100 draws the image
		// from 76, and only its columns 24 onward show.
		GraphicsUtil.setClip(g, x, y, width, height);
		GraphicsUtil.drawImage(g, image, x - srcX, y - srcY, 20);
		resetClip(g);
	}

	/**
	 * 用数字图画出value. 数字图横向排列0-9及分隔符'/'(第10格), 每格digitWidth x digitHeight.
	 * align: 0时x为左端, 1时x为右端, 2时x为中点.
	 */
	public static final void drawNumber(Graphics g, Image digits, int value, int x, int y, int digitWidth, int digitHeight, int align) {
		String text = String.valueOf(value);
		// Every character counts toward the width, so with align 1 the text ends exactly at x.
		// With digitWidth 8, value 250 is 24 wide, and align 2 starts it at x - 12.
		int width = text.length() * digitWidth;
		if(align == 1) {
			x -= width;
		} else if(align == 2) {
			x -= width / 2;
		}

		for(int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// A non-digit such as the minus sign of a negative value draws nothing but still keeps
			// its cell of width.
			if(c < '0' || c > '9') {
				continue;
			}

			drawRegion(g, digits, x + i * digitWidth, y, digitWidth, digitHeight, (c - '0') * digitWidth, 0);
		}
	}

	/**
	 * 双色框: 1像素的borderColor边框, 内部填fillColor. x为-1时水平居中.
	 */
	public static final void drawBox(Graphics g, int x, int y, int width, int height, int borderColor, int fillColor) {
		if(x == -1) {
			x = (MainScreen.screenWidth - width) / 2;
		}

		GraphicsUtil.drawBox(g, x, y, width, height, borderColor);
		// This box is drawn over the first one, inset one pixel on each side, so only a one-pixel
		// ring of borderColor stays visible.
		GraphicsUtil.drawBox(g, x + 1, y + 1, width - 2, height - 2, fillColor);
		resetClip(g);
	}

	/**
	 * 半透明填充, argb的高8位为不透明度(例如0x7F000000为半透明黑).
	 */
	public static final void fillAlphaRect(Graphics g, int x, int y, int width, int height, int argb) {
		if(width <= 0 || height <= 0) {
			return;
		}

		// Every pixel gets the same ARGB value, and createRGBImage with alpha processing turns
		// them into the overlay. Each call allocates width * height ints.
		int[] pixels = new int[width * height];
		for(int i = 0; i < pixels.length; i++) {
			pixels[i] = argb;
		}

		GraphicsUtil.setClip(g, x, y, width, height);
		g.drawImage(Image.createRGBImage(pixels, width, height, true), x, y, 0);
		resetClip(g);
	}

	/**
	 * 画一条color颜色的线.
	 */
	public static final void drawLine(Graphics g, int x1, int y1, int x2, int y2, int color) {
		resetClip(g);
		GraphicsUtil.setColor(g, color);
		g.drawLine(x1, y1, x2, y2);
	}

	/**
	 * 开始淡出: 画面逐帧变黑.
	 */
	public static final void fadeOut() {
		fadeStep = 1;
	}

	/**
	 * 开始淡入: 从全黑逐帧变亮.
	 */
	public static final void fadeIn() {
		fadeLevel = FADE_STEPS;
		fadeStep = -1;
	}

	/**
	 * 淡入淡出是否已结束. steps大于0时先让进行中的淡入淡出前进steps帧; 负数只查询.
	 */
	public static final boolean isFadeDone(int steps) {
		if(steps > 0 && fadeStep != 0) {
			// The level moves by steps in the fade's direction and is clamped to 0..FADE_STEPS,
			// and reaching either end stops the fade. For example, a fade-out at level 8 with
			// isFadeDone(3) gives 11, which is clamped to 10, and the call returns true.
			fadeLevel += fadeStep * steps;
			if(fadeLevel >= FADE_STEPS) {
				fadeLevel = FADE_STEPS;
				fadeStep = 0;
			} else if(fadeLevel <= 0) {
				fadeLevel = 0;
				fadeStep = 0;
			}
		}

		return fadeStep == 0;
	}

	/**
	 * 清除淡入淡出与引导箭头的状态.
	 */
	public static final void reset() {
		fadeLevel = 0;
		fadeStep = 0;
		offsetX = 0;
		offsetY = 0;
	}

	/**
	 * 一帧结束: 撤销震屏平移, 恢复整屏裁剪, 画上淡入淡出的黑色遮罩.
	 * 淡出结束的那一帧画成全黑, 之后由画面自己保持黑屏.
	 */
	public static final void flush(Graphics g) {
		// This moves the origin back to (0, 0), undoing any translation applied during the frame,
		// so the overlay covers the real screen.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		resetClip(g);
		if(fadeLevel > 0) {
			if(fadeLevel >= FADE_STEPS) {
				clearScreen(g, 0);
			} else {
				// Opacity grows in proportion to the level: level 5 gives 255 * 5 / 10 = 127,
				// which is 0x7F000000.
				fillAlphaRect(g, 0, 0, MainScreen.screenWidth, MainScreen.screenHeight, (255 * fadeLevel / FADE_STEPS) << 24);
			}
		}

		// Once no fade is running, the level drops to 0. A finished fade-out is therefore painted
		// black by one flush only, and a finished fade-in leaves no overlay.
		if(fadeStep == 0) {
			fadeLevel = 0;
		}
	}

	/**
	 * 新手引导(脚本指令12): 在主角身旁画一个提示框, 框内箭头来回摆动, 指向要走的方向.
	 * flip为true时箭头朝左(翻转), 否则朝右; target为方向, 按逆时针的四分之一圈计:
	 * 0右, 1上, 2左, 3下; speed为箭头每帧移动的像素.
	 * 玩家按下(或按住)该方向键时结束引导, 返回true.
	 */
	public static final boolean drawGuide(Graphics g, boolean flip, int target, int speed) {
		int key;
		switch(target) {
		case 1:
			key = 0x1010;
			break;
		case 2:
			key = 0x404;
			break;
		case 3:
			key = 0x2040;
			break;
		default:
			key = 0x900;
			break;
		}

		// Each target has its own key mask, tested against GameState.lastKey. Any matching bit
		// ends the guide and zeroes the swing, so the next guide starts at rest.
		if((GameState.lastKey & key) != 0) {
			offsetX = 0;
			offsetY = 0;
			return true;
		}

		// 箭头在框内摆动0..12像素
		if(target == 1 || target == 3) {
			// The offset wraps back to 0 once it passes 12. With speed 4 it runs 0, 4, 8, 12, then
			// 0 again.
			offsetY += speed;
			if(offsetY > 12) {
				offsetY = 0;
			}
		} else {
			offsetX += speed;
			if(offsetX > 12) {
				offsetX = 0;
			}
		}

		Sprite hero = GameState.mapItems[0];
		// Positions are fixed point with 8 fractional bits. The shift plus the view origin give
		// screen pixels, and the box is centred 60 pixels above that point before the target's
		// shift is added.
		int cx = (hero.xPos >> 8) - GameState.viewLeft;
		int cy = (hero.getAbsY() >> 8) - GameState.viewTop - 60;
		switch(target) {
		case 1:
			cy -= 40;
			break;
		case 3:
			cy += 40;
			break;
		default:
			cx += flip ? -50 : 50;
			break;
		}

		// 提示框每帧整块重画, 箭头不留残影
		drawBox(g, cx - 24, cy - 24, 48, 48, 0x1B221F, 0xDBF9EC);
		GraphicsUtil.setClip(g, cx - 23, cy - 23, 46, 46);
		GraphicsUtil.setColor(g, 0xBA0012);
		int tip;
		switch(target) {
		case 1:
			// At offset 0 the tip sits 4 pixels above the centre; at offset 12 it sits 16 above,
			// still inside the clip that keeps the arrow off the border.
			tip = cy - 16 + 12 - offsetY;
			g.fillTriangle(cx, tip, cx - 9, tip + 10, cx + 9, tip + 10);
			g.fillRect(cx - 3, tip + 10, 7, 12);
			break;
		case 3:
			tip = cy + 16 - 12 + offsetY;
			g.fillTriangle(cx, tip, cx - 9, tip - 10, cx + 9, tip - 10);
			g.fillRect(cx - 3, tip - 22, 7, 12);
			break;
		default:
			if(flip) {
				tip = cx - 16 + 12 - offsetX;
				g.fillTriangle(tip, cy, tip + 10, cy - 9, tip + 10, cy + 9);
				g.fillRect(tip + 10, cy - 3, 12, 7);
			} else {
				tip = cx + 16 - 12 + offsetX;
				g.fillTriangle(tip, cy, tip - 10, cy - 9, tip - 10, cy + 9);
				g.fillRect(tip - 22, cy - 3, 12, 7);
			}
			break;
		}
		resetClip(g);
		return false;
	}
}
