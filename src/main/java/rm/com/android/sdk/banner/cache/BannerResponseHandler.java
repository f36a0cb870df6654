/*
 * Turns a banner fetch response into a BannerModel, stores it in AdStore under the placement id
 * and reports a CACHE event with the model's fetch id. handleResponse parses the text, and
 * buildBannerModel reads the "settings" and "ad" objects, applies the settings to Config and
 * starts preloading the ad image. A parse failure is reported and rethrown as a RequestException
 * for BannerCacher to catch.
 */
package rm.com.android.sdk.banner.cache;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import lombok.SneakyThrows;
import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.report.AdReporter;
import rm.com.android.sdk.ads.crypto.AdStore;
import rm.com.android.sdk.ads.model.BannerModel;
import rm.com.android.sdk.download.ImageDownloader;
import rm.com.android.sdk.util.Config;
import rm.com.android.sdk.util.JsonUtils;
import rm.com.android.sdk.util.OperationType;
import rm.com.android.sdk.util.SdkUtils;
import rm.com.android.sdk.util.exception.RequestException;
import rm.com.android.sdk.util.ErrorReport.ReportBuilder;

public class BannerResponseHandler {

    /**
     * Used both for the image download and for the CACHE event report.
     */
    private Context context;
    private final String parseErrorMessage = "Error parsing response body into JSONObject";
    private final String nullResponseMessage = "Banner fetch response cannot be null";

    /**
     * RmBanner Response Handler Constructor Method.
     *
     * @param context Context of the Calling Activity
     */
    public BannerResponseHandler(Context context) {
        this.context = context;
    }


    /**
     * The model is built from the whole "ad" object; only the image url decides whether anything
     * more happens here.
     */
    private BannerModel buildBannerModel(JSONObject jsonObject, String placementId) {


        JSONObject settingsJson = JsonUtils.getJson(jsonObject, "settings");

        JSONObject ad = JsonUtils.getJson(jsonObject, "ad");

        String imageUrl = JsonUtils.getString(ad, "image");
        String adMarkup = JsonUtils.getString(ad, "html");
        String campaignId = JsonUtils.getString(ad, "campaignId");

        // Settings are applied before the model exists, so they take effect even if a later step
        // fails.
        Config.apply(settingsJson);

        BannerModel bannerModel = new BannerModel(ad, placementId);

        //preload the image
        if (!SdkUtils.isNullOrEmpty(imageUrl)) {
            // Skipped when the "image" string is null or empty; the model is returned either way.
            new ImageDownloader(context).downloadImage(imageUrl);
        }

        return bannerModel;
    }

    @SneakyThrows
    public void handleResponse(String response, String placementId, RmListener.Cache cacheListener) {

        JSONObject jsonObject = null;

        try {
            // Malformed text ends here: the JSON error is printed and reported, then rethrown as a
            // RequestException carrying the parse message.
            jsonObject = new JSONObject(response);
        } catch (JSONException je) {
            je.printStackTrace();

            new ReportBuilder(je).setAdUnit(Rm.AdUnit.BANNER).setCampaignId("createAndStoreModel1").setPlacementId(placementId).build().reportIfAllowed();

            throw new RequestException(parseErrorMessage);
        }

        BannerModel bannerModel = buildBannerModel(jsonObject, placementId);
        // Stored before the CACHE event is reported, so if reporting throws, BannerCacher still
        // finds the placement cached and reports success.
        AdStore.getInstance().store(placementId, bannerModel);
        new AdReporter().reportEvent(context, Rm.AdUnit.BANNER, placementId, bannerModel.getFetchId(), OperationType.CACHE);
    }


}
