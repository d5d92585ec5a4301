package com.meldavo.nativenetworking.availability;

import android.content.Context;

import com.meldavo.utils.DateTimeUtils;

import java.util.Calendar;

/**
 * One meeting slot (or blocked span) from start to end, in milliseconds, with the slot length in
 * seconds. The day and time texts shown for it are made once, when it is created. Two slots are
 * equal when they start and end at the same moments.
 */
public class AvailableTime {

	private final long startTimeMillis;
	private final long endTimeMillis;
	private final int interval;
	private final String displayTime;
	private final String displayDay;

	public AvailableTime(Context context, long startTimeMillis, long endTimeMillis, int interval) {
		this.startTimeMillis = startTimeMillis;
		this.endTimeMillis = endTimeMillis;
		this.interval = interval;
		this.displayTime = DateTimeUtils.getFormattedTimeWithoutSeconds(context, startTimeMillis);
		this.displayDay = DateTimeUtils.getFormattedDate(context, startTimeMillis);
	}

	public long getStartTimeMillis() {
		return startTimeMillis;
	}

	public long getEndTimeMillis() {
		return endTimeMillis;
	}

	public int getInterval() {
		return interval;
	}

	/**
	 * Midnight, local time, of the day the slot starts on.
	 */
	public long getDayInMillis() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startTimeMillis);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	public String getDisplayTime() {
		return displayTime;
	}

	public String getDisplayDay() {
		return displayDay;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AvailableTime)) {
			return false;
		}
		AvailableTime other = (AvailableTime) o;
		return startTimeMillis == other.startTimeMillis && endTimeMillis == other.endTimeMillis;
	}

	@Override
	public int hashCode() {
		return (int) (startTimeMillis ^ (startTimeMillis >>> 32)) * 31 + (int) (endTimeMillis ^ (endTimeMillis >>> 32));
	}
}
