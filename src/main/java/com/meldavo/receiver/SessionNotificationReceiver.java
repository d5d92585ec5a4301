/*
 * Turns session reminder broadcasts into inbox messages and system notifications. onReceive reads
 * the notification id and, for a CLOSE action, only cancels that notification. Any other action
 * rebuilds a SessionReminderNotificationMessage from the intent extras and stores it as an inbox
 * message. SHOW either opens the session in the visible UI or posts a notification whose tap and
 * buttons send OPEN or CLOSE back to this receiver. OPEN cancels the notification and opens the
 * session. Each onReceive sets the context, notification manager and action fields that the helper
 * methods read.
 */
package com.meldavo.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.inbox.message.Message;
import com.meldavo.inbox.message.MessageManager;
import com.meldavo.main.MainActivity;
import com.meldavo.notifications.SessionReminderNotificationMessage;
import com.meldavo.utils.Utils;

import java.util.Calendar;
import java.util.Random;

public class SessionNotificationReceiver extends BroadcastReceiver {
    static final String GROUP_SESSION_REMINDER_NOTIFICATIONS = "group_session_reminder_notifications";

    NotificationManager notificationManager;

    String action;

    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.notificationManager = notificationManager;
        this.action = intent.getAction();

        // Without the extra, a random id from 0 to 999 is used, and it then names both the message
        // and any notification posted for it.
        int notificationId = intent.getIntExtra("NOTIFICATION_SESSION_ID", new Random().nextInt(1000));

