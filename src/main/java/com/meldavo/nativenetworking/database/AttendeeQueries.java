/*
 * Stores attendees in the ATTENDEES table and links them to sections through
 * ATTENDEE_SECTION_ATTENDEES, using a shared UserDatabaseHelper behind a lazily created singleton.
 * A list sync starts in insertAttendees. It writes each JSON attendee as a partial row with
 * DETAILS_FETCHED 0 and links it to the section. It then deletes attendees of that section label
 * in the current event that were not in the batch. Full profiles go through the full-attendee
 * values builder, which sets DETAILS_FETCHED to 1. The label-based read and delete need a current
 * event from EventsManager; without one they run no SQL and return null or false.
 */
package com.meldavo.nativenetworking.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.user_database.UserDatabaseHelper;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeQueries {

	private static AttendeeQueries instance;

	/**
	 * Column definitions for attendees, each a name plus SQLite type. UUID is declared PRIMARY KEY
	 * ON CONFLICT REPLACE, so a row with an existing UUID replaces the old one instead of failing,
	 * while _id is a plain integer.
	 */
	public static final String[] columns = {"_id INTEGER",
			"UUID TEXT PRIMARY KEY ON CONFLICT REPLACE",
			"TITLE TEXT",
			"FULL_NAME TEXT",
			"FIRST_NAME TEXT",
			"LAST_NAME TEXT",
			"COMPANY TEXT",
			"POSITION TEXT",
			"TAGS TEXT",
			"URL TEXT",
			"TABLE_IMAGE_URL TEXT",
			"OPTED_OUT INTEGER",
			"IMAGE_URL TEXT",
			"DETAIL_IMAGE_URL TEXT",
			"ABOUT_ME TEXT",
			"ABOUT_MY_COMPANY TEXT",
			"PHONE TEXT",
			"EMAIL TEXT",
			"WEBSITES TEXT",
			"TWITTER TEXT",
			"XING TEXT",
			"LINKEDIN TEXT",
			"ETAG TEXT",
			"DETAILS_FETCHED INTEGER"
	};

	private UserDatabaseHelper userDb;


	public AttendeeQueries(final Context context) {
		userDb = UserDatabaseHelper.getInstance(context);
	}

	/**
	 * Double-checked lazy creation. Only the first caller's Context builds the instance, and later
	 * calls get that same instance whatever Context they pass.
	 */
	public static AttendeeQueries getInstance(Context context) {
		if (instance == null) {
			synchronized (AttendeeQueries.class){
				if (instance == null) {
					instance = new AttendeeQueries(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Escapes the UUID into a quoted SQL literal and maps the first matching row to an Attendee.
	 * Returns null when nothing matches or the cursor is null, and closes the cursor on both
	 * paths.
	 */
	public Attendee getAttendee(String attendeeUuid) {
		final Cursor cursor = userDb.query("ATTENDEES",
				" WHERE " + "UUID" + "=" + DatabaseUtils.sqlEscapeString(attendeeUuid));
		if (cursor != null && cursor.moveToFirst()) {
			Attendee newAttendee = Attendee.attendeeFromCursor(cursor);
			cursor.close();
			return newAttendee;
		}
		if (cursor != null) {
			cursor.close();
		}
		return null;
	}


	/**
	 * The where clause is used as given, with no bound arguments; the result is true only if at
	 * least one row was removed.
	 */
	public boolean deleteAttendees(final String where) {
		final SQLiteDatabase db = userDb.getWritableDatabase();
		final boolean wasDeleted = SQLiteInstrumentation.delete(db, "ATTENDEES", where, null) > 0;

		return wasDeleted;
	}

	/**
	 * Deletes attendees linked to any section with this label in the current event, except those
	 * listed in attendeeUuidsList. The list goes into NOT IN (...) as-is, so it must already be
	 * comma-separated quoted literals, as insertAttendees builds it. Only ATTENDEES rows are
	 * deleted; the link rows stay.
	 */
	public boolean deleteAttendeesByLabel(final String sectionLabel, final String attendeeUuidsList) {
		final Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		boolean wasDeleted = false;

		if(currentEvent != null){
			final String eventUuid = currentEvent.getUuid();
			final StringBuilder query = new StringBuilder();

			// With a list, the clause reads UUID IN (SELECT ATTENDEE_UUID FROM
			// ATTENDEE_SECTION_ATTENDEES WHERE ATTENDEE_SECTION_UUID IN (SELECT UUID FROM
			// ATTENDEE_SECTIONS WHERE LABEL=? AND EVENT_UUID=?)AND UUID NOT IN ('a','b')); the two
			// ? take the label and event UUID.
			query.append("UUID");
			query.append(" IN (SELECT ");
			query.append("ATTENDEE_UUID");
			query.append(" FROM ");
			query.append("ATTENDEE_SECTION_ATTENDEES");
			query.append(" WHERE ");
			query.append("ATTENDEE_SECTION_UUID");
			query.append(" IN (SELECT ");
			query.append("UUID");
			query.append(" FROM ");
			query.append("ATTENDEE_SECTIONS");
			query.append(" WHERE ");
			query.append("LABEL");
			query.append("=?");
			query.append(" AND ");
			query.append("EVENT_UUID");
			query.append("=?)");

			// Optionally, don't delete the attendees over there to start with
			if (attendeeUuidsList != null) {
				query.append("AND ");
				query.append("UUID");
				query.append(" NOT IN (");
				query.append(attendeeUuidsList);
				query.append(")");
			}

			// Closes the outer IN subquery, so the optional NOT IN filter sits inside it.
			query.append(");");

			final SQLiteDatabase db = userDb.getWritableDatabase();
			wasDeleted = SQLiteInstrumentation.delete(db, "ATTENDEES", query.toString(),
					new String[]{sectionLabel, eventUuid}) > 0;
		}

		return wasDeleted;
	}


	/**
	 * Syncs one section's list from JSON: each entry is parsed, stored as a partial row, linked to
	 * sectionUuid, and its escaped UUID is collected. For UUIDs a and b the collected text is
	 * 'a','b' once the trailing comma is trimmed. That text then spares them when the section
	 * label's other attendees are deleted. An empty array skips the deletion, so nothing is
	 * removed.
	 */
	public void insertAttendees(final String sectionUuid, final String sectionLabel, final JSONArray attendeesJsonArray, final boolean notify) throws JSONException {
		userDb.getWritableDatabase();

		final StringBuilder allAttendeeUuids = new StringBuilder();
		for (int i = 0; i < attendeesJsonArray.length(); i++) {
			final JSONObject attendeeObj = attendeesJsonArray.optJSONObject(i);

			// Parse JSON into attendee object
			final Attendee attendee = Attendee.attendeeFromJSON(attendeeObj, null);

			// Insert attendee into database
			final ContentValues contentValues = getContentValuesFromPartialAttendee(attendee);
			insertOrReplaceAttendee(contentValues, sectionUuid, notify);

			// String.valueOf turns a null UUID into the text null, so the entry becomes 'null'.
			allAttendeeUuids.append(DatabaseUtils.sqlEscapeString(String.valueOf(attendee.getUuid())));
			allAttendeeUuids.append(",");
		}

		// Remove any unused attendees from database if any exist
		if(allAttendeeUuids.length() > 0) {
			// Drops the trailing comma so the list is valid inside NOT IN (...).
			allAttendeeUuids.deleteCharAt(allAttendeeUuids.length() - 1);
			deleteAttendeesByLabel(sectionLabel, allAttendeeUuids.toString());
		}

		// With notify, observers hear once per attendee, keyed by UUID, and once more here, keyed
		// by the section label.
		if (notify) {
			userDb.notifyObserversOnUIThread(sectionLabel);
		}
	}

	public void insertOrReplaceFullAttendee(final Attendee attendee, final String sectionUuid, final boolean notify) {
		insertOrReplaceAttendee(getContentValuesFromFullAttendee(attendee), sectionUuid, notify);
	}

	/**
	 * Writes the attendee row, then adds a section link only when both UUIDs are non-empty. A null
	 * or empty sectionUuid therefore stores the attendee with no link. The notification key is the
	 * attendee UUID.
	 */
	public void insertOrReplaceAttendee(final ContentValues attendeeValues, final String sectionUuid, final boolean notify) {
		final String attendeeUuid = attendeeValues.getAsString("UUID");
		userDb.insertOrReplace("ATTENDEES", attendeeValues);

		// Add attendee section association if available
		if(!TextUtils.isEmpty(attendeeUuid) && !TextUtils.isEmpty(sectionUuid)) {
			final ContentValues valuesForSection = new ContentValues();
			valuesForSection.put("ATTENDEE_UUID", attendeeUuid);
			valuesForSection.put("ATTENDEE_SECTION_UUID", sectionUuid);
			userDb.insertOrReplace("ATTENDEE_SECTION_ATTENDEES", valuesForSection);
		}

		if (notify) {
			userDb.notifyObserversOnUIThread(attendeeValues.getAsString("UUID"));
		}
	}

	/**
	 * Returns false when the insert reports -1, the failure value of SQLite inserts. On success it
	 * notifies the allConversations key, not the attendee UUID.
	 */
	public boolean insertAttendee(final Attendee attendee) {
		final SQLiteDatabase db = userDb.getWritableDatabase();

		final ContentValues contentValues = getContentValuesFromFullAttendee(attendee);

		final long newRowId = SQLiteInstrumentation.insert(db, "ATTENDEES", null, contentValues);

		if (newRowId == -1) {
			// something went wrong
			return false;
		} else {
			userDb.notifyObserversOnUIThread("allConversations");

			return true;
		}
	}


	/**
	 * Writes every full-profile column to the row with this UUID. Returns false when no row
	 * matched, which insertOrUpdateAttendee uses to fall back to an insert.
	 */
	public boolean updateAttendee(final Attendee attendee) {
		final SQLiteDatabase db = userDb.getWritableDatabase();

		final ContentValues contentValues = getContentValuesFromFullAttendee(attendee);

		String whereClause = "UUID" + " = ? ";
		String[] whereArgs = {attendee.getUuid()};

		final int rowsUpdated = SQLiteInstrumentation.update(db, "ATTENDEES", contentValues, whereClause, whereArgs);

		if (rowsUpdated == 0) {
			return false;
		} else {
			return true;
		}
	}


	/**
	 * Tries an update first and inserts only when no row was updated.
	 */
	public boolean insertOrUpdateAttendee(final Attendee attendee) {
		boolean result = updateAttendee(attendee);
		if (!result) {
			result = insertAttendee(attendee);
		}
		return result;
	}


	/**
	 * Returns the attendees of the given section label in the current event, ordered by name.
	 */
	public Cursor getAttendeesWithSectionLabel(final String sectionLabel, final String where) {
		// With no current event no query runs and null is returned. Label and event UUID are
		// escaped as literals, but the caller's where fragment is appended raw.
		final Event currentEvent = EventsManager.getInstance().getCurrentEvent();

		Cursor cursor = null;
		if(currentEvent != null) {
			final String eventUuid = currentEvent.getUuid();

			// Long, gross query ahead
			String query = "SELECT "
					+ "ATTENDEES"
					+ ".*"

					// Now join the selected results from attendees and the section
					+ " FROM "
					+ "ATTENDEES"
					+ " INNER JOIN "
					+ "ATTENDEE_SECTION_ATTENDEES"
					+ " ON "
					+ "ATTENDEES"
					+ "." + "UUID"
					+ "="
					+ "ATTENDEE_SECTION_ATTENDEES"
					+ "." + "ATTENDEE_UUID"
					+ " INNER JOIN "
					+ "ATTENDEE_SECTIONS"
					// Join these two based on UUID
					+ " ON "
					+ "ATTENDEE_SECTION_ATTENDEES"
					+ "." + "ATTENDEE_SECTION_UUID"
					+ "="
					+ "ATTENDEE_SECTIONS"
					+ "." + "UUID"
					+ " WHERE "
					+ "ATTENDEE_SECTIONS"
					+ "." + "LABEL"
					+ "="
					+ DatabaseUtils.sqlEscapeString(sectionLabel)
					+ " AND "
					+ "ATTENDEE_SECTIONS"
					+ "." + "EVENT_UUID"
					+ "="
					+ DatabaseUtils.sqlEscapeString(eventUuid);

			// A null or empty where adds nothing. Otherwise the parentheses stop an OR inside it
			// from bypassing the label and event filter.
			if (!TextUtils.isEmpty(where)) {
				query += " AND (";
				query += where;
				query += ")";
			}

			// Each ordering term starts with a space, so "ORDER BY" needs none. The result is
			// ORDER BY LAST_NAME COLLATE LOCALIZED ASC, FIRST_NAME COLLATE LOCALIZED ASC, UUID
			// COLLATE LOCALIZED ASC, with UUID breaking ties between equal names.
			query += " ORDER BY" + attendeeOrderSubQuery(new String[]{"LAST_NAME", "FIRST_NAME", "UUID"});

			cursor = userDb.rawQuery(query);
		}

		return cursor;
	}

	/**
	 * Same result as getAttendee, but through a raw SELECT * with the escaped UUID formatted into
	 * the string.
	 */
	public Attendee retrieveAttendeeWithDetails(final String attendeeUuid) {
		final String queryString = String.format("SELECT * FROM ATTENDEES WHERE UUID = %s",
				DatabaseUtils.sqlEscapeString(attendeeUuid));
		final Cursor cursor = userDb.rawQuery(queryString);
		if (cursor != null && cursor.moveToFirst()) {
			final Attendee attendee = Attendee.attendeeFromCursor(cursor);
			cursor.close();
			return attendee;
		}
		if (cursor != null) {
			cursor.close();
		}
		return null;
	}

	/**
	 * Empties the link table, the sections and the attendees in that order. Returns true whatever
	 * the deletes report.
	 */
	public boolean deleteAttendeeDatabaseContents() {
		final SQLiteDatabase db = userDb.getWritableDatabase();

		SQLiteInstrumentation.delete(db, "ATTENDEE_SECTION_ATTENDEES", null, null);
		SQLiteInstrumentation.delete(db, "ATTENDEE_SECTIONS", null, null);
		SQLiteInstrumentation.delete(db, "ATTENDEES", null, null);

		return true;
	}

	/**
	 * Values for a list entry: only summary columns are set, and DETAILS_FETCHED 0 marks that the
	 * detail fields were not loaded.
	 */
	private ContentValues getContentValuesFromPartialAttendee(final Attendee attendee) {
		final ContentValues contentValues = new ContentValues();

		// Partial attendee values
		contentValues.put("UUID", attendee.getUuid());
		contentValues.put("TITLE", attendee.getTitle());
		contentValues.put("FULL_NAME", attendee.getFullName());
		contentValues.put("FIRST_NAME", attendee.getFirstName());
		contentValues.put("LAST_NAME", attendee.getLastName());
		contentValues.put("COMPANY", attendee.getCompany());
		contentValues.put("POSITION", attendee.getPosition());
		contentValues.put("TAGS", attendee.getTags());
		contentValues.put("URL", attendee.getUrl());
		contentValues.put("OPTED_OUT", (attendee.isOptedOut() ? 1 : 0));
		contentValues.put("TABLE_IMAGE_URL", attendee.getTableImageUrl());
		contentValues.put("DETAILS_FETCHED", 0);

		return contentValues;
	}

	/**
	 * Values for a fully loaded profile, marked with DETAILS_FETCHED 1. WEBSITES goes through
	 * arrayListToString with | as the separator argument and is left out when the list is null.
	 */
	private ContentValues getContentValuesFromFullAttendee(final Attendee attendee) {
		final ContentValues contentValues = new ContentValues();

		contentValues.put("UUID", attendee.getUuid());
		contentValues.put("TITLE", attendee.getTitle());
		contentValues.put("FULL_NAME", attendee.getFullName());
		contentValues.put("FIRST_NAME", attendee.getFirstName());
		contentValues.put("LAST_NAME", attendee.getLastName());
		contentValues.put("COMPANY", attendee.getCompany());
		contentValues.put("POSITION", attendee.getPosition());
		contentValues.put("URL", attendee.getUrl());
		contentValues.put("TABLE_IMAGE_URL", attendee.getTableImageUrl());
		contentValues.put("OPTED_OUT", (attendee.isOptedOut() ? 1 : 0));
		contentValues.put("IMAGE_URL", attendee.getImageUrl());
		contentValues.put("DETAIL_IMAGE_URL", attendee.getDetailImageUrl());
		contentValues.put("ABOUT_ME", attendee.getAboutMe());
		contentValues.put("ABOUT_MY_COMPANY", attendee.getAboutMyCompany());
		contentValues.put("TAGS", attendee.getTags());
		contentValues.put("PHONE", attendee.getPhone());
		contentValues.put("EMAIL", attendee.getEmail());

		if (attendee.getWebSites() != null) {
			contentValues.put("WEBSITES", NetworkingUtils.arrayListToString(attendee.getWebSites(), "|"));
		}

		contentValues.put("TWITTER", attendee.getTwitter());
		contentValues.put("XING", attendee.getXing());
		contentValues.put("LINKEDIN", attendee.getLinkedIn());
		contentValues.put("ETAG", attendee.getEtag());
		contentValues.put("DETAILS_FETCHED", 1);

		return contentValues;
	}

	/**
	 * Appends all elements of a "fields" String[] to a SQLite ORDER BY snippet
	 *
	 * @return the comma separated ORDER BY snippet
	 */
	private String attendeeOrderSubQuery(final String[] fields) {
		// Writes one " FIELD COLLATE LOCALIZED ASC" term per field, with a comma between terms but
		// none after the last. An empty array yields an empty string.
		String string = "";

		for (int i = 0; i < fields.length; i++) {
			string += (" " + fields[i] + " COLLATE LOCALIZED ASC");
			if (i != fields.length - 1) {
				string += ",";
			}
		}

		return string;
	}

	/**
	 * A very generic query function to retrieve any attendees based on a WHERE clause SQL string passed in.
	 *
	 * @return the cursor, or null if it has no rows
	 */
	public Cursor retrieveAttendeesForQuery(final String whereClause) {
		// Passes a null table and the caller's where clause to the helper. A cursor with no rows
		// is closed and replaced by null, so callers only need a null check.
		Cursor c = userDb.query(null, whereClause, null, null);

		if (c != null) {
			if (c.getCount() <= 0) {
				c.close();
				c = null;
			}
		}

		return c;
	}

}
