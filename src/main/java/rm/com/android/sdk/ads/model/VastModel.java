/*
 * Reads the tracking urls of a video ad from its json once, at construction, into fourteen lists
 * that the getters hand out. Each list is built the same way by urls, which looks up the array
 * stored under the event's key and turns it into strings. The fields are final, and each getter
 * returns the stored list itself, so a caller that changes one list changes what every other
 * caller sees.
 */
package rm.com.android.sdk.ads.model;

import org.json.JSONObject;

import java.util.ArrayList;

import rm.com.android.sdk.util.JsonUtils;

/**
 * The tracking URLs of a video ad, one list per event, each named in the "vast" json as the event
 * is. A list the json lacks is empty, never null.
 */
public class VastModel {
    private final ArrayList<String> creativeViewUrls;
    private final ArrayList<String> startUrls;
    private final ArrayList<String> firstQuartileUrls;
    private final ArrayList<String> midpointUrls;
    private final ArrayList<String> thirdQuartileUrls;
    private final ArrayList<String> completeUrls;
    private final ArrayList<String> muteUrls;
    private final ArrayList<String> unmuteUrls;
    private final ArrayList<String> resumeUrls;
    private final ArrayList<String> closeUrls;
    private final ArrayList<String> clickUrls;
    private final ArrayList<String> impressionUrls;
    /**
     * Read from its own companionCreativeView key, apart from the creativeView list.
     */
    private final ArrayList<String> companionCreativeViewUrls;
    private final ArrayList<String> errorUrls;

    /**
     * All fourteen keys are read eagerly, and vastJson is not kept after construction.
     */
    public VastModel(JSONObject vastJson) {
        creativeViewUrls = urls(vastJson, "creativeView");
        startUrls = urls(vastJson, "start");
        firstQuartileUrls = urls(vastJson, "firstQuartile");
        midpointUrls = urls(vastJson, "midpoint");
        thirdQuartileUrls = urls(vastJson, "thirdQuartile");
        completeUrls = urls(vastJson, "complete");
        muteUrls = urls(vastJson, "mute");
        unmuteUrls = urls(vastJson, "unmute");
        resumeUrls = urls(vastJson, "resume");
        closeUrls = urls(vastJson, "close");
        clickUrls = urls(vastJson, "click");
        impressionUrls = urls(vastJson, "impression");
        companionCreativeViewUrls = urls(vastJson, "companionCreativeView");
        errorUrls = urls(vastJson, "error");
    }

    /**
     * For {"start":["u1","u2"]} and the event "start", the result holds u1 and u2, in the array's
     * order.
     */
    private static ArrayList<String> urls(JSONObject vastJson, String event) {
        return JsonUtils.toStringList(JsonUtils.getArray(vastJson, event));
    }

    public ArrayList<String> getCreativeViewUrls() {
        return creativeViewUrls;
    }

    public ArrayList<String> getStartUrls() {
        return startUrls;
    }

    public ArrayList<String> getFirstQuartileUrls() {
        return firstQuartileUrls;
    }

    public ArrayList<String> getMidpointUrls() {
        return midpointUrls;
    }

    public ArrayList<String> getThirdQuartileUrls() {
        return thirdQuartileUrls;
    }

    public ArrayList<String> getCompleteUrls() {
        return completeUrls;
    }

    public ArrayList<String> getMuteUrls() {
        return muteUrls;
    }

    public ArrayList<String> getUnmuteUrls() {
        return unmuteUrls;
    }

    public ArrayList<String> getResumeUrls() {
        return resumeUrls;
    }

    public ArrayList<String> getCloseUrls() {
        return closeUrls;
    }

    public ArrayList<String> getClickUrls() {
        return clickUrls;
    }

    public ArrayList<String> getImpressionUrls() {
        return impressionUrls;
    }

    public ArrayList<String> getCompanionCreativeViewUrls() {
        return companionCreativeViewUrls;
    }

    public ArrayList<String> getErrorUrls() {
        return errorUrls;
    }
}
