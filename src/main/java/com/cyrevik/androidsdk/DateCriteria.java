package com.cyrevik.androidsdk;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The days (start_date to end_date, "yyyy-MM-dd", both included; an empty date leaves that end
 * open), the weekdays (Monday first) and the minutes of the day (start_minute to end_minute) in
 * which a service may deliver.
 */
public class DateCriteria {
    private String startDate;
    private String endDate;
    private int startMinute;
    private int endMinute;
    private boolean[] weekdays;

    /** Made by BeaconConfig while it parses. */
    public DateCriteria(BeaconConfig config) {
    }

    boolean allows(Calendar now) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());
        int weekday = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return (startDate.isEmpty() || today.compareTo(startDate) >= 0)
                && (endDate.isEmpty() || today.compareTo(endDate) <= 0)
                && weekday < weekdays.length && weekdays[weekday]
                && minute >= startMinute && minute <= endMinute;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public void setWeekdays(boolean[] weekdays) {
        this.weekdays = weekdays;
    }
}
