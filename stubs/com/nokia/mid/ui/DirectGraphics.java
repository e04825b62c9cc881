// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * The drawing calls the game makes beyond MIDP's Graphics.
 */
public interface DirectGraphics {
	int FLIP_HORIZONTAL = 1;

	void setARGBColor(int argbColor);

	void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);

	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
