/*
 * Converts epoch milliseconds to and from calendars and display strings, mostly in the time zone
 * of the event returned by EventsManager.getCurrentEvent(). When no event is set, most methods
 * fall back to 0, null or the device zone instead of failing. Date patterns come from the system
 * DATE_FORMAT setting, or the medium date format when that setting is empty. Time patterns come
 * from the 24-hour setting via is12HoursFormat. bulkAddToCalendar copies favourite sessions into
 * the device calendar through CalendarContract, keeping a session UUID to calendar event id
 * mapping in CalendarEntriesQueries so that repeated runs update existing entries rather than
 * adding duplicates.
 */
package com.meldavo.utils;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.user_database.CalendarEntriesQueries;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Utility class that helps with writing code dealing with date and time.
 *
 */
public class DateTimeUtils {
    /**
     * Method that sets time of specified time in miliseconds to 00:00:00 and returns it.
     *
     * @param dateInMillis the time in miliseconds
     * @return the time in miliseconds
     */
    public static Long getStartOfDay(long dateInMillis) {
        // Without a current event this returns 0 rather than the input, so callers cannot tell "no
        // event" from the epoch itself.
        Event event = EventsManager.getInstance().getCurrentEvent();
        Long startOfDay = new Long(0);

        if (event != null) {
            // The calendar uses the event's zone, so midnight is the event's local midnight, not
            // the device's; the same instant can map to different days when the two zones differ.
            Calendar date = Calendar.getInstance(event.getTimeZone());
            date.setTimeInMillis(dateInMillis);

            date.set(Calendar.HOUR_OF_DAY, 0);
            date.set(Calendar.MINUTE, 0);
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MILLISECOND, 0);
            startOfDay = date.getTimeInMillis();
        }

