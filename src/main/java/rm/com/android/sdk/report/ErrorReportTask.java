/*
 * Sends one error report to the server from a thread that AdReporter.reportError starts. The
 * payload combines four parts: the caller's error object, a route built for the ERROR operation,
 * SDK info and the owner's device info. HttpRequester.sendErrors posts it.
 */
package rm.com.android.sdk.report;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.crypto.HttpRequester;
import rm.com.android.sdk.payload.AdRequestBuilder;
import rm.com.android.sdk.util.OperationType;

class ErrorReportTask implements Runnable {
    final AdReporter owner;
    final Rm.AdUnit adUnit;
    final String placementId;
    final String fetchId;
    final JSONObject error;


    ErrorReportTask(AdReporter owner, Rm.AdUnit adUnit, String placementId, String fetchId, JSONObject error) {
        this.owner = owner;
        this.adUnit = adUnit;
        this.placementId = placementId;
        this.fetchId = fetchId;
        this.error = error;
    }

    @Override
    public void run() {
        try {
            JSONObject output = new JSONObject();
            JSONObject route = AdRequestBuilder.getInstance().buildBaseRequest(OperationType.ERROR, null, adUnit, placementId, fetchId, null, null);
            JSONObject sdk = AdRequestBuilder.getInstance().getSdkInfo();
            JSONObject device = owner.buildDeviceInfo();

            output.put("error", error);
            output.put("route", route);
            output.put("sdk", sdk);
            output.put("device", device);

            // Every failure here, JSON or any other, is only printed, so an error report never
            // throws on its thread and never starts a further report.
            HttpRequester.sendErrors(output.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
