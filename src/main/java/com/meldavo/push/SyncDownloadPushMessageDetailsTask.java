/*
 * Downloads one push message for the current event on an AsyncTask background thread and stores it
 * through MessageQueries. Then, on the main thread, it shows an error toast for user-started runs
 * and calls the optional AsyncResponse listener. The URL and the JSON-to-Message conversion come
 * from SyncDownloadPushMessagesTask, so both tasks build requests and messages the same way.
 */
package com.meldavo.push;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.interfaces.AsyncResponse;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.database.MessageQueries;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Fetches one push message's details (GET {server_url}/v1/events/{api_key}/push_messages/{uuid})
 * and stores or updates it in the inbox, keeping the read state it has on the device.
 */
public class SyncDownloadPushMessageDetailsTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private boolean triggeredByUser;
    private String messageUuid;
    /**
     * Optional; set it before execute so onPostExecute can call it.
     */
    private AsyncResponse asyncResponse;

    public SyncDownloadPushMessageDetailsTask(Context context, boolean triggeredByUser, String messageUuid) {
        this.context = context;
        this.triggeredByUser = triggeredByUser;
        this.messageUuid = messageUuid;
    }

    public void setAsyncResponseListener(AsyncResponse asyncResponse) {
        this.asyncResponse = asyncResponse;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Event event = EventsManager.getInstance().getCurrentEvent();
        if (event == null) {
            // Without a current event no URL can be built, so the run counts as a failure and no
            // request is made.
            return false;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(SyncDownloadPushMessagesTask.getPushMessagesUrl(context, event, messageUuid)).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                // Any status but 200 is a failure, and nothing is stored.
                return false;
            }
            InputStream inputStream = connection.getInputStream();
            JSONObject json;
            try {
                json = new JSONObject(new Scanner(inputStream, "UTF-8").useDelimiter("\\A").next());
            } finally {
                inputStream.close();
                connection.disconnect();
            }

            MessageQueries messageQueries = MessageQueries.getInstance(context);
            messageQueries.storeOrUpdateMessage(context,
                    SyncDownloadPushMessagesTask.toMessage(json, event, messageQueries.isMessageRead(messageUuid)));
            return true;
        } catch (Exception e) {
            LoggingUtils.logMessage("Error syncing push message details " + messageUuid, e);
            // Network, parse and storage errors all end here as a failure, after logging.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (!success && triggeredByUser) {
            Toast.makeText(context, LocalizationManager.getString("error_occured"), Toast.LENGTH_SHORT).show();
        }
        // The listener runs on success and failure alike, so it has to check for itself whether
        // the message arrived.
        if (asyncResponse != null) {
            asyncResponse.onAsyncResponseProcessFinish();
        }
    }
}
