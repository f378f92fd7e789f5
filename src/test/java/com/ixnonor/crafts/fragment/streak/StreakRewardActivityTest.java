/*
 * Drives the reward share card under Robolectric. online() sets what the connectivity service
 * reports, openMonthCard() seeds a 30-day streak and starts the activity with the grid's extras,
 * and web() reaches the shadow of its WebView. The shadow WebView only records loads and evaluated
 * JavaScript and runs no page, so the tests fire onPageFinished and call the JavaScript bridge's
 * share() by hand, then read the started chooser from the activity's shadow. The network state
 * must be set before the card is opened, because the offline test shows the choice to load or to
 * show the retry dialog is made at start.
 */
package com.ixnonor.crafts.fragment.streak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.reward.AppJsInterface;
import couples.relationship.coach.advice.R;
import testing.AppRun;

/** The share card page for an unlocked reward, opened with the extras the rewards grid sends. */
@RunWith(RobolectricTestRunner.class)
public class StreakRewardActivityTest {
    private static final String PAGE = "file:///android_asset/shareCard/shareCard.html";

    /** A default network with internet (online), or none. */
    private static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With on false only the active flag changes; no capabilities are set for the network.
        shadowOf(cm).setDefaultNetworkActive(on);
        if (on) {
            // Capabilities holding NET_CAPABILITY_INTERNET are attached to the active network, so
            // a check of that network's capabilities sees internet access.
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        }
    }

    /** Opens the share card for the 30-day reward, as a tap on that unlocked grid cell does. */
    private static StreakRewardActivity openMonthCard() {
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0)
                .edit().putInt("VideoStreakCount", 30).commit();
        // The extras mirror the grid tap: the page name openSharePage and the count 30 that picks
        // the reward; get() returns the started activity.
        return AppRun.start(StreakRewardActivity.class, AppRun.intent(StreakRewardActivity.class)
                .putExtra("writerPageName", "openSharePage").putExtra("writerPageCount", 30)).get();
    }

    private static ShadowWebView web(StreakRewardActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.rewardWebView));
    }

    /** The ACTION_SEND inside the chooser the page's share call starts. */
    private static Intent sharedIntent(StreakRewardActivity activity, String text, String imageName) {
        ((AppJsInterface) web(activity).getJavascriptInterface("appInterface")).share(text, imageName);
        // Idling the main looper runs whatever share() posted, so the chooser has been started
        // before the shadow is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each call of this helper reads
        // the chooser of its own share.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
        return send;
    }

    @Test
    public void cardPageShowsTheRewardAndSharesItsBadgeThroughTheFileProvider() throws Exception {
        online(true);
        StreakRewardActivity activity = openMonthCard();
        String url = web(activity).getLastLoadedUrl();
        // Starting with the page plus one ? and holding no ?? shows the query was added once with
        // a single separator; the URL itself is the failure message.
        assertTrue(url, url.startsWith(PAGE + "?") && !url.contains("??"));
        assertTrue(url, url.contains("package=" + activity.getPackageName()));
        android.webkit.WebSettings settings = ((WebView) activity.findViewById(R.id.rewardWebView)).getSettings();
        assertFalse("the file page reaches no other file or origin",
                settings.getAllowFileAccessFromFileURLs() || settings.getAllowUniversalAccessFromFileURLs());

        // Nothing is loaded by the shadow WebView, so the page-finished callback is called by hand
        // to make the client push the reward into the page.
        web(activity).getWebViewClient().onPageFinished(activity.findViewById(R.id.rewardWebView), url);
        String js = web(activity).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("showReward(") && js.endsWith(");"));
        // Cutting "showReward(" from the front and the two characters ");" from the end leaves the
        // JSON argument; for example showReward({"days":30}); leaves {"days":30}.
        JSONObject reward = new JSONObject(js.substring("showReward(".length(), js.length() - 2));
        assertEquals(30, reward.getInt("days"));
        assertEquals("Marvelous Month Milestone", reward.getString("title"));
        assertEquals("7.png", reward.getString("imageName"));
        assertTrue(reward.getBoolean("unlocked"));

        // Reading the asset ties both ends together: the page must define the function the client
        // evaluates and call the bridge method this test invokes.
        try (InputStream in = activity.getAssets().open("shareCard/shareCard.html")) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue("the page defines what the client calls", page.contains("function showReward("));
            assertTrue("the page calls the bridge's share", page.contains("appInterface.share("));
        }

        Intent send = sharedIntent(activity, "I kept my streak going for 30 days!", "7.png");
        assertEquals("image/png", send.getType());
        Uri badge = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under an authority built from the package name, and the
        // read-grant flag lets the receiving app open it.
        assertEquals(activity.getPackageName() + ".my.package.name.provider", badge.getAuthority());
        assertTrue(badge.getPath().endsWith("/7.png"));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A name that steps out of the folder gives a text-only share: type text/plain and no
        // EXTRA_STREAM.
        Intent textOnly = sharedIntent(activity, "text", "../secret.png");
        assertEquals("text/plain", textOnly.getType());
        assertNull(textOnly.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void offlineTheCardWaitsBehindARetryDialog() {
        online(false);
        StreakRewardActivity activity = openMonthCard();
        assertNull(web(activity).getLastLoadedUrl());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No internet connection", shadowOf(dialog).getTitle().toString());
        assertEquals("Please check your connection and try again.", shadowOf(dialog).getMessage().toString());

        // Coming back online before the positive button is pressed makes the retry load the page
        // once the looper runs.
        online(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web(activity).getLastLoadedUrl().startsWith(PAGE));

        online(false);
        // A second card opened offline is closed with the negative button; only that activity
        // finishes, the first one is untouched.
        StreakRewardActivity second = openMonthCard();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("cancel leaves the screen", second.isFinishing());
        assertFalse(activity.isFinishing());
    }
}
