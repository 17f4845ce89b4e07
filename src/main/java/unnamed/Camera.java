/*
 * An image element that picks its picture by a 1-based id from BaseCanvas.pageImages, or the error
 * image when the id is out of range. It places the picture inside its box by the alignment
 * anchors, and draws a focus frame when it is the selected link.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 页面图片元素（img 标签）。
 * 图片取自 BaseCanvas.pageImages（编号从 1 起），没有时画 ContentScreen.errorImage。
 */
public final class Camera extends Element {
    private int imageId;
    /** 水平对齐（Graphics 锚点：4 左、1 中、8 右） */
    private int align;
    /** 垂直对齐（Graphics 锚点：16 上、2 中、32 下） */
    private int valign;

    public Camera(int line, int index, boolean isLink, int menuIdx) {
        // Element kind 5 marks an image element.
        super((byte) 5, line, isLink, menuIdx);
    }

    public final void setImageOptions(int imageId, int align, int valign) {
        this.imageId = imageId;
        this.align = align;
        this.valign = valign;
    }

    public final void render(Graphics g) {
        Image img = null;
        // An id of 0, a missing list or an id past the list size all fall back to errorImage,
        // which may itself be null.
        if (imageId > 0 && BaseCanvas.pageImages != null && imageId <= BaseCanvas.pageImages.size()) {
            img = (Image) BaseCanvas.pageImages.elementAt(imageId - 1);
        } else {
            img = ContentScreen.errorImage;
        }
        drawX = x;
        drawY = y + topPadding;
        if (img != null) {
            int ax = drawX;
            int ay = drawY;
            int h = align;
            int v = valign;
            // The anchor point moves within the box to match the anchor flag: a box width of 40
            // with HCENTER gives ax = x + 20. Any flag that is not recognised falls back to LEFT
            // or TOP.
            if (h == Graphics.HCENTER) {
                ax += width >> 1;
            } else if (h == Graphics.RIGHT) {
                ax += width;
            } else {
                h = Graphics.LEFT;
            }
            if (v == Graphics.VCENTER) {
                ay += height >> 1;
            } else if (v == Graphics.BOTTOM) {
                ay += height;
            } else {
                v = Graphics.TOP;
            }
            g.drawImage(img, ax, ay, h | v);
        }
        // 作为链接且被选中时画焦点框
        if (selectable && menuIndex == ContentScreen.selectedIndex) {
            g.setColor(colorPale);
            g.drawRect(drawX - 1, drawY - 1, width + 1, height + 1);
        }
    }
}
