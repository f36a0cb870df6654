package rm.com.android.sdk.banner.click;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rm.com.android.sdk.stub.AdServer.waitFor;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.SdkTestBase;

public class BannerClickHandlerTest extends SdkTestBase {
    private Activity activity;
    private ViewGroup content;
    private int closed;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        content = activity.findViewById(android.R.id.content);
    }

    @Test
    public void openClickFetchesTheClickUrlAndOpensItInTheBrowser() throws Exception {
        new BannerClickHandler(activity, "browser").openClick(Rm.AdUnit.BANNER, "banner-1", "fetch-1");
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(server.base() + "/landing.html", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("banner-1", server.routes("click").get(0).getString("placementId"));
    }

    private WebView openLandingPage() {
        new BannerClickHandler(activity, "webview").handleClickWithListener(activity, server.base() + "/landing.html",
                "banner-1", () -> closed++, Rm.AdUnit.BANNER, "fetch-1");
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(server.base() + "/landing.html", shadowOf(webView).getLastLoadedUrl());
        return webView;
    }

    @Test
    public void theLandingPageGoesBackAndCloses() {
        WebView webView = openLandingPage();
        BannerWebView page = (BannerWebView) content.getChildAt(0);
        shadowOf(webView).setCanGoBack(true);
        page.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        page.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, closed);
        assertNull(content.getChildAt(0));

        webView = openLandingPage();
        shadowOf(webView).getWebChromeClient().onCloseWindow(webView);
        assertEquals(2, closed);
        assertNull(content.getChildAt(0));
    }
}
