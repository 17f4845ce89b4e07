/*
 * Runs the score-upload flow against a local PortalServer on a free port, with its scores in a
 * temporary file, and points the game's Portal-URL property at it. Each test drives the game by
 * key presses to the status panel and the score screen. The score screen's private state and the
 * portal page classes' package fields are read by reflection to check results. The static inLevel
 * flag means only the first test to run starts a game, and every later test expects the one before
 * it to have left the status panel showing. The server is stopped and restarted by two tests, and
 * the score file is rewritten in between.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Properties;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

import portal.PortalServer;
import unnamed.ContentScreen;
import unnamed.PlayerStats;
import unnamed.TableEntry;
import unnamed.TableParser;

/**
 * Job 13: from the status panel (积分) the score is uploaded to the portal stand-in, read back in the ranking of the
 * community pages, and 返回游戏 leads back to the game; then the rules it rests on: a score lower than the kept best
 * is refused, a failed connection shows the retry text, and the answer's markup is read tag by tag.
 */
public class PortalTest {
    private static int port;
    private static File scores;
    private static HttpServer server;
    private static boolean inLevel;

    @BeforeClass
    public static void startPortal() throws Exception {
        // Binding port 0 lets the system pick a free port; the socket is closed so PortalServer
        // can bind that number.
        ServerSocket socket = new ServerSocket(0);
        port = socket.getLocalPort();
        socket.close();
        scores = File.createTempFile("scores", ".txt");
        // createTempFile only serves to get a unique name; deleting it means no score file exists
        // when the server starts, and deleteOnExit removes whatever the server writes there.
        scores.delete();
        scores.deleteOnExit();
        server = PortalServer.start(port, scores);
        Game.withProperties("Portal-URL: http://127.0.0.1:" + port + "/game/");
    }

    @AfterClass
    public static void stopPortal() {
        server.stop(0);
    }

    @Test
    public void uploadsTheScoreFromTheStatusPanelAndReadsItBackInTheRanking() {
        toStatusPanel();
        // Read before uploading, because the pages are checked against exactly this value.
        int score = PlayerStats.getTotalPower();
        assertEquals("恭喜积分上传成功", 3, upload());

        Game.press(Game.LSK);
        waitForPage("专区首页");
        // pageText ends every element with '|', so matching the score followed by '|' rejects a
        // longer number, e.g. a score of 120 does not match a page showing 1200.
        assertTrue(pageText(), pageText().indexOf("你的最高积分: " + score + "|") >= 0);
        Game.pressOnDisplay(Game.FIRE);
        waitForPage("积分榜单");
        assertTrue("the ranking lists the uploaded score: " + pageText(), pageText().indexOf("  " + score + "|") >= 0);
        assertTrue(pageText(), pageText().indexOf("你的排名: 第1名, " + score + "分|") >= 0);

        Game.pressOnDisplay(Game.LSK);
        // After LSK, five DOWN presses move to the sixth entry, which the assertion names 返回游戏.
        for (int i = 0; i < 5; i++) {
            Game.pressOnDisplay(Game.DOWN);
        }
        Game.pressOnDisplay(Game.FIRE);
        assertTrue("6.返回游戏 shows the game again", Game.waitFor(new Game.Condition() {
            boolean holds() {
                return current() == cMIDlet.canvas;
            }
        }, 3000));
        Game.press(Game.RSK);
        assertFalse("返回游戏 closes the score screen", ScoreScreen.running);
        assertEquals("on the status panel of the in-game menu", 17, GameState.gameMode);
    }

    @Test
    public void aScoreLowerThanTheKeptBestIsRefused() throws Exception {
        toStatusPanel();
        int score = PlayerStats.getTotalPower();
        assertEquals(3, upload());
        Game.press(Game.RSK);
        // Raising the kept best to score + 100 makes a second upload of the same score the lower
        // one, so the answer is state 8.
        restartPortal(score + 100);
        try {
            assertEquals("当前积分低于以往最高分", 8, upload());
            assertEquals("the best stays", score + 100, keptBest());
            Game.press(Game.RSK);
            assertFalse(ScoreScreen.running);
        } finally {
            // Puts the kept best back to the uploaded score even when an assertion above fails.
            restartPortal(score);
        }
    }

    @Test
    public void aFailedConnectionShowsTheRetryText() throws Exception {
        toStatusPanel();
        // With the server stopped, the connection fails and the score screen ends in state 5.
        server.stop(0);
        try {
            assertEquals("积分上传失败请重试", 5, upload());
        } finally {
            // The server is restarted on the same port and file even if the assertion fails, so
            // later tests still find it.
            server = PortalServer.start(port, scores);
        }
        Game.press(Game.LSK);
        assertEquals("确定 offers the upload again, which now goes through", 3, send());
        Game.press(Game.RSK);
        assertFalse(ScoreScreen.running);
    }

    @Test
    public void theMarkupIsReadTagByTagWithTheirAttributes() throws Exception {
        TableParser parser = new TableParser();
        // Entities are decoded in attribute values, text between tags is not an element, and the
        // closing input tag adds none, so five elements result: a, br, button, input, img.
        parser.parse("<a value=\"积分 &lt;前十&gt; &amp; 排名\" size=\"1\" color=\"16769162\"/><br/>\n"
                + "<button value=\"积分榜单\" href=\"rank\" cache=\"_uuid\"/>text between tags is not a tag"
                + "<input name=\"qq\" prompt=\"QQ号码\" len=\"11\" imp=\"1\"></input>\n"
                + "<img data=\"iVBORw0KGgo=\" align=\"4\" valign=\"16\"/>");
        assertEquals(5, parser.count());
        assertEquals("a", tag(parser, 0));
        assertEquals("积分 <前十> & 排名", attr(parser, 0, "value"));
        assertEquals("16769162", attr(parser, 0, "color"));
        assertEquals("br", tag(parser, 1));
        assertEquals("button", tag(parser, 2));
        assertEquals("rank", attr(parser, 2, "href"));
        assertEquals("_uuid", attr(parser, 2, "cache"));
        assertEquals("input", tag(parser, 3));
        assertEquals("qq", attr(parser, 3, "name"));
        assertEquals("11", attr(parser, 3, "len"));
        assertEquals("img", tag(parser, 4));
        assertEquals("iVBORw0KGgo=", attr(parser, 4, "data"));
        assertEquals("16", attr(parser, 4, "valign"));
    }

