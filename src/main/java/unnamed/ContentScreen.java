/*
 * Lays out a page of text runs, links, images, rules and input fields into rows, draws them in a
 * clipped, scrollable area with an optional scrollbar and pop-up menu, and turns key presses into
 * focus moves, requests and history steps. Before a page is built, reset() clears layout state.
 * The add* methods then append elements left to right using cursorX, rowY and rowHeight, calling
 * newLine() to wrap, and finishLayout() closes the last row and sizes the scrollbar. Each
 * selectable element carries a menuIndex equal to the position of its Request in menuItems, so
 * selectedIndex ties the focus to what OK sends. The static Element.topPadding, recomputed from
 * scrollOffset, shifts every element when the view scrolls, and initScreen() must run before any
 * layout because it creates the vectors and the line table.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/**
 * 页面展示与交互画布。
 * 支持首页、页面浏览、历史回退和多类菜单操作。
 */
public final class ContentScreen extends BaseCanvas {

	/**
	 * Index into menuItems of the selected link or field, or -1 when the page has none; it is
	 * static, so it is shared by every instance.
	 */
	public static int selectedIndex;
	/**
	 * Index into items of the first element whose menuIndex equals selectedIndex, or -1;
	 * isFieldFocused and syncFocus compare against it.
	 */
	private int itemIndex;
	/**
	 * Row highlighted in the pop-up menu; the focus keys move it with wrap-around while the menu
	 * is open.
	 */
	private int menuCursor;
	/**
	 * Width of the scrollbar strip, also reserved on the right so that rightLimit stays clear of
	 * it.
	 */
	private int margin;
	/**
	 * Height of the scrollbar track in pixels, two less than the content area.
	 */
	private int viewHeight;
	private int scrollX;
	private int scrollY;
	private int thumbWidth;
	private int thumbHeight;
	/**
	 * Pixel distance the content is scrolled, taken from the top y of line topIndex in pageLayout.
	 */
	private int scrollOffset;
	/**
	 * Top y of the row being laid out, relative to the content; after finishLayout it holds the
	 * total content height.
	 */
	private int rowY;
	private int rowHeight;			// 当前行高度
	public int rightLimit;			// 右侧换行边界
	private int viewportHeight;		// 内容区可用高度(减去顶部/底部栏)
	private int lineNo;			// 当前行索引(0-based)
	private int topIndex;			// 显示区顶部行号
	private int bottomIndex;			// 可显示的最后一行索引
	public int cursorX;
	private int historyIndex;			// 浏览历史索引
	private boolean scrollbarShown;	// 滚动条已开启标志
	/**
	 * Set when a kind-0 field has been opened with OK, so syncFocus reopens it and the scroll keys
	 * leave it alone.
	 */
	private boolean toggleOnFocus;
	/**
	 * Index into items of the input field that holds focus, or -1; it may keep an old value, which
	 * is harmless because isFieldFocused also requires it to equal itemIndex.
	 */
	private int focusedItem;
	public Vector items;        			// 所有内容元素列表
	/**
	 * Requests in menuIndex order; inline links and input fields each add one, and images, text
	 * and rules add one when they carry a link.
	 */
	private Vector menuItems;
	/**
	 * Up to five pages of parsed tags for back and forward navigation, with historyIndex marking
	 * the one on screen.
	 */
	private Vector historyList;
	/**
	 * The request that loaded the current page; menu entry 1 resends it, and addHistory skips
	 * pages whose request is marked secure.
	 */
	public Request lastRequest;
	public static LineLayout pageLayout; 		// 页面布局管理器
	public static Image errorImage;			// 错误占位图片
	private static final short CMD_FOCUS_DOWN = -502; 		// 下键
    private static final short CMD_FOCUS_UP = -501;   		 // 上键
    private static final short CMD_ACTION_OK = -505;   		// 确定键
    private static final short CMD_SK_RIGHT = -507;        // 右软键
    /**
     * Left soft key; CMD_SCROLL_UP and CMD_SCROLL_DOWN below drive moveUp(2) and moveDown(3),
     * which step one selectable item at a time instead of one line.
     */
    private static final short CMD_SK_LEFT = -506; 
    private static final short CMD_SCROLL_UP = -503;
    private static final short CMD_SCROLL_DOWN = -504;
	/**
	 * Set when the page supplies its own soft-key links, so addHistory picks label slots 10 and 11
	 * over the default keys.
	 */
	private boolean hasLeftKeyLink;
	private boolean hasRightKeyLink;
	private Request leftKeyRequest;
	private Request rightKeyRequest;
	/**
	 * Labels of the six pop-up menu entries; entry 4 is replaced each time the menu opens,
	 * depending on login state.
	 */
	private String[] menuLabels;
	private int menuBorderColor;
	private int menuBackColor;
	private int textColor;
	private int selectedTextColor;
	/**
	 * Login state sampled when the menu opens; it decides whether menu entry 4 asks for
	 * confirmation or opens screen 101.
	 */
	private boolean loggedIn;

	/**
	 * Sets up only the menu text and colours; the vectors, geometry and error image come from
	 * initScreen, which must be called before a page is built.
	 */
	public ContentScreen(GameContext2 app) {
		super(app);
		super.returnToMenu = true;
		menuLabels = (new String[]{
		           "1.\u4e13\u533a\u9996\u9875", "2.\u5237    \u65b0", "3.\u524d    \u8fdb", "4.\u5e2e    \u52a9", "5.\u6ce8\u9500\u767b\u5f55", "6.\u8fd4\u56de\u6e38\u620f"
		});
		menuBorderColor = 1991325;
		menuBackColor = 731458;
		textColor = 8829158;
		selectedTextColor = 16777215;
	}

