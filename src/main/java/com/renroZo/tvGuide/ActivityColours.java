/*
 * Lets the user choose six display colours. loadColours reads each colour from the default
 * preferences, using a themed resource colour when none is stored. setupColourPicker paints its
 * panel and attaches a picker dialog whose OK listener receives the panel id and preference key.
 * onCreate must inflate the layout before calling loadColours, because both steps look panels up
 * by id. The reset button gets a ResetColoursListener.
 */
package com.renroZo.tvGuide;

import afzkl.development.mColorPicker.views.ColorPanelView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Button;

import app.tvguide.core.ColourPickOkListener;
import app.tvguide.core.DismissDialogListener;
import app.tvguide.core.ResetColoursListener;
import app.tvguide.core.ShowDialogListener;

import colourpicker.ColourPickerDialog;

public class ActivityColours extends Activity {
	
	public final static int NO_COLOUR = 0;
	
	//std colours
	public int backColour;
	public int altBackColour;
	public int dateBackColour;
	public int newBackColour;
	public int textColour;
	public int showNameColour;
	
	/**
	 * Set by loadColours and null until then.
	 */
	public SharedPreferences prefs;
	
	/**
	 * One dialog is built per panel in advance and shown on each click. The alpha slider is
	 * hidden, so the user cannot change transparency in the picker.
	 */
	@SuppressLint("ApplySharedPref")
	public final void setupColourPicker(int button, int colour, String pref) {
		((ColorPanelView)this.findViewById(button)).setColor(colour);
		ColourPickerDialog dialog = new ColourPickerDialog(this, colour);
		dialog.pickerView.setAlphaSliderVisible(false);
		dialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, 
        		this.getResources().getString(R.string.dialog_color_picker__button_ok),
        		new ColourPickOkListener(this, dialog, button, pref));
        dialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, 
        		this.getResources().getString(R.string.dialog_color_picker__button_cancel),
        		new DismissDialogListener());
        ((ColorPanelView)this.findViewById(button))
        	.setOnClickListener(new ShowDialogListener(dialog));
	}

	public final void loadColours() {
		Resources res = this.getResources();
		this.prefs = this.getSharedPreferences(
				android.preference.PreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE);
		// Each getInt falls back to the resource colour, resolved with the base context's theme.
		// This two-argument getColor needs API 23 or later.
		this.backColour = this.prefs.getInt("colourBack", 
				res.getColor(R.color.colourBack, this.getBaseContext().getTheme()));
		this.altBackColour = this.prefs.getInt("colourAltBack", 
				res.getColor(R.color.colourAltBack, this.getBaseContext().getTheme()));
		this.dateBackColour = this.prefs.getInt("colourDateBack", 
				res.getColor(R.color.colourDateBack, this.getBaseContext().getTheme()));
		this.newBackColour = this.prefs.getInt("colourNewBack", 
				res.getColor(R.color.colourNewBack, this.getBaseContext().getTheme()));
		this.textColour = this.prefs.getInt("colourText", 
				res.getColor(R.color.colourText, this.getBaseContext().getTheme()));
		this.showNameColour = this.prefs.getInt("colourShowName", 
				res.getColor(R.color.colourShowName, this.getBaseContext().getTheme()));
		
		// Each call passes the same key its colour was read under, so the OK listener gets the
		// matching preference name.
		setupColourPicker(R.id.buttonColourBack, this.backColour, "colourBack");
		setupColourPicker(R.id.buttonColourAltBack, this.altBackColour, "colourAltBack");
		setupColourPicker(R.id.buttonColourDateBack, this.dateBackColour, "colourDateBack");
		setupColourPicker(R.id.buttonColourNewBack, this.newBackColour, "colourNewBack");
		setupColourPicker(R.id.buttonColourText, this.textColour, "colourText");
		setupColourPicker(R.id.buttonColourShowName, this.showNameColour, "colourShowName");
    }
	
    @SuppressLint("ApplySharedPref")
	@Override
	public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colours);
        this.loadColours();
        Button buttonReset = (Button)this.findViewById(R.id.coloursButtonReset);
        buttonReset.setOnClickListener(new ResetColoursListener(this));
	}
}
