/*
 * Plays the game from a fresh start through Phone's input helpers, then checks fields read back
 * from the running game: walls and camera scrolling, the master's one-time lesson, the warp to the
 * field and back, the nine chests and the hermit's ending. The x, y, map and said helpers read the
 * player's position, the current map and the status box's first line.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Walking, talking, chests, warps and the script that ends the game, from the new game's start. */
public class WorldTest {
	@Before
	public void newGame() throws Exception {
		// Runs before every test, so position, money, skills and story progress never carry over
		// from one test to the next.
		Phone.newGame();
	}

	static int x() throws Exception {
		return Phone.num(Phone.player(), "posX");
	}

	static int y() throws Exception {
		return Phone.num(Phone.player(), "posY");
	}

	static Object map() throws Exception {
		return Phone.get("GameScreen", "currentMap");
	}

	static String said() throws Exception {
		return ((String[]) Phone.get(Phone.get("GameScreen", "statusBox"), "lines"))[0];
	}

	@Test
	public void wallsStopTheCameraFollowsAndTheMasterTeachesOnce() throws Exception {
		assertEquals(22, Phone.num(map(), "cameraX"));
		Phone.holdUntil(Phone.LEFT, () -> x() == 22);
		// After x reaches 22, holding left another 500 ms proves the wall keeps the player there.
		Phone.hold(Phone.LEFT, 500);
		assertEquals(22, x());
		// The camera has scrolled from its starting 22 down to 0.
		assertEquals(0, Phone.num(map(), "cameraX"));
		Phone.holdUntil(Phone.RIGHT, () -> x() >= 110);
		Phone.hold(Phone.UP, 3000);
		// the master at (5, 5) blocks the way up
		assertTrue(y() > 110 && y() < 132);
		Phone.key(Phone.SELECT);
		assertEquals(6, Phone.state());
		assertEquals("你来了, 为师传你气纳百川。", said());
		Phone.key(Phone.SELECT);
		Phone.waitState(1);
		assertEquals(1, Phone.num("GameScreen", "storyProgress"));
		assertEquals(5, Phone.num(Phone.player(), "skillCount"));
		assertEquals(3, ((int[]) Phone.get(Phone.player(), "skills"))[4]);
		// Talking a second time gives a different line, and skillCount stays at 5, so the lesson
		// is taught only once.
		Phone.key(Phone.SELECT);
		assertEquals("好好练功。", said());
		Phone.key(Phone.SELECT);
		Phone.waitState(1);
		assertEquals(5, Phone.num(Phone.player(), "skillCount"));
	}

	@Test
	public void warpsToTheFieldAndBack() throws Exception {
		Phone.holdUntil(Phone.DOWN, () -> FightTest.header() == 10);
		Phone.waitState(1);
		assertEquals(110, x());
		assertEquals(22, y());
		assertEquals(0, ((Object[]) Phone.get(map(), "objects")).length);
		Phone.waitFor("the place name", () -> Phone.num(map(), "placeNameTimer") >= 12);
		Phone.holdUntil(Phone.UP, () -> FightTest.header() == 6);
		Phone.waitState(1);
		assertEquals(110, x());
		assertEquals(220, y());
		assertEquals(4, ((Object[]) Phone.get(map(), "objects")).length);
	}

	@Test
	public void eachOfTheNineChestsGivesItsPrizeOnce() throws Exception {
		Phone.holdUntil(Phone.RIGHT, () -> x() >= 154);
		Phone.holdUntil(Phone.UP, () -> y() == 22);
		Phone.holdUntil(Phone.RIGHT, () -> x() == 204);
		for (int column = 9; column >= 1; column--) {
			final int c = column;
			if (c < 9) {
				// Column c's chest is reached once x < c * 22 + 22; for example, c = 8 walks left
				// from 204 until x < 198.
				Phone.holdUntil(Phone.LEFT, () -> x() < c * 22 + 22);
			}
			Phone.key(Phone.SELECT);
			assertEquals(8, Phone.state());
			Phone.key(Phone.SELECT);
		}
		assertEquals(600, Phone.num("GameScreen", "money"));
		assertEquals(8, Phone.num("GameScreen", "itemCount"));
		assertEquals(3, ((int[]) Phone.get("GameScreen", "itemCounts"))[5]);
		assertEquals(6, Phone.num(Phone.player(), "skillCount"));
		// The player still faces column 1's chest, which is now empty, so money stays at 600.
		Phone.key(Phone.SELECT);
		assertEquals("这是一个空箱子", TitleTest.lines("messageBox")[0]);
		Phone.key(Phone.SELECT);
		assertEquals(600, Phone.num("GameScreen", "money"));
	}

	@Test
	public void theHermitEndsTheGame() throws Exception {
		Phone.hold(Phone.RIGHT, 2500);
		Phone.keys(Phone.SELECT, Phone.SELECT);
		assertEquals(5, Phone.num("GameScreen", "subState"));
		Phone.keys(Phone.DOWN, Phone.LEFT_SOFT);
		Phone.waitState(20);
	}
}
