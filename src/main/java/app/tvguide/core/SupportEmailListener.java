/*
 * Opens a mail app with a support message whose body carries the device details, using the
 * resources handed in to look up the support address.
 */
package app.tvguide.core;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;

import com.renroZo.tvGuide.ActivityHelp;
import com.renroZo.tvGuide.R;
import com.renroZo.tvGuide.tvGuide;

public final class SupportEmailListener implements android.view.View.OnClickListener {
    public SupportEmailListener (ActivityHelp activity, Resources res) { this.activity = activity; this.resources = res; }

    /**
     * The Intent is started from the stored activity, so the listener must be attached while that
     * activity is alive.
     */
    public final void onClick(View v) {
        // compose a support e-mail with the device info in the body
        final String uriText = "mailto:" + resources.getString(R.string.supportEmailLink) +
                               "?subject=" + "TVFavesGuide" + " support" +
                               "&body=" + "\n\n\n---\n" + tvGuide.getDeviceInfo(activity.getBaseContext());
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uriText)));
    }

    public final ActivityHelp activity;
    public final Resources resources;
}
