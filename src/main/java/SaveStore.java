import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The saved game, in the record store "save".
 */
public final class SaveStore {
	/**
	 * A key reads as 0xSRRROOOO: S bytes of record RRR from offset OOOO, big-endian. Returns 0 when
	 * nothing is stored there.
	 */
	public int readRecord(final int key) {
		final int size = key >>> 28;
		final int offset = key & 65535;
		final byte[] data = this.read(key >> 16 & 4095);
		int value = 0;
		if (data != null && data.length >= offset + size) {
			for (int i = 0; i < size; ++i) {
				value = value << 8 | data[offset + i] & 255;
			}
		}
		return value;
	}

	public byte[] read(final int id) {
		try {
			final RecordStore store = RecordStore.openRecordStore("save", true);
			try {
				return (store.getNumRecords() < id) ? null : store.getRecord(id);
			} finally {
				store.closeRecordStore();
			}
		} catch (final RecordStoreException e) {
			return null;
		}
	}

	public void write(final int id, final byte[] data) {
		try {
			final RecordStore store = RecordStore.openRecordStore("save", true);
			try {
				if (store.getNumRecords() < id) {
					store.addRecord(data, 0, data.length);
				} else {
					store.setRecord(id, data, 0, data.length);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (final RecordStoreException e) {
			throw new RuntimeException(e.toString());
		}
	}
}
