/*
 * Links sessions to calendar event ids in the CALENDAR_ENTRIES table of the user database,
 * supporting lookup by session, insertion of a pair and deletion of every row for a session. One
 * shared instance wraps UserDatabaseHelper, and getInstance creates it on first use.
 */
package com.meldavo.user_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class CalendarEntriesQueries {

	public static final String TABLE_NAME = "CALENDAR_ENTRIES";
	
	public static final String SESSION_UUID = "SESSION_UUID";
	public static final String CALENDAR_EVENT_ID = "CALENDAR_EVENT_ID";
	
	/**
	 * In these column definitions, the UNIQUE clause ignores a repeated pair of session and
	 * calendar id instead of failing, while one session can still map to several calendar ids.
	 */
	public static final String[] columns = {"_id INTEGER PRIMARY KEY AUTOINCREMENT", SESSION_UUID + " TEXT", CALENDAR_EVENT_ID + " TEXT", "UNIQUE (" + SESSION_UUID + ", " + CALENDAR_EVENT_ID + ") ON CONFLICT IGNORE"};

	private UserDatabaseHelper userDb;

	private static CalendarEntriesQueries instance;
	/**
	 * Only the context from the first call is used; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static CalendarEntriesQueries getInstance(Context context) {
		if (instance == null) {
			synchronized (CalendarEntriesQueries.class) {
				if (instance == null) {
					instance = new CalendarEntriesQueries(context);
				}
			}
		}
		return instance;
	}
	
	public CalendarEntriesQueries(Context context) {
		userDb = UserDatabaseHelper.getInstance(context);
	}

	/**
	 * Returns the calendar id from the first matching row, or null when no row matches;
	 * String.valueOf turns a null sessionID into the text "null".
	 */
	public String getCalendarEventId(String sessionID) {
		// The session id is escaped and quoted before it is put into the where clause
		Cursor cursor = userDb.query(TABLE_NAME, "WHERE "+ SESSION_UUID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(sessionID)));
		String result = null;
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			result = cursor.getString(cursor.getColumnIndex(CALENDAR_EVENT_ID));
		}
		cursor.close();
		return result;
	}
	
	public void insert(String sessionID, String calendarEventID) {
	    ContentValues cv = new ContentValues();
	    cv.put(SESSION_UUID, sessionID);
	    cv.put(CALENDAR_EVENT_ID, calendarEventID);
		userDb.insert(TABLE_NAME, cv);
	}
	
	public void delete(String sessionID) {
        // The session id is bound through the placeholder, and every row for that session is
        // removed.
        String delete = SESSION_UUID + "=?";
        String[] deleteParameters = { sessionID };
        SQLiteDatabase db = userDb.getWritableDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(TABLE_NAME, delete, deleteParameters);
        } else {
            SQLiteInstrumentation.delete(db, TABLE_NAME, delete, deleteParameters);
        }
	}
	
}