	 /**
	  * Draws the header, then the elements, the overlay of an open field, the scrollbar and the
	  * menu in that order, so later parts cover earlier ones.
	  */
	 public final void paintContent(Graphics g) {
         g.setFont(super.font);
         
         super.drawHeader(g, 0, 0, BaseCanvas.screenWidth, super.listTop);
         
         if (items.size() > 0) {
             // Clipping to the content area keeps elements scrolled above listTop or below the
             // bottom bar from drawing over the header or soft-key bar.
             g.setClip(0, super.listTop, BaseCanvas.screenWidth, viewportHeight);
             for (int i = 0; i < items.size(); i++) {
            	 Element el = (Element) items.elementAt(i);
                 el.render(g);
             }
             // 聚焦的勾选项绘制选中标记
             InputField focusedField;
             // Only a kind-0 field that is both focused and expanded draws its overlay, and it is
             // drawn after every element so nothing paints over it.
             if (isFieldFocused() && (focusedField = (InputField) items.elementAt(focusedItem)).expanded && focusedField.kind == 0) {
                 focusedField.renderOverlay(g);
             }
             // Restores a full-screen clip so the scrollbar and menu are not cut off.
             g.setClip(0, 0, BaseCanvas.screenWidth, screenHeight);
         }
         // Element rendering may switch fonts, so the shared font is restored before the menu text
         // is measured and drawn.
         if (g.getFont() != BaseCanvas.font) {
             g.setFont(BaseCanvas.font);
         }
         // 右侧滚动条
         if (scrollbarShown) {
                g.setClip(scrollX, scrollY, margin, viewHeight);
                // Fixed point with a scale of 10000 keeps integer precision. For example,
                // scrollOffset 50, rowY 300 and viewportHeight 200 give 5000; with a 198-pixel
                // track and a 132-pixel thumb, 5000 * 66 / 10000 = 33 pixels down.
                int thumbY = scrollOffset * 10000 / (rowY - viewportHeight) * (viewHeight - thumbHeight) / 10000;
                g.setColor(464686);
                g.fillRect(scrollX, scrollY, margin, viewHeight);
                g.setColor(1657987);
                g.drawRect(scrollX, scrollY, margin, viewHeight);
                g.setColor(1587307);
                g.fillRect(scrollX + 2, scrollY + 1 + thumbY, thumbWidth, thumbHeight);
                g.setClip(0, 0, screenWidth, screenHeight);
         }
		 if (super.menuOpen) {
			 // The menu sits just above the bottom bar and grows upward; six labels at 20 pixels
			 // per line give 126 pixels including 6 pixels of border.
			 int menuHeight = BaseCanvas.lineHeight * menuLabels.length + 6;
			 int menuY = BaseCanvas.screenHeight - super.bottomBarHeight - menuHeight;
			 // The width comes from the first label alone, and every label is centred against that
			 // width.
			 int labelWidth = BaseCanvas.font.stringWidth(menuLabels[0]);
			 int menuWidth = labelWidth + 20;
			 g.setColor(menuBackColor);
			 g.fillRect(1, menuY, menuWidth, menuHeight);
			 g.setColor(534079);
			 g.drawRect(1, menuY, menuWidth - 1, menuHeight - 1);
			 g.setColor(menuBorderColor);
			 g.drawRect(2, menuY + 1, menuWidth - 3, menuHeight - 3);
			 g.setColor(1991325);
			 g.drawRect(2, menuY + 1, menuWidth - 3, menuHeight - 3);
			 for (int i = 0; i < menuLabels.length; i++) {
				 // The highlighted row gets the gradient strip and the selected text colour; other
				 // rows use textColor.
				 if (i == menuCursor) {
					 BaseCanvas.drawGradientStrip(g, 4, menuY + 2 + BaseCanvas.lineHeight * i, menuWidth - 7, BaseCanvas.lineHeight, gradientSoft);
					 g.setColor(selectedTextColor);
				 } else {
					 g.setColor(textColor);
				 }
				 // Entry 2 steps forward in history, so it is greyed when historyIndex is already
				 // at the last entry.
				 if (i == 2 && (historyIndex < historyList.size() - 1) == false)	 {
					 g.setColor(9803157);
				 }
				 g.drawString(menuLabels[i], 1 + (menuWidth - labelWidth >> 1), menuY + 3 + BaseCanvas.lineHeight * i, 20);
			 }
         }
}
	 /**
	  * Shows one string roughly centred on screen by building a tag page of blank rows followed by
	  * one text tag and handing it to progress.showPage; null text is replaced by a fixed string.
	  */
	 public final void showMessage(String str) {
	        if (str == null) {
	            str = "\u65e0\u6570\u636e";
	        }
	        // Division binds tighter than the shift, so this is half the number of lines above the
	        // bottom bar: (320 - 30) / 20 = 14, shifted to 7 blank rows.
	        int rows = (BaseCanvas.screenHeight - super.bottomBarHeight) / BaseCanvas.lineHeight >> 1;
	        int textWidth = BaseCanvas.font.stringWidth(str);
	        int pad = 8;
	        // Text wider than the screen keeps the default 8-pixel pad and gives up blank rows for
	        // about half its wrapped lines: 500 pixels on a 240-pixel screen gives (2 + 1) / 2 =
	        // 1, so 7 rows become 6.
	        if (textWidth > BaseCanvas.screenWidth) {
	            rows -= ((textWidth / BaseCanvas.screenWidth + 1) / 2);
	            if (rows < 0) {
	                rows = 0;
	            }
	        } else {
	            // Narrow text is centred with 10 pixels held back: 100 pixels of text on a
	            // 240-pixel screen gives a pad of 65.
	            pad = (BaseCanvas.screenWidth - textWidth - 10) >> 1;
	        }
	        if (pad < 0) {
	            pad = 0;
	        }
	        // One extra slot holds the text tag after the blank rows; with rows at 0 the array
	        // holds just that tag.
	        Hashtable[] tags = new Hashtable[rows + 1];
	        for (int i = 0; i < rows; i++) {
	            tags[i] = new Hashtable();
	            tags[i].put("type", Element.tagNames[4]);
	        }
	        tags[tags.length - 1] = new Hashtable();
	        tags[tags.length - 1].put("type", Element.tagNames[0]);
	        tags[tags.length - 1].put("value", str);
	        tags[tags.length - 1].put("space", String.valueOf(pad));
	        super.progress.showPage(tags);
	    }

	    /**
	     * Splits an '&'-separated list and returns the matching input fields in the same order as
	     * the names; a name with no field leaves a null slot, and the scan stops early once the
	     * match count reaches the number of names.
	     */
	    public final InputField[] findFieldsByName(String name) {
	        String[] names = StringUtil.split(name, '&');
	        InputField[] result = new InputField[names.length];
	        int found = 0;
	        for (int i = 0; i < items.size(); i++) {
	        	 Element element;
	            // Type 1 marks an input field, which is why the cast below holds.
	            if ((element = (Element) items.elementAt(i)).type == 1) {
	                InputField field = (InputField) element;
	                for (int j = 0; j < names.length; j++) {
	                    if (field.getKey().equals(names[j])) {
	                        result[j] = field;
	                        found++;
	                        break;
	                    }
	                }
	                if (found == result.length) {
	                    return result;
	                }
	            }
	        }
	        return result;
	    }

