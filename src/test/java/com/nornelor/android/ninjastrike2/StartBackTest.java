/*
 * Presses BACK while the start-up sound prompt is showing, and checks that the activity finishes
 * with GameScene.phase at 0 and GameScreen2.running false.
 */
package com.nornelor.android.ninjastrike2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.GameScene;
import unnamed.GameScreen2;

@RunWith(RobolectricTestRunner.class)
public class StartBackTest
{
	@Test
	public void backOnTheSoundPromptEndsTheActivity()
	{
		GameHarness game = new GameHarness();
		MenuDriver.awaitPrompt(game);
		game.key(KeyEvent.KEYCODE_BACK);
		game.await("the activity to finish", 5000, () -> game.controller.get().isFinishing());
		assertEquals(0, GameScene.phase);
		assertFalse(GameScreen2.running);
		game.finish();
	}
}
