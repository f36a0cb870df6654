/*
 * Removes cached ads from AdStore that could no longer be shown, reaching directly into its
 * package-visible maps. Only rewarded videos are checked against the disk cache. The two native
 * checks are empty and leave their entries as they are.
 */
package rm.com.android.sdk.ads.crypto;

import rm.com.android.sdk.ads.model.RewardedVideoModel;
import rm.com.android.sdk.download.DiskImageCache;

/**
 * Drops a cached ad that may no longer be shown, before the cachers ask the store for it.
 */
public class CacheValidator {

    /**
     * A rewarded video plays from its file on disk and shows its images from the disk cache; when
     * any of them is missing (never downloaded, or cleared from the cache dir) the ad is dropped.
     */
    public static void validateRewardedVideo(String placementId) {
        RewardedVideoModel model = AdStore.getInstance().rewardedVideos.get(placementId);
        // All three files must be stored. A missing video, portrait image or landscape image drops
        // the whole ad, so a partly downloaded ad is removed. With no cached model, nothing
        // happens.
        if (model != null && !(DiskImageCache.isStored(model.getVideo())
                && DiskImageCache.isStored(model.getImagePortrait())
                && DiskImageCache.isStored(model.getImageLandscape()))) {
            AdStore.getInstance().rewardedVideos.remove(placementId);
        }
    }

    /**
     * A title native hands its URLs to the publisher and keeps nothing on disk, so nothing of it
     * can go missing.
     */
    public static void validateNativeCustom(String placementId) {
    }

    /**
     * An html native carries its creative in the model and keeps nothing on disk, so nothing of it
     * can go missing.
     */
    public static void validateNativeStandard(String placementId) {
    }
}