	    /**
	     * Appends the Request a selectable element sends; its position equals the menuIndex the
	     * element was given, because callers read menuItems.size() before calling this.
	     */
	    private void addMenuItem(String url, String params, String fieldNames) {
	    	Request request = new Request();
	        request.url = url;
	        // Empty parameter text leaves the request without params rather than parsing an empty
	        // string.
	        if (params.length() > 0) {
	            request.setParams(params);
	        }
	        // name holds the '&'-separated field names whose values go with the request, resolved
	        // later by findFieldsByName.
	        request.name = fieldNames;
	        menuItems.addElement(request);
	        // The first selectable element on a page takes the selection.
	        if (selectedIndex == -1) {
	            selectedIndex = 0;
	        }
	    }

	    /**
	     * Builds a request like addMenuItem but keeps it for a soft key instead of the focus list:
	     * type 1 is the left key, type 2 the right, and any other type drops it.
	     */
	    private void addSoftKeyLink(String url, String params, String fieldNames, int linkType) {
	    	Request request = new Request();
	        request.url = url;
	        if (params.length() > 0) {
	            request.setParams(params);
	        }
	        request.name = fieldNames;
	        switch (linkType) {
	            case 1:
	                leftKeyRequest = request;
	                return;
	            case 2:
	                rightKeyRequest = request;
	                break;
	        }
	    }

	    /**
	     * Appends an element and, while its top on screen (y plus topPadding) is above the bottom
	     * bar, records its line as the last line of the first view; moveDown shifts bottomIndex
	     * from there.
	     */
	    private void addItem(Element item) {
	        if (item.y + Element.topPadding < BaseCanvas.screenHeight - super.bottomBarHeight) {
	            bottomIndex = item.line;
	        }
	        items.addElement(item);
	    }

	    /**
	     * Adds a link; "lv" picks an inline link (0) or a label plus request for the left (1) or
	     * right (2) soft key, and other values are ignored.
	     */
	    public final void addLinkTag(Hashtable attrs) {
	        String url = ConnectionState.getString(attrs, "href");
	        String text = ConnectionState.getString(attrs, "value");
	        int linkType = ConnectionState.getInt(attrs, "lv", 0);
	        switch (linkType) {
	            case 0:
	                // menuItems.size() is read before addMenuItem below runs, so the link's
	                // menuIndex equals the index of its own request.
	                LinkElement link = new LinkElement(lineNo, items.size(), menuItems.size());
	                int textWidth = BaseCanvas.font.stringWidth(text);
	                link.setText(text);
	                // A link that would pass rightLimit moves whole to the next row; links are not
	                // split.
	                if (cursorX + textWidth > rightLimit) {
	                    newLine();
	                }
	                link.setBounds(cursorX, rowY, textWidth, BaseCanvas.lineHeight);
	                cursorX += textWidth;
	                if (link.height > rowHeight) {
	                    rowHeight = link.height;
	                }
	                addItem(link);
	                addMenuItem(url, ConnectionState.getString(attrs, "cache"), ConnectionState.getString(attrs, "addField"));
	                break;
	            case 1:
	            	// Slots 10 and 11 of the shared label table are the values addHistory passes
	            	// to setSoftKeys when the page has its own soft-key links.
	            	BaseCanvas.softKeyLabels[10] = text;
	                hasLeftKeyLink = true;
	                addSoftKeyLink(url, ConnectionState.getString(attrs, "cache"), ConnectionState.getString(attrs, "addField"), linkType);
	                return;
	            case 2:
	                hasRightKeyLink = true;
	                BaseCanvas.softKeyLabels[11] = text;
	                addSoftKeyLink(url, ConnectionState.getString(attrs, "cache"), ConnectionState.getString(attrs, "addField"), linkType);
	                return;
	        }
	    }

	    /**
	     * Adds an input field "size" pixels wide with an empty Request, so the field takes part in
	     * focus moves but sends nothing itself.
	     */
	    public final void addInputField(Hashtable attrs) {
	        String key = ConnectionState.getString(attrs, "name");
	        String value = ConnectionState.getString(attrs, "prompt");
	        int maxLen = ConnectionState.getInt(attrs, "len", 20);
	        int width = ConnectionState.getInt(attrs, "size", 0);
	        int constraint = ConnectionState.getInt(attrs, "imp", 0);
	        int constraints = 0;
	        // Maps the page's "imp" codes 1 to 7 onto the MIDP TextField constraint values
	        // NUMERIC, PASSWORD, DECIMAL, PHONENUMBER, EMAILADDR, URL and UNEDITABLE; other codes
	        // leave ANY (0).
	        switch (constraint) {
	            case 1:
	                constraints = 2;
	                break;
	            case 2:
	                constraints = 65536;
	                break;
	            case 3:
	                constraints = 5;
	                break;
	            case 4:
	                constraints = 3;
	                break;
	            case 5:
	                constraints = 1;
	                break;
	            case 6:
	                constraints = 4;
	                break;
	            case 7:
	                constraints = 131072;
	                break;
	        }
	        int lv = ConnectionState.getInt(attrs, "lv", 1);
	        InputField field = new InputField(lineNo, items.size(), menuItems.size(), constraints, maxLen, lv, super.app);
	        if (cursorX + width > rightLimit) {
	            newLine();
	        }
	        field.setBounds(cursorX, rowY, width, BaseCanvas.lineHeight);
	        field.setPrompt(value, key);
	        cursorX += width;
	        if (field.height > rowHeight) {
	            rowHeight = field.height;
	        }
	        addItem(field);
	        addMenuItem("", "", "");
	        // When this field is the page's first selectable element, selectedIndex is already 0,
	        // so focus lands on it at once.
	        if (menuItems.size() == 1) {
	            itemIndex = indexOfMenuItem(selectedIndex);
	            focusedItem = itemIndex;
	        }
	    }

	    /**
	     * Places an image from the shared pageImages list, sized by the image itself; a "href"
	     * makes it a link with its own request.
	     */
	    public final void addImage(Hashtable attrs) {
	        String url = ConnectionState.getString(attrs, "href");
	         boolean isLink = false;
	        if (url.length() > 0) {
	            isLink = true;
	        }
	        int imageId = ConnectionState.getInt(attrs, "id", -1);
	        Image img;
	        // "id" is 1-based, so id 3 picks element 2; a missing, zero or out-of-range id uses
	        // errorImage and is stored as -1.
	        if (BaseCanvas.pageImages.size() > 0 && imageId > 0 && imageId <= BaseCanvas.pageImages.size()) {
	            img = (Image) BaseCanvas.pageImages.elementAt(imageId - 1);
	        } else {
	            img = errorImage;
	            imageId = -1;
	        }
	        int w = img.getWidth();
	        int h = img.getHeight();
	        Camera imageElement = new Camera(lineNo, items.size(), isLink, menuItems.size());
	        if (cursorX + w > rightLimit) {
	            newLine();
	        }
	        // The row grows to the tallest image so that the next newLine advances past it.
	        if (h > rowHeight) {
	            rowHeight = h;
	        }
	        imageElement.setBounds(cursorX, rowY, w, h);
	        imageElement.setImageOptions(imageId, ConnectionState.getInt(attrs, "align", 1), ConnectionState.getInt(attrs, "valign", 2));
	        cursorX += w;
	        addItem(imageElement);
	        if (isLink) {
	            addMenuItem(url, ConnectionState.getString(attrs, "cache"), ConnectionState.getString(attrs, "addField"));
	        }
	    }

