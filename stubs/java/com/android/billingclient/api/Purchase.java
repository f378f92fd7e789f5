// Stand-in for Google Play Billing (com.android.billingclient:billing, API 6), which no registry here serves.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String productId;
    private final int purchaseState;
    private final String purchaseToken;
    boolean acknowledged;

    Purchase(String productId, int purchaseState, String purchaseToken) {
        this.productId = productId;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    /**
     * Always exactly one product here; a purchase from the library may list several.
     */
    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
