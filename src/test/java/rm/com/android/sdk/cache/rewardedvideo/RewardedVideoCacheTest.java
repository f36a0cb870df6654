/*
 * Caches rewarded videos through RewardedVideoCache, which downloads the video file and the images
 * before storing the ad. The model then carries the close warning, the VAST tracking URLs and the
 * skip time. The files are read back through ImageDownloader. A video that cannot be downloaded
 * leaves the ad unstored.
 */
package rm.com.android.sdk.cache.rewardedvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static rm.com.android.sdk.stub.AdServer.waitFor;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.SdkTestBase;
import rm.com.android.sdk.ads.crypto.AdStore;
import rm.com.android.sdk.ads.model.RewardedVideoModel;
import rm.com.android.sdk.download.ImageDownloader;

public class RewardedVideoCacheTest extends SdkTestBase {

    private CacheResult cache(String placementId) {
        return cache(listener -> new RewardedVideoCache().cache(context, placementId, listener));
    }

    @Test
    public void cachesTheVideoFileAndImagesThenStoresTheAd() throws Exception {
        assertTrue(cache("rewarded-main").received);

        RewardedVideoModel model = (RewardedVideoModel) AdStore.getInstance().get(Rm.AdUnit.REWARDED_VIDEO, "rewarded-main");
        assertEquals("Close now and lose your reward?", model.getCloseWarning());
        assertEquals(server.base() + "/track/complete", model.getVast().getCompleteUrls().get(0));
        ImageDownloader downloader = new ImageDownloader(context);
        // The video is saved through the same disk cache as images and can be read back by its
        // URL.
        String video = downloader.getCachedPath(model.getVideo());
        assertEquals("placeholder video: not playable\n", new String(Files.readAllBytes(new File(video).toPath()), "UTF-8"));
        assertTrue(downloader.getBitmap(model.getImagePortrait()) != null);
        assertEquals("rewardedVideo", server.routes("fetch").get(0).getString("adUnit"));
    }

    @Test
    public void readsADecimalSkipTimeAndANullTrackingList() {
        // A decimal skip time is read as the whole number 5, and a null tracking list becomes an
        // empty one.
        assertTrue(cache("vast-values").received);
        RewardedVideoModel model = (RewardedVideoModel) AdStore.getInstance().get(Rm.AdUnit.REWARDED_VIDEO, "vast-values");
        assertEquals(5, model.getSkipTime());
        assertTrue(model.getVast().getStartUrls().isEmpty());
        assertEquals(1, model.getVast().getCompleteUrls().size());
    }

    @Test
    public void aMissingVideoFileIsNotReceived() {
        // A missing video file fails the caching, stores nothing and is requested only once.
        assertFalse(cache("no-video").received);
        assertFalse(AdStore.getInstance().hasRewardedVideo("no-video"));
        assertEquals(1, server.hitsOf("/missing.mp4"));
    }
}
