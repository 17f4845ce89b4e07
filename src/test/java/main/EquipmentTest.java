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
 * the bag and the stats back, and selling it from the panel's grid gives its sell price. A piece of a higher level
 * than the hero's is not worn (等级不足).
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
        // At most 12 sales; the loop stops once 1100 gold is reached.
        for (int i = 0; i < 12 && HeroBag.getGold() < 1100; i++) {
            Game.press(Game.FIRE);
            Game.press(Game.DOWN);
            Game.press(Game.FIRE);                 // 出售
            Game.press(Game.FIRE);                 // 是
            // If the panel is not back on the grid (state 0), back out up to 3 times.
            for (int j = 0; j < 3 && bagState() != 0; j++) {
                Game.press(Game.RSK);              // a press the panel missed: back to the grid
            }
        }
        assertTrue(HeroBag.getGold() >= 1100);
        Game.press(Game.RSK);
        Game.waitMode(17, 5000);
        Game.waitFrames(8);
        Game.press(Game.RSK);
        Game.waitMode(7, 5000);

        // Stopping 15 pixels short of the market puts the hero beside it.
        walkTo(MARKET_X - 15);
        // Up to 5 tries, since a press may land on the greeting instead of opening the goods.
        for (int i = 0; i < 5 && GameState.gameMode != 14; i++) {
            Game.press(Game.FIRE);                 // the action key beside the market: its greeting, then the goods
            if (Game.waitFor(new Game.Condition() {
                boolean holds() {
                    return GameState.dialogActive || GameState.gameMode == 14;
                }
            }, 1500)) {
                settle(14);
            }
        }
        Game.waitMode(14, 5000);
        int id = buy(1, 0);                        // a piece the level-1 hero can wear
        // The cursor stays where the first purchase left it, so this move is relative to that
        // index.
        int tooHigh = buy(10, cursor);             // and one that needs level 10
        int bagIndex = HeroBag.indexOfId(id);
        assertTrue("the piece is in the bag", bagIndex >= 0);
        Game.press(Game.RSK);
        Game.waitMode(7, 5000);
        settle(7);

        // Stats and gold are captured before the menu opens, to compare after each step.
        int slot = ItemData.getSlotPosition(id);
        int[] before = stats(-1);
        // Passing the bag index predicts the stats with that piece worn, as the compare arrows
        // show.
        int[] compared = stats(bagIndex);
        int gold = HeroBag.getGold();
        openMenu();
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);                     // 装备
        Game.waitFrames(8);
        // Slots are counted from 0, so slot presses of RIGHT reach it.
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
        Game.press(Game.RIGHT, gridPosition(id));
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);                     // 出售 -> 出售可获得N个金币
        Game.press(Game.FIRE);                     // 是
        assertEquals(gold + ItemData.getSellPrice(id), HeroBag.getGold());
        assertEquals(-1, HeroBag.indexOfId(id));

        int highSlot = ItemData.getSlotPosition(tooHigh);
        Game.press(Game.RSK);                      // back to the slots
        // Moving right wraps over four slots: from slot 3 to slot 1 takes (1 - 3 + 4) % 4 = 2
        // presses.
        Game.press(Game.RIGHT, (highSlot - slot + 4) % 4);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);                     // -> the pieces for that slot
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);                     // 使用 -> 等级不足
        assertFalse("等级不足: a level-1 hero cannot wear a level-10 piece", PlayerStats.hasEquip(highSlot));
        assertTrue(HeroBag.indexOfId(tooHigh) >= 0);
    }

    /** The bag panel's state: 0 the grid, 3 the options, 5 the sell confirmation. */
    private static int bagState() throws Exception {
        // The private field is read by reflection; it holds the bag panel state.
        java.lang.reflect.Field field = MainScreen.class.getDeclaredField("lastSpawnTick");
        field.setAccessible(true);
        return field.getInt(null);
    }

    /** Place of a bag piece among the pieces the equipment panel lists for its slot (in bag order). */
    private static int gridPosition(int id) {
        int slot = ItemData.getSlotPosition(id);
        int position = 0;
        // Counts earlier bag entries of type 2 in the same slot, since the panel lists them in bag
        // order.
        for (int i = 0; i < HeroBag.indexOfId(id); i++) {
            if (ItemData.getType(HeroBag.idAt(i)) == 2 && ItemData.getSlotPosition(HeroBag.idAt(i)) == slot) {
                position++;
            }
        }
        return position;
    }

    /** Grid index of the market's cursor, kept from one purchase to the next. */
    private static int cursor;

    /** Buys the first piece of the market's goods that needs this level; the cursor starts at index from. */
    private static int buy(int level, int from) throws Exception {
        int[][] goods = marketGoods();
        int pick = 0;
        // The goods must contain a piece of this level; otherwise the search runs past the array.
        while (ItemData.getRequirements(goods[pick][0])[0] != level) {
            pick++;
        }
        // The grid is six wide. From index 3 to index 8 this is one row down and one column left.
        int rows = pick / 6 - from / 6;
        int cols = pick % 6 - from % 6;
        Game.press(rows < 0 ? Game.UP : Game.DOWN, Math.abs(rows));
        Game.press(cols < 0 ? Game.LEFT : Game.RIGHT, Math.abs(cols));
        cursor = pick;
        int id = goods[pick][0];
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);                     // 购买 -> 您是否购买
        Game.press(Game.FIRE);                     // 是 -> 鉴定中...
        // 55 frames cover the 鉴定中 wait before 鉴定完毕 can be dismissed.
        Game.waitFrames(55);
        Game.press(Game.FIRE);                     // 鉴定完毕
        // Declining lays out new goods, which is why marketGoods waits for a different array.
        Game.press(Game.RSK);                      // 是否进入装备界面: 否 (new goods are laid out)
        assertTrue("the piece is in the bag", HeroBag.indexOfId(id) >= 0);
        return id;
    }

    /** The six stats of the equipment panel (and their total), now or with the bag piece si worn. */
    private static int[] stats(int si) {
        // si = -1 gives the current stats; a bag index gives them with that piece worn.
        return new int[]{PlayerStats.calcDefense(0, si), PlayerStats.calcSpeed(0, si), PlayerStats.calcEvasion(0, si),
                PlayerStats.calcCritRate(0, si), PlayerStats.calcMaxHp(0, si), PlayerStats.calcMaxSp(0, si),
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

    /** The goods last bought from; after a purchase the market lays out new ones. */
    private static int[][] lastGoods;

    private static int[][] marketGoods() throws Exception {
        java.lang.reflect.Field field = ShopMenu.class.getDeclaredField("marketItems");
        field.setAccessible(true);
        int[][] goods = null;
        // Polls up to 40 frames until the array reference differs from the last one used. If it
        // never changes, the old goods are returned.
        for (int i = 0; i < 40 && (goods == null || goods == lastGoods); i++) {
            Game.waitFrames(1);
            goods = (int[][]) field.get(null);
        }
        lastGoods = goods;
        return goods;
    }

    /** Closes dialogs, message boxes, the story's yes/no (是) and scrolling text until the game is back in mode. */
    private static void settle(int mode) {
        for (int i = 0; i < 40 && (GameState.scriptRunning || GameState.dialogActive || MainScreen.actionLocked
                || MainScreen.captionVisible || GameState.gameMode != mode); i++) {
            // Mode 16 is answered with RSK; dialogs, locks and captions with FIRE.
            if (GameState.gameMode == 16) {
                Game.press(Game.RSK);
            } else if (GameState.dialogActive || MainScreen.actionLocked || MainScreen.captionVisible) {
                Game.press(Game.FIRE);
            } else {
                Game.waitFrames(2);
            }
        }
    }

    private static void walkTo(int x) {
        // The walk gives up after 60 seconds, and the assert below then reports it.
        long end = System.currentTimeMillis() + 60000;
        Game.canvas().keyPressed(Game.RIGHT);
        while ((GameState.mapItems[0].xPos >> 8) < x && System.currentTimeMillis() < end) {
            if (GameState.scriptRunning || GameState.dialogActive || MainScreen.actionLocked || MainScreen.captionVisible
                    || GameState.gameMode != 7) {
                // RIGHT is released while settling so the hero does not keep walking, then pressed
                // again.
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
