/*
 * Runs the score upload dialog and the online ranking table. start() resets paging, sets the
 * shared static state to 0 and marks the screen running, but only when it is enabled and the
 * platform is 2. update() is then called each frame and draws the panel for the current state,
 * moving between states on key presses. handleEvent takes results from the ScreenController and
 * moves state on, or fills the ranking rows that drawRanking() later draws and scrolls. Both
 * start() and the instance methods read and write the static state and running fields.
 */
package main;

import unnamed.BaseCanvas;
import unnamed.PlayerStats;
import unnamed.GameFlow;
import unnamed.GfxUtil;
import unnamed.GraphicsUtil;
import unnamed.ScreenController;
import unnamed.TextPager;

public final class ScoreScreen
{
    /**
     * Built in the constructor with this screen passed in. Upload, state and community requests go
     * through it, and its view supplies the stored best score read in state 9.
     */
    private ScreenController view;
    public static boolean enabled = true;
    /**
     * Static so that start() can reset it without an instance. Pairs 0/1 (prompt), 2/3 (success),
     * 4/5 (failure) and 7/8 (below best) each spend their even value on one drawing frame and then
     * advance, so keys are read only in the odd value. State 6 waits, 9 reads the best score, 10
     * compares it and 11 submits.
     */
    private static int state = 0;
    /**
     * Makes update() return true for exactly one frame after the user leaves, even though running
     * is already false.
     */
    private boolean exitPending = false;
    private String rules = "战斗力评分等同于积分，属性越高战斗力评分越高\n";
    private String[][] rankings;
    /**
     * -1 means no reply yet, 0 means the request failed and 1 means an empty list. drawRanking
     * resets it to -1 when leaving.
     */
    private int rankStatus = -1;
    /**
     * Starts at 11 slots and is reallocated in handleEvent to the number of split pieces, together
     * with highlight.
     */
    private int[] scrollOffsets = new int[11];
    /**
     * One direction flag is shared by every scrolling row, so all marked names turn around
     * together when any of them reaches its limit.
     */
    private boolean scrollLeft = true;
    private boolean[] highlight = new boolean[11];
    static boolean running = false;
    /**
     * Stays at -1 when the controller has no view. Only a positive value lets state 9 move on.
     */
    private int highScore = 0;

    public ScoreScreen()
    {
        this.view = new ScreenController(cMIDlet.instance, cMIDlet.canvas.display, cMIDlet.canvas, this, 240, 320, -6, -7, 104, 117, "");
    }

