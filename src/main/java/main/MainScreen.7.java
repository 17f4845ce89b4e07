package main;
import javax.microedition.lcdui.Image;

import unnamed.ItemData;
import unnamed.GraphicsUtil;
import unnamed.TextPager;
import unnamed.HeroBag;
import unnamed.PanelRenderer;
import unnamed.ShopMenu;
import unnamed.TouchControls;
import unnamed.GfxUtil;
import unnamed.BattleData;

public final class MainScreen extends GameState {

    public static int screenWidth;
    public static int screenHeight;
    public static DialogRenderer dialog;
    static boolean active;
    public static int bonus;
    public static int arrowsHit;
    public static boolean active2;
    public static boolean enabled2;
    static int bossFlag;
    static boolean active3;
    static boolean actionLocked;
    public static int panelWidth;
    public static int panelHeight;
    private static int lastSpawnTick;
    public static boolean exitRequested2;
    public static int cursorPos;
    private static int[] hitZones;
    private Hero hero;
    private Hero boss;
    public static int bonusScore;
    private static int selectedCol;
    private static int selectedRow;
    private static int scrollOffset;
    private static int animTimer;
    private static int slideHeight;
    private static int blinkPhase;
    private static boolean autoFire;
    private static int dragX;
    private static int dragY2;
    public static Image[] icons;
    public static Image[] buttonImages;

