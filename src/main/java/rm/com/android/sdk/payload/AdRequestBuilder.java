/*
 * Assembles the JSON bodies the SDK sends for ad requests and ad events. A single process-wide
 * instance is created by init with a media id and SDK name and read back through getInstance.
 * createRequest checks its inputs, then gathers app, device, SDK, route, timing and user sections
 * from the info singletons and the ad state cache, and buildPayload nests them under fixed keys.
 * buildEvent returns only the flat route fields plus an event name. Failures while collecting are
 * reported through ErrorReport and yield a null section or a null request.
 */
package rm.com.android.sdk.payload;

import android.content.Context;

import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.payload.info.AppInfo;
import rm.com.android.sdk.payload.info.DeviceInfo;
import rm.com.android.sdk.payload.info.SdkInfo;
import rm.com.android.sdk.payload.info.UserInfo;
import rm.com.android.sdk.util.AdStateCache;
import rm.com.android.sdk.util.ErrorReport;
import rm.com.android.sdk.util.JsonUtils;
import rm.com.android.sdk.util.OperationType;
import rm.com.android.sdk.util.TimingData;

public class AdRequestBuilder {

    /**
     * Sent as "mediaId" in every route object; fixed by the first init call.
     */
    private final String mediaId;
    private final String sdkName;

    /**
     * These event names are compared in buildEvent to decide whether videoClickTime is attached.
     */
    private final String clickEvent = "click";
    private final String impressionEvent = "impression";
    private final String closeEvent = "close";

    /**
     * Volatile so the double-checked locking in init publishes a fully constructed instance to
     * other threads.
     */
    private static volatile AdRequestBuilder instance;

    private AdRequestBuilder(final String mediaId, final String sdkName) {
        this.mediaId = mediaId;
        this.sdkName = sdkName;
    }

    /**
     * Only the first call creates the instance, so later calls with other ids are ignored and the
     * first media id and SDK name stay for the whole process.
     */
    public static void init(final String mediaId, final String sdkName) {
        if (instance == null) {
            synchronized (AdRequestBuilder.class) {
                if (instance == null) {
                    instance = new AdRequestBuilder(mediaId, sdkName);
                }
            }
        }
    }

    /**
     * Returns null until init has run.
     */
    public static AdRequestBuilder getInstance() {
        return instance;
    }

    /**
     * Any exception while serializing user data is reported and gives null, so the request is
     * still built with whatever the "social" key receives for null.
     */
    private JSONObject getUserInfo() {
        JSONObject json = null;
        try {
            json = UserInfo.getInstance().toJson();
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReport.ReportBuilder(e)
                    .setCampaignId("getUserInformation")
                    .build()
                    .reportIfAllowed();
        }
        return json;
    }

    public String getMediaId() {
        return mediaId;
    }

    // Build the ad request object
    public JSONObject buildAdRequest(final Context context, final Rm.AdUnit adUnit, final String placementId, final String fetchId, final OperationType operationType) {
        // Plain ad requests pass no native type and no placement width or height.
        return createRequest(context, null, adUnit, placementId, fetchId, operationType, null, null);
    }

    // Build the native ad request object
    public JSONObject buildNativeRequest(final Context context, final Rm.Native nativeType, final Rm.AdUnit adUnit, final String placementId, final String fetchId, final OperationType operationType, final Integer placementWidth, final Integer placementHeight) {
        return createRequest(context, nativeType, adUnit, placementId, fetchId, operationType, placementWidth, placementHeight);
    }

    /**
     * Each section goes under a fixed key: the base request becomes "route", timings "analytics"
     * and user data "social".
     */
    JSONObject buildPayload(final JSONObject appInfoJson,
                            final JSONObject deviceInfoJson,
                            final JSONObject sdkInfoJson,
                            final JSONObject routeBaseJson,
                            final JSONObject timingsJson,
                            final JSONObject userJson) {
        final JSONObject json = new JSONObject();
        JsonUtils.putJson(json, "app", appInfoJson);
        JsonUtils.putJson(json, "device", deviceInfoJson);
        JsonUtils.putJson(json, "sdk", sdkInfoJson);
        JsonUtils.putJson(json, "route", routeBaseJson);
        JsonUtils.putJson(json, "analytics", timingsJson);
        JsonUtils.putJson(json, "social", userJson);
        return json;
    }

