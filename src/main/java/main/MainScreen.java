package main;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.AudioManager;
import unnamed.GraphicsUtil;
import unnamed.ImageLoader;
import unnamed.MapData;
import unnamed.TextPager;
import unnamed.TileMap;

public final class MainScreen extends GameState {
    public static boolean[] settingToggles;
    public static int screenWidth;
    public static int screenHeight;
    private static ScoreScreen scoreScreen;
    public static SmsPurchaseScreen purchaseScreen;
    private static AudioManager audioManager;
    public static SpriteManager spriteManager;
    public static DialogRenderer dialogRenderer;
    static Image[] hitNumImages;
    private static Image[] splashImages;
    private static Image boxImage;
    private static Image overlayImage;
    private static Image kingImage;
    private static Image stageOverlayImage;
    static int frameCounter;
    private static boolean introShown;
    static boolean gameActive;
    private static int difficultyLevel;
    public static int bonus;
    public static int arrowsHit;
    public static int arrowsNeeded;
    public static boolean arrowChallengeActive;
    private static AnimationPlayer reviveButton;
    private static int transitionStep;
    private static boolean transitioning;
    private static int challengeTicks;
    private boolean bossSpawned = false;
    public static boolean inputEnabled;
    private int listScroll;
    private int listCursor = 0;
    private static int menuCursor;
    private int[] particles = null;
    private static Vector floatingTexts;
    private static Vector effects;
    private static int[][] coinEffects;
    private boolean bossActive = false;
    private int[][] jobCards = null;
    private int[] cardOrder;
    public static int round;
    private int pageScroll;
    private static int dialogState;
    static int stageFlag;
    static int shotCount;
    static int hitCount;
    static int missCount;
    static boolean resultShown;
    private static Image[] backgroundImages;
    private static int frameRate;
    private static boolean levelDone;
    private static boolean hasTooltips;
    private static String[] labels;
    private static int[][] levelGrid;
    private static int popupX;
    private static int popupY;
    private static int popupOffset;
    private static int flashTimer;
    private static int popupHeight;
    private static int textX;
    private static int damageDone;
    private static int chainCount;
    private static int comboLevel;
    private static int difficultySetting;
    public static int[][] stageTable;
    static boolean showActionMenu;
    private static String[] dialogMessages;
    private static int[] columnX;
    private static int maxX;
    public static int viewX;
    public static int viewY;
    public static int viewShift;
    private static int lastSpawnTick;
    public static boolean autoMode;
    private static int groundY;
    public static int stageLevel;
    private static int maxWaves;
    private static int maxEnemies;
    private static int spawnedCount;
    private static int[] hitZones;
    private HeroSprite hero;
    private HeroSprite boss;
    private static int[] queuedItems;
    public static int arrowsRound2;
    private static int selectedCol;
    private static int selectedRow;
    private static int scrollOffset;
    private static int tabIndex;
    private static int[] elementWeights;
    private static int animTimer;
    private static int slideHeight;
    private static int blinkPhase;
    private static boolean autoFire;
    private static int transitionOffset;
    private static int menuScroll;
    private static int comboTimer;
    private static int boxWidth;
    private static int boxHeight;
    private static boolean boxReady;
    private static int dragX;
    private static int dragY;
    public static FloatTextEffects floatTextEffects;
    static int currentScene;
    private static int[] cachedItems;
    private int[][] skillTable;
    private int[][] itemTable;
    private Image[] enemyImages;
    private static int scoreBuffer;
    static int scoreRefresh;
    private boolean fromExitDialog;
    private int loadProgress;
    public static boolean gameOver;
    private int menuSelection;
    private boolean confirmPending;
    private static byte menuPage;
    private static int targetFps;
    private static int autoTimer;
    private static boolean rankingShown;
    private static boolean showGuide;
    public static boolean autoFight;
    public static int selectedMode;
    public static boolean paidUnlock;
    public static boolean dialogShown;
    public static String roleLevel;
    public static int dialogResult;
    private static int cooldownA;
    private static int cooldownB;
    private static int effectColor;
    private static int cameraOffsetX;
    private static int cameraOffsetY;
    private Image[] iconFrames;
    public static Image[] itemIcons;
    private Image[] buttonImages;
    private Image[] panelImages;
    public static Image[] skillIcons;
    private static int goldValue;
    private static Actor targetActor;
    private static int expValue;
    static int killCount;
    private int animFrame;
    static boolean busy;
    private static long comboTime;
    private static int comboCount;
    static int bestLevel;
    static boolean stageDone;
    static boolean bossDefeated;
    private static boolean battleStarted;
    public static boolean roleBought;
    private static AnimationPlayer coinSprite;
    private static AnimationPlayer comboLabelSprite;
    private static AnimationPlayer exitButton;
    private static AnimationPlayer settingsButton;
    private static AnimationPlayer backButton;
    private int barTick;
    private static int[] barDigits;
    private static int barOwner;
    public static boolean barAlt;
    public static int selectedIndex;
    private static AnimationPlayer barRenderer;
    private long lastActionTime;
    private long currentTime;
    private static int[][] comboTable;
    private static String[] floatTextStrings;
    private static int lastFloatTextSlot;
    public static int[][] hitPositions;
    static int lastHitIndex;
    static boolean buttonPressed;
    static int menuDepth;
    private static boolean cameraReady;
    private static int maxPoints;
    private static Image[] pointImages;
    private static Image[] pointReleaseImages;
    private boolean aniInGame;
    private int drawingHud;
    static boolean inBattle;
    private int iconHoldValue;
    private boolean[] enabledItems;
    private int confirmIndex;
    private Image cachedImage;
    private static int animSpeed;
    private static int animCount;
    private static int configRoleId;
    private static String[] dialogLines;
    private AnimationPlayer confirmDialog;
    private boolean confirmShown;
    private String dialogSpeakerName;
    private String dialogText;
    private byte dialogSide;
    private static int bestCombo;
    public static boolean autoplay;
    private static byte flashWidth;
    private static byte flashPhase;
    private static int flashOffset;

