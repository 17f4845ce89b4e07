/*
 * Draws full-screen transition effects over a frame: mode 0 fills nested ellipses blending from a
 * drifting random color toward white, with rotating white spokes; mode 1 fills the screen with
 * black; mode 2 alternates the drawing color between white and black. setMode arms an effect, and
 * render, called once per frame, draws it and counts timer down, calling reset when it reaches
 * zero. All state is static, so one effect runs at a time, and a timer at or below zero keeps an
 * effect running until reset is called.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameState;
import main.MainScreen;

public final class ScreenTransition {
	private static byte mode = 0;
	private static int timer = 0;
	/**
	 * Degrees of spoke rotation in mode 0; a 0..2 flicker phase in mode 2.
	 */
	private static int angle = 0;

	private static boolean active = false;

	/**
	 * Mode 0 steps color toward targetColor each frame; modes 1 and 2 use it as the fill color.
	 */
	private static int color = 0,
					   targetColor = 0;

	public static final void reset() {
		active = false;
		timer = 0;
		angle = 0;
	}

	public static final void begin(int duration) {
		// A timer of -1 never counts down, so the black fill stays until reset.
		setMode(1, -1);
	}

	public static final void setMode(int mode, int duration) {
		switch (mode) {
			//concentric circles
			case 0:
				ScreenTransition.mode = 0;
				ScreenTransition.timer = duration;
				active = true;

				color = SpriteDraw.randomColor(0xFFFFFF);
				targetColor = SpriteDraw.randomColor(0xFFFFFF);
				break;

			case 1:
				ScreenTransition.mode = 1;
				ScreenTransition.timer = duration;
				color = 0; //black
				active = true;
				break;


			//flicker
			case 2:
				//duration = how many times to flash black and white
				if (!active) {
					ScreenTransition.mode = 2;
					// Three phases per flash, so each flash takes three frames.
					ScreenTransition.timer = duration * 3;
					color = 0; //black
					active = true;
				}
				break;
		}
	}

	public static final void render(Graphics graphics) {
		if (!active) return;

		switch (mode) {
			//concentric circles
			case 0:
				ScreenTransition.angle++;
				int width = MainScreen.screenWidth+(MainScreen.screenWidth/2);
				int height = MainScreen.screenHeight+(MainScreen.screenHeight/2);
				int sx, sy, dx, dy;
				int[] rgb1, rgb2;

				int segments = 14;
				for (int i = 0; i < segments; i++) {
					rgb1 = GraphicsUtil.unpackRgb(color); //from
					rgb2 = new int[]{0xFF,0xFF,0xFF}; //to

					// Ring i shrinks by width/14 per step, e.g. width 360 gives 360, 334 … down to
					// 26; dx, dy center it.
					sx = width - ((i*width)<<1)/2/segments;
					sy = height - ((i*height)<<1)/2/segments;
					dx = MainScreen.screenWidth/2 - sx/2;
					dy = MainScreen.screenHeight/2 - sy/2;

					// Outer rings get near white and inner rings near color, e.g. color 0 gives
					// 252 at i=0 and 18 at i=13.
					int r = rgb1[0]+((segments-i)*((rgb2[0]-rgb1[0])/segments));
					int g = rgb1[1]+((segments-i)*((rgb2[1]-rgb1[1])/segments));
					int b = rgb1[2]+((segments-i)*((rgb2[2]-rgb1[2])/segments));

					if (r < 0) r = 0; else if (r > 0xFF) r = 0xFF;
					if (g < 0) g = 0; else if (g > 0xFF) g = 0xFF;
					if (b < 0) b = 0; else if (b > 0xFF) b = 0xFF;

					GraphicsUtil.setColorRgb(graphics, r, g, b);
					GraphicsUtil.fillClippedArc(graphics, dx, dy, sx, sy, 0, 360);
				}


				// With the earlier increment, the spokes turn 3 degrees per frame; ten 3-degree
				// arcs sit 36 degrees apart.
				if ((angle += 2) > 360) angle %= 360;
				GraphicsUtil.setColor(graphics, 0xFFFFFF);

				for (int i = 0; i < 10; i++) {
					GraphicsUtil.fillClippedArc(graphics,
									 MainScreen.screenWidth/2 - width/2,
									 MainScreen.screenHeight/2 - height/2,
									 width, height,
									 (i*360/10)+angle,
									 3);
				}




				rgb1 = GraphicsUtil.unpackRgb(color);
				rgb2 = GraphicsUtil.unpackRgb(targetColor);

				// Each channel moves at most 15 toward its target, clamped so it lands exactly,
				// and a new target is picked once reached.
				int i = 15;
				if (rgb1[0] < rgb2[0]) {
					rgb1[0] += i;
					if (rgb1[0] > rgb2[0]) rgb1[0] = rgb2[0];
				} else if (rgb1[0] > rgb2[0]) {
					 rgb1[0] -= i;
					 if (rgb1[0] < rgb2[0]) rgb1[0] = rgb2[0];
				}

				if (rgb1[1] < rgb2[1]) {
					rgb1[1] += i;
					if (rgb1[1] > rgb2[1]) rgb1[1] = rgb2[1];
				} else if (rgb1[1] > rgb2[1]) {
					 rgb1[1] -= i;
					 if (rgb1[1] < rgb2[1]) rgb1[1] = rgb2[1];
				}

				if (rgb1[2] < rgb2[2]) {
					rgb1[2] += i;
					if (rgb1[2] > rgb2[2]) rgb1[2] = rgb2[2];
				} else if (rgb1[2] > rgb2[2]) {
					 rgb1[2] -= i;
					 if (rgb1[2] < rgb2[2]) rgb1[2] = rgb2[2];
				}

				color = (rgb1[0]<<16) + (rgb1[1]<<8) + rgb1[2];
				if (color == targetColor) {
					targetColor = SpriteDraw.randomColor(0xFFFFFF);
				}



			break;

			//screen filled with color
			case 1:
				//refill
				GraphicsUtil.setClipAligned(graphics, 0,0,
				 MainScreen.screenWidth,MainScreen.screenHeight,
				 0);
				//draw fill
				GraphicsUtil.drawBox(graphics, 0, 0,
						MainScreen.screenWidth, MainScreen.screenHeight, color);
			break;


			//flicker between black & white
			case 2:
				// Phase 2 leaves the color unchanged.
				if (angle%3 == 0) GraphicsUtil.setColor(GameState.graphics, 0xFFFFFF);
				else if (angle%3 == 1) GraphicsUtil.setColor(GameState.graphics, 0);

				angle++;
				if (angle > 2) angle = 0;
			break;
		}

		//update transition
		if (timer <= 0) return;
		if (--timer <= 0) {
			reset();
		}
	}

}
