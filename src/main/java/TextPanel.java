/*
 * A bordered text box that takes or wraps lines and sizes itself from them. wrapText splits a
 * string by pixel width and at '^'. layoutLines computes visibleCount and, under the BODY_LEFT or
 * BODY_HEIGHT flag, resizes width or height to fit. layout then centres the box on screen, so it
 * belongs after sizing. paint draws the border, the slice from topLine for visibleCount rows, an
 * optional bobbing tail icon and scroll arrows, and scroll moves topLine.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 绘制文本行,并可以滚动
 */
public class TextPanel {
	public int x;

	public int y;

	public int width;

	public int height;

	public String[] lines;

	public int visibleCount;

	// 文本绘制坐标，以x,y为左上角基点
	// 长宽也用来绘制外围
	public int paddingX = 8;

	public int paddingY = 8;

	private static int lineGap = 3;

	public int[] frame;

	// 正文颜色
	private static int textColor = 0x000000;

	// 向上向下箭头颜色
	private static int arrowColor=0x80000000;
	
	private static int highlightTextColor = 0x000000;

	// 面板底部绘制的图像
	public static Image icon;

	/**
	 * The low nibble holds the width mode (BODY_LEFT) and the next nibble the height mode
	 * (BODY_HEIGHT), both taken from the constructor's align.
	 */
	private int flags;

	// 底部图像的动画偏移
	private int arrowFrame;

	// 从文本的第几行开始显示
	public int topLine;

	public boolean titled;
	
	public TextPanel(int width, int height, int align, int[] frame) {
		this.width = width;
		this.height = height;
		flags = align;
		this.frame = frame;
	}

	public void setText(String text) {
		wrapText(text);
	}

	/**
	 * Builds each line one character at a time and measures it. When the width exceeds maxwidth,
	 * the last character is pushed back to start the next line, and '^' forces a break. Always
	 * ends by passing the result to setLines.
	 */
	public void wrapText(String line) {
		lines = null;
		int counter = 0;
		if (line == null) {
			return;
		}

		Vector words = new Vector();
		int offset = 0;
		StringBuffer buffer = new StringBuffer();
		// Under BODY_LEFT the width first widens to the full screen so wrapping uses the whole
		// width; layoutLines later narrows it to the longest line.
		if ((flags & 0xf) == BODY_LEFT) {
			width = GameView.screenWidth;
		}
		if ((flags & 0xf0) == BODY_HEIGHT) {
			height = GameView.screenHeight;
		}
		int maxwidth = width - paddingX * 2;
		while (offset < line.length()) {
			char ch = line.charAt(offset);

			// 截页
			if (ch == '^') {
				offset++;
				words.addElement(buffer.toString());
				counter++;
				buffer = new StringBuffer();
				continue;
			}

			buffer.append(line.charAt(offset));

			int w = GameView.defaultFont.stringWidth(buffer.toString());
			offset++;
			if (w > maxwidth) {
				buffer.setLength(buffer.length() - 1);
				offset--;
				words.addElement(buffer.toString());
				buffer = new StringBuffer();
				counter++;
			}

			// Flushes the trailing partial line once the text is used up.
			if (offset == line.length() && buffer.length() > 0) {
				words.addElement(buffer.toString());				
				counter++;
			}

		}
		lines = new String[counter];
		for (int i = 0; i < counter; i++) {
			lines[i] = (String) words.elementAt(i);
		}
		setLines(lines);
	}

	// 设置不同类型的行，大小可以自适应
	public void setLines(String[] lines) {
		layoutLines(lines);
	}

	// 布局文本行
	private void layoutLines(String[] lines) {
		this.lines = lines;
		if (this.lines == null) {
			return;
		}

		int lineNumber = lines.length;
		topLine = 0;
		// Each row takes fontHeight+lineGap, but the last needs no gap, hence +lineGap on top.
		// With height 100, padding 8 and font 12: (100-16+3)/15 = 5. The result is then capped at
		// the line count.
		visibleCount = (height - paddingY * 2 + lineGap)
				/ (GameView.fontHeight + lineGap);
		if (visibleCount > lineNumber) {
			visibleCount = lineNumber;
		}
		if ((flags & 0xf) == BODY_LEFT) {
			int max = 0;
			for (int i = 0; i < lineNumber; i++) {
				int w = GameView.textWidth(lines[i]);
				if (w > max) {
					max = w;
				}
			}
			// Width becomes the longest line plus padding on both sides.
			width = paddingX * 2 + max;
		}
		if ((flags & 0xf0) == BODY_HEIGHT) {
			// Height fits exactly the visible rows: 5 rows of font 12 give 16 + 15*5 = 91.
			height = paddingY * 2 + (GameView.fontHeight + lineGap)
					* visibleCount;
		}
	}

