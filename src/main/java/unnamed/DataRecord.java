/*
 * Holds one name and score entry; constructing or clearing any record zeroes the shared static
 * newestId.
 */
package unnamed;

public class DataRecord {
	public String name;
	public int score;
	public static byte newestId;
	public byte id;

	public DataRecord() {
		name = "";
		score = 0;
		newestId = 0;
		id = 0;
	}

	public void clear() {
		name = null;
		score = 0;
		newestId = 0;
		id = 0;
	}
}
