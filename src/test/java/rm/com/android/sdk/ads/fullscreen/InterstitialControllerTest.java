/*
 * Walks the full-screen ad activity through each kind of creative. A placement is cached through
 * InterstitialCache or RewardedVideoCache against the AdServer, the Events listener is registered
 * for it in AdRegistry, and RmInterstitial is built with the placementId and adUnit extras. The
 * shown view is read as the content root's first child, and its image, web view or video is driven
 * through Robolectric shadows. Events' ordered list shows what the caller heard, and the server's
 * routes and hit counts show what was reported.
 */
package rm.com.android.sdk.ads.fullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rm.com.android.sdk.stub.AdServer.waitFor;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmInterstitial;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.SdkTestBase;
import rm.com.android.sdk.ads.mraid.AdView;
import rm.com.android.sdk.cache.interstitial.InterstitialCache;
import rm.com.android.sdk.cache.rewardedvideo.RewardedVideoCache;
import rm.com.android.sdk.crypto.AdRegistry;

/**
 * Shows interstitials and videos as a caller does: cache the placement, register its listener and
 * start RmInterstitial with "placementId" and "adUnit".
 */
public class InterstitialControllerTest extends SdkTestBase {
    /**
     * One listener serves the whole test; tests clear its list before showing again, so only the
     * new show's callbacks are compared.
     */
    private final Events events = new Events();

    @After
    public void realTimersOff() {
        // Tests that need real CountDownTimer ticks set this property; clearing it keeps it from
        // affecting later tests.
        System.clearProperty("robolectric.useRealCountDownTimer");
    }

    /** What the caller's Show listener is told, in order. */
    static class Events implements RmListener.ShowRewardedVideo {
        /**
         * Copy-on-write, since callbacks may be added from other threads while the test reads the
         * list.
         */
        final List<String> list = new CopyOnWriteArrayList<>();

        public void onRmAdFailed(String message) { list.add("failed"); }
        public void onRmAdDismissed() { list.add("dismissed"); }
        public void onRmAdClicked() { list.add("clicked"); }
        public void onRmAdDisplayed() { list.add("displayed"); }
        public void onRmRewardedVideoCompleted() { list.add("completed"); }

        @Override
        public String toString() { return list.toString(); }
    }

    private ActivityController<RmInterstitial> show(String placementId, Rm.AdUnit adUnit) {
        // Registered before the build, because the screen reports displayed or failed during
        // setup(), as the assertions right after show expect.
        AdRegistry.getInstance().register(placementId, events);
        Intent intent = new Intent(context, RmInterstitial.class)
                .putExtra("placementId", placementId).putExtra("adUnit", adUnit);
        return Robolectric.buildActivity(RmInterstitial.class, intent).setup();
    }

    private static View shown(ActivityController<RmInterstitial> controller) {
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // null when nothing was added, which is how a failed show looks.
        return content.getChildCount() == 0 ? null : content.getChildAt(0);
    }

    private static int imageWidth(InterstitialView view) {
        // The bitmap's width tells which cached image the view shows.
        return ((BitmapDrawable) ((ImageView) view.contentView).getDrawable()).getBitmap().getWidth();
    }

    /** The VideoView's player is prepared: the shadow stands in for it. */
    private static VideoView prepare(VideoAdView view, int duration) {
        ShadowVideoView video = shadowOf(view.getVideoView());
        // The duration is set before the prepared listener is called, so the view reads 4000 ms
        // when playback starts.
        video.setDuration(duration);
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        return view.getVideoView();
    }

