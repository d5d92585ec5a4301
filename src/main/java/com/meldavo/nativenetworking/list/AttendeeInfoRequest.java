/*
 * Builds a Volley GET for the current event's attendee list metadata and saves the returned array
 * to the local section store while parsing. newRequest returns null when no event is current, so
 * callers must check before queuing. The context stored on the request is what parsing uses to
 * reach the store.
 */
package com.meldavo.nativenetworking.list;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.database.AttendeeSectionQueries;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Gets top level attendee details to be used with the attendee list.
 */
public class AttendeeInfoRequest extends JsonArrayRequest {
	private Context context;

	public AttendeeInfoRequest(String url, Response.Listener<JSONArray> listener,
	        Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		// Caching is off, so the list is always fetched from the network.
		this.setShouldCache(false);
	}

	/**
	 * The context is used here for the host, key and token, and is also stored on the request for
	 * use at parse time.
	 */
	public static AttendeeInfoRequest newRequest(Context context, Response.Listener<JSONArray> listener,
	        Response.ErrorListener errorListener) {
		String apiHost = NetworkingManager.getInstance(context).getApiHost();
		String apiKey = NetworkingManager.getInstance(context).getApiKey();

		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		AttendeeInfoRequest infoRequest = null;
		// With no current event no URL is built, and null is returned.
		if (currentEvent != null) {
			String eventUuid = currentEvent.getUuid();
			// The event uuid limits the list to the current event.
			String urlString = String.format(
			        "%s/v1/networks/%s/attendees?event_uuid=%s&meta_data_only=1", apiHost, apiKey,
			        eventUuid);
			infoRequest = new AttendeeInfoRequest(urlString, listener,
			        errorListener);
			// setContext must run before a response is parsed, because parsing passes this context
			// to AttendeeSectionQueries.
			infoRequest.setContext(context);

			Map<String, String> headers = new HashMap<String, String>();
			headers.put("X-Session-Token", NetworkingManager
			        .getInstance(context).getSessionToken());
			infoRequest.setHeaders(headers);
		}

		return infoRequest;
	}

	@Override
	protected Response<JSONArray> parseNetworkResponseUnpacked(NetworkResponse response) {
		Response<JSONArray> _response = super.parseNetworkResponseUnpacked(response);
		// The whole array goes to the section store before the unchanged response reaches the
		// listener.
		AttendeeSectionQueries.getInstance(context).insertAttendeeSections(_response.result);

		return _response;
	}

	public void setContext(Context context) {
		this.context = context;
	}

}
