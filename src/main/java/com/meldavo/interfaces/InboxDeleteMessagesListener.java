/*
 * Single-method callback, with no arguments, for a message deletion.
 */
package com.meldavo.interfaces;

public interface InboxDeleteMessagesListener {
	void onMessageDeleted();
}
