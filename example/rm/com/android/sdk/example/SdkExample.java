/*
 * Exercises the ad SDK end to end against AdServer under Robolectric. Before each test it prepares
 * a device with disk space and a browser, and after each test it stops the server. The test points
 * HttpRequester at the server and caches five ads on a worker thread, counting listener answers
 * until all five arrive. It then reports the title native ad, attaches the html native view, and
 * opens the interstitial and the rewarded video through RmInterstitial. Before each of those two
 * activities starts, show registers a PrintingShowListener in AdRegistry under the same placement
 * id.
 */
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.atomic.AtomicInteger;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmInterstitial;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ads.nativeAd.NativeAdLoader;
import rm.com.android.sdk.ads.nativeAd.RMNativeAdObject;
import rm.com.android.sdk.ads.nativeAd.RMNativeViewStandard;
import rm.com.android.sdk.banner.cache.BannerCacher;
import rm.com.android.sdk.cache.interstitial.InterstitialCache;
import rm.com.android.sdk.cache.nativead.NativeCache;
import rm.com.android.sdk.cache.rewardedvideo.RewardedVideoCache;
import rm.com.android.sdk.crypto.AdRegistry;
import rm.com.android.sdk.crypto.HttpRequester;
import rm.com.android.sdk.payload.AdRequestBuilder;
import rm.com.android.sdk.stub.AdServer;

/**
 * The ad SDK's caller, against the ad-server stand-in under Robolectric: it points the SDK at the
 * server, initialises it, caches a banner, two native ads (title and html), a rewarded video and an
 * interstitial, shows the native ads, the interstitial and the rewarded video, and prints what each
 * listener is told. Run with
 * {@code mvn -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    private AdServer server;
    private Activity activity;
    /**
     * Counts cache answers from any listener, whether received or not. It is atomic because the
     * main thread polls it while the cache callbacks update it.
     */
    private final AtomicInteger answers = new AtomicInteger();

    /** The device: some free disk space and a browser, which the SDK looks for. */
    @Before
    public void setUpDevice() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives the files dir 1000 total, free and available blocks, so the SDK's disk-space
        // checks find room.
        ShadowStatFs.registerStats(activity.getFilesDir(), 1000, 1000, 1000);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        // With this resolve info registered, a VIEW intent for an http URI resolves to a browser
        // package.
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
            // Both outcomes count, so the wait in cacheAds ends even when an ad fails to cache.
            answers.incrementAndGet();
        }

        @Override
        public void onRmAdNotReceived(String message) {
            System.out.println(name + ": not received: " + message);
            answers.incrementAndGet();
        }
    }

    /** Prints what the SDK tells about a shown ad. */
    class PrintingShowListener implements RmListener.ShowRewardedVideo, RmListener.Get {
        private final String name;

        PrintingShowListener(String name) {
            this.name = name;
        }

        /**
         * One method serves both Show's and Get's onRmAdFailed because the two interfaces declare
         * the same signature. Clicked and displayed work the same way.
         */
        @Override
        public void onRmAdFailed(String message) {
            System.out.println(name + ": failed: " + message);
        }

        @Override
        public void onRmAdDismissed() {
            System.out.println(name + ": dismissed");
        }

        @Override
        public void onRmAdClicked() {
            System.out.println(name + ": clicked");
        }

        @Override
        public void onRmAdDisplayed() {
            System.out.println(name + ": displayed");
        }

        @Override
        public void onRmRewardedVideoCompleted() {
            System.out.println(name + ": rewarded video completed");
        }
    }

    /** Shows a cached full-screen ad: its listener is registered, then RmInterstitial started. */
    private RmInterstitial show(String placementId, Rm.AdUnit adUnit, String name) {
        // The listener is keyed by placementId, the same id the intent carries below, so the two
        // must match.
        AdRegistry.getInstance().register(placementId, new PrintingShowListener(name));
        Intent intent = new Intent(activity, RmInterstitial.class)
                .putExtra("placementId", placementId)
                .putExtra("adUnit", adUnit);
        // setup runs create, start and resume before returning. The caller gets the activity so it
        // can act on the shown ad, for example pressing Back.
        return Robolectric.buildActivity(RmInterstitial.class, intent).setup().get();
    }

    @Test
    public void cacheAds() {
        // Settings, then init (the media id the ad network gave the app) and the user agent.
        HttpRequester.apiUrl = server.apiUrl();
        // Both fields are static. They must be set before any request, and they stay set for the
        // rest of the JVM.
        HttpRequester.trafficShieldUrl = server.base();
        AdRequestBuilder.init("example-media", null);
        HttpRequester.initUserAgent(activity);

        // The cache calls wait for the network, so they run off the main thread.
        new Thread(new Runnable() {
            public void run() {
                new BannerCacher().cacheBanner(activity, "banner-home", new PrintingCacheListener("banner"));
                new NativeCache().cache(activity, Rm.Native.NATIVE_AD_CUSTOM, "native-feed", 320, 250, new PrintingCacheListener("native"));
                new NativeCache().cache(activity, Rm.Native.NATIVE_AD_STANDARD, "native-banner", 320, 50, new PrintingCacheListener("html native"));
                new RewardedVideoCache().cache(activity, "rewarded-level", new PrintingCacheListener("rewarded video"));
                new InterstitialCache().cache(activity, "interstitial-home", new PrintingCacheListener("interstitial"));
            }
        }).start();
        // Blocks until the five listeners have answered. The 5 must equal the number of cache
        // calls in the thread above.
        AdServer.waitFor(() -> answers.get() == 5);

        // The app lays out the native ad from its fields, then reports its impression and the user's click.
        RMNativeAdObject nativeAd = new NativeAdLoader(activity, "native-feed", new PrintingShowListener("native")).getAdObject();
        System.out.println("native: " + nativeAd.getTitle() + " [" + nativeAd.getCallToAction() + "]");
        nativeAd.reportImpression(activity);
        nativeAd.reportClick(activity);
        // The click ends in a started activity, which Robolectric records rather than launches.
        // The recorded intent's data is the URL the click opened.
        AdServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        System.out.println("native: opened " + shadowOf(activity).getNextStartedActivity().getDataString());
        // The html native ad shows in the SDK's banner-sized layout.
        RMNativeViewStandard nativeView = new RMNativeViewStandard(activity, new NativeAdLoader(activity, "native-banner", new PrintingShowListener("html native")));
        activity.setContentView(nativeView);
        // attach runs after setContentView has put the view in the window. idleMainLooper then
        // runs whatever the view queued on the main thread.
        nativeView.attach();
        ShadowLooper.idleMainLooper();

        // The interstitial shows at once; the user's Back closes it.
        show("interstitial-home", Rm.AdUnit.INTERSTITIAL, "interstitial").onBackPressed();
        // The rewarded video first asks whether to watch; the user's Back on that prompt declines.
        show("rewarded-level", Rm.AdUnit.REWARDED_VIDEO, "rewarded video");
        // Cancelling the latest dialog stands for the user pressing Back on the watch prompt. The
        // looper is then idled so the resulting callbacks print before the test ends.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
    }
}
