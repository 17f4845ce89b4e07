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
        // Marked activated directly; otherwise the door demands the purchase instead of the map.
        SaveManager.enabled = true;
        WorldMapTest.toWorldMap();

        Game.press(Game.RSK);
        // Mode 17 is the menu's rows.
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
        // From 装备 one press leaves the menu entirely, unlike 状态.
        Game.press(Game.RSK);                      // out of the menu
        Game.waitFrames(5);
        assertEquals("the equipment panel returns to the map", 19, GameState.gameMode);

        Game.press(Game.RSK);
        Game.waitMode(17, 5000);
        Game.waitFrames(8);
        Game.press(Game.RSK);
        Game.waitFrames(5);
        assertEquals("the rows return to the map", 19, GameState.gameMode);
        // Scene 1 is the world map, as WorldMapTest checks.
        assertEquals(1, GameState.sceneId);
    }
}
