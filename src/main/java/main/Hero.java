/*
 * Runs the player sprite each tick as a state machine keyed by type (0 for the full combat set, 66
 * for a walking-only set) and by state number. update() first skips the tick while menus or
 * dialogs are up. It then either plays scripted movement from GameState.scriptLines or, outside
 * scripts, regenerates SP, lets task, NPC and shop checks claim the tick, and maps key input to
 * state changes. handleSkillKeys() turns skill keys into cast states after skill-state and SP
 * checks. moveStep() integrates velocity and vertical lift and moves in tile-sized sub-steps
 * against collision. setFacing() keeps velocity signs and collision boxes in step with flags[0].
 */
package main;

import unnamed.PlayerStats;
import unnamed.GameContext;
import unnamed.ScreenTransition;
import unnamed.ShopMenu;
import unnamed.TileMap;

/**
 * Transitions go through setTypeAndState, changeState and setAnim inherited from Sprite, and most
 * cast states wait for isFinished() before moving on, so a state handler usually runs for many
 * ticks before it acts.
 */
public final class Hero extends Sprite {

    /**
     * Counts ticks spent in the stance states 27 and 29 to 32. It is static, so every Hero
     * instance shares it. When it passes 50 it is zeroed and the stance ends, which happens on the
     * 51st counted tick.
     */
    private static int idleTicks = 0;
    /**
     * Wall-clock time of the last SP regeneration. update() restores SP when more than 3500 ms
     * have passed since this time.
     */
    private long lastTimerMillis = 0L;
    /**
     * Static and package-visible. In this class only state 9 writes it, setting it to false when
     * the death animation ends while GameState.needsRedraw is true.
     */
    static boolean keepGoing = true;
    /**
     * One-shot guard for the spell spawn in state 24. The tail of the type-0 state switch clears
     * it in any state other than 24.
     */
    private boolean spellLatched = false;
    /**
     * When true, attack and skill inputs check the PlayerStats skill state and SP and show red
     * messages on refusal, and cast states 21, 22 and 23 spawn their effects. When false, most
     * skill keys enter their cast state with no check at all, and those three effects are not
     * spawned.
     */
    public boolean autoCast = true;
    /**
     * Timestamps of the newest and the previous isDoubleTap() call. The gap between them decides
     * whether a repeat counts as a double tap.
     */
    private long prevCheckTime = 0L;
    private long lastCheckTime = 0L;
    /**
     * Snapshot of GameState.pendingAction and GameState.lastKey from the last call that was not a
     * double tap. isDoubleTap() compares the live values against it.
     */
    private int cachedPendingAction;
    private int cachedLastKey;
    // Attack pressed again during the current attack animation (combo buffer).
    private boolean actionHeld = false;
    // Attack mode of the skill being cast (-1 none).
    int attackMode = -1;

    {
        // Seeds the snapshot from the input state at construction. The first isDoubleTap() call
        // therefore compares against what was pending then, not against the default 0.
        cachedPendingAction = GameState.pendingAction;
        cachedLastKey = GameState.lastKey;
    }

