package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Job 10: the job select (gameMode 26) reached by a script. In scene 101 the hero walks back to the left edge; the
 * script there unlocks 风暴阴阳师 (op 54, kept in the record store SGTM2Occupation) and opens the job select (op 14).
 * The cards turn with left/right; 灵能除妖师 is still locked (未开启) and cannot start; 风暴阴阳师 starts a new game.
 */
public class JobSelectTest {
    @Test
    public void scriptOpensTheJobSelectWhereOnlyUnlockedJobsStart() throws Exception {
        Game.toMainMenu(false);
        Game.newGameInFirstLevel();
        // LEFT is held rather than pressed, so the hero keeps walking until the script takes over.
        Game.canvas().keyPressed(Game.LEFT);
        boolean unlocked = Game.waitFor(new Game.Condition() {
            boolean holds() {
                return MainScreen.actionLocked;
            }
        }, 10000);
        Game.canvas().keyReleased(Game.LEFT);
        assertTrue("the script's unlock message (风暴阴阳师已开启)", unlocked);
        // One boolean per job in card order. Jobs 0 and 2 are open, job 1 is still locked.
        assertArrayEquals("the unlock is saved", new boolean[]{true, false, true}, occupationRecord());
        // Up to 5 presses, and it stops once the message is gone.
        for (int i = 0; i < 5 && MainScreen.actionLocked; i++) {
            Game.press(Game.FIRE);                 // shows the whole message, then closes it
        }
        Game.waitMode(26, 5000);
        assertEquals("the cards start on 圣力驱魔使", 0, MainScreen.selectedJob);

        Game.press(Game.RIGHT);                    // 灵能除妖师: needs 圣力驱魔使 level 40
        assertEquals(1, MainScreen.selectedJob);
        Game.press(Game.FIRE);
        assertTrue("a locked job shows 未开启", MainScreen.actionLocked);
        assertEquals("and does not start", 26, GameState.gameMode);
        Game.press(Game.FIRE);                     // closes 未开启
        // The result is not checked: the RIGHT below needs the message closed, and the card assert
        // shows if it was not.
        Game.waitFor(new Game.Condition() {
            boolean holds() {
                return !MainScreen.actionLocked;
            }
        }, 2000);

        Game.press(Game.RIGHT);                    // 风暴阴阳师, unlocked by the script
        assertEquals("the next card", 2, MainScreen.selectedJob);
        Game.press(Game.FIRE);
        Game.waitMode(7, 20000);
        assertEquals("the new game starts in scene 101 with the chosen job", 101, GameState.sceneId);
        // The chosen job stays selected after the game starts.
        assertEquals(2, MainScreen.selectedJob);
    }

    private static boolean[] occupationRecord() throws Exception {
        RecordStore store = RecordStore.openRecordStore("SGTM2Occupation", false);
        // Record IDs start at 1, so 1 is the first record written.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        boolean[] flags = new boolean[3];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = in.readBoolean();
        }
        store.closeRecordStore();
        return flags;
    }
}
