/*
 * Hooks the Dalronor application bootstrapper, built with the Application and true, into beacon
 * presentation and the app's foreground and background transitions. presentBeaconEvent forwards
 * only events that carry an action. sendBeaconBroadcastNotification turns that action's title,
 * content and URI into a stored inbox Message and then a SHOW broadcast. Going to background
 * records the state, calls sendEmptyMessage(2) and unregisters from presentation delegation. Going
 * to foreground records the state and defers to the superclass.
 */
package com.meldavo.beacons;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.inbox.message.Message;
import com.meldavo.inbox.message.MessageManager;
import com.meldavo.receiver.DalronorNotificationReceiver;
import com.dalronor.sdk.action.UriMessageAction;
import com.dalronor.sdk.bootstrapper.DalronorApplicationBootstrapper;
import com.dalronor.sdk.resolver.BeaconEvent;

import java.util.Calendar;
import java.util.Random;

/**
 * Receives Dalronor SDK callbacks. It stores each beacon message in the inbox and broadcasts it
 * to DalronorNotificationReceiver.
 */
public class DalronorBeaconsBootstrapper extends DalronorApplicationBootstrapper {
    /**
     * Set only by the two host callbacks and logged there.
     */
    private boolean isInForeground = false;

    private static final String TAG = DalronorBeaconsBootstrapper.class.getSimpleName();

    private Application application;
    public DalronorBeaconsBootstrapper(final Application application) {
        //there is only one application object per process so it is safe to hold on to
        super(application, true);
        this.application = application;
    }


    @Override
    public void presentBeaconEvent(final BeaconEvent beaconEvent) {
        // Events without an action are dropped without storing or broadcasting anything.
        if(beaconEvent.getAction() != null) {
            sendBeaconBroadcastNotification(application.getApplicationContext(), beaconEvent);
        }
    }
    
    @Override
    public void hostApplicationInBackground() {
        this.isInForeground = false;
        //we do not expect callbacks anymore so we skip them
        Log.d("Dalronor", "this.isInForeground = " + isInForeground);
        sendEmptyMessage(2);
        super.unRegisterFromPresentationDelegation();
    }

    @Override
    public void hostApplicationInForeground() {
        this.isInForeground = true;
        Log.d("Dalronor", "this.isInForeground = " + isInForeground);
        super.hostApplicationInForeground();
    }

    
    private void sendBeaconBroadcastNotification(Context context, BeaconEvent beaconEvent) {
        // The cast assumes every action is a UriMessageAction; any other action type throws
        // ClassCastException here.
        UriMessageAction umAction = (UriMessageAction) beaconEvent.getAction();
        String title = umAction.getTitle();
        String content  = umAction.getContent();
        String uri = umAction.getUri();
        String uuid = beaconEvent.getBeaconId().getUuid().toString();
        int major = beaconEvent.getBeaconId().getMajorId();
        int minor = beaconEvent.getBeaconId().getMinorId();
        // The message id is the beacon identity, e.g. uuid "U" with major 1 and minor 42 gives
        // "U_1_42", so every event from the same beacon yields the same id.
        String notificationUUID = uuid.concat("_").concat(Integer.toString(major)).concat("_").concat(Integer.toString(minor));

        // The random value, 0 to 9999 and unrelated to the beacon, is what goes out under
        // BROADCAST_PARAM_BEACON_ID.
        int notificationID = new Random().nextInt(10000);
        Log.d("Dalronor", "notificationID :"+notificationID);

        // The event is looked up with the original URI, before the placeholder link is replaced
        // below.
        Event event = EventsManager.getInstance().getEventFromMeglink(uri);
        
        Log.d("Dalronor", "Beacon: " + beaconEvent.getBeaconId().toTraditionalString() + "\nTitle: " + title + "\nContent: " + content + "\nUrl: " + uri + "\nUuid: " + uuid + "\nMajor: " + major + "\nMinor: " + minor + "\n");
        

        // The placeholder link is stored as a null URI, so the message carries no link.
        if (uri.equals("http://nolink")) {
            uri = null;
        }

        Message smMessage = new Message(notificationUUID, 4, Calendar.getInstance().getTimeInMillis(), title, content, uri, false, event.getUuid());
        // The message is stored before broadcasting, so the URL extra comes from the stored
        // message's getDetailViewMeglink.
        MessageManager.getInstance(context).storeMessage(smMessage);

        Intent intent = new Intent(context, DalronorNotificationReceiver.class);
        intent.setAction(BeaconsConstants.BEACONS_NOTIFICATION_ACTION_SHOW);
        intent.putExtra(BeaconsConstants.BROADCAST_PARAM_MESSAGE_URL, smMessage.getDetailViewMeglink());
        intent.putExtra(BeaconsConstants.BROADCAST_PARAM_MESSAGE_TITLE, title);
        intent.putExtra(BeaconsConstants.BROADCAST_PARAM_BEACON_ID, notificationID);
        intent.putExtra(BeaconsConstants.BROADCAST_PARAM_MESSAGE_CONTENT, content);
        // Always true for beacon messages sent from here.
        intent.putExtra(BeaconsConstants.BROADCAST_PARAM_SHOW_IN_APP, true);
        context.sendBroadcast(intent);

    }

}
