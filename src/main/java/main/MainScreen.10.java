package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Draw;
import unnamed.GraphicsUtil;
import unnamed.HeroStats;
import unnamed.Inventory;
import unnamed.ItemData;
import unnamed.Overlay;
import unnamed.ResourceLoader;
import unnamed.TaskManager;
import unnamed.TextEffects;
import unnamed.TouchControls;
import unnamed.UiHelper;

public final class MainScreen extends GameState
{
    public static int SCR_W;
    public static int SCR_H;
    public static SmsPurchaseScreen playerData;
    public static DialogRenderer msgRender;
    private static Image hintImage;
    static int control_ID;
    private static boolean comboHintShown;
    static boolean comboInputActive;
    public static int msgView2;
    public static boolean paintDialog;
    static int control_ID2;
    static boolean msgView3;
    static boolean popupOpen;
    public static boolean actionKeyPressed;
    private static int[] potionIds;
    public static int potionCount;
    static int control_ID5;
    static int hudMode;
    public static boolean MyS;
    private static int letterboxHeight;
    private static int letterboxOffset;
    private static boolean letterboxOn;
    private static boolean letterboxDone;
    public static boolean msgEnter2;
    public static boolean eventRunning;
    public static boolean captionVisible;
    public static String captionText;
    public static int captionOffset;
    private static int markerTimer;
    private static int markerFrame;
    private static int markerX;
    private static int markerY;
    private Image[] hudImages;
    public static Image[] skillImages;
    private Image[] heroHeadImages;
    private Image[] enemyImages;
    public static Image[] menuImages;
    private static int headShake;
    private static Sprite targetEnemy;
    private static int enemyInfoTimer;
    static int targetEnemyId;
    private int enemyBlinkFrame;
    static boolean enemyInfoShown;
    private static long bonusStartTime;
    private static int bonusCount;
    static int bonusLevel;
    static boolean bonusActive;
    static boolean bStartSpin;
    private static boolean bonusShowing;
    private static AnimationPlayer bonusAnim;
    private int hintFrame;
    private static int[] comboKeys;
    private static int hintActor;
    public static boolean plainHint;
    public static int tutorialComboIndex;
    private static AnimationPlayer comboAnim;
    private long lastInputTime;
    private long nowTime;
    static int potionBlink;
    static boolean potionBlinking;
    static int potionCooldown;
    private static boolean markerActive;

    // manual: the potion key was pressed; otherwise a potion is used automatically below half health
    private static boolean usePotion(boolean manual) {
        if (manual) {
            if (HeroStats.getHp(0) < HeroStats.getMaxHp(0)) {
                if (potionIds != null) {
                    for (int index = 0; index < potionIds.length; index++) {
                        if (Inventory.getStatus(potionIds[index]) != 1) {
                            showMessage(new StringBuffer("\u4f7f\u7528").append(ItemData.getName(potionIds[index])).toString(), 65322);
                            applyPotion();
                            potionCooldown = 30;
                            return true;
                        }
                        if (!potionBlinking) {
                            potionBlinking = true;
                            potionBlink = 8;
                        }
                    }
                    return false;
                }
            } else if (manual) {
                showPrompt("\u751f\u547d\u5df2\u6ee1", 1, 9);
            }
        } else if (HeroStats.getHp(0) < HeroStats.getMaxHp(0) / 2 && potionIds != null) {
            int index = 0;
            while (true) {
                if (index >= potionIds.length) {
                    return false;
                }
                if (Inventory.getStatus(potionIds[index]) != 1) {
                    break;
                }
                if (!potionBlinking) {
                    potionBlinking = true;
                    potionBlink = 8;
                }
                index++;
            }
            showMessage(new StringBuffer("\u4f7f\u7528").append(ItemData.getName(potionIds[index])).toString(), 65322);
            potionIds = null;
            if (null == null) {
                applyPotion();
            }
            potionCooldown = 30;
            return true;
        }
        return false;
    }

    public static void setLetterbox(boolean enabled) {
        boolean wasOn = MainScreen.letterboxOn;
        MainScreen.letterboxOn = enabled;
        letterboxDone = false;
        if (letterboxOffset < letterboxHeight) {
            if (MainScreen.letterboxOn) {
                if (!wasOn) {
                    letterboxOffset = letterboxHeight - letterboxOffset;
                    return;
                }
            } else if (wasOn) {
                letterboxOffset = letterboxHeight - letterboxOffset;
                return;
            }
        } else {
            letterboxOffset = 0;
        }
    }

