import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the real MIDlet in MicroEmulator's headless mode and presses its keys as a player. */
final class Phone {
	static GameView view;

	/** Starts the MIDlet anew and waits for its title screen; extra arguments go to the host. */
	static GameView start(final String... extra) throws InterruptedException {
		final GameView old = view;
		final String[] args = new String[extra.length + 3];
		System.arraycopy(extra, 0, args, 0, extra.length);
		args[extra.length] = "--appclassloader";
		args[extra.length + 1] = "system";
		args[extra.length + 2] = "GameMIDlet";
		Headless.main(args);
		while (!(display().getCurrent() instanceof GameCanvas)
				|| ((GameCanvas) display().getCurrent()).view == old) {
			Thread.sleep(20);
		}
		view = ((GameCanvas) display().getCurrent()).view;
		while (view.state != 0) {
			Thread.sleep(20);
		}
		return view;
	}

	/** Starts anew, leaves the title and chooses 新的传说. */
	static GameView newGame() throws InterruptedException {
		start();
		press(53, 53);
		return view;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Presses and releases each key, then waits until a paint has taken it. */
	static void press(final int... keys) throws InterruptedException {
		for (final int key : keys) {
			hold(key, 0);
		}
	}

	/** Holds the key down for the given time. */
	static void hold(final int key, final int millis) throws InterruptedException {
		final GameCanvas canvas = view.host;
		display().keyPressed(key);
		while ((canvas.heldKeys & 1 << (key & 31)) == 0) {
			Thread.sleep(5);
		}
		Thread.sleep(millis);
		display().keyReleased(key);
		while (view.keyCode != 268435455 || view.nextState >= 0) {
			Thread.sleep(5);
		}
		// a new screen's first paint takes no key
		Thread.sleep(200);
	}

	/** Waits until the walk under way has ended on a tile. */
	static void stand() throws InterruptedException {
		while (view.world.x % 16 != 0 || view.world.y % 16 != 0 || view.nextState >= 0) {
			Thread.sleep(5);
		}
		Thread.sleep(150);
	}
}
