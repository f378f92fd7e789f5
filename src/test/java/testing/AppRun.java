/*
 * Helpers that set up the app process before a screen under test is opened. prepare() starts the
 * stub server, marks the notification prompt as already asked in the app's prefs, clears
 * AppCompat's static list of open activities and creates the androidx.startup provider. start and
 * intent build and run activities. waitFor advances the main looper step by step until a condition
 * holds.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.startup.InitializationProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What Android does around a screen under test: the content server up, the start-up provider made, time passing. */
public final class AppRun {
    private AppRun() {
    }

    /**
     * Starts the content-server stand-in (once per JVM) and the manifest's androidx.startup provider (WorkManager),
     * and forgets the screens earlier tests left open: a day/night change would recreate them all.
     * The user was asked for the notification grant on an earlier start (MainActivityStartupTest asks anew).
     */
    public static void prepare() throws Exception {
        StubServer.start();
        // apply() writes to disk asynchronously, but the in-memory prefs already hold the value
        // for any screen started afterwards.
        prefs().edit().putBoolean("NotifyPermissionAsked", true).apply();
        // sActivityDelegates is private, so it is reached by reflection. If AppCompat renames it,
        // getDeclaredField throws NoSuchFieldException and prepare fails.
        java.lang.reflect.Field open = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        open.setAccessible(true);
        ((java.util.Collection<?>) open.get(null)).clear();
        // A second setup in the same JVM is expected to throw a RuntimeException. It is ignored so
        // that prepare can run before every test.
        try {
            Robolectric.setupContentProvider(InitializationProvider.class,
                    RuntimeEnvironment.getApplication().getPackageName() + ".androidx-startup");
        } catch (RuntimeException alreadyStarted) {
            // WorkManager keeps one instance per process
        }
    }

    /** FileProvider keeps the folders it resolved in a static map, which still holds an earlier test's temp folders. */
    public static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** The app's own prefs file, named after the package. */
    public static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    public static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible before
        // returning.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    public static Intent intent(Class<? extends Activity> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /** Lets the main looper and the network threads run until the condition holds or the time is up. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // The deadline is wall-clock time. Each round advances the looper clock by 50 ms and then
        // sleeps 20 ms of real time so network threads can progress. With millis 1000 there are
        // therefore at most about 50 rounds.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        // One last check after the deadline, so a condition met during the final sleep still
        // counts.
        return condition.getAsBoolean();
    }
}
