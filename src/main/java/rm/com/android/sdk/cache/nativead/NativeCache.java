package rm.com.android.sdk.cache.nativead;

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
 * Fetches, parses and stores one native ad per call, then tells the listener the outcome. The
 * network request runs on the calling thread, which waits for it.
 */
public class NativeCache {
    private final String messageStart = "Caching Native ad...";
    private final String messageFailure = "Caching Native failed for unknown reason";


    /**
     * Success is decided by what AdStore holds after validation, not by errorMsg. So an ad already
     * stored for this placement counts as received even when this fetch failed. A type other than
     * CUSTOM or STANDARD always takes the failure branch.
     */
    private void onCacheResult(final Rm.Native type, String placementId, String errorMsg, final RmListener.Cache listener) {
        if (Rm.Native.NATIVE_AD_CUSTOM.equals(type)) {
            CacheValidator.validateNativeCustom(placementId);
        }

        if (Rm.Native.NATIVE_AD_STANDARD.equals(type)) {
            CacheValidator.validateNativeStandard(placementId);
        }

        if ((Rm.Native.NATIVE_AD_CUSTOM.equals(type) && AdStore.getInstance().hasNativeCustom(placementId)) ||
                (Rm.Native.NATIVE_AD_STANDARD.equals(type) && AdStore.getInstance().hasNativeStandard(placementId))) {
            if (listener != null) {
                // The success callback is posted to the main looper, so it runs after this method
                // returns. The failure callback runs on the calling thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        listener.onRmAdReceived();
                    }
                });
            }
            AdStateCache.update(Rm.AdUnit.NATIVE, placementId, EventType.AD_CACHED, System.currentTimeMillis());
            SdkLog.info("Native successfully cached");
        }
        else {
            if (listener != null)
                listener.onRmAdNotReceived(errorMsg);
            SdkLog.error(errorMsg);
        }
    }


    /**
     * No exception leaves this method. A non-null listener gets exactly one callback, either
     * received or not received.
     */
    public void cache(Context context, Rm.Native type, final String placementId, Integer rmAdWidth, Integer rmAdHeight, final RmListener.Cache listener) {
        SdkLog.info(messageStart);

        // Kept when nothing throws and still nothing is stored, such as an ad with neither html
        // nor title.
        String errorMsg = messageFailure;
        try {
            // Try to fetch  html body string from the ad server
            NativeFetcher fetcher = new NativeFetcher();
            String response = fetcher.fetchBody(context, type, Rm.AdUnit.NATIVE, placementId, rmAdWidth, rmAdHeight);

            // Try to parse the response body, create Native model,
            // store it in cache and notify ad server with success
            NativeResponseHandler handler = new NativeResponseHandler(context);
            handler.handleResponse(response, placementId, listener);
        }
        catch (SdkException e) {
            // If anything went wrong during fetching and parsing an ad response,
            // remember the error message for later report
            errorMsg = e.toString();
        }
        catch (final Exception e) {
            // Non-SDK failures reach the app as a generic message and are sent as an error report.
            // SdkException text is passed as toString(), so it starts with the exception class
            // name.
            errorMsg = messageFailure;
            e.printStackTrace();
            new ErrorReport.ReportBuilder(e).setAdUnit(Rm.AdUnit.NATIVE).setCampaignId("cache").setPlacementId(placementId).build().reportIfAllowed();
        }

        // According to caching result either notify the app of success
        // or pass the error to the app and log it
        onCacheResult(type, placementId, errorMsg, listener);
    }
}
