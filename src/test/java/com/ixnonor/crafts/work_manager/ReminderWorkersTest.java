/*
 * Checks each reminder MainActivity schedules by reading its WorkSpec from WorkManager's database,
 * running its worker synchronously and following the notification's tap. setUp clears all work and
 * starts MainActivity, so each test sees only the work one fresh launch enqueues. run() builds
 * WorkerParameters for the spec's id and creates the worker from its class name through the
 * default factory, then returns the newest notification posted. The tap intent is read from the
 * notification's PendingIntent and started as MainActivity, whose next started activity must be
 * the paywall.
 */
package com.ixnonor.crafts.work_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.android.billingclient.api.BillingClient;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import config.AppConfig;
import testing.AppRun;

/** The reminders MainActivity schedules with WorkManager, each run as WorkManager would run it. */
@RunWith(RobolectricTestRunner.class)
public class ReminderWorkersTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
        BillingClient.resetForTest();
        // The premium flag is static and outlives a test, so it is reset before MainActivity
        // decides what to schedule.
        AppConfig.isPremium = false;
        app = RuntimeEnvironment.getApplication();
        // WorkManager outlives a test here: start with no work, as on a new install
        WorkManager.getInstance(app).cancelAllWork().getResult().get(10, TimeUnit.SECONDS);
        // Pruning removes the cancelled entries, so a tag lookup later finds only what this test's
        // launch enqueued.
        WorkManager.getInstance(app).pruneWork().getResult().get(10, TimeUnit.SECONDS);
        // Launching MainActivity is what enqueues the reminders.
        AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class));
    }

    /** The work MainActivity scheduled under this tag. */
    private WorkSpec scheduled(String tag) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosByTag(tag).get(10, TimeUnit.SECONDS);
        // Exactly one enqueued entry per tag is required; the paying-user test starts MainActivity
        // a second time and still expects one.
        assertEquals("work tagged " + tag, 1, infos.size());
        assertEquals(WorkInfo.State.ENQUEUED, infos.get(0).getState());
        String id = infos.get(0).getId().toString();
        // Room, which backs WorkManager's database, refuses queries on the main thread by default,
        // so the WorkSpec is read on a thread of its own, waiting at most 10 seconds.
        return Executors.newSingleThreadExecutor().submit(() ->
                WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao().getWorkSpec(id)).get(10, TimeUnit.SECONDS);
    }

    /** Runs the scheduled work's worker; returns the notification it posted, or null. */
    private Notification run(WorkSpec spec) {
        // The parameters carry the spec's id, empty input, no tags, run attempt 0 and a direct
        // executor, so the worker runs on the calling thread.
        WorkerParameters params = new WorkerParameters(java.util.UUID.fromString(spec.id), Data.EMPTY, java.util.Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, WorkerFactory.getDefaultWorkerFactory(), null, null);
        ListenableWorker worker = WorkerFactory.getDefaultWorkerFactory().createWorkerWithDefaultFallback(app, spec.workerClassName, params);
        // doWork is called directly, which needs the worker to be a plain Worker; any result but
        // success fails the test.
        assertEquals(ListenableWorker.Result.success(), ((androidx.work.Worker) worker).doWork());
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The shadow keeps every notification posted so far, so the last is taken as this run's;
        // an empty list means the worker posted nothing.
        return posted.isEmpty() ? null : posted.get(posted.size() - 1);
    }

    private static Intent tap(Notification notification) {
        // The saved intent is the one the notification's PendingIntent would deliver on a tap.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** The tap, as Android delivers it: MainActivity opens the paywall for it. */
    private static void assertTapOpensThePaywall(Intent tap) throws InterruptedException {
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("fromCardNotifyPremium", tap.getStringExtra("fromCardView"));
        MainActivity main = AppRun.start(MainActivity.class, tap).get();
        // The condition never holds, so the app runs a full 200 ms; the loop then drops started
        // activities of other classes until it reaches the paywall or null.
        AppRun.waitFor(() -> false, 200);
        Intent next;
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && !OnBoardingMainActivity.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull("the tap opens the paywall", next);
    }

    @Test
    public void newPremiumReminderAtTenPostsAnIntroNotificationOpeningThePaywall() throws Exception {
        WorkSpec spec = scheduled("newPremiumNotify");
        assertEquals(WmPremiumNewNotify.class.getName(), spec.workerClassName);
        // The first run is at most one day away, whatever time of day the test starts.
        assertTrue(spec.initialDelay <= TimeUnit.DAYS.toMillis(1));

        Intent tap = tap(run(spec));
        assertTrue(tap.getBooleanExtra("fromEnterPremiumIntro", false));
        assertTapOpensThePaywall(tap);
    }

    @Test
    public void premiumReminderEveryThreeDaysPostsAHomeNotificationOpeningThePaywall() throws Exception {
        WorkSpec spec = scheduled("premiumNotifyEvening");
        assertEquals(WmPremiumlNotify.class.getName(), spec.workerClassName);
        // Repeats every 3 days: 3 × 86,400,000 = 259,200,000 ms.
        assertEquals(TimeUnit.DAYS.toMillis(3), spec.intervalDuration);

        Intent tap = tap(run(spec));
        assertTrue(tap.getBooleanExtra("fromEnterPremiumHome", false));
        assertTapOpensThePaywall(tap);
    }

    @Test
    public void streakReminderNextDayPostsATipOpeningTheApp() throws Exception {
        // A 4-day streak is stored before the worker runs, and the tip's text must carry that 4.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putInt("VideoStreakCount", 4).apply();
        WorkSpec spec = scheduled("StreakNotify");
        assertEquals(WmStreakNotify.class.getName(), spec.workerClassName);
        // The first run is 24 hours, 86,400,000 ms, away.
        assertEquals(TimeUnit.HOURS.toMillis(24), spec.initialDelay);

        Notification notification = run(spec);
        assertEquals("BeautyTips", notification.getChannelId());
        assertTrue(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("4"));
        assertEquals(MainActivity.class.getName(), tap(notification).getComponent().getClassName());
    }

    @Test
    public void payingUsersGetNoPremiumReminder() throws Exception {
        BillingClient.addPurchaseForTest("rstream_premium__iap_ios3", com.android.billingclient.api.Purchase.PurchaseState.PURCHASED);
        // A second launch with the lifetime purchase on record sets purchased; the wait gives the
        // billing query up to 3 seconds.
        AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class));
        AppRun.waitFor(() -> app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false), 3000);
        // With purchased set, the evening worker still succeeds but posts nothing.
        assertNull(run(scheduled("premiumNotifyEvening")));
    }
}
