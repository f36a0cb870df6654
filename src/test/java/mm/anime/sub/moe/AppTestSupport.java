/*
 * Robolectric helpers that pump the main looper while real background work finishes. They also
 * drive a RecyclerView through measuring, layout and scrolling without a window.
 */
package mm.anime.sub.moe;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Waits for the app's background work (Volley, OkHttp, timers) while running the main looper. */
public class AppTestSupport {

    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to 10 seconds: it runs the queued main-looper tasks, checks the condition,
        // and sleeps 20 ms before trying again. A false result means the condition never held.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Lays the list out as a screen would, which also fires its scroll listeners; returns its row count. */
    public static int laidOut(RecyclerView list) {
        return laidOut(list, 1920);
    }

    private static int laidOut(RecyclerView list, int height) {
        // The width is fixed at 1080 pixels and the height is the given value, both EXACTLY, so by
        // default the list lays out its rows as on a 1080 by 1920 screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
        return list.getChildCount();
    }

    /**
     * Scrolls the list to its end three times, as a user does, laying it out short before each time so that the rows
     * shown change even where all of them fit. Then gives the requests this asked for time to go out.
     */
    public static void scrolledToTheEnd(RecyclerView list) throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            laidOut(list, 40);
            laidOut(list);
            list.scrollBy(0, 100000);
        }
        // Sleeps 300 ms so the background requests can run, then executes whatever they posted
        // back to the main looper.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
    }
}
