/*
 * Hosts an HTML native ad inside a RelativeLayout. attach() resets the flags, sizes the slot and
 * asks the NativeAdLoader for the model, and the loader calls load() back when there is HTML.
 * load() builds an AdView at the computed size, adds it and registers a layout listener. Sizes
 * keep a 320x50 ratio on phones and 728x90 on tablets. hide() and release() remove the AdView on
 * the main thread, and release() also drops the reference.
 */
package rm.com.android.sdk.ads.nativeAd;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.ads.mraid.AdView;

public class RMNativeViewStandard extends RelativeLayout {
    View adView;
    NativeAdLoader adLoader;
    String html;
    boolean released;
    private float screenWidth, screenHeight;
    private boolean loaded;
    private int adWidth;
    private int adHeight;
    private final String errorMessage = "Couldn't retrieve Native Ad model from storage";
    private Activity activity;
    private RMNativeViewStandard attachedView;
    /**
     * Static, and rewritten by every computeSize call, so all instances share whichever ratio was
     * computed last.
     */
    private static float baseWidth = 320.0f;
    private static float baseHeight = 50.0f;

    public RMNativeViewStandard(Activity activity, NativeAdLoader adLoader) {
        super(activity);
        this.activity = activity;
        this.adLoader = adLoader;
    }

    /**
     * Returns the navigation bar height in pixels, or 0 when the platform defines no such
     * dimension, since getIdentifier then returns 0.
     */
    private float getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        float result = 0f;
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    View.OnClickListener createClickListener(final String url) {
        return new UrlClickListener(this, url);
    }

    private void addLayoutListener(final boolean loadAfterLayout) {

        final ViewTreeObserver treeObserver = adView.getViewTreeObserver();
        if (treeObserver != null) {
            treeObserver.addOnGlobalLayoutListener(new AdLayoutListener(this, loadAfterLayout));
        }
    }

    /**
     * Size sources are tried in order: positive layout params, then the parent's size, then the
     * screen. Example on a phone: params of 640x200 give a height of 640*50/320=100, which fits,
     * so the result is 640x100. Params of 640x80 cap the height at 80 and give a width of
     * 80*320/50=512.
     */
    private void computeSize() {
        updateBaseSize();
        float adWidth;
        float adHeight;
        if (this.getLayoutParams() != null && this.getLayoutParams().width > 0 && this.getLayoutParams().height > 0) {

            adWidth = this.getLayoutParams().width;
            adHeight = adWidth * baseHeight / baseWidth;

            if (adHeight > this.getLayoutParams().height) {
                adHeight = this.getLayoutParams().height;
                adWidth = adHeight * baseWidth / baseHeight;
            }

            this.adWidth = (int) adWidth;
            this.adHeight = (int) adHeight;

        } else if (this.getParent() != null) {

            View parent = (View) this.getParent();

            if (parent.getHeight() > 0 && parent.getWidth() > 0) {

                adWidth = parent.getWidth();
                adHeight = (adWidth * baseHeight / baseWidth);

                if (adHeight > parent.getHeight()) {
                    adHeight = parent.getHeight();
                    adWidth = (adHeight * baseWidth / baseHeight);
                }

                this.adWidth = (int) adWidth;
                this.adHeight = (int) adHeight;

            } else if (parent.getWidth() > 0) {

                adWidth = parent.getWidth();
                adHeight = (adWidth * baseHeight / baseWidth);

                this.adHeight = (int) adHeight;
                this.adWidth = (int) adWidth;

            } else if (parent.getHeight() > 0) {

                adHeight = parent.getHeight();
                adWidth = (adHeight * baseWidth / baseHeight);
                this.adWidth = (int) adWidth;
                this.adHeight = (int) adHeight;
            } else {

                computeDefaultSize();
            }
        } else {

            computeDefaultSize();
        }
    }

    /**
     * Uses the shorter screen side as the width. Example: a 1080x1920 phone gives 1080 and
     * (int)(1080*50/320)=168. screenWidth and screenHeight are filled by isTablet, through
     * updateBaseSize, earlier in computeSize.
     */
    private void computeDefaultSize() {
        adWidth = (int) Math.min(screenHeight, screenWidth);
        adHeight = (int) ((adWidth * baseHeight) / baseWidth);
    }

    private void removeAdView(final boolean removeReference) {
        if (adView != null) {
            // The removal is posted to the main looper, so it runs on the UI thread whatever the
            // caller's thread. RemoveViewTask checks adView again when it runs.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new RemoveViewTask(this, removeReference));
        }
    }

    final View.OnClickListener createViewClickListener() {
        return new AdClickListener(this);
    }

    private void layoutAdView() {
        // Uses adWidth and adHeight as they stand, so computeSize must already have run. attach()
        // does that before the loader calls load().
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adWidth, adHeight);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adView.setLayoutParams(params);
    }

    private void updateBaseSize() {
        if (isTablet()) {
            baseWidth = 728.0f;
            baseHeight = 90.0f;
        } else {
            baseWidth = 320.0f;
            baseHeight = 50.0f;
        }
    }

    private boolean isTablet() {
        DisplayMetrics metrics = new DisplayMetrics();
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // A device is a tablet when its shorter side in dp plus the navigation bar in dp reaches
        // 600. Example: 1200x1920 px at density 2 gives 600 dp, which is a tablet.
        return (Math.min((screenWidth / metrics.density), (screenHeight / metrics.density)) + (getNavigationBarHeight(activity) / metrics.density)) >= 600;
    }

    public void attach() {
        attachedView = this;
        released = false;
        // Cleared before sizing and loading so that a reattached view starts fresh.
        loaded = false;
        computeSize();
        adLoader.attachView(this);
    }

    public void load(String html, String placementId, boolean allowOverride) {
        this.html = html;
        // A new AdView is built on each load, with a NativeViewListener that sends its callbacks
        // back to this view and its loader.
        adView = new AdView(activity, this, Rm.AdUnit.NATIVE, placementId, allowOverride, new NativeViewListener(this, placementId));
        layoutAdView();
        setGravity(RelativeLayout.CENTER_IN_PARENT);
        setPadding(0, 0, 0, 0);
        addView(adView);
        addLayoutListener(true);
    }

    public void hide() {
        removeAdView(false);
    }

    public void release() {
        removeAdView(true);
    }

    public void show() {
        if (adView != null) {
            // All children are removed first so that the AdView appears only once. After a release
            // task has run, adView is null and nothing is shown.
            removeAllViews();
            addView(adView);
        }
    }
}
