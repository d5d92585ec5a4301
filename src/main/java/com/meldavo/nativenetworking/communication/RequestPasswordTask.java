/*
 * Sends the password resend request in the background with no session token, turns the status into
 * a PasswordResendResult, and broadcasts it from the main thread.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.os.AsyncTask;

import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingConstants.PasswordResendResult;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * Asks the server to mail a new password: POST auth/password/resend. 404 means no
 * attendee has that email.
 */
public class RequestPasswordTask extends AsyncTask<Void, Void, PasswordResendResult> {

	private final Context context;
	private final String email;

	public RequestPasswordTask(Context context, String email) {
		this.context = context;
		this.email = email;
	}

	@Override
	protected PasswordResendResult doInBackground(Void... params) {
		JSONObject body = new JSONObject();
		try {
			body.put("email", email);
		} catch (Exception e) {
			// A body that can't be built ends the task before any request is sent.
			return PasswordResendResult.RequestFailed;
		}
		// No session token is sent, so a 401 answer cannot fire the session-invalid broadcast.
		int status = NetworkingHttpClient.status(NetworkingHttpClient.execute(context,
				new HttpPost(NetworkingHttpClient.url(context, "auth/password/resend")), null, body));
		// Success is 200 or 204. A 0 status (no answer) and anything other than 404 are reported
		// as RequestFailed.
		if (status == 200 || status == 204) {
			return PasswordResendResult.Succeeded;
		} else if (status == 404) {
			return PasswordResendResult.EmailNotFound;
		}
		return PasswordResendResult.RequestFailed;
	}

	@Override
	protected void onPostExecute(PasswordResendResult result) {
		NetworkingHttpClient.broadcast(context, NetworkingConstants.BROADCAST_PASSWORD_RESEND_FINISHED, result);
	}
}
