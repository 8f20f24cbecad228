package app.tvguide.core;

import android.app.Activity;
import android.view.View;

import com.renroZo.tvGuide.ActivityHelp;

public final class FinishActivityListener implements View.OnClickListener {
    public final ActivityHelp activity;

    public FinishActivityListener(ActivityHelp activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Activity activity = this.activity;
        int i = ActivityHelp.NO_VALUE;
        activity.finish();
    }
}
