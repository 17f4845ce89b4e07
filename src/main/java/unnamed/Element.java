/*
 * Base for the items laid out on a page; each item records its kind, source line, whether focus
 * can land on it and its bounds, and subclasses draw it in render. The static offsets and palette
 * are shared by every element.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Element {
	public static final String[] tagNames = 
		{"a", "input", "button", "cache", "br", "img", "tab", 
		 "return", "partline", "blank", "redirect", "struct"};
	public byte type;
	public int line;
	public boolean selectable;
    /**
     * Position in the selectable order; set to -1 by the constructor when the element cannot be
     * selected, whatever index was passed.
     */
    public int menuIndex;
	public int x;
	public int y;
	public int width;
	public int height;
	
	/**
	 * Shared vertical offsets; TextElement adds topPadding to y when it computes its draw
	 * position.
	 */
	public static int contentTop = 0;
	public static int topPadding = 0;
	
	/**
	 * Screen position computed during render, which can differ from x/y by the shared padding.
	 */
	public int drawX;
	public int drawY;
	
	/**
	 * Shared palette; TextElement uses colorGrey as its default text colour.
	 */
	public static int colorGrey = 12574712;
    public static int colorPale = 16631433;
    public static int colorMuted = 8829414;
    public static int colorDark = 865624;
    public static int colorCream = 16213002;
    public static int colorSilver = 11719149;
    public static int colorSteel = 7918079;
    public static int colorNavy = 1397123;
    public static int colorNavyAlt = 1397123;
    public static int colorIce = 9295103;
    public static int colorWhite = 0xFFFFFF;
    public static int colorBlue = 0xFF;
	

    public Element(byte elementType, int lineNo, boolean isSelectable, int menuIdx) {
		this.type = elementType;
		this.line = lineNo;
		this.selectable = isSelectable;
        if (this.selectable) {
            this.menuIndex = menuIdx;
        } else {
            this.menuIndex = -1;
        }
	}

    public final void setBounds(final int left, final int top, final int elementWidth,
            final int elementHeight) {
		this.x = left;
		this.y = top;
		this.width = elementWidth;
		this.height = elementHeight;
	}

    public final void setPosition(final int left, final int top) {
		this.x = left;
		this.y = top;
	}
	
	public abstract void render(Graphics g);
}
