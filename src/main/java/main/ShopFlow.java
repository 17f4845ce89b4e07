/*
 * Drives an in-game shop whose seven purchase items are indexed by the static field stage.
 * setStage records the item and passes the matching value from a fixed table to
 * SmsPurchaseScreen.beginPurchase; applyReward grants the stored item's effect, and closeShop runs
 * follow-up steps for items 0 and 1. updateMenu runs once per frame: with the menu closed and
 * gameMode 7, it applies the ongoing HP and SP effects and can start item 1; with the menu open,
 * it draws the shop list and reads keys. All state is static and is shared with SaveManager, Hero,
 * GameState and MainScreen.
 */
package main;

import unnamed.PlayerStats;
import unnamed.GfxUtil;
import unnamed.GraphicsUtil;
import unnamed.HeroBag;
import unnamed.ItemData;
import unnamed.SpriteDraw;
import unnamed.TextPager;

/**
 * 商城流程
 */
public final class ShopFlow {
	/** 当前购买项索引 */
	static int stage = 0;
	/** 商品选择菜单索引 */
	static int shopIndex = 0;
	static int pendingTicks = 0;
	/** 回血计时 */
	private static int boostTimer = 0;
	/** 复活后持续回血效果 */
	static boolean boosting = false;
	/** 魔力无限效果 */
	static boolean autoCollect = false;
	/** 购买双倍经验金钱后置位 */
	static boolean finished = false;
	/** 购买双倍经验金钱后置 1 */
	public static int gameState = 0;
	/** 购买双倍经验金钱后置 1 */
	public static int phase = 0;
	/** 购买流程是否激活 */
	public static boolean enabled = true;
	/** 商城菜单是否打开 */
	private static boolean menuOpen = false;
	static int[] directions = { 1, -1, -1, -1, 1, -1, 1 };

	/** 商城购买标题 */
	public static String getTitle() {
		// stage 0-6 对应 7 件商品
		String[] purchaseNames = { "\u5c60\u9b54\u65c5\u7a0b\u5373\u5c06\u5c55\u5f00\uff0c\u767e\u5f20\u5730\u56fe\uff0c\u6570\u4ee5\u5343\u79cd\u88c5\u5907\uff0c\u5206\u652f\u5267\u60c5\u4e00\u6ce2\u4e09\u6298\uff0c\u6545\u4e8b\u7684\u7ed3\u5c40\u662f\u559c\u662f\u60b2\uff0c\u4e00\u5207\u7531\u4f60\u51b3\u5b9a\u3002",
				"\u7acb\u523b\u590d\u6d3b\u5e76\u83b7\u5f97\u795e\u4e4b\u5b88\u62a4\uff0c\u672c\u5173\u65e0\u654c\uff01",
				"\u559c\u5929\u800c\u964d\uff0c\u7acb\u523b\u83b7\u5f9718888\u91d1\u5e01\u3002", "50000\u91d1\u5e01+\u8fde\u534710\u7ea7+\u8d60\u9001\u91d1\u75ae\u836fx10",
				"\u8d85\u7ea7\u6280\u80fd\u8ba9\u4f60\u80fd\u529b\u500d\u589e\u3002", "\u7acb\u523b\u83b7\u5f97\u6781\u54c1\u5957\u88c5\u4e00\u5957\u5171\u8ba14\u4ef6\u88c5\u5907\u3002",
				"\u53cc\u500d\u7ecf\u9a8c+\u53cc\u500d\u91d1\u94b1+\u8d60\u9001\u81ea\u52a8\u62fe\u53d6\u3002" };
		// stage must be 0..6; getTitle, getSubtitle and getDetail each keep a parallel seven-entry
		// array, so adding an item means extending all three and the size table in setStage.
		return purchaseNames[stage];
	}

