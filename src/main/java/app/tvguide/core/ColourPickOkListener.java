/*
 * Handles the OK button of a colour picker dialog. It takes the colour chosen in the picker view,
 * shows it on the activity's panel with id panelId, and stores it as an int under prefKey in the
 * default shared preferences. Each instance is bound to one panel and one key.
 */
package app.tvguide.core;

import afzkl.development.mColorPicker.views.ColorPanelView;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import android.preference.PreferenceManager;

import com.renroZo.tvGuide.ActivityColours;

public final class ColourPickOkListener implements DialogInterface.OnClickListener {
    public final ActivityColours activity;
    public final colourpicker.ColourPickerDialog picker;
    public final int panelId;
    public final String prefKey;

    public ColourPickOkListener(ActivityColours activity, colourpicker.ColourPickerDialog picker, int panelId, String prefKey) {
        this.activity = activity;
        this.picker = picker;
        this.panelId = panelId;
        this.prefKey = prefKey;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int color = picker.pickerView.getColor();
        ((ColorPanelView) activity.findViewById(panelId)).setColor(color);
        Context baseContext = activity.getBaseContext();
        // Mode 0 is MODE_PRIVATE on the default preferences file, the same file and mode that
        // ResetColoursListener writes to.
        SharedPreferences.Editor edit = baseContext.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(baseContext), 0).edit();
        edit.putInt(prefKey, color);
        edit.commit();
    }
}
