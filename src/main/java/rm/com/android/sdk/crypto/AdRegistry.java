/*
 * Keeps a process-wide map from placement id to listener in one eagerly built singleton. A
 * ConcurrentHashMap lets register and getListener run on different threads without locking.
 */
package rm.com.android.sdk.crypto;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rm.com.android.sdk.RmListener;

/**
 * The listener the caller registered for a placement, which the full-screen activity reads when
 * it shows that placement's ad.
 */
public class AdRegistry {
    private static final AdRegistry instance = new AdRegistry();
    private final Map<String, RmListener> listeners = new ConcurrentHashMap<>();

    private AdRegistry() {
    }

    public static AdRegistry getInstance() {
        return instance;
    }

    /**
     * A null listener removes the one registered.
     */
    public void register(String placementId, RmListener listener) {
        if (listener == null) {
            // ConcurrentHashMap accepts no null values, so null has to mean removal here rather
            // than a put.
            listeners.remove(placementId);
        } else {
            listeners.put(placementId, listener);
        }
    }

    /**
     * Returns null when none is registered for the placement.
     */
    public RmListener getListener(String placementId) {
        // ConcurrentHashMap.get throws on a null key, so a null placement is answered with null
        // before the lookup.
        return placementId == null ? null : listeners.get(placementId);
    }
}
