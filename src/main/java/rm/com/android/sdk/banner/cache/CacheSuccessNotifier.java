/*
 * Runnable that carries the cache listener to the thread it is posted on.
 */
package rm.com.android.sdk.banner.cache;

import rm.com.android.sdk.RmListener;

/**
 * Tells the caller that a banner was cached; posted to the main looper.
 */
class CacheSuccessNotifier implements Runnable {
    final BannerCacher owner;
    final RmListener.Cache listener;

    CacheSuccessNotifier(BannerCacher owner, RmListener.Cache listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The listener is called with no arguments, so the cached banner itself is not passed.
        listener.onRmAdReceived();
    }
}
