package com.meldavo.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

/**
 * Drawables by URL, keeping the most recently used ones.
 */
public class MemoryCache {
    private LruCache<String, Drawable> cache = new LruCache<String, Drawable>(100);

    public void put(String key, Drawable drawable) {
        cache.put(key, drawable);
    }

    public Drawable get(String key) {
        return cache.get(key);
    }
}
