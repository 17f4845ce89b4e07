/*
 * Runs scripted story sequences and the triggers that start them, sharing state with GameState,
 * MainScreen and SpriteManager through static fields. While no script is playing, updateScripts is
 * called once per update. A call that finds a trigger queued on an earlier call starts it;
 * otherwise the call scans the scene's trigger table and queues at most one script whose condition
 * holds. startScript loads a script's rows into GameState.scriptLines, and runScriptCommands then
 * executes them block by block, advancing only when every row of a block has finished. After the
 * last block, task targets and offers tied to the scene and script are settled and the script
 * state is cleared.
 */
package main;

import unnamed.PlayerStats;
import unnamed.GameContext;
import unnamed.GfxUtil;
import unnamed.GraphicsUtil;
import unnamed.HeroBag;
import unnamed.MapData;
import unnamed.ResourceLoader;
import unnamed.ScreenTransition;
import unnamed.ShopMenu;
import unnamed.TextPager;
import unnamed.TileMap;

/**
 * Keeps one global script session in static fields, so at most one script runs and one trigger
 * waits at a time. initLevelTables must run for a scene before actor ids in triggers or commands
 * are decoded, because the decoding adds sceneActorStart or doorStart.
 */
public final class ScriptController {
    /**
     * Passed to startScript as autoPlay when the queued trigger starts. queueTrigger sets it when
     * a trigger row's column 3 is 0, so such scripts are recorded as started and never queue
     * again.
     */
    private static boolean pendingReverse = false;
    /**
     * Id of the script loaded by startScript. The end-of-script pass in runScriptCommands matches
     * it against task targets and offers, then resets it to 0.
     */
    static int currentScriptId = 0;
    /**
     * pendingTriggerId and hasPendingTrigger form a one-slot queue: queueTrigger fills it and
     * updateScripts empties it on its next call. A second queueTrigger before then replaces the
     * first id.
     */
    private static int pendingTriggerId = 0;
    private static boolean hasPendingTrigger = false;
    /**
     * Rows loaded by loadTriggerScript. Column 0 selects the condition kind, 1 the scene, 2 the
     * script to start and 3 whether that script records itself as started (0 does). Columns 4 and
     * 5 hold kind-specific arguments, and kind 4 reads actor ids from column 5 to the end of the
     * row.
     */
    private static int[][] triggerTable;
    /**
     * Call count for trigger kind 9. It is shared by every row of that kind and reset to 0 when
     * one of them fires.
     */
    private static int triggerCounter = 0;
    /**
     * Ids that triggers marked finished through markDone. It grows by one per call and keeps
     * duplicates.
     */
    static int[] doneScriptIds = null;
    /**
     * Ids recorded by startScript with autoPlay true. Any id in this list is refused by
     * startScript and queueTrigger, and isNotStarted reports it as started.
     */
    static int[] startedScriptIds;
    /**
     * Call count for command 44. A single counter serves every wait row and is cleared when a wait
     * finishes.
     */
    private static int waitCounter = 0;
    /**
     * Index returned by the most recent command-41 spawn.
     */
    private static int lastSpawnId = 0;
    public static int lastSelectedId = -1;
    /**
     * Position within a getDefaultTable row used by command 33, which resets it to 0 and leaves it
     * at 1 after applying the first entry.
     */
    static int scriptStep = 0;
    /**
     * Pixel position stored by scheduleTransition. restorePlayerPosition shifts it left 8 bits
     * into the hero's fixed-point coordinates.
     */
    static int warpX = 0;
    static int warpY = 0;
    private static boolean warpFlip = false;
    /**
     * True between scheduleTransition and the restorePlayerPosition call that consumes it.
     */
    static boolean warpPending = false;
    /**
     * The defaults apply only until initLevelTables recomputes this range from the fixed record
     * tables.
     */
    public static int minimalPoolStart = 4;
    public static int minimalPoolEnd = 16;
    /**
     * Set by initLevelTables to the span of records that follow the scene's b_script records, up
     * to where the door records begin.
     */
    static int mapSpriteStart;
    static int mapSpriteEnd;
    /**
     * Record counts derived in initLevelTables: flagM from table M, countH from table N, and
     * countN as one less than table B's record count.
     */
    static short flagM = 0;
    private static short countH = 0;
    static short countN = 0;
    private static int countI = 0;
    private static int countJ = 0;
    /**
     * Sum of countN, flagM, countH and the record count of table Q.
     */
    public static int totalO = 0;
    public static int clonePoolSize = 0;
    /**
     * Bounds of the second and third fixed record groups. Trigger kind 10 also checks the actors
     * in these ranges.
     */
    private static int startK = 0;
    private static int endL = 0;
    private static int startM = 0;
    private static int endN = 0;
    /**
     * Start and end record indices of each actor group inside GameState.spriteRecords, set by
     * initLevelTables. Decoded actor ids in trigger rows and script commands are offsets from
     * sceneActorStart or doorStart.
     */
    public static int poolAStart = 0;
    public static int poolAEnd = 0;
    public static int poolCStart = 0;
    public static int poolCEnd = 0;
    public static int clonePoolStart = 0;
    private static int clonePoolEnd = 0;
    public static int sceneActorStart = 0;
    public static int sceneActorEnd = 0;
    public static int doorStart = 0;
    public static int doorEnd = 0;

    /**
     * Starts a story script unless its id is already recorded as started, and returns whether the
     * rows were loaded. With autoPlay the id is appended before loading, so a script whose file is
     * missing is still refused later. The previous script and any queued trigger are cleared
     * first, so a failed load leaves nothing running and returns false. Without autoPlay the id is
     * not recorded, and the same script can be started again.
     */
    public static boolean startScript(int scriptId, boolean autoPlay) {
        // A null list means nothing has been recorded yet, so every id passes this check.
        if (startedScriptIds != null) {
            for (int i = 0; i < startedScriptIds.length; i++) {
                if (startedScriptIds[i] == scriptId) {
                    return false;
                }
            }
        }
        if (autoPlay) {
            if (startedScriptIds == null) {
                startedScriptIds = new int[1];
                startedScriptIds[0] = scriptId;
            } else {
                // Grows by exactly one slot per id: the old array is copied and the id goes in the
                // last place. For example, [3, 7] plus 9 becomes [3, 7, 9].
                int[] grown = new int[startedScriptIds.length + 1];
                System.arraycopy(startedScriptIds, 0, grown, 0, startedScriptIds.length);
                grown[grown.length - 1] = scriptId;
                startedScriptIds = grown;
            }
        }
        // Runs before the load, so the old rows and any queued trigger are dropped even when the
        // new file cannot be read.
        resetScriptState();
        System.out.println(new StringBuffer("剧情脚本ID: ").append(scriptId).toString());
        // Each row of the matrix is one command. Column 0 is the opcode, column 6 of a block's
        // first row is the block length, and column 7 is the run state that runScriptCommands
        // reads and writes.
        GameState.scriptLines = ResourceLoader.loadShortMatrix(new StringBuffer("/story_data/script").append(scriptId).append(".bin").toString());
        if (GameState.scriptLines == null) {
            GameState.scriptLines = null;
        }
        if (GameState.scriptLines == null) {
            return false;
        }
        // Only a successful load reaches these assignments. The letterbox stays on until
        // runScriptCommands finishes the last block.
        currentScriptId = scriptId;
        GameState.scriptLine = 0;
        GameState.scriptRunning = true;
        MainScreen.setLetterbox(true);
        SpriteManager.clearPending();
        return true;
    }

