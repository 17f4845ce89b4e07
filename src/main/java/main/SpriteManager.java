/*
 * Keeps the map's sprite slots, a pool of reusable Sprite objects that fills them, and the camera.
 * initArrays builds one slot per fixed-size record in spriteRecords. update and updateCamera give
 * slots whose layout point nears the view a free pool Sprite, and updateCamera also returns
 * out-of-view slots and moves the view, either by a scripted scroll or by following cameraTarget.
 * render orders the visible sprites by group and y, draws them, steps their animation in play
 * modes and marks off-screen actors with edge arrows and counts. An id queued in the pending list
 * freezes the matching sprite: its update and its frame advance are skipped.
 */
package main;

import java.util.Vector;

import unnamed.PlayerStats;
import unnamed.GraphicsUtil;
import unnamed.SoulEffect;
import unnamed.TileMap;

public final class SpriteManager extends GameState
{
    /**
     * Cycles through 0, 1, 2 once per render outside scripts and is added to the count bubbles' x,
     * giving them a 0 to 2 px jitter.
     */
    private int blinkFrame = 0;
    /**
     * Per-slot scratch for render's sort, sized spriteCount by initArrays: priorities holds each
     * drawn sprite's groupIndex and distances its yPos.
     */
    private static int[] priorities;
    private static int[] distances;
    /**
     * Row 0 is 0 for a position drawn this frame and -1 otherwise, and is never swapped. Row 1 is
     * the slot index drawn at that position, and it is permuted only among positions whose row 0
     * is 0.
     */
    private static int[][] sortOrder;
    private static boolean sortingEnabled = true;
    /**
     * Holds SpriteEntry records, each with an id and a ttl. A positive ttl counts down once per
     * render and the entry is dropped at 0. A negative ttl, as queueAll uses, keeps the entry
     * until removePending or clearPending removes it.
     */
    private static Vector pending = new Vector(1, 1);
    /**
     * World pixel point that a scroll started by scrollTo centres the view on. With snapToTarget
     * false, updateCamera jumps there in one frame; with it true, it eases there through
     * computeStep.
     */
    private static int targetX, targetY;
    private static boolean snapToTarget;
    /**
     * When true, centerOn keeps the x of slots 0 and 1 inside the bounds given to setBounds.
     */
    static boolean boundsLocked = false;
    static boolean savedBoundsLocked = false;
    /**
     * View position after the previous camera update; comparing against it sets cameraMoving.
     */
    private static int lastX, lastY;
    /**
     * Clamp range for viewLeft and viewTop, applied after every camera step.
     */
    static int minX, maxX, minY, maxY;
    static int savedMinX, savedMaxX, savedMinY, savedMaxY;

    // =========================================================================
    // Allocate a pooled sprite slot for a newly visible tile.
    // Searches for a free pool entry, initialises it, and returns it.
    // =========================================================================
    private static Sprite acquireSlot(int slotIndex)
    {
        // visited[i] marks pool entry i as taken, and spriteData[i] names the slot it serves. The
        // first free entry's Sprite, read from mapItems[i], is reset and also stored at
        // mapItems[slotIndex], so one object can be reached from two indices. At least one entry
        // must be free; otherwise sprite stays null and the init call throws.
        Sprite sprite = null;
        for (int i = 0; i < spriteCount; i++)
        {
            if (!visited[i])
            {
                spriteData[i] = (short) slotIndex;
                visited[i] = true;
                mapItems[i].reset();
                sprite = mapItems[i];
                break;
            }
        }
        mapItems[slotIndex] = sprite;
        // Loads the sprite from the record that starts at tileIndices[slotIndex] in spriteRecords.
        sprite.init(spriteRecords, tileIndices[slotIndex], slotIndex);
        return sprite;
    }

    // =========================================================================
    // Reset all sprites: tick enemies, clear non-player sprites, reset pool.
    // =========================================================================
    public static void resetSprites()
    {
        // Slot 0 and sprites with lifeMode 1 survive. Every other slot becomes null and every pool
        // entry is freed with spriteData -1, so the next camera update refills the slots in view.
        if (enemies != null)
        {
            for (int i = 0; i < enemies.length; i++)
            {
                if (enemies[i] != null)
                    enemies[i].reset();
            }
        }

        if (mapItems != null)
        {
            for (int i = 0; i < spriteCount; i++)
            {
                if (mapItems[i] != null && i >= 1 && mapItems[i].lifeMode == 0)
                    mapItems[i] = null;
            }
        }

        for (int i = 0; i < spriteCount; i++)
        {
            spriteData[i] = -1;
            visited[i] = false;
        }
    }

