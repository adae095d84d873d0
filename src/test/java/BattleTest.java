/*
 * Drives battles through the running MIDlet: battle() starts a new game, sets the party mask and
 * the leader's hp and defense, asks for state 17 through nextState, and waits for the game loop to
 * reach state 23. Each test then presses keys and reads the world's actors, inventory, money and
 * state. All timing rests on polling and sleeps, because the game runs on its own thread. The last
 * test calls BattleSystem.damage directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTest {
	/** A new game whose party meets enemies, as an encounter on the grass starts a battle. */
	private static GameView battle(final int partyMask, final int heroHp) throws Exception {
		final GameView view = Phone.newGame();
		view.world.partyMask = partyMask;
		view.world.party[0].hp = heroHp;
		view.world.party[0].defense = 100;
		// The loop itself performs the switch, so this only polls. The extra 200 ms afterwards
		// lets the battle screen paint once, since a new screen's first paint takes no key.
		view.nextState = 17;
		while (view.state != 23) {
			Thread.sleep(20);
		}
		Thread.sleep(200);
		return view;
	}

	@Test
	public void winningGivesTheRewards() throws Exception {
		final GameView view = battle(1, 120);
		final Actor hero = view.world.party[0];
		hero.attack = 120;
		// Presses until state 23 is left; with attack raised to 120 the next state checked is 36.
		while (view.state == 23) {
			Phone.press(53, 53);
		}
		assertEquals(36, view.state);
		final Reward total = view.world.rewards[0];
		assertTrue(total.exp >= 4);
		assertEquals(total.exp, hero.exp);
		// A new game starts with 100 money, so the world's money minus 100 must equal the reward.
		assertEquals(100 + total.money, view.world.money);
		// levelUps[0] counts levels gained from level 1, hence level - 1.
		assertEquals(hero.level - 1, total.levelUps[0]);
		Phone.press(53);
		assertEquals(16, view.state);
	}

	@Test
	public void losingEndsTheGame() throws Exception {
		final GameView view = battle(1, 1);
		view.world.party[0].defense = 0;
		Phone.press(53, 53);
		assertEquals(19, view.state);
		Phone.press(53);
		assertEquals(1, view.state);
	}

	@Test
	public void skillsCostMpAndHealTheLivingAndReviveTheFallen() throws Exception {
		// Mask 5 sets bits 0 and 2, so the fallen leader (hp 0) and party[2] fight.
		final GameView view = battle(5, 0);
		final Actor hero = view.world.party[0];
		final Actor healer = view.world.party[2];
		healer.level = 2;
		healer.defense = 100;
		Phone.press(-2, 53, 53, -1, 53);
		assertEquals(56, healer.mp);
		assertEquals(0, hero.hp);
		Phone.press(-2, 53, -2, 53, -1, 53);
		// The second sequence costs 10 more mp (56 to 46) and brings the leader back with at least
		// 24 hp.
		assertEquals(46, healer.mp);
		assertTrue(hero.hp >= 24);
	}

	@Test
	public void anItemIsUsedOnAMember() throws Exception {
		final GameView view = battle(1, 10);
		final Actor hero = view.world.party[0];
		Phone.press(-2, -2, 53, 53, 53);
		assertEquals(0, view.world.inventory[3]);
		assertTrue(hero.hp >= 54);
	}

	@Test
	public void damageIsAtLeastOneAndRollsUpToAQuarter() throws Exception {
		Phone.start();
		for (int i = 0; i < 50; ++i) {
			final int damage = BattleSystem.damage(20, 10);
			// Attack 20 against defense 10 must land within 15..20, while attack 4 against defense
			// 100 still yields the floor of 1.
			assertTrue(damage >= 15 && damage <= 20);
			assertEquals(1, BattleSystem.damage(4, 100));
		}
	}
}
