/*
 * Completes a LinkedIn sign-in once the authorization page has returned a code. The background
 * step exchanges the code through the scribejava OAuth 2.0 service, posts the token and a signup
 * flag through NetworkingHttpClient.signIn, and maps the status to a result that onPostExecute
 * broadcasts. Because signIn gets withEmail false, a successful LinkedIn sign-up also marks the
 * email as authenticated.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.os.AsyncTask;

import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.oauth.OAuth20Service;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingConstants.LinkedinAccessTokenResult;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.NetworkingManager.NetworkingAuthenticationType;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Trades the LinkedIn authorization code for an access token, then signs up or logs in with it:
 * POST auth/linkedin. Broadcasts the sign-up or the login action by the authentication type.
 */
public class LinkedinSingupAndLoginTask extends AsyncTask<Void, Void, LinkedinAccessTokenResult> {

	private final Context context;
	private final OAuth20Service linkedinOAuthService;
	private final String authorizationCode;
	private final NetworkingAuthenticationType authenticationType;

	public LinkedinSingupAndLoginTask(Context context, OAuth20Service linkedinOAuthService, String authorizationCode,
			NetworkingAuthenticationType authenticationType) {
		this.context = context;
		this.linkedinOAuthService = linkedinOAuthService;
		this.authorizationCode = authorizationCode;
		this.authenticationType = authenticationType;
	}

	@Override
	protected LinkedinAccessTokenResult doInBackground(Void... params) {
		// Without a service or a code, no exchange is tried.
		if (linkedinOAuthService == null || authorizationCode == null) {
			return LinkedinAccessTokenResult.RequestFailed;
		}
		JSONObject body = new JSONObject();
		try {
			// This is a blocking network call, which is why it runs in the background step.
			OAuth2AccessToken accessToken = linkedinOAuthService.getAccessToken(authorizationCode);
			body.put("access_token", accessToken.getAccessToken());
			body.put("signup", isSignUp());
		} catch (Exception e) {
			LoggingUtils.logMessage("LinkedIn access token failed", e);
			// An I/O failure counts as RequestFailed. Any other failure, such as a null token or a
			// JSON error, counts as Invalid.
			if (e instanceof IOException) {
				return LinkedinAccessTokenResult.RequestFailed;
			}
			return LinkedinAccessTokenResult.Invalid;
		}

		int status = NetworkingHttpClient.signIn(context, "auth/linkedin", body, authenticationType, false);
		// There is no 409 case here, so a conflict ends as RequestFailed.
		if (status == 200 || status == 201) {
			return LinkedinAccessTokenResult.Succeeded;
		} else if (status == 401 || status == 403 || status == 404 || status == 422) {
			return LinkedinAccessTokenResult.Invalid;
		}
		return LinkedinAccessTokenResult.RequestFailed;
	}

	/**
	 * The same test both sets the signup flag and picks the broadcast action, so the two always
	 * agree.
	 */
	private boolean isSignUp() {
		return NetworkingManager.isOpenSignUpAuthenticationType(authenticationType)
				|| NetworkingManager.isClosedSignUpAuthenticationType(authenticationType);
	}

	@Override
	protected void onPostExecute(LinkedinAccessTokenResult result) {
		NetworkingHttpClient.broadcast(context, isSignUp() ? NetworkingConstants.BROADCAST_SIGN_UP_WITH_LINKEDIN_FINISHED
				: NetworkingConstants.BROADCAST_LOGIN_WITH_LINKEDIN_FINISHED, result);
	}
}
