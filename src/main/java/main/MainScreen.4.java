package main;

import javax.microedition.lcdui.Graphics;
import unnamed.GfxUtil;
import unnamed.GraphicsUtil;
import unnamed.HeroBag;
import unnamed.TextPager;

public final class MainScreen extends GameState {

    public static boolean[] flags;
    public static int screenWidth;
    public static int screenHeight;
    public static DialogRenderer dialog;
    private static int[][] coinEffects;

    /**
     * 绘制金币浮动效果
     */
    private void drawCoinFloats() {
        if (coinEffects == null) return;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < coinEffects.length; i++) {
            boolean done = false;
            switch (coinEffects[i][0]) {
                case 0: { // 金币浮动
                    graphics.setColor(0);
                    GraphicsUtil.drawText(graphics, new StringBuffer(String.valueOf(coinEffects[i][1])).append("金币").toString(), coinEffects[i][2] + 1, coinEffects[i][3] + 1, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.setColor(0xf3ac3e);
                    GraphicsUtil.drawText(graphics, new StringBuffer(String.valueOf(coinEffects[i][1])).append("金币").toString(), coinEffects[i][2], coinEffects[i][3], Graphics.HCENTER | Graphics.BOTTOM);
                    switch (coinEffects[i][4]) {
                        case 0:
                            coinEffects[i][3] -= 10;
                            if (coinEffects[i][3] < coinEffects[i][5]) {
                                coinEffects[i][4] = 1;
                                coinEffects[i][5] = 0;
                            }
                            break;
                        case 1:
                            coinEffects[i][5]++;
                            if (coinEffects[i][5] > 10) coinEffects[i][4] = 2;
                            break;
                        case 2:
                            if (coinEffects[i][2] > 5 + (GraphicsUtil.glyphWidth() + 6) / 2 + 1) coinEffects[i][2] -= 10;
                            if (coinEffects[i][3] > 25 + 6) coinEffects[i][3] -= 10;
                            break;
                    }
                    if (coinEffects[i][2] <= 40 && coinEffects[i][3] <= 80) {
                        int gold = (ShopFlow.phase + 1) * coinEffects[i][1];
                        HeroBag.increase(gold);
                        removeHpBar(i);
                        i--;
                        if (i < 0) done = true;
                    }
                    break;
                }
                case 1: { // 金疮药
                    graphics.setColor(0);
                    GraphicsUtil.drawText(graphics, new StringBuffer("金疮药 X").append(coinEffects[i][1]).toString(), coinEffects[i][2] + 1, coinEffects[i][3] + 1, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.setColor(0xff12);
                    GraphicsUtil.drawText(graphics, new StringBuffer("金疮药 X").append(coinEffects[i][1]).toString(), coinEffects[i][2], coinEffects[i][3], Graphics.HCENTER | Graphics.BOTTOM);
                    switch (coinEffects[i][4]) {
                        case 0:
                            coinEffects[i][3] -= 10;
                            if (coinEffects[i][3] < coinEffects[i][5]) {
                                coinEffects[i][4] = 1;
                                coinEffects[i][5] = 0;
                            }
                            break;
                        case 1:
                            coinEffects[i][5]++;
                            if (coinEffects[i][5] > 10) coinEffects[i][4] = 2;
                            break;
                        case 2:
                            if (coinEffects[i][2] > 5 + (GraphicsUtil.glyphWidth() + 6) / 2 + 1) coinEffects[i][2] -= 10;
                            if (coinEffects[i][3] > 25 + 6) coinEffects[i][3] -= 10;
                            break;
                    }
                    if (coinEffects[i][2] <= 40 && coinEffects[i][3] <= 80) {
                        HeroBag.addItem(43, 1, 0, coinEffects[i][1]);
                        showFloatText(new StringBuffer("获得金疮药X+").append(coinEffects[i][1]).toString(), 0xff12);
                        bonusScore += coinEffects[i][1];
                        removeHpBar(i);
                        i--;
                        if (i < 0) done = true;
                    }
                    break;
                }
                case 2: { // 金疮药
                    graphics.setColor(0);
                    GraphicsUtil.drawText(graphics, new StringBuffer("金疮药 X").append(coinEffects[i][1]).toString(), coinEffects[i][2] + 1, coinEffects[i][3] + 1, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.setColor(0xff12);
                    GraphicsUtil.drawText(graphics, new StringBuffer("金疮药 X").append(coinEffects[i][1]).toString(), coinEffects[i][2], coinEffects[i][3], Graphics.HCENTER | Graphics.BOTTOM);
                    switch (coinEffects[i][4]) {
                        case 0:
                            coinEffects[i][3] -= 10;
                            if (coinEffects[i][3] < coinEffects[i][5]) {
                                coinEffects[i][4] = 1;
                                coinEffects[i][5] = 0;
                            }
                            break;
                        case 1:
                            coinEffects[i][5]++;
                            if (coinEffects[i][5] > 10) coinEffects[i][4] = 2;
                            break;
                        case 2:
                            if (coinEffects[i][2] > 5 + (GraphicsUtil.glyphWidth() + 6) / 2 + 1) coinEffects[i][2] -= 10;
                            if (coinEffects[i][3] > 25 + 6) coinEffects[i][3] -= 10;
                            break;
                    }
                    if (coinEffects[i][2] <= 40 && coinEffects[i][3] <= 80) {
                        HeroBag.addItem(43, 1, 0, coinEffects[i][1]);
                        showFloatText(new StringBuffer("获得金疮药X+").append(coinEffects[i][1]).toString(), 0xff12);
                        bonusScore += coinEffects[i][1];
                        removeHpBar(i);
                        i--;
                        if (i < 0) done = true;
                    }
                    break;
                }
            }
            if (done) return;
        }
    }

    private int[][] cardRects = null;
    private int[] cardOrder;
    public static int round = 0;
    private int scrollOffset2;
    static boolean active3;
    private boolean hasSaveData;
    public static boolean stateFlag;

    /**
     * 绘制主角选择界面
     */
    private void drawJobSelect() {
        // 居中弹窗
        int popW = 0;
        int popH = 0;
        if (screenWidth > 176 && screenHeight > 208) {
            popW = 176;
            popH = 208;
        } else {
            popW = screenWidth;
            popH = screenHeight;
        }
        int popX = (screenWidth - popW) >> 1;
        int popY = (screenHeight - popH) >> 1;
        // 角色卡片位置（三个角色），后两项为每帧移动步长
        int[][] postions = new int[][]{
                {popX + popW / 2 - 60 / 2, popY, 60, 60, 0, 0},
                {popX + popW / 2 - 25 - 44, popY - 25, 44, 44, 0, 0},
                {popX + popW / 2 + 25, popY - 25, 44, 44, 0, 0}
        };
        if (cardRects == null)
            cardRects = postions;
        int i = 0;
        int j = 0;
        int tmp = 0;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        // 外边框
        GfxUtil.fillBox(graphics, popX - 2, popY + 30 - 2, popW + 4, popH - 30 + 4, 0x17aa6);
        // 内背景
        GfxUtil.fillBox(graphics, popX, popY + 30, popW, popH - 30, 0xfcf3ea);
        // 按卡片Y坐标排序绘制顺序
        for (i = 1; i < cardOrder.length; i++) {
            tmp = 0;
            for (j = 0; j < i; j++) {
                if (cardRects[cardOrder[i]][1] < cardRects[cardOrder[j]][1]) {
                    tmp = cardOrder[i];
                    cardOrder[i] = cardOrder[j];
                    cardOrder[j] = tmp;
                }
            }
        }
        for (i = 0; i < cardOrder.length; i++) {
            if (cardRects[cardOrder[i]][0] < postions[(round + cardOrder[i]) % 3][0]) {
                cardRects[cardOrder[i]][0] += cardRects[cardOrder[i]][4];
                if (cardRects[cardOrder[i]][0] >= postions[(round + cardOrder[i]) % 3][0]) {
                    cardRects[cardOrder[i]][0] = postions[(round + cardOrder[i]) % 3][0];
                }
            } else if (cardRects[cardOrder[i]][0] > postions[(round + cardOrder[i]) % 3][0]) {
                cardRects[cardOrder[i]][0] -= cardRects[cardOrder[i]][4];
                if (cardRects[cardOrder[i]][0] <= postions[(round + cardOrder[i]) % 3][0]) {
                    cardRects[cardOrder[i]][0] = postions[(round + cardOrder[i]) % 3][0];
                }
            }
            if (cardRects[cardOrder[i]][1] < postions[(round + cardOrder[i]) % 3][1]) {
                cardRects[cardOrder[i]][1] += cardRects[cardOrder[i]][5];
                if (cardRects[cardOrder[i]][1] >= postions[(round + cardOrder[i]) % 3][1]) {
                    cardRects[cardOrder[i]][1] = postions[(round + cardOrder[i]) % 3][1];
                }
            } else if (cardRects[cardOrder[i]][1] > postions[(round + cardOrder[i]) % 3][1]) {
                cardRects[cardOrder[i]][1] -= cardRects[cardOrder[i]][5];
                if (cardRects[cardOrder[i]][1] <= postions[(round + cardOrder[i]) % 3][1]) {
                    cardRects[cardOrder[i]][1] = postions[(round + cardOrder[i]) % 3][1];
                }
            }
            cardRects[cardOrder[i]][2] = 60 - (postions[0][1] - cardRects[cardOrder[i]][1]) / 2;
            cardRects[cardOrder[i]][3] = 60 - (postions[0][1] - cardRects[cardOrder[i]][1]) / 2;
            GfxUtil.fillBox(graphics, cardRects[cardOrder[i]][0] - 2, cardRects[cardOrder[i]][1] - 2, cardRects[cardOrder[i]][2] + 4, cardRects[cardOrder[i]][3] + 4, 0x284c);
            GfxUtil.fillBox(graphics, cardRects[cardOrder[i]][0], cardRects[cardOrder[i]][1], cardRects[cardOrder[i]][2], cardRects[cardOrder[i]][3], 0x138dc6);
            // 绘制角色名
            String[] names = new String[]{"圣力", "风暴", "灵能"};
            String[] jobs = new String[]{"驱魔使", "阴阳师", "除妖师"};
            TextPager.drawOutlinedText(graphics, names[cardOrder[i]], cardRects[cardOrder[i]][0] + cardRects[cardOrder[i]][2] / 2, cardRects[cardOrder[i]][1] + cardRects[cardOrder[i]][3] / 2 - 1, 0xffffff, 0x62d5f0, Graphics.HCENTER | Graphics.BOTTOM);
            TextPager.drawOutlinedText(graphics, jobs[cardOrder[i]], cardRects[cardOrder[i]][0] + cardRects[cardOrder[i]][2] / 2, cardRects[cardOrder[i]][1] + cardRects[cardOrder[i]][3] / 2 + 1, 0xffffff, 0x62d5f0, Graphics.HCENTER | Graphics.TOP);
        }
        animFrame3++;
        animFrame3 %= 12;
        TextPager.drawOutlinedText(graphics, "<<", popX + popW / 2 - 35 - (animFrame3 / 3 % 3), popY + 10 + 15, 0x621295, 0xdcf7, Graphics.TOP | Graphics.RIGHT);
        TextPager.drawOutlinedText(graphics, ">>", popX + popW / 2 + 35 + (animFrame3 / 3 % 3), popY + 10 + 15, 0x621295, 0xdcf7, Graphics.TOP | Graphics.LEFT);
        // 绘制角色介绍
        String[] contents = new String[]{
                "0x0000ff<圣力驱魔使>^\n" + "0xFF0000未开启^\n"
                        + "元力：升级+25生命\n"
                        + "金刚：升级+1抵抗\n"
                        + "圣盾：每秒恢复1%魔力\n"
                        + "0xff0000绝地风暴：被攻击时13%几率不受伤害并用驱魔掌反击敌人。^\n" + "评价：综合素质较高的战士类驱魔使，特点是生命较高。",
                "0x0000ff<圣力驱魔使>^\n" + "元力：升级+25生命\n"
                        + "金刚：升级+1抵抗\n"
                        + "圣盾：每秒恢复1%魔力\n"
                        + "0xff0000绝地风暴：被攻击时13%几率不受伤害并用驱魔掌反击敌人。^\n" + "评价：综合素质较高的战士类驱魔使，特点是生命较高。",
                "0x0000ff<灵能除妖师>^\n" + "0xFF0000未开启^\n"
                        + "灵能：升级+15生命\n"
                        + "充沛：每秒恢复2%魔力\n"
                        + "0xff0000麻痹：所有伤害都有3%的几率让敌人晕厥。^\n" + "评价：虽然生命较低，但源源不断的魔力是释放大量技能的基础，具有强大控制力的职业。" + "\n使用需求：需要圣力驱魔使40级之后即可开启。",
                "0x0000ff<灵能除妖师>^\n" + "灵能：升级+15生命\n"
                        + "充沛：每秒恢复2%魔力\n"
                        + "0xff0000麻痹：所有伤害都有3%的几率让敌人晕厥。^\n" + "评价：虽然生命较低，但源源不断的魔力是释放大量技能的基础，具有强大控制力的职业。",
                "0x0000ff<风暴阴阳师>^\n" + "0xFF0000未开启^\n"
                        + "生命：升级+22点生命\n"
                        + "发挥：升级+1幸运\n"
                        + "圣盾：每秒恢复1%魔力。\n"
                        + "0xff0000风暴使者：所有技能没有冷却时间。^\n" + "评价：风暴驱魔师是神秘的职业，因为极少有人掌握它们。" + "\n使用需求：需要游戏通关即可开启。",
                "0x0000ff<风暴阴阳师>^\n" + "生命：升级+22点生命\n"
                        + "发挥：升级+1幸运\n"
                        + "圣盾：每秒恢复1%魔力。\n"
                        + "0xff0000风暴使者：所有技能没有冷却时间。^\n" + "评价：风暴驱魔师是神秘的职业，因为极少有人掌握它们。",
        };
        // 偶数项为未开启时的介绍，奇数项为已开启时的介绍
        int index = (round << 1) + (flags[round] ? 1 : 0);
        // 绘制可滚动的介绍文本
        graphics.setClip(popX + 10, popY + 30 + 40, popW, popH - 40 - 30);
        int[] yData = TextPager.drawPagedLine(graphics, contents[index], 0x8f2e38, popX + 20, popY + 30 + 40 + scrollOffset2, popW - 20 - 20, popH + 300 - 40 - 30);
        TextPager.drawFooter(graphics, "确定", "返回");
        int contentHeight = yData[1];
        if (contentHeight >= popH - 40 - 30 - 20) {
            scrollOffset2--;
            if (scrollOffset2 < -contentHeight) {
                scrollOffset2 = popH - 40 - 30;
            }
        }

        if (MainScreen.actionLocked) {
            // 背景框
            GfxUtil.drawBox(graphics, popX + popW / 2 - 64, popY + popH / 2 - 20, 128, 40, 0x1b221f, 0xdbf9ec);
            // 内部背景
            GfxUtil.drawBox(graphics, popX + popW / 2 - 64 + 3, popY + popH / 2 - 20 + 3, 128 - 6, 40 - 6, 0xdbf9ec, 0x73afa4);
            // 阴影
            graphics.setColor(0);
            GraphicsUtil.drawText(graphics, "未开启", popX + popW / 2 + 1, popY + popH / 2 + 1 + 10, Graphics.HCENTER | Graphics.BOTTOM);
            // 文字（居中）
            graphics.setColor(0xffffff);
            GraphicsUtil.drawText(graphics, "未开启", popX + popW / 2, popY + popH / 2 + 10, Graphics.HCENTER | Graphics.BOTTOM);
            if (isKeyHeld(0x1c020))
                actionLocked = false;
            return;
        } else if (isKeyHeld(0x1010)) {
            round--;
            scrollOffset2 = 20;
            if (round < 0)
                round = 2;
            for (i = 0; i < cardOrder.length; i++) {
                cardRects[cardOrder[i]][4] = Math.abs((postions[(round + cardOrder[i] + 3) % 3][0] - cardRects[cardOrder[i]][0]) / 5);
                cardRects[cardOrder[i]][5] = Math.abs((postions[(round + cardOrder[i] + 3) % 3][1] - cardRects[cardOrder[i]][1]) / 5);
            }
            TextPager.resetPaging(true);
            return;
        } else if (isKeyHeld(0x2040)) {
            scrollOffset2 = 20;
            round++;
            if (round > 2)
                round = 0;
            for (i = 0; i < cardOrder.length; i++) {
                cardRects[cardOrder[i]][4] = Math.abs((postions[(round + cardOrder[i] + 3) % 3][0] - cardRects[cardOrder[i]][0]) / 5);
                cardRects[cardOrder[i]][5] = Math.abs((postions[(round + cardOrder[i] + 3) % 3][1] - cardRects[cardOrder[i]][1]) / 5);
            }
            TextPager.resetPaging(true);
            return;
        } else if (isKeyHeld(0xC020)) { // 确定
            // 已开启的职业才能开始
            if (flags[round]) {
                TextPager.resetPaging(true);
                startNewGame();
            } else {
                actionLocked = true;
            }
            return;
        } else if (isKeyHeld(0x10000)) { // 返回
            TextPager.resetPaging(true);
            for (i = 0; i < SaveManager.slotValid.length; i++) {
                SaveManager.loadSlot(i);
            }
            hasSaveData = true;
            gameMode = 18;
            return;
        }
    }

    private static boolean hasTooltips;
    private static String[] labels;
    private static int[][] levelGrid;
    private static int elementCursor;
    private static int damageDone;
    private static int chainCount;
    private static int difficulty3;

    public static void addTooltip(String name, int value) {
        addTooltipEntry(name, value, 6);
    }

    public static void addTooltipEntry(String name, int value, int extra) {
        if (labels != null) {
            for (int i = 0; i < labels.length; i++) {
                if (labels[i] == name) return;
            }
        }
        hasTooltips = true;
        if (labels != null) {
            String[] oldNames = labels;
            labels = new String[labels.length + 1];
            for (int i = 0; i < oldNames.length; i++) labels[i] = oldNames[i];
            labels[labels.length - 1] = name;
        } else {
            labels = new String[]{name};
        }

        if (levelGrid == null) {
            int[][] levelGrid1 = new int[1][difficulty3];
            levelGrid1[0][0] = value;
            levelGrid1[0][1] = extra;
            levelGrid = levelGrid1;
        } else {
            int[][] levelGrid2 = new int[levelGrid.length + 1][difficulty3];
            for (int i = 0; i < levelGrid.length; i++) {
                for (int j = 0; j < levelGrid[i].length; j++) {
                    levelGrid2[i][j] = levelGrid[i][j];
                }
            }
            levelGrid = null;
            levelGrid2[levelGrid2.length - 1][0] = value;
            levelGrid2[levelGrid2.length - 1][1] = extra;
            levelGrid = levelGrid2;
        }
    }

    public static void clearTooltips() {
        labels = null;
        levelGrid = null;
        elementCursor = 0;
        damageDone = 0;
        chainCount = 0;
    }

    public static void removeTooltip(int index) {
        String[] strings;
        int[][] levelGrid3;
        if (MainScreen.labels.length == 1) {
            labels = null;
            levelGrid = null;
            elementCursor = 0;
            damageDone = 0;
            chainCount = 0;
            return;
        } else {
            strings = new String[MainScreen.labels.length - 1];
            for (int i = 0; i < index && i < MainScreen.labels.length; i++) {
                strings[i] = MainScreen.labels[i];
            }
            for (int i = index; i < strings.length; i++) {
                strings[i] = MainScreen.labels[i + 1];
            }
            MainScreen.labels = strings;
            levelGrid3 = new int[MainScreen.levelGrid.length - 1][MainScreen.difficulty3];
            for (int i = 0; i < index && i < MainScreen.levelGrid.length; i++) {
                for (int j = 0; j < MainScreen.levelGrid[i].length; j++) {
                    levelGrid3[i][j] = MainScreen.levelGrid[i][j];
                }
            }
            for (int i = index; i < levelGrid3.length; i++) {
                for (int j = 0; j < MainScreen.levelGrid[i].length; j++) {
                    levelGrid3[i][j] = MainScreen.levelGrid[i + 1][j];
                }
            }
            MainScreen.levelGrid = levelGrid3;
            elementCursor = damageDone = chainCount = 0;
        }
    }

    private int animFrame3;
    static boolean actionLocked;
    public static int bonusScore;
}