    // Slides the cinematic bars in or out; on map 101 the scene can be skipped
    private static void drawLetterbox() {
        if (!letterboxDone || letterboxOn) {
            GameState.graphics.setClip(-20, 0, SCR_W + 40, SCR_H);
            GameState.graphics.setColor(0);
            if (letterboxOn) {
                GameState.graphics.fillRect(-20, 0, SCR_W + 40, letterboxOffset);
                GameState.graphics.fillRect(-20, SCR_H - letterboxOffset, SCR_W + 40, letterboxOffset);
            } else {
                GameState.graphics.fillRect(-20, 0, SCR_W + 20, letterboxHeight - letterboxOffset);
                GameState.graphics.fillRect(-20, SCR_H - (letterboxHeight - letterboxOffset), SCR_W + 40, letterboxHeight - letterboxOffset);
            }
            if (!letterboxDone) {
                if ((letterboxOffset += 5) > letterboxHeight) {
                    letterboxDone = true;
                    letterboxOffset = letterboxHeight;
                    return;
                }
            } else if (GameState.currentMap == 101) {
                GraphicsUtil.drawShade(GameState.graphics, 0, 0, SCR_W, SCR_H);
                Draw.drawText(GameState.graphics, "\u70b9\u51fb\u6b64\u5904\u8df3\u8fc7", SCR_W / 2, 5, 16777215, 17);
                if (isKeyPressed(1) || TouchControls.isTouched(SCR_W / 2 - 100, 0, 200, 30)) {
                    for (int index = 0; index < TaskManager.triggers.size(); index++) {
                        if (GameState.currentMap == TaskManager.stepMap(TaskManager.triggerIndex(TaskManager.triggerTaskId(index)), TaskManager.triggerStep(index)) && EventScript.currentId == TaskManager.stepNpc(TaskManager.triggerIndex(TaskManager.triggerTaskId(index)), TaskManager.triggerStep(index))) {
                            TaskManager.setStepState(TaskManager.triggerIndex(TaskManager.triggerTaskId(index)), TaskManager.triggerStep(index), 1);
                        }
                    }
                    for (int index = 0; index < TaskManager.pendingTasks.size(); index++) {
                        if (TaskManager.taskMap(TaskManager.taskIndex(TaskManager.pendingTaskId(index))) == GameState.currentMap && EventScript.currentId == TaskManager.taskNpc(TaskManager.taskIndex(TaskManager.pendingTaskId(index)))) {
                            TextEffects.clear(false);
                            addNotice(new StringBuffer("\u63a5\u53d7\u4efb\u52a1<").append(TaskManager.taskName(TaskManager.taskIndex(TaskManager.pendingTaskId(index)))).append(">")
                                    .toString());
                            TaskManager.acceptTask((byte) TaskManager.taskIndex(TaskManager.pendingTaskId(index)));
                            TaskManager.startTask((byte) TaskManager.taskIndex(TaskManager.pendingTaskId(index)));
                            TaskManager.removeAvailable(TaskManager.pendingTaskId(index));
                            TaskManager.removePending(index);
                        }
                    }
                    captionVisible = false;
                    msgEnter2 = false;
                    GameState.menuOpen = false;
                    eventRunning = false;
                    popupOpen = false;
                    comboInputActive = false;
                    EventScript.currentId = 0;
                    setLetterbox(false);
                    GameState.tutorialSteps = null;
                    GameState.tutorialStep = 0;
                    GameState.tutorialMode = false;
                    System.gc();
                    EventScript.changeMap(102, 115, 261, 0);
                    return;
                }
            }
        }
    }

    public static void showCaption(String text) {
        captionVisible = true;
        TextEffects.clear(true);
        captionText = text;
    }

    public static void hideCaption() {
        captionVisible = false;
        captionOffset = 0;
        TextEffects.clear(true);
        captionText = null;
    }

    public static void showHeroMarker() {
        markerX = GameState.actors[0].posX >> 8;
        markerY = GameState.actors[0].posY >> 8;
        markerTimer = 40;
        markerFrame = 0;
        markerActive = true;
    }

