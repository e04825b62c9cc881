// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * DirectGraphics done through MIDP 2.0's Graphics, which has no alpha, so colours are drawn opaque.
 */
public class DirectUtils {
	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void setARGBColor(int argbColor) {
				g.setColor(argbColor & 0xffffff);
			}

			public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
				setARGBColor(argbColor);
				g.fillTriangle(x1, y1, x2, y2, x3, y3);
			}

			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				int transform = (manipulation & FLIP_HORIZONTAL) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
			}
		};
	}
}
