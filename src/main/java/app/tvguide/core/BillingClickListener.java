/*
 * Forwards a click on the view it is attached to into a purchase start on the billing activity.
 */
package app.tvguide.core;

import android.view.View;

import com.renroZo.tvGuide.ActivityBilling;

public final class BillingClickListener implements View.OnClickListener {
    public final ActivityBilling activity;

    public BillingClickListener(ActivityBilling activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.initiatePurchase();
    }
}
