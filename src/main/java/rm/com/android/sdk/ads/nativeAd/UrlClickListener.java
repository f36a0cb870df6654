/*
 * Click listener bound to one url; onAdClick gets that url, not the view that was clicked.
 */
package rm.com.android.sdk.ads.nativeAd;

import android.view.View;

/**
 * Opens a link of the HTML native ad through its loader.
 */
class UrlClickListener implements View.OnClickListener {
    final RMNativeViewStandard view;
    final String url;

    UrlClickListener(RMNativeViewStandard view, String url) {
        this.view = view;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        view.adLoader.onAdClick(url);
    }
}