    public final boolean update()
    {
        if (running)
        {
            GfxUtil.clearScreen(GameState.graphics, 536648);
            // The subtraction binds before the shift. At height 320 the panel is 200 high and
            // starts at (320-200)>>1 = 60. At height 208 it is 168 high and starts at 20.
            int layoutHeight = MainScreen.screenHeight > 220 ? 200 : MainScreen.screenHeight - 40;
            switch (state)
            {
                case 0:
                case 1:
                {
                    StringBuffer promptBuilder = new StringBuffer();
                    promptBuilder.append("积分获得条件：\n");
                    promptBuilder.append(this.rules);
                    promptBuilder.append("您目前获得的积分：");
                    promptBuilder.append(PlayerStats.getTotalPower());
                    promptBuilder.append("分。\n上传积分即可保存至社区并与其他QQ玩家分享。");
                    drawMessage(promptBuilder.toString(), MainScreen.screenWidth, layoutHeight, MainScreen.screenHeight - layoutHeight >> 1);
                    // The footer and key handling appear only once every line has been revealed
                    // and the last page is showing.
                    if (TextPager.allLinesShown() && !TextPager.hasNextPage())
                    {
                        TextPager.drawFooter(GameState.graphics, "免费上传", "取消");
                        if (state == 1)
                        {
                            if (MainScreen.isKeyHeld(32768))
                            {
                                state = 6;
                                // Hands the current total power to the controller. State 6 then
                                // shows a waiting text until handleEvent reports the outcome.
                                this.view.showMessage(PlayerStats.getTotalPower(), "", 0, 0, "", "", "");
                                TextPager.resetPaging(false);
                            }
                            else if (MainScreen.isKeyHeld(65536))
                            {
                                this.exitPending = true;
                                running = false;
                                TextPager.resetPaging(false);
                            }
                        }
                        else
                        {
                            state++;
                        }
                    }
                    break;
                }
                case 2:
                case 3:
                {
                    drawMessage(new StringBuffer("恭喜积分上传成功，您的当前最高分为：").append(PlayerStats.getTotalPower()).toString(), MainScreen.screenWidth, layoutHeight, MainScreen.screenHeight - layoutHeight >> 1);
                    if (TextPager.allLinesShown() && !TextPager.hasNextPage())
                    {
                        TextPager.drawFooter(GameState.graphics, "QQ社区", "返回游戏");
                        if (state == 3)
                        {
                            if (MainScreen.isKeyHeld(32768))
                            {
                                this.openCommunity();
                            }
                            else if (MainScreen.isKeyHeld(65536))
                            {
                                this.exitPending = true;
                                running = false;
                                TextPager.resetPaging(false);
                            }
                        }
                        else
                        {
                            state++;
                        }
                    }
                    break;
                }
                case 4:
                case 5:
                    drawMessage("积分上传失败请重试。", MainScreen.screenWidth, layoutHeight, MainScreen.screenHeight - layoutHeight >> 1);
                    if (TextPager.allLinesShown() && !TextPager.hasNextPage())
                    {
                        TextPager.drawFooter(GameState.graphics, "确定", "返回游戏");
                        if (state == 5)
                        {
                            if (MainScreen.isKeyHeld(32768))
                            {
                                state = 0;
                                TextPager.resetPaging(false);
                            }
                            else if (MainScreen.isKeyHeld(65536))
                            {
                                this.exitPending = true;
                                running = false;
                                TextPager.resetPaging(false);
                            }
                        }
                        else
                        {
                            state++;
                        }
                    }
                    break;
                case 6:
                    // Nothing here leaves state 6. Only handleEvent can move it on.
                    TextPager.drawOutlinedText(GameState.graphics, "积分上传中……", -1, MainScreen.screenHeight - GraphicsUtil.baseHeight() >> 1, 9387303, 16769194, 20);
                    break;
                case 7:
                case 8:
                {
                    drawMessage(new StringBuffer("当前积分低于以往最高分，积分上传失败，您的当前最高积分为").append(this.highScore).toString(), MainScreen.screenWidth, layoutHeight, MainScreen.screenHeight - layoutHeight >> 1);
                    if (TextPager.allLinesShown() && !TextPager.hasNextPage())
                    {
                        TextPager.drawFooter(GameState.graphics, "QQ社区", "返回游戏");
                        if (state == 8)
                        {
                            if (MainScreen.isKeyHeld(32768))
                            {
                                this.openCommunity();
                            }
                            else if (MainScreen.isKeyHeld(65536))
                            {
                                // This exit does not set exitPending, so update() returns false in
                                // this frame. It also clears key state, which the other exits
                                // leave untouched.
                                running = false;
                                TextPager.resetPaging(false);
                                MainScreen.clearKeyState(0);
                            }
                        }
                        else
                        {
                            state++;
                        }
                    }
                    break;
                }
                case 9:
                {
                    // Polled every frame. The state stays at 9 until the view reports a positive
                    // score.
                    this.highScore = this.view.getView() != null ? this.view.getView().score : -1;
                    if (this.highScore > 0)
                    {
                        TextPager.resetPaging(false);
                        state = 10;
                    }
                    break;
                }
                case 10:
                    // A best score above the current power leads to the below-best screen (7).
                    // Otherwise the second test always holds and the success screen (2) follows.
                    if (this.highScore > PlayerStats.getTotalPower())
                    {
                        state = 7;
                    }
                    else if (this.highScore <= PlayerStats.getTotalPower())
                    {
                        state = 2;
                    }
                    break;
                case 11:
                    // Draws the waiting text once, asks the controller for state 1001 and then
                    // waits in state 6 for the reply.
                    drawMessage("积分上传中....", MainScreen.screenWidth, layoutHeight, MainScreen.screenHeight - layoutHeight >> 1);
                    state = 6;
                    this.view.setState(1001);
                    break;
                default:
                    break;
            }
            if (this.exitPending)
            {
                this.exitPending = false;
                return true;
            }
        }
        // True while the dialog is active. It is also true for the single exit frame handled
        // above.
        return running;
    }

    public final void openCommunity()
    {
        // Shared by the success screen, the below-best screen and the ranking table.
        this.view.refresh(1, 10);
    }

