/*
 * Keeps the TV guide in a single SQLite table holding both listings and date markers, with Program
 * as the row type in both directions. Every method works through the public database field, so a
 * caller must open it before any call. saveProgram skips channels excluded in preferences and
 * merges duplicates via checkProgram, keeping the lowest channel number. updateChannelNumbers then
 * reorders one row's primary and alternate channels using a caller-supplied set of non-HD
 * channels.
 */
package app.tvguide.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

public final class ProgramDatabase {

	public final Context context;
	public DbHelper helper;
	public SQLiteDatabase database;
	public String searchQuery = "";
	public boolean searchMode = false;

	static final String KEY_ROWID = "_id";

	static final String KEY_SHOWDATE = "showDate";
	static final String KEY_SHOWTIME = "showTime";
	static final String KEY_NAME = "name";
	static final String KEY_EPISODE = "episode";
	static final String KEY_DESCRIPTION = "description";
	static final String KEY_RUNTIME = "runTime";
	static final String KEY_SHOWNEW = "showNew";
	static final String KEY_CHANNELNUM = "channelNum";
	static final String KEY_ALTCHANNELS = "altChannels";
	static final String KEY_CHANNELNAME = "channelName";
	static final String KEY_JUST_A_DATE = "justAdate";
	static final String KEY_DATE = "date";

	/**
	 * Program(Cursor) reads columns by name, so this order is free, but each column it reads must
	 * be listed here.
	 */
	private static final String[] GETTABLES = new String[] { KEY_ROWID,
			KEY_SHOWDATE, KEY_SHOWTIME, KEY_NAME, KEY_EPISODE, KEY_DESCRIPTION,
			KEY_RUNTIME, KEY_SHOWNEW, KEY_CHANNELNUM, KEY_ALTCHANNELS,
			KEY_CHANNELNAME, KEY_JUST_A_DATE, KEY_DATE };

	private static final String DATABASE_NAME = "data";
	private static final String DATABASE_TABLE = "tvguide";
	/**
	 * Raising this number runs onUpgrade, which drops the table and every stored row.
	 */
	private static final int DATABASE_VERSION = 2;

	public ProgramDatabase(Context ctx) {
		this.context = ctx;
	}

	public static final class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
			// Every column is nullable because date markers leave all listing columns empty;
			// showDate holds epoch milliseconds.
			db
					.execSQL("create table "
							+ DATABASE_TABLE
							+ " ("
							+ KEY_ROWID
							+ " integer primary key autoincrement, "
							+ KEY_SHOWDATE
							+ " long null, "
							+ KEY_SHOWTIME
							+ " text null, "
							+ KEY_NAME
							+ " text null, "
							+ KEY_EPISODE
							+ " text null, "
							+ KEY_DESCRIPTION
							+ " text null, "
							+ KEY_RUNTIME
							+ " text null, "
							+ KEY_SHOWNEW
							+ " text null, "
							+ KEY_CHANNELNUM
							+ " text null, "
							+ KEY_ALTCHANNELS
							+ " text null, "
							+ KEY_CHANNELNAME
							+ " text null, "
							+ KEY_JUST_A_DATE
							+ " integer null, "
							+ KEY_DATE + " text null);");
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("TVFavesGuide", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

	/**
	 * With prefExcludedChannels "5,10-20", channel "15" misses "5", then "10-20" splits into 10
	 * and 20 and 15 falls in range, so it is blocked. A name entry only blocks an exact match.
	 */
	private boolean blockExcludedChannel(String channel) {
		String exclusions = context.getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(context), 0).getString("prefExcludedChannels", "");
		String[] parts = exclusions.split(",");
		for (String exclude : parts) {
			// "channel" may be a # or a channel name. Channel # may be floating point.
			if (exclude.equals(channel)) return true;
			if (exclude.contains("-")) {
				String[] lowHigh = exclude.split("-");
				double low = Double.parseDouble(lowHigh[0]);
				double high = Double.parseDouble(lowHigh[1]);
				double number = Double.parseDouble(channel);
				if (number >= low && number <= high) return true;
			}
		}
		return false;
	}

