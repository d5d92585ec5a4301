/*
 * Builds and handles a POST that asks the server to create a speed meeting with one invitee in the
 * current event. The static factory assembles the URL, JSON body and session-token header. When
 * the response arrives, the overridden parse step unwraps the "meeting" object, writes it and its
 * remote attendee to the local database, and notifies observers. The parsed meeting and attendee
 * stay in fields, so callers can read them after the request completes.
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

public class CreateMeetingRequest extends JsonObjectRequest {
    /**
     * Set only while parsing a response for which a logged attendee exists; null before that.
     */
    private Meeting meeting;
    /**
     * The other party of the meeting, assigned in insertRemoteAttendeeFromMeeting; null until a
     * response has been parsed.
     */
    private Attendee attendee;
    private Context context;

    private CreateMeetingRequest(Context context, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
        this.context = context;
        setShouldCache(false);

    }

    /**
     * Returns null when no current event is set, so callers must check before queueing. The body
     * carries the event uuid and the invitee uuid; because the body is non-null, Volley sends the
     * request as a POST.
     */
    public static CreateMeetingRequest createRequest(Context context, String inviteeUuid, Response.Listener listener,
                                                    Response.ErrorListener errorListener) {

        String urlString;
        String apiBase = NetworkingManager.getInstance(context).getApiHost();
        String networkID = NetworkingManager.getInstance(context).getApiKey();
        CreateMeetingRequest request = null;
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null){
            urlString = String.format("%s/v1/networks/%s/meetings/speed", apiBase, networkID);
            JSONObject postData = new JSONObject();
            try {
                postData.put("event_uuid", currentEvent.getUuid());
                postData.put("invitee_uuid", inviteeUuid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            request = new CreateMeetingRequest(context, urlString, postData, listener, errorListener);
            Map<String, String> params = new HashMap<>();
            // The session token travels as a header rather than in the body, as in the other
            // meeting requests of this package.
            params.put("X-Session-Token", NetworkingManager.getInstance(context).getSessionToken());
            request.setHeaders(params);
        }
        return request;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponseUnpacked(NetworkResponse response) {
        // The base class parses the body; this override only adds storage and notification side
        // effects and returns the same response object.
        Response<JSONObject> responseObj = super.parseNetworkResponseUnpacked(response);
        JSONObject jsonResponse = responseObj.result;

        if (jsonResponse != null){
            JSONObject jsonMeeting = jsonResponse.optJSONObject("meeting");
            Attendee attendee = EventsManager.getInstance().getLoggedAttendee();

            // Without a logged attendee nothing is stored, because Meeting.initFromJSON compares
            // the invitee against that attendee to decide which side is remote.
            if (attendee != null){
                meeting = Meeting.fromJsonObject(jsonMeeting);
                ContentValues cvMeeting = meeting.toContentValues();
                MeetingQueries.getInstance(context).insertMeetingRequest(cvMeeting);
                insertRemoteAttendeeFromMeeting(meeting, jsonMeeting);
                // Observers are notified twice: once keyed by this meeting's uuid and once under
                // the shared "allMeetings" key that the list request also uses.
                UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread(meeting.getUuid());
                UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread("allMeetings");
            }
        }
        return responseObj;
    }

    /**
     * Picks the JSON of the party that is not the logged attendee: the initiator when the meeting
     * was initiated remotely, otherwise the invitee. It then inserts or updates that attendee and
     * keeps it in the attendee field. A JSON parse failure is logged and leaves the field
     * unchanged.
     */
    private void insertRemoteAttendeeFromMeeting(Meeting meeting, JSONObject jsonMeeting){
        JSONObject jsonAttendee;
        if (meeting.isInitiatedByRemoteAttendee()){
            jsonAttendee = jsonMeeting.optJSONObject("initiator");
        } else {
            jsonAttendee = jsonMeeting.optJSONObject("invitee");
        }
        try {
            attendee = Attendee.attendeeFromJSON(jsonAttendee, null);
            AttendeeQueries.getInstance(context).insertOrUpdateAttendee(attendee);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Attendee getAttendee() {
        return attendee;
    }

    public Meeting getMeeting() {
        return meeting;
    }
}
