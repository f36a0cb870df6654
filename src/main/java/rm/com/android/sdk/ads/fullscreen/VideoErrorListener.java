/*
 * MediaPlayer error handler for a VideoAd.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.media.MediaPlayer;

/**
 * A video that cannot be played sends the VAST error event, fails the ad and closes it.
 */
class VideoErrorListener implements MediaPlayer.OnErrorListener {

    final VideoAd videoAd;

    VideoErrorListener(final VideoAd videoAd) {
        this.videoAd = videoAd;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        videoAd.fireEvent("error");
        // The message carries MediaPlayer's what and extra codes, e.g. "Error while playing Video:
        // 1 -1004".
        videoAd.notifyFailed("Error while playing Video: " + what + " " + extra);
        videoAd.activity.finish();
        // Returning true tells MediaPlayer the error was handled, so it does not also call the
        // completion listener.
        return true;
    }
}
