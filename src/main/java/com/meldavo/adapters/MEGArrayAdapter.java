/*
 * Wraps ArrayAdapter so it satisfies MEGAdapter with fixed, no-op behaviour. It stands as its own
 * sub-adapter for every index, maps indexes unchanged and has no title. Initialisation and
 * image-service setup calls are ignored.
 */
package com.meldavo.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.meldavo.imagesmanager.ImageServiceActivityComponent;

import java.util.ArrayList;
import java.util.Hashtable;

public class MEGArrayAdapter<T> extends ArrayAdapter<T> implements
        MEGAdapter {

    public MEGArrayAdapter(Context context, int resource,
                           int textViewResourceId, T[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public MEGArrayAdapter(Context context, int resource,
                           int textViewResourceId, ArrayList<T> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public void initFrom(ContentValues set, Hashtable<String, Object> instances) {
    }

    @Override
    public MEGAdapter getAdapterWithItemIndex(int itemIndex) {
        return this;
    }

    @Override
    public int decodeAdapterIndex(int itemIndex) {
        return itemIndex;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void setImageServiceComponents(AdapterView<?> adapterView,
                                          ImageServiceActivityComponent imageServiceActivityComponent, int itemsToPrefetch) {
    }

}
