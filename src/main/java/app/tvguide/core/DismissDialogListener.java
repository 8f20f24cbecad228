package app.tvguide.core;

import android.content.DialogInterface;

import com.renroZo.tvGuide.ActivityColours;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = ActivityColours.NO_COLOUR;
    }
}
