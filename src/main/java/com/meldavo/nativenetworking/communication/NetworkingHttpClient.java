package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.content.Intent;

import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.NetworkingUtils;

import java.io.Serializable;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Shared plumbing of the networking tasks: builds URLs under {api_host}/v1/networks/{api key}/,
 * sends JSON with the session token, and broadcasts results. A 401 on a request that carried a
 * session token broadcasts BROADCAST_SESSION_TOKEN_INVALID.
 */
public class NetworkingHttpClient {

	public static String url(Context context, String path) {
		NetworkingManager networkingManager = NetworkingManager.getInstance(context);
		return String.format("%s/v1/networks/%s/%s", networkingManager.getApiHost(), networkingManager.getApiKey(), path);
	}

	/**
	 * Returns null when the request could not be sent or answered.
	 */
	public static HttpResponse execute(Context context, HttpRequestBase request, String sessionToken, JSONObject body) {
		try {
			request.setHeader("Accept", "application/json");
			if (sessionToken != null) {
				request.setHeader(NetworkingConstants.HTTP_REQUEST_HEADER_SESSION_TOKEN, sessionToken);
			}
			if (body != null) {
				StringEntity entity = new StringEntity(body.toString(), "UTF-8");
				entity.setContentType("application/json");
				((HttpEntityEnclosingRequestBase) request).setEntity(entity);
			}
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(request);
				if (response.getEntity() != null) {
					response.setEntity(new BufferedHttpEntity(response.getEntity()));
				}
				if (sessionToken != null && response.getStatusLine().getStatusCode() == 401) {
					context.sendBroadcast(new Intent(NetworkingConstants.BROADCAST_SESSION_TOKEN_INVALID));
				}
				return response;
			} finally {
				client.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			LoggingUtils.logMessage("Networking request failed: " + request.getURI(), e);
			return null;
		}
	}

	/**
	 * Signs up or logs in at path and returns the HTTP status (0 when unanswered). A closed sign-up
	 * is sent under the session token that the access code gave. On success the new session token
	 * is stored and the steps before it are marked done; an email sign-up still waits for the
	 * email to be verified.
	 */
	public static int signIn(Context context, String path, JSONObject body, NetworkingManager.NetworkingAuthenticationType type, boolean withEmail) {
		NetworkingManager networkingManager = NetworkingManager.getInstance(context);
		boolean signUp = NetworkingManager.isOpenSignUpAuthenticationType(type) || NetworkingManager.isClosedSignUpAuthenticationType(type);
		String sessionToken = NetworkingManager.isClosedSignUpAuthenticationType(type) ? networkingManager.getSessionToken() : null;
		HttpResponse response = execute(context, new HttpPost(url(context, path)), sessionToken, body);
		int status = status(response);
		if (status == 200 || status == 201) {
			String newSessionToken = NetworkingUtils.getSessionTokenFromJSONObject(NetworkingUtils.getJSONObjectFromResponseBody(response));
			if (newSessionToken == null) {
				return 0;
			}
			networkingManager.setSessionToken(newSessionToken);
			networkingManager.setAccessCodeAuthenticationSuccessful(true);
			networkingManager.setAttendeeSignedUpSuccessfully(true);
			networkingManager.setAttendeeEmailAuthenticatedSuccessfully(!(signUp && withEmail));
			networkingManager.setAttendeeLoggedInSuccessfully(true);
		}
		return status;
	}

	public static int status(HttpResponse response) {
		return response == null ? 0 : response.getStatusLine().getStatusCode();
	}

	public static String bodyString(HttpResponse response) {
		try {
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			LoggingUtils.logMessage("Networking response unreadable", e);
			return null;
		}
	}

	public static void broadcast(Context context, String action, Serializable result) {
		Intent intent = new Intent(action);
		intent.putExtra(NetworkingConstants.BROADCAST_PARAM_RESULT, result);
		context.sendBroadcast(intent);
	}
}
