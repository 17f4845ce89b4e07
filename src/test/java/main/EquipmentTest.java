package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.HeroBag;
import unnamed.ItemData;
import unnamed.PlayerStats;
import unnamed.ShopMenu;

/**
 * Job 8, the equipment panel (装备), with a piece bought in the first level's market (藏宝阁) with the gold of two
 * potions sold from the bag: equipping sets the stats the compare arrows showed, unequipping puts the piece back in
 * the bag and the stats back, and selling it from the panel's grid gives its sell price.
 */
public class EquipmentTest {
    /** x of the market (type 77) in /m_s_date/m_script1.bin. */
    private static final int MARKET_X = 1110;

    @Test
    public void equipUnequipAndSellABoughtPiece() throws Exception {
        Game.toMainMenu(false);
        Game.newGameInFirstLevel();
        openMenu();
        Game.press(Game.DOWN, 2);
        Game.press(Game.FIRE);                     // 背包
        Game.waitFrames(8);
        Game.press(Game.RIGHT, 2);                 // 黑玉断续膏
        for (int i = 0; i < 2; i++) {
            Game.press(Game.FIRE);
            Game.press(Game.DOWN);
            Game.press(Game.FIRE);                 // 出售
            Game.press(Game.FIRE);                 // 是
        }
        assertTrue(HeroBag.getCount() >= 300);
        Game.press(Game.RSK);
        Game.waitMode(17, 5000);
        Game.waitFrames(8);
        Game.press(Game.RSK);
        Game.waitMode(7, 5000);

        walkTo(MARKET_X - 15);
        for (int i = 0; i < 5 && GameState.gameMode != 14; i++) {
            Game.press(Game.FIRE);                 // the action key beside the market: its greeting, then the goods
            if (Game.waitFor(new Game.Condition() {
                boolean holds() {
                    return GameState.showMenu || GameState.gameMode == 14;
                }
            }, 1500)) {
                settle(14);
            }
        }
        Game.waitMode(14, 5000);
        int[][] goods = marketGoods();
        int pick = 0;
        while (ItemData.getRequirements(goods[pick][0])[0] != 1) {
            pick++;                                // a piece the level-1 hero can wear
        }
        int id = goods[pick][0];
        Game.press(Game.DOWN, pick / 6);
        Game.press(Game.RIGHT, pick % 6);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);                     // 购买 -> 您是否购买
        Game.press(Game.FIRE);                     // 是 -> 鉴定中...
        Game.waitFrames(55);
        Game.press(Game.FIRE);                     // 鉴定完毕
        int bagIndex = HeroBag.indexOfId(id);
        assertTrue("the piece is in the bag", bagIndex >= 0);
        Game.press(Game.RSK);                      // 是否进入装备界面: 否
        Game.press(Game.RSK);
        Game.waitMode(7, 5000);
        settle(7);

        int slot = ItemData.getSlotPosition(id);
        int[] before = stats(-1);
        int[] compared = stats(bagIndex);
        int gold = HeroBag.getCount();
        openMenu();
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);                     // 装备
        Game.waitFrames(8);
        Game.press(Game.RIGHT, slot);
        Game.press(Game.FIRE);                     // the slot's options: 使用
        Game.press(Game.FIRE);                     // -> the pieces for this slot
        Game.press(Game.FIRE);                     // the piece's options: 使用 / 出售 / 查看
        Game.press(Game.FIRE);                     // 使用: equip
        assertTrue(PlayerStats.hasEquip(slot));
        assertEquals(id, PlayerStats.getEquipId(slot));
        assertEquals("equipping sets the stats the compare arrows showed", toString(compared), toString(stats(-1)));
        assertTrue("the piece changes a stat", !toString(before).equals(toString(compared)));
        assertEquals(-1, HeroBag.indexOfId(id));

        Game.press(Game.RSK);                      // back to the slots
        Game.press(Game.FIRE);                     // 使用 / 卸下 / 查看
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);                     // 卸下
        assertFalse(PlayerStats.hasEquip(slot));
        assertEquals("unequipping puts the stats back", toString(before), toString(stats(-1)));
        assertTrue(HeroBag.indexOfId(id) >= 0);

        Game.press(Game.FIRE);
        Game.press(Game.FIRE);                     // -> the pieces for this slot
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);                     // 出售 -> 出售可获得N个金币
        Game.press(Game.FIRE);                     // 是
        assertEquals(gold + ItemData.getSellPrice(id), HeroBag.getCount());
        assertEquals(-1, HeroBag.indexOfId(id));
    }

    /** The six stats of the equipment panel (and their total), now or with the bag piece si worn. */
    private static int[] stats(int si) {
        return new int[]{PlayerStats.calcDefense(0, si), PlayerStats.calcSpeed(0, si), PlayerStats.calcEvasion(0, si),
                PlayerStats.calcCritRate(0, si), PlayerStats.calcMaxHp(0, si), PlayerStats.calcAtk(0, si),
                si < 0 ? PlayerStats.getTotalPower() : PlayerStats.getPowerWithBonus(si)};
    }

    private static String toString(int[] values) {
        return java.util.Arrays.toString(values);
    }

    private static void openMenu() {
        Game.press(Game.RSK);
        Game.waitMode(17, 5000);
        Game.waitFrames(8);
    }

    private static int[][] marketGoods() throws Exception {
        java.lang.reflect.Field field = ShopMenu.class.getDeclaredField("marketItems");
        field.setAccessible(true);
        int[][] goods = null;
        for (int i = 0; i < 40 && goods == null; i++) {
            Game.waitFrames(1);
            goods = (int[][]) field.get(null);
        }
        return goods;
    }

    /** Closes dialogs, message boxes, the story's yes/no (是) and scrolling text until the game is back in mode. */
    private static void settle(int mode) {
        for (int i = 0; i < 40 && (GameState.paintDone || GameState.showMenu || MainScreen.actionLocked
                || MainScreen.captionVisible || GameState.gameMode != mode); i++) {
            if (GameState.gameMode == 16) {
                Game.press(Game.RSK);
            } else if (GameState.showMenu || MainScreen.actionLocked || MainScreen.captionVisible) {
                Game.press(Game.FIRE);
            } else {
                Game.waitFrames(2);
            }
        }
    }

    private static void walkTo(int x) {
        long end = System.currentTimeMillis() + 60000;
        Game.canvas().keyPressed(Game.RIGHT);
        while ((GameState.mapItems[0].xPos >> 8) < x && System.currentTimeMillis() < end) {
            if (GameState.paintDone || GameState.showMenu || MainScreen.actionLocked || MainScreen.captionVisible
                    || GameState.gameMode != 7) {
                Game.canvas().keyReleased(Game.RIGHT);
                settle(7);
                Game.canvas().keyPressed(Game.RIGHT);
            }
            Game.sleep(20);
        }
        Game.canvas().keyReleased(Game.RIGHT);
        Game.waitFrames(3);
        assertTrue("the hero reaches the market", (GameState.mapItems[0].xPos >> 8) >= x);
    }
}
