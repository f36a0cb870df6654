/*
 * WebViewClient for BannerWebView that hands navigation decisions to the owning view and closes it
 * on load failures. Both shouldOverrideUrlLoading and onPageStarted ask owner.handleUrl, so urls
 * that are started without an override check are also routed. Main-frame load errors and HTTP
 * errors call owner.close(), and every error, including each SSL error (always cancelled), is sent
 * as an error report.
 */
package rm.com.android.sdk.banner.click;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.util.ErrorReport.ReportBuilder;

class BannerWebViewClient extends WebViewClient{

	final Rm.AdUnit adUnit;
	final BannerWebView owner;
	final Activity activity;
	final String urlToOpen;
	final String placementId;

	BannerWebViewClient(BannerWebView owner, Rm.AdUnit adUnit, String urlToOpen, Activity activity, String placementId){
		this.owner = owner;
		this.adUnit = adUnit;
		this.urlToOpen = urlToOpen;
		this.activity = activity;
		this.placementId = placementId;
	}

	@Override
	public void onPageFinished(WebView view, final String url) {
		// Intentionally left blank.
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		// onPageStarted also fires for loads that never reach shouldOverrideUrlLoading, such as
		// loadUrl calls; stopping here keeps a handled url from loading in the view.
		if(shouldOverrideUrlLoading(view, url))
			view.stopLoading();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// This older callback closes on any error, with no main-frame check.
		owner.close();
        Exception ex = new Exception();
		new ReportBuilder(ex).setCampaignId("onReceivedError: "+errorCode).setUrl(failingUrl).build().reportIfAllowed();
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		// Errors on subresources such as images leave the view open, but they are still reported.
		if (request.isForMainFrame())
			owner.close();
        Exception ex = new Exception();
		new ReportBuilder(ex).setCampaignId("onReceivedError: "+error).setUrl(view.getUrl()).build().reportIfAllowed();
	}

	@Override
	public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
		if (request.isForMainFrame())
			owner.close();
        Exception ex = new Exception();
		// This report carries urlToOpen, the first url loaded, rather than the url of the failing
		// request.
		new ReportBuilder(ex).setAdUnit(adUnit).setCampaignId("ClickWebView onReceivedHttpError: "+errorResponse).setUrl(urlToOpen).build().reportIfAllowed();
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Stays -1 in the report for primary errors not listed below; every branch cancels, so a
		// page with a certificate error is never loaded.
		int sslError = -1;
		switch (error.getPrimaryError()) {
			case SslError.SSL_NOTYETVALID:
				sslError = SslError.SSL_NOTYETVALID;
				handler.cancel();
				break;
			case SslError.SSL_EXPIRED:
				sslError = SslError.SSL_EXPIRED;
				handler.cancel();
				break;
			case SslError.SSL_IDMISMATCH:
				sslError = SslError.SSL_IDMISMATCH;
				handler.cancel();
				break;
			case SslError.SSL_UNTRUSTED:
				sslError = SslError.SSL_UNTRUSTED;
				handler.cancel();
				break;
			case 1234:
				handler.cancel();
				break;
			default:
				handler.cancel();
				break;
		}
		Exception ex = new Exception();
		new ReportBuilder(ex).setCampaignId("onReceivedSslError:"+sslError+" "+error).setUrl(view.getUrl()).build().reportIfAllowed();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// true makes the WebView skip loading the url itself.
		return owner.handleUrl(url, activity, placementId, adUnit);
	}

}
