/*
 * Draws modal confirm, two-way and three-way choice dialogs each frame and polls touch and key
 * input, keeping the highlighted button in the field selection between calls. Each dialog method
 * returns 0 while waiting and a 1-based choice once one is made, resetting selection to 0 so the
 * next dialog starts on the left button. The class also keeps frame counters for a brief
 * full-screen clip restore and a shrinking red border. Static state drives a horizontal screen
 * shake that applyShake applies to a Graphics by flipping the offset's sign each call.
 */
package main;

import javax.microedition.lcdui.Graphics;

import unnamed.GraphicsUtil;
import unnamed.TextPager;
import unnamed.PanelRenderer;
import unnamed.TouchControls;
import unnamed.GfxUtil;

/**
 * 对话框渲染工具类
 */
public final class DialogRenderer {
    /** 当前选中按钮 */
    private int selection = 0;
    /** 屏幕闪烁帧计数 */
    private byte flashFrames = 0;
    /** 屏幕红框帧计数 */
    private int borderFrames = 0;
    /** 震动持续时间 */
    private static int shakeDuration = 0;
    /** 震动偏移量 */
    private static int shakeOffset = 0;
    /** 震动期间是否暂停持续时间递减 */
    private static boolean shakeFreeze = false;
    /** 当前帧的震动偏移量 */
    private static int shakeCurrent;

    /**
     * 渲染二选一确认对话框，返回 0=等待, 1=确定, 2=取消
     */
    public final int drawConfirmDialog(String message, String okLabel, String cancelLabel) {
        // The shift binds more loosely than subtraction, so this is (screenHeight - 62) / 2, which
        // centres the box vertically; a 320-pixel screen gives 129.
        int top = MainScreen.screenHeight - 62 >> 1;
        // Three nested boxes follow: the outer 176x62 box, a 170x56 box inset by 3, then a 166x24
        // message strip at top + 5.
        GfxUtil.drawBox(GameState.graphics, MainScreen.screenWidth - 176 >> 1, top, 176, 62, 1778207, 14416364);
        GfxUtil.drawBox(GameState.graphics, MainScreen.screenWidth - 170 >> 1, top + 3, 170, 56, 14416364, 10542272);
        GfxUtil.drawBox(GameState.graphics, -1, top + 5, 166, 24, 10542272, 7581604);
        TextPager.drawPagedLine(GameState.graphics, message, 0xFFFF07,
                MainScreen.screenWidth - (174 - GraphicsUtil.glyphWidth()) + 4 >> 1, top + 5 + (24 - GraphicsUtil.baseHeight() >> 1),
                176 - GraphicsUtil.glyphWidth(), GraphicsUtil.baseHeight());

        // The highlight is drawn before the labels so the text sits on top; selection 0 marks the
        // left button at x offset 8, selection 1 the right button at offset 176 - 61 = 115.
        if (selection == 0) {
            GfxUtil.drawBox(GameState.graphics, (MainScreen.screenWidth - 176 >> 1) + 8, top + 62 - 32, 54, 25, 4600143, 4826003);
        } else if (selection == 1) {
            GfxUtil.drawBox(GameState.graphics, (MainScreen.screenWidth - 176 >> 1) + 176 - 61, top + 62 - 32, 54, 25, 4600143, 4826003);
        }

        TextPager.drawHaloText(GameState.graphics, okLabel, (MainScreen.screenWidth - 176 >> 1) + 8 + (54 - GraphicsUtil.measureText(okLabel) >> 1), top + 62 - 32 + (25 - GraphicsUtil.baseHeight() >> 1), 0xFFFF07, 4600143, 20);
        TextPager.drawHaloText(GameState.graphics, cancelLabel, (MainScreen.screenWidth - 176 >> 1) + 176 - 61 + (54 - GraphicsUtil.measureText(cancelLabel) >> 1), top + 62 - 32 + (25 - GraphicsUtil.baseHeight() >> 1), 0xFFFF07, 4600143, 20);
        // When the message spans several pages and the current page is fully shown, the pager
        // moves to the next page each time the 10-tick timer fires, and resetPaging is called once
        // nextPage returns false.
        if (!TextPager.isSinglePage() && TextPager.allLinesShown() && PanelRenderer.isTimerDue(10) && !TextPager.nextPage()) {
            TextPager.resetPaging(false);
        }

        // Touch works as tap to highlight, then tap again to confirm: a tap on the already
        // highlighted button returns its result (1 for left, 2 for right), while a tap on the
        // other button only moves the highlight.
        if (TouchControls.isPendingAt((MainScreen.screenWidth - 176 >> 1) + 8, top + 62 - 32, 54, 25)) {
            if (selection == 0) {
                TextPager.resetPaging(false);
                if (selection == 0) {
                    selection = 0;
                    return 1;
                }
                selection = 0;
                return 2;
            } else {
                selection = 0;
            }
        } else if (TouchControls.isPendingAt((MainScreen.screenWidth - 176 >> 1) + 176 - 61, top + 62 - 32, 54, 25)) {
            if (selection == 1) {
                TextPager.resetPaging(false);
                if (selection == 0) {
                    selection = 0;
                    return 1;
                }
                selection = 0;
                return 2;
            } else {
                selection = 1;
            }
        }

        // Keys are bit masks tested with isKeyHeld; confirm returns 1 for the left button and 2
        // for the right, while back always returns 2 as a cancel.
        if (MainScreen.isKeyHeld(49184)) { // 确认
            TextPager.resetPaging(false);
            if (selection == 0) {
                selection = 0;
                return 1;
            }
            selection = 0;
            return 2;
        } else if (MainScreen.isKeyHeld(65536)) { // 返回
            TextPager.resetPaging(false);
            selection = 0;
            return 2;
        } else if (MainScreen.isKeyHeld(4112)) { // LEFT
            selection = 0;
        } else if (MainScreen.isKeyHeld(8256)) { // RIGHT
            selection = 1;
        }

        return 0;
    }

