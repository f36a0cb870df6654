/*
 * Forwards every tap on the content to the owner's fullscreenAd.onTapped. The listener keeps no
 * state besides its owner.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.view.View;

/**
 * A tap on the interstitial's content opens the ad's click.
 */
class ContentClickListener implements View.OnClickListener {
    final InterstitialView owner;

    ContentClickListener(final InterstitialView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.fullscreenAd.onTapped();
    }
}
