/*
 * Supplies one conversation's rows by delegating the query to MessageQueries, and ties reloads to
 * a key in UserDatabaseHelper's observer registry that is built from the remote uuid.
 */
package com.meldavo.nativenetworking.messaging.conversation;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.meldavo.database.MEGCursorLoader;
import com.meldavo.nativenetworking.database.MessageQueries;
import com.meldavo.user_database.UserDatabaseHelper;

/**
 * Loads the messages exchanged with one remote attendee and reloads when the observers of
 * remoteUuid + "conversation" are notified.
 */
public class ConversationLoader extends MEGCursorLoader {

    /**
     * Both the query and the observer key come from this value; a null uuid still builds a key,
     * "nullconversation", by Java string concatenation.
     */
    private final String remoteUuid;

    public ConversationLoader(Context context, String remoteUuid) {
        super(context);
        this.remoteUuid = remoteUuid;
    }

    @Override
    public Cursor loadCursor() {
        return MessageQueries.getInstance(getContext()).getConversationsCursor(remoteUuid);
    }

    @Override
    protected void registerObserver(ContentObserver observer) {
        // Register and unregister must build the identical key, and a writer must notify this
        // exact string for the conversation to reload.
        UserDatabaseHelper.getInstance(getContext()).registerContentObserver(remoteUuid + "conversation", observer);
    }

    @Override
    protected void unregisterObserver(ContentObserver observer) {
        UserDatabaseHelper.getInstance(getContext()).unregisterContentObserver(remoteUuid + "conversation", observer);
    }
}
