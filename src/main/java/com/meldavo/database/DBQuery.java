package com.meldavo.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;

/**
 * One query on an event table, run through MultiEventContentProvider. When orderByPart ends with
 * "raw", wherePart is a complete SQL statement and the rest of orderByPart is its ORDER BY.
 */
public class DBQuery {
    public DatabaseEntityAliases alias;
    public String[] selectPart;
    public String wherePart;
    public String orderByPart;

    public Cursor toCursor(Context context) {
        return context.getContentResolver().query(DatabaseUtils.getContentUri(alias), selectPart, wherePart, null, orderByPart);
    }

    /**
     * The first row, or null when there is none.
     */
    public ContentValues toContentValues(Context context) {
        return fromCursorToContentValues(toCursor(context));
    }

    /**
     * Copies the cursor's first row and closes the cursor. Returns null for a null or empty cursor.
     */
    public ContentValues fromCursorToContentValues(Cursor cursor) {
        ContentValues contentValues = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contentValues = new ContentValues();
                DatabaseUtils.copyCursorToContentValues(cursor, contentValues);
            }
            cursor.close();
        }
        return contentValues;
    }

    public CursorLoader toCursorLoader(Activity activity) {
        return new CursorLoader(activity, DatabaseUtils.getContentUri(alias), selectPart, wherePart, null, orderByPart);
    }
}
