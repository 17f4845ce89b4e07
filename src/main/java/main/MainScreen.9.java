package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.AudioManager;
import unnamed.GfxUtil;
import unnamed.GraphicsUtil;
import unnamed.Inventory;
import unnamed.ImageLoader;
import unnamed.ItemData;
import unnamed.TextPager;
import unnamed.TouchControls;

public final class MainScreen extends GameState {
	public static int screenWidth;
	public static int screenHeight;
	private static DataStore dataStore;
	private static AudioManager audioManager;
	public static DialogRenderer dialog;
	private static Image[] splashImages;
	static int frameCount2;
	private static int difficulty2;
	public static int bonus;
	public static boolean active2;
	private static int dialogState;
	static int bossFlag;
	public static int panelWidth;
	private static int[] queuedItems;
	public static int bonusScore;
	private static int anchorY;
	private static int scrollX;
	private static int combo;
	private static int boxWidth;
	private static int boxHeight;
	private static boolean boxReady;
	private static int dragX;
	private static int dragY2;
	private static int[] cachedItems;
	private int[][] skillTable;
	private int[][] itemTable;
	private Image[] enemyImages;
	static int dragY;
	private boolean hasSaveData;
	public static boolean soundEnabled;
	private static byte menuPage;
	public static boolean autoFight;
	public static int selectedMode;
	public static int[][] hitPositions;
	static int lastHitIndex;

	private static boolean updateScrollPanel(Graphics g, int slot, int x, int y, int width, int height, int anchor)
	{
		short itemId = Inventory.idAt(slot);
		short itemKind = Inventory.kindAt(slot);
		int left = x;
		int top = y;

		// the panel grows a step per frame until it reaches its full size
		if (scrollX < width)
		{
			scrollX += 90;
			if (scrollX > width)
			{
				scrollX = width;
			}
		}

		if (combo < height)
		{
			combo += 110;
			if (combo > height)
			{
				combo = height;
			}
		}

		switch (anchor)
		{
		case 0:
			left = x;
			top = y;
			break;
		case 1:
			left = x + width - scrollX;
			top = y;
			break;
		case 2:
			left = x;
			top = y + height - combo;
			break;
		case 3:
			left = x + width - scrollX;
			top = y + height - combo;
			break;
		default:
			break;
		}

		g.setClip(left, top, scrollX, combo);
		g.setColor(11316396);
		g.fillRect(left, top, scrollX, combo);
		g.setColor(0);
		g.fillRect(left + 1, top + 1, scrollX - 2, combo - 2);
		g.setClip(left + 5, top + 5, scrollX - 12, combo - 10);

		int[] textInfo = TextPager.drawPagedLine(g, ItemData.describeItem(itemId, 1, true, true, itemKind, slot), 16777215, left + 5, top + 5 - anchorY, width - 12, -1);

		TextPager.showAllLines();

		// scroll bar thumb, hidden when the text fits
		int viewHeight = combo - 10;
		int textHeight = textInfo[2];
		int thumbHeight = viewHeight * viewHeight / textHeight;
		if (viewHeight >= textHeight)
		{
			thumbHeight = 0;
		}
		int thumbTop = anchorY * viewHeight / textHeight;
		g.setColor(16711680);
		g.setClip(left + scrollX - 3, top + 5 + thumbTop, 1, thumbHeight);
		g.fillRect(left + scrollX - 3, top + 5 + thumbTop, 1, thumbHeight);

		int barTop = anchorY * (combo - 10) / textInfo[2];
		int barHeight = (combo - 10) * (combo - 10) / textInfo[2];

		if (!TouchControls.isPendingAt(left + scrollX - 3 - 10, top + 5 + barTop, 20, barHeight))
		{
			if ((isKeyHeld(1028)) || (TouchControls.isPendingAt(left + scrollX - 3 - 20, top + 5, 40, barTop)))
			{
				anchorY -= 20;
				if (anchorY < 0)
				{
					anchorY = 0;
				}
			}
			else if ((isKeyHeld(2304)) || (TouchControls.isPendingAt(left + scrollX - 3 - 20, top + 5 + barTop + barHeight, 40, combo - 10 - (barHeight + barTop))))
			{
				if (textInfo[2] > height - 10)
				{
					anchorY += 20;
					if (anchorY > textInfo[2] - (height - 10))
					{
						anchorY = textInfo[2] - (height - 10);
					}
				}
			}
			else if ((isKeyHeld(16416)) || (isKeyHeld(65536)) || (TouchControls.isPendingAt(left, top, scrollX - 40, combo)))
			{
				anchorY = 0;
				combo = 0;
				scrollX = 0;
				boxHeight = 0;
				boxWidth = 0;
				boxReady = false;
				TextPager.resetPaging(false);

				return true;
			}
		}

		return false;
	}

