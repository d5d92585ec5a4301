/*
 * Adds session and event details to a notification message. The constructor sets only the base
 * fields and passes no icon path, and the five reminder fields stay null until their setters are
 * called. All five are Strings, so the message stays serializable like its base.
 */
package com.meldavo.notifications;

/**
 * A session reminder notification, with the session and event it belongs to.
 */
public class SessionReminderNotificationMessage extends NotificationMessage {

    private String sessionReminderEventName;
    private String sessionReminderSessionUuid;
    private String sessionReminderEventIdentifier;
    private String sessionReminderEventIcon;
    private String sessionReminderSessionName;

    public SessionReminderNotificationMessage(int notificationID, String notificationTitle, String notificationContent,
                                              String notificationUri, String notificationGroup) {
        // The base icon path is always null for reminders; an event icon is kept separately in
        // sessionReminderEventIcon.
        super(notificationID, notificationTitle, notificationContent, notificationUri, notificationGroup, null);
    }

    public String getSessionReminderEventName() {
        return sessionReminderEventName;
    }

    public void setSessionReminderEventName(String sessionReminderEventName) {
        this.sessionReminderEventName = sessionReminderEventName;
    }

    /**
     * Reads the value written by setSessionReminderSessionUuid; the getter and setter names
     * differ, so both must be found when renaming or changing this field.
     */
    public String getSessionReminderUuid() {
        return sessionReminderSessionUuid;
    }

    public void setSessionReminderSessionUuid(String sessionReminderSessionUuid) {
        this.sessionReminderSessionUuid = sessionReminderSessionUuid;
    }

    public String getSessionReminderEventIdentifier() {
        return sessionReminderEventIdentifier;
    }

    public void setSessionReminderEventIdentifier(String sessionReminderEventIdentifier) {
        this.sessionReminderEventIdentifier = sessionReminderEventIdentifier;
    }

    public String getSessionReminderEventIcon() {
        return sessionReminderEventIcon;
    }

    public void setSessionReminderEventIcon(String sessionReminderEventIcon) {
        this.sessionReminderEventIcon = sessionReminderEventIcon;
    }

    public String getSessionReminderSessionName() {
        return sessionReminderSessionName;
    }

    public void setSessionReminderSessionName(String sessionReminderSessionName) {
        this.sessionReminderSessionName = sessionReminderSessionName;
    }
}
