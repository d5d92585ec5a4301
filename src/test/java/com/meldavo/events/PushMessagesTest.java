/*
 * Drives the app through Host with meglinks and device pushes, then checks what reached the inbox
 * by reading the MESSAGES table directly through the column and count helpers. Push messages are
 * fetched asynchronously, so each test waits with settleUntil on a condition over the database or
 * the visible texts. Tests that add a message write a JSON file into the devcon30-key push folder
 * and delete it in a finally block, so the next test sees the unchanged list. Whether the app
 * counts as in front or in the back depends on the activity lifecycle, which the last test drives
 * by hand.
 */
package com.meldavo.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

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
 * answer's ETag kept so that an unchanged list is not fetched again; a push of the device brings one.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    /**
     * Runs both before and after each test, so no singleton made in one test is seen by the next,
     * whatever order the tests run in.
     */
    @Before
    @After
    public void newProcess() throws Exception {
        Host.forgetSingletons();
    }

    @Test
    public void theEventsPushMessagesShowInTheInbox() throws Exception {
        Host host = Host.launch();
        // Opens the devcon30 event first; the push inbox is then opened inside that event.
        host.step("meglink://events/devcon30/home_screen/collection");
        host.step("meglink://general/inbox/push");
        // The list arrives only after a background fetch, so this waits for the welcome text
        // rather than settling once.
        Packages.settleUntil(host, () -> host.texts().contains("Welcome to DevCon 2030"));

        assertTrue(host.texts(), host.texts().contains("Welcome to DevCon 2030"));
        // The helper returns the column through getString, so the type 3 of a push message
        // compares as the string "3".
        assertEquals("3", column("push-devcon30-0001", "TYPE"));
        // A non-null value shows that the answer's ETag was saved in the app's shared preferences
        // under this key.
        assertNotNull(ApplicationManager.getAppSharedPreferences(context()).getString("PUSH_MESSAGES_ETAG", null));
    }

    @Test
    public void theETagSkipsAnUnchangedListAndANewMessageIsAdded() throws Exception {
        Host host = Host.launch();
        host.step("meglink://events/devcon30/home_screen/collection");
        SyncMessagesManager sync = SyncMessagesManager.getInstance(context());
        sync.syncPushMessages(true);
        // The sync runs in the background; the row for the first message exists only once it has
        // finished.
        Packages.settleUntil(host, () -> column("push-devcon30-0001", "UUID") != null);
        String etag = sync.getPushMessagesEtag();
        assertNotNull(etag);
        // Marked read here so that the last assertion can show that a later sync does not reset
        // the read state of a stored message.
        MessageManager.getInstance(context()).markMessageAsRead("push-devcon30-0001");

        // Unchanged: the backend answers 304 and the inbox stays as it is.
        sync.syncPushMessages(true);
        // A plain settle is enough here because nothing is expected to change.
        host.settle();
        // Still one type-3 row: the 304 answer neither added nor duplicated messages.
        assertEquals(1, count());
        assertEquals(etag, sync.getPushMessagesEtag());

        // A new message on the backend: a new ETag, the new message, and the read one stays read.
        File added = new File("stubs/server/backend/push/devcon30-key/9999-events-test.json");
        // The file says read_status false, yet the check at the end is on the other message, which
        // was marked read locally.
        Files.write(added.toPath(), Packages.utf8("{\"uuid\": \"push-devcon30-events-test\", \"title\": \"Room change\", \"body\": \"Talks move to Hall C.\","
                + " \"long_text\": \"\", \"meglink\": \"\", \"delivery_time\": 1907395200, \"read_status\": false}"));
        // The file is removed in finally so that even a failed wait does not leave the extra
        // message on the backend for later tests.
        try {
            sync.syncPushMessages(true);
            Packages.settleUntil(host, () -> column("push-devcon30-events-test", "UUID") != null);
        } finally {
            added.delete();
        }
        assertEquals(2, count());
        assertEquals("3", column("push-devcon30-events-test", "TYPE"));
        // The changed list brings a new ETag, which replaces the one saved by the first sync.
        assertNotEquals(etag, sync.getPushMessagesEtag());
        assertTrue(MessageQueries.getInstance(context()).isMessageRead("push-devcon30-0001"));
    }

    /**
     * The device's push names a message added to the backend: the manifest's receiver fetches it into the inbox; with
     * the app in front it shows as a snackbar whose Show opens the message's meglink and marks it read; with the app in
     * the back a notification is posted that opens the message.
     */
    @Test
    public void aPushShowsAsSnackbarInFrontAndAsNotificationInBack() throws Exception {
        Host host = Host.launch();
        host.step("meglink://events/devcon30/home_screen/collection");
        // The 9998 prefix keeps this file apart from the one the ETag test writes.
        File added = new File("stubs/server/backend/push/devcon30-key/9998-push-test.json");
        Files.write(added.toPath(), Packages.utf8("{\"uuid\": \"push-devcon30-push-test\", \"title\": \"Keynote moved\","
                + " \"body\": \"The keynote starts at 10:00.\", \"meglink\": \"meglink://sessions/collection\", \"delivery_time\": 1907395200}"));
        try {
            // The file is deleted as soon as push returns, so the assertions below rely on the
            // message already being stored when this call finishes.
            host.push("push-devcon30-push-test");
        } finally {
            added.delete();
        }
        assertEquals("3", column("push-devcon30-push-test", "TYPE"));
        assertTrue(host.texts(), host.texts().contains("Keynote moved"));
        // The snackbar's action button is Show; clicking it opens the message's meglink and marks
        // it read.
        host.activity().findViewById(android.support.design.R.id.snackbar_action).performClick();
        host.settle();
        // READ is read as a string; "1" means the Show click marked the message read.
        assertEquals("1", column("push-devcon30-push-test", "READ"));
        // The keynote title shows because the message's meglink opened the sessions list.
        assertTrue(host.texts(), host.texts().contains("Opening keynote: apps that keep working"));

        // The user goes home: no activity of the app is visible.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing and stopping every resumed activity leaves none of the app in front, so the next
        // push is handled as in the back.
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            instrumentation.callActivityOnPause(activity);
            instrumentation.callActivityOnStop(activity);
        }
        host.push("push-devcon30-0001");
        // get(0) takes the first posted notification; with the app in front, the earlier push in
        // this test went to the snackbar.
        Notification notification = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Welcome to DevCon 2030", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Sending the content intent acts as the user's tap on the notification.
        notification.contentIntent.send();
        host.settle();
        assertTrue(host.texts(), host.texts().contains("Pick up your badge at the entrance of Hall A."));
        // Opening the message from the notification marks it read as well.
        assertEquals("1", column("push-devcon30-0001", "READ"));
    }

    /**
     * The Robolectric application serves as the context for every singleton and database lookup in
     * these tests.
     */
    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Counts only push messages (TYPE 3), so other inbox rows don't affect the number.
     */
    private static int count() {
        try (Cursor cursor = UserDatabaseHelper.getInstance(context()).getReadableDatabase()
                .rawQuery("SELECT UUID FROM MESSAGES WHERE TYPE = 3", null)) {
            return cursor.getCount();
        }
    }

    /**
     * The column name is put into the SQL text, so callers pass only literal column names; the
     * uuid goes in as a bound argument. Returns null when no row has that uuid, which is what the
     * settleUntil conditions wait on.
     */
    private static String column(String uuid, String column) {
        try (Cursor cursor = UserDatabaseHelper.getInstance(context()).getReadableDatabase()
                .rawQuery("SELECT " + column + " FROM MESSAGES WHERE UUID = ?", new String[]{uuid})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
