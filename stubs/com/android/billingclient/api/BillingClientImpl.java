package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import billing.BillingEventLogger;
import billing.BillingServiceConnection;
import billing.BillingStore;
import billing.ReceiverManager;
import billingutil.BillingLog;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/** Stand-in for the billing client. It talks to the store through the BillingStore protocol. */
public final class BillingClientImpl {
    /** 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int i;
    public final String j = "tvguide-billing-standin-1";
    public final Handler k = new Handler(Looper.getMainLooper());
    public final ReceiverManager l;
    public final Context m;
    public final BillingEventLogger n = new BillingEventLogger();
    public BillingStore o;
    public BillingServiceConnection p;
    /** Store support found on connect: q subscriptions, s extra buy params, t pending purchases,
     * u_2 offer tokens, v package-named products, w multi-item, x product details.
     * A (alternative billing) is the app's choice and stays off. */
    public boolean q, s, t, u_2, v, w, x, A;
    public ExecutorService B = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "BillingClient");
        thread.setDaemon(true);
        return thread;
    });
    public final PurchasesUpdatedListener listener;

    public BillingClientImpl(Context context, PurchasesUpdatedListener listener) {
        m = context;
        this.listener = listener;
        l = new ReceiverManager(context, this);
    }

    public boolean q() {
        return i == 2 && o != null;
    }

    public Handler r() {
        return k;
    }

    /** Runs call on B; when onTimeout is given and the call is not done after timeoutMs, cancels it and
     * posts onTimeout to handler. Null when the call cannot be scheduled. */
    public Future u(Callable call, long timeoutMs, Runnable onTimeout, Handler handler) {
        ExecutorService executor = B;
        if (executor == null) {
            return null;
        }
        Future future;
        try {
            future = executor.submit(call);
        } catch (RejectedExecutionException e) {
            BillingLog.warn("BillingClient", "Could not schedule a billing call: " + e);
            return null;
        }
        if (onTimeout != null) {
            handler.postDelayed(() -> {
                if (!future.isDone()) {
                    future.cancel(true);
                    onTimeout.run();
                }
            }, timeoutMs);
        }
        return future;
    }

    /** Hands a purchases update without purchases (a failed or refused flow) to the listener. */
    public void s(BillingResult result) {
        listener.onPurchasesUpdated(result, null);
    }
}
