/*
 * Gathers device facts for the "device" section of ad requests. Screen metrics, build fields,
 * locale, default browser and advertising id are read once when the singleton is built, and later
 * getInstance calls re-read only the last-known location. Orientation is not cached: toJson
 * queries the current display rotation each time. Location is collected only while
 * Config.locationEnabled is set.
 */
package rm.com.android.sdk.payload.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.util.Locale;

import org.json.JSONObject;

import rm.com.android.sdk.util.AdvertisingIdProvider;
import rm.com.android.sdk.util.Config;
import rm.com.android.sdk.util.JsonUtils;

/**
 *
 * Provide information about the device on which the SDK is running.
 */
public class DeviceInfo {

    private Context context;

    /**
     * Raw screen metrics; toJson sends them through screenJson, not these fields.
     */
    private int widthPixels;
    private int heightPixels;
    private float density;
    private int densityDpi;

    private String osVersion;
    private String apiLevel;
    private String manufacturer;
    private String model;
    private String locale;
    private String browser;

    private String advertisingId;
    private String limitAdTracking;

    private JSONObject screenJson;
    private JSONObject locationJson;

    /**
     * Replaced by the first context's display metrics in setContext before loadScreenInfo reads
     * them.
     */
    private static DisplayMetrics displayMetrics = new DisplayMetrics();

    private static volatile DeviceInfo instance;

    private DeviceInfo(final Context context) {
        setContext(context);
    }

    /**
     * The first call reads everything from its context and keeps only the application context, so
     * an activity passed in is not held after it is destroyed. Every later call re-reads only the
     * location, so screen, device and advertising data stay as first read.
     */
    public static DeviceInfo getInstance(final Context context) {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo(context);
                }
            }
        } else {
            instance.refresh();
        }
        return instance;
    }

    /**
     * Coordinates and accuracy are sent as decimal strings, so a latitude of 52.5 becomes "52.5".
     */
    private void putLocation(JSONObject json, final android.location.Location location) {
        JsonUtils.putString(json, "latitude", Double.toString(location.getLatitude()));
        JsonUtils.putString(json, "longitude", Double.toString(location.getLongitude()));
        JsonUtils.putString(json, "accuracy", Float.toString(location.getAccuracy()));
    }

    private void setContext(final Context context) {
        this.context = context;
        // Metrics must be assigned before loadScreenInfo, which copies them.
        displayMetrics = context.getResources().getDisplayMetrics();
        loadScreenInfo();
        loadDeviceInfo();
        loadAdvertisingId();
        loadLocation();
        // The swap comes last because loadAdvertisingId casts the context to Activity, which the
        // application context would not satisfy.
        this.context = context.getApplicationContext();
    }

    private void refresh() {
        loadLocation();
    }

    private void loadScreenInfo() {
        screenJson = new JSONObject();
        heightPixels = displayMetrics.heightPixels;
        widthPixels = displayMetrics.widthPixels;
        density = displayMetrics.density;
        densityDpi = displayMetrics.densityDpi;

        JsonUtils.putString(screenJson, "width", Integer.toString(widthPixels));
        JsonUtils.putString(screenJson, "height", Integer.toString(heightPixels));

        JsonUtils.putString(screenJson, "scale", Float.toString(density));
        JsonUtils.putString(screenJson, "density_dpi", Integer.toString(densityDpi));
    }

    private void loadDeviceInfo() {

        manufacturer = android.os.Build.MANUFACTURER;
        model = android.os.Build.MODEL;
        osVersion = android.os.Build.VERSION.RELEASE;
        apiLevel = Integer.toString(android.os.Build.VERSION.SDK_INT);
        // Locale separators become hyphens, so "en_US" is sent as "en-US".
        locale = Locale.getDefault().toString().replace('_', '-');
        // Resolving a VIEW intent for a bare http URI finds the package of the activity that would
        // open a plain web link. With no such activity, or none visible to this app, no browser is
        // sent.
        Intent testIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo ri = context.getPackageManager().resolveActivity(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        browser = ri == null ? null : ri.activityInfo.packageName;
    }

    private void loadAdvertisingId() {
        try {
            // The cast needs the first context to be an Activity; if it fails, or the lookup
            // throws, the exception is caught and logged and the id and tracking flag stay null.
            final AdvertisingIdProvider.AdvertisingIdInfo adInfo = AdvertisingIdProvider.getAdvertisingIdInfo((Activity) context);
            if (adInfo != null) {
                limitAdTracking = Boolean.toString(adInfo.isLimitAdTrackingEnabled());
                advertisingId = adInfo.getId();
            }
        } catch (Exception e) {
            Log.d("AdvertisingIdClient", e.getMessage());
        }
    }

    private void loadLocation() {
        // When disabled, locationJson keeps its previous value, which is null if location was
        // never read.
        if (!Config.locationEnabled) {
            return;
        }
        Location gps_loc = null, network_loc = null, final_loc = null;
        // Each enabled read starts a fresh object, so with no location manager or no fix an empty
        // object is sent.
        locationJson = new JSONObject();
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            // Each provider is queried only when its permission is granted: fine location for GPS,
            // coarse for network.
            if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                gps_loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                network_loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (gps_loc == null && network_loc == null)
                return;
            // The newer fix wins and ties go to GPS; a GPS fix at time 1000 and a network fix at
            // 2000 pick the network fix.
            if (gps_loc == null)
                final_loc = network_loc;
            else if (network_loc == null)
                final_loc = gps_loc;
            else if (gps_loc.getTime() >= network_loc.getTime())
                final_loc = gps_loc;
            else
               final_loc = network_loc;
            putLocation(locationJson, final_loc);
        }
    }

    public JSONObject toJson() {

        JSONObject json = new JSONObject();
        JsonUtils.putJson(json, "screen", screenJson);
        JsonUtils.putString(json, "orientation", getOrientation());
        JsonUtils.putString(json, "manufacturer", manufacturer);
        JsonUtils.putString(json, "model", model);
        JsonUtils.putString(json, "api", apiLevel);
        JsonUtils.putString(json, "os_version", osVersion);
        JsonUtils.putString(json, "locale", locale);
        JsonUtils.putString(json, "browser", browser);
        JsonUtils.putString(json, "identifier_for_advertising", advertisingId);
        JsonUtils.putString(json, "limit_ad_tracking", limitAdTracking);
        JsonUtils.putJson(json, "location", locationJson);
        return json;
    }

    /**
     * Rotation is mapped to degrees as text, with "-1" for any value outside the four surface
     * rotations.
     */
    public String getOrientation() {

        String orientation = "-1";
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        int rotation = windowManager.getDefaultDisplay().getRotation();

        if (rotation == Surface.ROTATION_0) {
            orientation = "0";
        } else if (rotation == Surface.ROTATION_90) {
            orientation = "90";
        } else if (rotation == Surface.ROTATION_180) {
            orientation = "180";
        } else if (rotation == Surface.ROTATION_270) {
            orientation = "270";
        }
        return orientation;
    }
}
