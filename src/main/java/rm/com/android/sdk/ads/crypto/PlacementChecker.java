/*
 * Removes a placement's banner from AdStore's banner map when the banner names an image that the
 * disk cache no longer holds.
 */
package rm.com.android.sdk.ads.crypto;

import rm.com.android.sdk.ads.model.BannerModel;
import rm.com.android.sdk.download.DiskImageCache;
import rm.com.android.sdk.util.SdkUtils;

/**
 * Drops a placement's cached banner that may no longer be shown, before the cacher asks the store.
 */
public class PlacementChecker {

    /**
     * An image banner shows its preloaded image; when that is missing from the disk cache the
     * banner is dropped. An html banner carries its creative in the model.
     */
    public static void check(String placementId) {
        BannerModel model = AdStore.getInstance().banners.get(placementId);
        // Example: a banner with a null or empty image counts as html and stays. One naming an
        // image that DiskImageCache does not hold is removed.
        if (model != null && !SdkUtils.isNullOrEmpty(model.getImage())
                && !DiskImageCache.isStored(model.getImage())) {
            AdStore.getInstance().banners.remove(placementId);
        }
    }
}
