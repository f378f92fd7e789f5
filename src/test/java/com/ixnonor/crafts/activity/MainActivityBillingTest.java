/*
 * Drives MainActivity's Play Billing code against a BillingClient whose products, owned purchases
 * and next purchase-flow outcome each test sets through its ForTest hooks. setUp clears that
 * billing state and the static AppConfig premium fields before every test, because they outlive a
 * single activity. Start-up tests register products and purchases before launch, then poll
 * AppConfig until the price has loaded. Purchase tests launch first, buy through the full-app
 * link, and read ownership back with a fresh queryPurchasesAsync. Each outcome is checked in
 * AppConfig, in the app's preferences, and in the dialog the purchase shows and the activity its
 * OK button starts.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import config.AppConfig;
import couples.relationship.coach.advice.R;
import testing.AppRun;

/** Play Billing at MainActivity's start (restore, price) and what handlePurchase does with each kind of product. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityBillingTest {
    /**
     * Product id that start-up prices and, when owned, restores as premium.
     */
    private static final String LIFETIME = "rstream_premium__iap_ios3";

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
        // Billing state and the AppConfig statics are process-wide, so without this reset one
        // test's purchase or price would carry into the next.
        BillingClient.resetForTest();
        AppConfig.isPremium = false;
        AppConfig.premiumPrice = "";
        MainActivity.splashShown = true; // keep the server's promo popup out of these dialogs
    }

    private static MainActivity launch() {
        return AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class)).get();
    }

    /**
     * The wait returns without failing, so a missing or differently titled dialog is reported by
     * the asserts below it, after up to five seconds.
     */
    private static AlertDialog dialogTitled(int title) throws InterruptedException {
        String wanted = RuntimeEnvironment.getApplication().getString(title);
        // The shadow title is a CharSequence, so contentEquals compares its text while polling.
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && wanted.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        assertEquals(wanted, String.valueOf(shadowOf(dialog).getTitle()));
        return dialog;
    }

    /** Buys productId through the app's full-app link (handleDeepLink → InAppPurchaser → onPurchasesUpdated). */
    private static Purchase buy(MainActivity activity, String productId, int state) throws InterruptedException {
        // The full-app link buys the product id stored under this key, so setting it first lets
        // one route buy any kind of product.
        AppRun.prefs().edit().putString("fullAppConsumable_premiumId", productId).apply();
        BillingClient.addProductForTest(productId, BillingClient.ProductType.INAPP, "$1.99", 1_990_000L);
        // Sets the state, PURCHASED or PENDING, that the next purchase flow will report.
        BillingClient.completeNextFlowForTest(state);
        activity.handleDeepLink("deeplinks.example/fullAppConsumable", "", activity);
        // A condition that never holds makes this a fixed pause, so the purchase callback and its
        // handling run before ownership is read.
        AppRun.waitFor(() -> false, 300);
        return owned(productId);
    }

    /** What Play reports owned for productId (queryPurchasesAsync), or null. */
    private static Purchase owned(String productId) throws InterruptedException {
        // One-element arrays let the callback store results, because locals captured by a lambda
        // must be effectively final.
        Purchase[] found = {null};
        boolean[] answered = {false};
        // A separate client built on the application answers, so the check sees what billing
        // reports rather than the activity's fields.
        BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build().queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (result, list) -> {
                    // If several purchases name the product, the last one in the list wins.
                    for (Purchase p : list) if (p.getProducts().contains(productId)) found[0] = p;
                    answered[0] = true;
                });
        // Without an answer within two seconds, null is returned, the same as not owned.
        AppRun.waitFor(() -> answered[0], 2000);
        return found[0];
    }

    private static Intent clickOkAndNextActivity(MainActivity activity, AlertDialog dialog) throws InterruptedException {
        // After the OK click, a short pause lets the activity start its next screen before it is
        // read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> false, 200);
        // This is null when nothing was started, and the callers' getComponent then throws.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startRestoresTheLifetimePurchaseAndLoadsItsPrice() throws Exception {
        BillingClient.addProductForTest(LIFETIME, BillingClient.ProductType.INAPP, "$9.99", 9_990_000L);
        // A purchased lifetime product present before launch is what start-up should restore.
        BillingClient.addPurchaseForTest(LIFETIME, Purchase.PurchaseState.PURCHASED);
        MainActivity activity = launch();

        // The price arrives asynchronously; the micros string is the amount times 1,000,000, so
        // $9.99 gives 9990000.
        assertTrue(AppRun.waitFor(() -> "$9.99".equals(AppConfig.premiumPrice), 5000));
        assertEquals("9990000", AppConfig.premiumPriceMicros);
        assertTrue(AppConfig.isPremium);
        assertTrue(AppRun.prefs().getBoolean("premiumapp", false));
        assertTrue("the ads/offer checks read 'purchased'", AppRun.prefs().getBoolean("purchased", false));
        // A restored purchase welcomes the user back and restarts through SplashScreen, while a
        // fresh purchase relaunches MainActivity.
        Intent restart = clickOkAndNextActivity(activity, dialogTitled(R.string.welcome_premium_back));
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void premiumNeedsAPurchasedProductNamedPremium() throws Exception {
        BillingClient.addProductForTest(LIFETIME, BillingClient.ProductType.INAPP, "$9.99", 9_990_000L);
        // The lifetime product is only pending, and the purchased product has no "premium" in its
        // id, so neither may grant premium.
        BillingClient.addPurchaseForTest(LIFETIME, Purchase.PurchaseState.PENDING);
        BillingClient.addPurchaseForTest("all_articles_iap", Purchase.PurchaseState.PURCHASED);
        launch();

        assertTrue(AppRun.waitFor(() -> "$9.99".equals(AppConfig.premiumPrice), 5000));
        // The extra pause after the price has loaded lets any purchase handling finish before the
        // negative checks.
        AppRun.waitFor(() -> false, 300);
        assertFalse(AppConfig.isPremium);
        assertFalse(AppRun.prefs().getBoolean("premiumapp", false));
        assertFalse(AppRun.prefs().getBoolean("purchased", false));
    }

    @Test
    public void premiumProductIsAcknowledgedWelcomedAndRestartsTheApp() throws Exception {
        MainActivity activity = launch();
        // This id differs from LIFETIME yet has "premium" in it, and it must still unlock premium.
        Purchase purchase = buy(activity, "lifetime_premium_iap", Purchase.PurchaseState.PURCHASED);

        // Acknowledgement is read from the owned-purchase query, so it shows the app acknowledged
        // the purchase with billing.
        assertTrue(purchase.isAcknowledged());
        assertTrue(AppConfig.isPremium);
        assertTrue(AppRun.prefs().getBoolean("premiumapp", false));
        assertTrue(AppRun.prefs().getBoolean("purchased", false));
        Intent restart = clickOkAndNextActivity(activity, dialogTitled(R.string.welcome_premium));
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // A fresh premium purchase relaunches MainActivity and finishes the current one.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void articleProductUnlocksArticlesOnlyAndOpensTheArticlesTab() throws Exception {
        MainActivity activity = launch();
        // Although its id contains "premium", this article product must leave the premium flags
        // unset.
        buy(activity, "premium_article_unlock", Purchase.PurchaseState.PURCHASED);

        assertFalse("articles are not premium", AppRun.prefs().getBoolean("premiumapp", false));
        assertFalse(AppConfig.isPremium);
        Intent restart = clickOkAndNextActivity(activity, dialogTitled(R.string.congrats));
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        // The restart carries the PageArticle link so that start-up opens the articles tab.
        assertEquals("deeplinks.example/PageArticle", restart.getStringExtra("link"));
    }
}
