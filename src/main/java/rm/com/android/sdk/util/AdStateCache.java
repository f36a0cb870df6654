/*
 * Keeps one TimingData per ad unit and placement in a static concurrent map. The key is the unit's
 * string form, a colon and the placement id. get returns the live object, so later updates show
 * through it.
 */
package rm.com.android.sdk.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rm.com.android.sdk.Rm;

/**
 * Timings per ad unit and placement, written from any thread and sent with later requests.
 */
public class AdStateCache {
    private static final Map<String, TimingData> timings = new ConcurrentHashMap<>();

    private static String key(Rm.AdUnit adUnit, String placementId) {
        return adUnit + ":" + placementId;
    }

    public static void update(Rm.AdUnit adUnit, String placementId, EventType type, long time) {
        TimingData data = timings.get(key(adUnit, placementId));
        if (data == null) {
            // putIfAbsent followed by a second get means two threads racing here end up writing
            // into the same TimingData, never into one that was replaced.
            timings.putIfAbsent(key(adUnit, placementId), new TimingData());
            data = timings.get(key(adUnit, placementId));
        }
        data.set(type, time);
    }

    /**
     * Returns null when nothing was timed yet for this unit and placement.
     */
    public static TimingData get(Rm.AdUnit adUnit, String placementId) {
        return timings.get(key(adUnit, placementId));
    }
}
