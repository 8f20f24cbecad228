package billing;

import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingResults;

import billingevents.BillingEvents;
import billingutil.ArrayFixedList;

/** Stand-in: reports a purchases query that timed out, with no purchases. */
public final class PurchasesTimeout implements Runnable {
    private final BillingClientImpl client;
    private final PurchasesUpdatedListener listener;

    public PurchasesTimeout(BillingClientImpl client, PurchasesUpdatedListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void run() {
        client.n.logFailure(BillingEvents.failure(24, 9, BillingResults.SERVICE_TIMEOUT));
        listener.onPurchasesUpdated(BillingResults.SERVICE_TIMEOUT, ArrayFixedList.EMPTY);
    }
}
