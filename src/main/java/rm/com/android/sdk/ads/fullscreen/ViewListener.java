/*
 * Receives the HTML interstitial's AdView callbacks and forwards them to the owning
 * InterstitialView and its FullscreenAd. A close notifies the ad and finishes an RmInterstitial
 * host, and an error is forwarded and sent as an error report. A click records its time in the
 * local cache before running a content or link click listener.
 */
package rm.com.android.sdk.ads.fullscreen;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmInterstitial;
import rm.com.android.sdk.ads.mraid.AdView;
import rm.com.android.sdk.util.AdStateCache;
import rm.com.android.sdk.util.ErrorReport;
import rm.com.android.sdk.util.EventType;

class ViewListener implements  AdView.AdViewListener {
    final InterstitialView owner;
    final String placementId;

    ViewListener(final InterstitialView owner, final String placementId) {
        this.owner = owner;
        this.placementId = placementId;
    }

    @Override
    public void onClose() {

        if (owner.fullscreenAd != null) {
            owner.fullscreenAd.onClosed();
        }

        // This also finishes the activity when the owner has no FullscreenAd.
        if (owner.activity instanceof RmInterstitial) {
            owner.activity.finish();
        }
    }

    @Override
    public void onError(Integer errorCode, String description, String failingUrl) {

        owner.fullscreenAd.onWebViewError(errorCode,description,failingUrl);

        Exception e = new Exception();

        // The error code rides in the campaign id text, e.g. code -2 gives "onrmWebViewFailed -2".
        new ErrorReport.ReportBuilder(e)
                .setCampaignId("onrmWebViewFailed " + errorCode)
                .setAdUnit(Rm.AdUnit.INTERSTITIAL)
                .setUrl(failingUrl)
                .build()
                .reportIfAllowed();
    }

    @Override
    public void onClick(String url, boolean reload, boolean allowOverride) {

        // Update Local cache.

        AdStateCache.update(Rm.AdUnit.INTERSTITIAL, placementId, EventType.CLICKED,
                System.currentTimeMillis());

        // A reload re-runs the content click path; otherwise the clicked URL goes to a link click
        // listener. Both are invoked directly with a null view.
        if (reload) {
            owner.createContentClickListener().onClick(null);
        } else {
            owner.createClickListener(url).onClick(null);
        }

    }
}
