/*
 * Holds one row of the TV guide table in memory, either a full listing or a date marker for which
 * only dateOnly, date and showDate matter. The constructors build it from a query cursor, from
 * parsed listing fields or from a bare date, and toValues turns it back into ContentValues for
 * ProgramDatabase to insert. The KEY_ column names tie this class to ProgramDatabase's schema, so
 * a rename there must be matched here.
 */
package app.tvguide.core;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.Calendar;

public final class Program extends Application {
	public Calendar showDate;
	public String showTime;
	public String name;
	public String episode;
	public String description;
	public String runTime;
	public String showNew = "";
	public String channelNum;
	 public String altChannels = "";
	public String channelName;
	/**
	 * Defaults to true, so a Program is a date marker unless a constructor sets it to false.
	 */
	public boolean dateOnly = true;
	public String date;
	public boolean selected;
	public boolean excluded;
	public int id;

	// From cursor to in-memory representation
	public Program(final Cursor cursor) {
		// Columns are looked up by name, so the cursor must already sit on a row; getProgram and
		// checkProgram call moveToFirst before handing it over.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(cursor.getLong(cursor.getColumnIndex(ProgramDatabase.KEY_SHOWDATE)));
		this.showDate = c;
		this.showTime = cursor.getString(cursor.getColumnIndex(ProgramDatabase.KEY_SHOWTIME));
		this.name = cursor.getString(cursor.getColumnIndex(ProgramDatabase.KEY_NAME));
		this.episode = cursor.getString(cursor.getColumnIndex(ProgramDatabase.KEY_EPISODE));
		this.description = cursor.getString(cursor.getColumnIndex(ProgramDatabase.KEY_DESCRIPTION));
		this.runTime = cursor.getString(cursor.getColumnIndex(ProgramDatabase.KEY_RUNTIME));
		this.showNew = cursor.getString(cursor.getColumnIndex(ProgramDatabase.KEY_SHOWNEW));
		this.channelNum = cursor.getString(cursor.getColumnIndex(ProgramDatabase.KEY_CHANNELNUM));
		this.altChannels = cursor.getString(cursor.getColumnIndex(ProgramDatabase.KEY_ALTCHANNELS));
		this.channelName = cursor.getString(cursor.getColumnIndex(ProgramDatabase.KEY_CHANNELNAME));
		// toValues stores the flag as a boolean, which SQLite keeps as 1 or 0, so only a stored 1
		// reads back as a date marker.
		this.dateOnly = cursor.getInt(cursor.getColumnIndex(ProgramDatabase.KEY_JUST_A_DATE)) == 1;
		this.date = cursor.getString(cursor.getColumnIndex(ProgramDatabase.KEY_DATE));
		this.excluded = false;
		this.selected = false;
		this.id = cursor.getInt(cursor.getColumnIndex(ProgramDatabase.KEY_ROWID));
		// The cursor is consumed here, so callers must not read from it after building a Program,
		// as in new Program(getProgram(rowId)).
		cursor.close();
	}

	/**
	 * A listing with no run time or alternate channels yet; both become empty strings rather than
	 * null so later string handling such as addAltChannel's equals check works, while date stays
	 * null.
	 */
	public Program(final Calendar showDate, final String showTime, final String name,
			final String episode, final String description, final String showNew, final String channelNum, final String channelName) {
		this.showDate = showDate;
		this.showTime = showTime;
		this.name = name;
		this.episode = episode;
		this.description = description;
		this.runTime = "";
		this.showNew = showNew;
		this.channelNum = channelNum;
		this.altChannels = "";
		this.channelName = channelName;
		this.dateOnly = false;
		this.excluded = false;
		this.selected = false;
	}

	/**
	 * A date marker: only showDate, date and description are set, and the listing fields keep
	 * their defaults (null, or "" for showNew and altChannels).
	 */
	public Program(final Calendar showDate, final String date) {
		this.showDate = showDate;
		this.date = date;
		this.description = "";
		this.dateOnly = true;
	}

	public Program(final Calendar showDate, final String showTime, final String name,
					final String episode, final String description, final String runTime,
					final String showNew, final String channelNum, final String altChannels,
					final String channelName, final boolean excluded, final boolean selected) {
		this.showDate = showDate;
		this.showTime = showTime;
		this.name = name;
		this.episode = episode;
		this.description = description;
		this.runTime = runTime;
		this.showNew = showNew;
		this.channelNum = channelNum;
		this.altChannels = altChannels;
		this.channelName = channelName;
		this.dateOnly = false;
		this.excluded = excluded;
		this.selected = selected;
	}

	// In-memory representation to ContentValues ; for insertion
	public final ContentValues toValues() {
        ContentValues values = new ContentValues();

		// Date markers save only three columns, so every listing column of that row stays NULL in
		// the table.
		if (dateOnly) {
			values.put(ProgramDatabase.KEY_JUST_A_DATE, dateOnly);
			values.put(ProgramDatabase.KEY_DATE, date);
			values.put(ProgramDatabase.KEY_SHOWDATE, showDate.getTimeInMillis());
		} else {
			values.put(ProgramDatabase.KEY_SHOWDATE, showDate.getTimeInMillis());
			values.put(ProgramDatabase.KEY_SHOWTIME, showTime);
			values.put(ProgramDatabase.KEY_NAME, name);
			values.put(ProgramDatabase.KEY_EPISODE, episode);
			values.put(ProgramDatabase.KEY_DESCRIPTION, description);
			values.put(ProgramDatabase.KEY_RUNTIME, runTime);
            values.put(ProgramDatabase.KEY_SHOWNEW, showNew);
            values.put(ProgramDatabase.KEY_CHANNELNUM, channelNum);
			values.put(ProgramDatabase.KEY_ALTCHANNELS, altChannels);
			values.put(ProgramDatabase.KEY_CHANNELNAME, channelName);
			values.put(ProgramDatabase.KEY_JUST_A_DATE, dateOnly);
			values.put(ProgramDatabase.KEY_DATE, date);
		}

        return values;
    }
}
