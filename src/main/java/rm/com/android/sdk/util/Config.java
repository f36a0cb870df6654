/*
 * Holds two global flags as static fields, which apply overwrites from a server settings object; a
 * null object changes nothing. Reporting starts on and location starts off until a response says
 * otherwise.
 */
package rm.com.android.sdk.util;

import org.json.JSONObject;

/**
 * Settings the ad server sends with every ad under "settings". A key that is missing keeps the
 * value in force.
 */
public class Config {
    public static boolean reportingEnabled = true;
    public static boolean locationEnabled = false;

    public static void apply(JSONObject settings) {
        if (settings == null) {
            return;
        }
        reportingEnabled = JsonUtils.getBoolean(settings, "reportingEnabled", reportingEnabled);
        locationEnabled = JsonUtils.getBoolean(settings, "locationEnabled", locationEnabled);
    }
}
