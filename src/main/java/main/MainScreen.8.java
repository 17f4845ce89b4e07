package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GfxUtil;
import unnamed.GraphicsUtil;
import unnamed.GraphicsUtil2;
import unnamed.HeroBag;
import unnamed.ItemData;
import unnamed.PanelRenderer;
import unnamed.ShopMenu;
import unnamed.TaskTable;
import unnamed.TextPager;
import unnamed.TouchControls;

public final class MainScreen extends GameState {
    public static int screenWidth;
    public static int screenHeight;
    private static ScoreScreen scoreScreen;
    private static int dialogState;
    public static int menuSelection;
    public static int panelWidth;
    public static int panelHeight;
    public static boolean exitRequested;
    public static int cursorPos;
    private static int[] elementWeights;
    private static int animTimer;
    private static int slideHeight;
    private static int anchorY;
    private static int boxWidth;
    private static int boxHeight;
    private static boolean boxReady;
    public static FloatTextEffects dataPanel;
    static int currentStage;
    private static int[] cachedItems;
    private static byte menuPage;
    public static Image[] icons;
    public static Image[] buttonImages;

    private static void renderTaskPanel() {
        int width;
        int height;
        if(screenWidth > 176 && screenHeight > 208) {
            width = 176;
            height = 208;
        } else {
            width = screenWidth;
            height = screenHeight;
        }

        int x = screenWidth - width >> 1;
        int y = 25 + (screenHeight - height) >> 1;
        boolean animating = false;
        if(panelHeight < height) {
            panelHeight += 60;
            if(panelHeight > height) {
                panelHeight = height;
            }

            animating = true;
        }

        if(panelWidth < width) {
            panelWidth += 50;
            if(panelWidth > width) {
                panelWidth = width;
            }

            animating = true;
        }

        PanelRenderer.drawPanel(graphics, ShopMenu.menuImages[0], x, y, panelWidth, panelHeight - 20);
        if(animating) {
            return;
        }

        GfxUtil.drawImage(graphics, ShopMenu.menuImages[3], screenWidth - ShopMenu.menuImages[3].getWidth() >> 1, y - 20 + 5);
        GfxUtil.drawImage(graphics, icons[4], (screenWidth - ShopMenu.menuImages[3].getWidth() >> 1) - icons[4].getWidth() + 2, y - 20 + 5);
        GfxUtil.drawImageTransformed(graphics, icons[4], (screenWidth - ShopMenu.menuImages[3].getWidth() >> 1) + ShopMenu.menuImages[3].getWidth() - 2, y - 20 + 5, 1);

        GfxUtil.drawRegion(graphics, ShopMenu.menuImages[1], (screenWidth - ShopMenu.menuImages[1].getWidth() >> 1), y - 18 + (ShopMenu.menuImages[3].getHeight() - ShopMenu.menuImages[1].getHeight() / 6 >> 1) + 5, ShopMenu.menuImages[1].getWidth(), ShopMenu.menuImages[1].getHeight() / 8, 0, 51);
        GfxUtil.fillRect(graphics, x + 16, y + 16, panelWidth - 32, panelHeight - 128, 8959156);
        for(int row = 0 + cursorPos; row < 3 + cursorPos; ++row) {
            GfxUtil.fillRect(graphics, x + 16 + 20 + 2, y + 16 + 3 + row * 26 - cursorPos * 26, panelWidth - 32 - 45, 20, cursorPos + menuSelection == row?131338:9077924);
            if(row < TaskTable.getActiveCount()) {
                GraphicsUtil2.drawOutlinedString(graphics, TaskTable.getTaskTitle(TaskTable.getTaskId(TaskTable.getActiveTaskId(row))) + (TaskTable.isTaskComplete((byte)TaskTable.getActiveTaskId(row))?"<完成>":""), x + 16 + 20 + 2 + 3, y + 16 + 3 + row * 26 - cursorPos * 26 + 3, '\uffff', 0, 0);
            } else {
                GraphicsUtil2.drawOutlinedString(graphics, "无任务", x + 16 + 20 + 2 + 3, y + 16 + 3 + row * 26 - cursorPos * 26 + 3, 16711680, 0, 0);
            }
        }

        PanelRenderer.drawPanel(graphics, ShopMenu.menuImages[2], x + 12, y + 16 + panelHeight - 128, panelWidth - 24, panelHeight - 16 - (panelHeight - 128) - 30);
        if(cursorPos + menuSelection < TaskTable.getActiveCount()) {
            TextPager.drawPagedLine(graphics, TaskTable.getTaskText(TaskTable.getTaskId(TaskTable.getActiveTaskId(cursorPos + menuSelection))) + TaskTable.buildProgressText(TaskTable.getActiveTaskId(cursorPos + menuSelection)) + TaskTable.buildRewardText(TaskTable.getTaskId(TaskTable.getActiveTaskId(cursorPos + menuSelection))), 16777215, x + 12 + 15, y + 16 + panelHeight - 128 + 10, panelWidth - 24 - 30, panelHeight - 16 - (panelHeight - 128) - 20 - 10 - 20);
            if(!TextPager.isSinglePage() && TextPager.allLinesShown() && PanelRenderer.isKeyDown(13) && !TextPager.nextPage()) {
                TextPager.resetPaging(false);
            }
        }

        GfxUtil.drawImageTransformed(graphics, buttonImages[0], x - 5, y + panelHeight - buttonImages[0].getHeight() - 15, 1);
        GfxUtil.fillRect(graphics, x - 5 + buttonImages[0].getWidth(), y + panelHeight - buttonImages[0].getHeight() + 2 - 15, 80, 19, 484796);
        GfxUtil.fillRect(graphics, x - 5 + buttonImages[0].getWidth() + 1, y + panelHeight - buttonImages[0].getHeight() + 2 + 2 - 15, 78, 9, 8959156);
        GfxUtil.fillRect(graphics, x - 5 + buttonImages[0].getWidth() + 1, y + panelHeight - buttonImages[0].getHeight() + 2 + 2 + 9 - 15, 78, 6, 9077924);
        GfxUtil.drawImage(graphics, buttonImages[0], x - 5 + buttonImages[0].getWidth() + 80, y + panelHeight - buttonImages[0].getHeight() - 15);
        TextPager.drawOutlinedText(graphics, "确定", x - 5 + (buttonImages[0].getWidth() - (GraphicsUtil.glyphWidth() << 1) >> 1), y + panelHeight - buttonImages[0].getHeight() + (buttonImages[0].getHeight() - GraphicsUtil.baseHeight() >> 1) - 15, 16777215, 0, 0);
        TextPager.drawOutlinedText(graphics, "返回", x - 5 + buttonImages[0].getWidth() + 80 + (buttonImages[0].getWidth() - (GraphicsUtil.glyphWidth() << 1) >> 1), y + panelHeight - buttonImages[0].getHeight() + (buttonImages[0].getHeight() - GraphicsUtil.baseHeight() >> 1) - 15, 16777215, 0, 0);
        String goldText = "金币:" + HeroBag.getCount();
        TextPager.drawOutlinedText(graphics, goldText, x - 5 + buttonImages[0].getWidth() + 40, y + panelHeight - buttonImages[0].getHeight() + 2 - 15, 16777165, 0, 17);
        // leftover scroll bar check; its result is not used
        if((height - 2) / (TaskTable.getActiveCount() - 3 <= 0?1:TaskTable.getActiveCount() - 3 + 1) >= 1 && TaskTable.getActiveCount() - 3 > 0) {
            TaskTable.getActiveCount();
        }

        for(int row = 0 + cursorPos; row < 3 + cursorPos; ++row) {
            if(TouchControls.isPendingAt(x + 16 + 20 + 2, y + 16 + 3 + row * 26 - cursorPos * 26, panelWidth - 32 - 45, 20)) {
                if(menuSelection != row - cursorPos) {
                    menuSelection = row - cursorPos;
                    TextPager.resetPaging(false);
                }
                break;
            }
        }

        if(isKeyHeld(65536)) {
            reset();
            gameMode = 7;
            exitRequested = true;
        } else if(isKeyHeld(1028)) {
            --menuSelection;
            if(menuSelection < 0) {
                menuSelection = 0;
                --cursorPos;
                if(cursorPos <= 0) {
                    cursorPos = 0;
                }
            }

            TextPager.resetPaging(false);
        } else if(isKeyHeld(2304)) {
            ++menuSelection;
            if(menuSelection >= 3) {
                menuSelection = 2;
                ++cursorPos;
                if(cursorPos >= TaskTable.getActiveCount() - 3) {
                    cursorPos = TaskTable.getActiveCount() - 3;
                }

                if(cursorPos < 0) {
                    cursorPos = 0;
                }
            }

            TextPager.resetPaging(false);
        }

    }

