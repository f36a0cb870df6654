package rm.com.android.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.atomic.AtomicInteger;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.banner.cache.BannerCacher;
import rm.com.android.sdk.cache.nativead.NativeCache;
import rm.com.android.sdk.cache.rewardedvideo.RewardedVideoCache;
import rm.com.android.sdk.crypto.HttpRequester;
import rm.com.android.sdk.payload.AdRequestBuilder;
import rm.com.android.sdk.stub.AdServer;

/**
 * The ad SDK's caller, against the ad-server stand-in under Robolectric: it points the SDK at the
 * server, initialises it, caches a banner, a native ad and a rewarded video, and prints what each
 * listener is told. Run with
 * {@code mvn -q -Dsdk.exclude=none test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    private AdServer server;
    private Activity activity;
    private final AtomicInteger answers = new AtomicInteger();

    /** The device: some free disk space and a browser, which the SDK looks for. */
    @Before
    public void setUpDevice() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowStatFs.registerStats(activity.getFilesDir(), 1000, 1000, 1000);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
        server = new AdServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Prints what the SDK tells about one cache call. */
    class PrintingCacheListener implements RmListener.Cache {
        private final String name;

        PrintingCacheListener(String name) {
            this.name = name;
        }

        @Override
        public void onRmAdReceived() {
            System.out.println(name + ": received");
            answers.incrementAndGet();
        }

        @Override
        public void onRmAdNotReceived(String message) {
            System.out.println(name + ": not received: " + message);
            answers.incrementAndGet();
        }
    }

    @Test
    public void cacheAds() {
        // Settings, then init (the media id the ad network gave the app) and the user agent.
        HttpRequester.apiUrl = server.apiUrl();
        HttpRequester.trafficShieldUrl = server.base();
        AdRequestBuilder.init("example-media", null);
        HttpRequester.initUserAgent(activity);

        // The cache calls wait for the network, so they run off the main thread.
        new Thread(new Runnable() {
            public void run() {
                new BannerCacher().cacheBanner(activity, "banner-home", new PrintingCacheListener("banner"));
                new NativeCache().cache(activity, Rm.Native.NATIVE_AD_CUSTOM, "native-feed", 320, 250, new PrintingCacheListener("native"));
                new RewardedVideoCache().cache(activity, "rewarded-level", new PrintingCacheListener("rewarded video"));
            }
        }).start();
        AdServer.waitFor(() -> answers.get() == 3);
    }
}
