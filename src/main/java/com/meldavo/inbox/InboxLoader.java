/*
 * Loads the inbox cursor for every message type, passing type 0, narrowed by an optional search
 * clause. Reloads are tied to the user database's "allConversations" content observer through the
 * MEGCursorLoader register and unregister hooks.
 */
package com.meldavo.inbox;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.meldavo.database.MEGCursorLoader;
import com.meldavo.nativenetworking.database.MessageQueries;
import com.meldavo.user_database.UserDatabaseHelper;

public class InboxLoader extends MEGCursorLoader {
	
	/**
	 * Search clause from InboxFragment; null means no search filter.
	 */
	String query = null;
	
	public InboxLoader(Context context, String query) {
		super(context);
		this.query = query;
	}

	@Override
	protected void registerObserver(ContentObserver observer) {
		UserDatabaseHelper.getInstance(getContext()).registerContentObserver("allConversations", observer);
	}
	
	@Override
	public Cursor loadCursor() {
		return MessageQueries.getInstance(getContext()).getInboxMessagesCursor(query, 0, true);
	}

	@Override
	protected void unregisterObserver(ContentObserver observer) {
		UserDatabaseHelper.getInstance(getContext()).unregisterContentObserver("allConversations", observer);
		
	}
}
