import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * A pack is a resource folder named by its letter, one file an entry, named by its number: frame
 * n is file n, and nextImage/nextData read the files 0, 1, 2... in turn. Each file is opened and
 * closed as it is read, so this format needs neither of the constructor's two ints, and close()
 * finds nothing left open. A frame is decoded once and kept, as screens load theirs every paint.
 */
public final class ResourcePack {
	public Image frameImage;
	private final String folder;
	private int next;
	private final Hashtable frames = new Hashtable();

	public ResourcePack(final char kind, final int first, final int count) {
		this.folder = "/" + kind + "/";
	}

	public byte[] nextData() {
		return this.read(this.next++);
	}

	public Image nextImage() {
		return ResourcePack.image(this.nextData());
	}

	public void loadFrame(final int n) {
		final Integer key = new Integer(n);
		this.frameImage = (Image) this.frames.get(key);
		if (this.frameImage == null) {
			this.frameImage = ResourcePack.image(this.read(n));
			this.frames.put(key, this.frameImage);
		}
	}

	public void close() {
	}

	private static Image image(final byte[] data) {
		return Image.createImage(data, 0, data.length);
	}

	private byte[] read(final int entry) {
		try {
			final InputStream in = this.getClass().getResourceAsStream(this.folder + entry);
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toByteArray();
		} catch (final IOException e) {
			throw new RuntimeException(e.toString());
		}
	}
}
