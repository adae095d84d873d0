/*
 * Walks the leader over the map and through the map's screens. step() places the leader by pixel
 * coordinates, 16 per tile, holds a key for 100 ms and waits through Phone.stand until the leader
 * rests on a tile again. Tests then check coordinates, state, money, inventory and party mask
 * after reaching shop, seller, companion, grass and goal tiles. One test restarts the MIDlet with
 * file-backed record stores to reload a save.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MapTest {
	/** Puts the leader on a tile and steps once in the key's direction. */
	private static void step(final GameView view, final int col, final int row, final int key)
			throws Exception {
		// Column 5, row 7 becomes x 80, y 112.
		view.world.x = col * 16;
		view.world.y = row * 16;
		Phone.hold(key, 100);
		Phone.stand();
	}

	@Test
	public void theLeaderWalksUntilAWall() throws Exception {
		final GameView view = Phone.newGame();
		assertEquals(16, view.state);
		// Held for 1.5 s, the walk stops at y 112 (row 7); the later short hold moves one tile, x
		// 16 to 32.
		Phone.hold(52, 1500);
		Phone.stand();
		assertEquals(16, view.world.x);
		assertEquals(112, view.world.y);
		Phone.hold(-4, 100);
		Phone.stand();
		assertEquals(32, view.world.x);
	}

	@Test
	public void theInGameMenuLeadsEverywhere() throws Exception {
		final GameView view = Phone.newGame();
		Phone.press(-7, 53);
		assertEquals(16, view.state);
		Phone.press(-6, -2, 53);
		assertEquals(24, view.state);
		Phone.press(-7, -6, -2, -2, 53);
		assertEquals(38, view.state);
		// The menu's save entry must leave record 268500992 of the save store reading 1.
		assertEquals(1, view.saveStore.readRecord(268500992));
		Phone.press(53, -6, -1, -1, 53);
		assertEquals(0, Sound.volume);
		Phone.press(53, -2, 53);
		assertEquals(255, Sound.volume);
		assertEquals(1, view.state);
	}

	@Test
	public void aSavedGameLoadsAfterARestart() throws Exception {
		// With "--rms file" record stores live in files, so the save outlives the second start.
		GameView view = Phone.start("--rms", "file");
		// Opening with create set to true makes sure the store exists, so deleteRecordStore does
		// not throw RecordStoreNotFoundException and the test begins without a save.
		RecordStore.openRecordStore("save", true).closeRecordStore();
		RecordStore.deleteRecordStore("save");
		Phone.press(53, 53);
		view.world.money = 77;
		view.world.partyMask = 5;
		// One step from column 5 to 4 gives the x of 64 expected after loading.
		step(view, 5, 7, -3);
		Phone.press(-6, -2, -2, 53);
		view = Phone.start("--rms", "file");
		Phone.press(53, 53);
		assertEquals(16, view.state);
		assertEquals(64, view.world.x);
		assertEquals(77, view.world.money);
		assertEquals(5, view.world.partyMask);
		// Eleven of item 6 is the count a new game also shows in the seller test.
		assertEquals(11, view.world.inventory[6]);
	}

	@Test
	public void theShopSellsForMoneyAndRoom() throws Exception {
		final GameView view = Phone.newGame();
		step(view, 1, 2, -1);
		assertEquals(25, view.state);
		Phone.press(53);
		// The purchase takes 30 of the starting 100, so 29 is one short and panelX 3 follows.
		assertEquals(70, view.world.money);
		assertEquals(1, view.world.inventory[7]);
		// The sleep lets the shown panel finish before the next purchase.
		Thread.sleep(800);
		view.world.money = 29;
		Phone.press(53);
		assertEquals(3, view.panelX);
		Thread.sleep(800);
		view.world.money = 100;
		// addItem returns a negative value once no room is left, so this fills the inventory and
		// the buy gives panelX 4 without spending.
		while (view.world.addItem(8) >= 0) {
			continue;
		}
		Phone.press(53);
		assertEquals(4, view.panelX);
		assertEquals(100, view.world.money);
	}

	@Test
	public void theSellerPaysHalfButNotForOtherItems() throws Exception {
		final GameView view = Phone.newGame();
		step(view, 9, 2, -1);
		assertEquals(37, view.state);
		Phone.press(53);
		// Selling the item at index 3 raises money from 100 to 105 and empties its count.
		assertEquals(105, view.world.money);
		assertEquals(0, view.world.inventory[3]);
		// After -4 the chosen item is not bought, so money and item 6 stay unchanged.
		Phone.press(-4, 53);
		assertEquals(105, view.world.money);
		assertEquals(11, view.world.inventory[6]);
	}

	@Test
	public void companionsJoinWhenMet() throws Exception {
		final GameView view = Phone.newGame();
		step(view, 1, 5, -1);
		step(view, 9, 5, -1);
		// Both companions add bits 1 and 2 to the leader's bit 0, giving mask 7.
		assertEquals(7, view.world.partyMask);
	}

	@Test
	public void grassSometimesStartsABattle() throws Exception {
		final GameView view = Phone.newGame();
		// Encounters are random, so up to 80 steps onto the same tile are tried before state 17
		// must show.
		for (int i = 0; i < 80 && view.state == 16; ++i) {
			step(view, 5, 7, -1);
		}
		assertEquals(17, view.state);
		while (view.state != 23) {
			Thread.sleep(20);
		}
		assertNotEquals(0, BattleSystem.count);
	}

	@Test
	public void theGoalEndsTheStory() throws Exception {
		final GameView view = Phone.newGame();
		step(view, 4, 11, -4);
		assertEquals(39, view.state);
		// State 39 passes on its own, with no key, and ends at state 0.
		while (view.state == 39) {
			Thread.sleep(20);
		}
		assertEquals(0, view.state);
	}
}
