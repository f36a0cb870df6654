/*
 * Caches natives of both kinds through NativeCache and reads them back from AdStore. The standard
 * kind and the custom kind are kept apart, and each fetch names its kind and placement size to the
 * server. Values of other JSON types are read into the model: a fractional price, a numeric fetch
 * id as text and a missing click handler as null. A refused fetch gives a failure message.
 */
package rm.com.android.sdk.cache.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static rm.com.android.sdk.stub.AdServer.waitFor;

import org.junit.Test;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.SdkTestBase;
import rm.com.android.sdk.ads.crypto.AdStore;
import rm.com.android.sdk.ads.model.NativeModel;

public class NativeCacheTest extends SdkTestBase {

    private CacheResult cache(Rm.Native type, String placementId) {
        // Every fetch asks for a 320 by 50 placement.
        return cache(listener -> new NativeCache().cache(context, type, placementId, 320, 50, listener));
    }

    @Test
    public void storesTheHtmlAndTheTitleKindsApart() throws Exception {
        // A standard native is stored only as standard.
        assertTrue(cache(Rm.Native.NATIVE_AD_STANDARD, "native-html").received);
        assertTrue(AdStore.getInstance().hasNativeStandard("native-html"));
        assertFalse(AdStore.getInstance().hasNativeCustom("native-html"));

        assertTrue(cache(Rm.Native.NATIVE_AD_CUSTOM, "native-title").received);
        assertTrue(AdStore.getInstance().hasNativeCustom("native-title"));
        NativeModel title = (NativeModel) AdStore.getInstance().get(Rm.AdUnit.NATIVE, "native-title");
        assertEquals("Ad title", title.getTitle());
        assertEquals(4.5, title.getRatingStars(), 0);

        // The second fetch is the custom one; it names its kind and sends the placement height.
        assertEquals("nativeAdCustom", server.routes("fetch").get(1).getString("nativeType"));
        assertEquals(50, server.routes("fetch").get(1).getInt("placementHeight"));
        // Each successful caching sends one cache report, in the background.
        assertTrue(waitFor(() -> server.routes("cache").size() == 2));
    }

    @Test
    public void readsAFractionalPriceAndValuesOfOtherJsonTypes() {
        // This fixture holds values of other JSON types than the model fields.
        assertTrue(cache(Rm.Native.NATIVE_AD_CUSTOM, "native-values").received);
        NativeModel model = (NativeModel) AdStore.getInstance().get(Rm.AdUnit.NATIVE, "native-values");
        assertEquals(1.99, model.getPrice(), 0);
        assertEquals(12, model.getRatingUsers());
        // A numeric fetch id is read as its text.
        assertEquals("7", model.getFetchId());
        assertNull(model.getClickHandler());
    }

    @Test
    public void aRefusedFetchIsNotReceived() {
        server.refuse("native-refused");
        CacheResult result = cache(Rm.Native.NATIVE_AD_STANDARD, "native-refused");
        assertFalse(result.received);
        assertTrue(result.message, result.message.contains("Server response was null"));
    }
}
