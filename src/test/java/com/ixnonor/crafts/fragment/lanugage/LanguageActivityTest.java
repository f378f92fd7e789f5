/*
 * Follows the language chooser from MainActivity's Settings tab through to the app's restart in
 * the chosen language. openChooser first waits for the "multiplelanguages" preference, which the
 * test treats as the condition for the language card to be visible. It then opens Settings through
 * whichever bottom bar is showing, taps the card, and starts the LanguageActivity that
 * MainActivity recorded. choose clicks the row whose item equals the given name and fails if no
 * row matches. tearDown resets the default Locale to US so a language change in one test does not
 * carry into the next.
 */
package com.ixnonor.crafts.fragment.lanugage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SplashScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import couples.relationship.coach.advice.R;
import testing.AppRun;

/** The language chooser, opened by Settings' language card, and the app's restart in the chosen language. */
@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
    }

    @After
    public void tearDown() {
        Locale.setDefault(Locale.US);
    }

    /** Main screen, its language list fetched, Settings tab, language card: the chooser it opens. */
    private LanguageActivity openChooser() throws InterruptedException {
        main = AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class)).get();
        // Waits up to 20000 for the fetched language list to set the flag. Without it the card is
        // expected to be missing or hidden.
        assertTrue("languages fetched", AppRun.waitFor(() -> AppRun.prefs().getBoolean("multiplelanguages", false), 20000));
        BottomNavigationView bar = main.findViewById(R.id.nav_view_keto);
        // Two bottom bars exist. The premium one is used when the keto one is not visible.
        if (bar.getVisibility() != View.VISIBLE) bar = main.findViewById(R.id.nav_view_premium);
        bar.setSelectedItemId(R.id.settingsFragment2);
        // The Settings view is created after the tab change, so the card is looked up only after
        // it appears.
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.changelanguage) != null, 5000));
        View card = main.findViewById(R.id.changelanguage);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.performClick();
        // The chooser's start is only recorded, so it is checked here and started by hand from the
        // same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), intent.getComponent().getClassName());
        return AppRun.start(LanguageActivity.class, intent).get();
    }

    private static void choose(LanguageActivity chooser, String name) {
        ListView list = chooser.findViewById(R.id.languageList);
        for (int i = 0; i < list.getCount(); i++) {
            // List items are compared as display names, such as "Français", not as language codes.
            if (name.equals(list.getItemAtPosition(i))) {
                // performItemClick runs the list's item-click listener as a real tap would.
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void chosenLanguageIsKeptAndTheAppComesBackInIt() throws Exception {
        LanguageActivity chooser = openChooser();
        ListView list = chooser.findViewById(R.id.languageList);
        // Three languages are offered. The checked row is the current language, English by
        // default.
        assertEquals(3, list.getCount());
        assertEquals("English", list.getItemAtPosition(list.getCheckedItemPosition()));

        choose(chooser, "Français");
        // The choice is stored as its code under "languageset". "en" is read when nothing is
        // stored.
        assertEquals("fr", AppRun.prefs().getString("languageset", "en"));
        assertTrue(chooser.isFinishing());
        Intent restart = shadowOf(chooser).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TASK makes the SplashScreen start replace every screen still open in the old
        // language.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, restart).setup().get();
        // A one-slot array lets the lambda keep the intent it found, since a lambda cannot assign
        // a local variable.
        Intent[] next = new Intent[1];
        // Waits up to 10000 for the splash screen to start its next activity, then starts that
        // activity from the same intent.
        assertTrue(AppRun.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 10000));
        MainActivity again = AppRun.start(MainActivity.class, next[0]).get();
        // The restarted MainActivity's resources report French as their first locale.
        assertEquals("fr", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void choosingTheCurrentLanguageOnlyCloses() throws Exception {
        LanguageActivity chooser = openChooser();
        // Picking the language already in use closes the chooser without starting SplashScreen or
        // changing the stored code.
        choose(chooser, "English");
        assertTrue(chooser.isFinishing());
        assertNull(shadowOf(chooser).getNextStartedActivity());
        assertEquals("en", AppRun.prefs().getString("languageset", "en"));
    }
}
