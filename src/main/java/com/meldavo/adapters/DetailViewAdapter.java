/*
 * Keeps section adapters in a map keyed by the position passed to addGroup. After every addGroup
 * it rebuilds groupVector, the same adapters sorted by that key, and every group index refers to
 * groupVector. In list mode each child is one row built by the section's own adapter. In card mode
 * the single child is rendered by a MegCardViewAdapter that is created on first display and cached
 * per section. The action listener manager is handed to each section and each card adapter when it
 * is added or created, so setOnClickListenersManager must run before groups are added.
 */
package com.meldavo.adapters;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldavo.R;
import com.meldavo.detailview.DetailViewActionListenerManager;
import com.meldavo.detailview.DetailViewSectionManager;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.utils.ColorUtils;
import com.meldavo.widget.MegTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The sections of a detail view as an expandable list: each group is one section adapter, shown in
 * ascending order of the position given to addGroup. In card mode a group has a single child, the
 * whole section laid out as a card by MegCardViewAdapter.
 */
public class DetailViewAdapter extends BaseExpandableListAdapter {

	private FragmentActivity activity;
	private boolean cardView;
	private DetailViewActionListenerManager onClickListenersManager;

	private HashMap<Integer, MegCursorAdapter> hashMap = new HashMap<Integer, MegCursorAdapter>();
	private Vector<MegCursorAdapter> groupVector = new Vector<MegCursorAdapter>();
	/**
	 * Card adapters keyed by section adapter. An entry is dropped when its section is replaced or
	 * all groups are cleared, so the next card is rebuilt.
	 */
	private HashMap<MegCursorAdapter, MegCardViewAdapter> cardAdapters = new HashMap<MegCursorAdapter, MegCardViewAdapter>();

	public DetailViewAdapter(FragmentActivity activity, boolean cardView) {
		this.activity = activity;
		this.cardView = cardView;
	}

