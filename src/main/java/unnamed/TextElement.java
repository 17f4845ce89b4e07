/*
 * A page element that draws either a text pattern repeated to span the line or, when no text is
 * given, a two-pixel horizontal rule. It is vertically centred in its row using the shared line
 * height and top padding.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextElement extends Element{
	private int rowHeight;
	private int fontHeight;
	private int textColor;
	private String text;
	public TextElement(int line, int index, boolean isLink, int menuIdx) {
		// Created with element type 8; selectable only when isLink is true.
		super((byte)8,line, isLink, menuIdx);
	}

	/**
	 * Null text makes this element a separator: its height is taken as 2 for centring, and render
	 * draws lines instead of text.
	 */
	public final void setText(final String text, final int x, final int rowHeight, final int fontColor) {
		if (text != null) {
			this.text = "";
			fontHeight = BaseCanvas.lineHeight;
            int textWidth = BaseCanvas.font.stringWidth(text);
            // repeat the pattern across the line width
            int repeatCount = (BaseCanvas.screenWidth - (x << 1)) / textWidth;
            int i = 0;
			while (i < repeatCount) {
                final StringBuffer stringBuffer = new StringBuffer(String.valueOf(this.text));
				this.text = stringBuffer.append(text).toString();
				i++;
			}
		} else {
			fontHeight = 2;
		}
		this.x = x;
		this.rowHeight = rowHeight;
		this.textColor = fontColor;
	}

    /**
     * Computes drawX/drawY on each call, so changes to topPadding or position take effect on the
     * next render.
     */
    public final void render(final Graphics graphics) {
		drawX = x;
		drawY = y+topPadding;
		// >> binds looser than -, so this adds (rowHeight-fontHeight)/2. For example, a 20 px row
		// and a 14 px font move the text down 3 px.
		drawY += rowHeight - fontHeight >> 1;
		if (text != null) {
			// -16777216 (0xFF000000) acts as a "no colour given" value that selects colorGrey.
			if(textColor!=-16777216){
            	graphics.setColor(textColor);
			}else{
				graphics.setColor(colorGrey);
			}
            graphics.drawString(text, drawX, drawY, 20);
		} else {
            // The rule is a dark line with a coloured line under it, running from x to
            // screenWidth-x so it keeps the same margins as the text.
            graphics.setColor(0);
            graphics.drawLine(drawX, drawY, BaseCanvas.screenWidth - drawX, drawY);
            graphics.setColor(3568808);
            graphics.drawLine(drawX, drawY + 1, BaseCanvas.screenWidth - drawX, drawY + 1);
		}
	}
	
}
