/*
 * Lays out and draws game text using shared static state: wrapText breaks a string into lines by
 * pixel width and carries colour codes across breaks, and paginate groups those lines into pages.
 * drawPagedLine and drawWrapped build wrappedPages on their first call after resetPaging and then
 * reveal one more character per call, while showAllLines, advance, nextPage and prevPage move
 * through the same pages. drawScroll plays a rolling credits block from lines, and drawFadeText
 * cycles pages through a colour fade; both keep their progress in static fields and return true
 * once finished. The rest are outlined, shadowed and banded text helpers, a footer, a paged list
 * and two string splitters.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameState;
import main.MainScreen;

/**
 * 文本分页引擎
 * 负责文本自动换行、逐行显示、分页翻转、滚动渐隐等功能
 * 支持彩色文本（0x颜色码 标记）
 * 包含底层文本绘制工具方法（描边文字、阴影文字等）
 */
public final class TextPager {

    /** 滚动渐隐动画的帧数计数器 */
    private static int fadeTicks = 0;
    /** 滚动渐隐的垂直偏移量 */
    private static int scrollOffset = 0;
    /** 当前动画阶段：0=淡入滚动中，1=淡出中 */
    private static int phase = 0;
    /** 分割后的文本行数组 */
    public static String[] lines;

    /** 滑动文字渐变起始颜色 */
    private static int startColor = 0;
    /** 滑动文字渐变目标颜色 */
    private static int endColor = 0;
    /** 滑动文字渐变步骤计数 */
    private static int colorStep = 0;
    /** 滑动文字是否已完全淡入 */
    private static boolean fullyFaded = false;
    /** 滑动文字的分页数据 */
    private static String[][] pages = null;
    /** 当前滑动页索引 */
    private static int slideIndex = 0;
    /** 当前页中单行的字符偏移位置 */
    private static int charOffset;
    /** 当前页已显示的行数 */
    private static byte visibleLines;
    /** 当前页索引 */
    private static byte pageIndex;
    /** 重建分页后是否立即显示整页 */
    private static boolean pendingRebuild;
    /** true=解析颜色码逐字绘制，false=整行绘制阴影文字 */
    private static boolean outlined = true;
    /** 包含所有分页的二维文本数组 */
    private static String[][] wrappedPages;

    /** 高亮选区起始行 */
    private static int startLine;
    /** 高亮选区起始页 */
    private static int startPage;
    /** 高亮选区起始字符位置 */
    private static int startChar;
    /** 高亮选区结束行 */
    private static int endLine = -1;
    /** 高亮选区结束字符位置 */
    private static int endChar = -1;
    /** 当前是否处于高亮选择状态 */
    private static boolean highlighting = false;
    /** 当前活跃的颜色前缀（展开为完整的 0x RRGGBB 格式） */
    private static String colorCarry = null;

    // ========== 文本绘制程序 ==========
    /**
     * 滚动字幕效果
     * 通过滚动显示文本行，文本淡入后滚动显示，完全滚出后淡出
     *
     * @return true表示文本显示完成且淡出结束
     */
    public static boolean drawScroll(Graphics g) {
        // Counts the lines that fit the screenHeight - 60 band, plus 2 for lines partly cut at its
        // edges; e.g. screenHeight 320 and lineHeight 14 give 260 / 16 + 2 = 18.
        int visibleLineCount = ((MainScreen.screenHeight - 60) / (GraphicsUtil.lineHeight() + 2)) +2; // 可见行数
        int startOffset;

        // Phase 0 first counts fadeTicks up to 30, which grows the black bars drawn below. Text is
        // drawn only once the count reaches 30. Phase 1 counts back down, and the call returns
        // true at zero.
        if (phase == 0) {
            // 阶段0：文本淡入 + 向上滚动
            startOffset = 0;
            if (fadeTicks >= 30) {
                g.setClip(0, 15, MainScreen.screenWidth, MainScreen.screenHeight - 60);
                g.setFont(GraphicsUtil.createFont());
                g.setColor(0xFFFFFF);

                int renderOffset = MainScreen.screenHeight - 30 - scrollOffset;
                startOffset = 0;
                // Skips lines that have already risen past the top of the band; e.g. renderOffset
                // -34 with a 16-pixel line step gives (30 + 34) / 16 = 4 skipped lines.
                if (30 - renderOffset > 0) {
                    startOffset = (30 - renderOffset) / (GraphicsUtil.lineHeight() + 2);
                }

                int endOffset = startOffset + visibleLineCount;
                if (endOffset > lines.length) endOffset = lines.length;

                for (int i = startOffset; i < endOffset; i++) {
                    // x = -1 asks drawOutlinedText to centre each line horizontally.
                    drawOutlinedText(g, lines[i], -1,
                            MainScreen.screenHeight - 30 - scrollOffset + i * (GraphicsUtil.lineHeight() + 2),
                            0xFAEE2F, 0x69024D, 20);
                }

                scrollOffset += 4; // 滚动速度4
                // The block has fully left the band once it has moved by its own height plus the
                // band height; e.g. 10 lines, step 16 and screenHeight 320 end after scrollOffset
                // passes 11 * 16 + 260 = 436.
                if (scrollOffset > (lines.length + 1) * (GraphicsUtil.lineHeight() + 2) + MainScreen.screenHeight - 60) {
                    phase = 1; // 滚动结束，开始淡出
                }
            } else {
                fadeTicks++;
            }
        } else {
            // 阶段1：淡出
            if (fadeTicks <= 0) {
                phase = 0;
                scrollOffset = 0;
                // Leaves the fields ready for the next run (fadeTicks is already 0); lines must be
                // assigned again before drawScroll is reused.
                lines = null;
                return true;
            }
            fadeTicks--;
        }

        // 绘制黑色渐隐遮罩
        GraphicsUtil.setClip(g, 0, 0, MainScreen.screenWidth, MainScreen.screenHeight);
        g.setColor(0x000000);
        // The bars are fadeTicks pixels tall at the top and bottom, reaching 30 pixels while text
        // scrolls.
        g.fillRect(0, 0, MainScreen.screenWidth, fadeTicks);
        g.fillRect(0, MainScreen.screenHeight - fadeTicks, MainScreen.screenWidth, fadeTicks);

        drawFooter(g, null, "跳过");
        return false;
    }

