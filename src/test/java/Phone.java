import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Starts the MIDlet headless in MicroEmulator, as the game is started, presses its keys and reads
 * the state of the game's own classes through the loader MicroEmulator gave them.
 */
public class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42, POUND = 35;
	static MIDlet midlet;
	static File scripts;

	public static synchronized void start() throws Exception {
		if (midlet == null) {
			Headless.main(new String[] {"FYJX2"});
			waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != null);
			midlet = MIDletBridge.getCurrentMIDlet();
		}
	}

	/** Writes a script where the game's loader finds it, as "/" + name. */
	public static void script(String name, String text) throws Exception {
		if (scripts == null) {
			scripts = Files.createTempDirectory("scripts").toFile();
			((MIDletClassLoader) midlet.getClass().getClassLoader()).addURL(scripts.toURI().toURL());
		}
		Files.write(new File(scripts, name).toPath(), text.getBytes("UTF-8"));
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** A short press: held until two frames have seen it, then two frames to act on it. */
	public static void key(int code) throws Exception {
		hold(code, 0);
	}

	public static void hold(int code, long millis) throws Exception {
		display().keyPressed(code);
		Thread.sleep(millis);
		frames(2);
		display().keyReleased(code);
		frames(2);
	}

	static void frames(int n) throws Exception {
		int end = num("GameView", "tick") + n;
		waitFor(n + " frames", () -> num("GameView", "tick") >= end);
	}

	public static void keys(int... codes) throws Exception {
		for (int code : codes) {
			key(code);
		}
	}

	/** Holds a key until the condition holds. */
	public static void holdUntil(int code, Callable<Boolean> condition) throws Exception {
		display().keyPressed(code);
		try {
			waitFor("a move", condition);
		} finally {
			display().keyReleased(code);
		}
		frames(2);
	}

	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	public static Class<?> game(String name) throws Exception {
		return Class.forName(name, true, midlet.getClass().getClassLoader());
	}

	static Field field(Object owner, String name) throws Exception {
		Class<?> c = owner instanceof String ? game((String) owner) : owner.getClass();
		Field f = c.getField(name);
		f.setAccessible(true);
		return f;
	}

	/** A field of the game: a class name for a static field, or the object that holds it. */
	public static Object get(Object owner, String name) throws Exception {
		return field(owner, name).get(owner instanceof String ? null : owner);
	}

	public static int num(Object owner, String name) throws Exception {
		Object v = get(owner, name);
		return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
	}

	public static void set(Object owner, String name, Object value) throws Exception {
		field(owner, name).set(owner instanceof String ? null : owner, value);
	}

	public static int state() throws Exception {
		return num("GameScreen", "gameState");
	}

	public static void waitState(int state) throws Exception {
		waitFor("game state " + state, () -> state() == state);
	}

	/** From the title or from play: the main menu's new game, then the intro clicked through. */
	public static void newGame() throws Exception {
		start();
		waitFor("the title or play", () -> state() == 20 || state() == 1);
		if (state() == 1) {
			keys(LEFT_SOFT, UP, LEFT_SOFT, LEFT_SOFT);
			waitState(20);
		}
		keys(LEFT_SOFT, LEFT_SOFT);
		clickThrough();
	}

	/** Presses 5 on each message until the script hands control to the player. */
	public static void clickThrough() throws Exception {
		waitFor("play", () -> {
			if (state() == 6 && num("GameScreen", "subState") <= 3) {
				key(SELECT);
			}
			return state() == 1;
		});
	}

	public static Object player() throws Exception {
		return get("GameScreen", "player");
	}
}
