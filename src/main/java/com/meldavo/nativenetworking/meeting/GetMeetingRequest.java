/*
 * Fetches one meeting by uuid within the current event and stores it locally. The factory builds a
 * GET URL that carries both the meeting uuid and the event uuid, and adds the session header. The
 * parse override unwraps the "meeting" object and notifies observers. It saves the meeting and its
 * remote attendee only when a logged attendee exists.
 */
package com.meldavo.nativenetworking.meeting;

import android.content.ContentValues;
import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.database.MeetingQueries;
import com.meldavo.user_database.UserDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMeetingRequest extends JsonObjectRequest {
    private Context context;

    private GetMeetingRequest(Context context, String url, Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener) {
        // A null body makes Volley send a GET. Unlike the other meeting requests, caching is left
        // at its default here.
        super(url, null, listener, errorListener);
        this.context = context;
    }

    /**
     * Returns null when no current event is set. The meetingUuid is placed in the path as given,
     * e.g. .../meetings/M?event_uuid=E.
     */
    public static GetMeetingRequest createRequest(Context context, String meetingUuid, Response.Listener<JSONObject> listener,
                                                  Response.ErrorListener errorListener) {

        String urlString;
        String apiBase = NetworkingManager.getInstance(context).getApiHost();
        String networkID = NetworkingManager.getInstance(context).getApiKey();
        GetMeetingRequest request = null;
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null){
            String eventUuid = currentEvent.getUuid();
            urlString = String.format("%s/v1/networks/%s/meetings/%s?event_uuid=%s", apiBase, networkID, meetingUuid, eventUuid);
            request = new GetMeetingRequest(context, urlString, listener, errorListener);
            Map<String, String> params = new HashMap<>();
            params.put("X-Session-Token", NetworkingManager.getInstance(context).getSessionToken());
            request.setHeaders(params);
        }
        return request;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponseUnpacked(NetworkResponse response) {
        Response<JSONObject> responseObj = super.parseNetworkResponseUnpacked(response);
        JSONObject jsonResponse = responseObj.result;

        if (jsonResponse != null){
            JSONObject jsonMeeting = jsonResponse.optJSONObject("meeting");
            Attendee attendee = EventsManager.getInstance().getLoggedAttendee();

            // Storing depends on the logged attendee, because Meeting.initFromJSON uses it to work
            // out which side is remote.
            if (attendee != null){
                Meeting meeting = Meeting.fromJsonObject(jsonMeeting);
                ContentValues cvMeeting = meeting.toContentValues();
                MeetingQueries.getInstance(context).insertMeetingRequest(cvMeeting);
                insertRemoteAttendeeFromMeeting(meeting, jsonMeeting);
                UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread(meeting.getUuid());
            }
            // Unlike the per-meeting notification above, this list notification fires for any
            // non-null response, even when nothing was stored.
            UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread("allMeetings");
        }
        return responseObj;
    }

    /**
     * Chooses the initiator when the meeting was started remotely and the invitee otherwise, then
     * inserts or updates that attendee. Parse errors are only logged.
     */
    private void insertRemoteAttendeeFromMeeting(Meeting meeting, JSONObject jsonMeeting){
        JSONObject jsonAttendee;
        if (meeting.isInitiatedByRemoteAttendee()){
            jsonAttendee = jsonMeeting.optJSONObject("initiator");
        } else {
            jsonAttendee = jsonMeeting.optJSONObject("invitee");
        }
        try {
            Attendee attendee = Attendee.attendeeFromJSON(jsonAttendee, null);
            AttendeeQueries.getInstance(context).insertOrUpdateAttendee(attendee);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
