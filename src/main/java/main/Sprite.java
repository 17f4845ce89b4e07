/*
 * Holds one map object's state and drives its animation, movement, collision, combat and spawning;
 * every sprite lives in the shared GameState.mapItems array and is addressed by its slot index. A
 * sprite is filled by init (map data) or by one of the spawn methods, which write into fixed slot
 * ranges defined in ScriptController. After that, changeState and setTypeAndState pick an
 * animation group from the shared AnimationSprite of its type and load that group's velocity and
 * acceleration. Each tick, update runs the type's state machine and followParent/moveStep,
 * advanceFrame steps the animation, and draw, drawBars and drawFlash render the sprite. Positions
 * and velocities are fixed point with 8 fractional bits, so a value shifted right by 8 is in
 * pixels.
 */
package main;

import unnamed.PlayerStats;
import unnamed.GfxUtil;
import unnamed.GraphicsUtil;
import unnamed.ItemData;
import unnamed.ScreenTransition;
import unnamed.SoulEffect;
import unnamed.SpriteDraw;
import unnamed.TextPager;
import unnamed.TileMap;

public class Sprite
{
	/**
	 * Shared animation data for the current type, taken from GameState.enemies[type]. It supplies
	 * frame durations, group sizes, per-state motion (groupBounds, four values per state) and
	 * per-frame rectangles (frameOffsets, eight values per frame).
	 */
	AnimationSprite actionSet;
	
	/**
	 * Slot of this sprite in GameState.mapItems. The spawn methods set it to the slot they fill,
	 * and several checks compare it with the ScriptController slot ranges.
	 */
	public int spriteIndex;
	
	private int initialType;
	
	public int type;
	
	private int initialState;
	
	/**
	 * Current animation group, which is also the state of the per-type state machine in update;
	 * reset sets it to -1.
	 */
	public int state;
	
	public int groupIndex;
	
	public int prevState = -1;
	
	/**
	 * Index 0 means facing left and mirrors horizontal velocity and boxes; index 1 mirrors the
	 * vertical ones. Index 3 marks the slot as in use: update does nothing when it is false, and
	 * the spawn searches skip slots where it is true. Index 2 is copied to spawned sprites, and
	 * init sets indexes 0 to 3 from the low bits of the map record.
	 */
	public boolean[] flags;
	
	/**
	 * Fixed point with 8 fractional bits: xPos >> 8 is the pixel column used by drawing, culling
	 * and collision.
	 */
	public int xPos;	//存放实际的世界坐标(X方向）
	
	/**
	 * Same 8-bit fixed point as xPos; this is the ground position, and getAbsY adds the height
	 * offset on top of it.
	 */
	public int yPos;	//存放实际的世界坐标(Y方向）
	
	/**
	 * Height offset above the ground position, in fixed point. moveStep adds fallSpeed to it each
	 * tick and clamps any positive result to 0, so it stays at 0 or below and a negative value
	 * means the sprite is in the air.
	 */
	int vertSpeed;
	
	/**
	 * Frame id from actionSet.getFrame for the current group; -1 stops both advanceFrame and
	 * update.
	 */
	int frame;
	
	/**
	 * Ticks already spent on the current frame, compared with the frame's duration plus holdTime.
	 */
	private byte frameTick;
	
	/**
	 * Position inside the current group; it wraps to 0 at the end unless loopStop holds it on the
	 * last frame.
	 */
	int frameIndex;
	
	/**
	 * When true, advanceFrame keeps the last frame of the group instead of wrapping; changeState
	 * clears it.
	 */
	private boolean loopStop;
	
	/**
	 * Set once the current group has played to its end, and stays set until the next changeState;
	 * most state machines wait on it.
	 */
	private boolean frameDone;
	
	/**
	 * Horizontal movement per tick in fixed point, loaded from groupBounds by changeState and
	 * negated when facing left.
	 */
	int velX;
	
	/**
	 * Vertical ground-plane movement per tick in fixed point, loaded from groupBounds and negated
	 * when flags[1] is set.
	 */
	int velY;
	
	/**
	 * Pixels per tick added to vertSpeed by moveStep, which shifts it by 8 first. Negative values
	 * lift the sprite, and positive values pull it back toward the ground.
	 */
	int fallSpeed;
	
	/**
	 * Acceleration added to velX once per update; it is mirrored by facing together with velX.
	 */
	int deltaX;
	
	/**
	 * Acceleration added to velY once per update.
	 */
	int deltaY;
	
	/**
	 * Added to fallSpeed on every moveStep, so a negative fallSpeed turns into a descent after a
	 * few ticks.
	 */
	int gravity;
	
	/**
	 * Hit rectangle {left, top, right, bottom} in pixels relative to (xPos >> 8, getAbsY() >> 8),
	 * taken from the current frame by getHitBox(true).
	 */
	private int[] hitBox;
	
	/**
	 * Attack rectangle in the same layout, rebuilt from frame entries 4 to 7 on every getAttackBox
	 * call.
	 */
	private int[] attackBox;
	
	/**
	 * Body rectangle used for tile and wall collision; getBodyBox(true) resets it to a fixed size
	 * that does not depend on the frame.
	 */
	int[] bodyBox;
	
	/**
	 * A ghost sprite never moves in followParent, and in update it runs only the handlers for
	 * types 6 and 64.
	 */
	boolean ghost;
	
	/**
	 * Makes both collision probes return false at once; followParent then runs moveStep twice per
	 * tick.
	 */
	private boolean noWalls;
	
	/**
	 * Set to plus or minus baseStep by facing in init; setFacing negates it.
	 */
	int stepX = 32;
	
	int baseStep = 32;
	
	int baseHitTop = -44;
	
	/**
	 * Pixel X destination for script command 7; update snaps xPos to it once it is within one tick
	 * of movement.
	 */
	int targetX = 0;
	
	int targetY = 0;
	
	/**
	 * Row in GameState.scriptLines this sprite is carrying out, or -1. Finishing a command writes
	 * 99 into column 7 of that row.
	 */
	int scriptIndex;
	
	/**
	 * Fixed point; dirOffset >> 8 picks which of the three states inside each block of three
	 * updateLinked keeps.
	 */
	int dirOffset;

	/**
	 * Level-like value from the map record. It selects hit points through SaveManager, sets loot
	 * and experience, is passed on to spawned sprites, and is used as the destination argument of
	 * scheduleTransition in updateLinked and updateSide.
	 */
	int power;
	
	/**
	 * Current hit points; values at or below zero lead to the death paths through spawnChildren or
	 * the defeat branch of applyDamage.
	 */
	int hitPoints;
	
	/**
	 * Hit points just before the last damage from applyDamage; they decide how the enemy info
	 * panel is refreshed.
	 */
	int prevHitPoints;
	
	/**
	 * Copied to spawned sprites. Sprites in the door slot range with groupId 0 are ignored by the
	 * collision probes, and the value is also passed to scheduleTransition.
	 */
	private int groupId;
	
	//攻击间隔（冷却）
	int cooldown;
	
	private boolean wasHit;
	
	/**
	 * Copied to sprites made by spawnMinimal and spawnClone.
	 */
	private boolean guarded;
	
	/**
	 * Tile type found by the last upward probe. moveStep sets all four side fields to -1 before
	 * moving, then probes every side still at -1, so after a move each one holds a current
	 * reading.
	 */
	byte topTile;
	
	byte bottomTile;
	
	byte leftTile;
	
	byte rightTile;
	
	private byte stance;
	
	/**
	 * Wall-clock start time in milliseconds for checkTimer; 0 means no timer is running.
	 */
	private long timerStart;
	
	/**
	 * Two values from the map record. Transition sprites pass them to scheduleTransition. Drops
	 * reuse [0] as the pickup value and [1] as an age counter in ticks.
	 */
	private int[] actionArgs;
	
	/**
	 * Set to 1 on the spawning sprite after any successful spawn. From then on, update no longer
	 * culls this sprite when it is far off screen, if it lies in the map slot range.
	 */
	int spawned;
	
	/**
	 * While true, the script-mode branch of update falls through to normal per-type logic instead
	 * of returning. updateTypeChange clears it when the awaited change has happened.
	 */
	boolean scriptWaiting = false;
	
	/**
	 * Last state seen by updateTypeChange; a difference from state counts as one change.
	 */
	private int lastState;
	
	private int lastType;
	
	/**
	 * Number of type or state changes that must still happen before updateTypeChange releases
	 * triggerScript.
	 */
	int changeCooldown = 0;
	
	/**
	 * Script row whose column 7 is set to 99 once the waiting sprite is released.
	 */
	int triggerScript;
	
	/**
	 * Slot of the parent sprite. While it is set, followParent copies the parent's position plus
	 * spawnOffX and spawnOffY instead of moving on its own; -1 means no parent.
	 */
	private int linkedIndex = -1;
	
	/**
	 * Pixel offset from the parent, kept only when the spawn call asks for a linked sprite.
	 */
	private int spawnOffX = 0;
	
	private int spawnOffY = 0;
	
	boolean stopped = false;

	/**
	 * When it is above -1, damage from this sprite is scaled by PlayerStats.scaleBySkillDamage for
	 * that owner; spawned sprites inherit it.
	 */
	public int ownerIndex = -1;

	public boolean visible = true;
	
	/**
	 * Divides the movement of each moveStep by three while set; drawBars(2) clears it when
	 * slowTimer reaches zero.
	 */
	boolean slowed = false;
	
	/**
	 * Ticks of slow left, counted down only inside drawBars(2).
	 */
	private int slowTimer = 0;
	
	/**
	 * Starting value of slowTimer, used as the denominator of the 30-pixel bar.
	 */
	private int slowTotal = 0;
	
	/**
	 * Stunned sprites skip per-type logic and movement in update, take half again as much damage,
	 * and get a default hit box from getHitBox; drawBars(1) counts the stun down.
	 */
	boolean stunned = false;
	
	/**
	 * Ticks of stun left, counted down only inside drawBars(1).
	 */
	private int stunTimer = 0;
	
	private int stunTotal = 0;
	
	private int ownerFlag;
	
	/**
	 * Set by init for types 20, 29, 70, 71, 72, 77 and 78. It chooses the hit point formula and
	 * the experience formula in spawnBurst.
	 */
	boolean longRange;

	/**
	 * Cycles 0 to 4 and sets the width of the pulsing outline that draw shows for type 29.
	 */
	private int blinkPhase = 0;
	
	/**
	 * Extra ticks added to the current frame's duration. While it is positive, isDelayed is true
	 * and moveStep moves nothing; advanceFrame clears it after the lengthened frame.
	 */
	private int holdTime;
	
	private int slowCounter = 0;
	
	/**
	 * True while advanceFrame is in the holdTime part of a frame; moveStep skips the vertical
	 * physics then.
	 */
	boolean frameStart = false;
	
	/**
	 * Counts ticks of the current wander started by setIdle; tickTimeout compares it with
	 * pauseLimit.
	 */
	private int pauseCounter = 0;
	
	private int pauseLimit = 0;

	/**
	 * Set by setIdle. While it is set, the walking states wait for tickTimeout or a blocked path
	 * instead of choosing a new action.
	 */
	private boolean walking = false;
	
	/**
	 * Static search cursors for pool A, pool C (spawnSearchB), the minimal pool and the clone
	 * pool, shared by all sprites. Each occupied slot moves a cursor one step forward, and a
	 * successful spawn or a full pool resets it to 0.
	 */
	private static int spawnSearchA = 0;
	
	private static int spawnSearchB = 0;
	
	private static int spawnSearchC = 0;
	
	private static int spawnSearchD = 0;
	
	/**
	 * Drop size 0, 1 or 2. Every state of a type 32 drop is its base state plus variant * 10.
	 */
	private int variant = 0;
	
	/**
	 * Velocity saved around a changeState, which would otherwise reload velocity from groupBounds
	 * and lose a drop's random toss.
	 */
	private int savedX = 0;
	
	private int savedY = 0;
	
	/**
	 * Ticks a resting drop or item waits before it fades or disappears; the drop spawners set it
	 * to 180.
	 */
	private int animTimeout = 0;
	
	/**
	 * For type 7 items: item id, count, rank, stop Y and -1, passed straight to
	 * MainScreen.addEffect when the item is picked up.
	 */
	private int[] spawnData;
	
	/**
	 * canStepX sets it to 3 when a door-range sprite blocked the move and 1 otherwise.
	 */
	private int collisionResult = 0;
	
	private boolean damaged = false;
	
	/**
	 * Chosen by checkInteract and used at the end of applyDamage: 1 spawns a type 4 effect, 2 a
	 * type 21 effect. It then returns to 0.
	 */
	private byte bubbleKind = 0;
	
	private int invulnTimer = 0;
	
	/**
	 * Player state at the time of the last hit. When the player's state changes, checkInteract
	 * clears cooldown so the next move can hit at once.
	 */
	private int lastPlayerState = -1;
	
	boolean dead = false;
	
	/**
	 * Roll from 0 to 99 tested by inRandRange, which draws a new roll after every test.
	 */
	private int randRoll = 0;
	
	/**
	 * Set by rollAlert and consumed by hasReacted, which may switch the sprite to state 13.
	 */
	private boolean alertFlag = false;
	
	/**
	 * Ticks on the ground during slide state 11; more than 10 ends the slide.
	 */
	private int wanderCount = 0;
	
	/**
	 * Attack choice 0, 1 or 2. It sets the attack range (110, 300 or the default 65) and which
	 * attack state is entered.
	 */
	private int attackType = 0;
	
	private int scanIndex = 0;
	
	/**
	 * Ticks inside a burst state; the four projectiles spawned each tick are placed 30 pixels
	 * further out for every tick.
	 */
	private int attackTimer = 0;
	
	/**
	 * Progress of type 70's state 32 phase. draw shows it as a bar of fightCounter * 38 /
	 * fightLimit pixels, so 200 of 400 gives 19 pixels.
	 */
	private int fightCounter = 0;
	
	private int fightLimit = 400;
	
	/**
	 * Type 71's state 22 spawns one strike every 6 ticks and stops after cycleLimit strikes, about
	 * 150 ticks for 25.
	 */
	private int cycleLimit = 25;
	
	private int cycleCount = 0;
	
	private int cycleTick = 0;
	
	/**
	 * Rises by 4 per tick in type 71's state 30; going above 30 after 8 ticks switches to state
	 * 26.
	 */
	private int waveTimer = 0;
	
	/**
	 * init sets it to false only for the long-range types, so the defeat branch in applyDamage
	 * runs once, and only for them.
	 */
	private boolean defeated = false;
	
	/**
	 * Latch set when updateLinked opens the confirm dialog, so the prompt is not shown again until
	 * the dialog is answered.
	 */
	private boolean warpUsed = false;
	
	/**
	 * Hit points at init. Half-health revives, percentage checks and the HP-based roll in state 12
	 * all divide by it.
	 */
	int maxHitPoints = 1;
	
	//敌人信息栏中不显示等级
	boolean hideLevel;
	
	//1=常驻(地图初始化时创建), 0=离开屏幕后回收
	int lifeMode = 0;
	
	//任务标记精灵(类型78)的下标, -1=无
	public int markerIndex = -1;
	
	//脚本控制时是否自动转向
	boolean autoFace = true;
	
	/**
	 * Set to 30 on every hit and counted down by drawBars(0).
	 */
	private int reactTimer = 0;
	
	/**
	 * Beam effect state for drawFlash: beamOn turns it on, and beamWidth shrinks by 10 per draw
	 * within each phase.
	 */
	private boolean beamOn = false;
	
	private byte beamWidth = 50;
	
	private byte beamPhase = 0;
	
	private int beamOffset = 0;
	
	/**
	 * Sets both the countdown and its total to 300 ticks, so the slow bar starts full; drawBars(2)
	 * counts it down.
	 */
	private void startSlow(int duration)
	{
		slowTimer = 300;
		slowTotal = slowTimer;
	}
	
	/**
	 * Sets both the countdown and its total to 150 ticks, so the stun bar starts full; drawBars(1)
	 * counts it down.
	 */
	private void startStun(int duration)
	{
		stunTimer = 150;
		stunTotal = stunTimer;
	}
	
	/**
	 * Allocates the flag array and the three four-entry boxes once; init and reset only overwrite
	 * them.
	 */
	public Sprite()
	{
		flags = new boolean[8];
		hitBox = new int[4];
		attackBox = new int[4];
		bodyBox = new int[4];
		actionArgs = new int[2];
	}
	
	/**
	 * Returns the object to an empty slot. actionSet becomes null and state becomes -1, so init or
	 * setTypeAndState must run before it is drawn or updated again.
	 */
	final void reset()
	{
		actionSet = null;
		xPos = 0;
		yPos = 0;
		vertSpeed = 0;
		targetX = 0;
		targetY = 0;
		velX = 0;
		velY = 0;
		deltaX = 0;
		deltaY = 0;
		timerStart = 0L;
		for (int i = 0; i < flags.length; i++) {
			flags[i] = false;
		}
		for (int i = 0; i < 4; i++)
		{
			flags[i] = false;
			hitBox[i] = 0;
			attackBox[i] = 0;
			bodyBox[i] = 0;
		}
		frame = 0;
		frameTick = 0;
		state = -1;
		frameIndex = 0;
		type = 0;
		stance = 0;
		ownerFlag = 0;
		loopStop = false;
		frameDone = false;
		cooldown = 0;
		scriptIndex = -1;
		wasHit = false;
		guarded = false;
		ghost = false;
		longRange = false;
		stunned = false;
		slowed = false;
	}
	
	public final int getX()
	{
		return xPos;
	}
	
	public final int getY()
	{
		return yPos;
	}
	
	public final int getVertSpeed()
	{
		return vertSpeed;
	}
	
	/**
	 * Ground position plus height offset. Since vertSpeed stays at 0 or below, an airborne
	 * sprite's result lies above its ground line.
	 */
	public final int getAbsY()
	{
		return yPos + vertSpeed;
	}
	
	/**
	 * Builds the smallest record init accepts: the given type, state 0, flag bits 20 (init reads
	 * only bit 0x4, which sets flags[2]), position 0 and group index 101.
	 */
	final void initSimple(short type)
	{
		short[] data = new short[11];
		data[0] = type;
		data[2] = 20;
		data[10] = 101;
		init(data, 0, 0);
	}
	
	/**
	 * The record at data[offset] holds, in order: type, state, flag bits, power, groupId, two
	 * action arguments, pixel X, pixel Y, direction offset and group index. The type's resources
	 * load on first use.
	 */
	final void init(short[] data, int offset, int index)
	{
		spriteIndex = index;
		initialType = data[(offset++)];
		type = initialType;
		actionSet = GameState.enemies[type];
		if (!GameState.enemies[type].loaded) {
			GameState.enemies[type].loadResources();
		}
		initialState = data[(offset++)];
		state = initialState;
		lastType = type;
		lastState = state;
		// Bits 0x1 to 0x8 go to flags[0] to flags[3], 0x20 to ghost and 0x80 to noWalls.
		short bits = data[(offset++)];
		flags[0] = ((bits & 0x1) != 0);
		flags[1] = ((bits & 0x2) != 0);
		flags[2] = ((bits & 0x4) != 0);
		flags[3] = ((bits & 0x8) != 0);
		ghost = ((bits & 0x20) != 0);
		noWalls = ((bits & 0x80) != 0);
		stepX = (flags[0] ? -baseStep : baseStep);
		power = data[(offset++)];//力量
		groupId = data[(offset++)];//队伍
		actionArgs[0] = data[(offset++)];
		actionArgs[1] = data[(offset++)];
		// Pixels become fixed point. Y is placed one pixel higher, so a record with Y 50 gives
		// yPos (49 << 8).
		xPos = (data[(offset++)] << 8);
		yPos = (data[(offset++)] - 1 << 8);
		vertSpeed = 0;
		dirOffset = (data[(offset++)] << 8);
		groupIndex = data[(offset)];
		
		baseHitTop = bodyBox[1];
		
		scriptIndex = -1;
		
		ownerFlag = 0;
		
		spawnOffX = 0;
		
		spawnOffY = 0;
		
		stunned = false;
		
		slowed = false;

		// Only these types count as long range and can be defeated through applyDamage; all others
		// start with defeated already true.
		switch(type)
		{
			case 20:
			case 29:
			case 70:
			case 71:
			case 72:
			case 77:
			case 78:
				longRange = true;
				defeated = false;
				break;
			default:
				longRange = false;
				defeated = true;
				break;
		}
		// Hit points depend on power and on the long-range table. maxHitPoints copies the result
		// so later percentage checks have a reference.
		hitPoints = SaveManager.hitPointsFor(power, longRange);
		
		maxHitPoints = hitPoints;
		
		// Applies the starting state with motion, loading the first frame, the boxes and the
		// group's velocity.
		changeState(state, true);
	}
	
	/**
	 * Draws the shadow, the current frame and any type-specific overlay, using camera pixel
	 * offsets viewX and viewY.
	 */
	final void draw(int viewX, int viewY)
	{
		if(!SpriteManager.isOnScreen(this))
		{
			return;
		}
		
		final int xRaw = xPos>>8;
		final int yRaw = yPos>>8;
		// getBodyBox(true) rebuilds the fixed body box, so the size is normally 30 by 10 pixels
		// (30 by 5 for type 9 in states 54 and 55).
		final int width = getBodyBox(true)[2]-getBodyBox(true)[0];
		final int height = getBodyBox(true)[3]-getBodyBox(true)[1];
		
		// The shadow is an ellipse the size of the body box. Type 32 halves it to 15 by 5, and
		// type 20 triples it to 90 by 30 and raises it by 10 pixels.
		int shadowW = width;
		int shadowH = height;
		int shadowBaseY = yRaw;
		//画影子
		if (type == 9 
				|| this.type == 16
				|| this.type == 17
				|| this.type == 18
				|| this.type == 0
				|| this.type == 20
				|| this.type == 22
				|| this.type == 29
				|| this.type == 32
				|| this.type == 41
				|| this.type == 42
				|| this.type == 62
				|| this.type == 63
				|| this.type == 65
				|| this.type == 66
				|| this.type == 70
				|| this.type == 71
				|| this.type == 72
				|| this.type == 73
				|| this.type == 74
				|| this.type == 77)
		{
			if(this.type == 32)
			{
				shadowW /= 2;
				shadowH /= 2;
			}
			else if(type==20)
			{
				shadowBaseY -= 10;
				shadowW *= 3;
				shadowH *= 3;
			}
			// shadowX is the left edge of the ellipse; the visibility test below uses half-width
			// spans around that edge and the ground Y.
			int shadowX = xRaw - viewX - shadowW/2;
			int shadowY = shadowBaseY - viewY;
			if(shadowX-(shadowW/2)	<	MainScreen.screenWidth
			&& shadowX+(shadowW/2)	>	0
			&& shadowY-(shadowH/2)	<	MainScreen.screenHeight
			&& shadowY+(shadowH/2)	>	0)
			{
				// Rising flattens the shadow. At 64 pixels up, a 10-pixel shadow becomes 10 + (-64
				// / 32) = 8 pixels tall, and it never falls below 2.
				int arcH = shadowH + (vertSpeed>>8)/32;
				if (arcH < 2) {
					arcH = 2;
				}
				GameState.graphics.setColor(0);
				GameState.graphics.setClip(shadowX, shadowY, shadowW, arcH);
				GameState.graphics.fillArc(shadowX, shadowY, shadowW, arcH, 0, 360);
			}
		}
		
		// The frame is drawn at the airborne position, while the shadow stays on the ground line.
		int drawX = (xPos>>8) - viewX;
		int drawY = (getAbsY()>>8) - viewY;
		
		try 
		{
			actionSet.draw(drawX, drawY+6, flags[0], flags[1], frame);
			// Type 29 below 40 percent health pulses an outline above it. With a maximum of 1000
			// this starts below 400, except in the listed states.
			if(type==29)
			{
				if(hitPoints<((maxHitPoints*40)/100)
						&&state!=1
						&&state!=17
						&&state!=18
						&&state!=20
						&&state!=22
						&&state!=25)
				{
					blinkPhase++;
					if(blinkPhase>4)
					{
						blinkPhase = 0;
					}
					// blinkPhase 0 to 4 gives widths 40, 38, 36, 34 and 32, so the outline shrinks
					// and then snaps back.
					final int blinkWidth = 40-(blinkPhase<<1);
					GraphicsUtil.drawCircle(GameState.graphics, 
							drawX-blinkWidth/2,
							drawY - 70,
							blinkWidth, 70, 0, 360, 0xFFFFFF);
					GraphicsUtil.drawCircle(GameState.graphics, 
							drawX-blinkWidth/2+1,
							drawY - 70+1,
							blinkWidth-2, 68, 0, 360, 0xDDE4F0);
				}
				return;
			}
			// Only type 70 in its state 32 phase draws the progress bar below, 38 pixels wide when
			// fightCounter reaches fightLimit.
			if (type != 70 || state != 32)
			{
				return;
			}
			GraphicsUtil.drawBox(GameState.graphics, drawX-20, drawY+5, 40, 5, 0x000000);
			GraphicsUtil.drawBox(GameState.graphics, drawX-20+1, drawY+5+1, 38, 3, 0x8D8D8D);
			GraphicsUtil.drawBox(GameState.graphics, drawX-20+1, drawY+5+1, fightCounter*38/fightLimit, 3, 0x31FC09);
		} 
		catch (Exception e) 
		{
			// Any exception while drawing is logged with the sprite's slot, type, state and frame,
			// then swallowed so the remaining sprites still draw.
			System.out.println("-----------------------------------------------");
			System.out.println(new StringBuffer("精灵").append(spriteIndex).append("->出错").toString());
			System.out.println(new StringBuffer("类型").append(type).toString());
			System.out.println(new StringBuffer("状态").append(state).toString());
			System.out.println(new StringBuffer("帧").append(frame).toString());
			System.out.println("-----------------------------------------------");
		}
	}
	
