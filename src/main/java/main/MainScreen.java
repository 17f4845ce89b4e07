/*
 * Drives the game's front end from one class. runGameLoop paces frames of at least 80 ms around
 * GameCanvas.refresh, and render draws one frame by dispatching on gameMode: logos, main menu,
 * loading bar, stage loader, field play, world map, in-game menu panels, save slots and confirm
 * dialogs. Nearly every draw method also polls input in the same call, testing the key bitmasks
 * that mapKeyCode builds (through isKeyHeld and the is…Pressed helpers) and TouchControls hit
 * boxes. State lives mostly in static fields that persist across frames. Multi-frame work such as
 * stage loading (updateStage), panel slide-ins and text tips advances one step per call, and a new
 * gameMode takes effect on the next render.
 */
package main;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.AudioManager;
import unnamed.PlayerStats;
import unnamed.GameContext;
import unnamed.GfxUtil;
import unnamed.GraphicsUtil;
import unnamed.HeroBag;
import unnamed.InputPoller;
import unnamed.ItemData;
import unnamed.MapData;
import unnamed.PanelRenderer;
import unnamed.ResourceLoader;
import unnamed.ShopMenu;
import unnamed.SoulEffect;
import unnamed.SpriteDraw;
import unnamed.TextPager;
import unnamed.TileMap;
import unnamed.TouchControls;

/**
 * Most members are static, so the state below is shared by every caller, whatever instance it
 * holds; the instance fields belong to the screen object built once by the constructor.
 */
public final class MainScreen extends GameState {
    /**
     * One unlock flag per job, indexed by selectedJob (0 to 2). Only index 0 starts unlocked.
     * drawJobSelect refuses to start a locked job and shows the locked variant of its description
     * instead.
     */
    public static boolean[] jobsUnlocked;
    /**
     * Logical screen size in pixels, 640 by 360 from the static block, and every layout derives
     * from it. columnX, maxX and groundY copy these values at class load, so a later change
     * reaches them only when reset or closePanel reassigns them.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Helper screens and managers created once by the constructor and reached through these static
     * fields from then on.
     */
    private static ScoreScreen scoreScreen;
    public static SmsPurchaseScreen playerData;
    private static AudioManager audioManager;
    public static SpriteManager spriteManager;
    public static DialogRenderer dialog;
    /**
     * Three hit-number images. loadStage fills only the slots that are still null, and
     * releaseStage clears them again.
     */
    static Image[] hitNumImages;
    /**
     * Slot 1 is the full-screen splash drawn by drawSplash. Slot 0 is the main-menu strip, cut
     * into 25 px rows, one per menu entry.
     */
    private static Image[] splashImages;
    private static Image boxImage;
    private static Image overlayImage;
    private static Image kingImage;
    private static Image stageOverlayImage;
    static int frameCounter;
    private static boolean introShown;
    static boolean gameActive;
    private static int difficultyLevel;
    /**
     * Highest difficulty the player may pick. endStory raises it by one when the finished run was
     * played at exactly this level, and drawSaveSlotMenu passes it to the difficulty dialog.
     */
    public static int unlockedDifficulty;
    /**
     * Arrow-challenge counters; the box drawn by drawArrowChallenge shows arrowsNeeded minus
     * arrowsHit as the number still to hit.
     */
    public static int arrowsHit;
    public static int arrowsNeeded;
    public static boolean arrowChallengeOn;
    private static AnimationPlayer reviveButton;
    /**
     * Passed to HeroBag.describe for the text of the overlay that beginTransition opens; it is
     * zeroed both when that overlay opens and when it closes.
     */
    private static int delayTimer;
    private static boolean showRevive;
    /**
     * Challenge countdown in frames, at 20 ticks per second (see setCountdown).
     */
    private static int challengeTicks;
    private boolean bossSpawned = false;
    public static boolean inputEnabled;
    /**
     * Current step of the updateStage loading machine. Step 0 starts a new load, and releaseGame,
     * initGame and the last step itself all return it to 0.
     */
    private int loadStep;
    /**
     * Which loading hint drawAnnouncement shows; it moves on after each shown loading screen and
     * wraps at the hint count.
     */
    private int hintIndex = 0;
    private static int menuCursor;
    /**
     * Rain buffer allocated by the world-map render on first use: 30 drops of 7 ints each.
     */
    private int[] particles = null;
    /**
     * ActorState entries drawn above the hero by drawFloatingTexts and removed there once they age
     * out.
     */
    private static Vector floatingTexts;
    /**
     * EffectEntry item pickups that drawEffects flies to the top-left corner and then adds to the
     * bag.
     */
    private static Vector effects;
    /**
     * Coin and potion pickup rows of six ints {kind, amount, x, y, phase, target y or wait
     * counter}. The array is null when empty and is grown and shrunk by copying.
     */
    private static int[][] pickupFloats;
    private boolean bossActive = false;
    /**
     * Animated job cards of drawJobSelect, each {x, y, width, height, x step, y step}; seeded from
     * the slot positions on the first draw.
     */
    private int[][] cardRects = null;
    /**
     * Job indices in painting order. drawJobSelect sorts them by card y so that cards further back
     * are painted first.
     */
    private int[] cardOrder;
    public static int selectedJob;
    private int introScroll;
    /**
     * Which in-game menu sub-screen mode 17 shows: 0 the six-row list, 1 skills, 2 equipment, 3
     * bag, 4 status, 5 tasks, 6 settings. Each panel's number is its list row plus one.
     */
    private static int dialogState;
    /**
     * World position and place code of the warp-point tip drawn by the world-map render.
     * warpTipShown is cleared at the start of that render, so the tip appears only when something
     * sets it again during the same frame.
     */
    static int warpTipX;
    static int warpTipY;
    static int warpPlace;
    static int warpState;
    static boolean warpTipShown;
    private static Image[] backgroundImages;
    /**
     * Current width of the warp tip. It grows 20 px a frame toward the text width and drops back
     * to 30 whenever the tip is hidden or the menu opens.
     */
    private static int warpTipWidth;
    /**
     * Ticker bar state used by updatePopup. labels and tooltipEntries are parallel arrays with one
     * {repeat value, speed} row per label; tooltipFields is the row width.
     */
    private static boolean tooltipOpen;
    private static boolean hasTooltips;
    private static String[] labels;
    private static int[][] tooltipEntries;
    private static int popupX;
    private static int popupY;
    private static int tooltipLeft;
    private static int tooltipTop;
    private static int popupHeight;
    private static int textX;
    private static int tooltipPhase;
    private static int tooltipPause;
    private static int comboLevel;
    private static int tooltipFields;
    /**
     * Pending door changes, one {scene id, door index, state} row each. The world-map render
     * applies and removes them when a matching scene is shown.
     */
    public static int[][] doorChanges;
    /**
     * Set by addDialog while a queued message waits and cleared by drawDialogs once the queue is
     * empty. drawJobSelect also uses it for its locked-job notice.
     */
    static boolean actionLocked;
    /**
     * Message queue of ten slots. A null slot is free, and drawDialogs always shows the lowest
     * filled one.
     */
    private static String[] dialogMessages;
    /**
     * X positions of the menu columns; closePanel resets the first five to screenWidth.
     */
    private static int[] columnX;
    /**
     * Left edge of the in-game menu list. updateMenu slides it left until it rests 68 px from the
     * right edge, and reset() puts it back off screen.
     */
    private static int maxX;
    public static int viewX;
    public static int viewY;
    public static int viewShift;
    /**
     * Reused by drawBagPanel as its sub-state: 0 item grid, 3 action list, 4 item tip, 5 sell
     * confirm, 6 level too low. reset() puts it back to 0.
     */
    private static int lastSpawnTick;
    public static boolean autoMode;
    /**
     * Top edge of the sliding pause-menu frame. drawPanel moves it up 40 px a frame from
     * screenHeight, and closePanel puts it back.
     */
    private static int groundY;
    public static int stageLevel;
    private static int maxWaves;
    private static int maxEnemies;
    private static int spawnedCount;
    /**
     * Bag indices listed by drawBagPanel (HeroBag.findIndices(0, 1)). It is set to null wherever
     * the list must be rebuilt on the next frame.
     */
    private static int[] hitZones;
    /**
     * Preview figures for the status screen, built by initCards and dropped when that screen is
     * left.
     */
    private Hero hero;
    private Hero boss;
    public static int arrowsRound2;
    /**
     * Bag grid cursor (column 0 to 5, visible row 0 to 2), plus the number of six-item rows
     * scrolled past.
     */
    private static int selectedCol;
    private static int selectedRow;
    private static int scrollOffset;
    private static int tabIndex;
    /**
     * Spark table for drawSparkBorder: eight sparks of four ints {state, edge, x offset, y
     * offset}. State 0 leads, state 1 trails, and 2 or more is idle.
     */
    private static int[] elementWeights;
    /**
     * Opening width and height of the status panel, grown by drawCardPanel; renderSettingsPanel
     * also grows slideHeight.
     */
    private static int animTimer;
    private static int slideHeight;
    /**
     * Bounce offset and direction of the bag cursor arrow, which swings between 0 and 3.
     */
    private static int blinkPhase;
    private static boolean autoFire;
    /**
     * Scroll offset shared by the revive overlay text and the item tip boxes. A tip closes with it
     * reset to 0, and beginTransition starts it at -50.
     */
    private static int anchorY;
    private static int menuScroll;
    private static int comboTimer;
    private static int boxWidth;
    private static int boxHeight;
    private static boolean boxReady;
    /**
     * Cursor row and unfolding row spacing of drawListMenu; both return to 0 whenever a choice is
     * returned.
     */
    private static int listCursor;
    private static int listRowStep;
    public static FloatTextEffects floatTextEffects;
    /**
     * Row of GameState.scriptLines that is marked done when the revive overlay is dismissed.
     */
    static int currentStage;
    /**
     * Per-entry bar widths for the animated lists of renderSettingsPanel and drawMenuList; null
     * makes the next draw rebuild them.
     */
    private static int[] itemBarWidths;
    /**
     * Image-number tables built by the constructor; loadMenuImages reads only row 6 of each.
     */
    private int[][] skillTable;
    private int[][] itemTable;
    private Image[] enemyImages;
    private static int scoreBuffer;
    static int scoreRefresh;
    private boolean fromExitDialog;
    /**
     * Loading-bar percentage of mode 6, raised by 10 each frame.
     */
    private int loadProgress;
    public static boolean gameOver;
    /**
     * Step of the music question in modes 1 and 8: 0 while asking (mode 8 first runs initGame
     * there), 1 once answered.
     */
    private int menuSelection;
    private boolean confirmPending;
    /**
     * Which page mode 11 shows: 2 the sound setting, 3 the help text, 4 the about text.
     */
    private static byte menuPage;
    private static int targetFps;
    private static int autoTimer;
    private static boolean rankingShown;
    private static boolean showGuide;
    /**
     * While set, mode 7 draws a guide overlay chosen by selectedMode instead of playing. Finishing
     * the guide clears the flag and runs the scripts.
     */
    public static boolean autoFight;
    public static int selectedMode;
    /**
     * While set, mode 7 shows a fading text over the frozen field until TextPager reports it
     * finished.
     */
    public static boolean paidUnlock;
    /**
     * Yes/no question state: dialogShown keeps the dialog up, confirmText is its question, and
     * dialogResult holds the answer, 1 for yes and 2 for no.
     */
    public static boolean dialogShown;
    public static String confirmText;
    public static int dialogResult;
    /**
     * Ground-ring effect: ringSize is the outer diameter and ringGrowth its growing step.
     */
    private static int ringSize;
    private static int ringGrowth;
    private static int effectColor;
    private static int cameraOffsetX;
    private static int cameraOffsetY;
    private Image[] iconFrames;
    public static Image[] itemIcons;
    private Image[] panelImages;
    public static Image[] skillIcons;
    private static int goldValue;
    private static Sprite targetActor;
    private static int expValue;
    static int killCount;
    private int animFrame;
    static boolean busy;
    /**
     * Hit combo: comboTime is when the last hit landed, and render resets comboCount 2000 ms
     * later.
     */
    private static long comboTime;
    private static int comboCount;
    static int bestLevel;
    static boolean stageDone;
    /**
     * Both set by addHitCount. bossDefeated makes render play the combo label's hit animation
     * once, and battleStarted makes it redraw the three digits.
     */
    static boolean bossDefeated;
    private static boolean battleStarted;
    public static boolean roleBought;
    /**
     * Lazily created HUD players: coin, combo label, then the hundreds, tens and units digits of
     * the combo count (exitButton, settingsButton and backButton, in that order). updateStage
     * drops them at each stage load so render builds them again.
     */
    private static AnimationPlayer coinSprite;
    private static AnimationPlayer comboLabelSprite;
    private static AnimationPlayer exitButton;
    private static AnimationPlayer settingsButton;
    private static AnimationPlayer backButton;
    private int barTick;
    /**
     * Animation player for the combo key hint. prepareStageSprites creates it, and releaseStage
     * and initGame clear it.
     */
    private static int[] barDigits;
    private static int barOwner;
    public static boolean barAlt;
    public static int selectedIndex;
    private static AnimationPlayer barRenderer;
    private long lastActionTime;
    private long currentTime;
    /**
     * Ten right-aligned floating-text slots {active flag, y, colour} with their strings;
     * lastFloatTextSlot is the slot filled most recently.
     */
    private static int[][] floatTextSlots;
    private static String[] floatTextStrings;
    private static int lastFloatTextSlot;
    /**
     * Touch regions of the skill bar, one {kind, x, y, width, height, index} row per button, built
     * by updateSkillBar on first use.
     */
    public static int[][] hitPositions;
    static int lastHitIndex;
    static boolean buttonPressed;
    static int menuDepth;
    /**
     * pointImages and pointReleaseImages each hold maxPoints skill-button images, loaded by
     * loadStage.
     */
    private static boolean ringsActive;
    private static int maxPoints;
    private static Image[] pointImages;
    private static Image[] pointReleaseImages;
    private boolean aniInGame;
    /**
     * True while the pointer holds the attack button, which then shows image 7 instead of image 0.
     */
    private boolean drawingHud;
    static boolean inBattle;
    /**
     * Key code that the current touch button emulates; the key to release is looked up from it.
     */
    private int heldKeyCode;
    /**
     * Which of the ten main-menu entries can be selected, indexed by menuChoice minus one.
     */
    private boolean[] enabledItems;
    /**
     * Step of the exit dialog: 0 asks for confirmation, 1 shows the closing notice.
     */
    private int confirmIndex;
    /**
     * Background image of the exit dialogs, loaded on first use and dropped when the dialog
     * closes.
     */
    private Image cachedImage;
    /**
     * Current script dialog: line index and mode (the ones digit picks the source, the tens digit
     * the layout), then the loaded lines and the parsed speaker, text, portrait and name-box side.
     */
    private static int dialogLine;
    private static int dialogMode;
    private static int configRoleId;
    private static String[] dialogLines;
    private AnimationPlayer portrait;
    private boolean portraitShown;
    private String dialogSpeakerName;
    private String dialogText;
    private byte dialogSide;
    private static int bestCombo;
    public static boolean autoplay;
    /**
     * Level-up flash: column width, phase 0 to 3, and the rising text offset.
     */
    private static byte flashWidth;
    private static byte flashPhase;
    private static int flashOffset;

    static {
        // Only the first job is unlocked at start.
        boolean[] defaults = new boolean[3];
        defaults[0] = true;
        jobsUnlocked = defaults;
        screenWidth = 640;
        screenHeight = 360;
        hitNumImages = new Image[3];
        splashImages = new Image[2];
        introShown = false;
        gameActive = false;
        difficultyLevel = 0;
        unlockedDifficulty = 0;
        arrowsHit = 0;
        arrowsNeeded = 0;
        arrowChallengeOn = false;
        delayTimer = 0;
        showRevive = false;
        challengeTicks = 0;
        inputEnabled = true;
        menuCursor = 0;
        // Both vectors start with capacity 1 and grow one element at a time.
        floatingTexts = new Vector<>(1, 1);
        effects = new Vector<>(1, 1);
        selectedJob = 0;
        warpTipX = 0;
        warpTipY = 0;
        warpPlace = 0;
        warpState = 0;
        warpTipShown = false;
        warpTipWidth = 30;
        tooltipOpen = false;
        hasTooltips = false;
        popupX = 0;
        popupY = 0;
        tooltipLeft = 0;
        tooltipTop = 0;
        popupHeight = 0;
        textX = 0;
        tooltipPhase = 0;
        tooltipPause = 0;
        comboLevel = 0;
        tooltipFields = 2;
        actionLocked = false;
        dialogMessages = new String[10];
        // All six column positions start off screen at the right edge.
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
        potionIds = null;
        arrowsRound2 = 0;
        selectedCol = 0;
        selectedRow = 0;
        scrollOffset = 0;
        tabIndex = 0;
        // Sparks 0, 2, 4 and 6 start active (state 0) on edges 0, 1, 2 and 3. Sparks 1, 3, 5 and 7
        // start idle with state 2, waiting for a lead spark to wake them.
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
        anchorY = 0;
        menuScroll = 0;
        comboTimer = 0;
        boxWidth = 0;
        boxHeight = 0;
        boxReady = false;
        listCursor = 0;
        listRowStep = 0;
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
        ringSize = 0;
        ringGrowth = 0;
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
        floatTextSlots = new int[10][3];
        floatTextStrings = new String[10];
        lastHitIndex = 0;
        buttonPressed = false;
        menuDepth = 0;
        ringsActive = false;
        // Eight skill-button image slots.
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

    /**
     * Opens the overlay drawn at the end of play mode. Its text starts 50 px below the window top
     * so that it scrolls up into view, and text paging restarts.
     */
    public static void beginTransition(int type) {
        anchorY = -50;
        showRevive = true;
        delayTimer = 0;
        TextPager.resetPaging(false);
    }

    /**
     * Converts seconds to frames at 20 ticks a second: 30 s becomes 600 ticks, and
     * drawArrowChallenge shows 600 / 20 = 30.
     */
    public static void setCountdown(int seconds) {
        challengeTicks = seconds * 20;
    }

    // Draws the arrow challenge box; when the time runs out, the marked actors are cleared and the challenge ends.
    private static void drawArrowChallenge(Graphics graphics, int centerX, int y) {
        // Skipped entirely while a dialog is open. The countdown ticks only when drawn, so it
        // pauses too.
        if (arrowChallengeOn && !GameState.dialogActive) {
            int textWidth = GraphicsUtil.measureText(new StringBuffer("\u8fd8\u9700\u8981\u51fb\u4e2d").append(arrowsNeeded - arrowsHit).append("\u652f\u7bad")
                    .toString());
            // The box is the text width plus 10 px of padding and a 1 px border on each side,
            // centred on centerX. Its height fits two text lines plus padding and borders, and it
            // is drawn at a fixed y of 45.
            int boxX = centerX - (textWidth + 10) / 2 - 1;
            int boxW = textWidth + 10 + 2;
            int boxH = GraphicsUtil.baseHeight() + 8 + 2 + GraphicsUtil.baseHeight() + 2;
            graphics.setClip(boxX, 45, boxW, boxH);
            graphics.setColor(2460584);
            graphics.fillRect(boxX, 45, boxW, boxH);
            graphics.setColor(0);
            graphics.fillRect(boxX + 1, 46, boxW - 2, boxH - 2);
            graphics.setColor(16777215);
            GraphicsUtil.drawText(graphics,
                    new StringBuffer("\u8fd8\u9700\u8981\u51fb\u4e2d").append(arrowsNeeded - arrowsHit).append("\u652f\u7bad")
                    .toString(), boxX + boxW / 2, 49, 17);
            GraphicsUtil.drawText(graphics, new StringBuffer("\u5269\u4e0b\u65f6\u95f4").append(challengeTicks / 20).append("\u79d2").toString(),
                    boxX + boxW / 2, 45 + GraphicsUtil.baseHeight() + 2 + 4, 17);
            // One tick per drawn frame; the value never goes below zero.
            if (--challengeTicks < 0) {
                challengeTicks = 0;
            }
            if (challengeTicks <= 0) {
                // Time is up. Flag 3 is cleared on every actor in the two script ranges, trigger
                // 95 is queued and marked done, and the challenge switches off with its hit count
                // reset.
                for (int index = ScriptController.sceneActorStart; index < ScriptController.sceneActorEnd; index++) {
                    Sprite actor;
                    if ((actor = GameState.mapItems[index]).flags[3]) {
                        actor.flags[3] = false;
                    }
                }
                for (int index = ScriptController.poolCStart; index < ScriptController.poolCEnd; index++) {
                    Sprite actor;
                    if ((actor = GameState.mapItems[index]).flags[3]) {
                        actor.flags[3] = false;
                    }
                }
                ScriptController.queueTrigger(95, false);
                ScriptController.markDone(95);
                arrowsHit = 0;
                arrowChallengeOn = false;
                return;
            }
        }
    }

    public MainScreen() {
        // The card order starts as jobs 0, 1, 2. The image tables follow, then the helper screens,
        // and last the looping title music.
        int[] order = new int[3];
        order[1] = 1;
        order[2] = 2;
        cardOrder = order;
        introScroll = 0;
        String[] promoTitles = {"\u7cbe\u54c1\u6e38\u620f\u63a8\u8350", "\u300a\u5c11\u6797II\u300b",
                "\u300a\u60c5\u5251\u5929\u6daf\u300b"};
        // Seven rows of image numbers; -1 entries mark slots without an image and are skipped when
        // loading.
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
        // Only row 1 of the item table holds numbers.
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
        drawingHud = false;
        heldKeyCode = 0;
        enabledItems = new boolean[]{true, true, true, true, true, true, true, true, true, true};
        confirmIndex = 0;
        portraitShown = false;
        dialogSide = 0;
        // The helper screens are created here and reached later through static fields, so this one
        // construction serves every caller.
        scoreScreen = new ScoreScreen();
        playerData = new SmsPurchaseScreen();
        floatTextEffects = new FloatTextEffects();
        spriteManager = new SpriteManager();
        dialog = new DialogRenderer();
        SmsPurchaseScreen.init();
        (audioManager = new AudioManager()).play("gate.mid", true, 1);
    }

    /**
     * Builds the three tile image paths from the hundreds of the scene's map id. A door entry
     * whose map id is 301 gives /m_image/m3_1.png, m3_2.png and m3_bk.png.
     */
    private static void loadStage(int stageId) {
        TileMap.loadImages(new StringBuffer("/m_image/m").append(MapData.getDoor(stageId)[0] / 100).append("_1.png").toString(),
                new StringBuffer("/m_image/m").append(MapData.getDoor(stageId)[0] / 100).append("_2.png").toString(),
                new StringBuffer("/m_image/m").append(MapData.getDoor(stageId)[0] / 100).append("_bk.png").toString());
        // Fresh arrays are made on each call, so every skill-button image is loaded again for each
        // stage.
        pointImages = new Image[maxPoints];
        pointReleaseImages = new Image[maxPoints];
        for (int index = 0; index < pointImages.length; index++) {
            if (pointImages[index] == null) {
                pointImages[index] = ResourceLoader.loadImage(new StringBuffer("/Point/jn").append(index).append(".png").toString());
            }
            if (pointReleaseImages[index] == null) {
                pointReleaseImages[index] = ResourceLoader.loadImage(new StringBuffer("/PointRelease/r").append(index).append(".png").toString());
            }
        }
        // Hit-number images are loaded only if missing, so they survive between calls until
        // releaseStage clears them.
        if (hitNumImages[0] == null) {
            hitNumImages[0] = ResourceLoader.loadImage("/UI/hitnum1.png");
        }
        if (hitNumImages[1] == null) {
            hitNumImages[1] = ResourceLoader.loadImage("/UI/hitnum2.png");
        }
        if (hitNumImages[2] == null) {
            hitNumImages[2] = ResourceLoader.loadImage("/UI/hitnum3.png");
        }
        // Runs after the image loads: the combo hint player and the stage's enemy animations are
        // prepared last.
        prepareStageSprites();
    }

    /**
     * Creates the combo hint player once, then walks the flat sprite record list. Each record is
     * recordSize ints whose first is an enemy index, and resources are loaded only for listed
     * enemies not yet loaded, so an enemy shared by several records loads once.
     */
    private static void prepareStageSprites() {
        if (barRenderer == null) {
            (barRenderer = new AnimationPlayer()).setHead(84, 0);
        }
        for (int index = 0; index < GameState.spriteRecords.length; index += GameState.recordSize) {
            if (GameState.enemies[GameState.spriteRecords[index]] != null && !GameState.enemies[GameState.spriteRecords[index]].loaded) {
                GameState.enemies[GameState.spriteRecords[index]].loadResources();
            }
        }
    }

    /**
     * Frees stage images and the tile map. fullReset resets all sprites through SpriteManager;
     * otherwise only each existing enemy animation is reset and the array is kept. The enemy
     * template is reset in both cases, and System.gc follows so the freed images can be reclaimed
     * before the next load.
     */
    private static void releaseStage(boolean fullReset) {
        barRenderer = null;
        for (int index = 0; index < hitNumImages.length; index++) {
            hitNumImages[index] = null;
        }
        for (int index = 0; index < splashImages.length; index++) {
            splashImages[index] = null;
        }
        // Clears the splash images too, so any menu that needs them must reload them, as initGame
        // does.
        releaseSplashImages();
        stageOverlayImage = null;
        if (!fullReset) {
            for (int index = 0; index < GameState.enemies.length; index++) {
                if (GameState.enemies[index] != null) {
                    GameState.enemies[index].reset();
                }
            }
        } else {
            SpriteManager.resetSprites();
        }
        GameState.enemyTemplate.reset();
        TileMap.release();
        System.gc();
    }

    /**
     * Runs until gameMode becomes 0, then stops audio and destroys the app. Mode 1 first loads the
     * two logo images; load errors are ignored because the logo frames check for null before
     * drawing.
     */
    public final void runGameLoop() {
        Thread.yield();
        if (GameState.gameMode == 1) {
            try {
                boxImage = Image.createImage("/box.png");
                kingImage = Image.createImage("/king86.png");
            } catch (Exception e1) {}
        }
        while (GameState.gameMode != 0) {
            Thread.yield();
            // While paused, no frame is drawn and the loop only yields.
            if (!GameState.paused) {
                // frameDelay counts down once per drawn frame and never goes below zero.
                if (GameState.frameDelay > 0) {
                    GameState.frameDelay--;
                }
                // startTime is taken before the frame, so the wait below includes drawing time: a
                // frame that took 30 ms waits about 50 ms more.
                startTime = System.currentTimeMillis();
                GameCanvas.refresh();
                // fastMode skips the wait and draws as fast as the platform allows.
                if (!GameState.fastMode) {
                    long elapsed;
                    // Wait until at least 80 ms of the frame have passed.
                    do {
                        Thread.yield();
                    } while ((elapsed = System.currentTimeMillis() - startTime) < 80L && elapsed > 0L);
                }
            }
        }
        // Reached only after an exit path, such as the exit dialog or openPortalLink, sets
        // gameMode to 0.
        audioManager.stop();
        cMIDlet.instance.destroyApp(true);
    }




    private static Image backgroundImage;
    /**
     * Step of the save-slot screen: 0 slot list, 1 save-or-load choice, 2 load confirm, 3 delete
     * confirm, 4 overwrite confirm, 5 load-or-delete choice, 6 new-game confirm, 7 save confirm, 8
     * difficulty choice.
     */
    static int slotDialog;

    /**
     * When set, mode 7 draws the frozen field with only the combo hint and skill bar, skipping
     * script and camera updates.
     */
    static boolean active;




    /**
     * Opening width of the menu panels, grown 50 px a frame; reset() zeroes it. gameMenuOpen makes
     * drawPanel slide the menu frame in.
     */
    public static int panelWidth;
    public static boolean gameMenuOpen;


    /**
     * Save slot under the cursor, 0 to 2.
     */
    static int currentSlot;
    /**
     * True when the save screen was entered from the main menu (new game or load) and false when
     * it serves saving during play; it decides which dialog each slot opens.
     */
    private boolean hasSaveData;





    /**
     * World position of the ground rings, set by startGroundRings.
     */
    private static int ringX;
    private static int ringY;
    /**
     * While set, play mode shows a scene-unlocked notice at the top centre.
     */
    public static boolean unlockNoticeShown;



    /**
     * Frame counter cycling 0 to 11, used for pulsing marks such as the arrows on the job screen.
     */
    private int pulseFrame;



    /**
     * Draws one frame for the current gameMode and handles that mode's input. graphics is valid
     * only during this call and is nulled at the end.
     */
    public final void render(Graphics g) {
        // The shake is applied to the graphics before anything is drawn, so the whole frame moves
        // together.
        DialogRenderer.applyShake(g);
        bestCombo += 10;
        graphics = g;
        GraphicsUtil.setClip(graphics, 0, 0, screenWidth, screenHeight);
        graphics.setFont(GraphicsUtil.createFont());
        try {
            // Pause screen: a black screen with two outlined lines. The resume key is swallowed by
            // mapKeyCode, which clears pauseScreenShown, and key state is wiped here so nothing
            // leaks into the next frame.
            if (pauseScreenShown) {
                GfxUtil.clearScreen(graphics, 0);
                // 线长：文本宽 + 边距
                int lineW = "按任意键继续".length() * GraphicsUtil.glyphWidth() + 40;
                // Centres the separator line. With a 16 px glyph the line is 6 * 16 + 40 = 136 px
                // wide and starts at (640 - 136) / 2 = 252.
                int lineX = screenWidth - lineW >> 1;

                graphics.setColor(0xFFFFFF);
                graphics.drawLine(lineX, screenHeight >> 1, lineX + lineW, screenHeight >> 1);

                TextPager.drawOutlinedText(graphics, "游戏暂停", -1,
                        (screenHeight >> 1) - GraphicsUtil.lineHeight() - 2, 0xFFFFFF, 0xBA0012, 20);
                TextPager.drawOutlinedText(graphics, "按任意键继续", -1, (screenHeight >> 1) + 2, 0xFFFFFF,
                        0xBA0012, 20);

                if (keysReleased == 0) {
                    TouchControls.isPendingAt(0, 0, screenWidth, screenHeight);
                }

                keysDown = 0;
                keysReleased = 0;
                graphics = null;
                return;
            }
            // The purchase and score screens take over the whole frame while their update returns
            // true; key state is then consumed as at the normal end of a frame.
            if (SmsPurchaseScreen.update() || scoreScreen.update()) {
                if (keysReleased != 0) {
                    keysDown = 0;
                }
                keysReleased = 0;
                graphics = null;
                return;
            }
            // Labelled so the loading case can leave the whole switch from inside its inner
            // switch, skipping the bar drawing on its final step.
            screens:
            switch (gameMode) {
                // Logo sequence, one branch per platform. stage counts frames, and each logo stays
                // for 20 frames before the next one or the next mode.
                case 1:
                    switch (platform) {
                        case 0:
                            // Platform 0: king logo on white for 20 frames, then mode 8, the music
                            // question.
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
                            slotDialog = 0;
                            break;

                        case 1:
                            // Platform 1 asks about music first; the yes and no soft keys arrive
                            // in pendingAction as 0x8000 and 0x10000.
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
                                        musicOn = true;
                                        menuSelection = 1;
                                        break;
                                    }
                                    if ((pendingAction & 0x10000) != 0) {
                                        musicOn = false;
                                        menuSelection = 1;
                                    }
                                    break;
                                case 1:
                                    break;
                                default:
                                    // Box logo up to frame 19, plain white until frame 39, then
                                    // loading mode 6 begins.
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
                                    slotDialog = 0;
                                    break;
                            }
                            break;

                        // Platforms 2 and 3: box logo on orange, then king logo on white, 20
                        // frames each, then the music question.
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
                            slotDialog = 0;
                            break;

                        // Platform 4 shows the same two logos, both on white.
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
                            slotDialog = 0;
                            break;

                        default:
                            break;
                    }

                    // Input is polled once per logo frame.
                    InputPoller.read();
                    break;

                case 2:
                    updateStage();
                    break;

                // Main menu. Entries 0, 6, 7 and 9 are enabled on every platform here and entry 8
                // on none; the others depend on the platform. Entries 5 and 6 are hidden while the
                // score screen is off.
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
                    if (!ScoreScreen.enabled) {
                        enabledItems[5] = false;
                        enabledItems[6] = false;
                    }
                    GfxUtil.clearScreen(graphics, 0);
                    GraphicsUtil.setClip(graphics, 0, 0, screenWidth, screenHeight);
                    drawSplash();
                    // The strip image holds one 25 px row per entry. menuChoice 3 draws the 98 by
                    // 25 slice at source y 50, centred 3 px above the bottom.
                    GraphicsUtil.drawAnchoredImage(graphics, splashImages[0], screenWidth >> 1, screenHeight - 3, 0,
                            (menuChoice - 1) * 25, 98, 25, 33);
                    // pulseFrame cycles 0 to 11.
                    pulseFrame++;
                    pulseFrame %= 12;
                    InputPoller.clear();
                    // 49184 is 0xC020: the fire key (code -5), key 5 or the left soft key. A tap
                    // on the 50 px strip above the bottom counts as well.
                    if (isKeyHeld(49184) || TouchControls.isPendingAt(screenWidth - splashImages[0].getWidth() >> 1,
                            screenHeight - 3 - 50, splashImages[0].getWidth(), 50)) {
                        communityOpen = false;
                        switch (menuChoice) {
                            case 1:
                                // Reads every slot's summary before the slot list is shown;
                                // hasSaveData marks the slot screen as opened from the main menu.
                                for (int slot = 0; slot < SaveManager.slotSaved.length; slot++) {
                                    SaveManager.loadSlot(slot);
                                }
                                hasSaveData = true;
                                gameMode = 18;
                                break;
                            case 2:
                                communityOpen = true;
                                scoreScreen.openCommunity();
                                break;
                            case 3:
                                scoreScreen.openRanking();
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
                                int page = menuChoice - 2;
                                stage = 0;
                                menuPage = (byte) (page - 1 - 1);
                                gameMode = 11;
                                break;
                            }
                            case 9:
                                // Mode 86 is the purchase screen's page, drawn by
                                // playerData.render.
                                TextPager.resetPaging(false);
                                gameMode = 86;
                                break;
                            case 10:
                                // Quitting depends on the platform: mode 0 ends the loop at once,
                                // modes 22 and 28 ask first, and platform 2 uses the purchase
                                // screen's exit page.
                                switch (platform) {
                                    case 0:
                                    case 3:
                                        gameMode = 0;
                                        break;
                                    case 1:
                                        gameMode = 22;
                                        break;
                                    case 2:
                                        playerData.openExitPage();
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
                        // stage and slotDialog restart so the next screen begins at its first
                        // step.
                        stage = 0;
                        slotDialog = 0;
                    }
                    // 5140 is 0x1414: key codes -1 or -3, or keys 2 or 4. It moves menuChoice
                    // back, wrapping from 1 to the last entry.
                    if (isKeyHeld(5140)) { // 上键
                        if (--menuChoice < 1) {
                            menuChoice = getMenuItems().length;
                        }
                        // Steps over disabled entries. Every platform branch above enables entry
                        // 0, so the loop finds an entry to stop on.
                        while (!enabledItems[menuChoice - 1]) {
                            if (--menuChoice < 1) {
                                menuChoice = getMenuItems().length;
                            }
                        }
                    } else if (isKeyHeld(10560)) {
                        if (++menuChoice > getMenuItems().length) {
                            menuChoice = 1;
                        }
                        while (!enabledItems[menuChoice - 1]) {
                            if (++menuChoice > getMenuItems().length) {
                                menuChoice = 1;
                            }
                        }
                    }
                    break;

                // Loading screen, 10 percent per frame. At 0 the game data and saves load, at 80
                // the tile buffer is created, and at 100 the main menu opens, so the bar takes
                // eleven frames.
                case 6:
                    GfxUtil.clearScreen(graphics, 0);
                    switch (loadProgress) {
                        case 0:
                            initGame();
                            // The logo images are dropped here, once the logos are over.
                            backgroundImage = null;
                            boxImage = null;
                            kingImage = null;
                            System.gc();
                            SaveManager.loadGlobal();
                            SaveManager.loadOccupation();
                            break;
                        case 80:
                            TileMap.createBuffer();
                            break;
                        case 100:
                            loadProgress = 0;
                            stage = 1;
                            openMainMenu();
                            // Leaves the outer switch so the finished bar is not drawn again.
                            break screens;
                        default:
                            break;
                    }
                    drawSplash();
                    InputPoller.clear();
                    TextPager.drawOutlinedText(graphics, "装载中" + loadProgress + "%", -1, screenHeight - 20,
                            0xEDFFA4, 0x611700, 20);
                    // The bar width is proportional: at 50 percent on a 640 px screen it is 320
                    // px, drawn white over a red baseline.
                    int barWidth = screenWidth * loadProgress / 100;
                    graphics.setColor(0xFF0000);
                    graphics.drawLine(0, screenHeight - 1, screenWidth, screenHeight - 1);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawLine(0, screenHeight - 1, barWidth, screenHeight - 1);
                    loadProgress += 10;
                    break;

                // Field play screen. The checks below run in priority order; the first that
                // applies freezes play and draws only its own overlay over the field for this
                // frame.
                case 7:
                    if (storyEnded) {
                        endStory();
                        break;
                    }
                    if (dialogShown) {
                        TileMap.drawView(viewLeft, viewTop, graphics);
                        spriteManager.render();
                        drawLetterbox();
                        // A non-zero answer ends the question. With a selected script line, yes
                        // runs the script in column 2 of that line and no runs the one in column
                        // 3; column 7 is set to 99 in both cases.
                        if ((dialogResult = dialog.drawConfirmDialog(confirmText, "是", "否")) != 0) {
                            if (selectedIndex >= 0) {
                                if (dialogResult == 1) {
                                    int index = selectedIndex;
                                    scriptLines[index][7] = 99;
                                    ScriptController.startScript(scriptLines[index][2], true);
                                    hideCaption();
                                    selectedIndex = -1;
                                    dialogShown = false;
                                } else if (dialogResult == 2) {
                                    int index = selectedIndex;
                                    scriptLines[index][7] = 99;
                                    ScriptController.startScript(scriptLines[index][3], true);
                                    hideCaption();
                                    selectedIndex = -1;
                                }
                            }
                            dialogShown = false;
                        }
                        break;
                    }
                    // Guide overlay. GfxUtil.drawGuide returns true when the guide has finished,
                    // and scripts then run again.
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
                        drawLetterbox();
                        break;
                    }
                    // A script dialog pauses the field: map and sprites are drawn but not updated.
                    if (dialogActive) {
                        TileMap.drawView(viewLeft, viewTop, graphics);
                        spriteManager.render();
                        GfxUtil.resetClip(graphics);
                        drawLetterbox();
                        drawDialog();
                        break;
                    }
                    if (paidUnlock) {
                        TileMap.drawView(viewLeft, viewTop, graphics);
                        spriteManager.render();
                        GfxUtil.resetClip(graphics);
                        drawLetterbox();
                        boolean textDone = TextPager.drawFadeText(graphics, " ", 5, screenHeight / 2 - 64,
                                screenWidth - 10, 128, 0, 0xFFFFFF);
                        if (textDone) {
                            paidUnlock = false;
                        }
                        break;
                    }
                    // Messages queued by addDialog are shown one at a time until drawDialogs
                    // empties the queue.
                    if (actionLocked) {
                        TileMap.drawView(viewLeft, viewTop, graphics);
                        spriteManager.render();
                        GfxUtil.resetClip(graphics);
                        drawLetterbox();
                        drawDialogs();
                        break;
                    }
                    if (active) {
                        TileMap.drawView(viewLeft, viewTop, graphics);
                        spriteManager.render();
                        GfxUtil.resetClip(graphics);
                        drawLetterbox();
                        updateComboHint();
                        updateSkillBar();
                        break;
                    }
                    // Normal play. Effects tick, scripts advance and the camera follows first, and
                    // only then is the map drawn at the new view.
                    PlayerStats.tickEffects();
                    ScriptController.updateScripts();
                    spriteManager.updateCamera(true);
                    TileMap.drawView(viewLeft, viewTop, graphics);
                    // Three concentric ellipses 5 px apart, each squashed to a quarter of its
                    // width, drawn 3 px below the ring centre in world coordinates.
                    if (ringsActive) {
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        effectColor = 0xD2FFFF;
                        graphics.setColor(effectColor);
                        graphics.drawArc(ringX - ringSize / 2 - viewLeft, ringY - ringSize / 4 / 2 - viewTop + 3,
                                ringSize, ringSize / 4, 0, 360);
                        effectColor = 0x70F7FD;
                        graphics.setColor(effectColor);
                        graphics.drawArc(ringX - (ringSize - 5) / 2 - viewLeft,
                                ringY - (ringSize - 5) / 4 / 2 - viewTop + 3, ringSize - 5, (ringSize - 5) / 4,
                                0, 360);
                        effectColor = 0x0E83F6;
                        graphics.setColor(effectColor);
                        graphics.drawArc(ringX - (ringSize - 10) / 2 - viewLeft,
                                ringY - (ringSize - 10) / 4 / 2 - viewTop + 3, ringSize - 10,
                                (ringSize - 10) / 4, 0, 360);
                        // Growth speeds up by 10 each frame, so the outer size runs 0, 10, 30, 60,
                        // 100, 150 and passes 200 on the sixth frame, where the effect ends.
                        ringSize += 10 + ringGrowth;
                        ringGrowth += 10;
                        if (ringSize > 200) {
                            ringSize = 0;
                            ringGrowth = 0;
                            ringsActive = false;
                        }
                    }
                    dialog.tickFlash();
                    dialog.tickRedBorder();
                    spriteManager.render();
                    // Scripts that ran above may have changed gameMode within this frame, so the
                    // overlays are drawn only if play mode is still current.
                    if (gameMode == 7) {
                        // Level-up flash over the hero; positions are shifted right 8 bits out of
                        // fixed point. Phase 0 waits a frame, phase 1 draws a 50 px column and
                        // narrows it to 40, phase 2 narrows it 10 px a frame while the text rises
                        // 10 px a frame, and phase 3 lets the text rise until it leaves the
                        // screen.
                        if (autoplay) {
                            Sprite hero = mapItems[0];
                            if (flashPhase == 0) {
                                flashPhase++;
                            } else if (flashPhase == 1) {
                                graphics.setClip(0, 0, screenWidth, screenHeight);
                                graphics.setColor(0xF8D058);
                                graphics.fillRect((hero.xPos >> 8) - viewLeft - flashWidth / 2 - 4, 0, flashWidth + 8,
                                        (hero.getAbsY() >> 8) - viewTop + 10);
                                graphics.setColor(0xF8F8F8);
                                graphics.fillRect((hero.xPos >> 8) - viewLeft - flashWidth / 2, 0, flashWidth,
                                        (hero.getAbsY() >> 8) - viewTop + 10);
                                flashPhase++;
                                flashWidth -= 10;
                            } else if (flashPhase == 2) {
                                graphics.setClip(0, 0, screenWidth, screenHeight);
                                graphics.setColor(0xF8D058);
                                graphics.fillRect((hero.xPos >> 8) - viewLeft - flashWidth / 2 - 4, 0, flashWidth + 8,
                                        (hero.getAbsY() >> 8) - viewTop + 10);
                                graphics.setColor(0xF8F8F8);
                                graphics.fillRect((hero.xPos >> 8) - viewLeft - flashWidth / 2, 0, flashWidth,
                                        (hero.getAbsY() >> 8) - viewTop + 10);
                                TextPager.drawOutlinedText(graphics, "升级", (hero.xPos >> 8) - viewLeft - 10,
                                        (hero.getAbsY() >> 8) - viewTop - 9 - 33 - flashOffset, 0xF1E911, 0xDF110C, 0);
                                flashOffset += 10;
                                // The width goes 40, 30, 20, 10, then 0: four frames of phase 2
                                // before it resets to 50 for the next flash.
                                if ((flashWidth -= 10) <= 0) {
                                    flashPhase++;
                                    flashWidth = 50;
                                }
                            } else {
                                TextPager.drawOutlinedText(graphics, "升级", (hero.xPos >> 8) - viewLeft - 10,
                                        (hero.getAbsY() >> 8) - viewTop - 9 - 33 - flashOffset, 0xF1E911, 0xDF110C, 0);
                                if ((flashOffset += 10) >= screenHeight) {
                                    autoplay = false;
                                    flashWidth = 50;
                                    flashPhase = 0;
                                    flashOffset = 0;
                                }
                            }
                        }
                        drawCoinFloats();
                        drawEffects();
                        drawFloatingTexts();
                        floatTextEffects.drawEffects();
                        // The HUD players are anchored to the right screen edge.
                        int baseX = screenWidth;
                        if (coinSprite == null) {
                            coinSprite = new AnimationPlayer();
                            coinSprite.setHead(79, 0);
                        }
                        if (comboLabelSprite == null) {
                            comboLabelSprite = new AnimationPlayer();
                            comboLabelSprite.setHead(80, 0);
                        }
                        if (exitButton == null) {
                            exitButton = new AnimationPlayer();
                            exitButton.setHead(81, 10);
                        }
                        if (settingsButton == null) {
                            settingsButton = new AnimationPlayer();
                            settingsButton.setHead(81, 10);
                        }
                        if (backButton == null) {
                            backButton = new AnimationPlayer();
                            backButton.setHead(81, 10);
                        }

                        // Each hit plays the label's animation 1 once; the flag is consumed here.
                        if (bossDefeated) {
                            comboLabelSprite.setAnimation(1, true);
                            bossDefeated = false;
                        }

                        // The coin and label sit 120 and 160 px above the bottom. The three digits
                        // sit at 100 px above the bottom, at 135, 115 and 95 px from the right
                        // edge.
                        coinSprite.drawAtBase(baseX, screenHeight - 120);
                        comboLabelSprite.drawAtBase(baseX, screenHeight - 120 - 40);

                        exitButton.drawAtBase(baseX - 135, screenHeight - 120 + 20);
                        settingsButton.drawAtBase(baseX - 115, screenHeight - 120 + 20);
                        backButton.drawAtBase(baseX - 95, screenHeight - 120 + 20);

                        // 循环与切换逻辑
                        if (coinSprite.animId == 1 && coinSprite.looped) {
                            coinSprite.setAnimation(0, true);
                        }
                        if (comboLabelSprite.animId == 1 && comboLabelSprite.looped) {
                            comboLabelSprite.setAnimation(0, true);
                        }
                        if (exitButton.animId != 10 && exitButton.looped) {
                            exitButton.setAnimation(10, true);
                        }
                        if (settingsButton.animId != 10 && settingsButton.looped) {
                            settingsButton.setAnimation(10, true);
                        }
                        if (backButton.animId != 10 && backButton.looped) {
                            backButton.setAnimation(10, true);
                        }
                        // Digits are set only after a new hit. A combo of 57 shows tens 5 and
                        // units 7 with the hundreds blank; 1234 shows only its last three digits,
                        // 2, 3 and 4.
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
                            // The count drops to 0 two seconds after the last hit, but the digits
                            // stay until the next hit redraws them.
                            int elapsed = (int) (System.currentTimeMillis() - comboTime);
                            if (elapsed >= 2000) {
                                comboCount = 0;
                            }
                        }

                        GameContext.renderTaskPanel(0, screenHeight / 3);
                        drawFloatTexts();
                        drawLetterbox();
                        GfxUtil.resetClip(graphics);
                        updateComboHint();
                        // The unlock notice stays until unlockNoticeShown is cleared; updateStage
                        // clears it at each stage load.
                        if (unlockNoticeShown) {
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            GraphicsUtil.drawStringAligned(graphics, "场景已解锁", screenWidth / 2, 10, 0xFFFFFF, 17);
                            pulseFrame++;
                            pulseFrame %= 12;
                        }
                        drawHud();
                        // During play the ticker bar sits 50 px from the top.
                        updatePopup(0, 50);
                        ScriptController.runScriptCommands();
                        // Revive overlay opened by beginTransition: the field is dimmed, the
                        // button animation plays, and the text scrolls up inside a clipped window.
                        if (showRevive) {
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            GfxUtil.fillAlphaRect(graphics, 0, 0, screenWidth, screenHeight, 0x88000000);
                            // The first frame only creates the player; drawing starts on the next
                            // frame.
                            if (reviveButton == null) {
                                reviveButton = new AnimationPlayer();
                                reviveButton.setHead(67, 0);
                            } else {
                                reviveButton.drawAt(screenWidth / 2 + 40, 130);
                                if (reviveButton.animId == 1 && reviveButton.looped) {
                                    reviveButton.setAnimation(0, true);
                                }

                                int buttonWidth = screenWidth - 100;
                                graphics.setColor(0);
                                graphics.setClip(85, 155, buttonWidth - 12, 90);
                                // drawPagedLine returns the text size; ints[2] is the full text
                                // height, used to wrap the scroll.
                                int[] ints = TextPager.drawPagedLine(graphics, HeroBag.describe(delayTimer), 0xFFFFFF,
                                        85, 155 - anchorY, buttonWidth - 12, -1);
                                TextPager.showAllLines();
                                graphics.setClip(0, 0, screenWidth, screenHeight);
                                graphics.setColor(0);
                                GraphicsUtil.drawText(graphics, "返回", screenWidth, screenHeight, 40);
                                graphics.setColor(0xFFFFFF);
                                GraphicsUtil.drawText(graphics, "返回", screenWidth - 1, screenHeight - 1, 40);
                                // The text moves up 5 px a frame and, once past its full height,
                                // restarts 100 px below the window top. Holding fire adds 10 px
                                // more a frame.
                                anchorY += 5;
                                if (anchorY > ints[2]) {
                                    anchorY = -100;
                                }
                                // Dismissed by the right soft key or a tap on the 100 by 60
                                // corner, which also marks the current script line done with 99 in
                                // column 7.
                                if (isActionPressed(false)) {
                                    anchorY += 10;
                                } else if (isKeyHeld(65536)
                                        || TouchControls.isPendingAt(screenWidth - 100, screenHeight - 60, 100, 60)) {
                                    scriptLines[currentStage][7] = 99;
                                    delayTimer = 0;
                                    reviveButton = null;
                                    anchorY = 0;
                                    showRevive = false;
                                    TextPager.resetPaging(false);
                                }
                            }
                        }
                        // The arrow challenge box is drawn last, over everything else.
                        drawArrowChallenge(graphics, screenWidth / 2, 50);
                    }
                    // The touch skill bar is drawn and polled only while SaveManager.lives is 0;
                    // updateStage sets it to 0 at every stage load.
                    if (SaveManager.lives == 0) {
                        updateSkillBar();
                    }
                    break;

                // Music question before loading. The first frame initialises the game; then the
                // yes or no soft key sets musicOn, calls handleSoftKey for the menu music and
                // moves to loading mode 6.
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
                                musicOn = true;
                                menuSelection = 0;
                            } else if ((pendingAction & 0x10000) != 0) {
                                gameMode = 6;
                                musicOn = false;
                                handleSoftKey(0);
                                menuSelection = 0;
                            }
                            break;

