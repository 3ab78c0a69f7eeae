/*
 * Routes Android MediaPlayer callbacks to an AudioPlayer and ignores any MediaPlayer other than
 * controller.player: completion and errors set its state and post events through its owner, and
 * seek completion signals seekNotifier.
 */
package unnamed;

import android.media.MediaPlayer;

class MediaPlayerListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

    final AudioPlayer controller;

    MediaPlayerListener(AudioPlayer controller) {
        this.controller = controller;
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        if (mp == controller.player) {
            controller.setState(PlaybackState.PlaybackCompleted);
            controller.owner.postEvent("endOfMedia", Long.valueOf(-1));
        }
    }

    /**
     * Returning true marks the error as handled, so Android does not follow it with onCompletion;
     * errors from other players return false.
     */
    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        if (mp == controller.player) {
            controller.setState(PlaybackState.Error);
            controller.signalSeek();
            final String errorMessage = controller.getErrorMessage(what);
            controller.owner.postEvent("error", errorMessage);
            return true;
        }
        return false;
    }

    @Override
    public void onSeekComplete(final MediaPlayer mp) {
        if (mp == controller.player) {
            controller.seekNotifier.signal();
        }
    }
}
