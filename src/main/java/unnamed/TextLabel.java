/*
 * Draws one line of text as a layout element, sized from a MIDP font and styled by whether it is a
 * link and whether its menu number matches the current selection in ContentScreen. setFontStyle
 * must run before render. It stores the style and computes the width and height that render uses
 * for the underline's position and length.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 文本标签类
 * 继承自 Element，支持多种字体样式（粗体/普通/斜体）与字号
 */
public final class TextLabel extends Element {

    /** 字体样式：0=普通, 1=粗体, 2=斜体 */
    private int fontStyle;
    /** 字号：0=中, 8=小, 16=大 */
    private int fontSize;
    /** 文本颜色（0xFF000000 表示使用默认颜色） */
    private int textColor;
    /** 文本内容 */
    private String text;

    /**
     * 构造函数
     * @param text 文本内容
     * @param line 所在行号
     * @param index 未使用参数
     * @param isLink 是否为链接（可选中）
     * @param menuIdx 链接的菜单序号（与 ContentScreen.selectedIndex 比较）
     */
    public TextLabel(String text, int line, int index, boolean isLink, int menuIdx) {
        super((byte) 0, line, isLink, menuIdx);
        this.text = text;
    }

    /**
     * 设置字体样式和大小
     * @param textColor 文本颜色
     * @param style 字体样式（0普通/1粗体/2斜体）
     * @param size 字号
     */
    public final void setFontStyle(int textColor, int style, int size) {
        this.textColor = textColor;
        this.fontStyle = style;
        this.fontSize = size;
        // Face 0 is the system face, the same face applyStyle selects, so the measured width and
        // height match what is drawn.
        Font font = Font.getFont(0, this.fontStyle, this.fontSize);
        width = font.stringWidth(text);
        height = font.getHeight();
    }

    /**
     * 应用字体和颜色到Graphics
     */
    private void applyStyle(Graphics g) {
        // 0xFF000000 means the label has no colour of its own, so the colour render set just
        // before stays in force; any other value overrides it. Until setFontStyle runs, textColor
        // is 0, which counts as its own colour (black).
        if (textColor != 0xFF000000) {
            g.setColor(textColor);
        }
        Font font = Font.getFont(Font.FACE_SYSTEM, fontStyle, fontSize);
        // This is a reference comparison, so setFont is skipped only when getFont returns this
        // same Font object.
        if (g.getFont() != font) {
            g.setFont(font);
        }
    }

    /**
     * 渲染文本标签
     */
    public final void render(Graphics g) {
        if (text == null || text.length() == 0) {
            return;
        }

        drawX = x;
        // topPadding shifts the text down inside the element. The underline sits at drawY +
        // height, just below the glyph box.
        drawY = y + topPadding;

        if (selectable) {
            // A selected link gets an underline, then two dark copies offset one pixel up-left and
            // down-right, then the face. Because applyStyle runs after each setColor, a label's
            // own textColor replaces the pale colour on the face. Anchor 20 is TOP|LEFT.
            if (menuIndex == ContentScreen.selectedIndex) {
                // 阴影模式：下划线 -> 深色阴影 -> 前景
                g.setColor(colorPale);
                g.drawLine(drawX, drawY + height, drawX + width, drawY + height);
                applyStyle(g);
                g.setColor(0x5E4300);
                g.drawString(text, drawX - 1, drawY - 1, 20);
                g.drawString(text, drawX + 1, drawY + 1, 20);
                g.setColor(colorPale);
                applyStyle(g);
                g.drawString(text, drawX, drawY, 20);
            } else {
                // 其他样式：下划线 + 文字
                g.setColor(colorMuted);
                g.drawLine(drawX, drawY + height, drawX + width, drawY + height);
                g.setColor(colorMuted);
                applyStyle(g);
                g.drawString(text, drawX, drawY, 20);
            }
        } else {
            // 未启用样式颜色
            g.setColor(colorGrey);
            applyStyle(g);
            g.drawString(text, drawX, drawY, 20);
        }
    }
}