	/** 商城购买副标题 */
	public static String getSubtitle() {
		String[] purchaseNames = { "\u5c60\u9b54\u65c5\u7a0b\u5373\u5c06\u5c55\u5f00\uff0c\u767e\u5f20\u5730\u56fe\uff0c\u6570\u4ee5\u5343\u79cd\u88c5\u5907\uff0c\u5206\u652f\u5267\u60c5\u4e00\u6ce2\u4e09\u6298\uff0c\u6545\u4e8b\u7684\u7ed3\u5c40\u662f\u559c\u662f\u60b2\uff0c\u4e00\u5207\u7531\u4f60\u51b3\u5b9a\u3002",
				"", "", "", "", "", "" };
		return purchaseNames[stage];
	}

	/** 商城购买详细描述 */
	public static String getDetail() {
		String[] purchaseNames = { "",
				"\u5373\u53ef\u539f\u5730\u590d\u6d3b\u4e14\u672c\u5173\u65e0\u654c\u3002",
				"\u5373\u53ef\u83b7\u5f9718888\u91d1\u5e01\u3002",
				"\u5373\u53ef\u83b7\u5f9750000\u91d1\u5e01+\u795e\u79d8\u6b66\u5668\u91d1\u516b\u516d\u65a7+\u8fde\u534720\u7ea7+\u8d60\u9001\u91d1\u75ae\u836fx10\u3002",
				"\u5373\u53ef\u5f00\u542f\u8d85\u7ea7\u6280\u80fd\u9b54\u529b\u65e0\u9650\u3002",
				"\u5373\u53ef\u83b7\u5f97\u6781\u54c1\u5957\u88c54\u4ef6\u88c5\u5907\u3002",
				"\u5373\u53ef\u5f00\u542f\u53cc\u500d\u7ecf\u9a8c+\u53cc\u500d\u91d1\u94b1+\u8d60\u9001\u81ea\u52a8\u62fe\u53d6\u3002" };
		return purchaseNames[stage];
	}

	/** 外部设置商城菜单开关状态 */
	public static void setMenuOpen(boolean open) {
		menuOpen = open;
	}

	/** 查询商城菜单是否打开 */
	public static boolean isMenuOpen() {
		return menuOpen;
	}

	/** 设置购买项并发起购买 */
	public static void setStage(int stageIndex) {
		// While the flow is disabled, the call is ignored and stage keeps its old value.
		if (!enabled) {
			return;
		}
		stage = stageIndex;
		// The table is indexed by the item number, so a stageIndex outside 0..6 throws
		// ArrayIndexOutOfBoundsException.
		int[] sizes = { 0, 1, 3, 2, 1, 2, 1 };
		int[] sizesCopy = sizes;
		SmsPurchaseScreen.beginPurchase(sizesCopy[stageIndex]);
	}

