/*
 * Static helpers over the key state shared in GameState and GameCanvas. read hands the frame's
 * pending action to the caller, zeroes it, and runs a whole-screen touch check whose result is
 * discarded. reset calls clear, then zeroes every GameState key field.
 */
package unnamed;

import main.GameCanvas;
import main.GameState;
import main.MainScreen;

/**
 * 非战斗画面的输入收取。
 * read()：Logo 画面不接受输入，本帧的按键和触屏点收走丢弃，免得带进下一个画面；
 * clear()：只认“按下”的画面（音乐询问、装载、主菜单）清掉方向键/确认键的按住状态和当前按住的对象；
 * reset()：进入主菜单前清空全部按键状态；
 * current：当前按住的对象（进入场景时置空）。
 */
public final class InputPoller {
    /** 当前按住的对象 */
    public static Object current;

    /** 收走本帧的按键与触屏点，返回收走的按键 */
    public static int read() {
        int keys = GameState.pendingAction;
        GameState.pendingAction = 0;
        TouchControls.isPendingAt(0, 0, MainScreen.screenWidth, MainScreen.screenHeight);
        return keys;
    }

    /** 清掉按住状态 */
    public static void clear() {
        GameCanvas.keyFireHeld = true;
        GameCanvas.keyUpHeld = true;
        GameCanvas.keyDownHeld = true;
        GameCanvas.keyLeftHeld = true;
        GameCanvas.keyRightHeld = true;
        current = null;
    }

    /** 清空全部按键状态 */
    public static void reset() {
        clear();
        GameState.keysDown = 0;
        GameState.lastKey = 0;
        GameState.pendingAction = 0;
        GameState.keysReleased = 0;
        GameState.keyLock = 0;
    }
}
