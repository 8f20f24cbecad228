package billing;

import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.f_2;

import billingevents.BillingEvents;
import billingutil.ArrayFixedList;

/** Stand-in: reports a purchases query that timed out, with no purchases. */
public final class PurchasesTimeout implements Runnable {
    private final a_2 client;
    private final PurchasesUpdatedListener listener;

    public PurchasesTimeout(a_2 client, PurchasesUpdatedListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void run() {
        client.n.logFailure(BillingEvents.failure(24, 9, f_2.i));
        listener.onPurchasesUpdated(f_2.i, ArrayFixedList.EMPTY);
    }
}
