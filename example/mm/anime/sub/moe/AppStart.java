/*
 * Drives one launch of the app under Robolectric with FeedServer as its server, then prints what
 * the first screen shows. The splash activity is set up first, and its timer records the next
 * activity to start. That intent is built into a real activity, so the drawer and its first tab
 * load their list from the server. Each step waits through waitUntil before views are read. The
 * server is stopped in finally, so a failed wait does not leave it running.
 */
package mm.anime.sub.moe;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mm.anime.sub.moe.stub.FeedServer;

/**
 * Starts the app as a user would, with Robolectric as its Android host and the feed stand-in as
 * its server: the splash, then MainDrawer with its first tab, and prints what the screen shows.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        FeedServer feed = new FeedServer().start();
        try {
            MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("Splash shown; waiting for its timer");
            // The splash only records the started intent. Peek leaves the intent in place, so
            // getNextStartedActivity on the next line can still take it.
            waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
            Intent next = shadowOf(splash).getNextStartedActivity();
            // The class is read from the intent rather than named, so whatever the splash started
            // is built with that same intent and its extras. A target that is not an
            // AppCompatActivity fails the asSubclass cast.
            AppCompatActivity drawer = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(AppCompatActivity.class), next).setup().get();
            RecyclerView list = (RecyclerView) drawer.findViewById(R.id.recyclerView);
            // Rows exist only after the tab's load returns and the list lays them out, so reading
            // children before this would print none.
            waitUntil(() -> AppTestSupport.laidOut(list) > 0);
            System.out.println("Screen: " + drawer.getClass().getSimpleName());
            System.out.println("Toolbar title: " + drawer.getSupportActionBar().getTitle());
            TabLayout tabs = (TabLayout) drawer.findViewById(R.id.tabs);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("Tab " + (i + 1) + ": " + tabs.getTabAt(i).getText());
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                System.out.println("Row " + (i + 1) + ": " + ((TextView) row.findViewById(R.id.tv_name)).getText()
                        + " (" + ((TextView) row.findViewById(R.id.tv_name1)).getText() + ")");
            }
        } finally {
            feed.stop();
        }
    }

    /**
     * Turns a false result of AppTestSupport.waitFor into an AssertionError, so the test fails
     * instead of printing an empty screen.
     */
    private static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        if (!AppTestSupport.waitFor(condition)) {
            throw new AssertionError("the app did not get there in 10 s");
        }
    }
}
