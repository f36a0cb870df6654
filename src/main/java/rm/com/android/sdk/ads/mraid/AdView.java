/*
 * Wraps a JavaScript-enabled WebView in a RelativeLayout and keeps the MRAID state of its
 * creative. Commands from the creative arrive through dispatchCommand and MraidBridge and end in
 * expand, loadExpandedUrl, resize, closeAd or setOrientation. These change the web view's layout
 * params, add or remove the close button and set state, and closeAd reports the new state back to
 * the script. The screen size that prepareLayoutChange records at construction serves both as the
 * expand size and as the bound for resize. The orientation listener runs only while the view is
 * attached to a window.
 */
package rm.com.android.sdk.ads.mraid;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.net.Uri;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.download.ImageDownloader;
import rm.com.android.sdk.util.SdkUtils;

/**
 * Holds an HTML (MRAID) creative in a WebView, placed in its host layout, and carries out the
 * MRAID commands the creative sends through {@link MraidWebViewClient}.
 */
public class AdView extends RelativeLayout {

    static final String MRAID_URL = "https://assets.example/mraid.js";

    final Activity activity;
    final Rm.AdUnit adUnit;
    /**
     * Always holds the same value as adUnit; both are set from the constructor's adUnit.
     */
    final Rm.AdUnit placementType;
    final String placementId;
    final boolean allowOverride;
    final AdViewListener listener;
    final WebView webView;
    final OrientationListener orientationListener;
    /**
     * Drives the layout decisions. stateName holds the state name last sent to the script through
     * fireStateChange.
     */
    State state = State.DEFAULT;
    String stateName = "default";
    /**
     * Set whenever the ad expands or resizes, and cleared when closeAd returns it to default.
     */
    CloseListener closeListener;
    ImageView closeButton;
    /**
     * The corner read by addCloseButton. A value starting with bottom aligns the button to the
     * bottom, and one ending in left aligns it to the left. closeAd resets it to top-right.
     */
    String closePosition = "top-right";
    /**
     * expand and loadExpandedUrl OR their argument into this flag, so a later false does not undo
     * an earlier true.
     */
    boolean useCustomClose;
    boolean clicked;
    /**
     * Screen size in pixels from prepareLayoutChange. It is both the expanded size and the cap
     * resize applies when offscreen is not allowed.
     */
    float maxWidth, maxHeight;
    int orientation;
    /**
     * Kept so closeAd can restore the creative after a two-part expand has replaced the page.
     */
    private String html;
    /**
     * Non-null only after a two-part expand, which tells closeAd to reload the saved html.
     */
    private String expandedUrl;

    /**
     * @param host          the layout the caller puts this view in
     * @param allowOverride passed with each click to the listener; when true no close button is
     *                      added on expand
     */
    public AdView(Activity activity, ViewGroup host, Rm.AdUnit adUnit, String placementId, boolean allowOverride, AdViewListener listener) {

        super(activity);

        this.activity = activity;
        this.adUnit = adUnit;
        this.placementType = adUnit;
        this.placementId = placementId;
        this.allowOverride = allowOverride;
        this.listener = listener;

        webView = new WebView(activity);
        // The web view needs an id because the close button's layout rules align to it.
        webView.setId(generateViewId());
        webView.getSettings().setJavaScriptEnabled(true);
        // Commands and page events from the creative go through MraidWebViewClient, which is given
        // the same allowOverride.
        webView.setWebViewClient(new MraidWebViewClient(this, allowOverride, MRAID_URL));
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        orientationListener = new OrientationListener(this, activity, SensorManager.SENSOR_DELAY_NORMAL);
        // The initial maximum size comes from the display metrics at construction.
        prepareLayoutChange();
    }

    /**
     * Loads the creative with the mraid.js in front of it.
     */
    public void loadHtml(String html) {

        this.html = html;
        // A null base url is passed; MraidBridge.buildHtml combines the creative with the script
        // url.
        webView.loadDataWithBaseURL(null, MraidBridge.buildHtml(html, MRAID_URL), "text/html", "UTF-8", null);
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
        // Sensor events are received only while the view is attached.
        orientationListener.enable();
    }

