/*
 * Exposes the SQLite database of the current event through a content provider, mapping each URI
 * path to one table by its index in TABLE_NAMES. A single static DatabaseHelper, shared by every
 * instance, is built lazily from the current event's database path and kept until it is closed.
 * Callers switch databases by calling closeDatabase and then openDatabase, which send a control
 * code through bulkInsert instead of inserting rows. Query, insert, update and delete check
 * isDatabaseOpen first and resolve the table through sUriMatcher, so addContentProviderURI must
 * have run before them. Changes are announced through notifyChange, or the URI is kept in
 * uriVector while bulk inserting is enabled.
 */
package com.meldavo.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.eventsmanager.configurations.DataConfiguration;
import com.meldavo.logging.LoggingUtils;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.Vector;

/**
 * Content provider serving the tables of the current event's database.
 * 
 */
public class MultiEventContentProvider extends ContentProvider {

  /**
   * Each entry's index is both the match code that addContentProviderURI registers for that path
   * and the index the data methods use to look the table back up. For example, code 0 maps to the
   * BOOTH table. Reordering the entries changes the codes, but both directions stay consistent
   * because they read the same array.
   */
  public static String[] TABLE_NAMES = {//
  DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH),//
      DatabaseEntityHelper.getTableName(DatabaseEntityAliases.DOCUMENT),//
      DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BRAND),//
      DatabaseEntityHelper.getTableName(DatabaseEntityAliases.CONTACT_DETAIL),//
      DatabaseEntityHelper.getTableName(DatabaseEntityAliases.EVENT),//
      DatabaseEntityHelper.getTableName(DatabaseEntityAliases.LOCATION),//
      DatabaseEntityHelper.getTableName(DatabaseEntityAliases.PERSON),//
      DatabaseEntityHelper.getTableName(DatabaseEntityAliases.SESSION),//
      DatabaseEntityHelper.getTableName(DatabaseEntityAliases.VERSION),//
      DatabaseEntityHelper.getTableName(DatabaseEntityAliases.MORE_TAB),//
      DatabaseEntityHelper.getTableName(DatabaseEntityAliases.ANNOTATION),//
      DatabaseEntityHelper.getTableName(DatabaseEntityAliases.PRODUCT),//
      DatabaseEntityHelper.getTableName(DatabaseEntityAliases.TRACK),//
      DatabaseEntityHelper.getTableName(DatabaseEntityAliases.SOCIAL_MEDIA),//
      DatabaseEntityHelper.getTableName(DatabaseEntityAliases.PRODUCT_CATEGORY),//
      DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH_LOCATION),//
      DatabaseEntityHelper.getTableName(DatabaseEntityAliases.EVENT_NEWS),//
      DatabaseEntityHelper.getTableName(DatabaseEntityAliases.EVENT_NEWS_ENCLOSURES),//
      DatabaseEntityHelper.getTableName(DatabaseEntityAliases.NODE),//
      DatabaseEntityHelper.getTableName(DatabaseEntityAliases.EDGE),//
      DatabaseEntityHelper.getTableName(DatabaseEntityAliases.MODERATOR),//
      DatabaseEntityHelper.getTableName(DatabaseEntityAliases.MAP_ANNOTATION),//
      DatabaseEntityHelper.getTableName(DatabaseEntityAliases.LISTS),//
      DatabaseEntityHelper.getTableName(DatabaseEntityAliases.ATTENDEES),//
      DatabaseEntityHelper.getTableName(DatabaseEntityAliases.SHORTEST_PATH) //
      };

  /**
   * Static, so every provider instance and the static helpers below see the same database. Null
   * means no helper exists, and getDatabaseHelper will then create one for whatever event is
   * current at that moment.
   */
  private static DatabaseHelper databaseHelper;

  /**
   * Built once by addContentProviderURI; until then it is null and every table lookup fails.
   */
  private static UriMatcher sUriMatcher;

  /**
   * Control codes carried in the "action" key of the first ContentValues passed to bulkInsert.
   */
  public static final int BULK_INSERT_ACTION_CLOSE = 1;
  public static final int BULK_INSERT_ACTION_OPEN = 2;

  /**
   * While true, insert, delete and update record the touched URI in uriVector instead of calling
   * notifyChange. A failed insert or a delete that removes nothing records the URI whatever this
   * flag holds.
   */
  private boolean bulkInsertingEnabled = false;
  private Vector<Uri> uriVector = new Vector<Uri>();

  /**
   * Registers every table name as a path under the application's authority, using the table's
   * array index as the match code. The null check makes repeat calls do nothing, so codes are
   * assigned once per process.
   */
  public static void addContentProviderURI() {
    if (sUriMatcher == null) {
      sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

      for (int i = 0; i < TABLE_NAMES.length; i++) {
        sUriMatcher.addURI(MultiEventsApplication.getInstance().getContentProvider(), TABLE_NAMES[i],
            i);
      }
    }
  }

  /**
   * Sends the close request only when a database is currently reported open, so a second call, or
   * a call before any open, does nothing. The request goes through the resolver to the EVENT URI,
   * where bulkInsert reads the action code.
   */
  public static void closeDatabase(Context context) {
    if (isDatabaseOpen()) {
      ContentValues cv = new ContentValues();
      cv.put("action", BULK_INSERT_ACTION_CLOSE);
      context.getContentResolver().bulkInsert(
          DatabaseUtils.getContentUri(DatabaseEntityAliases.EVENT), new ContentValues[] { cv });
    }
  }

  /**
   * Unlike closeDatabase, this is sent without any check; bulkInsert then creates the helper if
   * none exists and otherwise keeps the existing one.
   */
  public static void openDatabase(Context context) {
    ContentValues cv = new ContentValues();
    cv.put("action", BULK_INSERT_ACTION_OPEN);
    context.getContentResolver().bulkInsert(
        DatabaseUtils.getContentUri(DatabaseEntityAliases.EVENT), new ContentValues[] { cv });
  }

  /**
   * getReadableDatabase opens the file on first use, so this check can itself open the database.
   * Returns false when no helper exists or when the current thread holds the database lock.
   */
  public static boolean isDatabaseOpen() {
    return databaseHelper != null && databaseHelper.getReadableDatabase() != null
        && !databaseHelper.getReadableDatabase().isDbLockedByCurrentThread()
        && databaseHelper.getReadableDatabase().isOpen();
  }

  /**
   * The path is read only when the helper is created, so a change of current event takes effect
   * only after the helper has been closed and cleared.
   */
  private synchronized DatabaseHelper getDatabaseHelper() {
    if (databaseHelper == null) {
      databaseHelper = new DatabaseHelper(getContext(), getDatabasePath());
    }
    return databaseHelper;
  }

  /**
   * No database work happens here; the helper is created on the first query or open request.
   */
  @Override
  public boolean onCreate() {
    return true;
  }

  /**
   * Returns null when the database is not open, when the URI matches no table (index -1 into
   * TABLE_NAMES throws and is caught), or when the query fails. Unlike the write methods, it
   * builds the helper before calling isDatabaseOpen, so a query can reopen the database after a
   * close.
   */
  @Override
  public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    Cursor cursor = null;
    Object db = getDatabaseHelper().getReadableDatabase();
    if (isDatabaseOpen()) {
      try {

        // A sort order ending in "raw" means the selection holds a complete SQL statement
        if (sortOrder != null && sortOrder.endsWith("raw")) {
          // Example: a sortOrder of "name DESC raw" gives an order of "name DESC" and appends "
          // order by name DESC" to the selection, while a sortOrder of just "raw" adds no clause.
          // The URI and the projection play no part in this path.
          String order = sortOrder.replace("raw", "").trim();
          selection += TextUtils.isEmpty(order) ? "" : (" order by " + order);
          if (!(db instanceof SQLiteDatabase)) {
            cursor = ((SQLiteDatabase) db).rawQuery(selection, selectionArgs);
          } else {
            cursor = SQLiteInstrumentation.rawQuery(((SQLiteDatabase) db), selection, selectionArgs);
          }
        } else {
          String tableName = TABLE_NAMES[sUriMatcher.match(uri)];

          if (!(db instanceof SQLiteDatabase)) {
            cursor = ((SQLiteDatabase) db).query(tableName, projection, selection, selectionArgs,
                null, null, sortOrder);
          } else {
            cursor = SQLiteInstrumentation.query(((SQLiteDatabase) db), tableName, projection,
                selection, selectionArgs, null, null, sortOrder);
          }

        }
        // Ties the cursor to the caller's URI, so notifyChange calls on that URI from the write
        // methods tell its observers to reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return cursor;
  }

  /**
   * Returns an empty string for every URI instead of a MIME type.
   */
  @Override
  public String getType(Uri uri) {
    return "";
  }

  /**
   * On success outside bulk mode, returns the row URI (uri plus the new id) and notifies
   * observers. Returns null when the insert fails or throws. Returns the given uri unchanged when
   * the database is not open. A null initialValues becomes an empty ContentValues.
   */
  @Override
  public synchronized Uri insert(Uri uri, ContentValues initialValues) {

    if (isDatabaseOpen()) {
      try {
        ContentValues values;
        if (initialValues != null) {
          values = new ContentValues(initialValues);
        } else {
          values = new ContentValues();
        }

        String tableName = TABLE_NAMES[sUriMatcher.match(uri)];

        Object db = getDatabaseHelper().getWritableDatabase();
        long rowId;

        if (!(db instanceof SQLiteDatabase)) {
          rowId = ((SQLiteDatabase) db).insert(tableName, null, values);
        } else {
          rowId = SQLiteInstrumentation.insert(((SQLiteDatabase) db), tableName, null, values);
        }

        // SQLiteDatabase.insert returns -1 on failure; such URIs are also recorded in uriVector
        // before null is returned. In bulk mode with a valid row, control falls through and the
        // plain uri is returned.
        if (bulkInsertingEnabled || rowId <= 0) {
          if (!uriVector.contains(uri)) {
            uriVector.add(uri);
          }
          if (rowId <= 0) {
            return null;
          }
        } else {
          Uri noteUri = ContentUris.withAppendedId(uri, rowId);
          getContext().getContentResolver().notifyChange(uri, null);
          return noteUri;
        }
      } catch (Exception ex) {
        ex.printStackTrace();
        return null;
      }
    }

    return uri;
  }

  /**
   * Works as a control channel, not as a row insert: only the "action" of values[0] is read, no
   * rows are written, and the result is always 0. A null or empty array, or an unknown code,
   * changes nothing.
   */
  @Override
  public synchronized int bulkInsert(Uri uri, ContentValues[] values) {
    int action = 0;
    if (values != null && values.length > 0) {
      Integer requestedAction = values[0].getAsInteger("action");
      if (requestedAction != null) {
        action = requestedAction;
      }
    }
    switch (action) {
    case BULK_INSERT_ACTION_OPEN:
      getDatabaseHelper();
      break;
    case BULK_INSERT_ACTION_CLOSE:
      // Clearing the static field after the close makes the next getDatabaseHelper build a new
      // helper for whichever event is current then.
      if (getDatabaseHelper() != null) {
        databaseHelper.close();
        databaseHelper = null;
      }
      break;
    default:
      break;
    }
    return 0;
  }

  /**
   * Returns -1 when the database is not open or the delete throws, and otherwise the number of
   * rows removed. Observers are notified only when rows were removed and bulk mode is off; a
   * delete that removes nothing or fails records the URI in uriVector instead. The table lookup
   * sits outside the try, so an unmatched URI throws to the caller.
   */
  @Override
  public synchronized int delete(Uri uri, String where, String[] whereArgs) {

    int count = -1;

    if (isDatabaseOpen()) {
      String tableName = TABLE_NAMES[sUriMatcher.match(uri)];

      try {
        Object db = getDatabaseHelper().getWritableDatabase();
        if (!(db instanceof SQLiteDatabase)) {
          count = ((SQLiteDatabase) db).delete(tableName, where, whereArgs);
        } else {
          count = SQLiteInstrumentation.delete(((SQLiteDatabase) db), tableName, where, whereArgs);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      if (bulkInsertingEnabled || count <= 0) {
        try {
          if (!uriVector.contains(uri)) {
            uriVector.add(uri);
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      } else {
        getContext().getContentResolver().notifyChange(uri, null);
      }
    }

    return count;
  }

  /**
   * Returns 0 when the database is not open or the update throws. Unlike delete, it notifies
   * observers even when no row changed, unless bulk mode is on.
   */
  @Override
  public synchronized int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
    int count = 0;

    if (isDatabaseOpen()) {
      String tableName = TABLE_NAMES[sUriMatcher.match(uri)];

      try {
        Object db = getDatabaseHelper().getWritableDatabase();
        if (!(db instanceof SQLiteDatabase)) {
          count = ((SQLiteDatabase) db).update(tableName, values, where, whereArgs);
        } else {
          count = SQLiteInstrumentation.update((SQLiteDatabase) db, tableName, values, where,
              whereArgs);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      if (bulkInsertingEnabled) {
        if (uriVector != null && !uriVector.contains(uri)) {
          uriVector.add(uri);
        }
      } else {
        getContext().getContentResolver().notifyChange(uri, null);
      }
    }
    return count;
  }

  /**
   * Get the current database path
   * 
   * @return String current database path
   */
  private String getDatabasePath() {
    // Stays null when there is no current event or the lookup throws; the exception is logged and
    // not rethrown. Given a null name, SQLiteOpenHelper uses an in-memory database.
    String databasePath = null;
    try {
      Event currentEvent = EventsManager.getInstance().getCurrentEvent();
      if (currentEvent != null) {
        DataConfiguration configuration = (DataConfiguration) currentEvent
            .getConfiguration("android_data");
        databasePath = configuration.getDatabasePath();
      }
    } catch (Exception e) {
      String errorString = "Database path cannot be found. Attempt to restore data. (The app did not crash.)";
      LoggingUtils.logMessage(errorString, e);
    }
    return databasePath;
  }

  /**
   * Version 1 helper over the event's database file. Its onCreate only sizes the database and its
   * onUpgrade only records the new version, so no tables are created or migrated here.
   */
  private class DatabaseHelper extends SQLiteOpenHelper {
    DatabaseHelper(Context context, String dbName) {
      super(context, dbName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

      // A read-only database cannot be sized, so switch to a writable one first
      if (db.isReadOnly()) {
        db = getWritableDatabase();
        db.setVersion(1);
      }
      // Caps the database at 20000000 bytes; SQLite rounds this to a whole number of pages.
      db.setMaximumSize(20000000L);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      db.setVersion(newVersion);
    }
  }

}
