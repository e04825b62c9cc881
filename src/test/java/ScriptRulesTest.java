/*
 * Runs ScriptRunner on scripts written to a temporary folder on the game's class path, and checks
 * the story and chapter values they set. The runner is reached by reflection through the game's
 * loader, where the game's classes live: load reads a file and run executes it. Each test starts
 * with story and chapter at 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/**
 * ScriptRunner in the game's own copy, run while the game waits on the title, on scripts that
 * only set and branch.
 */
public class ScriptRulesTest {
	@Before
	public void title() throws Exception {
		Phone.start();
		Phone.waitState(20);
		Phone.set("GameScreen", "storyProgress", 0);
		// currentChapter is a byte field, so the value is boxed as a byte.
		Phone.set("GameScreen", "currentChapter", (byte) 0);
	}

	static void load(String file) throws Exception {
		Phone.game("ScriptRunner").getMethod("load", String.class).invoke(null, file);
	}

	static void run(String file) throws Exception {
		load(file);
		Phone.game("ScriptRunner").getMethod("run").invoke(null);
	}

	static int story() throws Exception {
		return Phone.num("GameScreen", "storyProgress");
	}

	static int flag() throws Exception {
		return Phone.num("GameScreen", "currentChapter");
	}

	@Test
	public void ifAndElseOnStoryFlagAndWay() throws Exception {
		// In scripts, "way" reads mapState, "story" storyProgress and "flag" currentChapter.
		Phone.script("way.s", "if way = 4 { set story 1 } else { set story 2 }");
		Phone.set("GameScreen", "mapState", (byte) 4);
		run("/way.s");
		assertEquals(1, story());
		Phone.set("GameScreen", "mapState", (byte) 3);
		run("/way.s");
		assertEquals(2, story());
		Phone.script("flag.s", "if flag = 5 { set story 3 } else { set story 4 }");
		Phone.set("GameScreen", "currentChapter", (byte) 5);
		run("/flag.s");
		assertEquals(3, story());
		// With story 3 the first two tests fail and the third takes its else, giving flag 3. With
		// story 4 the first sets 1 and the third then sets 9.
		Phone.script("story.s", "if story > 3 { set flag 1 }\nif story < 3 { set flag 2 }\nif story <> 3 { set flag 9 } else { set flag 3 }");
		run("/story.s");
		assertEquals(3, flag());
		Phone.set("GameScreen", "storyProgress", 4);
		run("/story.s");
		assertEquals(9, flag());
	}

	@Test
	public void onCaseAndBreak() throws Exception {
		// Story 2 picks case 2, and break skips the other cases; the line after the block still
		// runs.
		Phone.script("on.s", "on story\n[case 1 set flag 1 break;\ncase 2 set flag 2 break;\ncase 3 set flag 3 break;]\nset story 7");
		Phone.set("GameScreen", "storyProgress", 2);
		run("/on.s");
		assertEquals(2, flag());
		assertEquals(7, story());
		// Story 5 matches no case, so flag keeps its 2 and story is still set to 7.
		Phone.set("GameScreen", "storyProgress", 5);
		run("/on.s");
		assertEquals(2, flag());
		assertEquals(7, story());
	}

	@Test
	public void callRunsTheOtherFileAndRemSkipsItsLine() throws Exception {
		Phone.script("a.s", "rem set story 9\nset story 1 call \"/b.s\" set story 5");
		Phone.script("b.s", "set flag 3");
		run("/a.s");
		// The set after the call is not run, so story stays 1 while b.s sets flag 3.
		assertEquals(1, story());
		assertEquals(3, flag());
	}

	@Test
	public void aMissingScriptLeavesNothingToRun() throws Exception {
		Phone.script("c.s", "set story 6");
		load("/c.s");
		// A failed load drops the script loaded before it, so neither run sets story 6.
		run("/missing.s");
		assertEquals(0, story());
		Phone.game("ScriptRunner").getMethod("run").invoke(null);
		assertEquals(0, story());
	}
}
