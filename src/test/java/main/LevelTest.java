/*
 * Plays scene 101 of a new game from one start. It checks that '*' does nothing at full life, then
 * walks toward the scene's first actor and waits to be hit, comparing the loss with the enemy's
 * attack less the hero's defence. It then drinks a potion and fights with FIRE held until the
 * enemy falls. Afterwards it waits for the level-up and walks over each gold and item drop until
 * the purse and the bag grow.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.HeroBag;
import unnamed.PlayerStats;

/**
 * Job 4: the first level of a new game (scene 101). The hero walks up to its enemy, which comes on and hits back;
 * a potion ('*') heals what it took; attacks (FIRE held) chain into a combo and kill the enemy; its gold and item drop and are
 * picked up, and its experience raises the hero a level.
 */
public class LevelTest {
    @Test
    public void heroWalksFightsDrinksKillsPicksUpAndLevelsUp() {
        Game.toMainMenu(false);
        Game.newGameInFirstLevel();
        assertEquals("a new game begins in scene 101", 101, GameState.sceneId);
        final Sprite hero = GameState.mapItems[0];
        // The first sprite given to the scene's script actors; the test expects it to be the
        // type-9 enemy.
        final Sprite enemy = GameState.mapItems[ScriptController.sceneActorStart];
        assertEquals("the scene's enemy", 9, enemy.type);
        int maxHp = PlayerStats.getMaxHp(0);
        int potions = MainScreen.potionCount;

        Game.press('*');
        assertEquals("生命已满: no potion is drunk at full health", potions, MainScreen.potionCount);

        // Stops 120 pixels left of the enemy on its row, which leaves the enemy to close the gap.
        Game.walkTo((enemy.xPos >> 8) - 120, enemy.yPos >> 8);
        assertTrue("the hero walked", (hero.xPos >> 8) > 200);
        assertTrue("the enemy comes on and hits back", Game.waitFor(new Game.Condition() {
            boolean holds() {
                // Clearing dialogs inside the condition stops a message from holding the fight
                // while the 20 s run out.
                Game.clearDialogs();
                return PlayerStats.getHp(0) < PlayerStats.getMaxHp(0);
            }
        }, 20000));
        int taken = maxHp - PlayerStats.getHp(0);
        // Example: an attack power of 12 against a defence of 5 allows a loss of 7 to 9.
        int blow = SaveManager.attackPower(enemy) - PlayerStats.getDefense(0);
        assertTrue("a blow takes the enemy's strength less the hero's, +0..2: " + taken, taken >= blow && taken <= blow + 2);

        final int carried = MainScreen.potionCount;
        int hp = PlayerStats.getHp(0);
        // Held for one frame only, unlike Game.press, which holds a key for three frames.
        Game.canvas().keyPressed('*');
        Game.waitFrames(1);
        Game.canvas().keyReleased('*');
        assertTrue("'*' drinks a potion", Game.waitFor(new Game.Condition() {
            boolean holds() {
                return MainScreen.potionCount < carried;
            }
        }, 3000));
        assertTrue("which heals", PlayerStats.getHp(0) > hp);
        assertEquals(carried - 1, MainScreen.potionCount);

        int level = PlayerStats.getLevel(0);
        int gold = HeroBag.getGold();
        final int things = things();
        boolean chained = false;
        // At most 200 rounds of about a second each. The loop stops once the enemy leaves play or
        // its hit points reach zero.
        for (int i = 0; i < 200 && enemy.flags[3] && enemy.hitPoints > 0; i++) {
            // Re-approaches when the two are more than 60 pixels apart across or more than 8 apart
            // down. The target point is 50 pixels from the enemy, on the hero's side.
            if (Math.abs((enemy.xPos - hero.xPos) >> 8) > 60 || Math.abs((enemy.yPos - hero.yPos) >> 8) > 8) {
                Game.walkTo((enemy.xPos >> 8) + (enemy.xPos < hero.xPos ? 50 : -50), enemy.yPos >> 8);
            }
            // flags[0] is read as facing left; if that does not match the enemy's side, the hero
            // turns first.
            if ((enemy.xPos < hero.xPos) != hero.flags[0]) {
                Game.press(enemy.xPos < hero.xPos ? Game.LEFT : Game.RIGHT);
            }
            Game.canvas().keyPressed(Game.FIRE);
            // Holds FIRE for 10 frames and records any state from 16 to 20 as a chained hit.
            for (int f = 0; f < 10; f++) {
                Game.waitFrames(1);
                chained |= hero.state > 15 && hero.state <= 20;
            }
            Game.canvas().keyReleased(Game.FIRE);
            Game.waitFrames(1);
        }
        assertTrue("the enemy dies", enemy.hitPoints <= 0);
        assertTrue("attacks that land chain on into the combo", chained);
        final int before = level;
        assertTrue("its experience raises the level", Game.waitFor(new Game.Condition() {
            boolean holds() {
                return PlayerStats.getLevel(0) > before;
            }
        }, 10000));
        assertEquals(level + 1, PlayerStats.getLevel(0));

        // Types 7 and 32 are the drops walked over, each up to three times with 10 frames between
        // walks.
        for (int i = 1; i < GameState.mapItems.length; i++) {
            Sprite drop = GameState.mapItems[i];
            for (int tries = 0; tries < 3 && drop != null && drop.flags[3] && (drop.type == 7 || drop.type == 32); tries++) {
                Game.walkTo(drop.xPos >> 8, drop.yPos >> 8);  // again if it was still bouncing
                Game.waitFrames(10);
            }
        }
        final int purse = gold;
        assertTrue("its gold is picked up", Game.waitFor(new Game.Condition() {
            boolean holds() {
                return HeroBag.getGold() > purse;
            }
        }, 3000));
        assertTrue("and the item it drops, which flies into the bag", Game.waitFor(new Game.Condition() {
            boolean holds() {
                return things() > things;
            }
        }, 10000));
    }

    /** The pieces in the bag other than the potions (which the HUD may drink on its own). */
    private static int things() {
        // Ids 58 to 60 are left out; every other slot adds its whole count.
        int n = 0;
        for (int i = 0; i < HeroBag.size(); i++) {
            if (HeroBag.idAt(i) < 58 || HeroBag.idAt(i) > 60) {
                n += HeroBag.countAt(i);
            }
        }
        return n;
    }
}
