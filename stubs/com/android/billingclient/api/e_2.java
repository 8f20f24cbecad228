package com.android.billingclient.api;

import billingutil.FixedList;

/** Stand-in for the product details query parameters: the products (a) to look up. */
public final class e_2 {
    public final FixedList a;

    public e_2(a_2 builder) {
        a = builder.a;
    }

    public static final class a_2 {
        public FixedList a;
    }

    /** One product: its id (a) and type (b). */
    public static final class b_2 {
        public final String a;
        public final String b;

        public b_2(a_2 builder) {
            a = builder.a;
            b = builder.b;
        }

        public static final class a_2 {
            public String a;
            public String b;
        }
    }
}
