package com.android.billingclient.api;

import android.os.Bundle;

import billingutil.BillingLog;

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

    /** The result that a store answer or a purchases broadcast carries. */
    public static BillingResult from(Bundle answer) {
        return new BillingResult(BillingLog.responseCode(answer, "BillingClient"),
                BillingLog.debugMessage(answer, "BillingClient"));
    }

    @Override
    public String toString() {
        return a + " " + b;
    }
}
