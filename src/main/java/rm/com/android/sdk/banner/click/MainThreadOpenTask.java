/*
 * Runnable that creates a BannerWebView for a click url and lays it over the current activity,
 * carrying the close listener and ad unit through to it.
 */
package rm.com.android.sdk.banner.click;

import android.view.ViewGroup;

import rm.com.android.sdk.Rm;

/**
 * Opens the click url in a BannerWebView laid over the activity's content; posted to the main
 * thread.
 */
class MainThreadOpenTask implements Runnable {

	final BannerClickHandler owner;
	final String placementId;
	final String urlToOpen;
	final BannerWebView.CloseListener closeListener;
	final Rm.AdUnit adUnit;

	MainThreadOpenTask(BannerClickHandler owner, String placementId, String urlToOpen, BannerWebView.CloseListener closeListener, Rm.AdUnit adUnit) {
		this.owner = owner;
		this.placementId = placementId;
		this.urlToOpen = urlToOpen;
		this.closeListener = closeListener;
		this.adUnit = adUnit;
	}

	@Override
	public void run() {
		// The view is built when run is called, on the thread the task was posted to, not when the
		// task is created.
		BannerWebView webView = new BannerWebView(owner.activity, placementId, urlToOpen, closeListener, adUnit);
		// addContentView adds the page over the existing content instead of replacing it, so the
		// app's layout stays underneath. MATCH_PARENT makes the page fill the content area.
		owner.activity.addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
