/*
 * Checks the setup MainActivity performs on every start: the saved language applied to its
 * resources and the default locale, the premium theme once a restored purchase is recorded, two
 * notification channels, a notification permission request governed by NotifyPermissionAsked, push
 * topics subscribed once, and start and session-end analytics. The messaging topics, tracker hits,
 * Firebase events and SessionState.counter keep what earlier starts recorded, so each test clears
 * what it reads before starting the activity. tearDown resets the default locale and the billing
 * purchases.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.util.TypedValue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixnonor.crafts.AnalyticsApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import config.AppConfig;
import couples.relationship.coach.advice.R;
import session.SessionState;
import testing.AppRun;

/** What MainActivity sets up on every start: language, theme, notification channels, push topics, analytics. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartupTest {
    private final Locale deviceLocale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
        BillingClient.resetForTest();
        // The topic set is shared across starts and tests, so it is emptied before each test.
        FirebaseMessaging.getInstance().topics.clear();
    }

    @After
    public void tearDown() {
        Locale.setDefault(deviceLocale);
        BillingClient.resetForTest();
    }

    private static ActivityController<MainActivity> start() {
        return AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class));
    }

    /**
     * Resolves colorPrimary through the activity's theme, following references, and returns the
     * final color value.
     */
    private static int colorPrimary(MainActivity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    /**
     * Looks through the tracker's sent hits for one whose &ec and &ea parameters match the
     * category and action.
     */
    private static boolean sentEvent(Tracker tracker, String category, String action) {
        for (Map<String, String> hit : tracker.sentHits) {
            if (category.equals(hit.get("&ec")) && action.equals(hit.get("&ea"))) return true;
        }
        return false;
    }

    @Test
    public void theSavedLanguageWrapsTheScreensContext() {
        // With languageset fr, both the activity's first configuration locale and
        // Locale.getDefault become French; tearDown puts the default back.
        AppRun.prefs().edit().putString("languageset", "fr").apply();
        MainActivity activity = start().get();
        assertEquals("fr", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("fr", Locale.getDefault().getLanguage());
    }

    @Test
    public void aRestoredPremiumPurchaseGivesThePremiumThemeOnTheNextStart() throws Exception {
        BillingClient.addPurchaseForTest("rstream_premium__iap_ios3", Purchase.PurchaseState.PURCHASED);
        // The first start still shows the free colorPrimary while the purchase is restored in the
        // background; only a start after premiumapp is set gets premiumGold.
        MainActivity free = start().get();
        assertEquals(free.getColor(R.color.colorPrimary), colorPrimary(free));
        assertTrue(AppRun.waitFor(() -> AppRun.prefs().getBoolean("premiumapp", false), 10_000));

        assertEquals(free.getColor(R.color.premiumGold), colorPrimary(start().get()));
    }

    @Test
    public void createsTheTwoNotificationChannelsAndAsksForTheGrantOnce() {
        AppRun.prefs().edit().remove("NotifyPermissionAsked").apply(); // a first start
        // Both channels must exist after one start, identified by the ids BeautyTips and Others.
        MainActivity activity = start().get();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        NotificationChannel tips = manager.getNotificationChannel("BeautyTips");
        assertNotNull(tips);
        assertEquals("Tips and Suggestions", tips.getName().toString());
        assertEquals("All other notifications", manager.getNotificationChannel("Others").getDescription());

        // The first start requests POST_NOTIFICATIONS; the second requests nothing because the
        // pref is now set; putting it back to false makes the third start ask again.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(shadowOf(start().get()).getLastRequestedPermission());
        AppRun.prefs().edit().putBoolean("NotifyPermissionAsked", false).apply(); // Settings, notifications turned back on
        assertNotNull(shadowOf(start().get()).getLastRequestedPermission());
    }

    @Test
    public void subscribesToThePushTopicsOnlyOnce() {
        // With the default language the package-plus-_en topic is subscribed and stored as
        // subscribedTopic; once that is stored, a second start with the set cleared subscribes to
        // nothing.
        start();
        Set<String> topics = FirebaseMessaging.getInstance().topics;
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        assertTrue(topics.containsAll(Arrays.asList("all", "apppromotion", pkg + "_en", "sim_us", AppConfig.topicId)));
        assertEquals(pkg + "_en", AppRun.prefs().getString("subscribedTopic", ""));

        topics.clear();
        start();
        assertTrue(topics.isEmpty());
    }

    @Test
    public void tracksTheStartAndEndsTheSessionOnDestroy() {
        // Clears the Firebase events and zeroes SessionState.counter, so the checks see only this
        // start.
        Tracker tracker = ((AnalyticsApplication) RuntimeEnvironment.getApplication()).getTracker();
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).loggedEvents.clear();
        SessionState.counter = 0;
        ActivityController<MainActivity> controller = start();
        assertTrue(sentEvent(tracker, "Main Activity", "started"));
        assertTrue(FirebaseAnalytics.getInstance(controller.get()).loggedEvents.contains("Main_Activity"));
        assertFalse(sentEvent(tracker, "Session", "ended"));

        // The session-end hit is absent after start and sent only through destroy, which also
        // raises the counter to 1.
        controller.pause().stop().destroy();
        assertTrue(sentEvent(tracker, "Session", "ended"));
        assertEquals(1, SessionState.counter);
    }
}
