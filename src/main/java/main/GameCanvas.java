/*
 * Full-screen canvas that drives the game. start shows it and runs the main screen's game loop on
 * a new thread. Each paint detects newly pressed keys, ticks the touch controls, renders the main
 * screen and paints the touch controls over it. Key events pass through MainScreen.mapKeyCode into
 * GameState bitmasks. The static Held flags are true while their key is up and false while it is
 * pressed. Hiding the canvas restores those flags and pauses the game.
 */
package main;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import unnamed.TouchControls;

public final class GameCanvas extends FullCanvas implements Runnable {
    public Display display;
    public static boolean keyFireHeld = true;
    public static boolean keyUpHeld = true;
    public static boolean keyDownHeld = true;
    public static boolean keyLeftHeld = true;
    public static boolean keyRightHeld = true;

    public GameCanvas() {
        setFullScreenMode(true);
        this.display = Display.getDisplay(cMIDlet.instance);
        MainScreen.screenWidth = 640;
        MainScreen.screenHeight = 360;
    }

    protected final void paint(Graphics graphics) {
        // Keys down now but not last frame: keysDown 32 after lastKey 0 gives pendingAction 32,
        // and the next frame gives 0 while the key is still held.
        GameState.pendingAction = GameState.keysDown & (~GameState.lastKey);
        GameState.lastKey = GameState.keysDown;
        TouchControls.tick();
        cMIDlet.mainScreen.render(graphics);
        TouchControls.paint(graphics);
        // A key released before any paint saw it was kept down so the press registers once; it is
        // cleared here.
        if (GameState.keysReleased != 0) {
            GameState.keysDown = 0;
        }
        GameState.keysReleased = 0;
    }

    public final void run() {
        cMIDlet.mainScreen.runGameLoop();
    }

    public final void start() {
        this.display.setCurrent(this);
        new Thread(this).start();
    }

    public final void stop() {
        this.display.setCurrent(null);
    }

    /**
     * Requests a repaint and waits until paint has finished.
     */
    public static void refresh() {
        cMIDlet.canvas.repaint();
        cMIDlet.canvas.serviceRepaints();
    }

    /**
     * While keyLock is positive, presses and repeats are ignored but releases are not. A press
     * replaces keysDown with the single mapped key instead of adding to it.
     */
    public final void keyPressed(int keyCode) {
        if (GameState.keyLock <= 0) {
            int key = MainScreen.mapKeyCode(keyCode);
            // Each direction and fire is recognized under either of two mapped codes.
            if (key == 4112 || key == 16) {
                keyUpHeld = false;
            }
            if (key == 8256 || key == 64) {
                keyDownHeld = false;
            }
            if (key == 1028 || key == 4) {
                keyLeftHeld = false;
            }
            if (key == 2304 || key == 256) {
                keyRightHeld = false;
            }
            if (key == 16416 || key == 32) {
                keyFireHeld = false;
            }
            GameState.keysDown = key;
        }
    }

    public final void keyReleased(int keyCode) {
        int key = MainScreen.mapKeyCode(keyCode);
        if (key == 4112 || key == 16) {
            keyUpHeld = true;
        }
        if (key == 8256 || key == 64) {
            keyDownHeld = true;
        }
        if (key == 1028 || key == 4) {
            keyLeftHeld = true;
        }
        if (key == 2304 || key == 256) {
            keyRightHeld = true;
        }
        if (key == 16416 || key == 32) {
            keyFireHeld = true;
        }
        // If the last paint already saw the key, it is cleared at once; otherwise it is queued in
        // keysReleased so paint can count it first.
        if ((GameState.lastKey & key) != 0) {
            GameState.keysDown &= ~key;
        } else {
            GameState.keysReleased = key | GameState.keysReleased;
        }
    }

    public final void keyRepeated(int keyCode) {
        if (GameState.keyLock <= 0) {
            GameState.keysDown = MainScreen.mapKeyCode(keyCode);
        }
    }

    protected final void pointerPressed(int x, int y) {
        TouchControls.onPress(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        TouchControls.onTouchDown(x, y);
    }

    protected final void pointerDragged(int x, int y) {
        TouchControls.onTouchUp(x, y);
    }

    /**
     * Losing visibility marks every key as up and pauses the game.
     */
    protected final void hideNotify() {
        keyFireHeld = true;
        keyUpHeld = true;
        keyDownHeld = true;
        keyLeftHeld = true;
        keyRightHeld = true;
        MainScreen.pauseGame();
    }

    protected final void showNotify() {
        MainScreen.clearPaused();
    }
}
