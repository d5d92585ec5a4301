/*
 * Stands in for the modified Volley's JsonArrayRequest (a small replacement written from its
 * callers): a GET whose answer is parsed into a JSONArray; an empty answer (such as 304 Not
 * Modified) gives a null result.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayRequest extends Request<JSONArray> {

    public JsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, null, listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponseUnpacked(NetworkResponse response) {
        String json = new String(response.processedData, StandardCharsets.UTF_8).trim();
        try {
            return Response.success(json.isEmpty() ? null : new JSONArray(json));
        } catch (JSONException e) {
            return Response.error(new VolleyError(e));
        }
    }
}
