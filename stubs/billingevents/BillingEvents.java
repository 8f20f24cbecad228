package billingevents;

import com.android.billingclient.api.BillingResult;

/** Stand-in: builds the billing client's log events. */
public final class BillingEvents {
    public static BillingEvent event(int operation) {
        return new BillingEvent(operation, 0, 0, "");
    }

    public static BillingEvent failure(int reason, int operation, BillingResult result) {
        return new BillingEvent(operation, reason, result.a, result.b);
    }
}
