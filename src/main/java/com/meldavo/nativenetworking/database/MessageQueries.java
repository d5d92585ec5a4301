package com.meldavo.nativenetworking.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.meldavo.inbox.message.Message;
import com.meldavo.interfaces.Inboxable;
import com.meldavo.nativenetworking.messaging.NetworkingMessage;
import com.meldavo.user_database.UserDatabaseHelper;
import com.meldavo.utils.FragmentUtils;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Single shared access point for reading and writing rows of the MESSAGES table in the user
 * database, including the joined inbox queries.
 */
public class MessageQueries {

    private UserDatabaseHelper userDb;
    private Context context;
    private static volatile MessageQueries instance;

    /**
     * Public method used for getting the instance of this class
     *
     * @param context Context for creation of the query
     */
    public static MessageQueries getInstance(Context context) {
        // Double-checked locking: the lock is taken only while no instance exists. The context
        // passed on the first call is the one kept; contexts passed on later calls are ignored.
        if (MessageQueries.instance == null) {
            synchronized (MessageQueries.class) {
                if (MessageQueries.instance == null) {
                    MessageQueries.instance = new MessageQueries(context);
                }
            }
        }
        return MessageQueries.instance;
    }

    /**
     * Constructor for initializing userDb field
     */
    public MessageQueries(Context context) {
        this.userDb = UserDatabaseHelper.getInstance(context);
        this.context = context;
    }


