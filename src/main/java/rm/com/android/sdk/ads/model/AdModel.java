package rm.com.android.sdk.ads.model;

import org.json.JSONObject;

import rm.com.android.sdk.util.ErrorReport;
import rm.com.android.sdk.util.JsonUtils;
import rm.com.android.sdk.util.SdkUtils;
import rm.com.android.sdk.util.exception.InvalidAdException;

/**
 * Base class for ads.
 */
public class AdModel {

    protected final String status;
    protected final String fetchId;
    protected final String campaignId;

    /**
     * Checks if the json is valid and has both campaign and fetch id set.
     *
     * @param ad    json received from Ad Server.
     * @param place our local tag that identifies current placement.
     * @throws InvalidAdException if either campaignId or fetchId is null or empty.
     */
    public AdModel(JSONObject ad, String place) throws InvalidAdException {
        // status is fixed to "Not received" here, and subclasses such as VideoModel reuse it as
        // the exception message.
        this.status = "Not received";
        this.fetchId = JsonUtils.getString(ad, "fetchId");
        this.campaignId = JsonUtils.getString(ad, "campaignId");

        // Every subclass calls this constructor first, so no model object exists without both ids.
        // An empty string counts as missing.
        if (SdkUtils.isNullOrEmpty(fetchId) || SdkUtils.isNullOrEmpty(campaignId)) {
            new ErrorReport.ReportBuilder(new Exception())
                    .setPlacementId(place)
                    .setCampaignId("adModel").build().reportIfAllowed();
            throw new InvalidAdException(status);
        }
    }
}
