/*
 * Checks TileMap and Actor movement on the real starting and field maps read from the game's
 * files. The screen is fixed at 176 by 220 before each test, because the camera and viewport
 * arithmetic read GameView's sizes. walker() builds an active actor at a pixel position facing a
 * direction, and a single update moves it one step against the map's walls, warps, encounters and
 * objects.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** TileMap and the Actor's moves on it: the file, the camera, walls, warps and neighbours. */
public class MapRulesTest {
	TileMap town;

	@Before
	public void town() throws Exception {
		Phone.start();
		GameView.screenWidth = 176;
		GameView.screenHeight = 220;
		town = new TileMap("6.map");
	}

	static Actor walker(int x, int y, int direction) {
		Actor a = new Actor();
		a.setSpriteId(0);
		a.posX = x;
		a.posY = y;
		a.direction = (byte) direction;
		a.active = true;
		return a;
	}

	@Test
	public void theMapFileIsReadColumnByColumn() {
		assertEquals(6, town.header);
		assertEquals(11, town.columns);
		assertEquals(12, town.rows);
		// Arrays are indexed [column][row], so row 11 is the last of the 12 rows.
		assertEquals(20, town.flags[5][11]);
		assertEquals(3, town.tiles[5][11]);
		assertEquals(71, town.flags[1][1]);
		assertEquals(79, town.flags[9][1]);
		assertEquals(1, town.flags[10][5]);
	}

	@Test
	public void theCameraClampsAtTheEdgesAndSmallMapsAreCentred() {
		assertEquals(0, GameView.mapOffsetX);
		// Tiles are 22 pixels, so the 242 by 264 map scrolls 0..66 across and 0..44 down. (110,
		// 132) centres to 110 - 88 = 22 and 132 - 110 = 22.
		assertArrayEquals(new int[] {0, 0}, town.computeCamera(10, 10));
		assertArrayEquals(new int[] {66, 44}, town.computeCamera(240, 260));
		assertArrayEquals(new int[] {22, 22}, town.computeCamera(110, 132));
		town.columns = 5;
		town.rows = 5;
		town.updateViewport();
		assertEquals(110, GameView.viewWidth);
		// A 5 by 5 map is 110 pixels, smaller than the screen. It is drawn at (176 - 110) / 2 = 33
		// and (220 - 110) / 2 = 55, and the camera stays at 0.
		assertEquals(33, GameView.mapOffsetX);
		assertEquals(55, GameView.mapOffsetY);
		assertArrayEquals(new int[] {0, 0}, town.computeCamera(55, 55));
	}

	@Test
	public void wallsStopAndACornerNudges() {
		Actor a = walker(22, 100, 2);
		a.update(town);
		// Direction 2 moves left, and from x 22 the step is refused.
		assertEquals(22, a.posX);
		// down onto the bottom row at columns 5 and 6: the way out and a wall
		Actor b = walker(120, 230, 1);
		b.update(town);
		assertEquals(232, b.posY);
		// Direction 1 moves down: the bottom row is entered and x is nudged from 120 to 116.
		assertEquals(116, b.posX);
	}

	@Test
	public void aWarpFlagNamesTheMapAndAnEncounterWaitsForAFreshStep() {
		walker(110, 232, 1).update(town);
		// Stepping onto the way out sets the next map to 10 and the game state to 2.
		assertEquals(10, GameScreen.mapState);
		assertEquals(2, GameScreen.gameState);
		TileMap field = new TileMap("10.map");
		GameScreen.encountersArmed = false;
		walker(110, 80, 1).update(field);
		// A step at y 80 leaves encounters off; one at y 50 arms them again.
		assertEquals(false, GameScreen.encountersArmed);
		walker(110, 50, 1).update(field);
		assertEquals(true, GameScreen.encountersArmed);
	}

	@Test
	public void aboutOneEncounterStepInTenStartsAFight() {
		TileMap field = new TileMap("10.map");
		int fights = 0;
		for (int i = 0; i < 300; i++) {
			// A fight changes these values, so each of the 300 steps starts from play with
			// encounters armed.
			GameScreen.currentMap = field;
			GameScreen.gameState = 1;
			GameScreen.encountersArmed = true;
			walker(110, 80, 1).update(field);
			fights += GameScreen.gameState == GameScreen.STATE_FIGHT ? 1 : 0;
		}
		// The bounds 5 and 75 leave room for chance around the expected 30.
		assertTrue(fights + " fights in 300", fights > 5 && fights < 75);
	}

	@Test
	public void npcsBlockAndAreFoundInTheDirectionFaced() {
		town.objects = new Actor[1];
		town.addObject(0, 5, 5, 0, "master.s");
		Actor npc = town.objects[0];
		Actor a = walker(110, 118, 0);
		a.update(town);
		// Direction 0 moves up, and the object at tile (5, 5) stops the walker.
		assertEquals(118, a.posY);
		assertSame(npc, town.findNeighbor(a));
		a.direction = 1;
		assertNull(town.findNeighbor(a));
		Actor b = walker(140, 110, 2);
		// From x 140, facing left finds the object; direction 3 does not.
		assertSame(npc, town.findNeighbor(b));
		b.direction = 3;
		assertNull(town.findNeighbor(b));
	}
}
