package rm.com.android.sdk.ads.model;

import android.text.TextUtils;

import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.util.ErrorReport;
import rm.com.android.sdk.util.JsonUtils;
import rm.com.android.sdk.util.exception.InvalidAdException;

/**
 * Model that represents interstitial.
 */
public class InterstitialModel extends AdModel {
    private final String errorMessage = "No image or html was received";
    private String imagePortrait;
    private String imageLandscape;
    private String html;
    private String clickHandler;
    private String closeButton;
    private String tag;

    /**
     * Parses json and collects all needed data to show Interstitial.
     *
     * @param adJson json from AdServer.
     * @param tag    local tag that identifies our placement.
     * @throws InvalidAdException if both image and html is empty. If that happens
     *                                        we can't show interstitial and we have to inform Ad Server
     *                                        that we couldn't show interstitial because we haven't received any data
     *                                        to show the ad.
     */
    public InterstitialModel(JSONObject adJson, String tag) throws InvalidAdException {
        super(adJson, tag);

        // The fields start null and only the branch taken below fills them, so callers must expect
        // null for the content kind not received.
        imagePortrait = null;
        imageLandscape = null;
        html = null;
        clickHandler = null;
        closeButton = null;

        // The presence of the "html" key decides the kind. Html wins even when image keys are also
        // sent, and the images are then not read.
        if (adJson.has("html")) {
            clickHandler = JsonUtils.getString(adJson, "clickHandler");
            html = JsonUtils.getString(adJson, "html");
            closeButton = JsonUtils.getString(adJson, "closeButton");

            if (TextUtils.isEmpty(html)) {
                new ErrorReport.ReportBuilder(new Exception())
                        .setAdUnit(Rm.AdUnit.INTERSTITIAL)
                        .setCampaignId("createModelFromJsonhtml")
                        .setPlacementId(tag).build().reportIfAllowed();
                throw new InvalidAdException(errorMessage);
            }
        } else {
            // Without "html" the ad is an image ad, and either orientation being non-empty is
            // enough; with neither image the ad is refused.
            imagePortrait = JsonUtils.getString(adJson, "imagePortrait");
            imageLandscape = JsonUtils.getString(adJson, "imageLandscape");
            closeButton = JsonUtils.getString(adJson, "closeButton");

            if (TextUtils.isEmpty(imageLandscape) && TextUtils.isEmpty(imagePortrait)) {
                new ErrorReport.ReportBuilder(new Exception())
                        .setAdUnit(Rm.AdUnit.INTERSTITIAL)
                        .setCampaignId("createModelFromJson2" + imageLandscape + imagePortrait)
                        .setPlacementId(tag).build().reportIfAllowed();
                throw new InvalidAdException(errorMessage);
            }
        }
        // tag is assigned only after validation. A thrown exception discards the object anyway.
        this.tag = tag;
    }

    public String getImagePortrait() {
        return imagePortrait;
    }

    public String getImageLandscape() {
        return imageLandscape;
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

    public String getCloseButton() {
        return closeButton;
    }
}
