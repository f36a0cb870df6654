/*
 * Robolectric tests of the splash activity. With the default network it starts MainDrawer and
 * finishes itself. With the active network set to disconnected it shows a dialog whose positive
 * button finishes it without starting anything.
 */
package mm.anime.sub.moe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import mm.anime.sub.moe.activity.MainDrawer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void splashOpensMainDrawerAfterItsDelay() throws Exception {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The next activity can appear only after setup returns, so the test polls with waitFor
        // instead of checking once.
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        assertTrue(splash.isFinishing());
        // peek left the intent queued; get takes it so that its component class can be compared.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainDrawer.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutConnectionTheDialogsOnlyButtonFinishesTheApp() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The connectivity shadow is set to report a disconnected Wi-Fi network before the
        // activity is built, so that state is already in place when setup creates and resumes it.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(splash.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the click posted before the finishing state is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
        // No intent was started, so the button only finishes the activity.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
