import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the game's canvas, shows it and runs its loop.
 */
public final class GameMIDlet extends MIDlet {
	private GameCanvas canvas;

	protected void startApp() {
		if (this.canvas == null) {
			this.canvas = new GameCanvas(this);
			new Thread(this.canvas).start();
		}
		Display.getDisplay(this).setCurrent(this.canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(final boolean unconditional) {
		this.canvas.running = false;
	}
}
