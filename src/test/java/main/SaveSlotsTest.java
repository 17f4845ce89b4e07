package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import unnamed.HeroBag;

/**
 * Job 3: the save slots of 开始游戏. A new game goes into an empty slot (开始新的游戏？); the first level's chest
 * script saves it; from the main menu the slot then offers 读取/删除: 读取此存档记录？ brings the hero back where the
 * save left him, 删除此存档记录？ empties the slot and its record store.
 */
public class SaveSlotsTest {
    @Test
    public void newGameIsSavedThenLoadedThenDeleted() {
        Game.toMainMenu(false);
        Game.press(Game.FIRE);                               // 开始游戏
        Game.waitMode(18, 5000);
        Game.waitFrames(5);
        // A fresh record store has none of the three slots saved.
        assertFalse("a fresh record store has no saves", SaveManager.slotSaved[0] || SaveManager.slotSaved[1] || SaveManager.slotSaved[2]);
        Game.press(Game.FIRE);
        // slotDialog 6 is the new-game question; RSK cancels it back to 0.
        assertEquals("开始新的游戏？", 6, MainScreen.slotDialog);
        Game.press(Game.RSK);                                // 取消
        assertEquals(0, MainScreen.slotDialog);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);                               // 确定
        Game.waitMode(7, 20000);
        Game.clearDialogs();

        Sprite hero = GameState.mapItems[0];
        // The chest stands at (160, 273); its script asks a question, and 是 saves into the slot.
        Game.walkTo(160, 273);                               // the chest: 是, and the script saves into the slot
        assertTrue("saved into the first slot", Game.waitFor(new Game.Condition() {
            boolean holds() {
                Game.clearDialogs();
                // The save is complete only once the slot's record store is listed and the script
                // has ended.
                return Game.recordStores().indexOf("SGTM20,") >= 0 && !GameState.scriptRunning;
            }
        }, 10000));
        int gold = HeroBag.getGold();
        // Taken after the save; the walk to (300, 300) moves the hero away, so the load is shown
        // to move him back.
        int savedX = hero.xPos >> 8;
        Game.walkTo(300, 300);
        toMainMenu();

        Game.press(Game.FIRE);
        Game.waitMode(18, 5000);
        Game.waitFrames(5);
        assertTrue("the slot shows its save", SaveManager.slotSaved[0]);
        assertEquals("1级", 1, SaveManager.slotLevel[0][0]);
        Game.press(Game.FIRE);
        assertEquals("读取 / 删除", 5, MainScreen.slotDialog);
        Game.press(Game.FIRE);
        assertEquals("读取此存档记录？", 2, MainScreen.slotDialog);
        Game.press(Game.FIRE);                               // 确定
        Game.waitMode(7, 20000);
        Game.clearDialogs();
        // Read again after the load: the sprite held from before it is not checked.
        hero = GameState.mapItems[0];
        assertEquals("the gold of the save", gold, HeroBag.getGold());
        // Within 40 of the saved x, not exactly on it.
        assertTrue("the hero stands where it was saved: " + (hero.xPos >> 8), Math.abs((hero.xPos >> 8) - savedX) < 40);
        toMainMenu();

        Game.press(Game.FIRE);
        Game.waitMode(18, 5000);
        Game.waitFrames(5);
        Game.press(Game.FIRE);
        // RIGHT moves from 读取 to 删除.
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);                               // 删除
        assertEquals("删除此存档记录？", 3, MainScreen.slotDialog);
        Game.press(Game.FIRE);                               // 确定
        assertFalse("the slot is empty again", SaveManager.slotSaved[0]);
        assertTrue("and so is its record store", Game.recordStores().indexOf("SGTM20,") < 0);
        // FIRE on the emptied slot must bring the new-game question (6) again.
        Game.press(Game.FIRE);
        assertEquals("an empty slot offers a new game", 6, MainScreen.slotDialog);
    }

    /** In a level: 系统 in the in-game menu, 返回主菜单, 是. */
    private static void toMainMenu() {
        // RSK, then UP and FIRE, opens 系统; three DOWN presses reach 返回主菜单; mode 23 is the 是/否
        // question, LSK answers 是, mode 5 is the main menu.
        Game.press(Game.RSK);
        Game.waitMode(17, 5000);
        Game.waitFrames(4);
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        Game.waitFrames(4);
        Game.press(Game.DOWN, 3);
        Game.press(Game.FIRE);
        Game.waitMode(23, 3000);
        Game.press(Game.LSK);
        Game.waitMode(5, 5000);
        Game.waitFrames(5);
    }
}
