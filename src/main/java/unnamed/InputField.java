/*
 * A page element that is either a choice box or a text field, as selected by kind. For a choice
 * box, setPrompt splits the prompt on '|' into options. While the box is expanded, handleKey moves
 * through those options and renderOverlay lists them below or above the field. render must run
 * before renderOverlay in a frame, because it stores the drawX and drawY that the overlay is
 * placed from.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * 页面输入元素（input 标签）。
 * kind（标签的 lv）为 0 时是选择框：prompt 里用 '|' 分开各选项，确定键展开/收起，
 * 展开时上下键换选项；其余是文字输入框，确定键时由 ContentScreen 打开 TextBox 输入。
 */
public final class InputField extends Element {
    /** 选择框是否展开 */
    public boolean expanded;
    /** 0 = 选择框，其余 = 文字输入 */
    public int kind;
    public int maxLength;
    /** TextBox 输入约束（TextField.NUMERIC、PASSWORD……） */
    public int constraints;
    private String key;
    private String prompt;
    private String value;
    private String[] options;
    private int optionIndex;

    public InputField(int line, int index, int menuIdx, int constraints, int maxLen, int kind, GameContext2 app) {
        super((byte) 1, line, true, menuIdx);
        this.constraints = constraints;
        this.maxLength = maxLen;
        this.kind = kind;
        this.key = "";
        this.prompt = "";
        this.value = "";
    }

    public final void setPrompt(String prompt, String name) {
        this.prompt = prompt;
        this.key = name;
        if (kind == 0) {
            // Options come only from here, so a choice box whose prompt was never set has none,
            // and getValue returns an empty string.
            options = StringUtil.split(prompt, '|');
            optionIndex = 0;
        }
    }

    public final String getKey() {
        return key;
    }

    public final String getValue() {
        if (kind == 0) {
            return options != null && options.length > 0 ? options[optionIndex] : "";
        }
        return value;
    }

    public final void setValue(String text) {
        if (text == null) {
            text = "";
        }
        // A null value is stored as an empty string, and text longer than maxLength is cut, so a
        // stored value never exceeds it.
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
        }
        this.value = text;
    }

    public final String getTitle() {
        return prompt;
    }

    /** 展开的选择框占用上下键 */
    public final boolean isLocked() {
        return kind == 0 && expanded;
    }

    public final void handleKey(int keyCode, int gameAction) {
        // Keys act only while the box is expanded and has options, so a collapsed field ignores
        // them.
        if (!isLocked() || options == null || options.length == 0) {
            return;
        }
        switch (keyCode) {
            case -501:
                // Adding options.length before the modulo keeps the index non-negative. With 3
                // options, index 0 goes to (0 + 3 - 1) % 3 = 2, and the other code wraps 2 back to
                // 0.
                optionIndex = (optionIndex + options.length - 1) % options.length;
                break;
            case -502:
                optionIndex = (optionIndex + 1) % options.length;
                break;
        }
    }

    public final void render(Graphics g) {
        g.setFont(BaseCanvas.font);
        drawX = x;
        drawY = y + topPadding;
        g.setColor(colorDark);
        g.fillRect(drawX, drawY, width, height);
        g.setColor(menuIndex == ContentScreen.selectedIndex ? colorCream : colorSteel);
        g.drawRect(drawX, drawY, width - 1, height - 1);
        String shown = getValue();
        if (shown.length() == 0) {
            shown = prompt;
            g.setColor(colorMuted);
        } else {
            // A password shows one star per character, so its length shows but its content does
            // not.
            if ((constraints & TextField.PASSWORD) != 0) {
                StringBuffer stars = new StringBuffer();
                for (int i = 0; i < shown.length(); i++) {
                    stars.append('*');
                }
                shown = stars.toString();
            }
            g.setColor(colorWhite);
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // clipRect intersects with the saved clip, keeping long text 2 pixels inside each side of
        // the box. The saved clip is restored afterwards, so later elements are not cut.
        g.clipRect(drawX + 2, drawY, width - 4, height);
        g.drawString(shown, drawX + 3, drawY + 1, 20);
        g.setClip(cx, cy, cw, ch);
        if (kind == 0) {
            g.setColor(colorPale);
            // Anchor 24 is TOP | RIGHT, so the marker ends 2 pixels from the field's right edge.
            g.drawString("\u25bc", drawX + width - 2, drawY + 1, 24);
        }
    }

    /** 展开的选择框：在输入框下方列出各选项 */
    public final void renderOverlay(Graphics g) {
        if (options == null || options.length == 0) {
            return;
        }
        int rowHeight = BaseCanvas.lineHeight;
        // The two extra pixels are for the one-pixel border at the top and bottom.
        int listHeight = rowHeight * options.length + 2;
        int top = drawY + height;
        if (top + listHeight > BaseCanvas.screenHeight) {
            // If the list would run past the bottom of the screen, it opens above the field
            // instead. For example, with a screen 320 high, a field ending at 280 and 4 rows of
            // 16, the list needs 66 pixels, so top becomes drawY - 66.
            top = drawY - listHeight;
        }
        g.setColor(colorNavy);
        g.fillRect(drawX, top, width, listHeight);
        g.setColor(colorCream);
        g.drawRect(drawX, top, width - 1, listHeight - 1);
        for (int i = 0; i < options.length; i++) {
            if (i == optionIndex) {
                g.setColor(colorIce);
                g.fillRect(drawX + 1, top + 1 + i * rowHeight, width - 2, rowHeight);
                g.setColor(0);
            } else {
                g.setColor(colorSilver);
            }
            g.drawString(options[i], drawX + 3, top + 1 + i * rowHeight, 20);
        }
    }
}
