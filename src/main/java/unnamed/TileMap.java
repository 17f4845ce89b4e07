package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MainScreen;

/**
 * Two-layer tile map drawn through a wrapping off-screen buffer that is repainted only where the
 * view scrolls into new columns or rows. Each cell takes two bytes per layer: a flag byte (bit 0
 * is bit 8 of the tile index, bits 1-5 the type, bit 6 x flip, bit 7 y flip) and the low byte of
 * the index. A flag byte of -1 marks an empty cell.
 */
public final class TileMap {
	private static Graphics bufferGraphics;

	private static byte[] mapData;
	private static int layerOffset;
	public static int tileWidth = 16;
	public static int tileHeight = 16;

	public static int mapColumns;
	public static int mapRows;


	private static Image bufferImage;
	private static int bufferWidth, bufferHeight;
	private static int cachedColumnStart, cachedColumnEnd;
	private static int cachedRowStart, cachedRowEnd;
	public static boolean needsRedraw = true;

	private static Image[] tileImages = new Image[3];

	private static int[] tileSheetColumns = new int[2];

	private static int sourceX, sourceY;

	private static Image backgroundImage;
	private static int scrollOffset = 0;
	public static boolean released = false;

	public static final int getTileWidth() {
		return tileWidth;
	}

	public static final int getTileHeight() {
		return tileHeight;
	}

	/**
	 * Cells off the map count as type 3. This reads the layer at offset 0, and stored types 2 and
	 * 1 become 1 and 3.
	 */
	public static final byte tileType(int tx, int ty) {
		if (tx < 0 || tx >= mapColumns) return 3;
		if (ty < 0 || ty >= mapRows) return 3;

		byte type = (byte)((mapData[(ty*mapColumns+tx)<<1] & 0x3E) >> 1);

		if (type == 2) return 1;
		else if (type == 1) return 3;
		else return type;
	}

	public static final int loadMap(String resource) {
		try {
			// Relative names resolve under java/lang for the String class, so resource must be an
			// absolute path.
			InputStream is = "a".getClass().getResourceAsStream(resource);

			mapColumns = ResourceLoader.readShort(is);
			mapRows = ResourceLoader.readShort(is);
			tileWidth = ResourceLoader.readShort(is);
			tileHeight = ResourceLoader.readShort(is);

			// Two bytes per cell per layer; a 20x15 map gives layerOffset 600 and mapData 1200
			// bytes.
			layerOffset = (mapRows*mapColumns)<<1;
			int fill = 1*layerOffset;

			mapData = new byte[fill*2];
			int pos = ResourceLoader.readFully(is, mapData, 0, mapData.length);
			is.close();

			bufferImage = null;
			// The count includes the 8-byte header of four shorts. Any failure returns -1.
			return pos+8;

		} catch (Exception e) {
			System.out.println("Map_err");
		}

		return -1;
	}

	public static final void createBuffer() {
		// two extra tiles of padding, rounded down to whole tiles
		bufferWidth = (MainScreen.screenWidth + (tileWidth<<1)) & -tileWidth;
		bufferHeight = (MainScreen.screenHeight + (tileHeight<<1)) &  -tileHeight;

		bufferImage = Image.createImage(bufferWidth, bufferHeight);
		bufferGraphics = bufferImage.getGraphics();
	}

	/*bg/fg/bgc*/
	public static final void loadImages(String bg, String fg, String bgc) {
		if (bgc != null)
			tileImages[2] = ResourceLoader.loadImage(bgc);

		createBuffer();

		if (bg != null) tileImages[0] = ResourceLoader.loadImage(bg);
		if (fg != null) tileImages[1] = ResourceLoader.loadImage(fg);

		// Both sheets must be loaded by now, from this call or an earlier one; a null bg or fg
		// with nothing left from before throws here.
		tileSheetColumns[0] = tileImages[0].getWidth()/tileWidth;
		tileSheetColumns[1] = tileImages[1].getWidth()/tileWidth;

		released = false;
	}

