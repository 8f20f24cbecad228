// Stand-in for the ad service's ad request (a service, not rebuilt), built from its builder a_2.
// Its field a tells whether this device is one of the request's test devices.
package m2;

import android.content.Context;
import android.provider.Settings;

import java.util.HashSet;
import java.util.Set;

public class e_2 {
	public final TestDevices a;

	public e_2(a_2 builder) {
		a = new TestDevices(builder.testDeviceIds);
	}

	public static class a_2 {
		final Set<String> testDeviceIds = new HashSet<>();
	}

	public static class TestDevices {
		private final Set<String> ids;

		TestDevices(Set<String> ids) {
			this.ids = new HashSet<>(ids);
		}

		/** Whether this device's id is among the test devices. */
		public boolean a(Context context) {
			return ids.contains(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		}
	}
}
