/*
 * Close listener given to the page a link opens; that page's close ends the whole FullscreenAd
 * through onClosed.
 */
package rm.com.android.sdk.ads.fullscreen;

import rm.com.android.sdk.banner.click.BannerWebView;

/**
 * Closes the interstitial when the page opened from one of its links is closed.
 */
class LinkClickedCallback implements BannerWebView.CloseListener {
    final FullscreenAd owner;

    LinkClickedCallback(final FullscreenAd owner) {
        this.owner = owner;
    }

    @Override
    public void onClose() {
        owner.onClosed();
    }
}
