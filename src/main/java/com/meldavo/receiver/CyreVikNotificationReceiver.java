/*
 * Turns a CyreVik SDK action bundle into a stored inbox message and, when an activity is visible,
 * a beacon broadcast. onAction copies the bundle's text, target URL and campaign id into fields.
 * createMegMessage then stores a message tied to the default event and keeps it in the message
 * field. openBeaconUri reads those fields to build the broadcast, so the two private methods must
 * run in that order.
 */
package com.meldavo.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyrevik.androidsdk.utils.ActionReceiver;
import com.meldavo.ApplicationManager;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.inbox.message.Message;
import com.meldavo.inbox.message.MessageManager;
import com.meldavo.utils.Utils;

import java.util.Calendar;

public class CyreVikNotificationReceiver implements ActionReceiver {
    Context context;
    String beaconUUID;
    String beaconUri;
    String beaconContent;


    public CyreVikNotificationReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onAction(String triggerName, int actionType, Bundle content) {
        if (content != null) {
            beaconContent = content.getString("text");
            beaconUri = content.getString("target_url");
            beaconUUID = content.getString("campaignId");
            // If any of the three values is empty, no message is stored and nothing is broadcast.
            if (!TextUtils.isEmpty(beaconContent) && !TextUtils.isEmpty(beaconUri) && !TextUtils.isEmpty(beaconUUID)) {
                createMegMessage(context, beaconContent, beaconUri, beaconUUID);
                openBeaconUri();
            }
        }
    }


    /**
     * Holds the message made by the latest createMegMessage call, or null; openBeaconUri
     * broadcasts only when it is set.
     */
    Message message;

    private void openBeaconUri() {
        if (message != null && Utils.isAnyActivityVisible(context)) {
            Intent intent = new Intent("BROADCAST_BEACON_EVENT");
            intent.putExtra("BROADCAST_PARAM_BEACON_ID", beaconUUID);
            // The broadcast title is the application name, and its content is the message's
            // detail-view meglink rather than the raw text.
            intent.putExtra("BROADCAST_PARAM_MESSAGE_TITLE", ApplicationManager.getApplicationName(context));
            intent.putExtra("BROADCAST_PARAM_MESSAGE_CONTENT", message.getDetailViewMeglink());
            intent.putExtra("BROADCAST_PARAM_MESSAGE_URL", beaconUri);
            context.sendBroadcast(intent);
        }
    }

    private void createMegMessage(Context context, String content, String meglink, String uuid) {
        // Without an event list or a default event, no message is stored and the field is
        // cleared.
        this.message = null;
        if (EventsManager.getInstance().getEvents() != null) {
            Event lastEvent = EventsManager.getInstance().getDefaultEvent();
            if (lastEvent != null) {
                // Type code 4 with a null title and the current time; the campaign id becomes the
                // message id and the default event's uuid links it to that event.
                Message message = new Message(uuid, 4, Calendar.getInstance().getTimeInMillis(), null, content, meglink, false, lastEvent.getUuid());
                MessageManager.getInstance(context).storeMessage(message);
                this.message = message;
            }
        }
    }

}
