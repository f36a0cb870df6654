/*
 * Click handler for the decline button of a RewardedVideoAd's prompt.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.view.View;

/**
 * "No, thanks" on the watch prompt: dismisses the ad without the reward.
 */
class PromptNoListener implements View.OnClickListener {

    final RewardedVideoAd videoAd;

    PromptNoListener(final RewardedVideoAd videoAd) {
        this.videoAd = videoAd;
    }

    @Override
    public void onClick(View view) {
        // The false argument marks this dismissal as unrewarded.
        videoAd.dismiss(false);
    }
}
