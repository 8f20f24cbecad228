/*
 * Tests the colour settings screen, the guide list that paints itself from the stored colours, and
 * the help screen's buttons. The three arrays pair each of the six colour panels with its default
 * colour resource and its preference key by index, so each loop over 0 to 5 checks panel, default
 * and key together. pickBy opens a panel's picker dialog and taps a third of the way into the
 * picker, so the chosen colour differs from the default, and leaves the test to press OK or
 * Cancel. The guide test writes its rows through the app's database class before the activity
 * starts, because setup loads the list.
 */
package com.renroZo.tvGuide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import afzkl.development.mColorPicker.views.ColorPanelView;
import app.tvguide.core.Program;
import app.tvguide.core.ProgramDatabase;
import colourpicker.ColourPickerDialog;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ColoursHelpTest {
	/**
	 * All three arrays share this order; index 1 is the alternate background, which the first test
	 * sets to a custom value before starting.
	 */
	static final int[] PANELS = { R.id.buttonColourBack, R.id.buttonColourAltBack, R.id.buttonColourDateBack,
			R.id.buttonColourNewBack, R.id.buttonColourText, R.id.buttonColourShowName };
	static final int[] DEFAULTS = { R.color.colourBack, R.color.colourAltBack, R.color.colourDateBack,
			R.color.colourNewBack, R.color.colourText, R.color.colourShowName };
	static final String[] KEYS = { "colourBack", "colourAltBack", "colourDateBack", "colourNewBack", "colourText",
			"colourShowName" };

	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * Resolves a colour resource through the application context into the ARGB int that panels and
	 * preferences hold.
	 */
	int colour(int res) {
		return RuntimeEnvironment.getApplication().getColor(res);
	}

	ColourPickerDialog pickBy(ActivityColours activity, int panel) {
		activity.findViewById(panel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ColourPickerDialog dialog = (ColourPickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		View picker = dialog.pickerView;
		// The picker must be laid out with a width, or the tap coordinates below would all be
		// zero.
		assertTrue(picker.getWidth() > 0);
		long t = SystemClock.uptimeMillis();
		// A down then an up at one point with the same timestamp forms a tap; x and y are both
		// width/3, so on a 300-pixel picker the tap lands at (100, 100).
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			picker.dispatchTouchEvent(MotionEvent.obtain(t, t, action, picker.getWidth() / 3f, picker.getWidth() / 3f, 0));
		return dialog;
	}

	int panel(ActivityColours activity, int id) {
		return ((ColorPanelView) activity.findViewById(id)).getColor();
	}

	@Test
	public void coloursArePickedStoredAndReset() {
		// Stored before the activity starts so setup has to read it; the loop then expects this
		// value at index 1 and the defaults everywhere else.
		prefs.edit().putInt("colourAltBack", 0xFF123456).commit();
		ActivityColours activity = Robolectric.buildActivity(ActivityColours.class).setup().get();
		for (int i = 0; i < 6; i++)
			assertEquals(KEYS[i], i == 1 ? 0xFF123456 : colour(DEFAULTS[i]), panel(activity, PANELS[i]));

		ColourPickerDialog dialog = pickBy(activity, R.id.buttonColourBack);
		int picked = dialog.pickerView.getColor();
		assertNotEquals(colour(R.color.colourBack), picked);
		// OK both saves the picked colour under its key and repaints the panel with it.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(picked, prefs.getInt("colourBack", 0));
		assertEquals(picked, panel(activity, R.id.buttonColourBack));

		dialog = pickBy(activity, R.id.buttonColourText);
		assertNotEquals(colour(R.color.colourText), dialog.pickerView.getColor());
		// Cancel leaves no key behind and the panel keeps showing its default.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.contains("colourText"));
		assertEquals(colour(R.color.colourText), panel(activity, R.id.buttonColourText));

		// Reset writes every default into preferences instead of removing the keys, so getInt
		// finds the default rather than its 0 fallback.
		activity.findViewById(R.id.coloursButtonReset).performClick();
		for (int i = 0; i < 6; i++) {
			assertEquals(KEYS[i], colour(DEFAULTS[i]), prefs.getInt(KEYS[i], 0));
			assertEquals(KEYS[i], colour(DEFAULTS[i]), panel(activity, PANELS[i]));
		}
	}

	@Test
	public void guideRowsUseStoredColours() {
		// Only the back and text colours are customised, so each assertion below shows whether a
		// view reads a stored preference or a default.
		prefs.edit().putInt("colourBack", 0xFF336699).putInt("colourText", 0xFF993300).commit();
		ProgramDatabase db = new ProgramDatabase(RuntimeEnvironment.getApplication());
		db.helper = new ProgramDatabase.DbHelper(RuntimeEnvironment.getApplication());
		db.database = db.helper.getWritableDatabase();
		Calendar when = Calendar.getInstance();
		when.add(Calendar.HOUR, 2);
		db.saveProgram(new Program(when, "08:00 PM", "Some Show", "Pilot", "About it", "", "7", "ABC"));
		// A date-only row at the same time; the list shows it at position 0, ahead of the show.
		db.insertProgram(new Program(when, "2026 Sat, Dec 12"));
		db.helper.close();

		tvGuide guide = Robolectric.buildActivity(tvGuide.class).setup().get();
		ListView list = guide.findViewById(R.id.showList);
		View header = list.getAdapter().getView(0, null, list);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("2026 Sat, Dec 12", ((TextView) header.findViewById(R.id.showDate)).getText().toString());
		assertEquals(0xFF993300, ((TextView) header.findViewById(R.id.showDate)).getCurrentTextColor());
		// The header background comes from the date-background default while its text uses the
		// stored text colour.
		assertEquals(colour(R.color.colourDateBack), ((ColorDrawable) header.getBackground()).getColor());
		assertEquals("Some Show", ((TextView) row.findViewById(R.id.showName)).getText().toString());
		assertEquals(0xFF336699, ((ColorDrawable) row.getBackground()).getColor());
		assertEquals(0xFF993300, ((TextView) row.findViewById(R.id.episode)).getCurrentTextColor());
		// The show name keeps the default name colour even though the text colour is customised.
		assertEquals(colour(R.color.colourShowName), ((TextView) row.findViewById(R.id.showName)).getCurrentTextColor());
	}

	@Test
	public void helpButtonsOpenForumMailAndClose() {
		ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class).setup().get();
		help.findViewById(R.id.buttonSupportForums).performClick();
		Intent forum = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, forum.getAction());
		assertEquals(help.getString(R.string.supportForumLink), forum.getDataString());

		help.findViewById(R.id.buttonSupportEmail).performClick();
		Intent mail = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		String draft = mail.getData().getSchemeSpecificPart();
		// The mail draft is a mailto URI whose query holds subject and body; the body ends with a
		// dashed line and the device info.
		assertTrue(draft, draft.startsWith(help.getString(R.string.supportEmailLink) + "?subject=TVFavesGuide support&body="));
		assertTrue(draft, draft.endsWith("---\n" + tvGuide.getDeviceInfo(help)));

		assertFalse(help.isFinishing());
		help.findViewById(R.id.buttonHelpClose).performClick();
		assertTrue(help.isFinishing());
	}
}
