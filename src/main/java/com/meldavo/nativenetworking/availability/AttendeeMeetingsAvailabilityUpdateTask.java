/*
 * Sends the attendee's blocked slots in the background and reports the outcome by broadcast.
 * doInBackground turns the copied slot list into JSON, sends it with the session token and maps
 * the HTTP status to one of three results. onPostExecute then broadcasts that result on the main
 * thread, so callers learn the outcome only through
 * BROADCAST_ATTENDEE_AVAILABLE_TIMES_UPDATE_FINISHED.
 */
package com.meldavo.nativenetworking.availability;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingConstants.AttendeeAvailableMeetingTimesUpdateResult;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.communication.NetworkingHttpClient;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPut;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the logged attendee's blocked slots of the current event:
 * PUT me/availability?event_uuid=… with {"availability": {"blocked_time_spans": [{start_time,
 * end_time, interval}]}}, times in seconds.
 */
public class AttendeeMeetingsAvailabilityUpdateTask extends AsyncTask<Void, Void, AttendeeAvailableMeetingTimesUpdateResult> {

	private final Context context;
	private final ArrayList<AvailableTime> blockedTimes;

	public AttendeeMeetingsAvailabilityUpdateTask(Context context, ArrayList<AvailableTime> blockedTimes) {
		this.context = context;
		// The list is copied so that later changes by the caller do not alter what the background
		// thread sends.
		this.blockedTimes = new ArrayList<AvailableTime>(blockedTimes);
	}

	@Override
	protected AttendeeAvailableMeetingTimesUpdateResult doInBackground(Void... params) {
		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		// With no current event there is no event uuid for the URL, so the task fails without
		// sending a request.
		if (currentEvent == null) {
			return AttendeeAvailableMeetingTimesUpdateResult.RequestFailed;
		}
		JSONObject body = new JSONObject();
		try {
			JSONArray spans = new JSONArray();
			for (AvailableTime blockedTime : blockedTimes) {
				JSONObject span = new JSONObject();
				// Integer division truncates to whole seconds. For example, 1 500 999 ms is sent
				// as 1500.
				span.put(NetworkingConstants.AVAILABLE_TIMES_START_TIME, blockedTime.getStartTimeMillis() / 1000);
				span.put(NetworkingConstants.AVAILABLE_TIMES_END_TIME, blockedTime.getEndTimeMillis() / 1000);
				// The interval is already in seconds and is sent unchanged.
				span.put(NetworkingConstants.AVAILABLE_TIMES_INTERVAL, blockedTime.getInterval());
				spans.put(span);
			}
			body.put(NetworkingConstants.AVAILABLE_TIMES_AVAILABILITY,
					new JSONObject().put(NetworkingConstants.AVAILABLE_TIMES_BLOCKED_TIME_SPANS, spans));
		} catch (Exception e) {
			// A failure while building the JSON is reported like a failed request.
			return AttendeeAvailableMeetingTimesUpdateResult.RequestFailed;
		}

		// Uri.encode percent-encodes the event uuid, so it stays a single query value.
		int status = NetworkingHttpClient.status(NetworkingHttpClient.execute(context,
				new HttpPut(NetworkingHttpClient.url(context, "me/availability?event_uuid=" + Uri.encode(currentEvent.getUuid()))),
				NetworkingManager.getInstance(context).getSessionToken(), body));
		// Only 200 and 204 succeed, and 401 and 422 mean the server refused the data. Any other
		// status falls through to RequestFailed.
		if (status == 200 || status == 204) {
			return AttendeeAvailableMeetingTimesUpdateResult.Succeeded;
		} else if (status == 401 || status == 422) {
			return AttendeeAvailableMeetingTimesUpdateResult.Invalid;
		}
		return AttendeeAvailableMeetingTimesUpdateResult.RequestFailed;
	}

	@Override
	protected void onPostExecute(AttendeeAvailableMeetingTimesUpdateResult result) {
		NetworkingHttpClient.broadcast(context, NetworkingConstants.BROADCAST_ATTENDEE_AVAILABLE_TIMES_UPDATE_FINISHED, result);
	}
}
