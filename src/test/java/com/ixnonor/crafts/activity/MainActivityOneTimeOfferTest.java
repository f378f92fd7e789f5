/*
 * Drives MainActivity through repeated simulated process starts and checks when it launches the
 * PremiumOneTime offer screen, that a restored premium purchase stops it, and that leaving the
 * offer sets a daily alarm whose broadcast posts a notification leading back to the offer. Every
 * start goes through launchAndOffer, which sets showIntroFlow again, starts the activity, waits,
 * then reads the intents the activity started. Launches inside one test share whatever
 * MainActivity keeps between starts, so their order within a test matters; setUp only runs before
 * each test.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.aravind.onetimepurchase.PremiumOneTime;
import com.ixnonor.crafts.onboarding_activity.oneTime.sendNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import config.AppConfig;
import testing.AppRun;

/** The one-time offer MainActivity opens on launches 1, 2 and 5, its daily reminder alarm and notification. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityOneTimeOfferTest {
    /**
     * Holds the activity from the most recent launchAndOffer, so a test can reach that launch's
     * system services after it has started the offer screen on its own.
     */
    private static MainActivity lastLaunch;

    /**
     * Resets the harness and the billing client's test purchases, and marks the user as not
     * premium with the splash already shown, so each launch goes straight to the offer decision.
     */
    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
        BillingClient.resetForTest();
        AppConfig.isPremium = false;
        MainActivity.splashShown = true;
        AppRun.prefs().edit().putBoolean("introductoryshow", true).apply(); // the offer is switched on (remote flag)
    }

    /** A launch in a new process (showIntroFlow starts true); returns the offer screen's intent, or null. */
    private static Intent launchAndOffer(Intent intent) throws InterruptedException {
        // showIntroFlow is static and survives between launches in the same JVM; setting it true
        // again makes each call behave like the new-process start the doc comment describes.
        MainActivity.showIntroFlow = true;
        MainActivity activity = AppRun.start(MainActivity.class, intent).get();
        lastLaunch = activity;
        // The condition never holds, so this waits out the full 300 ms to let the activity's
        // posted start-up work run before its started intents are read.
        AppRun.waitFor(() -> false, 300);
        // Drains the started intents in order and returns the first one aimed at PremiumOneTime;
        // other screens started along the way are skipped, and null means none was the offer.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (PremiumOneTime.class.getName().equals(next.getComponent().getClassName())) return next;
        }
        return null;
    }

    @Test
    public void offerOnLaunchesOneTwoAndFiveOnly() throws Exception {
        List<Integer> offered = new ArrayList<>();
        // Six launches in a row; the expected list [1, 2, 5] means launches 3, 4 and 6 start no
        // offer, and every offer that is started must carry the expected packageId extra.
        for (int launch = 1; launch <= 6; launch++) {
            Intent offer = launchAndOffer(AppRun.intent(MainActivity.class));
            if (offer != null) {
                offered.add(launch);
                assertEquals("keto.weightloss.diet.plan", offer.getStringExtra("packageId"));
            }
        }
        assertEquals(Arrays.asList(1, 2, 5), offered);
    }

    @Test
    public void payingUsersGetNoOffer() throws Exception {
        // The first launch only lets billing restore this purchase; the wait polls premiumapp for
        // up to 3 s, and only the second launch is expected to return null.
        BillingClient.addPurchaseForTest("rstream_premium__iap_ios3", Purchase.PurchaseState.PURCHASED);
        launchAndOffer(AppRun.intent(MainActivity.class)); // restores premium
        AppRun.waitFor(() -> AppRun.prefs().getBoolean("premiumapp", false), 3000);
        assertNull(launchAndOffer(AppRun.intent(MainActivity.class)));
    }

    @Test
    public void leftOfferSetsADailyReminderWhoseNotificationReopensTheOffer() throws Exception {
        Intent offer = launchAndOffer(AppRun.intent(MainActivity.class));
        PremiumOneTime screen = AppRun.start(PremiumOneTime.class, offer).get();
        Context app = RuntimeEnvironment.getApplication();
        // the reminder is set where the user lets the app post notifications
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        screen.onBackPressed(); // "not now"

        // The alarm is read from the MainActivity launch's AlarmManager; it must repeat every
        // exactly one day and its PendingIntent must target sendNotification.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) lastLaunch.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("no reminder alarm", alarm);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(sendNotification.class.getName(), broadcast.getComponent().getClassName());

        // Calls the receiver directly with the saved broadcast, as the alarm firing would, then
        // expects exactly one posted notification whose tap intent opens MainActivity with the
        // fromOneTimeNotifiacation flag set.
        new sendNotification().onReceive(app, broadcast);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("fromOneTimeNotifiacation", false));

        // Launching with the tap intent must start the offer again and pass the same flag on to
        // it.
        Intent again = launchAndOffer(tap);
        assertNotNull("the tap reopens the offer", again);
        assertTrue(again.getBooleanExtra("fromOneTimeNotifiacation", false));
    }
}
