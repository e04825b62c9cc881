import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base canvas that runs the frame loop on its own thread and keeps key state as bitmasks shared
 * through static fields.
 */
public abstract class GameView extends FullCanvas implements Runnable {
	public static boolean stopped;
	public static int screenWidth;
	public static int screenHeight;
	public static int mapOffsetX;
	public static int mapOffsetY;
	public static int viewWidth;
	public static int viewHeight;
	public static Font defaultFont;
	public static int fontHeight;
	private static int keysDown;
	private static int keysPressed;
	private static int keysReleased;
	private static int keysDownPrev;
	private static int pendingRelease;
	private static int lastKeyTick;
	public static int tick;
	public static int textColor;

	static {
		GameView.defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		GameView.fontHeight = GameView.defaultFont.getHeight();
		GameView.textColor = 0xffffff;
	}

	public GameView() {
		// The viewport starts as the whole screen; TileMap.updateViewport narrows and centres it
		// for small maps.
		GameView.screenWidth = this.getWidth();
		GameView.screenHeight = this.getHeight();
		GameView.mapOffsetY = 0;
		GameView.mapOffsetX = 0;
		GameView.viewWidth = GameView.screenWidth;
		GameView.viewHeight = GameView.screenHeight;
	}

	public void run() {
		GameView.stopped = false;
		long lastFrame = 0;
		this.onInit();

		while (!GameView.stopped) {
			long frameStart = System.currentTimeMillis();
			// Edges are computed against keysDownPrev before it is overwritten, so a key counts as
			// pressed or released for exactly one frame. The key events wait meanwhile, so none
			// is lost between reading and clearing pendingRelease.
			synchronized (this) {
				GameView.keysPressed = ~GameView.keysDownPrev & GameView.keysDown;
				// A key tapped within one frame never shows in keysDown here, so pendingRelease
				// reports it as both pressed and released.
				GameView.keysPressed |= GameView.pendingRelease;
				GameView.keysReleased = GameView.keysDownPrev & ~GameView.keysDown;
				GameView.keysReleased |= GameView.pendingRelease;
				GameView.keysDownPrev = GameView.keysDown;
				GameView.pendingRelease = 0;
			}
			this.onUpdate();
			this.repaint();
			this.serviceRepaints();
			++GameView.tick;
			// Aims at 50 ms per frame, about 20 frames per second; a frame that took 70 ms still
			// sleeps 1 ms.
			long sleepTime = 50 - (System.currentTimeMillis() - frameStart);
			if (sleepTime < 1) {
				sleepTime = 1;
			}

			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				// Interruption is ignored; the loop ends only when stopped is set.
				;
			}
		}

