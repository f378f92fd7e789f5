/*
 * Drives the home tab that MainActivity opens first, under Robolectric and through the app's real
 * start path. Each test either seeds SharedPreferences with cached content and the day it was
 * fetched, or writes stub JSON for the server with serve. startApp then launches MainActivity and
 * waits for the fragment's adapter. Assertions read the fragment's layoutNames and layoutIndices,
 * bind single rows off-screen with bind and row, and click tiles with tapTile, while started
 * returns the next Intent the activity launched. AppRun.prepare runs before every test, and
 * stub.data is put back after it.
 */
package com.ixnonor.crafts.fragment.newTracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.others.Article2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import config.AppConfig;
import couples.relationship.coach.advice.R;
import testing.AppRun;
import testing.AppScreens;

/** The first home tab, as MainActivity opens it at start: fetched and cached rows, the row list, taps, the assistant. */
@RunWith(RobolectricTestRunner.class)
public class NewTrackHomeFragmentTest {
    /**
     * Read once when the class loads, so that restoreData can put stub.data back to this directory
     * in case a test changed it.
     */
    static final String DATA = System.getProperty("stub.data", "stubs/www-data");
    static final String FESTIVAL = "{\"festivalTopShow\":true,\"festivalTop\":{\"MainImage\":\"https://content.example/img/f.png\"},"
            + "\"festivalCardShow\":false}";
    static final String STORIES = "[{\"id\":\"st-1\",\"name\":\"Trust\",\"iconUrl\":\"https://content.example/img/s.png\","
            + "\"borderColor\":\"#E91E63\"}]";
    static final String SHORTS = "[{\"category\":\"Tiny Talks\",\"imgurl\":\"https://content.example/img/t.png\",\"docked\":1,"
            + "\"difficulty\":\"easy\"}]";
    /**
     * One super category with one sub-section; its package_name is the code a tile tap sends
     * (checked in rowTapsOpenTheScreensTheyName).
     */
    static final String SECTIONS = "[{\"name\":\"Grow\",\"image\":\"\",\"sub_sections\":[{\"name\":\"Listening\",\"image\":\"\","
            + "\"short_description\":\"d\",\"package_name\":\"couples.course.listening\"}]}]";
    MainActivity main;

    @Before
    public void server() throws Exception {
        AppRun.prepare();
    }

    @After
    public void restoreData() {
        System.setProperty("stub.data", DATA);
    }

    /**
     * Takes file names and JSON bodies in alternating pairs, such as "festival.json", FESTIVAL,
     * and writes each into the directory AppScreens.ownData returns. It therefore needs an even
     * number of arguments.
     */
    private static void serve(String... nameAndJson) throws Exception {
        Path dir = AppScreens.ownData();
        for (int i = 0; i < nameAndJson.length; i += 2) {
            AppScreens.write(dir, nameAndJson[i], nameAndJson[i + 1]);
        }
    }

    /**
     * Uses the same dd-MMM-yyyy form as stored seeds such as "01-Jan-2000"; a seed equal to this
     * string means its cache counts as fetched today.
     */
    private static String today() {
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
    }

    /** Every cache and its day seed set as if fetched today (nothing to refresh). */
    private static SharedPreferences.Editor cachedToday() {
        // The OtherCategories value adds a second super category: replacing the closing "]}]" of
        // SECTIONS with "]},{"name":"Play"}]" turns the list into Grow and Play, which gives two
        // otherCategories rows. Callers add their own keys and must commit.
        return AppRun.prefs().edit().putString("festivalDatas", "{}").putString("FestivalSeed", today())
                .putString("shortsCategoryData", SHORTS).putString("shortsCatSeed", today())
                .putString("ketoHomeStories", "{\"home\":{\"stories\":" + STORIES + "}}").putString("StoriesSeed", today())
                .putString("OtherCategories", "{\"super_categories\":" + SECTIONS.replace("]}]", "]},{\"name\":\"Play\"}]") + "}")
                .putString("otherCatSeed", today());
    }

