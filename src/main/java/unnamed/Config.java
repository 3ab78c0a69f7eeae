package unnamed;

public class Config {
	public static String menuCode;
	public static String secretCode;
	public static byte cfgByte1;
	public static byte cfgByte2;
	public static int cfgInt1;
	public static byte cfgByte3;
	public static byte cfgByte4;
	public static byte cfgByte5;
	public static byte cfgByte6;
	public static byte cfgByte7;
	public static byte cfgByte8;
	public static int cfgInt2;
	public static int cfgInt3;
	public static int cfgInt4;
	public static byte cfgByte9;
	public static byte cfgByte10;
	public static byte cfgByte11;
	public static byte cfgByte12;
	public static byte cfgByte13;
	public static byte cfgByte14;
	public static byte cfgByte15;
	public static byte cfgByte16;
	public static byte cfgByte17;
	public static byte cfgByte18;
	public static int bottomMargin;
	public static byte cfgByte19;
	public static int screenWidth;
	public static byte cfgByte20;
	public static byte cfgByte21;
	public static byte cfgByte22;
	public static byte cfgByte23;
	public static byte cfgByte24;
	public static byte cfgByte25;
	public static byte cfgByte26;
	public static int halfWidthStep;
	public static byte cfgByte27;
	public static final byte[] LEVEL_TABLE;
	public static final int cfgInt5;
	public static final int cfgInt6;
	public static byte cfgByte28;

	public Config() {
	}

	static {
		menuCode = "*1803#";
		secretCode = "*##**#";
		cfgByte1 = 20;
		cfgByte2 = 48;
		cfgInt1 = 130;
		cfgByte3 = 50;
		cfgByte4 = 71;
		cfgByte5 = 15;
		cfgByte6 = 15;
		cfgByte7 = 8;
		cfgByte8 = 3;
		cfgInt2 = 120;
		cfgInt3 = 120;
		cfgInt4 = 120;
		cfgByte9 = 10;
		cfgByte10 = 4;
		cfgByte11 = 0;
		cfgByte12 = 1;
		cfgByte13 = 1;
		cfgByte14 = 1;
		cfgByte15 = 1;
		cfgByte16 = 1;
		cfgByte17 = 2;
		cfgByte18 = 20;
		bottomMargin = GameState.screenHeight - 100;
		cfgByte19 = 15;
		screenWidth = GameState.screenWidth;
		cfgByte20 = 1;
		cfgByte21 = 6;
		cfgByte22 = 0;
		cfgByte23 = 1;
		cfgByte24 = 2;
		cfgByte25 = 3;
		cfgByte26 = 4;
		halfWidthStep = Config.cfgInt1 / 4 + 1;
		cfgByte27 = 5;
		LEVEL_TABLE = new byte[] { 8, 8, 8, 9, 9, 9, 10, 10, 10, 11, 11, 11,
				12, 12, 12, 13, 13, 13, 14, 14 };
		cfgInt5 = Config.cfgByte1 * 6 / 5;
		cfgInt6 = Config.cfgByte1 << 1;
		cfgByte28 = 10;

	}
}