    private static void renderSettingsPanel() {
        int width;
        int height;
        if(screenWidth > 176 && screenHeight > 208) {
            width = 176;
            height = 208;
        } else {
            width = screenWidth;
            height = screenHeight;
        }

        int x = screenWidth - width >> 1;
        int y = screenHeight - height >> 1;
        boolean animating = false;
        if(slideHeight < height) {
            slideHeight += 60;
            if(slideHeight > height) {
                slideHeight = height;
            }

            animating = true;
        }

        PanelRenderer.drawFilledPanel(graphics, ShopMenu.menuImages[1], x, y, width, slideHeight, 16577514, 0);
        GfxUtil.drawImage(graphics, ShopMenu.menuImages[4], screenWidth - ShopMenu.menuImages[4].getWidth() >> 1, y - 20 + 15);
        GfxUtil.drawRegion(graphics, ShopMenu.menuImages[0], screenWidth - ShopMenu.menuImages[0].getWidth() >> 1, y - 18 + (ShopMenu.menuImages[4].getHeight() - ShopMenu.menuImages[0].getHeight() / 6 >> 1) + 15, ShopMenu.menuImages[0].getWidth(), ShopMenu.menuImages[0].getHeight() / 8, 0, 34);
        if(animating) {
            return;
        }

        String[] labels = new String[]{"开启宝箱", "继续游戏", "QQ社区", "上传积分", "声音", "游戏帮助", "返回主菜单"};
        labels[4] = gameSoundOn?"声音：开":"声音：关";
        boolean[] defaults = new boolean[7];
        defaults[1] = true;
        defaults[4] = true;
        defaults[5] = true;
        defaults[6] = true;
        boolean[] visible = defaults;
        switch(platform) {
        case 2:
            visible[2] = false;
            if(menuSelection == 0 || menuSelection == 1) {
                menuSelection = 1;
            }
            break;
        default:
            if(menuSelection == 0 || menuSelection == 1 || menuSelection == 2) {
                menuSelection = 1;
            }

            visible[2] = false;
        }

        if(!ScoreScreen.enabled) {
            visible[2] = false;
        }

        if(!chestAvailable) {
            visible[0] = false;
        }

        int shownCount = 0;

        int i;
        for(i = 0; i < visible.length; ++i) {
            if(visible[i]) {
                ++shownCount;
            }
        }

        String[] shownLabels = new String[shownCount];
        shownCount = 0;

        for(i = 0; i < labels.length; ++i) {
            if(visible[i]) {
                shownLabels[shownCount] = labels[i];
                ++shownCount;
            }
        }

        // position of the selection among the visible entries
        int visibleSelection = menuSelection;

        for(i = 0; i < menuSelection; ++i) {
            if(!visible[i]) {
                --visibleSelection;
            }
        }

        if(cachedItems == null) {
            cachedItems = new int[shownLabels.length];

            for(i = 0; i < cachedItems.length; ++i) {
                cachedItems[i] = 120;
            }
        }

        int rowHeight = GraphicsUtil.baseHeight() + 8;

        for(i = 0; i < shownLabels.length; ++i) {
            if(visibleSelection == i) {
                if(cachedItems[i] < width - 40) {
                    cachedItems[i] += 5;
                }
            } else if(cachedItems[i] > width - 60) {
                cachedItems[i] -= 5;
            }

            if(rowHeight < 30) {
                rowHeight = 30;
            }

            PanelRenderer.drawBar(graphics, visibleSelection == i?ShopMenu.menuImages[2]:ShopMenu.menuImages[3], x + (width - cachedItems[i]) / 2, y + height / (shownLabels.length + 2) * (i + 1), cachedItems[i]);
            TextPager.drawOutlinedText(graphics, shownLabels[i], screenWidth / 2, y + height / (shownLabels.length + 2) * (i + 1) + (rowHeight - GraphicsUtil.baseHeight()) / 2, visibleSelection == i?15597476:12377147, 6362880, 17);
        }

        int targetCount = 0;

        for(i = 0; i < visible.length; ++i) {
            if(visible[i]) {
                ++targetCount;
            }
        }

        int[] targets = new int[targetCount];
        int next = 0;

        for(i = 0; i < visible.length; ++i) {
            if(visible[i]) {
                targets[next] = i;
                ++next;
            }
        }

        for(i = 0; i < targetCount; ++i) {
            if(TouchControls.isPendingAt(x + (width - 120) / 2, y + height / (shownLabels.length + 2) * (i + 1), 120, rowHeight)) {
                if(menuSelection == targets[i]) {
                    communityOpen = false;
                    switch(menuSelection) {
                    case 0:
                        ShopFlow.setMenuOpen(true);
                        break;
                    case 1:
                        cachedItems = null;
                        closePanel();
                        reset();
                        gameMode = 7;
                        exitRequested = false;
                        stage = 0;
                        handleSoftKey(1);
                        break;
                    case 2:
                        communityOpen = true;
                        scoreScreen.returnToGame();
                        break;
                    case 3:
                        ScoreScreen.start();
                        break;
                    case 4:
                        gameSoundOn = !gameSoundOn;
                        handleSoftKey(1);
                        break;
                    case 5:
                        gameMode = 11;
                        menuPage = 3;
                        break;
                    case 6:
                        gameMode = 23;
                    }
                } else {
                    menuSelection = targets[i];
                }
            }
        }

        if(isUpPressed(true)) {
            --menuSelection;
            if(menuSelection < 0) {
                menuSelection = labels.length - 1;
            }

            while(!visible[menuSelection]) {
                --menuSelection;
                if(menuSelection < 0) {
                    menuSelection = labels.length - 1;
                }
            }
        }

        if(isDownPressed(true)) {
            ++menuSelection;
            if(menuSelection > labels.length - 1) {
                menuSelection = 0;
            }

            while(!visible[menuSelection]) {
                ++menuSelection;
                if(menuSelection > labels.length - 1) {
                    menuSelection = 0;
                }
            }
        }

        // the visible entries are counted again here, but the result is not used
        int indexCount = 0;

        for(i = 0; i < visible.length; ++i) {
            if(visible[i]) {
                ++indexCount;
            }
        }

        int[] visibleIndices = new int[indexCount];
        next = 0;

        for(i = 0; i < visible.length; ++i) {
            if(visible[i]) {
                visibleIndices[next] = i;
                ++next;
            }
        }

        if(isKeyHeld(49184)) {
            communityOpen = false;
            switch(menuSelection) {
            case 0:
                ShopFlow.setMenuOpen(true);
                break;
            case 1:
                cachedItems = null;
                closePanel();
                reset();
                gameMode = 7;
                exitRequested = false;
                stage = 0;
                handleSoftKey(1);
                break;
            case 2:
                communityOpen = true;
                scoreScreen.returnToGame();
                break;
            case 3:
                ScoreScreen.start();
                break;
            case 4:
                gameSoundOn = !gameSoundOn;
                handleSoftKey(1);
                break;
            case 5:
                gameMode = 11;
                menuPage = 3;
                break;
            case 6:
                gameMode = 23;
            }
        } else if(isKeyHeld(65536)) {
            TextPager.resetPaging(false);
            menuSelection = 0;
            reset();
            gameMode = 7;
            dialogState = 0;
            slideHeight = 0;
            animTimer = 0;
            exitRequested = true;
        }

        TextPager.drawFooter(graphics, "确定", "返回");
    }

