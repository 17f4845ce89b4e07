/*
 * Runs a particle effect in which each particle carries a value that is credited once the particle
 * reaches the target sprite. spawn appends particles to the type-0 array, render draws and
 * advances every particle each frame, and clear credits whatever is still in flight. All state is
 * static: one flat int array per particle type, eight ints per particle, plus the shared sprite
 * images. A particle first drifts on its velocity until both axes decay to zero, then homes in on
 * the target, and it is removed when it hits.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import main.GameState;
import main.MainScreen;
import main.Sprite;

/**
 * 灵魂粒子特效：粒子生成后先散开，减速停下后飞向目标，命中目标后结算数值并移除。
 */

public final class SoulEffect {

	/** 各类粒子数据，每个粒子占stride个字段：[数值, x, y, velocityX, velocityY, 0, 0, 计数] */
	private static int[][] particles = new int[4][];

	/** 每个粒子的数据字段数 */
	private static int stride = 8;

	private static int[] timers = new int[] { 100, 100, 100, 100 };

	/** 特效贴图资源数组 */
	private static Image[] sprites = new Image[1];

	/**
	 * 生成一个粒子。
	 * @param x  生成位置X。
	 * @param y 生成位置Y。
	 * @param value 命中后结算的数值。
	 */

	public static final void spawn(int type, int x, int y, int value, int velocityScale,
			int maxLifetime, int randomRange) {
		// The first spawn allocates room for one particle and loads the sprite. Later spawns copy
		// the array into one that is one stride longer.
		if (particles[0] == null) {
			particles[0] = new int[1 * stride];
			if (sprites[0] == null) {
				sprites[0] = ResourceLoader.loadImage((new StringBuffer()).append("/UI/soul").append(0).append(".png")
						.toString());
			}

			for (int index = 0; index < particles[0].length / stride; ++index) {
				particles[0][index * stride] = value;
				particles[0][index * stride + 1] = x;
				particles[0][index * stride + 2] = y;
				// Each starting velocity axis is 5 plus randomUpTo(17). Later spawns use a bound
				// of 10 instead.
				particles[0][index * stride + 3] = SpriteDraw.randomUpTo(17) + 5;
				particles[0][index * stride + 4] = SpriteDraw.randomUpTo(17) + 5;
				particles[0][index * stride + 5] = 0;
				particles[0][index * stride + 6] = 0;
				// Field 7 starts at 1 and gains one on each homing step.
				particles[0][index * stride + 7] = 1;
			}

		} else {
			// For example, two particles (16 ints) become 24, and the loop fills only particle
			// index 2.
			int[] grown = new int[particles[0].length + 1 * stride];
			System.arraycopy(particles[0], 0, grown, 0, particles[0].length);
			for (int index = particles[0].length / stride; index < grown.length / stride; ++index) {
				grown[index * stride] = value;
				grown[index * stride + 1] = x;
				grown[index * stride + 2] = y;
				grown[index * stride + 3] = SpriteDraw.randomUpTo(10) + 5;
				grown[index * stride + 4] = SpriteDraw.randomUpTo(10) + 5;
				grown[index * stride + 5] = 0;
				grown[index * stride + 6] = 0;
				grown[index * stride + 7] = 1;
			}

			particles[0] = grown;
		}

	}

	/**
	 * 结算所有剩余粒子并清空。
	 */
	public static final void clear() {
		// dispatchEffect reads values by index, so it runs before the arrays are dropped, and
		// every pending value is still credited.
		for (int type = 0; type < particles.length; ++type) {
			if (particles[type] != null) {
				for (int index = 0; index < particles[type].length / stride; ++index) {
					dispatchEffect(type, index);
				}
			}
		}

		particles = new int[4][];
	}

