/*
 * Closes the help activity by calling finish on it when the view it is set on is clicked.
 */
package app.tvguide.core;

import android.view.View;

import com.renroZo.tvGuide.ActivityHelp;

public final class FinishActivityListener implements View.OnClickListener {
    public final ActivityHelp activity;

    public FinishActivityListener(ActivityHelp activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
