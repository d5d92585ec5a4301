/*
 * Stores the current event's attendee sections in ATTENDEE_SECTIONS through the shared
 * UserDatabaseHelper, behind a lazily created singleton. Sections synced from JSON get a UUID
 * built from the event UUID and the label, and a DISPLAY_ORDER equal to their array index.
 * getSection later finds a row by that same label and event pair. insertAttendeeSections notifies
 * observers under the sectionInfo key, and updateSection does so only when asked.
 */
package com.meldavo.nativenetworking.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.user_database.UserDatabaseHelper;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendeeSectionQueries {

	private static AttendeeSectionQueries instance;

	/**
	 * UUID is a non-null primary key that replaces on conflict, so writing a section with an
	 * existing UUID overwrites that row.
	 */
	public static final String[] columns = {"_id INTEGER",
			"UUID TEXT PRIMARY KEY NOT NULL ON CONFLICT REPLACE",
			"LABEL TEXT",
			"EVENT_UUID TEXT",
			"DISPLAY_ORDER INTEGER",
			"ITEMS_COUNT INTEGER",
			"URL TEXT",
			"ETAG TEXT",
			"ITEMS_FETCHED INTEGER"
	};

	private UserDatabaseHelper userDb;

	public AttendeeSectionQueries(final Context context) {
		userDb = UserDatabaseHelper.getInstance(context);
	}

	public static AttendeeSectionQueries getInstance(Context context) {
		if (instance == null) {
			synchronized (AttendeeSectionQueries.class){
				if (instance == null) {
					instance = new AttendeeSectionQueries(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Does nothing without a current event. Observers are notified once after the whole array, not
	 * once per section.
	 */
	public void insertAttendeeSections(final JSONArray attendeeSectionsJsonArray) {
		final Event currentEvent = EventsManager.getInstance().getCurrentEvent();

		if (currentEvent != null) {
			final String eventUuid = currentEvent.getUuid();

			for (int i = 0; i < attendeeSectionsJsonArray.length(); i++) {
				final JSONObject attendeeObj = attendeeSectionsJsonArray.optJSONObject(i);

				// Insert
				final ContentValues contentValues = getSectionContentValues(attendeeObj);
				// The array index becomes the display order, so the first section in the JSON gets
				// 0.
				contentValues.put("DISPLAY_ORDER", i);
				contentValues.put("EVENT_UUID", eventUuid);

				final String label = contentValues.getAsString("LABEL");
				// The UUID is derived, not read from JSON: event e1 with label Speakers gives
				// e1_Speakers, so syncing that label again in e1 replaces the row.
				contentValues.put("UUID", eventUuid + "_" + label);

				userDb.insertOrReplace("ATTENDEE_SECTIONS", contentValues);
			}

			userDb.notifyObserversOnUIThread("sectionInfo");
		}
	}

	public void updateSection(final ContentValues section, final boolean notify) {
		userDb.insertOrReplace("ATTENDEE_SECTIONS", section);

		if (notify) {
			userDb.notifyObserversOnUIThread("sectionInfo");
		}
	}

	/**
	 * Returns null with no current event, an empty ContentValues when no section matches, and
	 * otherwise the first matching row's columns.
	 */
	public ContentValues getSection(final String sectionLabel) {
		final SQLiteDatabase db = userDb.getReadableDatabase();
		final Event currentEvent = EventsManager.getInstance().getCurrentEvent();

		ContentValues cv = null;

		if(currentEvent != null) {
			final String eventUuid = currentEvent.getUuid();

			final String whereClause = "LABEL"
					+ "=? AND "
					+ "EVENT_UUID"
					+ "=?";
			final String[] whereArgs = {sectionLabel, eventUuid};
			final Cursor data = SQLiteInstrumentation.query(db,
					"ATTENDEE_SECTIONS", null, whereClause, whereArgs, null, null, null);

			cv = new ContentValues();
			if (data != null && data.moveToFirst()) {
				cv = userDb.getContentValuesFromCursor(data);
			}
			if (data != null) {
				data.close();
			}
		}

		return cv;
	}

	/**
	 * optString gives an empty string for a missing key, so an absent label, count or url is
	 * stored as empty text. The count is put as a string.
	 */
	private ContentValues getSectionContentValues(final JSONObject sectionObject) {

		final ContentValues contentValues = new ContentValues();

		contentValues.put("LABEL", sectionObject.optString("label"));
		contentValues.put("ITEMS_COUNT", sectionObject.optString("count"));
		contentValues.put("URL", sectionObject.optString("url"));

		return contentValues;
	}
}
