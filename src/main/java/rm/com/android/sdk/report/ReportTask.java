package rm.com.android.sdk.report;

import android.content.Context;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.crypto.HttpRequester;
import rm.com.android.sdk.payload.AdRequestBuilder;
import rm.com.android.sdk.util.ErrorReport;
import rm.com.android.sdk.util.OperationType;

/**
 * Sends one ad operation event from a background thread. adId is the placement id and secondaryId
 * is the fetch id, as passed in by reportEvent.
 */
class ReportTask implements Runnable {
    final AdReporter owner;
    final Context context;
    final Rm.AdUnit adUnit;
    final String adId;
    final String secondaryId;
    final OperationType reportType;


    ReportTask(AdReporter owner, Context context, Rm.AdUnit adUnit, String adId, String secondaryId, OperationType reportType) {
        this.owner = owner;
        this.context = context;
        this.adUnit = adUnit;
        this.adId = adId;
        this.secondaryId = secondaryId;
        this.reportType = reportType;
    }


    @Override
    public void run() {
        try {
            String output = AdRequestBuilder.getInstance()
                    .buildAdRequest(context, adUnit, adId, secondaryId, reportType).toString();

            HttpRequester.postToApi(output);
        }
        catch (Exception e) {
            e.printStackTrace();
            new ErrorReport.ReportBuilder(e).setCampaignId("report:" + reportType.toString()).setFetchId(secondaryId).setPlacementId(adId).build().reportIfAllowed();
        }
    }
}
