package billingutil;

import android.os.Bundle;
import android.util.Log;

/** Stand-in: the billing client's log, and readers of a store answer's code and message. */
public final class BillingLog {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    /** RESPONSE_CODE, or 6 (error) when the answer or its code is missing. */
    public static int responseCode(Bundle bundle, String tag) {
        if (bundle == null || !(bundle.get("RESPONSE_CODE") instanceof Integer)) {
            warn(tag, "No response code in the store's answer.");
            return 6;
        }
        return bundle.getInt("RESPONSE_CODE");
    }

    public static String debugMessage(Bundle bundle, String tag) {
        return bundle == null ? "" : bundle.getString("DEBUG_MESSAGE", "");
    }
}
