/*
 * Schedules and cancels AlarmManager broadcasts to SessionNotificationReceiver that remind the
 * user about favorited sessions. When a session is favorited, directly or after a sync, a random
 * id below 1000 is stored in an in-memory map keyed by session uuid, and that id becomes the
 * request code of a show broadcast set to fire the configured number of minutes before the session
 * starts. Deleting a reminder schedules a close broadcast one second later carrying the same id,
 * then cancels the pending show alarm. The id map lives only in the singleton, so deletion can
 * cancel only those show alarms whose ids were recorded in it.
 */
package com.meldavo.favorites;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.receiver.SessionNotificationReceiver;
import com.meldavo.utils.DateTimeUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

public class SessionReminderManager {
    /**
     * Shared singleton, created lazily by getInstance.
     */
    static SessionReminderManager instance;
    Context context;
    /**
     * Session uuid to notification id, which is also the request code of its show alarm. Values
     * are kept distinct and lie in 0–999.
     */
    private HashMap<String, Integer> sessionReminderIDs = new HashMap<String, Integer>();
    
	public SessionReminderManager(Context context) {
	    this.context = context;    
	}

    /**
     * Double-checked creation that stores the application context rather than the context passed
     * in, so the singleton does not keep an activity.
     */
    public static SessionReminderManager getInstance(Context context) {
	    if (instance == null) {
	        synchronized (SessionReminderManager.class) {
	            if (instance == null) {
	                instance = new SessionReminderManager(context.getApplicationContext());
	            }
	        }
	    }
	    return instance;
	}
    
    public static String getMeglinkFromUuid(String eventIdentifier, String uuid) {
        return "meglink://events/" + eventIdentifier + "/SESSION/" + uuid;
    }

	public boolean isSessionRemindersEnabled() {
        return CurrentEventConfigurationProvider.isSessionRemindersEnabled();
    }
    
    // Used when favoriting a new session
    public void createSessionReminder(String sessionUuid) {
        int id;
        // Retries until the id is not already used by another session, so two show alarms never
        // share a request code. Favoriting the same uuid again replaces its entry with a fresh id.
        do {
            id = new Random().nextInt(1000);
        } while (sessionReminderIDs.containsValue(id));
        // Must be stored before scheduling, because the scheduler reads the id back with
        // get(sessionUuid) into an int parameter; a missing entry would fail when unboxing null.
        sessionReminderIDs.put(sessionUuid, id);
        createScheduledSessionReminderNotification(sessionUuid);
    }
    
