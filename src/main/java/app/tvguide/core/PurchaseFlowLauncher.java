/*
 * Turns the result of a product details query into purchase flows, one per returned product, on
 * behalf of ActivityBilling. For each product it builds a single-item BillingFlowParams, checks
 * the billing client's state and feature fields in a fixed order, and then either launches the
 * purchase screen or reports a failure. Each reported failure pairs two calls: logFailure on
 * billingClient.n with a BillingEvents.failure event, then billingClient.s with the matching
 * BillingResult. The buy intent is fetched through a Callable handed to billingClient.u and
 * awaited for at most 5000 ms. The returned PendingIntent is then passed to ProxyBillingActivity,
 * which is started from the activity.
 */
package app.tvguide.core;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingResults;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.renroZo.tvGuide.ActivityBilling;

import billing.BuyIntentCall;
import billing.BuyIntentWithParamsCall;

import billingevents.BillingEvents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import billingevents.BillingEvent;
import billingutil.FixedList;
import billingutil.BillingLog;

public final class PurchaseFlowLauncher implements com.android.billingclient.api.ProductDetailsResponseListener {
    /**
     * The activity supplies the billing client, read from its billingClient field for each
     * product. It is also the context that starts the purchase screen and whose launch intent is
     * read.
     */
    public final ActivityBilling activity;

    public PurchaseFlowLauncher(ActivityBilling activity) {
        this.activity = activity;
    }