	public static final void release() {
		bufferImage = null;
		backgroundImage = null;
		bufferGraphics = null;
		System.gc();

		// drawView and drawLayer return early until loadImages() clears this flag.
		released = true;
		tileImages[0] = null;
		tileImages[1] = null;
		tileImages[2] = null;
		System.gc();
	}

	public static void drawView(int screenX, int screenY, Graphics g) {
		GraphicsUtil.setColor(g, 0);

		if (released) return;

		scrollOffset = 0;

		int startCol = screenX / tileWidth,
		    endCol = startCol + (MainScreen.screenWidth/tileWidth) + 1;

		int startRow = screenY / tileHeight,
		    endRow = startRow + (MainScreen.screenHeight/tileHeight) + 1;
		scrollOffset = 0;

		// The first view row in each column whose layerOffset cell holds a tile ends that column's
		// search. scrollOffset keeps the deepest such row plus three tiles; row 4 with 16px tiles
		// gives 112.
		for (int col = startCol; col <= endCol; col++) {
			for (int row = startRow; row <= endRow; row++) {
				int offset = tileOffset(col, row);
				if (offset != -1) {

					boolean done = false;
					for (int i = 0; i <= 1; i++) {
						if (mapData[offset+layerOffset] == -1) continue;
						if (scrollOffset < (row - startRow)<<4)
							scrollOffset = ((row - startRow)*tileHeight)+(tileHeight*3);
						done = true;
						break;
					}
					if (done) break;
				}
			}
		}




		startCol = screenX / tileWidth;
		endCol = startCol + (MainScreen.screenWidth/tileWidth) + 1;

		startRow = screenY / tileHeight;
		endRow = startRow + (MainScreen.screenHeight/tileHeight) + 1;

		// See if cached values need updating
		if (needsRedraw) {
			// A new buffer is filled only here; the scroll passes below paint just the newly
			// exposed strips.
			needsRedraw = false;

			// Update the entire buffer
			redrawBuffer(startCol, startRow, endCol, endRow);
			cachedColumnStart = startCol;
			cachedColumnEnd = endCol;
			cachedRowStart = startRow;
			cachedRowEnd = endRow;
		}

		// See if the cached value is different than current (for scrolling) - for moving left/right
		if (cachedColumnStart != startCol) {
			// Moving right
			int colStart;
			int colEnd;
			if (cachedColumnStart < startCol) {
				colStart = cachedColumnEnd + 1;
				colEnd = endCol;
			}
			// Moving left
			else {
				colStart = startCol;
				colEnd = cachedColumnStart-1;
			}
			redrawBuffer(colStart, startRow, colEnd, endRow);

			cachedColumnStart = startCol;
			cachedColumnEnd = endCol;
		}

		// See if the cached value is different than current (for scrolling) - for moving up/down
		if (cachedRowStart != startRow) {
			// Moving down
			int rowStart;
			int rowEnd;
			// This runs after the column pass has updated its cache and spans the current columns,
			// so a diagonal move also fills the corner.
			if (cachedRowStart < startRow) {
				rowStart = cachedRowEnd + 1;
				rowEnd = endRow;
			}
			// Moving up
			else {
				rowStart = startRow;
				rowEnd = cachedRowStart-1;
			}
			redrawBuffer(startCol, rowStart, endCol, rowEnd);

			cachedRowStart = startRow;
			cachedRowEnd = endRow;
		}

		//draw background
		int bufStartLeft = screenX % bufferWidth,
		    bufStartTop = screenY % bufferHeight;

		// Where the right and bottom edges of the view fall in the wrapping buffer
		int bufWrapRightLeft = (screenX + MainScreen.screenWidth) % bufferWidth,
			bufWrapRightTop = (screenY + MainScreen.screenHeight) % bufferHeight;

		// screenX and screenY must be non-negative, since % keeps the sign. With buffer width 208,
		// screen 176 and screenX 100, the right edge is 276 % 208 = 68, so 108 pixels come from
		// buffer x 100 and 68 from buffer x 0.
		if (bufWrapRightLeft > bufStartLeft) {
			if (bufWrapRightTop > bufStartTop) {
				// Left-to-right drawing (simple buffer draw)
				drawClippedImage(g,	bufStartLeft, bufStartTop + scrollOffset,
									MainScreen.screenWidth, MainScreen.screenHeight,
									0, 0 + scrollOffset);
			} else {
				// Left-to-right-wrapped bottom-to-top drawing (split 2 ways with wrap)
				// Top part
				drawClippedImage(g,	bufStartLeft, bufStartTop + scrollOffset,
									MainScreen.screenWidth, MainScreen.screenHeight - bufWrapRightTop,
									0, 0 + scrollOffset);
				// Bottom part
				drawClippedImage(g,	bufStartLeft, 0,
									MainScreen.screenWidth, bufWrapRightTop,
									0, MainScreen.screenHeight - bufWrapRightTop);
			}
		} else {
			if (bufWrapRightTop > bufStartTop) {
				// Left-top-wrapped-to-right-bottom drawing (split 2 ways with wrap)
				// Left Part
				drawClippedImage(g,	bufStartLeft, bufStartTop + scrollOffset,
									MainScreen.screenWidth - bufWrapRightLeft, MainScreen.screenHeight,
									0, 0 + scrollOffset);
				// Right Part
				drawClippedImage(g,	0, bufStartTop + scrollOffset,
									bufWrapRightLeft, MainScreen.screenHeight,
									MainScreen.screenWidth - bufWrapRightLeft, 0 + scrollOffset);
			} else {
				// Left-top-wrapped-to-right-bottom drawing (split 4 ways with wrap)
				// Top left
				drawClippedImage(g,	bufStartLeft, bufStartTop + scrollOffset,
									MainScreen.screenWidth - bufWrapRightLeft, MainScreen.screenHeight - bufWrapRightTop,
									0, 0 + scrollOffset);
				// Bottom left
				drawClippedImage(g,	bufStartLeft, 0,
									MainScreen.screenWidth - bufWrapRightLeft, bufWrapRightTop,
									0, MainScreen.screenHeight - bufWrapRightTop);
				// Top right
				drawClippedImage(g,	0, bufStartTop + scrollOffset,
									bufWrapRightLeft, MainScreen.screenHeight - bufWrapRightTop,
									MainScreen.screenWidth - bufWrapRightLeft, 0 + scrollOffset);
				// Bottom right
				drawClippedImage(g,	0, 0,
									bufWrapRightLeft, bufWrapRightTop,
									MainScreen.screenWidth - bufWrapRightLeft, MainScreen.screenHeight - bufWrapRightTop);
			}
		}


		//draw sprites+foreground
		drawLayer(g, screenX, screenY, scrollOffset);

		// Drawn last so the transition covers the map and sprites.
		ScreenTransition.render(g);
	}

