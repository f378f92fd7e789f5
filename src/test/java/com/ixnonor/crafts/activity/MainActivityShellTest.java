/*
 * Verifies MainActivity's navigation shell: which of the six bottom bars is visible, which tabs
 * its menu keeps for the user's language and the course languages, where it opens, how tab taps
 * and back behave, and the drawer used on wide screens. Helpers find the single visible bar and
 * turn menu item and destination ids into resource entry names, so expectations compare plain
 * strings. Course languages reach the app through languages.json (serverCourseLangs) and premium
 * status through a restored store purchase (premiumUser). tearDown restores the shipped data, the
 * default locale and the billing purchases for the next test.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import couples.relationship.coach.advice.R;
import testing.AppRun;
import testing.AppScreens;

/** MainActivity's shell: which navigation bar it shows, which tabs it keeps, where it opens, tab taps and back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityShellTest {
    /**
     * Captured when the test instance is built, so tearDown can undo a default-locale change made
     * by a language setting.
     */
    private final Locale deviceLocale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
        BillingClient.resetForTest();
    }

    @After
    public void tearDown() {
        AppScreens.shippedData();
        Locale.setDefault(deviceLocale);
        BillingClient.resetForTest();
    }

    /** The languages that have courses, as the language service's remote switch says. */
    private static void serverCourseLangs(String langs) throws Exception {
        // Reads the test's own copy of languages.json, sets courseLangs to the given text as a
        // string property and writes it back; both plain and bracketed forms go in unchanged.
        Path data = AppScreens.ownData();
        JsonObject languages = JsonParser.parseString(new String(Files.readAllBytes(data.resolve("languages.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        languages.addProperty("courseLangs", langs);
        AppScreens.write(data, "languages.json", languages.toString());
    }

    private static MainActivity launch(Intent intent) {
        return AppRun.start(MainActivity.class, intent).get();
    }

    private static MainActivity launch() {
        return launch(AppRun.intent(MainActivity.class));
    }

    /** A user whose premium purchase the store reports: the first start restores it into the prefs. */
    private static void premiumUser() throws InterruptedException {
        // Only the first launch restores the purchase; the wait polls purchased for up to 10 s,
        // and every later launch in the test starts as a premium user.
        BillingClient.addPurchaseForTest("rstream_premium__iap_ios3", Purchase.PurchaseState.PURCHASED);
        launch();
        assertTrue(AppRun.waitFor(() -> AppRun.prefs().getBoolean("purchased", false), 10_000));
    }

    /** The one bottom bar shown (keto or premium); every other bar is gone. */
    private static BottomNavigationView shownBar(MainActivity activity) {
        // Exactly one of the six bars must be visible, otherwise the assertion fails before any
        // tab is read.
        List<BottomNavigationView> shown = new ArrayList<>();
        for (int id : new int[]{R.id.nav_view, R.id.nav_view_athul, R.id.nav_view_baby, R.id.nav_view_sparkle,
                R.id.nav_view_keto, R.id.nav_view_premium}) {
            BottomNavigationView bar = activity.findViewById(id);
            if (bar.getVisibility() == View.VISIBLE) shown.add(bar);
        }
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    private static List<String> tabs(Context context, Menu menu) {
        List<String> names = new ArrayList<>();
        // Collects entry names in menu order, so a list comparison checks both which tabs are kept
        // and their order.
        for (int i = 0; i < menu.size(); i++) names.add(context.getResources().getResourceEntryName(menu.getItem(i).getItemId()));
        return names;
    }

    private static String selectedTab(MainActivity activity) {
        return activity.getResources().getResourceEntryName(shownBar(activity).getSelectedItemId());
    }

    private static String destination(MainActivity activity) {
        return activity.getResources().getResourceEntryName(activity.navController.getCurrentDestination().getId());
    }

    @Test
    public void freeUsersGetTheKetoOrThePremiumBarByADraw() {
        // Free users get a bar chosen by a draw, so up to 40 launches are tried until both kinds
        // have appeared, stopping early once they have; every premium bar must include the
        // onBoardingMainActivity tab.
        boolean keto = false, premium = false;
        for (int i = 0; i < 40 && !(keto && premium); i++) {
            MainActivity activity = launch();
            BottomNavigationView bar = shownBar(activity);
            if (bar.getId() == R.id.nav_view_premium) {
                premium = true;
                assertTrue(tabs(activity, bar.getMenu()).contains("onBoardingMainActivity"));
            } else {
                keto = bar.getId() == R.id.nav_view_keto;
            }
        }
        assertTrue("keto bar drawn", keto);
        assertTrue("premium bar drawn", premium);
    }

    @Test
    public void premiumUsersAlwaysGetTheKetoBarWithoutCoursesTheirLanguageLacks() throws Exception {
        // With courses only in es and the default language, a premium user gets the keto bar on
        // five starts in a row, without dietListFragment and with articleRead.
        serverCourseLangs("es");
        premiumUser();
        for (int i = 0; i < 5; i++) {
            MainActivity activity = launch();
            BottomNavigationView bar = shownBar(activity);
            assertEquals(R.id.nav_view_keto, bar.getId());
            assertEquals(Arrays.asList("newTrackHomeFragment", "newHome", "articleRead", "settingsFragment2"),
                    tabs(activity, bar.getMenu()));
        }
    }

    @Test
    public void anotherLanguageDropsArticlesAndKeepsCoursesItHas() throws Exception {
        // With French set and courses in es and fr, articleRead is dropped and dietListFragment is
        // kept in its place.
        AppRun.prefs().edit().putString("languageset", "fr").apply();
        serverCourseLangs("[\"es\",\"fr\"]");
        premiumUser();
        MainActivity activity = launch();
        assertEquals(Arrays.asList("newTrackHomeFragment", "newHome", "dietListFragment", "settingsFragment2"),
                tabs(activity, shownBar(activity).getMenu()));
    }

    @Test
    public void opensOnHomeOrOnCoursesWhenComingFromACourseChoice() {
        MainActivity home = launch();
        assertEquals("newTrackHomeFragment", selectedTab(home));
        assertEquals("newTrackHomeFragment", destination(home));

        // courseLangs holding en makes the courses tab exist, and the fromCourseSelect extra then
        // opens on it in both the bar and the nav controller.
        AppRun.prefs().edit().putString("courseLangs", "[\"en\"]").apply();
        MainActivity courses = launch(AppRun.intent(MainActivity.class).putExtra("fromCourseSelect", true));
        assertEquals("dietListFragment", selectedTab(courses));
        assertEquals("dietListFragment", destination(courses));
    }

    @Test
    public void aTabTapNavigatesAndBackReturnsHome() throws Exception {
        MainActivity activity = launch();
        // After a tab tap and a 200 ms wait, destination and selected tab must agree; back then
        // returns both to home.
        shownBar(activity).findViewById(R.id.newHome).performClick();
        AppRun.waitFor(() -> false, 200);
        assertEquals("newHome", destination(activity));
        assertEquals("newHome", selectedTab(activity));

        activity.onBackPressed();
        AppRun.waitFor(() -> false, 200);
        assertEquals("newTrackHomeFragment", destination(activity));
        assertEquals("newTrackHomeFragment", selectedTab(activity));
    }

    @Test
    public void backOnHomeAsksToExitAndExitClosesTheApp() throws Exception {
        MainActivity activity = launch();
        // Back on the home destination shows the sure_to_exit dialog instead of leaving; its
        // positive button finishes the activity.
        activity.onBackPressed();
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 2_000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.sure_to_exit),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> false, 100);
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletsGetTheSideNavigationInADrawer() {
        // Under the sw600dp qualifier exactly one of the two side navigation views is visible, the
        // bottom bars and navigation_view are all gone, and drawer_layout is a DrawerLayout.
        MainActivity activity = launch();
        int shown = 0;
        for (int id : new int[]{R.id.navigation_view_keto, R.id.navigation_view_premium}) {
            if (activity.findViewById(id).getVisibility() == View.VISIBLE) shown++;
        }
        assertEquals(1, shown);
        for (int id : new int[]{R.id.nav_view, R.id.nav_view_keto, R.id.nav_view_premium, R.id.navigation_view}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
    }
}
