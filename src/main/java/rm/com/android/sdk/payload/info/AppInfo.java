/*
 * Reads the host app's identity once per process and serializes it as the "app" section: package
 * name, the "app_name" string resource, version code and name, and requested permissions. The
 * first getInstance call builds everything from its context; later calls ignore their context and
 * return the same cached values. setContext loads the package name first because the app name and
 * version lookups both search by it.
 */
package rm.com.android.sdk.payload.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import rm.com.android.sdk.util.ErrorReport;
import rm.com.android.sdk.util.JsonUtils;

public class AppInfo {

    /**
     * Kept as passed to the first getInstance call.
     */
    private Context context;

    private String packageName;
    private String appName;
    /**
     * Held as text, so a version code of 42 is sent as "42".
     */
    private String versionCode;
    private String versionName;

    private JSONArray permissions;

    private static volatile AppInfo instance;

    private AppInfo(final Context context) {
        setContext(context);
    }

    public static AppInfo getInstance(final Context context) {
        if (instance == null) {
            synchronized (AppInfo.class) {
                if (instance == null) {
                    instance = new AppInfo(context);
                }
            }
        }
        return instance;
    }

    private void setContext(final Context context) {
        this.context = context;
        loadPackageName();
        loadAppName();
        loadVersionInfo();
    }

    private void loadPackageName() {
        packageName = context.getPackageName();
    }

    private void loadAppName() {
        final Resources resources = context.getResources();
        // Looks up the host app's "app_name" string resource by name within its own package. An
        // app without one has no app name.
        int resId = resources.getIdentifier("app_name", "string", packageName);
        appName = resId == 0 ? null : resources.getText(resId).toString();
    }

    private void loadVersionInfo() {

        final PackageManager packageManager = context.getPackageManager();

        PackageInfo packageInfo = null;

        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in; a failed lookup
            // is reported through ErrorReport.
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            new ErrorReport.ReportBuilder(e)
                    .setCampaignId("getAppVersionAndPermissions")
                    .build()
                    .reportIfAllowed();
        }

        int versionCodeInt = packageInfo.versionCode;
        String[] permissionList = packageInfo.requestedPermissions;

        versionCode = Integer.toString(versionCodeInt);
        versionName = packageInfo.versionName;
        // An app that requests no permissions has none listed.
        permissions = permissionList == null ? new JSONArray() : new JSONArray(Arrays.asList(permissionList));
    }

    /**
     * AdRequestBuilder refuses to build requests while this returns true.
     */
    public boolean isPackageMissing() {
        return packageName == null;
    }

    /**
     * Keys here are snake case, unlike the camel case route fields.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonUtils.putString(json, "bundle_identifier", packageName);
        JsonUtils.putString(json, "app_name", appName);
        JsonUtils.putString(json, "app_version", versionCode);
        JsonUtils.putString(json, "app_version_name", versionName);
        JsonUtils.putArray(json, "permissions", permissions);
        return json;
    }
}
