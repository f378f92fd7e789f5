// Stand-in for Google Play Billing (com.android.billingclient:billing, API 6), which no registry here serves.
// Its store starts empty, as for a user who has bought nothing: no product is on sale and none is owned until a
// test's own call (addProductForTest, addPurchaseForTest) puts one there. Answers come on the main thread.
// A billing flow ends as a user who closes the Play sheet: USER_CANCELED to the client's PurchasesUpdatedListener,
// unless a test's own call (completeNextFlowForTest) has asked that the next flow deliver a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final Map<String, ProductDetails> catalog = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final Handler main = new Handler(Looper.getMainLooper());
    // the purchase state the next billing flow delivers (test hook); 0 = the flow is cancelled
    private static int nextFlowPurchaseState = 0;

    PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static void addProductForTest(String productId, String productType, String formattedPrice, long priceAmountMicros) {
        catalog.put(productId, new ProductDetails(productId, productType, formattedPrice, priceAmountMicros));
    }

    public static Purchase addPurchaseForTest(String productId, int purchaseState) {
        Purchase purchase = new Purchase(productId, purchaseState, "token-" + productId + "-" + owned.size());
        owned.add(purchase);
        return purchase;
    }

    /** Test hook: the next billing flow (one only) delivers a purchase in this state (Purchase.PurchaseState). */
    public static void completeNextFlowForTest(int purchaseState) {
        nextFlowPurchaseState = purchaseState;
    }

    public static void resetForTest() {
        catalog.clear();
        owned.clear();
        nextFlowPurchaseState = 0;
    }

    /**
     * The context is ignored here; the real build() throws when the context is null.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Always reports OK and never calls onBillingServiceDisconnected, unlike a real connection
     * that can fail or drop.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /** Ends the connection: the client lets go of the app's listener. */
    public void endConnection() {
        listener = null;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : owned) {
            ProductDetails details = catalog.get(purchase.getProducts().get(0));
            // A purchase whose product is not in the catalog matches every type, so it is returned
            // for INAPP and SUBS queries alike. The real client returns only purchases of the
            // queried type.
            if (details == null || details.getProductType().equals(params.productType)) result.add(purchase);
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), result));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> result = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = catalog.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) result.add(details);
        }
        main.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), result));
    }

    /**
     * Launches the purchase sheet for the first product in the params. The product must be on sale (in the
     * catalog); the outcome reaches this client's PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = null;
        if (params != null && params.productDetailsParamsList != null && !params.productDetailsParamsList.isEmpty()) {
            details = params.productDetailsParamsList.get(0).productDetails;
        }
        if (details == null) return new BillingResult(BillingResponseCode.DEVELOPER_ERROR);
        if (!catalog.containsKey(details.getProductId())) return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
        final String productId = details.getProductId();
        final int state = nextFlowPurchaseState;
        nextFlowPurchaseState = 0;
        main.post(() -> {
            if (listener == null) return;
            if (state == Purchase.PurchaseState.PURCHASED || state == Purchase.PurchaseState.PENDING) {
                Purchase purchase = addPurchaseForTest(productId, state);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
            } else {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_UNAVAILABLE;
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                code = BillingResponseCode.OK;
            }
        }
        BillingResult result = new BillingResult(code);
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * No checks here; the real build() throws when no listener is set or
         * enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
