package rm.com.android.sdk.ads.mraid;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import rm.com.android.sdk.util.AdStateCache;
import rm.com.android.sdk.util.SdkLog;
import rm.com.android.sdk.util.ErrorReport;
import rm.com.android.sdk.util.EventType;

class MraidWebViewClient extends WebViewClient {

    final AdView adView;
    /**
     * Passed to the listener's onClick for ordinary link clicks.
     */
    final boolean allowOverride;
    final String mraidUrl;

    MraidWebViewClient(AdView adView, boolean allowOverride, String mraidUrl) {

        super();

        this.adView = adView;
        this.allowOverride = allowOverride;
        this.mraidUrl = mraidUrl;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        SdkLog.log("onLoadResource" + url);
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        SdkLog.log("onPageFinished" + url);

        // The first two entries of this array fill the places that MraidBridge.fireReadyEvent uses
        // for left and top.
        int[] dimensions = adView.getPosition(adView);

        // Without a placement type, no ready event is sent and no finish time is recorded. The
        // placement name is sent in lower case, with the WebView's current on-screen width and
        // height.
        if (adView.placementType != null) {


            adView.fireReadyEvent(adView.stateName,
                    adView.placementType.toString().toLowerCase(),
                    (int) adView.maxWidth,
                    (int) adView.maxHeight,
                    view.getWidth(),
                    view.getHeight(),
                    dimensions[0],
                    dimensions[1]
            );


            // Records the finish time for this ad unit and placement in AdStateCache.
            AdStateCache.update(adView.adUnit, adView.placementId, EventType.PAGE_FINISHED, System.currentTimeMillis());
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        SdkLog.log("onPageStarted" + url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        SdkLog.log("onReceivedError" + description);
        // The older callback forwards the WebView's own error code. The newer one below sends 0 in
        // its place, with the error's text as the description.
        this.adView.listener.onError(errorCode, description, failingUrl);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

        SdkLog.log("onReceivedError" + error.toString());

        this.adView.listener.onError(0, error.toString(), request.getUrl().toString());
    }


    @Override
    public void onReceivedHttpAuthRequest(WebView view,
                                          HttpAuthHandler handler, String host, String realm) {

        SdkLog.log("onReceivedHttpAuthRequest" + host);
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                    WebResourceResponse errorResponse) {

        SdkLog.log("onReceivedHttpError" + errorResponse.toString());

        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

        int errorCode;

        // Every branch cancels the handler, so the page never loads after any SSL error. The
        // branches differ only in the code put in the report: the four named SslError codes are
        // kept, and everything else becomes -1.
        switch (error.getPrimaryError()) {

            case SslError.SSL_EXPIRED:

                errorCode = SslError.SSL_EXPIRED;
                handler.cancel();
                break;

            case SslError.SSL_IDMISMATCH:

                errorCode = SslError.SSL_IDMISMATCH;
                handler.cancel();
                break;

            case SslError.SSL_NOTYETVALID:

                errorCode = SslError.SSL_NOTYETVALID;
                handler.cancel();
                break;

            case SslError.SSL_UNTRUSTED:

                errorCode = SslError.SSL_UNTRUSTED;
                handler.cancel();
                break;

            case 1234:

                errorCode = -1;

                handler.cancel(); //  will prevent the Webview from loading the page

                break;
            default:

                errorCode = -1;

                handler.cancel();
                break;
        }

        Exception e = new Exception("onReceivedSslError:" + errorCode + " " +
                error);

        // The report carries the exception, the ad unit and the WebView's current URL, and
        // reportIfAllowed decides whether it is sent.
        ErrorReport errorReport = new ErrorReport.ReportBuilder(e).setAdUnit(this.adView.adUnit).setUrl(view.getUrl()).build();

        errorReport.reportIfAllowed();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        SdkLog.log("shouldOverrideUrlLoading" + url);

        if (url.startsWith("mraid://")) {

            this.adView.dispatchCommand(url);
            return true;
        }

        // Only the first other navigation is reported as a click. Later ones are swallowed, since
        // true is returned for every URL and the WebView never navigates by itself.
        if (!this.adView.clicked) {

            // Call for the first time
            this.adView.clicked = true;

            this.adView.listener.onClick(url, adView.namesNoLandingPage(url), this.allowOverride);
        }

        return true;
    }


}
