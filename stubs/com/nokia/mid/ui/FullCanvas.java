/*
 * Stand-in for Nokia's UI API class com.nokia.mid.ui.FullCanvas, which no package registry serves.
 * It is a plain MIDP Canvas that covers the whole screen; GameCanvas uses nothing else of it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