    private void drawHud() {
        if (Overlay.visible) {
            return;
        }
        if (GameState.tutorialMode) {
            return;
        }
        if (!GameState.menuOpen && !popupOpen && !GameState.tutorialMode && GameState.gameState == 7) {
            if (isKeyPressed(65536)) {
                actionKeyPressed = true;
            } else if (isKeyPressed(32768) && !actionKeyPressed) {
                switch (GameState.sceneType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        QuickMenu.open(true);
                        break;
                    default:
                        break;
                }
            }
        }
        Sprite hero = GameState.actors[0];
        if (CastBar.progress != 0) {
            int barX = (hero.getX() >> 8) - GameState.cameraX + 5;
            int barY = (hero.getY() >> 8) - GameState.cameraY;
            Draw.fillRect(GameState.graphics, barX - 15, barY + 4, 30, 7, 0);
            Draw.fillRect(GameState.graphics, barX - 15 + 1, barY + 4 + 1, 28, 5, 9276813);
            Draw.fillRect(GameState.graphics, barX - 15 + 1, barY + 4 + 1, 28 * CastBar.progress / CastBar.total, 5, 3275785);
        }
        int originX = 0;
        int originY = 0;
        MainScreen screen = this;
        int headX = 0 + headShake;
        int headY = 0 + headShake;
        if (headShake != 0) {
            if ((headShake = -headShake) < 0) {
                headShake++;
            } else if (headShake > 0) {
                headShake--;
            }
        }
        int hpWidth = screen.heroHeadImages[1].getWidth();
        int hpHeight = screen.heroHeadImages[1].getHeight();
        int mpWidth = screen.heroHeadImages[2].getWidth();
        int mpHeight = screen.heroHeadImages[2].getHeight();
        int expWidth = screen.heroHeadImages[3].getWidth();
        int expHeight = screen.heroHeadImages[3].getHeight();
        Graphics hudGraphics = GameState.graphics;
        Image head = screen.heroHeadImages[0];
        int headAnchor = 0;
        int drawY = headY;
        int drawX = headX;
        Image headImage = head;
        Graphics graphics = hudGraphics;
        if (headImage != null) {
            Draw.drawFrame(graphics, drawX, drawY, headImage.getWidth(), headImage.getHeight(), 0, 0);
            GraphicsUtil.drawImage(graphics, headImage, drawX, drawY, 0);
        }
        Draw.drawRegion(GameState.graphics, screen.heroHeadImages[1], headX + 50, headY + 19, 0, 0, hpWidth * HeroStats.getHp(0) / HeroStats.getMaxHp(0), hpHeight, 0);
        Draw.drawRegion(GameState.graphics, screen.heroHeadImages[2], headX + 53, headY + 31, 0, 0, mpWidth * HeroStats.getMp(0) / HeroStats.getMaxMp(0), mpHeight, 0);
        Draw.drawRegion(GameState.graphics, screen.heroHeadImages[3], headX + 49, headY + 42, 0, 0, expWidth * HeroStats.getExp(0) / HeroStats.getMaxExp(), expHeight, 0);
        UiHelper.drawNumber(GameState.graphics, screen.hudImages[0], HeroStats.getLevel(0), 55, 54, 7, screen.hudImages[0].getHeight(), 2);
        int width = SCR_W;
        int infoTop = 0;
        int infoRight = width;
        MainScreen owner = this;
        if (enemyInfoTimer > 0) {
            // a defeated enemy's portrait blinks for a while before the panel closes
            if (targetEnemy.hp <= 0) {
                if (owner.enemyBlinkFrame % 2 == 0) {
                    targetEnemy.anim.draw(infoRight, 24, targetEnemy.flip[0], targetEnemy.flip[1], targetEnemy.palette);
                }
                owner.enemyBlinkFrame++;
                if (owner.enemyBlinkFrame > 20) {
                    enemyInfoTimer = 0;
                    owner.enemyBlinkFrame = 0;
                }
            } else {
                targetEnemy.anim.draw(infoRight, 24, targetEnemy.flip[0], targetEnemy.flip[1], targetEnemy.palette);
            }
            GameState.graphics.setColor(0);
            GameState.graphics.setClip(infoRight - 84, 24, 84, 50);
            GameState.graphics.fillRect(infoRight - 84, 24, 84, 11);
            GameState.graphics.setColor(14929860);
            GameState.graphics.fillRect(infoRight - 1 - 82, 25, 82, 9);
            GameState.graphics.setColor(6956569);
            GameState.graphics.fillRect(infoRight - 84 + 4, 26, 78, 7);
            GameState.graphics.setColor(0);
            GameState.graphics.fillRect(infoRight - 84 + 5, 27, 76, 5);
            GameState.graphics.setColor(14897448);
            if (targetEnemy.maxHp <= 0) {
                targetEnemy.maxHp = 1;
            }
            GameState.graphics.fillRect(infoRight - 84 + 5, 27, 76 * targetEnemy.shownHp / targetEnemy.maxHp, 5);
            GameState.graphics.setColor(5299476);
            GameState.graphics.fillRect(infoRight - 84 + 5, 27, 76 * targetEnemy.hp / targetEnemy.maxHp, 5);
            if (!targetEnemy.hideLevel) {
                TextEffects.drawOutlined(GameState.graphics, new StringBuffer(String.valueOf(targetEnemy.level)).append("\u7ea7").toString(), infoRight - 2, 37, 16777215, 0,
                        24);
            }
            // the trailing health bar catches up with the real value
            if (targetEnemy.shownHp > targetEnemy.hp) {
                targetEnemy.shownHp -= (targetEnemy.shownHp - targetEnemy.hp) / 20 == 0 ? 2 : (targetEnemy.shownHp - targetEnemy.hp) / 20;
                if (targetEnemy.shownHp <= targetEnemy.hp) {
                    targetEnemy.shownHp = targetEnemy.hp;
                }
            }
            targetEnemy.update(false);
            if (--enemyInfoTimer <= 0) {
                owner.clearEnemyInfo();
            }
        }
        enemyInfoShown = false;
        initButtonLayout();
        MainScreen current = this;
        if (potionCooldown <= 0) {
            if (potionCount > 0) {
                usePotion(false);
            }
        } else if (--potionCooldown < 0) {
            potionCooldown = 0;
        }
        GameState.graphics.setClip(0, 0, SCR_W, SCR_H);
        if (potionBlink % 2 == 0) {
            GameState.graphics.setColor(0);
            GraphicsUtil.drawString(GameState.graphics, new StringBuffer("\u836f X ").append(potionCount).toString(), 5, 61, 0);
            GameState.graphics.setColor(16175630);
            GraphicsUtil.drawString(GameState.graphics, new StringBuffer("\u836f X ").append(potionCount).toString(), 5, 60, 0);
        }
        if (potionCount <= 0) {
            if (potionBlink > 0 && --potionBlink <= 0) {
                potionBlinking = false;
                potionBlink = 8;
            }
        } else {
            potionBlink = 0;
        }
        if (!GameState.menuOpen && !popupOpen && !GameState.tutorialMode && GameState.gameState == 7 && isKeyPressed(262144)) {
            usePotion(true);
        }
        drawMenuButtons();
        drawHudLayer(6);
    }

