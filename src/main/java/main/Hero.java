package main;

import unnamed.PlayerStats;
import unnamed.GameContext;
import unnamed.ScreenTransition;
import unnamed.ShopMenu;
import unnamed.TileMap;

public final class Hero extends Sprite {

    private static int idleTicks = 0;
    private long lastTimerMillis = 0L;
    static boolean keepGoing = true;
    private boolean spellLatched = false;
    public boolean autoCast = true;
    private long prevCheckTime = 0L;
    private long lastCheckTime = 0L;
    private int cachedPendingAction;
    private int cachedLastKey;
    // Attack pressed again during the current attack animation (combo buffer).
    private boolean actionHeld = false;
    // Attack mode of the skill being cast (-1 none).
    int attackMode = -1;

    {
        cachedPendingAction = GameState.pendingAction;
        cachedLastKey = GameState.lastKey;
    }

    final boolean update() {
        if (!flags[3])
            return false;
        if (frame == -1)
            return false;
        if (MainScreen.gameMenuOpen)
            return false;
        if (GameState.dialogActive)
            return false;
        if (cooldown > 0) {
            cooldown--;
        }
        if (isInGameMode()) {
            if (!scriptWaiting) {
                velX += deltaX;
                velY += deltaY;
            }
            if (scriptIndex < 0) {
                if (!scriptWaiting)
                    return true;
            } else if (GameState.scriptLines[scriptIndex][0] == 6) {
                moveStep(false);
                if (isFinished()) {
                    GameState.scriptLines[scriptIndex][7] = 99;
                    scriptIndex = -1;
                }
            } else if (GameState.scriptLines[scriptIndex][0] == 7) {
                moveStep(false);
                if (xPos >= (targetX << 8) - Math.abs(velX) && xPos <= (targetX << 8) + Math.abs(velX)) {
                    if (state >= 4 && state <= 7)
                        changeState(state - 4, true);
                    GameState.scriptLines[scriptIndex][7] = 99;
                    scriptIndex = -1;
                }
            } else if (GameState.scriptLines[scriptIndex][0] == 8) {
                moveStep(false);
                if (getY() >= (targetY << 8) - Math.abs(velY) && getY() <= (targetY << 8) + Math.abs(velY)) {
                    if (state >= 4 && state <= 7)
                        changeState(state - 4, true);
                    GameState.scriptLines[scriptIndex][7] = 99;
                    scriptIndex = -1;
                }
            } else if (GameState.scriptLines[scriptIndex][0] == 33) {
                if (isFinished()) {
                    int actorId;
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
        PlayerStats.tickEnemyCooldowns();
        if (System.currentTimeMillis() - lastTimerMillis > 3500L) {
            lastTimerMillis = System.currentTimeMillis();
            switch (MainScreen.selectedJob) {
                case 0: // '\0'
                    PlayerStats.restoreSp(0, PlayerStats.getAtk(0) / 100);
                    break;

                case 1: // '\001'
                    PlayerStats.restoreSp(0, (PlayerStats.getAtk(0) << 1) / 100);
                    break;

                case 2: // '\002'
                    PlayerStats.restoreSp(0, (PlayerStats.getAtk(0) << 1) / 100);
                    break;

                default:
                    break;
            }
        }
        if (!SpriteManager.containsId(spriteIndex) && !stunned) {
            moveStep(false);
            MainScreen.showComboHint(-1, -1);
            if (GameContext.advanceTaskSteps())
                return false;
            if (GameContext.tryClaimReward())
                return false;
            if (ShopMenu.tryOpen())
                return false;
            typeSwitch:
            switch (type) {
                default:
                    break;

                case 0: // '\0'
                    Hero hero = this;
                    if (hero.state != 38 && hero.state != 34 && hero.state != 35 && hero.getVertSpeed() < 0) {
                        hero.setTypeAndState(0, 38);
                        hero.fallSpeed = 25;
                        hero.gravity = 5;
                    }
                    switch (hero.state) {
                        case 0: // '\0'
                        case 10: // '\n'
                            if (hero.checkTimer(5000)) {
                                hero.checkTimer(0);
                                hero.setTypeAndState(0, 10);
                            } else if (!hero.isOffScreenX())
                                if (MainScreen.isActionPressed(true)) {
                                    hero.setTypeAndState(0, 15);
                                    hero.actionHeld = false;
                                } else {
                                    if (MainScreen.isLeftKeyPressed(false) || !GameCanvas.keyLeftHeld
                                            && hero.state != 2)
                                        hero.chooseMoveState(0);
                                    if (MainScreen.isRightKeyPressed(false) || !GameCanvas.keyRightHeld
                                            && hero.state != 3)
                                        hero.chooseMoveState(1);
                                    if (MainScreen.isUpKeyPressed(false) || !GameCanvas.keyUpHeld
                                            && hero.state != 1)
                                        hero.chooseMoveState(2);
                                    if (MainScreen.isDownKeyPressed(false) || !GameCanvas.keyDownHeld
                                            && hero.state != 1)
                                        hero.chooseMoveState(3);
                                }
                            break;

                        case 1: // '\001'
                        case 2: // '\002'
                        case 3: // '\003'
                        case 4: // '\004'
                        case 5: // '\005'
                            int prevState = hero.state;
                            if (!hero.isOffScreenX())
                                if (MainScreen.isActionPressed(true)) {
                                    if (hero.autoCast) {
                                        int skillState;
                                        if ((skillState = PlayerStats.getEnemyState(6)) == 1) {
                                            if (!PlayerStats.trySpendSp(0, PlayerStats.getEnemyValue(6))) {
                                                MainScreen.addFloatingText("\u9b54\u529b\u4e0d\u8db3", 0xff0000);
                                                hero.setTypeAndState(0, 15);
                                            } else {
                                                PlayerStats.restoreCooldown(6);
                                                hero.setTypeAndState(0, 14);
                                            }
                                        } else if (skillState == 2) {
                                            MainScreen.addFloatingText("\u6280\u80fd\u51b7\u5374\u4e2d", 0xff0000);
                                            hero.setTypeAndState(0, 15);
                                        } else {
                                            MainScreen.addFloatingText("\u6280\u80fd\u672a\u5f00\u542f", 0xff0000);
                                            MainScreen.addTooltipEntry("\u53f3\u8f6f\u952e\u7cfb\u7edf\u4e2d\u6280\u80fd\u680f\u53ef\u4ee5\u5f00\u542f\u6280\u80fd", 0, 10);
                                        }
                                    } else {
                                        hero.setTypeAndState(0, 14);
                                    }
                                } else {
                                    switch (prevState) {
                                        case 1: // '\001'
                                            if (MainScreen.isLeftKeyPressed(false))
                                                hero.setTypeAndState(0, 4);
                                            else if (MainScreen.isRightKeyPressed(false))
                                                hero.setTypeAndState(0, 5);
                                            else if (hero.flags[0] && !MainScreen.isUpKeyPressed(false) && GameCanvas.keyUpHeld)
                                                hero.resetRetreat();
                                            else if (!hero.flags[0] && !MainScreen.isDownKeyPressed(false) && GameCanvas.keyDownHeld)
                                                hero.resetRetreat();
                                            break;

                                        case 2: // '\002'
                                            if (MainScreen.isUpKeyPressed(false)) {
                                                hero.setFacing(true);
                                                hero.setTypeAndState(0, 4);
                                            } else if (MainScreen.isDownKeyPressed(false)) {
                                                hero.setFacing(false);
                                                hero.setTypeAndState(0, 4);
                                            } else if (!MainScreen.isLeftKeyPressed(false) && GameCanvas.keyLeftHeld)
                                                hero.resetRetreat();
                                            break;

                                        case 3: // '\003'
                                            if (MainScreen.isUpKeyPressed(false)) {
                                                hero.setFacing(true);
                                                hero.setTypeAndState(0, 5);
                                            } else if (MainScreen.isDownKeyPressed(false)) {
                                                hero.setFacing(false);
                                                hero.setTypeAndState(0, 5);
                                            } else if (!MainScreen.isRightKeyPressed(false) && GameCanvas.keyRightHeld)
                                                hero.resetRetreat();
                                            break;

                                        case 4: // '\004'
                                            if (hero.flags[0] && !MainScreen.isUpKeyPressed(false) && GameCanvas.keyUpHeld) {
                                                if (!GameCanvas.keyLeftHeld)
                                                    hero.setTypeAndState(0, 2);
                                                else
                                                    hero.resetRetreat();
                                                break;
                                            }
                                            if (GameCanvas.keyLeftHeld)
                                                if (hero.flags[0] && !MainScreen.isUpKeyPressed(false) && GameCanvas.keyUpHeld)
                                                    hero.resetRetreat();
                                                else
                                                    hero.setTypeAndState(0, 1);
                                            if (hero.flags[0] || MainScreen.isDownKeyPressed(false) || !GameCanvas.keyDownHeld) {
                                                if (GameCanvas.keyLeftHeld)
                                                    if (hero.flags[0] && !MainScreen.isDownKeyPressed(false) && GameCanvas.keyDownHeld)
                                                        hero.resetRetreat();
                                                    else
                                                        hero.setTypeAndState(0, 1);
                                                break;
                                            }
                                            if (!GameCanvas.keyLeftHeld)
                                                hero.setTypeAndState(0, 2);
                                            else
                                                hero.resetRetreat();
                                            break;

                                        case 5: // '\005'
                                            if (hero.flags[0] && !MainScreen.isUpKeyPressed(false) && GameCanvas.keyUpHeld) {
                                                if (!GameCanvas.keyRightHeld)
                                                    hero.setTypeAndState(0, 3);
                                                else
                                                    hero.resetRetreat();
                                                break;
                                            }
                                            if (GameCanvas.keyRightHeld)
                                                if (hero.flags[0] && !MainScreen.isUpKeyPressed(false) && GameCanvas.keyUpHeld)
                                                    hero.resetRetreat();
                                                else
                                                    hero.setTypeAndState(0, 1);
                                            if (hero.flags[0] || MainScreen.isDownKeyPressed(false) || !GameCanvas.keyDownHeld) {
                                                if (GameCanvas.keyRightHeld)
                                                    if (hero.flags[0] && !MainScreen.isDownKeyPressed(false) && GameCanvas.keyDownHeld)
                                                        hero.resetRetreat();
                                                    else
                                                        hero.setTypeAndState(0, 1);
                                                break;
                                            }
                                            if (!GameCanvas.keyRightHeld)
                                                hero.setTypeAndState(0, 3);
                                            else
                                                hero.resetRetreat();
                                            break;
                                    }
                                }
                            break;

                        case 6: // '\006'
                            if (!hero.isOffScreenX() && hero.isFinished()) {
                                hero.resetRetreat();
                                if (PlayerStats.getHp(0) <= 0)
                                    hero.setTypeAndState(0, 9);
                            }
                            break;

                        case 7: // '\007'
                            if (!hero.isOffScreenX() && hero.isFinished()) {
                                hero.setTypeAndState(0, 8);
                                if (PlayerStats.getHp(0) <= 0)
                                    hero.setTypeAndState(0, 9);
                            }
                            break;

                        case 8: // '\b'
                            if (!hero.isOffScreenX() && hero.isFinished())
                                hero.resetRetreat();
                            break;

                        case 9: // '\t'
                            if (hero.isFinished()) {
                                if (GameState.needsRedraw)
                                    keepGoing = false;
                                else
                                    MainScreen.enterMainMenu();
                            }
                            break;

                        case 11: // '\013'
                            hero.attackMode = 0;
                            if (hero.isFinished()) {
                                hero.changeState(12, true);
                                DialogRenderer.setShake(4, 4);
                            }
                            break;

                        case 12: // '\f'
                            if (hero.isFinished()) {
                                hero.resetRetreat();
                                hero.attackMode = -1;
                            }
                            break;

                        case 14: // '\016'
                            if (hero.isFinished()) {
                                if (MainScreen.isActionPressed(false))
                                    hero.actionHeld = true;
                                if (hero.isFinished()) {
                                    DialogRenderer.setShake(6, 6);
                                    hero.setTypeAndState(0, 20);
                                }
                                hero.actionHeld = false;
                            }
                            break;

                        case 15: // '\017'
                            if (!hero.isOffScreenX()) {
                                if (MainScreen.isActionPressed(false))
                                    hero.actionHeld = true;
                                else if (MainScreen.isUpKeyPressed(true) && !hero.flags[0]) {
                                    hero.changeState(26, true);
                                    break typeSwitch;
                                } else if (MainScreen.isDownKeyPressed(true) && hero.flags[0]) {
                                    hero.changeState(26, true);
                                }
                                if (hero.isFinished()) {
                                    if (!GameCanvas.keyFireHeld) {
                                        if (!hero.autoCast)
                                            hero.setTypeAndState(0, 16);
                                        else if (!SaveManager.menuFlag)
                                            hero.setTypeAndState(0, 15);
                                        else
                                            hero.setTypeAndState(0, 16);
                                    } else if (!hero.actionHeld || !SaveManager.menuFlag) {
                                        if (hero.actionHeld)
                                            hero.setTypeAndState(0, 15);
                                        else
                                            hero.resetRetreat();
                                    } else {
                                        hero.setTypeAndState(0, 16);
                                    }
                                    hero.actionHeld = false;
                                    SaveManager.menuFlag = false;
                                }
                            }
                            break;

                        case 16: // '\020'
                            if (!hero.isOffScreenX()) {
                                if (MainScreen.isActionPressed(false))
                                    hero.actionHeld = true;
                                else if (MainScreen.isUpKeyPressed(true) && !hero.flags[0]) {
                                    hero.changeState(26, true);
                                    break typeSwitch;
                                } else if (MainScreen.isDownKeyPressed(true) && hero.flags[0]) {
                                    hero.changeState(26, true);
                                }
                                if (hero.isFinished()) {
                                    if (GameCanvas.keyFireHeld && !hero.actionHeld) {
                                        if (hero.actionHeld)
                                            hero.setTypeAndState(0, 15);
                                        else
                                            hero.resetRetreat();
                                    } else {
                                        hero.setTypeAndState(0, 17);
                                    }
                                    hero.actionHeld = false;
                                    SaveManager.menuFlag = false;
                                }
                            }
                            break;

                        case 17: // '\021'
                            if (!hero.isOffScreenX()) {
                                if (MainScreen.isActionPressed(false))
                                    hero.actionHeld = true;
                                else if (MainScreen.isUpKeyPressed(true) && !hero.flags[0]) {
                                    hero.changeState(26, true);
                                    break typeSwitch;
                                } else if (MainScreen.isDownKeyPressed(true) && hero.flags[0]) {
                                    hero.changeState(26, true);
                                }
                                if (hero.isFinished()) {
                                    if (!GameCanvas.keyFireHeld)
                                        hero.setTypeAndState(0, 18);
                                    if (!hero.actionHeld) {
                                        if (hero.actionHeld)
                                            hero.setTypeAndState(0, 15);
                                        else
                                            hero.resetRetreat();
                                    } else {
                                        hero.setTypeAndState(0, 18);
                                    }
                                    hero.actionHeld = false;
                                    SaveManager.menuFlag = false;
                                }
                            }
                            break;

                        case 18: // '\022'
                            if (!hero.isOffScreenX()) {
                                if (MainScreen.isActionPressed(false))
                                    hero.actionHeld = true;
                                else if (MainScreen.isUpKeyPressed(true) && !hero.flags[0]) {
                                    hero.changeState(26, true);
                                    break typeSwitch;
                                } else if (MainScreen.isDownKeyPressed(true) && hero.flags[0]) {
                                    hero.changeState(26, true);
                                }
                                if (hero.isFinished()) {
                                    if (!GameCanvas.keyFireHeld)
                                        hero.setTypeAndState(0, 19);
                                    if (!hero.actionHeld) {
                                        if (hero.actionHeld)
                                            hero.setTypeAndState(0, 15);
                                        else
                                            hero.resetRetreat();
                                    } else {
                                        hero.setTypeAndState(0, 19);
                                    }
                                    hero.actionHeld = false;
                                    SaveManager.menuFlag = false;
                                }
                            }
                            break;

                        case 19: // '\023'
                            if (hero.isFinished()) {
                                DialogRenderer.setShake(4, 4);
                                hero.setTypeAndState(0, 20);
                            }
                            break;

                        case 20: // '\024'
                            if (!hero.isOffScreenX()) {
                                if (MainScreen.isActionPressed(false))
                                    hero.actionHeld = true;
                                else if (MainScreen.isUpKeyPressed(true) && !hero.flags[0]) {
                                    hero.changeState(26, true);
                                    break typeSwitch;
                                } else if (MainScreen.isDownKeyPressed(true) && hero.flags[0]) {
                                    hero.changeState(26, true);
                                }
                                if (hero.isFinished()) {
                                    if (!GameCanvas.keyFireHeld)
                                        hero.setTypeAndState(0, 15);
                                    if (hero.actionHeld && GameCanvas.keyFireHeld)
                                        hero.setTypeAndState(0, 15);
                                    else if (!hero.actionHeld && GameCanvas.keyFireHeld)
                                        hero.resetRetreat();
                                    else
                                        hero.setTypeAndState(0, 15);
                                    hero.actionHeld = false;
                                    SaveManager.menuFlag = false;
                                }
                            }
                            break;

                        case 21: // '\025'
                            if (hero.isFinished()) {
                                hero.attackMode = 1;
                                if (hero.autoCast) {
                                    int effectId = hero.spawnMinimal(hero.spriteIndex, false, 21, 3, hero.flags[0], 30, -20);
                                    SpriteManager.queueAll();
                                    SpriteManager.removePending(effectId);
                                }
                                hero.resetRetreat();
                                hero.attackMode = -1;
                            }
                            break;

                        case 22: // '\026'
                            if (hero.isLastFrame(2)) {
                                if (hero.autoCast) {
                                    int effectId = hero.spawnMinimal(hero.spriteIndex, true, 53, 0, hero.flags[0], 0, -100);
                                    SpriteManager.queueAll();
                                    SpriteManager.removePending(effectId);
                                }
                                ScreenTransition.begin(1);
                            } else if (hero.isFinished())
                                hero.resetRetreat();
                            break;

                        case 23: // '\027'
                            if (hero.isFinished()) {
                                if (hero.autoCast) {
                                    int effectId = hero.spawnDirect(-1, 40, 0, false, MainScreen.screenWidth / 2 + GameState.viewLeft, MainScreen.screenHeight / 2 + GameState.viewTop);
                                    SpriteManager.queueAll();
                                    SpriteManager.removePending(effectId);
                                }
                                hero.resetRetreat();
                            }
                            break;

                        case 24: // '\030'
                            if (hero.isFinished()) {
                                if (!hero.spellLatched) {
                                    hero.attackMode = 3;
                                    hero.spawnDirect(hero.spriteIndex, 22, 0, hero.flags[0], 40, 0);
                                    hero.attackMode = -1;
                                    hero.spellLatched = true;
                                }
                                hero.spellLatched = false;
                                hero.resetRetreat();
                            }
                            break;

                        case 25: // '\031'
                            if (hero.isFinished()) {
                                hero.setTypeAndState(0, 34);
                                hero.fallSpeed = -16;
                                hero.gravity = 1;
                            }
                            break;

                        case 26: // '\032'
                            if (MainScreen.isActionPressed(false))
                                hero.actionHeld = true;
                            else if (MainScreen.isUpKeyPressed(true) && !hero.flags[0]) {
                                hero.changeState(26, true);
                                break typeSwitch;
                            } else if (MainScreen.isDownKeyPressed(true) && hero.flags[0]) {
                                hero.changeState(26, true);
                                break typeSwitch;
                            }
                            if (hero.isFinished()) {
                                if (!GameCanvas.keyFireHeld)
                                    hero.setTypeAndState(0, 15);
                                if (!hero.actionHeld && !hero.actionHeld)
                                    hero.resetRetreat();
                                else
                                    hero.setTypeAndState(0, 15);
                                hero.actionHeld = false;
                                SaveManager.menuFlag = false;
                            }
                            break;

                        case 27: // '\033'
                        case 29: // '\035'
                        case 30: // '\036'
                        case 31: // '\037'
                        case 32: // ' '
                            idleTicks++;
                            hero.attackMode = 5;
                            if (MainScreen.isActionPressed(false))
                                hero.actionHeld = true;
                            else if (MainScreen.isLeftKeyPressed(false)) {
                                if (hero.state != 31)
                                    hero.setAnim(31);
                            } else if (MainScreen.isRightKeyPressed(false)) {
                                if (hero.state != 32)
                                    hero.setAnim(32);
                            } else if (MainScreen.isUpKeyPressed(false)) {
                                if (hero.state != 27)
                                    hero.setAnim(27);
                                hero.setFacing(true);
                            } else if (MainScreen.isDownKeyPressed(false)) {
                                if (hero.state != 27)
                                    hero.setAnim(27);
                                hero.setFacing(false);
                            }
                            if (idleTicks > 50) {
                                idleTicks = 0;
                                hero.attackMode = -1;
                                if (!GameCanvas.keyFireHeld)
                                    hero.setTypeAndState(0, 15);
                                if (!hero.actionHeld && !hero.actionHeld)
                                    hero.resetRetreat();
                                else
                                    hero.setTypeAndState(0, 15);
                            }
                            hero.actionHeld = false;
                            SaveManager.menuFlag = false;
                            break;

                        case 28: // '\034'
                            ScreenTransition.begin(1);
                            if (hero.frameIndex == 0) {
                                PlayerStats.restoreCooldown(5);
                                SpriteManager.queueAll();
                                SpriteManager.removePending(hero.spriteIndex);
                            }
                            if (hero.isFinished()) {
                                ScreenTransition.reset();
                                SpriteManager.clearPending();
                                hero.setTypeAndState(0, 27);
                            }
                            break;

                        case 33: // '!'
                            if (!hero.isOffScreenX()) {
                                if (hero.isFinished())
                                    hero.resetRetreat();
                                if (MainScreen.isActionPressed(false)) {
                                    hero.actionHeld = true;
                                    hero.changeState(14, true);
                                }
                                break;
                            }
                            break typeSwitch;

                        case 34: // '"'
                            if (MainScreen.isActionPressed(false))
                                hero.actionHeld = true;
                            if (hero.isFinished())
                                hero.setTypeAndState(0, 35);
                            break;

                        case 35: // '#'
                            if (hero.isFinished()) {
                                hero.setTypeAndState(0, 38);
                                hero.fallSpeed = 25;
                                hero.gravity = 5;
                            }
                            break;

                        case 36: // '$'
                            if (hero.getVertSpeed() >= 0)
                                hero.setTypeAndState(0, 37);
                            else if (MainScreen.isRightKeyPressed(true)) {
                                hero.changeState(38, true);
                                break typeSwitch;
                            }
                            break;

                        case 37: // '%'
                            if (MainScreen.isActionPressed(false))
                                hero.actionHeld = true;
                            if (hero.isFinished())
                                if (!GameCanvas.keyFireHeld)
                                    hero.setTypeAndState(0, 15);
                                else if (!hero.actionHeld) {
                                    if (!hero.actionHeld)
                                        hero.resetRetreat();
                                    else
                                        hero.setTypeAndState(0, 15);
                                } else {
                                    hero.setTypeAndState(0, 15);
                                }
                            break;

                        case 38: // '&'
                            if (hero.getVertSpeed() >= 0) {
                                hero.setTypeAndState(0, 39);
                                DialogRenderer.setShake(4, 4);
                            }
                            break;

                        case 39: // '\''
                            if (!hero.isOffScreenX()) {
                                if (MainScreen.isActionPressed(false)) {
                                    hero.actionHeld = true;
                                }
                                if (hero.isFinished()) {
                                    if (!GameCanvas.keyFireHeld)
                                        hero.setTypeAndState(0, 15);
                                    else if (!hero.actionHeld) {
                                        if (!hero.actionHeld)
                                            hero.resetRetreat();
                                        else
                                            hero.setTypeAndState(0, 15);
                                    } else {
                                        hero.setTypeAndState(0, 15);
                                    }
                                }
                            }
                            break;
                    }
                    if (hero.state != 24)
                        hero.spellLatched = false;
                    break;

                case 66: // 'B'
                    Hero sprite1 = this;
                    switch (sprite1.state) {
                        case 0: // '\0'
                            if (MainScreen.isLeftKeyPressed(false)
                                    || !GameCanvas.keyLeftHeld && sprite1.state != 2)
                                sprite1.chooseAttackState(0);
                            if (MainScreen.isRightKeyPressed(false)
                                    || !GameCanvas.keyRightHeld && sprite1.state != 3)
                                sprite1.chooseAttackState(1);
                            if (MainScreen.isUpKeyPressed(false)
                                    || !GameCanvas.keyUpHeld && sprite1.state != 1)
                                sprite1.chooseAttackState(2);
                            if (MainScreen.isDownKeyPressed(false) || !GameCanvas.keyDownHeld
                                    && sprite1.state != 1)
                                sprite1.chooseAttackState(3);
                            break;

                        case 1: // '\001'
                            if (sprite1.flags[0] && !MainScreen.isUpKeyPressed(false)
                                    && GameCanvas.keyUpHeld)
                                sprite1.tickTimeout();
                            else if (!sprite1.flags[0] && !MainScreen.isDownKeyPressed(false)
                                    && GameCanvas.keyDownHeld)
                                sprite1.tickTimeout();
                            break;

                        case 2: // '\002'
                            if (!MainScreen.isLeftKeyPressed(false) && GameCanvas.keyLeftHeld)
                                sprite1.tickTimeout();
                            break;

                        case 3: // '\003'
                            if (!MainScreen.isRightKeyPressed(false) && GameCanvas.keyRightHeld)
                                sprite1.tickTimeout();
                            break;
                    }
                    break;
            }
            if (PlayerStats.getHp(0) <= 0 && state != 9)
                setTypeAndState(0, 9);
        }
        MainScreen.inputHandled = false;
        return true;
    }

    final boolean moveStep(boolean force) {
        if (!frameStart) {
            velX += deltaX;
            velY += deltaY;
            vertSpeed += fallSpeed << 8;
            fallSpeed += gravity;
            if (vertSpeed > 0)
                vertSpeed = 0;
        }
        if (!force && velX == 0 && velY == 0)
            return false;
        int speedX = velX;
        int speedY = velY;
        if (slowed) {
            speedX /= 3;
            speedY /= 3;
        }
        int totalSteps = Math.max(Math.abs(speedX / TileMap.tileWidth) >> 8,
                Math.abs(speedY / TileMap.tileHeight) >> 8) + 1;
        int stepX = speedX / totalSteps;
        int stepY = speedY / totalSteps;
        if (isDelayed()) {
            stepX = 0;
            stepY = 0;
        }
        leftTile = -1;
        rightTile = -1;
        topTile = -1;
        bottomTile = -1;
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

    private void tickTimeout() {
        ScreenTransition.reset();
        checkTimer(0);
        setTypeAndState(66, 0);
    }

    private boolean isOffScreenX() {
        if (MainScreen.isKey0Pressed(true)) {
            if (autoCast) {
                int skillState;
                if ((skillState = PlayerStats.getEnemyState(0)) == 1) {
                    if (!PlayerStats.trySpendSp(0, PlayerStats.getEnemyValue(0))) {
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
            } else if (PlayerStats.getEnemyState(0) == 1 && PlayerStats.trySpendSp(0, PlayerStats.getEnemyValue(0)))
                changeState(11, true);
            return true;
        } else if (MainScreen.isKey7Pressed(true)) {
            if (autoCast) {
                int skillState;
                if ((skillState = PlayerStats.getEnemyState(1)) == 1) {
                    if (!PlayerStats.trySpendSp(0, PlayerStats.getEnemyValue(1))) {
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
                if ((skillState = PlayerStats.getEnemyState(2)) == 1) {
                    if (!PlayerStats.trySpendSp(0, PlayerStats.getEnemyValue(2))) {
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
                if ((skillState = PlayerStats.getEnemyState(3)) == 1) {
                    if (!PlayerStats.trySpendSp(0, PlayerStats.getEnemyValue(3))) {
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
                if ((skillState = PlayerStats.getEnemyState(4)) == 1) {
                    if (!PlayerStats.trySpendSp(0, PlayerStats.getEnemyValue(4))) {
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
            if (isAtEdge()) {
                if (autoCast) {
                    int skillState;
                    if ((skillState = PlayerStats.getEnemyState(7)) == 1) {
                        if (!PlayerStats.trySpendSp(0, PlayerStats.getEnemyValue(7))) {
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
            if (isAtEdge()) {
                changeState(33, true);
                setFacing(true);
                return true;
            }
        } else if (MainScreen.isDownKeyPressed(true)) {
            if (isAtEdge()) {
                changeState(33, true);
                setFacing(false);
                return true;
            }
        } else if (MainScreen.isPoundKeyPressed(true)) {
            if (autoCast) {
                int skillState;
                if ((skillState = PlayerStats.getEnemyState(5)) == 1) {
                    if (!PlayerStats.trySpendSp(0, PlayerStats.getEnemyValue(5))) {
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

    private void resetRetreat() {
        ScreenTransition.reset();
        checkTimer(0);
        setTypeAndState(0, 0);
    }

    private void chooseMoveState(int direction) {
        switch (direction) {
            case 0: // '\0'
                setTypeAndState(0, 2);
                break;

            case 1: // '\001'
                setTypeAndState(0, 3);
                break;

            case 2: // '\002'
                setTypeAndState(0, 1);
                setFacing(true);
                break;

            case 3: // '\003'
                setTypeAndState(0, 1);
                setFacing(false);
                break;

            case 4: // '\004'
                setTypeAndState(0, 4);
                break;

            case 5: // '\005'
                setTypeAndState(0, 5);
                break;
        }
    }

    private void chooseAttackState(int direction) {
        switch (direction) {
            case 0: // '\0'
                setTypeAndState(66, 2);
                break;

            case 1: // '\001'
                setTypeAndState(66, 3);
                break;

            case 2: // '\002'
                setTypeAndState(66, 1);
                setFacing(true);
                break;

            case 3: // '\003'
                setTypeAndState(66, 1);
                setFacing(false);
                break;
        }
    }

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
    private boolean isAtEdge() {
        lastCheckTime = prevCheckTime;
        prevCheckTime = System.currentTimeMillis();
        if (GameState.pendingAction == cachedPendingAction && cachedLastKey == GameState.lastKey && prevCheckTime - lastCheckTime <= 500L)
            return true;
        cachedPendingAction = GameState.pendingAction;
        cachedLastKey = GameState.lastKey;
        return false;
    }
}
