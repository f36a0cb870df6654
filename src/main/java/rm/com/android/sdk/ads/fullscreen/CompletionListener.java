/*
 * At playback end, fires the complete event, flushes any unsent quartile by passing the full
 * duration, then shows the companion.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {

    final VideoAd videoAd;

    CompletionListener(final VideoAd videoAd) {
        this.videoAd = videoAd;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Send complete tracking event.
        videoAd.fireEvent("complete");
        videoAd.trackQuartiles(videoAd.duration);
        videoAd.showCompanion();
    }
}
