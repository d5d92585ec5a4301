/*
 * Sends an access code and reports the outcome by broadcast. doInBackground builds the body, sends
 * it with the session token only in closed mode and maps the status, plus any error code in the
 * body, to a result. On success it stores any returned session token and marks access-code
 * authentication as done on NetworkingManager. onPostExecute broadcasts the result on one of two
 * actions, chosen by the mode.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.os.AsyncTask;

import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingConstants.AccessCodeAuthenticationResult;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.NetworkingUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * Sends an access code: POST auth/access_code. For open networking the answer carries the session
 * token under which the attendee then signs up; for closed networking the logged attendee's
 * session is granted access to the closed network. 409 with code "already_activated" means the
 * code's account exists already; any other refusal fails the code.
 */
public class AccessCodeAuthorizationTask extends AsyncTask<Void, Void, AccessCodeAuthenticationResult> {

	private final Context context;
	private final String accessCode;
	private final boolean closedNetworking;

	public AccessCodeAuthorizationTask(Context context, String accessCode, boolean closedNetworking) {
		this.context = context;
		this.accessCode = accessCode;
		this.closedNetworking = closedNetworking;
	}

	@Override
	protected AccessCodeAuthenticationResult doInBackground(Void... params) {
		NetworkingManager networkingManager = NetworkingManager.getInstance(context);
		JSONObject body = new JSONObject();
		try {
			body.put("access_code", accessCode);
			body.put("closed_networking", closedNetworking);
			Event currentEvent = EventsManager.getInstance().getCurrentEvent();
			if (currentEvent != null) {
				// event_uuid is left out when no event is current, and the request is sent anyway.
				body.put("event_uuid", currentEvent.getUuid());
			}
		} catch (Exception e) {
			return AccessCodeAuthenticationResult.RequestFailed;
		}

		// Open mode sends no token because there is no session to sign up under yet. Closed mode
		// must present the logged attendee's session.
		String sessionToken = closedNetworking ? networkingManager.getSessionToken() : null;
		HttpResponse response = NetworkingHttpClient.execute(context,
				new HttpPost(NetworkingHttpClient.url(context, "auth/access_code")), sessionToken, body);
		int status = NetworkingHttpClient.status(response);

		if (status == 200 || status == 201) {
			String newSessionToken = NetworkingUtils.getSessionTokenFromJSONObject(NetworkingUtils.getJSONObjectFromResponseBody(response));
			// The stored token is replaced only when the answer contains one, so a success without
			// a token keeps the existing session.
			if (newSessionToken != null) {
				networkingManager.setSessionToken(newSessionToken);
			}
			networkingManager.setAccessCodeAuthenticationSuccessful(true);
			return AccessCodeAuthenticationResult.Succeeded;
		} else if (status == 0) {
			return AccessCodeAuthenticationResult.RequestFailed;
		} else if ("already_activated".equals(NetworkingUtils.getCodeFromResponseBody(response))) {
			return AccessCodeAuthenticationResult.AlreadyActivated;
		} else if (status >= 500) {
			return AccessCodeAuthenticationResult.RequestFailed;
		}
		return AccessCodeAuthenticationResult.Failed;
	}

	@Override
	protected void onPostExecute(AccessCodeAuthenticationResult result) {
		// Each mode has its own action, so open and closed flows receive only their own results.
		NetworkingHttpClient.broadcast(context, closedNetworking
				? NetworkingConstants.BROADCAST_ACCESS_CODE_CLOSED_NETWORKING_AUTHENTICATION_FINISHED
				: NetworkingConstants.BROADCAST_ACCESS_CODE_AUTHENTICATION_FINISHED, result);
	}
}
