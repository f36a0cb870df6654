/*
 * Detaches the owner's current content view from its parent; InterstitialView posts it to the main
 * looper from dismissView.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.view.ViewGroup;

/**
 * Runnable to remove view
 */
class RemoveViewTask implements Runnable {
    final InterstitialView owner;

    RemoveViewTask(final InterstitialView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ViewGroup parent = (ViewGroup) owner.contentView.getParent();
        // A view that is already detached has no parent, so the task then does nothing.
        if (parent != null && owner.contentView != null)
            parent.removeView(owner.contentView);
    }
}
