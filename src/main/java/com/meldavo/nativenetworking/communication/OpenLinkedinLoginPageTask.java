package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.github.scribejava.core.oauth.OAuth20Service;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.utils.FragmentUtils;

/**
 * Opens LinkedIn's authorization page in the app's web view, in the sign-in screen's place. The
 * page returns to the app through the callback URL with the authorization code.
 */
public class OpenLinkedinLoginPageTask extends AsyncTask<Void, Void, String> {

	private final Context context;
	private final OAuth20Service linkedinOAuthService;

	public OpenLinkedinLoginPageTask(Context context, OAuth20Service linkedinOAuthService) {
		this.context = context;
		this.linkedinOAuthService = linkedinOAuthService;
	}

	@Override
	protected String doInBackground(Void... params) {
		return linkedinOAuthService.getAuthorizationUrl();
	}

	@Override
	protected void onPostExecute(String authorizationUrl) {
		FragmentUtils.removeLastNetworkingFragmentFromStack((FragmentActivity) context);
		FragmentLauncher.handleMeglink((FragmentActivity) context, "", authorizationUrl, 0, null);
	}
}
