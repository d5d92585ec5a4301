package com.meldavo.inbox.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meldavo.interfaces.Inboxable;
import com.meldavo.nativenetworking.database.MessageQueries;
import com.meldavo.nativenetworking.messaging.NetworkingMessage;
import com.meldavo.user_database.UserDatabaseHelper;
import com.meldavo.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores, reads, marks and deletes inbox messages in the MESSAGES table of the user database, and
 * tells the inbox observers about every change.
 */
public class MessageManager {

    private static MessageManager instance;

    private Context context;

    private MessageManager(Context context) {
        this.context = context;
    }

    public static MessageManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MessageManager.class) {
                if (instance == null) {
                    instance = new MessageManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Inbox type of a meglink or menu location: 1 conversations, 2 meetings, 3 push, 4 beacon,
     * 5 reminders, and 0 (all messages) for anything else.
     */
    public static int parseMeglinkToInboxMessageType(String meglink) {
        int type = 0;
        if (meglink != null) {
            if (meglink.contains("conversation")) {
                type = 1;
            } else if (meglink.contains("meeting")) {
                type = 2;
            } else if (meglink.contains("push")) {
                type = 3;
            } else if (meglink.contains("beacon")) {
                type = 4;
            } else if (meglink.contains("reminder")) {
                type = 5;
            }
        }
        return type;
    }

    /**
     * Inserts the message, or updates the stored one with the same uuid; one the user deleted
     * stays deleted.
     */
    public void storeMessage(Inboxable message) {
        if (MessageQueries.getInstance(context).isMessageDeleted(message.getUuid())) {
            return;
        }
        MessageQueries.getInstance(context).storeOrUpdateMessage(context, message);
        notifyInboxObservers();
    }

    public void markMessageAsRead(String uuid) {
        MessageQueries.getInstance(context).markMessageAsRead(context, uuid);
        notifyInboxObservers();
    }

    /**
     * Marks the messages that link to the meglink as read. A message detail meglink marks that
     * message.
     */
    public void markMessageAsReadByMeglink(String meglink) {
        if (meglink == null) {
            return;
        }
        if (meglink.startsWith("meglink://message/")) {
            markMessageAsRead(meglink.substring(meglink.lastIndexOf("/") + 1));
        } else {
            ContentValues values = new ContentValues();
            values.put("READ", 1);
            UserDatabaseHelper.getInstance(context).getWritableDatabase().update(UserDatabaseHelper.MESSAGES_TABLE_NAME, values, "URL=?", new String[]{meglink});
            notifyInboxChanged();
        }
    }

    /**
     * A conversation row stands for every message exchanged with that attendee, so all of them are
     * removed. Other messages are only flagged deleted, so a later sync does not bring them back.
     */
    public void deleteMessage(Inboxable message) {
        if (message.getType() == 1) {
            MessageQueries.getInstance(context).deleteConversation(((NetworkingMessage) message).getRemoteParticipantUuid());
        } else {
            MessageQueries.getInstance(context).markMessageAsDeleted(message.getUuid());
        }
        notifyInboxChanged();
    }

    /**
     * The rows of an inbox cursor as messages, only those of the given type unless it is 0.
     */
    public List<Inboxable> messageCursorToItems(Cursor cursor, int type) {
        List<Inboxable> items = new ArrayList<Inboxable>();
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            do {
                int rowType = cursor.getInt(cursor.getColumnIndex("TYPE"));
                if (type == 0 || rowType == type) {
                    items.add((rowType == 1 || rowType == 2) ? new NetworkingMessage(cursor) : new Message(cursor));
                }
            } while (cursor.moveToNext());
        }
        return items;
    }

    /**
     * The unread count of the type for a badge: null when there are none, "99+" above 99.
     */
    public String getInboxBadgeText(int type) {
        int count = MessageQueries.getInstance(context).getUnreadMessagesCounter(type);
        if (count == 0) {
            return null;
        }
        return count > 99 ? "99+" : Integer.toString(count);
    }

    private void notifyInboxObservers() {
        UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread(UserDatabaseHelper.INBOX_OBSERVER);
    }

    /**
     * Also refreshes the unread badges of the shortcuts bar.
     */
    private void notifyInboxChanged() {
        notifyInboxObservers();
        FragmentUtils.sendRefreshShortcutsBroadcast(context);
    }
}
