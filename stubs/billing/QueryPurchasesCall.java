package billing;

import android.os.Bundle;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingResults;

import billingevents.BillingEvents;
import billingutil.ArrayFixedList;
import billingutil.BillingLog;

import java.util.List;
import java.util.concurrent.Callable;

/** Stand-in: asks the store for the app's purchases of one type and posts them to the listener on
 * the client's handler. */
public final class QueryPurchasesCall implements Callable<Void> {
    private final BillingClientImpl client;
    private final String type;
    private final PurchasesUpdatedListener listener;

    public QueryPurchasesCall(BillingClientImpl client, String type, PurchasesUpdatedListener listener) {
        this.client = client;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public Void call() {
        BillingResult result;
        List<Purchase> purchases;
        try {
            Bundle response = client.o.getPurchases(3, client.m.getPackageName(), type);
            result = BillingResult.from(response);
            purchases = Purchase.listFrom(response);
        } catch (Exception e) {
            BillingLog.error("BillingClient", "Querying purchases failed.", e);
            result = BillingResults.SERVICE_DISCONNECTED;
            purchases = ArrayFixedList.EMPTY;
            client.n.logFailure(BillingEvents.failure(43, 9, result));
        }
        BillingResult answer = result;
        List<Purchase> found = purchases;
        client.r().post(() -> listener.onPurchasesUpdated(answer, found));
        return null;
    }
}