	/** 更新商城菜单输入和渲染, 返回 true 表示本帧已由商城处理 */
	public static boolean updateMenu() {
		if (!enabled) {
			return false;
		}
		// enabled is known to be true here, so needsRedraw simply follows SaveManager.enabled,
		// which applyReward sets for item 0.
		if (SaveManager.enabled) {
			GameState.needsRedraw = enabled;
		} else {
			GameState.needsRedraw = false;
		}
		if (!menuOpen) {
			if (GameState.gameMode == 7) {
				// ---- 游戏模式: 回血/回魔 ----
				if (boostTimer > 0 || boosting) {
					boostTimer--;
					if (boostTimer < 0) {
						boostTimer = 0;
					}
					if (PlayerStats.getHp(0) < PlayerStats.getMaxHp(0)) {
						PlayerStats.healHp(0, PlayerStats.getMaxHp(0));
					}
				}
				// autoCollect is set by item 4 and keeps SP topped up every frame.
				if (autoCollect && PlayerStats.getSp(0) < PlayerStats.getMaxSp(0)) {
					PlayerStats.restoreSp(0, PlayerStats.getMaxSp(0));
				}
				// Without item 0, HP below a quarter of max is pushed to the floor by damaging by
				// the full max HP and then healing by max / 4; with max 400, any HP under 100
				// triggers this, and the heal is 100.
				if (!SaveManager.enabled) {
					if (PlayerStats.getHp(0) < PlayerStats.getMaxHp(0) / 4) {
						PlayerStats.damageHp(0, PlayerStats.getMaxHp(0));
						PlayerStats.healHp(0, PlayerStats.getMaxHp(0) / 4);
					}
				} else if (!Hero.keepGoing) {
					setStage(1);
					Hero.keepGoing = true;
					return true;
				}
				return false;
			}
			return false;
		}
		// ---- 商城菜单绘制 ----
		GfxUtil.clearScreen(GameState.graphics, 0x83048);
		String title = "\u5546\u57ce"; // "商城"
		// 标题框与内容框各 4 层嵌套边框
		int[][] layout = { { 25, 7 }, { 1, 1 }, { 6, 3 }, { 1, 1 } };
		int[][] bodyLayout = { { 6, 15 }, { 1, 1 }, { 6, 6 }, { 1, 1 } };
		// Twice the title's first y inset, 7 << 1 = 14, is added to the text height for the title
		// box; the body panel starts at that height minus 15, so it begins 1 pixel above the title
		// box's bottom.
		int root_i = layout[0][1] << 1;

		// Draw the 4 nested rectangles
		GraphicsUtil.drawAlignedBox(GameState.graphics, MainScreen.screenWidth / 2,
				GraphicsUtil.baseHeight() + root_i - bodyLayout[0][1],
				MainScreen.screenWidth - (bodyLayout[0][0] << 1),
				MainScreen.screenHeight - (GraphicsUtil.baseHeight() + root_i - bodyLayout[0][1]),
				0, 17);
		// Each inner layer moves down by its y inset and shrinks by twice its x and y insets,
		// which gives coloured borders 1, 6 and 1 pixels wide.
		GraphicsUtil.drawAlignedBox(GameState.graphics, MainScreen.screenWidth / 2,
				GraphicsUtil.baseHeight() + root_i - bodyLayout[0][1] + bodyLayout[1][1],
				MainScreen.screenWidth - (bodyLayout[0][0] << 1) - (bodyLayout[1][0] << 1),
				MainScreen.screenHeight - (GraphicsUtil.baseHeight() + root_i - bodyLayout[0][1]) - (bodyLayout[1][1] << 1),
				0x228BE6, 17);
		GraphicsUtil.drawAlignedBox(GameState.graphics, MainScreen.screenWidth / 2,
				GraphicsUtil.baseHeight() + root_i - bodyLayout[0][1] + bodyLayout[1][1] + bodyLayout[2][1],
				MainScreen.screenWidth - (bodyLayout[0][0] << 1) - (bodyLayout[1][0] << 1) - (bodyLayout[2][0] << 1),
				MainScreen.screenHeight - (GraphicsUtil.baseHeight() + root_i - bodyLayout[0][1]) - (bodyLayout[1][1] << 1)
						- (bodyLayout[2][1] << 1),
				0xBF4F12, 17);
		GraphicsUtil.drawAlignedBox(GameState.graphics, MainScreen.screenWidth / 2,
				GraphicsUtil.baseHeight() + root_i - bodyLayout[0][1] + bodyLayout[1][1] + bodyLayout[2][1] + bodyLayout[3][1],
				MainScreen.screenWidth - (bodyLayout[0][0] << 1) - (bodyLayout[1][0] << 1) - (bodyLayout[2][0] << 1) - (bodyLayout[3][0] << 1),
				MainScreen.screenHeight - (GraphicsUtil.baseHeight() + root_i - bodyLayout[0][1]) - (bodyLayout[1][1] << 1)
						- (bodyLayout[2][1] << 1) - (bodyLayout[3][1] << 1),
				0xFAEBDC, 17);

		// Draw header title
		GraphicsUtil.drawAlignedBox(GameState.graphics, MainScreen.screenWidth / 2, 0,
				GraphicsUtil.measureText(title) + (layout[0][0] << 1),
				GraphicsUtil.baseHeight() + root_i, 0, 17);
		GraphicsUtil.drawAlignedBox(GameState.graphics, MainScreen.screenWidth / 2, 0 + layout[1][1],
				GraphicsUtil.measureText(title) + (layout[0][0] << 1) - (layout[1][0] << 1),
				GraphicsUtil.baseHeight() + root_i - (layout[1][0] << 1), 0x228BE6, 17);
		GraphicsUtil.drawAlignedBox(GameState.graphics, MainScreen.screenWidth / 2, 0 + layout[1][1] + layout[2][1],
				GraphicsUtil.measureText(title) + (layout[0][0] << 1) - (layout[1][0] << 1) - (layout[2][0] << 1),
				GraphicsUtil.baseHeight() + root_i - (layout[1][1] << 1) - (layout[2][1] << 1),
				0xD0BCD9, 17);
		GraphicsUtil.drawAlignedBox(GameState.graphics, MainScreen.screenWidth / 2, 0 + layout[1][1] + layout[2][1] + layout[3][1],
				GraphicsUtil.measureText(title) + (layout[0][0] << 1) - (layout[1][0] << 1) - (layout[2][0] << 1) - (layout[3][0] << 1),
				GraphicsUtil.baseHeight() + root_i - (layout[1][1] << 1) - (layout[2][1] << 1) - (layout[3][1] << 1),
				0x653F6D, 17);
		// Draw title text
		GraphicsUtil.drawOutlinedString(GameState.graphics, title, MainScreen.screenWidth / 2, 6, 0xF8F8F8, 0x060606, 17);

		String[] opts = { "\u8d2d\u4e70\u91d1\u5e01",
				"\u4f18\u60e0\u5927\u793c\u5305", "\u65e0\u9650\u9b54\u529b",
				"\u6781\u54c1\u5957\u88c5",
				"\u53cc\u500d\u7ecf\u9a8c\u91d1\u94b1" };
		// shopIndex 0..4 selects these five entries; confirming calls setStage(shopIndex + 2), so
		// they map to items 2 through 6.
		MainScreen.drawMenuList(opts, shopIndex);

		// Draw footer with "确定" and "返回"
		String okStr = "\u786e\u5b9a"; // "确定"
		String backStr = "\u8fd4\u56de"; // "返回"
		GraphicsUtil.drawAlignedBox(GameState.graphics, 0, MainScreen.screenHeight - GraphicsUtil.baseHeight() - 6,
				GraphicsUtil.measureText(okStr) + 14, GraphicsUtil.baseHeight() + 6, 0, 20);
		GraphicsUtil.drawAlignedBox(GameState.graphics, MainScreen.screenWidth,
				MainScreen.screenHeight - GraphicsUtil.baseHeight() - 6,
				GraphicsUtil.measureText(backStr) + 14, GraphicsUtil.baseHeight() + 6, 0, 24);
		TextPager.drawFooter(GameState.graphics, okStr, backStr);
		// ---- 商城按键输入 ----
		if (MainScreen.isKeyHeld(0x10000)) {
			MainScreen.clearCache();
			TextPager.resetPaging(false);
			shopIndex = 0;
			menuOpen = false;
		} else if (MainScreen.isKeyHeld(0xC020)) {
			setStage(shopIndex + 2);
		} else if (MainScreen.isKeyHeld(0x1414)) {
			shopIndex--;
			if (shopIndex < 0) {
				shopIndex = opts.length - 1;
			}
		} else if (MainScreen.isKeyHeld(0x2940)) {
			shopIndex++;
			if (shopIndex > opts.length - 1) {
				shopIndex = 0;
			}
		}
		// Returns true whenever the menu is open, even on frames with no input.
		return true;
	}

