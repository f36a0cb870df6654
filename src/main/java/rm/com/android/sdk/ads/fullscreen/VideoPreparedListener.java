/*
 * Prepared callback for a VideoAd.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.media.MediaPlayer;

/**
 * Keeps the prepared player and starts playback.
 */
class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    final VideoAd videoAd;

    VideoPreparedListener(final VideoAd videoAd) {
        this.videoAd = videoAd;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The player is stored before startPlayback, which runs right after it and can reach it
        // through the field.
        videoAd.mediaPlayer = mediaPlayer;
        videoAd.startPlayback();
    }
}
