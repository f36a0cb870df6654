/*
 * Click handler for the accept button of a RewardedVideoAd's prompt.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.view.View;

/**
 * WATCH on the watch prompt: shows the video and plays it.
 */
class PromptYesListener implements View.OnClickListener {

    final RewardedVideoAd videoAd;

    PromptYesListener(final RewardedVideoAd videoAd) {
        this.videoAd = videoAd;
    }

    @Override
    public void onClick(View view) {
        // The container is made visible first so that the video can be seen once playback begins.
        videoAd.videoContainer.setVisibility(View.VISIBLE);
        videoAd.playWithoutPrompt();
    }
}
