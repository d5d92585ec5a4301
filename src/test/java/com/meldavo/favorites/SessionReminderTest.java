/*
 * Checks the reminder alarms scheduled by starring sessions, and what SessionNotificationReceiver
 * does with them. Scheduled alarms are read from the shadow AlarmManager and recognized by their
 * action and their NOTIFICATION_SESSION_UUID extra. The saved intent of one alarm is then handed
 * straight to the receiver twice: first while the events list is resumed, then after it is paused
 * and stopped. The output depends on that state: a snackbar in the resumed activity in the first
 * case, a posted notification in the second. In the foreground case, the inbox row is also checked
 * in the user database.
 */
package com.meldavo.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.meldavo.Host;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.main.EventsListActivity;
import com.meldavo.receiver.SessionNotificationReceiver;
import com.meldavo.user_database.UserDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SessionReminderTest {

    /**
     * Starring a session sets its reminder 15 minutes (the event's interval) before it starts. When the alarm comes, the
     * reminder goes to the inbox and shows as a snackbar while the app is in front, or as a notification otherwise.
     */
    @Test
    public void sessionReminder() throws Exception {
        Host host = Fav.openEvent();
        host.step("meglink://SESSION/ses-05");
        // The favorite indicator toggles the star, and starring is what schedules the alarm.
        Fav.tap(Fav.button(host, R.id.favoriteIndicator));
        // A second starred session gets its own alarm beside the first.
        host.step("meglink://SESSION/ses-06");
        Fav.tap(Fav.button(host, R.id.favoriteIndicator));
        Context app = RuntimeEnvironment.getApplication();
        Intent reminder = null;
        int reminders = 0;
        // Each alarm's PendingIntent is unwrapped to the intent it will fire. Other alarms may be
        // scheduled too, so only the reminder action is counted.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent saved = shadowOf(alarm.operation).getSavedIntent();
            if ("com.meldavo.NOTIFICATION_SESSION_SHOW".equals(saved.getAction())) {
                reminders++;
                if ("ses-05".equals(saved.getStringExtra("NOTIFICATION_SESSION_UUID"))) {
                    // The trigger time is the start value minus 15 * 60 * 1000 = 900000 ms, which
                    // is the event's 15-minute interval.
                    assertEquals(1907409600000L - 15 * 60 * 1000, alarm.getTriggerAtMs());
                    reminder = saved;
                }
            }
        }
        // Exactly two reminders means one per starred session, so starring the second did not
        // replace the first.
        assertEquals(2, reminders);

        // The user leaves the event for the events list (the event's screen ends), which stays in front.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        Activity event = host.activity();
        // The lifecycle is driven by hand through Instrumentation in the order pause, stop,
        // destroy, so the event screen really ends and the activity beneath it is resumed.
        event.finish();
        instrumentation.callActivityOnPause(event);
        instrumentation.callActivityOnStop(event);
        instrumentation.callActivityOnDestroy(event);
        // The lifecycle monitor gives the activity that is now resumed, and the test requires it
        // to be the events list.
        Activity eventsList = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();
        assertEquals(EventsListActivity.class, eventsList.getClass());

        // The receiver is called directly with the saved intent instead of waiting for the alarm.
        // Idling the main looper then runs the posted UI work, so the snackbar view exists.
        new SessionNotificationReceiver().onReceive(app, reminder);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Push messages that people read starts in 15 minutes.",
                ((TextView) eventsList.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        // The inbox entry is found by a URL made of the event id and the session id. One row means
        // the reminder was stored once.
        Cursor inbox = UserDatabaseHelper.getInstance(app).getReadableDatabase().query(UserDatabaseHelper.MESSAGES_TABLE_NAME, null,
                "URL=?", new String[]{"meglink://events/devcon30/SESSION/ses-05"}, null, null, null);
        assertEquals(1, inbox.getCount());
        inbox.close();

        // The app goes to the background.
        instrumentation.callActivityOnPause(eventsList);
        instrumentation.callActivityOnStop(eventsList);
        // With no visible activity, the receiver answers with a notification instead of a
        // snackbar.
        assertFalse(MultiEventsApplication.getInstance().isActivityVisible());
        new SessionNotificationReceiver().onReceive(app, reminder);
        // This reads the first posted notification: its title is the event name, and its text is
        // the same text the snackbar showed.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("DevCon 2030", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Push messages that people read starts in 15 minutes.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** Unstarring a session takes back its reminder, so it does not come for a session the user no longer follows. */
    @Test
    public void unstarredSessionHasNoReminder() throws Exception {
        Host host = Fav.openEvent();
        host.step("meglink://SESSION/ses-05");
        Fav.tap(Fav.button(host, R.id.favoriteIndicator));
        // Two taps star and then unstar the session. The loop then requires that no reminder alarm
        // for ses-05 remains, and it also passes when no alarms are left at all.
        Fav.tap(Fav.button(host, R.id.favoriteIndicator));
        Context app = RuntimeEnvironment.getApplication();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent saved = shadowOf(alarm.operation).getSavedIntent();
            assertFalse("com.meldavo.NOTIFICATION_SESSION_SHOW".equals(saved.getAction()) && "ses-05".equals(saved.getStringExtra("NOTIFICATION_SESSION_UUID")));
        }
    }
}
