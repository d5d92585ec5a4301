/*
 * Caches the last delivered cursor and closes each cursor it replaces or discards. Subclasses
 * supply the query and the observer hooks. Starting the loader registers the observer, redelivers
 * a cached open cursor, and loads again only when the content changed or no usable cursor is held.
 */
package com.meldavo.database;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A loader whose cursor comes from loadCursor() and that reloads when the observer it registers
 * reports a change.
 */
public abstract class MEGCursorLoader extends AsyncTaskLoader<Cursor> {
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private Cursor cursor;

    public MEGCursorLoader(Context context) {
        super(context);
    }

    public abstract Cursor loadCursor();

    protected abstract void registerObserver(ContentObserver observer);

    protected abstract void unregisterObserver(ContentObserver observer);

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = loadCursor();
        if (cursor != null) {
            // Fills the window here, off the main thread.
            cursor.getCount();
        }
        return cursor;
    }

    @Override
    public void deliverResult(Cursor cursor) {
        // A result that arrives after reset has no consumer and is closed at once.
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        Cursor oldCursor = this.cursor;
        this.cursor = cursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        // The old cursor is closed only after the new one has been delivered, and never when the
        // same cursor is delivered again from onStartLoading.
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        registerObserver(observer);
        if (cursor != null && !cursor.isClosed()) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null || cursor.isClosed()) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        // A cancelled load's cursor is never delivered, so it is closed here.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        unregisterObserver(observer);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        // Dropping the reference makes the next start load afresh.
        cursor = null;
    }
}
