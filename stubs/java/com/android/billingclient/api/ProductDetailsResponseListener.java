// Stand-in for Google Play Billing (com.android.billingclient:billing, API 6), which no registry here serves.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
