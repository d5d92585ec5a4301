/*
 * Stands in for Volley's Response (a small replacement written from its callers): the parsed
 * result of a request, and the listeners that receive it on the main thread together with the
 * request they belong to.
 */
package com.android.volley;

public class Response<T> {

    public interface Listener<T> {
        void onResponse(Request<T> request, T response, Response<T> networkResponse);
    }

    public interface ErrorListener {
        @SuppressWarnings("rawtypes")
        void onErrorResponse(Request request, VolleyError error);
    }

    public final T result;
    /** Set instead of result when parsing failed. */
    public final VolleyError error;

    private Response(T result, VolleyError error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Response<T> success(T result) {
        return new Response<T>(result, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(null, error);
    }
}