    /** Starts the game (once), begins a new game and opens 状态 in the in-game menu. */
    private static void toStatusPanel() {
        // A new game is started only once per class. Every later call relies on the previous test
        // having pressed RSK back to the status panel (gameMode 17) with the score screen closed.
        if (inLevel) {
            assertEquals("back on the status panel", 17, GameState.gameMode);
            assertFalse(ScoreScreen.running);
            return;
        }
        Game.toMainMenu(false);
        Game.newGameInFirstLevel();
        Game.press(Game.RSK);
        Game.waitMode(17, 3000);
        Game.press(Game.DOWN, 3);
        Game.press(Game.FIRE);
        Game.waitFrames(5);
        inLevel = true;
    }

    /** 积分 on the status panel, then 免费上传; returns the score screen's state once the answer is shown. */
    private static int upload() {
        Game.press(Game.LSK);
        assertTrue("积分 opens the score screen", ScoreScreen.running);
        return send();
    }

    /** 免费上传 once the offer is shown; returns the state of the answer (3 uploaded, 5 failed, 8 lower than best). */
    private static int send() {
        Game.press(Game.FIRE);
        assertTrue("the upload offer (免费上传) is shown", Game.waitFor(new Game.Condition() {
            boolean holds() {
                return state() == 1;
            }
        }, 10000));
        Game.press(Game.LSK);
        // The result of this wait is ignored: on a timeout, whatever state is current is returned,
        // and the caller's assertEquals then fails with its message.
        Game.waitFor(new Game.Condition() {
            boolean holds() {
                int s = state();
                return s == 3 || s == 5 || s == 8;
            }
        }, 15000);
        return state();
    }

    private static int state() {
        try {
            // The field is read with getInt(null), so it must be a static int of ScoreScreen.
            Field field = ScoreScreen.class.getDeclaredField("state");
            field.setAccessible(true);
            return field.getInt(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops the stand-in, sets the best score it keeps for the player (the only one here), and starts it again. */
    private static void restartPortal(int best) throws Exception {
        server.stop(0);
        Properties kept = load();
        for (String key : kept.stringPropertyNames()) {
            if (key.startsWith("score.")) {
                String value = kept.getProperty(key);
                // A value holds the best score before its first tab; only that part is replaced,
                // e.g. "120\t..." with best 220 becomes "220\t...". A value without a tab makes
                // substring(-1) throw.
                kept.setProperty(key, best + value.substring(value.indexOf('\t')));
            }
        }
        OutputStream out = new FileOutputStream(scores);
        kept.store(out, null);
        out.close();
        server = PortalServer.start(port, scores);
    }

    private static int keptBest() throws Exception {
        Properties kept = load();
        // The order of stringPropertyNames is unspecified, so this returns the first score key
        // found, which is only exact while one player is kept. It returns -1 when there is none.
        for (String key : kept.stringPropertyNames()) {
            if (key.startsWith("score.")) {
                String value = kept.getProperty(key);
                return Integer.parseInt(value.substring(0, value.indexOf('\t')));
            }
        }
        return -1;
    }

    private static Properties load() throws Exception {
        Properties kept = new Properties();
        InputStream in = new FileInputStream(scores);
        kept.load(new java.io.InputStreamReader(in, "UTF-8"));
        in.close();
        return kept;
    }

    private static Object current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /** The texts of the portal page on the display, one element after another, each followed by '|'. */
    private static String pageText() {
        StringBuffer text = new StringBuffer();
        Object screen = current();
        if (screen instanceof ContentScreen) {
            Vector items = ((ContentScreen) screen).items;
            // If the element has no text field, field returns null and the page gets "null|" for
            // it instead of failing.
            for (int i = 0; items != null && i < items.size(); i++) {
                text.append(field(items.elementAt(i), "text")).append('|');
            }
        }
        return text.toString();
    }

    private static void waitForPage(final String title) {
        assertTrue("page " + title + " shown: " + pageText(), Game.waitFor(new Game.Condition() {
            boolean holds() {
                return pageText().startsWith(title + "|");
            }
        }, 5000));
        // assertSame demands exactly ContentScreen, not a subclass.
        assertSame(ContentScreen.class, current().getClass());
    }

    private static String tag(TableParser parser, int index) {
        // The parser keeps an element's tag name in its title field and its attributes as
        // TableEntry objects in its items field.
        return (String) field(parser.getElement(index), "title");
    }

    private static String attr(TableParser parser, int index, String key) {
        Vector entries = (Vector) field(parser.getElement(index), "items");
        for (int i = 0; i < entries.size(); i++) {
            TableEntry entry = (TableEntry) entries.elementAt(i);
            // The first entry with the key wins; null means the attribute is absent.
            if (entry.getKey().equals(key)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** A field of the portal's page and markup classes, which keep them to their package. */
    private static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (NoSuchFieldException e) {
            // A missing field yields null rather than an error, which lets pageText go through
            // elements that carry no text.
            return null;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
