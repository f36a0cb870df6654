/*
 * Moves the video progress bar forward on each tick and feeds the elapsed time to quartile
 * tracking; on finish the bar is set to the full duration.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.os.CountDownTimer;

class ProgressTimer extends CountDownTimer {

    final VideoAd videoAd;

    ProgressTimer(final VideoAd videoAd, long startTime, long interval) {
        super(startTime, interval);
        this.videoAd = videoAd;
    }

    @Override
    public void onFinish() {
        videoAd.videoLayout.setProgressDuration(videoAd.duration);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Elapsed time is the duration minus what remains, e.g. duration 20000 with 15000 left
        // gives 5000.
        int progressAdvance = (int) (videoAd.duration - millisUntilFinished);
        videoAd.videoLayout.setProgressDuration(progressAdvance);
        videoAd.trackQuartiles(progressAdvance);
    }

}
