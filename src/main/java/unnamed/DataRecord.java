package unnamed;

public class DataRecord {
	public String text;
	public int count;
	public static byte mode;
	public byte flags;

	public DataRecord() {
		text = "";
		count = 0;
		mode = 0;
		flags = 0;
	}

	public void clear() {
		text = null;
		count = 0;
		mode = 0;
		flags = 0;
	}
}