	/**
	 * Mirrors the source position inside the sheet because the whole sheet is flipped when drawn;
	 * sheet width 128, sourceX 32 and 16px tiles give 80. Callers set sourceX and sourceY first.
	 */
	private static final int computeFlip(int tileAttrib, int width, int height) {
		// Set the flip options
		int flip = 0;
		//0: default
		//1: flip x
		//2: flip y
		//3: rotate 180
		if ((tileAttrib & 0x40) != 0) {
			if ((tileAttrib & 0x80) != 0) {
				flip = 3;
				sourceX = width - sourceX - tileWidth;
				sourceY = height - sourceY - tileHeight;
			} else {
				flip = 1;
				sourceX = width - sourceX - tileWidth;
			}
		}
		else if ((tileAttrib & 0x80) != 0) {
			flip = 2;
			sourceY = height - sourceY - tileHeight;
		}
		return flip;
	}

	private static void drawLayer(Graphics g, int screenX, int screenY, int scroll) {
		if (released || (tileImages[0] == null || tileImages[1] == null)) return;

		int startCol = screenX / tileWidth,
			endCol = startCol + (MainScreen.screenWidth/tileWidth);

		// Rows are drawn only down to the scroll depth.
		int startRow = screenY / tileHeight,
			endRow = startRow + (scroll/tileHeight);

		//draw background strip
		drawBackgroundStrip(g, tileImages[2], screenX, scroll, 1);

		byte tile;
		int offset, tx, ty, srcx, srcy, ito;

		for (int row = startRow; row <= endRow; row++) {
			for (int col = startCol; col <= endCol; col++) {
				offset = tileOffset(col, row);
				if (offset == -1) continue;

				//destination location
				tx = (col*tileWidth) - screenX;
				ty = (row*tileHeight) - screenY;

				// The layerOffset layer is drawn first from the fg sheet, then layer 0 on top from
				// the bg sheet.
				for (int i = 0; i <= 1; i++) {
					ito = 0;
					if (i < 1) ito = layerOffset;

					//skip cells without a tile index
					if ((mapData[offset + ito + 1]) == -1) continue;

					tile = mapData[offset + ito];

					if (tile == -1) continue;

					// Get the offset of the section of the tilemap to get the location from the source image
					int sheet = tileSheetColumns[1];
					if (i == 1) sheet = tileSheetColumns[0];

					// The index has 9 bits (0-511). Flag byte 0x01 with low byte 0x05 gives 261;
					// with 8 sheet columns that is srcx 80, srcy 512.
					int tile16 = (mapData[offset + ito + 1] & 0xFF)+((tile & 0x01) << 0x08);
					srcy = (tile16/sheet) * tileHeight;
					sourceX = srcx = (tile16 % sheet) * tileWidth;
					sourceY = srcy;

					// Set the clipping region to cut off anything not in the target tile
					g.setClip(tx, ty, tileWidth, tileHeight);
					// Draw the image to the buffer
					if (i > 0) {
						if ((tile & 0xC0) == 0) {
							g.drawImage(tileImages[0], tx-srcx, ty-srcy, Graphics.LEFT|Graphics.TOP);
						} else {
							// Draw the tile from the image with the correct attributes
							int flip = computeFlip(tile, tileImages[0].getWidth(), tileImages[0].getHeight());
							GraphicsUtil.drawImage(g, tileImages[0], tx-sourceX, ty-sourceY, flip, 20);
						}
					} else {
						if ((tile & 0xC0) == 0) {
							g.drawImage(tileImages[1], tx-srcx, ty-srcy, Graphics.LEFT|Graphics.TOP);
						} else {
							// Draw the tile from the image with the correct attributes
							int flip = computeFlip(tile, tileImages[1].getWidth(), tileImages[1].getHeight());
							GraphicsUtil.drawImage(g, tileImages[1], tx-sourceX, ty-sourceY, flip, 20);
						}
					}
				}
			}
		}
	}



