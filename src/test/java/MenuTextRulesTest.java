/*
 * Drives OptionMenu and TextPanel without the game loop. press() plants a key bit where
 * GameView.run leaves it, and each handleKeys or scroll call then acts as one frame. The tests
 * check that the selection wraps at both ends and drags the three-row window along, and that text
 * breaks and wraps to the panel's inner width.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/** OptionMenu's selection and window, TextPanel's line breaks, wrapping and scrolling. */
public class MenuTextRulesTest {
	static final String[] SIX = {"a", "b", "c", "d", "e", "f"};

	@Before
	public void phone() throws Exception {
		Phone.start();
		GameView.screenWidth = 176;
		GameView.screenHeight = 220;
	}

	/** One frame in which the key with this bit was pressed, as GameView.run works it out. */
	static void press(int bit) throws Exception {
		// The field is private, so it is set by reflection; it stays set until the next press.
		Field f = GameView.class.getDeclaredField("keysPressed");
		f.setAccessible(true);
		f.set(null, bit);
	}

	static OptionMenu menu() {
		// three rows of the six fit in 60 pixels
		OptionMenu m = new OptionMenu(100, 3 * (GameView.fontHeight + 3) + 16, 0, GameScreen.panelColors, SIX, null);
		assertEquals(3, m.panel.visibleCount);
		return m;
	}

	@Test
	public void selectionWrapsAndTheWindowFollows() throws Exception {
		OptionMenu m = menu();
		// Bit 4 moves up, wrapping from 0 to the last entry.
		press(4);
		m.handleKeys();
		assertEquals(5, m.selected);
		assertEquals(2, m.top);
		assertEquals(3, m.panel.topLine);
		// Bit 256 moves down, wrapping from 5 back to 0.
		press(256);
		m.handleKeys();
		assertEquals(0, m.selected);
		assertEquals(0, m.panel.topLine);
		// The bit is still set, so each call moves down once more.
		for (int i = 0; i < 4; i++) {
			m.handleKeys();
		}
		assertEquals(4, m.selected);
		assertEquals(2, m.top);
		assertEquals(2, m.panel.topLine);
		m.scrollTo(5, 0);
		assertEquals(5, m.selected);
		assertEquals(3, m.panel.topLine);
	}

	@Test
	public void textBreaksAtCaretsAndWrapsAtThePanelWidth() throws Exception {
		TextPanel p = new TextPanel(100, 100, 0, GameScreen.panelColors);
		p.setText("ab^cd^");
		// Each caret ends a line, and the trailing one adds no empty line.
		assertArrayEquals(new String[] {"ab", "cd"}, p.lines);
		String text = "风云剑侠李飞云回到安平镇风云剑侠李飞云回到安平镇";
		p.setText(text);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < p.lines.length; i++) {
			assertTrue(GameView.defaultFont.stringWidth(p.lines[i]) <= 100 - 2 * p.paddingX);
			joined.append(p.lines[i]);
		}
		assertTrue(p.lines.length > 1);
		// Wrapping only splits the text: joined back, nothing is lost or added.
		assertEquals(text, joined.toString());
		p.setLines(SIX);
		press(256);
		for (int i = 0; i < 8; i++) {
			p.scroll();
		}
		// Scrolling stops once the last line shows.
		assertEquals(6 - p.visibleCount, p.topLine);
		press(4);
		p.scroll();
		assertEquals(5 - p.visibleCount, p.topLine);
	}
}
