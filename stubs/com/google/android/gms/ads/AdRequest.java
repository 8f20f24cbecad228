// Stand-in for the ad service's ad request (a service, not rebuilt), built from its Builder.
// It tells whether this device is one of the request's test devices.
package com.google.android.gms.ads;

import android.content.Context;
import android.provider.Settings;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
	private final Set<String> testDeviceIds;

	public AdRequest(Builder builder) {
		testDeviceIds = new HashSet<>(builder.testDeviceIds);
	}

	public static class Builder {
		/**
		 * No build() here, unlike the library's Builder.
		 */
		final Set<String> testDeviceIds = new HashSet<>();
	}

	/** Whether this device's id is among the test devices. */
	public boolean isTestDevice(Context context) {
		return testDeviceIds.contains(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}
}
