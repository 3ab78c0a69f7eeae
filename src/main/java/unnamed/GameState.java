/*
 * Holds the game's shared session data, mostly in static fields that screens read and write, plus
 * per-instance links to the canvas, the score entry screen and the leaderboard client. init resets
 * the run flags and loads the string table, the images and a viewport sized from screenWidth and
 * screenHeight, so those two must be set before it runs. drawItems and drawFrame paint the
 * soft-key labels and a framed box.
 */
package unnamed;

public class GameState {
   public static BitmapImage scrollArrows;
   public static int textMargin = 10;
   public static byte storyLevel = 0;
   public static byte activeScene;
   public static byte playState;
   public static boolean paused = false;
   public static boolean dirty;
   public static byte lineHeight;
   public static boolean running = false;
   public static byte playedMode;
   public static int screenWidth;
   public static int screenHeight;
   public static TileRenderer viewport;
   public static int score;
   public static byte gameMode;
   public static boolean[] stageCleared;
   public static int tickCount;
   public static int leftSoftKey;
   public static int rightSoftKey;
   public static byte keyState;
   public static int savedScore;
   public static int soundLabel;
   public static int focusIndex;
   public static int cursorY;
   public int selectedCount;
   public LeaderboardClient leaderboard;
   public GameScreen2 canvas;
   public EntryScreen highScores;
   public static int totalScore;
   public int levelStartScore;
   public static FrameTimer frameTimer;
   public static int cursorX;
   public static boolean softKeysSwapped;
   public static int menuSelection;
   public static byte fontHeight;
   public static int shownMenuScreen;
   public static byte arcadeStage = 0;
   public static byte savedLevel;
   public static int stepSize = 1;
   public static int delayTicks;
   public static int killPoints;
   public static byte cheatLevel = 1;

   /**
    * Takes the canvas from GameScreen2.instance2. The 20-entry stageCleared array is created only
    * once and is shared by all instances.
    */
   public GameState() {
      this.canvas = GameScreen2.instance2;
      if(stageCleared == null) {
         stageCleared = new boolean[20];
      }

   }

   /**
    * The score entry screen and the scroll arrow image are created only on the first call. The
    * frame timer, leaderboard client and viewport are replaced on every call. The resource cache
    * is cleared last, after all loads.
    */
   public void init() {
      running = false;
      paused = false;
      softKeysSwapped = false;
      frameTimer = new FrameTimer();
      GameScreen2.text = ResourceLoader.loadStrings(1025);
      this.canvas.loadStringTable(1025);
      if(this.highScores == null) {
         this.highScores = new EntryScreen(this.canvas, this);
      }

      this.leaderboard = new LeaderboardClient(this);
      if(scrollArrows == null) {
         scrollArrows = ResourceLoader.getImage(36864);
      }

      viewport = new TileRenderer(screenWidth, screenHeight);
      ResourceLoader.clearCache();
   }

   /**
    * Label ids are swapped when softKeysSwapped is set, so primary then appears on the right. An
    * id of -1, or one with no string, draws nothing. Anchors 36 and 40 share bit 32 and differ
    * only in 4 and 8: the left label starts at x = 2 and the right label ends at screenWidth - 2,
    * both on the bottom row. The ids used for each side are recorded in leftSoftKey and
    * rightSoftKey.
    */
   public void drawItems(int primary, int secondary, Graphics g, boolean flag) {
      int left;
      int right;
      if(softKeysSwapped) {
         left = secondary;
         right = primary;
      } else {
         left = primary;
         right = secondary;
      }

      int baseline = screenHeight - 1;
      GameScreen2.font.setGlyphs(GameScreen2.imagesC);
      String label;
      if(left != -1 && GameScreen2.text.getString(left) != null) {
         label = GameScreen2.text.getString(left);
         GameScreen2.font.measureString(label);
         GameScreen2.font.drawString(g, label, 2, baseline, 36);
      }

      if(right != -1 && GameScreen2.text.getString(right) != null) {
         label = GameScreen2.text.getString(right);
         GameScreen2.font.measureString(label);
         GameScreen2.font.drawString(g, label, screenWidth - 2, baseline, 40);
      }

      leftSoftKey = left;
      rightSoftKey = right;
   }

   /**
    * Fills the box black, then draws two nested one-pixel outlines inset by 2 and 3 pixels in one
    * colour, which forms a 2-pixel border.
    */
   public void drawFrame(Graphics g, int x, int y, int width, int height, int style) {
      g.setColor(0);
      g.fillRect(x, y, width, height);
      g.setColor(16369931);
      g.drawRect(x + 2, y + 2, width - 2 * 2, height - 2 * 2);
      g.setColor(16369931);
      g.drawRect(x + 2 + 1, y + 2 + 1, width - 2 * 2 - 2, height - 2 * 2 - 2);
   }
}
