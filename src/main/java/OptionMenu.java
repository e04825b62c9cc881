/*
 * A vertical selection list drawn on top of a TextPanel. handleKeys and scrollTo move two values:
 * selected, the index into panel.lines, and top, the on-screen row in 0..visibleRows-1. From them
 * they derive panel.topLine = selected - top. paint then draws the panel and highlights row top
 * with the selected text.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 功能选项菜单
 */
public class OptionMenu 
{
	public TextPanel panel;
	public int[] ids;	
	public int selected;
	public int top;
	private int visibleRows;
	
	private static int highlightColor = 0xaa0000;
	private static int backColor = 0xffcc6633;
	
	public OptionMenu(int width,int height,int type,int[] frame,String[] texts, int[] ids)
	{
		panel = new TextPanel(width, height, type, frame);
		panel.setLines(texts);
		// visibleRows is captured once from the panel's layout, so a later setLines on the panel
		// leaves it unchanged.
		visibleRows = panel.visibleCount;
		this.ids = ids;
	}
	
	public void handleKeys()
	{
		if(panel.lines == null || panel.lines.length == 0)
		{
			return;
		}
		
		//上键
		if(GameView.isPressed(4))
		{
			selected --;
			top --;
			if(top < 0)
			{
				top = 0;
			}
			// Moving up from the first entry wraps to the last entry and puts it on the bottom
			// visible row. Example with 10 lines and 4 visible: selected 9, top 3, topLine 6.
			if(selected < 0)
			{
				selected = panel.lines.length - 1;
				top = visibleRows - 1;
			}
			
			if(selected >= top)
			{
				panel.topLine = selected - top;
			}
		}
		
		//下键
		if(GameView.isPressed(256))
		{
			selected ++;
			top ++;
			if(top > visibleRows - 1)
			{
				top = visibleRows - 1;
			}
			// Moving down past the last entry wraps to entry 0 on row 0, so topLine returns to 0.
			if(selected > panel.lines.length - 1)
			{
				selected = 0;
				top = 0;
			}
			if(selected >= top)
			{
				panel.topLine = selected - top;
			}
		}
	}
	
	/**
	 * Replays the down-key steps from entry 0 until selected equals line, so top and topLine end
	 * as if the user had pressed down that many times. A line past the end wraps back to entry 0.
	 */
	public void scrollTo(int line,int pad)
	{
		top = 0;
		selected = 0;
		if(panel.lines == null)
		{
			return;
		}
		while(selected < line)
		{
			selected ++;
			top ++;
			if(top > visibleRows - 1)
			{
				top = visibleRows - 1;
			}
			if(selected > panel.lines.length - 1)
			{
				selected = 0;
				top = 0;
				break;
			}
		}
		if(selected >= top)
		{
			panel.topLine = selected - top;
		}
	}	
	
	public void paint(Graphics g)
	{
		panel.paint(g, TextPanel.BODY_LEFT);
				
		if(panel.lines != null)
		{
			// lineY takes the on-screen row, not the list index, because the panel draws starting
			// from topLine.
			int y = panel.lineY(top);
			GameView.drawRectBorder(g, panel.x + panel.frame.length, y - 2, panel.width - 2 * panel.frame.length, GameView.fontHeight + 4, backColor);
			GameView.drawText(g, panel.lines[selected], panel.x + panel.width / 2, y, highlightColor, 0, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
