package com.meldavo.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The Class SearchAdapter.
 */
public class SearchAdapter extends BaseExpandableListAdapter {

    /**
     * The group order.
     */
    private ArrayList<CustomSimpleCursorAdapter> groupOrder;
    /**
     * The group vector.
     */
    private Vector<CustomSimpleCursorAdapter> groupVector = new Vector<CustomSimpleCursorAdapter>();

    /**
     * Instantiates a new search adapter.
     *
     * @param searchResultOrder the search result order
     */
    public SearchAdapter(ArrayList<CustomSimpleCursorAdapter> searchResultOrder) {
        // The list is kept as given. It fixes the order groups are shown in, but a group is only
        // shown after addGroup.
        this.groupOrder = searchResultOrder;
    }

    /**
     * Gets the group adapter.
     *
     * @param position the position
     * @return the group adapter
     */
    public CustomSimpleCursorAdapter getGroupAdapter(int position) {
        return (CustomSimpleCursorAdapter) getGroup(position);
    }

    /*
    * (non-Javadoc)
    * @see android.widget.ExpandableListAdapter#getGroupId(int)
    */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /*
    * (non-Javadoc)
    * @see android.widget.ExpandableListAdapter#getGroupCount()
    */
    public int getGroupCount() {
        return groupVector.size();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
     */
    public int getChildrenCount(int groupPosition) {
        return groupVector.get(groupPosition).getCount();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroup(int)
     */
    public Object getGroup(int groupPosition) {
        return groupVector.get(groupPosition);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChild(int, int)
     */
    public Object getChild(int groupPosition, int childPosition) {
        return groupVector.get(groupPosition).getItem(childPosition);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChildId(int, int)
     */
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the decimal digits of both positions joined. Group 1, child 23 gives "123",
        // which parses to 123.
        return Integer.parseInt(groupPosition + "" + childPosition);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#hasStableIds()
     */
    public boolean hasStableIds() {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is ignored and a new header is inflated on every call, so header views are
        // never reused and anything set on an old view is dropped.
        convertView = View.inflate(parent.getContext(), R.layout.list_category_expandable, null);
        convertView.findViewById(R.id.list_category_item).setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());

        // The title below gets the group's current row count added to it, so a section with 5 rows
        // reads as its title followed by " (5)".
        convertView.setVisibility(View.VISIBLE);

        //get the title
        String title = LocalizationManager.getString(getGroupAdapter(groupPosition).getDetailSectionTitle());
        ((TextView) convertView.findViewById(R.id.group_title)).setVisibility(View.VISIBLE);
        ((TextView) convertView.findViewById(R.id.group_title)).setText(title + " (" + groupVector.get(groupPosition).getCount() + ")");
        ((TextView) convertView.findViewById(R.id.group_title)).setTextColor(parent.getContext().getResources().getColor(android.R.color.white));

        return convertView;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
     */
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Each child row is built by that group's adapter with no recycled view and no parent.
        return groupVector.get(groupPosition).getView(childPosition, null, null);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /*
     * notifies the adapter of an added resultlist
     */
    public int addGroup(CustomSimpleCursorAdapter childAdapter) {
        // Precondition: childAdapter must be in groupOrder. Otherwise indexOf returns -1 and
        // it is shown first. Adding an adapter that is already shown inserts nothing, but
        // both adapters are still refreshed.
        if (!groupVector.contains(childAdapter)) {
            int index = groupOrder.indexOf(childAdapter);
            // The insert index is the number of shown groups that come before the adapter in
            // groupOrder. With order [A,B,C] and [C] shown, adding A puts it at index 0, giving
            // [A,C]. Adding B then puts it at index 1, giving [A,B,C]. An index at the end appends.
            int position = 0;
            while (position < groupVector.size() && groupOrder.indexOf(groupVector.get(position)) < index) {
                position++;
            }
            if (position >= groupVector.size()) {
                groupVector.add(childAdapter);
            } else {
                groupVector.insertElementAt(childAdapter, position);
            }
        }
        childAdapter.notifyDataSetChanged();
        notifyDataSetChanged();

        // Returns the adapter's position among the groups now shown, not its position in
        // groupOrder.
        return groupVector.indexOf(childAdapter);
    }

    /*
     * notifies the adapter removed a resultlist
     */
    public void removeGroup(CustomSimpleCursorAdapter adapter) {
        // Removing an adapter that is not shown changes nothing, but the list is still notified.
        groupVector.remove(adapter);
        notifyDataSetChanged();
    }
}
