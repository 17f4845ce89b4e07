/*
 * Runs the shops that open when the hero touches certain map sprites, and persists each shop's
 * state flags. rebuildEntries links map sprites to rows of the entries table. tryOpen watches
 * those links and, on an action press, sets mode, switches GameState.gameMode to 14 and loads an
 * image set. From then on render is called once per frame: it redraws the map, then runs one of
 * four panels. These are a quantity purchase for items 58 to 60, a randomly stocked equipment
 * market with an appraisal step and a bag view, an item-for-reward exchange list, or an instant
 * full heal. Modes 1 to 3 are step machines keyed by subState, and each frame both draws and reads
 * touch and key input. Exits clear the shared static fields and most set gameMode back to 7.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import main.GameCanvas;
import main.GameState;
import main.MainScreen;
import main.SaveManager;
import main.ShopFlow;
import main.Sprite;

/**
 * Every field is static, so only one shop session exists at a time. Whatever reset and the exit
 * paths do not clear survives from one opening to the next, including the market stock while it is
 * not nulled.
 */
public final class ShopMenu {
    /**
     * One row per shop kind, eight ints each. tryOpen matches [0] against sprite types and opens
     * mode [1]. It refuses while [4] is nonzero and then starts dialog [7], and it starts dialog
     * [5] on opening. reset starts dialog [6] of the last opened row. setRowState writes [4], and
     * loadRecords can replace the whole table, including its row count.
     */
    private static int[][] entries = new int[][]{{77, 2, 0, 1, 1, 414, 415, 416}, {63, 3, 0, 2, 0, 412, 413, 0}, {65, 1, 0, 3, 0, 410, 411, 0}, {74, 4, 0, 4, 0, 408, 427, 428}, {73, 5, 0, 3, 1, 0, 0, 409}};
    /**
     * Index into shopLinks of the linked sprite the hero was last found touching, or -1 while
     * there is none. tryOpen uses it to split finding a sprite and acting on it across separate
     * calls.
     */
    private static int activeIndex = -1;
    /**
     * Selects what render runs after the map: 0 adds nothing, 1 the three-item purchase, 2 the
     * market, 3 the exchange list, and 4 heals and closes within the same frame. tryOpen copies it
     * from entries[row][1].
     */
    private static int mode = 0;
    /**
     * entries row of the shop opened last. reset reads it to pick the closing dialog and only then
     * sets it back to 0.
     */
    private static int selectedIndex = 0;
    /**
     * Filled by rebuildEntries, one element per matching (entries row, map sprite) pair. Each
     * element carries itemIndex into GameState.mapItems and row into entries.
     */
    private static Vector shopLinks = new Vector(1, 1);
    /**
     * Image id lists, one per set index given to loadMenuImages. Each panel must stay within the
     * length of its set: mode 1 loads set 0 (11 images, read up to index 10), mode 2 loads set 1
     * (17 images, up to 16) and mode 3 loads set 6 (4 images, up to 3).
     */
    private static int[][] menuImageIds = new int[][]{new int[]{0, 1, 3, 4, 11, 13, 15, 20, 21, 22, 24}, new int[]{0, 1, 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 18, 19, 23, 24, 25}, new int[]{0, 1, 3, 4, 15, 20, 21, 22}, new int[]{0, 1, 11, 13}, new int[]{0, 1, 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 18, 19, 23, 24, 25}, new int[]{0, 1, 13, 25, 7}, new int[]{0, 1, 11, 13}, new int[]{1, 2, 3, 4, 13}};
    /**
     * loadFooterImages reads only this first row, whatever set it is asked for.
     */
    private static int[][] footerImageIds = new int[][]{new int[]{1, 3, 4, 6}};
    /**
     * Images of the set that is currently loaded; null means none. loadMenuImages fills it only
     * while it is null, so every exit nulls it to make the next opening load its own set.
     */
    public static Image[] menuImages = null;
    public static Image[] footerImages = null;
    /**
     * Grow sizes for the mode 1 and mode 3 panels, increased each frame until they reach the
     * target size. reset zeroes them so the next opening animates again.
     */
    private static int panelWidthAnim = 0;
    private static int panelHeightAnim = 0;
    /**
     * Vertical offset of the self-scrolling description in mode 1. It drops 2 px per drawn frame
     * and wraps once it passes -155.
     */
    private static int scrollOffset = 0;
    /**
     * Step within the open panel. Mode 1 uses 0 to 2, mode 3 uses 0 to 2 and the market uses 0 to
     * 12, each with its own meaning. Each exit path puts it back to 0.
     */
    private static int subState = 0;
    private static int cursor = 0;
    /**
     * Quantities chosen in mode 1 for items 58, 59 and 60 by index. Each is held between 0 and 99,
     * and together they may not cost more than the gold held.
     */
    private static int[] counts = new int[3];
    /**
     * Cycles 0 to 11. arrowFrame / 3 % 3 gives the 0 to 2 px wobble of the arrows, and the same
     * offset is used for their touch boxes.
     */
    private static int arrowFrame = 0;
    /**
     * Repeat throttle for count changes. At 0 the next press changes the count at once and sets it
     * to 1. Held frames then count 2 to 10 without changing anything, and from 10 every frame
     * changes. updateSubState clears it on any frame with no handled key.
     */
    private static int repeatCount = 0;
    /**
     * Display names for items 58 to 60, matched to counts by index and used only in the purchase
     * message.
     */
    private static String[] itemNames = new String[]{"金创药", "玉真散", "黑玉断续膏"};
    /**
     * Purchase messages per item. updateSubState builds one only for the first nonzero count, and
     * drawGainPopup nulls it once that purchase is applied.
     */
    private static String[] gainMessages = new String[6];
    /**
     * Tells render to run drawGainPopup after updateSubState in mode 1. drawGainPopup switches it
     * off once no message is left.
     */
    private static boolean showGain = false;
    /**
     * Grow sizes for the market panel, kept apart from panelWidthAnim and panelHeightAnim. Each
     * market exit zeroes them.
     */
    private static int panelWidthGrow = 0;
    private static int panelHeightGrow = 0;
    private static int reserved = 0;
    /**
     * Frames spent in the appraisal animation (market subState 8). At 50 the reveal starts and the
     * timer returns to 0.
     */
    private static int confirmTimer = 0;
    /**
     * Cursor cell in the 6x3 grid shared by the market stock and the bag view. Together with
     * pageOffset it gives the list index (gridRow + pageOffset) * 6 + gridCol.
     */
    private static int gridCol = 0;
    private static int gridRow = 0;
    /**
     * Number of six-item rows scrolled past at the top of the grid, held between 0 and rowCount -
     * 3.
     */
    private static int pageOffset = 0;
    /**
     * Market stock, seven ints per slot. [0] is the item id and [1] is fixed at 1. [2] receives
     * HeroBag.addItem's result on purchase. [3] is the stack count (1), drawn when above 1 and
     * used for the price. [4] is the quality, [5] the attribute slot or -1, and [6] the price.
     * Null means the next market frame rolls a new stock.
     */
    private static int[][] marketItems = null;
    /**
     * Slot position used to filter bag lists through HeroBag.findIndices(14, shopType). It is set
     * from the market item last bought or examined.
     */
    private static int shopType = 0;
    /**
     * When false, the market shows only a locked notice and reacts only to its two exit keys.
     */
    public static boolean marketUnlocked = true;
    /**
     * First shopGoods line shown in mode 3, held between 0 and shopGoods.length - 3.
     */
    private static int shopScroll = 0;
    /**
     * Count held in the first bag slot with the selected good's item, shown as owned/required in
     * the description.
     */
    private static int ownedCount = 0;
    /**
     * Exchange list for mode 3, four ints per line: item id handed in, count required, gold reward
     * and experience reward. A zero reward is left out of the description and adds nothing.
     */
    private static int[][] shopGoods = new int[][]{{61, 20, 500, 0}, {62, 20, 0, 150}, {63, 20, 500, 0}, {64, 20, 0, 150}, {65, 20, 500, 0}, {66, 20, 0, 150}, {67, 20, 500, 0}, {68, 20, 0, 150}, {69, 20, 500, 0}, {70, 20, 0, 150}, {71, 1, 3000, 0}, {72, 1, 0, 500}, {73, 1, 5000, 0}, {74, 1, 4000, 0}, {75, 1, 7000, 0}};
    /**
     * Eight sparks of four ints each for drawSparkles. At the start sparks 0, 2, 4 and 6 run, one
     * on each direction 0 to 3. Sparks 1, 3, 5 and 7 are free (state 2) and wait to be recruited.
     */
    private static int[] sparkState = new int[]{0, 0, 0, 0, 2, 0, 0, 0, 0, 1, 0, 0, 2, 0, 0, 0, 0, 2, 0, 0, 2, 0, 0, 0, 0, 3, 0, 0, 2, 0, 0, 0};
    /**
     * Pixel scroll of the item-tip text, from 0 up to content height minus view height. It goes
     * back to 0 when the tip closes.
     */
    private static int scrollY = 0;
    /**
     * Current size of the item tip while it grows toward tipWidth by tipHeight.
     */
    private static int popupWidth = 0;
    private static int popupHeight = 0;
    /**
     * Target tip size, measured on the first frame the tip is shown. tipShown records that the
     * measurement has been taken.
     */
    private static int tipWidth = 0;
    private static int tipHeight = 0;
    private static boolean tipShown = false;
    /**
     * Bag slot indices filtered to shopType. Null means rebuild from HeroBag on next use, which is
     * why code that changes the bag or the cursor cell sets it to null.
     */
    private static int[] bagItems = null;
    /**
     * Highlighted row of drawChoice, and the row spacing that grows 10 px per frame. Both go back
     * to 0 when a row is picked, so the next menu starts at the top and unfolds again.
     */
    private static int choice = 0;
    private static int choiceStep = 0;

    /**
     * Maps a link index to a GameState.mapItems index. Vector.elementAt throws when the index is
     * outside 0 to size - 1.
     */
    private static int getMapItemIndex(int index) {
        return ((Point)shopLinks.elementAt(index)).itemIndex;
    }

    /**
     * Maps a link index to its entries row. The row stays valid only while entries keeps at least
     * that many rows.
     */
    private static int getRowIndex(int index) {
        return ((Point)shopLinks.elementAt(index)).row;
    }

    /**
     * Must run after GameState.mapItems and spriteCount describe the current map, because links
     * store raw indices into that array. Rows form the outer loop, so links come grouped by
     * entries row. A sprite whose type appears in two rows gets two links. With no matching
     * sprites the Vector stays empty and tryOpen never opens a shop.
     */
    public static void rebuildEntries() {
        // Clearing first drops links that point at sprites of a previous map.
        shopLinks.removeAllElements();
        if (entries == null) {
            return;
        }

        for(int row = 0; row < entries.length; ++row) {
            for(int item = 0; item < GameState.spriteCount; ++item) {
                Sprite sprite = GameState.mapItems[item];
                if (sprite.type == entries[row][0]) {
                    Point link = new Point(item, row);
                    shopLinks.addElement(link);
                }
            }
        }
    }

    /**
     * Writes the flag tryOpen checks before opening. Any nonzero value makes that row play
     * entries[row][7] instead of opening. The row index is not range-checked here.
     */
    public static void setRowState(int row, int state) {
        entries[row][4] = state;
    }

    /**
     * The closing dialog comes from entries[selectedIndex][6] before selectedIndex is zeroed
     * below, so this order must stay. The method clears the cursor, grid, scrolls, counts, images
     * and mode, but sets no gameMode; callers do that themselves.
     */
    public static void reset() {
        if (entries[selectedIndex][6] != -1) {
            MainScreen.startDialog(entries[selectedIndex][6], 0);
        }

        gridCol = 0;
        gridRow = 0;
        pageOffset = 0;
        shopScroll = 0;
        selectedIndex = 0;
        mode = 0;
        menuImages = null;
        panelWidthAnim = 0;
        panelHeightAnim = 0;
        cursor = 0;
        // panelHeightAnim was just zeroed, so this gives -155, exactly the wrap threshold. The
        // first scroll step reaches -157 and wraps to panelHeightAnim - 180, which is 28 with a
        // 208 px panel, so the text starts near the top of its box.
        scrollOffset = panelHeightAnim - 115 - 40;
        subState = 0;

        for(int i = 0; i < counts.length; ++i) {
            counts[i] = 0;
        }

    }

