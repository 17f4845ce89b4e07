package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 1 and 2: from the logos through the music prompt and the loading bar to the main menu, and moving in it. */
public class StartTest {
    @Test
    public void startsIntoTheMainMenuAndMovesOverThePlatformTwoItems() {
        // false answers the music prompt with 否, as the next assert checks.
        Game.toMainMenu(false);
        assertFalse("否 turns the music off", GameState.musicOn);
        assertEquals(1, GameState.menuChoice);
        Game.press(Game.DOWN);
        assertEquals("QQ游戏中心 follows 开始游戏 on platform 2", 4, GameState.menuChoice);
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        // 开始游戏 leads to mode 18, where the save slot is chosen.
        Game.waitMode(18, 5000);
        assertTrue(GameState.gameMode == 18);
    }
}
