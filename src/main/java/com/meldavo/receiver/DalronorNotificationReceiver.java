/*
 * Handles two kinds of broadcast: raw Dalronor SDK actions, and the SHOW, OPEN and CLOSE intents
 * this receiver creates itself. An SDK action becomes a NotificationMessage whose id is the hash
 * of the action's uuid. That id travels as an extra in the notification's pending intents, so OPEN
 * and CLOSE can cancel the right notification. OPEN and SHOW rebuild the message from extras and
 * either broadcast it to the visible UI or start EventsListActivity. Each onReceive sets the
 * context, notification manager and action fields that the helper methods read.
 */
package com.meldavo.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.inbox.message.Message;
import com.meldavo.inbox.message.MessageManager;
import com.meldavo.main.EventsListActivity;
import com.meldavo.notifications.NotificationMessage;
import com.meldavo.utils.Utils;
import com.dalronor.sdk.action.Action;
import com.dalronor.sdk.action.InAppAction;
import com.dalronor.sdk.action.UriMessageAction;
import com.dalronor.sdk.action.VisitWebsiteAction;

import java.util.Calendar;
import java.util.Random;

import org.jivesoftware.smack.util.SHA1;

/**
 * Handles raw Dalronor SDK actions and its own SHOW/OPEN/CLOSE broadcasts. SDK actions become a
 * stored message plus a system notification whose buttons route back here.
 */
public class DalronorNotificationReceiver extends BroadcastReceiver {

    static final String GROUP_DALRONOR_NOTIFICATIONS = "group_dalronor_notifications";

