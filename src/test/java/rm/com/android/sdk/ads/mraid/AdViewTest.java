package rm.com.android.sdk.ads.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rm.com.android.sdk.stub.AdServer.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.SdkTestBase;
import rm.com.android.sdk.download.ImageDownloader;
import rm.com.android.sdk.util.AdStateCache;

public class AdViewTest extends SdkTestBase {
    /**
     * Filled only by Recorder, in callback order; JUnit creates a new test instance per test, so
     * it starts empty each time.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private AdView adView;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        RelativeLayout host = new RelativeLayout(activity);
        activity.setContentView(host);
        // Interstitial unit with placement id inter-html; the AdStateCache timing checked later is
        // looked up by this same unit and id.
        adView = new AdView(activity, host, Rm.AdUnit.INTERSTITIAL, "inter-html", false, new Recorder());
        host.addView(adView);
        adView.loadHtml("<a href=\"http://landing.example/\">Ad</a>");
    }

    /** A creative's mraid:// navigation, as the web view hands it to its client. */
    private void send(String command) {
        // Calls the client's shouldOverrideUrlLoading directly, so the command is handled before
        // send returns and its reply is visible to lastScript straight away.
        shadowOf(adView.webView).getWebViewClient().shouldOverrideUrlLoading(adView.webView, "mraid://" + command);
    }

    private String lastScript() {
        // The view answers the creative by loading script URLs, so the last loaded URL is its
        // latest reply; a command that answers nothing leaves this value unchanged.
        return shadowOf(adView.webView).getLastLoadedUrl();
    }

    @Test
    public void theLoadedPageGetsTheReadyEventAndItsTiming() {
        // Simulates the page finishing its load, which is when the view tells the creative its
        // placement type and its default state.
        shadowOf(adView.webView).getWebViewClient().onPageFinished(adView.webView, "about:blank");
        assertTrue(lastScript(), lastScript().contains("setPlacementType('interstitial')"));
        assertTrue(lastScript().contains("fireStateChangeEvent('default')"));
        // The page-finished handling also stores a positive t3 timing for this unit and placement.
        assertTrue(AdStateCache.get(Rm.AdUnit.INTERSTITIAL, "inter-html").getT3() > 0);
    }

    @Test
    public void expandResizeAndTheirCloses() {
        // expand from DEFAULT moves to EXPANDED, tells the creative, and adds the view's own close
        // button.
        send("expand");
        assertEquals(AdView.State.EXPANDED, adView.state);
        assertTrue(lastScript().contains("fireStateChangeEvent('expanded')"));
        assertNotNull(adView.closeButton);
        // back from EXPANDED acts as a close to DEFAULT: the button is removed and no onClose
        // reaches the listener.
        send("back");
        assertEquals(AdView.State.DEFAULT, adView.state);
        assertNull(adView.closeButton);
        assertTrue(lastScript().contains("fireStateChangeEvent('default')"));

        // Width and height are in density-independent pixels: with density d, width 100 becomes
        // 100*d device pixels, which the next check accepts within one pixel of rounding.
        send("resize?width=100&height=50&offsetX=10&offsetY=0&customClosePosition=bottom-left");
        assertEquals(AdView.State.RESIZED, adView.state);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.webView.getLayoutParams();
        assertEquals(100 * activity.getResources().getDisplayMetrics().density, params.width, 1);
        assertTrue(lastScript().contains("fireStateChangeEvent('resized')"));
        // A resized ad gets a close button even with a custom close position; clicking it restores
        // DEFAULT and a MATCH_PARENT width.
        adView.closeButton.performClick();
        assertEquals(AdView.State.DEFAULT, adView.state);
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, adView.webView.getLayoutParams().width);