    // =========================================================================
    // Per-frame update: re-attach flagged sprites, advance the hero,
    // centre the camera and fill slots that came into view.
    // =========================================================================
    public final void update()
    {
        // Resets itemPool and the hero in slot 0 before the slots are re-initialised.
        itemPool.reset();
        for (int i = 0; i < 1; i++)
        {
            mapItems[0].reset();
        }

        // Re-inits each existing sprite from its record when the enemies entry named by that
        // record's first field is loaded.
        for (int i = 0; i < spriteCount; i++)
        {
            Sprite sprite = mapItems[i];
            if (sprite != null
                && enemies[spriteRecords[tileIndices[i]]] != null
                && enemies[spriteRecords[tileIndices[i]]].loaded)
            {
                sprite.init(spriteRecords, tileIndices[i], i);
            }
        }

        ScriptController.restorePlayerPosition();
        mapItems[0].moveStep(true);
        // Snaps the view straight onto cameraTarget, clamped to the bounds, before testing which
        // slots are in view.
        centerOn(true, mapItems[cameraTarget]);

        // Runs after the snap, so isInView tests against the new view.
        for (int i = 0; i < spriteCount; i++)
        {
            if (isInView(viewLeft, viewTop, i) && mapItems[i] == null)
                acquireSlot(i);
        }
    }

    // =========================================================================
    // Initialise all sprite arrays from tile data.
    // =========================================================================
    public static int initArrays(int totalSize)
    {
        // Each record is recordSize ints long. For example, totalSize 450 with recordSize 9 gives
        // 50 slots, with tileIndices 0, 9, 18 and so on; integer division drops a trailing partial
        // record.
        spriteCount = totalSize / recordSize;
        tileIndices = new int[spriteCount];
        priorities = new int[spriteCount];
        distances = new int[spriteCount];
        sortOrder = new int[2][spriteCount];
        layout = new int[spriteCount][];
        mapItems = new Sprite[spriteCount];
        spriteData = new short[spriteCount];
        visited = new boolean[spriteCount];

        // Every slot first gets a plain Sprite marked free in the pool. The loop below then puts a
        // Hero in slot 0 and, in slots that pass the test on record field 2, a new Sprite with
        // lifeMode 1, which resetSprites and updateCamera do not clear.
        for (int i = 0; i < spriteCount; i++)
        {
            mapItems[i] = new Sprite();
            spriteData[i] = -1;
            visited[i] = false;
        }

        int offset = 0;
        for (int i = 0; i < spriteCount; i++)
        {
            tileIndices[i] = offset;

            if (i < 1)
            {
                mapItems[i] = new Hero();
            }
            else if ((spriteRecords[i * recordSize + 2] & 16) != 0
                     || (spriteRecords[i * recordSize + 2] & 16) != 1
                     || (spriteRecords[i * recordSize + 2] & 16) != 2)
            {
                mapItems[i] = new Sprite();
                mapItems[i].lifeMode = 1;
            }

            // Fields 7 and 8 of the record are the slot's map point, which isInView tests against
            // the view.
            layout[i] = new int[2];
            layout[i][0] = spriteRecords[i * recordSize + 7];
            layout[i][1] = spriteRecords[i * recordSize + 8];
            offset += recordSize;
        }
        // Always returns 0.
        return 0;
    }

