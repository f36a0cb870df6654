/*
 * Carries out MRAID commands parsed by MraidBridge on the AdView they belong to. It mostly calls
 * that view's methods and listeners, then tells the ad its new state.
 */
package rm.com.android.sdk.ads.mraid;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import rm.com.android.sdk.util.SdkLog;

class MraidCommandListener implements MraidCommandHandler {


    final AdView adView;

    MraidCommandListener(AdView adView) {

        this.adView = adView;
    }

    @Override
    public void close() {

        adView.listener.onClose();
    }

    @Override
    public void resize(int dpWidth, int dpHeight, int dpOffSetX, int dpOffSetY, String customClosePosition, boolean allowOffscreen) {

        adView.resize(dpWidth, dpHeight, dpOffSetX, dpOffSetY, customClosePosition, allowOffscreen);
        // The ad is told it is resized only after the AdView has applied the new size.
        adView.fireStateChange("resized");
    }

    @Override
    public void expandToUrl(String url) {

        // Opening a URL counts as a click with override allowed, and the ad is then closed.
        adView.listener.onClick(url, adView.namesNoLandingPage(url), true);
        adView.closeAd(adView);
    }

    @Override
    public void expand(String url, boolean useCustomClose) {

        SdkLog.log("onExpand - " + url);

        // An empty or missing url expands the current content in place, while any other value
        // loads that URL into the expanded view. Either way the ad is then told it is expanded.
        if (TextUtils.isEmpty(url)) {

            adView.expand(useCustomClose);
        } else {

            adView.loadExpandedUrl(url, useCustomClose);
        }

        adView.fireStateChange("expanded");

    }

    @Override
    public void setUseCustomClose(boolean isUse) {

        adView.useCustomClose = isUse;
    }

    @Override
    public void setOrientation(boolean isAllow, int orientation) {

        adView.setOrientation(orientation, isAllow);
    }

    @Override
    public void onBackPressed() {

        // Back does nothing when no close listener is set.
        if (adView.closeListener != null) {
            adView.closeListener.onClose();
        }
    }

    @Override
    public void playVideo(String url) {

        SdkLog.info("onPlayVideo(" + url + ")");

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        this.adView.activity.startActivity(intent);
    }

}
