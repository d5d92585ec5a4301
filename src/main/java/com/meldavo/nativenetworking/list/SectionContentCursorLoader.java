/*
 * Loads one section's attendee list. loadCursor queries AttendeeQueries with the section label and
 * the extra condition. The same label is the key under which UserDatabaseHelper notifies this
 * loader's observer, so the list refreshes only when a writer notifies with exactly that label.
 */
package com.meldavo.nativenetworking.list;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.meldavo.database.MEGCursorLoader;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.user_database.UserDatabaseHelper;

/**
 * Loads the attendees of one section, narrowed by the list's search or tag condition, and reloads
 * when the observers of the section label are notified.
 */
public class SectionContentCursorLoader extends MEGCursorLoader {

    /**
     * The label does two jobs: it selects the rows and it keys the observer.
     */
    private final String sectionLabel;
    /**
     * Passed unchanged to the query on every load.
     */
    private final String where;

    public SectionContentCursorLoader(Context context, String sectionLabel, String where) {
        super(context);
        this.sectionLabel = sectionLabel;
        this.where = where;
    }

    public String getSectionLabel() {
        return sectionLabel;
    }

    @Override
    public Cursor loadCursor() {
        return AttendeeQueries.getInstance(getContext()).getAttendeesWithSectionLabel(sectionLabel, where);
    }

    @Override
    protected void registerObserver(ContentObserver observer) {
        // Registering and unregistering must use the same key, or the observer stays registered.
        UserDatabaseHelper.getInstance(getContext()).registerContentObserver(sectionLabel, observer);
    }

    @Override
    protected void unregisterObserver(ContentObserver observer) {
        UserDatabaseHelper.getInstance(getContext()).unregisterContentObserver(sectionLabel, observer);
    }
}