	/**
	 * Returns 0 when the channel is excluded, -1 when the database is closed, the existing row id
	 * for a duplicate, or the result of insert.
	 */
	public final long saveProgram(Program program) {
		// save program in db if not duplicate
		long rowId = -1;
		if (database.isOpen()) {
			// if the channel is excluded, don't save the program
			if (blockExcludedChannel(program.channelNum)) return 0;

			// check if program already in DB & r == null if not
			Program r = checkProgram(program.showDate, program.showTime,
					program.name, program.episode);
			if (r != null) {
				// dup alert. if dup, check if current program's channel # is
				// lower than existing
				if (Double.parseDouble(r.channelNum) > Double
						.parseDouble(program.channelNum)) {
					// if lower, set current as primary channel
					updateChannel(r.id, program.channelNum,
							program.channelName);
				}
				rowId = r.id;
			} else {
				ContentValues initialValues = program.toValues();
				// insert returns the new row id, or -1 if the insert fails.
				rowId = database.insert(DATABASE_TABLE, null, initialValues);
			}
		}
		return rowId;
	}

	/**
	 * Unlike saveProgram, this does no exclusion check and no duplicate check.
	 */
	public final void insertProgram(Program program) {
		if (database.isOpen()) {
			ContentValues initialValues = program.toValues();
			database.insert(DATABASE_TABLE, null, initialValues);
		}
	}

