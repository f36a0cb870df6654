/*
 * Gives shown ads two lookups: the model from the AdStore singleton, keyed by unit and placement,
 * and a cached bitmap by URL.
 */
package rm.com.android.sdk.ads.base;

import android.app.Activity;
import android.graphics.Bitmap;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.ads.crypto.AdStore;
import rm.com.android.sdk.ads.model.AdModel;
import rm.com.android.sdk.download.ImageDownloader;

/**
 * What every shown ad reads: its cached model and its cached images.
 */
public class BaseAd {

    /**
     * The model cached for the unit and placement, or null when there is none.
     */
    public AdModel loadModel(Rm.AdUnit adUnit, String placementId) {
        return AdStore.getInstance().get(adUnit, placementId);
    }

    /**
     * The bitmap cached on disk for the URL, or null when it is not cached.
     */
    public Bitmap loadBitmap(Activity activity, String url) {
        // A new ImageDownloader is built on each call, so BaseAd holds no downloader of its own.
        return new ImageDownloader(activity).getBitmap(url);
    }
}
