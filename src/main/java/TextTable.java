/*
 * Decodes the bytes as UTF-8 and splits the text at each '\n' into lines, kept in order, with
 * count their number.
 */
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * UTF-8 text, one entry a line.
 */
public final class TextTable {
	public int count;
	private final String[] lines;

	public TextTable(final byte[] data) {
		final String text;
		try {
			text = new String(data, "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			throw new RuntimeException(e.toString());
		}
		final Vector found = new Vector();
		int start = 0;
		for (int end; (end = text.indexOf('\n', start)) >= 0; start = end + 1) {
			found.addElement(text.substring(start, end));
		}
		// A last line without a newline is kept, while a trailing newline adds no empty entry; a
		// '\r' before a newline stays in its line.
		if (start < text.length()) {
			found.addElement(text.substring(start));
		}
		this.count = found.size();
		this.lines = new String[this.count];
		found.copyInto(this.lines);
	}

	public String get(final int i) {
		return this.lines[i];
	}
}
