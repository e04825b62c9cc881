/*
 * Walks to the shopkeeper in a new game and uses his buy and sell lists by keys, checking money,
 * the inventory and the refusal messages. Armour 6 is marked as worn at the start, so the sell
 * list has an equipped item to refuse.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The shopkeeper's menu: buying, not enough money, selling at half price, equipped gear kept. */
public class ShopTest {
	@Test
	public void buyAndSell() throws Exception {
		Phone.newGame();
		Object player = Phone.player();
		Phone.set(player, "armorIndex", 6);
		Phone.holdUntil(Phone.UP, () -> WorldTest.y() <= 154);
		Phone.holdUntil(Phone.LEFT, () -> WorldTest.x() <= 44);
		Phone.hold(Phone.UP, 1500);
		Phone.key(Phone.SELECT);
		// subState 5 is the shopkeeper's menu.
		assertEquals(5, Phone.num("GameScreen", "subState"));
		Phone.keys(Phone.LEFT_SOFT, Phone.LEFT_SOFT);
		// The first item costs more than the starting 100 silver, so nothing is bought.
		assertEquals("银两不够!", TitleTest.lines("messageBox")[0]);
		assertEquals(100, Phone.num("GameScreen", "money"));
		assertEquals(4, Phone.num("GameScreen", "itemCount"));
		Phone.key(Phone.SELECT);
		assertEquals(10, Phone.state());
		for (int i = 0; i < 12; i++) {
			Phone.key(Phone.DOWN);
		}
		Phone.key(Phone.LEFT_SOFT);
		assertEquals(50, Phone.num("GameScreen", "money"));
		// The item costs 50 and joins slot 2, which held 4.
		assertEquals(5, ((int[]) Phone.get("GameScreen", "itemCounts"))[2]);
		Phone.keys(Phone.SELECT, Phone.RIGHT_SOFT);
		Phone.waitState(1);
		Phone.keys(Phone.SELECT, Phone.DOWN, Phone.LEFT_SOFT);
		assertEquals(11, Phone.state());
		Phone.key(Phone.LEFT_SOFT);
		// Selling the first slot pays 250 on top of the remaining 50.
		assertEquals(300, Phone.num("GameScreen", "money"));
		assertEquals(3, Phone.num("GameScreen", "itemCount"));
		Phone.keys(Phone.SELECT, Phone.LEFT_SOFT);
		assertEquals("已装备,不能卖出!", TitleTest.lines("messageBox")[0]);
		assertEquals(3, Phone.num("GameScreen", "itemCount"));
		Phone.keys(Phone.SELECT, Phone.RIGHT_SOFT);
		Phone.waitState(1);
	}
}
