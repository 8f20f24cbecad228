package billing;

import android.os.Bundle;
import android.os.IInterface;

/** Stand-in: the protocol between the billing client stand-in and the store stand-in. The store's
 * binder hands it over in process (queryLocalInterface). Bundles carry RESPONSE_CODE, DEBUG_MESSAGE,
 * INAPP_PURCHASE_DATA_LIST, ITEM_ID_LIST, DETAILS_LIST and BUY_INTENT. */
public interface BillingStore extends IInterface {
    String DESCRIPTOR = "billing.BillingStore";

    int isBillingSupported(int apiVersion, String packageName, String type);

    Bundle getPurchases(int apiVersion, String packageName, String type);

    Bundle getProductDetails(int apiVersion, String packageName, String type, Bundle query);

    Bundle getBuyIntent(int apiVersion, String packageName, String productId, String type, Bundle extras);
}
