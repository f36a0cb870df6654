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

        AdView adView = callback.adView;

        adView.addView(adView.webView, 0);
        adView.host.bringChildToFront(adView);
    }
}
