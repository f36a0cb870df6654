/*
 * Turns an Ad Server native ad JSON object into a model and refuses it with InvalidAdException
 * when it can't be shown. The superclass constructor first requires fetchId and campaignId. This
 * constructor then copies every field through its setters and validates by one of two routes: an
 * html ad needs only non-empty html, while an ad with a title needs every native field filled and
 * its numbers non-negative. Each refusal files an error report for the NATIVE unit before
 * throwing.
 */
package rm.com.android.sdk.ads.model;

import android.text.TextUtils;

import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.util.ErrorReport;
import rm.com.android.sdk.util.JsonUtils;
import rm.com.android.sdk.util.SdkUtils;
import rm.com.android.sdk.util.exception.InvalidAdException;

/**
 * Model that represents native ad.
 */
public class NativeModel extends AdModel {

    /**
     * The three numbers are range-checked only for a titled ad, where any value below zero refuses
     * it; zero itself passes.
     */
    private double price;
    private int ratingUsers;
    private double ratingStars;
    private String iconImageUrl;
    private String mainImageUrl;
    private String market;
    private String title;
    private String callToAction;
    private String description;
    private String html;
    private String clickHandler;
    private final String errorMessage = "No image or html was received";

    /**
     * Parses json and collects all needed data for Ad.
     *
     * @param json json.
     * @param tag  local tag that identifies our placement.
     * @throws InvalidAdException if the html or, for a titled ad, any of the native fields of Ad in json is invalid.
     */
    public NativeModel(JSONObject json, String tag) throws InvalidAdException {
        // Must come first: it throws for a missing fetchId or campaignId, so such an ad never
        // reaches the field reads below.
        super(json, tag);

        // Values are stored through the public setters and later read back through the getters for
        // validation, so the checks see exactly what these setters stored.
        setClickHandler(JsonUtils.getString(json, "clickHandler"));
        setHtml(JsonUtils.getString(json, "html"));
        // price is read as a double, so a fractional price such as 1.99 keeps its cents.
        setPrice(JsonUtils.getDouble(json, "price"));
        setTitle(JsonUtils.getString(json, "title"));
        setMarket(JsonUtils.getString(json, "market"));
        setRatingUsers(JsonUtils.getInt(json, "ratingUsers"));
        setDescription(JsonUtils.getString(json, "description"));
        setRatingStars(JsonUtils.getDouble(json, "ratingStars"));
        setIconImageUrl(JsonUtils.getString(json, "iconImageUrl"));
        setMainImageUrl(JsonUtils.getString(json, "mainImageUrl"));
        setCallToAction(JsonUtils.getString(json, "callToAction"));

        // A non-empty html makes this an html ad, and none of the native fields are checked in
        // this branch, so it may lack a title, images and the rest.
        if (!TextUtils.isEmpty(html)) {
            if (SdkUtils.isNullOrEmpty(getHtml())) {
                // The report is filed before the throw, tagged with the placement tag, so the
                // refusal is recorded even though the caller only sees the exception.
                new ErrorReport
                        .ReportBuilder(new Exception())
                        .setAdUnit(Rm.AdUnit.NATIVE)
                        .setCampaignId("createModelVideo")
                        .setPlacementId(tag)
                        .build().reportIfAllowed();
                throw new InvalidAdException(errorMessage);
            }
        } else {
            // With neither html nor a title nothing more is checked, so the model is kept with
            // only the ids validated by the superclass.
            if (!TextUtils.isEmpty(title)) {
                // For example price 0, ratingUsers 0 and ratingStars 4.5 with all six strings set
                // pass, while price -0.01 or a blank description refuses the ad.
                if (getPrice() < 0 ||
                        SdkUtils.isNullOrEmpty(getTitle()) ||
                        SdkUtils.isNullOrEmpty(getMarket()) ||
                        getRatingUsers() < 0 ||
                        SdkUtils.isNullOrEmpty(getDescription()) ||
                        getRatingStars() < 0 ||
                        SdkUtils.isNullOrEmpty(getIconImageUrl()) ||
                        SdkUtils.isNullOrEmpty(getMainImageUrl()) ||
                        SdkUtils.isNullOrEmpty(getCallToAction())) {
                    new ErrorReport
                            .ReportBuilder(new Exception())
                            .setAdUnit(Rm.AdUnit.NATIVE)
                            .setCampaignId("createModelVideo")
                            .setPlacementId(tag)
                            .build().reportIfAllowed();
                    throw new InvalidAdException(errorMessage);
                }
            }
        }
    }

    /**
     * @return int number of users who rated.
     */
    public int getRatingUsers() {
        return ratingUsers;
    }

    /**
     * Setters replace values without rerunning the constructor checks, so a caller can put the
     * model into a state the constructor would refuse.
     */
    public void setPrice(double price) {
        this.price = price;
    }

    public void setRatingUsers(int ratingUsers) {
        this.ratingUsers = ratingUsers;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    /**
     * @return double price.
     */
    public double getPrice() {
        return price;
    }

    /**
     * @return double number of stars.
     */
    public double getRatingStars() {
        return ratingStars;
    }

    public void setRatingStars(double ratingStars) {
        this.ratingStars = ratingStars;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setMainImageUrl(String mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getFetchId() {
        return fetchId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return String url of image.
     */
    public String getIconImageUrl() {
        return iconImageUrl;
    }

    /**
     * @return String click handler. Browser/App.
     */
    public String getClickHandler() {
        return clickHandler;
    }

    public void setClickHandler(String clickHandler) {
        this.clickHandler = clickHandler;
    }

    /**
     * @return String url of image.
     */
    public String getMainImageUrl() {
        return mainImageUrl;
    }

    /**
     * @return String html.
     */
    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    /**
     * @return String app market url.
     */
    public String getMarket() {
        return market;
    }

    /**
     * @return String title.
     */
    public String getTitle() {
        return title;
    }
}
