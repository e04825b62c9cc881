/*
 * Goes through the title screens in a fixed order, each test starting where the one before left
 * the game. The order runs from the splashes to the main menu, continue, help and about, and a new
 * game. Leaving the MIDlet must be last. lines() returns the text lines of a named GameScreen
 * panel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The logo splashes, the title and its main menu; leaving the game comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {
	static String[] lines(String panel) throws Exception {
		return (String[]) Phone.get(Phone.get("GameScreen", panel), "lines");
	}

	@Test
	public void a_logosRunIntoTheTitleAndLeftSoftOpensTheMainMenu() throws Exception {
		Phone.start();
		Phone.waitState(3);
		// The last splash stays at least 40 frames before the title appears.
		Phone.waitFor("the last splash", () -> Phone.num("GameScreen", "frameTimer") >= 40);
		Phone.waitState(20);
		Phone.key(Phone.LEFT_SOFT);
		assertEquals(4, Phone.state());
		assertEquals(0, Phone.num("GameScreen", "mainMenuState"));
	}

	@Test
	public void b_continueWithADamagedSaveOrNoneSaysSo() throws Exception {
		// DOWN held while * is tapped moves the menu once
		Phone.display().keyPressed(Phone.DOWN);
		Phone.frames(2);
		Phone.display().keyPressed(Phone.STAR);
		Phone.display().keyReleased(Phone.STAR);
		Phone.frames(2);
		Phone.display().keyReleased(Phone.DOWN);
		Phone.frames(2);
		assertEquals(1, Phone.num(Phone.get("GameScreen", "mainMenu"), "selected"));
		// A 3-byte record is too short to load, and hasSave is forced true so that continue tries
		// it.
		RecordStore rs = RecordStore.openRecordStore("data", true);
		rs.addRecord(new byte[3], 0, 3);
		rs.closeRecordStore();
		Phone.set("GameScreen", "hasSave", true);
		Phone.key(Phone.LEFT_SOFT);
		assertEquals("没有已保存的游戏", lines("messageBox")[0]);
		Phone.keys(Phone.SELECT, Phone.LEFT_SOFT, Phone.DOWN, Phone.LEFT_SOFT);
		assertEquals(8, Phone.state());
		assertEquals("没有已保存的游戏", lines("messageBox")[0]);
		Phone.key(Phone.SELECT);
		assertEquals(4, Phone.state());
	}

	@Test
	public void c_helpAndAboutScrollAndGoBack() throws Exception {
		Phone.keys(Phone.DOWN, Phone.LEFT_SOFT);
		assertEquals(1, Phone.num("GameScreen", "mainMenuState"));
		Phone.key(Phone.DOWN);
		// DOWN and UP scroll the help text one line at a time.
		assertEquals(1, Phone.num(Phone.get("GameScreen", "listBox"), "topLine"));
		Phone.key(Phone.UP);
		assertEquals(0, Phone.num(Phone.get("GameScreen", "listBox"), "topLine"));
		Phone.key(Phone.RIGHT_SOFT);
		Phone.keys(Phone.DOWN, Phone.LEFT_SOFT);
		assertEquals(2, Phone.num("GameScreen", "mainMenuState"));
		// About's first line is the game's title.
		assertEquals("风云剑侠II", lines("listBox")[0]);
		Phone.keys(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
		assertEquals(20, Phone.state());
	}

	@Test
	public void d_newGameRunsTheIntroThenPlay() throws Exception {
		// * and # tapped within one frame
		Phone.display().keyPressed(Phone.STAR);
		Phone.display().keyReleased(Phone.STAR);
		Phone.display().keyPressed(Phone.POUND);
		Phone.display().keyReleased(Phone.POUND);
		Phone.keys(Phone.LEFT_SOFT, Phone.LEFT_SOFT);
		Phone.waitFor("the intro's message", () -> Phone.state() == 6 && Phone.num("GameScreen", "subState") == 3);
		Phone.key(Phone.SELECT);
		Phone.waitFor("the wait", () -> Phone.state() == 6 && Phone.num("GameScreen", "subState") == 9);
		int tick = Phone.num("GameView", "tick");
		Phone.waitFor("the wait's end", () -> Phone.num("GameScreen", "subState") != 9);
		// subState 9 is a wait that lasts at least 10 frames.
		assertTrue(Phone.num("GameView", "tick") - tick >= 10);
		Phone.clickThrough();
		// A new game starts on map 6 with 4 objects, the player at (110, 198) and 100 silver.
		assertEquals(6, FightTest.header());
		assertEquals(4, ((Object[]) Phone.get(Phone.get("GameScreen", "currentMap"), "objects")).length);
		assertEquals(110, Phone.num(Phone.player(), "posX"));
		assertEquals(198, Phone.num(Phone.player(), "posY"));
		assertEquals(100, Phone.num("GameScreen", "money"));
		// the hidden level-up, armed on the title by * and #
		Phone.key(Phone.STAR);
		assertEquals(2, Phone.num(Phone.player(), "level"));
	}

	@Test
	public void e_leaveGameEndsTheMIDlet() throws Exception {
		// Kept to tell when the current MIDlet stops being this one.
		MIDlet midlet = Phone.midlet;
		Phone.keys(Phone.LEFT_SOFT, Phone.UP, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
		Phone.waitState(20);
		Phone.keys(Phone.LEFT_SOFT, Phone.UP);
		// The last LEFT_SOFT is pressed without a release, and the wait is on the MIDlet's end
		// instead of on frames.
		Phone.display().keyPressed(Phone.LEFT_SOFT);
		Phone.waitFor("the MIDlet's end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertTrue((Boolean) Phone.get("GameView", "stopped"));
	}
}