	private static void drawBackgroundStrip(Graphics g, Image image, int x, int height, int parallax) {
		if (image == null) return;
		if (height < 0) height = image.getHeight();

		// the passed image only supplies the size; the background image is what gets drawn
		if (image.getWidth() >= MainScreen.screenWidth) {
			GraphicsUtil.setClip(g, 0,0,MainScreen.screenWidth,height);
			GraphicsUtil.drawImage(g, tileImages[2],
					0,
					0,
					Graphics.LEFT | Graphics.TOP);
			return;
		}

		// Two extra copies cover partial images at both edges, and halving x scrolls the strip at
		// half speed. An image 64 wide, screen 176 and x 100 give copies at -50, 14, 78 and 142,
		// the last clipped to 34.
		int count = (MainScreen.screenWidth/image.getWidth()) + 2;
		int startx = -((x/2) % image.getWidth());


		for (int i = 0; i < count; i++) {
			int w = startx+(i*image.getWidth());
			int wl = image.getWidth();

			if (w+wl > MainScreen.screenWidth) wl = MainScreen.screenWidth-w;
			if (w < 0) w = 0;

			GraphicsUtil.setClip(g, w, 0, wl, height);
			GraphicsUtil.drawImage(g, tileImages[2], 0+startx+(i*image.getWidth()), 0, 0);
		}
	}