	private static int drawListMenu(Image selectedImage, Image normalImage, Image iconImage, int mode, int[] icons, int x, int y)
	{
		if (x + iconImage.getWidth() + 20 > screenWidth)
		{
			x -= iconImage.getWidth() + 20;
		}
		if (y + icons.length * selectedImage.getHeight() / 6 > screenHeight)
		{
			y -= icons.length * selectedImage.getHeight() / 6;
		}

		if (dragY2 < selectedImage.getHeight())
		{
			dragY2 += 10;
			if (dragY2 > selectedImage.getHeight())
			{
				dragY2 = selectedImage.getHeight();
			}
		}

		for (int i = 0; i < icons.length; i++)
		{
			Image rowImage = i == dragX ? selectedImage : normalImage;
			int rowY = y + i * dragY2;
			int rowWidth = iconImage.getWidth() + 20;

			// middle pieces of the row frame, then its left and right ends
			for (int part = 0; part < rowWidth / (rowImage.getWidth() / 3) - 2 + 1; part++)
			{
				graphics.setClip(x + rowImage.getWidth() / 3 + part * rowImage.getWidth() / 3, rowY, rowImage.getWidth() / 3, rowImage.getHeight());
				graphics.drawImage(rowImage, x + rowImage.getWidth() / 3 - rowImage.getWidth() / 3 + part * rowImage.getWidth() / 3, rowY, 0);
			}

			graphics.setClip(x, rowY, rowImage.getWidth() / 3, rowImage.getHeight());
			graphics.drawImage(rowImage, x, rowY, 0);

			graphics.setClip(x + rowWidth - rowImage.getWidth() / 3, rowY, rowImage.getWidth() / 3, rowImage.getHeight());
			graphics.drawImage(rowImage, x + rowWidth - rowImage.getWidth() / 3 - (rowImage.getWidth() / 3 << 1), rowY, 0);

			GfxUtil.drawRegion(graphics, iconImage, x + 10, y + 6 + i * dragY2, iconImage.getWidth(), iconImage.getHeight() / 6, 0, icons[i] * iconImage.getHeight() / 6);
		}

		for (int i = 0; i < icons.length; i++)
		{
			if (TouchControls.isPendingAt(x, y + i * dragY2, iconImage.getWidth() + 20, selectedImage.getHeight()))
			{
				// a second tap on the selected row picks it
				if (dragX == i)
				{
					int selected = dragX;
					dragX = 0;
					dragY2 = 0;
					return selected;
				}

				dragX = i;
				TextPager.resetPaging(false);

				break;
			}
		}

		if (isKeyHeld(1028))
		{
			dragX -= 1;
			if (dragX < 0)
			{
				dragX = (icons.length - 1);
			}
		}
		else if (isKeyHeld(2304))
		{
			dragX += 1;
			if (dragX >= icons.length)
			{
				dragX = 0;
			}
		}
		else if (isKeyHeld(49184))
		{
			int selected = dragX;
			dragX = 0;
			dragY2 = 0;
			return selected;
		}

		return -1;
	}

