/*
 * Shows the help screen and wires its three buttons: close gets a FinishActivityListener, while
 * the forum and email buttons get listeners built with this activity and its Resources.
 */
package com.renroZo.tvGuide;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Button;

import app.tvguide.core.FinishActivityListener;
import app.tvguide.core.OpenForumListener;
import app.tvguide.core.SupportEmailListener;

public class ActivityHelp extends Activity {
	
	public final static int NO_VALUE = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once and shared by the forum and email listeners.
        Resources res = this.getResources();
        setContentView(R.layout.help_yahoo);
        Button buttonClose = (Button)this.findViewById(R.id.buttonHelpClose);
        buttonClose.setOnClickListener(new FinishActivityListener(this));
        Button buttonForums = (Button)this.findViewById(R.id.buttonSupportForums);
        buttonForums.setOnClickListener(new OpenForumListener(this, res));
        Button buttonEmail = (Button)this.findViewById(R.id.buttonSupportEmail);
        buttonEmail.setOnClickListener(new SupportEmailListener(this, res));
	}

}
