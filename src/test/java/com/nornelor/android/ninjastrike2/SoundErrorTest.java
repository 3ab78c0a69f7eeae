/*
 * Answers yes at the sound prompt and waits for the title and a started music player from the
 * rp7part files. It then fires that player's error listener. A tap afterwards must bring back the
 * main menu, where a different player starts rp7part music again, before the harness is finished.
 */
package com.nornelor.android.ninjastrike2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.GameScene;
import unnamed.GameScreen2;
import unnamed.GameState;
import unnamed.PlaybackState;

@RunWith(RobolectricTestRunner.class)
public class SoundErrorTest
{
	@Test
	public void yesAtThePromptPlaysAndAfterAMediaErrorTheMenuPlaysAgainAndTheGameCloses()
	{
		// long enough to be still playing when the error comes
		SoundWatch sounds = new SoundWatch(Integer.MAX_VALUE);
		GameHarness game = new GameHarness();
		MenuDriver.awaitPrompt(game);
		MenuDriver.tapLeftSoftKey(game);
		game.await("the title", 5000, () -> GameScene.phase == 4);
		assertEquals(10, GameState.soundLabel);
		assertTrue(GameScreen2.soundOn);
		ShadowMediaPlayer failing = sounds.awaitPlayed(game);
		assertTrue(sounds.source(game, failing).startsWith("rp7part"));
		game.await("the program's player to start", 5000, () -> SoundWatch.programState(failing) == PlaybackState.Started);

		// The program's own state for the failing player must read Error right after the listener
		// call, with no frame waited.
		failing.invokeErrorListener(100, 0);
		assertEquals(PlaybackState.Error, SoundWatch.programState(failing));

		// A tap at the centre of the screen leaves the title for the main menu once the error has
		// happened.
		game.tap(game.screen.getWidth() / 2, game.screen.getHeight() / 2);
		MenuDriver.awaitScreen(game, 0, -1, -1);
		ShadowMediaPlayer music = sounds.awaitPlayed(game, failing);
		assertNotSame(failing, music);
		assertTrue(sounds.source(game, music).startsWith("rp7part"));
		game.finish();
	}
}
