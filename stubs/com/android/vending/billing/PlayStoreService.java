package com.android.vending.billing;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import billing.BillingStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the Play Store's billing service. It takes no payments: purchases exist only when a
 * test records one, it describes unlock_disable_ad, and refuses every buy request. Not installed on
 * the host; a test installs it (package com.android.vending, action ...InAppBillingService.BIND). */
public class PlayStoreService extends Service {
    private static final List<JSONObject> PURCHASES = new CopyOnWriteArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return new Store();
    }

    /** Test only: records a purchase of productId for the context's app and broadcasts it. */
    public static void recordPurchase(Context context, String productId) throws JSONException {
        JSONObject purchase = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
                .put("packageName", context.getPackageName()).put("productId", productId)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", UUID.randomUUID().toString());
        PURCHASES.add(purchase);
        ArrayList<String> data = new ArrayList<>();
        data.add(purchase.toString());
        context.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED")
                .setPackage(context.getPackageName()).putExtra("RESPONSE_CODE", 0)
                .putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", data));
    }

    static Bundle answer(int code, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        bundle.putString("DEBUG_MESSAGE", message);
        return bundle;
    }

    static final class Store extends Binder implements BillingStore {
        Store() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            boolean known = "inapp".equals(type) || "subs".equals(type);
            return apiVersion >= 3 && apiVersion <= 17 && known ? 0 : 3;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type) {
            ArrayList<String> data = new ArrayList<>();
            for (JSONObject purchase : PURCHASES) {
                if ("inapp".equals(type) && purchase.optString("packageName").equals(packageName)) {
                    data.add(purchase.toString());
                }
            }
            Bundle bundle = answer(0, "");
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            return bundle;
        }

        @Override
        public Bundle getProductDetails(int apiVersion, String packageName, String type, Bundle query) {
            ArrayList<String> ids = query.getStringArrayList("ITEM_ID_LIST");
            if (ids == null) {
                return answer(5, "ITEM_ID_LIST is missing.");
            }
            ArrayList<String> details = new ArrayList<>();
            try {
                for (String id : ids) {
                    if ("inapp".equals(type) && id.equals("unlock_disable_ad")) {
                        String token = Base64.encodeToString((packageName + "/" + id).getBytes(), Base64.NO_WRAP);
                        details.add(new JSONObject().put("productId", id).put("type", type)
                                .put("title", "Unlock: disable ads").put("packageName", packageName)
                                .put("skuDetailsToken", token).put("oneTimePurchaseOfferDetails", new JSONObject()
                                        .put("formattedPrice", "$0.99").put("offerIdToken", token)).toString());
                    }
                }
            } catch (JSONException e) {
                return answer(6, e.toString());
            }
            Bundle bundle = answer(0, "");
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String productId, String type, Bundle extras) {
            return answer(3, "This store takes no payments.");
        }
    }
}
