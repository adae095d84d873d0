/*
 * Runs the game loop, taking one pass every 60 ms plus paint time. Each pass applies GameView's
 * pending state, repaints and waits for the paint to finish. GameView draws into a 176 x 208
 * off-screen image, which is then copied to the screen. The last key pressed reaches GameView
 * through keyCode, which is cleared after each paint, while heldKeys tracks the keys down between
 * press and release. drawHelp pages a text table 13 lines at a time.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The full-screen canvas: runs the game loop and takes the keys. GameView paints into an
 * off-screen buffer, whose Graphics outlives a paint, so World can draw on it for the screens that
 * GameView hands no Graphics.
 */
public final class GameCanvas extends Canvas implements Runnable {
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public TextTable textTable;
	public int textCount;
	public int pageCount;
	public int page;
	/**
	 * Bit (keyCode & 31) is set while that key is down; codes sharing their low five bits share a
	 * bit.
	 */
	public int heldKeys;
	public final GameView view;
	public final Graphics graphics;
	boolean running = true;
	private final Image buffer;
	private final MIDlet midlet;

	public GameCanvas(final MIDlet midlet) {
		this.midlet = midlet;
		this.setFullScreenMode(true);
		this.buffer = Image.createImage(176, 208);
		this.graphics = this.buffer.getGraphics();
		this.view = new GameView(this);
		// 268435455 means no key is pending
		this.view.keyCode = 268435455;
		this.view.load();
		this.view.nextState = 0;
	}

	public void run() {
		while (this.running) {
			this.view.applyPendingState();
			this.repaint();
			// serviceRepaints blocks until paint has run, so the key reset in paint happens before
			// the sleep.
			this.serviceRepaints();
			try {
				Thread.sleep(60);
			} catch (final InterruptedException e) {
				return;
			}
		}
	}

	protected void paint(final Graphics g) {
		this.view.paint(this.graphics);
		this.view.keyCode = 268435455;
		// Anchor 20 is TOP|LEFT.
		g.drawImage(this.buffer, 0, 0, 20);
	}

	protected void keyPressed(final int keyCode) {
		this.view.keyCode = keyCode;
		this.heldKeys |= 1 << (keyCode & 31);
	}

	protected void keyReleased(final int keyCode) {
		this.heldKeys &= ~(1 << (keyCode & 31));
	}

	public void drawHelp(final Graphics g) {
		switch (this.view.keyCode) {
		case -3 :
		case Canvas.KEY_NUM4 : {
			this.page = GameView.wrapDecrement(this.page, this.pageCount, false);
			break;
		}
		case -4 :
		case Canvas.KEY_NUM6 : {
			this.page = GameView.wrapIncrement(this.page, this.pageCount, false);
			break;
		}
		case -7 : {
			this.view.nextState = 1;
			break;
		}
		}
		this.view.fillScreen(g, 16764006);
		g.setColor(0);
		// 每页13行
		for (int i = 0; i < 13 && this.page * 13 + i < this.textCount; ++i) {
			g.drawString(this.textTable.get(this.page * 13 + i), 2, i * 14, 20);
		}
		GameCanvas.drawLeftSoftKey(g, (this.page + 1) + "/" + this.pageCount, 0);
		GameCanvas.drawRightSoftKey(g, "返回", 0);
	}

	public static void drawLeftSoftKey(final Graphics g, final String label, final int color) {
		g.setColor(color);
		// Anchor 36 is BOTTOM|LEFT.
		g.drawString(label, 0, 208, 36);
	}

	public static void drawRightSoftKey(final Graphics g, final String label, final int color) {
		g.setColor(color);
		// Anchor 40 is BOTTOM|RIGHT.
		g.drawString(label, 176, 208, 40);
	}

	public void exit() {
		this.running = false;
		this.midlet.notifyDestroyed();
	}
}
