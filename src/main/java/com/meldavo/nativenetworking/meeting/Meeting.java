/*
 * Models a meeting between the logged attendee and one remote attendee, and converts it between
 * server JSON, database cursors and ContentValues. Status arrives from the server as a string and
 * is kept as an int code from 1 to 5. Times arrive in seconds and are kept in milliseconds.
 * Locations are held as one packed string of LANG:text pairs and parsed into a per-language map.
 * From that map, getLocation picks the device language or falls back to the event's default.
 */
package com.meldavo.nativenetworking.meeting;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.database.Attendee;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class Meeting {

	/**
	 * Server state names; statusToInt and statusToString map them to and from the stored codes 1
	 * to 5.
	 */
	public final static String STATUS_PENDING = "pending";
	public final static String STATUS_ACCEPTED = "accepted";
	public final static String STATUS_REJECTED = "rejected";
	public final static String STATUS_CANCELLED = "cancelled";
	public final static String STATUS_CANCELLED_BY_SYSTEM = "cancelled_by_system";

	private String uuid;
	private long endDate;
	private long startDate;
	/**
	 * Code produced by statusToInt; 0 until it is set from a source.
	 */
	private int status;
	private String remoteAttendeeUuid;
	/**
	 * True when the remote attendee started the meeting, that is, when the logged attendee is the
	 * invitee.
	 */
	private boolean initiatedByRemoteAttendee;
	/**
	 * Packed form such as "EN:Room A,FR:Salle A". locationMap is its parsed view with lowercased
	 * keys, rebuilt by setLocation.
	 */
	private String location;
	private boolean read;

	private Map<String, String> locationMap = new HashMap<>();

	/**
	 * Null or unrecognised names, including "cancelled_by_system", all fall through to 5.
	 */
	public static int statusToInt(String status) {
		if (STATUS_PENDING.equalsIgnoreCase(status)) return 1;
		if (STATUS_ACCEPTED.equalsIgnoreCase(status)) return 2;
		if (STATUS_REJECTED.equalsIgnoreCase(status)) return 3;
		if (STATUS_CANCELLED.equalsIgnoreCase(status)) return 4;
		return 5;
	}

	/**
	 * Returns null for codes outside 1 to 5, including the 0 of a meeting that was never
	 * initialised.
	 */
	public static String statusToString(int status) {
		switch (status) {
			case 1: return STATUS_PENDING;
			case 2: return STATUS_ACCEPTED;
			case 3: return STATUS_REJECTED;
			case 4: return STATUS_CANCELLED;
			case 5: return STATUS_CANCELLED_BY_SYSTEM;
		}
		return null;
	}

	public static Meeting fromJsonObject(JSONObject meetingJSON) {
		Meeting meeting = new Meeting();
		meeting.initFromJSON(meetingJSON);
		return meeting;
	}

	public static Meeting fromCursor(Cursor cursor) {
		Meeting meeting = new Meeting();
		meeting.initFromCursor(cursor);
		return meeting;
	}

	/**
	 * An empty uuid, such as one from JSON without "uuid", is replaced by a random uuid on first
	 * call and then kept. Because of this, toContentValues never writes an empty UUID.
	 */
	public String getUuid() {
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
		}
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public String getRemoteAttendeeUuid() {
		return remoteAttendeeUuid;
	}

	public void setRemoteAttendeeUuid(String remoteAttendeeUuid) {
		this.remoteAttendeeUuid = remoteAttendeeUuid;
	}

	public boolean isInitiatedByRemoteAttendee() {
		return initiatedByRemoteAttendee;
	}

	public void setInitiatedByRemoteAttendee(boolean initiatedByRemoteAttendee) {
		this.initiatedByRemoteAttendee = initiatedByRemoteAttendee;
	}

	public String getStatusString() {
		return statusToString(status);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Example: with device language "fr" and map {en: Hall, fr: Salle}, this returns "Salle". With
	 * "de" it falls back to the default language id, and it returns null if that key is absent
	 * too.
	 */
	public String getLocation() {
		String languageID = Locale.getDefault().getLanguage().toLowerCase();
		String location = locationMap.get(languageID);
		if (TextUtils.isEmpty(location)){
			String defaultLanguageID = CurrentEventConfigurationProvider.getDefaultLanguageId();
			location = locationMap.get(defaultLanguageID);
		}
		return location;
	}

	/**
	 * Each comma-separated entry is split at colons, and only its first two parts are kept;
	 * entries without a colon are dropped. For example, "EN:Hall,FR:Salle" gives {en: Hall, fr:
	 * Salle}.
	 */
	public void setLocation(String location) {
		locationMap.clear();
		this.location = location;
		if (!TextUtils.isEmpty(location)){
			String[] localeLocations = location.split(",");
			for (String localeLocation : localeLocations) {
				String[] splittedLocationLanguage = localeLocation.split(":");
				if (splittedLocationLanguage.length > 1) {
					locationMap.put(splittedLocationLanguage[0].toLowerCase(), splittedLocationLanguage[1]);
				}
			}
		}
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	/**
	 * Keys match the column names read by initFromCursor. Booleans are put as Java booleans, which
	 * the cursor side reads back as 1 or 0.
	 */
	public ContentValues toContentValues() {
		ContentValues cvMeeting = new ContentValues();
		cvMeeting.put("END_DATE", endDate);
		cvMeeting.put("START_DATE", startDate);
		cvMeeting.put("STATUS", status);
		cvMeeting.put("REMOTE_ATTENDEE_UUID", remoteAttendeeUuid);
		cvMeeting.put("INITIATED_BY_REMOTE_ATTENDEE", initiatedByRemoteAttendee);
		cvMeeting.put("UUID", getUuid());
		cvMeeting.put("LOCATION", location);
		cvMeeting.put("READ", read);
		return cvMeeting;
	}

	public void initFromCursor(Cursor cursor) {
		endDate = cursor.getLong(cursor.getColumnIndex("END_DATE"));
		startDate = cursor.getLong(cursor.getColumnIndex("START_DATE"));
		status = cursor.getInt(cursor.getColumnIndex("STATUS"));
		remoteAttendeeUuid = cursor.getString(cursor.getColumnIndex("REMOTE_ATTENDEE_UUID"));
		initiatedByRemoteAttendee = 1 == cursor.getInt(cursor.getColumnIndex("INITIATED_BY_REMOTE_ATTENDEE"));
		location = cursor.getString(cursor.getColumnIndex("LOCATION"));
		read = 1 == cursor.getInt(cursor.getColumnIndex("READ"));
		uuid = cursor.getString(cursor.getColumnIndex("UUID"));
		// Rebuilds locationMap from the packed string just read.
		setLocation(location);
	}

	/**
	 * tableName is a key prefix; null or empty means plain column names. Any exception is logged
	 * and leaves in place the fields assigned so far, so a failing input can yield a partly filled
	 * meeting.
	 */
	public void initFromContentValues(String tableName, ContentValues contentValues) {
		try {
			if (TextUtils.isEmpty(tableName)) tableName = "";
			endDate = contentValues.getAsLong(tableName + "END_DATE");
			startDate = contentValues.getAsLong(tableName + "START_DATE");
			Integer value = contentValues.getAsInteger(tableName + "STATUS");
			// A missing STATUS becomes 0, and a missing READ below becomes false.
			status = value != null? value : 0;
			remoteAttendeeUuid = contentValues.getAsString(tableName + "REMOTE_ATTENDEE_UUID");
			initiatedByRemoteAttendee = 1 == contentValues.getAsInteger(tableName + "INITIATED_BY_REMOTE_ATTENDEE");
			location = contentValues.getAsString(tableName + "LOCATION");
			value = contentValues.getAsInteger(tableName + "READ");
			read = value != null? value == 1 : false;
			uuid = contentValues.getAsString(tableName + "UUID");
			setLocation(location);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void initFromJSON(JSONObject meetingJSON) {
		String status = meetingJSON.optString("state");
		JSONObject invitee = meetingJSON.optJSONObject("invitee");
		JSONObject initiator = meetingJSON.optJSONObject("initiator");

		Attendee loggedAttendee = EventsManager.getInstance().getLoggedAttendee();

		boolean initiatedByRemoteAttendee = false;

		String remoteAttendeeUuid = null;

		// When the invitee's uuid matches the logged attendee, the other side initiated the
		// meeting.
		if (invitee != null) {
			initiatedByRemoteAttendee = invitee.optString("uuid").equals(loggedAttendee.getUuid());
		}

		// The remote uuid is set only when both parties are present; otherwise it stays null.
		if (invitee != null && initiator != null) {
			if (initiatedByRemoteAttendee) {
				remoteAttendeeUuid = initiator.optString("uuid");
			} else {
				remoteAttendeeUuid = invitee.optString("uuid");
			}
		}

		Iterator<String> keys = meetingJSON.keys();
		StringBuilder localeLocations = new StringBuilder();

		while(keys.hasNext()) {
			String messageKey = keys.next();
			String localeKey = messageKey.toLowerCase();
			// Picks keys like "location_en" but not the plain "location" key. For example,
			// "location_en": "Hall" appends "EN:Hall,". Entry order follows the JSON key
			// iteration.
			if (localeKey.startsWith("location") && !localeKey.equals("location")) {
				localeLocations.append(localeKey.split("location_")[1].toUpperCase());
				localeLocations.append(":");
				localeLocations.append(meetingJSON.optString(messageKey));
				localeLocations.append(",");
			}
		}

		if (localeLocations.length() > 0) {
			// Drops the trailing comma after the last entry.
			localeLocations.deleteCharAt(localeLocations.length() - 1);
		}

		// Server times are in seconds, so 90 becomes 90000 ms. A missing field gives 0.
		this.endDate = meetingJSON.optLong("end_time") * 1000L;
		this.startDate = meetingJSON.optLong("start_time") * 1000L;
		this.status = statusToInt(status);
		this.initiatedByRemoteAttendee = initiatedByRemoteAttendee;
		this.remoteAttendeeUuid = remoteAttendeeUuid;
		this.location = localeLocations.toString();
		// A missing uuid yields an empty string, which getUuid later replaces with a random one.
		this.uuid = meetingJSON.optString("uuid");
		setLocation(location);
	}
}
