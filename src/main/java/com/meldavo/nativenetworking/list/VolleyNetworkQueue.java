/*
 * Keeps one process-wide pair of started Volley queues, one for JSON requests and one for images,
 * plus an image loader backed by ImageCacheManager. sendJSONRequest adds to the first queue.
 * clearInstance stops both queues so the next getInstance builds fresh ones.
 */
package com.meldavo.nativenetworking.list;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyNetworkQueue {
    private static VolleyNetworkQueue instance;
    private RequestQueue requestQueue;
    private RequestQueue imageRequestQueue;
    private ImageLoader imageLoader;
    private ImageLoader.ImageCache imageCache;

    private VolleyNetworkQueue(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), "responses", 3, false, false);
        // The queues start dispatching as soon as they are built, so requests added later are
        // processed without another call.
        requestQueue.start();

        imageRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), "images", 3, false, false);
        imageRequestQueue.start();

        imageCache = new ImageCacheManager();
        // Image loads go through their own queue, so they don't wait behind JSON requests.
        imageLoader = new ImageLoader(imageRequestQueue, imageCache);
    }

    public static VolleyNetworkQueue getInstance(Context context) {
        if (instance == null) {
            synchronized (VolleyNetworkQueue.class) {
                if (instance == null) {
                    instance = new VolleyNetworkQueue(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Stops the running queues and drops the reference; the next getInstance
     * builds new ones.
     */
    public static void clearInstance() {
        synchronized (VolleyNetworkQueue.class) {
            if (instance != null) {
                instance.requestQueue.stop();
                instance.imageRequestQueue.stop();
            }
            instance = null;
        }
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void sendJSONRequest(Request<?> request) {
        // A null request or a missing queue is skipped without error, for example a null from
        // AttendeeSectionContentRequest.newRequest when there is no current event.
        if (requestQueue != null && request != null)
            requestQueue.add(request);
    }
}
