/*
 * Records purchase results in the activity's preferences when the billing client reports updated
 * purchases. Each SKU of each purchase is saved through savePurchasePref as purchased or not.
 */
package app.tvguide.core;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.renroZo.tvGuide.ActivityBilling;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class PurchasesUpdatedHandler implements com.android.billingclient.api.PurchasesUpdatedListener {
    public final ActivityBilling activity;

    public PurchasesUpdatedHandler(ActivityBilling activity) {
        this.activity = activity;
    }

    public final void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        boolean purchased;
        Log.d("TVFavesGuide", "purchasesUpdatedListener");
        int responseCode = billingResult.a;
        // A non-zero billingResult.a or a null list ends the call without saving anything, so
        // previously saved values stay unchanged.
        if (responseCode != 0 || purchases == null) return;
        Iterator it = purchases.iterator();
        while (it.hasNext()) {
            Purchase purchase = (Purchase) it.next();
            // Every SKU in a() gets the same flag, because the state is read from the purchase
            // rather than from the SKU.
            Iterator skus = purchase.a().iterator();
            while (skus.hasNext()) {
                String sku = (String) skus.next();
                JSONObject json = purchase.c;
                // purchaseState 4 is a pending purchase, anything else counts as purchased
                int state = 1;
                // optInt falls back to 1 when purchaseState is absent, so such a purchase is saved
                // as purchased. For example, 0 saves true and 4 saves false.
                if (json.optInt("purchaseState", 1) == 4) {
                    state = 2;
                }
                purchased = state == 1;
                activity.savePurchasePref(sku, purchased);
            }
        }
    }
}
