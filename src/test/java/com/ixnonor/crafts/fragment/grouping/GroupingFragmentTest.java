/*
 * Checks the app-groups tab, which exists only in the side NavigationView, so the class runs on an
 * 800dp-wide tablet configuration. The tab appears only once groups are cached in the
 * "groupingDatas" preference. openGroupsTab therefore starts MainActivity once to fetch them, then
 * again so the menu item is built, then selects it and waits for rows. The tests check group rows,
 * each row's nested app list, and the OtherAppsActivity intent and page an app tap opens. One test
 * serves its own groups.json through AppScreens, so the "stub.data" property is saved in setUp and
 * put back in tearDown.
 */
package com.ixnonor.crafts.fragment.grouping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ixnonor.crafts.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import couples.relationship.coach.advice.R;
import testing.AppRun;
import testing.AppScreens;

/** The app-groups tab (the tablet side menu: the phone's bottom bar holds five tabs only). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w800dp-h1280dp")
public class GroupingFragmentTest {
    private MainActivity main;
    private String dataFolder;

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
        // Keeps the property's value from before the test so tearDown can undo a test's own data
        // folder.
        dataFolder = System.getProperty("stub.data");
    }

    @After
    public void tearDown() {
        // Restores only when a value was saved. A property that was unset at setUp is left as the
        // test set it.
        if (dataFolder != null) System.setProperty("stub.data", dataFolder);
    }

    private NavigationView sideMenu() {
        NavigationView menu = main.findViewById(R.id.navigation_view_keto);
        // The keto menu is used when it is visible. Otherwise the premium menu is the one on
        // screen.
        return menu.getVisibility() == View.VISIBLE ? menu : main.findViewById(R.id.navigation_view_premium);
    }

    /** First start fetches the groups; the next start has the tab: opens it and returns its list. */
    private RecyclerView openGroupsTab() throws InterruptedException {
        main = AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class)).get();
        // Waits up to 20000 for the fetched groups to be stored as a non-empty string. Only then
        // can the next start show the tab.
        assertTrue("groups cached", AppRun.waitFor(() -> !AppRun.prefs().getString("groupingDatas", "").isEmpty(), 20000));
        // The second start reads the cached groups and adds the groups item to the side menu.
        main = AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class)).get();
        assertNotNull("groups tab", sideMenu().getMenu().findItem(R.id.groupingFragment));
        // performIdentifierAction runs the item's action as a tap would, which navigates to the
        // groups fragment.
        sideMenu().getMenu().performIdentifierAction(R.id.groupingFragment, 0);
        // The fragment's view appears after navigation completes, so the list is looked up only
        // after this wait.
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.groupingRecyclerView) != null, 5000));
        RecyclerView list = main.findViewById(R.id.groupingRecyclerView);
        // Waits until the adapter has bound at least one row, because later calls read children
        // and view holders.
        assertTrue("groups listed", AppRun.waitFor(() -> list.getChildCount() > 0, 10000));
        return list;
    }

    private static RecyclerView appsOf(RecyclerView groups, int position) {
        // Each group row holds its own RecyclerView of apps. It needs a laid-out holder at that
        // position, or this returns null.
        return groups.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.groupAppsRecycler);
    }

    private static String name(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void groupsTabListsTheGroupsAndAnAppOpensItsPage() throws Exception {
        RecyclerView groups = openGroupsTab();
        // The default stub data has one group, "Wellbeing", with two apps.
        assertEquals(1, groups.getAdapter().getItemCount());
        assertEquals("Wellbeing", name(groups.getChildAt(0), R.id.groupName));
        RecyclerView apps = appsOf(groups, 0);
        assertEquals(2, apps.getAdapter().getItemCount());  // this app itself is left out by the server
        assertEquals("Calm Sleep", name(apps.getChildAt(0), R.id.groupAppName));

        // Tapping the first app row records a start of OtherAppsActivity rather than running it.
        apps.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(OtherAppsActivity.class.getName(), open.getComponent().getClassName());
        // The tapped app's package travels as the "appName" extra.
        assertEquals("example.calm.sleep", open.getStringExtra("appName"));
        OtherAppsActivity page = AppRun.start(OtherAppsActivity.class, open).get();
        String url = shadowOf((WebView) page.findViewById(R.id.newHome_webView)).getLastLoadedUrl();
        // The page is the newhome.html asset, with this app's package first and the tapped app's
        // name as the final parameter.
        assertTrue(url, url.startsWith("file:///android_asset/onboarding/newhome.html?package=couples.relationship.coach.advice"));
        assertTrue(url, url.endsWith("&appname=example.calm.sleep"));
    }

    @Test
    public void groupWithoutAppsGetsNoAppsOfTheGroupBefore() throws Exception {
        // The second group has no "apps" key, only a short description, to check how a group
        // without apps is shown.
        AppScreens.write(AppScreens.ownData(), "groups.json", "{\"groups\":["
                + "{\"id\":\"1\",\"name\":\"Sleep\",\"apps\":[{\"id\":\"a\",\"name\":\"Calm Sleep\",\"packageName\":\"example.calm.sleep\"}]},"
                + "{\"id\":\"2\",\"name\":\"Coming soon\",\"shortDescription\":\"More apps soon\"}]}");

        RecyclerView groups = openGroupsTab();
        assertEquals(2, groups.getAdapter().getItemCount());
        assertEquals(1, appsOf(groups, 0).getAdapter().getItemCount());
        assertEquals("Coming soon", name(groups.getChildAt(1), R.id.groupName));
        // A missing apps key gives an empty nested list rather than no list or a failure.
        assertEquals(0, appsOf(groups, 1).getAdapter().getItemCount());
    }

    @Test
    public void noGroupsNoTab() throws Exception {
        // A single start without waiting for the fetch means nothing is cached yet. The groups
        // item is absent while Settings is still there.
        main = AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class)).get();
        assertNull(sideMenu().getMenu().findItem(R.id.groupingFragment));
        assertNotNull(sideMenu().getMenu().findItem(R.id.settingsFragment2));
    }
}
