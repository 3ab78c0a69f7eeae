/*
 * Checks that the game starts with empty high-score tables and no level to continue, both when no
 * save file exists and when the file holds only three bytes. Each case builds a fresh harness and
 * reaches the main menu. Play must then lead to the intro slides.
 */
package com.nornelor.android.ninjastrike2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.GameScreen2;
import unnamed.GameState;

@RunWith(RobolectricTestRunner.class)
public class SaveFileErrorsTest
{
	@Test
	public void withoutASaveFileOrWithOneCutShortTheGameStartsWithEmptyBoardsAndNoLevelToContinue() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		assertFalse(new File(app.getFilesDir(), "JgDataPersistence1").exists());
		GameHarness game = new GameHarness();
		game.toMainMenu();
		assertStartsAfresh(game);
		game.finish();

		// what a process that ended between the file's truncation and its write leaves behind
		try (FileOutputStream out = app.openFileOutput("JgDataPersistence1", Context.MODE_PRIVATE))
		{
			out.write(new byte[] { 3, 0, 0 });
		}
		game = new GameHarness();
		game.toMainMenu();
		assertStartsAfresh(game);
		game.finish();
	}

	private static void assertStartsAfresh(GameHarness game) throws Exception
	{
		assertNull(Progress.table(0)[0]);
		assertNull(Progress.table(1)[0]);
		assertFalse(GameScreen2.instance2.game.highScores.hasEntries());
		game.tapRow(0);
		// Play shows the intro slides (screen 11) instead of the mode select only when no level is
		// saved.
		game.await("the intro slides (no saved level to continue)", 5000, () -> GameState.shownMenuScreen == 11);
	}
}
