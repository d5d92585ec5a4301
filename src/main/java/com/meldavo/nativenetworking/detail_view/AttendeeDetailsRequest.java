/*
 * Builds a Volley GET for one attendee's full record and, while parsing the reply, writes the
 * attendee to the local store when its ETag differs from the one sent. newRequest assembles the
 * URL and headers and remembers the sent ETag in requestEtag. parseNetworkResponseUnpacked later
 * compares that value with the response's ETag header.
 */
package com.meldavo.nativenetworking.detail_view;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeDetailsRequest extends JsonObjectRequest {
	private String requestEtag;

	private Context context;

	private AttendeeDetailsRequest(Context context, String url,
			Response.Listener<?> listener, Response.ErrorListener errorListener) {
		// The request has no body, and the wildcard listener is cast unchecked to
		// Listener<JSONObject>.
		super(url, null, (Response.Listener<JSONObject>) listener,
				errorListener);
		this.context = context;
		// Caching is off, so each request goes to the network.
		this.setShouldCache(false);
	}

	public static AttendeeDetailsRequest newRequest(Context context,
			String attendeeUuid, String etag, Response.Listener<?> listener,
			Response.ErrorListener errorListener) {
		String apiHost = NetworkingManager.getInstance(context).getApiHost();
		String apiKey = NetworkingManager.getInstance(context).getApiKey();
		String urlString = String.format(
				"%s/v1/networks/%s/attendees/%s", apiHost, apiKey,
				attendeeUuid);
		AttendeeDetailsRequest infoRequest = new AttendeeDetailsRequest(
				context, urlString, listener, errorListener);

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-Session-Token", NetworkingManager
				.getInstance(context).getSessionToken());
		// Sending the stored ETag as If-None-Match lets the server report that the record is
		// unchanged.
		headers.put("If-None-Match", etag);
		infoRequest.setHeaders(headers);
		infoRequest.requestEtag = etag;

		return infoRequest;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponseUnpacked(
			NetworkResponse response) {
		Response<JSONObject> _response = super
				.parseNetworkResponseUnpacked(response);
		String etag = response.headers.get("ETag"); // grab etag

		// store the attendee only when the etag has changed
		if (TextUtils.isEmpty(requestEtag) || !requestEtag.equals(etag)) {
			try {
				Attendee attendee = Attendee
						.attendeeFromJSON(_response.result, etag);
				AttendeeQueries.getInstance(context)
						.insertOrReplaceFullAttendee(attendee, null, true);
			} catch (JSONException e) {
				// A parse failure is only logged, and the response is still returned to the
				// listener.
				e.printStackTrace();
			}
		}

		return _response;
	}
}