    /**
     * 加载文本并分页（用于滑动渐入效果）
     *
     * @param text  原始文本
     * @param width 文本显示宽度
     * @param unused1 未使用参数
     * @param unused2 未使用参数
     * @param targetColor 目标颜色
     */
    public static void loadText(String text, int width, int unused1, int unused2, int targetColor) {
        String[] textLines = wrapText(text, width);
        // Pages hold as many lines as fit in 128 pixels; e.g. lineHeight 16 gives 8. Building
        // pages here lets drawFadeText skip its own build.
        int linesPerPage = 128 / GraphicsUtil.lineHeight();
        pages = paginate(textLines, linesPerPage);
        startColor = 0;
        endColor = targetColor;
    }

    /**
     * 滑动渐入文字效果
     * 文字从黑色渐变为目标颜色，自动分页
     *
     * @return true表示所有页显示完毕
     */
    public static boolean drawFadeText(Graphics g, String text, int unused1, int y, int width, int unused2, int unused3, int targetColor) {
        // The pages are built only when none exist, so text, width and targetColor are read on the
        // first call and ignored until the last page finishes and pages is cleared.
        if (pages == null) {
            String[] textLines = wrapText(text, width);
            int linesPerPage = 128 / GraphicsUtil.lineHeight();
            pages = paginate(textLines, linesPerPage);
            startColor = 0;
            endColor = targetColor;
        }

        // Splits each colour into channels; e.g. 0xFFCC00 gives 255, 204, 0. The start colour is
        // always 0 here, so the fade begins from black.
        int sr = startColor >> 16;
        int sg = (startColor >> 8) % 256;
        int sb = startColor % 256;

        int er = endColor >> 16;
        int eg = (endColor >> 8) % 256;
        int eb = endColor % 256;

        // 计算当前过渡颜色
        g.setColor(sr + (er - sr) * 100 * colorStep / 30 / 100,
                sg + (eg - sg) * 100 * colorStep / 30 / 100,
                sb + (eb - sb) * 100 * colorStep / 30 / 100);

        // The colour set above is start + (end - start) * colorStep / 30 per channel; e.g. red 0
        // to 255 at step 15 gives 25500 * 15 / 30 / 100 = 127. Drawing is clipped to a 128-pixel
        // box at x 5.
        g.setClip(5, y, width, 128);

        // 绘制当前页的所有行
        for (int i = 0; i < pages[slideIndex].length; i++) {
            // Anchor 17 is TOP|HCENTER, so lines are centred at 5 + width / 2. The block is
            // centred vertically in the 128-pixel box; e.g. 3 lines of 16 start 64 - 24 = 40
            // pixels down.
            GraphicsUtil.drawText(g, pages[slideIndex][i], 5 + width / 2,
                    y + i * GraphicsUtil.lineHeight() + (64 - pages[slideIndex].length * GraphicsUtil.lineHeight() / 2),
                    17);
        }

        // 渐变逻辑：先淡入，淡入完成后淡出
        if (!fullyFaded) {
            // Each page fades in from step 0 to 30 and then back out to below 0. That is about 31
            // frames each way before the next page begins.
            colorStep++;
            if (colorStep > 30) {
                fullyFaded = true;
                colorStep = 30;
            }
        } else {
            colorStep--;
            if (colorStep < 0) {
                slideIndex++;
                if (slideIndex >= pages.length) {
                    fullyFaded = false;
                    colorStep = 0;
                    pages = null;
                    slideIndex = 0;
                    // When a script is running and a MainScreen selection exists, finishing the
                    // last page writes 0x63 into column 7 of that script line and clears the
                    // selection.
                    if (GameState.scriptRunning && MainScreen.selectedIndex >= 0) {
                        GameState.scriptLines[MainScreen.selectedIndex][7] = 0x63;
                        MainScreen.selectedIndex = -1;
                    }
                    return true;
                }
                // The next page starts again from black.
                fullyFaded = false;
                colorStep = 0;
            }
        }
        return false;
    }