    // =========================================================================
    // Main sprite rendering. Sorts by depth, draws all sprites,
    // handles off-screen arrows, soul effects, and visibility culling.
    // =========================================================================
    public final void render()
    {
        // Draws nothing while the tile map is released.
        if (TileMap.released)
            return;

        Sprite hero = mapItems[0];
        // Partners follow the hero and are shown only while hero.type is 0. When shown, they copy
        // the hero's flags 0 and 3, state and frame, and sit at the hero's position plus the
        // offsets in columns 2 to 4 of presetTables row i; column 1 becomes their draw group.
        if (PlayerStats.partnerIds != null)
        {
            for (int i = 0; i < PlayerStats.partnerIds.length; i++)
            {
                mapItems[PlayerStats.partnerIds[i]].flags[3] = hero.type == 0;
                if (mapItems[PlayerStats.partnerIds[i]].flags[3])
                {
                    Sprite partner = mapItems[PlayerStats.partnerIds[i]];
                    partner.flags[0] = hero.flags[0];
                    partner.flags[3] = hero.flags[3];
                    partner.xPos = hero.xPos + PlayerStats.presetTables[i][2];
                    partner.yPos = hero.yPos + PlayerStats.presetTables[i][3];
                    partner.vertSpeed = hero.vertSpeed + PlayerStats.presetTables[i][4];
                    partner.state = hero.state;
                    partner.frameIndex = hero.frameIndex;
                    partner.frame =
                        partner.actionSet.getFrame(partner.state, partner.frameIndex);
                    partner.groupIndex = PlayerStats.presetTables[i][1];
                }
            }
        }

        // Builds the draw order from sprites that exist, have flags[3] set and overlap the screen.
        // Every other position keeps its own index, with row 0 set to -1.
        if (sortingEnabled)
        {
            for (int i = spriteCount - 1; i >= 0; i--)
            {
                if (mapItems[i] != null && mapItems[i].flags[3] && isOnScreen(mapItems[i]))
                {
                    priorities[i] = mapItems[i].groupIndex;
                    distances[i] = mapItems[i].yPos;
                    sortOrder[1][i] = i;
                    sortOrder[0][i] = 0;
                }
                else
                {
                    sortOrder[1][i] = i;
                    sortOrder[0][i] = -1;
                }
            }

            // Each pass leaves the smallest remaining priority at position i, so lower groups sit
            // at higher positions and are drawn first by the loop that walks positions downward.
            // For example, groups 3, 1, 2 at positions 0 to 2 end as 3, 2, 1. Only drawn positions
            // swap with each other, so row 0 stays valid.
            for (int i = spriteCount - 1; i >= 1; i--)
            {
                if (sortOrder[0][i] >= 0)
                {
                    for (int k = i - 1; k >= 0; k--)
                    {
                        if (sortOrder[0][k] >= 0
                            && priorities[i] > priorities[k])
                        {
                            int tmp = priorities[i];
                            priorities[i] = priorities[k];
                            priorities[k] = tmp;

                            tmp = distances[i];
                            distances[i] = distances[k];
                            distances[k] = tmp;

                            tmp = sortOrder[1][i];
                            sortOrder[1][i] = sortOrder[1][k];
                            sortOrder[1][k] = tmp;
                        }
                    }
                }
            }

            // Within group 100 only, the same pass orders by yPos: smaller y is drawn first, so
            // sprites lower on the map cover those above them. The priorities need no swap because
            // both sides are 100.
            for (int i = spriteCount - 1; i >= 1; i--)
            {
                if (sortOrder[0][i] >= 0 && priorities[i] == 100)
                {
                    for (int k = i - 1; k >= 0; k--)
                    {
                        if (sortOrder[0][k] >= 0
                            && priorities[k] == 100
                            && distances[i] > distances[k])
                        {
                            int tmp = distances[i];
                            distances[i] = distances[k];
                            distances[k] = tmp;

                            tmp = sortOrder[1][i];
                            sortOrder[1][i] = sortOrder[1][k];
                            sortOrder[1][k] = tmp;
                        }
                    }
                }
            }
        }

        int leftCount = 0;
        int rightCount = 0;

        // Ages the pending list once per frame. A ttl of 2 reads 1, then 0, and the entry is
        // dropped on the third frame. After a removal the index steps back, so the entry shifted
        // into its place is not skipped.
        for (int i = 0; i < pending.size(); i++)
        {
            if (getEntryTtl(i) > 0)
            {
                ((SpriteEntry) pending.elementAt(i)).ttl = getEntryTtl(i) - 1;
            }
            else if (getEntryTtl(i) == 0)
            {
                pending.removeElementAt(i);
                i--;
            }
        }

        // Walks positions from the end so the lowest groups draw first. Outside play (mode 7 with
        // no dialog or locks, or modes 4 and 19) sprites are only drawn. In play they also get
        // flash and bars, and they advance a frame unless queued in pending or stunned.
        for (int i = spriteCount - 1; i >= 0; i--)
        {
            if (sortOrder[0][i] >= 0)
            {
                Sprite sprite = mapItems[sortOrder[1][i]];
                if (sprite != null && sprite.flags[3])
                {
                    sprite.drawHud();
                    sprite.draw(viewLeft, viewTop);

                    if ((gameMode == 7 && !dialogActive && !MainScreen.actionLocked && !MainScreen.active)
                        || gameMode == 4
                        || gameMode == 19)
                    {
                        sprite.drawFlash();
                        sprite.drawBars(1);
                        sprite.drawBars(2);

                        if (!containsId(sprite.spriteIndex) && !sprite.stunned)
                            sprite.advanceFrame(false);
                    }
                }
            }
            else
            {
                // Sprites not drawn this frame still flash, draw bars and animate in play, so
                // their animation keeps running while they are off screen.
                Sprite sprite = mapItems[sortOrder[1][i]];
                if (sprite != null
                    && sprite.flags[3]
                    && ((gameMode == 7 && !dialogActive && !MainScreen.actionLocked && !MainScreen.active)
                        || gameMode == 4
                        || gameMode == 19))
                {
                    sprite.drawFlash();
                    sprite.drawBars(1);
                    sprite.drawBars(2);

                    if (!containsId(sprite.spriteIndex) && !sprite.stunned)
                        sprite.advanceFrame(false);
                }
            }

            // Draw arrow indicators for tracked sprites outside the screen.
            if ((i >= ScriptController.sceneActorStart && i < ScriptController.sceneActorEnd)
                || (i >= ScriptController.clonePoolStart && i < ScriptController.sceneActorStart))
            {
                // Indexes mapItems by slot i, not by the draw order.
                int rx = viewLeft;
                int cy = viewTop;
                Sprite sprite = mapItems[i];

                if (sprite != null
                    && sprite.flags[3]
                    && (sprite.type == 9 || sprite.type == 16 || sprite.type == 17
                        || sprite.type == 18 || sprite.type == 20 || sprite.type == 29
                        || sprite.type == 41 || sprite.type == 42 || sprite.type == 70
                        || sprite.type == 71 || sprite.type == 72)
                    && sprite.state != 18)
                {
                    int alpha = 0;
                    GameState.graphics.setClip(0, 0, MainScreen.screenWidth, MainScreen.screenHeight);

                    // A sprite left of the view gets a 3x3 arrow at the left edge, 5 px above its
                    // screen y. Alpha falls by 1 per 3 px of distance: 300 px off gives 255 - 100
                    // = 155, and from 765 px it is 0.
                    if ((sprite.xPos >> 8) - rx < 0)
                    {
                        alpha = 255 - Math.abs((sprite.xPos >> 8) - rx) / 3;
                        if (alpha < 0) alpha = 0;

                        // Shifting alpha by 16 bits puts the fade in the red byte of the colour.
                        int red = alpha << 8 << 8;
                        GameState.graphics.setColor(red);

                        int shade = red - 1157627904;
                        int clear = 16777215;
                        int[] pixels = {shade, shade, clear,
                                        shade, shade, shade,
                                        shade, shade, clear};
                        GameState.graphics.drawRGB(pixels, 0, 3, 0,
                            (sprite.yPos >> 8) - cy - 5, 3, 3, true);
                        leftCount++;
                    }
                    else if ((sprite.xPos >> 8) - rx > MainScreen.screenWidth)
                    {
                        // Right of the view, the distance is measured from the right edge and the
                        // arrow is mirrored at x = screenWidth - 3.
                        alpha = 255 - Math.abs((sprite.xPos >> 8) - rx - MainScreen.screenWidth) / 3;
                        if (alpha < 0) alpha = 0;

                        int red = alpha << 8 << 8;
                        GameState.graphics.setColor(red);

                        int shade = red - 1157627904;
                        int clear = 16777215;
                        int[] pixels = {clear, shade, shade,
                                         shade, shade, shade,
                                        clear, shade, shade};
                        GameState.graphics.drawRGB(pixels, 0, 3,
                            MainScreen.screenWidth - 3,
                            (sprite.yPos >> 8) - cy - 5, 3, 3, true);
                        rightCount++;
                    }
                }
            }
        }

        // Count bubbles appear only outside scripts. Each is the count's text width plus 10 wide;
        // the left one sits at x 3 and the right one 3 px in from the right edge, both at a third
        // of the screen height.
        if (!GameState.scriptRunning)
        {
            int indicatorY = MainScreen.screenHeight / 3;
            String leftStr = new StringBuffer().append(leftCount).toString();
            int leftW = GraphicsUtil.measureText(leftStr) + 10;
            String rightStr = new StringBuffer().append(rightCount).toString();
            int rightW = GraphicsUtil.measureText(rightStr) + 10;

            if (leftCount > 0)
                drawCountBubble(leftStr, 3 + blinkFrame, indicatorY, leftW);
            if (rightCount > 0)
                drawCountBubble(rightStr, MainScreen.screenWidth - rightW + blinkFrame - 3, indicatorY, rightW);

            // Wraps after 2, so the jitter repeats every three frames.
            blinkFrame++;
            if (blinkFrame > 2)
                blinkFrame = 0;
        }

        Sprite hero2 = mapItems[0];
        // The soul effect is drawn at the hero's pixel position after all sprites, and then the
        // clip is reset to the full screen.
        SoulEffect.render(GameState.graphics, hero2.xPos >> 8,
            hero2.getAbsY() >> 8, viewLeft, viewTop);
        GameState.graphics.setClip(0, 0, MainScreen.screenWidth, MainScreen.screenHeight);
    }

