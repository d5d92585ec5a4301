/*
 * Sends the access-code resend request in the background without a session token, maps the HTTP
 * status to an AccessCodeResendResult, and broadcasts it from the main thread.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.os.AsyncTask;

import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingConstants.AccessCodeResendResult;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * Asks the server to mail the access code again: POST auth/access_code/resend. 404 means no
 * attendee has that email.
 */
public class RequestAccessCodeTask extends AsyncTask<Void, Void, AccessCodeResendResult> {

	private final Context context;
	private final String email;

	public RequestAccessCodeTask(Context context, String email) {
		this.context = context;
		this.email = email;
	}

	@Override
	protected AccessCodeResendResult doInBackground(Void... params) {
		JSONObject body = new JSONObject();
		try {
			body.put("email", email);
		} catch (Exception e) {
			// If the body can't be built, no request is sent.
			return AccessCodeResendResult.RequestFailed;
		}
		// With a null session token, no token header is set, and a 401 here never triggers the
		// session-invalid broadcast.
		int status = NetworkingHttpClient.status(NetworkingHttpClient.execute(context,
				new HttpPost(NetworkingHttpClient.url(context, "auth/access_code/resend")), null, body));
		// Both 200 and 204 count as success. 0 (no answer) and every other status end as
		// RequestFailed.
		if (status == 200 || status == 204) {
			return AccessCodeResendResult.Succeeded;
		} else if (status == 404) {
			return AccessCodeResendResult.EmailNotFound;
		}
		return AccessCodeResendResult.RequestFailed;
	}

	@Override
	protected void onPostExecute(AccessCodeResendResult result) {
		NetworkingHttpClient.broadcast(context, NetworkingConstants.BROADCAST_ACCESS_CODE_RESEND_FINISHED, result);
	}
}
