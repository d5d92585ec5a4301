/*
 * Fetches one attendee section of the current event from the networking API and stores it in the
 * local database while parsing the response. newRequest builds the URL and headers and keeps the
 * ETag it sends. Parsing compares the server's ETag with the one stored on the section row. If
 * they differ, or none was sent, it replaces the section's attendees and row and then notifies
 * observers. A section whose item list is empty has its attendees deleted and its count set to
 * zero.
 */
package com.meldavo.nativenetworking.list;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.database.AttendeeSectionQueries;
import com.meldavo.user_database.UserDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeSectionContentRequest extends JsonObjectRequest {

    private Context context;
    private final String sectionLabel;
    private String etag;

    public AttendeeSectionContentRequest(Context context, String requestURL, String sectionLabel, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(requestURL, null, listener, errorListener);
        this.context = context;
        this.sectionLabel = sectionLabel;

        // Volley's cache is off for this request, so freshness depends only on the If-None-Match
        // and ETag headers.
        setShouldCache(false);
    }

    public static AttendeeSectionContentRequest newRequest(Context context, String sectionLabel, String eTag,
                                                           Response.Listener<JSONObject> listener,
                                                           Response.ErrorListener errorListener) {
        String apiHost = NetworkingManager.getInstance(context).getApiHost();
        String networkId = NetworkingManager.getInstance(context).getApiKey();
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();

        // Stays null when there is no current event; VolleyNetworkQueue.sendJSONRequest ignores a
        // null request.
        AttendeeSectionContentRequest request = null;

        if (currentEvent != null) {
            String eventUuid = currentEvent.getUuid();
            // Uri.encode keeps the label as one query value, so a label "A & B" is sent as
            // "A%20%26%20B" and can't split the query at the ampersand.
            String requestURL = String.format("%s/v1/networks/%s/attendees?event_uuid=%s&section=%s",
                    apiHost, networkId, eventUuid, Uri.encode(sectionLabel));
            request = new AttendeeSectionContentRequest(context, requestURL, sectionLabel, listener, errorListener);

            Map<String, String> headers = new HashMap<>();
            String sessionToken = NetworkingManager.getInstance(context).getSessionToken();
            headers.put("X-Session-Token", sessionToken);
            headers.put("If-None-Match", eTag);
            // The sent ETag is stored on the request so parsing can tell whether this was a
            // conditional request.
            request.etag = eTag;
            request.setHeaders(headers);
        }

        return request;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponseUnpacked(NetworkResponse response) {
        Response<JSONObject> responseObj = super.parseNetworkResponseUnpacked(response);
        String eTag = response.headers.get("ETag");

        ContentValues section = AttendeeSectionQueries.getInstance(context).getSection(sectionLabel);
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();

        if (currentEvent == null) {
            responseObj = null;
        } else {
            String eventUuid = currentEvent.getUuid();
            // The section row key combines event and label: event "e1" with label "Speakers" gives
            // "e1_Speakers".
            String sectionUuid = eventUuid + "_" + sectionLabel;

            JSONObject json = responseObj.result;
            boolean refresh;
            // The etag field is the ETag that was sent, while eTag is the one in the response.
            // With nothing sent, a refresh is forced. Otherwise a refresh happens only when the
            // response ETag differs, ignoring case, from the one stored on the row.
            if (TextUtils.isEmpty(etag)) {
                refresh = true;
            } else {
                refresh = !eTag.equalsIgnoreCase(section.getAsString("ETAG"));
            }

            if (refresh) {
                if (!json.isNull("items") && json.optJSONArray("items").length() > 0) {
                    section.put("UUID", sectionUuid);
                    section.put("URL", json.optString("URL"));
                    section.put("ITEMS_COUNT", json.optString("count"));
                    // The row is saved without an ETag before the attendees are replaced. The ETag
                    // is written back only after the inserts have run.
                    section.putNull("ETAG");

                    AttendeeSectionQueries.getInstance(context).updateSection(section, false);

                    JSONArray attendeesArray = json.optJSONArray("items");
                    try {
                        AttendeeQueries.getInstance(null)
                                .insertAttendees(sectionUuid, sectionLabel, attendeesArray, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    section.put("ETAG", eTag);

                    AttendeeSectionQueries.getInstance(context).updateSection(section, true);

                    UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread(sectionLabel);
                    return responseObj;
                } else if (!json.isNull("items")) {
                    section.put("UUID", sectionUuid);
                    section.put("EVENT_UUID", eventUuid);
                    section.put("URL", json.optString("URL"));
                    section.put("ITEMS_COUNT", 0);
                    section.put("ETAG", eTag);

                    AttendeeQueries.getInstance(context).deleteAttendeesByLabel(sectionLabel, null);
                    AttendeeSectionQueries.getInstance(context).updateSection(section, true);

                    UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread(sectionLabel);
                    UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread("sectionInfo");
                    return responseObj;
                }
            }

            // A refresh that isn't needed, or a response without "items", returns the parsed
            // result and leaves the database unchanged.
            return responseObj;
        }

        return responseObj;
    }

    public String getSectionLabel() {
        return sectionLabel;
    }

    public String getEtag() {
        return etag;
    }

    /**
     * Lets the owner replace the context used for the database calls made during parsing.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
