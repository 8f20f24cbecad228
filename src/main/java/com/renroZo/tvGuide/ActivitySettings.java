package com.renroZo.tvGuide;

import android.os.Bundle;

import androidx.fragment.app.z_2;

import app.tvguide.core.SettingsFragment;

import androidx.appcompat.app.AppCompatActivity;

public class ActivitySettings extends AppCompatActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_settings);
		z_2 manager = v_3.a.l;
		androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(manager);
		// Puts the settings fragment in the container without a tag; the transaction is committed
		// straight after.
		transaction.e(R.id.settings_container, new SettingsFragment(), null, 2);
		transaction.d(false);
	}
}
