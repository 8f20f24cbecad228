/*
 * Hosts a SettingsFragment. After the layout is inflated, one transaction replaces whatever is in
 * settings_container with a new fragment, with no tag and no back-stack entry.
 */
package com.renroZo.tvGuide;

import android.os.Bundle;

import app.tvguide.core.SettingsFragment;

import androidx.appcompat.app.AppCompatActivity;

public class ActivitySettings extends AppCompatActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_settings);
		androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.settings_container, new SettingsFragment(), null);
		transaction.commit();
	}
}
