/*
 * Holds a fixed snapshot of a native model's display fields for publisher code that draws the ad
 * itself. The constructor copies each getter's result once, so the getters never read the model
 * again. Publisher code calls reportImpression and reportClick to record and report what happened.
 * Each call also notifies the optional publisher listener.
 */
package rm.com.android.sdk.ads.nativeAd;

import android.app.Activity;
import android.content.Context;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ads.model.NativeModel;
import rm.com.android.sdk.banner.click.BannerClickHandler;
import rm.com.android.sdk.report.AdReporter;
import rm.com.android.sdk.util.AdStateCache;
import rm.com.android.sdk.util.EventType;
import rm.com.android.sdk.util.OperationType;

public class RMNativeAdObject {
    private final int ratingUsers;
    private final double price;
    private final double ratingStars;
    private final String callToAction;
    private final String description;
    private final String fetchId;
    private final String iconImageUrl;
    private final String mainImageUrl;
    private final String market;
    private final String title;
    private final String clickHandler;
    private final String placementId;
    private final String MODEL_NULL = "Couldn't retrieve Native Ad model from storage";
    private RmListener.Get publisherListener;

    public RMNativeAdObject(NativeModel nativeModel, String placementId, RmListener.Get listener) {
        // A null model still yields a usable object. The listener is told of the failure, numeric
        // fields become -1 and text fields become null, so later reports go out with a null
        // fetchId.
        if (nativeModel == null) {
            if (listener != null) {
                listener.onRmAdFailed(MODEL_NULL);
            }
            ratingUsers = -1;
            price = -1;
            ratingStars = -1;
            callToAction = null;
            description = null;
            fetchId = null;
            iconImageUrl = null;
            mainImageUrl = null;
            market = null;
            title = null;
            clickHandler = null;
        } else {
            ratingUsers = nativeModel.getRatingUsers();
            price = nativeModel.getPrice();
            ratingStars = nativeModel.getRatingStars();
            callToAction = nativeModel.getCallToAction();
            description = nativeModel.getDescription();
            fetchId = nativeModel.getFetchId();
            iconImageUrl = nativeModel.getIconImageUrl();
            mainImageUrl = nativeModel.getMainImageUrl();
            market = nativeModel.getMarket();
            title = nativeModel.getTitle();
            clickHandler = nativeModel.getClickHandler();
        }
        // Set in both branches, so the report methods behave the same way whether or not the model
        // was found.
        publisherListener = listener;
        this.placementId = placementId;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getDescription() {
        return description;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public String getMarket() {
        return market;
    }

    public double getPrice() {
        return price;
    }

    public double getRatingStars() {
        return ratingStars;
    }

    public int getRatingUsers() {
        return ratingUsers;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Opens the click through the stored click handler and fetch id, then notifies the listener.
     * Nothing is stamped in AdStateCache here.
     */
    public void reportClick(Activity activity) {
        new BannerClickHandler(activity, clickHandler).openClick(Rm.AdUnit.NATIVE, placementId, fetchId);
        if (publisherListener != null) {
            publisherListener.onRmAdClicked();
        }
    }

    /**
     * Each call records DISPLAYED and IMPRESSION with separate clock reads, so the two times can
     * differ slightly. It then sends the IMPRESSION report and notifies the listener. Nothing
     * limits this to one call per ad.
     */
    public void reportImpression(Context context) {
        AdStateCache.update(Rm.AdUnit.NATIVE, placementId, EventType.DISPLAYED, System.currentTimeMillis());
        AdStateCache.update(Rm.AdUnit.NATIVE, placementId, EventType.IMPRESSION, System.currentTimeMillis());
        new AdReporter().reportEvent(context, Rm.AdUnit.NATIVE, placementId, fetchId, OperationType.IMPRESSION);
        if (publisherListener != null) {
            publisherListener.onRmAdDisplayed();
        }
    }
}
