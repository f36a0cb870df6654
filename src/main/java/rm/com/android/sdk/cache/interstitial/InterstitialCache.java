/*
 * Fetches one interstitial's response body, parses it, applies its settings, builds an image or
 * video model, downloads that model's media and puts the model into AdStore, then reports a CACHE
 * event. cache runs this whole path synchronously. It then picks the listener callback from what
 * AdStore holds afterwards, not from whether this attempt threw. createAndStoreModel turns an
 * unparseable body into SdkException, and cacheImages handles only the image keys the ad carries.
 */
package rm.com.android.sdk.cache.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ads.crypto.AdStore;
import rm.com.android.sdk.ads.model.InterstitialModel;
import rm.com.android.sdk.ads.model.VideoModel;
import rm.com.android.sdk.cache.rewardedvideo.RewardedVideoFetcher;
import rm.com.android.sdk.download.ImageDownloader;
import rm.com.android.sdk.report.AdReporter;
import rm.com.android.sdk.util.AdStateCache;
import rm.com.android.sdk.util.Config;
import rm.com.android.sdk.util.ErrorReport;
import rm.com.android.sdk.util.EventType;
import rm.com.android.sdk.util.JsonUtils;
import rm.com.android.sdk.util.OperationType;
import rm.com.android.sdk.util.SdkLog;
import rm.com.android.sdk.util.exception.SdkException;

import static rm.com.android.sdk.util.SdkUtils.isNullOrEmpty;

/**
 * Fetches, parses and stores one interstitial, an image or html ad or, when the ad has a video, a
 * video ad, caching its images and video, then tells the listener the outcome. It runs on the
 * calling thread, which waits for it, like the other units' caches.
 */
public class InterstitialCache {
    private final String messageStart = "Caching Interstitial ad...";
    private final String messageFailure = "Caching Interstitial failed for unknown reason";
    private final String parseErrorMessage = "Error parsing response body into JSONObject";
    /**
     * Keys of the ad object whose values are image URLs. A key that is absent or empty is skipped,
     * so an ad with only imagePortrait downloads just that one image.
     */
    private final String[] imageKeys = {"imagePortrait", "imageLandscape", "closeButton",
            "replayButton", "soundOn", "soundOff"};

    /**
     * Media are cached before the model is stored, and the CACHE event is sent after storing.
     */
    private void createAndStoreModel(Context context, String response, String placementId) throws SdkException {
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            // The JSONException's own text is dropped, so the listener only ever sees
            // parseErrorMessage for a body that isn't JSON.
            throw new SdkException(parseErrorMessage);
        }
        // Settings are applied before any model is built, so a response whose ad then fails to
        // build still changes Config.
        Config.apply(JsonUtils.getJson(json, "settings"));
        JSONObject ad = JsonUtils.getJson(json, "ad");

        // A non-empty "video" value picks the VideoModel branch; an absent or empty one keeps the
        // plain InterstitialModel.
        String video = JsonUtils.getString(ad, "video");
        String fetchId;
        if (isNullOrEmpty(video)) {
            InterstitialModel model = new InterstitialModel(ad, placementId);
            cacheImages(context, ad);
            AdStore.getInstance().storeInterstitial(placementId, model);
            fetchId = model.getFetchId();
        } else {
            VideoModel model = new VideoModel(ad, placementId);
            cacheImages(context, ad);
            new ImageDownloader(context).cacheIfMissing(video);
            AdStore.getInstance().storeInterstitial(placementId, model);
            fetchId = model.getFetchId();
        }
        // Reached only when storing did not throw; fetchId comes from whichever model was stored.
        new AdReporter().reportEvent(context, Rm.AdUnit.INTERSTITIAL, placementId, fetchId, OperationType.CACHE);
    }

    private void cacheImages(Context context, JSONObject ad) {
        for (String key : imageKeys) {
            String url = JsonUtils.getString(ad, key);
            if (!isNullOrEmpty(url)) {
                new ImageDownloader(context).downloadImage(url);
            }
        }
    }

    /**
     * No exception leaves this method. A non-null listener gets exactly one callback: received,
     * posted to the main looper, when the store holds an interstitial for the placement, else not
     * received on the calling thread.
     */
    public void cache(Context context, final String placementId, final RmListener.Cache listener) {
        SdkLog.info(messageStart);

        String errorMsg = null;
        try {
            // The fetch and the parse both run on the calling thread. Every failure is turned into
            // errorMsg below instead of leaving this method.
            String response = new RewardedVideoFetcher().fetchBody(context, Rm.AdUnit.INTERSTITIAL, placementId);
            createAndStoreModel(context, response, placementId);
        } catch (SdkException e) {
            // Throwable.toString() gives the exception's class name, a colon and then its message,
            // and that whole string is what onRmAdNotReceived gets.
            errorMsg = e.toString();
        } catch (final Exception e) {
            // Any other exception, such as a runtime one thrown while building a model, gets the
            // generic message and is sent as an error report with campaign id "cache".
            errorMsg = messageFailure;
            e.printStackTrace();
            new ErrorReport.ReportBuilder(e).setAdUnit(Rm.AdUnit.INTERSTITIAL).setCampaignId("cache").setPlacementId(placementId).build().reportIfAllowed();
        }

        // The outcome is read from AdStore, not from errorMsg. An interstitial already stored for
        // this placement therefore still yields onRmAdReceived after this attempt fails.
        if (AdStore.getInstance().hasInterstitial(placementId)) {
            if (listener != null) {
                // Success is posted to the main looper, so the listener runs on the UI thread
                // whatever thread called cache, and it fires only after this method returns.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        listener.onRmAdReceived();
                    }
                });
            }
            // AD_CACHED writes slot 2 of this placement's TimingData with the current wall-clock
            // time.
            AdStateCache.update(Rm.AdUnit.INTERSTITIAL, placementId, EventType.AD_CACHED, System.currentTimeMillis());
            SdkLog.info("Interstitial successfully cached");
        } else {
            // Failure is called back directly on the calling thread. errorMsg is null if nothing
            // threw but the store still holds nothing, and SdkLog prints that as "null".
            if (listener != null)
                listener.onRmAdNotReceived(errorMsg);
            SdkLog.error(errorMsg);
        }
    }
}