    // each spark takes four ints: state, edge, x offset, y offset
    private static void drawSparkBorder(Graphics g, int x, int y, int width, int height, int step, int color) {
        g.setColor(color);
        g.setClip(x, y, 18, 18);

        for(int spark = 0; spark < elementWeights.length / 4; ++spark) {
            if(elementWeights[spark << 2] < 2) {
                int other;
                switch(elementWeights[(spark << 2) + 1]) {
                case 0:
                    ++elementWeights[(spark << 2) + 3];
                    if(elementWeights[(spark << 2) + 3] > 17) {
                        if(elementWeights[spark << 2] == 0) {
                            for(other = 0; other < elementWeights.length / 4; ++other) {
                                if(elementWeights[other << 2] >= 2) {
                                    elementWeights[other << 2] = 0;
                                    elementWeights[(other << 2) + 1] = 3;
                                    elementWeights[(other << 2) + 2] = 0;
                                    elementWeights[(other << 2) + 3] = 0;
                                    break;
                                }
                            }
                        }

                        elementWeights[spark << 2] = 1;
                        if(elementWeights[(spark << 2) + 3] >= 20) {
                            elementWeights[spark << 2] = 2;
                        }
                    }

                    g.drawLine(x + elementWeights[(spark << 2) + 2], y + 17 - elementWeights[(spark << 2) + 3], x + elementWeights[(spark << 2) + 2], y + 17 - elementWeights[(spark << 2) + 3] + 3);
                    break;
                case 1:
                    ++elementWeights[(spark << 2) + 3];
                    if(elementWeights[(spark << 2) + 3] > 17) {
                        if(elementWeights[spark << 2] == 0) {
                            for(other = 0; other < elementWeights.length / 4; ++other) {
                                if(elementWeights[other << 2] >= 2) {
                                    elementWeights[other << 2] = 0;
                                    elementWeights[(other << 2) + 1] = 2;
                                    elementWeights[(other << 2) + 2] = 0;
                                    elementWeights[(other << 2) + 3] = 0;
                                    break;
                                }
                            }
                        }

                        elementWeights[spark << 2] = 1;
                        if(elementWeights[(spark << 2) + 3] >= 20) {
                            elementWeights[spark << 2] = 2;
                        }
                    }

                    g.drawLine(x + 17 + elementWeights[(spark << 2) + 2], y + elementWeights[(spark << 2) + 3], x + 17 + elementWeights[(spark << 2) + 2], y + elementWeights[(spark << 2) + 3] - 3);
                    break;
                case 2:
                    ++elementWeights[(spark << 2) + 2];
                    if(elementWeights[(spark << 2) + 2] > 17) {
                        if(elementWeights[spark << 2] == 0) {
                            for(other = 0; other < elementWeights.length / 4; ++other) {
                                if(elementWeights[other << 2] >= 2) {
                                    elementWeights[other << 2] = 0;
                                    elementWeights[(other << 2) + 1] = 0;
                                    elementWeights[(other << 2) + 2] = 0;
                                    elementWeights[(other << 2) + 3] = 0;
                                    break;
                                }
                            }
                        }

                        elementWeights[spark << 2] = 1;
                        if(elementWeights[(spark << 2) + 2] >= 20) {
                            elementWeights[spark << 2] = 2;
                        }
                    }

                    g.drawLine(x + 17 - elementWeights[(spark << 2) + 2], y + 17 + elementWeights[(spark << 2) + 3], x + 17 - elementWeights[(spark << 2) + 2] + 3, y + 17 + elementWeights[(spark << 2) + 3]);
                    break;
                case 3:
                    ++elementWeights[(spark << 2) + 2];
                    if(elementWeights[(spark << 2) + 2] > 17) {
                        if(elementWeights[spark << 2] == 0) {
                            for(other = 0; other < elementWeights.length / 4; ++other) {
                                if(elementWeights[other << 2] >= 2) {
                                    elementWeights[other << 2] = 0;
                                    elementWeights[(other << 2) + 1] = 1;
                                    elementWeights[(other << 2) + 2] = 0;
                                    elementWeights[(other << 2) + 3] = 0;
                                    break;
                                }
                            }
                        }

                        elementWeights[spark << 2] = 1;
                        if(elementWeights[(spark << 2) + 2] >= 20) {
                            elementWeights[spark << 2] = 2;
                        }
                    }

                    g.drawLine(x + elementWeights[(spark << 2) + 2], y + elementWeights[(spark << 2) + 3], x + elementWeights[(spark << 2) + 2] - 3, y + elementWeights[(spark << 2) + 3]);
                }
            }
        }

    }

