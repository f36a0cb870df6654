/*
 * Subclass of VideoAdView whose only change is the presenter it creates.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.app.Activity;

import rm.com.android.sdk.RmListener;

/**
 * The video ad layout whose presenter is a {@link RewardedVideoAd}.
 */
public class RewardedVideoAdView extends VideoAdView {

    public RewardedVideoAdView(Activity activity, String zoneId, RmListener.Show listener) {
        super(activity, zoneId, listener);
    }

    /**
     * Overrides the presenter factory, so this layout is driven by a RewardedVideoAd rather than
     * the default presenter.
     */
    @Override
    protected void createPresenter(String zoneId, RmListener.Show listener) {
        presenter = new RewardedVideoAd(activity, this, zoneId, listener);
    }
}
