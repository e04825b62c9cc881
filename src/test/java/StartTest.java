import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
	@Test
	public void logosRunIntoTheTitleAndLeftSoftOpensTheMainMenu() throws Exception {
		Phone.start();
		Phone.waitState(3);
		Phone.waitFor("the last splash", () -> Phone.num("GameScreen", "frameTimer") >= 40);
		Phone.waitState(20);
		Phone.key(Phone.LEFT_SOFT);
		assertEquals(4, Phone.state());
		assertEquals(0, Phone.num("GameScreen", "shopMenuState"));
	}
}