    // =========================================================================
    // Draw a circular count bubble at (x, y).
    // =========================================================================
    private static void drawCountBubble(String text, int x, int y, int size)
    {
        // Draws a size-by-size filled circle, then a second one 2 px smaller and offset by 1 over
        // it, leaving a 1 px ring. The text is placed at the bubble's horizontal centre, 1 px
        // below its top.
        GraphicsUtil.fillCircle(GameState.graphics, x, y, size, size,
            0, 360, 229082);
        GraphicsUtil.fillCircle(GameState.graphics, x + 1, y + 1,
            size - 2, size - 2, 0, 360, 0);

        GameState.graphics.setColor(16777215);
        GraphicsUtil.drawText(GameState.graphics, text,
            x + size / 2, y + 1, 17);
    }

    // =========================================================================
    // Check if a tile slot is within slightly-extended view bounds.
    // =========================================================================
    private static boolean isInView(int rx, int cy, int index)
    {
        // Tests the slot's layout point against the view widened by 150 px on each side. For
        // example, viewLeft 100 and screen width 240 accept x from -50 to 490, both ends included.
        if (rx <= layout[index][0] + 150
            && cy <= layout[index][1] + 150
            && rx + MainScreen.screenWidth >= layout[index][0] - 150
            && cy + MainScreen.screenHeight >= layout[index][1] - 150)
        {
            return true;
        }
        return false;
    }

