package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.TextPager;

/**
 * Job 11: the main menu's pages. 游戏设置 turns the sound on and off (更改) and keeps it when the page is left;
 * 游戏帮助 pages with up/down (footer "page/N", the first and the last page stop the paging) and starts again on
 * page 1 when opened again; 游戏关于 is one page.
 */
public class SettingsPagesTest {
    @Test
    public void settingsHelpAndAboutPages() throws Exception {
        Game.toMainMenu(false);
        // The sound is expected off at the main menu.
        assertFalse(GameState.musicOn);
        Game.press(Game.DOWN, 2);
        // Two DOWN presses give menuChoice 6; two more, below, give 8.
        assertEquals("游戏设置", 6, GameState.menuChoice);
        Game.press(Game.FIRE);
        Game.waitMode(11, 3000);
        Game.press(Game.FIRE);                     // 更改: 游戏声音：开启
        assertTrue(GameState.musicOn);
        Game.press(Game.RSK);
        Game.waitMode(5, 3000);
        Game.press(Game.FIRE);
        Game.waitMode(11, 3000);
        assertTrue("the setting is kept when the page is left", GameState.musicOn);
        Game.press(Game.FIRE);                     // 游戏声音：关闭
        assertFalse(GameState.musicOn);
        Game.press(Game.RSK);
        Game.waitMode(5, 3000);

        Game.press(Game.DOWN);                     // 游戏帮助
        Game.press(Game.FIRE);
        Game.waitMode(11, 3000);
        // listPage counts from 0; the footer shows listPage + 1.
        assertEquals(0, listPage());
        Game.press(Game.UP);
        assertEquals("no page before the first", 0, listPage());
        Game.press(Game.DOWN);
        assertEquals(1, listPage());
        int pages = listPageCount();
        assertTrue("the help has several pages", pages > 2);
        // From the second page this is more presses than pages remain, so the last presses check
        // that the last page holds.
        Game.press(Game.DOWN, pages);
        assertEquals("no page after the last", pages - 1, listPage());
        Game.press(Game.UP);
        assertEquals(pages - 2, listPage());
        Game.press(Game.RSK);
        Game.waitMode(5, 3000);

        Game.press(Game.DOWN);                     // 游戏关于
        assertEquals(8, GameState.menuChoice);
        Game.press(Game.FIRE);
        Game.waitMode(11, 3000);
        // Help was left on page pages - 2; 0 here shows that opening a page starts again at the
        // first.
        assertEquals("pages start again at 1", 0, listPage());
        assertEquals("the about page is one page", 1, listPageCount());
        Game.press(Game.RSK);
        Game.waitMode(5, 3000);
    }

    private static int listPage() throws Exception {
        return field("listPage");
    }

    private static int listPageCount() throws Exception {
        return field("listPageCount");
    }

    private static int field(String name) throws Exception {
        // The paging fields are static and read by reflection.
        java.lang.reflect.Field field = TextPager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(null);
    }
}
