/*
 * Maps each media-player operation to the state it leads to and to the list of states in which it
 * may be called. isValidFor checks a player's current state against that list. A null target marks
 * operations that leave the state unchanged, such as setVolume, seekTo, getDuration and isPlaying.
 * Checking any operation other than reset on a player in Error first resets that player, so the
 * check that follows sees the state the reset leaves behind.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public enum PlayerOperation {
	/**
	 * setVolume, setLooping and setAudioStreamType accept the seven states Idle through
	 * PlaybackCompleted. setDataSource is allowed only from Idle, and prepare and prepareAsync
	 * only from Initialized or Stopped. start needs Prepared, Started, Paused or
	 * PlaybackCompleted, and pause needs Started or Paused. seekTo excludes Stopped, while stop
	 * includes it, so repeated stops pass. getDuration excludes Idle and Initialized. reset also
	 * accepts Error. release and newInstance accept every value returned by copyValues.
	 */
	setVolume(null, Arrays.asList(PlaybackState.Idle, PlaybackState.Initialized,
			PlaybackState.Stopped, PlaybackState.Prepared, PlaybackState.Started,
			PlaybackState.Paused, PlaybackState.PlaybackCompleted)), start(
					PlaybackState.Started, Arrays.asList(PlaybackState.Prepared,
							PlaybackState.Started, PlaybackState.Paused, PlaybackState.PlaybackCompleted)), stop(
									PlaybackState.Stopped, Arrays.asList(PlaybackState.Prepared,
											PlaybackState.Started, PlaybackState.Stopped, PlaybackState.Paused,
											PlaybackState.PlaybackCompleted)), setLooping(null,
													Arrays.asList(PlaybackState.Idle, PlaybackState.Initialized,
															PlaybackState.Stopped, PlaybackState.Prepared, PlaybackState.Started,
															PlaybackState.Paused, PlaybackState.PlaybackCompleted)), setDataSource(
																	PlaybackState.Initialized, Arrays.asList(PlaybackState.Idle)), setAudioStreamType(
																			null,
																			Arrays.asList(PlaybackState.Idle, PlaybackState.Initialized,
																					PlaybackState.Stopped, PlaybackState.Prepared, PlaybackState.Started,
																					PlaybackState.Paused, PlaybackState.PlaybackCompleted)), seekTo(null,
																							Arrays.asList(PlaybackState.Prepared, PlaybackState.Started,
																									PlaybackState.Paused, PlaybackState.PlaybackCompleted)), reset(
																											PlaybackState.Idle,
																											Arrays.asList(PlaybackState.Idle, PlaybackState.Initialized,
																													PlaybackState.Prepared, PlaybackState.Started,
																													PlaybackState.Paused, PlaybackState.Stopped,
																													PlaybackState.PlaybackCompleted, PlaybackState.Error)), prepare(
																															PlaybackState.Prepared,
																															Arrays.asList(PlaybackState.Initialized,
																																	PlaybackState.Stopped)), prepareAsync(PlaybackState.Preparing,
																																			Arrays.asList(PlaybackState.Initialized,
																																					PlaybackState.Stopped)), pause(PlaybackState.Paused,
																																							Arrays.asList(PlaybackState.Started, PlaybackState.Paused)), getCurrentPosition(
																																									null,
																																									Arrays
																																											.asList(
																																													PlaybackState.Idle,
																																													PlaybackState.Initialized,
																																													PlaybackState.Prepared,
																																													PlaybackState.Started,
																																													PlaybackState.Paused,
																																													PlaybackState.Stopped,
																																													PlaybackState.PlaybackCompleted)), getDuration(
																																															null,
																																															Arrays
																																																	.asList(PlaybackState.Prepared, PlaybackState.Started,
																																																			PlaybackState.Paused, PlaybackState.Stopped,
																																																			PlaybackState.PlaybackCompleted)), isPlaying(
																																																					null,
																																																					Arrays
																																																							.asList(
																																																									PlaybackState.Idle,
																																																									PlaybackState.Initialized,
																																																									PlaybackState.Prepared,
																																																									PlaybackState.Started,
																																																									PlaybackState.Paused,
																																																									PlaybackState.Stopped,
																																																									PlaybackState.PlaybackCompleted)), release(
																																																											PlaybackState.End,
																																																											Arrays
																																																													.asList(PlaybackState.copyValues())), newInstance(
																																																															PlaybackState.Idle,
																																																															Arrays
																																																																	.asList(PlaybackState.copyValues()));
	/**
	 * The state the operation leads to, or null when the state is unchanged.
	 */
	final PlaybackState targetState;
	/**
	 * A raw list of PlaybackState values. contains compares enum constants, which amounts to an
	 * identity check.
	 */
	private final List allowedStates;

	private PlayerOperation(PlaybackState targetState, List allowedStates) {
		this.targetState = targetState;
		this.allowedStates = allowedStates;
	}

	private boolean isAllowedState(PlaybackState state) {
		return allowedStates.contains(state);
	}

	/**
	 * Not a pure query: a player in Error is reset before the check. For reset itself the Error
	 * state is kept, and it passes because reset's list includes Error.
	 */
	public boolean isValidFor(AudioPlayer player) {
		if (player.state == PlaybackState.Error && this != reset) {
			player.resetPlayer();
		}

		return isAllowedState(player.state);
	}
}
