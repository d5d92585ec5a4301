/*
 * Updates the profile in up to two requests and reports the outcome by broadcast. It first sends
 * the attendee JSON. If that is accepted, and this is a full update with a changed photo, it then
 * uploads or deletes the photo. The status of the last request sent decides the result, which
 * onPostExecute broadcasts on BROADCAST_ATTENDEE_DETAILS_UPDATE_FINISHED.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.os.AsyncTask;

import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingConstants.AttendeeDetailsUpdateResult;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.database.Attendee;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.FileEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the logged attendee's profile (PUT me), or only the opt-out state when updateOptOut is
 * set. A changed photo is uploaded (PUT me/image, JPEG) or, when removed, deleted
 * (DELETE me/image). 401 and 422 count as not accepted.
 */
public class AttendeeDetailsUpdateTask extends AsyncTask<Void, Void, AttendeeDetailsUpdateResult> {

	private final Context context;
	private final Attendee attendee;
	private final File image;
	/**
	 * This separates an unchanged photo from a removed one, because a null image alone would mean
	 * the same thing in both cases.
	 */
	private final boolean imageModified;
	private final boolean updateOptOut;

	public AttendeeDetailsUpdateTask(Context context, Attendee attendee, File image, boolean imageModified, boolean updateOptOut) {
		this.context = context;
		this.attendee = attendee;
		this.image = image;
		this.imageModified = imageModified;
		this.updateOptOut = updateOptOut;
	}

	@Override
	protected AttendeeDetailsUpdateResult doInBackground(Void... params) {
		String sessionToken = NetworkingManager.getInstance(context).getSessionToken();
		JSONObject body = new JSONObject();
		JSONObject attendeeJson = new JSONObject();
		try {
			body.put("attendee", attendeeJson);
			// opted_out is always sent, so an opt-out update sends only {"attendee": {"opted_out":
			// …}}. The org.json library drops a key put with a null value, so null profile fields
			// are left out rather than sent as null.
			attendeeJson.put("opted_out", attendee.isOptedOut());
			if (!updateOptOut) {
				attendeeJson.put("title", attendee.getTitle());
				attendeeJson.put("first_name", attendee.getFirstName());
				attendeeJson.put("last_name", attendee.getLastName());
				attendeeJson.put("company", attendee.getCompany());
				attendeeJson.put("position", attendee.getPosition());
				attendeeJson.put("about_me", attendee.getAboutMe());
				attendeeJson.put("about_my_company", attendee.getAboutMyCompany());
				attendeeJson.put("phone", attendee.getPhone());
				attendeeJson.put("email", attendee.getEmail());
				// A null website list is sent as an empty array rather than being left out.
				attendeeJson.put("websites", attendee.getWebSites() == null ? new JSONArray() : new JSONArray(attendee.getWebSites()));
				attendeeJson.put("twitter", attendee.getTwitter());
				attendeeJson.put("xing", attendee.getXing());
				attendeeJson.put("linkedin", attendee.getLinkedIn());
			}
		} catch (Exception e) {
			return AttendeeDetailsUpdateResult.RequestFailed;
		}

		HttpResponse response = NetworkingHttpClient.execute(context, new HttpPut(NetworkingHttpClient.url(context, "me")),
				sessionToken, body);
		int status = NetworkingHttpClient.status(response);

		// The photo is touched only after the profile was accepted. When the profile is refused,
		// its own status decides the result and the photo stays as it is.
		if ((status == 200 || status == 204) && !updateOptOut && imageModified) {
			// A null or missing file means the photo was removed, so the server copy is deleted.
			if (image != null && image.exists()) {
				HttpPut imagePut = new HttpPut(NetworkingHttpClient.url(context, "me/image"));
				imagePut.setEntity(new FileEntity(image, "image/jpeg"));
				// This overwrites the profile's status. A saved profile whose photo upload fails
				// is therefore reported by the photo's status.
				status = NetworkingHttpClient.status(NetworkingHttpClient.execute(context, imagePut, sessionToken, null));
			} else {
				status = NetworkingHttpClient.status(NetworkingHttpClient.execute(context,
						new HttpDelete(NetworkingHttpClient.url(context, "me/image")), sessionToken, null));
			}
		}

		// 200 and 204 succeed, and 401 and 422 are Invalid. Any other status, from either request,
		// is RequestFailed.
		if (status == 200 || status == 204) {
			return AttendeeDetailsUpdateResult.Succeeded;
		} else if (status == 401 || status == 422) {
			return AttendeeDetailsUpdateResult.Invalid;
		}
		return AttendeeDetailsUpdateResult.RequestFailed;
	}

	@Override
	protected void onPostExecute(AttendeeDetailsUpdateResult result) {
		NetworkingHttpClient.broadcast(context, NetworkingConstants.BROADCAST_ATTENDEE_DETAILS_UPDATE_FINISHED, result);
	}
}