	@Override
	public int getGroupCount() {
		return groupVector.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (cardView) {
			// A section with rows shows as one card; an empty section shows nothing under its
			// header.
			return groupVector.get(groupPosition).getCount() > 0 ? 1 : 0;
		}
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
		// The id joins the decimal digits of both positions: group 3, child 12 gives "312" and so
		// 312.
		return Integer.parseInt("" + groupPosition + childPosition);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A new header view is inflated on every call; convertView is ignored.
		View view = View.inflate(parent.getContext(), R.layout.detail_view_group_expandable, null);
		RelativeLayout layoutGroup = (RelativeLayout) view.findViewById(R.id.layoutGroup);
		MegTextView txtVwGroupTitle = (MegTextView) view.findViewById(R.id.txt_vw_group_title);
		ImageView imgVwGroupSeparator = (ImageView) view.findViewById(R.id.img_vw_group_separator);

		String section = getDetailViewSection(groupPosition);
		if (!sectionHasHeader(section)) {
			layoutGroup.setVisibility(View.GONE);
			txtVwGroupTitle.setVisibility(View.GONE);
			imgVwGroupSeparator.setVisibility(View.GONE);
		} else {
			int alpha = 255;
			// With shading on, the alpha depends on the group position and on how many sections
			// have no header, and the separator image is hidden. With shading off, the background
			// is fully opaque and the separator shows.
			if (CurrentEventConfigurationProvider.isSectionHeaderShadingEnabled()) {
				alpha = ColorUtils.getDetailViewGroupBackgroundAlpha(groupPosition, getNumberOfAdaptersWithoutSectionHeader());
				imgVwGroupSeparator.setVisibility(View.GONE);
			} else {
				imgVwGroupSeparator.setVisibility(View.VISIBLE);
			}
			layoutGroup.setBackgroundDrawable(ColorUtils.getDetailViewGroupBackground(alpha));
			txtVwGroupTitle.setText(groupVector.get(groupPosition).getDetailSectionTitle());
			txtVwGroupTitle.setTextColor(parent.getContext().getResources().getColor(android.R.color.white));
			// Cards show the section's icon, where the list has no expand indicator in its place.
			if (cardView) {
				txtVwGroupTitle.setCompoundDrawablesWithIntrinsicBounds(
						DetailViewSectionManager.getIconForDetailViewSection(activity, section), null, null, null);
			}
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		MegCursorAdapter childAdapter = groupVector.get(groupPosition);
		if (cardView) {
			MegCardViewAdapter cardAdapter = cardAdapters.get(childAdapter);
			if (cardAdapter == null) {
				cardAdapter = new MegCardViewAdapter(activity, childAdapter);
				cardAdapter.setOnClickListenersManager(onClickListenersManager);
				cardAdapters.put(childAdapter, cardAdapter);
			}
			// The card renders the whole section, so only position 0 is asked for.
			return cardAdapter.getView(0, null, parent);
		}
		// Views are not recycled across groups: each section builds its own rows.
		return childAdapter.getView(childPosition, null, parent);
	}

	/**
	 * Image and title rows are not clickable. In card mode the card handles its own row clicks.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		String section = getDetailViewSection(groupPosition);
		// Share and note sections are not excluded here, so in list mode their rows stay
		// selectable and reach the action listener.
		return !cardView && !(section.equalsIgnoreCase("image") || section.equalsIgnoreCase("title")
				|| section.equalsIgnoreCase("image_title") || section.equalsIgnoreCase("header")
				|| section.equalsIgnoreCase("feed_header"));
	}

	/**
	 * Image, title, header and share sections show no group header.
	 */
	public boolean sectionHasHeader(String section) {
		return !(section.equalsIgnoreCase("image") || section.equalsIgnoreCase("title")
				|| section.equalsIgnoreCase("image_title") || section.equalsIgnoreCase("header")
				|| section.equalsIgnoreCase("feed_header") || section.equalsIgnoreCase("share"));
	}

	public String getDetailViewSection(int groupPosition) {
		return groupVector.get(groupPosition).getDetailSection();
	}

	/**
	 * Counts the headerless sections for the shading alpha.
	 */
	private int getNumberOfAdaptersWithoutSectionHeader() {
		int adapterCounter = 0;
		for (MegCursorAdapter childAdapter : groupVector) {
			if (!sectionHasHeader(childAdapter.getDetailSection())) {
				adapterCounter++;
			}
		}
		return adapterCounter;
	}

	/**
	 * A repeated position replaces the earlier adapter. Returns the index the adapter now has among
	 * the groups.
	 */
	public int addGroup(int position, MegCursorAdapter childAdapter) {
		// put returns the adapter that held this position. Its cached card must be dropped so that
		// a card for the new adapter is built.
		MegCursorAdapter previous = hashMap.put(position, childAdapter);
		if (previous != null) {
			cardAdapters.remove(previous);
		}
		childAdapter.setOnClickListenersManager(onClickListenersManager);
		// Copying into a TreeMap orders the adapters by ascending position: addGroup(5, a) then
		// addGroup(2, b) leaves b at index 0 and a at index 1.
		Map<Integer, MegCursorAdapter> treeMap = new TreeMap<Integer, MegCursorAdapter>(hashMap);

		groupVector.clear();
		for (Map.Entry<Integer, MegCursorAdapter> entry : treeMap.entrySet()) {
			groupVector.add(entry.getValue());
		}

		childAdapter.notifyDataSetChanged();
		this.notifyDataSetChanged();
		// Returns the adapter's index after sorting, which can differ from the position passed in.
		return groupVector.indexOf(childAdapter);
	}

	public void clearAllChildAdapters() {
		hashMap.clear();
		groupVector.clear();
		cardAdapters.clear();
		this.notifyDataSetChanged();
	}

	public void setOnClickListenersManager(DetailViewActionListenerManager onClickListenersManager) {
		this.onClickListenersManager = onClickListenersManager;
	}
}
