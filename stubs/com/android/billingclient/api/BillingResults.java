package com.android.billingclient.api;

/** Stand-in: the billing client's standard results (codes: 0 OK, 3 billing unavailable, 5 developer
 * error, 6 error, -1 service disconnected, -2 feature not supported, -3 service timeout). */
public final class BillingResults {
    public static final BillingResult OK = new BillingResult(0, "");
    public static final BillingResult BILLING_UNAVAILABLE = new BillingResult(3, "Billing service unavailable on device.");
    public static final BillingResult ALREADY_CONNECTING = new BillingResult(5, "Client is already connecting to the billing service.");
    public static final BillingResult INVALID_PRODUCT_TYPE = new BillingResult(5, "Invalid product type.");
    public static final BillingResult EXTRA_PARAMS_NOT_SUPPORTED = new BillingResult(-2, "Extra params for the buy intent are not supported.");
    public static final BillingResult NOT_SCHEDULED = new BillingResult(6, "The call could not be scheduled.");
    public static final BillingResult CONNECTION_VALID = new BillingResult(0, "Service connection is valid.");
    public static final BillingResult SERVICE_DISCONNECTED = new BillingResult(-1, "Service connection is disconnected.");
    public static final BillingResult SERVICE_TIMEOUT = new BillingResult(-3, "Timeout communicating with the billing service.");
    public static final BillingResult SUBSCRIPTIONS_NOT_SUPPORTED = new BillingResult(-2, "Subscriptions are not supported.");
    public static final BillingResult MULTI_ITEM_NOT_SUPPORTED = new BillingResult(-2, "Multi-item purchases are not supported.");
    public static final BillingResult OFFER_TOKENS_NOT_SUPPORTED = new BillingResult(-2, "Offer tokens are not supported.");
    public static final BillingResult PRODUCT_DETAILS_NOT_SUPPORTED = new BillingResult(-2, "ProductDetails are not supported.");
}
