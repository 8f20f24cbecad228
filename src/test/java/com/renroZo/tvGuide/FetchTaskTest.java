/*
 * Runs the guide's Reload button end to end against a local HTTP listings service on port 8642,
 * either ListingsServer or an HttpServer whose reply bodies are set per path in answers. reload
 * builds the activity once, clicks Reload, polls until the update AsyncTask has finished, and
 * flattens the adapter into strings: headers as "# day" and shows as time, channel, name, episode,
 * new flag and description. Error cases are read back through clickOk, which presses OK on the
 * latest dialog and records any activity that click started. Expected times are built with local
 * and at, so the rows follow the test machine's default time zone.
 */
package com.renroZo.tvGuide;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import app.tvguide.core.Program;
import listings.ListingsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reload (FetchTask) against the listings stand-in, or a throwaway server for odd answers. */
@RunWith(RobolectricTestRunner.class)
public class FetchTaskTest {
	/**
	 * Login reply that serve installs and that the last case of reloadReportsMalformedAnswers
	 * restores, carrying a token, zero offsets, empty daylight-saving bounds and three numbered
	 * properties.
	 */
	private static final String LOGIN = "{\"token\":\"t1\", \"DSTUTCOffset\": \"0\", \"StdUTCOffset\": \"0\", \"DSTStart\": \"\", "
			+ "\"DSTEnd\": \"\", \"properties\": {\"2002\": \"10001\", \"2003\": \"USA\", \"2004\": \"H1:X\"}}";
	/**
	 * Reply bodies keyed by request path; a concurrent map because the server's handler thread
	 * reads it while the test thread replaces entries between reloads.
	 */
	private final Map<String, String> answers = new ConcurrentHashMap<>();
	private HttpServer server;
	private SharedPreferences prefs;
	private ActivityController<tvGuide> controller;
	private tvGuide activity;
	/**
	 * The activity started by the latest OK click, or null when that click started none.
	 */
	private Intent started;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// firstRun false keeps setup off the first-run path; these credentials log in, as
		// reloadShowsFavouritesFromListingsService shows, while later tests change them to force
		// failures.
		prefs.edit().putBoolean("firstRun", false).putString("prefUsername", "alice@example.com")
				.putString("prefPassword", "tvfan1").commit();
	}

	@After
	public void tearDown() {
		// Frees port 8642 for the next test whichever server held it, and destroys the activity if
		// reload built one.
		ListingsServer.stop();
		if (server != null) server.stop(0);
		if (controller != null) controller.destroy();
	}

	@Test
	public void reloadShowsFavouritesFromListingsService() throws Exception {
		ListingsServer.start(8642);
		List<String> rows = reload();
		// No alert dialog means the fetch finished without an error.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Guide updated", ShadowToast.getTextOfLatestToast());
		// the lower channel, listed second, is primary; the other is kept as an alternate
		String tide = time(local(1, 21, 0)) + " | 7 WABC | Harbour Nights | The Tide Turns | NEW | "
				+ "A storm cuts the harbour off from the town. Alternate Channels: [12]";
		// Passing rows.toString() as the message prints every row when the check fails.
		assertTrue(rows.toString(), rows.contains(tide));
		assertTrue(rows.contains(time(local(1, 19, 30)) + " | 4 WNBC | The Quiz Hour | Semi-Final | NEW | "
				+ "Four teams play for a place in the final. Alternate Channels: [704]"));
		assertTrue(rows.contains(time(local(2, 8, 0)) + " | 5.1 KCAL | Field Notes | Wetlands | NEW | "
				+ "Birds of the estuary. Alternate Channels: [13]"));
		assertTrue(rows.contains(time(local(3, 12, 30)) + " | 4 WNBC | The Quiz Hour | Round One | OLD | The first heats."));
		assertTrue(rows.contains(time(local(5, 20, 0)) + " | 13 WNET | Field Notes | Deserts | OLD | Life without rain."));
		// one header a day, ahead of that day's shows
		for (int d = 1; d <= 6; d++) assertEquals(1, rows.stream().filter(("# " + day(local(d, 0, 0)))::equals).count());
		// The first day's header comes before its show, and the next day's header after it.
		assertTrue(rows.indexOf("# " + day(local(1, 0, 0))) < rows.indexOf(tide));
		assertTrue(rows.indexOf(tide) < rows.indexOf("# " + day(local(2, 0, 0))));
	}

	@Test
	public void reloadAppliesChannelAndDateRules() throws Exception {
		// Channel 3 and the range 20 to 30 are excluded, and 4 is marked non-HD, which is the
		// source of the SD label in the Weighed row.
		prefs.edit().putString("prefExcludedChannels", "3,20-30").putString("prefNonHDChannels", "4").commit();
		// base is tomorrow at 20:00 local; the next airings follow at one, two and three hours
		// later, so none share a time.
		long base = local(1, 20, 0), now = System.currentTimeMillis();
		// 12:30 UTC tomorrow, which in a zone far from UTC may fall on another local day; the
		// expected row is formatted from the same instant, so the check holds in any zone.
		long noon = at(TimeZone.getTimeZone("UTC"), 1, 12, 30);
		// Seven airings with one timing each: Merged on three channels, Weighed on two, Gone only
		// on excluded 25, Moved on excluded 3 and 5.1, Recent half an hour ago, Past three hours
		// ago, and Noon.
		serve("[\"S1\", \"EP2\"]", airing("Merged", true, base, "12 WPIX", "7 WABC", "9 WWOR") + ","
				+ airing("Weighed", false, base + 3600000L, "4 KNBC", "704 KNBC") + ","
				+ airing("Gone", false, base + 7200000L, "25 KXX") + ","
				+ airing("Moved", false, base + 10800000L, "3 WXX", "5.1 KCAL") + ","
				+ airing("Recent", false, now - 1800000L, "7 WABC") + ","
				+ airing("Past", false, now - 3 * 3600000L, "7 WABC") + ","
				+ airing("Noon", false, noon, "7 WABC"));
		List<String> rows = reload();
		// Channel 7 is primary though listed second; 12 and 9 stay as alternates in the order they
		// were listed.
		assertTrue(rows.toString(), rows.contains(time(base) + " | 7 WABC | Rules | Merged | NEW | About Merged Alternate Channels: [12,9]"));
		// the lowest HD channel wins over a lower SD one, which stays as an SD alternate
		assertTrue(rows.contains(time(base + 3600000L) + " | 704 KNBC | Rules | Weighed | OLD | About Weighed Alternate Channels: [4SD]"));
		// Moved loses excluded channel 3 and keeps 5.1, with no alternates left to show.
		assertTrue(rows.contains(time(base + 10800000L) + " | 5.1 KCAL | Rules | Moved | OLD | About Moved"));
		// A show that began 30 minutes ago is still listed, while Past, three hours old, is
		// dropped like Gone, whose only channel is excluded.
		assertTrue(rows.contains(time(now - 1800000L) + " | 7 WABC | Rules | Recent | OLD | About Recent"));
		assertTrue(rows.contains(time(noon) + " | 7 WABC | Rules | Noon | OLD | About Noon"));
		assertTrue(rows.stream().noneMatch(r -> r.contains("Gone") || r.contains("Past")));
		// Counted straight from the tvguide table, so a show that the adapter hides but the
		// database keeps would fail here.
		assertEquals(0, DatabaseUtils.queryNumEntries(activity.dbAdapter.database, "tvguide", "episode in ('Gone', 'Past')"));
		// one header for the day of four shows, and no day twice
		assertEquals(1, Collections.frequency(rows, "# " + day(base)));
		// Equal counts before and after distinct mean no header appears twice.
		assertEquals(rows.stream().filter(r -> r.startsWith("# ")).count(), rows.stream().filter(r -> r.startsWith("# ")).distinct().count());
	}

	@Test
	public void reloadWithoutNetworkOrCredentials() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the second half can restore the network after the no-network case.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the fetch shows the no-internet message and OK starts nothing.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		reload();
		assertEquals(activity.getString(R.string.error_no_internet), clickOk());
		assertNull(started);
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// An empty password gives the not-set message, and OK opens the settings screen.
		prefs.edit().putString("prefPassword", "").commit();
		reload();
		assertEquals(activity.getString(R.string.error_user_pass_not_set), clickOk());
		assertEquals(ActivitySettings.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void reloadRefusedByListingsService() throws Exception {
		ListingsServer.start(8642);
		// A password the listings service refuses: login fails and OK opens settings.
		prefs.edit().putString("prefPassword", "wrong").commit();
		reload();
		assertEquals(activity.getString(R.string.error_login_failed), clickOk());
		assertEquals(ActivitySettings.class.getName(), started.getComponent().getClassName());
		// an account with no favourites is offered the manage-shows page
		prefs.edit().putString("prefUsername", "bob@example.com").putString("prefPassword", "couch2").commit();
		reload();
		assertEquals(activity.getString(R.string.error_toast_no_shows), clickOk());
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(activity.getString(R.string.zap_manageShows_url), started.getDataString());
		// With the server stopped the connection is refused; that message is shown as it stands
		// and OK starts nothing.
		ListingsServer.stop();
		reload();
		assertEquals("The connection was refused. Please try again later.", clickOk());
		assertNull(started);
	}

	@Test
	public void reloadReportsMalformedAnswers() throws Exception {
		// Favourites and an empty episode list are served, but the login answer is replaced below,
		// so the next two reloads fail at login.
		serve("[\"S1\"]", "");
		// An HTML page naming a mobile hotspot in place of the login JSON gives the hotspot
		// message.
		answers.put("/login", "<html>Mobile Hotspot: sign in</html>");
		reload();
		assertEquals(activity.getString(R.string.error_mobile_hotspot), clickOk());
		// an unknown login answer with no mail app: the error dialogs, the answer among them
		answers.put("/login", "<html>Service moved</html>");
		// Reset so only the dialogs of this reload are collected; with no mail app registered they
		// include the no-email message beside the raw answer.
		ShadowDialog.reset();
		reload();
		List<String> messages = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) messages.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
		assertTrue(messages.toString(), messages.contains(activity.getString(R.string.error_no_email_intent)));
		assertTrue(messages.contains("Unknown Login Error"));
		assertTrue(messages.contains("<html>Service moved</html>"));
		// with a mail app, Send mails the report of a favourites answer that does not parse
		answers.put("/login", LOGIN);
		// shows is a number, not an array, so parsing the favourites fails after a good login.
		answers.put("/api/user/favorites", "{\"shows\": 5}");
		// Registers an activity accepting ACTION_SEND of message/rfc822, so the error report can
		// be sent.
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("message/rfc822");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);
		ShadowDialog.reset();
		reload();
		// With a mail app available, the first dialog shown is the prompt to send the report.
		AlertDialog report = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals(activity.getString(R.string.error_dialog_message), shadowOf(report).getMessage());
		report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Send opens a chooser whose EXTRA_INTENT carries the mail intent itself.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String mailed = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(mailed, mailed.contains("Note\n----\nJSONObject assignment error - fave shows"));
		// The raw answer travels either in the mail text or in an attached file; when a stream is
		// attached, its contents are checked instead.
		Uri trace = send.getParcelableExtra(Intent.EXTRA_STREAM);
		if (trace != null) mailed = new String(Files.readAllBytes(Paths.get(trace.getPath())), StandardCharsets.UTF_8);
		assertTrue(mailed, mailed.contains("{\"shows\": 5}"));
	}

	/** Starts the guide (once), clicks Reload, waits for the fetch and returns the rows as shown. */
	private List<String> reload() throws Exception {
		// Builds the activity only on the first call, so later reloads in one test reuse the same
		// activity and its database.
		if (activity == null) activity = (controller = Robolectric.buildActivity(tvGuide.class).setup()).get();
		activity.findViewById(R.id.buttonReload).performClick();
		// 30 s deadline; the task works on a background thread, and idling the main looper each
		// round lets its main-thread callbacks run.
		long deadline = System.currentTimeMillis() + 30000;
		while (activity.updateTask.getStatus() != AsyncTask.Status.FINISHED) {
			assertTrue("fetch timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One more idle runs anything the finished task posted before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter adapter = activity.showList.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Program p = (Program) adapter.getItem(i);
			View v = adapter.getView(i, null, activity.showList);
			// Blank lines in the description collapse to one space so the alternate-channel text
			// joins the same string; the new flag comes from the Program, not from the view.
			rows.add(p.dateOnly ? "# " + text(v, R.id.showDate) : p.showTime + " | " + text(v, R.id.channel) + " | "
					+ text(v, R.id.showName) + " | " + text(v, R.id.episode) + " | " + p.showNew + " | "
					+ text(v, R.id.showDesc).replace("\n\n", " "));
		}
		return rows;
	}

	/** Clicks OK on the latest dialog and returns its message; started is the activity OK started. */
	private String clickOk() {
		// Throws NullPointerException when no alert dialog has been shown.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity consumes what it returns, so each call sees only what this click
		// started.
		started = shadowOf(activity).getNextStartedActivity();
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	private void serve(String shows, String episodes) throws Exception {
		answers.put("/login", LOGIN);
		answers.put("/api/user/favorites", "{\"shows\": " + shows + "}");
		answers.put("/api/program/overviewDetails", "{\"seriesTitle\": \"Rules\", \"upcomingEpisodeTab\": [" + episodes + "]}");
		// Bound to loopback on the port ListingsServer uses, so the app's requests reach whichever
		// server is running.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8642), 0);
		server.createContext("/", exchange -> {
			// Drains the request body before replying; each path the app requests must have an
			// entry in answers.
			exchange.getRequestBody().readAllBytes();
			byte[] body = answers.get(exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	/**
	 * Builds one episode's JSON with a single timing in UTC to the minute; each channel is "number
	 * callSign" split on the space, so "5.1 KCAL" becomes an lcn of "5.1" and a callSign of
	 * "KCAL".
	 */
	private static String airing(String episode, boolean isNew, long time, String... channels) {
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		StringBuilder list = new StringBuilder();
		for (String channel : channels) {
			String[] c = channel.split(" ");
			list.append(list.length() > 0 ? ", " : "").append("{\"lcn\": \"" + c[0] + "\", \"callSign\": \"" + c[1] + "\"}");
		}
		return "{\"episodeTitle\": \"" + episode + "\", \"synopsis\": \"About " + episode + "\", \"isNew\": " + isNew
				+ ", \"timings\": [{\"time\": \"" + utc.format(new Date(time)) + "\", \"channels\": [" + list + "]}]}";
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static long local(int days, int hour, int minute) {
		return at(TimeZone.getDefault(), days, hour, minute);
	}

	/**
	 * Moves the given number of days from now in that zone, then sets the hour and minute and
	 * clears seconds and milliseconds.
	 */
	private static long at(TimeZone zone, int days, int hour, int minute) {
		Calendar c = Calendar.getInstance(zone);
		c.add(Calendar.DATE, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * 12-hour time with AM/PM in the default zone, the form the rows show; 21:00 prints as "09:00
	 * PM".
	 */
	private static String time(long millis) {
		return new SimpleDateFormat("hh:mm a", Locale.US).format(new Date(millis));
	}

	/**
	 * Header text: year, short weekday, a comma, short month and the day without padding.
	 */
	private static String day(long millis) {
		return new SimpleDateFormat("yyyy EEE',' MMM d", Locale.US).format(new Date(millis));
	}
}