    // =========================================================================
    // Check if sprite overlap camera viewport
    // =========================================================================
    public static boolean isOnScreen(Sprite sprite)
    {
        // Compares the sprite's action-set box, offset by its pixel position, with the view. Edges
        // that only touch do not count, and null gives false.
        if (sprite != null
            && (sprite.xPos >> 8) + sprite.actionSet.minX < viewLeft + MainScreen.screenWidth
            && (sprite.xPos >> 8) + sprite.actionSet.maxX > viewLeft
            && (sprite.getY() >> 8) + sprite.actionSet.minY < viewTop + MainScreen.screenHeight
            && (sprite.getY() >> 8) + sprite.actionSet.maxY > viewTop)
        {
            return true;
        }
        return false;
    }

    // =========================================================================
    // Check whether a sprite lies within an extended area around the camera.
    // =========================================================================
    public static boolean isNearScreen(Sprite sprite)
    {
        // longRange sprites are tested against the view widened by half a screen on each side, all
        // others by a whole screen, with bodyBox read as left, top, right and bottom offsets.
        if (sprite.longRange)
        {
            if ((sprite.xPos >> 8) + sprite.bodyBox[0] <= viewLeft + MainScreen.screenWidth + (MainScreen.screenWidth >> 1)
                && (sprite.xPos >> 8) + sprite.bodyBox[2] >= viewLeft - (MainScreen.screenWidth >> 1)
                && (sprite.getY() >> 8) + sprite.bodyBox[1] <= viewTop + MainScreen.screenHeight + (MainScreen.screenHeight >> 1)
                && (sprite.getY() >> 8) + sprite.bodyBox[3] >= viewTop - (MainScreen.screenHeight >> 1))
            {
                return true;
            }
        }
        else if ((sprite.xPos >> 8) + sprite.bodyBox[0] <= viewLeft + MainScreen.screenWidth + MainScreen.screenWidth
                 && (sprite.xPos >> 8) + sprite.bodyBox[2] >= viewLeft - MainScreen.screenWidth
                 && (sprite.getY() >> 8) + sprite.bodyBox[1] <= viewTop + MainScreen.screenHeight + MainScreen.screenHeight
                 && (sprite.getY() >> 8) + sprite.bodyBox[3] >= viewTop - MainScreen.screenHeight)
        {
            return true;
        }
        return false;
    }

