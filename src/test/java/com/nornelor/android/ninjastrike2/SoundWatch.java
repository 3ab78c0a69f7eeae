package com.nornelor.android.ninjastrike2;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import unnamed.PlaybackState;

/**
 * Gives every MediaPlayer the game opens a playable source and keeps them in creation order. Make it before the game starts.
 * The fake clock runs far ahead of real time while GameHarness.await polls, so a source may be played to its end at once.
 */
final class SoundWatch
{
	final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
	SoundWatch(int durationMs)
	{
		// Every source reports durationMs and no preparation delay, so any resource the game opens
		// can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		// Players may be added while await iterates the list, so a copy-on-write list is used.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** Waits for a player other than those given to be playing, or to have played to its end. */
	ShadowMediaPlayer awaitPlayed(GameHarness game, ShadowMediaPlayer... before)
	{
		game.await("a sound to play", 5000, () -> played(before) != null);
		return played(before);
	}

	private ShadowMediaPlayer played(ShadowMediaPlayer... before)
	{
		for (ShadowMediaPlayer p : players)
		{
			// Completed players count too, because the fake clock may finish a source before any
			// poll sees it STARTED.
			if ((p.getState() == State.STARTED || p.getState() == State.PLAYBACK_COMPLETED) && !Arrays.asList(before).contains(p))
			{
				return p;
			}
		}
		return null;
	}

	/** The raw resource the player was opened on. */
	String source(GameHarness game, ShadowMediaPlayer player)
	{
		return game.controller.get().getResources().getResourceEntryName(player.getSourceResId());
	}

	/** The state the program's AudioPlayer keeps for this MediaPlayer (the controller of its listener). */
	static PlaybackState programState(ShadowMediaPlayer player)
	{
		// This reads private fields by name: "controller" on the completion listener, then "state"
		// on that controller. Renaming either field breaks it.
		return (PlaybackState) Ninja.field(Ninja.field(player.getOnCompletionListener(), "controller"), "state");
	}
}
