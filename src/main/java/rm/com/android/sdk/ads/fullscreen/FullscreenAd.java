/*
 * Loads the interstitial model for one placement and builds its view. An HTML model goes to the
 * web view, and a model with both portrait and landscape images goes to the image layout. If the
 * configured close image fails to load, either path falls back to a close bitmap decoded from the
 * Base64 data in SdkUtils. Failures reach the listener through onRmAdFailed. Later callbacks for
 * closing, web errors, clicks, taps, impressions and display go to the server, the local cache and
 * the listener. The click and impression methods read the fetch id and click handler from adModel,
 * so createLayout must have loaded a non-null model before they run.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.RelativeLayout;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmInterstitial;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ads.base.BaseAd;
import rm.com.android.sdk.ads.model.InterstitialModel;
import rm.com.android.sdk.banner.click.BannerClickHandler;
import rm.com.android.sdk.report.AdReporter;
import rm.com.android.sdk.util.AdStateCache;
import rm.com.android.sdk.util.EventType;
import rm.com.android.sdk.util.OperationType;
import rm.com.android.sdk.util.SdkUtils;

/**
 * Ad model layer class for Fullscreen Ads.
 */

public class FullscreenAd extends BaseAd {

    private Activity activity;
    private String placementId;
    /**
     * Null until createLayout runs; each createLayout call replaces it with a freshly loaded
     * model.
     */
    private InterstitialModel adModel;
    private RmListener.Show listener;
    private InterstitialView layoutView;
    private final String msgNoModel = "Couldn't retrieve Fullscreen Model";
    private final String msgNoCreative = "No Fullscreen creative found";
    private final String msgNoImage = "Couldn't find Fullscreen image";
    private final String msgWebViewError = "Error while opening Fullscreen Ad on Webview";
    private final String msgReloadError = "Failed to reload Fullscreen after click";


    public FullscreenAd(Activity activity, String placementId, RmListener.Show listener) {
        this.activity = activity;
        this.placementId = placementId;
        this.listener = listener;
    }

    private void notifyFailed(String message) {
        if (listener != null)
            listener.onRmAdFailed(message);
    }

    /**
     * Returns true when the ad can't be shown, after telling the listener why. False means the
     * model exists and has at least one creative.
     */
    private boolean validateModel() {
        if (adModel == null) {
            notifyFailed(msgNoModel);
            return true;
        }
        if (hasNoCreative()) {
            notifyFailed(msgNoCreative);
            return true;
        }
        return false;
    }

    /**
     * True only when all three creative sources are null; a model with just HTML, or just one
     * image, passes.
     */
    private boolean hasNoCreative() {
        return adModel.getImagePortrait() == null
                && adModel.getImageLandscape() == null
                && adModel.getHtml() == null;
    }


