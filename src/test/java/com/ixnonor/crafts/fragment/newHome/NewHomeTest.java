/*
 * Exercises the home web tab that MainActivity shows for the newHome bottom-bar item. The tests
 * cover the page URL and its flags, the WebView setup, and scroll-driven hiding of the search
 * button and assistant. They also cover the assistant's paywall and offline retry, the offline
 * page dialog, and the routing of every link in the page. openHomeTab starts MainActivity, drains
 * the activities it started by itself and sets connectivity. It then selects the tab and waits for
 * the NewHome fragment's view. After that, each started() returns only what the test's own action
 * launched. serveCategories writes into the test's own data folder, so "stub.data" is restored
 * after each test.
 */
package com.ixnonor.crafts.fragment.newHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.fragment.newAI.NewAIActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import couples.relationship.coach.advice.R;
import testing.AppRun;
import testing.AppScreens;
import webclient.HomeWebViewClient;

/** The home web tab (the newHome item of MainActivity's bottom bar): its page, buttons, assistant and page links. */
@RunWith(RobolectricTestRunner.class)
public class NewHomeTest {
    /**
     * Read once when the class loads, with a default path when unset, so restoreData always has a
     * value to set back.
     */
    static final String DATA = System.getProperty("stub.data", "stubs/www-data");
    static final String PAGE = "file:///android_asset/onboarding/newhome.html";
    MainActivity main;

    @Before
    public void server() throws Exception {
        AppRun.prepare();
    }

    @After
    public void restoreData() {
        System.setProperty("stub.data", DATA);
    }

    private static void serveCategories(String json) throws Exception {
        // The home tab's random category is picked from this file, so a one-item list makes the
        // pick predictable.
        AppScreens.write(AppScreens.ownData(), "categories.json", json);
    }

