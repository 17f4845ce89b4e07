package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The world map lies behind the activation check: in the trial, the way there (scene 101's door) saves the game and
 * demands the full-game purchase; 返回 declines it and reloads the save, so the hero is back in the level, never on the
 * map. (With the game activated the door leads to the map, see WorldMapTest.)
 */
public class WorldMapGateTest {
    @Test
    public void theTrialsDoorToTheWorldMapDemandsThePurchaseAndDecliningReloadsTheSave() {
        Game.toMainMenu(false);
        Game.newGameInFirstLevel();
        // A new game starts unactivated; only then does the door demand the purchase.
        assertFalse(SaveManager.enabled);

        WorldMapTest.upToTheDoor();
        assertTrue("the purchase is demanded", Game.waitFor(new Game.Condition() {
            boolean holds() {
                return SmsPurchaseScreen.purchasing;
            }
        }, 10000));
        // Stage 0 is the full-game offer.
        assertEquals("the full game", 0, ShopFlow.stage);
        assertTrue("after saving the game", Game.recordStores().indexOf("SGTM20,") >= 0);

        // The right soft key is 返回.
        Game.press(Game.RSK);
        assertFalse(SmsPurchaseScreen.purchasing);
        Game.waitMode(7, 20000);
        assertEquals("the saved level is loaded again", 101, GameState.sceneId);
        assertFalse("with its story state: the opening script does not play again", GameState.scriptRunning);
        // upToTheDoor stops below y 210; under 220 means the hero is at the door, not back at the
        // start.
        assertTrue("with the hero where he was saved, at the door", GameState.mapItems[0].yPos >> 8 < 220);
        assertFalse(SaveManager.enabled);
    }
}
