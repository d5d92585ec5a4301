/*
 * Fetches the logged-in attendee's profile from the network's me endpoint without caching, and
 * applies the result as a side effect of parsing. newRequest sends the session token, plus the
 * current attendee's ETag as If-None-Match when an attendee is logged in. On parse, the "attendee"
 * object and the response ETag go to Attendee.attendeeFromJSON. If an attendee is built, it
 * replaces the logged attendee in EventsManager and, unless the request came from profile editing,
 * opens the messaging connection. A null result instead marks authentication as unsuccessful in
 * NetworkingManager.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.messaging.NetworkingMessagingManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeRequest extends JsonObjectRequest {

	private Context context;
	/**
	 * Decides in processResponse whether the messaging server is contacted. It is also exposed
	 * through isTriggeredByEditProfile so callers can tell the two uses apart.
	 */
	private boolean triggeredByEditProfile = false;

	private Attendee fetchedAttendee;

	private MeRequest(Context context, String url, boolean triggeredByEditProfile, Response.Listener<?> listener, Response.ErrorListener errorListener) {
		// The listener is cast unchecked, so it must accept a JSONObject.
		super(url, null, (Response.Listener<JSONObject>) listener, errorListener);
		this.setShouldCache(false);
		this.context = context;
		this.triggeredByEditProfile = triggeredByEditProfile;
	}

	public static MeRequest newRequest(Context context, boolean triggeredByEditProfile, Response.Listener<?> listener, Response.ErrorListener errorListener) {

		String apiHost = NetworkingManager.getInstance(context).getApiHost();
		String apiKey = NetworkingManager.getInstance(context).getApiKey();
		Attendee existingAttendee = EventsManager.getInstance().getLoggedAttendee();
		String sessionToken = NetworkingManager.getInstance(context).getSessionToken();
		String urlString = String.format("%s/v1/networks/%s/me", apiHost, apiKey);

		MeRequest infoRequest = new MeRequest(context, urlString, triggeredByEditProfile, listener, errorListener);

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-Session-Token", sessionToken);
		if (existingAttendee != null) {
			headers.put("If-None-Match", existingAttendee.getEtag());
		}
		infoRequest.setHeaders(headers);

		return infoRequest;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponseUnpacked(NetworkResponse response) {
		Response<JSONObject> responseObj = super.parseNetworkResponseUnpacked(response);

		// extract the etag from the header
		String etag = response.headers.get("ETag");

		// A null result skips processing entirely, so neither the logged attendee nor the
		// authentication flag changes. optJSONObject yields null when "attendee" is missing or is
		// not an object.
		if (responseObj.result != null) {
			final JSONObject fetchedAttendeeJSON = responseObj.result.optJSONObject("attendee");
			processResponse(etag, fetchedAttendeeJSON);
		}

		return responseObj;
	}

	public boolean isTriggeredByEditProfile() {
		return triggeredByEditProfile;
	}

	private void processResponse(String etag, JSONObject fetchedAttendeeJSON) {
		try {
			fetchedAttendee = Attendee.attendeeFromJSON(fetchedAttendeeJSON, etag);
			if (fetchedAttendee != null) {
				
				//Updated attendee data is set to EventsManager
				EventsManager.getInstance().setLoggedAttendee(fetchedAttendee, fetchedAttendeeJSON);
				
				//If you are not editing profile, but logging in, connect to messaging-server
				if (!triggeredByEditProfile) {
					NetworkingMessagingManager msgManager = NetworkingMessagingManager.getInstance(context);
					msgManager.connectToMessagingServerImmediate();
				}
			} else {
				// When no attendee can be built, authentication is flagged unsuccessful, but the
				// previously logged attendee is left in EventsManager.
				NetworkingManager.getInstance(context).setAttendeeFullyAuthenticatedSuccessful(false);
			}


		} catch (JSONException e) {
			// A JSON error only prints the trace: the logged attendee and the authentication flag
			// stay as they were, and the parsed response is still returned.
			e.printStackTrace();
		}
	}
}