    // Bag screen: slides the panel open, then draws the 6x3 item grid, the description
    // of the selected item and the bottom bar, and handles input for the current sub-state.
    private static void drawBagPanel() {
        int panelWidth2 = 0;
        int panelHeight2 = 0;
        if (main.MainScreen.screenWidth > 176 && main.MainScreen.screenHeight > 208) {
            panelWidth2 = 176;
            panelHeight2 = 208;
        } else {
            panelWidth2 = main.MainScreen.screenWidth;
            panelHeight2 = main.MainScreen.screenHeight;
        }
        final int panelX = main.MainScreen.screenWidth - panelWidth2 >> 1;
        final int panelY = 25 + (main.MainScreen.screenHeight - panelHeight2) >> 1;
        boolean needsRefresh = false;
        if (main.MainScreen.panelHeight < panelHeight2) {
            main.MainScreen.panelHeight += 60;
            if (main.MainScreen.panelHeight > panelHeight2) {
                main.MainScreen.panelHeight = panelHeight2;
            }
            needsRefresh = true;
        }
        if (main.MainScreen.panelWidth < panelWidth2) {
            main.MainScreen.panelWidth += 50;
            if (main.MainScreen.panelWidth > panelWidth2) {
                main.MainScreen.panelWidth = panelWidth2;
            }
            needsRefresh = true;
        }
        PanelRenderer.drawPanel(GameState.graphics, ShopMenu.menuImages[0], panelX, panelY, main.MainScreen.panelWidth, main.MainScreen.panelHeight - 20);
        if (needsRefresh) {
            return;
        }
        if (main.MainScreen.hitZones == null) {
            main.MainScreen.hitZones = HeroBag.findIndices(0, 1);
        }
        final int rowCount = (main.MainScreen.hitZones == null) ? 0 : (main.MainScreen.hitZones.length / 6 + ((main.MainScreen.hitZones.length % 6 == 0) ? 0 : 1));
        if (main.MainScreen.scrollOffset >= rowCount - 3) {
            main.MainScreen.scrollOffset = rowCount - 3;
        }
        if (main.MainScreen.scrollOffset < 0) {
            main.MainScreen.scrollOffset = 0;
        }
        final int scrollY = main.MainScreen.selectedRow + main.MainScreen.scrollOffset;
        final int selectedIndex = main.MainScreen.selectedRow * 6 + main.MainScreen.selectedCol + main.MainScreen.scrollOffset * 6;
        PanelRenderer.drawPanel(GameState.graphics, ShopMenu.menuImages[4], 8 + panelX, 15 + panelY, 160, 78);
        for (int col = 0; col < 6; ++col) {
            for (int row = 0; row < 3; ++row) {
                GameState.graphics.setClip(panelX + 13 + 5 + col * 22, panelY + 23 + row * 21, ShopMenu.menuImages[3].getWidth(), ShopMenu.menuImages[3].getHeight());
                GameState.graphics.setColor(8481940);
                GameState.graphics.fillRect(panelX + 13 + 5 + col * 22, panelY + 23 + row * 21, ShopMenu.menuImages[3].getWidth(), ShopMenu.menuImages[3].getHeight());
                GfxUtil.drawImage(GameState.graphics, ShopMenu.menuImages[3], panelX + 13 + 5 + col * 22, panelY + 23 + row * 21);
            }
        }
        if (main.MainScreen.hitZones != null) {
            int shown = 0;
            for (int index = 0; index < main.MainScreen.hitZones.length; ++index) {
                if (index >= main.MainScreen.scrollOffset * 6) {
                    final int cellCol = shown % 6;
                    final int cellRow = shown / 6;
                    final int iconId = ItemData.getSetId(HeroBag.idAt(main.MainScreen.hitZones[index]));
                    final int color = ItemData.getColor(HeroBag.rankAt(main.MainScreen.hitZones[index]));
                    GameState.graphics.setColor(color);
                    GameState.graphics.fillRect(panelX + 13 + 5 + cellCol * 22, panelY + 23 + cellRow * 21, ShopMenu.menuImages[3].getWidth(), ShopMenu.menuImages[3].getHeight());
                    GfxUtil.drawImage(GameState.graphics, ShopMenu.menuImages[3], panelX + 13 + 5 + cellCol * 22, panelY + 23 + cellRow * 21);
                    GfxUtil.drawImageRegion(GameState.graphics, ShopMenu.menuImages[10], panelX + 13 + 5 + cellCol * 22 + 2, panelY + 23 + cellRow * 21 + 2, 16, 16, (iconId % 10 << 4), (iconId / 10 << 4));
                    if (HeroBag.countAt(main.MainScreen.hitZones[index]) > 1) {
                        GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[16], HeroBag.countAt(main.MainScreen.hitZones[index]), panelX + 13 + 5 + cellCol * 22 + 3 + 17, panelY + 23 + cellRow * 21 + 3 + 8, ShopMenu.menuImages[16].getWidth() / 11, ShopMenu.menuImages[16].getHeight(), 1);
                    }
                    ++shown;
                    if (shown >= 18) {
                        break;
                    }
                }
            }
        }
        drawScrollBar(GameState.graphics, panelX + 13 + 5 + 132 + 5, panelY + 23, 63, rowCount, 3, main.MainScreen.selectedRow, scrollY);
        GfxUtil.drawImage(GameState.graphics, ShopMenu.menuImages[8], main.MainScreen.screenWidth - ShopMenu.menuImages[8].getWidth() >> 1, panelY - 20 + 5);
        GfxUtil.drawImage(GameState.graphics, main.MainScreen.icons[4], (main.MainScreen.screenWidth - ShopMenu.menuImages[8].getWidth() >> 1) - main.MainScreen.icons[4].getWidth() + 2, panelY - 20 + 5);
        GfxUtil.drawImageTransformed(GameState.graphics, main.MainScreen.icons[4], (main.MainScreen.screenWidth - ShopMenu.menuImages[8].getWidth() >> 1) + ShopMenu.menuImages[8].getWidth() - 2, panelY - 20 + 5, 1);
        GfxUtil.drawImageRegion(GameState.graphics, ShopMenu.menuImages[1], main.MainScreen.screenWidth - ShopMenu.menuImages[1].getWidth() >> 1, panelY - 18 + (ShopMenu.menuImages[8].getHeight() - ShopMenu.menuImages[1].getHeight() / 6 >> 1) + 5, ShopMenu.menuImages[1].getWidth(), ShopMenu.menuImages[1].getHeight() / 8, 0, 119);
        GameState.graphics.setClip(panelX, panelY, panelWidth2, panelHeight2);
        PanelRenderer.drawPanel(GameState.graphics, ShopMenu.menuImages[6], panelX + 13 - 5, panelY + 114 - 5 - 20, 160, 85);
        GameState.graphics.setColor(11314044);
        if (main.MainScreen.hitZones != null && selectedIndex < main.MainScreen.hitZones.length) {
            TextPager.drawPagedLine(GameState.graphics, ItemData.buildDescription(HeroBag.idAt(main.MainScreen.hitZones[selectedIndex]), 1, true, false, -1, 0, -2, true), 16777215, panelX + 13 + 5 + 10 - 5, panelY + 114 - 5 + 10 - 20, 140 - 10, 75 - 10);
            if (!TextPager.isSinglePage() && TextPager.allLinesShown()) {
                if (PanelRenderer.isTimerDue(13) && !TextPager.nextPage()) {
                    TextPager.resetPaging(false);
                }
            }
        }
        GfxUtil.drawImageTransformed(GameState.graphics, main.MainScreen.buttonImages[0], panelX - 5, panelY + main.MainScreen.panelHeight - main.MainScreen.buttonImages[0].getHeight() - 20, 1);
        GfxUtil.fillBox(GameState.graphics, panelX - 5 + main.MainScreen.buttonImages[0].getWidth(), panelY + main.MainScreen.panelHeight - main.MainScreen.buttonImages[0].getHeight() + 2 - 20, 80, 19, 484796);
        GfxUtil.fillBox(GameState.graphics, panelX - 5 + main.MainScreen.buttonImages[0].getWidth() + 1, panelY + main.MainScreen.panelHeight - main.MainScreen.buttonImages[0].getHeight() + 2 + 2 - 20, 78, 9, 8959156);
        GfxUtil.fillBox(GameState.graphics, panelX - 5 + main.MainScreen.buttonImages[0].getWidth() + 1, panelY + main.MainScreen.panelHeight - main.MainScreen.buttonImages[0].getHeight() + 2 + 2 + 9 - 20, 78, 6, 9077924);
        GfxUtil.drawImage(GameState.graphics, main.MainScreen.buttonImages[0], panelX - 5 + main.MainScreen.buttonImages[0].getWidth() + 80, panelY + main.MainScreen.panelHeight - main.MainScreen.buttonImages[0].getHeight() - 20);
        TextPager.drawOutlinedText(GameState.graphics, "", panelX - 5 + (main.MainScreen.buttonImages[0].getWidth() - (GraphicsUtil.glyphWidth() << 1) >> 1), panelY + main.MainScreen.panelHeight - main.MainScreen.buttonImages[0].getHeight() + (main.MainScreen.buttonImages[0].getHeight() - GraphicsUtil.baseHeight() >> 1) - 20, 16777215, 0, 0);
        TextPager.drawOutlinedText(GameState.graphics, "\u8fd4\u56de", panelX - 5 + main.MainScreen.buttonImages[0].getWidth() + 80 + (main.MainScreen.buttonImages[0].getWidth() - (GraphicsUtil.glyphWidth() << 1) >> 1), panelY + main.MainScreen.panelHeight - main.MainScreen.buttonImages[0].getHeight() + (main.MainScreen.buttonImages[0].getHeight() - GraphicsUtil.baseHeight() >> 1) - 20, 16777215, 0, 0);
        final String text = "\u91d1\u5e01:" + HeroBag.getCount();
        TextPager.drawOutlinedText(GameState.graphics, text, panelX - 5 + main.MainScreen.buttonImages[0].getWidth() + 40, panelY + main.MainScreen.panelHeight - main.MainScreen.buttonImages[0].getHeight() + 2 - 20, 16777165, 0, 17);
        final int step = 61 / ((rowCount - 3 <= 0) ? 1 : (rowCount - 3 + 1));
        int thumbSize = (step >= 1) ? step : 1;
        int thumbPos = scrollY - main.MainScreen.selectedRow;
        if (thumbPos <= 0) {
            thumbPos = 0;
        }
        if (main.MainScreen.autoFire) {
            ++main.MainScreen.blinkPhase;
            if (main.MainScreen.blinkPhase > 2) {
                main.MainScreen.autoFire = false;
            }
        }
        else {
            --main.MainScreen.blinkPhase;
            if (main.MainScreen.blinkPhase <= 0) {
                main.MainScreen.autoFire = true;
            }
        }
        switch (main.MainScreen.lastSpawnTick) {
            case 0: {
                drawSparkBorder(GameState.graphics, panelX + 13 + 5 + main.MainScreen.selectedCol * 22 + 1, panelY + 23 + main.MainScreen.selectedRow * 21 + 1, 17, 17, 1, 16514816);
                GfxUtil.drawImageRegion(GameState.graphics, ShopMenu.menuImages[7], panelX + 13 + 5 + main.MainScreen.selectedCol * 22 + 12 + main.MainScreen.blinkPhase, panelY + 23 + main.MainScreen.selectedRow * 21 + 12 + main.MainScreen.blinkPhase, 12, 8, 0, 0);
                if (TouchControls.isPendingAt(panelX + 13 + 5 + 132 + 5, panelY + 23, 13, thumbSize * thumbPos)) {
                    --main.MainScreen.scrollOffset;
                    if (main.MainScreen.scrollOffset < 0) {
                        main.MainScreen.scrollOffset = 0;
                    }
                    TextPager.resetPaging(false);
                }
                else if (TouchControls.isPendingAt(panelX + 13 + 5 + 132 + 5, panelY + 23 + (thumbSize * thumbPos + thumbSize), 13, 63 - (thumbSize * thumbPos + thumbSize))) {
                    ++main.MainScreen.scrollOffset;
                    if (main.MainScreen.scrollOffset >= rowCount - 3) {
                        main.MainScreen.scrollOffset = rowCount - 3;
                    }
                    if (main.MainScreen.scrollOffset < 0) {
                        main.MainScreen.scrollOffset = 0;
                    }
                    TextPager.resetPaging(false);
                }
                for (int col = 0; col < 6; ++col) {
                    for (int row = 0; row < 3; ++row) {
                        if (TouchControls.isPendingAt(panelX + 13 + 5 + col * 22, panelY + 23 + row * 21, ShopMenu.menuImages[3].getWidth(), ShopMenu.menuImages[3].getHeight())) {
                            main.MainScreen.selectedCol = col;
                            main.MainScreen.selectedRow = row;
                            main.MainScreen.hitZones = null;
                            TextPager.resetPaging(false);
                        }
                    }
                }
                if (isKeyHeld(1028)) {
                    --main.MainScreen.selectedRow;
                    if (main.MainScreen.selectedRow < 0) {
                        main.MainScreen.selectedRow = 0;
                        --main.MainScreen.scrollOffset;
                        if (main.MainScreen.scrollOffset < 0) {
                            main.MainScreen.scrollOffset = 0;
                        }
                    }
                    TextPager.resetPaging(false);
                    break;
                }
                if (isKeyHeld(2304)) {
                    ++main.MainScreen.selectedRow;
                    if (main.MainScreen.selectedRow >= 3) {
                        main.MainScreen.selectedRow = 2;
                        ++main.MainScreen.scrollOffset;
                        if (main.MainScreen.scrollOffset >= rowCount - 3) {
                            main.MainScreen.scrollOffset = rowCount - 3;
                        }
                        if (main.MainScreen.scrollOffset < 0) {
                            main.MainScreen.scrollOffset = 0;
                        }
                    }
                    TextPager.resetPaging(false);
                    break;
                }
                if (isKeyHeld(4112)) {
                    --main.MainScreen.selectedCol;
                    if (main.MainScreen.selectedCol < 0) {
                        main.MainScreen.selectedCol = 5;
                    }
                    TextPager.resetPaging(false);
                    break;
                }
                if (isKeyHeld(8256)) {
                    ++main.MainScreen.selectedCol;
                    if (main.MainScreen.selectedCol >= 6) {
                        main.MainScreen.selectedCol = 0;
                    }
                    TextPager.resetPaging(false);
                    break;
                }
                if (isKeyHeld(65536)) {
                    main.MainScreen.hitZones = null;
                    main.MainScreen.slideHeight = (main.MainScreen.animTimer = 0);
                    reset();
                    main.MainScreen.exitRequested2 = true;
                    GameState.gameMode = 7;
                    break;
                }
                break;
            }
            case 3: {
                final int drawListMenu = drawListMenu(ShopMenu.menuImages[15], ShopMenu.menuImages[14], ShopMenu.menuImages[11], 6, new int[] { 0, 2, 3 }, panelX + 13 + 5 + main.MainScreen.selectedCol * 22 + 12, panelY + 23 + main.MainScreen.selectedRow * 21 + 12 - 20);
                if (drawListMenu == 0) {
                    if (HeroBag.useItem(main.MainScreen.hitZones[selectedIndex]) == 0) {
                        main.MainScreen.lastSpawnTick = 0;
                        main.MainScreen.hitZones = null;
                        break;
                    }
                    main.MainScreen.lastSpawnTick = 6;
                }
                else if (drawListMenu == 1) {
                    main.MainScreen.lastSpawnTick = 5;
                }
                else if (drawListMenu == 2) {
                    main.MainScreen.lastSpawnTick = 4;
                }
                else if (isKeyHeld(65536)) {
                    main.MainScreen.dragX = 0;
                    main.MainScreen.dragY2 = 0;
                    main.MainScreen.lastSpawnTick = 0;
                }
                break;
            }
            case 4: {
                final int menuX = panelX + 13 + 5 + main.MainScreen.selectedCol * 22 + 12;
                final int menuY = panelY + 23 + main.MainScreen.selectedRow * 21 + 12;
                if (drawTipBox(GameState.graphics, main.MainScreen.hitZones[selectedIndex], menuX, menuY - 20, 8, 8)) {
                    main.MainScreen.dragX = 0;
                    main.MainScreen.dragY2 = 0;
                    main.MainScreen.lastSpawnTick = 0;
                    TextPager.resetPaging(false);
                    break;
                }
                break;
            }
            case 5: {
                switch (main.MainScreen.dialog.drawConfirmDialog("\u51fa\u552e\u53ef\u83b7\u5f97" + ItemData.getSellPrice(HeroBag.idAt(main.MainScreen.hitZones[selectedIndex])) + "\u4e2a\u91d1\u5e01", "\u662f", "\u5426")) {
                    case 1: {
                        HeroBag.discard(main.MainScreen.hitZones[selectedIndex], 1);
                        main.MainScreen.hitZones = null;
                        TextPager.resetPaging(true);
                        main.MainScreen.lastSpawnTick = 0;
                        break;
                    }
                    case 2: {
                        main.MainScreen.lastSpawnTick = 0;
                        TextPager.resetPaging(true);
                        break;
                    }
                    case 0: {
                        break;
                    }
                }
                break;
            }
            case 6: {
                GfxUtil.drawFramedBox(GameState.graphics, panelX + panelWidth2 / 2 - 50, panelY + panelHeight2 / 2 - 20 - 20, 100, 40, 1778207, 14416364);
                GameState.graphics.setClip(panelX + panelWidth2 / 2 - 50, panelY + panelHeight2 / 2 - 30 - 20, 100, 60);
                GameState.graphics.setColor(0);
                GraphicsUtil.drawText(GameState.graphics, "\u7b49\u7ea7\u4e0d\u8db3", panelX + panelWidth2 / 2 + 2 + 1, panelY + panelHeight2 / 2 - GraphicsUtil.baseHeight() / 2 + 1 - 20, 17);
                GameState.graphics.setColor(16711680);
                GraphicsUtil.drawText(GameState.graphics, "\u7b49\u7ea7\u4e0d\u8db3", panelX + panelWidth2 / 2 + 2, panelY + panelHeight2 / 2 - GraphicsUtil.baseHeight() / 2 - 20, 17);
                if (isKeyHeld(81952)) {
                    main.MainScreen.lastSpawnTick = 0;
                    if (SaveManager.soundOn) {
                        ShopFlow.setStage(3);
                        break;
                    }
                    break;
                }
                break;
            }
        }
    }

    // Creates the two preview characters of the status screen; the second one takes the
    // model of the first equipped item, or a default model when nothing is equipped.
    private void initCards() {
        this.hero = new Hero();
        this.hero.init();
        this.hero.setModel((short)0);
        this.hero.drawer.load();
        this.hero.setAction(0, false);
        this.hero.autoCast = false;
        this.boss = new Hero();
        this.boss.init();
        if (!BattleData.hasEquip(0)) {
            this.boss.setModel((short)19);
            this.boss.drawer.load();
        }
        else {
            this.boss.setModelType((byte)ItemData.getEffectType(BattleData.equipment[0][0]));
        }
    }

    // Status screen: slides the panel open, then draws both preview characters,
    // the stat rows and the bottom bar.
    private void drawCardPanel() {
        int _width = 0;
        int _height = 0;
        if (main.MainScreen.screenWidth > 176 && main.MainScreen.screenHeight > 208) {
            _width = 176;
            _height = 208;
        }
        else {
            _width = main.MainScreen.screenWidth;
            _height = main.MainScreen.screenHeight;
        }
        final int panelX = main.MainScreen.screenWidth - _width >> 1;
        final int panelY = 25 + (main.MainScreen.screenHeight - _height) >> 1;
        boolean needsRefresh = false;
        if (main.MainScreen.slideHeight < _height) {
            main.MainScreen.slideHeight += 60;
            if (main.MainScreen.slideHeight > _height) {
                main.MainScreen.slideHeight = _height;
            }
            needsRefresh = true;
        }
        if (main.MainScreen.animTimer < _width) {
            main.MainScreen.animTimer += 50;
            if (main.MainScreen.animTimer > _width) {
                main.MainScreen.animTimer = _width;
            }
            needsRefresh = true;
        }
        PanelRenderer.drawPanel(GameState.graphics, ShopMenu.menuImages[0], panelX, panelY + (-5 + 10), main.MainScreen.animTimer, main.MainScreen.slideHeight - 5 - 25);
        if (needsRefresh) {
            return;
        }
        GfxUtil.drawImage(GameState.graphics, ShopMenu.menuImages[2], main.MainScreen.screenWidth - ShopMenu.menuImages[2].getWidth() >> 1, panelY - 20 + 5);
        GfxUtil.drawImage(GameState.graphics, main.MainScreen.icons[4], (main.MainScreen.screenWidth - ShopMenu.menuImages[2].getWidth() >> 1) - main.MainScreen.icons[4].getWidth() + 2, panelY - 20 + 5);
        GfxUtil.drawImageTransformed(GameState.graphics, main.MainScreen.icons[4], (main.MainScreen.screenWidth - ShopMenu.menuImages[2].getWidth() >> 1) + ShopMenu.menuImages[2].getWidth() - 2, panelY - 20 + 5, 1);
        GfxUtil.drawImageRegion(GameState.graphics, ShopMenu.menuImages[1], main.MainScreen.screenWidth - ShopMenu.menuImages[1].getWidth() >> 1, panelY - 18 + (ShopMenu.menuImages[2].getHeight() - ShopMenu.menuImages[1].getHeight() / 6 >> 1) + 5, ShopMenu.menuImages[1].getWidth(), ShopMenu.menuImages[1].getHeight() / 8, 0, 85);
        this.boss.drawer.draw(panelX + _width / 2, panelY + 75 - 6, this.boss.params[0], this.boss.params[1], this.boss.value);
        this.boss.params[0] = this.hero.params[0];
        this.boss.params[3] = this.hero.params[3];
        this.boss.step = this.hero.step;
        this.boss.speed = this.hero.speed;
        this.boss.stage = this.hero.stage;
        this.boss.level = this.hero.level;
        this.boss.value = this.boss.drawer.frameFor(this.boss.stage, this.boss.level);
        this.hero.drawer.draw(panelX + _width / 2, panelY + 75 - 6, this.hero.params[0], this.hero.params[1], this.hero.value);
        this.hero.animate(false);
        final int numberDy = ShopMenu.menuImages[3].getWidth() / 11;
        GameState.graphics.setClip(panelX + (-5 + 15), main.MainScreen.slideHeight - 70 - 15 + 34, main.MainScreen.animTimer - 20, 74 + 28);
        GfxUtil.fillBox(GameState.graphics, panelX + (-5 + 15), main.MainScreen.slideHeight - 70 - 15 + 34, main.MainScreen.animTimer - 20, 74 + 28, 8959156);
        GfxUtil.drawImageRegion(GameState.graphics, ShopMenu.menuImages[4], panelX + 13 + 3, panelY + 85 - 15, 22, 11, 0, 0);
        GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[3], BattleData.getLevel(0), panelX + 13 + 3 + 22 + 2, panelY + 85 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), 0);
        GfxUtil.drawImageRegion(GameState.graphics, ShopMenu.menuImages[4], panelX + 13 + 3, panelY + 85 + 14 - 15, 22, 11, 22, 0);
        GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[3], BattleData.getExp(0), panelX + 13 + 3 + 22 + 2, panelY + 85 + 14 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), 0);
        GfxUtil.drawImageRegion(GameState.graphics, ShopMenu.menuImages[3], panelX + 13 + 3 + 22 + 2 + ShopMenu.digitCount(BattleData.getExp(0)) * numberDy + 1, panelY + 85 + 14 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), numberDy * 10, 0);
        GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[3], BattleData.getExpNeeded(), panelX + 13 + 3 + 22 + 2 + ShopMenu.digitCount(BattleData.getExp(0)) * numberDy + 1 + numberDy + 1, panelY + 85 + 14 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), 0);
        GfxUtil.drawImageRegion(GameState.graphics, ShopMenu.menuImages[4], panelX + 13 + 3, panelY + 85 + 28 - 15, 22, 11, 0, 11);
        GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[3], BattleData.getDefense(0), panelX + 13 + 3 + 22 + 2, panelY + 85 + 28 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), 0);
        GfxUtil.drawImageRegion(GameState.graphics, ShopMenu.menuImages[4], panelX + 13 + 3 + 70, panelY + 85 + 28 - 15, 22, 11, 22, 11);
        GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[3], BattleData.getSpeed(0), panelX + 13 + 3 + 70 + 22 + 2, panelY + 85 + 28 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), 0);
        GfxUtil.drawImageRegion(GameState.graphics, ShopMenu.menuImages[4], panelX + 13 + 3, panelY + 85 + 42 - 15, 22, 11, 0, 22);
        GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[3], BattleData.getEvasion(0), panelX + 13 + 3 + 22 + 2, panelY + 85 + 42 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), 0);
        GfxUtil.drawImageRegion(GameState.graphics, ShopMenu.menuImages[4], panelX + 13 + 3 + 70, panelY + 85 + 42 - 15, 22, 11, 22, 22);
        GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[3], BattleData.getCritRate(0), panelX + 13 + 3 + 70 + 22 + 2, panelY + 85 + 42 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), 0);
        GfxUtil.drawImageRegion(GameState.graphics, ShopMenu.menuImages[4], panelX + 13 + 3, panelY + 85 + 56 - 15, 22, 11, 0, 33);
        GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[3], BattleData.getHp(0), panelX + 13 + 3 + 22 + 2, panelY + 85 + 56 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), 0);
        GfxUtil.drawImageRegion(GameState.graphics, ShopMenu.menuImages[3], panelX + 13 + 3 + 22 + 2 + ShopMenu.digitCount(BattleData.getHp(0)) * numberDy + 1, panelY + 85 + 56 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), numberDy * 10, 0);
        GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[3], BattleData.getMaxHp(0), panelX + 13 + 3 + 22 + 2 + ShopMenu.digitCount(BattleData.getHp(0)) * numberDy + 1 + numberDy + 1, panelY + 85 + 56 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), 0);
        GfxUtil.drawImageRegion(GameState.graphics, ShopMenu.menuImages[4], panelX + 13 + 3, panelY + 85 + 70 - 15, 22, 11, 22, 33);
        GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[3], BattleData.getSp(0), panelX + 13 + 3 + 22 + 2, panelY + 85 + 70 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), 0);
        GfxUtil.drawImageRegion(GameState.graphics, ShopMenu.menuImages[3], panelX + 13 + 3 + 22 + 2 + ShopMenu.digitCount(BattleData.getSp(0)) * numberDy + 1, panelY + 85 + 70 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), numberDy * 10, 0);
        GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[3], BattleData.getAtk(0), panelX + 13 + 3 + 22 + 2 + ShopMenu.digitCount(BattleData.getSp(0)) * numberDy + 1 + numberDy + 1, panelY + 85 + 70 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), 0);
        GfxUtil.drawImageRegion(GameState.graphics, ShopMenu.menuImages[4], panelX + 13 + 3, panelY + 85 + 84 - 15, 44, 11, 0, 44);
        GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[3], BattleData.getTotalPower(), panelX + 13 + 3 + 44 + 2, panelY + 85 + 84 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), 0);
        GfxUtil.drawImageTransformed(GameState.graphics, main.MainScreen.buttonImages[0], panelX - 5, panelY + main.MainScreen.slideHeight - main.MainScreen.buttonImages[0].getHeight() - 20, 1);
        GfxUtil.fillBox(GameState.graphics, panelX + (-10 - 4 + (13 - 4)) + main.MainScreen.buttonImages[0].getWidth(), panelY + main.MainScreen.slideHeight - main.MainScreen.buttonImages[0].getHeight() + 2 - 20, 80, 19, 484796);
        GfxUtil.fillBox(GameState.graphics, panelX + (-10 - 4 + (13 - 4)) + (main.MainScreen.buttonImages[0].getWidth() + 1), panelY + main.MainScreen.slideHeight - main.MainScreen.buttonImages[0].getHeight() + 2 + 2 - 20, 78, 9, 8959156);
        GfxUtil.fillBox(GameState.graphics, panelX + (-10 - 4 + (13 - 4)) + (main.MainScreen.buttonImages[0].getWidth() + 1), panelY + main.MainScreen.slideHeight - main.MainScreen.buttonImages[0].getHeight() + 2 + 2 + 9 - 20, 78, 6, 9077924);
        GfxUtil.drawImage(GameState.graphics, main.MainScreen.buttonImages[0], panelX + (-10 - 4 + (13 - 4)) + main.MainScreen.buttonImages[0].getWidth() + 80, panelY + main.MainScreen.slideHeight - main.MainScreen.buttonImages[0].getHeight() - 20);
        TextPager.drawOutlinedText(GameState.graphics, (GameState.platform == 2) ? "\u79ef\u5206" : "", panelX + (-10 - 4 + (13 - 4)) + (main.MainScreen.buttonImages[0].getWidth() - (GraphicsUtil.glyphWidth() << 1) >> 1), panelY + main.MainScreen.slideHeight - main.MainScreen.buttonImages[0].getHeight() + (main.MainScreen.buttonImages[0].getHeight() - GraphicsUtil.baseHeight() >> 1) - 20, 16777215, 0, 0);
        TextPager.drawOutlinedText(GameState.graphics, "\u8fd4\u56de", panelX + (-10 - 4 + (13 - 4)) + main.MainScreen.buttonImages[0].getWidth() + 80 + (main.MainScreen.buttonImages[0].getWidth() - (GraphicsUtil.glyphWidth() << 1) >> 1), panelY + main.MainScreen.slideHeight - main.MainScreen.buttonImages[0].getHeight() + (main.MainScreen.buttonImages[0].getHeight() - GraphicsUtil.baseHeight() >> 1) - 20, 16777215, 0, 0);
        final String text = "\u91d1\u5e01:" + HeroBag.getCount();
        TextPager.drawOutlinedText(GameState.graphics, text, panelX + (-10 - 4 + (13 - 4)) + main.MainScreen.buttonImages[0].getWidth() + 40, panelY + main.MainScreen.slideHeight - main.MainScreen.buttonImages[0].getHeight() + 2 - 20, 16777165, 0, 17);
        if (isKeyHeld(65536)) {
            this.hero = null;
            this.boss = null;
            reset();
            main.MainScreen.slideHeight = (main.MainScreen.animTimer = 0);
            main.MainScreen.exitRequested2 = true;
            GameState.gameMode = 7;
        }
        else if (isKeyHeld(32768)) {
            ScoreScreen.start();
        }
    }
}
