/*
 * Chrome client for BannerWebView that ties the page's window lifetime to the view.
 */
package rm.com.android.sdk.banner.click;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Closes the landing page when its script closes the window.
 */
class BannerWebChromeClient extends WebChromeClient {

	final BannerWebView owner;

	BannerWebChromeClient(BannerWebView owner) {
		this.owner = owner;
	}

	@Override
	public void onCloseWindow(WebView window) {
		// A window.close() from page script reaches onCloseWindow, and that closes the whole
		// BannerWebView.
		owner.close();
	}
}