	private static void drawScrollBar(Graphics g, int x, int y, int height, int itemCount, int visibleCount, int firstIndex, int index)
	{
		g.setClip(x, y, 5, 63);
		g.setColor(2296579);
		g.fillRect(x, y, 5, 63);

		g.setColor(7088903);
		g.fillRect(x + 1, y + 1, 3, 61);

		int thumbHeight = 61 / (itemCount - 3 <= 0 ? 1 : itemCount - 3 + 1) >= 1 ? 61 / (itemCount - 3 <= 0 ? 1 : itemCount - 3 + 1) : 1;
		int offset = (index - firstIndex <= 0) ? 0 : index - firstIndex;

		g.setColor(1863255);
		g.setClip(x + 1, y + offset * thumbHeight + 1, 3, thumbHeight);
		g.fillRect(x + 1, y + offset * thumbHeight + 1, 3, thumbHeight);

		g.setColor(3990501);
		g.setClip(x + 2, y + offset * thumbHeight + 1 + 1, 1, thumbHeight - 2);
		g.fillRect(x + 2, y + offset * thumbHeight + 1 + 1, 1, thumbHeight - 2);
	}

	public static void clearCache()
	{
		cachedItems = null;
	}

	private boolean loadMenuImages(int index)
	{
		if (enemyImages == null)
		{
			enemyImages = new Image[skillTable[6].length + itemTable.length];

			for (int i = 0; i < skillTable[6].length; i++)
			{
				if (skillTable[6][i] < 0) {
					continue;
				}
				enemyImages[i] = ImageLoader.load(new StringBuffer("/UI/GameMenuUI/ui").append(skillTable[6][i]).append(".png").toString());
			}

			for (int i = 0; i < itemTable[6].length; i++)
			{
				if (itemTable[6][i] < 0)
				{
					continue;
				}
				enemyImages[i + skillTable[6].length] = ImageLoader.load(new StringBuffer("/UI/GameUI/ui").append(itemTable[6][i]).append(".png").toString());
			}

			return true;
		}
		return true;
	}