	    /**
	     * Adds a text run, choosing a font from "size" and "style", and wraps it across rows when
	     * it does not fit in the space left on the current row.
	     */
	    public final void addText(Hashtable style) {
	        String text = ConnectionState.getString(style, "value");
	        String url = ConnectionState.getString(style, "href");
	         boolean isLink = false;
	        if (url.length() > 0) {
	            isLink = true;
	        }
	        int availableWidth = rightLimit - cursorX;
	        int sizeAttr = ConnectionState.getInt(style, "size", -1);
	        int styleAttr = ConnectionState.getInt(style, "style", -1);		// 字体样式
	        Font textFont;
	        // With neither attribute the shared default font is used; otherwise a system-face font
	        // is built.
	        if (sizeAttr < 0 && styleAttr < 0) {
	        	textFont = BaseCanvas.font;
	        } else {
	            int fontSize = sizeAttr;
	            int fontStyle = 0;
	            // Style codes 1 to 7 pass through as MIDP style bits (bold 1, italic 2, underline
	            // 4 and their sums); any other value gives plain.
	            switch (styleAttr) {
	                case 1:
	                    fontStyle = 1;
	                    break;
	                case 2:
	                    fontStyle = 2;
	                    break;
	                case 3:
	                    fontStyle = 3;
	                    break;
	                case 4:
	                    fontStyle = 4;
	                    break;
	                case 5:
	                    fontStyle = 5;
	                    break;
	                case 6:
	                    fontStyle = 6;
	                    break;
	                case 7:
	                    fontStyle = 7;
	                    break;
	            }
	            // Size 1 becomes LARGE (16) and 2 becomes MEDIUM (0); anything else, including a
	            // missing size when only style is given, becomes SMALL (8).
	            switch (fontSize) {
	                default:
	                	fontSize = 8;
	                    break;
	                case 1:
	                    fontSize = 16;
	                    break;
	                case 2:
	                    fontSize = 0;
	                    break;
	            }
	            textFont = Font.getFont(0, fontStyle, fontSize);
	        }
	        int color = ConnectionState.getInt(style, "color", -16777216);
	        int textWidth = textFont.stringWidth(text);
	        int spacing = ConnectionState.getInt(style, "space", 0);
	         String[] lines;
	        if (textWidth > availableWidth) {
	            // cursorX equals the left margin 5 only at the start of a row; elsewhere the text
	            // first fills the rest of the current row with as much as clipText fits, and only
	            // the remainder is wrapped.
	            if (cursorX != 5) {
	                String head = StringUtil.clipText(text, availableWidth, textFont);
	                addTextRun(head, isLink, color, textFont.getStyle(), textFont.getSize(), spacing);
	                text = text.substring(head.length(), text.length());
	            }
	            // Wrapped lines use the full row width from the margin, rightLimit - 5, and each
	            // is placed after a newLine.
	            lines = StringUtil.wrapText(text, textFont, rightLimit - 5);
	        } else {
	        	addTextRun(text, isLink, color, textFont.getStyle(), textFont.getSize(), spacing);
	            if (isLink) {
		            addMenuItem(url, ConnectionState.getString(style, "cache"), ConnectionState.getString(style, "addField"));
		        }
	            return;
	        }
	        for (int k = 0; k < lines.length; k++) {
	            newLine();
	            addTextRun(lines[k], isLink, color, textFont.getStyle(), textFont.getSize(), spacing);
	        }
	        // One request serves every run of a wrapped link; the runs were all created with the
	        // same menuItems.size(), so they share one menuIndex and are selected together.
	        if (isLink) {
	            addMenuItem(url, ConnectionState.getString(style, "cache"), ConnectionState.getString(style, "addField"));
	        }
	    }

	    /**
	     * Places one label at cursorX shifted by spacing, advances cursorX by the label's width
	     * and raises rowHeight if the label is taller.
	     */
	    private void addTextRun(String text, boolean linked, int color, int style, int size, int spacing) {
	    	TextLabel label = new TextLabel(text, lineNo, items.size(), linked, menuItems.size());
	        label.setPosition(cursorX + spacing, rowY);
	        label.setFontStyle(color, style, size);
	        cursorX += label.width;
	        if (rowHeight < label.height) {
	            rowHeight = label.height;
	        }
	        addItem(label);
	    }

	    /**
	     * Records the finished row's top in pageLayout, so entry n holds the top y of line n, then
	     * starts a new row at the left margin 5, one pixel below the tallest element: rowY 40 with
	     * rowHeight 18 starts the next row at 59.
	     */
	    public final void newLine() {
	        cursorX = 5 ;
	        pageLayout.endLine(rowY);
	        rowY += rowHeight + 1;
	        // The new row's height starts at lineHeight - 2 and only grows as elements are added.
	        rowHeight = BaseCanvas.lineHeight - 2;
	        lineNo++;
	    }

	    /**
	     * Closes the last row, which newLine never recorded, so rowY becomes the full content
	     * height.
	     */
	    public final void finishLayout() {
	        rowY += rowHeight + 1;
	        if (rowY > viewportHeight) {
	            scrollbarShown = true;
	            // Thumb length is the visible fraction of the track, in fixed point:
	            // viewportHeight 200, rowY 400 and viewHeight 198 give 5000 * 196 / 10000 = 98
	            // pixels, and it is never shorter than one line.
	            thumbHeight = viewportHeight * 10000 / rowY * (viewHeight - 2) / 10000;
	            if (thumbHeight < BaseCanvas.lineHeight) {
	                thumbHeight = BaseCanvas.lineHeight;
	            }
	        }
	    }

