/*
 * Stands in for Volley's VolleyError (a small replacement written from its callers): a failed
 * request, with the server's answer in networkResponse when there was one.
 */
package com.android.volley;

public class VolleyError extends Exception {
    /** Null when no answer arrived (no connection, timeout). */
    public final NetworkResponse networkResponse;

    public VolleyError(NetworkResponse networkResponse) {
        super("HTTP " + networkResponse.statusCode);
        this.networkResponse = networkResponse;
    }

    public VolleyError(String message) {
        super(message);
        this.networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        this.networkResponse = null;
    }
}