    /**
     * Called once per update to decide whether a new script should start. It returns false only
     * while a script is running and true otherwise. Work is split across calls: a call that finds
     * a queued trigger starts it and returns, while a call that scans the table queues at most one
     * script and leaves starting it to the next call.
     */
    public static boolean updateScripts() {
        // A running script blocks every trigger check, and false is the only result that signals
        // one is playing.
        if (GameState.scriptRunning) {
            return false;
        } else if (hasPendingTrigger) {
            // pendingReverse becomes autoPlay, so rows whose column 3 is 0 record their script as
            // started and cannot fire again.
            startScript(pendingTriggerId, pendingReverse);
            hasPendingTrigger = false;
            pendingReverse = false;
            return true;
        } else if (triggerTable == null) {
            return true;
        } else {
            // mapItems[0] is the hero. Every position test below shifts its x right 8 bits to get
            // the integer pixel part of the fixed-point coordinate, so an xPos of 25600 gives 100.
            int[][] table = triggerTable;
            Sprite player;
            // Rows are checked only while getVertSpeed returns 0. While the hero has vertical
            // speed, nothing is queued and the call still returns true.
            if ((player = GameState.mapItems[0]).getVertSpeed() == 0) {
                for (int j = 0; j < table.length; j++) {
                    // A row is skipped unless its scene column matches the current scene and its
                    // script is not yet recorded as started.
                    if (!(GameState.sceneId != table[j][1] || !isNotStarted(table[j][2]))) {
                        int fired = 0;
                        int index;
                        switch (table[j][0]) {
                        // Kind 0 uses column 5 as a pixel line. When column 4 is nonzero and the
                        // hero's type is 0, the row fires once the hero is left of the line. Every
                        // other combination fires once the hero is right of it. For example, with
                        // column 4 at 0, a line at 300 and the hero at pixel 310, the row fires.
                        case 0:
                            if (table[j][4] != 0) {
                                if (player.type == 0) {
                                    if (player.xPos >> 8 < table[j][5]) {
                                        fired = 1;
                                        queueTrigger(table[j][2], table[j][3] == 0);
                                    }
                                } else if (player.xPos >> 8 > table[j][5]) {
                                    fired = 1;
                                    queueTrigger(table[j][2], table[j][3] == 0);
                                }
                            } else if (player.type == 0) {
                                if (player.xPos >> 8 > table[j][5]) {
                                    fired = 1;
                                    queueTrigger(table[j][2], table[j][3] == 0);
                                }
                            } else if (player.xPos >> 8 > table[j][5]) {
                                fired = 1;
                                queueTrigger(table[j][2], table[j][3] == 0);
                            }
                            break;
                        // Kind 1 fires on the hit points of the actor decoded from column 4,
                        // compared with column 5 as a limit.
                        case 1: {
                            short actorIndex;
                            // Actor ids encode their group in the last decimal digit: a remainder
                            // of 0 gives the absolute index id / 10, and any other remainder adds
                            // sceneActorStart. For example, 30 means mapItems[3] and 31 means
                            // sceneActorStart + 3.
                            if (table[j][4] % 10 == 0) {
                                actorIndex = (short) (table[j][4] / 10);
                            } else {
                                actorIndex = (short) (table[j][4] / 10 + sceneActorStart);
                            }
                            Sprite target = GameState.mapItems[actorIndex];
                            // a negative threshold is a percentage of the maximum hp
                            if (table[j][5] < 0) {
                                // Multiplying before dividing keeps integer precision. With a max
                                // of 400 and column 5 at -25, the limit is 400 * 25 / 100 = 100,
                                // so the row fires at 100 hit points or less.
                                if (target.hitPoints <= target.maxHitPoints * Math.abs(table[j][5]) / 100) {
                                    if (player.type == 0) {
                                        queueTrigger(table[j][2], table[j][3] == 0);
                                        fired = 1;
                                        break;
                                    }
                                    if (player.xPos >> 8 > table[j][5]) {
                                        fired = 1;
                                        queueTrigger(table[j][2], table[j][3] == 0);
                                    }
                                }
                                break;
                            }
                            // A threshold of zero or more compares raw hit points, so 0 fires only
                            // once the actor has no hit points left.
                            if (target.hitPoints <= table[j][5]) {
                                if (player.type == 0) {
                                    fired = 1;
                                    queueTrigger(table[j][2], table[j][3] == 0);
                                } else if (player.xPos >> 8 > table[j][5]) {
                                    fired = 1;
                                    queueTrigger(table[j][2], table[j][3] == 0);
                                }
                            }
                            break;
                        }
                        // Kind 2 chains scripts: it fires once the script in column 4 is recorded
                        // as started. Both branches queue the same way, so the hero's type does
                        // not change the outcome.
                        case 2:
                            if (isNotStarted(table[j][2]) && !isNotStarted(table[j][4])) {
                                if (player.type == 0) {
                                    fired = 1;
                                    queueTrigger(table[j][2], table[j][3] == 0);
                                } else {
                                    fired = 1;
                                    queueTrigger(table[j][2], table[j][3] == 0);
                                }
                            }
                            break;
                        // Kind 3 fires once no actor in the scene-actor range has flag 3 set.
                        // markDone stops the row from firing again even when column 3 leaves the
                        // script unrecorded.
                        case 3:
                            if (isNotDone(table[j][2])) {
                                boolean anyAlive = false;
                                for (index = sceneActorStart; index < sceneActorEnd; index++) {
                                    if (GameState.mapItems[index].flags[3]) {
                                        anyAlive = true;
                                        break;
                                    }
                                }
                                if (!anyAlive) {
                                    markDone(table[j][2]);
                                    fired = 1;
                                    queueTrigger(table[j][2], table[j][3] == 0);
                                }
                            }
                            break;
                        // Kind 4 applies after the script in column 4 has started. It fires when
                        // every actor listed from column 5 to the end of the row has flag 3
                        // cleared, and it also puts the hero into state 0.
                        case 4:
                            if (isNotStarted(table[j][2]) && !isNotStarted(table[j][4])) {
                                boolean allGone = true;
                                // These ids use the same last-digit encoding as kind 1. The first
                                // listed actor with flag 3 set stops the scan and blocks the row.
                                for (index = 5; index < table[j].length; index++) {
                                    short actorIndex;
                                    if (table[j][index] % 10 == 0) {
                                        actorIndex = (short) (table[j][index] / 10);
                                    } else {
                                        actorIndex = (short) (table[j][index] / 10 + sceneActorStart);
                                    }
                                    if (GameState.mapItems[actorIndex].flags[3]) {
                                        allGone = false;
                                        break;
                                    }
                                }
                                if (allGone) {
                                    markDone(table[j][2]);
                                    player.changeState(0, true);
                                    fired = 1;
                                    queueTrigger(table[j][2], table[j][3] == 0);
                                }
                            }
                            break;
                        // Kind 5 fires once, guarded by the done list, when the id held in column
                        // 1 is present in the started list.
                        case 5:
                            if (!isNotStarted(table[j][1]) && isNotDone(table[j][2])) {
                                fired = 1;
                                queueTrigger(table[j][2], table[j][3] == 0);
                                markDone(table[j][2]);
                            }
                            break;
                        // Kind 6 ends the arrow challenge once the hit count reaches the required
                        // count while the challenge is on. Flag 3 is cleared on every scene actor
                        // and every pool C actor. The hero then spawns an object whose power is
                        // the required count, but at least 20: 12 required gives 20, and 35 gives
                        // 35.
                        case 6:
                            if (!isNotStarted(table[j][1]) && isNotDone(table[j][2])
                                    && MainScreen.arrowsNeeded <= MainScreen.arrowsHit && MainScreen.arrowChallengeOn) {
                                for (index = sceneActorStart; index < sceneActorEnd; index++) {
                                    Sprite actor;
                                    if ((actor = GameState.mapItems[index]).flags[3]) {
                                        actor.flags[3] = false;
                                    }
                                }
                                for (index = poolCStart; index < poolCEnd; index++) {
                                    Sprite actor;
                                    if ((actor = GameState.mapItems[index]).flags[3]) {
                                        actor.flags[3] = false;
                                    }
                                }
                                // The hit count and the challenge flag are reset below, so the
                                // completion test cannot pass again on a later scan.
                                fired = 1;
                                queueTrigger(table[j][2], table[j][3] == 0);
                                markDone(table[j][2]);
                                MainScreen.arrowsHit = 0;
                                // spawnWith returns the new actor's index in mapItems, and that
                                // index is used to set its power.
                                index = GameState.mapItems[0].spawnWith(0, false, 83, 3, 100, false, 0, 0);
                                GameState.mapItems[index].power = (MainScreen.arrowsNeeded < 20 ? 20
                                        : MainScreen.arrowsNeeded);
                                MainScreen.arrowChallengeOn = false;
                            }
                            break;
                        // Kind 7 begins the challenge that kind 6 ends. Column 5 is passed to
                        // setCountdown, and column 4 becomes the number of hits required.
                        case 7:
                            if (!isNotStarted(table[j][1]) && isNotDone(table[j][2])) {
                                MainScreen.setCountdown(table[j][5]);
                                MainScreen.arrowChallengeOn = true;
                                MainScreen.arrowsHit = 0;
                                MainScreen.arrowsNeeded = table[j][4];
                                fired = 1;
                                queueTrigger(table[j][2], table[j][3] == 0);
                                markDone(table[j][2]);
                            }
                            break;
                        // Kind 8 is kind 3 with an extra guard: the script in column 4 must be
                        // either done or started.
                        case 8:
                            if (isNotDone(table[j][2])
                                    && (!isNotDone(table[j][4]) || !isNotStarted(table[j][4]))) {
                                boolean anyAlive = false;
                                for (index = sceneActorStart; index < sceneActorEnd; index++) {
                                    if (GameState.mapItems[index].flags[3]) {
                                        anyAlive = true;
                                        break;
                                    }
                                }
                                if (!anyAlive) {
                                    markDone(table[j][2]);
                                    fired = 1;
                                    queueTrigger(table[j][2], table[j][3] == 0);
                                }
                            }
                            break;
                        // Kind 9 is a delay. Each qualifying scan adds one to triggerCounter, and
                        // the row fires once the counter passes column 5, so 40 fires on the 41st
                        // qualifying call. The counter is shared, so two kind-9 rows that qualify
                        // on the same scan each add one.
                        case 9:
                            if (isNotDone(table[j][2])
                                    && (!isNotDone(table[j][4]) || !isNotStarted(table[j][4]))) {
                                boolean waiting = true;
                                triggerCounter++;
                                if (triggerCounter > table[j][5]) {
                                    triggerCounter = 0;
                                    waiting = false;
                                }
                                if (!waiting) {
                                    markDone(table[j][2]);
                                    fired = 1;
                                    queueTrigger(table[j][2], table[j][3] == 0);
                                }
                            }
                            break;
                        // Kind 10 fires when flag 3 is clear on every actor in five ranges: scene
                        // actors, the clone pool, pool C, and the ranges bounded by startM/endN
                        // and startK/endL. Each later loop runs only while no live actor has been
                        // found.
                        case 10:
                            if (isNotDone(table[j][2])) {
                                boolean anyAlive = false;
                                for (index = sceneActorStart; index < sceneActorEnd; index++) {
                                    if (GameState.mapItems[index].flags[3]) {
                                        anyAlive = true;
                                        break;
                                    }
                                }
                                if (!anyAlive) {
                                    for (index = clonePoolStart; index < clonePoolEnd; index++) {
                                        if (GameState.mapItems[index].flags[3]) {
                                            anyAlive = true;
                                            break;
                                        }
                                    }
                                }
                                if (!anyAlive) {
                                    for (index = poolCStart; index < poolCEnd; index++) {
                                        if (GameState.mapItems[index].flags[3]) {
                                            anyAlive = true;
                                            break;
                                        }
                                    }
                                }
                                if (!anyAlive) {
                                    for (index = startM; index < endN; index++) {
                                        if (GameState.mapItems[index].flags[3]) {
                                            anyAlive = true;
                                            break;
                                        }
                                    }
                                }
                                if (!anyAlive) {
                                    for (index = startK; index < endL; index++) {
                                        if (GameState.mapItems[index].flags[3]) {
                                            anyAlive = true;
                                            break;
                                        }
                                    }
                                }
                                if (!anyAlive) {
                                    markDone(table[j][2]);
                                    fired = 1;
                                    queueTrigger(table[j][2], table[j][3] == 0);
                                }
                            }
                        }
                        // The first row that fires ends the scan. At most one script is queued per
                        // call, and later rows wait for a call with no pending trigger.
                        if (fired != 0) {
                            return true;
                        }
                    }
                }
                return true;
            }
            return true;
        }
    }