    /**
     * Returns false when the tick is skipped: sprite flag 3 cleared, frame -1, game menu open,
     * dialog active, or a task, NPC offer or shop took the tick. Otherwise it returns true,
     * including scripted ticks and ticks where the hero is stunned or listed in SpriteManager.
     */
    final boolean update() {
        if (!flags[3])
            return false;
        if (frame == -1)
            return false;
        if (MainScreen.gameMenuOpen)
            return false;
        if (GameState.dialogActive)
            return false;
        // cooldown counts down once per processed tick and stops at 0. It is decremented even on
        // ticks that then run a script.
        if (cooldown > 0) {
            cooldown--;
        }
        // In scripted mode the hero follows GameState.scriptLines[scriptIndex], whose column 0
        // holds the command. Reaching the goal writes 99 into column 7 and sets scriptIndex to -1.
        // Unless scriptWaiting is set, the tick ends after this block and player control below is
        // skipped.
        if (isInGameMode()) {
            if (!scriptWaiting) {
                velX += deltaX;
                velY += deltaY;
            }
            if (scriptIndex < 0) {
                if (!scriptWaiting)
                    return true;
            } else if (GameState.scriptLines[scriptIndex][0] == 6) {
                // Command 6 keeps moving with the current velocity until the running animation
                // reports finished.
                moveStep(false);
                if (isFinished()) {
                    GameState.scriptLines[scriptIndex][7] = 99;
                    scriptIndex = -1;
                }
            } else if (GameState.scriptLines[scriptIndex][0] == 7) {
                moveStep(false);
                // Command 7 stops once xPos lies within one tick's speed of targetX. targetX is
                // shifted left by 8 into the 8-bit fixed-point scale of xPos. Example: targetX 50
                // and velX 300 give the window 12500 to 13100. A state from 4 to 7 is then lowered
                // by 4, so 5 becomes 1.
                if (xPos >= (targetX << 8) - Math.abs(velX) && xPos <= (targetX << 8) + Math.abs(velX)) {
                    if (state >= 4 && state <= 7)
                        changeState(state - 4, true);
                    GameState.scriptLines[scriptIndex][7] = 99;
                    scriptIndex = -1;
                }
            } else if (GameState.scriptLines[scriptIndex][0] == 8) {
                moveStep(false);
                // Command 8 is the vertical twin of command 7, using getY(), targetY and velY for
                // the window.
                if (getY() >= (targetY << 8) - Math.abs(velY) && getY() <= (targetY << 8) + Math.abs(velY)) {
                    if (state >= 4 && state <= 7)
                        changeState(state - 4, true);
                    GameState.scriptLines[scriptIndex][7] = 99;
                    scriptIndex = -1;
                }
            } else if (GameState.scriptLines[scriptIndex][0] == 33) {
                // Command 33 applies one entry of a default-table row to an actor each time the
                // animation finishes. Column 3 picks the row and ScriptController.scriptStep picks
                // the entry. When scriptStep runs past the row's end, it wraps to 0 and the
                // command completes.
                if (isFinished()) {
                    int actorId;
                    // Column 1 encodes the actor. A multiple of 10 gives the id column/10
                    // directly; otherwise column/10 is offset by countN + flagM. Example: 30 gives
                    // 3, and 31 with countN 4 and flagM 1 gives 3 + 5 = 8.
                    if (GameState.scriptLines[scriptIndex][1] % 10 == 0)
                        actorId = GameState.scriptLines[scriptIndex][1] / 10;
                    else
                        actorId = GameState.scriptLines[scriptIndex][1] / 10 + ScriptController.countN
                                + ScriptController.flagM;
                    ScriptController.setActorState(
                            (short) actorId,
                            ScriptController.getDefaultTable()[GameState.scriptLines[scriptIndex][3]][ScriptController.scriptStep], true,
                            GameState.scriptLines[scriptIndex][4],
                            scriptIndex);
                    ScriptController.scriptStep++;
                    if (ScriptController.scriptStep >= ScriptController.getDefaultTable()[GameState.scriptLines[scriptIndex][3]].length) {
                        ScriptController.scriptStep = 0;
                        GameState.scriptLines[scriptIndex][7] = 99;
                        scriptIndex = -1;
                    }
                }
            }
            if (!scriptWaiting)
                return true;
        }
        updateTypeChange();
        // Skill cooldowns tick here on every non-scripted tick, before the stunned and
        // SpriteManager check. They keep running while the hero cannot act.
        PlayerStats.tickSkillCooldowns();
        // SP regenerates every 3500 ms of wall time, independent of the frame rate. Job 0 gains 1%
        // of max SP, jobs 1 and 2 gain 2%, and any other job gains none. With max SP 250, job 0
        // gains 250/100 = 2 and job 1 gains 500/100 = 5. Integer division means a max below 100,
        // or below 50 for the 2% jobs, gains nothing.
        if (System.currentTimeMillis() - lastTimerMillis > 3500L) {
            lastTimerMillis = System.currentTimeMillis();
            switch (MainScreen.selectedJob) {
                case 0:
                    PlayerStats.restoreSp(0, PlayerStats.getMaxSp(0) / 100);
                    break;

                case 1:
                    PlayerStats.restoreSp(0, (PlayerStats.getMaxSp(0) << 1) / 100);
                    break;

                case 2:
                    PlayerStats.restoreSp(0, (PlayerStats.getMaxSp(0) << 1) / 100);
                    break;

                default:
                    break;
            }
        }
        // Player control runs only while the hero's spriteIndex is absent from SpriteManager and
        // it is not stunned. Otherwise the tick falls through to the end and returns true with no
        // input read.
        if (!SpriteManager.containsId(spriteIndex) && !stunned) {
            moveStep(false);
            MainScreen.showComboHint(-1, -1);
            // Task steps, NPC offers and shops get first claim on the tick, in that order. The
            // first one that returns true ends update() with false before any state logic runs.
            if (GameContext.advanceTaskSteps())
                return false;
            if (GameContext.tryOpenNpcOffer())
                return false;
            if (ShopMenu.tryOpen())
                return false;
            typeSwitch:
            switch (type) {
                default:
                    break;

                case 0:
                    // moveStep clamps vertSpeed to at most 0, so a negative value means the hero
                    // is lifted. Unless it is already in the lift or fall states 34, 35 or 38,
                    // that forces fall state 38, with fallSpeed 25 and gravity 5 pulling vertSpeed
                    // back up to 0.
                    if (state != 38 && state != 34 && state != 35 && getVertSpeed() < 0) {
                        setTypeAndState(0, 38);
                        fallSpeed = 25;
                        gravity = 5;
                    }
                    switch (state) {
                        case 0:
                        case 10:
                            // Once checkTimer(5000) reports true, the timer is restarted with
                            // checkTimer(0) and state 10 is entered. Otherwise skill keys, then
                            // the action key, then the four directions are tried, each only if the
                            // earlier ones did nothing.
                            if (checkTimer(5000)) {
                                checkTimer(0);
                                setTypeAndState(0, 10);
                            } else if (!handleSkillKeys())
                                if (MainScreen.isActionPressed(true)) {
                                    setTypeAndState(0, 15);
                                    actionHeld = false;
                                } else {
                                    // Each test passes when the pressed query is true, or when the
                                    // matching keyXHeld flag is false and the hero is not already
                                    // in that direction's state. The checks run left, right, up,
                                    // down, so when several pass, the last one sets the state.
                                    if (MainScreen.isLeftKeyPressed(false) || !GameCanvas.keyLeftHeld
                                            && state != 2)
                                        chooseMoveState(0);
                                    if (MainScreen.isRightKeyPressed(false) || !GameCanvas.keyRightHeld
                                            && state != 3)
                                        chooseMoveState(1);
                                    if (MainScreen.isUpKeyPressed(false) || !GameCanvas.keyUpHeld
                                            && state != 1)
                                        chooseMoveState(2);
                                    if (MainScreen.isDownKeyPressed(false) || !GameCanvas.keyDownHeld
                                            && state != 1)
                                        chooseMoveState(3);
                                }
                            break;

                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            // handleSkillKeys can change the state and still return false (the #
                            // key path). Keeping prevState makes the direction switch below act on
                            // the state this tick started in.
                            int prevState = state;
                            if (!handleSkillKeys())
                                if (MainScreen.isActionPressed(true)) {
                                    // With autoCast, the attack uses skill slot 6. In slot state 1
                                    // it pays the SP cost, restores cooldown 6 and enters 14. A
                                    // failed payment or slot state 2 shows a red message and falls
                                    // back to plain attack 15. Any other slot state adds a tooltip
                                    // and leaves the state unchanged. Without autoCast, 14 is
                                    // entered with no check.
                                    if (autoCast) {
                                        int skillState;
                                        if ((skillState = PlayerStats.getSkillState(6)) == 1) {
                                            if (!PlayerStats.trySpendSp(0, PlayerStats.getSkillCost(6))) {
                                                MainScreen.addFloatingText("\u9b54\u529b\u4e0d\u8db3", 0xff0000);
                                                setTypeAndState(0, 15);
                                            } else {
                                                PlayerStats.restoreCooldown(6);
                                                setTypeAndState(0, 14);
                                            }
                                        } else if (skillState == 2) {
                                            MainScreen.addFloatingText("\u6280\u80fd\u51b7\u5374\u4e2d", 0xff0000);
                                            setTypeAndState(0, 15);
                                        } else {
                                            MainScreen.addFloatingText("\u6280\u80fd\u672a\u5f00\u542f", 0xff0000);
                                            MainScreen.addTooltipEntry("\u53f3\u8f6f\u952e\u7cfb\u7edf\u4e2d\u6280\u80fd\u680f\u53ef\u4ee5\u5f00\u542f\u6280\u80fd", 0, 10);
                                        }
                                    } else {
                                        setTypeAndState(0, 14);
                                    }
                                } else {
                                    // Walking states: 1 is vertical (flags[0] picks up or down), 2
                                    // and 3 are left and right, and 4 and 5 combine vertical with
                                    // left or right. A keyXHeld flag that is true while its
                                    // pressed query is false moves the hero back toward idle.
                                    switch (prevState) {
                                        case 1:
                                            if (MainScreen.isLeftKeyPressed(false))
                                                setTypeAndState(0, 4);
                                            else if (MainScreen.isRightKeyPressed(false))
                                                setTypeAndState(0, 5);
                                            else if (flags[0] && !MainScreen.isUpKeyPressed(false) && GameCanvas.keyUpHeld)
                                                resetToIdle();
                                            else if (!flags[0] && !MainScreen.isDownKeyPressed(false) && GameCanvas.keyDownHeld)
                                                resetToIdle();
                                            break;

                                        case 2:
                                            if (MainScreen.isUpKeyPressed(false)) {
                                                setFacing(true);
                                                setTypeAndState(0, 4);
                                            } else if (MainScreen.isDownKeyPressed(false)) {
                                                setFacing(false);
                                                setTypeAndState(0, 4);
                                            } else if (!MainScreen.isLeftKeyPressed(false) && GameCanvas.keyLeftHeld)
                                                resetToIdle();
                                            break;

                                        case 3:
                                            if (MainScreen.isUpKeyPressed(false)) {
                                                setFacing(true);
                                                setTypeAndState(0, 5);
                                            } else if (MainScreen.isDownKeyPressed(false)) {
                                                setFacing(false);
                                                setTypeAndState(0, 5);
                                            } else if (!MainScreen.isRightKeyPressed(false) && GameCanvas.keyRightHeld)
                                                resetToIdle();
                                            break;

                                        // State 4 splits on the flags. When the vertical test
                                        // fails, it becomes left state 2, or idle if keyLeftHeld
                                        // is true. keyLeftHeld alone turns it into vertical state
                                        // 1. Several setTypeAndState calls can run in one pass,
                                        // and the last one stands.
                                        case 4:
                                            if (flags[0] && !MainScreen.isUpKeyPressed(false) && GameCanvas.keyUpHeld) {
                                                if (!GameCanvas.keyLeftHeld)
                                                    setTypeAndState(0, 2);
                                                else
                                                    resetToIdle();
                                                break;
                                            }
                                            if (GameCanvas.keyLeftHeld)
                                                if (flags[0] && !MainScreen.isUpKeyPressed(false) && GameCanvas.keyUpHeld)
                                                    resetToIdle();
                                                else
                                                    setTypeAndState(0, 1);
                                            if (flags[0] || MainScreen.isDownKeyPressed(false) || !GameCanvas.keyDownHeld) {
                                                if (GameCanvas.keyLeftHeld)
                                                    if (flags[0] && !MainScreen.isDownKeyPressed(false) && GameCanvas.keyDownHeld)
                                                        resetToIdle();
                                                    else
                                                        setTypeAndState(0, 1);
                                                break;
                                            }
                                            if (!GameCanvas.keyLeftHeld)
                                                setTypeAndState(0, 2);
                                            else
                                                resetToIdle();
                                            break;

                                        // State 5 mirrors state 4, using the right-hand flag and
                                        // right state 3.
                                        case 5:
                                            if (flags[0] && !MainScreen.isUpKeyPressed(false) && GameCanvas.keyUpHeld) {
                                                if (!GameCanvas.keyRightHeld)
                                                    setTypeAndState(0, 3);
                                                else
                                                    resetToIdle();
                                                break;
                                            }
                                            if (GameCanvas.keyRightHeld)
                                                if (flags[0] && !MainScreen.isUpKeyPressed(false) && GameCanvas.keyUpHeld)
                                                    resetToIdle();
                                                else
                                                    setTypeAndState(0, 1);
                                            if (flags[0] || MainScreen.isDownKeyPressed(false) || !GameCanvas.keyDownHeld) {
                                                if (GameCanvas.keyRightHeld)
                                                    if (flags[0] && !MainScreen.isDownKeyPressed(false) && GameCanvas.keyDownHeld)
                                                        resetToIdle();
                                                    else
                                                        setTypeAndState(0, 1);
                                                break;
                                            }
                                            if (!GameCanvas.keyRightHeld)
                                                setTypeAndState(0, 3);
                                            else
                                                resetToIdle();
                                            break;
                                    }
                                }
                            break;

                        // States 6 and 7 end with an HP check: at 0 or below they go straight to
                        // death state 9 instead of idle or state 8. On a tick where a skill key is
                        // handled, the finished check is skipped.
                        case 6:
                            if (!handleSkillKeys() && isFinished()) {
                                resetToIdle();
                                if (PlayerStats.getHp(0) <= 0)
                                    setTypeAndState(0, 9);
                            }
                            break;

                        // State 7 leads into state 8 rather than idle; state 8 then returns to
                        // idle when its own animation ends.
                        case 7:
                            if (!handleSkillKeys() && isFinished()) {
                                setTypeAndState(0, 8);
                                if (PlayerStats.getHp(0) <= 0)
                                    setTypeAndState(0, 9);
                            }
                            break;

                        case 8:
                            if (!handleSkillKeys() && isFinished())
                                resetToIdle();
                            break;

                        // Death state: once the animation ends, either keepGoing is cleared (when
                        // GameState.needsRedraw is set) or the main menu is entered. No skill keys
                        // are read here.
                        case 9:
                            if (isFinished()) {
                                if (GameState.needsRedraw)
                                    keepGoing = false;
                                else
                                    MainScreen.enterMainMenu();
                            }
                            break;

                        // State 11, reached through key 0, holds attackMode 0 for its whole
                        // animation. It then moves to 12 with setShake(4, 4).
                        case 11:
                            attackMode = 0;
                            if (isFinished()) {
                                changeState(12, true);
                                DialogRenderer.setShake(4, 4);
                            }
                            break;

                        // State 12 clears attackMode back to -1 only when it finishes. Until then
                        // the value 0 set by state 11 stays in place.
                        case 12:
                            if (isFinished()) {
                                resetToIdle();
                                attackMode = -1;
                            }
                            break;

                        // State 14 is the skill-backed attack from the walking states. When
                        // finished, it applies setShake(6, 6) and joins the combo at its last
                        // link, 20.
                        case 14:
                            if (isFinished()) {
                                if (MainScreen.isActionPressed(false))
                                    actionHeld = true;
                                if (isFinished()) {
                                    DialogRenderer.setShake(6, 6);
                                    setTypeAndState(0, 20);
                                }
                                actionHeld = false;
                            }
                            break;

                        // States 15 to 20 form the combo 15, 16, 17, 18, 19, 20, then back to 15.
                        // During 15 to 18 and 20, an action press is buffered in actionHeld. An up
                        // press while facing down, or a down press while facing up, switches to
                        // state 26. At each finished animation, actionHeld, keyFireHeld and
                        // SaveManager.menuFlag pick the next link, then actionHeld and menuFlag
                        // are cleared.
                        case 15:
                            if (!handleSkillKeys()) {
                                if (MainScreen.isActionPressed(false))
                                    actionHeld = true;
                                else if (MainScreen.isUpKeyPressed(true) && !flags[0]) {
                                    changeState(26, true);
                                    // Leaving through the label skips the spellLatched reset at
                                    // the end of the type-0 branch; the HP check still runs.
                                    break typeSwitch;
                                } else if (MainScreen.isDownKeyPressed(true) && flags[0]) {
                                    changeState(26, true);
                                }
                                if (isFinished()) {
                                    // With keyFireHeld false, the next link is 16, except that
                                    // with autoCast set and menuFlag clear the hero restarts 15.
                                    // With keyFireHeld true: a buffered press with menuFlag set
                                    // continues to 16, a buffered press without it restarts 15,
                                    // and no press returns to idle.
                                    if (!GameCanvas.keyFireHeld) {
                                        if (!autoCast)
                                            setTypeAndState(0, 16);
                                        else if (!SaveManager.menuFlag)
                                            setTypeAndState(0, 15);
                                        else
                                            setTypeAndState(0, 16);
                                    } else if (!actionHeld || !SaveManager.menuFlag) {
                                        if (actionHeld)
                                            setTypeAndState(0, 15);
                                        else
                                            resetToIdle();
                                    } else {
                                        setTypeAndState(0, 16);
                                    }
                                    actionHeld = false;
                                    SaveManager.menuFlag = false;
                                }
                            }
                            break;

                        case 16:
                            if (!handleSkillKeys()) {
                                if (MainScreen.isActionPressed(false))
                                    actionHeld = true;
                                else if (MainScreen.isUpKeyPressed(true) && !flags[0]) {
                                    changeState(26, true);
                                    break typeSwitch;
                                } else if (MainScreen.isDownKeyPressed(true) && flags[0]) {
                                    changeState(26, true);
                                }
                                if (isFinished()) {
                                    // With keyFireHeld set and nothing buffered, the combo ends in
                                    // idle. Any other combination moves on to 17.
                                    if (GameCanvas.keyFireHeld && !actionHeld) {
                                        if (actionHeld)
                                            setTypeAndState(0, 15);
                                        else
                                            resetToIdle();
                                    } else {
                                        setTypeAndState(0, 17);
                                    }
                                    actionHeld = false;
                                    SaveManager.menuFlag = false;
                                }
                            }
                            break;

                        case 17:
                            if (!handleSkillKeys()) {
                                if (MainScreen.isActionPressed(false))
                                    actionHeld = true;
                                else if (MainScreen.isUpKeyPressed(true) && !flags[0]) {
                                    changeState(26, true);
                                    break typeSwitch;
                                } else if (MainScreen.isDownKeyPressed(true) && flags[0]) {
                                    changeState(26, true);
                                }
                                if (isFinished()) {
                                    // The final outcome rests on actionHeld. With nothing
                                    // buffered, the resetToIdle call runs last and the hero ends
                                    // in idle. A buffered press continues to 18.
                                    if (!GameCanvas.keyFireHeld)
                                        setTypeAndState(0, 18);
                                    if (!actionHeld) {
                                        if (actionHeld)
                                            setTypeAndState(0, 15);
                                        else
                                            resetToIdle();
                                    } else {
                                        setTypeAndState(0, 18);
                                    }
                                    actionHeld = false;
                                    SaveManager.menuFlag = false;
                                }
                            }
                            break;

                        case 18:
                            if (!handleSkillKeys()) {
                                if (MainScreen.isActionPressed(false))
                                    actionHeld = true;
                                else if (MainScreen.isUpKeyPressed(true) && !flags[0]) {
                                    changeState(26, true);
                                    break typeSwitch;
                                } else if (MainScreen.isDownKeyPressed(true) && flags[0]) {
                                    changeState(26, true);
                                }
                                if (isFinished()) {
                                    // As in state 17, actionHeld decides: nothing buffered ends in
                                    // idle, and a buffered press continues to 19.
                                    if (!GameCanvas.keyFireHeld)
                                        setTypeAndState(0, 19);
                                    if (!actionHeld) {
                                        if (actionHeld)
                                            setTypeAndState(0, 15);
                                        else
                                            resetToIdle();
                                    } else {
                                        setTypeAndState(0, 19);
                                    }
                                    actionHeld = false;
                                    SaveManager.menuFlag = false;
                                }
                            }
                            break;

                        // State 19 reads no input. When finished, it applies setShake(4, 4) and
                        // goes to 20.
                        case 19:
                            if (isFinished()) {
                                DialogRenderer.setShake(4, 4);
                                setTypeAndState(0, 20);
                            }
                            break;

                        case 20:
                            if (!handleSkillKeys()) {
                                if (MainScreen.isActionPressed(false))
                                    actionHeld = true;
                                else if (MainScreen.isUpKeyPressed(true) && !flags[0]) {
                                    changeState(26, true);
                                    break typeSwitch;
                                } else if (MainScreen.isDownKeyPressed(true) && flags[0]) {
                                    changeState(26, true);
                                }
                                // The combo wraps to 15 unless keyFireHeld is set with nothing
                                // buffered, which ends it in idle.
                                if (isFinished()) {
                                    if (!GameCanvas.keyFireHeld)
                                        setTypeAndState(0, 15);
                                    if (actionHeld && GameCanvas.keyFireHeld)
                                        setTypeAndState(0, 15);
                                    else if (!actionHeld && GameCanvas.keyFireHeld)
                                        resetToIdle();
                                    else
                                        setTypeAndState(0, 15);
                                    actionHeld = false;
                                    SaveManager.menuFlag = false;
                                }
                            }
                            break;

                        // State 21 is the key 7 cast. attackMode is 1 only around the effect spawn
                        // and returns to -1 before the tick ends. With autoCast, the new effect's
                        // id is removed from SpriteManager's pending set right after queueAll. The
                        // hero then returns to idle.
                        case 21:
                            if (isFinished()) {
                                attackMode = 1;
                                if (autoCast) {
                                    int effectId = spawnMinimal(spriteIndex, false, 21, 3, flags[0], 30, -20);
                                    SpriteManager.queueAll();
                                    SpriteManager.removePending(effectId);
                                }
                                resetToIdle();
                                attackMode = -1;
                            }
                            break;

                        // State 22 is the key 9 cast. When isLastFrame(2) is true, it spawns its
                        // effect (with autoCast) and starts ScreenTransition 1. Only on other
                        // ticks does a finished animation return to idle, and resetToIdle also
                        // resets that transition.
                        case 22:
                            if (isLastFrame(2)) {
                                if (autoCast) {
                                    int effectId = spawnMinimal(spriteIndex, true, 53, 0, flags[0], 0, -100);
                                    SpriteManager.queueAll();
                                    SpriteManager.removePending(effectId);
                                }
                                ScreenTransition.begin(1);
                            } else if (isFinished())
                                resetToIdle();
                            break;

                        case 23:
                            if (isFinished()) {
                                if (autoCast) {
                                    // The key 3 effect is placed at the centre of the view in
                                    // world coordinates: half the screen size plus the view's
                                    // top-left corner. A 240x320 screen with the view at (100, 40)
                                    // gives (220, 200).
                                    int effectId = spawnDirect(-1, 40, 0, false, MainScreen.screenWidth / 2 + GameState.viewLeft, MainScreen.screenHeight / 2 + GameState.viewTop);
                                    SpriteManager.queueAll();
                                    SpriteManager.removePending(effectId);
                                }
                                resetToIdle();
                            }
                            break;

                        // State 24, the key 1 cast, spawns its effect with attackMode 3 whether or
                        // not autoCast is set.
                        case 24:
                            if (isFinished()) {
                                if (!spellLatched) {
                                    attackMode = 3;
                                    spawnDirect(spriteIndex, 22, 0, flags[0], 40, 0);
                                    attackMode = -1;
                                    spellLatched = true;
                                }
                                spellLatched = false;
                                resetToIdle();
                            }
                            break;

                        // State 25, the left double-tap cast, starts a lift when finished. Each
                        // moveStep adds fallSpeed << 8 to vertSpeed, so the first step adds -4096.
                        // fallSpeed then rises by 1 per step, and the lift continues through
                        // states 34 and 35.
                        case 25:
                            if (isFinished()) {
                                setTypeAndState(0, 34);
                                fallSpeed = -16;
                                gravity = 1;
                            }
                            break;

                        // State 26 comes from a reversed vertical press during the combo, and
                        // another such press restarts it. When finished, it goes to 15 if a press
                        // is buffered and to idle if not.
                        case 26:
                            if (MainScreen.isActionPressed(false))
                                actionHeld = true;
                            else if (MainScreen.isUpKeyPressed(true) && !flags[0]) {
                                changeState(26, true);
                                break typeSwitch;
                            } else if (MainScreen.isDownKeyPressed(true) && flags[0]) {
                                changeState(26, true);
                                break typeSwitch;
                            }
                            if (isFinished()) {
                                if (!GameCanvas.keyFireHeld)
                                    setTypeAndState(0, 15);
                                if (!actionHeld && !actionHeld)
                                    resetToIdle();
                                else
                                    setTypeAndState(0, 15);
                                actionHeld = false;
                                SaveManager.menuFlag = false;
                            }
                            break;

                        // Stance states hold attackMode 5, and direction keys swap the animation
                        // with setAnim: 31 for left, 32 for right, 27 for up or down with facing
                        // set. After the idleTicks limit, attackMode is cleared and the hero goes
                        // to 15 if action was pressed on that same tick, otherwise to idle.
                        case 27:
                        case 29:
                        case 30:
                        case 31:
                        case 32:
                            idleTicks++;
                            attackMode = 5;
                            if (MainScreen.isActionPressed(false))
                                actionHeld = true;
                            else if (MainScreen.isLeftKeyPressed(false)) {
                                if (state != 31)
                                    setAnim(31);
                            } else if (MainScreen.isRightKeyPressed(false)) {
                                if (state != 32)
                                    setAnim(32);
                            } else if (MainScreen.isUpKeyPressed(false)) {
                                if (state != 27)
                                    setAnim(27);
                                setFacing(true);
                            } else if (MainScreen.isDownKeyPressed(false)) {
                                if (state != 27)
                                    setAnim(27);
                                setFacing(false);
                            }
                            if (idleTicks > 50) {
                                idleTicks = 0;
                                attackMode = -1;
                                if (!GameCanvas.keyFireHeld)
                                    setTypeAndState(0, 15);
                                if (!actionHeld && !actionHeld)
                                    resetToIdle();
                                else
                                    setTypeAndState(0, 15);
                            }
                            // The buffer and menuFlag are cleared on every stance tick, so only a
                            // press on the tick the stance ends can carry into 15.
                            actionHeld = false;
                            SaveManager.menuFlag = false;
                            break;

                        // State 28, the # key cast, restarts ScreenTransition 1 every tick. On
                        // frame 0 it restores cooldown 5 and takes the hero's own id out of the
                        // pending set after queueAll. When finished, it resets the transition,
                        // clears the pending set and enters stance state 27.
                        case 28:
                            ScreenTransition.begin(1);
                            if (frameIndex == 0) {
                                PlayerStats.restoreCooldown(5);
                                SpriteManager.queueAll();
                                SpriteManager.removePending(spriteIndex);
                            }
                            if (isFinished()) {
                                ScreenTransition.reset();
                                SpriteManager.clearPending();
                                setTypeAndState(0, 27);
                            }
                            break;

                        // State 33 comes from an up or down double-tap. It returns to idle when
                        // finished, and an action press turns it into 14. When a skill key is
                        // handled instead, the type switch is left directly.
                        case 33:
                            if (!handleSkillKeys()) {
                                if (isFinished())
                                    resetToIdle();
                                if (MainScreen.isActionPressed(false)) {
                                    actionHeld = true;
                                    changeState(14, true);
                                }
                                break;
                            }
                            break typeSwitch;

                        // States 34 and 35 play out the lift. 35 then switches to fall state 38
                        // with fallSpeed 25 and gravity 5, which stops the rise.
                        case 34:
                            if (MainScreen.isActionPressed(false))
                                actionHeld = true;
                            if (isFinished())
                                setTypeAndState(0, 35);
                            break;

                        case 35:
                            if (isFinished()) {
                                setTypeAndState(0, 38);
                                fallSpeed = 25;
                                gravity = 5;
                            }
                            break;

                        // State 36 moves to 37 once vertSpeed is back at 0 or above. A right press
                        // while still lifted switches it to fall state 38.
                        case 36:
                            if (getVertSpeed() >= 0)
                                setTypeAndState(0, 37);
                            else if (MainScreen.isRightKeyPressed(true)) {
                                changeState(38, true);
                                break typeSwitch;
                            }
                            break;

                        // When finished, the hero returns to 15 unless keyFireHeld is set with
                        // nothing buffered, which leads to idle.
                        case 37:
                            if (MainScreen.isActionPressed(false))
                                actionHeld = true;
                            if (isFinished())
                                if (!GameCanvas.keyFireHeld)
                                    setTypeAndState(0, 15);
                                else if (!actionHeld) {
                                    if (!actionHeld)
                                        resetToIdle();
                                    else
                                        setTypeAndState(0, 15);
                                } else {
                                    setTypeAndState(0, 15);
                                }
                            break;

                        // Landing: once vertSpeed reaches 0, the fall ends in state 39 with
                        // setShake(4, 4).
                        case 38:
                            if (getVertSpeed() >= 0) {
                                setTypeAndState(0, 39);
                                DialogRenderer.setShake(4, 4);
                            }
                            break;

                        // State 39 resolves like state 37, but a handled skill key takes priority
                        // and skips the finished check.
                        case 39:
                            if (!handleSkillKeys()) {
                                if (MainScreen.isActionPressed(false)) {
                                    actionHeld = true;
                                }
                                if (isFinished()) {
                                    if (!GameCanvas.keyFireHeld)
                                        setTypeAndState(0, 15);
                                    else if (!actionHeld) {
                                        if (!actionHeld)
                                            resetToIdle();
                                        else
                                            setTypeAndState(0, 15);
                                    } else {
                                        setTypeAndState(0, 15);
                                    }
                                }
                            }
                            break;
                    }
                    // Any state other than 24 clears the latch, but only on ticks that reach this
                    // line; break typeSwitch skips it.
                    if (state != 24)
                        spellLatched = false;
                    break;

                // Type 66 is a walking-only set: idle 0 and moves 1 to 3, with no skills, attacks
                // or combined states. resetToPeacefulIdle keeps it in type 66.
                case 66:
                    switch (state) {
                        case 0:
                            if (MainScreen.isLeftKeyPressed(false)
                                    || !GameCanvas.keyLeftHeld && state != 2)
                                choosePeacefulMoveState(0);
                            if (MainScreen.isRightKeyPressed(false)
                                    || !GameCanvas.keyRightHeld && state != 3)
                                choosePeacefulMoveState(1);
                            if (MainScreen.isUpKeyPressed(false)
                                    || !GameCanvas.keyUpHeld && state != 1)
                                choosePeacefulMoveState(2);
                            if (MainScreen.isDownKeyPressed(false) || !GameCanvas.keyDownHeld
                                    && state != 1)
                                choosePeacefulMoveState(3);
                            break;

                        case 1:
                            if (flags[0] && !MainScreen.isUpKeyPressed(false)
                                    && GameCanvas.keyUpHeld)
                                resetToPeacefulIdle();
                            else if (!flags[0] && !MainScreen.isDownKeyPressed(false)
                                    && GameCanvas.keyDownHeld)
                                resetToPeacefulIdle();
                            break;

                        case 2:
                            if (!MainScreen.isLeftKeyPressed(false) && GameCanvas.keyLeftHeld)
                                resetToPeacefulIdle();
                            break;

                        case 3:
                            if (!MainScreen.isRightKeyPressed(false) && GameCanvas.keyRightHeld)
                                resetToPeacefulIdle();
                            break;
                    }
                    break;
            }
            // The death check runs after the state handlers of both types. A type-66 hero with no
            // HP is therefore moved to type 0, state 9.
            if (PlayerStats.getHp(0) <= 0 && state != 9)
                setTypeAndState(0, 9);
        }
        // inputHandled is cleared at the end of every tick that reaches this point, stunned ticks
        // included. The early returns above leave it untouched.
        MainScreen.inputHandled = false;
        return true;
    }

