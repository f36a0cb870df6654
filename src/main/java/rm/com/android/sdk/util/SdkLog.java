/*
 * Three static wrappers over android.util.Log at debug, info and error level, all under the tag
 * "RmSdk", so one logcat filter on that tag shows every SDK line.
 */
package rm.com.android.sdk.util;

import android.util.Log;

/**
 * The SDK's log. A null message is logged as "null", since Android's log refuses null.
 */
public class SdkLog {
    private static final String TAG = "RmSdk";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
