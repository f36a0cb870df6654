/*
 * Fetches a banner ad for a placement, hands the response to BannerResponseHandler to build and
 * store the model, then tells the caller's listener whether the placement ended up in AdStore.
 * cacheBanner runs the request and storage steps and turns any failure into a message. It always
 * finishes with handleCacheResult, which judges the outcome by the store's contents rather than by
 * whether an exception was caught.
 */
package rm.com.android.sdk.banner.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ads.crypto.AdStore;
import rm.com.android.sdk.ads.crypto.PlacementChecker;
import rm.com.android.sdk.util.AdStateCache;
import rm.com.android.sdk.util.EventType;
import rm.com.android.sdk.util.SdkLog;
import rm.com.android.sdk.util.exception.RequestException;
import rm.com.android.sdk.util.ErrorReport.ReportBuilder;

public class BannerCacher {
    private final String cachingMessage = "Caching Banner ad...";
    private final String failureMessage = "Caching Banner failed for unkown reason";


    /**
     * Success is judged only by AdStore.isCached, and errorMessage is passed on unchanged, so it
     * is null when no exception was caught but the placement is still absent from the store.
     */
    private void handleCacheResult(String placementId, String errorMessage, RmListener.Cache cacheListener) {

        PlacementChecker.check(placementId);

        //notify the listener depending on whether the ad made it into the store
        if (AdStore.getInstance().isCached(placementId)){

            if (cacheListener != null) {
                // The success callback is posted to the main looper, while the failure callback
                // below runs on whatever thread called cacheBanner.
                new Handler(Looper.getMainLooper()).post(new CacheSuccessNotifier(this, cacheListener));
            }
            // The AD_CACHED time is recorded only on the success path.
            AdStateCache.update(Rm.AdUnit.BANNER, placementId, EventType.AD_CACHED, System.currentTimeMillis());

            SdkLog.info("Banner successfully cached");
        } else {
            if (cacheListener != null)
                cacheListener.onRmAdNotReceived(errorMessage);
            SdkLog.error(errorMessage);
        }

    }


    public void cacheBanner(Context context, String placementId, RmListener.Cache cacheListener) {
        SdkLog.info(cachingMessage);

        String errorMessage = null;

        try {

            //fetch response from the server
            String responseBody = new BannerRequester().fetchServerResponse(context, Rm.AdUnit.BANNER, placementId);

            //send the response for creation and storage.
            new BannerResponseHandler(context)
                    .handleResponse(responseBody, placementId, cacheListener);

        } catch (RequestException ex) {

            // Request failures pass their own description on to the listener, without an error
            // report.
            errorMessage = ex.toString();
        } catch (Exception ex) {
            // Any other failure gets the generic message and is printed and reported, tagged with
            // the placement.
            errorMessage = failureMessage;
            ex.printStackTrace();
            new ReportBuilder(ex).setAdUnit(Rm.AdUnit.BANNER).setCampaignId("cache").setPlacementId(placementId).build().reportIfAllowed();
        }

        // Runs after success and after either catch, so every path that reaches here ends in one
        // of the two listener outcomes.
        handleCacheResult(placementId, errorMessage, cacheListener);
    }
}