    /**
     * Stores a message in the UserDatabase.
     *
     * @return The row ID of the newly inserted row or -1 if an error occurred
     */
    public long storeMessage(Inboxable message) {
        SQLiteDatabase db = userDb.getWritableDatabase();
        // CONFLICT_IGNORE leaves an existing conflicting row untouched and returns -1.
        // storeOrUpdateMessage relies on that -1 to switch to an update.
        ContentValues values = message.toContentValues();
        if (!(db instanceof SQLiteDatabase)) {
            return db.insertWithOnConflict("MESSAGES", null, values,
                    SQLiteDatabase.CONFLICT_IGNORE);
        }
        return SQLiteInstrumentation.insertWithOnConflict(
                db, "MESSAGES", null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Method for either updating or storing message
     */
    public void storeOrUpdateMessage(Context context, Inboxable message) {
        if (message == null) {
            return;
        }
        String messageUuid = message.getUuid();
        // A -1 here means either the row already exists or the insert failed. Both cases fall
        // through to an update by UUID.
        long result = storeMessage(message);
        // A message without a UUID cannot be matched by the update, so on a failed insert it is
        // simply not stored.
        if (result == -1 && messageUuid != null) {
            ContentValues values = message.toContentValues();

            SQLiteDatabase db = userDb.getWritableDatabase();
            String where = "UUID=?";
            String[] whereArgs = new String[]{messageUuid};
            if (!(db instanceof SQLiteDatabase)) {
                db.updateWithOnConflict("MESSAGES", values, where, whereArgs, SQLiteDatabase.CONFLICT_REPLACE);
            } else {
                SQLiteInstrumentation.updateWithOnConflict(db, "MESSAGES", values, where, whereArgs, SQLiteDatabase.CONFLICT_REPLACE);
            }

        }
        // The shortcuts refresh is sent on every non-null message, whether it was inserted,
        // updated or left unchanged.
        FragmentUtils.sendRefreshShortcutsBroadcast(context);
    }

    /**
     * Soft delete: the row stays in the table and only the DELETED flag is set. The unread counter
     * always skips such rows, and the inbox query skips them when excludeDeletedMessages is true.
     * Use deleteMessage to remove the row itself.
     */
    public void markMessageAsDeleted(String uuid) {
        ContentValues values = new ContentValues();
        values.put("DELETED", 1);
        SQLiteDatabase db = userDb.getWritableDatabase();
        String where = "UUID=?";
        String[] whereArgs = new String[]{uuid};
        if (!(db instanceof SQLiteDatabase)) {
            db.update("MESSAGES", values, where, whereArgs);
        } else {
            SQLiteInstrumentation.update(db, "MESSAGES", values, where, whereArgs);
        }
    }

    public void markMessageAsDisplayed(String uuid) {
        ContentValues values = new ContentValues();
        values.put("DISPLAYED", 1);
        SQLiteDatabase db = userDb.getWritableDatabase();
        String where = "UUID=?";
        String[] whereArgs = new String[]{uuid};
        if (!(db instanceof SQLiteDatabase)) {
            db.update("MESSAGES", values, where, whereArgs);
        } else {
            SQLiteInstrumentation.update(db, "MESSAGES", values, where, whereArgs);
        }
    }

    public void markMessageAsRead(Context context, String uuid) {
        ContentValues values = new ContentValues();
        values.put("READ", 1);
        SQLiteDatabase db = userDb.getWritableDatabase();
        String where = "UUID=?";
        String[] whereArgs = new String[]{uuid};
        if (!(db instanceof SQLiteDatabase)) {
            db.update("MESSAGES", values, where, whereArgs);
        } else {
            SQLiteInstrumentation.update(db, "MESSAGES", values, where, whereArgs);
        }
        FragmentUtils.sendRefreshShortcutsBroadcast(context);
    }

    /**
     * Marks all messages whose REMOTE_PARTICIPANT_UUID equals remoteParticipantUuid
     * as read.
     */
    public void markAllConversationsAsRead(String remoteParticipantUuid) {
        SQLiteDatabase db = userDb.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("READ", 1);
        String where = "REMOTE_PARTICIPANT_UUID=?";
        String[] whereArgs = new String[]{remoteParticipantUuid};
        if (!(db instanceof SQLiteDatabase)) {
            db.update("MESSAGES", values, where, whereArgs);
        } else {
            SQLiteInstrumentation.update(db, "MESSAGES", values, where, whereArgs);
        }
        // Notify observers of the change
        userDb.notifyObserversOnUIThread("allConversations");
        userDb.notifyObserversOnUIThread(remoteParticipantUuid);
        FragmentUtils.sendRefreshShortcutsBroadcast(context);
    }

    /**
     * Updates the stored row of the given networking message
     *
     * @return true if at least one row was updated, false otherwise
     */
    public boolean updateNetworkingMessage(NetworkingMessage networkingMessage) {
        SQLiteDatabase db = userDb.getWritableDatabase();
        ContentValues values = networkingMessage.toContentValues();
        String where = "UUID=?";
        String[] whereArgs = new String[]{networkingMessage.getUuid()};

        int result;
        if (!(db instanceof SQLiteDatabase)) {
            result = db.update("MESSAGES", values, where, whereArgs);
        } else {
            result = SQLiteInstrumentation.update(db, "MESSAGES", values, where, whereArgs);
        }
        // Notify observers of the change
        userDb.notifyObserversOnUIThread("allConversations");
        userDb.notifyObserversOnUIThread(networkingMessage.getRemoteParticipantUuid());
        return result > 0;
    }

    /**
     * Returns the outgoing, not yet delivered messages ordered by date
     */
    public Cursor getPendingConversations() {
        StringBuilder whereClause = new StringBuilder();
        // userDb.query takes the clause text including the leading WHERE, so ORDER BY is appended
        // to the same string. The selection is outgoing (IS_INCOMING=0), undelivered
        // (DELIVERY_STATUS=0) messages that have a date, oldest first.
        whereClause.append("WHERE ").append("IS_INCOMING").append("=0 AND ");
        whereClause.append("DELIVERY_STATUS").append("=0 AND ");
        whereClause.append("DATE").append(" NOT NULL ");
        whereClause.append(" ORDER BY ").append("DATE").append(" ASC ");
        return userDb.query("MESSAGES", whereClause.toString());
    }

    /**
     * Returns the cursor of the message with messageUuid, moved to its first row
     *
     * @return message's cursor, or null if there is no such message
     */
    public Cursor getMessageCursor(String messageUuid) {
        Cursor cursor = null;
        if (messageUuid != null) {
            // sqlEscapeString wraps the value in single quotes and doubles any embedded quote, so
            // the UUID is embedded as a string literal.
            String rawQuery = "SELECT * FROM MESSAGES WHERE UUID=" + DatabaseUtils.sqlEscapeString(messageUuid);
            cursor = userDb.rawQuery(rawQuery);
            if(cursor == null){
                return null;
            }
            // The returned cursor is already positioned on its first row, so callers read it
            // without moving it. A null UUID, a null cursor or an empty result all give null.
            // Closing a non-null cursor is left to the caller.
            if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
        }
        return cursor;
    }

    /**
     * Uses {@link MessageQueries#getMessageCursor(String)} to get the cursor
     * Instantiates the messages from the cursor and gets the {@link Message#isDisplayed()} data
     *
     * @return isDisplayed property of the message associated with the given messageUuid
     */
    public boolean isMessageDisplayed(String messageUuid) {
        // A missing message reads as not displayed, and the same default of false applies in
        // isMessageDeleted and isMessageRead.
        Cursor messageCursor = MessageQueries.getInstance(context).getMessageCursor(messageUuid);
        boolean isDisplayed = false;
        if (messageCursor != null) {
            Message message = new Message(messageCursor);
            messageCursor.close();
            if (message != null) {
                isDisplayed = message.isDisplayed();
            }
        }
        return isDisplayed;
    }

    /**
     * Obtains the message with messageUuid, instantiates it and returns it
     *
     * @param messageUuid - message to be obtained
     * @return message associated with the given messageUuid
     */
    public Message getMessageFromUuid(String messageUuid) {
        Cursor messageCursor = MessageQueries.getInstance(context).getMessageCursor(messageUuid);
        Message message = null;
        if (messageCursor == null) {
            return null;
        }
        message = new Message(messageCursor);
        messageCursor.close();
        if (message == null) {
            return null;
        }
        return message;
    }


    /**
     * Uses {@link MessageQueries#getMessageCursor(String)} to get the cursor
     * Instantiates a messages from the cursor and gets the {@link Message#isDeleted()} property
     *
     * @return isDeleted property of the message associated with the given messageUuid
     */
    public boolean isMessageDeleted(String messageUuid) {
        Cursor messageCursor = MessageQueries.getInstance(context).getMessageCursor(messageUuid);
        boolean isDeleted = false;
        if (messageCursor != null) {
            Message message = new Message(messageCursor);
            messageCursor.close();
            if (message != null) {
                isDeleted = message.isDeleted();
            }
        }
        return isDeleted;
    }

    /**
     * Uses {@link MessageQueries#getMessageCursor(String)} to get the cursor
     * Instantiates a messages from the cursor and gets the {@link Message#isRead()} property
     *
     * @return isRead property of the message associated with the given messageUuid
     */
    public boolean isMessageRead(String messageUuid) {
        Cursor messageCursor = MessageQueries.getInstance(context).getMessageCursor(messageUuid);
        boolean isRead = false;
        if (messageCursor != null) {
            Message message = new Message(messageCursor);
            messageCursor.close();
            if (message != null) {
                isRead = message.isRead();
            }
        }
        return isRead;
    }

    /**
     * Returns the number of unread messages
     *
     * @return the number of unread messages
     */
    public int getUnreadMessagesCounter(int type) {
        int count = 0;
        // The count is the number of grouped rows, not of unread messages. Type 1 messages
        // collapse to one row per remote participant. For example, three unread type 1 messages
        // from one participant plus two unread messages of another type count as 3.
        String columns = "MESSAGES.*, " + attendeeColumns() + ", " + meetingColumns();
        String query = inboxUnreadMessagesQuery(columns, type);
        Cursor cursor = userDb.rawQuery(query);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getCount();
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Return all messages associated with the remote attendee with {@param remoteAttendeeUuid}
     *
     * @return cursor having all the messages associated with a certain attendee
     */
    public Cursor getConversationsCursor(String remoteAttendeeUuid) {
        StringBuilder whereClause = new StringBuilder("WHERE ");
        whereClause.append("REMOTE_PARTICIPANT_UUID");
        // String.valueOf turns a null UUID into the text "null", which is then matched literally.
        // Rows are ordered by DATE ascending, the SQL default.
        whereClause.append("=").append(DatabaseUtils.sqlEscapeString(String.valueOf(remoteAttendeeUuid))).append(" ");
        whereClause.append(" ORDER BY ").append("DATE");
        return userDb.query("MESSAGES", whereClause.toString());
    }

    /**
     * @return false if there are no rows deleted otherwise true
     */
    public boolean deleteMessage(String uuid) {
        SQLiteDatabase db = userDb.getWritableDatabase();
        String where = "UUID" + " = ?";
        String[] whereArgs = new String[]{uuid};

        int result;
        if (!(db instanceof SQLiteDatabase)) {
            result = db.delete("MESSAGES", where, whereArgs);
        } else {
            result = SQLiteInstrumentation.delete(db, "MESSAGES", where, whereArgs);
        }
        // Returns true when at least one row was removed. A UUID with no matching row gives false.
        return result > 0;
    }

    /**
     * Deletes all messages associated with a remote participant with {@param uuid}
     *
     * @return false if there are no rows deleted otherwise true
     */
    public boolean deleteConversation(String uuid) {
        SQLiteDatabase db = userDb.getWritableDatabase();
        String where = "REMOTE_PARTICIPANT_UUID" + " = ?";
        String[] whereArgs = new String[]{uuid};

        int result;
        if (!(db instanceof SQLiteDatabase)) {
            result = db.delete("MESSAGES", where, whereArgs);
        } else {
            result = SQLiteInstrumentation.delete(db, "MESSAGES", where, whereArgs);
        }
        return result > 0;
    }

    /**
     * Returns the inbox messages from the UserDb.
     *
     * @see #inboxMessagesQuery(String, String, int, boolean)
     */
    public Cursor getInboxMessagesCursor(String whereClause, int type, boolean excludeDeletedMessages) {
        String columns = "MESSAGES.*, " + attendeeColumns() + ", " + meetingColumns();
        String rawQuery = inboxMessagesQuery(columns, whereClause, type, excludeDeletedMessages);
        return userDb.rawQuery(rawQuery);
    }

    /**
     * Empties the MESSAGES table from the userDb
     */
    public void deleteAllMessages() {
        SQLiteDatabase db = userDb.getWritableDatabase();
        // Empties the table without notifying observers and without sending the shortcuts refresh.
        String rawQuery = "DELETE FROM MESSAGES";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(rawQuery);
        } else {
            SQLiteInstrumentation.execSQL(db, rawQuery);
        }
    }

    /**
     * Builds the query for selecting inbox messages
     *
     * @return raw query for inbox messages
     */
    private String inboxMessagesQuery(String columns, String whereClause, int type, boolean excludeDeletedMessages) {
        // A type of 0 means no filtering by message type
        String restDeletedMessages = " ";
        // The whereClause is inserted as raw SQL text, not as a bound argument, so it must already
        // be valid SQL over the joined columns.
        if (excludeDeletedMessages) {
            // Here the deleted filter comes first, and the caller's clause is wrapped in
            // parentheses so that an OR inside it cannot escape the AND.
            restDeletedMessages = " WHERE MESSAGES.DELETED='0' ";
            if (!TextUtils.isEmpty(whereClause) && type != 0) {
                restDeletedMessages = new StringBuilder(restDeletedMessages).append("\n  AND (").append(whereClause).append(")").append(" AND (MESSAGES.TYPE == ").append(type).append(")").toString();
            } else if (!TextUtils.isEmpty(whereClause) && type == 0) {
                restDeletedMessages = new StringBuilder(restDeletedMessages).append("\n  AND (").append(whereClause).append(")").toString();
            } else if (TextUtils.isEmpty(whereClause) && type != 0) {
                restDeletedMessages = new StringBuilder(restDeletedMessages).append("\n  AND (MESSAGES.TYPE == ").append(type).append(")").toString();
            }
        } else {
            if (!TextUtils.isEmpty(whereClause) && type != 0) {
                restDeletedMessages = new StringBuilder("\n  WHERE (").append(whereClause).append(") AND (MESSAGES.TYPE == ").append(type).append(")").toString();
            } else if (!TextUtils.isEmpty(whereClause) && type == 0) {
                restDeletedMessages = new StringBuilder("\n  WHERE ").append(whereClause).toString();
            } else if (TextUtils.isEmpty(whereClause) && type != 0) {
                restDeletedMessages = new StringBuilder("\n  WHERE MESSAGES.TYPE == ").append(type).toString();
            } else if (TextUtils.isEmpty(whereClause) && type == 0) {
                restDeletedMessages = " ";
            }
        }

        StringBuilder queryBuilder = new StringBuilder();
        // The inner query joins attendee and meeting data and orders rows by DATE ascending. The
        // outer GROUP BY then keeps one row per remote participant for type 1 messages and one row
        // per message UUID for every other type. The final ordering is newest first, with unread
        // rows (READ=0) before read ones on equal dates.
        queryBuilder.append("SELECT * ")
                .append("FROM (")
                .append("SELECT ").append(columns)
                .append("\n  FROM MESSAGES")
                .append("\n  LEFT JOIN ATTENDEES ON MESSAGES.REMOTE_PARTICIPANT_UUID=ATTENDEES.UUID")
                .append("\n  LEFT JOIN MEETING ON MESSAGES.MEETING_UUID=MEETING.UUID")
                .append(restDeletedMessages)
                .append("\n  ORDER BY DATE ASC) ")
                .append("\n GROUP BY (CASE WHEN TYPE=1 THEN REMOTE_PARTICIPANT_UUID ELSE UUID END)\n ")
                .append("ORDER BY DATE DESC, READ ASC;");
        return queryBuilder.toString();
    }


    /**
     * Builds the query for selecting inbox unread messages
     *
     * @return raw query for unread inbox messages
     */

    private String inboxUnreadMessagesQuery(String columns, int type) {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("SELECT * ").append("FROM (")
                .append("SELECT ")
                .append(columns)
                .append("\n  FROM MESSAGES")
                .append("\n  LEFT JOIN ATTENDEES ON MESSAGES.REMOTE_PARTICIPANT_UUID=ATTENDEES.UUID")
                .append("\n  LEFT JOIN MEETING ON MESSAGES.MEETING_UUID=MEETING.UUID");

        // Unlike the inbox query, deleted messages are always excluded here. A type of 0 again
        // means no type filter.
        if (type != 0) {
            queryBuilder.append(" WHERE MESSAGES.READ='0' AND MESSAGES.TYPE == ").append(type).append(" AND MESSAGES.DELETED='0' ");
        } else {
            queryBuilder.append(" WHERE MESSAGES.READ='0' AND MESSAGES.DELETED='0' ");
        }
        queryBuilder.append("\n  ORDER BY DATE ASC) ")
                .append("\n GROUP BY (CASE WHEN TYPE=1 THEN REMOTE_PARTICIPANT_UUID ELSE UUID END)\n ")
                .append("ORDER BY DATE DESC, READ ASC;");
        return queryBuilder.toString();
    }


    /**
     * These are the meeting columns added to the inbox queries alongside MESSAGES.*. The list is
     * passed together with the MEETING table name.
     */
    private String meetingColumns() {
        List<String> meetingColumns = new ArrayList<>();
        meetingColumns.add("END_DATE");
        meetingColumns.add("START_DATE");
        meetingColumns.add("LOCATION");
        meetingColumns.add("INITIATED_BY_REMOTE_ATTENDEE");
        return userDb.columns(meetingColumns, "MEETING");
    }

    /**
     * These are the attendee columns added to the inbox queries. Since MESSAGES also has a UUID
     * column, the string built for this list must keep the two apart.
     */
    private String attendeeColumns() {

        List<String> attendeeColumns = new ArrayList<>();

        attendeeColumns.add("UUID");
        attendeeColumns.add("FULL_NAME");
        attendeeColumns.add("FIRST_NAME");
        attendeeColumns.add("LAST_NAME");
        attendeeColumns.add("POSITION");
        attendeeColumns.add("COMPANY");
        attendeeColumns.add("OPTED_OUT");
        attendeeColumns.add("TABLE_IMAGE_URL");
        attendeeColumns.add("TITLE");
        return userDb.columns(attendeeColumns, "ATTENDEES");
    }


}
