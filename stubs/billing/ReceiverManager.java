package billing;

import android.content.Context;

import com.android.billingclient.api.BillingClientImpl;

/** Stand-in: owns the client's purchases receiver and the context it is registered on. */
public final class ReceiverManager {
    public final Context context;
    public final PurchasesReceiver receiver;

    public ReceiverManager(Context context, BillingClientImpl client) {
        this.context = context;
        receiver = new PurchasesReceiver(client, this);
    }

    public void unregister() {
        if (receiver.registered) {
            context.unregisterReceiver(receiver);
            receiver.registered = false;
        }
    }
}
