/*
 * Sets the activity's unlock button to match whether the ad-removal item is owned, run as a
 * Runnable. Only the sku "unlock_disable_ad" changes anything; any other sku returns with the
 * button untouched. When owned, the button gets the not-secure icon, text combining the owned
 * label with the item name, and no click listener. When not owned, it gets the secure icon, the
 * item name and an UnlockClickListener that starts the purchase.
 */
package app.tvguide.core;

import android.content.res.Resources;

import com.renroZo.tvGuide.ActivityBilling;
import com.renroZo.tvGuide.R;

import java.util.Objects;

public final class UnlockButtonUpdater implements Runnable {
    public final ActivityBilling activity;
    public final String sku;
    public final Boolean owned;

    public UnlockButtonUpdater(ActivityBilling activity, String sku, Boolean owned) {
        this.activity = activity;
        this.sku = sku;
        this.owned = owned;
    }

    @Override
    public final void run() {
        Resources resources = activity.getResources();
        if (Objects.equals(sku, "unlock_disable_ad")) {
            // owned is a Boolean unboxed here, so a null value throws NullPointerException.
            if (owned) {
                activity.unlockButton.setCompoundDrawablesRelativeWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_action_not_secure, activity.getTheme()), null, null, null);
                StringBuilder sb = new StringBuilder();
                sb.append(resources.getText(R.string.billing_featured_owned));
                sb.append(" ");
                sb.append(resources.getText(R.string.catalogItem_unlock_disable_ad));
                activity.unlockButton.setText(sb.toString());
                // Removing the listener stops a click on an owned item from starting another
                // purchase.
                activity.unlockButton.setOnClickListener(null);
                return;
            }
            activity.unlockButton.setCompoundDrawablesRelativeWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_action_secure, activity.getTheme()), null, null, null);
            activity.unlockButton.setText(resources.getText(R.string.catalogItem_unlock_disable_ad));
            activity.unlockButton.setOnClickListener(new UnlockClickListener(activity));
        }
    }
}
