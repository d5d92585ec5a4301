/*
 * Starts the Xing OAuth 1.0a flow in two steps. The background step fetches a request token, saves
 * its token and secret, and builds the authorization URL from that token. The main-thread step
 * then either replaces the sign-in screen with that page or, when the background step returned
 * null, undoes the in-progress state and shows an error.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.github.scribejava.core.model.OAuth1RequestToken;
import com.github.scribejava.core.oauth.OAuth10aService;
import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.utils.FragmentUtils;

/**
 * Gets a Xing request token, keeps it in the preferences for the callback, and opens Xing's
 * authorization page in the app's web view, in the sign-in screen's place. The page returns to
 * the app through the callback URL.
 */
public class OpenXingLoginPageTask extends AsyncTask<Void, Void, String> {

	private final Context context;
	private final OAuth10aService xingOAuthService;

	public OpenXingLoginPageTask(Context context, OAuth10aService xingOAuthService) {
		this.context = context;
		this.xingOAuthService = xingOAuthService;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			OAuth1RequestToken requestToken = xingOAuthService.getRequestToken();
			// commit() writes synchronously, so the token and secret are stored before the page
			// can open and call back.
			ApplicationManager.getAppSharedPreferences(context).edit()
					.putString(NetworkingConstants.SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN, requestToken.getToken())
					.putString(NetworkingConstants.SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN_SECRET, requestToken.getTokenSecret())
					.commit();
			return xingOAuthService.getAuthorizationUrl(requestToken);
		} catch (Exception e) {
			LoggingUtils.logMessage("Xing request token failed", e);
			// Null is the only failure signal that onPostExecute checks.
			return null;
		}
	}

	@Override
	protected void onPostExecute(String authorizationUrl) {
		if (authorizationUrl != null) {
			FragmentUtils.removeLastNetworkingFragmentFromStack((FragmentActivity) context);
			FragmentLauncher.handleMeglink((FragmentActivity) context, "", authorizationUrl, 0, null);
		} else {
			// On failure, the sign-in screen stays on the stack, the Xing in-progress flag is
			// turned off, and a long toast shows the error.
			NetworkingManager.getInstance(context).setXingAuthorizationInProgress(context, false);
			Toast.makeText(context, LocalizationManager.getString("error_message_request_failed"), Toast.LENGTH_LONG).show();
		}
	}
}
