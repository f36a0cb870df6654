/*
 * Checks NativeAdLoader against natives cached from the stub server, for both the title kind and
 * the HTML kind. The title kind exposes its fields through RMNativeAdObject, whose impression and
 * click calls notify the listener at once and report to the server in the background. The HTML
 * kind is shown by RMNativeViewStandard, which places an AdView inside itself and handles hide,
 * show and release. A missing cache entry gives a null object and a failure message.
 */
package rm.com.android.sdk.ads.nativeAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rm.com.android.sdk.stub.AdServer.waitFor;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.SdkTestBase;
import rm.com.android.sdk.ads.mraid.AdView;
import rm.com.android.sdk.cache.nativead.NativeCache;

public class NativeAdLoaderTest extends SdkTestBase {
    /**
     * Counts displayed and clicked callbacks and keeps the last failure message; a fresh one comes
     * with each test instance.
     */
    private final Listener listener = new Listener();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    private void cacheNative(Rm.Native type, String placementId) {
        // Caches a 320 by 50 native of the given kind and fails the test unless caching succeeded,
        // so the loader reads from a filled store.
        assertTrue(cache(l -> new NativeCache().cache(context, type, placementId, 320, 50, l)).received);
    }

    private String nextOpenedUrl() {
        // Links open on a background path, so this polls with peek, which leaves the intent
        // queued, and then consumes it with get.
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void theTitleAdReportsItsImpressionAndItsClick() throws Exception {
        cacheNative(Rm.Native.NATIVE_AD_CUSTOM, "native-title");
        RMNativeAdObject ad = new NativeAdLoader(activity, "native-title", listener).getAdObject();
        assertEquals("Ad title", ad.getTitle());
        assertEquals("Install", ad.getCallToAction());
        assertEquals(12, ad.getRatingUsers());

        // The displayed callback runs during reportImpression, but the impression route reaches
        // the server later, so it is polled for.
        ad.reportImpression(activity);
        assertEquals(1, listener.displayed);
        assertTrue(waitFor(() -> server.routes("impression").size() == 1));
        // The fetch id from the fetch response is carried into the impression report and, below,
        // into the click report.
        assertEquals("fetch-native-title", server.routes("impression").get(0).getString("fetchId"));

        ad.reportClick(activity);
        assertEquals(1, listener.clicked);
        assertEquals(server.base() + "/landing.html", nextOpenedUrl());
        assertEquals("fetch-native-title", server.routes("click").get(0).getString("fetchId"));
    }

    @Test
    public void noCachedAdFails() {
        // Without a cached native the loader returns null and tells the listener why.
        assertNull(new NativeAdLoader(activity, "native-none", listener).getAdObject());
        assertEquals("Couldn't retrieve Native Model", listener.failed);
    }

    @Test
    public void theHtmlAdIsLoadedInTheLayoutAndOpensItsLink() throws Exception {
        cacheNative(Rm.Native.NATIVE_AD_STANDARD, "native-html");
        RMNativeViewStandard view = new RMNativeViewStandard(activity, new NativeAdLoader(activity, "native-html", listener));
        activity.setContentView(view);
        // attach posts work to the main thread, so the looper is idled before the children are
        // inspected.
        view.attach();
        shadowOf(Looper.getMainLooper()).idle();

        AdView adView = (AdView) view.getChildAt(0);
        WebView webView = (WebView) adView.getChildAt(0);
        // The cached creative is loaded into the AdView's web view and counts as one display.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(server.base() + "/landing.html"));
        assertEquals(1, listener.displayed);

        // Simulates the user following the creative's link, which counts one click and opens the
        // landing page outside the app.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.base() + "/landing.html");
        assertEquals(1, listener.clicked);
        assertEquals(server.base() + "/landing.html", nextOpenedUrl());
        assertTrue(waitFor(() -> server.routes("click").size() == 1));

        // hide removes the AdView; show puts back the same instance rather than a new one.
        view.hide();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, view.getChildCount());
        view.show();
        assertSame(adView, view.getChildAt(0));
        // After release, show adds nothing.
        view.release();
        shadowOf(Looper.getMainLooper()).idle();
        view.show();
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void aHiddenAdThatIsReleasedIsNotShownAgain() {
        cacheNative(Rm.Native.NATIVE_AD_STANDARD, "native-html");
        RMNativeViewStandard view = new RMNativeViewStandard(activity, new NativeAdLoader(activity, "native-html", listener));
        activity.setContentView(view);
        view.attach();
        view.hide();
        view.release();
        shadowOf(Looper.getMainLooper()).idle();
        view.show();
        assertEquals(0, view.getChildCount());
    }

    /**
     * Records callbacks for assertions instead of acting on them.
     */
    static class Listener implements RmListener.Get {
        int displayed;
        int clicked;
        String failed;

        @Override
        public void onRmAdFailed(String message) {
            failed = message;
        }

        @Override
        public void onRmAdClicked() {
            clicked++;
        }

        @Override
        public void onRmAdDisplayed() {
            displayed++;
        }
    }
}
