package w1;

import android.os.Bundle;

import com.android.billingclient.api.a_2;

import java.util.concurrent.Callable;

/** Stand-in: asks the store for a plain buy intent (API 3, no extra params). */
public final class q_2 implements Callable<Bundle> {
    private final a_2 client;
    private final String productId;
    private final String productType;

    public q_2(a_2 client, String productId, String productType) {
        this.client = client;
        this.productId = productId;
        this.productType = productType;
    }

    @Override
    public Bundle call() {
        return client.o.getBuyIntent(3, client.m.getPackageName(), productId, productType, null);
    }
}
