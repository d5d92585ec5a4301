/*
 * Backs an expandable list in which each group is a MeetingsAvailabilityGridViewSectionAdapter,
 * and that section's items are the group's children. Sections are registered with addGroup under
 * an integer key and kept in ascending key order. The first group is special: it shows no header,
 * and each of its child rows is a fixed layout with localized top and bottom text. Other groups
 * show a titled header, shaded by position when the current event enables section shading, and
 * take their child views from the section adapter.
 */
package com.meldavo.nativenetworking.availability;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.utils.ColorUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class AttendeeMeetingsAvailabilityAdapter extends BaseExpandableListAdapter {
	
	Context context;
	/**
	 * Groups in ascending key order, rebuilt from hashMap on every addGroup; all position-based
	 * lookups read this list.
	 */
	private Vector<MeetingsAvailabilityGridViewSectionAdapter> groupVector;
	/**
	 * Holds the key-to-section mapping; adding an existing key replaces that section.
	 */
	private HashMap<Integer, MeetingsAvailabilityGridViewSectionAdapter> hashMap = new HashMap<Integer, MeetingsAvailabilityGridViewSectionAdapter>();
	
	public AttendeeMeetingsAvailabilityAdapter(Context context) {
		this.context = context;
		groupVector = new Vector<MeetingsAvailabilityGridViewSectionAdapter>();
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
	public MeetingsAvailabilityGridViewSectionAdapter getGroup(int groupPosition) {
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
		// Joins the two positions as decimal text, e.g. group 2, child 13 gives 213.
		return Integer.parseInt("" + groupPosition + childPosition);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// convertView is ignored, so a fresh group view is inflated on every call.
		View view = View.inflate(parent.getContext(),
				R.layout.detail_view_group_expandable, null);
		
        RelativeLayout layoutGroup = (RelativeLayout) view.findViewById(R.id.layoutGroup);
		TextView txtVwGroupTitle = (TextView) view.findViewById(R.id.txt_vw_group_title);
		ImageView imgVwGroupSeparator = (ImageView) view.findViewById(R.id.img_vw_group_separator);
		
		if (!sectionHasHeader(groupPosition)) {
			layoutGroup.setVisibility(View.GONE);
			txtVwGroupTitle.setVisibility(View.GONE);
			imgVwGroupSeparator.setVisibility(View.GONE);
		} else {
			int alpha = 255;
			if(CurrentEventConfigurationProvider.isSectionHeaderShadingEnabled()) {
				// With shading on, ColorUtils derives the background alpha from the group position
				// and the separator is hidden; otherwise full opacity (255) is used and the
				// separator shows.
				alpha = ColorUtils.getGroupBackgroundAlpha(groupPosition, 1);
				imgVwGroupSeparator.setVisibility(View.GONE);
			} else {
				imgVwGroupSeparator.setVisibility(View.VISIBLE);
			}
			layoutGroup.setBackgroundDrawable(ColorUtils.getGroupBackground(alpha));
			txtVwGroupTitle.setText(groupVector.get(groupPosition).getSectionTitle());
			txtVwGroupTitle.setTextColor(parent.getContext().getResources().getColor(android.R.color.white));
		}
		
		return view;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view;
		
		// All first-group rows use the same header layout whatever childPosition is; their count
		// still comes from the section adapter at index 0.
		if (groupPosition == 0) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.nn_meetings_availability_header_layout, null);
			TextView txtAvailabilityTop = (TextView) view.findViewById(R.id.txtAvailabilityTop);
			txtAvailabilityTop.setText(LocalizationManager.getString("availability_header_row_top"));
			TextView txtAvailabilityBottom = (TextView) view.findViewById(R.id.txtAvailabilityBottom);
			txtAvailabilityBottom.setText(LocalizationManager.getString("availability_header_row_bottom"));
		} else {
			view = groupVector.get(groupPosition).getView(
					childPosition, null, null);
		}
		
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public void addGroup(int position, MeetingsAvailabilityGridViewSectionAdapter adapter) {
		hashMap.put(Integer.valueOf(position), adapter);
		Map<Integer, MeetingsAvailabilityGridViewSectionAdapter> treeMap = new TreeMap<Integer, MeetingsAvailabilityGridViewSectionAdapter>(
				hashMap);
		// Rebuilding through a TreeMap orders groups by key: addGroup(2, b) then addGroup(0, a)
		// yields [a, b]. The first group is therefore the one with the smallest key.
		groupVector.clear();

		for (Map.Entry<Integer, MeetingsAvailabilityGridViewSectionAdapter> entry : treeMap
				.entrySet()) {
			groupVector.add(entry.getValue());
		}

		// Both the section and this adapter are notified, so counts and views refresh after the
		// reorder.
		adapter.notifyDataSetChanged();
		notifyDataSetChanged();
	}

	/**
	 * Checks the group's index in groupVector, not the key passed to addGroup.
	 */
	private boolean sectionHasHeader(int position) {
		return position != 0;
	}
}
