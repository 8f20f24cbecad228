/*
 * Shows the app settings, fills in the version title and link intents, and keeps the
 * purchase-dependent preferences in step with the stored unlock flag. While the fragment is
 * resumed it listens for changes to the two channel-list preferences and rewrites each one with
 * only numbers or number ranges, sorted and deduplicated. Rejected entries are shown in an error
 * dialog. AssembleCommaSeparated is the shared joiner used to write the list back.
 */
package app.tvguide.core;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.renroZo.tvGuide.ActivityBilling;
import com.renroZo.tvGuide.R;
import com.renroZo.tvGuide.tvGuide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsFragment extends PreferenceFragmentCompat
implements
        SharedPreferences.OnSharedPreferenceChangeListener
{
    @Override
    public final void onPause() {
        super.onPause();
        SharedPreferences sp = getPreferenceManager().getSharedPreferences();
        // Unregistering here pairs with the registration in onResume, so channel lists are only sanitized
        // while this fragment is registered.
        if (sp != null) sp.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * The unlock state is re-read before listening starts, so returning from the billing screen
     * updates the ad switch.
     */
    @Override
    public final void onResume() {
        super.onResume();
        Log.d("TVFavesGuide", "FragmentSettings onResume");
        updateUnlockPrefs();
        SharedPreferences sp = getPreferenceManager().getSharedPreferences();
        if (sp != null) sp.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);

        Resources res = getResources();
        Preference pref;

        // findPreference returns null when the key is not in the preferences resource, hence the
        // null checks on every lookup below.
        pref = (PreferenceCategory) findPreference("prefCatApp");
        if (pref != null) {
            // show the app version
            String new_title = res.getString(R.string.text_version) + " " + tvGuide.getVersionInfo(requireContext());
            // The title is reassigned only when the text actually differs.
            if (!TextUtils.equals(new_title, pref.getTitle())) {
                pref.setTitle(new_title);
            }
        }

        if ((pref = findPreference("marketLinkRate")) != null) pref.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(res.getString(R.string.marketLinkRate))));
        if ((pref = findPreference("marketLinkOther")) != null) pref.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(res.getString(R.string.marketLinkOther))));

        if ((pref = findPreference("supportForums")) != null) pref.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(res.getString(R.string.supportForumLink))));
        if ((pref = findPreference("supportEmail")) != null) {

            // The support mail's body carries device details after a separator so that replies can
            // see the device setup.
            final String uriText = "mailto:" + res.getString(R.string.supportEmailLink) +
                                   "?subject=" + "TVFavesGuide" + " support" +
                                   "&body=" + "\n\n\n---\n" + tvGuide.getDeviceInfo(requireContext());
            pref.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uriText)));
        }

        // Runs after the links are set. onResume calls it too, so the purchase state is re-read each
        // time onResume runs.
        updateUnlockPrefs();
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
        // Only the two channel-list keys are sanitized; every other preference change passes
        // through untouched.
        if (key.equals("prefExcludedChannels") || key.equals("prefNonHDChannels")) {
            sanitizeChannelPref(sharedPref, key);
        }
    }

    /**
     * Splits the stored list on commas, keeps entries that look like channel numbers or ranges,
     * writes the cleaned list back and reports rejected entries in a dialog.
     */
    public final void sanitizeChannelPref(SharedPreferences sharedPref, String pref_key) {
        boolean errored = false;
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> channels = new ArrayList<>();
        String channel_list = sharedPref.getString(pref_key, "");
        String[] channel_parts = channel_list.split(",");
        for(String c: channel_parts) {
            // Empty pieces, from "5,,7" or an empty preference, are skipped silently and never
            // reported.
            if (c.equals("")) continue;
            // we only allow [num-num] and [channel_name] in the pref(s)
            Pattern pattern = Pattern.compile("[0-9]*\\.?[0-9]+|[0-9]*\\.?[0-9]+-[0-9]*\\.?[0-9]+");
            Matcher matcher = pattern.matcher(c);
            if (matcher.matches()) {
                // Entries are deduplicated by exact text, so "5" and "5.0" both survive.
                if (! channels.contains(c)) channels.add(c);
            } else {
                if (! names.contains(c)) names.add(c);
                errored = true;
            }
        }

        // The sort is by string, so "10" comes before "9".
        Collections.sort(names);
        Collections.sort(channels);

        String sanitized_channels = AssembleCommaSeparated(channels);

        Context context = requireContext();
        // commit writes synchronously; if the write fires this listener again, the list is already
        // clean, so the second pass leaves it as is and shows no dialog.
        SharedPreferences.Editor edit_prefs = context.getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(context), 0).edit();
        edit_prefs.putString(pref_key, sanitized_channels);
        edit_prefs.commit();

        // The rejected entries have already been dropped from the saved preference, so the dialog
        // is the only place they remain visible.
        if(errored) {
            String assembled_names = AssembleCommaSeparated(names);
            Resources res = getResources();

            String msg = res.getString(R.string.pref_channels_must_be_comma_separated) + "\n" +
                         res.getString(R.string.pref_channels_bad) + ":" + assembled_names;
            res = getResources();
            Context c = requireContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(c);
            builder.setTitle(res.getString(R.string.dialog_error_title));
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(msg);
            builder.setPositiveButton(res.getString(R.string.dialog_ok), null);
            builder.show();
        }
    }

    /**
     * Enables the ad switch only when the purchase flag is true and points unlockFeatures at the
     * billing screen; it runs on create and on every resume.
     */
    @SuppressLint("ApplySharedPref")
    public final void updateUnlockPrefs () {

        Context context = requireContext();
        boolean approved = context.getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(context), 0).getBoolean("prefPurchased_unlock_disable_ad", false);

        Log.d("TVFavesGuide", "prefPurchasedDisableAds:" + approved);

        // enable the ad switch only once the unlock was purchased
        Preference cb = findPreference("prefDisableAds");
        // setEnabled is called only when the state really changes.
        if (cb != null && cb.isEnabled() != approved) {
            cb.setEnabled(approved);
        }

        cb = findPreference("unlockFeatures");
        if (cb != null) {
            cb.setIntent(new Intent(requireContext(), ActivityBilling.class));
        }
    }

    // Used to sanitize the preferences which has a list of channels, but allows names as well as channel-#
    public static String AssembleCommaSeparated (ArrayList<String> channels) {
        // An empty list gives "", and a single entry is written without any comma.
        StringBuilder editable_names = new StringBuilder();
        {
            boolean first = true;
            for (String s : channels) {
                if (!first) editable_names.append(",");
                else first = false;
                editable_names.append(s);
            }
        }
        return editable_names.toString();
    }
}
