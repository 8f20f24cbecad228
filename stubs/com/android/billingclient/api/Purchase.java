package com.android.billingclient.api;

import android.os.Bundle;

import billingutil.BillingLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for a purchase read from the store's purchase JSON (c). */
public final class Purchase {
    public final JSONObject c;

    public Purchase(String json) throws JSONException {
        c = new JSONObject(json);
    }

    /** The purchased product ids. */
    public List<String> a() {
        return Collections.singletonList(c.optString("productId"));
    }

    /** The purchases in a store answer or PURCHASES_UPDATED extras; unreadable entries are skipped. */
    public static List<Purchase> listFrom(Bundle bundle) {
        ArrayList<Purchase> purchases = new ArrayList<>();
        ArrayList<String> data = bundle == null ? null : bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        if (data != null) {
            for (String json : data) {
                try {
                    purchases.add(new Purchase(json));
                } catch (JSONException e) {
                    BillingLog.warn("BillingClient", "Skipping unreadable purchase: " + json);
                }
            }
        }
        return purchases;
    }
}
