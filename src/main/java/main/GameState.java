package main;

import javax.microedition.lcdui.Graphics;

/**
 * All game-wide state lives in static fields shared by every screen; startTime is the only
 * per-instance field.
 */
public class GameState
{
    public static int keysDown = 0;

    public static int pendingAction = 0;

    public static int lastKey = 0;

    public static int keysReleased = 0;

    public static int keyLock = 0;

    // Graphics context for drawing
    public static Graphics graphics;

    long startTime;

    public static boolean pauseScreenShown = false;

    static boolean paused = false;

    // When set, the game loop runs frames back to back without the 80 ms wait
    static boolean fastMode = false;

    /**
     * ScoreScreen sets this to 24 when the ranking board opens and back to 5 when the player
     * leaves the board.
     */
    public static int gameMode = 1;

    static int modeAfterScroll;

    static int cameraTarget = 0;

    static boolean loaded = false;

    static boolean cameraMoving = false;

    public static int frameDelay = 0;

    static int menuChoice = 4;

    static int stage = 0;

    public static int sceneId;

    static boolean musicOn = true;

    static boolean dialogActive = false;

    static boolean storyEnded;

    static short[] spriteRecords;

    public static byte recordSize = 11;

    public static int viewLeft = 0;
    public static int viewTop = 0;

    static short[] spriteData;

    static boolean[] visited;

    public static Sprite[] mapItems;

    static Sprite itemPool = new Sprite();

    public static int spriteCount;

    public static AnimationSprite[] enemies;

    static AnimationSprite enemyTemplate = new AnimationSprite();

    static int[] tileIndices;

    static int[][] layout;

    static int offsetX;
    static int offsetY;

    public static boolean scriptRunning = false;

    public static short[][] scriptLines;
    static int scriptLine;

    static boolean needsRedraw = false;

    // Only platform 2 enables the score upload screen
    public static byte platform = 2;

    /**
     * Set by the ranking board just before it opens the community page.
     */
    public static boolean communityOpen = false;

    // Music switch (the start's music question and the sound settings), read by unnamed.AudioManager
    public static boolean isMusicOn() {
        return musicOn;
    }
}
