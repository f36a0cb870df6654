/*
 * Opens a banner's click-through target. openClickWithListener records the click, then starts a
 * background thread running ClickUrlFetchTask, which asks the server for the click url and calls
 * back into handleClickWithListener. That method posts a MainThreadOpenTask to the main looper
 * when openMode is "webview". Otherwise it opens the url through an ACTION_VIEW intent, falling
 * back from a market: link to the Play Store web page when nothing can handle it. The activity and
 * openMode given at construction are shared by every call.
 */
package rm.com.android.sdk.banner.click;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmInterstitial;
import rm.com.android.sdk.util.AdStateCache;
import rm.com.android.sdk.util.EventType;
import rm.com.android.sdk.util.ErrorReport.ReportBuilder;

@SuppressWarnings("UnusedDeclaration")
public class BannerClickHandler {

	/**
	 * Passed to ClickUrlFetchTask as its context; the browser path instead uses the activity each
	 * caller passes in.
	 */
	Activity activity = null;
	/**
	 * Compared case-sensitively with "webview"; null or any other value means the browser path.
	 */
	private String openMode = null;

	@SuppressWarnings("unused")
	private BannerClickHandler(){
	}

	/**
	 * RmBanner Click Handler Constructor Method
	 *
	 * @param activity   The RmBanner Activity calling the Click Handler
	 * @param openMode Sets the open mode for the banner. Default behavior is {Default(Open in a browser), WebView(Open in a WebView)}
	 */
	public BannerClickHandler(Activity activity, String openMode) {
		this.activity = activity;
		this.openMode = openMode;
	}


	private String buildPlayStoreUrl(Uri appUri){

		/* Build a Play Store web url from the app uri. */

		String appUrl = "http://play.google.com/store/apps/" + appUri.getHost() + "?" + appUri.getQuery();

		return appUrl;
	}

	private void notifyOpened(Activity context, String placementId, Rm.AdUnit adUnit, String fetchId){
		/* Called once the ad has been opened; does nothing. */
	}

	private void openUrlInBrowser(Activity context, String url, Rm.AdUnit adUnit, String placementId, String fetchId){

		// An interstitial is finished before the intent is launched, so it is gone whether or not
		// the launch succeeds.
		if(context instanceof RmInterstitial){
			context.finish();
		}

		Uri uri = Uri.parse(url);
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);

			context.startActivity(intent);
			notifyOpened(context, placementId, adUnit, fetchId);
		} catch (ActivityNotFoundException e) {
			// Every failed first launch is reported with the Play Store form of the url, even when
			// the scheme is not market.
			new ReportBuilder(e).setCampaignId("openUrlOnBrowser").setUrl("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery()).build().reportIfAllowed();
			//need to handle, so that the user can see the app in play store if device doesnt have a market
			if (!"market".equals(uri.getScheme()))
				return;
			// Only market: urls get a second try, through the web Play Store page; any other
			// scheme stops after the report.
			uri = Uri.parse(buildPlayStoreUrl(uri));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			try {
				context.startActivity(intent);
				notifyOpened(context, placementId, adUnit, fetchId);
			} catch (ActivityNotFoundException noBrowser) {
				// Nothing can open the store's web page either; the failure is reported above.
			}
		}
	}

	/**
	 * Each click gets its own thread, and ClickUrlFetchTask calls handleClickWithListener on that
	 * thread, so only the webview path is moved back to the main looper.
	 */
	private void startUrlFetch(Context context, Rm.AdUnit adUnit, String placementId, String fetchId, BannerWebView.CloseListener closeListener){
		ClickUrlFetchTask runnable = new ClickUrlFetchTask(this, context, adUnit, placementId, fetchId, closeListener);
		Thread thread = new Thread(runnable);
		thread.start();
	}

	private void openOnMainThread(String urlToOpen, String placementId, BannerWebView.CloseListener closeListener, Rm.AdUnit adUnit){
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new MainThreadOpenTask(this, placementId, urlToOpen, closeListener, adUnit));
	}


	public void handleClick(Activity context, String fetchUrlResponse, String placementId, Rm.AdUnit adUnit, String fetchId) {
		// Same as handleClickWithListener, with no close listener.
		handleClickWithListener(context, fetchUrlResponse, placementId, null, adUnit, fetchId);
	}


	/**
	 * Handles the onClick event of a RmBanner object and opens it in the Default(Opens in a browser)
	 * or WebView(Opens the banner in a WebView) depending upon the open mode.
	 *
	 * @param context  Context of calling Activity
	 * @param fetchUrlResponse Response from getUrlFromServerAndOpen
	 * @param placementId Zone Id of the RmBanner
	 */
	public void handleClickWithListener(Activity context, String fetchUrlResponse, String placementId, BannerWebView.CloseListener closeListener, Rm.AdUnit adUnit, String fetchId) {

		/* If openMode is webview,*/
		if (openMode != null && openMode.equals("webview")) {
			/* then show the url in a webview inside the activity */
			openOnMainThread(fetchUrlResponse, placementId, closeListener, adUnit);

		} else {
			/* Else open it in a browser. */
			/* This is the default behavior. */
			openUrlInBrowser(context, fetchUrlResponse, adUnit, placementId, fetchId);
		}
	}

	/**
	 * Fetches the click url from the server and opens it.
	 */
	public void openClick(Rm.AdUnit adUnit, String placementId, String fetchId) {
		// Same as openClickWithListener, with no close listener.
		openClickWithListener(adUnit, placementId, fetchId, null);
	}

	/**
	 * Fetches the click url from the server and opens it.
	 */
	public void openClickWithListener(Rm.AdUnit adUnit, String placementId, String fetchId, BannerWebView.CloseListener closeListener) {
		// The CLICKED time is recorded before the fetch starts, so it is set even if the server
		// never returns a url.
		AdStateCache.update(adUnit, placementId, EventType.CLICKED, System.currentTimeMillis());
		startUrlFetch(activity, adUnit, placementId, fetchId, closeListener);
	}

}
