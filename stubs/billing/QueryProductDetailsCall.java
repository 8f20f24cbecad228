package billing;

import android.os.Bundle;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;

import billingevents.BillingEvents;
import billingutil.BillingLog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Stand-in: asks the store for the details of the queried products and posts them to the listener
 * on the client's handler. */
public final class QueryProductDetailsCall implements Callable<Void> {
    private final a_2 client;
    private final e_2 params;
    private final ProductDetailsResponseListener listener;

    public QueryProductDetailsCall(a_2 client, e_2 params, ProductDetailsResponseListener listener) {
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Void call() {
        ArrayList<String> ids = new ArrayList<>();
        for (Object product : params.a) {
            ids.add(((e_2.b_2) product).a);
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", ids);
        ArrayList<ProductDetails> details = new ArrayList<>();
        BillingResult result;
        try {
            Bundle response = client.o.getProductDetails(17, client.m.getPackageName(),
                    ((e_2.b_2) params.a.get(0)).b, query);
            result = BillingResult.from(response);
            if (result.a == 0) {
                for (String json : response.getStringArrayList("DETAILS_LIST")) {
                    details.add(new ProductDetails(json));
                }
            }
        } catch (Exception e) {
            BillingLog.error("BillingClient", "Querying product details failed.", e);
            details.clear();
            result = f_2.h;
            client.n.logFailure(BillingEvents.failure(43, 7, result));
        }
        BillingResult answer = result;
        client.r().post(() -> listener.onProductDetailsResult(answer, details));
        return null;
    }
}
