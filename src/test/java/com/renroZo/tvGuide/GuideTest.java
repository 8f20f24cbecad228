/*
 * Checks that shows saved through ProgramDatabase before the guide starts are listed under their
 * day headers, and that yesterday's header and show are left off the list. store opens the app's
 * database helper directly, writes one header row and its shows, and closes it again, so the
 * activity's setup reads the same stored rows. After the list checks, the database is reopened to
 * confirm the header left off the list is still stored.
 */
package com.renroZo.tvGuide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tvguide.core.Program;
import app.tvguide.core.ProgramDatabase;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /**
     * The given hour on the day offset days from today, with minutes zeroed; seconds and
     * milliseconds keep their current values.
     */
    static Calendar day(int offset, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c;
    }

    /** Saves a date header and the given shows through the app's own database class. */
    static void store(Application app, int offset, String date, Program... shows) {
        ProgramDatabase db = new ProgramDatabase(app);
        db.helper = new ProgramDatabase.DbHelper(app);
        db.database = db.helper.getWritableDatabase();
        db.insertProgram(new Program(day(offset, 0), date));
        for (Program show : shows) db.saveProgram(show);
        db.helper.close();
    }

    @Test
    public void savedShowsAppearUnderTheirDayHeaderAndEndedOnesAreLeftOut() {
        Application app = RuntimeEnvironment.getApplication();
        // Turns off the first-run path so setup goes straight to the list.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstRun", false).commit();
        store(app, -1, "Yesterday", new Program(day(-1, 20), "08:00 PM", "Old", "Gone", "", "NEW", "7", "ABC"));
        // 23:00 today, still listed, while yesterday's 20:00 show is dropped together with its
        // header.
        store(app, 0, "Today", new Program(day(0, 23), "11:00 PM", "Late", "Now", "", "OLD", "2", "CBS"));
        // Beta is saved before Alpha but airs later; the list shows Alpha first, so the order
        // follows air time, not insertion.
        store(app, 1, "Tomorrow",
                new Program(day(1, 21), "09:00 PM", "Beta", "Two", "", "OLD", "5", "NBC"),
                new Program(day(1, 20), "08:00 PM", "Alpha", "One", "Plot", "NEW", "7", "ABC"));

        tvGuide activity = Robolectric.buildActivity(tvGuide.class).setup().get();
        ListAdapter rows = activity.showList.getAdapter();

        // Five rows: today's header, Late, tomorrow's header, Alpha and Beta.
        assertEquals(5, rows.getCount());
        assertEquals("Today", ((Program) rows.getItem(0)).date);
        assertEquals("Late", ((Program) rows.getItem(1)).name);
        View header = rows.getView(2, null, activity.showList);
        assertEquals("Tomorrow", ((TextView) header.findViewById(R.id.showDate)).getText().toString());
        assertEquals(View.VISIBLE, header.findViewById(R.id.showDate).getVisibility());
        View first = rows.getView(3, null, activity.showList);
        assertEquals("Alpha", ((TextView) first.findViewById(R.id.showName)).getText().toString());
        assertEquals("7 ABC", ((TextView) first.findViewById(R.id.channel)).getText().toString());
        assertEquals("Beta", ((Program) rows.getItem(4)).name);
        assertTrue(activity.reloadButton.isShown());
        assertFalse(activity.searchText.isShown());

        ProgramDatabase db = new ProgramDatabase(app);
        db.helper = new ProgramDatabase.DbHelper(app);
        db.database = db.helper.getWritableDatabase();
        // The first row stored, yesterday's header, is still in the table even though it is not
        // listed.
        Program stored = new Program(db.getProgram(1));
        db.helper.close();
        assertTrue(stored.dateOnly);
        assertEquals("Yesterday", stored.date);
    }
}
