/*
 * Runs one tag request off the main thread and reports it by broadcast. doInBackground resolves
 * the current event and returns either the response body or null. onPostExecute then runs on the
 * main thread and turns that single value into a success intent carrying the JSON or a failure
 * intent with no extras.
 */
package com.meldavo.nativenetworking.tags;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.communication.NetworkingHttpClient;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Fetches the current event's tags (GET tags?event_uuid=…, answered as
 * {"available": [...], "selected": [...]}) and broadcasts the JSON text as
 * BROADCAST_TAGS_FETCHED_FROM_SERVER, or BROADCAST_TAGS_FETCHED_FROM_SERVER_FAILURE.
 */
public class FetchTagsFromServerTask extends AsyncTask<Void, Void, String> {

    /**
     * Used on the background thread for the HTTP call and on the main thread to send the
     * broadcast.
     */
    private final Context context;

    public FetchTagsFromServerTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        // With no current event the result is null, so onPostExecute sends the failure broadcast.
        if (currentEvent == null) {
            return null;
        }
        // Uri.encode escapes the event uuid so characters such as & or spaces can't break the
        // query string; the session token is passed along with the request.
        HttpResponse response = NetworkingHttpClient.execute(context, new HttpGet(NetworkingHttpClient.url(context,
                "tags?event_uuid=" + Uri.encode(currentEvent.getUuid()))), NetworkingManager.getInstance(context).getSessionToken(), null);
        // Any status other than 200 counts as a failure, so the body of an error response is never
        // broadcast as tags.
        return NetworkingHttpClient.status(response) == 200 ? NetworkingHttpClient.bodyString(response) : null;
    }

    @Override
    protected void onPostExecute(String tagsJson) {
        Intent intent;
        if (tagsJson != null) {
            intent = new Intent(NetworkingConstants.BROADCAST_TAGS_FETCHED_FROM_SERVER);
            intent.putExtra(NetworkingConstants.BROADCAST_PARAM_RESULT, tagsJson);
        } else {
            intent = new Intent(NetworkingConstants.BROADCAST_TAGS_FETCHED_FROM_SERVER_FAILURE);
        }
        context.sendBroadcast(intent);
    }
}