    /**
     * Called once per frame while a shop is open. It redraws the map view and sprites, then runs
     * the active mode. Drawing and input are mixed inside one call, so a state change made during
     * a frame shows from the next frame on.
     */
    public static void render() {
        TileMap.drawView(GameState.viewLeft, GameState.viewTop, GameState.graphics);
        MainScreen.spriteManager.render();
        switch (mode) {
            case 0:
                return;
            case 1: {
                int panelWidth;
                int panelHeight;
                // The panel is 176 by 208 only when the screen is larger in both dimensions.
                // Otherwise it takes the whole screen.
                if (MainScreen.screenWidth > 176 && MainScreen.screenHeight > 208) {
                    panelWidth = 176;
                    panelHeight = 208;
                } else {
                    panelWidth = MainScreen.screenWidth;
                    panelHeight = MainScreen.screenHeight;
                }

                // Centred horizontally. For top, + binds tighter than >>, so this is (25 + free
                // height) / 2. On a 240 by 320 screen, left is (240 - 176) >> 1 = 32 and top is
                // (25 + 112) >> 1 = 68.
                int left = MainScreen.screenWidth - panelWidth >> 1;
                int top = 25 + (MainScreen.screenHeight - panelHeight) >> 1;
                int animating = 0;
                // Height grows 60 px and width 50 px per frame up to the target: heights 60, 120,
                // 180, then 208. The contents below are drawn only on frames where neither size
                // grew.
                if (panelHeightAnim < panelHeight) {
                    panelHeightAnim += 60;
                    if (panelHeightAnim > panelHeight) {
                        panelHeightAnim = panelHeight;
                    }

                    animating = 1;
                }

                if (panelWidthAnim < panelWidth) {
                    panelWidthAnim += 50;
                    if (panelWidthAnim > panelWidth) {
                        panelWidthAnim = panelWidth;
                    }

                    animating = 1;
                }

                PanelRenderer.drawPanel(GameState.graphics, menuImages[0], left, top, panelWidthAnim, panelHeightAnim - 20);
                if (animating == 0) {
                    // Title banner centred at the top. menuImages[1] is cut into eighths and its
                    // first band is drawn centred on the banner.
                    GfxUtil.drawImage(GameState.graphics, menuImages[5], MainScreen.screenWidth - menuImages[5].getWidth() >> 1, top - 20 + 5);
                    GfxUtil.drawRegion(GameState.graphics, menuImages[1], MainScreen.screenWidth - menuImages[1].getWidth() >> 1, top - 20 + (menuImages[5].getHeight() - menuImages[1].getHeight() / 8 >> 1) + 5, menuImages[1].getWidth(), menuImages[1].getHeight() / 8, 0, 17);

                    // Three purchase rows, 35 px apart, each with an icon frame and a count bar.
                    // On the cursor row the highlight bar and two outward arrows are added, and
                    // the arrow wobble advances.
                    for(int row = 0; row < 3; ++row) {
                        PanelRenderer.drawPanel(GameState.graphics, menuImages[4], left + 16, top + 10 + row * 35 + 8, 60, 35);
                        PanelRenderer.drawBar(GameState.graphics, menuImages[3], left + 10 + menuImages[4].getWidth() + 10 - 20, top + 18 + row * 35 + 8, 70);
                        if (cursor == row) {
                            PanelRenderer.drawBar(GameState.graphics, menuImages[10], left + 20 + menuImages[4].getWidth() + 10 - 20, top + 15 + 3 + cursor * 35 + 8, 50);
                            GfxUtil.drawImage(GameState.graphics, menuImages[6], left + 20 + menuImages[4].getWidth() + menuImages[3].getWidth() - 3 + arrowFrame / 3 % 3, top + 24 + row * 35 + 8);
                            GfxUtil.drawImage(GameState.graphics, menuImages[6], left + menuImages[4].getWidth() - 12 - arrowFrame / 3 % 3, top + 18 + 6 + row * 35 + 8, 1);
                            ++arrowFrame;
                            arrowFrame %= 12;
                        }

                        // The quantity and a unit character, centred over the row's bar.
                        String countText = new StringBuffer(String.valueOf(counts[row])).append("个").toString();
                        TextPager.drawOutlinedText(GameState.graphics, countText, left + 20 + menuImages[4].getWidth() + 10 - 20 + (menuImages[10].getWidth() >> 1) + 4, top + 15 + 3 + row * 35 + (menuImages[10].getHeight() >> 1) - 7 + 8, 16777165, 0, 17);
                    }

                    // The three item icons are placed by hand, at offsets 15, 51 and 83 below top,
                    // rather than by the row loop above.
                    GfxUtil.drawImage(GameState.graphics, menuImages[8], left + 16 + (60 - menuImages[8].getWidth() >> 1), top + (40 - menuImages[8].getHeight() >> 1) + 15);
                    GfxUtil.drawImage(GameState.graphics, menuImages[7], left + 16 + (60 - menuImages[7].getWidth() >> 1), top + 30 + (40 - menuImages[7].getHeight() >> 1) + 21);
                    GfxUtil.drawImage(GameState.graphics, menuImages[9], left + 16 + (60 - menuImages[9].getWidth() >> 1), top + 70 + (40 - menuImages[9].getHeight() >> 1) + 13);
                    // Footer shared in layout with the other two panels: two button images, and
                    // between them a three-band box holding the gold total. The two button labels
                    // are centred as if each were two glyphs wide.
                    GfxUtil.drawImage(GameState.graphics, MainScreen.menuImages[0], left - 5, top + panelHeightAnim - MainScreen.menuImages[0].getHeight() - 15, 1);
                    GraphicsUtil.drawBox(GameState.graphics, left - 5 + MainScreen.menuImages[0].getWidth(), top + panelHeightAnim - MainScreen.menuImages[0].getHeight() + 2 - 15, 80, 19, 484796);
                    GraphicsUtil.drawBox(GameState.graphics, left - 5 + MainScreen.menuImages[0].getWidth() + 1, top + panelHeightAnim - MainScreen.menuImages[0].getHeight() + 2 + 2 - 15, 78, 9, 8959156);
                    GraphicsUtil.drawBox(GameState.graphics, left - 5 + MainScreen.menuImages[0].getWidth() + 1, top + panelHeightAnim - MainScreen.menuImages[0].getHeight() + 2 + 2 + 9 - 15, 78, 6, 9077924);
                    GfxUtil.drawImage(GameState.graphics, MainScreen.menuImages[0], left - 5 + MainScreen.menuImages[0].getWidth() + 80, top + panelHeightAnim - MainScreen.menuImages[0].getHeight() - 15);
                    TextPager.drawOutlinedText(GameState.graphics, "确定", left - 5 + (MainScreen.menuImages[0].getWidth() - (GraphicsUtil.glyphWidth() << 1) >> 1), top + panelHeightAnim - MainScreen.menuImages[0].getHeight() + (MainScreen.menuImages[0].getHeight() - GraphicsUtil.baseHeight() >> 1) - 15, 16777215, 0, 0);
                    TextPager.drawOutlinedText(GameState.graphics, "返回", left - 5 + MainScreen.menuImages[0].getWidth() + 80 + (MainScreen.menuImages[0].getWidth() - (GraphicsUtil.glyphWidth() << 1) >> 1), top + panelHeightAnim - MainScreen.menuImages[0].getHeight() + (MainScreen.menuImages[0].getHeight() - GraphicsUtil.baseHeight() >> 1) - 15, 16777215, 0, 0);
                    String goldText = new StringBuffer("金币:").append(HeroBag.getGold()).toString();
                    TextPager.drawOutlinedText(GameState.graphics, goldText, left - 5 + MainScreen.menuImages[0].getWidth() + 40, top + panelHeightAnim - MainScreen.menuImages[0].getHeight() + 2 - 15, 16777165, 0, 17);
                    // Description box below the rows. Its text is ItemData.buildDescription for
                    // item 58 + cursor, clipped to the box while scrollOffset moves it up 2 px per
                    // frame.
                    GraphicsUtil.drawBox(GameState.graphics, left + 16, top + 18 + 92 + 5 + 25 - 15, panelWidthAnim - 32, panelHeightAnim - 115 - 50, 8959156);
                    String description = ItemData.buildDescription(58 + cursor, 1, true, true, -1, 0, 0, true);
                    GameState.graphics.setClip(left + 16 + 5, top + 18 + 92 + 5 + 30 - 15, panelWidthAnim - 32, panelHeightAnim - 115 - 55);
                    TextPager.drawPagedLine(GameState.graphics, description, 16777215, left + 16 + 5, top + 18 + 92 + 5 + 5 + scrollOffset + 25 - 15, panelWidthAnim - 52, panelHeightAnim);
                    scrollOffset -= 2;
                    // Once past -155 the text restarts lower, at panelHeightAnim - 180, so the
                    // description scrolls in a continuous loop.
                    if (scrollOffset < -155) {
                        scrollOffset = panelHeightAnim - 115 - 50 - 15;
                    }

                    GfxUtil.resetClip(GameState.graphics);
                    // Touch input for subState 0 only. Keys and the other steps are handled in
                    // updateSubState, which runs next in the same frame.
                    switch(subState) {
                        case 0:
                            // Tapping a row's bar moves the cursor there. Tapping the row already
                            // under the cursor, when its count is above 0, confirms just as the
                            // confirm key does.
                            for(int row = 0; row < 3; ++row) {
                                if (TouchControls.isPendingAt(left + 20 + menuImages[4].getWidth() + 10 - 20, top + 15 + 3 + row * 35 + 8, 50, 35)) {
                                    if (cursor != row) {
                                        cursor = row;
                                        TextPager.resetPaging(false);
                                    } else if (counts[row] > 0) {
                                        subState = 2;
                                        TextPager.resetPaging(false);
                                    }
                                    break;
                                }
                            }

                            // The arrow touch boxes use this frame's wobble, so they match where
                            // the arrows were drawn. Both arrows change counts[cursor]. The left
                            // arrow lowers the count with the repeatCount throttle, and the right
                            // arrow raises it with the same throttle and the gold check below.
                            for(int row = 0; row < 3; ++row) {
                                if (TouchControls.isPendingAt(left + menuImages[4].getWidth() - 12 - arrowFrame / 3 % 3, top + 18 + 6 + row * 35 + 8, menuImages[6].getWidth(), menuImages[6].getHeight())) {
                                    if (repeatCount > 0 && repeatCount < 10) {
                                        ++repeatCount;
                                        break;
                                    }

                                    --counts[cursor];
                                    if (repeatCount < 1) {
                                        repeatCount = 1;
                                    }

                                    if (counts[cursor] <= 0) {
                                        counts[cursor] = 0;
                                    }
                                    break;
                                }

                                if (TouchControls.isPendingAt(left + 20 + menuImages[4].getWidth() + menuImages[3].getWidth() - 3 + arrowFrame / 3 % 3, top + 24 + row * 35 + 8, menuImages[6].getWidth(), menuImages[6].getHeight())) {
                                    if (repeatCount > 0 && repeatCount < 10) {
                                        ++repeatCount;
                                    } else {
                                        ++counts[cursor];
                                        if (repeatCount < 1) {
                                            repeatCount = 1;
                                        }

                                        // The total is recomputed from all three counts. For
                                        // example, if item 58 cost 50, 300 gold were held and
                                        // counts were {6, 0, 0}, a seventh would make 350. That
                                        // step is undone, the not-enough-gold notice (subState 1)
                                        // opens and the repeat restarts. The cap of 99 applies
                                        // after this check.
                                        int total = counts[0] * ItemData.getPrice(58) + counts[1] * ItemData.getPrice(59) + counts[2] * ItemData.getPrice(60);
                                        if (total > HeroBag.getGold()) {
                                            --counts[cursor];
                                            subState = 1;
                                            repeatCount = 0;
                                        }

                                        if (counts[cursor] > 99) {
                                            counts[cursor] = 99;
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    // updateSubState receives top - 15, the same 15 px lift that the footer and
                    // description above are drawn with.
                    updateSubState(left, top - 15, panelWidthAnim, panelHeightAnim, cursor);
                    // Drawn last so the purchase popup sits over the whole panel.
                    if (showGain) {
                        drawGainPopup(left, top - 15, panelWidthAnim, panelHeightAnim);
                    }
                }
                return;
            }
            case 2:
                renderMarket();
                return;
            case 3:
                renderGoods();
                return;
            case 4:
                // Mode 4 heals hero 0 to full and closes in the same frame: reset, then the market
                // fields, then gameMode 7. tryOpen allows this mode only while HP is below its
                // maximum.
                PlayerStats.healHp(0, PlayerStats.getMaxHp(0));
                reset();
                TextPager.resetPaging(false);
                marketItems = null;
                subState = 0;
                menuImages = null;
                mode = 0;
                panelHeightGrow = 0;
                panelWidthGrow = 0;
                GameState.gameMode = 7;
                break;
            default:
                break;
        }

    }

    /**
     * Loads the set's images from /UI/GameMenuUI/ui<id>.png, and only while menuImages is null, so
     * a set stays loaded until a caller nulls the array. An exception is printed and leaves the
     * remaining entries null. The result is true on every path, so failure cannot be seen from it.
     */
    public static boolean loadMenuImages(int set) {
        try {
            if (menuImages == null) {
                menuImages = new Image[menuImageIds[set].length];

                for(int i = 0; i < menuImageIds[set].length; ++i) {
                    menuImages[i] = ResourceLoader.loadImage(new StringBuffer("/UI/GameMenuUI/ui").append(menuImageIds[set][i]).append(".png").toString());
                }
            }
        } catch (Exception ex) {
            System.out.println("Loading Error!!!");
        }

        return true;
    }

    /**
     * Same pattern for footerImages. It reads footerImageIds[0] whatever set is passed and returns
     * true on every path.
     */
    public static boolean loadFooterImages(int set) {
        try {
            if (footerImages == null) {
                footerImages = new Image[footerImageIds[0].length];

                for(int i = 0; i < footerImageIds[0].length; ++i) {
                    footerImages[i] = ResourceLoader.loadImage(new StringBuffer("/UI/GameMenuUI/ui").append(footerImageIds[0][i]).append(".png").toString());
                }
            }
        } catch (Exception ex) {
            System.out.println("Loading Error!!!");
        }

        return true;
    }

    /**
     * Key handling and notices for mode 1, run each frame after the touch checks in render. index
     * is the cursor row whose count the up and down keys change. In subState 0 only the first
     * matching key branch acts in a frame.
     */
    private static void updateSubState(int left, int top, int width, int height, int index) {
        switch(subState) {
            case 0:
                // Key 65536 leaves without buying. reset discards the counts and gameMode goes
                // back to 7.
                if (MainScreen.isKeyHeld(65536)) {
                    showGain = false;
                    GameState.gameMode = 7;
                    reset();
                    TextPager.resetPaging(false);
                } else if (MainScreen.isUpKeyPressed(false) && !GameCanvas.keyUpHeld) {
                    if (repeatCount > 0 && repeatCount < 10) {
                        ++repeatCount;
                        return;
                    }

                    --counts[index];
                    if (repeatCount < 1) {
                        repeatCount = 1;
                    }

                    if (counts[index] <= 0) {
                        counts[index] = 0;
                    }
                } else if (MainScreen.isDownKeyPressed(false) && !GameCanvas.keyDownHeld) {
                    if (repeatCount > 0 && repeatCount < 10) {
                        ++repeatCount;
                        return;
                    }

                    ++counts[index];
                    if (repeatCount < 1) {
                        repeatCount = 1;
                    }

                    // Same gold check as the touch path: undo the step, open the notice and
                    // restart the repeat.
                    int total = counts[0] * ItemData.getPrice(58) + counts[1] * ItemData.getPrice(59) + counts[2] * ItemData.getPrice(60);
                    if (total > HeroBag.getGold()) {
                        --counts[index];
                        subState = 1;
                        repeatCount = 0;
                    }

                    if (counts[index] > 99) {
                        counts[index] = 99;
                    }
                } else if (MainScreen.isKeyHeld(1028)) {
                    --cursor;
                    if (cursor < 0) {
                        cursor = 2;
                    }

                    scrollOffset = panelHeightAnim - 115 - 40;
                    TextPager.resetPaging(false);
                } else if (MainScreen.isKeyHeld(2304)) {
                    ++cursor;
                    if (cursor > 2) {
                        cursor = 0;
                    }

                    scrollOffset = panelHeightAnim - 115 - 40;
                    TextPager.resetPaging(false);
                } else if (MainScreen.isKeyHeld(49184)) {
                    // Moves to subState 2 when any count is nonzero. Setting it again for later
                    // nonzero items changes nothing.
                    for(int i = 0; i < counts.length; ++i) {
                        if (counts[i] > 0) {
                            subState = 2;
                            TextPager.resetPaging(false);
                        }
                    }
                } else {
                    // No handled key this frame, so the throttle clears and the next press acts at
                    // once.
                    repeatCount = 0;
                }
                break;
            // Not-enough-gold notice, drawn as black text 1 px down-right and then the coloured
            // text over it. Any tap on the screen or one of three keys closes it. When
            // SaveManager.enabled is set, ShopFlow.setStage(2) is also called.
            case 1:
                GfxUtil.drawBox(GameState.graphics, left + width / 2 - 50, top + height / 2 - 20, 100, 40, 1778207, 14416364);
                GameState.graphics.setClip(left + width / 2 - 50, top + height / 2 - 30, 100, 60);
                GameState.graphics.setColor(0);
                GraphicsUtil.drawText(GameState.graphics, "金币不足", left + width / 2 + 2 + 1, top + height / 2 - GraphicsUtil.baseHeight() / 2 + 1, 17);
                GameState.graphics.setColor(16711680);
                GraphicsUtil.drawText(GameState.graphics, "金币不足", left + width / 2 + 2, top + height / 2 - GraphicsUtil.baseHeight() / 2, 17);
                if (TouchControls.isPendingAt(0, 0, MainScreen.screenWidth, MainScreen.screenHeight)) {
                    subState = 0;
                    if (SaveManager.enabled) {
                        ShopFlow.setStage(2);
                    }
                }

                if (MainScreen.isKeyHeld(81952) || MainScreen.isKeyHeld(4112) || MainScreen.isKeyHeld(8256)) {
                    subState = 0;
                    if (SaveManager.enabled) {
                        ShopFlow.setStage(2);
                    }
                }
                break;
            // Builds the message for the first nonzero count only and shows the popup. Once that
            // item is settled, drawGainPopup sets subState to 0, so any other nonzero counts wait
            // for another confirm.
            case 2:
                for(int i = 0; i < counts.length; ++i) {
                    if (counts[i] > 0) {
                        gainMessages[i] = new StringBuffer("获得").append(counts[i]).append("个").append(itemNames[i]).toString();
                        showGain = true;
                        return;
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Shows the first pending message in a box 8 px wider than the text. A tap anywhere or the
     * confirm key applies that purchase: potionCount and the bag gain counts[i] of item 58 + i,
     * and gold drops by counts[i] times its price. For example, 3 of item 59 at 40 each cost 120.
     * With no message pending, showGain is switched off.
     */
    private static void drawGainPopup(int left, int top, int width, int height) {
        for(int i = 0; i < counts.length; ++i) {
            if (gainMessages[i] != null) {
                GfxUtil.drawBox(GameState.graphics, left + width / 2 - (GraphicsUtil.measureText(new StringBuffer("获得").append(counts[i]).append("个").append(itemNames[i]).toString()) + 8) / 2, top + height / 2 - 20, GraphicsUtil.measureText(new StringBuffer("获得").append(counts[i]).append("个").append(itemNames[i]).toString()) + 8, 40, 1778207, 14416364);
                GameState.graphics.setClip(left + width / 2 - (GraphicsUtil.measureText(new StringBuffer("获得").append(counts[i]).append("个").append(itemNames[i]).toString()) + 8) / 2, top + height / 2 - 20, GraphicsUtil.measureText(new StringBuffer("获得").append(counts[i]).append("个").append(itemNames[i]).toString()) + 8, 60);
                GameState.graphics.setColor(0);
                GraphicsUtil.drawText(GameState.graphics, new StringBuffer("获得").append(counts[i]).append("个").append(itemNames[i]).toString(), left + width / 2 + 2 + 1, top + height / 2 - GraphicsUtil.baseHeight() / 2 + 1, 17);
                GameState.graphics.setColor(65280);
                GraphicsUtil.drawText(GameState.graphics, new StringBuffer("获得").append(counts[i]).append("个").append(itemNames[i]).toString(), left + width / 2 + 2, top + height / 2 - GraphicsUtil.baseHeight() / 2, 17);
                if (TouchControls.isPendingAt(0, 0, MainScreen.screenWidth, MainScreen.screenHeight)) {
                    subState = 0;
                    MainScreen.potionCount += counts[i];
                    HeroBag.addItem(i + 58, 1, 0, counts[i]);
                    HeroBag.decrease(counts[i] * ItemData.getPrice(i + 58));
                    gainMessages[i] = null;
                    counts[i] = 0;
                    MainScreen.refreshPotions();
                    TextPager.resetPaging(false);
                    return;
                }

                if (MainScreen.isKeyHeld(49184)) {
                    subState = 0;
                    MainScreen.potionCount += counts[i];
                    HeroBag.addItem(i + 58, 1, 0, counts[i]);
                    HeroBag.decrease(counts[i] * ItemData.getPrice(i + 58));
                    gainMessages[i] = null;
                    counts[i] = 0;
                    MainScreen.refreshPotions();
                    TextPager.resetPaging(false);
                }

                return;
            }
        }

        showGain = false;
    }

    /**
     * Mode 2, one call per frame. It grows the panel, rolls the stock when needed, and draws
     * either the stock grid or the bag view according to subState. It then draws the footer and
     * handles the current step's input. selected indexes marketItems in the stock steps and
     * bagItems in the bag steps.
     */
    private static void renderMarket() {
        int panelWidth;
        int panelHeight;
        if (MainScreen.screenWidth > 176 && MainScreen.screenHeight > 208) {
            panelWidth = 176;
            panelHeight = 208;
        } else {
            panelWidth = MainScreen.screenWidth;
            panelHeight = MainScreen.screenHeight;
        }

        int left = MainScreen.screenWidth - panelWidth >> 1;
        // Unlike mode 1, top here is centred without the 25 px shift.
        int top = MainScreen.screenHeight - panelHeight >> 1;
        int animating = 0;
        if (panelHeightGrow < panelHeight) {
            panelHeightGrow += 60;
            if (panelHeightGrow > panelHeight) {
                panelHeightGrow = panelHeight;
            }

            animating = 1;
        }

        if (panelWidthGrow < panelWidth) {
            panelWidthGrow += 50;
            if (panelWidthGrow > panelWidth) {
                panelWidthGrow = panelWidth;
            }

            animating = 1;
        }

        PanelRenderer.drawPanel(GameState.graphics, menuImages[0], left, top + 5 + 12, panelWidthGrow, panelHeightGrow - 5 - 24);
        if (animating != 0) {
            return;
        }

        // Absolute list index of the cursor cell. For example, gridRow 1, gridCol 2 and pageOffset
        // 2 give 6 + 2 + 12 = 20.
        int selected = gridRow * 6 + gridCol + pageOffset * 6;
        // The bag list is also built here, so the row clamp below has something to measure before
        // the bag view first opens.
        if (bagItems == null) {
            bagItems = HeroBag.filterIndices(HeroBag.findIndices(14, shopType), 0, 2);
        }

        int pageCount;
        if (bagItems == null) {
            pageCount = 0;
        } else {
            // Rows of six, rounded up: 14 items give 2 + 1 = 3 rows.
            pageCount = bagItems.length / 6 + (bagItems.length % 6 == 0 ? 0 : 1);
        }

        // Keeps pageOffset between 0 and rows - 3. With fewer than three rows the upper bound is
        // negative and the next clamp sets 0. With 5 rows, offsets 0 to 2 are allowed.
        if (pageOffset >= pageCount - 3) {
            pageOffset = pageCount - 3;
        }

        if (pageOffset < 0) {
            pageOffset = 0;
        }

        // Absolute grid row of the cursor. Its difference from gridRow, which is pageOffset,
        // places the scroll thumb in subState 4.
        int listRow = gridRow + pageOffset;
        if (marketUnlocked) {
            if (marketItems == null) {
                // Stock size is 18 minus SpriteDraw.randomInt(5), each slot seven ints as listed
                // on the field.
                marketItems = new int[18 - SpriteDraw.randomInt(5)][7];
                int lowerCount = 0;
                int upperCount = 0;
                // range is the level window. Counted items need a requirement in (level - range,
                // level) or (level, level + range / 2), and requirement 0 is excluded. If nothing
                // counts, the window widens by 10 and the scan repeats. At level 30 the first pass
                // uses 11 to 39.
                int range = 20;

                // widen the level window until some item fits the hero's level
                while(true) {
                    for(int item = 0; item < ItemData.getCount(); ++item) {
                        if (ItemData.getRequirements(item)[0] < PlayerStats.getLevel(0) && ItemData.getRequirements(item)[0] > PlayerStats.getLevel(0) - range && ItemData.getRequirements(item)[0] != 0) {
                            ++lowerCount;
                        }

                        if (ItemData.getRequirements(item)[0] > PlayerStats.getLevel(0) && ItemData.getRequirements(item)[0] < PlayerStats.getLevel(0) + range / 2 && ItemData.getRequirements(item)[0] != 0) {
                            ++upperCount;
                        }
                    }

                    if (lowerCount != 0 || upperCount != 0) {
                        for(int slot = 0; slot < marketItems.length; ++slot) {
                            // Draws random ids until one has a requirement strictly inside the
                            // open window, nonzero stats[15] and a nonzero requirement. Unlike the
                            // counting pass above, a requirement equal to the hero's level is
                            // accepted here.
                            do {
                                marketItems[slot][0] = SpriteDraw.randomInt(ItemData.getCount() - 1);
                            } while(ItemData.getRequirements(marketItems[slot][0])[0] <= PlayerStats.getLevel(0) - range || ItemData.getRequirements(marketItems[slot][0])[0] >= PlayerStats.getLevel(0) + range / 2 || ItemData.getStats(marketItems[slot][0])[15] == 0 || ItemData.getRequirements(marketItems[slot][0])[0] == 0);
                            // Up to six bonus rolls. The first roll that succeeds creates a slot
                            // through addAttribute(-1, …), later rolls add to that slot, and the
                            // first slot returned is kept. Sizes grow with level: at level 40 the
                            // type 1 roll is randomInt(201) and the type 2 roll randomInt(210).
                            int attribute = -1;
                            if (SpriteDraw.chance(50)) {
                                attribute = HeroBag.addAttribute(-1, 1, SpriteDraw.randomInt(1 + 100 * PlayerStats.getLevel(0) / 20));
                            }

                            if (SpriteDraw.chance(70)) {
                                int added = HeroBag.addAttribute(attribute, 2, SpriteDraw.randomInt(10 + 100 * PlayerStats.getLevel(0) / 20));
                                if (attribute == -1) {
                                    attribute = added;
                                }
                            }

                            if (SpriteDraw.chance(30)) {
                                int added = HeroBag.addAttribute(attribute, 3, SpriteDraw.randomInt(2 + PlayerStats.getLevel(0) / 6));
                                if (attribute == -1) {
                                    attribute = added;
                                }
                            }

                            if (SpriteDraw.chance(20)) {
                                int added = HeroBag.addAttribute(attribute, 6, SpriteDraw.randomInt(2 + PlayerStats.getLevel(0) / 5));
                                if (attribute == -1) {
                                    attribute = added;
                                }
                            }

                            if (SpriteDraw.chance(20)) {
                                int added = HeroBag.addAttribute(attribute, 4, SpriteDraw.randomInt(PlayerStats.getLevel(0) / 5 + 1));
                                if (attribute == -1) {
                                    attribute = added;
                                }
                            }

                            if (SpriteDraw.chance(5)) {
                                // Type 11 uses the item's level requirement, capped at 20, plus 1
                                // as its range.
                                int added = HeroBag.addAttribute(attribute, 11, SpriteDraw.randomInt(1 + (ItemData.getRequirements(marketItems[slot][0])[0] >= 20 ? 20 : ItemData.getRequirements(marketItems[slot][0])[0])));
                                if (attribute == -1) {
                                    attribute = added;
                                }
                            }

                            // Quality stays 0 without an attribute. Otherwise the weighted bonus
                            // score is divided by the requirement, which the pick loop keeps
                            // nonzero. (score / req << 1) + 1 evaluates as (score / req) * 2 + 1,
                            // odd for non-negative scores: 1 gives quality 1, 3 gives 2, 5 gives
                            // 3, and 7 or more gives 4. For example, score 45 with requirement 20
                            // gives 2, then 5, so quality 3.
                            int quality = 0;
                            if (attribute >= 0) {
                                int score = HeroBag.hpRecovery(attribute) / 15 + HeroBag.mpRecovery(attribute) / 10 + HeroBag.attackBonus(attribute) * 3 + (HeroBag.luckBonus(attribute) << 1) + (HeroBag.defenseBonus(attribute) << 2) + (HeroBag.critBonus(attribute) << 3);
                                switch((score / ItemData.getRequirements(marketItems[slot][0])[0] << 1) + 1) {
                                    case 0:
                                    case 1:
                                    case 2:
                                        quality = 1;
                                        break;
                                    case 3:
                                    case 4:
                                        quality = 2;
                                        break;
                                    case 5:
                                        quality = 3;
                                        break;
                                    default:
                                        quality = 4;
                                        break;
                                }
                            }

                            marketItems[slot][1] = 1;
                            marketItems[slot][2] = 0;
                            marketItems[slot][3] = 1;
                            marketItems[slot][4] = quality;
                            marketItems[slot][5] = attribute;
                            // The price is fixed when the stock is rolled and stays the same until
                            // the stock is dropped.
                            marketItems[slot][6] = ItemData.getTotalPrice(marketItems[slot][0], marketItems[slot][3]);
                        }
                        break;
                    }

                    range += 10;
                }
            }

            // pageCount is recomputed from the stock, so the clamps and row moves later in this
            // frame measure market rows.
            if (marketItems == null) {
                pageCount = 0;
            } else {
                pageCount = marketItems.length / 6 + (marketItems.length % 6 == 0 ? 0 : 1);
            }

            // These steps draw the stock grid. Steps 4, 5, 6, 11 and 12 draw the bag view with
            // stat comparison instead.
            switch(subState) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 7:
                case 8:
                case 9:
                case 10: {
                    PanelRenderer.drawPanel(GameState.graphics, menuImages[4], left + 13 - 5, top + 20 - 5 + 10, 160, 78);

                    // Empty 6x3 cells first, 22 px apart across and 21 px down, each filled with a
                    // fixed colour under the frame image.
                    for(int col = 0; col < 6; ++col) {
                        for(int row = 0; row < 3; ++row) {
                            GameState.graphics.setClip(left + 13 + 5 + col * 22, top + 23 + row * 21 + 10, menuImages[3].getWidth(), menuImages[3].getHeight());
                            GameState.graphics.setColor(8481940);
                            GameState.graphics.fillRect(left + 13 + 5 + col * 22, top + 23 + row * 21 + 10, menuImages[3].getWidth(), menuImages[3].getHeight());
                            GfxUtil.drawImage(GameState.graphics, menuImages[3], left + 13 + 5 + col * 22, top + 23 + row * 21 + 10);
                        }
                    }

                    int marketPages;
                    if (marketItems == null) {
                        marketPages = 0;
                    } else {
                        marketPages = marketItems.length / 6 + (marketItems.length % 6 == 0 ? 0 : 1);
                    }

                    int firstVisible = gridRow + pageOffset;
                    if (marketItems != null) {
                        int shown = 0;

                        // Skips the first pageOffset rows of stock and draws at most 18 items. The
                        // icon is cut from sheet menuImages[10] in 16 px cells, ten per sheet row,
                        // so icon 23 comes from (48, 32). The quality colour is set before the
                        // frame is drawn.
                        for(int item = 0; item < marketItems.length; ++item) {
                            if (item >= pageOffset * 6) {
                                int col = shown % 6;
                                int row = shown / 6;
                                int icon = ItemData.getSetId(marketItems[item][0]);
                                int color = ItemData.getColor(marketItems[item][4]);
                                GameState.graphics.setColor(color);
                                GfxUtil.drawImage(GameState.graphics, menuImages[3], left + 13 + 5 + col * 22, top + 23 + row * 21 + 10);
                                GfxUtil.drawRegion(GameState.graphics, menuImages[10], left + 13 + 5 + col * 22 + 2, top + 23 + row * 21 + 2 + 10, 16, 16, icon % 10 << 4, icon / 10 << 4);
                                if (marketItems[item][3] > 1) {
                                    // Stack counts above 1 use digit strip menuImages[16], one
                                    // glyph being an eleventh of its width.
                                    GfxUtil.drawNumber(GameState.graphics, menuImages[16], marketItems[item][3], left + 13 + 5 + col * 22 + 3 + 17, top + 23 + row * 21 + 3 + 8 + 10, menuImages[16].getWidth() / 11, menuImages[16].getHeight(), 1);
                                }

                                ++shown;
                                if (shown >= 18) {
                                    break;
                                }
                            }
                        }
                    }

                    // The scroll bar measures market rows, with three of them visible.
                    drawScrollBar(GameState.graphics, left + 13 + 5 + 132 + 5, top + 23 + 10, 63, marketPages, 3, gridRow, firstVisible);
                    PanelRenderer.drawPanel(GameState.graphics, menuImages[6], left + 13 - 5, top + 114 - 5, 160, 85);
                    // Details appear only when the cursor cell holds stock; cells past the end
                    // show nothing below.
                    if (marketItems != null && selected < marketItems.length) {
                        GameState.graphics.setColor(0);
                        GraphicsUtil.drawText(GameState.graphics, new StringBuffer(String.valueOf(ItemData.getName(marketItems[selected][0]))).append(":").toString(), left + 13 - 5 + 12 + 1, top + 114 - 5 + 5 + 1 + 5, 0);
                        GameState.graphics.setColor(5881674);
                        GraphicsUtil.drawText(GameState.graphics, new StringBuffer(String.valueOf(ItemData.getName(marketItems[selected][0]))).append(":").toString(), left + 13 - 5 + 12, top + 114 - 5 + 5 + 5, 0);
                        // The level line switches colour when hero 0 is below the requirement, and
                        // the price line when the price is above the gold held. Each line is drawn
                        // twice for a 1 px shadow.
                        int levelColor = 5881674;
                        if (PlayerStats.level[0] < ItemData.getRequirements(marketItems[selected][0])[0]) {
                            levelColor = 16711680;
                        }

                        GameState.graphics.setColor(0);
                        GraphicsUtil.drawText(GameState.graphics, new StringBuffer("使用等级: ").append(ItemData.getRequirements(marketItems[selected][0])[0]).toString(), left + 13 - 5 + 12 + 1, top + 114 - 5 + GraphicsUtil.lineHeight() + 5 + 1 + 5, 0);
                        GameState.graphics.setColor(levelColor);
                        GraphicsUtil.drawText(GameState.graphics, new StringBuffer("使用等级: ").append(ItemData.getRequirements(marketItems[selected][0])[0]).toString(), left + 13 - 5 + 12, top + 114 - 5 + GraphicsUtil.lineHeight() + 5 + 5, 0);
                        GameState.graphics.setColor(0);
                        GraphicsUtil.drawText(GameState.graphics, new StringBuffer("价格: ").append(marketItems[selected][6]).toString(), left + 13 - 5 + 12 + 1, top + 114 - 5 + 2 * GraphicsUtil.lineHeight() + 5 + 1 + 5, 0);
                        if (marketItems[selected][6] <= HeroBag.getGold()) {
                            GameState.graphics.setColor(5881674);
                        } else {
                            GameState.graphics.setColor(16711680);
                        }

                        GraphicsUtil.drawText(GameState.graphics, new StringBuffer("价格: ").append(marketItems[selected][6]).toString(), left + 13 - 5 + 12, top + 114 - 5 + 2 * GraphicsUtil.lineHeight() + 5 + 5, 0);
                    }

                    // Title banner. The title strip is cut into eighths here and the band starting
                    // at 6/8 of its height is drawn.
                    GfxUtil.drawImage(GameState.graphics, menuImages[8], MainScreen.screenWidth - menuImages[8].getWidth() >> 1, top);
                    GfxUtil.drawRegion(GameState.graphics, menuImages[1], MainScreen.screenWidth - menuImages[1].getWidth() >> 1, top + (menuImages[8].getHeight() - menuImages[1].getHeight() / 8 >> 1), menuImages[1].getWidth(), menuImages[1].getHeight() / 8, 0, 6 * menuImages[1].getHeight() / 8);
                    break;
                }
                case 4:
                case 5:
                case 6:
                case 11:
                case 12:
                    // drawBagPanel rebuilds bagItems from the bag on each call.
                    drawBagPanel(left, top, 6, 3, selected);
                    break;
                default:
                    break;
            }
        } else {
            // Locked market: the title strip is cut into sevenths instead, and a centred notice
            // takes the place of the grid.
            GfxUtil.drawImage(GameState.graphics, menuImages[8], MainScreen.screenWidth - menuImages[8].getWidth() >> 1, top);
            GfxUtil.drawRegion(GameState.graphics, menuImages[1], MainScreen.screenWidth - menuImages[1].getWidth() >> 1, top + (menuImages[8].getHeight() - menuImages[1].getHeight() / 7 >> 1), menuImages[1].getWidth(), menuImages[1].getHeight() / 7, 0, 6 * menuImages[1].getHeight() / 7);
            GfxUtil.drawBox(GameState.graphics, left + panelWidth / 2 - 50, top + panelHeight / 2 - 20, 100, 40, 1778207, 14416364);
            GameState.graphics.setClip(left + panelWidth / 2 - 50, top + panelHeight / 2 - 30, 100, 60);
            GameState.graphics.setColor(0);
            GraphicsUtil.drawText(GameState.graphics, "未开启", left + panelWidth / 2 + 2 + 1, top + panelHeight / 2 - GraphicsUtil.baseHeight() / 2 + 1, 17);
            GameState.graphics.setColor(16711680);
            GraphicsUtil.drawText(GameState.graphics, "未开启", left + panelWidth / 2 + 2, top + panelHeight / 2 - GraphicsUtil.baseHeight() / 2, 17);
        }

        // The clip goes back to the full screen because the blocks above leave small clips set.
        // The corner ornaments and footer are drawn for every step.
        GameState.graphics.setClip(0, 0, MainScreen.screenWidth, MainScreen.screenHeight);
        GraphicsUtil.drawImageAligned(GameState.graphics, menuImages[14], left, top + panelHeight, 0, 36);
        GraphicsUtil.drawImageAligned(GameState.graphics, menuImages[14], left + panelWidth, top + panelHeight, 0, 40);
        GfxUtil.drawImage(GameState.graphics, MainScreen.menuImages[0], left - 5, top + panelHeightGrow - MainScreen.menuImages[0].getHeight(), 1);
        GraphicsUtil.drawBox(GameState.graphics, left - 5 + MainScreen.menuImages[0].getWidth(), top + panelHeightGrow - MainScreen.menuImages[0].getHeight() + 2, 80, 19, 484796);
        GraphicsUtil.drawBox(GameState.graphics, left - 5 + MainScreen.menuImages[0].getWidth() + 1, top + panelHeightGrow - MainScreen.menuImages[0].getHeight() + 2 + 2, 78, 9, 8959156);
        GraphicsUtil.drawBox(GameState.graphics, left - 5 + MainScreen.menuImages[0].getWidth() + 1, top + panelHeightGrow - MainScreen.menuImages[0].getHeight() + 2 + 2 + 9, 78, 6, 9077924);
        GfxUtil.drawImage(GameState.graphics, MainScreen.menuImages[0], left - 5 + MainScreen.menuImages[0].getWidth() + 80, top + panelHeightGrow - MainScreen.menuImages[0].getHeight());
        TextPager.drawOutlinedText(GameState.graphics, "确定", left - 5 + (MainScreen.menuImages[0].getWidth() - (GraphicsUtil.glyphWidth() << 1) >> 1), top + panelHeightGrow - MainScreen.menuImages[0].getHeight() + (MainScreen.menuImages[0].getHeight() - GraphicsUtil.baseHeight() >> 1), 16777215, 0, 0);
        TextPager.drawOutlinedText(GameState.graphics, "返回", left - 5 + MainScreen.menuImages[0].getWidth() + 80 + (MainScreen.menuImages[0].getWidth() - (GraphicsUtil.glyphWidth() << 1) >> 1), top + panelHeightGrow - MainScreen.menuImages[0].getHeight() + (MainScreen.menuImages[0].getHeight() - GraphicsUtil.baseHeight() >> 1), 16777215, 0, 0);
        String goldText = new StringBuffer("金币:").append(HeroBag.getGold()).toString();
        TextPager.drawOutlinedText(GameState.graphics, goldText, left - 5 + MainScreen.menuImages[0].getWidth() + 40, top + panelHeightGrow - MainScreen.menuImages[0].getHeight() + 2, 16777165, 0, 17);
        // While locked, only keys 65536 and 16416 act. They clear the market fields, the images
        // and the mode.
        if (!marketUnlocked) {
            if (MainScreen.isKeyHeld(65536) || MainScreen.isKeyHeld(16416)) {
                TextPager.resetPaging(false);
                marketItems = null;
                gridCol = 0;
                gridRow = 0;
                pageOffset = 0;
                subState = 0;
                menuImages = null;
                mode = 0;
                panelHeightGrow = 0;
                panelWidthGrow = 0;
            }
            return;
        }

        // Step flow. 0 browses the stock, 1 is the action menu, 7 confirms the buy, 8 appraises, 9
        // reveals and 3 offers the equip view. 4 is the bag grid, 5 its menu, 6 a bag tip, 11 a
        // sale and 12 a level notice. 2 is a stock tip and 10 the not-enough-gold notice.
        switch(subState) {
            case 0:
                // Circling sparkle border and pointer on the cursor cell.
                drawSparkles(GameState.graphics, left + 13 + 5 + gridCol * 22 + 1, top + 23 + gridRow * 21 + 1 + 10, 17, 17, 1, 16514816);
                GfxUtil.drawRegion(GameState.graphics, menuImages[7], left + 13 + 5 + gridCol * 22 + 12, top + 23 + gridRow * 21 + 12 + 10, 12, 8, 0, 0);

                // Tapping another cell moves the cursor. Tapping the cursor cell again opens the
                // action menu if that cell holds stock.
                for(int col = 0; col < 6; ++col) {
                    for(int row = 0; row < 3; ++row) {
                        if (TouchControls.isPendingAt(left + 13 + 5 + col * 22, top + 23 + row * 21 + 10, menuImages[3].getWidth(), menuImages[3].getHeight())) {
                            if (gridCol == col && gridRow == row) {
                                if (marketItems != null && selected < marketItems.length) {
                                    bagItems = null;
                                    subState = 1;
                                }
                            } else {
                                gridCol = col;
                                gridRow = row;
                            }
                        }
                    }
                }

                // Up at row 0 and down at row 2 scroll by one row instead of moving the cursor.
                // Left and right wrap across the six columns and never scroll.
                if (MainScreen.isKeyHeld(1028)) {
                    --gridRow;
                    if (gridRow < 0) {
                        gridRow = 0;
                        --pageOffset;
                        if (pageOffset < 0) {
                            pageOffset = 0;
                        }
                    }

                    TextPager.resetPaging(false);
                } else if (MainScreen.isKeyHeld(2304)) {
                    ++gridRow;
                    if (gridRow >= 3) {
                        gridRow = 2;
                        ++pageOffset;
                        if (pageOffset >= pageCount - 3) {
                            pageOffset = pageCount - 3;
                        }

                        if (pageOffset < 0) {
                            pageOffset = 0;
                        }
                    }

                    TextPager.resetPaging(false);
                } else if (MainScreen.isKeyHeld(4112)) {
                    --gridCol;
                    if (gridCol < 0) {
                        gridCol = 5;
                    }

                    TextPager.resetPaging(false);
                } else if (MainScreen.isKeyHeld(8256)) {
                    ++gridCol;
                    if (gridCol >= 6) {
                        gridCol = 0;
                    }

                    TextPager.resetPaging(false);
                } else if (MainScreen.isKeyHeld(65536)) {
                    // Leaves the market: reset, drop the stock so the next visit rolls a new one,
                    // call HeroBag.compactAttributes and return gameMode to 7.
                    reset();
                    TextPager.resetPaging(false);
                    marketItems = null;
                    subState = 0;
                    menuImages = null;
                    mode = 0;
                    panelHeightGrow = 0;
                    panelWidthGrow = 0;
                    HeroBag.compactAttributes();
                    GameState.gameMode = 7;
                } else if ((MainScreen.isKeyHeld(16416) || MainScreen.isKeyHeld(32768)) && marketItems != null && selected < marketItems.length) {
                    // Confirm keys open the action menu like a second tap, but only on a filled
                    // cell. bagItems is dropped so it is rebuilt when next needed.
                    bagItems = null;
                    subState = 1;
                }
                break;
            case 1: {
                // Label rows 4, 3 and 5 of menuImages[11] become choices 0, 1 and 2. They lead to
                // the buy confirmation (7), the stock tip (2) and back to browsing (0).
                int[] options = new int[]{4, 3, 5};
                int picked = drawChoice(menuImages[15], menuImages[14], menuImages[11], 6, options, left + 13 + 5 + gridCol * 22 + 12, top + 23 + gridRow * 21 + 12 + 10);
                if (picked == 0) {
                    subState = 7;
                    TextPager.resetPaging(true);
                } else if (picked == 1) {
                    subState = 2;
                    TextPager.resetPaging(true);
                } else if (picked == 2) {
                    subState = 0;
                }

                // Key 65536 also returns to browsing from the menu.
                if (MainScreen.isKeyHeld(65536)) {
                    subState = 0;
                }
                break;
            }
            case 2: {
                // Passes rank 0, not -1, so drawItemTip describes the stock item with
                // buildDescription including its fixed price. It returns true on the frame the tip
                // closes.
                int tipX = left + 13 + 5 + gridCol * 22 + 12;
                int tipY = top + 23 + gridRow * 21 + 12 + 10;
                if (drawItemTip(GameState.graphics, marketItems[selected][0], tipX, tipY, 8, 8, marketItems[selected][0], -1, 0, marketItems[selected][6])) {
                    subState = 0;
                }
                break;
            }
            case 3: {
                // shopType follows the bought item's slot position, so the bag view lists items
                // for the same position.
                shopType = ItemData.getSlotPosition(marketItems[selected][0]);
                if (bagItems == null) {
                    bagItems = HeroBag.filterIndices(HeroBag.findIndices(14, shopType), 0, 2);
                }

                int bagPages;
                if (bagItems == null) {
                    bagPages = 0;
                } else {
                    bagPages = bagItems.length / 6 + (bagItems.length % 6 == 0 ? 0 : 1);
                }

                // A result of 1 is treated as the first button and 2 as the second; any other
                // value keeps the dialog up. Yes opens the bag grid with the cursor on the last
                // item. No drops the stock, so the next frame rolls a new one.
                switch(MainScreen.dialog.drawConfirmDialog("是否进入装备界面", "是", "否")) {
                    case 1:
                        subState = 4;
                        TextPager.resetPaging(true);
                        shopType = ItemData.getSlotPosition(marketItems[selected][0]);
                        bagItems = null;
                        if (bagItems == null) {
                            bagItems = HeroBag.filterIndices(HeroBag.findIndices(14, shopType), 0, 2);
                        }

                        // Puts the cursor on the last bag item. 8 items give index 7: column 1,
                        // row 1. 20 items give row 3, which is clamped to row 2 with pageOffset 1,
                        // the most that 4 rows allow.
                        pageOffset = 0;
                        gridCol = (bagItems.length - 1) % 6;
                        gridRow = (bagItems.length - 1) / 6;
                        if (gridRow >= 3) {
                            gridRow = 2;
                            ++pageOffset;
                            if (pageOffset >= bagPages - 3) {
                                pageOffset = bagPages - 3;
                            }

                            if (pageOffset < 0) {
                                pageOffset = 0;
                            }
                        }
                        return;
                    case 2:
                        TextPager.resetPaging(false);
                        marketItems = null;
                        subState = 0;
                        break;
                    default:
                        break;
                }
                return;
            }
            case 4: {
                // Thumb size follows the drawScrollBar formula, 61 / (pageCount - 2), at least 1;
                // with 5 rows it is 20. thumbRow equals pageOffset, so the boxes below split the
                // bar into the parts above and below the thumb.
                int thumb = 61 / (pageCount - 3 <= 0 ? 1 : pageCount - 3 + 1) >= 1 ? 61 / (pageCount - 3 <= 0 ? 1 : pageCount - 3 + 1) : 1;
                int thumbRow = listRow - gridRow <= 0 ? 0 : listRow - gridRow;
                if (bagItems == null) {
                    bagItems = HeroBag.filterIndices(HeroBag.findIndices(14, shopType), 0, 2);
                }

                int bagPages;
                if (bagItems == null) {
                    bagPages = 0;
                } else {
                    bagPages = bagItems.length / 6 + (bagItems.length % 6 == 0 ? 0 : 1);
                }

                drawSparkles(GameState.graphics, left + 13 + 5 + gridCol * 22 + 1, top + 23 + gridRow * 21 + 1 + 10, 17, 17, 1, 16514816);
                GfxUtil.drawRegion(GameState.graphics, menuImages[7], left + 13 + 5 + gridCol * 22 + 12, top + 23 + gridRow * 21 + 12 + 10, 12, 8, 0, 0);
                // A tap above the thumb scrolls up one row and a tap below it scrolls down one
                // row, within 0 to bagPages - 3.
                if (TouchControls.isPendingAt(left + 13 + 5 + 132 + 5 - 5, top + 23, 13, thumb * thumbRow)) {
                    --pageOffset;
                    if (pageOffset < 0) {
                        pageOffset = 0;
                    }
                } else if (TouchControls.isPendingAt(left + 13 + 5 + 132 + 5 - 5, top + 23 + (thumb * thumbRow + thumb), 13, 63 - (thumb * thumbRow + thumb))) {
                    ++pageOffset;
                    if (pageOffset >= bagPages - 3) {
                        pageOffset = bagPages - 3;
                    }

                    if (pageOffset < 0) {
                        pageOffset = 0;
                    }
                }

                // A second pair of boxes splits the bar at 31 px: the upper half scrolls up and
                // the lower half scrolls down.
                if (TouchControls.isPendingAt(left + 13 + 5 + 132 + 5, top + 23, 8, 31)) {
                    --pageOffset;
                    if (pageOffset < 0) {
                        pageOffset = 0;
                    }
                } else if (TouchControls.isPendingAt(left + 13 + 5 + 132 + 5, top + 23 + 31, 8, 31)) {
                    ++pageOffset;
                    if (pageOffset >= bagPages - 3) {
                        pageOffset = bagPages - 3;
                    }

                    if (pageOffset < 0) {
                        pageOffset = 0;
                    }
                }

                // Moving to another cell drops bagItems so it is rebuilt. Tapping the cursor cell
                // again opens the item menu only when the slot holds an item, that is when idAt is
                // not -1.
                for(int col = 0; col < 6; ++col) {
                    for(int row = 0; row < 3; ++row) {
                        if (TouchControls.isPendingAt(left + 13 + 5 + col * 22, top + 23 + row * 21 + 10, menuImages[3].getWidth(), menuImages[3].getHeight())) {
                            if (gridCol == col && gridRow == row) {
                                if (bagItems != null && selected < bagItems.length && HeroBag.idAt(bagItems[selected]) != -1) {
                                    subState = 5;
                                    bagItems = null;
                                }
                            } else {
                                gridCol = col;
                                gridRow = row;
                                bagItems = null;
                            }
                        }
                    }
                }

                // Same row, scroll and column rules as the stock grid, measured against bag rows.
                if (MainScreen.isKeyHeld(1028)) {
                    --gridRow;
                    if (gridRow < 0) {
                        gridRow = 0;
                        --pageOffset;
                        if (pageOffset < 0) {
                            pageOffset = 0;
                        }
                    }

                    TextPager.resetPaging(false);
                } else if (MainScreen.isKeyHeld(2304)) {
                    ++gridRow;
                    if (gridRow >= 3) {
                        gridRow = 2;
                        ++pageOffset;
                        if (pageOffset >= bagPages - 3) {
                            pageOffset = bagPages - 3;
                        }

                        if (pageOffset < 0) {
                            pageOffset = 0;
                        }
                    }

                    TextPager.resetPaging(false);
                } else if (MainScreen.isKeyHeld(4112)) {
                    --gridCol;
                    if (gridCol < 0) {
                        gridCol = 5;
                    }

                    TextPager.resetPaging(false);
                } else if (MainScreen.isKeyHeld(8256)) {
                    ++gridCol;
                    if (gridCol >= 6) {
                        gridCol = 0;
                    }

                    TextPager.resetPaging(false);
                } else if (MainScreen.isKeyHeld(65536)) {
                    // Back from the bag view to the stock grid with the cursor at the origin. The
                    // stock is dropped, so a new one is rolled.
                    TextPager.resetPaging(false);
                    marketItems = null;
                    subState = 0;
                    gridCol = 0;
                    gridRow = 0;
                    pageOffset = 0;
                } else if ((MainScreen.isKeyHeld(16416) || MainScreen.isKeyHeld(32768)) && bagItems != null && selected < bagItems.length && HeroBag.idAt(bagItems[selected]) != -1) {
                    subState = 5;
                    bagItems = null;
                }
                break;
            }
            case 5: {
                // Label rows 0, 2 and 3 become choices 0, 1 and 2. Choice 0 calls HeroBag.useItem,
                // which returns to the grid on 0 and opens the level notice (12) otherwise. Choice
                // 1 opens the sale (11) and choice 2 the tip (6).
                int[] options = new int[]{0, 2, 3};
                if (bagItems == null) {
                    bagItems = HeroBag.filterIndices(HeroBag.findIndices(14, shopType), 0, 2);
                }

                int picked = drawChoice(menuImages[15], menuImages[14], menuImages[11], 6, options, left + 13 + 5 + gridCol * 22 + 12, top + 23 + gridRow * 21 + 12);
                if (picked == 0) {
                    if (HeroBag.useItem(bagItems[selected]) == 0) {
                        subState = 4;
                        bagItems = null;
                        return;
                    }

                    subState = 12;
                    return;
                }

                if (picked == 1) {
                    subState = 11;
                    TextPager.resetPaging(true);
                    return;
                }

                if (picked == 2) {
                    subState = 6;
                    return;
                }

                if (MainScreen.isKeyHeld(65536)) {
                    choice = 0;
                    choiceStep = 0;
                    subState = 4;
                }
                break;
            }
            case 6: {
                // A bag tip passes rank -1, so drawItemTip uses ItemData.describeItem with the
                // slot's item id and attribute slot.
                if (bagItems == null) {
                    bagItems = HeroBag.filterIndices(HeroBag.findIndices(14, shopType), 0, 2);
                }

                int tipX = left + 13 + 5 + gridCol * 22 + 12;
                int tipY = top + 23 + gridRow * 21 + 12 + 10;
                if (drawItemTip(GameState.graphics, bagItems[selected], tipX, tipY, 8, 8, HeroBag.idAt(bagItems[selected]), HeroBag.attributeSlotAt(bagItems[selected]), -1, -1)) {
                    choice = 0;
                    choiceStep = 0;
                    subState = 4;
                    TextPager.resetPaging(false);
                    bagItems = null;
                }
                break;
            }
            case 7:
                // Buy confirmation. Gold is checked again on yes and deducted before the
                // appraisal; if it is short, notice 10 opens instead.
                switch(MainScreen.dialog.drawConfirmDialog(new StringBuffer("您是否购买0xffffff").append(ItemData.getName(marketItems[selected][0])).append("^").toString(), "是", "否")) {
                    case 1:
                        if (HeroBag.getGold() >= marketItems[selected][6]) {
                            subState = 8;
                            HeroBag.decrease(marketItems[selected][6]);
                        } else {
                            subState = 10;
                        }

                        TextPager.resetPaging(true);
                        return;
                    case 2:
                        subState = 0;
                        TextPager.resetPaging(true);
                        break;
                    default:
                        break;
                }
                return;
            case 8: {
                // Appraisal animation. Each frame it picks a random colour from
                // ItemData.getColorCodes, parsed as hex, and a random icon from
                // SpriteDraw.randomInt(27). After 50 frames it moves to the reveal.
                GfxUtil.drawBox(GameState.graphics, left + panelWidth / 2 - 50, top + panelHeight / 2 - 30, 100, 60, 1778207, 14416364);
                GameState.graphics.setClip(left + panelWidth / 2 - menuImages[3].getWidth() / 2, top + panelHeight / 2 - menuImages[3].getHeight() / 2 - 15, menuImages[3].getWidth(), menuImages[3].getHeight());
                int flashColor = Integer.parseInt(ItemData.getColorCodes()[SpriteDraw.randomInt(ItemData.getColorCodes().length)], 16);
                GameState.graphics.setColor(flashColor);
                GameState.graphics.fillRect(left + panelWidth / 2 - menuImages[3].getWidth() / 2, top + panelHeight / 2 - menuImages[3].getHeight() - 2, menuImages[3].getWidth(), menuImages[3].getHeight());
                GfxUtil.drawImage(GameState.graphics, menuImages[3], left + panelWidth / 2 - menuImages[3].getWidth() / 2, top + panelHeight / 2 - menuImages[3].getHeight() - 2);
                int icon = SpriteDraw.randomInt(27);
                GfxUtil.drawRegion(GameState.graphics, menuImages[10], left + panelWidth / 2 - menuImages[3].getWidth() / 2 + 2, top + panelHeight / 2 - menuImages[3].getHeight() + 2 - 2, 16, 16, icon % 10 << 4, icon / 10 << 4);
                GameState.graphics.setColor(0);
                GraphicsUtil.drawText(GameState.graphics, "鉴定中...", left + panelWidth / 2 - menuImages[3].getWidth() / 2 + 2 + 1, top + panelHeight / 2 + 2 + 1, 17);
                GameState.graphics.setColor(flashColor);
                GraphicsUtil.drawText(GameState.graphics, "鉴定中...", left + panelWidth / 2 - menuImages[3].getWidth() / 2 + 2, top + panelHeight / 2 + 2, 17);
                ++confirmTimer;
                if (confirmTimer == 50) {
                    subState = 9;
                    confirmTimer = 0;
                }
                break;
            }
            // Reveal with the item's real quality colour and icon. A tap or key 114720 puts the
            // item in the bag through HeroBag.addItem, stores the result in field [2] and moves on
            // to the equip-view offer.
            case 9: {
                GfxUtil.drawBox(GameState.graphics, left + panelWidth / 2 - 50, top + panelHeight / 2 - 30, 100, 60, 1778207, 14416364);
                GameState.graphics.setClip(left + panelWidth / 2 - menuImages[3].getWidth() / 2, top + panelHeight / 2 - menuImages[3].getHeight() / 2 - 15, menuImages[3].getWidth(), menuImages[3].getHeight());
                GameState.graphics.setColor(ItemData.getColor(marketItems[selected][4]));
                GameState.graphics.fillRect(left + panelWidth / 2 - menuImages[3].getWidth() / 2, top + panelHeight / 2 - menuImages[3].getHeight() - 2, menuImages[3].getWidth(), menuImages[3].getHeight());
                GfxUtil.drawImage(GameState.graphics, menuImages[3], left + panelWidth / 2 - menuImages[3].getWidth() / 2, top + panelHeight / 2 - menuImages[3].getHeight() - 2);
                int icon = ItemData.getSetId(marketItems[selected][0]);
                GfxUtil.drawRegion(GameState.graphics, menuImages[10], left + panelWidth / 2 - menuImages[3].getWidth() / 2 + 2, top + panelHeight / 2 - menuImages[3].getHeight() + 2 - 2, 16, 16, icon % 10 << 4, icon / 10 << 4);
                GameState.graphics.setColor(0);
                GraphicsUtil.drawText(GameState.graphics, "鉴定完毕", left + panelWidth / 2 - menuImages[3].getWidth() / 2 + 2 + 1, top + panelHeight / 2 + 2 + 1, 17);
                GameState.graphics.setColor(ItemData.getColor(marketItems[selected][4]));
                GraphicsUtil.drawText(GameState.graphics, "鉴定完毕", left + panelWidth / 2 - menuImages[3].getWidth() / 2 + 2, top + panelHeight / 2 + 2, 17);
                if (TouchControls.isPendingAt(0, 0, MainScreen.screenWidth, MainScreen.screenHeight)) {
                    subState = 3;
                    marketItems[selected][2] = HeroBag.addItem(marketItems[selected][0], marketItems[selected][1], marketItems[selected][2], marketItems[selected][3], marketItems[selected][4], marketItems[selected][5]);
                    bagItems = null;
                }

                if (MainScreen.isKeyHeld(114720)) {
                    subState = 3;
                    marketItems[selected][2] = HeroBag.addItem(marketItems[selected][0], marketItems[selected][1], marketItems[selected][2], marketItems[selected][3], marketItems[selected][4], marketItems[selected][5]);
                    bagItems = null;
                }
                break;
            }
            // Not-enough-gold notice for the market; only key 81952 closes it.
            case 10:
                GfxUtil.drawBox(GameState.graphics, left + panelWidth / 2 - 50, top + panelHeight / 2 - 20, 100, 40, 1778207, 14416364);
                GameState.graphics.setClip(left + panelWidth / 2 - 50, top + panelHeight / 2 - 30, 100, 60);
                GameState.graphics.setColor(0);
                GraphicsUtil.drawText(GameState.graphics, "金币不足", left + panelWidth / 2 + 2 + 1, top + panelHeight / 2 - GraphicsUtil.baseHeight() / 2 + 1, 17);
                GameState.graphics.setColor(16711680);
                GraphicsUtil.drawText(GameState.graphics, "金币不足", left + panelWidth / 2 + 2, top + panelHeight / 2 - GraphicsUtil.baseHeight() / 2, 17);
                if (MainScreen.isKeyHeld(81952)) {
                    subState = 0;
                    if (SaveManager.enabled) {
                        ShopFlow.setStage(2);
                    }
                }
                break;
            case 11:
                // The sale dialog shows ItemData.getSellPrice of the slot's item. Yes sells one
                // through HeroBag.sellOne and drops bagItems so the grid catches up. Either answer
                // returns to the bag grid.
                if (bagItems == null) {
                    bagItems = HeroBag.filterIndices(HeroBag.findIndices(14, shopType), 0, 2);
                }

                switch(MainScreen.dialog.drawConfirmDialog(new StringBuffer("出售可获得").append(ItemData.getSellPrice(HeroBag.idAt(bagItems[selected]))).append("个金币").toString(), "是", "否")) {
                    case 1:
                        subState = 4;
                        TextPager.resetPaging(true);
                        HeroBag.sellOne(bagItems[selected], 1);
                        bagItems = null;
                        return;
                    case 2:
                        subState = 4;
                        TextPager.resetPaging(true);
                        break;
                    default:
                        break;
                }
                return;
            // Level notice after a failed use. A tap or key 81952 returns to the bag grid and,
            // when SaveManager.enabled is set, calls ShopFlow.setStage(3).
            case 12:
                GfxUtil.drawBox(GameState.graphics, left + panelWidth / 2 - 50, top + panelHeight / 2 - 20, 100, 40, 1778207, 14416364);
                GameState.graphics.setClip(left + panelWidth / 2 - 50, top + panelHeight / 2 - 30, 100, 60);
                GameState.graphics.setColor(0);
                GraphicsUtil.drawText(GameState.graphics, "等级不足", left + panelWidth / 2 + 2 + 1, top + panelHeight / 2 - GraphicsUtil.baseHeight() / 2 + 1, 17);
                GameState.graphics.setColor(16711680);
                GraphicsUtil.drawText(GameState.graphics, "等级不足", left + panelWidth / 2 + 2, top + panelHeight / 2 - GraphicsUtil.baseHeight() / 2, 17);
                if (TouchControls.isPendingAt(0, 0, MainScreen.screenWidth, MainScreen.screenHeight)) {
                    subState = 4;
                    if (SaveManager.enabled) {
                        ShopFlow.setStage(3);
                    }
                }

                if (MainScreen.isKeyHeld(81952)) {
                    subState = 4;
                    if (SaveManager.enabled) {
                        ShopFlow.setStage(3);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Mode 3, one call per frame. It uses the same grow sizes as mode 1 and shows a three-line
     * window onto shopGoods with a paged description of the selected good. It then draws the
     * footer and scroll bar and handles input for subState 0 (the list), 1 (too few items) and 2
     * (success).
     */
    private static void renderGoods() {
        int panelWidth;
        int panelHeight;
        if (MainScreen.screenWidth > 176 && MainScreen.screenHeight > 208) {
            panelWidth = 176;
            panelHeight = 208;
        } else {
            panelWidth = MainScreen.screenWidth;
            panelHeight = MainScreen.screenHeight;
        }

        int left = MainScreen.screenWidth - panelWidth >> 1;
        int top = MainScreen.screenHeight - panelHeight >> 1;
        int animating = 0;
        if (panelHeightAnim < panelHeight) {
            panelHeightAnim += 60;
            if (panelHeightAnim > panelHeight) {
                panelHeightAnim = panelHeight;
            }

            animating = 1;
        }

        if (panelWidthAnim < panelWidth) {
            panelWidthAnim += 50;
            if (panelWidthAnim > panelWidth) {
                panelWidthAnim = panelWidth;
            }

            animating = 1;
        }

        PanelRenderer.drawPanel(GameState.graphics, menuImages[0], left, top, panelWidthAnim, panelHeightAnim);
        if (animating != 0) {
            return;
        }

        // Title image with a mirrored ornament on each side, and the first band of the title
        // strip, cut into eighths, over it.
        GfxUtil.drawImage(GameState.graphics, menuImages[3], MainScreen.screenWidth - menuImages[3].getWidth() >> 1, top - 20);
        GfxUtil.drawImage(GameState.graphics, MainScreen.icons[4], (MainScreen.screenWidth - menuImages[3].getWidth() >> 1) - MainScreen.icons[4].getWidth() + 2, top - 20);
        GfxUtil.drawImage(GameState.graphics, MainScreen.icons[4], (MainScreen.screenWidth - menuImages[3].getWidth() >> 1) + menuImages[3].getWidth() - 2, top - 20, 1);
        GfxUtil.drawRegion(GameState.graphics, menuImages[1], MainScreen.screenWidth - menuImages[1].getWidth() >> 1, top - 18 + (menuImages[3].getHeight() - menuImages[1].getHeight() / 8 >> 1), menuImages[1].getWidth(), menuImages[1].getHeight() / 8, 0, 119);
        GraphicsUtil.drawBox(GameState.graphics, left + 16, top + 16, panelWidthAnim - 32, panelHeightAnim - 128, 8959156);

        // Draws lines shopScroll to shopScroll + 2, 26 px apart relative to the window. The line
        // at shopScroll + cursor gets the highlight colour, and lines past the end of shopGoods
        // show a placeholder instead of a name.
        for(int line = 0 + shopScroll; line < 3 + shopScroll; ++line) {
            GraphicsUtil.drawBox(GameState.graphics, left + 16 + 20 + 2, top + 16 + 3 + line * 26 - shopScroll * 26, panelWidthAnim - 32 - 45, 20, shopScroll + cursor == line ? 131338 : 9077924);
            if (line < shopGoods.length) {
                GraphicsUtil.drawOutlinedString(GameState.graphics, new StringBuffer(String.valueOf(ItemData.getName(shopGoods[line][0]))).append("X").append(shopGoods[line][1]).toString(), left + 16 + 20 + 2 + 3, top + 16 + 3 + line * 26 - shopScroll * 26 + 3, 65535, 0, 0);
            } else {
                GraphicsUtil.drawOutlinedString(GameState.graphics, "无物品", left + 16 + 20 + 2 + 3, top + 16 + 3 + line * 26 - shopScroll * 26 + 3, 16711680, 0, 0);
            }
        }

        PanelRenderer.drawPanel(GameState.graphics, menuImages[2], left + 12, top + 16 + panelHeightAnim - 128, panelWidthAnim - 24, panelHeightAnim - 16 - (panelHeightAnim - 128));
        // The description joins the item's text, the gold and experience rewards when nonzero, and
        // then ownedCount/required; owning 3 toward a required 20 shows 3/20.
        if (shopScroll + cursor < shopGoods.length) {
            TextPager.drawPagedLine(GameState.graphics, new StringBuffer(String.valueOf(ItemData.getDescription(shopGoods[shopScroll + cursor][0]))).append("\n").append(shopGoods[shopScroll + cursor][2] != 0 ? new StringBuffer("奖励金币").append(shopGoods[shopScroll + cursor][2]).append("\n").toString() : "").append(shopGoods[shopScroll + cursor][3] != 0 ? new StringBuffer("奖励经验").append(shopGoods[shopScroll + cursor][3]).append("\n").toString() : "").append(ownedCount).append("/").append(shopGoods[shopScroll + cursor][1]).toString(), 16777215, left + 12 + 15, top + 16 + panelHeightAnim - 128 + 10, panelWidthAnim - 24 - 30, panelHeightAnim - 16 - (panelHeightAnim - 128) - 20);
        }

        GfxUtil.drawImage(GameState.graphics, MainScreen.menuImages[0], left - 5, top + panelHeightAnim - MainScreen.menuImages[0].getHeight(), 1);
        GraphicsUtil.drawBox(GameState.graphics, left - 5 + MainScreen.menuImages[0].getWidth(), top + panelHeightAnim - MainScreen.menuImages[0].getHeight() + 2, 80, 19, 484796);
        GraphicsUtil.drawBox(GameState.graphics, left - 5 + MainScreen.menuImages[0].getWidth() + 1, top + panelHeightAnim - MainScreen.menuImages[0].getHeight() + 2 + 2, 78, 9, 8959156);
        GraphicsUtil.drawBox(GameState.graphics, left - 5 + MainScreen.menuImages[0].getWidth() + 1, top + panelHeightAnim - MainScreen.menuImages[0].getHeight() + 2 + 2 + 9, 78, 6, 9077924);
        GfxUtil.drawImage(GameState.graphics, MainScreen.menuImages[0], left - 5 + MainScreen.menuImages[0].getWidth() + 80, top + panelHeightAnim - MainScreen.menuImages[0].getHeight());
        TextPager.drawOutlinedText(GameState.graphics, "确定", left - 5 + (MainScreen.menuImages[0].getWidth() - (GraphicsUtil.glyphWidth() << 1) >> 1), top + panelHeightAnim - MainScreen.menuImages[0].getHeight() + (MainScreen.menuImages[0].getHeight() - GraphicsUtil.baseHeight() >> 1), 16777215, 0, 0);
        TextPager.drawOutlinedText(GameState.graphics, "返回", left - 5 + MainScreen.menuImages[0].getWidth() + 80 + (MainScreen.menuImages[0].getWidth() - (GraphicsUtil.glyphWidth() << 1) >> 1), top + panelHeightAnim - MainScreen.menuImages[0].getHeight() + (MainScreen.menuImages[0].getHeight() - GraphicsUtil.baseHeight() >> 1), 16777215, 0, 0);
        String goldText = new StringBuffer("金币:").append(HeroBag.getGold()).toString();
        TextPager.drawOutlinedText(GameState.graphics, goldText, left - 5 + MainScreen.menuImages[0].getWidth() + 40, top + panelHeightAnim - MainScreen.menuImages[0].getHeight() + 2, 16777165, 0, 17);
        // The scroll bar counts lines, not rows of six: 15 lines, 3 visible, thumb offset
        // shopScroll.
        drawScrollBar(GameState.graphics, left + 13 + 5 + 132 + 5, top + 23, 63, shopGoods.length, 3, cursor, shopScroll + cursor);
        int thumbRow = shopScroll <= 0 ? 0 : shopScroll;
        // With 15 goods the thumb is 61 / 13 = 4 px, one step per line scrolled.
        int thumb = 61 / (shopGoods.length - 3 <= 0 ? 1 : shopGoods.length - 3 + 1) >= 1 ? 61 / (shopGoods.length - 3 <= 0 ? 1 : shopGoods.length - 3 + 1) : 1;
        int confirmed = 0;
        switch(subState) {
            case 0: {
                // Tapping a line moves the cursor to it. Tapping the line under the cursor
                // triggers the exchange below.
                for(int line = 0 + shopScroll; line < 3 + shopScroll; ++line) {
                    if (TouchControls.isPendingAt(left + 16 + 20 + 2, top + 16 + 3 + line * 26 - shopScroll * 26, panelWidthAnim - 32 - 45, 20)) {
                        if (cursor != line - shopScroll) {
                            cursor = line - shopScroll;
                            TextPager.resetPaging(false);
                        } else {
                            confirmed = 1;
                        }
                        break;
                    }
                }

                // Only the first bag slot with the required item is checked. With 20 required and
                // 25 held, 20 are removed, leaving 5. The gold reward is added, ownedCount is
                // refreshed and PlayerStats.gainExpIfActive gives the experience to hero 0. Too
                // few items, or no such slot, opens notice 1; success opens notice 2.
                if (confirmed != 0) {
                    boolean exchanged = false;

                    for(int slot = 0; slot < HeroBag.size(); ++slot) {
                        if (HeroBag.idAt(slot) == shopGoods[shopScroll + cursor][0] && HeroBag.idAt(slot) == shopGoods[shopScroll + cursor][0]) {
                            if (HeroBag.countAt(slot) >= shopGoods[shopScroll + cursor][1]) {
                                HeroBag.adjustCount(slot, -shopGoods[shopScroll + cursor][1]);
                                HeroBag.increase(shopGoods[shopScroll + cursor][2]);
                                TextPager.resetPaging(false);
                                refreshOwnedCount(shopGoods[shopScroll + cursor][0]);
                                PlayerStats.gainExpIfActive(0, shopGoods[shopScroll + cursor][3]);
                                exchanged = true;
                            }
                            break;
                        }
                    }

                    if (!exchanged) {
                        subState = 1;
                    } else {
                        subState = 2;
                    }
                }

                // A tap above the thumb moves the cursor up and scrolls at the top. A tap below
                // moves it down and scrolls at the bottom, within 0 to length - 3. Each move
                // refreshes ownedCount for the newly selected good.
                if (TouchControls.isPendingAt(left + 13 + 5 + 132 + 5, top + 23, 13, thumb * thumbRow)) {
                    --cursor;
                    if (cursor < 0) {
                        cursor = 0;
                        --shopScroll;
                        if (shopScroll <= 0) {
                            shopScroll = 0;
                        }
                    }

                    refreshOwnedCount(shopGoods[shopScroll + cursor][0]);
                    TextPager.resetPaging(false);
                } else if (TouchControls.isPendingAt(left + 13 + 5 + 132 + 5, top + 23 + (thumb * thumbRow + thumb), 13, 63 - (thumb * thumbRow + thumb))) {
                    ++cursor;
                    if (cursor >= 3) {
                        cursor = 2;
                        ++shopScroll;
                        if (shopScroll >= shopGoods.length - 3) {
                            shopScroll = shopGoods.length - 3;
                        }

                        if (shopScroll < 0) {
                            shopScroll = 0;
                        }
                    }

                    refreshOwnedCount(shopGoods[shopScroll + cursor][0]);
                }

                // The confirm key performs the same exchange as a second tap.
                if (MainScreen.isKeyHeld(49184)) {
                    boolean exchanged = false;

                    for(int slot = 0; slot < HeroBag.size(); ++slot) {
                        if (HeroBag.idAt(slot) == shopGoods[shopScroll + cursor][0]) {
                            if (HeroBag.countAt(slot) >= shopGoods[shopScroll + cursor][1]) {
                                HeroBag.adjustCount(slot, -shopGoods[shopScroll + cursor][1]);
                                HeroBag.increase(shopGoods[shopScroll + cursor][2]);
                                TextPager.resetPaging(false);
                                refreshOwnedCount(shopGoods[shopScroll + cursor][0]);
                                PlayerStats.gainExpIfActive(0, shopGoods[shopScroll + cursor][3]);
                                exchanged = true;
                            }
                            break;
                        }
                    }

                    if (!exchanged) {
                        subState = 1;
                    } else {
                        subState = 2;
                    }
                } else if (MainScreen.isKeyHeld(65536)) {
                    // Leaves: reset, HeroBag.compactAttributes, then gameMode 7.
                    reset();
                    TextPager.resetPaging(false);
                    subState = 0;
                    HeroBag.compactAttributes();
                    GameState.gameMode = 7;
                    GameState.gameMode = 7;
                } else if (MainScreen.isKeyHeld(1028)) {
                    // Up and down move the cursor inside the three visible lines and scroll at the
                    // edges, refreshing ownedCount and the description paging.
                    --cursor;
                    if (cursor < 0) {
                        cursor = 0;
                        --shopScroll;
                        if (shopScroll <= 0) {
                            shopScroll = 0;
                        }
                    }

                    refreshOwnedCount(shopGoods[shopScroll + cursor][0]);
                    TextPager.resetPaging(false);
                } else if (MainScreen.isKeyHeld(2304)) {
                    ++cursor;
                    if (cursor >= 3) {
                        cursor = 2;
                        ++shopScroll;
                        if (shopScroll >= shopGoods.length - 3) {
                            shopScroll = shopGoods.length - 3;
                        }

                        if (shopScroll < 0) {
                            shopScroll = 0;
                        }
                    }

                    refreshOwnedCount(shopGoods[shopScroll + cursor][0]);
                    TextPager.resetPaging(false);
                }
                break;
            }
            // Both notices close on any tap or key 81952.
            case 1:
                GfxUtil.drawBox(GameState.graphics, left + panelWidth / 2 - 50, top + panelHeight / 2 - 20, 100, 40, 1778207, 14416364);
                GameState.graphics.setClip(left + panelWidth / 2 - 50, top + panelHeight / 2 - 30, 100, 60);
                GameState.graphics.setColor(0);
                GraphicsUtil.drawText(GameState.graphics, "物品数量不足", left + panelWidth / 2 + 2 + 1, top + panelHeight / 2 - GraphicsUtil.baseHeight() / 2 + 1, 17);
                GameState.graphics.setColor(16711680);
                GraphicsUtil.drawText(GameState.graphics, "物品数量不足", left + panelWidth / 2 + 2, top + panelHeight / 2 - GraphicsUtil.baseHeight() / 2, 17);
                if (TouchControls.isPendingAt(0, 0, MainScreen.screenWidth, MainScreen.screenHeight)) {
                    subState = 0;
                }

                if (MainScreen.isKeyHeld(81952)) {
                    subState = 0;
                }
                break;
            case 2:
                GfxUtil.drawBox(GameState.graphics, left + panelWidth / 2 - 50, top + panelHeight / 2 - 20, 100, 40, 1778207, 14416364);
                GameState.graphics.setClip(left + panelWidth / 2 - 50, top + panelHeight / 2 - 30, 100, 60);
                GameState.graphics.setColor(0);
                GraphicsUtil.drawText(GameState.graphics, "兑换成功", left + panelWidth / 2 + 2 + 1, top + panelHeight / 2 - GraphicsUtil.baseHeight() / 2 + 1, 17);
                GameState.graphics.setColor(2424320);
                GraphicsUtil.drawText(GameState.graphics, "兑换成功", left + panelWidth / 2 + 2, top + panelHeight / 2 - GraphicsUtil.baseHeight() / 2, 17);
                if (TouchControls.isPendingAt(0, 0, MainScreen.screenWidth, MainScreen.screenHeight)) {
                    subState = 0;
                }

                if (MainScreen.isKeyHeld(81952)) {
                    subState = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the count in the first bag slot holding itemId, found with HeroBag.indexOfId. A
     * missing item or a negative count gives 0.
     */
    private static void refreshOwnedCount(int itemId) {
        int slot;
        if ((slot = HeroBag.indexOfId(itemId)) >= 0) {
            ownedCount = HeroBag.countAt(slot);
        } else {
            ownedCount = 0;
        }

        if (ownedCount < 0) {
            ownedCount = 0;
        }

    }

    /**
     * Called repeatedly while the hero moves on the map. It returns true only on the action press
     * that opens a shop or plays its refusal dialog. Nothing happens while the combo hint is up.
     * It works across calls: one call finds a touched linked sprite and remembers it, later calls
     * show the hint and wait for the press, and losing contact forgets the link.
     */
    public static boolean tryOpen() {
        if (MainScreen.isComboHintShown()) {
            return false;
        }

        if (activeIndex == -1) {
            // No sprite is targeted, so the combo hint is hidden unless MainScreen.barAlt is set.
            if (!MainScreen.barAlt) {
                MainScreen.showComboHint(-1, -1);
            }

            // The first linked sprite whose isHitBy is true wins. Returning false here means the
            // hint appears on the next call.
            for(int i = 0; i < shopLinks.size(); ++i) {
                if (GameState.mapItems[getMapItemIndex(i)].isHitBy()) {
                    activeIndex = i;
                    return false;
                }
            }

            activeIndex = -1;
            return false;
        }

        // The remembered link gives both the row and the sprite that must still be touched.
        int row = getRowIndex(activeIndex);
        int[] entry = entries[row];
        if (GameState.mapItems[getMapItemIndex(activeIndex)].isHitBy()) {
            MainScreen.showComboHint(5, -1);
            if (MainScreen.isActionPressed(true)) {
                // A row opening mode 4 is refused (flag 1, dialog [7]) while hero 0 is at full HP
                // and allowed otherwise, whatever flag was stored.
                if (entry[1] == 4) {
                    if (PlayerStats.getHp(0) >= PlayerStats.getMaxHp(0)) {
                        entry[4] = 1;
                    } else {
                        entry[4] = 0;
                    }
                }

                if (entry[4] == 0) {
                    if (entry[5] != -1) {
                        MainScreen.startDialog(entry[5], 0);
                    }

                    // Opening sets gameMode 14 so render runs, and loads the image set the panel
                    // reads. Mode 3 first refreshes ownedCount for the good under the current
                    // cursor. Mode 4 loads nothing because it only heals.
                    selectedIndex = getRowIndex(activeIndex);
                    int newMode = entry[1];
                    GameState.gameMode = 14;
                    mode = newMode;
                    switch(newMode) {
                        case 1:
                            loadMenuImages(0);
                            break;
                        case 2:
                            loadMenuImages(1);
                            break;
                        case 3:
                            refreshOwnedCount(shopGoods[shopScroll + cursor][0]);
                            loadMenuImages(6);
                            break;
                        default:
                            break;
                    }
                } else if (entry[7] != -1) {
                    // Refused row: its dialog plays and the call still returns true.
                    MainScreen.startDialog(entry[7], 0);
                }

                return true;
            }
        } else {
            activeIndex = -1;
        }

        return false;
    }

    // Each spark is 4 ints: state (0 running, 1 tail, 2 free), direction, x, y; it runs around an 18x18 border.
    private static void drawSparkles(Graphics graphics, int x, int y, int width, int height, int speed, int color) {
        // The clip keeps the sparks inside the 18 px square at (x, y).
        graphics.setColor(color);
        graphics.setClip(x, y, 18, 18);

        // Only sparks in state 0 or 1 move, one pixel per call along their side. Direction 0
        // climbs the left edge, 3 crosses the top, 1 descends the right edge and 2 crosses the
        // bottom, so the light circulates clockwise. A running spark that passes 17 recruits the
        // first free spark at position 0 on the next side.
        for(int spark = 0; spark < sparkState.length / 4; ++spark) {
            if (sparkState[spark << 2] < 2) {
                switch(sparkState[(spark << 2) + 1]) {
                    case 0:
                        ++sparkState[(spark << 2) + 3];
                        if (sparkState[(spark << 2) + 3] > 17) {
                            if (sparkState[spark << 2] == 0) {
                                for(int other = 0; other < sparkState.length / 4; ++other) {
                                    if (sparkState[other << 2] >= 2) {
                                        sparkState[other << 2] = 0;
                                        sparkState[(other << 2) + 1] = 3;
                                        sparkState[(other << 2) + 2] = 0;
                                        sparkState[(other << 2) + 3] = 0;
                                        break;
                                    }
                                }
                            }

                            // After handing over, a spark trails as a tail (state 1) until it
                            // reaches 20 and is then freed (state 2) for reuse. Its 3 px line
                            // overlaps the corner meanwhile.
                            sparkState[spark << 2] = 1;
                            if (sparkState[(spark << 2) + 3] >= 20) {
                                sparkState[spark << 2] = 2;
                            }
                        }

                        graphics.drawLine(x + sparkState[(spark << 2) + 2], y + 17 - sparkState[(spark << 2) + 3], x + sparkState[(spark << 2) + 2], y + 17 - sparkState[(spark << 2) + 3] + 3);
                        break;
                    case 1:
                        ++sparkState[(spark << 2) + 3];
                        if (sparkState[(spark << 2) + 3] > 17) {
                            if (sparkState[spark << 2] == 0) {
                                for(int other = 0; other < sparkState.length / 4; ++other) {
                                    if (sparkState[other << 2] >= 2) {
                                        sparkState[other << 2] = 0;
                                        sparkState[(other << 2) + 1] = 2;
                                        sparkState[(other << 2) + 2] = 0;
                                        sparkState[(other << 2) + 3] = 0;
                                        break;
                                    }
                                }
                            }

                            sparkState[spark << 2] = 1;
                            if (sparkState[(spark << 2) + 3] >= 20) {
                                sparkState[spark << 2] = 2;
                            }
                        }

                        graphics.drawLine(x + 17 + sparkState[(spark << 2) + 2], y + sparkState[(spark << 2) + 3], x + 17 + sparkState[(spark << 2) + 2], y + sparkState[(spark << 2) + 3] - 3);
                        break;
                    case 2:
                        ++sparkState[(spark << 2) + 2];
                        if (sparkState[(spark << 2) + 2] > 17) {
                            if (sparkState[spark << 2] == 0) {
                                for(int other = 0; other < sparkState.length / 4; ++other) {
                                    if (sparkState[other << 2] >= 2) {
                                        sparkState[other << 2] = 0;
                                        sparkState[(other << 2) + 1] = 0;
                                        sparkState[(other << 2) + 2] = 0;
                                        sparkState[(other << 2) + 3] = 0;
                                        break;
                                    }
                                }
                            }

                            sparkState[spark << 2] = 1;
                            if (sparkState[(spark << 2) + 2] >= 20) {
                                sparkState[spark << 2] = 2;
                            }
                        }

                        graphics.drawLine(x + 17 - sparkState[(spark << 2) + 2], y + 17 + sparkState[(spark << 2) + 3], x + 17 - sparkState[(spark << 2) + 2] + 3, y + 17 + sparkState[(spark << 2) + 3]);
                        break;
                    case 3:
                        ++sparkState[(spark << 2) + 2];
                        if (sparkState[(spark << 2) + 2] > 17) {
                            if (sparkState[spark << 2] == 0) {
                                for(int other = 0; other < sparkState.length / 4; ++other) {
                                    if (sparkState[other << 2] >= 2) {
                                        sparkState[other << 2] = 0;
                                        sparkState[(other << 2) + 1] = 1;
                                        sparkState[(other << 2) + 2] = 0;
                                        sparkState[(other << 2) + 3] = 0;
                                        break;
                                    }
                                }
                            }

                            sparkState[spark << 2] = 1;
                            if (sparkState[(spark << 2) + 2] >= 20) {
                                sparkState[spark << 2] = 2;
                            }
                        }

                        graphics.drawLine(x + sparkState[(spark << 2) + 2], y + sparkState[(spark << 2) + 3], x + sparkState[(spark << 2) + 2] - 3, y + sparkState[(spark << 2) + 3]);
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Bag half of the market: the grid of bag items filtered to shopType, a scroll bar, and a
     * stats panel for hero 0. Each stat shows its current value and, when the cursor is on an
     * item, an arrow and the value PlayerStats reports with that item.
     */
    private static void drawBagPanel(int left, int top, int columns, int rows, int selected) {
        PanelRenderer.drawPanel(GameState.graphics, menuImages[4], left + 13 - 5, top + 20 - 5 + 10, 160, 78);

        for(int col = 0; col < 6; ++col) {
            for(int row = 0; row < 3; ++row) {
                GameState.graphics.setClip(left + 13 + 5 + col * 22, top + 23 + row * 21 + 10, menuImages[3].getWidth(), menuImages[3].getHeight());
                GameState.graphics.setColor(8481940);
                GameState.graphics.fillRect(left + 13 + 5 + col * 22, top + 23 + row * 21 + 10, menuImages[3].getWidth(), menuImages[3].getHeight());
                GfxUtil.drawImage(GameState.graphics, menuImages[3], left + 13 + 5 + col * 22, top + 23 + row * 21 + 10);
            }
        }

        int firstVisible = gridRow + pageOffset;
        int pageCount;
        // Rebuilt from the bag on each call, so the grid shows sales and equips at once.
        if ((bagItems = HeroBag.filterIndices(HeroBag.findIndices(14, shopType), 0, 2)) == null) {
            pageCount = 0;
        } else {
            pageCount = bagItems.length / 6 + (bagItems.length % 6 == 0 ? 0 : 1);
        }

        if (bagItems != null) {
            int shown = 0;

            for(int item = 0; item < bagItems.length; ++item) {
                if (item >= pageOffset * 6) {
                    int col = shown % 6;
                    int row = shown / 6;
                    int icon = ItemData.getSetId(HeroBag.idAt(bagItems[item]));
                    // Cells are filled with the item's quality colour before the frame and icon
                    // are drawn.
                    int color = ItemData.getColor(HeroBag.qualityAt(bagItems[item]));
                    GameState.graphics.setColor(color);
                    GameState.graphics.fillRect(left + 13 + 5 + col * 22, top + 23 + row * 21 + 10, menuImages[3].getWidth(), menuImages[3].getHeight());
                    GfxUtil.drawImage(GameState.graphics, menuImages[3], left + 13 + 5 + col * 22, top + 23 + row * 21 + 10);
                    GfxUtil.drawRegion(GameState.graphics, menuImages[10], left + 13 + 5 + col * 22 + 2, top + 23 + row * 21 + 2 + 10, 16, 16, icon % 10 << 4, icon / 10 << 4);
                    if (HeroBag.countAt(bagItems[item]) > 1) {
                        GfxUtil.drawNumber(GameState.graphics, menuImages[16], HeroBag.countAt(bagItems[item]), left + 13 + 5 + col * 22 + 3 + 17, top + 23 + row * 21 + 3 + 8, menuImages[16].getWidth() / 11, menuImages[16].getHeight(), 1);
                    }

                    ++shown;
                    if (shown >= 18) {
                        break;
                    }
                }
            }
        }

        drawScrollBar(GameState.graphics, left + 13 + 5 + 132 + 5, top + 23 + 10, 63, pageCount, 3, gridRow, firstVisible);
        PanelRenderer.drawPanel(GameState.graphics, menuImages[6], left + 13 - 5, top + 114 - 5, 160, 85);
        GfxUtil.drawImage(GameState.graphics, menuImages[8], MainScreen.screenWidth - menuImages[8].getWidth() >> 1, top);
        GfxUtil.drawRegion(GameState.graphics, menuImages[1], MainScreen.screenWidth - menuImages[1].getWidth() >> 1, top + (menuImages[8].getHeight() - menuImages[1].getHeight() / 8 >> 1), menuImages[1].getWidth(), menuImages[1].getHeight() / 8, 0, 0);
        GameState.graphics.setColor(11314044);
        // Stat labels are 22 by 11 cells cut from menuImages[2] (the last is 44 by 11), set in two
        // columns 70 px apart and rows 14 px apart.
        GfxUtil.drawRegion(GameState.graphics, menuImages[2], left + 16, top + 114 + 2, 22, 11, 0, 11);
        GfxUtil.drawNumber(GameState.graphics, menuImages[16], PlayerStats.getDefense(0), left + 16 + 22 + 2, top + 114 + 3 + 2, menuImages[16].getWidth() / 11, menuImages[16].getHeight(), 0);
        GfxUtil.drawRegion(GameState.graphics, menuImages[2], left + 16 + 70, top + 114 + 2, 22, 11, 22, 11);
        GfxUtil.drawNumber(GameState.graphics, menuImages[16], PlayerStats.getSpeed(0), left + 16 + 70 + 22 + 2, top + 114 + 3 + 2, menuImages[16].getWidth() / 11, menuImages[16].getHeight(), 0);
        GfxUtil.drawRegion(GameState.graphics, menuImages[2], left + 16, top + 114 + 14 + 2, 22, 11, 0, 22);
        GfxUtil.drawNumber(GameState.graphics, menuImages[16], PlayerStats.getEvasion(0), left + 16 + 22 + 2, top + 114 + 14 + 3 + 2, menuImages[16].getWidth() / 11, menuImages[16].getHeight(), 0);
        GfxUtil.drawRegion(GameState.graphics, menuImages[2], left + 16 + 70, top + 114 + 14 + 2, 22, 11, 22, 22);
        GfxUtil.drawNumber(GameState.graphics, menuImages[16], PlayerStats.getCritRate(0), left + 16 + 70 + 22 + 2, top + 114 + 14 + 3 + 2, menuImages[16].getWidth() / 11, menuImages[16].getHeight(), 0);
        GfxUtil.drawRegion(GameState.graphics, menuImages[2], left + 16, top + 114 + 28 + 2, 22, 11, 0, 33);
        GfxUtil.drawNumber(GameState.graphics, menuImages[16], PlayerStats.getMaxHp(0), left + 16 + 22 + 2, top + 114 + 28 + 3 + 2, menuImages[16].getWidth() / 11, menuImages[16].getHeight(), 0);
        GfxUtil.drawRegion(GameState.graphics, menuImages[2], left + 16, top + 114 + 42 + 2, 22, 11, 22, 33);
        GfxUtil.drawNumber(GameState.graphics, menuImages[16], PlayerStats.getMaxSp(0), left + 16 + 22 + 2, top + 114 + 42 + 3 + 2, menuImages[16].getWidth() / 11, menuImages[16].getHeight(), 0);
        GfxUtil.drawRegion(GameState.graphics, menuImages[2], left + 16, top + 114 + 56 + 2, 44, 11, 0, 44);
        GfxUtil.drawNumber(GameState.graphics, menuImages[16], PlayerStats.getTotalPower(), left + 16 + 44 + 2, top + 114 + 56 + 3 + 2, menuImages[16].getWidth() / 11, menuImages[16].getHeight(), 0);
        // Comparison only when the cursor cell holds an item.
        if (bagItems != null && selected < bagItems.length) {
            // compareValues picks the arrow frame, and digitCount places it after the current
            // number. A defence of 40 takes two glyph widths, then 1 px, then the arrow, with the
            // new value 8 px further on.
            drawIcon(menuImages[9], compareValues(PlayerStats.getDefense(0), PlayerStats.calcDefense(0, bagItems[selected])), left + 16 + 22 + 2 + digitCount(PlayerStats.getDefense(0)) * menuImages[16].getWidth() / 11 + 1, top + 114 + 3 + 2);
            GfxUtil.drawNumber(GameState.graphics, menuImages[16], PlayerStats.calcDefense(0, bagItems[selected]), left + 16 + 22 + 2 + digitCount(PlayerStats.getDefense(0)) * menuImages[16].getWidth() / 11 + 1 + 8, top + 114 + 3 + 2, menuImages[16].getWidth() / 11, menuImages[16].getHeight(), 0);
            drawIcon(menuImages[9], compareValues(PlayerStats.getSpeed(0), PlayerStats.calcSpeed(0, bagItems[selected])), left + 16 + 70 + 22 + 2 + digitCount(PlayerStats.getSpeed(0)) * menuImages[16].getWidth() / 11 + 1, top + 114 + 3 + 2);
            GfxUtil.drawNumber(GameState.graphics, menuImages[16], PlayerStats.calcSpeed(0, bagItems[selected]), left + 16 + 70 + 22 + 2 + digitCount(PlayerStats.getSpeed(0)) * menuImages[16].getWidth() / 11 + 1 + 8, top + 114 + 3 + 2, menuImages[16].getWidth() / 11, menuImages[16].getHeight(), 0);
            drawIcon(menuImages[9], compareValues(PlayerStats.getEvasion(0), PlayerStats.calcEvasion(0, bagItems[selected])), left + 16 + 22 + 2 + digitCount(PlayerStats.getEvasion(0)) * menuImages[16].getWidth() / 11 + 1, top + 114 + 14 + 3 + 2);
            GfxUtil.drawNumber(GameState.graphics, menuImages[16], PlayerStats.calcEvasion(0, bagItems[selected]), left + 16 + 22 + 2 + digitCount(PlayerStats.getEvasion(0)) * menuImages[16].getWidth() / 11 + 1 + 8, top + 114 + 14 + 3 + 2, menuImages[16].getWidth() / 11, menuImages[16].getHeight(), 0);
            drawIcon(menuImages[9], compareValues(PlayerStats.getCritRate(0), PlayerStats.calcCritRate(0, bagItems[selected])), left + 16 + 70 + 22 + 2 + digitCount(PlayerStats.getCritRate(0)) * menuImages[16].getWidth() / 11 + 1, top + 114 + 14 + 3 + 2);
            GfxUtil.drawNumber(GameState.graphics, menuImages[16], PlayerStats.calcCritRate(0, bagItems[selected]), left + 16 + 70 + 22 + 2 + digitCount(PlayerStats.getCritRate(0)) * menuImages[16].getWidth() / 11 + 1 + 8, top + 114 + 14 + 3 + 2, menuImages[16].getWidth() / 11, menuImages[16].getHeight(), 0);
            drawIcon(menuImages[9], compareValues(PlayerStats.getMaxHp(0), PlayerStats.calcMaxHp(0, bagItems[selected])), left + 16 + 22 + 2 + digitCount(PlayerStats.getMaxHp(0)) * menuImages[16].getWidth() / 11 + 1, top + 114 + 28 + 3 + 2);
            GfxUtil.drawNumber(GameState.graphics, menuImages[16], PlayerStats.calcMaxHp(0, bagItems[selected]), left + 16 + 22 + 2 + digitCount(PlayerStats.getMaxHp(0)) * menuImages[16].getWidth() / 11 + 1 + 8, top + 114 + 28 + 3 + 2, menuImages[16].getWidth() / 11, menuImages[16].getHeight(), 0);
            drawIcon(menuImages[9], compareValues(PlayerStats.getMaxSp(0), PlayerStats.calcMaxSp(0, bagItems[selected])), left + 16 + 22 + 2 + digitCount(PlayerStats.getMaxSp(0)) * menuImages[16].getWidth() / 11 + 1, top + 114 + 42 + 3 + 2);
            GfxUtil.drawNumber(GameState.graphics, menuImages[16], PlayerStats.calcMaxSp(0, bagItems[selected]), left + 16 + 22 + 2 + digitCount(PlayerStats.getMaxSp(0)) * menuImages[16].getWidth() / 11 + 1 + 8, top + 114 + 42 + 3 + 2, menuImages[16].getWidth() / 11, menuImages[16].getHeight(), 0);
            drawIcon(menuImages[9], compareValues(PlayerStats.getTotalPower(), PlayerStats.getPowerWithBonus(bagItems[selected])), left + 16 + 44 + 2 + digitCount(PlayerStats.getTotalPower()) * menuImages[16].getWidth() / 11 + 1, top + 114 + 56 + 3 + 2);
            GfxUtil.drawNumber(GameState.graphics, menuImages[16], PlayerStats.getPowerWithBonus(bagItems[selected]), left + 16 + 44 + 2 + digitCount(PlayerStats.getTotalPower()) * menuImages[16].getWidth() / 11 + 1 + 8, top + 114 + 56 + 3 + 2, menuImages[16].getWidth() / 11, menuImages[16].getHeight(), 0);
        }

    }

    /**
     * Draws the scrolling description popup at (x, y) and handles its input, returning true on the
     * frame it closes. rank -1 selects ItemData.describeItem(itemId, …, attrSlot, slot); any other
     * rank uses buildDescription with rank and price. State persists across frames in tipShown,
     * tipWidth, tipHeight, popupWidth, popupHeight and scrollY.
     */
    private static boolean drawItemTip(Graphics graphics, int slot, int x, int y, int padX, int padY, int itemId, int attrSlot, int rank, int price) {
        // The first frame measures the text under an empty clip, so nothing shows. size[0] and
        // size[1] plus 12 px give the box, capped at half the screen minus 8.
        if (!tipShown) {
            graphics.setClip(0, 0, 0, 0);
            int[] size;
            if (rank == -1) {
                size = TextPager.drawPagedLine(graphics, ItemData.describeItem(itemId, 1, true, true, attrSlot, slot), 16777215, x + 5, y + 5 - scrollY, MainScreen.screenWidth / 2 - 12, -1);
            } else {
                size = TextPager.drawPagedLine(graphics, ItemData.buildDescription(itemId, 1, true, true, attrSlot, rank, price, false), 16777215, x + 5, y + 5 - scrollY, MainScreen.screenWidth / 2 - 12, -1);
            }

            tipShown = true;
            tipWidth = size[0] + 12;
            tipHeight = size[1] + 12;
            if (tipWidth > MainScreen.screenWidth / 2) {
                tipWidth = MainScreen.screenWidth / 2 - 8;
            }

            if (tipHeight > MainScreen.screenHeight / 2) {
                tipHeight = MainScreen.screenHeight / 2 - 8;
            }
        }

        // Flips left when the box would cross the right edge and up when it would cross the
        // bottom. corner records the flips: 1 horizontal, 2 vertical, 3 both.
        int corner = 0;
        if (x + tipWidth > MainScreen.screenWidth) {
            x -= tipWidth + 8;
            ++corner;
        }

        if (y + tipHeight > MainScreen.screenHeight) {
            y -= tipHeight + 8;
            corner += 2;
        }

        int boxWidth = tipWidth;
        int boxHeight = tipHeight;
        int drawX = x;
        int drawY = y;
        // Grows 90 px wide and 110 px tall per frame up to the box size.
        if (popupWidth < boxWidth && (popupWidth += 90) > boxWidth) {
            popupWidth = boxWidth;
        }

        if (popupHeight < boxHeight && (popupHeight += 110) > boxHeight) {
            popupHeight = boxHeight;
        }

        // the popup grows away from the screen edge it was flipped against
        switch(corner) {
            case 0:
                drawX = x;
                drawY = y;
                break;
            case 1:
                drawX = x + boxWidth - popupWidth;
                drawY = y;
                break;
            case 2:
                drawX = x;
                drawY = y + boxHeight - popupHeight;
                break;
            case 3:
                drawX = x + boxWidth - popupWidth;
                drawY = y + boxHeight - popupHeight;
                break;
            default:
                break;
        }

        graphics.setClip(drawX, drawY, popupWidth, popupHeight);
        graphics.setColor(11316396);
        graphics.fillRect(drawX, drawY, popupWidth, popupHeight);
        graphics.setColor(0);
        graphics.fillRect(drawX + 1, drawY + 1, popupWidth - 2, popupHeight - 2);
        graphics.setClip(drawX + 5, drawY + 5, popupWidth - 12, popupHeight - 10);
        // size[2] is the text's full height. The bar is view² / content high: a 100 px view on 250
        // px of text gives 40 px, and scrollY 60 puts it 24 px down. It is hidden when the text
        // fits.
        int[] size = TextPager.drawPagedLine(graphics, rank == -1 ? ItemData.describeItem(itemId, 1, true, true, attrSlot, slot) : ItemData.buildDescription(itemId, 1, true, true, attrSlot, rank, price, false), 16777215, drawX + 5, drawY + 5 - scrollY, boxWidth - 12, -1);
        GfxUtil.resetClip(GameState.graphics);
        int barX = drawX + popupWidth - 3;
        int viewHeight = popupHeight - 10;
        int barHeight = viewHeight * viewHeight / size[2];
        if (viewHeight >= size[2]) {
            barHeight = 0;
        }

        int barOffset = scrollY * viewHeight / size[2];
        graphics.setColor(16711680);
        graphics.setClip(barX, drawY + 5 + barOffset, 1, barHeight);
        graphics.fillRect(barX, drawY + 5 + barOffset, 1, barHeight);
        int thumbOffset = scrollY * (popupHeight - 10) / size[2];
        int thumbHeight = (popupHeight - 10) * (popupHeight - 10) / size[2];
        // A tap on the thumb does nothing. Key 1028 or a tap above the thumb scrolls up 5 px,
        // stopping at 0. Key 2304 or a tap below scrolls down 5 px, up to content minus view, and
        // only when the text overflows. Otherwise keys 16416 or 65536, or a tap on the popup
        // outside its 40 px right strip, close it and clear all tip state.
        if (!TouchControls.isPendingAt(drawX + popupWidth - 3 - 10, drawY + 5 + thumbOffset, 20, thumbHeight)) {
            if (!MainScreen.isKeyHeld(1028) && !TouchControls.isPendingAt(drawX + popupWidth - 3 - 20, drawY + 5, 40, thumbOffset)) {
                if (!MainScreen.isKeyHeld(2304) && !TouchControls.isPendingAt(drawX + popupWidth - 3 - 20, drawY + 5 + thumbOffset + thumbHeight, 40, popupHeight - 10 - (thumbHeight + thumbOffset))) {
                    if (MainScreen.isKeyHeld(16416) || MainScreen.isKeyHeld(65536) || TouchControls.isPendingAt(drawX, drawY, popupWidth - 40, popupHeight)) {
                        scrollY = 0;
                        popupWidth = 0;
                        popupHeight = 0;
                        tipWidth = 0;
                        tipHeight = 0;
                        tipShown = false;
                        TextPager.resetPaging(false);
                        return true;
                    }
                } else if (size[2] > boxHeight - 10 && (scrollY += 5) > size[2] - (boxHeight - 10)) {
                    scrollY = size[2] - (boxHeight - 10);
                }
            } else if ((scrollY -= 5) < 0) {
                scrollY = 0;
            }
        }

        return false;
    }

    /**
     * Vertical menu of label rows near (x, y), returning the picked index or -1 while nothing is
     * picked. Rows unfold as choiceStep grows 10 px per frame up to the frame height.
     */
    private static int drawChoice(Image selectedFrame, Image frame, Image labels, int labelRows, int[] options, int x, int y) {
        // Moves left or up when the menu would cross the right or bottom screen edge.
        if (x + labels.getWidth() + 20 > MainScreen.screenWidth) {
            x -= labels.getWidth() + 20;
        }

        if (y + options.length * selectedFrame.getHeight() / 6 > MainScreen.screenHeight) {
            y -= options.length * selectedFrame.getHeight() / 6;
        }

        int height = selectedFrame.getHeight();
        if (choiceStep < height && (choiceStep += 10) > height) {
            choiceStep = height;
        }

        for(int i = 0; i < options.length; ++i) {
            Image image = i == choice ? selectedFrame : frame;
            int rowY = y + i * choiceStep;
            int width = labels.getWidth() + 20;

            // stretch the frame: repeat its middle third, then draw the left and right caps
            for(int tile = 0; tile < width / (image.getWidth() / 3) - 2 + 1; ++tile) {
                // Tile count is width / third - 1. With a 30 px frame and 60 px labels, width 80
                // gives 7 middle tiles from x + 10, and the right cap then overdraws the last one.
                GameState.graphics.setClip(x + image.getWidth() / 3 + tile * image.getWidth() / 3, rowY, image.getWidth() / 3, image.getHeight());
                GameState.graphics.drawImage(image, x + image.getWidth() / 3 - image.getWidth() / 3 + tile * image.getWidth() / 3, rowY, 0);
            }

            GameState.graphics.setClip(x, rowY, image.getWidth() / 3, image.getHeight());
            GameState.graphics.drawImage(image, x, rowY, 0);
            GameState.graphics.setClip(x + width - image.getWidth() / 3, rowY, image.getWidth() / 3, image.getHeight());
            GameState.graphics.drawImage(image, x + width - image.getWidth() / 3 - (image.getWidth() / 3 << 1), rowY, 0);
            // Each row's label is band options[i] of the labels image, cut into six bands.
            GfxUtil.drawRegion(GameState.graphics, labels, x + 10, y + 6 + i * choiceStep, labels.getWidth(), labels.getHeight() / 6, 0, options[i] * labels.getHeight() / 6);
        }

        // A tap highlights a row, and a tap on the highlighted row picks it. Keys move the
        // highlight with wrap-around, and the confirm key picks. Picking clears choice and
        // choiceStep, so the next menu starts at the top and unfolds again.
        for(int i = 0; i < options.length; ++i) {
            if (TouchControls.isPendingAt(x, y + i * choiceStep, labels.getWidth() + 20, selectedFrame.getHeight())) {
                if (choice == i) {
                    int picked = choice;
                    choice = 0;
                    choiceStep = 0;
                    return picked;
                }

                choice = i;
                TextPager.resetPaging(false);
                break;
            }
        }

        if (MainScreen.isKeyHeld(1028)) {
            --choice;
            if (choice < 0) {
                choice = options.length - 1;
            }
        } else if (MainScreen.isKeyHeld(2304)) {
            ++choice;
            if (choice >= options.length) {
                choice = 0;
            }
        } else if (MainScreen.isKeyHeld(49184)) {
            int picked = choice;
            choice = 0;
            choiceStep = 0;
            return picked;
        }

        return -1;
    }

    /**
     * Fixed 5 by 63 track at (x, y). The thumb is 61 / (total - visible + 1) px, at least 1, and
     * the whole track when total does not exceed visible. It sits position - cursorRow steps down:
     * 5 rows with 3 visible give 20 px, and offset 2 starts it at y + 41.
     */
    private static void drawScrollBar(Graphics graphics, int x, int y, int height, int total, int visible, int cursorRow, int position) {
        graphics.setClip(x, y, 5, 63);
        graphics.setColor(2296579);
        graphics.fillRect(x, y, 5, 63);
        graphics.setColor(7088903);
        graphics.fillRect(x + 1, y + 1, 3, 61);
        int thumb = 61 / (total - visible <= 0 ? 1 : total - visible + 1) >= 1 ? 61 / (total - visible <= 0 ? 1 : total - visible + 1) : 1;
        int offset = position - cursorRow <= 0 ? 0 : position - cursorRow;
        graphics.setColor(1863255);
        graphics.setClip(x + 1, y + offset * thumb + 1, 3, thumb);
        graphics.fillRect(x + 1, y + offset * thumb + 1, 3, thumb);
        graphics.setColor(3990501);
        graphics.setClip(x + 2, y + offset * thumb + 1 + 1, 1, thumb - 2);
        graphics.fillRect(x + 2, y + offset * thumb + 1 + 1, 1, thumb - 2);
    }

    /**
     * Returns 2 when the candidate is lower, 0 when higher and 1 when equal, used as the arrow
     * frame for drawIcon.
     */
    private static int compareValues(int current, int candidate) {
        return current > candidate ? 2 : (current < candidate ? 0 : 1);
    }

    /**
     * Counts characters of the decimal form, so a minus sign counts: -12 gives 3.
     */
    public static int digitCount(int value) {
        return new StringBuffer().append(value).toString().length();
    }

    /**
     * Draws frame number frame from a vertical strip of 7 by 6 frames.
     */
    private static void drawIcon(Image image, int frame, int x, int y) {
        GfxUtil.drawRegion(GameState.graphics, image, x, y, 7, 6, 0, frame * 6);
    }

    /**
     * Layout: a short row count, then for each row an int length and that many ints. A null row
     * writes length 0 and no values. The bytes go to record 1 of store rmsName + "_Shop" + slot,
     * which is created when absent; an existing record is overwritten, otherwise one is added.
     * Exceptions are swallowed.
     */
    public static void saveRecords(int slot) {
        byte[] data = null;

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            if (entries != null) {
                out.writeShort(entries.length);

                for(int row = 0; row < entries.length; ++row) {
                    if (entries[row] != null) {
                        out.writeInt(entries[row].length);

                        for(int col = 0; col < entries[row].length; ++col) {
                            out.writeInt(entries[row][col]);
                        }
                    } else {
                        out.writeInt(0);
                    }
                }
            } else {
                out.writeShort(0);
            }

            data = bytes.toByteArray();
            bytes.close();
            out.close();
        } catch (Exception ex) {
        }

        try {
            // Opening with true creates the store on first save. This relies on data having been
            // filled by the block above.
            RecordStore store = RecordStore.openRecordStore(new StringBuffer(String.valueOf(SaveManager.rmsName)).append("_Shop").append(slot).toString(), true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }

            store.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * Reads the layout written by saveRecords and replaces entries, so the row count can change;
     * links from rebuildEntries hold row indices into it. Rows saved with length 0 come back null.
     * A store with no record leaves entries untouched, and errors are printed with a prefix.
     */
    public static void loadRecords(int slot) {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore(new StringBuffer(String.valueOf(SaveManager.rmsName)).append("_Shop").append(slot).toString(), true)).getNumRecords() > 0) {
                byte[] record = store.getRecord(1);
                ByteArrayInputStream bytes = new ByteArrayInputStream(record);
                DataInputStream in = new DataInputStream(bytes);
                // Dropped before parsing, so a row count of 0 or less loads as a null table.
                entries = null;
                short rowCount;
                if ((rowCount = in.readShort()) > 0) {
                    entries = new int[rowCount][];

                    for(int row = 0; row < rowCount; ++row) {
                        int length;
                        if ((length = in.readInt()) > 0) {
                            entries[row] = new int[length];

                            for(int col = 0; col < length; ++col) {
                                entries[row][col] = in.readInt();
                            }
                        }
                    }
                }

                bytes.close();
                in.close();
                store.closeRecordStore();
                // Nulled after closing so the close below is skipped. That close runs only when
                // the store held no record.
                store = null;
            }

            if (store == null) {
                return;
            }

            store.closeRecordStore();
        } catch (Exception ex) {
            System.out.println(new StringBuffer("save:").append(ex.toString()).toString());
        }
    }
}
