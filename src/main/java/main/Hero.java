package main;

import unnamed.BattleData;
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

    {
        cachedPendingAction = gameState.pendingAction;
        cachedLastKey = gameState.lastKey;
    }

    final boolean tick() {
        if (!flags[3])
            return false;
        if (spriteId == -1)
            return false;
        if (mainScreen.exitRequested2)
            return false;
        if (gameState.showMenu)
            return false;
        if (cooldown > 0) {
            cooldown--;
        }
        if (isInGameMode()) {
            if (!locked) {
                velX += accelX;
                velY += accelY;
            }
            if (mapEntry < 0) {
                if (!locked)
                    return true;
            } else if (gameState.levelMap[mapEntry][0] == 6) {
                move(false);
                if (isAnimEnd()) {
                    gameState.levelMap[mapEntry][7] = 99;
                    mapEntry = -1;
                }
            } else if (gameState.levelMap[mapEntry][0] == 7) {
                move(false);
                if (xPos >= (tileX << 8) - Math.abs(velX) && xPos <= (tileX << 8) + Math.abs(velX)) {
                    if (state >= 4 && state <= 7)
                        startAction(state - 4, true);
                    gameState.levelMap[mapEntry][7] = 99;
                    mapEntry = -1;
                }
            } else if (gameState.levelMap[mapEntry][0] == 8) {
                move(false);
                if (getY() >= (tileY << 8) - Math.abs(velY) && getY() <= (tileY << 8) + Math.abs(velY)) {
                    if (state >= 4 && state <= 7)
                        startAction(state - 4, true);
                    gameState.levelMap[mapEntry][7] = 99;
                    mapEntry = -1;
                }
            } else if (gameState.levelMap[mapEntry][0] == 33) {
                if (isAnimEnd()) {
                    int actorId;
                    if (gameState.levelMap[mapEntry][1] % 10 == 0)
                        actorId = gameState.levelMap[mapEntry][1] / 10;
                    else
                        actorId = gameState.levelMap[mapEntry][1] / 10 + scriptController.countN
                                + scriptController.flagM;
                    scriptController.setActorState(
                            (short) actorId,
                            scriptController.getDefaultTable()[gameState.levelMap[mapEntry][3]][scriptController.scriptStep], true,
                            gameState.levelMap[mapEntry][4],
                            mapEntry);
                    scriptController.scriptStep++;
                    if (scriptController.scriptStep >= scriptController.getDefaultTable()[gameState.levelMap[mapEntry][3]].length) {
                        scriptController.scriptStep = 0;
                        gameState.levelMap[mapEntry][7] = 99;
                        mapEntry = -1;
                    }
                }
            }
            if (!locked)
                return true;
        }
        updateTypeChange();
        BattleData.tickEnemyCooldowns();
        if (System.currentTimeMillis() - lastTimerMillis > 3500L) {
            lastTimerMillis = System.currentTimeMillis();
            switch (mainScreen.round) {
                case 0: // '\0'
                    BattleData.restoreSp(0, BattleData.getAtk(0) / 100);
                    break;

                case 1: // '\001'
                    BattleData.restoreSp(0, (BattleData.getAtk(0) << 1) / 100);
                    break;

                case 2: // '\002'
                    BattleData.restoreSp(0, (BattleData.getAtk(0) << 1) / 100);
                    break;

                default:
                    break;
            }
        }
        if (!spriteManager.containsId(spriteIndex) && !blocked) {
            move(false);
            mainScreen.addFloatingText(-1, -1);
            if (GameContext.checkMonsterKill())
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
                        hero.setAction(0, 38);
                        hero.jumpVelocity = 25;
                        hero.gravity = 5;
                    }
                    switch (hero.state) {
                        case 0: // '\0'
                        case 10: // '\n'
                            if (hero.checkTimer(5000)) {
                                hero.checkTimer(0);
                                hero.setAction(0, 10);
                            } else if (!hero.isOffScreenX())
                                if (mainScreen.isActionPressed(true)) {
                                    hero.setAction(0, 15);
                                    hero.actionHeld = false;
                                } else {
                                    if (mainScreen.isConfirmPressed(false) || !gameCanvas.keyLeftHeld
                                            && hero.state != 2)
                                        hero.chooseMoveState(0);
                                    if (mainScreen.isSpecialPressed(false) || !gameCanvas.keyRightHeld
                                            && hero.state != 3)
                                        hero.chooseMoveState(1);
                                    if (mainScreen.isPagePressed(false) || !gameCanvas.keyUpHeld
                                            && hero.state != 1)
                                        hero.chooseMoveState(2);
                                    if (mainScreen.isMenuKeyPressed(false) || !gameCanvas.keyDownHeld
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
                                if (mainScreen.isActionPressed(true)) {
                                    if (hero.autoCast) {
                                        int skillState;
                                        if ((skillState = BattleData.getEnemyState(6)) == 1) {
                                            if (!BattleData.trySpendSp(0, BattleData.getEnemyValue(6))) {
                                                mainScreen.addFloatingText("\u9b54\u529b\u4e0d\u8db3", 0xff0000);
                                                hero.setAction(0, 15);
                                            } else {
                                                BattleData.restoreCooldown(6);
                                                hero.setAction(0, 14);
                                            }
                                        } else if (skillState == 2) {
                                            mainScreen.addFloatingText("\u6280\u80fd\u51b7\u5374\u4e2d", 0xff0000);
                                            hero.setAction(0, 15);
                                        } else {
                                            mainScreen.addFloatingText("\u6280\u80fd\u672a\u5f00\u542f", 0xff0000);
                                            mainScreen.addTooltipEntry("\u53f3\u8f6f\u952e\u7cfb\u7edf\u4e2d\u6280\u80fd\u680f\u53ef\u4ee5\u5f00\u542f\u6280\u80fd", 0, 10);
                                        }
                                    } else {
                                        hero.setAction(0, 14);
                                    }
                                } else {
                                    switch (prevState) {
                                        case 1: // '\001'
                                            if (mainScreen.isConfirmPressed(false))
                                                hero.setAction(0, 4);
                                            else if (mainScreen.isSpecialPressed(false))
                                                hero.setAction(0, 5);
                                            else if (hero.flags[0] && !mainScreen.isPagePressed(false) && gameCanvas.keyUpHeld)
                                                hero.resetRetreat();
                                            else if (!hero.flags[0] && !mainScreen.isMenuKeyPressed(false) && gameCanvas.keyDownHeld)
                                                hero.resetRetreat();
                                            break;

                                        case 2: // '\002'
                                            if (mainScreen.isPagePressed(false)) {
                                                hero.turnAround(true);
                                                hero.setAction(0, 4);
                                            } else if (mainScreen.isMenuKeyPressed(false)) {
                                                hero.turnAround(false);
                                                hero.setAction(0, 4);
                                            } else if (!mainScreen.isConfirmPressed(false) && gameCanvas.keyLeftHeld)
                                                hero.resetRetreat();
                                            break;

                                        case 3: // '\003'
                                            if (mainScreen.isPagePressed(false)) {
                                                hero.turnAround(true);
                                                hero.setAction(0, 5);
                                            } else if (mainScreen.isMenuKeyPressed(false)) {
                                                hero.turnAround(false);
                                                hero.setAction(0, 5);
                                            } else if (!mainScreen.isSpecialPressed(false) && gameCanvas.keyRightHeld)
                                                hero.resetRetreat();
                                            break;

                                        case 4: // '\004'
                                            if (hero.flags[0] && !mainScreen.isPagePressed(false) && gameCanvas.keyUpHeld) {
                                                if (!gameCanvas.keyLeftHeld)
                                                    hero.setAction(0, 2);
                                                else
                                                    hero.resetRetreat();
                                                break;
                                            }
                                            if (gameCanvas.keyLeftHeld)
                                                if (hero.flags[0] && !mainScreen.isPagePressed(false) && gameCanvas.keyUpHeld)
                                                    hero.resetRetreat();
                                                else
                                                    hero.setAction(0, 1);
                                            if (hero.flags[0] || mainScreen.isMenuKeyPressed(false) || !gameCanvas.keyDownHeld) {
                                                if (gameCanvas.keyLeftHeld)
                                                    if (hero.flags[0] && !mainScreen.isMenuKeyPressed(false) && gameCanvas.keyDownHeld)
                                                        hero.resetRetreat();
                                                    else
                                                        hero.setAction(0, 1);
                                                break;
                                            }
                                            if (!gameCanvas.keyLeftHeld)
                                                hero.setAction(0, 2);
                                            else
                                                hero.resetRetreat();
                                            break;

                                        case 5: // '\005'
                                            if (hero.flags[0] && !mainScreen.isPagePressed(false) && gameCanvas.keyUpHeld) {
                                                if (!gameCanvas.keyRightHeld)
                                                    hero.setAction(0, 3);
                                                else
                                                    hero.resetRetreat();
                                                break;
                                            }
                                            if (gameCanvas.keyRightHeld)
                                                if (hero.flags[0] && !mainScreen.isPagePressed(false) && gameCanvas.keyUpHeld)
                                                    hero.resetRetreat();
                                                else
                                                    hero.setAction(0, 1);
                                            if (hero.flags[0] || mainScreen.isMenuKeyPressed(false) || !gameCanvas.keyDownHeld) {
                                                if (gameCanvas.keyRightHeld)
                                                    if (hero.flags[0] && !mainScreen.isMenuKeyPressed(false) && gameCanvas.keyDownHeld)
                                                        hero.resetRetreat();
                                                    else
                                                        hero.setAction(0, 1);
                                                break;
                                            }
                                            if (!gameCanvas.keyRightHeld)
                                                hero.setAction(0, 3);
                                            else
                                                hero.resetRetreat();
                                            break;
                                    }
                                }
                            break;

                        case 6: // '\006'
                            if (!hero.isOffScreenX() && hero.isAnimEnd()) {
                                hero.resetRetreat();
                                if (BattleData.getHp(0) <= 0)
                                    hero.setAction(0, 9);
                            }
                            break;

                        case 7: // '\007'
                            if (!hero.isOffScreenX() && hero.isAnimEnd()) {
                                hero.setAction(0, 8);
                                if (BattleData.getHp(0) <= 0)
                                    hero.setAction(0, 9);
                            }
                            break;

                        case 8: // '\b'
                            if (!hero.isOffScreenX() && hero.isAnimEnd())
                                hero.resetRetreat();
                            break;

                        case 9: // '\t'
                            if (hero.isAnimEnd()) {
                                if (gameState.needsRedraw)
                                    keepGoing = false;
                                else
                                    mainScreen.enterMainMenu();
                            }
                            break;

                        case 11: // '\013'
                            hero.attackMode = 0;
                            if (hero.isAnimEnd()) {
                                hero.startAction(12, true);
                                dialogRenderer.setShake(4, 4);
                            }
                            break;

                        case 12: // '\f'
                            if (hero.isAnimEnd()) {
                                hero.resetRetreat();
                                hero.attackMode = -1;
                            }
                            break;

                        case 14: // '\016'
                            if (hero.isAnimEnd()) {
                                if (mainScreen.isActionPressed(false))
                                    hero.actionHeld = true;
                                if (hero.isAnimEnd()) {
                                    dialogRenderer.setShake(6, 6);
                                    hero.setAction(0, 20);
                                }
                                hero.actionHeld = false;
                            }
                            break;

                        case 15: // '\017'
                            if (!hero.isOffScreenX()) {
                                if (mainScreen.isActionPressed(false))
                                    hero.actionHeld = true;
                                else if (mainScreen.isPagePressed(true) && !hero.flags[0]) {
                                    hero.startAction(26, true);
                                    break typeSwitch;
                                } else if (mainScreen.isMenuKeyPressed(true) && hero.flags[0]) {
                                    hero.startAction(26, true);
                                }
                                if (hero.isAnimEnd()) {
                                    if (!gameCanvas.keyFireHeld) {
                                        if (!hero.autoCast)
                                            hero.setAction(0, 16);
                                        else if (!saveManager.paused)
                                            hero.setAction(0, 15);
                                        else
                                            hero.setAction(0, 16);
                                    } else if (!hero.actionHeld || !saveManager.paused) {
                                        if (hero.actionHeld)
                                            hero.setAction(0, 15);
                                        else
                                            hero.resetRetreat();
                                    } else {
                                        hero.setAction(0, 16);
                                    }
                                    hero.actionHeld = false;
                                    saveManager.paused = false;
                                }
                            }
                            break;

                        case 16: // '\020'
                            if (!hero.isOffScreenX()) {
                                if (mainScreen.isActionPressed(false))
                                    hero.actionHeld = true;
                                else if (mainScreen.isPagePressed(true) && !hero.flags[0]) {
                                    hero.startAction(26, true);
                                    break typeSwitch;
                                } else if (mainScreen.isMenuKeyPressed(true) && hero.flags[0]) {
                                    hero.startAction(26, true);
                                }
                                if (hero.isAnimEnd()) {
                                    if (gameCanvas.keyFireHeld && !hero.actionHeld) {
                                        if (hero.actionHeld)
                                            hero.setAction(0, 15);
                                        else
                                            hero.resetRetreat();
                                    } else {
                                        hero.setAction(0, 17);
                                    }
                                    hero.actionHeld = false;
                                    saveManager.paused = false;
                                }
                            }
                            break;

                        case 17: // '\021'
                            if (!hero.isOffScreenX()) {
                                if (mainScreen.isActionPressed(false))
                                    hero.actionHeld = true;
                                else if (mainScreen.isPagePressed(true) && !hero.flags[0]) {
                                    hero.startAction(26, true);
                                    break typeSwitch;
                                } else if (mainScreen.isMenuKeyPressed(true) && hero.flags[0]) {
                                    hero.startAction(26, true);
                                }
                                if (hero.isAnimEnd()) {
                                    if (!gameCanvas.keyFireHeld)
                                        hero.setAction(0, 18);
                                    if (!hero.actionHeld) {
                                        if (hero.actionHeld)
                                            hero.setAction(0, 15);
                                        else
                                            hero.resetRetreat();
                                    } else {
                                        hero.setAction(0, 18);
                                    }
                                    hero.actionHeld = false;
                                    saveManager.paused = false;
                                }
                            }
                            break;

                        case 18: // '\022'
                            if (!hero.isOffScreenX()) {
                                if (mainScreen.isActionPressed(false))
                                    hero.actionHeld = true;
                                else if (mainScreen.isPagePressed(true) && !hero.flags[0]) {
                                    hero.startAction(26, true);
                                    break typeSwitch;
                                } else if (mainScreen.isMenuKeyPressed(true) && hero.flags[0]) {
                                    hero.startAction(26, true);
                                }
                                if (hero.isAnimEnd()) {
                                    if (!gameCanvas.keyFireHeld)
                                        hero.setAction(0, 19);
                                    if (!hero.actionHeld) {
                                        if (hero.actionHeld)
                                            hero.setAction(0, 15);
                                        else
                                            hero.resetRetreat();
                                    } else {
                                        hero.setAction(0, 19);
                                    }
                                    hero.actionHeld = false;
                                    saveManager.paused = false;
                                }
                            }
                            break;

                        case 19: // '\023'
                            if (hero.isAnimEnd()) {
                                dialogRenderer.setShake(4, 4);
                                hero.setAction(0, 20);
                            }
                            break;

                        case 20: // '\024'
                            if (!hero.isOffScreenX()) {
                                if (mainScreen.isActionPressed(false))
                                    hero.actionHeld = true;
                                else if (mainScreen.isPagePressed(true) && !hero.flags[0]) {
                                    hero.startAction(26, true);
                                    break typeSwitch;
                                } else if (mainScreen.isMenuKeyPressed(true) && hero.flags[0]) {
                                    hero.startAction(26, true);
                                }
                                if (hero.isAnimEnd()) {
                                    if (!gameCanvas.keyFireHeld)
                                        hero.setAction(0, 15);
                                    if (hero.actionHeld && gameCanvas.keyFireHeld)
                                        hero.setAction(0, 15);
                                    else if (!hero.actionHeld && gameCanvas.keyFireHeld)
                                        hero.resetRetreat();
                                    else
                                        hero.setAction(0, 15);
                                    hero.actionHeld = false;
                                    saveManager.paused = false;
                                }
                            }
                            break;

                        case 21: // '\025'
                            if (hero.isAnimEnd()) {
                                hero.attackMode = 1;
                                if (hero.autoCast) {
                                    int effectId = hero.spawnEffect(hero.spriteIndex, false, 21, 3, hero.flags[0], 30, -20);
                                    spriteManager.queueAll();
                                    spriteManager.removePending(effectId);
                                }
                                hero.resetRetreat();
                                hero.attackMode = -1;
                            }
                            break;

                        case 22: // '\026'
                            if (hero.isSkillReady(2)) {
                                if (hero.autoCast) {
                                    int effectId = hero.spawnEffect(hero.spriteIndex, true, 53, 0, hero.flags[0], 0, -100);
                                    spriteManager.queueAll();
                                    spriteManager.removePending(effectId);
                                }
                                ScreenTransition.begin(1);
                            } else if (hero.isAnimEnd())
                                hero.resetRetreat();
                            break;

                        case 23: // '\027'
                            if (hero.isAnimEnd()) {
                                if (hero.autoCast) {
                                    int effectId = hero.spawnActor(-1, 40, 0, false, mainScreen.screenWidth / 2 + gameState.rowCount, mainScreen.screenHeight / 2 + gameState.colCount);
                                    spriteManager.queueAll();
                                    spriteManager.removePending(effectId);
                                }
                                hero.resetRetreat();
                            }
                            break;

                        case 24: // '\030'
                            if (hero.isAnimEnd()) {
                                if (!hero.spellLatched) {
                                    hero.attackMode = 3;
                                    hero.spawnActor(hero.spriteIndex, 22, 0, hero.flags[0], 40, 0);
                                    hero.attackMode = -1;
                                    hero.spellLatched = true;
                                }
                                hero.spellLatched = false;
                                hero.resetRetreat();
                            }
                            break;

                        case 25: // '\031'
                            if (hero.isAnimEnd()) {
                                hero.setAction(0, 34);
                                hero.jumpVelocity = -16;
                                hero.gravity = 1;
                            }
                            break;

                        case 26: // '\032'
                            if (mainScreen.isActionPressed(false))
                                hero.actionHeld = true;
                            else if (mainScreen.isPagePressed(true) && !hero.flags[0]) {
                                hero.startAction(26, true);
                                break typeSwitch;
                            } else if (mainScreen.isMenuKeyPressed(true) && hero.flags[0]) {
                                hero.startAction(26, true);
                                break typeSwitch;
                            }
                            if (hero.isAnimEnd()) {
                                if (!gameCanvas.keyFireHeld)
                                    hero.setAction(0, 15);
                                if (!hero.actionHeld && !hero.actionHeld)
                                    hero.resetRetreat();
                                else
                                    hero.setAction(0, 15);
                                hero.actionHeld = false;
                                saveManager.paused = false;
                            }
                            break;

                        case 27: // '\033'
                        case 29: // '\035'
                        case 30: // '\036'
                        case 31: // '\037'
                        case 32: // ' '
                            idleTicks++;
                            hero.attackMode = 5;
                            if (mainScreen.isActionPressed(false))
                                hero.actionHeld = true;
                            else if (mainScreen.isConfirmPressed(false)) {
                                if (hero.state != 31)
                                    hero.setState(31);
                            } else if (mainScreen.isSpecialPressed(false)) {
                                if (hero.state != 32)
                                    hero.setState(32);
                            } else if (mainScreen.isPagePressed(false)) {
                                if (hero.state != 27)
                                    hero.setState(27);
                                hero.turnAround(true);
                            } else if (mainScreen.isMenuKeyPressed(false)) {
                                if (hero.state != 27)
                                    hero.setState(27);
                                hero.turnAround(false);
                            }
                            if (idleTicks > 50) {
                                idleTicks = 0;
                                hero.attackMode = -1;
                                if (!gameCanvas.keyFireHeld)
                                    hero.setAction(0, 15);
                                if (!hero.actionHeld && !hero.actionHeld)
                                    hero.resetRetreat();
                                else
                                    hero.setAction(0, 15);
                            }
                            hero.actionHeld = false;
                            saveManager.paused = false;
                            break;

                        case 28: // '\034'
                            ScreenTransition.begin(1);
                            if (hero.step == 0) {
                                BattleData.restoreCooldown(5);
                                spriteManager.queueAll();
                                spriteManager.removePending(hero.spriteIndex);
                            }
                            if (hero.isAnimEnd()) {
                                ScreenTransition.reset();
                                spriteManager.clearPending();
                                hero.setAction(0, 27);
                            }
                            break;

                        case 33: // '!'
                            if (!hero.isOffScreenX()) {
                                if (hero.isAnimEnd())
                                    hero.resetRetreat();
                                if (mainScreen.isActionPressed(false)) {
                                    hero.actionHeld = true;
                                    hero.startAction(14, true);
                                }
                                break;
                            }
                            break typeSwitch;

                        case 34: // '"'
                            if (mainScreen.isActionPressed(false))
                                hero.actionHeld = true;
                            if (hero.isAnimEnd())
                                hero.setAction(0, 35);
                            break;

                        case 35: // '#'
                            if (hero.isAnimEnd()) {
                                hero.setAction(0, 38);
                                hero.jumpVelocity = 25;
                                hero.gravity = 5;
                            }
                            break;

                        case 36: // '$'
                            if (hero.getVertSpeed() >= 0)
                                hero.setAction(0, 37);
                            else if (mainScreen.isSpecialPressed(true)) {
                                hero.startAction(38, true);
                                break typeSwitch;
                            }
                            break;

                        case 37: // '%'
                            if (mainScreen.isActionPressed(false))
                                hero.actionHeld = true;
                            if (hero.isAnimEnd())
                                if (!gameCanvas.keyFireHeld)
                                    hero.setAction(0, 15);
                                else if (!hero.actionHeld) {
                                    if (!hero.actionHeld)
                                        hero.resetRetreat();
                                    else
                                        hero.setAction(0, 15);
                                } else {
                                    hero.setAction(0, 15);
                                }
                            break;

                        case 38: // '&'
                            if (hero.getVertSpeed() >= 0) {
                                hero.setAction(0, 39);
                                dialogRenderer.setShake(4, 4);
                            }
                            break;

                        case 39: // '\''
                            if (!hero.isOffScreenX()) {
                                if (mainScreen.isActionPressed(false)) {
                                    hero.actionHeld = true;
                                }
                                if (hero.isAnimEnd()) {
                                    if (!gameCanvas.keyFireHeld)
                                        hero.setAction(0, 15);
                                    else if (!hero.actionHeld) {
                                        if (!hero.actionHeld)
                                            hero.resetRetreat();
                                        else
                                            hero.setAction(0, 15);
                                    } else {
                                        hero.setAction(0, 15);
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
                            if (mainScreen.isConfirmPressed(false)
                                    || !gameCanvas.keyLeftHeld && sprite1.state != 2)
                                sprite1.chooseAttackState(0);
                            if (mainScreen.isSpecialPressed(false)
                                    || !gameCanvas.keyRightHeld && sprite1.state != 3)
                                sprite1.chooseAttackState(1);
                            if (mainScreen.isPagePressed(false)
                                    || !gameCanvas.keyUpHeld && sprite1.state != 1)
                                sprite1.chooseAttackState(2);
                            if (mainScreen.isMenuKeyPressed(false) || !gameCanvas.keyDownHeld
                                    && sprite1.state != 1)
                                sprite1.chooseAttackState(3);
                            break;

                        case 1: // '\001'
                            if (sprite1.flags[0] && !mainScreen.isPagePressed(false)
                                    && gameCanvas.keyUpHeld)
                                sprite1.tickTimeout();
                            else if (!sprite1.flags[0] && !mainScreen.isMenuKeyPressed(false)
                                    && gameCanvas.keyDownHeld)
                                sprite1.tickTimeout();
                            break;

                        case 2: // '\002'
                            if (!mainScreen.isConfirmPressed(false) && gameCanvas.keyLeftHeld)
                                sprite1.tickTimeout();
                            break;

                        case 3: // '\003'
                            if (!mainScreen.isSpecialPressed(false) && gameCanvas.keyRightHeld)
                                sprite1.tickTimeout();
                            break;
                    }
                    break;
            }
            if (BattleData.getHp(0) <= 0 && state != 9)
                setAction(0, 9);
        }
        mainScreen.inputHandled = false;
        return true;
    }

    final boolean move(boolean force) {
        if (!frozen) {
            velX += accelX;
            velY += accelY;
            vertSpeed += jumpVelocity << 8;
            jumpVelocity += gravity;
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
        if (hasDelay()) {
            stepX = 0;
            stepY = 0;
        }
        hitLeft = -1;
        hitRight = -1;
        hitUp = -1;
        hitDown = -1;
        for (int step = 0; step < totalSteps; step++) {
            xPos += stepX;
            if (speedX != 0)
                if (speedX > 0) {
                    if (moveX(1, false))
                        stepX = 0;
                } else if (moveX(-1, false))
                    stepX = 0;
            yPos += stepY;
            if (speedY != 0)
                if (speedY > 0) {
                    if (moveY(1, false))
                        stepY = 0;
                } else if (moveY(-1, false))
                    stepY = 0;
        }
        if (hitLeft == -1)
            moveX(-1, true);
        if (hitRight == -1)
            moveX(1, true);
        if (hitUp == -1)
            moveY(-1, true);
        if (hitDown == -1)
            moveY(1, true);
        return true;
    }

    private void tickTimeout() {
        ScreenTransition.reset();
        checkTimer(0);
        setAction(66, 0);
    }

    private boolean isOffScreenX() {
        if (mainScreen.isKeyOnePressed(true)) {
            if (autoCast) {
                int skillState;
                if ((skillState = BattleData.getEnemyState(0)) == 1) {
                    if (!BattleData.trySpendSp(0, BattleData.getEnemyValue(0))) {
                        mainScreen.addFloatingText("\u9b54\u529b\u4e0d\u8db3", 0xff0000);
                    } else {
                        BattleData.restoreCooldown(0);
                        mainScreen.initCamera();
                        startAction(11, true);
                    }
                } else if (skillState == 2)
                    mainScreen.addFloatingText("\u6280\u80fd\u51b7\u5374\u4e2d", 0xff0000);
                else {
                    mainScreen.addFloatingText("\u6280\u80fd\u672a\u5f00\u542f", 0xff0000);
                    mainScreen.addTooltipEntry("\u53f3\u8f6f\u952e\u7cfb\u7edf\u4e2d\u6280\u80fd\u680f\u53ef\u4ee5\u5f00\u542f\u6280\u80fd", 0, 10);
                }
            } else if (BattleData.getEnemyState(0) == 1 && BattleData.trySpendSp(0, BattleData.getEnemyValue(0)))
                startAction(11, true);
            return true;
        } else if (mainScreen.isUpPressed(true)) {
            if (autoCast) {
                int skillState;
                if ((skillState = BattleData.getEnemyState(1)) == 1) {
                    if (!BattleData.trySpendSp(0, BattleData.getEnemyValue(1))) {
                        mainScreen.addFloatingText("\u9b54\u529b\u4e0d\u8db3", 0xff0000);
                        return true;
                    }
                    BattleData.restoreCooldown(1);
                } else if (skillState == 2) {
                    mainScreen.addFloatingText("\u6280\u80fd\u51b7\u5374\u4e2d", 0xff0000);
                    return true;
                } else {
                    mainScreen.addFloatingText("\u6280\u80fd\u672a\u5f00\u542f", 0xff0000);
                    mainScreen.addTooltipEntry("\u53f3\u8f6f\u952e\u7cfb\u7edf\u4e2d\u6280\u80fd\u680f\u53ef\u4ee5\u5f00\u542f\u6280\u80fd", 0, 10);
                    return true;
                }
            }
            startAction(21, true);
            return true;
        } else if (mainScreen.isDownPressed(true)) {
            if (autoCast) {
                int skillState;
                if ((skillState = BattleData.getEnemyState(2)) == 1) {
                    if (!BattleData.trySpendSp(0, BattleData.getEnemyValue(2))) {
                        mainScreen.addFloatingText("\u9b54\u529b\u4e0d\u8db3", 0xff0000);
                        return true;
                    }
                    BattleData.restoreCooldown(2);
                } else if (skillState == 2) {
                    mainScreen.addFloatingText("\u6280\u80fd\u51b7\u5374\u4e2d", 0xff0000);
                    return true;
                } else {
                    mainScreen.addFloatingText("\u6280\u80fd\u672a\u5f00\u542f", 0xff0000);
                    mainScreen.addTooltipEntry("\u53f3\u8f6f\u952e\u7cfb\u7edf\u4e2d\u6280\u80fd\u680f\u53ef\u4ee5\u5f00\u542f\u6280\u80fd", 0, 10);
                    return true;
                }
            }
            startAction(22, true);
            return true;
        } else if (mainScreen.isLeftPressed(true)) {
            if (autoCast) {
                int skillState;
                if ((skillState = BattleData.getEnemyState(3)) == 1) {
                    if (!BattleData.trySpendSp(0, BattleData.getEnemyValue(3))) {
                        mainScreen.addFloatingText("\u9b54\u529b\u4e0d\u8db3", 0xff0000);
                        return true;
                    }
                    BattleData.restoreCooldown(3);
                } else if (skillState == 2) {
                    mainScreen.addFloatingText("\u6280\u80fd\u51b7\u5374\u4e2d", 0xff0000);
                    return true;
                } else {
                    mainScreen.addFloatingText("\u6280\u80fd\u672a\u5f00\u542f", 0xff0000);
                    mainScreen.addTooltipEntry("\u53f3\u8f6f\u952e\u7cfb\u7edf\u4e2d\u6280\u80fd\u680f\u53ef\u4ee5\u5f00\u542f\u6280\u80fd", 0, 10);
                    return true;
                }
            }
            startAction(24, true);
            return true;
        } else if (mainScreen.isRightPressed(true)) {
            if (autoCast) {
                int skillState;
                if ((skillState = BattleData.getEnemyState(4)) == 1) {
                    if (!BattleData.trySpendSp(0, BattleData.getEnemyValue(4))) {
                        mainScreen.addFloatingText("\u9b54\u529b\u4e0d\u8db3", 0xff0000);
                        return true;
                    }
                    BattleData.restoreCooldown(4);
                } else if (skillState == 2) {
                    mainScreen.addFloatingText("\u6280\u80fd\u51b7\u5374\u4e2d", 0xff0000);
                    return true;
                } else {
                    mainScreen.addFloatingText("\u6280\u80fd\u672a\u5f00\u542f", 0xff0000);
                    mainScreen.addTooltipEntry("\u53f3\u8f6f\u952e\u7cfb\u7edf\u4e2d\u6280\u80fd\u680f\u53ef\u4ee5\u5f00\u542f\u6280\u80fd", 0, 10);
                    return true;
                }
            }
            startAction(23, true);
            return true;
        } else if (mainScreen.isConfirmPressed(true)) {
            if (isAtEdge()) {
                if (autoCast) {
                    int skillState;
                    if ((skillState = BattleData.getEnemyState(7)) == 1) {
                        if (!BattleData.trySpendSp(0, BattleData.getEnemyValue(7))) {
                            mainScreen.addFloatingText("\u9b54\u529b\u4e0d\u8db3", 0xff0000);
                            return true;
                        }
                        BattleData.restoreCooldown(7);
                    } else if (skillState == 2) {
                        mainScreen.addFloatingText("\u6280\u80fd\u51b7\u5374\u4e2d", 0xff0000);
                        return true;
                    } else {
                        mainScreen.addFloatingText("\u6280\u80fd\u672a\u5f00\u542f", 0xff0000);
                        mainScreen.addTooltipEntry("\u53f3\u8f6f\u952e\u7cfb\u7edf\u4e2d\u6280\u80fd\u680f\u53ef\u4ee5\u5f00\u542f\u6280\u80fd", 0, 10);
                        return true;
                    }
                }
                startAction(25, true);
                return true;
            }
        } else if (mainScreen.isPagePressed(true)) {
            if (isAtEdge()) {
                startAction(33, true);
                turnAround(true);
                return true;
            }
        } else if (mainScreen.isMenuKeyPressed(true)) {
            if (isAtEdge()) {
                startAction(33, true);
                turnAround(false);
                return true;
            }
        } else if (mainScreen.isFirePressed(true)) {
            if (autoCast) {
                int skillState;
                if ((skillState = BattleData.getEnemyState(5)) == 1) {
                    if (!BattleData.trySpendSp(0, BattleData.getEnemyValue(5))) {
                        mainScreen.addFloatingText("\u9b54\u529b\u4e0d\u8db3", 0xff0000);
                        return false;
                    }
                } else if (skillState == 2) {
                    mainScreen.addFloatingText("\u6280\u80fd\u51b7\u5374\u4e2d", 0xff0000);
                    return false;
                } else {
                    mainScreen.addFloatingText("\u6280\u80fd\u672a\u5f00\u542f", 0xff0000);
                    mainScreen.addTooltipEntry("\u53f3\u8f6f\u952e\u7cfb\u7edf\u4e2d\u6280\u80fd\u680f\u53ef\u4ee5\u5f00\u542f\u6280\u80fd", 0, 10);
                    return false;
                }
            }
            startAction(28, true);
        }
        return false;
    }

    private void resetRetreat() {
        ScreenTransition.reset();
        checkTimer(0);
        setAction(0, 0);
    }

    private void chooseMoveState(int direction) {
        switch (direction) {
            case 0: // '\0'
                setAction(0, 2);
                break;

            case 1: // '\001'
                setAction(0, 3);
                break;

            case 2: // '\002'
                setAction(0, 1);
                turnAround(true);
                break;

            case 3: // '\003'
                setAction(0, 1);
                turnAround(false);
                break;

            case 4: // '\004'
                setAction(0, 4);
                break;

            case 5: // '\005'
                setAction(0, 5);
                break;
        }
    }

    private void chooseAttackState(int direction) {
        switch (direction) {
            case 0: // '\0'
                setAction(66, 2);
                break;

            case 1: // '\001'
                setAction(66, 3);
                break;

            case 2: // '\002'
                setAction(66, 1);
                turnAround(true);
                break;

            case 3: // '\003'
                setAction(66, 1);
                turnAround(false);
                break;
        }
    }

    private void turnAround(boolean facing) {
        if (flags[0] == facing)
            return;
        flags[0] = facing;
        velX = -velX;
        accelX = -accelX;
        speed = -speed;
        refreshFrame(false);
        updateAnimation(true);
    }

    // True when the same input repeats within 500 ms.
    private boolean isAtEdge() {
        lastCheckTime = prevCheckTime;
        prevCheckTime = System.currentTimeMillis();
        if (gameState.pendingAction == cachedPendingAction && cachedLastKey == gameState.lastKey && prevCheckTime - lastCheckTime <= 500L)
            return true;
        cachedPendingAction = gameState.pendingAction;
        cachedLastKey = gameState.lastKey;
        return false;
    }
}
