/*
 * Restarts itself each time it runs out, until videoAd.checkCompletion accepts the current
 * position of videoLayout's video view. Ticks do nothing.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.os.CountDownTimer;

/**
 * Checks the playback position against the skip time each time it runs out, and runs again
 * until the skip button may be shown.
 */
class CheckpointTimer extends CountDownTimer {

    final VideoAd videoAd;

    CheckpointTimer(final VideoAd videoAd, long startTime, long interval) {
        super(startTime, interval);
        this.videoAd = videoAd;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // start reuses the same duration, so the check repeats every startTime ms until it returns
        // true.
        if (!videoAd.checkCompletion(videoAd.videoLayout.getVideoView().getCurrentPosition()))
            start();
    }
}