    /**
     * Applies one tick of motion and returns whether a move was attempted. With force set, it runs
     * the sub-steps and tile probes even when velocity is zero.
     */
    final boolean moveStep(boolean force) {
        // While frameStart is false, velocity gains its deltas and the vertical lift integrates:
        // vertSpeed += fallSpeed << 8, then fallSpeed += gravity, then vertSpeed is clamped to at
        // most 0. Example: vertSpeed -4096 with fallSpeed 25 gives -4096 + 6400 = 2304, clamped to
        // 0.
        if (!frameStart) {
            velX += deltaX;
            velY += deltaY;
            vertSpeed += fallSpeed << 8;
            fallSpeed += gravity;
            if (vertSpeed > 0)
                vertSpeed = 0;
        }
        // Without force, zero velocity returns before the tile fields are reset, so they keep
        // their values from the previous move.
        if (!force && velX == 0 && velY == 0)
            return false;
        int speedX = velX;
        int speedY = velY;
        // Slowed movement keeps a third of the speed, truncated toward zero: 1000 becomes 333 and
        // -1000 becomes -333.
        if (slowed) {
            speedX /= 3;
            speedY /= 3;
        }
        // Speeds are 8-bit fixed point, so (speed / tileSize) >> 8 counts the whole tiles crossed
        // per tick. One more than the larger axis count gives sub-steps shorter than a tile.
        // Example: speedX 10240 (40 units) with 16-unit tiles gives 640 >> 8 = 2, so 3 steps of
        // 3413 (about 13 units).
        int totalSteps = Math.max(Math.abs(speedX / TileMap.tileWidth) >> 8,
                Math.abs(speedY / TileMap.tileHeight) >> 8) + 1;
        int stepX = speedX / totalSteps;
        int stepY = speedY / totalSteps;
        // When isDelayed is true, the per-step move is zeroed but the loop still runs. speedX and
        // speedY stay non-zero, so collision probes happen without displacement.
        if (isDelayed()) {
            stepX = 0;
            stepY = 0;
        }
        // All four side tiles are set to -1 before the sub-steps. A side still at -1 afterwards
        // gets one extra probe with the second argument true.
        leftTile = -1;
        rightTile = -1;
        topTile = -1;
        bottomTile = -1;
        // X and Y advance alternately in each sub-step. When canStepX or canMoveY returns true for
        // the moving direction, that axis's step becomes 0 for the remaining sub-steps, while the
        // other axis keeps going.
        for (int step = 0; step < totalSteps; step++) {
            xPos += stepX;
            if (speedX != 0)
                if (speedX > 0) {
                    if (canStepX(1, false))
                        stepX = 0;
                } else if (canStepX(-1, false))
                    stepX = 0;
            yPos += stepY;
            if (speedY != 0)
                if (speedY > 0) {
                    if (canMoveY(1, false))
                        stepY = 0;
                } else if (canMoveY(-1, false))
                    stepY = 0;
        }
        // Only the sides the loop left at -1 get the extra probe; a side already resolved during
        // the sub-steps is not probed again.
        if (leftTile == -1)
            canStepX(-1, true);
        if (rightTile == -1)
            canStepX(1, true);
        if (topTile == -1)
            canMoveY(-1, true);
        if (bottomTile == -1)
            canMoveY(1, true);
        return true;
    }

