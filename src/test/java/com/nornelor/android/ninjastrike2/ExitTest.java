/*
 * Drives the exit prompt both ways. The back key opens it from the main menu, and the right soft
 * key dismisses it with the activity still running. Then the menu's exit row reopens it, and the
 * left soft key finishes the activity.
 */
package com.nornelor.android.ninjastrike2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.GameScreen2;

@RunWith(RobolectricTestRunner.class)
public class ExitTest
{
	@Test
	public void backAndTheExitItemAskFirstNoReturnsAndYesEndsTheActivity()
	{
		GameHarness game = new GameHarness();
		MenuDriver.toMenu(game, true);
		game.key(KeyEvent.KEYCODE_BACK);
		// Screen 4 with soft keys 2 and 3 is the exit prompt.
		MenuDriver.awaitScreen(game, 4, 2, 3);
		assertEquals("Are you sure you want to exit?", MenuDriver.shownText(GameScreen2.messageText));
		MenuDriver.tapRightSoftKey(game);
		MenuDriver.awaitScreen(game, 0, -1, -1);
		assertFalse(game.controller.get().isFinishing());

		MenuDriver.tapRow(game, MenuDriver.EXIT);
		MenuDriver.awaitScreen(game, 4, 2, 3);
		MenuDriver.tapLeftSoftKey(game);
		game.await("the activity to finish", 5000, () -> game.controller.get().isFinishing());
		game.finish();
	}
}