	    /**
	     * Adds a rule with optional text, "space" and "height"; an empty value becomes null, and
	     * only a rule with "href" gets a menuIndex and request, while others use -1.
	     */
	    public final void addHrTag(Hashtable style) {
	        String text = ConnectionState.getString(style, "value");
	        String url = ConnectionState.getString(style, "href");
	        int space = ConnectionState.getInt(style, "space", 0);
	        int currentLineHeight = ConnectionState.getInt(style, "height", 0);
	        int color = ConnectionState.getInt(style, "color", -16777216);
	        boolean isLink = false;
	        if (url.length() > 0) {
	            isLink = true;
	        }
	        if (text.length() <= 0) {
	            text = null;
	        }
	        TextElement rule = new TextElement(lineNo, items.size(), isLink, isLink ? menuItems.size() : -1);
	        rule.setText(text, space, currentLineHeight, color);
	        rule.y = rowY;
	        // Moving cursorX to rightLimit - space leaves no room on this row, so the next element
	        // wider than space wraps to a new line.
	        cursorX = rightLimit - space;
	        if (currentLineHeight > rowHeight) {
	            rowHeight = currentLineHeight;
	        }
	        addItem(rule);
	        if (isLink) {
	            addMenuItem(url, ConnectionState.getString(style, "cache"), ConnectionState.getString(style, "addField"));
	        }
	    }

	    /**
	     * Records a shown page in history only in page mode (focusIndex 1), and only for non-empty
	     * tags loaded by a request not marked secure; in page mode the soft keys are refreshed
	     * either way.
	     */
	    public final void addHistory(Hashtable[] tagArray) {
	        if (super.focusIndex == 1) {
	            if (tagArray != null && tagArray.length > 0 && lastRequest.secure == false)	 {
	                HistoryEntry entry = new HistoryEntry(tagArray);
	                int size = historyList.size();
	                // Opening a page after stepping back drops the forward entries: with five
	                // entries and historyIndex 2, entries 4 and 3 are removed before the new one
	                // is added.
	                if (historyIndex != size - 1) {
	                    for (int i = size - 1; i > historyIndex; i--) {
	                        historyList.removeElementAt(i);
	                    }
	                }
	                // History holds at most five entries; when full, the oldest is dropped and
	                // historyIndex, already 4, keeps pointing at the new last entry.
	                if (historyList.size() < 5) {
	                    historyIndex++;
	                    historyList.addElement(entry);
	                }  else {
	                    historyList.removeElementAt(0);
	                    historyList.addElement(entry);
	                }
	            }
	            // Left key: the page's left link (10) or the menu (5). Right key: the page's right
	            // link (11), else back (9) when an earlier entry exists, else 4.
	            setSoftKeys(hasLeftKeyLink ? (byte) 10 : (byte) 5, hasRightKeyLink ? (byte) 11 : (hasHistory() ? (byte) 9 : (byte) 4));
	        }
	    }

	    /**
	     * Back is possible when the page on screen is not the first entry.
	     */
	    private boolean hasHistory() {
	        if (historyIndex > 0) {
	            return true;
	        }
	        return false;
	    }

	    /**
	     * Clears layout, scroll and selection state and empties items, menuItems and pageLayout
	     * before a new page is added; history and the soft-key requests are kept.
	     */
	    public final void reset() {
	        cursorX = 5;
	        rowY = 0;
	        scrollOffset = 0;
	        // With scrollOffset 0, elements are shifted down by contentTop alone.
	        Element.topPadding = Element.contentTop - scrollOffset;
	        lineNo = 0;
	        focusedItem = -1;
	        itemIndex = -1;
	        selectedIndex = -1;
	        topIndex = 0;
	        bottomIndex = 0;
	        scrollbarShown = false;
	        hasLeftKeyLink = false;
	        hasRightKeyLink = false;
	        rowHeight = 0;
	        items.removeAllElements();
	        menuItems.removeAllElements();
	        pageLayout.clear();
	    }

	    /**
	     * Switches mode: 0 shows a notice with soft keys 6 and 4, 1 enters page mode, and other
	     * values only set focusIndex.
	     */
	    public final void onMenuAction(int index) {
	        super.focusIndex = index;
	        super.returnToMenu = true;
	        switch (index) {
	            case 0:
	                showMessage("\u5305\u6708\u6e38\u620f\u8fd0\u884c\u65f6,\u5fc5\u987b\u767b\u5f55,\u8bf7\u5148\u767b\u5f55!");
	                setSoftKeys((byte) 6, (byte) 4);
	                return;
	            case 1:
	                setSoftKeys((byte) 5, (byte) 4);
	                // historyIndex -1 makes the next addHistory remove every stored entry, since
	                // all sit above it, so history restarts at index 0 with the first page.
	                historyIndex = -1;
	                toggleOnFocus = false;
	                scrollbarShown = false;
	                focusedItem = -1;
	                itemIndex = -1;
	                return;
	        }
	    }

	    /**
	     * Puts up a waiting message first, so it is on screen while progress opens the page with
	     * the given id.
	     */
	    public final void showConnecting(int pageId) {
	        showMessage("\u6b63\u5728\u8fde\u63a5\u4e2d...\u8bf7\u7a0d\u540e!");
	        super.progress.openScreen(pageId);
	    }

	    /**
	     * Finds a line to move focus to, relative to the current selection: odd directions scan
	     * forward, even ones scan backward, and -1 means there is no such line.
	     */
	    private int findSelectableLine(int direction) {
	        int currentLine = 0;
	        int i;
	         Element element;
            
	        // Direction 5 returns the line of the first element of the current selection; 1
	        // returns the first line below it that holds a later selectable element; 3 returns the
	        // line of the next selectable element, even on the same line.
	        if (direction % 2 == 1) {												// 方向键下
	            for (i = 0; i < items.size(); i++) {
	                if ((element = (Element) items.elementAt(i)).menuIndex == selectedIndex) {
	                	currentLine = element.line;
	                    if (direction == 5) {
	                        return currentLine;
	                    }
	                }
	                if (element.menuIndex > selectedIndex && element.selectable) {
	                    if (direction == 1 && element.line > currentLine) {
	                        return element.line;
	                    }
	                    if (direction == 3) {
	                    	
	                        return element.line;
	                    }
	                }
	            }
	            return -1;
	        }
	        
	        // Backward scan: 0 returns the first line above the selection that holds an earlier
	        // selectable element, and 2 returns the line of the nearest earlier selectable
	        // element.
	        for (i = items.size() - 1; i >= 0; i--) {								// 方向键上
	            if ((element = (Element) items.elementAt(i)).menuIndex == selectedIndex) {
	            	currentLine = element.line;
	            }
	            // When the next line's first selectable element belongs to the selection,
	            // currentLine moves down to it, so a link wrapped over several lines is measured
	            // from its lower part.
	            if (menuIndexAtLine(currentLine + 1, 0) == selectedIndex) {
	            	currentLine++;
	            }
	            if (element.menuIndex < selectedIndex && element.selectable) {
	                if (direction == 0 && element.line < currentLine) {
	                    return element.line;
	                }
	                if (direction == 2) {
	                    return element.line;
	                }
	            }
	        }
	        return -1;
	    }

