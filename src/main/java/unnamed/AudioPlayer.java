/*
 * Wraps an Android MediaPlayer and tracks a PlaybackState beside it, so player calls are made only
 * when PlayerOperation allows them from the current state. A player is built either from a
 * packaged resource id, which MediaPlayer.create returns already prepared, or from a file path,
 * which start passes through setDataSource, setLooping and prepare before playing. Before touching
 * the player, each of these steps checks PlayerOperation.isValidFor, and most then move the state
 * through tryTransition. A step that is not allowed is skipped, and the later steps see the
 * unchanged state. A player that has been started once is released and rebuilt on the next start.
 */
package unnamed;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.FileInputStream;

public class AudioPlayer implements Connection {

   MediaPlayer player;
   /**
    * Current tracked state. It changes only through applyState, except that createPlayer sets
    * Prepared directly for resource-built players.
    */
   PlaybackState state;
   Notifier seekNotifier;
   final FileBackedTask owner;
   private final MediaPlayerListener eventHandler;
   private final boolean isMidi;
   private final String contentType;
   private final String dataPath;
   private final int resourceId;
   /**
    * Set after the first start, so that a later start builds a fresh player instead of reusing one
    * that has already played.
    */
   private boolean wasStarted;

   public AudioPlayer(FileBackedTask owner, String contentType, int resourceId) {
      this(owner, contentType, null, resourceId);
   }

   public AudioPlayer(FileBackedTask owner, String contentType, String dataPath) {
      this(owner, contentType, dataPath, 0);
   }

   /**
    * Allocates and configures the player at once. A null dataPath makes createPlayer take the
    * resource-id path.
    */
   private AudioPlayer(FileBackedTask owner, String contentType, String dataPath, int resourceId) {
      this.state = PlaybackState.Idle;
      this.seekNotifier = new AudioNotifier(this, "seekTo");
      Display2.attach(this);
      this.owner = owner;
      this.contentType = contentType;
      this.dataPath = dataPath;
      this.resourceId = resourceId;
      this.isMidi = contentType.toLowerCase().contains("mid");
      this.eventHandler = new MediaPlayerListener(this);
      this.createPlayer();
      this.configurePlayer();
   }

   /**
    * Moves to target only when all of these hold: target differs from the current state, target
    * lists the current state among its predecessors, an Error state is left only by a reset
    * operation, and PlaybackCompleted is not left by stop. A null operation, as setState passes,
    * therefore never leaves Error. It shares the object lock with applyState, so the check and the
    * write happen under one lock.
    */
   private synchronized void tryTransition(PlaybackState target, PlayerOperation operation) {
      if (this.state != target && (this.state != PlaybackState.Error || operation == PlayerOperation.reset) && (this.state != PlaybackState.PlaybackCompleted || operation != PlayerOperation.stop) && target.predecessors.contains(this.state)) {
         this.applyState(target);
      }

   }

   /**
    * Only MEDIA_ERROR_SERVER_DIED has its own text; any other code gets the generic message.
    */
   final String getErrorMessage(int code) {
      String message;
      switch(code) {
      case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
         message = "Media server died.";
         break;
      default:
         message = "Unspecified media player error.";
      }

      return message;
   }

   private void transitionOn(PlayerOperation operation) {
      this.tryTransition(operation.targetState, operation);
   }

   final void signalSeek() {
      this.seekNotifier.signal();
   }

