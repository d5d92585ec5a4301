/*
 * Stands in for Volley's RequestQueue (a small replacement written from its callers): worker
 * threads send the queued requests with HttpURLConnection and hand the parsed results to the
 * main looper. Answers of requests that ask for caching are kept in the queue's cache directory,
 * used while fresh (Cache-Control max-age), revalidated with ETag / Last-Modified, and served when
 * the network fails.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Worker threads take requests from one shared queue, send each one, and post its parsed result to
 * the main looper. Cached requests go through files in cacheDir named by the URL's hash. Unlike
 * Volley, whose start() first stops any running dispatchers, calling start() twice here leaves the
 * first workers running beside the new ones.
 */
public class RequestQueue {
    private static final String[] METHOD_NAMES = {"GET", "POST", "PUT", "DELETE"};
    private static final Pattern MAX_AGE = Pattern.compile("max-age=(\\d+)");

    private final BlockingQueue<Request<?>> queue = new LinkedBlockingQueue<Request<?>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final File cacheDir;
    private final int threadCount;
    private final List<Thread> workers = new ArrayList<Thread>();

    public RequestQueue(File cacheDir, int threadCount) {
        this.cacheDir = cacheDir;
        this.threadCount = threadCount;
    }

    public void start() {
        cacheDir.mkdirs();
        for (int i = 0; i < threadCount; i++) {
            Thread worker = new Thread("Volley-" + cacheDir.getName() + "-" + i) {
                @Override
                public void run() {
                    while (true) {
                        try {
                            process(queue.take());
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            };
            worker.setDaemon(true);
            worker.start();
            workers.add(worker);
        }
    }

    public void stop() {
        for (Thread worker : workers) {
            worker.interrupt();
        }
        workers.clear();
    }

    /**
     * Unlike Volley's add, which also tags the request with its queue and a sequence number, this
     * one only enqueues it.
     */
    public <T> Request<T> add(Request<T> request) {
        queue.add(request);
        return request;
    }

    private <T> void process(final Request<T> request) {
        Response<T> parsed;
        try {
            // Each request is sent once with no retry, unlike Volley's default retry policy, which
            // tries a timed-out request again.
            NetworkResponse response = request.shouldCache() ? performCached(request) : perform(request, null);
            if (response.statusCode >= 400) {
                parsed = Response.error(new VolleyError(response));
            } else {
                parsed = request.parseNetworkResponseUnpacked(Request.unpackData(response));
            }
        } catch (Exception e) {
            parsed = Response.error(new VolleyError(e));
        }
        final Response<T> result = parsed;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.deliver(result);
            }
        });
    }

    private NetworkResponse performCached(Request<?> request) throws IOException {
        File file = new File(cacheDir, Integer.toHexString(request.getUrl().hashCode()));
        NetworkResponse cached = readCache(file, request.getUrl());
        if (cached != null && System.currentTimeMillis() < file.lastModified() + maxAgeMillis(cached)) {
            return cached;
        }
        Map<String, String> conditions = new HashMap<String, String>();
        if (cached != null) {
            conditions.put("If-None-Match", cached.headers.get("ETag"));
            conditions.put("If-Modified-Since", cached.headers.get("Last-Modified"));
        }
        NetworkResponse response;
        try {
            response = perform(request, conditions);
        } catch (IOException e) {
            if (cached != null) {
                return cached;
            }
            throw e;
        }
        if (response.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED && cached != null) {
            file.setLastModified(System.currentTimeMillis());
            return cached;
        }
        if (response.statusCode == HttpURLConnection.HTTP_OK) {
            writeCache(file, request.getUrl(), response);
        }
        return response;
    }

    /**
     * Freshness here comes only from Cache-Control max-age, counted from the time of the cache
     * file; Volley's own header parser also reads Expires and does not cache no-cache or no-store
     * answers.
     */
    private static long maxAgeMillis(NetworkResponse response) {
        String cacheControl = response.headers.get("Cache-Control");
        Matcher matcher = MAX_AGE.matcher(cacheControl == null ? "" : cacheControl);
        return matcher.find() ? Long.parseLong(matcher.group(1)) * 1000 : 0;
    }

    private static NetworkResponse perform(Request<?> request, Map<String, String> extraHeaders) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(request.connectTimeoutMs);
            connection.setReadTimeout(request.readTimeoutMs);
            connection.setUseCaches(false);
            connection.setRequestMethod(METHOD_NAMES[request.getMethod()]);
            connection.setRequestProperty("Accept-Encoding", "gzip");
            setHeaders(connection, request.getHeaders());
            setHeaders(connection, extraHeaders);
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int statusCode = connection.getResponseCode();
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = in == null ? new byte[0] : Request.readAll(in);
            return new NetworkResponse(statusCode, data, headers);
        } finally {
            connection.disconnect();
        }
    }

    private static void setHeaders(HttpURLConnection connection, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
        }
    }

    /** An entry holds the URL, status, headers and raw body; the file's time is when it was stored. */
    private static void writeCache(File file, String url, NetworkResponse response) {
        try {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
            out.writeUTF(url);
            out.writeInt(response.statusCode);
            out.writeInt(response.headers.size());
            for (Map.Entry<String, String> header : response.headers.entrySet()) {
                out.writeUTF(header.getKey());
                out.writeUTF(header.getValue());
            }
            out.writeInt(response.data.length);
            out.write(response.data);
            out.close();
        } catch (IOException e) {
            file.delete();
        }
    }

    private static NetworkResponse readCache(File file, String url) {
        if (!file.exists()) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                if (!url.equals(in.readUTF())) {
                    return null;
                }
                int statusCode = in.readInt();
                Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                for (int i = in.readInt(); i > 0; i--) {
                    headers.put(in.readUTF(), in.readUTF());
                }
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                return new NetworkResponse(statusCode, data, headers);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
