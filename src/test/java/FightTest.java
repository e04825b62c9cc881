/*
 * Plays random and scripted fights in the running game by key presses. encounter() takes the
 * player onto the field map and paces the encounter rows until the game enters state 7 and its
 * fight menu is up. Each test then drives the fight menu and checks the player's fields, the money
 * and the map it comes back to. Phone.newGame before every test gives each one a fresh game on the
 * starting map.
 */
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
		// Reads the current map's header: 6 on the starting map, 10 on the field and 90 while a
		// fight is shown.
		return Phone.num(Phone.get("GameScreen", "currentMap"), "header");
	}

	static void encounter() throws Exception {
		// Holding DOWN from the start leaves the starting map for the field.
		Phone.holdUntil(Phone.DOWN, () -> header() == 10);
		Phone.waitState(1);
		// up and down over the rows of encounter tiles, 4 to 12, until a fight starts
		for (int i = 0; Phone.state() != 7; i++) {
			// Encounters are random, so forty sweeps bound the wait.
			assertTrue("no encounter", i < 40);
			boolean down = i % 2 == 0;
			// Each sweep also stops as soon as a fight begins, so the loop sees state 7 at once.
			Phone.holdUntil(down ? Phone.DOWN : Phone.UP, () -> Phone.state() == 7 || (down ? WorldTest.y() >= 264 : WorldTest.y() <= 66));
		}
		Phone.waitFor("the fight menu", () -> Phone.num("GameScreen", "fightState") == 0);
	}

	@Test
	public void encounterOnTheFieldAndRetreat() throws Exception {
		encounter();
		// A fight swaps in the map with header 90, and retreating brings the field back.
		assertEquals(90, header());
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals(1, Phone.state());
		assertEquals(10, header());
	}

	static int fightState() throws Exception {
		return Phone.num("GameScreen", "fightState");
	}

	@Test
	public void fightMenuThenVictoryWithALevel() throws Exception {
		encounter();
		Object player = Phone.player();
		Phone.keys(Phone.DOWN, Phone.LEFT_SOFT);
		// DOWN then LEFT_SOFT opens fight state 4, whose list shows the level.
		assertEquals(4, fightState());
		assertEquals("等级：1", PauseTest.lines()[1]);
		Phone.key(Phone.RIGHT_SOFT);
		// With no inner power, choosing the first skill brings up the not-enough message instead
		// of starting a turn.
		Phone.set(player, "mp", 0);
		Phone.keys(Phone.DOWN, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
		assertEquals("内力不足!", TitleTest.lines("messageBox")[0]);
		Phone.key(Phone.SELECT);
		assertEquals(0, fightState());
		// Setting hp to 5 makes the heal visible: the chosen item lifts it by at least 20.
		Phone.set(player, "hp", 5);
		Phone.keys(Phone.DOWN, Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.LEFT_SOFT);
		assertTrue(Phone.num(player, "hp") >= 25);
		Phone.key(Phone.SELECT);
		Phone.waitFor("the enemy's turn", () -> fightState() == 3);
		Phone.waitFor("the fight menu", () -> fightState() == 0);
		// Attack 500 ends the fight in one blow, and with exp set to 149 the win lifts the player
		// to level 2.
		Phone.set(player, "attack", 500);
		Phone.set(player, "exp", 149);
		Phone.keys(Phone.DOWN, Phone.LEFT_SOFT);
		Phone.waitFor("victory", () -> fightState() == 12);
		assertEquals(2, Phone.num(player, "level"));
		// A new game starts with 100 silver, so a win pays at least 50.
		assertTrue(Phone.num("GameScreen", "money") >= 150);
		Phone.key(Phone.LEFT_SOFT);
		assertEquals(1, Phone.state());
		assertEquals(10, header());
	}

	@Test
	public void defeatReturnsToTheTitle() throws Exception {
		encounter();
		// With hp 1 and defence 0, the enemy's next blow ends the player.
		Phone.set(Phone.player(), "hp", 1);
		Phone.set(Phone.player(), "defense", 0);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitFor("defeat", () -> fightState() == 12);
		assertTrue((Boolean) Phone.get("GameScreen", "playerDied"));
		Phone.key(Phone.LEFT_SOFT);
		// After a defeat the game goes back to the title, state 20.
		assertEquals(20, Phone.state());
	}

	@Test
	public void scriptedFightWithTheEnemysSkillGoesOnAfterVictory() throws Exception {
		Object player = Phone.player();
		// Enough hp to outlast the scripted fighter's blows until he uses his skill.
		Phone.set(player, "hp", 10000);
		Phone.set(player, "maxHp", 10000);
		int money = Phone.num("GameScreen", "money");
		// Walks up to the scripted fighter and faces him before the two SELECT presses that start
		// the talk.
		Phone.holdUntil(Phone.UP, () -> Phone.num(player, "posY") <= 154);
		Phone.holdUntil(Phone.RIGHT, () -> Phone.num(player, "posX") >= 176);
		Phone.hold(Phone.UP, 1000);
		Phone.keys(Phone.SELECT, Phone.SELECT);
		Phone.waitState(7);
		// plain attacks until the fighter uses his skill, 六阳指, which holds
		do {
			Phone.waitFor("the fight menu", () -> fightState() == 0);
			Phone.key(Phone.LEFT_SOFT);
			Phone.waitFor("the enemy's turn", () -> fightState() == 3);
		} while (Phone.num("GameScreen", "pendingSkill") != 1);
		Phone.waitFor("the fight menu", () -> fightState() == 0);
		// The held player shows statusEffect 2, the same value skill 1 sets.
		assertEquals(2, Phone.num(player, "statusEffect"));
		Phone.set(player, "attack", 500);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitFor("victory", () -> fightState() == 12);
		assertTrue(Phone.num(player, "exp") > 0);
		assertTrue(Phone.num("GameScreen", "money") >= money + 50);
		Phone.key(Phone.LEFT_SOFT);
		// Victory hands control back to the script on map 6, and play resumes with the chapter at
		// 1.
		Phone.waitState(6);
		assertEquals(6, header());
		Phone.key(Phone.SELECT);
		Phone.waitState(1);
		assertEquals(1, Phone.num("GameScreen", "currentChapter"));
	}
}
