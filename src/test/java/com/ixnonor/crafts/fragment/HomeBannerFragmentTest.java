/*
 * Exercises HomeBannerFragment, reached by navigating MainActivity's NavController, and the search
 * screen that uses the names collected in the static list MainActivity.selectedItems. openBanners
 * starts MainActivity, drains the activities it started on its own, navigates to the banners, and
 * waits until the adapter is set and selectedItems is filled. banners looks the fragment up among
 * the NavHostFragment's children on every call, so it returns null until that destination is
 * attached. The other tests cover the names search, the names cache, a failed first load, and the
 * one-time move of an old favourites preference into the favourites store.
 */
package com.ixnonor.crafts.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.Article2;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

import config.AppConfig;

import couples.relationship.coach.advice.R;
import testing.AppRun;
import testing.AppScreens;

/** The category banners (MainActivity's destination the home page's Categories link opens) and the search over their names. */
@RunWith(RobolectricTestRunner.class)
public class HomeBannerFragmentTest {
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
        // selectedItems is static, so it outlives any single activity. It is reset before each
        // test so that the waits below only see names filled in by this test.
        MainActivity.selectedItems = new ArrayList<>();
    }

    private HomeBannerFragment openBanners() throws Exception {
        main = AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class)).get();
        // The condition is never true, so this call only lets 300 ms of startup run.
        AppRun.waitFor(() -> false, 300);
        // Empties the queue of started activities, so that AppScreens.started later finds the
        // banner's own SecondMainActivity intent and not one left from startup.
        while (shadowOf(main).getNextStartedActivity() != null) { /* what MainActivity itself started */ }
        main.navController.navigate(R.id.homeBannerFragment, null);
        // Waits up to 20 s for the fragment, its list, its adapter, and the names to be ready.
        AppRun.waitFor(() -> banners() != null && banners().recyclerView != null && banners().recyclerView.getAdapter() != null
                && !MainActivity.selectedItems.isEmpty(), 20000);
        return banners();
    }

    private HomeBannerFragment banners() {
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
        return host.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof HomeBannerFragment)
                .map(f -> (HomeBannerFragment) f).findFirst().orElse(null);
    }

    @Test
    public void bannersFromTheServerFillTheSearchNamesAndOpenTheirCategory() throws Exception {
        HomeBannerFragment banners = openBanners();
        RecyclerView list = banners.recyclerView;
        // Four banners are listed, but selectedItems holds only two names. As the comment below
        // says, the first banner, blank names and "premium" are dropped.
        assertEquals(4, list.getAdapter().getItemCount()); // the English categories, "premium" too
        // the first one, blanks and "premium" are left out of the names search offers
        assertEquals(Arrays.asList("Date Ideas", "Conflict"), MainActivity.selectedItems);

        // Measuring and laying out at 1080×4000 pixels creates the view holders; without this,
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Position 1 is the banner named "Date Ideas". Its card opens SecondMainActivity with
        // videofragment set and that name as code.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bannerCard).performClick();
        Intent opened = AppScreens.started(main, SecondMainActivity.class, 3000);
        assertTrue(opened.getBooleanExtra("videofragment", false));
        assertEquals("Date Ideas", opened.getStringExtra("code"));
    }

    @Test
    public void searchButtonFiltersTheBannerNamesIgnoringCaseAndOpensAList() throws Exception {
        // voiceFab opens the search screen in a new SecondMainActivity, which starts out listing
        // both names.
        openBanners().voiceFab.performClick();
        SecondMainActivity second = AppScreens.open(AppScreens.started(main, SecondMainActivity.class, 3000));
        SearchFragment search = AppScreens.screen(second);
        assertEquals(2, search.results.size());

        EditText box = search.getView().findViewById(R.id.search_box);
        TextView none = search.getView().findViewById(R.id.noresults);
        // Filtering runs on every setText. "zzz" matches nothing and shows noresults, while "CONF"
        // matches "Conflict" regardless of case.
        box.setText("zzz");
        assertEquals(View.VISIBLE, none.getVisibility());
        box.setText("CONF");
        assertEquals(Arrays.asList("Conflict"), search.results);
        assertEquals(View.GONE, none.getVisibility());

        RecyclerView results = search.getView().findViewById(R.id.recyclerView);
        AppRun.waitFor(() -> results.findViewHolderForAdapterPosition(0) != null, 2000);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent list = AppScreens.started(second, SecondMainActivity.class, 3000);
        assertTrue(list.getBooleanExtra("videofragment", false));
        assertEquals("Conflict", list.getStringExtra("code"));
    }

    @Test
    public void searchHasTheCategoryNamesFromTheStartAndFromTheCacheOnTheNext() throws Exception {
        AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class));
        assertTrue(AppRun.waitFor(() -> !MainActivity.selectedItems.isEmpty(), 10000));
        assertEquals(Arrays.asList("Date Ideas", "Conflict"), MainActivity.selectedItems);

        // Clearing selectedItems stands in for a fresh process. The second start must fill the
        // names during startup, which the next line checks without waiting.
        MainActivity.selectedItems = new ArrayList<>(); // a new process: the cache answers before any network reply
        AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class));
        assertEquals(Arrays.asList("Date Ideas", "Conflict"), MainActivity.selectedItems);
    }

    @Test
    public void aFailedFirstLoadHidesTheProgressView() throws Exception {
        // Deleting categories.json makes the first load fail with nothing cached. The test then
        // only waits up to 10 s for the progress view to be hidden.
        java.nio.file.Files.delete(AppScreens.ownData().resolve("categories.json"));  // the server answers 404, nothing cached
        try {
            main = AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class)).get();
            main.navController.navigate(R.id.homeBannerFragment, null);
            assertTrue(AppRun.waitFor(() -> banners() != null && banners().getView() != null
                    && banners().getView().findViewById(R.id.progressView).getVisibility() == View.GONE, 10000));
        } finally {
            // Restores the shipped data even when the wait fails, so the deleted file does not
            // affect later tests.
            AppScreens.shippedData();
        }
    }

    /**
     * Builds a minimal Article2 with only code and title set, which is enough for the favourites
     * move below.
     */
    private static Article2 video(String code, String title) {
        Article2 a = new Article2();
        a.setCode(code);
        a.setTitle(title);
        return a;
    }

    @Test
    public void oldFavouritesListMovesIntoTheStoreOnceByTitle() throws Exception {
        // The store already holds "Talk it out" under the key "TALK IT OUT" before the move, to
        // show that the move does not add that title a second time.
        AppConfig.FavoritesStore store = new AppConfig(RuntimeEnvironment.getApplication(), null, null).database;
        store.addFavorite("TALK IT OUT", video("v1", "Talk it out"));
        // The old favslist preference holds four entries: the stored title again, the same title
        // in capitals with another code, and "Walk together" twice.
        AppRun.prefs().edit().putString("favslist", new Gson().toJson(Arrays.asList(
                video("v1", "Talk it out"), video("v9", "TALK IT OUT"), video("v2", "Walk together"), video("v2", "Walk together")))).apply();
        openBanners();
        // Afterwards the store holds one entry per title, compared without case, so only two
        // titles remain.
        assertEquals(Arrays.asList("Talk it out", "Walk together"),
                store.getFavorites().stream().map(Article2::getTitle).collect(Collectors.toList()));
        // The preference itself is rewritten as well, going from four entries to two.
        assertEquals(2, new Gson().fromJson(AppRun.prefs().getString("favslist", ""), Article2[].class).length);
    }
}