    static {
        boolean[] defaults = new boolean[3];
        defaults[0] = true;
        settingToggles = defaults;
        screenWidth = 640;
        screenHeight = 360;
        hitNumImages = new Image[3];
        splashImages = new Image[2];
        introShown = false;
        gameActive = false;
        difficultyLevel = 0;
        bonus = 0;
        arrowsHit = 0;
        arrowsNeeded = 0;
        arrowChallengeActive = false;
        transitionStep = 0;
        transitioning = false;
        challengeTicks = 0;
        inputEnabled = true;
        menuCursor = 0;
        floatingTexts = new Vector<>(1, 1);
        effects = new Vector<>(1, 1);
        round = 0;
        stageFlag = 0;
        shotCount = 0;
        hitCount = 0;
        missCount = 0;
        resultShown = false;
        frameRate = 30;
        levelDone = false;
        hasTooltips = false;
        popupX = 0;
        popupY = 0;
        popupOffset = 0;
        flashTimer = 0;
        popupHeight = 0;
        textX = 0;
        damageDone = 0;
        chainCount = 0;
        comboLevel = 0;
        difficultySetting = 2;
        showActionMenu = false;
        dialogMessages = new String[10];
        columnX = new int[]{screenWidth, screenWidth, screenWidth, screenWidth, screenWidth, screenWidth};
        maxX = screenWidth;
        viewX = 0;
        viewY = 0;
        viewShift = 0;
        lastSpawnTick = 0;
        autoMode = false;
        groundY = screenHeight;
        stageLevel = 0;
        maxWaves = 3;
        maxEnemies = 6;
        spawnedCount = 0;
        queuedItems = null;
        arrowsRound2 = 0;
        selectedCol = 0;
        selectedRow = 0;
        scrollOffset = 0;
        tabIndex = 0;
        int[] weights = new int[32];
        weights[4] = 2;
        weights[9] = 1;
        weights[12] = 2;
        weights[17] = 2;
        weights[20] = 2;
        weights[25] = 3;
        weights[28] = 2;
        elementWeights = weights;
        animTimer = 0;
        slideHeight = 0;
        blinkPhase = 0;
        autoFire = false;
        transitionOffset = 0;
        menuScroll = 0;
        comboTimer = 0;
        boxWidth = 0;
        boxHeight = 0;
        boxReady = false;
        dragX = 0;
        dragY = 0;
        scoreBuffer = 0;
        scoreRefresh = 0;
        targetFps = 60;
        autoTimer = 0;
        rankingShown = false;
        showGuide = true;
        autoFight = false;
        selectedMode = 0;
        paidUnlock = false;
        dialogShown = false;
        dialogResult = 0;
        cooldownA = 0;
        cooldownB = 0;
        cameraOffsetX = 0;
        cameraOffsetY = 0;
        goldValue = 0;
        expValue = 0;
        killCount = 0;
        busy = false;
        bestLevel = 0;
        stageDone = false;
        bossDefeated = false;
        battleStarted = false;
        roleBought = false;
        barDigits = null;
        barOwner = 0;
        barAlt = false;
        selectedIndex = -1;
        comboTable = new int[10][3];
        floatTextStrings = new String[10];
        lastHitIndex = 0;
        buttonPressed = false;
        menuDepth = 0;
        cameraReady = false;
        maxPoints = 8;
        inBattle = false;
        bestCombo = 0;
        autoplay = false;
        flashWidth = 50;
        flashPhase = 0;
        flashOffset = 0;
        String[] elementNames = {"\u91d1", "\u6728", "\u6c34", "\u706b", "\u571f"};
        int[][] elementGroups = new int[7][];
        elementGroups[0] = new int[1];
        elementGroups[1] = new int[]{1};
        elementGroups[2] = new int[]{2};
        elementGroups[3] = new int[]{3};
        elementGroups[4] = new int[]{4};
        int[] groupOfFour = new int[4];
        groupOfFour[1] = 2;
        groupOfFour[2] = 3;
        groupOfFour[3] = 4;
        elementGroups[5] = groupOfFour;
        int[] groupOfFive = new int[5];
        groupOfFive[1] = 1;
        groupOfFive[3] = 3;
        groupOfFive[4] = 4;
        elementGroups[6] = groupOfFive;
        new Vector<>(1, 1);
    }