		this.onExit();
	}

	public synchronized void keyPressed(final int keyCode) {
		boolean handled = true;
		switch (keyCode) {
		case -1: {
			// Codes -1 to -5 share bits with digits 2, 8, 4, 6 and 5 (0x4 is 1 << 2), so isHeld
			// cannot tell them apart.
			GameView.keysDown |= 0x4;
			break;
		}
		case -2: {
			GameView.keysDown |= 0x100;
			break;
		}
		case -3: {
			GameView.keysDown |= 0x10;
			break;
		}
		case -4: {
			GameView.keysDown |= 0x40;
			break;
		}
		case -5: {
			GameView.keysDown |= 0x20;
			break;
		}
		case -6: {
			GameView.keysDown |= 0x400;
			break;
		}
		case -7: {
			GameView.keysDown |= 0x800;
			break;
		}
		case KEY_NUM0:
		case KEY_NUM1:
		case KEY_NUM2:
		case KEY_NUM3:
		case KEY_NUM4:
		case KEY_NUM5:
		case KEY_NUM6:
		case KEY_NUM7:
		case KEY_NUM8:
		case KEY_NUM9: {
			// Digits map to bits 0 to 9, e.g. '7' (55) sets 0x80; soft keys, '*' and '#' use bits
			// above these.
			GameView.keysDown |= 1 << keyCode - KEY_NUM0;
			break;
		}
		case KEY_STAR: {
			GameView.keysDown |= 0x1000;
			break;
		}
		case KEY_POUND: {
			GameView.keysDown |= 0x2000;
			break;
		}
		default: {
			handled = false;
			break;
		}
		}
		if (handled) {
			// Remembers the frame of the press so keyReleased can spot a tap within the same
			// frame.
			GameView.lastKeyTick = GameView.tick;
		}
	}

	public synchronized void keyReleased(final int keyCode) {
		boolean handled = true;
		final int previousKeys = GameView.keysDown;
		switch (keyCode) {
		case -1: {
			GameView.keysDown &= ~0x4;
			break;
		}
		case -2: {
			GameView.keysDown &= ~0x100;
			break;
		}
		case -3: {
			GameView.keysDown &= ~0x10;
			break;
		}
		case -4: {
			GameView.keysDown &= ~0x40;
			break;
		}
		case -5: {
			GameView.keysDown &= ~0x20;
			break;
		}
		case -6: {
			GameView.keysDown &= ~0x400;
			break;
		}
		case -7: {
			GameView.keysDown &= ~0x800;
			break;
		}
		case KEY_NUM0:
		case KEY_NUM1:
		case KEY_NUM2:
		case KEY_NUM3:
		case KEY_NUM4:
		case KEY_NUM5:
		case KEY_NUM6:
		case KEY_NUM7:
		case KEY_NUM8:
		case KEY_NUM9: {
			GameView.keysDown &= ~(1 << keyCode - KEY_NUM0);
			break;
		}
		case KEY_STAR: {
			GameView.keysDown &= ~0x1000;
			break;
		}
		case KEY_POUND: {
			GameView.keysDown &= ~0x2000;
			break;
		}
		default: {
			handled = false;
			break;
		}
		}
		// A key pressed and released within the same frame still counts as pressed on the next frame
		if (handled && GameView.lastKeyTick == GameView.tick) {
			// Only the key released here is added, so held keys stay held and an earlier tap in
			// the same frame is kept.
			GameView.pendingRelease |= previousKeys & ~GameView.keysDown;
		}
	}

	public static boolean isHeld(final int mask) {
		if ((GameView.keysDown & mask) != 0x0) {
			return true;
		}
		return false;
	}

	public static boolean isPressed(final int mask) {
		if ((GameView.keysPressed & mask) != 0x0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null after printing the stack trace if the image cannot be created.
	 */
	public static Image loadImage(final String path) {
		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return image;
	}

	/**
	 * Cuts a sheet of columns by rows tiles of tileWidth by tileHeight pixels into tiles in row
	 * order, so tiles needs columns * rows slots; with 22-pixel tiles, tile j=2, i=1 is the sheet
	 * drawn at (-44, -22).
	 */
	public void loadTiles(final String path, final Image[] tiles, final int columns, final int rows, final int tileWidth, final int tileHeight) {
		final Image sheet = loadImage(path);
		for (int i = 0; i < rows; ++i) {
			for (int j = 0; j < columns; ++j) {
				tiles[i * columns + j] = Image.createImage(tileWidth, tileHeight);
				final Graphics graphics = tiles[i * columns + j].getGraphics();
				graphics.drawImage(sheet, -tileWidth * j, -tileHeight * i, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Draws the width by height region at (srcX, srcY) of image at (x, y); afterwards the clip is
	 * the whole screen, not the caller's earlier clip.
	 */
	public static void drawImageClipped(final Graphics graphics, final int x, final int y, final Image image, final int srcX, final int srcY, final int width, final int height) {
		graphics.setClip(x, y, width, height);
		graphics.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
	}

	/**
	 * Frames lie side by side width wide, so frame 3 of width 16 is drawn with the sheet shifted 48
	 * pixels left.
	 */
	public static void drawImageFrame(final Graphics graphics, final Image image, final int frame, final int x, final int y, final int width, final int height) {
		graphics.setClip(x, y, width, height);
		graphics.drawImage(image, x - frame * width, y, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
	}

	public static void fillRectColor(final Graphics graphics, final int x, final int y, final int width, final int height, final int argb) {
		// Opaque colours use plain setColor, partly transparent ones go through DirectGraphics;
		// alpha 0 leaves the current colour in place.
		if ((argb & 0xFF000000) == 0xFF000000) {
			graphics.setColor(argb);
		} else if ((argb & 0xFF000000) != 0x0) {
			DirectUtils.getDirectGraphics(graphics).setARGBColor(argb);
		}
		graphics.fillRect(x, y, width, height);
	}

	public static void drawRectBorder(final Graphics graphics, final int x, final int y, final int width, final int height, final int argb) {
		// Each edge stops one pixel short so every corner is filled once, which keeps translucent
		// corners from doubling.
		fillRectColor(graphics, x, y, width - 1, 1, argb);
		fillRectColor(graphics, x + width - 1, y, 1, height - 1, argb);
		fillRectColor(graphics, x + 1, y + height - 1, width - 1, 1, argb);
		fillRectColor(graphics, x, y + 1, 1, height - 1, argb);
	}

	public static void fillTriangle(final Graphics graphics, final int x, final int y, final int width, final int height, final int argb, final int direction) {
		final DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
		// Direction 0 points up, 1 points down; any other value draws nothing.
		if (direction == 0) {
			directGraphics.fillTriangle(x, y + height, x + width / 2, y, x + width, y + height, argb);
		} else if (direction == 1) {
			directGraphics.fillTriangle(x, y, x + width, y, x + width / 2, y + height, argb);
		}
	}

	public static void drawRainbowBorder(final Graphics graphics, final int x, final int y, final int width, final int height, final int[] colors) {
		final int rings = colors.length - 1;
		// colors[0] fills the inside and colors[i] is the ring i pixels further out; with three
		// colours the fill is inset 2 pixels and the outermost ring matches (x, y, width, height).
		fillRectColor(graphics, x + rings, y + rings, width - rings * 2, height - rings * 2, colors[0]);
		for (int i = 1; i < colors.length; ++i) {
			drawRectBorder(graphics, x + rings - i, y + rings - i, width - rings * 2 + i * 2, height - rings * 2 + i * 2, colors[i]);
		}
	}

	public static final int textWidth(final String text) {
		if (text == null) {
			return 0;
		}
		return GameView.defaultFont.stringWidth(text) - 1;
	}

	public static void drawText(final Graphics graphics, final String text, final int x, final int y, final int color, final int style, final int anchor) {
		if (text == null) {
			return;
		}
		final int previousColor = graphics.getColor();
		// Style 1 draws a one-pixel shadow down and right, style 2 an outline from all nine
		// offsets; the main string goes last so it sits on top.
		switch (style) {
		case 1: {
			graphics.setColor(GameView.textColor);
			graphics.drawString(text, x + 1, y + 1, anchor);
			break;
		}
		case 2: {
			graphics.setColor(GameView.textColor);
			for (int i = 2; i >= 0; --i) {
				for (int j = 2; j >= 0; --j) {
					graphics.drawString(text, x - 1 + j, y - 1 + i, anchor);
				}
			}
			break;
		}
		}
		graphics.setColor(color);
		graphics.drawString(text, x, y, anchor);
		graphics.setColor(previousColor);
	}

	public static void drawFooterText(final Graphics graphics, final String left, final String right, final int color, final int style) {
		// Left string at the left edge, right string right-aligned, both on the last text line; a
		// null string is skipped.
		drawText(graphics, left, 0, GameView.screenHeight - GameView.fontHeight, color, style, Graphics.TOP | Graphics.LEFT);
		drawText(graphics, right, GameView.screenWidth - textWidth(right), GameView.screenHeight - GameView.fontHeight, color, style, Graphics.TOP | Graphics.LEFT);
	}

	public abstract void onInit();

	public abstract void onUpdate();

	public abstract void onExit();
}
