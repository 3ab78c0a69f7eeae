package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ResourceIndex extends RpChunk {

	private final int count;
	private final int[] entries;
	private final int version2;

	private static IntHashMap cache;

	public ResourceIndex(DataInputStream in) throws IOException {
		super(TYPE_VFSO, in);

		DataInputStream in2 = new DataInputStream(new ByteArrayInputStream(toByteArray()));

		this.version2 = in2.readInt();
		this.count = in2.readInt();
		this.entries = new int[(count << 2)];
		int pos = 0;

		for (int i = 0; i < count; i++) {
			int type = in2.readByte();
			in2.readByte();
			int flags = in2.readChar();
			int offset = in2.readInt();
			int size = in2.readInt();

			entries[pos + 0] = type;
			entries[pos + 1] = flags;
			entries[pos + 2] = offset;
			entries[pos + 3] = size;
			pos += 4;
		}
	}

	private int entryOffset(int index) {
		return ((index & 1023) << 2);
	}

	private static IntHashMap getExtensionTable() {
		if (cache == null) {
			cache = new IntHashMap(128);
			cache.put(0, "mid");
			cache.put(1, "wav");
			cache.put(2, "mp3");
			cache.put(3, "amr");
			cache.put(4, "aac");
			cache.put(5, "au");
			cache.put(6, "qcp");
			cache.put(7, "ott");
			cache.put(8, "jts");
			cache.put(9, "imy");
			cache.put(10, "mmf");
			cache.put(11, "cmx");
			cache.put(12, "adp");
			cache.put(14, "3gp");
			cache.put(15, "3g2");
			cache.put(16, "263");
			cache.put(17, "264");
			cache.put(18, "mpg");
			cache.put(19, "mp4");
			cache.put(20, "rv");
			cache.put(21, "wmv");
			cache.put(22, "mov");
			cache.put(23, "wbxml");
			cache.put(24, "gif");
			cache.put(25, "caf");
			cache.put(26, "ogg");
			cache.put(27, "wma");
			cache.put(28, "m4a");
			cache.put(-1, "rp");
			cache.put(-3, "png");
			cache.put(-4, "jpg");
			cache.put(-6, "utf");
			cache.put(-7, "txt");
			cache.put(-12, "rp");
		}
		return cache;
	}

	public int getOffset(int index) {
		int offset = entryOffset(index);
		return entries[(offset + 2)];
	}

	public int getFlags(int index) {
		int offset = entryOffset(index);
		return entries[(offset + 1)];
	}

	public int getType(int index) {
		int offset = entryOffset(index);
		return entries[(offset + 0)];
	}

	public String getExtension(int index) {
		int type = getType(index);
		String ext = (String) getExtensionTable().get(type);
		return ext == null ? "rp" : ext;
	}
}