    public void deleteSessionReminder(String uuids) {
        if (uuids != null) {
            // Takes one uuid or a comma-separated list; "a,b" is handled as two sessions.
            String[] uuidsArray = uuids.split(",");
            for (String uuid : uuidsArray) {
                // for each session uuid, schedule a broadcast that closes its notification
                Intent removeIntent = new Intent(context, SessionNotificationReceiver.class);
                removeIntent.setAction("com.meldavo.NOTIFICATION_CLOSE_SESSION");
                // The extra is null when the uuid was never given an id in this process.
                removeIntent.putExtra("NOTIFICATION_SESSION_ID", sessionReminderIDs.get(uuid));
                removeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // FLAG_UPDATE_CURRENT keeps a matching pending intent (same request code, action
                // and receiver) and swaps in these extras.
                PendingIntent mAlarmSender = PendingIntent.getBroadcast(context, uuid.hashCode(), removeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // create a new alarm to be triggered in 1 second
                Calendar c = Calendar.getInstance();
                // The close broadcast fires one second from now.
                c.add(Calendar.SECOND, 1);
                long firstTime = c.getTimeInMillis();
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                am.set(AlarmManager.RTC_WAKEUP, firstTime, mAlarmSender);
                // The cancel matches the show alarm only when request code, action and receiver
                // are the same as in setSessionReminderAlarm; intent extras are ignored in
                // matching.
                Integer showId = sessionReminderIDs.get(uuid);
                if (showId != null) {
                    Intent showIntent = new Intent(context, SessionNotificationReceiver.class);
                    showIntent.setAction("com.meldavo.NOTIFICATION_SESSION_SHOW");
                    am.cancel(PendingIntent.getBroadcast(context, showId, showIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                }
            }
        }
    }
    
    public void deleteSesssionReminders() {
        String uuids = FavoritesManager.getInstance(context).getFavoriteUuidsStringForEntity(DatabaseEntityHelper.DatabaseEntityAliases.SESSION);
        deleteSessionReminder(uuids);
    }
	
    // Handles session reminders after favorite entities are applied
	public void handleSessionRemindersAfterSync(DatabaseEntityHelper.DatabaseEntityAliases alias, boolean isFavorited, String uuid) {
		// A substring test, so any alias whose name contains "SESSION" is treated as a session.
		if (alias.name().contains(DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name())) {
			if (isSessionRemindersEnabled()) {
				if (isFavorited) {
					// Goes through the singleton, so the reminder is recorded in the shared id
					// map.
					getInstance(context).createSessionReminder(uuid);
				} else {
					getInstance(context).deleteSessionReminder(uuid);
				}
			}
		}
	}
    
    /**
     * Nothing is scheduled when the session row is missing. The cursor is always closed.
     */
    private void createScheduledSessionReminderNotification(String sessionUuid) {
        // Check if session exists in the store
        Cursor c = DBQueriesProvider.getSessionQuery(context, null, sessionUuid, EntityColumns.UUID).toCursor(context);
        try {
        // An empty cursor makes moveToFirst return false, so nothing is scheduled.
        if (c != null && c.moveToFirst()) {
            ContentValues annotationValues = new ContentValues();
            DatabaseUtils.copyCursorToContentValues(c, annotationValues);

            // The start time is stored as epoch milliseconds in text form and is compared directly
            // with System.currentTimeMillis().
            String startTimeString = c.getString(c.getColumnIndex(EntityColumns.SESSION.START_TIME_EPOCH));
            String sessionName = c.getString(c.getColumnIndex(EntityColumns.TITLE));

            if (!TextUtils.isEmpty(startTimeString)) {
                // only sessions that have not started yet get a reminder
                if (Long.parseLong(startTimeString) >= System.currentTimeMillis()) {
                    Calendar startTime = DateTimeUtils.parseDatabaseTimeToCalendar(startTimeString);
                    // Moves the alarm earlier by the interval in minutes: a 10:00 start with a
                    // 15-minute interval fires at 9:45. A session starting sooner than the
                    // interval gets a past trigger time, which AlarmManager fires at once.
                    startTime.add(Calendar.MINUTE, -CurrentEventConfigurationProvider.getSessionReminderInterval());
                    setSessionReminderAlarm(context, startTime.getTimeInMillis(), sessionName, sessionReminderIDs.get(sessionUuid), sessionUuid);
                }
            }
            
        }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
    
    /**
     * Uses the id as the request code. With FLAG_UPDATE_CURRENT, scheduling the same id again
     * reuses the pending intent and replaces its extras. The event identifier extra is left out
     * when there is no current event.
     */
    private void setSessionReminderAlarm(Context context, long millis, String sessionName, int id, String uuid) {
        Intent alarmIntent = new Intent(context, SessionNotificationReceiver.class);
        alarmIntent.putExtra("NOTIFICATION_SESSION_NAME", sessionName);
        alarmIntent.putExtra("NOTIFICATION_SESSION_ID", id);
        alarmIntent.putExtra("NOTIFICATION_SESSION_UUID", uuid);
        alarmIntent.putExtra("NOTIFICATION_SESSION_EVENT_NAME", CurrentEventConfigurationProvider.getEventDisplayName());
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            alarmIntent.putExtra("NOTIFICATION_SESSION_EVENT_IDENTIFIER", currentEvent.getIdentifier());
        }
        alarmIntent.putExtra("NOTIFICATION_SESSION_EVENT_ICON", CurrentEventConfigurationProvider.getEventIconFilePath());
        alarmIntent.setAction("com.meldavo.NOTIFICATION_SESSION_SHOW");
        PendingIntent mAlarmSender = PendingIntent.getBroadcast(context, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, millis, mAlarmSender);
    }
}
