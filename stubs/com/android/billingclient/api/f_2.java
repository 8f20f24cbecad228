package com.android.billingclient.api;

/** Stand-in: the billing client's standard results (codes: 0 OK, 3 billing unavailable, 5 developer
 * error, 6 error, -1 service disconnected, -2 feature not supported, -3 service timeout). */
public final class f_2 {
    public static final BillingResult a = new BillingResult(0, "");
    public static final BillingResult b = new BillingResult(3, "Billing service unavailable on device.");
    public static final BillingResult c = new BillingResult(5, "Client is already connecting to the billing service.");
    public static final BillingResult d = new BillingResult(5, "Invalid product type.");
    public static final BillingResult e = new BillingResult(-2, "Extra params for the buy intent are not supported.");
    public static final BillingResult f = new BillingResult(6, "The call could not be scheduled.");
    public static final BillingResult g = new BillingResult(0, "Service connection is valid.");
    public static final BillingResult h = new BillingResult(-1, "Service connection is disconnected.");
    public static final BillingResult i = new BillingResult(-3, "Timeout communicating with the billing service.");
    public static final BillingResult j = new BillingResult(-2, "Subscriptions are not supported.");
    public static final BillingResult k = new BillingResult(-2, "Multi-item purchases are not supported.");
    public static final BillingResult l = new BillingResult(-2, "Offer tokens are not supported.");
    public static final BillingResult m = new BillingResult(-2, "ProductDetails are not supported.");
}
