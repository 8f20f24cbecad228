package com.android.billingclient.api;

/** Stand-in for the billing library's result: a response code (a) and a debug message (b). */
public final class BillingResult {
    public int a;
    public String b = "";

    public BillingResult() {
    }

    public BillingResult(int code, String message) {
        a = code;
        b = message;
    }

    @Override
    public String toString() {
        return a + " " + b;
    }
}
