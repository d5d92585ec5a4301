package com.meldavo.nativenetworking.meeting;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NetworkingManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PUT request that changes a meeting's status. The pressed button is stored only on the request,
 * not sent to the server, so the response handler can read it back through getAction().
 */
public class MeetingUpdateRequest extends JsonObjectRequest {

    public final static String KEY_ACTION_ACCEPT = "accept";
    public final static String KEY_ACTION_CANCEL = "cancel";

    private String buttonAction;

    private MeetingUpdateRequest(String url, JSONObject postData, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.PUT, url, postData, listener, errorListener);
        // A status change is never answered from or written to Volley's response cache.
        setShouldCache(false);
    }

    /**
     * Creates a request to update the meeting with the given id. The update action is appended to the meeting url,
     * and the current event's uuid is sent in the request body.
     *
     * @param context Android context
     * @param meetingId Id of the meeting
     * @param updateAction Meeting update action, appended to the request url
     * @param buttonAction What button was pressed to cause status change: accept/cancel
     * @param listener Listener for a successful response
     * @param errorListener Listener for a failed request
     * @return the configured request
     */
    public static MeetingUpdateRequest createRequest(Context context, String meetingId, String updateAction, String buttonAction, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String apiHost = NetworkingManager.getInstance(context).getApiHost();
        String networkToken = NetworkingManager.getInstance(context).getApiKey();
        // Example: network token "abc", meeting "42" and action "accept" give
        // "<host>/v1/networks/abc/meetings/42/accept".
        String urlString = String.format("%s/v1/networks/%s/meetings/%s/%s", apiHost, networkToken, meetingId, updateAction);
        JSONObject postData = new JSONObject();
        try {
            // A current event must be set, because only JSONException is caught here.
            Event currentEvent = EventsManager.getInstance().getCurrentEvent();
            String eventUuid = currentEvent.getUuid();
            postData.put("event_uuid", eventUuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MeetingUpdateRequest request = new MeetingUpdateRequest(urlString, postData, listener, errorListener);
        request.buttonAction = buttonAction;
        Map<String, String> headers = new HashMap<>();
        // The session token goes in a header, while the network token is part of the URL path.
        headers.put("X-Session-Token", NetworkingManager.getInstance(context).getSessionToken());
        request.setHeaders(headers);
        return request;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponseUnpacked(NetworkResponse response) {
        Response<JSONObject> responseObject = super.parseNetworkResponseUnpacked(response);

        return responseObject;
    }

    public String getAction() {
        return buttonAction;
    }


}