    private void loadHudImages() {
        hudImages = new Image[1];
        for (int index = 0; index < hudImages.length; index++) {
            hudImages[index] = ResourceLoader.loadImage(new StringBuffer("/UI/GameUI/ui").append(index).append(".png").toString());
        }
        loadHeroHeadImages();
        loadSkillImages();
        loadEnemyImages();
        loadMenuImages();
    }

    private void loadHeroHeadImages() {
        heroHeadImages = new Image[4];
        for (int index = 0; index < heroHeadImages.length; index++) {
            heroHeadImages[index] = ResourceLoader.loadImage(new StringBuffer("/UI/GameUI/HeroHead/ui").append(index).append(".png").toString());
        }
    }

    private static void loadSkillImages() {
        skillImages = new Image[5];
        for (int index = 0; index < skillImages.length; index++) {
            skillImages[index] = ResourceLoader.loadImage(new StringBuffer("/UI/GameUI/skill/ui").append(index).append(".png").toString());
        }
    }

    private void loadEnemyImages() {
        enemyImages = new Image[2];
        for (int index = 0; index < enemyImages.length; index++) {
            enemyImages[index] = ResourceLoader.loadImage(new StringBuffer("/UI/GameUI/Enemy/ui").append(index).append(".png").toString());
        }
    }

    private static void loadMenuImages() {
        menuImages = new Image[2];
        for (int index = 0; index < menuImages.length; index++) {
            menuImages[index] = ResourceLoader.loadImage(new StringBuffer("/UI/GameUI/menu/ui").append(index).append(".png").toString());
        }
    }

