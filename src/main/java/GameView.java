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
		// Face 0 and style 0 are the system face and the plain style.
		GameView.defaultFont = Font.getFont(0, 0, Font.SIZE_SMALL);
		GameView.fontHeight = GameView.defaultFont.getHeight();
		GameView.textColor = 16777215;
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
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57: {
			// Digits map to bits 0 to 9, e.g. '7' (55) sets 0x80; soft keys, '*' and '#' use bits
			// above these.
			GameView.keysDown |= 1 << keyCode - 48;
			break;
		}
		case 42: {
			GameView.keysDown |= 0x1000;
			break;
		}
		case 35: {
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
			// Each mask is the complement of the bit set in keyPressed, e.g. -5 is ~0x4.
			GameView.keysDown &= -5;
			break;
		}
		case -2: {
			GameView.keysDown &= -257;
			break;
		}
		case -3: {
			GameView.keysDown &= -17;
			break;
		}
		case -4: {
			GameView.keysDown &= -65;
			break;
		}
		case -5: {
			GameView.keysDown &= -33;
			break;
		}
		case -6: {
			GameView.keysDown &= -1025;
			break;
		}
		case -7: {
			GameView.keysDown &= -2049;
			break;
		}
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57: {
			GameView.keysDown &= ~(1 << keyCode - 48);
			break;
		}
		case 42: {
			GameView.keysDown &= -4097;
			break;
		}
		case 35: {
			GameView.keysDown &= -8193;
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

	public static boolean isHeld(final int n) {
		if ((GameView.keysDown & n) != 0x0) {
			return true;
		}
		return false;
	}

	public static boolean isPressed(final int n) {
		if ((GameView.keysPressed & n) != 0x0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null after printing the stack trace if the image cannot be created.
	 */
	public static Image loadImage(final String s) {
		Image image = null;
		try {
			image = Image.createImage(s);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return image;
	}

	/**
	 * Cuts a sheet of n by n2 tiles of n3 by n4 pixels into array in row order, so array needs n *
	 * n2 slots; with 22-pixel tiles, tile j=2, i=1 is the sheet drawn at (-44, -22).
	 */
	public void loadTiles(final String s, final Image[] array, final int n, final int n2, final int n3, final int n4) {
		Image image = null;
		Graphics graphics = null;
		Image loadImage = null;
		loadImage = loadImage(s);
		for (int i = 0; i < n2; ++i) {
			for (int j = 0; j < n; ++j) {
				array[i * n + j] = Image.createImage(n3, n4);
				image = array[i * n + j];
				graphics = image.getGraphics();
				graphics.drawImage(loadImage, -n3 * j, -n4 * i, 20);
			}
		}
		image = null;
		graphics = null;
	}

	/**
	 * Draws the n5 by n6 region at (n3, n4) of image at (n, n2); afterwards the clip is the whole
	 * screen, not the caller's earlier clip.
	 */
	public static void drawImageClipped(final Graphics graphics, final int n, final int n2, final Image image, final int n3, final int n4, final int n5, final int n6) {
		graphics.setClip(n, n2, n5, n6);
		graphics.drawImage(image, n - n3, n2 - n4, 20);
		graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
	}

	/**
	 * Frames lie side by side n4 wide, so frame 3 of width 16 is drawn with the sheet shifted 48
	 * pixels left.
	 */
	public static void drawImageFrame(final Graphics graphics, final Image image, final int n, final int n2, final int n3, final int n4, final int n5) {
		graphics.setClip(n2, n3, n4, n5);
		graphics.drawImage(image, n2 - n * n4, n3, 20);
		graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
	}

	public static void fillRectColor(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5) {
		// Opaque colours use plain setColor, partly transparent ones go through DirectGraphics;
		// alpha 0 leaves the current colour in place.
		if ((n5 & 0xFF000000) == 0xFF000000) {
			graphics.setColor(n5);
		} else if ((n5 & 0xFF000000) != 0x0) {
			DirectUtils.getDirectGraphics(graphics).setARGBColor(n5);
		}
		graphics.fillRect(n, n2, n3, n4);
	}

	public static void drawRectBorder(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5) {
		// Each edge stops one pixel short so every corner is filled once, which keeps translucent
		// corners from doubling.
		fillRectColor(graphics, n, n2, n3 - 1, 1, n5);
		fillRectColor(graphics, n + n3 - 1, n2, 1, n4 - 1, n5);
		fillRectColor(graphics, n + 1, n2 + n4 - 1, n3 - 1, 1, n5);
		fillRectColor(graphics, n, n2 + 1, 1, n4 - 1, n5);
	}

	public static void fillTriangle(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
		final DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
		// Direction 0 points up, 1 points down; any other value draws nothing.
		if (n6 == 0) {
			directGraphics.fillTriangle(n, n2 + n4, n + n3 / 2, n2, n + n3, n2 + n4, n5);
		} else if (n6 == 1) {
			directGraphics.fillTriangle(n, n2, n + n3, n2, n + n3 / 2, n2 + n4, n5);
		}
	}

	public static void drawRainbowBorder(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int[] array) {
		final int n5 = array.length - 1;
		// array[0] fills the inside and array[i] is the ring i pixels further out; with three
		// colours the fill is inset 2 pixels and the outermost ring matches (n, n2, n3, n4).
		fillRectColor(graphics, n + n5, n2 + n5, n3 - n5 * 2, n4 - n5 * 2, array[0]);
		for (int i = 1; i < array.length; ++i) {
			drawRectBorder(graphics, n + n5 - i, n2 + n5 - i, n3 - n5 * 2 + i * 2, n4 - n5 * 2 + i * 2, array[i]);
		}
	}

	public static final int textWidth(final String s) {
		if (s == null) {
			return 0;
		}
		return GameView.defaultFont.stringWidth(s) - 1;
	}

	public static void drawText(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5) {
		if (s == null) {
			return;
		}
		final int color = graphics.getColor();
		// Style 1 draws a one-pixel shadow down and right, style 2 an outline from all nine
		// offsets; the main string goes last so it sits on top.
		switch (n4) {
		case 1: {
			graphics.setColor(GameView.textColor);
			graphics.drawString(s, n + 1, n2 + 1, n5);
			break;
		}
		case 2: {
			graphics.setColor(GameView.textColor);
			for (int i = 2; i >= 0; --i) {
				for (int j = 2; j >= 0; --j) {
					graphics.drawString(s, n - 1 + j, n2 - 1 + i, n5);
				}
			}
			break;
		}
		}
		graphics.setColor(n3);
		graphics.drawString(s, n, n2, n5);
		graphics.setColor(color);
	}

	public static void drawFooterText(final Graphics graphics, final String s, final String s2, final int n, final int n2) {
		// Left string at the left edge, right string right-aligned, both on the last text line; a
		// null string is skipped.
		drawText(graphics, s, 0, GameView.screenHeight - GameView.fontHeight, n, n2, 20);
		drawText(graphics, s2, GameView.screenWidth - textWidth(s2), GameView.screenHeight - GameView.fontHeight, n, n2, 20);
	}

	public abstract void onInit();

	public abstract void onUpdate();

	public abstract void onExit();
}
