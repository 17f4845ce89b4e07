package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BattleData;
import unnamed.GameContext;
import unnamed.GfxUtil;
import unnamed.GraphicsUtil;
import unnamed.GraphicsUtil2;
import unnamed.HeroBag;
import unnamed.InputPoller;
import unnamed.ShopMenu;
import unnamed.TextPager;
import unnamed.TileMap;
import unnamed.TouchControls;

public final class MainScreen extends GameState {
    public static int screenWidth;
    public static int screenHeight;

    private static ScoreScreen dataStore;
    public static SmsPurchaseScreen playerData;
    public static SpriteManager cache;

    public static DialogRenderer dialog;

    private static Image[] splashImages;
    private static Image boxImage;
    private static Image backgroundImage;
    private static Image kingImage;
    static int frameCount2;

    static boolean active;
    public static int bonus;

    public static boolean active2;
    private static AnimationPlayer reviveButton;
    private static int delayTimer;
    private static boolean showRevive;
    private int dialogStep;

    private static int dialogState;
    static int bossFlag;

    static boolean active3;
    static boolean actionLocked;

    public static int panelWidth;
    public static boolean exitRequested2;
    public static int bonusScore;

    private static int anchorY;

    public static FloatTextEffects dataPanel;
    static int currentStage;
    static int dragY;
    private boolean hasSaveData;
    private int menuSelection;

    private int loadProgress;
    private boolean fromExitDialog;

    private static byte menuPage;

    public static boolean autoFight;

    public static int selectedMode;
    public static boolean paidUnlock;
    public static boolean dialogShown;
    public static String confirmText;
    public static int dialogResult;
    private static int cooldownA;
    private static int cooldownB;

    private static int effectColor;
    private static int cameraX2;
    private static int cameraY;
    private static long comboTime;
    private static int comboCount;
    static boolean bossDefeated;
    private static boolean battleStarted;
    public static boolean firstRun2;
    private static AnimationPlayer coinSprite;

    private static AnimationPlayer comboLabelSprite;
    private static AnimationPlayer exitButton;
    private static AnimationPlayer settingsButton;
    private static AnimationPlayer backButton;
    public static boolean barAlt;

    public static int selectedIndex;
    static int lastHitIndex;
    static boolean buttonPressed;
    static int menuDepth;
    private static boolean cameraReady;
    private static Image[] iconImages;

    private boolean drawingHud;
    private int iconHoldValue;
    private int animFrame3;
    private boolean[] enabledItems;
    private int confirmIndex;
    private Image cachedImage;

    private static int bestCombo;
    public static boolean autoplay;
    private static byte flashWidth;
    private static byte flashPhase;

    private static int flashOffset;