    public final void handleEvent(int eventCode, GameFlow eventData)
    {
        // In all three handled events a code of 0 is treated as success.
        int statusCode = eventData.getCode();
        switch (eventCode)
        {
            // Event 3 on success queues the submit step (11). Any other code shows the failure
            // screen.
            case 3:
                if (statusCode == 0)
                {
                    state = 11;
                }
                else
                {
                    state = 4;
                }
                break;
            // Event 7 on success goes on to read the stored best score (9).
            case 7:
                if (statusCode == 0)
                {
                    state = 9;
                }
                else
                {
                    state = 4;
                }
                break;
            case 12:
            {
                String rankingPayload;
                // The payload is split on "|#|" and the last piece is dropped. Each kept piece is
                // split on "|" into score and nickname. For example, "100|Tom|#|90|Ann|#|" gives
                // three pieces and two rows. The flag and offset arrays keep the full piece count,
                // so indexes 1 to rankings.length are valid.
                if (statusCode == 0 && (rankingPayload = eventData.getData()) != null && rankingPayload.length() > 1)
                {
                    String[] rankingRows = TextPager.splitByString(rankingPayload, "|#|");
                    // rows are drawn from 1 up to the ranking's length
                    this.highlight = new boolean[rankingRows.length];
                    this.scrollOffsets = new int[rankingRows.length];
                    this.rankings = new String[rankingRows.length - 1][2];
                    for (int rowIndex = 0; rowIndex < rankingRows.length - 1; ++rowIndex)
                    {
                        this.rankings[rowIndex] = TextPager.splitByString(rankingRows[rowIndex], "|");
                    }
                }
                else if (statusCode == 0)
                {
                    // A success with an empty or one-character payload means the list has no
                    // users.
                    this.rankStatus = 1;
                }
                else
                {
                    this.rankStatus = 0;
                }
            }
            default:
                break;
        }
    }

    public final void openRanking()
    {
        // Requests controller state 2005 and switches the game to mode 24. The ranking reply later
        // arrives as event 12.
        this.view.setState(2005);
        GameState.gameMode = 24;
    }

