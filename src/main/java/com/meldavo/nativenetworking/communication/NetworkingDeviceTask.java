package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.NetworkingManager;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * Registers this device with the logged attendee after sign-in (POST devices) or removes it at
 * logout (DELETE devices/{device id}). The session token is read when the task is made, because
 * logout clears it right after starting the task.
 */
public class NetworkingDeviceTask extends AsyncTask<Void, Void, Integer> {

	public enum ACTION {
		REGISTER,
		UNREGISTER
	}

	private final Context context;
	private final ACTION action;
	private final String sessionToken;

	public NetworkingDeviceTask(Context context, ACTION action) {
		this.context = context;
		this.action = action;
		this.sessionToken = NetworkingManager.getInstance(context).getSessionToken();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (sessionToken == null || deviceId == null) {
			return 0;
		}
		if (action == ACTION.REGISTER) {
			JSONObject body = new JSONObject();
			try {
				body.put("device_id", deviceId);
				body.put("platform", "android");
			} catch (Exception e) {
				return 0;
			}
			return NetworkingHttpClient.status(NetworkingHttpClient.execute(context,
					new HttpPost(NetworkingHttpClient.url(context, "devices")), sessionToken, body));
		}
		return NetworkingHttpClient.status(NetworkingHttpClient.execute(context,
				new HttpDelete(NetworkingHttpClient.url(context, "devices/" + deviceId)), sessionToken, null));
	}

	@Override
	protected void onPostExecute(Integer status) {
		LoggingUtils.logMessage("Networking device " + action + " answered " + status, null);
	}
}
