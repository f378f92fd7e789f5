/*
 * Starts MainActivity once under Robolectric and checks its start-up update check. The test reads
 * the activity's own update manager, because that manager is built inside onCreate. It then asks
 * the manager for update info, expects the library's "Play Store not found" failure, and confirms
 * that no update version code was written to the app's preferences.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.install.InstallException;
import com.google.android.play.core.install.model.InstallErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.AppRun;

/**
 * Play in-app update: MainActivity asks the real app-update library at start. These machines have no Play Store,
 * so the library answers "Play Store not found"; the app then records nothing and asks again at the next start.
 * (The manager comes from AppUpdateManagerFactory.create inside onCreate: no way in for the library's fake.)
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAppUpdateTest {
    @Test
    public void startAsksPlayForAnUpdateAndRecordsNothingWithoutAnAnswer() throws Exception {
        AppRun.prepare();
        MainActivity activity = AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class)).get();
        assertNotNull("update check started", activity.appUpdateManager);

        // Asking the same manager again shows the answer the start-up request would get from the
        // library.
        Task<?> info = activity.appUpdateManager.getAppUpdateInfo();
        // The task finishes off the test thread, so isComplete is polled for up to five seconds
        // before its result is read.
        assertTrue(AppRun.waitFor(info::isComplete, 5000));
        assertFalse(info.isSuccessful());
        // A failure of any other exception type would make this cast throw, and the test would
        // fail.
        assertEquals(InstallErrorCode.ERROR_PLAY_STORE_NOT_FOUND, ((InstallException) info.getException()).getErrorCode());

        // Opens the preferences file named after the package in private mode (0).
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0);
        // Only the key's absence is checked, not a false or zero value.
        assertFalse(prefs.contains("updateVersionCode"));
    }
}
