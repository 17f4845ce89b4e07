/*
 * Provides a full-screen MIDP canvas base for every screen, with a bottom soft-key bar, a gradient
 * background, a connection progress bar and a modal message box; subclasses draw their page in
 * paintContent and handle ordinary keys in onDefaultAction. Key input is only recorded in
 * keyPressed and is translated into internal negative codes; the key is acted on during the next
 * paint, when processKey runs first. The run loop repaints every 100 ms while running is true, and
 * that drives the key handling. initLayout must run before the first paint because it builds the
 * gradient arrays that paint and drawHeader read. The screen size and line height are static, so
 * every canvas and the page elements share them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

import main.ScoreScreen;

public abstract class BaseCanvas extends Canvas implements Runnable, CommandListener{
    /**
     * Shown as the right soft-key label in place of the normal one while a connection is in
     * progress.
     */
    private static String cancelLabel = "\u53d6\u6d88";
	/**
	 * Static so that page elements such as TextElement can read the screen size without a canvas
	 * reference; initLayout copies it from the context.
	 */
	public static int screenWidth=0;
	public static int screenHeight=0;
	/**
	 * Font height plus 2 px; used as the text row height by the bar, the message box and
	 * TextElement.
	 */
	public static int lineHeight;
	protected int listTop;
	protected int bottomBarHeight;
	public boolean menuOpen;
	public TextBox inputBox;
	protected boolean running;
	protected boolean suspended;
	/**
	 * While true, soft keys close or confirm the message box instead of reaching onDefaultAction.
	 */
	private boolean showingMessage;
	protected GameContext2 app;
	protected int focusIndex = 0;
	/**
	 * Holds the last raw or translated key until processKey consumes it, then resets to -9999,
	 * which marks "no key pending".
	 */
	protected int keyCode;
	protected int gameAction;
	private boolean pointerDown;
	private int pointerX;
	private int pointerY;
	private String[] messageLines;
	/**
	 * When set, the left "0" soft key in a message restarts the connection (reset, then phase 102)
	 * instead of leaving the screen.
	 */
	protected boolean confirmPending;
	/**
	 * Chooses what the left "0" soft key does in a message box: return to the menu display when
	 * true, or save settings and exit the MIDlet when false.
	 */
	public boolean returnToMenu;
	public Command leftCommand;
	public Command rightCommand;
	public static final Font font = Font.getFont(0, 0, 8);
	/**
	 * Shared by all canvases; release empties it and sets it to null, so it must be non-null
	 * whenever release runs.
	 */
	public static Vector pageImages;
	/**
	 * Indexes into softKeyLabels; -1 means no label is drawn on that side.
	 */
	protected byte leftKeyIndex;
	protected byte rightKeyIndex;
	/**
	 * One level of saved soft keys, written by setSoftKeys so a message box can restore the
	 * previous labels when it closes.
	 */
	public byte savedLeftKey;
	public byte savedRightKey;
	/**
	 * Label table indexed by leftKeyIndex and rightKeyIndex; processKey gives index 0 (left), 1
	 * (right) and 6 (left) special meaning while a message is showing.
	 */
	public static String[] softKeyLabels = {"\u662f", "\u5426", "\u767b\u5f55", "\u9a8c\u8bc1", "\u8fd4\u56de", 
											"\u83dc\u5355", "\u786e\u5b9a", "\u52a0\u5165\u4e13\u533a", 
											"\u66f4\u6362QQ", "\u8fd4\u56de", "", ""};
	public Thread repaintThread;
    private int[] headerGradient;
    private int[] titleGradient;
    private int[] progressGradient;
    private int[] messageGradient;
    protected int[] scrollGradient;
    protected int[] gradientSoft;
    private int[] backgroundGradient;
    public ConnectionState progress;
	
	/**
	 * Starts with no soft-key labels and no message, switches to full-screen mode, and records in
	 * the shared context whether the device reports pointer events, because paint checks that flag
	 * before handling taps.
	 */
	public BaseCanvas( GameContext2 context) {
		super();
		this.leftKeyIndex = -1;
		this.rightKeyIndex = -1;
		this.setFullScreenMode(true);
		running = true;
		showingMessage = false;
		confirmPending = false;
		menuOpen = false;
		suspended = false;
		this.app = context;
        this.app.pointerEvents = this.hasPointerEvents();
		progress = new ConnectionState(context);
	}
	
	/**
	 * Computes the layout metrics and builds every gradient table from the current screen size, so
	 * it must run again if the size changes. For example, a 208 px height with a 14 px line gives
	 * listTop 14, a bottom bar of 24 and (208-14-24)/4+1 = 43 background bands. The progress
	 * gradient is rowHeight-2 entries, capped at 16 when rowHeight exceeds 18.
	 */
	public final void initLayout(final boolean isFirst) {
        screenWidth = this.app.width;
        screenHeight = this.app.height;
        lineHeight = font.getHeight() + 2;
        listTop = lineHeight;
        bottomBarHeight = lineHeight + 10;
        int rowHeight = font.getHeight() + 4;
        headerGradient = makeGradient(12, 3164256, 1650754);
        titleGradient = makeGradient(screenWidth / 4, 2311520, 7709902);
        backgroundGradient = makeGradient(((screenHeight - listTop) - bottomBarHeight) / 4 + 1, 733778, 1395578);
        progressGradient = makeGradient((rowHeight > 18) ? 16 : (rowHeight - 2), 2915263, 1264507);
        scrollGradient = makeGradient(rowHeight, 3318527, 1133951);
        gradientSoft = makeGradient(rowHeight, 42492, 92087);
        messageGradient = makeGradient(rowHeight, 938626, 866139);
	}

	public abstract void initScreen();

    public final void setScoreScreen(final ScoreScreen scoreScreen) {
        this.progress.screen = scoreScreen;
	}
	
	/**
	 * Each frame first consumes any pending key, then maps a pointer tap on the soft-key areas to
	 * a soft-key code, and draws the background, the subclass content, the bottom bar, the
	 * progress bar or labels and the message box last so that it sits on top. Nothing is drawn
	 * once running is false.
	 */
	protected void paint(final Graphics g) {
		this.processKey();
		if (!running) {
			return;
		}
        if (app.pointerEvents) {
			if (pointerDown) {
				// taps on the left or right soft key area act as soft key presses
				int tappedKey = 0;
                // Only a 25 px wide area at each end of the bottom bar counts as a soft key; taps
                // elsewhere are discarded by clearPointer without reaching the subclass.
                if (BaseCanvas.isInside(pointerX, pointerY, 0, screenHeight - bottomBarHeight, 25, bottomBarHeight)) {
					tappedKey = 1;
                } else if (BaseCanvas.isInside(pointerX, pointerY, screenWidth - 25, screenHeight - bottomBarHeight, 25, bottomBarHeight)) {
					tappedKey = 2;
				}
				switch (tappedKey) {
				case 1: {
					// -506 and -507 are the internal left and right soft-key codes that keyPressed
					// also produces, so a tap follows the same processKey path as a key press.
					keyCode = -506;
	                processKey();
					break;
				}
				case 2: {
					keyCode = -507;
	                processKey();
					break;
				}
				}
				clearPointer();
			}
		}
        g.setColor(1397123);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
		// Lets the connection state prepare any pending layout before this frame reads its state
		// and percent.
		this.progress.layoutPending();
        int gradientCount = backgroundGradient.length;
		int rowY=listTop;
		int barTop = screenHeight - bottomBarHeight;
		int offset = 0;
        // Paints the background as 4 px bands, one gradient entry each, from listTop down to the
        // bar. The loop stops at whichever runs out first, the area or the entries.
        while ((rowY < barTop) && (offset < gradientCount)) {
            g.setColor(backgroundGradient[offset]);
            g.fillRect(0, rowY, screenWidth, 4);
            rowY += 4;
            offset++;
        }
		// Fills any rows left after the gradient entries run out with the last entry.
		if (rowY < barTop) {
            g.setColor(backgroundGradient[gradientCount - 1]);
            g.fillRect(0, rowY, screenWidth, barTop - rowY);
		}
		this.paintContent(g);
		drawHeader(g,0,screenHeight - bottomBarHeight,screenWidth,bottomBarHeight);
		int barWidth;
		int barX;
		int barY;
		// State 1 means a connection is running: the bar is screenWidth-84 wide, capped at 112 and
		// centred. For example, on a 176 px screen the bar is 92 px wide and shows 46 px of fill
		// at 50 %.
		if (progress.state == 1) {
            barWidth = screenWidth - 84;
            if (barWidth > 112) {
                barWidth = 112;
            }
            barX = (screenWidth - barWidth) >> 1;
            barY = screenHeight - bottomBarHeight;
            g.setColor(268068);
            g.fillRect(barX, barY + 2, barWidth, lineHeight);
            drawGradientStrip(g, barX + 1, barY + 2, progress.percent * barWidth / 100, lineHeight, progressGradient);
            g.setColor(1782338);
            g.drawRect(barX, barY + 2, barWidth, lineHeight);
            g.setColor(8829414);
            // The percentage text is hidden once the connection reaches 100.
            if (progress.percent != 100) {
                g.drawString("\u8fde\u63a5\u4e2d..." + progress.percent + "%", screenWidth >> 1, barY + 2, 17);
            }
            // During a connection the right side shows cancelLabel instead of the current right
            // soft-key label.
            BaseCanvas.drawShadowText(g, cancelLabel, screenWidth - 5, screenHeight - bottomBarHeight + 4, 6177536, 16770602, 24);
        } else if (rightKeyIndex != -1) {
            BaseCanvas.drawShadowText(g, BaseCanvas.softKeyLabels[rightKeyIndex], screenWidth - 5, screenHeight - bottomBarHeight + 4, 6177536, 16770602, 24);
		}
		// Anchor 20 is TOP|LEFT and anchor 24 is TOP|RIGHT in MIDP, so the two labels hug opposite
		// edges 5 px in.
		if (leftKeyIndex != -1) {
			BaseCanvas.drawShadowText(g, BaseCanvas.softKeyLabels[leftKeyIndex], 5, screenHeight - this.bottomBarHeight + 4, 6177536, 16770602, 20);
		}
		if (showingMessage) {
            drawMessageBox(g);
		}
	}
	
	public abstract void paintContent(Graphics g);
	
	/**
	 * Draws the bar chrome from row y down: one dark line, a row of titleGradient colours laid out
	 * in 2 px steps from both edges inward, then headerGradient rows starting at index 1, and
	 * finally a solid fill for whatever height remains. titleGradient has screenWidth/4 entries,
	 * so the two halves meet near the centre. With a 24 px bar this uses 13 gradient rows and 11
	 * solid rows.
	 */
	public final void drawHeader(Graphics g, int x, int y, int width, int height) {
        int row = 0;
        g.setColor(202277);
        g.drawLine(0, y, width, y);
        row++;
        for (int col = 0; col < titleGradient.length; col++) {
            g.setColor(titleGradient[col]);
            g.drawLine(col << 1, y + 1, (col << 1) + 1, y + 1);
            g.drawLine(width - (col << 1) - 1, y + 1, width - (col << 1) - 2, y + 1);
        }
		row++;

        for (int idx = 1; idx < headerGradient.length; idx++) {
            g.setColor(headerGradient[idx]);
            g.drawLine(0, y + row, width, y + row);
            row++;
        }

        if (height > row) {
            g.setColor(70433);
            g.fillRect(0, y + row, width, height - row);
        }
	}
	
	/**
	 * Draws one horizontal line per row: the first min(colors.length, height) rows take successive
	 * colours, and any further rows repeat the last colour. drawLine includes both ends, so each
	 * line is width+1 px long.
	 */
	public static void drawGradientStrip(Graphics g, int x, int y, int width, int height, int[] colors) {
		int length = colors.length;
		if (length > height) {
			length = height;
		}
		int i = 0;
		while (i < length) {
			g.setColor(colors[i]);
			g.drawLine(x, y + i, x + width, y + i);
			i++;
		}
		// rows beyond the gradient repeat its last color
		if (height > length) {
			while (i < height) {
				g.setColor(colors[length - 1]);
				g.drawLine(x, y + i, x + width, y + i);
				i++;
			}
		}
	}
	
	/**
	 * Keeps repainting every 100 ms until release clears running. Exceptions are printed and the
	 * loop continues, so one failed repaint does not stop input handling.
	 */
	public void run() {
		while(running) {
			try {
				Thread.sleep(100L);
				this.repaint();
			} catch (final Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
    /**
     * Stores the current pair before replacing it, so only the most recent previous pair can be
     * restored; a second call before restoring overwrites the saved keys.
     */
    protected final void setSoftKeys(byte leftSoft, byte rightSoft) {
	    this.savedLeftKey = this.leftKeyIndex;
	    this.savedRightKey = this.rightKeyIndex;
        this.leftKeyIndex = leftSoft;
        this.rightKeyIndex = rightSoft;
	}

    public abstract void onMenuAction(int action);
    /**
     * Draws the text offset by one pixel up-left and down-right in the shadow colour, then draws
     * it again in the text colour at the exact position.
     */
    private static void drawShadowText(Graphics graphics, final String s, final int x, final int y, final int shadowColor, final int textColor, final int anchor) {
        graphics.setColor(shadowColor);
        graphics.drawString(s, x - 1, y - 1, anchor);
        graphics.drawString(s, x + 1, y + 1, anchor);
        graphics.setColor(textColor);
        graphics.drawString(s, x, y, anchor);
    }
	/**
	 * Builds a steps-long linear colour ramp using fixed-point deltas scaled by 100. It needs
	 * steps ≥ 3 and colours without alpha bits. Example: for the red channel going 0→90 in 5
	 * steps, stepR = 9000/3 = 3000, which gives 0, 30, 60, 90, 90. The divisor is steps-2, so the
	 * last two entries match or nearly match.
	 */
	private static int[] makeGradient(int steps, int startColor, int endColor) {
		int sr = startColor>>16;
        int sg = startColor>>8&0xff;
        int sb = startColor&0xff;
		int er = endColor>>16;
        int eg = endColor>>8&0xff;
        int eb = endColor&0xff;
        int stepR = (er - sr) * 100 / (steps - 2);
        int stepG = (eg - sg) * 100 / (steps - 2);
        int stepB = (eb - sb) * 100 / (steps - 2);
        int[] colors = new int[steps];
        colors[0] = startColor;
        colors[steps - 1] = endColor;
		
        for (int step = 1; step < steps - 1; step++) {
            int r = sr + (step * stepR) / 100;
            int g = sg + (step * stepG) / 100;
            int b = sb + (step * stepB) / 100;
			colors[step]  = (r<<16)|(g<<8)|b;
        }
		
		return colors;
	}
	/**
	 * Only records the key; nothing acts on it until the next paint calls processKey. The soft
	 * keys become -506 and -507, and the right soft key returns before game-action lookup.
	 */
	protected void keyPressed(final int keyCode) {
		this.keyCode = keyCode;
        if (keyCode == this.app.leftSoftKey) {
			this.keyCode = -506;
		} else {
            if (keyCode == this.app.rightSoftKey) {
				this.keyCode = -507;
				return;
			}
            try {
                this.gameAction = this.getGameAction(this.keyCode);
            } catch (final Exception e) {
                e.printStackTrace();
            }
            // map directional game actions to internal codes unless the digit key itself was pressed
            switch (this.gameAction) {
                // Game actions UP(1), DOWN(6), LEFT(2), RIGHT(5) and FIRE(8) become -501, -502,
                // -503, -504 and -505. The number keys 2, 8, 4, 6 and 5 (codes 50, 56, 52, 54, 53)
                // keep their raw codes so subclasses can tell them apart.
                default: {
                    break;
                }
				case 2:{
					if(keyCode!=52){
						this.keyCode=-503;
					}
					break;
				}
				case 1:{
					if(keyCode!=50){
						this.keyCode=-501;
					}
					break;
				}
				case 6:{
					if(keyCode!=56){
						this.keyCode=-502;
					}
					break;
				}
				case 5:{
					if(keyCode!=54){
						this.keyCode=-504;
					}
					break;
				}
				case 8:{
					if(keyCode!=53){
						this.keyCode = -505;
					}
					break;
				}
            }
		}
	}
	/**
	 * Only records the tap; paint tests and clears it on the next frame, so taps between frames
	 * overwrite each other.
	 */
	protected void pointerPressed(final int x, final int y) {
		pointerDown = true;
		pointerX = x;
		pointerY = y;
	}
	
    /**
     * When no message is showing, every pending key goes to onDefaultAction. Otherwise only
     * soft-key codes matching the current label indices act, and any other key is dropped. The key
     * and the game action are reset afterward so each press is handled once.
     */
    private void processKey() {
        if (this.keyCode != -9999) {
            if (this.showingMessage) {
		        switch (this.keyCode) {
                case -507: {
                    // Right index 1 (the label showMessage sets) closes the message and restores
                    // the saved soft keys.
                    switch (this.rightKeyIndex) {
                        case 1: {
                            showingMessage = false;
                            this.messageLines = null;
                            this.setSoftKeys(savedLeftKey, savedRightKey);
                            break;
                        }
                    }
                    break;
                }
                case -506:
					{
						switch(leftKeyIndex){
						case 6:{
							this.showingMessage = false;
							this.messageLines = null;
		                    this.setSoftKeys(savedLeftKey, savedRightKey);
		                    break;
						}
						// Left index 0 is the confirm label from showMessage. Depending on
						// confirmPending and returnToMenu it restarts the connection at phase 102,
						// returns to the menu display, or saves the encoded settings and ends the
						// MIDlet.
						case 0:{
							if(this.confirmPending){
								this.confirmPending = false;
                                this.showingMessage = false;
                                this.messageLines = null;
                                this.setSoftKeys(savedLeftKey, savedRightKey);
								progress.reset();
								progress.setPhase(102);
								
							}else{
								if(this.returnToMenu) {
                                    this.onCancel();
                                    this.app.display.setCurrent(this.app.menuDisplay);
								}else{
                                    // Settings are written before notifyDestroyed, because nothing
                                    // runs after the MIDlet ends.
                                    GameContext2.storeSettings(RequestManager.encodeParams(this.app.settings));
                                    this.app.midlet.notifyDestroyed();
								}
							}
							break;
						}
						
						}
						break;
					}
                }
            } else {
                this.onDefaultAction();
            }
            this.keyCode = -9999;
            this.gameAction = -9999;
		}
	}
    protected abstract void onDefaultAction();
	private void clearPointer(){
		pointerDown = false;
		pointerX = -1;
		pointerY = -1;
	}
	
    public abstract void onCancel();
	
	public abstract void setTitle(String title);
	

	
	/**
	 * Sets the soft keys only when no message is already showing, so repeated messages keep the
	 * keys saved before the first message. The text is wrapped to screenWidth-20 px, and the
	 * second argument is not read.
	 */
	public final void showMessage(final String message, final int n) {
        if (!showingMessage) {
            this.setSoftKeys((byte) 0, (byte) 1);
        }
        messageLines = StringUtil.wrapText(message, font, BaseCanvas.screenWidth - 20);
		showingMessage = true;
	}

    /**
     * The box height is (lineHeight+2) times (lines+1), plus 2, and its bottom sits on the
     * soft-key bar. For example, a 14 px line height and 2 lines give 16*3+2 = 50 px. The first
     * line carries a prefix at x 12, the rest are indented to 24, and the text starts half a row
     * below the top.
     */
    private void drawMessageBox(Graphics g) {
        int boxHeight = (lineHeight + 2) * (messageLines.length + 1) + 2;
        int y2 = screenHeight - boxHeight - bottomBarHeight;
        g.setColor(666180);
        g.drawLine(0, y2, screenWidth, y2);
        y2++;
        g.setColor(2448780);
        g.drawLine(0, y2, screenWidth, y2);
        y2++;
        drawGradientStrip(g, 0, y2, screenWidth, boxHeight - 2, messageGradient);
        int textY = y2 + (lineHeight + 2) / 2;
        for (int i = 0; i < messageLines.length; i++) {
            if (i == 0) {
                drawShadowText(g, "\u63d0\u793a : " + messageLines[i], 12, textY, 6177536, 16770602, 20);
            } else {
                drawShadowText(g, messageLines[i], 24, textY, 6177536, 16770602, 20);
            }

            textY += lineHeight + 2;
        }
    }
	/**
	 * Hit test with inclusive bounds on all four sides.
	 */
	private static boolean isInside(int x, int y, int x1, int y1, int width, int height) {

        return x >= x1 && y >= y1 && x <= x1 + 25 && y <= y1 + height;
	}

    /**
     * Stops the repaint loop, clears the shared busy flag and drops the message and gradient
     * arrays. After this the canvas cannot paint again unless initLayout runs again.
     */
    protected final void release() {
		running=false;
		suspended=false;
		showingMessage=false;
        GameContext2.busy = false;
		messageLines=null;
		pageImages.removeAllElements();
		pageImages=null;
		headerGradient = null;
		titleGradient = null;
		progressGradient = null;
		messageGradient = null;
		scrollGradient = null;
		backgroundGradient = null;
	}
  
}
