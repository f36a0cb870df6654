/*
 * On a click, removes the owner's view first, then tells the owner's fullscreenAd that the ad
 * closed.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.view.View;

/**
 * Close button of the interstitial: removes the content and closes the ad.
 */
class CloseButtonListener implements View.OnClickListener {
    final InterstitialView owner;

    CloseButtonListener(final InterstitialView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.dismissView();
        owner.fullscreenAd.onClosed();
    }
}
