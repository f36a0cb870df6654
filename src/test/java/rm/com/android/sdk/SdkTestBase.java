/*
 * Prepares every SDK test the same way: it reports free disk space for the files and cache
 * directories, registers an app that handles http views, and starts an AdServer whose URLs
 * HttpRequester is pointed at before init and the user-agent call. cache() runs a blocking call on
 * another thread and polls a CacheResult until a callback sets done.
 */
package rm.com.android.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.function.Consumer;

import rm.com.android.sdk.crypto.HttpRequester;
import rm.com.android.sdk.payload.AdRequestBuilder;
import rm.com.android.sdk.stub.AdServer;

/**
 * What the SDK's tests share: a device with free disk space and a browser, the ad-server stand-in,
 * and the caller's part of the set-up (settings, init and the user agent) pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    public static final String MEDIA_ID = "media-test";

    protected final Context context = RuntimeEnvironment.getApplication();
    protected AdServer server;

    @Before
    public void startSdk() throws Exception {
        // Each directory reports 1000 blocks, all free and available, so space checks find room.
        ShadowStatFs.registerStats(context.getFilesDir(), 1000, 1000, 1000);
        ShadowStatFs.registerStats(context.getCacheDir(), 1000, 1000, 1000);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        // Any ACTION_VIEW Intent for an http URI now resolves to browser.example.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);

        server = new AdServer().start();
        // The URLs are set before init and before the first request, so both go to the server.
        HttpRequester.apiUrl = server.apiUrl();
        HttpRequester.trafficShieldUrl = server.base();
        AdRequestBuilder.init(MEDIA_ID, null);
        HttpRequester.initUserAgent(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Makes a blocking cache call on its own thread, as a caller does, and waits for its answer.
     */
    protected CacheResult cache(Consumer<RmListener.Cache> call) {
        CacheResult result = new CacheResult();
        // The call blocks, so it runs off the test thread; if no callback comes, waitFor returns
        // false and the assertion fails.
        new Thread(() -> call.accept(result)).start();
        assertTrue(AdServer.waitFor(() -> result.done));
        return result;
    }

    public static class CacheResult implements RmListener.Cache {
        /**
         * The fields are volatile and done is written last, so the polling thread that sees done
         * also sees received or message.
         */
        public volatile boolean done;
        public volatile boolean received;
        public volatile String message;

        @Override
        public void onRmAdReceived() {
            received = true;
            done = true;
        }

        @Override
        public void onRmAdNotReceived(String message) {
            this.message = message;
            done = true;
        }
    }
}
