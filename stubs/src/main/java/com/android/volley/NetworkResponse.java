/*
 * Stands in for Volley's NetworkResponse (a small replacement written from its callers): the
 * status, raw body and headers of one HTTP answer, and the body that Request.unpackData unpacked.
 */
package com.android.volley;

import java.util.Map;

public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    /** Header names are looked up without regard to case ("ETag" finds "Etag"). */
    public final Map<String, String> headers;
    /** Filled by Request.unpackData: the body, gunzipped when it came gzip-encoded. */
    public byte[] processedData;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
