/*
 * Fronts one GameContext2 created at construction, with each public method delegating to it.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class ScreenController {
    private GameContext2 view;

    public ScreenController(MIDlet midlet, Display display, Displayable parent, main.ScoreScreen listener, int width, int height, int leftSoftKey, int rightSoftKey, int gameId, int userId, String title) {
        // Size, soft-key and numeric settings are fixed here; only midlet, display, parent,
        // listener and title come from the arguments.
        this.view = new GameContext2(midlet, display, parent, listener, 240, 320, -6, -7, 104, 117, 888888, title, true);
    }

    public final void refresh(int mode, int page) {
        // Requests mode 1 and page 10 whatever arguments are passed.
        this.view.refresh(1, 10);
    }

    public final void setState(int state) {
        this.view.setState(state);
    }

    public final void showMessage(int score, String text, int param3, int param4, String opt1, String opt2, String opt3) {
        // Sends zeros where param3 and param4 would go.
        this.view.uploadScore(score, text, 0, 0, opt1, opt2, opt3);
    }

    public final View getView() {
        return this.view.getView();
    }
}
