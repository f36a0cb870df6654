/*
 * Global-layout listener on a native ad's view that uses RMNativeViewStandard's adView, html and
 * adLoader.
 */
package rm.com.android.sdk.ads.nativeAd;

import android.view.ViewTreeObserver;

import rm.com.android.sdk.ads.mraid.AdView;

/**
 * Runs once, at the first layout of the ad view: loads the HTML into it (when loadAfterLayout)
 * and tells the loader the ad is displayed.
 */
class AdLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final RMNativeViewStandard view;
    final boolean loadAfterLayout;

    AdLayoutListener(RMNativeViewStandard view, boolean loadAfterLayout) {
        this.view = view;
        this.loadAfterLayout = loadAfterLayout;
    }

    @Override
    public void onGlobalLayout() {
        // The ad view may have been released before its first layout.
        if (view.adView == null) {
            return;
        }
        view.adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // When loadAfterLayout is false no HTML is loaded here, and only the display is reported.
        if (loadAfterLayout) {
            ((AdView) view.adView).loadHtml(view.html);
        }
        // Removing the listener above keeps this report to one per registration.
        view.adLoader.notifyDisplayed();
    }
}
