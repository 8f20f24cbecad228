package billing;

import com.android.billingclient.api.BillingResult;

/** Stand-in: told how the billing setup ended. */
public interface SetupListener {
    void onSetupFinished(BillingResult result);
}
