/*
 * Builds the "sdk" section from the given SDK name and a fixed version string, each put guarded
 * separately so a failure in one does not drop the other.
 */
package rm.com.android.sdk.payload.info;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.util.ErrorReport;

public final class SdkInfo {
    public static JSONObject buildSdkJson(String sdkName) {
        JSONObject sdkInfo = new JSONObject();
        try {
            // A null name falls back to "android".
            sdkInfo.put("name", sdkName != null ? sdkName : "android");
        } catch (JSONException e) {
            e.printStackTrace();
            new ErrorReport.ReportBuilder(e)
                    .setCampaignId("name" + "getSdkInformationJson")
                    .build()
                    .reportIfAllowed();
        }
        try {
            sdkInfo.put("version", "10.0.0");
        } catch (JSONException e) {
            e.printStackTrace();
            new ErrorReport.ReportBuilder(e)
                    .setCampaignId("version" + "getSdkInformationJson")
                    .build()
                    .reportIfAllowed();
        }
        return sdkInfo;
    }
}
