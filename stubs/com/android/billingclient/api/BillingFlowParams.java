package com.android.billingclient.api;

import billingutil.FixedList;

import java.util.ArrayList;

/** Stand-in for the purchase flow parameters: a has package name, b account id, c profile id,
 * d subscription update, e product params, f old SKU details, g personalized offer. */
public final class BillingFlowParams {
    public boolean a;
    public String b;
    public String c;
    public SubscriptionUpdateParams d;
    public FixedList e;
    public ArrayList f;
    public boolean g;

    /** A product (a) with the offer token (b) to buy. */
    public static final class ProductDetailsParams {
        public final ProductDetails a;
        public final String b;

        public ProductDetailsParams(Builder builder) {
            a = builder.a;
            b = builder.b;
        }

        public static final class Builder {
            public ProductDetails a;
            public String b;
        }
    }

    /** a old purchase token, b original external transaction id, c and d proration modes. */
    public static final class SubscriptionUpdateParams {
        public String a;
        public String b;
        public int c;
        public int d;
    }
}
