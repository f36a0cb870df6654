package adrt;

import android.content.Context;

/**
 * Stand-in for an IDE's runtime hook that forwards the app's log to the IDE's log viewer. No such
 * IDE is attached here, so there is nothing to forward to.
 */
public class ADRTLogCatReader {

    public static void onContext(Context context, String ideId) {
    }
}
