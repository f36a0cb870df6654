package rm.com.android.sdk.cache.rewardedvideo;

import android.content.Context;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.crypto.HttpRequester;
import rm.com.android.sdk.payload.AdRequestBuilder;
import rm.com.android.sdk.util.AdStateCache;
import rm.com.android.sdk.util.EventType;
import rm.com.android.sdk.util.OperationType;
import rm.com.android.sdk.util.exception.SdkException;

import static rm.com.android.sdk.util.SdkUtils.isNullOrEmpty;

/**
 * Builds the rewarded video request, posts it and blocks until the server answers.
 */
public class RewardedVideoFetcher {
    private final String serverNullMessage = "Server response was null";
    private final String bodyNullMessage = "Body created for request was null";

    public RewardedVideoFetcher() {
    }

    public String fetchBody(Context context, Rm.AdUnit adUnit, String placementId) throws SdkException {
        // Build the ad request body
        // that will be used for the request

        String body = AdRequestBuilder.getInstance()
                .buildAdRequest(context, adUnit, placementId, null, OperationType.FETCH).toString();

        // A request body that is null or empty fails before any network call is made.
        if (isNullOrEmpty(body))
            throw new SdkException(bodyNullMessage);


        // Measure time between request and response
        AdStateCache.update(adUnit, placementId, EventType.REQUEST_SENT, System.currentTimeMillis());

        // Send the request and wait for the server response
        String response = HttpRequester.postToApi(body);

        // Measure time between request and response
        AdStateCache.update(adUnit, placementId, EventType.RESPONSE_RECEIVED, System.currentTimeMillis());

        // If the response body is null or empty, throw 'null body' exception
        if (isNullOrEmpty(response)) {
            // An empty response is treated the same as a null one.
            throw new SdkException(serverNullMessage);
        }
        else {
            return response;
        }
    }
}
