/*
 * Tests MainActivity's courses tab, DietListFragment, and provides static helpers that the other
 * tests in this package import. The helpers open the tab as the two app paths do, find the
 * fragment through nested fragment managers, and read the plan names by binding each plan row.
 * They also fetch laid-out rows, build plan JSON and toggle the emulated network. The tests cover
 * loading and caching by day, the offline retry dialog, course choice with per-course caches, the
 * tablet grid, and an interstitial that delays the plan screen.
 */
package com.ixnonor.crafts.diet_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixnonor.crafts.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import couples.relationship.coach.advice.R;
import pd.GridDietAdapter;
import testing.AppRun;

/**
 * The courses tab (DietListFragment) of MainActivity, reached as the course screen returns to it (extra
 * "fromCourseSelect") or as the home tab's courses row opens it (NavController to R.id.dietListFragment).
 * Plans come from the stand-in server (plans.json: the first course's two plans, or those of appname).
 */
@RunWith(RobolectricTestRunner.class)
public class DietListFragmentTest {
    /**
     * The first course's plans in display order; waitForPlans compares lists, so order counts.
     */
    static final List<String> FIRST_COURSE = Arrays.asList("Day 1: Listen first", "Day 2: Say what you need");

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
    }

    // ---- helpers shared by the screens of this package ----

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the file name is the app package, the same file AppRun.prefs and
        // the app read.
        return RuntimeEnvironment.getApplication().getSharedPreferences("couples.relationship.coach.advice", 0);
    }

    /** MainActivity on its courses tab, as the course screen sends the user back to it. */
    static MainActivity openDietTab() {
        return AppRun.start(MainActivity.class,
                AppRun.intent(MainActivity.class).putExtra("fromCourseSelect", true)).get();
    }

    /**
     * MainActivity started as usual; once the course list (courseVisibility) has come, its home page's courses
     * link (HomeWebViewClient /courses, TrackHomeAdapter's courses row) opens the courses tab.
     */
    private static MainActivity openFromHome() throws InterruptedException {
        MainActivity a = AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class)).get();
        // Waits up to 15 s for the fetched course list to include the trust course, so the
        // selector will have both chips.
        assertTrue(AppRun.waitFor(() -> prefs().getString("courseVisibility", "").contains("couples.course.trust"), 15000));
        // Navigating straight to the destination does what the home page's courses link would do.
        a.navController.navigate(R.id.dietListFragment, null);
        return a;
    }

    static DietListFragment fragmentOf(FragmentActivity a) {
        return find(a.getSupportFragmentManager());
    }

    /**
     * Depth-first through each fragment's child manager, since the tab can sit inside a host
     * fragment. Returns the first match, or null if none.
     */
    private static DietListFragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof DietListFragment) return (DietListFragment) f;
            DietListFragment inner = find(f.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }

    /** The plan names the list shows, in order (each plan row bound as the list binds it). */
    static List<String> shownPlans(Activity a) {
        List<String> names = new ArrayList<>();
        RecyclerView list = a.findViewById(R.id.dietListRv);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list == null ? null : list.getAdapter();
        // A missing list or adapter gives an empty result instead of an exception, so waitForPlans
        // keeps polling while the tab is still building.
        if (adapter == null) return names;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            // View type 0 is the course selector, which has no dietName. For items [selector,
            // plan, plan] the result holds two names.
            if (type == 0) continue;
            // A fresh holder is created and bound per row, so rows off screen are read as well,
            // exactly as the adapter binds them.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, type);
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.dietName)).getText().toString());
        }
        return names;
    }

    static boolean waitForPlans(Activity a, List<String> names) throws InterruptedException {
        // Returns false if the names never match within 15 s; callers assert on the result.
        return AppRun.waitFor(() -> shownPlans(a).equals(names), 15000);
    }

    /** A row of the list as laid out on screen: 0 is the course selector, 1.. the plan cards. */
    static View row(Activity a, int position) throws InterruptedException {
        RecyclerView list = a.findViewById(R.id.dietListRv);
        list.scrollToPosition(position);
        // The holder exists only after layout, so after scrolling this waits up to 5 s for it;
        // without the wait the next line could get null.
        assertTrue(AppRun.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 5000));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static String plansJson(String... names) {
        StringBuilder s = new StringBuilder("{\"home\":{\"plans\":[");
        // plansJson("A","B") gives {"home":{"plans":[{"name":"A"},{"name":"B"}]}}. Names are
        // inserted as they are, so they must not contain quotes or backslashes.
        for (int i = 0; i < names.length; i++) s.append(i > 0 ? "," : "").append("{\"name\":\"").append(names[i]).append("\"}");
        return s.append("]}}").toString();
    }

    private static String today() {
        // The same dd-MMM-yyyy text the app keeps in courseDataSeed. Seeding it with today's value
        // marks a cache as fresh.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
    }

    /**
     * The real active network, kept so going back online restores it after a null was set.
     */
    private NetworkInfo online;

    private void setOnline(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Captured only on the first call, before any null was set; later calls must not overwrite
        // it with null.
        if (online == null) online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? online : null);
    }

    private static AlertDialog noConnectionDialog() {
        String retry = RuntimeEnvironment.getApplication().getString(R.string.retry);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The no-connection dialog is recognised as a showing AlertDialog whose positive
            // button reads the retry string.
            if (d instanceof AlertDialog && d.isShowing()
                    && retry.contentEquals(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).getText())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idling the main looper runs the click's handlers, and any dialog they show, before the
        // test looks again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- the tab ----

    @Test
    public void dietTabShowsTheServersPlansAndCachesThem() throws Exception {
        MainActivity a = openDietTab();

        assertTrue(waitForPlans(a, FIRST_COURSE));
        // The progress bar is hidden once the plans are in, and the loaded JSON is cached under
        // dietListJson.
        assertEquals(View.GONE, a.findViewById(R.id.dietListProgress).getVisibility());
        assertTrue(prefs().getString("dietListJson", "").contains("Day 2: Say what you need"));
    }

    @Test
    public void aFailedLoadWithNothingCachedHidesTheProgressBar() throws Exception {
        java.nio.file.Files.delete(testing.AppScreens.ownData().resolve("plans.json"));  // the server answers 404
        try {
            MainActivity a = openDietTab();
            // Even with no plans and no cache, the failed load must hide the progress bar rather
            // than leave it spinning.
            assertTrue(AppRun.waitFor(() -> a.findViewById(R.id.dietListProgress).getVisibility() == View.GONE, 10000));
        } finally {
            // Restoring the data keeps later tests from meeting the missing plans file.
            testing.AppScreens.shippedData();
        }
    }

    @Test
    public void offlineAsksToRetryAndRetryLoadsThePlans() throws Exception {
        // Offline before the start, so the tab's first load already meets no network and shows the
        // dialog.
        setOnline(false);
        MainActivity a = openDietTab();
        AlertDialog dialog = noConnectionDialog();
        assertNotNull(dialog);
        assertEquals(a.getString(R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertTrue(shownPlans(a).isEmpty());

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Retry while still offline asks again instead of loading or closing quietly.
        assertNotNull("still offline: asked again", noConnectionDialog());
        setOnline(true);
        // Looked up again since the second prompt may be a new dialog object.
        click(noConnectionDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitForPlans(a, FIRST_COURSE));
    }

    @Test
    public void offlineCancelGoesBackToTheHomeTab() throws Exception {
        setOnline(false);
        MainActivity a = openDietTab();
        AlertDialog dialog = noConnectionDialog();

        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        // Cancel leaves the courses tab for the home tab, newTrackHomeFragment.
        assertEquals(R.id.newTrackHomeFragment, a.navController.getCurrentDestination().getId());
        setOnline(true);
    }

    @Test
    public void cachedPlansAreRefreshedFromTheServerOnlyOnANewDay() throws Exception {
        String cached = plansJson("Old plan");
        // A cache plus today's seed counts as fresh, so the server must not be asked.
        prefs().edit().putString("dietListJson", cached).putString("courseDataSeed", today()).commit();
        ActivityController<MainActivity> sameDay = AppRun.start(MainActivity.class,
                AppRun.intent(MainActivity.class).putExtra("fromCourseSelect", true));
        assertTrue(waitForPlans(sameDay.get(), Arrays.asList("Old plan")));
        // Three seconds give a refresh that should not happen the time to overwrite the cache
        // before the check.
        AppRun.waitFor(() -> false, 3000);
        assertEquals("same day: the cache stands", cached, prefs().getString("dietListJson", ""));
        // Destroyed so the first instance cannot write to prefs while the second run is checked.
        sameDay.pause().stop().destroy();

        // An old seed marks the cache stale: the cache still shows at once, then a server fetch
        // replaces it and the seed is set to today.
        prefs().edit().putString("courseDataSeed", "01-Jan-2000").commit();
        MainActivity nextDay = openDietTab();
        assertTrue("the cache shows at once", waitForPlans(nextDay, Arrays.asList("Old plan")));
        assertTrue(AppRun.waitFor(() -> prefs().getString("dietListJson", "").contains("Day 1: Listen first"), 15000));
        assertEquals(today(), prefs().getString("courseDataSeed", ""));
    }

    @Test
    public void choosingACourseStoresItAndReloadsTheListWithItsPlans() throws Exception {
        MainActivity a = openFromHome();
        assertTrue(waitForPlans(a, FIRST_COURSE));

        ViewGroup chips = row(a, 0).findViewById(R.id.dietCourseChips);
        // Two chips, one per course in courseVisibility, in list order; index 1 is the trust
        // course.
        assertEquals(2, chips.getChildCount());
        assertEquals("Rebuilding Trust", ((TextView) chips.getChildAt(1)).getText().toString());
        chips.getChildAt(1).performClick();

        assertEquals("couples.course.trust", prefs().getString("currentCourseId", ""));
        // Position, id and name of the chosen course are all stored together.
        assertEquals(1, prefs().getInt("currentCourseIdPos", -1));
        assertEquals("Rebuilding Trust", prefs().getString("currentCourseName", ""));
        assertTrue(waitForPlans(a, Arrays.asList("Day 1: Small promises")));
        // Each course's plans are cached under dietListJson_ plus its id, apart from the general
        // dietListJson.
        assertTrue(prefs().getString("dietListJson_couples.course.trust", "").contains("Small promises"));
        // The row is fetched again because the list was rebound; the chosen chip must now be
        // marked selected.
        assertTrue(((TextView) ((ViewGroup) row(a, 0).findViewById(R.id.dietCourseChips)).getChildAt(1)).isSelected());
    }

    @Test
    public void aChosenCourseShowsFromItsOwnCacheWithoutTheGeneralList() throws Exception {
        // Only the per-course cache is seeded, with a fresh seed, so the plans can come from
        // nowhere but that cache.
        prefs().edit().putString("currentCourseId", "couples.course.trust")
                .putString("dietListJson_couples.course.trust", plansJson("Cached trust plan"))
                .putString("courseDataSeed", today()).commit();

        assertTrue(waitForPlans(openDietTab(), Arrays.asList("Cached trust plan")));
    }

    @Test
    public void aPlanCardShowsItsTimeApartFromItsDescription() throws Exception {
        // A fresh seed makes the tab use this cached plan, which carries both description and
        // timeTaken.
        prefs().edit().putString("courseDataSeed", today()).putString("dietListJson",
                "{\"home\":{\"plans\":[{\"name\":\"Calm talk\",\"description\":\"Talk without blame\",\"timeTaken\":\"15 min\"}]}}").commit();
        MainActivity a = openDietTab();
        assertTrue(waitForPlans(a, Arrays.asList("Calm talk")));

        assertEquals("Talk without blame", ((TextView) row(a, 1).findViewById(R.id.dietDescription)).getText().toString());
        // The time goes in its own dietTime view and is not appended to the description.
        assertEquals("15 min", ((TextView) row(a, 1).findViewById(R.id.dietTime)).getText().toString());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsTheGridWithTheSelectorAcrossBothColumns() throws Exception {
        MainActivity a = openFromHome();
        assertTrue(waitForPlans(a, FIRST_COURSE));

        RecyclerView list = a.findViewById(R.id.dietListRv);
        assertTrue(list.getAdapter() instanceof GridDietAdapter);
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        assertEquals(2, grid.getSpanCount());
        // The selector at position 0 spans both columns; each plan card takes one.
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
    }

    /** An interstitial as AdMob hands one over once loaded. */
    private static class LoadedAd extends InterstitialAd {
        /**
         * Keeps the callback the app sets, so the test can fire the dismissal itself.
         */
        FullScreenContentCallback callback;
        boolean shown;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            // Only records the call; nothing is shown, so the dismissal has to be triggered by
            // hand.
            shown = true;
        }
    }

    @Test
    public void aPreloadedInterstitialShowsOnAPlanTapBeforeThePlanOpens() throws Exception {
        // showAds true turns on the interstitial path for plan taps.
        prefs().edit().putBoolean("showAds", true).commit(); // as the splash server's flags left it
        MainActivity a = openDietTab();
        assertTrue(waitForPlans(a, FIRST_COURSE));
        DietListFragment fragment = fragmentOf(a);
        assertFalse("the preload got no fill", fragment.adLoaded);

        LoadedAd ad = new LoadedAd();
        // The ad is handed to the adapter the same way a finished preload would hand it over.
        fragment.linearAdapter.setInterstitialAd(ad); // as the preload's onAdLoaded hands it on
        row(a, 1).performClick();
        assertTrue(ad.shown);
        // While the ad is up no activity may start; the plan opens only after the dismissal
        // callback.
        assertNull("the plan waits for the ad", nextStarted(a));

        ad.callback.onAdDismissedFullScreenContent();
        // The dismissal callback is what starts DietExploreActivity, so the plan opens once the ad
        // closes.
        assertEquals(DietExploreActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }
}
