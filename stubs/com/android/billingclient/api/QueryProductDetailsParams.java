package com.android.billingclient.api;

import billingutil.FixedList;

/** Stand-in for the product details query parameters: the products to look up. */
public final class QueryProductDetailsParams {
    public final FixedList productList;

    public QueryProductDetailsParams(Builder builder) {
        productList = builder.productList;
    }

    public static final class Builder {
        public FixedList productList;
    }

    /** One product: its id and type. */
    public static final class Product {
        public final String productId;
        public final String productType;

        public Product(Builder builder) {
            productId = builder.productId;
            productType = builder.productType;
        }

        public static final class Builder {
            public String productId;
            public String productType;
        }
    }
}
