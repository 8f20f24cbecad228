package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for a store product read from its JSON (b): c id, d type, f details token, g document id. */
public final class ProductDetails {
    public final JSONObject b;
    public final String c;
    public final String d;
    public final String f;
    public final String g;
    private final OneTimeOffer offer;

    public ProductDetails(String json) throws JSONException {
        b = new JSONObject(json);
        c = b.optString("productId");
        d = b.optString("type");
        f = b.optString("skuDetailsToken");
        g = b.optString("serializedDocid");
        JSONObject details = b.optJSONObject("oneTimePurchaseOfferDetails");
        offer = details == null ? null : new OneTimeOffer(details.optString("offerIdToken"));
    }

    /** The one-time purchase offer, or null for a product without one. */
    public OneTimeOffer a() {
        return offer;
    }

    public static final class OneTimeOffer {
        public final String a;

        OneTimeOffer(String offerToken) {
            a = offerToken;
        }
    }
}
