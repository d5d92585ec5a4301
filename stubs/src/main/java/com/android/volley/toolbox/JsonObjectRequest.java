/*
 * Stands in for the modified Volley's JsonObjectRequest (a small replacement written from its
 * callers): sends an optional JSON object and parses the answer into a JSONObject; an empty
 * answer (such as 304 Not Modified) gives a null result.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends Request<JSONObject> {

    /** GET without a body, POST with one. */
    public JsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest, listener, errorListener);
    }

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        super(method, url, jsonRequest == null ? null : jsonRequest.toString().getBytes(StandardCharsets.UTF_8),
                listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponseUnpacked(NetworkResponse response) {
        String json = new String(response.processedData, StandardCharsets.UTF_8).trim();
        try {
            return Response.success(json.isEmpty() ? null : new JSONObject(json));
        } catch (JSONException e) {
            return Response.error(new VolleyError(e));
        }
    }
}
