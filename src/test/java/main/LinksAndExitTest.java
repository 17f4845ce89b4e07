/*
 * Drives one MIDlet from the main menu. Choosing the game-centre entry must make the host report
 * its URL while the game stays in mode 5. A pause and restart must show the pause screen until a
 * key is pressed. 退出游戏 with its confirmation must end in mode 0 with the MIDlet no longer current.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** Job 14: QQ游戏中心 (platformRequest), pause and resume, and 退出游戏 from the main menu. */
public class LinksAndExitTest {
    @Test
    public void gameCentreLinkThenPauseAndResumeThenExitFromTheMainMenu() {
        final Vector messages = new Vector();
        // The host reports the platformRequest as a message, and the listener keeps each text so
        // the URL can be searched for.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                messages.addElement(text);
            }
        });
        Game.toMainMenu(false);

        Game.press(Game.DOWN);
        assertEquals("QQ游戏中心", 4, GameState.menuChoice);
        Game.press(Game.FIRE);
        assertTrue("the host is asked to open the game centre", Game.waitFor(new Game.Condition() {
            boolean holds() {
                return messages.toString().indexOf("http://g.3g.qq.com/") >= 0;
            }
        }, 3000));
        assertEquals("the host opens it beside the game, which stays in the menu", 5, GameState.gameMode);

        cMIDlet.instance.pauseApp();
        assertTrue(GameState.paused);
        cMIDlet.instance.startApp();
        assertFalse(GameState.paused);
        Game.waitFrames(3);
        assertTrue("游戏暂停 / 按任意键继续 is shown", GameState.pauseScreenShown);
        // The resuming key is swallowed, so the choice stays at 4.
        Game.press(Game.DOWN);
        assertFalse("a key resumes", GameState.pauseScreenShown);
        assertEquals("and does nothing else", 4, GameState.menuChoice);

        // Two presses of UP from choice 4 reach choice 10.
        Game.press(Game.UP, 2);
        assertEquals("退出游戏", 10, GameState.menuChoice);
        Game.press(Game.FIRE);
        Game.waitMode(86, 3000);
        // RSK answers the mode-86 prompt; the game then goes to mode 0 and the host drops the
        // MIDlet.
        Game.press(Game.RSK);
        Game.waitMode(0, 3000);
        assertTrue("the MIDlet is destroyed", Game.waitFor(new Game.Condition() {
            boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != cMIDlet.instance;
            }
        }, 3000));
        assertNotSame(cMIDlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}