    public final void render(Graphics g) {
        DialogRenderer.applyShake(g);
        bestCombo += 10;
        graphics = g;
        GfxUtil.fillRect(graphics, 0, 0, screenWidth, screenHeight);
        graphics.setFont(GraphicsUtil.createFont());
        try {
            if (soundOn) {
                GfxUtil.clearScreen(graphics, 0);
                // 线长：文本宽 + 边距
                int lineW = "按任意键继续".length() * GraphicsUtil.glyphWidth() + 40;
                int lineX = screenWidth - lineW >> 1;

                graphics.setColor(0xFFFFFF);
                graphics.drawLine(lineX, screenHeight >> 1, lineX + lineW, screenHeight >> 1);

                TextPager.drawOutlinedText(graphics, "游戏暂停", -1,
                        (screenHeight >> 1) - GraphicsUtil.lineHeight() - 2, 0xFFFFFF, 0xBA0012, 20);
                TextPager.drawOutlinedText(graphics, "按任意键继续", -1, (screenHeight >> 1) + 2, 0xFFFFFF,
                        0xBA0012, 20);

                if (keyHeld == 0) {
                    TouchControls.isPendingAt(0, 0, screenWidth, screenHeight);
                }

                frameCount = 0;
                keyHeld = 0;
                graphics = null;
                return;
            }
            if (SmsPurchaseScreen.update() || dataStore.update()) {
                if (keyHeld != 0) {
                    frameCount = 0;
                }
                keyHeld = 0;
                graphics = null;
                return;
            }
            screens:
            switch (gameMode) {
                case 1:
                    switch (platform) {
                        case 0:
                            if (++stage < 20) {
                                graphics.setColor(0xFFFFFF);
                                graphics.fillRect(0, 0, screenWidth, screenHeight);
                                if (kingImage != null) {
                                    graphics.drawImage(kingImage, screenWidth >> 1, screenHeight >> 1, 3);
                                }
                                break;
                            }
                            gameMode = 8;
                            stage = 0;
                            frameCount2 = 0;
                            break;

                        case 1:
                            switch (menuSelection) {
                                case 0:
                                    graphics.setColor(0);
                                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                                    TextPager.drawOutlinedText(graphics, "关闭音乐游戏更加流畅", -1,
                                            screenHeight - (GraphicsUtil.lineHeight() + 2) * 3, 0xFFE45F, 0, 20);
                                    TextPager.drawOutlinedText(graphics, "是否开启音乐？", -1,
                                            screenHeight - (GraphicsUtil.lineHeight() + 2 << 1), 0xFFE45F, 0, 20);
                                    TextPager.drawFooter(graphics, "是", "否");
                                    if ((pendingAction & 0x8000) != 0) {
                                        firstRun = true;
                                        menuSelection = 1;
                                        break;
                                    }
                                    if ((pendingAction & 0x10000) != 0) {
                                        firstRun = false;
                                        menuSelection = 1;
                                    }
                                    break;
                                case 1:
                                    break;
                                default:
                                    if (++stage < 20) {
                                        graphics.setColor(0xFFFFFF);
                                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                                        if (boxImage != null) {
                                            graphics.drawImage(boxImage, screenWidth >> 1, screenHeight >> 1, 3);
                                        }
                                        break;
                                    }
                                    if (stage < 40) {
                                        graphics.setColor(0xFFFFFF);
                                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                                        break;
                                    }
                                    gameMode = 6;
                                    stage = 0;
                                    frameCount2 = 0;
                                    break;
                            }
                            break;

                        case 2:
                        case 3:
                            if (++stage < 20) {
                                graphics.setColor(0xFF9100);
                                graphics.fillRect(0, 0, screenWidth, screenHeight);
                                if (boxImage != null) {
                                    graphics.drawImage(boxImage, screenWidth >> 1, screenHeight >> 1, 3);
                                }
                                break;
                            }
                            if (stage < 40) {
                                graphics.setColor(0xFFFFFF);
                                graphics.fillRect(0, 0, screenWidth, screenHeight);
                                if (kingImage != null) {
                                    graphics.drawImage(kingImage, screenWidth >> 1, screenHeight >> 1, 3);
                                }
                                break;
                            }
                            gameMode = 8;
                            stage = 0;
                            frameCount2 = 0;
                            break;

                        case 4:
                            if (++stage < 20) {
                                graphics.setColor(0xFFFFFF);
                                graphics.fillRect(0, 0, screenWidth, screenHeight);
                                if (boxImage != null) {
                                    graphics.drawImage(boxImage, screenWidth >> 1, screenHeight >> 1, 3);
                                }
                                break;
                            }
                            if (stage < 40) {
                                graphics.setColor(0xFFFFFF);
                                graphics.fillRect(0, 0, screenWidth, screenHeight);
                                if (kingImage != null) {
                                    graphics.drawImage(kingImage, screenWidth >> 1, screenHeight >> 1, 3);
                                }
                                break;
                            }
                            gameMode = 8;
                            stage = 0;
                            frameCount2 = 0;
                            break;

                        default:
                            break;
                    }

                    InputPoller.read();
                    break;

                case 2:
                    updateStage();
                    break;

                case 5:
                    switch (platform) {
                        case 0:
                            enabledItems[0] = true;
                            enabledItems[1] = false;
                            enabledItems[2] = false;
                            enabledItems[3] = false;
                            enabledItems[4] = false;
                            enabledItems[5] = false;
                            enabledItems[6] = true;
                            enabledItems[7] = true;
                            enabledItems[8] = false;
                            enabledItems[9] = true;
                            break;
                        case 1:
                            enabledItems[0] = true;
                            enabledItems[1] = false;
                            enabledItems[2] = false;
                            enabledItems[3] = false;
                            enabledItems[4] = true;
                            enabledItems[5] = false;
                            enabledItems[6] = true;
                            enabledItems[7] = true;
                            enabledItems[8] = false;
                            enabledItems[9] = true;
                            break;
                        case 2:
                            enabledItems[0] = true;
                            enabledItems[1] = false;
                            enabledItems[2] = false;
                            enabledItems[3] = true;
                            enabledItems[4] = false;
                            enabledItems[5] = true;
                            enabledItems[6] = true;
                            enabledItems[7] = true;
                            enabledItems[8] = false;
                            enabledItems[9] = true;
                            break;
                        case 3:
                            enabledItems[0] = true;
                            enabledItems[1] = false;
                            enabledItems[2] = false;
                            enabledItems[3] = false;
                            enabledItems[4] = true;
                            enabledItems[5] = false;
                            enabledItems[6] = true;
                            enabledItems[7] = true;
                            enabledItems[8] = false;
                            enabledItems[9] = true;
                            break;
                        case 4:
                            enabledItems[0] = true;
                            enabledItems[1] = false;
                            enabledItems[2] = false;
                            enabledItems[3] = false;
                            enabledItems[4] = true;
                            enabledItems[5] = true;
                            enabledItems[6] = true;
                            enabledItems[7] = true;
                            enabledItems[8] = false;
                            enabledItems[9] = true;
                            break;
                        default:
                            break;
                    }
                    if (!ScoreScreen.soundSupported) {
                        enabledItems[5] = false;
                        enabledItems[6] = false;
                    }
                    GfxUtil.clearScreen(graphics, 0);
                    GfxUtil.fillRect(graphics, 0, 0, screenWidth, screenHeight);
                    drawSplash();
                    GraphicsUtil2.drawAnchoredImage(graphics, splashImages[0], screenWidth >> 1, screenHeight - 3, 0,
                            (difficulty - 1) * 25, 98, 25, 33);
                    animFrame3++;
                    animFrame3 %= 12;
                    InputPoller.clear();
                    if (isKeyHeld(49184) || TouchControls.isPendingAt(screenWidth - splashImages[0].getWidth() >> 1,
                            screenHeight - 3 - 50, splashImages[0].getWidth(), 50)) {
                        exitRequested = false;
                        switch (difficulty) {
                            case 1:
                                for (int slot = 0; slot < SaveManager.slotValid.length; slot++) {
                                    SaveManager.loadSlot(slot);
                                }
                                hasSaveData = true;
                                gameMode = 18;
                                break;
                            case 2:
                                exitRequested = true;
                                dataStore.returnToGame();
                                break;
                            case 3:
                                dataStore.requestUpload();
                                break;
                            case 4:
                                SmsPurchaseScreen.openLink();
                                break;
                            case 5:
                                gameMode = 21;
                                break;
                            case 6:
                            case 7:
                            case 8: {
                                // 菜单项 6/7/8 对应设置、帮助、关于页
                                int page = difficulty - 2;
                                stage = 0;
                                menuPage = (byte) (page - 1 - 1);
                                gameMode = 11;
                                break;
                            }
                            case 9:
                                TextPager.resetPaging(false);
                                gameMode = 86;
                                break;
                            case 10:
                                switch (platform) {
                                    case 0:
                                    case 3:
                                        gameMode = 0;
                                        break;
                                    case 1:
                                        gameMode = 22;
                                        break;
                                    case 2:
                                        playerData.loadImages();
                                        break;
                                    case 4:
                                        gameMode = 28;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        stage = 0;
                        frameCount2 = 0;
                    }
                    if (isKeyHeld(5140)) { // 上键
                        if (--difficulty < 1) {
                            difficulty = lines().length;
                        }
                        while (!enabledItems[difficulty - 1]) {
                            if (--difficulty < 1) {
                                difficulty = lines().length;
                            }
                        }
                    } else if (isKeyHeld(10560)) {
                        if (++difficulty > lines().length) {
                            difficulty = 1;
                        }
                        while (!enabledItems[difficulty - 1]) {
                            if (++difficulty > lines().length) {
                                difficulty = 1;
                            }
                        }
                    }
                    break;

                case 6:
                    GfxUtil.clearScreen(graphics, 0);
                    switch (loadProgress) {
                        case 0:
                            initGame();
                            backgroundImage = null;
                            boxImage = null;
                            kingImage = null;
                            System.gc();
                            SaveManager.loadAll();
                            SaveManager.loadSettings();
                            break;
                        case 80:
                            TileMap.loadTiles();
                            break;
                        case 100:
                            loadProgress = 0;
                            stage = 1;
                            openMainMenu();
                            break screens;
                        default:
                            break;
                    }
                    drawSplash();
                    InputPoller.clear();
                    TextPager.drawOutlinedText(graphics, "装载中" + loadProgress + "%", -1, screenHeight - 20,
                            0xEDFFA4, 0x611700, 20);
                    int barWidth = screenWidth * loadProgress / 100;
                    graphics.setColor(0xFF0000);
                    graphics.drawLine(0, screenHeight - 1, screenWidth, screenHeight - 1);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawLine(0, screenHeight - 1, barWidth, screenHeight - 1);
                    loadProgress += 10;
                    break;

                case 7:
                    if (initialized) {
                        loadSplashScreen();
                        break;
                    }
                    if (dialogShown) {
                        TileMap.drawView(rowCount, colCount, graphics);
                        cache.draw();
                        drawWipe();
                        if ((dialogResult = dialog.drawConfirmDialog(confirmText, "是", "否")) != 0) {
                            if (selectedIndex >= 0) {
                                if (dialogResult == 1) {
                                    int index = selectedIndex;
                                    levelMap[index][7] = 99;
                                    ScriptController.startScript(levelMap[index][2], true);
                                    hideDialog();
                                    selectedIndex = -1;
                                    dialogShown = false;
                                } else if (dialogResult == 2) {
                                    int index = selectedIndex;
                                    levelMap[index][7] = 99;
                                    ScriptController.startScript(levelMap[index][3], true);
                                    hideDialog();
                                    selectedIndex = -1;
                                }
                            }
                            dialogShown = false;
                        }
                        break;
                    }
                    if (autoFight) {
                        switch (selectedMode) {
                            case 0:
                                if (GfxUtil.drawGuide(graphics, true, 2, 1)) {
                                    autoFight = false;
                                    ScriptController.updateScripts();
                                }
                                break;
                            case 1:
                                if (GfxUtil.drawGuide(graphics, false, 0, 1)) {
                                    autoFight = false;
                                    ScriptController.updateScripts();
                                }
                                break;
                            default:
                                break;
                        }
                        drawWipe();
                        break;
                    }
                    if (showMenu) {
                        TileMap.drawView(rowCount, colCount, graphics);
                        cache.draw();
                        GfxUtil.resetClip(graphics);
                        drawWipe();
                        drawDialog();
                        break;
                    }
                    if (paidUnlock) {
                        TileMap.drawView(rowCount, colCount, graphics);
                        cache.draw();
                        GfxUtil.resetClip(graphics);
                        drawWipe();
                        boolean textDone = TextPager.drawTypedText(graphics, " ", 5, screenHeight / 2 - 64,
                                screenWidth - 10, 128, 0, 0xFFFFFF);
                        if (textDone) {
                            paidUnlock = false;
                        }
                        break;
                    }
                    if (actionLocked) {
                        TileMap.drawView(rowCount, colCount, graphics);
                        cache.draw();
                        GfxUtil.resetClip(graphics);
                        drawWipe();
                        drawDialogs();
                        break;
                    }
                    if (active) {
                        TileMap.drawView(rowCount, colCount, graphics);
                        cache.draw();
                        GfxUtil.resetClip(graphics);
                        drawWipe();
                        updateBar();
                        updateSkillBar();
                        break;
                    }
                    BattleData.tickEffects();
                    ScriptController.updateScripts();
                    cache.updateCamera(true);
                    TileMap.drawView(rowCount, colCount, graphics);
                    if (cameraReady) {
                        int cameraX = cameraX2;
                        int cameraYLocal = cameraY;
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        effectColor = 0xD2FFFF;
                        graphics.setColor(effectColor);
                        graphics.drawArc(cameraX - cooldownA / 2 - rowCount, cameraYLocal - cooldownA / 4 / 2 - colCount + 3,
                                cooldownA, cooldownA / 4, 0, 360);
                        effectColor = 0x70F7FD;
                        graphics.setColor(effectColor);
                        graphics.drawArc(cameraX - (cooldownA - 5) / 2 - rowCount,
                                cameraYLocal - (cooldownA - 5) / 4 / 2 - colCount + 3, cooldownA - 5, (cooldownA - 5) / 4,
                                0, 360);
                        effectColor = 0x0E83F6;
                        graphics.setColor(effectColor);
                        graphics.drawArc(cameraX - (cooldownA - 10) / 2 - rowCount,
                                cameraYLocal - (cooldownA - 10) / 4 / 2 - colCount + 3, cooldownA - 10,
                                (cooldownA - 10) / 4, 0, 360);
                        cooldownA += 10 + cooldownB;
                        cooldownB += 10;
                        if (cooldownA > 200) {
                            cooldownA = 0;
                            cooldownB = 0;
                            cameraReady = false;
                        }
                    }
                    dialog.tickFlash();
                    dialog.tickShake();
                    cache.draw();
                    if (gameMode == 7) {
                        if (autoplay) {
                            Sprite hero = mapItems[0];
                            if (flashPhase == 0) {
                                flashPhase++;
                            } else if (flashPhase == 1) {
                                graphics.setClip(0, 0, screenWidth, screenHeight);
                                graphics.setColor(0xF8D058);
                                graphics.fillRect((hero.xPos >> 8) - rowCount - flashWidth / 2 - 4, 0, flashWidth + 8,
                                        (hero.getAbsY() >> 8) - colCount + 10);
                                graphics.setColor(0xF8F8F8);
                                graphics.fillRect((hero.xPos >> 8) - rowCount - flashWidth / 2, 0, flashWidth,
                                        (hero.getAbsY() >> 8) - colCount + 10);
                                flashPhase++;
                                flashWidth -= 10;
                            } else if (flashPhase == 2) {
                                graphics.setClip(0, 0, screenWidth, screenHeight);
                                graphics.setColor(0xF8D058);
                                graphics.fillRect((hero.xPos >> 8) - rowCount - flashWidth / 2 - 4, 0, flashWidth + 8,
                                        (hero.getAbsY() >> 8) - colCount + 10);
                                graphics.setColor(0xF8F8F8);
                                graphics.fillRect((hero.xPos >> 8) - rowCount - flashWidth / 2, 0, flashWidth,
                                        (hero.getAbsY() >> 8) - colCount + 10);
                                TextPager.drawOutlinedText(graphics, "升级", (hero.xPos >> 8) - rowCount - 10,
                                        (hero.getAbsY() >> 8) - colCount - 9 - 33 - flashOffset, 0xF1E911, 0xDF110C, 0);
                                flashOffset += 10;
                                if ((flashWidth -= 10) <= 0) {
                                    flashPhase++;
                                    flashWidth = 50;
                                }
                            } else {
                                TextPager.drawOutlinedText(graphics, "升级", (hero.xPos >> 8) - rowCount - 10,
                                        (hero.getAbsY() >> 8) - colCount - 9 - 33 - flashOffset, 0xF1E911, 0xDF110C, 0);
                                if ((flashOffset += 10) >= screenHeight) {
                                    autoplay = false;
                                    flashWidth = 50;
                                    flashPhase = 0;
                                    flashOffset = 0;
                                }
                            }
                        }
                        drawCoinFloats();
                        drawActors();
                        drawFloatingTexts();
                        dataPanel.drawEffects();
                        int baseX = screenWidth;
                        if (coinSprite == null) {
                            coinSprite = new AnimationPlayer();
                            coinSprite.load(79, 0);
                        }
                        if (comboLabelSprite == null) {
                            comboLabelSprite = new AnimationPlayer();
                            comboLabelSprite.load(80, 0);
                        }
                        if (exitButton == null) {
                            exitButton = new AnimationPlayer();
                            exitButton.load(81, 10);
                        }
                        if (settingsButton == null) {
                            settingsButton = new AnimationPlayer();
                            settingsButton.load(81, 10);
                        }
                        if (backButton == null) {
                            backButton = new AnimationPlayer();
                            backButton.load(81, 10);
                        }

                        if (bossDefeated) {
                            comboLabelSprite.setAnimation(1, true);
                            bossDefeated = false;
                        }

                        coinSprite.drawAtBase(baseX, screenHeight - 120);
                        comboLabelSprite.drawAtBase(baseX, screenHeight - 120 - 40);

                        exitButton.drawAtBase(baseX - 135, screenHeight - 120 + 20);
                        settingsButton.drawAtBase(baseX - 115, screenHeight - 120 + 20);
                        backButton.drawAtBase(baseX - 95, screenHeight - 120 + 20);

                        // 循环与切换逻辑
                        if (coinSprite.currentAnim == 1 && coinSprite.looped) {
                            coinSprite.setAnimation(0, true);
                        }
                        if (comboLabelSprite.currentAnim == 1 && comboLabelSprite.looped) {
                            comboLabelSprite.setAnimation(0, true);
                        }
                        if (exitButton.currentAnim != 10 && exitButton.looped) {
                            exitButton.setAnimation(10, true);
                        }
                        if (settingsButton.currentAnim != 10 && settingsButton.looped) {
                            settingsButton.setAnimation(10, true);
                        }
                        if (backButton.currentAnim != 10 && backButton.looped) {
                            backButton.setAnimation(10, true);
                        }
                        if (comboCount >= 1) {
                            if (battleStarted) {
                                // 个位
                                if (comboCount < 0) backButton.setAnimation(10, true);
                                else backButton.setAnimation(comboCount % 10, true);

                                // 十位
                                if (comboCount < 10) settingsButton.setAnimation(10, true);
                                else settingsButton.setAnimation(comboCount % 100 / 10, true);

                                // 百位
                                if (comboCount < 100) exitButton.setAnimation(10, true);
                                else exitButton.setAnimation(comboCount % 1000 / 100, true);

                                battleStarted = false;
                            }
                            int elapsed = (int) (System.currentTimeMillis() - comboTime);
                            if (elapsed >= 2000) {
                                comboCount = 0;
                            }
                        }

                        GameContext.renderTaskPanel(0, screenHeight / 3);
                        drawBattleUi();
                        drawWipe();
                        GfxUtil.resetClip(graphics);
                        updateBar();
                        if (firstRun2) {
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            GraphicsUtil2.drawStringAligned(graphics, "场景已解锁", screenWidth / 2, 10, 0xFFFFFF, 17);
                            animFrame3++;
                            animFrame3 %= 12;
                        }
                        updateHud();
                        updatePopup(0, 50);
                        ScriptController.drawScripts();
                        if (showRevive) {
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            GfxUtil.fillTranslucent(graphics, 0, 0, screenWidth, screenHeight, 0x88000000);
                            if (reviveButton == null) {
                                reviveButton = new AnimationPlayer();
                                reviveButton.load(67, 0);
                            } else {
                                reviveButton.drawAt(screenWidth / 2 + 40, 130);
                                if (reviveButton.currentAnim == 1 && reviveButton.looped) {
                                    reviveButton.setAnimation(0, true);
                                }

                                int buttonWidth = screenWidth - 100;
                                graphics.setColor(0);
                                graphics.setClip(85, 155, buttonWidth - 12, 90);
                                int[] ints = TextPager.drawPagedLine(graphics, HeroBag.describe(delayTimer), 0xFFFFFF,
                                        85, 155 - anchorY, buttonWidth - 12, -1);
                                TextPager.showAllLines();
                                graphics.setClip(0, 0, screenWidth, screenHeight);
                                graphics.setColor(0);
                                GraphicsUtil.drawText(graphics, "返回", screenWidth, screenHeight, 40);
                                graphics.setColor(0xFFFFFF);
                                GraphicsUtil.drawText(graphics, "返回", screenWidth - 1, screenHeight - 1, 40);
                                anchorY += 5;
                                if (anchorY > ints[2]) {
                                    anchorY = -100;
                                }
                                if (isActionPressed(false)) {
                                    anchorY += 10;
                                } else if (isKeyHeld(65536)
                                        || TouchControls.isPendingAt(screenWidth - 100, screenHeight - 60, 100, 60)) {
                                    levelMap[currentStage][7] = 99;
                                    delayTimer = 0;
                                    reviveButton = null;
                                    anchorY = 0;
                                    showRevive = false;
                                    TextPager.resetPaging(false);
                                }
                            }
                        }
                        drawRemainingArrowsHint(graphics, screenWidth / 2, 50);
                    }
                    if (SaveManager.counter == 0) {
                        updateSkillBar();
                    }
                    break;

                case 8:
                    switch (menuSelection) {
                        case 0:
                            initGame();
                            menuSelection = 1;
                            break;

                        case 1:
                            GfxUtil.clearScreen(graphics, 0);
                            drawSplash();
                            TextPager.drawOutlinedText(graphics, "关闭音乐游戏更加流畅", -1,
                                    screenHeight - GraphicsUtil.lineHeight() - 60, 0xFFE45F, 0, 20);
                            TextPager.drawOutlinedText(graphics, "是否开启音乐？", -1,
                                    screenHeight - 53 + (26 - GraphicsUtil.lineHeight() >> 1), 0xFFE45F, 0, 20);
                            TextPager.drawFooter(graphics, "是", "否");
                            InputPoller.clear();
                            if ((pendingAction & 0x8000) != 0) {
                                gameMode = 6;
                                handleSoftKey(0);
                                firstRun = true;
                                menuSelection = 0;
                            } else if ((pendingAction & 0x10000) != 0) {
                                gameMode = 6;
                                firstRun = false;
                                menuSelection = 0;
                            }
                            break;

                        default:
                            break;
                    }
                    break;

                case 9:
                    updateSettingsMenu();
                    break;

                case 11:
                    if ((pendingAction & 0x10000) != 0) {
                        if (!fromExitDialog) {
                            gameMode = 5;
                        } else {
                            stage = 0;
                            loadMenuImages(6);
                            gameMode = 17;
                        }
                        TextPager.resetListPage();
                        GfxUtil.clearScreen(graphics, 0);
                        break;
                    }
                    if (menuPage == 2) {
                        GfxUtil.clearScreen(graphics, 0);
                        TextPager.drawOutlinedText(graphics, "游戏设置", -1, 30 - GraphicsUtil.fontHeight() >> 1,
                                0xEDFFA4, 0x693752, 20);
                        String text = firstRun ? "游戏声音：开启" : "游戏声音：关闭";
                        TextPager.drawOutlinedText(graphics, text, screenWidth - GraphicsUtil.measureText(text) >> 1,
                                screenHeight >> 1, 0, 0xFFFFFF, 20);
                        TextPager.drawFooter(graphics, "更改", "返回");
                        if (isKeyHeld(49184)) {
                            firstRun = !firstRun;
                            handleSoftKey(0);
                        }
                        break;
                    }
                    if (menuPage == 4) {
                        String[] lines;
                        switch (platform) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                lines = new String[]{
                                        "内容提供",
                                        "示例工作室",
                                        "(studio)",
                                        "客服电话",
                                        "000-00000000",
                                        "(转0000)",
                                        "support@example.com"
                                };
                                break;

                            case 4:
                                lines = new String[]{"应用名称:",
                                        "屠魔三国-无双战纪",
                                        "应用类型:动作",
                                        "版本号:V1.0",
                                        "示例工作室",
                                        "(studio)",
                                        "客服电话：",
                                        "000-00000000",
                                        "(转0000)",
                                        "客服邮箱：",
                                        "support@example.com",
                                        "免责声明",
                                        "本游戏版权归",
                                        "示例工作室",
                                        "(studio)所有,",
                                        "游戏中的文字、图片等",
                                        "内容均为游戏版权所有",
                                        "者的个人态度或立场,",
                                        "中国电信对此不承担任",
                                        "何法律责任"
                                };
                                break;

                            default:
                                lines = new String[]{""};
                                break;
                        }
                        TextPager.drawListPage(graphics, lines, screenWidth / 2, 39, screenHeight, null, null);
                        TextPager.drawOutlinedText(graphics, "游戏关于", -1, 30 - GraphicsUtil.fontHeight() >> 1,
                                0xEDFFA4, 0x693752, 20);
                        if (isKeyHeld(5140)) {
                            TextPager.prevListPage();
                        }
                        if (isKeyHeld(10560)) {
                            TextPager.nextListPage();
                        }
                        break;
                    }
                    if (menuPage == 3) {
                        String[] lines = new String[]{
                                "<帮助>",
                                "",
                                "点击图标对应操作", "武器图标", "=攻击", "攻击中按反方向", "=回跳", "=控制人物移动。", "连续按方向键左或右", "=冲刺", "连续按方向键上", "=潜龙出渊", "冲刺中按攻击", "=烙印斩", "屏幕右下方的掌型图标", "=剑崩",
                                "屏幕正下方的火狮图标", "=爆裂符", "屏幕正下方的慢型图标", "=缓速符", "屏幕正下方的雷电图标", "=雷咒", "屏幕正下方的冰块图标", "=冰冻符",
                                "", "杂兵攻略", "利用远程技能或者攻击后回跳", "可以避免被爆炎魔炸伤", "驱魔掌能有效的对付飞来的弓箭", "潜龙出渊有大段的无敌时间", "", "BOSS攻略", "孙策", "必杀：二龙戏珠，狂气劈斩。", "特技：孙坚之子，血值降低到一半以下",
                                "会撑起防护盾，此时伤害减免一半", "贪", "必杀：召唤骷髅头，骷髅引爆。", "特技:贪婪复活，死亡时化作骷髅台", "一段时间后复活并回复一半血值", "嗔", "必杀：轮回，嗔月。",
                                "特技：咆哮，受伤有一定的概率", "使用嗔月反击", "痴", "必杀：痴心追击，指尖雷", "特技：剧情发展后变身痴帝", "痴-帝", "必杀：帝王之光，怒不可遏。", "特技：妄食，血值降至很低时",
                                "吸允周围的冤魂猛增体力攻击"};
                        TextPager.drawListPage(graphics, lines, screenWidth / 2, 39, screenHeight, null, null);
                        TextPager.drawOutlinedText(graphics, "游戏帮助", -1, 30 - GraphicsUtil.fontHeight() >> 1,
                                0xEDFFA4, 0x693752, 20);
                        if (isKeyHeld(5140)) {
                            TextPager.prevListPage();
                        }
                        if (isKeyHeld(10560)) {
                            TextPager.nextListPage();
                        }
                    }
                    break;

                case 13:
                    GameContext.renderRewardPanel();
                    break;

                case 14:
                    if (showMenu) {
                        TileMap.drawView(rowCount, colCount, graphics);
                        cache.draw();
                        GfxUtil.resetClip(graphics);
                        drawWipe();
                        drawDialog();
                        break;
                    }
                    ShopMenu.render();
                    break;

                case 16:
                    GraphicsUtil.fillPanel(graphics, 0, 0, screenWidth, screenHeight);
                    GraphicsUtil.drawPanelFrame(graphics, 0, 0, screenWidth, screenHeight);
                    if (TextPager.drawScroll(graphics)) {
                        if (levelIndex == 5) {
                            openMainMenu();
                            break;
                        }
                        gameMode = levelIndex;
                        break;
                    }
                    if (isKeyHeld(65536)) {
                        TextPager.beginClose();
                    }
                    break;

                case 17:
                    TileMap.drawView(rowCount, colCount, graphics);
                    cache.draw();
                    switch (dialogState) {
                        case 0:
                            drawPauseMenu(6);
                            break;
                        case 1:
                            drawPauseStatus();
                            break;
                        case 2:
                            drawPauseItems();
                            break;
                        case 3:
                            drawPauseSkills();
                            break;
                        case 4:
                            drawPauseSettings();
                            break;
                        case 5:
                            drawPauseHelp();
                            break;
                        case 6:
                            drawPauseExit();
                            break;
                        default:
                            break;
                    }
                    break;

                case 18:
                    drawSaveSlotMenu();
                    break;

                case 19:
                    drawTouchTest();
                    GfxUtil.drawImage(graphics, drawingHud ? iconImages[7] : iconImages[0], 0 + screenWidth - 100,
                            0 + screenHeight - 150);
                    if (TouchControls.isPointerIn(0 + screenWidth - 70, 0 + screenHeight - 150,
                            iconImages[0].getWidth(), iconImages[0].getHeight())) {
                        drawingHud = true;
                        if (keyPressed <= 0) {
                            iconHoldValue = -5;
                            frameCount = mapKeyCode(-5);
                        }
                        break;
                    }
                    if (TouchControls.isPendingAt(0, 0, screenWidth, screenHeight)) {
                        drawingHud = false;
                        int keyCode = mapKeyCode(iconHoldValue);
                        iconHoldValue = 0;
                        if ((lastKey & keyCode) != 0) {
                            frameCount &= ~keyCode;
                            break;
                        }
                        keyHeld |= keyCode;
                    }
                    break;

                case 21:
                    openPortalLink();
                    break;

                case 22:
                    drawExitPage();
                    break;

                case 23:
                    GfxUtil.clearScreen(graphics, 0);
                    GfxUtil.fillRect(graphics, 0, 0, screenWidth, screenHeight);
                    TextPager.drawOutlinedText(graphics, "确认返回主菜单？", -1, screenHeight >> 1, 0xFFFFFF, 0, 0);
                    TextPager.drawFooter(graphics, "是", "否");
                    if (isKeyHeld(32768)) {
                        ShopMenu.reset();
                        reset();
                        openMainMenu();
                        cachedImage = null;
                        System.gc();
                        break;
                    }
                    if (isKeyHeld(65536)) {
                        stage = 0;
                        loadMenuImages(6);
                        gameMode = 17;
                        cachedImage = null;
                        System.gc();
                    }
                    break;

                case 24:
                    dataStore.drawRanking();
                    break;

                case 25: { // 续玩提示
                    TileMap.drawView(rowCount, colCount, graphics);
                    cache.draw();

                    // 标题黑字 + 白边
                    int textY = screenHeight >> 1;
                    String title = "游戏失败";
                    int textX = (screenWidth - GraphicsUtil.measureText(title)) / 2;
                    graphics.setFont(GraphicsUtil.createFont());
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(0xFFFFFF);
                    GraphicsUtil.drawText(graphics, title, textX + 1, textY, 20);
                    GraphicsUtil.drawText(graphics, title, textX - 1, textY, 20);
                    GraphicsUtil.drawText(graphics, title, textX, textY + 1, 20);
                    GraphicsUtil.drawText(graphics, title, textX, textY - 1, 20);
                    graphics.setColor(0);
                    GraphicsUtil.drawText(graphics, title, textX, textY, 20);
                    updateHud();

                    TextPager.drawFooter(graphics, "退出", "继续游戏");

                    if (isKeyHeld(65536)) {
                        dialogStep = 0;
                        boolean loaded = SaveManager.loadSlot(dragY);
                        if (loaded) {
                            releaseGame(false);
                            SaveManager.restoreSlot(dragY);
                            gameMode = 2;
                            break;
                        }
                        // 无档：直接新开一局默认英雄（0号）
                        releaseGame(true);
                        BattleData.setEnemyFrozen(0, BattleData.getStat(0));
                        BattleData.restoreSp(0, BattleData.getAtk(0));
                        gameMode = 2;
                        break;
                    }
                    if (isKeyHeld(32768)) {
                        openMainMenu();
                    }
                    break;
                }

                case 26:
                    drawJobSelect();
                    break;

                case 27:
                    GfxUtil.clearScreen(graphics, 0);

                    TextPager.drawOutlinedText(graphics, "请登陆网址：http://g.3g.qq.com/g/s?ai", 5, 20, 0xFFFFFF, 0x000000, 0);

                    TextPager.drawOutlinedText(graphics, "d=YOUR_AD_ID", 5, 20 + GraphicsUtil.lineHeight() + 5, 0xFFFFFF, 0x000000, 0);

                    TextPager.drawFooter(graphics, null, "返回");

                    if (isKeyHeld(65536)) {
                        gameMode = 5;
                        TextPager.resetPaging(false);
                    }
                    break;

                case 28:
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    TextPager.drawOutlinedText(graphics, "确认退出？", -1, screenHeight >> 1, 0xFFFFFF, 0, 0);
                    TextPager.drawFooter(graphics, "是", "否");
                    if (isKeyHeld(32768)) {
                        confirmIndex = 0;
                        gameMode = 0;
                        break;
                    }
                    if (isKeyHeld(65536)) {
                        if (!fromExitDialog) {
                            gameMode = 5;
                        } else {
                            stage = 0;
                            gameMode = 9;
                        }
                        confirmIndex = 0;
                        cachedImage = null;
                        System.gc();
                    }
                    break;

                case 86:
                    playerData.render();
                    break;

                default:
                    break;
            }
            GfxUtil.flush(graphics);
            if (keyHeld != 0) {
                frameCount = 0;
            }
            keyHeld = 0;
            graphics = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
