/*
 * Chooses and builds the fullscreen content for one placement, then routes the host activity's
 * back, configuration-change and pause events to whichever view was built. createView must run
 * first: it leaves either videoAdView set, or the fullscreenAd and interstitialView pair set. The
 * later methods test those fields for null to pick their branch. With neither set, back just
 * finishes the activity and the other events do nothing.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.app.Activity;
import android.view.View;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ads.model.VideoModel;

/**
 * Picks what RmInterstitial shows for a placement and forwards the activity's events to it: a
 * rewarded video for REWARDED_VIDEO, a video for a stored interstitial video, and otherwise the
 * image or HTML interstitial.
 */
public class InterstitialController {
    private final Activity activity;
    private final String placementId;
    private final RmListener.Show listener;
    private final Rm.AdUnit adUnit;
    /**
     * Set only on the image or HTML path; it is cleared again when the stored model turns out to
     * be a video.
     */
    private FullscreenAd fullscreenAd;
    private InterstitialView interstitialView;
    private VideoAdView videoAdView;

    public InterstitialController(Activity activity, String placementId, RmListener.Show listener,
                                  Rm.AdUnit adUnit) {
        this.activity = activity;
        this.placementId = placementId;
        this.listener = listener;
        this.adUnit = adUnit;
    }

    /**
     * Returns null when there is nothing to show. The ad has then told the listener why.
     */
    public View createView() {
        if (adUnit == Rm.AdUnit.REWARDED_VIDEO) {
            videoAdView = new RewardedVideoAdView(activity, placementId, listener);
        } else {
            fullscreenAd = new FullscreenAd(activity, placementId, listener);
            // The model is loaded here only to learn its type. A VideoModel hands the placement to
            // a VideoAdView and drops this FullscreenAd.
            if (fullscreenAd.loadModel(Rm.AdUnit.INTERSTITIAL, placementId) instanceof VideoModel) {
                fullscreenAd = null;
                videoAdView = new VideoAdView(activity, placementId, listener);
            } else {
                interstitialView = new InterstitialView(activity, fullscreenAd);
                return fullscreenAd.createLayout(interstitialView);
            }
        }
        // Both video branches reach this line, so every video view is restarted before it is
        // returned.
        videoAdView.getPresenter().restartVideo();
        return videoAdView;
    }

    /**
     * Back closes the interstitial, goes through the video's close rules, or leaves an empty
     * activity.
     */
    public void onBackPressed() {
        // The video is checked first because, once createView has run, at most one of the two
        // branches has its fields set.
        if (videoAdView != null)
            videoAdView.getPresenter().onBackPressed();
        else if (interstitialView != null && interstitialView.contentView != null)
            fullscreenAd.onClosed();
        else
            activity.finish();
    }

    /**
     * The image interstitial takes the image of the new orientation; a video redraws its
     * companion.
     */
    public void onConfigurationChanged() {
        if (videoAdView != null)
            videoAdView.getPresenter().redrawCompanionIfShown();
        else if (interstitialView != null && interstitialView.contentView != null)
            interstitialView.setupImageView();
    }

    /**
     * Only a video has playback to pause; the interstitial ignores pauses.
     */
    public void onPause() {
        if (videoAdView != null)
            videoAdView.getPresenter().pausePlayback();
    }
}
