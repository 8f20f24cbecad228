/*
 * Shows the unlock screen and runs a Play billing client through its lifecycle. onCreate builds
 * the client, registers the purchase-update receiver once and binds to the Play Store billing
 * service, and a successful setup goes on to query existing in-app purchases. initiatePurchase
 * asks for details of one product and passes the outcome to a PurchaseFlowLauncher.
 * savePurchasePref stores a purchased flag and posts an UnlockButtonUpdater. onDestroy tears the
 * connection down and leaves the client in state 3, which setup treats as already closed.
 */
package com.renroZo.tvGuide;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingResults;
import com.android.billingclient.api.QueryProductDetailsParams;

import billingevents.BillingEvents;

import compat.ReceiverCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;

import app.tvguide.core.BillingClickListener;
import app.tvguide.core.PurchaseFlowLauncher;
import app.tvguide.core.PurchasesUpdatedHandler;
import app.tvguide.core.UnlockButtonUpdater;

import androidx.appcompat.app.AppCompatActivity;

import text.ChannelLabels;

import billing.BillingEventLogger;
import billing.BillingServiceConnection;
import billing.PurchasesReceiver;
import billing.PurchasesTimeout;
import billing.QueryProductDetailsCall;
import billing.QueryPurchasesCall;
import billing.ReceiverManager;
import billing.SetupListener;
import billing.TimeoutTask;

import billingutil.ArrayFixedList;
import billingutil.BillingLog;
import billingutil.FixedList;

public class ActivityBilling extends AppCompatActivity{
	
	public final static int DEFAULT_CODE = 0;

	public BillingClientImpl billingClient;
	public Button unlockButton;

    /**
     * Created with the activity and given both to the billing client's constructor and to
     * queryExistingPurchases, so purchase results and query failures share one handler.
     */
    public final PurchasesUpdatedHandler purchaseListener = new PurchasesUpdatedHandler(this);