   /**
    * The state moves toward the prepare target before player.prepare() runs. The method returns
    * true only if the state is Prepared afterwards. Checked exceptions from prepare pass through
    * unwrapped via rethrow.
    */
   private boolean prepare() {
      boolean prepared;
      try {
         prepared = false;
         if (PlayerOperation.prepare.isValidFor(this)) {
            this.transitionOn(PlayerOperation.prepare);
            sync();
            this.player.prepare();
            logStep("prepare");
            prepared = this.state == PlaybackState.Prepared;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }

      return prepared;
   }

   /**
    * Releases any existing player first. MediaPlayer.create hands back a player that is already
    * prepared, so the state is set to Prepared directly without transition checks. A bare
    * MediaPlayer goes through the newInstance transition instead.
    */
   private void createPlayer() {
      this.close();
      if (this.dataPath == null) {
         this.player = MediaPlayer.create(Display2.getActivity(), this.resourceId);
         this.state = PlaybackState.Prepared;
      } else {
         this.player = new MediaPlayer();
         this.transitionOn(PlayerOperation.newInstance);
      }

   }

   private static void sync() {
   }

   /**
    * After the reset, configurePlayer reapplies the stream type and listeners before the state
    * moves. Returns whether the state is Idle afterwards.
    */
   final boolean resetPlayer() {
      if (PlayerOperation.reset.isValidFor(this)) {
         this.player.reset();
         this.configurePlayer();
         this.transitionOn(PlayerOperation.reset);
      }

      return this.state == PlaybackState.Idle;
   }

   /**
    * Routes playback to the music stream and registers the single MediaPlayerListener for
    * completion, seek-complete and error events. It runs after each player creation and after each
    * reset.
    */
   private void configurePlayer() {
      this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
      this.player.setOnCompletionListener(this.eventHandler);
      this.player.setOnSeekCompleteListener(this.eventHandler);
      this.player.setOnErrorListener(this.eventHandler);
   }

   /**
    * Callers from outside the state steps pass a null operation here, so they cannot move the
    * state out of Error.
    */
   void setState(PlaybackState target) {
      this.tryTransition(target, null);
   }

   private synchronized void applyState(PlaybackState newState) {
      this.state = newState;
   }

   private void debugLog(String message) {
   }

   /**
    * Asks the player only when isPlaying is a valid operation for the current state; otherwise it
    * reports false.
    */
   private boolean isPlaying() {
      return PlayerOperation.isPlaying.isValidFor(this)?this.player.isPlaying():false;
   }

   /**
    * Opens the file only to hand its descriptor to the player, and closes the stream in finally
    * whether or not setDataSource succeeds. Returns true when the state is Initialized, which also
    * holds if the state was already Initialized before the call.
    */
   private boolean setDataSourcePath(String path) {
      try {
         if (PlayerOperation.setDataSource.isValidFor(this)) {
            sync();
            FileInputStream stream = new FileInputStream(path);

            try {
               this.player.setDataSource(stream.getFD());
            } finally {
               stream.close();
            }

            logStep("setDataSource");
            this.transitionOn(PlayerOperation.setDataSource);
         }

         return this.state == PlaybackState.Initialized;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   private static void logStep(String step) {
   }

   private void setLooping(boolean looping) {
      if (PlayerOperation.setLooping.isValidFor(this)) {
         this.player.setLooping(looping);
      }

   }

   /**
    * Builds a fresh player if one was started before, then runs setDataSource, setLooping and
    * prepare in that order. Each is skipped when it is invalid for the state, and player.start
    * runs only if the state then permits it. Returns whether the state ended at Started;
    * wasStarted is set either way.
    */
   @Override
   public boolean start(boolean looping) {
      if (this.wasStarted) {
         this.createPlayer();
         this.configurePlayer();
      }

      this.setDataSourcePath(this.dataPath);
      this.setLooping(looping);
      this.prepare();
      boolean started;
      if (PlayerOperation.start.isValidFor(this)) {
         sync();
         this.player.start();
         logStep("start");
         this.transitionOn(PlayerOperation.start);
         started = this.state == PlaybackState.Started;
      } else {
         started = false;
      }

      this.wasStarted = true;
      return started;
   }

   /**
    * Because the reference is nulled after release, the same player is never released twice. The
    * state then moves through the release transition.
    */
   @Override
   public void close() {
      if (this.player != null && PlayerOperation.release.isValidFor(this)) {
         sync();
         this.player.release();
         logStep("release");
         this.player = null;
         this.transitionOn(PlayerOperation.release);
      }

   }

   /**
    * After player.stop(), the loop yields the thread until isPlaying reports false. Only then does
    * it record the stop transition and return true.
    */
   @Override
   public boolean stop() {
      boolean stopped = false;
      if (PlayerOperation.stop.isValidFor(this)) {
         sync();
         this.player.stop();
         logStep("stop");
         sync();

         while(true) {
            if (!this.isPlaying()) {
               logStep("until isPlaying becomes false");
               this.transitionOn(PlayerOperation.stop);
               stopped = true;
               break;
            }

            this.debugLog("isPlaying()=true, waiting until mediaPlayer stops...");
            Thread.yield();
         }
      }

      return stopped;
   }

   @Override
   public int getState() {
      return this.state.getPlayerState();
   }

   @Override
   public String toString() {
      return "state: " + this.state + ", toString:" + this.player;
   }

   /**
    * Throws any Throwable without checking. T is inferred as RuntimeException at the call site, so
    * checked exceptions need no declaration. The RuntimeException return type lets callers write
    * throw rethrow(...) so the compiler treats the branch as ending there; the method itself never
    * returns.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