	// 显示文本行
	public void paint(Graphics g, int type) {
		GameView.drawRainbowBorder(g, x, y, width, height, frame);
		int lineHeight = GameView.fontHeight + lineGap;
		g.setColor(textColor);
		// The low byte of type picks MENU_LEFT, which draws left-aligned at paddingX, or
		// BODY_LEFT, which centres each line on the panel's middle.
		if ((type & 0xff) == MENU_LEFT && lines != null) {
			for (int j = topLine; j < topLine + visibleCount; j++) {
				if(j==0&&titled){
					GameView.drawText(g, lines[j], x + (width >>1),
							y + paddingY + lineHeight * (j - topLine),
							highlightTextColor,
							2,
							Graphics.TOP | Graphics.HCENTER);
				}else{
				g.drawString(lines[j], x + paddingX, y + paddingY
						+ lineHeight * (j - topLine), Graphics.TOP|Graphics.LEFT);
				}
			}
		} else if ((type & 0xff) == BODY_LEFT && lines != null) {
			for (int j = topLine; j < topLine + visibleCount; j++) {
				if(j==0&&titled){
					GameView.drawText(g, lines[j], x + (width >>1),
							y + paddingY + lineHeight * (j - topLine),
							highlightTextColor,
							2,
							Graphics.TOP | Graphics.HCENTER);
				}else{
					g.drawString(lines[j], x + (width>>1), 
							y + paddingY + lineHeight * (j - topLine),
							Graphics.TOP|Graphics.HCENTER);
				}
			}
		}
		// The tail icon's top sits arrowFrame pixels above the bottom edge. arrowFrame cycles 0,
		// 2, 4, 6 across successive paints, so the icon bobs.
		if ((type & 0xff0000) == TAIL_RIGHT && icon != null) {
			g.drawImage(icon, x + width - icon.getWidth(), y + height
					- arrowFrame, Graphics.TOP | Graphics.LEFT);
		} else if ((type & 0xff0000) == TAIL_CENTER && icon != null) {
			g.drawImage(icon, x + (width - icon.getWidth()) / 2, y + height
					- arrowFrame, Graphics.TOP | Graphics.LEFT);
		}
		// 显示上下箭头
		if (topLine > 0) {
			GameView.fillTriangle(g, x + width / 2 - 4, y + 3, 8, 4, arrowColor,
					0);
		}
		if (lines != null && topLine + visibleCount < lines.length) {
			GameView.fillTriangle(g, x + width / 2 - 4, y + height - paddingY,
					8, 4, arrowColor, 1);
		}

		arrowFrame += 2;
		if (arrowFrame == 8) {
			arrowFrame = 0;
		}
	}

	/**
	 * Keys 4 and 256 are the up and down keys used by OptionMenu too. topLine stays within
	 * 0..lines.length-visibleCount.
	 */
	public void scroll() {
		if (lines == null) {
			return;
		}
		// 上键/下键
		if (GameView.isPressed(4)) {
			topLine--;
			if (topLine < 0) {
				topLine = 0;
			}
		} else if (GameView.isPressed(256)) {
			topLine++;
			if (topLine + visibleCount > lines.length) {
				topLine = lines.length - visibleCount;
			}
		}
	}

	public void layout() {
		x = (GameView.screenWidth - width) / 2;
		y = (GameView.screenHeight - height) / 2;
	}

	/**
	 * Y of on-screen row i, counted from topLine, not from the first line.
	 */
	public int lineY(int i) {
		return y + paddingY + i * (GameView.fontHeight + lineGap);
	}

	/**
	 * The low nibble picks body alignment (BODY_LEFT or MENU_LEFT), 0x10 fits the height, and bits
	 * 16..23 pick where the tail icon sits.
	 */
	public static final int BODY_LEFT = 0x01;

	public static final int BODY_HEIGHT = 0x10;

	public static final int MENU_LEFT = 0x02;

	public static final int TAIL_CENTER = 0x010000;

	public static final int TAIL_RIGHT = 0x020000;

}
