/*
 * Checks MainDrawer's own lists against a fresh FeedServer for each test: the series and book
 * tabs, and the movie, data and English lists reached through drawer items. The server's recorded
 * paths show that a list asks for the next page when its last row shows, asks for each page once
 * and stops after an empty page. Other tests rebuild a list's view by detaching and reattaching
 * its fragment, and make requests fail to check the toast.
 */
package mm.anime.sub.moe.activity;

import static mm.anime.sub.moe.AppTestSupport.laidOut;
import static mm.anime.sub.moe.AppTestSupport.scrolledToTheEnd;
import static mm.anime.sub.moe.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import mm.anime.sub.moe.R;
import mm.anime.sub.moe.stub.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class MainDrawerTest {
    private FeedServer feed;
    private MainDrawer drawer;

    @Before
    public void setUp() throws Exception {
        feed = new FeedServer().start();
        drawer = Robolectric.buildActivity(MainDrawer.class).setup().get();
    }

    @After
    public void tearDown() {
        feed.stop();
    }

    private RecyclerView list(int id) throws Exception {
        // The view is looked up again on each poll, so a list put in place after select() returns
        // is still found.
        assertTrue(waitFor(() -> drawer.findViewById(id) != null));
        return (RecyclerView) drawer.findViewById(id);
    }

    /** Waits for the list to show rows, then returns the first row's title. */
    private String firstTitle(RecyclerView list, int titleId) throws Exception {
        assertTrue(waitFor(() -> laidOut(list) > 0));
        return ((TextView) list.getChildAt(0).findViewById(titleId)).getText().toString();
    }

    private void select(int itemId) {
        NavigationView navigation = (NavigationView) drawer.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(itemId, 0);
    }

    @Test
    public void tabsShowSeriesAndBooksAndAskForTheNextPage() throws Exception {
        TabLayout tabs = (TabLayout) drawer.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Series 1", firstTitle(list(R.id.recyclerView), R.id.tv_name));
        assertEquals("Book 1", firstTitle(list(R.id.brecyclerView), R.id.btext1));
        // The first page's last row is fully visible, so the next page is asked for.
        assertTrue(waitFor(() -> feed.requests.contains("/Data/feed.php?page=2")));
        // The adapter count reaching 5 shows that the second page's rows were added to those of
        // the first.
        assertTrue(waitFor(() -> list(R.id.recyclerView).getAdapter().getItemCount() == 5));
        assertTrue(waitFor(() -> feed.requests.contains("/Comic/Api/feed.php?page=2")));
    }

    @Test
    public void drawerItemsShowMoviesDataAndEnglishSeries() throws Exception {
        select(R.id.nav_movie);
        assertEquals("Movie 1", firstTitle(list(R.id.mrecyclerView), R.id.mtv_name));
        assertTrue(waitFor(() -> feed.requests.contains("/Movie/feed.php?page=2")));
        // Choosing a drawer item hides the tab pager, so the movie list takes the tabs' place.
        assertEquals(View.GONE, drawer.findViewById(R.id.viewpager).getVisibility());
        select(R.id.nav_data);
        assertEquals("Data series 1", firstTitle(list(R.id.drecyclerView), R.id.dtv_name));
        assertTrue(waitFor(() -> feed.requests.contains("/Data/datafeed.php?page=2")));
        select(R.id.nav_eng);
        assertEquals("English series 1", firstTitle(list(R.id.engrecyclerView), R.id.tv_name));
        assertTrue(waitFor(() -> feed.requests.contains("/Data/Efeed.php?page=2")));
        select(R.id.nav_about);
        // The about item starts AboutActivity instead of changing the drawer's content.
        assertEquals(AboutActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
    }

    /** Scrolling to a list's end asks for each page once, and for none after the empty page that ends the list. */
    private void pagesOnce(int listId, String page, int emptyPage) throws Exception {
        RecyclerView list = list(listId);
        assertTrue(waitFor(() -> laidOut(list) > 0));
        // Each poll scrolls again, because a newly arrived page puts rows past the end just
        // reached.
        assertTrue(waitFor(() -> {
            scrolledToTheEnd(list);
            return feed.requests.contains(page + emptyPage);
        }));
        // Two more scrolls after the empty page must not ask for anything.
        scrolledToTheEnd(list);
        scrolledToTheEnd(list);
        // Trace for emptyPage 3: pages 1, 2 and 3 must each be asked for once and page 4 never;
        // the path is the assertion message, so a failure names the page.
        for (int n = 1; n <= emptyPage + 1; n++) {
            assertEquals(page + n, n <= emptyPage ? 1 : 0, Collections.frequency(feed.requests, page + n));
        }
    }

    @Test
    public void eachListAsksForEachPageOnceAndStopsAtTheEmptyOne() throws Exception {
        pagesOnce(R.id.recyclerView, "/Data/feed.php?page=", 3);
        pagesOnce(R.id.brecyclerView, "/Comic/Api/feed.php?page=", 2);
        select(R.id.nav_movie);
        pagesOnce(R.id.mrecyclerView, "/Movie/feed.php?page=", 2);
        select(R.id.nav_data);
        pagesOnce(R.id.drecyclerView, "/Data/datafeed.php?page=", 2);
        select(R.id.nav_eng);
        pagesOnce(R.id.engrecyclerView, "/Data/Efeed.php?page=", 2);
    }

    /** A drawer list whose view is made again, as on a return from the back stack, lists its first page again. */
    @Test
    public void aListWhoseViewIsMadeAgainShowsItsFirstPage() throws Exception {
        // Each row holds a drawer item, the list it shows and the title view in that list's rows.
        int[][] lists = {{R.id.nav_movie, R.id.mrecyclerView, R.id.mtv_name}, {R.id.nav_data, R.id.drecyclerView, R.id.dtv_name},
                {R.id.nav_eng, R.id.engrecyclerView, R.id.tv_name}};
        FragmentManager fragments = drawer.getSupportFragmentManager();
        for (int[] item : lists) {
            select(item[0]);
            String first = firstTitle(list(item[1]), item[2]);
            Fragment fragment = fragments.findFragmentById(R.id.content_frame);
            // commitNow runs both transactions at once, so the fragment's view is destroyed and
            // made again before the title is read.
            fragments.beginTransaction().detach(fragment).commitNow();
            fragments.beginTransaction().attach(fragment).commitNow();
            assertEquals(first, firstTitle(list(item[1]), item[2]));
        }
    }

    @Test
    public void aFeedThatFailsShowsTheListsToast() throws Exception {
        // The series list loads first, so no toast can come from the startup requests.
        firstTitle(list(R.id.recyclerView), R.id.tv_name);
        assertEquals(null, ShadowToast.getLatestToast());
        System.setProperty("http.proxyPort", "9"); // nothing listens there

        // Selecting movies makes a new request, which now fails and shows the toast.
        select(R.id.nav_movie);
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null));
        // Only the start of the toast text is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Anime series"));
    }
}
