/*
 * Forwards each adapter call to the wrapped adapter unchanged, including the group and child type
 * counts and the expand and collapse callbacks, so views, ids and types come from the wrapped
 * adapter alone. The observer registered in the constructor turns the wrapped adapter's change and
 * invalidation notices into the same notices on this adapter.
 */
package com.meldavo.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Hands every call to the wrapped adapter, so the floating-group list can ask for a group view of
 * its own without knowing the adapter's type. Changes of the wrapped adapter are passed on to the
 * observers of this one.
 */
public class DetailViewWrapperExpandableListAdapter extends BaseExpandableListAdapter {

	private final BaseExpandableListAdapter wrappedAdapter;

	/**
	 * Without this observer, a list bound to the wrapper would not refresh when the wrapped
	 * adapter's data changes or is invalidated.
	 */
	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public DetailViewWrapperExpandableListAdapter(BaseExpandableListAdapter wrappedAdapter) {
		this.wrappedAdapter = wrappedAdapter;
		// Registered at construction, so changes made to the wrapped adapter before any list binds
		// to the wrapper are also passed on.
		wrappedAdapter.registerDataSetObserver(dataSetObserver);
	}

	@Override
	public int getGroupCount() {
		return wrappedAdapter.getGroupCount();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return wrappedAdapter.getChildrenCount(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return wrappedAdapter.getGroup(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return wrappedAdapter.getChild(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return wrappedAdapter.getGroupId(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return wrappedAdapter.getChildId(groupPosition, childPosition);
	}

	@Override
	public boolean hasStableIds() {
		return wrappedAdapter.hasStableIds();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return wrappedAdapter.getGroupView(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return wrappedAdapter.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return wrappedAdapter.isChildSelectable(groupPosition, childPosition);
	}

	@Override
	public int getGroupType(int groupPosition) {
		// The type methods are forwarded as well, so a list that recycles views by type sees the
		// wrapped adapter's types rather than the base class's single type.
		return wrappedAdapter.getGroupType(groupPosition);
	}

	@Override
	public int getGroupTypeCount() {
		return wrappedAdapter.getGroupTypeCount();
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		return wrappedAdapter.getChildType(groupPosition, childPosition);
	}

	@Override
	public int getChildTypeCount() {
		return wrappedAdapter.getChildTypeCount();
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		// Expand and collapse callbacks reach the wrapped adapter, which handles them itself.
		wrappedAdapter.onGroupExpanded(groupPosition);
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		wrappedAdapter.onGroupCollapsed(groupPosition);
	}
}