    /**
     * When the model has HTML, {@code InterstitialView#showWebView} builds the layout.
     * Otherwise, when both images are present, {@code InterstitialView#showImages} is used.
     *
     * @param view holding layout
     * @return created Fullscreen view
     */
    public RelativeLayout createLayout(InterstitialView view) {
        layoutView = view;
        // Loaded under the INTERSTITIAL unit. A null result is reported and leaves the returned
        // layout null.
        adModel = (InterstitialModel) loadModel(Rm.AdUnit.INTERSTITIAL, placementId);
        RelativeLayout layoutInstance = null;
        if (adModel == null) {
            if (listener != null)
                listener.onRmAdFailed(msgNoModel);
        } else if (adModel.getHtml() != null) {
            String closeButton = adModel.getCloseButton();
            Bitmap closePng = loadBitmap(activity, closeButton);
            // If the configured close image can't be loaded, the built-in Base64 close icon is
            // decoded instead.
            if (closePng == null) {
                byte[] byteClose = Base64.decode(SdkUtils.closeButtonPng, Base64.DEFAULT);
                closePng = BitmapFactory.decodeByteArray(byteClose, 0, byteClose.length);
            }
            // The final false is forwarded to the AdView as allowOverride.
            layoutInstance = view.showWebView(adModel.getHtml(), placementId, closePng, false);
        } else if (adModel.getImageLandscape() != null && adModel.getImagePortrait() != null) {
            String imagePortraitUrl = adModel.getImagePortrait();
            String imageLandscapeUrl = adModel.getImageLandscape();
            String closeButton = adModel.getCloseButton();

            if (!validateModel()) {
                if (imagePortraitUrl != null && imageLandscapeUrl != null) {
                    Bitmap imagePortraitPng = loadBitmap(activity, imagePortraitUrl);
                    Bitmap imageLandscapePng = loadBitmap(activity, imageLandscapeUrl);
                    Bitmap closePng = loadBitmap(activity, closeButton);

                    // Both images must decode; if either is null the listener gets msgNoImage and
                    // no layout is returned.
                    if (imagePortraitPng != null && imageLandscapePng != null) {
                        if (closePng == null) {
                            byte[] byteClose = Base64.decode(SdkUtils.closeButtonPng, Base64.DEFAULT);
                            closePng = BitmapFactory.decodeByteArray(byteClose, 0, byteClose.length);
                        }

                        layoutInstance = view.showImages(imagePortraitPng, imageLandscapePng, closePng);
                    }
                    else
                        notifyFailed(msgNoImage);
                }
                else
                    notifyFailed(msgNoImage);
            }
        } else {
            // A model with neither HTML nor both images, for example only a portrait image, ends
            // here as a missing-image failure.
            notifyFailed(msgNoImage);
        }
        // Null on every failure path; non-null only when the view built a layout.
        return layoutInstance;
    }

    /**
     * Notifies dismissal first, then finishes the host activity only when it is an RmInterstitial;
     * any other host stays open.
     */
    public void onClosed() {
        if (listener != null)
            listener.onRmAdDismissed();
        if (activity instanceof RmInterstitial) {
            activity.finish();
        }
    }


    /**
     * The listener receives only the generic web view message, not the error code, description or
     * URL.
     */
    public void onWebViewError(int webErrorCode, String webErrorDescription, String webErrorFailingUrl){
        notifyFailed(msgWebViewError);

    }

    /**
     * Reports the click with the model's fetch id and notifies the listener before handing the URL
     * to BannerClickHandler, which is given a LinkClickedCallback on this ad.
     */
    public void onLinkClicked(String url) {
        new AdReporter().reportEvent(activity, Rm.AdUnit.INTERSTITIAL, placementId, adModel.getFetchId(),
                OperationType.CLICK);

        if (listener != null) {
            listener.onRmAdClicked();
        }

        new BannerClickHandler(activity, adModel.getClickHandler()).handleClickWithListener(
                activity, url, placementId, new LinkClickedCallback(this),Rm.AdUnit.INTERSTITIAL,adModel.getFetchId());
    }

    /**
     * Stamps both DISPLAYED and IMPRESSION in the local cache before sending the impression
     * report. The two timestamps come from separate clock reads and can differ slightly.
     */
    public void trackImpression() {
        // Update Local cache first
        AdStateCache.update(Rm.AdUnit.INTERSTITIAL, placementId, EventType.DISPLAYED, System
                .currentTimeMillis());
        AdStateCache.update(Rm.AdUnit.INTERSTITIAL, placementId, EventType.IMPRESSION, System
                .currentTimeMillis());

        new AdReporter().reportEvent(activity, Rm.AdUnit.INTERSTITIAL, placementId, adModel.getFetchId(),
                OperationType.IMPRESSION);
    }

    public void onDisplayed() {
        if (listener != null)
           listener.onRmAdDisplayed();
    }

    /**
     * Unlike onLinkClicked, this method sends no click report itself, and it opens the click
     * through the handler before the listener hears of it.
     */
    public void onTapped() {
        new BannerClickHandler(activity, adModel.getClickHandler()).openClickWithListener(
                Rm.AdUnit.INTERSTITIAL, placementId, adModel.getFetchId(), new TappedCallback(this));
        if (listener != null)
            listener.onRmAdClicked();
    }

}
