/*
 * A selectable button element with base-class type 2, holding a text label that is empty until
 * setText is called.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 页面按钮/链接元素（button 标签，lv=0）。选中时高亮。
 */
public final class LinkElement extends Element {
    private String text;

    public LinkElement(int line, int index, int menuIdx) {
        super((byte) 2, line, true, menuIdx);
        this.text = "";
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void render(Graphics g) {
        g.setFont(BaseCanvas.font);
        drawX = x;
        drawY = y + topPadding;
        if (menuIndex == ContentScreen.selectedIndex) {
            g.setColor(colorNavy);
            g.fillRect(drawX, drawY, width, height);
            g.setColor(colorCream);
            g.drawRect(drawX, drawY, width - 1, height - 1);
            g.setColor(colorWhite);
        } else {
            g.setColor(colorSteel);
            g.drawRect(drawX, drawY, width - 1, height - 1);
            g.setColor(colorSilver);
        }
        // The minus binds before the shift, so this is half the spare width. For example, a box 80
        // wide with text 50 wide gives an inset of 15, which centres the label.
        g.drawString(text, drawX + (width - BaseCanvas.font.stringWidth(text) >> 1), drawY + 1, 20);
    }
}
