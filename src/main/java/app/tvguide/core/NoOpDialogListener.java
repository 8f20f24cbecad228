/*
 * Dialog click listener whose onClick ignores both the dialog and the button pressed.
 */
package app.tvguide.core;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener
{ 
	@Override
	public final void onClick(final DialogInterface dialog, final int wht) 
	{ 
		//NO OP
	}
}
