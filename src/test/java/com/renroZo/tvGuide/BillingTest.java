/*
 * Drives the billing screen under Robolectric in two setups: with no store service registered, and
 * with a store service bound in process so the client can connect. Each test reads the outcome
 * from three places: the BillingClient log tag, the unlock button's text and the purchase flag in
 * default shared preferences. Replies from the client's background calls reach the main thread
 * only when its looper is idled, so each step that waits on the client either idles once or polls
 * through await. A third test checks two public helpers, one for a dotted suffix and one for the
 * package name.
 */
package com.renroZo.tvGuide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.vending.billing.PlayStoreService;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import app.zallerio.StringSuffixUtils;
import app.zenderen.PackageNameResolver;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Button text while nothing is owned; once the purchase is saved the button shows this text
     * with "Owned: " in front.
     */
    static final String UNLOCK = "Unlock: disable ads";
    /**
     * Preference key the purchase is saved under; the tests read it with false as the default, so
     * a missing key counts as unpaid.
     */
    static final String PURCHASED = "prefPurchased_unlock_disable_ad";

    /**
     * True when any line logged under the BillingClient tag contains text; it is a substring
     * match, so a longer message with the same wording also passes.
     */
    static boolean logged(String text) {
        return ShadowLog.getLogsForTag("BillingClient").stream().anyMatch(l -> l.msg.contains(text));
    }

    /** Idles the main looper until done holds, giving the client's background calls time to answer. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep, so the wait gives up after about five seconds plus
        // idling time without failing; the caller's next assertion then reports the timeout.
        for (int n = 0; n < 500 && !done.getAsBoolean(); n++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void withoutStoreSetupEndsUnavailableAndStaysUnpaid() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        ActivityBilling activity = Robolectric.buildActivity(ActivityBilling.class).setup().get();
        // With no store service registered, the connection attempt fails and logs that billing is
        // unavailable once the looper runs the pending work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("Billing service unavailable on device."));
        assertEquals(0, activity.billingClient.i);
        // Clicking while billing is unavailable must leave both the button text and the saved flag
        // unchanged.
        activity.unlockButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UNLOCK, activity.unlockButton.getText().toString());
        assertFalse(prefs.getBoolean(PURCHASED, false));
    }

    @Test
    public void storeRefusesBuyAndPurchasesAreSavedAndRestored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Registers a service that answers the store's bind action and hands its binder to
        // bindService, so the client connects to it within the test process.
        ComponentName store = new ComponentName("com.android.vending", PlayStoreService.class.getName());
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addServiceIfNotPresent(store);
        packages.addIntentFilterForService(store, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(app).setComponentNameAndServiceForBindService(store, new PlayStoreService().onBind(null));

        ActivityController<ActivityBilling> controller = Robolectric.buildActivity(ActivityBilling.class).setup();
        ActivityBilling activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.billingClient.q());
        // Nothing bought: the click fetches the product details and asks the store, which refuses.
        activity.unlockButton.performClick();
        // The refusal is logged after a background call returns, so this polls until the line
        // appears instead of idling once.
        await(() -> logged("Unable to buy item, Error response code: 3"));
        assertTrue(logged("Unable to buy item, Error response code: 3"));
        assertEquals(UNLOCK, activity.unlockButton.getText().toString());
        assertFalse(prefs.getBoolean(PURCHASED, false));

        // The store's PURCHASES_UPDATED broadcast reaches the handler, which saves it.
        PlayStoreService.recordPurchase(app, "unlock_disable_ad");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean(PURCHASED, false));
        assertEquals("Owned: " + UNLOCK, activity.unlockButton.getText().toString());
        controller.pause().stop().destroy();
        assertEquals(3, activity.billingClient.i);

        // A fresh start restores the purchase from the store.
        prefs.edit().clear().commit();
        ActivityBilling again = Robolectric.buildActivity(ActivityBilling.class).setup().get();
        await(() -> prefs.getBoolean(PURCHASED, false));
        assertEquals("Owned: " + UNLOCK, again.unlockButton.getText().toString());
    }

    @Test
    public void publicHelpers() {
        // Returns the text after the last dot; a trailing dot gives an empty string and null input
        // throws NullPointerException.
        assertEquals("c", StringSuffixUtils.substringAfterLastDot("a.b.c"));
        assertEquals("", StringSuffixUtils.substringAfterLastDot("abc."));
        assertThrows(NullPointerException.class, () -> StringSuffixUtils.substringAfterLastDot(null));
        assertEquals("com.renroZo.tvGuide", PackageNameResolver.resolvePackageName(RuntimeEnvironment.getApplication()));
    }
}
