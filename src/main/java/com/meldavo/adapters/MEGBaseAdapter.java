package com.meldavo.adapters;

import android.content.ContentValues;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.Hashtable;

/**
 * Base of the adapters that build their rows themselves. It keeps the title and the values handed
 * to initFrom.
 */
public abstract class MEGBaseAdapter extends BaseAdapter implements MEGAdapter {

	protected ContentValues values;
	protected Hashtable<String, Object> instanceObjects;
	protected String title;

	@Override
	public void initFrom(ContentValues values, Hashtable<String, Object> instanceObjects) {
		this.values = values;
		this.instanceObjects = instanceObjects;
	}

	/**
	 * Hook for adapters that space their rows apart. Here the view is returned as built, so getView
	 * can hand it straight back.
	 */
	public View addMarginToView(int position, View view) {
		return view;
	}

	@Override
	public String getTitle() {
		return title;
	}
}