    @Override
    protected void onDetachedFromWindow() {

        // Disabled before the superclass detaches, so no orientation callback reaches a detached
        // view.
        orientationListener.disable();
        super.onDetachedFromWindow();
    }

    void dispatchCommand(String url) {

        MraidBridge.dispatchCommand(webView, url, new MraidCommandListener(this));
    }

    void fireStateChange(String state) {

        // The name is recorded before the script is told, so stateName always matches the last
        // state sent.
        stateName = state;
        MraidBridge.fireStateChange(webView, state);
    }

    void fireReadyEvent(String state, String placementType, int maxWidth, int maxHeight, int width, int height, int left, int top) {

        MraidBridge.fireReadyEvent(webView, state, placementType, maxWidth, maxHeight, width, height, left, top);
    }

    /**
     * A link that stays on the creative's own page (about:blank, data:, a bare "#") names no
     * landing page: the click is then fetched from the ad server.
     */
    boolean namesNoLandingPage(String url) {

        // For "#", Uri.parse finds no scheme and the result is true. For "about:blank" the scheme
        // is about, which is also true. A url with the https scheme gives false.
        String scheme = Uri.parse(url).getScheme();
        return scheme == null || "about".equals(scheme) || "data".equals(scheme);
    }

    int[] getPosition(AdView view) {

        int[] position = new int[2];
        // getLocationOnScreen fills in x and then y, so position[0] is left and position[1] is
        // top.
        view.getLocationOnScreen(position);
        return position;
    }

    /**
     * Expands the creative to the screen size, with a close button unless it draws its own.
     */
    void expand(boolean useCustomClose) {

        this.useCustomClose |= useCustomClose;
        state = State.EXPANDED;
        closeListener = new MraidCloseListener(this);
        // state must be EXPANDED before this call because updateSize ignores every other state;
        // the web view takes the full maxWidth by maxHeight.
        updateSize((int) maxWidth, (int) maxHeight);

        // With allowOverride true no button is added, even when the creative draws none.
        if (!allowOverride && !this.useCustomClose) {
            addCloseButton(webView);
        }
    }

    /**
     * Two-part expand: loads the url's page into the web view, expanded by {@link ExpandCallback}.
     */
    void loadExpandedUrl(String url, boolean useCustomClose) {

        this.useCustomClose |= useCustomClose;
        expandedUrl = url;
        closeListener = new MraidCloseListener(this);
        // The page is fetched in the background and ExpandCallback finishes the expand; state is
        // not changed here.
        new ImageDownloader.DownloadTask(url, new ExpandCallback(this, allowOverride)).execute();
    }

    void resize(int dpWidth, int dpHeight, int dpOffsetX, int dpOffsetY, String customClosePosition, boolean allowOffscreen) {

        int width = SdkUtils.dpToPx(activity, dpWidth);
        int height = SdkUtils.dpToPx(activity, dpHeight);

        // Unless offscreen is allowed, each side is capped at the screen size; a 2000 px wide
        // request on a 1080 px screen becomes 1080. The offsets are never capped.
        if (!allowOffscreen) {
            width = Math.min(width, (int) maxWidth);
            height = Math.min(height, (int) maxHeight);
        }

        LayoutParams params = new LayoutParams(width, height);
        params.leftMargin = SdkUtils.dpToPx(activity, dpOffsetX);
        params.topMargin = SdkUtils.dpToPx(activity, dpOffsetY);
        webView.setLayoutParams(params);

        state = State.RESIZED;
        closeListener = new MraidCloseListener(this);
        closePosition = customClosePosition;
        // A resized ad always gets a close button at the position the creative asked for, whatever
        // useCustomClose or allowOverride say.
        addCloseButton(webView);
    }

