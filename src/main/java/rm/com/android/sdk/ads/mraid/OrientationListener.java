/*
 * Re-lays out the ad when the device turns. On each sensor reading it compares the current
 * configuration orientation with the one stored on the AdView. If they differ, it runs the
 * prepare, resize and apply steps in that order at the maximum size.
 */
package rm.com.android.sdk.ads.mraid;

import android.content.Context;
import android.view.OrientationEventListener;

import rm.com.android.sdk.util.SdkLog;

class OrientationListener extends OrientationEventListener {

    final AdView adView;

    OrientationListener(AdView adView, Context context, int rate) {
        super(context, rate);

        this.adView = adView;
    }

    @Override
    public void onOrientationChanged(int rotation) {
        SdkLog.log("onOrientationChanged: " + rotation);

        if (adView.getResources().getConfiguration().orientation != adView.orientation) {

            adView.prepareLayoutChange();
            adView.updateSize((int) adView.maxWidth, (int) adView.maxHeight);
            adView.applyLayoutChange();
        }
    }
}
