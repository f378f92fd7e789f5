/*
 * Exercises the Settings tab of MainActivity under Robolectric. openSettings starts the activity,
 * finds the visible bottom bar and selects the settings destination; each test then taps cards and
 * reads which Intent or dialog each one produced. Purchases come from BillingClient's test hooks,
 * and sign-in runs NewLoginActivity in its own controller, with its result fed back to
 * MainActivity. The signed-in user, the test purchases, AppConfig.isPremium and the default night
 * mode outlive a single test, so tearDown resets all four after each one.
 */
package com.ixnonor.crafts.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.newAI.NewLoginActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import couples.relationship.coach.advice.R;
import testing.AppRun;

/** The Settings tab of MainActivity and the cards on it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
    }

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
        BillingClient.resetForTest();
        config.AppConfig.isPremium = false;
        // The theme tests change the global night mode; restoring follow-system keeps the next
        // test on Auto.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** Starts the app's main screen and opens its Settings tab (the bottom bar shown on phones). */
    private void openSettings() throws InterruptedException {
        main = AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class)).get();
        // A fixed 300 ms, since the condition never holds, lets the start settle before the bar is
        // searched.
        AppRun.waitFor(() -> false, 300);
        // Only a navigation bar that is visible along its whole path from the decor view counts.
        BottomNavigationView bar = visibleBar(main.getWindow().getDecorView());
        assertNotNull("a bottom bar", bar);
        bar.setSelectedItemId(R.id.settingsFragment2);
        // R.id.version exists only once the settings screen is inflated, so it marks the tab as
        // shown.
        assertTrue("settings shown", AppRun.waitFor(() -> main.findViewById(R.id.version) != null, 5000));
    }

    private static BottomNavigationView visibleBar(View v) {
        // An invisible view hides its whole subtree, so the search stops there; otherwise it goes
        // depth-first and returns the first bar it finds.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof BottomNavigationView) return (BottomNavigationView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                BottomNavigationView found = visibleBar(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Taps a card and returns the screen it asked for. */
    private Intent tap(int cardId) {
        // Earlier launches are dropped first, so the returned Intent belongs to this click, or is
        // null when the card only shows a dialog.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(cardId).performClick();
        // Runs the work the click posted to the main looper before the result is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void clickPositive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void cardsOpenTheirScreens() throws Exception {
        openSettings();
        assertEquals("Version 1.0", text(R.id.version));

        Intent privacy = tap(R.id.privacyPolicy);
        assertEquals(PrivacyAndTerms.class.getName(), target(privacy));
        assertEquals("privacy", privacy.getStringExtra("privacy"));
        assertEquals("termsofuse", tap(R.id.TermsOfUse).getStringExtra("termsofuse"));
        assertEquals(FavoriteActivity.class.getName(), target(tap(R.id.favs)));
        assertEquals(SignupActivity.class.getName(), target(tap(R.id.newCategory)));
        Intent prefsScreen = tap(R.id.changePrefs);
        assertEquals(OnBoardingMainActivity.class.getName(), target(prefsScreen));
        assertEquals("changePrefs", prefsScreen.getStringExtra("changePrefs"));
        Intent paywall = tap(R.id.RemoveAds);
        assertEquals(OnBoardingMainActivity.class.getName(), target(paywall));
        assertEquals("fromCardView", paywall.getStringExtra("fromCardView"));
    }

    @Test
    public void shareRateAndMoreAppsLeaveForTheStore() throws Exception {
        openSettings();
        // Share wraps a send Intent in a chooser; the store link in its text carries the app's
        // package id.
        Intent share = tap(R.id.tellFriendRelative);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=couples.relationship.coach.advice",
                sent.getStringExtra(Intent.EXTRA_TEXT));
        // Rating opens a market: URI directly, while more apps opens a web developer page.
        assertEquals("market://details?id=couples.relationship.coach.advice", tap(R.id.RateApp).getDataString());
        assertTrue(tap(R.id.moreappsRelative).getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
    }

    @Test
    public void freeUserThemeTapOffersPremium() throws Exception {
        openSettings();
        // Auto is the label while no theme is stored.
        assertEquals("Auto", text(R.id.darkThemearrow));
        // A free user's tap starts nothing; it shows the premium dialog and stores no theme, so
        // themeOfApp still reads the default -1.
        assertEquals(null, tap(R.id.darkTheme));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.discovered_premium), shadowOf(dialog).getTitle().toString());
        assertEquals(-1, AppRun.prefs().getInt("themeOfApp", -1));

        clickPositive(dialog);
        Intent paywall = shadowOf(main).getNextStartedActivity();
        assertEquals(OnBoardingMainActivity.class.getName(), target(paywall));
        assertEquals("fromCardView", paywall.getStringExtra("fromCardView"));
    }

    @Test
    public void premiumUserCyclesTheThemeAndItIsKept() throws Exception {
        // a premium purchase owned in the store: the app finds it at start
        BillingClient.addPurchaseForTest("couples_premium", Purchase.PurchaseState.PURCHASED);
        main = AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class)).get();
        // The first start stores purchased once the store purchase is found; openSettings then
        // starts MainActivity again, now as premium.
        assertTrue("purchase found", AppRun.waitFor(() -> AppRun.prefs().getBoolean("purchased", false), 5000));
        openSettings();
        assertEquals(main.getString(R.string.premium_user), text(R.id.RemoveAdsText));
        // For a premium user the remove-ads card is disabled.
        assertFalse(main.findViewById(R.id.RemoveAds).isEnabled());

        // each switch of the night mode recreates the screen: the tab is opened again after it
        tap(R.id.darkTheme);
        // Auto becomes Dark: MODE_NIGHT_YES is both stored and applied.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppRun.prefs().getInt("themeOfApp", -1));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        openSettings();
        assertEquals("Dark", text(R.id.darkThemearrow));
        tap(R.id.darkTheme);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        openSettings();
        assertEquals("Light", text(R.id.darkThemearrow));
        tap(R.id.darkTheme);
        // Back to Auto. The default of 5 shows that -1 was written, not that the key was removed.
        assertEquals(-1, AppRun.prefs().getInt("themeOfApp", 5));
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void storedThemeIsAppliedWhenTheAppStarts() throws Exception {
        // Stored before the start, so MainActivity applies it as it opens.
        AppRun.prefs().edit().putInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_YES).commit();
        openSettings();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("Dark", text(R.id.darkThemearrow));
    }

    @Test
    public void notificationsToggleWhenAllowed() throws Exception {
        // With the permission granted, notifications start on, and each tap flips both the label
        // and the notification preference.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        openSettings();
        assertEquals(main.getString(R.string.notify_on), text(R.id.autoMayarrow));
        tap(R.id.autoMay);
        assertEquals(main.getString(R.string.notify_off), text(R.id.autoMayarrow));
        assertFalse(AppRun.prefs().getBoolean("notification", true));
        tap(R.id.autoMay);
        assertEquals(main.getString(R.string.notify_on), text(R.id.autoMayarrow));
        assertTrue(AppRun.prefs().getBoolean("notification", false));
    }

    @Test
    public void notificationsShowOffWithoutThePermission() throws Exception {
        openSettings();
        // Without the permission the label reads off. The default of true in the read proves that
        // false was actually stored.
        assertEquals(main.getString(R.string.off), text(R.id.autoMayarrow));
        assertFalse(AppRun.prefs().getBoolean("notification", true));
    }

    /** Runs the sign-in screen the card asked for, as the user would, and hands its result back. */
    private void runLogin(Intent request, String email) {
        // The card's request Intent is passed unchanged, so the login screen sees its dataAction.
        ActivityController<NewLoginActivity> login = Robolectric.buildActivity(NewLoginActivity.class, request).setup();
        // A null email is the sign-out case, where the screen finishes without any input.
        if (email != null) {
            ((EditText) login.get().findViewById(R.id.loginEmail)).setText(email);
            ((EditText) login.get().findViewById(R.id.loginPassword)).setText("secret1");
            login.get().findViewById(R.id.loginButton).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(login.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login.get()).getResultCode());
        // Delivers the login screen's result to MainActivity as if it had returned for this
        // request.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(login.get()).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void loginCardSignsInAndOut() throws Exception {
        openSettings();
        // the card is laid out for a few other packages only; its job is tested as it stands
        assertEquals(main.getString(R.string.login_signup), text(R.id.cardLoginText));
        Intent signIn = tap(R.id.cardLogin);
        assertEquals(NewLoginActivity.class.getName(), target(signIn));
        assertEquals("signIn", signIn.getStringExtra("dataAction"));
        runLogin(signIn, "ann@example.com");
        assertEquals("ann@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals(main.getString(R.string.log_out), text(R.id.cardLoginText));

        // While signed in, the card first asks for confirmation and starts nothing until the
        // positive button is pressed.
        assertEquals(null, tap(R.id.cardLogin));
        clickPositive(ShadowAlertDialog.getLatestAlertDialog());
        Intent signOut = shadowOf(main).getNextStartedActivity();
        assertEquals("signOut", signOut.getStringExtra("dataAction"));
        runLogin(signOut, null);
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(main.getString(R.string.login_signup), text(R.id.cardLoginText));
    }

    @Test
    public void loginResultWithoutStatusLeavesTheLabel() throws Exception {
        openSettings();
        Intent signIn = tap(R.id.cardLogin);
        // Neither an empty result Intent nor a null one changes the label, which stays
        // login_signup.
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.login_signup), text(R.id.cardLoginText));
    }
}