	/**
	 * 渲染并更新粒子。
	 */
	public static final void render(Graphics g, int targetX, int targetY, int cameraX, int cameraY) {
		for (int type = 0; type < particles.length; ++type) {
			if (particles[type] != null) {
				for (int index = 0; index < particles[type].length / stride; ++index) {
					switch (type) {
					case 0:
						g.setColor(1489920);
						break;
					case 1:
						g.setColor(1489920);
						break;
					case 2:
						g.setColor(1489920);
						break;
					default:
						break;
					}

					// Subtracting the camera converts world coordinates to screen coordinates. The
					// sprite is drawn only when its rectangle overlaps the screen.
					int drawX = particles[type][index * stride + 1] - cameraX;
					int drawY = particles[type][index * stride + 2] - cameraY;
					if (drawX + sprites[type].getWidth() > 0 && drawX < MainScreen.screenWidth
							&& drawY + sprites[type].getHeight() > 0 && drawY < MainScreen.screenHeight) {
						GraphicsUtil.drawAnchoredImage(g, sprites[type], drawX, drawY, 0, 0,
								sprites[type].getWidth(), sprites[type].getHeight(), 3);
					}

					// A particle homes only after both velocity axes have decayed to zero.
					if (particles[type][index * stride + 3] == 0 && particles[type][index * stride + 4] == 0) {
						// 已停下：飞向目标
						int[] step = SpriteDraw.stepToward(targetX, targetY - 50, particles[type][index * stride + 1],
								particles[type][index * stride + 2], 10);
						particles[type][index * stride + 1] += step[0];
						particles[type][index * stride + 2] += step[1];
						++particles[type][index * stride + 7];
						boolean hit;
						Sprite target = GameState.mapItems[0];
						int[] box = new int[] { -3, -3, 3, 3 };
						// Positions are shifted left by 8, which multiplies them by 256 to match
						// the scale checkBox is given.
						if (target.checkBox(particles[type][index * stride + 1] << 8,
								particles[type][index * stride + 2] << 8, box, 0)) {
							// The value is credited before removal, while the index still refers
							// to this particle.
							dispatchEffect(type, index);
							if (particles[type].length > stride) {
								// For example, with three particles and index 1, remaining holds
								// 16 ints. Indexes 0 to 7 come from the same positions, and the
								// rest come from 8 later, which skips particle 1.
								int[] remaining = new int[particles[type].length - 1 * stride];

								for (int k = 0; k < remaining.length; ++k) {
									if (k < index * stride) {
										remaining[k] = particles[type][k];
									} else {
										remaining[k] = particles[type][k + 1 * stride];
									}
								}

								particles[type] = remaining;
							} else {
								// Removing the last particle empties this type's slot.
								particles[type] = null;
							}

							hit = true;
						} else {
							hit = false;
						}

						if (hit) {
							// The next particle has shifted into this index, so stepping back
							// makes the loop visit it.
							--index;
						}

						// The slot is now null, so the loop stops instead of reading its length.
						if (particles[type] == null) {
							break;
						}
					} else {
						// 散开阶段：按速度移动并减速
						particles[type][index * stride + 1] += particles[type][index * stride + 3];
						particles[type][index * stride + 2] += particles[type][index * stride + 4];
						// Velocity becomes (v/3)*2 with truncation: 20, 12, 8, 4, 2, 0. Any small
						// positive value therefore reaches zero.
						particles[type][index * stride + 3] = particles[type][index * stride + 3] / 3 << 1;
						particles[type][index * stride + 4] = particles[type][index * stride + 4] / 3 << 1;
					}
				}
			}
		}

	}

	/**
	 * 效果分发器，按粒子类型结算其数值。
	 */
	private static void dispatchEffect(int type, int index) {
		// Field 0 holds the value. Type 0 grants experience, type 1 heals HP and type 2 restores
		// SP, each for index 0. Other types do nothing.
		switch (type) {
		case 0:
			PlayerStats.gainExp(0, particles[type][0 + index * stride]);
			return;
		case 1:
			PlayerStats.healHp(0, particles[type][0 + index * stride]);
			return;
		case 2:
			PlayerStats.restoreSp(0, particles[type][0 + index * stride]);
			break;
		default:
			break;
		}

	}
}