	/** 发放购买奖励 */
	public static void applyReward() {
		// Acts on whatever item the last setStage call stored in stage.
		switch (stage) {
		case 0:
			SaveManager.enabled = true;
			break;
		case 1:
			// mapItems[0] is set back to animation 0, and the 100-tick full heal then starts.
			Sprite s = GameState.mapItems[0];
			s.setAnim(0);
			boostTimer = 100;
			boosting = true;
			PlayerStats.healHp(0, PlayerStats.getMaxHp(0));
			PlayerStats.restoreSp(0, PlayerStats.getMaxSp(0));
			break;
		case 2:
			HeroBag.increase(18888);
			SaveManager.saveMoney(MainScreen.currentSlot);
			break;
		case 3:
			HeroBag.increase(50000);
			PlayerStats.addLevel(0, 10);
			PlayerStats.healHp(0, PlayerStats.getMaxHp(0));
			HeroBag.addItem(58, 1, 0, 10);
			// The bag and the money are saved to the current slot right away.
			HeroBag.save(MainScreen.currentSlot);
			SaveManager.saveMoney(MainScreen.currentSlot);
			MainScreen.refreshPotions();
			break;
		case 4:
			autoCollect = true;
			break;
		case 5:
			// 每个部位取不超过当前等级的最高需求等级装备, 随机挑一件并附加属性
			for (int n = 0; n < 4; n++) {
				int maxLevel = -1;
				for (int i = 0; i < ItemData.getCount(); i++) {
					if (ItemData.getSlotPosition(i) == n
							&& maxLevel < ItemData.getRequirements(i)[0]
							&& ItemData.getRequirements(i)[0] <= PlayerStats.getLevel(0)) {
						maxLevel = ItemData.getRequirements(i)[0];
					}
				}
				int[] indices = null;
				for (int i = 0; i < ItemData.getCount(); i++) {
					if (ItemData.getSlotPosition(i) == n
							&& maxLevel == ItemData.getRequirements(i)[0]) {
						if (indices == null) {
							indices = new int[1];
							indices[0] = i;
						} else {
							int[] copy = new int[indices.length + 1];
							System.arraycopy(indices, 0, copy, 0, indices.length);
							copy[copy.length - 1] = i;
							indices = copy;
						}
					}
				}
				// Attribute values scale with that level; a maxLevel of 12 gives 96, 60, 5, 7, 1
				// and 12 for the calls with first argument 1 through 6.
				int masterId = HeroBag.appendAttribute(1, maxLevel << 3);
				HeroBag.addAttribute(masterId, 2, maxLevel * 5);
				HeroBag.addAttribute(masterId, 3, maxLevel / 3 + 1);
				HeroBag.addAttribute(masterId, 4, maxLevel / 2 + 1);
				HeroBag.addAttribute(masterId, 5, 1);
				HeroBag.addAttribute(masterId, 6, maxLevel);
				// One of the collected items is picked at random and inserted with that attribute
				// record attached.
				HeroBag.insertItem(1000, indices[SpriteDraw.randomInt(indices.length)],
						1, 0, 1, -1, masterId);
			}
			HeroBag.save(MainScreen.currentSlot);
			break;
		case 6:
			// Item 6 only sets these three flags; its effects come from the code that reads
			// gameState, phase and finished.
			gameState = 1;
			phase = 1;
			finished = true;
			break;
		}
	}

	/** 购买界面关闭后的处理 */
	public static void closeShop() {
		TextPager.resetPaging(false);
		// Only items 0 and 1 need follow-up here; any other stage gets just the pager reset.
		switch (stage) {
		case 0:
			cMIDlet.mainScreen.releaseGame(false);
			SaveManager.restoreSlot(MainScreen.currentSlot);
			GameState.gameMode = 2;
			MainScreen.slotDialog = 0;
			break;
		case 1:
			// Setting keepGoing stops updateMenu from starting item 1 again before the game
			// returns to the main menu.
			Hero.keepGoing = true;
			MainScreen.enterMainMenu();
			break;
		}
	}
}