    private static int compareValues(int first, int second) {
        int result = 0;
        if(first > second) {
            result = 2;
        } else if(first < second) {
            result = 0;
        } else {
            result = 1;
        }

        return result;
    }

    private static int digitCount(int value) {
        String text = new StringBuffer().append(value).toString();
        int length;
        return length = text.length();
    }

    private static void drawIconFrame(Image image, int frame, int x, int y) {
        GfxUtil.drawRegion(graphics, image, x, y, 7, 6, 0, frame * 6);
    }

    private static boolean drawTipBox(Graphics g, int bagIndex, int sx, int sy, int maxW, int maxH) {
        short itemId = HeroBag.idAt(bagIndex);
        short itemKind = HeroBag.kindAt(bagIndex);
        int marginY = 8;
        int marginX = 8;
        int atX = sx;
        int atY = sy;

        if(!boxReady) {
            // measure the text once without drawing it
            g.setClip(0, 0, 0, 0);
            int[] wh = TextPager.drawPagedLine(
                g,
                ItemData.describeItem(itemId, 1, true, true, itemKind, bagIndex),
                16777215,
                atX + 5,
                (atY + 5) - anchorY,
                screenWidth / 2 - 12,
                -1
            );

            boxReady = true;
            boxWidth = wh[0] + 12;
            boxHeight = wh[1] + 12;

            if(boxWidth > screenWidth / 2) {
                boxWidth = screenWidth / 2 - marginX;
            }

            if(boxHeight > screenHeight / 2) {
                boxHeight = screenHeight / 2 - marginY;
            }
        }

        int panelOrientation = 0;
        if(atX + boxWidth > screenWidth) {
            atX = atX - boxWidth - marginX;
            ++panelOrientation;
        }

        if(atY + boxHeight > screenHeight) {
            atY = atY - boxHeight - marginY;
            panelOrientation += 2;
        }

        return updateScrollPanel(g, bagIndex, atX, atY, boxWidth, boxHeight, panelOrientation);
    }

}
