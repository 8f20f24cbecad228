package com.android.billingclient.api;

import java.util.List;

/** Stand-in: receives the answer to a product details query. */
public interface ProductDetailsResponseListener {
    void onProductDetailsResult(BillingResult result, List<ProductDetails> details);
}
