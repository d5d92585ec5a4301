/*
 * Completes a Xing sign-in after the authorization page returns a verifier. The background step
 * exchanges the request token and verifier for an access token through the scribejava OAuth 1.0a
 * service, posts the token, its secret and a signup flag through NetworkingHttpClient.signIn, and
 * maps the status to a result. onPostExecute broadcasts that result. With withEmail false, a
 * successful Xing sign-up counts the email as authenticated.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.os.AsyncTask;

import com.github.scribejava.core.model.OAuth1AccessToken;
import com.github.scribejava.core.model.OAuth1RequestToken;
import com.github.scribejava.core.model.Token;
import com.github.scribejava.core.oauth.OAuth10aService;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingConstants.XingAccessTokenResult;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.NetworkingManager.NetworkingAuthenticationType;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Trades the Xing request token and verifier for an access token, then signs up or logs in with
 * it: POST auth/xing. Broadcasts the sign-up or the login action by the authentication type.
 */
public class XingSignUpOrLoginTask extends AsyncTask<Void, Void, XingAccessTokenResult> {

	private final Context context;
	private final OAuth10aService xingOAuthService;
	private final Token requestToken;
	private final String verifier;
	private final NetworkingAuthenticationType authenticationType;

	public XingSignUpOrLoginTask(Context context, OAuth10aService xingOAuthService, Token requestToken, String verifier,
			NetworkingAuthenticationType authenticationType) {
		this.context = context;
		this.xingOAuthService = xingOAuthService;
		this.requestToken = requestToken;
		this.verifier = verifier;
		this.authenticationType = authenticationType;
	}

	@Override
	protected XingAccessTokenResult doInBackground(Void... params) {
		// Without a service or a verifier, the exchange is skipped and RequestFailed is returned.
		if (xingOAuthService == null || verifier == null) {
			return XingAccessTokenResult.RequestFailed;
		}
		JSONObject body = new JSONObject();
		try {
			// This call blocks on the network. The token must be an OAuth1RequestToken; if it
			// isn't, the cast fails inside the try block and the result is Invalid.
			OAuth1AccessToken accessToken = xingOAuthService.getAccessToken((OAuth1RequestToken) requestToken, verifier);
			// Both the token and its secret go to the server.
			body.put("access_token", accessToken.getToken());
			body.put("access_token_secret", accessToken.getTokenSecret());
			body.put("signup", isSignUp());
		} catch (Exception e) {
			LoggingUtils.logMessage("Xing access token failed", e);
			// Only I/O errors count as RequestFailed; every other exception during the exchange or
			// while building the body means Invalid.
			if (e instanceof IOException) {
				return XingAccessTokenResult.RequestFailed;
			}
			return XingAccessTokenResult.Invalid;
		}

		int status = NetworkingHttpClient.signIn(context, "auth/xing", body, authenticationType, false);
		// signIn gives 0 when a success lacked a session token, which falls through to
		// RequestFailed.
		if (status == 200 || status == 201) {
			return XingAccessTokenResult.Succeeded;
		} else if (status == 401 || status == 403 || status == 404 || status == 422) {
			// A 409 is not listed here, so it also ends as RequestFailed.
			return XingAccessTokenResult.Invalid;
		}
		return XingAccessTokenResult.RequestFailed;
	}

	/**
	 * This test sets both the signup flag and the broadcast action, keeping them consistent.
	 */
	private boolean isSignUp() {
		return NetworkingManager.isOpenSignUpAuthenticationType(authenticationType)
				|| NetworkingManager.isClosedSignUpAuthenticationType(authenticationType);
	}

	@Override
	protected void onPostExecute(XingAccessTokenResult result) {
		NetworkingHttpClient.broadcast(context, isSignUp() ? NetworkingConstants.BROADCAST_SIGN_UP_WITH_XING_FINISHED
				: NetworkingConstants.BROADCAST_LOGIN_WITH_XING_FINISHED, result);
	}
}
