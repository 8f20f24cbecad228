package billing;

import android.os.Bundle;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingClientImpl;

import java.util.concurrent.Callable;

/** Stand-in: asks the store for a buy intent with the flow's extra params (already in extras). */
public final class BuyIntentWithParamsCall implements Callable<Bundle> {
    private final BillingClientImpl client;
    private final int apiVersion;
    private final String productId;
    private final String productType;
    private final Bundle extras;

    public BuyIntentWithParamsCall(BillingClientImpl client, int apiVersion, String productId, String productType, BillingFlowParams params, Bundle extras) {
        this.client = client;
        this.apiVersion = apiVersion;
        this.productId = productId;
        this.productType = productType;
        this.extras = extras;
    }

    @Override
    public Bundle call() {
        return client.o.getBuyIntent(apiVersion, client.m.getPackageName(), productId, productType, extras);
    }
}
