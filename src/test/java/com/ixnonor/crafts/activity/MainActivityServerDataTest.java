/*
 * Checks what MainActivity does with data it fetches at start: the language list and its
 * multiplelanguages flag, the course list refreshed at most once a day, the courseLangs switch
 * that turns on the one-time offer, and the promo dialog built from splash.json. Each test
 * replaces single data files through serve before the start, then polls the shared prefs with
 * AppRun.waitFor because the fetches finish asynchronously. The promo tests need the Explore tab
 * selected when onCreate runs, which exploreTabAfterRecreate arranges. The stub.data property is
 * saved in setUp and put back in tearDown, so one test's setting does not carry into the next.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.aravind.onetimepurchase.PremiumOneTime;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import couples.relationship.coach.advice.R;
import testing.AppRun;
import testing.AppScreens;

/** MainActivity's start-up fetches (language list, course list) and the server promo dialog (SplashTask). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityServerDataTest {
    /**
     * Template for splash.json: the three flags are stored into the prefs once the promo is
     * handled, and %s receives a comma-separated list of entries built by splash().
     */
    private static final String SPLASH = "{\"showAds\":true,\"showAssistant\":true,\"showNewAndHot\":false,\"splashes\":[%s]}";
    /**
     * The stub.data property as it was before the test, restored in tearDown.
     */
    private String oldData;

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
        // Providers must exist before the first activity start, as on a device, so this runs right
        // after prepare and before any test starts MainActivity.
        startManifestProviders();
        oldData = System.getProperty("stub.data");
        // Each test starts with splashShown false; the courseLangs test sets it true itself before
        // its first start.
        MainActivity.splashShown = false;
    }

    @After
    public void tearDown() {
        System.setProperty("stub.data", oldData);
    }

    /** Android creates the manifest's content providers before any screen (AppRun.prepare made the start-up one). */
    private static void startManifestProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo pkg = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        // Each provider is loaded by the class name in its manifest entry and created with that
        // ProviderInfo, so it gets its declared authority.
        for (ProviderInfo p : pkg.providers) {
            if (!p.name.equals(InitializationProvider.class.getName())) {
                Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
            }
        }
    }

    /** Points the stand-in at a copy of the shipped data with this one file replaced. */
    private void serve(String file, String json) throws Exception {
        AppScreens.write(AppScreens.ownData(), file, json);
    }

    /**
     * Builds one splash entry; extra is pasted raw after the type field, so it must be empty or
     * start with a comma, e.g. ",\"unlimited\":\"true\"" adds that field just before the closing
     * brace.
     */
    private static String splash(String message, String type, String extra) {
        return "{\"lang\":\"en\",\"message\":\"" + message + "\",\"image\":\"https://content.example/img/splash/t.png\","
                + "\"button\":\"Go\",\"type\":\"" + type + "\"" + extra + "}";
    }

    private static MainActivity start() {
        return AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class)).get();
    }

    /** The user picks the Explore tab and the screen is re-created (a rotation): the only way onCreate sees it selected. */
    private static MainActivity exploreTabAfterRecreate() throws Exception {
        // Sets the stored open count to 3 before the start, the same value
        // noPromoOnTheHomeTabAtStart uses, so the two tests differ only in the selected tab.
        AppRun.prefs().edit().putInt("appOpenedtime", 3).apply();
        ActivityController<MainActivity> c = AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class));
        BottomNavigationView nav = c.get().bottomNav;
        nav.findViewById(R.id.newHome).performClick();
        // Idling the main looper runs the click's posted navigation, so the selected item is set
        // before it is checked and before the recreate.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(R.id.newHome, nav.getSelectedItemId());
        // Recreating keeps the saved instance state, so the new activity's onCreate sees newHome
        // selected.
        c.recreate();
        return c.get();
    }

    /**
     * Polls for up to 20 s until the latest dialog exists and is showing, failing the test
     * otherwise, and returns that dialog.
     */
    private static Dialog waitForPromo() throws Exception {
        assertTrue("promo dialog shown", AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 20000));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void languageListIsStoredAndOffersTheSettingsLanguageCard() throws Exception {
        // With the default data the stored list includes "es" and multiplelanguages becomes true,
        // which is what makes the Settings tab show the change-language card.
        MainActivity activity = start();
        assertTrue(AppRun.waitFor(() -> AppRun.prefs().contains("appLanguages"), 20000));
        assertTrue(AppRun.prefs().getString("appLanguages", "").contains("\"es\""));
        assertTrue(AppRun.prefs().getBoolean("multiplelanguages", false));

        activity.bottomNav.setSelectedItemId(R.id.settingsFragment2);
        // Waits up to 5 s for the Settings fragment to inflate the card before its visibility is
        // read.
        AppRun.waitFor(() -> activity.findViewById(R.id.changelanguage) != null, 5000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.changelanguage).getVisibility());
    }

    @Test
    public void oneLanguageIsStoredButOffersNoChoice() throws Exception {
        // A list with a single language is still stored, but multiplelanguages stays false, so no
        // choice is offered.
        serve("languages.json", "{\"languages\":[{\"code\":\"en\",\"name\":\"English\",\"nativeName\":\"English\"}]}");
        start();
        assertTrue(AppRun.waitFor(() -> AppRun.prefs().contains("appLanguages"), 20000));
        assertFalse(AppRun.prefs().getBoolean("multiplelanguages", false));
    }

    @Test
    public void courseListIsFetchedAtMostOnceADay() throws Exception {
        // The seed uses dd-MMM-yyyy in the default locale, the same form the activity writes back,
        // as the last assertion checks.
        String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
        // With today's seed stored, the first start must leave courseVisibility at "old"; the
        // extra 1.5 s gives a late fetch the chance to overwrite it and fail the test.
        AppRun.prefs().edit().putString("courseVisibility", "old").putString("CourseVisibleSeed", today).apply();
        start();
        assertTrue(AppRun.waitFor(() -> AppRun.prefs().contains("appLanguages"), 20000));
        AppRun.waitFor(() -> false, 1500);
        assertEquals("old", AppRun.prefs().getString("courseVisibility", ""));

        // A seed from an earlier day forces the fetch: the stored list must gain the Rebuilding
        // Trust course but not the entry starting with Comunicaci, and the seed moves to today.
        AppRun.prefs().edit().putString("CourseVisibleSeed", "01-Jan-2000").apply();
        start();
        assertTrue(AppRun.waitFor(() -> !AppRun.prefs().getString("courseVisibility", "old").equals("old"), 20000));
        assertTrue(AppRun.prefs().getString("courseVisibility", "").contains("Rebuilding Trust"));
        assertFalse(AppRun.prefs().getString("courseVisibility", "").contains("Comunicaci"));
        assertEquals(today, AppRun.prefs().getString("CourseVisibleSeed", ""));
    }

    @Test
    public void languageServiceSwitchesKeepTheCoursesTabAndOpenTheOneTimeOfferNextStart() throws Exception {
        MainActivity.splashShown = true;
        MainActivity first = start();
        // On the first start no course languages are known yet, so the dietListFragment tab is
        // absent; the fetch then sets introductoryshow and stores courseLangs as "en,es".
        assertNull(first.bottomNav.getMenu().findItem(R.id.dietListFragment)); // nothing known yet
        assertTrue(AppRun.waitFor(() -> AppRun.prefs().getBoolean("introductoryshow", false), 20000));
        assertEquals("en,es", AppRun.prefs().getString("courseLangs", ""));

        // The second start, made like a new process, reads those stored values: the courses tab
        // appears and PremiumOneTime is started within 3 s.
        MainActivity.showIntroFlow = true;
        MainActivity second = start();
        assertNotNull(second.bottomNav.getMenu().findItem(R.id.dietListFragment));
        assertNotNull("one-time offer", AppScreens.started(second, PremiumOneTime.class, 3000));
    }

    @Test
    public void promoDialogShowsOnExploreAndItsButtonOpensTheInAppLink() throws Exception {
        // An inapp promo whose fragment field names a link inside the app.
        serve("splash.json", String.format(SPLASH, splash("Ten habits", "inapp", ",\"fragment\":\"deeplinks.example/articles\"")));
        MainActivity activity = exploreTabAfterRecreate();
        Dialog dialog = waitForPromo();
        assertEquals("Ten habits", ((TextView) dialog.findViewById(R.id.textFlash)).getText().toString());
        assertTrue(AppRun.prefs().getBoolean("showAds", false));
        assertTrue(AppRun.prefs().getBoolean("showAssistant", false));
        assertFalse(AppRun.prefs().getBoolean("showNewAndHot", true));

        // Clears intents started earlier, so the next one read comes from the button:
        // SecondMainActivity with articlefragment set, the dialog dismissed, and the message
        // appended to messageSplash.
        shadowOf(activity).clearNextStartedActivities();
        dialog.findViewById(R.id.flashButton).performClick();
        AppRun.waitFor(() -> false, 300);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("articlefragment", false));
        assertFalse(dialog.isShowing());
        assertTrue(AppRun.prefs().getString("messageSplash", "").contains("Ten habits"));
    }

    @Test
    public void promoCloseForgetsAndSeenMessagesAreSkippedUnlessUnlimited() throws Exception {
        // messageSplash holds seen messages joined by " | ". Of the three entries, the first is
        // seen and skipped, the second is seen but unlimited and so is shown, ahead of the
        // never-shown third.
        AppRun.prefs().edit().putString("messageSplash", "empty | Seen before | Seen unlimited").apply();
        serve("splash.json", String.format(SPLASH, splash("Seen before", "display", "") + ","
                + splash("Seen unlimited", "display", ",\"unlimited\":\"true\"") + "," + splash("Never shown", "display", "")));
        exploreTabAfterRecreate();
        Dialog dialog = waitForPromo();
        assertEquals("Seen unlimited", ((TextView) dialog.findViewById(R.id.textFlash)).getText().toString());
        // Closing dismisses the dialog but leaves messageSplash unchanged, unlike the button in
        // the in-app test, which records the message.
        dialog.findViewById(R.id.flashClose).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("empty | Seen before | Seen unlimited", AppRun.prefs().getString("messageSplash", ""));
    }

    @Test
    public void promoUrlMessageOpensItsAddress() throws Exception {
        // A url promo: tapping the image, not the button, starts ACTION_VIEW on the url and
        // dismisses the dialog.
        serve("splash.json", String.format(SPLASH, splash("Visit", "url", ",\"url\":\"https://www.example.org/offer\"")));
        MainActivity activity = exploreTabAfterRecreate();
        Dialog dialog = waitForPromo();
        shadowOf(activity).clearNextStartedActivities();
        dialog.findViewById(R.id.imageFlash).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://www.example.org/offer", next.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noPromoOnTheHomeTabAtStart() throws Exception {
        // Same open count as exploreTabAfterRecreate but staying on Home: after the language data
        // arrives and another 1.5 s, no dialog exists and showAds was never stored.
        AppRun.prefs().edit().putInt("appOpenedtime", 3).apply();
        start();
        AppRun.waitFor(() -> AppRun.prefs().contains("appLanguages"), 20000);
        AppRun.waitFor(() -> false, 1500);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(AppRun.prefs().contains("showAds"));
    }
}
