/*
 * Click listener bound to one url; a tap hands that url, not the view, to the owner's
 * FullscreenAd.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.view.View;

/**
 * Opens a link of the HTML interstitial through its ad.
 */
class LinkClickListener implements View.OnClickListener {
    final InterstitialView owner;
    final String url;

    LinkClickListener(final InterstitialView owner, final String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        owner.fullscreenAd.onLinkClicked(url);
    }
}