	private void drawSaveSlotMenu()
	{
		GfxUtil.fillScreen(graphics, 0);

		drawSplash();

		TextPager.drawFooter(graphics, "确定", "返回");

		int slotHeight = screenHeight / 4 - 10;

		for (int slot = 0; slot < 3; slot++)
		{
			String[] info = { new StringBuffer(String.valueOf(SaveManager.slotValues[slot][0])).append("级").toString(), new StringBuffer("战斗评分").append(SaveManager.slotLevels[slot]).toString(), new StringBuffer(String.valueOf(SaveManager.hours[slot])).append(":").append(SaveManager.minutes[slot] < 10 ? "0" : "").append(SaveManager.minutes[slot]).toString() };

			graphics.setColor(0);

			if (slot != dragY)
			{
				GfxUtil.fillAlphaRect(graphics, screenWidth - 176 >> 1, screenHeight / 4 / 2 + slot * screenHeight / 4, 176, slotHeight, 2130706432);
			}
			else {
				GfxUtil.fillAlphaRect(graphics, screenWidth - 176 >> 1, screenHeight / 4 / 2 + slot * screenHeight / 4, 176, slotHeight, 2147483647);
			}

			String[] classNames = { "圣力驱魔使", "灵能除妖师", "风暴阴阳师" };

			if (dragY == slot)
			{
				graphics.setColor(16777215);
				graphics.drawRect(screenWidth - 176 >> 1, screenHeight / 4 / 2 + slot * screenHeight / 4, 176, slotHeight);

				if (SaveManager.slotValid[slot])
				{
					for (int line = 0; line < info.length; line++)
					{
						if (slotHeight > 2 + GraphicsUtil.lineHeight() * (line + 1))
						{
							TextPager.drawOutlinedText(graphics, info[line], (screenWidth - 176 >> 1) + 2, screenHeight / 4 / 2 + 2 + slot * screenHeight / 4 + GraphicsUtil.lineHeight() * line, 0, 12369084, 20);
						}
					}
					continue;
				}

				TextPager.drawOutlinedText(graphics, "无存档记录", -1, screenHeight / 4 / 2 + (slotHeight - GraphicsUtil.lineHeight() >> 1) + slot * screenHeight / 4, 0, 12369084, 20);
			}
			else
			{
				graphics.setColor(0);
				graphics.drawRect(screenWidth - 176 >> 1, screenHeight / 4 / 2 + slot * screenHeight / 4, 176, slotHeight);

				if (SaveManager.slotValid[slot])
				{
					for (int line = 0; line < info.length; line++)
					{
						if (slotHeight > 2 + GraphicsUtil.lineHeight() * (line + 1))
						{
							TextPager.drawOutlinedText(graphics, info[line], (screenWidth - 176 >> 1) + 2, screenHeight / 4 / 2 + 2 + slot * screenHeight / 4 + GraphicsUtil.lineHeight() * line, 15597476, 7553536, 20);
						}
					}
					continue;
				}

				TextPager.drawOutlinedText(graphics, "无存档记录", -1, screenHeight / 4 / 2 + (slotHeight - GraphicsUtil.lineHeight() >> 1) + slot * screenHeight / 4, 15597476, 7553536, 20);
			}
		}

		TextPager.drawFooter(graphics, "确定", "返回");
		int choice;
		switch (frameCount2)
		{
		case 0:
			for (int slot = 0; slot < 3; slot++)
			{
				if (!TouchControls.isPendingAt(screenWidth - 176 >> 1, screenHeight / 4 / 2 + slot * screenHeight / 4, 176, slotHeight)) {
					continue;
				}
				if (dragY != slot)
				{
					dragY = slot;
				}
				else {
					if (SaveManager.slotValid[dragY])
					{
						TextPager.resetPaging(false);
						if (hasSaveData)
						{
							frameCount2 = 5;
						}
						else
						{
							frameCount2 = 1;
						}
					}
					else if (hasSaveData)
					{
						frameCount2 = 6;
					}
					else {
						frameCount2 = 7;
					}
				}

				break;
			}

			if (isKeyHeld(49184))
			{
				if (SaveManager.slotValid[dragY])
				{
					TextPager.resetPaging(false);
					if (hasSaveData) {
						frameCount2 = 5;
					}
					else
					{
						frameCount2 = 1;
					}
				}
				else if (hasSaveData)
				{
					frameCount2 = 6;
				}
				else
				{
					frameCount2 = 7;
				}
			}
			else if (isKeyHeld(65536))
			{
				if (gameMode == 18)
				{
					if (hasSaveData)
						gameMode = 5;
					else {
						releaseSplashImages();
						TextPager.resetPaging(false);
						dialogState = 0;
					}
				}
				else {
					dialogState = 0;
				}
				hasSaveData = false;
			}

			if (isKeyHeld(5140))
			{
				dragY -= 1;
				if (dragY < 0)
				{
					dragY = 2;
				}
			}
			else if (isKeyHeld(10560))
			{
				dragY += 1;
				if (dragY > 2)
				{
					dragY = 0;
				}
			}

			break;
		case 1:
			if ((choice = this.dialog.drawChoiceDialog("存储", "读取")) == 2)
			{
				TextPager.resetPaging(false);
				frameCount2 = 2;
			}
			else if (choice == 1)
			{
				TextPager.resetPaging(false);
				frameCount2 = 4;
			}

			if (isKeyHeld(65536))
			{
				TextPager.resetPaging(false);
				frameCount2 = 0;
			}

			break;
		case 2:
			if ((choice = this.dialog.drawConfirmDialog("读取此存档记录？", "确定", "取消")) == 1)
			{
				if (gameMode == 17)
				{
					dialogState = 0;
				}

				releaseGame(false);

				SaveManager.restoreSlot(dragY);

				TextPager.resetPaging(false);
				gameMode = 2;
				frameCount2 = 0;
				hasSaveData = false;
			}
			else if (choice == 2)
			{
				frameCount2 = 0;
				TextPager.resetPaging(false);
			}

			if (isKeyHeld(65536))
			{
				TextPager.resetPaging(false);
				frameCount2 = 0;
			}

			break;
		case 3:
			if ((choice = this.dialog.drawConfirmDialog("删除此存档记录？", "确定", "取消")) == 1)
			{
				try
				{
					RecordStore.deleteRecordStore(new StringBuffer(String.valueOf(SaveManager.recordPrefix)).append(dragY).toString());
				}
				catch (RecordStoreException ignored)
				{
				}

				SaveManager.slotValid[dragY] = false;

				TextPager.resetPaging(false);
				frameCount2 = 0;
			}
			else if (choice == 2)
			{
				frameCount2 = 0;
				TextPager.resetPaging(false);
			}

			if (isKeyHeld(65536))
			{
				TextPager.resetPaging(false);
				frameCount2 = 0;
			}

			break;
		case 4:
			if ((choice = this.dialog.drawConfirmDialog("覆盖此存档记录？", "确定", "取消")) == 1)
			{
				TextPager.resetPaging(false);

				SaveManager.saveSlot(dragY);

				frameCount2 = 0;
			}
			else if (choice == 2)
			{
				frameCount2 = 0;
				TextPager.resetPaging(false);
			}

			if (isKeyHeld(65536))
			{
				TextPager.resetPaging(false);
				frameCount2 = 0;
			}

			break;
		case 5:
			if ((choice = this.dialog.drawChoiceDialog("读取", "删除")) == 1)
			{
				TextPager.resetPaging(false);
				frameCount2 = 2;
			}
			else if (choice == 2)
			{
				TextPager.resetPaging(false);
				frameCount2 = 3;
			}

			if (isKeyHeld(65536))
			{
				TextPager.resetPaging(false);
				frameCount2 = 0;
			}

			break;
		case 6:
			if ((choice = this.dialog.drawConfirmDialog("开始新的游戏？", "确定", "取消")) == 1)
			{
				TextPager.resetPaging(true);

				startNewGame();

				GfxUtil.reset();
			}
			else if (choice == 2)
			{
				frameCount2 = 0;
				TextPager.resetPaging(false);
			}

			if (isKeyHeld(65536))
			{
				TextPager.resetPaging(false);
				frameCount2 = 0;
			}

			break;
		case 7:
			if ((choice = this.dialog.drawConfirmDialog("保存游戏记录？", "确定", "取消")) == 1)
			{
				TextPager.resetPaging(false);

				SaveManager.saveSlot(dragY);

				frameCount2 = 0;
			}
			else if (choice == 2)
			{
				frameCount2 = 0;
				TextPager.resetPaging(false);
			}

			if (isKeyHeld(65536))
			{
				TextPager.resetPaging(false);
				frameCount2 = 0;
			}

			break;
		case 8:
			if ((choice = this.dialog.drawOptionsDialog("难度选择", "普通", "地狱", "天尊", bonus)) == 1)
			{
				difficulty2 = (choice - 1);

				startNewGame();
			}
			else if (choice == 2)
			{
				difficulty2 = (choice - 1);

				startNewGame();
			}
			else if (choice == 3)
			{
				difficulty2 = (choice - 1);

				startNewGame();
			}

			if (isKeyHeld(65536))
			{
				TextPager.resetPaging(false);
				frameCount2 = 0;
			}
			break;
		default:
			break;
		}
	}

