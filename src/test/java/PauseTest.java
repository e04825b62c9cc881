/*
 * Walks the pause menu of a fresh game by keys and reads back GameScreen's menu state, the
 * player's fields and the text in its panels. The save test writes a save, spoils money and
 * position, then ends to the title and continues, so the reload must bring back what was written.
 * Finally it removes record 1 from the record store to reach the failed-save message.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The pause menu: status, items, skills, save and continue, end game. */
public class PauseTest {
	@Before
	public void newGame() throws Exception {
		Phone.newGame();
	}

	static String[] lines() throws Exception {
		return TitleTest.lines("listBox");
	}

	@Test
	public void statusItemsAndSkills() throws Exception {
		Object player = Phone.player();
		// Two LEFT_SOFT presses open the menu and its first entry, the status page.
		Phone.keys(Phone.LEFT_SOFT, Phone.LEFT_SOFT);
		assertEquals(1, Phone.num("GameScreen", "actionMenuState"));
		assertEquals("等级：1", lines()[1]);
		Phone.keys(Phone.RIGHT_SOFT, Phone.DOWN, Phone.LEFT_SOFT);
		assertEquals(5, Phone.num("GameScreen", "actionMenuState"));
		Phone.key(Phone.LEFT_SOFT);
		assertEquals(0, Phone.num(player, "weaponIndex"));
		// The first item is the starting weapon, and equipping it adds 50 to attack 8.
		assertEquals(58, Phone.num(player, "attack"));
		Phone.keys(Phone.SELECT, Phone.LEFT_SOFT);
		assertEquals(-1, Phone.num(player, "weaponIndex"));
		assertEquals(8, Phone.num(player, "attack"));
		Phone.set(player, "hp", 5);
		Phone.keys(Phone.SELECT, Phone.DOWN, Phone.DOWN, Phone.LEFT_SOFT);
		// hp 5 plus the item's 20 gives 25, and the count in slot 2 falls from 4 to 3.
		assertEquals(25, Phone.num(player, "hp"));
		assertEquals(3, ((int[]) Phone.get("GameScreen", "itemCounts"))[2]);
		Phone.keys(Phone.SELECT, Phone.RIGHT_SOFT, Phone.DOWN, Phone.LEFT_SOFT);
		assertEquals(8, Phone.num("GameScreen", "actionMenuState"));
		assertEquals("攻击力:100,需要内力25", lines()[0]);
		Phone.key(Phone.DOWN);
		// The skills page shows one skill with its cost at a time, and DOWN moves to the next.
		assertEquals("可将敌人定身,持续2回合,需要内力50", lines()[0]);
		Phone.keys(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
		assertEquals(1, Phone.state());
	}

	@Test
	public void saveThenContinueRestoresPositionAndSilver() throws Exception {
		Phone.hold(Phone.LEFT, 500);
		int x = WorldTest.x();
		Phone.keys(Phone.LEFT_SOFT, Phone.UP, Phone.UP, Phone.LEFT_SOFT);
		assertEquals("保存游戏成功", TitleTest.lines("messageBox")[0]);
		Phone.key(Phone.SELECT);
		assertEquals(1, Phone.state());
		// Money and position are changed after the save, so the reload has something to restore.
		Phone.set("GameScreen", "money", 7);
		Phone.hold(Phone.RIGHT, 500);
		assertTrue(WorldTest.x() != x);
		// end game: cancel, then confirm
		Phone.keys(Phone.LEFT_SOFT, Phone.UP, Phone.LEFT_SOFT);
		// Menu state 20 asks whether to end the game, and RIGHT_SOFT declines.
		assertEquals(20, Phone.num("GameScreen", "actionMenuState"));
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals(0, Phone.num("GameScreen", "actionMenuState"));
		Phone.keys(Phone.LEFT_SOFT, Phone.LEFT_SOFT);
		assertEquals(20, Phone.state());
		// Continue is chosen from the title's main menu.
		Phone.keys(Phone.LEFT_SOFT, Phone.DOWN, Phone.LEFT_SOFT);
		Phone.waitState(1);
		assertEquals(x, WorldTest.x());
		assertEquals(100, Phone.num("GameScreen", "money"));
		assertEquals(6, FightTest.header());
		assertEquals(4, ((Object[]) Phone.get(WorldTest.map(), "objects")).length);
		// a save whose record can no longer be written says so
		RecordStore rs = RecordStore.openRecordStore("data", false);
		// A record is added before record 1 is deleted, so the store still holds a record while
		// record 1 is gone.
		rs.addRecord(new byte[1], 0, 1);
		rs.deleteRecord(1);
		rs.closeRecordStore();
		Phone.keys(Phone.LEFT_SOFT, Phone.UP, Phone.UP, Phone.LEFT_SOFT);
		assertEquals("保存游戏失败", TitleTest.lines("messageBox")[0]);
		Phone.key(Phone.SELECT);
	}
}
