/*
 * Loads the current event's attendee sections. Each load reads the event at that moment, so a
 * reload after the "sectionInfo" key is notified picks up an event change too. Sorting is done in
 * SQL by DISPLAY_ORDER, so callers get rows in display order without sorting them again.
 */
package com.meldavo.nativenetworking.list;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.meldavo.database.MEGCursorLoader;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.user_database.UserDatabaseHelper;

/**
 * Loads the attendee sections of the current event in display order and reloads when the
 * "sectionInfo" observers are notified.
 */
public class SectionInfoCursorLoader extends MEGCursorLoader {

    public SectionInfoCursorLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadCursor() {
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        // With no current event, the uuid falls back to an empty string, so the query still runs
        // with a bound argument rather than a null.
        String eventUuid = currentEvent != null ? currentEvent.getUuid() : "";
        return UserDatabaseHelper.getInstance(getContext()).getReadableDatabase().rawQuery(
                "SELECT * FROM ATTENDEE_SECTIONS WHERE EVENT_UUID=? ORDER BY DISPLAY_ORDER", new String[]{eventUuid});
    }

    @Override
    protected void registerObserver(ContentObserver observer) {
        // Writers must notify this exact key for the section list to reload.
        UserDatabaseHelper.getInstance(getContext()).registerContentObserver("sectionInfo", observer);
    }

    @Override
    protected void unregisterObserver(ContentObserver observer) {
        // Uses the same key as registration, so the observer is really removed.
        UserDatabaseHelper.getInstance(getContext()).unregisterContentObserver("sectionInfo", observer);
    }
}
