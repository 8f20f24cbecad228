package com.android.billingclient.api;

import java.util.List;

/** Stand-in: receives purchases, from a query, a purchase flow or a PURCHASES_UPDATED broadcast. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
