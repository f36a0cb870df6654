/*
 * Builds the FETCH request body for one ad unit and placement, posts it to the API and returns the
 * raw response text. Request-sent and response-received times are recorded in AdStateCache around
 * the HTTP call. An empty body or an empty response becomes a RequestException, which
 * @SneakyThrows lets leave the method without a throws clause.
 */
package rm.com.android.sdk.banner.cache;

import android.content.Context;

import lombok.SneakyThrows;
import rm.com.android.sdk.Rm;
import rm.com.android.sdk.crypto.HttpRequester;
import rm.com.android.sdk.payload.AdRequestBuilder;
import rm.com.android.sdk.util.AdStateCache;
import rm.com.android.sdk.util.EventType;
import rm.com.android.sdk.util.OperationType;
import rm.com.android.sdk.util.SdkUtils;
import rm.com.android.sdk.util.exception.RequestException;

public class BannerRequester {

    private final String serverNullMessage = "Server response was null";
    private final String bodyNullMessage = "Body created for request was null";

    /**
     * RmBanner Requester Constructor Method
     */
    BannerRequester() {}


    /**
     * Fetches the Server Response for the given placement id and returns it to the calling methods
     *
     * @param context     Context of the Calling Activity
     * @param adUnit Ad Unit whose response is to be fetched
     * @param placementId Placement whose response is to be fetched
     * @return Server response
     * @throws RequestException
     */
    @SneakyThrows
    public String fetchServerResponse(Context context, Rm.AdUnit adUnit, String placementId) {


        /* get json body for the placement id */
        String bodyForRequest = AdRequestBuilder
                .getInstance().buildAdRequest(
                        context, adUnit, placementId, null, OperationType.FETCH).toString();

        // Checked before any state update, so a body that fails to build leaves no REQUEST_SENT
        // entry.
        if (SdkUtils.isNullOrEmpty(bodyForRequest)) {
            throw new RequestException(bodyNullMessage);
        }

        AdStateCache.update(adUnit, placementId, EventType.REQUEST_SENT, System.currentTimeMillis());

        /* make request */
        String response = HttpRequester.postToApi(bodyForRequest);

        // Recorded before the emptiness check, so an empty response still counts as received.
        AdStateCache.update(adUnit, placementId, EventType.RESPONSE_RECEIVED, System.currentTimeMillis());

        // Both null and empty text fail here, so callers only ever get a non-empty response.
        if(SdkUtils.isNullOrEmpty(response))
            throw new RequestException(serverNullMessage);

        return response;
    }

}
