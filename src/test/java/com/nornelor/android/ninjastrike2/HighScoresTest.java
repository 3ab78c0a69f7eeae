/*
 * Opens the high score board from the main menu in a new run and checks that it has no entries.
 * Its right and left arrow buttons then move GameState.gameMode from story (0) to arcade (1) and
 * back, and the right soft key returns to the menu.
 */
package com.nornelor.android.ninjastrike2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.GameScreen2;
import unnamed.GameState;

@RunWith(RobolectricTestRunner.class)
public class HighScoresTest
{
	@Test
	public void theLocalBoardStartsEmptyAndTheArrowsSwitchStoryAndArcade()
	{
		GameHarness game = new GameHarness();
		MenuDriver.toMenu(game, true);
		MenuDriver.tapRow(game, MenuDriver.HIGH_SCORES);
		MenuDriver.awaitScreen(game, 5, -1, 1);
		// no entry in either table: the board shows 43
		assertFalse(GameScreen2.instance2.game.highScores.hasEntries());
		assertEquals("No scores yet", GameScreen2.text.getString(43));
		assertEquals(0, GameState.gameMode);
		assertEquals("Story", GameScreen2.instance2.getString(20));

		// The table shown follows gameMode, so the test waits on that static rather than on a
		// redraw.
		MenuDriver.tapButton(game, GameScreen2.btnRightArrow);
		game.await("the arcade table", 5000, () -> GameState.gameMode == 1);
		assertEquals("Arcade", GameScreen2.instance2.getString(21));
		MenuDriver.tapButton(game, GameScreen2.btnLeftArrow);
		game.await("the story table", 5000, () -> GameState.gameMode == 0);
		MenuDriver.tapRightSoftKey(game);
		MenuDriver.awaitScreen(game, 0, -1, -1);
		game.finish();
	}
}