        // With custom close requested, expand adds no button of its own. The close that follows is
        // the only one that reaches the listener, since the earlier back and button closes only
        // returned to DEFAULT.
        send("useCustomClose?shouldUseCustomClose=true");
        send("expand");
        assertNull(adView.closeButton);
        send("close");
        assertEquals("[close]", events.toString());
    }

    @Test
    public void expandWithAUrlLoadsItsPage() {
        // The page is fetched from the stub server off the calling thread, so the state is polled
        // until EXPANDED.
        send("expand?url=" + server.base() + "/landing.html");
        assertTrue(waitFor(() -> adView.state == AdView.State.EXPANDED));
        String page = shadowOf(adView.webView).getLastLoadDataWithBaseURL().data;
        // The fetched page is loaded with mraid.js added; the web view stays inside the AdView,
        // sized to maxWidth, and has a close button.
        assertTrue(page.contains("mraid.js") && page.contains("<p>Landing page</p>"));
        assertEquals(adView, adView.webView.getParent());
        assertEquals((int) adView.maxWidth, adView.webView.getLayoutParams().width);
        assertNotNull(adView.closeButton);
    }

    @Test
    public void openSendsTheClickAndClosesTheAd() {
        // open reports the click with reload false and allowOverride true, then closes the ad,
        // leaving it HIDDEN.
        send("open?url=http://landing.example/");
        assertEquals("[click http://landing.example/ false true, close]", events.toString());
        assertEquals(AdView.State.HIDDEN, adView.state);

        // Commands are still answered once HIDDEN: a missing url and an unknown command name each
        // come back as fireErrorEvent naming the command.
        send("open");
        assertTrue(lastScript(), lastScript().contains("fireErrorEvent('Attempted  to call Open without URL','open')"));
        send("unknownCommand");
        assertTrue(lastScript().contains("fireErrorEvent('MRAID command unknown','unknownCommand')"));
    }

    @Test
    public void deviceCommandsReachTheActivity() {
        // forceOrientation landscape is applied to the activity; none with allowOrientationChange
        // false locks the current orientation.
        send("setOrientationProperties?allowOrientationChange=false&forceOrientation=landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        send("setOrientationProperties?allowOrientationChange=false&forceOrientation=none");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());

        // playVideo starts an activity whose data is the video URL.
        send("playVideo?videoUrl=http://media.example/video.mp4");
        assertEquals("http://media.example/video.mp4", shadowOf(activity).getNextStartedActivity().getDataString());

        // The URL-encoded description becomes the event title and the location is decoded the same
        // way.
        send("createCalendarEvent?description=Lantern%20walk&start=2030-01-31T10:00Z&end=2030-01-31T11:00Z&location=Pier%209");
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Lantern walk", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Pier 9", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // The begin time is the start parameter as epoch milliseconds, so the trailing Z is read
        // as UTC.
        assertEquals(1896084000000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // A start the date parser rejects is reported to the creative with the parser's own
        // message.
        send("createCalendarEvent?description=Launch&start=tomorrow");
        assertTrue(lastScript().contains("fireErrorEvent('Unparseable date: \"tomorrow\"','createCalendarEvent')"));

        // log sends no reply, so the last script stays the same.
        String before = lastScript();
        send("log?msg=hello_world");
        assertEquals(before, lastScript());
    }

    @Test
    public void aMainFramePageThatFailsToLoadIsToldOnce() {
        // A main-frame request, the only kind the view treats as a failed page.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://landing.example/"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "host not found"; }
        };
        shadowOf(adView.webView).getWebViewClient().onReceivedError(adView.webView, request, error);
        // The load error reaches the listener exactly once, as onError.
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("error "));
    }

    @Test
    public void storePictureAsksFirstAndNeedsThePermission() {
        String picture = server.base() + "/image.png";
        // Without the storage permission, storePicture is reported as unsupported and nothing is
        // downloaded.
        send("storePicture?pictureUrl=" + picture);
        assertTrue(lastScript().contains("fireErrorEvent('Store picture is not supported','storePicture')"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        send("storePicture?pictureUrl=" + picture);
        // With the permission, the view asks first; the download only starts after the dialog's
        // positive button, and the test polls until the image is cached on disk.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> new ImageDownloader(activity).getBitmap(picture) != null));
    }

    /**
     * Writes each callback as a short string to events, so tests can compare callbacks and their
     * arguments as one list.
     */
    class Recorder implements AdView.AdViewListener {
        @Override
        public void onClose() {
            events.add("close");
        }

        @Override
        public void onClick(String url, boolean reload, boolean allowOverride) {
            events.add("click " + url + " " + reload + " " + allowOverride);
        }

        @Override
        public void onError(Integer errorCode, String description, String failingUrl) {
            events.add("error " + description);
        }
    }
}
