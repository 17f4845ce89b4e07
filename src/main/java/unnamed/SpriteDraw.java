/*
 * Shares one Random among bounded integers, percent rolls and masked colors, and adds integer
 * geometry. stepToward clips a move to at most speed. angleOf maps a screen vector to 1/64-degree
 * units, using atanRatio for the first-quadrant part and then reflecting it by the signs of dx and
 * dy.
 */
package unnamed;

import java.util.Random;

/**
 * 随机数与方向计算工具.
 */
public final class SpriteDraw {
	private static Random random = new Random();

	/**
	 * 取[0, n)之间的随机整数; n不大于0时返回0.
	 */
	public static final int randomInt(int n) {
		if(n <= 0) {
			return 0;
		}

		return random.nextInt(n);
	}

	/**
	 * 取[0, n]之间的随机整数(包含n).
	 */
	public static final int randomUpTo(int n) {
		// Example: n = 5 passes 6 to randomInt and gives 0..5.
		return randomInt(n + 1);
	}

	/**
	 * 按百分比概率判定, 例如chance(30)有30%的机会返回true.
	 */
	public static final boolean chance(int percent) {
		// A percent of 0 or less never succeeds, and 100 or more always does.
		return randomInt(100) < percent;
	}

	/**
	 * 随机颜色, 只保留mask中的位(0xFFFFFF为任意RGB颜色).
	 */
	public static final int randomColor(int mask) {
		return random.nextInt() & mask;
	}

	/**
	 * 从(x, y)向(targetX, targetY)前进一步, 步长为speed; 距离不足一步时直接到达目标.
	 * @return {dx, dy}
	 */
	public static final int[] stepToward(int targetX, int targetY, int x, int y, int speed) {
		int[] step = new int[2];
		int dx = targetX - x;
		int dy = targetY - y;
		// The squares are taken in double so large offsets cannot overflow int.
		double distance = Math.sqrt((double)dx * dx + (double)dy * dy);
		if(distance <= speed) {
			step[0] = dx;
			step[1] = dy;
			return step;
		}

		// Example: dx=30, dy=40, speed 10 gives distance 50 and a step of (6, 8). Truncation
		// toward zero can leave a step slightly shorter than speed.
		step[0] = (int)(dx * speed / distance);
		step[1] = (int)(dy * speed / distance);
		return step;
	}

	/**
	 * 屏幕坐标中(dx, dy)方向的角度, 以右方为0、逆时针增加(上方为90度),
	 * 单位为1/64度, 范围[0, 23040).
	 */
	public static final int angleOf(int dx, int dy) {
		int ax = Math.abs(dx);
		int ay = Math.abs(dy);
		if(ax == 0 && ay == 0) {
			return 0;
		}

		// 第一象限内的角度
		int angle;
		// The smaller value goes over the larger so the ratio stays in 0..1, where the
		// approximation holds. For steep vectors the angle is 5760 (90 degrees) minus the
		// complementary angle.
		if(ax >= ay) {
			angle = atanRatio(ay, ax);
		} else {
			angle = 5760 - atanRatio(ax, ay);
		}

		// 屏幕y轴向下, 上方(dy < 0)为正角
		if(dx < 0) {
			// 11520 is 180 degrees and 23040 is 360. Example: (0, 1), pointing down, gives 5760
			// and then 23040 - 5760 = 17280, which is 270 degrees.
			angle = 11520 - angle;
		}
		if(dy > 0) {
			angle = 23040 - angle;
		}
		// A very shallow downward vector such as (10000, 1) rounds to 0, becomes 23040 above, and
		// is wrapped back to 0 here.
		if(angle >= 23040) {
			angle -= 23040;
		}

		return angle;
	}

	/**
	 * atan(num / den)(num <= den), 单位1/64度. CLDC没有Math.atan, 用多项式近似.
	 */
	private static int atanRatio(int num, int den) {
		double z = (double)num / den;
		// pi/4·z + 0.273·z(1−z) approximates atan on 0..1. At z = 1 it gives exactly pi/4, which
		// is 2880 units after the +0.5 rounding.
		double radians = 0.7853981633974483 * z + 0.273 * z * (1.0 - z);
		return (int)(Math.toDegrees(radians) * 64.0 + 0.5);
	}
}
