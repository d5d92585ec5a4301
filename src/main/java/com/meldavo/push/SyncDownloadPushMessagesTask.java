/*
 * Downloads the current event's push message list on an AsyncTask background thread, stores each
 * message through MessageManager and saves the answer's ETag. Then, on the main thread, it shows
 * an error toast for user-started runs and calls the optional AsyncResponse listener.
 * getPushMessagesUrl and toMessage are shared with SyncDownloadPushMessageDetailsTask, so the list
 * request and the single-message request use one URL scheme and one message conversion. The ETag
 * is kept both in SyncMessagesManager, which supplies If-None-Match, and in the app's shared
 * preferences.
 */
package com.meldavo.push;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.eventsmanager.EventsManagerConstants;
import com.meldavo.inbox.message.Message;
import com.meldavo.inbox.message.MessageManager;
import com.meldavo.interfaces.AsyncResponse;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.database.MessageQueries;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Fetches the current event's push messages
 * (GET {server_url}/v1/events/{api_key}/push_messages?uuid=..&session_token=.., with the last ETag
 * in If-None-Match) and stores new ones in the inbox as type 3. A 304 answer means nothing
 * changed. The answer's ETag is kept for the next call.
 */
public class SyncDownloadPushMessagesTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * The inbox type of push messages.
     */
    static final int PUSH_MESSAGE_TYPE = 3;

    private Context context;
    private boolean triggeredByUser;
    /**
     * Optional listener; set it before execute so onPostExecute sees it.
     */
    private AsyncResponse asyncResponse;

    public SyncDownloadPushMessagesTask(Context context, boolean triggeredByUser) {
        this.context = context;
        this.triggeredByUser = triggeredByUser;
    }

    public void setAsyncResponseListener(AsyncResponse asyncResponse) {
        this.asyncResponse = asyncResponse;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Event event = EventsManager.getInstance().getCurrentEvent();
        if (event == null) {
            // Without a current event there is no URL to build, so the run fails without a
            // request.
            return false;
        }
        SyncMessagesManager syncMessagesManager = SyncMessagesManager.getInstance(context);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(getPushMessagesUrl(context, event, null)).openConnection();
            String etag = syncMessagesManager.getPushMessagesEtag();
            if (etag != null) {
                connection.setRequestProperty("If-None-Match", etag);
            }
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                connection.disconnect();
                // 304 counts as success and leaves the stored messages and the ETag as they were.
                return true;
            }
            if (responseCode != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return false;
            }
            InputStream inputStream = connection.getInputStream();
            String newEtag;
            try {
                // The \\A delimiter reads the whole body as one token; an empty body throws, and
                // the run fails.
                JSONObject response = new JSONObject(new Scanner(inputStream, "UTF-8").useDelimiter("\\A").next());

                // getJSONArray throws when the key is missing, so a response without a message
                // list fails the run; messages stored before an error in a later element stay
                // stored.
                JSONArray messages = response.getJSONArray(PushMessagesConstants.PUSH_MESSAGES_JSON_KEY);
                for (int i = 0; i < messages.length(); i++) {
                    // A message the user has read on the device stays read.
                    JSONObject message = messages.getJSONObject(i);
                    boolean read = MessageQueries.getInstance(context).isMessageRead(message.optString(PushMessagesConstants.PUSH_MESSAGES_JSON_UUID, null));
                    MessageManager.getInstance(context).storeMessage(toMessage(message, event, read));
                }

                // The header is read before disconnecting; it is null when the server sends none.
                newEtag = connection.getHeaderField("ETag");
            } finally {
                inputStream.close();
                connection.disconnect();
            }
            // The ETag is saved only after every message has been stored, so a run that fails part
            // way keeps the old ETag.
            syncMessagesManager.setPushMessagesEtag(newEtag);
            ApplicationManager.getAppSharedPreferences(context).edit().putString(NetworkingConstants.PUSH_MESSAGES_ETAG, newEtag).commit();
            return true;
        } catch (Exception e) {
            LoggingUtils.logMessage("Error syncing push messages", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // The toast appears only for runs the user started; background runs fail with no message
        // beyond the log.
        if (!success && triggeredByUser) {
            Toast.makeText(context, LocalizationManager.getString("error_occured"), Toast.LENGTH_SHORT).show();
        }
        if (asyncResponse != null) {
            asyncResponse.onAsyncResponseProcessFinish();
        }
    }

    /**
     * {server_url}/v1/events/{api_key}/push_messages[/{messageUuid}] with the device's uuid and,
     * when an attendee is logged in, the session token.
     */
    static String getPushMessagesUrl(Context context, Event event, String messageUuid) {
        // Example: a null messageUuid gives {server}{version}/events/{event uuid}/push_messages,
        // and "m1" adds /m1 before the query parameters.
        Uri.Builder builder = Uri.parse(EventsManager.getInstance().getServerUrl() + EventsManagerConstants.FIS_API_VERSION
                + "/events/" + event.getUuid() + "/push_messages" + (messageUuid != null ? "/" + messageUuid : "")).buildUpon();
        builder.appendQueryParameter(PushMessagesConstants.PUSH_MESSAGES_JSON_KEY_UUID, ApplicationManager.getInstance(context).getAmazonSnsArn());
        // The session token is added only for a logged-in attendee.
        if (SyncMessagesManager.getInstance(context).userIsLoggedIn()) {
            builder.appendQueryParameter(PushMessagesConstants.PUSH_MESSAGES_JSON_SESSION_TOKEN, NetworkingManager.getInstance(context).getSessionToken());
        }
        return builder.build().toString();
    }

    /**
     * A push message as the inbox keeps it; delivery_time is in epoch seconds. When read is false
     * the server's read_status decides.
     */
    static Message toMessage(final JSONObject json, Event event, boolean read) {
        // optString with a null fallback keeps absent fields null rather than empty strings.
        final String longText = json.optString(PushMessagesConstants.PUSH_MESSAGES_JSON_LONG_TEXT, null);
        final String tableImage = json.optString(PushMessagesConstants.PUSH_MESSAGES_JSON_TABLE_IMAGE, null);
        final String detailImage = json.optString(PushMessagesConstants.PUSH_MESSAGES_JSON_DETAIL_IMAGE, null);
        // The time is multiplied by 1000 to get milliseconds, e.g. 1500 seconds becomes 1500000; a
        // missing time defaults to the current second, and a missing read_status counts as unread.
        return new Message(json.optString(PushMessagesConstants.PUSH_MESSAGES_JSON_UUID, null),
                PUSH_MESSAGE_TYPE,
                json.optLong(PushMessagesConstants.PUSH_MESSAGES_JSON_TIME, System.currentTimeMillis() / 1000) * 1000,
                json.optString(PushMessagesConstants.PUSH_MESSAGES_JSON_TITLE, null),
                json.optString(PushMessagesConstants.PUSH_MESSAGES_JSON_BODY, null),
                json.optString(PushMessagesConstants.PUSH_MESSAGES_JSON_MEGLINK, null),
                read || json.optBoolean(PushMessagesConstants.PUSH_MESSAGES_JSON_READ_STATUS, false),
                event.getUuid()) {
            // The anonymous subclass adds the three extra fields, captured as finals from the JSON
            // above, to the stored row.
            @Override
            public android.content.ContentValues toContentValues() {
                android.content.ContentValues contentValues = super.toContentValues();
                contentValues.put("LONG_TEXT", longText);
                contentValues.put("TABLE_IMAGE", tableImage);
                contentValues.put("DETAIL_IMAGE", detailImage);
                return contentValues;
            }
        };
    }
}
