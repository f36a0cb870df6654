/*
 * Runnable holding the ExpandCallback whose adView and webView it joins again.
 */
package rm.com.android.sdk.ads.mraid;

/**
 * Puts the expanded web view back into its AdView on the main thread, under the close button.
 */
class ExpandedViewRunnable implements Runnable {

    final ExpandCallback callback;

    ExpandedViewRunnable(ExpandCallback callback) {

        this.callback = callback;
    }

    @Override
    public void run() {

        // Index 0 inserts the web view ahead of all the existing children.
        callback.adView.addView(callback.adView.webView, 0);
    }
}
