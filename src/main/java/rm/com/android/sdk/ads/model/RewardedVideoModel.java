/*
 * Parses a rewarded video ad from json. VideoModel reads the video fields, and this class then
 * reads the two optional texts by key.
 */
package rm.com.android.sdk.ads.model;

import org.json.JSONObject;

import rm.com.android.sdk.util.JsonUtils;
import rm.com.android.sdk.util.exception.InvalidAdException;

/**
 * Model that represents rewarded video: a video ad with the texts of its watch prompt and its
 * close warning, each null when the ad has none.
 */
public class RewardedVideoModel extends VideoModel {
    private final String watchPrompt;
    private final String closeWarning;

    public RewardedVideoModel(JSONObject videoJson, String tag) throws InvalidAdException {
        // The superclass parses first; if it throws InvalidAdException, construction ends before
        // the texts are read.
        super(videoJson, tag);
        watchPrompt = JsonUtils.getString(videoJson, "watchPrompt");
        closeWarning = JsonUtils.getString(videoJson, "closeWarning");
    }

    public String getWatchPrompt() {
        return watchPrompt;
    }

    public String getCloseWarning() {
        return closeWarning;
    }
}
