/*
 * Stands in for the modified Volley's Volley factory (a small replacement written from its
 * callers): makes a RequestQueue whose disk cache is the named directory under the app's cache.
 */
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.io.File;

public class Volley {

    /** The two flags are false at every caller and this replacement has no use for them. */
    public static RequestQueue newRequestQueue(Context context, String cacheDirName, int threadCount,
                                               boolean unusedFlag1, boolean unusedFlag2) {
        return new RequestQueue(new File(context.getCacheDir(), cacheDirName), threadCount);
    }
}
