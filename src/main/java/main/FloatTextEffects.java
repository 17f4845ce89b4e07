/*
 * Keeps a list of floating damage numbers. Each number is drawn from a strip of digit images,
 * centred on its world point, and rises 3 pixels per frame until it expires. add appends an entry.
 * drawEffects draws, ages and prunes the list each frame, and reset empties it.
 */
package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 受击时弹出的伤害数字：用 hitnum 数字图画在世界坐标上，上升一段后消失。 */
public final class FloatTextEffects {
    // 每项 {x, y, 伤害值, 暴击(1/0), 计时}
    private int[][] numbers;

    /**
     * The array grows by exactly one slot per call, so entries stay in the order they were added;
     * a null array stands for an empty list.
     */
    public final void add(int x, int y, int value, boolean critical) {
        int[] entry = new int[]{x, y, value, critical ? 1 : 0, 0};
        if (numbers == null) {
            numbers = new int[1][];
            numbers[0] = entry;
            return;
        }
        int[][] grown = new int[numbers.length + 1][];
        System.arraycopy(numbers, 0, grown, 0, numbers.length);
        grown[numbers.length] = entry;
        numbers = grown;
    }

    public final void drawEffects() {
        if (numbers == null) {
            return;
        }
        Graphics g = GameState.graphics;
        for (int i = 0; i < numbers.length; i++) {
            int[] entry = numbers[i];
            Image digits = MainScreen.hitNumImages[entry[3] == 1 ? 1 : 0];
            if (digits != null) {
                String text = String.valueOf(entry[2]);
                // 数字图横排 0-9 十格
                int w = digits.getWidth() / 10;
                int h = digits.getHeight();
                // The number is centred by its text width: three digits at w=8 start 12 pixels
                // left of the entry's x.
                int x = entry[0] - GameState.viewLeft - text.length() * w / 2;
                // The timer lifts the text 3 pixels per frame, so at timer 12 it sits 36 pixels
                // above its start.
                int y = entry[1] - GameState.viewTop - entry[4] * 3;
                for (int k = 0; k < text.length(); k++) {
                    g.drawRegion(digits, (text.charAt(k) - '0') * w, 0, w, h, 0, x + k * w, y, Graphics.TOP | Graphics.LEFT);
                }
            }
            entry[4]++;
        }
        // Survivors are compacted in place before the array is trimmed, which keeps their order.
        int left = 0;
        for (int i = 0; i < numbers.length; i++) {
            // An entry is drawn at timers 0 through 12 and removed after the 13th draw pushes its
            // timer to 13.
            if (numbers[i][4] <= 12) {
                numbers[left++] = numbers[i];
            }
        }
        if (left == 0) {
            numbers = null;
        } else if (left < numbers.length) {
            int[][] kept = new int[left][];
            System.arraycopy(numbers, 0, kept, 0, left);
            numbers = kept;
        }
    }

    public final void reset() {
        numbers = null;
    }
}