    /**
     * 开始滚动关闭动画
     */
    public static void beginClose() {
        // Puts drawScroll straight into the fade-out phase. It returns true once fadeTicks has
        // counted down to 0.
        phase = 1;
    }

    /**
     * 绘制标题文本
     */
    public static final void drawTitle(Graphics g, String text, int color, int x, int unused, int anchor) {
        GfxUtil.resetClip(g);
        g.setFont(GraphicsUtil.createFont());
        g.setColor(color);
        // The title is always drawn at y 34, with the caller's x and anchor.
        GraphicsUtil.drawText(g, text, x, 34, anchor);
    }

    /**
     * 分页逐字显示文本（支持颜色码、自动翻页）
     * 每次调用多显示一个字符
     * 文本中的 0xRRGGBB 切换颜色，^ 恢复默认颜色
     *
     * @return 包含[0]=可用宽度, [1]=当前页高度, [2]=总高度的数组
     */
    public static int[] drawPagedLine(Graphics g, String text, int color, int x, int y, int width, int height) {
        // wrappedPages is built once per text, so later calls ignore text, width and height until
        // resetPaging clears it. colorCarry is reset so a colour from the previous text is not
        // prefixed onto the new lines.
        if (wrappedPages == null) {
            colorCarry = null;
            String[] textLines;
            int maxLines;

            // With height -1, a first wrap and pagination only count the wrapped lines (page
            // markers are not counted). The text is then wrapped again with colorCarry reset,
            // because the first wrap changed it. Pages then break only at explicit page markers.
            if (height == -1) {
                // 未指定高度：每页行数取全部换行后的行数
                String[][] tempPages = paginate(wrapText(text, width), 80 / GraphicsUtil.lineHeight());
                int totalLines = 0;
                for (int p = 0; p < tempPages.length; p++) {
                    for (int l = 0; l < tempPages[p].length; l++) {
                        totalLines++;
                    }
                }
                colorCarry = null;
                textLines = wrapText(text, width);
                maxLines = totalLines;
            } else {
                // 按可视高度分页
                textLines = wrapText(text, width);
                // Keeps at least one line per page so paginate never takes a modulo by zero; e.g.
                // height 40 and lineHeight 16 give 2 lines per page.
                maxLines = height / GraphicsUtil.lineHeight() > 0 ? height / GraphicsUtil.lineHeight() : 1;
            }

            wrappedPages = paginate(textLines, maxLines);
            pageIndex = 0;
            visibleLines = 0;
            charOffset = 0;
            // pendingRebuild comes from resetPaging(true) and reveals the whole first page at
            // once.
            if (pendingRebuild) {
                showAllLines();
            }
            pendingRebuild = false;
        }

        // The offset is taken before charOffset advances, so each frame draws the prefix reached
        // on the previous frame.
        int offset = charOffset; // 当前字符偏移
        int totalH = 0;
        for (int i = 0; i < wrappedPages.length; i++) {
            totalH += GraphicsUtil.lineHeight() * wrappedPages[i].length;
        }

        // The result holds the width, the pixel height of the current page, and the pixel height
        // of all pages together.
        int[] result = new int[]{width, GraphicsUtil.lineHeight() * wrappedPages[pageIndex].length, totalH};
        g.setFont(GraphicsUtil.createFont());
        g.setColor(color);

        // 绘制已显示的完整行
        for (int i = 0; i < wrappedPages[pageIndex].length; i++) {
            if (i < visibleLines && y + GraphicsUtil.lineHeight() * i >= y) {
                // outlined mode parses colour codes per character. Otherwise each whole line is
                // drawn in black one pixel down-right, then in the base colour.
                if (outlined) {
                    drawColoredLine(g, wrappedPages[pageIndex][i], x, y + GraphicsUtil.lineHeight() * i, color, -1);
                } else {
                    g.setColor(0);
                    GraphicsUtil.drawText(g, wrappedPages[pageIndex][i], x + 1, y + 1 + GraphicsUtil.lineHeight() * i, 20);
                    g.setColor(color);
                    GraphicsUtil.drawText(g, wrappedPages[pageIndex][i], x, y + GraphicsUtil.lineHeight() * i, 20);
                }
            }
        }

        // 逐字符显示当前正在输出的行
        if (visibleLines < wrappedPages[pageIndex].length) {
            // Draws the partly revealed line up to offset characters; nothing is drawn at offset
            // 0.
            if (offset > 0 && y + GraphicsUtil.lineHeight() * visibleLines >= y) {
                g.setColor(color);
                if (outlined) {
                    drawColoredLine(g, wrappedPages[pageIndex][visibleLines], x, y + GraphicsUtil.lineHeight() * visibleLines, color, offset);
                } else {
                    g.setColor(0);
                    GraphicsUtil.drawSubstring(g, wrappedPages[pageIndex][visibleLines], 0, offset, x + 1, y + 1 + GraphicsUtil.lineHeight() * visibleLines, 20);
                    g.setColor(color);
                    GraphicsUtil.drawSubstring(g, wrappedPages[pageIndex][visibleLines], 0, offset, x, y + GraphicsUtil.lineHeight() * visibleLines, 20);
                }
            }

            // A colour code advances by 9 ("0x", six hex digits and the next character), so the
            // code never appears half-typed; e.g. "0xFF0000A" jumps from offset 0 to 9. '^'
            // advances by 2 for the same reason.
            if (offset < wrappedPages[pageIndex][visibleLines].length()) {
                // 跳过颜色码 0xRRGGBB 与 ^ 标记
                if (wrappedPages[pageIndex][visibleLines].charAt(offset) == '0') {
                    if (offset + 1 <= wrappedPages[pageIndex][visibleLines].length() - 1) {
                        if (wrappedPages[pageIndex][visibleLines].charAt(offset + 1) == 0x78) { //x
                            charOffset += 9;
                        } else {
                            charOffset++;
                        }
                    } else {
                        charOffset++;
                    }
                } else if (wrappedPages[pageIndex][visibleLines].charAt(offset) == '^') {
                    charOffset += 2;
                } else {
                    charOffset++;
                }
            } else {
                // Once the offset reaches the line length, the line counts as fully shown and the
                // next line starts from 0.
                charOffset = 0;
                visibleLines++;
            }
        }

        return result;
    }

