/*
 * Exercises BannerClickHandler in its two modes: browser, which opens the link outside the app,
 * and webview, which puts a BannerWebView over the activity's content. In browser mode the click
 * URL is fetched from the server and opened, and links no app can take open nothing. In webview
 * mode the page handles back, window close and load errors by closing itself and calling the close
 * listener once. Links no app can take are turned into web pages inside the page.
 */
package rm.com.android.sdk.banner.click;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rm.com.android.sdk.stub.AdServer.waitFor;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.Map;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.SdkTestBase;

public class BannerClickHandlerTest extends SdkTestBase {
    private Activity activity;
    private ViewGroup content;
    /**
     * Counts calls to the close listener passed to handleClickWithListener.
     */
    private int closed;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        // The in-app page is added to this view, so its first child is the BannerWebView.
        content = activity.findViewById(android.R.id.content);
    }

    @Test
    public void openClickFetchesTheClickUrlAndOpensItInTheBrowser() throws Exception {
        // openClick asks the server for the click URL, reporting the click with the placement id,
        // then opens the landing page in the browser.
        new BannerClickHandler(activity, "browser").openClick(Rm.AdUnit.BANNER, "banner-1", "fetch-1");
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(server.base() + "/landing.html", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("banner-1", server.routes("click").get(0).getString("placementId"));
    }

    @Test
    public void aLinkNoAppOpensIsNotTurnedIntoAStoreLink() {
        // Makes Robolectric start only intents some activity can handle, so a link no app opens
        // starts nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        // Neither a custom scheme nor a market link with no app to take it is turned into a store
        // link in browser mode.
        new BannerClickHandler(activity, "browser").handleClick(activity, "appexample://open", "banner-1", Rm.AdUnit.BANNER, "fetch-1");
        assertNull(shadowOf(activity).getNextStartedActivity());
        new BannerClickHandler(activity, "browser").handleClick(activity, "market://details?id=app.example", "banner-1", Rm.AdUnit.BANNER, "fetch-1");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private WebView openLandingPage() {
        new BannerClickHandler(activity, "webview").handleClickWithListener(activity, server.base() + "/landing.html",
                "banner-1", () -> closed++, Rm.AdUnit.BANNER, "fetch-1");
        // The page is added through a posted task, so the looper is idled first.
        shadowOf(Looper.getMainLooper()).idle();
        // The BannerWebView wraps the WebView as its first child.
        WebView webView = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(server.base() + "/landing.html", shadowOf(webView).getLastLoadedUrl());
        return webView;
    }

    @Test
    public void theLandingPageGoesBackAndCloses() {
        WebView webView = openLandingPage();
        BannerWebView page = (BannerWebView) content.getChildAt(0);
        // With history, back goes back one page and does not close.
        shadowOf(webView).setCanGoBack(true);
        page.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        // With no history, back closes the page: the listener runs once and the page leaves the
        // content view.
        page.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, closed);
        assertNull(content.getChildAt(0));

        webView = openLandingPage();
        // A close from the page's own script closes it the same way, bringing the count to two.
        shadowOf(webView).getWebChromeClient().onCloseWindow(webView);
        assertEquals(2, closed);
        assertNull(content.getChildAt(0));
    }

    @Test
    public void linksNoAppOpensFallBackToTheWebInThePage() {
        WebView webView = openLandingPage();
        BannerWebView page = (BannerWebView) content.getChildAt(0);
        shadowOf(activity.getApplication()).checkActivities(true);
        // A market link no app takes is loaded as a web store page in the same web view, keeping
        // the link's query; true means the link was handled.
        assertTrue(page.handleUrl("market://details?id=app.example", activity, "banner-1", Rm.AdUnit.BANNER));
        assertEquals("http://play.google.com/store/apps/details?id=app.example&id=app.example", shadowOf(webView).getLastLoadedUrl());
        String fallback = "http://landing.example/fallback";
        // An intent link no app takes loads its encoded browser_fallback_url.
        assertTrue(page.handleUrl("intent://open#Intent;scheme=appexample;S.browser_fallback_url=" + Uri.encode(fallback) + ";end",
                activity, "banner-1", Rm.AdUnit.BANNER));
        assertEquals(fallback, shadowOf(webView).getLastLoadedUrl());
        // An intent link with a package but no fallback loads the web store page for that package.
        assertTrue(page.handleUrl("intent:#Intent;package=app.example;end", activity, "banner-1", Rm.AdUnit.BANNER));
        assertEquals("http://play.google.com/store/apps/details?id=app.example", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void onlyAMainFrameErrorClosesThePageAndItIsToldOnce() {
        WebView webView = openLandingPage();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "host not found"; }
        };
        // An HTTP error and a subresource error leave the page open.
        client.onReceivedHttpError(webView, request(false), new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
        client.onReceivedError(webView, request(false), error);
        assertEquals(0, closed);
        assertFalse(content.getChildAt(0) == null);
        // Only a main-frame error closes the page, and the listener runs once.
        client.onReceivedError(webView, request(true), error);
        assertEquals(1, closed);
        assertNull(content.getChildAt(0));
    }

    /**
     * A fake request for the main frame or for a subresource icon, the only difference the client
     * is checked on.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(mainFrame ? "http://landing.example/" : "http://landing.example/icon.png"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
