/*
 * Restores six colour settings to the app's colour resources, each resolved against the current
 * theme. The values are written into the default shared preferences under fixed keys, and the
 * activity's loadColours is called once the write finishes.
 */
package app.tvguide.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;

import android.preference.PreferenceManager;

import com.renroZo.tvGuide.ActivityColours;
import com.renroZo.tvGuide.R;

public final class ResetColoursListener implements View.OnClickListener {
    public final ActivityColours activity;

    public ResetColoursListener(ActivityColours activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Resources resources = activity.getResources();
        Context baseContext = activity.getBaseContext();
        // This is the same default preferences file and mode that ColourPickOkListener writes to,
        // so a reset overwrites any colour stored there under these six keys.
        SharedPreferences.Editor edit = baseContext.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(baseContext), 0).edit();
        edit.putInt("colourBack", resources.getColor(R.color.colourBack, activity.getBaseContext().getTheme()));
        edit.putInt("colourAltBack", resources.getColor(R.color.colourAltBack, activity.getBaseContext().getTheme()));
        edit.putInt("colourDateBack", resources.getColor(R.color.colourDateBack, activity.getBaseContext().getTheme()));
        edit.putInt("colourNewBack", resources.getColor(R.color.colourNewBack, activity.getBaseContext().getTheme()));
        edit.putInt("colourText", resources.getColor(R.color.colourText, activity.getBaseContext().getTheme()));
        edit.putInt("colourShowName", resources.getColor(R.color.colourShowName, activity.getBaseContext().getTheme()));
        // commit() writes synchronously, so all six values are stored before loadColours() runs.
        edit.commit();
        activity.loadColours();
    }
}
