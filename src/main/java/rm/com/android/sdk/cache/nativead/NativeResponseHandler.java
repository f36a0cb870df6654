/*
 * Turns a native ad server response into a cached model and tells the server that it was cached.
 * handleResponse parses the text as JSON. createAndStoreModel applies the settings section and
 * stores the model in AdStore. reportResult then sends a CACHE event with the model's fetch id. A
 * parse failure is reported and rethrown as SdkException.
 */
package rm.com.android.sdk.cache.nativead;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.report.AdReporter;
import rm.com.android.sdk.ads.crypto.AdStore;
import rm.com.android.sdk.ads.model.NativeModel;
import rm.com.android.sdk.util.Config;
import rm.com.android.sdk.util.ErrorReport;
import rm.com.android.sdk.util.JsonUtils;
import rm.com.android.sdk.util.OperationType;
import rm.com.android.sdk.util.exception.SdkException;

public class NativeResponseHandler {
    /**
     * Kept only for the CACHE report; parsing never uses it.
     */
    private Context context;

    private final String parseErrorMessage = "Error parsing response body into JSONObject";
    private final String nullResponseMessage = "Native fetch response cannot be null";
    private final String noMediaMessage = "No image or html was received";


    public NativeResponseHandler(Context context) {
        this.context = context;
    }


    private NativeModel createAndStoreModel(JSONObject response, String placementId)  {
        // Return Native ad json object
        JSONObject ad = JsonUtils.getJson(response, "ad");

        // Return Sdk settings json object
        JSONObject settings = JsonUtils.getJson(response, "settings");
        // Settings are applied before the ad is examined, so they take effect even when the ad has
        // nothing that can be stored.
        Config.apply(settings);

        // Create Native model object from received 'Native ad' json
        NativeModel model = new NativeModel(ad, placementId);


        // Store the Native model in cache
        if (ad.has("html")) {
            // Html wins: when an ad has both html and title, only the html slot is written.
            AdStore.getInstance().storeHtmlNative(placementId, model);
        }
        else if (ad.has("title")) {
            AdStore.getInstance().storeTitleNative(placementId, model);
        }

        // The model is returned and reported even when neither key was present and nothing was
        // stored; NativeCache's store lookup decides success.
        return model;
    }


    private void reportResult(Context context, String placementId, NativeModel model) {
        new AdReporter().reportEvent(context, Rm.AdUnit.NATIVE, placementId, model.getFetchId(), OperationType.CACHE);
    }


    public void handleResponse(String response, final String placementId, final RmListener.Cache listener) throws SdkException {
        JSONObject json;
        try {
            json = new JSONObject(response);
        }
        catch (JSONException e) {
            e.printStackTrace();
            new ErrorReport.ReportBuilder(e).setAdUnit(Rm.AdUnit.NATIVE).setCampaignId("createAndStoreModel4").setPlacementId(placementId).build().reportIfAllowed();
            // Rethrowing as SdkException makes NativeCache pass this message on instead of its
            // generic failure text.
            throw new SdkException(parseErrorMessage);
        }

        NativeModel model = createAndStoreModel(json, placementId);
        reportResult(context, placementId, model);
    }
}
