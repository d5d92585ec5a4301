package com.meldavo.adapters;

import android.content.ContentValues;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

import com.meldavo.imagesmanager.ImageServiceActivityComponent;

import java.util.Hashtable;

/**
 * An adapter that can be concatenated by MultiAdapter and handed to lists and spinners. A global
 * item index is resolved to the adapter that holds it with getAdapterWithItemIndex, and to that
 * adapter's own index with decodeAdapterIndex.
 */
public interface MEGAdapter extends ListAdapter, SpinnerAdapter {

	void initFrom(ContentValues values, Hashtable<String, Object> instanceObjects);

	MEGAdapter getAdapterWithItemIndex(int index);

	int decodeAdapterIndex(int index);

	String getTitle();

	void setImageServiceComponents(AdapterView<?> adapterView, ImageServiceActivityComponent activityComponent, int offset);
}
