/*
 * Parses an index chunk that lists resources by position. The constructor decodes a version, a
 * count and one record per resource into a flat int array with four ints each, and the getters
 * read type, part and offset back by index. getExtension maps a type code to a file extension
 * through a lazily built static table, with "rp" for unknown codes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ResourceIndex extends RpChunk {

	private final int count;
	private final int[] entries;
	private final int formatVersion;

	private static IntHashMap extensions;

	/**
	 * Each record is 12 bytes: a signed type byte, one ignored byte, an unsigned 16-bit part, then
	 * offset and size ints; input that ends early raises an IOException from DataInputStream.
	 */
	public ResourceIndex(DataInputStream in) throws IOException {
		super(TYPE_VFSO, in);

		DataInputStream body = new DataInputStream(new ByteArrayInputStream(toByteArray()));

		this.formatVersion = body.readInt();
		this.count = body.readInt();
		this.entries = new int[(count << 2)];
		int pos = 0;

		for (int i = 0; i < count; i++) {
			int type = body.readByte();
			body.readByte();
			int part = body.readChar();
			int offset = body.readInt();
			int size = body.readInt();

			entries[pos + 0] = type;
			entries[pos + 1] = part;
			entries[pos + 2] = offset;
			entries[pos + 3] = size;
			pos += 4;
		}
	}

	/**
	 * Keeps only the low 10 bits of the index and multiplies by 4, so index 1025 reads the same
	 * record as index 1, at array position 4.
	 */
	private int entryOffset(int index) {
		return ((index & 1023) << 2);
	}

	private static IntHashMap getExtensionTable() {
		if (extensions == null) {
			extensions = new IntHashMap(128);
			extensions.put(0, "mid");
			extensions.put(1, "wav");
			extensions.put(2, "mp3");
			extensions.put(3, "amr");
			extensions.put(4, "aac");
			extensions.put(5, "au");
			extensions.put(6, "qcp");
			extensions.put(7, "ott");
			extensions.put(8, "jts");
			extensions.put(9, "imy");
			extensions.put(10, "mmf");
			extensions.put(11, "cmx");
			extensions.put(12, "adp");
			extensions.put(14, "3gp");
			extensions.put(15, "3g2");
			extensions.put(16, "263");
			extensions.put(17, "264");
			extensions.put(18, "mpg");
			extensions.put(19, "mp4");
			extensions.put(20, "rv");
			extensions.put(21, "wmv");
			extensions.put(22, "mov");
			extensions.put(23, "wbxml");
			extensions.put(24, "gif");
			extensions.put(25, "caf");
			extensions.put(26, "ogg");
			extensions.put(27, "wma");
			extensions.put(28, "m4a");
			extensions.put(-1, "rp");
			extensions.put(-3, "png");
			extensions.put(-4, "jpg");
			extensions.put(-6, "utf");
			extensions.put(-7, "txt");
			extensions.put(-12, "rp");
		}
		return extensions;
	}

	public int getOffset(int index) {
		int offset = entryOffset(index);
		return entries[(offset + 2)];
	}

	public int getPart(int index) {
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
