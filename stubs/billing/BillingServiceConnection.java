package billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingResults;

import billingevents.BillingEvents;
import billingutil.BillingLog;

/** Stand-in: the connection to the store's billing service. On connect it asks the store which API
 * level it supports, sets the client's flags and state, and tells the setup listener. */
public final class BillingServiceConnection implements ServiceConnection {
    public final Object lock = new Object();
    public final BillingClientImpl client;
    public SetupListener listener;
    public boolean disconnected;

    public BillingServiceConnection(BillingClientImpl client, SetupListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        BillingLog.debug("BillingClient", "Billing service connected.");
        IInterface local = binder == null ? null : binder.queryLocalInterface(BillingStore.DESCRIPTOR);
        BillingStore store = local instanceof BillingStore ? (BillingStore) local : null;
        String packageName = client.m.getPackageName();
        int level = 0;
        for (int version = 17; store != null && level == 0 && version >= 3; version--) {
            if (store.isBillingSupported(version, packageName, "inapp") == 0) {
                level = version;
            }
        }
        BillingResult result;
        if (level == 0) {
            client.i = 0;
            result = BillingResults.BILLING_UNAVAILABLE;
            client.n.logFailure(BillingEvents.failure(42, 6, result));
        } else {
            client.q = store.isBillingSupported(level, packageName, "subs") == 0;
            client.s = level >= 6;
            client.t = level >= 9;
            client.v = level >= 15;
            client.u_2 = client.w = client.x = level >= 17;
            client.o = store;
            client.i = 2;
            result = BillingResults.OK;
            client.n.logEvent(BillingEvents.event(6));
        }
        synchronized (lock) {
            if (listener != null && !disconnected) {
                listener.onSetupFinished(result);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        synchronized (lock) {
            if (disconnected) {
                return;
            }
        }
        BillingLog.warn("BillingClient", "Billing service disconnected.");
        client.o = null;
        client.i = 0;
        client.n.logFailure(BillingEvents.failure(1, 6, BillingResults.SERVICE_DISCONNECTED));
    }
}
