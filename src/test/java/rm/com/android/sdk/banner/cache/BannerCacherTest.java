/*
 * Caches banners through BannerCacher against the stub server and inspects what it stored and
 * sent. A successful cache keeps a BannerModel in AdStore, preloads its image and reports the
 * cache to the server with the unit, fetch id and media id. Each fetch sends analytics timings
 * from earlier caching. A refused fetch or an ad without its ids gives a failure message and
 * nothing stored.
 */
package rm.com.android.sdk.banner.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static rm.com.android.sdk.stub.AdServer.waitFor;

import org.json.JSONObject;
import org.junit.Test;

import rm.com.android.sdk.SdkTestBase;
import rm.com.android.sdk.ads.crypto.AdStore;
import rm.com.android.sdk.ads.model.BannerModel;
import rm.com.android.sdk.Rm;

public class BannerCacherTest extends SdkTestBase {

    private CacheResult cache(String placementId) {
        // Runs one caching pass through the base class, which waits for the listener and returns
        // whether it was received and with what message.
        return cache(listener -> new BannerCacher().cacheBanner(context, placementId, listener));
    }

    @Test
    public void cachesTheBannerPreloadsItsImageAndReportsTheCache() throws Exception {
        assertTrue(cache("banner-main").received);

        BannerModel model = (BannerModel) AdStore.getInstance().get(Rm.AdUnit.BANNER, "banner-main");
        assertEquals(server.base() + "/image.png", model.getImage());
        // At least one hit, since the image is fetched while caching.
        assertTrue(server.hitsOf("/image.png") >= 1);
        // The cache report is sent in the background, so it is polled for.
        assertTrue(waitFor(() -> server.routes("cache").size() == 1));
        JSONObject cacheRoute = server.routes("cache").get(0);
        assertEquals("banner", cacheRoute.getString("adUnit"));
        assertEquals("fetch-banner", cacheRoute.getString("fetchId"));
        assertEquals(MEDIA_ID, cacheRoute.getString("mediaId"));

        // A second fetch carries the timings of the first.
        cache("banner-main");
        JSONObject second = null;
        // server.api keeps the bodies in order, so the last fetch kept is the second one; its t2
        // must not be the string 0.
        for (JSONObject body : server.api) {
            if ("fetch".equals(body.getJSONObject("route").getString("operation"))) {
                second = body;
            }
        }
        assertNotEquals("0", second.getJSONObject("analytics").getString("t2"));
    }

    @Test
    public void cachesABannerWhoseImageUrlHoldsAnEmoji() {
        // An emoji in the image URL still reaches the /image.png route.
        assertTrue(cache("emoji-image").received);
        assertTrue(server.hitsOf("/image.png") >= 1);
    }

    @Test
    public void aRefusedFetchOrAnAdWithoutItsIdsIsNotReceived() {
        // The stub answers this placement with no response.
        server.refuse("banner-refused");
        CacheResult refused = cache("banner-refused");
        assertFalse(refused.received);
        assertTrue(refused.message, refused.message.contains("Server response was null"));

        // This fixture lacks the ids a banner needs; caching fails with exactly this message and
        // AdStore keeps nothing.
        CacheResult invalid = cache("no-fields");
        assertFalse(invalid.received);
        assertEquals("Caching Banner failed for unkown reason", invalid.message);
        assertFalse(AdStore.getInstance().isCached("no-fields"));
    }
}
