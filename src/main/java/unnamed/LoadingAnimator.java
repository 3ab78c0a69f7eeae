/*
 * Paints a loading message with a cycling row of dots each frame while a worker thread runs the
 * leaderboard request chosen by the static requestCode. drawLoading sets finished and can move
 * playState from 20 to 17 once score reaches 200 or the leaderboard status message holds "YES",
 * "NO" or "Connection Error.". Exceptions in drawing and in the worker are swallowed.
 */
package unnamed;

public class LoadingAnimator extends Scene implements Runnable {

	public static int requestCode;
	GameState state;

	/* default access */ int dotTick;

	public boolean finished;
	public Thread worker;

	GameScreen2 canvas;
	String dots;

	public LoadingAnimator(GameState state) {
		dots     = ".";
		canvas   = GameScreen2.instance2;

		this.state = state;
	}

	public void startWorker() {
		try {
			worker = new Thread(this);
			worker.start();
			finished = false;
		} catch (Exception e) {
		}
	}

	public void drawLoading(Graphics g) {
		try {
			// The dots grow from one to five over five frames, then return to one.
			if (dotTick > 4) {
				dotTick = 0;
				dots = ".";
			}
			GameScreen2.font.setGlyphs(GameScreen2.imagesC);
			GameScreen2.font.drawString(g, canvas.getString(82), GameState.screenWidth >> 1, (GameState.screenHeight >> 1) - 10, 17);
			GameScreen2.font.drawString(g, "" + dots, (GameState.screenWidth >> 1) + (GameScreen2.font.measureString(canvas.getString(82)) >> 1), (GameState.screenHeight >> 1) - 10, 20);
			dotTick++;
			dots += ".";

			// run clears the status message before the network calls, so a final value can only
			// come from the requests it starts.
			if (GameState.score == 200 || LeaderboardClient.statusMessage.equals("YES") || LeaderboardClient.statusMessage.equals("NO") || LeaderboardClient.statusMessage.equals("Connection Error.")) {
				dotTick = 0;
				finished = true;
				if (GameState.playState == 20)
					GameState.playState = 17;
			}
			state.drawItems(-1, 1, g, false);
		} catch (Exception e) {
		}
	}

	@Override
	public void run() {
		try {
			switch (requestCode) {
			case 6:
				GameState.score = 0;
				GameState.dirty = false;
				LeaderboardClient.statusMessage = "";
				// Request 6 only fetches the midn and the scoreboard.
				state.leaderboard.fetchMidn();
				state.leaderboard.fetchScoreBoard();
				break;
			case 20:
				GameState.score = 0;
				GameState.dirty = false;
				state.leaderboard.fetchMidn();
				LeaderboardClient.statusMessage = "";
				// A score is submitted only when a non-empty midn was fetched; the scoreboard is
				// fetched either way.
				if (LeaderboardClient.midn != null && LeaderboardClient.midn.length()>0) {
					state.leaderboard.submitScore(state.highScores.name, "" + state.highScores.score);
				}
				state.leaderboard.fetchScoreBoard();
				break;
			default:
			}
		} catch (Exception e) {
		}
	}
}