    private static void drawMenuButtons() {
        if (!GameState.menuOpen && !popupOpen) {
            Draw.drawImage(GameState.graphics, menuImages[0], 0, SCR_H, 1, 36);
            Draw.drawImage(GameState.graphics, menuImages[0], SCR_W, SCR_H, 0, 40);
            Draw.drawRegionAnchored(GameState.graphics, menuImages[1], 8, SCR_H - 3, 0, 0, menuImages[1].getWidth(), menuImages[1].getHeight() / 2, 0, 36);
            Draw.drawRegionAnchored(GameState.graphics, menuImages[1], SCR_W - 8, SCR_H - 3, 0, menuImages[1].getHeight() / 2, menuImages[1].getWidth(), menuImages[1].getHeight() / 2, 0,
                    40);
        }
    }

    // Builds the on-screen button table; the arrays are not stored
    private static void initButtonLayout() {
        int[][] buttons = new int[6][];
        buttons[0] = new int[]{1, 1, SCR_W - 151 + 15, SCR_H, 32, 32, 33};
        buttons[1] = new int[]{3, 1, SCR_W - 118 + 15, SCR_H, 32, 32, 33};
        buttons[2] = new int[]{7, 1, SCR_W - 85 + 15, SCR_H, 32, 32, 33};
        int[] lowerButton = new int[7];
        lowerButton[0] = 9;
        lowerButton[3] = SCR_H - 25;
        lowerButton[4] = 32;
        lowerButton[5] = 32;
        lowerButton[6] = 36;
        buttons[3] = lowerButton;
        int[] middleButton = new int[7];
        middleButton[3] = SCR_H - 25 - 37;
        middleButton[4] = 32;
        middleButton[5] = 32;
        middleButton[6] = 36;
        buttons[4] = middleButton;
        int[] upperButton = new int[7];
        upperButton[0] = 11;
        upperButton[3] = SCR_H - 25 - 74;
        upperButton[4] = 32;
        upperButton[5] = 32;
        upperButton[6] = 36;
        buttons[5] = upperButton;
        int[][] offsets = new int[2][];
        int[] firstOffsets = new int[5];
        firstOffsets[1] = 7;
        firstOffsets[2] = -10;
        firstOffsets[3] = 21;
        firstOffsets[4] = -3;
        offsets[0] = firstOffsets;
        offsets[1] = new int[]{1, -2, -8, 5, -3};
        int[] order = new int[7];
        order[0] = 3;
        order[1] = 4;
        order[2] = 1;
        order[3] = 2;
        order[5] = 5;
        order[6] = 7;
    }

    public static void shakeHead(int strength) {
        headShake = 2;
    }

    private void clearEnemyInfo() {
        targetEnemy = null;
        enemyInfoTimer = 0;
        enemyBlinkFrame = 0;
        enemyInfoShown = false;
    }

    static void showEnemyInfo(Sprite enemy) {
        enemyInfoShown = true;
        if (targetEnemy != null) {
            if (targetEnemyId != enemy.uid) {
                targetEnemy = null;
                (targetEnemy = new Sprite()).init((short) enemy.typeId);
                targetEnemy.hp = enemy.hp;
                if (targetEnemyId != enemy.uid) {
                    targetEnemy.shownHp = enemy.shownHp;
                }
                targetEnemyId = enemy.uid;
                targetEnemy.maxHp = enemy.maxHp;
                targetEnemy.level = enemy.level;
                targetEnemy.hideLevel = enemy.hideLevel;
                targetEnemy.flip[0] = false;
                targetEnemy.setAction(20, false);
            } else {
                targetEnemy.hp = enemy.hp;
            }
        } else {
            targetEnemy = null;
            (targetEnemy = new Sprite()).init((short) enemy.typeId);
            targetEnemy.hp = enemy.hp;
            targetEnemy.shownHp = enemy.shownHp;
            targetEnemyId = enemy.uid;
            targetEnemy.maxHp = enemy.maxHp;
            targetEnemy.level = enemy.level;
            targetEnemy.flip[0] = false;
            targetEnemy.hideLevel = enemy.hideLevel;
            targetEnemy.setAction(20, false);
        }
        enemyInfoTimer = 40;
    }

    public static void triggerBonus() {
        if (!bonusActive) {
            bonusAnim.setAnimation(1, true);
            bonusShowing = true;
            bonusStartTime = System.currentTimeMillis();
            bonusCount++;
            bonusActive = true;
            bonusLevel = bonusCount / 5;
        }
    }

