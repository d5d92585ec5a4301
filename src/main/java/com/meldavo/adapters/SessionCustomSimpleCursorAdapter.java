/*
 * Turns a raw section value into the title shown above a group of sessions, picking one of three
 * formats. With time sections enabled it formats a time of day. With the event's date selector on,
 * outside the favorites list and outside day-section mode, it formats a date or time. Otherwise it
 * reads the value as milliseconds and formats a date. In a detail view the date titles get a
 * localized "sessions on" or "subsessions on" prefix. The stored context feeds every formatting
 * call, and the section value is simply kept and returned by the setter and getter pair.
 */
package com.meldavo.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;

import com.meldavo.LocalizationManager;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.utils.DateTimeUtils;

import java.util.Calendar;

/**
 * SessionCustomSimpleCursorAdapter extends CustomSimpleCursorAdapter,
 * and can add sessions section titles as a time/date string into the list
 */
public class SessionCustomSimpleCursorAdapter extends CustomSimpleCursorAdapter {

    /**
     * Kept from the constructor because the DateTimeUtils formatting calls in convertSectionValue
     * need it.
     */
    Context context;
    /**
     * Holds whatever string setSectionValue was last given, and null until then; despite its name
     * nothing here checks that it is milliseconds.
     */
    String sectionValueMillis;

    /**
     * Constructor
     */
    public SessionCustomSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
        this.context = context;
    }

    /**
     * Tells the adapter that its data has changed, and that it should notify its
     * ListView
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Returns a string representation of a section value,
     * such as SessionSectionTime
     *
     * @param sectionValue  the section value
     * @return  the converted section value as a string
     */
    @Override
    public String convertSectionValue(String sectionValue) {
        String sectionString = null;

        // Convert section value into TimeString
        if(isDisplayTimeSectionEnabled()) {
            // sectionValue: database time
            Calendar sessionCalendar;
            // A parse that throws is treated the same as one that returns null, so both fall back
            // to the raw sectionValue below.
            try {
                sessionCalendar = DateTimeUtils.parseDatabaseTimeToCalendar(sectionValue);
            } catch (Exception e) {
                sessionCalendar = null;
            }

            if(sessionCalendar != null) {
                // The pattern comes from the context, so the time format can follow the device's
                // locale settings.
                sectionString = (String) DateFormat.format(DateTimeUtils.getSessionSectionTimePattern(context), sessionCalendar);
            } else {
                sectionString = sectionValue;
            }
        }
        // Convert section value into DateString
        else if (CurrentEventConfigurationProvider.isShowDateSelectorEnabled() && !this.isFavoritesList() && !isDisplayDaySectionEnabled()) {
            // sectionValue: database time
            Calendar sessionCalendar;
            try {
                sessionCalendar = DateTimeUtils.parseDatabaseTimeToCalendar(sectionValue);
            } catch (Exception e) {
                sessionCalendar = null;
            }

            if(sessionCalendar != null) {
                // Only detail views get the localized prefix plus weekday and medium date; list
                // views show just the time pattern, the same as the time-section branch.
                if (isInDetailView()) {
                    String sectionTitle = "";
                    if (isSubSession()) {
                        sectionTitle += LocalizationManager.getString("subsessions_on") + " ";
                    } else {
                        sectionTitle += LocalizationManager.getString("sessions_on") + " ";
                    }

                    sectionString = sectionTitle + DateTimeUtils.getWeekdayAndMediumFormattedDate(context, sessionCalendar.getTimeInMillis());
                } else {
                    sectionString = (String) DateFormat.format(DateTimeUtils.getSessionSectionTimePattern(context), sessionCalendar);
                }
            } else {
                sectionString = sectionValue;
            }
        }
        // Convert section value into DayString
        else{
            // sectionValue: millis (in String format)
            try {
                // Here the value must be a decimal count of epoch milliseconds; a value such as
                // "abc" throws NumberFormatException, which the catch below turns into the raw
                // string.
                long sectionValusMillis = Long.parseLong(sectionValue);
                String sectionNameDisplay = DateTimeUtils.getFormattedDate(context, sectionValusMillis);
                if (isInDetailView()) {
                    String sectionTitle = "";
                    if (isSubSession()) {
                        sectionTitle += LocalizationManager.getString("subsessions_on") + " ";
                    } else {
                        sectionTitle += LocalizationManager.getString("sessions_on") + " ";
                    }

                    sectionTitle += sectionNameDisplay;
                    sectionString = sectionTitle;
                } else {
                    sectionString = sectionNameDisplay;
                }
            } catch (Exception e){
                // Any exception from parsing or formatting leaves the raw section value as the
                // title, so a bad value is shown as it is rather than dropped.
                sectionString = sectionValue;
            }
        }

        return sectionString;
    }

    @Override
    public void setSectionValue(String sectionValueMillis) {
        // Overrides the base setter only to store the value in this class's own field, which
        // getSectionValue then returns.
        this.sectionValueMillis = sectionValueMillis;
    }

    @Override
    public String getSectionValue() {
        return this.sectionValueMillis;
    }
}