    /** Clicks the button of the latest dialog that reads text, and returns the dialog's message. */
    private static String clickDialog(String text) {
        // The dialog's layout holds the message at child 0 and the button row at child 1; buttons
        // are matched by text, so their order does not matter.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        ViewGroup buttons = (ViewGroup) layout.getChildAt(1);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (text.equals(((TextView) buttons.getChildAt(i)).getText().toString())) {
                buttons.getChildAt(i).performClick();
            }
        }
        return ((TextView) layout.getChildAt(0)).getText().toString();
    }

    @Test
    public void imageInterstitialShowsReportsOpensItsClickRotatesAndCloses() {
        // The placement must be cached before show, or the show fails as in the nothing tests.
        assertTrue(cache(l -> new InterstitialCache().cache(context, "image", l)).received);

        ActivityController<RmInterstitial> controller = show("image", Rm.AdUnit.INTERSTITIAL);
        InterstitialView view = (InterstitialView) shown(controller);
        assertEquals(6, imageWidth(view));
        assertTrue(waitFor(() -> server.routes("impression").size() == 1));
        assertEquals("[displayed]", events.toString());

        // Trace: portrait shows the 6-pixel-wide image; after +land and a configuration change,
        // the same view shows the 10-pixel one, with no second impression.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(10, imageWidth(view));
        assertEquals(1, server.routes("impression").size());

        // Back dismisses the interstitial and finishes the screen.
        controller.get().onBackPressed();
        assertEquals("[displayed, dismissed]", events.toString());
        assertTrue(controller.get().isFinishing());

        events.list.clear();
        controller = show("image", Rm.AdUnit.INTERSTITIAL);
        ((InterstitialView) shown(controller)).contentView.performClick();
        // The tap on the image reports one click to the server and clicked to the listener.
        assertTrue(waitFor(() -> server.routes("click").size() == 1));
        assertEquals("[displayed, clicked]", events.toString());
        // Main-looper work queued by the click runs before child 1, the close control, is tapped.
        ShadowLooper.idleMainLooper();
        ((ViewGroup) shown(controller)).getChildAt(1).performClick();
        assertEquals("[displayed, clicked, dismissed]", events.toString());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void htmlInterstitialLoadsItsCreativeReportsALinkAndAFailure() {
        assertTrue(cache(l -> new InterstitialCache().cache(context, "html", l)).received);

        ActivityController<RmInterstitial> controller = show("html", Rm.AdUnit.INTERSTITIAL);
        AdView adView = (AdView) ((InterstitialView) shown(controller)).contentView;
        WebView webView = (WebView) adView.getChildAt(0);
        // The creative is loaded as data with a base URL and must contain the landing link on the
        // server.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(server.base() + "/landing.html"));
        assertEquals("[displayed]", events.toString());

        String link = server.base() + "/landing.html";
        // Calling the client directly acts as a link tapped inside the creative: a click report
        // with the placement's fetch id, then a view Intent for the link.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
        assertTrue(waitFor(() -> server.routes("click").size() == 1));
        assertEquals("fetch-interstitial-html", server.routes("click").get(0).optString("fetchId"));
        assertEquals(link, shadowOf(controller.get()).getNextStartedActivity().getDataString());
        assertEquals("[displayed, clicked]", events.toString());

        // A load error after display reaches the listener as failed.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "no network", link);
        assertEquals("[displayed, clicked, failed]", events.toString());
    }

    @Test
    public void aPlacementWithNothingCachedFailsAndShowsNothing() {
        ActivityController<RmInterstitial> controller = show("nothing", Rm.AdUnit.INTERSTITIAL);
        // With nothing cached, no view is added and the listener hears failed once.
        assertEquals(null, shown(controller));
        assertEquals("[failed]", events.toString());

        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());

        events.list.clear();
        // A rewarded video with nothing cached is finishing right after setup, before any back
        // press.
        assertTrue(show("nothing", Rm.AdUnit.REWARDED_VIDEO).get().isFinishing());
        assertEquals("[failed]", events.toString());
    }

    @Test
    public void anInterstitialWithoutHtmlOrBothImagesIsRefusedOrFailsWhenShown() {
        // blank is refused by the cache; portrait is cached yet shows nothing and fails.
        assertFalse(cache(l -> new InterstitialCache().cache(context, "blank", l)).received);
        assertTrue(cache(l -> new InterstitialCache().cache(context, "portrait", l)).received);
        assertEquals(null, shown(show("portrait", Rm.AdUnit.INTERSTITIAL)));
        assertEquals("[failed]", events.toString());
    }

    @Test
    public void backOnAFailedRewardedVideoOnlyFinishesIt() {
        ActivityController<RmInterstitial> controller = show("nothing", Rm.AdUnit.REWARDED_VIDEO);
        // Back adds no callback: the failure from setup stays the only one.
        controller.get().onBackPressed();
        assertEquals("[failed]", events.toString());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void rewardedVideoAsksPlaysWarnsAndRewardsAfterTheCompanion() {
        assertTrue(cache(l -> new RewardedVideoCache().cache(context, "rewarded-level", l)).received);

        ActivityController<RmInterstitial> controller = show("rewarded-level", Rm.AdUnit.REWARDED_VIDEO);
        VideoAdView view = (VideoAdView) shown(controller);
        // The video stays invisible until WATCH is chosen in the opening dialog.
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals("Watch the video to get your reward?", clickDialog("WATCH"));
        assertEquals(View.VISIBLE, view.getVisibility());
        VideoView video = prepare(view, 4000);
        // Preparing starts playback, which reports impression and start once each.
        assertTrue(waitFor(() -> server.hitsOf("/track/impression") == 1 && server.hitsOf("/track/start") == 1));

        // Back during playback hides and pauses the video and asks for confirmation; OK on that
        // dialog resumes playing.
        controller.get().onBackPressed();
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertFalse(video.isPlaying());
        assertEquals("Close now and lose your reward?", clickDialog("OK"));
        assertTrue(video.isPlaying());

        // Completion is fired directly and reports complete, the third quartile and the companion
        // view.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(waitFor(() -> server.hitsOf("/track/complete") == 1
                && server.hitsOf("/track/thirdQuartile") == 1
                && server.hitsOf("/track/companionCreativeView") == 1));
        // Back after completion closes the screen, and the listener hears completed rather than
        // dismissed.
        controller.get().onBackPressed();
        assertEquals("[completed]", events.toString());
        assertTrue(controller.get().isFinishing());

        controller = show("rewarded-level", Rm.AdUnit.REWARDED_VIDEO);
        // A second show declined at the first dialog dismisses without playing.
        clickDialog("No, thanks");
        assertEquals("[completed, dismissed]", events.toString());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aVideoResumedAfterAPauseKeepsItsProgressGoing() {
        System.setProperty("robolectric.useRealCountDownTimer", "true");
        assertTrue(cache(l -> new InterstitialCache().cache(context, "video", l)).received);
        VideoAdView view = (VideoAdView) shown(show("video", Rm.AdUnit.INTERSTITIAL));
        ProgressBar progress = (ProgressBar) view.getChildAt(2);
        VideoView video = prepare(view, 4000);
        // Trace: pause, seek to 2000 ms, resume, then 1500 ms of main-looper time; progress must
        // be at least 2000, so the timer runs again after the resume.
        view.getPresenter().togglePause();
        video.seekTo(2000);
        view.getPresenter().togglePause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(progress.getProgress() >= 2000);
    }

    @Test
    public void aVideoWithoutItsOptionalButtonsColoursAndVastPlays() {
        assertTrue(cache(l -> new InterstitialCache().cache(context, "video-plain", l)).received);
        VideoAdView view = (VideoAdView) shown(show("video-plain", Rm.AdUnit.INTERSTITIAL));
        // With none of the optional settings, the video still plays once prepared.
        assertTrue(prepare(view, 4000).isPlaying());
    }

    @Test
    public void interstitialVideoPlaysTracksSkipsToTheCompanionAndCloses() {
        System.setProperty("robolectric.useRealCountDownTimer", "true");
        assertTrue(cache(l -> new InterstitialCache().cache(context, "video", l)).received);

        ActivityController<RmInterstitial> controller = show("video", Rm.AdUnit.INTERSTITIAL);
        VideoAdView view = (VideoAdView) shown(controller);
        // The children in the order VideoAdView adds them, read before playback reorders them.
        View thumbnail = view.getChildAt(1);
        ProgressBar progress = (ProgressBar) view.getChildAt(2);
        View skip = view.getChildAt(3);
        VideoView video = prepare(view, 4000);
        assertTrue(video.isPlaying());

        // Trace: 2000 ms into a 4000 ms video, the bar's maximum is 4000 and progress is at least
        // 1000, while skip is still hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(4000, progress.getMax());
        assertTrue(progress.getProgress() >= 1000);
        assertEquals(View.INVISIBLE, skip.getVisibility());
        assertTrue(waitFor(() -> server.hitsOf("/track/start") == 1 && server.hitsOf("/track/midpoint") == 1));

        // Seeking to 3000 and idling 1500 ms more passes the point where skip shows.
        video.seekTo(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, skip.getVisibility());

        // The first skip shows the companion thumbnail instead of closing.
        skip.performClick();
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        assertTrue(waitFor(() -> server.hitsOf("/track/companionCreativeView") == 1));
        thumbnail.performClick();
        // The companion's tap reports a click and opens the landing page; peek waits without
        // taking the Intent that the next line reads.
        assertTrue(waitFor(() -> server.hitsOf("/track/click") == 1
                && shadowOf(controller.get()).peekNextStartedActivity() != null));
        assertEquals(server.base() + "/landing.html", shadowOf(controller.get()).getNextStartedActivity().getDataString());
        assertEquals("[clicked]", events.toString());

        // The second skip, on the companion, dismisses and finishes the screen.
        skip.performClick();
        assertEquals("[clicked, dismissed]", events.toString());
        assertTrue(controller.get().isFinishing());
    }
}
