package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 7: the world map, from a new game. The test's own call marks the game activated (the licence check behind which
 * the world map lies, see WorldMapGateTest); then the hero leaves scene 101 by its door (standing still beside it, up
 * from the start), moves on the map from place to place (六安村 is not open yet, 卸甲山 is) and enters 卸甲山
 * through its door ("是否存档并传送").
 */
public class WorldMapTest {
    @Test
    public void leaveTheLevelMoveBetweenPlacesAndEnterOneThroughItsDoor() {
        Game.toMainMenu(false);
        Game.newGameInFirstLevel();
        // Marked activated, so scene 101's door leads to the map instead of the purchase.
        SaveManager.enabled = true;

        toWorldMap();
        assertEquals("the world map", 1, GameState.sceneId);
        // On the map, mapItems[0] is the token (type 66), no longer the hero.
        assertEquals("the token", 66, GameState.mapItems[0].type);

        walk(Game.LEFT, new Game.Condition() {
            boolean holds() {
                return MainScreen.warpTipShown && MainScreen.warpPlace == 201;
            }
        });
        // warpState 0 means the place is closed, so fire opens no question.
        assertEquals("六安村 is not open", 0, MainScreen.warpState);
        Game.press(Game.FIRE);
        assertFalse("so it asks nothing", MainScreen.dialogShown);

        walk(Game.RIGHT, new Game.Condition() {
            boolean holds() {
                return MainScreen.warpTipShown && MainScreen.warpPlace == 101;
            }
        });
        assertEquals("卸甲山 is open", 1, MainScreen.warpState);
        Game.press(Game.FIRE);
        assertTrue(MainScreen.dialogShown);
        assertEquals("是否存档并传送", MainScreen.confirmText);
        // The right soft key answers 否.
        Game.press(Game.RSK);
        assertFalse("否 stays on the map", MainScreen.dialogShown);
        assertEquals(19, GameState.gameMode);

        // The first fire asks again, the second answers 是.
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.waitMode(7, 20000);
        assertEquals("是 enters scene 101", 101, GameState.sceneId);
        // 58 pixels, raw 14848 in 1/256 units.
        assertEquals("at the door's arrival point", 58, GameState.mapItems[0].xPos >> 8);
    }

    /** From scene 101's start: up to the door of the world map, standing still beside it, until the map runs. */
    static void toWorldMap() {
        upToTheDoor();
        Game.waitMode(19, 20000);
        Game.waitFor(new Game.Condition() {
            boolean holds() {
                // Each poll fires through any dialog shown on arrival.
                if (GameState.dialogActive) {
                    Game.press(Game.FIRE);
                }
                return !GameState.scriptRunning && !GameState.dialogActive;
            }
        }, 10000);
    }

    static void upToTheDoor() {
        walk(Game.UP, new Game.Condition() {
            boolean holds() {
                // y below 210 px (53760 raw) leaves the hero standing beside the door.
                return GameState.mapItems[0].yPos >> 8 < 210;
            }
        });
    }

    static void walk(int key, Game.Condition until) {
        Game.canvas().keyPressed(key);
        Game.waitFor(until, 10000);
        Game.canvas().keyReleased(key);
        Game.waitFrames(3);
    }
}
