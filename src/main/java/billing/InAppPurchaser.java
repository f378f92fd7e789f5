/*
 * Runs one Play purchase. startPurchase stores the product id and type, then connects. When setup
 * returns OK, queryAndLaunch asks for the INAPP product details, picks the matching product and
 * launches the billing flow. Any failure along the way ends in notAvailable, which logs and shows
 * a toast. Play reports the outcome to onPurchasesUpdated here. That method records the full-app
 * purchase when it applies, then forwards the result to the caller's listener. Acknowledging is a
 * separate call through acknowledge on this same purchaser.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import couples.relationship.coach.advice.R;

/**
 * Buys one in-app product: connects its own BillingClient, looks the product up and launches the Play purchase
 * sheet. The outcome goes to the listener given (PurchasesUpdatedListener.onPurchasesUpdated).
 * For the 7-day "fullAppConsumable" it first records the purchase date ("fullAppConsumablePurchaseDate",
 * read by MainActivity's 7-day check) and ConsumablePremiumFullApp.
 */
public class InAppPurchaser implements PurchasesUpdatedListener {
    public static final String FULL_APP_CONSUMABLE = "fullAppConsumable";

    private final Activity activity;
    private final PurchasesUpdatedListener listener;
    private final BillingClient billingClient;
    private String productId = "";
    private String purchaseType = "";

    public InAppPurchaser(Activity activity, PurchasesUpdatedListener listener) {
        this.activity = activity;
        this.listener = listener;
        // setListener(this) routes every purchase result through onPurchasesUpdated in this class.
        // The library requires enablePendingPurchases before build.
        this.billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
    }

    /** productId: the Play product; purchaseType: what it is for ("fullAppConsumable", "premium" ...). */
    public void startPurchase(String productId, String purchaseType) {
        // Shared with the asynchronous callbacks. A second startPurchase before the first finishes
        // overwrites both values, and later callbacks use the new ones.
        this.productId = productId;
        this.purchaseType = purchaseType;
        // Connects on every call. Purchasing cannot start until setup reports OK.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryAndLaunch();
                } else {
                    notAvailable("setup " + billingResult.getResponseCode());
                }
            }

            // A lost connection is not retried here. The next startPurchase calls startConnection
            // again.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void queryAndLaunch() {
        try {
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()))
                    .build();
            billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                    ProductDetails details = null;
                    // Only an exact product id match is used. If the list held the id twice, the
                    // last match wins.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                        for (ProductDetails d : productDetailsList) {
                            if (productId.equals(d.getProductId())) details = d;
                        }
                    }
                    // A setup result other than OK, a null list and a missing product all end in
                    // the same toast. Only the log line tells them apart.
                    if (details == null) {
                        notAvailable("no product " + productId);
                        return;
                    }
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(Collections.singletonList(
                                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()))
                            .build();
                    // This only opens the purchase sheet. The purchase itself is reported later
                    // through onPurchasesUpdated.
                    BillingResult launched = billingClient.launchBillingFlow(activity, flowParams);
                    if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        notAvailable("launch " + launched.getResponseCode());
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures while building the query params, and anything
            // queryProductDetailsAsync throws at once.
            e.printStackTrace();
            notAvailable(e.toString());
        }
    }

    private void notAvailable(String why) {
        // The reason goes to the log only. The user sees the generic purchase_not_available
        // message.
        Log.d("InAppPurchaser", "purchase not started: " + why);
        try {
            Toast.makeText(activity, R.string.purchase_not_available, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        try {
            // Records the purchase only when the result is OK, the list is non-null and the
            // current purchaseType is "fullAppConsumable". Other types pass straight to the
            // listener.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null
                    && FULL_APP_CONSUMABLE.equals(purchaseType)) {
                for (Purchase purchase : purchases) {
                    // Pending purchases are skipped. Only a PURCHASED purchase whose products
                    // include the current productId counts.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                            && purchase.getProducts().contains(productId)) {
                        // The time uses the pattern year-month-day hours:minutes:seconds in the
                        // device's local time zone and default locale.
                        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                        // Both keys go in one edit, so they are written together. apply updates
                        // memory at once and writes to disk later.
                        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
                                .putString("fullAppConsumablePurchaseDate", now)
                                .putBoolean("ConsumablePremiumFullApp", true)
                                .apply();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs for every result, including errors and cancels. It runs after the prefs edit, so
        // the listener already sees the new date and flag.
        if (listener != null) listener.onPurchasesUpdated(billingResult, purchases);
    }

    /** Acknowledges a purchase made through this purchaser (Play refunds unacknowledged ones). */
    public void acknowledge(Purchase purchase) {
        try {
            // Only a purchased, not yet acknowledged purchase is sent. Anything else is ignored.
            // The call uses this purchaser's billingClient, which startPurchase connected. The
            // response is only logged.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        Log.d("InAppPurchaser", "acknowledged: " + billingResult.getResponseCode());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
