/*
 * Lists player states, each carrying a fixed int from its constructor that getPlayerState returns.
 * The static block runs after all constants exist. It gives each state a predecessors list of the
 * states it may be entered from. Idle, End and Error list every state, themselves included.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public enum PlaybackState {
  Idle(200),
  Initialized(200),
  Preparing(200),
  Prepared(300),
  Started(400),
  Stopped(300),
  Paused(300),
  PlaybackCompleted(300),
  End(0),
  Error(200);
    public static PlaybackState[] copyValues() {return PlaybackState.values().clone();}
  List predecessors;

  private final int playerState;

  private PlaybackState(int playerState) {
      this.playerState = playerState;
  }
  public int getPlayerState() {
      return playerState;
  }
  static {
    // Arrays.asList over the cloned array gives a fixed-size list, so add or remove on any
    // predecessors list throws UnsupportedOperationException.
    Idle.predecessors = Arrays.asList(PlaybackState.copyValues());
    Initialized.predecessors = Arrays.asList(new PlaybackState[]{Idle});
    Preparing.predecessors = Arrays.asList(new PlaybackState[]{Initialized, Stopped});
    Prepared.predecessors = Arrays.asList(new PlaybackState[]{Initialized, Preparing, Stopped});
    Started.predecessors = Arrays.asList(new PlaybackState[]{Prepared, Paused, PlaybackCompleted});
    Stopped.predecessors = Arrays.asList(new PlaybackState[]{Prepared, Started, Paused, PlaybackCompleted});
    Paused.predecessors = Arrays.asList(new PlaybackState[]{Started});
    PlaybackCompleted.predecessors = Arrays.asList(new PlaybackState[]{Started});
    End.predecessors = Arrays.asList(PlaybackState.copyValues());
    Error.predecessors = Arrays.asList(PlaybackState.copyValues());
  }
}
