/*
 * Tests the devcon30 inbox. Messages are stored through MessageManager and the inbox is opened by
 * meglink. The list is checked through host.texts() after filtering by type with the spinner,
 * searching through the toolbar's SearchView, deleting through the ListView's multi-choice action
 * mode, and tapping a row. A second test checks the storage rules in MessageQueries: storing a
 * uuid twice keeps one row with the newer data, and deleting only flags the message, so storing it
 * again does not bring it back. A third test binds two rows through the adapter so that the second
 * reuses the first's view. The positionOf helpers find spinner entries by label and list rows by
 * message uuid.
 */
package com.meldavo.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.support.v7.widget.SearchView;
import android.widget.Spinner;
import android.support.v7.widget.Toolbar;

import com.meldavo.Host;
import com.meldavo.R;
import com.meldavo.inbox.message.Message;
import com.meldavo.inbox.message.MessageManager;
import com.meldavo.nativenetworking.database.MessageQueries;
import com.meldavo.utils.FragmentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    /**
     * Each test starts from the devcon30 home screen opened in a fresh host.
     */
    private static Host openDevcon() throws Exception {
        Host host = Host.launch();
        host.step("meglink://events/devcon30/home_screen/collection");
        return host;
    }

    @Test
    public void inboxFiltersByTypeSearchesDeletesAndOpensAMessage() throws Exception {
        Host host = openDevcon();
        MessageManager messages = MessageManager.getInstance(RuntimeEnvironment.getApplication());
        // Type 4 is the beacon type, as the mapping of "inbox/beacons" to 4 in the next test
        // shows.
        messages.storeMessage(new Message("bcn-1", 4, 1907300000000L, "Beacon hello", "Near booth A10", null, false, "devcon30-key"));
        messages.storeMessage(new Message("rem-1", 5, 1907200000000L, "Keynote soon", "The keynote starts in 15 minutes", null, false, "devcon30-key"));

        host.step("meglink://general/messages_inbox");
        host.settle();
        InboxFragment inbox = (InboxFragment) FragmentUtils.getLastFragmentFromStack((android.support.v4.app.FragmentActivity) host.activity());
        // The push message comes from the backend stand-in.
        assertTrue(host.texts(), host.texts().contains("Welcome to DevCon 2030"));
        assertTrue(host.texts().contains("Beacon hello"));
        assertTrue(host.texts().contains("Keynote soon"));

        // Type filter: All messages, then the types the inbox held when it was shown.
        Spinner filter = (Spinner) inbox.getView().findViewById(R.id.third_spinner);
        // Position 0 always means all types, so setSelection(0) below clears the filter before the
        // search step.
        assertEquals("All messages", filter.getItemAtPosition(0).toString());
        filter.setSelection(positionOf(filter, "Beacons"));
        host.settle();
        assertTrue(host.texts().contains("Beacon hello"));
        assertFalse(host.texts().contains("Welcome to DevCon 2030"));
        assertFalse(host.texts().contains("Keynote soon"));
        filter.setSelection(0);
        host.settle();

        // Search through the action bar's search view.
        Toolbar toolbar = (Toolbar) host.activity().findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search_icon).getActionView();
        // The query is set without submitting, and the list still narrows once settled.
        search.setQuery("keynote", false);
        host.settle();
        assertTrue(host.texts().contains("Keynote soon"));
        assertFalse(host.texts().contains("Beacon hello"));
        // Clearing the query restores the full list, so the rows the delete step looks for are
        // present.
        search.setQuery("", false);
        host.settle();

        // Multi-select delete of the beacon message.
        ListView list = (ListView) inbox.getView().findViewById(R.id.lstVwMessages);
        int beacon = positionOf(list, "bcn-1");
        list.setItemChecked(beacon, true);
        // The ListView keeps the action mode started by setItemChecked in its private
        // mChoiceActionMode field. The delete item of that mode's menu acts on the checked rows.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.delete, 0);
        host.settle();
        assertTrue(MessageQueries.getInstance(host.activity()).isMessageDeleted("bcn-1"));
        assertFalse(host.texts().contains("Beacon hello"));
        assertTrue(host.texts().contains("Keynote soon"));

        // A tap opens the message's detail and marks it read.
        int reminder = positionOf(list, "rem-1");
        // getChildAt uses the adapter position as a child index, which holds only while the list's
        // first visible position is 0.
        list.performItemClick(list.getChildAt(reminder), reminder, list.getItemIdAtPosition(reminder));
        host.settle();
        assertTrue(FragmentUtils.getLastFragmentFromStack((android.support.v4.app.FragmentActivity) host.activity()) instanceof MessageDetailViewFragment);
        assertTrue(host.texts(), host.texts().contains("The keynote starts in 15 minutes"));
        assertTrue(MessageQueries.getInstance(host.activity()).isMessageRead("rem-1"));
    }

    @Test
    public void storingAgainUpdatesAndDeletingOnlyFlags() throws Exception {
        openDevcon();
        MessageManager messages = MessageManager.getInstance(RuntimeEnvironment.getApplication());
        MessageQueries queries = MessageQueries.getInstance(RuntimeEnvironment.getApplication());
        messages.storeMessage(new Message("dup-1", 3, 1000L, "First", "one", null, false, "devcon30-key"));
        messages.storeMessage(new Message("dup-1", 3, 2000L, "Second", "two", null, false, "devcon30-key"));
        // A second store with the same uuid replaces the row: one row remains, and it carries the
        // newer title.
        assertEquals(1, count(queries, 3, "dup-1"));
        assertEquals("Second", queries.getMessageFromUuid("dup-1").getListViewTitle());

        messages.deleteMessage(queries.getMessageFromUuid("dup-1"));
        // The cursor no longer returns the deleted message, yet isMessageDeleted still finds it,
        // so deletion sets a flag rather than removing the row.
        assertEquals(0, count(queries, 3, "dup-1"));
        assertTrue(queries.isMessageDeleted("dup-1"));
        // A later sync storing it again does not bring it back into the inbox.
        messages.storeMessage(new Message("dup-1", 3, 2000L, "Second", "two", null, false, "devcon30-key"));
        assertEquals(0, count(queries, 3, "dup-1"));

        // These are the meglink-to-type mappings the inbox filter relies on: the plain inbox gives
        // 0, push 3, beacons 4 and conversations 1.
        assertEquals(0, MessageManager.parseMeglinkToInboxMessageType("messages_inbox"));
        assertEquals(3, MessageManager.parseMeglinkToInboxMessageType("push"));
        assertEquals(4, MessageManager.parseMeglinkToInboxMessageType("inbox/beacons"));
        assertEquals(1, MessageManager.parseMeglinkToInboxMessageType("conversations"));
    }

    /** A row reused from a message without text shows the text of the message bound to it next. */
    @Test
    public void aReusedRowShowsTheMessageText() throws Exception {
        Host host = openDevcon();
        MessageManager messages = MessageManager.getInstance(RuntimeEnvironment.getApplication());
        messages.storeMessage(new Message("bcn-2", 4, 1907300000000L, "Beacon hi", "", null, false, "devcon30-key"));
        messages.storeMessage(new Message("bcn-3", 4, 1907200000000L, "Beacon bye", "Near booth B2", null, false, "devcon30-key"));
        host.step("meglink://general/messages_inbox");
        host.settle();
        InboxFragment inbox = (InboxFragment) FragmentUtils.getLastFragmentFromStack((android.support.v4.app.FragmentActivity) host.activity());
        ListView list = (ListView) inbox.getView().findViewById(R.id.lstVwMessages);
        // The adapter is called directly: bcn-2, with its empty body, creates a row, and bcn-3
        // then gets that row as its convertView.
        View row = list.getAdapter().getView(positionOf(list, "bcn-2"), null, list);
        row = list.getAdapter().getView(positionOf(list, "bcn-3"), row, list);
        // After the reuse, the body view must be visible again even though the previous message
        // hid it.
        assertEquals(View.VISIBLE, row.findViewById(R.id.txtBody).getVisibility());
    }

    private static int count(MessageQueries queries, int type, String uuid) {
        // The uuid and type narrow the cursor to the message in question, and the cursor is closed
        // once it has been counted.
        android.database.Cursor cursor = queries.getInboxMessagesCursor("MESSAGES.UUID = '" + uuid + "'", type, true);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static int positionOf(Spinner filter, String label) {
        for (int i = 0; i < filter.getCount(); i++) {
            if (label.equals(filter.getItemAtPosition(i).toString())) {
                return i;
            }
        }
        // A missing label fails with its name instead of an index error further on.
        throw new AssertionError("no filter " + label);
    }

    private static int positionOf(ListView list, String uuid) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Message && uuid.equals(((Message) item).getUuid())) {
                return i;
            }
        }
        // The row is matched by the uuid of the Message item, which does not depend on the sort
        // order of the list.
        throw new AssertionError("no row " + uuid);
    }
}