    private static int getEntryId(int index)
    {
        return ((SpriteEntry) pending.elementAt(index)).id;
    }

    private static int getEntryTtl(int index)
    {
        return ((SpriteEntry) pending.elementAt(index)).ttl;
    }

    /**
     * Linear search of pending by id. render and updateCamera pass sprite.spriteIndex, so a queued
     * id freezes that sprite's update and animation.
     */
    public static boolean containsId(int id)
    {
        if (pending.size() <= 0)
            return false;
        for (int i = 0; i < pending.size(); i++)
        {
            if (getEntryId(i) == id)
                return true;
        }
        return false;
    }

    public static void clearPending()
    {
        pending.removeAllElements();
    }

    /**
     * Queues every slot with ttl -1, which render never ages, so all sprites stay frozen until
     * their entries are removed.
     */
    public static void queueAll()
    {
        queueEntries(-1);
    }

    /**
     * Appends one entry per slot, from spriteCount - 1 down to 0, without checking for ids already
     * queued. Calling it twice leaves duplicates, and removePending then drops only one of each.
     */
    public static void queueEntries(int ttl)
    {
        for (int i = spriteCount - 1; i >= 0; i--)
        {
            pending.addElement(new SpriteEntry(new SpriteManager(), i, ttl));
        }
    }

    /**
     * Removes only the first entry with this id.
     */
    public static void removePending(int id)
    {
        for (int i = 0; i < pending.size(); i++)
        {
            if (getEntryId(i) == id)
            {
                pending.removeElementAt(i);
                return;
            }
        }
    }

    // =========================================================================
    // Update camera position, visibility of sprites, and pool management.
    // =========================================================================
    public final void updateCamera(boolean snap)
    {
        // Walks slots from the end. A slot in view gets a pool Sprite if it is empty. A slot out
        // of view with lifeMode 0, index above 0, flags[2] clear and not itemPool is released: the
        // pool entry serving it is freed and the slot is set to null.
        for (int i = spriteCount - 1; i >= 0; i--)
        {
            Sprite sprite = mapItems[i];
            if (isInView(viewLeft, viewTop, i))
            {
                if (sprite == null)
                    sprite = acquireSlot(i);
            }
            else if (sprite != null && sprite.lifeMode == 0 && i >= 1
                     && !sprite.flags[2] && !sprite.equals(itemPool))
            {
                // Release out-of-view sprite back to the pool.
                for (int k = 0; k < spriteCount; k++)
                {
                    if (spriteData[k] == i)
                    {
                        visited[k] = false;
                        mapItems[k].reset();
                        break;
                    }
                }
                mapItems[i] = null;
                continue;
            }

            if (sprite != null)
            {
                // selectedId names the slot being updated for the length of its update call and is
                // -1 otherwise.
                ScriptController.selectedId = i;
                if (!containsId(sprite.spriteIndex))
                    sprite.update();
                ScriptController.selectedId = -1;
            }
        }

        // While a scroll from scrollTo is active, the view moves toward targetX, targetY instead
        // of following cameraTarget.
        if (loaded)
        {
            // dx and dy are how far viewLeft and viewTop are from centring the target. For
            // example, targetX 400, screen width 240 and viewLeft 200 give 400 - 120 - 200 = 80.
            int dx = targetX - (MainScreen.screenWidth >> 1) - viewLeft;
            int dy = targetY - (MainScreen.screenHeight >> 1) - viewTop;

            if (!snapToTarget)
            {
                TileMap.needsRedraw = true;
                viewLeft += dx;
                viewTop += dy;
            }
            else
            {
                // Eases with speed 0, so an 80 px gap moves 16 px this frame.
                dx = computeStep(dx, 0);
                dy = computeStep(dy, 0);
                viewLeft += dx;
                viewTop += dy;

                if (offsetX > 0)
                {
                    offsetX--;
                }
                if (offsetY > 0)
                {
                    offsetY--;
                }
            }

            // Clamp to map bounds.
            if (viewLeft < minX) viewLeft = minX;
            if (viewLeft > maxX) viewLeft = maxX;
            if (viewTop < minY) viewTop = minY;
            if (viewTop > maxY) viewTop = maxY;

            // cameraMoving is false only when the clamped view has not changed since the last
            // camera update; followActor and followHero wait for that.
            if (lastX == viewLeft && lastY == viewTop)
            {
                cameraMoving = false;
            }
            else
            {
                lastX = viewLeft;
                lastY = viewTop;
                cameraMoving = true;
            }
        }
        else
        {
            centerOn(false, mapItems[cameraTarget]);
        }
    }

