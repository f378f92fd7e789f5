/*
 * Tests the launcher activity: its non-premium and premium looks, the course prefs it clears on
 * launch, the saved language it applies, and the intent it starts for MainActivity. That intent is
 * started from the splash's own thread after a delay, so nextScreen polls the shadow activity for
 * it. The billing test double is reset before and after each test so a purchase added in one test
 * cannot reach another. The JVM default locale is restored afterwards in case applying a saved
 * language changed it.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import couples.relationship.coach.advice.R;
import testing.AppRun;

/** The launcher screen: its look, the launch bookkeeping, and the hand-over to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    /**
     * Captured when JUnit builds the instance, which it does once per test, so it is the locale in
     * force before the test ran.
     */
    private final Locale deviceLocale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
        BillingClient.resetForTest();
    }

    @After
    public void tearDown() {
        Locale.setDefault(deviceLocale);
        BillingClient.resetForTest();
    }

    private static SplashScreen launch(Intent intent) {
        return AppRun.start(SplashScreen.class, intent).get();
    }

    /** The intent the splash hands to the next screen, once its thread has started it. */
    private static Intent nextScreen(SplashScreen splash) throws InterruptedException {
        // peek leaves the intent queued until it appears, up to 10 s, and get then takes it. A
        // timeout makes get return null.
        AppRun.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 10_000);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launchShowsTheSplashDropsTheSelectedCourseAndStartsMainWithTheLinkAfterASecond() throws Exception {
        // Seeds all four course keys, including the per-course cache named dietListJson_ plus the
        // id; the launch must remove every one of them.
        AppRun.prefs().edit().putString("currentCourseId", "c7").putString("dietListJson_c7", "[]")
                .putInt("currentCourseIdPos", 3).putString("currentCourseName", "Trust").apply();
        // Taken before the launch so the gap measured below covers the whole delay before
        // MainActivity is started.
        long started = System.currentTimeMillis();
        SplashScreen splash = launch(AppRun.intent(SplashScreen.class).putExtra("link", "https://deeplinks.example/homePage"));

        // textView3 visible and imageView gone is the non-premium look; the premium test shows
        // textView3 reading PREMIUM instead.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.textView3).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.imageView).getVisibility());
        assertEquals(splash.getString(R.string.app_name), ((TextView) splash.findViewById(R.id.textView)).getText().toString());
        for (String key : new String[]{"currentCourseId", "dietListJson_c7", "currentCourseIdPos", "currentCourseName"}) {
            assertFalse(key, AppRun.prefs().contains(key));
        }

        Intent next = nextScreen(splash);
        // At least 1000 ms between launch and hand-over shows the delay is kept even though the
        // start happens on another thread.
        assertTrue(System.currentTimeMillis() - started >= 1000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The link extra is passed on unchanged; without a link the next test shows that no extra
        // is added at all, not even an empty one.
        assertEquals("https://deeplinks.example/homePage", next.getStringExtra("link"));
    }

    @Test
    public void withoutALinkMainStartsWithoutOne() throws Exception {
        Intent next = nextScreen(launch(AppRun.intent(SplashScreen.class)));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("link"));
    }

    @Test
    public void theSavedLanguageIsAppliedBeforeTheLayout() {
        AppRun.prefs().edit().putString("languageset", "fr").apply();
        SplashScreen splash = launch(AppRun.intent(SplashScreen.class));
        // languageset holds a language code, and the resources' first locale must already be that
        // language once the activity is built.
        assertEquals("fr", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void aRestoredPremiumPurchaseGivesThePremiumLook() throws Exception {
        // A purchased premium product is added; MainActivity's billing check must then set
        // premiumapp, waited for up to 10 s, before the splash reads it.
        BillingClient.addPurchaseForTest("rstream_premium__iap_ios3", Purchase.PurchaseState.PURCHASED);
        AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class));
        assertTrue(AppRun.waitFor(() -> AppRun.prefs().getBoolean("premiumapp", false), 10_000));

        SplashScreen splash = launch(AppRun.intent(SplashScreen.class));
        assertEquals("PREMIUM", ((TextView) splash.findViewById(R.id.textView3)).getText().toString());
        // The cast assumes the premium background is a plain ColorDrawable; the colour is compared
        // as a full ARGB int.
        assertEquals(0xFFD6B47D, ((ColorDrawable) splash.findViewById(R.id.main_layout).getBackground()).getColor());
    }
}
