/*
 * Fetches the meetings of the current event, optionally filtered by state, and mirrors the
 * returned array into the local database. The factory builds a GET URL and the session header. The
 * parse override walks the array and stores each meeting and its remote attendee. It notifies
 * observers for each stored meeting, then once for the whole list.
 */
package com.meldavo.nativenetworking.meeting;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.database.MeetingQueries;
import com.meldavo.user_database.UserDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllMeetingRequest extends JsonArrayRequest {
    private Context context;

    private GetAllMeetingRequest(Context context, String url, Response.Listener<JSONArray> listener,
                                 Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        this.context = context;
        setShouldCache(false);
    }

    /**
     * Returns null when there is no current event. An empty or null state leaves the filter off;
     * any other state is appended as given, so "pending" yields
     * ...meetings?event_uuid=E&state=pending.
     */
    public static GetAllMeetingRequest createRequest(Context context, String state, Response.Listener<JSONArray> listener,
                                                     Response.ErrorListener errorListener) {

        String urlString;
        String apiBase = NetworkingManager.getInstance(context).getApiHost();
        String networkID = NetworkingManager.getInstance(context).getApiKey();
        GetAllMeetingRequest request = null;
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null){
            String eventUuid = currentEvent.getUuid();
            urlString = String.format("%s/v1/networks/%s/meetings?event_uuid=%s", apiBase, networkID, eventUuid);
            if (!TextUtils.isEmpty(state)) {
                urlString += "&state=" + state;
            }
            request = new GetAllMeetingRequest(context, urlString, listener, errorListener);
            Map<String, String> params = new HashMap<>();
            params.put("X-Session-Token", NetworkingManager.getInstance(context).getSessionToken());
            request.setHeaders(params);
        }
        return request;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponseUnpacked(NetworkResponse response) {
        Response<JSONArray> responseObj = super.parseNetworkResponseUnpacked(response);
        JSONArray jsonResponse = responseObj.result;

        if (jsonResponse != null){
            // Elements are processed in array order. An empty array stores nothing but still
            // triggers the list notification below.
            for (int i = 0; i < jsonResponse.length(); i++) {
                JSONObject jsonMeeting = jsonResponse.optJSONObject(i);
                // The logged attendee is read again for each element, so a meeting is stored only
                // if an attendee is logged at that point.
                Attendee attendee = EventsManager.getInstance().getLoggedAttendee();

                if (attendee != null){
                    Meeting meeting = Meeting.fromJsonObject(jsonMeeting);
                    ContentValues cvMeeting = meeting.toContentValues();
                    MeetingQueries.getInstance(context).insertMeetingRequest(cvMeeting);
                    insertRemoteAttendeeFromMeeting(meeting, jsonMeeting);
                    UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread(meeting.getUuid());
                }
            }
            // Sent once after the loop rather than per meeting, so list observers are notified a
            // single time per non-null response.
            UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread("allMeetings");
        }
        return responseObj;
    }

    /**
     * Selects the remote party as the other meeting requests do. A meeting JSON lacking that
     * object is skipped, and the attendee table is left untouched.
     */
    private void insertRemoteAttendeeFromMeeting(Meeting meeting, JSONObject jsonMeeting){
        JSONObject jsonAttendee;
        if (meeting.isInitiatedByRemoteAttendee()){
            jsonAttendee = jsonMeeting.optJSONObject("initiator");
        } else {
            jsonAttendee = jsonMeeting.optJSONObject("invitee");
        }
        if (jsonAttendee != null) {
            try {
                Attendee attendee = Attendee.attendeeFromJSON(jsonAttendee, null);
                AttendeeQueries.getInstance(context).insertOrUpdateAttendee(attendee);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
