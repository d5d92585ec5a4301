/*
 * Runs one email-and-password sign-up or login as a one-shot AsyncTask. doInBackground builds the
 * JSON body and hands it to NetworkingHttpClient.signIn, which posts it and, on 200 or 201, stores
 * the new session token and the progress flags; the returned status is then mapped to a result.
 * onPostExecute broadcasts that result on the main thread under an action chosen by the
 * authentication type.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.os.AsyncTask;

import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingConstants.EmailAndPasswordResult;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.NetworkingManager.NetworkingAuthenticationType;

import org.json.JSONObject;

/**
 * Signs up (POST auth/signup with names, email and password) or logs in (POST auth/login with
 * email, or username in the GLOBIT app type, and password), then broadcasts the action of its
 * authentication type. 409 means the email is taken; 401, 403, 404 and 422 that the credentials
 * or the access code session are not accepted.
 */
public class EmailAndPasswordSignUpOrLoginTask extends AsyncTask<Void, Void, EmailAndPasswordResult> {

	private final Context context;
	private final String firstName;
	private final String lastName;
	private final String email;
	private final String password;
	private final NetworkingAuthenticationType authenticationType;

	public EmailAndPasswordSignUpOrLoginTask(Context context, String firstName, String lastName, String email, String password,
			NetworkingAuthenticationType authenticationType) {
		this.context = context;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.password = password;
		this.authenticationType = authenticationType;
	}

	@Override
	protected EmailAndPasswordResult doInBackground(Void... params) {
		// Open and closed sign-up both count as sign-up; every other type, including GLOBIT_LOGIN,
		// logs in.
		boolean signUp = NetworkingManager.isOpenSignUpAuthenticationType(authenticationType)
				|| NetworkingManager.isClosedSignUpAuthenticationType(authenticationType);
		JSONObject body = new JSONObject();
		try {
			if (signUp) {
				// Names are sent only on sign-up; a login body holds just the identifier and the
				// password.
				body.put("first_name", firstName);
				body.put("last_name", lastName);
			}
			// The email field also carries the username for GLOBIT login; only the JSON key
			// changes.
			body.put(NetworkingManager.isGlobitLoginAuthenticationType(authenticationType) ? "username" : "email", email);
			body.put("password", password);
		} catch (Exception e) {
			// If the body can't be built, no request is sent.
			return EmailAndPasswordResult.RequestFailed;
		}

		// withEmail is true, so a successful sign-up leaves the email-authenticated flag false
		// while a login sets it true. A closed sign-up also sends the stored session token.
		int status = NetworkingHttpClient.signIn(context, signUp ? "auth/signup" : "auth/login", body, authenticationType, true);
		// signIn returns 0 both when nothing answered and when a success carried no session token,
		// so both end as RequestFailed.
		if (status == 200 || status == 201) {
			if (!signUp) {
				// Only a login records the email as the logged attendee's; a sign-up has not been
				// verified yet.
				NetworkingManager.getInstance(context).setLoggedAttendeeAuthenticationEmail(email);
			}
			return EmailAndPasswordResult.Succeeded;
		} else if (status == 409) {
			return EmailAndPasswordResult.EmailTaken;
		} else if (status == 401 || status == 403 || status == 404 || status == 422) {
			// For example, 422 gives Invalid, while 500 falls through to RequestFailed.
			return EmailAndPasswordResult.Invalid;
		}
		return EmailAndPasswordResult.RequestFailed;
	}

	@Override
	protected void onPostExecute(EmailAndPasswordResult result) {
		String action;
		switch (authenticationType) {
			case OPEN_SIGNUP:
				action = NetworkingConstants.BROADCAST_OPEN_SIGN_UP_WITH_EMAIL_AND_PASSWORD_FINISHED;
				break;
			case CLOSED_SIGNUP:
				action = NetworkingConstants.BROADCAST_CLOSED_SIGN_UP_WITH_EMAIL_AND_PASSWORD_FINISHED;
				break;
			case GLOBIT_LOGIN:
				action = NetworkingConstants.BROADCAST_GLOBIT_LOGIN_FINISHED;
				break;
			default:
				// LOGIN and any type not listed above share the plain login action.
				action = NetworkingConstants.BROADCAST_LOGIN_WITH_EMAIL_AND_PASSWORD_FINISHED;
				break;
		}
		NetworkingHttpClient.broadcast(context, action, result);
	}
}
