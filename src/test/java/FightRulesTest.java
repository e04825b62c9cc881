/*
 * Checks the fight rules on bare Actors. In x.attack(y, skill) the receiver x takes the blow from
 * y: it keeps the damage in lastDamage, loses that much hp, and returns true when the hit fells
 * it. useSkill spends inner power and sets turns or shields that later hits read. levelUp turns
 * experience into stats.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Actor.attack, useSkill and levelUp: hits, each skill type, turns, shields, inner power. */
public class FightRulesTest {
	/**
	 * Fills the static skill and item tables once for the class; skill costs and the armour checks
	 * below read them.
	 */
	@BeforeClass
	public static void tables() throws Exception {
		Phone.start();
		SkillTable.initTable();
		GameScreen.initItems();
	}

	/**
	 * Current and maximum hp and mp are set together, so each fighter starts full.
	 */
	static Actor actor(int attack, int defense, int hp, int mp) {
		Actor a = new Actor();
		a.attack = attack;
		a.defense = defense;
		a.hp = a.maxHp = hp;
		a.mp = a.maxMp = mp;
		return a;
	}

	static void assertBetween(int low, int high, int value) {
		assertTrue(value + " not in " + low + ".." + high, value >= low && value <= high);
	}

	@Test
	public void plainHitGainsZeroToFiveAndAWeakHitIsZeroToFive() {
		Actor me = actor(0, 20, 100, 0);
		assertFalse(me.attack(actor(50, 0, 1, 0), -1));
		// Defence 20 against attack 50 leaves 30, and each hit adds 0 to 5 on top.
		assertBetween(30, 35, me.lastDamage);
		assertEquals(100 - me.lastDamage, me.hp);
		me.attack(actor(5, 0, 1, 0), -1);
		// Attack 5 below defence 20 still lands 0 to 5, never a negative amount.
		assertBetween(0, 5, me.lastDamage);
		me.hp = 3;
		// With 3 hp left, a hit of at least 30 fells the receiver, so attack returns true.
		assertTrue(me.attack(actor(50, 0, 1, 0), -1));
	}

	@Test
	public void eachSkillTypeHasItsEffect() {
		Actor foe = actor(10, 0, 1, 60);
		Actor me = actor(0, 20, 1000, 0);
		me.attack(foe, 0);
		// Skill 0 against defence 20 gives 100 + 10 - 20 = 90, plus the same 0 to 5.
		assertBetween(90, 95, me.lastDamage);
		me.attack(foe, 1);
		assertEquals(2, me.statusEffect);
		assertBetween(0, 5, me.lastDamage);
		// maxHp is set to 250 before poison skill 9, and the expected 22..27 is given for that
		// maximum.
		me.maxHp = 250;
		me.attack(foe, 9);
		assertTrue(me.poisoned);
		assertBetween(22, 27, me.lastDamage);
		Actor armoured = actor(0, 20, 1000, 0);
		armoured.armorIndex = 9;
		armoured.attack(foe, 9);
		assertFalse(armoured.poisoned);
		Actor weak = actor(0, 20, 1000, 0);
		weak.attack(foe, 5);
		assertTrue(weak.weakened);
		assertBetween(60, 70, weak.lastDamage);
		Actor blown = actor(0, 20, 1000, 0);
		blown.attack(foe, 7);
		// Skill 7 puts the foe's 60 inner power behind the hit: 60 + 10 - 20 = 50.
		assertBetween(50, 55, blown.lastDamage);
		// Skills 3, 4 and 6 deal no damage to the receiver and never fell it.
		for (int support : new int[] {3, 4, 6}) {
			assertFalse(blown.attack(foe, support));
			assertEquals(0, blown.lastDamage);
		}
		assertEquals(1000 - 50, blown.hp, 5);
	}

	@Test
	public void doubledDefenceAndBlockTurns() {
		Actor me = actor(0, 20, 1000, 200);
		assertTrue(me.useSkill(2));
		assertEquals(170, me.mp);
		me.attack(actor(50, 0, 1, 0), -1);
		// Doubled defence of 40 against 50 leaves 10, plus 0 to 5. The hit uses one boost turn and
		// leaves 2.
		assertBetween(10, 15, me.lastDamage);
		assertEquals(2, me.defenseBoostTurns);
		assertTrue(me.useSkill(6));
		me.attack(actor(500, 0, 1, 0), -1);
		assertEquals(0, me.lastDamage);
		assertEquals(2, me.blockTurns);
	}

	@Test
	public void magicShieldTakesDamageFromInnerPowerAndTooLittleIsRefused() {
		Actor me = actor(0, 20, 100, 100);
		assertTrue(me.useSkill(4));
		assertTrue(me.magicShield);
		me.attack(actor(50, 0, 1, 0), -1);
		assertEquals(100, me.hp);
		// With the shield up, hp stays at 100 and the blow comes out of mp instead: 100, less 40
		// for the skill, less the damage.
		assertEquals(60 - me.lastDamage, me.mp);
		me.mp = 10;
		// 10 is below skill 0's cost, and the refused call takes nothing.
		assertFalse(me.useSkill(0));
		assertEquals(10, me.mp);
		me.mp = 100;
		assertTrue(me.useSkill(7));
		assertEquals(0, me.mp);
	}

	@Test
	public void healingCapsAndLevelUpNeedsTheExperience() {
		Actor me = actor(0, 0, 150, 100);
		me.hp = 140;
		assertTrue(me.useSkill(3));
		// Skill 3 heals 20% of maxHp 150, which is 30, capped at the maximum: 140 becomes 150 and
		// 100 becomes 130.
		assertEquals(150, me.hp);
		me.hp = 100;
		me.useSkill(3);
		assertEquals(130, me.hp);
		me.nextExp = 150;
		me.exp = 149;
		assertFalse(me.levelUp());
		me.exp = 150;
		assertTrue(me.levelUp());
		// From level 0 with attack and defence at 0, one level gives maxHp 180 with hp refilled,
		// attack 8, defence 10, and nextExp doubled to 300.
		assertEquals(180, me.maxHp);
		assertEquals(180, me.hp);
		assertEquals(8, me.attack);
		assertEquals(10, me.defense);
		assertEquals(300, me.nextExp);
		assertEquals(1, me.level);
	}
}
