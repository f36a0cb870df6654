/*
 * Close listener for the page opened by a tap; like LinkClickedCallback, it ends the FullscreenAd
 * through onClosed.
 */
package rm.com.android.sdk.ads.fullscreen;

import rm.com.android.sdk.banner.click.BannerWebView;

/**
 * Closes the interstitial when the page opened by a tap on it is closed.
 */
class TappedCallback implements BannerWebView.CloseListener {
    final FullscreenAd owner;

    TappedCallback(final FullscreenAd owner) {
        this.owner = owner;
    }

    @Override
    public void onClose() {
        owner.onClosed();
    }
}
