/*
 * Static helpers shared across the SDK: constants for the built-in icons, null-tolerant parsing of
 * booleans and integers, a main-thread check and a dp-to-pixel conversion.
 */
package rm.com.android.sdk.util;

import android.content.Context;
import android.os.Looper;
import android.util.TypedValue;

public class SdkUtils {

    /**
     * Sizes in dp of the close icon and of its margin.
     */
    public static final int defaultIconSize = 40;
    public static final int smallIconSize = 10;

    /**
     * Built-in images the video and fullscreen views fall back on: plain solid 8x8 squares. The
     * first is the thumbnail background, the others the button images.
     */
    public static final String thumbnailBackgroundPng = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEUlEQVR42mNgYGD4TwCPBAUAgkg/wZV0VGcAAAAASUVORK5CYII=";
    public static final String closeButtonPng = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR42mNoaGj4jw8zjAwFADU2n8GJEkJFAAAAAElFTkSuQmCC";
    /**
     * The replay and sound images reuse the close button's image data instead of carrying their
     * own.
     */
    public static final String replayButtonPng = closeButtonPng;
    public static final String soundOnPng = closeButtonPng;
    public static final String soundOffPng = closeButtonPng;

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isMainThread() {
        // Compares the calling thread's Looper with the main one. A thread without a Looper gets
        // null and so counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * "true" and "false" in any case; anything else, null included, gives defaultValue.
     */
    public static boolean parseBoolean(String text, boolean defaultValue) {
        // equalsIgnoreCase returns false for a null argument, so null falls through to
        // defaultValue. "TRUE" gives true, while "yes" gives defaultValue.
        if ("true".equalsIgnoreCase(text)) {
            return true;
        }
        if ("false".equalsIgnoreCase(text)) {
            return false;
        }
        return defaultValue;
    }

    /**
     * Returns null for null or for text that is not a whole number.
     */
    public static Integer parseInteger(String text) {
        if (text == null) {
            return null;
        }
        try {
            // trim lets padded text such as " 42 " parse to 42. "4.2", or a number beyond int
            // range, throws and so gives null.
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static int dpToPx(Context context, int dp) {
        // applyDimension multiplies dp by the display density and round picks the nearest pixel,
        // so 16 dp at density 1.5 gives 24 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
