/*
 * Static helpers around the app's SQLite data package: they build a content URI per entity table,
 * read single rows or titles through the content resolver or DBQueriesProvider queries, and answer
 * yes/no questions about tables by counting or fetching rows. A second group keeps user data
 * across data-package updates by opening an old and a new database file directly and copying
 * EVENT_NEWS rows from one to the other. The update helpers work on the current event taken from
 * EventsManager, and they close the content provider's database before touching its files.
 * restoreDataPackageAfterUnsuccessfulUpdate reopens that database afterwards. Most read helpers
 * answer null, an empty string or false when the query gives no cursor or no row.
 */
package com.meldavo.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.eventsmanager.configurations.DataConfiguration;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.map.Vertex;
import com.meldavo.map.navigation.ShortestPath;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.permissions.PermissionsManager;
import com.meldavo.provider.MultiEventContentProvider;
import com.meldavo.utils.FileUtils;
import com.meldavo.utils.MeglinkUtils;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class DatabaseUtils {
    /**
     * Shared-preferences key under which copyUserValuesFromPreviousToCurrentDatabase stores the
     * database path it last saw, so a later call can tell whether the database file has changed.
     */
    public static final String DATABASE_NAME_PREVIOUS_FILE_PATH = "DATABASE_NAME_PREVIOUS_FILE_PATH";
    public static final int DATABASE_VERSION = 1;

    /**
     * Get the URI for a specific database table
     *
     * @param entity - The database table
     * @return uri - The resulting URI
     */
    public static Uri getContentUri(DatabaseEntityHelper.DatabaseEntityAliases entity) {
        // The entity's table name becomes the last path segment of the application's base content
        // URI, so each entity gets its own URI under that base.
        String tableName = DatabaseEntityHelper.getTableName(entity);
        return Uri.withAppendedPath(MultiEventsApplication.getInstance().getContentURI(), tableName);
    }

    /**
     * Call this when you have downloaded a new database file So that any
     * important data that would need to persist can be copied over.
     *
     * @param fromDb File Path to Old Database
     * @param toDB   File Path to New Database
     */
    public static void copyUserValuesToDatabase(File fromDb, File toDB) {
        System.out.println("fromDb.getPath():" + fromDb.getPath());
        System.out.println("toDb.getPath():" + toDB.getPath());
        SQLiteDatabase from = null;
        SQLiteDatabase to = null;
        // The source is opened read-only and the target read-write, because rows only flow from
        // the old file into the new one.
        try {
            // Open db's
            from = SQLiteDatabase.openDatabase(fromDb.getPath(),
                    null, SQLiteDatabase.OPEN_READONLY);
            to = SQLiteDatabase.openDatabase(toDB.getPath(),
                    null, SQLiteDatabase.OPEN_READWRITE);

            // Copy tables
            // EVENT_NEWS
            copyEventNewsToDatabase(from, to);

            // Close DB's
            from.close();
            // The finally block closes only handles that are still open, so these explicit closes
            // are not repeated there.
            to.close();
        } catch (Exception e) {
            // Failures such as a missing file or table are only printed, and the method returns
            // normally either way.
            e.printStackTrace();
        } finally {
            // This runs after success and after failure; either handle can still be null if its
            // open threw, hence the null checks.
            if (from != null && from.isOpen()) {
                from.close();
            }
            if (to != null && to.isOpen()) {
                to.close();
            }
        }
    }

    /**
     * REQUIREMENT: The column names in the database needs to match the column names in the ContentValues
     * @param fromDB - Database to copy from
     * @param toDB - Database to copy to
     */
    @SuppressWarnings("deprecation")
    private static void copyEventNewsToDatabase(SQLiteDatabase fromDB, SQLiteDatabase toDB) {
        // The same table name is used for reading and writing, so both files need an EVENT_NEWS
        // table whose column names match.
        String tableName = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS);
        Cursor cursor;
        // fromDB is declared as SQLiteDatabase, so for any non-null value the instanceof test
        // holds and the full-table query (all columns, no filter, no order) goes through
        // SQLiteInstrumentation.query with the same arguments.
        if (!(fromDB instanceof SQLiteDatabase)) {
            cursor = fromDB.query(tableName, null, null, null, null,
                    null, null);
        } else {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase) fromDB, tableName, null, null, null,
                    null, null, null);
        }
        if (cursor != null) {
            // Column names come from the source cursor, so every source column is copied, and the
            // target must have the same columns.
            String[] columns = cursor.getColumnNames();
            // A single ContentValues is reused for all rows; every column key is overwritten for
            // each row and _id is removed each time, so no value carries over from one row to the
            // next.
            ContentValues cv = new ContentValues();
            while (cursor.moveToNext()) {
                // Every value is read with getString, unlike copyCursorToContentValues, which
                // reads columns with "binary" in their names as blobs.
                for (String column : columns) {
                    //Copies over content from the old database to the new database
                    cv.put(column, cursor.getString(cursor.getColumnIndex(column)));
                }

                // Ignore the _id column
                cv.remove(EntityColumns.EVENT_NEWS._ID);

                // Insert the content values into the new database
                String insertTableName = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS);
                // With _id dropped, the target assigns its own row ids, and CONFLICT_REPLACE makes
                // a row that clashes on a unique constraint replace the existing target row
                // instead of failing; the instanceof test holds here just as it does for the
                // query.
                if (!(toDB instanceof SQLiteDatabase)) {
                    toDB.insertWithOnConflict(insertTableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                } else {
                    SQLiteInstrumentation.insertWithOnConflict((SQLiteDatabase)toDB, insertTableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            // An exception during the loop propagates to copyUserValuesToDatabase, whose finally
            // block closes both databases.
            cursor.close();
        }
    }

    /**
     * Get first row from db that fulfills query
     * @param entity - Database entity
     * @param projection - Which columns to select
     * @param query - Which row to query
     * @param orderBy - Query order
     * @return results
     */
    public static ContentValues getFirstRowValues(Context mContext,
                                                  DatabaseEntityHelper.DatabaseEntityAliases entity,
                                                  String[] projection,
                                                  String query,
                                                  String orderBy) {
        // Stays null when the query gives no cursor, gives no rows or throws, so callers must
        // treat null as "not found".
        ContentValues fetchedValues = null;
        Cursor c = null;

        try {
            // Fetch cursor
            ContentResolver cr = mContext.getContentResolver();
            Uri uri = getContentUri(entity);
            // selectionArgs is null, so query must be a complete where clause with its values
            // already inlined and escaped; only the first row in orderBy order is copied.
            c = cr.query(uri, projection, query, null, orderBy);

            if (c != null && c.moveToFirst()) {
                // Instantiate CV
                fetchedValues = new ContentValues();
                // Copy values
                copyCursorToContentValues(c, fetchedValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Close cursor
            if (c != null) {
                c.close();
            }
        }

        // Return results
        return fetchedValues;
    }

    /**
     * Copies the current cursor row to contentvalue cv
     */
    public static void copyCursorToContentValues(Cursor cursor, ContentValues cv) {
        // Copies the row the cursor currently points at, so the caller must have moved it to a
        // valid row first, as getFirstRowValues does with moveToFirst.
        int nrOfColumns = cursor.getColumnCount();
        for (int i = 0; i < nrOfColumns; i++) {
            String colName = cursor.getColumnName(i);
            // The match is case-sensitive: a column named photo_binary is read as a byte array,
            // while PhotoBinary falls through to getString.
            if(colName.contains("binary")) {
                cv.put(colName, cursor.getBlob(i));
            } else {
                cv.put(colName, cursor.getString(i));
            }
        }
    }

    /**
     * @return the title of the entity row with the given uuid, or an empty string.
     */
    public static String getMenuItemTitleFromDatabase(Context context,
                                                      String uuid,
                                                      DatabaseEntityHelper.DatabaseEntityAliases alias) {
        // Returned unchanged when the cursor is null or no row matches.
        String menuItemTitle = "";
        String[] projection = new String[]{EntityColumns._ID, EntityColumns.TITLE};
        // String.valueOf turns a null uuid into the text null, and sqlEscapeString quotes the
        // value and doubles inner quotes, so a uuid of ab'c becomes 'ab''c' in the where clause.
        String query = EntityColumns.UUID + " =" + android.database.DatabaseUtils.sqlEscapeString(String.valueOf(uuid));
        // This goes through DBQueriesProvider, whereas getTitleForMenuItemWithMeglink queries the
        // content resolver directly on the alias's URI.
        Cursor c = DBQueriesProvider.getQueryForEntity(context, alias, projection, query, null).toCursor(context);

        if (c != null) {
            if (c.moveToFirst()) {
                menuItemTitle = c.getString(c.getColumnIndex(EntityColumns.TITLE));
            }

            c.close();
        }
        return menuItemTitle;
    }

    public static String getTitleForMenuItemWithMeglink(Context context, String meglink) {
        // Both the uuid and the table come from the meglink; when no alias can be derived from it,
        // the empty title is returned without any query.
        String uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
        String query = EntityColumns.UUID + " =" + android.database.DatabaseUtils.sqlEscapeString(String.valueOf(uuid));
        String title = "";

        DatabaseEntityHelper.DatabaseEntityAliases alias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);

        if (alias != null) {
            Uri uri = getContentUri(alias);
            String[] projection = new String[]{EntityColumns._ID, EntityColumns.TITLE};
            Cursor c = context.getContentResolver().query(uri, projection, query, null, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    title = c.getString(c.getColumnIndex(EntityColumns.TITLE));
                }
                c.close();
            }
        }
        return title;
    }

    /**
     * Copies user data from the installed database into every database file of the downloaded
     * update before that update is installed. The provider's database is closed first, before the
     * direct file access below, and it is not reopened in this method.
     */
    public static boolean copyUserDataOnAllAvailableLanguageUpdateDatabases(Context context) {
        boolean isSuccessful = false;

        try {
            // Get current event
            Event currentEvent = EventsManager.getInstance().getCurrentEvent();
            if (currentEvent != null) {

                // Get current package file
                String eventID = currentEvent.getIdentifier();
                // The current package and the update package are both looked up by the event
                // identifier and the android_data subpackage name.
                File currentPackageFile = PackageManager.getInstance().getSubpackageDirectory(eventID, "android_data");

                //Get new data package file
                File newDataPackageFile = PackageManager.getInstance().getSubpackageUpdateDirectory(eventID, "android_data");

                // Get configuration
                String databaseName = ((DataConfiguration) currentEvent.getConfiguration("android_data")).getDatabaseName();

                // Close database
                MultiEventContentProvider.closeDatabase(context);

                // Copy data from all databases from new data files
                String pathToUpdateFolder = newDataPackageFile.getPath() + File.separator + "android_data";
                // The update files sit in an android_data folder nested inside the update
                // directory; only names starting with "database" are targets, and each one
                // receives a copy from the same current database file.
                ArrayList<String> listOfUpdateDatabases = FileUtils.getListOfFilesInDirectory(pathToUpdateFolder);
                for (String updateDatabase : listOfUpdateDatabases) {
                    if (updateDatabase.startsWith("database")) {
                        copyUserValuesToDatabase(new File(currentPackageFile.getPath() + File.separator + databaseName),
                                new File(pathToUpdateFolder + File.separator + updateDatabase));
                    }
                }
            }

            // Also reached when there is no current event, so true means no exception was thrown
            // here, not that anything was copied.
            isSuccessful = true;

        } catch (Exception e) {
            // Failures inside copyUserValuesToDatabase are caught there and do not reach this
            // handler, so they leave the result true.
            LoggingUtils.logMessage("Copy user data on new database failed. (The app did not crash.)", e);
        }

        return isSuccessful;
    }

    /**
     * Tracks the database path across calls in shared preferences. On the first call nothing is
     * stored yet, so nothing is copied and the current path is only recorded. Later, EVENT_NEWS
     * rows are copied only when the path has changed: with A stored and B current, A is copied
     * into B and B is stored, and the next call sees B equal to B and skips the copy. commit
     * writes synchronously, so the new path is saved before the method returns.
     */
    public static void copyUserValuesFromPreviousToCurrentDatabase(Context context) {
        // Get current event package configuration
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();

        if(currentEvent != null){
            EventConfiguration configuration = currentEvent.getConfiguration("android_data");

            // Get new and previous database file paths
            String newDataBasePath = ((DataConfiguration) configuration).getDatabasePath();
            // getString returns null when the key was never written, and TextUtils.isEmpty treats
            // that the same as an empty path.
            String previousDatabasePath = EventsManager.getEventSharedPreferences(context).getString(DatabaseUtils.DATABASE_NAME_PREVIOUS_FILE_PATH,
                    null);

            // Copy user values if the two database files are different
            if (!TextUtils.isEmpty(previousDatabasePath) && !newDataBasePath.equals(previousDatabasePath))
            DatabaseUtils.copyUserValuesToDatabase(new File(previousDatabasePath), new File(newDataBasePath));

            // Save new database as previous
            EventsManager.getEventSharedPreferences(context).edit().putString(DatabaseUtils.DATABASE_NAME_PREVIOUS_FILE_PATH,
                    newDataBasePath).commit();
        }
    }

    /**
     * Restores the package kept from before the update: the current and downloaded android_data
     * packages are deleted, then the temporary copy is renamed to become current. The provider's
     * database is closed around the rename and reopened before permissions are reapplied and the
     * configuration is updated.
     */
    public static void restoreDataPackageAfterUnsuccessfulUpdate(Context context){
        // Get current event
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();

        if(currentEvent != null){
            // Delete current and update packages
            currentEvent.deleteCurrentAndUpdatePackageFiles("android_data");

            // Rename TmpToCurrentPackageFile
            MultiEventContentProvider.closeDatabase(context);
            // The rename happens while the provider's database is closed, so no open handle refers
            // to the file being replaced.
            currentEvent.renameTmpToCurrentPackageFile("android_data");
            MultiEventContentProvider.openDatabase(context);

            // Update permissions
            (PermissionsManager.getInstance(context)).applyContentPermissionsToCurrentEvent();

            // Update the data package configuration
            EventConfiguration configuration = currentEvent.getConfiguration("android_data");
            configuration.update();
        }
    }

    /**
     * True only when the current event's android_data update directory exists and is a directory;
     * with no current event the answer is false.
     */
    public static boolean downloadedDataPackageIsWaitingToBeInstalled(){
        boolean waitingToBeInstalled = false;
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();

        if(currentEvent != null){
            // Get new data package
            File newDataPackage = PackageManager.getInstance().getSubpackageUpdateDirectory(currentEvent.getIdentifier(), "android_data");

            if (newDataPackage != null && newDataPackage.exists() && newDataPackage.isDirectory()){
                waitingToBeInstalled = true;
            }
        }

        return waitingToBeInstalled;
    }

    /**
     * Calls resetVersion and then update on the android_data configuration; it does nothing when
     * there is no current event.
     */
    public static void resetDataPackageVersion() {
        Event event = EventsManager.getInstance().getCurrentEvent();

        if (event != null) {
            event.getConfiguration("android_data").resetVersion();
            event.getConfiguration("android_data").update();
        }
    }

    /**
     * The database counts as readable when Event.getDatabaseVersion gives a non-empty string; null
     * and "" both give false.
     */
    public static boolean isDatabaseReadable(Context context) {
        String dbVersion = Event.getDatabaseVersion(context);
        return !TextUtils.isEmpty(dbVersion);
    }

    /**
     * Compares two counts: all rows, and rows whose entityFavoritesColumn equals '*'. The result
     * is true only when fewer rows are starred than exist: 7 of 10 gives true, 10 of 10 gives
     * false, and an empty table (0 of 0) gives false. entityFavoritesColumn is pasted into the SQL
     * as is, so it must be a plain column name.
     */
    public static boolean isFavoritesFilterForEntityEnabled(Context context,
                                                            DatabaseEntityHelper.DatabaseEntityAliases alias,
                                                            String entityFavoritesColumn) {
        // This initial true is overwritten on every path below.
        boolean favoritesFilterIsActive = true;

        String[] fullCountSelection = new String[]{"count(*)"};
        String whereClauseForFullTableCount = null;

        //Gets the total amount of rows in the requested table
        Cursor totalCountCursor = DBQueriesProvider.getQueryForEntity(context, alias,
                fullCountSelection, whereClauseForFullTableCount, null).toCursor(context);
        if (totalCountCursor != null && totalCountCursor.moveToFirst()) {
            int totalRowsNr = totalCountCursor.getInt(0);
            totalCountCursor.close();
            //Gets the total amount of rows where the field is "*" in the requested table
            Cursor filterUnActiveCountCursor = DBQueriesProvider.getQueryForEntity(context, alias,
                    fullCountSelection, entityFavoritesColumn + "='*'", null)
                    .toCursor(context);
            if (filterUnActiveCountCursor != null && filterUnActiveCountCursor.moveToFirst()) {
                int unActiveRowsNr = filterUnActiveCountCursor.getInt(0);
                //Closes the second cursor since it will not be used anymore
                filterUnActiveCountCursor.close();
                //The filter is active only if some rows are not marked with "*"
                if (unActiveRowsNr < totalRowsNr) {
                    favoritesFilterIsActive = true;
                } else {
                    favoritesFilterIsActive = false;
                }
            } else {
                favoritesFilterIsActive = false;
            }
        } else {
            // Also false when a count query gives no cursor or no row.
            favoritesFilterIsActive = false;
        }
        return favoritesFilterIsActive;
    }

    /**
     * Counts the alias's rows whose TRACK_UUID is neither NULL nor empty: NULLIF turns '' into
     * NULL, so both fail IS NOT NULL. A non-empty groupBy is appended verbatim after " and " as an
     * extra condition, so "x = 1" gives "NULLIF(…, '') IS NOT NULL and x = 1". The result is true
     * only when the count is above zero.
     */
    public static boolean isTracksForEntityEnabled(FragmentActivity activity, String groupBy,
                                                   DatabaseEntityHelper.DatabaseEntityAliases alias) {
        boolean active = false;
        String trackClause =
                "NULLIF(" + EntityColumns.TRACK_UUID + ", '') IS NOT NULL";

        //If we have an additional condition, it restricts the rows that are counted.
        if (!TextUtils.isEmpty(groupBy)) {
            trackClause = trackClause.concat(" and ").concat(groupBy);
        }

        String[] counterCol = new String[]{"count(" + EntityColumns.UUID + ")"};
        Cursor c = DBQueriesProvider.getQueryForEntity(activity, alias,
                counterCol, trackClause, null).toCursor(activity);
        if (c != null && c.moveToFirst()) {
            int counter = c.getInt(0);
            if (counter > 0) {
                // moveToFirst already succeeded above, so this call returns true, and active ends
                // up true exactly when counter is above zero.
                active = c.moveToFirst();
            }
            c.close();
        }
        return active;
    }

    /**
     * day is used verbatim as the where clause over SESSION, and results are sorted by start time
     * epoch, ascending. A cursor with rows is returned positioned on its first row, while an empty
     * one is closed and null is returned. The caller owns the returned cursor and must close it.
     */
    public static Cursor getCursorForSessionDay(FragmentActivity activity, String day) {
        String[] sessionDayCols = new String[]{EntityColumns.SESSION.START_TIME_EPOCH};
        String order =
                EntityColumns.SESSION.START_TIME_EPOCH + " asc";
        Cursor c = DBQueriesProvider.getQueryForEntity(activity,
                DatabaseEntityHelper.DatabaseEntityAliases.SESSION,
                sessionDayCols, day, order).toCursor(activity);
        // moveToFirst already fails on an empty cursor, so the getCount check adds no further
        // case.
        if (c != null && c.moveToFirst() && c.getCount() > 0) {
            //no-op
        } else {
            if (c != null) {
                c.close();
            }
            c = null;
        }

        return c;
    }

    /**
     * Queries the alias's table selecting count(ACCESS) and ACCESS, then looks up column among the
     * returned cursor's column names.
     */
    public static boolean columnInDBTableExists(Context context,
                                                DatabaseEntityHelper.DatabaseEntityAliases alias,
                                                String column) {
        try {
            DBQuery query = new DBQuery();

            query.alias = alias;
            query.selectPart = new String[]{"count(" + EntityColumns.ACCESS + ")", EntityColumns.ACCESS};

            Cursor mCursor = query.toCursor(context);
            if (mCursor != null) {

                final int columnIndex = mCursor.getColumnIndex(column);
                boolean isAvailable = columnIndex != -1; //If the column name is not found it will return a -1 value
                mCursor.close();
                return isAvailable;
            }
            return false;
        } catch (Exception e) {
            // Any exception, for example from building or running the query, gives false, and so
            // does a null cursor.
            return false;
        }
    }

    /**
     * The where clause prefixes UUID with the alias enum's string form as the table name, and the
     * uuid is escaped as in getMenuItemTitleFromDatabase. The result is true when at least one row
     * matches; a null cursor counts as not available.
     */
    public static boolean isUuidAvailableInDatabase(Context context, DatabaseEntityHelper.DatabaseEntityAliases alias, String uuid) {
        DBQuery query = new DBQuery();
        query.alias = alias;
        query.wherePart = alias + "." + EntityColumns.UUID + " = " + android.database.DatabaseUtils.sqlEscapeString(String.valueOf(uuid));

        Cursor cursor = query.toCursor(context);
        boolean available = cursor != null && cursor.getCount() >= 1;
        if (cursor != null) {
            cursor.close();
        }
        return available;
    }

    /**
     * With no where part the query spans the whole table, so a single row makes it populated; a
     * null cursor gives false.
     */
    public static boolean isTablePopulated(Context context, DatabaseEntityHelper.DatabaseEntityAliases alias) {
        DBQuery query = new DBQuery();
        query.alias = alias;

        Cursor cursor = query.toCursor(context);
        boolean populated = cursor != null && cursor.getCount() >= 1;
        if (cursor != null) {
            cursor.close();
        }
        return populated;
    }

    /**
     * Builds a ShortestPath from the row with the given uuid, and returns null when
     * DBQuery.fromCursorToContentValues gives null for the cursor.
     */
    public static ShortestPath getShortestPathFromDB(Context context, String shortestPathUuid) {
        DBQuery query = new DBQuery();
        ShortestPath shortestPath = null;
        query.alias = DatabaseEntityHelper.DatabaseEntityAliases.SHORTEST_PATH;
        query.wherePart = EntityColumns.SHORTEST_PATH.UUID + "=" + android.database.DatabaseUtils.sqlEscapeString(String.valueOf(shortestPathUuid));
        Cursor cursor = query.toCursor(context);
        ContentValues contentValues = query.fromCursorToContentValues(cursor);

        if (contentValues != null) {
            shortestPath = new ShortestPath(context, contentValues);
        }

        return shortestPath;
    }

    /**
     * null gives an empty vector. String.split drops trailing empty entries and does not trim, so
     * "a, b," gives ["a", " b"], and an empty string gives one empty element.
     */
    public static Vector<String> getVectorFromCommaSeparatedString(String string) {
        final Vector<String> result = (string != null) ?
                new Vector<String>(Arrays.asList(string.split(","))) : new Vector<String>();
        return result;
    }

    /**
     * Splits on single spaces, so "a  b" gives ["a", "", "b"], because two spaces leave an empty
     * token between them; null gives an empty vector.
     */
    public static Vector<String> getVectorFromSpaceSeparatedString(String string) {
        final Vector<String> result = (string != null) ?
                new Vector<String>(Arrays.asList(string.split(" "))) : new Vector<String>();
        return result;
    }

    /**
     * Uses the first node row linked to annotationUuid, copying all of its columns with
     * copyCursorToContentValues before building the Vertex. Returns null when nothing matches; the
     * cursor is closed in both cases.
     */
    public static Vertex getNodeForAnnotation(Context context, String annotationUuid) {
        Vertex node = null;
        Cursor nodesCursor =
                DBQueriesProvider.getNodeQuery(context,
                        EntityColumns.ANNOTATION_UUID,
                        annotationUuid, null)
                        .toCursor(context);
        if (nodesCursor != null && nodesCursor.moveToFirst()) {
            ContentValues nodesValues = new ContentValues();
            DatabaseUtils.copyCursorToContentValues(nodesCursor, nodesValues);
            node = new Vertex(nodesValues);
        }
        if (nodesCursor != null) {
            nodesCursor.close();
        }
        return node;
    }

    /**
     * Compares enum names ignoring case, which is true for SESSION; a null alias throws
     * NullPointerException at name().
     */
    public static boolean isSessionEntity(DatabaseEntityHelper.DatabaseEntityAliases alias) {
        return alias.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name());
    }

    /**
     * Same name comparison as isSessionEntity, here against BOOTH.
     */
    public static boolean isBoothEntity(DatabaseEntityHelper.DatabaseEntityAliases alias) {
        return alias.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH.name());
    }
}
