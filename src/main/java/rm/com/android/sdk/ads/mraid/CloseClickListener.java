/*
 * On click, closes the ad by passing the held AdView to its own closeAd.
 */
package rm.com.android.sdk.ads.mraid;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final AdView adView;

    CloseClickListener(AdView adView) {

        this.adView = adView;
    }

    @Override
    public void onClick(View v) {

        adView.closeAd(adView);
    }
}
