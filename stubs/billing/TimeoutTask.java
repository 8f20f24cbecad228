package billing;

import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingResults;

import billingevents.BillingEvents;
import billingutil.ArrayFixedList;
import billingutil.BillingLog;

/** Stand-in: reports a product details query that timed out, with no details. */
public final class TimeoutTask implements Runnable {
    /** Which query timed out, for the log (0: product details). */
    private final int query;
    private final BillingClientImpl client;
    private final ProductDetailsResponseListener listener;

    public TimeoutTask(int query, BillingClientImpl client, ProductDetailsResponseListener listener) {
        this.query = query;
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void run() {
        BillingLog.warn("BillingClient", "Query " + query + " timed out.");
        client.n.logFailure(BillingEvents.failure(24, 7, BillingResults.SERVICE_TIMEOUT));
        listener.onProductDetailsResult(BillingResults.SERVICE_TIMEOUT, ArrayFixedList.EMPTY);
    }
}
