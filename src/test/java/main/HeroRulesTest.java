/*
 * Six tests share one new game in scene 101. The first call to hero() starts the MIDlet and the
 * level, and every later test reuses that same hero, so magic, level, gold and position carry from
 * one test to the next. Name-ascending order fixes the sequence: aBoss, aSlot, doubleTap,
 * experience, skills, touch. Each test begins with hero(), which clears pending dialogs and waits
 * for the hero to stand still. It then drives keys, touches or PlayerStats calls and checks the
 * counters they change.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.HeroBag;
import unnamed.PlayerStats;

/**
 * The rules under a level (job 4) and the save slots (job 3), in scene 101 of a new game: skills cost magic and cool
 * down, a double tap jumps or dashes, the touch buttons act as the keys, experience raises levels, and a slot's
 * save reads back what was written.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HeroRulesTest {
    /**
     * Set by the first hero() call. It is static so it lasts across the class's tests, which share
     * one running game.
     */
    private static boolean inLevel;

    private static Sprite hero() {
        if (!inLevel) {
            inLevel = true;
            Game.toMainMenu(false);
            Game.newGameInFirstLevel();
        }
        // Runs on every call, so a message or script left by the previous test cannot swallow this
        // test's keys.
        Game.clearDialogs();
        waitIdle();
        return GameState.mapItems[0];
    }

    /**
     * Waits up to 10 s for one of the two states this class treats as idle with no vertical
     * motion. The result is not checked, so after the timeout the caller simply goes on.
     */
    private static void waitIdle() {
        Game.waitFor(new Game.Condition() {
            boolean holds() {
                int state = GameState.mapItems[0].state;
                return (state == 0 || state == 10) && GameState.mapItems[0].getVertSpeed() == 0;
            }
        }, 10000);
    }

    @Test
    public void aBossMadeByTheStoryDiesGivesExperienceByLevelAndItsChestDropsGoldOnce() {
        Sprite hero = hero();
        Sprite boss = GameState.mapItems[81];                     // one of scene 101's two type-9 enemies
        ScriptController.setActorState(81, 17, false, 20, -1);    // a script turns it into a boss, dying
        assertTrue("the other type-9 enemy keeps its animation", GameState.enemies[9].loaded);
        int level = PlayerStats.getLevel(0);
        int exp = PlayerStats.getExp(0);
        // Giving the boss the hero's own level picks the middle experience share, which the
        // assertion below expects to be 3 points.
        boss.power = level;
        // Sets the boss 60 << 8 to the right of the hero on the same row; positions carry the same
        // 8-bit shift that walkTo undoes with >> 8.
        boss.xPos = hero.xPos + (60 << 8);
        boss.yPos = hero.yPos;
        // Waits up to 100 frames (about 9 s at 90 ms a frame) for flags[3] to clear, which this
        // test reads as the boss leaving play.
        for (int i = 0; i < 100 && boss.flags[3]; i++) {
            Game.waitFrames(1);
        }
        assertEquals("a boss at the hero's level gives the middle share", exp + 3, PlayerStats.getExp(0));
        assertEquals(level, PlayerStats.getLevel(0));

        Sprite chest = null;
        // Keeps the last in-play sprite of type 83 found, which is expected to be the chest the
        // boss's death created.
        for (int i = 0; i < GameState.spriteCount; i++) {
            if (GameState.mapItems[i].flags[3] && GameState.mapItems[i].type == 83) {
                chest = GameState.mapItems[i];
            }
        }
        assertTrue("it leaves a chest", chest != null);
        // Waits up to 30 frames for the chest to reach state 0 before the blow.
        for (int i = 0; i < 30 && chest.state != 0; i++) {
            Game.waitFrames(1);
        }
        Game.press(Game.FIRE);
        int coins = 0;
        // Samples the in-play type-32 sprites for 30 frames and keeps the peak, so two coins out
        // at once would read 2 and no coin would leave 0.
        for (int f = 0; f < 30; f++) {
            int n = 0;
            for (int i = 0; i < GameState.spriteCount; i++) {
                n += GameState.mapItems[i].flags[3] && GameState.mapItems[i].type == 32 ? 1 : 0;
            }
            coins = Math.max(coins, n);
            Game.waitFrames(1);
        }
        assertTrue("the blow breaks it", !chest.flags[3]);
        assertEquals("and its gold drops once", 1, coins);
    }

    @Test
    public void skillsSpendMagicCoolDownAndNeedEnoughMagic() {
        final Sprite hero = hero();
        // Magic before the cast; assertCost allows for one regeneration tick in between.
        int mp = PlayerStats.getSp(0);
        assertTrue("剑崩 ('0'): the skill's move", pressUntil('0', new Game.Condition() {
            boolean holds() {
                return hero.state == 11 || hero.state == 12;
            }
        }));
        assertCost("costs its magic", mp, PlayerStats.getSkillCost(0));
        assertEquals("and cools down", 2, PlayerStats.getSkillState(0));
        // Waits out the cast before pressing '0' again, so that a refusal can only come from the
        // cooldown and not from the hero being busy.
        waitIdle();
        mp = PlayerStats.getSp(0);
        Game.press('0');
        // Uses >= because regeneration may add magic while the refused cast spends none.
        assertTrue("技能冷却中: cooling, it is not cast", PlayerStats.getSp(0) >= mp);
        assertFalse(hero.state == 11);

        int before = PlayerStats.getSp(0);
        assertTrue("冰冻符 ('9')", pressUntil('9', new Game.Condition() {
            boolean holds() {
                return hero.state == 22;
            }
        }));
        int left = PlayerStats.getSp(0);
        // Allows one point of slack over the exact cost, measured from the figure taken before the
        // first press.
        assertTrue("costs its magic", left <= before - PlayerStats.getSkillCost(2) + 1);
        // This precondition makes the '7' press below a test of the not-enough-magic path rather
        // than of the cooldown.
        assertTrue("雷咒 costs more than is left", left < PlayerStats.getSkillCost(1));
        waitIdle();
        Game.press('7');
        Game.waitFrames(5);
        assertTrue("魔力不足: it is not cast", hero.state != 21 && PlayerStats.getSp(0) >= left);
    }

    @Test
    public void doubleTapUpJumpsAndDoubleTapSideDashes() {
        final Sprite hero = hero();
        // A fixed spot in scene 101 where the jump and the leftward dash are tried.
        Game.walkTo(220, 300);
        waitIdle();
        // Each tap lasts two frames, about 180 ms, so the pair ends near 360 ms, inside the
        // half-second double-tap window.
        tap(Game.UP);
        tap(Game.UP);
        // A negative vertical speed is taken as the rise of the jump.
        assertTrue("潜龙出渊: off the ground", Game.waitFor(new Game.Condition() {
            boolean holds() {
                return hero.getVertSpeed() < 0;
            }
        }, 3000));
        assertTrue("and down again", Game.waitFor(new Game.Condition() {
            boolean holds() {
                return hero.getVertSpeed() == 0 && (hero.state == 0 || hero.state == 10);
            }
        }, 5000));

        // The pixel column before the dash; the hero must end more than 20 pixels further left.
        final int x = hero.xPos >> 8;
        tap(Game.LEFT);
        tap(Game.LEFT);
        assertTrue("a dash", Game.waitFor(new Game.Condition() {
            boolean holds() {
                return hero.state == 33;
            }
        }, 2000));
        waitIdle();
        assertTrue("runs on", (hero.xPos >> 8) < x - 20);
    }

    @Test
    public void touchButtonsActAsTheKeys() {
        final Sprite hero = hero();
        // Adding 28 aims inside the button from its top-left corner; on the 640x360 display that
        // touches (568, 238).
        int x = MainScreen.screenWidth - 100 + 28;            // the attack button (W-100, H-150)
        int y = MainScreen.screenHeight - 150 + 28;
        Game.canvas().pointerPressed(x, y);
        Game.waitFrames(2);
        Game.canvas().pointerReleased(x, y);
        assertTrue("the attack button attacks", Game.waitFor(new Game.Condition() {
            boolean holds() {
                return hero.state >= 14 && hero.state <= 20;
            }
        }, 2000));
        waitIdle();

        int mp = PlayerStats.getSp(0);
        // Rows of hitPositions are read as {key digit, x, y, width, height}, so the touch lands at
        // the button's centre.
        int[] skill = skillButton('3');
        Game.canvas().pointerPressed(skill[1] + skill[3] / 2, skill[2] + skill[4] / 2);
        Game.waitFrames(2);
        Game.canvas().pointerReleased(skill[1] + skill[3] / 2, skill[2] + skill[4] / 2);
        // If the wait times out, fail throws with the hero's state, the skill state and the magic,
        // which shows why the cast did not happen.
        assertTrue("a skill button casts its skill", Game.waitFor(new Game.Condition() {
            boolean holds() {
                return hero.state == 23;
            }
        }, 2000) || fail("state " + hero.state + " skill " + PlayerStats.getSkillState(4) + " mp " + PlayerStats.getSp(0)));
        // Key '3' is checked against the cost of skill index 4, the skill its button casts.
        assertCost("it takes the skill's magic", mp, PlayerStats.getSkillCost(4));
    }

    /** The magic left after a cast; a regeneration tick (every 3.5 s) may come between. */
    private static void assertCost(String what, int mp, int cost) {
        int left = PlayerStats.getSp(0);
        // Example: mp 100, cost 20 and max 300 give 80, or 83 if a tick of max/100 landed first.
        assertTrue(what + ": " + mp + " - " + cost + " = " + left,
                left == mp - cost || left == mp - cost + PlayerStats.getMaxSp(0) / 100);
    }

    @Test
    public void experienceRaisesLevelsKeepingTheRest() {
        hero();
        int level = PlayerStats.getLevel(0);
        int exp = PlayerStats.getExp(0);
        int need = PlayerStats.getExpNeeded();
        // Lowers life first, so the refill on levelling up can be seen.
        PlayerStats.damageHp(0, 50);
        // Brings experience to one point below the need.
        PlayerStats.gainExp(0, need - exp - 1);
        assertEquals("one short: no level", level, PlayerStats.getLevel(0));
        // Adds 4 points: one reaches the need and the other 3 are kept.
        PlayerStats.gainExp(0, 1 + 3);
        assertEquals(level + 1, PlayerStats.getLevel(0));
        assertEquals("the rest is kept", 3, PlayerStats.getExp(0));
        assertEquals("a new level refills life", PlayerStats.getMaxHp(0), PlayerStats.getHp(0));
        assertEquals("and magic", PlayerStats.getMaxSp(0), PlayerStats.getSp(0));
        assertEquals("and asks more next time", (level + 1) * 7, PlayerStats.getExpNeeded());

        int from = PlayerStats.getLevel(0);
        // With 3 points kept, this brings the total to exactly from*7 + (from+1)*7. For example,
        // from 3 needs 21 and then 28, and 3 + 46 = 49 gives two levels with nothing over.
        PlayerStats.gainExp(0, from * 7 + (from + 1) * 7 - 3);
        assertEquals("enough for two levels gives two", from + 2, PlayerStats.getLevel(0));
    }

    @Test
    public void aSlotReadsBackWhatWasSaved() {
        hero();
        int gold = HeroBag.getGold();
        int level = PlayerStats.getLevel(0);
        // Saves first and then changes gold and level, so the checks below can only pass if the
        // slot restores the saved figures. The restore also returns the later tests to the saved
        // state.
        SaveManager.saveSlot(2);
        HeroBag.increase(500);
        PlayerStats.addLevel(0, 3);

        // loadSlot fills the slot summary arrays read next. restoreSlot, called after releaseGame,
        // brings back the saved game itself.
        assertTrue(SaveManager.loadSlot(2));
        assertTrue("the summary of the slot", SaveManager.slotSaved[2]);
        assertEquals(level, SaveManager.slotLevel[2][0]);
        cMIDlet.mainScreen.releaseGame(false);
        assertTrue(SaveManager.restoreSlot(2));
        GameState.gameMode = 2;                                   // as 读取 does
        Game.waitMode(7, 20000);
        assertEquals("the gold as saved", gold, HeroBag.getGold());
        assertEquals("the level as saved", level, PlayerStats.getLevel(0));
        assertEquals(101, GameState.sceneId);
    }

    /** Presses the key (again, should a press come while the hero cannot act) until the condition holds. */
    private static boolean pressUntil(int key, Game.Condition condition) {
        // Three tries of about 2 s each, so a press that lands while the hero is busy only fails
        // the call once all three tries are spent.
        for (int i = 0; i < 3; i++) {
            waitIdle();
            Game.press(key);
            if (Game.waitFor(condition, 2000)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Declared to return boolean so it can sit after || inside an assertTrue; it always throws
     * instead.
     */
    private static boolean fail(String why) {
        throw new AssertionError(why);
    }

    /** A quick tap: two of them within half a second make a double tap. */
    private static void tap(int key) {
        Game.canvas().keyPressed(key);
        Game.waitFrames(1);
        Game.canvas().keyReleased(key);
        Game.waitFrames(1);
    }

    /** The touch button of a number key, as the HUD lays them out. */
    private static int[] skillButton(char key) {
        // Linear search by the digit in column 0; a key with no button fails the test.
        for (int i = 0; i < MainScreen.hitPositions.length; i++) {
            if (MainScreen.hitPositions[i][0] == key - '0') {
                return MainScreen.hitPositions[i];
            }
        }
        throw new AssertionError("no button for " + key);
    }
}