    // =========================================================================
    // Compute a gradual camera step using an easing curve.
    // Returns a clamped movement amount based on distance and speed.
    // =========================================================================
    private static int computeStep(int distance, int speed)
    {
        // While the gap is larger than the speed, returns a power-of-two step from 1 to 32 chosen
        // by gap size, plus the speed when it points the same way; otherwise it returns the gap
        // itself and lands exactly. Gap 50 with speed 0 gives 8; gap 50 with speed 3 becomes 47,
        // then 8, then 11; gap 2 with speed 3 returns 2.
        if (Math.abs(distance) > Math.abs(speed))
        {
            if (speed != 0 && distance / speed > 0)
                distance -= speed;

            if (distance > 0)
            {
                if (distance < 8) distance = 1;
                else if (distance < 16) distance = 2;
                else if (distance < 32) distance = 4;
                else if (distance < 64) distance = 8;
                else if (distance < 128) distance = 16;
                else distance = 32;
                if (speed > 0) distance += speed;
            }
            else
            {
                if (distance > -8) distance = -1;
                else if (distance > -16) distance = -2;
                else if (distance > -32) distance = -4;
                else if (distance > -64) distance = -8;
                else if (distance > -128) distance = -16;
                else distance = -32;
                if (speed < 0) distance += speed;
            }
        }
        return distance;
    }

    // =========================================================================
    // Center the camera on a target sprite with map-bound clamping.
    // =========================================================================
    static void centerOn(boolean snap, Sprite target)
    {
        int dx = 0;
        int dy = 0;
        // cx, cy is the view corner that centres the target's pixel position.
        int cx = (target.xPos >> 8) - (MainScreen.screenWidth >> 1);
        int cy = (target.getAbsY() >> 8) - (MainScreen.screenHeight >> 1);

        // For a target with spriteIndex below 1, its stepX and targetY are added to that corner.
        if (target.spriteIndex < 1)
        {
            dx = cx + (target.stepX - viewLeft);
            dy = cy + (target.targetY - viewTop);
        }
        else
        {
            dx = cx - viewLeft;
            dy = cy - viewTop;
        }

        // A snap jumps in one frame and flags the tile map for a full redraw. Otherwise
        // computeStep eases the view, adding the target's velocity in pixels when it points the
        // same way as the gap.
        if (snap)
        {
            TileMap.needsRedraw = true;
            viewLeft += dx;
            viewTop += dy;
        }
        else
        {
            int stepX = computeStep(dx, target.velX >> 8);
            int stepY = computeStep(dy, target.velY >> 8);
            viewLeft += stepX;
            viewTop += stepY;

            if (offsetX > 0)
            {
                offsetX--;
            }
            if (offsetY > 0)
            {
                offsetY--;
            }
        }

        // Clamp to map bounds.
        if (viewLeft < minX) viewLeft = minX;
        if (viewLeft > maxX) viewLeft = maxX;
        if (viewTop < minY) viewTop = minY;
        if (viewTop > maxY) viewTop = maxY;

        // Keep the first two sprites inside the locked camera bounds.
        if (boundsLocked)
        {
            for (int i = 0; i < 2; i++)
            {
                if (mapItems[i] != null)
                {
                    if ((mapItems[i].xPos >> 8) < minX + 12)
                    {
                        // minX + 12 << 8 parses as (minX + 12) << 8, which turns the pixel limit
                        // back into 8-bit fixed-point x.
                        mapItems[i].xPos = minX + 12 << 8;
                    }
                    else if ((mapItems[i].xPos >> 8) >= maxX + MainScreen.screenWidth - 12)
                    {
                        mapItems[i].xPos = maxX + MainScreen.screenWidth - 12 << 8;
                    }
                }
            }
        }

        if (lastX == viewLeft && lastY == viewTop)
        {
            cameraMoving = false;
        }
        else
        {
            lastX = viewLeft;
            lastY = viewTop;
            cameraMoving = true;
        }
    }

