package app.tvguide.core;

import android.content.DialogInterface;

/**
 * Used where a listener is required but no extra action is wanted.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Cancel only closes the colour picker.
    }
}
