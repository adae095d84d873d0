/*
 * Exercises the party screens reached from the map's in-game menu, the static item, skill and shop
 * iterators on Actor, and World's experience and inventory rules. open() starts a new game, opens
 * that menu, takes its party entry, moves down row times and enters one of four screens. Tests
 * then press keys and read view.frame, view.selectedIndex, actor stats, inventory counts and one
 * pixel of the portrait image.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PartyTest {
	/** From the map: the in-game menu, 整理队伍, then the row'th party screen. */
	private static GameView open(final int row) throws Exception {
		final GameView view = Phone.newGame();
		Phone.press(-6, -2, 53);
		for (int i = 0; i < row; ++i) {
			Phone.press(-2);
		}
		Phone.press(53);
		return view;
	}

	private static int pixel(final Image image) {
		final int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
		// getRGB returns ARGB, so the mask drops alpha and the tests compare plain 24-bit colours.
		return rgb[0] & 16777215;
	}

	@Test
	public void statusTurnsToEachCharactersPortrait() throws Exception {
		final GameView view = open(0);
		assertEquals(32, view.state);
		Phone.press(-4);
		// -4 moves to another character's portrait and two -3 presses to one with a different
		// top-left pixel.
		assertEquals(16711680, pixel(view.world.portraitPack.frameImage));
		Phone.press(-3, -3);
		assertEquals(65280, pixel(view.world.portraitPack.frameImage));
	}

	@Test
	public void skillsShowUpToTheLevel() throws Exception {
		final GameView view = open(1);
		// At level 1 the skill list shows no frame (-1); after level 4 and reopening, -2 gives
		// frame 1 and then 0.
		assertEquals(-1, view.frame);
		view.world.party[0].level = 4;
		Phone.press(-7, -2, 53, -2);
		assertEquals(1, view.frame);
		Phone.press(-2);
		assertEquals(0, view.frame);
	}

	@Test
	public void usableItemsRestoreAndReviveOnlyTheFallen() throws Exception {
		final GameView view = open(2);
		final Actor hero = view.world.party[0];
		hero.hp = 10;
		// The screen opens on inventory index 3.
		assertEquals(3, view.selectedIndex);
		Phone.press(53, 53);
		// Using it raises hp 10 to 60 and spends the last of item 3.
		assertEquals(60, hero.hp);
		assertEquals(0, view.world.inventory[3]);
		Phone.press(-2, 53, 53);
		// Item 5 still counts 9 after use on the living leader; only at hp 0 does the next use
		// revive to 50.
		assertEquals(9, view.world.inventory[5]);
		hero.hp = 0;
		Phone.press(53);
		assertEquals(50, hero.hp);
		assertEquals(0, view.world.inventory[5]);
	}

	@Test
	public void equippingSwapsTheItemAndMovesTheStats() throws Exception {
		final GameView view = open(3);
		final Actor hero = view.world.party[0];
		Phone.press(53, 53);
		// Equipping puts item 1 in slot 0 with attack 19; with two of item 0 set, the next equip
		// gives attack 24, speed 7 and leaves one of item 0.
		assertEquals(1, hero.equipment[0]);
		assertEquals(19, hero.attack);
		view.world.inventory[0] = 2;
		Phone.press(53, 53);
		assertEquals(24, hero.attack);
		assertEquals(7, hero.speed);
		assertEquals(1, view.world.inventory[0]);
	}

	@Test
	public void iteratorsFilterAndWrap() throws Exception {
		Phone.start();
		final int[] inventory = {2, 0, 1, 8, 3};
		// Counts {2, 0, 1, 8, 3}: the last argument turns on wrapping, so the same search returns
		// -1 without it and 0 with it.
		assertEquals(2, Actor.nextItem(0, inventory, 0, 1, false));
		assertEquals(-1, Actor.nextItem(0, inventory, 0, 2, false));
		assertEquals(0, Actor.nextItem(0, inventory, 0, 2, true));
		assertEquals(4, Actor.previousItem(0, inventory, 0, 4, true));
		assertEquals(-1, Actor.nextSkill(-1, 0, 1, false));
		assertEquals(0, Actor.nextSkill(1, 0, 4, true));
		assertEquals(10, Actor.previousShopItem(1, 10, true));
		assertEquals(-1, Actor.nextShopItem(10, 10, false));
	}

	@Test
	public void experienceRaisesLevelsAndAFullInventoryRefuses() throws Exception {
		final World world = Phone.newGame().world;
		// From level 1, addExp(40) reports 2 levels gained, reaching level 3 with maxHp 140.
		assertEquals(2, world.party[0].addExp(40));
		assertEquals(3, world.party[0].level);
		assertEquals(140, world.party[0].maxHp);
		// addItem turns negative once no slot is left, which fills the inventory for the final
		// refusal.
		while (world.addItem(8) >= 0) {
			continue;
		}
		assertEquals(-1, world.addItem(8));
	}
}
