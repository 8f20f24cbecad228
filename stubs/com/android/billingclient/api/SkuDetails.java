package com.android.billingclient.api;

/** Stand-in for the older SKU details type; the app only names it (its old-SKU list stays empty). */
public final class SkuDetails {
}