    private static void online(boolean on) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Online means a connected Wi-Fi network. Offline means no active network at all.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** MainActivity from its start, then the user picks the newHome item of the bottom bar. */
    private NewHome openHomeTab(boolean online) throws Exception {
        main = AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class)).get();
        // A condition that is never true makes waitFor wait the full 300, giving startup work time
        // to run. The same pattern serves as a pause throughout the class.
        AppRun.waitFor(() -> false, 300);
        // Drains every start MainActivity recorded during its own startup, so later started()
        // calls see only the test's actions.
        while (shadowOf(main).getNextStartedActivity() != null) { /* what MainActivity itself started */ }
        // Connectivity is set after startup but before the tab opens, so only the tab's page load
        // sees the chosen state.
        online(online);
        bottomBar(main.getWindow().getDecorView()).setSelectedItemId(R.id.newHome);
        AppRun.waitFor(() -> home() != null && home().getView() != null, 10000);
        return home();
    }

    /** The bottom bar MainActivity shows (it picks one of several by package and premium state). */
    private static BottomNavigationView bottomBar(View view) {
        // Depth-first search. A hidden view group is skipped with all its children, so a bar
        // inside a hidden layout is never returned.
        if (view instanceof BottomNavigationView && view.getVisibility() == View.VISIBLE) return (BottomNavigationView) view;
        if (!(view instanceof ViewGroup) || view.getVisibility() != View.VISIBLE) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            BottomNavigationView found = bottomBar(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private NewHome home() {
        // NewHome is a child of the NavHostFragment. This returns null until the tab has been
        // selected and its fragment created.
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
        return host.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof NewHome)
                .map(f -> (NewHome) f).findFirst().orElse(null);
    }

    private Intent started() throws Exception {
        // Pauses 100 first so work posted by the action can record its start before the queue is
        // read. A null result means nothing was started.
        AppRun.waitFor(() -> false, 100);
        return shadowOf(main).getNextStartedActivity();
    }

    private static String loadedUrl(NewHome home) {
        return shadowOf((WebView) home.getView().findViewById(R.id.newHome_webView)).getLastLoadedUrl();
    }

    private static AlertDialog dialogShown() {
        // Takes the most recent dialog and requires it to exist and be showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void homeTabLoadsThePageWithItsFlagsAndStoresTheRandomCategory() throws Exception {
        // The night qualifier is expected to add the "&dark" flag to the page URL.
        RuntimeEnvironment.setQualifiers("+night");
        serveCategories("[{\"category\":\"Only Pick\",\"imgurl\":\"\"}]");
        // showHomeCardAnimation adds "&showanimation" and prefsPlan adds "&prefs=Trust,Talk".
        // commit writes both before the tab reads them.
        AppRun.prefs().edit().putBoolean("showHomeCardAnimation", true).putString("prefsPlan", "Trust,Talk").commit();
        NewHome home = openHomeTab(true);
        // Expected order: package, lang, version, country, then the dark, animation and prefs
        // flags.
        assertEquals(PAGE + "?package=couples.relationship.coach.advice&lang=en&version=1.0&country="
                + config.AppConfig.countryCode + "&dark&showanimation&prefs=Trust,Talk", loadedUrl(home));
        WebView web = home.getView().findViewById(R.id.newHome_webView);
        assertTrue(shadowOf(web).getWebViewClient() instanceof HomeWebViewClient);
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // Waits up to 15000 for the fetched category to be stored. With one category it must be
        // "Only Pick".
        assertTrue(AppRun.waitFor(() -> "Only Pick".equals(AppRun.prefs().getString("randomCategory", "")), 15000));
        // Robolectric's WebView does not load pages, so onPageFinished is called by hand. The
        // client then passes the stored category to the page's script.
        shadowOf(web).getWebViewClient().onPageFinished(web, loadedUrl(home));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("setRandomCategory(\"Only Pick\")"));
    }

    @Test
    public void scrollingDownHidesTheSearchButtonAndAssistantAndScrollingUpShowsThem() throws Exception {
        AppRun.prefs().edit().putBoolean("showAssistant", true).commit();
        NewHome home = openHomeTab(true);
        View assistant = home.getView().findViewById(R.id.assistantImageView);
        WebView web = home.getView().findViewById(R.id.newHome_webView);
        assertEquals(View.VISIBLE, assistant.getVisibility());
        assertFalse(home.voiceFab.isOrWillBeHidden());

        // Scrolling down to 300 hides the assistant and the search button. The pause lets the
        // scroll callbacks and hide animation run.
        web.scrollTo(0, 300);
        AppRun.waitFor(() -> false, 500);
        assertEquals(View.GONE, assistant.getVisibility());
        assertTrue(home.voiceFab.isOrWillBeHidden());

        // Scrolling back up to 100 counts as an upward scroll and shows both again.
        web.scrollTo(0, 100);
        AppRun.waitFor(() -> false, 500);
        assertEquals(View.VISIBLE, assistant.getVisibility());
        assertFalse(home.voiceFab.isOrWillBeHidden());
    }

    @Test
    public void searchButtonOpensTheSearchScreen() throws Exception {
        NewHome home = openHomeTab(true);
        // The search button opens SecondMainActivity with the "searchFragment" flag.
        home.voiceFab.performClick();
        Intent search = started();
        assertEquals(SecondMainActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("searchFragment", false));
    }

    @Test
    public void assistantOpensThePaywallOnlineAndOffersRetryOffline() throws Exception {
        AppRun.prefs().edit().putBoolean("showAssistant", true).commit();
        View assistant = openHomeTab(true).getView().findViewById(R.id.assistantImageView);
        assistant.performClick();
        Intent paywall = started();
        assertEquals(OnBoardingMainActivity.class.getName(), paywall.getComponent().getClassName());
        // The paywall learns it came from the assistant through the "fromCardView" extra.
        assertEquals("fromRemyAssistant", paywall.getStringExtra("fromCardView"));

        // Offline, the assistant shows a dialog whose positive button is labelled retry.
        online(false);
        assistant.performClick();
        AlertDialog dialog = dialogShown();
        assertEquals(main.getString(R.string.retry), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The negative button only closes the dialog. No activity is started.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.waitFor(() -> false, 100);
        assertFalse(dialog.isShowing());
        assertNull(started());

        assistant.performClick();
        // The network comes back while the dialog is still showing, so pressing retry passes the
        // check and opens the paywall.
        online(true);
        dialogShown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("fromRemyAssistant", started().getStringExtra("fromCardView"));
    }

    @Test
    public void offlinePageOffersRetryThatLoadsItOnceOnline() throws Exception {
        // Opened offline, the page is not loaded and a retry dialog shows instead.
        NewHome home = openHomeTab(false);
        assertNull(loadedUrl(home));
        // Retrying while still offline shows the dialog again and leaves the page unloaded.
        dialogShown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();  // still offline: asked again
        AppRun.waitFor(() -> false, 100);
        assertNull(loadedUrl(home));
        online(true);
        dialogShown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> false, 100);
        // Once online, retry loads the page with its usual query.
        assertTrue(loadedUrl(home).startsWith(PAGE + "?package="));
    }

    @Test
    public void offlinePageCancelGoesBackToTheFirstTab() throws Exception {
        openHomeTab(false);
        // Cancelling the offline dialog navigates to newTrackHomeFragment, and the bottom bar's
        // selection follows.
        dialogShown().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.waitFor(() -> false, 300);
        assertEquals(R.id.newTrackHomeFragment, main.navController.getCurrentDestination().getId());
        assertEquals(R.id.newTrackHomeFragment, bottomBar(main.getWindow().getDecorView()).getSelectedItemId());
    }

    @Test
    public void everyLinkOfThePageOpensTheScreenItNames() throws Exception {
        NewHome home = openHomeTab(true);
        WebView web = home.getView().findViewById(R.id.newHome_webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Values are either "class extra", where extra is a boolean flag the intent must carry, or
        // "tab id" for links that switch tabs in place. A class followed by an empty extra means
        // no flag is checked.
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("https://deeplinks.example/search", SecondMainActivity.class.getName() + " searchFragment");
        expected.put("https://deeplinks.example/articles", SecondMainActivity.class.getName() + " articlefragment");
        expected.put("https://deeplinks.example/categories", "tab " + R.id.homeBannerFragment);
        expected.put("https://deeplinks.example/courses", "tab " + R.id.dietListFragment);
        expected.put("https://deeplinks.example/ai", NewAIActivity.class.getName() + " openAIPage");
        expected.put("https://deeplinks.example/premium", OnBoardingMainActivity.class.getName() + " ");
        String page;
        // Reads the page asset as shipped, so the set of links tested here follows the real page.
        try (InputStream in = main.getAssets().open("onboarding/newhome.html")) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        TreeSet<String> links = new TreeSet<>();
        Matcher m = Pattern.compile("href=\"(https://[^\"]+)\"").matcher(page);
        while (m.find()) links.add(m.group(1));
        // Every https link in the page must have an expected screen here, and every expected link
        // must appear in the page.
        assertEquals(new TreeSet<>(expected.keySet()), links);

        for (Map.Entry<String, String> link : expected.entrySet()) {
            // Each deep link is handled by the client, which returns true so the WebView does not
            // load it.
            assertTrue(link.getKey(), client.shouldOverrideUrlLoading(web, link.getKey()));
            Intent opened = started();
            // The -1 limit keeps a trailing empty string: the premium value "X " splits into ["X",
            // ""], so want[1] exists and is empty.
            String[] want = link.getValue().split(" ", -1);
            if (want[0].equals("tab")) {
                // Tab links start no activity. They move the NavController to the named
                // destination instead.
                assertNull(opened);
                assertEquals(link.getKey(), Integer.parseInt(want[1]), main.navController.getCurrentDestination().getId());
            } else {
                assertEquals(link.getKey(), want[0], opened.getComponent().getClassName());
                if (!want[1].isEmpty()) assertTrue(link.getKey(), opened.getBooleanExtra(want[1], false));
            }
        }

        // a category link the page builds for today's pick, and the page itself
        assertTrue(client.shouldOverrideUrlLoading(web, "https://deeplinks.example/category/Date%20Ideas/Date%20Ideas"));
        // A category link for today's pick opens the video screen, with the decoded category name
        // as its code.
        Intent category = started();
        assertTrue(category.getBooleanExtra("videofragment", false));
        assertEquals("Date Ideas", category.getStringExtra("code"));
        // The page's own address, even with a query, is left for the WebView to load, so the
        // client returns false.
        assertFalse(client.shouldOverrideUrlLoading(web, PAGE + "?dark"));
        // An https link the client does not know is passed to an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.org/x"));
        assertEquals(Intent.ACTION_VIEW, started().getAction());
    }
}
