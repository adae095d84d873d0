import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One sound clip (WAV) from a pack. A player plays a clip once, so each play() makes a new one.
 */
public final class Sound {
	public static int volume = 255;
	private static final Vector sounds = new Vector();
	private final byte[] clip;
	private Player player;

	public Sound(final ResourcePack pack) {
		this.clip = pack.nextData();
		Sound.sounds.addElement(this);
	}

	public void play() {
		if (Sound.volume == 0) {
			return;
		}
		try {
			this.player = Manager.createPlayer(new ByteArrayInputStream(this.clip), "audio/x-wav");
			this.player.start();
		} catch (final Exception e) {
			// 没有声音设备时不播放，游戏照常进行
			this.player = null;
		}
	}

	public static void stopAll() {
		for (int i = 0; i < Sound.sounds.size(); ++i) {
			final Player player = ((Sound) Sound.sounds.elementAt(i)).player;
			try {
				if (player != null) {
					player.stop();
				}
			} catch (final Exception e) {
				// 已经停止
			}
		}
	}
}
