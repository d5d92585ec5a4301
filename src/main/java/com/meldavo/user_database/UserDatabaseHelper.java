/*
 * Keeps one SQLite file with attendee, section, message, meeting and calendar tables, and a map
 * from labels to ContentObservers. getInstance lazily creates and caches a helper.
 * SQLiteOpenHelper then runs onCreate to build the tables, or onUpgrade, which drops and rebuilds
 * the two attendee tables, reruns onCreate and adds missing MESSAGES columns. Table DDL comes
 * either from type maps turned into column definitions or from column string arrays held by query
 * classes. Callers read and write through the insert and query helpers, then call
 * notifyObserversOnUIThread with the label they registered observers under.
 */
package com.meldavo.user_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.database.AttendeeSectionQueries;
import com.meldavo.nativenetworking.database.AttendeeSectionsAttendeesQueries;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class UserDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Schema version passed to SQLiteOpenHelper; onUpgrade's switch handles stored versions 1 to
	 * 6, so raising this needs a matching new case.
	 */
	public static int DB_VERSION = 7;

	/**
	 * Filled by getInstance on first call; the public constructor can still create separate
	 * helpers around the same file.
	 */
	private static UserDatabaseHelper instance = null;

	public UserDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public static UserDatabaseHelper getInstance(Context c) {
		if (instance == null) {
			// Uses the application context so the cached helper does not keep the caller's
			// Activity alive.
			instance = new UserDatabaseHelper(c.getApplicationContext(),
					getNNDatabasePath(), null, DB_VERSION);
		}
		return instance;
	}

	private static String getNNDatabasePath() {
		return "native_networking.sqlite";
	}

	/**
	 * Calls onUpgrade directly only when needUpgrade reports the stored version below DB_VERSION,
	 * passing the stored version as oldVersion.
	 */
	public void checkAndUpgradeDatabaseVersion() {
		//Checks if the database needs to be upgraded. If it does, it gets upgraded
		
		SQLiteDatabase db = getWritableDatabase();
		if (db != null && db.needUpgrade(DB_VERSION)) {
			onUpgrade(db, db.getVersion(), DB_VERSION);
		}
	}

	/**
	 * Builds a CREATE TABLE statement from column-to-type pairs, e.g. key UUID with {UUID=String,
	 * READ=Boolean} gives "CREATE TABLE IF NOT EXISTS T (UUID TEXT PRIMARY KEY ,READ BOOLEAN ) ".
	 */
	public static String createTableQuery(String tableName,
			String uniquePrimaryKey, boolean isAutoIncrement,
			Map<String, Class<?>> valuesMap, String relation,
			String referenceValue) {

		StringBuilder stB = new StringBuilder();
		stB.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
				.append(" (");

		if (!TextUtils.isEmpty(uniquePrimaryKey)) {
			// Removing the key from the caller's map keeps it from being emitted twice, but it
			// also changes that map; if the key is absent, no primary key column is written.
			Class<?> keyClass = valuesMap.remove(uniquePrimaryKey);
			if (keyClass != null) {
				String keyColumnType = columnTypeToString(keyClass);
				stB.append(uniquePrimaryKey).append(" ").append(keyColumnType)
						.append(" PRIMARY KEY ");
				// AUTOINCREMENT is only added for Integer keys; for other key types the flag is
				// ignored.
				if (isAutoIncrement && keyClass == Integer.class) {
					stB.append(" AUTOINCREMENT ");
				}
				stB.append(",");
			}
		} else {
			// With no key named, a synthetic _id INTEGER PRIMARY KEY AUTOINCREMENT column is added
			// in front of the map's columns.
			stB.append("_id INTEGER PRIMARY KEY AUTOINCREMENT").append(",");
		}

		// Columns appear in the map's iteration order, which for a HashMap is unspecified, so
		// callers must not rely on column position.
		Set<Map.Entry<String, Class<?>>> entrySet = valuesMap.entrySet();
		for (Map.Entry<String, Class<?>> entry : entrySet) {
			stB.append(entry.getKey()).append(" ");
			Class<?> dataType = entry.getValue();
			String columnType = columnTypeToString(dataType);
			stB.append(columnType).append(",");
		}

		// Drops the comma left after the last column.
		if (stB.length() > 0) {
			stB.deleteCharAt(stB.length() - 1);
		}

		if (!TextUtils.isEmpty(relation)) {
			stB.append(" FOREIGN KEY (").append(relation).append(" )");
		}

		if (!TextUtils.isEmpty(referenceValue)) {
			stB.append(" REFERENCES (").append(relation).append(" )");
		}

		stB.append(" ) ");
		return stB.toString();
	}

	/**
	 * Maps Integer to INTEGER, String to TEXT and Boolean to BOOLEAN; any other class, or null,
	 * throws NullPointerException with the type in the message.
	 */
	private static String columnTypeToString(Class<?> dataType) {
		String columnType;
		if (dataType == Integer.class) {
			columnType = "INTEGER";
		} else if (dataType == String.class) {
			columnType = "TEXT";
		} else if (dataType == Boolean.class) {
			columnType = "BOOLEAN";
		} else {
			throw new NullPointerException(dataType
					+ " has no mapping with Column Type");
		}
		return columnType;
	}

	public static final String ATTENDEE_SECTIONS_TABLE_NAME = "ATTENDEE_SECTIONS";
	public static final String ATTENDEES_SECTIONS_TABLE_NAME = "ATTENDEE_SECTION_ATTENDEES";
	public static final String ATTENDEES_TABLE_NAME = "ATTENDEES";
	public static final String MESSAGES_TABLE_NAME = "MESSAGES";
	public static final String MEETING_TABLE_NAME = "MEETING";
	public static final String CALENDAR_ENTRIES_TABLE_NAME = "CALENDAR_ENTRIES";

	/**
	 * Labels used as keys for registerContentObserver and notifyObserversOnUIThread; both calls
	 * must use the same string.
	 */
	public static final String CURRENT_CONVERSATION_OBSERVER = "conversation";
	public static final String INBOX_OBSERVER = "allConversations";
	public static final String ALL_MEETINGS_OBSERVER = "allMeetings";
	public static final String SECTION_INFO_OBSERVER = "sectionInfo";

	private static String getAttendeeSectionsAttendeesCreateQuery() {
		return createTableQuery(ATTENDEES_SECTIONS_TABLE_NAME,
				AttendeeSectionsAttendeesQueries.columns);
	}

	private static String getAttendeeTableCreateQuery() {
		return createTableQuery(ATTENDEES_TABLE_NAME,
				AttendeeQueries.columns);
	}

	private static String getCalendarEntriesCreateQuery() {
		return createTableQuery(CALENDAR_ENTRIES_TABLE_NAME,
				CalendarEntriesQueries.columns);
	}

	/**
	 * Joins prepared column definitions with ", ", e.g. {"A TEXT","B INTEGER"} gives "CREATE TABLE
	 * IF NOT EXISTS T (A TEXT, B INTEGER)".
	 */
	private static String createTableQuery(String tableName, String[] columns) {
		StringBuilder stB = new StringBuilder();

		stB.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
				.append(" (").append(StringUtils.join(columns, ", ")).append(")");

		return stB.toString();
	}

	/**
	 * Creates six tables with IF NOT EXISTS, so onUpgrade can call this again and only missing
	 * tables are built.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		//Executes and enables foreign keys
		if (!(db instanceof SQLiteDatabase)) {
			// For a non-null SQLiteDatabase the instanceof test is true, so the
			// SQLiteInstrumentation branch runs; every statement in this file uses the same
			// two-branch pattern.
			db.execSQL("PRAGMA foreign_keys=ON;");
		} else {
			SQLiteInstrumentation.execSQL(db, "PRAGMA foreign_keys=ON;");
		}

		//Executes the query to create new tables
		String sectionQuery = attendeeSectionsCreateQuery();
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(sectionQuery);
		} else {
			SQLiteInstrumentation.execSQL(db, sectionQuery);
		}

		String attendeesSql = getAttendeeTableCreateQuery();
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(attendeesSql);
		} else {
			SQLiteInstrumentation.execSQL(db, attendeesSql);
		}

		String messagesSql = getMessageTableCreateQuery();
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(messagesSql);
		} else {
			SQLiteInstrumentation.execSQL(db, messagesSql);
		}

		String meetingsSql = getSpeedDatingTableCreateQuery();
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(meetingsSql);
		} else {
			SQLiteInstrumentation.execSQL(db, meetingsSql);
		}

		String sectionsAttendeesSql = getAttendeeSectionsAttendeesCreateQuery();
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(sectionsAttendeesSql);
		} else {
			SQLiteInstrumentation.execSQL(db,
					sectionsAttendeesSql);
		}

		String calendarEntriesSql = getCalendarEntriesCreateQuery();
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(calendarEntriesSql);
		} else {
			SQLiteInstrumentation.execSQL(db,
					calendarEntriesSql);
		}
	}

	/**
	 * An empty body means opening with a lower version leaves the schema as it is, instead of the
	 * base class throwing.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Keeps MESSAGES, MEETING, CALENDAR_ENTRIES and ATTENDEE_SECTION_ATTENDEES with their rows;
	 * only the two attendee tables are rebuilt empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		String dropAttendeeSectionsTableQuery = "DROP TABLE IF EXISTS "
				+ ATTENDEE_SECTIONS_TABLE_NAME;
		String dropAttendeeTableQuery = "DROP TABLE IF EXISTS "
				+ ATTENDEES_TABLE_NAME;

		//Drops the attendee tables so they are recreated
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(dropAttendeeSectionsTableQuery);
		} else {
			SQLiteInstrumentation.execSQL((SQLiteDatabase)db,
					dropAttendeeSectionsTableQuery);
		}

		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(dropAttendeeTableQuery);
		} else {
			SQLiteInstrumentation.execSQL((SQLiteDatabase)db,
					dropAttendeeTableQuery);
		}

		// Must run before the switch so MESSAGES exists for the ALTER statements; a fresh MESSAGES
		// already has every column, and the existence checks then skip each ALTER.
		onCreate(db);

		//Applies each migration from the old version onward (intentional fall-through)
		switch (oldVersion) {
		// Fall-through trace: oldVersion 5 runs addMessagesPushColumns then
		// addDetailMessagesPushColumns; 6 runs only the last; 7 or higher runs none.
		case 1:
		case 2:
		case 3:
		case 4:
			addMessagesTitleAndUrl(db);
		case 5:
			addMessagesPushColumns(db);
		case 6:
			addDetailMessagesPushColumns(db);
		}
	}

	private String attendeeSectionsCreateQuery() {
		return createTableQuery(ATTENDEE_SECTIONS_TABLE_NAME,
				AttendeeSectionQueries.columns);
	}

	/**
	 * Each ALTER runs only after columnExistsInTable says the column is missing, so running this
	 * twice does nothing the second time.
	 */
	private void addMessagesTitleAndUrl(SQLiteDatabase db) {
		//Adds the title and url columns if they don't exist
		
		String alterScript = "ALTER TABLE " + MESSAGES_TABLE_NAME;
		boolean existsTitleColumn = columnExistsInTable(db,
				MESSAGES_TABLE_NAME, "TITLE");
		if (!existsTitleColumn) {
			String script = " ADD COLUMN TITLE TEXT;";
			String newScript = alterScript + script;
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(newScript);
			} else {
				SQLiteInstrumentation.execSQL(db, newScript);
			}
		}
		boolean existsUrlColumn = columnExistsInTable(db, MESSAGES_TABLE_NAME,
				"URL");
		if (!existsUrlColumn) {
			String script = " ADD COLUMN URL TEXT;";
			String newScript = alterScript + script;
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(newScript);
			} else {
				SQLiteInstrumentation.execSQL(db, newScript);
			}
		}
	}

	private void addMessagesPushColumns(SQLiteDatabase db) {
		
		//Adds these columns if they don't exist
		
		String alterScript = "ALTER TABLE " + MESSAGES_TABLE_NAME;
		boolean existsdeletedColumn = columnExistsInTable(db,
				MESSAGES_TABLE_NAME, "DELETED");
		if (!existsdeletedColumn) {
			// SQLite requires a non-null default when adding a NOT NULL column, so existing rows
			// get 0 here.
			String script = " ADD COLUMN DELETED boolean NOT NULL default 0;";
			String newScript = alterScript + script;
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(newScript);
			} else {
				SQLiteInstrumentation.execSQL(db, newScript);
			}
		}
		boolean existsDisplayedColumn = columnExistsInTable(db,
				MESSAGES_TABLE_NAME, "DISPLAYED");
		if (!existsDisplayedColumn) {
			String script = " ADD COLUMN DISPLAYED boolean NOT NULL default 0;";
			String newScript = alterScript + script;
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(newScript);
			} else {
				SQLiteInstrumentation.execSQL(db, newScript);
			}
		}
		boolean existsTableImageColumn = columnExistsInTable(db,
				MESSAGES_TABLE_NAME, "TABLE_IMAGE");
		if (!existsTableImageColumn) {
			String script = " ADD COLUMN TABLE_IMAGE TEXT;";
			String newScript = alterScript + script;
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(newScript);
			} else {
				SQLiteInstrumentation.execSQL(db, newScript);
			}
		}
	}

	/**
	 * Adds LONG_TEXT and DETAIL_IMAGE for databases stored at version 6 or lower, using the same
	 * check-then-alter steps.
	 */
	private void addDetailMessagesPushColumns(SQLiteDatabase db) {
		String alterScript = "ALTER TABLE " + MESSAGES_TABLE_NAME;
		boolean existsLongTextColumn = columnExistsInTable(db,
				MESSAGES_TABLE_NAME, "LONG_TEXT");
		if (!existsLongTextColumn) {
			String script = " ADD COLUMN LONG_TEXT TEXT;";
			String newScript = alterScript + script;
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(newScript);
			} else {
				SQLiteInstrumentation.execSQL(db, newScript);
			}
		}
		boolean existsDetailImageColumn = columnExistsInTable(db,
				MESSAGES_TABLE_NAME, "DETAIL_IMAGE");
		if (!existsDetailImageColumn) {
			String script = " ADD COLUMN DETAIL_IMAGE TEXT;";
			String newScript = alterScript + script;
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(newScript);
			} else {
				SQLiteInstrumentation.execSQL(db, newScript);
			}
		}
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
	 */
	public long insert(String tableName, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		if (!(db instanceof SQLiteDatabase)) {
			return db.insert(tableName, null, values);
		} else {
			return SQLiteInstrumentation.insert(db, tableName,
					null, values);
		}
	}

	/**
	 * CONFLICT_REPLACE deletes any row sharing the primary key or a unique value before inserting,
	 * e.g. a message with an existing UUID is overwritten.
	 */
	public void insertOrReplace(String tableName, ContentValues contentValues) {
		SQLiteDatabase writableDatabase = getWritableDatabase();
		if (!(writableDatabase instanceof SQLiteDatabase)) {
			writableDatabase.insertWithOnConflict(tableName, null,
					contentValues, SQLiteDatabase.CONFLICT_REPLACE);
		} else {
			SQLiteInstrumentation.insertWithOnConflict(
					(SQLiteDatabase) writableDatabase, tableName, null,
					contentValues, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	/**
	 * Copies the cursor's current row, so the cursor must already be moved onto a row.
	 */
	public ContentValues getContentValuesFromCursor(Cursor c) {
		String[] columnNames = c.getColumnNames();
		final ContentValues cv = new ContentValues();
		for (String column : columnNames) {
			int idx = c.getColumnIndex(column);
			// Float and integer columns keep their numeric type; null, text and any other type go
			// through getString.
			switch (c.getType(idx)) {
			case Cursor.FIELD_TYPE_FLOAT:
				cv.put(column, c.getFloat(idx));
				break;
			case Cursor.FIELD_TYPE_INTEGER:
				cv.put(column, c.getInt(idx));
				break;
			default:
				cv.put(column, c.getString(idx));
				break;
			}

		}
		return cv;
	}

	/**
	 * Posts to the main looper, so observers run on the UI thread no matter which thread calls
	 * this.
	 */
	public void notifyObserversOnUIThread(final String section) {
		
		//Observers are notified on the main thread
		
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The set is looked up when the Runnable runs, not when it is posted, so changes
				// made to registrations in between are seen.
				Set<ContentObserver> sectionObservers = UserDatabaseHelper.this.contentObservers
						.get(section);
				if (sectionObservers != null && sectionObservers.size() > 0) {
					for (ContentObserver observer : sectionObservers) {
						observer.onChange(true);
					}
				}

			}
		});
	}

	/**
	 * Label to observers; register and unregister change it on the caller's thread, and the posted
	 * Runnable reads it on the main thread.
	 */
	private Map<String, Set<ContentObserver>> contentObservers = new HashMap<String, Set<ContentObserver>>();

	/**
	 * Creates the label's set on first use; a HashSet keeps one entry when the same observer is
	 * registered twice.
	 */
	public void registerContentObserver(String sectionLabel,
			ContentObserver observer) {
		
		Set<ContentObserver> sectionObservers = contentObservers.get(sectionLabel);
		if (sectionObservers == null) {
			sectionObservers = new HashSet<ContentObserver>();
			contentObservers.put(sectionLabel, sectionObservers);
		}
		sectionObservers.add(observer);
	}

	/**
	 * Empty sets stay in the map after their last observer is removed.
	 */
	public void unregisterContentObserver(String sectionLabel,
			ContentObserver observer) {
		Set<ContentObserver> sectionObservers = contentObservers
				.get(sectionLabel);
		if (sectionObservers != null) {
			sectionObservers.remove(observer);
		}
	}

	/**
	 * Runs sql with no bind arguments on the readable database; the caller owns and must close the
	 * returned cursor.
	 */
	public Cursor rawQuery(String sql) {
		SQLiteDatabase db = getReadableDatabase();
		if (!(db instanceof SQLiteDatabase)) {
			return db.rawQuery(sql, null);
		} else {
			return SQLiteInstrumentation.rawQuery(db, sql,
					null);
		}
	}

	/**
	 * Appends condition verbatim, e.g. ("MESSAGES", "WHERE READ = 0") gives "SELECT * FROM
	 * MESSAGES WHERE READ = 0".
	 */
	public Cursor query(String table, String condition) {
		return rawQuery("SELECT * FROM " + table + " " + condition);
	}

	/**
	 * Returns null when anything throws; callers must check for null before using the cursor.
	 */
	public Cursor query(String[] projection, String whereClause,
			String[] whereArgs, String sortOrder) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			// A sortOrder ending in "raw" makes whereClause a complete SQL statement and ignores
			// projection.
			if (sortOrder != null && sortOrder.endsWith("raw")) {
				// replace removes every occurrence of "raw", so "DATE DESC raw" becomes "DATE
				// DESC" and gives "... order by DATE DESC"; plain "raw" adds no ordering.
				String sortOrder2 = sortOrder.replace("raw", "").trim();
				String query = whereClause
						+ (TextUtils.isEmpty(sortOrder2) ? "" : " order by "
								+ sortOrder2);

				if (!(db instanceof SQLiteDatabase)) {
					cursor = db.rawQuery(query, whereArgs);
				} else {
					cursor = SQLiteInstrumentation.rawQuery(db,
							query, whereArgs);
				}
			} else {
				// Without the raw marker, the query always targets ATTENDEES.
				String table = ATTENDEES_TABLE_NAME;
				if (!(db instanceof SQLiteDatabase)) {
					cursor = db.query(table, projection, whereClause,
							whereArgs, null, null, sortOrder);
				} else {
					cursor = SQLiteInstrumentation.query(db,
							table, projection, whereClause, whereArgs, null,
							null, sortOrder);
				}
			}
		} catch (Exception ex) {
			// The exception is only printed, and cursor stays null or whatever was assigned before
			// the throw.
			ex.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Builds a select list whose aliases keep the table prefix, e.g. ([UUID], "ATTENDEES") gives
	 * "ATTENDEES.UUID AS 'ATTENDEES.UUID'", so joined tables do not clash in cursor column names.
	 */
	public String columns(List<String> columnNames, String table) {
		StringBuilder stB = new StringBuilder();
		for (String name : columnNames) {
			String columnName = table + "." + name;
			stB.append(columnName).append(" AS ").append("'").append(columnName).append("'").append(",");
		}
		// columnNames must be non-empty; with an empty list this is deleteCharAt(-1), which throws
		// StringIndexOutOfBoundsException.
		stB.deleteCharAt(stB.length() - 1);
		return stB.toString();
	}

	// Messages Table

	private String getMessageTableCreateQuery() {
		// Already includes every column the upgrade steps add, so new installs need no ALTER
		// statements.
		Map<String, Class<?>> values = new HashMap<String, Class<?>>();
		values.put("UUID", String.class);
		values.put("REMOTE_PARTICIPANT_UUID", String.class);
		values.put("DATE", Integer.class);
		values.put("TEXT", String.class);
        values.put("LONG_TEXT", String.class);
		values.put("IS_INCOMING", Boolean.class);
		values.put("DELIVERY_STATUS", Boolean.class);
		values.put("READ", Boolean.class);
        values.put("TABLE_IMAGE", String.class);
        values.put("DETAIL_IMAGE", String.class);
        values.put("DELETED", Boolean.class);
        values.put("DISPLAYED", Boolean.class);
		values.put("EVENT_UUID", String.class);
		values.put("RELATED_ENTITY_UUID", String.class);
		values.put("OPTED_OUT", Integer.class);
		values.put("TYPE", Integer.class);
		values.put("MEETING_UUID", String.class);
		values.put("MEETING_STATUS", String.class);

		values.put("TITLE", String.class);
		values.put("URL", String.class);
		
		
		// UUID becomes the TEXT primary key and is removed from values by createTableQuery.
		return createTableQuery(MESSAGES_TABLE_NAME, "UUID", false, values,
				null, null);
	}

	/**
	 * MEETING table keyed by UUID as TEXT; its start and end dates are also stored as TEXT.
	 */
	private String getSpeedDatingTableCreateQuery() {
		Map<String, Class<?>> values = new HashMap<String, Class<?>>();
		values.put("UUID", String.class);
		values.put("END_DATE", String.class);
		values.put("START_DATE", String.class);
		values.put("REMOTE_ATTENDEE_UUID", String.class);
		values.put("INITIATED_BY_REMOTE_ATTENDEE", Boolean.class);
		values.put("STATUS", Integer.class);
		values.put("LOCATION", String.class);
		values.put("READ", Boolean.class);
		return createTableQuery(MEETING_TABLE_NAME, "UUID", false, values,
				null, null);
	}

	/**
	 * Returns false for a null db, a missing column, or a SQLiteException such as a missing table.
	 */
	private boolean columnExistsInTable(SQLiteDatabase db, String tableName,
			String columnName) {
		boolean columnExists = false;
		if (db != null) {
			Cursor cursor = null;
			try {
				// LIMIT 0 returns no rows, but the cursor still lists the table's column names.
				String query = "SELECT * FROM " + tableName + " LIMIT 0";
				if(!(db instanceof SQLiteDatabase)){
					cursor = db.rawQuery(query, null);	
				}else{
					cursor = SQLiteInstrumentation.rawQuery(db, query, null);
				}
				// getColumnIndex gives -1 when the name is absent.
				int columnIndex = cursor.getColumnIndex(columnName);
				if (columnIndex != -1) {
					columnExists = true;
				}
			}

			catch (SQLiteException e) {
				// just return false;
			} finally {
				// Closed in finally so the cursor is released on both the success and exception
				// paths.
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return columnExists;
	}
}
