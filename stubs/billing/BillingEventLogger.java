package billing;

import android.util.Log;

import billingevents.BillingEvent;

/** Stand-in for the billing client's event logger: writes the events to the log. */
public final class BillingEventLogger {
    public void logEvent(BillingEvent event) {
        Log.d("BillingEvents", "event " + event);
    }

    public void logFailure(BillingEvent event) {
        Log.w("BillingEvents", "failure " + event);
    }
}
