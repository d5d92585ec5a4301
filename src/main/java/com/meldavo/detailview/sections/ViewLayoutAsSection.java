/*
 * Wraps one layout resource as a MEGAdapter section with exactly one row, which cannot be selected
 * and is created through asSection. getView inflates the layout only when no recycled view is
 * offered, and returns a recycled one unchanged because there is nothing to bind. The adapter maps
 * every index to itself and sets up no image loading.
 */
package com.meldavo.detailview.sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.meldavo.adapters.MEGAdapter;
import com.meldavo.adapters.MEGBaseAdapter;
import com.meldavo.imagesmanager.ImageServiceActivityComponent;

/**
 * Turns a plain layout into a one-row list section, for content such as a banner that has no data
 * of its own.
 */
public class ViewLayoutAsSection extends MEGBaseAdapter {

	private int layout;

	/**
	 * Private, so asSection is the only way to build one; title is the field inherited from
	 * MEGBaseAdapter.
	 */
	private ViewLayoutAsSection(int layout, String title) {
		this.layout = layout;
		this.title = title;
	}

	public static MEGAdapter asSection(int layout, String title) {
		return new ViewLayoutAsSection(layout, title);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// The row is shown but can't be tapped or selected.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
		}
		return convertView;
	}

	@Override
	public MEGAdapter getAdapterWithItemIndex(int index) {
		// The section has no nested adapters, so any index belongs to this one and
		// decodeAdapterIndex returns it unchanged.
		return this;
	}

	@Override
	public int decodeAdapterIndex(int index) {
		return index;
	}

	@Override
	public void setImageServiceComponents(AdapterView<?> adapterView, ImageServiceActivityComponent activityComponent, int offset) {
	}
}
