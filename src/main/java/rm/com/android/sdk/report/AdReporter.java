package rm.com.android.sdk.report;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.util.SdkLog;
import rm.com.android.sdk.util.JsonUtils;
import rm.com.android.sdk.util.OperationType;

/**
 * Every report method starts its own new thread and returns at once. Reports are not pooled, and
 * their order of arrival is not fixed.
 */
public class AdReporter {

    /**
     * Creates a simple identifying device JSON object that is added to error reports
     *
     * @return           json object with mobile device information
     */
    final JSONObject buildDeviceInfo() {
        JSONObject output = new JSONObject();

        JsonUtils.putString(output, "manufacturer", Build.MANUFACTURER);
        JsonUtils.putString(output, "model", Build.MODEL);
        JsonUtils.putString(output, "os_version", Build.VERSION.RELEASE);
        JsonUtils.putString(output, "api", Integer.toString(Build.VERSION.SDK_INT));
        // The default locale's underscores become hyphens, so "en_US" is sent as "en-US".
        JsonUtils.putString(output,"location", Locale.getDefault().toString().replace('_', '-'));

        return output;
    }


    /**
     * Creates and sends a request about ad operations that should be logged in the Rm server
     */
    public void reportEvent(Context context, Rm.AdUnit adUnit, String placementId, String fetchId, OperationType type) {
        SdkLog.log("Reporting " + type);


        Runnable reportEvent = new ReportTask(this, context, adUnit, placementId, fetchId, type);
        new Thread(reportEvent).start();
    }


    public void reportRaw(String message) {
        Runnable reportRaw = new RawReportTask(this, message);
        new Thread(reportRaw).start();
    }


    /**
     * Creates and sends a request about ad errors that should be logged in the Rm server
     */
    public void reportError(Rm.AdUnit adUnit, String placementId, String fetchId, JSONObject error) {
        Runnable reportError = new ErrorReportTask(this, adUnit, placementId, fetchId, error);
        new Thread(reportError).start();
    }

    /**
     * Sends a route report on a separate thread
     */
    public void reportRoute(Rm.AdUnit adUnit, OperationType operationType, String placementId, String fetchId, String event, String videoTime, Context activityContext){
        Runnable reportRoute = new RouteReportTask(this, operationType, adUnit, placementId, fetchId, event, videoTime, activityContext);
        new Thread(reportRoute).start();
    }

}
