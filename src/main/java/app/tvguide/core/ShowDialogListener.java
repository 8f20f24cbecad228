package app.tvguide.core;

import android.app.Dialog;
import android.view.View;

import com.renroZo.tvGuide.ActivityColours;

public final class ShowDialogListener implements View.OnClickListener {
    public final colourpicker.ColourPickerDialog dialog;

    public ShowDialogListener(colourpicker.ColourPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog = this.dialog;
        int i = ActivityColours.NO_COLOUR;
        dialog.show();
    }
}