	    /**
	     * Returns the position in items of the first element with this menuIndex, or -1; for a
	     * wrapped link this is its first run.
	     */
	    private int indexOfMenuItem(int menuIndex) {
	        for (int i = 0; i < items.size(); i++) {
	            if (((Element) items.elementAt(i)).menuIndex == menuIndex) {
	                return i;
	            }
	        }
	        return -1;
	    }

	    /**
	     * Returns the top y of line startIndex when type is 0; any other type skips one entry and
	     * returns the top of the next line, which is where startIndex ends. An index outside
	     * pageLayout gives 0, which covers the last line because finishLayout never records it.
	     */
	    private int lineTop(int startIndex, int type) {
	        for (int i = startIndex; i >= 0 && i < pageLayout.size(); i++) {
	            if (type == 0) {
	                return pageLayout.lineAt(i);
	            }
	            type = 0;
	        }
	        return 0;
	    }

	    /**
	     * Returns the menuIndex of the first selectable element on the line, or -1; the second
	     * argument is not used.
	     */
	    private int menuIndexAtLine(int lineNo, int type) {
	        int menuIndex = -1;
	        for (int i = 0; i < items.size(); i++) {
	            Element element;
				if ((element = (Element) items.elementAt(i)).selectable && element.line == lineNo) {
	                menuIndex = element.menuIndex;
	                break;
	            }
	        }
	        return menuIndex;
	    }

	    /**
	     * Moves focus up, by line (0) or by item (2), closing any open field first, then scrolls
	     * one line up when needed and syncs focus.
	     */
	    private void moveUp(int direction) {
	    	if (isFieldFocused()) {
		           InputField field = (InputField) items.elementAt(focusedItem);
		           field.expanded = false;
		        }

		        // 查找上一个可聚焦的元素行号
		        int targetLine = findSelectableLine(direction);
		        int currentLine = findSelectableLine(5);
		        if (targetLine != -1) {
		            if (direction == 0) {
		                // Moving up by line selects the first selectable element on the target
		                // line.
		                selectedIndex = menuIndexAtLine(targetLine, 0);
		                itemIndex = indexOfMenuItem(selectedIndex);
		            } else if (direction == 2 && targetLine >= topIndex) {
		                if (selectedIndex > 0) {
		                    selectedIndex--;
		                    itemIndex = indexOfMenuItem(selectedIndex);
		                }
		            }
		        }
		        // Middle of the view: topIndex 2 and bottomIndex 10 give 2 + 4 + 1 = 7.
		        int midLine = topIndex + (bottomIndex - topIndex) / 2 + 1;
		        if (topIndex > 0) {
		            boolean scrollUp = false;
		            if (targetLine == -1) {
		                scrollUp = true;
		            } else if (direction == 0 && currentLine <= midLine) {
		                scrollUp = true;
		            } else if (currentLine > targetLine & currentLine <= midLine) {
		                scrollUp = true;
		            } else if (direction == 3 && lineTop(targetLine, 1) < scrollOffset) {
		                scrollUp = true;
		            }
		            if (scrollUp) {
		                // topIndex and bottomIndex move together, so the window keeps its size in
		                // lines.
		                topIndex--;
		                bottomIndex--;
		                updateScrollOffset();
		            }
		        }
		        syncFocus();
	    }

	    /**
	     * Mirror of moveUp for directions 1 (by line) and 3 (by item); a target below bottomIndex
	     * is not selected until scrolling brings it into view.
	     */
	    private void moveDown(int direction) {
	    	if (isFieldFocused()) {
		           InputField field = (InputField) items.elementAt(focusedItem);
		           field.expanded = false;
		        }

		        int targetLine = findSelectableLine(direction);
		        int currentLine = findSelectableLine(5);
		        if (targetLine != -1) {
		            if (direction == 1 && targetLine <= bottomIndex) {
		                selectedIndex = menuIndexAtLine(targetLine, 0);
		                itemIndex = indexOfMenuItem(selectedIndex);
		            } else if (direction == 3 && targetLine <= bottomIndex && selectedIndex < menuItems.size()) {
		                selectedIndex++;
		                itemIndex = indexOfMenuItem(selectedIndex);
		            }
		        }

		        int midLine = topIndex + (bottomIndex - topIndex) / 2 + 1;
		        // The view scrolls only while content remains below it, that is, while rowY minus
		        // scrollOffset is at least the viewport height.
		        if (rowY - scrollOffset >= viewportHeight) {
		            boolean scrollDown = false;
		            if (targetLine == -1) {
		                scrollDown = true;
		            } else if (direction == 1 && currentLine >= midLine) {
		                scrollDown = true;
		            } else if (direction == 3 && currentLine < targetLine & currentLine >= midLine) {
		                scrollDown = true;
		            } else if (lineTop(targetLine, 0) > scrollOffset + viewportHeight) {
		                scrollDown = true;
		            }
		            if (scrollDown) {
		                topIndex++;
		                // bottomIndex stops at lineNo, the last line of the page.
		                if (bottomIndex < lineNo) {
		                    bottomIndex++;
		                }
		                updateScrollOffset();
		            }
		        }
		        syncFocus();
	    }

	    /**
	     * scrollOffset becomes the top y of line topIndex, and topPadding, which addItem also adds
	     * to an element's y, moves every element up by that amount.
	     */
	    private void updateScrollOffset() {
	        scrollOffset = lineTop(topIndex, 0);
	        Element.topPadding = Element.contentTop - scrollOffset;
	    }

	    /**
	     * Points focusedItem at the selected element when it is an input field, reopening it if
	     * toggleOnFocus is set; selecting anything else clears toggleOnFocus.
	     */
	    private void syncFocus() {
	        if (itemIndex != -1) {
	        	Element item;
	            if ((item = (Element) items.elementAt(itemIndex)).type == 1) {
	                focusedItem = itemIndex;
	                if (toggleOnFocus) {
	                    ((InputField) item).expanded = true;
	                    return;
	                }
	                return;
	            }
	            toggleOnFocus = false;
	        }
	    }

