/*
 * Opens the support forum address, read from the supportForumLink string resource, with an
 * ACTION_VIEW intent started from the help activity. Whichever installed app handles that link
 * shows it.
 */
package app.tvguide.core;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;

import com.renroZo.tvGuide.ActivityHelp;
import com.renroZo.tvGuide.R;

public final class OpenForumListener implements View.OnClickListener {
    public final ActivityHelp activity;
    public final Resources resources;

    public OpenForumListener(ActivityHelp activity, Resources resources) {
        this.activity = activity;
        this.resources = resources;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(resources.getString(R.string.supportForumLink))));
    }
}
