/*
 * Holds the data of one notification and is built in one step by the constructor, which takes the
 * id, title, content, URI, group and icon path in that order.
 */
package com.meldavo.notifications;

import java.io.Serializable;

/**
 * What a posted notification shows and opens. Serializable, so it can travel as an Intent extra.
 */
public class NotificationMessage implements Serializable {

    /**
     * Every field is an int or a String, so Java serialization covers them with no extra code; a
     * subclass that adds a non-serializable field would make the message fail to go into an
     * Intent.
     */
    private int notificationID;
    private String notificationTitle;
    private String notificationContent;
    private String notificationUri;
    private String notificationGroup;
    private String notificationIconPath;

    public NotificationMessage(int notificationID, String notificationTitle, String notificationContent, String notificationUri,
                               String notificationGroup, String notificationIconPath) {
        this.notificationID = notificationID;
        this.notificationTitle = notificationTitle;
        this.notificationContent = notificationContent;
        this.notificationUri = notificationUri;
        this.notificationGroup = notificationGroup;
        this.notificationIconPath = notificationIconPath;
    }

    public int getNotificationID() {
        return notificationID;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public String getNotificationContent() {
        return notificationContent;
    }

    public String getNotificationUri() {
        return notificationUri;
    }

    /**
     * The only setter, so the URI is the one value that can change after construction.
     */
    public void setNotificationUri(String notificationUri) {
        this.notificationUri = notificationUri;
    }
}
