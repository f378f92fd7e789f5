/*
 * Walks the paywall through its entry points and billing results, with the test BillingClient
 * supplying products and purchase outcomes. setUp clears billing state and the static AppConfig
 * premium fields, which outlive a test, then registers the lifetime product; launchMain waits
 * until the price query has filled premiumPrice. follow() turns an intent that an activity started
 * into a running activity, and shownDialog() and showing() find the showing dialog that holds a
 * given view, which is how the purchased and ads popups are told apart. A purchase result is
 * queued with completeNextFlowForTest before the click that starts the flow.
 */
package com.ixnonor.crafts.onboarding_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ixnonor.crafts.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import config.AppConfig;
import couples.relationship.coach.advice.R;
import testing.AppRun;

/** The paywall as MainActivity, its nav tab, Settings and the 7-day purchase open it; the after-purchase popups. */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingMainActivityTest {
    private static final String LIFETIME = "rstream_premium__iap_ios3";

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
        BillingClient.resetForTest();
        AppConfig.isPremium = false;
        AppConfig.premiumPrice = "";
        // Prices are in micros: $9.99 is 9.99 × 1,000,000 = 9,990,000.
        BillingClient.addProductForTest(LIFETIME, BillingClient.ProductType.INAPP, "$9.99", 9_990_000L);
    }

    private static MainActivity launchMain(Intent intent) throws InterruptedException {
        MainActivity main = AppRun.start(MainActivity.class, intent).get();
        // setUp emptied premiumPrice, so a non-empty value means the price query finished; the
        // wait lasts at most 5 seconds.
        AppRun.waitFor(() -> !AppConfig.premiumPrice.isEmpty(), 5000);
        return main;
    }

    /** The activity `from` started last (of the given class), started as Android would. */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) throws InterruptedException {
        // The condition never holds, so this runs the app for the full 200 ms before its started
        // activities are read.
        AppRun.waitFor(() -> false, 200);
        Intent next;
        // Each poll removes the intent it returns, so the loop passes over activities of other
        // classes and stops at the first of cls, or at null when there is none.
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && !cls.getName().equals(next.getComponent().getClassName()));
        assertNotNull(cls.getSimpleName() + " not started", next);
        // The found intent is started as its own activity, as Android would do after
        // startActivity.
        return AppRun.start(cls, next).get();
    }

    /** The showing dialog that holds viewId (the server's promo popup may show too). */
    private static Dialog shownDialog(int viewId) throws InterruptedException {
        AppRun.waitFor(() -> showing(viewId) != null, 3000);
        Dialog dialog = showing(viewId);
        assertNotNull("no dialog holding the view is showing", dialog);
        return dialog;
    }

    private static Dialog showing(int viewId) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // When several showing dialogs hold the view, the last one in shown order is returned.
            if (d.isShowing() && d.findViewById(viewId) != null) found = d;
        }
        return found;
    }

    private static void click(View view) throws InterruptedException {
        view.performClick();
        // The pause lets work queued by the click, such as the billing callback, run before the
        // next assertion.
        AppRun.waitFor(() -> false, 300);
    }

    @Test
    public void premiumNotificationOpensThePaywallWithPriceAndItBuysLifetimePremium() throws Exception {
        Intent tap = AppRun.intent(MainActivity.class).putExtra("fromCardView", "fromCardNotifyPremium");
        OnBoardingMainActivity paywall = follow(launchMain(tap), OnBoardingMainActivity.class);

        TextView price = paywall.findViewById(R.id.premiumPrice);
        assertEquals(View.VISIBLE, price.getVisibility());
        assertTrue(price.getText().toString().contains("$9.99"));

        // The flow is set to end PURCHASED before the buy click starts it.
        BillingClient.completeNextFlowForTest(Purchase.PurchaseState.PURCHASED);
        click(paywall.findViewById(R.id.premiumBuyButton));
        // A purchase sets both prefs and the static flag; the purchased popup, found by its
        // popupButton, follows.
        assertTrue(AppRun.prefs().getBoolean("premiumapp", false));
        assertTrue(AppRun.prefs().getBoolean("purchased", false));
        assertTrue(AppConfig.isPremium);
        shownDialog(R.id.popupButton);
    }

    @Test
    public void cancelledPurchaseLeavesTheUserFreeOnThePaywall() throws Exception {
        Intent tap = AppRun.intent(MainActivity.class).putExtra("fromCardView", "fromCardNotifyPremium");
        OnBoardingMainActivity paywall = follow(launchMain(tap), OnBoardingMainActivity.class);

        click(paywall.findViewById(R.id.premiumBuyButton)); // the Play sheet is closed unpaid
        // Nothing is stored from the unpaid flow and the paywall is not finished.
        assertFalse(AppRun.prefs().getBoolean("premiumapp", false));
        assertFalse(AppConfig.isPremium);
        assertFalse(paywall.isFinishing());
    }

    @Test
    public void fullAppPurchaseLeadsThroughThePurchasedAndAdsPopupsToARestart() throws Exception {
        MainActivity main = launchMain(AppRun.intent(MainActivity.class));
        // The 7-day product is added after MainActivity started, and its purchase is queued to
        // succeed before the deep link starts it.
        BillingClient.addProductForTest("unlockappfull_7_iap_ios4", BillingClient.ProductType.INAPP, "$1.99", 1_990_000L);
        BillingClient.completeNextFlowForTest(Purchase.PurchaseState.PURCHASED);
        main.handleDeepLink("deeplinks.example/fullAppConsumable", "", main);
        // The deep link first shows an alert dialog; its positive button leads on to the paywall
        // that main starts.
        assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));

        OnBoardingMainActivity page = follow(main, OnBoardingMainActivity.class);
        Dialog purchased = shownDialog(R.id.popupButton);
        // Closing the purchased popup with its popupButton brings up the ads popup, which holds
        // buttonAction.
        click(purchased.findViewById(R.id.popupButton));
        Dialog ads = shownDialog(R.id.buttonAction);
        click(ads.findViewById(R.id.buttonAction));

        assertFalse(ads.isShowing());
        assertFalse(purchased.isShowing());
        // Closing the ads popup records adsFinishPopupShown, finishes the paywall and starts
        // MainActivity again.
        assertTrue(AppRun.prefs().getBoolean("adsFinishPopupShown", false));
        assertTrue(page.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // the ads popup is shown once: next time the purchased popup leads straight on
        OnBoardingMainActivity again = AppRun.start(OnBoardingMainActivity.class, AppRun.intent(OnBoardingMainActivity.class)).get();
        // adsFinishPopupShown is already true, so the purchased popup's button finishes this page
        // directly.
        click(shownDialog(R.id.popupButton).findViewById(R.id.popupButton));
        assertTrue(again.isFinishing());
        assertNull("no second ads popup", showing(R.id.buttonAction));
    }

    @Test
    public void settingsPreferenceChoiceIsSavedAsPrefsPlan() throws Exception {
        Intent fromSettings = AppRun.intent(OnBoardingMainActivity.class).putExtra("changePrefs", "changePrefs");
        OnBoardingMainActivity page = AppRun.start(OnBoardingMainActivity.class, fromSettings).get();

        // The first and third checkboxes are ticked; their values are saved in checkbox order,
        // joined by a comma.
        LinearLayout options = page.findViewById(R.id.prefsOptions);
        ((CheckBox) options.getChildAt(0)).setChecked(true);
        ((CheckBox) options.getChildAt(2)).setChecked(true);
        click(page.findViewById(R.id.prefsSaveButton));

        assertEquals("communication,intimacy", AppRun.prefs().getString("prefsPlan", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void premiumTabIsAnActivityDestinationOpeningThePaywall() throws Exception {
        MainActivity main = launchMain(AppRun.intent(MainActivity.class));
        // The premium tab's destination is an activity, so navigating to it starts
        // OnBoardingMainActivity from main.
        main.navController.navigate(R.id.onBoardingMainActivity);
        OnBoardingMainActivity paywall = follow(main, OnBoardingMainActivity.class);
        assertEquals(View.VISIBLE, paywall.findViewById(R.id.premiumOfferLayout).getVisibility());
    }
}
