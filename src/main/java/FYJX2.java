/*
 * Entry point of the program. The first startApp binds the Display, builds the GameScreen, shows
 * it and starts it on its own thread. Later startApp calls skip all of this because display is
 * already set.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * 游戏启动类
 */
public class FYJX2 extends MIDlet 
{
	public Display display;
	public GameScreen game;
	public void startApp() throws MIDletStateChangeException 
	{
		if(display == null)
		{
			display = Display.getDisplay(this);
			game = new GameScreen(this);
			display.setCurrent(game);
			(new Thread(game)).start();
		}
	}
	public void pauseApp() {}
	public void destroyApp(boolean unconditional) {}
}
