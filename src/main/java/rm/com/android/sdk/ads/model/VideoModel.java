/*
 * Turns an Ad Server video ad JSON object into a model whose getters expose the video, images,
 * player styling strings, skip time and an optional VAST section. After the superclass checks
 * fetchId and campaignId, every field is read and VAST is parsed. Only then is the ad refused,
 * with a REWARDED_VIDEO error report, when the video or either orientation image is null or empty.
 */
package rm.com.android.sdk.ads.model;

import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.util.ErrorReport;
import rm.com.android.sdk.util.JsonUtils;
import rm.com.android.sdk.util.SdkUtils;
import rm.com.android.sdk.util.exception.InvalidAdException;

/**
 * Model that represents interstitialvideo.
 */
public class VideoModel extends AdModel {

    /**
     * Protected so subclasses can read them directly; all are final and fixed once the constructor
     * returns.
     */
    protected final String video;
    protected final String tag;
    protected final String imagePortrait;
    protected final String imageLandscape;
    protected final String sliderColor;
    protected final String sliderBackground;
    protected final String closeButton;
    protected final String replayButton;
    protected final String soundOn;
    protected final String soundOff;
    protected final String clickHandler;
    /**
     * Set only in the constructor; vast stays null when the JSON has no vast object.
     */
    private int skipTime;
    private VastModel vast;

    /**
     * Parses json.
     *
     * @throws InvalidAdException if campaignId, fetchId, video or one of the images is null or empty.
     */
    public VideoModel(JSONObject videoJson, String tag) throws InvalidAdException {
        super(videoJson, tag);

        this.skipTime = JsonUtils.getInt(videoJson, "videoSkipTime");
        this.tag = tag;
        imagePortrait = JsonUtils.getString(videoJson, "imagePortrait");
        imageLandscape = JsonUtils.getString(videoJson, "imageLandscape");
        video = JsonUtils.getString(videoJson, "video");
        sliderBackground = JsonUtils.getString(videoJson, "sliderBackground");
        sliderColor = JsonUtils.getString(videoJson, "sliderColor");
        closeButton = JsonUtils.getString(videoJson, "closeButton");
        replayButton = JsonUtils.getString(videoJson, "replayButton");
        soundOn = JsonUtils.getString(videoJson, "soundOn");
        soundOff = JsonUtils.getString(videoJson, "soundOff");
        clickHandler = JsonUtils.getString(videoJson, "clickHandler");

        // The VAST object is built before the required fields are checked, so for a refused ad it
        // is parsed and then dropped with the model.
        JSONObject vastJson = JsonUtils.getJson(videoJson, "vast");
        if (vastJson != null) {
            vast = new VastModel(vastJson);
        }

        // Both orientation images are required here, whereas an interstitial image ad needs only
        // one; for example imagePortrait set and imageLandscape empty refuses the video.
        if (SdkUtils.isNullOrEmpty(video) || SdkUtils.isNullOrEmpty(imagePortrait) || SdkUtils.isNullOrEmpty(imageLandscape)) {
            new ErrorReport.ReportBuilder(new Exception())
                    .setAdUnit(Rm.AdUnit.REWARDED_VIDEO)
                    .setCampaignId("createModelVideo")
                    .setPlacementId(tag).build().reportIfAllowed();
            // The message is the superclass status text, the same one used when the ids are
            // missing.
            throw new InvalidAdException(status);
        }
    }

    public String getImagePortrait() {
        return imagePortrait;
    }

    public String getImageLandscape() {
        return imageLandscape;
    }

    public String getFetchId() {
        return fetchId;
    }

    public String getTag() {
        return tag;
    }

    public String getClickHandler() {
        return clickHandler;
    }

    public String getCloseButton() {
        return closeButton;
    }

    public String getVideo() {
        return video;
    }

    public String getSliderColor() {
        return sliderColor;
    }

    public String getSliderBackground() {
        return sliderBackground;
    }

    public String getReplayButton() {
        return replayButton;
    }

    public String getSoundOn() {
        return soundOn;
    }

    public String getSoundOff() {
        return soundOff;
    }

    public int getSkipTime() {
        return skipTime;
    }

    public VastModel getVast() {
        return vast;
    }
}
