package com.meldavo.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.meldavo.R;
import com.meldavo.inbox.message.Message;
import com.meldavo.interfaces.AsyncResponse;
import com.meldavo.main.MainActivity;
import com.meldavo.nativenetworking.database.MessageQueries;
import com.meldavo.push.PushMessagesConstants;
import com.meldavo.push.SyncMessagesManager;
import com.meldavo.utils.Utils;

/**
 * Handles the device's push, which names a push message by its uuid. The message's details are
 * fetched into the inbox; then MainActivity shows it as a snackbar when an activity is visible, or
 * a notification that opens the message is posted otherwise.
 */
public class PushNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final Context appContext = context.getApplicationContext();
        final String uuid = intent.getStringExtra(PushMessagesConstants.PUSH_MESSAGES_JSON_UUID);
        SyncMessagesManager.getInstance(appContext).syncPushMessageDetails(false, uuid, new AsyncResponse() {
            @Override
            public void onAsyncResponseProcessFinish() {
                // A message that could not be fetched shows nothing.
                Message message = MessageQueries.getInstance(appContext).getMessageFromUuid(uuid);
                if (message == null) {
                    return;
                }
                if (Utils.isAnyActivityVisible(appContext)) {
                    Intent broadcast = new Intent("BROADCAST_PUSH_MESSAGE_RECEIVED");
                    broadcast.putExtra("BROADCAST_PARAM_MESSAGE_TITLE", message.getListViewTitle());
                    broadcast.putExtra("BROADCAST_PARAM_MESSAGE_URL", message.getCellMeglink());
                    appContext.sendBroadcast(broadcast);
                } else {
                    showPushNotification(appContext, message);
                }
            }
        });
    }

    private void showPushNotification(Context context, Message message) {
        // MainActivity opens the message's detail view, which marks it read.
        Intent openIntent = new Intent(context, MainActivity.class);
        openIntent.setAction("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT");
        openIntent.putExtra("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT_MEGLINK", message.getDetailViewMeglink());
        openIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent piOpen = PendingIntent.getActivity(context, message.getUuid().hashCode(), openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(message.getListViewTitle())
                .setContentText(message.getText())
                .setSmallIcon(R.drawable.notification)
                .setContentIntent(piOpen)
                .setAutoCancel(true)
                .build();

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(message.getUuid().hashCode(), notification);
    }
}
