package billing;

import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;

import java.util.concurrent.Callable;

/** Stand-in: asks the store for a plain buy intent (API 3, no extra params). */
public final class BuyIntentCall implements Callable<Bundle> {
    private final BillingClientImpl client;
    private final String productId;
    private final String productType;

    public BuyIntentCall(BillingClientImpl client, String productId, String productType) {
        this.client = client;
        this.productId = productId;
        this.productType = productType;
    }

    @Override
    public Bundle call() {
        return client.o.getBuyIntent(3, client.m.getPackageName(), productId, productType, null);
    }
}