        return startOfDay;
    }

    /**
     * Method that sets time of specified time in miliseconds to 23:59:59 and returns it.
     *
     * @param dateInMillis the time in miliseconds
     * @return the time in miliseconds
     */
    public static Long getEndOfDay(long dateInMillis) {
        Event event = EventsManager.getInstance().getCurrentEvent();
        Long endOfDay = new Long(0);

        if (event != null) {
            Calendar date = Calendar.getInstance(event.getTimeZone());
            date.setTimeInMillis(dateInMillis);

            date.set(Calendar.HOUR_OF_DAY, 23);
            date.set(Calendar.MINUTE, 59);
            date.set(Calendar.SECOND, 59);
            // Milliseconds are set to 999, so the returned instant is the last millisecond of the
            // day and [getStartOfDay, getEndOfDay] is an inclusive range.
            date.set(Calendar.MILLISECOND, 999);
            endOfDay = date.getTimeInMillis();
        }

        return endOfDay;
    }

    public static Calendar parseDatabaseTimeToCalendar(String dateInMillis) {
        Event event = EventsManager.getInstance().getCurrentEvent();
        Calendar calendar = null;

        // Returns null when no event is set; Long.parseLong throws NumberFormatException for a
        // null or non-numeric string.
        if (event != null) {
            calendar = Calendar.getInstance(event.getTimeZone());
            calendar.setTimeInMillis(Long.parseLong(dateInMillis));
        }

        return calendar;
    }

    public static Calendar parseDatabaseTimeToCalendar(long dateInMillis) {
        Event event = EventsManager.getInstance().getCurrentEvent();
        Calendar calendar = null;

        if (event != null) {
            calendar = Calendar.getInstance(event.getTimeZone());
            calendar.setTimeInMillis(dateInMillis);
        }

        return calendar;
    }

    public static String getFormattedTimeWithoutSeconds(Context context, long dateInMillis) {
        String dateTimeFormat;

        // "hh:mm a" is 12-hour with an AM/PM marker. "HH" runs 00–23, while the "kk" patterns in
        // other methods run 1–24, so midnight prints as 00:00 here and as 24:00 there.
        if (is12HoursFormat(context)) {
            dateTimeFormat = "hh:mm a";
        } else {
            dateTimeFormat = "HH:mm";
        }

        String dateTime = null;
        // Goes through the String overload, so the result is null when no event is set.
        Calendar calendar = parseDatabaseTimeToCalendar(Long.toString(dateInMillis));

        if (calendar != null) {
            dateTime = (String) android.text.format.DateFormat.format(dateTimeFormat, calendar);
        }

        return dateTime;
    }

    public static String getDefaultTimezoneFormattedTimeWithoutSeconds(Context context, long dateInMillis, TimeZone timezone) {
        String dateTimeFormat;

        if (is12HoursFormat(context)) {
            dateTimeFormat = "hh:mm a";
        } else {
            dateTimeFormat = "kk:mm";
        }

        // Uses the zone the caller passes, not the event zone, so this works with no current
        // event.
        Calendar calendar = Calendar.getInstance(timezone);
        calendar.setTimeInMillis(dateInMillis);

        String dateTime = (String) android.text.format.DateFormat.format(dateTimeFormat, calendar);

        return dateTime;
    }

    public static String getFormattedDate(Context context, long dateInMillis, String timeZone) {
        SimpleDateFormat sdf;
        // The system DATE_FORMAT setting may be empty, and then the locale's medium date format is
        // used.
        final String dateFormat = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);

        if (TextUtils.isEmpty(dateFormat)) {
            sdf = (SimpleDateFormat) android.text.format.DateFormat.getMediumDateFormat(context);
        } else {
            sdf = new SimpleDateFormat(dateFormat);
        }
        // TimeZone.getTimeZone returns GMT for an unrecognised id, so a bad zone string shifts the
        // date rather than throwing.
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        return sdf.format(new Date(dateInMillis));
    }

    public static SimpleDateFormat getDateFormat(Context context){
        SimpleDateFormat sdf;
        final String dateFormat = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);

        if (TextUtils.isEmpty(dateFormat)) {
            sdf = (SimpleDateFormat) android.text.format.DateFormat.getMediumDateFormat(context);
        } else {
            sdf = new SimpleDateFormat(dateFormat);
        }

        // With no current event the formatter keeps the device default zone.
        Event event = EventsManager.getInstance().getCurrentEvent();
        if (event != null) {
            TimeZone timeZone = event.getTimeZone();
            sdf.setTimeZone(timeZone);
        }

        return sdf;
    }

    /**
     * Parses with the same formatter that getFormattedDate(Context, long) uses, so the two
     * round-trip. A ParseException yields 0, and a parsed date falls at midnight in the
     * formatter's zone.
     */
    public static long getFormattedDateInMillis(Context context, String dateString){
        SimpleDateFormat sdf = getDateFormat(context);

        long dateInMillis = 0;

        try {
            Date date = sdf.parse(dateString);
            dateInMillis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateInMillis;

    }

    public static String getFormattedDate(Context context, long dateInMillis) {
        SimpleDateFormat sdf = getDateFormat(context);

        return sdf.format(new Date(dateInMillis));
    }

    /**
     * Always uses the medium format and ignores the system DATE_FORMAT setting, unlike
     * getDateFormat.
     */
    public static String getMediumFormattedDate(Context context, long dateInMillis) {
        SimpleDateFormat sdf = (SimpleDateFormat) android.text.format.DateFormat.getMediumDateFormat(context);

        Event event = EventsManager.getInstance().getCurrentEvent();
        if (event != null) {
            TimeZone timeZone = event.getTimeZone();
            sdf.setTimeZone(timeZone);
        }

        return sdf.format(new Date(dateInMillis));
    }

    public static boolean is12HoursFormat(Context context) {
        return !android.text.format.DateFormat.is24HourFormat(context);
    }

    public static void addToCalendar(final Context context, final Calendar startTime, final Calendar endTime,
                              final String title, final String location, final String description) {

        Intent calendarEventIntent;

        // Newer platforms get ACTION_INSERT on the events URI plus the description. The older path
        // opens an edit screen by MIME type and drops the description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            calendarEventIntent = new Intent(Intent.ACTION_INSERT);
            calendarEventIntent.setData(CalendarContract.Events.CONTENT_URI);
            calendarEventIntent.putExtra(CalendarContract.Events.DESCRIPTION, description);
        } else {
            calendarEventIntent = new Intent(Intent.ACTION_EDIT);
            calendarEventIntent.setType("vnd.android.cursor.item/event");
        }

        // A null Calendar leaves the extra as null rather than skipping it.
        calendarEventIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime != null ? (startTime.getTimeInMillis()) : null);
        calendarEventIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime != null ? endTime.getTimeInMillis() : null);
        calendarEventIntent.putExtra(CalendarContract.Events.TITLE, title);
        calendarEventIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);

        // startActivity throws ActivityNotFoundException when no installed app handles the intent.
        context.startActivity(calendarEventIntent);
    }

    public static boolean bulkAddToCalendar(final Context context) {
        // The cursor holds the favourite sessions from the app database; each row supplies UUID,
        // title, start/end epoch and location.
        final Cursor cursor = DBQueriesProvider.getFavoritesQueryForEntity(context, DatabaseEntityHelper.DatabaseEntityAliases.SESSION).toCursor(context);

        boolean atLeastOneSessionInDb = false;

        // we have at least one session in our DB
        if (cursor != null && cursor.getCount() >= 1) {
            atLeastOneSessionInDb = true;

            // lets convert cursor to contentValues
            ArrayList<ContentValues> contentValuesList = new ArrayList<ContentValues>();
            // All rows are copied into ContentValues and the cursor is closed before any calendar
            // provider calls are made.
            cursor.moveToFirst();
            do {
                final ContentValues cv = new ContentValues();
                DatabaseUtils.copyCursorToContentValues(cursor, cv);
                contentValuesList.add(cv);
            } while (cursor.moveToNext());
            cursor.close();

            // iterate through contentValues and add/update sessions in calendar
            CalendarEntriesQueries calendarEntriesQueries = CalendarEntriesQueries.getInstance(context);
            for (ContentValues session : contentValuesList) {
                String sessionUuid = session.getAsString(EntityColumns.UUID);

                String startTimeMillis = session.getAsString(EntityColumns.START_TIME_EPOCH);
                String endTimeMillis = session.getAsString(EntityColumns.END_TIME_EPOCH);

                // do not store calendar entry if there is no start or end time
                if (!TextUtils.isEmpty(startTimeMillis) && !TextUtils.isEmpty(endTimeMillis)) {
                    ContentValues values = buildEventValues(context, session);

                    // check if there is a calendar event id stored in our db for the same session
                    String calendarEventId = calendarEntriesQueries.getCalendarEventId(sessionUuid);

                    // A stored id means this session was exported before. It is checked against
                    // the provider because the stored event may no longer exist there.
                    if (!TextUtils.isEmpty(calendarEventId)) {
                        // check if there is entry in the calendar with this event id
                        Uri existingEventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.valueOf(calendarEventId));
                        ContentResolver contentResolver = context.getContentResolver();
                        // Queries by _ID only to learn whether that calendar row still exists; the
                        // column values are not read.
                        Cursor cur = contentResolver.query(CalendarContract.Events.CONTENT_URI, new String[] { CalendarContract.Events._ID },
                                CalendarContract.Events._ID + " = ? ", new String[] { calendarEventId }, null);

                        if (cur == null || cur.getCount() <= 0) {
                            // if there is no calendar entry for our event we add it there

                            // insert entry in event store
                            Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);

                            // update IDs in our store
                            if (uri != null) {
                                // The last path segment of the inserted URI is the new event row
                                // id. The old mapping is deleted before the new one is inserted,
                                // so each session keeps one id.
                                final String eventId = uri.getLastPathSegment();

                                // remove entry from our DB
                                calendarEntriesQueries.delete(sessionUuid);

                                // insert new ID so we have consistent data
                                calendarEntriesQueries.insert(sessionUuid, eventId);
                            }
                        } else {
                            // if calendar entry exists we just update it
                            context.getContentResolver().update(existingEventUri, values, null, null);
                        }

                        // cur is closed on both the insert and update paths.
                        if (cur != null) {
                            cur.close();
                        }
                    } else {
                        // no need to update our calendar entry lets insert it into calendar
                        Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);

                        if (uri != null) {
                            final String eventId = uri.getLastPathSegment();
                            calendarEntriesQueries.insert(sessionUuid, eventId);
                        }
                    }
                }
            }

            // The toast shows whenever at least one favourite exists, even if every session was
            // skipped for missing times.
            Toast.makeText(context, LocalizationManager.getString("added_to_calendar"), Toast.LENGTH_SHORT).show();

        } else if (cursor != null) {
            cursor.close();
        }

        // false means the favourites cursor was null or empty.
        return atLeastOneSessionInDb;
    }

    public static String getSessionSectionTimePattern(Context context) {
        String timeFormatPattern;

        if (is12HoursFormat(context)) {
            // The minutes are fixed to 00, so section headers show only the hour, e.g. "09:00 AM"
            // or "9:00" as kk gives it.
            timeFormatPattern = "hh:00 a";
        } else {
            timeFormatPattern = "kk:00";
        }
        return timeFormatPattern;
    }

    public static String getSessionTimePattern(Context context) {
        String timeFormatPattern;

        if (is12HoursFormat(context)) {
            timeFormatPattern = "hh:mm a";
        } else {
            timeFormatPattern = "kk:mm";
        }
        return timeFormatPattern;
    }

    public static String getWeekdayAndMediumFormattedDate(Context context, long dateInMillis) {
        // Weekday name plus ", " in the configuration locale, joined with the medium date, e.g.
        // "Monday, " followed by the medium-formatted date.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, ", context.getResources().getConfiguration().locale);

        Event event = EventsManager.getInstance().getCurrentEvent();
        if (event != null) {
            TimeZone timeZone = event.getTimeZone();
            sdf.setTimeZone(timeZone);
        }

        final String concat = sdf.format(new Date(dateInMillis)).concat(getMediumFormattedDate(context, dateInMillis));

        return concat;
    }

    private static ContentValues buildEventValues(final Context context, final ContentValues session) {

        String rowTitle = session.getAsString(EntityColumns.TITLE);
        String startTimeMillis = session.getAsString(EntityColumns.START_TIME_EPOCH);
        String endTimeMillis = session.getAsString(EntityColumns.END_TIME_EPOCH);
        String location = session.getAsString(EntityColumns.ROW_BOTTOM);
        String timezone = null;

        Event event = EventsManager.getInstance().getCurrentEvent();

        if (event != null) {
            // With no current event, EVENT_TIMEZONE is written as null.
            timezone = event.getTimeZone().getID();
        }

        // This queries the Calendars provider again for every session in bulkAddToCalendar.
        long calendarId = getWritableCalendarId(context);

        // build event values
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, startTimeMillis);
        values.put(CalendarContract.Events.DTEND, endTimeMillis);
        values.put(CalendarContract.Events.TITLE, rowTitle);
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.EVENT_LOCATION, location);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, timezone);

        return values;
    }

    /**
     * The first visible calendar the user can add events to, or 1 when the calendar provider
     * names none.
     */
    private static long getWritableCalendarId(final Context context) {
        // 1 is used when the query returns nothing or a null cursor. The filter keeps visible
        // calendars with contributor-level access or higher, and the first row wins.
        long calendarId = 1;
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[] { CalendarContract.Calendars._ID },
                CalendarContract.Calendars.VISIBLE + " = 1 and " + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
                new String[] { String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR) }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                calendarId = cursor.getLong(0);
            }
            cursor.close();
        }
        return calendarId;
    }


    /**
     * Result looks like date + " (" + time + ") ", with a trailing space.
     */
    public static String fromMillisToDate(Context context, long milliseconds, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(milliseconds);

        String dateTimeFormat ;

        if (is12HoursFormat(context)) {
            dateTimeFormat = "hh:mm a";
        } else {
            dateTimeFormat = "kk:mm";
        }
        String dateTime = (String) android.text.format.DateFormat.format(dateTimeFormat, calendar);

        SimpleDateFormat sdf;
        final String dateFormat = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);

        // The medium-format branch does not set the formatter's zone, so there the date uses the
        // device zone while the time uses timeZone.
        if (TextUtils.isEmpty(dateFormat)) {
            sdf = (SimpleDateFormat) android.text.format.DateFormat.getMediumDateFormat(context);
        } else {
            sdf = new SimpleDateFormat(dateFormat);
            final TimeZone timeZone1 = calendar.getTimeZone();
            sdf.setTimeZone(timeZone1);
        }

        String date = sdf.format(new Date(calendar.getTimeInMillis()));

        return date.concat(" (")
                .concat(dateTime)
                .concat(") ");
    }

    public static long nowInMillis() {
        long timeInMillis = System.currentTimeMillis();
        return timeInMillis;
    }

    /**
     * @return String in format 3d 8h 5min
     */
    public static String getDurationInDaysHoursMinutes(final long duration) {
        // Trace for 90061000 ms: 90061 s, so 1 s remains; 1501 min, so minutes = 1; 25 h, so hours
        // = 1; days = 1. That gives "1d 1h 1min".
        long milliseconds = duration;

        // Convert milliseconds to seconds
        milliseconds = milliseconds / 1000;

        long seconds = milliseconds % 60;
        milliseconds = milliseconds / 60;

        long minutes = milliseconds % 60;
        milliseconds = milliseconds / 60;

        long hours = milliseconds % 24;
        milliseconds = milliseconds / 24;

        // Leftover seconds are dropped, so any duration under one minute, zero or negative,
        // returns null.
        long days = milliseconds;

        String dayString;
        String hourString;
        String minuteString;

        dayString = (days > 0) ? Long.toString(days) + "d" : null;
        hourString = (hours > 0) ? Long.toString(hours) + "h" : null;
        minuteString = (minutes > 0) ? Long.toString(minutes) + "min" : null;

        String durationString = null;

        durationString = dayString;

        // Zero parts are omitted and the remaining ones are joined with single spaces, e.g.
        // 3600000 gives "1h" and 86460000 gives "1d 1min".
        if (durationString != null && hourString != null) {
            durationString = durationString.concat(" ").concat(hourString);
        } else if (hourString != null) {
            durationString = hourString;
        }

        if (durationString != null && minuteString != null) {
            durationString = durationString.concat(" ").concat(minuteString);
        } else if (minuteString != null) {
            durationString = minuteString;
        }

        return durationString;
    }

    public static long getStartOfDayInMillis() {
        // Today's midnight in the device default zone, not the event zone used by getStartOfDay.
        Calendar startOfDay = Calendar.getInstance(TimeZone.getDefault());
        startOfDay.set(Calendar.HOUR_OF_DAY, 0);
        startOfDay.set(Calendar.MINUTE, 0);
        startOfDay.set(Calendar.SECOND, 0);
        startOfDay.set(Calendar.MILLISECOND, 0);
        return startOfDay.getTimeInMillis();
    }

    public static long getEndOfDayInMillis(){
        // Adds exactly 24 hours, so on a day with a daylight-saving change the result is an hour
        // off the next local midnight.
        return getStartOfDayInMillis() + AlarmManager.INTERVAL_DAY;
    }

}