        if (this.action.equals("com.meldavo.NOTIFICATION_CLOSE_SESSION")) {
            notificationManager.cancel(notificationId);
        } else {

            // The content text is built here from the session name, and the event name becomes the
            // title.
            SessionReminderNotificationMessage message = getNotificationMessage(notificationId, intent);

            //set other message details
            message.setSessionReminderEventName(intent.getStringExtra("NOTIFICATION_SESSION_EVENT_NAME"));
            message.setSessionReminderSessionUuid(intent.getStringExtra("NOTIFICATION_SESSION_UUID"));
            message.setSessionReminderEventIdentifier(intent.getStringExtra("NOTIFICATION_SESSION_EVENT_IDENTIFIER"));
            message.setSessionReminderEventIcon(intent.getStringExtra("NOTIFICATION_SESSION_EVENT_ICON"));
            message.setSessionReminderSessionName(intent.getStringExtra("NOTIFICATION_SESSION_NAME"));

            // Runs for every action except CLOSE, so a reminder opened from its notification is
            // stored again; actions other than SHOW and OPEN are only stored.
            storeMessage(message);

            if (this.action.equals("com.meldavo.NOTIFICATION_SESSION_SHOW")) {
                if (Utils.isAnyActivityVisible(context)) {
                    // Any notification already posted under this id is removed before the visible
                    // UI takes over.
                    notificationManager.cancel(notificationId);
                    openSession(message);
                } else {
                    showSessionNotification(message);
                }
            } else if (this.action.equals("com.meldavo.NOTIFICATION_OPEN_SESSION")) {
                notificationManager.cancel(notificationId);
                openSession(message);
            }
        }
    }

    private void storeMessage(SessionReminderNotificationMessage message) {
        try {
            String meglink = "meglink://events/" + message.getSessionReminderEventIdentifier() + "/" + DatabaseEntityHelper.DatabaseEntityAliases.SESSION + "/" + message.getSessionReminderUuid();
            message.setNotificationUri(meglink);

            // If no event matches the identifier, getUuid throws a NullPointerException that the
            // catch absorbs. No inbox message is then stored, but the URI is already set and the
            // reminder is still shown or opened.
            Event messageEvent = EventsManager.getInstance().getEventWithIdentifier(message.getSessionReminderEventIdentifier());

            String messageTitle = LocalizationManager.getString("message_cell_title_session_reminder");

            // Type code 5, using the localized reminder title rather than the event name.
            Message smMessage = new Message(message.getSessionReminderUuid(), 5, Calendar.getInstance().getTimeInMillis(), messageTitle, message.getNotificationContent(), meglink, false, messageEvent.getUuid());
            MessageManager.getInstance(context).storeMessage(smMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private SessionReminderNotificationMessage getNotificationMessage(int notificationId, Intent intent) {
        String sessionName = intent.getStringExtra("NOTIFICATION_SESSION_NAME");
        String eventName = intent.getStringExtra("NOTIFICATION_SESSION_EVENT_NAME");
        // The localized template receives two arguments in order: the session name, then the
        // configured reminder interval.
        String content = String.format(LocalizationManager.getString("session_reminder_text"), sessionName, CurrentEventConfigurationProvider.getSessionReminderInterval());

        SessionReminderNotificationMessage message = new SessionReminderNotificationMessage(notificationId, eventName, content, null, GROUP_SESSION_REMINDER_NOTIFICATIONS);
        return message;
    }

    private void openSession(SessionReminderNotificationMessage message) {
        // The SHOW branch calls here only when an activity is visible, so it normally broadcasts;
        // the else path serves OPEN taps while no activity is visible.
        if (Utils.isAnyActivityVisible(context)) {
            Intent intent = new Intent("sessionReminderMessageReceived");

            intent.putExtra("NOTIFICATION_SESSION_UUID", message.getSessionReminderUuid());

            intent.putExtra("NOTIFICATION_SESSION_EVENT_NAME", message.getSessionReminderEventName());
            intent.putExtra("NOTIFICATION_SESSION_EVENT_ICON", message.getSessionReminderEventIcon());
            intent.putExtra("NOTIFICATION_SESSION_EVENT_IDENTIFIER", message.getSessionReminderEventIdentifier());
            intent.putExtra(Intent.EXTRA_TEXT, message.getNotificationContent());

            context.sendBroadcast(intent);
        } else {
            //save current message
            MultiEventsApplication.getInstance().setSessionReminderhNotificationMessage(message);

            //open main activity
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        }
    }

    public void showSessionNotification(SessionReminderNotificationMessage message) {

        // Intent to handle close action (popup close)
        Intent closeIntent = new Intent(context, SessionNotificationReceiver.class);
        closeIntent.setAction("com.meldavo.NOTIFICATION_CLOSE_SESSION");
        closeIntent.putExtra("NOTIFICATION_SESSION_ID", message.getNotificationID());
        closeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The request code is the current time in milliseconds truncated to int;
        // FLAG_UPDATE_CURRENT lets a matching pending intent take the new extras.
        PendingIntent piCancel = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Intent to handle open action (popup open)
        Intent openIntent = new Intent(context, SessionNotificationReceiver.class);
        openIntent.setAction("com.meldavo.NOTIFICATION_OPEN_SESSION");
        openIntent.putExtra("NOTIFICATION_SESSION_ID", message.getNotificationID());
        // The open intent repeats every extra onReceive reads, so the OPEN broadcast can rebuild
        // the same content, title and session details.
        openIntent.putExtra("NOTIFICATION_SESSION_NAME", message.getSessionReminderSessionName());
        openIntent.putExtra("NOTIFICATION_SESSION_UUID", message.getSessionReminderUuid());
        // The notification title holds the event name, so it goes back under the event-name key.
        openIntent.putExtra("NOTIFICATION_SESSION_EVENT_NAME", message.getNotificationTitle());

        openIntent.putExtra("NOTIFICATION_SESSION_EVENT_IDENTIFIER", message.getSessionReminderEventIdentifier());
        openIntent.putExtra("NOTIFICATION_SESSION_EVENT_ICON", message.getSessionReminderEventIcon());
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent piOpen = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(message.getNotificationTitle())
                .setContentText(message.getNotificationContent())
                .setSmallIcon(R.drawable.notification)
                .setContentIntent(piOpen)
                .setGroup(GROUP_SESSION_REMINDER_NOTIFICATIONS)
                .addAction(R.drawable.action_cancel, LocalizationManager.getString("dismiss"), piCancel)
                .addAction(R.drawable.action_done, LocalizationManager.getString("view"), piOpen)
                .setGroupSummary(true)
                .build();

        // These bits add auto-cancel on tap, lights, and the default sound and light pattern to
        // the builder's settings.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_LIGHTS;

        // Posting under an id already in use replaces the notification shown under it.
        notificationManager.notify(message.getNotificationID(), notification);
    }
}
