/*
 * Runs on a background thread started by BannerClickHandler. It builds the CLICK request body for
 * the ad unit, placement and fetch id, posts it, and hands the response's "clickUrl" back to the
 * owner's handleClickWithListener. A null response, or any exception while parsing or opening, is
 * reported instead, and nothing is opened.
 */
package rm.com.android.sdk.banner.click;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.crypto.HttpRequester;
import rm.com.android.sdk.payload.AdRequestBuilder;
import rm.com.android.sdk.util.JsonUtils;
import rm.com.android.sdk.util.OperationType;
import rm.com.android.sdk.util.ErrorReport.ReportBuilder;

class ClickUrlFetchTask implements Runnable {

    /**
     * Cast to Activity when the url is opened, so anything else fails there and is reported by the
     * catch below.
     */
    final Context context;
    /**
     * Holds the placement id passed in by BannerClickHandler.
     */
    final String adId;
    final String adFetchId;
    final Rm.AdUnit adUnit;
    final BannerClickHandler owner;
    final BannerWebView.CloseListener listener;

    ClickUrlFetchTask(BannerClickHandler owner, Context context, Rm.AdUnit adUnit, String adId, String adFetchId, BannerWebView.CloseListener listener) {
        this.owner = owner;
        this.context = context;
        this.listener = listener;
        this.adUnit = adUnit;
        this.adId = adId;
        this.adFetchId = adFetchId;
    }

    @Override
    public void run() {

        // Building and posting the request happen outside the try, so a failure in either escapes
        // run() instead of being reported here.
        String bodyForRequest = AdRequestBuilder
                .getInstance().buildAdRequest(
                        this.context, adUnit, adId, adFetchId, OperationType.CLICK).toString();

        String response = HttpRequester.postClick(bodyForRequest);

        try {
            if (response == null) {

                new ReportBuilder(new Exception())
                        .setAdUnit(adUnit)
                        .setCampaignId("getUrlFromServerAndOpenNull")
                        .setPlacementId(adId)
                        .setFetchId(adFetchId)
                        .build()
                        .reportIfAllowed();
            } else {
                JSONObject jsonObject = new JSONObject(response);
                String clickUrl = JsonUtils.getString(jsonObject, "clickUrl");
                // Called on this background thread; BannerClickHandler moves only the webview path
                // onto the main looper.
                this.owner.handleClickWithListener((Activity) context, clickUrl, adId, this.listener, adUnit, adFetchId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            new ReportBuilder(ex)
                    .setAdUnit(adUnit)
                    .setCampaignId("getUrlFromServerAndOpen")
                    .setPlacementId(adId)
                    .setFetchId(adFetchId)
                    .build()
                    .reportIfAllowed();
        }
    }
}
