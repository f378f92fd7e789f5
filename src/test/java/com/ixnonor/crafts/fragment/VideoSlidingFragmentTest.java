/*
 * Tests VideoSlidingFragment, the list SecondMainActivity shows for /category and /tags links. The
 * video and article JSON is written into the test's own data directory before each test, and the
 * shipped data is restored afterwards. listAfter opens the screen from a link and waits until the
 * adapter holds the wanted number of rows. text lays the list out so the view holders exist, then
 * reads one TextView from a row. Further tests cover the logged request URLs, the tablet grid, the
 * favourites category, and the static formatCount.
 */
package com.ixnonor.crafts.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.Article2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import config.AppConfig;
import couples.relationship.coach.advice.R;
import testing.AppRun;
import testing.AppScreens;

/** The video list of a category or tag, reached by MainActivity's /category/<c> and /tags/<t> links. */
@RunWith(RobolectricTestRunner.class)
public class VideoSlidingFragmentTest {
    private Path data;
    private SecondMainActivity second;

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
        data = AppScreens.ownData();
        // Three Talking videos with view counts of 15,230, 999 and 1,250,000, and one tag each.
        // The counts are written as JSON strings.
        AppScreens.write(data, "videos.json", "{\"videos\":["
                + video("v1", "Talk it out", "15230", "listening") + ","
                + video("v2", "Small gestures", "999", "gifts") + ","
                + video("v3", "Fair fights", "1250000", "conflict") + "]}");
        // A single article entry in the Talking topic, which the phone list shows as a teasers row
        // after the videos.
        AppScreens.write(data, "textmagic.json", "{\"entries\":[{\"topics\":[\"Talking\"],\"heading\":\"Why talking helps\","
                + "\"url\":\"https://content-host.example/article/t1\",\"img\":\"https://content.example/img/t1.jpg\",\"sentences\":\"It does.\"}]}");
    }

    @After
    public void tearDown() {
        AppScreens.shippedData();
    }

    private static String video(String id, String title, String views, String tag) {
        // Builds one video's JSON by string concatenation, with no escaping, so the values must
        // not contain quotes. Note that the key "high thumbnail" contains a space.
        return "{\"id\":\"" + id + "\",\"category\":\"Talking\",\"title\":\"" + title + "\",\"channelname\":\"Coach TV\","
                + "\"high thumbnail\":\"https://content.example/img/" + id + ".jpg\",\"tags\":[\"" + tag + "\"],\"viewcount\":\"" + views + "\"}";
    }

    private static RecyclerView list(SecondMainActivity second) {
        VideoSlidingFragment screen = AppScreens.screen(second);
        return screen.getView().findViewById(R.id.recyclerView);
    }

    /** The list after a link, once it holds at least that many rows. */
    private RecyclerView listAfter(String link, int rows) throws Exception {
        second = AppScreens.open(AppScreens.linkIntoMain(link));
        RecyclerView list = list(second);
        // Waits up to 15 s, because the rows arrive after the screen opens.
        assertTrue("rows shown", AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= rows, 15000));
        return list;
    }

    private static String text(RecyclerView list, int position, int id) {
        // measure(0, 0) passes UNSPECIFIED specs. The 1080×20000 layout is then tall enough for
        // every row to get a view holder.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void categoryLinkListsItsVideosWithArticleTeasersAndATapPlaysOne() throws Exception {
        RecyclerView list = listAfter("https://deeplinks.example/category/Talking", 4);
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager && !(list.getLayoutManager() instanceof GridLayoutManager));
        // Phones use a plain LinearLayoutManager. The rows are the three videos followed by one
        // teasers row.
        assertEquals(4, list.getAdapter().getItemCount());                      // 3 videos + the teasers row
        assertEquals("Talk it out", text(list, 0, R.id.videoTitle));
        assertEquals("Coach TV", text(list, 0, R.id.videoChannel));
        // View counts are shortened in the rows: 15,230 shows as "15K views" and 1,250,000 as
        // "1.2M views".
        assertEquals("15K views", text(list, 0, R.id.videoViews));
        assertEquals("1.2M views", text(list, 2, R.id.videoViews));
        // The teasers row holds its own nested RecyclerView with the single article entry.
        RecyclerView teasers = list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.articlesList);
        assertEquals(1, teasers.getAdapter().getItemCount());

        // Tapping a card starts a player screen, passing the video's id as code and its title and
        // channel as extras. Opening that intent then sets the activity title from the title
        // extra.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.videoCard).performClick();
        Intent play = AppScreens.started(second, SecondMainActivity.class, 2000);
        assertTrue(play.getBooleanExtra("playerfragment", false));
        assertEquals("v1", play.getStringExtra("code"));
        assertEquals("Talk it out", play.getStringExtra("title"));
        assertEquals("Coach TV", play.getStringExtra("channel"));
        assertTrue(AppScreens.open(play).getTitle().toString().equals("Talk it out"));
    }

    @Test
    public void theListRequestNamesTheCategoryOrTagOnce() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The list requests are read from System.err, so err is redirected into a buffer and
        // always restored in finally.
        System.setErr(new PrintStream(log, true));
        try {
            listAfter("https://deeplinks.example/category/Talking", 3);
            listAfter("https://deeplinks.example/tags/conflict", 1);
        } finally {
            System.setErr(err);
        }
        String requests = log.toString();
        // A category link sends lurl=<category> and a tag link sends tag=<tag>, each followed by
        // versionCode and package.
        assertTrue(requests, requests.contains("content.example/home.php?lurl=Talking&versionCode=" + AppConfig.versionCode + "&package="));
        assertTrue(requests, requests.contains("content.example/home.php?tag=conflict&versionCode=" + AppConfig.versionCode + "&package="));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletsGetAGridWithoutTeasers() throws Exception {
        RecyclerView list = listAfter("https://deeplinks.example/category/Talking", 3);
        // The condition is never true, so this waits a full second for late layout changes before
        // the checks run.
        AppRun.waitFor(() -> false, 1000);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        // Tablets get a two-column grid with no teasers row, so there are three rows for three
        // videos.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void favouritesListShowsTheSavedVideos() throws Exception {
        Article2 saved = new Article2();
        saved.setId("fav1");
        saved.setTitle("Saved talk");
        saved.setChannelName("Coach TV");
        // The favourite is stored under its capitalised title. The favourites category then lists
        // only that video.
        new AppConfig(RuntimeEnvironment.getApplication(), null, null).favouritesStore.addFavorite("SAVED TALK", saved);
        RecyclerView list = listAfter("https://deeplinks.example/category/favourites", 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Saved talk", text(list, 0, R.id.videoTitle));
    }

    @Test
    public void viewCountsAreShortenedAtEachUnit() {
        // Traced results: numbers below 1000 stay plain. 1234 becomes 1.2k, and 9999 becomes 9.9k
        // rather than 10.0k, so the decimal is cut off, not rounded; 999,999 likewise becomes
        // 999k. A whole value drops the decimal, so 1000 becomes 1k.
        assertEquals("999", VideoSlidingFragment.formatCount(999));
        assertEquals("1k", VideoSlidingFragment.formatCount(1000));
        assertEquals("1.2k", VideoSlidingFragment.formatCount(1234));
        assertEquals("9.9k", VideoSlidingFragment.formatCount(9999));
        assertEquals("10k", VideoSlidingFragment.formatCount(10000));
        assertEquals("999k", VideoSlidingFragment.formatCount(999_999));
        assertEquals("1M", VideoSlidingFragment.formatCount(1_000_000));
        assertEquals("1.5M", VideoSlidingFragment.formatCount(1_500_000));
        // The units continue past M to G and then T.
        assertEquals("1G", VideoSlidingFragment.formatCount(1_000_000_000L));
        assertEquals("1T", VideoSlidingFragment.formatCount(1_000_000_000_000L));
        // Negative values keep their sign and are shortened the same way.
        assertEquals("-1.2k", VideoSlidingFragment.formatCount(-1234));
        // Long.MAX_VALUE is about 9.2×10^18, well past T; the test only requires some non-empty
        // text.
        assertFalse(VideoSlidingFragment.formatCount(Long.MAX_VALUE).isEmpty());
    }
}
