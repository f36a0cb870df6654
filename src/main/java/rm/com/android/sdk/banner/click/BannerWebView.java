/*
 * Full-size layout holding a WebView that shows a banner's click-through page and sends non-web
 * links out to other apps. BannerWebViewClient passes every url the page loads to handleUrl. http
 * and https stay in the view, while market, intent and other schemes are launched as intents, and
 * the web Play Store page or an intent's browser fallback is loaded in place when nothing can
 * handle them. close notifies the listener, detaches this layout and destroys the WebView, after
 * which webView is null and the handlers do no more work. The back key walks the page history
 * before closing.
 */
package rm.com.android.sdk.banner.click;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.net.URISyntaxException;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.util.SdkLog;
import rm.com.android.sdk.util.ErrorReport.ReportBuilder;

public class BannerWebView extends RelativeLayout {
	private final int requestCode = 1234;

	private WebView webView; // the webview to show the actual ad
	/**
	 * May be null; close notifies it only when set.
	 */
	private CloseListener closeListener;

	public BannerWebView(final Activity context, final String placementId, String urlToOpen, final CloseListener listener, final Rm.AdUnit adUnit){
		super(context);
		closeListener = listener;
		webView = new WebView(context);

		webView.setScrollContainer(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// Form data, passwords, and file and content access are turned off; the content and
		// file-url settings exist only from the API levels checked below, hence the version
		// guards.
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			webView.getSettings().setAllowContentAccess(false);
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		// The client is installed before loadUrl so that the first page start already goes through
		// handleUrl.
		webView.setWebViewClient(new BannerWebViewClient(BannerWebView.this, adUnit, urlToOpen, context, placementId));

		// A null or empty url leaves the view blank instead of loading anything.
		if(urlToOpen != null && !urlToOpen.equals("")){
			webView.loadUrl(urlToOpen);
		}

		webView.setWebChromeClient(new BannerWebChromeClient(this));
		LayoutParams rp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(rp);
		webView.requestFocus();
		addView(webView);
	}

	/**
	 * The listener hears the close first, then this layout is detached and the WebView is cleared
	 * and destroyed; nulling webView makes the later handler methods return without acting.
	 */
	final void close() {
		if(closeListener != null)
			closeListener.onClose();
		if(getParent() != null)
			((ViewGroup) getParent()).removeView(BannerWebView.this);
		if (webView != null) {
			webView.clearHistory();
			// NOTE: clears RAM cache, if you pass true, it will also clear the disk cache.
			webView.clearCache(true);
			
			// Loading a blank page is optional, but will ensure that the WebView isn't doing anything when you destroy it.
			webView.loadUrl("about:blank");
			
			webView.freeMemory();
			webView.destroy();
			webView = null;
		}
	}

	private void openPlayStore(Activity activity, String packageName, String query, Rm.AdUnit adUnit, String placementId){
		if(webView != null) {
			webView.loadUrl("http://play.google.com/store/apps/details?id=" + packageName + (query != null ? "&" + query : ""));
			onClickOpened(activity, placementId, adUnit);
		}
	}

	private void onClickOpened(Activity activity, String placementId, Rm.AdUnit adUnit){
		/* Called once the ad has been opened; does nothing. */
	}


	/**
	 * Always returns true, so the WebView never loads a market: url itself; without an app to open
	 * it, the web store page is loaded in this view instead.
	 */
	private boolean handleMarketUri(Uri uri, Activity activity, String placementId, Rm.AdUnit adUnit) {
		if (!handleAppUri(uri, activity, placementId, adUnit)) {
			SdkLog.log("user doesnt have market installed");
			openPlayStore(activity, uri.getQueryParameter("id"), uri.getQuery(), adUnit, placementId);
		}

		return true;
	}

	/**
	 * Returning false lets the WebView load the url itself; true means the url was handled
	 * elsewhere and the load is stopped.
	 */
	boolean handleUrl(String url, Activity activity, String placementId, Rm.AdUnit adUnit) {

		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		switch(scheme) {
			case "http":
			case "https":
				return false;

			case "market":
				return handleMarketUri(uri, activity, placementId, adUnit);

			case "intent":
				return handleIntentUri(uri, activity, placementId, adUnit);

			default:
				/* Try to handle custom URL schemes */
				return handleCustomScheme(uri, activity, placementId, adUnit);
		}


	}

	/**
	 * Tried in order: the intent's data url launched as an app link, then its browser_fallback_url
	 * in this view, then the Play Store page for its package, otherwise false.
	 */
	private boolean handleIntentUri(Uri uri, Activity activity, String placementId, Rm.AdUnit adUnit) {
		Intent intent = null;
		boolean ret = false;
		String fallbackUrl = null;
		String query = null;

		if(webView == null)
			return ret;

		try {
			// A malformed intent: url is reported and leaves intent null, which ends in false.
			intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			new ReportBuilder(e).setCampaignId("handleIntentScheme").setUrl(uri.toString()).build().reportIfAllowed();
		}
		if(intent == null) {
			ret = false;
		} else {
			String scheme = intent.getScheme();
			String data = intent.getDataString();
			String fallbackExtras = intent.getStringExtra("browser_fallback_url");
			String appBundle = intent.getPackage();

			// Needs both a scheme and a data string; the data is re-parsed and launched as a plain
			// view intent.
			if(scheme != null && data != null) {
				uri = Uri.parse(data);
				ret = handleAppUri(uri, activity, placementId, adUnit);
			}

			if(ret) {
				return ret;
			} else if (fallbackExtras != null) {
				webView.loadUrl(fallbackExtras);
				onClickOpened(activity, placementId, adUnit);
				return true;
			} else if(appBundle != null) {
				// The query from the data url, if there is one, is carried over to the store page.
				query = data != null ? Uri.parse(data).getQuery() : null;
				openPlayStore(activity, appBundle, query, adUnit, placementId);
				return true;
			} else
				return false;
		}
		return ret;
	}

	/**
	 * On a successful launch the WebView is removed from its parent, this layout, while the layout
	 * itself stays attached; a missing app gives false so callers can fall back.
	 */
	private boolean handleAppUri(Uri uri, Activity activity, String placementId, Rm.AdUnit adUnit){
		boolean ret;

		try {
			if(webView == null)
				return false;

			ret = launchIntent(uri, activity, placementId, adUnit);
			ViewGroup viewGroup = (ViewGroup) webView.getParent();
			if(viewGroup != null)
				viewGroup.removeView(webView);
		} catch (ActivityNotFoundException e) {
			SdkLog.log("user doesnt have app installed");
			ret = false;
		}
		return ret;
	}

	/**
	 * Same as handleAppUri, except that a missing app is also reported along with the url.
	 */
	private boolean handleCustomScheme(Uri uri, Activity activity, String placementId, Rm.AdUnit adUnit) {
		boolean ret;

		try {
			if(webView == null)
				return false;

			ret = launchIntent(uri, activity, placementId, adUnit);
			ViewGroup viewGroup = (ViewGroup) webView.getParent();
			if(viewGroup != null)
				viewGroup.removeView(webView);
		} catch (ActivityNotFoundException e) {
			SdkLog.log("user doesnt have app installed");
			new ReportBuilder(e).setAdUnit(adUnit).setCampaignId("handleCustomScheme").setUrl(uri.toString()).build().reportIfAllowed();
			ret = false;
		}
		return ret;
	}

	/**
	 * Returns true whenever startActivity returns; a missing handler comes out as
	 * ActivityNotFoundException for the caller to catch.
	 */
	private boolean launchIntent(Uri uri, Activity activity, String placementId, Rm.AdUnit adUnit) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		activity.startActivity(intent);
		onClickOpened(activity, placementId, adUnit);
		return true;
	}


	@SuppressLint("NewApi")
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		SdkLog.log("dispatchKeyEventPreIme("+event+")");

		// Only a back key press is consumed here; every other event, whatever its action, is
		// passed to super.onKeyDown with its key code.
		switch(event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch(event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					if(webView.canGoBack())
						webView.goBack();
					else
						close();
					return true;
			}
		case KeyEvent.ACTION_UP:
		default:
		}

		return super.onKeyDown(event.getKeyCode(), event);
	}


	public interface CloseListener {
		void onClose();
	}
}
