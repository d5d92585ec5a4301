/*
 * Stands in for the modified Volley Request that the app calls (a small replacement written from
 * its callers): method, URL, JSON body and headers of one HTTP request, whether its answer goes to
 * the queue's disk cache, and the parsing step that subclasses override.
 */
package com.android.volley;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    private final int method;
    private final String url;
    private final byte[] body;
    private final Response.Listener<T> listener;
    private final Response.ErrorListener errorListener;
    private Map<String, String> headers = Collections.emptyMap();
    private boolean shouldCache = true;
    protected int connectTimeoutMs = 10000;
    protected int readTimeoutMs = 10000;

    /** body is sent as application/json; null sends none. */
    protected Request(int method, String url, byte[] body, Response.Listener<T> listener,
                      Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /** Called on a worker thread with the answer whose body unpackData has put in processedData. */
    protected abstract Response<T> parseNetworkResponseUnpacked(NetworkResponse response);

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    /** Sent with the request; entries with a null value are left out. */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * Puts the body of the response into its processedData, gunzipped when the response is
     * gzip-encoded, otherwise copied, and returns the response.
     */
    public static NetworkResponse unpackData(NetworkResponse response) {
        try {
            boolean gzip = "gzip".equalsIgnoreCase(response.headers.get("Content-Encoding"));
            response.processedData = gzip && response.data.length > 0
                    ? readAll(new GZIPInputStream(new ByteArrayInputStream(response.data)))
                    : response.data.clone();
        } catch (IOException e) {
            throw new RuntimeException("Cannot unpack the body of " + response.statusCode, e);
        }
        return response;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }

    int getMethod() {
        return method;
    }

    String getUrl() {
        return url;
    }

    byte[] getBody() {
        return body;
    }

    Map<String, String> getHeaders() {
        return headers;
    }

    boolean shouldCache() {
        return shouldCache;
    }

    /** Runs on the main thread. */
    void deliver(Response<T> response) {
        if (response != null && response.error != null) {
            if (errorListener != null) {
                errorListener.onErrorResponse(this, response.error);
            }
        } else if (listener != null) {
            listener.onResponse(this, response == null ? null : response.result, response);
        }
    }
}
