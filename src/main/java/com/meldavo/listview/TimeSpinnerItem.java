package com.meldavo.listview;

import android.content.Context;
import android.text.format.DateFormat;

import com.meldavo.utils.DateTimeUtils;

import java.util.Calendar;

/**
 * A time spinner entry: the start of an hour of a session day. Its label is the same text as the
 * session list's time section, so the two can be compared.
 */
public class TimeSpinnerItem {

	private Context context;
	private Calendar calendar;

	public TimeSpinnerItem(Context context, Calendar calendar) {
		this.context = context;
		this.calendar = calendar;
	}

	public long getMillis() {
		return calendar.getTimeInMillis();
	}

	public String getTime() {
		return DateFormat.format(DateTimeUtils.getSessionSectionTimePattern(context), calendar).toString();
	}

	@Override
	public String toString() {
		return getTime();
	}
}
