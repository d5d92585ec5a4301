package com.meldavo.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.meldavo.ApplicationManager;
import com.meldavo.Host;
import com.meldavo.inbox.message.MessageManager;
import com.meldavo.nativenetworking.database.MessageQueries;
import com.meldavo.push.SyncMessagesManager;
import com.meldavo.user_database.UserDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The backend's push messages reach the inbox (SyncMessagesManager): stored as type 3, with the
 * answer's ETag kept so that an unchanged list is not fetched again.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    @Before
    @After
    public void newProcess() throws Exception {
        Host.forgetSingletons();
    }

    @Test
    public void theEventsPushMessagesShowInTheInbox() throws Exception {
        Host host = Host.launch();
        host.step("meglink://events/devcon30/home_screen/collection");
        host.step("meglink://general/inbox/push");
        Packages.settleUntil(host, () -> host.texts().contains("Welcome to DevCon 2030"));

        assertTrue(host.texts(), host.texts().contains("Welcome to DevCon 2030"));
        assertEquals("3", column("push-devcon30-0001", "TYPE"));
        assertNotNull(ApplicationManager.getAppSharedPreferences(context()).getString("PUSH_MESSAGES_ETAG", null));
    }

    @Test
    public void theETagSkipsAnUnchangedListAndANewMessageIsAdded() throws Exception {
        Host host = Host.launch();
        host.step("meglink://events/devcon30/home_screen/collection");
        SyncMessagesManager sync = SyncMessagesManager.getInstance(context());
        sync.syncPushMessages(true);
        Packages.settleUntil(host, () -> column("push-devcon30-0001", "UUID") != null);
        String etag = sync.getPushMessagesEtag();
        assertNotNull(etag);
        MessageManager.getInstance(context()).markMessageAsRead("push-devcon30-0001");

        // Unchanged: the backend answers 304 and the inbox stays as it is.
        sync.syncPushMessages(true);
        host.settle();
        assertEquals(1, count());
        assertEquals(etag, sync.getPushMessagesEtag());

        // A new message on the backend: a new ETag, the new message, and the read one stays read.
        File added = new File("stubs/server/backend/push/devcon30-key/9999-events-test.json");
        Files.write(added.toPath(), Packages.utf8("{\"uuid\": \"push-devcon30-events-test\", \"title\": \"Room change\", \"body\": \"Talks move to Hall C.\","
                + " \"long_text\": \"\", \"meglink\": \"\", \"delivery_time\": 1907395200, \"read_status\": false}"));
        try {
            sync.syncPushMessages(true);
            Packages.settleUntil(host, () -> column("push-devcon30-events-test", "UUID") != null);
        } finally {
            added.delete();
        }
        assertEquals(2, count());
        assertEquals("3", column("push-devcon30-events-test", "TYPE"));
        assertNotEquals(etag, sync.getPushMessagesEtag());
        assertTrue(MessageQueries.getInstance(context()).isMessageRead("push-devcon30-0001"));
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static int count() {
        try (Cursor cursor = UserDatabaseHelper.getInstance(context()).getReadableDatabase()
                .rawQuery("SELECT UUID FROM MESSAGES WHERE TYPE = 3", null)) {
            return cursor.getCount();
        }
    }

    private static String column(String uuid, String column) {
        try (Cursor cursor = UserDatabaseHelper.getInstance(context()).getReadableDatabase()
                .rawQuery("SELECT " + column + " FROM MESSAGES WHERE UUID = ?", new String[]{uuid})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
