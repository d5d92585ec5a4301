/*
 * Sends a JSON POST or a GET over HttpURLConnection and reduces the outcome to a boolean or the
 * body text, blocking the calling thread. Both methods disconnect in a finally block and turn any
 * IOException into a logged warning and a false or null result, so callers never receive a network
 * exception.
 */
package com.cyrevik.androidsdk.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking JSON requests for the SDK's configuration and capture calls; run them off the main
 * thread.
 */
public class HttpUtils {
    private static final String TAG = "CyreVik";

    /**
     * Returns true when the server answered 2xx.
     */
    public static boolean post(Context context, String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                // The body is encoded as UTF-8 to match the charset declared in the header.
                out.write(body.getBytes("UTF-8"));
                out.close();
                int status = connection.getResponseCode();
                return status >= 200 && status < 300;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.w(TAG, "POST " + url + " failed", e);
            return false;
        }
    }

    /**
     * Returns the body of a 2xx answer, otherwise null.
     */
    public static String get(Context context, String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Integer division maps 200 to 299 to 2. Any other status, such as 404, which
                // gives 4, returns null before the body is read.
                if (connection.getResponseCode() / 100 != 2) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int count; (count = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                }
                in.close();
                // Bytes are decoded only after the whole body has been read, so a multi-byte
                // character split across two 4096-byte reads still decodes correctly.
                return out.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.w(TAG, "GET " + url + " failed", e);
            return null;
        }
    }
}