    /**
     * Returns false only when the id appears in doneScriptIds. A null list makes every id count as
     * not done. The scan is linear, so its cost grows with each markDone call.
     */
    private static boolean isNotDone(int scriptId) {
        if (doneScriptIds != null) {
            for (int i = 0; i < doneScriptIds.length; i++) {
                if (doneScriptIds[i] == scriptId) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Appends the id to doneScriptIds by reallocating the array one slot larger. Duplicates are
     * kept, since isNotDone needs only one match. The result is always false.
     */
    public static boolean markDone(int scriptId) {
        if (doneScriptIds == null) {
            doneScriptIds = new int[1];
            doneScriptIds[0] = scriptId;
        } else {
            int[] grown = new int[doneScriptIds.length + 1];
            System.arraycopy(doneScriptIds, 0, grown, 0, doneScriptIds.length);
            grown[grown.length - 1] = scriptId;
            doneScriptIds = grown;
        }
        return false;
    }

    /**
     * Loads the trigger table for the given id from /triggerScript_data/<id>.bin and replaces the
     * current one. updateScripts reads the new table on its later calls.
     */
    public static void loadTriggerScript(int triggerId) {
        System.out.println(new StringBuffer("触发脚本ID: ").append(triggerId).toString());
        triggerTable = ResourceLoader.loadIntMatrix(new StringBuffer("/triggerScript_data/").append(triggerId).append(".bin").toString());
        if (triggerTable == null) {
            int count = 0;
            for (int row = 0; row < (new int[0][]).length; row++) {
                if (triggerId == (new int[0][])[row][1]) {
                    count++;
                }
            }
            triggerTable = new int[count][];
            int filled = 0;
            for (int row = 0; row < (new int[0][]).length; row++) {
                if (triggerId == (new int[0][])[row][1]) {
                    triggerTable[filled] = (new int[0][])[row];
                    filled++;
                }
            }
        }
        System.out.println(new StringBuffer("没有触发脚本: ").append(triggerId).toString());
    }

    /**
     * Stops the running script and drops any queued trigger. pendingReverse keeps its value until
     * the next queueTrigger overwrites it.
     */
    public static void resetScriptState() {
        GameState.scriptLines = null;
        GameState.scriptLine = 0;
        GameState.scriptRunning = false;
        hasPendingTrigger = false;
        pendingTriggerId = 0;
    }

    /**
     * Works like isNotDone but over startedScriptIds: returns true unless an autoPlay start
     * recorded the id. Triggers use it to skip rows and, negated, to chain one script after
     * another.
     */
    public static boolean isNotStarted(int scriptId) {
        if (startedScriptIds != null) {
            for (int i = 0; i < startedScriptIds.length; i++) {
                if (startedScriptIds[i] == scriptId) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Queues a script for the next updateScripts call and returns true. It returns false without
     * touching the queue when the id is already recorded as started. Only one id is held, so a
     * later call replaces an earlier one.
     */
    public static boolean queueTrigger(int scriptId, boolean reverse) {
        if (startedScriptIds != null) {
            for (int i = 0; i < startedScriptIds.length; i++) {
                if (startedScriptIds[i] == scriptId) {
                    return false;
                }
            }
        }
        hasPendingTrigger = true;
        pendingTriggerId = scriptId;
        pendingReverse = reverse;
        return true;
    }

    /**
     * Executes the current block of script rows once per call. Every row still at state 0 runs its
     * command. Commands that finish at once set state 99, those that wait set state 1, and polling
     * commands stay at 0 and run again on the next call. When all rows of the block are at 99, the
     * script moves past it; after the last block, task bookkeeping runs and the script ends.
     */
    public static void runScriptCommands() {
        if (!GameState.scriptRunning) {
            return;
        }
        // The block length is read from the first row on each call. For example, scriptLine 12
        // with a length of 3 covers rows 12, 13 and 14.
        short commandCount = GameState.scriptLines[GameState.scriptLine][6];
        boolean allDone = true;
        // column 7 holds a command's state: 0 not started, 99 finished
        // actor ids: the last decimal digit selects the actor group, the rest the index in it
        for (int line = GameState.scriptLine; line < GameState.scriptLine + commandCount; line++) {
            // Only rows at state 0 run. A row at 1 is never advanced by this method, so it holds
            // the block open until its column 7 becomes 99.
            if (GameState.scriptLines[line][7] == 0) {
                // Starts at 0, so a command whose id ends in a digit other than those it decodes
                // addresses mapItems[0], the hero.
                short actorIndex = 0;
                switch (GameState.scriptLines[line][0]) {
                // Opcode 14 switches GameState.gameMode to column 1 and finishes.
                case 14:
                    GameState.gameMode = GameState.scriptLines[line][1];
                    GameState.scriptLines[line][7] = 99;
                    break;
                // Opcode 1 shows scrolling text in mode 16. Column 2 is stored as the mode to
                // enter after the scroll.
                case 1: {
                    String string;
                    // When loadText returns null, the text falls back to TextTable's chapter title
                    // for the same id, so the command shows text either way.
                    if ((string = ResourceLoader.loadText(new StringBuffer("/storyAbout_data/").append(GameState.scriptLines[line][1]).append(".t").toString())) == null) {
                        string = TextTable.getChapterTitle(GameState.scriptLines[line][1]);
                    }
                    // Lines wrap at the number of glyphs across the screen, minus one. A 240-pixel
                    // screen with 12-pixel glyphs wraps at 19.
                    TextPager.lines = TextPager.splitByWidth(string, MainScreen.screenWidth / GraphicsUtil.glyphWidth() - 1);
                    GameState.gameMode = 16;
                    GameState.modeAfterScroll = GameState.scriptLines[line][2];
                    GameState.scriptLines[line][7] = 99;
                    break;
                }
                // Opcode 60 shows a caption straight from loadText, with no title fallback. It
                // waits at state 1 with MainScreen.selectedIndex holding this row's index.
                case 60:
                    TextPager.resetPaging(false);
                    MainScreen.showCaption(ResourceLoader.loadText(new StringBuffer("/storyAbout_data/").append(GameState.scriptLines[line][1]).append(".t").toString()));
                    MainScreen.selectedIndex = line;
                    GameState.scriptLines[line][7] = 1;
                    break;
                case 45:
                    break;
                // Opcode 2 applies a state to the actor at the raw index in column 1. Column 3
                // equal to 1 stops the loop, and a nonzero column 4 is a type to switch to.
                case 2:
                    setActorState(GameState.scriptLines[line][1],
                            GameState.scriptLines[line][2],
                            GameState.scriptLines[line][3] == 1,
                            GameState.scriptLines[line][4], line);
                    GameState.scriptLines[line][7] = 99;
                    break;
                // Opcode 61 enables the skill in column 1 when column 2 is 0 and disables it
                // otherwise, clearing its cooldown in both cases.
                case 61:
                    PlayerStats.setSkillAvailable(GameState.scriptLines[line][1], GameState.scriptLines[line][2] == 0);
                    PlayerStats.resetCooldown(GameState.scriptLines[line][1], 0);
                    GameState.scriptLines[line][7] = 99;
                    break;
                // Opcode 5 opens a dialog with columns 1 and 2 and finishes without waiting for
                // it.
                case 5:
                    MainScreen.startDialog(GameState.scriptLines[line][1],
                            GameState.scriptLines[line][2]);
                    GameState.scriptLines[line][7] = 99;
                    break;
                // Opcode 6 is opcode 2 with decoded actor ids. Remainder 0 gives an absolute
                // index, 1 an offset from sceneActorStart, and 2 an offset from doorStart, so 42
                // means doorStart + 4. A column 5 of 0 makes the row wait at state 1 instead of
                // finishing.
                case 6:
                    if (GameState.scriptLines[line][1] % 10 == 0) {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10);
                    } else if (GameState.scriptLines[line][1] % 10 == 1) {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10
                                + sceneActorStart);
                    } else if (GameState.scriptLines[line][1] % 10 == 2) {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10
                                + doorStart);
                    }
                    setActorState(actorIndex, GameState.scriptLines[line][2],
                            GameState.scriptLines[line][3] == 1,
                            GameState.scriptLines[line][4], line);
                    if (GameState.scriptLines[line][5] == 0) {
                        GameState.scriptLines[line][7] = 1;
                    } else {
                        GameState.scriptLines[line][7] = 99;
                    }
                    break;
                // Opcode 7 walks an actor horizontally to column 2. When column 3 is positive, the
                // target is instead the reference actor's pixel x plus column 4, and it is written
                // back into column 2. For example, a reference at pixel 150 with offset -20 sends
                // the actor to 130.
                case 7: {
                    if (GameState.scriptLines[line][1] % 10 == 0) {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10);
                    } else if (GameState.scriptLines[line][1] % 10 == 1) {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10
                                + sceneActorStart);
                    } else if (GameState.scriptLines[line][1] % 10 == 2) {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10
                                + doorStart);
                    }
                    if (GameState.scriptLines[line][3] > 0) {
                        short refIndex;
                        if (GameState.scriptLines[line][3] % 10 == 1) {
                            refIndex = (short) (GameState.scriptLines[line][3] / 10
                                    + sceneActorStart);
                        } else {
                            refIndex = (short) (GameState.scriptLines[line][3] / 10);
                        }
                        int refX = GameState.mapItems[refIndex].xPos >> 8;
                        GameState.scriptLines[line][2] = (short) (refX
                                + GameState.scriptLines[line][4]);
                    }
                    short destX = GameState.scriptLines[line][2];
                    // A missing actor, or one with flag 3 cleared, is not moved, yet the row still
                    // waits at state 1.
                    if (GameState.mapItems[actorIndex] != null
                            && GameState.mapItems[actorIndex].flags[3]) {
                        GameState.scriptRunning = true;
                        GameState.mapItems[actorIndex].targetX = destX;
                        GameState.mapItems[actorIndex].scriptIndex = line;
                        // The hero takes type 0 with state 1, while other actors take state 2.
                        // Facing is set false when the target lies to the right and true when it
                        // lies to the left, and is left unchanged when the actor already stands
                        // there.
                        if (actorIndex == 0) {
                            GameState.mapItems[0].setTypeAndState(0, 1);
                        } else {
                            GameState.mapItems[actorIndex].changeState(2, true);
                        }
                        if (GameState.mapItems[actorIndex].xPos >> 8 < destX) {
                            GameState.mapItems[actorIndex].setFacing(false);
                        } else if (GameState.mapItems[actorIndex].xPos >> 8 > destX) {
                            GameState.mapItems[actorIndex].setFacing(true);
                        }
                    }
                    GameState.scriptLines[line][7] = 1;
                    break;
                }
                // Opcode 8 moves an actor vertically like opcode 7. Its reference in column 3 is a
                // raw index plus one (3 means mapItems[2]), not a decoded id.
                case 8: {
                    if (GameState.scriptLines[line][1] % 10 == 0) {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10);
                    } else if (GameState.scriptLines[line][1] % 10 == 1) {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10
                                + sceneActorStart);
                    } else if (GameState.scriptLines[line][1] % 10 == 2) {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10
                                + doorStart);
                    }
                    if (GameState.scriptLines[line][3] > 0) {
                        int refY = GameState.mapItems[GameState.scriptLines[line][3] - 1].getY() >> 8;
                        GameState.scriptLines[line][2] = (short) (refY
                                + GameState.scriptLines[line][4]);
                    }
                    short destY = GameState.scriptLines[line][2];
                    if (GameState.mapItems[actorIndex] != null
                            && GameState.mapItems[actorIndex].flags[3]) {
                        GameState.scriptRunning = true;
                        GameState.mapItems[actorIndex].targetY = destY;
                        GameState.mapItems[actorIndex].scriptIndex = line;
                        // The hero uses state 3 when the target y is larger than its own and state
                        // 2 when smaller. Other actors use states 4 and 3 for the same cases.
                        if (actorIndex == 0) {
                            if (GameState.mapItems[actorIndex].getY() >> 8 < destY) {
                                GameState.mapItems[actorIndex].changeState(
                                        3, true);
                            } else if (GameState.mapItems[actorIndex].getY() >> 8 > destY) {
                                GameState.mapItems[actorIndex].changeState(
                                        2, true);
                            }
                        } else if (GameState.mapItems[actorIndex].getY() >> 8 < destY) {
                            GameState.mapItems[actorIndex].changeState(4,
                                    true);
                        } else if (GameState.mapItems[actorIndex].getY() >> 8 > destY) {
                            GameState.mapItems[actorIndex].changeState(3,
                                    true);
                        }
                    }
                    GameState.scriptLines[line][7] = 1;
                    break;
                }
                // Opcode 9 sets facing only: column 2 equal to 1 passes false to setFacing, and
                // any other value passes true.
                case 9: {
                    if (GameState.scriptLines[line][1] % 10 == 0) {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10);
                    } else if (GameState.scriptLines[line][1] % 10 == 1) {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10
                                + sceneActorStart);
                    } else if (GameState.scriptLines[line][1] % 10 == 2) {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10
                                + doorStart);
                    }
                    boolean reversed = GameState.scriptLines[line][2] == 1;
                    if (GameState.mapItems[actorIndex] != null) {
                        GameState.mapItems[actorIndex].setFacing(!reversed);
                    }
                    GameState.scriptLines[line][7] = 99;
                    break;
                }
                // Opcode 10 shows or hides an actor by setting flag 3 from column 2 equal to 1. In
                // scene 1 it sets SaveManager.loaded instead, and no actor changes.
                case 10:
                    if (GameState.scriptLines[line][1] % 10 == 0) {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10);
                    } else {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10
                                + sceneActorStart);
                    }
                    if (GameState.sceneId == 1) {
                        if (GameState.scriptLines[line][2] == 1) {
                            SaveManager.loaded = true;
                        } else {
                            SaveManager.loaded = false;
                        }
                    } else {
                        boolean visible = GameState.scriptLines[line][2] == 1;
                        if (GameState.mapItems[actorIndex] != null) {
                            GameState.mapItems[actorIndex].flags[3] = visible;
                            System.out.println(new StringBuffer("GameScreen.act[Actor_ID].Virtue[3] = ").append(GameState.mapItems[actorIndex].flags[3]).toString());
                        }
                    }
                    GameState.scriptLines[line][7] = 99;
                    break;
                // Opcode 11 clears flags 2 and 3 of the decoded actor.
                case 11:
                    if (GameState.scriptLines[line][1] % 10 == 0) {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10);
                    } else {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10
                                + sceneActorStart);
                    }
                    if (GameState.mapItems[actorIndex] != null) {
                        GameState.mapItems[actorIndex].flags[2] = false;
                        GameState.mapItems[actorIndex].flags[3] = false;
                    }
                    GameState.scriptLines[line][7] = 99;
                    break;
                // Opcode 12 turns on auto fight with the mode from column 1 and zeroes the GfxUtil
                // drawing offsets.
                case 12:
                    MainScreen.autoFight = true;
                    MainScreen.selectedMode = GameState.scriptLines[line][1];
                    GfxUtil.offsetX = 0;
                    GfxUtil.offsetY = 0;
                    GameState.scriptLines[line][7] = 99;
                    break;
                // Opcodes 13 and 37 do nothing except finish.
                case 13:
                    GameState.scriptLines[line][7] = 99;
                    break;
                case 16:
                    GameState.storyEnded = true;
                    GameState.scriptLines[line][7] = 99;
                    break;
                // Opcode 15 places an actor. When column 4 is -1 or lower, it goes to the pixel
                // position in columns 2 and 3, but only if its flag 3 is set. Otherwise it is
                // placed relative to the decoded reference actor by those offsets.
                case 15:
                    if (GameState.scriptLines[line][1] % 10 == 0) {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10);
                    } else {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10
                                + sceneActorStart);
                    }
                    if (GameState.scriptLines[line][4] > -1) {
                        short refIndex;
                        if (GameState.scriptLines[line][4] % 10 == 0) {
                            refIndex = (short) (GameState.scriptLines[line][4] / 10);
                        } else {
                            refIndex = (short) (GameState.scriptLines[line][4] / 10
                                    + sceneActorStart);
                        }
                        int offsetX = GameState.scriptLines[line][2];
                        int offsetY = GameState.scriptLines[line][3];
                        if (GameState.mapItems[actorIndex] != null) {
                            // The reference position is copied in fixed point, so each offset is
                            // shifted left 8 bits before it is added: an offset of 10 adds 2560.
                            GameState.mapItems[actorIndex].xPos = (GameState.mapItems[refIndex].xPos
                                    + (offsetX << 8));
                            GameState.mapItems[actorIndex].yPos = (GameState.mapItems[refIndex].yPos
                                    + (offsetY << 8));
                        }
                    } else {
                        int posX = GameState.scriptLines[line][2];
                        int posY = GameState.scriptLines[line][3];
                        if (GameState.mapItems[actorIndex] != null
                                && GameState.mapItems[actorIndex].flags[3]) {
                            GameState.mapItems[actorIndex].xPos = posX << 8;
                            GameState.mapItems[actorIndex].yPos = posY << 8;
                        }
                    }
                    GameState.scriptLines[line][7] = 99;
                    break;
                // Opcode 17 adds a tooltip with text loaded as in opcode 1, passing column 2
                // along. Opcode 18 removes one by column 1, and opcode 19 clears them all.
                case 17: {
                    String string;
                    if ((string = ResourceLoader.loadText(new StringBuffer("/storyAbout_data/").append(GameState.scriptLines[line][1]).append(".t").toString())) == null) {
                        string = TextTable.getChapterTitle(GameState.scriptLines[line][1]);
                    }
                    MainScreen.addTooltip(string,
                            GameState.scriptLines[line][2]);
                    GameState.scriptLines[line][7] = 99;
                    break;
                }
                case 18:
                    MainScreen.removeTooltip(GameState.scriptLines[line][1]);
                    GameState.scriptLines[line][7] = 99;
                    break;
                case 19:
                    MainScreen.clearTooltips();
                    GameState.scriptLines[line][7] = 99;
                    break;
                // Opcode 20 pages text at a width of screenWidth - 10 with fixed remaining
                // arguments, sets paidUnlock, and waits at state 1 with selectedIndex on this row.
                case 20: {
                    String string;
                    if ((string = ResourceLoader.loadText(new StringBuffer("/storyAbout_data/").append(GameState.scriptLines[line][1]).append(".t").toString())) == null) {
                        string = TextTable.getChapterTitle(GameState.scriptLines[line][1]);
                    }
                    TextPager.loadText(string, MainScreen.screenWidth - 10,
                            128, 0, 16777215);
                    MainScreen.paidUnlock = true;
                    MainScreen.selectedIndex = line;
                    GameState.scriptLines[line][7] = 1;
                    break;
                }
                // Opcode 21 stays at state 0 while GameState.cameraMoving is true. scrollTo is
                // therefore called again on each pass until the move ends.
                case 21:
                    SpriteManager.scrollTo(GameState.scriptLines[line][1], GameState.scriptLines[line][2], GameState.scriptLines[line][3] == 0);
                    if (!GameState.cameraMoving) {
                        GameState.scriptLines[line][7] = 99;
                    }
                    break;
                // Opcode 22 is polled the same way: cancelMove is called on each pass until the
                // camera stops.
                case 22:
                    SpriteManager.cancelMove();
                    if (!GameState.cameraMoving) {
                        GameState.scriptLines[line][7] = 99;
                    }
                    break;
                // Opcode 23 calls followActor with a decoded id on each pass and finishes once it
                // returns true. Opcode 24 does the same with followHero.
                case 23:
                    if (GameState.scriptLines[line][1] % 10 == 0) {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10);
                    } else if (GameState.scriptLines[line][1] % 10 == 1) {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10
                                + sceneActorStart);
                    } else if (GameState.scriptLines[line][1] % 10 == 2) {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10
                                + doorStart);
                    }
                    if (SpriteManager.followActor(actorIndex)) {
                        GameState.scriptLines[line][7] = 99;
                    }
                    break;
                case 24:
                    if (SpriteManager.followHero()) {
                        GameState.scriptLines[line][7] = 99;
                    }
                    break;
                // Opcode 25 sets screen transition mode (2, 1) and finishes without waiting for
                // the transition.
                case 25:
                    ScreenTransition.setMode(2, 1);
                    GameState.scriptLines[line][7] = 99;
                    break;
                // Opcode 28 passes columns 1 and 2 to setShakeParams, with column 3 nonzero
                // becoming true.
                case 28:
                    DialogRenderer.setShakeParams(GameState.scriptLines[line][1],
                            GameState.scriptLines[line][2],
                            (GameState.scriptLines[line][3] != 0), true);
                    GameState.scriptLines[line][7] = 99;
                    break;
                case 29:
                    MainScreen.dialog.startFlash();
                    GameState.scriptLines[line][7] = 99;
                    break;
                // Opcode 30 queues dialog text loaded as in opcode 1 and waits at state 1 with
                // selectedIndex on this row.
                case 30: {
                    TextPager.resetPaging(false);
                    String string;
                    if ((string = ResourceLoader.loadText(new StringBuffer("/storyAbout_data/").append(GameState.scriptLines[line][1]).append(".t").toString())) == null) {
                        string = TextTable.getChapterTitle(GameState.scriptLines[line][1]);
                    }
                    MainScreen.addDialog(string);
                    MainScreen.selectedIndex = line;
                    GameState.scriptLines[line][7] = 1;
                    break;
                }
                // Opcode 31 reads its actor from column 2, not column 1, and knows only the
                // absolute and scene-actor encodings.
                case 31:
                    if (GameState.scriptLines[line][2] % 10 == 0) {
                        actorIndex = (short) (GameState.scriptLines[line][2] / 10);
                    } else {
                        actorIndex = (short) (GameState.scriptLines[line][2] / 10
                                + sceneActorStart);
                    }
                    MainScreen.startComboTutorial(GameState.scriptLines[line][1], actorIndex);
                    MainScreen.selectedIndex = line;
                    GameState.scriptLines[line][7] = 1;
                    break;
                // Opcode 32 sets an actor's script wait mode, and column 3 of 0 turns autoFace on.
                // Column 2 of -1 releases the actor and forces autoFace on. Column 2 of 0 holds
                // the actor with no cooldown and finishes. A positive value stores that cooldown,
                // links the actor to this row and waits at state 1.
                case 32:
                    if (GameState.scriptLines[line][1] % 10 == 0) {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10);
                    } else {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10
                                + sceneActorStart);
                    }
                    GameState.mapItems[actorIndex].autoFace = GameState.scriptLines[line][3] == 0;
                    if (GameState.scriptLines[line][2] == -1) {
                        GameState.mapItems[actorIndex].scriptWaiting = false;
                        GameState.mapItems[actorIndex].scriptIndex = -1;
                        GameState.mapItems[actorIndex].triggerScript = -1;
                        GameState.mapItems[actorIndex].changeCooldown = -1;
                        GameState.scriptLines[line][7] = 99;
                        GameState.mapItems[actorIndex].autoFace = true;
                    } else if (GameState.scriptLines[line][2] == 0) {
                        GameState.mapItems[actorIndex].scriptWaiting = true;
                        GameState.mapItems[actorIndex].changeCooldown = -1;
                        GameState.mapItems[actorIndex].scriptIndex = line;
                        GameState.mapItems[actorIndex].triggerScript = line;
                        GameState.scriptLines[line][7] = 99;
                    } else {
                        GameState.mapItems[actorIndex].scriptWaiting = true;
                        GameState.mapItems[actorIndex].changeCooldown = GameState.scriptLines[line][2];
                        GameState.mapItems[actorIndex].scriptIndex = line;
                        GameState.mapItems[actorIndex].triggerScript = line;
                        GameState.scriptLines[line][7] = 1;
                    }
                    break;
                // Opcode 33 applies entry 0 of getDefaultTable()[column 3] to the actor, so column
                // 3 must be 0 or 1; for example, 1 applies state 25 with column 4 as the type.
                // Column 2 of 0 clears scriptWaiting and other values set it. Both paths leave
                // scriptStep at 1 and wait at state 1.
                case 33:
                    if (GameState.scriptLines[line][1] % 10 == 0) {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10);
                    } else {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10
                                + sceneActorStart);
                    }
                    scriptStep = 0;
                    if (GameState.scriptLines[line][2] == 0) {
                        GameState.mapItems[actorIndex].scriptWaiting = false;
                        setActorState(
                                actorIndex,
                                getDefaultTable()[GameState.scriptLines[line][3]][scriptStep],
                                true, GameState.scriptLines[line][4], line);
                        scriptStep++;
                        GameState.scriptLines[line][7] = 1;
                    } else {
                        GameState.mapItems[actorIndex].scriptWaiting = true;
                        setActorState(
                                actorIndex,
                                getDefaultTable()[GameState.scriptLines[line][3]][scriptStep],
                                true, GameState.scriptLines[line][4], line);
                        scriptStep++;
                        GameState.scriptLines[line][7] = 1;
                    }
                    break;
                case 34: {
                    if (GameState.scriptLines[line][1] % 10 == 0) {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10);
                    } else {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10
                                + sceneActorStart);
                    }
                    // Opcode 34 spawns from pool B at the decoded actor using columns 2 to 5,
                    // marks the new actor as waiting for script, and finishes.
                    short spawnedIndex = (short) GameState.mapItems[actorIndex].spawnFromPoolB(
                            actorIndex,
                            true,
                            GameState.scriptLines[line][2],
                            GameState.scriptLines[line][3], 101, false,
                            GameState.scriptLines[line][4],
                            GameState.scriptLines[line][5]);
                    GameState.mapItems[spawnedIndex].scriptWaiting = true;
                    GameState.scriptLines[line][7] = 99;
                    break;
                }
                // Opcode 35 queues a door change from columns 1 to 3.
                case 35: {
                    MainScreen.queueDoorChange(GameState.scriptLines[line][1], GameState.scriptLines[line][2],
                            GameState.scriptLines[line][3]);
                    GameState.scriptLines[line][7] = 99;
                    break;
                }
                // Opcode 36 sets the SpriteManager bounds from columns 1 and 2, and opcode 38
                // resets them.
                case 36:
                    SpriteManager.setBounds(GameState.scriptLines[line][1],
                            GameState.scriptLines[line][2]);
                    GameState.scriptLines[line][7] = 99;
                    break;
                case 37:
                    GameState.scriptLines[line][7] = 99;
                    break;
                case 38:
                    SpriteManager.resetBounds();
                    GameState.scriptLines[line][7] = 99;
                    break;
                // Opcode 39 passes column 1 to HeroBag.increase.
                case 39:
                    HeroBag.increase(GameState.scriptLines[line][1]);
                    GameState.scriptLines[line][7] = 99;
                    break;
                // Opcode 40 adds a bag item. A positive column 1 goes through insertItem with
                // columns 1 to 5 and attribute -1; otherwise addItem uses columns 2 to 4.
                case 40:
                    if (GameState.scriptLines[line][1] > 0) {
                        HeroBag.insertItem(
                                GameState.scriptLines[line][1],
                                GameState.scriptLines[line][2],
                                GameState.scriptLines[line][3], 0,
                                GameState.scriptLines[line][4],
                                GameState.scriptLines[line][5], -1);
                    } else {
                        HeroBag.addItem(GameState.scriptLines[line][2],
                                GameState.scriptLines[line][3], 0,
                                GameState.scriptLines[line][4]);
                    }
                    GameState.scriptLines[line][7] = 99;
                    break;
                // Opcode 41 loads enemies[23] if needed before spawning from pool C with that
                // type. It then links the spawned actor to this row and waits at state 1.
                case 41:
                    if (GameState.scriptLines[line][1] % 10 == 0) {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10);
                    } else {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10
                                + sceneActorStart);
                    }
                    if (!GameState.enemies[23].loaded) {
                        GameState.enemies[23].reset();
                    }
                    lastSpawnId = (short) GameState.mapItems[actorIndex].spawnFromPoolC(
                            actorIndex,
                            true,
                            23,
                            GameState.scriptLines[line][2], 101, false,
                            GameState.scriptLines[line][3],
                            GameState.scriptLines[line][4]);
                    GameState.mapItems[lastSpawnId].scriptIndex = line;
                    GameState.scriptLines[line][7] = 1;
                    break;
                case 42:
                    if (GameState.scriptLines[line][1] % 10 == 0) {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10);
                    } else {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10
                                + sceneActorStart);
                    }
                    GameState.mapItems[actorIndex].spawnWith(
                            actorIndex,
                            false,
                            GameState.scriptLines[line][2],
                            GameState.scriptLines[line][3], 100, false,
                            GameState.scriptLines[line][4],
                            GameState.scriptLines[line][5]);
                    GameState.scriptLines[line][7] = 99;
                    break;
                case 43:
                    if (ShopFlow.enabled) {
                        ShopFlow.setStage(GameState.scriptLines[line][1]);
                        // When the direction entry for the new stage is 0, the purchase screen
                        // returns to state 0 and stops purchasing. Nothing changes while ShopFlow
                        // is disabled, but the row still finishes.
                        if (ShopFlow.directions[ShopFlow.stage] == 0) {
                            SmsPurchaseScreen.state = 0;
                            SmsPurchaseScreen.purchasing = false;
                        }
                    }
                    GameState.scriptLines[line][7] = 99;
                    break;
                // Opcode 44 waits column 1 calls: waitCounter rises by one per call, so 30
                // finishes on the 30th call. One counter serves every wait row.
                case 44:
                    waitCounter++;
                    if (waitCounter >= GameState.scriptLines[line][1]) {
                        waitCounter = 0;
                        GameState.scriptLines[line][7] = 99;
                    }
                    break;
                // Opcode 50 uses the bag item given in column 1.
                case 50:
                    HeroBag.useItem(GameState.scriptLines[line][1]);
                    GameState.scriptLines[line][7] = 99;
                    break;
                // Opcode 51 turns the first actor toward the second when column 3 is 0 and away
                // from it otherwise. Equal x counts as the second actor being on the right.
                case 51: {
                    if (GameState.scriptLines[line][1] % 10 == 0) {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10);
                    } else {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10
                                + sceneActorStart);
                    }
                    short otherIndex;
                    if (GameState.scriptLines[line][2] % 10 == 0) {
                        otherIndex = (short) (GameState.scriptLines[line][2] / 10);
                    } else {
                        otherIndex = (short) (GameState.scriptLines[line][2] / 10
                                + sceneActorStart);
                    }
                    if (GameState.scriptLines[line][3] == 0) {
                        if (GameState.mapItems[otherIndex].xPos >= GameState.mapItems[actorIndex].xPos) {
                            GameState.mapItems[actorIndex].setFacing(false);
                        } else {
                            GameState.mapItems[actorIndex].setFacing(true);
                        }
                    } else if (GameState.mapItems[otherIndex].xPos >= GameState.mapItems[actorIndex].xPos) {
                        GameState.mapItems[actorIndex].setFacing(true);
                    } else {
                        GameState.mapItems[actorIndex].setFacing(false);
                    }
                    GameState.scriptLines[line][7] = 99;
                    break;
                }
                // Opcode 52 sets a shop row state from columns 1 and 2, and opcode 53 unlocks the
                // market.
                case 52:
                    ShopMenu.setRowState(GameState.scriptLines[line][1],
                            GameState.scriptLines[line][2]);
                    GameState.scriptLines[line][7] = 99;
                    break;
                case 53:
                    ShopMenu.marketUnlocked = true;
                    GameState.scriptLines[line][7] = 99;
                    break;
                // Opcode 54 unlocks the job in column 1 once. The first run shows the unlock text
                // and saves the occupation; later runs only finish.
                case 54:
                    if (!MainScreen.jobsUnlocked[GameState.scriptLines[line][1]]) {
                        MainScreen.jobsUnlocked[GameState.scriptLines[line][1]] = true;
                        TextPager.resetPaging(false);
                        String string;
                        if ((string = ResourceLoader.loadText(new StringBuffer("/storyAbout_data/").append(GameState.scriptLines[line][1]).append(".t").toString())) == null) {
                            string = TextTable.getChapterTitle(GameState.scriptLines[line][1]);
                        }
                        MainScreen.addDialog(string);
                        SaveManager.saveOccupation();
                    }
                    GameState.scriptLines[line][7] = 99;
                    break;
                // Opcode 55 sets unlockNoticeShown when column 1 is 0 and clears it otherwise.
                case 55:
                    MainScreen.unlockNoticeShown = GameState.scriptLines[line][1] == 0;
                    GameState.scriptLines[line][7] = 99;
                    break;
                // Opcode 46 shows a combo hint for column 1 at the actor decoded from column 2,
                // with column 3 nonzero passed as true.
                case 46:
                    if (GameState.scriptLines[line][2] % 10 == 0) {
                        actorIndex = (short) (GameState.scriptLines[line][2] / 10);
                    } else {
                        actorIndex = (short) (GameState.scriptLines[line][2] / 10
                                + sceneActorStart);
                    }
                    MainScreen.showComboHintAs(GameState.scriptLines[line][1], actorIndex, GameState.scriptLines[line][3] != 0);
                    GameState.scriptLines[line][7] = 99;
                    break;
                // Opcode 56 creates a bag attribute, adds four values to it, and inserts an item
                // carrying it. It then starts transition 0, records this row in currentStage and
                // waits at state 1.
                case 56: {
                    int attributeId = HeroBag.appendAttribute(1, 99);
                    HeroBag.addAttribute(attributeId, 3, 9);
                    HeroBag.addAttribute(attributeId, 4, 9);
                    HeroBag.addAttribute(attributeId, 5, 2);
                    HeroBag.addAttribute(attributeId, 6, 7);
                    HeroBag.insertItem(1, 18, 1, 0, 1, 4, attributeId);
                    MainScreen.beginTransition(0);
                    MainScreen.currentStage = line;
                    GameState.scriptLines[line][7] = 1;
                    break;
                }
                // Opcode 57 restores the decoded actor's hit points to their maximum.
                case 57:
                    if (GameState.scriptLines[line][1] % 10 == 0) {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10);
                    } else {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10
                                + sceneActorStart);
                    }
                    GameState.mapItems[actorIndex].hitPoints = GameState.mapItems[actorIndex].maxHitPoints;
                    GameState.scriptLines[line][7] = 99;
                    break;
                // Opcode 58 calls healHp twice and then sets the hero's hit points to their
                // maximum.
                case 58:
                    PlayerStats.healHp(0, -100);
                    PlayerStats.healHp(0, -100);
                    GameState.mapItems[0].hitPoints = GameState.mapItems[0].maxHitPoints;
                    GameState.scriptLines[line][7] = 99;
                    break;
                case 59:
                    if (GameState.scriptLines[line][1] % 10 == 0) {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10);
                    } else {
                        actorIndex = (short) (GameState.scriptLines[line][1] / 10
                                + sceneActorStart);
                    }
                    GameState.mapItems[actorIndex].initFlash();
                    GameState.scriptLines[line][7] = 99;
                    break;
                // Opcode 62 saves to the current slot when column 1 is 0. Otherwise it releases
                // the game, restores that slot and returns to mode 2.
                case 62:
                    if (GameState.scriptLines[line][1] == 0) {
                        SaveManager.saveSlot(MainScreen.currentSlot);
                    } else {
                        cMIDlet.mainScreen.releaseGame(false);
                        SaveManager.restoreSlot(MainScreen.currentSlot);
                        GameState.gameMode = 2;
                        MainScreen.slotDialog = 0;
                    }
                    GameState.scriptLines[line][7] = 99;
                    break;
                // Unknown opcodes finish at once and log an error, so an unrecognized row cannot
                // hold its block open.
                default:
                    GameState.scriptLines[line][7] = 99;
                    System.out.println("Script: err");
                }
            }
            // Any row left at 0 or 1 after its command keeps the whole block open for another
            // call.
            if (GameState.scriptLines[line][7] < 99) {
                allDone = false;
            }
        }
        // Advancing by the block length puts scriptLine on the first row of the next block, whose
        // column 6 is read on the next call.
        if (allDone) {
            GameState.scriptLine += commandCount;
            // Past the last row the script is over: finished targets and accepted offers are
            // settled before the session state is cleared.
            if (GameState.scriptLine >= GameState.scriptLines.length) {
                // A script target is set to 1 when its first argument equals the current scene and
                // its second equals this script's id.
                for (int entry = 0; entry < GameContext.scriptTargets
                        .size(); entry++) {
                    if (GameState.sceneId == GameContext.getTargetArg1(
                            GameContext.getTaskId(GameContext
                                    .getScriptTargetTask(entry)),
                            GameContext.getScriptTargetSlot(entry))
                            && currentScriptId == GameContext.getTargetArg2(
                                    GameContext.getTaskId(GameContext
                                            .getScriptTargetTask(entry)),
                                    GameContext.getScriptTargetSlot(entry))) {
                        GameContext.setTargetValue(GameContext.getScriptTargetTask(entry),
                                GameContext.getScriptTargetSlot(entry), 1);
                    }
                }
                // from the last entry down: a removed task entry shifts only the entries after it
                for (int entry = GameContext.scriptOffers.size() - 1; entry >= 0; entry--) {
                    if (GameContext.getOfferPlace(GameContext
                            .getTaskIdAt(GameContext
                                    .getScriptOfferEntry(entry))) == GameState.sceneId
                            && currentScriptId == GameContext
                                    .getOfferGiver(GameContext
                                            .getTaskIdAt(GameContext
                                                    .getScriptOfferEntry(entry)))) {
                        // Each matching offer shows an accept line with the task title, starts the
                        // task and grants its accept rewards. It then removes both the task entry
                        // and the offer.
                        MainScreen
                                .addDialog(new StringBuffer("接受任务<").append(GameContext.getTaskTitle(GameContext.getTaskIdAt(GameContext.getScriptOfferEntry(entry)))).append(">").toString());
                        GameContext
                                .startTask((byte) (GameContext
                                        .getTaskIdAt(GameContext
                                                .getScriptOfferEntry(entry))));
                        GameContext
                                .applyAcceptRewards((byte) (GameContext
                                        .getTaskIdAt(GameContext
                                                .getScriptOfferEntry(entry))));
                        GameContext.removeTaskEntry(GameContext
                                .getScriptOfferEntry(entry));
                        GameContext.removeScriptOfferAt(entry);
                    }
                }
                // Clearing scriptRunning lets updateScripts scan triggers again. System.gc only
                // suggests that the dropped rows be collected.
                currentScriptId = 0;
                MainScreen.setLetterbox(false);
                GameState.scriptLines = null;
                GameState.scriptLine = 0;
                GameState.scriptRunning = false;
                System.gc();
            }
        }
    }

    /**
     * Builds a new two-row state table on every call, and command 33 reads it by row. Row 0 has
     * three entries, the last left at 0, and row 1 has five.
     */
    public static int[][] getDefaultTable() {
        int[][] table = new int[2][];
        int[] row = new int[3];
        row[0] = 14;
        row[1] = 20;
        table[0] = row;
        row = new int[5];
        row[0] = 25;
        row[1] = 34;
        row[2] = 35;
        row[3] = 38;
        row[4] = 39;
        table[1] = row;
        return table;
    }

    /**
     * Applies a warp stored by scheduleTransition and then clears warpPending, so the warp is
     * applied once. The stored pixel position is shifted into the hero's fixed-point coordinates.
     */
    public static void restorePlayerPosition() {
        if (warpPending) {
            Sprite player;
            (player = GameState.mapItems[0]).xPos = warpX << 8;
            player.yPos = warpY << 8;
            // When the stored flip differs from flag 0, the horizontal velocity, delta and step
            // are negated and both boxes recomputed, so motion and collision match the new side.
            if (player.flags[0] != warpFlip) {
                player.flags[0] = warpFlip;
                player.velX = -player.velX;
                player.deltaX = -player.deltaX;
                player.stepX = -player.stepX;
                player.getHitBox(false);
                player.getBodyBox(false);
            }
            // Runs after the position change, so the camera centers on the new coordinates when
            // its target is the hero.
            SpriteManager.centerOn(true, GameState.mapItems[GameState.cameraTarget]);
            warpPending = false;
        }
    }

    /**
     * Records where the hero should appear in sceneId, for restorePlayerPosition to apply. It
     * switches to mode 2 with stage 0 and marks the tile map as released.
     */
    public static void scheduleTransition(int sceneId, int x, int y, int flip) {
        // For scenes below 100, while SaveManager.enabled is false, the current slot is saved and
        // the shop stage reset before the switch.
        if (!SaveManager.enabled && sceneId < 100) {
            SaveManager.saveSlot(MainScreen.currentSlot);
            ShopFlow.setStage(0);
        }
        warpX = x;
        warpY = y;
        // Any nonzero flip becomes true.
        if (flip == 0) {
            warpFlip = false;
        } else {
            warpFlip = true;
        }

        warpPending = true;
        GameState.sceneId = sceneId;
        GameState.stage = 0;
        TileMap.released = true;
        GameState.gameMode = 2;
    }

    /**
     * Applies a state to mapItems[actorIndex] when that slot is not null; a null slot changes
     * nothing. A nonzero target calls setType(target, value), and zero calls changeState(value). A
     * true freeze calls setLoopStop(false). The row index is stored in scriptIndex in both cases.
     */
    public static void setActorState(int actorIndex, int value,
            boolean freeze, int target, int scriptRef) {
        if (GameState.mapItems[actorIndex] != null) {
            if (target != 0) {
                GameState.mapItems[actorIndex].setType(target, value, true);
            } else {
                GameState.mapItems[actorIndex].changeState(value, true);
            }
            if (freeze) {
                GameState.mapItems[actorIndex].setLoopStop(false);
            }
            GameState.mapItems[actorIndex].scriptIndex = scriptRef;
        }
    }

    /**
     * Loads the tile map named by the scene's first door entry, so a value of 7 opens
     * /m_date/p7.DAT. It then resets the view origin and the camera bounds.
     */
    public static void loadMapData(int sceneId) {
        int mapNumber = MapData.getDoor(sceneId)[0];
        String mapName = new StringBuffer().append(mapNumber).toString();
        TileMap.loadMap(new StringBuffer("/m_date/p").append(mapName)
                .append(".DAT").toString());
        GameState.viewTop = 0;
        GameState.viewLeft = 0;
        SpriteManager.resetBounds();
    }

    /**
     * Builds GameState.spriteRecords for a scene. Fixed tables B, E, H, M, N, Q and T are joined
     * with the scene's b_script and m_script files and its door records, and every range field is
     * derived from running record counts. The fixed tables hold 44, 22, 154, 154, 132, 11 and 363
     * shorts, which is 4, 2, 14, 14, 12, 1 and 33 records.
     */
    public static void initLevelTables(int sceneId) {
        // every record in the tables spans 11 shorts
        byte recordSize = 11;
        // Each fixed table is a flat short array of consecutive 11-short records.
        short[] initTableB = new short[44];
        initTableB[0] = 0;
        initTableB[1] = 0;
        initTableB[2] = 12;
        initTableB[3] = 0;
        initTableB[4] = 0;
        initTableB[5] = 0;
        initTableB[6] = 0;
        initTableB[7] = 48;
        initTableB[8] = 480;
        initTableB[9] = 0;
        initTableB[10] = 100;
        initTableB[11] = 1;
        initTableB[12] = 0;
        initTableB[13] = 20;
        initTableB[14] = 0;
        initTableB[15] = 0;
        initTableB[16] = 0;
        initTableB[17] = 0;
        initTableB[18] = 48;
        initTableB[19] = 576;
        initTableB[20] = 0;
        initTableB[21] = 101;
        // The third record's first field comes from the first entry of PlayerStats.skillIds.
        initTableB[22] = (short) PlayerStats.skillIds[0];
        initTableB[23] = 0;
        initTableB[24] = 20;
        initTableB[25] = 0;
        initTableB[26] = 0;
        initTableB[27] = 0;
        initTableB[28] = 0;
        initTableB[29] = 48;
        initTableB[30] = 576;
        initTableB[31] = 0;
        initTableB[32] = 99;
        initTableB[33] = 4;
        initTableB[34] = 0;
        initTableB[35] = 20;
        initTableB[36] = 0;
        initTableB[37] = 0;
        initTableB[38] = 0;
        initTableB[39] = 0;
        initTableB[40] = 0;
        initTableB[41] = 0;
        initTableB[42] = 0;
        initTableB[43] = 101;
        short[] tableB = initTableB;
        // Scenes below 100 use another table B. Its first two records differ, and its third record
        // has a fixed value where the other version reads skillIds.
        if (sceneId < 100) {
            initTableB = new short[44];
            initTableB[0] = 66;
            initTableB[1] = 0;
            initTableB[2] = 12;
            initTableB[3] = 0;
            initTableB[4] = 0;
            initTableB[5] = 0;
            initTableB[6] = 0;
            initTableB[7] = 48;
            initTableB[8] = 240;
            initTableB[9] = 0;
            initTableB[10] = 100;
            initTableB[11] = 4;
            initTableB[12] = 0;
            initTableB[13] = 20;
            initTableB[14] = 0;
            initTableB[15] = 0;
            initTableB[16] = 0;
            initTableB[17] = 0;
            initTableB[18] = 48;
            initTableB[19] = 576;
            initTableB[20] = 0;
            initTableB[21] = 101;
            initTableB[22] = 4;
            initTableB[23] = 0;
            initTableB[24] = 20;
            initTableB[25] = 0;
            initTableB[26] = 0;
            initTableB[27] = 0;
            initTableB[28] = 0;
            initTableB[29] = 48;
            initTableB[30] = 576;
            initTableB[31] = 0;
            initTableB[32] = 99;
            initTableB[33] = 4;
            initTableB[34] = 0;
            initTableB[35] = 20;
            initTableB[36] = 0;
            initTableB[37] = 0;
            initTableB[38] = 0;
            initTableB[39] = 0;
            initTableB[40] = 0;
            initTableB[41] = 0;
            initTableB[42] = 0;
            initTableB[43] = 101;
            tableB = initTableB;
        }
        // Table E, two records.
        initTableB = new short[22];
        initTableB[0] = 4;
        initTableB[1] = 0;
        initTableB[2] = 20;
        initTableB[3] = 0;
        initTableB[4] = 0;
        initTableB[5] = 0;
        initTableB[6] = 0;
        initTableB[7] = 0;
        initTableB[8] = 0;
        initTableB[9] = 0;
        initTableB[10] = 101;
        initTableB[11] = 4;
        initTableB[12] = 0;
        initTableB[13] = 20;
        initTableB[14] = 0;
        initTableB[15] = 0;
        initTableB[16] = 0;
        initTableB[17] = 0;
        initTableB[18] = 0;
        initTableB[19] = 0;
        initTableB[20] = 0;
        initTableB[21] = 101;
        short[] tableE = initTableB;
        // Table H, fourteen records.
        initTableB = new short[154];
        initTableB[0] = 4;
        initTableB[1] = 0;
        initTableB[2] = 20;
        initTableB[3] = 0;
        initTableB[4] = 0;
        initTableB[5] = 0;
        initTableB[6] = 0;
        initTableB[7] = 0;
        initTableB[8] = 0;
        initTableB[9] = 0;
        initTableB[10] = 101;
        initTableB[11] = 4;
        initTableB[12] = 0;
        initTableB[13] = 20;
        initTableB[14] = 0;
        initTableB[15] = 0;
        initTableB[16] = 0;
        initTableB[17] = 0;
        initTableB[18] = 0;
        initTableB[19] = 0;
        initTableB[20] = 0;
        initTableB[21] = 101;
        initTableB[22] = 6;
        initTableB[23] = 0;
        initTableB[24] = 20;
        initTableB[25] = 0;
        initTableB[26] = 0;
        initTableB[27] = 0;
        initTableB[28] = 0;
        initTableB[29] = 0;
        initTableB[30] = 0;
        initTableB[31] = 0;
        initTableB[32] = 101;
        initTableB[33] = 8;
        initTableB[34] = 0;
        initTableB[35] = 20;
        initTableB[36] = 0;
        initTableB[37] = 0;
        initTableB[38] = 0;
        initTableB[39] = 0;
        initTableB[40] = 0;
        initTableB[41] = 0;
        initTableB[42] = 0;
        initTableB[43] = 101;
        initTableB[44] = 10;
        initTableB[45] = 0;
        initTableB[46] = 20;
        initTableB[47] = 0;
        initTableB[48] = 0;
        initTableB[49] = 0;
        initTableB[50] = 0;
        initTableB[51] = 0;
        initTableB[52] = 0;
        initTableB[53] = 0;
        initTableB[54] = 101;
        initTableB[55] = 21;
        initTableB[56] = 0;
        initTableB[57] = 20;
        initTableB[58] = 0;
        initTableB[59] = 0;
        initTableB[60] = 0;
        initTableB[61] = 0;
        initTableB[62] = 0;
        initTableB[63] = 0;
        initTableB[64] = 0;
        initTableB[65] = 101;
        initTableB[66] = 22;
        initTableB[67] = 0;
        initTableB[68] = 20;
        initTableB[69] = 0;
        initTableB[70] = 0;
        initTableB[71] = 0;
        initTableB[72] = 0;
        initTableB[73] = 0;
        initTableB[74] = 0;
        initTableB[75] = 0;
        initTableB[76] = 101;
        initTableB[77] = 22;
        initTableB[78] = 0;
        initTableB[79] = 20;
        initTableB[80] = 0;
        initTableB[81] = 0;
        initTableB[82] = 0;
        initTableB[83] = 0;
        initTableB[84] = 0;
        initTableB[85] = 0;
        initTableB[86] = 0;
        initTableB[87] = 101;
        initTableB[88] = 24;
        initTableB[89] = 0;
        initTableB[90] = 20;
        initTableB[91] = 0;
        initTableB[92] = 0;
        initTableB[93] = 0;
        initTableB[94] = 0;
        initTableB[95] = 0;
        initTableB[96] = 0;
        initTableB[97] = 0;
        initTableB[98] = 101;
        initTableB[99] = 4;
        initTableB[100] = 0;
        initTableB[101] = 20;
        initTableB[102] = 0;
        initTableB[103] = 0;
        initTableB[104] = 0;
        initTableB[105] = 0;
        initTableB[106] = 0;
        initTableB[107] = 0;
        initTableB[108] = 0;
        initTableB[109] = 101;
        initTableB[110] = 34;
        initTableB[111] = 0;
        initTableB[112] = 20;
        initTableB[113] = 0;
        initTableB[114] = 0;
        initTableB[115] = 0;
        initTableB[116] = 0;
        initTableB[117] = 0;
        initTableB[118] = 0;
        initTableB[119] = 0;
        initTableB[120] = 101;
        initTableB[121] = 4;
        initTableB[122] = 0;
        initTableB[123] = 20;
        initTableB[124] = 0;
        initTableB[125] = 0;
        initTableB[126] = 0;
        initTableB[127] = 0;
        initTableB[128] = 0;
        initTableB[129] = 0;
        initTableB[130] = 0;
        initTableB[131] = 101;
        initTableB[132] = 32;
        initTableB[133] = 0;
        initTableB[134] = 20;
        initTableB[135] = 0;
        initTableB[136] = 0;
        initTableB[137] = 0;
        initTableB[138] = 0;
        initTableB[139] = 0;
        initTableB[140] = 0;
        initTableB[141] = 0;
        initTableB[142] = 101;
        initTableB[143] = 83;
        initTableB[144] = 0;
        initTableB[145] = 20;
        initTableB[146] = 0;
        initTableB[147] = 0;
        initTableB[148] = 0;
        initTableB[149] = 0;
        initTableB[150] = 0;
        initTableB[151] = 0;
        initTableB[152] = 0;
        initTableB[153] = 101;
        short[] tableH = initTableB;
        // Table M, fourteen records that repeat one record.
        initTableB = new short[154];
        initTableB[0] = 4;
        initTableB[1] = 0;
        initTableB[2] = 84;
        initTableB[3] = 0;
        initTableB[4] = 0;
        initTableB[5] = 0;
        initTableB[6] = 0;
        initTableB[7] = 0;
        initTableB[8] = 0;
        initTableB[9] = 0;
        initTableB[10] = 101;
        initTableB[11] = 4;
        initTableB[12] = 0;
        initTableB[13] = 84;
        initTableB[14] = 0;
        initTableB[15] = 0;
        initTableB[16] = 0;
        initTableB[17] = 0;
        initTableB[18] = 0;
        initTableB[19] = 0;
        initTableB[20] = 0;
        initTableB[21] = 101;
        initTableB[22] = 4;
        initTableB[23] = 0;
        initTableB[24] = 84;
        initTableB[25] = 0;
        initTableB[26] = 0;
        initTableB[27] = 0;
        initTableB[28] = 0;
        initTableB[29] = 0;
        initTableB[30] = 0;
        initTableB[31] = 0;
        initTableB[32] = 101;
        initTableB[33] = 4;
        initTableB[34] = 0;
        initTableB[35] = 84;
        initTableB[36] = 0;
        initTableB[37] = 0;
        initTableB[38] = 0;
        initTableB[39] = 0;
        initTableB[40] = 0;
        initTableB[41] = 0;
        initTableB[42] = 0;
        initTableB[43] = 101;
        initTableB[44] = 4;
        initTableB[45] = 0;
        initTableB[46] = 84;
        initTableB[47] = 0;
        initTableB[48] = 0;
        initTableB[49] = 0;
        initTableB[50] = 0;
        initTableB[51] = 0;
        initTableB[52] = 0;
        initTableB[53] = 0;
        initTableB[54] = 101;
        initTableB[55] = 4;
        initTableB[56] = 0;
        initTableB[57] = 84;
        initTableB[58] = 0;
        initTableB[59] = 0;
        initTableB[60] = 0;
        initTableB[61] = 0;
        initTableB[62] = 0;
        initTableB[63] = 0;
        initTableB[64] = 0;
        initTableB[65] = 101;
        initTableB[66] = 4;
        initTableB[67] = 0;
        initTableB[68] = 84;
        initTableB[69] = 0;
        initTableB[70] = 0;
        initTableB[71] = 0;
        initTableB[72] = 0;
        initTableB[73] = 0;
        initTableB[74] = 0;
        initTableB[75] = 0;
        initTableB[76] = 101;
        initTableB[77] = 4;
        initTableB[78] = 0;
        initTableB[79] = 84;
        initTableB[80] = 0;
        initTableB[81] = 0;
        initTableB[82] = 0;
        initTableB[83] = 0;
        initTableB[84] = 0;
        initTableB[85] = 0;
        initTableB[86] = 0;
        initTableB[87] = 101;
        initTableB[88] = 4;
        initTableB[89] = 0;
        initTableB[90] = 84;
        initTableB[91] = 0;
        initTableB[92] = 0;
        initTableB[93] = 0;
        initTableB[94] = 0;
        initTableB[95] = 0;
        initTableB[96] = 0;
        initTableB[97] = 0;
        initTableB[98] = 101;
        initTableB[99] = 4;
        initTableB[100] = 0;
        initTableB[101] = 84;
        initTableB[102] = 0;
        initTableB[103] = 0;
        initTableB[104] = 0;
        initTableB[105] = 0;
        initTableB[106] = 0;
        initTableB[107] = 0;
        initTableB[108] = 0;
        initTableB[109] = 101;
        initTableB[110] = 4;
        initTableB[111] = 0;
        initTableB[112] = 84;
        initTableB[113] = 0;
        initTableB[114] = 0;
        initTableB[115] = 0;
        initTableB[116] = 0;
        initTableB[117] = 0;
        initTableB[118] = 0;
        initTableB[119] = 0;
        initTableB[120] = 101;
        initTableB[121] = 4;
        initTableB[122] = 0;
        initTableB[123] = 84;
        initTableB[124] = 0;
        initTableB[125] = 0;
        initTableB[126] = 0;
        initTableB[127] = 0;
        initTableB[128] = 0;
        initTableB[129] = 0;
        initTableB[130] = 0;
        initTableB[131] = 101;
        initTableB[132] = 4;
        initTableB[133] = 0;
        initTableB[134] = 84;
        initTableB[135] = 0;
        initTableB[136] = 0;
        initTableB[137] = 0;
        initTableB[138] = 0;
        initTableB[139] = 0;
        initTableB[140] = 0;
        initTableB[141] = 0;
        initTableB[142] = 101;
        initTableB[143] = 4;
        initTableB[144] = 0;
        initTableB[145] = 84;
        initTableB[146] = 0;
        initTableB[147] = 0;
        initTableB[148] = 0;
        initTableB[149] = 0;
        initTableB[150] = 0;
        initTableB[151] = 0;
        initTableB[152] = 0;
        initTableB[153] = 101;
        short[] tableM = initTableB;
        // Table N, twelve copies of the same record.
        initTableB = new short[132];
        initTableB[0] = 4;
        initTableB[1] = 0;
        initTableB[2] = 84;
        initTableB[3] = 0;
        initTableB[4] = 0;
        initTableB[5] = 0;
        initTableB[6] = 0;
        initTableB[7] = 0;
        initTableB[8] = 0;
        initTableB[9] = 0;
        initTableB[10] = 101;
        initTableB[11] = 4;
        initTableB[12] = 0;
        initTableB[13] = 84;
        initTableB[14] = 0;
        initTableB[15] = 0;
        initTableB[16] = 0;
        initTableB[17] = 0;
        initTableB[18] = 0;
        initTableB[19] = 0;
        initTableB[20] = 0;
        initTableB[21] = 101;
        initTableB[22] = 4;
        initTableB[23] = 0;
        initTableB[24] = 84;
        initTableB[25] = 0;
        initTableB[26] = 0;
        initTableB[27] = 0;
        initTableB[28] = 0;
        initTableB[29] = 0;
        initTableB[30] = 0;
        initTableB[31] = 0;
        initTableB[32] = 101;
        initTableB[33] = 4;
        initTableB[34] = 0;
        initTableB[35] = 84;
        initTableB[36] = 0;
        initTableB[37] = 0;
        initTableB[38] = 0;
        initTableB[39] = 0;
        initTableB[40] = 0;
        initTableB[41] = 0;
        initTableB[42] = 0;
        initTableB[43] = 101;
        initTableB[44] = 4;
        initTableB[45] = 0;
        initTableB[46] = 84;
        initTableB[47] = 0;
        initTableB[48] = 0;
        initTableB[49] = 0;
        initTableB[50] = 0;
        initTableB[51] = 0;
        initTableB[52] = 0;
        initTableB[53] = 0;
        initTableB[54] = 101;
        initTableB[55] = 4;
        initTableB[56] = 0;
        initTableB[57] = 84;
        initTableB[58] = 0;
        initTableB[59] = 0;
        initTableB[60] = 0;
        initTableB[61] = 0;
        initTableB[62] = 0;
        initTableB[63] = 0;
        initTableB[64] = 0;
        initTableB[65] = 101;
        initTableB[66] = 4;
        initTableB[67] = 0;
        initTableB[68] = 84;
        initTableB[69] = 0;
        initTableB[70] = 0;
        initTableB[71] = 0;
        initTableB[72] = 0;
        initTableB[73] = 0;
        initTableB[74] = 0;
        initTableB[75] = 0;
        initTableB[76] = 101;
        initTableB[77] = 4;
        initTableB[78] = 0;
        initTableB[79] = 84;
        initTableB[80] = 0;
        initTableB[81] = 0;
        initTableB[82] = 0;
        initTableB[83] = 0;
        initTableB[84] = 0;
        initTableB[85] = 0;
        initTableB[86] = 0;
        initTableB[87] = 101;
        initTableB[88] = 4;
        initTableB[89] = 0;
        initTableB[90] = 84;
        initTableB[91] = 0;
        initTableB[92] = 0;
        initTableB[93] = 0;
        initTableB[94] = 0;
        initTableB[95] = 0;
        initTableB[96] = 0;
        initTableB[97] = 0;
        initTableB[98] = 101;
        initTableB[99] = 4;
        initTableB[100] = 0;
        initTableB[101] = 84;
        initTableB[102] = 0;
        initTableB[103] = 0;
        initTableB[104] = 0;
        initTableB[105] = 0;
        initTableB[106] = 0;
        initTableB[107] = 0;
        initTableB[108] = 0;
        initTableB[109] = 101;
        initTableB[110] = 4;
        initTableB[111] = 0;
        initTableB[112] = 84;
        initTableB[113] = 0;
        initTableB[114] = 0;
        initTableB[115] = 0;
        initTableB[116] = 0;
        initTableB[117] = 0;
        initTableB[118] = 0;
        initTableB[119] = 0;
        initTableB[120] = 101;
        initTableB[121] = 4;
        initTableB[122] = 0;
        initTableB[123] = 84;
        initTableB[124] = 0;
        initTableB[125] = 0;
        initTableB[126] = 0;
        initTableB[127] = 0;
        initTableB[128] = 0;
        initTableB[129] = 0;
        initTableB[130] = 0;
        initTableB[131] = 101;
        short[] tableN = initTableB;
        // Table Q, a single record.
        initTableB = new short[11];
        initTableB[0] = 4;
        initTableB[1] = 0;
        initTableB[2] = 84;
        initTableB[3] = 0;
        initTableB[4] = 0;
        initTableB[5] = 0;
        initTableB[6] = 0;
        initTableB[7] = 0;
        initTableB[8] = 0;
        initTableB[9] = 0;
        initTableB[10] = 101;
        short[] tableQ = initTableB;
        // Table T, thirty-three identical records, whose last field is 100 where the records of
        // tables E, H, M, N and Q end in 101.
        initTableB = new short[363];
        initTableB[0] = 4;
        initTableB[1] = 0;
        initTableB[2] = 84;
        initTableB[3] = 0;
        initTableB[4] = 0;
        initTableB[5] = 0;
        initTableB[6] = 0;
        initTableB[7] = 0;
        initTableB[8] = 0;
        initTableB[9] = 0;
        initTableB[10] = 100;
        initTableB[11] = 4;
        initTableB[12] = 0;
        initTableB[13] = 84;
        initTableB[14] = 0;
        initTableB[15] = 0;
        initTableB[16] = 0;
        initTableB[17] = 0;
        initTableB[18] = 0;
        initTableB[19] = 0;
        initTableB[20] = 0;
        initTableB[21] = 100;
        initTableB[22] = 4;
        initTableB[23] = 0;
        initTableB[24] = 84;
        initTableB[25] = 0;
        initTableB[26] = 0;
        initTableB[27] = 0;
        initTableB[28] = 0;
        initTableB[29] = 0;
        initTableB[30] = 0;
        initTableB[31] = 0;
        initTableB[32] = 100;
        initTableB[33] = 4;
        initTableB[34] = 0;
        initTableB[35] = 84;
        initTableB[36] = 0;
        initTableB[37] = 0;
        initTableB[38] = 0;
        initTableB[39] = 0;
        initTableB[40] = 0;
        initTableB[41] = 0;
        initTableB[42] = 0;
        initTableB[43] = 100;
        initTableB[44] = 4;
        initTableB[45] = 0;
        initTableB[46] = 84;
        initTableB[47] = 0;
        initTableB[48] = 0;
        initTableB[49] = 0;
        initTableB[50] = 0;
        initTableB[51] = 0;
        initTableB[52] = 0;
        initTableB[53] = 0;
        initTableB[54] = 100;
        initTableB[55] = 4;
        initTableB[56] = 0;
        initTableB[57] = 84;
        initTableB[58] = 0;
        initTableB[59] = 0;
        initTableB[60] = 0;
        initTableB[61] = 0;
        initTableB[62] = 0;
        initTableB[63] = 0;
        initTableB[64] = 0;
        initTableB[65] = 100;
        initTableB[66] = 4;
        initTableB[67] = 0;
        initTableB[68] = 84;
        initTableB[69] = 0;
        initTableB[70] = 0;
        initTableB[71] = 0;
        initTableB[72] = 0;
        initTableB[73] = 0;
        initTableB[74] = 0;
        initTableB[75] = 0;
        initTableB[76] = 100;
        initTableB[77] = 4;
        initTableB[78] = 0;
        initTableB[79] = 84;
        initTableB[80] = 0;
        initTableB[81] = 0;
        initTableB[82] = 0;
        initTableB[83] = 0;
        initTableB[84] = 0;
        initTableB[85] = 0;
        initTableB[86] = 0;
        initTableB[87] = 100;
        initTableB[88] = 4;
        initTableB[89] = 0;
        initTableB[90] = 84;
        initTableB[91] = 0;
        initTableB[92] = 0;
        initTableB[93] = 0;
        initTableB[94] = 0;
        initTableB[95] = 0;
        initTableB[96] = 0;
        initTableB[97] = 0;
        initTableB[98] = 100;
        initTableB[99] = 4;
        initTableB[100] = 0;
        initTableB[101] = 84;
        initTableB[102] = 0;
        initTableB[103] = 0;
        initTableB[104] = 0;
        initTableB[105] = 0;
        initTableB[106] = 0;
        initTableB[107] = 0;
        initTableB[108] = 0;
        initTableB[109] = 100;
        initTableB[110] = 4;
        initTableB[111] = 0;
        initTableB[112] = 84;
        initTableB[113] = 0;
        initTableB[114] = 0;
        initTableB[115] = 0;
        initTableB[116] = 0;
        initTableB[117] = 0;
        initTableB[118] = 0;
        initTableB[119] = 0;
        initTableB[120] = 100;
        initTableB[121] = 4;
        initTableB[122] = 0;
        initTableB[123] = 84;
        initTableB[124] = 0;
        initTableB[125] = 0;
        initTableB[126] = 0;
        initTableB[127] = 0;
        initTableB[128] = 0;
        initTableB[129] = 0;
        initTableB[130] = 0;
        initTableB[131] = 100;
        initTableB[132] = 4;
        initTableB[133] = 0;
        initTableB[134] = 84;
        initTableB[135] = 0;
        initTableB[136] = 0;
        initTableB[137] = 0;
        initTableB[138] = 0;
        initTableB[139] = 0;
        initTableB[140] = 0;
        initTableB[141] = 0;
        initTableB[142] = 100;
        initTableB[143] = 4;
        initTableB[144] = 0;
        initTableB[145] = 84;
        initTableB[146] = 0;
        initTableB[147] = 0;
        initTableB[148] = 0;
        initTableB[149] = 0;
        initTableB[150] = 0;
        initTableB[151] = 0;
        initTableB[152] = 0;
        initTableB[153] = 100;
        initTableB[154] = 4;
        initTableB[155] = 0;
        initTableB[156] = 84;
        initTableB[157] = 0;
        initTableB[158] = 0;
        initTableB[159] = 0;
        initTableB[160] = 0;
        initTableB[161] = 0;
        initTableB[162] = 0;
        initTableB[163] = 0;
        initTableB[164] = 100;
        initTableB[165] = 4;
        initTableB[166] = 0;
        initTableB[167] = 84;
        initTableB[168] = 0;
        initTableB[169] = 0;
        initTableB[170] = 0;
        initTableB[171] = 0;
        initTableB[172] = 0;
        initTableB[173] = 0;
        initTableB[174] = 0;
        initTableB[175] = 100;
        initTableB[176] = 4;
        initTableB[177] = 0;
        initTableB[178] = 84;
        initTableB[179] = 0;
        initTableB[180] = 0;
        initTableB[181] = 0;
        initTableB[182] = 0;
        initTableB[183] = 0;
        initTableB[184] = 0;
        initTableB[185] = 0;
        initTableB[186] = 100;
        initTableB[187] = 4;
        initTableB[188] = 0;
        initTableB[189] = 84;
        initTableB[190] = 0;
        initTableB[191] = 0;
        initTableB[192] = 0;
        initTableB[193] = 0;
        initTableB[194] = 0;
        initTableB[195] = 0;
        initTableB[196] = 0;
        initTableB[197] = 100;
        initTableB[198] = 4;
        initTableB[199] = 0;
        initTableB[200] = 84;
        initTableB[201] = 0;
        initTableB[202] = 0;
        initTableB[203] = 0;
        initTableB[204] = 0;
        initTableB[205] = 0;
        initTableB[206] = 0;
        initTableB[207] = 0;
        initTableB[208] = 100;
        initTableB[209] = 4;
        initTableB[210] = 0;
        initTableB[211] = 84;
        initTableB[212] = 0;
        initTableB[213] = 0;
        initTableB[214] = 0;
        initTableB[215] = 0;
        initTableB[216] = 0;
        initTableB[217] = 0;
        initTableB[218] = 0;
        initTableB[219] = 100;
        initTableB[220] = 4;
        initTableB[221] = 0;
        initTableB[222] = 84;
        initTableB[223] = 0;
        initTableB[224] = 0;
        initTableB[225] = 0;
        initTableB[226] = 0;
        initTableB[227] = 0;
        initTableB[228] = 0;
        initTableB[229] = 0;
        initTableB[230] = 100;
        initTableB[231] = 4;
        initTableB[232] = 0;
        initTableB[233] = 84;
        initTableB[234] = 0;
        initTableB[235] = 0;
        initTableB[236] = 0;
        initTableB[237] = 0;
        initTableB[238] = 0;
        initTableB[239] = 0;
        initTableB[240] = 0;
        initTableB[241] = 100;
        initTableB[242] = 4;
        initTableB[243] = 0;
        initTableB[244] = 84;
        initTableB[245] = 0;
        initTableB[246] = 0;
        initTableB[247] = 0;
        initTableB[248] = 0;
        initTableB[249] = 0;
        initTableB[250] = 0;
        initTableB[251] = 0;
        initTableB[252] = 100;
        initTableB[253] = 4;
        initTableB[254] = 0;
        initTableB[255] = 84;
        initTableB[256] = 0;
        initTableB[257] = 0;
        initTableB[258] = 0;
        initTableB[259] = 0;
        initTableB[260] = 0;
        initTableB[261] = 0;
        initTableB[262] = 0;
        initTableB[263] = 100;
        initTableB[264] = 4;
        initTableB[265] = 0;
        initTableB[266] = 84;
        initTableB[267] = 0;
        initTableB[268] = 0;
        initTableB[269] = 0;
        initTableB[270] = 0;
        initTableB[271] = 0;
        initTableB[272] = 0;
        initTableB[273] = 0;
        initTableB[274] = 100;
        initTableB[275] = 4;
        initTableB[276] = 0;
        initTableB[277] = 84;
        initTableB[278] = 0;
        initTableB[279] = 0;
        initTableB[280] = 0;
        initTableB[281] = 0;
        initTableB[282] = 0;
        initTableB[283] = 0;
        initTableB[284] = 0;
        initTableB[285] = 100;
        initTableB[286] = 4;
        initTableB[287] = 0;
        initTableB[288] = 84;
        initTableB[289] = 0;
        initTableB[290] = 0;
        initTableB[291] = 0;
        initTableB[292] = 0;
        initTableB[293] = 0;
        initTableB[294] = 0;
        initTableB[295] = 0;
        initTableB[296] = 100;
        initTableB[297] = 4;
        initTableB[298] = 0;
        initTableB[299] = 84;
        initTableB[300] = 0;
        initTableB[301] = 0;
        initTableB[302] = 0;
        initTableB[303] = 0;
        initTableB[304] = 0;
        initTableB[305] = 0;
        initTableB[306] = 0;
        initTableB[307] = 100;
        initTableB[308] = 4;
        initTableB[309] = 0;
        initTableB[310] = 84;
        initTableB[311] = 0;
        initTableB[312] = 0;
        initTableB[313] = 0;
        initTableB[314] = 0;
        initTableB[315] = 0;
        initTableB[316] = 0;
        initTableB[317] = 0;
        initTableB[318] = 100;
        initTableB[319] = 4;
        initTableB[320] = 0;
        initTableB[321] = 84;
        initTableB[322] = 0;
        initTableB[323] = 0;
        initTableB[324] = 0;
        initTableB[325] = 0;
        initTableB[326] = 0;
        initTableB[327] = 0;
        initTableB[328] = 0;
        initTableB[329] = 100;
        initTableB[330] = 4;
        initTableB[331] = 0;
        initTableB[332] = 84;
        initTableB[333] = 0;
        initTableB[334] = 0;
        initTableB[335] = 0;
        initTableB[336] = 0;
        initTableB[337] = 0;
        initTableB[338] = 0;
        initTableB[339] = 0;
        initTableB[340] = 100;
        initTableB[341] = 4;
        initTableB[342] = 0;
        initTableB[343] = 84;
        initTableB[344] = 0;
        initTableB[345] = 0;
        initTableB[346] = 0;
        initTableB[347] = 0;
        initTableB[348] = 0;
        initTableB[349] = 0;
        initTableB[350] = 0;
        initTableB[351] = 100;
        initTableB[352] = 4;
        initTableB[353] = 0;
        initTableB[354] = 84;
        initTableB[355] = 0;
        initTableB[356] = 0;
        initTableB[357] = 0;
        initTableB[358] = 0;
        initTableB[359] = 0;
        initTableB[360] = 0;
        initTableB[361] = 0;
        initTableB[362] = 100;
        short[] tableT = initTableB;
        // Both scene files are named by the scene's second door entry. A missing file leaves the
        // table null, and its length stays 0.
        initTableB = ResourceLoader.loadShortArray(new StringBuffer("/s_date/b_script").append(MapData.getDoor(sceneId)[1]).append(".bin").toString());
        short[] tableR = initTableB;
        initTableB = ResourceLoader.loadShortArray(new StringBuffer("/m_s_date/m_script").append(MapData.getDoor(sceneId)[1]).append(".bin").toString());
        short[] tableS = initTableB;
        // These lengths stay 0 when the scene files or door data are absent, which leaves the
        // scene-actor and door ranges empty.
        int lengthS = 0;
        int lengthR = 0;
        int doorLength = 0;

        int lengthB = tableB.length;
        int lengthE = tableE.length;
        int lengthH = tableH.length;
        int lengthM = tableM.length;
        int lengthN = tableN.length;
        int lengthQ = tableQ.length;
        int lengthT = tableT.length;
        if (tableR != null) {
            lengthR = tableR.length;
        }
        if (tableS != null) {
            lengthS = tableS.length;
        }
        // loadDoor is called again for the length and for the copy, so each call must return the
        // same data for the copy to fit.
        if (MapData.loadDoor(MapData.getDoor(sceneId)[1]) != null) {
            doorLength = MapData.loadDoor(MapData.getDoor(sceneId)[1]).length;
        }
        // Each range divides a cumulative length by 11. With an R table of 55 shorts: startK 4,
        // endL and startM 6, endN and poolAStart 20, poolAEnd and poolCStart 34, poolCEnd 46,
        // clonePoolStart 47, sceneActorStart 80, and sceneActorEnd 85. Table Q's one record, at
        // index 46, lies in none of the named ranges.
        startK = lengthB / recordSize;
        endL = (lengthB + lengthE) / recordSize;
        startM = (lengthB + lengthE) / recordSize;
        endN = (lengthB + lengthE + lengthH) / recordSize;
        poolAStart = (lengthB + lengthE + lengthH) / recordSize;
        poolAEnd = (lengthB + lengthE + lengthH + lengthM) / recordSize;
        poolCStart = (lengthB + lengthE + lengthH + lengthM) / recordSize;
        poolCEnd = (lengthB + lengthE + lengthH + lengthM + lengthN) / recordSize;
        clonePoolStart = (lengthB + lengthE + lengthH + lengthM + lengthN + lengthQ) / recordSize;
        clonePoolEnd = (lengthB + lengthE + lengthH + lengthM + lengthN + lengthQ + lengthT) / recordSize;
        sceneActorStart = (lengthB + lengthE + lengthH + lengthM + lengthN + lengthQ + lengthT) / recordSize;
        sceneActorEnd = (lengthB + lengthE + lengthH + lengthM + lengthN + lengthQ + lengthT + lengthR) / recordSize;
        // doorStart also counts table S, so S's records sit between sceneActorEnd and doorStart.
        // mapSpriteStart and mapSpriteEnd mark that same span.
        doorStart = (lengthB + lengthE + lengthH + lengthM + lengthN + lengthQ + lengthT + lengthR + lengthS) / recordSize;
        doorEnd = (lengthB + lengthE + lengthH + lengthM + lengthN + lengthQ + lengthT + lengthR + lengthS + doorLength) / recordSize;
        // With the fixed tables: countN 3, flagM 14, countH 12, countI 29, countJ 1, totalO 30,
        // and clonePoolSize 33.
        countN = (short) (tableB.length / recordSize - 1);
        flagM = (short) (tableM.length / recordSize);
        // These two, and the mapSprite bounds, divide by GameState.recordSize rather than the
        // local 11.
        minimalPoolStart = (tableB.length + tableE.length) / GameState.recordSize;
        minimalPoolEnd = (tableB.length + tableE.length + tableH.length) / GameState.recordSize;
        countJ = tableQ.length / recordSize;
        countH = (short) (tableN.length / recordSize);
        countI = countN + flagM + countH;
        totalO = countI + countJ;
        clonePoolSize = tableT.length / recordSize;
        mapSpriteStart = (tableB.length + tableE.length + tableH.length + tableM.length + tableN.length + tableQ.length + tableT.length + lengthR)
                / GameState.recordSize;
        mapSpriteEnd = (tableB.length + tableE.length + tableH.length + tableM.length + tableN.length + tableQ.length + tableT.length + lengthR + lengthS) / GameState.recordSize;
        // Sized for every part. Each copy starts where the previous table ended, which matches the
        // ranges computed above.
        GameState.spriteRecords = new short[tableB.length + tableE.length
                + tableH.length + tableM.length + tableN.length + tableQ.length
                + tableT.length + lengthR + lengthS + doorLength];
        System.arraycopy(tableB, 0, GameState.spriteRecords, 0, tableB.length);
        // Empty tables are skipped, while table B is always copied.
        if (tableE.length > 0) {
            System.arraycopy(tableE, 0, GameState.spriteRecords, tableB.length,
                    tableE.length);
        }
        if (tableH.length > 0) {
            System.arraycopy(tableH, 0, GameState.spriteRecords, tableB.length
                    + tableE.length, tableH.length);
        }
        if (tableM.length > 0) {
            System.arraycopy(tableM, 0, GameState.spriteRecords, tableB.length
                    + tableE.length + tableH.length, tableM.length);
        }
        if (tableN.length > 0) {
            System.arraycopy(tableN, 0, GameState.spriteRecords, tableB.length
                    + tableE.length + tableH.length + tableM.length,
                    tableN.length);
        }
        if (tableQ.length > 0) {
            System.arraycopy(tableQ, 0, GameState.spriteRecords, tableB.length
                    + tableE.length + tableH.length + tableM.length
                    + tableN.length, tableQ.length);
        }
        if (tableT.length > 0) {
            System.arraycopy(tableT, 0, GameState.spriteRecords, tableB.length
                    + tableE.length + tableH.length + tableM.length
                    + tableN.length + tableQ.length, tableT.length);
        }
        if (lengthR > 0) {
            System.arraycopy(tableR, 0, GameState.spriteRecords, tableB.length
                    + tableE.length + tableH.length + tableM.length
                    + tableN.length + tableQ.length + tableT.length, lengthR);
        }
        if (lengthS > 0) {
            System.arraycopy(tableS, 0, GameState.spriteRecords, tableB.length
                    + tableE.length + tableH.length + tableM.length
                    + tableN.length + tableQ.length + tableT.length + lengthR, lengthS);
        }
        if (doorLength > 0) {
            System.arraycopy(MapData.loadDoor(MapData.getDoor(sceneId)[1]),
                    0, GameState.spriteRecords, tableB.length + tableE.length
                            + tableH.length + tableM.length + tableN.length
                            + tableQ.length + tableT.length + lengthR + lengthS, doorLength);
        }
        // SpriteManager sizes its arrays from the total length in shorts, not in records.
        SpriteManager.initArrays(GameState.spriteRecords.length);
    }

    /** Ticks the hero has stood idle on a teleport point; it warps after idleLimit ticks (20 ticks a second). */
    static int idleTicks = 0;
    static int idleLimit = 20;

    /** Index of the actor whose update is running; SpriteManager sets it around each update. */
    static int selectedId = -1;
}
