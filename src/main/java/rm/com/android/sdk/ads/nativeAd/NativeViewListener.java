/*
 * Relays callbacks from an RMNativeViewStandard's AdView: a close releases the view, errors go to
 * the view's loader, and clicks are stamped in AdStateCache, then routed to one of the view's
 * click listeners.
 */
package rm.com.android.sdk.ads.nativeAd;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.ads.mraid.AdView;
import rm.com.android.sdk.util.AdStateCache;
import rm.com.android.sdk.util.EventType;

class NativeViewListener implements AdView.AdViewListener {
    final RMNativeViewStandard view;
    final String placementId;

    NativeViewListener(RMNativeViewStandard view, String placementId) {
        this.view = view;
        this.placementId = placementId;
    }

    @Override
    public void onClose() {
        view.release();
    }

    @Override
    public void onError(Integer errorCode, String description, String failingUrl) {
        view.adLoader.onError(errorCode, description, failingUrl);
    }

    @Override
    public void onClick(String url, boolean reload, boolean allowOverride) {
        AdStateCache.update(Rm.AdUnit.NATIVE, placementId, EventType.CLICKED, System.currentTimeMillis());
        // Both listeners are invoked with a null View. A reload uses the view-level listener,
        // which is given no URL.
        if (reload) {
            view.createViewClickListener().onClick(null);
        } else {
            view.createClickListener(url).onClick(null);
        }
    }
}