    /**
     * 自动换行并逐字显示文本
     * & 与 ^ 之间的文字以红色高亮
     */
    public static void drawWrapped(Graphics g, String text, int color, int x, int y, int width, int height, boolean unused) {
        // This shares wrappedPages, pageIndex and the reveal counters with drawPagedLine, so the
        // same navigation methods apply. Here the offset moves one character per call with no
        // skipping of markers.
        if (wrappedPages == null) {
            colorCarry = null;
            wrappedPages = paginate(wrapText(text, width),
                    height / GraphicsUtil.lineHeight());
            pageIndex = 0;
            visibleLines = 0;
            charOffset = 0;
            if (pendingRebuild) {
                showAllLines();
            }
            pendingRebuild = false;
        }

        int offset = charOffset;

        for (int i = 0; i < wrappedPages[pageIndex].length; i++) {
            if (i < visibleLines) {
                // Every visible line is rescanned each frame, and its '&' and '^' markers update
                // the static selection fields as it is rescanned.
                drawHighlightedLine(g, i, color, x, y + GraphicsUtil.lineHeight() * i, -1);
            }
        }

        if (visibleLines < wrappedPages[pageIndex].length) {
            if (offset > 0) {
                drawHighlightedLine(g, visibleLines, color, x, y + GraphicsUtil.lineHeight() * visibleLines, offset);
            }

            if (offset < wrappedPages[pageIndex][visibleLines].length()) {
                charOffset++;
            } else {
                charOffset = 0;
                visibleLines++;
            }
        }
    }

    /**
     * 绘制带高亮效果的文本行（支持选区）
     * & 标记选区开始，^ 标记选区结束
     */
    private static void drawHighlightedLine(Graphics g, int lineIndex, int color, int x, int y, int end) {
        // '&' and '^' are not drawn and take no width. A character turns red while a selection is
        // open at or after its start, or when a closed selection spans it. For example, in
        // "ab&cd^ef" on one line, only c and d are red: e and f fail i < endChar.
        int xOffset = 0;
        String line = wrappedPages[pageIndex][lineIndex];
        int charCount = line.length();

        // A non-negative end limits the scan to the revealed prefix of the line.
        if (end >= 0 && end < charCount) charCount = end;

        for (int i = 0; i < charCount; i++) {
            if (line.charAt(i) == '&') {
                highlighting = true;
                startChar = i;
                startLine = lineIndex;
                startPage = pageIndex;
            } else if (line.charAt(i) == '^') {
                highlighting = false;
                endChar = i;
                endLine = lineIndex;
            } else {
                int textColor = color;
                if (highlighting && (
                        (startLine == lineIndex && startPage == pageIndex && i >= startChar) ||
                                (startLine != lineIndex || startPage != pageIndex)
                ) || (
                        !highlighting && endChar != -1 && (
                                (endLine != startLine && ((lineIndex == endLine && i < endChar) ||
                                        (lineIndex == startLine && i >= startChar) ||
                                        (lineIndex < endLine && lineIndex != startLine))) ||
                                        (endLine == startLine && i < endChar && i >= startChar)
                        )
                )) {
                    textColor = 0xFF0000;
                }
                GfxUtil.resetClip(g);
                g.setFont(GraphicsUtil.createFont());
                g.setColor(textColor);
                GraphicsUtil.drawSubstring(g, line, i, 1, x + xOffset, y, 20);
                // The x position advances by each character's own measured width.
                xOffset += GraphicsUtil.measureChar(line.charAt(i));
            }
        }
    }