    /**
     * An expanded or resized ad goes back to its default size; an ad in its default size is
     * hidden and the listener told it closed.
     */
    void closeAd(AdView adView) {

        // Works on the adView argument, not on this, so the caller picks which view to close.
        if (adView.state == State.EXPANDED || adView.state == State.RESIZED) {

            // The button and close state are removed and the position reset, and the web view
            // returns to full size.
            adView.removeView(adView.closeButton);
            adView.closeButton = null;
            adView.closeListener = null;
            adView.closePosition = "top-right";
            adView.webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            // After a two-part expand the web view still shows the expanded page, so the saved
            // creative html is loaded again.
            if (adView.expandedUrl != null) {
                adView.expandedUrl = null;
                adView.loadHtml(adView.html);
            }

            adView.state = State.DEFAULT;
            adView.fireStateChange("default");

        } else {

            // Every other state, hidden included, lands here, so each such call tells the
            // listener.
            adView.state = State.HIDDEN;
            adView.fireStateChange("hidden");
            adView.listener.onClose();
        }
    }

    /**
     * Adds the close button over a corner of the web view: closePosition, top-right by default.
     */
    void addCloseButton(WebView webView) {

        // Any earlier button is removed first, so repeated resizes do not stack buttons.
        removeView(closeButton);

        byte[] png = Base64.decode(SdkUtils.closeButtonPng, Base64.DEFAULT);
        closeButton = new ImageView(activity);
        closeButton.setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
        closeButton.setOnClickListener(new CloseClickListener(this));

        int size = SdkUtils.dpToPx(activity, SdkUtils.defaultIconSize);
        LayoutParams params = new LayoutParams(size, size);
        // bottom-left gives ALIGN_BOTTOM and ALIGN_LEFT. center, or any other value, falls back to
        // top and right.
        params.addRule(closePosition.startsWith("bottom") ? ALIGN_BOTTOM : ALIGN_TOP, webView.getId());
        params.addRule(closePosition.endsWith("left") ? ALIGN_LEFT : ALIGN_RIGHT, webView.getId());
        // Added after the web view, so the button is drawn above it.
        addView(closeButton, params);
    }

    /**
     * MRAID setOrientationProperties: a forced orientation is applied; otherwise the screen turns
     * freely when allowed and is locked where it is when not.
     */
    void setOrientation(int orientation, boolean allowOrientationChange) {

        // UNSPECIFIED with allowOrientationChange false gives SCREEN_ORIENTATION_LOCKED.
        // UNSPECIFIED with the flag true stays UNSPECIFIED, and any forced value, such as
        // landscape, passes through whatever the flag says.
        activity.setRequestedOrientation(orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED || allowOrientationChange
                ? orientation : ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    /**
     * Takes the current orientation and screen size as the maximum size.
     */
    void prepareLayoutChange() {

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // This is the Configuration orientation constant, not an ActivityInfo one.
        orientation = getResources().getConfiguration().orientation;
        maxWidth = metrics.widthPixels;
        maxHeight = metrics.heightPixels;
    }

    /**
     * Sizes the web view of an expanded ad; other states keep their size.
     */
    void updateSize(int width, int height) {

        if (state == State.EXPANDED) {
            webView.setLayoutParams(new LayoutParams(width, height));
        }
    }

    /**
     * Lays out the web view again and, only when the ad is expanded, sends the script its new size
     * and position on screen; a default or resized ad gets no size event from here.
     */
    void applyLayoutChange() {

        int[] position = getPosition(this);
        webView.requestLayout();

        if (state == State.EXPANDED) {
            MraidBridge.fireSizeChange(webView, (int) maxWidth, (int) maxHeight, position[0], position[1]);
        }
    }

    /**
     * The MRAID states of the ad.
     */
    enum State {
        DEFAULT, EXPANDED, RESIZED, HIDDEN
    }

    /**
     * Implemented by the listener set as closeListener while the ad is expanded or resized.
     */
    interface CloseListener {

        void onClose();
    }

    /**
     * Told of the creative's close, clicks and load errors.
     */
    public interface AdViewListener {

        void onClose();

        /**
         * @param url           the url the creative opened
         * @param reload        true when the url names no landing page (see namesNoLandingPage)
         * @param allowOverride the AdView's allowOverride, or true for an MRAID open
         */
        void onClick(String url, boolean reload, boolean allowOverride);

        void onError(Integer errorCode, String description, String failingUrl);
    }
}