		/**
		 * True only when a field was focused and the selection still rests on it, so a stale
		 * focusedItem after moving to a link counts as no focus.
		 */
		private boolean isFieldFocused() {
	        if (focusedItem >= 0 && focusedItem == itemIndex) {
	            return true;
	        }
	        return false;
	    }

	    /**
	     * Dispatches the current key by mode: focusIndex 0 is the notice screen and 1 the page
	     * view; other modes ignore keys.
	     */
	    protected final void onDefaultAction() {
	        switch (super.focusIndex) {
	            default:
	                return;
	            case 0:
	                switch (super.keyCode) {
	                    case CMD_SK_LEFT:
	                        // Left key 6 on the notice screen shows the waiting message for
	                        // app.pendingPage and then switches to page mode.
	                        if (leftKeyIndex == 6) {
	                            showConnecting(app.pendingPage);
	                            onMenuAction(1);
	                            return;
	                        }
	                        return;
	                    case CMD_SK_RIGHT:
	                        if (rightKeyIndex == 4) {
	                            showMessage("\u60a8\u786e\u5b9a\u8981\u9000\u51fa\u5417?", 1);
	                            return;
	                        }
	                        return;
	                }
	                return;
	            case 1:
	                // While the menu is open it takes every key: right closes it, OK or left runs
	                // the highlighted entry, and up and down move the highlight; savedLeftKey and
	                // savedRightKey bring back the soft keys the menu replaced.
	                if (super.menuOpen) {
	                    switch (super.keyCode) {
	                        default:
	                            return;
	                        case CMD_SK_RIGHT:
	                            super.menuOpen = false;
	                            setSoftKeys(savedLeftKey, savedRightKey);
	                            return;
	                        case CMD_ACTION_OK:
	                        case CMD_SK_LEFT:
	                            super.menuOpen = false;
	                             // menuOpen is cleared before acting, so a screen opened by an
	                             // entry is not drawn under the menu.
	                             switch (menuCursor) {
	                                default:
	                                    return;
	                                case 0:
	                                    setSoftKeys(savedLeftKey, savedRightKey);
	                                    super.progress.openScreen(10);
	                                    return;
	                                case 1:
	                                    setSoftKeys(savedLeftKey, savedRightKey);
	                                    super.progress.sendRequest(lastRequest, null);
	                                    return;
	                                case 2:
	                                    // Forward steps to the next history entry and redraws its
	                                    // stored tags without a new request.
	                                    if (historyIndex < historyList.size() - 1) {
	                                        historyIndex++;
	                                        HistoryEntry record = (HistoryEntry) historyList.elementAt(historyIndex);
	                                        super.progress.showPage(record.pages);
	                                        setSoftKeys(hasLeftKeyLink ? (byte) 10 : (byte) 5, hasRightKeyLink ? (byte) 11 : (hasHistory() ? (byte) 9 : (byte) 4));
	                                        return;
	                                    }
	                                    // 没有可前进的页面：菜单关闭，软键还原
	                                    setSoftKeys(savedLeftKey, savedRightKey);
	                                    return;
	                                case 3:
	                                    setSoftKeys(savedLeftKey, savedRightKey);
	                                    super.progress.openScreen(100);
	                                    return;
	                                case 4:
	                                    setSoftKeys(savedLeftKey, savedRightKey);
	                                    // With a session, the entry asks for confirmation and sets
	                                    // confirmPending; without one it opens screen 101.
	                                    if (loggedIn) {
	                                        showMessage("\u4f60\u786e\u5b9a\u8981\u6ce8\u9500\u5f53\u524d\u7684\u53f7\u7801\u5417?", 1);
	                                        confirmPending = true;
	                                        return;
	                                    }
	                                    super.progress.openScreen(101);
	                                    return;
	                                case 5:
	                                    // Releases this screen's data and stores the session
	                                    // before returning to the main screen.
	                                    onCancel();
	                                    app.display.setCurrent(app.mainScreen);
	                                    return;
	                            }
	                        case CMD_FOCUS_DOWN:
	                            // The highlight wraps both ways: from 5 down gives 0, and from 0
	                            // up gives (0 + 6 - 1) % 6 = 5.
	                            menuCursor = (menuCursor + 1) % menuLabels.length;
	                            return;
	                        case CMD_FOCUS_UP:
	                            menuCursor = ((menuCursor + menuLabels.length) - 1) % menuLabels.length;
	                            return;
	                    }
	                }
	                switch (super.keyCode) {
	                    case CMD_SK_LEFT:
	                        // Soft-key requests are ignored while progress.pending is 1.
	                        if (super.progress.pending != 1) {
	                            switch (leftKeyIndex) {
	                                default:
	                                    return;
	                                case 10:
	                                    super.progress.sendRequest(leftKeyRequest, findFieldsByName(leftKeyRequest.name));
	                                    setSoftKeys(savedLeftKey, savedRightKey);
	                                    return;
	                                case 5:
	                                    super.menuOpen = true;
	                                    // Login state is read each time the menu opens, and label
	                                    // 4 and loggedIn are set to match.
	                                    if (app.session != null && app.isLoggedIn()) {
	                                        loggedIn = true;
	                                        menuLabels[4] = "5.\u6ce8\u9500\u767b\u5f55";
	                                    } else {
	                                        loggedIn = false;
	                                        menuLabels[4] = "5.QQ\u767b\u5f55";
	                                    }
	                                    setSoftKeys((byte) 6, (byte) 9);
	                                    return;
	                            }
	                        }
	                        return;
	                    case CMD_SK_RIGHT:
	                        // While a request is pending, the right key cancels it unless progress
	                        // is locked.
	                        if (super.progress.pending == 1) {
	                            if (!super.progress.locked) {
	                                super.progress.reset();
	                                super.progress.pending = 0;
	                                return;
	                            }
	                            return;
	                        }
	                        switch (rightKeyIndex) {
	                            default:
	                                return;
	                            case 4:
	                                showMessage("\u60a8\u786e\u5b9a\u8981\u9000\u51fa\u5417?", 1);
	                                return;
	                            case 11:
	                                super.progress.sendRequest(rightKeyRequest, findFieldsByName(rightKeyRequest.name));
	                                setSoftKeys(savedLeftKey, savedRightKey);
	                                return;
	                            case 9:
	                                // Back steps to the previous entry and shows its stored tags;
	                                // the bounds check keeps historyIndex within the list.
	                                if (historyIndex > 0 && historyIndex < historyList.size()) {
	                                    historyIndex--;
	                                    HistoryEntry record = (HistoryEntry) historyList.elementAt(historyIndex);
	                                    super.progress.showPage(record.pages);
	                                    setSoftKeys(hasLeftKeyLink ? (byte) 10 : (byte) 5, hasRightKeyLink ? (byte) 11 : (hasHistory() ? (byte) 9 : (byte) 4));
	                                    return;
	                                }
	                                return;
	                        }
	                    default:
	                        // A focused field sees every other key first through handleKey;
	                        // navigation follows unless the field reports that it is locked.
	                        if (isFieldFocused()) {
	                            InputField field = (InputField) items.elementAt(focusedItem);
	                            field.handleKey(super.keyCode, super.gameAction);
	                            switch (super.keyCode) {
	                                default:
	                                    return;
	                                case CMD_SCROLL_DOWN:
	                                    // Scroll keys also stay put while a kind-0 field is open,
	                                    // whereas the focus keys move on and close it.
	                                    if (field.isLocked() || toggleOnFocus) {
	                                        return;
	                                    }
	                                    moveDown(3);
	                                    return;
	                                case CMD_SCROLL_UP:
	                                    if (field.isLocked() || toggleOnFocus) {
	                                        return;
	                                    }
	                                    moveUp(2);
	                                    return;
	                                case CMD_FOCUS_DOWN:
	                                    if (field.isLocked()) {
	                                        return;
	                                    }
	                                    moveDown(1);
	                                    return;
	                                case CMD_FOCUS_UP:
	                                    if (field.isLocked()) {
	                                        return;
	                                    }
	                                    moveUp(0);
	                                    return;
	                                case CMD_ACTION_OK:
	                                    // Kind-0 fields toggle open and closed on OK and record
	                                    // the state in toggleOnFocus; other kinds are edited in a
	                                    // TextBox.
	                                    if (field.kind == 0) {
	                                        field.expanded = !field.expanded;
	                                        toggleOnFocus = field.expanded;
	                                        return;
	                                    }
	                                    // The TextBox and its two commands are created once and
	                                    // reused by every field; the commands are of the OK and
	                                    // BACK types, and their presses arrive in commandAction.
	                                    if (super.inputBox == null) {
	                                        super.inputBox = new TextBox("\u8bf7\u8f93\u5165", "", 16, 0);
	                                        super.leftCommand = new Command("\u786e\u5b9a", 4, 1);
	                                        super.rightCommand = new Command("\u8fd4\u56de", 2, 1);
	                                    }
	                                    InputField focusedField = (InputField) items.elementAt(focusedItem);
	                                    super.inputBox.setMaxSize(focusedField.maxLength);
	                                    super.inputBox.setConstraints(focusedField.constraints);
	                                    super.inputBox.setTitle(focusedField.getTitle());
	                                    // The box starts empty rather than showing the field's
	                                    // current value.
	                                    super.inputBox.setString("");
	                                    super.inputBox.addCommand(super.leftCommand);
	                                    super.inputBox.addCommand(super.rightCommand);
	                                    super.inputBox.setCommandListener(this);
	                                    super.app.display.setCurrent(super.inputBox);
	                                    return;
	                            }
	                        }
	                        switch (super.keyCode) {
	                            default:
	                                return;
	                            case CMD_ACTION_OK:
	                                if (menuItems.size() > 0) {
	                                    Request request = (Request) menuItems.elementAt(selectedIndex);
	                                    InputField[] fields = findFieldsByName(request.name);
	                                    super.progress.sendRequest(request, fields);
	                                    return;
	                                }
	                                return;
	                            case CMD_SCROLL_DOWN:
	                                moveDown(3);
	                                return;
	                            case CMD_SCROLL_UP:
	                                moveUp(2);
	                                return;
	                            case CMD_FOCUS_DOWN:
	                                moveDown(1);
	                                return;
	                            case CMD_FOCUS_UP:
	                                moveUp(0);
	                                return;
	                        }
	                }
	        }
	    }

