package rm.com.android.sdk.ads.model;

import android.text.TextUtils;

import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.util.ErrorReport;
import rm.com.android.sdk.util.JsonUtils;
import rm.com.android.sdk.util.exception.InvalidAdException;

/**
 * Model that represents banner.
 */
public final class BannerModel extends AdModel {
    private final String image;
    private final String html;
    private final String clickHandler;
    private final String errorMessage = "No image or html was received";
    private final String tag;

    /**
     * Parses json and collects all needed data to show Banner.
     *
     * @param bannerJson json from Ad Server.
     * @param tag        local tag that identifies our placement.
     * @throws InvalidAdException if both image and html is empty. If that happens we can't show Banner.
     */
    public BannerModel(JSONObject bannerJson, String tag) throws InvalidAdException {
        // This throws before any banner field is read if fetchId or campaignId is missing.
        super(bannerJson, tag);
        image = JsonUtils.getString(bannerJson, "image");
        html = JsonUtils.getString(bannerJson, "html");
        clickHandler = JsonUtils.getString(bannerJson, "clickHandler");
        this.tag = tag;

        // Either kind of content is enough: a banner with only html or only an image is accepted,
        // and only both empty fails. clickHandler is not checked and may be empty.
        if (TextUtils.isEmpty(image) && TextUtils.isEmpty(html)) {
            new ErrorReport.ReportBuilder(new Exception())
                    .setAdUnit(Rm.AdUnit.BANNER)
                    .setCampaignId("createModelFromJson4")
                    .setPlacementId(tag)
                    .setLocation(campaignId).build().reportIfAllowed();
            throw new InvalidAdException(errorMessage);
        }
    }

    public String getImage() {
        return image;
    }

    public String getHtml() {
        return html;
    }

    public String getFetchId() {
        return fetchId;
    }

    public String getClickHandler() {
        return clickHandler;
    }
}
