package billing;

import android.os.Bundle;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.BillingResults;

import billingevents.BillingEvents;
import billingutil.BillingLog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Stand-in: asks the store for the details of the queried products and posts them to the listener
 * on the client's handler. */
public final class QueryProductDetailsCall implements Callable<Void> {
    private final BillingClientImpl client;
    private final QueryProductDetailsParams params;
    private final ProductDetailsResponseListener listener;

    public QueryProductDetailsCall(BillingClientImpl client, QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Void call() {
        ArrayList<String> ids = new ArrayList<>();
        for (Object product : params.productList) {
            ids.add(((QueryProductDetailsParams.Product) product).productId);
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", ids);
        ArrayList<ProductDetails> details = new ArrayList<>();
        BillingResult result;
        try {
            Bundle response = client.o.getProductDetails(17, client.m.getPackageName(),
                    ((QueryProductDetailsParams.Product) params.productList.get(0)).productType, query);
            result = BillingResult.from(response);
            if (result.a == 0) {
                for (String json : response.getStringArrayList("DETAILS_LIST")) {
                    details.add(new ProductDetails(json));
                }
            }
        } catch (Exception e) {
            BillingLog.error("BillingClient", "Querying product details failed.", e);
            details.clear();
            result = BillingResults.SERVICE_DISCONNECTED;
            client.n.logFailure(BillingEvents.failure(43, 7, result));
        }
        BillingResult answer = result;
        client.r().post(() -> listener.onProductDetailsResult(answer, details));
        return null;
    }
}