	    /**
	     * The left command copies the TextBox text into the field at focusedItem, which is still
	     * the field that opened the box; either command returns to this canvas.
	     */
	    public final void commandAction(Command cmd, Displayable screen) {
	        if (cmd == super.leftCommand) {
	        	InputField field = (InputField) items.elementAt(focusedItem);
	            field.setValue(super.inputBox.getString());
	        }
	        super.app.display.setCurrent(this);
	    }

	    /**
	     * Frees the page data and saves the encoded session; afterwards items and the other
	     * vectors are null, so initScreen has to run again before this screen lays out a page.
	     */
	    public final void onCancel() {
	        super.release();
	        GameContext2.storeSession(RequestManager.encodeParams(super.app.session));
	        errorImage = null;
	        items.removeAllElements();
	        items = null;
	        menuItems.removeAllElements();
	        menuItems = null;
	        pageLayout.clear();
	        pageLayout = null;
	        historyList.removeAllElements();
	        historyList = null;
	        lastRequest = null;
	        leftKeyRequest = null;
	        rightKeyRequest = null;
	        super.progress.close();
	    }

	    /**
	     * Builds the vectors, the line table and the screen geometry; the suspended flag set at
	     * the end makes later calls return at once while it stays set.
	     */
	    public final void initScreen() {
	        if (super.suspended) {
	            return;
	        }
	        super.initLayout(true);
	        focusedItem = -1;
	        itemIndex = -1;
	        items = new Vector();
	        menuItems = new Vector();
	        historyList = new Vector();
	        BaseCanvas.pageImages = new Vector();
	        pageLayout = new LineLayout();
	        margin = 5;
	        // The scrollbar sits against the right edge: on a 240-pixel screen scrollX is 234 and
	        // rightLimit is 233, so text stops left of the bar.
	        scrollX = BaseCanvas.screenWidth - margin - 1;
	        scrollY = super.listTop + 1;
	        viewHeight = BaseCanvas.screenHeight - super.listTop - super.bottomBarHeight - 2;
	        thumbWidth = margin - 2;
	        thumbHeight = 0;
	        rightLimit = BaseCanvas.screenWidth - margin - 2;
	        viewportHeight = BaseCanvas.screenHeight - super.listTop - super.bottomBarHeight;
	        // contentTop sits 2 pixels below the header; reset and updateScrollOffset derive
	        // topPadding from it.
	        Element.contentTop = super.listTop + 2;
	        // A failed load is only printed, and errorImage keeps its previous value.
	        try {
	            errorImage = Image.createImage("/com/tencent/mbox/error.png");
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        super.suspended = true;
	        loggedIn = false;
	    }

	    /**
	     * Shows the title as a centred message page rather than as a canvas title.
	     */
	    public final void setTitle(String title) {
	        showMessage(title);
	    }
	}
