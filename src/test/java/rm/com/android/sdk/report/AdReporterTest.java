/*
 * Checks that AdReporter's three kinds of report reach the shared stub server. An event and a
 * route arrive as API bodies whose route carries the ad unit, the placement and the ids, and a raw
 * URL is fetched with GET. Every check polls with waitFor. The last test empties the AppInfo and
 * DeviceInfo singletons so that an altered device is read, then empties them again for later
 * tests.
 */
package rm.com.android.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rm.com.android.sdk.stub.AdServer.waitFor;

import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.SdkTestBase;
import rm.com.android.sdk.payload.info.AppInfo;
import rm.com.android.sdk.payload.info.DeviceInfo;
import rm.com.android.sdk.util.Config;
import rm.com.android.sdk.util.OperationType;

public class AdReporterTest extends SdkTestBase {

    @Test
    public void eventsRoutesAndRawHitsReachTheServer() throws Exception {
        new AdReporter().reportEvent(context, Rm.AdUnit.INTERSTITIAL, "inter-1", "fetch-1", OperationType.IMPRESSION);
        // The test expects IMPRESSION to go out as operation "impression" and INTERSTITIAL as
        // adUnit "interstitial".
        assertTrue(waitFor(() -> server.routes("impression").size() == 1));
        JSONObject event = server.routes("impression").get(0);
        assertEquals("interstitial", event.getString("adUnit"));
        assertEquals("inter-1", event.getString("placementId"));
        assertEquals("fetch-1", event.getString("fetchId"));

        // The fifth and sixth arguments are expected back as the route's event and videoClickTime.
        new AdReporter().reportRoute(Rm.AdUnit.REWARDED_VIDEO, OperationType.CLICK, "video-1", "fetch-2", "click", "1500", context);
        assertTrue(waitFor(() -> server.routes("click").size() == 1));
        JSONObject route = server.routes("click").get(0);
        // REWARDED_VIDEO is expected in camel case.
        assertEquals("rewardedVideo", route.getString("adUnit"));
        assertEquals("video-1", route.getString("placementId"));
        assertEquals("click", route.getString("event"));
        assertEquals("1500", route.getString("videoClickTime"));

        // The URL is built on the server's base so the hit lands in its list, and hitsOf matches
        // the exact path only.
        new AdReporter().reportRaw(server.base() + "/track/start");
        assertTrue(waitFor(() -> server.hitsOf("/track/start") == 1));
    }

    @Test
    public void aRawHitIsSentAsAGet() throws Exception {
        List<String> methods = new CopyOnWriteArrayList<>();
        // A separate server is needed because the shared one records paths but not methods; port 0
        // lets the system pick a free port.
        HttpServer tracker = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tracker.createContext("/", exchange -> {
            methods.add(exchange.getRequestMethod());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        tracker.start();
        try {
            new AdReporter().reportRaw("http://127.0.0.1:" + tracker.getAddress().getPort() + "/track/start");
            // The handler runs on the server's thread, hence the copy-on-write list that this
            // thread polls.
            assertTrue(waitFor(() -> methods.size() == 1));
            assertEquals("GET", methods.get(0));
        } finally {
            tracker.stop(0);
        }
    }

    @Test
    public void anEventCarriesTheAppAndDeviceWithoutABrowserOrPermissionsAndWithLocationOn() throws Exception {
        // This leaves no activity to view an http URL, and the test then expects no
        // device.browser.
        shadowOf(context.getPackageManager()).removeResolveInfosForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), "browser.example");
        // A null array, not an empty one, must leave app.permissions out.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).requestedPermissions = null;
        Config.locationEnabled = true;
        // The singletons are emptied after the device is altered and before the report, so the
        // event is built from this device.
        startAgain(AppInfo.class);
        startAgain(DeviceInfo.class);
        try {
            new AdReporter().reportEvent(context, Rm.AdUnit.BANNER, "banner-1", "fetch-1", OperationType.IMPRESSION);
            assertTrue(waitFor(() -> server.api.size() == 1));
            JSONObject body = server.api.get(0);
            assertFalse(body.getJSONObject("device").has("browser"));
            assertFalse(body.getJSONObject("app").has("permissions"));
        } finally {
            Config.locationEnabled = false;
            startAgain(AppInfo.class);
            startAgain(DeviceInfo.class);
        }
    }

    /** Drops the process-wide instance, so that the next use reads the device again. */
    private static void startAgain(Class<?> singleton) throws Exception {
        // A missing field throws NoSuchFieldException; set with a null target works only because
        // instance is static.
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
