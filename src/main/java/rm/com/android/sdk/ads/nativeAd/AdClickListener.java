/*
 * Click listener that hands taps on the native ad to the view's adLoader.
 */
package rm.com.android.sdk.ads.nativeAd;

import android.view.View;

/**
 * A tap on the native ad opens the ad's click, fetched from the ad server.
 */
class AdClickListener implements View.OnClickListener {
    final RMNativeViewStandard view;

    AdClickListener(RMNativeViewStandard view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.adLoader.notifyClicked();
    }
}
