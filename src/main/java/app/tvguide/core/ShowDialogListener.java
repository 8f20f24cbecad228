/*
 * Shows the given colour picker dialog each time the view it is set on is clicked.
 */
package app.tvguide.core;

import android.view.View;

public final class ShowDialogListener implements View.OnClickListener {
    public final colourpicker.ColourPickerDialog dialog;

    public ShowDialogListener(colourpicker.ColourPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.show();
    }
}
