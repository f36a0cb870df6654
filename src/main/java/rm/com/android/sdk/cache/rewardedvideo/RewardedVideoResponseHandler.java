/*
 * Turns a rewarded video server response into a cached model. It applies the settings section and
 * requests each image URL and the video URL found in the ad. It then stores the model in AdStore
 * and sends a CACHE event. handleResponse is the entry point; createAndStoreModel does the work
 * and calls reportResult itself after storing. Only a failure to parse the top-level JSON escapes
 * as SdkException. A JSONException raised while building the model is printed and dropped, so
 * success is then judged only by the caller's store lookup.
 */
package rm.com.android.sdk.cache.rewardedvideo;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.report.AdReporter;
import rm.com.android.sdk.ads.crypto.AdStore;
import rm.com.android.sdk.ads.model.RewardedVideoModel;
import rm.com.android.sdk.download.ImageDownloader;
import rm.com.android.sdk.util.Config;
import rm.com.android.sdk.util.ErrorReport;
import rm.com.android.sdk.util.JsonUtils;
import rm.com.android.sdk.util.OperationType;
import rm.com.android.sdk.util.exception.SdkException;

import static rm.com.android.sdk.util.SdkUtils.isNullOrEmpty;

public class RewardedVideoResponseHandler {
    /**
     * Handed to every ImageDownloader created here and to the CACHE report.
     */
    private Context context;

    private final String parseErrorMessage = "Error parsing response body into JSONObject";
    private final String nullResponseMessage = "Fullscreen fetch response cannot be null";
    private final String noMediaMessage = "No image or html was received";
    private final String noVideoOrImageMessage = "No video or image was received";

    public RewardedVideoResponseHandler(Context context) {
        this.context = context;
    }


    private RewardedVideoModel createAndStoreModel(JSONObject response, String placementId) throws JSONException {
        // Return Rm Sdk json object
        JSONObject settings = JsonUtils.getJson(response, "settings");
        // Applied before the ad section is read, so new settings hold even if building the model
        // fails later.
        Config.apply(settings);

        // Return RewardedVideo ad json object
        JSONObject ad = JsonUtils.getJson(response, "ad");

        // Obtain url strings of ad images and video
        String imageLandscape = JsonUtils.getString(ad, "imageLandscape");
        String imagePortrait = JsonUtils.getString(ad, "imagePortrait");
        String video = JsonUtils.getString(ad, "video");
        String replayButton = JsonUtils.getString(ad, "replayButton");
        String soundOn = JsonUtils.getString(ad, "soundOn");
        String soundOff = JsonUtils.getString(ad, "soundOff");
        String closeButton = JsonUtils.getString(ad, "closeButton");

        // Create RewardedVideo model object from received 'RewardedVideo ad' json
        RewardedVideoModel model = new RewardedVideoModel(ad, placementId);



        // Put the images in cache if they were received
        if (!isNullOrEmpty(imageLandscape)) {
            // Each media item gets its own ImageDownloader instance.
            new ImageDownloader(context).downloadImage(imageLandscape);
        }

        // Each missing or empty URL is skipped on its own, so an ad that lists only some images
        // still requests those.
        if (!isNullOrEmpty(imagePortrait)) {
            new ImageDownloader(context).downloadImage(imagePortrait);
        }

        if (!isNullOrEmpty(replayButton)) {
            new ImageDownloader(context).downloadImage(replayButton);
        }

        if (!isNullOrEmpty(soundOff)) {
            new ImageDownloader(context).downloadImage(soundOff);
        }

        if (!isNullOrEmpty(soundOn)) {
            new ImageDownloader(context).downloadImage(soundOn);
        }

        if (!isNullOrEmpty(closeButton)) {
            new ImageDownloader(context).downloadImage(closeButton);
        }

        // Put video in cache if it was received
        if (!isNullOrEmpty(video)) {
            // The video goes through cacheIfMissing instead of downloadImage; it is the only media
            // item handled this way.
            new ImageDownloader(context).cacheIfMissing(video);
        }

        Log.e("videovideo", model.getVideo());
        // Store the RewardedVideo model in cache
        AdStore.getInstance().storeRewardedVideo(placementId, model);
        // The model is stored whether or not any media URL was present. Storing happens before the
        // report, and a JSONException thrown earlier in this method skips both.
        reportResult(placementId, model.getFetchId());

        // Return the newly created RewardedVideo model
        return model;
    }



    private void reportResult(String placementId, String fetchId) {

        new AdReporter().reportEvent(context, Rm.AdUnit.REWARDED_VIDEO, placementId, fetchId, OperationType.CACHE);
    }


    public void handleResponse(String response, final String placementId, final RmListener.Cache listener) throws SdkException {
        JSONObject json;
        try {
            json = new JSONObject(response);
        }
        catch (JSONException e) {
            e.printStackTrace();
            new ErrorReport.ReportBuilder(e).setAdUnit(Rm.AdUnit.REWARDED_VIDEO).setCampaignId("createAndStoreModel5").setPlacementId(placementId).build().reportIfAllowed();
            // Rethrowing makes RewardedVideoCache pass this message to the listener instead of its
            // generic failure text.
            throw new SdkException(parseErrorMessage);
        }

        try {
            createAndStoreModel(json, placementId);
        }catch (JSONException e){
            // Not rethrown: handleResponse returns normally, and RewardedVideoCache finds nothing
            // stored and falls back to its generic failure message.
            e.printStackTrace();
        }

    }
}