    /**
     * Set at the start of each onReceive; showBeaconNotification uses it and the context field, so
     * both must be assigned before that method runs.
     */
    NotificationManager notificationManager;
    String action;

    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.notificationManager = notificationManager;
        this.action = intent.getAction();
        // Built from extras for every action, including SDK actions that lack them and get a
        // random id; only the SHOW, OPEN and CLOSE branches use it.
        NotificationMessage message = getNotificationMessage(intent);
        if (this.action.equals("BEACONS_NOTIFICATION_ACTION_SHOW")) {
            boolean isShowInApp = intent.getBooleanExtra("BROADCAST_PARAM_MESSAGE_SHOW_IN_APP", false); // Don't display notification, display in app directly
            // If no activity is visible and in-app display was not requested, a SHOW broadcast
            // ends here without posting anything.
            if (Utils.isAnyActivityVisible(context) || isShowInApp) {
                openBeaconUri(message, isShowInApp);
            }
        } else if (this.action.equals("BEACONS_NOTIFICATION_ACTION_OPEN")) {
            // The id comes from the BROADCAST_PARAM_BEACON_ID extra set in showBeaconNotification,
            // so this removes the matching notification before opening its content.
            notificationManager.cancel(message.getNotificationID());
            openBeaconUri(message, false);
        } else if (this.action.equals("BEACONS_NOTIFICATION_ACTION_CLOSE")) {
            notificationManager.cancel(message.getNotificationID());
        } else {
            Bundle bundle = intent.getExtras();
            Action beacon = bundle.getParcelable("com.dalronor.sdk.Action");
            if (beacon == null) return;

            String beaconUUID = beacon.getUuid();
            if (beaconUUID == null) return;

            // This hash serves as both the notification id and the cancel key in the OPEN and
            // CLOSE extras; a later action with the same uuid replaces the posted notification.
            int id = beaconUUID.hashCode();
            String title = "";
            String content = "";
            String uri = "";
            switch (beacon.getType()) {
                case MESSAGE_URI: {
                    UriMessageAction uriMessageAction = (UriMessageAction) beacon;
                    title = uriMessageAction.getTitle();
                    content = uriMessageAction.getContent();
                    uri = uriMessageAction.getUri();
                }
                break;

                case MESSAGE_WEBSITE: {
                    VisitWebsiteAction webSiteAction = (VisitWebsiteAction) beacon;
                    title = webSiteAction.getSubject();
                    content = webSiteAction.getBody();
                    uri = webSiteAction.getUri().toString();
                }
                break;

                // Any type other than the two above is cast to InAppAction, and a different Action
                // subclass would throw ClassCastException here.
                default: {
                    InAppAction inAppAction = (InAppAction) beacon;
                    title = inAppAction.getSubject();
                    content = inAppAction.getBody();
                    uri = inAppAction.getUri().toString();
                }
            }
            NotificationMessage notificationMessage = new NotificationMessage(id, title, content, uri, GROUP_DALRONOR_NOTIFICATIONS, null);
            this.showBeaconNotification(notificationMessage);
        }
    }

    private NotificationMessage getNotificationMessage(Intent intent) {
        // Without the extra, the id is a random value from 0 to 999 that is not tied to any posted
        // notification.
        int notificationId = intent.getIntExtra("BROADCAST_PARAM_BEACON_ID", new Random().nextInt(1000));
        String title = intent.getStringExtra("BROADCAST_PARAM_MESSAGE_TITLE");
        String content = intent.getStringExtra("BROADCAST_PARAM_MESSAGE_CONTENT");
        String uri = intent.getStringExtra("BROADCAST_PARAM_MESSAGE_URL");
        NotificationMessage message = new NotificationMessage(notificationId, title, content, uri, GROUP_DALRONOR_NOTIFICATIONS, null);
        return message;
    }

    private void openBeaconUri(NotificationMessage message, boolean isShowInApp) {
        // The SHOW branch only calls here when an activity is visible or in-app display is
        // requested, so SHOW normally broadcasts. OPEN passes false and starts EventsListActivity
        // when nothing is visible.
        if (!Utils.isAnyActivityVisible(context) && !isShowInApp) {
            // The message is kept on the application object as well as in the intent extra for the
            // activity to pick up.
            MultiEventsApplication.getInstance().setBeaconNotificationMessage(message);

            Intent intent = new Intent(context, EventsListActivity.class);
            intent.setAction("BEACON_NOTIFICATION");
            intent.putExtra("BROADCAST_PARAM_BEACON_MESSAGE", message);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        } else {
            // The extras use the same keys that getNotificationMessage reads, so the receiver of
            // this broadcast gets the same fields.
            Intent intent = new Intent("BROADCAST_BEACON_EVENT");
            intent.putExtra("BROADCAST_PARAM_BEACON_ID", message.getNotificationID());
            intent.putExtra("BROADCAST_PARAM_MESSAGE_URL", message.getNotificationUri());
            intent.putExtra("BROADCAST_PARAM_MESSAGE_TITLE", message.getNotificationTitle());
            intent.putExtra("BROADCAST_PARAM_MESSAGE_CONTENT", message.getNotificationContent());
            context.sendBroadcast(intent);
        }
    }

    public void showBeaconNotification(NotificationMessage notificationMessage) {

        // Example: title "A", null content and URL "u" join to "Au", so the message id is the
        // SHA-1 hex of "Au". Identical texts always give the same message id.
        String messageUUID = generateBeaconUuid(notificationMessage.getNotificationTitle(), notificationMessage.getNotificationContent(), notificationMessage.getNotificationUri());
        // Type code 4, with no linked event.
        Message message = new Message(messageUUID, 4, Calendar.getInstance().getTimeInMillis(), notificationMessage.getNotificationTitle(), notificationMessage.getNotificationContent(), notificationMessage.getNotificationUri(), false, null);
        MessageManager.getInstance(context).storeMessage(message);

        // Intent to handle close action (popup close)
        Intent closeIntent = new Intent(context, DalronorNotificationReceiver.class);
        closeIntent.setAction("BEACONS_NOTIFICATION_ACTION_CLOSE");
        closeIntent.putExtra("BROADCAST_PARAM_BEACON_ID", notificationMessage.getNotificationID());
        closeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The request code is the current time in milliseconds truncated to int;
        // FLAG_UPDATE_CURRENT makes a matching existing pending intent take these extras.
        PendingIntent piCancel = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Intent to handle open action (popup open)
        Intent openIntent = new Intent(context, DalronorNotificationReceiver.class);
        openIntent.setAction("BEACONS_NOTIFICATION_ACTION_OPEN");
        openIntent.putExtra("BROADCAST_PARAM_BEACON_ID", notificationMessage.getNotificationID());
        // The open action carries the stored message's detail-view meglink as its URL, not the raw
        // URI from the action.
        openIntent.putExtra("BROADCAST_PARAM_MESSAGE_URL", message.getDetailViewMeglink());
        openIntent.putExtra("BROADCAST_PARAM_MESSAGE_TITLE", notificationMessage.getNotificationTitle());
        openIntent.putExtra("BROADCAST_PARAM_MESSAGE_CONTENT", notificationMessage.getNotificationContent());
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent piOpen = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(notificationMessage.getNotificationTitle())
                .setContentText(notificationMessage.getNotificationContent())
                .setSmallIcon(R.drawable.notification)
                .setContentIntent(piOpen)
                .setGroup(GROUP_DALRONOR_NOTIFICATIONS)
                .addAction(R.drawable.action_cancel, LocalizationManager.getString("dismiss"), piCancel)
                .addAction(R.drawable.action_done, LocalizationManager.getString("view"), piOpen)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setShowWhen(true)
                .setGroupSummary(true)
                .build();

        // These bits add auto-cancel on tap, lights, and the default sound and light pattern to
        // the builder's settings.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_LIGHTS;

        // Posting under an id already in use replaces that notification.
        notificationManager.notify(notificationMessage.getNotificationID(), notification);
    }

    private String generateBeaconUuid(String messageTitle, String messageContent, String messageUrl) {
        String joinedString = (messageTitle == null ? "" : messageTitle) + (messageContent == null ? "" : messageContent) + (messageUrl == null ? "" : messageUrl);
        String uuid = SHA1.hex(joinedString);
        return uuid;
    }

}
