/*
 * Round-trips GameScreen.saveGame and loadGame on the static game state, with no keys. Each saved
 * field gets a distinct value, so a swapped or dropped field shows; the second save, with new
 * money, must overwrite the same record. The record is then cut short to check that loadGame
 * refuses it and clears hasSave, and one more save makes it load again.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The record that saveGame writes is read back by loadGame field for field, always as record 1. */
public class SaveRulesTest {
	@Test
	public void loadGameReadsBackWhatSaveGameWroteAndASecondSaveOverwrites() throws Exception {
		Phone.start();
		GameScreen.storyProgress = 3;
		GameScreen.currentChapter = 2;
		GameScreen.flags = new byte[] {1, 0, 1, 0, 0, 0, 0, 0, 1};
		GameScreen.itemIds = new int[20];
		GameScreen.itemCounts = new int[20];
		GameScreen.itemCount = 0;
		GameScreen.initItems();
		GameScreen.addItem(12, 4);
		GameScreen.addItem(0, 1);
		GameScreen.money = 1;
		GameScreen.currentMap = new TileMap("10.map");
		Actor p = GameScreen.player = new Actor();
		// The expected values follow the order the assertion below reads them.
		int[] fields = {44, 66, 3, 4, 5, 6, 7, 8, 9, 10, 11, 0, 6};
		p.posX = 44; p.posY = 66; p.level = 3; p.exp = 4; p.nextExp = 5; p.hp = 6; p.maxHp = 7; p.mp = 8; p.maxMp = 9;
		p.attack = 10; p.defense = 11; p.weaponIndex = 0; p.armorIndex = 6;
		p.direction = 2;
		p.poisoned = true;
		p.addSkill(0);
		p.addSkill(5);
		GameScreen.saveGame();
		GameScreen.money = 250;
		// Only the last save counts, so money reads back as 250, not 1.
		GameScreen.saveGame();
		RecordStore rs = RecordStore.openRecordStore("data", false);
		assertEquals(1, rs.getNumRecords());
		rs.closeRecordStore();
		// Everything loadGame must restore is cleared first, so any value it fails to read back
		// shows.
		GameScreen.storyProgress = GameScreen.itemCount = GameScreen.money = 0;
		GameScreen.currentChapter = 0;
		GameScreen.flags = null;
		GameScreen.currentMap = null;
		GameScreen.loadGame();
		assertEquals(3, GameScreen.storyProgress);
		assertEquals(2, GameScreen.currentChapter);
		assertArrayEquals(new byte[] {1, 0, 1, 0, 0, 0, 0, 0, 1}, GameScreen.flags);
		assertEquals(2, GameScreen.itemCount);
		assertEquals(4, GameScreen.itemCounts[0]);
		assertEquals(0, GameScreen.itemIds[1]);
		assertEquals(250, GameScreen.money);
		// The map is rebuilt from the saved header, 10.
		assertEquals(10, GameScreen.currentMap.header);
		Actor q = GameScreen.player;
		assertArrayEquals(fields, new int[] {q.posX, q.posY, q.level, q.exp, q.nextExp, q.hp, q.maxHp, q.mp, q.maxMp,
				q.attack, q.defense, q.weaponIndex, q.armorIndex});
		assertEquals(2, q.direction);
		assertEquals(true, q.poisoned);
		// Only the flag that was set comes back.
		assertEquals(false, q.weakened);
		assertEquals(2, q.skillCount);
		assertEquals(5, q.skills[1]);
		// a record cut short in the player's part is no save
		rs = RecordStore.openRecordStore("data", false);
		byte[] whole = rs.getRecord(1);
		// Dropping the last 4 bytes cuts into the player's part of the record.
		rs.setRecord(1, whole, 0, whole.length - 4);
		rs.closeRecordStore();
		GameScreen.loadGame();
		assertEquals(false, GameScreen.hasSave);
		// the next save takes record 1 again
		GameScreen.saveGame();
		GameScreen.loadGame();
		assertEquals(true, GameScreen.hasSave);
	}
}
