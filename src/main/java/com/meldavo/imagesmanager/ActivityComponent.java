package com.meldavo.imagesmanager;

import android.os.Bundle;

import com.meldavo.utils.MemoryCache;

/**
 * A part of an activity that follows the activity's lifecycle.
 */
public abstract class ActivityComponent {

    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();

    public abstract MemoryCache getMemoryCache();
}
