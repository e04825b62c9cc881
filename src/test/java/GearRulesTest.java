/*
 * Exercises the inventory and equipment rules directly on the game's static state. That covers
 * GameScreen's item arrays, money and shop sums, an Actor's gear slots, and the text that
 * ItemTable and SkillTable give for each item and skill. The inventory is replaced before each
 * test, so slot numbers always start from 0.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Gear, the inventory, the shop's sums and the item and skill descriptions. */
public class GearRulesTest {
	@Before
	public void emptyInventory() throws Exception {
		Phone.start();
		SkillTable.initTable();
		GameScreen.initItems();
		GameScreen.itemIds = new int[20];
		GameScreen.itemCounts = new int[20];
		GameScreen.itemCount = 0;
		GameScreen.money = 0;
	}

	@Test
	public void bonusesNeverStack() {
		Actor a = FightRulesTest.actor(10, 5, 1, 0);
		assertTrue(a.equipItem(0));
		assertTrue(a.equipItem(1));
		// Only the last weapon counts: item 1 replaces item 0's 50, and 90 is 10 plus item 1's
		// share.
		assertEquals(90, a.attack);
		// Equipping what is already worn is refused and leaves attack unchanged.
		assertFalse(a.equipItem(1));
		assertEquals(90, a.attack);
		assertTrue(a.equipItem(6));
		assertTrue(a.equipItem(9));
		// Armour works the same way: 5 plus item 9's 80, with item 6's 20 dropped.
		assertEquals(85, a.defense);
		a.unequip((byte) 0);
		a.unequip((byte) 1);
		// Taking off an already empty slot again changes nothing; both stats return to base and
		// the weapon index to -1.
		a.unequip((byte) 1);
		assertEquals(10, a.attack);
		assertEquals(5, a.defense);
		assertEquals(-1, a.weaponIndex);
	}

	@Test
	public void usingAnItemHealsCuresAndUsesOneUnit() {
		Actor a = FightRulesTest.actor(0, 0, 25, 10);
		a.hp = 10;
		a.poisoned = a.weakened = true;
		GameScreen.addItem(12, 2);
		GameScreen.addItem(16, 1);
		GameScreen.addItem(18, 1);
		// useItem takes an inventory slot, not an item id. Slot 0 holds item 12, whose 20 hp on
		// top of 10 is capped at 25.
		assertEquals(0, a.useItem(0));
		assertEquals(25, a.hp);
		assertEquals(1, GameScreen.itemCounts[0]);
		// Item 16 is the last of its slot, so slot 1 empties and item 18 moves into it. The
		// returned codes 0, 1 and 2 differ for the heal, the poison cure and the weakness cure.
		assertEquals(1, a.useItem(1));
		assertFalse(a.poisoned);
		assertEquals(2, a.useItem(1));
		assertFalse(a.weakened);
		assertEquals(1, GameScreen.itemCount);
	}

	@Test
	public void itemsStackByIdAndSlotsShiftWhenOneEmpties() {
		GameScreen.addItem(3, 1);
		GameScreen.addItem(5, 2);
		GameScreen.addItem(7, 1);
		// Adding item 3 a second time joins its existing slot instead of taking a new one.
		GameScreen.addItem(3, 1);
		assertEquals(3, GameScreen.itemCount);
		assertEquals(2, GameScreen.itemCounts[0]);
		// removeItem takes one unit from a slot. The slot is dropped only when it empties, and the
		// later slots move down.
		GameScreen.removeItem(1);
		assertEquals(5, GameScreen.itemIds[1]);
		GameScreen.removeItem(1);
		assertEquals(2, GameScreen.itemCount);
		assertEquals(7, GameScreen.itemIds[1]);
		assertEquals(1, GameScreen.itemCounts[1]);
	}

	@Test
	public void aRefusedPurchaseChangesNothingAndASalePaysHalf() {
		GameScreen.money = 40;
		// Item 12 costs 50. With 40 the purchase fails and money and inventory stay untouched;
		// with 60, 10 is left.
		assertFalse(GameScreen.buyItem(12));
		assertEquals(40, GameScreen.money);
		assertEquals(0, GameScreen.itemCount);
		GameScreen.money = 60;
		assertTrue(GameScreen.buyItem(12));
		assertEquals(10, GameScreen.money);
		assertEquals(12, GameScreen.itemIds[0]);
		GameScreen.addItem(0, 1);
		// Slot 1 holds item 0, priced 500. Selling pays half, 250, so money goes from 10 to 260
		// and the slot empties.
		assertEquals(250, GameScreen.sellItem(1, 50));
		assertEquals(260, GameScreen.money);
		assertEquals(1, GameScreen.itemCount);
	}

	@Test
	public void classifyTellsUseEquipAndUnequip() {
		Actor a = new Actor();
		a.weaponIndex = 0;
		a.armorIndex = 6;
		byte[] kinds = new byte[5];
		int[] ids = {12, 1, 0, 7, 6};
		for (int i = 0; i < ids.length; i++) {
			// classify depends on what the actor wears: the potion gives 0, unworn items 1 and 7
			// give 1 and 2, and worn items 0 and 6 give 3 and 4.
			kinds[i] = ItemTable.classify(ids[i], a);
		}
		assertArrayEquals(new byte[] {0, 1, 3, 2, 4}, kinds);
		ItemTable.addItem(19, ItemTable.MISC, "", (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (byte) 0);
		// A MISC item has its own code 5 and a fixed description, with no price even in the sale
		// text.
		assertEquals(5, ItemTable.classify(19, a));
		assertEquals("特殊物品", ItemTable.describe(19, true));
	}

	@Test
	public void descriptionsFollowKindEffectAndPrice() {
		assertEquals("体力加20;价格50", ItemTable.describe(12, false));
		// true halves the stated price, so 50 becomes 25.
		assertEquals("体力加20;价格25", ItemTable.describe(12, true));
		assertEquals("内力加50;可解毒;价格400", ItemTable.describe(17, false));
		assertEquals("体力加80;可解虚弱;价格500", ItemTable.describe(18, false));
		assertEquals("攻击50;价格500", ItemTable.describe(0, false));
		assertEquals("防御20;价格800", ItemTable.describe(6, false));
		assertEquals("防御80;穿上百毒不侵;价格3500", ItemTable.describe(9, false));
		String[] skills = {"攻击力:100", "可将敌人定身,持续2回合", "三回合内防御力加倍", "恢复体力20%", "以内力抵挡伤害,再次使用取消",
				"攻击力:40,可使敌人虚弱", "三回合内免受伤害.", "使用全部内力致命一击", "攻击力:20,可使敌人虚弱", "攻击力:30,可使敌人中毒"};
		for (int id = 0; id < skills.length; id++) {
			// Each skill's text ends with its cost taken from SkillTable.costs.
			assertEquals(skills[id] + ",需要内力" + SkillTable.costs[id], SkillTable.describe(id));
		}
	}
}
