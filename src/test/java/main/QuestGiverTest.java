package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameContext;
import unnamed.HeroBag;

/**
 * Job 9, the quest giver, from a new game along the game's own task table: the cave's task (逃出洞窟) is taken in
 * scene 102 and done in 104, whose script opens 六安村 on the world map (behind the activation the test's own call
 * sets, as in WorldMapTest); in 六安村 (scene 201) the master's talk (和师父对话) ends the second task and he offers
 * 村外驱魔: the action key beside him opens the giver panel, FIRE accepts, its target is reached in scene 303, and
 * back beside him the action key hands it in for the reward.
 */
public class QuestGiverTest {
    @Test
    public void takesTheMastersTaskReachesItsTargetAndHandsItIn() {
        Game.toMainMenu(false);
        Game.newGameInFirstLevel();
        // Sets the activation the world map's opening depends on.
        SaveManager.enabled = true;

        enter(1240, 102);
        assertTrue("接受任务<逃出洞窟>", tasksBecome(1));
        // The first active place holds task id 0, the cave's task.
        assertEquals(0, GameContext.getTaskId(GameContext.getActiveTaskIndex(0)));
        enter(200, 104);
        assertTrue("任务<逃出洞窟>完成", tasksBecome(0));

        NpcTest.walkTo(200);
        Game.waitMode(19, 20000);
        Game.clearDialogs();
        WorldMapTest.walk(Game.LEFT, new Game.Condition() {
            boolean holds() {
                return MainScreen.warpTipShown && MainScreen.warpPlace == 201;
            }
        });
        // warpState 1: the place is open for travel.
        assertEquals("六安村 is open now", 1, MainScreen.warpState);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        arrive(201);
        assertTrue("接受任务<和师父对话>, and the master's talk (script 16) ends it", Game.waitFor(new Game.Condition() {
            boolean holds() {
                // Cleared inside the condition because the talk keeps showing dialogs while the
                // wait runs.
                Game.clearDialogs();
                return !ScriptController.isNotStarted(16) && GameContext.getActiveCount() == 0;
            }
        }, 20000));
        Game.clearDialogs();

        // The master is the fourth actor record after sceneActorStart; xPos has 8 fractional bits.
        Sprite master = GameState.mapItems[ScriptController.sceneActorStart + 3];
        NpcTest.walkTo((master.xPos >> 8) + 15);
        Game.press(Game.FIRE);
        // The giver panel runs in mode 13.
        Game.waitMode(13, 3000);
        Game.press(Game.FIRE);
        assertTrue("接受任务<村外驱魔>", tasksBecome(1));
        assertEquals(2, GameContext.getTaskId(GameContext.getActiveTaskIndex(0)));
        Game.clearDialogs();

        // Entering scene 303 is what reaches the task's target.
        enter(620, 303);
        assertTrue("its target is reached", GameContext.isTaskComplete((byte) 0));
        enter(200, 201);
        NpcTest.walkTo((master.xPos >> 8) + 15);
        int gold = HeroBag.getGold();
        Game.press(Game.FIRE);
        assertTrue("handed in: 任务<村外驱魔>完成", tasksBecome(0));
        assertEquals("the reward: 30 gold", gold + 30, HeroBag.getGold());
    }

    /** Walks to the door at x and stands still beside it until the scene it leads to runs. */
    private static void enter(int doorX, int scene) {
        NpcTest.walkTo(doorX);
        arrive(scene);
    }

    private static void arrive(final int scene) {
        // The wait's result is ignored; the assertEquals below reports the scene actually reached.
        Game.waitFor(new Game.Condition() {
            boolean holds() {
                return GameState.sceneId == scene && GameState.gameMode == 7;
            }
        }, 20000);
        assertEquals(scene, GameState.sceneId);
        NpcTest.settle();
        Game.clearDialogs();
    }

    /**
     * Dialogs are cleared even when the count is not reached, so the caller's assert fails with
     * the screen clear.
     */
    private static boolean tasksBecome(final int count) {
        boolean reached = Game.waitFor(new Game.Condition() {
            boolean holds() {
                return GameContext.getActiveCount() == count;
            }
        }, 10000);
        Game.clearDialogs();
        return reached;
    }
}
