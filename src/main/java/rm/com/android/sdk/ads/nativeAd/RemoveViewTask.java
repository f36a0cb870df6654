package rm.com.android.sdk.ads.nativeAd;

import android.view.ViewGroup;

/**
 * Detaches the ad view from its parent. With removeAdReference the view is dropped too, so show()
 * can no longer re-add it.
 */
class RemoveViewTask implements Runnable {
    final RMNativeViewStandard view;
    final boolean removeAdReference;

    RemoveViewTask(RMNativeViewStandard view, boolean removeAdReference) {
        this.view = view;
        this.removeAdReference = removeAdReference;
    }

    @Override
    public void run() {
        // An earlier task may already have released the view.
        if (view.adView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) view.adView.getParent();
        if (parent != null) {
            if (view.adView != null) {
                parent.removeView(view.adView);
            }
        }
        // The reference is cleared whether or not the view still had a parent, so releasing an
        // already hidden view drops it too.
        if (removeAdReference) {
            view.adView = null;
        }
    }
}