    /**
     * Same reset as resetToIdle, but it keeps the hero in type 66.
     */
    private void resetToPeacefulIdle() {
        ScreenTransition.reset();
        checkTimer(0);
        setTypeAndState(66, 0);
    }

    /**
     * Checks skill inputs in a fixed priority (key 0, 7, 9, 1, 3, left, up, down, #) and handles
     * at most one per call. It returns true when a key was consumed, even if the cast was refused.
     * A left, up or down press that is not a double tap returns false and still stops the chain,
     * so later keys are not checked on that call.
     */
    private boolean handleSkillKeys() {
        // Key 0 with autoCast: slot 0 in state 1 pays SP, restores cooldown 0, starts the ground
        // rings and enters 11. A failed payment or slot state 2 only shows a red message, and
        // other slot states add a tooltip. Without autoCast, the cast runs silently only in slot
        // state 1 with SP paid, and no cooldown restore or rings happen.
        if (MainScreen.isKey0Pressed(true)) {
            if (autoCast) {
                int skillState;
                if ((skillState = PlayerStats.getSkillState(0)) == 1) {
                    if (!PlayerStats.trySpendSp(0, PlayerStats.getSkillCost(0))) {
                        MainScreen.addFloatingText("\u9b54\u529b\u4e0d\u8db3", 0xff0000);
                    } else {
                        PlayerStats.restoreCooldown(0);
                        MainScreen.startGroundRings();
                        changeState(11, true);
                    }
                } else if (skillState == 2)
                    MainScreen.addFloatingText("\u6280\u80fd\u51b7\u5374\u4e2d", 0xff0000);
                else {
                    MainScreen.addFloatingText("\u6280\u80fd\u672a\u5f00\u542f", 0xff0000);
                    MainScreen.addTooltipEntry("\u53f3\u8f6f\u952e\u7cfb\u7edf\u4e2d\u6280\u80fd\u680f\u53ef\u4ee5\u5f00\u542f\u6280\u80fd", 0, 10);
                }
            } else if (PlayerStats.getSkillState(0) == 1 && PlayerStats.trySpendSp(0, PlayerStats.getSkillCost(0)))
                changeState(11, true);
            return true;
        } else if (MainScreen.isKey7Pressed(true)) {
            if (autoCast) {
                int skillState;
                if ((skillState = PlayerStats.getSkillState(1)) == 1) {
                    if (!PlayerStats.trySpendSp(0, PlayerStats.getSkillCost(1))) {
                        MainScreen.addFloatingText("\u9b54\u529b\u4e0d\u8db3", 0xff0000);
                        return true;
                    }
                    PlayerStats.restoreCooldown(1);
                } else if (skillState == 2) {
                    MainScreen.addFloatingText("\u6280\u80fd\u51b7\u5374\u4e2d", 0xff0000);
                    return true;
                } else {
                    MainScreen.addFloatingText("\u6280\u80fd\u672a\u5f00\u542f", 0xff0000);
                    MainScreen.addTooltipEntry("\u53f3\u8f6f\u952e\u7cfb\u7edf\u4e2d\u6280\u80fd\u680f\u53ef\u4ee5\u5f00\u542f\u6280\u80fd", 0, 10);
                    return true;
                }
            }
            changeState(21, true);
            return true;
        } else if (MainScreen.isKey9Pressed(true)) {
            if (autoCast) {
                int skillState;
                if ((skillState = PlayerStats.getSkillState(2)) == 1) {
                    if (!PlayerStats.trySpendSp(0, PlayerStats.getSkillCost(2))) {
                        MainScreen.addFloatingText("\u9b54\u529b\u4e0d\u8db3", 0xff0000);
                        return true;
                    }
                    PlayerStats.restoreCooldown(2);
                } else if (skillState == 2) {
                    MainScreen.addFloatingText("\u6280\u80fd\u51b7\u5374\u4e2d", 0xff0000);
                    return true;
                } else {
                    MainScreen.addFloatingText("\u6280\u80fd\u672a\u5f00\u542f", 0xff0000);
                    MainScreen.addTooltipEntry("\u53f3\u8f6f\u952e\u7cfb\u7edf\u4e2d\u6280\u80fd\u680f\u53ef\u4ee5\u5f00\u542f\u6280\u80fd", 0, 10);
                    return true;
                }
            }
            changeState(22, true);
            return true;
        } else if (MainScreen.isKey1Pressed(true)) {
            if (autoCast) {
                int skillState;
                if ((skillState = PlayerStats.getSkillState(3)) == 1) {
                    if (!PlayerStats.trySpendSp(0, PlayerStats.getSkillCost(3))) {
                        MainScreen.addFloatingText("\u9b54\u529b\u4e0d\u8db3", 0xff0000);
                        return true;
                    }
                    PlayerStats.restoreCooldown(3);
                } else if (skillState == 2) {
                    MainScreen.addFloatingText("\u6280\u80fd\u51b7\u5374\u4e2d", 0xff0000);
                    return true;
                } else {
                    MainScreen.addFloatingText("\u6280\u80fd\u672a\u5f00\u542f", 0xff0000);
                    MainScreen.addTooltipEntry("\u53f3\u8f6f\u952e\u7cfb\u7edf\u4e2d\u6280\u80fd\u680f\u53ef\u4ee5\u5f00\u542f\u6280\u80fd", 0, 10);
                    return true;
                }
            }
            changeState(24, true);
            return true;
        } else if (MainScreen.isKey3Pressed(true)) {
            if (autoCast) {
                int skillState;
                if ((skillState = PlayerStats.getSkillState(4)) == 1) {
                    if (!PlayerStats.trySpendSp(0, PlayerStats.getSkillCost(4))) {
                        MainScreen.addFloatingText("\u9b54\u529b\u4e0d\u8db3", 0xff0000);
                        return true;
                    }
                    PlayerStats.restoreCooldown(4);
                } else if (skillState == 2) {
                    MainScreen.addFloatingText("\u6280\u80fd\u51b7\u5374\u4e2d", 0xff0000);
                    return true;
                } else {
                    MainScreen.addFloatingText("\u6280\u80fd\u672a\u5f00\u542f", 0xff0000);
                    MainScreen.addTooltipEntry("\u53f3\u8f6f\u952e\u7cfb\u7edf\u4e2d\u6280\u80fd\u680f\u53ef\u4ee5\u5f00\u542f\u6280\u80fd", 0, 10);
                    return true;
                }
            }
            changeState(23, true);
            return true;
        } else if (MainScreen.isLeftKeyPressed(true)) {
            if (isDoubleTap()) {
                if (autoCast) {
                    int skillState;
                    if ((skillState = PlayerStats.getSkillState(7)) == 1) {
                        if (!PlayerStats.trySpendSp(0, PlayerStats.getSkillCost(7))) {
                            MainScreen.addFloatingText("\u9b54\u529b\u4e0d\u8db3", 0xff0000);
                            return true;
                        }
                        PlayerStats.restoreCooldown(7);
                    } else if (skillState == 2) {
                        MainScreen.addFloatingText("\u6280\u80fd\u51b7\u5374\u4e2d", 0xff0000);
                        return true;
                    } else {
                        MainScreen.addFloatingText("\u6280\u80fd\u672a\u5f00\u542f", 0xff0000);
                        MainScreen.addTooltipEntry("\u53f3\u8f6f\u952e\u7cfb\u7edf\u4e2d\u6280\u80fd\u680f\u53ef\u4ee5\u5f00\u542f\u6280\u80fd", 0, 10);
                        return true;
                    }
                }
                changeState(25, true);
                return true;
            }
        } else if (MainScreen.isUpKeyPressed(true)) {
            if (isDoubleTap()) {
                changeState(33, true);
                setFacing(true);
                return true;
            }
        } else if (MainScreen.isDownKeyPressed(true)) {
            if (isDoubleTap()) {
                changeState(33, true);
                setFacing(false);
                return true;
            }
        } else if (MainScreen.isPoundKeyPressed(true)) {
            if (autoCast) {
                int skillState;
                if ((skillState = PlayerStats.getSkillState(5)) == 1) {
                    if (!PlayerStats.trySpendSp(0, PlayerStats.getSkillCost(5))) {
                        MainScreen.addFloatingText("\u9b54\u529b\u4e0d\u8db3", 0xff0000);
                        return false;
                    }
                } else if (skillState == 2) {
                    MainScreen.addFloatingText("\u6280\u80fd\u51b7\u5374\u4e2d", 0xff0000);
                    return false;
                } else {
                    MainScreen.addFloatingText("\u6280\u80fd\u672a\u5f00\u542f", 0xff0000);
                    MainScreen.addTooltipEntry("\u53f3\u8f6f\u952e\u7cfb\u7edf\u4e2d\u6280\u80fd\u680f\u53ef\u4ee5\u5f00\u542f\u6280\u80fd", 0, 10);
                    return false;
                }
            }
            changeState(28, true);
        }
        return false;
    }