    @Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.billing);
		
		this.unlockButton = (Button)findViewById(R.id.button_unlock_disable_ad);
		this.unlockButton.setOnClickListener(new BillingClickListener(this));
		
        PurchasesUpdatedHandler listener = this.purchaseListener;
        if (listener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        // Stored in the field before setup starts, because the setup callback and onDestroy read
        // billingClient rather than this local.
        BillingClientImpl client = new BillingClientImpl(this, listener);
        this.billingClient = client;
        // Every outcome below ends here. Only a result whose a field is 0 goes on to query
        // existing purchases, so any failure just ends setup.
        SetupListener setupListener = new SetupListener() {
            @Override
            public final void onSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                if (billingResult.a == 0) {
                    ActivityBilling.this.queryExistingPurchases();
                }
            }
        };
        // When client.q() is already true, no new connection is made and CONNECTION_VALID is
        // reported at once, which still triggers the purchases query.
        if (client.q()) {
            BillingLog.debug("BillingClient", "Service connection is valid. No need to re-initialize.");
            client.n.logEvent(BillingEvents.event(6));
            setupListener.onSetupFinished(BillingResults.CONNECTION_VALID);
        }
        else {
            // A state of 1 takes the already-connecting branch, 3 the already-closed branch, and
            // any other value starts a fresh connection. reason starts at 1 and is replaced by a
            // specific failure code where one applies.
            int state = client.i;
            int reason = 1;
            BillingEventLogger logger;
            int failureReason;
            com.android.billingclient.api.BillingResult result;
            if (state == 1) {
                BillingLog.warn("BillingClient", "Client is already in the process of connecting to billing service.");
                logger = client.n;
                failureReason = 37;
                result = BillingResults.ALREADY_CONNECTING;
            }
            else {
                if (client.i != 3) {
                    // Set to 1 before binding, so a second setup attempt during the connection
                    // takes the already-connecting branch. Every failure path below puts it back
                    // to 0.
                    client.i = 1;
                    ReceiverManager manager = client.l;
                    IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    filter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
                    PurchasesReceiver receiver = manager.receiver;
                    Context context = manager.context;
                    // The flag keeps the receiver from being registered twice when setup runs
                    // again on the same client. API 33 and up register through ReceiverCompat
                    // instead of calling registerReceiver directly.
                    if (!receiver.registered) {
                        if (Build.VERSION.SDK_INT >= 33) {
                            ReceiverCompat.register(context, receiver.owner.receiver, filter);
                        }
                        else {
                            context.registerReceiver(receiver.owner.receiver, filter);
                        }
                        receiver.registered = true;
                    }
                    BillingLog.debug("BillingClient", "Starting in-app billing setup.");
                    // The new BillingServiceConnection receives setupListener. On a successful
                    // bind this method returns without calling the listener itself.
                    client.p = new BillingServiceConnection(client, setupListener);
                    Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                    intent.setPackage("com.android.vending");
                    List<ResolveInfo> services = client.m.getPackageManager().queryIntentServices(intent, 0);
                    // Only the first resolved service is considered, and it must belong to
                    // com.android.vending and have a class name, otherwise the reason is 40.
                    if (services != null && !services.isEmpty()) {
                        ServiceInfo serviceInfo = services.get(0).serviceInfo;
                        if (serviceInfo != null) {
                            String packageName = serviceInfo.packageName;
                            String name = serviceInfo.name;
                            if ("com.android.vending".equals(packageName) && name != null) {
                                ComponentName component = new ComponentName(packageName, name);
                                Intent bindIntent = new Intent(intent);
                                bindIntent.setComponent(component);
                                bindIntent.putExtra("playBillingLibraryVersion", client.j);
                                // Flag 1 is Context.BIND_AUTO_CREATE. A false return means the
                                // bind was refused and gives reason 39.
                                if (client.m.bindService(bindIntent, client.p, 1)) {
                                    BillingLog.debug("BillingClient", "Service was bonded successfully.");
                                    return;
                                }
                                BillingLog.warn("BillingClient", "Connection to Billing service is blocked.");
                                reason = 39;
                            }
                            else {
                                BillingLog.warn("BillingClient", "The device doesn't have valid Play Store.");
                                reason = 40;
                            }
                        }
                    }
                    else {
                        // A null or empty query result gives reason 41.
                        reason = 41;
                    }
                    // Every bind failure lands here: the state goes back to 0 and
                    // BILLING_UNAVAILABLE is logged with the chosen reason. A resolved service
                    // whose serviceInfo is null keeps the default reason 1.
                    client.i = 0;
                    BillingLog.debug("BillingClient", "Billing service unavailable on device.");
                    BillingEventLogger unavailableLogger = client.n;
                    com.android.billingclient.api.BillingResult unavailable = BillingResults.BILLING_UNAVAILABLE;
                    unavailableLogger.logFailure(BillingEvents.failure(reason, 6, unavailable));
                    setupListener.onSetupFinished(unavailable);
                    return;
                }
                // Reached when the state is 3, which onDestroy sets. A destroyed client therefore
                // cannot reconnect and reports SERVICE_DISCONNECTED with reason 38.
                BillingLog.warn("BillingClient",
                        "Client was already closed and can't be reused. Please create another instance.");
                logger = client.n;
                failureReason = 38;
                result = BillingResults.SERVICE_DISCONNECTED;
            }
            // Shared tail for the already-connecting and already-closed cases. The second
            // argument, 6, is used for every setup failure in this method.
            logger.logFailure(BillingEvents.failure(failureReason, 6, result));
            setupListener.onSetupFinished(result);
        }
    }

    @Override
	public final void onDestroy() {
		super.onDestroy();
        // Teardown is skipped when billingClient was never assigned.
        BillingClientImpl client = this.billingClient;
        if (client != null) {
            client.n.logEvent(BillingEvents.event(12));
            try {
                client.l.unregister();
                if (client.p != null) {
                    BillingServiceConnection connection = client.p;
                    // Done under the connection's own lock, so the cleared listener and the
                    // disconnected flag are written together.
                    synchronized (connection.lock) {
                        connection.listener = null;
                        connection.disconnected = true;
                    }
                }
                // Unbinding happens only when both p and o are set. p is nulled after the unbind,
                // while o is cleared either way.
                if (client.p != null && client.o != null) {
                    BillingLog.debug("BillingClient", "Unbinding from service.");
                    client.m.unbindService(client.p);
                    client.p = null;
                }
                client.o = null;
                ExecutorService executor = client.B;
                if (executor != null) {
                    // shutdownNow interrupts running tasks and discards queued ones. The field is
                    // then nulled, so a second teardown skips this step.
                    executor.shutdownNow();
                    client.B = null;
                }
            } catch (Exception e) {
                BillingLog.error("BillingClient", "There was an exception while ending connection!", e);
            } finally {
                // In finally so the client ends in state 3 even if a teardown step throws. Any
                // later setup on it takes the already-closed branch.
                client.i = 3;
            }
        }
    }

    /**
     * Builds a query for the single in-app product unlock_disable_ad. Results go to a new
     * PurchaseFlowLauncher, either directly in the disconnected, unsupported or unscheduled cases,
     * or through the scheduled call and timeout task that receive it.
     */
    public final void initiatePurchase() {
        Log.d("TVFavesGuide", "initiatePurchase");
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        QueryProductDetailsParams.Product.Builder productBuilder = new QueryProductDetailsParams.Product.Builder();
        productBuilder.productId = "unlock_disable_ad";
        productBuilder.productType = "inapp";
        products.add(new QueryProductDetailsParams.Product(productBuilder));

        QueryProductDetailsParams.Builder paramsBuilder = new QueryProductDetailsParams.Builder();
        // The list must be non-empty and hold one product type, with play_pass_subs ignored. Here
        // the set ends as {"inapp"}, size 1, so both checks pass.
        if (products.isEmpty()) {
            throw new IllegalArgumentException("Product list cannot be empty.");
        }
        HashSet<String> productTypes = new HashSet<>();
        for (QueryProductDetailsParams.Product product : products) {
            if (!"play_pass_subs".equals(product.productType)) {
                productTypes.add(product.productType);
            }
        }
        if (productTypes.size() > 1) {
            throw new IllegalArgumentException("All products should be of the same product type.");
        }
        // FixedList.copyOf places the list in the builder before the params object is built from
        // it.
        paramsBuilder.productList = FixedList.copyOf(products);
        QueryProductDetailsParams params = new QueryProductDetailsParams(paramsBuilder);
        BillingClientImpl client = this.billingClient;
        PurchaseFlowLauncher purchaseHandler = new PurchaseFlowLauncher(this);
        com.android.billingclient.api.BillingResult result;
        List<Object> details;
        // When client.q() is false nothing is scheduled: SERVICE_DISCONNECTED with reason 2 and an
        // empty list go to the launcher at the end.
        if (!client.q()) {
            BillingEventLogger logger = client.n;
            result = BillingResults.SERVICE_DISCONNECTED;
            logger.logFailure(BillingEvents.failure(2, 7, result));
            details = new ArrayList<>();
        }
        else {
            // client.x selects the scheduled query. When it is false the method reports
            // PRODUCT_DETAILS_NOT_SUPPORTED with reason 20.
            if (client.x) {
                // Runs the details query with a 30-second timeout. A null return means it was not
                // scheduled, so the failure is reported at once; a state other than 0 or 3 gives
                // NOT_SCHEDULED, otherwise SERVICE_DISCONNECTED.
                if (client.u(
                		new QueryProductDetailsCall(client, params, purchaseHandler), 30000L, 
                		new TimeoutTask(0, client, purchaseHandler), 
                		client.r()) == null) {
					com.android.billingclient.api.BillingResult failure;
					if (client.i != 0 && client.i != 3) {
						failure = BillingResults.NOT_SCHEDULED;
					}
					else {
						failure = BillingResults.SERVICE_DISCONNECTED;
					}
	                client.n.logFailure(BillingEvents.failure(25, 7, failure));
					purchaseHandler.onProductDetailsResult(failure, new ArrayList<>());
                }
                // Returns in both cases, so the shared call at the end does not report a second
                // time.
                return;
            }
            BillingLog.warn("BillingClient", "Querying product details is not supported.");
            BillingEventLogger logger = client.n;
            result = BillingResults.PRODUCT_DETAILS_NOT_SUPPORTED;
            logger.logFailure(BillingEvents.failure(20, 7, result));
            details = new ArrayList<>();
        }
		// Reached only from the disconnected and unsupported branches, each with an empty details
		// list.
		purchaseHandler.onProductDetailsResult(result, details);
    }

    /**
     * The key is built from the prefix prefPurchased_ and prefProduct by ChannelLabels.withSuffix.
     * commit writes synchronously, so the flag is stored before the button update is posted.
     */
    public final void savePurchasePref(String prefProduct, Boolean prefPurchased) {
		SharedPreferences prefs = this.getSharedPreferences(
				android.preference.PreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		String prefKey = ChannelLabels.withSuffix("prefPurchased_", prefProduct);
		editor.putBoolean(prefKey, prefPurchased);
		editor.commit();
		Log.d("TVFavesGuide", "Pref: "+prefKey+" = "+prefPurchased);
		// runOnUiThread runs the update at once when already on the main thread and posts it
		// otherwise, so this method can be called from any thread.
		this.runOnUiThread(new UnlockButtonUpdater(this, prefProduct, prefPurchased));
	}

    /**
     * Runs after a successful setup. Failures reach purchaseListener directly with
     * ArrayFixedList.EMPTY. Otherwise the listener is handed to QueryPurchasesCall and
     * PurchasesTimeout.
     */
    private void queryExistingPurchases() {
        Log.d("TVFavesGuide", "QueryPurchases");
        BillingClientImpl billingClient = this.billingClient;
        PurchasesUpdatedHandler handler = this.purchaseListener;
        BillingEventLogger logger;
        int reason;
        com.android.billingclient.api.BillingResult result;
        // A false client.q() gives SERVICE_DISCONNECTED with reason 2, the same code
        // initiatePurchase uses for this case.
        if (!billingClient.q()) {
    		logger = billingClient.n;
    		reason = 2;
    		result = BillingResults.SERVICE_DISCONNECTED;
        }
        else {
			if (!TextUtils.isEmpty("inapp")) {
				// Scheduled with a 30000 ms timeout. A null return means it was not scheduled:
				// this gives NOT_SCHEDULED when the state is neither 0 nor 3 and
				// SERVICE_DISCONNECTED otherwise, logged with reason 25.
				if (billingClient.u(new QueryPurchasesCall(billingClient, "inapp", handler), 30000L, new PurchasesTimeout(billingClient, handler), billingClient.r()) == null) {
					com.android.billingclient.api.BillingResult failure;
					if (billingClient.i != 0 && billingClient.i != 3) {
						failure = BillingResults.NOT_SCHEDULED;
					}
					else {
						failure = BillingResults.SERVICE_DISCONNECTED;
					}
					billingClient.n.logFailure(BillingEvents.failure(25, 9, failure));
					handler.onPurchasesUpdated(failure, ArrayFixedList.EMPTY);
				}
				// Returns whether or not scheduling succeeded, so the shared tail below is not
				// reached a second time.
				return;
			}
			BillingLog.warn("BillingClient", "Please provide a valid product type.");
			logger = billingClient.n;
			reason = 50;
			result = BillingResults.INVALID_PRODUCT_TYPE;
        }
        // Shared tail for the disconnected and invalid-product-type cases. The second argument, 9,
        // marks purchases-query failures, as 7 does for product details.
        logger.logFailure(BillingEvents.failure(reason, 9, result));
        handler.onPurchasesUpdated(result, ArrayFixedList.EMPTY);
	}
}
