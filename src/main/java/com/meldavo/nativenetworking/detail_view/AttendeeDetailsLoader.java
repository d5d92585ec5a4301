package com.meldavo.nativenetworking.detail_view;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.meldavo.database.MEGCursorLoader;
import com.meldavo.user_database.UserDatabaseHelper;

/**
 * Loads the stored row of one attendee and reloads when the observers of its uuid are notified,
 * e.g. after AttendeeDetailsRequest stored fresh details.
 */
public class AttendeeDetailsLoader extends MEGCursorLoader {

	private final String uuid;

	public AttendeeDetailsLoader(Context context, String uuid) {
		super(context);
		this.uuid = uuid;
	}

	@Override
	public Cursor loadCursor() {
		return UserDatabaseHelper.getInstance(getContext()).getReadableDatabase().rawQuery(
				"SELECT * FROM ATTENDEES WHERE UUID=?", new String[]{String.valueOf(uuid)});
	}

	@Override
	protected void registerObserver(ContentObserver observer) {
		UserDatabaseHelper.getInstance(getContext()).registerContentObserver(uuid, observer);
	}

	@Override
	protected void unregisterObserver(ContentObserver observer) {
		UserDatabaseHelper.getInstance(getContext()).unregisterContentObserver(uuid, observer);
	}
}