    // Starts a purchase flow for every product returned by the product details query
    public final void onProductDetailsResult(BillingResult billingResult, java.util.List productDetailsList) {
        // Nothing happens unless billingResult.a is 0. Any other value returns without starting a
        // flow or reporting anything, and productDetailsList is never touched in that case.
        if (billingResult.a == 0) {
            Iterator it = productDetailsList.iterator();
            // Each product gets its own pass of this loop, and a failure for one product is
            // reported before the loop moves on. A list of two products can therefore launch two
            // purchase screens one after the other, or one screen and one reported failure.
            while (it.hasNext()) {
                ProductDetails skuDetails = (ProductDetails) it.next();
                // flowParamsList holds only the current product, so every later check across all
                // products compares a one-item list with itself.
                ArrayList flowParamsList = new ArrayList();
                BillingFlowParams.ProductDetailsParams.Builder paramBuilder = new BillingFlowParams.ProductDetailsParams.Builder();
                paramBuilder.a = skuDetails;
                // The offer token comes from the product's a() value when that is present. If a()
                // returns null, paramBuilder.b stays null and the check below throws
                // NullPointerException out of this callback, skipping any remaining products.
                if (skuDetails.a() != null) {
                    skuDetails.a().getClass();
                    paramBuilder.b = skuDetails.a().a;
                }
                if (paramBuilder.a == null) {
                    throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
                }
                if (paramBuilder.b == null) {
                    throw new NullPointerException("offerToken is required for constructing ProductDetailsParams.");
                }
                flowParamsList.add(new BillingFlowParams.ProductDetailsParams(paramBuilder));
                ArrayList productDetailsParamsList = new ArrayList(flowParamsList);
                // hasProducts is true here because the list was just given one element; it also
                // feeds billingFlowParams.a below.
                boolean hasProducts = !productDetailsParamsList.isEmpty();
                if (!hasProducts) {
                    throw new IllegalArgumentException("Details of the products must be provided.");
                }
                BillingFlowParams.ProductDetailsParams productDetailsParams = (BillingFlowParams.ProductDetailsParams) productDetailsParamsList.get(0);
                // Items after the first must share the first item's d value unless their own d is
                // "play_pass_subs". With one item only index 0 is visited, so the check passes.
                for (int i = 0; i < productDetailsParamsList.size(); i++) {
                    BillingFlowParams.ProductDetailsParams currentParams = (BillingFlowParams.ProductDetailsParams) productDetailsParamsList.get(i);
                    if (currentParams == null) {
                        throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                    }
                    if (i != 0 && !currentParams.a.d.equals(productDetailsParams.a.d) && !currentParams.a.d.equals("play_pass_subs")) {
                        throw new IllegalArgumentException("All products should have same ProductType.");
                    }
                }
                // optString returns "" for a missing key rather than null, so the equals calls
                // below never see null. The comparison is skipped when either product's d is
                // "play_pass_subs".
                String packageName = productDetailsParams.a.b.optString("packageName");
                for (BillingFlowParams.ProductDetailsParams currentParams : (ArrayList<BillingFlowParams.ProductDetailsParams>) productDetailsParamsList) {
                    if (!productDetailsParams.a.d.equals("play_pass_subs") && !currentParams.a.d.equals("play_pass_subs")
                            && !packageName.equals(currentParams.a.b.optString("packageName"))) {
                        throw new IllegalArgumentException("All products must have the same package name.");
                    }
                }
                BillingFlowParams billingFlowParams = new BillingFlowParams();
                // a becomes true only when the first product's packageName is non-empty. For
                // example, a product JSON with packageName set gives true, while a JSON without
                // the key yields "" and gives false.
                billingFlowParams.a = hasProducts && !((BillingFlowParams.ProductDetailsParams) productDetailsParamsList.get(0)).a.b.optString("packageName").isEmpty();
                billingFlowParams.b = null;
                billingFlowParams.c = null;
                int hasOldSku = TextUtils.isEmpty(null) && TextUtils.isEmpty(null) ? 0 : 1;
                boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
                if (hasOldSku != 0 && hasExternalTransactionId) {
                    throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                }
                // The subscription update holder is filled with null and zero values, so no
                // proration mode, old purchase token or external transaction id reaches the
                // request later.
                BillingFlowParams.SubscriptionUpdateParams builder = new BillingFlowParams.SubscriptionUpdateParams();
                builder.a = null;
                builder.c = 0;
                builder.d = 0;
                builder.b = null;
                billingFlowParams.d = builder;
                // f starts as an empty list and g as false; e receives the parameter list that the
                // launch code below iterates.
                billingFlowParams.f = new ArrayList();
                billingFlowParams.g = false;
                billingFlowParams.e = FixedList.copyOf(productDetailsParamsList);
                // The three locals declared below collect the two failures that are reported at
                // the end of the loop body: a client that is not ready and an unsupported
                // subscription.
                BillingClientImpl billingClient = activity.billingClient;
                billing.BillingEventLogger logger;
                BillingResult result;
                BillingEvent logEvent;
                // When billingClient.q() returns false, no launch is attempted and the failure is
                // reported with event code 2 and SERVICE_DISCONNECTED.
                if (!billingClient.q()) {
                    logger = billingClient.n;
                    result = BillingResults.SERVICE_DISCONNECTED;
                    logEvent = BillingEvents.failure(2, 2, result);
                } else {
                    // oldSkus copies billingFlowParams.f. While that list is empty, firstParams,
                    // taken from e, drives the rest of the launch.
                    ArrayList oldSkus = new ArrayList();
                    oldSkus.addAll(billingFlowParams.f);
                    FixedList productParamsList = billingFlowParams.e;
                    Iterator oldSkuIterator = oldSkus.iterator();
                    SkuDetails firstSkuDetails = (SkuDetails) (oldSkuIterator.hasNext() ? oldSkuIterator.next() : null);
                    Iterator paramsIterator = productParamsList.iterator();
                    // firstParams is the single product of this pass, so it is non-null whenever e
                    // holds the item added above.
                    BillingFlowParams.ProductDetailsParams firstParams = (BillingFlowParams.ProductDetailsParams) (paramsIterator.hasNext()
                            ? paramsIterator.next() : null);
                    if (firstSkuDetails != null) {
                        throw null;
                    }
                    // The first product's c and d go to the buy intent call as productId and
                    // productType, and d also selects the subscription check below.
                    ProductDetails firstProduct = firstParams.a;
                    String productId = firstProduct.c;
                    String productType = firstProduct.d;
                    // A product whose d is "subs" goes on only when the billingClient.q field is
                    // true. Otherwise it falls through to the report with event code 9 and
                    // SUBSCRIPTIONS_NOT_SUPPORTED after this block.
                    if (!productType.equals("subs") || billingClient.q) {
                        BillingFlowParams.SubscriptionUpdateParams updateParams;
                        int hasExtraParams;
                        // hasExtraParams is 0 only when every optional setting is empty: b and c
                        // null, d.b null, d.c and d.d zero, and both a and g false. As built above
                        // only a can differ, so a product with a non-empty packageName gives
                        // hasExtraParams 1.
                        if (billingFlowParams.b == null && billingFlowParams.c == null && (updateParams = billingFlowParams.d).b == null
                                && updateParams.c == 0 && updateParams.d == 0 && !billingFlowParams.a && !billingFlowParams.g) {
                            hasExtraParams = 0;
                        } else {
                            hasExtraParams = 1;
                        }
                        billing.BillingEventLogger failureLogger;
                        BillingResult failureResult;
                        BillingEvent failureEvent;
                        // The feature checks run in order and the first one that fails wins. Extra
                        // params need s (code 18), more than one entry in oldSkus needs w (code
                        // 19), and a non-empty parameter list needs x (code 20, in the final
                        // else). For example, a product with a packageName on a client where s is
                        // false gets code 18 even if x is also false.
                        if (hasExtraParams != 0 && !billingClient.s) {
                            BillingLog.warn("BillingClient", "Current client doesn't support extra params for buy intent.");
                            failureLogger = billingClient.n;
                            failureResult = BillingResults.EXTRA_PARAMS_NOT_SUPPORTED;
                            failureEvent = BillingEvents.failure(18, 2, failureResult);
                        } else if (oldSkus.size() > 1 && !billingClient.w) {
                            BillingLog.warn("BillingClient", "Current client doesn't support multi-item purchases.");
                            failureLogger = billingClient.n;
                            failureResult = BillingResults.MULTI_ITEM_NOT_SUPPORTED;
                            failureEvent = BillingEvents.failure(19, 2, failureResult);
                        } else if (productParamsList.isEmpty() || billingClient.x) {
                            int failureCode;
                            // Every launch failure leaves this labelled block with break, after
                            // setting failureLogger, failureCode and failureResult for the shared
                            // report that follows it. A successful launch, or a non-zero response
                            // code, uses continue instead and skips that report.
                            launch: {
                                Callable callable;
                                // When s is true the request goes through BuyIntentWithParamsCall
                                // with a Bundle of options. When s is false, only the id and type
                                // are sent, through BuyIntentCall.
                                if (billingClient.s) {
                                    boolean pendingPurchasesEnabled = billingClient.t;
                                    boolean alternativeBillingEnabled = billingClient.A;
                                    String libraryVersion = billingClient.j;
                                    Bundle bundle = new Bundle();
                                    // Every request with params carries playBillingLibraryVersion,
                                    // taken from billingClient.j.
                                    bundle.putString("playBillingLibraryVersion", libraryVersion);
                                    BillingFlowParams.SubscriptionUpdateParams subscriptionParams = billingFlowParams.d;
                                    // d.d takes precedence over d.c as prorationMode, and a zero
                                    // value adds no key. For example, d.d 0 with d.c 3 would put
                                    // 3; here both are zero, so the key is left out.
                                    int prorationMode = subscriptionParams.d;
                                    if (prorationMode != 0) {
                                        bundle.putInt("prorationMode", prorationMode);
                                    } else {
                                        int mode = subscriptionParams.c;
                                        if (mode != 0) {
                                            bundle.putInt("prorationMode", mode);
                                        }
                                    }
                                    // accountId and the profile id key are added only for
                                    // non-empty strings; b and c were set to null above, so
                                    // neither key is written.
                                    if (!TextUtils.isEmpty(billingFlowParams.b)) {
                                        bundle.putString("accountId", billingFlowParams.b);
                                    }
                                    if (!TextUtils.isEmpty(billingFlowParams.c)) {
                                        bundle.putString("obfuscatedProfileId", billingFlowParams.c);
                                    }
                                    if (billingFlowParams.g) {
                                        bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
                                    }
                                    if (!TextUtils.isEmpty(billingFlowParams.d.a)) {
                                        bundle.putString("oldSkuPurchaseToken", billingFlowParams.d.a);
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putString("oldSkuPurchaseId", null);
                                    }
                                    if (!TextUtils.isEmpty(billingFlowParams.d.b)) {
                                        bundle.putString("originalExternalTransactionId", billingFlowParams.d.b);
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putString("paymentsPurchaseParams", null);
                                    }
                                    // These two flags are written only as true, from the client's
                                    // t and A fields; a false field leaves the key absent.
                                    if (pendingPurchasesEnabled) {
                                        bundle.putBoolean("enablePendingPurchases", true);
                                    }
                                    if (alternativeBillingEnabled) {
                                        bundle.putBoolean("enableAlternativeBilling", true);
                                    }
                                    if (!oldSkus.isEmpty()) {
                                        ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                        ArrayList<String> skuDetailsToken = new ArrayList<>();
                                        ArrayList<String> skuDetailsParentToken = new ArrayList<>();
                                        ArrayList<String> limitedTimeOfferEndTimeMillis = new ArrayList<>();
                                        ArrayList<String> limitedTimeOfferIds = new ArrayList<>();
                                        Iterator tokenIterator = oldSkus.iterator();
                                        if (tokenIterator.hasNext()) {
                                            ((SkuDetails) tokenIterator.next()).getClass();
                                            throw null;
                                        }
                                        if (!skuDetailsTokens.isEmpty()) {
                                            bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                        }
                                        if (oldSkus.size() > 1) {
                                            ArrayList<String> additionalSkus = new ArrayList<>(oldSkus.size() - 1);
                                            ArrayList<String> additionalSkuTypes = new ArrayList<>(oldSkus.size() - 1);
                                            if (1 < oldSkus.size()) {
                                                ((SkuDetails) oldSkus.get(1)).getClass();
                                                throw null;
                                            }
                                            bundle.putStringArrayList("additionalSkus", additionalSkus);
                                            bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                        }
                                    } else {
                                        // The lists are sized one less than the product count
                                        // because index 0 is the main item, sent as productId.
                                        // Only later items go into additionalSkus and
                                        // additionalSkuTypes.
                                        ArrayList<String> additionalSkus = new ArrayList<>(productParamsList.size() - 1);
                                        ArrayList<String> additionalSkuTypes = new ArrayList<>(productParamsList.size() - 1);
                                        ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                        ArrayList<String> offerIdTokens = new ArrayList<>();
                                        ArrayList<String> serializedDocumentIds = new ArrayList<>();
                                        // For each product, a non-empty f is added to
                                        // skuDetailsTokens, its offer token b always goes into
                                        // offerIdTokens, and a non-empty g is added to
                                        // serializedDocumentIds. With one product, additionalSkus
                                        // stays empty, so the two additional keys are not put.
                                        for (int i = 0; i < productParamsList.size(); i++) {
                                            BillingFlowParams.ProductDetailsParams params = (BillingFlowParams.ProductDetailsParams) productParamsList.get(i);
                                            ProductDetails product = params.a;
                                            if (!product.f.isEmpty()) {
                                                skuDetailsTokens.add(product.f);
                                            }
                                            offerIdTokens.add(params.b);
                                            if (!TextUtils.isEmpty(product.g)) {
                                                serializedDocumentIds.add(product.g);
                                            }
                                            if (i > 0) {
                                                additionalSkus.add(((BillingFlowParams.ProductDetailsParams) productParamsList.get(i)).a.c);
                                                additionalSkuTypes.add(((BillingFlowParams.ProductDetailsParams) productParamsList.get(i)).a.d);
                                            }
                                        }
                                        // The token list is always written in this branch, one
                                        // token per product in list order, so the u_2 check below
                                        // applies to every purchase built from product details.
                                        bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                        if (!skuDetailsTokens.isEmpty()) {
                                            bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                        }
                                        if (!serializedDocumentIds.isEmpty()) {
                                            bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocumentIds);
                                        }
                                        if (!additionalSkus.isEmpty()) {
                                            bundle.putStringArrayList("additionalSkus", additionalSkus);
                                            bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                        }
                                    }
                                    // When u_2 is false, the launch stops with event code 21 and
                                    // OFFER_TOKENS_NOT_SUPPORTED before any call is made.
                                    if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !billingClient.u_2) {
                                        failureLogger = billingClient.n;
                                        failureCode = 21;
                                        failureResult = BillingResults.OFFER_TOKENS_NOT_SUPPORTED;
                                        break launch;
                                    }
                                    if (firstSkuDetails != null) {
                                        throw null;
                                    }
                                    int hasPackageName;
                                    // skuPackageName is copied from the first product only.
                                    // hasPackageName records whether it was written, for the API
                                    // version choice below.
                                    if (!TextUtils.isEmpty(firstParams.a.b.optString("packageName"))) {
                                        bundle.putString("skuPackageName", firstParams.a.b.optString("packageName"));
                                        hasPackageName = 1;
                                    } else {
                                        hasPackageName = 0;
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putString("accountName", null);
                                    }
                                    // When the activity was started with a non-empty PROXY_PACKAGE
                                    // extra, that package name and its versionName are forwarded.
                                    // A null intent is only logged and the launch goes on.
                                    Intent activityIntent = activity.getIntent();
                                    if (activityIntent == null) {
                                        BillingLog.warn("BillingClient", "Activity's intent is null.");
                                    } else if (!TextUtils.isEmpty(activityIntent.getStringExtra("PROXY_PACKAGE"))) {
                                        String stringExtra = activityIntent.getStringExtra("PROXY_PACKAGE");
                                        bundle.putString("proxyPackage", stringExtra);
                                        // A package that the PackageManager of billingClient.m
                                        // cannot find still sends proxyPackageVersion, with
                                        // "package not found" as the value.
                                        try {
                                            bundle.putString("proxyPackageVersion", billingClient.m.getPackageManager().getPackageInfo(stringExtra, 0).versionName);
                                        } catch (PackageManager.NameNotFoundException unused) {
                                            bundle.putString("proxyPackageVersion", "package not found");
                                        }
                                    }
                                    // The first true condition picks the version: x with a
                                    // non-empty list gives 17, then v with a package name gives
                                    // 15, then t gives 9, and anything else gives 6. For example,
                                    // x false, v true and skuPackageName written gives 15; with no
                                    // package name and t true it gives 9.
                                    int apiVersion = billingClient.x && !productParamsList.isEmpty() ? 17 : billingClient.v && hasPackageName != 0 ? 15 : billingClient.t ? 9 : 6;
                                    callable = new BuyIntentWithParamsCall(billingClient, apiVersion, productId, productType, billingFlowParams, bundle);
                                } else {
                                    callable = new BuyIntentCall(billingClient, productId, productType);
                                }
                                // billingClient.u is given the callable, 5000L and
                                // billingClient.k. get then waits at most 5000 ms, blocking the
                                // calling thread for up to five seconds.
                                Future future = billingClient.u(callable, 5000L, null, billingClient.k);
                                try {
                                    Bundle response = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                    int responseCode = BillingLog.responseCode(response, "BillingClient");
                                    String debugMessage = BillingLog.debugMessage(response, "BillingClient");
                                    // A non-zero response code is wrapped in a BillingResult with
                                    // the debug message, logged with event code 3 and passed to
                                    // billingClient.s. Then continue moves to the next product
                                    // without reaching the shared report.
                                    if (responseCode != 0) {
                                        BillingLog.warn("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                        BillingResult errorResult = new BillingResult();
                                        errorResult.a = responseCode;
                                        errorResult.b = debugMessage;
                                        billingClient.n.logFailure(BillingEvents.failure(3, 2, errorResult));
                                        billingClient.s(errorResult);
                                        continue;
                                    }
                                    // The PendingIntent under BUY_INTENT is wrapped in an intent
                                    // for ProxyBillingActivity, which is started from the
                                    // activity.
                                    Intent buyIntent = new Intent(activity, ProxyBillingActivity.class);
                                    buyIntent.putExtra("BUY_INTENT", (PendingIntent) response.getParcelable("BUY_INTENT"));
                                    activity.startActivity(buyIntent);
                                } catch (TimeoutException | CancellationException e) {
                                    // A timeout from get, or a cancelled future, is reported with
                                    // event code 4 and SERVICE_TIMEOUT.
                                    BillingLog.error("BillingClient", "Time out while launching billing flow. Try to reconnect", e);
                                    failureLogger = billingClient.n;
                                    failureCode = 4;
                                    failureResult = BillingResults.SERVICE_TIMEOUT;
                                    break launch;
                                } catch (Exception e) {
                                    // Any other exception, including one thrown inside the
                                    // callable and wrapped by get, is reported with event code 5
                                    // and SERVICE_DISCONNECTED.
                                    BillingLog.error("BillingClient", "Exception while launching billing flow. Try to reconnect", e);
                                    failureLogger = billingClient.n;
                                    failureCode = 5;
                                    failureResult = BillingResults.SERVICE_DISCONNECTED;
                                    break launch;
                                }
                                // Reached only after startActivity, so a launched flow reports
                                // nothing.
                                continue;
                            }
                            // Only a break out of the launch block gets here, so failureCode and
                            // failureResult are always set at this point.
                            failureEvent = BillingEvents.failure(failureCode, 2, failureResult);
                        } else {
                            BillingLog.warn("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                            failureLogger = billingClient.n;
                            failureResult = BillingResults.PRODUCT_DETAILS_NOT_SUPPORTED;
                            failureEvent = BillingEvents.failure(20, 2, failureResult);
                        }
                        // This single report path serves the three unsupported-feature branches
                        // and all launch failures: the event is logged on failureLogger, then
                        // billingClient.s receives the same BillingResult.
                        failureLogger.logFailure(failureEvent);
                        billingClient.s(failureResult);
                        continue;
                    }
                    BillingLog.warn("BillingClient", "Current client doesn't support subscriptions.");
                    logger = billingClient.n;
                    result = BillingResults.SUBSCRIPTIONS_NOT_SUPPORTED;
                    logEvent = BillingEvents.failure(9, 2, result);
                }
                // The not-ready and subscriptions-unsupported cases are reported here with the
                // same two calls, after which the loop goes on to the next product.
                logger.logFailure(logEvent);
                billingClient.s(result);
            }
        }
    }
}
