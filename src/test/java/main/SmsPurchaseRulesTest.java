package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.PlayerStats;
import unnamed.SmsService;

/**
 * The rules the purchases rest on: the trial's demand on the way to the world map, answered unpaid, reloads the save
 * and keeps the player in the level (a pause asked for meanwhile leaves the one game thread running); the revive offer
 * comes on death only when the game is activated.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmsPurchaseRulesTest {
    @Test
    public void a_closingAnUnpaidFullGameOfferReloadsTheSave() {
        SmsPurchaseTest.toFirstLevel();
        final int level = GameState.sceneId;
        // Scheduled on the game thread, between frames, as the game's own door does.
        onGameThread(new Runnable() {
            public void run() {
                // a door to the world map (scene 1), as 是否存档并传送 → 确定 does
                ScriptController.scheduleTransition(1, 100, 100, 0);
            }
        });
        waitPurchase(0);
        // Pausing while the offer is open must not pause the game, and starting again must not
        // start a second game loop.
        cMIDlet.instance.pauseApp();
        assertFalse("an open offer is not paused", GameState.paused);
        cMIDlet.instance.startApp();
        Game.waitFrames(2);
        // Counted as threads whose stack holds runGameLoop.
        assertEquals("the game runs on one thread", 1, gameThreads());
        Game.press(Game.FIRE);
        SmsPurchaseTest.waitResult();
        // SmsService result 1: not permitted.
        assertEquals("not permitted", 1, SmsService.getResult());
        Game.press(Game.FIRE);
        assertFalse(SmsPurchaseScreen.purchasing);
        Game.waitMode(7, 20000);
        // The unpaid answer loads the saved level instead of going on to the world map, and the
        // game stays unactivated.
        assertEquals("the saved level is loaded again, not the world map", level, GameState.sceneId);
        assertFalse(SaveManager.enabled);
    }

    @Test
    public void b_reviveIsOfferedOnlyWhenActivated() {
        SmsPurchaseTest.toFirstLevel();
        onGameThread(deadlyBlow());
        Game.waitFrames(20);
        assertFalse("no revive offer in the trial", SmsPurchaseScreen.purchasing);
        assertTrue("the trial keeps the hero alive (a quarter of his life)", PlayerStats.getHp(0) > 0);
        assertEquals(7, GameState.gameMode);

        // Marks the game as activated, which the revive offer depends on.
        SaveManager.enabled = true; // the full game bought, behind the licence check
        onGameThread(deadlyBlow());
        waitPurchase(1);
        Game.press(Game.FIRE);
        SmsPurchaseTest.waitResult();
        Game.press(Game.FIRE);
        Game.waitMode(25, 3000); // 游戏失败
    }

    private static Runnable deadlyBlow() {
        return new Runnable() {
            public void run() {
                // Damage equal to the maximum hp kills from any hp.
                PlayerStats.damageHp(0, PlayerStats.getMaxHp(0));
            }
        };
    }

    private static int gameThreads() {
        int count = 0;
        java.util.Iterator stacks = Thread.getAllStackTraces().values().iterator();
        while (stacks.hasNext()) {
            StackTraceElement[] stack = (StackTraceElement[]) stacks.next();
            for (int i = 0; i < stack.length; i++) {
                if (stack[i].getMethodName().equals("runGameLoop")) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    /** Runs between two frames, the way the game's own code runs. */
    private static void onGameThread(Runnable runnable) {
        // callSerially runs the runnable on the display's event thread; two frames let it take
        // effect before the caller checks.
        Game.canvas().display.callSerially(runnable);
        Game.waitFrames(2);
    }

    private static void waitPurchase(final int stage) {
        assertTrue("the offer " + stage + " is shown", Game.waitFor(new Game.Condition() {
            boolean holds() {
                // The offer counts as shown only with purchasing on, the given stage and state 1.
                return SmsPurchaseScreen.purchasing && ShopFlow.stage == stage && SmsPurchaseScreen.state == 1;
            }
        }, 10000));
    }
}