	/**
	 * Reads the row first so the new channel is appended to its current list, e.g. "7" plus "9"
	 * gives "7,9".
	 */
	public final void addAltChannel(long rowId, String channel) {
		ContentValues args = new ContentValues();

		// Alt channels are joined with "," as in updateChannelNumbers, so each piece matches the
		// non-HD channel list.
		Program pgm = new Program(getProgram(rowId));
		if (!pgm.altChannels.equals(""))
			pgm.altChannels += "," + channel;
		else
			pgm.altChannels = channel;
		args.put(KEY_ALTCHANNELS, pgm.altChannels);

		if (database.isOpen())
			database.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null);
	}

	public final void updateChannel(long rowId, String channel, String channelName) {
		ContentValues args = new ContentValues();
		args.put(KEY_CHANNELNUM, channel);
		args.put(KEY_CHANNELNAME, channelName);
		if (database.isOpen())
			database.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null);
	}

	/**
	 * 5.0 gives "5" and 5.1 gives "5.1", so whole channel numbers are stored without a decimal
	 * part.
	 */
	public static String formatChannel(double channelNum) {
		long iPart = (long) channelNum;
		if (channelNum == iPart) return String.format(Locale.US, "%d", iPart);
		else return String.format("%s", channelNum);
	}

	// Picks the lowest HD channel (or the lowest non-HD one if there is no HD channel)
	// as the primary channel and keeps the others as alt channels.
	public final void updateChannelNumbers(long rowId, HashSet<String> nonHDChannels) {
		ContentValues args = new ContentValues();

		Program pgm = new Program(getProgram(rowId));
		Double currentChannelNum;
		String newChannel;
		ArrayList<String> newAltChannels = new ArrayList<String>();
		// first, break down all the currentChannels (including alt) into single
		// entities
		String[] currentChannelsArray = (pgm.channelNum + "," + pgm.altChannels).split(",");
		Double HDChannelNum = Double.MAX_VALUE;
		Double NonHDChannelNum = Double.MAX_VALUE;
		for (String channel : currentChannelsArray) {
			Double tmp = Double.parseDouble(channel.trim());
			// The set is matched against the untrimmed piece, while the number is parsed from the
			// trimmed one.
			if (nonHDChannels.contains(channel)) {
				// put in the SD bucket
				if (tmp < NonHDChannelNum) {
					NonHDChannelNum = tmp;
				}
			} else {
				// put in the HD bucket
				if (tmp < HDChannelNum) {
					HDChannelNum = tmp;
				}
			}

			// Every distinct piece is collected, the primary included; the winner is removed from
			// this list below.
			boolean dup = false;
			for (String newAlt : newAltChannels) {
				if (newAlt.equals(channel)) {
					dup = true;
					break;
				}
			}
			if (!dup) {
				newAltChannels.add(channel);
			}
		}

		// Assign the winner HDChannelNum
		if (HDChannelNum < Integer.MAX_VALUE) {
			newChannel = formatChannel(HDChannelNum);
			currentChannelNum = HDChannelNum;
		} else {
			newChannel = formatChannel(NonHDChannelNum);
			currentChannelNum = NonHDChannelNum;
		}

		// For channelNum "702", altChannels "2,7" and non-HD set {2, 7}: the HD minimum is 702, so
		// "702" becomes primary and is removed, leaving "2,7" as alternates.
		String c = formatChannel(currentChannelNum);
		newAltChannels.remove(c);

		// join the remaining channels as alt channels
		StringBuilder newAlt = new StringBuilder();
		boolean first = true;
		for (String newAltCh : newAltChannels) {
			if (!first) newAlt.append(",");
			else first = false;
			newAlt.append(newAltCh);
		}
		args.put(KEY_CHANNELNUM, newChannel);
		args.put(KEY_ALTCHANNELS, newAlt.toString());
		if (database.isOpen())
			database.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null);
	}

	/**
	 * Removes listings and date markers alike.
	 */
	public final void clearAll() { database.delete(DATABASE_TABLE, null, null); }

	/**
	 * A distinct query on the row id; the cursor is moved to its first row, and for an unknown id
	 * it is simply empty.
	 */
	public final Cursor getProgram(long rowId) {
		Cursor cursor = database.query(true, DATABASE_TABLE, GETTABLES, KEY_ROWID + "=" + rowId, null, null, null, null, null);
		if (cursor != null)
			cursor.moveToFirst();
		return cursor;
	}

	/**
	 * A duplicate means same showDate millis, showTime, name and episode; the strings are bound as
	 * arguments, and a found row is turned into a Program, which closes the cursor.
	 */
	private Program checkProgram(Calendar showDate, String showTime, String name, String episode) {
		Cursor cursor = database.query(DATABASE_TABLE, GETTABLES, KEY_SHOWDATE
				+ "=" + showDate.getTimeInMillis() + " AND " + KEY_SHOWTIME + "=? AND " + KEY_NAME + "=? AND "
				+ KEY_EPISODE + "=? ", new String[] { showTime, name, episode },
				null, null, null);
		Program pgm = null;
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				pgm = new Program(cursor);
			} else {
				cursor.close();
			}
		}
		return pgm;
	}

	/**
	 * Date markers are the only rows that set the date column, so this tells whether a given day
	 * is already stored.
	 */
	public final boolean hasDate(String date) {
		boolean hasDate = false;
		Cursor cursor = database.query(DATABASE_TABLE, new String[] { KEY_DATE },
				KEY_DATE + "=?", new String[] { date }, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			hasDate = true;
		}
		cursor.close();
		return hasDate;
	}

	/**
	 * Returns distinct names sorted by name, skipping "" and "..."; a null or empty match returns
	 * them all, otherwise a case-insensitive substring test filters them.
	 */
	public final ArrayList<String> searchShowNames(String match) {
		Cursor cursor = database.query(true, DATABASE_TABLE,
				new String[] {KEY_NAME}, KEY_NAME + "!='' AND "
						+ KEY_NAME + "!='...'", null, null, null, KEY_NAME, null);

		int nameColumn = cursor.getColumnIndex(KEY_NAME);
		cursor.moveToFirst();
		ArrayList<String> names = new ArrayList<>();
		String showName;
		while (!cursor.isAfterLast()) {
			if (match != null && !match.isEmpty()) {
				showName = cursor.getString(nameColumn);
				if (showName.toUpperCase().contains(match.toUpperCase())) {
					names.add(showName);
				}
			} else {
				showName = cursor.getString(nameColumn);
				names.add(showName);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return names;
	}
}
