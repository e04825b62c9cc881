import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Random encounters, the scripted fight and the fight menu. */
public class FightTest {
	@Before
	public void newGame() throws Exception {
		Phone.newGame();
	}

	static int header() throws Exception {
		return Phone.num(Phone.get("GameScreen", "currentMap"), "header");
	}

	static void encounter() throws Exception {
		Phone.holdUntil(Phone.DOWN, () -> header() == 10);
		Phone.waitState(1);
		for (int i = 0; Phone.state() != 7; i++) {
			Phone.hold(i % 2 == 0 ? Phone.DOWN : Phone.UP, 1000);
		}
		Phone.waitFor("the fight menu", () -> Phone.num("GameScreen", "fightState") == 0);
	}

	@Test
	public void encounterOnTheFieldAndRetreat() throws Exception {
		encounter();
		assertEquals(90, header());
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals(1, Phone.state());
		assertEquals(10, header());
	}

	@Test
	public void scriptedFightGoesOnAfterVictory() throws Exception {
		Phone.set(Phone.player(), "attack", 500);
		int money = Phone.num("GameScreen", "money");
		Phone.holdUntil(Phone.UP, () -> Phone.num(Phone.player(), "posY") <= 154);
		Phone.holdUntil(Phone.RIGHT, () -> Phone.num(Phone.player(), "posX") >= 176);
		Phone.hold(Phone.UP, 500);
		Phone.key(Phone.SELECT);
		Phone.key(Phone.SELECT);
		Phone.waitState(7);
		Phone.waitFor("the fight menu", () -> Phone.num("GameScreen", "fightState") == 0);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitFor("victory", () -> Phone.num("GameScreen", "fightState") == 12);
		assertTrue(Phone.num(Phone.player(), "exp") > 0);
		assertTrue(Phone.num("GameScreen", "money") >= money + 50);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitState(6);
		assertEquals(6, header());
		Phone.key(Phone.SELECT);
		Phone.waitState(1);
		assertEquals(1, Phone.num("GameScreen", "currentChapter"));
	}
}
