/*
 * Turns touches into the game's key bits and draws the on-screen controls, keeping all state in
 * static fields. onTouchDown does one-time setup (images, ring layouts) on first use and ends the
 * current gesture by releasing pendingAction. onPress sorts a touch into soft-key corners, screen
 * hit regions, a top-left corner or the direction wheel, and sets state. onTouchUp re-resolves
 * corner, numeric-ring or wheel picks from the pointer angle. Actions reach the game as
 * MainScreen.mapKeyCode bits in GameState.keysDown or keysReleased and as GameCanvas held flags;
 * tick ages the wheel hold, and paint draws from the same state and also drives a mode-7 button.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import main.GameCanvas;
import main.GameState;
import main.MainScreen;
import main.ShopFlow;
import main.SmsPurchaseScreen;

public final class TouchControls {
    /**
     * Gesture state read by every handler: 0 idle, 1 after a corner soft key, 2 after a hit-region
     * key, 4 while the direction wheel is engaged, 5 after a touch in the top-left 40x40 corner;
     * branches testing 3 drive the numeric ring.
     */
    private static int state = 0;
    /**
     * Set by the first onTouchDown, which also loads images and lays out both rings; paint, tick,
     * onPress and onTouchUp do nothing before that beyond recording the pointer.
     */
    private static boolean initialized = false;

    /**
     * Centre for the hub square and the state-3 and state-4 angle tests; onTouchUp in state 4
     * copies it from the wheel centre, and onPress with the wheel closed copies it back to the
     * wheel.
     */
    private static int hubX;
    private static int hubY;
    private static int wheelX;
    private static int wheelY;
    private static int wheelBtnW = 0;
    private static int wheelBtnH = 0;
    private static int touchX;
    private static int touchY;
    /**
     * Last action code sent or armed; the two-code sectors read it to alternate between their
     * pair, and the release in onTouchDown passes it to toggleKey before zeroing it.
     */
    private static int pendingAction = 0;
    /**
     * Counts ticks in state 4, capped at 8 by tick and zeroed when the wheel is engaged or
     * released; paint draws the closed wheel's edges holdTicks/2 times.
     */
    private static int holdTicks = 0;

    /**
     * Eight pixel offsets from the wheel centre, one per sector at 45-degree steps, filled by
     * initWheel.
     */
    private static int[][] wheelPoints;
    /**
     * Replaced by 8 in initWheel; the sector angle arithmetic multiplies by it.
     */
    private static int sectorCount = 12;
    /**
     * Action per sector content: entries 0-4 are the codes -1 to -5 handed to
     * MainScreen.mapKeyCode, entries 5-12 are codes 11-18. Codes 11-14 are treated as two-code
     * sectors and the rest are passed through; sectorSlots values index this table, so they must
     * stay within 0-12.
     */
    private static int[] sectorCodes = {-1, -2, -3, -4, -5, 11, 12, 13, 14, 15, 16, 17, 18};
    /**
     * Per sector, an index into sectorCodes, or -1 for an empty sector.
     */
    private static int[] sectorSlots;

    /**
     * Index 0 is drawn at the four wheel edges, 1 over the selected sector, 2 and 3 as the mode-7
     * button unpressed and pressed, and 2 again behind each numeric slot.
     */
    private static Image[] uiImages;
    /**
     * Centre and size of the home square of the numeric ring; onTouchUp in state 3 treats a touch
     * inside it as action 0.
     */
    private static int homeX = 0;
    private static int homeY = 0;
    private static int homeW = 0;
    private static int homeH = 0;
    /**
     * Hub square; in state 4 a touch inside it is handled apart from the sector angle test.
     */
    private static int hubW = 80;
    private static int hubH = 80;
    /**
     * Size of the bottom-left and bottom-right soft-key corners, which map to -6 and -7.
     */
    private static int cornerW = 60;
    private static int cornerH = 30;

    /**
     * Thirteen digit images indexed by numSlots values; index 12 is loaded once and kept by
     * initNumPad, the others are reloaded from numSlots.
     */
    private static Image[] numImages;
    /**
     * Per ring position, an index into numImages and numKeyCodes, or -1 for empty.
     */
    private static int[] numSlots;
    /**
     * Ring or wheel position last picked, or -1; cleared on every onTouchDown and restored to its
     * previous value when a touch lands on an empty position.
     */
    private static int selectedSlot = -1;
    private static int[][] numPoints;
    /**
     * Key codes for numeric slot values: 0-9 give the character codes of '0'-'9', 10 gives '*', 11
     * gives '#', 12 gives 500.
     */
    private static int[] numKeyCodes = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 42, 35, 500};
    /**
     * Shared by both init methods, so after startup it holds the wheel's 45, which is set last.
     */
    private static int ringRadius = 0;
    private static int slotCount = 0;
    /**
     * While true, paint draws the wheel at wheelX/wheelY in every state and releases end the wheel
     * gesture with toggleKey; while false, a touch moves the wheel to the hub and the hub square
     * fires -5.
     */
    private static boolean wheelOpen = true;
    private static int toolbarW = 100;
    private static int toolbarH = 25;

    /**
     * Touch recorded by onTouchDown and consumed by isPendingAt; onPress clears the flag but
     * leaves pendingX/pendingY set.
     */
    private static boolean pendingPress = false;
    /**
     * Last position from onPress or onTouchUp, read by isPointerIn; onTouchDown resets it to -1.
     */
    private static int pointerX = -1;
    private static int pointerY = -1;
    private static int pendingX = -1;
    private static int pendingY = -1;
    /**
     * Code held by the mode-7 button in drawEdges between its press and its release.
     */
    private static int pendingKey = 0;
    /**
     * Selects the pressed image for the mode-7 button.
     */
    private static boolean buttonPressed = false;

    private static boolean isState(int st) {
        return state == st;
    }

    /**
     * Builds the eight-slot numeric ring: existing numSlots entries are kept (padded with -1 or
     * cut to 8) or a default layout is used, each referenced digit image is loaded, and position i
     * is placed at angle i*45 on radius 60. numImages must already be allocated, as onTouchDown
     * does before calling this.
     */
    private static void initNumPad(int unused) {
        slotCount = 8;
        numPoints = new int[8][2];
        selectedSlot = -1;

        // Drops every digit image except index 12 so that only the slots configured below get
        // reloaded.
        for (int i = 0; i < numImages.length; i++) {
            if (i != 12) {
                numImages[i] = null;
            }
        }

        // Existing layout: the first slotCount entries are copied, and positions past the old
        // length become empty (-1).
        if (numSlots != null) {
            int[] arr = new int[slotCount];
            for (int i = 0; i < arr.length; i++) {
                if (i < numSlots.length) {
                    arr[i] = numSlots[i];
                } else {
                    arr[i] = -1;
                }
            }
            numSlots = arr;
        } else {
            numSlots = new int[slotCount];
            // Default layout; arr[6] is left at 0, so position 6 shows digit 0 and sends key code
            // 48.
            int[] arr = new int[8];
            arr[0] = 11;
            arr[1] = 3;
            arr[2] = 5;
            arr[3] = 1;
            arr[4] = 10;
            arr[5] = 7;
            arr[7] = 9;
            for (int i = 0; i < arr.length && i < numSlots.length; i++) {
                numSlots[i] = arr[i];
            }
        }

        for (int i = 0; i < numSlots.length; i++) {
            if (numSlots[i] >= 0) {
                // Values must be 0-12 to index numImages; each loads /touch/num<value>.png.
                numImages[numSlots[i]] = ResourceLoader.loadImage("/touch/num" + numSlots[i] + ".png");
            }
        }

        ringRadius = 60;
        // Eight points 45 degrees apart; polarToPoint's coordinates are divided by 256 to get the
        // pixel offsets added to the ring centre.
        for (int i = 0; i < numPoints.length; i++) {
            numPoints[i] = GraphicsUtil.polarToPoint(i * 45, ringRadius);
            numPoints[i][0] = numPoints[i][0] / 256;
            numPoints[i][1] = numPoints[i][1] / 256;
        }
    }

    /**
     * Same construction as initNumPad for the direction wheel: sectorSlots kept or defaulted,
     * eight points at 45-degree steps on radius 45, leaving ringRadius at 45.
     */
    private static void initWheel(int unused) {
        sectorCount = 8;
        wheelPoints = new int[8][2];
        selectedSlot = -1;

        if (sectorSlots != null) {
            int[] arr = new int[sectorCount];
            for (int i = 0; i < arr.length; i++) {
                if (i < sectorSlots.length) {
                    arr[i] = sectorSlots[i];
                } else {
                    arr[i] = -1;
                }
            }
            sectorSlots = arr;
        } else {
            sectorSlots = new int[sectorCount];
            // Default layout; arr[2] stays 0, so sector 2 takes sectorCodes[0], which is -1.
            int[] arr = new int[8];
            arr[0] = 3;
            arr[1] = 6;
            arr[3] = 5;
            arr[4] = 2;
            arr[5] = 7;
            arr[6] = 1;
            arr[7] = 8;
            for (int i = 0; i < arr.length && i < sectorSlots.length; i++) {
                sectorSlots[i] = arr[i];
            }
        }

        ringRadius = 45;
        for (int i = 0; i < wheelPoints.length; i++) {
            wheelPoints[i] = GraphicsUtil.polarToPoint(i * 45, ringRadius);
            wheelPoints[i][0] = wheelPoints[i][0] / 256;
            wheelPoints[i][1] = wheelPoints[i][1] / 256;
        }
    }

    /**
     * Highlights the given wheel sector with uiImages[1] at that sector's point when its code is
     * one of -1 to -4; a slot of -1 or any other code draws nothing. The four cases differ only in
     * the fifth drawImageAligned argument.
     */
    private static void drawSector(Graphics graphics, int cx, int cy, int slot) {
        if (slot >= 0) {
            switch (sectorCodes[sectorSlots[slot]]) {
                case -1:
                    GraphicsUtil.drawImageAligned(graphics, uiImages[1], cx + wheelPoints[slot][0], cy + wheelPoints[slot][1], 6, 3);
                    return;
                case -2:
                    GraphicsUtil.drawImageAligned(graphics, uiImages[1], cx + wheelPoints[slot][0], cy + wheelPoints[slot][1], 4, 3);
                    return;
                case -3:
                    GraphicsUtil.drawImageAligned(graphics, uiImages[1], cx + wheelPoints[slot][0], cy + wheelPoints[slot][1], 1, 3);
                    return;
                case -4:
                    GraphicsUtil.drawImageAligned(graphics, uiImages[1], cx + wheelPoints[slot][0], cy + wheelPoints[slot][1], 0, 3);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Draws uiImages[0] 70 pixels above, below, left and right of (cx, cy). In game mode 7 it also
     * draws and drives a button 100 px from the right and 150 px from the bottom, so painting
     * changes key state: a pointer inside sets keysDown to code -5 unless keyLock is positive, and
     * a pending touch elsewhere releases it.
     */
    private static void drawEdges(Graphics graphics, int cx, int cy) {
        GraphicsUtil.drawImageAligned(graphics, uiImages[0], cx, cy - 70, 6, 17);
        GraphicsUtil.drawImageAligned(graphics, uiImages[0], cx, cy + 70, 4, 33);
        GraphicsUtil.drawImageAligned(graphics, uiImages[0], cx - 70, cy, 1, 6);
        GraphicsUtil.drawImageAligned(graphics, uiImages[0], cx + 70, cy, 0, 10);

        if (GameState.gameMode == 7) {
            int ox = 0 + MainScreen.screenWidth - 100;
            int oy = 0 + MainScreen.screenHeight - 150;
            GfxUtil.drawImage(graphics, buttonPressed ? uiImages[3] : uiImages[2], ox, oy);

            // After onTouchDown the pointer is -1, so the next paint takes the release branch
            // whenever the recorded touch is on screen.
            if (isPointerIn(ox, oy, uiImages[2].getWidth(), uiImages[2].getHeight())) {
                buttonPressed = true;
                if (GameState.keyLock <= 0) {
                    pendingKey = -5;
                    GameState.keysDown = MainScreen.mapKeyCode(pendingKey);
                }
            } else if (isPendingAt(0, 0, MainScreen.screenWidth, MainScreen.screenHeight)) {
                buttonPressed = false;
                int cur = MainScreen.mapKeyCode(pendingKey);
                pendingKey = 0;
                if ((GameState.lastKey & cur) != 0) {
                    GameState.keysDown &= ~cur;
                } else {
                    GameState.keysReleased |= cur;
                }
            }
        }
    }

    /**
     * Draws the open wheel and its selected sector, then a state layer: in state 4 the closed
     * wheel at the hub, in state 3 the numeric ring around the home point.
     */
    public static void paint(Graphics graphics) {
        if (!initialized) {
            return;
        }

        // Resets the clip to the full screen so no earlier clip limits these controls.
        graphics.setClip(0, 0, MainScreen.screenWidth, MainScreen.screenHeight);

        if (wheelOpen) {
            drawEdges(graphics, wheelX, wheelY);
            drawSector(graphics, wheelX, wheelY, selectedSlot);
        }

        if (isState(4)) {
            if (!wheelOpen) {
                // Only odd i below holdTicks draw: with holdTicks capped at 8 the edges are drawn
                // at most 4 times, e.g. holdTicks 3 draws once (i = 1).
                for (int i = 0; i < holdTicks; i++) {
                    if (i % 2 == 1) {
                        drawEdges(graphics, hubX, hubY);
                    }
                }
                drawSector(graphics, hubX, hubY, selectedSlot);
            }
        } else if (isState(3)) {
            for (int i = 0; i < slotCount; i++) {
                // Empty slots (-1) are skipped; each filled slot draws the backdrop uiImages[2]
                // and then its digit image on top.
                if (numSlots[i] >= 0) {
                    GraphicsUtil.drawImageAligned(graphics, uiImages[2], homeX + numPoints[i][0], homeY + numPoints[i][1], 0, 3);
                    GraphicsUtil.drawImageAligned(graphics, numImages[numSlots[i]], homeX + numPoints[i][0], homeY + numPoints[i][1], 0, 3);
                }
            }
        }
    }

    /**
     * Advances holdTicks by one per call while state is 4, capped at 8; the chain of checks
     * reduces to state == 4.
     */
    public static void tick() {
        if (!initialized) {
            return;
        }

        if (!isState(0) && !isState(1) && !isState(2) && !isState(3) && isState(4)) {
            holdTicks++;
            if (holdTicks > 8) {
                holdTicks = 8;
            }
        }
    }

    /**
     * Sorts a touch in priority order: soft-key corners (state 1), the top-left 40x40 corner
     * (state 5, no key), a nonzero hit code from the screen layout (state 2), and, only from state
     * 0, the direction wheel (state 4). Each chosen action goes into GameState.keysDown through
     * applyAction, replacing earlier bits.
     */
    public static void onPress(int x, int y) {
        // Recorded before the initialisation check, so the position is kept even when nothing else
        // is handled.
        pointerX = x;
        pointerY = y;
        if (!initialized) {
            return;
        }

        pointerX = x;
        pointerY = y;
        // A new press supersedes any onTouchDown position still waiting for isPendingAt.
        pendingPress = false;

        int initialHit = 1000;
        int hit;
        if (1000 != initialHit) {
            hit = initialHit;
        } else if (SmsPurchaseScreen.getState() == 3 && isInside(x, y, 0, 0, MainScreen.screenWidth, MainScreen.screenHeight)) {
            hit = -6;
        } else {
            hitTest:
            switch (GameState.gameMode) {
                case 7:
                case 19: {
                    if (isInside(x, y, 0, MainScreen.screenHeight - cornerH, cornerW, cornerH)) {
                        hit = -6;
                        break;
                    }
                    if (isInside(x, y, MainScreen.screenWidth - cornerW, MainScreen.screenHeight - cornerH, cornerW, cornerH)) {
                        hit = -7;
                        break;
                    }
                    if (MainScreen.hitPositions != null) {
                        for (int i = 0; i < MainScreen.hitPositions.length; i++) {
                            if (isInside(x, y, MainScreen.hitPositions[i][1], MainScreen.hitPositions[i][2], MainScreen.hitPositions[i][3], MainScreen.hitPositions[i][4])) {
                                switch (MainScreen.hitPositions[i][0]) {
                                    case 0:
                                        hit = 48;
                                        break hitTest;
                                    case 1:
                                        hit = 49;
                                        break hitTest;
                                    case 2:
                                        hit = 50;
                                        break hitTest;
                                    case 3:
                                        hit = 51;
                                        break hitTest;
                                    case 4:
                                        hit = 52;
                                        break hitTest;
                                    case 5:
                                        hit = 53;
                                        break hitTest;
                                    case 6:
                                        hit = 54;
                                        break hitTest;
                                    case 7:
                                        hit = 55;
                                        break hitTest;
                                    case 9:
                                        hit = 57;
                                        break hitTest;
                                    case 10:
                                        hit = 42;
                                        break hitTest;
                                    case 11:
                                        hit = 35;
                                        break hitTest;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    hit = 0;
                    break;
                }
                case 13:
                case 14:
                case 17: {
                    // 176x208 area centred on screen; the shift applies after the subtraction, so
                    // on 240x320 left is 32 and top is 56, putting both toolbars at y 239 with
                    // size 100x25.
                    int left = MainScreen.screenWidth - 176 >> 1;
                    int top = MainScreen.screenHeight - 208 >> 1;
                    // While the purchase screen is active, only its state 3 maps a touch, and only
                    // in the top-left toolbar rectangle, to -6.
                    if (SmsPurchaseScreen.isActive()) {
                        if (SmsPurchaseScreen.getState() == 3 && isInside(x, y, 0, 0, toolbarW, toolbarH)) {
                            hit = -6;
                        } else {
                            hit = 0;
                        }
                    } else if (isInside(x, y, left, top + 208 - toolbarH, toolbarW, toolbarH)) {
                        hit = -6;
                    } else if (isInside(x, y, left + 176 - toolbarW, top + 208 - toolbarH, toolbarW, toolbarH)) {
                        hit = -7;
                    } else {
                        hit = 0;
                    }
                    break;
                }
                default:
                    hit = 0;
            }
        }

        // In modes 7, 19 and 14 the corners act as soft keys here only while the shop menu or
        // purchase screen is open; otherwise a corner in modes 7 and 19 reaches the hit branch
        // below with the same code but state 2, which changes how onTouchDown releases it.
        if (GameState.gameMode == 7 || GameState.gameMode == 19 || GameState.gameMode == 14) {
            if (ShopFlow.isMenuOpen() || SmsPurchaseScreen.isActive()) {

                if (isInside(x, y, 0, MainScreen.screenHeight - cornerH, cornerW, cornerH)) {
                    System.out.println("3");
                    state = 1;
                    TouchControls.pendingAction = -6;
                    applyAction(TouchControls.pendingAction);
                    return;
                }

                if (isInside(x, y, MainScreen.screenWidth - cornerW, MainScreen.screenHeight - cornerH, cornerW, cornerH)) {
                    System.out.println("4");
                    state = 1;
                    TouchControls.pendingAction = -7;
                    applyAction(TouchControls.pendingAction);
                    return;
                }
            }
        } else {
            if (isInside(x, y, 0, MainScreen.screenHeight - cornerH, cornerW, cornerH)) {
                System.out.println("1");
                state = 1;
                TouchControls.pendingAction = -6;
                applyAction(TouchControls.pendingAction);
                return;
            }

            if (isInside(x, y, MainScreen.screenWidth - cornerW, MainScreen.screenHeight - cornerH, cornerW, cornerH)) {
                System.out.println("2");
                state = 1;
                TouchControls.pendingAction = -7;
                applyAction(TouchControls.pendingAction);
                return;
            }
        }

        // The top-left 40x40 corner only sets state 5; no key is sent, and the next onTouchDown
        // returns to state 0.
        if (isInside(x, y, 0, 0, 40, 40)) {
            state = 5;
            return;
        }

        // A hit from the screen layout is sent at once; state 2 makes the next onTouchDown release
        // it unconditionally.
        if (hit != 0) {
            System.out.println("5");
            TouchControls.pendingAction = hit;
            applyAction(TouchControls.pendingAction);
            state = 2;
            return;
        }

        System.out.println("6");
        // Wheel handling starts only from idle; in any other state the touch goes no further.
        if (isState(0)) {
            // Closed wheel: it moves to the hub and engages, and holdTicks restarts so paint
            // redraws the edges step by step.
            if (!wheelOpen) {
                wheelX = hubX;
                wheelY = hubY;
                state = 4;
                holdTicks = 0;
                return;
            }

            // Centre button (56x56): arms -5 for the release in onTouchDown without sending it
            // now.
            if (isInside(x, y, wheelX - wheelBtnW / 2, wheelY - wheelBtnH / 2, wheelBtnW, wheelBtnH)) {
                TouchControls.pendingAction = -5;
                state = 4;
                selectedSlot = -1;
                return;
            }

            // 180x180 square around the centre; isPointerIn reads the pointer just set to x/y.
            if (isPointerIn(wheelX - 90, wheelY - 90, 180, 180)) {
                // angle of the pointer around the wheel centre, rotated so sector 0 starts at the top
                int ang = SpriteDraw.angleOf(x - wheelX, y - wheelY);
                // rot is ang moved back by 5760 with wraparound (5760 + 17280 = 23040); arc is
                // always 360 and half 180. With 8 sectors scaled = rot/8, and sector k covers
                // scaled 180+360(k-1) up to 180+360k, with k = 8 wrapping to 0; e.g. rot 4000
                // gives scaled 500, si 0, sector 1. Below 180 the fallback after the loop picks
                // sector 0.
                int rot = ang - 5760;
                if (rot < 0) {
                    rot = ang + 17280;
                }
                int arc = 360 * sectorCount / sectorCount;
                int half = arc / 2;

                if (rot * sectorCount / 64 >= half) {
                    for (int si = 0; si < sectorCount; si++) {
                        int scaled = rot * sectorCount / 64;
                        // The first clause reduces to scaled >= 0, so the first si whose upper
                        // bound exceeds scaled wins.
                        if (scaled + half + arc * si >= half + arc * si && scaled < half + arc * (si + 1)) {
                            state = 4;
                            int prevSlot = selectedSlot;
                            selectedSlot = si + 1;
                            if (selectedSlot >= sectorSlots.length) {
                                selectedSlot = 0;
                            }

                            // Empty sector (-1) falls to the else branch: the selection reverts
                            // and all direction flags are reset.
                            if (sectorSlots[selectedSlot] >= 0) {
                                // Codes 11-14 are two-code sectors: repeated presses alternate
                                // pendingAction within a pair (11: -1/-3, 12: -1/-4, 13: -2/-3,
                                // 14: -2/-4) and clear the GameCanvas flags that the single codes
                                // of that pair clear below. True is the value onTouchDown resets
                                // every flag to.
                                if (sectorCodes[sectorSlots[selectedSlot]] == 11) {
                                    if (TouchControls.pendingAction == -1) {
                                        TouchControls.pendingAction = -3;
                                    } else {
                                        TouchControls.pendingAction = -1;
                                    }

                                    applyAction(TouchControls.pendingAction);
                                    GameCanvas.keyUpHeld = false;
                                    GameCanvas.keyLeftHeld = false;
                                    GameCanvas.keyDownHeld = true;
                                    GameCanvas.keyRightHeld = true;
                                    GameCanvas.keyFireHeld = true;
                                } else if (sectorCodes[sectorSlots[selectedSlot]] == 12) {
                                    if (TouchControls.pendingAction == -1) {
                                        TouchControls.pendingAction = -4;
                                    } else {
                                        TouchControls.pendingAction = -1;
                                    }

                                    // Same effect as applyAction, written inline.
                                    GameState.keysDown = MainScreen.mapKeyCode(TouchControls.pendingAction);
                                    GameCanvas.keyDownHeld = false;
                                    GameCanvas.keyLeftHeld = false;
                                    GameCanvas.keyUpHeld = true;
                                    GameCanvas.keyRightHeld = true;
                                    GameCanvas.keyFireHeld = true;
                                } else if (sectorCodes[sectorSlots[selectedSlot]] == 13) {
                                    if (TouchControls.pendingAction == -2) {
                                        TouchControls.pendingAction = -3;
                                    } else {
                                        TouchControls.pendingAction = -2;
                                    }

                                    applyAction(TouchControls.pendingAction);
                                    GameCanvas.keyUpHeld = false;
                                    GameCanvas.keyRightHeld = false;
                                    GameCanvas.keyDownHeld = true;
                                    GameCanvas.keyLeftHeld = true;
                                    GameCanvas.keyFireHeld = true;
                                } else if (sectorCodes[sectorSlots[selectedSlot]] == 14) {
                                    if (TouchControls.pendingAction == -2) {
                                        TouchControls.pendingAction = -4;
                                    } else {
                                        TouchControls.pendingAction = -2;
                                    }

                                    applyAction(TouchControls.pendingAction);
                                    GameCanvas.keyDownHeld = false;
                                    GameCanvas.keyRightHeld = false;
                                    GameCanvas.keyUpHeld = true;
                                    GameCanvas.keyLeftHeld = true;
                                    GameCanvas.keyFireHeld = true;
                                } else {
                                    // Single codes are sent as they are; -1 to -4 each clear one
                                    // direction flag, and other codes leave the flags true.
                                    TouchControls.pendingAction = sectorCodes[sectorSlots[selectedSlot]];
                                    applyAction(TouchControls.pendingAction);

                                    switch (TouchControls.pendingAction) {
                                        case -1:
                                            GameCanvas.keyDownHeld = true;
                                            GameCanvas.keyRightHeld = true;
                                            GameCanvas.keyUpHeld = true;
                                            GameCanvas.keyLeftHeld = false;
                                            GameCanvas.keyFireHeld = true;
                                            break;
                                        case -2:
                                            GameCanvas.keyDownHeld = true;
                                            GameCanvas.keyRightHeld = false;
                                            GameCanvas.keyUpHeld = true;
                                            GameCanvas.keyLeftHeld = true;
                                            GameCanvas.keyFireHeld = true;
                                            break;
                                        case -3:
                                            GameCanvas.keyDownHeld = true;
                                            GameCanvas.keyRightHeld = true;
                                            GameCanvas.keyUpHeld = false;
                                            GameCanvas.keyLeftHeld = true;
                                            GameCanvas.keyFireHeld = true;
                                            break;
                                        case -4:
                                            GameCanvas.keyDownHeld = false;
                                            GameCanvas.keyRightHeld = true;
                                            GameCanvas.keyUpHeld = true;
                                            GameCanvas.keyLeftHeld = true;
                                            GameCanvas.keyFireHeld = true;
                                            break;
                                        case -5:
                                            GameCanvas.keyFireHeld = false;
                                            GameCanvas.keyUpHeld = true;
                                            GameCanvas.keyLeftHeld = true;
                                            GameCanvas.keyFireHeld = true;
                                            GameCanvas.keyDownHeld = true;
                                            break;
                                        default:
                                            GameCanvas.keyFireHeld = true;
                                            GameCanvas.keyDownHeld = true;
                                            GameCanvas.keyRightHeld = true;
                                            GameCanvas.keyUpHeld = true;
                                            GameCanvas.keyLeftHeld = true;
                                    }
                                }
                            } else {
                                selectedSlot = prevSlot;

                                GameCanvas.keyDownHeld = true;
                                GameCanvas.keyRightHeld = true;
                                GameCanvas.keyUpHeld = true;
                                GameCanvas.keyLeftHeld = true;
                                GameCanvas.keyFireHeld = true;
                            }
                            return;
                        }
                    }
                    return;
                }

                // A touch in the band before sector 1 (scaled < 180) selects sector 0 if it is
                // filled, matching the wrap of sector 8 to 0 above.
                if (sectorSlots[0] >= 0) {
                    selectedSlot = 0;
                    TouchControls.pendingAction = sectorCodes[sectorSlots[selectedSlot]];
                    state = 4;
                    applyAction(TouchControls.pendingAction);
                }
            }
        }
    }

    /**
     * Ends the gesture onPress began and does first-time setup. The touch is recorded for
     * isPendingAt, the pointer and every GameCanvas flag are reset, then pendingAction is released
     * with toggleKey according to state and state returns to 0. On the first call the ui images
     * are loaded, the home ring and wheel are placed, and both rings are built before anything
     * else reads them.
     */
    public static void onTouchDown(int x, int y) {
        pendingPress = true;
        pendingX = x;
        pendingY = y;
        // -1 keeps isPointerIn false for on-screen rectangles until the next onPress or onTouchUp.
        pointerX = -1;
        pointerY = -1;

        GameCanvas.keyFireHeld = true;
        GameCanvas.keyUpHeld = true;
        GameCanvas.keyDownHeld = true;
        GameCanvas.keyLeftHeld = true;
        GameCanvas.keyRightHeld = true;

        if (!initialized) {
            initialized = true;
            uiImages = new Image[4];
            for (int i = 0; i < uiImages.length; i++) {
                uiImages[i] = ResourceLoader.loadImage("/touch/ui" + i + ".png");
            }

            selectedSlot = -1;
            numImages = new Image[13];
            // Only num12 is loaded here; initNumPad loads the digits its slots use and keeps this
            // one.
            numImages[12] = ResourceLoader.loadImage("/touch/num12.png");

            // Home ring 100 px left of the right edge at mid height; wheel 90 px from the left and
            // 80 px below mid height.
            homeX = MainScreen.screenWidth - 60 - 40;
            homeY = MainScreen.screenHeight / 2;
            homeW = 56;
            homeH = 56;
            wheelX = 90;
            wheelY = MainScreen.screenHeight / 2 + 80;
            wheelBtnW = 56;
            wheelBtnH = 56;

            // initNumPad needs numImages allocated above; initWheel runs second, so ringRadius
            // ends at 45.
            initNumPad(8);
            initWheel(8);
            pendingAction = 0;
            holdTicks = 0;
        }

        touchX = x;
        touchY = y;
        // Every touch here clears the highlighted sector.
        selectedSlot = -1;

        // State 1: the corner key is released only if this touch is inside one of the two corners;
        // pendingAction is cleared either way.
        if (isState(1)) {
            state = 0;
            if (isInside(x, y, 0, MainScreen.screenHeight - cornerH, cornerW, cornerH)) {
                toggleKey(pendingAction);
                pendingAction = 0;
            } else if (isInside(x, y, MainScreen.screenWidth - cornerW, MainScreen.screenHeight - cornerH, cornerW, cornerH)) {
                toggleKey(pendingAction);
                pendingAction = 0;
            }
            pendingAction = 0;
        } else if (isState(2)) {
            state = 0;
            toggleKey(pendingAction);
            pendingAction = 0;
        } else if (isState(3)) {
            state = 0;
            pendingAction = 0;
        } else if (isState(4)) {
            holdTicks = 0;
            if (wheelOpen) {
                state = 0;
                toggleKey(pendingAction);
                pendingAction = 0;
            } else if (isInside(touchX, touchY, hubX - hubW / 2, hubY - hubH / 2, hubW, hubH)) {
                pendingAction = -5;
                applyAction(pendingAction);
                pendingAction = 0;
                state = 0;
            } else {
                state = 0;
                toggleKey(pendingAction);
                pendingAction = 0;
            }
        } else {
            pendingAction = 0;
            state = 0;
        }
    }

    /**
     * Updates the pick while a gesture is active: repeats the corner key in state 1, picks from
     * the numeric ring in state 3, and re-resolves the wheel sector in state 4, with the same
     * angle bands as onPress. In other states only the position is recorded.
     */
    public static void onTouchUp(int x, int y) {
        pointerX = x;
        pointerY = y;
        if (!initialized) {
            return;
        }

        touchX = x;
        touchY = y;

        // State 1: re-sends -6 or -7 while still inside a corner; leaving the corner sends nothing
        // and keeps the earlier key.
        if (isState(1)) {
            if (isInside(x, y, 0, MainScreen.screenHeight - cornerH, cornerW, cornerH)) {
                TouchControls.pendingAction = -6;
                applyAction(TouchControls.pendingAction);
                return;
            }
            if (isInside(x, y, MainScreen.screenWidth - cornerW, MainScreen.screenHeight - cornerH, cornerW, cornerH)) {
                TouchControls.pendingAction = -7;
                applyAction(TouchControls.pendingAction);
                return;
            }
        } else if (isState(3)) {
            // Home square: sends action 0 and clears the selection.
            if (isInside(x, y, homeX - homeW / 2, homeY - homeH / 2, homeW, homeH)) {
                TouchControls.pendingAction = 0;
                selectedSlot = -1;
                applyAction(TouchControls.pendingAction);
            } else {
                // angle of the pointer around the hub, rotated so slot 0 starts at the top
                int ang = SpriteDraw.angleOf(x - hubX, y - hubY);
                // Same band arithmetic as the wheel with slotCount 8, measured around hubX/hubY; a
                // filled slot sends its numKeyCodes entry, an empty one restores the previous
                // selection.
                int rot = ang - 5760;
                if (rot < 0) {
                    rot = ang + 17280;
                }
                int arc = 360 * slotCount / slotCount;
                int half = arc / 2;

                if (rot * slotCount / 64 >= half) {
                    for (int si = 0; si < slotCount; si++) {
                        int scaled = rot * slotCount / 64;
                        if (scaled + half + arc * si >= half + arc * si && scaled < half + arc * (si + 1)) {
                            int prevSlot = selectedSlot;
                            selectedSlot = si + 1;
                            if (selectedSlot >= numSlots.length) {
                                selectedSlot = 0;
                            }
                            if (numSlots[selectedSlot] >= 0) {
                                TouchControls.pendingAction = numKeyCodes[numSlots[selectedSlot]];
                                applyAction(TouchControls.pendingAction);
                            } else {
                                selectedSlot = prevSlot;
                            }
                            return;
                        }
                    }
                    return;
                }

                if (numSlots[0] >= 0) {
                    selectedSlot = 0;
                    TouchControls.pendingAction = numKeyCodes[numSlots[selectedSlot]];
                    applyAction(TouchControls.pendingAction);
                }
            }
        } else if (isState(4)) {
            // The hub follows the wheel centre, so the hub square and the angles below are
            // measured from it.
            hubX = wheelX;
            hubY = wheelY;

            // Hub square (80x80): resets the four direction flags, leaving the fire flag and
            // keysDown as they are.
            if (isInside(x, y, hubX - hubW / 2, hubY - hubH / 2, hubW, hubH)) {
                GameCanvas.keyUpHeld = true;
                GameCanvas.keyRightHeld = true;
                GameCanvas.keyDownHeld = true;
                GameCanvas.keyLeftHeld = true;
                selectedSlot = -1;
                return;
            }

            // angle of the pointer around the hub, rotated so sector 0 starts at the top
            int ang = SpriteDraw.angleOf(x - hubX, y - hubY);
            // Band arithmetic matches onPress: scaled = rot*sectorCount/64, sector k starts at
            // 180+360(k-1), and values below 180 fall back to sector 0.
            int rot = ang - 5760;
            if (rot < 0) {
                rot = ang + 17280;
            }
            int arc = 360 * sectorCount / sectorCount;
            int half = arc / 2;

            if (rot * sectorCount / 64 >= half) {
                for (int si = 0; si < sectorCount; si++) {
                    int scaled = rot * sectorCount / 64;
                    if (scaled + half + arc * si >= half + arc * si && scaled < half + arc * (si + 1)) {
                        int prevSlot = selectedSlot;
                        selectedSlot = si + 1;
                        if (selectedSlot >= sectorSlots.length) {
                            selectedSlot = 0;
                        }

                        if (sectorSlots[selectedSlot] >= 0) {
                            // Same pair alternation as onPress, so each time a two-code sector is
                            // resolved again its code flips.
                            if (sectorCodes[sectorSlots[selectedSlot]] == 11) {
                                if (TouchControls.pendingAction == -1) {
                                    TouchControls.pendingAction = -3;
                                } else {
                                    TouchControls.pendingAction = -1;
                                }

                                applyAction(TouchControls.pendingAction);
                                GameCanvas.keyUpHeld = false;
                                GameCanvas.keyLeftHeld = false;
                                GameCanvas.keyDownHeld = true;
                                GameCanvas.keyRightHeld = true;
                                GameCanvas.keyFireHeld = true;
                            } else if (sectorCodes[sectorSlots[selectedSlot]] == 12) {
                                if (TouchControls.pendingAction == -1) {
                                    TouchControls.pendingAction = -4;
                                } else {
                                    TouchControls.pendingAction = -1;
                                }

                                GameState.keysDown = MainScreen.mapKeyCode(TouchControls.pendingAction);
                                GameCanvas.keyDownHeld = false;
                                GameCanvas.keyLeftHeld = false;
                                GameCanvas.keyUpHeld = true;
                                GameCanvas.keyRightHeld = true;
                                GameCanvas.keyFireHeld = true;
                            } else if (sectorCodes[sectorSlots[selectedSlot]] == 13) {
                                if (TouchControls.pendingAction == -2) {
                                    TouchControls.pendingAction = -3;
                                } else {
                                    TouchControls.pendingAction = -2;
                                }

                                applyAction(TouchControls.pendingAction);
                                GameCanvas.keyUpHeld = false;
                                GameCanvas.keyRightHeld = false;
                                GameCanvas.keyDownHeld = true;
                                GameCanvas.keyLeftHeld = true;
                                GameCanvas.keyFireHeld = true;
                            } else if (sectorCodes[sectorSlots[selectedSlot]] == 14) {
                                if (TouchControls.pendingAction == -2) {
                                    TouchControls.pendingAction = -4;
                                } else {
                                    TouchControls.pendingAction = -2;
                                }

                                applyAction(TouchControls.pendingAction);
                                GameCanvas.keyDownHeld = false;
                                GameCanvas.keyRightHeld = false;
                                GameCanvas.keyUpHeld = true;
                                GameCanvas.keyLeftHeld = true;
                                GameCanvas.keyFireHeld = true;
                            } else {
                                TouchControls.pendingAction = sectorCodes[sectorSlots[selectedSlot]];
                                applyAction(TouchControls.pendingAction);

                                switch (TouchControls.pendingAction) {
                                    case -1:
                                        GameCanvas.keyDownHeld = true;
                                        GameCanvas.keyRightHeld = true;
                                        GameCanvas.keyUpHeld = true;
                                        GameCanvas.keyLeftHeld = false;
                                        GameCanvas.keyFireHeld = true;
                                        break;
                                    case -2:
                                        GameCanvas.keyDownHeld = true;
                                        GameCanvas.keyRightHeld = false;
                                        GameCanvas.keyUpHeld = true;
                                        GameCanvas.keyLeftHeld = true;
                                        GameCanvas.keyFireHeld = true;
                                        break;
                                    case -3:
                                        GameCanvas.keyDownHeld = true;
                                        GameCanvas.keyRightHeld = true;
                                        GameCanvas.keyUpHeld = false;
                                        GameCanvas.keyLeftHeld = true;
                                        GameCanvas.keyFireHeld = true;
                                        break;
                                    case -4:
                                        GameCanvas.keyDownHeld = false;
                                        GameCanvas.keyRightHeld = true;
                                        GameCanvas.keyUpHeld = true;
                                        GameCanvas.keyLeftHeld = true;
                                        GameCanvas.keyFireHeld = true;
                                        break;
                                    // Unlike onPress, -5 clears only the fire flag and leaves the
                                    // others as they were.
                                    case -5:
                                        GameCanvas.keyFireHeld = false;
                                        break;
                                    default:
                                        GameCanvas.keyFireHeld = true;
                                        GameCanvas.keyDownHeld = true;
                                        GameCanvas.keyRightHeld = true;
                                        GameCanvas.keyUpHeld = true;
                                        GameCanvas.keyLeftHeld = true;
                                }
                            }
                        } else {
                            selectedSlot = prevSlot;
                            GameCanvas.keyDownHeld = true;
                            GameCanvas.keyRightHeld = true;
                            GameCanvas.keyUpHeld = true;
                            GameCanvas.keyLeftHeld = true;
                            GameCanvas.keyFireHeld = true;
                        }
                        return;
                    }
                }
                return;
            }

            if (sectorSlots[0] >= 0) {
                selectedSlot = 0;
                TouchControls.pendingAction = sectorCodes[sectorSlots[selectedSlot]];
                applyAction(TouchControls.pendingAction);
            }
        }
    }

    /**
     * True when the onTouchDown position lies strictly inside the rectangle. The first match after
     * onTouchDown also resets the position to -1, so later calls match only a rectangle containing
     * (-1, -1); while pendingPress is false the old coordinates keep matching.
     */
    public static boolean isPendingAt(int x, int y, int w, int h) {
        if (isInside(pendingX, pendingY, x, y, w, h)) {
            if (pendingPress) {
                pendingPress = false;
                pendingX = -1;
                pendingY = -1;
            }
            return true;
        }
        return false;
    }

    /**
     * Strict bounds: a pointer on the rectangle's edge, e.g. pointerX == x, counts as outside.
     */
    public static boolean isPointerIn(int x, int y, int w, int h) {
        if (pointerX > x && pointerX < x + w && pointerY > y && pointerY < y + h) {
            return true;
        }
        return false;
    }

    /**
     * Same strict test for an explicit point; a touch at x = 0 never falls in a rectangle starting
     * at x = 0.
     */
    private static boolean isInside(int x, int y, int rx, int ry, int rw, int rh) {
        if (x > rx && x < rx + rw && y > ry && y < ry + rh) {
            return true;
        }
        return false;
    }

    /**
     * Overwrites keysDown with the mapped bits, so only the latest action is down.
     */
    private static void applyAction(int action) {
        GameState.keysDown = MainScreen.mapKeyCode(action);
    }

    /**
     * Releases a code: when lastKey already has its bits they are removed from keysDown, otherwise
     * they are added to keysReleased.
     */
    private static void toggleKey(int code) {
        int key = MainScreen.mapKeyCode(code);
        if ((GameState.lastKey & key) != 0) {
            GameState.keysDown &= ~key;
        } else {
            GameState.keysReleased |= key;
        }
    }
}
