package com.meldavo.listview;

import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.view.View;

/**
 * Handles a tap on a list row. searchTerms are the terms the list is filtered by, or null.
 */
public interface ListViewItemClickListener {

	void onItemClick(FragmentActivity activity, AdapterView<?> parent, View listItemView, int position, String[] searchTerms);
}
