package rm.com.android.sdk.ads.model;

import org.json.JSONObject;

import rm.com.android.sdk.util.JsonUtils;
import rm.com.android.sdk.util.exception.InvalidAdException;

/**
 * Model that represents only clientside click.
 */
public class ClickModel extends AdModel {

    public String getClickHandler() {
        return clickHandler;
    }

    private final String clickHandler;
    private final String tag;

    /**
     * Parses json and collects all needed data for Ad.
     *
     * @param json json.
     * @param tag  local tag that identifies our placement.
     * @throws InvalidAdException if campaignId or fetchId of Ad in json is not filled.
     */
    public ClickModel(JSONObject json, String tag) throws InvalidAdException {
        // Only the two ids are required, because a click model carries no content to validate.
        super(json, tag);

        // A missing key defaults to "browser". A key that is present is taken as JsonUtils returns
        // it, even if empty, and the default is not applied.
        if (!json.has("clickHandler")) {
            this.clickHandler = "browser";
        } else {
            this.clickHandler = JsonUtils.getString(json, "clickHandler");
        }

        this.tag = tag;
    }

    public String getFetchId() {
        return fetchId;
    }
}
