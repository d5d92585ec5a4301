/*
 * Builds an uncached HTTP DELETE to the network's auth/email_delete endpoint. It sends the session
 * token and, when an attendee is logged in, that attendee's ETag as headers. Because the
 * constructor is private, newRequest is the way to create one. newRequest reads host, key and
 * token from NetworkingManager and the logged attendee from EventsManager at build time, so later
 * changes to those values do not affect a request already built. The response is passed through
 * unchanged.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.database.Attendee;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CancelEmailAuthenticationRequest extends JsonObjectRequest {

	private CancelEmailAuthenticationRequest(String url, Response.Listener<?> listener, Response.ErrorListener errorListener) {
		// The listener is cast unchecked, so it must accept a JSONObject when the result is
		// delivered.
		super(Method.DELETE, url, null, (Response.Listener<JSONObject>) listener, errorListener);
		this.setShouldCache(false);
	}

	public static CancelEmailAuthenticationRequest newRequest(Context context, Response.Listener<?> listener, Response.ErrorListener errorListener) {

		String apiHost = NetworkingManager.getInstance(context).getApiHost();
		String apiKey = NetworkingManager.getInstance(context).getApiKey();
		Attendee existingAttendee = EventsManager.getInstance().getLoggedAttendee();
		String sessionToken = NetworkingManager.getInstance(context).getSessionToken();
		// For example, host H and key K give H/v1/networks/K/auth/email_delete.
		String urlString = String.format("%s/v1/networks/%s/auth/email_delete", apiHost, apiKey);

		CancelEmailAuthenticationRequest infoRequest = new CancelEmailAuthenticationRequest(urlString, listener, errorListener);

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-Session-Token", sessionToken);
		// If-None-Match is added only when an attendee is logged in; otherwise only the session
		// token header is sent.
		if (existingAttendee != null) {
			headers.put("If-None-Match", existingAttendee.getEtag());
		}
		infoRequest.setHeaders(headers);

		return infoRequest;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponseUnpacked(NetworkResponse response) {
		Response<JSONObject> responseObj = super.parseNetworkResponseUnpacked(response);
		return responseObj;
	}

}
