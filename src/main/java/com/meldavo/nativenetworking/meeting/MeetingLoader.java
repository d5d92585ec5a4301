package com.meldavo.nativenetworking.meeting;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.meldavo.database.MEGCursorLoader;
import com.meldavo.user_database.UserDatabaseHelper;

/**
 * Loads meetings joined with their remote attendee, one row per meeting, ordered by start date.
 * A null uuid loads every meeting and observes "allMeetings"; a uuid loads that meeting only and
 * observes its uuid. UUID in a row is the meeting's; the attendee columns come without theirs.
 */
public class MeetingLoader extends MEGCursorLoader {

	private static final String ATTENDEE_COLUMNS = "ATTENDEES.TITLE, ATTENDEES.FULL_NAME, ATTENDEES.FIRST_NAME, "
			+ "ATTENDEES.LAST_NAME, ATTENDEES.COMPANY, ATTENDEES.POSITION, ATTENDEES.TAGS, ATTENDEES.URL, "
			+ "ATTENDEES.TABLE_IMAGE_URL, ATTENDEES.OPTED_OUT, ATTENDEES.IMAGE_URL, ATTENDEES.DETAIL_IMAGE_URL, "
			+ "ATTENDEES.ABOUT_ME, ATTENDEES.ABOUT_MY_COMPANY, ATTENDEES.PHONE, ATTENDEES.EMAIL, ATTENDEES.WEBSITES, "
			+ "ATTENDEES.TWITTER, ATTENDEES.XING, ATTENDEES.LINKEDIN, ATTENDEES.ETAG, ATTENDEES.DETAILS_FETCHED";

	private final String meetingUuid;

	public MeetingLoader(Context context, String meetingUuid) {
		super(context);
		this.meetingUuid = meetingUuid;
	}

	@Override
	public Cursor loadCursor() {
		String query = "SELECT MEETING.rowid AS _id, MEETING.*, " + ATTENDEE_COLUMNS
				+ " FROM MEETING LEFT JOIN ATTENDEES ON MEETING.REMOTE_ATTENDEE_UUID = ATTENDEES.UUID";
		String[] args = null;
		if (meetingUuid != null) {
			query += " WHERE MEETING.UUID = ?";
			args = new String[]{meetingUuid};
		}
		query += " ORDER BY MEETING.START_DATE";
		return UserDatabaseHelper.getInstance(getContext()).getReadableDatabase().rawQuery(query, args);
	}

	private String getObserverKey() {
		return meetingUuid == null ? "allMeetings" : meetingUuid;
	}

	@Override
	protected void registerObserver(ContentObserver observer) {
		UserDatabaseHelper.getInstance(getContext()).registerContentObserver(getObserverKey(), observer);
	}

	@Override
	protected void unregisterObserver(ContentObserver observer) {
		UserDatabaseHelper.getInstance(getContext()).unregisterContentObserver(getObserverKey(), observer);
	}
}
