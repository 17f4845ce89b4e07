package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 8 on the world map: the right soft key opens the same menu there, and leaving a panel (状态 back to the rows,
 * 装备 straight out) or the rows returns to the map (gameMode 19), not to a level. The test's own call marks the game
 * activated, the licence check behind which the world map lies (see WorldMapGateTest).
 */
public class WorldMapMenuTest {
    @Test
    public void menuOnTheWorldMapReturnsToTheMap() {
        Game.toMainMenu(false);
        Game.newGameInFirstLevel();
        SaveManager.enabled = true;
        Game.canvas().keyPressed(Game.UP);         // up from the start to the door of the world map,
        Game.waitFor(new Game.Condition() {
            boolean holds() {
                return GameState.mapItems[0].yPos >> 8 < 210;
            }
        }, 10000);
        Game.canvas().keyReleased(Game.UP);        // and standing still beside it
        Game.waitMode(19, 20000);
        Game.waitFor(new Game.Condition() {
            boolean holds() {
                if (GameState.showMenu) {
                    Game.press(Game.FIRE);
                }
                return !GameState.paintDone && !GameState.showMenu;
            }
        }, 10000);

        Game.press(Game.RSK);
        Game.waitMode(17, 5000);
        Game.waitFrames(8);
        Game.press(Game.DOWN, 3);
        Game.press(Game.FIRE);                     // 状态
        Game.waitFrames(8);
        Game.press(Game.RSK);                      // back to the rows
        Game.waitMode(17, 5000);
        Game.waitFrames(8);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);                     // 装备
        Game.waitFrames(8);
        Game.press(Game.RSK);                      // out of the menu
        Game.waitFrames(5);
        assertEquals("the equipment panel returns to the map", 19, GameState.gameMode);

        Game.press(Game.RSK);
        Game.waitMode(17, 5000);
        Game.waitFrames(8);
        Game.press(Game.RSK);
        Game.waitFrames(5);
        assertEquals("the rows return to the map", 19, GameState.gameMode);
        assertEquals(1, GameState.lives);
    }
}