	private void startNewGame()
	{
		if (gameMode == 17)
		{
			dialogState = 0;
		}

		releaseGame(true);

		TextPager.resetPaging(false);

		lives = 101;

		ScriptController.warpX = 58;
		ScriptController.warpY = 273;
		ScriptController.warpPending = true;

		gameMode = 2;

		frameCount2 = 0;
		hasSaveData = false;
	}

	public static void enterMainMenu()
	{
		gameMode = 25;

		audioManager.stop();

		releaseStage(false);
	}

	private void updateSettingsMenu()
	{
		String[] items = { "开启宝箱", "继续游戏", "QQ社区", "声音", "游戏帮助", "返回主菜单" };
		items[3] = (firstRun != false ? "声音：开" : "声音：关");

		boolean[] shown = { true, true, true, true, true, true };

		if (!DataStore.enabled)
		{
			shown[2] = false;
		}

		if (!needsRedraw)
		{
			shown[0] = false;
		}

		int shownCount = 0;
		for (int k = 0; k < shown.length; k++)
		{
			if (shown[k]) {
				shownCount++;
			}
		}

		String[] shownItems = new String[shownCount];
		int next = 0;
		for (int k = 0; k < items.length; k++)
		{
			if (shown[k])
			{
				shownItems[next] = items[k];
				next++;
			}
		}

		// cursor position among the visible entries only
		int cursor = difficulty;
		for (int k = 0; k < difficulty; k++)
		{
			if (shown[k]) continue;
			cursor--;
		}

		drawMenuList(shownItems, cursor);

		if (isConfirmPressed(true))
		{
			difficulty -= 1;
			if (difficulty < 0)
			{
				difficulty = (items.length - 1);
			}
			while (!shown[difficulty])
			{
				difficulty -= 1;
				if (difficulty < 0)
				{
					difficulty = (items.length - 1);
				}
			}
		}

		if (isSpecialPressed(true))
		{
			difficulty += 1;
			if (difficulty > items.length - 1)
			{
				difficulty = 0;
			}
			while (!shown[difficulty])
			{
				difficulty += 1;
				if (difficulty > items.length - 1)
				{
					difficulty = 0;
				}
			}
		}

		if (isKeyHeld(49184))
		{
			cachedItems = null;

			switch (difficulty)
			{
			case 0:
				ShopFlow.setMenuOpen(true);

				break;
			case 1:
				cachedItems = null;

				gameMode = 7;
				stage = 0;

				releaseStage(false);
				loadStageImages(lives);

				handleSoffKey(1);

				break;
			case 2:
				dataStore.returnToGame();

				break;
			case 3:
				firstRun = !firstRun;

				break;
			case 4:
				gameMode = 11;
				menuPage = 3;

				break;
			case 5:
				gameMode = 23;
				break;
			default:
				break;
			}
		}
		else if (isKeyHeld(65536))
		{
			cachedItems = null;

			gameMode = 7;
			stage = 0;

			releaseStage(false);
			loadStageImages(lives);

			for (int n = 0; n < enemies.length; n++)
			{
				enemies[n].resume();
			}
		}
	}