    public static void beginTransition(int type) {
        transitionOffset = -50;
        transitioning = true;
        transitionStep = 0;
        TextPager.resetPaging(false);
    }

    public static void setCountdown(int seconds) {
        challengeTicks = seconds * 20;
    }

    // Draws the arrow challenge box; when the time runs out, the marked actors are cleared and the challenge ends.
    private static void drawArrowChallenge(Graphics graphics, int centerX, int y) {
        if (arrowChallengeActive && !GameState.menuOpen) {
            int textWidth = GraphicsUtil.stringWidth(new StringBuffer("\u8fd8\u9700\u8981\u51fb\u4e2d").append(arrowsNeeded - arrowsHit).append("\u652f\u7bad")
                    .toString());
            int boxX = centerX - (textWidth + 10) / 2 - 1;
            int boxW = textWidth + 10 + 2;
            int boxH = GraphicsUtil.fontHeight() + 8 + 2 + GraphicsUtil.fontHeight() + 2;
            graphics.setClip(boxX, 45, boxW, boxH);
            graphics.setColor(2460584);
            graphics.fillRect(boxX, 45, boxW, boxH);
            graphics.setColor(0);
            graphics.fillRect(boxX + 1, 46, boxW - 2, boxH - 2);
            graphics.setColor(16777215);
            GraphicsUtil.drawString(graphics,
                    new StringBuffer("\u8fd8\u9700\u8981\u51fb\u4e2d").append(arrowsNeeded - arrowsHit).append("\u652f\u7bad")
                    .toString(), boxX + boxW / 2, 49, 17);
            GraphicsUtil.drawString(graphics, new StringBuffer("\u5269\u4e0b\u65f6\u95f4").append(challengeTicks / 20).append("\u79d2").toString(),
                    boxX + boxW / 2, 45 + GraphicsUtil.fontHeight() + 2 + 4, 17);
            if (--challengeTicks < 0) {
                challengeTicks = 0;
            }
            if (challengeTicks <= 0) {
                for (int index = ScriptController.enemyFirst; index < ScriptController.enemyLimit; index++) {
                    Actor actor;
                    if ((actor = GameState.actors[index]).states[3]) {
                        actor.states[3] = false;
                    }
                }
                for (int index = ScriptController.allyFirst; index < ScriptController.allyLimit; index++) {
                    Actor actor;
                    if ((actor = GameState.actors[index]).states[3]) {
                        actor.states[3] = false;
                    }
                }
                ScriptController.setFlag(95, false);
                ScriptController.runScript(95);
                arrowsHit = 0;
                arrowChallengeActive = false;
                return;
            }
        }
    }

