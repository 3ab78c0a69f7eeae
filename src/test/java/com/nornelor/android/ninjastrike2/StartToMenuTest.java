/*
 * Follows a fresh start through loading and logo to the sound prompt (GameScene.phase 5), then the
 * title (phase 4), then the main menu, waiting for each state in turn.
 */
package com.nornelor.android.ninjastrike2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.GameScene;
import unnamed.GameScreen2;

@RunWith(RobolectricTestRunner.class)
public class StartToMenuTest
{
	@Test
	public void loadingLogoAndSoundPromptLeadToTheTitleAndATapOpensTheMainMenu()
	{
		GameHarness game = new GameHarness();
		game.await("the sound prompt", 90000, () -> GameScene.phase == 5);
		assertEquals("Enable sound?", GameScreen2.text.getString(9));
		game.tap(5, game.screen.getHeight() - 5);
		game.await("the title", 30000, () -> GameScene.phase == 4);
		game.tap(game.screen.getWidth() / 2, game.screen.getHeight() / 2);
		// Active index 1 of the manager is taken as the main menu, whose string 12 reads Play.
		game.await("the main menu", 30000, () -> GameScreen2.instance2.manager.getActiveIndex() == 1);
		assertEquals("Play", GameScreen2.text.getString(12));
		game.finish();
	}
}
