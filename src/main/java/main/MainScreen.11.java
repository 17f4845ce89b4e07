package main;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.GraphicsUtil;
import unnamed.TextPager;
import unnamed.MapData;
import unnamed.ResourceLoader;
import unnamed.InputPoller;
import unnamed.TouchControls;
import unnamed.GraphicsUtil2;
import unnamed.GfxUtil;
import unnamed.BattleData;

public final class MainScreen extends GameState {

	public static int screenWidth;
	public static int screenHeight;
	public static DialogRenderer dialog;
	private static Image[] splashImages;
	static int lastHitIndex;
	public static boolean autoplay;
	public static boolean enabled2;
	private int dialogStep;
	private static int dialogState;
	static int bossFlag;
	public static int[][] dialogTable;
	static boolean actionLocked;
	static private int[] cachedItems;
	private Image[] enemyImages;
	public static boolean soundEnabled;
	private boolean fromExitDialog;
	public static boolean active2;
	public static boolean firstRun2;
	public static boolean barAlt;
	public static int selectedIndex;
	private static AnimationPlayer barRenderer;
	private static int[][] comboTable;
	private static String[] floatTextStrings;
	private static int lastFloatTextSlot;
	public static int[][] hitPositions;
	static int menuDepth;
	static boolean stateFlag;
	static int frameCount2;
	private static Image[] iconImages;
	private static Image[] pointReleaseImages;
	private boolean drawingHud;
	private int iconHoldValue;
	private int confirmIndex;
	private Image cachedImage;
	private static int animFrame4;
	private static int animSpeed;
	private static int animCount;
	private static String[] dialogLines;
	private AnimationPlayer confirmDialog;
	private boolean confirmShown;
	private String dialogSpeakerName;
	private String dialogText;
	private byte dialogSide;
	public static boolean paidUnlock;

	/**
	 * Render floating combat text.
	 */
	private static void drawFloatTexts() {
		if (floatTextStrings == null) {
			return;
		}
		graphics.setFont(GraphicsUtil.createFont());
		GfxUtil.resetClip(graphics);
		for (int k = 0; k < comboTable.length; k++) {
			if (comboTable[k][0] == 1) {
				GraphicsUtil2.drawOutlinedString(graphics,
						floatTextStrings[k], screenWidth, comboTable[k][1],
						comboTable[k][2], 0, 0x28);
				comboTable[k][1] = comboTable[k][1] - 2;
				if (comboTable[k][1] < screenHeight - 50) {
					comboTable[k][0] = 0;
				}
			}
		}
	}

	public static void showFloatText(String s, int i) {
		for (int j = 0; j < comboTable.length; j++) {
			if (comboTable[j][0] != 0) {
				continue;
			}
			floatTextStrings[j] = s;
			comboTable[j][0] = 1;
			comboTable[j][1] = screenHeight;
			comboTable[j][2] = i;
			if (screenHeight - comboTable[lastFloatTextSlot][1] <= 20) {
				comboTable[j][1] = (screenHeight + 20)
						- (screenHeight - comboTable[lastFloatTextSlot][1]);
			}
			lastFloatTextSlot = j;
			break;
		}
	}