    public MainScreen() {
        int[] order = new int[3];
        order[1] = 1;
        order[2] = 2;
        cardOrder = order;
        pageScroll = 0;
        String[] promoTitles = {"\u7cbe\u54c1\u6e38\u620f\u63a8\u8350", "\u300a\u5c11\u6797II\u300b",
                "\u300a\u60c5\u5251\u5929\u6daf\u300b"};
        int[][] skills = new int[7][];
        skills[0] = new int[]{2, 3, 4, -1, 6, 18, 19};
        int[] skillsOne = new int[8];
        skillsOne[1] = -1;
        skillsOne[2] = 11;
        skillsOne[3] = 13;
        skillsOne[4] = -1;
        skillsOne[5] = 3;
        skillsOne[6] = 20;
        skillsOne[7] = 12;
        skills[1] = skillsOne;
        int[] skillsTwo = new int[16];
        skillsTwo[1] = 3;
        skillsTwo[2] = 4;
        skillsTwo[3] = 7;
        skillsTwo[4] = 8;
        skillsTwo[5] = 10;
        skillsTwo[6] = 11;
        skillsTwo[7] = 12;
        skillsTwo[8] = 13;
        skillsTwo[9] = 14;
        skillsTwo[10] = 15;
        skillsTwo[11] = 16;
        skillsTwo[12] = 17;
        skillsTwo[13] = 20;
        skillsTwo[14] = 21;
        skillsTwo[15] = 22;
        skills[2] = skillsTwo;
        int[] skillsThree = new int[16];
        skillsThree[1] = 3;
        skillsThree[2] = 4;
        skillsThree[3] = 7;
        skillsThree[4] = 8;
        skillsThree[5] = 10;
        skillsThree[6] = 11;
        skillsThree[7] = 12;
        skillsThree[8] = 13;
        skillsThree[9] = 14;
        skillsThree[10] = 15;
        skillsThree[11] = 16;
        skillsThree[12] = 17;
        skillsThree[13] = 20;
        skillsThree[14] = 21;
        skillsThree[15] = 22;
        skills[3] = skillsThree;
        int[] skillsFour = new int[9];
        skillsFour[1] = 3;
        skillsFour[2] = 4;
        skillsFour[3] = 20;
        skillsFour[4] = 21;
        skillsFour[5] = 25;
        skillsFour[6] = 26;
        skillsFour[7] = 11;
        skillsFour[8] = 13;
        skills[4] = skillsFour;
        int[] skillsFive = new int[6];
        skillsFive[1] = 7;
        skillsFive[2] = 11;
        skillsFive[3] = 13;
        skillsFive[4] = 15;
        skillsFive[5] = 3;
        skills[5] = skillsFive;
        skills[6] = new int[]{2, 23, 24, 19};
        skillTable = skills;
        int[][] items = new int[7][];
        items[0] = new int[0];
        int[] itemsOne = new int[2];
        itemsOne[1] = 11;
        items[1] = itemsOne;
        items[2] = new int[0];
        items[3] = new int[0];
        items[4] = new int[0];
        items[5] = new int[0];
        items[6] = new int[0];
        itemTable = items;
        fromExitDialog = false;
        loadProgress = 0;
        animFrame = 0;
        barTick = 0;
        lastActionTime = 0L;
        currentTime = 0L;
        aniInGame = false;
        drawingHud = 0;
        iconHoldValue = 0;
        enabledItems = new boolean[]{true, true, true, true, true, true, true, true, true, true};
        confirmIndex = 0;
        confirmShown = false;
        dialogSide = 0;
        scoreScreen = new ScoreScreen();
        purchaseScreen = new SmsPurchaseScreen();
        floatTextEffects = new FloatTextEffects();
        spriteManager = new SpriteManager();
        dialogRenderer = new DialogRenderer();
        SmsPurchaseScreen.init();
        (audioManager = new AudioManager()).play("gate.mid", true, 1);
    }