    public static boolean isComboHintShown() {
        return comboHintShown;
    }

    public static void showComboHintAs(int code, int actor, boolean plain) {
        showComboHint(code, actor);
        plainHint = plain;
    }

    // code holds the combo keys as two decimal digits each; a negative code hides the hint
    public static void showComboHint(int code, int actor) {
        plainHint = false;
        if (code < 0) {
            comboKeys = null;
            comboHintShown = false;
            return;
        }
        if (hintImage == null) {
            hintImage = ResourceLoader.loadImage("/m_s_image/Actor5.png");
        }
        if (actor < 0) {
            MainScreen.hintActor = 0;
        } else {
            MainScreen.hintActor = actor;
        }
        int divisor = 100;
        int keyCount = 1;
        comboKeys = null;
        for (; code / divisor > 0; divisor *= 100) {
            keyCount++;
        }
        comboKeys = new int[keyCount];
        for (int index = 0; index < comboKeys.length; index++) {
            comboKeys[index] = code / (divisor / 100) % 100;
            divisor /= 100;
        }
        if (comboKeys.length == 1) {
            switch (comboKeys[0]) {
                case 5:
                    comboAnim.setAnimation(3, false);
                    break;
                case 8:
                    comboAnim.setAnimation(1, false);
                    break;
                case 10:
                    comboAnim.setAnimation(0, false);
                    break;
                default:
                    break;
            }
        }
        comboHintShown = true;
    }

    public static void startComboTutorial(int code, int actor) {
        if (code < 0) {
            comboKeys = null;
            hintImage = null;
            comboHintShown = false;
            comboInputActive = false;
            if (GameState.tutorialMode && tutorialComboIndex >= 0) {
                GameState.tutorialSteps[tutorialComboIndex][7] = 99;
                tutorialComboIndex = -1;
            }
            return;
        }
        if (actor < 0) {
            MainScreen.hintActor = 0;
        } else {
            MainScreen.hintActor = actor;
        }
        int divisor = 100;
        int keyCount = 1;
        comboKeys = null;
        for (; code / divisor > 0; divisor *= 100) {
            keyCount++;
        }
        comboKeys = new int[keyCount];
        for (int index = 0; index < comboKeys.length; index++) {
            comboKeys[index] = code / (divisor / 100) % 100;
            divisor /= 100;
        }
        if (comboKeys.length == 1) {
            switch (comboKeys[0]) {
                case 5:
                    comboAnim.setAnimation(3, false);
                    break;
                case 8:
                    comboAnim.setAnimation(1, false);
                    break;
                case 10:
                    comboAnim.setAnimation(0, false);
                    break;
                default:
                    break;
            }
        } else if (comboKeys.length == 2) {
            comboAnim.setAnimation(2, false);
        }
        comboHintShown = true;
        comboInputActive = true;
    }

