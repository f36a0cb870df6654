/*
 * Click handler for the OK button of the close warning.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.view.View;

/**
 * OK on the close warning: shows the video again and goes on playing it.
 */
class WarningOkListener implements View.OnClickListener {

    final RewardedVideoAd videoAd;

    WarningOkListener(final RewardedVideoAd videoAd) {
        this.videoAd = videoAd;
    }

    @Override
    public void onClick(View view) {
        videoAd.videoContainer.setVisibility(View.VISIBLE);
        // Goes straight to the VideoView's start rather than through playWithoutPrompt, so
        // playback resumes from where it stopped.
        videoAd.videoContainer.getVideoView().start();
    }
}