    // =========================================================================
    // Set camera X bounds (pass -1, -1 to lock in place).
    // =========================================================================
    public static void setBounds(int x1, int x2)
    {
        // Both values -1 give a zero-width horizontal range at the current viewLeft.
        if (x1 == -1 && x2 == -1)
        {
            minX = viewLeft;
            maxX = viewLeft;
        }
        else
        {
            // Otherwise minX is x1 floored at 0, and maxX is the left edge that puts the view's
            // right edge at x2, capped at map width minus screen width. For example, a 50-column
            // map of 16 px tiles, a 240 px screen and x2 1000 give 760, capped to 560. The
            // vertical range is left as it was.
            minX = x1;
            if (x1 < 0)
                minX = 0;

            if ((maxX = x2 - MainScreen.screenWidth) > TileMap.mapColumns * TileMap.tileWidth - MainScreen.screenWidth)
            {
                maxX = TileMap.mapColumns * TileMap.tileWidth - MainScreen.screenWidth;
            }
        }
        boundsLocked = true;
    }

    // =========================================================================
    // Reset camera bounds to full map extent.
    // =========================================================================
    public static void resetBounds()
    {
        // Makes the whole map reachable: the largest view corner shows the map's right and bottom
        // edges.
        minX = 0;
        maxX = TileMap.mapColumns * TileMap.tileWidth - MainScreen.screenWidth;
        minY = 0;
        maxY = TileMap.mapRows * TileMap.tileHeight - MainScreen.screenHeight;
        boundsLocked = false;
    }

    /**
     * Points the camera at slot actorIndex and ends any scrollTo scroll by clearing loaded.
     * Returns true only on a call where that actor was already the target and the last camera
     * update left the view still, so the call that switches targets returns false.
     */
    static boolean followActor(int actorIndex)
    {
        GameState.loaded = false;
        if (cameraTarget != actorIndex)
        {
            cameraTarget = actorIndex;
        }
        else if (!cameraMoving)
        {
            return true;
        }
        return false;
    }

    /**
     * Works like followActor for slot 0, but leaves an active scroll running.
     */
    static boolean followHero()
    {
        if (cameraTarget != 0)
        {
            cameraTarget = 0;
        }
        else if (!cameraMoving)
        {
            return true;
        }
        return false;
    }

    /**
     * Starts a scroll to tx, ty only when none is active; later calls are ignored until cancelMove
     * or followActor clears loaded. cameraMoving is set at once, so follow checks made before the
     * next camera update see the camera as moving.
     */
    static void scrollTo(int tx, int ty, boolean snap)
    {
        if (!loaded)
        {
            loaded = true;
            cameraMoving = true;
            targetX = tx;
            targetY = ty;
            snapToTarget = snap;
        }
    }

    /**
     * Ends an active scroll, so updateCamera goes back to following cameraTarget. cameraMoving
     * stays true until a camera update finds the view still.
     */
    static void cancelMove()
    {
        if (loaded)
        {
            loaded = false;
            cameraMoving = true;
        }
    }

}