    private static void loadStage(int stageId) {
        TileMap.load(new StringBuffer("/m_image/m").append(MapData.getStage(stageId)[0] / 100).append("_1.png").toString(),
                new StringBuffer("/m_image/m").append(MapData.getStage(stageId)[0] / 100).append("_2.png").toString(),
                new StringBuffer("/m_image/m").append(MapData.getStage(stageId)[0] / 100).append("_bk.png").toString());
        pointImages = new Image[maxPoints];
        pointReleaseImages = new Image[maxPoints];
        for (int index = 0; index < pointImages.length; index++) {
            if (pointImages[index] == null) {
                pointImages[index] = ImageLoader.loadImage(new StringBuffer("/Point/jn").append(index).append(".png").toString());
            }
            if (pointReleaseImages[index] == null) {
                pointReleaseImages[index] = ImageLoader.loadImage(new StringBuffer("/PointRelease/r").append(index).append(".png").toString());
            }
        }
        if (hitNumImages[0] == null) {
            hitNumImages[0] = ImageLoader.loadImage("/UI/hitnum1.png");
        }
        if (hitNumImages[1] == null) {
            hitNumImages[1] = ImageLoader.loadImage("/UI/hitnum2.png");
        }
        if (hitNumImages[2] == null) {
            hitNumImages[2] = ImageLoader.loadImage("/UI/hitnum3.png");
        }
        prepareStageSprites();
    }

    private static void prepareStageSprites() {
        if (barRenderer == null) {
            (barRenderer = new AnimationPlayer()).init(84, 0);
        }
        for (int index = 0; index < GameState.spriteSlots.length; index += GameState.slotStride) {
            if (GameState.spriteSets[GameState.spriteSlots[index]] != null && !GameState.spriteSets[GameState.spriteSlots[index]].loaded) {
                GameState.spriteSets[GameState.spriteSlots[index]].load();
            }
        }
    }

    private static void releaseStage(boolean fullReset) {
        barRenderer = null;
        for (int index = 0; index < hitNumImages.length; index++) {
            hitNumImages[index] = null;
        }
        for (int index = 0; index < splashImages.length; index++) {
            splashImages[index] = null;
        }
        releaseLoadedImages();
        stageOverlayImage = null;
        if (!fullReset) {
            for (int index = 0; index < GameState.spriteSets.length; index++) {
                if (GameState.spriteSets[index] != null) {
                    GameState.spriteSets[index].release();
                }
            }
        } else {
            SpriteManager.resetSprites();
        }
        GameState.sharedSprites.release();
        TileMap.release();
        System.gc();
    }

    public final void runGameLoop() {
        Thread.yield();
        if (GameState.runState == 1) {
            try {
                boxImage = Image.createImage("/box.png");
                kingImage = Image.createImage("/king86.png");
            } catch (Exception e1) {}
        }
        while (GameState.runState != 0) {
            Thread.yield();
            if (!GameState.suspended) {
                if (GameState.frameDelay > 0) {
                    GameState.frameDelay--;
                }
                frameStart = System.currentTimeMillis();
                Renderer.renderFrame();
                if (!GameState.fastMode) {
                    long elapsed;
                    // Wait until at least 80 ms of the frame have passed.
                    do {
                        Thread.yield();
                    } while ((elapsed = System.currentTimeMillis() - frameStart) < 80L && elapsed > 0L);
                }
            }
        }
        audioManager.stop();
        cMIDlet.instance.destroyApp(true);
    }
}
