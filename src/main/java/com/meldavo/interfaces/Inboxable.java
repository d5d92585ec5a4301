/*
 * Contract for inbox entries: identity, date, read and deleted flags, type, cell layout, and
 * conversion from a database cursor row and to content values.
 */
package com.meldavo.interfaces;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public interface Inboxable {
	String getUuid();
	String getFormattedDate(Context context, boolean includeTime);
	boolean isDeleted();
	boolean isRead();
	int getType();
	int getCellLayoutId();
	long getDate();
	void initFromCursor(Cursor cursor);
	ContentValues toContentValues();
}