	private static void drawClippedImage(Graphics g, int x, int y,
										 int width, int height, int destLeft, int destTop) {
		// Set the clip region and place the image
		g.setClip(destLeft, destTop, width, height);
		g.clipRect(destLeft, destTop, width, height);
		// x and y are source coordinates in the buffer; anchor 20 is TOP|LEFT.
		g.drawImage(bufferImage, destLeft-x, destTop-y, 20);
	}








	private static final void redrawBuffer(int startCol, int startRow, int endCol, int endRow) {
		// Set drawing origin
		int dx = startCol * tileWidth % bufferWidth;
		int dy = startRow * tileHeight % bufferHeight;

		// Iterate through the map cells in range
		int offset, tx, ito, srcx, srcy;

		for (int row = startRow; row <= endRow; row++) {
			tx = dx;
			for (int col = startCol; col <= endCol; col++) {
				offset = tileOffset(col, row);
				// Cells off the map are not drawn, so their area keeps its old pixels while the
				// position still advances.
				if (offset != -1) {

					byte tile;
					for (int i = 0; i <= 1; i++) {
						ito = 0;
						if (i < 1) ito = layerOffset;

						tile = mapData[offset + ito];

						if (tile == -1) continue;

						// Get the offset of the section of the tilemap to get the location from the source image
						int sheet = tileSheetColumns[1];
						if (i == 1) sheet = tileSheetColumns[0];

						int tile16 = (mapData[offset + ito + 1] & 0xFF)+((tile & 0x01) << 0x08);

						srcy = (tile16/sheet) * tileHeight;
						sourceX = srcx = (tile16 % sheet) * tileWidth;
						sourceY = srcy;

						// Set the clipping region to cut off anything not in the target tile
						bufferGraphics.setClip(tx, dy, tileWidth, tileHeight);
						// Draw the image to the buffer
						if (i > 0) {
							if ((tile & 0xC0) == 1) {
								bufferGraphics.drawImage(tileImages[0], tx-srcx, dy-srcy, Graphics.LEFT|Graphics.TOP);
							} else {
								// Draw the tile from the image with the correct attributes
								int flip = computeFlip(tile, tileImages[0].getWidth(), tileImages[0].getHeight());
								GraphicsUtil.drawImage(bufferGraphics, tileImages[0], tx-sourceX, dy-sourceY, flip, 0);
							}
						}
						else {
							if ((tile & 0xC0) == 1) {
								bufferGraphics.drawImage(tileImages[1], tx-srcx, dy-srcy, Graphics.LEFT|Graphics.TOP);
							} else {
								// Draw the tile from the image with the correct attributes
								int flip = computeFlip(tile, tileImages[1].getWidth(), tileImages[1].getHeight());
								GraphicsUtil.drawImage(bufferGraphics, tileImages[1], tx-sourceX, dy-sourceY, flip, 0);
							}
						}
					}
				}

				// Update x coordinate for next tile
				tx += tileWidth;
				// One subtraction is enough because a tile is narrower than the buffer.
				if (tx >= bufferWidth) tx -= bufferWidth;
			}

			// Update y coordinate for next tile
			dy += tileHeight;
			if (dy >= bufferHeight) dy -= bufferHeight;
		}
	}

	private static final int tileOffset(int col, int row) {
		if (col < 0 || col >= mapColumns) return -1;
		if (row < 0 || row >= mapRows) return -1;

		// Byte index of the cell's flag byte in layer 0; add layerOffset for the other layer.
		// Column 3, row 2 of a 20-wide map gives 86.
		return ((row*mapColumns)+col)<<1;
	}

}