    public final void drawRanking()
    {
        GfxUtil.clearScreen(GameState.graphics, 0);
        BaseCanvas.drawGradientStrip(GameState.graphics, 0, 0, MainScreen.screenWidth, 30, new int[] {2059, 16769194, 9387303});
        TextPager.drawOutlinedText(GameState.graphics, "积分榜单", -1, 30 - GraphicsUtil.baseHeight() >> 1, 16777098, 6493184, 20);
        TextPager.drawFooter(GameState.graphics, "QQ社区", "返回");
        // Leaves 30 pixels for the title strip and 25 for the footer. At height 320 the table area
        // is 265 pixels.
        int tableAreaHeight = MainScreen.screenHeight - 30 - 25;
        BaseCanvas.drawGradientStrip(GameState.graphics, 0, 30, MainScreen.screenWidth, tableAreaHeight, new int[] {4278645, 14416364, 10542272});
        TextPager.drawTitle(GameState.graphics, "排名", 10158080, 4, 34, 20);
        TextPager.drawTitle(GameState.graphics, "分数", 10158080, MainScreen.screenWidth >> 1, 34, 24);
        TextPager.drawTitle(GameState.graphics, "QQ昵称", 10158080, (MainScreen.screenWidth >> 1) + (MainScreen.screenWidth / 2 - GraphicsUtil.measureText("QQ昵称") >> 1), 34, 20);
        if (this.rankings != null)
        {
            int rowHeight = GraphicsUtil.baseHeight() + 2;
            // One row is reserved for the column titles. With a base height of 16, rows are 18
            // high and 265/18 - 1 = 13 rows fit.
            int maxVisibleRows = tableAreaHeight / rowHeight - 1;
            int rowsToDraw = rankings.length < maxVisibleRows ? rankings.length : maxVisibleRows;
            // Vertical rule just after the rank column, running down to the bottom of the last
            // drawn row.
            GfxUtil.drawLine(GameState.graphics, 4 + GraphicsUtil.measureText("排名") + 2, 34, 4 + GraphicsUtil.measureText("排名") + 2, 34 + (rowsToDraw + 1) * rowHeight, 14109);

            for (int rowIdx = 1; rowIdx <= rowsToDraw; ++rowIdx)
            {
                GfxUtil.drawLine(GameState.graphics, 4, 34 + rowIdx * rowHeight, MainScreen.screenWidth - 4, 34 + rowIdx * rowHeight, 14109);
                GameState.graphics.setColor(0);
                GameState.graphics.drawString(new StringBuffer(String.valueOf(rowIdx)).append(".").toString(), 4 + GraphicsUtil.measureText("排名"), 35 + rowIdx * rowHeight, 24);
                GameState.graphics.drawString(rankings[rowIdx - 1][0], MainScreen.screenWidth >> 1, 35 + rowIdx * rowHeight, 24);
                // Marks a row for scrolling when its centred nickname would start left of x = 144.
                // On a 240-wide screen, 120 + ((120 - w) >> 1) < 144 holds for names wider than 72
                // pixels. Once set, a flag stays set until handleEvent reallocates the arrays.
                if ((MainScreen.screenWidth >> 1) + (MainScreen.screenWidth / 2 - GraphicsUtil.measureText(rankings[rowIdx - 1][1]) >> 1) < 144)
                {
                    this.highlight[rowIdx] = true;
                }
                // The nickname is drawn inside a 90-pixel window that starts 110 pixels from the
                // right edge. This hides the parts moved out by the scroll offset.
                GameState.graphics.setClip(MainScreen.screenWidth - 110, 35 + rowIdx * rowHeight, 90, rowHeight);
                GameState.graphics.drawString(rankings[rowIdx - 1][1], (MainScreen.screenWidth >> 1) + (MainScreen.screenWidth / 2 - GraphicsUtil.measureText(rankings[rowIdx - 1][1]) >> 1) + (this.highlight[rowIdx] ? this.scrollOffsets[rowIdx] : 0), 35 + rowIdx * rowHeight, 20);
                if (this.highlight[rowIdx])
                {
                    // The offset moves one pixel per frame and turns around past minus or plus
                    // half the name's width.
                    if (this.scrollLeft)
                    {
                        --this.scrollOffsets[rowIdx];
                        if (this.scrollOffsets[rowIdx] < -(GraphicsUtil.measureText(rankings[rowIdx - 1][1]) >> 1))
                        {
                            this.scrollLeft = false;
                        }
                    }
                    else
                    {
                        ++this.scrollOffsets[rowIdx];
                        if (this.scrollOffsets[rowIdx] > GraphicsUtil.measureText(rankings[rowIdx - 1][1]) >> 1)
                        {
                            this.scrollLeft = true;
                        }
                    }
                }
            }
        }
        else
        {
            String promptMessage = "";
            // A missing reply and a failed request show the same waiting text.
            if (this.rankStatus == -1)
            {
                promptMessage = "更新中请稍候……";
            }
            else if (this.rankStatus == 0)
            {
                promptMessage = "更新中请稍候……";
            }
            else if (this.rankStatus == 1)
            {
                promptMessage = "积分榜单暂无用户信息";
            }
            TextPager.drawOutlinedText(GameState.graphics, promptMessage, -1, MainScreen.screenHeight - GraphicsUtil.baseHeight() >> 1, 9387303, 16769194, 20);
        }

        // The first key records that the community was opened from the table. The second frees the
        // rows, resets the reply status and returns to mode 5.
        if (MainScreen.isKeyHeld(32768))
        {
            GameState.communityOpen = true;
            this.openCommunity();
        }
        else if (MainScreen.isKeyHeld(65536))
        {
            this.rankings = null;
            System.gc();
            this.rankStatus = -1;
            GameState.gameMode = 5;
        }
    }

    public static void start()
    {
        // Returns silently when the screen is disabled or the platform is not 2, leaving running
        // unchanged.
        if (!ScoreScreen.enabled)
        {
            return;
        }
        if (GameState.platform != 2)
        {
            return;
        }
        TextPager.resetPaging(false);
        ScoreScreen.state = 0;
        ScoreScreen.running = true;
    }

    private static void drawMessage(String message, int panelWidth, int panelHeight, int panelY)
    {
        // Draws a half-transparent black panel centred horizontally. The wrapped text is inset by
        // one glyph width and 6 pixels from the top.
        GfxUtil.fillAlphaRect(GameState.graphics, MainScreen.screenWidth - panelWidth >> 1, panelY, panelWidth, panelHeight, 0x7F000000);
        TextPager.drawWrapped(GameState.graphics, message, 15597476, MainScreen.screenWidth - (panelWidth - 2 - GraphicsUtil.glyphWidth()) + 4 >> 1, panelY + 6, panelWidth - GraphicsUtil.glyphWidth(), panelHeight - 8, false);

        // Key masks 51488 and 1028 first reveal all lines of the current page. Once everything is
        // shown, they turn to the next or previous page.
        if (MainScreen.isKeyHeld(51488))
        {
            if (TextPager.allLinesShown())
            {
                TextPager.nextPage();
            }
            else
            {
                TextPager.showAllLines();
            }
        }
        else if (MainScreen.isKeyHeld(1028))
        {
            if (TextPager.allLinesShown())
            {
                TextPager.prevPage();
            }
            else
            {
                TextPager.showAllLines();
            }
        }
    }
}
