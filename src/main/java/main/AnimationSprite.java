/*
 * Loads sprite animations from a binary stream and draws their frames, each built from rectangles
 * cut out of one image. load reads source rectangles, then frames made of placed parts, then
 * groups of frame/tick pairs. While reading the parts it grows minX, maxX, minY and maxY to cover
 * every transformed part. loadResources fetches the image for animId and then its animation data,
 * and loaded reports whether both worked. draw trims, flips, culls and clips each part of one
 * frame, then draws it from the shared image. getFrame and getFrameTicks read the group table and
 * return -1 when out of range.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import unnamed.GraphicsUtil;
import unnamed.ResourceLoader;

public final class AnimationSprite {
    /**
     * Bounding box of every part of every frame, grown during load; it starts at zero, so it
     * always contains the origin.
     */
    int minX = 0;
    int maxX = 0;
    int minY = 0;
    int maxY = 0;
    int animId;
    /**
     * Four shorts per source rectangle, in this order: x, y, width, height within the image.
     */
    private short[] sourceRects;
    /**
     * Eight shorts per frame, read after that frame's parts.
     */
    short[] frameOffsets;
    /**
     * Per frame, four shorts per part: source rectangle index, transform, x offset and y offset
     * from the draw point.
     */
    private short[][] frameParts;
    /**
     * Per group, pairs of frame index and tick count, read by getFrame and getFrameTicks.
     */
    private short[][] groupFrames;
    short[] groupSizes;
    /**
     * Four shorts per group, read after that group's frame pairs.
     */
    short[] groupBounds;
    boolean loaded = false;
    /**
     * When not -1, draw takes its image from that GameState.enemies entry instead of image.
     */
    private int imageIndex = -1;
    Image image;

    public AnimationSprite() {
        this.animId = -1;
    }

    /**
     * Drops the loaded arrays and image and clears loaded, so the sprite reads as unloaded until
     * loadResources runs again.
     */
    public final void reset() {
        this.sourceRects = null;
        this.frameOffsets = null;
        this.frameParts = null;
        this.groupFrames = null;
        this.groupSizes = null;
        this.groupBounds = null;
        this.image = null;
        this.imageIndex = -1;
        this.loaded = false;
    }

    /**
     * Reads the layout strictly in order, with every value a big-endian short; a stream that ends
     * early throws IOException to the caller.
     */
    public final void load(DataInputStream dataInputStream, int animId) throws IOException {
        // The leading short is read only to skip it.
        dataInputStream.readShort();
        // The rectangle count is multiplied by four, one short each for x, y, width and height.
        this.sourceRects = new short[dataInputStream.readShort() << 2];
        for (int i = 0; i < this.sourceRects.length; ++i) {
            this.sourceRects[i] = dataInputStream.readShort();
        }
        short frameCount = dataInputStream.readShort();
        this.frameOffsets = new short[frameCount << 3];
        this.frameParts = new short[frameCount][];
        for (int frame = 0; frame < frameCount; ++frame) {
            short partCount = dataInputStream.readShort();
            this.frameParts[frame] = new short[partCount << 2];
            for (int part = 0; part < partCount; ++part) {
                this.frameParts[frame][part << 2] = dataInputStream.readShort();
                this.frameParts[frame][(part << 2) + 1] = dataInputStream.readShort();
                this.frameParts[frame][(part << 2) + 2] = dataInputStream.readShort();
                this.frameParts[frame][(part << 2) + 3] = dataInputStream.readShort();
                // Worked case: offset (10, 5), a 20x8 rectangle and transform 1 give left -10,
                // right 10, top 5 and bottom 13, so that part extends leftward from its offset.
                final short transform = this.frameParts[frame][(part << 2) + 1];
                int rectIndex = this.frameParts[frame][part << 2] << 2;
                int left = this.frameParts[frame][(part << 2) + 2];
                int top = this.frameParts[frame][(part << 2) + 3];
                int right = this.frameParts[frame][(part << 2) + 2];
                int bottom = this.frameParts[frame][(part << 2) + 3];
                final short width = this.sourceRects[rectIndex + 2];
                final short height = this.sourceRects[rectIndex + 3];
                // Extent of this part once its flip/rotation transform is applied
                switch (transform) {
                    case 1: {
                        left -= width;
                        bottom += height;
                        break;
                    }
                    case 2: {
                        right += width;
                        top -= height;
                        break;
                    }
                    case 3: {
                        left -= width;
                        top -= height;
                        break;
                    }
                    case 4: {
                        left -= height;
                        bottom += width;
                        break;
                    }
                    case 5: {
                        right += height;
                        bottom += width;
                        break;
                    }
                    case 6: {
                        left -= height;
                        top -= width;
                        break;
                    }
                    case 7: {
                        right += height;
                        top -= width;
                        break;
                    }
                    default: {
                        right += width;
                        bottom += height;
                        break;
                    }
                }
                // Widen the sprite's box to cover this part.
                if (this.minX > left) {
                    this.minX = left;
                }
                if (this.maxX < right) {
                    this.maxX = right;
                }
                if (this.minY > top) {
                    this.minY = top;
                }
                if (this.maxY < bottom) {
                    this.maxY = bottom;
                }
            }
            for (int i = 0; i < 8; ++i) {
                this.frameOffsets[(frame << 3) + i] = dataInputStream.readShort();
            }
        }
        // Each group record is a size, that many frame/ticks pairs, then four bound shorts.
        short groupCount = dataInputStream.readShort();
        this.groupSizes = new short[groupCount];
        this.groupFrames = new short[groupCount][];
        this.groupBounds = new short[groupCount << 2];
        for (int group = 0; group < groupCount; ++group) {
            short groupSize = dataInputStream.readShort();
            this.groupSizes[group] = groupSize;
            this.groupFrames[group] = new short[groupSize << 1];
            for (int i = 0; i < this.groupFrames[group].length; ++i) {
                this.groupFrames[group][i] = dataInputStream.readShort();
            }
            for (int i = 0; i < 4; ++i) {
                this.groupBounds[(group << 2) + i] = dataInputStream.readShort();
            }
        }
    }

    /**
     * Loads the image first and reads the animation data only if the image exists; loaded ends
     * true only when both succeed, and a failed data read logs the id.
     */
    final boolean loadResources() {
        this.loaded = true;
        this.image = ResourceLoader.loadImage(new StringBuffer("/m_s_image/Actor").append(this.animId).append(".png").toString());
        if (this.image == null) {
            this.loaded = false;
        }
        if (this.loaded) {
            DataInputStream dataInputStream = null;
            try {
                // A missing resource makes the reads throw, which the catch turns into loaded
                // false; any error from close in finally is ignored.
                dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer("/anim/").append(this.animId).append(".anim").toString()));
                this.load(dataInputStream, this.animId);
            } catch (Exception ex) {
                this.loaded = false;
                System.out.println(new StringBuffer("LoadAnim:err-ID=").append(this.animId).toString());
            } finally {
                try {
                    dataInputStream.close();
                } catch (Exception ex) {
                }
            }
        }
        return this.loaded;
    }

    /**
     * Returns the tick count stored second in the pair at index within group, or -1 when group or
     * index is out of range; for example, group 2, index 3 reads groupFrames[2][7].
     */
    public final int getFrameTicks(int group, int index) {
        if (group >= 0 && group < this.groupSizes.length) {
            if (index >= 0 && index < this.groupSizes[group]) {
                return this.groupFrames[group][(index << 1) + 1];
            }
            return -1;
        }
        return -1;
    }

    /**
     * Same lookup as getFrameTicks, but returns the frame index, which is the first element of the
     * pair.
     */
    public final int getFrame(int group, int index) {
        if (group >= 0 && group < this.groupSizes.length) {
            if (index >= 0 && index < this.groupSizes[group]) {
                return this.groupFrames[group][index << 1];
            }
            return -1;
        }
        return -1;
    }

    /**
     * Draws every part of frame at its offset from (x, y); frame is not range-checked. flipX and
     * flipY mirror the offsets about the draw point and toggle transform bits 1 and 2.
     */
    public final void draw(final int x, final int y, final boolean flipX, final boolean flipY, final int frame) {
        final short[] parts = this.frameParts[frame];
        int imageWidth;
        int imageHeight;
        if (this.imageIndex != -1) {
            imageWidth = GameState.enemies[this.imageIndex].image.getWidth();
            imageHeight = GameState.enemies[this.imageIndex].image.getHeight();
        } else {
            imageWidth = this.image.getWidth();
            imageHeight = this.image.getHeight();
        }
        for (int i = 0; i < parts.length; i += 4) {
            int rectIndex = parts[i] << 2;
            int transform = parts[i + 1];
            int srcX = this.sourceRects[rectIndex];
            int srcY = this.sourceRects[rectIndex + 1];
            int srcW = this.sourceRects[rectIndex + 2];
            int srcH = this.sourceRects[rectIndex + 3];
            // Trim the rectangle so it never reads past the image edge; any part left with no
            // width or height is skipped.
            if (srcX + srcW > imageWidth) {
                srcW = imageWidth - srcX;
            }
            if (srcY + srcH > imageHeight) {
                srcH = imageHeight - srcY;
            }
            if (srcW > 0 && srcH > 0) {
                int drawX;
                if (flipX) {
                    drawX = x - parts[i + 2];
                    transform ^= 1;
                } else {
                    drawX = x + parts[i + 2];
                }
                int drawY;
                if (flipY) {
                    drawY = y - parts[i + 3];
                    transform ^= 2;
                } else {
                    drawY = y + parts[i + 3];
                }
                int drawW;
                int drawH;
                // With bit 4 set, width and height swap, so the box is srcH wide and srcW tall;
                // the bit tests shift the box so it lies on the correct side of the offset point.
                if ((transform & 0x4) != 0x0) {
                    if ((transform & 0x1) == 0x0) {
                        drawX -= srcH;
                    }
                    if ((transform & 0x2) != 0x0) {
                        drawY -= srcW;
                    }
                    drawW = srcH;
                    drawH = srcW;
                } else {
                    if ((transform & 0x1) != 0x0) {
                        drawX -= srcW;
                    }
                    if ((transform & 0x2) != 0x0) {
                        drawY -= srcH;
                    }
                    drawW = srcW;
                    drawH = srcH;
                }
                // Skip parts whose box lies entirely off screen.
                if (drawY + drawH >= 0 && drawY < MainScreen.screenHeight && drawX + drawW >= 0 && drawX < MainScreen.screenWidth) {
                    // The whole image is drawn transformed, so the part's source corner moves to
                    // where it lands in the transformed image. With a 100-pixel-wide image, srcX
                    // 10 and srcW 20, transform 1 gives srcX 70. Unknown transforms become 0 and
                    // draw untransformed.
                    switch (transform) {
                        case 1: {
                            srcX = imageWidth - srcX - srcW;
                            break;
                        }
                        case 2: {
                            srcY = imageHeight - srcY - srcH;
                            break;
                        }
                        case 3: {
                            srcX = imageWidth - srcX - srcW;
                            srcY = imageHeight - srcY - srcH;
                            break;
                        }
                        case 4: {
                            int oldX = srcX;
                            srcX = imageHeight - srcY - srcH;
                            srcY = oldX;
                            break;
                        }
                        case 5: {
                            int oldX = srcX;
                            srcX = srcY;
                            srcY = oldX;
                            break;
                        }
                        case 6: {
                            int oldX = srcX;
                            srcX = imageHeight - srcY - srcH;
                            srcY = imageWidth - oldX - srcW;
                            break;
                        }
                        case 7: {
                            int oldX = srcX;
                            srcX = srcY;
                            srcY = imageWidth - oldX - srcW;
                            break;
                        }
                        default: {
                            transform = 0;
                            break;
                        }
                    }
                    // Clip to the part's box, cut at the top or bottom screen edge; drawY -5 with
                    // drawH 12 clips to rows 0 through 6. clipRect then intersects the same box
                    // again.
                    if (drawY < 0) {
                        GameState.graphics.setClip(drawX, 0, drawW, drawH + drawY);
                        GameState.graphics.clipRect(drawX, 0, drawW, drawH + drawY);
                    } else if (drawY + drawH > MainScreen.screenHeight) {
                        GameState.graphics.setClip(drawX, drawY, drawW, MainScreen.screenHeight - drawY);
                        GameState.graphics.clipRect(drawX, drawY, drawW, MainScreen.screenHeight - drawY);
                    } else {
                        GameState.graphics.setClip(drawX, drawY, drawW, drawH);
                        GameState.graphics.clipRect(drawX, drawY, drawW, drawH);
                    }
                    // Drawing the full image at (drawX - srcX, drawY - srcY) with TOP|LEFT
                    // anchoring (20) puts the chosen rectangle at (drawX, drawY), and the clip
                    // hides the rest.
                    if (this.imageIndex != -1) {
                        if (transform == 0) {
                            GameState.graphics.drawImage(GameState.enemies[this.imageIndex].image, drawX - srcX, drawY - srcY, 20);
                        } else {
                            GraphicsUtil.drawImage(GameState.graphics, GameState.enemies[this.imageIndex].image, drawX - srcX, drawY - srcY, transform, 20);
                        }
                    } else if (transform == 0) {
                        GameState.graphics.drawImage(this.image, drawX - srcX, drawY - srcY, 20);
                    } else {
                        GraphicsUtil.drawImage(GameState.graphics, this.image, drawX - srcX, drawY - srcY, transform, 20);
                    }
                }
            }
        }
    }
}