    /**
     * 绘制带颜色码和黑色阴影的文本行
     * 0xRRGGBB 切换文本颜色，^ 恢复默认颜色
     */
    private static void drawColoredLine(Graphics g, String text, int x, int y, int color, int end) {
        // Draws each character in black one pixel down-right, then in the current colour. "0x"
        // must be followed by six hex digits: they set the colour, and i += 7 plus the loop step
        // skips all 8 characters. A '0' not followed by 'x' is drawn as a digit.
        int xOffset = 0;
        int charCount = text.length();
        int currentColor = color;

        if (end >= 0 && end < charCount) {
            charCount = end;
        }

        for (int i = 0; i < charCount; i++) {
            if (text.charAt(i) == '0') {
                if (text.length() > i + 1 && text.charAt(i + 1) == 0x78) {//x
                    currentColor = Integer.parseInt(
                            new StringBuffer()
                                    .append(text.charAt(i + 2)).append(text.charAt(i + 3)).append(text.charAt(i + 4))
                                    .append(text.charAt(i + 5)).append(text.charAt(i + 6)).append(text.charAt(i + 7))
                                    .toString(),
                            16);
                    g.setColor(currentColor);
                    i += 7;
                    continue;
                }
            } else if (text.charAt(i) == '^') {
                // '^' restores the caller's base colour and is not drawn.
                currentColor = color;
                g.setColor(color);
                continue;
            }
            g.setColor(0);
            GraphicsUtil.drawSubstring(g, text, i, 1, x + xOffset + 1, y + 1, 20);
            g.setColor(currentColor);
            GraphicsUtil.drawSubstring(g, text, i, 1, x + xOffset, y, 20);
            xOffset += GraphicsUtil.measureChar(text.charAt(i));
        }
    }

    /**
     * 立即显示所有文本行（跳过渐显动画）
     */
    public static void showAllLines() {
        // visibleLines is a byte, so it holds page lengths up to 127. Like the other page methods,
        // this needs wrappedPages to have been built by a draw call.
        visibleLines = (byte) wrappedPages[pageIndex].length;
    }

    /**
     * 检查当前页是否已显示所有行
     */
    public static boolean allLinesShown() {
        return visibleLines >= wrappedPages[pageIndex].length;
    }

    /**
     * 切换到下一页
     * @return true表示切换成功，false表示已是最后一页
     */
    public static boolean nextPage() {
        // Moving to another page restarts the character-by-character reveal at its first line.
        if (pageIndex < wrappedPages.length - 1) {
            pageIndex++;
            charOffset = 0;
            visibleLines = 0;
            return true;
        }
        return false;
    }

    /**
     * 检查是否只有一页
     */
    public static boolean isSinglePage() {
        return wrappedPages.length <= 1;
    }

    /**
     * 切换到上一页
     */
    public static void prevPage() {
        if (pageIndex > 0) {
            pageIndex--;
            charOffset = 0;
            visibleLines = 0;
        }
    }

    /**
     * 检查是否还有下一页
     */
    public static boolean hasNextPage() {
        return pageIndex < wrappedPages.length - 1;
    }

    /**
     * 重置分页数据
     */
    public static void resetPaging(boolean revealAll) {
        // The next drawPagedLine or drawWrapped call rebuilds the pages. revealAll decides whether
        // that first page appears whole. This also hides GameContext.panelVisible.
        wrappedPages = null;
        pendingRebuild = revealAll;
        GameContext.panelVisible = false;
    }

    /**
     * 推进到下一页或完成所有页
     * 先显示当前页所有行，如果已显示完则翻页
     * @return true表示所有页已显示完毕
     */
    public static boolean advance() {
        // The first call fills in the current page and the next one turns the page. Past the last
        // page it clears the pages and returns true.
        if (allLinesShown()) {
            if (!nextPage()) {
                resetPaging(false);
                return true;
            }
        } else {
            showAllLines();
        }
        return false;
    }

