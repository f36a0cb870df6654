/*
 * Opens each detail screen the way a user reaches it: a row in one of MainDrawer's lists is
 * tapped, and the Intent that tap starts is used to build the next activity. Helpers wait for rows
 * to be laid out, read the episode screens' shared views (the collapsing title, the revv grid and
 * the avi1 indicator) and capture what a tap starts. Each test runs against its own FeedServer,
 * whose recorded paths show which pages were asked for. A test that swaps the server stops the old
 * one first, so tearDown stops only the current one.
 */
package mm.anime.sub.moe.activity;

import static mm.anime.sub.moe.AppTestSupport.laidOut;
import static mm.anime.sub.moe.AppTestSupport.scrolledToTheEnd;
import static mm.anime.sub.moe.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import mm.anime.sub.moe.R;
import mm.anime.sub.moe.adapter.ChannelAdapter;
import mm.anime.sub.moe.api.ReApi;
import mm.anime.sub.moe.stub.FeedServer;

/** Each detail screen, opened from the row a user taps in MainDrawer's lists, against the feed stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    /**
     * Started before and stopped after every test; its requests collection records, in order, each
     * path it was asked for.
     */
    private FeedServer feed;
    private MainDrawer drawer;

    @Before
    public void setUp() throws Exception {
        feed = new FeedServer().start();
        // The server is started first, so anything the drawer requests while setup() takes it
        // through create, start, resume and visible finds the server listening.
        drawer = Robolectric.buildActivity(MainDrawer.class).setup().get();
    }

    @After
    public void tearDown() {
        feed.stop();
    }

    /**
     * The view is looked up only once, so it must already exist when this runs; if it is null, the
     * lambda stays false, waitFor gives up and the assertion fails instead of returning null.
     */
    private static RecyclerView list(Activity screen, int id) throws Exception {
        RecyclerView list = (RecyclerView) screen.findViewById(id);
        assertTrue(waitFor(() -> list != null && laidOut(list) > 0));
        return list;
    }

    /** Taps the view clickId of the drawer list's first row and builds the screen that the tap starts. */
    private Activity open(int listId, int clickId) throws Exception {
        // Waits for the drawer list to exist before handing it to list(), whose single lookup
        // would otherwise fail.
        assertTrue(waitFor(() -> drawer.findViewById(listId) != null));
        list(drawer, listId).getChildAt(0).findViewById(clickId).performClick();
        // getNextStartedActivity takes the Intent that the click started off the shadow's queue;
        // if the click started nothing, it is null and the next line throws.
        Intent intent = shadowOf(drawer).getNextStartedActivity();
        // The target class comes from the Intent's component, so one helper builds whichever
        // screen the row opens, with the row's extras delivered as a real start would deliver
        // them.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private void select(int itemId) {
        ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Lays the episode list out once no page is loading, and returns its row count (-1 while one is). */
    private static int shown(Activity screen) {
        // -1 can never equal a row count, so waits such as shown(screen) == 8 keep polling while a
        // page is in flight rather than passing on a half-loaded list.
        return screen.findViewById(R.id.avi1).getVisibility() == View.GONE ? laidOut((RecyclerView) screen.findViewById(R.id.revv)) : -1;
    }

    /** Checks an episode screen's collapsing title and column count; returns its episode list once it shows rows. */
    private static RecyclerView episodes(Activity screen, String title, int columns) throws Exception {
        assertEquals(title, String.valueOf(((CollapsingToolbarLayout) screen.findViewById(R.id.collapsing_toolbar)).getTitle()));
        assertTrue(waitFor(() -> shown(screen) > 0));
        RecyclerView episodes = (RecyclerView) screen.findViewById(R.id.revv);
        // The span count tells the layouts apart: the tests expect 2 columns for ChannelActivity
        // and 1 for ChannelActivity1 and EngActivity.
        assertEquals(columns, ((GridLayoutManager) episodes.getLayoutManager()).getSpanCount());
        return episodes;
    }

    /** Taps a view and returns what it started from screen. */
    private static Intent tap(Activity screen, View view) {
        view.performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aSeriesShowsItsDetailsAndPagesItsEpisodesInTwoColumns() throws Exception {
        Activity screen = open(R.id.recyclerView, R.id.img_cover);
        assertTrue(screen instanceof ChannelActivity);
        assertEquals("Series 1|8 episodes|Story of series 1|Encoder 1", text(screen, R.id.tv1) + "|" + text(screen, R.id.tv2) + "|" + text(screen, R.id.tv3) + "|" + text(screen, R.id.tv4));
        RecyclerView episodes = episodes(screen, "Series 1", 2);
        // Six episodes come for cursor 0; the last one fully visible asks for those after id 6.
        assertTrue(waitFor(() -> shown(screen) == 8));
        // containsAll ignores order and repeats; pagesOnce checks that each cursor is asked for
        // exactly once.
        assertTrue(feed.requests.containsAll(Arrays.asList("/Data/episodes/series-1.php?after=0", "/Data/episodes/series-1.php?after=6")));

        // Child 6 is the seventh row, id 7, which came from the second page, so its links show
        // that later pages are bound like the first.
        View row = episodes.getChildAt(6);
        Intent watch = tap(screen, row.findViewById(R.id.card_view));
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        assertEquals("http://anime-feed.example/watch/series-1/7", watch.getDataString());
        // The white status-bar icon is tinted so that it shows on the white card.
        assertEquals(0xFF3F51B5, ((ImageView) row.findViewById(R.id.download)).getImageTintList().getDefaultColor());
        Intent download = tap(screen, row.findViewById(R.id.download));
        // The download icon starts the app's download activity instead, carrying the episode title
        // under the chlit extra.
        assertEquals(download.class.getName(), download.getComponent().getClassName());
        assertEquals("Episode 7", download.getStringExtra("chlit"));
    }

    @Test
    public void aDataSeriesListsEpisodesInOneColumnWhoseIconAlsoOpensTheLink() throws Exception {
        // The data list appears only under the nav_data drawer item, so that item is selected
        // before open() waits for drecyclerView.
        select(R.id.nav_data);
        Activity screen = open(R.id.drecyclerView, R.id.dimg_cover);
        assertTrue(screen instanceof ChannelActivity1);
        // In this one-column screen, the download icon opens the watch link itself rather than
        // starting the download activity.
        Intent icon = tap(screen, episodes(screen, "Data series 1", 1).getChildAt(0).findViewById(R.id.download));
        assertEquals(Intent.ACTION_VIEW, icon.getAction());
        assertEquals("http://anime-feed.example/watch/data-series-1/1", icon.getDataString());
    }

    @Test
    public void anEnglishSeriesTakesItsTitleAndEpisodesFromTheEKeys() throws Exception {
        select(R.id.nav_eng);
        Activity screen = open(R.id.engrecyclerView, R.id.img_cover);
        assertTrue(screen instanceof EngActivity);
        assertEquals("Story of english series 1", text(screen, R.id.tv3));
        Intent download = tap(screen, episodes(screen, "English series 1", 1).getChildAt(0).findViewById(R.id.download));
        // Here the icon starts an activity that carries the watch link under chfblink instead of
        // opening it.
        assertEquals("http://anime-feed.example/watch/english-series-1/1", download.getStringExtra("chfblink"));
    }

    @Test
    public void episodePagesThatFailKeepTheRowsShownAndHideTheIndicator() throws Exception {
        // Built by hand with the two extras ChannelActivity reads, Name and ReUrl, so the broken
        // series needs no drawer row; the screen appends its cursor to a ReUrl that ends in page=.
        Intent intent = new Intent(drawer, ChannelActivity.class).putExtra("Name", "Broken series")
                .putExtra("ReUrl", "http://anime-feed.example/Data/episodes/broken-series.php?page=");
        Activity screen = Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
        // The page after id 2 is an object, not an array.
        assertTrue(waitFor(() -> shown(screen) > 0 && feed.requests.contains("/Data/episodes/broken-series.php?page=2")));
        // Trace: the first page gives two rows, and the page asked for after id 2 cannot be read
        // as a list, so the indicator hides and the count settles at 2 instead of growing or
        // clearing.
        assertTrue(waitFor(() -> shown(screen) == 2));
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.revv)).getAdapter().getItemCount());

        // Set only after the first screen has finished, so only the second screen's requests meet
        // the closed port.
        System.setProperty("http.proxyPort", "9"); // nothing listens there
        Activity offline = Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> offline.findViewById(R.id.avi1).getVisibility() == View.GONE));
        assertEquals(0, ((RecyclerView) offline.findViewById(R.id.revv)).getAdapter().getItemCount());
    }

    /**
     * An episode screen whose rows reach the list only on the main thread, and whose scrolls to the end ask for each
     * cursor once and for none after the empty page.
     */
    private void pagesOnce(Class<? extends Activity> screenClass, String urlKey, String series) throws Exception {
        // The screens append the cursor to the URL they are given, so this prefix plus a number
        // matches the recorded request paths.
        String cursor = "/Data/episodes/" + series + ".php?after=";
        // Holds back every answer until the screen has been built, so its first page is read only
        // after setup() has returned.
        CountDownLatch answer = new CountDownLatch(1);
        // The server from setUp is stopped before feed is replaced, since tearDown stops only the
        // server that feed refers to.
        feed.stop();
        feed = new FeedServer() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                super.handle(exchange);
            }
        }.start();
        Intent intent = new Intent(drawer, screenClass).putExtra(urlKey, "http://anime-feed.example" + cursor);
        Activity screen = Robolectric.buildActivity(screenClass, intent).setup().get();
        RecyclerView episodes = (RecyclerView) screen.findViewById(R.id.revv);
        // Releasing the answers and sleeping gives the background read time to finish, while
        // nothing on this thread runs the main looper, so rows posted to the main thread are still
        // queued.
        answer.countDown();
        Thread.sleep(300);
        // Read in the background by now, but not yet handed to the list on the main thread.
        assertEquals(0, episodes.getAdapter().getItemCount());
        assertTrue(waitFor(() -> shown(screen) > 0));
        // Each poll scrolls to the end again, because a page that arrives during the wait adds
        // rows past the end last reached; the wait ends once the request after id 8 has gone out.
        assertTrue(waitFor(() -> {
            scrolledToTheEnd(episodes);
            return shown(screen) > 0 && feed.requests.contains(cursor + 8);
        }));
        scrolledToTheEnd(episodes);
        scrolledToTheEnd(episodes);
        // Trace: cursor 0 gives ids 1 to 6, cursor 6 gives 7 and 8, and cursor 8 gives the empty
        // page, so exactly these three paths appear, in this order, with no repeats.
        assertEquals(Arrays.asList(cursor + 0, cursor + 6, cursor + 8),
                feed.requests.stream().filter(r -> r.startsWith(cursor)).collect(Collectors.toList()));
    }

    @Test
    public void episodeScreensAskForEachCursorOnceAndShowRowsFromTheMainThread() throws Exception {
        // Each call swaps the feed, builds a fresh screen and filters requests by its own cursor
        // prefix, so paths from earlier calls cannot match.
        pagesOnce(ChannelActivity.class, "ReUrl", "series-1");
        pagesOnce(ChannelActivity1.class, "ReUrl", "data-series-1");
        pagesOnce(EngActivity.class, "EReUrl", "english-series-1");
    }

    @Test
    public void aMovieShowsItsDetailsAndWatchOpensItsLink() throws Exception {
        select(R.id.nav_movie);
        Activity screen = open(R.id.mrecyclerView, R.id.manime_layout);
        assertTrue(screen instanceof movieview);
        assertEquals("Movie 1|About movie 1|Encoder 1", text(screen, R.id.vdname) + "|" + text(screen, R.id.vdinfo) + "|" + text(screen, R.id.vdencoder));
        Intent watch = tap(screen, screen.findViewById(R.id.vdwatch));
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        assertEquals("http://anime-feed.example/watch/movie-1", watch.getDataString());
    }

    @Test
    public void aBookShowsItsDetailsAndChaptersWhoseIconOpensTheChapter() throws Exception {
        Activity screen = open(R.id.brecyclerView, R.id.anime_layout1);
        assertTrue(screen instanceof bookview);
        assertEquals("Book 1|Translator 1|3 chapters|Ongoing", text(screen, R.id.bvname) + "|" + text(screen, R.id.bvtran) + "|" + text(screen, R.id.bvsub) + "|" + text(screen, R.id.bvcho));
        // bvavi is hidden once the chapter request has ended; only then are the chapters counted.
        assertTrue(waitFor(() -> screen.findViewById(R.id.bvavi).getVisibility() == View.GONE));
        RecyclerView chapters = list(screen, R.id.bvchapters);
        assertEquals(3, laidOut(chapters));
        assertEquals("Chapter 2", ((TextView) chapters.getChildAt(1).findViewById(R.id.bvanimetv1)).getText().toString());
        assertEquals(0xFF3F51B5, ((ImageView) chapters.getChildAt(1).findViewById(R.id.bvdownload)).getImageTintList().getDefaultColor());
        Intent read = tap(screen, chapters.getChildAt(1).findViewById(R.id.bvdownload));
        assertEquals(Intent.ACTION_VIEW, read.getAction());
        assertEquals("http://anime-feed.example/read/book-1/2", read.getDataString());
    }

    @Test
    public void anEpisodesDownloadIconQueuesItsLinkOnceUnderItsTitle() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The adapter is built directly around one ReApi, so the Intent that its download icon
        // starts can be had without any screen or feed.
        ChannelAdapter adapter = new ChannelAdapter(app, Collections.singletonList(new ReApi(3, "Episode 3", "http://anime-feed.example/watch/series-1/3")));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.download).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        ActivityController<download> controller = Robolectric.buildActivity(download.class, intent).setup();
        assertEquals("Episode 3", text(controller.get(), R.id.dltitle));
        // recreate() destroys and rebuilds the screen with the same Intent; the single request
        // below shows that the rebuilt screen does not queue the link a second time.
        controller.recreate();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0); // the shadow numbers them from 0
        assertEquals("Episode 3", String.valueOf(shadowOf(request).getTitle()));
        assertEquals("http://anime-feed.example/watch/series-1/3", shadowOf(request).getUri().toString());
    }

    @Test
    public void aboutShowsItsTitleAndTextsAndUpClosesIt() {
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        assertEquals("About", String.valueOf(toolbar.getTitle()));
        assertTrue(text(screen, R.id.developersView).startsWith("Developers"));
        assertTrue(text(screen, R.id.licensesView).startsWith("Licenses"));
        // The toolbar's up control is an ImageButton child without an id here, so every
        // ImageButton child is clicked; the screen must then be finishing.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(screen.isFinishing());
    }
}
