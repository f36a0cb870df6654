/*
 * Provides static helpers that read and write org.json values without throwing. The getters fall
 * back to null, -1 or a caller's default. The putters skip null or empty input, so an absent key
 * stands for no value. Any JSONException is printed and passed to ErrorReport, which is subject to
 * its send cap. Each report is tagged with a location.
 */
package rm.com.android.sdk.util;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Returns null when the object or key is absent or holds JSON null. A number or boolean is
     * returned as its text, for example 42 as "42".
     */
    public static String getString(JSONObject jsonObject, String key) {
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                // isNull is checked first; without it, getString would turn JSON null into text.
                return jsonObject.isNull(key) ? null : jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                new ErrorReport.ReportBuilder(e).setLocation("getStringFromJson").build().reportIfAllowed();
            }
        }
        return null;
    }

    /**
     * Converts each element with toString, so [1,"a",null] becomes "1", "a" and "null". A null
     * array gives an empty list, never null. On an exception, the strings gathered so far are
     * returned.
     */
    public static ArrayList<String> toStringList(JSONArray array) {
        final ArrayList<String> strings = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    strings.add(array.get(i).toString());
                } catch (JSONException e) {
                    return strings;
                }
            }
        }

        return strings;
    }

    public static void putInt(JSONObject jsonObject, String key, Integer property) {
        // Only a null property is skipped, so 0 is stored. The error report uses the same location
        // tag as putString.
        if (jsonObject != null && !SdkUtils.isNullOrEmpty(key) && property != null) {
            try {
                jsonObject.put(key, property);
            } catch (JSONException e) {
                e.printStackTrace();
                new ErrorReport.ReportBuilder(e).setLocation("putIfNotEmpty").build().reportIfAllowed();
            }
        }
    }

    public static void putString(JSONObject jsonObject, String key, String property) {
        // An empty string is skipped, so "" is never stored and reads back as null through
        // getString.
        if (jsonObject != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(property)) {
            try {
                jsonObject.put(key, property);
            } catch (JSONException e) {
                e.printStackTrace();
                new ErrorReport.ReportBuilder(e).setLocation("putIfNotEmpty").build().reportIfAllowed();
            }
        }
    }

    public static void putArray(JSONObject jsonObject, String key, JSONArray property) {
        // An empty array is not stored.
        if (jsonObject != null && !TextUtils.isEmpty(key) && (property != null && property.length() > 0)) {
            try {
                jsonObject.put(key, property);
            } catch (JSONException e) {
                e.printStackTrace();
                new ErrorReport.ReportBuilder(e).setLocation("putArrayIfNotEmpty").build().reportIfAllowed();
            }
        }
    }

    public static void putJson(JSONObject jsonObject, String key, JSONObject property) {
        // An empty object is not stored.
        if (jsonObject != null && !TextUtils.isEmpty(key) && property != null && property.length() > 0) {
            try {
                jsonObject.put(key, property);
            } catch (JSONException e) {
                e.printStackTrace();
                new ErrorReport.ReportBuilder(e).setLocation("putJsonIfNotEmpty").build().reportIfAllowed();
            }
        }
    }

    public static boolean getBoolean(JSONObject jsonObject, String key, boolean defaultValue) {
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                // The value is read as text and passed with the default to SdkUtils.parseBoolean.
                // A missing key or a null object returns the default untouched.
                defaultValue = SdkUtils.parseBoolean(jsonObject.getString(key), defaultValue);
            } catch (JSONException e) {
                e.printStackTrace();
                new ErrorReport.ReportBuilder(e).setLocation("getBooleanFromJson").build().reportIfAllowed();
            }
        }
        return defaultValue;
    }

    /**
     * Returns -1 when the key is missing or holds no number that fits an int, which cannot be told
     * apart from a stored -1. A decimal or a number stored as text is read as an int, for example
     * "12" as 12.
     */
    public static int getInt(JSONObject jsonObject, String key) {
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                long value = jsonObject.getLong(key);
                // Example: 3000000000 casts to -1294967296, which does not match, so the method
                // falls through to -1.
                if (value == (int) value) return (int) value;
            } catch (JSONException e) {
                e.printStackTrace();
                new ErrorReport.ReportBuilder(e).setLocation("getIntFromJson").build().reportIfAllowed();
            }
        }
        return -1;
    }

    public static double getDouble(JSONObject jsonObject, String key) {
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                // Only Double and Integer values are read, so 4.5 gives 4.5 and 3 gives 3.0. Any
                // other value type returns -1, the same as a missing key or a stored -1.
                if (jsonObject.get(key) instanceof Double) {
                    return (Double) jsonObject.get(key);
                } else if (jsonObject.get(key) instanceof Integer) {
                    return 1.0 * ((Integer) jsonObject.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                new ErrorReport.ReportBuilder(e).setLocation("getDoubleFromJson").build().reportIfAllowed();
            }
        }
        return -1;
    }

    /**
     * Returns null when the object or key is absent or holds no object.
     */
    public static JSONObject getJson(JSONObject jsonObject, String key) {
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                return jsonObject.getJSONObject(key);
            } catch (JSONException e) {
                e.printStackTrace();
                new ErrorReport.ReportBuilder(e).setLocation("getJsonFromJson").build().reportIfAllowed();
            }
        }
        return null;
    }

    /**
     * Returns null when the object or key is absent or holds no array.
     */
    public static JSONArray getArray(JSONObject jsonObject, String key) {
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                return jsonObject.getJSONArray(key);
            } catch (JSONException e) {
                e.printStackTrace();
                new ErrorReport.ReportBuilder(e).setLocation("getArrayFromJson").build().reportIfAllowed();
            }
        }
        return null;
    }
}