    /** MainActivity from its start; its start tab is this fragment. */
    private NewTrackHomeFragment startApp() throws Exception {
        main = AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class)).get();
        // Waits up to ten seconds for the nav host to hold this fragment with its adapter set;
        // fragment() returns null until then.
        AppRun.waitFor(() -> fragment() != null && fragment().adapter != null, 10000);
        // Each call pops one queued Intent, so the empty loop drains whatever MainActivity
        // launched at start; afterwards started() sees only what a test's click launched.
        while (shadowOf(main).getNextStartedActivity() != null) { /* what MainActivity itself started */ }
        return fragment();
    }

    private NewTrackHomeFragment fragment() {
        // Takes the first NewTrackHomeFragment among the NavHostFragment's children, or null while
        // the tab is not attached.
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
        return host.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof NewTrackHomeFragment)
                .map(f -> (NewTrackHomeFragment) f).findFirst().orElse(null);
    }

    /** The row view the adapter binds for that row name. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates a holder of the view type at that position and binds it directly, with no layout
        // pass, so a click on the returned view runs the listeners the adapter set while binding.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private View row(NewTrackHomeFragment home, String name) {
        // indexOf returns the first row with that name, so for the repeated otherCategories row
        // this always binds the first super category.
        return bind(home.recyclerView, home.layoutNames.indexOf(name));
    }

    private Intent tapTile(View row, int tile) throws Exception {
        // The row's inner list R.id.trackRowList is bound the same way; tile is the position
        // within it, and 0 is the first card.
        bind(row.findViewById(R.id.trackRowList), tile).performClick();
        return started();
    }

    private Intent started() throws Exception {
        // The condition never holds, so this always waits the full 100 ms while posted click work
        // finishes; the result is null when nothing was started.
        AppRun.waitFor(() -> false, 100);
        return shadowOf(main).getNextStartedActivity();
    }

    private static void online(boolean on) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Null active network info reads as offline; otherwise the device has a connected Wi-Fi
        // network.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void firstStartFetchesAndCachesTheContentAndShowsStoriesAndShortsAtOnce() throws Exception {
        // Stub answers for all four cached contents; the preferences are empty, so no cache has a
        // seed from today.
        serve("festival.json", FESTIVAL, "stories.json", STORIES, "shorts-categories.json", SHORTS, "sections.json", SECTIONS);
        NewTrackHomeFragment home = startApp();
        // Stories and shorts rows appear as soon as they are fetched, but super categories only
        // reach the cache on this start, so the list below has no otherCategories row.
        assertTrue(AppRun.waitFor(() -> home.layoutNames.contains("LearnStories") && home.layoutNames.contains("shortsCategories")
                && !AppRun.prefs().getString("OtherCategories", "").isEmpty() && !AppRun.prefs().getString("festivalDatas", "").isEmpty(), 15000));
        assertEquals(Arrays.asList("homePremiumLayout", "shortsCategories", "LearnStories", "recommendedLayout", "SettingsLayout"),
                home.layoutNames);
        // Every name in layoutNames is one adapter item.
        assertEquals(home.layoutNames.size(), home.recyclerView.getAdapter().getItemCount());
        assertTrue(AppRun.prefs().getString("OtherCategories", "").contains("couples.course.listening"));
        assertTrue(AppRun.prefs().getString("festivalDatas", "").contains("https://content.example/img/f.png"));

        // the next open lists the cached super categories and unpacks the cached festival
        NewTrackHomeFragment again = startApp();
        assertTrue(again.layoutNames.contains("otherCategories"));
        assertTrue(AppRun.prefs().getBoolean("showFestivalData", false));
        assertEquals("https://content.example/img/f.png", AppRun.prefs().getString("festivalMainTop", ""));
    }

    @Test
    public void englishWithEveryCacheAndAFavouriteListsEveryRowInOrder() throws Exception {
        // English, every cache from today, a plan list holding the current plan, an article feed
        // in jsonval and a recent video together fill every optional row.
        cachedToday().putString("languageset", "en").putString("dietListJson", "{\"home\":{\"plans\":[{\"name\":\"Plan A\"}]}}")
                .putString("currentPlanName", "Plan A").putString("jsonval", "[{\"id\":\"a1\",\"Title\":\"Read me\"}]")
                .putString("recentVideo", "{\"code\":\"v1\",\"title\":\"Last one\"}").commit();
        Article2 favourite = new Article2();
        favourite.setCode("fav1");
        favourite.setTitle("Kept");
        // The favourite is stored before the start, so the home has something to show in
        // favVideoLayout.
        new AppConfig(RuntimeEnvironment.getApplication(), null, null).favoritesRepository.addFavorite("fav1", favourite);

        NewTrackHomeFragment home = startApp();
        assertEquals(Arrays.asList("homePremiumLayout", "shortsCategories", "LearnStories", "otherCategories", "otherCategories",
                "recommendedLayout", "coursesLayout", "currentCourseLayout", "featureHead", "articlesLayout", "recentVideoLayout",
                "favVideoLayout", "SettingsLayout"), home.layoutNames);
        // layoutIndices numbers repeats of a row name: the second otherCategories row gets 1, and
        // every other row gets 0.
        assertEquals(Arrays.asList(0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0), home.layoutIndices);
    }

    @Test
    public void otherLanguageDropsCoursesAndArticlesAndGivesTheRecentVideoItsHeader() throws Exception {
        // Another language, super_categories given as the string "null" and an empty plans list
        // remove the otherCategories, course, article and favourite rows, which puts featureHead
        // directly above recentVideoLayout.
        cachedToday().putString("languageset", "de").putString("OtherCategories", "{\"super_categories\":\"null\"}")
                .putString("dietListJson", "{\"home\":{\"plans\":[]}}").putString("currentPlanName", "Plan A")
                .putString("jsonval", "[{\"id\":\"a1\"}]").putString("recentVideo", "{\"code\":\"v1\"}").commit();
        NewTrackHomeFragment home = startApp();
        assertEquals(Arrays.asList("homePremiumLayout", "shortsCategories", "LearnStories", "recommendedLayout", "featureHead",
                "recentVideoLayout", "SettingsLayout"), home.layoutNames);
    }

    @Test
    public void cachesAreRefreshedOnlyOnANewDay() throws Exception {
        serve("festival.json", FESTIVAL, "stories.json", STORIES, "shorts-categories.json", SHORTS, "sections.json", SECTIONS);
        // Seeds dated 01-Jan-2000 differ from today, so every cache is due to be refreshed from
        // the stubs.
        cachedToday().putString("festivalDatas", "{\"old\":1}").putString("FestivalSeed", "01-Jan-2000")
                .putString("shortsCategoryData", "[]").putString("shortsCatSeed", "01-Jan-2000")
                .putString("ketoHomeStories", "{\"old\":1}").putString("StoriesSeed", "01-Jan-2000")
                .putString("OtherCategories", "{\"old\":1}").putString("otherCatSeed", "01-Jan-2000").commit();
        startApp();
        List<String> keys = Arrays.asList("festivalDatas", "shortsCategoryData", "ketoHomeStories", "OtherCategories");
        // Waits until no cache holds a stale value. The stale shorts value is "[]", which contains
        // no "old", hence the second check.
        assertTrue(AppRun.waitFor(() -> keys.stream().noneMatch(k -> AppRun.prefs().getString(k, "").contains("old")
                || AppRun.prefs().getString(k, "").equals("[]")), 15000));
        // Each refresh also stamps its own seed with today.
        for (String seed : Arrays.asList("FestivalSeed", "shortsCatSeed", "StoriesSeed", "otherCatSeed")) {
            assertEquals(seed, today(), AppRun.prefs().getString(seed, ""));
        }

        // the same day: what the server says now is not fetched
        cachedToday().putString("festivalDatas", "{\"old\":1}").putString("ketoHomeStories", "{\"old\":1}")
                .putString("OtherCategories", "{\"old\":1}").putString("shortsCategoryData", "[{\"old\":1}]").commit();
        startApp();
        // A fixed three seconds, since the condition never holds, for any fetch to land before the
        // values are checked.
        AppRun.waitFor(() -> false, 3000);
        // Here the shorts value is "[{"old":1}]", so one contains check covers all four keys.
        for (String k : keys) assertTrue(k, AppRun.prefs().getString(k, "").contains("old"));
    }

    @Test
    public void festivalUnpackingKeepsTheEarlierValueOfAMissingKey() throws Exception {
        // FestivalSeed is today, so the stored festivalDatas is unpacked without a fetch. Its
        // festivalTop has no MainImage, BackgroundImage and cardHeadText carry spaces, and
        // CardData is an object; festivalMainTop is set beforehand to see whether a missing key
        // erases it.
        AppRun.prefs().edit().putString("FestivalSeed", today()).putString("festivalMainTop", "earlier.png")
                .putString("festivalDatas", "{\"festivalTopShow\":true,\"festivalTop\":{\"Animation\":true,"
                        + "\"BackgroundImage\":\" bg.png \",\"PremiumBackgournd\":\"prem.png\"},\"festivalCardShow\":true,"
                        + "\"festivalCard\":{\"cardHeadText\":\" Hi \",\"type\":\"category\",\"CardData\":{\"code\":\"Dates\"}}}")
                .commit();
        startApp();
        SharedPreferences p = AppRun.prefs();
        assertTrue(p.getBoolean("showFestivalData", false));
        assertTrue(p.getBoolean("festivalAnimation", false));
        // Text values are trimmed, so " bg.png " becomes "bg.png".
        assertEquals("bg.png", p.getString("festivalBgTop", ""));
        // MainImage is absent, so the earlier stored value survives.
        assertEquals("earlier.png", p.getString("festivalMainTop", ""));
        assertEquals("prem.png", p.getString("festivalPremiumBg", ""));
        assertTrue(p.getBoolean("festivalCardShow", false));
        assertEquals("Hi", p.getString("festivalCardHeadText", ""));
        assertEquals("category", p.getString("festivalCardOpenType", ""));
        // CardData is stored as its JSON text.
        assertEquals("{\"code\":\"Dates\"}", p.getString("festivalCardData", ""));
        // The data has no card background, so no key is written for it.
        assertFalse(p.contains("festivalCardBg"));
    }

    @Test
    public void rowTapsOpenTheScreensTheyName() throws Exception {
        // randomCategory decides what the recommended row opens.
        cachedToday().putString("randomCategory", "Date Ideas").commit();
        NewTrackHomeFragment home = startApp();

        row(home, "homePremiumLayout").findViewById(R.id.trackRowCard).performClick();
        Intent paywall = started();
        assertEquals(OnBoardingMainActivity.class.getName(), paywall.getComponent().getClassName());

        Intent shorts = tapTile(row(home, "shortsCategories"), 0);
        assertEquals(SecondMainActivity.class.getName(), shorts.getComponent().getClassName());
        assertTrue(shorts.getBooleanExtra("videofragment", false));
        assertEquals("Tiny Talks", shorts.getStringExtra("code"));

        assertEquals("st-1", tapTile(row(home, "LearnStories"), 0).getStringExtra("code"));
        // The first otherCategories row is bound by position; its first tile sends the
        // sub-section's package_name as code.
        assertEquals("couples.course.listening", tapTile(bind(home.recyclerView, home.layoutNames.indexOf("otherCategories")), 0)
                .getStringExtra("code"));

        row(home, "recommendedLayout").findViewById(R.id.trackRowCard).performClick();
        assertEquals("Date Ideas", started().getStringExtra("code"));

        row(home, "SettingsLayout").findViewById(R.id.trackRowCard).performClick();
        AppRun.waitFor(() -> false, 200);
        // The settings row moves the nav destination inside MainActivity rather than starting an
        // activity, hence the wait and the nav controller check.
        assertEquals(R.id.settingsFragment2, main.navController.getCurrentDestination().getId());
    }

    @Test
    public void theServersFestivalCardOpensItsCategory() throws Exception {
        // Nothing is served here, so the fetch answers from the stub.data directory as restored;
        // the expected code below comes from that festival data.
        startApp();
        assertTrue(AppRun.waitFor(() -> !AppRun.prefs().getString("festivalDatas", "").isEmpty(), 15000));
        Intent list = tapTile(row(startApp(), "homePremiumLayout"), 0); // the next open unpacks the cached festival
        assertTrue(list.getBooleanExtra("videofragment", false));
        assertEquals("Date Ideas", list.getStringExtra("code"));
    }

    @Test
    public void thePlayedVideoAndTheArticleFeedShowOnTheNextHome() throws Exception {
        cachedToday().commit();
        // Opening the video link and the article link through MainActivity records v9 as the
        // played video and caches the article feed in jsonval.
        AppScreens.open(AppScreens.linkIntoMain("deeplinks.example/video/v9"));
        AppScreens.open(AppScreens.linkIntoMain("deeplinks.example/articles"));
        assertTrue(AppRun.waitFor(() -> !AppRun.prefs().getString("jsonval", "").isEmpty(), 15000));
        NewTrackHomeFragment home = startApp();
        row(home, "recentVideoLayout").findViewById(R.id.trackRowCard).performClick();
        Intent video = started();
        assertTrue(video.getBooleanExtra("playerfragment", false));
        assertEquals("v9", video.getStringExtra("code"));
        // listening-101 is the first article id in that stub feed.
        assertEquals("listening-101", tapTile(row(home, "articlesLayout"), 0).getStringExtra("id"));
    }

    @Test
    public void assistantOpensThePaywallOnlineAndOffersRetryOffline() throws Exception {
        // showAssistant makes the assistant image visible on the home.
        AppRun.prefs().edit().putBoolean("showAssistant", true).commit();
        NewTrackHomeFragment home = startApp();
        View assistant = home.getView().findViewById(R.id.assistantImageView);
        assertEquals(View.VISIBLE, assistant.getVisibility());

        assistant.performClick();
        Intent paywall = started();
        assertEquals(OnBoardingMainActivity.class.getName(), paywall.getComponent().getClassName());
        // The paywall learns which entry point opened it through fromCardView.
        assertEquals("fromRemyAssistant", paywall.getStringExtra("fromCardView"));

        // Offline, a tap shows a retry dialog and starts nothing; the negative button only closes
        // it.
        online(false);
        assistant.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(null, started());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.waitFor(() -> false, 100);
        assertFalse(dialog.isShowing());

        // The positive button repeats the check at the moment it is pressed, and the device is
        // back online by then, so it opens the paywall.
        assistant.performClick();
        online(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("fromRemyAssistant", started().getStringExtra("fromCardView"));
    }
}
