package billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingClientImpl;

/** Stand-in: hands the purchases of the store's PURCHASES_UPDATED broadcast to the client's listener. */
public final class PurchasesReceiver extends BroadcastReceiver {
    public final BillingClientImpl client;
    public final ReceiverManager owner;
    public boolean registered;

    public PurchasesReceiver(BillingClientImpl client, ReceiverManager owner) {
        this.client = client;
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.android.vending.billing.PURCHASES_UPDATED".equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        BillingResult result = BillingResult.from(extras);
        client.listener.onPurchasesUpdated(result, Purchase.listFrom(extras));
    }
}
