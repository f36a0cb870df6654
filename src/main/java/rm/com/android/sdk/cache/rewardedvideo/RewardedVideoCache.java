package rm.com.android.sdk.cache.rewardedvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ads.crypto.AdStore;
import rm.com.android.sdk.ads.crypto.CacheValidator;
import rm.com.android.sdk.util.AdStateCache;
import rm.com.android.sdk.util.ErrorReport;
import rm.com.android.sdk.util.EventType;
import rm.com.android.sdk.util.SdkLog;
import rm.com.android.sdk.util.exception.SdkException;

/**
 * Fetches, parses and stores one rewarded video ad, caching its media as well, then tells the
 * listener the outcome. Everything runs on the calling thread, which waits for it.
 */
public class RewardedVideoCache {
    private final String messageStart = "Caching RewardedVideo ad...";
    private final String messageFailure = "Caching RewardedVideo failed for unkown reason";


    /**
     * The result depends only on whether AdStore holds a video for the placement after validation.
     * A previously stored ad therefore counts as received even when this fetch failed.
     */
    private void onCacheResult(String placementId, String errorMsg, final RmListener.Cache listener) {
        CacheValidator.validateRewardedVideo(placementId);

        if (AdStore.getInstance().hasRewardedVideo(placementId)) {
            if (listener != null) {
                // The success callback is posted to the main looper and runs after this method
                // returns. The failure callback runs on the calling thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        listener.onRmAdReceived();
                    }
                });
            }
            AdStateCache.update(Rm.AdUnit.REWARDED_VIDEO, placementId, EventType.AD_CACHED, System.currentTimeMillis());
            SdkLog.info("RewardedVideo successfully cached");
        }
        else {
            if (listener != null)
                listener.onRmAdNotReceived(errorMsg);
            SdkLog.error(errorMsg);
        }
    }


    /**
     * No exception leaves this method. A non-null listener gets exactly one callback.
     */
    public void cache(Context context, final String placementId, final RmListener.Cache listener) {
        SdkLog.info(messageStart);

        // Kept when nothing throws and still nothing is stored, such as an ad whose video was not
        // served.
        String errorMsg = messageFailure;

        try {
            // Try to fetch  html body string from the ad server
            RewardedVideoFetcher fetcher = new RewardedVideoFetcher();
            String response = fetcher.fetchBody(context, Rm.AdUnit.REWARDED_VIDEO, placementId);

            // Try to parse the response body, create RewardedVideo model,
            // save images and video to cache and notify ad server with success
            RewardedVideoResponseHandler handler = new RewardedVideoResponseHandler(context);
            handler.handleResponse(response, placementId, listener);
        }
        catch (SdkException e) {
            // If anything went wrong during fetching and parsing an ad response,
            // remember the error message for later report
            errorMsg = e.toString();
        }
        catch (final Exception e) {
            // Non-SDK failures reach the app as a generic message and are sent as an error report.
            // SdkException text is passed as toString(), so it includes the exception class name.
            errorMsg = messageFailure;
            e.printStackTrace();
            new ErrorReport.ReportBuilder(e).setAdUnit(Rm.AdUnit.REWARDED_VIDEO).setCampaignId("cache").setPlacementId(placementId).build().reportIfAllowed();
        }

        // According to caching result either notify the app of success
        // or pass the error to the app and log it
        onCacheResult(placementId, errorMsg, listener);
    }
}
