/*
 * Stands in for the modified Volley's ImageLoader (a small replacement written from its callers):
 * loads images through a RequestQueue, keeps the decoded bitmaps in the caller's ImageCache, and
 * describes an image by an ImageUrl that may link further images (a low-resolution image first,
 * then the linked ones).
 */
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class ImageLoader {

    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    public static class ImageUrl {
        final String url;
        final List<ImageUrl> linkedImages;
        final int connectTimeoutSeconds;
        final int readTimeoutSeconds;
        final boolean shouldCache;

        public ImageUrl(String url, boolean shouldCache) {
            this(url, null, 0, 0, shouldCache);
        }

        /**
         * linkedImages are loaded once this one is shown and replace it; the timeouts are in
         * seconds, 0 keeps the queue's own.
         */
        public ImageUrl(String url, List<ImageUrl> linkedImages, int connectTimeoutSeconds,
                        int readTimeoutSeconds, boolean shouldCache) {
            this.url = url;
            this.linkedImages = linkedImages;
            this.connectTimeoutSeconds = connectTimeoutSeconds;
            this.readTimeoutSeconds = readTimeoutSeconds;
            this.shouldCache = shouldCache;
        }
    }

    private final RequestQueue requestQueue;
    private final ImageCache imageCache;

    public ImageLoader(RequestQueue requestQueue, ImageCache imageCache) {
        this.requestQueue = requestQueue;
        this.imageCache = imageCache;
    }

    Bitmap getCachedBitmap(String url) {
        return imageCache.getBitmap(url);
    }

    /** The bitmap, or the error, arrives on the main thread. */
    void load(final ImageUrl imageUrl, final Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
        ImageRequest request = new ImageRequest(imageUrl.url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Request<Bitmap> request, Bitmap bitmap, Response<Bitmap> response) {
                imageCache.putBitmap(imageUrl.url, bitmap);
                listener.onResponse(request, bitmap, response);
            }
        }, errorListener);
        request.setShouldCache(imageUrl.shouldCache);
        if (imageUrl.connectTimeoutSeconds > 0) {
            request.setTimeouts(imageUrl.connectTimeoutSeconds * 1000, imageUrl.readTimeoutSeconds * 1000);
        }
        requestQueue.add(request);
    }

    private static class ImageRequest extends Request<Bitmap> {

        ImageRequest(String url, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
            super(Method.GET, url, null, listener, errorListener);
        }

        void setTimeouts(int connectTimeoutMs, int readTimeoutMs) {
            this.connectTimeoutMs = connectTimeoutMs;
            this.readTimeoutMs = readTimeoutMs;
        }

        @Override
        protected Response<Bitmap> parseNetworkResponseUnpacked(NetworkResponse response) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(response.processedData, 0, response.processedData.length);
            return bitmap != null ? Response.success(bitmap) : Response.<Bitmap>error(new VolleyError("Not an image"));
        }
    }
}