    /**
     * 将文本行数组按每页指定行数分页
     * 遇到“下一页”标记时手动分页
     */
    private static String[][] paginate(String[] lines, int maxLinesPerPage) {
        // A first pass counts pages so the result can be sized, and a second pass fills them. A
        // normal line closes a page when the count reaches maxLinesPerPage or it is the last line.
        // A page-break marker closes a non-empty page and is ignored on an empty one. E.g. 5 lines
        // with max 2 give pages of 2, 2 and 1.
        int lineCount = 0;
        int pageCount = 0;

        // 第一遍：统计总页数
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].equals("\u4e0b\u4e00\u9875")) {
                if (lineCount == 0) continue;
            } else {
                lineCount++;
                if (lineCount % maxLinesPerPage != 0 && i != lines.length - 1) {
                    continue;
                }
            }
            pageCount++;
            lineCount = 0;
        }

        // There is always at least one page. wrapText never ends with a marker, so its output
        // fills every page.
        if (pageCount == 0) pageCount = 1;

        // 第二遍：实际分页填充
        Vector pageVector = new Vector();
        String[][] result = new String[pageCount][];
        int currentPage = 0;
        int currentLineCount = 0;

        for (int i = 0; i < lines.length; i++) {
            if (lines[i].equals("\u4e0b\u4e00\u9875")) {
                if (currentLineCount == 0) continue;
            } else {
                currentLineCount++;
                pageVector.addElement(lines[i]);
                if (currentLineCount % maxLinesPerPage != 0 && i != lines.length - 1) {
                    continue;
                }
            }
            result[currentPage] = new String[pageVector.size()];
            pageVector.copyInto(result[currentPage]);
            pageVector.removeAllElements();
            currentPage++;
            currentLineCount = 0;
        }

        System.gc();
        return result;
    }

    /**
     * 文本自动换行（支持颜色码、换行、制表、分页）
     * - ^: 清除颜色前缀
     * - \f: 插入分页标记
     * - \n: 显式换行
     * - \t: 转换为两个全角空格
     * - \b/\r: 删除
     * - 0xRRGGBB: 记录颜色前缀，换行后自动延续
     */
    public static final String[] wrapText(String text, int maxWidth) {
        // Repeatedly cuts the front of text: each emitted line is text up to charIndex, and
        // scanning restarts at 0 on the remainder. Whatever is left at the end becomes the last
        // line, which is empty when the text ends with '\n'.
        if (text == null) return null;
        // Raises maxWidth to at least one glyph width.
        if (maxWidth < GraphicsUtil.glyphWidth()) maxWidth = GraphicsUtil.glyphWidth();

        int lineWidth = 0;
        Vector lineVector = new Vector();
        int charIndex = 0;

        while (true) {
            if (text.length() <= charIndex) {
                lineVector.addElement(text);
                String[] result = new String[lineVector.size()];
                lineVector.copyInto(result);
                return result;
            }

            char currentChar = text.charAt(charIndex);

            // \f: 分页标记
            if (currentChar == '\f') {
                // A '\f' in mid-line first inserts '\n' before it, so the current line is emitted
                // and the marker then lands on its own.
                if (lineWidth > 0) {
                    // 行中间的分页：先在此换行
                    text = new StringBuffer(text).insert(charIndex, '\n').toString();
                    continue;
                }
                text = new StringBuffer(text).deleteCharAt(charIndex).toString();
                lineVector.addElement("\u4e0b\u4e00\u9875");
                continue;
            }

            // \n: 显式换行
            if (currentChar == '\n') {
                lineVector.addElement(text.substring(0, charIndex));
                text = text.substring(charIndex + 1);
                lineWidth = 0;
                charIndex = 0;
                if (colorCarry != null) {
                    // Each new line is prefixed with the colour code still in effect, because
                    // drawColoredLine starts every line in the base colour.
                    text = new StringBuffer(text).insert(0, colorCarry).toString();
                }
                continue;
            }

            // \r、\b: 删除字符
            if (currentChar == '\r' || currentChar == '\b') {
                // The character is removed without advancing, so the next character moves into
                // this index.
                text = new StringBuffer(text).deleteCharAt(charIndex).toString();
                continue;
            }

            // \t: 制表符 -> 全角空格
            if (currentChar == '\t') {
                StringBuffer sb = new StringBuffer(text);
                sb.deleteCharAt(charIndex);
                // Each tab becomes two ideographic spaces (U+3000), which are then measured like
                // any other character.
                sb.insert(charIndex, "\u3000\u3000");
                text = sb.toString();
                continue;
            }

            // 自动换行检测
            if (lineWidth + GraphicsUtil.measureChar(currentChar) > maxWidth) {
                lineVector.addElement(text.substring(0, charIndex));
                text = text.substring(charIndex);
                lineWidth = 0;
                charIndex = 0;
                if (colorCarry != null) {
                    text = new StringBuffer(text).insert(0, colorCarry).toString();
                }
                continue;
            }

            // ^: 清除颜色前缀
            if (currentChar == '^') {
                // '^' stays in the text for drawColoredLine but adds no width, and it stops the
                // colour carry.
                colorCarry = null;
                charIndex++;
                continue;
            }

            // 0xRRGGBB 颜色码：记录为颜色前缀
            if (currentChar == '0') {
                // "0x" plus six characters becomes the carried colour and is skipped with no
                // width. This reads charIndex + 2 to + 7, so those six characters must exist. A
                // '0' not followed by 'x' is measured as a digit.
                if (charIndex + 1 <= text.length() - 1) {
                    if (text.charAt(charIndex + 1) == 0x78) {//x
                        colorCarry = new StringBuffer("0x")
                                .append(text.charAt(charIndex + 2)).append(text.charAt(charIndex + 3))
                                .append(text.charAt(charIndex + 4)).append(text.charAt(charIndex + 5))
                                .append(text.charAt(charIndex + 6)).append(text.charAt(charIndex + 7))
                                .toString();
                        charIndex += 8;
                        continue;
                    }
                    lineWidth += GraphicsUtil.measureChar(currentChar);
                    charIndex++;
                    continue;
                } else {
                    lineWidth += GraphicsUtil.measureChar(currentChar);
                    charIndex++;
                }
            } else {
                lineWidth += GraphicsUtil.measureChar(currentChar);
                charIndex++;
            }
        }
    }

    // ========== 文本工具方法 ==========
    /**
     * 绘制带描边效果的文字（4方向偏移描边）
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int textColor, int outlineColor, int align) {
        // x = -1 centres the text on the screen. A negative outlineColor skips the four one-pixel
        // outline copies.
        if (x == -1) {
            x = (MainScreen.screenWidth - GraphicsUtil.measureText(text)) / 2;
        }
        g.setFont(GraphicsUtil.createFont());
        g.setClip(0, 0, MainScreen.screenWidth, MainScreen.screenHeight);
        if (outlineColor >= 0) {
            g.setColor(outlineColor);
            GraphicsUtil.drawText(g, text, x + 1, y, align);
            GraphicsUtil.drawText(g, text, x - 1, y, align);
            GraphicsUtil.drawText(g, text, x, y + 1, align);
            GraphicsUtil.drawText(g, text, x, y - 1, align);
        }
        g.setColor(textColor);
        GraphicsUtil.drawText(g, text, x, y, align);
    }

    /**
     * 绘制三色渐变文字（从黄色到橙色）
     */
    public static void drawLayeredText(Graphics g, String text, int x, int y, int unused1, int unused2, int unused3, int unused4) {
        // Draws the text three times, each clipped to one horizontal third with green at 0xD1,
        // 0x92 and 0x53 over full red. For height > 0, (height - height / 3) / height is 0, so
        // each band is height / 3 + 1 tall; e.g. height 15 gives bands at +0, +5 and +10, each 6
        // tall.
        int width = GraphicsUtil.measureText(text);
        int height = GraphicsUtil.baseHeight();

        for (byte i = 0; i < 3; i++) {
            GraphicsUtil.setColorRgb(g, 0xFF, 0xD1 - i * 0x3F, 0x00);
            GraphicsUtil.setClip(g, x, y + i * height / 3, width, height / 3 + (height - height / 3) / height + 1);
            GraphicsUtil.drawText(g, text, x, y, 0);
        }
    }

    /**
     * 绘制带黑色描边的文字（4方向偏移1像素）
     */
    public static void drawShadowedText(Graphics g, String text, int x, int y, int color, int unused1, int unused2) {
        // x = -1 computes a centred left edge from the text width. The copies are then drawn with
        // anchor 17, TOP|HCENTER.
        if (x == -1) {
            x = (MainScreen.screenWidth - GraphicsUtil.measureText(text)) / 2;
        }
        g.setFont(GraphicsUtil.createFont());

        // 黑色描边
        g.setColor(0x000000);
        GraphicsUtil.drawText(g, text, x + 1, y, 17);
        GraphicsUtil.drawText(g, text, x - 1, y, 17);
        GraphicsUtil.drawText(g, text, x, y + 1, 17);
        GraphicsUtil.drawText(g, text, x, y - 1, 17);

        // 目标颜色文字
        g.setColor(color);
        GraphicsUtil.drawText(g, text, x, y, 17);
    }

    /**
     * 绘制描边效果的晕边文字
     */
    public static void drawHaloText(Graphics g, String text, int x, int y, int color, int outlineColor, int unused) {
        // This matches drawOutlinedText with anchor 20 (TOP|LEFT) and no centring.
        g.setFont(GraphicsUtil.createFont());
        g.setClip(0, 0, MainScreen.screenWidth, MainScreen.screenHeight);
        if (outlineColor >= 0) {
            g.setColor(outlineColor);
            GraphicsUtil.drawText(g, text, x + 1, y, 20);
            GraphicsUtil.drawText(g, text, x - 1, y, 20);
            GraphicsUtil.drawText(g, text, x, y + 1, 20);
            GraphicsUtil.drawText(g, text, x, y - 1, 20);
        }
        g.setColor(color);
        GraphicsUtil.drawText(g, text, x, y, 20);
    }

    /**
     * 用黑色在多个偏移位置绘制文字
     */
    public static void drawFramedText(Graphics g, String text, int x, int y, int unused1, int unused2, int unused3) {
        // Draws only black copies, at one-pixel horizontal and vertical offsets around (x, y).
        // Anchor 0 places them top-left.
        GraphicsUtil.setColor(g, 0);
        for (byte i = 0; i <= 1; i++) {
            GraphicsUtil.drawText(g, text, x + 1 - i, y + i, 0);
            GraphicsUtil.drawText(g, text, x - 1 + i, y - i, 0);
            GraphicsUtil.drawText(g, text, x - i, y + 1 - i, 0);
            GraphicsUtil.drawText(g, text, x + i, y - 1 + i, 0);
        }
    }

    /**
     * 绘制底部栏（左下角文字 + 右下角文字）
     */
    public static void drawFooter(Graphics g, String leftText, String rightText) {
        // Both labels sit one line height above the bottom edge. The left one is optional, and the
        // right one ends 2 pixels from the right edge.
        if (leftText != null) {
            drawOutlinedText(g, leftText, 3,
                    MainScreen.screenHeight - GraphicsUtil.lineHeight(),
                    0xEDFFA4, 0x611700, 20);
        }
        drawOutlinedText(g, rightText,
                MainScreen.screenWidth - GraphicsUtil.measureText(rightText) - 2,
                MainScreen.screenHeight - GraphicsUtil.lineHeight(),
                0xEDFFA4, 0x611700, 20);
    }

    // ========== 列表菜单翻页 ==========

    /** 列表菜单当前页索引 */
    private static int listPage = 0;
    /** 列表菜单总页数 */
    private static int listPageCount;

    /**
     * 绘制列表页面（自动分页显示列表项）
     */
    public static void drawListPage(Graphics g, String[] items, int x, int unused1, int height, Image unused2, Image unused3) {
        // Items start at y 39, one line plus 2 pixels apart; e.g. height 320 and lineHeight 14
        // give 281 / 16 - 1 = 16 items per page. height must leave at least one item, or the
        // modulo below divides by zero.
        int itemsPerPage = (height - 39) / (GraphicsUtil.lineHeight() + 2) - 1;
        // Rounds the page count up; e.g. 35 items at 16 per page give 3 pages. The last page shows
        // 35 - 32 = 3 items.
        listPageCount = (items.length % itemsPerPage == 0) ? items.length / itemsPerPage : items.length / itemsPerPage + 1;

        int displayCount = ((listPage + 1) * itemsPerPage >= items.length)
                ? items.length - itemsPerPage * listPage
                : itemsPerPage;

        GfxUtil.clearScreen(g, 0);
        GraphicsUtil.applyFont(g, GraphicsUtil.createFont());

        for (int i = 0; i < displayCount; i++) {
            g.setColor(0xFFE129);
            GraphicsUtil.drawText(g, items[i + listPage * itemsPerPage],
                    x, 39 + i * (GraphicsUtil.lineHeight() + 2), 17);
        }

        // The left footer shows the 1-based page number over the page count.
        drawFooter(g, listPage + 1 + "/" + listPageCount, "\u8fd4\u56de");
    }

    /**
     * 切换到列表上一页
     */
    public static void prevListPage() {
        if (listPage > 0) {
            listPage--;
        }
    }

    /**
     * 切换到列表下一页
     */
    public static void nextListPage() {
        // This uses the page count from the most recent drawListPage call.
        if (listPage < listPageCount - 1) {
            listPage++;
        }
    }

    /**
     * 重置列表页码为0（回到第一页）
     */
    public static void resetListPage() {
        // listPage persists across calls, so call this before showing a different list.
        listPage = 0;
    }

    // ========== 字符串分割工具 ==========
    /**
     * 按指定分隔字符串分割文本
     */
    public static final String[] splitByString(String text, String delimiter) {
        // Scans one character at a time. A match emits the piece before it and jumps past the
        // delimiter, and the rest is emitted once fewer characters than the delimiter remain. E.g.
        // "a,b," split on "," gives "a", "b", "". The delimiter must be non-empty, or the scan
        // never advances.
        Vector vector = new Vector();
        int startIndex = 0;
        int currentPos = 0;
        int textLen = text.length();

        while (currentPos <= textLen) {
            if (currentPos + delimiter.length() > textLen) {
                vector.addElement(text.substring(startIndex));
                break;
            } else if (text.substring(currentPos, currentPos + delimiter.length()).equals(delimiter)) {
                vector.addElement(text.substring(startIndex, currentPos));
                startIndex = currentPos + delimiter.length();
                currentPos = startIndex;
            } else {
                currentPos++;
            }
        }

        String[] result = new String[vector.size()];
        vector.copyInto(result);
        return result;
    }

    /**
     * 按固定宽度分割文本
     */
    public static final String[] splitByWidth(String text, int width) {
        // Emits chunks of width characters, and a final shorter chunk if any remain. E.g.
        // "abcdefg" with width 3 gives "abc", "def", "g", while "abcdef" gives just two chunks.
        // width must be positive for the loop to advance.
        Vector vector = new Vector();
        int start = 0;
        int end = 0;
        int textLen = text.length();

        while (end <= textLen) {
            if (end - start >= width) {
                vector.addElement(text.substring(start, end));
                start = end;
            } else {
                end += width;
            }
            if (end > textLen && start < textLen) {
                vector.addElement(text.substring(start, textLen));
            }
        }

        String[] result = new String[vector.size()];
        vector.copyInto(result);
        return result;
    }
}