    /**
     * Returns to combat idle. It resets any running screen transition and calls checkTimer(0), the
     * same call state 0 makes after its checkTimer(5000) test fires.
     */
    private void resetToIdle() {
        ScreenTransition.reset();
        checkTimer(0);
        setTypeAndState(0, 0);
    }

    /**
     * Maps a direction code to a walking state: 0 gives 2, 1 gives 3, 2 and 3 give vertical state
     * 1 facing up and down, and 4 and 5 give the combined states. Other codes change nothing.
     */
    private void chooseMoveState(int direction) {
        switch (direction) {
            case 0:
                setTypeAndState(0, 2);
                break;

            case 1:
                setTypeAndState(0, 3);
                break;

            case 2:
                setTypeAndState(0, 1);
                setFacing(true);
                break;

            case 3:
                setTypeAndState(0, 1);
                setFacing(false);
                break;

            case 4:
                setTypeAndState(0, 4);
                break;

            case 5:
                setTypeAndState(0, 5);
                break;
        }
    }

    /**
     * Type-66 counterpart of chooseMoveState for codes 0 to 3. Codes 4 and 5 do nothing because
     * type 66 has no combined states.
     */
    private void choosePeacefulMoveState(int direction) {
        switch (direction) {
            case 0:
                setTypeAndState(66, 2);
                break;

            case 1:
                setTypeAndState(66, 3);
                break;

            case 2:
                setTypeAndState(66, 1);
                setFacing(true);
                break;

            case 3:
                setTypeAndState(66, 1);
                setFacing(false);
                break;
        }
    }

    /**
     * Returns false with no change when the facing already matches. Otherwise velX, deltaX and the
     * stepX field are negated and both collision boxes are recomputed. Callers also use it for up
     * versus down in vertical state 1, and the negation happens there too.
     */
    final boolean setFacing(boolean facing) {
        if (flags[0] == facing)
            return false;
        flags[0] = facing;
        velX = -velX;
        deltaX = -deltaX;
        stepX = -stepX;
        getHitBox(false);
        getBodyBox(true);
        return true;
    }

    // True when the same input repeats within 500 ms.
    private boolean isDoubleTap() {
        // Each call moves the previous timestamp back and records the current time, so the 500 ms
        // window is measured between consecutive calls. A match leaves the snapshot unchanged, so
        // a third matching press 400 ms after the second also counts. Example: the same input at
        // 1000 and 1300 ms gives 300, which is within 500, so the call returns true.
        lastCheckTime = prevCheckTime;
        prevCheckTime = System.currentTimeMillis();
        if (GameState.pendingAction == cachedPendingAction && cachedLastKey == GameState.lastKey && prevCheckTime - lastCheckTime <= 500L)
            return true;
        cachedPendingAction = GameState.pendingAction;
        cachedLastKey = GameState.lastKey;
        return false;
    }
}
