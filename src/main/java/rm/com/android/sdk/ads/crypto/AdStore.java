/*
 * Keeps one process-wide singleton with five maps, each keyed by placement id: banners, html
 * natives, title natives, rewarded videos and interstitials. Cachers put models in through the
 * store methods and check for them with the has methods. get reads a model by AdUnit. The maps are
 * package-visible so CacheValidator and PlacementChecker can remove stale entries directly.
 * ConcurrentHashMap lets writer and reader threads share the maps without locks.
 */
package rm.com.android.sdk.ads.crypto;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.ads.model.AdModel;
import rm.com.android.sdk.ads.model.BannerModel;
import rm.com.android.sdk.ads.model.NativeModel;
import rm.com.android.sdk.ads.model.RewardedVideoModel;

/**
 * The cached ads, one per placement and kind. The cachers write it on their own threads and the
 * ads read it on the main thread. A new ad for a placement replaces the one before.
 */
public class AdStore {
    private static final AdStore instance = new AdStore();

    /**
     * ConcurrentHashMap rejects null keys and values. A null placementId or model passed to any
     * store method therefore throws NullPointerException.
     */
    final Map<String, BannerModel> banners = new ConcurrentHashMap<>();
    final Map<String, NativeModel> htmlNatives = new ConcurrentHashMap<>();
    final Map<String, NativeModel> titleNatives = new ConcurrentHashMap<>();
    final Map<String, RewardedVideoModel> rewardedVideos = new ConcurrentHashMap<>();
    final Map<String, AdModel> interstitials = new ConcurrentHashMap<>();

    private AdStore() {
    }

    public static AdStore getInstance() {
        return instance;
    }

    public void store(String placementId, BannerModel model) {
        banners.put(placementId, model);
    }

    /**
     * Only the banner map is checked here. The other kinds have their own has methods.
     */
    public boolean isCached(String placementId) {
        return banners.containsKey(placementId);
    }

    /**
     * An html native is shown by the SDK's own view (NATIVE_AD_STANDARD).
     */
    public void storeHtmlNative(String placementId, NativeModel model) {
        htmlNatives.put(placementId, model);
    }

    /**
     * A title native hands its fields to the publisher's own layout (NATIVE_AD_CUSTOM).
     */
    public void storeTitleNative(String placementId, NativeModel model) {
        titleNatives.put(placementId, model);
    }

    public boolean hasNativeStandard(String placementId) {
        return htmlNatives.containsKey(placementId);
    }

    public boolean hasNativeCustom(String placementId) {
        return titleNatives.containsKey(placementId);
    }

    public void storeRewardedVideo(String placementId, RewardedVideoModel model) {
        rewardedVideos.put(placementId, model);
    }

    public boolean hasRewardedVideo(String placementId) {
        return rewardedVideos.containsKey(placementId);
    }

    /**
     * An interstitial is an InterstitialModel (image or html) or a VideoModel.
     */
    public void storeInterstitial(String placementId, AdModel model) {
        interstitials.put(placementId, model);
    }

    public boolean hasInterstitial(String placementId) {
        return interstitials.containsKey(placementId);
    }

    /**
     * The ad cached for the unit and placement, or null. A native placement gives its html ad, or
     * else its title ad.
     */
    public AdModel get(Rm.AdUnit adUnit, String placementId) {
        // Checked first because ConcurrentHashMap.get throws on a null key.
        if (adUnit == null || placementId == null) {
            return null;
        }
        switch (adUnit) {
            case BANNER:
                return banners.get(placementId);
            case NATIVE:
                NativeModel model = htmlNatives.get(placementId);
                // Example: with native-feed cached only as a title ad, htmlNatives gives null and
                // the title model is returned. With both kinds cached under one id, the html ad
                // wins.
                return model != null ? model : titleNatives.get(placementId);
            case REWARDED_VIDEO:
                return rewardedVideos.get(placementId);
            case INTERSTITIAL:
                return interstitials.get(placementId);
            // Needed so that every path returns. All four AdUnit constants have cases above.
            default:
                return null;
        }
    }
}