    /**
     * 二选一对话框，返回 0=等待, 1=左, 2=右
     */
    public final int drawChoiceDialog(String leftLabel, String rightLabel) {
        // Uses the same layout scheme as the confirm dialog, but the box is 164x42 with no message
        // line and 46-wide buttons at offsets 8 and 100.
        int top = MainScreen.screenHeight - 42 >> 1;
        GfxUtil.drawBox(GameState.graphics, MainScreen.screenWidth - 164 >> 1, top, 164, 42, 1778207, 14416364);
        GfxUtil.drawBox(GameState.graphics, MainScreen.screenWidth - 158 >> 1, top + 3, 158, 36, 14416364, 7581604);
        if (selection == 0) {
            GfxUtil.drawBox(GameState.graphics, (MainScreen.screenWidth - 164 >> 1) + 8, top + 42 - 32, 46, 25, 0, 12630930);
        } else if (selection == 1) {
            GfxUtil.drawBox(GameState.graphics, (MainScreen.screenWidth - 164 >> 1) + 100, top + 42 - 32, 46, 25, 0, 12630930);
        }

        TextPager.drawHaloText(GameState.graphics, leftLabel, (MainScreen.screenWidth - 164 >> 1) + 8 + (46 - GraphicsUtil.measureText(leftLabel) >> 1), top + 42 - 32 + (25 - GraphicsUtil.baseHeight() >> 1), 0xE8D75F, 4600143, 20);
        TextPager.drawHaloText(GameState.graphics, rightLabel, (MainScreen.screenWidth - 164 >> 1) + 100 + (46 - GraphicsUtil.measureText(rightLabel) >> 1), top + 42 - 32 + (25 - GraphicsUtil.baseHeight() >> 1), 0xE8D75F, 4600143, 20);

        if (TouchControls.isPendingAt((MainScreen.screenWidth - 164 >> 1) + 8, top + 42 - 32, 46, 25)) {
            if (selection == 0) {
                TextPager.resetPaging(false);
                if (selection == 0) {
                    selection = 0;
                    return 1;
                }
                selection = 0;
                return 2;
            } else {
                selection = 0;
            }
        } else if (TouchControls.isPendingAt((MainScreen.screenWidth - 164 >> 1) + 100, top + 42 - 32, 46, 25)) {
            if (selection == 1) {
                TextPager.resetPaging(false);
                if (selection == 0) {
                    selection = 0;
                    return 1;
                }
                selection = 0;
                return 2;
            } else {
                selection = 1;
            }
        }

        // This dialog has no back key, so it ends only through confirm or a tap on the highlighted
        // button.
        if (MainScreen.isKeyHeld(49184)) { // 确认
            TextPager.resetPaging(false);
            if (selection == 0) {
                selection = 0;
                return 1;
            }
            if (selection == 1) {
                selection = 0;
                return 2;
            }
        } else if (MainScreen.isKeyHeld(4112)) { // LEFT
            // Left and right clamp to the range 0..1 instead of wrapping, so pressing left on the
            // left button changes nothing.
            if (selection > 0) {
                --selection;
            }
        } else if (MainScreen.isKeyHeld(8256) && selection < 1) { // RIGHT
            ++selection;
        }

        return 0;
    }