    // Build the timing request object
    public JSONObject buildTimings(final OperationType operationType, final Rm.AdUnit adUnit, final String placementId) {
        JSONObject json = new JSONObject();
        // Timings are looked up per ad unit and placement; with no cached entry the method returns
        // null instead of an empty object.
        TimingData timingData = AdStateCache.get(adUnit, placementId);
        if (timingData == null) {
            return null;
        }
        // put current timing
        if (OperationType.FETCH.equals(operationType)) {
            JsonUtils.putString(json, "t0", String.valueOf(timingData.getT0()));
            JsonUtils.putString(json, "t1", String.valueOf(timingData.getT1()));
            JsonUtils.putString(json, "t2", String.valueOf(timingData.getT2()));
            JsonUtils.putString(json, "t3", String.valueOf(timingData.getT3()));
        }
        if (OperationType.SHOW.equals(operationType)) {
            JsonUtils.putString(json, "t4", String.valueOf(timingData.getT4()));
            JsonUtils.putString(json, "t5", String.valueOf(timingData.getT5()));
            JsonUtils.putString(json, "t6", String.valueOf(timingData.getT6()));
        }
        if (OperationType.CLICK.equals(operationType)) {
            JsonUtils.putString(json, "t7", String.valueOf(timingData.getT7()));
        }
        if (OperationType.CLOSE.equals(operationType)) {
            JsonUtils.putString(json, "t8", String.valueOf(timingData.getT8()));
        }
        return json;
    }

    // create an impression/click/close event
    public JSONObject buildEvent(final OperationType operationType, final Rm.AdUnit adUnit, final String placementId, final String fetchId, final String event, final String videoClickTime) {
        // Events reuse the route fields but never carry a native type or placement size.
        final JSONObject json = buildBaseRequest(operationType, null, adUnit, placementId, fetchId, null, null);
        JsonUtils.putString(json, "event", event);
        // Only close and click events carry videoClickTime; impressions and any other event name
        // send just the event.
        if ((closeEvent.equals(event) || clickEvent.equals(event))) {
            JsonUtils.putString(json, "videoClickTime", videoClickTime);
        }
        return json;
    }

    /**
     * The operation must be non-null because its value is read unconditionally, while the ad unit
     * and native type are optional and sent in camel case when present.
     */
    public JSONObject buildBaseRequest(final OperationType operationType, final Rm.Native nativeType, final Rm.AdUnit adUnit, final String placementId, final String fetchId, final Integer placementWidth, final Integer placementHeight) {
        final JSONObject json = new JSONObject();
        JsonUtils.putString(json, "mediaId", mediaId);
        JsonUtils.putString(json, "placementId", placementId);
        if (adUnit != null) {
            JsonUtils.putString(json, "adUnit", adUnit.toCamelCase());
        }
        if (nativeType != null) {
            JsonUtils.putString(json, "nativeType", nativeType.toCamelCase());
        }
        JsonUtils.putString(json, "operation", operationType.getValue());
        JsonUtils.putString(json, "fetchId", fetchId);
        JsonUtils.putInt(json, "placementWidth", placementWidth);
        JsonUtils.putInt(json, "placementHeight", placementHeight);
        return json;
    }

    /**
     * The first call with a context builds the AppInfo singleton; later calls reuse it.
     */
    public boolean isAppInfoMissing(final Context context) {
        AppInfo appInfo = AppInfo.getInstance(context);
        return appInfo.isPackageMissing();
    }

    public JSONObject getAppInfo(final Context context) {
        AppInfo appInfo = AppInfo.getInstance(context);
        return appInfo.toJson();
    }

    // Build an ad request object
    public JSONObject createRequest(final Context context,
                                    final Rm.Native nativeType,
                                    final Rm.AdUnit adUnit,
                                    final String placementId,
                                    final String fetchId,
                                    final OperationType operationType,
                                    final Integer placementWidth,
                                    final Integer placementHeight) {

        // Context is checked first so isAppInfoMissing never sees null; a request is refused when
        // the package name could not be read or the operation or ad unit is absent.
        if ((context == null) || isAppInfoMissing(context) || (operationType == null) || (adUnit == null)) {
            return null;
        }
        JSONObject result;

        try {
            // Sections are built in argument order: app, device, SDK, route, timings, user. Device
            // and user info catch their own failures and blank only their section, while any other
            // exception aborts the whole request, is reported with the fetch and placement ids,
            // and gives null.
            result = buildPayload(getAppInfo(context),
                    getDeviceInfo(context),
                    getSdkInfo(),
                    buildBaseRequest(operationType, nativeType, adUnit, placementId, fetchId, placementWidth, placementHeight),
                    buildTimings(operationType, adUnit, placementId),
                    getUserInfo());
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReport.ReportBuilder(e)
                    .setCampaignId("create")
                    .setFetchId(fetchId)
                    .setPlacementId(placementId)
                    .build()
                    .reportIfAllowed();

            return null;
        }
        return result;
    }

    /**
     * The SDK section depends only on the name given to init.
     */
    public JSONObject getSdkInfo() {
        return SdkInfo.buildSdkJson(sdkName);
    }

    /**
     * After the first call, getInstance re-reads location, so each request carries the latest
     * known fix.
     */
    public JSONObject getDeviceInfo(final Context context) {
        JSONObject json = null;
        try {
            json = DeviceInfo.getInstance(context).toJson();
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReport.ReportBuilder(e)
                    .setCampaignId("getDeviceInformation")
                    .build()
                    .reportIfAllowed();
        }
        return json;
    }
}