	private void updateSkillBar() {
		int[][] hitRegionData = (new int[][] {
				{ 1, 0, 0, 0, 0, 0 },
				{ 1, 0, 0, 0, 0, 0 },
				{ 3, 0, 0, 0, 0, 1 },
				{ 7, 0, 0, 0, 0, 2 },
				{ 9, 0, 0, 0, 0, 3 },
				{ 0, -80, -210, 0, 0, 4 },
				{ 11, -160, -120, 0, 0, 5 } });
		if (hitPositions == null) {
			int k = 0;
			do {
				if (k >= hitRegionData.length) {
					hitPositions = hitRegionData;
					break;
				}
				// 负坐标表示相对屏幕右下角
				if (hitRegionData[k][1] < 0) {
					hitRegionData[k][1] += screenWidth;
				}
				if (hitRegionData[k][2] < 0) {
					hitRegionData[k][2] += screenHeight;
				}
				k++;
			} while (true);
		}
		int hero_order[] = { 7, 3, 4, 1, 2, 0, 5 };
		GfxUtil.drawImage(graphics,
				drawingHud ? iconImages[7] : iconImages[0], screenWidth + 0
						- 100, screenHeight + 0 - 150);
		for (int i = 1; i < hitPositions.length; i++) {
			if (i < 5) {
				hitPositions[i][1] = (screenWidth / 2)
						- ((iconImages[1].getWidth() + 30) * (2 - i + 1));
				hitPositions[i][2] = screenHeight - iconImages[1].getHeight()
						- 0;
			}
			hitPositions[i][3] = iconImages[i].getWidth();
			hitPositions[i][4] = iconImages[i].getHeight();

			if (BattleData.getEnemyState(hero_order[i]) == 1) {
				GfxUtil.drawImage(graphics, iconImages[i],
						hitPositions[i][1], hitPositions[i][2]);
			} else {
				GfxUtil.drawImage(graphics, pointReleaseImages[i],
						hitPositions[i][1], hitPositions[i][2]);
			}
		}
		if (TouchControls.isPointerIn(0 + screenWidth - 100,
				(0 + screenHeight) - 150, iconImages[0].getWidth(),
				iconImages[0].getHeight())) {
			drawingHud = true;
			if (keyPressed > 0) {
				return;
			}
			GameState.frameCount = mapKeyCode(iconHoldValue = -5);
			return;
		}
		if (TouchControls.isPendingAt(0, 0, screenWidth, screenHeight)) {
			drawingHud = false;
			int i1 = mapKeyCode(iconHoldValue);
			iconHoldValue = 0;
			if ((GameState.lastKey & i1) != 0) { // 释放按键
				GameState.frameCount &= ~i1;
				return;
			} else {
				GameState.keyHeld |= i1;
			}
			return;
		}
		if (hitPositions == null) {
			return;
		}
		for (int i = 0; i < hitPositions.length; i++) {
			if (TouchControls.isPointerIn(hitPositions[i][1],
					hitPositions[i][2], hitPositions[i][3],
					hitPositions[i][4])) {
				if (keyPressed > 0) {
					return;
				}
				int keyCode = 0;
				switch (hitPositions[i][0]) {
				case 0:
					keyCode = 48;
					break;
				case 1:
					keyCode = 49;
					break;
				case 2:
					keyCode = 50;
					break;
				case 3:
					keyCode = 51;
					break;
				case 4:
					keyCode = 52;
					break;
				case 5:
					keyCode = 53;
					break;
				case 6:
					keyCode = 54;
					break;
				case 7:
					keyCode = 55;
					break;
				case 9:
					keyCode = 57;
					break;
				case 10:
					keyCode = 42;
					break;
				case 11:
					keyCode = 35;
					break;

				case 202:
					Sprite t = GameState.mapItems[0];
					if (BattleData.getEnemyState(7) == 1) {
						if (!BattleData.trySpendSp(0,
								BattleData.getEnemyValue(7))) {
							addTooltipEntry("魔力不足", 0,
									10);
							break;
						}
						BattleData.restoreCooldown(7);
						t.setAction(25, true);
					} else {
						addTooltipEntry("技能冷却中", 0, 10);
					}
					break;
				}
				iconHoldValue = keyCode;
				GameState.frameCount = mapKeyCode(keyCode);
				continue;
			}
			if (TouchControls.isPendingAt(hitPositions[i][1],
					hitPositions[i][2], hitPositions[i][3],
					hitPositions[i][4])) {
				int keyCode2 = 0;
				switch (hitPositions[i][0]) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 9:
				case 10:
				case 11:
					keyCode2 = 35;
					break;
				}

				iconHoldValue = 0;
				int i1 = mapKeyCode(keyCode2);
				if ((GameState.lastKey & i1) != 0) { // 释放按键
					GameState.frameCount &= ~i1;
				} else {
					GameState.keyHeld |= i1;
				}
			}
		}

	}

	private void loadSplashImages() {
		enemies = new AnimationSprite[90];
		for (int i = 0; i < enemies.length; i++) {
			enemies[i] = new AnimationSprite();
			enemies[i].resource = i;
		}

		splashImages[1] = ResourceLoader.loadImage("/UI/splash1.png");
		splashImages[0] = ResourceLoader.loadImage("/UI/splash2.png");
	}

	/**
	 * 释放logo
	 *
	 */

	private static void releaseSplashImages() {
		splashImages[1] = null;
		splashImages[0] = null;
	}

	/**
	 * 绘制闪屏图片。
	 *
	 */
	private static void drawSplash() {

		if (splashImages[1] != null) {
			graphics.drawImage(splashImages[1], 0, 0,
					Graphics.LEFT | Graphics.TOP);

		}
	}

	private static String[] getMenuItems() {
		String s[];
		return s = (new String[] { "开始游戏", "QQ社区", "积分榜单", "QQ游戏中心", "更多游戏",
				"游戏设置", "游戏帮助", "游戏关于", "精品游戏推荐", "退出游戏" });
	}

	/**
	 * 退出?
	 *
	 */
	private void drawExitDialog() {
		switch (confirmIndex) {
		case 0:
			if (cachedImage == null) {
				try {
					cachedImage = Image.createImage("/gjlogo/exit_bg.png");
					return;
				} catch (IOException ioexception) {
					ioexception.printStackTrace();
				}
				return;
			}
			graphics.drawImage(cachedImage, 0, 0, 0);
			TextPager.drawOutlinedText(graphics, "确认退出？",
					-1, screenHeight >> 1, 0xffffff, 0, 0);
			TextPager.drawFooter(graphics, "是", "否");

			if (isKeyHeld(32768)) {
				confirmIndex = 1;
			} else if (isKeyHeld(65536)) {
				if (!fromExitDialog) {
					gameMode = 5;
				} else {
					stage = 0;
					gameMode = 9;
				}
				confirmIndex = 0;
				cachedImage = null;
				System.gc();
			}
			break;
		case 1:
			if (cachedImage == null) {
				try {
					cachedImage = Image.createImage("/gjlogo/exit_bg.png");
					return;
				} catch (IOException ioexception1) {
					ioexception1.printStackTrace();
				}
				return;
			}
			graphics.drawImage(cachedImage, 0, 0, Graphics.TOP
					| Graphics.LEFT);
			TextPager.drawOutlinedText(graphics, "更多精彩游戏",
					-1,
					((screenHeight - GraphicsUtil.lineHeight()) >> 1)
							- GraphicsUtil.lineHeight(), 0xffffff, 0,
					0);
			TextPager.drawOutlinedText(graphics, "尽在游戏频道", -1,
					(screenHeight - GraphicsUtil.lineHeight()) >> 1, 0xffffff,
					0, 0);
			TextPager.drawOutlinedText(graphics, "wap.games.example", -1,
					((screenHeight - GraphicsUtil.lineHeight()) >> 1)
							+ GraphicsUtil.lineHeight(), 0xffffff, 0, 0);
			TextPager.drawFooter(graphics, "确定", "退出");
			if (isKeyHeld(32768)) {
				try {
					((MIDlet) cMIDlet.instance).platformRequest(
							"http://portal.games.example/go/more");
				} catch (Exception exception3) {
					;
				}
				gameMode = 0;
			} else if (isKeyHeld(65536)) {
				gameMode = 0;
			}
			break;
		}
	}

	private static void openPortalLink() {
		String[] s4 = { "", "http://portal.games.example/go/more", "",
				"http://g.uc.cn", "http://wapgame.189.cn" };
		try {
			((MIDlet) cMIDlet.instance).platformRequest(s4[platform]);
		} catch (Exception exception5) {
			;
		}
		gameMode = 0;
	}

	public static void drawMenuList(String as[], int i) {
		int l = 0;
		int i1 = 0;
		int j;
		int k;
		if (screenWidth > 176 && screenHeight > 220) {
			j = 176;
			k = 220;
		} else {
			j = screenWidth;
			k = screenHeight;
		}
		l = (screenWidth - j) >> 1;
		i1 = (screenHeight - k) >> 1;
		if (cachedItems == null || cachedItems.length != as.length) {
			cachedItems = null;
		}
		if (cachedItems == null) {
			cachedItems = new int[as.length];
			for (int k1 = 0; k1 < cachedItems.length; k1++) {
				cachedItems[k1] = (GraphicsUtil.glyphWidth() << 3) + 10;
			}
		}
			for (int l1 = 0; l1 < as.length; l1++) {
				if (i == l1) {
					if (cachedItems[l1] < j - 40) {
						cachedItems[l1] += 5;
					}
				} else if (cachedItems[l1] > j - 60) {
					cachedItems[l1] -= 5;
				}
				int i2;
				if ((i2 = GraphicsUtil.lineHeight() + 8) < 32) {
					i2 = 32;
				}
				GraphicsUtil2.drawAlignedRect(graphics, l
						+ (j - cachedItems[l1]) / 2, i1
						+ k * (l1 + 1) / (as.length + 2), cachedItems[l1], i2, 0);
				GfxUtil
						.fillRect(
								graphics,
								l
										+ (j - cachedItems[l1])
										/ 2,
								i1
										+ k * (l1 + 1) / (as.length + 2),
								cachedItems[l1],
								i2, 0x248ee6);
				GfxUtil.fillRect(
								graphics,
								(l
										+ (j - cachedItems[l1])
										/ 2 + 4),
								(i1
										+ k * (l1 + 1) / (as.length + 2) + 4),
								cachedItems[l1] - 8, i2 - 8,
								i == l1 ? 0x122423 : 0xfaebdc);
				TextPager.drawOutlinedText(graphics, as[l1],
						screenWidth / 2, i1 + (k * (l1 + 1))
								/ (as.length + 2)
								+ (i2 - GraphicsUtil.lineHeight()) / 2,
						i == l1 ? 0xedffa4 : 0xbcdc3b, 0x611700, 0x11);
			}

		for (int i3 = 0; i3 < as.length; i3++) {
			int j2;
			if ((j2 = GraphicsUtil.lineHeight() + 8) < 30) {
				j2 = 30;
			}
			if (TouchControls.isPendingAt(l
					+ (j - 120) / 2, i1 + (k / (as.length + 2))
					* (i3 + 1), 120, j2)) {
				if (ShopFlow.shopIndex == i3) {
					ShopFlow.setStage(ShopFlow.shopIndex + 2);
				} else {
					ShopFlow.shopIndex = i3;
				}
			}
		}

	}

	private void initGame() {
		barRenderer = null;
		enemyImages = null;
		dialogState = 0;
		TextPager.resetPaging(false);
		resetScreen(true);
		for (int k = 1; k <= 1; k++) {
			splashImages[k] = ResourceLoader.loadImage("/UI/splash".concat(
					String.valueOf(k).concat(".png")));
		}

		loadSplashImages();
		stage = 0;
		difficulty = 1;
		fromExitDialog = false;
		dialogStep = 0;
		gameMode = 5;
		InputPoller.reset();
	}

	final void releaseGame(boolean flag) {
		BattleData.refreshEnemies();
		MapData.clearDoorCache();
		soundEnabled = false;
		initialized = false;
		showMenu = false;
		actionLocked = false;
		dialogStep = 0;
		Hero.keepGoing = true;
		ScriptController.resetScriptState();
		ScriptController.startedScriptIds = null;
		dialogTable = null;
		if (flag) {
			enabled2 = true;
			lives = 3801;
		}
		SaveManager.resetAll(flag);
	}

	public static void startDialog(int i, int j) {
		if (!GameState.showMenu) {
			animCount = j;
			animSpeed = 0;
			animFrame4 = i;
			GameState.showMenu = true;
			TextPager.resetPaging(false);
			switch (animCount % 0xa) {
			case 0:
				if ((dialogLines = ResourceLoader.loadStrings("/dalog_data/".concat(String
						.valueOf(animFrame4).concat(".t")))) == null) {
					dialogLines = new String[][] {}[animFrame4];
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 绘制剧情对话
	 *
	 */
	private void drawDialog() {
		if (!GameState.showMenu) {
			return;
		}
		int i1 = 0xedffa4;
		int j1 = screenWidth - 30;
		int k1 = ((GraphicsUtil.baseHeight() << 1) + 20);
		if (animCount / 0xa == 0) {
			if (!confirmShown) {
				// 解析“名字：”前缀
				String s4 = "";
				int l1 = 0;
				dialogSpeakerName = "";
				do {
					if (dialogLines[animSpeed].charAt(l1) != '：') {
						dialogSpeakerName = dialogSpeakerName.concat(String
								.valueOf(dialogLines[animSpeed].charAt(l1)));
					}
					s4 = s4.concat(String
							.valueOf(dialogLines[animSpeed].charAt(l1)));
					l1++;
				} while (dialogLines[animSpeed].charAt(l1 - 1) != '：'
						&& l1 < dialogLines[animSpeed].length());
				// 解析 <n> 中的头像编号
				String s5 = "";
				for (int k2 = 0; k2 < dialogLines[animSpeed]
							.length(); k2++) {
					if (dialogLines[animSpeed].charAt(k2) == '<') {
						for (int i2 = k2 + 1; i2 < dialogLines[animSpeed]
									.length()
								&& dialogLines[animSpeed].charAt(i2) != '>'; i2++) {
							s5 = s5.concat(String
									.valueOf(dialogLines[animSpeed].charAt(i2)));
						}
						break;
					}
				}
				int newImg = 0;
				if (s5.length() > 0) {
					newImg = Integer.parseInt(s5);
				}
				dialogText = "";
				boolean flag = false;
				boolean flag1 = false;
				for (int l2 = 0; l2 < dialogLines[animSpeed].length(); l2++) {
					if (dialogLines[animSpeed].charAt(l2) == '：') {
						flag = true;
						flag1 = true;
						l2++;
					} else if (!flag1) {
						s5 = s5.concat(String
								.valueOf(dialogLines[animSpeed].charAt(l2)));
					}
					if (dialogLines[animSpeed].charAt(l2) == '<') {
						flag = false;
					} else if (dialogLines[animSpeed].charAt(l2) == '>') {
						l2++;
						flag = true;
					}
					if (flag) {
						dialogText = dialogText.concat(String
								.valueOf(dialogLines[animSpeed].charAt(l2)));
					}
				}

				confirmShown = true;
				dialogSide = 2;
				confirmDialog = new AnimationPlayer();
				if (s4.equals("少年：")) {
					confirmDialog.load(1, newImg, false);
					dialogSide = 0;
				} else if (s4.equals("况天佑：")) {
					confirmDialog.load(1, newImg, false);
					dialogSide = 0;
				} else if (s4.equals("少年将军：")) {
					confirmDialog.load(3, newImg, true);
					dialogSide = 2;
				} else if (s4.equals("孙策：")) {
					confirmDialog.load(3, newImg, true);
					dialogSide = 2;
				} else if (s4.equals("花小茹：")) {
					confirmDialog.load(4, newImg, true);
					dialogSide = 2;
				} else if (s4.equals("贪：")) {
					confirmDialog.load(5, newImg, true);
					dialogSide = 2;
				} else if (s4.equals("痴：")) {
					confirmDialog.load(6, newImg, true);
					dialogSide = 2;
				} else {
					confirmShown = false;
				}
			}
			if (confirmShown) {
				confirmDialog.drawAtBase(0, k1);
			}

			drawWipe();
			GraphicsUtil.setClip(graphics, 0, 0, screenWidth, screenHeight);
			GraphicsUtil.setColor(graphics, 0);
			GraphicsUtil.fillRect(graphics, 0, screenHeight - k1, screenWidth,
					k1);
			TextPager.drawPagedLine(graphics, dialogText, i1,
					(screenWidth - j1) >> 1,
					(screenHeight - k1) + 5, j1, k1);
			GraphicsUtil.setClip(graphics, 0, 0, screenWidth, screenHeight);
			GraphicsUtil.setColor(graphics, 0);
			if (dialogSide == 0) {
				graphics.fillRect((screenWidth - ((dialogSpeakerName
						.length() * GraphicsUtil.glyphWidth()) + 10)),
						((screenHeight - k1) - GraphicsUtil.baseHeight()) - 5,
						(dialogSpeakerName.length() * GraphicsUtil.glyphWidth()) + 10,
						GraphicsUtil.baseHeight() + 5);
				GraphicsUtil.setColor(graphics, 0xffffff);
				GraphicsUtil.drawText(graphics, dialogSpeakerName,
						screenWidth - 5, (screenHeight - k1)
								- GraphicsUtil.baseHeight()
								, 24);
			} else {
				graphics
						.fillRect(
								0,
								((screenHeight - k1) - GraphicsUtil.baseHeight()) - 5,
								(dialogSpeakerName.length() * GraphicsUtil.glyphWidth()) + 10,
								GraphicsUtil.baseHeight() + 5);
				GraphicsUtil.setColor(graphics, 0xffffff);
				GraphicsUtil.drawText(graphics, dialogSpeakerName, 5,
						(screenHeight - k1) - GraphicsUtil.baseHeight()
								, 0);
			}
		} else if (animCount / 0xa == 1) {
			GfxUtil.fillScreen(graphics, 0);
			TextPager.drawPagedLine(graphics, dialogText,
					0xffffff, (screenWidth - j1) >> 1,
					(60 - (GraphicsUtil.baseHeight() << 1)) >> 1, j1,
					(GraphicsUtil.baseHeight() << 1));
		}
		if ((isKeyHeld(0xc020) || TouchControls.isPendingAt(0, 0,
				screenWidth, screenHeight))
				&& TextPager.advance()) {
			TextPager.resetPaging(false);
			animSpeed++;
			confirmShown = false;
			System.gc();
			if (animSpeed >= dialogLines.length) {
				animSpeed = 0;
				GameState.showMenu = false;
				dialogLines = null;
			}
		}
	}
}
