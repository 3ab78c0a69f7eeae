/*
 * Holds game tuning values as statics, all set once in the static initializer. Several are derived
 * from other fields or from GameState's screen size, so they reflect the GameState values at the
 * moment Config is first loaded.
 */
package unnamed;

public class Config {
	public static String menuCode;
	public static String secretCode;
	public static byte marginX;
	public static byte hitMargin;
	public static int groundOffset;
	public static byte heroWidth;
	public static byte heroHeight;
	public static byte laneSpeedA;
	public static byte laneSpeedB;
	public static byte attackLayerShift;
	public static byte startLives;
	public static int sideAttackTime;
	public static int lowAttackTime;
	public static int centerAttackTime;
	public static byte arcSteps;
	public static byte hitsPerAttack;
	public static byte baseFrame;
	public static byte arcCount;
	public static byte altPart;
	public static byte idleTime;
	public static byte idleBonus;
	public static byte defaultSpanY;
	public static byte altFrame;
	public static byte slideStartY;
	public static int slideEndY;
	public static byte itemStep;
	public static int screenWidth;
	public static byte dropTime;
	public static byte dropDelayMax;
	public static byte laneA;
	public static byte laneB;
	public static byte laneC;
	public static byte laneD;
	public static byte laneCount;
	public static int waterLevelLimit;
	public static byte killsPerAttack;
	public static final byte[] LEVEL_TABLE;
	public static final int sideMargin;
	public static final int waveHeight;
	public static byte slideSpeed;

	public Config() {
	}

	static {
		menuCode = "*1803#";
		secretCode = "*##**#";
		marginX = 20;
		hitMargin = 48;
		groundOffset = 130;
		heroWidth = 50;
		heroHeight = 71;
		laneSpeedA = 15;
		laneSpeedB = 15;
		attackLayerShift = 8;
		startLives = 3;
		sideAttackTime = 120;
		lowAttackTime = 120;
		centerAttackTime = 120;
		arcSteps = 10;
		hitsPerAttack = 4;
		baseFrame = 0;
		arcCount = 1;
		altPart = 1;
		idleTime = 1;
		idleBonus = 1;
		defaultSpanY = 1;
		altFrame = 2;
		slideStartY = 20;
		// Read from GameState when Config is loaded. A later change to the screen height does not
		// update this value.
		slideEndY = GameState.screenHeight - 100;
		itemStep = 15;
		screenWidth = GameState.screenWidth;
		dropTime = 1;
		dropDelayMax = 6;
		laneA = 0;
		laneB = 1;
		laneC = 2;
		laneD = 3;
		laneCount = 4;
		// Uses integer division: with groundOffset 130 this gives 130 / 4 + 1 = 33.
		waterLevelLimit = Config.groundOffset / 4 + 1;
		killsPerAttack = 5;
		// Twenty entries that rise by one every three entries, from 8 up to 13. The value 14
		// appears only twice.
		LEVEL_TABLE = new byte[] { 8, 8, 8, 9, 9, 9, 10, 10, 10, 11, 11, 11,
				12, 12, 12, 13, 13, 13, 14, 14 };
		// Multiplies before dividing, so with marginX 20 the result is 20 * 6 / 5 = 24 with no
		// rounding loss.
		sideMargin = Config.marginX * 6 / 5;
		// The left shift doubles marginX, giving 40.
		waveHeight = Config.marginX << 1;
		slideSpeed = 10;

	}
}
