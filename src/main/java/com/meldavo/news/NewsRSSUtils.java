/*
 * Converts feed publication dates to epoch milliseconds and then to a display string in the
 * current event's time zone. The device's date format setting is used when one is set.
 */
package com.meldavo.news;

import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NewsRSSUtils {

    /**
     * Tries RFC 822 style first, then ISO 8601 with a literal Z, then without a zone; returns 0 if
     * none match. English locale keeps day and month names parseable on any device locale. The ISO
     * pattern with Z parses in UTC; the one without a zone parses in the device default zone.
     */
    public static long pubDateToMillis(@NonNull String pubDate) {
        long timestamp;
        SimpleDateFormat pubDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        Date date;
        try {
            // Surrounding whitespace is trimmed before each attempt, so text gathered from padded
            // XML still parses.
            date = pubDateFormat.parse(pubDate.trim());
        } catch (ParseException e) {
            try {
                pubDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
                pubDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                date = pubDateFormat.parse(pubDate.trim());
            } catch (ParseException ep) {
                try {
                    pubDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                    date = pubDateFormat.parse(pubDate.trim());
                } catch (ParseException ep2) {
                    return 0;
                }
            }
        }
        timestamp = date.getTime();
        return timestamp;
    }

    /**
     * Accepts either a millisecond count written as a string or a feed date string. For example,
     * "1500" is read directly as 1500 ms without trying the date patterns. Null, "0", no current
     * event or an unparseable date give "".
     */
    public static String getRssNewsDisplayDate(Context activity, String pubDate) {
        String displayPubDate = "";
        if((pubDate != null) && (!pubDate.equals("0"))) {
            Event event = EventsManager.getInstance().getCurrentEvent();
            if(event != null) {
                TimeZone timezone = event.getTimeZone();
                try {
                    long timestamp;
                    try {
                        timestamp = Long.valueOf(pubDate);
                    } catch (NumberFormatException e) {
                        timestamp = pubDateToMillis(pubDate);
                    }
                    if (timestamp != 0) {
                        SimpleDateFormat dateFormat;
                        String customFormat = Settings.System.getString(activity.getContentResolver(), Settings.System.DATE_FORMAT);
                        // An empty DATE_FORMAT setting falls back to the locale's medium date
                        // format, which is cast to SimpleDateFormat.
                        if(TextUtils.isEmpty(customFormat)) {
                            dateFormat = (SimpleDateFormat) DateFormat.getMediumDateFormat(activity);
                        } else {
                            dateFormat = new SimpleDateFormat(customFormat);
                        }
                        // Formatting in the event's zone shows the date as seen at the event, not
                        // in the device's zone.
                        dateFormat.setTimeZone(timezone);
                        displayPubDate = dateFormat.format(new Date(timestamp));
                    }
                } catch (Exception ep) {
                    // Any failure while formatting, such as an invalid custom pattern or a failed
                    // cast, shows the trimmed raw string instead.
                    displayPubDate = pubDate.trim();
                }
            }
        }
        return displayPubDate;
    }
}
