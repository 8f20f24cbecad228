package app.tvguide.core;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.renroZo.tvGuide.ActivityBilling;
import com.renroZo.tvGuide.R;
import com.renroZo.tvGuide.tvGuide;

import preferences.PreferenceXmlInflater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsFragment extends androidx.preference.b_2
implements
        SharedPreferences.OnSharedPreferenceChangeListener
{
    @Override
    public final void C() {
        K = true;
        SharedPreferences sp = b0.g.j != null ? b0.g.j.c() : null;
        // Unregistering here pairs with the registration in D, so channel lists are only sanitized
        // while this fragment is registered.
        if (sp != null) sp.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void D() {
        K = true;
        Log.d("TVFavesGuide", "FragmentSettings onResume");
        updateUnlockPrefs();
        SharedPreferences sp = b0.g.j != null ? b0.g.j.c() : null;
        if (sp != null) sp.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void Y(String rootKey) {
        androidx.preference.e_2 ppm = this.b0;

        if (ppm == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }

        Context context = S();
        // ppm.e is set true before inflating and reset to false only after the editor is applied.
        // Keep that order.
        ppm.e = true;
        PreferenceXmlInflater inflater = new PreferenceXmlInflater(context, ppm);
        XmlResourceParser xml = context.getResources().getXml(R.xml.preferences);
        PreferenceGroup group;
        try {
            group = inflater.inflate(xml);
        } finally {
            // The parser is closed even when inflation throws.
            xml.close();
        }
        PreferenceScreen screen = (PreferenceScreen) group;
        screen.m(ppm);
        SharedPreferences.Editor editor = ppm.d;
        if (editor != null) editor.apply();
        ppm.e = false;
        // With a rootKey, only the nested PreferenceScreen with that key is shown. A key naming
        // any other preference type throws.
        if (rootKey != null) {
            Preference preference = screen.z(rootKey);
            if (preference instanceof PreferenceScreen) screen = (PreferenceScreen) preference;
            else throw new IllegalArgumentException("Preference object with key " + rootKey + " is not a PreferenceScreen");
        }
        boolean changed = false;
        // Only a different screen is swapped in, after p() on the old one. hasMessages keeps
        // message 1 from being queued twice.
        if (ppm.g != screen) {
            if (ppm.g != null ) ppm.g.p();
            ppm.g = screen;
            changed = true;
        }
        if (changed) {
            if (screen != null) {
                this.d0 = true;
                if (this.e0 && !this.g0.hasMessages(1)) {
                    this.g0.obtainMessage(1).sendToTarget();
                }
            }
        }

        Resources res = q();
        Preference pref;

        pref = (PreferenceCategory) d("prefCatApp");
        if (pref != null) {
            // show the app version
            String new_title = res.getString(R.string.text_version) + " " + tvGuide.getVersionInfo(S());
            // The title is reassigned and j() called only when the text actually differs.
            if (!TextUtils.equals(new_title, pref.o)) {
                pref.o = new_title;
                pref.j();
            }
        }

        // Each link is attached only if its preference exists in R.xml.preferences.
        if ((pref = d("marketLinkRate")) != null) pref.t = new Intent(Intent.ACTION_VIEW, Uri.parse(res.getString(R.string.marketLinkRate)));
        if ((pref = d("marketLinkOther")) != null) pref.t = new Intent(Intent.ACTION_VIEW, Uri.parse(res.getString(R.string.marketLinkOther)));

        if ((pref = d("supportForums")) != null) pref.t = new Intent(Intent.ACTION_VIEW, Uri.parse(res.getString(R.string.supportForumLink)));
        if ((pref = d("supportEmail")) != null) {

            final String uriText = "mailto:" + res.getString(R.string.supportEmailLink) +
                                   "?subject=" + "TVFavesGuide" + " support" +
                                   "&body=" + "\n\n\n---\n" + tvGuide.getDeviceInfo(S());
            pref.t = new Intent(Intent.ACTION_VIEW, Uri.parse(uriText));
        }

        // Runs after the links are set. D calls it too, so the purchase state is re-read each time
        // D runs.
        updateUnlockPrefs();
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
        // Only the two channel-list keys are sanitized. Writing back an equal value raises no
        // further change event, so the rewrite settles after one pass.
        if (key.equals("prefExcludedChannels") || key.equals("prefNonHDChannels")) {
            sanitizeChannelPref(sharedPref, key);
        }
    }

    /**
     * Keeps numeric entries, deduplicated and string-sorted, and drops everything else, listing
     * the dropped entries in an error dialog. For example, "12,abc,2-10,12" is stored as "12,2-10"
     * and "abc" is reported.
     */
    public final void sanitizeChannelPref(SharedPreferences sharedPref, String pref_key) {
        boolean errored = false;
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> channels = new ArrayList<>();
        String channel_list = sharedPref.getString(pref_key, "");
        String[] channel_parts = channel_list.split(",");
        for(String c: channel_parts) {
            if (c.equals("")) continue;
            // we only allow [num-num] and [channel_name] in the pref(s)
            Pattern pattern = Pattern.compile("[0-9]*\\.?[0-9]+|[0-9]*\\.?[0-9]+-[0-9]*\\.?[0-9]+");
            Matcher matcher = pattern.matcher(c);
            if (matcher.matches()) {
                if (! channels.contains(c)) channels.add(c);
            } else {
                if (! names.contains(c)) names.add(c);
                errored = true;
            }
        }

        Collections.sort(names);
        Collections.sort(channels);

        String sanitized_channels = AssembleCommaSeparated(channels);

        Context context = S();
        SharedPreferences.Editor edit_prefs = context.getSharedPreferences(androidx.preference.PreferenceManager.getDefaultSharedPreferencesName(context), 0).edit();
        edit_prefs.putString(pref_key, sanitized_channels);
        // commit is synchronous, so the cleaned list is stored before the dialog appears.
        edit_prefs.commit();

        if(errored) {
            String assembled_names = AssembleCommaSeparated(names);
            Resources res = q();

            String msg = res.getString(R.string.pref_channels_must_be_comma_separated) + "\n" +
                         res.getString(R.string.pref_channels_bad) + ":" + assembled_names;
            res = q();
            Context c = S();
            AlertDialog.Builder builder = new AlertDialog.Builder(c);
            builder.setTitle(res.getString(R.string.dialog_error_title));
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(msg);
            builder.setPositiveButton(res.getString(R.string.dialog_ok), null);
            builder.show();
        }
    }

    @SuppressLint("ApplySharedPref")
    public final void updateUnlockPrefs () {

        Context context = S();
        boolean approved = context.getSharedPreferences(androidx.preference.PreferenceManager.getDefaultSharedPreferencesName(context), 0).getBoolean("prefPurchased_unlock_disable_ad", false);

        Log.d("TVFavesGuide", "prefPurchasedDisableAds:" + approved);

        // enable the ad switch only once the unlock was purchased
        Preference cb = d("prefDisableAds");
        // The ad switch is toggled and refreshed only when its enabled state differs from the
        // purchase flag.
        if (cb != null && cb.w != approved) {
            cb.w = approved;
            cb.k(cb.x());
            cb.j();
        }

        cb = d("unlockFeatures");
        if (cb != null) {
            cb.t = new Intent(S(), ActivityBilling.class);
        }
    }

    // Used to sanitize the preferences which has a list of channels, but allows names as well as channel-#
    public static String AssembleCommaSeparated (ArrayList<String> channels) {
        // An empty list gives "", with no separators.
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
