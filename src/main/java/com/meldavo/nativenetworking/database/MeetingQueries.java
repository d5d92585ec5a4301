/*
 * Writes rows to the MEETING table and marks meetings read, through the shared UserDatabaseHelper
 * behind a lazily created singleton. Marking a meeting read also sets READ on its MESSAGES rows,
 * notifies observers, and sends a shortcut refresh broadcast with the Context kept at
 * construction.
 */
package com.meldavo.nativenetworking.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.meldavo.user_database.UserDatabaseHelper;
import com.meldavo.utils.FragmentUtils;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class MeetingQueries {

	private static MeetingQueries instance;

	private UserDatabaseHelper userDb;
	private Context context;

	public MeetingQueries(final Context context) {
		userDb = UserDatabaseHelper.getInstance(context);
		this.context = context;
	}

	public static MeetingQueries getInstance(Context context) {
		if (instance == null) {
			synchronized (MeetingQueries.class){
				if (instance == null) {
					instance = new MeetingQueries(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Uses CONFLICT_REPLACE, so a row with a conflicting key is replaced. Returns true for any row
	 * id and false for -1.
	 */
	public boolean insertMeetingRequest(final ContentValues values) {
		final SQLiteDatabase db = userDb.getWritableDatabase();
		final long rowId = SQLiteInstrumentation.insertWithOnConflict(db, "MEETING", null, values, SQLiteDatabase.CONFLICT_REPLACE);

		return rowId >= 0;
	}

	/**
	 * Sets READ to 1 on every message with this MEETING_UUID and on the meeting with this UUID,
	 * reusing the same values and argument. It then notifies both the allConversations key and the
	 * meeting's own UUID.
	 */
	public void markMeetingAsRead(final String meetingUUID) {
		final SQLiteDatabase db = userDb.getWritableDatabase();

		final ContentValues cv = new ContentValues();
		cv.put("READ", 1);
		final String[] whereArgs = {meetingUUID};
		final String whereMessage = "MEETING_UUID" + "=?";
		SQLiteInstrumentation.update(db, "MESSAGES", cv, whereMessage, whereArgs);

		final String whereMeeting = "UUID" + "=?";
		SQLiteInstrumentation.update(db, "MEETING", cv, whereMeeting, whereArgs);

		userDb.notifyObserversOnUIThread("allConversations");
		userDb.notifyObserversOnUIThread(meetingUUID);

		FragmentUtils.sendRefreshShortcutsBroadcast(context);
	}

	/**
	 * Removes every MEETING row with raw SQL and notifies no observers.
	 */
	public void deleteAllMeetings() {
		final SQLiteDatabase db = userDb.getWritableDatabase();
		SQLiteInstrumentation.execSQL(db, "DELETE FROM " + "MEETING");
	}

}