    /**
     * 三选一对话框，返回 0=等待, 1..3=选项编号；maxIndex 之后的选项不可选
     */
    public final int drawOptionsDialog(String message, String first, String second, String third, int maxIndex) {
        // Reuses the 176x62 frame of the confirm dialog but centres text with lineHeight instead
        // of baseHeight; three 46-wide buttons sit at offsets 8, 54 and 100.
        int top = MainScreen.screenHeight - 62 >> 1;
        GfxUtil.drawBox(GameState.graphics, MainScreen.screenWidth - 176 >> 1, top, 176, 62, 1778207, 14416364);
        GfxUtil.drawBox(GameState.graphics, MainScreen.screenWidth - 170 >> 1, top + 3, 170, 56, 14416364, 10542272);
        GfxUtil.drawBox(GameState.graphics, -1, top + 5, 166, 24, 10542272, 7581604);
        TextPager.drawPagedLine(GameState.graphics, message, 0xFFFF07,
                MainScreen.screenWidth - (174 - GraphicsUtil.glyphWidth()) + 4 >> 1, top + 5 + (24 - GraphicsUtil.lineHeight() >> 1),
                176 - GraphicsUtil.glyphWidth(), GraphicsUtil.lineHeight());

        if (selection == 0) {
            GfxUtil.drawBox(GameState.graphics, (MainScreen.screenWidth - 176 >> 1) + 8, top + 62 - 32, 46, 25, 0, 12630930);
        } else if (selection == 1) {
            GfxUtil.drawBox(GameState.graphics, (MainScreen.screenWidth - 176 >> 1) + 54, top + 62 - 32, 46, 25, 0, 12630930);
        } else if (selection == 2) {
            GfxUtil.drawBox(GameState.graphics, (MainScreen.screenWidth - 176 >> 1) + 100, top + 62 - 32, 46, 25, 0, 12630930);
        }

        // Options above maxIndex get this halo colour in place of 4600143; with maxIndex 1, only
        // the third option is drawn with it.
        int disabledColor = 15263976;
        TextPager.drawHaloText(GameState.graphics, first, (MainScreen.screenWidth - 176 >> 1) + 8 + (46 - GraphicsUtil.measureText(first) >> 1), top + 62 - 32 + (25 - GraphicsUtil.lineHeight() >> 1), 0xE8D75F,
                maxIndex < 0 ? disabledColor : 4600143, 20);
        TextPager.drawHaloText(GameState.graphics, second, (MainScreen.screenWidth - 176 >> 1) + 54 + (46 - GraphicsUtil.measureText(second) >> 1), top + 62 - 32 + (25 - GraphicsUtil.lineHeight() >> 1), 0xE8D75F,
                maxIndex < 1 ? disabledColor : 4600143, 20);
        TextPager.drawHaloText(GameState.graphics, third, (MainScreen.screenWidth - 176 >> 1) + 100 + (46 - GraphicsUtil.measureText(third) >> 1), top + 62 - 32 + (25 - GraphicsUtil.lineHeight() >> 1), 0xE8D75F,
                maxIndex < 2 ? disabledColor : 4600143, 20);

        // Confirm maps selection 0, 1 and 2 to results 1, 2 and 3; any other selection also
        // returns 3. This dialog reads no touch input and no back key.
        if (MainScreen.isKeyHeld(49184)) { // 确认
            TextPager.resetPaging(false);
            if (selection == 0) {
                selection = 0;
                return 1;
            }
            if (selection == 1) {
                selection = 0;
                return 2;
            }
            selection = 0;
            return 3;
        } else if (MainScreen.isKeyHeld(4112)) { // LEFT
            if (selection > 0) {
                --selection;
            }
        } else if (MainScreen.isKeyHeld(8256) && selection < 2 && selection < maxIndex) { // RIGHT
            ++selection;
        }

        return 0;
    }


