/*
 * Fetches the availability in the background and returns the body text only for status 200. A
 * missing event or any other status gives null. onPostExecute picks one of two broadcasts from
 * that value, and only the success broadcast carries the raw JSON. Parsing is left to the
 * receivers.
 */
package com.meldavo.nativenetworking.availability;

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
 * Fetches the logged attendee's availability for the current event (GET me/availability, answered
 * as {"availability": {"event_time_spans": [...], "blocked_time_spans": [...]}}) and broadcasts
 * the JSON text, or the failure.
 */
public class FetchLoggedAttendeeMeetingsAvailabilityFromServerTask extends AsyncTask<Void, Void, String> {

	private final Context context;

	public FetchLoggedAttendeeMeetingsAvailabilityFromServerTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(Void... params) {
		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		if (currentEvent == null) {
			// Null here leads to the failure broadcast, the same as a refused request.
			return null;
		}
		HttpResponse response = NetworkingHttpClient.execute(context,
				new HttpGet(NetworkingHttpClient.url(context, "me/availability?event_uuid=" + Uri.encode(currentEvent.getUuid()))),
				NetworkingManager.getInstance(context).getSessionToken(), null);
		// Only 200 counts as success. Any other status, 204 included, counts as failure, and its
		// body is never read.
		return NetworkingHttpClient.status(response) == 200 ? NetworkingHttpClient.bodyString(response) : null;
	}

	@Override
	protected void onPostExecute(String availabilityJson) {
		Intent intent;
		if (availabilityJson != null) {
			intent = new Intent(NetworkingConstants.BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_FETCHED_FROM_SERVER);
			intent.putExtra(NetworkingConstants.BROADCAST_PARAM_RESULT, availabilityJson);
		} else {
			intent = new Intent(NetworkingConstants.BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_NOT_FETCHED_FROM_SERVER_FAILURE);
		}
		context.sendBroadcast(intent);
	}
}
