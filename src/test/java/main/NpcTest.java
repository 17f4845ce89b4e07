package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.HeroBag;

/**
 * Job 9: a new game's first level (scene 101) has the shop NPCs; the hero walks to the drug store, the action key
 * opens it (gameMode 14) and buys a 金创药 with the gold the level's first choice gives.
 */
public class NpcTest {
    /** x of the drug store (type 65) in /m_s_date/m_script1.bin. */
    static final int DRUG_STORE_X = 900;

    @Test
    public void walksToTheDrugStoreOpensItAndBuysAPotion() {
        Game.toMainMenu(false);
        Game.newGameInFirstLevel();
        walkTo(DRUG_STORE_X - 15);
        int gold = HeroBag.getGold();
        int potions = count(58);
        int x = heroX();
        assertTrue("the 是 answer of the level's first choice gives gold", gold >= 30);

        Game.press(Game.FIRE);
        Game.waitMode(14, 3000);
        assertTrue("the shopkeeper's greeting (dialog 410)", GameState.dialogActive);
        closeDialogs();
        Game.waitFrames(6);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals(gold - 30, HeroBag.getGold());
        assertEquals(potions + 1, count(58));

        Game.press(Game.RSK);
        Game.waitMode(7, 3000);
        closeDialogs();
        assertFalse(GameState.dialogActive);
        assertEquals("the level goes on where the hero stood", x, heroX());
    }

    /** Answers 是 to a story choice and advances dialogs and message boxes until the level runs again. */
    static void settle() {
        Game.waitFrames(5);
        // Ends once no script runs, no dialog is open and the level runs (mode 7); at most 200
        // rounds.
        for (int i = 0; i < 200 && (GameState.scriptRunning || GameState.dialogActive || GameState.gameMode != 7); i++) {
            if (MainScreen.captionVisible) {
                // LEFT moves the choice to 是 before FIRE confirms it.
                Game.press(Game.LEFT);
            }
            if (GameState.dialogActive || MainScreen.captionVisible || MainScreen.actionLocked || GameState.gameMode != 7) {
                Game.press(Game.FIRE);
            } else {
                Game.waitFrames(2);
            }
        }
    }

    static void closeDialogs() {
        for (int i = 0; i < 20 && GameState.dialogActive; i++) {
            Game.press(Game.FIRE);
        }
    }

    static int heroX() {
        // The hero is always mapItems[0]; xPos is in 1/256 units.
        return GameState.mapItems[0].xPos >> 8;
    }

    /** Holds left or right until the hero reaches x; a story choice on the way is answered 是. */
    static void walkTo(int x) {
        // The direction is chosen once, so the loop stops on reaching or passing x and never turns
        // back.
        int key = heroX() < x ? Game.RIGHT : Game.LEFT;
        // After 40 seconds the walk just stops; the callers' asserts catch a hero that did not
        // arrive.
        long end = System.currentTimeMillis() + 40000;
        Game.canvas().keyPressed(key);
        while ((key == Game.RIGHT ? heroX() < x : heroX() > x) && System.currentTimeMillis() < end) {
            if (GameState.scriptRunning || GameState.dialogActive) {
                // The key is let go while settle answers, then held again.
                Game.canvas().keyReleased(key);
                settle();
                Game.canvas().keyPressed(key);
            }
            Game.sleep(20);
        }
        Game.canvas().keyReleased(key);
        Game.waitFrames(3);
        settle();
    }

    static int count(int itemId) {
        int slot = HeroBag.indexOfId(itemId);
        // 0 when the item is not in the bag.
        return slot < 0 ? 0 : HeroBag.countAt(slot);
    }
}
