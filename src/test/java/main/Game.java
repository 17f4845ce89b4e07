package main;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet (main.cMIDlet) in MicroEmulator's headless host, in this JVM, and drives it with keys the
 * way a player does. Each test class runs in a JVM of its own (see the surefire settings), so the game's static state
 * starts fresh there. The record store is kept in memory; the display has the game's size, 640x360.
 */
final class Game {
    /**
     * Negative codes stand for the arrows, fire and the two soft keys; number keys are passed as
     * their characters, such as '0' or '*'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    /**
     * The host starts once per JVM. Later calls only wait on gameMode again, so they need the game
     * to come back to the music prompt (mode 8).
     */
    private static boolean started;
    /** MIDlet properties given to the host as a JAD file (see withProperties), or null. */
    private static String jad;

    private Game() {
    }

    /** Starts the MIDlet and waits for the main menu (logos, music prompt answered 是/否, loading bar). */
    static synchronized void toMainMenu(boolean music) {
        if (!started) {
            started = true;
            Thread host = new Thread() {
                public void run() {
                    // jad is read when this thread runs, so withProperties has to come before the
                    // first toMainMenu. "--propertiesjad" is added only when it was called.
                    Headless.main(jad == null ? new String[]{"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "640", "360", "main.cMIDlet"}
                            : new String[]{"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "640", "360", "main.cMIDlet", "--propertiesjad", jad});
                }
            };
            // A daemon thread, so the emulator does not keep the test JVM alive once the tests
            // end.
            host.setDaemon(true);
            host.start();
        }
        waitMode(8, 20000);
        // The prompt may ignore a key that comes too early, so the answer is repeated until the
        // mode changes, for at most 20 s. LSK answers 是 and RSK answers 否.
        long end = System.currentTimeMillis() + 20000;
        while (GameState.gameMode == 8 && System.currentTimeMillis() < end) {
            waitFrames(5);
            press(music ? LSK : RSK);
        }
        waitMode(5, 20000);
        waitFrames(5);
    }

    static GameCanvas canvas() {
        return (GameCanvas) cMIDlet.canvas;
    }

    /** Gives the MIDlet these JAD lines (e.g. "Portal-URL: http://127.0.0.1:8642/game/"); call before toMainMenu. */
    static void withProperties(String lines) throws java.io.IOException {
        java.io.File file = java.io.File.createTempFile("game", ".jad");
        file.deleteOnExit();
        java.io.Writer out = new java.io.OutputStreamWriter(new java.io.FileOutputStream(file), "UTF-8");
        // A JAD has to name the MIDlet class in its MIDlet-1 line; the given lines follow it.
        out.write("MIDlet-1: SGTM2,,main.cMIDlet\n" + lines + "\n");
        out.close();
        jad = file.getPath();
    }

    /** One key press and release, each held for a few frames. */
    static void press(int keyCode) {
        canvas().keyPressed(keyCode);
        waitFrames(3);
        canvas().keyReleased(keyCode);
        waitFrames(3);
    }

    /** A key press and release on whatever the display shows (the portal's pages are not the game canvas). */
    static void pressOnDisplay(int keyCode) {
        org.microemu.DisplayAccess display = org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        waitFrames(3);
        display.keyReleased(keyCode);
        waitFrames(3);
    }

    static void press(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    static void waitFrames(int frames) {
        // A frame is counted as 90 ms, so waitFrames(5) sleeps 450 ms.
        sleep(frames * 90L);
    }

    static void waitMode(int mode, long millis) {
        if (!waitFor(new Condition() {
            boolean holds() {
                return GameState.gameMode == mode;
            }
        }, millis)) {
            throw new AssertionError("gameMode " + GameState.gameMode + ", expected " + mode);
        }
    }

    static boolean waitFor(Condition condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                // Until the deadline, a RuntimeException counts as "not yet". The last check after
                // the deadline lets it through.
                if (condition.holds()) {
                    return true;
                }
            } catch (RuntimeException e) {
                // the game thread is still setting things up
            }
            sleep(50);
        }
        return condition.holds();
    }

    /** The names of the record stores the game has written, comma after each. */
    static String recordStores() {
        String[] names = javax.microedition.rms.RecordStore.listRecordStores();
        StringBuffer all = new StringBuffer();
        // listRecordStores gives null when there is no store, which yields "".
        for (int i = 0; names != null && i < names.length; i++) {
            all.append(names[i]).append(',');
        }
        return all.toString();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it; the sleep ends early.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * From the main menu: 开始游戏, the first (empty) save slot, 开始新的游戏？ 确定; then waits in scene 101 until its
     * opening script and dialog are over (FIRE advances the dialog) and the hero is free to move.
     */
    static void newGameInFirstLevel() {
        press(FIRE);
        waitMode(18, 5000);
        // Up to 10 presses: one picks the slot, one confirms. The loop stops as soon as the mode
        // leaves 18.
        for (int i = 0; i < 10 && GameState.gameMode == 18; i++) {
            press(FIRE);                           // the slot, then 确定
        }
        waitMode(7, 20000);
        if (!waitFor(new Condition() {
            boolean holds() {
                // The condition presses FIRE itself, so each poll moves the dialog or script on by
                // one step.
                if (GameState.dialogActive || MainScreen.actionLocked) {
                    press(FIRE);
                }
                return GameState.gameMode == 7 && !GameState.scriptRunning && !GameState.dialogActive && !MainScreen.actionLocked;
            }
        }, 30000)) {
            throw new AssertionError("scene 101's opening did not end");
        }
    }

    /** In a level: presses FIRE while a dialog, message or script holds the game (answers a yes/no with 是). */
    static void clearDialogs() {
        for (int i = 0; i < 60 && (GameState.dialogActive || GameState.scriptRunning || MainScreen.actionLocked
                || MainScreen.dialogShown); i++) {
            press(FIRE);
        }
    }

    /** In a level: walks the hero with the arrow keys, a step at a time, until it stands at (x, y) give or take. */
    static void walkTo(int x, int y) {
        Sprite hero = GameState.mapItems[0];
        for (int i = 0; i < 300; i++) {
            clearDialogs();
            // Positions are fixed point with 8 fraction bits: an xPos of 25600 >> 8 is pixel 100.
            int dx = x - (hero.xPos >> 8);
            int dy = y - (hero.yPos >> 8);
            if (Math.abs(dx) <= 6 && Math.abs(dy) <= 4) {
                return;
            }
            // Vertical distance is closed first. The hero moves sideways only once it is within 4
            // pixels of y.
            int key = Math.abs(dy) > 4 ? (dy > 0 ? DOWN : UP) : (dx > 0 ? RIGHT : LEFT);
            canvas().keyPressed(key);
            waitFrames(1);
            canvas().keyReleased(key);
        }
        throw new AssertionError("the hero did not reach " + x + "," + y);
    }

    abstract static class Condition {
        abstract boolean holds();
    }
}
