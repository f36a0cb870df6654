/*
 * Builds one JSON body from AdRequestBuilder and posts it to the API when run. The body holds
 * "route" and "sdk", plus "app" when a context is given. Every field is fixed at construction, so
 * each task carries a snapshot of one event. Any failure while building or posting is caught,
 * printed and sent as an error report, so run never throws to its executor.
 */
package rm.com.android.sdk.report;

import android.content.Context;

import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.crypto.HttpRequester;
import rm.com.android.sdk.payload.AdRequestBuilder;
import rm.com.android.sdk.util.ErrorReport;
import rm.com.android.sdk.util.OperationType;

/**
 * Sends one ad event (a video's tracking event, say) with its route from a background thread.
 */
class RouteReportTask implements Runnable {
    final AdReporter owner;
    final OperationType operationType;
    final Rm.AdUnit adUnit;
    final String placementId;
    final String fetchId;
    final String event;
    final String videoTime;
    final Context context;

    RouteReportTask(AdReporter owner, OperationType operationType, Rm.AdUnit adUnit, String placementId,
                    String fetchId, String event, String videoTime, Context context) {
        this.owner = owner;
        this.operationType = operationType;
        this.adUnit = adUnit;
        this.placementId = placementId;
        this.fetchId = fetchId;
        this.event = event;
        this.videoTime = videoTime;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            AdRequestBuilder builder = AdRequestBuilder.getInstance();
            JSONObject output = new JSONObject();
            output.put("route", builder.buildEvent(operationType, adUnit, placementId, fetchId, event, videoTime));
            output.put("sdk", builder.getSdkInfo());
            // Without a context the body just lacks "app"; the route and sdk parts are still sent.
            if (context != null) {
                output.put("app", builder.getAppInfo(context));
            }
            HttpRequester.postToApi(output.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // The campaign id joins "route:" and the event name, so an event "start" is reported
            // as "route:start", which keeps reports for different events apart.
            new ErrorReport.ReportBuilder(e).setAdUnit(adUnit).setCampaignId("route:" + event).setFetchId(fetchId).setPlacementId(placementId).build().reportIfAllowed();
        }
    }
}
