/*
 * Handles the page fetched for an MRAID expand. It wraps the HTML with the MRAID script and loads
 * it into the ad's WebView. It then sizes that WebView to the ad's maximum width and height, marks
 * the ad expanded and posts the remaining view work to the main thread.
 */
package rm.com.android.sdk.ads.mraid;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import rm.com.android.sdk.download.ImageDownloader;
import rm.com.android.sdk.util.SdkLog;

class ExpandCallback implements ImageDownloader.DownloadTask.PageListener {

    final AdView adView;
    final boolean allowOverride;

    ExpandCallback(AdView adView, boolean allowOverride) {

        this.adView = adView;
        this.allowOverride = allowOverride;
    }

    @Override
    public void onPageLoaded(String htmlData) {

        // An empty or null page changes nothing, not even the ad state.
        if (!TextUtils.isEmpty(htmlData)) {


            String data = MraidBridge.buildHtml(htmlData, AdView.MRAID_URL);
            adView.webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);

            SdkLog.log("expanding to URLL : " + (int) adView.maxWidth + " x " + (int) adView.maxHeight);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) adView.maxWidth, (int) adView.maxHeight);
            layoutParams.setMargins(0, 0, 0, 0); // left, top, right, bottom
            layoutParams.addRule(RelativeLayout.RIGHT_OF);


            adView.state = AdView.State.EXPANDED;

            // The WebView is detached before it gets its new layout params, and
            // ExpandedViewRunnable is then queued on the main looper.
            adView.removeView(adView.webView);
            adView.webView.setLayoutParams(layoutParams);

            new Handler(Looper.getMainLooper()).post(new ExpandedViewRunnable(this));


            // A close button is added only when neither the constructor flag nor the ad's
            // custom-close setting is set.
            if (!this.allowOverride && !adView.useCustomClose) {
				
				adView.addCloseButton(adView.webView);
            }
        }
    }
}