	public final boolean isDelayed()
	{
		if(holdTime>0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Steps the animation by one tick and returns the frame id to show, or -1 when the animation
	 * is stopped. A frame lasts its group duration plus holdTime: with a duration of 3 and
	 * holdTime 2 it is shown for five calls, and frameStart is true on the last two.
	 */
	final int advanceFrame(boolean mode)
	{
		frameStart = false;
		if(slowed)
		{
			if(slowCounter>=1)
			{
				slowCounter = 0;
			}
			else
			{
				slowCounter+=1;
			}
		}
		if(this.frame==-1)
		{
			return -1;
		}
		if(this.frameTick<0)
		{
			return -1;
		}
		// The duration comes from the current group and frame index, so changing state mid-frame
		// starts timing again from the new group.
		final int maxFrameTick = actionSet.getFrameTicks(state, frameIndex);
		frameTick++;
		if(frameTick<maxFrameTick+holdTime)
		{
			if(frameTick>=maxFrameTick)
			{
				frameStart = true;
			}
			return this.frame;
		}
		// holdTime lengthens only the one frame it was set on.
		holdTime = 0;
		frameIndex++;
		// At the end of the group, the index either stays on the last frame (loopStop) or wraps to
		// 0. frameDone is set in both cases.
		if(frameIndex>=actionSet.groupSizes[state])
		{
			if(loopStop)
			{
				frameIndex--;
			}
			else
			{
				frameIndex = 0;
			}
			frameDone = true;
		}
		frame = actionSet.getFrame(state, frameIndex);
		frameTick = 0;
		return frame;
	}
	
	final boolean isFinished()
	{
		return frameDone;
	}
	
	/**
	 * True on the second-to-last index of the group, for example index 4 in a group of six frames.
	 */
	final boolean isLastFrame(int mode)
	{
		if(frameIndex==actionSet.groupSizes[state]-2)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Counts calls and returns true on the pauseLimit-th one, then starts again; with pauseLimit
	 * 10 the tenth call returns true.
	 */
	private boolean tickTimeout()
	{
		pauseCounter++;
		if(pauseCounter>=pauseLimit)
		{
			pauseCounter = 0;
			return true;
		}
		return false;
	}
	
	/**
	 * Probes one pixel beyond the body on each side through canStepX. Because canStepX is called
	 * before the direction is tested, both sides can be probed, and a probe that finds a wall also
	 * moves xPos flush against it.
	 */
	private boolean isWallAhead(boolean toLeft)
	{
		if (canStepX(-1, true) && toLeft) {
			return true;
		}
		if (canStepX(1, true) && !toLeft) {
			return true;
		}
		return false;
	}
	
	/**
	 * True unless the body lies strictly inside the visible screen columns.
	 */
	private boolean isOffScreenX()
	{
		if((xPos>>8)+bodyBox[2]<
				(GameState.viewLeft+MainScreen.screenWidth)//右边
				&&(xPos>>8)+bodyBox[0]>
				(GameState.viewLeft))//左边
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Like isOffScreenX but with a 50-pixel margin on both sides; the area effects use it to skip
	 * sprites far away.
	 */
	private boolean isOffScreenWide()
	{
		if((xPos>>8)+bodyBox[2]<
				(GameState.viewLeft+MainScreen.screenWidth+50)//右边
						&&(xPos>>8)+bodyBox[0]>
								(GameState.viewLeft-50))//左边
		{
			return false;
		}
		return true;
	}
	
	/**
	 * True when a wall lies ahead in the facing direction, or when a 16-pixel step that way would
	 * reach the world limits SpriteManager.minX or maxX plus one screen width.
	 */
	private boolean isAtEdge()
	{
		if (!isWallAhead(flags[0])) {
			int edX = xPos>>8;
			final boolean toRight = !flags[0];
			int newEdgeX = edX+(toRight?16:-16);
			if(!((newEdgeX>=
			(SpriteManager.maxX+MainScreen.screenWidth)//右边
			&&toRight)
			||(newEdgeX<=SpriteManager.minX)//左边
			&&!toRight))
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * True when this sprite faces toward actor. If actor is to the right, it returns true when not
	 * facing left. At equal X it returns true only when facing left.
	 */
	private boolean isTargetBehind(Sprite actor)
	{
		if((xPos-actor.xPos)<0
				?(!flags[0])
				:(flags[0]))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * True when the slot 0 sprite is within range pixels horizontally, within 10 pixels vertically
	 * (height included), and this sprite faces it.
	 */
	private boolean isNearPlayer(int range,int 玩家下标)
	{
		Sprite actor = GameState.mapItems[0];
		if(isNearX(range,0)
			&&isNearY(10,0)
			&&isTargetBehind(actor))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Spawns a type 34 sprite in pool A with the given state, linked to myId, group index 101,
	 * facing right, at zero offset.
	 */
	private int spawnSimple(int myId,boolean params,int type,int state)
	{
		return spawnWith(myId, true, 34, state, 101, false, 0, 0);
	}
	
	/**
	 * Pool A spawn that passes on this sprite's own power.
	 */
	final int spawnWith(int myId,boolean params,int type,int state,int teamById,boolean 左右,int 横坐标,int 纵坐标)
	{
		return spawnFromPoolA(myId, params, 
				type, state, teamById, 左右, 
				横坐标, 纵坐标, power);
	}
	
	/**
	 * Finds a free slot in pool A, starting from the shared cursor. Each occupied slot moves the
	 * cursor and recurses, so the depth can reach the pool size. It returns the slot, or -1 once
	 * the cursor passes poolAEnd, which also resets the cursor.
	 */
	public final int spawnFromPoolA(int spId,boolean 扩展参数是否有效,
			int type,int state,int groupIndex,boolean 左右,int xOffset,int yOffset,int power)
	{
		int slot = ScriptController.poolAStart+spawnSearchA;
		if(slot>=ScriptController.poolAEnd)
		{
			spawnSearchA = 0;
			return -1;
		}
		else if(GameState.mapItems[slot].flags[3])
		{
			spawnSearchA++;
			return spawnWith(spId, 扩展参数是否有效, 
					type, state, groupIndex, 左右, 
					xOffset, yOffset);
		}
		else
		{
			// With the extra parameters flag set, the child records its parent slot, and
			// followParent then keeps it attached at the given offset.
			if(扩展参数是否有效)
			{
				GameState.mapItems[slot].linkedIndex = spId;
			}
			else
			{
				GameState.mapItems[slot].linkedIndex = -1;
			}
			// A negative spId sets only the facing and an absolute pixel position; the other
			// fields of the slot are not touched in that case.
			if(spId<0)
			{
				GameState.mapItems[slot].flags[0] = 左右;
				GameState.mapItems[slot].xPos = xOffset<<8;
				GameState.mapItems[slot].yPos = yOffset<<8;
			}
			else
			{
				GameState.mapItems[slot].flags[0] = 左右;//面向
				GameState.mapItems[slot].flags[1] = flags[1];
				GameState.mapItems[slot].flags[2] = flags[2];
				GameState.mapItems[slot].flags[3] = flags[3];//有效
				// Offsets are mirrored by facing. Facing left with xOffset 42 puts the child 42
				// pixels to the left of this sprite, and facing right puts it 42 pixels to the
				// right.
				if (左右) {
					GameState.mapItems[slot].xPos = xPos - (xOffset << 8);
				} else {
					GameState.mapItems[slot].xPos = xPos + (xOffset << 8);
				}
				GameState.mapItems[slot].yPos = (yPos + (yOffset << 8));
				GameState.mapItems[slot].vertSpeed = vertSpeed;
				if(扩展参数是否有效)
				{
					GameState.mapItems[slot].spawnOffX = xOffset;
					GameState.mapItems[slot].spawnOffY = yOffset;
				}
				else
				{
					GameState.mapItems[slot].spawnOffX = 0;
					GameState.mapItems[slot].spawnOffY = 0;
				}
				GameState.mapItems[slot].ownerIndex = ownerIndex;
				GameState.mapItems[slot].groupId = groupId;
				GameState.mapItems[slot].ownerFlag = ownerFlag;
				GameState.mapItems[slot].power = power;
				GameState.mapItems[slot].setTypeAndState(type, state);
				GameState.mapItems[slot].groupIndex = groupIndex;
				// Both the cursor reset and the spawned mark happen only on this successful path.
				spawnSearchA = 0;
				spawned = 1;
			}
		}
		return slot;
	}
	
	/**
	 * Forwards to spawnFromPoolC. spawnFromPoolC recurses through this method, so both share the
	 * spawnSearchB cursor.
	 */
	public final int spawnFromPoolB(int spId,boolean 扩展参数是否有效,
			int type,int state,int groupIndex,boolean 左右,int xOffset,int yOffset)
	{
		return spawnFromPoolC(spId, 扩展参数是否有效, 
				type, state, groupIndex, 
				左右, xOffset, yOffset);
	}
	
	/**
	 * Pool C spawn like pool A, but the slot's index, flags, owner and team are copied even for an
	 * absolute (negative spId) placement. It returns -1 when the pool is exhausted.
	 */
	final int spawnFromPoolC(int spId,boolean 扩展参数是否有效,
			int type,int state,int groupIndex,boolean 左右,int xOffset,int yOffset)
	{
		int slot = ScriptController.poolCStart+spawnSearchB;
		if(slot>=ScriptController.poolCEnd)
		{
			spawnSearchB = 0;
			return -1;
		}
		else if(GameState.mapItems[slot].flags[3])
		{
			spawnSearchB++;
			return spawnFromPoolB(spId, 扩展参数是否有效, 
				type, state, groupIndex, 左右, xOffset, yOffset);
		}
		else
		{
			if(扩展参数是否有效)
			{
				GameState.mapItems[slot].linkedIndex = spId;
			}
			else
			{
				GameState.mapItems[slot].linkedIndex = -1;
			}
			if(spId<0)
			{
				GameState.mapItems[slot].flags[0] = 左右;
				GameState.mapItems[slot].xPos = xOffset<<8;
				GameState.mapItems[slot].yPos = yOffset<<8;
			}
			else
			{
				GameState.mapItems[slot].flags[0] = 左右;//面向
				if (左右) {
					GameState.mapItems[slot].xPos = xPos - (xOffset << 8);
				} else {
					GameState.mapItems[slot].xPos = xPos + (xOffset << 8);
				}
				GameState.mapItems[slot].yPos = (yPos + (yOffset << 8));
			}
			GameState.mapItems[slot].spriteIndex = slot;
			GameState.mapItems[slot].flags[1] = flags[1];
			GameState.mapItems[slot].flags[2] = flags[2];
			GameState.mapItems[slot].flags[3] = flags[3];//有效
			if(扩展参数是否有效)
			{
				GameState.mapItems[slot].spawnOffX = xOffset;
				GameState.mapItems[slot].spawnOffY = yOffset;
			}
			else
			{
				GameState.mapItems[slot].spawnOffX = 0;
				GameState.mapItems[slot].spawnOffY = 0;
			}
			GameState.mapItems[slot].ownerIndex = ownerIndex;
			GameState.mapItems[slot].vertSpeed = vertSpeed;
			GameState.mapItems[slot].groupId = groupId;
			GameState.mapItems[slot].ownerFlag = ownerFlag;
			// A child of the player slot takes the player's level as its power instead of the
			// player's power field.
			if(spriteIndex==0)
			{
				GameState.mapItems[slot].power = PlayerStats.getLevel(0);
			}
			else
			{
				GameState.mapItems[slot].power = power;
			}
			// A reused slot keeps the hit points of its previous occupant; values at or below zero
			// are raised to 1.
			if(GameState.mapItems[slot].hitPoints<=0)
			{
				GameState.mapItems[slot].hitPoints = 1;
			}
			GameState.mapItems[slot].setTypeAndState(type, state);
			GameState.mapItems[slot].groupIndex = groupIndex;
			spawnSearchB = 0;
			spawned = 1;
		}
		return slot;
	}
	
	private int spawnAtPos(int spId,int type,int state)
	{
		return spawnMinimal(spId, false, type, state, false, 0, 0);
	}

	final int spawnDirect(int spId,int type,int state,boolean 左右,int xOffset,int yOffset)
	{
		return spawnMinimal(spId, false, type, state, 左右, xOffset, yOffset);
	}
	
	/**
	 * Spawns into the minimal pool. Unlike the other pools it never fails: when the cursor passes
	 * the end, it goes back to the first slot and frees it for reuse, even if that slot is still
	 * active.
	 */
	final int spawnMinimal(int spId,boolean 扩展参数是否有效,
			int type,int state,boolean 左右,int xOffset,int yOffset)
	{
		int slot = ScriptController.minimalPoolStart+spawnSearchC;
		//池满时从头复用
		if(slot>=ScriptController.minimalPoolEnd)
		{
			spawnSearchC = 0;
			slot = ScriptController.minimalPoolStart+spawnSearchC;
			GameState.mapItems[slot].flags[3] = false;
		}
		
		// An occupied slot moves the cursor and recurses. After a wrap, the first slot has just
		// been freed, so the search stops there.
		if(GameState.mapItems[slot].flags[3])
		{
			spawnSearchC++;
			return spawnMinimal(spId, 扩展参数是否有效, 
				type, state, 左右, xOffset, yOffset);
		}
		else
		{
			if(扩展参数是否有效)
			{
				GameState.mapItems[slot].linkedIndex = spId;
			}
			else
			{
				GameState.mapItems[slot].linkedIndex = -1;
			}
			GameState.mapItems[slot].spriteIndex = slot;
			if(spId<0)
			{
				GameState.mapItems[slot].flags[0] = 左右;
				GameState.mapItems[slot].xPos = xOffset<<8;
				GameState.mapItems[slot].yPos = (yOffset<<8) + 1;
				GameState.mapItems[slot].vertSpeed = 0;
			}
			else
			{
				GameState.mapItems[slot].flags[0] = 左右;//面向
				if (左右) {
					GameState.mapItems[slot].xPos = xPos - (xOffset << 8);
				} else {
					GameState.mapItems[slot].xPos = xPos + (xOffset << 8);
				}
				GameState.mapItems[slot].yPos = (yPos + (yOffset << 8));
				GameState.mapItems[slot].vertSpeed = vertSpeed;
			}
			if(扩展参数是否有效)
			{
				GameState.mapItems[slot].spawnOffX = xOffset;
				GameState.mapItems[slot].spawnOffY = yOffset;
			}
			else
			{
				GameState.mapItems[slot].spawnOffX = 0;
				GameState.mapItems[slot].spawnOffY = 0;
			}
			// Minimal-pool sprites always get group index 100, whatever the caller uses.
			GameState.mapItems[slot].groupIndex = 100;
			GameState.mapItems[slot].ownerIndex = ownerIndex;
			GameState.mapItems[slot].flags[0] = 左右;//面向
			GameState.mapItems[slot].flags[2] = flags[2];
			GameState.mapItems[slot].flags[3] = flags[3];//有效
			GameState.mapItems[slot].power = power;
			GameState.mapItems[slot].groupId = groupId;
			GameState.mapItems[slot].ownerFlag = ownerFlag;
			GameState.mapItems[slot].guarded = guarded;
			GameState.mapItems[slot].setTypeAndState(type, state);
			spawnSearchC = 0;
			spawned = 1;
		}
		return slot;
	}
	
	/**
	 * Spawns a copy at this sprite's exact position in the clone pool. It returns -1 when the pool
	 * is full; spawnDrop and spawnItemDrop then give up.
	 */
	private int spawnClone(int spId,int type,int state,boolean 左右)
	{
		int slot = ScriptController.clonePoolStart+spawnSearchD;
		if(slot>=ScriptController.clonePoolStart+ScriptController.clonePoolSize)
		{
			spawnSearchD = 0;
			return -1;
		}
		if(GameState.mapItems[slot].flags[3])
		{
			spawnSearchD++;
			return spawnClone(spId, type, state, 左右);
		}
		else
		{
			GameState.mapItems[slot].linkedIndex = -1;
			GameState.mapItems[slot].flags[1] = flags[1];
			GameState.mapItems[slot].xPos = xPos;
			GameState.mapItems[slot].yPos = yPos;
			GameState.mapItems[slot].groupIndex = 100;
			GameState.mapItems[slot].flags[0] = 左右;//面向
			GameState.mapItems[slot].flags[2] = flags[2];
			GameState.mapItems[slot].flags[3] = flags[3];//有效
			GameState.mapItems[slot].power = power;
			GameState.mapItems[slot].groupId = groupId;
			GameState.mapItems[slot].ownerFlag = ownerFlag;
			GameState.mapItems[slot].guarded = guarded;
			GameState.mapItems[slot].setTypeAndState(type, state);
			spawnSearchD = 0;
			spawned = 1;
		}
		return slot;
	}
	
	/**
	 * Starts the death sequence by switching to state 17, whose handlers call spawnBurst when the
	 * animation ends (updateTypeD turns type 70's state 17 into its state 32 phase instead). It
	 * adds a type 34 effect in state 2, 3 or 4.
	 */
	private void spawnChildren()
	{
		changeState(17, true);
		spawnSimple(this.spriteIndex,true,34,SpriteDraw.randomInt(3)+2);
		// Type 70 refills to full health and places two state 26 copies of itself 100 pixels to
		// either side, mirrored by facing.
		if(this.type==70)
		{
			hitPoints = maxHitPoints;
			spawnFromPoolC(this.spriteIndex, false, 
					70, 26, this.groupIndex, this.flags[0], 100, 0);
			spawnFromPoolC(this.spriteIndex, false, 
					70, 26, this.groupIndex, this.flags[0], -100, 0);
		}
	}
	
	private void spawnBurst()
	{
		Sprite myActor = GameState.mapItems[this.spriteIndex];
		for(int i=ScriptController.sceneActorStart;i<ScriptController.sceneActorEnd;i++)
		{
			Sprite target = GameState.mapItems[i];
			
			if(!target.flags[3])
			{
				continue;
			}
			
			if (this.spriteIndex == target.spriteIndex) {
				continue;
			}
		}
		// Death payout by type. Both groups check kills and roll drops through the shared
		// managers, then free the slot by clearing flags[3].
		switch(type)
		{
			//敌人
			case 9:
			case 16:
			case 17:
			case 18:
			case 41:
			{
				unnamed.GameContext.checkMonsterKill(myActor);
				SaveManager.rollDrops(myActor);
				dropLoot(SaveManager.rollLootAmount(power));
				// Long-range sprites give half their power as experience. Others use a rate from
				// the player's level against power: more than 5 above gives 1, more than 5 below
				// gives 10, otherwise 3, and the rate is doubled. Level 12 against power 10 gives
				// 3 * 2 = 6.
				int expM;
				if(longRange)
				{
					expM = power/2;
				}
				else
				{
					int rate;
					if(PlayerStats.getLevel(0)>(power+5))
					{
						rate = 1;
					}
					else if(PlayerStats.getLevel(0)<(power-5))
					{
						rate = 10;
					}
					else
					{
						rate = 3;
					}
					expM = rate<<1;
				}
				// The experience is passed to a soul effect 50 pixels above the sprite instead of
				// being added here.
				SoulEffect.spawn(0, xPos>>8, (yPos>>8)-50, expM, 1, 0, 0);
				flags[3] = false;
				return;
			}
			case 20:
			case 29:
			case 70:
			case 71:
			case 72:
			{
				unnamed.GameContext.checkMonsterKill(myActor);
				SaveManager.rollDrops(myActor);
				// Here the rate is 1 when the player is more than 20 levels above power, 10 when
				// more than 5 below, otherwise 3. For example, power 30 and level 52 give 1.
				int expM;
				if(PlayerStats.getLevel(0)>(power+20))
				{
					expM = 1;
				}
				else if(PlayerStats.getLevel(0)<(power-5))
				{
					expM = 10;
				}
				else
				{
					expM = 3;
				}
				// Spawns a type 83 sprite in state 3 one pixel below this one in pool A, then adds
				// the experience directly.
				spawnFromPoolA(this.spriteIndex, 
						false, 83, 3, 
						100, false, 0, -1, power);
				PlayerStats.gainExp(0, expM);
				flags[3] = false;
			}
			break;
			default:
			break;
		}
	}
	
	/**
	 * Runs one tick of logic. It returns false when the slot is free, has no frame, the game menu
	 * is open, or a distant map sprite is culled, and true otherwise. The order is script
	 * handling, culling, timers, updateTypeChange, and then either the per-type logic or
	 * checkInteract(false).
	 */
	boolean update()
	{
		if (!this.flags[3]) //存在
		{
			return false;
		}
		if (this.frame == -1)
		{
			return false;
		}
		if (MainScreen.gameMenuOpen)
		{
			return false;
		}
		
		// While a script runs, every type except 4, 6, 8 and 32 follows script commands here
		// instead of its own logic.
		if(isInGameMode())
		{
			// Type 83 keeps its own handler during scripts, and type 34 effects still free
			// themselves when their animation ends.
			if(type==83)
			{
				updateTypeA();
			}
			else if (this.type == 34) {
				if (this.frameDone) {
					this.flags[3] = false;
				}
			}
			// Acceleration is added here only when not waiting. A waiting sprite falls through to
			// the block below, which adds it instead, so it is added once per tick either way.
			if(!scriptWaiting)
			{
				this.velX += deltaX;
				this.velY += deltaY;
			}
			// Without a script row, a scripted sprite does nothing more this tick unless it is
			// waiting on a trigger.
			if(scriptIndex<0)
			{
				if(!scriptWaiting)
				{
					return true;
				}
			}
			else
			{
				// Command 6 ends when the current animation finishes; command 7 ends on reaching
				// targetX, and command 8 on reaching targetY.
				if(GameState.scriptLines[scriptIndex][0] == 6)
				{
					followParent();

					if (this.frameDone) {
						GameState.scriptLines[scriptIndex][7] = 99;
						scriptIndex = -1;
					}
				}
				else if (GameState.scriptLines[scriptIndex][0] == 7) 
				{
					followParent();
					
					// The target counts as reached within one tick of |velX|. With velX 512 and
					// targetX 100, any xPos from 25088 to 26112 snaps to 25600. States 4 to 7 then
					// drop back to 0 to 3.
					if (this.xPos >= (targetX << 8) 
							- Math.abs(this.velX) 
							&& this.xPos <= (targetX << 8) 
							+ Math.abs(this.velX))
					{
						this.xPos = (targetX << 8);
						if (state >= 4 && state <= 7) {
							changeState(state-4, true);
						}
						GameState.scriptLines[scriptIndex][7] = 99;
						scriptIndex = -1;
					}
				}
				else if (GameState.scriptLines[scriptIndex][0] == 8) 
				{
					followParent();

					if (this.yPos >= (targetY << 8) 
							- Math.abs(this.velY) && this.yPos <= (targetY << 8) 
							+ Math.abs(this.velY)) 
					{
						this.yPos = (targetY << 8);
						if (state >= 4 && state <= 7) {
							changeState(state-4, true);
						}
						GameState.scriptLines[scriptIndex][7] = 99;
						scriptIndex = -1;
					}
				}
				else if(GameState.scriptLines[scriptIndex][0] == 41)
				{
					// Command 41 removes the sprite when its animation finishes and resets the
					// shared action set of type 23.
					followParent();

					if (this.frameDone) {
						GameState.scriptLines[scriptIndex][7] = 99;
						this.flags[3] = false;
						scriptIndex = -1;
						GameState.enemies[23].reset();
					}
				}
				if(!scriptWaiting)
				{
					return true;
				}
			}
		}
		// A map-range sprite that has not spawned anything is culled when not near the screen.
		// Type 21 and the listed types in state 17 are excluded, so dying animations still finish
		// while off screen.
		if(spriteIndex>=ScriptController.mapSpriteStart
			&&spriteIndex<ScriptController.mapSpriteEnd)
		{
			if(spawned!=1
				&&!(type==9&&state==17)
				&&!(type==16&&state==17)
				&&!(type==17&&state==17)
				&&!(type==18&&state==17)
				&&!(type==20&&state==17)
				&&!(type==29&&state==17)
				&&!(type==70&&state==17)
				&&!(type==72&&state==17)
				&&!(type==77&&state==17)
				&&!(type==78&&state==17)
				&&type!=21)
			{
				if(!SpriteManager.isNearScreen(this))
				{
					return false;
				}
			}
		}
		// cooldown limits how often this sprite can be hit, counting down one tick per update.
		if(this.cooldown>0)
		{
			this.cooldown--;
		}
		
		if (this.invulnTimer > 0) {
			this.invulnTimer--;
		}

		// Runs before the per-type logic, so a type or state change made last tick can release a
		// waiting script this tick.
		updateTypeChange();
		
		// Sprites in SpriteManager's set, and stunned sprites, skip movement and per-type logic;
		// they go to the else branch, where checkInteract(false) still lets them be hit without a
		// hit-reaction state.
		if(!SpriteManager.containsId(this.spriteIndex)
		&&!this.stunned)
		{
			// Ghosts never move; only the handlers for types 6 and 64 run for them.
			if(this.ghost)
			{
				switch(type)
				{
					case 6:
						this.updateSide();
						break;
					case 64:
						this.updateLinked();
						break;
					default:
						break;
				}
				return true;
			}
			this.velX += this.deltaX;
			this.velY += this.deltaY;
			// Either snaps to the parent or applies velocity and tile collision through moveStep.
			followParent();
			switch (this.type) 
			{
				default:
				break;
				
				// One-shot effect types free their slot and drop the parent link once the
				// animation has played through.
				case 3:
				case 4:
				case 8:
				case 23:
				case 34:
				case 35:
				case 76:
					if (frameDone) 
					{
						this.flags[3] = false;
						linkedIndex = -1;
					}
					break;
				
				case 6:
					this.updateSide();
					break;

				// Type 7 items fall in an even state. On landing (vertSpeed at or above 0) they
				// switch to the odd state for their item type and stop all motion.
				case 7:
					if (this.state % 2 == 0)
					{
						if (this.vertSpeed >= 0)
						{
							this.savedX = this.velX;
							this.savedY = this.velY;
							this.changeState((ItemData.getType(this.spawnData[0])<<1)+1, true);
							this.velX = this.savedX;
							this.velY = this.savedY;
							this.velX = 0;
							this.velY = 0;
							this.deltaX = 0;
							this.deltaY = 0;
							this.vertSpeed = 0;
						}
						break;
					}
					// In the odd state, an item is collected when the shop flow finishes or when
					// the player touches it; otherwise it waits animTimeout ticks (180) and then
					// disappears.
					if(ShopFlow.finished)
					{
						MainScreen.addEffect((this.xPos >> 8) 
								- GameState.viewLeft, 
								(this.yPos >> 8) - GameState.viewTop-50, 
								this.spawnData[0], this.spawnData[1],
								this.spawnData[2], this.spawnData[3],
								this.spawnData[4]);
						this.spawnData = null;
						this.actionArgs[1] = 0;
						this.flags[3] = false;
						break;
					}
					if (this.isHitBy()) 
					{
						MainScreen.addEffect((this.xPos >> 8) 
								- GameState.viewLeft, 
								(this.yPos >> 8) - GameState.viewTop-50, 
								this.spawnData[0], this.spawnData[1],
								this.spawnData[2], this.spawnData[3],
								this.spawnData[4]);
						this.spawnData = null;
						this.actionArgs[1] = 0;
						this.flags[3] = false;
						break;
					}
					if (this.actionArgs[1] < this.animTimeout) {
						this.actionArgs[1]++;
						break;
					}
					if (this.actionArgs[1] >= this.animTimeout) 
					{
						this.actionArgs[1] = 0;
						this.flags[3] = false;
					}
					break;
				//敌人
				case 9:
				case 17:
				case 18:
				case 41:
				{
					// A new roll each tick, used by the inRandRange chain below.
					this.randRoll = SpriteDraw.randomInt(100);
					// Pixels from the sprite to the screen edge it faces. For example, facing
					// right with view columns 0 to 240 and the sprite at 100 gives 140. This
					// distance is the horizontal range of isNearFacing.
					int edgeAhead = this.flags[0] ? (this.xPos >> 8) 
							- GameState.viewLeft : //左
							(GameState.viewLeft + MainScreen.screenWidth) - (this.xPos >> 8);//右
					// First lets this sprite's attack hit the player, then checks whether anything
					// hit this sprite. When it was hit, only the alert roll runs and the state
					// machine waits for the next tick.
					this.tryFindTarget();
					if (this.checkInteract(true)) 
					{
						this.rollAlert();
						break;
					}
					// May switch to state 13 when the alert flag was set; the result is not used.
					this.hasReacted(13);
					Sprite targetActor = GameState.mapItems[0];
					
					switch (this.state)
					{
						default:
						break;
						
						// Idle: once the idle animation has finished and the player is within
						// edgeAhead pixels (faced) or 180 pixels (not faced) horizontally and 600
						// pixels vertically, turn to face the player. Then attack or wander when
						// within 65 pixels, otherwise chase or switch to state 3 or 4. Each
						// inRandRange test uses a new roll, so the second branch fires 30 percent
						// of the remaining cases, not 30 percent overall.
						case 0:
							if (this.frameDone 
									&& (isNearFacing(targetActor, edgeAhead, 200) 
									|| isNearNotFacing(targetActor, 180, 200))) 
							{
								if (!isTargetBehind(targetActor)) 
								{
									this.setFacing(!this.flags[0]);
								}
								if (isNearPlayer(65, 10)) 
								{
									if (this.state == 0) 
									{
										if (inRandRange(0, 15)) {
											changeState(14, true);
										}
										else if (inRandRange(40, 70)) {
											setIdle();
										}
									}
									else if (inRandRange(0, 25)) {
										changeState(14, true);
									}
									else if (inRandRange(40, 70)) {
										setIdle();
									}
								}
								else if (inRandRange(0, 40)) {
									moveAwayFrom(targetActor, 65);
								}
								else if (inRandRange(70, 80)) {
									changeState(3, true);
								}
								else if (inRandRange(80, 90)) {
									changeState(4, true);
								}
								else {
									inRandRange(90, 100);
								}
							}
						break;
						
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						{
							// Walking states: during a wander, return to idle when its time is up,
							// or choose a new wander when blocked. Otherwise attack when close,
							// choose a new wander when blocked, or chase. The blocked test calls
							// canMoveY up and down before checking the state, so both probes run
							// and may move yPos even in horizontal states.
							if(walking)
							{
								if(tickTimeout())
								{
									this.changeState(0, true);
									walking = false;
								}
								else if((this.isAtEdge()
								&&(this.state==1||this.state==2||this.state == 5))//横
								||(this.canMoveY(-1, true)
										||this.canMoveY(1, true))
										&&(this.state==3||this.state==4||this.state == 6||this.state == 7))//竖
								{
									this.setIdle();
								}
							}
							else
							{
								if (isNearPlayer(65, 10)) {
									//攻击
									if (inRandRange(0, 25)) {
										this.changeState(14, true);
									}
									else if (inRandRange(40, 70)) {
										this.setIdle();
									}
								}
								else if((this.isAtEdge()
								&&(this.state==1||this.state==2||this.state == 5))//横
								||(this.canMoveY(-1, true)
										||this.canMoveY(1, true))
										&&(this.state==3||this.state==4||this.state == 6||this.state == 7))//竖
								{
									this.setIdle();
								}
								else {
									//追击
									moveAwayFrom(targetActor, 65);
								}
							}
						}
						break;
						
						// Hit reaction: when it ends, an airborne sprite falls (state 10,
						// fallSpeed 2). A grounded one returns to idle, and if its health is gone,
						// starts dying through spawnChildren.
						case 8:
							if (this.frameDone) 
							{
								if(this.vertSpeed!=0)
								{
									this.changeState(10, true);
									this.fallSpeed = 2;
									this.gravity = 1;
								}
								else
								{
									this.changeState(0, true);
									if (this.hitPoints <= 0) {
										this.spawnChildren();
									}
								}
							}
						break;
						
						// Knocked up: falls with fallSpeed 5, which pulls it down faster than the
						// fallSpeed 2 used after a normal hit.
						case 9:
							if (this.frameDone) 
							{
								this.changeState(10, true);
								this.fallSpeed = 5;
								this.gravity = 1;
							}
						break;
						// Falling ends when vertSpeed reaches 0. Getting up (state 12) follows,
						// and death starts there if health is gone.
						case 10:
							if (this.vertSpeed>=0) 
							{
								this.vertSpeed = 0;
								this.changeState(12, true);
								if (this.hitPoints <= 0) {
									this.spawnChildren();
								}
							}
						break;
						// Slide: counts ticks spent on the ground, and the eleventh ends the
						// slide. Going off screen or reaching a wall in the direction of velX also
						// ends it early. Each ending goes to a fall with a screen shake.
						case 11:
							if (this.vertSpeed==0)
							{
								this.wanderCount++;
								if(this.wanderCount>10)
								{
									this.wanderCount = 0;
									this.changeState(10, true);
									this.fallSpeed = 2;
									this.gravity = 1;
									DialogRenderer.setShake(1, 1);
								}
								else if (this.isOffScreenX()
										||isWallAhead(this.velX<0))
								{
									this.wanderCount = 0;
									this.changeState(10, true);
									this.fallSpeed = 2;
									this.gravity = 1;
									DialogRenderer.setShake(1, 1);
								}
							}
							else if (this.isOffScreenX()
									||isWallAhead(this.velX<0))
							{
								this.wanderCount = 0;
								this.changeState(10, true);
								this.fallSpeed = 2;
								this.gravity = 1;
								DialogRenderer.setShake(1, 1);
							}
						break;
						
						case 12:
							if (this.frameDone) 
							{
								this.changeState(0, true);
							}
						break;
						
						case 13:
							if (this.frameDone) 
							{
								this.setIdle();
							}
						break;
						
						case 14:
							if (this.frameDone) 
							{
								this.changeState(15, true);
							}
						break;
						
						case 15:
							if (this.frameDone) 
							{
								this.changeState(16, true);
							}
						break;
						
						case 16:
							if (this.frameDone) 
							{
								this.setIdle();
							}
						break;
						//死去
						case 17:
							if (this.frameDone) 
							{
								this.spawnBurst();
							}
						break;
						
						case 18:
							this.stopped = false;
						break;
						// Revive: at the end of the animation, health is set to half the maximum,
						// SpriteManager is told to follow the hero again and its pending list is
						// cleared, and the sprite starts wandering as a non-ghost.
						case 19:
							if (this.frameDone) 
							{
								this.hitPoints = this.maxHitPoints/2;
								SpriteManager.followHero();
								SpriteManager.clearPending();
								this.setIdle();
								this.ghost = false;
							}
						break;
					}
				}
				break;
				// Type 16 uses the same state machine with wider ranges: 350 pixels to notice and
				// 300 to attack. When its state 15 ends, it fires a type 42 projectile 42 pixels
				// ahead.
				case 16:
				{
					this.randRoll = SpriteDraw.randomInt(100);
					int edgeAhead = this.flags[0] ? (this.xPos >> 8) 
							- GameState.viewLeft : //左
							(GameState.viewLeft + MainScreen.screenWidth) - (this.xPos >> 8);//右
					this.tryFindTarget();
					if (this.checkInteract(true)) 
					{
						this.rollAlert();
						break;
					}
					this.hasReacted(13);
					Sprite targetActor = GameState.mapItems[0];
					
					switch (this.state)
					{
						default:
						break;
						
						case 0:
							if (this.frameDone 
									&& (isNearFacing(targetActor, edgeAhead, 350) 
									|| isNearNotFacing(targetActor, 180, 350))) 
							{
								if (!isTargetBehind(targetActor)) 
								{
									this.setFacing(!this.flags[0]);
								}
								if (isNearPlayer(300, 10)) 
								{
									if (this.state == 0) 
									{
										if (inRandRange(0, 15)) {
											changeState(14, true);
										}
										else if (inRandRange(40, 70)) {
											setIdle();
										}
									}
									else if (inRandRange(0, 25)) {
										changeState(14, true);
									}
									else if (inRandRange(40, 70)) {
										setIdle();
									}
								}
								else if (inRandRange(0, 40)) {
									moveAwayFrom(targetActor, 300);
								}
								else if (inRandRange(70, 80)) {
									changeState(3, true);
								}
								else if (inRandRange(80, 90)) {
									changeState(4, true);
								}
								else {
									inRandRange(90, 100);
								}
							}
						break;
						
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						{
							if(walking)
							{
								if(tickTimeout())
								{
									this.changeState(0, true);
									walking = false;
								}
								else if((this.isAtEdge()
								&&(this.state==1||this.state==2||this.state == 5))//横
								||(this.canMoveY(-1, true)
										||this.canMoveY(1, true))
										&&(this.state==3||this.state==4||this.state == 6||this.state == 7))//竖
								{
									this.setIdle();
								}
							}
							else
							{
								if (isNearPlayer(300, 10)) {
									//攻击
									if (inRandRange(0, 25)) {
										this.changeState(14, true);
									}
									else if (inRandRange(40, 70)) {
										this.setIdle();
									}
								}
								else if((this.isAtEdge()
								&&(this.state==1||this.state==2||this.state == 5))//横
								||(this.canMoveY(-1, true)
										||this.canMoveY(1, true))
										&&(this.state==3||this.state==4||this.state == 6||this.state == 7))//竖
								{
									this.setIdle();
								}
								else {
									//追击
									moveAwayFrom(targetActor, 300);
								}
							}
						}
						break;
						
						case 8:
							if (this.frameDone) 
							{
								if(this.vertSpeed!=0)
								{
									this.changeState(10, true);
									this.fallSpeed = 2;
									this.gravity = 1;
								}
								else
								{
									this.changeState(0, true);
									if (this.hitPoints <= 0) {
										this.spawnChildren();
									}
								}
							}
						break;
						
						case 9:
							if (this.frameDone) 
							{
								this.changeState(10, true);
								this.fallSpeed = 5;
								this.gravity = 1;
							}
						break;
						case 10:
							if (this.vertSpeed>=0) 
							{
								this.vertSpeed = 0;
								this.changeState(12, true);
								if (this.hitPoints <= 0) {
									this.spawnChildren();
								}
							}
						break;
						case 11:
							if (this.vertSpeed==0)
							{
								this.wanderCount++;
								if(this.wanderCount>10)
								{
									this.wanderCount = 0;
									this.changeState(10, true);
									this.fallSpeed = 2;
									this.gravity = 1;
									DialogRenderer.setShake(1, 1);
								}
								else if (this.isOffScreenX()
										||isWallAhead(this.velX<0))
								{
									this.wanderCount = 0;
									this.changeState(10, true);
									this.fallSpeed = 2;
									this.gravity = 1;
									DialogRenderer.setShake(1, 1);
								}
							}
							else if (this.isOffScreenX()
									||isWallAhead(this.velX<0))
							{
								this.wanderCount = 0;
								this.changeState(10, true);
								this.fallSpeed = 2;
								this.gravity = 1;
								DialogRenderer.setShake(1, 1);
							}
						break;
						
						case 12:
							if (this.frameDone) 
							{
								this.changeState(0, true);
							}
						break;
						
						case 13:
							if (this.frameDone) 
							{
								this.setIdle();
							}
						break;
						
						case 14:
							if (this.frameDone) 
							{
								this.changeState(15, true);
							}
						break;
						
						case 15:
							if (this.frameDone) 
							{
								this.changeState(16, true);
								this.spawnFromPoolC(this.spriteIndex, false, 
										42, 0, this.groupIndex, this.flags[0], 42, 0);
							}
						break;
						
						case 16:
							if (this.frameDone) 
							{
								this.setIdle();
							}
						break;
						//死去
						case 17:
							if (this.frameDone) 
							{
								this.spawnBurst();
							}
						break;
						
						case 18:
							this.stopped = false;
						break;
						case 19:
							if (this.frameDone) 
							{
								this.hitPoints = this.maxHitPoints/2;
								SpriteManager.followHero();
								SpriteManager.clearPending();
								this.setIdle();
								this.ghost = false;
							}
						break;
					}
				}
				break;
				// Type 20 has three attacks. attackType 0 uses range 110 and state 14, 1 uses
				// range 300 and state 21, and 2 keeps 65 and uses state 26. After each close-range
				// decision it chooses the next type: 50 percent 0, then 25 percent of the rest 1,
				// and the remainder 2.
				case 20:
				{
					this.randRoll = SpriteDraw.randomInt(100);
					int attackRange = 65;
					int edgeAhead = this.flags[0] ? (this.xPos >> 8) 
							- GameState.viewLeft : //左
							(GameState.viewLeft + MainScreen.screenWidth) - (this.xPos >> 8);//右
					switch(this.attackType)
					{
						case 0:
							attackRange = 110;
						break;
						case 1:
							attackRange = 300;
						break;
						default:
						break;
					}
					this.tryFindTarget();
					if (this.checkInteract(true)) 
					{
						this.rollAlert();
						break;
					}
					this.hasReacted(13);
					Sprite targetActor = GameState.mapItems[0];
					
					switch (this.state)
					{
						default:
						break;
						
						case 0:
							if (this.frameDone 
									&& (isNearFacing(targetActor, edgeAhead, 360) 
									|| isNearNotFacing(targetActor, 360, 360))) 
							{
								if (!isTargetBehind(targetActor)) 
								{
									this.setFacing(!this.flags[0]);
								}
								if (isNearPlayer(attackRange, 10)) 
								{
									if (inRandRange(0, 25)) {
										if(this.attackType==0)
										{
											this.changeState(14, true);
										}
										else if(this.attackType==1)
										{
											this.changeState(21, true);
										}
										else
										{
											this.changeState(26, true);
										}
									}
									else if (inRandRange(40, 70)) {
										setIdle();
									}
									if(inRandRange(0, 50))
									{
										this.attackType = 0;
									}
									else if(inRandRange(50, 75))
									{
										this.attackType = 1;
									}
									else
									{
										this.attackType = 2;
									}
								}
								else if (inRandRange(0, 40)) {
									moveAwayFrom(targetActor, attackRange);
								}
								else if (inRandRange(70, 80)) {
									changeState(3, true);
								}
								else if (inRandRange(80, 90)) {
									changeState(4, true);
								}
								else {
									inRandRange(90, 100);
								}
							}
						break;
						
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						{
							// Every tick in a walking state requests a light screen shake, unless
							// one is already running.
							DialogRenderer.setShakeIfIdle(1, 1, false);
							if(walking)
							{
								if(tickTimeout())
								{
									this.changeState(0, true);
									walking = false;
								}
								else if((this.isAtEdge()
								&&(this.state==1||this.state==2||this.state == 5))//横
								||(this.canMoveY(-1, true)
										||this.canMoveY(1, true))
										&&(this.state==3||this.state==4||this.state == 6||this.state == 7))//竖
								{
									this.setIdle();
								}
							}
							else
							{
								if (isNearPlayer(attackRange, 10)) {
									//攻击
									if (inRandRange(0, 25)) {
										if(this.attackType==0)
										{
											this.changeState(14, true);
										}
										else if(this.attackType==1)
										{
											this.changeState(21, true);
										}
										else
										{
											this.changeState(26, true);
										}
									}
									else if (inRandRange(40, 70)) {
										this.setIdle();
									}
									if(inRandRange(0, 50))
									{
										this.attackType = 0;
									}
									else if(inRandRange(50, 75))
									{
										this.attackType = 1;
									}
									else
									{
										this.attackType = 2;
									}
								}
								else if((this.isAtEdge()
								&&(this.state==1||this.state==2||this.state == 5))//横
								||(this.canMoveY(-1, true)
										||this.canMoveY(1, true))
										&&(this.state==3||this.state==4||this.state == 6||this.state == 7))//竖
								{
									this.setIdle();
								}
								else {
									// Out of attack range, it may start state 26 (10 percent) or
									// state 21 (10 percent of the rest) instead of chasing.
									if(inRandRange(0, 10))
									{
										this.changeState(26, true);
									}
									else if(inRandRange(10, 20))
									{
										this.changeState(21, true);
									}
									else
									{
										moveAwayFrom(targetActor, attackRange);
									}
								}
							}
						}
						break;
						
						case 8:
							if (this.frameDone) 
							{
								if(this.vertSpeed!=0)
								{
									this.changeState(10, true);
									this.fallSpeed = 2;
									this.gravity = 1;
								}
								else
								{
									// After a hit on the ground, a surviving type 20
									// counterattacks with state 14 in 25 percent of cases.
									this.changeState(0, true);
									if (this.hitPoints <= 0) {
										this.spawnChildren();
									}
									else if(inRandRange(25, 50))
									{
										this.changeState(14, true);
									}
								}
							}
						break;
						
						case 9:
							if (this.frameDone) 
							{
								this.changeState(10, true);
								this.fallSpeed = 2;
								this.gravity = 1;
							}
						break;
						case 10:
							if (this.vertSpeed>=0) 
							{
								this.vertSpeed = 0;
								this.changeState(12, true);
								if (this.hitPoints <= 0) {
									this.spawnChildren();
								}
							}
						break;
						case 11:
							if (this.vertSpeed==0)
							{
								this.wanderCount++;
								if(this.wanderCount>10)
								{
									this.wanderCount = 0;
									this.changeState(10, true);
									this.fallSpeed = 2;
									this.gravity = 1;
									DialogRenderer.setShake(1, 1);
								}
								else if (this.isOffScreenX()
										||isWallAhead(this.velX<0))
								{
									this.wanderCount = 0;
									this.changeState(10, true);
									this.fallSpeed = 2;
									this.gravity = 1;
									DialogRenderer.setShake(1, 1);
								}
							}
							else if (this.isOffScreenX()
									||isWallAhead(this.velX<0))
							{
								this.wanderCount = 0;
								this.changeState(10, true);
								this.fallSpeed = 2;
								this.gravity = 1;
								DialogRenderer.setShake(1, 1);
							}
						break;
						
						case 12:
							if (this.frameDone) 
							{
								// The chance to return to plain idle equals the health percentage:
								// hitPoints * 100 / (max / 100) / 100, so 1500 of 2000 gives
								// 150000 / 20 / 100 = 75. Otherwise one of the attack states
								// follows.
								if (inRandRange(0, this.hitPoints*100
										/(maxHitPoints/100)/100)) {
									this.changeState(0, true);
								}
								else if (inRandRange(0, 25)) {
									this.changeState(26, true);
								}
								else if (!inRandRange(25, 50)) {
									if (inRandRange(50, 75)) {
										this.changeState(14, true);
									}
									else if (inRandRange(75, 100)) {
										this.changeState(21, true);
									}
								}
							}
						break;
						
						case 13:
							if (this.frameDone) 
							{
								this.setIdle();
							}
						break;
						
						case 14:
							if (this.frameDone) 
							{
								this.changeState(15, true);
								DialogRenderer.setShakeIfIdle(5, 5, false);
								this.attackTimer = 0;
							}
						break;
						
						case 15:
							// On each tick of state 15, four type 34 sprites appear on the
							// diagonals, 30 pixels further out each tick: tick 1 gives (±45, ±45),
							// tick 2 (±75, ±75).
							this.attackTimer++;
							this.spawnFromPoolC(this.spriteIndex, false, 34, 7, this.groupIndex, this.flags[0], 
									15 + 30 * this.attackTimer, -15 + -30 * this.attackTimer);
							this.spawnFromPoolC(this.spriteIndex, false, 34, 7, this.groupIndex, this.flags[0], 
									-15 + -30 * this.attackTimer, -15 + -30 * this.attackTimer);
							this.spawnFromPoolC(this.spriteIndex, false, 34, 7, this.groupIndex, this.flags[0], 
									-15 + -30 * this.attackTimer, 15 + 30 * this.attackTimer);
							this.spawnFromPoolC(this.spriteIndex, false, 34, 7, this.groupIndex, this.flags[0], 
									15 + 30 * this.attackTimer, 15 + 30 * this.attackTimer);
							if (this.frameDone) 
							{
								this.changeState(16, true);
							}
						break;
						
						case 16:
							if (this.frameDone) 
							{
								this.setIdle();
							}
						break;
						//死去
						case 17:
							if (this.frameDone) 
							{
								this.spawnBurst();
							}
						break;
						
						case 18:
							this.stopped = false;
						break;
						case 19:
							if (this.frameDone) 
							{
								this.hitPoints = this.maxHitPoints/2;
								SpriteManager.followHero();
								SpriteManager.clearPending();
								this.setIdle();
								this.ghost = false;
							}
						break;
						
						case 21:
							if (this.frameDone) 
							{
								DialogRenderer.setShakeIfIdle(5, 5, false);
								this.changeState(22, true);
							}
						break;
						
						case 22:
							if (this.frameDone) 
							{
								this.changeState(23, true);
							}
						break;
						
						case 23:
							if (this.frameDone) 
							{
								this.setIdle();
							}
						break;
						
						case 24:
							if (this.frameDone) 
							{
								this.setIdle();
							}
						break;
						
						// State 25 ends by reviving the first listed enemy found in state 18,
						// through updateTypeF.
						case 25:
							if (this.frameDone) 
							{
								this.setIdle();
								this.updateTypeF();
							}
						break;
						
						case 26:
							if (this.frameDone) 
							{
								this.changeState(27, true);
							}
						break;
						
						case 27:
							if (this.frameDone) 
							{
								this.changeState(28, true);
							}
						break;
						
						case 28:
							if (this.frameDone) 
							{
								this.setIdle();
							}
						break;
					}
				}
				break;
				case 21:
					updateTypeB();
					break;
				// Type 22 starts moving in state 1 at once. On reaching an edge or wall it leaves
				// a type 34 effect and frees itself.
				case 22:
				{
					switch(this.state)
					{
						default:
						break;
						
						case 0:
							this.changeState(1, true);
						break;
						
						case 1:
							if (this.isAtEdge()) {
								spawnDirect(this.spriteIndex, 34, 3, this.flags[0], 0, 0);
								this.flags[3] = false;
							}
						break;
					}
				}
				break;
				
				case 29:
				this.updateTypeC();
				break;
				
				case 32:
				this.updateSpawn();
				break;
				
				// Type 39 marks stunned sprites. State 1 lasts while the linked sprite is stunned,
				// so linkedIndex must point at a valid slot, which spawnMinimal with the linked
				// flag provides. State 3 stuns the listed enemy types near the screen.
				case 39:
				{
					switch(this.state)
					{
						default:
						break;
						
						case 0:
							if (this.frameDone) {
								this.flags[3] = false;
							}
						break;
						case 1:
							if(!GameState.mapItems[this.linkedIndex].stunned)
							{
								this.changeState(0, true);
							}
						break;
						case 2:
							if (this.frameDone) {
								this.changeState(1, true);
							}
						break;
						case 3:
							if (this.frameDone) {
								SpriteManager.clearPending();
								for(int i = GameState.spriteCount-1;i>=0;i--)
								{
									Sprite actor = GameState.mapItems[i];
									if(!actor.flags[3])
									{
										continue;
									}
									if (actor.isOffScreenWide()) {
										continue;
									}
									switch(actor.type)
									{
										case 9:
										case 16:
										case 17:
										case 18:
										case 20:
										case 29:
										case 41:
										case 70:
										case 71:
										case 72:
										{
											SpriteManager.clearPending();
											// Attaches a linked type 39 marker in state 2 to the
											// target, then stuns the target for 150 ticks.
											// getHitBox(false) gives it the default stunned hit
											// box if its current frame has none.
											actor.spawnMinimal(actor.spriteIndex, true, 39, 2, false, 0, 0);
											actor.stunned = true;
											actor.startStun(150);
											actor.getHitBox(false);
										}
										break;
										default:
										break;
									}
								}
								this.flags[3] = false;
								ScreenTransition.reset();
							}
						break;
					}
				}
				break;
				
				// Type 40 does the same as the type 39 stun, but attaches type 44 markers 20
				// pixels to the side and slows its targets for 300 ticks.
				case 40:
				{
					switch(this.state)
					{
						default:
						break;
						
						case 0:
							ScreenTransition.begin(1);
							if (this.frameDone) {
								this.changeState(1, true);
							}
						break;
						
						case 1:
							if (this.frameDone) {
								SpriteManager.clearPending();
								for(int i = GameState.spriteCount-1;i>=0;i--)
								{
									Sprite actor = GameState.mapItems[i];
									if(!actor.flags[3])
									{
										continue;
									}
									if (actor.isOffScreenWide()) {
										continue;
									}
									switch(actor.type)
									{
										case 9:
										case 16:
										case 17:
										case 18:
										case 20:
										case 29:
										case 41:
										case 70:
										case 71:
										case 72:
										{
											SpriteManager.clearPending();
											actor.spawnMinimal(actor.spriteIndex, true, 44, 0, false, 20, 0);
											actor.slowed = true;
											actor.startSlow(300);
											actor.getHitBox(false);
										}
										break;
										default:
										break;
									}
								}
								this.changeState(2, true);
							}
						break;
						
						case 2:
							if (this.frameDone) {
								ScreenTransition.reset();
								this.flags[3] = false;
							}
						break;
					}
				}
				break;
				// Type 42 projectile: it flies in state 0 until an edge. It then jumps (state 1)
				// with fallSpeed -10 and gravity 2, rising 10, 8, 6, 4 and 2 pixels per tick to a
				// peak of 30 pixels before dropping. On landing it plays state 2 and frees itself.
				case 42:
				{
					this.tryFindTarget();
					this.checkInteract(true);
					switch(this.state)
					{
						default:
						break;
						
						case 0:
						{
							// tryFindTarget and checkInteract above let the projectile hit the
							// player and be hit; their results do not stop the movement here.
							if(this.isAtEdge())
							{
								this.changeState(1, true);
								this.fallSpeed = -10;
								this.gravity = 2;
							}
						}
						break;
						
						case 1:
						{
							if(this.isAtEdge())
							{
								this.flags[3] = false;
								this.fallSpeed = 0;
								this.gravity = 0;
							}
							if (this.vertSpeed >= 0) 
							{
								this.vertSpeed = 0;
								this.changeState(2, true);
								this.fallSpeed = 0;
								this.gravity = 0;
							}
						}
						break;
						
						case 2:
						{
							if(this.frameDone)
							{
								this.flags[3] = false;
								this.fallSpeed = 0;
								this.gravity = 0;
							}
						}
						break;
					}
				}
				break;
				// Type 44 is the slow marker. In state 1 it frees itself as soon as the linked
				// sprite is gone, inactive or no longer slowed.
				case 44:
				{
					switch(this.state)
					{
						default:
						break;
						
						case 0:
						{
							if (this.frameDone) {
								this.changeState(1, true);
							}
						}
						break;
						
						case 1:
						{
							//绑定的精灵失效或不再减速时消失
							Sprite actor = GameState.mapItems[this.linkedIndex];
							if (actor == null
									|| !actor.flags[3]
									|| !GameState.mapItems[this.linkedIndex].slowed)
							{
								this.flags[3] = false;
							}
						}
						break;
						
						case 2:
							this.flags[3] = false;
						break;
					}
				}
				break;
				
				// Type 53 stuns the listed enemy types near the screen, attaching a pool A type 39
				// marker one pixel below each one. It then frees itself and sets the slot 0
				// sprite's state 0 motion through setAnim, without restarting its frame.
				case 53:
				{
					switch(this.state)
					{
						default:
						break;
						case 0:
							if (this.frameDone) {
								Sprite targetActor = GameState.mapItems[0];
								SpriteManager.clearPending();
								for(int i = GameState.spriteCount-1;i>=0;i--)
								{
									Sprite actor = GameState.mapItems[i];
									if(!actor.flags[3])
									{
										continue;
									}
									if (actor.isOffScreenWide()) {
										continue;
									}
									switch(actor.type)
									{
										case 9:
										case 16:
										case 17:
										case 18:
										case 20:
										case 29:
										case 41:
										case 70:
										case 71:
										case 72:
										{
											SpriteManager.clearPending();
											actor.spawnWith(actor.spriteIndex, true, 39, 2, actor.groupIndex, false, 0, 1);
											actor.stunned = true;
											actor.startStun(150);
											actor.getHitBox(false);
										}
										break;
										default:
										break;
									}
								}
								this.flags[3] = false;
								ScreenTransition.reset();
								this.ownerIndex = -1;
								this.flags[3] = false;
								targetActor.setAnim(0);
							}
						break;
					}
				}
				break;
				case 70:
				this.updateTypeD();
				break;
				case 71:
				this.updateTypeE();
				break;
				case 72:
				this.updateType72();
				break;
				
				case 83:
					updateTypeA();
				break;
			}
		}
		else
		{
			checkInteract(false);
		}
		return true;
	}
	
	/**
	 * Chooses the drop size from the gold amount: 50 or more gives size 0, 11 to 49 size 1, 1 to
	 * 10 size 2, and 0 or less drops nothing. For example, 30 gold makes a size 1 drop worth 30.
	 */
	private void dropLoot(int gold)
	{
		if(gold>=50)
		{
			spawnDrop(0, gold);
			return;
		}
		if(gold>10)
		{
			spawnDrop(1, gold);
			return;
		}
		if(gold>0)
		{
			spawnDrop(2, gold);
		}
	}
	
	/**
	 * Tosses a type 32 drop out of this sprite's position. The state is 1, 11 or 21 by size, the
	 * facing is random, and gravity 6 brings it down after an upward start of 7 to 31 pixels.
	 */
	private void spawnDrop(int size,int value)
	{
		boolean left = SpriteDraw.randomInt(2)==0;
		int slot = spawnClone(spriteIndex, 32, 1+size*10, left);
		if(slot<0)
		{
			return;
		}
		Sprite actor = GameState.mapItems[slot];
		actor.variant = size;
		actor.changeState(1+actor.variant*10, true);
		actor.actionArgs[0] = value;
		actor.actionArgs[1] = 0;
		actor.velX = ((SpriteDraw.randomUpTo(3)+2)<<8);
		actor.velY = ((SpriteDraw.randomUpTo(1))<<8);
		actor.fallSpeed = -(SpriteDraw.randomInt(25)+7);
		actor.deltaX = 0;
		actor.deltaY = 0;
		// Stored so updateSpawn can restore this toss velocity after each changeState, which would
		// otherwise reload the group's own velocity.
		actor.savedX = actor.velX;
		actor.savedY = actor.velY;
		actor.gravity = 6;
		actor.animTimeout = 180;
	}
	
	/**
	 * Tosses a type 7 item in the even (falling) state for the item's type. spawnData keeps what
	 * MainScreen.addEffect needs when update sees it collected.
	 */
	public final void spawnItemDrop(int itemId, int count, 
			int rank, int stopY, int initOffX)
	{
		int slot = spawnClone(spriteIndex, 7, 
				(ItemData.getType(itemId)<<1), false);
		if(slot<0)
		{
			return;
		}
		GameState.mapItems[slot].spawnData = new int[5];
		GameState.mapItems[slot].spawnData[0] = itemId;
		GameState.mapItems[slot].spawnData[1] = count;
		GameState.mapItems[slot].spawnData[2] = rank;
		GameState.mapItems[slot].spawnData[3] = stopY;
		GameState.mapItems[slot].spawnData[4] = -1;
		GameState.mapItems[slot].actionArgs[1] = 0;
		GameState.mapItems[slot].velX = ((SpriteDraw.randomUpTo(5)+2)<<8);
		GameState.mapItems[slot].velY = (SpriteDraw.randomUpTo(5)<<8);
		GameState.mapItems[slot].fallSpeed = -(SpriteDraw.randomInt(25)+7);
		GameState.mapItems[slot].deltaX = 0;
		GameState.mapItems[slot].deltaY = 0;
		GameState.mapItems[slot].gravity = 6;
		GameState.mapItems[slot].animTimeout = 180;
	}
	
	/**
	 * Runs the type 32 drop cycle. The last digit of the state is the phase and variant * 10
	 * selects the drop size. The path is: rise (1), turn (2), fall (3), bounce (8), rest (0), then
	 * pickup (9) or fade (7).
	 */
	private void updateSpawn()
	{
		// Pickup box relative to the drop, 40 by 30 pixels, tested against the player's hit box by
		// isInRange.
		int[] pickRange = new int[]{-20, -15, 20, 15};
		switch(this.state)
		{
			case 0:
			case 10:
			case 20:
			{
				// Resting: collected when the shop flow finishes or the player comes within
				// pickRange; otherwise it fades after animTimeout ticks, 180 from spawnDrop.
				if(ShopFlow.finished)
				{
					MainScreen.addPickupFloat(0, actionArgs[0], 
							(xPos >> 8) - GameState.viewLeft, 
							(yPos >> 8) - GameState.viewTop-50);
					this.changeState(9+this.variant*10, true);
					return;
				}
				if (actionArgs[1] < animTimeout) {
					actionArgs[1]++;
				}
				if (actionArgs[1] >= animTimeout) 
				{
					actionArgs[1] = 0;
					this.changeState(7+this.variant*10, true);
					return;
				}
				if(isInRange(pickRange))
				{
					MainScreen.addPickupFloat(0, actionArgs[0], 
							(xPos >> 8) - GameState.viewLeft, 
							(yPos >> 8) - GameState.viewTop-50);
					this.changeState(9+this.variant*10, true);
					return;
				}
			}
			break;
			
			case 1:
			case 11:
			case 21:
			case 31:
			{
				if (fallSpeed >= 0)
				{
					// While it rises, the drop keeps its toss velocity when the phase changes,
					// because changeState would otherwise load the group's velocity.
					savedX = velX;
					savedY = velY;
					this.changeState(2+this.variant*10, true);
					this.velX = this.savedX;
					this.velY = this.savedY;
					return;
				}
			}
			break;
			
			// Either path can fire. The end of the turn animation switches to the falling phase
			// with fallSpeed 3, and being back on the ground returns it to resting.
			case 2:
			case 12:
			case 22:
			case 32:
			{
				if(this.frameDone)
				{
					savedX = velX;
					savedY = velY;
					this.changeState(3+this.variant*10, true);
					this.velX = this.savedX;
					this.velY = this.savedY;
					this.fallSpeed = 3;
					this.gravity = 6;
				}
				if(vertSpeed>=0)
				{
					this.changeState(0+this.variant*10, true);
					this.vertSpeed = 0;
					return;
				}
			}
			break;
			
			// Landing from the fall plays the bounce phase, which returns to resting when it
			// finishes.
			case 3:
			case 13:
			case 23:
			case 33:
			{
				if(vertSpeed>=0)
				{
					savedX = velX;
					savedY = velY;
					this.changeState(8+this.variant*10, true);
					this.velX = this.savedX;
					this.velY = this.savedY;
					this.vertSpeed = 0;
					return;
				}
			}
			break;
			
			// Phases 4 to 6 are a second rise, turn and land sequence that returns to resting as
			// well.
			case 4:
			case 14:
			case 24:
			case 34:
			{
				if(this.fallSpeed>=0)
				{
					this.fallSpeed = 0;
					savedX = velX;
					savedY = velY;
					this.changeState(5+this.variant*10, true);
					this.velX = this.savedX;
					this.velY = this.savedY;
					return;
				}
			}
			break;
			
			case 5:
			case 15:
			case 25:
			case 35:
			{
				if(this.frameDone)
				{
					savedX = velX;
					savedY = velY;
					this.changeState(6+this.variant*10, true);
					this.velX = this.savedX;
					this.velY = this.savedY;
				}
				if(vertSpeed>=0)
				{
					this.changeState(0+this.variant*10, true);
					this.vertSpeed = 0;
					return;
				}
			}
			break;
			
			case 6:
			case 16:
			case 26:
			case 36:
			{
				if(vertSpeed>=0)
				{
					this.changeState(0+this.variant*10, true);
					this.vertSpeed = 0;
					return;
				}
			}
			break;
			//余辉
			case 7:
			case 17:
			case 27:
			{
				// Fading: the slot is freed when the animation ends, but the player can still pick
				// the drop up until then.
				if(this.frameDone)
				{
					this.flags[3] = false;
					return;
				}
				if(isInRange(pickRange))
				{
					MainScreen.addPickupFloat(0, actionArgs[0], 
							(xPos >> 8) - GameState.viewLeft, 
							(yPos >> 8) - GameState.viewTop-50);
					this.changeState(9+this.variant*10, true);
					return;
				}
			}
			break;
			
			case 8:
			case 18:
			case 28:
			case 38:
			{
				if(this.frameDone)
				{
					this.changeState(0+this.variant*10, true);
					return;
				}
			}
			break;
			
			// Pickup animation: the slot is freed when it finishes.
			case 9:
			case 19:
			case 29:
			case 39:
			{
				if(this.frameDone)
				{
					this.flags[3] = false;
				}
			}
			break;
			
			// States 30 and 37 work like 0 and 7 but report pickup kind 1. State 37 uses body
			// contact through isHitBy instead of pickRange.
			case 30:
			{
				if(ShopFlow.finished)
				{
					this.changeState(9+this.variant*10, true);
					MainScreen.addPickupFloat(1, actionArgs[0], 
							(xPos >> 8) - GameState.viewLeft, 
							(yPos >> 8) - GameState.viewTop-50);
					return;
				}
				if (actionArgs[1] < animTimeout) {
					actionArgs[1]++;
				}
				if (actionArgs[1] >= animTimeout) 
				{
					actionArgs[1] = 0;
					this.changeState(7+this.variant*10, true);
					return;
				}
				if(isInRange(pickRange))
				{
					MainScreen.addPickupFloat(1, actionArgs[0], 
							(xPos >> 8) - GameState.viewLeft, 
							(yPos >> 8) - GameState.viewTop-50);
					this.changeState(9+this.variant*10, true);
					return;
				}
			}
			break;
			//余辉
			case 37:
			{
				if(this.frameDone)
				{
					this.flags[3] = false;
					return;
				}
				if (this.isHitBy()) 
				{
					MainScreen.addPickupFloat(1, actionArgs[0], 
							(xPos >> 8) - GameState.viewLeft, 
							(yPos >> 8) - GameState.viewTop-50);
					this.changeState(9+this.variant*10, true);
					return;
				}
			}
			break;
			default:
			break;
		}
	}
	
	/**
	 * A linked sprite with a non-null parent copies the parent's position and height and adds its
	 * own pixel offset; it never moves or collides on its own. Otherwise a non-ghost moves through
	 * moveStep, twice per tick when noWalls is set.
	 */
	private void followParent()
	{
		if(linkedIndex!=-1)
		{
			Sprite actor = GameState.mapItems[linkedIndex];
			if(actor!=null)
			{
				this.xPos = actor.xPos;
				this.yPos = actor.yPos;
				this.vertSpeed = actor.vertSpeed;
				this.xPos += (spawnOffX<<8);
				this.yPos += (spawnOffY<<8);
				return;
			}
		}
		if(!ghost)
		{
			moveStep(false);
			if(noWalls)
			{
				moveStep(false);
			}
		}
	}
	
	/**
	 * True while a script is running, for every type except 4, 6, 8 and 32, which keep their
	 * normal update.
	 */
	public final boolean isInGameMode()
	{
		if(GameState.scriptRunning)
		{
			if(this.type!=4
			&&this.type!=6
			&&this.type!=8
			&&this.type!=32)
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks the tile column at the left (dir -1) or right (dir 1) edge of the body, one pixel
	 * beyond it when probing. On a wall it moves xPos flush against the wall and returns true.
	 * Sprites below the door slot range also collide with active door-range sprites whose groupId
	 * is not zero.
	 */
	final boolean canStepX(int dir, boolean probe)
	{
		byte axisTile = 0;
		boolean recordTile = probe;
		if (this.noWalls) {
			return false;
		}
		this.collisionResult = 1;
		int px = this.xPos >> 8;
		int mapX = 0;
		
		if (dir == -1) 
		{
			mapX = px + this.bodyBox[0];
			if (probe) {
				mapX--;
			}
		}
		else {
			mapX = px + this.bodyBox[2];
			if (probe) {
				mapX++;
			}
		}
		
		// A negative pixel column becomes column -1 instead of being divided, since integer
		// division would round it up to column 0.
		if (mapX < 0) {
			mapX = -1;
		}
		else {
			mapX /= TileMap.tileWidth;
		}
		// The top row skips the body's top pixel, and the bottom row includes the feet.
		int mapYMin = ((this.yPos>>8) + this.bodyBox[1] + 1) / TileMap.tileHeight;
		int mapYMax = ((this.yPos>>8) + this.bodyBox[3]) / TileMap.tileHeight;
		for (int i = mapYMax; i >= mapYMin; i--) 
		{
			axisTile = TileMap.tileType(mapX, i);
			// Only tile type 3 blocks sideways.
			if (axisTile == 3) 
			{
				recordTile = true;
				if(dir==-1
				||(dir==0&&this.flags[0]))
				{
					// Left wall: the body's left edge moves onto the first pixel after the wall.
					// With 16-pixel tiles, wall column 5 and bodyBox[0] -15, xPos becomes 96 + 15
					// = 111 pixels. The shift applies to the whole expression, since shift binds
					// lower than plus and minus.
					this.xPos = (mapX + 1) * TileMap.getTileWidth() 
							- this.bodyBox[0] << 8;
				}
				else {
					//当前X位置 - 右边的包围框 -1
					this.xPos = mapX * TileMap.getTileWidth() 
							- 1 - this.bodyBox[2] << 8;
				}
				break;
			}
		}
		// Door sprites push a sprite to one pixel beyond their hit box on the approached side, and
		// the move counts as blocked.
		if(this.spriteIndex<ScriptController.doorStart)
		{
			for(int i=ScriptController.doorStart;
					i<ScriptController.doorEnd;i++)
			{
				Sprite actor = GameState.mapItems[i];
				if(actor==null)
				{
					continue;
				}
				if(!actor.flags[3])
				{
					continue;
				}
				
				if(actor.spriteIndex==this.spriteIndex)
				{
					continue;
				}
				if(actor.groupId==0)
				{
					continue;
				}
				if(checkCollision(actor.xPos, actor.yPos, 
						actor.getHitBox(false), (probe?1:0), 0, (dir==-1?0:1)))
				{
					if (dir == -1) 
					{
						this.xPos = actor.xPos 
								+ (actor.getHitBox(false)[2] 
								- this.bodyBox[0] + 1 << 8);
					}
					else {
						this.xPos = actor.xPos 
								+ (actor.getHitBox(false)[0] 
								- this.bodyBox[2] - 1 << 8);
					}
					axisTile = 3;
					this.collisionResult = 3;
					recordTile = true;
				}
			}
		}
		
		if (this.collisionResult == 3) {
			axisTile = 3;
		}
		
		// The side field is written when probing or when a block was found, so moveStep can tell
		// which sides still need a probe.
		if (recordTile) 
		{
			if (dir == -1) {
				leftTile= (axisTile);
			}
			else if (dir == 1) {
				rightTile= (axisTile);
			}
		}
		
		if (axisTile == 3) 
		{
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Vertical counterpart of canStepX. Upward movement is blocked by tile type 3; downward
	 * movement also stops on type 4. On a block, yPos moves flush against the tile and the result
	 * is true.
	 */
	final boolean canMoveY(int dir, boolean probe)
	{
		byte axisTile = 0;
		
		boolean recordTile = probe;
		
		if (this.noWalls) {
			return false;
		}
		
		// The columns span the body from left edge to right edge; every column must be free for
		// the move.
		int mapXMin = ((this.xPos>>8) + this.bodyBox[0])
				/ TileMap.tileWidth;
		int mapXMax = ((this.xPos>>8) + this.bodyBox[2])
				/ TileMap.tileWidth;
		
		int py = this.yPos >> 8;
		int mapY = py;
		if (dir < 0) 
		{
			mapY = py + this.bodyBox[1];
			if (probe) {
				mapY--;
			}
		}
		else if (dir > 0) {
			mapY = py + this.bodyBox[3];
			if (probe) {
				mapY++;
			}
		}
		
		final int mapYNatural = mapY;
		
		// Division rounds toward zero, so y = -5 would read row 0; the check below moves points
		// just above the map to row -1 instead.
		mapY /= TileMap.tileHeight;
		
		//地图上方一格内视为第-1行
		if(mapYNatural<0&&mapYNatural>-16)
		{
			mapY = -1;
		}
		
		for (int i = mapXMin; i <= mapXMax; i++) 
		{
			axisTile = TileMap.tileType(i, mapY);
			// The first column with a blocking tile decides the result; the other columns are
			// skipped.
			if ((dir < 0 && axisTile != 3) 
					|| (dir > 0 && axisTile != 3 && axisTile != 4)) 
			{
				continue;
			}
			if(dir==-1)
			{
				this.yPos = (mapY + 1) * TileMap.getTileHeight() 
						- this.bodyBox[1] << 8;
			}
			else if (dir == 1) {
				this.yPos = mapY * TileMap.getTileHeight() 
						- 1 - this.bodyBox[3] << 8;
			}
			recordTile = true;
			break;
		}
		
		// Same door-sprite blocking as canStepX, on the top or bottom side.
		if(this.spriteIndex<ScriptController.doorStart)
		{
			for(int i=ScriptController.doorStart;
					i<ScriptController.doorEnd;i++)
			{
				Sprite actor = GameState.mapItems[i];
				if(actor==null)
				{
					continue;
				}
				if(!actor.flags[3])
				{
					continue;
				}
				
				if(actor.spriteIndex==this.spriteIndex)
				{
					continue;
				}
				if(actor.groupId==0)
				{
					continue;
				}
				
				if(checkCollision(actor.xPos, actor.yPos, 
						actor.getHitBox(false), 0, (probe?1:0), (dir==-1?2:3)))
				{
					if(dir==-1)
					{
						this.yPos = actor.yPos + (actor.getHitBox(false)[3]
								- this.bodyBox[1] + 1 << 8);
					}
					else {
						this.yPos = actor.yPos 
								+ (actor.getHitBox(false)[1] 
								- this.bodyBox[3] - 1 << 8);
					}
					axisTile = 3;
					recordTile = true;
				}
			}
		}
		
		if (recordTile) 
		{
			if (dir < 0) {
				this.topTile= axisTile;
			}
			else if (dir > 0) {
				this.bottomTile= axisTile;
			}
		}
		// Upward checks report only type 3, while downward checks also report type 4, matching the
		// tile test above.
		if(dir<0)
		{
			if (axisTile == 3) 
			{
				return true;
			}
			return false;
		}
		if (axisTile == 3 
			|| axisTile == 4) 
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Applies one tick of motion. The height offset changes unless the frame is in its hold time.
	 * Then the ground-plane velocity is split into sub-steps, and each one is checked against
	 * tiles and doors. Without scan, a sprite with zero velocity returns false right after the
	 * height update.
	 */
	boolean moveStep(boolean scan)
	{
		boolean moved = false;
		// Height physics run before the velocity checks, so a sprite with no ground velocity still
		// rises and falls.
		if(!this.frameStart)
		{
			this.vertSpeed += this.fallSpeed << 8;
			this.fallSpeed += this.gravity;
			if(this.vertSpeed>0)
			{
				this.vertSpeed = 0;
			}
		}
		
		this.collisionResult = 1;
		
		if (!scan) {
			if (this.velX == 0 && this.velY == 0) {
				return false;
			}
		}
		// No ground movement during the holdTime part of a frame, which keeps hit pauses still.
		int currentFrameTick = actionSet.getFrameTicks(state, 
				frameIndex);
		if(this.frameTick>=currentFrameTick)
		{
			return false;
		}
		int rawX = this.velX;
		int rawY = this.velY;
		
		// Slowed sprites cover a third of the distance.
		if(slowed)
		{
			rawX/=3;
			rawY/=3;
		}
		
		// Enough sub-steps that each one moves less than a tile. With 16-pixel tiles and 40 pixels
		// per tick (10240), 10240 / 16 >> 8 = 2, so there are 3 steps of 3413, about 13 pixels
		// each.
		int steps = Math.max(Math.abs(rawX/TileMap.tileWidth)>>8, 
				Math.abs(rawY/TileMap.tileHeight)>>8)+1;
		
		int speedX = rawX/steps;
		int speedY = rawY/steps;
		
		// During a hit pause the loop still runs, so the probes keep the side tile fields current
		// without moving.
		if(isDelayed())
		{
			speedX = 0;
			speedY = 0;
		}
		
		// -1 means not checked yet; the collision calls in the loop replace it, and the probes
		// after the loop fill whatever is left.
		this.leftTile = -1;
		this.rightTile = -1;
		this.topTile = -1;
		this.bottomTile = -1;
		// Horizontal steps that would leave the world limits (minX up to maxX plus one screen
		// width) are cancelled before they are applied.
		for (int i = 0; i < steps; i++) 
		{
			//防止一方弹出屏幕
			if((this.xPos+speedX>>8)>SpriteManager.maxX+MainScreen.screenWidth
				&&speedX>1
				||(this.xPos+speedX>>8)<SpriteManager.minX
					&&speedX<1)
			{
				speedX = 0;
			}
			this.xPos += speedX;
			
			// Once an axis hits a wall, its speed becomes 0 for the remaining sub-steps, and the
			// collision call has already snapped the position flush.
			if (rawX != 0) {
				if (rawX > 0) {
					moved = canStepX(1, false);
				}
				else {
					moved = canStepX(-1, false);
				}
				if (moved) {
					speedX = 0;
				}
			}
			
			this.yPos += speedY;
			
			if (rawY != 0) 
			{
				if (rawY > 0) {
					moved = canMoveY(1, false);
				}
				else {
					moved = canMoveY(-1, false);
				}
				if (moved) {
					speedY = 0;
				}
			}
		}
		// Sides not touched during the move are probed now, so the sprite always knows its
		// surrounding tiles after a move.
		if (this.leftTile== -1) 
		{
			canStepX(-1, true);
		}
		if (this.rightTile== -1) 
		{
			canStepX(1, true);
		}
		if (this.topTile== -1) 
		{
			canMoveY(-1, true);
		}
		if (this.bottomTile== -1) 
		{
			canMoveY(1, true);
		}
		
		return true;
	}
	
	/**
	 * Turns the sprite and mirrors its horizontal velocity, acceleration and step, then rebuilds
	 * the hit and body boxes for the new side. It returns false when the sprite already faced that
	 * way.
	 */
	boolean setFacing(boolean left)
	{
		if (this.flags[0] == left) {
			return false;
		}
		this.flags[0] = left;
		this.velX = -this.velX;
		this.deltaX = -this.deltaX;
		this.stepX = -this.stepX;
		getHitBox(true);
		getBodyBox(true);
		return true;
	}
	
	/**
	 * Changes type and state. If releaseOld is true and no other slot, active or not, still uses
	 * the old type, that type's shared action set is reset.
	 */
	public final void setType(int actionId, int newState, boolean releaseOld)
	{
		if (this.type != actionId) 
		{
			for (int i = 0; i < GameState.spriteCount; i++) 
			{
				if (this.spriteIndex == i) 
				{
					continue;
				}
				Sprite actor = GameState.mapItems[i];
				if(actor.type == this.type)
				{
					releaseOld = false;
					break;
				}
			}
			if(releaseOld)
			{
				GameState.enemies[this.type].reset();
			}
		}
		setTypeAndState(actionId, newState);
	}
	
	/**
	 * Same type only changes state. A new type loads its resources on first use before the state
	 * is applied.
	 */
	final void setTypeAndState(int type,int state)
	{
		if (this.type == type) 
		{
			changeState(state, true);
			return;
		}
		this.type = type;
		
		if (!GameState.enemies[this.type].loaded) {
			GameState.enemies[this.type].loadResources();
		}
		actionSet = GameState.enemies[this.type];
		
		changeState(state, true);
	}
	
	/**
	 * Switches state and reloads velocity and acceleration, but keeps frame, tick, frameDone and
	 * boxes as they are. It also does not apply the group's first frame.
	 */
	final void setAnim(int state)
	{
		this.state = state;
		this.frameIndex = 0;
		this.velX = actionSet.groupBounds[this.state 
				* 4];
		if (this.flags[0]) {
			this.velX = -this.velX;
		}
		this.velY = actionSet.groupBounds[this.state 
				* 4 + 1];
		if (this.flags[1]) {
			this.velY = -this.velY;
		}
		this.deltaX = actionSet.groupBounds[this.state 
				* 4 + 2];
		if (this.flags[0]) {
			this.deltaX = -this.deltaX;
		}
		this.deltaY = actionSet.groupBounds[this.state 
				* 4 + 3];
		if (this.flags[1]) {
			this.deltaY = -this.deltaY;
		}
	}
	
	/**
	 * Starts a new animation group at its first frame and clears timing, holdTime, fallSpeed,
	 * gravity, frameDone and loopStop. With resetMotion, velocity and acceleration come from
	 * groupBounds[state * 4 .. +3], mirrored by the facing flags.
	 */
	final void changeState(int state, boolean resetMotion) 
	{
		try 
		{
			// Each state change of the player clears the PlayerStats.coins hit counter.
			// checkInteract applies hit pause to the player only while it is 0, so only the first
			// hit of each player move pauses the player.
			if (this.spriteIndex == 0) {
				PlayerStats.coins = 0;
			}
			this.fallSpeed = 0;
			this.gravity = 0;
			this.frameDone = false;
			this.frameIndex = 0;
			this.frameTick = 0;
			holdTime = 0;
			// The frame is read for the new state before state is assigned. If the lookup fails,
			// the sprite keeps its old state and the fields cleared above.
			this.frame = actionSet.getFrame(state, 
					this.frameIndex);
			this.state = state;
			this.loopStop = false;
			getHitBox(true);
			getBodyBox(true);
			if(!resetMotion)
			{
				return;
			}
			this.velX = actionSet.groupBounds[this.state 
					* 4];
			if (this.flags[0]) {
				this.velX = -this.velX;
			}
			this.velY = actionSet.groupBounds[this.state 
					* 4 + 1];
			if (this.flags[1]) {
				this.velY = -this.velY;
			}
			this.deltaX = actionSet.groupBounds[this.state 
					* 4 + 2];
			if (this.flags[0]) {
				this.deltaX = -this.deltaX;
			}
			this.deltaY = actionSet.groupBounds[this.state 
					* 4 + 3];
			if (!this.flags[1]) {
				return;
			}
			this.deltaY = -this.deltaY;
		}
		catch (Exception e) 
		{
			// A bad state index is logged with the sprite, type and target state, then swallowed
			// so the caller continues.
			System.out.println("-----------------------------------");
			System.out.println("转状态出错");
			System.out.println(new StringBuffer().append("MyID:").append(spriteIndex).toString());
			System.out.println(new StringBuffer().append("MyType:").append(this.type).toString());
			System.out.println(new StringBuffer().append("MyState:").append(this.state).toString());
			System.out.println(new StringBuffer().append("ToState:").append(state).toString());
		}
	}
	
	/**
	 * With firstRun false, returns the box stored at the last state or facing change. With true,
	 * rebuilds it from the current frame's first four rectangle values (left, top, right, bottom),
	 * mirrored by the facing flags.
	 */
	final int[] getHitBox(boolean firstRun)
	{
		if(!firstRun)
		{
			// A stunned sprite whose box is empty gets a 22 by 40 pixel box above its feet, so it
			// can still be hit.
			if(stunned)
			{
				if(!(hitBox[0] < hitBox[2]&&hitBox[1] < hitBox[3]))
				{
					hitBox[0] = (-11);
					hitBox[1] = (-40);
					hitBox[2] = (11);
					hitBox[3] = (0);
				}
			}
			return this.hitBox;
		}
		for (int i = 0; i < 4; i++) {
			this.hitBox[i] = 0;
		}
		// Each frame has eight values: the hit rectangle, then the attack rectangle.
		short[] fA = this.actionSet.frameOffsets;
		if ((this.frame != -1) && (fA != null))
		{
			if(this.flags[1])
			{
				this.hitBox[1] = 
					((byte)-fA[(this.frame 
							<< 3) + 1]);
				this.hitBox[3] = 
					((byte)-fA[(this.frame 
							<< 3) + 3]);
			}
			else
			{
				this.hitBox[1] = fA[(this.frame 
						<< 3) + 1];
				this.hitBox[3] = fA[(this.frame 
						<< 3) + 3];
			}
			// Facing left mirrors the rectangle around the sprite's X: the new left is minus the
			// old right, and the new right is minus the old left.
			if (this.flags[0]) 
			{
				this.hitBox[0] = (-fA[(this.frame 
								<< 3) + 2]);
				this.hitBox[2] = (-fA[this.frame 
								<< 3]);
			}
			else 
			{
				this.hitBox[0] = (fA[this.frame 
								<< 3]);
				this.hitBox[2] = 
					(fA[(this.frame 
								<< 3) + 2]);
			}
		}
		if(stunned)
		{
			if(!(hitBox[0] < hitBox[2]&&hitBox[1] < hitBox[3]))
			{
				hitBox[0] = (-11);
				hitBox[1] = (-40);
				hitBox[2] = (11);
				hitBox[3] = (0);
			}
		}
		return this.hitBox;
	}
	
	/**
	 * Body box for tile collision: a fixed 30 by 10 pixel footprint around the feet, rebuilt on
	 * firstRun. Type 9 in states 54 and 55 uses a 5-pixel-tall box instead.
	 */
	final int[] getBodyBox(boolean firstRun)
	{
		if(!firstRun)
		{
			return this.bodyBox;
		}

		bodyBox[0] = -15;
		bodyBox[1] = -10;
		bodyBox[2] = 15;
		bodyBox[3] = 0;
		if(type==9)
		{
			if(state==54
					||state==55)
			{
				bodyBox[1] = -5;
			}
		}
		return bodyBox;
	}
	
	/**
	 * Rebuilt from values 4 to 7 of the current frame on every call and mirrored like the hit box.
	 * A frame without an attack gives an empty box, which overlapsPlayer rejects.
	 */
	final int[] getAttackBox()
	{
		short[] frameRects = actionSet.frameOffsets;
		
		for (int i = 0; i < 4; i++) {
			this.attackBox[i] = 0;
		}
		if ((this.frame != -1) && (frameRects != null)) 
		{
			if (this.flags[0]) {
				this.attackBox[0] = 
					(-frameRects[(this.frame << 3) 
							+ 4 + 2]);
				this.attackBox[2] = 
					(-frameRects[(this.frame << 3) 
							+ 4]);
			}
			else {
				this.attackBox[0] = 
					(frameRects[(this.frame << 3) + 4]);
				this.attackBox[2] = 
					(frameRects[(this.frame << 3) 
							+ 4 + 2]);
			}
			if (this.flags[1]) {
				this.attackBox[1] = 
					(-frameRects[(this.frame << 3) 
							+ 4 + 1]);
				this.attackBox[3] = 
					(-frameRects[(this.frame << 3) 
							+ 4 + 3]);
			}
			else {
				this.attackBox[1] = 
					(frameRects[(this.frame << 3) 
							+ 4 + 1]);
				this.attackBox[3] = 
					(frameRects[(this.frame << 3) 
							+ 4 + 3]);
			}
		}
		
		return this.attackBox;
	}
	
	/**
	 * Millisecond timer. The first call starts it and returns false, a call after timeout
	 * milliseconds returns true and stops it, and a timeout of 0 or less cancels it. With 500
	 * starting at time 1000, calls before 1500 return false.
	 */
	final boolean checkTimer(int timeout)
	{
		if (timeout <= 0) 
		{
			this.timerStart = 0L;
			return false;
		}
		if (this.timerStart == 0L) 
		{
			this.timerStart = System.currentTimeMillis();
		}
		else if (
				System.currentTimeMillis() 
				- this.timerStart >= timeout) 
		{
			this.timerStart = 0L;
			return true;
		}
		return false;
	}
	
	/**
	 * Horizontal distance check in fixed point against the given slot.
	 */
	private boolean isNearX(int dis, int 玩家下标)
	{
		Sprite actor = GameState.mapItems[玩家下标];
		if (Math.abs(this.xPos - actor.xPos) <= (dis << 8)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Vertical distance check that includes the height offsets of both sprites.
	 */
	private boolean isNearY(int dis,int 玩家下标)
	{
		if (Math.abs(this.getAbsY() - GameState.mapItems[玩家下标].getAbsY()) <= (dis << 8)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Checks whether anything hit this sprite this tick: first active sprites in the minimal pool
	 * whose attack boxes overlap this sprite's hit box, then the player's attack box. It returns
	 * true after any effect overlap or player hit. moveY allows hit-reaction state changes, and a
	 * killing hit forces them.
	 */
	private boolean checkInteract(boolean moveY)
	{
		bubbleKind = 0;
		Sprite targetActor = GameState.mapItems[0];
		// When the player starts a different move, cooldown is cleared so the new move can hit
		// immediately.
		if (this.lastPlayerState 
				!= targetActor.state
				&& this.lastPlayerState != -1) 
		{
			this.lastPlayerState = -1;
			cooldown = 0;
		}

		boolean handled = false;
		for (int i = ScriptController.minimalPoolStart; i < ScriptController.minimalPoolEnd; i++) 
		{
			Sprite actor = GameState.mapItems[i];
			if(!actor.flags[3])
			{
				continue;
			}
			if(!this.overlapsPlayer(actor))
			{
				continue;
			}
			// Type 83 opens on the first overlapping effect and does not look at the others.
			if(this.type==83)
			{
				this.changeState(1, true);
				break;
			}
			handled = true;
			// Type 22 effects have their own reactions by target type. Type 42 is bounced up, and
			// an effect in state 5 spawns another type 22 instead of dealing damage. Type 70
			// clones in state 26 detonate, and other targets take damage when their cooldown has
			// expired.
			switch(actor.type)
			{
				case 22:
				{
					switch(this.type)
					{
						case 42:
							this.bubbleKind = 1;
							this.changeState(1, true);
							this.vertSpeed = -1;
							this.fallSpeed = -20;
							this.gravity = 2;
							this.stunned = false;
							break;
						case 77:
							if(actor.state==5)
							{
								actor.spawnDirect(this.spriteIndex, 22, 1, this.flags[0], 0, 0);
								this.bubbleKind = 1;
								break;
							}
							if(this.state!=26
								&&this.state!=27
								&&this.state!=28)
							{
								if(this.cooldown<=0)
								{
									// Hits from effects are spaced by 7 ticks plus any hit pause.
									this.cooldown = 7+this.holdTime;
									if(actor.type==21)
									{
										this.bubbleKind = 2;
										ScreenTransition.setMode(2, 1);
										this.changeState(9, true);
										this.fallSpeed = -10;
										this.gravity = 1;
									}
									else
									{
										this.changeState(8, true);
									}
									MainScreen.addHitCount();
									this.applyDamage(actor, 99);
									reactTimer = 30;
								}
								break;
							}
							this.changeState(27, true);
							this.fallSpeed = -20;
							this.gravity = 2;
							this.stunned = false;
							MainScreen.counterHits++;
							break;
						default:
							if(actor.state==5)
							{
								actor.spawnDirect(this.spriteIndex, 22, 1, this.flags[0], 0, 0);
								this.bubbleKind = 1;
								break;
							}
							if(this.type==70&&this.state==26)
							{
								this.changeState(29, true);
								DialogRenderer.setShakeIfIdle(5, 5, false);
								break;
							}
							if(this.type==70&&this.state==29
								||this.type==71&&this.state==26
								||this.type==71&&this.state==30)
							{
								break;
							}
							if(this.type==70&&this.state==32)
							{
								this.applyDamage(actor, 99);
								DialogRenderer.setShakeIfIdle(1, 1, false);
								break;
							}
							if(this.cooldown<=0)
							{
								this.cooldown = 7+this.holdTime;
								this.changeState(8, true);
								MainScreen.addHitCount();
								this.applyDamage(actor, 99);
								reactTimer = 30;
							}
							break;
					}
					// Every type 22 hit leaves a type 34 spark, state 2 to 4, at this sprite's
					// position.
					this.spawnAtPos(actor.spriteIndex, 34, SpriteDraw.randomInt(3)+2);
				}
				break;
				default:
					// Other effects first check the type 70 and 71 special states, then react by
					// this sprite's type. A type 21 effect causes a launch (state 9) instead of
					// the usual hit state 8.
					if(this.type==70&&this.state==26)
					{
						this.changeState(29, true);
						DialogRenderer.setShakeIfIdle(5, 5, false);
						break;
					}
					if(this.type==70&&this.state==29)
					{
						break;
					}
					if(this.type==70&&this.state==32)
					{
						this.applyDamage(actor, 99);
						DialogRenderer.setShakeIfIdle(1, 1, false);
						break;
					}
					if(this.type==71&&this.state==26
						||this.type==71&&this.state==30)
					{
						break;
					}
					switch(this.type)
					{
						//敌人
						case 9:
						case 16:
						case 17:
						case 18:
						case 20:
						case 29:
						case 41:
						case 70:
						case 71:
						case 72:
						case 78:
							this.bubbleKind = 1;
							if(this.cooldown<=0)
							{
								this.cooldown = 7+this.holdTime;
								if(actor.type==21)
								{
									this.bubbleKind = 2;
									ScreenTransition.setMode(2, 1);
									DialogRenderer.setShakeIfIdle(5, 5, false);
									this.changeState(9, true);
									this.fallSpeed = -10;
									this.gravity = 1;
									this.spawnDirect(this.spriteIndex, 34, 3, this.flags[0], 0, 0);
								}
								else
								{
									this.changeState(8, true);
								}
								MainScreen.addHitCount();
								reactTimer = 30;
								this.applyDamage(actor, 99);
							}
							// continue moves on to the next effect, so every overlapping effect is
							// examined; cooldown keeps most of them from dealing damage.
							continue;
						case 22:
							if (this.state != 1) {
								this.changeState(1, true);
							}
							continue;
						case 42:
							this.bubbleKind = 1;
							this.changeState(1, true);
							this.vertSpeed = -1;
							this.fallSpeed = -10;
							this.gravity = 2;
							this.stunned = false;
							continue;
						case 77:
							this.bubbleKind = 1;
							if(this.state!=26
								&&this.state!=27
								&&this.state!=28)
							{
								if(this.cooldown<=0)
								{
									this.cooldown = 7+this.holdTime;
									if(actor.type!=10)
									{
										if(actor.type==21)
										{
											this.bubbleKind = 2;
											ScreenTransition.setMode(2, 1);
											this.spawnSimple(this.spriteIndex,
												true, 34, SpriteDraw.randomInt(3)+2);
											this.changeState(9, true);
											this.fallSpeed = -10;
											this.gravity = 1;
										}
										else
										{
											this.changeState(8, true);
										}
									}
									MainScreen.addHitCount();
									this.applyDamage(actor, 99);
									reactTimer = 30;
								}
								continue;
							}
							this.changeState(27, true);
							this.fallSpeed = -20;
							this.gravity = 2;
							this.stunned = false;
							MainScreen.counterHits++;
							continue;
						default:
							continue;
					}
			}
		}

		if(handled)
		{
			return true;
		}
		
		// Player attacks land only when cooldown is exactly 0.
		if(this.cooldown!=0)
		{
			return false;
		}
		
		if (!this.overlapsPlayer(targetActor)) 
		{
			return false;
		}
		// Hit pause by the player's move: 1 tick for some states, 3 for others, and 0 otherwise.
		int holdFrames = 0;
		this.holdTime = 0;
		this.lastPlayerState = targetActor.state;
		
		if(this.type==83)
		{
			this.changeState(1, true);
			return false;
		}
		if(this.type==42)
		{
			this.bubbleKind = 1;
			this.changeState(1, true);
			this.vertSpeed = -1;
			this.fallSpeed = -20;
			this.gravity = 2;
			this.stunned = false;
			return false;
		}
		switch(targetActor.type)
		{
			case 0:
				switch(targetActor.state)
				{
					case 15:
					case 16:
					case 20:
					case 39:
						holdFrames = 1;
					break;
					case 17:
					case 25:
					case 34:
						holdFrames = 3;
					break;
					case 18:
						holdFrames = 3;
					break;
					default:
					break;
				}
			break;
			default:
			break;
		}
		if(this.holdTime==0)
		{
			this.holdTime = holdFrames;
		}
		// The player pauses too, but only on the first hit of its current move, which is when the
		// hit counter is still 0.
		if(PlayerStats.coins==0
				&&targetActor.holdTime==0)
		{
			targetActor.holdTime = holdFrames;
		}
		// A hit pause of 3 gives a cooldown of 5 ticks before the next player hit can land.
		this.cooldown = 2+this.holdTime;
		PlayerStats.coins++;
		MainScreen.addHitCount();
		// Some player states launch the sprite (knockUp) and others make it slide; several also
		// shake the screen.
		boolean knockUp = false;
		boolean slide = false;
		SaveManager.menuFlag = true;
		reactTimer = 30;
		switch(targetActor.type)
		{
			case 0:
				switch(targetActor.state)
				{
					case 11:
					case 20:
					case 39:
						slide = true;
						DialogRenderer.setShake(1, 1);
					break;
					case 12:
						slide = true;
					break;
					case 14:
					case 15:
					case 16:
					case 17:
						DialogRenderer.setShake(1, 1);
					break;
					case 18:
					case 19:
					case 25:
					case 34:
						knockUp = true;
					break;
					case 27:
					case 29:
					case 30:
					case 31:
					case 32:
						DialogRenderer.setShake(1, 1);
						this.bubbleKind = 1;
					break;
					default:
					break;
				}
				this.bubbleKind = 1;
			break;
			default:
			break;
		}
		
		// Ordinary types take damage and then, if reactions are allowed or the hit killed them,
		// get launched (state 9, fallSpeed -12), slide (state 11) or flinch (state 8).
		switch(this.type)
		{
			case 9:
			case 16:
			case 17:
			case 18:
			case 41:
				applyDamage(targetActor, 99);
				if (this.hitPoints <= 0) {
					moveY = true;
				}
				if (moveY) 
				{
					if(knockUp)
					{
						this.changeState(9, true);
						this.fallSpeed = -12;
						this.gravity = 1;
						break;
					}
					if(slide)
					{
						this.fallSpeed = 2;
						this.gravity = 0;
						this.changeState(11, true);
						break;
					}
					this.changeState(8, true);
				}
			break;
			case 20:
			case 29:
			case 70:
			case 71:
			case 72:
			case 78:
				// Type 70 clones in state 26 detonate, and type 70 in state 32 takes damage
				// without reacting.
				if (this.type == 70) {
					if (this.state == 26) {
						this.changeState(29, true);
						DialogRenderer.setShakeIfIdle(5, 5, false);
						return true;
					}
					if (this.state == 29) {
						return true;
					}
					if (this.state == 32) {
						applyDamage(targetActor, 99);
						DialogRenderer.setShakeIfIdle(1, 1, false);
						return true;
					}
				}
				else if (this.type == 71) {
					if (this.state == 26) {
						return true;
					}
					if (this.state == 30) {
						return true;
					}
				}
				// In the listed states these types take damage without being interrupted. In other
				// states they react like the ordinary types, but launch with fallSpeed -10.
				switch (this.state) {
					case 12:
					case 13:
					case 14:
					case 15:
					case 17:
					case 19:
					case 21:
					case 22:
					case 24:
					case 25:
						applyDamage(targetActor, 99);
						return true;
					default:
						applyDamage(targetActor, 99);
						if (this.hitPoints <= 0) {
							moveY = true;
						}
						if (moveY) 
						{
							if(knockUp)
							{
								this.changeState(9, true);
								this.fallSpeed = -10;
								this.gravity = 1;
							}
							else if(slide)
							{
								this.fallSpeed = 2;
								this.gravity = 0;
								this.changeState(11, true);
							}
							else
							{
								this.changeState(8, true);
							}
						}
						return true;
				}
			case 77:
				switch (this.state) {
					case 12:
					case 13:
					case 14:
					case 15:
					case 17:
					case 19:
					case 21:
					case 22:
					case 24:
					case 25:
						applyDamage(targetActor, 99);
						return true;
					default:
						applyDamage(targetActor, 99);
						if (this.hitPoints <= 0) {
							moveY = true;
						}
						if (moveY) 
						{
							if(knockUp)
							{
								this.changeState(9, true);
								this.fallSpeed = -10;
								this.gravity = 1;
							}
							else if(slide)
							{
								this.fallSpeed = 2;
								this.gravity = 0;
								this.changeState(11, true);
							}
							else
							{
								this.changeState(8, true);
							}
						}
						return true;
				}
			// Type 83 opens when the player hits it.
			case 83:
				this.changeState(1, true);
			break;
			default:
			break;
		}
		return true;
	}
	
	/**
	 * Applies a hit. With targetKind 0 this sprite is the player and is being hit by actor; any
	 * other kind means the player (actor) hits this sprite. It also turns this sprite to face the
	 * attacker and spawns the hit effect chosen in bubbleKind.
	 */
	private void applyDamage(Sprite actor,int targetKind)
	{
		// Unmanaged, unstunned sprites turn toward the attacker; type 70 in state 32 stays as it
		// is.
		if (!SpriteManager.containsId(this.spriteIndex)
				&&!this.stunned
				&&!(this.type==70&&this.state==32)
				&&!isTargetBehind(actor)) 
		{
			this.setFacing(!this.flags[0]);
		}
		switch (targetKind) 
		{
			case 0: {
				MainScreen.shakeHead(2);
				// Player damage is the attacker's power minus the player's defence plus a small
				// random amount, with at least 1 point. For example, 20 - 15 + 1 = 6.
				int damage = SaveManager.attackPower(actor) - PlayerStats.getDefense(0) 
						+ SpriteDraw.randomUpTo(2);
				if (damage <= 0) {
					damage = 1;
				}
				PlayerStats.damageHp(0, damage);
				// The player sprite's hitPoints mirrors the HP kept in PlayerStats.
				this.hitPoints = PlayerStats.getHp(0);
				MainScreen.dialog.startRedBorder();
				SpriteDraw.randomInt(10);
				MainScreen.floatTextEffects.add(this.xPos >> 8, 
						(this.getAbsY() >> 8) + this.hitBox[1], 
						damage,
						false);
				break;
			}
			default: 
			{
				// Player attack: critical when the rolled base damage is above the player's
				// critical limit; then the random spread is added.
				int mHit = PlayerStats.rollDamage(0);
				boolean critical = mHit > PlayerStats.getCritLimit(0);
				switch(actor.state)
				{
					case 27:
					case 29:
					case 30:
					case 31:
					case 32:
						if (critical) {
							ScreenTransition.setMode(2, 1);
						}
					break;
					default:
					break;
				}
				int damage = mHit + SpriteDraw.randomInt(PlayerStats.getAttackSpread(0));
				
				if (critical) {
					damaged = true;
				}
				if(critical)
				{
					MainScreen.criticalHit = true;
				}
				damage = (damage < 0) ? 1 : damage;
				// A percentage bonus applies: 40 damage with damageBonus 25 becomes 40 + 1000 /
				// 100 = 50.
				damage += (damage 
						* MainScreen.damageBonus) / 100;
				// Attacks that belong to a skill owner are scaled by that owner's skill damage.
				if (actor.ownerIndex > -1) 
				{
					damage = PlayerStats.scaleBySkillDamage(actor.ownerIndex, damage);
					if(type==70&&state==32)
					{
						return;
					}
				}
				
				// Stunned targets take half again: 50 becomes 75.
				if(stunned)
				{
					damage = (damage*3)/2;
				}
				
				// Type 29 below 40 percent health takes half damage, while type 70 in state 32
				// loses a fixed fifteenth of its maximum per hit.
				if(type==29)
				{
					if(hitPoints<((maxHitPoints*40)/100))
					{
						damage = damage/2;
					}
				}
				else if(type==70&&state==32)
				{
					damage = maxHitPoints/15;
				}
				
				Sprite myActor = GameState.mapItems[this.spriteIndex];
				this.prevHitPoints = this.hitPoints;
				this.hitPoints -= damage;
				// Death clears the stun. The defeat branch below runs once per long-range sprite,
				// because defeated becomes true inside it.
				if(this.hitPoints<=0)
				{
					this.stunned = false;
					this.stunTimer = 0;
					// Type 70 is defeated only during its state 32 phase. The other listed types
					// fall first if airborne, or start dying at once if grounded.
					if (!this.defeated) 
					{
						if(this.type==70)
						{
							if(this.state==32)
							{
								ScreenTransition.setMode(0, 25);
								SpriteManager.queueEntries(25);
								DialogRenderer.setShake(3, 3);
								if(this.vertSpeed<0)
								{
									this.changeState(10, true);
									this.fallSpeed = 2;
									this.gravity = 1;
								}
								else
								{
									this.changeState(34, true);
								}
								this.defeated = true;
							}
						}
						else if(this.type==20
							||this.type==29
							||this.type==71
							||this.type==72)
						{
							if(this.vertSpeed<0)
							{
								this.changeState(10, true);
								this.fallSpeed = 2;
								this.gravity = 1;
							}
							else
							{
								spawnChildren();
							}
							ScreenTransition.setMode(0, 25);
							SpriteManager.queueEntries(25);
							DialogRenderer.setShake(3, 3);
							this.defeated = true;
						}
					}
				}
				// The enemy info panel switches to this sprite when no panel is open, when it
				// already shows this sprite, or in 1 of 5 hits otherwise. A sprite already at 0
				// health only claims a free panel.
				if(this.prevHitPoints>0)
				{
					if(this.type!=83)
					{
						if(!MainScreen.enemyInfoShown)
						{
							MainScreen.showEnemyInfo(myActor);
						}
						else if(MainScreen.targetEnemyId
							==(this.spriteIndex))
						{
							MainScreen.showEnemyInfo(myActor);
						}
						else if(SpriteDraw.randomInt(5)==0)
						{
							MainScreen.showEnemyInfo(myActor);
						}
					}
				}
				else if(this.type!=83&&!MainScreen.enemyInfoShown)
				{
					MainScreen.showEnemyInfo(myActor);
				}
				
				MainScreen.floatTextEffects.add(this.xPos >> 8, 
						(this.getAbsY() >> 8) + this.hitBox[1], 
						damage,
						critical);
			} break;
		}
		if (damaged) {
			damaged = false;
		}
		// The hit effect spawns in pool A at this sprite. Kind 1 picks one of four type 4
		// variants, and kind 2 one of two type 21 variants.
		switch(this.bubbleKind)
		{
			default:
			break;
			case 1:
			{
				int bubble = SpriteDraw.randomInt(4);
				if(bubble==0)
				{
					spawnWith(this.spriteIndex, 
							false, 4, 0, 101, true, 0, 1);
				}
				else if(bubble==1)
				{
					spawnWith(this.spriteIndex, 
							false, 4, 0, 101, false, 0, 1);
				}
				else if(bubble==2)
				{
					spawnWith(this.spriteIndex, 
							false, 4, 1, 101, true, 0, 1);
				}
				else if(bubble==3)
				{
					spawnWith(this.spriteIndex, 
							false, 4, 1, 101, false, 0, 1);
				}
			}
			break;
			case 2:
			{
				int bubble = SpriteDraw.randomInt(2);
				if(bubble==0)
				{
					spawnWith(this.spriteIndex, 
							false, 21, 13, 101, false, 0, 1);
				}
				else
				{
					spawnWith(this.spriteIndex, 
							false, 21, 13, 101, true, 0, 1);
				}
			}
			break;
		}
		this.bubbleKind = 0;
	}
		
	/**
	 * Lets this sprite's attack hit the player. It works only when the player's cooldown has run
	 * out and this sprite's attack box overlaps the player's hit box. Only sprites in pool C or
	 * the scene actor range deal damage here.
	 */
	private boolean tryFindTarget() 
	{
		Sprite myActor = GameState.mapItems[0];
		
		if(myActor.cooldown>0)
		{
			return false;
		}
		if (!myActor.overlapsPlayer(this))
		{
			return false;
		}
		int[][] rejected = new int[0][];
		Sprite targetActor = GameState.mapItems[0];
		boolean immune = false;
		for (int i = 0; i < rejected.length; i++) 
		{
			for (int ii = 1; ii < rejected[i].length; ii++)
			{
				if (targetActor.type == rejected[i][0]
					&&targetActor.state == rejected[i][ii]) 
				{
					immune = true;
					break;
				}
			}
			if (immune) {
				break;
			}
		}
		if(immune)
		{
			return false;
		}
		if ((spriteIndex
				>= ScriptController.poolCStart
				&& spriteIndex 
				< ScriptController.poolCEnd)
			||(spriteIndex >= ScriptController.sceneActorStart
					&& spriteIndex < ScriptController.sceneActorEnd)) 
		{
			int reaction = 0;
			// The player takes the hit first. On the easiest menu choice (0), the flinch is then
			// skipped 13 percent of the time.
			myActor.applyDamage(GameState.mapItems[this.spriteIndex], 0);
			switch(MainScreen.menuChoice) {
				case 0:
				if(inRandRange(0, 13))
				{
					return false;
				}
				break;
				default:
				break;
			}
			// With no potions left, the potion icon starts blinking for 8 steps.
			if(MainScreen.potionCount<=0
					&&!MainScreen.potionBlinking)
			{
				MainScreen.potionBlinking = true;
				MainScreen.potionBlink = 8;
			}
			switch (this.type) {
				case 9:
				case 16:
				case 17:
				case 18:
				case 41:
				{
					switch(this.state)
					{
						case 14:
						case 15:
						case 16:
						case 17:
							reaction = 1;
						break;
						default:
						break;
					}
				}
				break;
				case 20:
				case 29:
				case 70:
				case 71:
				case 72:
				case 77:
				case 78:
				{
					reaction = 1;
					if (this.type == 70 && this.state == 26) {
						this.changeState(29, true);
						DialogRenderer.setShakeIfIdle(5, 5, false);
						break;
					}
					if (this.type == 71 && this.state == 26) 
					{
						reaction = 1;
					}
				}
				break;
				case 21:
					reaction = 2;
				break;
				case 22:
				{
					reaction = 1;
					if (this.state != 1) {
						this.changeState(1, true);
					}
				}
				break;
				case 42:
					reaction = 1;
				break;
				default:
				break;
			}
			// Reaction 1 makes the player flinch (state 6), and reaction 2, from type 21, uses
			// state 7. Either way the player cannot be hit again for 5 ticks.
			switch(reaction)
			{
				case 1:
					myActor.changeState(6, true);
				break;
				case 2:
					myActor.changeState(7, true);
				break;
				default:
				break;
			}
			myActor.cooldown = 5;
			return true;
		}
		
		return false;
	}
	
	/**
	 * True when the player's hit box touches the box given relative to this sprite (in pixels),
	 * with heights included. Horizontally only the side facing the player is tested.
	 */
	private boolean isInRange(int[] targetHitBox)
	{
		Sprite targetActor = GameState.mapItems[0];
		if (this.getAbsY() 
			+ (targetHitBox[1] << 8)
			 > targetActor.getAbsY()
			+ (this.getHitBox(false)[3] << 8)) 
		{
			return false;
		}
		if (this.getAbsY() 
				+ (targetHitBox[3] << 8) 
				< targetActor.getAbsY() 
				+ (this.getHitBox(false)[1] << 8)) 
		{
			return false;
		}
		
		if(this.xPos>targetActor.xPos)
		{
			if(targetActor.xPos 
					>=
					(this.xPos 
					+ ((targetHitBox[0]
					 - targetActor.getHitBox(false)[2])<<8)))
			{
				return true;
			}
		}
		else
		{
			if(targetActor.xPos 
					<=
					(this.xPos 
					+ ((targetHitBox[2]
					 - targetActor.getHitBox(false)[0])<<8)))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * True when this active sprite's body touches the player: vertically body against body,
	 * horizontally this body against the player's hit box.
	 */
	public final boolean isHitBy()
	{
		if (!this.flags[3]) {
			return false;
		}
		Sprite targetActor = GameState.mapItems[0];
		if (getAbsY() 
			+ (this.bodyBox[1] << 8)
			 > targetActor.getAbsY() 
			+ (targetActor.bodyBox[3] << 8)) {
			return false;
		}
		if (getAbsY() 
				+ (this.bodyBox[3] << 8) 
				< targetActor.getAbsY() 
				+ (targetActor.bodyBox[1] << 8)) {
			return false;
		}
		
		if(this.xPos>targetActor.xPos)
		{
			if(targetActor.xPos 
					>=
					(this.xPos 
					+ ((this.bodyBox[0]
					 - targetActor.getHitBox(false)[2])<<8)))
			{
				return true;
			}
		}
		else
		{
			if(targetActor.xPos 
						<=
						(this.xPos 
						+ ((this.bodyBox[2]
						 - targetActor.getHitBox(false)[0])<<8)))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True when targetActor's attack box overlaps this sprite's hit box. The two ground positions
	 * must be within 25 pixels of each other, and empty boxes never overlap. For example, a target
	 * 10 pixels to the right with attack box 0 to 30 covers 10 to 40, which overlaps a hit box of
	 * -11 to 11.
	 */
	private boolean overlapsPlayer(Sprite targetActor)
	{		
		Sprite myActor = this;
		//如果差距小于25（*256）
		if(Math.abs(targetActor.yPos-myActor.yPos)>(25<<8))
		{
			return false;
		}
		//目标的攻击框与自身的受击框比较
		int[] targetHitBox = targetActor.getAttackBox();
		if(targetHitBox[0] >= targetHitBox[2] || targetHitBox[1] >= targetHitBox[3])
		{
			return false;
		}
		int[] myHitBox = myActor.getHitBox(false);
		
		if(myHitBox[0] >= myHitBox[2] || myHitBox[1] >= myHitBox[3])
		{
			return false;
		}
		// Puts the target's box into this sprite's pixel space, with the height offsets included.
		int xOffset = (targetActor.xPos-myActor.xPos)>>8;
		int yOffset = 
				(targetActor.getAbsY()-myActor.getAbsY())>>8;
		if (targetHitBox[0]+xOffset > myHitBox[2]
				|| targetHitBox[1]+yOffset > myHitBox[3]) 
		{
			return false;
		}
		if (targetHitBox[2]+xOffset >= myHitBox[0]
				&& targetHitBox[3]+yOffset >= myHitBox[1]) 
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Body-against-box test for the wall probes. right and bottom are probe margins of 0 or 1. dir
	 * chooses which side of the body must be reached: 0 right, 1 left, 2 bottom, 3 top.
	 */
	private boolean checkCollision(int targetX,int targetY,int[] targetHitBox,int right,int bottom,int dir)
	{
		if(targetHitBox[0]==0
				&&targetHitBox[1]==0
				&&targetHitBox[2]==0
				&&targetHitBox[3]==0)
		{
			return false;
		}
		int[] bodyBox = getBodyBox(false);
		// Uses ground positions only; heights do not matter for wall blocking.
		int xOffset = (targetX - xPos >> 8);
		int yOffset = (targetY - yPos >> 8);
		
		//超过范围
		if (xOffset + targetHitBox[0] 
				> bodyBox[2] + right) {
			return false;
		}
		if (yOffset + targetHitBox[1] 
				> bodyBox[3] + bottom) {
			return false;
		}
		// Both boxes reach each other; the final result depends on the side selected by dir.
		if (xOffset + targetHitBox[2] 
				>= bodyBox[0] + right) {
			if (yOffset + targetHitBox[3] 
					>= bodyBox[1] + bottom) {
				boolean hitOnSide = false;
				switch (dir) {
					case 0:
					hitOnSide = 
						xOffset + targetHitBox[0] 
							<= 
						bodyBox[2]-right;
					break;
					case 1:
					hitOnSide = 
						xOffset + targetHitBox[2] 
							>= 
						bodyBox[0]-right;
					break;
					case 2:
					hitOnSide = 
						yOffset + targetHitBox[1] 
							<= 
						bodyBox[3]-bottom;
					break;
					case 3:
					hitOnSide = 
						yOffset + targetHitBox[3] 
							>= 
						bodyBox[1]-bottom;
					break;
					default:
					break;
				}
				return hitOnSide;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Hit-box test against a box at a target position, using this sprite's height-adjusted Y.
	 * Boxes with zero width never count.
	 */
	public final boolean checkBox(int targetX, int targetY, int[] targetHitBox, 
			int addLeft)
	{
		if(targetHitBox[0] == targetHitBox[2])
		{
			return false;
		}
		
		int[] myHitBox = getHitBox(false);
		
		int xOffset = ((targetX-xPos)>> 8);
		int yOffset = ((targetY-getAbsY())>> 8);
		
		if (xOffset + targetHitBox[0]
				> myHitBox[2])
		{
			return false;
		}
		if (yOffset + targetHitBox[1] 
				> myHitBox[3])
		{
			return false;
		}
		if (xOffset + targetHitBox[2] 
				>= myHitBox[0]) 
		{
			if (yOffset + targetHitBox[3]
					>= myHitBox[1]) 
			{
				return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Makes the current group stop on its last frame when it ends; the next changeState clears
	 * this again.
	 */
	final void setLoopStop(boolean loopStop)
	{
		this.loopStop = true;
	}
	
	/**
	 * Tests the current roll against [min, max) and then draws a new roll either way, so chained
	 * calls test different rolls. A first test of 0 to 25 fires 25 percent of the time, and a
	 * following 40 to 70 test fires in 30 percent of the remaining 75 percent, 22.5 percent
	 * overall.
	 */
	private boolean inRandRange(int min,int max)
	{
		if(randRoll>=min&&randRoll<max)
		{
			randRoll = SpriteDraw.randomInt(100);
			return true;
		}
		randRoll = SpriteDraw.randomInt(100);
		return false;
	}
	
	/**
	 * On menu choice 1, a hit has a 1 in 100 chance to set alertFlag.
	 */
	private void rollAlert()
	{
		switch(MainScreen.menuChoice)
		{
			default:
			break;
			case 1:
				if (inRandRange(0, 1)) {
					alertFlag = true;
				}
			break;
		}
	}
	
	/**
	 * Uses up alertFlag and switches a living, grounded sprite whose animation has finished to
	 * state 13 (unless it is already there).
	 */
	private boolean hasReacted(int resume)
	{
		if(this.hitPoints<=0)
		{
			return false;
		}
		if(this.alertFlag)
		{
			this.alertFlag = false;
			if(13!=this.state
					&&this.vertSpeed==0)
			{
				if(this.frameDone)
				{
					changeState(13, true);
				}
			}
		}
		return false;
	}
	
	/**
	 * Type 83: waits for a hit in state 0 and opens (state 1) when hit. When opening finishes, it
	 * drops gold for at least power 20 and frees itself. State 3 plays once and then returns to
	 * waiting.
	 */
	private void updateTypeA()
	{
		switch(state)
		{
			case 0:
				checkInteract(true);
				return;
			
			case 1:
				if(this.power<20)
				{
					this.power = 20;
				}
				if(this.frameDone)
				{
					this.dropLoot(SaveManager.rollLootAmount(power));
					this.changeState(2, true);
					this.flags[3] = false;
					return;
				}
			break;
			
			case 2:
				if(this.frameDone)
				{
					this.flags[3] = false;
					return;
				}
			break;
			
			case 3:
				if(this.frameDone)
				{
					this.changeState(0, true);
				}
			break;
			
			default:
			break;
		}
	}
	
	/**
	 * Type 21 area effects. State 3 strikes every listed enemy near the screen, 14 stuns them and
	 * 17 slows them. States 8 to 10 chain into a random follow-up with a spark. States 16 and 19
	 * remain while their linked sprite is still stunned or slowed.
	 */
	private void updateTypeB()
	{
		this.tryFindTarget();
		switch (this.state)
		{
			case 3:
				if (this.frameDone) 
				{
					SpriteManager.clearPending();
					for(int i = GameState.spriteCount-1;i>=0;i--)
					{
						Sprite actor = GameState.mapItems[i];
						if(!actor.flags[3] || actor.isOffScreenWide())
						{
							continue;
						}
						switch(actor.type)
						{
							case 9:
							case 16:
							case 17:
							case 18:
							case 20:
							case 29:
							case 41:
							case 70:
							case 71:
							case 72:
							{
								int hitState = SpriteDraw.randomInt(3)+8;
								// The enemy briefly takes this effect's owner so the strike
								// spawned on it inherits the owner for skill damage scaling, then
								// the owner is cleared again.
								actor.ownerIndex = this.ownerIndex;
								actor.spawnAtPos(actor.spriteIndex, 21, hitState);
								actor.ownerIndex = -1;
							}
							break;
							default:
							break;
						}
					}
					this.ownerIndex = -1;
					this.flags[3] = false;
				}
			break;
			case 4:
			case 5:
			case 6:
			case 7:
			case 11:
			case 12:
				if (this.frameDone) 
				{
					this.flags[3] = false;
				}
			break;
			// After a strike, a random follow-up state 4 to 7 and facing, plus a spark in state 11
			// or 12 facing either way.
			case 8:
			case 9:
			case 10:
				if (this.frameDone) 
				{
					this.changeState(SpriteDraw.randomInt(4)+4, true);
					this.setFacing(SpriteDraw.randomInt(2)!=0);
					int sparkState = SpriteDraw.randomInt(2)+11;
					this.spawnWith(this.spriteIndex, false, 21, sparkState, 99, SpriteDraw.randomInt(2)!=0, 0, 0);
				}
			break;
			case 13:
				if (this.frameDone) 
				{
					this.flags[3] = false;
				}
			break;
			case 14:
				if (this.frameDone) 
				{
					SpriteManager.clearPending();
					for(int i = GameState.spriteCount-1;i>=0;i--)
					{
						Sprite actor = GameState.mapItems[i];
						if(!actor.flags[3] || actor.isOffScreenWide())
						{
							continue;
						}
						switch(actor.type)
						{
							case 9:
							case 16:
							case 17:
							case 18:
							case 20:
							case 29:
							case 41:
							case 70:
							case 71:
							case 72:
								SpriteDraw.randomInt(3);
								SpriteManager.clearPending();
								actor.stunned = true;
								actor.startStun(150);
								actor.getHitBox(false);
							break;
							default:
							break;
						}
					}
					this.flags[3] = false;
				}
			break;
			case 15:
				if (this.frameDone) 
				{
					this.changeState(16, true);
				}
			break;
			// linkedIndex must point at a valid slot here.
			case 16:
				if (!GameState.mapItems[this.linkedIndex].stunned) 
				{
					this.flags[3] = false;
				}
			break;
			case 17:
				if (this.frameDone) 
				{
					SpriteManager.clearPending();
					for(int i = GameState.spriteCount-1;i>=0;i--)
					{
						Sprite actor = GameState.mapItems[i];
						if(!actor.flags[3] || actor.isOffScreenWide())
						{
							continue;
						}
						switch(actor.type)
						{
							case 9:
							case 16:
							case 17:
							case 18:
							case 20:
							case 29:
							case 41:
							case 70:
							case 71:
							case 72:
								SpriteDraw.randomInt(3);
								SpriteManager.clearPending();
								actor.slowed = true;
								actor.startSlow(300);
								actor.getHitBox(false);
							break;
							default:
							break;
						}
					}
					this.flags[3] = false;
				}
			break;
			case 18:
				if (this.frameDone) 
				{
					this.changeState(19, true);
				}
			break;
			case 19:
				if (this.frameDone) 
				{
					Sprite owner = GameState.mapItems[this.linkedIndex];
					if (owner == null) {
						this.flags[3] = false;
					}
					else if (!owner.flags[3]) {
						this.flags[3] = false;
					}
					else if (!GameState.mapItems[this.linkedIndex].slowed) {
						this.flags[3] = false;
					}
				}
			break;
			default:
			break;
		}
	}
	
	/**
	 * State machine for types 29 and 72, like type 20 but each decision ends the tick. Far from
	 * the player it may fire state 21 instead of chasing, and getting up may lead to the burst
	 * (24) or attack states.
	 */
	private void updateTypeC()
	{
		this.randRoll = SpriteDraw.randomInt(100);
		int attackRange = 65;
		int edgeAhead = this.flags[0] ? (this.xPos >> 8) 
				- GameState.viewLeft : //左
				(GameState.viewLeft + MainScreen.screenWidth) - (this.xPos >> 8);//右
		switch(this.attackType)
		{
			case 0:
				attackRange = 110;
			break;
			case 1:
				attackRange = 300;
			break;
			default:
			break;
		}
		this.tryFindTarget();
		if (this.checkInteract(true)) 
		{
			this.rollAlert();
			return;
		}
		this.hasReacted(13);
		Sprite targetActor = GameState.mapItems[0];
		
		switch (this.state)
		{
			default:
			break;
			
			case 0:
				if (this.frameDone 
						&& (isNearFacing(targetActor, edgeAhead, 360) 
						|| isNearNotFacing(targetActor, 360, 360))) 
				{
					if (!isTargetBehind(targetActor)) 
					{
						this.setFacing(!this.flags[0]);
					}
					if (isNearPlayer(attackRange, 10)) 
					{
						if (inRandRange(0, 25)) {
							if(this.attackType==0)
							{
								this.changeState(14, true);
							}
							else if(this.attackType==1)
							{
								this.changeState(21, true);
							}
						}
						else if (inRandRange(40, 70)) {
							setIdle();
						}
						// The next attack type is chosen as for type 20: 50 percent 0, 25 percent
						// of the rest 1, otherwise 2.
						if(inRandRange(0, 50))
						{
							this.attackType = 0;
							return;
						}
						if(inRandRange(50, 75))
						{
							this.attackType = 1;
							return;
						}
						this.attackType = 2;
						return;
					}
					if (inRandRange(0, 40)) {
						moveAwayFrom(targetActor, attackRange);
						return;
					}
					if (inRandRange(70, 80)) {
						changeState(3, true);
						return;
					}
					if (inRandRange(80, 90)) {
						changeState(4, true);
						return;
					}
					inRandRange(90, 100);
					return;
				}
			break;
			case 1:
				if (this.frameDone) 
				{
					this.changeState(0, true);
					return;
				}
			break;
			
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				if(walking)
				{
					if(tickTimeout())
					{
						this.changeState(0, true);
						walking = false;
						return;
					}
					if((this.isAtEdge()
					&&(this.state==1||this.state==2||this.state == 5))//横
					||(this.canMoveY(-1, true)
							||this.canMoveY(1, true))
							&&(this.state==3||this.state==4||this.state == 6||this.state == 7))//竖
					{
						this.setIdle();
						return;
					}
					break;
				}
				if (isNearPlayer(attackRange, 10)) {
					if (inRandRange(0, 25)) {
						if(this.attackType==0)
						{
							this.changeState(14, true);
						}
						else if(this.attackType==1)
						{
							this.changeState(21, true);
						}
					}
					else if (inRandRange(40, 70)) {
						this.setIdle();
					}
					if(inRandRange(0, 50))
					{
						this.attackType = 0;
						return;
					}
					if(inRandRange(50, 75))
					{
						this.attackType = 1;
						return;
					}
					this.attackType = 2;
					return;
				}
				if((this.isAtEdge()
				&&(this.state==1||this.state==2||this.state == 5))//横
				||(this.canMoveY(-1, true)
						||this.canMoveY(1, true))
						&&(this.state==3||this.state==4||this.state == 6||this.state == 7))//竖
				{
					this.setIdle();
					return;
				}
				// When the 0 to 10 roll hits, this walking tick does nothing; otherwise 10 percent
				// of the rest starts state 21, and the remainder chases.
				if(!inRandRange(0, 10))
				{
					if(inRandRange(10, 20))
					{
						this.changeState(21, true);
						return;
					}
					moveAwayFrom(targetActor, attackRange);
					return;
				}
			break;
			
			case 8:
				if (this.frameDone) 
				{
					if(this.vertSpeed!=0)
					{
						this.changeState(10, true);
						this.fallSpeed = 2;
						this.gravity = 1;
						return;
					}
					this.changeState(0, true);
					if (this.hitPoints <= 0) {
						this.spawnChildren();
						return;
					}
					if (inRandRange(25, 50)) {
						this.changeState(14, true);
						return;
					}
				}
			break;
			
			case 9:
				if (this.frameDone) 
				{
					this.changeState(10, true);
					this.fallSpeed = 2;
					this.gravity = 1;
					return;
				}
			break;
			
			// Falling applies height physics here as well as in moveStep.
			case 10:
				if(this.vertSpeed < 0)
				{
					this.vertSpeed += this.fallSpeed << 8;
					this.fallSpeed += this.gravity;
					if(this.vertSpeed > 0)
					{
						this.vertSpeed = 0;
					}
				}
				if(this.vertSpeed >= 0)
				{
					this.vertSpeed = 0;
					this.changeState(12, true);
					if (this.hitPoints <= 0) {
						this.spawnChildren();
						return;
					}
				}
			break;
			
			case 11:
				if(this.vertSpeed == 0)
				{
					this.wanderCount++;
					if(this.wanderCount>10)
					{
						this.wanderCount = 0;
						this.changeState(10, true);
						this.fallSpeed = 2;
						this.gravity = 1;
						DialogRenderer.setShake(1, 1);
						return;
					}
				}
				if (!this.isOffScreenX()
						&&!isWallAhead(this.velX<0))
				{
					break;
				}
				this.wanderCount = 0;
				this.changeState(10, true);
				this.fallSpeed = 2;
				this.gravity = 1;
				DialogRenderer.setShake(1, 1);
				return;
			
			case 12:
				if (this.frameDone) 
				{
					if (inRandRange(0, this.hitPoints*100
							/(maxHitPoints/100)/100)) {
						this.changeState(0, true);
						return;
					}
					if (inRandRange(0, 25)) {
						this.changeState(24, true);
						return;
					}
					if (!inRandRange(25, 50)) {
						if (inRandRange(50, 75)) {
							this.changeState(14, true);
							return;
						}
						if (inRandRange(75, 100)) {
							this.changeState(21, true);
							return;
						}
					}
				}
			break;
			
			case 13:
				if (this.frameDone) 
				{
					this.setIdle();
					return;
				}
			break;
			
			case 14:
				if (this.frameDone) 
				{
					this.changeState(15, true);
					return;
				}
			break;
			
			case 15:
				if (this.frameDone) 
				{
					this.changeState(16, true);
					return;
				}
			break;
			
			// When the attack animation ends, a type 34 state 8 sprite appears 70 pixels ahead.
			case 16:
				if (this.frameDone) 
				{
					this.setIdle();
					this.spawnFromPoolC(this.spriteIndex, false, 34, 8, this.groupIndex, this.flags[0], 70, 0);
					return;
				}
			break;
			
			case 17:
				if (this.frameDone) 
				{
					this.spawnBurst();
					return;
				}
			break;
			
			case 18:
				this.stopped = false;
				return;
			
			case 19:
				if (this.frameDone) 
				{
					this.hitPoints = this.maxHitPoints/2;
					SpriteManager.followHero();
					SpriteManager.clearPending();
					this.setIdle();
					this.ghost = false;
					return;
				}
			break;
			
			case 21:
				if (this.frameDone) 
				{
					this.changeState(22, true);
					return;
				}
			break;
			
			case 22:
				if (this.frameDone) 
				{
					DialogRenderer.setShakeIfIdle(5, 5, false);
					this.changeState(23, true);
					this.attackTimer = 0;
					return;
				}
			break;
			
			// Both burst states spawn the four diagonal projectiles every tick, 30 pixels further
			// out each tick, until the animation ends.
			case 23:
			case 24:
				this.attackTimer++;
				this.spawnFromPoolC(this.spriteIndex, false, 34, 7, this.groupIndex, this.flags[0], 
						15 + 30 * this.attackTimer, -15 + -30 * this.attackTimer);
				this.spawnFromPoolC(this.spriteIndex, false, 34, 7, this.groupIndex, this.flags[0], 
						-15 + -30 * this.attackTimer, -15 + -30 * this.attackTimer);
				this.spawnFromPoolC(this.spriteIndex, false, 34, 7, this.groupIndex, this.flags[0], 
						-15 + -30 * this.attackTimer, 15 + 30 * this.attackTimer);
				this.spawnFromPoolC(this.spriteIndex, false, 34, 7, this.groupIndex, this.flags[0], 
						15 + 30 * this.attackTimer, 15 + 30 * this.attackTimer);
				if (this.frameDone) 
				{
					this.attackTimer = 0;
					this.setIdle();
					return;
				}
			break;
			
			case 25:
				if (this.frameDone) 
				{
					this.setIdle();
					this.updateTypeF();
				}
			break;
			
			case 26:
				if (this.frameDone) 
				{
					changeState(27, true);
					return;
				}
			break;
			
			case 27:
				if (this.frameDone) 
				{
					changeState(28, true);
					return;
				}
			break;
			
			case 28:
				if (this.frameDone) 
				{
					this.setIdle();
					return;
				}
			break;
		}
	}
	
	/**
	 * State machine for type 70, which spawns state 26 copies of itself. Those copies chase the
	 * player and detonate (state 29) when hit, when four or more exist, or when a new wave starts.
	 * Its death runs through state 17 into a timed state 32 phase.
	 */
	private void updateTypeD()
	{
		this.randRoll = SpriteDraw.randomInt(100);
		int attackRange = 65;
		int edgeAhead = this.flags[0] ? (this.xPos >> 8) 
				- GameState.viewLeft : //左
				(GameState.viewLeft + MainScreen.screenWidth) - (this.xPos >> 8);//右
		switch(this.attackType)
		{
			case 0:
				attackRange = 110;
			break;
			case 1:
				attackRange = 300;
			break;
			default:
			break;
		}
		this.tryFindTarget();
		if (this.checkInteract(true)) 
		{
			this.rollAlert();
			return;
		}
		this.hasReacted(13);
		Sprite targetActor = GameState.mapItems[0];
		
		switch (this.state)
		{
			default:
			break;
			
			case 0:
				if (this.frameDone 
						&& (isNearFacing(targetActor, edgeAhead, 360) 
						|| isNearNotFacing(targetActor, 360, 360))) 
				{
					if (!isTargetBehind(targetActor)) 
					{
						this.setFacing(!this.flags[0]);
					}
					if (isNearPlayer(attackRange, 10)) 
					{
						if (inRandRange(0, 25)) {
							if(this.attackType==0)
							{
								this.changeState(14, true);
							}
							else if(this.attackType==1)
							{
								this.changeState(21, true);
							}
						}
						else if (inRandRange(40, 70)) {
							setIdle();
						}
						if(inRandRange(0, 50))
						{
							this.attackType = 0;
							return;
						}
						if(inRandRange(50, 75))
						{
							this.attackType = 1;
							return;
						}
						this.attackType = 2;
						return;
					}
					if (inRandRange(0, 40)) {
						moveAwayFrom(targetActor, attackRange);
						return;
					}
					if (inRandRange(70, 80)) {
						changeState(3, true);
						return;
					}
					if (inRandRange(80, 90)) {
						changeState(4, true);
						return;
					}
					inRandRange(90, 100);
					return;
				}
			break;
			case 1:
				if (this.frameDone) 
				{
					this.changeState(0, true);
					return;
				}
			break;
			
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				if(walking)
				{
					if(tickTimeout())
					{
						this.changeState(0, true);
						walking = false;
						return;
					}
					if((this.isAtEdge()
					&&(this.state==1||this.state==2||this.state == 5))//横
					||(this.canMoveY(-1, true)
							||this.canMoveY(1, true))
							&&(this.state==3||this.state==4||this.state == 6||this.state == 7))//竖
					{
						this.setIdle();
						return;
					}
					break;
				}
				if (isNearPlayer(attackRange, 10)) {
					if (inRandRange(0, 25)) {
						if(this.attackType==0)
						{
							this.changeState(14, true);
						}
						else if(this.attackType==1)
						{
							this.changeState(21, true);
						}
					}
					else if (inRandRange(40, 70)) {
						this.setIdle();
					}
					if(inRandRange(0, 50))
					{
						this.attackType = 0;
						return;
					}
					if(inRandRange(50, 75))
					{
						this.attackType = 1;
						return;
					}
					this.attackType = 2;
					return;
				}
				if((this.isAtEdge()
				&&(this.state==1||this.state==2||this.state == 5))//横
				||(this.canMoveY(-1, true)
						||this.canMoveY(1, true))
						&&(this.state==3||this.state==4||this.state == 6||this.state == 7))//竖
				{
					this.setIdle();
					return;
				}
				if(!inRandRange(0, 10))
				{
					if(inRandRange(10, 20))
					{
						this.changeState(21, true);
						return;
					}
					moveAwayFrom(targetActor, attackRange);
					return;
				}
			break;
			
			case 8:
				if (this.frameDone) 
				{
					if(this.vertSpeed!=0)
					{
						this.changeState(10, true);
						this.fallSpeed = 2;
						this.gravity = 1;
						return;
					}
					this.changeState(0, true);
					if (this.hitPoints <= 0) {
						this.spawnChildren();
						return;
					}
					if (inRandRange(25, 50)) {
						this.changeState(14, true);
						return;
					}
				}
			break;
			
			case 9:
				if (this.frameDone) 
				{
					this.changeState(10, true);
					this.fallSpeed = 2;
					this.gravity = 1;
					return;
				}
			break;
			
			case 10:
				if(this.vertSpeed < 0)
				{
					this.vertSpeed += this.fallSpeed << 8;
					this.fallSpeed += this.gravity;
					if(this.vertSpeed > 0)
					{
						this.vertSpeed = 0;
					}
				}
				if(this.vertSpeed >= 0)
				{
					this.vertSpeed = 0;
					this.changeState(12, true);
					if (this.hitPoints <= 0) {
						this.spawnChildren();
						return;
					}
				}
			break;
			
			case 11:
				if(this.vertSpeed == 0)
				{
					this.wanderCount++;
					if(this.wanderCount>10)
					{
						this.wanderCount = 0;
						this.changeState(10, true);
						this.fallSpeed = 2;
						this.gravity = 1;
						DialogRenderer.setShake(1, 1);
						return;
					}
				}
				if (!this.isOffScreenX()
						&&!isWallAhead(this.velX<0))
				{
					break;
				}
				this.wanderCount = 0;
				this.changeState(10, true);
				this.fallSpeed = 2;
				this.gravity = 1;
				DialogRenderer.setShake(1, 1);
				return;
			
			case 12:
				if (this.frameDone) 
				{
					if (inRandRange(0, this.hitPoints*100
							/(maxHitPoints/100)/100)) {
						this.changeState(0, true);
						return;
					}
					if (inRandRange(0, 25)) {
						this.changeState(24, true);
						return;
					}
					if (!inRandRange(25, 50)) {
						if (inRandRange(50, 75)) {
							this.changeState(14, true);
							return;
						}
						if (inRandRange(75, 100)) {
							this.changeState(21, true);
							return;
						}
					}
				}
			break;
			
			case 13:
				if (this.frameDone) 
				{
					this.setIdle();
					return;
				}
			break;
			
			case 14:
				if (this.frameDone) 
				{
					this.changeState(15, true);
					return;
				}
			break;
			
			case 15:
				if (this.frameDone) 
				{
					this.changeState(16, true);
					return;
				}
			break;
			
			case 16:
				if (this.frameDone) 
				{
					this.setIdle();
					//场上分身达到4个时全部引爆
					int count = 0;
					// Counts this type's state 26 copies in pool C; four or more are all detonated
					// instead of adding a fifth.
					for (int i = ScriptController.poolCStart; i < ScriptController.poolCEnd; i++) {
						if (GameState.mapItems[i].type == 70 && GameState.mapItems[i].state == 26) {
							count++;
						}
					}
					if (count >= 4) {
						for (int i = ScriptController.poolCStart; i < ScriptController.poolCEnd; i++) {
							if (GameState.mapItems[i].type == 70 && GameState.mapItems[i].state == 26) {
								GameState.mapItems[i].changeState(29, true);
								DialogRenderer.setShakeIfIdle(5, 5, false);
							}
						}
						return;
					}
					this.spawnFromPoolC(this.spriteIndex, false, 70, 26, this.groupIndex, this.flags[0], 70, 0);
					return;
				}
			break;
			
			// spawnChildren led here, with health refilled and two copies placed. State 32 is a
			// timed phase that starts with fightCounter at 0.
			case 17:
				if (this.frameDone) 
				{
					this.changeState(32, true);
					this.fightCounter = 0;
					return;
				}
			break;
			
			case 18:
				this.stopped = false;
				return;
			
			case 19:
				if (this.frameDone) 
				{
					this.hitPoints = this.maxHitPoints/2;
					SpriteManager.followHero();
					SpriteManager.clearPending();
					this.setIdle();
					this.ghost = false;
					return;
				}
			break;
			
			case 21:
				if (this.frameDone) 
				{
					this.changeState(22, true);
					return;
				}
			break;
			
			case 22:
				if (this.frameDone) 
				{
					this.changeState(23, true);
					this.attackTimer = 0;
					return;
				}
			break;
			
			// When the animation ends, every existing copy detonates, or a new one appears 70
			// pixels ahead if there were none.
			case 23:
				this.attackTimer++;
				if (this.frameDone) 
				{
					boolean found = false;
					for (int i = ScriptController.poolCStart; i < ScriptController.poolCEnd; i++) {
						if (GameState.mapItems[i].type == 70 && GameState.mapItems[i].state == 26) {
							GameState.mapItems[i].changeState(29, true);
							DialogRenderer.setShakeIfIdle(5, 5, false);
							found = true;
						}
					}
					if (!found) {
						this.spawnFromPoolC(this.spriteIndex, false, 70, 26, this.groupIndex, this.flags[0], 70, 0);
					}
					this.attackTimer = 0;
					this.setIdle();
					return;
				}
			break;
			
			case 24:
				this.attackTimer++;
				this.spawnFromPoolC(this.spriteIndex, false, 34, 7, this.groupIndex, this.flags[0], 
						15 + 30 * this.attackTimer, -15 + -30 * this.attackTimer);
				this.spawnFromPoolC(this.spriteIndex, false, 34, 7, this.groupIndex, this.flags[0], 
						-15 + -30 * this.attackTimer, -15 + -30 * this.attackTimer);
				this.spawnFromPoolC(this.spriteIndex, false, 34, 7, this.groupIndex, this.flags[0], 
						-15 + -30 * this.attackTimer, 15 + 30 * this.attackTimer);
				this.spawnFromPoolC(this.spriteIndex, false, 34, 7, this.groupIndex, this.flags[0], 
						15 + 30 * this.attackTimer, 15 + 30 * this.attackTimer);
				if (this.frameDone) 
				{
					this.attackTimer = 0;
					this.setIdle();
					return;
				}
			break;
			
			case 25:
				if (this.frameDone) 
				{
					this.setIdle();
					this.updateTypeF();
					return;
				}
			break;
			
			// Copies move toward the player by stepToward with step 256, one pixel, and turn
			// toward the direction they move.
			case 26:
			{
				//分身追踪玩家
				int[] step = SpriteDraw.stepToward(targetActor.xPos, targetActor.yPos, this.xPos, this.yPos, 256);
				this.xPos += step[0];
				this.yPos += step[1];
				if (step[0] > 0) {
					if (this.flags[0]) {
						this.flags[0] = false;
						return;
					}
					break;
				}
				if (step[0] < 0 && !this.flags[0]) {
					this.flags[0] = true;
					return;
				}
			}
			break;
			
			case 27:
				if (this.frameDone) 
				{
					changeState(28, true);
					return;
				}
			break;
			
			case 28:
				if (this.frameDone) 
				{
					this.setIdle();
					return;
				}
			break;
			
			case 29:
				if (this.frameDone) 
				{
					this.flags[3] = false;
					return;
				}
			break;
			
			// During this phase hits cost a fixed fifteenth of the maximum (see applyDamage), and
			// losing all health ends in state 34 and spawnBurst.
			case 32:
				if (this.hitPoints <= 0) {
					this.changeState(34, true);
				}
				// Progress grows by 2 per tick, 1 when slowed, and 0 when stunned.
				if (!this.stunned) {
					if (this.slowed) {
						this.fightCounter++;
					}
					else {
						this.fightCounter += 2;
					}
					// Every 100 points all copies detonate and a new one appears at a random
					// offset. The count 1 is accepted too, because stepping by 2 from an odd value
					// passes 101, not 100.
					if (this.fightCounter % 100 == 0 || this.fightCounter % 100 == 1) {
						for (int i = ScriptController.poolCStart; i < ScriptController.poolCEnd; i++) {
							if (GameState.mapItems[i].type == 70 && GameState.mapItems[i].state == 26) {
								GameState.mapItems[i].changeState(29, true);
								DialogRenderer.setShakeIfIdle(5, 5, false);
							}
						}
						this.spawnFromPoolC(this.spriteIndex, false, 70, 26, this.groupIndex, this.flags[0], 
								SpriteDraw.randomUpTo(100)+40, SpriteDraw.randomUpTo(15));
					}
				}
				// At fightLimit (400, about 200 ticks at normal speed) the phase ends with half
				// health restored, and normal behaviour resumes after state 33.
				if (this.fightCounter >= this.fightLimit) {
					this.changeState(33, true);
					this.hitPoints = this.maxHitPoints/2;
					return;
				}
			break;
			
			case 33:
				if (this.frameDone) 
				{
					this.changeState(0, true);
					return;
				}
			break;
			
			case 34:
				if (this.frameDone) 
				{
					this.spawnBurst();
				}
			break;
		}
	}
	
	/**
	 * State machine for type 71, like type 29 with changes. It chooses attack type 1 rarely (5
	 * percent of the rest). When far away it may attack directly. State 22 drops a series of
	 * strikes on the player's position.
	 */
	private void updateTypeE()
	{
		this.randRoll = SpriteDraw.randomInt(100);
		int attackRange = 65;
		int edgeAhead = this.flags[0] ? (this.xPos >> 8) 
				- GameState.viewLeft : //左
				(GameState.viewLeft + MainScreen.screenWidth) - (this.xPos >> 8);//右
		switch(this.attackType)
		{
			case 0:
				attackRange = 110;
			break;
			case 1:
				attackRange = 300;
			break;
			default:
			break;
		}
		this.tryFindTarget();
		if (this.checkInteract(true)) 
		{
			this.rollAlert();
			return;
		}
		this.hasReacted(13);
		Sprite targetActor = GameState.mapItems[0];
		
		switch (this.state)
		{
			default:
			break;
			
			case 0:
				if (this.frameDone 
						&& (isNearFacing(targetActor, edgeAhead, 360) 
						|| isNearNotFacing(targetActor, 360, 360))) 
				{
					if (!isTargetBehind(targetActor)) 
					{
						this.setFacing(!this.flags[0]);
					}
					if (isNearPlayer(attackRange, 10)) 
					{
						if (inRandRange(0, 25)) {
							if(this.attackType==0)
							{
								this.changeState(14, true);
							}
							else if(this.attackType==1)
							{
								this.changeState(21, true);
							}
						}
						else if (inRandRange(40, 70)) {
							setIdle();
						}
						if(inRandRange(0, 50))
						{
							this.attackType = 0;
							return;
						}
						if(inRandRange(50, 55))
						{
							this.attackType = 1;
							return;
						}
						this.attackType = 2;
						return;
					}
					if (inRandRange(0, 40)) {
						moveAwayFrom(targetActor, attackRange);
						return;
					}
					if (inRandRange(70, 80)) {
						changeState(3, true);
						return;
					}
					if (inRandRange(80, 90)) {
						changeState(4, true);
						return;
					}
					inRandRange(90, 100);
					return;
				}
			break;
			case 1:
				if (this.frameDone) 
				{
					this.changeState(0, true);
					return;
				}
			break;
			
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				if(walking)
				{
					if(tickTimeout())
					{
						this.changeState(0, true);
						walking = false;
						return;
					}
					if((this.isAtEdge()
					&&(this.state==1||this.state==2||this.state == 5))//横
					||(this.canMoveY(-1, true)
							||this.canMoveY(1, true))
							&&(this.state==3||this.state==4||this.state == 6||this.state == 7))//竖
					{
						this.setIdle();
						return;
					}
					break;
				}
				if (isNearPlayer(attackRange, 10)) {
					if (inRandRange(0, 25)) {
						if(this.attackType==0)
						{
							this.changeState(14, true);
						}
						else if(this.attackType==1)
						{
							this.changeState(21, true);
						}
					}
					else if (inRandRange(40, 70)) {
						this.setIdle();
					}
					if(inRandRange(0, 50))
					{
						this.attackType = 0;
						return;
					}
					if(inRandRange(50, 55))
					{
						this.attackType = 1;
						return;
					}
					this.attackType = 2;
					return;
				}
				if((this.isAtEdge()
				&&(this.state==1||this.state==2||this.state == 5))//横
				||(this.canMoveY(-1, true)
						||this.canMoveY(1, true))
						&&(this.state==3||this.state==4||this.state == 6||this.state == 7))//竖
				{
					this.setIdle();
					return;
				}
				// Far from the player: 10 percent goes to state 14, then 3 percent of the rest to
				// state 21; otherwise it chases.
				if(inRandRange(0, 10))
				{
					this.changeState(14, true);
					return;
				}
				if(inRandRange(10, 13))
				{
					this.changeState(21, true);
					return;
				}
				moveAwayFrom(targetActor, attackRange);
				return;
			
			case 8:
				if (this.frameDone) 
				{
					if(this.vertSpeed!=0)
					{
						this.changeState(10, true);
						this.fallSpeed = 2;
						this.gravity = 1;
						return;
					}
					this.changeState(0, true);
					if (this.hitPoints <= 0) {
						this.spawnChildren();
						return;
					}
					if (inRandRange(25, 50)) {
						this.changeState(14, true);
						return;
					}
				}
			break;
			
			case 9:
				if (this.frameDone) 
				{
					this.changeState(10, true);
					this.fallSpeed = 2;
					this.gravity = 1;
					return;
				}
			break;
			
			case 10:
				if(this.vertSpeed < 0)
				{
					this.vertSpeed += this.fallSpeed << 8;
					this.fallSpeed += this.gravity;
					if(this.vertSpeed > 0)
					{
						this.vertSpeed = 0;
					}
				}
				if(this.vertSpeed >= 0)
				{
					this.vertSpeed = 0;
					this.changeState(12, true);
					if (this.hitPoints <= 0) {
						this.spawnChildren();
						return;
					}
				}
			break;
			
			case 11:
				if(this.vertSpeed == 0)
				{
					this.wanderCount++;
					if(this.wanderCount>10)
					{
						this.wanderCount = 0;
						this.changeState(10, true);
						this.fallSpeed = 2;
						this.gravity = 1;
						DialogRenderer.setShake(1, 1);
						return;
					}
				}
				if (!this.isOffScreenX()
						&&!isWallAhead(this.velX<0))
				{
					break;
				}
				this.wanderCount = 0;
				this.changeState(10, true);
				this.fallSpeed = 2;
				this.gravity = 1;
				DialogRenderer.setShake(1, 1);
				return;
			
			case 12:
				if (this.frameDone) 
				{
					if (inRandRange(0, this.hitPoints*100
							/(maxHitPoints/100)/100)) {
						this.changeState(0, true);
						return;
					}
					if (inRandRange(0, 25)) {
						this.changeState(24, true);
						return;
					}
					if (!inRandRange(25, 50)) {
						if (inRandRange(50, 75)) {
							this.changeState(14, true);
							return;
						}
						if (inRandRange(75, 100)) {
							this.changeState(21, true);
							return;
						}
					}
				}
			break;
			
			case 13:
				if (this.frameDone) 
				{
					this.setIdle();
					return;
				}
			break;
			
			case 14:
				if (this.frameDone) 
				{
					this.changeState(15, true);
					return;
				}
			break;
			
			case 15:
				if (this.frameDone) 
				{
					this.changeState(16, true);
					return;
				}
			break;
			
			case 16:
				if (this.frameDone) 
				{
					this.setIdle();
					return;
				}
			break;
			
			case 17:
				if (this.frameDone) 
				{
					this.spawnBurst();
					return;
				}
			break;
			
			case 18:
				this.stopped = false;
				return;
			
			case 19:
				if (this.frameDone) 
				{
					this.hitPoints = this.maxHitPoints/2;
					SpriteManager.followHero();
					SpriteManager.clearPending();
					this.setIdle();
					this.ghost = false;
					return;
				}
			break;
			
			case 21:
				if (this.frameDone) 
				{
					this.changeState(22, true);
					return;
				}
			break;
			
			case 22:
				//在玩家位置连续落下攻击
				this.cycleTick++;
				// Every sixth tick a strike (type 71, state 30) is placed at the player's pixel
				// position, absolutely since spId is -1. After cycleLimit strikes, state 23
				// follows.
				if (this.cycleTick > 5) {
					this.cycleTick = 0;
					this.cycleCount++;
					this.spawnFromPoolC(-1, false, 71, 30, this.groupIndex, this.flags[0], 
							targetActor.xPos >> 8, targetActor.yPos >> 8);
				}
				if (this.cycleCount >= this.cycleLimit) {
					this.cycleCount = 0;
					this.changeState(23, true);
					return;
				}
			break;
			
			case 23:
				this.attackTimer++;
				if (this.frameDone) 
				{
					this.attackTimer = 0;
					this.setIdle();
					return;
				}
			break;
			
			case 24:
				this.attackTimer++;
				this.spawnFromPoolC(this.spriteIndex, false, 34, 7, this.groupIndex, this.flags[0], 
						15 + 30 * this.attackTimer, -15 + -30 * this.attackTimer);
				this.spawnFromPoolC(this.spriteIndex, false, 34, 7, this.groupIndex, this.flags[0], 
						-15 + -30 * this.attackTimer, -15 + -30 * this.attackTimer);
				this.spawnFromPoolC(this.spriteIndex, false, 34, 7, this.groupIndex, this.flags[0], 
						-15 + -30 * this.attackTimer, 15 + 30 * this.attackTimer);
				this.spawnFromPoolC(this.spriteIndex, false, 34, 7, this.groupIndex, this.flags[0], 
						15 + 30 * this.attackTimer, 15 + 30 * this.attackTimer);
				if (this.frameDone) 
				{
					this.attackTimer = 0;
					this.setIdle();
					return;
				}
			break;
			
			case 25:
				if (this.frameDone) 
				{
					this.setIdle();
					this.updateTypeF();
					return;
				}
			break;
			
			case 26:
				if (this.frameDone) 
				{
					DialogRenderer.setShake(1, 1);
					this.flags[3] = false;
				}
			break;
			
			// A strike waits 8 ticks (waveTimer rising by 4 to above 30), then plays state 26,
			// which shakes the screen and frees it.
			case 30:
				this.waveTimer += 4;
				if (this.waveTimer > 30) {
					this.waveTimer = 0;
					this.changeState(26, true);
					return;
				}
			break;
		}
	}
	
	/**
	 * Type 72 uses the same state machine as type 29.
	 */
	private void updateType72()
	{
		this.updateTypeC();
	}
	
	/**
	 * Finds the first listed enemy in the scene actor range that is in state 18 and revives it:
	 * state 19, SpriteManager follows and queues it, and it leaves the pending list.
	 */
	private void updateTypeF()
	{
		for(int ii = ScriptController.sceneActorStart;
				ii < ScriptController.sceneActorEnd;ii++)
		{
			Sprite targetActor = GameState.mapItems[ii];
			scanIndex = targetActor.spriteIndex;
			if(!targetActor.flags[3])
			{
				continue;
			}
			switch(targetActor.type)
			{
				default:
				break;
				case 9:
				case 16:
				case 17:
				case 18:
				case 20:
				case 29:
				case 41:
				case 70:
				case 71:
				case 72:
				case 77:
				case 78:
				{
					if(targetActor.state==18)
					{
						targetActor.changeState(19, true);
						SpriteManager.followActor(scanIndex);
						SpriteManager.queueAll();
						SpriteManager.removePending(scanIndex);
						return;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Moves toward the target: it faces the target and walks (state 2) when it is more than rangeX
	 * pixels away horizontally. Otherwise it moves down (state 4) or up (state 3) when the target
	 * is more than 10 pixels away vertically, and otherwise stands (state 0). With rangeX 65 and
	 * the target 100 pixels to the right, it faces right and walks.
	 */
	private void moveAwayFrom(Sprite targetActor,int rangeX)
	{
		if (this.xPos + (rangeX << 8) <= targetActor.xPos) 
		{
			this.setFacing(false);
			if (this.state != 2) {
				this.changeState(2, true);
				return;
			}
		}
		else if (this.xPos - (rangeX << 8) > targetActor.xPos) {
			this.setFacing(true);
			if (this.state != 2) {
				this.changeState(2, true);
				return;
			}
		}
		else if (this.yPos + (10 << 8) <= targetActor.yPos) 
		{
			if (this.state != 4) {
				this.changeState(4, true);
				return;
			}
		}
		else if (this.yPos - (10 << 8) > targetActor.yPos) {
			if (this.state != 3) {
				this.changeState(3, true);
				return;
			}
		}
		else {
			if (this.state != 0) {
				this.changeState(0, true);
			}
		}
	}

	/**
	 * Starts a random wander (walk left, walk right, state 3, state 4 or state 1) lasting 10, 15,
	 * 20, 25 or 30 ticks, timed by tickTimeout.
	 */
	private void setIdle()
	{
		switch(SpriteDraw.randomInt(5))
		{
			case 0:
				setFacing(true);
				changeState(2, true);
			break;
			case 1:
				setFacing(false);
				changeState(2, true);
			break;
			case 2:
				changeState(3, true);
			break;
			case 3:
				changeState(4, true);
			break;
			case 4:
				changeState(1, true);
			break;
			default:
			break;
		}
		pauseCounter = 0;
		pauseLimit = SpriteDraw.randomInt(5)*5+10;
		walking = true;
	}
	
	/**
	 * Near test while facing the target. The vertical range is three times rangeY, so 200 allows
	 * 600 pixels.
	 */
	private boolean isNearFacing(Sprite targetActor,int rangeX,int rangeY)
	{
		if(this.isTargetBehind(targetActor)
			&&isNearX(rangeX, 0)
			&&isNearY(rangeY*3, 0))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Same test for a target the sprite does not face.
	 */
	private boolean isNearNotFacing(Sprite targetActor,int rangeX,int rangeY)
	{
		if(!this.isTargetBehind(targetActor)
			&&isNearX(rangeX, 0)
			&&isNearY(rangeY*3, 0))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Type 64 interaction point. Its state is kept at the position within each block of three
	 * chosen by dirOffset: state 7 with dirOffset (2 << 8) becomes 6 + 2 = 8. When a type 66
	 * sprite in slot 0 stands within 18 pixels, it shows a tip. In the second and third positions,
	 * pressing action opens a confirmation.
	 */
	private void updateLinked()
	{
		Sprite myActor = this;
		Sprite targetActor = GameState.mapItems[0];
		
		if (myActor.state 
				!= myActor.state / 3 * 3 
				+ (this.dirOffset >> 8)) 
		{
			myActor.changeState(myActor.state / 3 * 3 
				+ (this.dirOffset >> 8), true);
		}
		if(isNearX(18, 0) && 
				isNearY(18, 0) 
				&& targetActor.type == 66) 
		{
			//存档传送
			if(!this.warpUsed)
			{
				// The first position of each block only shows the tip; the others also accept the
				// action button.
				switch(myActor.state)
				{
					default:
					break;
					case 0:
					case 3:
					case 6:
					case 9:
					case 12:
					{
						MainScreen.warpTipShown = true;
						MainScreen.warpTipX = myActor.xPos >> 8;
						MainScreen.warpTipY = myActor.yPos >> 8;
						MainScreen.warpPlace = myActor.power;
						MainScreen.warpState = 0;
						return;
					}
					case 1:
					case 4:
					case 7:
					case 10:
					case 13:
					{
						MainScreen.warpTipShown = true;
						MainScreen.warpTipX = myActor.xPos >> 8;
						MainScreen.warpTipY = myActor.yPos >> 8;
						MainScreen.warpPlace = myActor.power;
						MainScreen.warpState = 1;
						if(MainScreen.isActionPressed(true))
						{
							this.warpUsed = true;
							MainScreen.dialogShown = true;
							TextPager.resetPaging(true);
							MainScreen.confirmText = "是否存档并传送";
							MainScreen.dialogShown = true;
							return;
						}
						return;
					}
					case 2:
					case 5:
					case 8:
					case 11:
					case 14:
					{
						MainScreen.warpTipShown = true;
						MainScreen.warpTipX = myActor.xPos >> 8;
						MainScreen.warpTipY = myActor.yPos >> 8;
						MainScreen.warpPlace = myActor.power;
						MainScreen.warpState = 2;
						if(MainScreen.isActionPressed(true))
						{
							this.warpUsed = true;
							MainScreen.dialogShown = true;
							TextPager.resetPaging(true);
							MainScreen.confirmText = "是否存档并传送";
							MainScreen.dialogShown = true;
							break;
						}
						return;
					}
				}
				return;
			}
			// After the dialog has opened, answer 1 saves the current slot and schedules the
			// transition with this sprite's power, arguments and groupId. Answer 2 closes the
			// dialog and allows the prompt again.
			switch (MainScreen.dialogResult) {
				case 1:
					SaveManager.saveSlot(MainScreen.currentSlot);
					ScriptController.scheduleTransition(power, 
							actionArgs[0], actionArgs[1], groupId);
					SaveManager.autoSave = false;
					MainScreen.closeConfirm();
					return;
				case 2:
					MainScreen.closeConfirm();
					this.warpUsed = false;
				break;
				default:
				break;
			}
		}
	}
	
	/**
	 * Type 6 trigger. While a type 0 sprite in slot 0 stays in state 0 within 20 by 19 pixels, a
	 * shared tick count grows, and once it passes idleLimit the transition is scheduled. Any other
	 * state of that sprite in range resets the count.
	 */
	private void updateSide()
	{
		Sprite targetActor = GameState.mapItems[0];
		if(isNearX(20, 0) && 
				isNearY(19, 0) 
				&& targetActor.type == 0) 
		{
			if(targetActor.state==0)
			{
				if ((++ScriptController.idleTicks) <= ScriptController.idleLimit) {
					return;
				}
				ScriptController.scheduleTransition(this.power, 
							actionArgs[0], actionArgs[1], groupId);
			}
			ScriptController.idleTicks = 0;
		}
	}
	
	/**
	 * Counts type or state changes, and releases a sprite waiting on a script once changeCooldown
	 * changes have happened. The release sets the script row's column 7 to 99 and makes the sprite
	 * visible.
	 */
	public final void updateTypeChange()
	{
		if(this.lastType!=this.type
				||this.lastState!=this.state)
		{
			this.lastType = this.type;
			this.lastState = this.state;
			if(changeCooldown>0)
			{
				changeCooldown--;
			}
		}
		
		if(changeCooldown==0
		&&isInGameMode()
		&&scriptWaiting
		&&triggerScript>0)
		{
			this.visible = true;
			GameState.scriptLines[triggerScript][7] = 99;
			this.scriptIndex = -1;
			this.triggerScript = -1;
			this.scriptWaiting = false;
		}
	}
	
	public final void drawHud()
	{
		drawBars(0);
	}
	
	/**
	 * Draws per-sprite bars, skipped while a script runs. The stun and slow timers count down here
	 * rather than in update, so they advance once per call of their bar kind.
	 */
	public final void drawBars(int barKind)
	{
		if(GameState.scriptRunning)
		{
			return;
		}
		GfxUtil.resetClip(GameState.graphics);
		switch(barKind)
		{
			case 0:
			// Kind 0 only counts down reactTimer, after making sure maxHitPoints is positive.
			if (reactTimer > 0) {
				if (maxHitPoints <= 0) {
					maxHitPoints = 1;
				}
				reactTimer--;
				if (reactTimer <= 0) {
					reactTimer = 0;
					return;
				}
			}
			break;
			case 1:
			if(this.stunned)
			{
				GameState.graphics.setColor(0);
				GameState.graphics.fillRect((this.xPos >> 8) 
					- GameState.viewLeft - 16,
					(this.getAbsY() >> 8) - GameState.viewTop 
					+ 8 + 4, 32, 3);
				// The stun bar fills stunTimer * 30 / stunTotal pixels; 75 of 150 left gives 15
				// pixels.
				GraphicsUtil.drawBox(GameState.graphics,
					(this.xPos >> 8) - GameState.viewLeft - 15,
					(this.getAbsY() >> 8) - GameState.viewTop 
					+ 9 + 4, (this.stunTimer*30)/this.stunTotal, 1, 0xFF00);
				if(this.stunTimer>0)
				{
					this.stunTimer--;
					if(this.stunTimer<=0)
					{
						this.stunTimer = 0;
						this.stunned = false;
						// A stun that ends on a grounded sprite at 0 health starts its death
						// through spawnChildren.
						if(this.vertSpeed==0
							&&this.hitPoints<=0)
						{
							this.spawnChildren();
							return;
						}
					}
				}
			}
			break;
			case 2:
			if(this.slowed)
			{
				GameState.graphics.setColor(255);
				GameState.graphics.fillRect((this.xPos >> 8) 
					- GameState.viewLeft - 16,
					(this.getAbsY() >> 8) - GameState.viewTop + 
							8 + 8, 32, 3);
				GraphicsUtil.drawBox(GameState.graphics,
					(this.xPos >> 8) - GameState.viewLeft - 15,
					(this.getAbsY() >> 8) - GameState.viewTop + 
							9 + 8, (this.slowTimer*30)/this.slowTotal, 1, 0xFF00);
				if(this.slowTimer>0)
				{
					this.slowTimer--;
					if(this.slowTimer<=0)
					{
						this.slowTimer = 0;
						this.slowed = false;
					}
				}
			}
			break;
			default:
			break;
		}
	}
	
	/**
	 * Starts the beam at 50 pixels wide in phase 0.
	 */
	public final void initFlash()
	{
		this.beamOn = true;
		this.beamWidth = 50;
		this.beamPhase = 0;
		this.beamOffset = 0;
	}
	
	/**
	 * Draws a 271-pixel column above the sprite, a light core inside a darker border 8 pixels
	 * wider. Phase 0 draws once and narrows to 40. Phase 1 narrows by 10 per call until the width
	 * reaches 0 (four more calls), then phase 2 advances beamOffset by 10 per call until it
	 * reaches the screen height and resets the effect.
	 */
	public final void drawFlash()
	{
		if(beamOn)
		{
			if(this.beamPhase==0)
			{
				GameState.graphics.setClip(0, 0, MainScreen.screenWidth, MainScreen.screenHeight);
				GameState.graphics.setColor(0x77AAAA);
				GameState.graphics.fillRect(
					(this.xPos >> 8) - GameState.viewLeft-beamWidth/2-4,
					(this.getAbsY() >> 8) - GameState.viewTop-271,
					beamWidth+8, 
					271);
				GameState.graphics.setColor(0xF5FCFC);
				GameState.graphics.fillRect(
					(this.xPos >> 8) - GameState.viewLeft-beamWidth/2,
					(this.getAbsY() >> 8) - GameState.viewTop-271,
					beamWidth, 
					271);
				this.beamPhase++;
				this.beamWidth-=10;
				return;
			}
			if(this.beamPhase==1)
			{
				GameState.graphics.setClip(0, 0, MainScreen.screenWidth, MainScreen.screenHeight);
				GameState.graphics.setColor(0x77AAAA);
				GameState.graphics.fillRect(
					(this.xPos >> 8) - GameState.viewLeft-beamWidth/2-4,
					(this.getAbsY() >> 8) - GameState.viewTop-271,
					beamWidth+8, 
					271);
				GameState.graphics.setColor(0xF5FCFC);
				GameState.graphics.fillRect(
					(this.xPos >> 8) - GameState.viewLeft-beamWidth/2,
					(this.getAbsY() >> 8) - GameState.viewTop-271,
					beamWidth, 
					271);
				this.beamOffset+=10;
				this.beamWidth-=10;
				if(this.beamWidth<=0)
				{
					this.beamPhase++;
					this.beamWidth = 50;
					return;
				}
			}
			else
			{
				this.beamOffset+=10;
				if(this.beamOffset>=MainScreen.screenHeight)
				{
					this.beamOn = false;
					this.beamWidth = 50;
					this.beamPhase = 0;
					this.beamOffset = 0;
				}
			}
		}
	}
	
}
