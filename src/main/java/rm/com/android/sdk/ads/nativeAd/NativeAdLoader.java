/*
 * Loads the stored native model for one placement and delivers it in one of two ways: as an
 * RMNativeAdObject that publisher code renders itself, or as HTML pushed into an attached
 * RMNativeViewStandard. Both getAdObject and attachView reload the model into the shared
 * nativeModel field and run hasError, which reports any failure to the optional publisher
 * listener. The click methods read that field, so one of the loading methods must have run first.
 */
package rm.com.android.sdk.ads.nativeAd;

import android.app.Activity;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ads.base.BaseAd;
import rm.com.android.sdk.ads.model.NativeModel;
import rm.com.android.sdk.banner.click.BannerClickHandler;
import rm.com.android.sdk.report.AdReporter;
import rm.com.android.sdk.util.OperationType;

public class NativeAdLoader extends BaseAd {
    private Activity activity;
    private NativeModel nativeModel;
    private final String modelNotFoundMessage = "Couldn't retrieve Native Model";
    private final String noCreativeMessage = "No Native creative found";
    private final String imageNotFoundMessage = "Couldn't find Native image";
    private final String webviewErrorMessage = "Error while opening Native Ad on Webview";
    private final String reloadFailedMessage = "Failed to reload Native after click";
    private RMNativeViewStandard adView;
    String placementId;
    private RmListener.Get publisherListener;

    public NativeAdLoader(Activity activity, String placementId, RmListener.Get listener) {
        this.activity = activity;
        this.placementId = placementId;
        this.publisherListener = listener;

    }

    /**
     * The listener is optional; with none set, failures are dropped without a trace.
     */
    private void notifyFailed(String error) {
        if (publisherListener != null) {
            publisherListener.onRmAdFailed(error);
        }
    }

    /**
     * A missing model is checked before a missing creative, so each failed load sends exactly one
     * message. Every call notifies the listener again on failure.
     */
    private boolean hasError() {
        boolean hasError = false;

        if (nativeModel == null) {
            notifyFailed(modelNotFoundMessage);
            hasError = true;
        } else if (hasNoCreative()) {
            notifyFailed(noCreativeMessage);
            hasError = true;
        }

        return hasError;
    }

    /**
     * Either source is enough. A model with only a main image URL passes, even though attachView
     * then has no HTML to load.
     */
    private boolean hasNoCreative() {
        return nativeModel.getHtml() == null && nativeModel.getMainImageUrl() == null;

    }

    public RMNativeAdObject getAdObject() {

        // Reloads on every call and overwrites the model that onAdClick and notifyClicked later
        // read.
        nativeModel = (NativeModel) loadModel(Rm.AdUnit.NATIVE, placementId);
        // A null result means the failure has already gone to the listener.
        return hasError() ? null : new RMNativeAdObject(nativeModel, placementId, publisherListener);
    }

    public void onAdClick(String url) {
        // The CLICK report is sent before the listener hears of the click, and both happen before
        // the click is handled.
        new AdReporter().reportEvent(activity, Rm.AdUnit.NATIVE, placementId, nativeModel.getFetchId(), OperationType.CLICK);
        if (publisherListener != null) {
            publisherListener.onRmAdClicked();
        }
        new BannerClickHandler(activity, nativeModel.getClickHandler()).handleClick(activity, url, placementId, Rm.AdUnit.NATIVE, nativeModel.getFetchId());
    }

    public void onError(int errorCode, String description, String failingUrl) {
        // Load errors are ignored.
    }

    public void attachView(RMNativeViewStandard adView) {
        this.adView = adView;
        nativeModel = (NativeModel) loadModel(Rm.AdUnit.NATIVE, placementId);
        // An image-only model passes hasError, so the view stays empty and no failure is reported.
        if (!hasError() && nativeModel.getHtml() != null) {
            this.adView.load(nativeModel.getHtml(), placementId, false);
        }
    }

    public void notifyDisplayed() {
        if (publisherListener != null) {
            publisherListener.onRmAdDisplayed();
        }
    }

    public void notifyClicked() {
        // Unlike onAdClick, this path sends no CLICK report and opens the click without a URL.
        new BannerClickHandler(activity, nativeModel.getClickHandler()).openClick(Rm.AdUnit.NATIVE, placementId, nativeModel.getFetchId());
        if (publisherListener != null) {
            publisherListener.onRmAdClicked();
        }
    }
}
