package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameContext;
import unnamed.HeroBag;
import unnamed.ItemData;
import unnamed.ShopMenu;

/**
 * Job 8: the in-game menu (right soft key in a level). Its rows, top to bottom: 技能, 装备, 背包, 状态, 任务, 系统.
 * The 技能 page lists the skills three rows at a time and leaves to the rows, from where 装备 opens. The bag sells and uses an item of the starting bag; the system panel turns the sound on, opens the help and returns
 * to the main menu after its confirmation, where the settings page shows the sound as it was set in the game.
 */
public class InGameMenuTest {
    @Test
    public void bagSellsAndUsesThenTheSystemPanelReturnsToTheMainMenu() {
        // This class runs in its own JVM, so this is a fresh game with the sound off.
        Game.toMainMenu(false);
        Game.newGameInFirstLevel();
        int potions = HeroBag.countAt(0);
        assertEquals("the starting bag begins with 金创药", 58, HeroBag.idAt(0));
        int gold = HeroBag.getGold();

        openMenu();
        Game.press(Game.FIRE);                     // 技能
        Game.waitFrames(8);
        assertEquals("the 技能 page holds its images (set 3)", 4, ShopMenu.menuImages.length);
        // Three skill rows show at once. Moving to the fourth scrolls the window so it starts at
        // row 1.
        Game.press(Game.DOWN, 3);
        assertEquals("the fourth skill scrolls the three rows by one", 1, MainScreen.cursorPos);
        Game.press(Game.RSK);                      // back to the rows
        Game.waitMode(17, 5000);
        // The same settling wait as in openMenu, made each time the rows come back.
        Game.waitFrames(8);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);                     // 装备
        Game.waitFrames(8);
        assertEquals("装备 opens with its own images (set 4)", 17, ShopMenu.menuImages.length);
        Game.press(Game.RSK);
        Game.waitMode(7, 5000);

        openMenu();
        Game.press(Game.DOWN, 2);
        Game.press(Game.FIRE);                     // 背包
        Game.waitFrames(8);
        Game.press(Game.FIRE);                     // options of the first item: 使用 / 出售 / 查看
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);                     // 出售 -> 出售可获得N个金币 是/否
        Game.press(Game.FIRE);                     // 是
        // Selling adds ItemData's sell price for id 58 and takes one from the stack.
        assertEquals("selling gives the sell price", gold + ItemData.getSellPrice(58), HeroBag.getGold());
        assertEquals(potions - 1, HeroBag.countAt(0));
        // The first FIRE reopens the item's options; the second picks 使用, the first option.
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);                     // 使用
        assertEquals("using takes one from the bag", potions - 2, HeroBag.countAt(0));
        Game.press(Game.RSK);                      // back to the rows
        Game.waitMode(17, 5000);

        Game.waitFrames(8);
        // Back on the rows the cursor is at 技能 again, so four downs reach 任务.
        Game.press(Game.DOWN, 4);
        Game.press(Game.FIRE);                     // 任务
        Game.waitFrames(8);
        assertEquals("no task yet: the rows say 无任务", 0, GameContext.getActiveCount());
        Game.press(Game.RSK);
        Game.waitMode(17, 5000);

        Game.waitFrames(8);
        // From 技能, UP goes round to the last row, 系统.
        Game.press(Game.UP);
        Game.press(Game.FIRE);                     // 系统: 继续游戏, 声音：关, 游戏帮助, 返回主菜单
        Game.waitFrames(8);
        // Off because toMainMenu(false) answered the music prompt with 否.
        assertFalse(GameState.musicOn);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);                     // 声音：关 -> 开
        assertTrue("the system panel turns the sound on", GameState.musicOn);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);                     // 游戏帮助
        Game.waitMode(11, 3000);
        Game.press(Game.RSK);
        Game.waitMode(17, 3000);
        // The cursor stays on 游戏帮助 after the help, so one DOWN reaches 返回主菜单.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);                     // 返回主菜单 -> 确认返回主菜单？
        Game.waitMode(23, 3000);
        Game.press(Game.RSK);                      // 否: back to the panel
        Game.waitMode(17, 3000);
        // The cursor is still on 返回主菜单, so FIRE asks again.
        Game.press(Game.FIRE);
        Game.waitMode(23, 3000);
        Game.press(Game.LSK);                      // 是
        Game.waitMode(5, 5000);

        // On the main menu after the return, two downs reach 游戏设置.
        Game.press(Game.DOWN, 2);                  // 游戏设置
        Game.press(Game.FIRE);
        Game.waitMode(11, 3000);
        assertTrue("the settings page shows the sound as the game left it (游戏声音：开启)", GameState.musicOn);
    }

    private static void openMenu() {
        Game.press(Game.RSK);
        Game.waitMode(17, 5000);
        Game.waitFrames(8);
    }
}
