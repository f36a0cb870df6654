/*
 * Global-layout listener on the interstitial's content view that uses the owner's loaded flag as
 * its guard against reporting twice.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.view.ViewTreeObserver;

import rm.com.android.sdk.ads.mraid.AdView;

/**
 * Runs once, at the first layout of the interstitial's content: loads the HTML into the AdView
 * (loadHtml true) and reports the impression and the display. Later layouts, such as a rotation,
 * report nothing.
 */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final InterstitialView owner;
    final boolean loadHtml;

    LayoutListener(final InterstitialView owner, final boolean loadHtml) {
        this.owner = owner;
        this.loadHtml = loadHtml;
    }

    @Override
    public void onGlobalLayout() {
        // Removed before anything else, so it stops firing even when loaded was already set.
        owner.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (owner.loaded)
            return;
        // Set before loading and tracking, so an InterstitialView reports its impression at most
        // once even if several of these listeners were registered.
        owner.loaded = true;
        if (loadHtml)
            ((AdView) owner.contentView).loadHtml(owner.html);
        owner.fullscreenAd.trackImpression();
        owner.fullscreenAd.onDisplayed();
    }
}
