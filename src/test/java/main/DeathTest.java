package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.HeroBag;
import unnamed.PlayerStats;

/**
 * Job 5: losing a fight. Scene 101 keeps a strong enemy asleep at the back of the street; struck, it wakes and fells
 * the hero. Not activated, the game shows 游戏失败 (no revive offer): 继续游戏 reloads the slot the scene's chest
 * script saved, 退出 returns to the main menu.
 */
public class DeathTest {
    @Test
    public void fallenHeroContinuesFromTheSaveOrQuitsToTheMainMenu() {
        Game.toMainMenu(false);
        Game.newGameInFirstLevel();
        // Without activation the fall leads straight to the failure screen, with no revive offer.
        assertFalse("not activated", SaveManager.enabled);
        final Sprite brute = GameState.mapItems[ScriptController.sceneActorStart + 1];
        // State 18 is the sleeping state the test relies on before striking.
        assertEquals("it sleeps", 18, brute.state);

        // Stopping 60 pixels short keeps the hero from touching the enemy on the way.
        int x = (brute.xPos >> 8) - 60;
        Game.walkTo(x, brute.yPos >> 8);         // on the way the chest is opened (是) and the game saved
        // Read after the chest's save, so a reload must bring back exactly this amount.
        int gold = HeroBag.getGold();
        fell(brute);
        assertEquals("游戏失败", 25, GameState.gameMode);

        Game.press(Game.RSK);                    // 继续游戏
        Game.waitMode(7, 20000);
        assertEquals("继续 loads the saved slot", gold, HeroBag.getGold());
        assertEquals("with the hero's strength back", PlayerStats.getMaxHp(0), PlayerStats.getHp(0));
        assertEquals(101, GameState.sceneId);

        Game.clearDialogs();
        // The reload rebuilds the scene's actors, so the sprite is fetched again.
        Sprite again = GameState.mapItems[ScriptController.sceneActorStart + 1];
        Game.walkTo((again.xPos >> 8) - 60, again.yPos >> 8);
        fell(again);
        Game.press(Game.LSK);                    // 退出
        Game.waitMode(5, 10000);
    }

    /** Faces the sleeping enemy, strikes it till it wakes, and waits for its blow to end the game. */
    private static void fell(Sprite brute) {
        Sprite hero = GameState.mapItems[0];
        // The enemy stands to the right, so a set flags[0] is turned by pressing RIGHT.
        if (hero.flags[0]) {
            Game.press(Game.RIGHT);
        }
        // At most 10 strikes; the loop ends as soon as the enemy leaves state 18.
        for (int i = 0; i < 10 && brute.state == 18; i++) {
            Game.press(Game.FIRE);
        }
        assertTrue("struck, it wakes", brute.state != 18);
        assertTrue("the hero falls", Game.waitFor(new Game.Condition() {
            boolean holds() {
                return GameState.gameMode == 25;
            }
        }, 40000));
        // A few frames let the failure screen settle before keys are pressed.
        Game.waitFrames(3);
    }
}
