/*
 * Stands in for the modified Volley's NetworkImageView (a small replacement written from its
 * callers): an ImageView that shows its default drawable until the image of its ImageUrl has
 * loaded, then the linked images as they arrive.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Shows the default drawable, then the bitmap of the ImageUrl, then each linked image as it loads
 * or is found in the cache.
 */
public class NetworkImageView extends ImageView {
    private Drawable defaultImageDrawable;
    /** The URL last set; answers for an earlier one are dropped (the view may have been recycled). */
    private String currentUrl;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultImageDrawable(Drawable defaultImageDrawable) {
        this.defaultImageDrawable = defaultImageDrawable;
    }

    public Drawable getDefaultImageDrawable() {
        return defaultImageDrawable;
    }

    /**
     * Loading starts at once here, while Volley's view waits for layout to learn its size. An
     * earlier load is not cancelled; only its answer is ignored through currentUrl.
     */
    public void setImageUrl(ImageLoader.ImageUrl imageUrl, ImageLoader imageLoader) {
        String url = imageUrl.url;
        if (url != null && url.equals(currentUrl)) {
            return;
        }
        currentUrl = url;
        if (TextUtils.isEmpty(url)) {
            setImageDrawable(defaultImageDrawable);
            return;
        }
        Bitmap cached = imageLoader.getCachedBitmap(url);
        if (cached != null) {
            setImageBitmap(cached);
            loadLinked(url, imageUrl, imageLoader);
        } else {
            setImageDrawable(defaultImageDrawable);
            load(url, imageUrl, imageLoader);
        }
    }

    private void load(final String ownerUrl, final ImageLoader.ImageUrl imageUrl, final ImageLoader imageLoader) {
        imageLoader.load(imageUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Request<Bitmap> request, Bitmap bitmap, Response<Bitmap> response) {
                if (ownerUrl.equals(currentUrl)) {
                    setImageBitmap(bitmap);
                    loadLinked(ownerUrl, imageUrl, imageLoader);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(Request request, VolleyError error) {
                if (ownerUrl.equals(currentUrl)) {
                    loadLinked(ownerUrl, imageUrl, imageLoader);
                }
            }
        });
    }

    private void loadLinked(String ownerUrl, ImageLoader.ImageUrl imageUrl, ImageLoader imageLoader) {
        if (imageUrl.linkedImages != null) {
            for (ImageLoader.ImageUrl linked : imageUrl.linkedImages) {
                Bitmap cached = imageLoader.getCachedBitmap(linked.url);
                if (cached != null) {
                    setImageBitmap(cached);
                    loadLinked(ownerUrl, linked, imageLoader);
                } else {
                    load(ownerUrl, linked, imageLoader);
                }
            }
        }
    }
}
