/*
 * Checks the title and main menu screens through key presses. A key leaves the title, the old-game
 * entry stays put without a save, help turns pages, the sound entry toggles Sound.volume between 0
 * and 255, and the exit entry stops the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.DisplayAccess;

public class MenuTest {
	@Test
	public void anyKeyLeavesTheTitle() throws Exception {
		final GameView view = Phone.start();
		// Without input the title must still be at state 0 after 300 ms.
		Thread.sleep(300);
		assertEquals(0, view.state);
		Phone.press(50);
		assertEquals(1, view.state);
	}

	@Test
	public void withoutASaveTheOldGameIsDisabledAndNewGameIsChosen() throws Exception {
		final GameView view = Phone.start();
		// Choosing the old-game entry with no save keeps state 1; moving down to the next entry
		// starts the map at state 16.
		Phone.press(53, -1, 53);
		assertEquals(1, view.state);
		Phone.press(-2, 53);
		assertEquals(16, view.state);
	}

	@Test
	public void helpTurnsPagesOf13LinesAndGoesBack() throws Exception {
		final GameView view = Phone.start();
		Phone.press(53, -2, 53);
		assertEquals(4, view.state);
		assertEquals(3, view.host.pageCount);
		// Three -4 presses reach page 2 of pageCount 3, and one -3 returns to 1.
		Phone.press(-4, -4, -4);
		assertEquals(2, view.host.page);
		Phone.press(-3);
		assertEquals(1, view.host.page);
		Phone.press(-7);
		assertEquals(1, view.state);
	}

	@Test
	public void soundTogglesOffAndOn() throws Exception {
		Phone.start();
		Phone.press(53, -2, -2, 53);
		assertEquals(0, Sound.volume);
		Phone.press(53);
		assertEquals(255, Sound.volume);
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		final GameView view = Phone.start();
		Phone.press(53, -1, -1);
		// Sent directly instead of through Phone.press, which would wait for a release and a
		// repaint that do not come once the MIDlet ends.
		Phone.display().keyPressed(53);
		// the host drops the display once the MIDlet is destroyed
		DisplayAccess display;
		while ((display = Phone.display()) != null && display.getCurrent() == view.host) {
			Thread.sleep(20);
		}
		assertFalse(view.host.running);
	}
}
