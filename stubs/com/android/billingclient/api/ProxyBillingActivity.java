package com.android.billingclient.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import billingutil.BillingLog;

/** Stand-in: starts the store's BUY_INTENT and finishes when it returns (or at once without one);
 * the store reports the outcome by a PURCHASES_UPDATED broadcast. */
public class ProxyBillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PendingIntent buyIntent = getIntent().getParcelableExtra("BUY_INTENT");
        if (buyIntent == null) {
            finish();
        } else if (savedInstanceState == null) {
            try {
                startIntentSenderForResult(buyIntent.getIntentSender(), 100, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                BillingLog.error("BillingClient", "Could not start the buy intent.", e);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
    }
}
