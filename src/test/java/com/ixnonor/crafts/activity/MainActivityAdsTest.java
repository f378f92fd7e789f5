/*
 * Covers the interstitial shown before a category list opens. FilledAd stands in for a loaded
 * AdMob interstitial and runs its callback synchronously. setUp resets MainActivity's static ad
 * state so each test starts with no ad loaded, none shown and the user not premium. Each test
 * launches MainActivity, drains what the launch started, opens the category link through
 * handleDeepLink, and checks that the list screen starts whether the ad is absent, shown,
 * unshowable or skipped for a paying user.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import config.AppConfig;
import testing.AppRun;

/** The interstitial before a category list (showAdThenOpenItem) and InterstitialContentCallback opening the list. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAdsTest {
    /**
     * "romance" is the code the list screen must receive.
     */
    private static final String CATEGORY_LINK = "deeplinks.example/category/romance/list";

    /** An interstitial as AdMob hands it over once filled; showing it reports as a closed (or unshowable) ad. */
    static final class FilledAd extends InterstitialAd {
        final boolean showable;
        FullScreenContentCallback callback;
        int shown;

        FilledAd(boolean showable) {
            this.showable = showable;
        }

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            shown++;
            if (showable) {
                callback.onAdShowedFullScreenContent();
                callback.onAdDismissedFullScreenContent();
            } else {
                callback.onAdFailedToShowFullScreenContent(new AdError(0, "not ready"));
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        // These statics outlive a single test, so each one is reset before every test.
        AppRun.prepare();
        BillingClient.resetForTest();
        AppConfig.isPremium = false;
        MainActivity.splashShown = true;
        MainActivity.setFirstTimeAdsShown(false);
        MainActivity.setInterstitialLoaded(false);
        AppRun.prefs().edit().putBoolean("showAds", true).apply(); // ads switched on (server flag)
    }

    private static MainActivity launch() throws InterruptedException {
        MainActivity activity = AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class)).get();
        // The condition is never true, so this just waits 300 ms for posted work to run.
        AppRun.waitFor(() -> false, 300);
        // Drains every intent the launch itself started, so openCategory sees only the list
        // intent.
        while (shadowOf(activity).getNextStartedActivity() != null) { /* what the launch itself opened */ }
        return activity;
    }

    /** Opens the category link as the home banners do; returns the list screen's intent. */
    private static Intent openCategory(MainActivity activity) throws InterruptedException {
        activity.handleDeepLink(CATEGORY_LINK, "", activity);
        AppRun.waitFor(() -> false, 200);
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no list opened", list);
        assertEquals(SecondMainActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("videofragment", false));
        assertEquals("romance", list.getStringExtra("code"));
        return list;
    }

    @Test
    public void noFillFromAdMobOpensTheListWithoutAnAd() throws Exception {
        MainActivity activity = launch(); // MobileAds initialised, the interstitial load answered no-fill
        Intent list = openCategory(activity);
        // In the no-ad path the list gets "sliding" as "true" and "tag" as false.
        assertEquals("true", list.getStringExtra("sliding"));
        assertFalse(list.getBooleanExtra("tag", true));
    }

    @Test
    public void filledAdIsShownOncePerRunThenTheListOpens() throws Exception {
        MainActivity activity = launch();
        FilledAd ad = new FilledAd(true);
        MainActivity.setInterstitialAd(activity, ad);

        openCategory(activity);
        assertEquals(1, ad.shown);
        // The callback that opens the list is the one set on the ad before showing it.
        assertTrue(ad.callback instanceof InterstitialContentCallback);

        // Setting an ad again does not lead to a second show: the test expects one interstitial
        // per run.
        MainActivity.setInterstitialAd(activity, ad); // even with another ad ready
        openCategory(activity);
        assertEquals("one interstitial per run", 1, ad.shown);
    }

    @Test
    public void adThatCannotShowStillOpensTheList() throws Exception {
        MainActivity activity = launch();
        FilledAd ad = new FilledAd(false);
        MainActivity.setInterstitialAd(activity, ad);

        openCategory(activity);
        // A failed show still opens the list, which openCategory asserts.
        assertEquals(1, ad.shown);
    }

    @Test
    public void payingUsersSeeNoAd() throws Exception {
        // The purchase is registered before launch. The test then waits until the "purchased"
        // preference is set, so the premium state exists before the category is opened.
        BillingClient.addPurchaseForTest("rstream_premium__iap_ios3", Purchase.PurchaseState.PURCHASED);
        MainActivity activity = launch();
        assertTrue(AppRun.waitFor(() -> AppRun.prefs().getBoolean("purchased", false), 3000));
        FilledAd ad = new FilledAd(true);
        MainActivity.setInterstitialAd(activity, ad);

        openCategory(activity);
        assertEquals(0, ad.shown);
    }
}
