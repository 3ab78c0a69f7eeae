/*
 * Drives the game through the start-up sound prompt answered no, then taps the Sound menu row four
 * times, checking the label string, GameScreen2.soundOn and the MediaPlayers that SoundWatch
 * records. Turning sound on must start a player on an rp7part resource, which plays to its end and
 * reports PlaybackCompleted to the program's own player. Turning it off and on again must start a
 * different player, and the last tap must stop that one.
 */
package com.nornelor.android.ninjastrike2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import unnamed.GameScreen2;
import unnamed.GameState;
import unnamed.PlaybackState;

@RunWith(RobolectricTestRunner.class)
public class SoundTest
{
	@Test
	public void noAtThePromptKeepsSilenceAndTheMenuItemSwitchesThePackSevenSoundsOnAndOff()
	{
		// Made before the harness so its create listener sees every player the game opens; each
		// source reports a length of 60000 ms.
		SoundWatch sounds = new SoundWatch(60000);
		GameHarness game = new GameHarness();
		MenuDriver.toMenu(game, false);
		// Index 11 is the Off label and 10 the On label; the awaits below poll for these indices.
		assertEquals(11, GameState.soundLabel);
		assertEquals("Sound: Off", GameScreen2.text.getString(GameState.soundLabel));
		assertFalse(GameScreen2.soundOn);
		assertFalse("the sounds are loaded", sounds.players.isEmpty());
		// Answering no still prepares each player the game opened, but starts none of them.
		for (ShadowMediaPlayer p : sounds.players)
		{
			assertEquals(State.PREPARED, p.getState());
		}

		MenuDriver.tapRow(game, MenuDriver.SOUND);
		game.await("sound on", 5000, () -> GameState.soundLabel == 10);
		assertEquals("Sound: On", GameScreen2.text.getString(GameState.soundLabel));
		assertTrue(GameScreen2.soundOn);
		ShadowMediaPlayer music = sounds.awaitPlayed(game);
		assertTrue(sounds.source(game, music).startsWith("rp7part"));
		// its end comes back to the program's player through the MediaPlayer's listener
		game.await("the end of the music", 5000, () -> music.getState() == State.PLAYBACK_COMPLETED);
		assertEquals(PlaybackState.PlaybackCompleted, SoundWatch.programState(music));

		MenuDriver.tapRow(game, MenuDriver.SOUND);
		game.await("sound off", 5000, () -> GameState.soundLabel == 11);
		MenuDriver.tapRow(game, MenuDriver.SOUND);
		game.await("sound on again", 5000, () -> GameState.soundLabel == 10);
		// Passing the first player excludes it, so this waits for a newly started player rather
		// than the one that already completed.
		ShadowMediaPlayer again = sounds.awaitPlayed(game, music);
		MenuDriver.tapRow(game, MenuDriver.SOUND);
		game.await("sound off again", 5000, () -> GameState.soundLabel == 11);
		assertFalse(GameScreen2.soundOn);
		game.await("the music to stop", 5000, () -> again.getState() == State.STOPPED);
		game.finish();
	}
}
