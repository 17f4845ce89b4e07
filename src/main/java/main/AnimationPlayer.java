/*
 * Plays one frame-based animation held by an AnimationSprite. setHead reuses a sprite from
 * GameState.enemies, while load reads a .anim stream and a head image from /h_image/; both reset
 * all state first and then start an action through setAnimation. Each drawAt or drawAtBase call
 * draws the current frame with the flip flags and then advances the tick counter through
 * nextFrame, so drawing is what paces playback. looped turns true once the frame index wraps past
 * the last frame of the group.
 */
package main;

import java.io.DataInputStream;

import unnamed.ResourceLoader;

/**
 * 角色高清动画管理器
 */
public final class AnimationPlayer {
	/** 角色动画数据 */
	private AnimationSprite anim;
	/** 当前头像 ID */
	private int headId;
	/** 0=水平翻转 1=垂直翻转 */
	private boolean[] flags = new boolean[8];
	/** 基准 X/Y */
	private int baseX;
	private int baseY;

	/** 动画显示偏移 */
	private int offsetX;
	private int offsetY;

	/** 当前显示帧 */
	private int frame;
	/** 当前帧计数 */
	private byte frameTick;
	/** 当前动作 ID */
	public int animId;
	/** 当前帧组索引 */
	private int frameIndex;
	/** 动画结束标记 */
	private boolean finished;
	/** 当前动作已播放完一轮 */
	boolean looped;

	private void reset() {
		anim = null;
		baseX = baseY = 0;
		offsetX = offsetY = 0;
		for(int i = 0; i < this.flags.length; ++i)
			flags[i] = false;
		for(int i = 0; i < 4; ++i)
			this.flags[i] = false;
		frame = 0;
		frameTick = 0;
		animId = -1;
		frameIndex = 0;
		headId = 0;
		finished = looped = false;
	}

	final void setHead(int id, int action) {
		reset();
		headId = id;
		if(!GameState.enemies[headId].loaded)
			GameState.enemies[headId].loadResources();
		anim = GameState.enemies[headId];
		animId = action;
		flags[0] = false;
		// Anchors the sprite at the bottom edge; drawAtBase subtracts dy from baseY, so a positive
		// dy moves the drawing up.
		baseY = MainScreen.screenHeight;
		setAnimation(animId, true);
	}

	final void load(int id, int action, boolean flipX) {
		reset();
		anim = new AnimationSprite();
		DataInputStream stream = null;
		try {
			stream = new DataInputStream(getClass()
					.getResourceAsStream("/h_image/" + id + ".anim"));
			anim.load(stream, id);
		} catch (Exception e) {
			System.out.println("LoadAnim:err-ID=" + id);
		} finally {
			try {
				stream.close();
			} catch (Exception e) {
			}
		}
		anim.image = ResourceLoader.loadImage("/h_image/head" + id + ".png");
		headId = id;
		animId = action;
		this.flags[0] = flipX;
		// A horizontally flipped sprite is anchored at the right edge instead of the left.
		if(flipX)
			baseX = MainScreen.screenWidth;
		else
			baseX = 0;
		baseY = MainScreen.screenHeight;
		setAnimation(animId, true);
	}

	final void drawAtBase(int dx, int dy) {
		// With screenHeight 320 and dy 40, the frame is drawn at y 280 relative to baseX + dx.
		anim.draw(baseX + dx, baseY - dy, flags[0], flags[1], frame);
		nextFrame(false);
	}

	/** 在指定坐标绘制当前帧并前进一帧 */
	final void drawAt(int x, int y) {
		anim.draw(x, y, flags[0], flags[1], frame);
		nextFrame(false);
	}

	/**
	 * 动画前进一帧
	 * @return 当前帧值, -1 表示不播放
	 */
	private int nextFrame(boolean flag) {
		// A frame of -1 or a negative tick count halts playback; the current frame stays
		// unchanged.
		if (frame == -1) {
			return -1;
		}
		if (frameTick < 0) {
			return -1;
		}
		++frameTick;
		// A frame stays up for getFrameTicks ticks of the current group entry; with 3 ticks,
		// frameTick goes 1, 2, 3, and the index advances on the third call after a change.
		if (frameTick < anim.getFrameTicks(animId, this.frameIndex)) {
			return this.frame;
		}
		++frameIndex;
		if (frameIndex >= anim.groupSizes[animId]) {
			frameIndex = 0;
			looped = true;
		}
		frame = anim.getFrame(animId, frameIndex);
		frameTick = 0;
		return frame;
	}

	final void setAnimation(int action, boolean updateOffset) {
		looped = false;
		animId = action;
		frameIndex = 0;
		frameTick = 0;
		frame = anim.getFrame(animId, frameIndex);
		finished = false;
		if (updateOffset) {
			// groupBounds holds four ints per action; the first two are the X and Y display
			// offsets, each negated when its flip flag is set.
			offsetX = anim.groupBounds[(animId << 2)];
			if (flags[0]) {
				offsetX = -offsetX;
			}
			offsetY = anim.groupBounds[(animId << 2) + 1];
			if (flags[1]) {
				offsetY = -offsetY;
			}
		}
	}
}
