/*
 * AdReporter.reportEvent builds each task and runs it on its own thread, so the caller does not
 * wait for the network. The body reuses the ad request format, with reportType as the operation
 * and the given fetch id.
 */
package rm.com.android.sdk.report;

import android.content.Context;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.crypto.HttpRequester;
import rm.com.android.sdk.payload.AdRequestBuilder;
import rm.com.android.sdk.util.ErrorReport;
import rm.com.android.sdk.util.OperationType;

/**
 * Sends one ad operation event from a background thread.
 */
class ReportTask implements Runnable {
    final AdReporter owner;
    final Context context;
    final Rm.AdUnit adUnit;
    final String placementId;
    final String fetchId;
    final OperationType reportType;


    ReportTask(AdReporter owner, Context context, Rm.AdUnit adUnit, String placementId, String fetchId, OperationType reportType) {
        this.owner = owner;
        this.context = context;
        this.adUnit = adUnit;
        this.placementId = placementId;
        this.fetchId = fetchId;
        this.reportType = reportType;
    }


    @Override
    public void run() {
        try {
            String output = AdRequestBuilder.getInstance()
                    .buildAdRequest(context, adUnit, placementId, fetchId, reportType).toString();

            // The server's reply is ignored; only a thrown exception counts as failure.
            HttpRequester.postToApi(output);
        }
        catch (Exception e) {
            // A failure is passed to ErrorReport, tagged with the campaign id "report:" followed
            // by the operation's string form, and it is sent only if reporting is allowed.
            e.printStackTrace();
            new ErrorReport.ReportBuilder(e).setCampaignId("report:" + reportType.toString()).setFetchId(fetchId).setPlacementId(placementId).build().reportIfAllowed();
        }
    }
}
