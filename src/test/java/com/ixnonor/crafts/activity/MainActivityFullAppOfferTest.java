/*
 * Covers the full-app offer dialog that MainActivity shows on a third launch, and the seven-day
 * premium that buying it grants. Each test resets billing and AppConfig, then registers the
 * lifetime product so that every launch can load a price; launch waits for that price. thirdLaunch
 * makes two launches, clears the dialogs and the in-memory price, and launches once more, so any
 * offer found belongs to the third launch and shows a price stored earlier. The buy buttons are
 * tapped on the dialog itself, and the expiry test back-dates the stored purchase date on either
 * side of seven days.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import config.AppConfig;
import couples.relationship.coach.advice.R;
import testing.AppRun;

/** The 7-day full-app offer (flash_dialog_premium) every 3rd launch, its buy buttons and the 7-day premium window. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityFullAppOfferTest {
    /**
     * Product the offer's buy buttons purchase; only some tests register it.
     */
    private static final String FULL_APP = "unlockappfull_7_iap_ios4";

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
        BillingClient.resetForTest();
        AppConfig.isPremium = false;
        AppConfig.premiumPrice = "";
        MainActivity.splashShown = true; // keep the server's promo popup out of these dialogs
        // Registered so that launches can load a price; the full-app product is added only where a
        // purchase should succeed.
        BillingClient.addProductForTest("rstream_premium__iap_ios3", BillingClient.ProductType.INAPP, "$9.99", 9_990_000L);
    }

    private static MainActivity launch() throws InterruptedException {
        MainActivity activity = AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class)).get();
        // The wait's result is ignored, so a launch whose price never loads still returns.
        AppRun.waitFor(() -> !AppConfig.premiumPrice.isEmpty(), 5000);
        return activity;
    }

    /** Three launches: the third, in a new process, shows the offer at the price an earlier one stored. */
    private static MainActivity thirdLaunch() throws InterruptedException {
        launch();
        launch();
        // With dialogs and the in-memory price cleared, a showing offer must come from the third
        // launch and use the price stored by the earlier ones.
        ShadowDialog.reset();
        AppConfig.premiumPrice = "";
        return launch();
    }

    private static Dialog offer() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Any other latest dialog, or one no longer showing, counts as no offer.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.premiumcardview) != null ? dialog : null;
    }

    private static void tap(Dialog offer, int buttonId) throws InterruptedException {
        offer.findViewById(buttonId).performClick();
        AppRun.waitFor(() -> false, 500);
    }

    private static void purchasedDaysAgo(long days, long extraMinutes) {
        // Moves the date back by whole days plus minutes; for example, (6, 1380) is 6 days 23 h,
        // just inside seven days, and (7, 1) is just past.
        long when = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days) - TimeUnit.MINUTES.toMillis(extraMinutes);
        // Stored in the yyyy-MM-dd HH:mm:ss pattern with the default locale.
        AppRun.prefs().edit().putString("fullAppConsumablePurchaseDate",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(when))).apply();
    }

    @Test
    public void thirdLaunchOffersSevenDaysAndItsBuyUnlocksTheApp() throws Exception {
        MainActivity activity = thirdLaunch();
        Dialog offer = offer();
        assertNotNull("the 3rd launch shows the full-app offer", offer);

        // The product is registered only after the offer has shown, and the flow is set to
        // PURCHASED, so the tap completes a buy.
        BillingClient.addProductForTest(FULL_APP, BillingClient.ProductType.INAPP, "$1.99", 1_990_000L);
        BillingClient.completeNextFlowForTest(Purchase.PurchaseState.PURCHASED);
        tap(offer, R.id.premiumcardview);

        assertFalse(offer.isShowing());
        assertFalse(AppRun.prefs().getString("fullAppConsumablePurchaseDate", "").isEmpty());
        assertTrue(AppRun.prefs().getBoolean("ConsumablePremiumFullApp", false));
        assertTrue(AppRun.prefs().getBoolean("premiumapp", false));
        assertTrue(AppConfig.isPremium);
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.welcome_premium), String.valueOf(shadowOf(welcome).getTitle()));
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> false, 200);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Confirming this welcome opens OnBoardingMainActivity, unlike the restored lifetime
        // purchase.
        assertEquals(OnBoardingMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void fullAppPremiumLastsSevenDays() throws Exception {
        MainActivity activity = launch();
        BillingClient.addProductForTest(FULL_APP, BillingClient.ProductType.INAPP, "$1.99", 1_990_000L);
        BillingClient.completeNextFlowForTest(Purchase.PurchaseState.PURCHASED);
        activity.handleDeepLink("deeplinks.example/fullAppConsumable", "", activity);
        assertTrue(AppRun.waitFor(() -> AppRun.prefs().getBoolean("ConsumablePremiumFullApp", false), 3000));

        purchasedDaysAgo(6, 23 * 60);
        launch();
        // At 6 days 23 h both flags survive the launch; at 7 days 1 min the next launch clears
        // both.
        assertTrue("6 days 23 h after the purchase", AppRun.prefs().getBoolean("premiumapp", false));
        assertTrue(AppRun.prefs().getBoolean("ConsumablePremiumFullApp", false));

        purchasedDaysAgo(7, 1);
        launch();
        assertFalse("7 days after the purchase", AppRun.prefs().getBoolean("premiumapp", false));
        assertFalse(AppRun.prefs().getBoolean("ConsumablePremiumFullApp", false));
    }

    @Test
    public void otherBuyButtonWithAPendingPurchaseOnlySaysPending() throws Exception {
        thirdLaunch();
        BillingClient.addProductForTest(FULL_APP, BillingClient.ProductType.INAPP, "$1.99", 1_990_000L);
        BillingClient.completeNextFlowForTest(Purchase.PurchaseState.PENDING);
        // The offer's other button meets a PENDING flow and must show only the pending dialog,
        // with no date stored and no premium.
        tap(offer(), R.id.maincardview);

        AlertDialog pending = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(pending);
        assertEquals("Sorry, Your purchase is still pending", String.valueOf(shadowOf(pending).getTitle()));
        assertEquals("", AppRun.prefs().getString("fullAppConsumablePurchaseDate", ""));
        assertFalse(AppRun.prefs().getBoolean("premiumapp", false));
        assertFalse(AppConfig.isPremium);
    }

    @Test
    public void buyingWhatIsNotOnSaleTellsTheUserAndChangesNothing() throws Exception {
        thirdLaunch();
        // FULL_APP was never registered here, so the tap finds nothing on sale: a toast appears,
        // and no dialog or preference changes.
        tap(offer(), R.id.premiumcardview);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.purchase_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(AppRun.prefs().getBoolean("premiumapp", false));
        assertEquals("", AppRun.prefs().getString("fullAppConsumablePurchaseDate", ""));
    }

    @Test
    public void payingUsersGetNoOffer() throws Exception {
        // An owned lifetime purchase means even the third launch shows no offer.
        BillingClient.addPurchaseForTest("rstream_premium__iap_ios3", Purchase.PurchaseState.PURCHASED);
        thirdLaunch();
        assertNull(offer());
    }
}
