package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.github.scribejava.core.oauth.OAuth20Service;

/**
 * Opens LinkedIn's authorization page in the browser. The page returns to the app through the
 * callback URL with the authorization code.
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
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(authorizationUrl));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
