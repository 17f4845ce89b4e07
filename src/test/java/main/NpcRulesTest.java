package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.GameContext;
import unnamed.HeroBag;

/**
 * The rules the NPCs rest on, in one run of the first level (the tests follow each other along the street):
 * the market can be left with an empty bag, the drug store sells only what the gold pays for, the exchange needs the
 * full number of items, the market sells an unidentified piece that is identified into the bag, a task completes on
 * kills and gives its reward, and tasks taken out of the table's order are offered, tracked and completed under their
 * own ids.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NpcRulesTest {
    /** x of the exchange (type 63) and the market (type 77) in /m_s_date/m_script1.bin. */
    static final int EXCHANGE_X = 1040, MARKET_X = 1110;

    /**
     * Runs once for the whole class: each test starts where the one before left the hero, so the
     * NAME_ASCENDING order is what keeps the walk along the street in sequence.
     */
    @BeforeClass
    public static void toTheDrugStore() {
        Game.toMainMenu(false);
        Game.newGameInFirstLevel();
        NpcTest.walkTo(NpcTest.DRUG_STORE_X - 15);
    }

    @Test
    public void a0_marketCanBeLeftWithAnEmptyBag() {
        // RSK opens the in-game menu (mode 17); two DOWN presses reach 背包.
        Game.press(Game.RSK);
        Game.waitMode(17, 3000);
        Game.waitFrames(8);
        Game.press(Game.DOWN, 2);
        Game.press(Game.FIRE);                     // 背包
        Game.waitFrames(8);
        // At most 40 rounds, so a potion that cannot be used ends in the failed assert below
        // rather than an endless loop.
        for (int i = 0; i < 40 && HeroBag.size() > 0; i++) {
            Game.press(Game.FIRE);
            Game.press(Game.FIRE);                 // 使用: the starting potions, one at a time
        }
        assertEquals(0, HeroBag.size());
        Game.press(Game.RSK);
        Game.waitMode(17, 3000);
        Game.waitFrames(8);
        Game.press(Game.RSK);
        Game.waitMode(7, 3000);

        // The market is opened with the bag emptied above, and leaving must bring the level back
        // (mode 7).
        NpcTest.walkTo(MARKET_X - 15);
        open();                                    // lays out new goods with their extra attributes
        leave();
        NpcTest.walkTo(NpcTest.DRUG_STORE_X - 15);
    }

    @Test
    public void a_drugStoreCountStopsAtWhatTheGoldPays() {
        int gold = HeroBag.getGold();
        int potions = NpcTest.count(58);
        // Each 金创药 costs 30 gold: with 100 gold, affordable is 3, and the four RIGHT presses below
        // ask for one more than is paid for.
        int affordable = gold / 30;
        assertTrue(affordable >= 1 && affordable < 99);
        open();
        // one more 金创药 than the gold pays for: the last press shows 金币不足 and the count stays
        Game.press(Game.RIGHT, affordable + 1);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals(potions + affordable, NpcTest.count(58));
        assertEquals(gold - affordable * 30, HeroBag.getGold());
        leave();
    }

    @Test
    public void b_exchangeNeedsTheFullNumberOfItems() {
        NpcTest.walkTo(EXCHANGE_X - 15);
        int gold = HeroBag.getGold();
        int bag = HeroBag.size();
        // 19 of item 61, one short of the 20 the exchange asks for.
        HeroBag.addItem(61, 1, 0, 19);
        open();
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals("19 of 20: 物品数量不足, nothing taken", 19, NpcTest.count(61));
        assertEquals(gold, HeroBag.getGold());

        // 19 + 21 = 40, exactly two exchanges of 20, so none are left and the gold rises by 2 ×
        // 500.
        HeroBag.addItem(61, 1, 0, 21);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals("兑换成功 twice: 20 items for 500 gold each time", 0, NpcTest.count(61));
        assertEquals(gold + 1000, HeroBag.getGold());
        leave();
        assertEquals("leaving keeps the bag", bag, HeroBag.size());
    }

    @Test
    public void c_marketSellsAPieceThatIsIdentifiedIntoTheBag() {
        NpcTest.walkTo(MARKET_X - 15);
        int gold = HeroBag.getGold();
        int bag = HeroBag.size();
        open();
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        // The price is read from the gold change, so either of the two prices passes.
        int price = gold - HeroBag.getGold();
        assertTrue("您是否购买 是 takes the price (300 or 800 at level 1)", price == 300 || price == 800);
        // Gives the identification time to end before FIRE closes it.
        Game.waitFrames(60);
        Game.press(Game.FIRE);
        assertEquals("鉴定完毕 puts the piece into the bag", bag + 1, HeroBag.size());
        Game.press(Game.RSK);
        leave();
        assertEquals(bag + 1, HeroBag.size());
    }

    @Test
    public void d_taskCompletesOnKillsAndGivesItsReward() {
        // Task 6 (驱魔令1) is taken at the giver in scene 201 and asks for one kill of type 20 in scene 903; the plain
        // data has no scene 903, so the scene id is set to those scenes while the pause menu holds the game.
        Game.press(Game.RSK);
        Game.waitMode(17, 3000);
        // The scene id is set before each call that reads it: 201 when the task is taken, 903 when
        // the kill is counted.
        GameState.sceneId = 201;
        GameContext.startTask((byte) 6);
        GameState.sceneId = 903;
        // The argument is the place in the active list, not the task id: task 6 sits at place 0.
        assertFalse(GameContext.isTaskComplete((byte) 0));
        Sprite kill = new Sprite();
        kill.type = 20;
        GameContext.checkMonsterKill(kill);
        assertTrue(GameContext.isTaskComplete((byte) 0));
        // Set back to the first level's scene before the game runs on.
        GameState.sceneId = 101;
        Game.press(Game.RSK);
        Game.waitMode(7, 3000);

        // the giver is actor 31 of scene 201 (the fourth record after sceneActorStart); the hand-in is the action key beside it
        Sprite giver = GameState.mapItems[ScriptController.sceneActorStart + 3];
        // xPos has 8 fractional bits: xPos 256000 is x 1000, and the hero stops 15 to its right,
        // beside the giver.
        NpcTest.walkTo((giver.xPos >> 8) + 15);
        int gold = HeroBag.getGold();
        Game.press(Game.FIRE);
        assertEquals("the reward: 70 gold", gold + 70, HeroBag.getGold());
        // Handing in removes the task from the active list.
        assertEquals(0, GameContext.getActiveCount());
        assertTrue("the hand-in dialog (364)", GameState.dialogActive);
        NpcTest.closeDialogs();
    }

    @Test
    public void e_tasksTakenOutOfOrderAreOfferedTrackedAndCompletedUnderTheirOwnIds() {
        // 驱魔令1 (task 6) is done at the first place of the task list; the offers rebuilt for the giver's scene, as
        // entering it rebuilds them, hold task 7 (探索地图), which needs it
        Game.clearDialogs();
        Game.press(Game.RSK);
        Game.waitMode(17, 3000);
        GameState.sceneId = 201;
        // Reads sceneId, so 201 is set before and 101 restored after.
        GameContext.rebuildTaskEntries();
        assertEquals(7, GameContext.getTaskIdAt(0));
        GameState.sceneId = 101;

        // tasks 8 (寻找魔源) and 17 (去万佛湖) end by themselves once their scripts have run: the list's second and
        // third places get their targets as the scripts would set them
        GameContext.startTask((byte) 8);
        GameContext.startTask((byte) 17);
        // Places 1 and 2 of the list (tasks 8 and 17) get target 0 set to 1.
        GameContext.setTargetValue(1, 0, 1);
        GameContext.setTargetValue(2, 0, 1);
        Game.press(Game.RSK);
        Game.waitMode(7, 3000);
        assertTrue("both end by themselves", Game.waitFor(new Game.Condition() {
            boolean holds() {
                // Each completion locks the action behind its message; FIRE dismisses it so the
                // next one can show.
                if (MainScreen.actionLocked) {
                    Game.press(Game.FIRE);         // 任务<...>完成
                }
                return GameContext.getActiveCount() == 0;
            }
        }, 15000));
        Game.clearDialogs();

        // task 4 (收集枪头, five 断了的枪头) at the list's fourth place counts what the bag takes in
        Game.press(Game.RSK);
        Game.waitMode(17, 3000);
        GameContext.startTask((byte) 4);
        HeroBag.addItem(69, 1, 0, 5);
        // Place 3 of the list (the fourth), not task id 4.
        assertTrue(GameContext.isTaskComplete((byte) 3));
        Game.press(Game.RSK);
        Game.waitMode(7, 3000);
    }

    /**
     * FIRE beside the NPC opens its panel (mode 14); the greeting is closed and six frames pass
     * before any key reaches the panel.
     */
    private static void open() {
        Game.press(Game.FIRE);
        Game.waitMode(14, 3000);
        NpcTest.closeDialogs();
        Game.waitFrames(6);
    }

    /**
     * Returns to the level (mode 7) and closes what the NPC says on leaving.
     */
    private static void leave() {
        Game.press(Game.RSK);
        Game.waitMode(7, 3000);
        NpcTest.closeDialogs();
    }
}
