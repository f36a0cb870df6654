package rm.com.android.sdk.ads.fullscreen;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.ads.mraid.AdView;
import rm.com.android.sdk.util.SdkUtils;

/**
 * Class that takes charge of showing the interstitial (full screen) ad generated from an {@link FullscreenAd}
 * object
 */

public class InterstitialView extends RelativeLayout {


    /**
     * Package-private so the listener and task classes in this package can reach the owning ad and
     * its views.
     */
    FullscreenAd fullscreenAd;
    Activity activity;
    Bitmap landscapeImage, portraitImage, closeBitmap;
    View contentView;
    boolean loaded;
    String html;
    public LayoutParams closeParams, imageParams;
    public int closeSize;

    /**
     * Holds the activity and ad only; nothing is drawn until showImages or showWebView is called.
     */
    public InterstitialView(Activity activity, FullscreenAd fullscreenAd) {
        super(activity);
        this.activity = activity;
        this.fullscreenAd = fullscreenAd;
    }

    View.OnClickListener createClickListener(final String url) {

        return new LinkClickListener(this, url);
    }

    /**
     * Called after the content view is added, so the close image is drawn on top of it. It is
     * sized to defaultIconSize in dp.
     */
    private void addCloseButton(Bitmap closePng) {

        ImageView closeImage = new ImageView(activity);
        closeImage.setImageBitmap(closePng);
        closeImage.setOnClickListener(new CloseButtonListener(this));


        // closeSize and closeParams are public and are rewritten on every call.
        closeSize = SdkUtils.dpToPx(activity, SdkUtils.defaultIconSize);
        closeParams = new LayoutParams(closeSize, closeSize);
        //We need to move it from the topright corner
        // by using the small icon value as margin
        int closeMargin = SdkUtils.dpToPx(activity, SdkUtils.smallIconSize);
        closeParams.rightMargin = closeMargin;
        closeParams.topMargin = closeMargin;
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.ALIGN_TOP);
        addView(closeImage, closeParams);

    }

    final View.OnClickListener createContentClickListener() {
        return new ContentClickListener(this);
    }

    /**
     * loadHtml is true for the web view path and false for the image path. No listener is registered
     * if the observer is null.
     */
    private void watchLayout(final boolean loadHtml) {

        final ViewTreeObserver observer = contentView.getViewTreeObserver();
        if (observer != null) {
            observer.addOnGlobalLayoutListener(new LayoutListener(this, loadHtml));

        }

    }

    /**
     * Makes the web content fill the parent in both directions.
     */
    private void centerContent() {

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentView.setLayoutParams(lp);
    }


    /**
     * This method displays a regular flyer interstitial
     *
     */
    public RelativeLayout showImages(Bitmap imagePortraitPng, Bitmap imageLandscapePng,
                                 Bitmap closePng) {


        portraitImage = imagePortraitPng;
        landscapeImage = imageLandscapePng;
        // The close bitmap is kept so setupImageView can rebuild the close button when it is
        // called again.
        closeBitmap = closePng;

        setupImageView();
        return this;
    }

    /**
     * This method displays a flyer interstitial backed by an {@link AdView}
     *
     * @param html
     * @param placementId
     * @param allowOverride passed on to the {@link AdView}
     */
    public RelativeLayout showWebView(String html, String placementId, Bitmap closePng, boolean allowOverride) {

        // A non-empty html makes setupImageView a no-op, so an HTML ad is never replaced by
        // the image layout.
        this.html = html;

        // The placement id becomes the ViewListener's key for the click cache update.
        contentView = new AdView(activity, this, Rm.AdUnit.INTERSTITIAL, placementId,allowOverride,
                new ViewListener(
                this, placementId));

        centerContent();
        bringToFront();
        addView(contentView);
        // The close button is added last so it stays above the AdView.
        addCloseButton(closePng);

        watchLayout(true);
        return this;

    }

    /**
     * Does nothing before any content view has been created.
     */
    public void dismissView() {

        if (contentView != null) {
            // The view is removed on the main thread
            new Handler(Looper.getMainLooper()).post(new RemoveViewTask(this));
        }
    }

    /**
     * Rebuilds from scratch each time, so repeated calls do not stack views. Only portrait and
     * landscape set a bitmap; any other orientation leaves the image empty.
     */
    public void setupImageView() {

        if (html == null || html.isEmpty()) {

            int curOrientation = getResources().getConfiguration().orientation;
            this.removeAllViews();
            // ARGB: alpha 0xdd of 0xff gives mostly opaque black behind the image.
            setBackgroundColor(0xdd000000);
            setGravity(Gravity.TOP);

            contentView = new ImageView(activity);
            ((ImageView) contentView).setScaleType(ImageView.ScaleType.FIT_XY);
            contentView.setOnClickListener(createContentClickListener());
            switch (curOrientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    ((ImageView) contentView).setImageBitmap(portraitImage);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    ((ImageView) contentView).setImageBitmap(landscapeImage);
                    break;

            }

            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imageParams = lp;
            addView(contentView, imageParams);

            bringToFront();
            addCloseButton(closeBitmap);
            watchLayout(false);
        }
    }
}
