/*
 * Checks OtherAppsActivity when the device is offline. openOffline clears the active network on
 * the shadow ConnectivityManager before starting the page with an "appName" extra. Nothing is
 * loaded and a no-connection dialog shows. The dialog's positive button checks again: it shows a
 * new dialog while still offline and loads the page once online. The negative button finishes the
 * activity. The online field holds the network that existed before any test changed it, so it can
 * be put back.
 */
package com.ixnonor.crafts.fragment.grouping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import couples.relationship.coach.advice.R;
import testing.AppRun;

/** An app's page from the groups tab (started as GroupingAdapter starts it) when the device is offline. */
@RunWith(RobolectricTestRunner.class)
public class OtherAppsActivityTest {
    private final ConnectivityManager connectivity = (ConnectivityManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Read as a field initializer, before openOffline sets the active network to null. The retry
     * test hands this value back to go online.
     */
    private final NetworkInfo online = connectivity.getActiveNetworkInfo();

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs the work the button posted, such as a new dialog or the page load, before
        // the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String loaded(OtherAppsActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.newHome_webView)).getLastLoadedUrl();
    }

    private OtherAppsActivity openOffline() {
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent intent = AppRun.intent(OtherAppsActivity.class).putExtra("appName", "example.daily.yoga");
        OtherAppsActivity page = AppRun.start(OtherAppsActivity.class, intent).get();
        // A null last-loaded URL shows the WebView was never asked to load anything while offline.
        assertNull(loaded(page));
        return page;
    }

    @Test
    public void offlineDialogRetriesUntilOnline() {
        OtherAppsActivity page = openOffline();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());
        assertEquals(page.getString(R.string.no_connection), shadowOf(first).getTitle().toString());

        // Still offline, so the retry ends in another dialog rather than a page load.
        press(first, DialogInterface.BUTTON_POSITIVE);  // still offline: asked again
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // Each retry builds a new dialog, so the latest one must be a different instance.
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        assertNull(loaded(page));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        press(second, DialogInterface.BUTTON_POSITIVE);
        // Once the network is back, one more retry loads the page for the app named in the extra.
        assertTrue(loaded(page).endsWith("&appname=example.daily.yoga"));
    }

    @Test
    public void offlineDialogCancelClosesThePage() {
        OtherAppsActivity page = openOffline();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the dialog finishes the page instead of leaving an empty screen.
        assertTrue(page.isFinishing());
    }
}
