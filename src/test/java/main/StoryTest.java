/*
 * Plays the first level of a new game purely by key presses, with each wait bounded by a waitFor
 * time limit. After the narration and dialog, holding RIGHT walks the hero into the trigger. The
 * yes answer is then checked as a difference in gold and potions, measured from before the
 * trigger, and the finished script's save is found by a marker in the record-store dump.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import unnamed.HeroBag;

/**
 * Job 6: the first level's scripts from a new game. The scene's own script shows a narration and a portrait dialog;
 * walking on fires a trigger whose script moves the camera and asks a yes/no question; 是 gives gold and an item,
 * shows a message and saves the game.
 */
public class StoryTest {
    @Test
    public void firstLevelScriptsNarrateTalkAskRewardAndSave() throws Exception {
        Game.toMainMenu(false);
        Game.press(Game.FIRE);
        Game.waitMode(18, 5000);
        // The first FIRE picks the first slot, and the second confirms the new game.
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.waitMode(7, 20000);

        assertTrue("the opening narration", Game.waitFor(new Game.Condition() {
            boolean holds() {
                return MainScreen.paidUnlock;
            }
        }, 5000));
        assertTrue("then the portrait dialog", Game.waitFor(new Game.Condition() {
            boolean holds() {
                return GameState.dialogActive;
            }
        }, 10000));
        // Each FIRE advances the portrait dialog; the loop ends once it closes.
        while (GameState.dialogActive) {
            Game.press(Game.FIRE);
        }
        assertEquals("the opening script is over", 0, ScriptController.currentScriptId);

        // Counts are taken before the trigger, so the reward is checked as a difference: 250 gold
        // before must read 350 after.
        int gold = HeroBag.gold;
        int potions = potions();
        // The key is held until script 1011 starts and then released. The waitFor result is not
        // checked here; the following assertions catch a timeout.
        Game.canvas().keyPressed(Game.RIGHT);
        Game.waitFor(new Game.Condition() {
            boolean holds() {
                return ScriptController.currentScriptId == 1011;
            }
        }, 10000);
        Game.canvas().keyReleased(Game.RIGHT);
        assertTrue("the camera leaves the hero", Game.waitFor(new Game.Condition() {
            boolean holds() {
                return GameState.viewLeft > 200;
            }
        }, 5000));
        assertTrue("the question", Game.waitFor(new Game.Condition() {
            boolean holds() {
                return MainScreen.dialogShown;
            }
        }, 10000));
        assertEquals("是否打开宝箱？", MainScreen.confirmText);

        Game.press(Game.FIRE);
        assertEquals("是 runs the reward script", 1012, ScriptController.currentScriptId);
        assertEquals(gold + 100, HeroBag.gold);
        assertEquals(potions + 2, potions());
        assertTrue("its message", MainScreen.actionLocked);
        while (MainScreen.actionLocked) {
            Game.press(Game.FIRE);
        }
        assertTrue("the script ends", Game.waitFor(new Game.Condition() {
            boolean holds() {
                return !GameState.scriptRunning;
            }
        }, 5000));
        // The save is detected by that marker appearing in the text of Game.recordStores().
        assertTrue("and saved the game into the slot", Game.recordStores().indexOf("SGTM20,") >= 0);
    }

    /**
     * Item 58 is looked up by findSlot; a negative slot means the bag has none, which counts as 0.
     */
    private static int potions() {
        int slot = HeroBag.findSlot(58);
        return slot < 0 ? 0 : HeroBag.countAt(slot);
    }
}