                        default:
                            break;
                    }
                    break;

                // Mode 9 is the in-game settings list drawn by updateSettingsMenu.
                case 9:
                    updateSettingsMenu();
                    break;

                // Info pages. The right soft key returns to the main menu or, once a stage has
                // been loaded (updateStage sets fromExitDialog), to the in-game menu of mode 17.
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
                        TextPager.drawOutlinedText(graphics, "游戏设置", -1, 30 - GraphicsUtil.baseHeight() >> 1,
                                0xEDFFA4, 0x693752, 20);
                        String text = musicOn ? "游戏声音：开启" : "游戏声音：关闭";
                        TextPager.drawOutlinedText(graphics, text, screenWidth - GraphicsUtil.measureText(text) >> 1,
                                screenHeight >> 1, 0, 0xFFFFFF, 20);
                        TextPager.drawFooter(graphics, "更改", "返回");
                        // Toggling restarts or stops the menu music at once through handleSoftKey.
                        if (isKeyHeld(49184)) {
                            musicOn = !musicOn;
                            handleSoftKey(0);
                        }
                        break;
                    }
                    if (menuPage == 4) {
                        String[] lines;
                        // Platforms 0 to 3 share one short about text, and platform 4 shows a
                        // longer one.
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
                        // TextPager pages the list, and the up and down masks 5140 and 10560 flip
                        // pages.
                        TextPager.drawListPage(graphics, lines, screenWidth / 2, 39, screenHeight, null, null);
                        TextPager.drawOutlinedText(graphics, "游戏关于", -1, 30 - GraphicsUtil.baseHeight() >> 1,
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
                        TextPager.drawOutlinedText(graphics, "游戏帮助", -1, 30 - GraphicsUtil.baseHeight() >> 1,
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
                    GameContext.renderNpcOfferPanel();
                    break;

                case 14:
                    if (dialogActive) {
                        TileMap.drawView(viewLeft, viewTop, graphics);
                        spriteManager.render();
                        GfxUtil.resetClip(graphics);
                        drawLetterbox();
                        drawDialog();
                        break;
                    }
                    ShopMenu.render();
                    break;

                // Closing scroll. The right soft key starts the close; when TextPager reports it
                // done, the game moves to modeAfterScroll, where 5 goes through openMainMenu so
                // the menu images are reloaded.
                case 16:
                    GraphicsUtil.fillRect(graphics, 0, 0, screenWidth, screenHeight);
                    GraphicsUtil.drawRect(graphics, 0, 0, screenWidth, screenHeight);
                    if (TextPager.drawScroll(graphics)) {
                        if (modeAfterScroll == 5) {
                            openMainMenu();
                            break;
                        }
                        gameMode = modeAfterScroll;
                        break;
                    }
                    if (isKeyHeld(65536)) {
                        TextPager.beginClose();
                    }
                    break;

                // In-game menu: the field is drawn frozen behind it, and dialogState picks the
                // sub-screen.
                case 17:
                    TileMap.drawView(viewLeft, viewTop, graphics);
                    spriteManager.render();
                    switch (dialogState) {
                        case 0:
                            updateMenu(6);
                            break;
                        case 1:
                            drawPauseStatus();
                            break;
                        case 2:
                            drawEquipMenu();
                            break;
                        case 3:
                            drawBagPanel();
                            break;
                        case 4:
                            drawCardPanel();
                            break;
                        case 5:
                            renderTaskPanel();
                            break;
                        case 6:
                            renderSettingsPanel();
                            break;
                        default:
                            break;
                    }
                    break;

                case 18:
                    drawSaveSlotMenu();
                    break;

                // World map: render() draws and handles the map, then the attack button is drawn
                // and polled.
                case 19:
                    render();
                    GfxUtil.drawImage(graphics, drawingHud ? pointImages[7] : pointImages[0], 0 + screenWidth - 100,
                            0 + screenHeight - 150);
                    // While the pointer stays on the button it reports key code -5, fire (0x4020),
                    // unless keyLock is active.
                    if (TouchControls.isPointerIn(0 + screenWidth - 70, 0 + screenHeight - 150,
                            pointImages[0].getWidth(), pointImages[0].getHeight())) {
                        drawingHud = true;
                        if (keyLock <= 0) {
                            heldKeyCode = -5;
                            keysDown = mapKeyCode(-5);
                        }
                        break;
                    }
                    // Releasing the pointer anywhere ends the press. A key already recorded in
                    // lastKey is only dropped from keysDown; otherwise it is reported once in
                    // keysReleased.
                    if (TouchControls.isPendingAt(0, 0, screenWidth, screenHeight)) {
                        drawingHud = false;
                        int keyCode = mapKeyCode(heldKeyCode);
                        heldKeyCode = 0;
                        if ((lastKey & keyCode) != 0) {
                            keysDown &= ~keyCode;
                            break;
                        }
                        keysReleased |= keyCode;
                    }
                    break;

                case 21:
                    openPortalLink();
                    break;

                case 22:
                    drawExitDialog();
                    break;

                // Return-to-menu confirm. The left soft key resets the shop and menu state and
                // opens the main menu; the right soft key goes back to the in-game menu.
                case 23:
                    GfxUtil.clearScreen(graphics, 0);
                    GraphicsUtil.setClip(graphics, 0, 0, screenWidth, screenHeight);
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
                    scoreScreen.drawRanking();
                    break;

                // Game-over screen. The field stays visible behind a title outlined by drawing it
                // four times 1 px off in white and once in black.
                case 25: { // 续玩提示
                    TileMap.drawView(viewLeft, viewTop, graphics);
                    spriteManager.render();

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
                    drawHud();

                    TextPager.drawFooter(graphics, "退出", "继续游戏");

                    // Continue restores the save in the current slot; without one, a fresh game
                    // starts with job 0 at full health and magic.
                    if (isKeyHeld(65536)) {
                        loadStep = 0;
                        if (SaveManager.loadSlot(currentSlot)) {
                            releaseGame(false);
                            SaveManager.restoreSlot(currentSlot);
                            gameMode = 2;
                            break;
                        }
                        // 无档：直接新开一局默认英雄（0号）
                        releaseGame(true);
                        PlayerStats.healHp(0, PlayerStats.getMaxHp(0));
                        PlayerStats.restoreSp(0, PlayerStats.getMaxSp(0));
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

                // Mode 27 shows a two-line notice and returns to the main menu on the right soft
                // key.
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

                // Exit confirm. Yes ends the game loop through mode 0; no goes back to the main
                // menu, or to settings mode 9 once a stage has been loaded.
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
            // End of frame: a released key clears keysDown, keysReleased is consumed, and graphics
            // is nulled so nothing draws outside render.
            GfxUtil.flush(graphics);
            if (keysReleased != 0) {
                keysDown = 0;
            }
            keysReleased = 0;
            graphics = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * dialogId holds the dialog file number set by startDialog; updateStage resets these flags at
	 * each stage load.
	 */
	private static boolean barShown2;
	public static boolean soundEnabled;
	private static boolean enabled;
	public static boolean stateFlag; 
	private static int dialogId;
	
	/**
	 * Loading hint box. The hint is split into lines of screenWidth / glyphWidth - 1 characters
	 * and boxed with one extra line for its heading. With 3 lines at a 20 px line height the box
	 * is 90 px tall at y = (360 - 90) / 2 = 135, and the lines under the heading are spaced 20 px
	 * apart.
	 */
	private void drawAnnouncement() {
		String[] lines = TextPager.splitByWidth(
				TextTable.getHintTexts()[hintIndex], screenWidth / GraphicsUtil.glyphWidth() - 1);
		int y = screenHeight - ((lines.length + 1) * GraphicsUtil.lineHeight() + 10) >> 1;
		GfxUtil.drawBox(GameState.graphics, 0, y, screenWidth, (lines.length + 1) * GraphicsUtil.lineHeight() + 10, 1778207, 14416364);
		GfxUtil.drawBox(GameState.graphics, 1, y+1, screenWidth-2, (lines.length + 1) * GraphicsUtil.lineHeight() + 10-2, 14416364, 7581604);
		TextPager.drawOutlinedText(GameState.graphics, "小提示：", -1, y + 5, 15597476, 6362880, 20);
		for (int i = 0; i < lines.length; i++) {
			TextPager.drawOutlinedText(GameState.graphics, lines[i], -1, y + GraphicsUtil.lineHeight() + 5 + i*20, 15259487, 4600143, 20);
		}
	}
	
    /**
     * Loads a stage over several frames, one step per call, returning after each so the screen
     * keeps refreshing. Steps: 0 starts the fade out, 1 waits for it, 2 resets per-stage state, 3
     * draws the loading screen, 4 loads data, 5 starts the scene script, 6 waits for dialogs and
     * fades in, 8 draws until the fade ends, 9 updates tasks and picks the play mode. There is no
     * step 7.
     */
    private void updateStage() {
    	int i;
        switch (loadStep) {
            case 0:
            	// Logs the scene, map and sprite ids to the console.
            	System.out.println("场景ID:"+sceneId);
            	System.out.println("地图ID:"+MapData.getDoor(sceneId)[0]);
            	System.out.println("精灵ID:"+MapData.getDoor(sceneId)[1]);
                GfxUtil.fadeOut();
            	particles = null;
                loadStep = 1;
                return;
            case 1:
                if (GfxUtil.isFadeDone(1)) {
                    loadStep = 2;
                }
                return;
            // Clears everything that belongs to the previous stage. Float text slots need only
            // their active flags cleared, and the HUD players are dropped so render recreates
            // them.
            case 2/*初始化资源和数据*/:
            	refreshPotions();
            	SoulEffect.clear();
            	// Lives at 0 lets render show the touch skill bar.
            	SaveManager.lives=0;
    			InputPoller.current=null;
    			Hero.keepGoing=true;
    			ShopFlow.boosting=false;
    			autoplay=false;
    			flashWidth=50;
    			flashPhase=0;
    			flashOffset=0;
    			for(int row=0;row<floatTextSlots.length;row++){
    				floatTextSlots[row][0]=0;
    			}
    			backgroundImages=null;
    			SpriteManager.resetBounds(); 
    			SpriteManager.followHero();
            	loadHudImages();
            	clearEnemyInfo();
            	floatTextEffects.reset();
            	dialogId =-1;
            	fromExitDialog=true;
            	soundEnabled=false;
            	TileMap.released=false;
            	barShown2=false;
            	showComboHint(-1, -1);
            	TextPager.resetPaging(false);
            	DialogRenderer.setShake(0, 0);
            	arrowsHit=0;
            	SpriteManager.clearPending();
            	arrowChallengeOn = false;
	            coinSprite = null;
	            comboLabelSprite = null;
				exitButton = null;
				settingsButton = null;
				backButton = null;
            	unlockNoticeShown = false;
            	loadStep=3;
            	return;
            case 3://加载游戏页面，显示加载信息
            	GfxUtil.clearScreen(GameState.graphics, 0);
            	// The loading screen is drawn only when no script is running; a scene change
            	// started from a script shows a black frame instead.
            	if(!scriptRunning){
                    drawAnnouncement();
                	TextPager.drawOutlinedText(GameState.graphics, "装载中......", -1, screenHeight -20, 0xffffff, 0, 20);
                    // The next load shows the next hint, wrapping at the end of the list.
                    hintIndex++;
                    hintIndex %= TextTable.getHintTexts().length;
            	}
            	loadStep=4;
            	return;
            case 4:
            	// Full release first, then the scene tables, map data and stage images in that
            	// order, then a sprite update.
            	releaseStage(true);
            	ScriptController.initLevelTables(sceneId);
            	ScriptController.loadMapData(sceneId);
            	loadStage(sceneId);
            	spriteManager.update();
            	autoTimer = 0;
				enabled = true;
				rankingShown = true;
				
				// A restored save re-applies the saved actor and camera bounds once. restoredSlot
				// returns to -1 so later loads use the scene defaults.
				if(SaveManager.restoredSlot != -1){
					SaveManager.loadActor(SaveManager.restoredSlot);
					SpriteManager.minX = SpriteManager.savedMinX;
					SpriteManager.maxX = SpriteManager.savedMaxX;
					SpriteManager.minY = SpriteManager.savedMinY;
					SpriteManager.maxY = SpriteManager.savedMaxY;
					SpriteManager.boundsLocked = SpriteManager.savedBoundsLocked;
					
					SaveManager.restoredSlot = -1;
				}
				
				// equipLinks[i] is the map item that shows equipment slot i, negative when there
				// is none. Each linked item is switched on and given the effect type of the
				// equipped item.
				for(i=0; i<PlayerStats.equipLinks.length; i++){
					if(PlayerStats.equipLinks[i] < 0 || PlayerStats.equipment[i] == null){
						continue;
					}
					
					GameState.mapItems[PlayerStats.equipLinks[i]].flags[0] = true;
					GameState.mapItems[PlayerStats.equipLinks[i]].setType(
							ItemData.getEffectType(PlayerStats.equipment[i][0]),
							GameState.mapItems[PlayerStats.equipLinks[i]].state, true);
				}
				
            	loadStep=5;
            	return;
            case 5:
            	// The scene script uses the scene id as its script id; nothing starts while a
            	// script is already running.
            	if(!scriptRunning){
                	ScriptController.loadTriggerScript(sceneId);
                	ScriptController.startScript(sceneId, true);
                	ScriptController.doneScriptIds=null;
            		ScriptController.runScriptCommands();
            	}
            	// The ticker bar starts empty on each stage.
            	clearTooltips();
            	loadStep=6;
            	return;
            case 6:
            	// A dialog started by the scene script holds this step until it closes.
            	if(dialogActive){
            		drawDialog();
            		return;
            	}
            	GfxUtil.fadeIn();
            	loadStep=8;
            	return;
        	case 8:
                TileMap.drawView(viewLeft, viewTop, graphics);
                spriteManager.render();
                // Scene ids above 100 are field stages, and they get the HUD during the fade in.
                if(sceneId>100){
                	drawHud();
                }
                if (GfxUtil.isFadeDone(1)) {
                    loadStep = 9;
                }
                return;
            case 9:
            	loadStep=0;
            	ShopMenu.rebuildEntries();
        		GameContext.rebuildTaskEntries();
            	GameContext.refreshEntries();
        		GameContext.clearPendingSteps();
        		// Place targets whose first argument is this scene are marked reached with the
        		// value 1.
        		for(i = 0; i < GameContext.placeTargets.size(); ++i) {
        			if(sceneId == GameContext.getTargetArg1(GameContext.getTaskId(GameContext.getPlaceTargetTask(i)), GameContext.getPlaceTargetSlot(i))) {
        				GameContext.setTargetValue(GameContext.getPlaceTargetTask(i), GameContext.getPlaceTargetSlot(i), 1);
        			}
        		}
        		// from the last entry down: a removed task entry shifts only the entries after it
        		for(i = GameContext.availableTasks.size() - 1; i >= 0; --i) {
        			// Offers given at this scene are accepted at once: the task starts, its accept
        			// rewards are applied, a message is queued and the entry is removed.
        			if(GameContext.getOfferPlace(GameContext.getTaskIdAt(GameContext.getAvailableId(i))) == sceneId ) {
        				GameContext.startTask((byte)GameContext.getTaskIdAt(GameContext.getAvailableId(i)));
        				GameContext.applyAcceptRewards((byte)GameContext.getTaskIdAt(GameContext.getAvailableId(i)));
        				TextPager.resetPaging(false);
        				addDialog(new StringBuffer().append("接受任务<").append(GameContext.getTaskTitle(GameContext.getTaskIdAt(GameContext.getAvailableId(i)))).append(">").toString());
        				GameContext.removeTaskEntry(GameContext.getAvailableId(i));
        				GameContext.removeAvailableAt(i);
        			}
        		}
            	// Ids below 100 are world-map scenes, shown in mode 19 with the tip background;
            	// other ids are field stages in mode 7.
            	if(sceneId<100){
            		gameMode=19;
            		backgroundImages = new Image[1];
            		backgroundImages[0]=ResourceLoader.loadImage("/UI/GameMenuUI/ui2.png");
            	}else{
            		gameMode=7;
            	}
            	return;
        }
       
    }
    /**
     * Picks music by track key; with music off, every call only stops playback. Key 1 chooses by
     * scene group, the hundreds of sceneId: groups 2 and 8 play track 1, group 3 plays track 3,
     * other groups track 2. Keys 3 and 4 play once without looping.
     */
    private static void handleSoftKey(int keyCode) {
    	if (musicOn){
	        switch (keyCode) {
	            case 0:
	            	audioManager.play(TextTable.getMusicFiles()[0], true, 1);
	                return;
	            case 1:
	            	if (sceneId / 100 == 2 || sceneId / 100 == 8){
	            		audioManager.play(TextTable.getMusicFiles()[1], true, 1);
	            	}else if (sceneId / 100 == 3){
	            		audioManager.play(TextTable.getMusicFiles()[3], true, 1);
	            	}else{
	            		audioManager.play(TextTable.getMusicFiles()[2], true, 1);
	            	}
	                return;
	            case 2:
	            	audioManager.play(TextTable.getMusicFiles()[4], true, 1);
	            	return;
	            case 3:
	            	audioManager.play(TextTable.getMusicFiles()[5], false, 1);
	                return;
	            case 4:
	            	audioManager.play(TextTable.getMusicFiles()[6], false, 1);
	                return;
	            default:
	                return;
	        }
    	}else{
    		audioManager.stop();
    	}
    }
    
    /**
     * Pauses unless the game has not started (mode 0 or below) or the purchase, score, ranking
     * (mode 24) or community screens are up.
     */
    public static void pauseGame() {
    	if (gameMode <= 0) {
    		return;
    	}
    	if (SmsPurchaseScreen.purchasing||
    			ScoreScreen.running||
    			gameMode==24||
    			communityOpen){
    		return;
    	}
    	audioManager.stop();
    	pauseScreenShown = true;
    	paused = true;
    }
    /**
     * Only resumes the loop; the pause notice stays until mapKeyCode sees the next key.
     */
    public static void clearPaused() {
    	paused = false;
    }
    /**
     * Clears all key bitmasks so that no held or pending key carries over.
     */
    public static void clearKeyState(int keyCode) {
    	keyLock = 0;
    	lastKey = 0;
    	pendingAction = 0;
    	keysDown = 0;
    }
    /**
     * Turns a raw key code into the bitmask the key checks test. While the pause notice is up, the
     * first key only dismisses it, restarts the current track when music is on, and returns 0 so
     * the key is not handled.
     */
    public static int mapKeyCode(int keyCode) {
    	if (pauseScreenShown) {
    		pauseScreenShown = false;
    		if(musicOn){
    			audioManager.play(audioManager.currentTrack, audioManager.looping, 1);
    		}
    		return 0;
    	}
    	switch (keyCode) {
	    	// Each direction code shares a mask with a digit key: -1 with 2 (0x404), -2 with 8
	    	// (0x900), -3 with 4 (0x1010) and -4 with 6 (0x2040). Fire, -5, shares 0x4020 with key
	    	// 5.
	    	case -1:
	    		return 0x404;
	    	case -2:
	    		return 0x900;
	    	case -3:
	    		return 0x1010;
	    	case -4:
	    		return 0x2040;
	    	case -5:
	    		return 0x4020;
	    	// Two codes each for the left soft key (0x8000) and the right soft key (0x10000).
	    	case -6:
	        case -21:
	    		return 0x8000;
	    	case -7:
	        case -22:
	    		return 0x10000;
	    	// Digits 0 to 9 map to single bits 1 to 512; '#' maps to 0x80000 and '*' to 0x40000.
	    	case 48:
	    		return 1;
	    	case 49:
	    		return 2;
	    	case 50:
	    		return 4;
	    	case 51:
	    		return 8;
	    	case 52:
	    		return 16;
	    	case 53:
	    		return 32;
	    	case 54:
	    		return 64;
	    	case 55:
	    		return 128;
	    	case 56:
	    		return 256;
	    	case 57:
	    		return 512;
	    	case 35:
	    		return 524288;
	    	case 42:
	    		return 0x40000;
	    }
    	return 0;
    }
    /**
     * Tests pendingAction against a mask. It is false during a fade and while a selected scene
     * object is still busy, so menus ignore keys at those times.
     */
    public static boolean isKeyHeld(int keyId) {
    	if (!GfxUtil.isFadeDone(-1)) {
    		return false;
    	}
    	if (isSceneLocked()) {
    		return false;
    	}
    	if ((pendingAction & keyId) != 0) {
    		return true;
    	}
    	return false;
    }
    /**
     * Fire or key 5 (0x4020). justPressed tests pendingAction, otherwise lastKey. Besides fades
     * and busy scene objects, an open dialog or the loaded flag also blocks it.
     */
    public static boolean isActionPressed(boolean justPressed) {
    	int keySource;
    	if (!GfxUtil.isFadeDone(-1)) {
    		return false;
    	}
    	if (isSceneLocked()) {
    		return false;
    	}
    	if (dialogActive||loaded) {
    		return false;
    	}
    	keySource = justPressed?pendingAction:lastKey;
    	if (isInputBlocked(keySource)) {
    		return false;
    	}
    	if ((keySource & 0x4020) != 0) {
    		return true;
    	}
    	return false;
    }
    /**
     * Mask 0x900, key code -2 or key 8, with the same gating as isActionPressed.
     */
    static boolean isRightKeyPressed(boolean justPressed) {
    	int keyState;
    	if (!GfxUtil.isFadeDone(-1)) {
    		return false;
    	}
    	if (isSceneLocked()) {
    		return false;
        } 
    	if (dialogActive||loaded) {
    		return false;
        } 
    	keyState = (justPressed) ? pendingAction : lastKey;
        if (isInputBlocked(keyState)) {
    		return false;
        } 
        if ((keyState & 2304) != 0) {
            return true;
        } 
    	return false;
    }
    /**
     * Mask 0x404, key code -1 or key 2, with the same gating.
     */
    static boolean isLeftKeyPressed(boolean justPressed) {
    	if (!GfxUtil.isFadeDone(-1)) {
    		return false;
    	}
    	if (isSceneLocked()) {
    		return false;
        }
    	if (dialogActive||loaded) {
    		return false;
        }
    	int value = justPressed? pendingAction:lastKey;
    	if (isInputBlocked(value)) {
    		return false;
    	}
        if ((value & 1028) != 0) {
        	return true;
        } 
    	return false;
    }
    /**
     * Mask 0x1010, key code -3 or key 4, with the same gating.
     */
    public static boolean isUpKeyPressed(boolean justPressed) {
    	int key;
    	if (!GfxUtil.isFadeDone(-1)) {
    		return false;
    	}
    	if (isSceneLocked()) {
    		return false;
    	}
    	if (dialogActive||loaded) {
    		return false;
        }
    	key = (justPressed)?pendingAction:lastKey;
        if (isInputBlocked(key)) {
    		return false;
        } 
        if ((key & 4112) != 0) {
            return true;
        } 
    	return false;
    }
    /**
     * Mask 0x2040, key code -4 or key 6, with the same gating.
     */
    public static boolean isDownKeyPressed(boolean justPressed) {
    	int key;
    	if (!GfxUtil.isFadeDone(-1)) {
    		return false;
    	}
    	if (isSceneLocked()) {
    		return false;
    	}
    	if (dialogActive||loaded) {
    		return false;
        }
    	key = (justPressed)?pendingAction:lastKey;
        if (isInputBlocked(key)) {
    		return false;
        } 
        if ((key & 8256) != 0) {
            return true;
        } 
    	return false;
    }
    /**
     * Key 1 (bit 2), always tested in pendingAction whatever justPressed says. The following
     * checks work the same way for keys 3, 7, 9, 0 and '#'.
     */
    static boolean isKey1Pressed(boolean justPressed) {
        if (!GfxUtil.isFadeDone(-1)) {
        	return false;
        }
        if (isSceneLocked()) {
        	return false;
        }
        if (dialogActive||loaded) {
        	return false;
        }
        
        int keyState;
        keyState = pendingAction;
        if (isInputBlocked(keyState)) {
        	return false;
        }
        if ((keyState & 2) != 0) {
        	return true;
        }
        return false;
    }

    static boolean isKey3Pressed(boolean justPressed) {
        if (!GfxUtil.isFadeDone(-1)) {
        	return false;
        }
        if (isSceneLocked()) {
        	return false;
        }
        if (dialogActive||loaded) {
        	return false;
        }
        
        int keyState;
        keyState = pendingAction;
        if (isInputBlocked(keyState)) {
        	return false;
        }
        if ((keyState & 8) != 0) {
        	return true;
        }
        return false;
    }
    static boolean isKey7Pressed(boolean justPressed) {
        if (!GfxUtil.isFadeDone(-1)) {
        	return false;
        }
        if (isSceneLocked()) {
        	return false;
        }
        if (dialogActive||loaded) {
        	return false;
        }
        
        int keyState;
        keyState = pendingAction;
        if (isInputBlocked(keyState)) {
        	return false;
        }
        if ((keyState & 128) != 0) {
        	return true;
        }
        return false;
    }
    static boolean isKey9Pressed(boolean justPressed) {
        if (!GfxUtil.isFadeDone(-1)) {
        	return false;
        }
        if (isSceneLocked()) {
        	return false;
        }
        if (dialogActive||loaded) {
        	return false;
        }
        
        int keyState;
        keyState = pendingAction;
        if (isInputBlocked(keyState)) {
        	return false;
        }
        if ((keyState & 512) != 0) {
        	return true;
        }
        return false;
    }
    static boolean isKey0Pressed(boolean justPressed) {
        if (!GfxUtil.isFadeDone(-1)) {
        	return false;
        }
        if (isSceneLocked()) {
        	return false;
        }
        if (dialogActive||loaded) {
        	return false;
        }

        int keyState;
        keyState = pendingAction;
        if (isInputBlocked(keyState)) {
        	return false;
        }
        if ((keyState & 1) != 0) {
        	return true;
        }
        return false;
    }
    static boolean isPoundKeyPressed(boolean justPressed) {
        if (!GfxUtil.isFadeDone(-1)) {
        	return false;
        }
        if (isSceneLocked()) {
        	return false;
        }
        if (dialogActive||loaded) {
        	return false;
        }
        
        int keyState;
        keyState = pendingAction;
        if (isInputBlocked(keyState)) {
        	return false;
        }
        if ((keyState & 0x80000) != 0) {
        	return true;
        }
        return false;
    }
    /**
     * Every branch returns false.
     */
    private static boolean isInputBlocked(int keyState) {
      if (!GfxUtil.isFadeDone(-1)) {
        return false;
      }
      if (isSceneLocked()) {
        return false;
      }
      return false;
    }
    
    /**
     * ScriptController.lastSelectedId is -1 when no scene object is selected; otherwise input
     * waits until that map item reports it has finished.
     */
    public static boolean isSceneLocked() {
        if (ScriptController.lastSelectedId == -1 || 
            GameState.mapItems[ScriptController.lastSelectedId].isFinished()) {
        	return false;
        }
        return true;
    }
    
    /**
     * Queues a text to float above the hero; drawFloatingTexts animates it and removes it.
     */
    public static void addFloatingText(String text, int textId){
    	ActorState entry = new ActorState(cMIDlet.mainScreen, text, textId);
    	
    	floatingTexts.addElement(entry);
    }
    
    private static void setFloatingY(int index, int value){
    	((ActorState) floatingTexts.elementAt(index)).posY = value;
    }
    
    private static int getFloatingY(int index){
    	return ((ActorState) floatingTexts.elementAt(index)).posY;
    }
    
    private static int getFloatingAge(int index){
    	return ((ActorState) floatingTexts.elementAt(index)).timer;
    }
    
    /**
     * Texts rise 5 px a frame to 15 px above the start (phase 0), then stack: entry i stops at -15
     * - (size - 1 - i) * 25. With three entries they rest at -65, -40 and -15, the newest lowest.
     * An entry is removed after six frames in phase 1.
     */
    private static void drawFloatingTexts(){
    	int size;
    	Sprite player;
    	int i;
    	 
        GraphicsUtil.setClipAligned(graphics, 0, 0, screenWidth, screenHeight, 0);
        
        if((size=floatingTexts.size()) <= 0){
        	return;
        }
        
        player = mapItems[0];
 
        for(i=0; i<size; i++){
				GraphicsUtil.drawShadowedString(graphics, ((ActorState)floatingTexts.elementAt(i)).label, (player.getX() >> 8) - viewLeft, (player.getAbsY() >> 8) - viewTop + getFloatingY(i) - 30, 1, 1, ((ActorState) floatingTexts.elementAt(i)).color, 0, 0x21);
        	
        	switch(((ActorState) floatingTexts.elementAt(i)).phase){
        		case 0:
        			if(getFloatingY(i) > -15){
        				setFloatingY(i, getFloatingY(i)-5);
        				break;
        			}
        			
					((ActorState) floatingTexts.elementAt(i)).phase = 1;
					break;
        		case 1:
        			if(getFloatingY(i) > -15 - ((size-1-i)*25)){
        				setFloatingY(i, getFloatingY(i)-5);
        			}

        			((ActorState) floatingTexts.elementAt(i)).timer++;
        			if(getFloatingAge(i)>5){
        				// i steps back so that the entry which moved into this index is drawn and
        				// aged in the same pass.
        				floatingTexts.removeElementAt(i--);
        				size=floatingTexts.size();
        			}
        			break;
        	}
        }
    }
    
    /**
     * Queues an item pickup that rises, pauses and then flies to the corner, where drawEffects
     * adds it to the bag.
     */
    public static void addEffect(int x, int y, int type, int count, int color, int offsetY, int id){
    	EffectEntry entry = new EffectEntry(cMIDlet.mainScreen, x, y, type, count, color, offsetY, id);
    	effects.addElement(entry);
    }
    
    private static void setEffectY(int index, int value){
    	((EffectEntry) effects.elementAt(index)).posY = value;
    }
    
    private static int getEffectX(int index){
    	return ((EffectEntry) effects.elementAt(index)).posX;
    }
    
    private static int getEffectY(int index){
    	return ((EffectEntry) effects.elementAt(index)).posY;
    }
    
    private static int getEffectType(int index){
    	return ((EffectEntry) effects.elementAt(index)).type;    	
    }
    
    private static int getEffectCount(int index){
    	return ((EffectEntry) effects.elementAt(index)).count;
    }
    
    private static int getEffectColor(int index){
    	return ((EffectEntry) effects.elementAt(index)).color;
    }
    
    private static void setEffectPhase(int index, int value){
    	((EffectEntry) effects.elementAt(index)).phase = value;
    }
    
    private static void setEffectTimer(int index, int value){
    	((EffectEntry) effects.elementAt(index)).timer = value;
    }
    
    private static int getEffectTimer(int index){
    	return ((EffectEntry) effects.elementAt(index)).timer;
    }
    
    /**
     * In phase 0 the timer field is read as the y the text must rise above; once that is passed it
     * is reset and counts frames. After 11 frames, phase 2 moves the text 10 px a frame left and
     * up until x is at most 20 and y at most 30.
     */
    private static void drawEffects(){
   	 	graphics.setClip(0, 0, screenWidth, screenHeight);
   	 	
        for(int i=0; i<effects.size(); i++){
        	String count = "";
        	
        	// A count above 1 adds a multiplier such as "X3" after the item name.
        	if(getEffectCount(i)>1){
        		count = "X"+getEffectCount(i);
        	}
        	
			GraphicsUtil.drawShadowedString(graphics, new StringBuffer().append(ItemData.getName(getEffectType(i))).append(count).toString(), getEffectX(i), getEffectY(i), 1, 1, ItemData.getColor(getEffectColor(i)), 0, 0x21);
			
        	switch(((EffectEntry) effects.elementAt(i)).phase){
        		case 0:
        			setEffectY(i, getEffectY(i)-10);
        			
        			if(getEffectY(i) < getEffectTimer(i)){
        				setEffectPhase(i, 1);
        				setEffectTimer(i, 0);
        			}        			
        			break;
        		case 1:
        			setEffectTimer(i, getEffectTimer(i)+1);
        			
        			if(getEffectTimer(i)>10){
        				setEffectPhase(i, 2);
        			}
        			break;
        		case 2:
        			if(getEffectX(i) > 20){
        				((EffectEntry) effects.elementAt(i)).posX = getEffectX(i)-10;
        			}
        			
        			if(getEffectY(i) > 30){
        				setEffectY(i, getEffectY(i)-10);
        			}
        			break;
        	}

        	// On arrival the item goes into the bag with its level, count, colour and attribute
        	// slot, and the entry is removed.
        	if(getEffectX(i) <= 20 && getEffectY(i) <= 30){
        		HeroBag.addItem(getEffectType(i), ((EffectEntry) effects.elementAt(i)).level, 0, getEffectCount(i), getEffectColor(i), ((EffectEntry) effects.elementAt(i)).attrSlot);
        		effects.removeElementAt(i);

        		if(--i < 0) break;
        	}        	
        }
    }
    /**
     * Appends a row by copying the existing row references into an array one longer; the target y
     * is 20 px above the start.
     */
    public static void addPickupFloat(int kind,int amount,int x,int y) {
    	int[][] temp;
    	int i;

    	if(pickupFloats == null){
    		pickupFloats = new int[1][6];
    		pickupFloats[0][0] = kind;
    		pickupFloats[0][1] = amount;
    		pickupFloats[0][2] = x;
    		pickupFloats[0][3] = y;
    		pickupFloats[0][4] = 0;
    		pickupFloats[0][5] = y-20;
    		return;
    	}

    	temp = new int[pickupFloats.length+1][6];
    	
    	for(i=0; i<pickupFloats.length; i++){
    		temp[i] = pickupFloats[i];
    	}
    	
		temp[pickupFloats.length][0] = kind;
		temp[pickupFloats.length][1] = amount;
		temp[pickupFloats.length][2] = x;
		temp[pickupFloats.length][3] = y;
		temp[pickupFloats.length][4] = 0;
		temp[pickupFloats.length][5] = y-20;
		
		pickupFloats = temp;
    }
    
    /**
     * Removes a row by copying the rows around it; removing the last row leaves the field null.
     */
    private static void removePickupFloat(int index){
    	if(pickupFloats.length <= 1){
    		pickupFloats = null;
    		return;
    	}
    	
    	int[][] temp = new int[pickupFloats.length-1][4];
    	
    	for(int i=0; i<index; i++){
    		temp[i] = pickupFloats[i];
    	}
    	
    	for(int i=index; i<temp.length; i++){
    		temp[i] = pickupFloats[i+1];
    	}
    	
    	pickupFloats = temp;
    }


    /**
     * 绘制金币浮动效果
     */
    private void drawCoinFloats() {
        // Pickup rows by kind: 0 is gold, 1 and 2 are healing potions. Each rises 10 px a frame
        // until above its target, waits 11 frames (column 5 reused as the counter), then moves
        // left and up 10 px a frame.
        if (pickupFloats == null) return;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < pickupFloats.length; i++) {
            boolean done = false;
            switch (pickupFloats[i][0]) {
                case 0: { // 金币浮动
                    graphics.setColor(0);
                    GraphicsUtil.drawText(graphics, new StringBuffer(String.valueOf(pickupFloats[i][1])).append("金币").toString(), pickupFloats[i][2] + 1, pickupFloats[i][3] + 1, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.setColor(0xf3ac3e);
                    GraphicsUtil.drawText(graphics, new StringBuffer(String.valueOf(pickupFloats[i][1])).append("金币").toString(), pickupFloats[i][2], pickupFloats[i][3], Graphics.HCENTER | Graphics.BOTTOM);
                    switch (pickupFloats[i][4]) {
                        case 0:
                            pickupFloats[i][3] -= 10;
                            if (pickupFloats[i][3] < pickupFloats[i][5]) {
                                pickupFloats[i][4] = 1;
                                pickupFloats[i][5] = 0;
                            }
                            break;
                        case 1:
                            pickupFloats[i][5]++;
                            if (pickupFloats[i][5] > 10) pickupFloats[i][4] = 2;
                            break;
                        case 2:
                            // Movement would stop near the corner, but collection happens sooner,
                            // once x is at most 40 and y at most 80.
                            if (pickupFloats[i][2] > 5 + (GraphicsUtil.glyphWidth() + 6) / 2 + 1) pickupFloats[i][2] -= 10;
                            if (pickupFloats[i][3] > 25 + 6) pickupFloats[i][3] -= 10;
                            break;
                    }
                    if (pickupFloats[i][2] <= 40 && pickupFloats[i][3] <= 80) {
                        // Gold is scaled by ShopFlow.phase plus one: 15 gold at phase 1 gives 30.
                        int gold = (ShopFlow.phase + 1) * pickupFloats[i][1];
                        HeroBag.increase(gold);
                        // After a removal, i steps back so the row that moved into this index is
                        // handled next. When the first row is removed, the remaining rows wait for
                        // the next frame.
                        removePickupFloat(i);
                        i--;
                        if (i < 0) done = true;
                    }
                    break;
                }
                case 1: { // 金疮药
                    graphics.setColor(0);
                    GraphicsUtil.drawText(graphics, new StringBuffer("金疮药 X").append(pickupFloats[i][1]).toString(), pickupFloats[i][2] + 1, pickupFloats[i][3] + 1, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.setColor(0xff12);
                    GraphicsUtil.drawText(graphics, new StringBuffer("金疮药 X").append(pickupFloats[i][1]).toString(), pickupFloats[i][2], pickupFloats[i][3], Graphics.HCENTER | Graphics.BOTTOM);
                    switch (pickupFloats[i][4]) {
                        case 0:
                            pickupFloats[i][3] -= 10;
                            if (pickupFloats[i][3] < pickupFloats[i][5]) {
                                pickupFloats[i][4] = 1;
                                pickupFloats[i][5] = 0;
                            }
                            break;
                        case 1:
                            pickupFloats[i][5]++;
                            if (pickupFloats[i][5] > 10) pickupFloats[i][4] = 2;
                            break;
                        case 2:
                            if (pickupFloats[i][2] > 5 + (GraphicsUtil.glyphWidth() + 6) / 2 + 1) pickupFloats[i][2] -= 10;
                            if (pickupFloats[i][3] > 25 + 6) pickupFloats[i][3] -= 10;
                            break;
                    }
                    if (pickupFloats[i][2] <= 40 && pickupFloats[i][3] <= 80) {
                        // Potions go into the bag as item 43, a floating note is shown, and
                        // potionCount grows by the amount.
                        HeroBag.addItem(43, 1, 0, pickupFloats[i][1]);
                        showFloatText(new StringBuffer("获得金疮药X+").append(pickupFloats[i][1]).toString(), 0xff12);
                        potionCount += pickupFloats[i][1];
                        removePickupFloat(i);
                        i--;
                        if (i < 0) done = true;
                    }
                    break;
                }
                case 2: { // 金疮药
                    graphics.setColor(0);
                    GraphicsUtil.drawText(graphics, new StringBuffer("金疮药 X").append(pickupFloats[i][1]).toString(), pickupFloats[i][2] + 1, pickupFloats[i][3] + 1, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.setColor(0xff12);
                    GraphicsUtil.drawText(graphics, new StringBuffer("金疮药 X").append(pickupFloats[i][1]).toString(), pickupFloats[i][2], pickupFloats[i][3], Graphics.HCENTER | Graphics.BOTTOM);
                    switch (pickupFloats[i][4]) {
                        case 0:
                            pickupFloats[i][3] -= 10;
                            if (pickupFloats[i][3] < pickupFloats[i][5]) {
                                pickupFloats[i][4] = 1;
                                pickupFloats[i][5] = 0;
                            }
                            break;
                        case 1:
                            pickupFloats[i][5]++;
                            if (pickupFloats[i][5] > 10) pickupFloats[i][4] = 2;
                            break;
                        case 2:
                            if (pickupFloats[i][2] > 5 + (GraphicsUtil.glyphWidth() + 6) / 2 + 1) pickupFloats[i][2] -= 10;
                            if (pickupFloats[i][3] > 25 + 6) pickupFloats[i][3] -= 10;
                            break;
                    }
                    if (pickupFloats[i][2] <= 40 && pickupFloats[i][3] <= 80) {
                        HeroBag.addItem(43, 1, 0, pickupFloats[i][1]);
                        showFloatText(new StringBuffer("获得金疮药X+").append(pickupFloats[i][1]).toString(), 0xff12);
                        potionCount += pickupFloats[i][1];
                        removePickupFloat(i);
                        i--;
                        if (i < 0) done = true;
                    }
                    break;
                }
            }
            if (done) return;
        }
    }


    /**
     * 绘制主角选择界面
     */
    private void drawJobSelect() {
        // 居中弹窗
        int popW = 0;
        int popH = 0;
        // The popup is 176 by 208 when the screen is larger in both directions, and the whole
        // screen otherwise.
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
        int[][] positions = new int[][]{
                {popX + popW / 2 - 60 / 2, popY, 60, 60, 0, 0},
                {popX + popW / 2 - 25 - 44, popY - 25, 44, 44, 0, 0},
                {popX + popW / 2 + 25, popY - 25, 44, 44, 0, 0}
        };
        // The card rectangles take their slot positions only on the first draw; after that they
        // move toward the slots for the current job.
        if (cardRects == null)
            cardRects = positions;
        int i = 0;
        int j = 0;
        int tmp = 0;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        // 外边框
        GraphicsUtil.drawBox(graphics, popX - 2, popY + 30 - 2, popW + 4, popH - 30 + 4, 0x17aa6);
        // 内背景
        GraphicsUtil.drawBox(graphics, popX, popY + 30, popW, popH - 30, 0xfcf3ea);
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
            // Card k heads for slot (selectedJob + k) % 3. Slot 0 is the front 60 px card; slots 1
            // and 2 are the back cards to the left and right, 25 px higher. Each axis moves by its
            // stored step and stops exactly on the target.
            if (cardRects[cardOrder[i]][0] < positions[(selectedJob + cardOrder[i]) % 3][0]) {
                cardRects[cardOrder[i]][0] += cardRects[cardOrder[i]][4];
                if (cardRects[cardOrder[i]][0] >= positions[(selectedJob + cardOrder[i]) % 3][0]) {
                    cardRects[cardOrder[i]][0] = positions[(selectedJob + cardOrder[i]) % 3][0];
                }
            } else if (cardRects[cardOrder[i]][0] > positions[(selectedJob + cardOrder[i]) % 3][0]) {
                cardRects[cardOrder[i]][0] -= cardRects[cardOrder[i]][4];
                if (cardRects[cardOrder[i]][0] <= positions[(selectedJob + cardOrder[i]) % 3][0]) {
                    cardRects[cardOrder[i]][0] = positions[(selectedJob + cardOrder[i]) % 3][0];
                }
            }
            if (cardRects[cardOrder[i]][1] < positions[(selectedJob + cardOrder[i]) % 3][1]) {
                cardRects[cardOrder[i]][1] += cardRects[cardOrder[i]][5];
                if (cardRects[cardOrder[i]][1] >= positions[(selectedJob + cardOrder[i]) % 3][1]) {
                    cardRects[cardOrder[i]][1] = positions[(selectedJob + cardOrder[i]) % 3][1];
                }
            } else if (cardRects[cardOrder[i]][1] > positions[(selectedJob + cardOrder[i]) % 3][1]) {
                cardRects[cardOrder[i]][1] -= cardRects[cardOrder[i]][5];
                if (cardRects[cardOrder[i]][1] <= positions[(selectedJob + cardOrder[i]) % 3][1]) {
                    cardRects[cardOrder[i]][1] = positions[(selectedJob + cardOrder[i]) % 3][1];
                }
            }
            // Card size follows height: a back card, 25 px above the front one, is 60 - 25 / 2 =
            // 48 px square.
            cardRects[cardOrder[i]][2] = 60 - (positions[0][1] - cardRects[cardOrder[i]][1]) / 2;
            cardRects[cardOrder[i]][3] = 60 - (positions[0][1] - cardRects[cardOrder[i]][1]) / 2;
            GraphicsUtil.drawBox(graphics, cardRects[cardOrder[i]][0] - 2, cardRects[cardOrder[i]][1] - 2, cardRects[cardOrder[i]][2] + 4, cardRects[cardOrder[i]][3] + 4, 0x284c);
            GraphicsUtil.drawBox(graphics, cardRects[cardOrder[i]][0], cardRects[cardOrder[i]][1], cardRects[cardOrder[i]][2], cardRects[cardOrder[i]][3], 0x138dc6);
            // 绘制角色名
            String[] names = new String[]{"圣力", "风暴", "灵能"};
            String[] jobs = new String[]{"驱魔使", "阴阳师", "除妖师"};
            TextPager.drawOutlinedText(graphics, names[cardOrder[i]], cardRects[cardOrder[i]][0] + cardRects[cardOrder[i]][2] / 2, cardRects[cardOrder[i]][1] + cardRects[cardOrder[i]][3] / 2 - 1, 0xffffff, 0x62d5f0, Graphics.HCENTER | Graphics.BOTTOM);
            TextPager.drawOutlinedText(graphics, jobs[cardOrder[i]], cardRects[cardOrder[i]][0] + cardRects[cardOrder[i]][2] / 2, cardRects[cardOrder[i]][1] + cardRects[cardOrder[i]][3] / 2 + 1, 0xffffff, 0x62d5f0, Graphics.HCENTER | Graphics.TOP);
        }
        pulseFrame++;
        pulseFrame %= 12;
        // The arrows sway 0 to 2 px outward as pulseFrame runs through 0 to 11.
        TextPager.drawOutlinedText(graphics, "<<", popX + popW / 2 - 35 - (pulseFrame / 3 % 3), popY + 10 + 15, 0x621295, 0xdcf7, Graphics.TOP | Graphics.RIGHT);
        TextPager.drawOutlinedText(graphics, ">>", popX + popW / 2 + 35 + (pulseFrame / 3 % 3), popY + 10 + 15, 0x621295, 0xdcf7, Graphics.TOP | Graphics.LEFT);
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
        int index = (selectedJob << 1) + (jobsUnlocked[selectedJob] ? 1 : 0);
        // 绘制可滚动的介绍文本
        graphics.setClip(popX + 10, popY + 30 + 40, popW, popH - 40 - 30);
        // The description scrolls inside a clipped window 40 px below the cards; yData[1] is the
        // text height.
        int[] yData = TextPager.drawPagedLine(graphics, contents[index], 0x8f2e38, popX + 20, popY + 30 + 40 + introScroll, popW - 20 - 20, popH + 300 - 40 - 30);
        TextPager.drawFooter(graphics, "确定", "返回");
        int contentHeight = yData[1];
        // Long texts crawl up 1 px a frame and, once fully past, restart at the bottom of the
        // window.
        if (contentHeight >= popH - 40 - 30 - 20) {
            introScroll--;
            if (introScroll < -contentHeight) {
                introScroll = popH - 40 - 30;
            }
        }

        // Locked-job notice. Fire or either soft key (0x1C020) closes it, and no other input is
        // taken meanwhile.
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
            selectedJob--;
            introScroll = 20;
            if (selectedJob < 0)
                selectedJob = 2;
            for (i = 0; i < cardOrder.length; i++) {
                cardRects[cardOrder[i]][4] = Math.abs((positions[(selectedJob + cardOrder[i] + 3) % 3][0] - cardRects[cardOrder[i]][0]) / 5);
                cardRects[cardOrder[i]][5] = Math.abs((positions[(selectedJob + cardOrder[i] + 3) % 3][1] - cardRects[cardOrder[i]][1]) / 5);
            }
            TextPager.resetPaging(true);
            return;
        } else if (isKeyHeld(0x2040)) {
            introScroll = 20;
            selectedJob++;
            if (selectedJob > 2)
                selectedJob = 0;
            for (i = 0; i < cardOrder.length; i++) {
                cardRects[cardOrder[i]][4] = Math.abs((positions[(selectedJob + cardOrder[i] + 3) % 3][0] - cardRects[cardOrder[i]][0]) / 5);
                cardRects[cardOrder[i]][5] = Math.abs((positions[(selectedJob + cardOrder[i] + 3) % 3][1] - cardRects[cardOrder[i]][1]) / 5);
            }
            TextPager.resetPaging(true);
            return;
        } else if (isKeyHeld(0xC020)) { // 确定
            // 已开启的职业才能开始
            if (jobsUnlocked[selectedJob]) {
                TextPager.resetPaging(true);
                startNewGame();
            } else {
                actionLocked = true;
            }
            return;
        } else if (isKeyHeld(0x10000)) { // 返回
            TextPager.resetPaging(true);
            // Back goes to the save slots after reading their summaries, marked as entered from
            // the main menu.
            for (i = 0; i < SaveManager.slotSaved.length; i++) {
                SaveManager.loadSlot(i);
            }
            hasSaveData = true;
            gameMode = 18;
            return;
        }
    }

    private static int tooltipIndex;

    /**
     * Adds a ticker label that scrolls at 6 px a frame.
     */
    public static void addTooltip(String name, int value) {
        addTooltipEntry(name, value, 6);
    }

    /**
     * Appends a ticker label with its repeat value and its speed in px per frame; a label that is
     * the same String object as one already listed is ignored. The repeat value is read after each
     * pass: -1 repeats forever, 0 removes the label, and n above 0 allows n more passes.
     */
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

        if (tooltipEntries == null) {
            int[][] firstEntry = new int[1][tooltipFields];
            firstEntry[0][0] = value;
            firstEntry[0][1] = extra;
            tooltipEntries = firstEntry;
        } else {
            int[][] grown = new int[tooltipEntries.length + 1][tooltipFields];
            for (int i = 0; i < tooltipEntries.length; i++) {
                for (int j = 0; j < tooltipEntries[i].length; j++) {
                    grown[i][j] = tooltipEntries[i][j];
                }
            }
            tooltipEntries = null;
            grown[grown.length - 1][0] = value;
            grown[grown.length - 1][1] = extra;
            tooltipEntries = grown;
        }
    }

    /**
     * Empties the ticker; updatePopup then shrinks the bar away.
     */
    public static void clearTooltips() {
        labels = null;
        tooltipEntries = null;
        tooltipIndex = 0;
        tooltipPhase = 0;
        tooltipPause = 0;
    }

    /**
     * Removes one label and its row by copying around the index; removing the only label empties
     * both arrays. The ticker then restarts at the first label.
     */
    public static void removeTooltip(int index) {
        String[] strings;
        int[][] shrunk;
        if (MainScreen.labels.length == 1) {
            labels = null;
            tooltipEntries = null;
            tooltipIndex = 0;
            tooltipPhase = 0;
            tooltipPause = 0;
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
            shrunk = new int[MainScreen.tooltipEntries.length - 1][MainScreen.tooltipFields];
            for (int i = 0; i < index && i < MainScreen.tooltipEntries.length; i++) {
                for (int j = 0; j < MainScreen.tooltipEntries[i].length; j++) {
                    shrunk[i][j] = MainScreen.tooltipEntries[i][j];
                }
            }
            for (int i = index; i < shrunk.length; i++) {
                for (int j = 0; j < MainScreen.tooltipEntries[i].length; j++) {
                    shrunk[i][j] = MainScreen.tooltipEntries[i + 1][j];
                }
            }
            MainScreen.tooltipEntries = shrunk;
            tooltipIndex = tooltipPhase = tooltipPause = 0;
        }
    }


   public static int panelCursor;
   public static int panelHeight;
   public static int cursorPos;
   public static Image[] icons;

   // Scrolling ticker bar: opens, scrolls each label across the screen, then closes.
   private static void updatePopup(int slot, int top) {
      // Nothing is drawn until a label has been added. hasTooltips stays set until the bar has
      // shrunk back to zero height.
      if (!hasTooltips) {
         return;
      } else {
         // Moving the bar to another top, as between the world map and play, closes it so that it
         // reopens at the new place.
         if (tooltipLeft != 0 || tooltipTop != top) {
            tooltipOpen = false;
         }

         // The bar is one text line plus 8 px tall, grows or shrinks 4 px a frame, and stays
         // centred on its row.
         int barHeight = GraphicsUtil.baseHeight() + 8;
         int width = screenWidth;
         popupY = tooltipTop + (barHeight - popupHeight) / 2;
         popupX = tooltipLeft;
         if (tooltipOpen) {
            if (labels == null) {
               textX = 0;
               tooltipIndex = 0;
               tooltipOpen = false;
            } else if (popupHeight < barHeight) {
               if ((popupHeight += 4) > barHeight) {
                  popupHeight = barHeight;
               }
            } else {
               if (tooltipIndex > labels.length - 1) {
                  tooltipIndex = labels.length - 1;
               }

               // Text is drawn at width - textX, so it enters from the right at 20 px a frame
               // until it is 25 px from the left edge (textX = width - 25). It then pauses 21
               // frames and moves on at the label's own speed.
               if (tooltipPhase == 0) {
                  if ((textX += 20) > width - 25) {
                     textX = width - 25;
                     tooltipPhase = 1;
                  }
               } else if (tooltipPhase == 1) {
                  if (++tooltipPause > 20) {
                     tooltipPause = 0;
                     tooltipPhase = 2;
                  }
               } else {
                  textX += tooltipEntries[tooltipIndex][1];
               }

               // Once the text has fully left the left edge the pass ends, and the label's repeat
               // value decides whether it advances, is removed or is counted down.
               if (textX > width + GraphicsUtil.measureText(labels[tooltipIndex])) {
                  if (tooltipEntries != null) {
                     if (tooltipIndex > tooltipEntries.length - 1) {
                        tooltipIndex = tooltipEntries.length - 1;
                     }

                     if (tooltipEntries[tooltipIndex][0] == -1) {
                        ++tooltipIndex;
                        tooltipPhase = 0;
                     } else if (tooltipEntries[tooltipIndex][0] == 0) {
                        removeTooltip(tooltipIndex);
                     } else if (tooltipEntries[tooltipIndex][0] > 0) {
                        --tooltipEntries[tooltipIndex][0];
                        ++tooltipIndex;
                        tooltipPhase = 0;
                     }
                  }

                  textX = 0;
                  if (labels == null || tooltipIndex >= labels.length) {
                     tooltipIndex = 0;
                  }

                  // Closing for one frame resets textX, so the next label enters from the right.
                  tooltipOpen = false;
               }
            }
         } else if (popupHeight > 0) {
            if (labels != null) {
               tooltipLeft = 0;
               tooltipTop = top;
               if (labels != null) {
                  tooltipOpen = true;
                  textX = 0;
               }
            } else if ((popupHeight -= 4) < 0) {
               popupHeight = 0;
               hasTooltips = false;
            }
         } else {
            tooltipLeft = 0;
            tooltipTop = top;
            if (labels != null) {
               tooltipOpen = true;
               textX = 0;
            }
         }

         // Blue 1 px edges above and below a black band, with white text.
         GameState.graphics.setClip(popupX, popupY, width, popupHeight);
         GameState.graphics.setColor(40191);
         GameState.graphics.fillRect(popupX, popupY, width, popupHeight);
         GameState.graphics.setColor(0);
         GameState.graphics.fillRect(popupX, popupY + 1, width, popupHeight - 2);
         GameState.graphics.setColor(16777215);
         if (labels != null) {
            GraphicsUtil.drawText(GameState.graphics, labels[tooltipIndex], tooltipLeft + width - textX, tooltipTop + 4, 20);
         }

      }
   }

   // Queues a door state change {scene id, door index, state}, applied when that scene is shown.
   public static void queueDoorChange(int sceneId, int doorIndex, int doorState) {
      // The list grows by one row, and every existing row is deep-copied.
      if (doorChanges == null) {
         doorChanges = new int[1][3];
         doorChanges[0][0] = sceneId;
         doorChanges[0][1] = doorIndex;
         doorChanges[0][2] = doorState;
      } else {
         int[][] grown = new int[doorChanges.length + 1][];

         for (int row = 0; row < doorChanges.length; ++row) {
            grown[row] = new int[doorChanges[row].length];

            for (int col = 0; col < doorChanges[row].length; ++col) {
               grown[row][col] = doorChanges[row][col];
            }
         }

         grown[doorChanges.length] = new int[3];
         grown[doorChanges.length][0] = sceneId;
         grown[doorChanges.length][1] = doorIndex;
         grown[doorChanges.length][2] = doorState;
         doorChanges = grown;
      }
   }

   /**
    * Removes one row. An out-of-range index or a null list does nothing, and removing the last row
    * leaves the list null.
    */
   private static void removeDoorChange(int index) {
      if (doorChanges == null) {
         return;
      } else if (index >= doorChanges.length) {
         return;
      } else if (doorChanges.length == 1) {
         doorChanges = null;
      } else {
         int[][] shrunk = new int[doorChanges.length - 1][];

         int row;
         for (row = 0; row < index; ++row) {
            shrunk[row] = new int[doorChanges[row].length];

            for (int col = 0; col < doorChanges[row].length; ++col) {
               shrunk[row][col] = doorChanges[row][col];
            }
         }

         for (row = index; row < shrunk.length; ++row) {
            shrunk[row] = new int[doorChanges[row + 1].length];

            for (int col = 0; col < doorChanges[row].length; ++col) {
               shrunk[row][col] = doorChanges[row + 1][col];
            }
         }

         doorChanges = shrunk;
      }
   }

   /**
    * Per-frame world-map screen. It applies pending door changes and draws the map, rain and
    * buttons, then either a dialog or the map interaction (ticker, warp tip, menu keys).
    */
   private void render() {
      // Cleared first; the script commands that run next may set it again this frame.
      warpTipShown = false;
      PlayerStats.tickEffects();
      ScriptController.runScriptCommands();
      TileMap.drawView(GameState.viewLeft, GameState.viewTop, GameState.graphics);
      dialog.tickFlash();
      if (doorChanges != null) {
         for (int i = 0; i < doorChanges.length; ++i) {
            // A change applies to its own scene, and a change for a world-map scene (id below 100)
            // applies on any world-map scene. The door item's dirOffset gets the state shifted
            // left 8 bits into fixed point.
            if (doorChanges[i][0] == GameState.sceneId || doorChanges[i][0] < 100 && GameState.sceneId < 100) {
               MapData.updateDoorFlag(GameState.sceneId, doorChanges[i][1], (short)doorChanges[i][2]);
               GameState.mapItems[doorChanges[i][1] + ScriptController.doorStart].dirOffset = doorChanges[i][2] << 8;
            }
         }

         // Applied rows are removed. After each removal the scan restarts from the first row
         // because the indices shift.
         for (int i = 0; i < doorChanges.length; ++i) {
            if (GameState.sceneId < 100) {
               if (doorChanges[i][0] < 100) {
                  removeDoorChange(i);
                  if (doorChanges == null) {
                     break;
                  }

                  i = -1;
               }
            } else if (doorChanges[i][0] == GameState.sceneId) {
               removeDoorChange(i);
               if (doorChanges == null) {
                  break;
               }

               i = -1;
            }
         }
      }

      // Start marker: a box at world position 475, 43 that moves with the view.
      if (SaveManager.loaded) {
         int labelX = 475 - GameState.viewLeft;
         int labelY = 43 - GameState.viewTop;
         int labelWidth = 134;
         int labelHeight = 28;
         GameState.graphics.setClip(0, 0, screenWidth, screenHeight);
         GraphicsUtil.drawBox(GameState.graphics, labelX, labelY, labelWidth, labelHeight, 0);
         GraphicsUtil.drawBox(GameState.graphics, 2 + labelX, 2 + labelY, labelWidth - 4, labelHeight - 4, 15592398);
         TextPager.drawOutlinedText(GameState.graphics, "\u4ece\u8fd9\u91cc\u5f00\u59cb\uff01", 7 + labelX, 4 + labelY, 0, 16777215, 0);
      }

      spriteManager.render();
      GameState.graphics.setClip(0, 0, screenWidth, screenHeight);
      GameState.graphics.setColor(16777215);
      // Rain: 30 drops of 7 ints (state, x, y, dx, dy, dy step, landing y); state 2 is a splash ripple.
      if (this.particles == null) {
         this.particles = new int[210];
      }

      // Drops move by dx and dy each frame while dy grows by its step. At the landing y, one drop
      // in five becomes a splash whose position is converted to world coordinates, so it stays put
      // while the view scrolls; the others respawn at the top.
      for (int drop = 0; drop < this.particles.length / 7; ++drop) {
         if (this.particles[drop * 7] == 1) {
            GameState.graphics.drawLine(this.particles[drop * 7 + 1] - 3, this.particles[drop * 7 + 2] - 16, this.particles[drop * 7 + 1], this.particles[drop * 7 + 2]);
            int[] particles = this.particles;
            particles[drop * 7 + 1] += this.particles[drop * 7 + 3];
            particles = this.particles;
            particles[drop * 7 + 2] += this.particles[drop * 7 + 4];
            particles = this.particles;
            particles[drop * 7 + 4] += this.particles[drop * 7 + 5];
            if (this.particles[drop * 7 + 2] >= this.particles[drop * 7 + 6]) {
               if (SpriteDraw.randomInt(5) == 0) {
                  this.particles[drop * 7] = 2;
                  particles = this.particles;
                  particles[drop * 7 + 1] += GameState.viewLeft;
                  particles = this.particles;
                  particles[drop * 7 + 2] += GameState.viewTop;
                  this.particles[drop * 7 + 3] = 4;
                  this.particles[drop * 7 + 4] = 2;
                  this.particles[drop * 7 + 5] = 0;
                  this.particles[drop * 7 + 6] = 0;
               } else {
                  this.particles[drop * 7] = 0;
               }
            }
         } else if (this.particles[drop * 7] == 2) {
            // Splashes widen 2 px a frame and vanish after the fourth frame, when the growth
            // passes 6.
            this.particles[drop * 7 + 5] += 2;
            GameState.graphics.drawArc(this.particles[drop * 7 + 1] - (this.particles[drop * 7 + 3] + this.particles[drop * 7 + 5]) / 2 - GameState.viewLeft, this.particles[drop * 7 + 2] - (this.particles[drop * 7 + 3] + this.particles[drop * 7 + 5]) / 2 / 2 - GameState.viewTop, this.particles[drop * 7 + 3] + this.particles[drop * 7 + 5], this.particles[drop * 7 + 4] + this.particles[drop * 7 + 5] / 2, 0, 360);
            if (this.particles[drop * 7 + 5] > 6) {
               this.particles[drop * 7] = 0;
            }
         } else {
            // A free slot respawns as a drop at a random x along the top, with random speeds and a
            // random landing y.
            this.particles[drop * 7] = 1;
            this.particles[drop * 7 + 1] = SpriteDraw.randomUpTo(screenWidth);
            this.particles[drop * 7 + 2] = 0;
            this.particles[drop * 7 + 3] = SpriteDraw.randomInt(2) + 1;
            this.particles[drop * 7 + 4] = SpriteDraw.randomInt(3) + 5;
            this.particles[drop * 7 + 5] = SpriteDraw.randomInt(2) + 1;
            this.particles[drop * 7 + 6] = SpriteDraw.randomInt(screenHeight);
         }
      }

      drawMenuButtons();
      initButtonLayout();
      drawPanel(6);
      drawLetterbox();
      if (GameState.dialogActive) {
         drawDialog();
      } else if (actionLocked) {
         drawDialogs();
      } else if (dialogShown) {
         if ((dialogResult = dialog.drawConfirmDialog(confirmText, "\u662f", "\u5426")) != 0) {
            dialogShown = false;
         }

      } else {
         spriteManager.updateCamera(true);
         // The ticker sits 50 px above the bottom, or 25 px from the top when the camera is at its
         // lowest bound.
         int popupTop = screenHeight - 50;
         if (GameState.viewTop >= SpriteManager.maxY) {
            popupTop = 25;
         }

         updatePopup(0, popupTop);
         int tipX = warpTipX - GameState.viewLeft;
         int tipY = warpTipY - GameState.viewTop;
         int place = warpPlace;
         int openState = warpState;
         if (warpTipShown) {
            boolean opened = false;
            String stateText = "\u672a\u5f00\u542f";
            if (openState == 1 || openState == 2) {
               stateText = "\u5df2\u5f00\u542f";
               opened = true;
            }

            // place keeps a group in its hundreds and a 1-based entry in the rest. Place 203 reads
            // name index 2 of group 2, and the group's level range is at entries 4 and 5.
            String title = MapData.getPlaceNames()[place / 100][place % 100 - 1] + "(" + stateText + ")";
            String levelHint = "建议等级:" + MapData.getLevelRanges()[place / 100 << 1] + "-" + MapData.getLevelRanges()[(place / 100 << 1) + 1];
            int textWidth;
            if ((textWidth = GraphicsUtil.measureText(title)) < GraphicsUtil.measureText(levelHint)) {
               textWidth = GraphicsUtil.measureText(levelHint);
            }

            textWidth += 40;
            // Two text lines plus 10 px margins above and below and 20 px extra.
            int boxHeight = 10 + (GraphicsUtil.lineHeight() << 1) + 10 + 20;
            int targetWidth = textWidth + 10;
            if (warpTipWidth < targetWidth) {
               warpTipWidth += 20;
               if (warpTipWidth >= targetWidth) {
                  warpTipWidth = targetWidth;
               }
            }

            int colorIndex;
            int[] hintColors = new int[]{10987431, 16777215, 65310, 16187136, 16711680};
            // Colour by player level against the range. With a range of 10 to 12, level 18 or more
            // gets colour 0, 13 to 17 colour 1, 10 to 12 colour 2, 7 to 9 colour 3, and below 7
            // colour 4.
            if (PlayerStats.level[0] > MapData.getLevelRanges()[(place / 100 << 1) + 1] + 5) {
               colorIndex = 0;
            } else if (PlayerStats.level[0] > MapData.getLevelRanges()[(place / 100 << 1) + 1]) {
               colorIndex = 1;
            } else if (PlayerStats.level[0] >= MapData.getLevelRanges()[place / 100 << 1]) {
               colorIndex = 2;
            } else if (PlayerStats.level[0] > MapData.getLevelRanges()[(place / 100 << 1) + 1] - 5 - 1) {
               colorIndex = 3;
            } else {
               colorIndex = 4;
            }

            // The tip goes 90 px above the warp point, or 20 px below it when the point is too
            // near the top, and is kept inside the screen horizontally.
            if (tipY > 90) {
               tipY -= 90;
            } else {
               tipY += 20;
            }

            if (tipX < warpTipWidth / 2) {
               tipX = warpTipWidth / 2;
            } else if (tipX > screenWidth - warpTipWidth / 2) {
               tipX = screenWidth - warpTipWidth / 2;
            }

            GameState.graphics.setClip(0, 0, screenWidth, screenHeight);
            PanelRenderer.drawFilledPanel(GameState.graphics, backgroundImages[0], tipX - warpTipWidth / 2, tipY, warpTipWidth, boxHeight, 15588020, 4);
            GameState.graphics.setClip(tipX - warpTipWidth / 2 + 8, tipY, warpTipWidth - 16, boxHeight);
            TextPager.drawOutlinedText(GameState.graphics, title, tipX, tipY + 10 + 10, opened ? 5299476 : 16713216, 0, 17);
            TextPager.drawOutlinedText(GameState.graphics, levelHint, tipX, tipY + GraphicsUtil.lineHeight() + 10 + 10, hintColors[colorIndex], 0, 17);
         } else {
            warpTipWidth = 30;
         }

         // Scripts update after drawing. The right soft key then opens the game menu, and the left
         // soft key opens the shop except on platform 0.
         ScriptController.updateScripts();
         if (isKeyHeld(65536)) {
            gameMenuOpen = true;
            warpTipWidth = 30;
            return;
         }

         if (isKeyHeld(32768) && !gameMenuOpen) {
            switch(GameState.platform) {
            case 0:
               return;
            case 1:
            case 2:
            case 3:
            case 4:
               ShopFlow.setMenuOpen(true);
               break;
            default:
               break;
            }
         }
      }
   }

   /**
    * Shows only the first queued message, boxed at the screen centre; its height is 30 plus one
    * line step for each wrapped line after the first. Fire, left soft or a tap first reveals all
    * lines, then pages. After the last page the slot is freed and a waiting script line is marked
    * done.
    */
   private static void drawDialogs() {
      for(int i = 0; i < dialogMessages.length; ++i) {
         if (dialogMessages[i] != null) {
            int lineStep = GraphicsUtil.lineHeight() + 1;
            String text = dialogMessages[i];
            int boxHeight = 30 + lineStep * (TextPager.wrapText(text, screenWidth - GraphicsUtil.glyphWidth()).length - 1);
            int boxWidth = screenWidth;
            int boxY = screenHeight - boxHeight >> 1;
            GfxUtil.drawBox(GameState.graphics, screenWidth - boxWidth >> 1, boxY, boxWidth, boxHeight, 1778207, 14416364);
            GfxUtil.drawBox(GameState.graphics, screenWidth - (boxWidth - 6) >> 1, boxY + 3, boxWidth - 6, boxHeight - 6, 14416364, 7581604);
            TextPager.drawPagedLine(GameState.graphics, dialogMessages[i], 16777215, screenWidth - (boxWidth - 2 - GraphicsUtil.glyphWidth()) + 4 >> 1, boxY + 5 + (20 - GraphicsUtil.lineHeight() >> 1), boxWidth - GraphicsUtil.glyphWidth(), GraphicsUtil.lineHeight() * ((boxHeight - 6) / GraphicsUtil.lineHeight()));
            if (isKeyHeld(49184) || TouchControls.isPendingAt(0, 0, screenWidth, screenHeight)) {
               if (!TextPager.allLinesShown()) {
                  TextPager.showAllLines();
               } else if (!TextPager.nextPage()) {
                  TextPager.resetPaging(false);
                  dialogMessages[i] = null;
                  if (GameState.scriptRunning && selectedIndex >= 0) {
                     GameState.scriptLines[selectedIndex][7] = 99;
                     selectedIndex = -1;
                  }
               }
            }

            return;
         }
      }

      // Reached only when every slot is empty.
      actionLocked = false;
   }

   /**
    * Queues into the first free slot of ten; with all ten in use, the message is dropped.
    */
   public static void addDialog(String message) {
      for(int i = 0; i < dialogMessages.length; ++i) {
         if (dialogMessages[i] == null) {
            dialogMessages[i] = message;
            actionLocked = true;
            return;
         }
      }

   }

   /**
    * Six-row in-game menu list sliding in from the right, with row icons cut from vertical slices
    * of footer image 0. A tap selects a row and a second tap opens it, as do fire and the left
    * soft key. Opening sets dialogState to the row plus one and loads that panel's images.
    */
   private void updateMenu(int menuIndex) {
      int rowStep = ShopMenu.footerImages[2].getHeight() + 5;
      drawHud();

      int row;
      for(row = 0; row < 6; ++row) {
         PanelRenderer.drawBar(GameState.graphics, ShopMenu.footerImages[2], maxX, screenHeight - 21 + 8 - 20 + 15 + (row - 6) * rowStep, 83);
         if (panelCursor == row) {
            PanelRenderer.drawBar(GameState.graphics, ShopMenu.footerImages[1], maxX, screenHeight - 21 + 8 - 20 + 15 + (panelCursor - 6) * rowStep, 83);
         }

         GfxUtil.drawRegion(GameState.graphics, ShopMenu.footerImages[0], maxX + (83 - ShopMenu.footerImages[0].getWidth() >> 1), screenHeight - 21 + 10 - 20 + 15 + rowStep * -6, ShopMenu.footerImages[0].getWidth(), ShopMenu.footerImages[0].getHeight() / 8, 0, 4 * (ShopMenu.footerImages[0].getHeight() / 8));
         GfxUtil.drawRegion(GameState.graphics, ShopMenu.footerImages[0], maxX + (83 - ShopMenu.footerImages[0].getWidth() >> 1), screenHeight - 21 + 10 - 20 + 15 + rowStep * -5, ShopMenu.footerImages[0].getWidth(), ShopMenu.footerImages[0].getHeight() / 8, 0, 0 * (ShopMenu.footerImages[0].getHeight() / 8));
         GfxUtil.drawRegion(GameState.graphics, ShopMenu.footerImages[0], maxX + (83 - ShopMenu.footerImages[0].getWidth() >> 1), screenHeight - 21 + 10 - 20 + 15 + rowStep * -4, ShopMenu.footerImages[0].getWidth(), ShopMenu.footerImages[0].getHeight() / 8, 0, 7 * (ShopMenu.footerImages[0].getHeight() / 8));
         GfxUtil.drawRegion(GameState.graphics, ShopMenu.footerImages[0], maxX + (83 - ShopMenu.footerImages[0].getWidth() >> 1), screenHeight - 21 + 10 - 20 + 15 + rowStep * -3, ShopMenu.footerImages[0].getWidth(), ShopMenu.footerImages[0].getHeight() / 8, 0, 5 * (ShopMenu.footerImages[0].getHeight() / 8));
         GfxUtil.drawRegion(GameState.graphics, ShopMenu.footerImages[0], maxX + (83 - ShopMenu.footerImages[0].getWidth() >> 1), screenHeight - 21 + 10 - 20 + 15 + rowStep * -2, ShopMenu.footerImages[0].getWidth(), ShopMenu.footerImages[0].getHeight() / 8, 0, 3 * (ShopMenu.footerImages[0].getHeight() / 8));
         GfxUtil.drawRegion(GameState.graphics, ShopMenu.footerImages[0], maxX + (83 - ShopMenu.footerImages[0].getWidth() >> 1), screenHeight - 21 + 10 - 20 + 15 + rowStep * -1, ShopMenu.footerImages[0].getWidth(), ShopMenu.footerImages[0].getHeight() / 8, 0, 2 * (ShopMenu.footerImages[0].getHeight() / 8));
         // Slides 30 px for each of the six rows drawn, so 180 px a frame, until it rests at
         // screenWidth - 68.
         maxX -= 30;
         if (maxX <= screenWidth - 83 + 15) {
            maxX = screenWidth - 83 + 15;
         }
      }

      for(row = 0; row < 6; ++row) {
         if (TouchControls.isPendingAt(maxX, screenHeight - 21 + 8 - 20 + 15 + (row - 6) * rowStep, 83, ShopMenu.footerImages[2].getHeight())) {
            if (panelCursor != row) {
               panelCursor = row;
            } else {
               dialogState = panelCursor + 1;
               closePanel();
               switch(dialogState) {
               case 1:
                  ShopMenu.loadMenuImages(3);
                  break;
               case 2:
                  ShopMenu.loadMenuImages(4);
                  break;
               case 3:
                  ShopMenu.loadMenuImages(4);
                  break;
               case 4:
                  initCards();
                  ShopMenu.loadMenuImages(5);
                  break;
               case 5:
                  ShopMenu.loadMenuImages(6);
                  break;
               case 6:
                  ShopMenu.loadMenuImages(7);
               }
            }
            break;
         }
      }

      // The right soft key closes the list, back to the world map (scene below 100) or to play.
      if (isKeyHeld(65536)) {
         closePanel();
         dialogState = 0;
         if (GameState.sceneId < 100) {
            GameState.gameMode = 19;
         } else {
            GameState.gameMode = 7;
         }

         gameMenuOpen = false;
      } else if (isKeyHeld(1028)) {
         if (--panelCursor < 0) {
            panelCursor = 5;
         }
      } else if (isKeyHeld(2304)) {
         if (++panelCursor > 5) {
            panelCursor = 0;
         }
      } else if (isKeyHeld(49184)) {
         dialogState = panelCursor + 1;
         closePanel();
         switch(dialogState) {
         case 1:
            ShopMenu.loadMenuImages(3);
            break;
         case 2:
            ShopMenu.loadMenuImages(4);
            break;
         case 3:
            ShopMenu.loadMenuImages(4);
            break;
         case 4:
            initCards();
            ShopMenu.loadMenuImages(5);
            break;
         case 5:
            ShopMenu.loadMenuImages(6);
            break;
         case 6:
            ShopMenu.loadMenuImages(7);
         }
      }

   }

   /**
    * Clears the in-game menu state; called whenever a panel returns to play or to the main menu.
    */
   public static void reset() {
      dialogState = 0;
      gameMenuOpen = false;
      ShopMenu.menuImages = null;
      selectedCol = 0;
      selectedRow = 0;
      scrollOffset = 0;
      cursorPos = 0;
      panelWidth = 0;
      panelHeight = 0;
      panelCursor = 0;
      lastSpawnTick = 0;
      maxX = screenWidth;
   }

   /**
    * Slides the menu frame up 40 px a frame while gameMenuOpen is set. When it reaches full
    * height, play switches to menu mode 17 with the row list.
    */
   private static void drawPanel(int rows) {
      if (!gameMenuOpen) {
         return;
      } else {
         if (dialogState == 0) {
            ShopMenu.loadFooterImages(0);
         }

         int panelLeft = screenWidth - ShopMenu.footerImages[3].getWidth() - icons[4].getWidth();
         int panelSpan = ShopMenu.footerImages[3].getWidth() + icons[4].getWidth();
         int panelTall = (ShopMenu.footerImages[2].getHeight() + 10) * 6 + 22 - 40;
         groundY -= 40;
         if (groundY < screenHeight - 21 - panelTall) {
            groundY = screenHeight - 21 - panelTall;
            byte selection = 0;
            GameState.gameMode = 17;
            dialogState = selection;
            switch(selection) {
            case 1:
               ShopMenu.loadMenuImages(0);
               break;
            case 2:
               ShopMenu.loadMenuImages(1);
            }
         }

         GfxUtil.drawImage(GameState.graphics, ShopMenu.footerImages[3], panelLeft, groundY - 10);
         GfxUtil.drawImage(GameState.graphics, icons[4], panelLeft + ShopMenu.footerImages[3].getWidth(), groundY - 12 - 10);
         GameState.graphics.setClip(panelLeft + 5, screenHeight - 21 - panelTall, panelSpan, panelTall);
         GraphicsUtil.drawBox(GameState.graphics, panelLeft + 10, groundY, panelSpan, panelTall + 10, 0);
         GraphicsUtil.drawBox(GameState.graphics, panelLeft + 10 + 5, groundY + 5, panelSpan - 10, panelTall, 9316434);
      }
   }

   /**
    * Resets the frame slide, frees the footer images and puts the cursor back on the first row.
    */
   private static void closePanel() {
      groundY = screenHeight;
      ShopMenu.footerImages = null;
      TextPager.resetPaging(false);

      for(int i = 0; i < 5; ++i) {
         columnX[i] = screenWidth;
      }

      panelCursor = 0;
   }

   static int stateTimer;
   public static int menuIndex;
   public static boolean menuOpen;
   static int menuStep;
   static boolean redrawPending;
   static boolean blinkOn;
   /**
    * Equipment screen sub-state: 0 slot row, 1 item grid, 2 slot action list, 3 item action list,
    * 4 item tip, 5 sell confirm, 6 level too low, 7 equipped item tip.
    */
   private static int menuVOff;
   public static boolean stateChanged;
   /**
    * Bag indices of the items that fit the selected slot, rebuilt whenever set to null.
    */
   private static int[] bagItems;
   /**
    * Grid cursor of the equipment screen, the rows scrolled past, and the selected equipment slot.
    */
   private static int cursorColumn;
   private static int cursorRow;
   private static int scrollRow;
   private static int selectedSlot;
   private static int exitStep;
   private static int exitFrame;
   /**
    * Cursor arrow bounce, 0 to 3.
    */
   private static int bounceOffset;
   private static boolean bounceUp;
   /**
    * Measured size of the equipped item's tip, measured once per opening.
    */
   private static int tipScrollY;
   private static int tipWidth;
   private static int tipHeight;
   private static boolean tipMeasured;
   private static int popupFrame;
   private static int popupTimer;
   /**
    * Corner step of the slot cursor animation, 0 to 7.
    */
   private static int cursorFrame;

   /**
    * Equipment screen: slides open, then shows the item grid for the selected slot, the player's
    * stats, the slots themselves and the bottom bar, and handles input by menuVOff.
    */
   private static void drawEquipMenu() {
      int areaWidth;
      int areaHeight;
      if(screenWidth > 176 && screenHeight > 208) {
         areaWidth = 176;
         areaHeight = 208;
      } else {
         areaWidth = screenWidth;
         areaHeight = screenHeight;
      }

      int left = screenWidth - areaWidth >> 1;
      int top = 25 + (screenHeight - areaHeight) >> 1;
      boolean animating = false;
      // the panel grows step by step until it fills the area
      if(panelHeight < areaHeight) {
         // Height grows 60 px and width 50 px a frame. A 208 px panel takes four frames (60, 120,
         // 180, 208), and input waits until both are full.
         if((panelHeight += 60) > areaHeight) {
            panelHeight = areaHeight;
         }

         animating = true;
      }

      if(panelWidth < areaWidth) {
         if((panelWidth += 50) > areaWidth) {
            panelWidth = areaWidth;
         }

         animating = true;
      }

      PanelRenderer.drawPanel(GameState.graphics, ShopMenu.menuImages[0], left, top, panelWidth, panelHeight - 20);
      if(animating) {
         return;
      }

      if(bagItems == null) {
         // Items of kind 14 for the selected slot, then filtered.
         bagItems = HeroBag.filterIndices(HeroBag.findIndices(14, selectedSlot), 0, 2);
      }

      int rowCount;
      if(bagItems == null) {
         rowCount = 0;
      } else {
         // Rows are items over six, rounded up: 13 items make 3 rows, 18 make 3, 19 make 4.
         rowCount = bagItems.length / 6 + (bagItems.length % 6 == 0 ? 0 : 1);
      }

      // The scroll is clamped so the three visible rows stay filled, and never below 0.
      if(scrollRow >= rowCount - 3) {
         scrollRow = rowCount - 3;
      }

      if(scrollRow < 0) {
         scrollRow = 0;
      }

      int scrollPos = cursorRow + scrollRow;
      // Index into bagItems of the cursor cell: row 1, column 2 with one row scrolled gives (1 +
      // 1) * 6 + 2 = 14.
      int selectedIndex = cursorRow * 6 + cursorColumn + scrollRow * 6;
      PanelRenderer.drawPanel(GameState.graphics, ShopMenu.menuImages[4], left + 13 - 5, top + 20 - 5 - 10, 160, 78);

      for(int col = 0; col < 6; ++col) {
         for(int row = 0; row < 3; ++row) {
            GameState.graphics.setClip(left + 13 + 5 + col * 22, top + 23 + row * 21 - 10, ShopMenu.menuImages[3].getWidth(), ShopMenu.menuImages[3].getHeight());
            GameState.graphics.setColor(8481940);
            GameState.graphics.fillRect(left + 13 + 5 + col * 22, top + 23 + row * 21 - 10, ShopMenu.menuImages[3].getWidth(), ShopMenu.menuImages[3].getHeight());
            GfxUtil.drawImage(GameState.graphics, ShopMenu.menuImages[3], left + 13 + 5 + col * 22, top + 23 + row * 21 - 10);
         }
      }

      if(bagItems != null) {
         int shown = 0;

         for(int index = 0; index < bagItems.length; ++index) {
            // Only items from the first visible row on are drawn, at most 18 (six by three).
            if(index >= scrollRow * 6) {
               int col = shown % 6;
               int row = shown / 6;
               int iconIndex = ItemData.getSetId(HeroBag.idAt(bagItems[index]));
               int color = ItemData.getColor(HeroBag.rankAt(bagItems[index]));
               GameState.graphics.setColor(color);
               GameState.graphics.fillRect(left + 13 + 5 + col * 22, top + 23 + row * 21 - 10, ShopMenu.menuImages[3].getWidth(), ShopMenu.menuImages[3].getHeight());
               GfxUtil.drawImage(GameState.graphics, ShopMenu.menuImages[3], left + 13 + 5 + col * 22, top + 23 + row * 21 - 10);
               // The icon sheet holds ten 16 px icons per row, so icon 23 is taken from x 48, y
               // 32.
               GfxUtil.drawRegion(GameState.graphics, ShopMenu.menuImages[10], left + 13 + 5 + col * 22 + 2, top + 23 + row * 21 + 2 - 10, 16, 16, iconIndex % 10 << 4, iconIndex / 10 << 4);
               if(HeroBag.countAt(bagItems[index]) > 1) {
                  GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[16], HeroBag.countAt(bagItems[index]), left + 13 + 5 + col * 22 + 3 + 17, top + 23 + row * 21 + 3 + 8 - 10, ShopMenu.menuImages[16].getWidth() / 11, ShopMenu.menuImages[16].getHeight(), 1);
               }

               if(++shown >= 18) {
                  break;
               }
            }
         }
      }

      drawScrollBar(GameState.graphics, left + 13 + 5 + 132 + 5, top + 23 - 10, 63, rowCount, 3, cursorRow, scrollPos);
      GfxUtil.drawImage(GameState.graphics, ShopMenu.menuImages[8], screenWidth - ShopMenu.menuImages[8].getWidth() >> 1, top - 20 + 5);
      GfxUtil.drawImage(GameState.graphics, icons[4], (screenWidth - ShopMenu.menuImages[8].getWidth() >> 1) - icons[4].getWidth() + 2, top - 20 + 5);
      GfxUtil.drawImage(GameState.graphics, icons[4], (screenWidth - ShopMenu.menuImages[8].getWidth() >> 1) + ShopMenu.menuImages[8].getWidth() - 2, top - 20 + 5, 1);
      GfxUtil.drawRegion(GameState.graphics, ShopMenu.menuImages[1], screenWidth - ShopMenu.menuImages[1].getWidth() >> 1, top + 5 - 18 + (ShopMenu.menuImages[8].getHeight() - ShopMenu.menuImages[1].getHeight() / 6 >> 1), ShopMenu.menuImages[1].getWidth(), ShopMenu.menuImages[1].getHeight() / 8, 0, 0);
      GameState.graphics.setClip(left, top, areaWidth, areaHeight);
      PanelRenderer.drawPanel(GameState.graphics, ShopMenu.menuImages[6], left + 13 - 5, top + 114 - 5 - 20, 160, 85);
      GameState.graphics.setColor(11314044);
      GfxUtil.drawRegion(GameState.graphics, ShopMenu.menuImages[2], left + 16, top + 114 + 2 - 20, 22, 11, 0, 11);
      GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[16], PlayerStats.getDefense(0), left + 16 + 22 + 2, top + 114 + 3 + 2 - 20, ShopMenu.menuImages[16].getWidth() / 11, ShopMenu.menuImages[16].getHeight(), 0);
      GfxUtil.drawRegion(GameState.graphics, ShopMenu.menuImages[2], left + 16 + 70, top + 114 + 2 - 20, 22, 11, 22, 11);
      GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[16], PlayerStats.getSpeed(0), left + 16 + 70 + 22 + 2, top + 114 + 3 + 2 - 20, ShopMenu.menuImages[16].getWidth() / 11, ShopMenu.menuImages[16].getHeight(), 0);
      GfxUtil.drawRegion(GameState.graphics, ShopMenu.menuImages[2], left + 16, top + 114 + 14 + 2 - 20, 22, 11, 0, 22);
      GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[16], PlayerStats.getEvasion(0), left + 16 + 22 + 2, top + 114 + 14 + 3 + 2 - 20, ShopMenu.menuImages[16].getWidth() / 11, ShopMenu.menuImages[16].getHeight(), 0);
      GfxUtil.drawRegion(GameState.graphics, ShopMenu.menuImages[2], left + 16 + 70, top + 114 + 14 + 2 - 20, 22, 11, 22, 22);
      GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[16], PlayerStats.getCritRate(0), left + 16 + 70 + 22 + 2, top + 114 + 14 + 3 + 2 - 20, ShopMenu.menuImages[16].getWidth() / 11, ShopMenu.menuImages[16].getHeight(), 0);
      GfxUtil.drawRegion(GameState.graphics, ShopMenu.menuImages[2], left + 16, top + 114 + 28 + 2 - 20, 22, 11, 0, 33);
      GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[16], PlayerStats.getMaxHp(0), left + 16 + 22 + 2, top + 114 + 28 + 3 + 2 - 20, ShopMenu.menuImages[16].getWidth() / 11, ShopMenu.menuImages[16].getHeight(), 0);
      GfxUtil.drawRegion(GameState.graphics, ShopMenu.menuImages[2], left + 16, top + 114 + 42 + 2 - 20, 22, 11, 22, 33);
      GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[16], PlayerStats.getMaxSp(0), left + 16 + 22 + 2, top + 114 + 42 + 3 + 2 - 20, ShopMenu.menuImages[16].getWidth() / 11, ShopMenu.menuImages[16].getHeight(), 0);
      GfxUtil.drawRegion(GameState.graphics, ShopMenu.menuImages[2], left + 16, top + 114 + 56 + 2 - 20, 44, 11, 0, 44);
      GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[16], PlayerStats.getTotalPower(), left + 16 + 44 + 2, top + 114 + 56 + 3 + 2 - 20, ShopMenu.menuImages[16].getWidth() / 11, ShopMenu.menuImages[16].getHeight(), 0);

      // Equipment slots sit 30 px apart, and a filled slot is tinted by its item's rank.
      for(int slot = 0; slot < PlayerStats.getEquipSlotCount(); ++slot) {
         int iconIndex = ItemData.getSetId(PlayerStats.getEquipId(slot));
         GameState.graphics.setColor(8481940);
         GameState.graphics.fillRect(left + 32 + slot * 30 + 2, top + 90 + 2 - 15, ShopMenu.menuImages[5].getHeight() - 4, ShopMenu.menuImages[5].getHeight() - 4);
         if(PlayerStats.hasEquip(slot)) {
            int color = ItemData.getColor(PlayerStats.getEquipRank(slot));
            GameState.graphics.setColor(color);
            GameState.graphics.fillRect(left + 32 + slot * 30 + 2, top + 90 + 2 - 15, ShopMenu.menuImages[5].getHeight() - 4, ShopMenu.menuImages[5].getHeight() - 4);
         }

         GfxUtil.drawRegion(GameState.graphics, ShopMenu.menuImages[5], left + 32 + slot * 30, top + 90 - 15, 24, 22, slot * 24, 0);
         GfxUtil.drawRegion(GameState.graphics, ShopMenu.menuImages[10], left + 32 + slot * 30 + 3 + 1, top + 90 + 3 - 15, 16, 16, iconIndex % 10 << 4, iconIndex / 10 << 4);
      }

      GfxUtil.drawImage(GameState.graphics, menuImages[0], left - 5, top + panelHeight - menuImages[0].getHeight() - 20, 1);
      GraphicsUtil.drawBox(GameState.graphics, left - 5 + menuImages[0].getWidth(), top + panelHeight - menuImages[0].getHeight() + 2 - 20, 80, 19, 484796);
      GraphicsUtil.drawBox(GameState.graphics, left - 5 + menuImages[0].getWidth() + 1, top + panelHeight - menuImages[0].getHeight() + 2 + 2 - 20, 78, 9, 8959156);
      GraphicsUtil.drawBox(GameState.graphics, left - 5 + menuImages[0].getWidth() + 1, top + panelHeight - menuImages[0].getHeight() + 2 + 2 + 9 - 20, 78, 6, 9077924);
      GfxUtil.drawImage(GameState.graphics, menuImages[0], left - 5 + menuImages[0].getWidth() + 80, top + panelHeight - menuImages[0].getHeight() - 20);
      TextPager.drawOutlinedText(GameState.graphics, "确定", left - 5 + (menuImages[0].getWidth() - (GraphicsUtil.glyphWidth() << 1) >> 1), top + panelHeight - menuImages[0].getHeight() + (menuImages[0].getHeight() - GraphicsUtil.baseHeight() >> 1) - 20, 16777215, 0, 0);
      TextPager.drawOutlinedText(GameState.graphics, "返回", left - 5 + menuImages[0].getWidth() + 80 + (menuImages[0].getWidth() - (GraphicsUtil.glyphWidth() << 1) >> 1), top + panelHeight - menuImages[0].getHeight() + (menuImages[0].getHeight() - GraphicsUtil.baseHeight() >> 1) - 20, 16777215, 0, 0);
      String goldText = new StringBuffer("金币:").append(HeroBag.getGold()).toString();
      TextPager.drawOutlinedText(GameState.graphics, goldText, left - 5 + menuImages[0].getWidth() + 40, top + panelHeight - menuImages[0].getHeight() + 2 - 20, 16777165, 0, 17);
      // cursor bounce between 0 and 3
      if(bounceUp) {
         if(++bounceOffset > 2) {
            bounceUp = false;
         }
      } else if(--bounceOffset <= 0) {
         bounceUp = true;
      }

      // Thumb height of the scroll bar: 61 / (rows - 2) once there are more than three rows,
      // otherwise 61. Five rows give 20 px.
      int thumbStep = 61 / (rowCount - 3 <= 0 ? 1 : rowCount - 3 + 1) >= 1 ? 61 / (rowCount - 3 <= 0 ? 1 : rowCount - 3 + 1) : 1;
      int thumbOffset = scrollPos - cursorRow <= 0 ? 0 : scrollPos - cursorRow;
      switch(menuVOff) {
      case 0:
         if(++cursorFrame >= 8) {
            cursorFrame = 0;
         }

         // The corner marker steps around the slot, two frames per corner.
         if(cursorFrame / 2 == 0) {
            GraphicsUtil.drawFramedImage(GameState.graphics, ShopMenu.menuImages[13], left + 32 + selectedSlot * 30, top + 95 - 20, 0, 0, 12, 12, 0, 0);
         } else if(cursorFrame / 2 == 1) {
            GraphicsUtil.drawFramedImage(GameState.graphics, ShopMenu.menuImages[13], left + 32 + selectedSlot * 30 + ShopMenu.menuImages[5].getWidth() / 4, top + 95 - 20, 0, 0, 12, 12, 1, 24);
         } else if(cursorFrame / 2 == 2) {
            GraphicsUtil.drawFramedImage(GameState.graphics, ShopMenu.menuImages[13], left + 32 + selectedSlot * 30 + ShopMenu.menuImages[5].getWidth() / 4, top + 95 + ShopMenu.menuImages[5].getHeight() - 20, 0, 0, 12, 12, 3, 40);
         } else {
            GraphicsUtil.drawFramedImage(GameState.graphics, ShopMenu.menuImages[13], left + 32 + selectedSlot * 30, top + 95 + ShopMenu.menuImages[5].getHeight() - 20, 0, 0, 12, 12, 2, 36);
         }

         GfxUtil.drawRegion(GameState.graphics, ShopMenu.menuImages[7], left + 32 + selectedSlot * 30 + 15 + bounceOffset, top + 95 + 15 + bounceOffset - 20, 12, 12, 0, 8);
         // Taps above or below the scroll bar thumb scroll by one row.
         if(TouchControls.isPendingAt(left + 32 + 2, top + 90 + 2 - 15, 13, thumbStep * thumbOffset)) {
            if(--scrollRow < 0) {
               scrollRow = 0;
            }
         } else if(TouchControls.isPendingAt(left + 32 + 2, top + 90 + 2 - 15 + (thumbStep * thumbOffset + thumbStep), 13, 63 - (thumbStep * thumbOffset + thumbStep))) {
            if(++scrollRow >= rowCount - 3) {
               scrollRow = rowCount - 3;
            }

            if(scrollRow < 0) {
               scrollRow = 0;
            }
         }

         // A tap on the grid switches to grid mode at that cell.
         for(int col = 0; col < 6; ++col) {
            for(int row = 0; row < 3; ++row) {
               if(TouchControls.isPendingAt(left + 13 + 5 + col * 22, top + 23 + row * 21 - 10, ShopMenu.menuImages[4].getWidth(), ShopMenu.menuImages[4].getHeight())) {
                  cursorColumn = col;
                  cursorRow = row;
                  menuVOff = 1;
                  bagItems = null;
               }
            }
         }

         // A tap on another slot selects it; a tap on the already selected slot opens its action
         // list.
         for(int slot = 0; slot < PlayerStats.getEquipSlotCount(); ++slot) {
            if(TouchControls.isPendingAt(left + 32 + slot * 30 + 2, top + 90 + 2 - 15, ShopMenu.menuImages[5].getHeight() - 4, ShopMenu.menuImages[5].getHeight() - 4)) {
               if(selectedSlot != slot) {
                  menuVOff = 0;
                  selectedSlot = slot;
                  bagItems = null;
                  TextPager.resetPaging(false);
               } else {
                  menuVOff = 2;
               }
            }
         }

         // 4112 and 8256 cycle through the equipment slots, and 1028 moves into the grid's bottom
         // row.
         if(isKeyHeld(4112)) {
            bagItems = null;
            if(--selectedSlot < 0) {
               selectedSlot = PlayerStats.getEquipSlotCount() - 1;
            }

            TextPager.resetPaging(false);
            return;
         }

         if(isKeyHeld(8256)) {
            bagItems = null;
            if(++selectedSlot >= PlayerStats.getEquipSlotCount()) {
               selectedSlot = 0;
            }

            TextPager.resetPaging(false);
            return;
         }

         if(isKeyHeld(1028)) {
            menuVOff = 1;
            cursorRow = 2;
            bagItems = null;
            return;
         }

         // The right soft key leaves the menu entirely, back to the world map or to play.
         if(isKeyHeld(65536)) {
            bagItems = null;
            exitFrame = 0;
            exitStep = 0;
            reset();
            // 与菜单列表的返回相同：世界地图上回到地图
            if (GameState.sceneId < 100) {
               GameState.gameMode = 19;
            } else {
               GameState.gameMode = 7;
            }
            stateChanged = true;
            return;
         }

         // Fire or the left soft key opens the slot's action list.
         if(!isKeyHeld(16416) && !isKeyHeld(32768)) {
            break;
         }

         menuVOff = 2;
         return;
      case 1:
         drawSparkBorder(GameState.graphics, left + 13 + 5 + cursorColumn * 22 + 1, top + 23 + cursorRow * 21 + 1 - 11, 17, 17, 1, 16514816);
         GfxUtil.drawRegion(GameState.graphics, ShopMenu.menuImages[7], left + 13 + 5 + cursorColumn * 22 + 12 + bounceOffset, top + 23 + cursorRow * 21 + 12 + bounceOffset - 11, 12, 8, 0, 0);
         // Stat preview. Each stat gets an arrow frame from compareValues (0 when equipping raises
         // it, 2 when it lowers it, 1 when unchanged), and changed arrows bob by one pixel. The
         // new value is drawn 8 px to the right of the current one.
         if(bagItems != null && selectedIndex < bagItems.length) {
            // compare current stats with the stats after equipping the selected item
            int defenseCmp;
            drawIconFrame(ShopMenu.menuImages[9], defenseCmp = compareValues(PlayerStats.getDefense(0), PlayerStats.calcDefense(0, bagItems[selectedIndex])), left + 16 + 22 + 2 + digitCount(PlayerStats.getDefense(0)) * ShopMenu.menuImages[16].getWidth() / 11 + 1, top + 114 + 3 + 2 + (defenseCmp == 1 ? 0 : bounceOffset % 2) - 20);
            GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[16], PlayerStats.calcDefense(0, bagItems[selectedIndex]), left + 16 + 22 + 2 + digitCount(PlayerStats.getDefense(0)) * ShopMenu.menuImages[16].getWidth() / 11 + 1 + 8, top + 114 + 3 + 2 - 20, ShopMenu.menuImages[16].getWidth() / 11, ShopMenu.menuImages[16].getHeight(), 0);
            int speedCmp;
            drawIconFrame(ShopMenu.menuImages[9], speedCmp = compareValues(PlayerStats.getSpeed(0), PlayerStats.calcSpeed(0, bagItems[selectedIndex])), left + 16 + 70 + 22 + 2 + digitCount(PlayerStats.getSpeed(0)) * ShopMenu.menuImages[16].getWidth() / 11 + 1, top + 114 + 3 + 2 + (speedCmp == 1 ? 0 : bounceOffset % 2) - 20);
            GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[16], PlayerStats.calcSpeed(0, bagItems[selectedIndex]), left + 16 + 70 + 22 + 2 + digitCount(PlayerStats.getSpeed(0)) * ShopMenu.menuImages[16].getWidth() / 11 + 1 + 8, top + 114 + 3 + 2 - 20, ShopMenu.menuImages[16].getWidth() / 11, ShopMenu.menuImages[16].getHeight(), 0);
            int evasionCmp;
            drawIconFrame(ShopMenu.menuImages[9], evasionCmp = compareValues(PlayerStats.getEvasion(0), PlayerStats.calcEvasion(0, bagItems[selectedIndex])), left + 16 + 22 + 2 + digitCount(PlayerStats.getEvasion(0)) * ShopMenu.menuImages[16].getWidth() / 11 + 1, top + 114 + 14 + 3 + 2 + (evasionCmp == 1 ? 0 : bounceOffset % 2) - 20);
            GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[16], PlayerStats.calcEvasion(0, bagItems[selectedIndex]), left + 16 + 22 + 2 + digitCount(PlayerStats.getEvasion(0)) * ShopMenu.menuImages[16].getWidth() / 11 + 1 + 8, top + 114 + 14 + 3 + 2 - 20, ShopMenu.menuImages[16].getWidth() / 11, ShopMenu.menuImages[16].getHeight(), 0);
            int critCmp;
            drawIconFrame(ShopMenu.menuImages[9], critCmp = compareValues(PlayerStats.getCritRate(0), PlayerStats.calcCritRate(0, bagItems[selectedIndex])), left + 16 + 70 + 22 + 2 + digitCount(PlayerStats.getCritRate(0)) * ShopMenu.menuImages[16].getWidth() / 11 + 1, top + 114 + 14 + 3 + 2 + (critCmp == 1 ? 0 : bounceOffset % 2) - 20);
            GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[16], PlayerStats.calcCritRate(0, bagItems[selectedIndex]), left + 16 + 70 + 22 + 2 + digitCount(PlayerStats.getCritRate(0)) * ShopMenu.menuImages[16].getWidth() / 11 + 1 + 8, top + 114 + 14 + 3 + 2 - 20, ShopMenu.menuImages[16].getWidth() / 11, ShopMenu.menuImages[16].getHeight(), 0);
            int hpCmp;
            drawIconFrame(ShopMenu.menuImages[9], hpCmp = compareValues(PlayerStats.getMaxHp(0), PlayerStats.calcMaxHp(0, bagItems[selectedIndex])), left + 16 + 22 + 2 + digitCount(PlayerStats.getMaxHp(0)) * ShopMenu.menuImages[16].getWidth() / 11 + 1, top + 114 + 28 + 3 + 2 + (hpCmp == 1 ? 0 : bounceOffset % 2) - 20);
            GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[16], PlayerStats.calcMaxHp(0, bagItems[selectedIndex]), left + 16 + 22 + 2 + digitCount(PlayerStats.getMaxHp(0)) * ShopMenu.menuImages[16].getWidth() / 11 + 1 + 8, top + 114 + 28 + 3 + 2 - 20, ShopMenu.menuImages[16].getWidth() / 11, ShopMenu.menuImages[16].getHeight(), 0);
            int atkCmp;
            drawIconFrame(ShopMenu.menuImages[9], atkCmp = compareValues(PlayerStats.getMaxSp(0), PlayerStats.calcMaxSp(0, bagItems[selectedIndex])), left + 16 + 22 + 2 + digitCount(PlayerStats.getMaxSp(0)) * ShopMenu.menuImages[16].getWidth() / 11 + 1, top + 114 + 42 + 3 + 2 + (atkCmp == 1 ? 0 : bounceOffset % 2) - 20);
            GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[16], PlayerStats.calcMaxSp(0, bagItems[selectedIndex]), left + 16 + 22 + 2 + digitCount(PlayerStats.getMaxSp(0)) * ShopMenu.menuImages[16].getWidth() / 11 + 1 + 8, top + 114 + 42 + 3 + 2 - 20, ShopMenu.menuImages[16].getWidth() / 11, ShopMenu.menuImages[16].getHeight(), 0);
            int powerCmp;
            drawIconFrame(ShopMenu.menuImages[9], powerCmp = compareValues(PlayerStats.getTotalPower(), PlayerStats.getPowerWithBonus(bagItems[selectedIndex])), left + 16 + 44 + 2 + digitCount(PlayerStats.getTotalPower()) * ShopMenu.menuImages[16].getWidth() / 11 + 1, top + 114 + 56 + 3 + 2 + (powerCmp == 1 ? 0 : bounceOffset % 2) - 20);
            GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[16], PlayerStats.getPowerWithBonus(bagItems[selectedIndex]), left + 16 + 44 + 2 + digitCount(PlayerStats.getTotalPower()) * ShopMenu.menuImages[16].getWidth() / 11 + 1 + 8, top + 114 + 56 + 3 + 2 - 20, ShopMenu.menuImages[16].getWidth() / 11, ShopMenu.menuImages[16].getHeight(), 0);
         }

         if(TouchControls.isPendingAt(left + 13 + 5 + 132 + 5 - 5, top + 23, 13, thumbStep * thumbOffset)) {
            if(--scrollRow < 0) {
               scrollRow = 0;
            }
         } else if(TouchControls.isPendingAt(left + 13 + 5 + 132 + 5 - 5, top + 23 + (thumbStep * thumbOffset + thumbStep), 13, 63 - (thumbStep * thumbOffset + thumbStep))) {
            if(++scrollRow >= rowCount - 3) {
               scrollRow = rowCount - 3;
            }

            if(scrollRow < 0) {
               scrollRow = 0;
            }
         }

         if(TouchControls.isPendingAt(left + 13 + 5 + 132 + 5, top + 23, 8, 31)) {
            if(--scrollRow < 0) {
               scrollRow = 0;
            }
         } else if(TouchControls.isPendingAt(left + 13 + 5 + 132 + 5, top + 23 + 31, 8, 31)) {
            if(++scrollRow >= rowCount - 3) {
               scrollRow = rowCount - 3;
            }

            if(scrollRow < 0) {
               scrollRow = 0;
            }
         }

         for(int slot = 0; slot < PlayerStats.getEquipSlotCount(); ++slot) {
            if(TouchControls.isPendingAt(left + 32 + slot * 30 + 2, top + 90 + 2 - 15, ShopMenu.menuImages[5].getHeight() - 4, ShopMenu.menuImages[5].getHeight() - 4)) {
               menuVOff = 0;
               selectedSlot = slot;
               bagItems = null;
               TextPager.resetPaging(false);
               cursorColumn = 0;
               cursorRow = 0;
               scrollRow = 0;
            }
         }

         for(int col = 0; col < 6; ++col) {
            for(int row = 0; row < 3; ++row) {
               if(TouchControls.isPendingAt(left + 13 + 5 + col * 22, top + 23 + row * 21 - 10, ShopMenu.menuImages[4].getWidth(), ShopMenu.menuImages[4].getHeight())) {
                  // A second tap on the cursor cell opens its action list if the cell holds an
                  // item.
                  if(cursorColumn == col && cursorRow == row) {
                     if(bagItems != null && selectedIndex < bagItems.length && HeroBag.idAt(bagItems[selectedIndex]) != -1) {
                        menuVOff = 3;
                     }
                  } else {
                     cursorColumn = col;
                     cursorRow = row;
                     menuVOff = 1;
                     bagItems = null;
                  }
               }
            }
         }

         if(isKeyHeld(1028)) {
            if(--cursorRow < 0) {
               cursorRow = 0;
               if(--scrollRow < 0) {
                  scrollRow = 0;
               }
            }

            TextPager.resetPaging(false);
            return;
         }

         // Moving down past the last visible row scrolls; at the end of the list the cursor goes
         // back to the slot row.
         if(isKeyHeld(2304)) {
            if(++cursorRow >= 3) {
               cursorRow = 2;
               if(++scrollRow >= rowCount - 3) {
                  scrollRow = rowCount - 3;
                  TextPager.resetPaging(false);
                  menuVOff = 0;
               } else if(scrollRow < 0) {
                  scrollRow = 0;
               }
            }

            TextPager.resetPaging(false);
            return;
         }

         if(isKeyHeld(4112)) {
            if(--cursorColumn < 0) {
               cursorColumn = 5;
            }

            TextPager.resetPaging(false);
            return;
         }

         if(isKeyHeld(8256)) {
            if(++cursorColumn >= 6) {
               cursorColumn = 0;
            }

            TextPager.resetPaging(false);
            return;
         }

         if(isKeyHeld(65536)) {
            TextPager.resetPaging(false);
            menuVOff = 0;
            return;
         }

         // Fire or left soft opens the item's action list if the cell holds an item.
         if(!isKeyHeld(16416) && !isKeyHeld(32768) || bagItems == null || selectedIndex >= bagItems.length || HeroBag.idAt(bagItems[selectedIndex]) == -1) {
            break;
         }

         menuVOff = 3;
         return;
      case 2: {
         // Options are icon rows: a filled slot offers rows 0, 1 and 3, an empty one only row 0.
         // Choices are positions in this list: 0 back to the grid, 1 unequip, 2 view the equipped
         // item.
         int[] options;
         if(PlayerStats.hasEquip(selectedSlot)) {
            options = new int[3];
            options[1] = 1;
            options[2] = 3;
         } else {
            options = new int[1];
         }

         int choice = drawListMenu(ShopMenu.menuImages[15], ShopMenu.menuImages[14], ShopMenu.menuImages[11], 6, options, left + 32 + selectedSlot * 30 + 15, top + 90 + 20 - 20);
         if(choice == 0) {
            menuVOff = 1;
            bagItems = null;
            return;
         }

         if(choice == 1) {
            PlayerStats.unequipSlot(selectedSlot);
            menuVOff = 0;
            bagItems = null;
            return;
         }

         if(choice == 2) {
            menuVOff = 7;
            bagItems = null;
            return;
         }

         if(isKeyHeld(65536)) {
            TextPager.resetPaging(false);
            popupFrame = 0;
            popupTimer = 0;
            cursorColumn = 0;
            cursorRow = 0;
            scrollRow = 0;
            menuVOff = 0;
            bagItems = null;
            return;
         }
         break;
      }
      case 3: {
         // Item actions: 0 equip or use, where a non-zero result from HeroBag.useItem means the
         // level is too low; 1 sell; 2 view.
         int[] options = new int[3];
         options[1] = 2;
         options[2] = 3;
         int choice = drawListMenu(ShopMenu.menuImages[15], ShopMenu.menuImages[14], ShopMenu.menuImages[11], 6, options, left + 13 + 5 + cursorColumn * 22 + 12, top + 23 + cursorRow * 21 + 12 - 20);
         if(choice == 0) {
            if(HeroBag.useItem(bagItems[selectedIndex]) == 0) {
               menuVOff = 1;
               bagItems = null;
               return;
            }

            menuVOff = 6;
            return;
         }

         if(choice == 1) {
            menuVOff = 5;
            return;
         }

         if(choice == 2) {
            menuVOff = 4;
            return;
         }

         if(isKeyHeld(65536)) {
            popupFrame = 0;
            popupTimer = 0;
            menuVOff = 1;
            return;
         }
         break;
      }
      case 4: {
         int tipX = left + 13 + 5 + cursorColumn * 22 + 12;
         int tipY = top + 23 + cursorRow * 21 + 12;
         if(drawTipBox(GameState.graphics, bagItems[selectedIndex], tipX, tipY, 8, 8)) {
            popupFrame = 0;
            popupTimer = 0;
            menuVOff = 1;
            TextPager.resetPaging(false);
            return;
         }
         break;
      }
      case 5: {
         // The dialog returns 1 for yes, 2 for no and 0 while waiting, so it is drawn again each
         // frame until answered.
         switch(dialog.drawConfirmDialog(new StringBuffer("出售可获得").append(ItemData.getSellPrice(HeroBag.idAt(bagItems[selectedIndex]))).append("个金币").toString(), "是", "否")) {
         case 1:
            HeroBag.sellOne(bagItems[selectedIndex], 1);
            bagItems = null;
            TextPager.resetPaging(true);
            menuVOff = 1;
            return;
         case 2:
            menuVOff = 1;
            TextPager.resetPaging(true);
            break;
         default:
            break;
         }

         return;
      }
      // Level-too-low notice. A tap, fire or the right soft key closes it and, when
      // SaveManager.enabled, moves ShopFlow to stage 3.
      case 6:
         GfxUtil.drawBox(GameState.graphics, left + areaWidth / 2 - 50, top + areaHeight / 2 - 20 - 20, 100, 40, 1778207, 14416364);
         GameState.graphics.setClip(left + areaWidth / 2 - 50, top + areaHeight / 2 - 30, 100, 60);
         GameState.graphics.setColor(0);
         GraphicsUtil.drawText(GameState.graphics, "等级不足", left + areaWidth / 2 + 2 + 1, top + areaHeight / 2 - GraphicsUtil.baseHeight() / 2 + 1 - 20, 17);
         GameState.graphics.setColor(16711680);
         GraphicsUtil.drawText(GameState.graphics, "等级不足", left + areaWidth / 2 + 2, top + areaHeight / 2 - GraphicsUtil.baseHeight() / 2 - 20, 17);
         if(TouchControls.isPendingAt(0, 0, screenWidth, screenHeight)) {
            menuVOff = 1;
            if(SaveManager.enabled) {
               ShopFlow.setStage(3);
            }
         }

         if(isKeyHeld(81952)) {
            menuVOff = 1;
            if(SaveManager.enabled) {
               ShopFlow.setStage(3);
               return;
            }
         }
         break;
      case 7: {
         int tipX = left + 13 + 5 + cursorColumn * 22 + 12;
         int tipY = top + 23 + cursorRow * 21 + 12;
         int slot = selectedSlot;
         Graphics graphics = GameState.graphics;
         // The tip text is measured once by drawing it into an empty clip, and the box is capped
         // near half the screen.
         if(!tipMeasured) {
            // draw once with an empty clip to measure the description
            graphics.setClip(0, 0, 0, 0);
            int[] size = TextPager.drawPagedLine(graphics, ItemData.buildDescription(PlayerStats.getEquipId(slot), 1, true, true, PlayerStats.getEquipLevel(slot), PlayerStats.getEquipRank(slot), -1, true), 16777215, tipX + 5, tipY + 5 - tipScrollY, screenWidth / 2 - 12, -1);
            tipMeasured = true;
            tipWidth = size[0] + 12;
            tipHeight = size[1] + 12;
            if(tipWidth > screenWidth / 2) {
               tipWidth = screenWidth / 2 - 8;
            }

            if(tipHeight > screenHeight / 2) {
               tipHeight = screenHeight / 2 - 8;
            }
         }

         // A box that would run off screen opens to the left of or above the point. Corner bit 1
         // flips x and bit 2 flips y, and updateScrollPanel keeps that corner fixed while growing.
         int corner = 0;
         if(tipX + tipWidth > screenWidth) {
            tipX -= tipWidth + 8;
            corner++;
         }

         if(tipY + tipHeight > screenHeight) {
            tipY -= tipHeight + 8;
            corner += 2;
         }

         if(updateScrollPanel(graphics, 0, tipX, tipY, tipWidth, tipHeight, corner)) {
            popupFrame = 0;
            popupTimer = 0;
            menuVOff = 2;
            TextPager.resetPaging(false);
         }
         break;
      }
      default:
         break;
      }
   }

    /**
     * Set by releaseGame when a new game starts.
     */
    public static boolean enabled2;

    // Bag screen: slides the panel open, then draws the 6x3 item grid, the description
    // of the selected item and the bottom bar, and handles input for the current sub-state.
    private static void drawBagPanel() {
        int fullWidth = 0;
        int fullHeight = 0;
        if (main.MainScreen.screenWidth > 176 && main.MainScreen.screenHeight > 208) {
            fullWidth = 176;
            fullHeight = 208;
        } else {
            fullWidth = main.MainScreen.screenWidth;
            fullHeight = main.MainScreen.screenHeight;
        }
        final int panelX = main.MainScreen.screenWidth - fullWidth >> 1;
        final int panelY = 25 + (main.MainScreen.screenHeight - fullHeight) >> 1;
        boolean needsRefresh = false;
        // Same slide-in as the equipment screen: 60 px of height and 50 px of width per frame,
        // with input waiting until it is complete.
        if (main.MainScreen.panelHeight < fullHeight) {
            main.MainScreen.panelHeight += 60;
            if (main.MainScreen.panelHeight > fullHeight) {
                main.MainScreen.panelHeight = fullHeight;
            }
            needsRefresh = true;
        }
        if (main.MainScreen.panelWidth < fullWidth) {
            main.MainScreen.panelWidth += 50;
            if (main.MainScreen.panelWidth > fullWidth) {
                main.MainScreen.panelWidth = fullWidth;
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
        // Rows and clamping as on the equipment screen: items over six rounded up, with the scroll
        // kept between 0 and rows - 3.
        final int rowCount = (main.MainScreen.hitZones == null) ? 0 : (main.MainScreen.hitZones.length / 6 + ((main.MainScreen.hitZones.length % 6 == 0) ? 0 : 1));
        if (main.MainScreen.scrollOffset >= rowCount - 3) {
            main.MainScreen.scrollOffset = rowCount - 3;
        }
        if (main.MainScreen.scrollOffset < 0) {
            main.MainScreen.scrollOffset = 0;
        }
        final int scrollY = main.MainScreen.selectedRow + main.MainScreen.scrollOffset;
        // Flat index of the cursor cell into hitZones.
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
                    GfxUtil.drawRegion(GameState.graphics, ShopMenu.menuImages[10], panelX + 13 + 5 + cellCol * 22 + 2, panelY + 23 + cellRow * 21 + 2, 16, 16, (iconId % 10 << 4), (iconId / 10 << 4));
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
        GfxUtil.drawImage(GameState.graphics, main.MainScreen.icons[4], (main.MainScreen.screenWidth - ShopMenu.menuImages[8].getWidth() >> 1) + ShopMenu.menuImages[8].getWidth() - 2, panelY - 20 + 5, 1);
        GfxUtil.drawRegion(GameState.graphics, ShopMenu.menuImages[1], main.MainScreen.screenWidth - ShopMenu.menuImages[1].getWidth() >> 1, panelY - 18 + (ShopMenu.menuImages[8].getHeight() - ShopMenu.menuImages[1].getHeight() / 6 >> 1) + 5, ShopMenu.menuImages[1].getWidth(), ShopMenu.menuImages[1].getHeight() / 8, 0, 119);
        GameState.graphics.setClip(panelX, panelY, fullWidth, fullHeight);
        PanelRenderer.drawPanel(GameState.graphics, ShopMenu.menuImages[6], panelX + 13 - 5, panelY + 114 - 5 - 20, 160, 85);
        GameState.graphics.setColor(11314044);
        // 出售确认框与说明共用一个分页器：确认框打开时不画说明
        if (main.MainScreen.hitZones != null && selectedIndex < main.MainScreen.hitZones.length && main.MainScreen.lastSpawnTick != 5) {
            // A description longer than one page advances by itself whenever TextPager's timer 13
            // is due, wrapping to the first page.
            TextPager.drawPagedLine(GameState.graphics, ItemData.buildDescription(HeroBag.idAt(main.MainScreen.hitZones[selectedIndex]), 1, true, false, -1, 0, -2, true), 16777215, panelX + 13 + 5 + 10 - 5, panelY + 114 - 5 + 10 - 20, 140 - 10, 75 - 10);
            if (!TextPager.isSinglePage() && TextPager.allLinesShown()) {
                if (PanelRenderer.isTimerDue(13) && !TextPager.nextPage()) {
                    TextPager.resetPaging(false);
                }
            }
        }
        GfxUtil.drawImage(GameState.graphics, main.MainScreen.menuImages[0], panelX - 5, panelY + main.MainScreen.panelHeight - main.MainScreen.menuImages[0].getHeight() - 20, 1);
        GraphicsUtil.drawBox(GameState.graphics, panelX - 5 + main.MainScreen.menuImages[0].getWidth(), panelY + main.MainScreen.panelHeight - main.MainScreen.menuImages[0].getHeight() + 2 - 20, 80, 19, 484796);
        GraphicsUtil.drawBox(GameState.graphics, panelX - 5 + main.MainScreen.menuImages[0].getWidth() + 1, panelY + main.MainScreen.panelHeight - main.MainScreen.menuImages[0].getHeight() + 2 + 2 - 20, 78, 9, 8959156);
        GraphicsUtil.drawBox(GameState.graphics, panelX - 5 + main.MainScreen.menuImages[0].getWidth() + 1, panelY + main.MainScreen.panelHeight - main.MainScreen.menuImages[0].getHeight() + 2 + 2 + 9 - 20, 78, 6, 9077924);
        GfxUtil.drawImage(GameState.graphics, main.MainScreen.menuImages[0], panelX - 5 + main.MainScreen.menuImages[0].getWidth() + 80, panelY + main.MainScreen.panelHeight - main.MainScreen.menuImages[0].getHeight() - 20);
        TextPager.drawOutlinedText(GameState.graphics, "", panelX - 5 + (main.MainScreen.menuImages[0].getWidth() - (GraphicsUtil.glyphWidth() << 1) >> 1), panelY + main.MainScreen.panelHeight - main.MainScreen.menuImages[0].getHeight() + (main.MainScreen.menuImages[0].getHeight() - GraphicsUtil.baseHeight() >> 1) - 20, 16777215, 0, 0);
        TextPager.drawOutlinedText(GameState.graphics, "\u8fd4\u56de", panelX - 5 + main.MainScreen.menuImages[0].getWidth() + 80 + (main.MainScreen.menuImages[0].getWidth() - (GraphicsUtil.glyphWidth() << 1) >> 1), panelY + main.MainScreen.panelHeight - main.MainScreen.menuImages[0].getHeight() + (main.MainScreen.menuImages[0].getHeight() - GraphicsUtil.baseHeight() >> 1) - 20, 16777215, 0, 0);
        final String text = "\u91d1\u5e01:" + HeroBag.getGold();
        TextPager.drawOutlinedText(GameState.graphics, text, panelX - 5 + main.MainScreen.menuImages[0].getWidth() + 40, panelY + main.MainScreen.panelHeight - main.MainScreen.menuImages[0].getHeight() + 2 - 20, 16777165, 0, 17);
        final int step = 61 / ((rowCount - 3 <= 0) ? 1 : (rowCount - 3 + 1));
        int thumbSize = (step >= 1) ? step : 1;
        int thumbPos = scrollY - main.MainScreen.selectedRow;
        if (thumbPos <= 0) {
            thumbPos = 0;
        }
        // Bounces the cursor arrow between 0 and 3.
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
                GfxUtil.drawRegion(GameState.graphics, ShopMenu.menuImages[7], panelX + 13 + 5 + main.MainScreen.selectedCol * 22 + 12 + main.MainScreen.blinkPhase, panelY + 23 + main.MainScreen.selectedRow * 21 + 12 + main.MainScreen.blinkPhase, 12, 8, 0, 0);
                // Scroll bar taps and grid taps work as on the equipment screen, each one
                // restarting the description paging.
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
                // 1028 and 2304 move between rows, scrolling at the edges; 4112 and 8256 wrap the
                // column between 0 and 5.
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
                // The right soft key returns to the in-game menu list in play mode.
                if (isKeyHeld(65536)) {
                    main.MainScreen.hitZones = null;
                    main.MainScreen.slideHeight = (main.MainScreen.animTimer = 0);
                    reset();
                    main.MainScreen.gameMenuOpen = true;
                    GameState.gameMode = 7;
                    break;
                }
                // 确定键：对选中的物品打开 使用/出售/查看 菜单
                if ((isKeyHeld(16416) || isKeyHeld(32768)) && main.MainScreen.hitZones != null && selectedIndex < main.MainScreen.hitZones.length && HeroBag.idAt(main.MainScreen.hitZones[selectedIndex]) != -1) {
                    main.MainScreen.lastSpawnTick = 3;
                    break;
                }
                break;
            }
            case 3: {
                // Option rows 0, 2 and 3 offer use, sell and view; the return value is the
                // position in that list.
                final int drawListMenu = drawListMenu(ShopMenu.menuImages[15], ShopMenu.menuImages[14], ShopMenu.menuImages[11], 6, new int[] { 0, 2, 3 }, panelX + 13 + 5 + main.MainScreen.selectedCol * 22 + 12, panelY + 23 + main.MainScreen.selectedRow * 21 + 12 - 20);
                if (drawListMenu == 0) {
                    // A non-zero result from HeroBag.useItem shows the level notice, state 6.
                    if (HeroBag.useItem(main.MainScreen.hitZones[selectedIndex]) == 0) {
                        main.MainScreen.lastSpawnTick = 0;
                        main.MainScreen.hitZones = null;
                        break;
                    }
                    main.MainScreen.lastSpawnTick = 6;
                }
                else if (drawListMenu == 1) {
                    TextPager.resetPaging(false);
                    main.MainScreen.lastSpawnTick = 5;
                }
                else if (drawListMenu == 2) {
                    main.MainScreen.lastSpawnTick = 4;
                }
                else if (isKeyHeld(65536)) {
                    main.MainScreen.listCursor = 0;
                    main.MainScreen.listRowStep = 0;
                    main.MainScreen.lastSpawnTick = 0;
                }
                break;
            }
            case 4: {
                final int menuX = panelX + 13 + 5 + main.MainScreen.selectedCol * 22 + 12;
                final int menuY = panelY + 23 + main.MainScreen.selectedRow * 21 + 12;
                if (drawTipBox(GameState.graphics, main.MainScreen.hitZones[selectedIndex], menuX, menuY - 20, 8, 8)) {
                    main.MainScreen.listCursor = 0;
                    main.MainScreen.listRowStep = 0;
                    main.MainScreen.lastSpawnTick = 0;
                    TextPager.resetPaging(false);
                    break;
                }
                break;
            }
            case 5: {
                // Sell confirm. The price comes from ItemData for the item, and the list is
                // rebuilt after one is sold.
                switch (main.MainScreen.dialog.drawConfirmDialog("\u51fa\u552e\u53ef\u83b7\u5f97" + ItemData.getSellPrice(HeroBag.idAt(main.MainScreen.hitZones[selectedIndex])) + "\u4e2a\u91d1\u5e01", "\u662f", "\u5426")) {
                    case 1: {
                        HeroBag.sellOne(main.MainScreen.hitZones[selectedIndex], 1);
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
                GfxUtil.drawBox(GameState.graphics, panelX + fullWidth / 2 - 50, panelY + fullHeight / 2 - 20 - 20, 100, 40, 1778207, 14416364);
                GameState.graphics.setClip(panelX + fullWidth / 2 - 50, panelY + fullHeight / 2 - 30 - 20, 100, 60);
                GameState.graphics.setColor(0);
                GraphicsUtil.drawText(GameState.graphics, "\u7b49\u7ea7\u4e0d\u8db3", panelX + fullWidth / 2 + 2 + 1, panelY + fullHeight / 2 - GraphicsUtil.baseHeight() / 2 + 1 - 20, 17);
                GameState.graphics.setColor(16711680);
                GraphicsUtil.drawText(GameState.graphics, "\u7b49\u7ea7\u4e0d\u8db3", panelX + fullWidth / 2 + 2, panelY + fullHeight / 2 - GraphicsUtil.baseHeight() / 2 - 20, 17);
                // Fire or the right soft key closes the notice.
                if (isKeyHeld(81952)) {
                    main.MainScreen.lastSpawnTick = 0;
                    if (SaveManager.enabled) {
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
        // The first figure uses model 0 in its idle state, with automatic casting off.
        this.hero = new Hero();
        this.hero.reset();
        this.hero.initSimple((short)0);
        this.hero.actionSet.loadResources();
        this.hero.changeState(0, false);
        this.hero.autoCast = false;
        this.boss = new Hero();
        this.boss.reset();
        // The second figure uses model 19 when slot 0 is empty, otherwise the effect type of the
        // item in slot 0.
        if (!PlayerStats.hasEquip(0)) {
            this.boss.initSimple((short)19);
            this.boss.actionSet.loadResources();
        }
        else {
            this.boss.initSimple((byte)ItemData.getEffectType(PlayerStats.equipment[0][0]));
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
        // Grows 60 px of height and 50 px of width a frame; nothing else is drawn until both are
        // full.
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
        GfxUtil.drawImage(GameState.graphics, main.MainScreen.icons[4], (main.MainScreen.screenWidth - ShopMenu.menuImages[2].getWidth() >> 1) + ShopMenu.menuImages[2].getWidth() - 2, panelY - 20 + 5, 1);
        GfxUtil.drawRegion(GameState.graphics, ShopMenu.menuImages[1], main.MainScreen.screenWidth - ShopMenu.menuImages[1].getWidth() >> 1, panelY - 18 + (ShopMenu.menuImages[2].getHeight() - ShopMenu.menuImages[1].getHeight() / 6 >> 1) + 5, ShopMenu.menuImages[1].getWidth(), ShopMenu.menuImages[1].getHeight() / 8, 0, 85);
        // The equipment figure is drawn first at the same spot, then copies the base figure's
        // facing, velocity, state and frame index, so both play the same pose in step. The base
        // figure then advances a frame.
        this.boss.actionSet.draw(panelX + _width / 2, panelY + 75 - 6, this.boss.flags[0], this.boss.flags[1], this.boss.frame);
        this.boss.flags[0] = this.hero.flags[0];
        this.boss.flags[3] = this.hero.flags[3];
        this.boss.velX = this.hero.velX;
        this.boss.velY = this.hero.velY;
        this.boss.state = this.hero.state;
        this.boss.frameIndex = this.hero.frameIndex;
        this.boss.frame = this.boss.actionSet.getFrame(this.boss.state, this.boss.frameIndex);
        this.hero.actionSet.draw(panelX + _width / 2, panelY + 75 - 6, this.hero.flags[0], this.hero.flags[1], this.hero.frame);
        this.hero.advanceFrame(false);
        // Width of one cell in the digit sheet, which holds eleven cells: digits 0 to 9 and a
        // slash in cell 10.
        final int numberDy = ShopMenu.menuImages[3].getWidth() / 11;
        GameState.graphics.setClip(panelX + (-5 + 15), main.MainScreen.slideHeight - 70 - 15 + 34, main.MainScreen.animTimer - 20, 74 + 28);
        GraphicsUtil.drawBox(GameState.graphics, panelX + (-5 + 15), main.MainScreen.slideHeight - 70 - 15 + 34, main.MainScreen.animTimer - 20, 74 + 28, 8959156);
        GfxUtil.drawRegion(GameState.graphics, ShopMenu.menuImages[4], panelX + 13 + 3, panelY + 85 - 15, 22, 11, 0, 0);
        GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[3], PlayerStats.getLevel(0), panelX + 13 + 3 + 22 + 2, panelY + 85 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), 0);
        GfxUtil.drawRegion(GameState.graphics, ShopMenu.menuImages[4], panelX + 13 + 3, panelY + 85 + 14 - 15, 22, 11, 22, 0);
        GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[3], PlayerStats.getExp(0), panelX + 13 + 3 + 22 + 2, panelY + 85 + 14 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), 0);
        // Pairs are drawn as current value, slash, total. With HP 120 of 300, the slash goes after
        // three digit widths plus 1 px.
        GfxUtil.drawRegion(GameState.graphics, ShopMenu.menuImages[3], panelX + 13 + 3 + 22 + 2 + ShopMenu.digitCount(PlayerStats.getExp(0)) * numberDy + 1, panelY + 85 + 14 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), numberDy * 10, 0);
        GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[3], PlayerStats.getExpNeeded(), panelX + 13 + 3 + 22 + 2 + ShopMenu.digitCount(PlayerStats.getExp(0)) * numberDy + 1 + numberDy + 1, panelY + 85 + 14 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), 0);
        GfxUtil.drawRegion(GameState.graphics, ShopMenu.menuImages[4], panelX + 13 + 3, panelY + 85 + 28 - 15, 22, 11, 0, 11);
        GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[3], PlayerStats.getDefense(0), panelX + 13 + 3 + 22 + 2, panelY + 85 + 28 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), 0);
        GfxUtil.drawRegion(GameState.graphics, ShopMenu.menuImages[4], panelX + 13 + 3 + 70, panelY + 85 + 28 - 15, 22, 11, 22, 11);
        GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[3], PlayerStats.getSpeed(0), panelX + 13 + 3 + 70 + 22 + 2, panelY + 85 + 28 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), 0);
        GfxUtil.drawRegion(GameState.graphics, ShopMenu.menuImages[4], panelX + 13 + 3, panelY + 85 + 42 - 15, 22, 11, 0, 22);
        GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[3], PlayerStats.getEvasion(0), panelX + 13 + 3 + 22 + 2, panelY + 85 + 42 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), 0);
        GfxUtil.drawRegion(GameState.graphics, ShopMenu.menuImages[4], panelX + 13 + 3 + 70, panelY + 85 + 42 - 15, 22, 11, 22, 22);
        GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[3], PlayerStats.getCritRate(0), panelX + 13 + 3 + 70 + 22 + 2, panelY + 85 + 42 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), 0);
        GfxUtil.drawRegion(GameState.graphics, ShopMenu.menuImages[4], panelX + 13 + 3, panelY + 85 + 56 - 15, 22, 11, 0, 33);
        GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[3], PlayerStats.getHp(0), panelX + 13 + 3 + 22 + 2, panelY + 85 + 56 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), 0);
        GfxUtil.drawRegion(GameState.graphics, ShopMenu.menuImages[3], panelX + 13 + 3 + 22 + 2 + ShopMenu.digitCount(PlayerStats.getHp(0)) * numberDy + 1, panelY + 85 + 56 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), numberDy * 10, 0);
        GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[3], PlayerStats.getMaxHp(0), panelX + 13 + 3 + 22 + 2 + ShopMenu.digitCount(PlayerStats.getHp(0)) * numberDy + 1 + numberDy + 1, panelY + 85 + 56 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), 0);
        GfxUtil.drawRegion(GameState.graphics, ShopMenu.menuImages[4], panelX + 13 + 3, panelY + 85 + 70 - 15, 22, 11, 22, 33);
        GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[3], PlayerStats.getSp(0), panelX + 13 + 3 + 22 + 2, panelY + 85 + 70 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), 0);
        GfxUtil.drawRegion(GameState.graphics, ShopMenu.menuImages[3], panelX + 13 + 3 + 22 + 2 + ShopMenu.digitCount(PlayerStats.getSp(0)) * numberDy + 1, panelY + 85 + 70 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), numberDy * 10, 0);
        GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[3], PlayerStats.getMaxSp(0), panelX + 13 + 3 + 22 + 2 + ShopMenu.digitCount(PlayerStats.getSp(0)) * numberDy + 1 + numberDy + 1, panelY + 85 + 70 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), 0);
        GfxUtil.drawRegion(GameState.graphics, ShopMenu.menuImages[4], panelX + 13 + 3, panelY + 85 + 84 - 15, 44, 11, 0, 44);
        GfxUtil.drawNumber(GameState.graphics, ShopMenu.menuImages[3], PlayerStats.getTotalPower(), panelX + 13 + 3 + 44 + 2, panelY + 85 + 84 + 3 - 15, numberDy, ShopMenu.menuImages[3].getHeight(), 0);
        GfxUtil.drawImage(GameState.graphics, main.MainScreen.menuImages[0], panelX - 5, panelY + main.MainScreen.slideHeight - main.MainScreen.menuImages[0].getHeight() - 20, 1);
        GraphicsUtil.drawBox(GameState.graphics, panelX + (-10 - 4 + (13 - 4)) + main.MainScreen.menuImages[0].getWidth(), panelY + main.MainScreen.slideHeight - main.MainScreen.menuImages[0].getHeight() + 2 - 20, 80, 19, 484796);
        GraphicsUtil.drawBox(GameState.graphics, panelX + (-10 - 4 + (13 - 4)) + (main.MainScreen.menuImages[0].getWidth() + 1), panelY + main.MainScreen.slideHeight - main.MainScreen.menuImages[0].getHeight() + 2 + 2 - 20, 78, 9, 8959156);
        GraphicsUtil.drawBox(GameState.graphics, panelX + (-10 - 4 + (13 - 4)) + (main.MainScreen.menuImages[0].getWidth() + 1), panelY + main.MainScreen.slideHeight - main.MainScreen.menuImages[0].getHeight() + 2 + 2 + 9 - 20, 78, 6, 9077924);
        GfxUtil.drawImage(GameState.graphics, main.MainScreen.menuImages[0], panelX + (-10 - 4 + (13 - 4)) + main.MainScreen.menuImages[0].getWidth() + 80, panelY + main.MainScreen.slideHeight - main.MainScreen.menuImages[0].getHeight() - 20);
        TextPager.drawOutlinedText(GameState.graphics, (GameState.platform == 2) ? "\u79ef\u5206" : "", panelX + (-10 - 4 + (13 - 4)) + (main.MainScreen.menuImages[0].getWidth() - (GraphicsUtil.glyphWidth() << 1) >> 1), panelY + main.MainScreen.slideHeight - main.MainScreen.menuImages[0].getHeight() + (main.MainScreen.menuImages[0].getHeight() - GraphicsUtil.baseHeight() >> 1) - 20, 16777215, 0, 0);
        TextPager.drawOutlinedText(GameState.graphics, "\u8fd4\u56de", panelX + (-10 - 4 + (13 - 4)) + main.MainScreen.menuImages[0].getWidth() + 80 + (main.MainScreen.menuImages[0].getWidth() - (GraphicsUtil.glyphWidth() << 1) >> 1), panelY + main.MainScreen.slideHeight - main.MainScreen.menuImages[0].getHeight() + (main.MainScreen.menuImages[0].getHeight() - GraphicsUtil.baseHeight() >> 1) - 20, 16777215, 0, 0);
        final String text = "\u91d1\u5e01:" + HeroBag.getGold();
        TextPager.drawOutlinedText(GameState.graphics, text, panelX + (-10 - 4 + (13 - 4)) + main.MainScreen.menuImages[0].getWidth() + 40, panelY + main.MainScreen.slideHeight - main.MainScreen.menuImages[0].getHeight() + 2 - 20, 16777165, 0, 17);
        // The right soft key returns to the menu list; the left soft key starts the score screen.
        if (isKeyHeld(65536)) {
            this.hero = null;
            this.boss = null;
            reset();
            main.MainScreen.slideHeight = (main.MainScreen.animTimer = 0);
            main.MainScreen.gameMenuOpen = true;
            GameState.gameMode = 7;
        }
        else if (isKeyHeld(32768)) {
            ScoreScreen.start();
        }
    }


    /**
     * Task list: three visible rows starting at cursorPos, with the row at cursorPos + panelCursor
     * highlighted. Below them, the highlighted task's text, progress and reward are shown and
     * paged automatically.
     */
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
        GfxUtil.drawImage(graphics, icons[4], (screenWidth - ShopMenu.menuImages[3].getWidth() >> 1) + ShopMenu.menuImages[3].getWidth() - 2, y - 20 + 5, 1);

        GfxUtil.drawRegion(graphics, ShopMenu.menuImages[1], (screenWidth - ShopMenu.menuImages[1].getWidth() >> 1), y - 18 + (ShopMenu.menuImages[3].getHeight() - ShopMenu.menuImages[1].getHeight() / 6 >> 1) + 5, ShopMenu.menuImages[1].getWidth(), ShopMenu.menuImages[1].getHeight() / 8, 0, 51);
        GraphicsUtil.drawBox(graphics, x + 16, y + 16, panelWidth - 32, panelHeight - 128, 8959156);
        for(int row = 0 + cursorPos; row < 3 + cursorPos; ++row) {
            // Each row's y is measured from the first visible row, 26 px per row.
            GraphicsUtil.drawBox(graphics, x + 16 + 20 + 2, y + 16 + 3 + row * 26 - cursorPos * 26, panelWidth - 32 - 45, 20, cursorPos + panelCursor == row?131338:9077924);
            if(row < GameContext.getActiveCount()) {
                GraphicsUtil.drawOutlinedString(graphics, GameContext.getTaskTitle(GameContext.getTaskId(GameContext.getActiveTaskIndex(row))) + (GameContext.isTaskComplete((byte)GameContext.getActiveTaskIndex(row))?"<完成>":""), x + 16 + 20 + 2 + 3, y + 16 + 3 + row * 26 - cursorPos * 26 + 3, '\uffff', 0, 0);
            } else {
                GraphicsUtil.drawOutlinedString(graphics, "无任务", x + 16 + 20 + 2 + 3, y + 16 + 3 + row * 26 - cursorPos * 26 + 3, 16711680, 0, 0);
            }
        }

        PanelRenderer.drawPanel(graphics, ShopMenu.menuImages[2], x + 12, y + 16 + panelHeight - 128, panelWidth - 24, panelHeight - 16 - (panelHeight - 128) - 30);
        if(cursorPos + panelCursor < GameContext.getActiveCount()) {
            TextPager.drawPagedLine(graphics, GameContext.getTaskText(GameContext.getTaskId(GameContext.getActiveTaskIndex(cursorPos + panelCursor))) + GameContext.buildProgressText(GameContext.getActiveTaskIndex(cursorPos + panelCursor)) + GameContext.buildRewardText(GameContext.getTaskId(GameContext.getActiveTaskIndex(cursorPos + panelCursor))), 16777215, x + 12 + 15, y + 16 + panelHeight - 128 + 10, panelWidth - 24 - 30, panelHeight - 16 - (panelHeight - 128) - 20 - 10 - 20);
            if(!TextPager.isSinglePage() && TextPager.allLinesShown() && PanelRenderer.isTimerDue(13) && !TextPager.nextPage()) {
                TextPager.resetPaging(false);
            }
        }

        GfxUtil.drawImage(graphics, menuImages[0], x - 5, y + panelHeight - menuImages[0].getHeight() - 15, 1);
        GraphicsUtil.drawBox(graphics, x - 5 + menuImages[0].getWidth(), y + panelHeight - menuImages[0].getHeight() + 2 - 15, 80, 19, 484796);
        GraphicsUtil.drawBox(graphics, x - 5 + menuImages[0].getWidth() + 1, y + panelHeight - menuImages[0].getHeight() + 2 + 2 - 15, 78, 9, 8959156);
        GraphicsUtil.drawBox(graphics, x - 5 + menuImages[0].getWidth() + 1, y + panelHeight - menuImages[0].getHeight() + 2 + 2 + 9 - 15, 78, 6, 9077924);
        GfxUtil.drawImage(graphics, menuImages[0], x - 5 + menuImages[0].getWidth() + 80, y + panelHeight - menuImages[0].getHeight() - 15);
        TextPager.drawOutlinedText(graphics, "确定", x - 5 + (menuImages[0].getWidth() - (GraphicsUtil.glyphWidth() << 1) >> 1), y + panelHeight - menuImages[0].getHeight() + (menuImages[0].getHeight() - GraphicsUtil.baseHeight() >> 1) - 15, 16777215, 0, 0);
        TextPager.drawOutlinedText(graphics, "返回", x - 5 + menuImages[0].getWidth() + 80 + (menuImages[0].getWidth() - (GraphicsUtil.glyphWidth() << 1) >> 1), y + panelHeight - menuImages[0].getHeight() + (menuImages[0].getHeight() - GraphicsUtil.baseHeight() >> 1) - 15, 16777215, 0, 0);
        String goldText = "金币:" + HeroBag.getGold();
        TextPager.drawOutlinedText(graphics, goldText, x - 5 + menuImages[0].getWidth() + 40, y + panelHeight - menuImages[0].getHeight() + 2 - 15, 16777165, 0, 17);
        // A tap on a row selects it and restarts the text paging.
        for(int row = 0 + cursorPos; row < 3 + cursorPos; ++row) {
            if(TouchControls.isPendingAt(x + 16 + 20 + 2, y + 16 + 3 + row * 26 - cursorPos * 26, panelWidth - 32 - 45, 20)) {
                if(panelCursor != row - cursorPos) {
                    panelCursor = row - cursorPos;
                    TextPager.resetPaging(false);
                }
                break;
            }
        }

        if(isKeyHeld(65536)) {
            reset();
            gameMode = 7;
            gameMenuOpen = true;
        } else if(isKeyHeld(1028)) {
            --panelCursor;
            if(panelCursor < 0) {
                panelCursor = 0;
                --cursorPos;
                if(cursorPos <= 0) {
                    cursorPos = 0;
                }
            }

            TextPager.resetPaging(false);
        } else if(isKeyHeld(2304)) {
            ++panelCursor;
            if(panelCursor >= 3) {
                panelCursor = 2;
                ++cursorPos;
                if(cursorPos >= GameContext.getActiveCount() - 3) {
                    cursorPos = GameContext.getActiveCount() - 3;
                }

                if(cursorPos < 0) {
                    cursorPos = 0;
                }
            }

            TextPager.resetPaging(false);
        }

    }

    /**
     * Settings panel with seven possible entries, filtered by platform and flags. The cursor stays
     * in full-list terms and is converted to a position among the visible entries for drawing.
     */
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
        labels[4] = musicOn?"声音：开":"声音：关";
        // Entries 1, 4, 5 and 6 are visible by default, and entry 3 never is.
        boolean[] defaults = new boolean[7];
        defaults[1] = true;
        defaults[4] = true;
        defaults[5] = true;
        defaults[6] = true;
        boolean[] visible = defaults;
        // Entry 2 is hidden on every platform, and a cursor resting on one of the first entries is
        // moved to entry 1.
        switch(platform) {
        case 2:
            visible[2] = false;
            if(panelCursor == 0 || panelCursor == 1) {
                panelCursor = 1;
            }
            break;
        default:
            if(panelCursor == 0 || panelCursor == 1 || panelCursor == 2) {
                panelCursor = 1;
            }

            visible[2] = false;
        }

        if(!ScoreScreen.enabled) {
            visible[2] = false;
        }

        if(!needsRedraw) {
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
        int visibleSelection = panelCursor;

        // Hidden entries before the cursor are subtracted: with entries 0, 2 and 3 hidden, cursor
        // 4 is visible position 1.
        for(i = 0; i < panelCursor; ++i) {
            if(!visible[i]) {
                --visibleSelection;
            }
        }

        if(itemBarWidths == null) {
            itemBarWidths = new int[shownLabels.length];

            for(i = 0; i < itemBarWidths.length; ++i) {
                itemBarWidths[i] = 120;
            }
        }

        int rowHeight = GraphicsUtil.baseHeight() + 8;

        // The selected bar widens 5 px a frame up to width - 40, and the others narrow down to
        // width - 60.
        for(i = 0; i < shownLabels.length; ++i) {
            if(visibleSelection == i) {
                if(itemBarWidths[i] < width - 40) {
                    itemBarWidths[i] += 5;
                }
            } else if(itemBarWidths[i] > width - 60) {
                itemBarWidths[i] -= 5;
            }

            if(rowHeight < 30) {
                rowHeight = 30;
            }

            // Rows are spread evenly: with a 208 px panel and four entries, each row is 208 / 6 =
            // 34 px below the previous one.
            PanelRenderer.drawBar(graphics, visibleSelection == i?ShopMenu.menuImages[2]:ShopMenu.menuImages[3], x + (width - itemBarWidths[i]) / 2, y + height / (shownLabels.length + 2) * (i + 1), itemBarWidths[i]);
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

        // A tap selects an entry, and a second tap on it activates it, just like the fire key
        // below.
        for(i = 0; i < targetCount; ++i) {
            if(TouchControls.isPendingAt(x + (width - 120) / 2, y + height / (shownLabels.length + 2) * (i + 1), 120, rowHeight)) {
                if(panelCursor == targets[i]) {
                    communityOpen = false;
                    switch(panelCursor) {
                    case 0:
                        ShopFlow.setMenuOpen(true);
                        break;
                    case 1:
                        itemBarWidths = null;
                        closePanel();
                        reset();
                        gameMode = 7;
                        gameMenuOpen = false;
                        stage = 0;
                        handleSoftKey(1);
                        break;
                    case 2:
                        communityOpen = true;
                        scoreScreen.openCommunity();
                        break;
                    case 3:
                        ScoreScreen.start();
                        break;
                    case 4:
                        musicOn = !musicOn;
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
                    panelCursor = targets[i];
                }
            }
        }

        // The 1028 and 2304 masks move through the entries, skipping hidden ones and wrapping
        // around.
        if(isLeftKeyPressed(true)) {
            --panelCursor;
            if(panelCursor < 0) {
                panelCursor = labels.length - 1;
            }

            while(!visible[panelCursor]) {
                --panelCursor;
                if(panelCursor < 0) {
                    panelCursor = labels.length - 1;
                }
            }
        }

        if(isRightKeyPressed(true)) {
            ++panelCursor;
            if(panelCursor > labels.length - 1) {
                panelCursor = 0;
            }

            while(!visible[panelCursor]) {
                ++panelCursor;
                if(panelCursor > labels.length - 1) {
                    panelCursor = 0;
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

        // Entry actions: 0 opens the shop menu, 1 resumes play with the stage music, 2 opens the
        // community, 3 the score screen, 4 toggles sound, 5 shows the help page, 6 the
        // return-to-menu confirm.
        if(isKeyHeld(49184)) {
            communityOpen = false;
            switch(panelCursor) {
            case 0:
                ShopFlow.setMenuOpen(true);
                break;
            case 1:
                itemBarWidths = null;
                closePanel();
                reset();
                gameMode = 7;
                gameMenuOpen = false;
                stage = 0;
                handleSoftKey(1);
                break;
            case 2:
                communityOpen = true;
                scoreScreen.openCommunity();
                break;
            case 3:
                ScoreScreen.start();
                break;
            case 4:
                musicOn = !musicOn;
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
            panelCursor = 0;
            reset();
            gameMode = 7;
            dialogState = 0;
            slideHeight = 0;
            animTimer = 0;
            gameMenuOpen = true;
        }

        TextPager.drawFooter(graphics, "确定", "返回");
    }

    // each spark takes four ints: state, edge, x offset, y offset
    private static void drawSparkBorder(Graphics g, int x, int y, int width, int height, int step, int color) {
        // Each active spark moves 1 px per call along its edge of the 18 px box: edge 0 up the
        // left side, 3 right along the top, 1 down the right side, 2 left along the bottom. It is
        // drawn as a 3 px line.
        g.setColor(color);
        g.setClip(x, y, 18, 18);

        for(int spark = 0; spark < elementWeights.length / 4; ++spark) {
            if(elementWeights[spark << 2] < 2) {
                int other;
                switch(elementWeights[(spark << 2) + 1]) {
                case 0:
                    ++elementWeights[(spark << 2) + 3];
                    // After passing 17 px, a leading spark (state 0) wakes the first idle spark on
                    // the next edge of the loop, then trails as state 1; at 20 px it goes idle
                    // itself. These wake-ups keep sparks running around the border.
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

    /**
     * Returns 2 when the first value is larger, 0 when it is smaller and 1 when they are equal;
     * the result serves as the arrow frame.
     */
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

    /**
     * Character count of the decimal text, including a minus sign.
     */
    private static int digitCount(int value) {
        String text = new StringBuffer().append(value).toString();
        return text.length();
    }

    /**
     * Frames are 7 by 6 cells stacked vertically.
     */
    private static void drawIconFrame(Image image, int frame, int x, int y) {
        GfxUtil.drawRegion(graphics, image, x, y, 7, 6, 0, frame * 6);
    }

    /**
     * Item tip for a bag entry: measured once per opening by drawing into an empty clip, capped
     * near half the screen, and flipped left or up when it would leave the screen.
     */
    private static boolean drawTipBox(Graphics g, int bagIndex, int sx, int sy, int maxW, int maxH) {
        short itemId = HeroBag.idAt(bagIndex);
        short itemKind = HeroBag.attributeSlotAt(bagIndex);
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

	/**
	 * chosenDifficulty comes from the difficulty dialog; scrollX and combo are the current width
	 * and height of the growing tip box.
	 */
	private static int chosenDifficulty;
	private static int scrollX;
	private static int combo;

	/**
	 * Grows the tip box 90 px wider and 110 px taller per frame from the corner fixed by anchor,
	 * draws the description scrolled by anchorY with a red thumb, and returns true once the tip is
	 * closed.
	 */
	private static boolean updateScrollPanel(Graphics g, int slot, int x, int y, int width, int height, int anchor)
	{
		short itemId = HeroBag.idAt(slot);
		short itemKind = HeroBag.attributeSlotAt(slot);
		int left = x;
		int top = y;

		// the panel grows a step per frame until it reaches its full size
		if (scrollX < width)
		{
			scrollX += 90;
			if (scrollX > width)
			{
				scrollX = width;
			}
		}

		if (combo < height)
		{
			combo += 110;
			if (combo > height)
			{
				combo = height;
			}
		}

		// Anchor 1 keeps the right edge fixed, 2 the bottom edge, 3 both, and 0 the top-left
		// corner.
		switch (anchor)
		{
		case 0:
			left = x;
			top = y;
			break;
		case 1:
			left = x + width - scrollX;
			top = y;
			break;
		case 2:
			left = x;
			top = y + height - combo;
			break;
		case 3:
			left = x + width - scrollX;
			top = y + height - combo;
			break;
		default:
			break;
		}

		g.setClip(left, top, scrollX, combo);
		g.setColor(11316396);
		g.fillRect(left, top, scrollX, combo);
		g.setColor(0);
		g.fillRect(left + 1, top + 1, scrollX - 2, combo - 2);
		g.setClip(left + 5, top + 5, scrollX - 12, combo - 10);

		int[] textInfo = TextPager.drawPagedLine(g, ItemData.describeItem(itemId, 1, true, true, itemKind, slot), 16777215, left + 5, top + 5 - anchorY, width - 12, -1);

		TextPager.showAllLines();

		// scroll bar thumb, hidden when the text fits
		int viewHeight = combo - 10;
		int textHeight = textInfo[2];
		// Thumb height is the view height squared over the text height: a 90 px view of 270 px of
		// text gives 30 px, placed at anchorY * 90 / 270 from the top. Text that fits hides the
		// thumb.
		int thumbHeight = viewHeight * viewHeight / textHeight;
		if (viewHeight >= textHeight)
		{
			thumbHeight = 0;
		}
		int thumbTop = anchorY * viewHeight / textHeight;
		g.setColor(16711680);
		g.setClip(left + scrollX - 3, top + 5 + thumbTop, 1, thumbHeight);
		g.fillRect(left + scrollX - 3, top + 5 + thumbTop, 1, thumbHeight);

		int barTop = anchorY * (combo - 10) / textInfo[2];
		int barHeight = (combo - 10) * (combo - 10) / textInfo[2];

		// Touching the thumb itself does nothing. A tap or key above it scrolls up 20 px; below
		// it, down 20 px but not past the end.
		if (!TouchControls.isPendingAt(left + scrollX - 3 - 10, top + 5 + barTop, 20, barHeight))
		{
			if ((isKeyHeld(1028)) || (TouchControls.isPendingAt(left + scrollX - 3 - 20, top + 5, 40, barTop)))
			{
				anchorY -= 20;
				if (anchorY < 0)
				{
					anchorY = 0;
				}
			}
			else if ((isKeyHeld(2304)) || (TouchControls.isPendingAt(left + scrollX - 3 - 20, top + 5 + barTop + barHeight, 40, combo - 10 - (barHeight + barTop))))
			{
				// Scrolling down only applies when the text is taller than the box, and it stops
				// where the last line meets the bottom.
				if (textInfo[2] > height - 10)
				{
					anchorY += 20;
					if (anchorY > textInfo[2] - (height - 10))
					{
						anchorY = textInfo[2] - (height - 10);
					}
				}
			}
			else if ((isKeyHeld(16416)) || (isKeyHeld(65536)) || (TouchControls.isPendingAt(left, top, scrollX - 40, combo)))
			{
				// Fire, the right soft key or a tap away from the 40 px scroll strip closes the
				// tip and resets all shared tip state for the next one.
				anchorY = 0;
				combo = 0;
				scrollX = 0;
				boxHeight = 0;
				boxWidth = 0;
				boxReady = false;
				TextPager.resetPaging(false);

				return true;
			}
		}

		return false;
	}

	/**
	 * Pop-up icon list beside a grid cell. It returns the chosen row position, or -1 while
	 * undecided. Rows unfold 10 px a frame, and the box moves left or up when it would leave the
	 * screen.
	 */
	private static int drawListMenu(Image selectedImage, Image normalImage, Image iconImage, int mode, int[] icons, int x, int y)
	{
		if (x + iconImage.getWidth() + 20 > screenWidth)
		{
			x -= iconImage.getWidth() + 20;
		}
		if (y + icons.length * selectedImage.getHeight() / 6 > screenHeight)
		{
			y -= icons.length * selectedImage.getHeight() / 6;
		}

		if (listRowStep < selectedImage.getHeight())
		{
			listRowStep += 10;
			if (listRowStep > selectedImage.getHeight())
			{
				listRowStep = selectedImage.getHeight();
			}
		}

		for (int i = 0; i < icons.length; i++)
		{
			Image rowImage = i == listCursor ? selectedImage : normalImage;
			int rowY = y + i * listRowStep;
			int rowWidth = iconImage.getWidth() + 20;

			// middle pieces of the row frame, then its left and right ends
			for (int part = 0; part < rowWidth / (rowImage.getWidth() / 3) - 2 + 1; part++)
			{
				graphics.setClip(x + rowImage.getWidth() / 3 + part * rowImage.getWidth() / 3, rowY, rowImage.getWidth() / 3, rowImage.getHeight());
				graphics.drawImage(rowImage, x + rowImage.getWidth() / 3 - rowImage.getWidth() / 3 + part * rowImage.getWidth() / 3, rowY, 0);
			}

			graphics.setClip(x, rowY, rowImage.getWidth() / 3, rowImage.getHeight());
			graphics.drawImage(rowImage, x, rowY, 0);

			graphics.setClip(x + rowWidth - rowImage.getWidth() / 3, rowY, rowImage.getWidth() / 3, rowImage.getHeight());
			graphics.drawImage(rowImage, x + rowWidth - rowImage.getWidth() / 3 - (rowImage.getWidth() / 3 << 1), rowY, 0);

			// Each row of the icon sheet is one sixth of its height, and icons[i] picks the row.
			GfxUtil.drawRegion(graphics, iconImage, x + 10, y + 6 + i * listRowStep, iconImage.getWidth(), iconImage.getHeight() / 6, 0, icons[i] * iconImage.getHeight() / 6);
		}

		for (int i = 0; i < icons.length; i++)
		{
			if (TouchControls.isPendingAt(x, y + i * listRowStep, iconImage.getWidth() + 20, selectedImage.getHeight()))
			{
				// a second tap on the selected row picks it
				if (listCursor == i)
				{
					int selected = listCursor;
					listCursor = 0;
					listRowStep = 0;
					return selected;
				}

				listCursor = i;
				TextPager.resetPaging(false);

				break;
			}
		}

		// Keys 1028 and 2304 move the cursor with wrap-around; fire or the left soft key returns
		// it and resets the list for its next use.
		if (isKeyHeld(1028))
		{
			listCursor -= 1;
			if (listCursor < 0)
			{
				listCursor = (icons.length - 1);
			}
		}
		else if (isKeyHeld(2304))
		{
			listCursor += 1;
			if (listCursor >= icons.length)
			{
				listCursor = 0;
			}
		}
		else if (isKeyHeld(49184))
		{
			int selected = listCursor;
			listCursor = 0;
			listRowStep = 0;
			return selected;
		}

		return -1;
	}

	/**
	 * A 5 by 63 px track. The thumb is 61 / (items - 2) px tall, at least 1, and is offset by
	 * index - firstIndex rows, which is the scroll row.
	 */
	private static void drawScrollBar(Graphics g, int x, int y, int height, int itemCount, int visibleCount, int firstIndex, int index)
	{
		g.setClip(x, y, 5, 63);
		g.setColor(2296579);
		g.fillRect(x, y, 5, 63);

		g.setColor(7088903);
		g.fillRect(x + 1, y + 1, 3, 61);

		int thumbHeight = 61 / (itemCount - 3 <= 0 ? 1 : itemCount - 3 + 1) >= 1 ? 61 / (itemCount - 3 <= 0 ? 1 : itemCount - 3 + 1) : 1;
		int offset = (index - firstIndex <= 0) ? 0 : index - firstIndex;

		g.setColor(1863255);
		g.setClip(x + 1, y + offset * thumbHeight + 1, 3, thumbHeight);
		g.fillRect(x + 1, y + offset * thumbHeight + 1, 3, thumbHeight);

		g.setColor(3990501);
		g.setClip(x + 2, y + offset * thumbHeight + 1 + 1, 1, thumbHeight - 2);
		g.fillRect(x + 2, y + offset * thumbHeight + 1 + 1, 1, thumbHeight - 2);
	}

	/**
	 * Makes the next animated list rebuild its bar widths.
	 */
	public static void clearCache()
	{
		itemBarWidths = null;
	}

	/**
	 * Loads the row-6 images of both tables once and returns true.
	 */
	private boolean loadMenuImages(int index)
	{
		if (enemyImages == null)
		{
			enemyImages = new Image[skillTable[6].length + itemTable.length];

			for (int i = 0; i < skillTable[6].length; i++)
			{
				if (skillTable[6][i] < 0) {
					continue;
				}
				enemyImages[i] = ResourceLoader.loadImage(new StringBuffer("/UI/GameMenuUI/ui").append(skillTable[6][i]).append(".png").toString());
			}

			for (int i = 0; i < itemTable[6].length; i++)
			{
				if (itemTable[6][i] < 0)
				{
					continue;
				}
				enemyImages[i + skillTable[6].length] = ResourceLoader.loadImage(new StringBuffer("/UI/GameUI/ui").append(itemTable[6][i]).append(".png").toString());
			}

			return true;
		}
		return true;
	}

	/**
	 * Save slot screen: three slots spaced a quarter of the screen apart, each 10 px shorter than
	 * that (80 px on a 360 px screen). A filled slot lists level, power and save time, as many
	 * lines as fit.
	 */
	private void drawSaveSlotMenu()
	{
		GfxUtil.clearScreen(graphics, 0);

		drawSplash();

		TextPager.drawFooter(graphics, "确定", "返回");

		int slotHeight = screenHeight / 4 - 10;

		for (int slot = 0; slot < 3; slot++)
		{
			// Minutes below 10 get a leading zero, so 9 h 5 min reads 9:05.
			String[] info = { new StringBuffer(String.valueOf(SaveManager.slotLevel[slot][0])).append("级").toString(), new StringBuffer("战斗评分").append(SaveManager.slotPower[slot]).toString(), new StringBuffer(String.valueOf(SaveManager.saveHour[slot])).append(":").append(SaveManager.saveMinute[slot] < 10 ? "0" : "").append(SaveManager.saveMinute[slot]).toString() };

			graphics.setColor(0);

			if (slot != currentSlot)
			{
				// The cursor slot gets a half-transparent white fill, the others half-transparent
				// black.
				GfxUtil.fillAlphaRect(graphics, screenWidth - 176 >> 1, screenHeight / 4 / 2 + slot * screenHeight / 4, 176, slotHeight, 2130706432);
			}
			else {
				GfxUtil.fillAlphaRect(graphics, screenWidth - 176 >> 1, screenHeight / 4 / 2 + slot * screenHeight / 4, 176, slotHeight, 2147483647);
			}

			String[] classNames = { "圣力驱魔使", "灵能除妖师", "风暴阴阳师" };

			if (currentSlot == slot)
			{
				graphics.setColor(16777215);
				graphics.drawRect(screenWidth - 176 >> 1, screenHeight / 4 / 2 + slot * screenHeight / 4, 176, slotHeight);

				if (SaveManager.slotSaved[slot])
				{
					for (int line = 0; line < info.length; line++)
					{
						if (slotHeight > 2 + GraphicsUtil.lineHeight() * (line + 1))
						{
							TextPager.drawOutlinedText(graphics, info[line], (screenWidth - 176 >> 1) + 2, screenHeight / 4 / 2 + 2 + slot * screenHeight / 4 + GraphicsUtil.lineHeight() * line, 0, 12369084, 20);
						}
					}
					continue;
				}

				TextPager.drawOutlinedText(graphics, "无存档记录", -1, screenHeight / 4 / 2 + (slotHeight - GraphicsUtil.lineHeight() >> 1) + slot * screenHeight / 4, 0, 12369084, 20);
			}
			else
			{
				graphics.setColor(0);
				graphics.drawRect(screenWidth - 176 >> 1, screenHeight / 4 / 2 + slot * screenHeight / 4, 176, slotHeight);

				if (SaveManager.slotSaved[slot])
				{
					for (int line = 0; line < info.length; line++)
					{
						if (slotHeight > 2 + GraphicsUtil.lineHeight() * (line + 1))
						{
							TextPager.drawOutlinedText(graphics, info[line], (screenWidth - 176 >> 1) + 2, screenHeight / 4 / 2 + 2 + slot * screenHeight / 4 + GraphicsUtil.lineHeight() * line, 15597476, 7553536, 20);
						}
					}
					continue;
				}

				TextPager.drawOutlinedText(graphics, "无存档记录", -1, screenHeight / 4 / 2 + (slotHeight - GraphicsUtil.lineHeight() >> 1) + slot * screenHeight / 4, 15597476, 7553536, 20);
			}
		}

		TextPager.drawFooter(graphics, "确定", "返回");
		int choice;
		switch (slotDialog)
		{
		case 0:
			// Taps and keys open a dialog for the slot. From the main menu, a filled slot offers
			// load or delete and an empty one a new game. During play, a filled slot offers save
			// or load and an empty one a save.
			for (int slot = 0; slot < 3; slot++)
			{
				if (!TouchControls.isPendingAt(screenWidth - 176 >> 1, screenHeight / 4 / 2 + slot * screenHeight / 4, 176, slotHeight)) {
					continue;
				}
				if (currentSlot != slot)
				{
					currentSlot = slot;
				}
				else {
					if (SaveManager.slotSaved[currentSlot])
					{
						TextPager.resetPaging(false);
						if (hasSaveData)
						{
							slotDialog = 5;
						}
						else
						{
							slotDialog = 1;
						}
					}
					else if (hasSaveData)
					{
						slotDialog = 6;
					}
					else {
						slotDialog = 7;
					}
				}

				break;
			}

			if (isKeyHeld(49184))
			{
				if (SaveManager.slotSaved[currentSlot])
				{
					TextPager.resetPaging(false);
					if (hasSaveData) {
						slotDialog = 5;
					}
					else
					{
						slotDialog = 1;
					}
				}
				else if (hasSaveData)
				{
					slotDialog = 6;
				}
				else
				{
					slotDialog = 7;
				}
			}
			else if (isKeyHeld(65536))
			{
				// The right soft key on the main-menu route returns to mode 5; the other routes
				// reset dialogState to the in-game menu list.
				if (gameMode == 18)
				{
					if (hasSaveData)
						gameMode = 5;
					else {
						releaseSplashImages();
						TextPager.resetPaging(false);
						dialogState = 0;
					}
				}
				else {
					dialogState = 0;
				}
				hasSaveData = false;
			}

			// 5140 and 10560 move the cursor over the three slots with wrap-around.
			if (isKeyHeld(5140))
			{
				currentSlot -= 1;
				if (currentSlot < 0)
				{
					currentSlot = 2;
				}
			}
			else if (isKeyHeld(10560))
			{
				currentSlot += 1;
				if (currentSlot > 2)
				{
					currentSlot = 0;
				}
			}

			break;
		case 1:
			// drawChoiceDialog returns 1 for its first label and 2 for its second.
			if ((choice = this.dialog.drawChoiceDialog("存储", "读取")) == 2)
			{
				TextPager.resetPaging(false);
				slotDialog = 2;
			}
			else if (choice == 1)
			{
				TextPager.resetPaging(false);
				slotDialog = 4;
			}

			if (isKeyHeld(65536))
			{
				TextPager.resetPaging(false);
				slotDialog = 0;
			}

			break;
		case 2:
			// Loading releases the current game state first, then restores the slot and reloads
			// through mode 2.
			if ((choice = this.dialog.drawConfirmDialog("读取此存档记录？", "确定", "取消")) == 1)
			{
				if (gameMode == 17)
				{
					dialogState = 0;
				}

				releaseGame(false);

				SaveManager.restoreSlot(currentSlot);

				TextPager.resetPaging(false);
				gameMode = 2;
				slotDialog = 0;
				hasSaveData = false;
			}
			else if (choice == 2)
			{
				slotDialog = 0;
				TextPager.resetPaging(false);
			}

			if (isKeyHeld(65536))
			{
				TextPager.resetPaging(false);
				slotDialog = 0;
			}

			break;
		case 3:
			if ((choice = this.dialog.drawConfirmDialog("删除此存档记录？", "确定", "取消")) == 1)
			{
				try
				{
					// Each slot is its own record store, named rmsName plus the slot number. A
					// failed delete is ignored, and the slot is marked empty anyway.
					RecordStore.deleteRecordStore(new StringBuffer(String.valueOf(SaveManager.rmsName)).append(currentSlot).toString());
				}
				catch (RecordStoreException ignored)
				{
				}

				SaveManager.slotSaved[currentSlot] = false;

				TextPager.resetPaging(false);
				slotDialog = 0;
			}
			else if (choice == 2)
			{
				slotDialog = 0;
				TextPager.resetPaging(false);
			}

			if (isKeyHeld(65536))
			{
				TextPager.resetPaging(false);
				slotDialog = 0;
			}

			break;
		case 4:
			if ((choice = this.dialog.drawConfirmDialog("覆盖此存档记录？", "确定", "取消")) == 1)
			{
				TextPager.resetPaging(false);

				SaveManager.saveSlot(currentSlot);

				slotDialog = 0;
			}
			else if (choice == 2)
			{
				slotDialog = 0;
				TextPager.resetPaging(false);
			}

			if (isKeyHeld(65536))
			{
				TextPager.resetPaging(false);
				slotDialog = 0;
			}

			break;
		case 5:
			if ((choice = this.dialog.drawChoiceDialog("读取", "删除")) == 1)
			{
				TextPager.resetPaging(false);
				slotDialog = 2;
			}
			else if (choice == 2)
			{
				TextPager.resetPaging(false);
				slotDialog = 3;
			}

			if (isKeyHeld(65536))
			{
				TextPager.resetPaging(false);
				slotDialog = 0;
			}

			break;
		case 6:
			if ((choice = this.dialog.drawConfirmDialog("开始新的游戏？", "确定", "取消")) == 1)
			{
				TextPager.resetPaging(true);

				startNewGame();

				GfxUtil.reset();
			}
			else if (choice == 2)
			{
				slotDialog = 0;
				TextPager.resetPaging(false);
			}

			if (isKeyHeld(65536))
			{
				TextPager.resetPaging(false);
				slotDialog = 0;
			}

			break;
		case 7:
			if ((choice = this.dialog.drawConfirmDialog("保存游戏记录？", "确定", "取消")) == 1)
			{
				TextPager.resetPaging(false);

				SaveManager.saveSlot(currentSlot);

				slotDialog = 0;
			}
			else if (choice == 2)
			{
				slotDialog = 0;
				TextPager.resetPaging(false);
			}

			if (isKeyHeld(65536))
			{
				TextPager.resetPaging(false);
				slotDialog = 0;
			}

			break;
		case 8:
			// The chosen option number minus one is the difficulty: option 2 stores 1.
			if ((choice = this.dialog.drawOptionsDialog("难度选择", "普通", "地狱", "天尊", unlockedDifficulty)) == 1)
			{
				chosenDifficulty = (choice - 1);

				startNewGame();
			}
			else if (choice == 2)
			{
				chosenDifficulty = (choice - 1);

				startNewGame();
			}
			else if (choice == 3)
			{
				chosenDifficulty = (choice - 1);

				startNewGame();
			}

			if (isKeyHeld(65536))
			{
				TextPager.resetPaging(false);
				slotDialog = 0;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Starts a fresh game at scene 101, with the hero warped to 58, 273 once loading (mode 2)
	 * reaches the scene.
	 */
	private void startNewGame()
	{
		if (gameMode == 17)
		{
			dialogState = 0;
		}

		// releaseGame(true) sets sceneId to 3801, which is replaced here by 101.
		releaseGame(true);

		TextPager.resetPaging(false);

		sceneId = 101;

		ScriptController.warpX = 58;
		ScriptController.warpY = 273;
		ScriptController.warpPending = true;

		gameMode = 2;

		slotDialog = 0;
		hasSaveData = false;
	}

	/**
	 * Switches to the game-over screen (mode 25), stopping the music and releasing the stage while
	 * keeping the sprite arrays.
	 */
	public static void enterMainMenu()
	{
		gameMode = 25;

		audioManager.stop();

		releaseStage(false);
	}

	/**
	 * In-game settings list of mode 9. The cursor stays in full-list terms and is converted to a
	 * visible position for drawing.
	 */
	private void updateSettingsMenu()
	{
		String[] items = { "开启宝箱", "继续游戏", "QQ社区", "声音", "游戏帮助", "返回主菜单" };
		items[3] = (musicOn != false ? "声音：开" : "声音：关");

		boolean[] shown = { true, true, true, true, true, true };

		if (!ScoreScreen.enabled)
		{
			shown[2] = false;
		}

		if (!needsRedraw)
		{
			shown[0] = false;
		}

		int shownCount = 0;
		for (int k = 0; k < shown.length; k++)
		{
			if (shown[k]) {
				shownCount++;
			}
		}

		String[] shownItems = new String[shownCount];
		int next = 0;
		for (int k = 0; k < items.length; k++)
		{
			if (shown[k])
			{
				shownItems[next] = items[k];
				next++;
			}
		}

		// cursor position among the visible entries only
		int cursor = menuChoice;
		// Hidden entries before the cursor are subtracted: with entry 0 hidden, cursor 3 draws at
		// position 2.
		for (int k = 0; k < menuChoice; k++)
		{
			if (shown[k]) continue;
			cursor--;
		}

		drawMenuList(shownItems, cursor);

		if (isLeftKeyPressed(true))
		{
			menuChoice -= 1;
			if (menuChoice < 0)
			{
				menuChoice = (items.length - 1);
			}
			while (!shown[menuChoice])
			{
				menuChoice -= 1;
				if (menuChoice < 0)
				{
					menuChoice = (items.length - 1);
				}
			}
		}

		if (isRightKeyPressed(true))
		{
			menuChoice += 1;
			if (menuChoice > items.length - 1)
			{
				menuChoice = 0;
			}
			while (!shown[menuChoice])
			{
				menuChoice += 1;
				if (menuChoice > items.length - 1)
				{
					menuChoice = 0;
				}
			}
		}

		if (isKeyHeld(49184))
		{
			itemBarWidths = null;

			switch (menuChoice)
			{
			case 0:
				ShopFlow.setMenuOpen(true);

				break;
			// Resuming reloads the stage images released earlier, then restarts the stage music.
			case 1:
				itemBarWidths = null;

				gameMode = 7;
				stage = 0;

				releaseStage(false);
				loadStage(sceneId);

				handleSoftKey(1);

				break;
			case 2:
				scoreScreen.openCommunity();

				break;
			case 3:
				musicOn = !musicOn;

				break;
			case 4:
				gameMode = 11;
				menuPage = 3;

				break;
			case 5:
				gameMode = 23;
				break;
			default:
				break;
			}
		}
		else if (isKeyHeld(65536))
		{
			// The right soft key also resumes, reloading the stage and every enemy's resources.
			itemBarWidths = null;

			gameMode = 7;
			stage = 0;

			releaseStage(false);
			loadStage(sceneId);

			for (int n = 0; n < enemies.length; n++)
			{
				enemies[n].loadResources();
			}
		}
	}

	private static void endStory()
	{
		// finishing at the highest unlocked difficulty unlocks the next one
		if (chosenDifficulty == unlockedDifficulty)
		{
			unlockedDifficulty += 1;

			SaveManager.saveGlobal();
		}

		// The stage is released fully and splash image 1 is reloaded before the scroll returns to
		// the main menu.
		releaseStage(true);

		for (int i = 1; i < splashImages.length; i++)
		{
			splashImages[i] = ResourceLoader.loadImage(new StringBuffer("/UI/splash").append(i).append(".png").toString());
		}

		modeAfterScroll = 5;
		menuChoice = 1;
	}

	/**
	 * Rebuilds the potion list. Bag entries of kind 18 are turned into item ids, and potionCount
	 * becomes the sum of their counts; with none, the list is null and the count is 0.
	 */
	public static void refreshPotions()
	{
		potionIds = null;

		if (potionIds == null)
		{
			if ((potionIds = HeroBag.findIndices(18, 1)) != null)
			{
				for (int i = 0; i < potionIds.length; i++)
				{
					potionCount = 0;
				}

				for (int i = 0; i < potionIds.length; i++)
				{
					// Each entry's count is read before its index is replaced by its item id:
					// entries with counts 3 and 2 give potionCount 5.
					potionCount += HeroBag.countAt(potionIds[i]);
					potionIds[i] = HeroBag.idAt(potionIds[i]);
				}

				// sort the item ids in ascending order
				for (int i = 1; i < potionIds.length; i++)
				{
					for (int j = 0; j < i; j++)
					{
						if (potionIds[j] <= potionIds[i])
							continue;
						int swap = potionIds[i];
						potionIds[i] = potionIds[j];
						potionIds[j] = swap;
					}
				}
				return;
			}
			potionCount = 0;
		}
	}

    private static Image hintImage;
    static int control_ID;
    private static boolean comboHintShown;
    static boolean comboInputActive;
    public static int msgView2;
    public static boolean paintDialog;
    static int control_ID2;
    static boolean msgView3;
    static boolean popupOpen;
    /**
     * Item ids of the potions held, sorted ascending, with their total count.
     */
    private static int[] potionIds;
    public static int potionCount;
    static int control_ID5;
    static int hudMode;
    public static boolean MyS;
    /**
     * Cinematic bars: their height, current offset, whether they are showing, and whether the
     * slide has settled.
     */
    private static int letterboxHeight;
    private static int letterboxOffset;
    private static boolean letterboxOn;
    private static boolean letterboxDone;
    public static boolean msgEnter2;
    public static boolean eventRunning;
    public static boolean captionVisible;
    public static String captionText;
    public static int captionOffset;
    /**
     * Hero marker position and timer, set by showHeroMarker.
     */
    private static int markerTimer;
    private static int markerFrame;
    private static int markerX;
    private static int markerY;
    private Image[] hudImages;
    private Image[] heroHeadImages;
    public static Image[] menuImages;
    private static int headShake;
    /**
     * Preview copy of the enemy hit last, and how many frames its info panel stays up.
     */
    private static Sprite targetEnemy;
    private static int enemyInfoTimer;
    static int targetEnemyId;
    private int enemyBlinkFrame;
    static boolean enemyInfoShown;
    /**
     * Bonus counters kept by triggerBonus.
     */
    private static long bonusStartTime;
    private static int bonusCount;
    static int bonusLevel;
    static boolean bonusActive;
    static boolean bStartSpin;
    private static boolean bonusShowing;
    private static AnimationPlayer bonusAnim;
    private int hintFrame;
    /**
     * Keys of the current combo hint as codes 1 to 12, made negative once entered.
     */
    private static int[] comboKeys;
    private static int hintActor;
    private long lastInputTime;
    private long nowTime;
    /**
     * Potion counter blink and potion cooldown, both in frames.
     */
    static int potionBlink;
    static boolean potionBlinking;
    static int potionCooldown;
    private static boolean markerActive;

    // manual: the potion key was pressed; otherwise a potion is used automatically below half health
    private static boolean usePotion(boolean manual) {
        // Potions are tried in ascending id order. A result other than 1 from useItemById counts
        // as used: it sets a 30-frame cooldown and rebuilds the list. A potion that cannot be used
        // starts the 8-frame blink instead.
        if (manual) {
            if (PlayerStats.getHp(0) < PlayerStats.getMaxHp(0)) {
                if (potionIds != null) {
                    for (int index = 0; index < potionIds.length; index++) {
                        if (HeroBag.useItemById(potionIds[index]) != 1) {
                            addFloatingText(new StringBuffer("\u4f7f\u7528").append(ItemData.getName(potionIds[index])).toString(), 65322);
                            refreshPotions();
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
                // Manual use at full health shows a ticker note that passes twice at 9 px a frame.
                addTooltipEntry("\u751f\u547d\u5df2\u6ee1", 1, 9);
            }
        } else if (PlayerStats.getHp(0) < PlayerStats.getMaxHp(0) / 2 && potionIds != null) {
            int index = 0;
            while (true) {
                if (index >= potionIds.length) {
                    return false;
                }
                if (HeroBag.useItemById(potionIds[index]) != 1) {
                    break;
                }
                if (!potionBlinking) {
                    potionBlinking = true;
                    potionBlink = 8;
                }
                index++;
            }
            addFloatingText(new StringBuffer("\u4f7f\u7528").append(ItemData.getName(potionIds[index])).toString(), 65322);
            potionIds = null;
            if (null == null) {
                refreshPotions();
            }
            potionCooldown = 30;
            return true;
        }
        return false;
    }

    /**
     * Toggling while the bars are still moving reverses them from their current coverage: bars 15
     * px into a 40 px slide have 25 px left once switched off. When the previous slide has
     * finished, the offset restarts at 0.
     */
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
        // Drawn while sliding or while on; the offset grows 5 px a frame until it reaches
        // letterboxHeight.
        if (!letterboxDone || letterboxOn) {
            GameState.graphics.setClip(-20, 0, screenWidth + 40, screenHeight);
            GameState.graphics.setColor(0);
            if (letterboxOn) {
                GameState.graphics.fillRect(-20, 0, screenWidth + 40, letterboxOffset);
                GameState.graphics.fillRect(-20, screenHeight - letterboxOffset, screenWidth + 40, letterboxOffset);
            } else {
                GameState.graphics.fillRect(-20, 0, screenWidth + 20, letterboxHeight - letterboxOffset);
                GameState.graphics.fillRect(-20, screenHeight - (letterboxHeight - letterboxOffset), screenWidth + 40, letterboxHeight - letterboxOffset);
            }
            if (!letterboxDone) {
                if ((letterboxOffset += 5) > letterboxHeight) {
                    letterboxDone = true;
                    letterboxOffset = letterboxHeight;
                    return;
                }
            } else if (GameState.sceneId == 101) {
                GraphicsUtil.setClip(GameState.graphics, 0, 0, screenWidth, screenHeight);
                GraphicsUtil.drawStringAligned(GameState.graphics, "\u70b9\u51fb\u6b64\u5904\u8df3\u8fc7", screenWidth / 2, 5, 16777215, 17);
                if (isKeyHeld(1) || TouchControls.isPendingAt(screenWidth / 2 - 100, 0, 200, 30)) {
                    for (int index = 0; index < GameContext.scriptTargets.size(); index++) {
                        if (GameState.sceneId == GameContext.getTargetArg1(GameContext.getTaskId(GameContext.getScriptTargetTask(index)), GameContext.getScriptTargetSlot(index)) && ScriptController.currentScriptId == GameContext.getTargetArg2(GameContext.getTaskId(GameContext.getScriptTargetTask(index)), GameContext.getScriptTargetSlot(index))) {
                            GameContext.setTargetValue(GameContext.getScriptTargetTask(index), GameContext.getScriptTargetSlot(index), 1);
                        }
                    }
                    for (int index = GameContext.scriptOffers.size() - 1; index >= 0; index--) {
                        if (GameContext.getOfferPlace(GameContext.getTaskIdAt(GameContext.getScriptOfferEntry(index))) == GameState.sceneId && ScriptController.currentScriptId == GameContext.getOfferGiver(GameContext.getTaskIdAt(GameContext.getScriptOfferEntry(index)))) {
                            TextPager.resetPaging(false);
                            addDialog(new StringBuffer("\u63a5\u53d7\u4efb\u52a1<").append(GameContext.getTaskTitle(GameContext.getTaskIdAt(GameContext.getScriptOfferEntry(index)))).append(">")
                                    .toString());
                            GameContext.applyAcceptRewards((byte) GameContext.getTaskIdAt(GameContext.getScriptOfferEntry(index)));
                            GameContext.startTask((byte) GameContext.getTaskIdAt(GameContext.getScriptOfferEntry(index)));
                            GameContext.removeTaskEntry(GameContext.getScriptOfferEntry(index));
                            GameContext.removeScriptOfferAt(index);
                        }
                    }
                    captionVisible = false;
                    msgEnter2 = false;
                    GameState.dialogActive = false;
                    eventRunning = false;
                    popupOpen = false;
                    comboInputActive = false;
                    ScriptController.currentScriptId = 0;
                    setLetterbox(false);
                    GameState.scriptLines = null;
                    GameState.scriptLine = 0;
                    GameState.scriptRunning = false;
                    System.gc();
                    ScriptController.scheduleTransition(102, 115, 261, 0);
                    return;
                }
            }
        }
    }

    /**
     * Shows a script caption as a yes/no question through the dialogShown path of render.
     */
    public static void showCaption(String text) {
        captionVisible = true;
        TextPager.resetPaging(true);
        captionText = text;
        // 剧情选择（指令 60）：以是/否对话框显示
        confirmText = text;
        dialogShown = true;
    }

    /**
     * Clears the caption and restarts paging.
     */
    public static void hideCaption() {
        captionVisible = false;
        captionOffset = 0;
        TextPager.resetPaging(true);
        captionText = null;
    }

    /**
     * Records the hero's position in whole pixels (the fixed-point position shifted right 8 bits)
     * and shows the marker for 40 frames.
     */
    public static void showHeroMarker() {
        markerX = GameState.mapItems[0].xPos >> 8;
        markerY = GameState.mapItems[0].yPos >> 8;
        markerTimer = 40;
        markerFrame = 0;
        markerActive = true;
    }

    /**
     * Play HUD, skipped while the task panel is visible or a script runs. It handles the menu soft
     * keys and draws the cast bar, the portrait with HP, magic and experience bars, the target
     * enemy panel and the potion counter, and it triggers automatic potion use.
     */
    private void drawHud() {
        if (GameContext.panelVisible) {
            return;
        }
        if (GameState.scriptRunning) {
            return;
        }
        if (!GameState.dialogActive && !popupOpen && !GameState.scriptRunning && GameState.gameMode == 7) {
            if (isKeyHeld(65536)) {
                gameMenuOpen = true;
            } else if (isKeyHeld(32768) && !gameMenuOpen) {
                switch (GameState.platform) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        ShopFlow.setMenuOpen(true);
                        break;
                    default:
                        break;
                }
            }
        }
        Sprite hero = GameState.mapItems[0];
        // Cast progress bar: a 28 px fill scaled by CastBar.progress over CastBar.total.
        if (CastBar.progress != 0) {
            int barX = (hero.getX() >> 8) - GameState.viewLeft + 5;
            int barY = (hero.getY() >> 8) - GameState.viewTop;
            GraphicsUtil.drawBox(GameState.graphics, barX - 15, barY + 4, 30, 7, 0);
            GraphicsUtil.drawBox(GameState.graphics, barX - 15 + 1, barY + 4 + 1, 28, 5, 9276813);
            GraphicsUtil.drawBox(GameState.graphics, barX - 15 + 1, barY + 4 + 1, 28 * CastBar.progress / CastBar.total, 5, 3275785);
        }
        int headX = 0 + headShake;
        int headY = 0 + headShake;
        // The shake alternates sign and shrinks, giving offsets 2, -1 and then 0.
        if (headShake != 0) {
            if ((headShake = -headShake) < 0) {
                headShake++;
            } else if (headShake > 0) {
                headShake--;
            }
        }
        int hpWidth = this.heroHeadImages[1].getWidth();
        int hpHeight = this.heroHeadImages[1].getHeight();
        int mpWidth = this.heroHeadImages[2].getWidth();
        int mpHeight = this.heroHeadImages[2].getHeight();
        int expWidth = this.heroHeadImages[3].getWidth();
        int expHeight = this.heroHeadImages[3].getHeight();
        Image headImage = this.heroHeadImages[0];
        if (headImage != null) {
            GraphicsUtil.setClipAligned(graphics, headX, headY, headImage.getWidth(), headImage.getHeight(), 0, 0);
            GraphicsUtil.drawImage(graphics, headImage, headX, headY, 0);
        }
        // Bars are cropped to the ratio: a 100 px HP image at 75 of 300 HP shows 25 px.
        GraphicsUtil.drawAnchoredImage(GameState.graphics, this.heroHeadImages[1], headX + 50, headY + 19, 0, 0, hpWidth * PlayerStats.getHp(0) / PlayerStats.getMaxHp(0), hpHeight, 0);
        GraphicsUtil.drawAnchoredImage(GameState.graphics, this.heroHeadImages[2], headX + 53, headY + 31, 0, 0, mpWidth * PlayerStats.getSp(0) / PlayerStats.getMaxSp(0), mpHeight, 0);
        GraphicsUtil.drawAnchoredImage(GameState.graphics, this.heroHeadImages[3], headX + 49, headY + 42, 0, 0, expWidth * PlayerStats.getExp(0) / PlayerStats.getExpNeeded(), expHeight, 0);
        GfxUtil.drawNumber(GameState.graphics, this.hudImages[0], PlayerStats.getLevel(0), 55, 54, 7, this.hudImages[0].getHeight(), 2);
        int infoRight = screenWidth;
        if (enemyInfoTimer > 0) {
            // a defeated enemy's portrait blinks for a while before the panel closes
            if (targetEnemy.hitPoints <= 0) {
                if (this.enemyBlinkFrame % 2 == 0) {
                    targetEnemy.actionSet.draw(infoRight, 24, targetEnemy.flags[0], targetEnemy.flags[1], targetEnemy.frame);
                }
                this.enemyBlinkFrame++;
                if (this.enemyBlinkFrame > 20) {
                    enemyInfoTimer = 0;
                    this.enemyBlinkFrame = 0;
                }
            } else {
                targetEnemy.actionSet.draw(infoRight, 24, targetEnemy.flags[0], targetEnemy.flags[1], targetEnemy.frame);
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
            // A zero maximum is raised to 1 before dividing.
            if (targetEnemy.maxHitPoints <= 0) {
                targetEnemy.maxHitPoints = 1;
            }
            GameState.graphics.fillRect(infoRight - 84 + 5, 27, 76 * targetEnemy.prevHitPoints / targetEnemy.maxHitPoints, 5);
            GameState.graphics.setColor(5299476);
            GameState.graphics.fillRect(infoRight - 84 + 5, 27, 76 * targetEnemy.hitPoints / targetEnemy.maxHitPoints, 5);
            if (!targetEnemy.hideLevel) {
                TextPager.drawOutlinedText(GameState.graphics, new StringBuffer(String.valueOf(targetEnemy.power)).append("\u7ea7").toString(), infoRight - 2, 37, 16777215, 0,
                        24);
            }
            // the trailing health bar catches up with the real value
            if (targetEnemy.prevHitPoints > targetEnemy.hitPoints) {
                // The trailing bar closes a twentieth of the gap each frame, at least 2 px: a gap
                // of 100 shrinks by 5, a gap of 19 by 2, and it stops exactly at the real value.
                targetEnemy.prevHitPoints -= (targetEnemy.prevHitPoints - targetEnemy.hitPoints) / 20 == 0 ? 2 : (targetEnemy.prevHitPoints - targetEnemy.hitPoints) / 20;
                if (targetEnemy.prevHitPoints <= targetEnemy.hitPoints) {
                    targetEnemy.prevHitPoints = targetEnemy.hitPoints;
                }
            }
            targetEnemy.advanceFrame(false);
            if (--enemyInfoTimer <= 0) {
                this.clearEnemyInfo();
            }
        }
        enemyInfoShown = false;
        initButtonLayout();
        // While off cooldown and holding potions, usePotion(false) drinks one once HP is below
        // half.
        if (potionCooldown <= 0) {
            if (potionCount > 0) {
                usePotion(false);
            }
        } else if (--potionCooldown < 0) {
            potionCooldown = 0;
        }
        GameState.graphics.setClip(0, 0, screenWidth, screenHeight);
        // The potion counter is hidden on odd blink frames.
        if (potionBlink % 2 == 0) {
            GameState.graphics.setColor(0);
            GraphicsUtil.drawText(GameState.graphics, new StringBuffer("\u836f X ").append(potionCount).toString(), 5, 61, 0);
            GameState.graphics.setColor(16175630);
            GraphicsUtil.drawText(GameState.graphics, new StringBuffer("\u836f X ").append(potionCount).toString(), 5, 60, 0);
        }
        // With no potions the blink counts down and re-arms; with potions it stops.
        if (potionCount <= 0) {
            if (potionBlink > 0 && --potionBlink <= 0) {
                potionBlinking = false;
                potionBlink = 8;
            }
        } else {
            potionBlink = 0;
        }
        // The '*' key (0x40000) drinks a potion on demand.
        if (!GameState.dialogActive && !popupOpen && !GameState.scriptRunning && GameState.gameMode == 7 && isKeyHeld(262144)) {
            usePotion(true);
        }
        drawMenuButtons();
        drawPanel(6);
    }

    /**
     * Loads the HUD, portrait, skill, enemy and menu button images; called at each stage load.
     */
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
        icons = new Image[5];
        for (int index = 0; index < icons.length; index++) {
            icons[index] = ResourceLoader.loadImage(new StringBuffer("/UI/GameUI/skill/ui").append(index).append(".png").toString());
        }
    }

    private void loadEnemyImages() {
        panelImages = new Image[2];
        for (int index = 0; index < panelImages.length; index++) {
            panelImages[index] = ResourceLoader.loadImage(new StringBuffer("/UI/GameUI/Enemy/ui").append(index).append(".png").toString());
        }
    }

    private static void loadMenuImages() {
        menuImages = new Image[2];
        for (int index = 0; index < menuImages.length; index++) {
            menuImages[index] = ResourceLoader.loadImage(new StringBuffer("/UI/GameUI/menu/ui").append(index).append(".png").toString());
        }
    }

    /**
     * Two corner buttons, left and right, hidden during dialogs and popups; the button image holds
     * two frames stacked vertically.
     */
    private static void drawMenuButtons() {
        if (!GameState.dialogActive && !popupOpen) {
            GraphicsUtil.drawImageAligned(GameState.graphics, menuImages[0], 0, screenHeight, 1, 36);
            GraphicsUtil.drawImageAligned(GameState.graphics, menuImages[0], screenWidth, screenHeight, 0, 40);
            GraphicsUtil.drawFramedImage(GameState.graphics, menuImages[1], 8, screenHeight - 3, 0, 0, menuImages[1].getWidth(), menuImages[1].getHeight() / 2, 0, 36);
            GraphicsUtil.drawFramedImage(GameState.graphics, menuImages[1], screenWidth - 8, screenHeight - 3, 0, menuImages[1].getHeight() / 2, menuImages[1].getWidth(), menuImages[1].getHeight() / 2, 0,
                    40);
        }
    }

    // Builds the on-screen button table; the arrays are not stored
    private static void initButtonLayout() {
        int[][] buttons = new int[6][];
        buttons[0] = new int[]{1, 1, screenWidth - 151 + 15, screenHeight, 32, 32, 33};
        buttons[1] = new int[]{3, 1, screenWidth - 118 + 15, screenHeight, 32, 32, 33};
        buttons[2] = new int[]{7, 1, screenWidth - 85 + 15, screenHeight, 32, 32, 33};
        int[] lowerButton = new int[7];
        lowerButton[0] = 9;
        lowerButton[3] = screenHeight - 25;
        lowerButton[4] = 32;
        lowerButton[5] = 32;
        lowerButton[6] = 36;
        buttons[3] = lowerButton;
        int[] middleButton = new int[7];
        middleButton[3] = screenHeight - 25 - 37;
        middleButton[4] = 32;
        middleButton[5] = 32;
        middleButton[6] = 36;
        buttons[4] = middleButton;
        int[] upperButton = new int[7];
        upperButton[0] = 11;
        upperButton[3] = screenHeight - 25 - 74;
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

    /**
     * Starts the portrait shake at amplitude 2, which drawHud then decays.
     */
    public static void shakeHead(int strength) {
        headShake = 2;
    }

    /**
     * Hides the enemy panel.
     */
    private void clearEnemyInfo() {
        targetEnemy = null;
        enemyInfoTimer = 0;
        enemyBlinkFrame = 0;
        enemyInfoShown = false;
    }

    /**
     * Keeps a separate preview sprite of the enemy hit last. A new enemy rebuilds it with its HP,
     * trailing HP, level and idle state 20; the same enemy only updates current HP, so the
     * trailing bar keeps animating. The panel stays up 40 frames.
     */
    static void showEnemyInfo(Sprite enemy) {
        enemyInfoShown = true;
        if (targetEnemy != null) {
            if (targetEnemyId != enemy.spriteIndex) {
                targetEnemy = null;
                (targetEnemy = new Sprite()).initSimple((short) enemy.type);
                targetEnemy.hitPoints = enemy.hitPoints;
                if (targetEnemyId != enemy.spriteIndex) {
                    targetEnemy.prevHitPoints = enemy.prevHitPoints;
                }
                targetEnemyId = enemy.spriteIndex;
                targetEnemy.maxHitPoints = enemy.maxHitPoints;
                targetEnemy.power = enemy.power;
                targetEnemy.hideLevel = enemy.hideLevel;
                targetEnemy.flags[0] = false;
                targetEnemy.changeState(20, false);
            } else {
                targetEnemy.hitPoints = enemy.hitPoints;
            }
        } else {
            targetEnemy = null;
            (targetEnemy = new Sprite()).initSimple((short) enemy.type);
            targetEnemy.hitPoints = enemy.hitPoints;
            targetEnemy.prevHitPoints = enemy.prevHitPoints;
            targetEnemyId = enemy.spriteIndex;
            targetEnemy.maxHitPoints = enemy.maxHitPoints;
            targetEnemy.power = enemy.power;
            targetEnemy.flags[0] = false;
            targetEnemy.hideLevel = enemy.hideLevel;
            targetEnemy.changeState(20, false);
        }
        enemyInfoTimer = 40;
    }

    /**
     * Ignored while a bonus runs. Otherwise it plays animation 1, and every fifth trigger raises
     * bonusLevel: the 12th trigger gives level 2.
     */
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

    // Hits dealt in a row: counted while each follows the last within 2 s (the combo digits in render)
    public static void addHitCount() {
        comboCount++;
        comboTime = System.currentTimeMillis();
        battleStarted = true;
        bossDefeated = true;
    }

    // Counter-attacks taken, critical hits dealt, and the extra damage in percent
    public static int counterHits;
    public static boolean criticalHit;
    public static int damageBonus;

    // Ends the yes/no question: the answer is taken, so it is cleared
    public static void closeConfirm() {
        dialogShown = false;
        dialogResult = 0;
    }

    public static boolean isComboHintShown() {
        return comboHintShown;
    }

    /**
     * Shows the same hint, but barAlt lets updateComboHint check the keys and close it through
     * showComboHint.
     */
    public static void showComboHintAs(int code, int actor, boolean plain) {
        showComboHint(code, actor);
        barAlt = plain;
    }

    // code holds the combo keys as two decimal digits each; a negative code hides the hint
    public static void showComboHint(int code, int actor) {
        // Loads the hint sheet once. A negative actor falls back to map item 0, the hero.
        barAlt = false;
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
        // Splits code into two-digit keys, most significant first: 10508 gives three keys, 1, 5
        // and 8.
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
        // A single key picks the hint animation: key 5 uses animation 3, key 8 animation 1, key 10
        // animation 0.
        if (comboKeys.length == 1) {
            switch (comboKeys[0]) {
                case 5:
                    barRenderer.setAnimation(3, false);
                    break;
                case 8:
                    barRenderer.setAnimation(1, false);
                    break;
                case 10:
                    barRenderer.setAnimation(0, false);
                    break;
                default:
                    break;
            }
        }
        comboHintShown = true;
    }

    /**
     * Starts a hint that waits for input. A negative code ends it, clearing the hint image and
     * marking any waiting script line done.
     */
    public static void startComboTutorial(int code, int actor) {
        if (code < 0) {
            comboKeys = null;
            hintImage = null;
            comboHintShown = false;
            comboInputActive = false;
            if (GameState.scriptRunning && selectedIndex >= 0) {
                GameState.scriptLines[selectedIndex][7] = 99;
                selectedIndex = -1;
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
                    barRenderer.setAnimation(3, false);
                    break;
                case 8:
                    barRenderer.setAnimation(1, false);
                    break;
                case 10:
                    barRenderer.setAnimation(0, false);
                    break;
                default:
                    break;
            }
        } else if (comboKeys.length == 2) {
            barRenderer.setAnimation(2, false);
        }
        comboHintShown = true;
        comboInputActive = true;
    }

    // Draws the combo hint above the actor and marks each key as done (negative) once it is entered
    private void updateComboHint() {
        // Keys are laid out in 33 px steps around the actor, 48 px above its position.
        if (!comboHintShown) {
            return;
        }
        int hintX = (GameState.mapItems[MainScreen.hintActor].getX() >> 8) - GameState.viewLeft;
        int hintY = (GameState.mapItems[MainScreen.hintActor].getY() >> 8) - GameState.viewTop;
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
                barRenderer.drawAt(keyX + 3 - offset, keyY + 3);
            }
        }
        // Keys must be entered in order, and each entered key is made negative. More than 400 ms
        // between keys restores the earlier ones, so the sequence starts over.
        if (comboInputActive || barAlt) {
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
                        // Codes map to checks: 2, 4, 6 and 8 to the direction masks, 5 to fire, 9
                        // to '*', 10 to key 9, 11 to key 0, 12 to '#', and 1, 3 and 7 to their own
                        // digit keys.
                        switch (comboKeys[step]) {
                            case 1:
                                if (isKey1Pressed(true)) {
                                    comboKeys[step] = -Math.abs(comboKeys[step]);
                                    lastInputTime = System.currentTimeMillis();
                                    nowTime = System.currentTimeMillis();
                                }
                                break;
                            case 2:
                                if (isLeftKeyPressed(true)) {
                                    comboKeys[step] = -Math.abs(comboKeys[step]);
                                    lastInputTime = System.currentTimeMillis();
                                    nowTime = System.currentTimeMillis();
                                }
                                break;
                            case 3:
                                if (isKey3Pressed(true)) {
                                    comboKeys[step] = -Math.abs(comboKeys[step]);
                                    lastInputTime = System.currentTimeMillis();
                                    nowTime = System.currentTimeMillis();
                                }
                                break;
                            case 4:
                                if (isUpKeyPressed(true)) {
                                    comboKeys[step] = -Math.abs(comboKeys[step]);
                                    lastInputTime = System.currentTimeMillis();
                                    nowTime = System.currentTimeMillis();
                                }
                                break;
                            case 5:
                                if (isActionPressed(true)) {
                                    comboKeys[step] = -Math.abs(comboKeys[step]);
                                    lastInputTime = System.currentTimeMillis();
                                    nowTime = System.currentTimeMillis();
                                }
                                break;
                            case 6:
                                if (isDownKeyPressed(true)) {
                                    comboKeys[step] = -Math.abs(comboKeys[step]);
                                    lastInputTime = System.currentTimeMillis();
                                    nowTime = System.currentTimeMillis();
                                }
                                break;
                            case 7:
                                if (isKey7Pressed(true)) {
                                    comboKeys[step] = -Math.abs(comboKeys[step]);
                                    lastInputTime = System.currentTimeMillis();
                                    nowTime = System.currentTimeMillis();
                                }
                                break;
                            case 8:
                                if (isRightKeyPressed(true)) {
                                    comboKeys[step] = -Math.abs(comboKeys[step]);
                                    lastInputTime = System.currentTimeMillis();
                                    nowTime = System.currentTimeMillis();
                                }
                                break;
                            case 9:
                                {
                                    int pressed = 1;
                                    int triggered;
                                    if (GfxUtil.isFadeDone(-1) && !isSceneLocked()) {
                                        if (GameState.dialogActive || GameState.loaded) {
                                            triggered = 0;
                                        } else {
                                            int keys;
                                            if (!isInputBlocked(keys = GameState.pendingAction) && (keys & 0x40000) != 0) {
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
                                if (isKey9Pressed(true)) {
                                    comboKeys[step] = -Math.abs(comboKeys[step]);
                                    lastInputTime = System.currentTimeMillis();
                                    nowTime = System.currentTimeMillis();
                                }
                                break;
                            case 11:
                                if (isKey0Pressed(true)) {
                                    comboKeys[step] = -Math.abs(comboKeys[step]);
                                    lastInputTime = System.currentTimeMillis();
                                    nowTime = System.currentTimeMillis();
                                }
                                break;
                            case 12:
                                if (isPoundKeyPressed(true)) {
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
                // With every key entered the hint closes, through showComboHint for plain hints
                // and startComboTutorial otherwise.
                if (allDone != 0) {
                    if (barAlt) {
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


	/**
	 * Render floating combat text.
	 */
	private static void drawFloatTexts() {
		// Slots rise 2 px a frame from the bottom edge, right-aligned, and are freed once more
		// than 50 px up, after 26 frames.
		if (floatTextStrings == null) {
			return;
		}
		graphics.setFont(GraphicsUtil.createFont());
		GfxUtil.resetClip(graphics);
		for (int k = 0; k < floatTextSlots.length; k++) {
			if (floatTextSlots[k][0] == 1) {
				GraphicsUtil.drawOutlinedString(graphics,
						floatTextStrings[k], screenWidth, floatTextSlots[k][1],
						floatTextSlots[k][2], 0, 0x28);
				floatTextSlots[k][1] = floatTextSlots[k][1] - 2;
				if (floatTextSlots[k][1] < screenHeight - 50) {
					floatTextSlots[k][0] = 0;
				}
			}
		}
	}

	/**
	 * Takes the first free slot. When the last text is still within 20 px of the bottom, the new
	 * one starts lower so they do not overlap: a last text at 350 on a 360 px screen gives a start
	 * of 370.
	 */
	public static void showFloatText(String text, int color) {
		for (int j = 0; j < floatTextSlots.length; j++) {
			if (floatTextSlots[j][0] != 0) {
				continue;
			}
			floatTextStrings[j] = text;
			floatTextSlots[j][0] = 1;
			floatTextSlots[j][1] = screenHeight;
			floatTextSlots[j][2] = color;
			if (screenHeight - floatTextSlots[lastFloatTextSlot][1] <= 20) {
				floatTextSlots[j][1] = (screenHeight + 20)
						- (screenHeight - floatTextSlots[lastFloatTextSlot][1]);
			}
			lastFloatTextSlot = j;
			break;
		}
	}

	/**
	 * Touch skill bar. It builds the button regions once, draws each button pressed or released by
	 * its skill state, and turns pointer holds into key presses.
	 */
	private void updateSkillBar() {
		int[][] hitRegionData = (new int[][] {
				{ 1, 0, 0, 0, 0, 0 },
				{ 1, 0, 0, 0, 0, 0 },
				{ 3, 0, 0, 0, 0, 1 },
				{ 7, 0, 0, 0, 0, 2 },
				{ 9, 0, 0, 0, 0, 3 },
				{ 0, -80, -210, 0, 0, 4 },
				{ 11, -160, -120, 0, 0, 5 } });
		// Negative x and y are measured from the right and bottom edges, converted on the first
		// call only: -80 becomes 560 on a 640 px screen.
		if (hitPositions == null) {
			int k = 0;
			do {
				if (k >= hitRegionData.length) {
					hitPositions = hitRegionData;
					break;
				}
				// 负坐标表示相对屏幕右下角
				if (hitRegionData[k][1] < 0) {
					hitRegionData[k][1] += screenWidth;
				}
				if (hitRegionData[k][2] < 0) {
					hitRegionData[k][2] += screenHeight;
				}
				k++;
			} while (true);
		}
		// Button i shows the skill at skillOrder[i].
		int skillOrder[] = { 7, 3, 4, 1, 2, 0, 5 };
		GfxUtil.drawImage(graphics,
				drawingHud ? pointImages[7] : pointImages[0], screenWidth + 0
						- 100, screenHeight + 0 - 150);
		for (int i = 1; i < hitPositions.length; i++) {
			// Buttons 1 to 4 sit in a row along the bottom at x = W / 2 - (w + 30) * (3 - i). With
			// 50 px images on 640 px, button 1 is at 160 and button 4 at 400.
			if (i < 5) {
				hitPositions[i][1] = (screenWidth / 2)
						- ((pointImages[1].getWidth() + 30) * (2 - i + 1));
				hitPositions[i][2] = screenHeight - pointImages[1].getHeight()
						- 0;
			}
			hitPositions[i][3] = pointImages[i].getWidth();
			hitPositions[i][4] = pointImages[i].getHeight();

			if (PlayerStats.getSkillState(skillOrder[i]) == 1) {
				GfxUtil.drawImage(graphics, pointImages[i],
						hitPositions[i][1], hitPositions[i][2]);
			} else {
				GfxUtil.drawImage(graphics, pointReleaseImages[i],
						hitPositions[i][1], hitPositions[i][2]);
			}
		}
		// The attack button is handled first, as on the world map: holding it sends fire unless
		// keyLock is set, and a release anywhere ends it.
		if (TouchControls.isPointerIn(0 + screenWidth - 100,
				(0 + screenHeight) - 150, pointImages[0].getWidth(),
				pointImages[0].getHeight())) {
			drawingHud = true;
			if (keyLock > 0) {
				return;
			}
			GameState.keysDown = mapKeyCode(heldKeyCode = -5);
			return;
		}
		if (TouchControls.isPendingAt(0, 0, screenWidth, screenHeight)) {
			drawingHud = false;
			int key = mapKeyCode(heldKeyCode);
			heldKeyCode = 0;
			if ((GameState.lastKey & key) != 0) { // 释放按键
				GameState.keysDown &= ~key;
				return;
			} else {
				GameState.keysReleased |= key;
			}
			return;
		}
		if (hitPositions == null) {
			return;
		}
		// Holding a skill button presses the key matching its kind: kind 0 as key 0, 1 as key 1, 3
		// as key 3, 7 as key 7, 9 as key 9, 11 as '#'.
		for (int i = 0; i < hitPositions.length; i++) {
			if (TouchControls.isPointerIn(hitPositions[i][1],
					hitPositions[i][2], hitPositions[i][3],
					hitPositions[i][4])) {
				if (keyLock > 0) {
					return;
				}
				int keyCode = 0;
				switch (hitPositions[i][0]) {
				case 0:
					keyCode = 48;
					break;
				case 1:
					keyCode = 49;
					break;
				case 2:
					keyCode = 50;
					break;
				case 3:
					keyCode = 51;
					break;
				case 4:
					keyCode = 52;
					break;
				case 5:
					keyCode = 53;
					break;
				case 6:
					keyCode = 54;
					break;
				case 7:
					keyCode = 55;
					break;
				case 9:
					keyCode = 57;
					break;
				case 10:
					keyCode = 42;
					break;
				case 11:
					keyCode = 35;
					break;

				case 202:
					Sprite player = GameState.mapItems[0];
					if (PlayerStats.getSkillState(7) == 1) {
						if (!PlayerStats.trySpendSp(0,
								PlayerStats.getSkillCost(7))) {
							addTooltipEntry("魔力不足", 0,
									10);
							break;
						}
						PlayerStats.restoreCooldown(7);
						player.changeState(25, true);
					} else {
						addTooltipEntry("技能冷却中", 0, 10);
					}
					break;
				}
				heldKeyCode = keyCode;
				GameState.keysDown = mapKeyCode(keyCode);
				continue;
			}
			if (TouchControls.isPendingAt(hitPositions[i][1],
					hitPositions[i][2], hitPositions[i][3],
					hitPositions[i][4])) {
				int releaseCode = 0;
				switch (hitPositions[i][0]) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 9:
				case 10:
				case 11:
					releaseCode = 35;
					break;
				}

				heldKeyCode = 0;
				int key = mapKeyCode(releaseCode);
				if ((GameState.lastKey & key) != 0) { // 释放按键
					GameState.keysDown &= ~key;
				} else {
					GameState.keysReleased |= key;
				}
			}
		}

	}

	/**
	 * Creates the 90 enemy animation slots, each numbered with its index, and loads both splash
	 * images.
	 */
	private void loadSplashImages() {
		enemies = new AnimationSprite[90];
		for (int i = 0; i < enemies.length; i++) {
			enemies[i] = new AnimationSprite();
			enemies[i].animId = i;
		}

		splashImages[1] = ResourceLoader.loadImage("/UI/splash1.png");
		splashImages[0] = ResourceLoader.loadImage("/UI/splash2.png");
	}

	/**
	 * 释放logo
	 *
	 */

	private static void releaseSplashImages() {
		splashImages[1] = null;
		splashImages[0] = null;
	}

	/**
	 * 绘制闪屏图片。
	 *
	 */
	private static void drawSplash() {

		// Draws splash 1 at the top-left when it is loaded.
		if (splashImages[1] != null) {
			graphics.drawImage(splashImages[1], 0, 0,
					Graphics.LEFT | Graphics.TOP);

		}
	}

	/**
	 * Main-menu labels; menuChoice numbers them from 1.
	 */
	private static String[] getMenuItems() {
		return new String[] { "开始游戏", "QQ社区", "积分榜单", "QQ游戏中心", "更多游戏",
				"游戏设置", "游戏帮助", "游戏关于", "精品游戏推荐", "退出游戏" };
	}

	/**
	 * 退出?
	 *
	 */
	private void drawExitDialog() {
		// Exit dialog. The first frame only loads the background. Yes moves to the notice; no
		// returns to the main menu, or to settings once a stage has been loaded.
		switch (confirmIndex) {
		case 0:
			if (cachedImage == null) {
				try {
					cachedImage = Image.createImage("/gjlogo/exit_bg.png");
					return;
				} catch (IOException ioexception) {
					ioexception.printStackTrace();
				}
				return;
			}
			graphics.drawImage(cachedImage, 0, 0, 0);
			TextPager.drawOutlinedText(graphics, "确认退出？",
					-1, screenHeight >> 1, 0xffffff, 0, 0);
			TextPager.drawFooter(graphics, "是", "否");

			if (isKeyHeld(32768)) {
				confirmIndex = 1;
			} else if (isKeyHeld(65536)) {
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
		case 1:
			if (cachedImage == null) {
				try {
					cachedImage = Image.createImage("/gjlogo/exit_bg.png");
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
				return;
			}
			graphics.drawImage(cachedImage, 0, 0, Graphics.TOP
					| Graphics.LEFT);
			TextPager.drawOutlinedText(graphics, "更多精彩游戏",
					-1,
					((screenHeight - GraphicsUtil.lineHeight()) >> 1)
							- GraphicsUtil.lineHeight(), 0xffffff, 0,
					0);
			TextPager.drawOutlinedText(graphics, "尽在游戏频道", -1,
					(screenHeight - GraphicsUtil.lineHeight()) >> 1, 0xffffff,
					0, 0);
			TextPager.drawOutlinedText(graphics, "wap.games.example", -1,
					((screenHeight - GraphicsUtil.lineHeight()) >> 1)
							+ GraphicsUtil.lineHeight(), 0xffffff, 0, 0);
			TextPager.drawFooter(graphics, "确定", "退出");
			// Either soft key then ends the loop through mode 0; the left one first asks the
			// platform to open a page.
			if (isKeyHeld(32768)) {
				try {
					cMIDlet.instance.platformRequest(
							"http://portal.games.example/go/more");
				} catch (Exception e) {
					;
				}
				gameMode = 0;
			} else if (isKeyHeld(65536)) {
				gameMode = 0;
			}
			break;
		}
	}

	/**
	 * Asks the platform to open the page listed for the current platform, then ends the loop;
	 * errors are ignored.
	 */
	private static void openPortalLink() {
		String[] urls = { "", "http://portal.games.example/go/more", "",
				"http://g.uc.cn", "http://wapgame.189.cn" };
		try {
			cMIDlet.instance.platformRequest(urls[platform]);
		} catch (Exception e) {
			;
		}
		gameMode = 0;
	}

	public static void drawMenuList(String[] items, int cursor) {
		int left = 0;
		int top = 0;
		int width;
		int height;
		if (screenWidth > 176 && screenHeight > 220) {
			width = 176;
			height = 220;
		} else {
			width = screenWidth;
			height = screenHeight;
		}
		left = (screenWidth - width) >> 1;
		top = (screenHeight - height) >> 1;
		if (itemBarWidths == null || itemBarWidths.length != items.length) {
			itemBarWidths = null;
		}
		if (itemBarWidths == null) {
			itemBarWidths = new int[items.length];
			for (int n = 0; n < itemBarWidths.length; n++) {
				itemBarWidths[n] = (GraphicsUtil.glyphWidth() << 3) + 10;
			}
		}
			for (int item = 0; item < items.length; item++) {
				if (cursor == item) {
					if (itemBarWidths[item] < width - 40) {
						itemBarWidths[item] += 5;
					}
				} else if (itemBarWidths[item] > width - 60) {
					itemBarWidths[item] -= 5;
				}
				int rowHeight;
				if ((rowHeight = GraphicsUtil.lineHeight() + 8) < 32) {
					rowHeight = 32;
				}
				GraphicsUtil.setClipAligned(graphics, left
						+ (width - itemBarWidths[item]) / 2, top
						+ height * (item + 1) / (items.length + 2), itemBarWidths[item], rowHeight, 0);
				GraphicsUtil
						.drawBox(
								graphics,
								left
										+ (width - itemBarWidths[item])
										/ 2,
								top
										+ height * (item + 1) / (items.length + 2),
								itemBarWidths[item],
								rowHeight, 0x248ee6);
				GraphicsUtil.drawBox(
								graphics,
								(left
										+ (width - itemBarWidths[item])
										/ 2 + 4),
								(top
										+ height * (item + 1) / (items.length + 2) + 4),
								itemBarWidths[item] - 8, rowHeight - 8,
								cursor == item ? 0x122423 : 0xfaebdc);
				TextPager.drawOutlinedText(graphics, items[item],
						screenWidth / 2, top + (height * (item + 1))
								/ (items.length + 2)
								+ (rowHeight - GraphicsUtil.lineHeight()) / 2,
						cursor == item ? 0xedffa4 : 0xbcdc3b, 0x611700, 0x11);
			}

		for (int item = 0; item < items.length; item++) {
			int rowHeight;
			if ((rowHeight = GraphicsUtil.lineHeight() + 8) < 30) {
				rowHeight = 30;
			}
			if (TouchControls.isPendingAt(left
					+ (width - 120) / 2, top + (height / (items.length + 2))
					* (item + 1), 120, rowHeight)) {
				if (ShopFlow.shopIndex == item) {
					ShopFlow.setStage(ShopFlow.shopIndex + 2);
				} else {
					ShopFlow.shopIndex = item;
				}
			}
		}

	}

	// 技能页（菜单第一行，图片组 3，与任务页相同）：技能列表，下方为选中技能的状态、说明和魔力消耗；返回键回到菜单
	private void drawPauseStatus() {
		int width = screenWidth > 176 && screenHeight > 208 ? 176 : screenWidth;
		int height = screenWidth > 176 && screenHeight > 208 ? 208 : screenHeight;
		int x = screenWidth - width >> 1;
		int y = 25 + (screenHeight - height) >> 1;
		int state = PlayerStats.getSkillState(panelCursor);
		PanelRenderer.drawPanel(graphics, ShopMenu.menuImages[0], x, y, width, height - 20);
		GfxUtil.drawImage(graphics, ShopMenu.menuImages[3], screenWidth - ShopMenu.menuImages[3].getWidth() >> 1, y - 15);
		GfxUtil.drawRegion(graphics, ShopMenu.menuImages[1], screenWidth - ShopMenu.menuImages[1].getWidth() >> 1, y - 13 + (ShopMenu.menuImages[3].getHeight() - ShopMenu.menuImages[1].getHeight() / 6 >> 1), ShopMenu.menuImages[1].getWidth(), ShopMenu.menuImages[1].getHeight() / 8, 0, 68);
		GraphicsUtil.drawBox(graphics, x + 16, y + 16, width - 32, 80, 8959156);
		for (int row = cursorPos; row < cursorPos + 3 && row < PlayerStats.skills.length; ++row) {
			GraphicsUtil.drawBox(graphics, x + 38, y + 19 + (row - cursorPos) * 26, width - 77, 20, row == panelCursor ? 131338 : 9077924);
			GraphicsUtil.drawOutlinedString(graphics, PlayerStats.getName(row), x + 41, y + 22 + (row - cursorPos) * 26, PlayerStats.getSkillState(row) == 0 ? 16711680 : '\uffff', 0, 0);
		}
		PanelRenderer.drawPanel(graphics, ShopMenu.menuImages[2], x + 12, y + 96, width - 24, 82);
		TextPager.drawPagedLine(graphics, new StringBuffer(new String[] { "未开启", "可用", "冷却中" }[state]).append('\n').append(PlayerStats.getDescription(panelCursor)).append("\n魔力:").append(PlayerStats.getSkillCost(panelCursor)).toString(), 16777215, x + 27, y + 106, width - 54, 62);
		if (!TextPager.isSinglePage() && TextPager.allLinesShown() && PanelRenderer.isTimerDue(13) && !TextPager.nextPage()) {
			TextPager.resetPaging(false);
		}
		GfxUtil.drawImage(graphics, menuImages[0], x - 5 + menuImages[0].getWidth() + 80, y + height - menuImages[0].getHeight() - 15);
		TextPager.drawOutlinedText(graphics, "返回", x - 5 + menuImages[0].getWidth() + 80 + (menuImages[0].getWidth() - (GraphicsUtil.glyphWidth() << 1) >> 1), y + height - menuImages[0].getHeight() + (menuImages[0].getHeight() - GraphicsUtil.baseHeight() >> 1) - 15, 16777215, 0, 0);
		int selected = panelCursor;
		if (isKeyHeld(65536)) {
			reset();
			gameMode = GameState.sceneId < 100 ? 19 : 7;
			gameMenuOpen = true;
		} else if (isKeyHeld(1028) && panelCursor > 0) {
			--panelCursor;
		} else if (isKeyHeld(2304) && panelCursor < PlayerStats.skills.length - 1) {
			++panelCursor;
		}
		if (selected != panelCursor) {
			cursorPos = panelCursor < cursorPos ? panelCursor : panelCursor > cursorPos + 2 ? panelCursor - 2 : cursorPos;
			TextPager.resetPaging(false);
		}
	}

	// Shows the main menu again, with its images loaded and the cursor on the first item
	private void openMainMenu() {
		initGame();
		gameMode = 5;
	}

	private void initGame() {
		barRenderer = null;
		enemyImages = null;
		dialogState = 0;
		TextPager.resetPaging(false);
		releaseStage(true);
		for (int k = 1; k <= 1; k++) {
			splashImages[k] = ResourceLoader.loadImage("/UI/splash".concat(
					String.valueOf(k).concat(".png")));
		}

		loadSplashImages();
		stage = 0;
		menuChoice = 1;
		fromExitDialog = false;
		loadStep = 0;
		InputPoller.reset();
	}

	final void releaseGame(boolean newGame) {
		PlayerStats.resetSkills();
		MapData.clearDoorCache();
		soundEnabled = false;
		storyEnded = false;
		dialogActive = false;
		actionLocked = false;
		loadStep = 0;
		Hero.keepGoing = true;
		ScriptController.resetScriptState();
		ScriptController.startedScriptIds = null;
		doorChanges = null;
		if (newGame) {
			enabled2 = true;
			sceneId = 3801;
		}
		SaveManager.resetAll(newGame);
	}

	public static void startDialog(int id, int mode) {
		if (!GameState.dialogActive) {
			dialogMode = mode;
			dialogLine = 0;
			dialogId = id;
			GameState.dialogActive = true;
			TextPager.resetPaging(false);
			switch (dialogMode % 0xa) {
			case 0:
				if ((dialogLines = ResourceLoader.loadStrings("/dalog_data/".concat(String
						.valueOf(dialogId).concat(".t")))) == null) {
					dialogLines = new String[][] {}[dialogId];
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 绘制剧情对话
	 *
	 */
	private void drawDialog() {
		if (!GameState.dialogActive) {
			return;
		}
		int textColor = 0xedffa4;
		int textWidth = screenWidth - 30;
		int boxHeight = ((GraphicsUtil.baseHeight() << 1) + 20);
		if (dialogMode / 0xa == 0) {
			if (!portraitShown) {
				// 解析“名字：”前缀
				String speakerPrefix = "";
				int pos = 0;
				dialogSpeakerName = "";
				do {
					if (dialogLines[dialogLine].charAt(pos) != '：') {
						dialogSpeakerName = dialogSpeakerName.concat(String
								.valueOf(dialogLines[dialogLine].charAt(pos)));
					}
					speakerPrefix = speakerPrefix.concat(String
							.valueOf(dialogLines[dialogLine].charAt(pos)));
					pos++;
				} while (dialogLines[dialogLine].charAt(pos - 1) != '：'
						&& pos < dialogLines[dialogLine].length());
				// 解析 <n> 中的头像编号
				String portraitDigits = "";
				for (int i = 0; i < dialogLines[dialogLine]
							.length(); i++) {
					if (dialogLines[dialogLine].charAt(i) == '<') {
						for (int j = i + 1; j < dialogLines[dialogLine]
									.length()
								&& dialogLines[dialogLine].charAt(j) != '>'; j++) {
							portraitDigits = portraitDigits.concat(String
									.valueOf(dialogLines[dialogLine].charAt(j)));
						}
						break;
					}
				}
				int portraitId = 0;
				if (portraitDigits.length() > 0) {
					portraitId = Integer.parseInt(portraitDigits);
				}
				dialogText = "";
				boolean copying = false;
				boolean nameSkipped = false;
				for (int i = 0; i < dialogLines[dialogLine].length(); i++) {
					if (dialogLines[dialogLine].charAt(i) == '：') {
						copying = true;
						nameSkipped = true;
						i++;
					} else if (!nameSkipped) {
						portraitDigits = portraitDigits.concat(String
								.valueOf(dialogLines[dialogLine].charAt(i)));
					}
					if (dialogLines[dialogLine].charAt(i) == '<') {
						copying = false;
					} else if (dialogLines[dialogLine].charAt(i) == '>') {
						i++;
						copying = true;
					}
					if (copying) {
						dialogText = dialogText.concat(String
								.valueOf(dialogLines[dialogLine].charAt(i)));
					}
				}

				portraitShown = true;
				dialogSide = 2;
				portrait = new AnimationPlayer();
				if (speakerPrefix.equals("少年：")) {
					portrait.load(1, portraitId, false);
					dialogSide = 0;
				} else if (speakerPrefix.equals("况天佑：")) {
					portrait.load(1, portraitId, false);
					dialogSide = 0;
				} else if (speakerPrefix.equals("少年将军：")) {
					portrait.load(3, portraitId, true);
					dialogSide = 2;
				} else if (speakerPrefix.equals("孙策：")) {
					portrait.load(3, portraitId, true);
					dialogSide = 2;
				} else if (speakerPrefix.equals("花小茹：")) {
					portrait.load(4, portraitId, true);
					dialogSide = 2;
				} else if (speakerPrefix.equals("贪：")) {
					portrait.load(5, portraitId, true);
					dialogSide = 2;
				} else if (speakerPrefix.equals("痴：")) {
					portrait.load(6, portraitId, true);
					dialogSide = 2;
				} else {
					portraitShown = false;
				}
			}
			if (portraitShown) {
				portrait.drawAtBase(0, boxHeight);
			}

			drawLetterbox();
			GraphicsUtil.setClip(graphics, 0, 0, screenWidth, screenHeight);
			GraphicsUtil.setColor(graphics, 0);
			GraphicsUtil.fillRect(graphics, 0, screenHeight - boxHeight, screenWidth,
					boxHeight);
			TextPager.drawPagedLine(graphics, dialogText, textColor,
					(screenWidth - textWidth) >> 1,
					(screenHeight - boxHeight) + 5, textWidth, boxHeight);
			GraphicsUtil.setClip(graphics, 0, 0, screenWidth, screenHeight);
			GraphicsUtil.setColor(graphics, 0);
			if (dialogSide == 0) {
				graphics.fillRect((screenWidth - ((dialogSpeakerName
						.length() * GraphicsUtil.glyphWidth()) + 10)),
						((screenHeight - boxHeight) - GraphicsUtil.baseHeight()) - 5,
						(dialogSpeakerName.length() * GraphicsUtil.glyphWidth()) + 10,
						GraphicsUtil.baseHeight() + 5);
				GraphicsUtil.setColor(graphics, 0xffffff);
				GraphicsUtil.drawText(graphics, dialogSpeakerName,
						screenWidth - 5, (screenHeight - boxHeight)
								- GraphicsUtil.baseHeight()
								, 24);
			} else {
				graphics
						.fillRect(
								0,
								((screenHeight - boxHeight) - GraphicsUtil.baseHeight()) - 5,
								(dialogSpeakerName.length() * GraphicsUtil.glyphWidth()) + 10,
								GraphicsUtil.baseHeight() + 5);
				GraphicsUtil.setColor(graphics, 0xffffff);
				GraphicsUtil.drawText(graphics, dialogSpeakerName, 5,
						(screenHeight - boxHeight) - GraphicsUtil.baseHeight()
								, 0);
			}
		} else if (dialogMode / 0xa == 1) {
			GfxUtil.clearScreen(graphics, 0);
			TextPager.drawPagedLine(graphics, dialogText,
					0xffffff, (screenWidth - textWidth) >> 1,
					(60 - (GraphicsUtil.baseHeight() << 1)) >> 1, textWidth,
					(GraphicsUtil.baseHeight() << 1));
		}
		if ((isKeyHeld(0xc020) || TouchControls.isPendingAt(0, 0,
				screenWidth, screenHeight))
				&& TextPager.advance()) {
			TextPager.resetPaging(false);
			dialogLine++;
			portraitShown = false;
			System.gc();
			if (dialogLine >= dialogLines.length) {
				dialogLine = 0;
				GameState.dialogActive = false;
				dialogLines = null;
			}
		}
	}

	// Cleared by the hero after each of its ticks.
	static boolean inputHandled;

	// The hero casts its ground skill: start the expanding rings at its feet (drawn in render while ringsActive).
	static void startGroundRings() {
		Sprite hero = GameState.mapItems[0];
		ringX = hero.getX() >> 8;
		ringY = hero.getY() >> 8;
		ringSize = 0;
		ringGrowth = 0;
		ringsActive = true;
	}
}
