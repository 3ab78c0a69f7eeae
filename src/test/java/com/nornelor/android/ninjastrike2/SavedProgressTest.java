/*
 * Saves a board entry and a story level with its score in one harness, then checks that a new
 * harness reads them back. The first story is ended by forcing the game-complete screen with 1234
 * points and naming the entry G. The second is ended by setting kill points and a level score just
 * past its target through reflection. The new activity must then show G with 1234 on the story
 * board, and offer to continue level 1 with 500 points.
 */
package com.nornelor.android.ninjastrike2;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.Config;
import unnamed.DataRecord;
import unnamed.GameScreen2;
import unnamed.GameState;

@RunWith(RobolectricTestRunner.class)
public class SavedProgressTest
{
	@Test
	public void boardAndSavedLevelWithItsScoreAreReadBackByANewActivity() throws Exception
	{
		GameHarness game = new GameHarness();
		int w = game.screen.getWidth(), h = game.screen.getHeight();
		game.toMainMenu();
		Progress.playStory(game, true);
		Progress.completeGameWith(game, 1234);
		// Key '4' on the name-entry pad gives the letter G, as the wait below confirms.
		Progress.type(game, "4");
		game.await("G", 5000, () -> "G".equals(Progress.name()));
		// The bottom-left corner is the left soft key, which confirms the name. The bottom-right
		// corner then leaves the board.
		game.tap(5, h - 5);
		game.await("the board", 5000, () -> GameState.shownMenuScreen == 5);
		game.tap(w - 5, h - 5);
		game.await("the main menu", 5000, () -> GameState.shownMenuScreen == 0);

		// The intro slides still show here, because finishing the game in the first run saved no
		// level.
		Progress.playStory(game, true);
		// stands for playing level 1 through with ten kills (minutes of play): the level's score is set past its target
		GameState.killPoints = 500;
		// One point past LEVEL_TABLE[0] x 1000, so the next frame ends the level.
		levelScore(Config.LEVEL_TABLE[0] * 1000 + 1);
		game.await("the level's end", 10000, () -> GameState.playState == 22);
		game.finish();

		game = new GameHarness();
		game.toMainMenu();
		DataRecord[] story = Progress.table(0);
		assertEquals("G", story[0].name);
		assertEquals(1234, story[0].score);
		Progress.playStory(game, false);
		game.await("the continue prompt", 5000, () -> GameState.playState == 12 && GameState.leftSoftKey == 2);
		assertEquals("Continue your saved game?", GameScreen2.text.getString(63));
		game.tap(5, h - 5);
		game.await("play", 5000, () -> GameState.playState == 4);
		assertEquals(1, GameState.storyLevel);
		// The 500 kill points come back as the total score, because the level's end adds them and
		// saves them with the level.
		assertEquals(500, GameState.totalScore);
		game.finish();
	}

	/** Sets the score of the level in play (GameScreen.board.score). */
	private static void levelScore(int score) throws Exception
	{
		// Slot 2 of the manager holds the game scene, the active index that playStory waits for.
		Object scene = field(GameScreen2.instance2.manager, "slots");
		Object board = field(((Object[]) scene)[2], "board");
		Field f = board.getClass().getDeclaredField("score");
		f.setAccessible(true);
		f.setInt(board, score);
	}

	/**
	 * getDeclaredField looks only at the object's own class, not at its superclasses.
	 */
	private static Object field(Object o, String name) throws Exception
	{
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