    /**
     * 屏幕闪烁: 恢复全屏裁剪区并递减帧数
     */
    final boolean tickFlash() {
        // Returns true while flash frames remain; each such call resets the clip to the whole
        // screen and uses up one frame.
        if (flashFrames <= 0) {
            return false;
        }
        GameState.graphics.setClip(0, 0, MainScreen.screenWidth, MainScreen.screenHeight);
        --flashFrames;
        return true;
    }

    final void startFlash() {
        // A flash starts only when none is running, so repeated requests during a flash don't
        // stretch it beyond 3 frames.
        if (flashFrames == 0) {
            flashFrames = 3;
        }
    }

    final void startRedBorder() {
        // Unlike startFlash, this always restarts the count, so a new request restores the full 6
        // frames.
        borderFrames = 6;
    }

    /**
     * 从屏幕边缘向内绘制红色矩形框, 每帧减少一层
     */
    final boolean tickRedBorder() {
        if (borderFrames <= 0) {
            return false;
        }
        // Draws borderFrames concentric rectangles at insets 0, 1, 2 and so on; starting from 6,
        // the first call draws 6 rings and each later call draws one fewer, so the border thins
        // back toward the screen edge until it vanishes.
        for (int inset = 0; inset < borderFrames; ++inset) {
            Graphics g = GameState.graphics;
            int x = inset;
            int y = inset;
            int width = MainScreen.screenWidth - (inset << 1);
            int height = MainScreen.screenHeight - (inset << 1);
            GraphicsUtil.setClip(g, x, y, width + 1, height + 1);
            GraphicsUtil.setColor(g, 16711680); // red
            GraphicsUtil.drawRect(g, x, y, width, height);
        }
        --borderFrames;
        if (borderFrames <= 0) {
            borderFrames = 0;
        }
        return true;
    }

    /**
     * 快捷设置震动: 设置持续时间与偏移, 不冻结
     */
    static void setShake(int duration, int offset) {
        // Passes silent as true, so it overwrites any shake in progress.
        setShakeParams(duration, offset, false, true);
    }

    /**
     * 快捷设置震动: 仅在当前没有震动时设置, 不冻结
     */
    static void setShakeIfIdle(int duration, int offset, boolean freeze) {
        // Passes silent as false, so it takes effect only when no shake is active.
        setShakeParams(duration, offset, false, false);
    }

    /**
     * 设置震动参数
     * @param duration 震动持续时间
     * @param offset 震动偏移量
     * @param freeze 震动期间是否暂停递减
     * @param silent 为 true 时直接覆盖, 否则仅在当前没有震动时设置
     */
    public static void setShakeParams(int duration, int offset, boolean freeze, boolean silent) {
        if (silent) {
            shakeDuration = duration;
            shakeOffset = offset;
            shakeFreeze = freeze;
        } else if (shakeDuration == 0 && shakeOffset == 0) {
            shakeDuration = duration;
            shakeOffset = offset;
            shakeFreeze = freeze;
        }
    }

    /**
     * 应用震动变换: 翻转偏移, 递减持续时间, 平移画布
     */
    public static void applyShake(Graphics graphics) {
        // The sign flips on every call, so an offset of 4 translates by -4, 4, -4 and so on,
        // moving the canvas left and right.
        shakeOffset = -shakeOffset;
        if (!shakeFreeze) {
            // With duration 3, the canvas shakes on three calls as the duration counts down to 0,
            // and the fourth call clears the offset; a frozen shake never counts down and keeps
            // going until new parameters replace it.
            if (shakeDuration > 0) {
                --shakeDuration;
            } else {
                shakeOffset = 0;
                shakeDuration = 0;
                shakeCurrent = 0;
            }
        }
        shakeCurrent = shakeOffset;
        // Graphics.translate adds to the existing translation, so this offset stacks with any
        // translation already applied to this context.
        graphics.translate(shakeCurrent, 0);
    }
}
