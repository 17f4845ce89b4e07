package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.HeroBag;

/**
 * The rules job 6 rests on: a trigger waits for its condition (the hero past x 120 in scene 101) and fires its script
 * once; the yes/no choice's 否 runs the other script (here the scrolling text, which the right soft key closes back
 * to the level).
 */
public class StoryRulesTest {
    @Test
    public void triggerWaitsFiresOnceAndNoTakesTheOtherBranch() {
        Game.toMainMenu(false);
        Game.newGameInFirstLevel();
        Game.waitFrames(15);
        // 15 frames in, the hero has not yet walked, so script 1011 must not have started.
        assertTrue("the hero has not passed the trigger's x yet", ScriptController.isNotStarted(1011));

        walk(Game.RIGHT, new Game.Condition() {
            boolean holds() {
                return MainScreen.dialogShown;
            }
        });
        assertEquals(1011, ScriptController.currentScriptId);
        int gold = HeroBag.gold;
        // Moves the choice from 是 to 否.
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        Game.waitMode(16, 5000);
        assertEquals("否 scrolls the text of script 1013", 7, GameState.modeAfterScroll);
        assertEquals("and gives nothing", gold, HeroBag.gold);
        Game.press(Game.RSK);
        Game.waitMode(7, 10000);

        // Back left 12 frames, then right 18, so the hero crosses x 120 again from the left.
        Game.canvas().keyPressed(Game.LEFT);
        Game.waitFrames(12);
        Game.canvas().keyReleased(Game.LEFT);
        Game.canvas().keyPressed(Game.RIGHT);
        Game.waitFrames(18);
        Game.canvas().keyReleased(Game.RIGHT);
        Game.waitFrames(10);
        // Positions are in 1/256 pixel: x 120 is 30720 raw.
        assertTrue("the hero crossed x 120 again", GameState.mapItems[0].xPos >> 8 > 120);
        assertFalse("the trigger does not fire twice", MainScreen.dialogShown);
        assertFalse(GameState.scriptRunning);
    }

    private static void walk(int key, Game.Condition until) {
        Game.canvas().keyPressed(key);
        // The wait's result is ignored; the following asserts fail instead.
        Game.waitFor(until, 10000);
        Game.canvas().keyReleased(key);
        Game.waitFrames(3);
    }
}
