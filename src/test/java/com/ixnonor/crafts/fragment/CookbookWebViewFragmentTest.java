/*
 * Drives CookbookWebViewFragment inside SecondMainActivity, reached through intents that
 * AppScreens.linkIntoMain builds from deep links. It inspects the WebView through Robolectric
 * shadows: the last loaded URL, the WebViewClient the fragment installed, back presses, and
 * evaluated JavaScript. The helpers find the fragment's WebView, read its last URL, press back
 * through the OnBackPressedDispatcher, and reach the ConnectivityManager whose active network the
 * offline test swaps out. Many steps idle the main looper so that work posted by clicks and back
 * presses runs before the asserts.
 */
package com.ixnonor.crafts.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import couples.relationship.coach.advice.R;
import testing.AppRun;
import testing.AppScreens;

/** The web-view screen (and the player page it shows), reached by MainActivity's deep/push links. */
@RunWith(RobolectricTestRunner.class)
public class CookbookWebViewFragmentTest {
    /**
     * The page already carries a query (backstack=true), so the parameters appended to it must
     * start with & rather than ?.
     */
    private static final String PAGE = "https://apps.example/wellness/guide.html?backstack=true";
    /**
     * The openurl link wraps the full page URL after /openurl/. The trailing &catdisplayname=Guide
     * stays part of the page URL and also supplies the screen title "Guide".
     */
    private static final String PAGE_LINK = "https://deeplinks.example/openurl/" + PAGE + "&catdisplayname=Guide";

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
    }

    private static WebView webView(SecondMainActivity second) {
        CookbookWebViewFragment page = AppScreens.screen(second);
        return page.getView().findViewById(R.id.webView_main);
    }

    private static String loaded(SecondMainActivity second) {
        return shadowOf(webView(second)).getLastLoadedUrl();
    }

    private static void back(SecondMainActivity second) {
        second.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ConnectivityManager network() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void openUrlLinkShowsThePageWithTheAppsParametersAndTitle() throws Exception {
        SecondMainActivity second = AppScreens.open(AppScreens.linkIntoMain(PAGE_LINK));
        String url = loaded(second);
        // Traced shape of the loaded URL: PAGE, then &catdisplayname=Guide from the link, then the
        // package, lang=en and version parameters. The version value is not pinned down; the test
        // only requires that &nameinapp=Guide ends the URL.
        assertTrue(url, url.startsWith(PAGE + "&catdisplayname=Guide&package=couples.relationship.coach.advice&lang=en&version="));
        assertTrue(url, url.endsWith("&nameinapp=Guide"));
        assertEquals("Guide", second.getTitle().toString());
    }

    @Test
    public void aPageWithoutQueryGetsTheDefaultParameters() throws Exception {
        SecondMainActivity second = AppScreens.open(AppScreens.linkIntoMain(
                "https://deeplinks.example/openurl/https://apps.example/wellness/plain.html"));
        // plain.html has no query, so the first added parameter must open with ? instead of &.
        assertTrue(loaded(second), loaded(second).startsWith(
                "https://apps.example/wellness/plain.html?package=couples.relationship.coach.advice&lang=en"));
    }

    @Test
    public void theClientSpinsWhileLoadingAndRoutesLinks() throws Exception {
        SecondMainActivity second = AppScreens.open(AppScreens.linkIntoMain(PAGE_LINK));
        WebView web = webView(second);
        WebViewClient client = shadowOf(web).getWebViewClient();
        View wheel = AppScreens.<CookbookWebViewFragment>screen(second).getView().findViewById(R.id.progress_wheel);
        // The client's callbacks are called directly so the test controls when a load starts and
        // ends. The progress wheel must be visible after onPageStarted and gone after
        // onPageFinished.
        client.onPageStarted(web, PAGE, null);
        assertEquals(View.VISIBLE, wheel.getVisibility());
        client.onPageFinished(web, PAGE);
        assertEquals(View.GONE, wheel.getVisibility());

        // shouldOverrideUrlLoading has three outcomes. It returns false for an ordinary https
        // link, which stays in the WebView, and true both for mailto, which goes to another app,
        // and for a deep-link host, which goes to the app's own routing.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://apps.example/wellness/other.html"));  // stays in the page
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:coach@example.com"));                   // another app
        Intent mail;
        // Earlier starts may already be queued on this activity, so the loop drains started
        // intents until it finds the one with the mailto data. If none matches, mail ends up null
        // and the next assert throws.
        do {
            mail = shadowOf(second).getNextStartedActivity();
        } while (mail != null && !"mailto:coach@example.com".equals(mail.getDataString()));
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://deeplinks.example/article/a1/x"));     // the app's routing
        // Waits up to 1000 ms for an intent to MainActivity, which must carry the tapped link
        // unchanged in its "link" extra.
        Intent routed = AppScreens.started(second, MainActivity.class, 1000);
        assertEquals("https://deeplinks.example/article/a1/x", routed.getStringExtra("link"));
    }

    @Test
    public void backGoesThroughPageHistoryThenTheScreenStackThenLeaves() throws Exception {
        SecondMainActivity second = AppScreens.open(AppScreens.linkIntoMain(PAGE_LINK));
        CookbookWebViewFragment first = AppScreens.screen(second);
        // Faking page history makes the first back press call WebView.goBack, instead of popping
        // the screen or finishing the activity.
        shadowOf(webView(second)).setCanGoBack(true);  // the user followed a link inside the page
        back(second);
        assertEquals(1, shadowOf(webView(second)).getGoBackInvocations());
        assertFalse(second.isFinishing());

        // an app link inside the page opens a page on the screen stack
        assertTrue(shadowOf(webView(second)).getWebViewClient().shouldOverrideUrlLoading(webView(second),
                "https://deeplinks.example/openurl/https://apps.example/wellness/next.html"));
        // The app link pushes a new CookbookWebViewFragment onto the activity's screen stack. The
        // looper is idled first so the transaction has run before the instance is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, AppScreens.screen(second));
        assertTrue(loaded(second).startsWith("https://apps.example/wellness/next.html?"));
        back(second);
        // The second back press pops that fragment, and the first one returns with its original
        // url argument, including catdisplayname. The third back press has nothing left to pop, so
        // the activity finishes.
        assertEquals(PAGE + "&catdisplayname=Guide", AppScreens.<CookbookWebViewFragment>screen(second).getArguments().getString("url"));
        assertFalse(second.isFinishing());
        back(second);
        assertTrue(second.isFinishing());
    }

    @Test
    public void offlineShowsRetryAndCancel() throws Exception {
        Intent page = AppScreens.linkIntoMain(PAGE_LINK);
        NetworkInfo online = network().getActiveNetworkInfo();
        // A null active network is how offline is simulated here. The real info was saved in
        // online so it can be put back.
        shadowOf(network()).setActiveNetworkInfo(null);
        SecondMainActivity second = AppScreens.open(page);
        // While offline no URL is loaded at all, and the no_internet dialog is shown instead.
        assertEquals(null, loaded(second));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(second.getString(R.string.no_internet), shadowOf(dialog).getMessage().toString());
        // The positive button means retry. With the network still null, a new dialog replaces the
        // old one, which assertNotSame confirms.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();          // still offline: asked again
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        shadowOf(network()).setActiveNetworkInfo(online);
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();           // online: the page loads
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loaded(second).startsWith(PAGE));

        // The negative button means cancel: a second screen opened while offline finishes itself
        // when it is pressed.
        shadowOf(network()).setActiveNetworkInfo(null);
        SecondMainActivity other = AppScreens.open(page);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
        shadowOf(network()).setActiveNetworkInfo(online);
    }

    @Test
    public void videoLinkPlaysTheVideoInThePlayerPageAndCountsTheDailyStreak() throws Exception {
        SecondMainActivity second = AppScreens.open(AppScreens.linkIntoMain("https://deeplinks.example/video/abc123"));
        // A /video/<code> link loads the bundled player asset, with the code as the first query
        // parameter. With nothing seeded, this first play raises the streak from 0 to 1.
        assertTrue(loaded(second), loaded(second).startsWith(
                "file:///android_asset/player/playUnified.html?code=abc123&package=couples.relationship.coach.advice"));
        assertEquals(1, AppRun.prefs().getInt("VideoStreakCount", 0));
        assertTrue(AppRun.prefs().getBoolean("streakIncreased", false));
    }

    @Test
    public void leavingTheScreenStopsThePagesMedia() throws Exception {
        // Uses the ActivityController rather than AppScreens.open, so the test can drive the pause
        // itself.
        ActivityController<SecondMainActivity> screen = AppRun.start(SecondMainActivity.class,
                AppScreens.linkIntoMain("https://deeplinks.example/video/abc123"));
        WebView web = webView(screen.get());
        screen.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        // Pausing the activity must both pause the WebView and evaluate javascript:stop() in the
        // player page.
        assertEquals("javascript:stop()", shadowOf(web).getLastEvaluatedJavascript());
    }
}
