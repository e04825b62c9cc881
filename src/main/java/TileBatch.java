/*
 * Frame atlas over one image. Each frame index stores a source rectangle and a flip flag, appended
 * in order with add, addRow or duplicate up to capacity. draw copies a frame's rectangle to the
 * screen, mirroring it through DirectGraphics when the flag is non-zero. Frame ids are insertion
 * order.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 多个图像在一个图像上
 * 保存源图像上的绘制坐标和大小
 */
public class TileBatch {
	private Image image;

	private int[] xs;

	private int[] ys;

	private int[] ws;

	private int[] hs;

	private int[] flips;

	private int count;

	public int capacity;

	public TileBatch(Image image, int number) {
		this.image = image;
		this.capacity = number;
		xs = new int[this.capacity];
		ys = new int[this.capacity];
		ws = new int[this.capacity];
		hs = new int[this.capacity];
		flips = new int[this.capacity];
	}

	// 获取在源图像上的大小
	public int getWidth(int i) {
		return ws[i];
	}

	public int getHeight(int i) {
		return hs[i];
	}

	// 复制已有的帧,可指定翻转
	public boolean duplicate(int src, int flip) {
		// Copies an existing frame's rectangle with a new flip flag. Returns false when full,
		// whereas add throws.
		if (count < capacity) {
			xs[count] = xs[src];
			ys[count] = ys[src];
			ws[count] = ws[src];
			hs[count] = hs[src];
			flips[count++] = flip;
			return true;
		} else {
			return false;
		}
	}

	public void add(int x, int y, int width, int height, int flip) {
		xs[count] = x;
		ys[count] = y;
		ws[count] = width;
		hs[count] = height;
		flips[count++] = flip;
	}

	// 添加一排连续的帧
	public void addRow(int width, int height, int count) {
		// Frames run left to right along the image's top edge: width 16 and count 3 give x 0, 16,
		// 32.
		for (int i = 0; i < count; i++) {
			add(i * width, 0, width, height, 0);
		}
	}

	// 绘制图像
	public void draw(Graphics g, int frame, int desX, int desY) {
		if (flips[frame] == 0) {
			GameView.drawImageClipped(g, desX, desY, image, xs[frame],
					ys[frame], ws[frame], hs[frame]);
		} else {// 水平翻转，调用DirectGraphics
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			int w = ws[frame];
			int h = hs[frame];
			// After a horizontal flip of the whole image, source column x lands at imageWidth - x
			// - w. For image 64 and frame x 16, w 16, that is 32. The image is drawn shifted left
			// by that amount under a clip, so only the frame shows.
			int tran_x = image.getWidth() - xs[frame] - ws[frame];
			int tran_y = ys[frame];
			g.clipRect(desX, desY, w, h);
			dg.drawImage(image, desX - tran_x, desY - tran_y, Graphics.TOP
					| Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
			// Resets the clip to the full screen, dropping any clip the caller had set.
			g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
		}
	}
}