	private static void loadSplashScreen()
	{
		// finishing at the highest unlocked difficulty unlocks the next one
		if (difficulty2 == bonus)
		{
			bonus += 1;

			SaveManager.saveGlobal();
		}

		releaseStage(true);

		for (int i = 1; i <= 4; i++)
		{
			splashImages[i] = ImageLoader.load(new StringBuffer("/UI/splash").append(i).append(".png").toString());
		}

		levelIndex = 5;
		difficulty = 1;
	}

	public static void loadSortedScores()
	{
		queuedItems = null;

		if (queuedItems == null)
		{
			if ((queuedItems = Inventory.findIndices(18, 1)) != null)
			{
				for (int i = 0; i < queuedItems.length; i++)
				{
					bonusScore = 0;
				}

				for (int i = 0; i < queuedItems.length; i++)
				{
					bonusScore += Inventory.countAt(queuedItems[i]);
					queuedItems[i] = Inventory.idAt(queuedItems[i]);
				}

				// sort the item ids in ascending order
				for (int i = 1; i < queuedItems.length; i++)
				{
					for (int j = 0; j < i; j++)
					{
						if (queuedItems[j] <= queuedItems[i])
							continue;
						int swap = queuedItems[i];
						queuedItems[i] = queuedItems[j];
						queuedItems[j] = swap;
					}
				}
				return;
			}
			bonusScore = 0;
		}
	}
}