    // Draws the combo hint above the actor and marks each key as done (negative) once it is entered
    private void updateComboHint() {
        if (!comboHintShown) {
            return;
        }
        int hintX = (GameState.actors[MainScreen.hintActor].getX() >> 8) - GameState.cameraX;
        int hintY = (GameState.actors[MainScreen.hintActor].getY() >> 8) - GameState.cameraY;
        int spareX = 0;
        int spareY = 0;
        int firstKey = 1;
        for (int index = 0; index < comboKeys.length; index++) {
            if (comboKeys[index] > 0) {
                int actor = MainScreen.hintActor;
                int keyX = hintX;
                int keyY = hintY - 48;
                int keyFrame = 0;
                int offset;
                if (comboKeys.length % 2 == 0) {
                    offset = comboKeys.length / 2 - index * 33 - 12 + 33;
                } else {
                    offset = comboKeys.length / 2 - index * 33;
                }
                if (firstKey != 0) {
                    firstKey = 0;
                }
                comboAnim.draw(keyX + 3 - offset, keyY + 3);
            }
        }
        if (comboInputActive || plainHint) {
            int allDone = 1;
            int step = 0;
            while (true) {
                check: {
                    if (step < comboKeys.length) {
                        if (comboKeys[step] <= 0) {
                            step++;
                            continue;
                        }
                        // too slow between keys: the entered keys are reset
                        if (step > 0) {
                            nowTime = System.currentTimeMillis();
                            if (nowTime - lastInputTime > 400L) {
                                lastInputTime = nowTime;
                                for (int done = 0; done < step; done++) {
                                    comboKeys[done] = Math.abs(comboKeys[done]);
                                }
                                allDone = 0;
                                break check;
                            }
                        }
                        switch (comboKeys[step]) {
                            case 1:
                                if (checkComboKey1(true)) {
                                    comboKeys[step] = -Math.abs(comboKeys[step]);
                                    lastInputTime = System.currentTimeMillis();
                                    nowTime = System.currentTimeMillis();
                                }
                                break;
                            case 2:
                                if (checkComboKey2(true)) {
                                    comboKeys[step] = -Math.abs(comboKeys[step]);
                                    lastInputTime = System.currentTimeMillis();
                                    nowTime = System.currentTimeMillis();
                                }
                                break;
                            case 3:
                                if (checkComboKey3(true)) {
                                    comboKeys[step] = -Math.abs(comboKeys[step]);
                                    lastInputTime = System.currentTimeMillis();
                                    nowTime = System.currentTimeMillis();
                                }
                                break;
                            case 4:
                                if (checkComboKey4(true)) {
                                    comboKeys[step] = -Math.abs(comboKeys[step]);
                                    lastInputTime = System.currentTimeMillis();
                                    nowTime = System.currentTimeMillis();
                                }
                            case 5:
                                if (checkComboKey5(true)) {
                                    comboKeys[step] = -Math.abs(comboKeys[step]);
                                    lastInputTime = System.currentTimeMillis();
                                    nowTime = System.currentTimeMillis();
                                }
                                break;
                            case 6:
                                if (checkComboKey6(true)) {
                                    comboKeys[step] = -Math.abs(comboKeys[step]);
                                    lastInputTime = System.currentTimeMillis();
                                    nowTime = System.currentTimeMillis();
                                }
                                break;
                            case 7:
                                if (checkComboKey7(true)) {
                                    comboKeys[step] = -Math.abs(comboKeys[step]);
                                    lastInputTime = System.currentTimeMillis();
                                    nowTime = System.currentTimeMillis();
                                }
                            case 8:
                                if (checkComboKey8(true)) {
                                    comboKeys[step] = -Math.abs(comboKeys[step]);
                                    lastInputTime = System.currentTimeMillis();
                                    nowTime = System.currentTimeMillis();
                                }
                                break;
                            case 9:
                                {
                                    int pressed = 1;
                                    int triggered;
                                    if (UiHelper.canAct(-1) && !isBusy()) {
                                        if (GameState.menuOpen || GameState.dialogOpen) {
                                            triggered = 0;
                                        } else {
                                            int keys;
                                            if (!isInputLocked(keys = GameState.keyState) && (keys & 0x40000) != 0) {
                                                triggered = 1;
                                            } else {
                                                triggered = 0;
                                            }
                                        }
                                    } else {
                                        triggered = 0;
                                    }
                                    if (triggered != 0) {
                                        comboKeys[step] = -Math.abs(comboKeys[step]);
                                        lastInputTime = System.currentTimeMillis();
                                        nowTime = System.currentTimeMillis();
                                    }
                                    break;
                                }
                            case 10:
                                if (checkComboKey10(true)) {
                                    comboKeys[step] = -Math.abs(comboKeys[step]);
                                    lastInputTime = System.currentTimeMillis();
                                    nowTime = System.currentTimeMillis();
                                }
                                break;
                            case 11:
                                if (checkComboKey11(true)) {
                                    comboKeys[step] = -Math.abs(comboKeys[step]);
                                    lastInputTime = System.currentTimeMillis();
                                    nowTime = System.currentTimeMillis();
                                }
                                break;
                            case 12:
                                if (checkComboKey12(true)) {
                                    comboKeys[step] = -Math.abs(comboKeys[step]);
                                    lastInputTime = System.currentTimeMillis();
                                    nowTime = System.currentTimeMillis();
                                }
                                break;
                            default:
                                break;
                        }
                        allDone = 0;
                    }
                }
                if (allDone != 0) {
                    if (plainHint) {
                        showComboHint(-1, MainScreen.hintActor);
                        break;
                    }
                    startComboTutorial(-1, MainScreen.hintActor);
                }
                break;
            }
        }
        hintFrame++;
    }
}
