/*
 * Presents an attendee's detail screen as an expandable list in which each group is backed by one
 * MegCursorAdapter, and that adapter's items become the group's children. Callers register
 * adapters with addGroup under an integer position. The adapter keeps these in a map and rebuilds
 * an ordered vector from it, and every list callback reads from that vector. The section name each
 * adapter reports decides whether its group draws a header and whether its rows can be selected.
 * setAttendee reloads the attendee and refreshes the list once full details are stored.
 */
package com.meldavo.nativenetworking.detail_view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.utils.ColorUtils;
import com.meldavo.widget.MegTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class AttendeeDetailViewAdapter extends BaseExpandableListAdapter {
	String attendeeUuid;

	private Context context;

	/**
	 * Adapters keyed by caller-supplied position; addGroup rebuilds groupVector from this map.
	 */
	private HashMap<Integer, MegCursorAdapter> hashMap = new HashMap<Integer, MegCursorAdapter>();
	/**
	 * Adapters in ascending key order, so group index i is the i-th smallest key, not the key
	 * itself.
	 */
	private Vector<MegCursorAdapter> groupVector;

	public AttendeeDetailViewAdapter(Context context, String attendeeUuid) {
		this.attendeeUuid = attendeeUuid;
		this.context = context;

		groupVector = new Vector<MegCursorAdapter>();
	}

	@Override
	public int getGroupCount() {
		return groupVector.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupVector.get(groupPosition).getCount();
	}

	@Override
	public MegCursorAdapter getGroup(int groupPosition) {
		return groupVector.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupVector.get(groupPosition).getItem(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Joins the two indexes as decimal text and parses the result, so group 1, child 23 gives
		// "123" → 123, and group 0, child 5 gives "05" → 5.
		return Integer.parseInt("" + groupPosition + childPosition);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
	        ViewGroup parent) {
		// A new view is inflated on every call and convertView is not reused.
		View view = View.inflate(parent.getContext(), R.layout.detail_view_group_expandable, null);
		RelativeLayout layoutGroup = (RelativeLayout) view.findViewById(R.id.layoutGroup);
		MegTextView txtVwGroupTitle = (MegTextView) view.findViewById(R.id.txt_vw_group_title);
		ImageView  imgVwGroupSeparator = (ImageView) view.findViewById(R.id.img_vw_group_separator);

		String section = groupVector.get(groupPosition).getDetailSection();
		// Headerless sections hide the whole group row, so their children appear with no title
		// bar.
		if (!sectionHasHeader(section)) {
			layoutGroup.setVisibility(View.GONE);
			txtVwGroupTitle.setVisibility(View.GONE);
			imgVwGroupSeparator.setVisibility(View.GONE);
		} else {
			int alpha = 255;
			if (CurrentEventConfigurationProvider.isSectionHeaderShadingEnabled()) {
				// Alpha is computed from the group index and from the count of headerless groups
				// across the whole vector.
				alpha = ColorUtils.getDetailViewGroupBackgroundAlpha(groupPosition, getNumberOfAdaptersWithoutSectionHeader());
				// With shading on, the separator is hidden; otherwise it is shown and alpha stays
				// 255.
				imgVwGroupSeparator.setVisibility(View.GONE);
			} else {
				imgVwGroupSeparator.setVisibility(View.VISIBLE);
			}
			layoutGroup.setBackgroundDrawable(ColorUtils.getDetailViewGroupBackground(alpha));
			txtVwGroupTitle.setText(groupVector.get(groupPosition).getDetailSectionTitle());
			txtVwGroupTitle.setTextColor(parent.getContext().getResources().getColor(android.R.color.white));
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
	        View convertView, ViewGroup parent) {
		// child views are not recycled; the group's adapter builds a fresh view each time
		View view = groupVector.get(groupPosition).getView(childPosition, null, null);

		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		String section = groupVector.get(groupPosition).getDetailSection();

		// Rows of these sections, matched ignoring case, cannot be selected; brands and Tags still
		// get a header from sectionHasHeader but are unselectable. The section name must not be
		// null.
		return !(section.equalsIgnoreCase("image") || section.equalsIgnoreCase("title")
		        || section.equalsIgnoreCase("image_title") || section.equalsIgnoreCase("brands")
		        || section.equalsIgnoreCase("ImageAndTitle")
		        || section.equalsIgnoreCase("NetworkingButtons")
		        || section.equalsIgnoreCase("OptInOut")
		        || section.equalsIgnoreCase("Tags"));
	}

	private boolean sectionHasHeader(String section) {
		// Matching ignores case; any section not listed here, including brands and Tags, gets a
		// header.
		return !(section.equalsIgnoreCase("image") || section.equalsIgnoreCase("title")
		        || section.equalsIgnoreCase("NetworkingButtons")
		        || section.equalsIgnoreCase("OptInOut")
		        || section.equalsIgnoreCase("image_title") || section
		        .equalsIgnoreCase("ImageAndTitle"));
	}

	/**
	 * Counts the groups whose section gets no header; for example, sections image, title and Tags
	 * give 2.
	 */
	private int getNumberOfAdaptersWithoutSectionHeader() {
		String sectionName;
		boolean sectionHasHeader;
		int adapterCounter = 0;

		for (MegCursorAdapter childAdapter : groupVector) {
			sectionName = childAdapter.getDetailSection();
			sectionHasHeader = sectionHasHeader(sectionName);
			if (!sectionHasHeader) {
				adapterCounter++;
			}
		}
		return adapterCounter;
	}

	public void addGroup(int position, MegCursorAdapter childAdapter) {
		// Putting an existing position replaces its adapter rather than adding a second group.
		hashMap.put(position, childAdapter);
		// Copying into a TreeMap sorts by key, so positions can arrive in any order and need not
		// be contiguous: adding 5 then 2 yields groups [key 2, key 5].
		Map<Integer, MegCursorAdapter> treeMap = new TreeMap<Integer, MegCursorAdapter>(hashMap);

		// clear and re-populate the groupVector based on the order of the hashMap data
		groupVector.clear();
		for (Map.Entry<Integer, MegCursorAdapter> entry : treeMap.entrySet()) {
			groupVector.add(entry.getValue());
		}

		// The child adapter is notified first, then this adapter, so the list re-reads group and
		// child counts.
		childAdapter.notifyDataSetChanged();
		this.notifyDataSetChanged();
	}

	public void removeGroup(int position) {
		// Only the map entry is dropped; groupVector keeps the adapter until the next addGroup
		// rebuilds it.
		hashMap.remove(position);
	}

	public void setAttendee(String attendeeUuid) {
		this.attendeeUuid = attendeeUuid;
		// The uuid is stored even when null; with null, no lookup or refresh happens.
		if (attendeeUuid == null) {
			return;
		}

		final Attendee attendee = AttendeeQueries.getInstance(context)
		        .retrieveAttendeeWithDetails(attendeeUuid);
		// Refreshes only when the attendee exists and its full details were fetched; the loaded
		// object itself is not kept.
		if (attendee == null || !attendee.isDetailsFetched()) {
			return;
		}
		this.notifyDataSetChanged();
	}

	public Context getContext() {
		return context;
	}

}
